/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: the base of its errors.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
