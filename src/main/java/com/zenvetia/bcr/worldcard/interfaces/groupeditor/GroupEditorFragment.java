/*
 * Screen for editing the user's groups: adding a named group, drag-reordering the list and
 * re-sorting it by initials. All edits act on the static mEditableGroupList, and the adapter is
 * notified after each change. A drag or re-sort sets mIsEditOrder. Leaving through the back button
 * or saveGroup then runs DragSortTask, which puts the hidden group IDs back, writes the order,
 * reloads the list and records whether the order was hand-sorted, and only then finishes the
 * activity with RESULT_OK. On the first visit to the screen, two tips point at the add button and
 * at a button in the first list row.
 */
package com.zenvetia.bcr.worldcard.interfaces.groupeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.normals.dragsort.DragSortItemView;
import com.zenvetia.bcr.worldcard.interfaces.normals.dragsort.DragSortListView;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.util.ArrayList;

public class GroupEditorFragment extends Fragment {

    private Activity mActivity;
    /**
     * Static, so it is shared by every instance and visible to other classes. After a
     * loadEditableGroupList reload it excludes the IDs in mUnEditableGroupIDs. Drops change it in
     * place, while the re-sort and DragSortTask replace the reference outright.
     */
    public static ArrayList<GroupModel> mEditableGroupList = new ArrayList<GroupModel>();
    private DragSortListView mListViewItemList;

    private GroupEditorAdapter mGroupEditorAdapter;

    /**
     * Set by any drop or by confirming the re-sort. It decides whether leaving the screen writes
     * the order in the background or just finishes.
     */
    private boolean mIsEditOrder = false;

    /**
     * Set only by the re-sort dialog. DragSortTask reads it to store hasSortCategory as false,
     * then clears it.
     */
    private boolean mIsResetOrder = false;

    /**
     * These group IDs are never shown for editing. They are stripped by loadEditableGroupList and
     * added back in front just before the order is written.
     */
    private static final int [] mUnEditableGroupIDs = {2, 3};

