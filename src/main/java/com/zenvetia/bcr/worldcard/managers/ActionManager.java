/*
 * Builds and launches Android intents that call, email, text, map or browse to a contact's
 * details. The phone, email and SMS helpers first join list entries with a separator. They then
 * turn separators inside each string ('#' or line breaks) into that scheme's list separator and
 * wrap the result in a tel:, mailto: or smsto: URI. The do methods start the activity on the given
 * Context, most of them through an untitled chooser, while the get methods only return the intent
 * for the caller to start. All methods are static and keep no state.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

public class ActionManager
{
    public static void doActionIntentPhone(Context aContext, String aPhone)
    {
        String phone = aPhone;
        // '#' becomes ',', which dialers read as a pause, so "555#12" dials as tel:555,12.
        phone = phone.replace('#', ',');

        // ACTION_CALL places the call directly. If starting it throws, for example a
        // SecurityException when the call permission is missing, ACTION_DIAL only opens the dialer
        // with the number filled in.
        try
        {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            aContext.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("ZenveTia", "Exception1=" + e.getMessage());
            try
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                aContext.startActivity(intent);
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
                Log.i("ZenveTia", "Exception0=" + e2.getMessage());
            }
        }
    }

    public static void doActionIntentPhone(Context aContext, ArrayList<String> aPhones)
    {
        String phone = "";
        for (String element : aPhones)
        {
            // A comma is added only when StringUtil.isNotEmpty accepts the text built so far, so
            // the first entry gets none and ["111","222"] gives "111,222".
            if (StringUtil.isNotEmpty(phone))
            {
                phone += ",";
            }
            phone += element;
        }
        phone = phone.replace('#', ',');

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        aContext.startActivity(intent);
    }

    public static void doActionIntentEmail(Context aContext, String aEmail)
    {
        String email = aEmail;
        // Line breaks inside one string become commas, so each line of a multi-line field is a
        // separate recipient in the mailto URI.
        email = email.replaceAll("\n", ",");

        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), null));
    }

    /**
     * Joins the list the same way as doActionIntentEmail but returns the bare intent unstarted, so
     * the caller can add extras or decide how to launch it.
     */
    public static Intent getActionIntentEmail(ArrayList<String> aEmails)
    {
        String email = "";
        for (String element : aEmails)
        {
            if (StringUtil.isNotEmpty(email))
            {
                email += ",";
            }
            email += element;
        }
        email = email.replaceAll("\n", ",");

        Intent emailChooser = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        return emailChooser;
    }

    public static void doActionIntentEmail(Context aContext, ArrayList<String> aEmails)
    {
        String email = "";
        for (String element : aEmails)
        {
            if (StringUtil.isNotEmpty(email))
            {
                email += ",";
            }
            email += element;
        }
        email = email.replaceAll("\n", ",");

        Intent emailChooser = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        aContext.startActivity(Intent.createChooser(emailChooser, null));
    }

    public static void doActionIntentSMS(Context aContext, String aSMS)
    {
        String sms = aSMS;
        // SMS recipients are separated by ';', where email uses ','.
        sms = sms.replaceAll("\n", ";");
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms)), null));
    }

    public static Intent getActionIntentSMS(ArrayList<String> aSMSes)
    {
        String sms = "";
        for (String element : aSMSes)
        {
            if (StringUtil.isNotEmpty(sms))
            {
                sms += ";";
            }
            sms += element;
        }
        sms = sms.replaceAll("\n", ";");

        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms));
    }

    public static void doActionIntentAddress(Context aContext, String aAddress)
    {
        // The address is URI-encoded into the q parameter of a geo:0,0 URI, so a maps app searches
        // for the text instead of using fixed coordinates.
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(aAddress))), null));
    }

    public static void doActionIntentWebsite(Context aContext, String aWebsite)
    {
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(aWebsite.contains("://") ? aWebsite : "http://" + aWebsite)), null));
    }

    public static boolean hasPhoneExtension(String aPhoneNumber)
    {
        // True when the number holds p or w in either case, or a comma, the characters that mark a
        // pause or wait before an extension.
        return (aPhoneNumber.contains("p")) || (aPhoneNumber.contains("w")) || (aPhoneNumber.contains("P")) || (aPhoneNumber.contains("W")) || (aPhoneNumber.contains(","));
    }
}
