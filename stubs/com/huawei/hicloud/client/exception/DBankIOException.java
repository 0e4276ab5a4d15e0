/*
 * Stand-in for the Huawei DBank (hicloud) SDK, which no registry serves: a failure to read or
 * write the files of the store.
 */
package com.huawei.hicloud.client.exception;

public class DBankIOException extends DBankException {

    public DBankIOException(String message) {
        super(message);
    }
}
