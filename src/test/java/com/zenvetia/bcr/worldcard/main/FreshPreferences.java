package com.zenvetia.bcr.worldcard.main;

import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * PreferenceInfo keeps the preferences it first opened in a static field, which outlives the
 * application Robolectric makes for each test: this points it at the test's own preferences.
 */
final class FreshPreferences {

	static void open() {
		try {
			Field preferences = PreferenceInfo.class.getDeclaredField("mPreferences");
			preferences.setAccessible(true);
			preferences.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		PreferenceInfo.init(RuntimeEnvironment.getApplication());
	}
}
