/*
 * Opens AboutActivity with fresh preferences, presses the feedback button in its dialog and checks
 * the mail intent it starts: action, recipient, subject suffix and the app log carried in the
 * body.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

	@Before
	public void setUp() {
		OldApp.freshPreferences();
	}

	@Test
	public void theFeedbackMailCarriesTheAppLog() throws Exception {
		// setup shows the about dialog, so the latest alert dialog is the one holding the feedback
		// button.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.about_feedback_button).performClick();
		// Waits up to 50 rounds of 20 ms for an activity start, since the mail is started after
		// the click returns.
		for (int i = 0; i < 50 && shadowOf(about).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}

		// The host has no mail app to take the logcat file, so the mail goes out plain, the app log
		// in its body.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The started intent wraps the mail in its EXTRA_INTENT extra, so the checks run on that
		// inner intent.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@zenvetia.example", mail.getData().toString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Lite"));
		String log = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Passing the log as the message prints the whole log when the check fails.
		assertTrue(log, log.contains("PACKAGE_NAME = com.zenvetia.bcr.worldcard.chinese.cn.lite"));
		assertTrue(log, log.contains("mIsLitePurchased = false"));
	}
}
