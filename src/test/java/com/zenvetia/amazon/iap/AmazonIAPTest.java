/*
 * Starts the Amazon purchase screen in the Robolectric host and checks that, once queued work has
 * run, a dialog is showing and the application's lite flag is still false.
 */
package com.zenvetia.amazon.iap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Buying the full version on the Amazon store: the store answers "not purchased", the
 * screen says so and the app stays lite.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest {

	@Test
	public void theAmazonPurchaseEndsNotPurchasedAndTheAppStaysLite() {
		// The cast only holds while the test application is a Global, and PreferenceInfo is
		// initialised with it before the activity is built.
		Global global = (Global) RuntimeEnvironment.getApplication();
		PreferenceInfo.init(global);
		Robolectric.buildActivity(AmazonIAP.class).setup().get();
		// Draining the main looper lets work posted during setup show the dialog before
		// getLatestDialog is read.
		ShadowLooper.idleMainLooper();

		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(warning);
		assertTrue(warning.isShowing());
		assertFalse(global.mIsLitePurchased);
	}
}
