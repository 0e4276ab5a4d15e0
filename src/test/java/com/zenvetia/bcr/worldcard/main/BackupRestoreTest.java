/*
 * Checks the settings screen's local backup and restore, with external storage mounted and its
 * free space registered, seeding cards through CardStore and counting them with a raw query over
 * WCCard. settle sleeps and idles in 20 ms steps so background work can post back, click fires a
 * preference listener by its key resource, and yes taps the newest dialog's positive button. A
 * second test checks that a card data path stored before the settings open is still stored after
 * they open.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.preference.Preference;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Backup and restore of a local zip from the settings screen; restore is for the full version.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * Loops in 20 ms steps until aMillis is reached, so 1500 gives 75 sleeps and idles; it always
	 * waits the full time, even when the work ends sooner.
	 */
	private static void settle(long aMillis) throws InterruptedException {
		for (long waited = 0; waited < aMillis; waited += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void click(SettingActivity aSettings, int aKey) {
		Preference preference = aSettings.findPreference(aSettings.getString(aKey));
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only the newest dialog is pressed, so each call must come right after the step that shows
	 * the dialog it means to confirm.
	 */
	private static void yes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static int cards(Global aGlobal) {
		// Counts distinct CardID values, so a card stored over several rows counts once.
		Cursor cursor = WCXF_Utility.getSQLiteDatabase(aGlobal, false).rawQuery("SELECT DISTINCT CardID FROM WCCard", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void aZipBackupRestoredGivesBackTheCards() throws Exception {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		// Registers a block count with half the blocks free and available for the external storage
		// directory, so any free-space query on it returns these numbers.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String ada = CardStore.save(global, "Ada", "Lovelace", "Engines", "1");
		String alan = CardStore.save(global, "Alan", "Turing", "Bletchley", "1");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// The backup needs its confirmation tap, then 1500 ms for the work to finish before the
		// cards are deleted.
		click(settings, R.string.main_setting_backup_backup_key);
		yes();
		settle(1500);
		WCXF_Utility.deleteCardRecord(global, null, ada);
		WCXF_Utility.deleteCardRecord(global, null, alan);
		assertEquals(0, cards(global));

		// The lite version may back up but not restore: it is told to buy the full version.
		click(settings, R.string.main_setting_backup_restore_key);
		AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.lite_warning), shadowOf(buy).getMessage().toString());
		buy.dismiss();
		global.mIsLitePurchased = true; // as a completed purchase sets it
		click(settings, R.string.main_setting_backup_restore_key);
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Picks the first row of the chooser; the backup written above is the only one this test
		// made.
		shadowOf(chooser.getListView()).performItemClick(0);
		// Two confirmations follow the choice, with an idle between them so the second dialog is
		// showing before yes looks for it.
		yes();
		ShadowLooper.idleMainLooper();
		yes();
		settle(1500);
		assertEquals(2, cards(global));
	}

	@Test
	public void theCardDataPathChosenEarlierIsKeptWhenTheSettingsOpen() throws Exception {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The directory is created under the cache directory, so the stored path names a folder
		// that exists.
		File second = new File(global.getCacheDir(), "sdcard2");
		second.mkdirs();
		PreferenceInfo.getInstance().setCardDataPathValue(global, second.getPath());

		Robolectric.buildActivity(SettingActivity.class).setup();

		// Building the settings activity must leave the stored path as it was.
		assertEquals(second.getPath(), PreferenceInfo.getInstance().getCardDataPathValue(global));
	}
}
