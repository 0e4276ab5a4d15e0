/*
 * Stand-in for the Dropbox Core SDK v1 (com.dropbox.client2), which no registry serves, and for the
 * Dropbox sign-in, which cannot be reached from here. The sign-in is not rebuilt:
 * startAuthentication grants a new token pair of the local store (see the DropboxAPI stand-in:
 * the setting worldcard.cloud.dir, sub-folder "dropbox", file ".tokens") without opening any
 * screen, so the next authenticationSuccessful() is true; unlink withdraws the pair from the store.
 * The access type is kept but the local store has one folder for either type.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AndroidAuthSession implements Session {

    private final AppKeyPair mAppKeyPair;
    private final AccessType mAccessType;
    private AccessTokenPair mAccessTokenPair = null;
    private AccessTokenPair mGranted = null;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        mAppKeyPair = appKeyPair;
        mAccessType = accessType;
    }

    static File tokens() {
        File root = new File(System.getProperty("worldcard.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "worldcard-cloud").getPath()), "dropbox");
        root.mkdirs();
        return new File(root, ".tokens");
    }

    @Override
    public AccessTokenPair getAccessTokenPair() {
        return mAccessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        mAccessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return mAccessTokenPair != null;
    }

    public void startAuthentication(Context context) {
        AccessTokenPair pair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        synchronized (AndroidAuthSession.class) {
            try {
                Files.write(tokens().toPath(), (pair.key + " " + pair.secret + "\n").getBytes("UTF-8"),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                mGranted = pair;
            } catch (IOException e) {
                mGranted = null;
            }
        }
    }

    public boolean authenticationSuccessful() {
        return mGranted != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (mGranted == null) {
            throw new IllegalStateException("No authentication was granted.");
        }
        mAccessTokenPair = mGranted;
        mGranted = null;
    }

    public void unlink() {
        if (mAccessTokenPair != null) {
            synchronized (AndroidAuthSession.class) {
                try {
                    File file = tokens();
                    if (file.isFile()) {
                        List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
                        lines.remove(mAccessTokenPair.key + " " + mAccessTokenPair.secret);
                        Files.write(file.toPath(), lines);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mAccessTokenPair = null;
    }
}
