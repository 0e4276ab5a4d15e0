/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: an answer of the store that cannot be read.
 */
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
