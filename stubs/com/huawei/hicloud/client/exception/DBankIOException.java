// Stand-in for the Huawei cloud drive SDK (com.huawei.hicloud.client), which is not served and
// whose service cannot be reached from here: every call to the drive fails with a DBankIOException.
package com.huawei.hicloud.client.exception;

public class DBankIOException extends DBankException {
	public DBankIOException(String aMessage) {
		super(aMessage);
	}
}
