/*
 * Registers the device with an Azure Notification Hub under targeting tags built from language,
 * country, app name and edition. Each handled intent fetches a GCM token through InstanceID, but
 * only re-registers when isRegister finds no stored registration or finds that the stored language
 * or country differs from the current configuration. Re-registration drops the old hub
 * registration if an ID is stored, registers the token with the comma-joined tags, and saves the
 * new ID, language and country in the default SharedPreferences, which is exactly what isRegister
 * compares on the next run. Exceptions are logged and swallowed, and a failure before the saves
 * leaves the stored values unchanged so the next run tries again.
 */
package com.zenvetia.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class RegistrationIntentService extends IntentService
{
    /**
     * These three preference keys are written together after a successful registration and read
     * back by isRegister.
     */
    private static final String REGISTER_ID = "REGISTER_ID";
    private static final String REGISTER_LANG = "REGISTER_LANG";
    private static final String REGISTER_LOCAL = "REGISTER_LOCAL";
    private static final String TAG = "RegIntentService";
    
    public RegistrationIntentService()
    {
        // Names the worker thread on which IntentService runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String resultString = null;
        String regID = null;
        try
        {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The token is requested on every run, even when no registration follows.
            String token = instanceID.getToken(NotificationSettings.SenderId, "GCM");
            // Register when nothing is stored yet or the language or country has changed
            if (isRegister())
            {
                // Get an instance of the Notification Hub
                NotificationHub hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, this);
                resultString = "Attempting to register with NH";
                Log.i(TAG, resultString);
                // Remove any previous registration, then register with the new tags
                regID = sharedPreferences.getString(REGISTER_ID, null);

                // The old registration is removed only when an earlier run saved an ID, so a first
                // install goes straight to register.
                if ((regID != null) && (regID.length() > 0))
                { // There are old registration in notification hub
                    hub.unregister();
                }
                String newTags = generateTags();
                Log.i(TAG, "getTags=" + newTags);
                Registration hubRegistration = hub.register(token, newTags);
                regID = hubRegistration.getRegistrationId();

                resultString = "Registered Successfully - RegId : " + regID;
                Log.i(TAG, resultString);
                // Each value is committed in its own apply call. The language and country are
                // recomputed here, so they match the configuration that built the tags.
                sharedPreferences.edit().putString(REGISTER_ID, regID).apply();
                sharedPreferences.edit().putString(REGISTER_LANG, getLanguage()).apply();
                sharedPreferences.edit().putString(REGISTER_LOCAL, getLocale()).apply();
            }
            else
            {
                resultString = "Previously Registered Successfully - RegId : " + regID;
                Log.i(TAG, "Got GCM Registration resultString: " + resultString);
            }
        }
        catch (Exception e)
        {
            // Covers failures from the token request, unregister and register alike. Nothing is
            // saved, so isRegister still returns true next time.
            Log.e(TAG, "Failed to complete token refresh", e);
            resultString = "Failed to complete token refresh";
            Log.i(TAG, "Exception resultString: " + resultString);
        }
    }

    /**
     * Returns true when any stored key is missing or the saved language or country differs,
     * ignoring case. For example, a stored "EN"/"US" pair on a device now set to French in France
     * gives "FR" against "EN", so it returns true.
     */
    private boolean isRegister()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String regID = sharedPreferences.getString(REGISTER_ID, null);
        String regLang = sharedPreferences.getString(REGISTER_LANG, null);
        String regLocal = sharedPreferences.getString(REGISTER_LOCAL, null);

        if (regID == null || regLang == null || regLocal == null || (!regLang.equalsIgnoreCase(getLanguage()) || (!regLocal.equalsIgnoreCase(getLocale()))))
        {

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds 16 tags, one for each way of keeping each of the four fields or replacing it with
     * ALL. For language EN, country US, app WCM and edition EN, the first tag is "ALL_ALL_ALL_ALL"
     * and the last is "EN_US_WCM_EN".
     */
    private String generateTags()
    {
        // Each tag is [language]_[country]_[app name]_[edition], with ALL as a wildcard
        String tags = "";

        tags += "ALL_ALL_" + "ALL_ALL";
        tags += "," + "ALL_ALL_" + "ALL_" + getAppVersion();
        tags += "," + "ALL_ALL_" + getAppName() + "_ALL";
        tags += "," + "ALL_" + getLocale() + "_" + "ALL_ALL";
        tags += "," + getLanguage() + "_ALL_" + "ALL_ALL";
        tags += "," + "ALL_ALL_" + getAppName() + "_" + getAppVersion();
        tags += "," + "ALL_" + getLocale() + "_" + "ALL_" + getAppVersion();
        tags += "," + getLanguage() + "_ALL_" + "ALL_" + getAppVersion();
        tags += "," + "ALL_" + getLocale() + "_" + getAppName() + "_ALL";
        tags += "," + getLanguage() + "_ALL_" + getAppName() + "_ALL";
        tags += "," + getLanguage() + "_" + getLocale() + "_" + "ALL_ALL";
        tags += "," + getLanguage() + "_" + getLocale() + "_" + getAppName() + "_ALL";
        tags += "," + getLanguage() + "_" + getLocale() + "_" + "ALL_" + getAppVersion();
        tags += "," + getLanguage() + "_ALL_" + getAppName() + "_" + getAppVersion();
        tags += "," + "ALL_" + getLocale() + "_" + getAppName() + "_" + getAppVersion();
        tags += "," + getLanguage() + "_" + getLocale() + "_" + getAppName() + "_" + getAppVersion();

        return tags;
    }

    private String getAppVersion()
    {
        // Defaults to "ALL" when the package matches no known prefix or the lookup throws. For
        // example, a package name starting with the Chinese prefix yields "CH".
        String version = "ALL";

        try
        {
            ApplicationInfo pInfo = getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), 0);
            String packageName = pInfo.packageName;
            // The language-specific prefixes must be checked before the shared
            // "com.zenvetia.bcr.worldcard" prefix, because they all start with it.
            if (packageName.startsWith("com.zenvetia.bcr.worldcard.chinese"))
                version = "CH";
            else if (packageName.startsWith("com.zenvetia.bcr.worldcard.japanese"))
                version = "JP";
            else if (packageName.startsWith("com.zenvetia.bcr.worldcard.korean"))
                version = "KO";
            else if (packageName.startsWith("com.zenvetia.bcr.worldcard"))
                version = "EN";

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return version;
    }

    /**
     * Returns "ZH-HANS" for zh with CN and "ZH-HANT" for zh with TW or HK. For example, zh_HK
     * gives "ZH-HANT" and zh_SG falls through to "ZH". Any other language is upper-cased, and an
     * empty language becomes "ALL".
     */
    private String getLanguage()
    {
        String lang = getResources().getConfiguration().locale.getLanguage();

        if (lang == null || lang.length() == 0)
        {
            lang = "ALL";
        }
        else
        {
            String cn = "";
            cn = getResources().getConfiguration().locale.getCountry();
            if (lang.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage()) && cn.equalsIgnoreCase(Locale.PRC.getCountry()))
            {
                lang = "ZH-HANS";
            }
            else if (lang.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage()) && (cn.equalsIgnoreCase(Locale.TAIWAN.getCountry()) || cn.equalsIgnoreCase("HK")))
            {
                lang = "ZH-HANT";
            }
            else
            {
                lang = getResources().getConfiguration().locale.getLanguage().toUpperCase();
            }
        }

        return lang.toUpperCase();
    }

    private String getLocale()
    {
        // Returns the country code as the configuration reports it, without upper-casing;
        // isRegister compares it ignoring case.
        return getResources().getConfiguration().locale.getCountry();
    }

    private String getAppName()
    {
        // A fixed app name used as the third field of every tag.
        String an = "WCM";

        return an;
    }
}
