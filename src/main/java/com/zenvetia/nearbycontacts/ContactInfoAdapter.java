/*
 * Shows a list of nearby contacts in a RecyclerView, one row per ContactInfo, with a profile
 * thumbnail, three lines of text, a distance and an action area. putData copies the caller's list
 * and stores the Handler that receives action-area clicks. onBindViewHolder reads the selected
 * card ID from the hosting NearbyContactsActivity and the distance unit from AppPreferenceManager,
 * so the adapter's Context must be that activity. Row clicks go to the OnItemClickListener, action
 * clicks are posted to the Handler, and thumbnails are loaded through loadBitmap during binding,
 * with a placeholder when none is available.
 */
package com.zenvetia.nearbycontacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        /**
         * In this adapter the id argument is the row position again, so both ints carry the same
         * value.
         */
        void onItemClick(View view, int viewType, int position, int id);
        boolean onItemLongClick(View view, int viewType, int position, int id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final FrameLayout mContainer;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimary;
        public final TextView mTextViewSecondary;
        public final TextView mTextViewTertiary;
        public final TextView mTextViewRight;
        public final RelativeLayout mRelativeLayoutAction;

        /**
         * Looks up each child view by id in the inflated row; the casts require the layout to use
         * these exact widget types.
         */
        public ViewHolder(View view)
        {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mImageViewProfile = (ImageView) view.findViewById(R.id.imageView_Profile);
            mTextViewPrimary = (TextView) view.findViewById(R.id.textView_PrimaryText);
            mTextViewSecondary = (TextView) view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiary = (TextView) view.findViewById(R.id.textView_TertiaryText);
            mTextViewRight = (TextView) view.findViewById(R.id.textView_Distance);
            mRelativeLayoutAction = (RelativeLayout) view.findViewById(R.id.relativeLayout_Action);
        }
    }

    /**
     * Loads the thumbnail for one position on a background thread through loadBitmap, then applies
     * it on the UI thread to the holder captured at construction.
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
        protected Bitmap doInBackground(Void... voids)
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

            // Drops this holder's entry from the shared task map once the result is delivered,
            // whether or not a bitmap was produced.
            mTaskMap.remove(mViewHolder);
        }
    }

    public static final int TYPE_ENTRY = 0;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ContactInfo> mInfoList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Handler mHandlerClickContact;
    /**
     * Keyed by ViewHolder, so a holder maps to at most one task at a time.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();

    public ContactInfoAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null list is ignored, and the previous data and handler stay in place. ArrayList.clone is
     * shallow, so later adds or removals on the caller's list do not reach the adapter, but the
     * ContactInfo objects are shared.
     */
    public void putData(ArrayList<ContactInfo> infoList, Handler handler)
    {
        if (infoList == null)
        {
            return;
        }

        mInfoList = (ArrayList) infoList.clone();
        mHandlerClickContact = handler;
        notifyDataSetChanged();
    }

    public ContactInfo getItem(int position)
    {
        return mInfoList.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return TYPE_ENTRY;
    }

    @Override
    public int getItemCount()
    {
        return mInfoList == null ? 0 : mInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = null;

        switch (viewType)
        {
            case TYPE_ENTRY:
                // Only TYPE_ENTRY is ever returned by getItemViewType, so this is the one case.
                // Inflating with a null parent means the row root's layout params are not resolved
                // against the RecyclerView.
                itemView = mInflater.inflate(R.layout.item_nearbycontacts_entry, null);
                break;
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        // Listeners are replaced on every bind and capture the position given at bind time, so
        // they report that position until the row is bound again.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(view, getItemViewType(position), position, position);
                }
            }
        });

        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (mOnItemClickListener != null)
                {
                    return mOnItemClickListener.onItemLongClick(view, getItemViewType(position), position, position);
                }

                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });

        // Selected-row highlight: when the activity's mSelectedCardID is valid and equals this
        // contact's mID, the row gets a solid pressed colour; otherwise it gets the selector
        // drawable, which restores normal pressed feedback on recycled rows.
        ContactInfo contactInfo = mInfoList.get(position);

        // Draw background
        if (StringUtil.isValid(((NearbyContactsActivity)mContext).mSelectedCardID) && ((NearbyContactsActivity)mContext).mSelectedCardID.equals(contactInfo.mID))
        {
            viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_nearbycontacts_adapter_item_pressed));
        }
        else
        {
            viewHolder.mContainer.setBackgroundResource(R.drawable.selector_nearby_adapter_item);
        }

        // Draw primary text
        String primaryText = contactInfo.mPrimaryText;

        // An invalid primary text falls back to the localized no-name string.
        if (StringUtil.isValid(primaryText))
        {
            viewHolder.mTextViewPrimary.setText(primaryText);
        }
        else
        {
            viewHolder.mTextViewPrimary.setText(R.string.Com_NoName);
        }

        viewHolder.mTextViewSecondary.setText(contactInfo.mSecondaryText);
        viewHolder.mTextViewTertiary.setText(contactInfo.mTertiaryText);

        // Draw right text: 0 = miles, 1 = kilometers
        int distanceUnit = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(mContext);
        // Stays empty for any unit value other than 0 or 1, so the distance view is cleared.
        String rightText = "";

        switch (distanceUnit)
        {
            case 0:
                // mDistance is in kilometres and is scaled to miles. For example, 5.0 km times
                // 0.62137 gives 3.10685, which is shown as "3.1 mi". String.format uses the
                // default locale, so the decimal separator can be a comma.
                rightText = String.format("%.1f mi", contactInfo.mDistance * 0.62137);
                break;

            case 1:
                rightText = String.format("%.1f km", contactInfo.mDistance);
                break;
        }

        viewHolder.mTextViewRight.setText(rightText);

        // Draw action
        viewHolder.mRelativeLayoutAction.setTag(position);
        // The position is read back from the view tag and sent as arg1 with the action-click id,
        // so the handler receiver decides what to do with the row.
        viewHolder.mRelativeLayoutAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Message message = new Message();
                message.what = R.id.click_adapter_item_action;
                message.arg1 = (Integer)view.getTag();
                mHandlerClickContact.sendMessage(message);
            }
        });

        // Draw image
        Bitmap bitmap = loadBitmap(position);

        // A null bitmap means either no thumbnail or an OutOfMemoryError in loadBitmap, and both
        // show the no-card placeholder. Loading runs here on the UI thread during binding.
        if (bitmap == null)
        {
            viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
        }
        else
        {
            viewHolder.mImageViewProfile.setImageBitmap(bitmap);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);

        if (holder.mImageViewProfile != null)
        {
            // Clears the image when the row leaves the screen, so a reused holder does not briefly
            // show the previous contact's bitmap or keep it referenced.
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Private method region
    //

    private Bitmap loadBitmap(int position)
    {
        // The thumbnail is looked up by the contact's mID. OutOfMemoryError is caught and turned
        // into a null result, so a large image degrades to the placeholder instead of crashing the
        // list.
        Bitmap bitmap = null;

        try
        {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, mInfoList.get(position).mID);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    //
    // Private method region
    // ////////////////////////////////////////////////////////////////////////
}
