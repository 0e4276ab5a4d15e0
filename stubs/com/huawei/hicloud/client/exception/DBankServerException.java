/*
 * Stand-in for the Huawei DBank (hicloud) SDK, which no registry serves: the store refused the
 * request; error is an HTTP-like status (401 no valid token, 403 exists, 404 not found).
 */
package com.huawei.hicloud.client.exception;

public class DBankServerException extends DBankException {

    public int error;

    public DBankServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
    }
}
