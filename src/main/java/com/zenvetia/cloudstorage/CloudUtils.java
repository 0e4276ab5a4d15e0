package com.zenvetia.cloudstorage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudUtils {

    public static boolean checkValidString(String string) {
        return (string != null && string.length() > 0);
    }

    public static String filterNull(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * Drops the trailing "/" of a path, so the top folder "/" becomes "" and a name can be
     * appended after a "/".
     */
    public static String trimPath(String path) {
        String trimmed = filterNull(path).trim();
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Rewrites a date from one pattern into another; a date without a zone is taken as UTC, and
     * the result is in UTC.
     */
    public static String changeDateFormat(String date, String sourcePattern, String targetPattern) throws ParseException {
        SimpleDateFormat source = new SimpleDateFormat(sourcePattern, Locale.US);
        source.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat target = new SimpleDateFormat(targetPattern, Locale.US);
        target.setTimeZone(TimeZone.getTimeZone("UTC"));
        return target.format(source.parse(date));
    }

    /**
     * The free bytes where the file is or will be: those of its nearest existing folder.
     */
    public static long getAvailableStorageSize(File file) {
        File folder = file.getAbsoluteFile();
        while (folder != null && !folder.isDirectory()) {
            folder = folder.getParentFile();
        }
        return (folder == null) ? 0 : folder.getUsableSpace();
    }
}
