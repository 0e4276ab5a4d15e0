/*
 * Saves cards into the app database through small builders, then checks the rules that
 * CardModelManager and Card apply to them: the list's index letters under each index mode,
 * display-name order, pruning of empty or repeated fields, what counts as an empty card, and the
 * CSV, vCard, WCXF and XLSX exports. Each test starts with createDirs, because the saved images
 * and export files are written into those folders. Each test ends with closeDatabase, so the
 * static connection a test opened is not carried into the next one. Field lists are addressed by
 * index: 0 holds names, 1 phones, 2 emails, 3 companies and 4 addresses.
 */
package com.zenvetia.bcr.worldcard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

/**
 * The card rules that the list, editor and share screens rest on, through the data layer that
 * uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class CardModelManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test: image files and export outputs are written under the FileManager
     * paths, so those folders must exist before any card is saved.
     */
    @Before
    public void folders() {
        FileManager.createDirs(mContext);
    }

    /**
     * Closes the static database connection that insertCompletedCard opened, so no test finds a
     * connection or state left by an earlier one.
     */
    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Starts from createDefaultNormalizedField so the field carries the defaults of list `list`;
     * only the plain value is then set.
     */
    private static CardFieldModel field(int list, String value) {
        CardFieldModel field = CardModelManager.createDefaultNormalizedField(list);
        field.mValue = value;
        return field;
    }

    /** A card whose name is given in parts, as the editor keeps it. */
    private CardModel saveCard(String id, String first, String last, String phone, String email) {
        // The name field keeps an empty value and puts the given name in mData[1] and the family
        // name in mData[3]; the display name is built from these parts.
        CardModel card = new CardModel();
        card.mID = id;
        CardFieldModel name = field(0, "");
        name.mData[1] = first;
        name.mData[3] = last;
        card.mNormalizedFields.get(0).add(name);
        card.mNormalizedFields.get(1).add(field(1, phone));
        card.mNormalizedFields.get(2).add(field(2, email));
        // Saving must succeed, because every later query here depends on the row existing.
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        return card;
    }

    /**
     * Reads the list of category 1, which holds every card, and keeps each card's index letter in
     * list order.
     */
    private List<String> letters() {
        List<String> letters = new ArrayList<>();
        for (CardModel card : Card.querySimpleCardList(mContext, 1, true)) {
            letters.add(card.mLetter);
        }
        return letters;
    }

    @Test
    public void theCardListIsIndexedByTheIndexModeOfTheSettings() {
        saveCard("w", "小明", "王", "1", "w@example.com");
        saveCard("c", "大文", "陳", "2", "c@example.com");
        // This card has only a family name, so its letter must come from the family name alone.
        saveCard("l", "", "林", "3", "l@example.com");

        // a Chinese build shown in English indexes by pinyin until another mode is chosen
        assertEquals(Arrays.asList("C", "L", "W"), letters());

        AppPreferenceManager.getInstance().setIndexMode(mContext, 1); // zhuyin, as the settings dialog stores it
        // Index mode 1 maps to sort language 3. The same three cards then get zhuyin letters, and
        // 林 now sorts before 陳, while under pinyin C came before L.
        assertEquals(3, CardModelManager.getSortLangFromIndexMode(mContext));
        assertEquals(Arrays.asList("ㄌ", "ㄔ", "ㄨ"), letters());

        AppPreferenceManager.getInstance().setIndexMode(mContext, 5); // English
        // Mode 5 maps to sort language 0; only the mapping is checked, not the letters.
        assertEquals(0, CardModelManager.getSortLangFromIndexMode(mContext));
    }

    @Test
    public void savedNamesFollowTheNameOrdersOfTheSettings() {
        saveCard("a", "John", "Smith", "1", "");
        saveCard("b", "小明", "王", "2", "");
        assertEquals("John Smith", Card.querySimpleCard(mContext, "a").mDisplayName);
        // By default a western name reads given name then family name, and an eastern name reads
        // family name then given name.
        assertEquals("王小明", Card.querySimpleCard(mContext, "b").mDisplayName);

        AppPreferenceManager.setWesternNameOrder(mContext, 1);
        AppPreferenceManager.setEasternNameOrder(mContext, 0);
        // Both orders are reversed, and the check uses cards saved after the change: c reads
        // "Smith John" and d reads "小明王".
        saveCard("c", "John", "Smith", "1", "");
        saveCard("d", "小明", "王", "2", "");
        assertEquals("Smith John", Card.querySimpleCard(mContext, "c").mDisplayName);
        assertEquals("小明王", Card.querySimpleCard(mContext, "d").mDisplayName);
    }

    @Test
    public void emptyAndRepeatedFieldsAreDroppedAndAnImageAloneIsContent() throws Exception {
        CardModel card = new CardModel();
        card.mID = "e";
        card.mNormalizedFields.get(1).add(field(1, "555 0100"));
        // The same number with surrounding spaces counts as a repeat, so only one of the first two
        // survives.
        card.mNormalizedFields.get(1).add(field(1, " 555 0100 "));
        CardFieldModel fax = field(1, "555 0100");
        // The same number under another subtype is not a repeat and is kept; after filtering it is
        // the second phone.
        fax.mSubtype = 607;
        card.mNormalizedFields.get(1).add(fax);
        // A value of only spaces counts as empty and is dropped.
        card.mNormalizedFields.get(2).add(field(2, "  "));
        // The address has an empty value but a part in mData[1], and that part alone is enough to
        // keep it.
        CardFieldModel address = field(4, "");
        address.mData[1] = "Springfield";
        card.mNormalizedFields.get(4).add(address);

        // Works in place on the card's lists; the sizes below are read from the same objects
        // afterward.
        CardModelManager.filterEmptyOrDuplicateFields(card.mNormalizedFields);
        assertEquals(2, card.mNormalizedFields.get(1).size());
        assertEquals(607, card.mNormalizedFields.get(1).get(1).mSubtype);
        assertEquals(0, card.mNormalizedFields.get(2).size());
        assertEquals(1, card.mNormalizedFields.get(4).size());
        assertFalse(CardModelManager.isEmptyCard("e", card.mNormalizedFields));

        CardModel blank = new CardModel();
        blank.mNormalizedFields.get(11).add(field(11, ""));
        // Content in list 15 does not make the card count as non-empty, and neither does an empty
        // field in list 11.
        blank.mNormalizedFields.get(15).add(field(15, "hidden"));
        assertTrue(CardModelManager.isEmptyCard("b", blank.mNormalizedFields));
        // A one-byte file at the card's image path is enough; after it is written the card is no
        // longer empty. isEmptyCardText still reports it empty, because that check looks at the
        // text alone.
        Files.write(new File(ImageManager.getCardImagePath("b", true)).toPath(), new byte[] { 1 });
        assertFalse(CardModelManager.isEmptyCard("b", blank.mNormalizedFields));
        assertTrue(CardModelManager.isEmptyCardText("b", blank.mNormalizedFields));
    }

    @Test
    public void twoCardsExportedToCsvAndVCardReadBack() throws Exception {
        saveCard("a", "Ann", "Lee", "+1 555 0100", "ann@example.com");
        saveCard("b", "Bo", "Chan", "+1 555 0200", "bo@example.com");
        // "gone" names no saved card and is expected to be skipped by both exports.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a", "b", "gone"));

        // The GMAIL format is written as UTF-16, so the file is decoded that way. The result is
        // one header row plus one row for each existing card, three lines in all.
        String csv = CardModelManager.exportCSVAndGetPath(mContext, ids, CSV_IO.FORMAT.GMAIL, null);
        List<String> lines = Arrays.asList(new String(Files.readAllBytes(new File(csv).toPath()), StandardCharsets.UTF_16).split("\n"));
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("Given Name,Additional Name,Family Name"));
        // Text cells are quoted and an empty cell is left bare, as with Additional Name here.
        assertTrue(lines.get(1).startsWith("\"Ann\",,\"Lee\""));
        assertTrue(lines.get(2).contains("\"bo@example.com\""));

        List<String> vcards = new ArrayList<>();
        // Each id is exported on its own with its position. A missing card returns an empty path,
        // which is filtered out, leaving two files.
        for (int i = 0; i < ids.size(); i++) {
            String path = CardModelManager.exportVCardAndGetPath(mContext, ids.get(i), i);
            if (path.length() > 0) {
                vcards.add(path);
            }
        }
        assertEquals(2, vcards.size());
        // The second card, exported at index 1, gets a file name ending with its number and its
        // given and family names.
        assertTrue(vcards.get(1).endsWith("02_Bo_Chan.vcf"));
        final List<String> read = new ArrayList<>();
        // The first file is parsed with vCard syntax, and each property is collected as
        // "NAME:value" for the containment check.
        VObjectReader reader = new VObjectReader(new InputStreamReader(new FileInputStream(vcards.get(0)), StandardCharsets.UTF_8), SyntaxRules.vcard());
        reader.parse(new VObjectDataAdapter() {
            @Override
            public void onProperty(VObjectProperty property, com.github.mangstadt.vinnie.io.Context context) {
                read.add(property.getName() + ":" + property.getValue());
            }
        });
        reader.close();
        // N holds the family name, then the given name, then empty parts; FN joins them in western
        // order.
        assertTrue(read.toString(), read.containsAll(Arrays.asList("N:Lee;Ann;;;", "FN:Ann Lee", "TEL:+1 555 0100", "EMAIL:ann@example.com")));
    }

    @Test
    public void excelCsvHasOneTitleRowAndQuotesACommaOnce() throws Exception {
        CardModel card = new CardModel();
        card.mID = "a";
        // This card has only a company, and its name contains a comma, so the CSV must quote it
        // exactly once.
        CardFieldModel company = field(3, "");
        company.mData[1] = "Acme, Inc.";
        card.mNormalizedFields.get(3).add(company);
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        saveCard("b", "Bo", "Chan", "+1 555 0200", "bo@example.com");

        String csv = CardModelManager.exportCSVAndGetPath(mContext, new ArrayList<>(Arrays.asList("a", "b")), CSV_IO.FORMAT.EXCEL2003, null);
        // The EXCEL2003 output is read as US-ASCII. It has one title row with every title quoted.
        List<String> lines = Arrays.asList(new String(Files.readAllBytes(new File(csv).toPath()), StandardCharsets.US_ASCII).split("\n"));
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("\"Group\",\"First\",\"Last\""));
        assertTrue(lines.get(1), lines.get(1).contains(",\"Acme, Inc.\","));
        // Bo's row begins with an empty Group cell, then his quoted given and family names.
        assertTrue(lines.get(2), lines.get(2).startsWith(",\"Bo\",\"Chan\","));
    }

    @Test
    public void wcxfAndXlsxExportsHoldTheCards() throws Exception {
        saveCard("a", "Ann", "Lee", "+1 555 0100", "ann@example.com");
        saveCard("b", "Bo", "Chan", "+1 555 0200", "bo@example.com");
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a", "b"));

        String wcxf = CardModelManager.exportWCXFAndGetPath(mContext, ids, null);
        // The native reader opens the exported file by its path bytes into slot 0 and returns 0 on
        // success.
        assertEquals(0, JNISDK_WCXF.OpenWCXFFile(wcxf.getBytes(StandardCharsets.UTF_8), 0));
        WCXFModel model = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
        // Images stored in the file are unpacked under TEMP_PATH, using the three file names given
        // to the model.
        model.setImagePath(FileManager.TEMP_PATH);
        JNISDK_WCXF.GetRootInfo(model);
        assertEquals(2, model.mWCXFHeaderInfo.mCardCount);
        // Each call reads the next card in file order. With default subtypes, Ann's phone lands in
        // the mobile array.
        assertEquals(0, JNISDK_WCXF.ParseOneCardData(model));
        assertEquals("Lee", model.mWCCardRecord.mNameArray.get(0).mLast);
        assertEquals(Arrays.asList("+1 555 0100"), model.mWCCardRecord.mPhone.mMobileArray);
        // The record is cleared before the second read so Bo's values are not mixed with Ann's.
        model.mWCCardRecord.clear();
        assertEquals(0, JNISDK_WCXF.ParseOneCardData(model));
        assertEquals(Arrays.asList("bo@example.com"), model.mWCCardRecord.mEmail.mWorkArray);
        // Slot 0 is released after the two reads.
        JNISDK_WCXF.CloseWCXFFile(0);

        String xlsx = CardModelManager.exportXLSXAndGetPath(mContext, ids, null);
        // The XLSX output is a zip archive; its cell text sits in xl/sharedStrings.xml, which the
        // scanner reads whole by using the start-of-input delimiter.
        try (ZipFile zip = new ZipFile(xlsx); Scanner strings = new Scanner(zip.getInputStream(zip.getEntry("xl/sharedStrings.xml")), "UTF-8")) {
            String xml = strings.useDelimiter("\\A").next();
            assertTrue(xml.contains("Ann Lee") && xml.contains("bo@example.com"));
        }
        // If no id names a saved card, the export returns an empty path instead of a file.
        assertEquals("", CardModelManager.exportXLSXAndGetPath(mContext, new ArrayList<>(Arrays.asList("gone")), null));
    }
}
