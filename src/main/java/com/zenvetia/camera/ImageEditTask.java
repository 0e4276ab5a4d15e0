/*
 * Runs one edit on a photo's colour JPEG on a background thread, then tells a Handler whether it
 * succeeded. The constructor fixes the operation and its inputs. doInBackground picks a private
 * method by type; that method reads the file at mFilePath, processes it through ImageProcessingLib
 * or the native enhance SDK, and writes the result back over the same path. Each method records
 * its outcome in mbSuccess, and onPostExecute turns that flag into a finish or fail message.
 * Rotation reads the static mAngle, so the value set when the task runs decides the turn.
 */
package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageEditTask extends AsyncTask<Long, Integer, Long> {
    private Bitmap mOutputBitmap;
    private PhotoInfo mPhotoInfo;
    private String mFilePath;
    private float[] mRect;
    private String mOutBinaryPath;
    private boolean mIsLight;
    private int mDefaultJpgQulity;
    private Handler mMessageHandler = null;

    private byte[] mRawImage = null;
    /**
     * Outcome flag read by onPostExecute; it starts false, so any path that returns without
     * setting it is reported as a failure.
     */
    private boolean mbSuccess = false;

    private IPType mIPType = IPType.LIGHT;

    /**
     * Rotation in degrees, shared by every instance; 0 means rotate() skips the file and reports
     * success.
     */
    public static int mAngle = 0;

    public ImageEditTask(IPType type, PhotoInfo info, float rect[], Handler messageHandler,
                         String outPath, boolean isLight) {
        this.mPhotoInfo = info;
        // Every operation reads from and overwrites this one file, the photo's colour path.
        this.mFilePath = this.mPhotoInfo.mColorPath;
        mIPType = type;
        mRect = rect;
        mMessageHandler = messageHandler;
        mOutBinaryPath = outPath;
        mIsLight = isLight;
        // JPEG quality used for every re-encode in this class.
        mDefaultJpgQulity = 100;
    }

    @Override
    protected Long doInBackground(Long... params) {
        switch (mIPType) {
            case LIGHT:
                return light();
            case CLIP:
                return clip(mRect);
            case LIGHT_AND_CLIP:
                return autoClipAndLight(mOutBinaryPath, mIsLight);
            case ROTATE:
                rotate();
                // rotate() returns nothing, so the result is derived from the flag it set.
                return mbSuccess ? 0l : 1l;
            default:
                break;
        }
        // Only NONE reaches here; nothing is processed and the task reports success.
        mbSuccess = true;
        return 0l;
    }

    private void rotate() {
        if (this.mAngle == 0) {
            this.mbSuccess = true;
            return;
        }

        File imgFile = new File(this.mFilePath);
        // A missing source file leaves mbSuccess false, so the handler gets the fail message.
        if (!imgFile.exists()) {
            return;
        }
        Bitmap imageBitmap = null;
        Bitmap rotatedBitmap = null;
        OutputStream fOutputStream = null;
        boolean result = false;

        imageBitmap = PPUtility.loadBitmap(this.mFilePath, 1);
        if (imageBitmap != null) {
            rotatedBitmap = ImageProcessingLib.rotateImage(imageBitmap, this.mAngle);
            if (rotatedBitmap != null) {
                try{
                    imgFile = new File(this.mFilePath);

                    // The file is overwritten only if it still exists; otherwise result stays
                    // false and the cleanup below runs.
                    if (imgFile.exists()) {
                        fOutputStream = new FileOutputStream(imgFile);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,
                                mDefaultJpgQulity, fOutputStream);
                        fOutputStream.close();
                        imageBitmap.recycle();
                        rotatedBitmap.recycle();
                        result = true;
                    }
                }catch (Exception e) {
                    if (fOutputStream != null) {
                        try {
                            fOutputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (imageBitmap != null) {
                        imageBitmap.recycle();
                    }
                    if (rotatedBitmap != null) {
                        rotatedBitmap.recycle();
                    }
                    e.printStackTrace();
                }
            }
        }

        // Reached when decoding, rotating or writing did not complete, including after an
        // exception; open resources are released before returning without success.
        if (!result) {
            if (imageBitmap != null)
                imageBitmap.recycle();
            if (rotatedBitmap != null)
                rotatedBitmap.recycle();
            if (fOutputStream != null)
                try {
                    fOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            return;
        }

        imageBitmap.recycle();
        this.mbSuccess = true;
    }

    private long clip(float rect[]) {

        // Receives eight values from HoughTrans_Color when the caller gave no rectangle.
        int intRect[] = new int[8];
        this.mRawImage = ImageProcessingLib.getJpegBuffer(this.mFilePath);
        if (this.mRawImage == null)
            return 1;
        // With no caller rectangle, the region is detected from the raw JPEG bytes instead.
        if (rect == null && this.mRawImage != null) {
            JNISDK_ENHANCE.HoughTrans_Color(this.mRawImage, 1, intRect);
        }
        if (this.mRawImage != null) {
            if (rect == null) {
                // clipImage takes floats, so the detected ints are copied one by one into a float
                // array.
                float fRect[] = new float[8];
                for (int index = 0; index < intRect.length; index++)
                    fRect[index] = intRect[index];
                this.mOutputBitmap = ImageProcessingLib.clipImage(
                        this.mRawImage, fRect, this.mFilePath);
            } else {
                this.mOutputBitmap = ImageProcessingLib.clipImage(
                        this.mRawImage, rect, this.mFilePath);
            }

            // A failed clip returns before the file is touched, leaving mbSuccess false.
            if (mOutputBitmap == null)
                return 1;

            OutputStream fOutputStream = null;
            File imgFile = null;

            try {
                imgFile = new File(this.mFilePath);
                if (imgFile.exists()) {
                    fOutputStream = new FileOutputStream(imgFile);
                    this.mOutputBitmap.compress(Bitmap.CompressFormat.JPEG,
                            this.mDefaultJpgQulity, fOutputStream);
                    fOutputStream.close();
                    this.mOutputBitmap.recycle();
                    mbSuccess = true;
                } else {
                    this.mOutputBitmap.recycle();
                }
            } catch (Exception e) {
                if (fOutputStream != null) {
                    try {
                        fOutputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }
        // The outcome reaches onPostExecute through mbSuccess rather than this return value.
        return 1;
    }


    /**
     * Decodes the JPEG bytes, runs lightImage on them and overwrites the file with the result;
     * returns 0 only when mbSuccess ended true.
     */
    private long light() {
        this.mRawImage = ImageProcessingLib.getJpegBuffer(this.mFilePath);
        if (this.mRawImage != null) {
            this.mOutputBitmap = ImageProcessingLib.lightImage(this.mRawImage,
                    this.mFilePath);
            if (mOutputBitmap == null)
                return 1;
            OutputStream fOutputStream = null;
            File imgFile = null;

            try {
                imgFile = new File(this.mFilePath);
                if (imgFile.exists()) {
                    fOutputStream = new FileOutputStream(imgFile);
                    mOutputBitmap.compress(Bitmap.CompressFormat.JPEG,
                            mDefaultJpgQulity, fOutputStream);
                    fOutputStream.close();
                    mOutputBitmap.recycle();
                    mbSuccess = true;
                }
            } catch (Exception e) {
                if (fOutputStream != null) {
                    try {
                        fOutputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The isRecycled check avoids freeing the bitmap twice if the exception came after
                // the recycle in the try block.
                if (mOutputBitmap != null && !mOutputBitmap.isRecycled()) {
                    mOutputBitmap.recycle();
                }
                e.printStackTrace();
                // Cleared again so that a failure after the flag was set still reports failure.
                mbSuccess = false;
            }
            if (!mbSuccess)
                return 1;
            return 0;
        }
        // Reached when the JPEG could not be read.
        mbSuccess = false;
        return 1;
    }


    /**
     * mRect must be non-null and hold at most eight values; longer arrays overflow temp. Each
     * float is truncated toward zero, so 12.7 becomes 12.
     */
    private long autoClipAndLight(String outBinaryPath, boolean isLight) {
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
        if (mRawImage != null) {
            int[] temp = new int[8];
            for (int index = 0; index < mRect.length; index++)
                temp[index] = (int) mRect[index];
            // A non-negative result from clipAndLight counts as success; outBinaryPath and isLight
            // are passed through unchanged.
            if (ImageProcessingLib.clipAndLight(mRawImage, temp, mFilePath,
                    outBinaryPath, isLight) >= 0) {
                mbSuccess = true;
                return 0;
            }
        }
        mbSuccess = false;
        return 1;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (mMessageHandler != null) {
            if (mbSuccess) {
                mMessageHandler
                        .sendEmptyMessage(R.id.image_processing_finish);
            }
            else {
                mMessageHandler.sendEmptyMessage(R.id.image_processing_fail);
            }
        }
    }

    /**
     * NONE performs no processing and is reported as success.
     */
    public enum IPType {
        LIGHT, CLIP, ROTATE, LIGHT_AND_CLIP, NONE
    }
}
