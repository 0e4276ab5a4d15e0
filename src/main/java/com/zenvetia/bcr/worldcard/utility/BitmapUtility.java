/*
 * Decodes card and photo images from files, byte arrays and picked Uris into Bitmaps or raw JPEG
 * bytes, and writes thumbnails and JPEG files back to storage. Sized loads first read only the
 * image header. getScale and get2Square then turn the ratio to the requested size into a
 * power-of-two inSampleSize for a second, pixel decode in RGB_565. loadJpgFile brings a picked
 * image into the current WCXF_CardModel or the Global application object, going through a
 * temporary down-sampled JPEG when the picture is large. loadBitmap and loadBinaryBitmap move a
 * card side's stored binary bitmap into the model and into JNISDK, or have JNISDK build it again
 * from the card image. The remaining helpers resolve Uri paths, read EXIF data, search directories
 * and convert Drawables.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtility {

    /**
     * Just by image size calculates the scale number of times the image file to the width or height equivalent
     *
     * @param optionsOfImage image Options obj
     * @param width dest image width
     * @param height dest image height
     * @return scale number of times
     */
    private static int getScale(BitmapFactory.Options optionsOfImage, int width, int height) {
        // Compares the longer image side with the longer target side and the shorter with the
        // shorter, keeps the larger ratio and rounds it up. Example: a 4000x3000 image and a
        // 400x300 target give 10 and 10, so 10. A 3000x4000 image against 800x300 gives 4000/800 =
        // 5 and 3000/300 = 10, so 10. Sides are paired by length, not by width or height, so
        // swapping the target's width and height gives the same result.
        int scale = 0;
        int widthOfImage = optionsOfImage.outWidth;
        int heightOfImage = optionsOfImage.outHeight;
        int maxOfBitmap = Math.max(widthOfImage, heightOfImage);
        int maxOfDimen = Math.max(width, height);
        float fMax = (float) maxOfBitmap / (float) maxOfDimen;

        int minOfBitmap = Math.min(widthOfImage, heightOfImage);
        int minOfDimen = Math.min(width, height);
        float fMin = (float) minOfBitmap / (float) minOfDimen;

        // An image BitmapFactory could not read reports sides of -1, so the ratios are negative
        // and ceil gives 0, which get2Square turns into 1. A zero target side makes a float ratio
        // of Infinity, and the int cast then gives Integer.MAX_VALUE.
        float fScale = Math.max(fMax, fMin);
        scale = (int) Math.ceil(fScale);
        return scale;

    }

    /**
     * Returns the largest power of two below the given number (at least 1)
     *
     * @param number dest number
     * @return the power of two scale
     */
    private static int get2Square(int number) {
        // Doubles from 2 until the value reaches or passes number, then steps back one power.
        // Example: 10 runs 2, 4, 8, 16 and returns 8. An exact power such as 8 stops at 8 and
        // returns 4. The inputs 0, 1 and 2 all give 1, and negative input skips the loop and keeps
        // 1.
        int scale = 1;
        if (number >= 0) {
            int nLoop = 1;
            scale = (int) Math.pow(2, nLoop);
            // For numbers near Integer.MAX_VALUE, the int cast of 2^31 saturates at
            // Integer.MAX_VALUE, which ends the loop, so the result tops out at 2^30.
            while (scale < number) {
                nLoop++;
                scale = (int) Math.pow(2, nLoop);
            }
            nLoop--;
            scale = (int) Math.pow(2, nLoop);
        }
        return scale;
    }

    /**
     * Read the image from the specified file path
     *
     * @param strDocPhoto image file path
     * @return image data
     */
    public static byte[] getPhotoFileFromPath(Context ctx, String strDocPhoto) throws IOException {
        byte[] byPhotoSource = null;

        // A missing path returns null rather than throwing. An existing file that cannot be opened
        // throws from the FileInputStream constructor.
        File file = new File(strDocPhoto);
        if (file != null && file.exists()) {
            FileInputStream filePhoto = new FileInputStream(strDocPhoto);
            if (filePhoto != null) {
                // The buffer is sized once from available() before any read, and each read call
                // fills from the start of that same array.
                byPhotoSource = new byte[filePhoto.available()];
                if (byPhotoSource != null) {
                    while (true) {
                        if (filePhoto.available() > 0) {
                            int nResult = filePhoto.read(byPhotoSource);
                            if (nResult != -1)
                                continue;
                        }
                        break;
                    }
                }

                filePhoto.close();
            }
        }
        return byPhotoSource;
    }

    /**
     * Get the pixel count from jpg's exif header
     *
     * @param strPhotoPath jpg file path
     * @return PixelOfBacCardImage
     */
    public static int getWHFormJpg(String strPhotoPath) {
        int nPixelOfBacCardImage = 0;
        File file = new File(strPhotoPath);
        if (file != null && file.exists()) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(strPhotoPath);
                if (exif != null) {
                    // Results below 1267200 are raised to that floor. Example: 1024x768 gives
                    // 786432, so 1267200 is returned; 2000x1500 gives 3000000, which is returned
                    // as is.
                    int minItem = 1267200;
                    // A missing width or length tag hands null to Integer.valueOf, which throws
                    // NumberFormatException. That exception is caught, so the method returns 0, as
                    // it does for a missing file or an ExifInterface IOException.
                    int width = Integer.valueOf(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    int height = Integer.valueOf(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

                    if (width * height < minItem) {
                        nPixelOfBacCardImage = minItem;
                    } else {
                        nPixelOfBacCardImage = width * height;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

        return nPixelOfBacCardImage;
    }

    /**
     * Calculate the image scale from the image file
     *
     * @param strImagePath image path
     * @param width dest image width
     * @param height dest image height
     * @return the scale number
     * @throws Exception
     */
    public static int getBitmapScaleFromFile(String strImagePath, int width, int height) throws Exception {
        int scale = 1;
        File file = new File(strImagePath);

        if (file != null && file.exists()) {
            BitmapFactory.Options optionsOfImage = new BitmapFactory.Options();

            optionsOfImage.inJustDecodeBounds = true;
            // Only the header is decoded, so no pixel memory is used. A missing file skips this
            // and returns get2Square(1), which is 1. Example: a 3264x2448 file for a 320x240
            // target gives ratios of 10.2, so getScale returns 11 and the sample size is 8.
            BitmapFactory.decodeFile(strImagePath,optionsOfImage);

            scale = getScale(optionsOfImage, width, height);
        }
        return get2Square(scale);
    }

    /**
     * Calculate image scale from image data
     *
     * @param imageData image data
     * @param width dest image width
     * @param height dest image height
     * @return the scale number
     * @throws Exception
     */
    public static int getBitmapScaleFromData(byte[] imageData, int width, int height) throws Exception {
        int scale = 1;
        if (imageData != null) {
            BitmapFactory.Options optionsOfImage = new BitmapFactory.Options();

            optionsOfImage.inJustDecodeBounds = true;
            // Null data returns 1. Data that BitmapFactory cannot read leaves both sides at -1, so
            // getScale yields 0 and the result is again 1.
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, optionsOfImage);

            scale = getScale(optionsOfImage, width, height);
        }
        return get2Square(scale);
    }

    /**
     * Load the bitmap from the thumb file
     */
    public static Bitmap loadBitmapFromThumbFile(String strImagePath, int width, int height) throws Exception {
        // Returns null when the file is missing or BitmapFactory cannot decode it. No sampling is
        // applied, so the bitmap keeps the file's full pixel size.
        Bitmap bitmap = null;
        File file = new File(strImagePath);
        if (file != null && file.exists()) {
            BitmapFactory.Options optionsOfImage = new BitmapFactory.Options();
            optionsOfImage.inSampleSize = 1; // Not zoom
            optionsOfImage.inJustDecodeBounds = false;
            optionsOfImage.inPreferredConfig = Bitmap.Config.RGB_565; // Take up the memory is lower than ARGB_8888

            bitmap = BitmapFactory.decodeFile(strImagePath, optionsOfImage);
        }
        return bitmap;
    }

    /**
     * Load the image of the designated file path into the target width and height area
     *
     * @param strImagePath image path
     * @param width dest image width
     * @param height dest image height
     * @return dest image
     * @throws Exception
     */
    public static Bitmap loadBitmapFromFile(String strImagePath, int width, int height) throws Exception {
        Bitmap bitmap = null;
        File file = new File(strImagePath);
        if (file != null && file.exists()) {
            BitmapFactory.Options optionsOfImage = new BitmapFactory.Options();
            // Two decodes share one Options object: the first fills in only the size, the second
            // the pixels with the sample size chosen from that size. Example: a 4000x3000 file for
            // a 400x300 target gives scale 10, inSampleSize 8, and a 500x375 bitmap.
            optionsOfImage.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strImagePath, optionsOfImage);

            int scale = getScale(optionsOfImage, width, height);
            optionsOfImage.inSampleSize = get2Square(scale);

            // inJustDecodeBounds must be turned off again, or the second decode would also return
            // null with only the sizes filled in.
            optionsOfImage.inJustDecodeBounds = false;
            optionsOfImage.inPreferredConfig = Bitmap.Config.RGB_565; // Take up the memory is lower than ARGB_8888

            bitmap = BitmapFactory.decodeFile(strImagePath, optionsOfImage);
        }

        return bitmap;
    }

    /**
     * Use image data to load images into the target width and height area
     *
     * @param byImageData image data
     * @param width dest image width
     * @param height dest image height
     * @return dest image
     * @throws Exception
     */
    public static Bitmap loadBitmapFromData(byte[] byImageData, int width, int height) throws Exception {
        // Null data throws NullPointerException at byImageData.length. doThumbForData relies on
        // its own catch block for that case.
        BitmapFactory.Options optionsOfImage = new BitmapFactory.Options();
        optionsOfImage.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byImageData, 0, byImageData.length, optionsOfImage);
        optionsOfImage.inSampleSize = 1; // Ratio first as 1

        // A zero or negative width or height keeps sample size 1 and decodes at full size, so
        // getScale never sees a zero target side from this method.
        if (width > 0 && height > 0) {
            int scale = getScale(optionsOfImage, width, height);
            optionsOfImage.inSampleSize = get2Square(scale);
        }

        optionsOfImage.inJustDecodeBounds = false;
        optionsOfImage.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeByteArray(byImageData, 0, byImageData.length, optionsOfImage);

    }

    /**
     * Check if the picture is a portrait image
     * @param byImageData image data
     * @return is portrait image
     * @throws Exception
     */
    public static boolean IsPortCardImage(byte[] byImageData) throws Exception {
        if (byImageData != null) {
            // Check the image file if it is the portrait photograph
            BitmapFactory.Options optionsOfImage = new BitmapFactory.Options();
            optionsOfImage.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byImageData, 0, byImageData.length, optionsOfImage);

            // Only a strictly taller image counts. A square image, or data BitmapFactory cannot
            // read (both sides -1), returns false.
            if (optionsOfImage.outWidth < optionsOfImage.outHeight)
                return true;
        }

        return false;
    }

    /**
     * loadBitmap from the bitmap storage directory
     */
    public static boolean loadBitmap(Context ctx, WCXF_CardModel cardModel, boolean isRear) {
        if (cardModel == null)
            return false;

        // The stored file sits in the bitmap storage directory and is named by the card ID, with
        // "Rear" appended for the back side.
        String imageFullPath = CommonUtility.getStorageBitmapDirectory(ctx)
                + File.separator + cardModel.mWCCardInfo.mCardID;

        if (isRear)
            imageFullPath = CommonUtility.getStorageBitmapDirectory(ctx)
                    + File.separator + cardModel.mWCCardInfo.mCardID + "Rear";

        File file = new File(imageFullPath);

        if (file != null && file.exists()) {
            // The side's field is replaced by a zero-filled array of the file's length before
            // reading. On an IOException the card keeps that fresh array while the method returns
            // false. The long length is cast to int.
            int length = (int) file.length();
            if(isRear){
                cardModel.mWCCardRecogInfo.mBinaryBitmapRear = new byte[length];
            }
            else{
                cardModel.mWCCardRecogInfo.mBinaryBitmapFront = new byte[length];
            }

            try {
                FileInputStream stream = new FileInputStream(file);
                if(isRear){
                    stream.read(cardModel.mWCCardRecogInfo.mBinaryBitmapRear);
                }
                else{
                    stream.read(cardModel.mWCCardRecogInfo.mBinaryBitmapFront);
                }

                stream.close();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Prepares the native binarized image for one side. If a stored binary bitmap loads, it is
     * passed to JNISDK.LoadBinaryBitmap and, on a 0 result, rotated by the side's stored
     * direction. Otherwise JNISDK.CreateBinarize builds it again from the side's card image and
     * kernel ratio, and the side's direction is reset to 0. The native result is returned
     * unchanged.
     */
    public static int loadBinaryBitmap(Context ctx, WCXF_CardModel cardModel, boolean isRear){
        int nRtnBinarizeBF = 0;

        if (loadBitmap(ctx, cardModel, isRear)) {
            if(isRear){
                // The side's binarize flag is cleared before each native call and set only on
                // success, so a failed call leaves it false.
                cardModel.mWCCardRecogInfo.mIsRearBinarize = false;
                nRtnBinarizeBF = JNISDK.LoadBinaryBitmap(cardModel.mWCCardRecogInfo.mBinaryBitmapRear);
            }
            else{
                cardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
                nRtnBinarizeBF = JNISDK.LoadBinaryBitmap(cardModel.mWCCardRecogInfo.mBinaryBitmapFront);
            }


            // Success on this path means exactly 0, while the CreateBinarize branch below accepts
            // any value of 0 or more.
            if (nRtnBinarizeBF == 0) {
                if(isRear){
                    cardModel.mWCCardRecogInfo.mIsRearBinarize = true;
                    JNISDK.RotateBinarize(cardModel.mWCCardRecogInfo.mCardImageRearDirection);
                }
                else{
                    cardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
                    JNISDK.RotateBinarize(cardModel.mWCCardRecogInfo.mCardImageFrontDirection);
                }
            }
        } else {
            // load bitmap fail, so redo create binary
            if(isRear){
                cardModel.mWCCardRecogInfo.mIsRearBinarize = false;
                nRtnBinarizeBF = JNISDK.CreateBinarize(cardModel.mWCCardRecogInfo.mCardImageRear,
                        (byte) 3, cardModel.mWCCardRecogInfo.mKerenlRearRatio);

            }
            else{
                cardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
                nRtnBinarizeBF = JNISDK.CreateBinarize(cardModel.mWCCardRecogInfo.mCardImageFront,
                        (byte) 3, cardModel.mWCCardRecogInfo.mKerenlFrontRatio);
            }


            if (nRtnBinarizeBF >= 0) {
                if(isRear){
                    cardModel.mWCCardRecogInfo.mIsRearBinarize = true;
                }
                else{
                    cardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
                }
            }

            // The direction is reset whatever CreateBinarize returned.
            if(isRear){
                cardModel.mWCCardRecogInfo.mCardImageRearDirection = 0;
            }
            else{
                cardModel.mWCCardRecogInfo.mCardImageFrontDirection = 0;
            }
        }

        return nRtnBinarizeBF;
    }

    /**
     * Imports an image picked through an Intent, with the target chosen by nSideDefine: 1000 is
     * the front image, 1001 the rear image, 1003 Global.mJpegData, and any other value the card's
     * photo image. Returns false when the size cannot be read, the temporary directory cannot be
     * made, or reading fails with IOException. A null Uri returns true with nothing stored.
     */
    public static boolean loadJpgFile(Activity context, Intent data, int nSideDefine) {

        Global global = ((Global) context.getApplicationContext());
        Uri uri = data.getData();
        if (uri != null) {
            // The size check decodes from the resolved file path, while unscaled bytes are later
            // read through the Uri. An empty path from getFilePathFromUri fails the bounds decode
            // and leaves both sizes at -1, which the check below rejects.
            String filepath = getFilePathFromUri(context.getContentResolver(), uri);

            int nOriginHeight = 0, nOriginWidth = 0;
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 1;
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, option);
            if (option != null) {
                nOriginWidth = option.outWidth;
                nOriginHeight = option.outHeight;
            }
            //================================================
            // Check height / width
            if (nOriginWidth <= 0 || nOriginHeight <= 0) {
                Toast.makeText(context, context.getResources().getString(R.string.image_preview_load_businesscard_failed),
                        Toast.LENGTH_SHORT).show();

                return false;
            }

            final float nImageMaxWidth = 600;
            final float nImageMaxHeight = 600;

            //================================================
            // Image resize checked
            final int MaxPixelBacCardImage = 4500000;
            final int nThreadPixelBacCardImage = 14500000;
            final int nDiv = nOriginWidth * nOriginHeight;
            int nElementInSize = 1; // The default ratio is 1
            // 1000: front side
            if (nSideDefine == 1000
                    && (nOriginWidth <= nImageMaxWidth || nOriginHeight <= nImageMaxHeight)) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.image_preview_businesscard_too_small),
                        Toast.LENGTH_SHORT)
                        .show();
            } else if (nDiv <= MaxPixelBacCardImage) {
                // up to 4.5M pixels, ratio is 1
                nElementInSize = 1;
            } else if (nDiv <= nThreadPixelBacCardImage) {
                // up to 14.5M pixels, ratio is 2
                nElementInSize = 2;
            } else {
                // other larger sizes, ratio is 4
                nElementInSize = 4;
            }
            
            if (nElementInSize > 1) {
                // resize image
                BitmapFactory.Options resizeoption = new BitmapFactory.Options();
                resizeoption.inSampleSize = nElementInSize;
                resizeoption.inJustDecodeBounds = false;
                resizeoption.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap resizebitmap = BitmapFactory.decodeFile(filepath, resizeoption);

                String filePhoto = CommonUtility.getStorageTmpDirectory(context) + File.separator
                        + "0000000000000000.jpg";
                // The directory check puts File.separator in front of the temporary directory
                // path. If the directory is missing and mkdirs fails, the method returns false
                // here.
                File pathforwrite = new File(File.separator + CommonUtility.getStorageTmpDirectory(context));
                if (!pathforwrite.isDirectory()) {
                    if (!pathforwrite.mkdirs()) {
                        return false;
                    }
                }

                File file = new File(filePhoto);
                // Any older file with that name is deleted first. If the output stream cannot
                // open, the exception is only printed, nothing is written, and the bitmap is still
                // recycled. The later FileInputStream then fails and the catch block reports
                // failure.
                if (file != null && file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(filePhoto);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (fos != null) {
                    resizebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                resizebitmap.recycle();
                resizebitmap = null;
                //=====================================================
            }

            // Create the Global and Card model here
            if (global.mCardModel.size() == 0) {
                CommonUtility.initCardModel(context);
            }

            WCXF_CardModel cardModel = CommonUtility.getCardModel(context);

            // The stored sizes are those of the picked image, not of the sampled copy, and the
            // kernel ratio for that side is set to 1.
            if (nSideDefine == 1000) {
                cardModel.mWCCardRecogInfo.mCardImageFrontWidth = nOriginWidth;
                cardModel.mWCCardRecogInfo.mCardImageFrontHeight = nOriginHeight;
                cardModel.mWCCardRecogInfo.mKerenlFrontRatio = 1;
            } else if (nSideDefine == 1001) {
                // 1001: back side
                cardModel.mWCCardRecogInfo.mCardImageBackWidth = nOriginWidth;
                cardModel.mWCCardRecogInfo.mCardImageBackHeight = nOriginHeight;
                cardModel.mWCCardRecogInfo.mKerenlRearRatio = 1;
            }

            try {
                InputStream photo = null;
                // A sampled image is read back from the temporary JPEG. An unscaled one is read
                // straight from the Uri, so its bytes are the picked file's own.
                if (nElementInSize > 1) {
                    String filePhoto = CommonUtility.getStorageTmpDirectory(context)
                            + File.separator
                            + "0000000000000000.jpg";

                    photo = new FileInputStream(filePhoto);
                } else {
                    photo = context.getContentResolver().openInputStream(uri);
                }

                if (photo != null) {
                    // The stream is read to its end (or past 8388608 bytes), since available() may
                    // count only what has arrived so far. Anything over 8388608 bytes (8 MiB)
                    // leaves the field null, yet the method still returns true.
                    ByteArrayOutputStream photoData = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int nResult;
                    while (photoData.size() <= 8388608 && (nResult = photo.read(buffer)) != -1) {
                        photoData.write(buffer, 0, nResult);
                    }

                    // Only the front side stamps the card's creation time.
                    if (nSideDefine == 1000) {
                        cardModel.mWCCardInfo.mCreateTime = DateUtility.getNowDateInfo();
                        if (photoData.size() <= 8388608) {
                            cardModel.mWCCardRecogInfo.mCardImageFront = photoData.toByteArray();
                        } else {
                            cardModel.mWCCardRecogInfo.mCardImageFront = null; // image larger than 8M
                        }
                    } else if (nSideDefine == 1001) {
                        if (photoData.size() <= 8388608) {
                            cardModel.mWCCardRecogInfo.mCardImageRear = photoData.toByteArray();
                        } else {
                            cardModel.mWCCardRecogInfo.mCardImageRear = null; // image larger than 8M
                        }
                    } else if (nSideDefine == 1003) {
                        // Browse Non card image
                        if (photoData.size() <= 8388608) {
                            global.mJpegData = photoData.toByteArray();
                        } else {
                            global.mJpegData = null; // image larger than 8M
                        }
                    } else {
                        // Browse open explore to add image card
                        if (photoData.size() <= 8388608) {
                            cardModel.mWCCardInfo.mPhotoImage = photoData.toByteArray();
                        } else {
                            cardModel.mWCCardInfo.mPhotoImage = null; // image larger than 8M
                        }
                    }
                    photo.close();
                    photo = null;
                }

                // Delete Resize image
                if (nElementInSize > 1) {
                    String filePhoto = CommonUtility.getStorageTmpDirectory(context)
                            + File.separator
                            + "0000000000000000.jpg";
                    File file = new File(filePhoto);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

            } catch (IOException e) {
                // Delete Resize image
                if (nElementInSize > 1) {
                    String filePhoto = CommonUtility.getStorageTmpDirectory(context)
                            + File.separator
                            + "0000000000000000.jpg";
                    File file = new File(filePhoto);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.image_preview_load_businesscard_failed),
                        Toast.LENGTH_SHORT).show();

                return false;
            }
        }

        return true;

    }

    //Search the Directory and the sub-shortDirectory (the recursive method)
    public static String walkDirectoryRecursivelySearchingForFile(String fileName, File dir) {
        // Searches depth-first: each subdirectory is searched fully, in the order listFiles
        // returns, before later entries in the same directory. A file matches when its name
        // contains fileName anywhere, and the first match's path is returned. Directory names are
        // never matched. null means no match, or a directory whose listFiles returned null.
        String result = null;
        String curFile = fileName;
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    result = walkDirectoryRecursivelySearchingForFile(curFile, listFile[i]);
                    if (result != null)
                        break;
                } else {
                    if (listFile[i].getName().contains(curFile)) {
                        result = listFile[i].getPath();
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static String getFilePathFromUri(ContentResolver resolver, Uri uri) {
        // Content Uris are looked up through MediaStore's DATA column. Any other scheme returns
        // the Uri's path as is, which can be null.
        String filepath = "";
        if ("content".equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
            // A null cursor leaves the result as the empty string.
            if (cursor != null) {
                // A provider with no DATA column, or no row, leaves the path empty.
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    filepath = cursor.getString(column_index);
                }
                cursor.close();
                cursor = null;
            }
        } else {
            filepath = uri.getPath();
        }

        return filepath;
    }

    public static ExifInterface showExifInfo(ContentResolver resolver, Uri uri) {

        String filename = getFilePathFromUri(resolver, uri);
        // A null path becomes an empty type string, so the suffix test fails. The test ignores
        // case, so "photo.jpeg" and "PHOTO.JPG" both pass. Any other name, or an ExifInterface
        // IOException, returns null.
        String strType = filename == null ? "" : filename.toUpperCase();
        ExifInterface exif = null;

        if (strType.endsWith(".JPG") || strType.endsWith(".JPEG")) {
            try {
                exif = new ExifInterface(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return exif;
    }

    // Create batch data thumb
    public static void doThumbForDataForBatch(Context ctx, String strImageDirectory, String strCardID) {
        // Nothing is done unless CommonUtility.hasStorageOnSDCard reports storage.
        if (!CommonUtility.hasStorageOnSDCard(ctx, true)) {
            return;
        }
        Bitmap bmp = null;
        Bitmap thumbBitmap = null;
        // The target is the card-holder image size in pixels from resources, truncated to int. It
        // only picks the power-of-two sample size, so the saved thumbnail can be larger than this.
        int THUMB_IMAGE_W = (int) ctx.getResources().getDimension(R.dimen.cardholder_default_image_width);
        int THUMB_IMAGE_H =  (int) ctx.getResources().getDimension(R.dimen.cardholder_default_image_height);

        String imageFullPath = null;
        try {
            // The source is "<strCardID>Front.jpg" in strImageDirectory. The thumbnail goes to the
            // thumb directory as "<strCardID>_thumb.jpg" and replaces any earlier one.
            imageFullPath = strImageDirectory + File.separator
                    + strCardID + "Front.jpg";

            bmp = loadBitmapFromFile(imageFullPath, THUMB_IMAGE_W, THUMB_IMAGE_H);

            if (bmp != null) {
                String strPath = CommonUtility.getThumbCardDirectory(ctx) + File.separator;
                String strFile = strCardID + "_thumb.jpg";
                saveBitmapToJpeg(ctx, bmp, strPath, strFile);
                // The decoded bitmap is recycled after saving, whether or not saveBitmapToJpeg
                // succeeded. Any exception is printed and dropped, so the caller gets no sign of
                // failure.
                thumbBitmap = bmp;
                bmp = null;
            }

            if (thumbBitmap != null) {
                thumbBitmap.recycle();
                thumbBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Create data thumb
    public static void doThumbForData(Context ctx, byte[] byImageData, String strCardID) {
        if (!CommonUtility.hasStorageOnSDCard(ctx, true)) {
            return;
        }
        Bitmap bmp = null;
        Bitmap thumbBitmap = null;

        int THUMB_IMAGE_W =  (int) ctx.getResources().getDimension(R.dimen.cardholder_default_image_width);
        int THUMB_IMAGE_H =  (int) ctx.getResources().getDimension(R.dimen.cardholder_default_image_height);

        try {
            // Works like the batch version but starts from in-memory data. Null data throws inside
            // loadBitmapFromData and lands in the catch block, so no thumbnail is written.
            bmp = BitmapUtility.loadBitmapFromData(byImageData, THUMB_IMAGE_W, THUMB_IMAGE_H);

            if (bmp != null) {
                String strPath = CommonUtility.getThumbCardDirectory(ctx) + File.separator;
                String strFile = strCardID + "_thumb.jpg";
                saveBitmapToJpeg(ctx, bmp, strPath, strFile);
                thumbBitmap = bmp;
                bmp = null;
            }

            if(thumbBitmap != null)
            {
            	thumbBitmap.recycle();
            	thumbBitmap = null;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Create bitmap thumb
    public static void doThumbForBitmap(Context ctx, Bitmap bmp, String strCardID) {
        if (!CommonUtility.hasStorageOnSDCard(ctx, true)) {
            return;
        }

        // The caller's bitmap is saved at its own size and is not recycled here, so the caller
        // keeps ownership of it.
        Bitmap thumbBitmap = bmp;

        if (thumbBitmap != null) {
            String strPath = CommonUtility.getThumbCardDirectory(ctx) + File.separator;
            String strFile = strCardID + "_thumb.jpg";
            saveBitmapToJpeg(ctx, bmp, strPath, strFile);
        }
    }

    // Save the JPEG for bmp
    public static boolean saveBitmapToJpeg(Context ctx, Bitmap bmp, String strPath, String strFile) {
        boolean bReturn = false;

        // The directory is created when missing. If that fails, false is returned without touching
        // the file.
        File Path = new File(strPath);
        if (Path.isDirectory() || Path.mkdirs()) {
            try {
                File file = new File(strPath, strFile);

                if (file != null) {
                    // An existing file is deleted and then created again, and a failed
                    // createNewFile returns false.
                    if (file.exists())
                        file.delete();
                    if (file.createNewFile() == false)
                        return bReturn;

                    OutputStream outStream = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                    outStream.flush();
                    outStream.close();
                }

                // The result becomes true only after the stream has been flushed and closed.
                // FileNotFoundException or IOException leaves it false.
                bReturn = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bReturn;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
    	
    	Bitmap bitmap = null;
    	// Drawables that are not fully opaque get ARGB_8888 so their alpha is kept. Opaque ones
    	// use RGB_565, which needs half the memory.
    	Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
                
        if (drawable != null) {
            // A drawable without a positive intrinsic size, such as one reporting -1, returns
            // null.
            if (drawable.getIntrinsicWidth() > 0 &&
                    drawable.getIntrinsicHeight() > 0) {
            	
            	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
    	                drawable.getIntrinsicHeight(),config);
            	
            	if (bitmap != null) {
            		Canvas canvas = new Canvas(bitmap);
            		if(canvas != null) {
            			// The drawable keeps these bounds after the call.
            			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            			drawable.draw(canvas);
        			}
            	} 
            }
        }
    	
    	return bitmap;
	}
}
