package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that build their fragments anew in every onCreate and keep the fragments'
 * data in static fields (MainActivity, ExportActivity). The fragments' own state is left out of
 * the saved instance state: a recreated screen would otherwise get the old fragments back beside
 * the new ones it creates, and the pager adapter's fields would point at fragments that are not
 * shown.
 */
public class FragmentStateLossActivity extends FragmentActivity {

    /**
     * Key under which FragmentActivity keeps the fragment manager's state.
     */
    private static final String KEY_FRAGMENTS = "android:support:fragments";

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        aOutState.remove(KEY_FRAGMENTS);
    }
}
