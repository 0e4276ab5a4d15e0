package com.zenvetia.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * A camera setting read from a preference XML. Its value lives in the camera preferences
 * (ComboPreferences).
 */
public abstract class CameraPreference {
    private final Context mContext;
    private SharedPreferences mSharedPreferences;

    public CameraPreference(Context aContext, AttributeSet aAttrs) {
        mContext = aContext;
    }

    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = new ComboPreferences(mContext);
        }
        return mSharedPreferences;
    }

    /**
     * Forgets a cached value, so the next read goes to the preferences again.
     */
    public abstract void reloadValue();
}
