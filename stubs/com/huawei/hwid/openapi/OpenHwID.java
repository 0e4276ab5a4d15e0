/*
 * Stand-in for the Huawei ID (hwid) open API, which no registry serves, and for its sign-in
 * server, which cannot be reached from here. The sign-in is not rebuilt: authorize grants this
 * machine's user a new access token of the local DBank store (see the DBankAPI stand-in: the
 * setting worldcard.cloud.dir, sub-folder "dbank", file ".tokens") and hands it to the handler on
 * the main thread. Tokens are kept on the device in SharedPreferences per app id; logOut forgets
 * the token and withdraws it from the store.
 */
package com.huawei.hwid.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hwid.openapi.out.OutReturn;
import com.huawei.hwid.openapi.out.ResReqHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OpenHwID {

    private static SharedPreferences prefs(Context context, String appId) {
        return context.getSharedPreferences("hwid_" + appId, Context.MODE_PRIVATE);
    }

    private static File tokens() {
        File root = new File(System.getProperty("worldcard.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "worldcard-cloud").getPath()), "dbank");
        root.mkdirs();
        return new File(root, ".tokens");
    }

    public static String getAccessToken(Context context, String appId, String key, Bundle extra) {
        return prefs(context, appId).getString(key, null);
    }

    public static void storeAccessToken(Context context, String appId, String key, String token, Bundle extra) {
        prefs(context, appId).edit().putString(key, token).commit();
    }

    public static void logOut(Context context, String appId, String key, Bundle extra) {
        String token = getAccessToken(context, appId, key, extra);
        prefs(context, appId).edit().remove(key).commit();
        if (token != null) {
            synchronized (OpenHwID.class) {
                try {
                    File file = tokens();
                    if (file.isFile()) {
                        List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
                        lines.remove(token);
                        Files.write(file.toPath(), lines);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Grants a token for the store and reports it to the handler; display names the sign-in page. */
    public static void authorize(final Activity activity, String scope, String state, String display,
                                 final ResReqHandler handler, String appId, String redirectUri, Bundle extra) {
        final Bundle bundle = new Bundle();
        String token = UUID.randomUUID().toString();
        synchronized (OpenHwID.class) {
            try {
                Files.write(tokens().toPath(), (token + "\n").getBytes("UTF-8"),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                bundle.putInt(OutReturn.KEY_RESULT, 0);
                bundle.putString(OutReturn.KEY_ACCESS_TOKEN, token);
            } catch (IOException e) {
                bundle.putInt(OutReturn.KEY_RESULT, -1);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(bundle);
            }
        });
    }

    /** Takes note of a successful sign-in; the grant itself is already in the store. */
    public static void login(Bundle bundle) {
    }
}
