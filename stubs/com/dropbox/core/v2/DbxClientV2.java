// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

/**
 * Dropbox client whose "account" is one local folder: the one set with
 * {@link #setLocalFolder(File)}, else {@code <java.io.tmpdir>/dropbox-local} (on Android
 * java.io.tmpdir is the app's private cache directory).
 */
public class DbxClientV2 {

    private static File sLocalFolder;

    private final DbxUserFilesRequests files = new DbxUserFilesRequests();
    private final DbxUserUsersRequests users;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        this.users = new DbxUserUsersRequests(accessToken);
    }

    public DbxUserFilesRequests files() {
        return files;
    }

    public DbxUserUsersRequests users() {
        return users;
    }

    /** Sets the folder that plays the Dropbox root; null goes back to the default. */
    public static void setLocalFolder(File folder) {
        sLocalFolder = folder;
    }

    public static File getLocalFolder() {
        if (sLocalFolder != null) {
            return sLocalFolder;
        }
        return new File(System.getProperty("java.io.tmpdir"), "dropbox-local");
    }
}
