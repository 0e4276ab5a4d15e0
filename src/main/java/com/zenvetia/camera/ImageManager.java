package com.zenvetia.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores the pictures the camera takes.
 */
public class ImageManager {
    private static final String TAG = "ImageManager";

    /**
     * Makes sure DCIM/100ANDRO exists on the external storage, the folder computers look for
     * when they import pictures from the device.
     */
    public static void ensureOSXCompatibleFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "cannot create " + folder);
        }
    }

    /**
     * Writes aJpegData, turned by aDegree clockwise, to aDirectory/aFileName (aFileName alone
     * when aDirectory is empty), lists it in the media store (its row id goes to aId[0]), and
     * tells the camera screen that the capture is over (camera_save_pic_dialog), also when the
     * file could not be written, so the screen goes on to the preview of it.
     *
     * @return the media store entry, or null when the picture is not listed
     */
    public static Uri addImage(ContentResolver aContentResolver, String aTitle, long aDateTaken,
                               String aDirectory, String aFileName, Location aLocation,
                               byte[] aJpegData, int[] aId, int aDegree) {
        File file = (aDirectory == null || aDirectory.length() == 0)
                ? new File(aFileName) : new File(aDirectory, aFileName);
        boolean saved = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int degree = ((aDegree % 360) + 360) % 360;
            Bitmap picture = degree == 0 ? null
                    : BitmapFactory.decodeByteArray(aJpegData, 0, aJpegData.length);
            if (picture != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap turned = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(),
                        picture.getHeight(), matrix, true);
                turned.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                if (turned != picture) {
                    turned.recycle();
                }
                picture.recycle();
            } else {
                outputStream.write(aJpegData);
            }
            saved = true;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "cannot close " + file, e);
                }
            }
        }

        Uri uri = null;
        if (saved) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, aTitle);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.DATE_TAKEN, aDateTaken);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.SIZE, file.length());
                if (aLocation != null) {
                    values.put(MediaStore.Images.Media.LATITUDE, aLocation.getLatitude());
                    values.put(MediaStore.Images.Media.LONGITUDE, aLocation.getLongitude());
                }
                uri = aContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null && aId != null && aId.length > 0) {
                    aId[0] = (int) ContentUris.parseId(uri);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "not listed in the media store: " + file, e);
            }
        }

        if (Camera.mAddPageFinishHandler != null) {
            Message message = new Message();
            message.what = R.id.camera_save_pic_dialog;
            Camera.mAddPageFinishHandler.sendMessage(message);
        }
        return uri;
    }
}
