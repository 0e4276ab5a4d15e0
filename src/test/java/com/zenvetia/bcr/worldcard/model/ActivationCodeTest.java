package com.zenvetia.bcr.worldcard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activation code (job: buy the full version or enter an activation code): the registration goes
 * to the licence server that the setting names, which refuses it, and no licence is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {

    private LicenseServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = LicenseServer.start(0);
        System.setProperty("worldcard.license.server", mServer.getAddress());
    }

    @After
    public void stopServer() {
        System.clearProperty("worldcard.license.server");
        mServer.stop();
    }

    @Test
    public void activationCodeIsRefusedAndNoLicenceIsKept() {
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/";
        String deviceId = "USER@EXAMPLE.COM";
        String post = PPLicenseChecker.getUrlData(PPLicenseChecker.PARAM_CMD_REGISTER, "1234567812345678", deviceId,
                PPLicenseChecker.PARAM_DTYPE_ANDROID, "user@example.com");

        // the address the settings screen posts to; only its path reaches the server
        int code = new PPLicenseChecker().doServerChecker(
                "https://license-server.example/Register/PPRManage.dll?v=100&dt=YOUR_APP_TOKEN", post, deviceId, dataDir);

        assertEquals(PPLicenseChecker.RET_NOFOUND, code);
        assertTrue(JNISDK_LITE.VerifyPaymentFile2(dataDir.getBytes(), deviceId.toCharArray()) < 0);
    }
}
