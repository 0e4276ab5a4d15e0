/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves:
 * who owns a drive.
 */
package com.onedrive.sdk.extensions;

public class IdentitySet {

    public Identity user;
}
