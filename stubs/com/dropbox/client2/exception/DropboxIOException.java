/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: a failure to read or write the files of the store.
 */
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(String message) {
        super(message);
    }
}
