/*
 * Orders id strings without regard to case, putting null or empty ids after all others and
 * treating any two such ids as equal.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import java.util.Comparator;

public class IDComparator implements Comparator<String>
{
    @Override
    public int compare(String id1, String id2) {
        int i = 0;
        // The same reference, including two nulls, gives 0 without further checks.
        if (id1 != id2)
        {
            if (id2 == null || id2.length() == 0)
                i = (id1 == null || id1.length() == 0) ? 0 : -1;
            else
            {
                if (id1 == null || id1.length() == 0)
                    return 1;
                i = id1.compareToIgnoreCase(id2);
            }
        }

        return i;
    }
}
