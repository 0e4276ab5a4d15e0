/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: reads or
 * writes the content of a file; writing creates the missing folders of its path.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class ItemStreamRequest {

    private final OneDriveClient mClient;
    private final String mPath;

    ItemStreamRequest(OneDriveClient client, String path) {
        mClient = client;
        mPath = path;
    }

    public InputStream get() {
        File f = mClient.file(mPath);
        if (!f.isFile()) {
            throw new ClientException("File not found: " + mPath, null);
        }
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    public Item put(byte[] content) {
        File f = mClient.file(mPath);
        if (f.isDirectory()) {
            throw new ClientException("A folder is already at " + mPath, null);
        }
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        return mClient.toItem(f);
    }
}
