/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: a transfer that stopped before its end.
 */
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(String message) {
        super(message);
    }
}
