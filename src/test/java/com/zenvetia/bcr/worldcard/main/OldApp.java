package com.zenvetia.bcr.worldcard.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * The old generation's state at the start of a test.
 */
public final class OldApp {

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
	public static Eula acceptEula() {
		freshPreferences();
		Eula eula = Robolectric.buildActivity(Eula.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return eula;
	}

	/** The home screen as the licence gate opens it, on a host with a device's free storage and memory. */
	public static WorldCard home() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1048576L;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		WorldCard home = Robolectric.buildActivity(WorldCard.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}
}
