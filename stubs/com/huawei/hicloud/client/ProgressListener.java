// Stand-in for the Huawei cloud drive SDK (com.huawei.hicloud.client), which is not served and
// whose service cannot be reached from here: every call to the drive fails with a DBankIOException.
package com.huawei.hicloud.client;

public abstract class ProgressListener {

	/** How often, in milliseconds, onProgress may be called. */
	public long progressInterval() {
		return 500;
	}

	public abstract void onProgress(long aBytes, long aTotal);
}
