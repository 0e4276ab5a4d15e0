/*
 * Runs the card exchange utilities directly against the app database after accepting the EULA. The
 * tests cover a WCXF export, delete and reimport, and vCard text parsed by VCardParser into
 * VDataBuilder nodes and then into card models. They also export a saved card with VCardIO and
 * parse it back. givenNames reads the Data2 column of every type-1 field, sorted, so two saved
 * cards give their two names in alphabetical order.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.vcard.VCardParser;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.VCardIO;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old generation's WCXF export and import, and its vCard import, as the card holder runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class CardExchangeTest {

	private Global mGlobal;

	@Before
	public void setUp() {
		OldApp.acceptEula();
		mGlobal = (Global) RuntimeEnvironment.getApplication();
	}

	/**
	 * Rows come sorted by Data2, so the comparisons do not depend on save order, and an empty
	 * table gives an empty list.
	 */
	private List<String> givenNames() {
		List<String> names = new ArrayList<String>();
		SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mGlobal, false);
		Cursor cursor = db.rawQuery("SELECT Data2 FROM WCCardField WHERE FieldType=1 ORDER BY Data2", null);
		while (cursor.moveToNext())
			names.add(cursor.getString(0));
		cursor.close();
		return names;
	}

	@Test
	public void twoCardsExportedToWCXFAndImportedBack() throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(CardStore.save(mGlobal, "Ada", "Lovelace", "Engines Ltd", "1"));
		ids.add(CardStore.save(mGlobal, "Alan", "Turing", "Bletchley", "1"));
		String path = new File(mGlobal.getCacheDir(), "two.wcxf").getPath();
		// The export is expected to return 0; the cards are then deleted, so names seen later can
		// only come from the file.
		assertEquals(0, WCXF_Utility.exportWCXF(mGlobal, path, ids, null, false));
		for (String id : ids)
			WCXF_Utility.deleteCardRecord(mGlobal, null, id);
		assertEquals(0, givenNames().size());

		// The file is counted before the import and must hold both records.
		assertEquals(2, WCXF_Utility.getWCXFRecordNumber(mGlobal, path));
		assertEquals(0, WCXF_Utility.WCXFImport(mGlobal, null, path, null, false, true, true));
		assertEquals(Arrays.asList("Ada", "Alan"), givenNames());
	}

	@Test
	public void aVCardOfTwoContactsBecomesTwoCards() throws Exception {
		VDataBuilder builder = new VDataBuilder();
		// The first card is version 3.0 with a phone and the second is 2.1 with an email, so both
		// vCard versions go through a single parse.
		new VCardParser().parse("BEGIN:VCARD\nVERSION:3.0\nN:Lovelace;Ada;;;\nTEL;TYPE=CELL:555 0100\nEND:VCARD\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan;;;\nEMAIL;INTERNET:alan@example.com\nEND:VCARD\n", "UTF-8", builder);
		// vNodeList holds one node per BEGIN/END block, and parseVCardFields turns each node into
		// a card model.
		ArrayList<WCXF_CardModel> cards = WCXF_Utility.parseVCardFields(mGlobal, builder.vNodeList, true);
		assertEquals(2, cards.size());
		for (WCXF_CardModel card : cards)
			WCXF_Utility.saveFieldToDatabase(mGlobal, null, card, false, "100", true, false);
		assertEquals(Arrays.asList("Ada", "Alan"), givenNames());
	}

	@Test
	public void aVCardWithASoundButNoFullNameIsRead() throws Exception {
		VDataBuilder builder = new VDataBuilder();
		// The card has a SOUND property and no FN line, and parsing must still produce exactly one
		// card.
		new VCardParser().parse("BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan;;;\nSOUND;X-IRMC-N:Alan Turing\nEND:VCARD\n", "UTF-8", builder);
		ArrayList<WCXF_CardModel> cards = WCXF_Utility.parseVCardFields(mGlobal, builder.vNodeList, true);
		assertEquals(1, cards.size());
		assertEquals("Alan", cards.get(0).mWCCardInfo.mFirstName);
	}

	/**
	 * Builds a bare field with type, subtype and value; its other members keep their defaults.
	 */
	private static WCCardField field(int aType, int aSubtype, String aValue) {
		WCCardField field = new WCCardField();
		field.mFieldType = aType;
		field.mFieldSubtype = aSubtype;
		field.mFieldValue = aValue;
		return field;
	}

	@Test
	public void aCardExportedToVCardAndReadBackKeepsItsImAndNote() throws Exception {
		WCXF_CardModel card = new WCXF_CardModel(mGlobal);
		// The name field carries its parts in mData2 and mData4 and leaves its value empty.
		WCCardField name = field(1, 0, "");
		name.mData2 = "Ada";
		name.mData4 = "Lovelace";
		card.mWCCardField.add(name);
		card.mWCCardField.add(field(9, 909, "ada.l"));
		// The value holds a newline and a semicolon, both of which vCard text escapes, so the
		// round trip checks that both come back intact.
		card.mWCCardField.add(field(11, 0, "Met in London\nCall back; Friday"));
		WCXF_Utility.saveFieldToDatabase(mGlobal, null, card, false, "1", false, false);

		StringWriter text = new StringWriter();
		BufferedWriter out = new BufferedWriter(text);
		// The export reads the card by card.mWCCardInfo.mCardID after the save above.
		VCardIO.getInstance().doExport(mGlobal, out, card.mWCCardInfo.mCardID, null);
		// Flushing pushes the buffered text into the StringWriter before it is read.
		out.flush();
		VDataBuilder builder = new VDataBuilder();
		new VCardParser().parse(text.toString(), "UTF-8", builder);
		WCXF_CardModel read = WCXF_Utility.parseVCardFields(mGlobal, builder.vNodeList, true).get(0);

		// Only fields of types 9 and 11 are collected, in parse order, as type:value strings.
		List<String> values = new ArrayList<String>();
		for (WCCardField field : read.mWCCardField)
			if (field.mFieldType == 9 || field.mFieldType == 11)
				values.add(field.mFieldType + ":" + field.mFieldValue);
		assertEquals(Arrays.asList("9:ada.l", "11:Met in London\nCall back; Friday"), values);
	}
}
