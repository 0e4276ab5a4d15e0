/*
 * Orders cards by the code point of the first char of their index letter. Cards that are null,
 * have no letter or carry "#" go after all others. Different letters that share a first char
 * compare equal.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class StrokeComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        int result = 0;

        if (o1 != o2) {
            // last1 is set up front so that the o2 check can settle the case where both are
            // unlettered as 0.
            boolean last1 = o1 == null || o1.mLetter == null || o1.mLetter.equals("#");
            if (o2 == null || o2.mLetter == null || o2.mLetter.equals("#")) {
                result = last1 ? 0 : -1;
                return result;
            }

            if (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) {
                result = 1;
                return result;
            }

            if(!o1.mLetter.equals(o2.mLetter)) {
                char getSection1 = '#';
                // o1.mLetter is known to be non-null here. An empty letter compares as '#' (0x23),
                // which is below 'A' (0x41).
                if(o1.mLetter.length() > 0)
                    getSection1 = o1.mLetter.charAt(0);

                char getSection2 = '#';
                if(o2.mLetter != null && o2.mLetter.length() > 0)
                    getSection2 = o2.mLetter.charAt(0);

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
