/*
 * Turns a group's card list into a flat list of rows and binds those rows to a RecyclerView.
 * sortItems builds the rows from the cards, the sort-field preference and a snapshot of
 * MainActivity.mUnverifiedCardList, and the caller passes the result to setItems. setItems copies
 * the rows into mItems and redraws. Counts, view types, binding and clicks all read mItems by
 * adapter position. Clicks go to the registered OnItemClickListener together with a per-type index
 * from positionToTypePosition. Binding also reads MainActivity's selected card ID and layout flag,
 * so each row reflects that shared state as it was when the row was last bound.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The card list of the current group: one entry per card, in the order of the list it is given,
 * so an entry's type position is the card's index in MainActivity.mGroupCardList. When the cards
 * are sorted by name or company, a section header with the index letter opens each run of cards
 * that share a letter. The list always ends with an end item.
 */
public class CardHolderAdapter extends RecyclerView.Adapter<CardHolderAdapter.ViewHolder>
{
    /**
     * These values are stored in Item.mViewType and select the layout inflated in
     * onCreateViewHolder.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;

    private Context mContext = null;
    /**
     * Null until setOnItemClickListener is called; until then clicks do nothing and long clicks
     * return false.
     */
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Never null: setItems replaces its contents rather than the list itself, and every
     * position-based method indexes into it.
     */
    private List<Item> mItems = new ArrayList<>();

    public CardHolderAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Builds the items of cardList without reordering it; a null list gives null. Sort fields 0
     * (name) and 1 (company) put a SectionItem with the card's index letter before the first card
     * of each letter; the other sort fields (dates) have no sections.
     */
    public List<Item> sortItems(LinkedList<CardModel> cardList)
    {
        if (null == cardList)
        {
            // setItems turns this null into an empty adapter.
            return null;
        }

        int sortField = AppPreferenceManager.getSortField(mContext);
        boolean hasSections = (sortField == 0 || sortField == 1);

        // Snapshot of the shared unverified list, matched by card ID.
        LinkedList<CardModel> unverifiedList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();
        List<Item> items = new ArrayList<>();
        // Starts as null so that, with sections on, the first card always opens a section. Example
        // with letters A, a, B and null: Section A, entry, entry (a matches A ignoring case, and
        // the header keeps the A seen first), Section B, entry, Section #, entry, then the end
        // item.
        String lastLetter = null;

        for (CardModel card : cardList)
        {
            // A card with no index letter is filed under #, both in its section header and in its
            // entry.
            String letter = (null == card.mLetter) ? "#" : card.mLetter;
            if (hasSections && (null == lastLetter || !lastLetter.equalsIgnoreCase(letter)))
            {
                items.add(new SectionItem(letter));
            }
            lastLetter = letter;

            // A linear search of the snapshot for each card, so building takes up to cards ×
            // unverified cards ID comparisons.
            boolean isUnverified = false;
            for (CardModel unverified : unverifiedList)
            {
                if (card.mID.equals(unverified.mID))
                {
                    isUnverified = true;
                    break;
                }
            }

            // The primary, secondary and tertiary texts are the display name, company and job
            // title, which onBindViewHolder shows on the three text lines.
            items.add(new EntryItem(card.mID, letter, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle, isUnverified));
        }
        // Added even when the card list is empty, so the adapter then holds only the end item.
        items.add(new EndSectionItem());

        return items;
    }

