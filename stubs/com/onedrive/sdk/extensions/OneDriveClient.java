/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves, and for
 * the OneDrive server, which cannot be reached from here. The store is a folder on this machine:
 * the setting worldcard.cloud.dir (default: <java.io.tmpdir>/worldcard-cloud), sub-folder
 * "onedrive". Files sit under "files"; ".tokens" lists the tokens that the MSAAuthenticator
 * stand-in granted, and a request with any other token fails.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

public class OneDriveClient implements IOneDriveClient {

    private final IAuthenticator mAuthenticator;
    private final String mAccessToken;

    OneDriveClient(IAuthenticator authenticator, String accessToken) {
        mAuthenticator = authenticator;
        mAccessToken = accessToken;
    }

    public static class Builder {
        private IClientConfig mConfig;

        public Builder fromConfig(IClientConfig config) {
            mConfig = config;
            return this;
        }

        /** Signs in off the main thread and reports the client on the main thread. */
        public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String token = mConfig.getAuthenticator().login();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (token != null) {
                                callback.success(new OneDriveClient(mConfig.getAuthenticator(), token));
                            } else {
                                callback.failure(new ClientException("Sign-in failed.", null));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(this);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    // ---- the store ----

    static File root() {
        File root = new File(System.getProperty("worldcard.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "worldcard-cloud").getPath()), "onedrive");
        new File(root, "files").mkdirs();
        return root;
    }

    void check() {
        try {
            File tokens = new File(root(), ".tokens");
            if (tokens.isFile() && Files.readAllLines(tokens.toPath()).contains(mAccessToken)) {
                return;
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        throw new ClientException("The access token is not valid.", null);
    }

    /** The file of a path relative to the top of the drive ("" is the top). */
    File file(String path) {
        check();
        String p = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (p.equals("..") || p.startsWith("../") || p.contains("/../") || p.endsWith("/..")) {
            throw new ClientException("Bad path: " + path, null);
        }
        return new File(new File(root(), "files"), p);
    }

    Item toItem(File f) {
        String top = new File(root(), "files").getAbsolutePath();
        String path = f.getAbsolutePath().substring(top.length()).replaceAll("^/", "");
        Item item = new Item();
        item.id = path.isEmpty() ? "root" : path;
        item.name = f.getName();
        item.size = f.isDirectory() ? 0L : f.length();
        item.folder = f.isDirectory() ? new Folder() : null;
        item.lastModifiedDateTime = Calendar.getInstance();
        item.lastModifiedDateTime.setTimeInMillis(f.lastModified());
        item.createdDateTime = item.lastModifiedDateTime;
        item.webUrl = f.toURI().toString();
        return item;
    }
}
