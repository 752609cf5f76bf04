/*
 * Stand-in for the Dropbox Android SDK 1 (com.dropbox.client2): a small working replacement whose
 * "Dropbox" is a local folder. The folder is named by the Java system property stubs.dropbox.dir
 * (default target/dropbox, relative to the working directory); remote path "/a/b.txt" (or
 * "a/b.txt") is the file <dir>/a/b.txt. Nothing is sent anywhere.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * File calls on the user's Dropbox, made through a linked session (else
 * DropboxUnlinkedException). As on the service: paths are case-insensitive, parent folders are
 * made on upload, an upload never overwrites a different file unless it names that file's
 * current rev as parentRev (it is stored as "name (1).ext" instead), a missing path is a
 * "404 Not Found" DropboxException, a folder listing longer than fileLimit is a "406"
 * one, and a search query needs at least three characters. A rev is derived from a file's
 * path and content, so it changes whenever the content does.
 */
public class DropboxAPI<SESS_T extends Session> {

    /** Metadata of a file or folder. */
    public static class Entry {

        /** Size in bytes (0 for a folder). */
        public long bytes;
        /** The path from the root, starting with "/" ("/" for the root itself). */
        public String path;
        /** True for a folder. */
        public boolean isDir;
        /** The revision: changes whenever a file's content changes. */
        public String rev;
        /** A listed folder's children; null when the entry was not listed or is a file. */
        public List<Entry> contents;

        /** The last component of the path ("" for the root). */
        public String fileName() {
            int slash = path.lastIndexOf('/');
            return slash < 0 ? path : path.substring(slash + 1);
        }

        @Override
        public String toString() {
            return (isDir ? "folder " : "file ") + path + " (" + bytes + " bytes, rev " + rev + ")";
        }
    }

    /** What getFile fetched: the file's metadata and how many bytes were written. */
    public static class DropboxFileInfo {

        private final Entry metadata;
        private final long fileSize;

        DropboxFileInfo(Entry metadata, long fileSize) {
            this.metadata = metadata;
            this.fileSize = fileSize;
        }

        public Entry getMetadata() {
            return metadata;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    /** The system property that names the local folder standing for the Dropbox. */
    public static final String DIR_PROPERTY = "stubs.dropbox.dir";

    private static final String DEFAULT_DIR = "target/dropbox";
    private static final String TEMP_PREFIX = ".standin-upload-";
    private static final int DEFAULT_LIST_LIMIT = 10000;
    private static final int MAX_SEARCH_RESULTS = 1000;
    private static final Object LOCK = new Object();

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * Uploads length bytes of the stream to path. When a different file is already there and
     * parentRev is not its current rev, the upload is stored under a free "name (n).ext" instead;
     * when the same content is already there, nothing is written. Returns the stored file's
     * metadata.
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev,
            ProgressListener listener) throws DropboxException {
        checkLinked();
        if (is == null) {
            throw new IllegalArgumentException("The input stream must not be null.");
        }
        if (length < 0) {
            throw new IllegalArgumentException("The length must not be negative.");
        }
        List<String> parts = split(path);
        if (parts.isEmpty()) {
            throw new DropboxException("400 Bad Request: cannot upload to the root folder");
        }
        synchronized (LOCK) {
            File parent = makeFolders(parts.subList(0, parts.size() - 1));
            String name = parts.get(parts.size() - 1);
            File temp = null;
            try {
                temp = File.createTempFile(TEMP_PREFIX, ".part", parent);
                long copied = copy(is, temp, length);
                if (copied < length) {
                    throw new DropboxException("400 Bad Request: the stream ended after " + copied
                            + " of " + length + " bytes");
                }
                File target = findChild(parent, name);
                if (target != null && target.isFile()) {
                    if (Arrays.equals(Files.readAllBytes(target.toPath()), Files.readAllBytes(temp.toPath()))) {
                        notify(listener, length);
                        return entryFor(target, false, 0);
                    }
                    if (parentRev != null && parentRev.equals(entryFor(target, false, 0).rev)) {
                        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        temp = null;
                        notify(listener, length);
                        return entryFor(target, false, 0);
                    }
                }
                if (target != null) {
                    target = new File(parent, freeName(parent, target.getName()));
                } else {
                    target = new File(parent, name);
                }
                Files.move(temp.toPath(), target.toPath());
                temp = null;
                notify(listener, length);
                return entryFor(target, false, 0);
            } catch (IOException e) {
                throw new DropboxException("500 Internal Server Error: " + e.getMessage(), e);
            } finally {
                if (temp != null) {
                    temp.delete();
                }
            }
        }
    }

