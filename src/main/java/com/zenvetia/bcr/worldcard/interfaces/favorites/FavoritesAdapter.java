/*
 * Turns a list of card models into rows for a RecyclerView of favorite cards and binds each row,
 * including the per-row quick-action button. sortItems converts cards into EntryItem rows, flags
 * the ones found in MainActivity's unverified list and appends a closing EndSectionItem; setItems
 * then replaces the adapter's list. onCreateViewHolder picks a layout from each item's mViewType,
 * and onBindViewHolder fills that holder, loading the thumbnail and wiring click, long-click and
 * action-button listeners that read from and write to DBManager.mCard. The mCardID and mPopupSheet
 * fields tie an open action-selection popup to its card, so a later bind can close the popup once
 * that card no longer exists.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.PopupSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder>
{
    private static final String TAG = "CardHolderAdapter";

    /**
     * Used for resources, toasts, thumbnail loading and database queries; the popup's reload path
     * also casts it to MainActivity.
     */
    private Context mContext = null;
    private OnItemClickListener mOnItemClickListener = null;
    private List<Item> mItems = new ArrayList<>();
    /**
     * Keyed by view holder; a finished LoadImageTask removes its own holder's entry.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    /**
     * Card whose action-selection popup was opened last; null or "" means no popup is being
     * tracked, and each bind checks it against the database.
     */
    private String mCardID;
    private PopupSheet mPopupSheet;

    /**
     * These values are stored in Item.mViewType, returned by getItemViewType and used by
     * onCreateViewHolder to pick the row layout.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;

    public FavoritesAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Builds the rows at once; a null cardList makes sortItems return null, which setItems treats
     * as an empty list.
     */
    public FavoritesAdapter(Context context, LinkedList<CardModel> cardList)
    {
        mContext = context;
        List<Item> items = sortItems(cardList);
        setItems(items);
    }

    /**
     * Keeps the input order rather than reordering it: each card becomes one EntryItem and a
     * single EndSectionItem is appended. For three cards the result holds four items, and an empty
     * list yields only the end item.
     */
    public List<Item> sortItems(LinkedList<CardModel> cardList)
    {
        // Check list if it is null!!!
        if(null == cardList)
        {
            return null;
        }

        // Works on a copy of the shared static unverified list so the nested loop below walks a
        // list that is not modified while it runs.
        LinkedList<CardModel> unverifiedList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();
        List<Item> items = new ArrayList<>();

        for(CardModel card: cardList)
        {
            // Check if card is unverified card
            boolean bCardUnverified = false;
            // Linear search by ID, so the cost is cards times unverified cards; the break stops at
            // the first match.
            for(CardModel unverified: unverifiedList)
            {
                if(card.mID.equals(unverified.mID))
                {
                    bCardUnverified = true;
                    break;
                }
            }

            items.add
                (
                    new FavoritesAdapter.EntryItem(
                        card.mID,
                        card.mDisplayName,
                        card.mDisplayCompany,
                        card.mDisplayJobTitle,
                        card.mPrefAction,
                        bCardUnverified
                    )
                );
        }
        // Always added last, so the row count is one more than the card count.
        items.add(new EndSectionItem());

        return items;
    }

    /**
     * Clears before copying, so calling it with null or an empty list leaves an empty adapter; the
     * items are copied into mItems rather than kept as the caller's list.
     */
    public void setItems(List<Item> items)
    {
        if(null != mItems)
        {
            mItems.clear();

            if(null != items)
            {
                mItems.addAll(items);
            }

            // Redraws every row, which also runs the popup check at the end of onBindViewHolder.
            notifyDataSetChanged();
        }
    }

    /**
     * No range check: a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public Item getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layoutId;

        View view;

        // Only the three declared types get a layout; the holder looks up views by ID, so views
        // missing from the chosen layout stay null.
        switch (viewType)
        {
            case TYPE_ENTRY:
                layoutId = R.layout.item_cardholder_entry;
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                break;

            case TYPE_SECTION:
                layoutId = R.layout.item_cardholder_section;
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                break;

            case TYPE_SECTION_END:
                layoutId = R.layout.item_cardholder_section_end;
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                break;

            // Any other type leaves the view null, so item types must be limited to the three
            // constants.
            default:
                view = null;
                break;
        }

        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // The listeners capture the position passed to this bind, so they read the item found at
        // that index when the click happens.
        holder.mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(null != mOnItemClickListener)
                {
                    mOnItemClickListener.onItemClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });

        // Returns the listener's result, so the long click is consumed only when a listener is set
        // and returns true.
        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (null != mOnItemClickListener)
                {
                    if (mOnItemClickListener.onItemLongClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position)))
                    {
                        return true;
                    }
                }
                return false;
            }
        });

        // Only entry rows carry a card; section rows just set their title and end rows need no
        // binding.
        switch(mItems.get(position).mViewType)
        {
            case TYPE_ENTRY:

                String primaryText;

                // Set selected background color
                if(MainActivity.mIsCardViewerLayoutExist &&
                   ((EntryItem)mItems.get(position)).mCardID.equals(MainActivity.mSelectedFavoriteCardID))
                {
                    // Highlighted only when the viewer layout flag is set and this card's ID
                    // equals MainActivity.mSelectedFavoriteCardID; every other entry gets white.
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                }
                else
                {
                    holder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }

                // Set primary text: Name
                primaryText = ((EntryItem)mItems.get(position)).mPrimaryText;
                // An empty or invalid name falls back to the Com_NoName string, while company and
                // job title are set as they are.
                if(StringUtil.isValid(primaryText))
                {
                    holder.mTextViewPrimaryText.setText(primaryText);
                }
                else
                {
                    holder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                // Set secondary text: Company
                holder.mTextViewSecondaryText.setText(((EntryItem)mItems.get(position)).mSecondaryText);
                holder.mTextViewTertiaryText.setText(((EntryItem)mItems.get(position)).mTertiaryText);

                // Reset styles for recycled ViewHolder
                holder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                // Recycled holders may carry styles from another row, so every text view goes back
                // to normal weight and the unverified icon is hidden before the item's own flags
                // apply.
                holder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                holder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                holder.mImageViewUnverified.setVisibility(View.GONE);

                // Set unverified text style (italic)
                if(((EntryItem)mItems.get(position)).mIsUnverified)
                {
                    // A negative skew of 0.25 slants the text to imitate italics on all three
                    // lines, and the icon marks the row as unverified.
                    holder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                    holder.mImageViewUnverified.setVisibility(View.VISIBLE);
                }

                // Set profile
                Bitmap bitmap = loadBitmap(position);
                // Loaded on the calling thread; a null bitmap, including one lost to
                // OutOfMemoryError in loadBitmap, shows the bg_no_card placeholder.
                if (null == bitmap)
                {
                    holder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }
                else
                {
                    holder.mImageViewProfile.setImageBitmap(bitmap);
                }

                // Set action icon
                int actionResourceID = CardModelManager.getActionResourceID( ((EntryItem) mItems.get(position)).mPrefAction );
                // The icon reflects the item's mPrefAction as read when the list was built, not a
                // fresh database value.
                holder.mImageViewActionIcon.setImageResource(actionResourceID);

                // Set action button
                holder.mImageViewActionButton.setVisibility(View.VISIBLE);
                // The first row's action button gets the tips_favoritesholder_action_button ID so
                // it can be found by that ID.
                if (position == 0)
                {
                    holder.mImageViewActionButton.setId(R.id.tips_favoritesholder_action_button);
                }

                // Set action button listener for clicked
                holder.mImageViewActionButton.setOnClickListener(new View.OnClickListener()
                {
                    // Tapping runs the preferred action: return at once for 0, warn if the card is
                    // gone, reload the full card, then dispatch on 1 to 4. Each branch records the
                    // action with updateLastAction just before launching its intent.
                    @Override
                    public void onClick(View view)
                    {
                        int prefAction = ((EntryItem) mItems.get(position)).mPrefAction;
                        if (0 == prefAction)
                        {
                            return;
                        }

                        Card card;
                        CardModel updateCard;
                        // Existence is checked first so a deleted card shows a toast instead of
                        // reaching queryCompletedCard.
                        if (false == DBManager.mCard.queryCardExist(((EntryItem) mItems.get(position)).mCardID, 1))
                        {
                            Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Query card
                        updateCard = DBManager.mCard.queryCompletedCard(mContext, ((EntryItem) mItems.get(position)).mCardID);

                        // Check card
                        if (null == updateCard)
                        {
                            // A card that exists but cannot be loaded ends the tap silently.
                            return;
                        }

                        // Execute action
                        switch (prefAction)
                        {
                            // Action 1 dials the first entry of normalized field group 1, and a
                            // toast appears when that group is empty.
                            case 1:
                            {
                                if ((null == updateCard) || (updateCard.mNormalizedFields.get(1).size() <= 0))
                                {
                                    Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                    break;
                                }

                                card = DBManager.mCard;
                                card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, prefAction);
                                ActionManager.doActionIntentPhone(mContext, updateCard.mNormalizedFields.get(1).get(0).mValue);
                            }
                            break;

                            // Action 2 needs at least one entry in field group 1, then asks the
                            // database for one number by the listed type order; an invalid result
                            // shows the same no-phone toast and nothing is recorded.
                            case 2:
                            {
                                if ((null == updateCard) || (updateCard.mNormalizedFields.get(1).size() <= 0))
                                {
                                    Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                    break;
                                }
                                card = DBManager.mCard;
                                // Phone types in order of priority
                                String smsNumber = card.queryActionFieldValuesByPriority(mContext, ((EntryItem) mItems.get(position)).mCardID,
                                        2,
                                        603,
                                        605,
                                        601,
                                        602,
                                        604,
                                        611
                                );

                                if (StringUtil.isValid(smsNumber))
                                {
                                    card = DBManager.mCard;
                                    card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, prefAction);
                                    ActionManager.doActionIntentSMS(mContext, smsNumber);
                                }
                                else
                                {
                                    Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                            // Action 3 mails the first entry of field group 2.
                            case 3:
                            {
                                if ((null == updateCard) || (updateCard.mNormalizedFields.get(2).size() <= 0))
                                {
                                    Toast.makeText(mContext, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
                                    break;
                                }

                                card = DBManager.mCard;
                                card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, prefAction);
                                ActionManager.doActionIntentEmail(mContext, updateCard.mNormalizedFields.get(2).get(0).mValue);
                            }
                            break;

                            // Action 4 turns the first entry's mData in field group 4 into a
                            // searchable address for the map intent.
                            case 4:
                            {
                                if ((null == updateCard) || (updateCard.mNormalizedFields.get(4).size() <= 0))
                                {
                                    Toast.makeText(mContext, R.string.Tip_NoAddress, Toast.LENGTH_LONG).show();
                                    break;
                                }

                                card = DBManager.mCard;
                                card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, prefAction);
                                ActionManager.doActionIntentAddress(mContext, CardModelManager.getMapSearchableAddress(updateCard.mNormalizedFields.get(4).get(0).mData));
                            }
                            break;
                        }
                    }
                });

                // Set action button listener for long clicked
                holder.mImageViewActionButton.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        // Remembered in the adapter so the selector callback and later binds know
                        // which card the popup belongs to.
                        mCardID = ((EntryItem) mItems.get(position)).mCardID;

                        // Add for action selector
                        mPopupSheet = new PopupSheet(mContext, FavoritesFragment.mLayoutInflater,
                                new int[] { CardModelManager.getActionResourceID(1),
                                        CardModelManager.getActionResourceID(2),
                                        CardModelManager.getActionResourceID(3),
                                        CardModelManager.getActionResourceID(4) }, new AdapterView.OnItemClickListener()
                        {
                            // Selector row i maps to preferred action i + 1, matching the order of
                            // the four icons passed to the sheet.
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                Card card;
                                // The card may have been deleted while the popup was open, so
                                // existence is checked again before the preference is written.
                                if (DBManager.mCard.queryCardExist(mCardID, 1))
                                {
                                    switch (i)
                                    {
                                        case 0:
                                            card = DBManager.mCard;
                                            card.updateFavoritePref(mCardID, 1);
                                            break;

                                        case 1:
                                            card = DBManager.mCard;
                                            card.updateFavoritePref(mCardID, 2);
                                            break;

                                        case 2:
                                            card = DBManager.mCard;
                                            card.updateFavoritePref(mCardID, 3);
                                            break;

                                        case 3:
                                            card = DBManager.mCard;
                                            card.updateFavoritePref(mCardID, 4);
                                            break;
                                    }

                                    // The flag is set before reloadCardHolders runs, so a second
                                    // selection made while it is still set does not start another
                                    // reload; this path needs mContext to be a MainActivity.
                                    if (false == MainActivity.mIsReloading)
                                    {
                                        MainActivity.mIsReloading = true;
                                        ((MainActivity) mContext).reloadCardHolders(true, false, true, false);
                                    }
                                }
                                else
                                {
                                    Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }

                                // The sheet closes after any choice, whether or not the card still
                                // existed.
                                if ((null != mPopupSheet) && mPopupSheet.isShowing())
                                {
                                    mPopupSheet.dismiss();
                                }
                            }
                        });
                        mPopupSheet.show(view);
                        // Consuming the long click keeps it from also counting as a normal click
                        // on the button.
                        return true;
                    }
                });

                break;

            case TYPE_SECTION:
                holder.mTextViewText.setText(((SectionItem)mItems.get(position)).mText);
                break;

            case TYPE_SECTION_END:
                break;
        }

        // if card is deleted, dismiss Action Selection Dialog!!!
        if ((null != mCardID) && (mCardID.length() > 0))
        {
            // Check card existed!!!
            if (false == DBManager.mCard.queryCardExist(mCardID, 1))
            {
                // Runs on every bind of any row type, so a popup for a deleted card closes at the
                // next redraw; setting "" skips these queries later.
                mCardID = "";
                if (null != mPopupSheet)
                {
                    mPopupSheet.dismiss();
                }
            }
        }

        // The same check is repeated with 2 as the second argument to queryCardExist; failing
        // either check clears mCardID and closes the popup.
        if ((null != mCardID) && (mCardID.length() > 0))
        {
            // Check card existed!!!
            if (false == DBManager.mCard.queryCardExist(mCardID, 2))
            {
                mCardID = "";
                if (null != mPopupSheet)
                {
                    mPopupSheet.dismiss();
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    /**
     * Base row type; mViewType is fixed by each subclass constructor and decides layout and
     * binding.
     */
    public static class Item
    {
        public int mViewType;
    }

    /**
     * Holds the card fields shown in an entry row, plus the preferred action and whether the card
     * is in the unverified list.
     */
    public static class EntryItem extends Item
    {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public int mPrefAction;
        public boolean mIsUnverified;

        public EntryItem(String cardID, String primaryText, String secondaryText, String tertiaryText, int prefAction, boolean isUnverified)
        {
            mViewType = TYPE_ENTRY;
            mCardID = cardID;
            mPrimaryText = primaryText;
            mSecondaryText = secondaryText;
            mTertiaryText = tertiaryText;
            mPrefAction = prefAction;
            mIsUnverified = isUnverified;
        }
    }

    /**
     * Titled section row; sortItems never creates one, so callers must add it through setItems.
     */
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
     * Closing row appended by sortItems; it carries no data.
     */
    public static class EndSectionItem extends Item
    {
        public EndSectionItem()
        {
            mViewType = TYPE_SECTION_END;
        }
    }

    /**
     * One holder class serves all three layouts, so the fields that belong to other layouts are
     * null in a given holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final FrameLayout mContainer;

        // Section
        public final TextView mTextViewText;

        // Entry
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewActionIcon;
        public final FrameLayout mImageViewActionButton;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View view)
        {
            super(view);

            // Each layout must contain frameLayout_Container, because onBindViewHolder sets click
            // listeners on it for every row type.
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);

            // Section
            mTextViewText = (TextView) view.findViewById(R.id.textView_Text);

            // Entry
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewActionIcon = (ImageView) view.findViewById(R.id.imageView_ActionIcon);
            mImageViewActionButton = (FrameLayout) view.findViewById(R.id.frameLayout_ActionButton);
            mImageViewUnverified = (ImageView) view.findViewById(R.id.imageView_Unverified);
        }
    }

    /**
     * typePosition counts only rows of the same view type, as computed by positionToTypePosition.
     */
    public interface OnItemClickListener
    {
        public void onItemClick(View view, int viewType, int position, int typePosition);

        public boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    /**
     * May be null; the click handlers then do nothing and a long click returns false.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Counts the items of the same type from index 0 through position and subtracts one. For types
     * [SECTION, ENTRY, ENTRY, SECTION, ENTRY] and position 4, three entries match, so the result
     * is 2.
     */
    public int positionToTypePosition(int position)
    {
        int viewType = mItems.get(position).mViewType;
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

    /**
     * Drops the profile image and hides the unverified icon, guarding against null because section
     * holders lack these views.
     */
    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);

        if (null != holder.mImageViewProfile)
        {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if (null != holder.mImageViewUnverified)
        {
            holder.mImageViewUnverified.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a row thumbnail off the main thread and places it in the holder it was created for.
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
            // The layout size is read when the task is built, on the creating thread.
            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            // Runs on a background thread, so it reads mItems while the main thread may be
            // changing it.
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            if(null != bitmap)
            {
                mViewHolder.mImageViewProfile.setImageBitmap(bitmap);
            }

            // The holder's entry in mTaskMap is removed even when no bitmap was produced.
            mTaskMap.remove(mViewHolder);
        }
    }

    /**
     * Casts the item to EntryItem, so position must point at an entry row or a ClassCastException
     * follows.
     */
    private Bitmap loadBitmap(int position)
    {
        // Returns null when the thumbnail cannot be loaded for lack of memory
        Bitmap bitmap = null;

        try
        {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(position)).mCardID);
        }
        catch(OutOfMemoryError error)
        {
            // The error is only logged, and the caller receives null and shows its placeholder.
            error.printStackTrace();
        }

        return bitmap;
    }
}
