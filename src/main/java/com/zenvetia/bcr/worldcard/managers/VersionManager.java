package com.zenvetia.bcr.worldcard.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * What kind of build this is, told by its package name: ".lite" builds are the Lite version,
 * ".chinese", ".japanese"/".kddi" and ".korean" builds the Chinese, Japanese and Korean versions
 * (app versions 1, 2 and 3; any other is the western version 0), ".cn" the China build,
 * ".kddi" the KDDI build, ".amazon" the Amazon store build; a build that is none of China, KDDI
 * and Amazon is sold on Google Play. Languages are the recognition kernel's ids (0 Traditional
 * Chinese, 2 Simplified Chinese, 3 English, 15 Japanese, 16 Korean, ...).
 */
public class VersionManager
{
    /** Assets folder of the recognition language databases, copied into the private root. */
    private static final String LANGUAGE_DB_ASSETS = "languagedb";

    private static boolean hasPart(Context aContext, String aPart)
    {
        String name = aContext.getPackageName() + ".";
        return name.contains("." + aPart + ".");
    }

    public static boolean isLiteVersion(Context aContext)
    {
        return hasPart(aContext, "lite");
    }

    public static boolean isChinaVersion(Context aContext)
    {
        return hasPart(aContext, "chinese") && hasPart(aContext, "cn");
    }

    public static boolean isKddiVersion(Context aContext)
    {
        return hasPart(aContext, "kddi");
    }

    public static boolean isAmazonMarket(Context aContext)
    {
        return hasPart(aContext, "amazon");
    }

    public static boolean isPlayMarket(Context aContext)
    {
        return !isAmazonMarket(aContext) && !isChinaVersion(aContext) && !isKddiVersion(aContext);
    }

    /**
     * 1 Chinese, 2 Japanese, 3 Korean, 0 western.
     */
    public static int getAppVersion(Context aContext)
    {
        if (hasPart(aContext, "chinese"))
        {
            return 1;
        }
        if (hasPart(aContext, "japanese") || hasPart(aContext, "kddi"))
        {
            return 2;
        }
        if (hasPart(aContext, "korean"))
        {
            return 3;
        }
        return 0;
    }

    public static boolean isCJKVersion(Context aContext)
    {
        return getAppVersion(aContext) != 0;
    }

    /**
     * The language number of the licence files: 2, 3 and 4 for app versions 1, 2 and 3, 1 for
     * the western version, 100 on Amazon builds.
     */
    public static int getLiteLanguage(Context aContext)
    {
        if (isAmazonMarket(aContext))
        {
            return 100;
        }
        int version = getAppVersion(aContext);
        return version == 0 ? 1 : version + 1;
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
     * The system language when this build recognizes it, otherwise English.
     */
    public static int getUILanguage(Context aContext)
    {
        int language = getSystemLang(aContext);
        return CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(aContext).contains((byte) language) ? language : 3;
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
     * Copies the recognition language databases that the build ships (assets folder
     * "languagedb") into the private root, where the kernel reads them. Files already there are
     * kept; deleteDatabase removes them first for a fresh copy.
     */
    public static void copyLanguageDB(Context aContext)
    {
        String[] names = listLanguageDB(aContext);
        for (String name : names)
        {
            File target = new File(aContext.getApplicationInfo().dataDir, name);
            if (target.exists())
            {
                continue;
            }
            try
            {
                InputStream in = aContext.getAssets().open(LANGUAGE_DB_ASSETS + "/" + name);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                target.delete();
            }
        }
    }

    /**
     * Deletes the copies that copyLanguageDB made.
     */
    public static void deleteDatabase(Context aContext)
    {
        for (String name : listLanguageDB(aContext))
        {
            File file = new File(aContext.getApplicationInfo().dataDir, name);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    private static String[] listLanguageDB(Context aContext)
    {
        try
        {
            String[] names = aContext.getAssets().list(LANGUAGE_DB_ASSETS);
            return names != null ? names : new String[0];
        }
        catch (IOException e)
        {
            return new String[0];
        }
    }
}
