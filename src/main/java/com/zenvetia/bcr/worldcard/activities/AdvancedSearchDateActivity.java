/*
 * Hosts the advanced date search screen. On first creation, onCreate puts a new
 * AdvancedSearchDateFragment into the layout's container, whose id is the same one the contacts
 * screen uses. The INTENT_ keys name the date extras, and the request code marks this screen's
 * results.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.advancedsearch.AdvancedSearchDateFragment;

public class AdvancedSearchDateActivity extends FragmentActivity {
    public static final int REQUEST_CODE_ADVANCED_SEARCH = 9050;

    public static final String INTENT_DATE_VALUE_TYPE = "INTENT_DATE_VALUE_TYPE";
    public static final String INTENT_DATE_TYPE = "INTENT_DATE_TYPE";
    public static final String INTENT_DATE_START = "INTENT_DATE_START";
    public static final String INTENT_DATE_END = "INTENT_DATE_END";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advancedsearch_date);

        // Skipped on recreation, because the fragment manager restores the fragment already in the
        // container; replacing it would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_AdvancedSearchContactsFragment, AdvancedSearchDateFragment.newInstance()).commit();
        }
    }
}
