// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {

    private final long size;
    private final Date clientModified;
    private final Date serverModified;

    FileMetadata(String name, String pathLower, String pathDisplay, long size,
                 Date clientModified, Date serverModified) {
        super(name, pathLower, pathDisplay);
        this.size = size;
        this.clientModified = clientModified;
        this.serverModified = serverModified;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    /** The local file's last-modified time (there is no separate client time here). */
    public Date getClientModified() {
        return new Date(clientModified.getTime());
    }

    /** The local file's last-modified time. */
    public Date getServerModified() {
        return new Date(serverModified.getTime());
    }
}
