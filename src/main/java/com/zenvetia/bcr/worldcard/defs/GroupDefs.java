package com.zenvetia.bcr.worldcard.defs;

/**
 * Category constants.
 */
public class GroupDefs
{
    /** Above this many categories, opening the category drawer shows a wait spinner. */
    public static final int LIMIT_THRESHOLD_OF_CATEGORY = 50;

    /** Target category id meaning "all contacts" of the phone, no account group. */
    public static final Long LOCAL_CATEGORY_INDEX = -1L;

    /** Title of the Android contacts group that holds starred contacts. */
    public static final String STARRED_IN_ANDROID = "Starred in Android";
}