    /**
     * Writes the file at path (at revision rev, when rev is not null) to os and returns its
     * metadata. A folder, a missing path or another revision is "404 Not Found".
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        checkLinked();
        if (os == null) {
            throw new IllegalArgumentException("The output stream must not be null.");
        }
        synchronized (LOCK) {
            File file = resolve(path);
            if (file == null || !file.isFile()) {
                throw notFound(path);
            }
            try {
                Entry entry = entryFor(file, false, 0);
                if (rev != null && !rev.equals(entry.rev)) {
                    throw notFound(path + " at rev " + rev);
                }
                long written = Files.copy(file.toPath(), os);
                notify(listener, written);
                return new DropboxFileInfo(entry, written);
            } catch (IOException e) {
                throw new DropboxException("500 Internal Server Error: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Describes the file or folder at path. With list true, a folder's children are in
     * contents; more than fileLimit of them (10000 when fileLimit is 0 or less) is "406 Not
     * Acceptable". A rev other than a file's current one is "404 Not Found". The hash is not used.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        checkLinked();
        synchronized (LOCK) {
            File file = resolve(path);
            if (file == null || !file.exists()) {
                throw notFound(path);
            }
            try {
                Entry entry = entryFor(file, list, fileLimit <= 0 ? DEFAULT_LIST_LIMIT : fileLimit);
                if (rev != null && !rev.equals(entry.rev)) {
                    throw notFound(path + " at rev " + rev);
                }
                return entry;
            } catch (IOException e) {
                throw new DropboxException("500 Internal Server Error: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Finds the files and folders below the folder at path whose names contain every word of
     * query (case-insensitive), at most fileLimit of them (1000 when fileLimit is 0 or less, or
     * more than 1000). A query of fewer than three characters is "400 Bad Request". The stand-in
     * keeps no deleted files, so includeDeleted changes nothing.
     */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws DropboxException {
        checkLinked();
        String trimmed = query == null ? "" : query.trim();
        if (trimmed.length() < 3) {
            throw new DropboxException("400 Bad Request: the search query must be at least three characters long");
        }
        String[] words = trimmed.toLowerCase(Locale.ROOT).split("\\s+");
        int limit = fileLimit <= 0 || fileLimit > MAX_SEARCH_RESULTS ? MAX_SEARCH_RESULTS : fileLimit;
        synchronized (LOCK) {
            File folder = resolve(path);
            if (folder == null || !folder.exists()) {
                throw notFound(path);
            }
            if (!folder.isDirectory()) {
                throw new DropboxException("400 Bad Request: " + path + " is not a folder");
            }
            List<Entry> found = new ArrayList<Entry>();
            try {
                collect(folder, words, limit, found);
            } catch (IOException e) {
                throw new DropboxException("500 Internal Server Error: " + e.getMessage(), e);
            }
            return found;
        }
    }

    // ---- the local folder -------------------------------------------------------------------

    private void checkLinked() throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
    }

