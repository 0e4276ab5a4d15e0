/*
 * Binds a fixed list of ten drawer items from two parallel resource arrays, ICONS and TITLES,
 * indexed by position, and passes clicks to one registered listener with that position as the
 * option number. Position 0 is the only special row: its container gets the id the drawer tip
 * uses, and its right text shows the notification count read from DBManager.mNotify at bind time.
 * Because rows are recycled, every bind sets the container id and the right text in both branches.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;

/**
 * The items of the right drawer, in the order of MainActivity's drawer options (0 notifications
 * ... 9 settings). The notifications item shows how many notifications there are.
 */
public class RightDrawerAdapter extends RecyclerView.Adapter<RightDrawerAdapter.ViewHolder> {

    /**
     * Must have the same length and order as TITLES, since getItemCount uses only TITLES.
     */
    private static final int[] ICONS = {
            R.drawable.ic_drawer_notification,
            R.drawable.ic_drawer_unverified,
            R.drawable.ic_drawer_duplicated,
            R.drawable.ic_drawer_duplicated_name,
            R.drawable.ic_drawer_recent,
            R.drawable.ic_drawer_nearby,
            R.drawable.ic_drawer_backup,
            R.drawable.ic_drawer_promotion,
            R.drawable.ic_drawer_feedback,
            R.drawable.ic_drawer_setting
    };

    /**
     * Its length is the item count, and its order sets each item's option number.
     */
    private static final int[] TITLES = {
            R.string.Menu_notification,
            R.string.Menu_unverified_contacts,
            R.string.Menu_duplicated_contacts,
            R.string.Menu_duplicated_name_contacts,
            R.string.Menu_recent_contacts,
            R.string.Menu_nearby_contacts,
            R.string.Menu_backup_restore,
            R.string.Menu_promotion,
            R.string.Menu_feedback,
            R.string.Menu_setting
    };

    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public RightDrawerAdapter(Context aContext) {
        mContext = aContext;
    }

    public void setOnItemClickListener(OnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        return new ViewHolder(LayoutInflater.from(aParent.getContext()).inflate(R.layout.item_cardholder_drawer_entry, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, final int aPosition) {
        aHolder.mImageViewIcon.setImageResource(ICONS[aPosition]);
        aHolder.mTextViewLeftText.setText(TITLES[aPosition]);
        // Every row gets the plain drawer background; no item is marked as selected.
        aHolder.mContainer.setBackgroundResource(R.color.background_drawer_item);

        // The notifications item carries the id the drawer's tip points at.
        if (aPosition == 0) {
            aHolder.mContainer.setId(R.id.tips_rightdrawer_notify);
            // Read on each bind, so the number changes only when this row is redrawn.
            int count = DBManager.mNotify.queryNotifyCount();
            // A count of zero or less shows no number, e.g. 0 gives empty text and 5 gives "5".
            aHolder.mTextViewRightText.setText(count > 0 ? String.valueOf(count) : "");
        } else {
            // A recycled holder that last showed the notifications item gets the ordinary id and
            // empty text back.
            aHolder.mContainer.setId(R.id.frameLayout_Container);
            aHolder.mTextViewRightText.setText("");
        }

        aHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // With no listener set, clicks are dropped and long clicks report that they were
                // not handled.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(aView, 0, aPosition, aPosition);
                }
            }
        });
        aHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View aView) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(aView, 0, aPosition, aPosition);
            }
        });
    }

    /**
     * bPosition is the item's option number (see MainActivity's drawer options).
     */
    public interface OnItemClickListener {
        void onItemClick(View aView, int aType, int aPosition, int bPosition);

        boolean onItemLongClick(View aView, int aType, int aPosition, int bPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final ImageView mImageViewIcon;
        public final TextView mTextViewLeftText;
        public final TextView mTextViewRightText;

        /**
         * Looks up the four views once per inflated row; this row layout and these ids are the
         * same ones LeftDrawerAdapter uses.
         */
        public ViewHolder(View aView) {
            super(aView);
            mContainer = (FrameLayout) aView.findViewById(R.id.frameLayout_Container);
            mImageViewIcon = (ImageView) aView.findViewById(R.id.imageView_Icon);
            mTextViewLeftText = (TextView) aView.findViewById(R.id.textView_EntryText);
            mTextViewRightText = (TextView) aView.findViewById(R.id.textView_EntryNumber);
        }
    }
}
