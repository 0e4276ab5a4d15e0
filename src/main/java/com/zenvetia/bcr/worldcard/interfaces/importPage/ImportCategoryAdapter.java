/*
 * Lists group names as checkable rows in a RecyclerView, one row per GroupModel passed in. The row
 * whose position equals mIndexOfCategory is shown checked. putItems refreshes each group's name
 * through GroupManager before copying mNameExt into a row. Click and long-click events go to a
 * single listener with the row's position and type position. Only entry rows are built here, so a
 * row's type position equals its position.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class ImportCategoryAdapter extends RecyclerView.Adapter<ImportCategoryAdapter.ViewHolder> {
    private static final String TAG = "ImportCategoryAdapter";
    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    private List<Item> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Adapter position of the checked row. A value outside 0 to size minus 1 leaves every box
     * unchecked.
     */
    private int mIndexOfCategory;

    public ImportCategoryAdapter(Context context, ArrayList<GroupModel> groupModelArrayList, int indexOfCategory) {
        putItems(context, groupModelArrayList, indexOfCategory);
    }

    /**
     * Replaces all rows but does not call notifyDataSetChanged, so an attached RecyclerView does
     * not redraw until it is notified. A null or empty list leaves no rows.
     */
    public void putItems(Context context, ArrayList<GroupModel> groupModelArrayList, int indexOfCategory) {
        mIndexOfCategory = indexOfCategory;

        mItems.clear();
        if (groupModelArrayList != null && groupModelArrayList.size() > 0) {
            for (GroupModel groupModel : groupModelArrayList) {
                GroupManager.updateGroupName(context, groupModel);
                mItems.add(new EntryItem(groupModel.mNameExt));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importcategory_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importcategory_section, viewGroup, false);
                break;
            default:
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Listeners are set on every bind, so the position they report is the one from the latest
        // bind.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, getItemViewType(position), position, positionToTypePosition(position));
                }
            }
        });
        holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, getItemViewType(position), position, positionToTypePosition(position));
                }

                return false;
            }
        });

        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                // Set on every bind, so a recycled row never keeps another row's check state.
                holder.mCheckBox.setChecked(position == mIndexOfCategory);
                holder.mTextViewContent.setText(((EntryItem) mItems.get(position)).mText);
                break;
            case VIEW_TYPE_SECTION:
                holder.mTextViewTitle.setText(((SectionItem) mItems.get(position)).mText);
                break;
            default:
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int viewType, int position, int typePosition);

        boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    /**
     * Counts rows of the same view type from 0 through position inclusive, starting at -1. With
     * only entry rows, position 3 gives 3.
     */
    public int positionToTypePosition(int position) {
        int viewType = mItems.get(position).mViewType;
        int typePosition = -1;

        for (int i = 0; i <= position; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }

        return typePosition;
    }

    /**
     * One holder serves both layouts, and any view a layout lacks is null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final CheckBox mCheckBox;
        public final TextView mTextViewContent;
        public final TextView mTextViewTitle;

        public ViewHolder(View view) {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
            mTextViewContent = (TextView) view.findViewById(R.id.textView_Content);
            mTextViewTitle = (TextView) view.findViewById(R.id.textView_Title);
        }
    }

    public static class Item {
        public int mViewType;
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = VIEW_TYPE_SECTION;
            mText = text;
        }
    }

    public static class EntryItem extends Item {
        public String mText;

        public EntryItem(String text) {
            mViewType = VIEW_TYPE_ENTRY;
            mText = text;
        }
    }
}
