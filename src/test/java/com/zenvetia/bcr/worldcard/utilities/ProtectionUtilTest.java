package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProtectionUtilTest {

    /** The gate of every add-card action: closed on a fresh install, open only for the buyer. */
    @Test
    public void freshInstallIsRefusedAndOnlyTheBuyersPaymentFilePasses() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));
        byte[] dataDir = (app.getApplicationInfo().dataDir + File.separator).getBytes();

        assertFalse(ProtectionUtil.checkLicense(app));

        // A payment file of another account, or an activation mode without its licence file, opens nothing.
        JNISDK_LITE.GeneratePaymentFile(dataDir, app.getPackageName().getBytes(), "bcr_license".getBytes(), "other@example.com".getBytes());
        assertFalse(ProtectionUtil.checkLicense(app));
        AppPreferenceManager.getInstance().setActivationMode(app, 1);
        assertFalse(ProtectionUtil.checkLicense(app));

        // What the purchase writes (Payment): the payment file of the buying account, mode 4.
        JNISDK_LITE.GeneratePaymentFile(dataDir, app.getPackageName().getBytes(), "bcr_license".getBytes(),
                CommonUtility.getBuyAccount(app).getBytes());
        AppPreferenceManager.getInstance().setActivationMode(app, 4);
        assertTrue(ProtectionUtil.checkLicense(app));
    }
}
