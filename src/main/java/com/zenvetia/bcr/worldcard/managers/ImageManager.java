package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The image files of a card, named by its id: in IMAGES_PATH "<id>Front.jpg", "<id>Back.jpg",
 * "<id>Photo.jpg" (profile photo), "<id>Virtual.jpg" (a card drawn from its fields) and
 * "<id>Load.jpg" (a photo waiting for batch recognition); the enhanced bitmaps
 * "<id>Front.bmp" and "<id>Back.bmp" in BITMAPS_PATH; the thumbnail "<id>.jpg" in
 * THUMBNAILS_PATH, made from the front image when first asked for.
 */
public class ImageManager
{
    /** Size of a drawn card, in pixels. */
    private static final int CARD_WIDTH = 640;
    private static final int CARD_HEIGHT = 384;

    /** Thumbnail size, in dp. */
    private static final float THUMBNAIL_WIDTH_DP = 120.0f;
    private static final float THUMBNAIL_HEIGHT_DP = 72.0f;

    public static String getCardImagePath(String aCardID, boolean aIsFront)
    {
        return FileManager.IMAGES_PATH + aCardID + (aIsFront ? "Front.jpg" : "Back.jpg");
    }

    public static String getCardBitmapPath(String aCardID, boolean aIsFront)
    {
        return FileManager.BITMAPS_PATH + aCardID + (aIsFront ? "Front.bmp" : "Back.bmp");
    }

    public static String getProfileImagePath(String aCardID)
    {
        return FileManager.IMAGES_PATH + aCardID + "Photo.jpg";
    }

    public static String getVirtualImagePath(String aCardID)
    {
        return FileManager.IMAGES_PATH + aCardID + "Virtual.jpg";
    }

    public static String getTempLoadImagePath(String aCardID)
    {
        return FileManager.IMAGES_PATH + aCardID + "Load.jpg";
    }

    private static String getThumbnailPath(String aCardID)
    {
        return FileManager.THUMBNAILS_PATH + aCardID + ".jpg";
    }

    public static float convertDpToPixel(float aDp, Context aContext)
    {
        return aDp * aContext.getResources().getDisplayMetrics().density;
    }

    /**
     * The front or back image, decoded at a size no smaller than aWidth x aHeight; null when the
     * card has none.
     */
    public static Bitmap loadCardImageForLayout(String aCardID, boolean aIsFront, int aWidth, int aHeight)
    {
        return loadForLayout(getCardImagePath(aCardID, aIsFront), aWidth, aHeight);
    }

    public static Bitmap loadProfileImageForLayout(String aCardID, int aWidth, int aHeight)
    {
        return loadForLayout(getProfileImagePath(aCardID), aWidth, aHeight);
    }

    /**
     * The thumbnail of the card; when there is none yet it is made from the front image and
     * saved. Null for a card without a front image.
     */
    public static Bitmap loadThumbnailForLayout(Context aContext, String aCardID)
    {
        String thumbnailPath = getThumbnailPath(aCardID);
        if (FileUtil.isFileExists(thumbnailPath))
        {
            Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailPath);
            if (thumbnail != null)
            {
                return thumbnail;
            }
        }

