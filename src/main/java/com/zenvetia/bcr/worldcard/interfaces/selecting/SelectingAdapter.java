/*
 * Feeds a multi-select RecyclerView of cards: putItems turns each CardModel into an EntryItem that
 * remembers its list index and whether its ID appears in MainActivity's unverified list, and
 * rebuilds the hosting SelectingActivity's mCheckedList with one false flag per entry at the same
 * index. Binding fills name, company, job title, badge, thumbnail and checkbox from those items. A
 * tap on a row flips that row's flag and checkbox, then tells the OnItemClickListener.
 * mCheckedList and mItems must keep the same length and order, and the context must be a
 * SelectingActivity because putItems and binding cast it.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SelectingAdapter extends RecyclerView.Adapter<SelectingAdapter.ViewHolder>
{
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_ENTRY = 0;

    /**
     * mPosition is the index of the row's flag in the activity's mCheckedList; only EntryItem sets
     * it, so a SectionItem keeps 0.
     */
    public static class Item
    {
        public int mViewType;
        public int mPosition;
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

    /**
     * mIsUnverified is fixed when putItems runs, so later changes to the unverified list show only
     * after putItems is called again.
     */
    public static class EntryItem extends Item
    {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public boolean mIsUnverified;

        public EntryItem(int position, String cardID, String primaryText, String secondaryText, String tertiaryText, boolean isUnverified)
        {
            mPosition = position;
            mViewType = TYPE_ENTRY;

            mCardID = cardID;
            mPrimaryText = primaryText;
            mSecondaryText = secondaryText;
            mTertiaryText = tertiaryText;
            mIsUnverified = isUnverified;
        }
    }

    /**
     * Background counterpart of loadBitmap: loads off the UI thread and sets a non-null result on
     * the holder's profile image; the constructor needs the image view to have layout params
     * already.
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
     * Positions passed are the adapter position and, through positionToTypePosition, the index
     * among rows of the same view type.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view, int viewType, int entryPosition, int typeEntryPosition);

        boolean onItemLongClick(View view, int viewType, int entryPosition, int typeEntryPosition);
    }

    /**
     * Fields for views missing from the inflated layout are null, which is why binding checks
     * mCheckBox before use.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final FrameLayout mContainer;
        public final CheckBox mCheckBox;
        public final FrameLayout mFrameLayoutSelect;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View view)
        {
            super(view);

            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkBox_Select);
            mFrameLayoutSelect = (FrameLayout) view.findViewById(R.id.frameLayout_Select);
            mTextViewText = (TextView) view.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) view.findViewById(R.id.imageView_Unverified);
        }
    }

    private OnItemClickListener mOnItemClickListener;
    private List<Item> mItems = new ArrayList<>();
    /**
     * Background image tasks keyed by the holder they fill; each LoadImageTask removes its own
     * entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    private Context mContext;

    public SelectingAdapter(Context context, LinkedList<CardModel> cardList)
    {
        mContext = context;
        putItems(cardList);
    }

    /**
     * cardList must not be null, and all existing checks are discarded. The unverified list is
     * cloned first so the scan walks a copy rather than MainActivity's static list itself, and
     * each card's ID is compared with the unverified IDs until the first match. For example, a
     * card at index 2 whose ID is unverified becomes EntryItem(2, ..., true) and adds a false flag
     * at mCheckedList index 2.
     */
    @SuppressWarnings("unchecked")
    public void putItems(LinkedList<CardModel> cardList)
    {
        LinkedList<CardModel> unverifiedCardList = (LinkedList<CardModel>)MainActivity.mUnverifiedCardList.clone();
        mItems.clear();
        ((SelectingActivity)mContext).mCheckedList.clear();

        for (int i = 0; i < cardList.size(); i++)
        {
            CardModel model = cardList.get(i);
            boolean isUnverified = false;

            for (CardModel compareCardModel : unverifiedCardList)
            {
                if (model.mID.equals(compareCardModel.mID))
                {
                    isUnverified = true;
                    break;
                }
            }

            mItems.add(new EntryItem(i,
                                    model.mID,
                                    model.mDisplayName,
                                    model.mDisplayCompany,
                                    model.mDisplayJobTitle,
                                    isUnverified));

            ((SelectingActivity)mContext).mCheckedList.add(false);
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

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Reads the row position from the container's id at click time, so it follows the latest
        // setId. A tap on unchecked row 3 stores true at mCheckedList index 3, checks the box and
        // switches to the checked background; EntryItem.mPosition equals its index, so set and get
        // hit the same flag. The listener then gets the position and the type position.
        holder.mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The checkbox is looked up inside the tapped container; a row without one only
                // forwards the click.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_Select);

                if (checkBox != null)
                {
                    ((SelectingActivity)mContext).mCheckedList.set(view.getId(), !((SelectingActivity)mContext).mCheckedList.get(mItems.get(view.getId()).mPosition));

                    checkBox.setChecked(((SelectingActivity)mContext).mCheckedList.get(mItems.get(view.getId()).mPosition));

                    if (checkBox.isChecked())
                    {
                        checkBox.setBackgroundResource(R.drawable.selector_list_entry_select_checked);
                    }
                    else
                    {
                        checkBox.setBackgroundResource(R.drawable.selector_list_entry_select_unchecked);
                    }
                }

                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(view, mItems.get(view.getId()).mViewType, view.getId(), positionToTypePosition(view.getId()));
                }
            }
        });

        // The container's id carries the item position for the click listener
        holder.mContainer.setId(position);

        int viewType = mItems.get(position).mViewType;

        switch (viewType)
        {
            case TYPE_SECTION:
                holder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;
            case TYPE_ENTRY:
                // Shows the select frame for every entry row.
                holder.mFrameLayoutSelect.setVisibility(View.VISIBLE);

                String primaryText = ((EntryItem) mItems.get(position)).mPrimaryText;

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
                // the unverified styling below.
                holder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);

                // Badge is hidden by default and shown only for entries flagged unverified in
                // putItems, which also slants all three texts with a skew of -0.25.
                holder.mImageViewUnverified.setVisibility(View.GONE);

                if (((EntryItem) mItems.get(position)).mIsUnverified)
                {
                    holder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);

                    holder.mImageViewUnverified.setVisibility(View.VISIBLE);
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

                // Restores the checkbox from mCheckedList because a reused holder still shows the
                // previous row's state; the background selector follows the same flag.
                if (holder.mCheckBox != null)
                {
                    holder.mCheckBox.setChecked(((SelectingActivity)mContext).mCheckedList.get((mItems.get(position)).mPosition));

                    if (((SelectingActivity)mContext).mCheckedList.get((mItems.get(position)).mPosition))
                    {
                        holder.mCheckBox.setBackgroundResource(R.drawable.selector_list_entry_select_checked);
                    }
                    else
                    {
                        holder.mCheckBox.setBackgroundResource(R.drawable.selector_list_entry_select_unchecked);
                    }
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
     * Zero-based index of itemPosition among rows of its view type, found by counting matches from
     * index 0 and subtracting one; with only entries, as putItems builds, it equals itemPosition.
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
     * Clears the profile image so a recycled holder neither shows nor holds on to the previous
     * row's bitmap, and hides the unverified badge until the next bind.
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
            holder.mImageViewUnverified.setVisibility(View.GONE);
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
