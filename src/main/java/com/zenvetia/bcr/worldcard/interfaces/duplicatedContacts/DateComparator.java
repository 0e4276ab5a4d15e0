/*
 * Orders cards by the modified-time string in descending text order. Cards that are null or have a
 * null or empty time go last and tie with each other.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class DateComparator implements Comparator<CardModel>{

    @Override
    public int compare(CardModel o1, CardModel o2) {
        int result = 0;

        if (o1 != o2) {
            if (o2 == null || o2.mModifiedTime == null || o2.mModifiedTime.length() == 0) {
                result = (o1 == null || o1.mModifiedTime == null || o1.mModifiedTime.length() == 0) ? 0 : -1;
                return result;
            }

            if (o1 == null || o1.mModifiedTime == null || o1.mModifiedTime.length() == 0) {
                result = 1;
                return result;
            }

            // This only skips the comparison when both fields are the same String object; equal
            // text still gives 0 below.
            if (o1.mModifiedTime != o2.mModifiedTime) {
                // The operands are swapped for descending order. Example: o1 "9", o2 "1" gives a
                // negative value, so -1 and o1 comes first.
                int rtn = o2.mModifiedTime.compareToIgnoreCase(o1.mModifiedTime);
                if (rtn > 0) {
                    result = 1;
                } else if (rtn < 0) {
                    result = -1;
                }
            }
        }

        return result;
    }

}
