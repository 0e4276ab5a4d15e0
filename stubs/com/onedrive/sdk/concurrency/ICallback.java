/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: the
 * outcome of a call made in the background.
 */
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
