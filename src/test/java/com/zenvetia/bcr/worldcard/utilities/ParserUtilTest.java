/*
 * Feeds ParserUtil.parseKernelResult hand-built result buffers and checks how their records become
 * normalized card fields, display name, company and language. buffer() encodes the layout
 * described on it, and param() supplies a card type and recognition language 1. The cases cover a
 * business card with name, company, phone and email, an address with phone formatting and a
 * country code, a name record split into family and given name, an empty result, and the error
 * codes -1 for a broken or null buffer and -3 once a field list is full.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertEquals;

import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserUtilTest {

    /** The engine's buffer: the record count, then bounds, type, length and text of each record. */
    private static char[] buffer(boolean withBounds, Object... typesAndTexts) {
        StringBuilder buffer = new StringBuilder();
        // Arguments alternate type and text, so the count is half their number; eight pairs give a
        // count of 8.
        buffer.append((char) (typesAndTexts.length / 2));
        for (int i = 0; i < typesAndTexts.length; i += 2) {
            String text = (String) typesAndTexts[i + 1];
            if (withBounds) {
                // Four fixed values, 10, 20, 300 and 40, per record when withBounds is set; the
                // signature case leaves them out.
                buffer.append((char) 10).append((char) 20).append((char) 300).append((char) 40);
            }
            buffer.append((char) (int) (Integer) typesAndTexts[i]).append((char) text.length()).append(text);
        }
        // Three NUL chars close the buffer after the last record.
        return buffer.append("\0\0\0").toString().toCharArray();
    }

    private static ParserUtil.PARSER_PARAM param(int cardType) {
        ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
        param.mCardType = cardType;
        // Language 1 is read back as the text "1" in mFrontRecognizedLang.
        param.mRecogLang = 1;
        return param;
    }

    @Test
    public void recognizedCardGivesNameCompanyPhoneAndEmailFields() {
        CardModel card = new CardModel();
        char[] result = buffer(true, 5063, "John Smith", 5077, "John", 5076, "Smith", 5053, "Acme Ltd",
                5052, "Sales Manager", 5071, "Sales", 5055, "02-1234#56", 5059, "john@acme.example");

        // A return of 0 means the buffer was parsed.
        assertEquals(0, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card, result, param(0)));

        CardFieldModel name = card.mNormalizedFields.get(0).get(0);
        assertEquals("John Smith", name.mValue);
        assertEquals("John", name.mData[1]);
        assertEquals("Smith", name.mData[3]);
        CardFieldModel company = card.mNormalizedFields.get(3).get(0);
        assertEquals("Acme Ltd", company.mData[1]);
        assertEquals("Sales", company.mData[4]);
        assertEquals("Sales Manager", company.mData[6]);
        // The # in the phone text comes back as a comma, and the field gets subtype 601.
        assertEquals("02-1234,56", card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals(601, card.mNormalizedFields.get(1).get(0).mSubtype);
        assertEquals("john@acme.example", card.mNormalizedFields.get(2).get(0).mValue);
        assertEquals("John Smith", card.mDisplayName);
        assertEquals("Acme Ltd", card.mDisplayCompany);
        assertEquals("1", card.mFrontRecognizedLang);
    }

    @Test
    public void addressGivesCountryAndPhoneFormatSettingUsesItsCountry() {
        CardModel card = new CardModel();
        ParserUtil.PARSER_PARAM param = param(0);
        param.mIsPhoneFormat = true;
        param.mIsAddCountryCode = true;
        // Address lines are split on newlines: the second line becomes the city at mData[1], the
        // last line the country code at mData[5], and mData[4] holds the country name derived from
        // that code.
        char[] result = buffer(true, 5054, "1 Main Rd\nTaipei\n\n100\nTW", 5055, "0223456789", 5057, "0223456789");

        assertEquals(0, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card, result, param));

        CardFieldModel address = card.mNormalizedFields.get(4).get(0);
        assertEquals("Taipei", address.mData[1]);
        assertEquals("TW", address.mData[5]);
        assertEquals("Taiwan", address.mData[4]);
        // With formatting and country codes on, the first phone gains +886 from the address
        // country, while the record of the other type keeps its raw digits.
        assertEquals("+886 2 2345 6789", card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals("0223456789", card.mNormalizedFields.get(1).get(1).mValue);
    }

    @Test
    public void signatureNameSplitsFamilyLineAndEmptyResultAddsNothing() {
        CardModel card = new CardModel();
        assertEquals(0, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card,
                buffer(false, 5051, "\u738b\n\u5927\u660e"), param(2)));
        CardFieldModel name = card.mNormalizedFields.get(0).get(0);
        assertEquals("\u738b", name.mData[3]);
        assertEquals("\u5927\u660e", name.mData[1]);
        assertEquals("\u738b\u5927\u660e", name.mValue);

        // A buffer with zero records returns 0 and leaves the name field already on the card
        // untouched.
        assertEquals(0, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card, buffer(true), param(0)));
        assertEquals(1, card.mNormalizedFields.get(0).size());
    }

    @Test
    public void brokenBufferAndFullListOfAFieldScanAreRefused() {
        CardModel card = new CardModel();
        char[] truncated = buffer(true, 5059, "a@b.example");
        // Index 6 is the record's length char (count, four bounds, type, then length), set to 200
        // so the text would run past the buffer's end.
        truncated[6] = 200;
        assertEquals(-1, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card, truncated, param(0)));
        assertEquals(-1, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card, null, param(0)));

        // Each of six parses into the same card with type 1 adds one email; the seventh returns -3
        // and the list stays at six.
        for (int i = 0; i < 6; i++) {
            assertEquals(0, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card,
                    buffer(true, 5059, i + "@b.example"), param(1)));
        }
        assertEquals(-3, ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card,
                buffer(true, 5059, "7@b.example"), param(1)));
        assertEquals(6, card.mNormalizedFields.get(2).size());
    }
}
