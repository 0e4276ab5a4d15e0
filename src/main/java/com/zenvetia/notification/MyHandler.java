/*
 * Turns a pushed text message into either a browser view or a status-bar notification, depending
 * on whether MainActivity is active. sendNotification pulls an optional URL and title out of the
 * raw message, opens the URL directly when the app is in front, and otherwise posts a notification
 * that reopens MainActivity carrying the URL as an extra.
 */
package com.zenvetia.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

public class MyHandler extends Handler
{
    private Context mContext;
    /**
     * A fixed id means each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Extra key under which MainActivity receives the URL, which is empty when none was parsed.
     */
    public static final String NOTIFICATION_URL = "NOTIFICATION_URL";

    /**
     * Expects text such as "webUrl:U,title:T". The URL runs from just after "webUrl:" up to the
     * first comma, and the shown text is whatever follows "title:". When either marker or the
     * comma is missing, webUrl stays empty and the raw message is shown as is.
     */
    private void sendNotification(String msg)
    {
        String webUrl = "";
        //determine if the message to delivered contains URL and a text message
        int idxUrl = msg.indexOf("webUrl:");
        int idxEnd = msg.indexOf(",");
        if (idxUrl != -1 && idxEnd != -1)
        {
            webUrl = msg.substring(idxUrl + 7, idxEnd);

            //get the text message
            int idxText = msg.indexOf("title:");
            if (idxText != -1)
            {
                msg = msg.substring(idxText + 6, msg.length());

                // When the app is active with both a URL and a title present, the page opens
                // directly and no notification is posted.
                if (MainActivity.isActive())
                {
                    //populate the page from the message received
                    Uri uri = Uri.parse(webUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
        if (!MainActivity.isActive())
        {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(NOTIFICATION_URL, webUrl);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.ic_notification).setContentTitle(mContext.getResources().getString(R.string.Com_AppName_WorldCardMobile)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setAutoCancel(true).setContentText(msg);

            // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_UPDATE_CURRENT puts the newest
            // URL extra into any matching pending intent that already exists.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null)
                nm.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
