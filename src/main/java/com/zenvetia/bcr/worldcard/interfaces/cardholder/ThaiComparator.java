/*
 * Compares two cards by the first char of their index letters. A null card, a null letter or "#"
 * sorts last. Chars outside both ranges sort after those inside them. Latin capitals are shifted
 * to codes just above the consonants, so a single subtraction orders both scripts.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * Orders cards by the first char of the index letter. Thai consonants 0x0E01–0x0E2E come first,
 * then Latin A–Z, then everything else.
 */
public class ThaiComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        int result = 0;

        if (o1 != o2) {
            // Two cards that both lack a letter compare equal.
            if (o2 == null || o2.mLetter == null || o2.mLetter.equals("#")) {
                result = (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) ? 0 : -1;
                return result;
            }

            if (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) {
                result = 1;
                return result;
            }

            // Equal letters give 0; letters that differ only after their first char also end at 0.
            if(!o1.mLetter.equals(o2.mLetter)) {
                // An empty letter keeps '#', which falls outside both ranges.
                char getSection1 = '#';
                if(o1.mLetter.length() > 0)
                    getSection1 = o1.mLetter.charAt(0);

                char getSection2 = '#';
                if(o2.mLetter.length() > 0)
                    getSection2 = o2.mLetter.charAt(0);

                // 'A' to 'Z' map to 0x0E2F to 0x0E48, just above the consonants.
                if(getSection1 >= 'A' && getSection1 <= 'Z')
                    getSection1 = (char)(0x0E2F + (getSection1 - 'A'));
                else if (getSection1 < 0x0E01 || getSection1 > 0x0E2E) {
                    // Lowercase Latin also falls outside both ranges. Two outside chars keep
                    // char-code order, so 'a' against 'b' gives -1.
                    if ((getSection2 >= 'A' && getSection2 <= 'Z') || (getSection2 >= 0x0E01 && getSection2 <= 0x0E2E))
                        return 1;
                    return Integer.signum(Character.compare(getSection1, getSection2));
                }

                if(getSection2 >= 'A' && getSection2 <= 'Z')
                    getSection2 = (char)(0x0E2F + (getSection2 - 'A'));
                else if(getSection2 < 0x0E01 || getSection2 > 0x0E2E)
                    return -1;

                // Example: 'B' becomes 0x0E30, and against Thai 0x0E01 the difference is positive,
                // so the Latin card goes after the Thai one.
                int rtn = getSection1 - getSection2;
                if(rtn > 0)
                    result = 1;
                else if(rtn < 0)
                    result = -1;
            }
        }

        return result;
    }

}
