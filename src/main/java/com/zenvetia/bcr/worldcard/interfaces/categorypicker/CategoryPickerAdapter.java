/*
 * Shows a checkbox list of groups, taken from the database with IDs 1 to 3 removed, with the IDs
 * passed in already checked. Rows in mItems are built one for one from mVisibleCategoryList, and
 * getToInsertCategoryList pairs the two lists by index to return the checked groups as new
 * GroupModel objects. When CategoryPickerActivity.mIsXor is set, the row for group ID 100 acts as
 * a fallback. It is checked whenever no other row is, it is cleared when another row is checked,
 * and checking it clears every other row. Check changes come from the row checkbox listener, which
 * edits mItems and then redraws the list.
 */
package com.zenvetia.bcr.worldcard.interfaces.categorypicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryPickerAdapter extends RecyclerView.Adapter<CategoryPickerAdapter.ViewHolder> {
    private static final String TAG = CategoryPickerAdapter.class.getSimpleName();
    /**
     * onItemClick runs after the row's checkbox has already been toggled by the container's click
     * handler.
     */
    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);

        boolean onItemLongClick(final View view, final int position);
    }

    private Context mContext;


    private OnItemClickListener mOnItemClickListener;
    private List<Item> mItems = new ArrayList<>();

    /**
     * True while onBindViewHolder runs, so check changes caused by binding do not call
     * notifyDataSetChanged in the middle of a bind.
     */
    private boolean mOnBind = false;

    private ArrayList<GroupModel> mVisibleCategoryList;
    /**
     * Index in mItems of the group with ID 100. It stays 0 when no such group is visible or
     * checkedCategories is null, so the first row then takes the fallback role.
     */
    private int mIndexOfUnFiledCategory;

    public CategoryPickerAdapter(final Context context, final ArrayList<Integer> checkedCategories) {
        mContext = context;
        putItems(checkedCategories);
    }

    public ArrayList<GroupModel> getToInsertCategoryList() {
        ArrayList<GroupModel> categories = new ArrayList<>();
        // Stops at the shorter list, so a row with no group at its index is skipped.
        for (int i = 0; i < mVisibleCategoryList.size() && i < mItems.size(); i++) {
            GroupModel group = mVisibleCategoryList.get(i);
            Item item = mItems.get(i);
            if (item.mIsChecked) {
                // Only the ID and name are copied into a new object, and the copy is passed to
                // GroupManager.updateGroupName before being returned.
                GroupModel toInsert = new GroupModel();
                toInsert.mID = group.mID;
                toInsert.mNameExt = group.mNameExt;
                GroupManager.updateGroupName(mContext, toInsert);
                categories.add(toInsert);
            }
        }
        return categories;
    }

    public static class Item {
        public String mText;
        public boolean mIsChecked;

        public Item(final String text, final boolean checked) {
            mText = text;
            mIsChecked = checked;
        }
    }

    /**
     * With a null checkedCategories, mItems stays empty, so getItemCount is 0.
     */
    public void putItems(final ArrayList<Integer> checkedCategories) {
        mItems.clear();
        mVisibleCategoryList = loadVisibleGroups(mContext);
        mIndexOfUnFiledCategory = 0;
        if (checkedCategories != null) {
            // Starts true and is cleared when any visible group matches a checked ID. For example,
            // if checkedCategories is [5] and group 5 is not visible, nothing matches and, in XOR
            // mode, the ID-100 row is checked.
            boolean unfiledChecked = true;
            for (int i = 0; i < mVisibleCategoryList.size(); i++) {
                GroupModel group = mVisibleCategoryList.get(i);
                if (group.mID == 100) {
                    mIndexOfUnFiledCategory = i;
                }

                GroupManager.updateGroupName(mContext, group);
                boolean isChecked = false;
                // Duplicate IDs in checkedCategories do no harm, since the loop stops at the first
                // match.
                for (int checkedCategoryID : checkedCategories) {
                    if (group.mID == checkedCategoryID) {
                        isChecked = true;
                        unfiledChecked = false;
                        break;
                    }
                }

                mItems.add(new Item(group.mNameExt, isChecked));
            }
            if (unfiledChecked && CategoryPickerActivity.mIsXor) {
                if (mItems != null && mIndexOfUnFiledCategory < mItems.size()) {
                    mItems.get(mIndexOfUnFiledCategory).mIsChecked = true;
                }
            }
        }
    }

    /**
     * Does nothing when the fallback index is out of range, for example when the list is empty.
     * The row is appended at the end, and getToInsertCategoryList pairs it with whatever group
     * sits at the same index in the reloaded list.
     */
    public void addNewItem(final String itemText, final boolean isChecked) {
        if (mItems != null && mIndexOfUnFiledCategory < mItems.size()) {
            mVisibleCategoryList = loadVisibleGroups(mContext);
            // Sets the fallback row to the opposite of the new row, whether or not mIsXor is set.
            mItems.get(mIndexOfUnFiledCategory).mIsChecked = !isChecked;
            mItems.add(new Item(itemText, isChecked));
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mContainer;
        public final CheckBox mCheckBox;
        public final TextView mTextViewText;

        public ViewHolder(final View itemView) {
            super(itemView);
            mContainer = (LinearLayout) itemView.findViewById(R.id.linearLayout_Container);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categorypicker_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        mOnBind = true;
        // performClick toggles the checkbox first, so the checked-change listener below updates
        // mItems before onItemClick is called.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (viewHolder.mCheckBox != null) {
                    viewHolder.mCheckBox.performClick();
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, position);
                }
                return false;
            }
        });
        if (viewHolder.mCheckBox != null) {
            // The row position is stored as the checkbox's view ID, which the listener reads to
            // find its item. The listener is attached before setChecked at the end, so the bound
            // state also runs through it while mOnBind is true.
            viewHolder.mCheckBox.setId(position);
            viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    final int id = buttonView.getId();
                    buttonView.setChecked(isChecked);
                    if (id < mItems.size()) {
                        mItems.get(id).mIsChecked = isChecked;
                        // isNoneChecked drops when any row is checked. isNoCheckedExceptUnfiled
                        // drops when a row other than the fallback is checked, and the scan stops
                        // there.
                        boolean isNoCheckedExceptUnfiled = true;
                        boolean isNoneChecked = true;
                        for (int i = 0; i < mItems.size(); i++) {
                            Item item = mItems.get(i);
                            if (item.mIsChecked) {
                                if (i != mIndexOfUnFiledCategory) {
                                    isNoCheckedExceptUnfiled = false;
                                    isNoneChecked = false;
                                    break;
                                } else {
                                    isNoneChecked = false;
                                }
                            }
                        }
                        // In XOR mode, unchecking the last checked row checks the fallback row
                        // again, so at least one row stays checked.
                        if (isNoneChecked) {
                            if (CategoryPickerActivity.mIsXor) {
                                if (mItems != null && mIndexOfUnFiledCategory < mItems.size()) {
                                    mItems.get(mIndexOfUnFiledCategory).mIsChecked = true;
                                }
                            }
                        } else {
                            // Example with the fallback at index 0. With rows [fallback checked, A
                            // unchecked], checking A (id 1) leaves both flags false, so the
                            // fallback is unchecked. With rows [fallback unchecked, A checked],
                            // checking the fallback (id 0) clears every row and then checks only
                            // the fallback.
                            if (CategoryPickerActivity.mIsXor) {
                                if (mItems != null && mIndexOfUnFiledCategory < mItems.size()) {
                                    if (mItems.get(mIndexOfUnFiledCategory).mIsChecked) {
                                        if (!isNoCheckedExceptUnfiled) {
                                            if (id == mIndexOfUnFiledCategory) {
                                                for (Item item : mItems) {
                                                    item.mIsChecked = false;
                                                }
                                                mItems.get(mIndexOfUnFiledCategory).mIsChecked = true;
                                            } else {
                                                mItems.get(mIndexOfUnFiledCategory).mIsChecked = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Outside binding, every row is redrawn so that checkbox views match the
                        // items changed above.
                        if (!mOnBind) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            viewHolder.mCheckBox.setChecked(mItems.get(position).mIsChecked);
        }
        viewHolder.mTextViewText.setText(mItems.get(position).mText);
        mOnBind = false;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public static ArrayList<GroupModel> loadVisibleGroups(final Context context) {
        // The login-sync preference is passed unchanged to queryGroups.
        final boolean isLogin = AppPreferenceManager.getInstance().getLoginSyncValue(context);
        final ArrayList<GroupModel> groups = DBManager.mGroup.queryGroups(isLogin);
        final ArrayList<GroupModel> visibleGroups = new ArrayList<>();
        for (GroupModel group : groups) {
            // Groups 1, 2 and 3 are not offered for picking.
            if (group.mID != 1 &&
                    group.mID != 2 &&
                    group.mID != 3) {
                visibleGroups.add(group);
            }
        }
        return visibleGroups;
    }
}
