/*
 * Accepts the EULA, builds SettingActivity and fires the activation item's listener. It then fills
 * the account box and the four serial boxes of the register dialog and sends them to a local
 * LicenseServer named by a system property. It waits for a toast, then checks its text and that
 * Global's purchase flag and the stored activation mode are unchanged.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * An activation code entered on the settings screen goes to the licence server that the
 * setting names, which refuses it: the screen says the code is unknown and the app stays lite.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationScreenTest {

	@Test
	public void anActivationCodeEnteredInTheSettingsIsRefused() throws Exception {
		// start(0) takes a free port, and the property must be set before the send so the request
		// goes to this server.
		LicenseServer server = LicenseServer.start(0);
		System.setProperty("worldcard.license.server", server.getAddress());
		try {
			OldApp.acceptEula();
			Global global = (Global) RuntimeEnvironment.getApplication();
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			Preference code = settings.findPreference(settings.getString(R.string.main_setting_accode_key));
			code.getOnPreferenceClickListener().onPreferenceClick(code);
			AlertDialog register = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) register.findViewById(R.id.product_account)).setText("user@example.com");
			for (int field : new int[] { R.id.product_sn1, R.id.product_sn2, R.id.product_sn3, R.id.product_sn4 })
				((EditText) register.findViewById(field)).setText("1234");
			register.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Send
			// Stops at the first toast of any kind, so the text check below fails if some other
			// toast comes first.
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}

			assertEquals(settings.getString(R.string.main_ac_sn_notfound_warning), ShadowToast.getTextOfLatestToast());
			assertFalse(global.mIsLitePurchased);
			// The activation mode is read through the PreferenceInfo singleton; 0 here and a false
			// mIsLitePurchased together show that the refused code left the app lite.
			assertEquals(0, PreferenceInfo.getInstance().getActivationMode(global));
		} finally {
			System.clearProperty("worldcard.license.server");
			server.stop();
		}
	}
}
