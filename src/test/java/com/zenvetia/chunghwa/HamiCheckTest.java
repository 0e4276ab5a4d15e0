/*
 * Runs a LicenseServer for each test and points the worldcard.license.server system property at
 * its address. The property is cleared and the server stopped afterwards. The test waits for the
 * Verification activity to finish on its own, then checks its cancelled result, the activation
 * mode and the absence of lite2.dat in the data directory.
 */
package com.zenvetia.chunghwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Carrier (Hami) licence check: without a carrier the phone has no
 * subscriber ID, the licence server that the setting names refuses the check, and the app stays
 * unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
public class HamiCheckTest {

    private LicenseServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = LicenseServer.start(0);
        // Set before the test builds Verification and cleared in stopServer, so that no later test
        // sees this server's address.
        System.setProperty("worldcard.license.server", mServer.getAddress());
    }

    @After
    public void stopServer() {
        System.clearProperty("worldcard.license.server");
        mServer.stop();
    }

    @Test
    public void checkWithoutCarrierIsRefused() throws Exception {
        Activity verification = Robolectric.buildActivity(Verification.class).setup().get();
        // Waits up to about 5 seconds (100 rounds of 50 ms), sleeping before each idle so that
        // work finished off the main thread can post its answer first.
        for (int i = 0; i < 100 && !verification.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowActivity shadow = shadowOf(verification);
        assertTrue(verification.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // The result intent still carries the result-code extra, holding an empty string.
        assertEquals("", shadow.getResultIntent().getStringExtra(HamiLicenseChecker.RESULT_CODE));
        assertEquals(0, AppPreferenceManager.getActivationMode(verification));
        // No lite2.dat is left behind, the same file PaymentTest checks for after a failed
        // purchase.
        assertFalse(new File(verification.getApplicationInfo().dataDir, "lite2.dat").exists());
    }
}
