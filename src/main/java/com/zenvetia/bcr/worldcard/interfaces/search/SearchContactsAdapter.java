/*
 * Feeds a RecyclerView with rows built from a list of CardModel objects, one entry row per card
 * carrying its ID, display name, company and job title. putItems rebuilds the item list.
 * onCreateViewHolder inflates a section or entry layout by view type. onBindViewHolder fills the
 * row, highlights the card the hosting SearchContactsActivity has selected, marks cards found in
 * that activity's static unverified list, and loads the thumbnail through ImageManager. Clicks go
 * to one OnItemClickListener with both the adapter position and the position among rows of the
 * same type, and the context must be a SearchContactsActivity because binding casts it to read
 * selection state.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ViewHolder>
{
    /**
     * View type codes stored in each Item and returned by getItemViewType; onCreateViewHolder
     * chooses the layout from them and onBindViewHolder chooses the binding branch.
     */
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_ENTRY = 0;

    /**
     * Base row model; subclasses set mViewType in their constructors, since every layout and
     * binding decision is made from it.
     */
    public static class Item
    {
        public int mViewType;
    }

    public static class SectionItem extends Item
    {
        public String mText;

        public SectionItem(String text)
        {
            mViewType = TYPE_SECTION;

            mText = text;
        }
    }

    public static class EntryItem extends Item
    {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;

        public EntryItem(String cardID, String primaryText, String secondaryText, String tertiaryText)
        {
            mViewType = TYPE_ENTRY;

            mCardID = cardID;
            mPrimaryText = primaryText;
            mSecondaryText = secondaryText;
            mTertiaryText = tertiaryText;
        }
    }

    /**
     * Loads a row thumbnail with loadBitmap on a background thread and sets it on the holder's
     * profile image on the UI thread; a null result leaves the current image in place. The
     * constructor reads the image view's layout width and height, so that view must already have
     * layout params.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder viewHolder, int position)
        {
            mViewHolder = viewHolder;
            mPosition = position;
            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void ... voids)
        {
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                mViewHolder.mImageViewProfile.setImageBitmap(bitmap);
            }

            // Clear the completed task from the hash map
            mTaskMap.remove(mViewHolder);
        }
    }

    /**
     * entryPosition is the adapter position and typeEntryPosition the index among rows of the same
     * view type from positionToTypePosition; onItemLongClick's result is returned as whether the
     * long click was consumed.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view, int viewType, int entryPosition, int typeEntryPosition);

        boolean onItemLongClick(View view, int viewType, int entryPosition, int typeEntryPosition);
    }

    /**
     * Looks up every view either row layout might hold; findViewById returns null for ids the
     * inflated layout lacks, so which fields are set depends on the row type. mUnverifiedIcon
     * keeps the badge drawable from the layout so binding can put it back after onViewRecycled has
     * cleared the image view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;
        private final Drawable mUnverifiedIcon;

        public ViewHolder(View view)
        {
            super(view);

            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) view.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) view.findViewById(R.id.imageView_Unverified);
            mUnverifiedIcon = mImageViewUnverified != null ? mImageViewUnverified.getDrawable() : null;
        }
    }

    private OnItemClickListener mOnItemClickListener;
    private ArrayList<Item> mItems = new ArrayList<>();
    /**
     * Background image tasks keyed by the holder they fill; each LoadImageTask removes its own
     * entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    private Context mContext;

    public SearchContactsAdapter(Context context, ArrayList<CardModel> cardList)
    {
        mContext = context;
        putItems(cardList);
    }

    /**
     * Replaces all items with one EntryItem per card in list order, and a null list leaves the
     * adapter empty. Section items are never added here, and no notify method is called, so an
     * attached RecyclerView learns of the change only from the caller.
     */
    public void putItems(ArrayList<CardModel> cardList)
    {
        mItems.clear();

        if (cardList != null)
        {
            for (CardModel model : cardList)
            {
                mItems.add(new EntryItem(model.mID,
                                        model.mDisplayName,
                                        model.mDisplayCompany,
                                        model.mDisplayJobTitle));
            }
        }
    }

    public int getItemViewType(int position)
    {
        return mItems.get(position).mViewType;
    }

    /**
     * viewType must be TYPE_SECTION or TYPE_ENTRY, the only values items built here can carry; any
     * other value leaves view null.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;

        switch (viewType)
        {
            case TYPE_SECTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_section, parent, false);
                break;
            case TYPE_ENTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_entry, parent, false);
                break;
        }

        return new SearchContactsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Computed once per bind and captured together with position by both listeners, so a click
        // reports the positions the row had when it was last bound.
        final int typeEntryPosition = positionToTypePosition(position);
        holder.mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(view, mItems.get(position).mViewType, position, typeEntryPosition);
                }
            }
        });

        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, typeEntryPosition);
            }
        });

        int viewType = mItems.get(position).mViewType;

        switch (viewType)
        {
            case TYPE_SECTION:
                holder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;
            case TYPE_ENTRY:
                // Highlights the row when the activity has its card viewer layout and that
                // viewer's selected card ID matches this entry; mSelectedGroupCardID must be
                // non-null whenever mIsCardViewerLayoutExist is true, since equals is called on
                // it.
                if (((SearchContactsActivity)mContext).mIsCardViewerLayoutExist && ((SearchContactsActivity)mContext).mSelectedGroupCardID.equals(((EntryItem) mItems.get(position)).mCardID))
                {
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                }
                else
                {
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }

                String primaryText = ((EntryItem) mItems.get(position)).mPrimaryText;

                // Names that StringUtil.isValid rejects are shown as the Com_NoName string
                // instead.
                if (StringUtil.isValid(primaryText))
                {
                    holder.mTextViewPrimaryText.setText(primaryText);
                }
                else
                {
                    holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                holder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                holder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);

                // Holders are reused across rows, so bold styling is reset on every bind before
                // the per-row styling below.
                holder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);

                // Badge is hidden by default; the scan below shows it only for a card whose ID
                // appears in SearchContactsActivity.mUnverifiedContactsList.
                holder.mImageViewUnverified.setVisibility(View.GONE);

                // Linear scan of the activity's static list on each bind, stopping at the first
                // matching ID; a match slants all three texts with a skew of -0.25 and restores
                // the badge drawable that onViewRecycled cleared.
                for (CardModel cardModel : SearchContactsActivity.mUnverifiedContactsList)
                {
                    if (((EntryItem) mItems.get(position)).mCardID.equals(cardModel.mID))
                    {
                        holder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                        holder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                        holder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);

                        holder.mImageViewUnverified.setImageDrawable(holder.mUnverifiedIcon);
                        holder.mImageViewUnverified.setVisibility(View.VISIBLE);

                        break;
                    }
                }

                // Thumbnail is loaded synchronously during binding; a null result, including after
                // an OutOfMemoryError in loadBitmap, shows the bg_no_card placeholder.
                Bitmap bitmap = loadBitmap(position);

                if (bitmap == null)
                {
                    holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }
                else
                {
                    holder.mImageViewProfile.setImageBitmap(bitmap);
                }

                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    /**
     * Counts rows of the same view type from index 0 through itemPosition and subtracts one,
     * giving a zero-based index within that type. For items [section, entry, entry, section,
     * entry] and itemPosition 4, entries at 1, 2 and 4 give three, so the result is 2. With only
     * entries, as putItems builds, the result equals itemPosition.
     */
    public int positionToTypePosition(int itemPosition)
    {
        int typeItemPosition = -1;
        int viewType = mItems.get(itemPosition).mViewType;

        for (int i = 0; i <= itemPosition; i++)
        {
            if (viewType == mItems.get(i).mViewType)
            {
                typeItemPosition++;
            }
        }

        return typeItemPosition;
    }

    /**
     * Drops both images from a holder leaving the screen so it stops referencing the previous
     * row's bitmap; the badge drawable comes back from mUnverifiedIcon when an unverified row is
     * bound again.
     */
    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);

        if (holder.mImageViewProfile != null)
        {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if (holder.mImageViewUnverified != null)
        {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    /**
     * Fetches the card's layout thumbnail from ImageManager by card ID; position must refer to an
     * EntryItem or the cast throws ClassCastException. An OutOfMemoryError is printed and becomes
     * a null result, so callers fall back to a placeholder.
     */
    private Bitmap loadBitmap(int position)
    {
        Bitmap bitmap = null;

        try
        {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(position)).mCardID);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }
}