    private static File root() {
        File root = new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR)).getAbsoluteFile();
        root.mkdirs();
        return root;
    }

    /** The path's components; "", "/" and null are the root. "." and ".." are refused. */
    private static List<String> split(String path) throws DropboxException {
        List<String> parts = new ArrayList<String>();
        if (path == null) {
            return parts;
        }
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new DropboxException("400 Bad Request: invalid path " + path);
            }
            parts.add(part);
        }
        return parts;
    }

    /** The existing file or folder at path, matching names case-insensitively; null when missing. */
    private static File resolve(String path) throws DropboxException {
        File current = root();
        for (String part : split(path)) {
            if (!current.isDirectory()) {
                return null;
            }
            current = findChild(current, part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private static File findChild(File folder, String name) {
        File exact = new File(folder, name);
        if (exact.exists()) {
            return exact;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().equalsIgnoreCase(name) && !isTemp(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    private static File makeFolders(List<String> parts) throws DropboxException {
        File current = root();
        for (String part : parts) {
            File next = findChild(current, part);
            if (next == null) {
                next = new File(current, part);
                if (!next.mkdir() && !next.isDirectory()) {
                    throw new DropboxException("500 Internal Server Error: cannot make folder " + next);
                }
            } else if (!next.isDirectory()) {
                throw new DropboxException("403 Forbidden: " + relativePath(next) + " is a file, not a folder");
            }
            current = next;
        }
        return current;
    }

    private static String freeName(File folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1;; n++) {
            String candidate = base + " (" + n + ")" + ext;
            if (findChild(folder, candidate) == null) {
                return candidate;
            }
        }
    }

    private static long copy(InputStream in, File to, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        OutputStream out = new FileOutputStream(to);
        try {
            while (copied < length) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - copied));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                copied += n;
            }
        } finally {
            out.close();
        }
        return copied;
    }

    private static void collect(File folder, String[] words, int limit, List<Entry> found)
            throws IOException, DropboxException {
        for (File child : sortedChildren(folder)) {
            if (found.size() >= limit) {
                return;
            }
            String name = child.getName().toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                if (!name.contains(word)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add(entryFor(child, false, 0));
            }
            if (child.isDirectory()) {
                collect(child, words, limit, found);
            }
        }
    }

    private static List<File> sortedChildren(File folder) {
        List<File> result = new ArrayList<File>();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (!isTemp(child)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    private static boolean isTemp(File file) {
        return file.getName().startsWith(TEMP_PREFIX);
    }

    private static Entry entryFor(File file, boolean list, int listLimit) throws IOException, DropboxException {
        Entry entry = new Entry();
        entry.path = relativePath(file);
        entry.isDir = file.isDirectory();
        if (entry.isDir) {
            entry.bytes = 0;
            entry.rev = crcHex(entry.path.toLowerCase(Locale.ROOT).getBytes("UTF-8"));
            if (list) {
                List<File> children = sortedChildren(file);
                if (children.size() > listLimit) {
                    throw new DropboxException("406 Not Acceptable: " + entry.path + " has more than "
                            + listLimit + " entries");
                }
                entry.contents = new ArrayList<Entry>();
                for (File child : children) {
                    entry.contents.add(entryFor(child, false, 0));
                }
            }
        } else {
            entry.bytes = file.length();
            entry.rev = fileRev(file) + crcHex(entry.path.toLowerCase(Locale.ROOT).getBytes("UTF-8"));
        }
        return entry;
    }

    private static String fileRev(File file) throws IOException {
        return crcHex(Files.readAllBytes(file.toPath()));
    }

    private static String crcHex(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return String.format("%08x", crc.getValue());
    }

    private static String relativePath(File file) {
        String rootPath = root().getPath();
        String filePath = file.getAbsolutePath();
        String rel = filePath.length() > rootPath.length() ? filePath.substring(rootPath.length()) : "";
        rel = rel.replace(File.separatorChar, '/');
        return rel.startsWith("/") ? rel : "/" + rel;
    }

    private static DropboxException notFound(String path) {
        return new DropboxException("404 Not Found: " + path);
    }

    private static void notify(ProgressListener listener, long bytes) {
        if (listener != null) {
            listener.onProgress(bytes, bytes);
        }
    }
}
