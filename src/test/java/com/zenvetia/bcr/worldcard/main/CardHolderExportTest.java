/*
 * Drives the card holder's export menu in Robolectric tests. Each test saves two cards straight
 * into the database, opens the card holder from the home screen, checks every card and picks an
 * export mode from the dialog. The file test expects the lite warning at first. After setting the
 * purchase flag it exports again, takes the file path from the toast, deletes both cards and opens
 * that file in a new card holder to see them come back. The contacts test registers a fake
 * contacts provider and reads its data rows, so it can compare what each export wrote before and
 * after a payment file is generated.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.ExpandableListView;

import com.zenvetia.bcr.worldcard.activities.FakeContactsProvider;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Export of the checked cards to a vCard file, for the full version only, and to the
 * phone's contacts, into the phone's own account.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHolderExportTest {

	/** Checks every card of the card holder and exports them the way aMode of the export menu names. */
	private static void exportAll(CardHolderActivity aCardHolder, int aMode) {
		// The two clicks on the same button do different things in turn, so their order and count
		// matter: after one click the list is in selection mode with nothing checked.
		aCardHolder.findViewById(R.id.cardholder_button_manage).performClick(); // select mode
		aCardHolder.findViewById(R.id.cardholder_button_manage).performClick(); // check all
		// The export item opens a list dialog whose position aMode is clicked; the positive button
		// of that same dialog then starts the export.
		aCardHolder.findViewById(R.id.cardholder_export_item).performClick();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(aMode);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the export queued, so its dialog or toast exists when the
		// caller checks results.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void twoCardsExportedToAVCardFileOfTheFullVersionAndImportedBack() throws Exception {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String ada = CardStore.save(global, "Ada", "Lovelace", "Engines", "1");
		String alan = CardStore.save(global, "Alan", "Turing", "Bletchley", "1");
		WorldCard home = OldJobsTest.home();
		CardHolderActivity cardHolder = OldJobsTest.open(home, R.id.main_button_manage, CardHolderActivity.class);
		exportAll(cardHolder, 1); // vCard: the lite version is told to buy the full version
		// The message of the latest alert dialog must be exactly the lite warning string.
		assertEquals(cardHolder.getString(R.string.lite_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		global.mIsLitePurchased = true; // as a completed purchase sets it
		cardHolder = OldJobsTest.open(home, R.id.main_button_manage, CardHolderActivity.class);
		exportAll(cardHolder, 1);
		// The toast's text is split on newlines and its last line is taken as the exported file's
		// path; a one-line toast gives its whole text.
		String[] told = ShadowToast.getTextOfLatestToast().split("\n");
		// Both saved cards are removed by the IDs save returned, so the names seen after the
		// import come from the file.
		WCXF_Utility.deleteCardRecord(global, null, ada);
		WCXF_Utility.deleteCardRecord(global, null, alan);
		// An ACTION_VIEW intent with a file URI opens the card holder the way another app would
		// hand it the exported file.
		cardHolder = Robolectric.buildActivity(CardHolderActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(told[told.length - 1])))).setup().get();
		// 100 rounds of a 20 ms sleep and a main looper idle, about two seconds in all, give the
		// import's background work time to post its results.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Both display names must be back, in the order given.
		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), OldJobsTest.names(cardHolder));
	}

	/** Exports every card of a new card holder to the phone's contacts. */
	private static void exportToContacts(WorldCard aHome) throws InterruptedException {
		exportAll(OldJobsTest.open(aHome, R.id.main_button_manage, CardHolderActivity.class), 0); // to contacts
		// Exporting to contacts first asks for a target account in a dialog built around an
		// expandable list.
		ExpandableListView accounts = (ExpandableListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.accountexpand);
		accounts.performItemClick(null, 1, 0); // the phone's account, first category
		// Waited out before the caller queries the contacts provider, so the export's inserts have
		// landed.
		OldJobsTest.settle(1000);
	}

	/** aColumn of the phone's contact data rows of aMimeType, in order. */
	private static List<String> rows(Global aGlobal, String aMimeType, String aColumn) {
		// Only data rows of aMimeType are selected, and they are sorted by aColumn itself, so the
		// list is in that column's order, not in insertion order.
		Cursor rows = aGlobal.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { aColumn },
				"mimetype=?", new String[] { aMimeType }, aColumn);
		List<String> values = new ArrayList<String>();
		// Each row has one column; no rows gives an empty list.
		while (rows.moveToNext())
			values.add(rows.getString(0));
		rows.close();
		return values;
	}

	@Test
	public void cardsExportedToThePhoneContactsKeepTheirCompaniesOnlyOnceBought() throws Exception {
		// Registers the fake provider under the contacts authority, so both the export's inserts
		// and the queries in rows() reach it.
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		CardStore.save(global, "Ada", "Lovelace", "Engines", "1");
		CardStore.save(global, "Alan", "Turing", "Bletchley", "1");
		WorldCard home = OldJobsTest.home();

		exportToContacts(home); // the lite version: names only, then the lite warning
		// data2 of the structured-name rows holds the given names; sorted, the two come out in
		// alphabetical order.
		assertEquals(Arrays.asList("Ada", "Alan"), rows(global, StructuredName.CONTENT_ITEM_TYPE, "data2"));
		// Without the purchase the export writes no organization row at all.
		assertEquals(Arrays.asList(), rows(global, Organization.CONTENT_ITEM_TYPE, "data1"));
		assertEquals(global.getString(R.string.lite_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The data directory with a trailing separator, the package name, the word full and the
		// buy account are passed as bytes to the native call that writes the payment file.
		String dataDir = global.getApplicationInfo().dataDir + File.separator; // what the purchase writes
		JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), global.getPackageName().getBytes(), "full".getBytes(),
				CommonUtility.getBuyAccount(global).getBytes());
		// A second export once the payment file exists writes the two companies as organization
		// rows, sorted alphabetically by rows().
		exportToContacts(home);
		assertEquals(Arrays.asList("Bletchley", "Engines"), rows(global, Organization.CONTENT_ITEM_TYPE, "data1"));
	}
}
