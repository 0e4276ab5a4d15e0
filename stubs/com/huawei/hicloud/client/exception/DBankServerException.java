// Stand-in for the Huawei cloud drive SDK (com.huawei.hicloud.client), which is not served and
// whose service cannot be reached from here: every call to the drive fails with a DBankIOException.
package com.huawei.hicloud.client.exception;

/** An error answer of the drive, with its error code. */
public class DBankServerException extends DBankException {
	public final int error;

	public DBankServerException(int aError) {
		super("Huawei cloud drive error " + aError);
		error = aError;
	}
}
