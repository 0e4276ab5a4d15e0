/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves, and for
 * the Dropbox server, which cannot be reached from here. The store is a folder on this machine:
 * the setting worldcard.cloud.dir (default: <java.io.tmpdir>/worldcard-cloud), sub-folder
 * "dropbox". Files sit under "files"; ".tokens" lists the token pairs that the session stand-in
 * granted, and a request with any other pair fails with DropboxUnlinkedException.
 */
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    public static class Account {
        public String displayName;
        public long quota;
        /** Bytes in the user's own files. */
        public long quotaNormal;
        /** Bytes in folders shared with the user (none in the local store). */
        public long quotaShared;
    }

    /**
     * Only some of the SDK's Entry fields exist in this stub; the SDK's entries also carry rev,
     * size, root, icon, thumbExists and isDeleted.
     */
    public static class Entry {
        public long bytes;
        /** A folder's listing hash: handing it back to metadata gives 304 while nothing changed. */
        public String hash;
        public boolean isDir;
        /** "EEE, d MMM yyyy HH:mm:ss Z", US names. */
        public String modified;
        public String path;
        public String mimeType;
        /** A folder's entries when metadata was asked to list them; null otherwise. */
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /**
     * Empty in this stub, whereas the SDK's DropboxFileInfo reports the fetched file's metadata,
     * size and MIME type.
     */
    public static class DropboxFileInfo {
    }

    /**
     * Only ICON_128x128 exists in this stub; the SDK's enum also offers other icon and best-fit
     * sizes.
     */
    public enum ThumbSize {
        ICON_128x128(128);

        final int mSize;

        ThumbSize(int size) {
            mSize = size;
        }
    }

    public enum ThumbFormat {
        JPEG, PNG
    }

    /** Receives a file in pieces; finish stores it under its path. */
    public class ChunkedUploader {
        private final InputStream mInput;
        private final long mSize;
        private File mPart = null;

        ChunkedUploader(InputStream input, long size) {
            mInput = input;
            mSize = size;
        }

        /**
         * Reads the whole stream into a temporary file in one call, with nothing to resume after a
         * failure, unlike the SDK's uploader, which can be called again to continue.
         */
        public void upload(ProgressListener listener) throws DropboxException {
            check();
            try {
                mPart = File.createTempFile("upload", ".part", root());
                try (OutputStream out = new FileOutputStream(mPart)) {
                    copy(mInput, out, mSize, listener);
                }
            } catch (IOException e) {
                throw new DropboxIOException(e.getMessage());
            }
            if (mPart.length() < mSize) {
                throw new DropboxPartialFileException("Received " + mPart.length() + " of " + mSize + " bytes.");
            }
        }

        /**
         * parentRev is ignored in this stub, and any file already at path is replaced; in the SDK
         * it names the revision that the upload replaces.
         */
        public Entry finish(String path, String parentRev) throws DropboxException {
            check();
            if (mPart == null) {
                throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Nothing was uploaded.");
            }
            return store(mPart, path);
        }
    }

    public class UploadRequest {
        private final String mPath;
        private final InputStream mInput;
        private final long mSize;
        private final ProgressListener mListener;

        UploadRequest(String path, InputStream input, long size, ProgressListener listener) {
            mPath = path;
            mInput = input;
            mSize = size;
            mListener = listener;
        }

        public Entry upload() throws DropboxException {
            ChunkedUploader uploader = new ChunkedUploader(mInput, mSize);
            uploader.upload(mListener);
            return store(uploader.mPart, mPath);
        }
    }

    public Account accountInfo() throws DropboxException {
        check();
        Account account = new Account();
        account.displayName = System.getProperty("user.name");
        account.quotaNormal = sizeOf(file("/"));
        account.quotaShared = 0;
        account.quota = account.quotaNormal + file("/").getUsableSpace();
        return account;
    }

    /**
     * rev is ignored in this stub, which always describes the current state, whereas the SDK
     * returns the named revision.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        check();
        File f = file(path);
        if (!f.exists()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found: " + path);
        }
        Entry entry = toEntry(f);
        if (entry.isDir && hash != null && hash.equals(entry.hash)) {
            throw new DropboxServerException(DropboxServerException._304_NOT_MODIFIED, "Not modified");
        }
        if (entry.isDir && list) {
            File[] children = f.listFiles();
            if (children != null && children.length > fileLimit) {
                throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE, "Too many entries");
            }
            entry.contents = new ArrayList<Entry>();
            if (children != null) {
                for (File child : children) {
                    entry.contents.add(toEntry(child));
                }
            }
        }
        return entry;
    }

    public Entry createFolder(String path) throws DropboxException {
        check();
        File dir = file(path);
        if (dir.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "A file or folder is already at " + path);
        }
        if (!dir.mkdirs()) {
            throw new DropboxIOException("Cannot create " + path);
        }
        return toEntry(dir);
    }

    public void delete(String path) throws DropboxException {
        check();
        File f = file(path);
        if (!f.exists() || normalize(path).equals("/")) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found: " + path);
        }
        if (!deleteTree(f)) {
            throw new DropboxIOException("Cannot delete " + path);
        }
    }

    /**
     * Only files can be copied in this stub, so a folder source gives 404; the SDK's copy also
     * copies folders.
     */
    public Entry copy(String fromPath, String toPath) throws DropboxException {
        check();
        File from = file(fromPath);
        File to = file(toPath);
        if (!from.isFile()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found: " + fromPath);
        }
        if (to.exists()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "A file or folder is already at " + toPath);
        }
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath());
        } catch (IOException e) {
            throw new DropboxIOException(e.getMessage());
        }
        return toEntry(to);
    }

    /**
     * rev is ignored in this stub and the current file is read, whereas the SDK fetches the named
     * revision.
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        check();
        File f = file(path);
        if (!f.isFile()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "File not found: " + path);
        }
        try (InputStream in = new FileInputStream(f)) {
            if (copy(in, os, f.length(), listener) < f.length()) {
                throw new DropboxPartialFileException("The file changed while it was read.");
            }
        } catch (IOException e) {
            throw new DropboxIOException(e.getMessage());
        }
        return new DropboxFileInfo();
    }

    public DropboxFileInfo getThumbnail(String path, OutputStream os, ThumbSize size, ThumbFormat format, ProgressListener listener) throws DropboxException {
        check();
        File f = file(path);
        if (!f.isFile()) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "File not found: " + path);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        if (bitmap == null) {
            throw new DropboxServerException(DropboxServerException._415_UNSUPPORTED_MEDIA, "Not an image: " + path);
        }
        float scale = Math.min(1f, (float) size.mSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        thumb.compress(format == ThumbFormat.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        if (listener != null) {
            listener.onProgress(1, 1);
        }
        return new DropboxFileInfo();
    }

    public ChunkedUploader getChunkedUploader(InputStream is, long length) {
        return new ChunkedUploader(is, length);
    }

    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
        check();
        return new UploadRequest(path, is, length, listener);
    }

    // ---- the store ----

    private static File root() {
        File root = new File(System.getProperty("worldcard.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "worldcard-cloud").getPath()), "dropbox");
        new File(root, "files").mkdirs();
        return root;
    }

    private void check() throws DropboxException {
        AccessTokenPair pair = mSession == null ? null : mSession.getAccessTokenPair();
        try {
            File tokens = new File(root(), ".tokens");
            if (pair != null && tokens.isFile() && Files.readAllLines(tokens.toPath()).contains(pair.key + " " + pair.secret)) {
                return;
            }
        } catch (IOException e) {
            throw new DropboxIOException(e.getMessage());
        }
        throw new DropboxUnlinkedException("The session holds no granted access token.");
    }

    private static String normalize(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private File file(String path) throws DropboxException {
        String p = normalize(path);
        if (p.contains("/../") || p.endsWith("/..")) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "Bad path: " + path);
        }
        return new File(new File(root(), "files"), p);
    }

    private Entry store(File part, String path) throws DropboxException {
        File target = file(path);
        if (target.isDirectory()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "A folder is already at " + path);
        }
        try {
            target.getParentFile().mkdirs();
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DropboxIOException(e.getMessage());
        }
        return toEntry(target);
    }

    private Entry toEntry(File f) throws DropboxException {
        Entry entry = new Entry();
        entry.isDir = f.isDirectory();
        entry.path = normalize(f.getAbsolutePath().substring(new File(root(), "files").getAbsolutePath().length()));
        entry.bytes = entry.isDir ? 0 : f.length();
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.modified = format.format(new Date(f.lastModified()));
        if (entry.isDir) {
            StringBuilder listing = new StringBuilder();
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    listing.append(child.getName()).append('\t').append(child.length()).append('\t').append(child.lastModified()).append('\n');
                }
            }
            entry.hash = md5(listing.toString().getBytes());
        } else {
            String type = URLConnection.guessContentTypeFromName(f.getName());
            entry.mimeType = type != null ? type : "application/octet-stream";
        }
        return entry;
    }

    private static long copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long done = 0;
        long last = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            if (listener != null && (now - last >= listener.progressInterval() || done >= total)) {
                listener.onProgress(done, total);
                last = now;
            }
        }
        return done;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }
}
