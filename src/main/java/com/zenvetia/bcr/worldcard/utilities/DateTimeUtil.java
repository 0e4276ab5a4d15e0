/*
 * Converts between epoch milliseconds, Date objects and date-time text for the rest of the app;
 * every method is static and the only field is the log tag. No formatter is kept in a field, so
 * each call builds its own. Most parsing methods try a fixed chain of layouts, falling through on
 * each ParseException, and end with 0, null or an empty string instead of throwing.
 * changeDateFormat, convertStringToUnixTime and parseSpecificPattern let ParseException reach the
 * caller. Many methods pin UTC, while those that set no zone read and write in the device default
 * zone.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    /**
     * Log tag used only by getBuildVersion.
     */
    private static final String TAG = "DateTimeUtil";

    /**
     * Epoch milliseconds from the system clock, not seconds.
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis();
    }

    /**
     * The formatter uses the device locale, unlike the Locale.US formatters elsewhere in the
     * class, so month and weekday names follow the device language.
     */
    public static String getCurrentDate(String pattern, TimeZone timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(timeZone);

        Date date = new Date();
        // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so passing
        // the long works the same as passing the Date.
        return dateFormat.format(date.getTime());
    }

    /**
     * Same as the two-argument form, with the zone fixed to UTC.
     */
    public static String getCurrentDate(String pattern) {
        return getCurrentDate(pattern, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Parses dateString in sourceTimezone and writes the same instant in targetTimezone, so a
     * 10:00 read as UTC and written for a zone eight hours ahead comes out as 18:00. Locale.US
     * keeps parsing independent of the device language. Text whose start does not match the source
     * pattern throws ParseException to the caller; parse ignores trailing text after a match.
     */
    public static String changeDateFormat(String dateString, String sourceDateformat, TimeZone sourceTimezone, String targetDateformat, TimeZone targetTimezone) throws ParseException {
        SimpleDateFormat sourceDateFormat = new SimpleDateFormat(
                sourceDateformat,
                Locale.US);
        sourceDateFormat.setTimeZone(sourceTimezone);

        SimpleDateFormat targetDateFormat = new SimpleDateFormat(
                targetDateformat,
                Locale.US);
        targetDateFormat.setTimeZone(targetTimezone);

        Date date = sourceDateFormat.parse(dateString);
        return targetDateFormat.format(date);
    }

    /**
     * UTC on both sides, so only the layout changes and the clock time stays the same.
     */
    public static String changeDateFormat(String dateString, String sourceDateformat, String targetDateformat) throws ParseException {
        return changeDateFormat(dateString, sourceDateformat, TimeZone.getTimeZone("UTC"), targetDateformat, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Reads the text as UTC and returns epoch milliseconds; a mismatch throws ParseException.
     */
    public static long convertStringToUnixTime(String currentDateTime, String dateFormat) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(
                dateFormat,
                Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = formatter.parse(currentDateTime);
        return date == null ? 0 : date.getTime();
    }

    /**
     * Uses Locale.US so the output does not depend on the device language.
     */
    public static String convertDateToString(Date date, String dateFormat, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    public static String convertDateToString(Date date, String dateFormat) {
        return convertDateToString(date, dateFormat, TimeZone.getTimeZone("UTC"));
    }

    /**
     * unixTime is taken as epoch milliseconds, wrapped in a Date and passed on.
     */
    public static String convertUnixTimeToString(long unixTime, String dateFormat, TimeZone timeZone) {
        return convertDateToString(new Date(unixTime), dateFormat, timeZone);
    }

    public static String convertUnixTimeToString(long unixTime, String dateFormat) {
        return convertUnixTimeToString(unixTime, dateFormat, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Neither formatter sets a zone, so both use the device default zone and the wall-clock fields
     * carry over unchanged; only the layout differs. A mismatch throws ParseException.
     */
    public static String parseSpecificPattern(String dateStr, String origPattern, String goToPattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(origPattern, Locale.US);
        Date date = sdf.parse(dateStr);

        sdf = new SimpleDateFormat(goToPattern, Locale.US);
        return sdf.format(date);
    }

    /**
     * Joins versionName, "_" and the constant BUILD_TIME rendered as yyyyMMdd. Android's
     * DateFormat formats in the device default zone, so the same constant can show a different day
     * in different zones. Returns "" if the package lookup or anything else throws.
     */
    public static String getBuildVersion(Context context){
        String buildVersion = "";
        try {
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final long BUILD_TIME = 1568265739130L;
            buildVersion = packinfo.versionName + "_" + DateFormat.format("yyyyMMdd", new java.util.Date(BUILD_TIME));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return buildVersion;
    }

    /**
     * Reads "yyyyMMdd", or "yyyy-MM-dd" when the text holds a hyphen, and returns "yyyy-MM-dd
     * HH:mm:ss". Parsing and output both use the device default zone, so the time part comes out
     * as midnight. Returns null on ParseException. A null day throws NullPointerException from
     * contains.
     */
    public static String convertDayToDate(String day) {
        String date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            if(day.contains("-")){
                format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            }
            Date dt = format.parse(day);

            date = DateFormat.format("yyyy-MM-dd HH:mm:ss", dt).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Device default locale and zone, to the second.
     */
    public static String getNowDateInfo(){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return mSimpleDateFormat.format(new Date().getTime());
    }

    /**
     * Today in the device default zone as yyyyMMdd; getActivationDateInfo returns the same text.
     */
    public static String getNowDate(){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return mSimpleDateFormat.format(new Date().getTime());
    }

    /**
     * Current instant in UTC with 'Z' as literal text. convertDateToLong and
     * convertTZStringToDateUTC try this layout first.
     */
    public static String getSyncNowDate(){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        return mSimpleDateFormat.format(date);
    }

    //current time as UTC, truncated to whole seconds
    public static long getPhoneUTCTime(){
        // An instant 12.345 s past a minute is written as 12 and reads back as 12.000 s. Returns 0
        // if the re-parse throws.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateTime = mSimpleDateFormat.format(date);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d;
        long time = 0;
        try {
            d = format.parse(dateTime);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }



    /**
     * Expects the millisecond 'Z' layout first. Text without a fraction fails where the '.' is
     * expected and drops to the fallbacks below. Returns 0 if all three fail.
     */
    public static long convertSSSDateToLong(String dateTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));  //时区

        Date d;
        long time = 0;
        try {
            d = format.parse(dateTime);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

            // The 'Z' form, as getSyncNowDate writes it, is read as UTC too. The last fallback sets
            // no zone, so it reads the text in the device default zone.
            SimpleDateFormat formatZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatZ.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                d = formatZ.parse(dateTime);
                time = d.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();

                SimpleDateFormat formatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    d = formatLocal.parse(dateTime);
                    time = d.getTime();
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return time;
    }

    /**
     * Tries four layouts in order, all read as UTC: second 'Z' form, space form, millisecond 'Z'
     * form, then date only. A millisecond string fails the first pattern at the '.' where 'Z' is
     * expected, and fails the space form at the 'T', so it reaches the third. Returns 0 if none
     * parse.
     */
    public static long convertDateToLong(String dateTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));  //时区
        Date d;
        long time = 0;
        try {
            d = format.parse(dateTime);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

            SimpleDateFormat formatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                d = formatLocal.parse(dateTime);
                time = d.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();

                SimpleDateFormat formatMSecond = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatMSecond.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    d = formatMSecond.parse(dateTime);
                    time = d.getTime();
                } catch (ParseException e2) {
                    e2.printStackTrace();

                    // DateFormat.parse needs only a leading match, so this accepts any text that
                    // starts with a date and yields that day's UTC midnight.
                    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                    formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        d = formatDate.parse(dateTime);
                        time = d.getTime();
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                    }

                }

            }
        }
        return time;
    }


    /**
     * Same output as getNowDate.
     */
    public static String getActivationDateInfo(){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return mSimpleDateFormat.format(new Date().getTime());
    }

    /**
     * Tries the same three layouts as convertTZStringToDateUTC, but sets no zone. The 'Z' is only
     * matched as text, and every form is read in the device default zone. Returns null if none
     * parse.
     */
    public static Date convertTZStringToDate(String sourceDateString){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date targetDate = null;
        try {
            targetDate = format.parse(sourceDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                targetDate = format1.parse(sourceDateString);
            } catch (ParseException e1) {
                e1.printStackTrace();
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                try {
                    targetDate = format2.parse(sourceDateString);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return targetDate;
    }

    /**
     * Tries the second 'Z' layout first, then the space form, then the millisecond 'Z' layout.
     * Returns null if none match.
     */
    public static Date convertTZStringToDateUTC(String sourceDateString){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date targetDate = null;
        try {
            targetDate = format.parse(sourceDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // Both 'Z' layouts are read as UTC. The space-separated fallback uses the device default
            // zone.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                targetDate = format1.parse(sourceDateString);
            } catch (ParseException e1) {
                e1.printStackTrace();
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    targetDate = format2.parse(sourceDateString);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return targetDate;
    }

    /**
     * Rebuilds "yyyy-MM-ddTHH:mm:ssZ" from the positions of the numbers, with no range checks. T
     * and spaces become ':' and Z is dropped, then the text is split at '-'. A piece without ':'
     * fills year, month, then day. A piece with ':' fills day if still unset, then hour, minute,
     * second. For example "1-2-3 4:5:6" becomes "1-2-3:4:5:6", splits into "1", "2", "3:4:5:6" and
     * gives "0001-02-03T04:05:06Z". A null argument throws NullPointerException.
     */
    public static String convertDateFormat(String editDate){
        //yyyy-MM-ddTHH : mm : ssZ
        editDate = editDate.replace("T", ":");
        editDate = editDate.replace(" ", ":");
        editDate = editDate.replace("Z", "");
        String[] time = editDate.split("-");
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int minute = -1;
        int second = -1;
        try {
            for(String t : time){
                if(t.contains(":")){
                    String[] subTime = t.split(":");
                    for(String h_m_s : subTime){
                        if(day == -1){
                            day = Integer.valueOf(h_m_s);
                        } else if(hour == -1){
                            hour = Integer.valueOf(h_m_s);
                        }else if(minute == -1){
                            minute = Integer.valueOf(h_m_s);
                        }else if(second == -1){
                            second = Integer.valueOf(h_m_s);
                        }
                    }
                }else{
                    if(year == -1){
                        year = Integer.valueOf(t);
                    }else if(month == -1){
                        month = Integer.valueOf(t);
                    }else if(day == -1){
                        day = Integer.valueOf(t);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric piece ends the loop; fields already parsed keep their values and the
            // rest become 0 below.
            e.printStackTrace();
        }
        // Unset fields become 0, so an input of "12" yields "0012-00-00T00:00:00Z".
        if(month == -1) month = 0;
        if(day == -1) day = 0;
        if(hour == -1) hour = 0;
        if(minute == -1) minute = 0;
        if(second == -1) second = 0;
        if(year == -1) year = 0;

        // %04d and %02d pad but never cut, so a wider value is printed at full width.
        return String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, month, day, hour, minute, second);
    }

    /**
     * Today in the device default zone, with slashes.
     */
    public static String getNoteDate(){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return mSimpleDateFormat.format(new Date().getTime());
    }

    /**
     * Tries three layouts, all read as UTC: millisecond 'Z', second 'Z', then the space form.
     * Output is "yyyy-MM-dd HH:mm:ss" in the device default zone. Returns "" when none match.
     */
    public static String convertSSSDateToString(String editDate){
        String date;
        try {
            //流程是先转换为UTC再转成当前时区
            date = changeDateFormat(editDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                date = changeDateFormat(editDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
            } catch (ParseException e1) {
                e1.printStackTrace();
                try {
                    date = changeDateFormat(editDate, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
                } catch (ParseException e2) {
                    e2.printStackTrace();
                    date = "";
                }
            }
        }
        return date;
    }

    /**
     * 返回月日期
     */
    public static String convertViewerDateToString(String editDate){
        // Returns only "MM-dd". Input and output are both UTC, so the day is not shifted. Null
        // input gives "". Text of up to 10 characters is treated as a date alone; longer text as a
        // date with a time.
        String date;
        if(editDate == null){
            return "";
        }
        if(editDate != null && editDate.length() <= 10){
            // SimpleDateFormat reads a "yy" year literally unless it is exactly two digits. So
            // "yy-MM-dd" accepts four-digit years too, and two-digit years are placed within about
            // a century of the current date.
            try {
                //yy-mm-dd
                date = changeDateFormat(editDate, "yy-MM-dd", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    date = changeDateFormat(editDate, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    date = "";
                }
            }
        }else{
            try {
                // Long text is tried as the second 'Z' layout, then the space form, then the space
                // form with a two-digit year. Returns "" if all fail.
                date = changeDateFormat(editDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    date = changeDateFormat(editDate, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    try {
                        date = changeDateFormat(editDate, "yy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        date = "";
                    }
                }
            }
        }
        return date;
    }

    /**
     * Same decision tree as convertViewerDateToString, but keeps the full "yyyy-MM-dd" in UTC. A
     * two-digit year read through "yy" comes out with four digits.
     */
    public static String convertSystemContactDateToString(String editDate){
        String date;
        if(editDate == null){
            return "";
        }
        if(editDate != null && editDate.length() <= 10){
            try {
                date = changeDateFormat(editDate, "yy-MM-dd", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    date = changeDateFormat(editDate, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    date = "";
                }
            }
        }else{
            try {
                date = changeDateFormat(editDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    date = changeDateFormat(editDate, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    try {
                        date = changeDateFormat(editDate, "yy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        date = "";
                    }
                }
            }
        }
        return date;
    }

    /**
     * Formats now plus addMs in the given zone with Locale.US; a negative addMs moves back in
     * time.
     */
    public static String getFutureDate(String pattern, TimeZone timeZone, long addMs) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(timeZone);

        Date date = new Date();
        long futureTime = date.getTime() + addMs;
        return dateFormat.format(futureTime);
    }

    /**
     * 获取当前手机的时间
     */
    public static long getPhoneTime(){
        // Writes now as device-default wall-clock time with a literal 'Z'.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        mSimpleDateFormat.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        String dateTime = mSimpleDateFormat.format(date);

        // This formatter sets no zone, so it also uses the device default and the parse undoes the
        // formatting. The result is the current epoch milliseconds floored to the second, not
        // shifted by the zone offset. Returns 0 if the parse throws.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date d;
        long time = 0;
        try {
            d = format.parse(dateTime);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as device-local time; returns 0 on ParseException.
     */
    public static long convertPhoneDateToLong(String dateTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());  //时区

        Date d;
        long time = 0;
        try {
            d = format.parse(dateTime);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Joins the current epoch milliseconds and id as decimal text, so milliseconds 1000 and id 7
     * give "10007". A negative id puts its '-' in the middle.
     */
    public static String getNotifyID(int id){
        return new Date().getTime()+""+id;
    }

}
