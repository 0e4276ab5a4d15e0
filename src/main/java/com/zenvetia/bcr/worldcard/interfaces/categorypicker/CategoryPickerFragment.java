/*
 * Builds the category checklist from the ids passed in and, on Done, either writes the checked
 * categories to each card in CategoryPickerActivity's static mCardList or returns their ids,
 * depending on the mode argument. The mode and starting ids travel in the fragment arguments set
 * by newInstance, so they are still there when the fragment is recreated. The adapter holds the
 * check state, and Done reads it from there. The add dialog first inserts the group into the
 * database, then appends it to the adapter as a checked row.
 */
package com.zenvetia.bcr.worldcard.interfaces.categorypicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * The category checklist. Done either stores the checked categories for every card of
 * CategoryPickerActivity.mCardList (mode SAVE_TO_DB_AFTER_PRESS_DONE) or hands their ids back in
 * the result (mode RETURN_CATEGORY_ID_LIST). A new category can be added from here.
 */
public class CategoryPickerFragment extends Fragment {

	private static final String ARG_MODE = "mode";
	private static final String ARG_CATEGORY_ID_LIST = "category_id_list";

	private CategoryPickerAdapter mCategoryPickerAdapter;

	/**
	 * aCategoryIdList seeds the checked rows and reaches the adapter unchanged through the
	 * arguments bundle.
	 */
	public static CategoryPickerFragment newInstance(int aMode, ArrayList<Integer> aCategoryIdList) {
		CategoryPickerFragment fragment = new CategoryPickerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MODE, aMode);
		args.putIntegerArrayList(ARG_CATEGORY_ID_LIST, aCategoryIdList);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_categorypicker, container, false);
		// Read once here and captured by the Done listener, so the mode cannot change while the
		// screen is open.
		final int mode = getArguments().getInt(ARG_MODE);

		mCategoryPickerAdapter = new CategoryPickerAdapter(getActivity(), getArguments().getIntegerArrayList(ARG_CATEGORY_ID_LIST));
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_CategoryList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(mCategoryPickerAdapter);

		FrameLayout btnBack = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reports a cancel and writes nothing, whatever the mode.
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});

		FrameLayout btnDone = (FrameLayout) view.findViewById(R.id.frameLayout_DoneButton);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In save mode, every card receives this same list of checked categories.
				ArrayList<GroupModel> categories = mCategoryPickerAdapter.getToInsertCategoryList();
				Intent intent = new Intent();
				if (mode == CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE) {
					if (CategoryPickerActivity.mCardList != null) {
						for (CardModel card : CategoryPickerActivity.mCardList) {
							// Only cards whose group update reports success are queued for sync.
							// With a null card list nothing is written, yet the activity is still
							// flagged as edited and gets RESULT_OK.
							if (DBManager.mCard.updateGroupsOfCard(card, categories)) {
								Sync.updateSyncContact(card.mID, false);
							}
						}
					}
					// Set regardless of how many cards were updated, even zero.
					CategoryPickerActivity.mIsEdited = true;
				} else {
					// Any mode other than the save mode takes this branch; the ids keep the order
					// of the adapter's list. In save mode the result intent carries no extra.
					ArrayList<Integer> idList = new ArrayList<Integer>();
					for (GroupModel category : categories) {
						idList.add(category.mID);
					}
					intent.putExtra(CategoryPickerActivity.INTENT_ID_CATEGORY_ID_LIST, idList);
				}
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});

		FrameLayout btnAdd = (FrameLayout) view.findViewById(R.id.frameLayout_AddButton);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});

		return view;
	}

	/**
	 * A new category, checked: the name rules of the group editor apply.
	 */
	private void showAddDialog() {
		final EditText editText = new EditText(getActivity());
		editText.setSingleLine(true);
		// The filter stops typing past 40 characters, so the name is never longer than that.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setMessage(R.string.Data_AddNewGroup)
				.setView(editText)
				.setPositiveButton(R.string.Com_Button_OK, null)
				.setNegativeButton(R.string.Com_Button_Cancel, null)
				.show();

		// OK's listener is set on the button after show(). A refused name therefore returns
		// without dismissing, and the dialog stays open; a listener passed to the builder would
		// close it on any click.
		Button btnConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before every check, so "  Work " is tested and stored as "Work".
				String name = editText.getText().toString().trim();
				if (!StringUtil.isValid(name)) {
					Toast.makeText(getActivity(), R.string.Tip_InvalidCategoryName, Toast.LENGTH_LONG).show();
					return;
				}
				boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(getActivity());
				// Duplicates are checked against the groups that queryGroups returns for the
				// sync-login setting. The comparison is exact and case-sensitive on trimmed names,
				// so "work" is allowed beside "Work".
				for (GroupModel category : DBManager.mGroup.queryGroups(isShowDefault)) {
					if (category.mNameExt.trim().equals(name)) {
						Toast.makeText(getActivity(), R.string.Tip_DuplicatedCategoryName, Toast.LENGTH_LONG).show();
						return;
					}
				}
				GroupModel newGroup = new GroupModel();
				// The new id is one past the largest stored id; with 6 as the highest, the new
				// group gets 7.
				newGroup.mID = DBManager.mGroup.getMaxGroupID() + 1;
				newGroup.mNameExt = name;
				DBManager.mGroup.insertGroup(newGroup);
				DBManager.mSync.insertGroupSync(String.valueOf(newGroup.mID), 1, 2);
				// Added already checked, so pressing Done right away includes the new category.
				mCategoryPickerAdapter.addNewItem(name, true);
				dialog.dismiss();
			}
		});
	}
}
