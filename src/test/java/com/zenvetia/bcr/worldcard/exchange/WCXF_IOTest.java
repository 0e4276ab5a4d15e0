/*
 * Before each test, adds a new category and two cards (the first with company, job title, that
 * category and a front image). The test then exports both with
 * CardModelManager.exportWCXFAndGetPath and reads the file through WCXF_IO. One test deletes
 * everything and restores from the file. Another imports beside the existing cards into category
 * 100 while recording progress messages. A third alters one byte and expects the file to be
 * refused. Every export must report two records, so a bad export fails before any import runs.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cards exported to a WCXF file by the share/export code and read back by the import and
 * restore code.
 */
@RunWith(RobolectricTestRunner.class)
public class WCXF_IOTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Four plain bytes stand in for the front image; after restore they are compared byte for
     * byte.
     */
    private final byte[] mFront = { 1, 2, 3, 4 };
    /**
     * ID of the category made in setUp, used by the tests to delete it or count its members.
     */
    private int mClients;

    @Before
    public void twoCards() throws Exception {
        FileManager.createDirs(mContext);
        Card.openDatabase(mContext);
        GroupModel clients = new GroupModel();
        // One past the highest existing group ID, so the new category cannot clash with a group
        // already present.
        clients.mID = mClients = Group.getMaxGroupID() + 1;
        clients.mNameExt = "Clients";
        assertTrue(Group.insertGroup(clients));

        CardModel ann = card("a", "Ann", "Lee", "+1 555 0100");
        // The organisation field: mData[1] holds the company and mData[6] the job title, which
        // come back as mDisplayCompany and mDisplayJobTitle.
        CardFieldModel company = CardModelManager.createDefaultNormalizedField(3);
        company.mData[1] = "Acme";
        company.mData[6] = "Buyer";
        ann.mNormalizedFields.get(3).add(company);
        ann.mGroups.add(clients);
        assertTrue(Card.insertCompletedCard(mContext, ann, false, true, false));
        // The image is written after the card is inserted, at the front-image path for ID "a", so
        // the export can pick it up.
        Files.write(new File(ImageManager.getCardImagePath("a", true)).toPath(), mFront);
        assertTrue(Card.insertCompletedCard(mContext, card("b", "Bo", "Chan", "+1 555 0200"), false, true, false));
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private static CardModel card(String id, String first, String last, String phone) {
        CardModel card = new CardModel();
        card.mID = id;
        // mData[1] is the first name and mData[3] the last, which gives display names such as "Ann
        // Lee".
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        name.mData[1] = first;
        name.mData[3] = last;
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel tel = CardModelManager.createDefaultNormalizedField(1);
        tel.mValue = phone;
        card.mNormalizedFields.get(1).add(tel);
        return card;
    }

    private String export() {
        // Both IDs go into one file; its path is returned for the import side.
        String path = CardModelManager.exportWCXFAndGetPath(mContext, new ArrayList<>(Arrays.asList("a", "b")), null);
        assertEquals(2, WCXF_IO.getWCXFRecordNumber(path));
        return path;
    }

    @Test
    public void restoreGivesBackTheExportedCardsWithTheirCategoryAndImage() throws Exception {
        String path = export();
        // Cards, category and image are all removed, so the restore has to bring each of them back
        // from the file.
        Card.deleteCompletedCard("a");
        Card.deleteCompletedCard("b");
        Group.deleteGroup(mClients);
        new File(ImageManager.getCardImagePath("a", true)).delete();

        // 0 is the success result, as FILE_ERROR is the failure one in the last test.
        assertEquals(0, WCXF_IO.importWCXF(mContext, null, path, -1, true, true));

        CardModel ann = Card.queryCompletedCard(mContext, "a");
        assertEquals("Ann Lee", ann.mDisplayName);
        assertEquals("+1 555 0100", ann.mNormalizedFields.get(1).get(0).mValue);
        // The phone was stored from a default field and comes back with subtype 603.
        assertEquals(603, ann.mNormalizedFields.get(1).get(0).mSubtype);
        assertEquals("Acme", ann.mDisplayCompany);
        assertEquals("Buyer", ann.mDisplayJobTitle);
        List<String> categories = new ArrayList<>();
        for (GroupModel group : ann.mGroups) {
            categories.add(group.mNameExt);
        }
        // The category was deleted before the restore, so it must be recreated under its name.
        assertEquals(Arrays.asList("Clients"), categories);
        assertArrayEquals(mFront, Files.readAllBytes(new File(ImageManager.getCardImagePath("a", true)).toPath()));
        assertEquals("Bo Chan", Card.queryCompletedCard(mContext, "b").mDisplayName);
        assertEquals(2, Sync.querySyncContact("b").mAction); // queued for upload
    }

    @Test
    public void importingBesideTheSameCardsAddsCopiesIntoTheChosenCategory() {
        String path = export();
        final List<Integer> steps = new ArrayList<>();
        // Records each message's arg1. The handler runs on the main looper, so nothing arrives
        // until idleMainLooper runs.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMessage) {
                steps.add(aMessage.arg1);
            }
        };

        // Imports into category 100 while both cards are still stored.
        assertEquals(0, WCXF_IO.importWCXF(mContext, handler, path, 100, true, false));
        ShadowLooper.idleMainLooper();

        // Progress is per record in percent: after 1 of 2 records it is 50, and after 2 of 2 it is
        // 100.
        assertEquals(Arrays.asList(50, 100), steps);
        // Two copies are added beside the two stored cards: 2 + 2 = 4.
        assertEquals(4, Card.queryCardCount(mContext));
        assertEquals(1, Group.queryGroupSize(mClients)); // the original alone
        // The chosen category receives the imported copies, while Clients stays at the one member
        // it had.
        assertEquals(3, Group.queryGroupSize(100));
        // The stored card "a" is left as it was; the copies do not replace it.
        assertEquals("Acme", Card.queryCompletedCard(mContext, "a").mDisplayCompany);
    }

    @Test
    public void aDamagedFileIsRefusedAndAddsNoCard() throws Exception {
        File file = new File(export());
        byte[] data = Files.readAllBytes(file.toPath());
        // XOR with 0x5A changes the middle byte of the file, so the content no longer matches what
        // was exported.
        data[data.length / 2] ^= 0x5A;
        Files.write(file.toPath(), data);

        // The damaged file already reports zero records before any import is tried.
        assertEquals(0, WCXF_IO.getWCXFRecordNumber(file.getPath()));
        assertEquals(WCXF_IO.FILE_ERROR, WCXF_IO.importWCXF(mContext, null, file.getPath(), -1, true, true));
        // The failed import adds nothing: only the two cards from setUp remain.
        assertEquals(2, Card.queryCardCount(mContext));
        // A path that does not exist gives the same FILE_ERROR as a damaged file.
        assertEquals(WCXF_IO.FILE_ERROR, WCXF_IO.importWCXF(mContext, null, file.getPath() + ".none", 100, true, true));
    }
}
