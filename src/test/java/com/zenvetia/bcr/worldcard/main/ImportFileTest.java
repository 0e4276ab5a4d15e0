package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.zenvetia.bcr.worldcard.model.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A .vcf file opened from another app into the card holder (job O16) becomes cards in its list.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportFileTest {

	@Test
	public void aVCardFileOpenedInTheCardHolderBecomesCards() throws Exception {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		File vcf = new File(global.getCacheDir(), "two.vcf");
		Files.write(vcf.toPath(), ("BEGIN:VCARD\nVERSION:3.0\nN:Lovelace;Ada;;;\nTEL;TYPE=CELL:555 0100\nEND:VCARD\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan;;;\nEND:VCARD\n").getBytes(StandardCharsets.UTF_8));
		OldJobsTest.home();

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(vcf));
		CardHolderActivity cardHolder = Robolectric.buildActivity(CardHolderActivity.class, view).setup().get();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}

		assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), OldJobsTest.names(cardHolder));
	}
}
