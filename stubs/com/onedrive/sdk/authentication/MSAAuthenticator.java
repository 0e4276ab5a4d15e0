/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves, and for
 * the Microsoft account sign-in, which cannot be reached from here. The sign-in is not rebuilt:
 * login grants a new access token of the local OneDrive store (see the OneDriveClient stand-in:
 * the setting worldcard.cloud.dir, sub-folder "onedrive", file ".tokens") without any screen;
 * logout withdraws it.
 */
package com.onedrive.sdk.authentication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class MSAAuthenticator implements IAuthenticator {

    private String mAccessToken = null;

    public abstract String getClientId();

    public abstract String[] getScopes();

    private static File tokens() {
        File root = new File(System.getProperty("worldcard.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "worldcard-cloud").getPath()), "onedrive");
        root.mkdirs();
        return new File(root, ".tokens");
    }

    @Override
    public synchronized String login() {
        String token = UUID.randomUUID().toString();
        try {
            Files.write(tokens().toPath(), (token + "\n").getBytes("UTF-8"),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            mAccessToken = token;
        } catch (IOException e) {
            mAccessToken = null;
        }
        return mAccessToken;
    }

    @Override
    public synchronized void logout() {
        if (mAccessToken != null) {
            try {
                File file = tokens();
                if (file.isFile()) {
                    List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
                    lines.remove(mAccessToken);
                    Files.write(file.toPath(), lines);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mAccessToken = null;
        }
    }
}
