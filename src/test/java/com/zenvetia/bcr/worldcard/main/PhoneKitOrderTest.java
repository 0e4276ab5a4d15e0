package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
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
 * The PhoneKit promotion of the lite version (job O25): its "input code" button takes the order's
 * code to the licence server that the setting names, which refuses it, and the PhoneKit stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneKitOrderTest {

	@Test
	public void thePhoneKitOrderCodeIsRefused() throws Exception {
		LicenseServer server = LicenseServer.start(0);
		System.setProperty("worldcard.license.server", server.getAddress());
		try {
			OldApp.acceptEula();
			Global global = (Global) RuntimeEnvironment.getApplication();
			WorldCard home = OldJobsTest.home();
			shadowOf(home).clearNextStartedActivities();
			CommonUtility.showPhoneKitAdvertisement(home, global.mIsLitePurchased);
			PromotionAdActivity promotion = Robolectric.buildActivity(PromotionAdActivity.class,
					shadowOf(home).getNextStartedActivity()).setup().get();
			promotion.findViewById(R.id.ad_skip_button).performClick(); // "input code"
			AlertDialog register = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) register.findViewById(R.id.product_account)).setText("user@example.com");
			for (int field : new int[] { R.id.product_sn1, R.id.product_sn2, R.id.product_sn3, R.id.product_sn4 })
				((EditText) register.findViewById(field)).setText("1234");
			ShadowToast.reset();
			register.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Send
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}

			assertEquals(promotion.getString(R.string.main_ac_sn_notfound_warning), ShadowToast.getTextOfLatestToast());
			assertFalse(global.mIsLitePurchased);
			assertFalse(PreferenceInfo.getInstance().getPhoneKitADValue());
		} finally {
			System.clearProperty("worldcard.license.server");
			server.stop();
		}
	}
}
