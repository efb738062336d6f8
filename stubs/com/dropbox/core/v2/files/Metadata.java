// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

/** An entry of the local folder: a {@link FileMetadata} or a {@link FolderMetadata}. */
public class Metadata {

    private final String name;
    private final String pathLower;
    private final String pathDisplay;

    Metadata(String name, String pathLower, String pathDisplay) {
        this.name = name;
        this.pathLower = pathLower;
        this.pathDisplay = pathDisplay;
    }

    /** The last path component, e.g. {@code a.db}. */
    public String getName() {
        return name;
    }

    /** The full path in lower case, e.g. {@code /catlendar/a.db}. */
    public String getPathLower() {
        return pathLower;
    }

    /** The full path as stored, e.g. {@code /Catlendar/a.db}. */
    public String getPathDisplay() {
        return pathDisplay;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + pathDisplay + ")";
    }
}
