package com.zenvetia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JNISDK_LITETest {

    /** The data folder, as the callers pass it. */
    private static byte[] dataDir() {
        return (RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + File.separator).getBytes();
    }

    @Test
    public void trialCountGoesDownToRefusal() {
        int left = JNISDK_LITE.GetCount(dataDir(), 1);
        assertTrue(left > 1);

        JNISDK_LITE.OverTrialTimes(dataDir(), "a1b2c3d4e5".toCharArray(), left - 1);
        assertEquals(1, JNISDK_LITE.GetCount(dataDir(), 1));
        JNISDK_LITE.OverTrialTimes(dataDir(), "f6g7h8i9j0".toCharArray(), 1);
        assertEquals(0, JNISDK_LITE.GetCount(dataDir(), 2));
    }
}
