/*
 * A camera setting stored in SharedPreferences, with parallel arrays of display entries and stored
 * values read from XML attributes. The stored value is loaded lazily on the first getValue and
 * cached until reloadValue clears the flag. setValue accepts only strings found among the entry
 * values and writes them through with apply. filterUnsupported prunes both arrays together, so
 * index i keeps pairing an entry with its value.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ListPreference extends CameraPreference {
    private CharSequence[] mEntries;

    private CharSequence[] mEntryValues;

    private String mValue;

    private final String mDefaultValue;
    private final String mKey;

    /**
     * Cache flag: while false, the next getValue rereads SharedPreferences.
     */
    private boolean mLoaded = false;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.ListPreference, 0, 0);

        // Styleable indices: 0 default value, 1 entries, 2 entry values, 3 key
        mKey = Util.checkNotNull(attributes.getString(3));
        mDefaultValue = attributes.getString(0);
        setEntries(attributes.getTextArray(1));
        setEntryValues(attributes
                .getTextArray(2));

        attributes.recycle();
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntries(CharSequence[] entries) {
        // Null becomes an empty array, so loops over length never see null.
        mEntries = entries != null ? entries : new CharSequence[0];
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues != null ? entryValues : new CharSequence[0];
    }

    public String getValue() {
        if (!mLoaded) {
            // Falls back to the XML default when nothing is stored under the key.
            mValue = getSharedPreferences().getString(mKey, mDefaultValue);
            mLoaded = true;
        }
        return mValue;
    }

    public void setValue(String value) {
        // A value absent from the entry values throws before anything is cached or stored.
        if (findIndexOfValue(value) < 0)
            throw new IllegalArgumentException();
        mValue = value;
        persistStringValue(value);
    }

    public void setValueIndex(int index) {
        switch (mKey) {
            case "pref_camera_focusmode_key":
                break;
            case "pref_camera_imagemode_key":
                break;
            case "pref_camera_flashmode_key":
                break;
            default:
                break;
        }
        // index must lie within mEntryValues, or the array access throws.
        setValue(mEntryValues[index].toString());
    }

    /**
     * Linear scan using Util.equals; returns the first match, or -1 when absent.
     */
    public int findIndexOfValue(String value) {
        if (mEntryValues != null) {
            for (int i = 0, n = mEntryValues.length; i < n; i++) {
                if (Util.equals(mEntryValues[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getEntry() {
        // Relies on the current value being listed; an unlisted value gives index -1 and the
        // access throws.
        return mEntries[findIndexOfValue(getValue())].toString();
    }

    protected void persistStringValue(String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(mKey, value);
        // apply writes asynchronously; mValue is already updated, so reads through this object see
        // the new value at once.
        editor.apply();
    }

    @Override
    public void reloadValue() {
        mLoaded = false;
    }

    public void filterUnsupported(List<String> supported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        for (int i = 0, n = mEntryValues.length; i < n; i++) {
            // Example: values {auto, on, off} with supported [auto, off] keep items 0 and 2 in
            // order. mEntries must be at least as long as mEntryValues.
            if (supported.indexOf(mEntryValues[i].toString()) >= 0) {
                entries.add(mEntries[i]);
                entryValues.add(mEntryValues[i]);
            }
        }
        int n = entries.size();
        mEntries = entries.toArray(new CharSequence[n]);
        mEntryValues = entryValues.toArray(new CharSequence[n]);
    }
}
