/*
 * Holds its own copy of a card list and binds one row per card, inflated from a single entry
 * layout. A constructor flag decides whether each row shows the unverified image. onBindViewHolder
 * sets the three text lines and attaches click and long-click listeners. These forward the row's
 * bound position to the listener as both the group position and the position. putItems replaces
 * the list without notifying, so callers refresh the view themselves.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The card rows of a list screen (name, company, job title). A click or long click reports
 * type 0 (an entry) and the row's position in the list given to putItems.
 */
public class UnverifiedContactsAdapter extends RecyclerView.Adapter<UnverifiedContactsAdapter.ViewHolder>
{
    public static final int TYPE_ENTRY = 0;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int type, int groupPosition, int position);

        boolean onItemLongClick(View view, int type, int groupPosition, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mContainer;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View view)
        {
            super(view);
            mContainer = view.findViewById(R.id.frameLayout_Container);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) view.findViewById(R.id.imageView_Unverified);
        }
    }

    protected Context mContext;
    protected List<CardModel> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private boolean mIsUnverifiedMark;

    public UnverifiedContactsAdapter(Context context)
    {
        // The public constructor shows the mark; subclasses pass false through the protected one.
        this(context, true);
    }

    protected UnverifiedContactsAdapter(Context context, boolean isUnverifiedMark)
    {
        mContext = context;
        mIsUnverifiedMark = isUnverifiedMark;
    }

    /**
     * Shows the cards of the list; a null list shows none. Call notifyDataSetChanged after it.
     */
    public void putItems(List<CardModel> p)
    {
        // The list is copied, so later changes to the caller's list do not show until putItems is
        // called again.
        mItems = p == null ? new ArrayList<CardModel>() : new ArrayList<CardModel>(p);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        // Captured for the listeners below, which report the position as it was when the row was
        // bound.
        final int finalPosition = position;
        CardModel card = mItems.get(position);

        viewHolder.mTextViewPrimaryText.setText(StringUtil.isValid(card.mDisplayName) ? card.mDisplayName : mContext.getString(R.string.Com_NoName));
        viewHolder.mTextViewSecondaryText.setText(StringUtil.filterNull(card.mDisplayCompany));
        viewHolder.mTextViewTertiaryText.setText(StringUtil.filterNull(card.mDisplayJobTitle));
        // The unverified image is optional in the row layout; without it the flag has no effect.
        if (viewHolder.mImageViewUnverified != null)
            viewHolder.mImageViewUnverified.setVisibility(mIsUnverifiedMark ? View.VISIBLE : View.GONE);

        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, TYPE_ENTRY, finalPosition, finalPosition);
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // Without a listener the long click is not consumed, so the view's usual handling
                // continues.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, TYPE_ENTRY, finalPosition, finalPosition);
            }
        });
    }
}
