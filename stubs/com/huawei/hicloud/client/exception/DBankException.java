/*
 * Stand-in for the Huawei DBank (hicloud) SDK, which no registry serves: the base of its errors.
 */
package com.huawei.hicloud.client.exception;

public class DBankException extends Exception {

    public DBankException(String message) {
        super(message);
    }
}
