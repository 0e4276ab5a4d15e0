/*
 * Runs a queue worker that a bound client starts and stops through IRecognize; at most one worker
 * exists at a time, and stop requests are honoured only between cards. For each queued row, every
 * side's image is read and passed to the native recognizer, and the result is parsed into one
 * CardModel. That card is then inserted or updated before the queue row is deleted and the
 * remaining count is broadcast. The worker connects the native engine once for the whole loop. A
 * finally block clears the thread and wakes the waiters.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;

/**
 * Recognizes the cards queued in WCCard_Batch one by one on a worker thread, saves each as an
 * unverified card of its queued category and takes it off the queue. After each card it
 * broadcasts "com.zenvetia.update" with the card's id and the number of cards still queued; when
 * the worker ends it wakes the threads waiting on mBatchSignal (MainActivity waits there before it
 * closes).
 */
public class BatchRecognizeService extends Service {
    /**
     * Waiters are woken in recognizeQueue's finally, so they are released even when the worker
     * ends through an exception.
     */
    public static final Object mBatchSignal = new Object();
    private static final String TAG = "BatchRecognizeService";
    /**
     * Capacity of the char buffer the native call writes its recognition result into, which
     * ParserUtil then reads.
     */
    private static final int RESULT_SIZE = 1024;

    /**
     * Non-null from the moment a worker is created until its finally block clears it. It is
     * guarded by the service's monitor, which startRecognize, isRecognize and that finally all
     * lock.
     */
    private Thread mThread;
    /**
     * Volatile because it is written from binder threads and onDestroy but read on the worker
     * between cards.
     */
    private volatile boolean mIsStopping = false;

    private final IRecognize.Stub mBinder = new IRecognize.Stub() {
        @Override
        public void startRecognize() {
            synchronized (BatchRecognizeService.this) {
                // Clearing the flag before the null check means a start during a pending stop
                // keeps the running worker going instead of creating a second one.
                mIsStopping = false;
                if (mThread == null) {
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            recognizeQueue();
                        }
                    });
                    mThread.start();
                }
            }
        }

        @Override
        public void stopRecognize(boolean aIsExit) {
            // The worker is not interrupted; it finishes the card in hand, deletes its row, and
            // ends at the next loop check.
            mIsStopping = true;
        }

        @Override
        public boolean isRecognize() {
            synchronized (BatchRecognizeService.this) {
                return mThread != null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The worker keeps running past onDestroy until the current card is done.
        mIsStopping = true;
        super.onDestroy();
    }

    private void recognizeQueue() {
        try {
            DatabaseBase.openDatabase(this);
            JNISDK.Connect(FileManager.PRIVATE_ROOT_PATH.getBytes());
            BatchModel batch;
            // The flag is checked before each fetch, so a stop takes effect only between cards.
            while (!mIsStopping && (batch = Batch.queryNextBatchCard()) != null) {
                recognizeCard(batch);
                // Deleting after recognition means an exception in recognizeCard leaves the card
                // queued and ends the worker through the finally.
                Batch.deleteBatchCard(batch.mCardID);

                Intent intent = new Intent("com.zenvetia.update");
                intent.putExtra("card_id", batch.mCardID);
                // Counted after the delete, so this is the number still waiting; it is 0 after the
                // last card.
                intent.putExtra("card_number", Batch.queryBatchCardCount());
                sendBroadcast(intent);
            }
            JNISDK.Disconnect();
        } finally {
            synchronized (this) {
                // Cleared under the same monitor as startRecognize so that a later start can
                // create a new worker.
                mThread = null;
            }
            synchronized (mBatchSignal) {
                mBatchSignal.notifyAll();
            }
        }
    }

    /** Recognizes each queued side of the card into a new unverified card, or into the stored one. */
    private void recognizeCard(BatchModel aBatch) {
        // A stored card means some sides were already recognized, and the new sides are parsed
        // into it.
        CardModel card = Card.queryCompletedCard(this, aBatch.mCardID);
        boolean isNew = card == null;
        if (isNew) {
            card = new CardModel();
            card.mID = aBatch.mCardID;
            GroupModel group = new GroupModel();
            group.mID = aBatch.mGroupID;
            card.mGroups.add(group);
        }
        for (ModelInfo info : aBatch.mInfos) {
            // Only 1 marks the back; any other value is treated as the front.
            boolean isFront = info.mCardSide != 1;
            String imagePath = ImageManager.getCardImagePath(aBatch.mCardID, isFront);
            // Photo files wait under the temporary load name until they are recognized.
            String loadPath = ImageManager.getTempLoadImagePath(aBatch.mCardID);
            if (isFront && FileUtil.isFileExists(loadPath)) {
                FileUtil.renameFile(loadPath, imagePath);
            }
            byte[] image = FileUtil.readBytesFromFile(imagePath);
            // A side without an image is skipped, yet the card is still inserted or updated, even
            // with no new fields.
            if (image == null) {
                Log.w(TAG, "no image for queued card " + aBatch.mCardID);
                continue;
            }
            char[] result = new char[RESULT_SIZE];
            // The zoom is at least 1, so a queued value of 0 is sent as 1.
            int facing = JNISDK.Understanding_BizCard_Batch(FileManager.PRIVATE_ROOT_PATH.getBytes(), image,
                    1, Math.max(info.mZoomSize, 1), result, (byte) -1, (byte) info.mRecogLang,
                    (byte) aBatch.mTransLang, getSignature());
            // A positive result is the rotation to apply to the image.
            if (facing > 0) {
                // Source and destination paths are the same, so the file is rotated in place.
                JNISDK.JpegFileRotation(imagePath.getBytes(), facing, imagePath.getBytes());
            }
            ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
            param.mUILanguage = VersionManager.getUILanguage(this);
            param.mCardSide = isFront ? 0 : 1;
            param.mCardType = 0;
            param.mRecogLang = (byte) info.mRecogLang;
            param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(this);
            param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(this);
            // Fields of both sides accumulate in the same CardModel.
            ParserUtil.parseKernelResult(this, card, result, param);
            if (isFront) {
                card.mFrontRecognizedLang = String.valueOf(info.mRecogLang);
            } else {
                card.mRearRecognizedLang = String.valueOf(info.mRecogLang);
            }
        }
        if (isNew) {
            Card.insertCompletedCard(this, card, true, true, true);
        } else {
            Card.updateCompletedCard(this, card);
        }
    }

    private byte[] getSignature() {
        try {
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                return signatures[0].toCharsString().getBytes();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage());
        }
        // An empty array when the package is not found or lists no signature.
        return new byte[0];
    }
}
