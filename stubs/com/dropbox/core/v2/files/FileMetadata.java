// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {

    private final long size;
    private final Date clientModified;

    FileMetadata(String name, String path, long size, Date clientModified) {
        super(name, path);
        this.size = size;
        this.clientModified = clientModified;
    }

    public long getSize() {
        return size;
    }

    /** The local file's last-modified time. */
    public Date getClientModified() {
        return clientModified;
    }
}
