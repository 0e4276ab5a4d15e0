/*
 * Checks the card list's add buttons in MainActivity on this unpaid build. At first the camera
 * button must start a camera activity. Once the trial count is marked as spent through the
 * JNISDK_LITE calls, it must start nothing and show a dialog instead. Type-in must show the
 * lite-limit message once twenty cards are stored. setUp makes AsyncTasks run at once, so the work
 * a screen starts is finished within each click.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.camera.Camera;
import com.zenvetia.camerav2api.CameraV2Activity;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/**
 * The card list's add buttons on an unpaid install: the camera opens while trial uses are left,
 * and the lite warning shows instead once the trial count is spent or the copy holds the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialGateTest {

    @Before
    public void setUp() {
        // Runs every AsyncTask inline on the calling thread, so a click's background work is done
        // when performClick returns; tearDown resets this so other tests get the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        DatabaseBase.closeDatabase();
    }

    private static CardHolderFragment cardList(MainActivity aMain) {
        // Idles first so that the pager adapter has created the card list fragment before its
        // field is read.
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
        // The test accepts either of the two camera activities as a pass.
        assertEquals(true, target.equals(Camera.class.getName()) || target.equals(CameraV2Activity.class.getName()));

        byte[] dataDir = FileManager.PRIVATE_ROOT_PATH.getBytes();
        // Marks the trial as spent using the private root path as bytes, together with the count
        // that GetCount reads from that same path.
        JNISDK_LITE.OverTrialTimes(dataDir, "spent".toCharArray(), JNISDK_LITE.GetCount(dataDir, 1));
        cardList(main).mFabCamera.performClick();
        // After that, the same click must start no activity and show a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void typeInShowsTheLiteWarningOnceTheCopyHoldsTheLimit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty stored cards, which the test expects to reach the lite version's card limit.
        for (int i = 0; i < 20; i++) {
            CardModel card = new CardModel();
            card.mID = "card" + i;
            DBManager.mCard.insertCompletedCard(main, card, false, true, false);
        }

        ViewGroup menu = cardList(main).mFabAdd;
        // The last child of the add menu is clicked first to open the menu, so the Type in item
        // can then be found by its text.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        ArrayList<View> typeIn = new ArrayList<>();
        menu.findViewsWithText(typeIn, "Type in", View.FIND_VIEWS_WITH_TEXT);
        typeIn.get(0).performClick();
        // No editor is started; instead, the alert shows the lite-limit tip.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.Tip_LiteVersionLimit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
