// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {

    FolderMetadata(String name, String pathLower, String pathDisplay) {
        super(name, pathLower, pathDisplay);
    }
}