    public static synchronized GroupEditorFragment newInstance() {
        return new GroupEditorFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    /**
     * Same decision as the back button. When the order changed, RESULT_OK and finish happen later
     * in DragSortTask.onPostExecute, after the write; otherwise the activity finishes at once.
     */
    public void saveGroup() {
        if (mIsEditOrder) {
            // Execute sort item task
            DragSortTask task = new DragSortTask();
            // Runs on the parallel thread pool instead of AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_groupeditor, container, false);

        FrameLayout btnBack = (FrameLayout) layout.findViewById(R.id.frameLayout_BackButton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEditOrder) {
                    // Execute sort item task
                    DragSortTask task = new DragSortTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });

        FrameLayout btnSortByInitials = (FrameLayout) layout.findViewById(R.id.frameLayout_SortButton);

        btnSortByInitials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty listeners only create the buttons. The positive button's click handler
                // is replaced after show(), when getButton no longer returns null, so a click does
                // not auto-dismiss and the replacement dismisses explicitly.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setMessage(R.string.Data_SortGroup)
                        .setPositiveButton(R.string.Com_Button_Resort, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

                Button btnConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A UI language of 0 selects the non-East ordering; every other value
                        // selects the East one.
                        boolean isEastVersion = true;
                        int lastUILanguage = VersionManager.getUILanguage(mActivity);
                        if (lastUILanguage == 0) {
                            isEastVersion = false;
                        }

                        // resortGroups works on a shallow clone, and its result replaces the
                        // field's reference, so any holder of the old list object keeps the old
                        // order.
                        mEditableGroupList = Group.resortGroups((ArrayList<GroupModel>) mEditableGroupList.clone(), isEastVersion);
                        mGroupEditorAdapter.notifyDataSetChanged();
                        dialog.dismiss();

                        // Setting both flags makes the next exit run DragSortTask, which then
                        // stores hasSortCategory as false.
                        mIsEditOrder = true;
                        mIsResetOrder = true;
                    }
                });
            }
        });

        FrameLayout btnAdd = (FrameLayout) layout.findViewById(R.id.frameLayout_AddButton);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 40-character LengthFilter caps what can be typed. The check below applies
                // the same limit to the trimmed text.
                final EditText editText = new EditText(getActivity());
                editText.setText("");
                editText.setSingleLine(true);
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(40);
                editText.setFilters(filterArray);
                // Not cancelable, so only Cancel or a successful add closes it. On rejected input
                // the replaced positive handler shows a toast and keeps the dialog open.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.Data_AddNewGroup)
                        .setView(editText)
                        .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

                Button btnConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = editText.getText().toString().trim();

                        // Three rejections are possible: a name StringUtil.isValid refuses, a name
                        // over 40 characters, or a duplicate. Each shows its own toast.
                        if (StringUtil.isValid(name)) {
                            if (name.length() <= 40) {
                                boolean isNoDuplicated = true;
                                // Duplicates are checked against the database using the same
                                // login-sync flag as loadEditableGroupList. The match is exact and
                                // case-sensitive after trimming both sides, so " Clients" matches
                                // "Clients " but not "clients".
                                boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(getActivity());
                                ArrayList<GroupModel> categoryList = DBManager.mGroup.queryGroups(isShowDefault);
                                for (GroupModel category : categoryList) {
                                    if (category.mNameExt.trim().equals(name.trim())) {
                                        isNoDuplicated = false;
                                        break;
                                    }
                                }

                                if (isNoDuplicated) {
                                    GroupModel newGroup = new GroupModel();
                                    // The new ID is the current maximum plus one; for example, a
                                    // maximum of 7 gives 8.
                                    newGroup.mID = DBManager.mGroup.getMaxGroupID() + 1;
                                    newGroup.mNameExt = name;

                                    GroupManager.updateGroupName(getActivity(), newGroup);

                                    // Insert into the group and group sync tables
                                    DBManager.mGroup.insertGroup(newGroup);
                                    DBManager.mSync.insertGroupSync(String.valueOf(newGroup.mID), 1, 2);

                                    // The new group is appended to the end in memory only. This
                                    // does not set mIsEditOrder, so leaving without a reorder
                                    // finishes without running DragSortTask.
                                    mEditableGroupList.add(newGroup);
                                    mGroupEditorAdapter.notifyDataSetChanged();

                                    // The one-element array carries the new group's ID under the
                                    // "card_category" extra of the broadcast.
                                    String[] deleteCategory = new String[1];
                                    deleteCategory[0] = String.valueOf(newGroup.mID);
                                    Intent intent = new Intent();
                                    intent.setAction("com.zenvetia.update");
                                    intent.putExtra("card_category", deleteCategory);
                                    getActivity().sendBroadcast(intent);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), R.string.Tip_DuplicatedCategoryName, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), String.format(getString(R.string.Tip_InvalidCategoryNameLength), 40), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.Tip_InvalidCategoryName, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Uses the activity stored in onAttach, which runs before onCreateView.
        mGroupEditorAdapter = new GroupEditorAdapter(mActivity);

        // List View
        mListViewItemList = (DragSortListView) layout.findViewById(R.id.listView_ItemList);
        mListViewItemList.setAdapter(mGroupEditorAdapter);
        // When moving down, the item is inserted first at to + 1 and then removed from from, which
        // shifts it to index to. With [A,B,C,D] and from 1 to 3: insert gives [A,B,C,D,B], removal
        // gives [A,C,D,B]. When moving up, removal comes first. With from 3 to 1: [A,B,C] and then
        // [A,D,B,C]. If from equals to, the list is unchanged but still marked as edited.
        mListViewItemList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from < to) {
                    GroupModel newGroup = mEditableGroupList.get(from);
                    mEditableGroupList.add(to + 1, newGroup);
                    mEditableGroupList.remove(from);
                } else {

                    GroupModel newGroup = mEditableGroupList.get(from);
                    mEditableGroupList.remove(from);
                    mEditableGroupList.add(to, newGroup);
                }

                mGroupEditorAdapter.notifyDataSetChanged();
                mIsEditOrder = true;
            }
        });
        mListViewItemList.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first-open flag is cleared before the tips are built. If the layout conditions below
        // are never met, the tips will not be offered again.
        if (AppPreferenceManager.getInstance().getIsFirstOpenCategoryEditor(getActivity())) {
            // Update preference
            AppPreferenceManager.getInstance().setIsFirstOpenCategoryEditor(getActivity(), false);

            // Waits for a layout pass in which the list has rows and a height, so the first row's
            // views exist to serve as a tip target.
            ViewTreeObserver vto = mListViewItemList.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (mListViewItemList.getCount() > 0 && mListViewItemList.getHeight() > 0) {

                        // The listener removes itself so the tips are set up only once. The API 16
                        // method replaces the older, misspelled one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mListViewItemList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mListViewItemList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Layout callbacks can still arrive after the fragment has left its
                        // activity, and getString and getActivity need it attached.
                        if (isAdded()) {

                            // Tips
                            lockOrientation();
                            final TipsManager mTipsManager = new TipsManager(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == R.id.click_tips) {
                                        unlockOrientation();
                                    }
                                    super.handleMessage(msg);
                                }
                            });

                            // Titles, descriptions and target IDs are parallel arrays. Index 0 is
                            // the add button and index 1 is a button inside the first visible row.
                            String[] title = {getString(R.string.Tip_title_categoryeditor_add_category), getString(R.string.Tip_title_categoryeditor_change_category_order)};
                            String[] value = {getString(R.string.Tip_content_categoryeditor_add_category), getString(R.string.Tip_content_categoryeditor_change_category_order)};

                            // Walks the row's view tree: DragSortItemView, child 0
                            // (RelativeLayout), its child 0 (LinearLayout), then its child 1
                            // (FrameLayout). Any change to the row layout makes these casts fail.
                            DragSortItemView dragSortItemView = (DragSortItemView) mListViewItemList.getChildAt(mListViewItemList.getFirstVisiblePosition());
                            RelativeLayout relativeLayoutRoot = (RelativeLayout) dragSortItemView.getChildAt(0);

                            LinearLayout linearLayoutRoot = (LinearLayout) relativeLayoutRoot.getChildAt(0);

                            FrameLayout frameLayoutButton = (FrameLayout) linearLayoutRoot.getChildAt(1);

                            int[] id = {R.id.frameLayout_AddButton, frameLayoutButton.getId()};

                            // Builds one dismissable tip window per entry and queues them in array
                            // order before playing.
                            for (int index = 0; index < title.length; index++) {
                                TipsWindow mTipsWindow = new TipsWindow(getActivity());
                                mTipsWindow.setTitle(title[index]);
                                mTipsWindow.setDescription(value[index]);
                                mTipsWindow.setMainTarget(new ViewTarget(id[index], getActivity()));
                                mTipsWindow.setMainTargetVisible(true);
                                mTipsWindow.setButtonDismiss(true);
                                mTipsManager.add(mTipsWindow);
                            }

                            mTipsManager.play();

                        }
                    }
                }
            });
        }
    }

    /**
     * Loads groups with the login-sync setting and strips the IDs in mUnEditableGroupIDs.
     * DragSortTask uses this to refresh the list after writing.
     */
    public static ArrayList<GroupModel> loadEditableGroupList(Context aContext) {
        boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(aContext);
        ArrayList<GroupModel> groupList = DBManager.mGroup.queryGroups(isShowDefault);
        removeGroupsFromList(groupList, mUnEditableGroupIDs);
        return groupList;
    }

    /**
     * Matching indices are each inserted at the front, so they are removed from highest to lowest
     * and earlier indices stay valid. For matches at 1 and 4, the list is [4, 1]. The loop
     * variable is an int, so remove(int) drops by position, not by object.
     */
    private static void removeGroupsFromList(ArrayList<GroupModel> aGroupList, int aToRemoveGroupIDs[]) {
        ArrayList<Integer> toRemoveGroupIndexList = new ArrayList<Integer>();

        for (int i = 0; i < aGroupList.size(); i++) {
            for (int toRemoveGroupID : aToRemoveGroupIDs) {
                if (aGroupList.get(i).mID == toRemoveGroupID) {
                    toRemoveGroupIndexList.add(0, i);
                    break;
                }
            }
        }

        for (int toRemoveGroupIndex : toRemoveGroupIndexList) {
            aGroupList.remove(toRemoveGroupIndex);
        }
    }

    /**
     * Adds placeholder models with only mID set. Each is inserted at index 0, so {2, 3} ends up as
     * [3, 2, …] ahead of the edited groups.
     */
    private static void addGroupsToList(ArrayList<GroupModel> aGroupList, int aToAddGroupIDs[]) {
        for (int toAddGroupID : aToAddGroupIDs) {
            GroupModel group = new GroupModel();
            group.mID = toAddGroupID;
            aGroupList.add(0, group);
        }
    }

    /**
     * The sensor variants still allow a 180-degree flip within the pinned orientation.
     */
    private void lockOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Returns rotation to the user's orientation preference.
     */
    private void unlockOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Guards dialog work in DragSortTask: the activity must exist and not be finishing, and the
     * fragment must be added, not removing and not detached.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
    }

    public class DragSortTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Stays null if the fragment was not alive in onPreExecute, so onPostExecute checks for
         * null before dismissing.
         */
        private ProgressDialog mProgressDialog = null;

        public DragSortTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is not cancelable, so it blocks the screen until onPostExecute.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Order matters here. The hidden groups are put back first so the written order
            // includes them, and the reload then removes them again. All of this changes the
            // static list on a background thread.
            addGroupsToList(mEditableGroupList, mUnEditableGroupIDs);
            DBManager.mGroup.updateGroupsOrder(mEditableGroupList);

            mEditableGroupList = GroupEditorFragment.loadEditableGroupList(mActivity);

            // A hand drag stores hasSortCategory as true. A re-sort stores false even if drags
            // followed it, because mIsResetOrder stays set until this point.
            if (!mIsResetOrder) {
                AppPreferenceManager.getInstance().setHasSortCategory(mActivity, true);
            } else {
                mIsResetOrder = false;
                AppPreferenceManager.getInstance().setHasSortCategory(mActivity, false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {

            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // The activity is finished only when the fragment still has one, since getActivity
            // returns null after detach.
            mGroupEditorAdapter.notifyDataSetChanged();

            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            super.onPostExecute(o);
        }
    }
}
