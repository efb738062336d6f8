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
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File requests, carried out on the local folder ({@link DbxClientV2#getLocalFolder()}).
 *
 * <p>Paths start with "/" ("" or "/" is the root); empty segments such as a trailing slash are
 * ignored, "." and ".." are refused. As on Dropbox, names match without regard to case: an
 * existing entry is found whatever case the path uses, and keeps its stored spelling.
 */
public class DbxUserFilesRequests {

    /** Uploads are written to a temporary file beside the target, then renamed over it. */
    private static final String PART_PREFIX = ".dbx-upload-";
    private static final String PART_SUFFIX = ".part";

    private final String accessToken;

    public DbxUserFilesRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    /** Lists the folder's direct entries (files and sub-folders), sorted by name. */
    public ListFolderResult listFolder(String path) throws DbxException {
        Entry folder = resolve("list_folder", path);
        if (!folder.file.exists()) {
            throw new DbxException("list_folder: path not found: " + path);
        }
        if (!folder.file.isDirectory()) {
            throw new DbxException("list_folder: not a folder: " + path);
        }
        File[] children = folder.file.listFiles();
        if (children == null) {
            throw new DbxException("list_folder: could not read " + folder.file);
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<Metadata> entries = new ArrayList<>();
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(PART_PREFIX) && name.endsWith(PART_SUFFIX)) {
                continue;
            }
            entries.add(metadataOf(child, folder.pathDisplay + "/" + name));
        }
        return new ListFolderResult(entries);
    }

    /** Opens the file at {@code path}; its bytes are read by {@link DbxDownloader#download}. */
    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        Entry entry = resolve("download", path);
        if (!entry.file.exists()) {
            throw new DbxException("download: path not found: " + path);
        }
        if (entry.file.isDirectory()) {
            throw new DbxException("download: not a file: " + path);
        }
        FileMetadata metadata = (FileMetadata) metadataOf(entry.file, entry.pathDisplay);
        try {
            return new DbxDownloader<>(metadata, new FileInputStream(entry.file));
        } catch (FileNotFoundException e) {
            throw new DbxException("download: could not open " + path, e);
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public void deleteV2(String path) throws DbxException {
        Entry entry = resolve("delete", path);
        if (entry.pathDisplay.isEmpty()) {
            throw new DbxException("delete: the root folder cannot be deleted");
        }
        if (!entry.file.exists()) {
            throw new DbxException("delete: path not found: " + path);
        }
        if (!deleteRecursively(entry.file)) {
            throw new DbxException("delete: could not delete " + path);
        }
    }

    FileMetadata upload(String path, WriteMode mode, InputStream in)
            throws DbxException, IOException {
        Entry target = resolve("upload", path);
        if (target.pathDisplay.isEmpty() || target.file.isDirectory()) {
            throw new DbxException("upload: path is a folder: " + path);
        }
        File parent = target.file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DbxException("upload: could not create the folder for " + path);
        }
        // mode is always OVERWRITE: the new content replaces any file already there.
        File part = File.createTempFile(PART_PREFIX, PART_SUFFIX, parent);
        boolean stored = false;
        try {
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(target.file)
                    && !(target.file.delete() && part.renameTo(target.file))) {
                throw new IOException("upload: could not store " + target.file);
            }
            stored = true;
        } finally {
            if (!stored) {
                part.delete();
            }
        }
        return (FileMetadata) metadataOf(target.file, target.pathDisplay);
    }

    private static final class Entry {
        final File file;
        /** "" for the root, otherwise "/a/b" with the stored spelling of existing parts. */
        final String pathDisplay;

        Entry(File file, String pathDisplay) {
            this.file = file;
            this.pathDisplay = pathDisplay;
        }
    }

    private Entry resolve(String operation, String path) throws DbxException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new DbxException(operation + ": no access token, sign in first");
        }
        if (path == null) {
            throw new DbxException(operation + ": path is null");
        }
        if (!path.isEmpty() && !path.startsWith("/")) {
            throw new DbxException(operation + ": malformed path (must start with /): " + path);
        }
        File root = DbxClientV2.getLocalFolder();
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DbxException(operation + ": could not create the local folder " + root);
        }
        File current = root;
        StringBuilder display = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new DbxException(operation + ": malformed path: " + path);
            }
            File next = new File(current, segment);
            if (!next.exists() && current.isDirectory()) {
                String[] names = current.list();
                if (names != null) {
                    for (String name : names) {
                        if (name.equalsIgnoreCase(segment)) {
                            next = new File(current, name);
                            segment = name;
                            break;
                        }
                    }
                }
            }
            current = next;
            display.append('/').append(segment);
        }
        return new Entry(current, display.toString());
    }

    private static Metadata metadataOf(File file, String pathDisplay) {
        String pathLower = pathDisplay.toLowerCase(Locale.ROOT);
        if (file.isDirectory()) {
            return new FolderMetadata(file.getName(), pathLower, pathDisplay);
        }
        Date modified = new Date(file.lastModified());
        return new FileMetadata(file.getName(), pathLower, pathDisplay, file.length(),
                modified, modified);
    }

    private static boolean deleteRecursively(File file) {
        // A symbolic link is removed itself; what it points to is left alone.
        File[] children = isSymbolicLink(file) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile().getCanonicalFile();
            return !file.getCanonicalFile().equals(new File(parent, file.getName()));
        } catch (IOException e) {
            return true;
        }
    }
}
