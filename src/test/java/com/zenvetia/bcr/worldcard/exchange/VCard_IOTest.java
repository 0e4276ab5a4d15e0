/*
 * Writes vCard text into FileManager.TEMP_PATH and imports it with VCard_IO.importVCard, then
 * reads the saved cards back to check where each property lands. It checks names, phone subtypes,
 * organisation parts, e-mail, address and note. A second test gives text that is not a whole vCard
 * to parserVCard and importVCard and expects no card. Folders and the database are opened before
 * each test and the database is closed after it.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.FileManager;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * .vcf files and QR-code text read into cards.
 */
@RunWith(RobolectricTestRunner.class)
public class VCard_IOTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void folders() {
        // The temp folder must exist before write puts files into it.
        FileManager.createDirs(mContext);
        Card.openDatabase(mContext);
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Writes the text as UTF-8 under the temp folder and returns the path; the file is not removed
     * afterward.
     */
    private String write(String aName, String aText) throws Exception {
        File file = new File(FileManager.TEMP_PATH, aName);
        Files.write(file.toPath(), aText.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Turns one normalized list into "subtype value" strings, such as "603 0912 345 678", so both
     * order and subtype are checked by a single list comparison.
     */
    private static List<String> values(CardModel aCard, int aList) {
        List<String> values = new ArrayList<>();
        for (CardFieldModel field : aCard.mNormalizedFields.get(aList)) {
            values.add(field.mSubtype + " " + field.mValue);
        }
        return values;
    }

    @Test
    public void aFileOfTwoContactsBecomesTwoCards() throws Exception {
        // Two contacts in one file: a 2.1 card with a quoted-printable UTF-8 N and two phones, and
        // a 3.0 card with FN, a two-part ORG, a work address and a note.
        String path = write("two.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B;=E5=B0=8F=E6=98=8E;;;\r\n"
                + "TEL;WORK;FAX:+886 2 1234 5678\r\nTEL;CELL:0912 345 678\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;Dr.;\r\nFN:Ann Lee\r\nORG:Acme;Sales\r\nTITLE:Buyer\r\n"
                + "EMAIL;TYPE=INTERNET,HOME:ann@example.com\r\nADR;TYPE=WORK:;;1 Main St;Springfield;IL;62701;USA\r\n"
                + "NOTE:met at the fair\r\nEND:VCARD\r\n");

        assertTrue(VCard_IO.importVCard(mContext, null, path, 100, true));

        assertEquals(2, Card.queryCardCount(mContext));
        CardModel wang = null;
        CardModel ann = null;
        // The two cards are told apart by last name; the one that is not the 2.1 contact must be
        // Ann.
        for (CardModel card : Card.querySimpleCardList(mContext, 1, false)) {
            CardModel full = Card.queryCompletedCard(mContext, card.mID);
            if ("王".equals(full.mLastName)) wang = full;
            else ann = full;
        }
        assertEquals("小明", wang.mFirstName);
        // In file order, TEL;WORK;FAX becomes subtype 607 and TEL;CELL becomes 603.
        assertEquals(List.of("607 +886 2 1234 5678", "603 0912 345 678"), values(wang, 1));
        assertEquals("Ann Lee", ann.mDisplayName);
        // N's fourth component, the prefix "Dr.", lands in mData[0] of the first name field.
        assertEquals("Dr.", ann.mNormalizedFields.get(0).get(0).mData[0]);
        assertEquals("Acme", ann.mDisplayCompany);
        // ORG's second part lands in mData[4] of the organisation field, while its first part
        // becomes the display company.
        assertEquals("Sales", ann.mNormalizedFields.get(3).get(0).mData[4]);
        assertEquals("Buyer", ann.mDisplayJobTitle);
        // EMAIL with TYPE=INTERNET,HOME becomes subtype 702.
        assertEquals(List.of("702 ann@example.com"), values(ann, 2));
        CardFieldModel address = ann.mNormalizedFields.get(4).get(0);
        // ADR;TYPE=WORK becomes subtype 301, with the city in mData[1] and the street somewhere in
        // the assembled value.
        assertEquals(301, address.mSubtype);
        assertEquals("Springfield", address.mData[1]);
        assertTrue(address.mValue, address.mValue.contains("1 Main St"));
        // NOTE lands in normalized list 11 with subtype 0.
        assertEquals(List.of("0 met at the fair"), values(ann, 11));
    }

    @Test
    public void textThatIsNoVCardGivesNoCard() throws Exception {
        // the QR-code scan then hands the text to the signature parser
        assertTrue(VCard_IO.parserVCard(mContext, "MECARD:N:Lee,Ann;TEL:5550100;;").isEmpty());
        // A vCard that starts but never reaches END:VCARD also yields an empty list.
        assertTrue(VCard_IO.parserVCard(mContext, "BEGIN:VCARD\nVERSION:3.0\nFN:Cut short\n").isEmpty());

        // A file with no vCard in it and a path that does not exist both return false.
        assertFalse(VCard_IO.importVCard(mContext, null, write("notes.vcf", "shopping list\n"), 100, true));
        assertFalse(VCard_IO.importVCard(mContext, null, FileManager.TEMP_PATH + "none.vcf", 100, true));
        // A count of zero shows that none of the calls above saved even part of a card.
        assertEquals(0, Card.queryCardCount(mContext));
    }
}
