/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: the
 * settings of a client that signs in through the given authenticator.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public abstract class DefaultClientConfig implements IClientConfig {

    public static IClientConfig createWithAuthenticator(final IAuthenticator authenticator) {
        return new DefaultClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }
        };
    }
}
