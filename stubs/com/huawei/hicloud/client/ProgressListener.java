/*
 * Stand-in for the Huawei DBank (hicloud) SDK, which no registry serves: progress of a transfer.
 */
package com.huawei.hicloud.client;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);

    /** Least time in milliseconds between two reports. */
    public long progressInterval() {
        return 500;
    }
}
