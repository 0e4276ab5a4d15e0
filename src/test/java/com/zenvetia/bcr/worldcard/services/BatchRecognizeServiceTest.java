/*
 * Runs one queued card through BatchRecognizeService from start to finish. A blank JPEG is written
 * to the card's temp load path, a batch row points at it, and recognition is started over the
 * IRecognize binder. The test then waits on the service's static mBatchSignal monitor. After that
 * it checks the stored card, the moved image, the emptied queue and the update broadcast.
 */
package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Background recognition of queued cards.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchRecognizeServiceTest {

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    @Test
    public void aQueuedPhotoBecomesAnUnverifiedCardOfItsCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Directory paths have to be set and created before ImageManager paths can be written.
        FileManager.initDir(app);
        FileManager.createDirs(app);
        DatabaseBase.openDatabase(app);
        String cardID = "queued1";
        // A blank 40 by 24 bitmap; no recognized field is asserted, so only a readable image file
        // is needed.
        Bitmap bitmap = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(ImageManager.getTempLoadImagePath(cardID))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BatchModel batch = new BatchModel();
        batch.mCardID = cardID;
        batch.mGroupID = 100;
        batch.mImageSource = 2;
        ModelInfo info = new ModelInfo();
        info.mZoomSize = 1;
        // Language 5 comes back as the text "5" in the card's mFrontRecognizedLang.
        info.mRecogLang = 5;
        batch.mInfos.add(info);
        assertTrue(Batch.insertBatchCard(batch));

        IRecognize service = IRecognize.Stub.asInterface(
                Robolectric.setupService(BatchRecognizeService.class).onBind(new Intent()));
        // The wait sits in the same synchronized block that starts recognition, so a notify issued
        // while holding mBatchSignal cannot arrive before the test waits; the 10 second limit ends
        // the wait if none comes.
        synchronized (BatchRecognizeService.mBatchSignal) {
            service.startRecognize();
            BatchRecognizeService.mBatchSignal.wait(10000);
        }
        assertFalse(service.isRecognize());

        CardModel card = Card.queryCompletedCard(app, cardID);
        assertTrue(CardModelManager.isUnverified(card.mGroups));
        assertEquals("5", card.mFrontRecognizedLang);
        // The image moved from the temp path to the card's image path.
        assertTrue(new File(ImageManager.getCardImagePath(cardID, true)).exists());
        assertFalse(new File(ImageManager.getTempLoadImagePath(cardID)).exists());
        assertEquals(0, Batch.queryBatchCardCount());

        // Runs what is queued on the main looper so getBroadcastIntents sees the broadcast; the
        // last one carries the card ID and a card number of 0.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.zenvetia.update", last.getAction());
        assertEquals(cardID, last.getStringExtra("card_id"));
        assertEquals(0, last.getIntExtra("card_number", -1));
    }
}
