/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: the session holds no access token that the store granted.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException(String message) {
        super(message);
    }
}
