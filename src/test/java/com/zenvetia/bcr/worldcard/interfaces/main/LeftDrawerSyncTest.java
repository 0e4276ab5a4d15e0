/*
 * Drives MainActivity under Robolectric with a stored account but no Google service, and checks
 * the drawer's manual sync, the logout tap and the account chooser dialog across an activity
 * rebuild. setUp runs AsyncTasks inline and opens the database. It records the account in
 * MySetting and in the AccountManager shadow, and routes any bind to SyncService to a real
 * service's binder; close undoes the system property and the database. The tests share static
 * state on MainActivity, LeftDrawerFragment and SyncService, and the logout test resets the
 * service's destroy flag in its finally block.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenvetia.bcr.worldcard.activities.CardScreensTest.findText;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.interfaces.setting.AccountFragment;
import com.zenvetia.bcr.worldcard.services.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The manual sync started from the left drawer's sync button, with no Google service on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LeftDrawerSyncTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Running AsyncTasks on the calling thread makes their background work finish inside the
        // click or idle that starts it, rather than on a pool thread the test would have to wait
        // for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, a spinner set to the item it already shows calls no listener.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The database is opened before MySetting is initialised and updated, and close shuts it
        // after each test.
        DatabaseBase.openDatabase(mApp);
        MySetting.init();
        MySetting.updateData(100, "someone@example.com");
        // The shadow AccountManager gets a Google-type account with the same name as the one just
        // stored in MySetting.
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("someone@example.com", "com.google"));
        // MainActivity binds SyncService; the binding hands it the service's own binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, SyncService.class),
                Robolectric.buildService(SyncService.class).create().get().onBind(null));
    }

    @After
    public void close() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        DatabaseBase.closeDatabase();
    }

    @Test
    public void syncFromTheDrawerEndsAsFailedSignInInTheListHeader() throws Exception {
        // setup runs create, start and resume; idling the main looper then lets the queued service
        // binding complete, which is what fills MainActivity.mSyncService.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MainActivity.mSyncService);

        String failed = activity.getString(R.string.Sync_refresh_message_sync_failed);
        // The failure text must be absent before the click, so finding it later shows that this
        // sync produced it.
        assertNull(findText(activity.getWindow().getDecorView(), failed));

        LeftDrawerFragment.mSyncImageView.performClick();
        // Polls up to 1000 rounds of about 10 ms and stops only once the service has stopped
        // syncing and the failure text has appeared; each round idles the main looper so posted
        // results reach the views.
        for (int i = 0; i < 1000 && (SyncService.isSyncing() || findText(activity.getWindow().getDecorView(), failed) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(findText(activity.getWindow().getDecorView(), failed));
        // -1: the sign-in failed (no network would be -3)
        assertEquals(-1, MainActivity.mLastSyncMessage.what);
        assertFalse(SyncService.isSyncing());
        // The bitmask is 0 only when the keep-screen-on bit is off, so the window must drop that
        // flag once the sync ends.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void logoutTappedWhileTheSyncServiceIsAwayClosesTheSpinnerAndOffersTheLogoutDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the service reference cleared, the logout path has no sync service to reach.
        MainActivity.mSyncService = null;
        try {
            ((View) activity.findViewById(R.id.tips_leftdrawer_login).getParent().getParent().getParent()).performClick();
            // The spinner is taken as the latest dialog straight after the click, before the
            // looper runs anything else.
            Dialog spinner = ShadowDialog.getLatestDialog();
            // Polls up to 500 rounds of about 10 ms until the logout fragment has been added.
            for (int i = 0; i < 500 && activity.getFragmentManager().findFragmentByTag("logout_fragment") == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertFalse(spinner.isShowing());
            assertNotNull(activity.getFragmentManager().findFragmentByTag("logout_fragment"));
        } finally {
            // The destroy flag lives on SyncService as static state, so it is reset even when an
            // assertion fails, and the next test starts with it false.
            SyncService.setDestroy(false);
        }
    }

    @Test
    public void theAccountListRebuiltWithItsActivityClosesForWantOfAHandlerToSignInThrough() {
        // A plain Activity hosts the chooser, and the handler reaches it only through setHandler;
        // recreate then builds a new activity whose restored fragment never had setHandler called.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        AccountFragment chooser = new AccountFragment();
        chooser.setHandler(new Handler(Looper.getMainLooper()));
        chooser.show(host.get().getFragmentManager(), "account_fragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.getDialog().isShowing());

        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // After the rebuild the fragment must be gone from the new manager and its dialog closed.
        assertNull(host.get().getFragmentManager().findFragmentByTag("account_fragment"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
