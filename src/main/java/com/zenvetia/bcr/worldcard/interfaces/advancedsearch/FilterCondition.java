package com.zenvetia.bcr.worldcard.interfaces.advancedsearch;

import java.util.ArrayList;

/**
 * One advanced search condition, as SearchContactsActivity reads it.
 * mFiledType: 0 name, 1 company, 2 department, 3 job title, 4 phone, 5 address, 6 e-mail, 7 web,
 * 8 IM, 9 sex, 10 note, 13 dates, 12 categories (mValues: group IDs), 18 created and 19 modified
 * between mValue1 and mValue2 (yyyy-MM-dd, either may be empty); 9999 is skipped.
 * mCondition joins it to the conditions before it: 0 AND, 1 OR.
 */
public class FilterCondition
{
    public int mFiledType;
    public int mCondition;
    public String mValue1;
    public String mValue2;
    public ArrayList<String> mValues = new ArrayList<String>();
}
