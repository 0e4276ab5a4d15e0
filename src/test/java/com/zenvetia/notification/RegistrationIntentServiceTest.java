/*
 * Runs RegistrationIntentService twice through Robolectric's handleIntent and reads what each run
 * left in the application's default shared preferences under REGISTER_ID, REGISTER_LANG and
 * REGISTER_LOCAL.
 */
package com.zenvetia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration: a run registers with the hub and stores the registration id, the
 * language and the country; a run in another language registers again.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

	@Test
	public void aRunStoresItsRegistrationAndAnotherLanguageRegistersAgain() {
		// One preferences handle serves both runs, since the service's results land in these same
		// default preferences.
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).handleIntent();
		// The empty default makes a missing id fail the length check below.
		String first = stored.getString("REGISTER_ID", "");
		assertTrue(first.length() > 0);
		assertEquals("EN", stored.getString("REGISTER_LANG", null));
		assertEquals("US", stored.getString("REGISTER_LOCAL", null));

		// Switching the qualifiers to Chinese in Taiwan before the second run is what must make
		// the service store ZH-HANT and TW.
		RuntimeEnvironment.setQualifiers("zh-rTW");
		Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).handleIntent();
		assertEquals("ZH-HANT", stored.getString("REGISTER_LANG", null));
		assertEquals("TW", stored.getString("REGISTER_LOCAL", null));
		// Using first as the default makes a missing id count as unchanged, so this check fails
		// instead of passing.
		assertTrue(!first.equals(stored.getString("REGISTER_ID", first)));
	}
}
