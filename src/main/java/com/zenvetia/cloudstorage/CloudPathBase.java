/*
 * Subclasses supply six primitives (list, makeFolder, download, upload, delete, info), and this
 * class builds the CloudBase operations from them. Each operation that does work first checks
 * isLoggedIn, answering false without a callback. It then runs its body in an anonymous CloudTask
 * on the shared pool, where any exception becomes -1. The overloads taking a CloudEntry pass its
 * mPath to the path versions. Lookups go through entries, which lists, filters and sorts one
 * folder, and find, which takes the first name match from it, so every lookup lists a whole
 * folder.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The operations of the Google Drive, Dropbox and OneDrive providers, written once over the few
 * calls each drive answers differently. Paths run from the top of the drive ("" or "/") with "/"
 * between names; names match without regard to case, and lists are newest first. The return
 * codes follow HuaweiDbank: a missing file is -1, a missing folder 0 with no entry, a download
 * whose source is gone -5 and one that does not fit -4, a folder already there -6 with its entry.
 */
abstract class CloudPathBase extends CloudBase {

    /** Every file and folder in a folder; throws when the folder is not there. */
    protected abstract List<CloudEntry> list(Context appContext, String folderPath) throws Exception;

    /**
     * Creates one folder directly under the parent; the returned entry's mPath is where
     * createFolder looks for the next level.
     */
    protected abstract CloudEntry makeFolder(Context appContext, String parentFolderPath, String folderName) throws Exception;

    /**
     * Writes the file's bytes to out, which the caller closes; the task is passed so progress can
     * be reported through it.
     */
    protected abstract void download(Context appContext, CloudEntry sourceFile, OutputStream out, CloudTask task) throws Exception;

    protected abstract CloudEntry upload(Context appContext, CloudEntry targetParentFolder, String targetFilename, File sourceFile, CloudTask task) throws Exception;

    protected abstract void delete(Context appContext, CloudEntry file) throws Exception;

    protected abstract CloudInfo info(Context appContext) throws Exception;

    /** The time form of CloudEntry. */
    static String toCloudTime(long millis) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe and tasks run on a
        // pool; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A folder's files (with the extension, when one is given) or its sub-folders. */
    private ArrayList<CloudEntry> entries(Context appContext, String folderPath, boolean folders, String filenameExtensions) throws Exception {
        ArrayList<CloudEntry> entries = new ArrayList<CloudEntry>();
        for (CloudEntry entry : list(appContext, CloudUtils.trimPath(folderPath))) {
            // Keeps folders when folders is true and non-folders otherwise.
            if ("folder".equals(entry.mType) != folders) {
                continue;
            }
            if (!folders && CloudUtils.checkValidString(filenameExtensions)) {
                String[] strings = entry.mName.split("\\.");
                // The extension is compared, without its dot, against the last dot-separated part.
                // With "pdf", both "scan.PDF" and ".pdf" pass, while "README" splits into one part
                // and is skipped.
                if (strings.length <= 1 || !strings[strings.length - 1].equalsIgnoreCase(filenameExtensions)) {
                    continue;
                }
            }
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<CloudEntry>() {
            @Override
            public int compare(CloudEntry entry1, CloudEntry entry2) {
                // The fixed-width UTC form sorts by time as plain text, and comparing the second
                // entry to the first makes the order newest first.
                return CloudUtils.filterNull(entry2.mModifiedTime).compareTo(CloudUtils.filterNull(entry1.mModifiedTime));
            }
        });
        return entries;
    }

