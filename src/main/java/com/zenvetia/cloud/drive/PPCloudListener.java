/*
 * Abstract callbacks that a cloud operation reports to: a completion percentage, and cancellation,
 * completion or failure.
 */
package com.zenvetia.cloud.drive;

public abstract class PPCloudListener {
    static final String TAG = "PPCloudListener";
    static final boolean DEBUG = false;
    public PPCloudListener() {
    }

	public abstract void onProgress(int aFinishPercentage);
	public abstract void onCancel();
	public abstract void onFinish();
	public abstract void onFailed();
}
