/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: signs
 * the user in and out.
 */
package com.onedrive.sdk.authentication;

public interface IAuthenticator {

    /** Signs in and gives the access token. */
    String login();

    void logout();
}
