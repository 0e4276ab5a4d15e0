/*
 * Turns a card list into cover-flow entries and renders each one as the card's front image at the
 * item's dimensions, with a placeholder drawable when no image loads. putItem builds a fresh list
 * and swaps it in on the main thread, so getView and the count methods only ever read a complete
 * list. Images are decoded again on every getView call; this class keeps no cache.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The cards of the landscape cover flow, one entry per card in the order of the list it is given,
 * each shown as its front image.
 */
public class CoverFlowAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Item> mItems = new ArrayList<Item>();
    /**
     * Used to move the list swap onto the main thread when putItem runs elsewhere.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CoverFlowAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Takes the cards of aCardList. It may be called from a worker thread: the new items then
     * replace the old ones on the main thread, before anything posted there later.
     */
    public void putItem(LinkedList<CardModel> aCardList) {
        // Built as a separate list instead of clearing mItems, so a worker thread never changes
        // the list the view is reading.
        final List<Item> items = new ArrayList<Item>();
        if (aCardList != null) {
            for (CardModel card : aCardList) {
                items.add(new EntryItem(card.mID, card.mLetter, card.mDisplayName));
            }
        }
        // On the main thread the swap is immediate; from another thread it is posted, and posts
        // run in order, so the last putItem wins.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setItems(items);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setItems(items);
                }
            });
        }
    }

    /**
     * The reference is replaced first and the view notified after, so the redraw reads the new
     * list.
     */
    private void setItems(List<Item> aItems) {
        mItems = aItems;
        notifyDataSetChanged();
    }

    public Item getItemCard(int aPosition) {
        return mItems.get(aPosition);
    }

    /**
     * Gives the same count as getCount.
     */
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return mItems.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        // The position serves as the id, so ids refer to a different card after the list is
        // replaced.
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        View view = aConvertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_coverflow, aParent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_CardImage);
        // These pixel sizes are the bounds passed to the image loader.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.width_coverflow_item);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.height_coverflow_item);

        Bitmap bitmap = null;
        Item item = mItems.get(aPosition);
        // Only an EntryItem carries a card id; any other Item shows the placeholder.
        if (item instanceof EntryItem) {
            // An OutOfMemoryError while decoding is caught and leaves bitmap null, so the row
            // shows bg_no_card instead of ending the app.
            try {
                bitmap = ImageManager.loadCardImageForLayout(((EntryItem) item).mCardID, true, width, height);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.bg_no_card);
        }
        return view;
    }

    /**
     * A plain Item holds no data, and getView draws the placeholder for it.
     */
    public static class Item {
    }

    public static class EntryItem extends Item {
        /**
         * getView uses only mCardID; mLetter and mPrimaryText are stored for callers of
         * getItemCard.
         */
        public String mCardID;
        public String mLetter;
        public String mPrimaryText;

        public EntryItem(String aCardID, String aLetter, String aPrimaryText) {
            mCardID = aCardID;
            mLetter = aLetter;
            mPrimaryText = aPrimaryText;
        }
    }
}
