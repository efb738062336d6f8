// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

/**
 * Dropbox client whose "account" is one local folder. A Dropbox path such as
 * {@code /Catlendar/a.db} is the file {@code <local folder>/Catlendar/a.db}.
 *
 * <p>The folder is process-wide (callers build clients without a Context): set it with
 * {@link #setLocalFolder(File)}; otherwise the system property {@code dropbox.local.folder} is
 * used when set, else {@code <java.io.tmpdir>/dropbox-local} (on Android java.io.tmpdir is the
 * app's private cache directory). Clients read the setting on every request.
 *
 * <p>Every request needs a non-null, non-empty access token; its value is not otherwise checked.
 */
public class DbxClientV2 {

    private static volatile File sLocalFolder;

    private final DbxUserFilesRequests files;
    private final DbxUserUsersRequests users;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        this.files = new DbxUserFilesRequests(accessToken);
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
        File folder = sLocalFolder;
        if (folder != null) {
            return folder;
        }
        String configured = System.getProperty("dropbox.local.folder");
        if (configured != null && !configured.isEmpty()) {
            return new File(configured);
        }
        return new File(System.getProperty("java.io.tmpdir"), "dropbox-local");
    }
}
