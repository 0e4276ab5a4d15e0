/*
 * Supplies the rows of the favorites editor's drag-sort list, reading items directly from
 * FavoritesEditorFragment's static mFavoritesList. Count and items follow whatever list that field
 * holds at the moment, so code that changes or replaces it must call notifyDataSetChanged
 * afterwards. Each row shows the display name or a placeholder, the company, and a thumbnail
 * loaded on the calling thread during getView.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

public class FavoritesEditorAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    public FavoritesEditorAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return FavoritesEditorFragment.mFavoritesList.size();
    }

    @Override
    public Object getItem(int position) {
        return FavoritesEditorFragment.mFavoritesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is simply the position, so a card's ID changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;

        // New rows are inflated once and their child views stored in a ViewTag tag; recycled rows
        // reuse those lookups instead of calling findViewById again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_favoriteseditor_entry, null);

            viewTag = new ViewTag(
                    (ImageView) convertView.findViewById(R.id.imageView_Profile),
                    (TextView) convertView.findViewById(R.id.textView_PrimaryTextLeft),
                    (TextView) convertView.findViewById(R.id.textView_SecondaryText),
                    (FrameLayout) convertView.findViewById(R.id.drag_handle)
            );

            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }

        String name = ((CardModel)getItem(position)).mDisplayName;
        // A name that fails StringUtil.isValid is shown as the Com_NoName string.
        if (StringUtil.isValid(name)){
            viewTag.mTextViewPrimaryText.setText(name);
        }else{
            viewTag.mTextViewPrimaryText.setText(R.string.Com_NoName);
        }
        viewTag.mTextViewSecondaryText.setText(((CardModel)getItem(position)).mDisplayCompany);

        Bitmap bitmap = loadBitmap(position);
        // The bg_no_card placeholder is set explicitly so that a recycled row never keeps the
        // previous card's thumbnail.
        if (bitmap == null) {
            viewTag.mAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
        } else {
            viewTag.mAvatar.setImageBitmap(bitmap);
        }

        return convertView;
    }

    private Bitmap loadBitmap(int position) {
        Bitmap bitmap = null;

        // An OutOfMemoryError while loading is caught and turned into null, so the row falls back
        // to the placeholder instead of crashing the list.
        try {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((CardModel)getItem(position)).mID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /*
     * ViewTag
     *
     *   Holds the views of a row inflated from 'item_favoriteseditor_entry'.
     *
     */
    class ViewTag {
        ImageView mAvatar;
        TextView mTextViewPrimaryText;
        TextView mTextViewSecondaryText;

        /**
         * Holds the drag_handle frame of the row.
         */
        FrameLayout mSortButton;

        public ViewTag(
                ImageView avatar,
                TextView textViewPrimaryText, TextView textViewSecondaryText,
                FrameLayout sortButton) {
            mAvatar = avatar;
            mTextViewPrimaryText = textViewPrimaryText;
            mTextViewSecondaryText = textViewSecondaryText;

            mSortButton = sortButton;
        }
    }
}
