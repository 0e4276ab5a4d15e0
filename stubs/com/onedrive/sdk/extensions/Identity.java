/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves:
 * a user.
 */
package com.onedrive.sdk.extensions;

public class Identity {

    public String displayName;
}
