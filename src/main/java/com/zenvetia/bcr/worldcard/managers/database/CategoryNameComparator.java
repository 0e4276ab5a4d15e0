/*
 * Orders GroupModel objects by mNameExt without regard to case, reducing the result to -1, 0 or 1.
 * A null model, or one whose name is null or empty, sorts after every named model and ties with
 * any other unnamed model.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.Comparator;

public class CategoryNameComparator implements Comparator<GroupModel>
{

    @Override
    public int compare(GroupModel cm1, GroupModel cm2)
    {
        int returnInt = 0;
        
        if (cm1 != cm2)
        {
            // A null model ranks as an unnamed one: it ties with an unnamed model, otherwise it
            // sorts after (1 here, -1 in the mirrored branch).
            if (cm1 == null && cm2 != null)
            {
                if (cm2.mNameExt == null || cm2.mNameExt.length() == 0)
                    returnInt = 0;
                else
                    returnInt = 1;
            }
            else if (cm2 == null && cm1 != null)
            {
                if (cm1.mNameExt == null || cm1.mNameExt.length() == 0)
                    returnInt = 0;
                else
                    returnInt = -1;
            }
            else if (cm1 != null)
            {
                if ((cm1.mNameExt == null) || (cm1.mNameExt.length() == 0))
                {
                    // Side effect: in this branch a null or empty name on a compared model is
                    // replaced with "", so sorting normalises the models passed in.
                    cm1.mNameExt = "";

                    if ((cm2 != null) && ((cm2.mNameExt == null) || (cm2.mNameExt.length() == 0)))
                        cm2.mNameExt = "";
                    else
                        returnInt = 1;
                }
                else if ((cm2 != null) && ((cm2.mNameExt == null) || (cm2.mNameExt.length() == 0)))
                {
                    cm2.mNameExt = "";
                    returnInt = -1;
                }
                else
                {
                    // compareToIgnoreCase can return any magnitude, so it is reduced to its sign;
                    // "b" against "A" gives 1.
                    int rtn = cm1.mNameExt.compareToIgnoreCase(cm2.mNameExt);
                    if (rtn > 0)
                        returnInt = 1;
                    else if (rtn < 0)
                        returnInt = -1;
                    else
                        returnInt = 0;
                }
            }
        }
           
        return returnInt;
    }
}
