/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: progress
 * of a transfer.
 */
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);

    /** Least time in milliseconds between two reports. */
    public long progressInterval() {
        return 500;
    }
}