    private CloudEntry find(Context appContext, String folderPath, String name, boolean folder) throws Exception {
        for (CloudEntry entry : entries(appContext, folderPath, folder, null)) {
            // The first case-insensitive match wins, so of "Cards" and "cards" in one folder only
            // the one sorted first, the newer, is found.
            if (entry.mName.equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected boolean getDriveInfo(final Context appContext, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                mResult = info(appContext);
                return 0;
            }
        }.start();
    }

    @Override
    protected boolean listFiles(final Context appContext, final CloudEntry parentFolder, final String filenameExtensions, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                // Files only, with the optional extension filter; an empty folder still returns 0
                // with an empty list.
                mResult = entries(appContext, parentFolder.mPath, false, filenameExtensions);
                return 0;
            }
        }.start();
    }

    @Override
    protected boolean getFile(Context appContext, CloudEntry parentFolder, String filename, int id, CloudListener cloudListener) {
        return getFile(appContext, parentFolder.mPath, filename, id, cloudListener);
    }

    @Override
    protected boolean getFile(final Context appContext, final String parentFolderPath, final String filename, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                mResult = find(appContext, parentFolderPath, filename, false);
                // A missing file reports -1, and onPostExecute then passes no result.
                return (mResult != null) ? 0 : -1;
            }
        }.start();
    }

    @Override
    protected boolean getFolder(Context appContext, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        return getFolder(appContext, parentFolder.mPath, folderName, id, cloudListener);
    }

    @Override
    protected boolean getFolder(final Context appContext, final String parentFolderPath, final String folderName, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                mResult = find(appContext, parentFolderPath, folderName, true);
                // Unlike getFile, a missing folder still reports 0, with a null result.
                return 0;
            }
        }.start();
    }

    @Override
    protected boolean createFolder(Context appContext, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        return createFolder(appContext, parentFolder.mPath, folderName, id, cloudListener);
    }

    /** Creates each missing folder along the path; only the last one found already gives -6. */
    @Override
    protected boolean createFolder(final Context appContext, final String parentFolderPath, final String folderName, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                List<String> names = new ArrayList<String>();
                // Empty parts are dropped, so stray slashes do not matter: parent "/Cards/" and
                // name "Backup" give "/Cards//Backup" and the names [Cards, Backup].
                for (String name : (parentFolderPath + "/" + folderName).split("/")) {
                    if (name.length() > 0) {
                        names.add(name);
                    }
                }
                // The walk starts at the top of the drive and goes down one name at a time.
                String currentPath = "";
                for (int i = 0; i < names.size(); i++) {
                    CloudEntry folder = find(appContext, currentPath, names.get(i), true);
                    if (folder == null) {
                        folder = makeFolder(appContext, currentPath, names.get(i));
                    } else if (i == names.size() - 1) {
                        mResult = folder;
                        return -6;
                    }
                    // Each level is looked up under the path of the folder just found or made, not
                    // under a joined string.
                    currentPath = folder.mPath;
                    mResult = folder;
                }
                // If there were no names, the loop did not run and 0 comes back with no result.
                return 0;
            }
        }.start();
    }

    @Override
    protected boolean downloadFile(final Context appContext, final String targetFilePath, final CloudEntry sourceFile, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                // Cuts the name off the end of mPath to get the parent: "/Cards/a.jpg" less
                // "a.jpg" leaves "/Cards/". This relies on mPath ending with mName.
                String parentFolderPath = sourceFile.mPath.substring(0, sourceFile.mPath.length() - sourceFile.mName.length());
                // The source is looked up again, so one deleted since it was listed gives -5
                // before any local file is touched.
                if (find(appContext, parentFolderPath, sourceFile.mName, false) == null) {
                    return -5;
                }
                File targetFile = new File(targetFilePath);
                // A missing target is created empty first; if that fails the result is -1.
                if (!targetFile.exists() && !targetFile.createNewFile()) {
                    mReturnMessage = "Target file does not exist.";
                    return -1;
                }
                // The check is >=, so a file exactly the size of the free space still gives -4.
                if (sourceFile.mFileSize >= CloudUtils.getAvailableStorageSize(targetFile)) {
                    return -4;
                }
                OutputStream out = new FileOutputStream(targetFile);
                try {
                    download(appContext, sourceFile, out, this);
                } finally {
                    // The stream is closed even when download throws; the exception then reaches
                    // doInBackground and reports -1.
                    out.close();
                }
                return 0;
            }
        }.start();
    }

    @Override
    protected boolean uploadFile(final Context appContext, final CloudEntry targetParentFolder, final String targetFilename, final String sourceFilePath, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                File sourceFile = new File(sourceFilePath);
                if (!sourceFile.exists()) {
                    mReturnMessage = "File does not exist.";
                    return -1;
                }
                // The result is the entry upload returns for the new file.
                mResult = upload(appContext, targetParentFolder, targetFilename, sourceFile, this);
                return 0;
            }
        }.start();
    }

    @Override
    protected boolean deleteFile(final Context appContext, final CloudEntry file, int id, CloudListener cloudListener) {
        if (!isLoggedIn(appContext)) {
            return false;
        }
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                // Success is 0; a failed delete shows up only as an exception, hence -1.
                delete(appContext, file);
                return 0;
            }
        }.start();
    }
}
