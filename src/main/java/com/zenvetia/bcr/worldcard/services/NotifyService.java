package com.zenvetia.bcr.worldcard.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reminder job (job id 1, scheduled by MainActivity.scheduleJob). Each run writes the Notify
 * rows that are due: a backup reminder (type 0) when the last backup is older than the chosen
 * interval, birthdays (1) and anniversaries (2) coming within the chosen days, and a follow-up (3)
 * for cards added the chosen days ago. Each reminder is written once (its NotifyID names it). When
 * rows were added, the new-notify flag is set and a notification opens the list. The job then
 * schedules its next run while any reminder is switched on.
 */
public class NotifyService extends JobService
{
    private static final String TAG = "NotifyService";

    private static final int JOB_ID = 1;
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "notify";

    /** Hour of the day of the daily check. */
    private static final int CHECK_HOUR = 9;

    /** Days of each setting mode (index = mode; 0 = never). */
    private static final int[] BACKUP_DAYS = { 0, 7, 14, 30 };
    private static final int[] CONTACT_DAYS = { 0, 1, 2, 7 };
    private static final int[] DATE_DAYS = { 0, 1, 2, 7 };

    /** Field type of a birthday; other dates are type 10, an anniversary has subtype 1002. */
    private static final int FIELD_TYPE_BIRTHDAY = 104;
    private static final int FIELD_SUBTYPE_ANNIVERSARY = 1002;

    private static final Pattern DATE_PATTERN = Pattern.compile("(\\d{2,4})-(\\d{1,2})-(\\d{1,2})");

    /**
     * Milliseconds until the next daily check.
     */
    public static long getWaitTime()
    {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, CHECK_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now))
            next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - now.getTimeInMillis();
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        int count = 0;
        try {
            count = checkReminders();
        } catch (RuntimeException e) {
            Log.e(TAG, "checkReminders", e);
        }

        if (count > 0) {
            AppPreferenceManager.setNewNotify(this, true);
            postNotification(count);
        }

        if (AppPreferenceManager.isNotifyService(this))
            scheduleNext();

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        return false;
    }

    /**
     * Writes the due Notify rows and returns how many were added.
     */
    private int checkReminders()
    {
        int added = 0;
        // The form NotifyAdapter reads the creation date in.
        String now = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
        Calendar today = startOfDay(Calendar.getInstance());

        int backupMode = AppPreferenceManager.getBackupNotifyMode(this);
        int contactMode = AppPreferenceManager.getContactNotifyMode(this);
        int dateMode = AppPreferenceManager.getDateNotifyMode(this);

        DBManager.mCard.openDatabase(this);

        if (backupMode > 0 && backupMode < BACKUP_DAYS.length) {
            String lastBackup = AppPreferenceManager.getLastBackupTime(this);
            long lastTime = lastBackup.length() > 0 ? DateTimeUtil.convertDateToLong(lastBackup) : 0;
            long days = (System.currentTimeMillis() - lastTime) / 86400000L;
            if (lastTime <= 0 || days >= BACKUP_DAYS[backupMode]) {
                // One reminder for each last backup; a new backup lets the next one be given.
                if (DBManager.mNotify.insertNotify("0_" + lastBackup, "", 0, lastBackup, now))
                    added++;
            }
        }

        if ((contactMode <= 0 || contactMode >= CONTACT_DAYS.length) && (dateMode <= 0 || dateMode >= DATE_DAYS.length))
            return added;

        for (CardModel simple : DBManager.mCard.querySimpleCardList(this, 1, false)) {
            if (contactMode > 0 && contactMode < CONTACT_DAYS.length && simple.mCreatedTime != null) {
                long created = DateTimeUtil.convertDateToLong(simple.mCreatedTime);
                if (created > 0) {
                    Calendar createdDay = Calendar.getInstance();
                    createdDay.setTimeInMillis(created);
                    long days = daysBetween(startOfDay(createdDay), today);
                    // A week's grace, so a day the job did not run does not lose the reminder.
                    if (days >= CONTACT_DAYS[contactMode] && days < CONTACT_DAYS[contactMode] + 7) {
                        if (DBManager.mNotify.insertNotify("3_" + simple.mID, simple.mID, 3, simple.mCreatedTime, now))
                            added++;
                    }
                }
            }

            if (dateMode > 0 && dateMode < DATE_DAYS.length) {
                CardModel card = DBManager.mCard.queryCompletedCard(this, simple.mID);
                if (card == null)
                    continue;
                for (int list = 7; list <= 8; list++) {
                    for (CardFieldModel field : card.mNormalizedFields.get(list)) {
                        int type;
                        if (field.mType == FIELD_TYPE_BIRTHDAY)
                            type = 1;
                        else if (field.mSubtype == FIELD_SUBTYPE_ANNIVERSARY)
                            type = 2;
                        else
                            continue;

                        Calendar next = nextOccurrence(field.mValue, today);
                        if (next == null || daysBetween(today, next) > DATE_DAYS[dateMode])
                            continue;

                        String notifyID = type + "_" + card.mID + "_" + next.get(Calendar.YEAR) + "_" + field.mFieldID;
                        if (DBManager.mNotify.insertNotify(notifyID, card.mID, type, field.mValue, now))
                            added++;
                    }
                }
            }
        }
        return added;
    }

    /**
     * The day of the date's next yearly return, today included; null when it cannot be read.
     */
    private static Calendar nextOccurrence(String aDate, Calendar aToday)
    {
        if (aDate == null)
            return null;
        Matcher m = DATE_PATTERN.matcher(aDate);
        if (!m.find())
            return null;

        int month = Integer.parseInt(m.group(2)) - 1;
        int day = Integer.parseInt(m.group(3));
        if (month < 0 || month > 11 || day < 1 || day > 31)
            return null;

        Calendar next = (Calendar) aToday.clone();
        for (int i = 0; i < 2; i++) {
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.set(Calendar.MONTH, month);
            next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (!next.before(aToday))
                return next;
            next.add(Calendar.YEAR, 1);
        }
        return next;
    }

    private static Calendar startOfDay(Calendar aCalendar)
    {
        aCalendar.set(Calendar.HOUR_OF_DAY, 0);
        aCalendar.set(Calendar.MINUTE, 0);
        aCalendar.set(Calendar.SECOND, 0);
        aCalendar.set(Calendar.MILLISECOND, 0);
        return aCalendar;
    }

    private static long daysBetween(Calendar aFrom, Calendar aTo)
    {
        return Math.round((aTo.getTimeInMillis() - aFrom.getTimeInMillis()) / 86400000.0);
    }

    private void postNotification(int aCount)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.Com_notify_title), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // MainActivity opens the notifications list for this extra.
        Intent intent = new Intent();
        intent.setClassName(this, "com.zenvetia.bcr.worldcard.activities.MainActivity");
        intent.putExtra("notify_intent", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text = getResources().getQuantityString(R.plurals.Com_notify_count, aCount, aCount);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(getString(R.string.Com_notify_title))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    private void scheduleNext()
    {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null)
            return;
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(this, NotifyService.class));
        builder.setMinimumLatency(getWaitTime());
        scheduler.schedule(builder.build());
    }
}
