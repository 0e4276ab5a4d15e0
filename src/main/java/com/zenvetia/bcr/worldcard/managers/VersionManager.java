package com.zenvetia.bcr.worldcard.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;

import java.util.Locale;

/**
 * What kind of build this is, told by its package name, and its languages. The answers that
 * the older generation's classes already give (Define, CommonUtility, SettingUtility,
 * UpdateUtility) are taken from them, so both generations of the app agree. Languages are the
 * recognition kernel's ids (0 Traditional Chinese, 2 Simplified Chinese, 3 English,
 * 15 Japanese, 16 Korean, ...).
 */
public class VersionManager
{
    public static boolean isLiteVersion(Context aContext)
    {
        return Define.isLiteVersion(aContext);
    }

    public static boolean isChinaVersion(Context aContext)
    {
        return CommonUtility.isChinaVersion(aContext);
    }

    /**
     * Builds for the KDDI carrier have ".kddi" in their package name.
     */
    public static boolean isKddiVersion(Context aContext)
    {
        return (aContext.getPackageName() + ".").contains(".kddi.");
    }

    public static boolean isAmazonMarket(Context aContext)
    {
        return Define.isAmazonMarket(aContext);
    }

    public static boolean isPlayMarket(Context aContext)
    {
        return Define.isPlayMarket(aContext);
    }

    /**
     * 1 Chinese, 2 Japanese, 3 Korean, 0 western.
     */
    public static int getAppVersion(Context aContext)
    {
        return Define.getAppVersion(aContext);
    }

    public static boolean isCJKVersion(Context aContext)
    {
        return getAppVersion(aContext) != 0;
    }

    /**
     * The language number of the licence files.
     */
    public static int getLiteLanguage(Context aContext)
    {
        return CommonUtility.getLiteLanguage(aContext);
    }

    /**
     * The kernel language of the system locale, English for a language the kernel lacks.
     */
    public static int getSystemLang(Context aContext)
    {
        Locale locale = aContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.equals("zh"))
        {
            if (country.equals("TW"))
            {
                return 0;
            }
            return country.equals("HK") || country.equals("MO") ? 1 : 2;
        }
        if (language.equals("pt") && country.equals("BR"))
        {
            return 21;
        }
        if (language.equals("es") && country.equals("MX"))
        {
            return 22;
        }
        String[] languages = { "de", "fr", "it", "es", "nb", "hu", "pl", "sv", "nl", "tr", "ru", "ja", "ko", "da", "fi", "pt", "el" };
        for (int i = 0; i < languages.length; i++)
        {
            if (languages[i].equals(language) || (language.equals("no") && i == 4))
            {
                return i + 4;
            }
        }
        String[] more = { "cs", "sk", "ar", "th" };
        for (int i = 0; i < more.length; i++)
        {
            if (more[i].equals(language))
            {
                return i + 23;
            }
        }
        return 3;
    }

    /**
     * The UI language of this build in the system's locale, English for one the build lacks.
     */
    public static int getUILanguage(Context aContext)
    {
        return SettingUtility.getDefaultUiLang(aContext);
    }

    public static boolean isTablet(Context aContext)
    {
        Configuration configuration = aContext.getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tells that the Lite version's limit is reached. On Google Play builds it offers the
     * purchase screen. With aIsFinish, closing the dialog also closes the activity.
     */
    public static void showDialogLiteWarning(final Context aContext, final boolean aIsFinish)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(aContext)
                .setTitle(R.string.app_name)
                .setMessage(R.string.Tip_LiteVersionLimit)
                .setCancelable(false)
                .setNegativeButton(R.string.Com_Button_Close_Lite_Warning, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich)
                    {
                        aDialog.dismiss();
                        finish(aContext, aIsFinish);
                    }
                });
        if (isPlayMarket(aContext))
        {
            builder.setPositiveButton(R.string.Com_Button_Buy_Full_Version, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich)
                {
                    Intent intent = new Intent();
                    intent.setClassName(aContext, "com.zenvetia.iap.Payment");
                    aContext.startActivity(intent);
                    finish(aContext, aIsFinish);
                }
            });
        }
        builder.show();
    }

    private static void finish(Context aContext, boolean aIsFinish)
    {
        if (aIsFinish && aContext instanceof Activity)
        {
            ((Activity) aContext).finish();
        }
    }

    /**
     * Copies the recognition language databases of this build into the private root.
     */
    public static void copyLanguageDB(Context aContext)
    {
        UpdateUtility.copyDatabasebyLang(aContext);
    }

    /**
     * Deletes them, so the next copy is a fresh one.
     */
    public static void deleteDatabase(Context aContext)
    {
        UpdateUtility.deleteDatabase(aContext);
    }
}
