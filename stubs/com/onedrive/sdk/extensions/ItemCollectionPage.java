/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: one page
 * of the children of a folder.
 */
package com.onedrive.sdk.extensions;

import java.util.List;

public class ItemCollectionPage {

    private final List<Item> mItems;

    ItemCollectionPage(List<Item> items) {
        mItems = items;
    }

    public List<Item> getCurrentPage() {
        return mItems;
    }

    /** The next page, or null after the last (the local store has one page). */
    public ItemCollectionRequestBuilder getNextPage() {
        return null;
    }
}
