/*
 * Stand-in for the native phone number library wrapper (com.zenvetia.cpn.JNISDK_CPN), which is not
 * in the tree. Formatting hands on to libphonenumber; the extension is split off by its marker.
 */
package com.zenvetia.cpn;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JNISDK_CPN {

    /** Country of each code that WCXF_Utility.getSystemCountryCode gives (0: none). */
    private static final String[] REGIONS = {"",
            "TW", "US", "CN", "HK", "CA", "GB", "IN", "SG", "MY", "ID", "JP", "KR", "AU", "DE", "FR", "IT", "ES",
            "PT", "NL", "BR", "AT", "BE", "CH", "NO", "HU", "PL", "SE", "DK", "FI", "TR", "RU", "GR", "MX", "CZ",
            "SK", "NZ", "PH", "TH", "VN", "BG", "CY", "SI", "RO", "HR", "IE", "LI", "LU", "BY", "UA", "EE", "KZ",
            "LV", "LT"};

    /** A number followed by an extension marker and the extension's digits. */
    private static final Pattern EXTENSION = Pattern.compile(
            "(.*?\\d.*?)[\\s,;]*(?:ext\\.?|extn\\.?|extension|x|#|分機|分机|內線|内线|轉|转)\\s*[:.]?\\s*(\\d+)\\s*",
            Pattern.CASE_INSENSITIVE);

    /** Splits "number ext. 123" into the number and the extension (empty when there is none). */
    public static int CutExtension(char[] aInput, char[] aNumber, char[] aExtension) {
        String input = text(aInput);
        Matcher matcher = EXTENSION.matcher(input);
        String number = input;
        String extension = "";
        if (matcher.matches()) {
            number = matcher.group(1).trim();
            extension = matcher.group(2);
        }
        put(number, aNumber);
        put(extension, aExtension);
        return extension.length();
    }

    /**
     * Formats a phone number for the country aCountry: nationally, or internationally when
     * aAddCountryCode is set. A number that cannot be read is handed back as it is. Returns 0 when
     * formatted, -1 when handed back.
     */
    public static int CutPhoneNumber(char[] aInput, char[] aOutput, byte aCountry, boolean aAddCountryCode) {
        String input = text(aInput);
        String region = aCountry > 0 && aCountry < REGIONS.length ? REGIONS[aCountry] : "ZZ";
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse(input, region);
            if (util.isPossibleNumber(number)) {
                put(util.format(number, aAddCountryCode ? PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                        : PhoneNumberUtil.PhoneNumberFormat.NATIONAL), aOutput);
                return 0;
            }
        } catch (NumberParseException e) {
            // Handed back below.
        }
        put(input, aOutput);
        return -1;
    }

    private static void put(String aText, char[] aOutput) {
        Arrays.fill(aOutput, '\0');
        aText.getChars(0, Math.min(aText.length(), aOutput.length), aOutput, 0);
    }

    private static String text(char[] aChars) {
        return new String(aChars).replace("\0", "").trim();
    }
}
