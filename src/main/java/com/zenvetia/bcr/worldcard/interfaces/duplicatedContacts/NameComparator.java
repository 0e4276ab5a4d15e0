/*
 * Orders lists of cards by the display name of each list's first card, ignoring case. Lists that
 * are null, or whose first card has no name, go last. get(0) is called on each non-null list, so a
 * non-null list needs at least one element and a non-null first card.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Comparator;

public class NameComparator implements Comparator<ArrayList<CardModel>> {

    @Override
    public int compare(ArrayList<CardModel> cardlistA, ArrayList<CardModel> cardlistB) {
        int result = 0;

        if (cardlistA == cardlistB) {
            result = 0;
        } else if (cardlistB == null || cardlistB.get(0).mDisplayName == null || cardlistB.get(0).mDisplayName.length() == 0) {
            result = (cardlistA == null || cardlistA.get(0).mDisplayName == null || cardlistA.get(0).mDisplayName.length() == 0) ? 0 : -1;
        } else if (cardlistA == null || cardlistA.get(0).mDisplayName == null || cardlistA.get(0).mDisplayName.length() == 0) {
            result = 1;
        } else if (cardlistA.get(0).mDisplayName == cardlistB.get(0).mDisplayName) {
            result = 0;
        } else {
            int rtn = cardlistA.get(0).mDisplayName.compareToIgnoreCase(cardlistB.get(0).mDisplayName);
            if (rtn > 0) {
                result = 1;
            } else if (rtn < 0) {
                result = -1;
            }
        }

        return result;
    }

}
