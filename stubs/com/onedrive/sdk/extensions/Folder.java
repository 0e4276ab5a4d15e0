/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves:
 * the folder facet of an item.
 */
package com.onedrive.sdk.extensions;

public class Folder {

}
