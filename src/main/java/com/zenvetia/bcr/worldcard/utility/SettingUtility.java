/*
 * Works out a default UI language code from the app version and the device locale, and builds the
 * plain-text diagnostic report attached to a feedback message. getFeedbackInfo assembles "KEY =
 * value" lines about the device, locale, sync and preference values, accounts, memory, camera
 * sizes and contact groups, calling getDefaultUiLang and getMemoryInfo along the way. It reads
 * shared state from the Global application object and the PreferenceInfo singleton. The camera is
 * opened, queried and released inside the report, and a camera failure ends the report early.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deprecation warnings are suppressed for the whole class because the report uses
 * Build.VERSION.SDK, Display.getWidth/getHeight and the old android.hardware.Camera API.
 */
@SuppressWarnings("deprecation")
public class SettingUtility {

    /**
     * Returns an integer language code: 3 unless a version and locale rule below matches. For
     * example, version 0 with a "de" locale gives 4, version 2 with "ja" gives 15, and version 1
     * with "fr" stays 3.
     */
    public static int getDefaultUiLang(Context aContext) {
        // Fallback code, kept when no rule matches, including for any app version other than 0 to
        // 3.
        int defalutLang = 3;

        int getVersion = Define.getAppVersion(aContext);
        // Only the language part of the resource configuration locale is compared, always with
        // compareToIgnoreCase, so letter case does not matter.
        String uiLang = aContext.getResources().getConfiguration().locale
                .getLanguage();

        // These resolve to the standard ISO codes "zh", "ja" and "ko".
        final String LANGUAGE_CHINESE = Locale.CHINESE.getLanguage();
        final String LANGUAGE_JP = Locale.JAPAN.getLanguage();
        final String LANGUAGE_KR = Locale.KOREA.getLanguage();

        // app versions 1, 2 and 3 are the Asian builds, 0 is the English build
        if (getVersion == 1
                || getVersion == 2
                || getVersion == 3) {

            // For Chinese, only the country picks the code: TW gives 0, CN gives 2 and HK gives 1.
            // Any other country keeps the fallback 3.
            if (uiLang.compareToIgnoreCase(LANGUAGE_CHINESE) == 0) {
                // The country comes from the same configuration locale, not from
                // Locale.getDefault(), which the feedback report prints instead.
                String country = aContext.getResources().getConfiguration().locale.getCountry();
                final String COUNTRY_TW = Locale.TAIWAN.getCountry();
                final String COUNTRY_CN = Locale.CHINA.getCountry();

                // The three checks are separate ifs, but a country equals at most one of TW, CN
                // and HK, so at most one assigns. For example, zh_HK gives 1.
                if (country.compareToIgnoreCase(COUNTRY_TW) == 0) {
                    defalutLang = 0;
                }

                if (country.compareToIgnoreCase(COUNTRY_CN) == 0) {
                    defalutLang = 2;
                }

                if (country.compareToIgnoreCase("HK") == 0) {
                    defalutLang = 1;
                }
            }
        }

        // Japanese and Korean are different languages from Chinese and from each other, so these
        // checks never overwrite a Chinese result.
        if ((getVersion == 1 || getVersion == 2 || getVersion == 3)

                && uiLang.compareToIgnoreCase(LANGUAGE_JP) == 0) {
            defalutLang = 15;
        }

        if ((getVersion == 1 || getVersion == 2 || getVersion == 3)
                && uiLang.compareToIgnoreCase(LANGUAGE_KR) == 0) {
            defalutLang = 16;
        }

        // For version 0, several independent if-chains follow. Since uiLang holds one value and
        // every code compared is distinct, at most one assignment happens. For example, "sv" gives
        // 11 and "el" gives 20.
        if (getVersion == 0) {

            final String LANGUAGE_DE = Locale.GERMANY.getLanguage();

            final String LANGUAGE_FR = Locale.FRANCE.getLanguage();

            final String LANGUAGE_IT = Locale.ITALY.getLanguage();

            // Spanish, Portuguese and Dutch are written as literal codes instead of Locale
            // constants.
            final String LANGUAGE_ES = "es";

            final String LANGUAGE_PT = "pt";

            final String LANGUAGE_NED = "nl";

            if (uiLang.compareToIgnoreCase(LANGUAGE_DE) == 0) {

                defalutLang = 4;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_FR) == 0) {

                defalutLang = 5;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_IT) == 0) {

                defalutLang = 6;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_ES) == 0) {

                defalutLang = 7;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_NED) == 0) {

                defalutLang = 12;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_PT) == 0) {

                defalutLang = 19;

            }

            final String LANGUAGE_HU = "hu";

            final String LANGUAGE_PL = "pl";

            final String LANGUAGE_CZ = "cs";

            final String LANGUAGE_SK = "sk";

            if (uiLang.compareToIgnoreCase(LANGUAGE_HU) == 0) {

                defalutLang = 9;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_PL) == 0) {

                defalutLang = 10;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_CZ) == 0) {

                defalutLang = 23;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_SK) == 0) {

                defalutLang = 24;

            }

            final String LANGUAGE_NO = "no";

            final String LANGUAGE_SE = "sv";

            final String LANGUAGE_DK = "da";

            final String LANGUAGE_FI = "fi";

            if (uiLang.compareToIgnoreCase(LANGUAGE_NO) == 0) {

                defalutLang = 8;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_SE) == 0) {

                defalutLang = 11;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_DK) == 0) {

                defalutLang = 17;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_FI) == 0) {

                defalutLang = 18;

            }

            final String LANGUAGE_BR = "br";

            final String LANGUAGE_MX = "mx";

            if (uiLang.compareToIgnoreCase(LANGUAGE_BR) == 0) {

                defalutLang = 21;

            } else if (uiLang.compareToIgnoreCase(LANGUAGE_MX) == 0) {

                defalutLang = 22;

            }

            final String LANGUAGE_RU = "ru";

            if (uiLang.compareToIgnoreCase(LANGUAGE_RU) == 0) {

                defalutLang = 14;

            }

            final String LANGUAGE_GR = "el";

            if (uiLang.compareToIgnoreCase(LANGUAGE_GR) == 0) {

                defalutLang = 20;

            }

            final String LANGUAGE_TR = "tr";

            if (uiLang.compareToIgnoreCase(LANGUAGE_TR) == 0) {

                defalutLang = 13;

            }

        }

        // A Chinese locale under version 0 never matches any rule, so it returns 3.
        return defalutLang;

    }

    /**
     * The message starts with the localized feedback prompt and a separator line. Each later line
     * is "KEY = value" ending in a newline.
     */
    public static String getFeedbackInfo(Context aContext) {

        // Requires the application object to be Global, or the cast throws ClassCastException. It
        // is only used for the lite purchase flag.
        Global getGlobal = (Global) aContext.getApplicationContext();

        String photofeedback = aContext.getResources().getString(
                R.string.main_about_feedback_email_prompt);

        String message = photofeedback + "\n";

        message += "=================================" + "\n";

        message += ("MANUFACTURER = " + Build.MANUFACTURER + "\n");

        message += ("MODEL = " + Build.MODEL + "\n");

        // The ad URL is printed twice, once with the flag false and once with it true.
        message += ("AD = " + CommonUtility.getAdUrl(aContext, false) + "\n");

        message += ("AD phonekit = " + CommonUtility.getAdUrl(aContext, true) + "\n");

        message += ("VERSION.SDK = " + Build.VERSION.SDK + "\n");

        message += ("VERSION.RELEASE = " + Build.VERSION.RELEASE + "\n");

        message += ("PACKAGE_NAME = " + aContext.getApplicationInfo().packageName + "\n");

        message += ("TIME_ZONE = " + TimeZone.getDefault().getDisplayName() + "\n");

        // Uses the JVM default locale, which can differ from the configuration locale that
        // getDefaultUiLang reads.
        message += ("LOCALE COUNTRY = " + Locale.getDefault().getCountry() + "\n");

        message += ("LOCALE LANGUAGE = " + Locale.getDefault().getDisplayLanguage() + "\n");

        boolean isAutoSync = PreferenceInfo.getInstance().getAutoSyncAccountValue(aContext);

        message += ("AUTO_SYNC = " + isAutoSync + "\n");

        // 104: sync start time, 101: sync finish time
        String getStartTime = MySettingUtility.queryMySetting(aContext, null, 104);

        String getFinishTime = MySettingUtility.queryMySetting(aContext, null, 101);

        message += ("SYNC_START_TIME = " + getStartTime + "\n");

        message += ("SYNC_FINISH_TIME = " + getFinishTime + "\n");

        if (Define.isLiteVersion(aContext)) {

            // Runs before mIsLitePurchased is read, so the printed flag is taken after the
            // purchase check. This whole block only runs for the lite version.
            CommonUtility.checkBuyStatus(aContext);

            message += ("mIsLitePurchased = " + getGlobal.mIsLitePurchased + "\n");

        }

        // If the app's own package cannot be found, the exception is only logged and the
        // version-code line is left out.
        try {

            PackageManager manager = aContext.getPackageManager();

            PackageInfo info = manager.getPackageInfo(aContext.getApplicationContext().getPackageName(), 0);

            String versionCode = info.versionCode + "";

            message += ("APP VersionCode = " + versionCode + "\n");

        } catch (PackageManager.NameNotFoundException e1) {

            e1.printStackTrace();

        }

        WindowManager getManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);

        // Screen size lines are added only when the window service is available.
        if (getManager != null) {

            message += ("SCREEN WIDTH = " + getManager.getDefaultDisplay().getWidth() + "\n");

            message += ("SCREEN HEIGHT = " + getManager.getDefaultDisplay().getHeight() + "\n");

        }

        // Prints the raw result, so the -1 or -2 sentinels from getMemoryInfo appear as-is.
        long getAvailMem = getMemoryInfo(aContext);

        message += ("AVAILABLE MEMORY = " + getAvailMem + "\n");

        AccountManager accountManager = AccountManager.get(aContext);

        if (accountManager != null) {

            // Only each account's type is reported, indexed by its position in the returned array.
            Account[] accountslog = accountManager.getAccounts();

            if (accountslog != null) {

                for (int j = 0; j < accountslog.length; j++) {

                    message += ("ACCOUNT TYPE[" + j + "] = " + accountslog[j].type + "\n");

                }

            }

        }

        message += ("getBackupImageValue = " + PreferenceInfo.getInstance().getBackupImageValue() + "\n");

        message += ("getExportToSystemValue = " + PreferenceInfo.getInstance().getExportToSystemValue() + "\n");

        message += ("getTargetAccountCategory = " + PreferenceInfo.getInstance().getTargetAccountCategory(aContext) + "\n");

        message += ("getTargetAccountName = " + PreferenceInfo.getInstance().getTargetAccountName(aContext) + "\n");

        message += ("getTargetAccountType = " + PreferenceInfo.getInstance().getTargetAccountType(aContext) + "\n");

        message += ("getExportToSystemValue = " + PreferenceInfo.getInstance().getExportToSystemValue() + "\n");

        message += ("getHomePageValue = " + PreferenceInfo.getInstance().getHomePageValue() + "\n");

        message += ("getIsMotoBlur = " + PreferenceInfo.getInstance().getIsMotoBlur(aContext) + "\n");

        message += ("getKernelVersion = " + PreferenceInfo.getInstance().getKernelVersion(aContext) + "\n");

        message += ("getIndexByName = " + PreferenceInfo.getInstance().getIndexByName(aContext) + "\n");

        message += ("getCardholderCategoryID = " + PreferenceInfo.getInstance().getCardholderCategoryID(aContext) + "\n");

        message += ("getExportLang = " + PreferenceInfo.getInstance().getExportLang(aContext) + "\n");

        // The default UI language is recomputed here from the current locale rather than read from
        // stored preferences.
        message += ("getDefaultUiLang = " + getDefaultUiLang(aContext) + "\n");

        android.hardware.Camera support_camera = null;

        try {

            // Camera.open() opens the first back-facing camera and returns null if there is none.
            // It throws RuntimeException if the camera is busy or cannot be reached, which the
            // catch below handles.
            support_camera = android.hardware.Camera.open();

            if (support_camera != null) {

                android.hardware.Camera.Parameters parameters =support_camera.getParameters();

                List<Camera.Size> presize = parameters.getSupportedPreviewSizes();

                // Each iteration calls getSupportedPreviewSizes() again. Indexing stays in range
                // only as long as that call returns a list the same size as presize.
                if (presize != null && presize.size() > 0) {

                    for (int i = 0; i < presize.size(); i++) {

                        message += ("CAMERA[" + i + "].WIDTH = " + parameters.getSupportedPreviewSizes().get(i).width + "\n");

                        message += ("CAMERA[" + i + "].HEIGHT = " + parameters.getSupportedPreviewSizes().get(i).height + "\n");

                    }

                }

                List<Camera.Size> jpgsize = parameters.getSupportedPictureSizes();

                if (jpgsize != null && jpgsize.size() > 0) {

                    for (int i = 0; i < jpgsize.size(); i++) {

                        message += ("JPG[" + i + "].WIDTH = " + parameters.getSupportedPictureSizes().get(i).width + "\n");

                        message += ("JPG[" + i + "].HEIGHT = " + parameters.getSupportedPictureSizes().get(i).height + "\n");

                    }

                }

                // Focus-area methods exist only from API 14 (Ice Cream Sandwich), so older devices
                // skip this block.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    message += ("CAMERA MaxNumFocusAreas = " + parameters.getMaxNumFocusAreas() + "\n");

                    // Areas are listed only when the camera supports at least one focus area and
                    // the list is non-null, because getFocusAreas() may return null.
                    if (parameters.getMaxNumFocusAreas() > 0 && parameters.getFocusAreas() != null) {

                        List<Camera.Area> getAreas = parameters.getFocusAreas();

                        for (Camera.Area ptr : getAreas) {

                            message += ("CAMERA FOCUS AREA WEIGHT = " + ptr.weight + "\n");

                            message += ("CAMERA FOCUS AREA LEFT = " + ptr.rect.left + "\n");

                            message += ("CAMERA FOCUS AREA TOP = " + ptr.rect.top + "\n");

                            message += ("CAMERA FOCUS AREA RIGHT = " + ptr.rect.right + "\n");

                            message += ("CAMERA FOCUS AREA BOTTOM = " + ptr.rect.bottom + "\n");

                        }

                    }

                }

                // Releases the camera on the normal path so that other parts of the app can open
                // it afterwards.
                support_camera.release();

            }

        } catch (RuntimeException e) {

            // On a camera error, the camera is released if it was opened, and the report returns
            // immediately. The contact-group section below is then never added.
            if (support_camera != null) {

                support_camera.release();

            }

            return message;

        }

        // Column order here fixes the getString indices used below: 0 is type, 1 is name, 2 is
        // title, 3 is _ID, 4 is SYNC1 and 5 is SYNC3.
        String[] GROUP_PROJECTION = new String[]{
                android.provider.ContactsContract.Groups.ACCOUNT_TYPE,
                android.provider.ContactsContract.Groups.ACCOUNT_NAME,
                android.provider.ContactsContract.Groups.TITLE,
                android.provider.ContactsContract.Groups._ID,
                android.provider.ContactsContract.Groups.SYNC1,
                android.provider.ContactsContract.Groups.SYNC3
        };

        // With no selection, every contacts group is returned, ordered by _ID. A null cursor
        // simply omits the section.
        Cursor getCursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION,
                null, null, android.provider.ContactsContract.Groups._ID);

        if (getCursor != null) {

            // The row count is printed before the rows, so an empty table still shows "getCount =
            // 0".
            message += ("getCount = " + getCursor.getCount() + "\n");

            while (getCursor.moveToNext()) {

                message += ("Account TYPE = " + getCursor.getString(0) + "\n");

                message += ("Account NAME = " + getCursor.getString(1) + "\n");

                message += ("Account TITLE = " + getCursor.getString(2) + "\n");

                message += ("Account ID = " + getCursor.getString(3) + "\n");

                message += ("Account SYNC1 = " + getCursor.getString(4) + "\n");

                message += ("Account SYNC3 = " + getCursor.getString(5) + "\n");

            }

            // The cursor is closed after iterating. An exception thrown inside the loop would skip
            // this close.
            getCursor.close();

        }

        return message;

    }


    /**
     * Returns the system's available memory in bytes from ActivityManager.MemoryInfo.availMem, or
     * -1 when the activity service is unavailable.
     */
    private static long getMemoryInfo(Context aContext) {

        android.app.ActivityManager activityManager = (android.app.ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {

            android.app.ActivityManager.MemoryInfo outInfo = new android.app.ActivityManager.MemoryInfo();

            if (outInfo != null) {

                // getMemoryInfo fills outInfo in place, so availMem is only meaningful after this
                // call.
                activityManager.getMemoryInfo(outInfo);

                return outInfo.availMem;

            } else {

                return -2;

            }

        } else {

            return -1;

        }

    }

}
