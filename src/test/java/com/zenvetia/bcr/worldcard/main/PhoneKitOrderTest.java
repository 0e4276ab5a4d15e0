package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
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

import java.net.URI;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The PhoneKit promotion of the lite version: its "input code" button takes the order's
 * code to the licence server that the setting names, which refuses it, and the PhoneKit stays off;
 * the offers page, where the order server says ordering is open, leads to the order form, whose
 * order that server refuses.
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

	/** Lets the page's worker threads end until aDone holds, two seconds at most. */
	private static void until(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 100 && !aDone.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void theOffersPageReachesTheOrderFormAndTheOrderIsRefused() throws Exception {
		// The build points the setting at a free port of this machine: the order server stand-in takes it.
		LicenseServer server = LicenseServer.start(URI.create(System.getProperty("worldcard.supermarket.url")).getPort());
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei")); // the order form is offered in Taiwan
		try {
			OldApp.acceptEula();
			SettingActivity settings = OldJobsTest.open(OldJobsTest.home(), R.id.main_button_setting, SettingActivity.class);
			Preference offers = settings.findPreference(settings.getString(R.string.main_setting_operating_promotion_ad_key));
			offers.getOnPreferenceClickListener().onPreferenceClick(offers);
			PromotionAdActivity promotion = Robolectric.buildActivity(PromotionAdActivity.class,
					shadowOf(settings).getNextStartedActivity()).setup().get();
			View order = promotion.findViewById(R.id.ad_viatalk_info_image2);
			until(() -> order.hasOnClickListeners()); // ordering is open
			order.performClick();
			Intent started = shadowOf(promotion).getNextStartedActivity();
			assertEquals(PPMarketActivity.class.getName(), started.getComponent().getClassName());
			PPMarketActivity form = Robolectric.buildActivity(PPMarketActivity.class, started).setup().get();
			((EditText) form.findViewById(R.id.ppmarket_customer_name_editText)).setText("Ada Lovelace");
			((EditText) form.findViewById(R.id.ppmarket_customer_phone_editText)).setText("0912345678");
			CheckBox terms = (CheckBox) form.findViewById(R.id.ppmarket_treaty_checkbox);
			assertTrue(terms.isShown()); // on the first step, whose "next" it enables
			terms.setChecked(true);
			form.findViewById(R.id.ppmarket_step1_next).performClick();
			((EditText) form.findViewById(R.id.ppmarket_family_store_number_editText)).setText("001234");
			form.findViewById(R.id.ppmarket_step2_next).performClick();
			form.findViewById(R.id.ppmarket_step3_next).performClick(); // send the order
			String refused = form.getString(R.string.pp_order_send_fail);
			until(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

			assertEquals(refused, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			TimeZone.setDefault(zone);
			server.stop();
		}
	}
}
