package com.zenvetia.dock;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvetia.camera.CameraPreference;
import com.zenvetia.camera.ListPreference;

import java.util.ArrayList;

/**
 * A group of camera settings, as written in a preference XML; groups may nest.
 */
public class PreferenceGroup extends CameraPreference {
    private final ArrayList<CameraPreference> mChildren = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void addChild(CameraPreference aChild) {
        mChildren.add(aChild);
    }

    public void removePreference(int aIndex) {
        mChildren.remove(aIndex);
    }

    public CameraPreference get(int aIndex) {
        return mChildren.get(aIndex);
    }

    public int size() {
        return mChildren.size();
    }

    @Override
    public void reloadValue() {
        for (CameraPreference child : mChildren) {
            child.reloadValue();
        }
    }

    /**
     * The list setting with the key aKey, searched depth first through nested groups; null when
     * there is none.
     */
    public ListPreference findPreference(String aKey) {
        for (CameraPreference child : mChildren) {
            if (child instanceof ListPreference && ((ListPreference) child).getKey().equals(aKey)) {
                return (ListPreference) child;
            }
            if (child instanceof PreferenceGroup) {
                ListPreference found = ((PreferenceGroup) child).findPreference(aKey);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
