/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: the store
 * refused the request with an HTTP status and an error text.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static final int _304_NOT_MODIFIED = 304;
    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _406_NOT_ACCEPTABLE = 406;
    public static final int _415_UNSUPPORTED_MEDIA = 415;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    public static class Error {
        /** The error for the developer. */
        public String error;
        /** The error for the user, or null. */
        public String userError;
    }

    public int error;
    public Error body = new Error();

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
        body.error = message;
    }
}
