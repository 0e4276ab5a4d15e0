package com.zenvetia.cloudstorage;

/**
 * Receives the outcome of a cloud operation. onReturn comes once per started operation, on the UI
 * thread, with the id the caller gave, a return code (0 success, -1 failure, -4 not enough local
 * space, -5 source missing, -6 folder already there) and the result object, if any.
 */
public interface CloudListener {

    void onReturn(int id, int returnCode, String message, Object object);

    void onProgress(int id, long doneBytes, long totalBytes);
}
