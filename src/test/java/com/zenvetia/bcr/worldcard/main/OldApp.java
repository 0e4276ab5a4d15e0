package com.zenvetia.bcr.worldcard.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The old generation's state at the start of a test.
 */
final class OldApp {

	/**
	 * PreferenceInfo keeps the preferences it first opened in a static field, which outlives the
	 * application Robolectric makes for each test: this points it at the test's own preferences.
	 */
	static void freshPreferences() {
		try {
			Field preferences = PreferenceInfo.class.getDeclaredField("mPreferences");
			preferences.setAccessible(true);
			preferences.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		PreferenceInfo.init(RuntimeEnvironment.getApplication());
	}

	/** First start: the EULA accepted, which sets up the folders and the groups. */
	static Eula acceptEula() {
		freshPreferences();
		Eula eula = Robolectric.buildActivity(Eula.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return eula;
	}
}
