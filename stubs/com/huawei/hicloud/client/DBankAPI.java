/*
 * Stand-in for the Huawei DBank (hicloud) SDK, which no registry serves, and for its server, which
 * cannot be reached from here. The store is a folder on this machine: the setting
 * worldcard.cloud.dir (default: <java.io.tmpdir>/worldcard-cloud), sub-folder "dbank". Files sit
 * under "files"; the access tokens that the HwID stand-in (OpenHwID) granted are listed in
 * ".tokens", and a request with any other token is refused with 401.
 */
package com.huawei.hicloud.client;

import com.huawei.hicloud.client.exception.DBankException;
import com.huawei.hicloud.client.exception.DBankIOException;
import com.huawei.hicloud.client.exception.DBankServerException;
import com.huawei.hicloud.client.session.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DBankAPI {

    private final AndroidAuthSession mSession;

    public DBankAPI(AndroidAuthSession session) {
        mSession = session;
    }

    public static class Account {
        public String userName;
        public long quota;
        public long quotaUsed;
        public long maxFileSize;
    }

    public static class Entry {
        public boolean isDir;
        public String path;
        public long bytes;
        /** "yyyy-MM-dd HH:mm:ss", UTC. */
        public String modifyTime;
        public String hash;
        public String url;
        public List<Entry> contents = new ArrayList<Entry>();

        public String fileName() {
            int slash = path.lastIndexOf('/');
            return path.substring(slash + 1);
        }
    }

    /** Sends a file in chunks; the file shows in the store only once the last chunk is in. */
    public class ResumeUploader {
        private final InputStream mInput;
        private final long mSize;
        private final int mChunkSize;
        private final String mPath;
        private final File mPart;
        private long mSent = 0;
        private boolean mComplete = false;

        ResumeUploader(InputStream input, long size, int chunkSize, String path) {
            mInput = input;
            mSize = size;
            mChunkSize = chunkSize;
            mPath = path;
            mPart = new File(root(), ".upload-" + Integer.toHexString(path.hashCode()));
        }

        /** When the store already holds this very content at the path, nothing is sent. */
        public void fastScan(String localPath) throws DBankException {
            check();
            File target = file(mPath);
            if (target.isFile() && target.length() == mSize && md5(target).equals(md5(new File(localPath)))) {
                mComplete = true;
            }
        }

        public boolean isComplete() {
            return mComplete;
        }

        /** Sends the next chunk. */
        public void upload(ProgressListener listener) throws DBankException {
            check();
            File target = file(mPath);
            // The folders of the path are made as the file arrives, as the store does.
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(mPart, mSent > 0)) {
                byte[] buffer = new byte[(int) Math.min(mChunkSize, Math.max(mSize - mSent, 0))];
                int read = 0;
                while (read < buffer.length) {
                    int n = mInput.read(buffer, read, buffer.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                out.write(buffer, 0, read);
                mSent += read;
                if (listener != null) {
                    listener.onProgress(mSent, mSize);
                }
                if (read < buffer.length) {
                    throw new DBankIOException("The source ended after " + mSent + " of " + mSize + " bytes.");
                }
            } catch (IOException e) {
                throw new DBankIOException(e.getMessage());
            }
            if (mSent >= mSize) {
                if ((target.exists() && !target.delete()) || !mPart.renameTo(target)) {
                    throw new DBankIOException("Cannot store " + mPath);
                }
                mComplete = true;
            }
        }
    }

    public Account accountInfo() throws DBankException {
        check();
        Account account = new Account();
        // The account comes from this machine, not from a DBank account as with the real service:
        // the name is the JVM's user.name, quotaUsed is the size of every file under the store
        // folder, quota adds the disk's free space to that, and maxFileSize is simply the whole
        // quota.
        account.userName = System.getProperty("user.name");
        account.quotaUsed = sizeOf(file("/"));
        account.quota = account.quotaUsed + file("/").getUsableSpace();
        account.maxFileSize = account.quota;
        return account;
    }

    /** Lists a folder; the two last arguments (a hash and a limit) are not used by the store. */
    public Entry lsDir(String path, String hash, int limit) throws DBankException {
        check();
        File dir = file(path);
        if (!dir.isDirectory()) {
            throw new DBankServerException(404, "No such folder: " + path);
        }
        Entry entry = toEntry(dir);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                entry.contents.add(toEntry(child));
            }
        }
        return entry;
    }

    public Entry getAttr(String path) throws DBankException {
        check();
        File f = file(path);
        if (!f.exists()) {
            throw new DBankServerException(404, "Not found: " + path);
        }
        return toEntry(f);
    }

    public Entry createFolder(String path) throws DBankException {
        check();
        File dir = file(path);
        if (dir.exists()) {
            throw new DBankServerException(403, "Already exists: " + path);
        }
        if (!dir.getParentFile().isDirectory()) {
            throw new DBankServerException(404, "No such folder: " + parentOf(path));
        }
        if (!dir.mkdir()) {
            throw new DBankIOException("Cannot create " + path);
        }
        return toEntry(dir);
    }

    public ResumeUploader getResumeUploader(InputStream input, long size, int chunkSize, String path) throws DBankException {
        check();
        return new ResumeUploader(input, size, chunkSize, path);
    }

    public Entry getFile(String path, OutputStream out, ProgressListener listener) throws DBankException {
        check();
        File f = file(path);
        if (!f.isFile()) {
            throw new DBankServerException(404, "Not found: " + path);
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, f.length());
                }
            }
        } catch (IOException e) {
            throw new DBankIOException(e.getMessage());
        }
        return toEntry(f);
    }

    public void delete(String path) throws DBankException {
        check();
        File f = file(path);
        if (!f.exists() || path.replace("/", "").isEmpty()) {
            throw new DBankServerException(404, "Not found: " + path);
        }
        if (!deleteTree(f)) {
            throw new DBankIOException("Cannot delete " + path);
        }
    }

    // ---- the store ----

    static File root() {
        File root = new File(System.getProperty("worldcard.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "worldcard-cloud").getPath()), "dbank");
        new File(root, "files").mkdirs();
        return root;
    }

    private void check() throws DBankException {
        String token = mSession == null ? null : mSession.getAccessToken();
        try {
            File tokens = new File(root(), ".tokens");
            if (token != null && !token.isEmpty() && tokens.isFile()
                    && Files.readAllLines(tokens.toPath()).contains(token)) {
                return;
            }
        } catch (IOException e) {
            throw new DBankIOException(e.getMessage());
        }
        throw new DBankServerException(401, "The access token is not valid.");
    }

    private static String normalize(String path) {
        String p = ("/" + path).replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static String parentOf(String path) {
        String p = normalize(path);
        return p.substring(0, Math.max(p.lastIndexOf('/'), 1));
    }

    private File file(String path) throws DBankException {
        String p = normalize(path);
        if (p.contains("/../") || p.endsWith("/..")) {
            throw new DBankServerException(400, "Bad path: " + path);
        }
        return new File(new File(root(), "files"), p);
    }

    private Entry toEntry(File f) throws DBankException {
        File files = new File(root(), "files");
        Entry entry = new Entry();
        entry.isDir = f.isDirectory();
        entry.path = normalize(f.getAbsolutePath().substring(files.getAbsolutePath().length()));
        entry.bytes = entry.isDir ? 0 : f.length();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.modifyTime = format.format(new Date(f.lastModified()));
        entry.hash = entry.isDir ? null : md5(f);
        entry.url = f.toURI().toString();
        return entry;
    }

    private static String md5(File f) throws DBankException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new DBankIOException(e.getMessage());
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
