package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;

import com.zenvetia.bcr.worldcard.activities.FakeContactsProvider;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Export of the checked cards to the phone's contacts (job O17), into the phone's own account.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportToContactsTest {

	@Test
	public void aCardExportedToThePhoneContactsShowsThere() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		CardStore.save(global, "Ada", "Lovelace", "Engines", "1");
		CardHolderActivity cardHolder = OldJobsTest.open(OldJobsTest.home(), R.id.main_button_manage, CardHolderActivity.class);

		cardHolder.findViewById(R.id.cardholder_button_manage).performClick(); // select mode
		cardHolder.findViewById(R.id.cardholder_button_manage).performClick(); // check all
		cardHolder.findViewById(R.id.cardholder_export_item).performClick();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0); // contacts
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ExpandableListView accounts = (ExpandableListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.accountexpand);
		accounts.performItemClick(null, 1, 0); // the phone's account, first category
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}

		Cursor names = global.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data2", "data3" },
				"mimetype=?", new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
		names.moveToFirst();
		assertEquals("Ada Lovelace", names.getString(0) + " " + names.getString(1));
		assertEquals(1, names.getCount());
		names.close();
	}
}
