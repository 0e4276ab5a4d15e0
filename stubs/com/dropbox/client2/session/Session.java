/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves: what the
 * API asks of a session.
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        /** The whole Dropbox. */
        DROPBOX,
        /** One folder of the app. */
        APP_FOLDER
    }

    AccessTokenPair getAccessTokenPair();
}
