package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EulaGateTest {
	private static final String HOME = "com.zenvetia.bcr.worldcard.main.WorldCard";

	@Before
	public void setUp() {
		OldApp.freshPreferences();
	}

	private Global global() {
		return (Global) RuntimeEnvironment.getApplication();
	}

	/** Runs the licence gate and returns the screen it goes on to. */
	private Intent runGate(Class<? extends ActiveLicenseChecker> aGate) {
		ActiveLicenseChecker gate = Robolectric.buildActivity(aGate).setup().get();
		assertTrue(gate.isFinishing());
		return shadowOf(gate).getNextStartedActivity();
	}

	@Test
	public void acceptingTheEulaLeadsThroughTheGateToTheHomeScreenUnpaid() {
		Eula eula = OldApp.acceptEula();

		assertTrue(PreferenceInfo.getInstance().getEulaValue(eula));
		assertEquals(ActiveLicenseChecker.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
		Intent home = runGate(ActiveLicenseChecker.class);
		assertEquals(HOME, home.getComponent().getClassName());
		assertFalse(global().mIsLitePurchased);
	}

	@Test
	public void theGateCountsAPaymentFileOfThePurchaseAccountAsPaid() {
		Global global = global();
		String dataDir = global.getApplicationInfo().dataDir + File.separator;
		JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), global.getPackageName().getBytes(), "full".getBytes(), "someone@example.com".getBytes());
		runGate(ActiveLicenseChecker.class);
		assertFalse(global.mIsLitePurchased);

		String account = CommonUtility.getBuyAccount(global);
		JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), global.getPackageName().getBytes(), "full".getBytes(), account.getBytes());
		runGate(ActiveLicenseChecker.class);
		assertTrue(global.mIsLitePurchased);
	}

	@Test
	public void anActivationWithoutItsLicenceFileAndTheStoreGateStayUnpaid() {
		Global global = global();
		PreferenceInfo.getInstance().setActivationMode(global, 1);
		PreferenceInfo.getInstance().setActivationAccount(global, "02:00:00:00:00:00");
		runGate(ActiveLicenseChecker.class);
		assertFalse(global.mIsLitePurchased);

		global.mIsLitePurchased = true;
		Intent home = runGate(ArmLicenseChecker.class);
		assertFalse(global.mIsLitePurchased);
		assertEquals(HOME, home.getComponent().getClassName());
	}
}
