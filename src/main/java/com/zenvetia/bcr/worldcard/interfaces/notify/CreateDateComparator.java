/*
 * Compares the creation-date strings in reversed lexical order, and a null model counts as having
 * no date. Two missing dates compare equal, and a missing date sorts after any present one.
 */
package com.zenvetia.bcr.worldcard.interfaces.notify;

import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;

import java.util.Comparator;

/**
 * Orders notifications by creation date, newest first; a missing date sorts last.
 */
public class CreateDateComparator implements Comparator<NotifyModel> {

    @Override
    public int compare(NotifyModel o1, NotifyModel o2) {
        String date1 = o1 == null ? null : o1.mCreateDate;
        String date2 = o2 == null ? null : o2.mCreateDate;

        if (date1 == null || date1.length() == 0)
            return (date2 == null || date2.length() == 0) ? 0 : 1;
        if (date2 == null || date2.length() == 0)
            return -1;
        return date2.compareTo(date1);
    }
}
