/*
 * Hosts the advanced contact search screen. The layout supplies a container, and onCreate places a
 * new AdvancedSearchContactsFragment in it, but only on first creation. The public constants give
 * a request code and an extra key.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.advancedsearch.AdvancedSearchContactsFragment;

public class AdvancedSearchContactsActivity extends FragmentActivity {
    public static final int REQUEST_CODE_ADVANCED_SEARCH = 9040;

    public static final String LOCAL_MODE = "LOCAL_MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advancedsearchcontacts);

        // replace() leaves one fragment in the container. On recreation the restored fragment is
        // kept as it is.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_AdvancedSearchContactsFragment, AdvancedSearchContactsFragment.newInstance()).commit();
        }
    }
}
