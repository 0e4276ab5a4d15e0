package com.zenvetia.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;

/**
 * Shows the picture just taken (extra IMAGE_NAME) and lets the user turn it and say what comes
 * next. The answer goes back in JUDGE_CODE_ID: 0 done, 1 shoot the back of this card, 4 shoot
 * this side again (back key too), 5 keep this card and shoot the next one; ROTATE_ANGLE holds
 * the clockwise turn (0, 90, 180 or 270) written into the picture. The back button is offered
 * for a front side only (BACKSIDE false), back and next card not when the camera came from
 * another app (INTENT true).
 * <p>
 * A card kept with done or next card is queued for background recognition (card CARD_ID, its
 * front, and its back when this is the back side: language CARD_LANGUAGE, image processing
 * IMAGE_PROCESS_SETTING); done also starts the recognition. A front whose back is to be shot
 * waits for the back's preview.
 */
public class ImagePreview extends Activity implements View.OnClickListener {

    /**
     * Takes no_file_path from PhotoView, and the end of the turn from ImageEditTask.
     */
    public static Handler mImagePreviewHandler;

    /**
     * Image processing of the front that waits for its back.
     */
    private static int sFrontImageProcessSetting = 0;

    private PhotoView mPhotoView;
    private String mImageName;
    private String mCardID;
    private byte mCardLanguage;
    private int mImageProcessSetting;
    private boolean mIsBackSide;
    private boolean mIsIntent;
    private int mAngle = 0;
    private int mJudgeCode = -1;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.camera_image_preview);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mImageName = extras.getString("IMAGE_NAME");
            mCardID = extras.getString("CARD_ID");
            mCardLanguage = extras.getByte("CARD_LANGUAGE");
            mImageProcessSetting = extras.getInt("IMAGE_PROCESS_SETTING");
            mIsBackSide = extras.getBoolean("BACKSIDE", false);
            mIsIntent = extras.getBoolean("INTENT", false);
        }

        mImagePreviewHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                if (aMsg.what == R.id.no_file_path) {
                    // Nothing to show: the side is shot again.
                    if (mJudgeCode == -1) {
                        mAngle = 0;
                        giveAnswer(4);
                    }
                } else if (aMsg.what == R.id.image_processing_finish) {
                    giveAnswer(mJudgeCode);
                } else if (aMsg.what == R.id.image_processing_fail) {
                    // The picture keeps its old orientation.
                    mAngle = 0;
                    giveAnswer(mJudgeCode);
                }
            }
        };

        mPhotoView = new PhotoView(this, mImageName);
        ((FrameLayout) findViewById(R.id.image_preview_photo)).addView(mPhotoView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.image_preview_rotate_left).setOnClickListener(this);
        findViewById(R.id.image_preview_rotate_right).setOnClickListener(this);
        findViewById(R.id.image_preview_retake).setOnClickListener(this);
        findViewById(R.id.image_preview_back_side).setOnClickListener(this);
        findViewById(R.id.image_preview_next_card).setOnClickListener(this);
        findViewById(R.id.image_preview_done).setOnClickListener(this);
        findViewById(R.id.image_preview_back_side)
                .setVisibility(mIsBackSide || mIsIntent ? View.GONE : View.VISIBLE);
        findViewById(R.id.image_preview_next_card)
                .setVisibility(mIsIntent ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View aView) {
        if (mJudgeCode != -1) {
            return;
        }
        int id = aView.getId();
        if (id == R.id.image_preview_rotate_left) {
            mAngle = (mAngle + 270) % 360;
            mPhotoView.leftRotate();
        } else if (id == R.id.image_preview_rotate_right) {
            mAngle = (mAngle + 90) % 360;
            mPhotoView.rightRotate();
        } else if (id == R.id.image_preview_retake) {
            mAngle = 0;
            giveAnswer(4);
        } else if (id == R.id.image_preview_back_side) {
            keep(1);
        } else if (id == R.id.image_preview_next_card) {
            keep(5);
        } else if (id == R.id.image_preview_done) {
            keep(0);
        }
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mJudgeCode == -1) {
                mAngle = 0;
                giveAnswer(4);
            }
            return true;
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

    /**
     * Writes the turn into the picture, then answers aJudgeCode.
     */
    private void keep(int aJudgeCode) {
        mJudgeCode = aJudgeCode;
        if (mAngle == 0) {
            giveAnswer(aJudgeCode);
            return;
        }
        ImageEditTask.mAngle = mAngle;
        new ImageEditTask(ImageEditTask.IPType.ROTATE, new PhotoInfo(mImageName), null,
                mImagePreviewHandler, mImageName, false).execute();
    }

    private void giveAnswer(int aJudgeCode) {
        mJudgeCode = aJudgeCode;
        if (!mIsIntent && (aJudgeCode == 0 || aJudgeCode == 5)) {
            queueCard();
            if (aJudgeCode == 0) {
                Intent update = new Intent("com.zenvetia.update");
                update.putExtra("batch_recognize", true);
                sendBroadcast(update);
            }
        } else if (aJudgeCode == 1) {
            sFrontImageProcessSetting = mImageProcessSetting;
        }
        Intent data = new Intent();
        data.putExtra("JUDGE_CODE_ID", aJudgeCode);
        data.putExtra("ROTATE_ANGLE", mAngle);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Queues this card for background recognition: its front, and its back too when this is the
     * back side.
     */
    private void queueCard() {
        BatchModel batch = new BatchModel();
        batch.mCardID = mCardID;
        batch.mGroupID = MainActivity.mGroupID;
        batch.mStatus = 0;
        batch.mImageSource = 0;
        batch.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);
        if (mIsBackSide) {
            ModelInfo front = new ModelInfo();
            front.mAngle = 0;
            front.mZoomSize = 1;
            front.mImageProcessType = sFrontImageProcessSetting;
            front.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
            front.mCardSide = 0;
            batch.mInfos.add(front);
        }
        ModelInfo side = new ModelInfo();
        side.mAngle = 0;
        side.mZoomSize = 1;
        side.mImageProcessType = mImageProcessSetting;
        side.mRecogLang = mCardLanguage;
        side.mCardSide = mIsBackSide ? 1 : 0;
        batch.mInfos.add(side);
        Batch.insertBatchCard(batch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPhotoView != null) {
            mPhotoView.releaseBitmap();
        }
    }
}
