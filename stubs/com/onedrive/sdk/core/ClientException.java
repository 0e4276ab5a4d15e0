/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: a
 * request that failed (refused by the store, not found, or a file error).
 */
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
