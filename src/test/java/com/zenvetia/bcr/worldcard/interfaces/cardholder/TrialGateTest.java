package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.camera.Camera;
import com.zenvetia.camerav2api.CameraV2Activity;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The card list's camera button on an unpaid install: it opens the camera while trial uses are
 * left, and shows the lite warning instead once the trial count is spent.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialGateTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        DatabaseBase.closeDatabase();
    }

    private static CardHolderFragment cardList(MainActivity aMain) {
        shadowOf(Looper.getMainLooper()).idle();
        return aMain.mMainFragmentPagerAdapter.mCardHolderFragment;
    }

    @Test
    public void theCameraOpensOnlyWhileTrialUsesAreLeft() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cardList(main).mFabCamera.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        String target = started.getComponent().getClassName();
        assertEquals(true, target.equals(Camera.class.getName()) || target.equals(CameraV2Activity.class.getName()));

        byte[] dataDir = FileManager.PRIVATE_ROOT_PATH.getBytes();
        JNISDK_LITE.OverTrialTimes(dataDir, "spent".toCharArray(), JNISDK_LITE.GetCount(dataDir, 1));
        cardList(main).mFabCamera.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
