/*
 * Opens ShareActivity with a list of card IDs, chooses a format by clicking its frame, then clicks
 * the action button and waits for the chooser intent the activity starts. The shared files are
 * read back through the content resolver from the EXTRA_STREAM URIs inside the chooser's
 * EXTRA_INTENT. vCards are parsed with the vinnie reader and their FN names compared. CSV files
 * are decoded in the charset each form is expected to use and searched for the address and the
 * company. Each test first calls FileManager.createDirs, and close shuts the database afterward.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.github.mangstadt.vinnie.SyntaxStyle;
import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectReader;

/**
 * Share: two cards shared as vCard files that read back; a card's address in both CSV forms.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    @Test
    public void twoCardsSharedAsVCardsReadBack() throws Exception {
        // Creates the app folders the share code writes its files into.
        FileManager.createDirs(mContext);
        TestCards.save(mContext, "a1", "Ann Lee", "Acme", null, false);
        TestCards.save(mContext, "b1", "Bob Ray", "Beta", null, false);
        Intent intent = new Intent(mContext, ShareActivity.class)
                .putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, new ArrayList<>(Arrays.asList("a1", "b1")));
        final ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        // Choosing the vCard form comes first; the action button then exports the chosen cards and
        // starts the share.
        activity.findViewById(R.id.frameLayout_ShareVCF).performClick();
        activity.findViewById(R.id.frameLayout_ActionButton).performClick();

        // A one-element array lets the lambda store the intent it finds, since a local captured by
        // a lambda must be effectively final.
        final Intent[] chooser = new Intent[1];
        TestCards.waitUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started activity is a chooser that wraps the send intent under EXTRA_INTENT, and the
        // file URIs are in that intent's EXTRA_STREAM list.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        final List<String> names = new ArrayList<>();
        for (Uri uri : uris) {
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                // Each stream is read as UTF-8 with the new-style syntax rules; the adapter sees
                // every property of every card in the file.
                new VObjectReader(new InputStreamReader(in, StandardCharsets.UTF_8), new SyntaxRules(SyntaxStyle.NEW)).parse(new VObjectDataAdapter() {
                    @Override
                    public void onProperty(VObjectProperty property, com.github.mangstadt.vinnie.io.Context context) {
                        // Only FN properties are collected, matched by name in any case, across
                        // all the shared files.
                        if ("FN".equalsIgnoreCase(property.getName()))
                            names.add(property.getValue());
                    }
                });
            }
        }
        // Sorted because the order of the shared files is not part of what is checked.
        Collections.sort(names);
        assertEquals(Arrays.asList("Ann Lee", "Bob Ray"), names);
    }

    @Test
    public void anAddressIsSharedInTheGmailAndOutlookCSV() throws Exception {
        FileManager.createDirs(mContext);
        CardModel card = TestCards.save(mContext, "a1", "Ann Lee", "Acme", null, false);
        CardFieldModel address = new CardFieldModel();
        // Type 3 with subtype 301 is the same pair the vCard import gives a WORK address. It goes
        // into normalized list 4, where the address fields sit.
        address.mType = 3;
        address.mSubtype = 301;
        address.mData[0] = "1 Main St";
        card.mNormalizedFields.get(4).add(address);
        // The card is saved again so the share, which loads cards by ID, sees the added address.
        assertTrue(Card.updateCompletedCard(mContext, card));
        Intent intent = new Intent(mContext, ShareActivity.class)
                .putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, new ArrayList<>(Arrays.asList("a1")));
        final ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        int[] forms = { R.id.frameLayout_ShareCSVGmail, R.id.frameLayout_ShareCSVOutlook };
        // Paired by index with forms: the Gmail CSV is decoded as UTF-16 and the Outlook CSV as
        // US-ASCII, so a wrong charset makes the search below fail.
        String[] charsets = { "UTF-16", "US-ASCII" };
        for (int i = 0; i < forms.length; i++) {
            activity.findViewById(forms[i]).performClick();
            activity.findViewById(R.id.frameLayout_ActionButton).performClick();
            final Intent[] chooser = new Intent[1];
            TestCards.waitUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
            // One card gives one file, so the first stream URI is the CSV just exported.
            Uri csv = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
            try (InputStream in = mContext.getContentResolver().openInputStream(csv)) {
                String text = new String(in.readAllBytes(), charsets[i]);
                // The decoded text is passed as the message, so a failure prints what the file
                // held.
                assertTrue(text, text.contains("1 Main St") && text.contains("Acme"));
            }
        }
    }
}
