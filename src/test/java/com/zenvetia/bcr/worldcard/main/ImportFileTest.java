/*
 * Opens .vcf files in the card holder the way another app would, with an ACTION_VIEW intent on a
 * file Uri, and checks the cards that result. openVCard writes the file to the cache directory,
 * creates the home screen first and then the card holder, and waits a fixed two seconds for the
 * import. The tests compare the holder's listed names, look for the lite warning dialog, and check
 * the holder closes when the EULA was never accepted.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A .vcf file opened from another app into the card holder becomes cards in its list,
 * unless an unpaid copy already holds the lite trial's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportFileTest {

	/** The card holder that a .vcf file of aContent, opened from another app, brings up, once its import has run. */
	private static CardHolderActivity openVCard(Global aGlobal, String aContent) throws Exception {
		File vcf = new File(aGlobal.getCacheDir(), "cards.vcf");
		Files.write(vcf.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
		// The home screen is created first so the storage and memory stats it registers are in
		// place when the card holder starts.
		OldJobsTest.home();

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(vcf));
		CardHolderActivity cardHolder = Robolectric.buildActivity(CardHolderActivity.class, view).setup().get();
		// A fixed 100 rounds of 20 ms, two seconds, draining the main looper each round; there is
		// no condition to stop early.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return cardHolder;
	}

	@Test
	public void aVCardFileOpenedInTheCardHolderBecomesCards() throws Exception {
		OldApp.acceptEula();
		// One 3.0 and one 2.1 vCard, so both versions must be read; the list is expected in name
		// order.
		CardHolderActivity cardHolder = openVCard((Global) RuntimeEnvironment.getApplication(),
				"BEGIN:VCARD\nVERSION:3.0\nN:Lovelace;Ada;;;\nTEL;TYPE=CELL:555 0100\nEND:VCARD\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan;;;\nEND:VCARD\n");

		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), OldJobsTest.names(cardHolder));
	}

	@Test
	public void aVCardFileOpenedInAFullLiteCardHolderIsLeftOutWithTheLiteWarning() throws Exception {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		// Twenty stored cards, NoA through NoT, bring the unpaid copy to the point where this
		// import is turned away with the lite warning.
		for (int i = 0; i < 20; i++)
			CardStore.save(global, "Card", "No" + (char) ('A' + i), "Acme", "1");
		CardHolderActivity cardHolder = openVCard(global, "BEGIN:VCARD\nVERSION:3.0\nN:Lovelace;Ada;;;\nEND:VCARD\n");

		assertEquals(global.getString(R.string.lite_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(OldJobsTest.names(cardHolder).contains("Ada Lovelace"));
	}

	@Test
	public void aFileOpenedBeforeTheEulaIsAcceptedClosesTheCardHolder() throws Exception {
		OldApp.freshPreferences();
		File vcf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cards.vcf");
		Files.write(vcf.toPath(), "BEGIN:VCARD\nVERSION:3.0\nN:Lovelace;Ada;;;\nEND:VCARD\n".getBytes(StandardCharsets.UTF_8));

		// Only create runs before destroy, so isFinishing can only be true if the card holder
		// called finish during onCreate.
		CardHolderActivity cardHolder = Robolectric.buildActivity(CardHolderActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(vcf))).create().destroy().get();

		assertTrue(cardHolder.isFinishing());
	}
}
