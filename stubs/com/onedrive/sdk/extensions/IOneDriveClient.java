/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: a
 * signed-in client.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {

    DriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();
}
