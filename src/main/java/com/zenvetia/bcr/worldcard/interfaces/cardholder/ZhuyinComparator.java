/*
 * Orders cards for a Bopomofo index: cards that are null, have no letter or carry "#" go last.
 * Otherwise the first chars are compared. Bopomofo U+3105 to U+3129 sort by code point, and A–Z
 * are moved to start at U+316A so they follow. Any other char goes after both groups.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class ZhuyinComparator implements Comparator<CardModel> {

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

                // Example: 'A' becomes 0x316A, past 0x3129, so it follows every Bopomofo char. If
                // o1's char is in neither group, it goes after o2 unless o2's char is also in
                // neither group; then raw code points decide.
                if(getSection1 >= 'A' && getSection1 <= 'Z')
                    getSection1 = (char)(0x316A + (getSection1 - 'A')); // Latin letters sort after Bopomofo
                else if (getSection1 < 0x3105 || getSection1 > 0x3129) {
                    if (!(getSection2 >= 'A' && getSection2 <= 'Z') && (getSection2 < 0x3105 || getSection2 > 0x3129))
                        return Character.compare(getSection1, getSection2);
                    return 1;	// always endNum
                }

                // An o2 char outside both groups follows o1, which now holds Bopomofo or moved
                // Latin, so -1 is returned.
                if(getSection2 >= 'A' && getSection2 <= 'Z')
                    getSection2 = (char)(0x316A + (getSection2 - 'A')); // Latin letters sort after Bopomofo
                else if(getSection2 < 0x3105 || getSection2 > 0x3129)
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
