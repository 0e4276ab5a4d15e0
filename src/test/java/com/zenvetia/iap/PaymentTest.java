/*
 * Checks the Payment activity in two ways. Started plainly, it finishes without a result intent, a
 * payment file or an activation mode. Started with VERIFY_ENABLE, it starts another activity whose
 * BCR_LICENSE extra says whether a payment file counted. checkAtStart builds such a Payment and
 * reads that extra. The offline test writes payment files with JNISDK_LITE.GeneratePaymentFile for
 * different accounts before each check.
 */
package com.zenvetia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Buying the full version: the Play Store's billing service is not
 * here, so the purchase attempt ends not purchased and no payment file is written.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void purchaseAttemptEndsNotPurchased() {
        Activity payment = Robolectric.buildActivity(Payment.class).setup().get();
        // One idle of the main looper lets posted work run before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(payment.isFinishing());
        assertNull(shadowOf(payment).getResultIntent());
        assertFalse(new File(payment.getApplicationInfo().dataDir, "lite2.dat").exists());
        assertEquals(0, AppPreferenceManager.getActivationMode(payment));
    }

    private static boolean checkAtStart() {
        Intent check = new Intent(RuntimeEnvironment.getApplication(), Payment.class).putExtra(Payment.VERIFY_ENABLE, true);
        Activity payment = Robolectric.buildActivity(Payment.class, check).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity that Payment starts after its check carries the verdict as an extra.
        Intent main = shadowOf(payment).getNextStartedActivity();
        return main.getBooleanExtra("BCR_LICENSE", false);
    }

    @Test
    public void offlineOnlyAPaymentFileOfThePhonesAccountCounts() {
        // The data directory with a trailing separator, as GeneratePaymentFile is given it.
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + File.separator;
        // Gives the device a single Google account, the one whose payment file should count.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));

        // A payment file made for another account leaves the check negative.
        JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), "pkg".getBytes(), "bcr_license".getBytes(), "other@example.com".getBytes());
        assertFalse(checkAtStart());

        // Once a payment file is made for the device's own account, the check passes.
        JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), "pkg".getBytes(), "bcr_license".getBytes(), "user@example.com".getBytes());
        assertTrue(checkAtStart());
    }
}