    /**
     * Replaces the contents in place; a null list leaves the adapter empty.
     */
    public void setItems(List<Item> items)
    {
        mItems.clear();
        if (null != items)
        {
            mItems.addAll(items);
        }
        // Every row is redrawn, because the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    public Item getItem(int position)
    {
        // An out-of-range position throws IndexOutOfBoundsException from the ArrayList.
        return mItems.get(position);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The stored type picks the layout in onCreateViewHolder and the branch taken in
        // onBindViewHolder.
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layoutId;
        switch (viewType)
        {
            case TYPE_ENTRY:
                layoutId = R.layout.item_cardholder_entry;
                break;
            case TYPE_SECTION:
                layoutId = R.layout.item_cardholder_section;
                break;
            // TYPE_SECTION_END and any other value get the end layout.
            default:
                layoutId = R.layout.item_cardholder_section_end;
                break;
        }
        // Inflated without attaching, so the RecyclerView adds the row itself while the parent
        // still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // The listener reports the view type, the adapter position and the position within that
        // type.
        holder.mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The position reported is the one given to the bind that set this listener.
                if (null != mOnItemClickListener)
                {
                    mOnItemClickListener.onItemClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });

        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // With no listener, the long click is not consumed.
                return (null != mOnItemClickListener)
                        && mOnItemClickListener.onItemLongClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
            }
        });

        switch (mItems.get(position).mViewType)
        {
            case TYPE_ENTRY:
                EntryItem entry = (EntryItem) mItems.get(position);

                // The selected card is marked only where the card viewer is shown beside the list.
                if (MainActivity.mIsCardViewerLayoutExist && entry.mCardID.equals(MainActivity.mSelectedGroupCardID))
                {
                    // Both branches set a colour because holders are reused; without the else
                    // branch, a row last bound for the selected card would keep the highlight.
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                }
                else
                {
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }

                // When StringUtil.isValid rejects the name, the Com_NoName string is shown
                // instead.
                if (StringUtil.isValid(entry.mPrimaryText))
                {
                    holder.mTextViewPrimaryText.setText(entry.mPrimaryText);
                }
                else
                {
                    holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }
                holder.mTextViewSecondaryText.setText(entry.mSecondaryText);
                holder.mTextViewTertiaryText.setText(entry.mTertiaryText);

                // Unverified cards are drawn slanted and marked.
                float skew = entry.mIsUnverified ? -0.25f : 0f;
                // Skew is set on every bind, either to -0.25 or back to 0, because a reused
                // TextView keeps its paint's last skew.
                holder.mTextViewPrimaryText.getPaint().setTextSkewX(skew);
                holder.mTextViewSecondaryText.getPaint().setTextSkewX(skew);
                holder.mTextViewTertiaryText.getPaint().setTextSkewX(skew);
                holder.mImageViewUnverified.setVisibility(entry.mIsUnverified ? View.VISIBLE : View.GONE);

                // A null thumbnail, or an OutOfMemoryError while loading it, shows the bg_no_card
                // drawable instead.
                Bitmap bitmap = null;
                try
                {
                    bitmap = ImageManager.loadThumbnailForLayout(mContext, entry.mCardID);
                }
                catch (OutOfMemoryError error)
                {
                    error.printStackTrace();
                }
                if (null == bitmap)
                {
                    holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }
                else
                {
                    holder.mImageViewProfile.setImageBitmap(bitmap);
                }

                // The quick action belongs to the favorites list only.
                holder.mImageViewActionButton.setVisibility(View.GONE);
                break;

            case TYPE_SECTION:
                // The header shows the letter taken from the first card of its run.
                holder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;

            // The end item needs nothing bound beyond its click listeners.
            default:
                break;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);
        // Section and end layouts have no profile image, so this view can be null; clearing it
        // drops the row's reference to its thumbnail bitmap.
        if (null != holder.mImageViewProfile)
        {
            holder.mImageViewProfile.setImageDrawable(null);
        }
    }

    /**
     * Counts the items of the same view type before and at this position, starting at 0.
     */
    public int positionToTypePosition(int position)
    {
        int viewType = mItems.get(position).mViewType;
        // Starts at -1 so that the item itself is counted as 0. Example: for rows Section, Entry,
        // Entry, Section, Entry, End, position 4 counts the entries at 1, 2 and 4, giving 2, which
        // is the third card. Each call scans from the start, so its cost grows with the position.
        int typePosition = -1;
        for (int i = 0; i <= position; ++i)
        {
            if (viewType == mItems.get(i).mViewType)
            {
                ++typePosition;
            }
        }
        return typePosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener
    {
        public void onItemClick(View view, int viewType, int position, int typePosition);

        public boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    public static class Item
    {
        /**
         * Each subclass constructor sets this; a bare Item keeps 0, which is the value of
         * TYPE_ENTRY.
         */
        public int mViewType;
    }

    public static class EntryItem extends Item
    {
        public String mCardID;
        public String mLetter;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public boolean mIsUnverified;

        public EntryItem(String cardID, String letter, String primaryText, String secondaryText, String tertiaryText, boolean isUnverified)
        {
            mViewType = TYPE_ENTRY;
            mCardID = cardID;
            mLetter = letter;
            mPrimaryText = primaryText;
            mSecondaryText = secondaryText;
            mTertiaryText = tertiaryText;
            mIsUnverified = isUnverified;
        }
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

    public static class EndSectionItem extends Item
    {
        public EndSectionItem()
        {
            mViewType = TYPE_SECTION_END;
        }
    }

    /**
     * One holder class serves all three layouts; the views a layout lacks stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * onBindViewHolder sets click listeners on this view for every row type, so each of the
         * three layouts needs frameLayout_Container.
         */
        public final FrameLayout mContainer;
        /**
         * Bound only for section rows.
         */
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final FrameLayout mImageViewActionButton;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View view)
        {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) view.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewActionButton = (FrameLayout) view.findViewById(R.id.frameLayout_ActionButton);
            mImageViewUnverified = (ImageView) view.findViewById(R.id.imageView_Unverified);
        }
    }
}
