package com.zenvetia.camera;

import android.app.Activity;

/**
 * Base of the capture screen: the search key and search requests open nothing while the camera
 * runs.
 */
public class NoSearchActivity extends Activity {

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
