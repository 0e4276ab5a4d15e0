/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: the
 * settings a client is built from.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IClientConfig {

    IAuthenticator getAuthenticator();
}
