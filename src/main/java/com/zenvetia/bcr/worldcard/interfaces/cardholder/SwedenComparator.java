package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * Orders cards by the first char of the index letter in Swedish alphabet order: A–Z, then Å, Ä,
 * Ö, then everything else.
 */
public class SwedenComparator implements Comparator<CardModel> {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZÅÄÖ";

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
                int getSection1 = o1.mLetter.length() > 0 ? ALPHABET.indexOf(o1.mLetter.charAt(0)) : -1;
                int getSection2 = o2.mLetter.length() > 0 ? ALPHABET.indexOf(o2.mLetter.charAt(0)) : -1;

                if (getSection1 < 0)
                    return getSection2 < 0 ? 0 : 1;	// not a letter of the alphabet: last
                if (getSection2 < 0)
                    return -1;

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
