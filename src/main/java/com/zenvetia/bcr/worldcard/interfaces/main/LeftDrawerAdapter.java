/*
 * Holds a snapshot of the groups and their card counts taken in putItems, and binds each row to
 * its name, count and a highlight when its ID equals MainActivity.mGroupID. Clicks and long clicks
 * go to the one registered OnItemClickListener with the row's position, which getGroupID turns
 * back into a group ID. Counts are queried only in putItems, so they change on screen only after
 * putItems runs again and the list is redrawn.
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

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;

/**
 * The groups (categories) of the left drawer, each with its name and number of cards; the group
 * shown in the card list is marked.
 */
public class LeftDrawerAdapter extends RecyclerView.Adapter<LeftDrawerAdapter.ViewHolder> {

    /**
     * Parallel to mGroupSizes: mGroupSizes.get(i) is the card count of mGroups.get(i).
     */
    private ArrayList<GroupModel> mGroups = new ArrayList<GroupModel>();
    private ArrayList<Integer> mGroupSizes = new ArrayList<Integer>();
    private OnItemClickListener mOnItemClickListener;
    private final Context mContext;

    public LeftDrawerAdapter(Context aContext, ArrayList<GroupModel> aGroups) {
        mContext = aContext;
        putItems(aContext, aGroups);
    }

    /**
     * Takes the groups with their shown names and sizes, querying the database for them. The
     * callers run it on the main thread and tell the list to redraw.
     */
    public void putItems(Context aContext, ArrayList<GroupModel> aGroups) {
        // Built in new lists and swapped in only once both are complete, so the two fields always
        // have the same length.
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        ArrayList<Integer> sizes = new ArrayList<Integer>();
        // A null argument leaves both lists empty, so the drawer shows no rows.
        if (aGroups != null) {
            for (GroupModel group : aGroups) {
                // Runs on each group before it is stored; onBindViewHolder shows the group's
                // mNameExt.
                GroupManager.updateGroupName(aContext, group);
                groups.add(group);
                // One database query per group, repeated every time putItems is called.
                sizes.add(Group.queryGroupSize(group.mID));
            }
        }
        mGroups = groups;
        mGroupSizes = sizes;
    }

    /**
     * The position comes from a click; a position outside the list makes get throw.
     */
    public int getGroupID(int aPosition) {
        return mGroups.get(aPosition).mID;
    }

    public void setOnItemClickListener(OnItemClickListener aListener) {
        mOnItemClickListener = aListener;
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        return new ViewHolder(LayoutInflater.from(aParent.getContext()).inflate(R.layout.item_cardholder_drawer_entry, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, final int aPosition) {
        GroupModel group = mGroups.get(aPosition);
        aHolder.mImageViewIcon.setImageResource(R.drawable.ic_drawer_category);
        aHolder.mTextViewLeftText.setText(group.mNameExt);
        aHolder.mTextViewRightText.setText(String.valueOf(mGroupSizes.get(aPosition)));
        // Compared with the current group ID at bind time, so after MainActivity.mGroupID changes
        // the list must be redrawn for the highlight to move.
        aHolder.mContainer.setBackgroundResource(group.mID == MainActivity.mGroupID
                ? R.color.background_ListView_Item_Selected : R.color.background_drawer_item);

        // The groups are the only entries, so the adapter position is also the type position.
        aHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // With no listener set, a click does nothing and a long click reports that it was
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

    public interface OnItemClickListener {
        void onItemClick(View aView, int aType, int aPosition, int aTypePosition);

        boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final ImageView mImageViewIcon;
        public final TextView mTextViewLeftText;
        public final TextView mTextViewRightText;

        /**
         * Looks up the four views once per inflated row.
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
