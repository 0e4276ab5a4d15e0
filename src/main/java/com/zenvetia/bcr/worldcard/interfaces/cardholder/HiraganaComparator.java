/*
 * Orders cards for a hiragana index: cards that are null, have no letter or carry "#" go last.
 * Otherwise the first char of each letter goes through CardModelManager.getHiragana and is placed
 * in one sequence. Hiragana U+3042 to U+3093 sort by code point, and A–Z are moved to start at
 * U+30D4 so they follow all hiragana. Any other char goes after both groups.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class HiraganaComparator implements Comparator<CardModel> {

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
                // An empty letter keeps '#', which lies outside both groups.
                if(o1.mLetter != null && o1.mLetter.length() > 0)
                    getSection1 = CardModelManager.getHiragana(o1.mLetter.charAt(0));

                char getSection2 = '#';
                if(o2.mLetter != null && o2.mLetter.length() > 0)
                    getSection2 = CardModelManager.getHiragana(o2.mLetter.charAt(0));

                // Example: 'C' becomes 0x30D4 + 2 = 0x30D6, above the top hiragana 0x3093, so it
                // follows every hiragana. If o1's char is in neither group, it goes after o2
                // unless o2's char is also in neither group; then raw code points decide.
                if(getSection1 >= 'A' && getSection1 <= 'Z')
                    getSection1 = (char)(0x30D4 + (getSection1 - 'A')); // Latin letters sort after hiragana
                else if (getSection1 < 0x3042 || getSection1 > 0x3093) {
                    if ((getSection2 < 'A' || getSection2 > 'Z') && (getSection2 < 0x3042 || getSection2 > 0x3093))
                        return Character.compare(getSection1, getSection2);
                    return 1;	// always endNum
                }

                // o2 gets the same move. If its char is outside both groups, o1 already holds
                // hiragana or moved Latin, so o1 comes first with -1.
                if(getSection2 >= 'A' && getSection2 <= 'Z')
                    getSection2 = (char)(0x30D4 + (getSection2 - 'A')); // Latin letters sort after hiragana
                else if(getSection2 < 0x3042 || getSection2 > 0x3093)
                    return -1;

                // Different letters whose mapped first chars match give 0.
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
