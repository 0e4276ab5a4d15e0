package com.zenvetia.bcr.worldcard.utilities;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

/**
 * The hidden sync field (field list 15) keeps a card's state as star-ended "&KEY=value" pairs,
 * for example "&TAG=00000010*&PPID=a*&FLANG=1*&RLANG=2*". TAG holds the group bits (2 for
 * favorites, 1 for group 3), FLANG and RLANG the recognition languages of the two sides.
 */
public class SyncUtil {

    /**
     * The pairs of the value that do not follow from the card (everything but TAG, FLANG and
     * RLANG), in their order, each with its closing star. "" for null.
     */
    public static String parserHideFieldInfo(String value) {
        StringBuilder data = new StringBuilder();
        if (value == null) {
            return "";
        }
        for (String token : value.split("[*]")) {
            if (token.length() == 0 || token.startsWith("&TAG=") || token.startsWith("&FLANG=")
                    || token.startsWith("&RLANG=")) {
                continue;
            }
            data.append(token).append("*");
        }
        return data.toString();
    }

    /**
     * Builds the hidden field value: the TAG from the two group flags as eight binary digits
     * ("&TAG=*" with neither), then the kept pairs, then the card's recognition languages.
     */
    public static String getHideField(CardModel card, boolean isFavorite, boolean isGroup3, String data) {
        int tag = (isFavorite ? 2 : 0) + (isGroup3 ? 1 : 0);
        String tagString = "";
        if (tag > 0) {
            String bits = Integer.toBinaryString(tag);
            tagString = "00000000".substring(bits.length()) + bits;
        }
        return "&TAG=" + tagString + "*" + StringUtil.filterNull(data)
                + "&FLANG=" + StringUtil.filterNull(card.mFrontRecognizedLang) + "*"
                + "&RLANG=" + StringUtil.filterNull(card.mRearRecognizedLang) + "*";
    }
}
