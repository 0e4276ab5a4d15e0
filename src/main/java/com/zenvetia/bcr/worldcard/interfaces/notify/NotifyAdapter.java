/*
 * Turns a flat list of notifications into a sectioned RecyclerView list for a NotifyActivity.
 * putItems sorts models into four notify types (0 backup, 1 birthday, 2 anniversary, 3 contact).
 * For each non-empty group it emits a SectionItem header followed by its EntryItems, in that fixed
 * type order. onBindViewHolder fills rows, paints entries created before the current UTC date red,
 * and loads the card thumbnail twice: once synchronously, then again through a LoadImageTask
 * tracked in mTaskMap so that onViewRecycled can cancel it. The delete buttons on headers and
 * entries remove rows from the Notify table, then either finish the activity when none remain or
 * re-query, rebuild mItems and refresh the whole list. mContext must be a NotifyActivity, since it
 * is cast to one.
 */
package com.zenvetia.bcr.worldcard.interfaces.notify;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.NotifyActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.ViewHolder> {
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    private Context mContext;
    private List<Item> mItems = new ArrayList<>();
    /**
     * Holds the pending thumbnail task per holder. An entry is added on each entry bind and
     * removed in onPostExecute or onViewRecycled.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * One holder class serves both layouts. Views missing from the inflated layout stay null, so
     * section holders have null entry views and the reverse.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        // Section
        public final TextView mTextViewText;
        public final TextView mTextViewClose;
        // Entry
        public final FrameLayout mFrameLayoutProfile;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewActionIcon;
        public final FrameLayout mImageViewActionButton;
        final ColorStateList mPrimaryTextColors;
        final ColorStateList mSecondaryTextColors;
        final ColorStateList mTertiaryTextColors;

        public ViewHolder(View view) {
            super(view);

            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) view.findViewById(R.id.textView_Text);
            mTextViewClose = (TextView) view.findViewById(R.id.textView_Close);
            mFrameLayoutProfile = (FrameLayout) view.findViewById(R.id.FrameLayout_Profile);
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mImageViewActionIcon = (ImageView) view.findViewById(R.id.imageView_ActionIcon);
            mImageViewActionButton = (FrameLayout) view.findViewById(R.id.frameLayout_ActionButton);
            // The layout's original colors are captured once here, so a recycled holder that was
            // painted red can be restored in onBindViewHolder.
            mPrimaryTextColors = mTextViewPrimaryText != null ? mTextViewPrimaryText.getTextColors() : null;
            mSecondaryTextColors = mTextViewSecondaryText != null ? mTextViewSecondaryText.getTextColors() : null;
            mTertiaryTextColors = mTextViewTertiaryText != null ? mTextViewTertiaryText.getTextColors() : null;
        }
    }

    /**
     * mViewType selects both the layout in onCreateViewHolder and the cast in onBindViewHolder.
     */
    public static class Item {
        public int mViewType;
    }

    public static class SectionItem extends Item {
        public String mText;
        /**
         * The notify type of the group this header starts (0 to 3). Type 0 hides the close button,
         * and types 1 to 3 delete their whole group.
         */
        public int mType;

        public SectionItem(String text, int type) {
            super();
            mViewType = TYPE_SECTION;
            this.mText = text;
            this.mType = type;
        }
    }

    public static class EntryItem extends Item {
        public String mNotifyID;
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public int mType;
        /**
         * Parsed in onBindViewHolder with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Any other
         * shape leaves the row counted as overdue.
         */
        public String mCreateDate;

        public EntryItem(String notifyID, String cardID, String primaryText, String secondaryText, String tertiaryText, int type, String createDate) {
            super();
            mViewType = TYPE_ENTRY;
            mNotifyID = notifyID;
            mCardID = cardID;
            mPrimaryText = primaryText;
            mSecondaryText = secondaryText;
            mTertiaryText = tertiaryText;
            mType = type;
            mCreateDate = createDate;
        }
    }

    public interface OnItemClickListener {
        /**
         * type receives the entry's view type (always TYPE_ENTRY here), not its notify type.
         */
        void onItemClick(View view, int type, String cardID, String notifyID);

        /**
         * positionAll is the adapter position. position is the index among items of the same view
         * type, as computed by positionToTypePosition.
         */
        boolean onItemLongClick(View view, int type, int positionAll, int position);
    }

    public NotifyAdapter(Context context, ArrayList<NotifyModel> p) {
        mContext = context;

        putItems(p);
    }

    public void putItems(ArrayList<NotifyModel> p) {
        // Clears first, so a null list leaves the adapter empty rather than keeping old rows.
        // Models whose type is outside 0 to 3 are dropped.
        mItems.clear();

        if (p == null)
            return;

        ArrayList<NotifyModel> listBackup = new ArrayList<>();
        ArrayList<NotifyModel> listBirthday = new ArrayList<>();
        ArrayList<NotifyModel> listAnniversary = new ArrayList<>();
        ArrayList<NotifyModel> listContact = new ArrayList<>();

        for (NotifyModel model : p) {
            if (model.mNotifyType == 0) {
                listBackup.add(model);
                continue;
            } else if (model.mNotifyType == 1) {
                listBirthday.add(model);
                continue;
            } else if (model.mNotifyType == 2) {
                listAnniversary.add(model);
                continue;
            } else if (model.mNotifyType == 3) {
                listContact.add(model);
            }
        }

        List<Item> items = new ArrayList<>();

        // Backup entries are not sorted, unlike the other three groups.
        if (listBackup.size() > 0) {
            String str = mContext.getResources().getString(R.string.Com_notify_backup_title);
            items.add(new SectionItem(str, 0));

            for (NotifyModel model : listBackup) {
                String primaryText;
                {
                    String lastBackupTime = mContext.getResources().getString(R.string.Com_LastBackupTime) + " : ";
                    // The backup text comes from preferences, not from the model, so every backup
                    // entry shows the same last-backup time.
                    String tempBackupTime = AppPreferenceManager.getInstance().getLastBackupTime(mContext);
                    if (StringUtil.isValid(tempBackupTime)) {
                        try {
                            // Converts the stored UTC timestamp into local time for display. An
                            // unparsable value falls back to the no-backup tip, just like a
                            // missing one.
                            tempBackupTime = DateTimeUtil.changeDateFormat(tempBackupTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm':'ss", TimeZone.getDefault());
                            primaryText = lastBackupTime + tempBackupTime;
                        } catch (ParseException e) {
                            e.printStackTrace();
                            tempBackupTime = mContext.getResources().getString(R.string.Tip_NoLastBackupTime);
                            primaryText = lastBackupTime + tempBackupTime;
                        }
                    } else {
                        primaryText = lastBackupTime + mContext.getResources().getString(R.string.Tip_NoLastBackupTime);
                    }
                }
                String secondaryText = mContext.getResources().getString(R.string.Com_notify_backup_content);

                // Backup rows have an empty tertiary line.
                items.add(new EntryItem(model.mNotifyID, model.mNotifyCardID, primaryText, secondaryText, "", model.mNotifyType, model.mCreateDate));
            }
        }

        if (listBirthday.size() > 0) {
            // The birthday, anniversary and contact groups are each ordered with
            // CreateDateComparator before their header and entries are added.
            Collections.sort(listBirthday, new CreateDateComparator());

            String str = mContext.getResources().getString(R.string.Com_notify_birthday);
            items.add(new SectionItem(str, 1));

            for (NotifyModel model : listBirthday) {
                String primaryText = model.mCardModel.mDisplayName;
                String secondaryText = model.mCardModel.mDisplayCompany;
                String tertiaryText = mContext.getResources().getString(R.string.Com_notify_birthday) + " : " + DateTimeUtil.convertViewerDateToString(model.mNotifyValue);

                items.add(new EntryItem(model.mNotifyID, model.mNotifyCardID, primaryText, secondaryText, tertiaryText, model.mNotifyType, model.mCreateDate));
            }
        }

        if (listAnniversary.size() > 0) {
            Collections.sort(listAnniversary, new CreateDateComparator());

            String str = mContext.getResources().getString(R.string.Com_notify_anniversary);
            items.add(new SectionItem(str, 2));

            for (NotifyModel model : listAnniversary) {
                String primaryText = model.mCardModel.mDisplayName;
                String secondaryText = model.mCardModel.mDisplayCompany;
                String tertiaryText = mContext.getResources().getString(R.string.Com_notify_anniversary) + " : " + DateTimeUtil.convertViewerDateToString(model.mNotifyValue);

                items.add(new EntryItem(model.mNotifyID, model.mNotifyCardID, primaryText, secondaryText, tertiaryText, model.mNotifyType, model.mCreateDate));
            }
        }

        if (listContact.size() > 0) {
            Collections.sort(listContact, new CreateDateComparator());

            String str = mContext.getResources().getString(R.string.Com_notify_contact_title);
            items.add(new SectionItem(str, 3));

            for (NotifyModel model : listContact) {
                String primaryText = model.mCardModel.mDisplayName;
                String secondaryText = model.mCardModel.mDisplayCompany;
                String tertiaryText;
                {
                    String strDate = "";
                    String tempDate;
                    try {
                        // Two parses are tried: first without milliseconds, then with .SSS. If
                        // both fail, strDate stays empty, and the line ends with the label
                        // followed by " : ".
                        tempDate = DateTimeUtil.changeDateFormat(model.mCardModel.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd", TimeZone.getDefault());
                        strDate = tempDate;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            tempDate = DateTimeUtil.changeDateFormat(model.mCardModel.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd", TimeZone.getDefault());
                            strDate = tempDate;
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    tertiaryText = mContext.getResources().getString(R.string.Com_CreatedTime) + " : " + strDate;
                }

                items.add(new EntryItem(model.mNotifyID, model.mNotifyCardID, primaryText, secondaryText, tertiaryText, model.mNotifyType, model.mCreateDate));
            }
        }

        // mItems was already cleared at the top. The list built here is copied in only after every
        // group is assembled.
        mItems.clear();
        for (Item item : items)
            mItems.add(item);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = null;

        // Only TYPE_ENTRY and TYPE_SECTION map to a layout.
        switch (viewType) {
            case TYPE_ENTRY:
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_entry, parent, false);
                break;
            case TYPE_SECTION:
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_section, parent, false);
                break;
        }

        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Computed once per bind and captured by the long-click listener.
        final int finalPosition = positionToTypePosition(position);

        // The listeners capture this bind-time position. Every delete below ends with
        // notifyDataSetChanged, which rebinds visible rows and refreshes the captured positions.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on section headers are ignored. Only entries reach the listener.
                if (mOnItemClickListener != null && mItems.get(position) instanceof EntryItem) {
                    EntryItem entry = (EntryItem) mItems.get(position);
                    mOnItemClickListener.onItemClick(v, entry.mViewType, entry.mCardID, entry.mNotifyID);
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long click is not consumed.
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, finalPosition);
            }
        });

        switch (mItems.get(position).mViewType) {
            case TYPE_SECTION: {
                final SectionItem item = (SectionItem) mItems.get(position);
                viewHolder.mTextViewText.setText(item.mText);
                // The backup header (type 0) never offers a close button. INVISIBLE keeps its
                // space in the row.
                if (item.mType == 0) {
                    viewHolder.mTextViewClose.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.mTextViewClose.setVisibility(View.VISIBLE);
                }
                viewHolder.mTextViewClose.setId(position);
                viewHolder.mTextViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SectionItem sectionItem = (SectionItem) mItems.get(position);
                        // Closing a header deletes every notification of that group's type from
                        // the database, not just the visible rows.
                        if (sectionItem.mType == 1) {
                            Notify.deleteNotifyByType(1);
                        } else if (sectionItem.mType == 2) {
                            Notify.deleteNotifyByType(2);
                        } else if (sectionItem.mType == 3) {
                            Notify.deleteNotifyByType(3);
                        }

                        // When the last notification is gone, the activity is finished instead of
                        // showing an empty list. Otherwise the shared NotifyActivity.mNotifyList
                        // is re-queried and the items are rebuilt.
                        int count = Notify.queryNotifyCount();
                        if (count <= 0) {
                            ((NotifyActivity) mContext).finish();
                        } else {
                            NotifyActivity.mNotifyList = DBManager.mNotify.queryNotify(mContext);
                            putItems(NotifyActivity.mNotifyList);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            }
            case TYPE_ENTRY: {
                EntryItem item = (EntryItem) mItems.get(position);
                // The row is highlighted only while the card viewer layout is present and this
                // entry's notify ID is the selected one. Every other row is reset to white, which
                // matters for recycled holders.
                if (((NotifyActivity) mContext).mIsCardViewerLayoutExist && ((NotifyActivity) mContext).mSelectedNotifyID.equals(item.mNotifyID)) {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                } else {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }
                String primaryText = item.mPrimaryText;
                if (StringUtil.isValid(primaryText)) {
                    viewHolder.mTextViewPrimaryText.setText(primaryText);
                } else {
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                viewHolder.mTextViewSecondaryText.setText(item.mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(item.mTertiaryText);

                // Both dates are zero-padded yyyy-MM-dd strings, so comparing them as text matches
                // chronological order (month 09 sorts before 10). If parsing fails, strDate stays
                // empty, sorts before any date, and the row is painted red.
                String curDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                String strDate = "";
                try {
                    strDate = DateTimeUtil.changeDateFormat(item.mCreateDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (strDate.compareToIgnoreCase(curDate) < 0) {
                    // Overdue rows are forced to normal weight and red. The else branch restores
                    // only the captured colors.
                    viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                    viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                    viewHolder.mTextViewPrimaryText.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                    viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                    viewHolder.mTextViewSecondaryText.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                    viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                    viewHolder.mTextViewTertiaryText.setTextColor(mContext.getResources().getColor(R.color.red));
                } else {
                    viewHolder.mTextViewPrimaryText.setTextColor(viewHolder.mPrimaryTextColors);
                    viewHolder.mTextViewSecondaryText.setTextColor(viewHolder.mSecondaryTextColors);
                    viewHolder.mTextViewTertiaryText.setTextColor(viewHolder.mTertiaryTextColors);
                }

                // Backup entries carry no card, so the profile area is removed from layout.
                if (item.mType == 0) {
                    // Backup
                    viewHolder.mImageViewProfile.setVisibility(View.GONE);
                    viewHolder.mFrameLayoutProfile.setVisibility(View.GONE);
                } else {
                    viewHolder.mImageViewProfile.setVisibility(View.VISIBLE);
                    viewHolder.mFrameLayoutProfile.setVisibility(View.VISIBLE);
                    // The thumbnail is first loaded synchronously on the main thread. When nothing
                    // loads, the no-card drawable is shown.
                    Bitmap thumbnailBitmap = loadBitmap(position);
                    if (thumbnailBitmap == null) {
                        viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                    } else {
                        viewHolder.mImageViewProfile.setImageBitmap(thumbnailBitmap);
                    }
                }

                // A background load is also started for every entry, including backup entries
                // whose profile is hidden. SERIAL_EXECUTOR runs these tasks one at a time in
                // submission order.
                LoadImageTask task = new LoadImageTask(viewHolder, position);
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                // Registered so onViewRecycled can cancel the task if the holder is reused before
                // the task finishes.
                mTaskMap.put(viewHolder, task);

                viewHolder.mImageViewActionButton.setId(position);
                viewHolder.mTextViewSecondaryText.setSingleLine();
                // The remove icon is looked up inside the action button and given the removal
                // selector.
                ImageView imageView = (ImageView) viewHolder.mImageViewActionButton.findViewById(R.id.imageView_ActionIcon);
                imageView.setBackgroundResource(R.drawable.selector_list_entry_remove);
                viewHolder.mImageViewActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes only this notification by ID, then follows the same
                        // finish-or-rebuild path as the header close button.
                        EntryItem entryItem = (EntryItem) mItems.get(position);
                        Notify.deleteNotifyByNotifyID(entryItem.mNotifyID);

                        int count = Notify.queryNotifyCount();
                        if (count <= 0) {
                            ((NotifyActivity) mContext).finish();
                        } else {
                            NotifyActivity.mNotifyList = DBManager.mNotify.queryNotify(mContext);
                            putItems(NotifyActivity.mNotifyList);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Counts the items of the same view type from 0 up to position inclusive, starting at -1.
     * Example: for items [S, E, E, S, E], position 4 finds entries at 1, 2 and 4, giving 2.
     * Position 3 finds sections at 0 and 3, giving 1. The cost grows linearly with position on
     * each bind.
     */
    public int positionToTypePosition(int position) {
        int itemViewType = mItems.get(position).mViewType;
        int finalPosition = -1;

        for (int i = 0; i <= position; i++) {
            if (itemViewType == mItems.get(i).mViewType)
                finalPosition++;
        }

        return finalPosition;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        final AsyncTask task = mTaskMap.get(holder);
        if (task != null) {
            // Cancels with interruption. A cancelled AsyncTask skips onPostExecute, so the map
            // entry is removed here instead.
            task.cancel(true);
        }
        mTaskMap.remove(holder);
        if (holder.mImageViewProfile != null) {
            // Clears the thumbnail so the recycled holder does not briefly show the previous
            // card's image.
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
    }

    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private String mCardID = null;

        public LoadImageTask(ViewHolder viewHolder, int position) {
            mViewHolder = viewHolder;
            mPosition = position;
            // The card ID is read from mItems here on the main thread, so the background work
            // never touches mItems.
            mCardID = ((EntryItem) mItems.get(position)).mCardID;
        }

        /**
         * Runs off the main thread and loads the card ID read from mItems when the task was
         * created.
         */
        protected Bitmap doInBackground(Void... params) {
            Bitmap thumbnailBitmap = null;
            try {
                thumbnailBitmap = ImageManager.loadThumbnailForLayout(mContext, mCardID);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return thumbnailBitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result leaves the image chosen during bind, either the synchronous thumbnail
            // or the no-card drawable.
            if (result != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(result);
            }
            mTaskMap.remove(mViewHolder);
        }
    }

    /**
     * Synchronous main-thread counterpart of LoadImageTask, used during bind. It casts to
     * EntryItem, so it must only be called for entry positions.
     */
    private Bitmap loadBitmap(int position) {
        Bitmap thumbnailBitmap = null;
        try {
            thumbnailBitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(position)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return thumbnailBitmap;
    }
}
