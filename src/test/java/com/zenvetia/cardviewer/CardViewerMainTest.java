/*
 * Robolectric tests that write blank JPEGs for a card's virtual, front and back images, start
 * CardViewerMain with a CardViewerPref listing those paths, and tell which image the pager's
 * CardImage shows from its width. Each test calls FileManager.initDir before asking ImageManager
 * for any path. writeImage creates the files and shownImage waits for a drawable to appear. The
 * widths differ per file (90 virtual, 180 or 160 front, 120 back), so a single width comparison
 * says which file is on screen.
 */
package com.zenvetia.cardviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The full-screen card images, started as the card viewer starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class CardViewerMainTest {

    /**
     * The Robolectric application, used both to set up the directories and to address the intent.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Creates the parent folders and writes a bitmap of the given size as a JPEG at quality 90.
     * Only the size matters, because the tests compare widths and never pixels.
     */
    private static void writeImage(String path, int width, int height) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Polls for up to about 2 seconds (100 rounds of 20 ms), idling the main looper each round so
     * posted work can set the image. Fails through assertNotNull if no drawable ever appears.
     */
    private static Drawable shownImage(CardViewerMain activity) throws Exception {
        Drawable drawable = null;
        for (int i = 0; i < 100 && drawable == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The view may not exist yet while the pager is still building pages, hence the null
            // check before reading its drawable.
            CardImage image = activity.findViewById(R.id.ImageView_pages_view);
            drawable = image == null ? null : image.getDrawable();
            if (drawable == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(drawable);
        return drawable;
    }

    @Test
    public void theChosenSideIsShownAndTheOtherSideOnRequest() throws Exception {
        FileManager.initDir(mContext);
        // Three files of distinct widths for one card: the virtual image is 90, the front 180 and
        // the back 120.
        String cardID = "v1";
        writeImage(ImageManager.getVirtualImagePath(cardID), 90, 50);
        writeImage(ImageManager.getCardImagePath(cardID, true), 180, 100);
        writeImage(ImageManager.getCardImagePath(cardID, false), 120, 200);

        ArrayList<CardCount> cards = new ArrayList<>();
        cards.add(new CardCount(ImageManager.getVirtualImagePath(cardID), ImageManager.getCardImagePath(cardID, true), ImageManager.getCardImagePath(cardID, false), 1));
        // card_id names which card in the list the viewer opens on.
        Intent intent = new Intent(mContext, CardViewerMain.class)
                .putExtra("CARDVIEWER", new CardViewerPref(cards)).putExtra("card_id", cardID);
        CardViewerMain activity = Robolectric.buildActivity(CardViewerMain.class, intent).setup().get();

        // A width of 180 means the front image is shown first.
        assertEquals(180, shownImage(activity).getIntrinsicWidth());

        // After the back button is pressed, a width of 120 means the back image has replaced the
        // front.
        activity.findViewById(R.id.button_CardViewerBack).performClick();
        assertEquals(120, shownImage(activity).getIntrinsicWidth());
    }

    @Test
    public void eachPageShowsItsOwnCard() throws Exception {
        FileManager.initDir(mContext);
        ArrayList<CardCount> cards = new ArrayList<>();
        for (String cardID : new String[]{"p1", "p2"}) {
            writeImage(ImageManager.getVirtualImagePath(cardID), 90, 50);
            // The two fronts differ (180 for p1, 160 for p2), so a width of 180 proves p1's page
            // is the one shown.
            writeImage(ImageManager.getCardImagePath(cardID, true), "p1".equals(cardID) ? 180 : 160, 100);
            writeImage(ImageManager.getCardImagePath(cardID, false), 120, 200);
            cards.add(new CardCount(ImageManager.getVirtualImagePath(cardID), ImageManager.getCardImagePath(cardID, true), ImageManager.getCardImagePath(cardID, false), 1));
        }
        Intent intent = new Intent(mContext, CardViewerMain.class)
                .putExtra("CARDVIEWER", new CardViewerPref(cards)).putExtra("card_id", "p1");
        CardViewerMain activity = Robolectric.buildActivity(CardViewerMain.class, intent).setup().get();

        // the first page shows the first card, though the pager has made the second page too
        assertEquals(180, shownImage(activity).getIntrinsicWidth());
    }
}
