/*
 * Reads and writes camera preferences through one SharedPreferences interface by routing each key
 * to one of two stores. Reads go through storeOf and writes through ComboEditor, and both use
 * isGlobal to pick the store. mLocal is shared state: it starts as the global store and changes
 * only when setLocalId is called, so setLocalId must run before per-camera values can be kept
 * apart. Editors and listener registrations bind to whichever local store is current at the moment
 * they are made.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Camera preferences in two stores: the global one (the app's default preferences) keeps the
 * camera choice and the settings version; the local one, one file per camera id, keeps every
 * other key. Reads look in the local store first, then in the global one.
 */
public class ComboPreferences implements SharedPreferences {
    private final SharedPreferences mGlobal;
    /**
     * Starts out as the same object as mGlobal, so before setLocalId every key, global or not,
     * reads from and writes to the app's default preferences.
     */
    private SharedPreferences mLocal;

    public ComboPreferences(Context aContext) {
        mGlobal = PreferenceManager.getDefaultSharedPreferences(aContext);
        mLocal = mGlobal;
    }

    private static boolean isGlobal(String aKey) {
        return "pref_camera_id_key".equals(aKey) || "pref_version_key".equals(aKey);
    }

    /**
     * Keys written from now on, other than the global ones, go to the store of this camera.
     */
    public void setLocalId(Context aContext, int aCameraId) {
        // For camera id 1 this opens the private file named as the package name followed by
        // "_preferences_1". Each camera id gets its own file.
        mLocal = aContext.getSharedPreferences(
                aContext.getPackageName() + "_preferences_" + aCameraId, Context.MODE_PRIVATE);
    }

    public SharedPreferences getGlobal() {
        return mGlobal;
    }

    public SharedPreferences getLocal() {
        return mLocal;
    }

    private SharedPreferences storeOf(String aKey) {
        // A global key is always read from the global store. Any other key is read from the local
        // store only when that store holds it; otherwise it comes from the global store, and the
        // caller's default is returned if the global store lacks it too.
        if (isGlobal(aKey) || !mLocal.contains(aKey)) {
            return mGlobal;
        }
        return mLocal;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<String, Object>(mGlobal.getAll());
        // Global entries go in first, so on a duplicate key the local value overwrites the global
        // one.
        all.putAll(mLocal.getAll());
        return all;
    }

    @Override
    public String getString(String aKey, String aDefValue) {
        return storeOf(aKey).getString(aKey, aDefValue);
    }

    @Override
    public Set<String> getStringSet(String aKey, Set<String> aDefValues) {
        return storeOf(aKey).getStringSet(aKey, aDefValues);
    }

    @Override
    public int getInt(String aKey, int aDefValue) {
        return storeOf(aKey).getInt(aKey, aDefValue);
    }

    @Override
    public long getLong(String aKey, long aDefValue) {
        return storeOf(aKey).getLong(aKey, aDefValue);
    }

    @Override
    public float getFloat(String aKey, float aDefValue) {
        return storeOf(aKey).getFloat(aKey, aDefValue);
    }

    @Override
    public boolean getBoolean(String aKey, boolean aDefValue) {
        return storeOf(aKey).getBoolean(aKey, aDefValue);
    }

    @Override
    public boolean contains(String aKey) {
        return mLocal.contains(aKey) || mGlobal.contains(aKey);
    }

    @Override
    public Editor edit() {
        // Both editors are taken now, so a later setLocalId does not redirect writes already
        // queued in this editor.
        return new ComboEditor(mGlobal.edit(), mLocal.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener aListener) {
        mGlobal.registerOnSharedPreferenceChangeListener(aListener);
        // The listener is attached to the store mLocal holds at this call; a later setLocalId does
        // not move it to the new store.
        mLocal.registerOnSharedPreferenceChangeListener(aListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener aListener) {
        mGlobal.unregisterOnSharedPreferenceChangeListener(aListener);
        mLocal.unregisterOnSharedPreferenceChangeListener(aListener);
    }

    /**
     * Sends each key to its own store; commit and apply write both stores.
     */
    private static class ComboEditor implements Editor {
        private final Editor mGlobalEditor;
        private final Editor mLocalEditor;

        ComboEditor(Editor aGlobalEditor, Editor aLocalEditor) {
            mGlobalEditor = aGlobalEditor;
            mLocalEditor = aLocalEditor;
        }

        private Editor editorOf(String aKey) {
            // Writes are routed by key name alone: a non-global key always goes to the local
            // store, even when its current value is only in the global store.
            return isGlobal(aKey) ? mGlobalEditor : mLocalEditor;
        }

        @Override
        public Editor putString(String aKey, String aValue) {
            editorOf(aKey).putString(aKey, aValue);
            return this;
        }

        @Override
        public Editor putStringSet(String aKey, Set<String> aValues) {
            editorOf(aKey).putStringSet(aKey, aValues);
            return this;
        }

        @Override
        public Editor putInt(String aKey, int aValue) {
            editorOf(aKey).putInt(aKey, aValue);
            return this;
        }

        @Override
        public Editor putLong(String aKey, long aValue) {
            editorOf(aKey).putLong(aKey, aValue);
            return this;
        }

        @Override
        public Editor putFloat(String aKey, float aValue) {
            editorOf(aKey).putFloat(aKey, aValue);
            return this;
        }

        @Override
        public Editor putBoolean(String aKey, boolean aValue) {
            editorOf(aKey).putBoolean(aKey, aValue);
            return this;
        }

        @Override
        public Editor remove(String aKey) {
            editorOf(aKey).remove(aKey);
            return this;
        }

        @Override
        public Editor clear() {
            mGlobalEditor.clear();
            mLocalEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // The global result is kept in a variable first so the local commit still runs;
            // inlining it before && would skip the local commit when the global one fails. The
            // method returns true only if both commits succeed.
            boolean global = mGlobalEditor.commit();
            return mLocalEditor.commit() && global;
        }

        @Override
        public void apply() {
            // Both stores are written asynchronously, and no result is reported for either.
            mGlobalEditor.apply();
            mLocalEditor.apply();
        }
    }
}
