/*
 * Orders cards by display company, ignoring case, and puts cards with no company after those that
 * have one. The single compare method first handles identical references, then a null card against
 * a non-null one, then two non-null cards. In that last case it writes "" into any null or empty
 * company it meets, so sorting with it changes the cards. Only -1, 0 or 1 is returned.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class CompanyComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        int result = 0;

        if (o1 != o2) {
            // A null card ties with a card that has no company and goes after one that has a
            // company.
            if (o1 == null && o2 != null) {
                if (o2.mDisplayCompany == null || o2.mDisplayCompany.length() == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else if (o2 == null && o1 != null){
                if (o1.mDisplayCompany == null || o1.mDisplayCompany.length() == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                // Empty or missing companies are normalized to "" and sorted last
                if (o1 != null && (o1.mDisplayCompany == null || o1.mDisplayCompany.length() == 0)) {
                    // The card is changed in place; if both lack a company they stay tied at 0,
                    // otherwise the empty one returns 1 and goes last.
                    o1.mDisplayCompany = "";
                    if(o2 != null && (o2.mDisplayCompany == null || o2.mDisplayCompany.length() == 0)) {
                        o2.mDisplayCompany = "";
                    } else {
                        return 1;
                    }
                } else if (o2 != null && (o2.mDisplayCompany == null || o2.mDisplayCompany.length() == 0)) {
                    o2.mDisplayCompany = "";
                    return -1;
                } else {
                    // Example: "acme" against "Beta" gives a negative value, so the result is -1
                    // and acme comes first.
                    int rtn = o1.mDisplayCompany.compareToIgnoreCase(o2.mDisplayCompany);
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
