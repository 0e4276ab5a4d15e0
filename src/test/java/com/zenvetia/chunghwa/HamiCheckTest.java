package com.zenvetia.chunghwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvetia.licenseserver.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Carrier (Hami) licence check (job: carrier licence check): without a carrier there is no
 * subscriber ID, and the licence server that the setting names refuses the check.
 */
@RunWith(RobolectricTestRunner.class)
public class HamiCheckTest {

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
    public void checkWithoutCarrierIsRefused() throws Exception {
        final Message[] result = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMsg) {
                result[0] = Message.obtain(aMsg);
            }
        };

        // Verification passes "" when the phone has no SIM
        new HamiLicenseChecker(handler, "").doHamiChecker();
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result[0]);
        assertEquals(HamiLicenseChecker.HAMI_CHECK_FINISH, result[0].what);
        assertEquals(HamiLicenseChecker.RESPONSE.FAIL, result[0].arg1);
        assertEquals("fail", ((HamiLicenseChecker.RDATA) result[0].obj).mResult);
    }
}
