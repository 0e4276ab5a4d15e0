/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves:
 * the space of a drive, in bytes.
 */
package com.onedrive.sdk.extensions;

public class Quota {

    public Long total;
    public Long used;
}
