/*
 * Orders cards for a Hangul index: cards that are null, have no letter or carry "#" go last.
 * Otherwise the first char of each letter is compared. Jamo from U+3131 to U+314E sort by code
 * point, and A–Z are moved to start at U+318F so they follow them. Any other char goes after both
 * groups.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class KoreanComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        int result = 0;

        if (o1 != o2) {
            if (o2 == null || o2.mLetter == null || o2.mLetter.equals("#")) {
                result = (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) ? 0 : -1;
                return result;
            }

            if (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) {
                result = 1;
                return result;
            }

            if(!o1.mLetter.equals(o2.mLetter)) {
                char getSection1 = '#';
                if(o1.mLetter != null && o1.mLetter.length() > 0)
                    getSection1 = o1.mLetter.charAt(0);

                char getSection2 = '#';
                if(o2.mLetter != null && o2.mLetter.length() > 0)
                    getSection2 = o2.mLetter.charAt(0);

                // Example: 'B' becomes 0x318F + 1 = 0x3190, past 0x314E, so it follows every jamo.
                // If o1's char is in neither group, it returns 1 when o2 is Latin or jamo;
                // otherwise code points decide.
                if(getSection1 >= 'A' && getSection1 <= 'Z')
                    getSection1 = (char)(0x318F + (getSection1 - 'A')); // Latin letters sort after Hangul jamo
                else if (getSection1 < 0x3131 || getSection1 > 0x314E)
                    return ((getSection2 >= 'A' && getSection2 <= 'Z') || (getSection2 >= 0x3131 && getSection2 <= 0x314E)) ? 1 : Integer.compare(getSection1, getSection2);	// always endNum

                // An o2 char outside both groups follows o1, which by now is jamo or moved Latin,
                // so -1 is returned.
                if(getSection2 >= 'A' && getSection2 <= 'Z')
                    getSection2 = (char)(0x318F + (getSection2 - 'A')); // Latin letters sort after Hangul jamo
                else if(getSection2 < 0x3131 || getSection2 > 0x314E)
                    return -1;

                // Different letters with the same first char give 0; only the sign is kept.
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
