/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves:
 * a drive and its owner.
 */
package com.onedrive.sdk.extensions;

public class Drive {

    public IdentitySet owner;
    public Quota quota;
}
