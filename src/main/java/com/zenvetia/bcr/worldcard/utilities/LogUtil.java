/*
 * Builds the plain-text body of a feedback mail by reading device, locale, sync, licence, version,
 * screen and account facts at call time and adding each as its own line under the caller's prompt
 * and a separator. The single method keeps no state: every value comes from Build, the passed
 * Context, the preference manager and the settings table.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Text of the feedback mail.
 */
public class LogUtil {

    /**
     * The prompt, then one "NAME = value" line for each fact about the device, the app, its sync
     * state (setting 104: start time, 101: finish time) and, on the lite version, its purchase.
     */
    public static String getFeedbackInfo(Context context, String prompt, boolean isLitePurchased) {
        StringBuilder message = new StringBuilder();
        message.append(prompt).append("\n");
        message.append("=================================").append("\n");
        message.append("MANUFACTURER = ").append(Build.MANUFACTURER).append("\n");
        message.append("MODEL = ").append(Build.MODEL).append("\n");
        message.append("VERSION.SDK = ").append(Build.VERSION.SDK_INT).append("\n");
        message.append("VERSION.RELEASE = ").append(Build.VERSION.RELEASE).append("\n");
        message.append("PACKAGE_NAME = ").append(context.getPackageName()).append("\n");
        // Time zone and language are display names in the device's default locale, so their
        // wording follows the device language, while the country line holds the raw country code.
        message.append("TIME_ZONE = ").append(TimeZone.getDefault().getDisplayName()).append("\n");
        message.append("LOCALE COUNTRY = ").append(Locale.getDefault().getCountry()).append("\n");
        message.append("LOCALE LANGUAGE = ").append(Locale.getDefault().getDisplayLanguage()).append("\n");
        message.append("SYNC_METHOD = ").append(AppPreferenceManager.getInstance().getSyncMethod(context)).append("\n");
        message.append("SYNC_START_TIME = ").append(MySetting.queryData(104)).append("\n");
        message.append("SYNC_FINISH_TIME = ").append(MySetting.queryData(101)).append("\n");
        // The purchase flag is written only on the lite version; on other versions the argument is
        // ignored.
        if (VersionManager.isLiteVersion(context)) {
            message.append("mIsLitePurchased = ").append(isLitePurchased).append("\n");
        }
        // If the package cannot be found, the version code line is left out and the stack trace
        // printed, and the lines after it are still added.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            message.append("APP VersionCode = ").append(info.versionCode).append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        message.append("SCREEN WIDTH = ").append(metrics.widthPixels).append("\n");
        message.append("SCREEN HEIGHT = ").append(metrics.heightPixels).append("\n");
        // Only the type of each account is written, indexed from 0, so account names never reach
        // the text; with no accounts no ACCOUNT line appears.
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            message.append("ACCOUNT TYPE[").append(i).append("] = ").append(accounts[i].type).append("\n");
        }
        return message.toString();
    }
}
