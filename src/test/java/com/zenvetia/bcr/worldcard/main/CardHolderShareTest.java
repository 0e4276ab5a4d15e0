/*
 * Saves two cards, opens the card holder, checks both and picks list position 2 of the share
 * dialog, then inspects the chooser intent the activity started. The wrapped send intent must be a
 * multiple-send carrying exactly one stream URI, and that file must hold two WCXF records, one per
 * checked card.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Sharing the checked cards of the card holder as a WCXF file.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHolderShareTest {

	@Test
	public void theShareIntentCarriesTheCheckedCardsAsAWCXFAttachment() throws Exception {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CardStore.save(global, "Ada", "Lovelace", "Engines", "1");
		CardStore.save(global, "Alan", "Turing", "Bletchley", "1");
		CardHolderActivity cardHolder = OldJobsTest.open(OldJobsTest.home(), R.id.main_button_manage, CardHolderActivity.class);

		cardHolder.findViewById(R.id.cardholder_button_manage).performClick(); // select mode
		cardHolder.findViewById(R.id.cardholder_button_manage).performClick(); // check all
		cardHolder.findViewById(R.id.cardholder_share_item).performClick();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(2); // WCXF
		// Lets the share finish its queued work, so the chooser has been started.
		ShadowLooper.idleMainLooper();

		// The first started activity is the chooser; the real send intent travels inside it as its
		// EXTRA_INTENT extra.
		Intent chooser = shadowOf(cardHolder).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		// The record count is read from the attachment's file path.
		assertEquals(2, WCXF_Utility.getWCXFRecordNumber(global, files.get(0).getPath()));
	}
}
