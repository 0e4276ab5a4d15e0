package com.zenvetia.bcr.worldcard.utilities;

/**
 * Null-safe string tests used across the screens.
 */
public class StringUtil {

    /**
     * True when the text holds something other than white space.
     */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * True when the text is neither null nor "", white space included.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Returns "" for null, otherwise the text itself.
     */
    public static String filterNull(String text) {
        return text == null ? "" : text;
    }
}
