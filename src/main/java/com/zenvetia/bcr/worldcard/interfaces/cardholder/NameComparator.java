/*
 * Orders cards by display name, ignoring case, and puts cards with no name after those that have
 * one. A null card ties with a nameless card and goes after a named one. For two non-null cards,
 * any null or empty name is rewritten to "" in place, so sorting changes the cards. Only -1, 0 or
 * 1 is returned.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class NameComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        int result = 0;

        if (o1 != o2) {
            if (o1 == null && o2 != null) {
                if (o2.mDisplayName == null || o2.mDisplayName.length() == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else if (o2 == null && o1 != null) {
                if (o1.mDisplayName == null || o1.mDisplayName.length() == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                // Empty or missing names are normalized to "" and sorted last
                if (o1 != null && (o1.mDisplayName == null || o1.mDisplayName.length() == 0)) {
                    // If both names are empty they tie at 0; otherwise the nameless o1 returns 1
                    // and goes last.
                    o1.mDisplayName = "";
                    if(o2 != null && (o2.mDisplayName == null || o2.mDisplayName.length() == 0)) {
                        o2.mDisplayName = "";
                    } else {
                        return 1;
                    }
                } else if (o2 != null && (o2.mDisplayName == null || o2.mDisplayName.length() == 0)) {
                    // A nameless o2 against a named o1 returns -1.
                    o2.mDisplayName = "";
                    return -1;
                } else {
                    // Example: "bob" against "Alice" is positive, so the result is 1 and Alice
                    // comes first.
                    int rtn = o1.mDisplayName.compareToIgnoreCase(o2.mDisplayName);
                    if (rtn > 0) {
                        result = 1;
                    } else if (rtn < 0) {
                        result = -1;
                    }
                }
            }
        }

        return result;
    }

}
