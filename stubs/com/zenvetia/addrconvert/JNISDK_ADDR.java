/*
 * Stand-in for the native address library wrapper (com.zenvetia.addrconvert.JNISDK_ADDR), which is
 * not in the tree. It assembles the address parts as plain strings: two formats, Western (1:
 * "street, city, state zip, country") and East Asian (2: "country zip state city street"), picked
 * from the country code or the script of the parts.
 */
package com.zenvetia.addrconvert;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JNISDK_ADDR {

    private static final int FORMAT_WESTERN = 1;
    private static final int FORMAT_EAST_ASIAN = 2;
    private static final List<String> EAST_ASIAN_COUNTRIES = Arrays.asList("CN", "TW", "HK", "MO", "JP", "KR");

    /**
     * Returns the address format: aFormat when it is above 0, else the one of the country code
     * (or of the parts' script when there is no code). When aCountry is an empty buffer and a code
     * is given, it gets the country's name.
     */
    public static int AddressFormatID(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountry,
                                      int aFormat, char[] aCountryCode, int aRecogLanguage, int aSystemLanguage) {
        String code = text(aCountryCode).toUpperCase(Locale.ROOT);
        if (aCountry != null && text(aCountry).length() == 0 && code.length() > 0) {
            String name = new Locale("", code).getDisplayCountry();
            Arrays.fill(aCountry, '\0');
            name.getChars(0, Math.min(name.length(), aCountry.length), aCountry, 0);
        }
        if (aFormat > 0) {
            return aFormat;
        }
        if (code.length() > 0) {
            return EAST_ASIAN_COUNTRIES.contains(code) ? FORMAT_EAST_ASIAN : FORMAT_WESTERN;
        }
        String parts = text(aStreet) + text(aCity) + text(aState) + text(aCountry);
        for (int i = 0; i < parts.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(parts.charAt(i));
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HANGUL
                    || script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                return FORMAT_EAST_ASIAN;
            }
        }
        return FORMAT_WESTERN;
    }

    /** Writes the full address in format aFormat into aOutput. Returns its length. */
    public static int FullAddress(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountry, int aFormat,
                                  char[] aOutput) {
        String address;
        if (aFormat == FORMAT_EAST_ASIAN) {
            address = join(" ", text(aCountry), text(aZip), text(aState), text(aCity), text(aStreet));
        } else {
            String locality = join(", ", text(aCity), join(" ", text(aState), text(aZip)));
            address = join(", ", text(aStreet), locality, text(aCountry));
        }
        return put(address, aOutput);
    }

    /**
     * Writes the parts, in the order given, as one line for a map search into aOutput. Returns its
     * length, or -1 when it does not fit.
     */
    public static int GoogleMapAddress(char[] aPart1, char[] aPart2, char[] aPart3, char[] aPart4, char[] aCountry,
                                       char[] aOutput) {
        String address = join(", ", text(aPart1), text(aPart2), text(aPart3), text(aPart4), text(aCountry));
        if (aOutput == null || address.length() > aOutput.length) {
            return -1;
        }
        return put(address, aOutput);
    }

    private static String join(String aSeparator, String... aParts) {
        StringBuilder joined = new StringBuilder();
        for (String part : aParts) {
            if (part.length() > 0) {
                if (joined.length() > 0) {
                    joined.append(aSeparator);
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }

    private static int put(String aText, char[] aOutput) {
        Arrays.fill(aOutput, '\0');
        int length = Math.min(aText.length(), aOutput.length);
        aText.getChars(0, length, aOutput, 0);
        return length;
    }

    private static String text(char[] aChars) {
        return aChars == null ? "" : new String(aChars).replace("\0", "").trim();
    }
}