        int width = (int) convertDpToPixel(THUMBNAIL_WIDTH_DP, aContext);
        int height = (int) convertDpToPixel(THUMBNAIL_HEIGHT_DP, aContext);
        Bitmap image = loadCardImageForLayout(aCardID, true, width, height);
        if (image == null)
        {
            return null;
        }
        float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
        Bitmap thumbnail = scale < 1.0f
                ? Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)), Math.max(1, Math.round(image.getHeight() * scale)), true)
                : image;
        if (FileManager.createDir(FileManager.THUMBNAILS_PATH))
        {
            try
            {
                FileOutputStream out = new FileOutputStream(thumbnailPath);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return thumbnail;
    }

    public static void deleteCardImage(String aCardID, boolean aIsFront)
    {
        FileUtil.deleteFile(getCardImagePath(aCardID, aIsFront));
        FileUtil.deleteFile(getCardBitmapPath(aCardID, aIsFront));
    }

    public static void deleteProfileImage(String aCardID)
    {
        FileUtil.deleteFile(getProfileImagePath(aCardID));
    }

    public static void deleteThumbnail(String aCardID)
    {
        FileUtil.deleteFile(getThumbnailPath(aCardID));
    }

    /**
     * Deletes every image file of the card.
     */
    public static void deleteCardAllImage(String aCardID)
    {
        deleteCardImage(aCardID, true);
        deleteCardImage(aCardID, false);
        deleteProfileImage(aCardID);
        deleteThumbnail(aCardID);
        FileUtil.deleteFile(getVirtualImagePath(aCardID));
        FileUtil.deleteFile(getTempLoadImagePath(aCardID));
    }

    /**
     * A card drawn from the card's text, for a card without an image: name, job title, company,
     * then the first phone, email and website. With aIsStoredCard the name and company are the
     * card's stored display values; without it (a translated page) they come from the fields,
     * which hold the translation.
     */
    public static Bitmap createFakeCardImage(Context aContext, LayoutInflater aInflater, CardModel aCard, boolean aIsStoredCard)
    {
        String name = aIsStoredCard ? aCard.mDisplayName : firstValue(aContext, aCard, 0);
        String company = aIsStoredCard ? aCard.mDisplayCompany : firstValue(aContext, aCard, 3);
        String jobTitle = aIsStoredCard ? aCard.mDisplayJobTitle : null;

        ArrayList<String> lines = new ArrayList<String>();
        for (int list : new int[] { 1, 2, 5 })
        {
            String value = firstValue(aContext, aCard, list);
            if (StringUtil.isValid(value))
            {
                lines.add(value);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x21, 0x21, 0x21));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(44);
        float y = 84;
        if (StringUtil.isValid(name))
        {
            canvas.drawText(name, 40, y, paint);
        }
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(28);
        if (StringUtil.isValid(jobTitle))
        {
            y += 40;
            canvas.drawText(jobTitle, 40, y, paint);
        }
        if (StringUtil.isValid(company))
        {
            y += 40;
            canvas.drawText(company, 40, y, paint);
        }
        paint.setColor(Color.rgb(0x42, 0x42, 0x42));
        y = CARD_HEIGHT - 40 - 36 * (lines.size() - 1);
        for (String line : lines)
        {
            canvas.drawText(line, 40, y, paint);
            y += 36;
        }
        return bitmap;
    }

    /**
     * The image shown where no card is chosen.
     */
    public static Bitmap createNoCardImage(Context aContext, LayoutInflater aInflater)
    {
        return createMessageImage(aContext.getString(R.string.Tip_NoCardImage));
    }

    /**
     * The image shown for a card that was deleted meanwhile.
     */
    public static Bitmap createDeletedCardImage(Context aContext, LayoutInflater aInflater)
    {
        return createMessageImage(aContext.getString(R.string.Tip_CardImageDeleted));
    }

    private static Bitmap createMessageImage(String aMessage)
    {
        Bitmap bitmap = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xE0, 0xE0, 0xE0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x42, 0x42, 0x42));
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(aMessage, CARD_WIDTH / 2, CARD_HEIGHT / 2, paint);
        return bitmap;
    }

    /**
     * The first value of a field list; of a company its name, of a name its text or else its
     * parts joined.
     */
    private static String firstValue(Context aContext, CardModel aCard, int aList)
    {
        for (CardFieldModel field : aCard.mNormalizedFields.get(aList))
        {
            String value = aList == 3 ? field.mData[1] : field.mValue;
            if (aList == 0 && !StringUtil.isValid(value))
            {
                value = CardModelManager.getCombinedFullName(aContext, field.mData[1], field.mData[2], field.mData[3]);
            }
            if (StringUtil.isValid(value))
            {
                return value.trim();
            }
        }
        return null;
    }

    private static Bitmap loadForLayout(String aPath, int aWidth, int aHeight)
    {
        if (!FileUtil.isFileExists(aPath))
        {
            return null;
        }
        BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(aPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = BitmapUtil.computeSampleSizeTwoSide(sizeOptions.outWidth, sizeOptions.outHeight, aWidth, aHeight);
        return BitmapFactory.decodeFile(aPath, options);
    }
}
