// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.io.InputStream;

/** An upload to one path; it always overwrites. */
public class UploadBuilder {

    private final DbxUserFilesRequests files;
    private final String path;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        return this;
    }

    /** Reads {@code in} to its end (leaving it open) and stores it at the path. */
    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        return files.upload(path, in);
    }
}
