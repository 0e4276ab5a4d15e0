/*
 * Checks the Batch table, which holds cards queued for background recognition. insertBatchCard
 * stores one row for each ModelInfo side, and querytBatchCardField copies the queued languages
 * back onto a CardModel as strings. Both calls need a database opened earlier with openDatabase,
 * and every test closes it afterward.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cards queued for background recognition.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Builds one queued side: side 0 is the front and side 1 the rear, each with its recognition
     * language and a zoom of 1.
     */
    private static ModelInfo side(int cardSide, int language) {
        ModelInfo info = new ModelInfo();
        info.mCardSide = cardSide;
        info.mRecogLang = language;
        info.mZoomSize = 1;
        return info;
    }

    @Test
    public void queuedSidesGiveTheCardItsRecognitionLanguages() {
        // Opened explicitly, because nothing else in this test opens the database.
        DatabaseBase.openDatabase(RuntimeEnvironment.getApplication());
        BatchModel batch = new BatchModel();
        batch.mCardID = "b1";
        batch.mGroupID = 100;
        batch.mInfos.add(side(0, 7));
        // The front is queued with language 7 and the rear with language 9.
        batch.mInfos.add(side(1, 9));
        assertTrue(Batch.insertBatchCard(batch));

        CardModel card = new CardModel();
        card.mID = "b1";
        // Returns true once rows exist for the card's id, and sets the front and rear languages as
        // the strings "7" and "9".
        assertTrue(Batch.querytBatchCardField(card));
        assertEquals("7", card.mFrontRecognizedLang);
        assertEquals("9", card.mRearRecognizedLang);

        CardModel other = new CardModel();
        other.mID = "not-queued";
        // A card with no queued rows gets false.
        assertFalse(Batch.querytBatchCardField(other));
    }

    @Test
    public void nothingIsQueuedWithoutADatabase() {
        BatchModel batch = new BatchModel();
        batch.mCardID = "b2";
        batch.mInfos.add(side(0, 1));
        // No database is open here, since the previous test's connection was closed after it, so
        // the insert reports false instead of storing anything.
        assertFalse(Batch.insertBatchCard(batch));
    }
}
