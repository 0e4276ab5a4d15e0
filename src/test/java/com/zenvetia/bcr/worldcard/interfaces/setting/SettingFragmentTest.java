/*
 * Opens SettingActivity under Robolectric and works its preference items the way a tap would.
 * click fires a preference's listener and returns the newest alert dialog, choose picks a row in
 * that dialog's list, and settingUpdateSent scans the broadcasts the application has sent. Tests
 * read results back through AppPreferenceManager and through the preferences' summaries, titles
 * and enabled state. The activation test starts a local LicenseServer on a free port and points
 * the app at it through a system property, clearing both in finally.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.SettingActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.licenseserver.LicenseServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Settings: the sort, index and password items of the settings
 * screen, as a person picks them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Rebuilt before every test by openSettings, so no dialog or preference state carries over
     * between tests.
     */
    private SettingActivity mActivity;
    private SettingFragment mFragment;

    @Before
    public void openSettings() {
        mActivity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The fragment is looked up by its container id, so it must already be attached when setup
        // returns.
        mFragment = (SettingFragment) mActivity.getFragmentManager().findFragmentById(R.id.frameLayout_SettingFragment);
    }

    private AlertDialog click(String aKey) {
        Preference preference = mFragment.findPreference(aKey);
        // Calls the click listener directly rather than clicking a view, then idles the main
        // looper so the dialog it shows exists before it is fetched.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void choose(String aKey, int aItem) {
        // performItemClick on the dialog's ListView chooses row aItem, and the extra idle lets the
        // choice's handler finish.
        shadowOf(click(aKey).getListView()).performItemClick(aItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any broadcast so far carried the update action with setting_update set to true; the
     * list holds every broadcast from the application, not just those of the latest step.
     */
    private boolean settingUpdateSent() {
        List<Intent> sent = shadowOf(mActivity.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("com.zenvetia.update".equals(intent.getAction()) && intent.getBooleanExtra("setting_update", false)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sortAndIndexChoicesAreKeptAndTheCardListIsToldToReload() {
        choose("operating_sortby_key", 1);
        // Row 1 stores sort field 1, and the summary switches to the company label.
        assertEquals(1, AppPreferenceManager.getSortField(mActivity));
        assertEquals(mActivity.getString(R.string.Menu_sort_field_company), mFragment.findPreference("operating_sortby_key").getSummary());
        assertTrue(settingUpdateSent());

        // the index list shows English first; it is index mode 5
        choose("operating_index_key", 0);
        assertEquals(5, AppPreferenceManager.getIndexMode(mActivity));
        assertEquals(mActivity.getString(R.string.Menu_index_mode_english_summary), mFragment.findPreference("operating_index_key").getSummary());
    }

    @Test
    public void sortingByTimeTurnsTheIndexOffAndByNameOn() {
        Preference index = mFragment.findPreference("operating_index_key");

        // Row positions and stored values differ: row 3 stores 4 and row 2 stores 5, and both
        // disable the index item, while row 0 stores 0 and enables it again.
        choose("operating_sortby_key", 3);
        assertEquals(4, AppPreferenceManager.getSortField(mActivity));
        assertFalse(index.isEnabled());

        choose("operating_sortby_key", 2);
        assertEquals(5, AppPreferenceManager.getSortField(mActivity));
        assertFalse(index.isEnabled());

        choose("operating_sortby_key", 0);
        assertEquals(0, AppPreferenceManager.getSortField(mActivity));
        assertTrue(index.isEnabled());
    }

    /**
     * A null aSecond leaves the second box untouched, which is how the clearing step is driven
     * once a password is set.
     */
    private void enterPassword(String aFirst, String aSecond) {
        AlertDialog dialog = click("app_password_key");
        ((EditText) dialog.findViewById(R.id.password_step_one_value)).setText(aFirst);
        if (aSecond != null) {
            ((EditText) dialog.findViewById(R.id.password_step_two_value)).setText(aSecond);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordIsSetOnlyWhenBothEntriesMatchAndClearedOnlyWithIt() {
        // Mismatched entries store nothing and show the mismatch toast; matching three-character
        // entries are refused as too short; four matching characters are saved and the item's
        // title turns to clearing.
        enterPassword("1234", "4321");
        assertEquals("", AppPreferenceManager.getPasswordContent(mActivity));
        assertEquals(mActivity.getString(R.string.Menu_setting_password_error), ShadowToast.getTextOfLatestToast());

        enterPassword("123", "123");
        assertEquals("", AppPreferenceManager.getPasswordContent(mActivity));
        assertEquals(mActivity.getString(R.string.Menu_setting_password_error_length), ShadowToast.getTextOfLatestToast());

        enterPassword("1234", "1234");
        assertEquals("1234", AppPreferenceManager.getPasswordContent(mActivity));
        assertEquals(mActivity.getString(R.string.Menu_setting_app_clear_password_title), mFragment.findPreference("app_password_key").getTitle());

        // once set, the item clears it, and only with the password
        enterPassword("9999", null);
        // A wrong entry leaves the stored password as it was.
        assertEquals("1234", AppPreferenceManager.getPasswordContent(mActivity));
        enterPassword("1234", null);
        assertEquals("", AppPreferenceManager.getPasswordContent(mActivity));
    }

    @Test
    public void activationCodeIsRefusedByTheLicenceServerAndTheAppStaysUnlicensed() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress gives the address the app reads
        // from the property.
        LicenseServer server = LicenseServer.start(0);
        System.setProperty("worldcard.license.server", server.getAddress());
        try {
            AlertDialog dialog = click("main_setting_accode_key");
            ((EditText) dialog.findViewById(R.id.product_account)).setText("user@example.com");
            // All four serial boxes get the same four digits.
            for (int id : new int[] { R.id.product_sn1, R.id.product_sn2, R.id.product_sn3, R.id.product_sn4 }) {
                ((EditText) dialog.findViewById(id)).setText("1234");
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TextView error = (TextView) dialog.findViewById(R.id.active_code_error_message);
            // Polls up to 100 rounds of 50 ms until the error view has text, since the server's
            // reply arrives after the click returns.
            for (int i = 0; i < 100 && error.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(mActivity.getString(R.string.Menu_active_code_error_sn_not_found), error.getText().toString());
            // Activation mode 0 and an item that is still enabled show that the refusal changed no
            // licence state.
            assertEquals(0, AppPreferenceManager.getActivationMode(mActivity));
            assertTrue(mFragment.findPreference("main_setting_accode_key").isEnabled());
        } finally {
            // The property is cleared before the server stops, so no later test reads the address
            // of a stopped server.
            System.clearProperty("worldcard.license.server");
            server.stop();
        }
    }
}
