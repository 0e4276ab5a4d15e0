/*
 * Builds the camera settings preference tree and keeps stored preference version numbers current.
 * getPreferenceGroup inflates a preference resource, then prunes it against the Camera.Parameters
 * given to the constructor. A list preference is removed when the device supports one or no
 * values, or when one or no entries remain after filtering. A preference that survives but whose
 * current value is no longer listed is reset to its first entry. Static helpers stamp version
 * numbers into SharedPreferences and read or write the preferred camera id as a string.
 */
package com.zenvetia.dock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.zenvetia.camera.CameraPreference;
import com.zenvetia.camera.ListPreference;

import java.util.List;

/**
 * Provides utilities and keys for Camera settings.
 */
public class CameraSettings {

	public static final String KEY_FOCUS_MODE = "pref_link_camera_focusmode_key";
	public static final String KEY_IMAGE_MODE = "pref_link_camera_imageprocessmode_key";
	public static final String KEY_CAMERA_ID = "pref_camera_id_key";
	public static final String KEY_VERSION = "pref_version_key";
	public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
	public static final String KEY_SCENE_MODE = "pref_link_camera_scenemode_key";
	public static final String KEY_FLASH_MODE = "pref_link_camera_flashmode_key";

	public static final int CURRENT_VERSION = 4;
	public static final int CURRENT_LOCAL_VERSION = 1;

	private static final int NOT_FOUND = -1;

	private final Context mContext;
	private final Camera.Parameters mParameters;

	public CameraSettings(Activity activity, Camera.Parameters parameters) {
		mContext = activity;
		mParameters = parameters;
	}

	public PreferenceGroup getPreferenceGroup(int preferenceRes) {
		PreferenceInflater inflater = new PreferenceInflater(mContext);
		PreferenceGroup group =
				(PreferenceGroup) inflater.inflate(preferenceRes);

		initPreference(group);
		return group;
	}

	public static void removePreferenceFromScreen(PreferenceGroup group,
			String key) {
		removePreference(group, key);
	}

	private void initPreference(PreferenceGroup group) {
		ListPreference sceneModePref =
				group.findPreference(KEY_SCENE_MODE);

		// Focus and flash mode preferences are not looked up.
		ListPreference focusModePref = null;
		
		ListPreference flashModePref = null;

		// The supported scene mode list from Camera.Parameters is null when the device offers
		// none, and filterUnsupportedOptions then removes the preference.
		if (sceneModePref != null) {
			filterUnsupportedOptions(group,
					sceneModePref, mParameters.getSupportedSceneModes());
		}
		
		if (focusModePref != null) {
			filterUnsupportedOptions(group,
					focusModePref, mParameters.getSupportedFocusModes());
		}
		
		if (flashModePref != null) {
			filterUnsupportedOptions(group,
					flashModePref, mParameters.getSupportedFlashModes());
		}
	}

	/**
	 * Searches depth-first: nested groups are searched before the child itself is tested, and only
	 * the first ListPreference with a matching key is removed. It returns true at that point so
	 * that callers stop searching.
	 */
	private static boolean removePreference(PreferenceGroup group, String key) {
		for (int j = 0, n = group.size(); j < n; j++) {
			CameraPreference child = group.get(j);
			if (child instanceof PreferenceGroup) {
				if (removePreference((PreferenceGroup) child, key)) {
					return true;
				}
			}
			if (child instanceof ListPreference &&
					((ListPreference) child).getKey().equals(key)) {
				group.removePreference(j);
				return true;
			}
		}
		return false;
	}

	private void filterUnsupportedOptions(PreferenceGroup group,
			ListPreference pref, List<String> supported) {
		// Remove the preference if the supported !> 1
		if (supported == null || supported.size() <= 1) {
			removePreference(group, pref.getKey());
			return;
		}

		// Remove the preference if there is only one option left after
		// filtering out the unsupported ones.
		pref.filterUnsupported(supported);
		// Checked after filterUnsupported has run on the entries, so a preference left with a
		// single choice is dropped as well.
		if (pref.getEntries().length <= 1) {
			removePreference(group, pref.getKey());
			return;
		}

		// Set the value to the first entry if it is invalid.
		String value = pref.getValue();
		// A stored value that is no longer among the entries falls back to index 0.
		if (pref.findIndexOfValue(value) == NOT_FOUND) {
			pref.setValueIndex(0);
		}
	}
	
	/**
	 * Only the version number is written; no other keys change. Any stored version other than
	 * CURRENT_LOCAL_VERSION, including a missing key read as 0, is overwritten with 1.
	 */
	public static void upgradeLocalPreferences(SharedPreferences pref) {
		int version;
		try {
			// getInt throws ClassCastException when the key holds a non-int value, and that case
			// is treated as version 0.
			version = pref.getInt(KEY_LOCAL_VERSION, 0);
		} catch (Exception e) {
			version = 0;
		}

		if (version == CURRENT_LOCAL_VERSION) {
			return;
		}

		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
			editor.commit();
		}
	}

	/**
	 * Works like the local upgrade but with KEY_VERSION. For example, a stored 2 is simply
	 * replaced by 4, with no other keys touched.
	 */
	public static void upgradeGlobalPreferences(SharedPreferences pref) {
		int version;
		try {
			version = pref.getInt(KEY_VERSION, 0);
		} catch (Exception e) {
			e.printStackTrace();
			version = 0;
		}

		if (version == CURRENT_VERSION) {
			return;
		}

		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putInt(KEY_VERSION, CURRENT_VERSION);
			editor.commit();
		}
	}

	public static int readPreferredCameraId(SharedPreferences pref) {
		// The id is stored as a string. A missing key yields camera 0, and a non-numeric string
		// makes parseInt throw NumberFormatException.
		return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
	}

	public static void writePreferredCameraId(SharedPreferences pref,
			int cameraId) {
		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			// Stored as a decimal string to match the parse in readPreferredCameraId; commit
			// writes synchronously.
			editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
			editor.commit();
		}
	}



}
