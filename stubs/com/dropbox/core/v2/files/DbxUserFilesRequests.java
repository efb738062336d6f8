// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** File requests on the local folder: the Dropbox path "/a/b" is the file "a/b" in it. */
public class DbxUserFilesRequests {

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    /** The folder's entries, in no particular order. */
    public ListFolderResult listFolder(String path) throws DbxException {
        File[] children = local(path).listFiles();
        if (children == null) {
            // This is a plain DbxException, where Dropbox raises its typed list-folder error.
            throw new DbxException("list_folder: not found: " + path);
        }
        List<Metadata> entries = new ArrayList<>();
        for (File child : children) {
            entries.add(metadata(child, path + "/" + child.getName()));
        }
        return new ListFolderResult(entries);
    }

    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        File file = local(path);
        try {
            return new DbxDownloader<>((FileMetadata) metadata(file, path), new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new DbxException("download: not found: " + path);
        }
    }

    public void deleteV2(String path) throws DbxException {
        // A folder with contents fails here; Dropbox deletes it with everything inside.
        if (!local(path).delete()) {
            throw new DbxException("delete: could not delete " + path);
        }
    }

    FileMetadata upload(String path, InputStream in) throws IOException {
        File file = local(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return (FileMetadata) metadata(file, path);
    }

    /**
     * Names match by case here, unlike Dropbox, whose paths ignore case.
     */
    private static File local(String path) {
        return new File(DbxClientV2.getLocalFolder(), path.startsWith("/") ? path.substring(1) : path);
    }

    private static Metadata metadata(File file, String path) {
        if (file.isDirectory()) {
            return new Metadata(file.getName(), path);
        }
        return new FileMetadata(file.getName(), path, file.length(), new Date(file.lastModified()));
    }
}
