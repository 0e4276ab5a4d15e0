package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.Comparator;

/**
 * Names that StringUtil.isValid rejects sort first. Two rejected names compare as equal.
 */
public class CategoryNameComparatorNoCase implements Comparator<GroupModel> {

    @Override
    public int compare(GroupModel cm1, GroupModel cm2) {
        if (!StringUtil.isValid(cm1.mNameExt))
            return StringUtil.isValid(cm2.mNameExt) ? -1 : 0;
        else if (!StringUtil.isValid(cm2.mNameExt))
            return 1;

        int caseDiff = 0;
        for (int i = 0; (i < cm1.mNameExt.length()) && (i < cm2.mNameExt.length()); i++) {
            int a = String.valueOf(cm1.mNameExt.charAt(i)).compareToIgnoreCase(String.valueOf(cm2.mNameExt.charAt(i)));

            if (a != 0) {
                return a;
            }
            else if (cm1.mNameExt.length() < cm2.mNameExt.length()) {
                if (i == cm1.mNameExt.length() - 1) return -1; // shorter names first
            }
            else if (cm2.mNameExt.length() < cm1.mNameExt.length()) {
                if (i == cm2.mNameExt.length() - 1) return 1; // shorter names first
            }
            else if (caseDiff == 0) {
                // same length and same letter here ignoring case: the first letter that differs in
                // case decides only when the whole names match ignoring case
                caseDiff = String.valueOf(cm1.mNameExt.charAt(i)).compareTo(String.valueOf(cm2.mNameExt.charAt(i)));
            }
        }

        return caseDiff;
    }
}
