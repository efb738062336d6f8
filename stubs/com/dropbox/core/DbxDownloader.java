// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A pending download: the entry's metadata plus an open stream of its bytes. */
public class DbxDownloader<R> {

    private final R result;
    private final InputStream body;

    public DbxDownloader(R result, InputStream body) {
        this.result = result;
        this.body = body;
    }

    /** Copies all bytes to {@code out} (which stays open), closes the source, returns the metadata. */
    public R download(OutputStream out) throws DbxException, IOException {
        try (InputStream in = body) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return result;
    }
}
