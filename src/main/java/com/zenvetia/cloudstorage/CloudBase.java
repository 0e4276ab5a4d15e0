package com.zenvetia.cloudstorage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The contract of one cloud drive. CloudStorageManager hands each call to the provider its
 * service provider code selects. An operation answers at once: true means it was started and the
 * listener will be called once, on the UI thread; false means nothing was started and no callback
 * comes.
 */
public abstract class CloudBase {

    /** Takes the app key of a provider that needs one; the others need none and answer false. */
    protected boolean setKey(Context appContext, String... keys) {
        return false;
    }

    protected abstract boolean isLoggedIn(Context appContext);

    protected abstract boolean setAccessTokenManually(Context appContext, String... extraData);

    /**
     * cloudContext is the screen the sign-in runs on, callingContext the application the account
     * is kept for.
     */
    protected abstract boolean login(Context cloudContext, Context callingContext, int id, CloudListener cloudListener);

    protected abstract boolean logout(Context appContext, int id, CloudListener cloudListener);

    protected abstract boolean getDriveInfo(Context appContext, int id, CloudListener cloudListener);

    protected abstract boolean listFiles(Context appContext, CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener);

    protected abstract boolean getFile(Context appContext, CloudEntry parentFolder, String filename, int id, CloudListener cloudListener);

    protected abstract boolean getFile(Context appContext, String parentFolderPath, String filename, int id, CloudListener cloudListener);

    protected abstract boolean downloadFile(Context appContext, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener);

    protected abstract boolean uploadFile(Context appContext, CloudEntry targetParentFolder, String targetFilename, String sourceFilePath, int id, CloudListener cloudListener);

    protected abstract boolean deleteFile(Context appContext, CloudEntry file, int id, CloudListener cloudListener);

    protected abstract boolean getFolder(Context appContext, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean getFolder(Context appContext, String parentFolderPath, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean createFolder(Context appContext, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean createFolder(Context appContext, String parentFolderPath, String folderName, int id, CloudListener cloudListener);

    /** Shared links are not offered unless a provider says otherwise. */
    protected boolean createSharedLink(Context appContext, CloudEntry file, int id, CloudListener cloudListener) {
        return false;
    }

    protected boolean destroySharedLink(Context appContext, CloudEntry file, int id, CloudListener cloudListener) {
        return false;
    }

    /**
     * One operation on the shared thread pool. run() returns the code and leaves the result in
     * mResult; an exception reports -1 with its message. The listener is called once, on the UI
     * thread, with no result on -1.
     */
    protected abstract static class CloudTask extends AsyncTask<Void, Long, Integer> {
        protected final int mId;
        protected final CloudListener mCloudListener;
        protected String mReturnMessage = "";
        protected Object mResult = null;

        protected CloudTask(int id, CloudListener cloudListener) {
            mId = id;
            mCloudListener = cloudListener;
        }

        protected abstract int run() throws Exception;

        protected boolean start() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }

        protected void progress(long doneBytes, long totalBytes) {
            mCloudListener.onProgress(mId, doneBytes, totalBytes);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                return run();
            } catch (Exception e) {
                mReturnMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(getClass().getName(), "" + mReturnMessage);
            mCloudListener.onReturn(mId, result, mReturnMessage, (result == -1) ? null : mResult);
        }
    }
}
