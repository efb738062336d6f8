// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

/** An entry of the local folder: a sub-folder, or a {@link FileMetadata} for a file. */
public class Metadata {

    private final String name;
    private final String path;

    Metadata(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** The path as stored: the local folder matches names exactly, so nothing is lower-cased. */
    public String getPathLower() {
        return path;
    }

    public String getPathDisplay() {
        return path;
    }
}
