/*
 * Lists the editable groups held in GroupEditorFragment's static mEditableGroupList, which the
 * constructor reloads and the adapter then edits in place. A confirmed delete removes the row only
 * after the database delete succeeds. A rename changes the GroupModel object the list already
 * holds, then updates the database. Each getView reattaches the rename and delete listeners,
 * because a recycled row view still carries the listeners of the row it showed before.
 */
package com.zenvetia.bcr.worldcard.interfaces.groupeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * One row per editable group (GroupEditorFragment.mEditableGroupList, loaded when the adapter is
 * made): a tap on the name renames the group, the delete button removes it, the handle drags it.
 */
public class GroupEditorAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	public GroupEditorAdapter(Context aContext) {
		mContext = aContext;
		mInflater = LayoutInflater.from(mContext);
		// Building an adapter replaces the shared list with a fresh load, dropping whatever the
		// fragment held before.
		GroupEditorFragment.mEditableGroupList = GroupEditorFragment.loadEditableGroupList(mContext);
	}

	@Override
	public int getCount() {
		return GroupEditorFragment.mEditableGroupList.size();
	}

	@Override
	public Object getItem(int aPosition) {
		return GroupEditorFragment.mEditableGroupList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		// The position doubles as the id, so ids shift after a delete.
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		if (aConvertView == null) {
			aConvertView = mInflater.inflate(R.layout.item_groupeditor_entry, aParent, false);
		}
		// Captured as a final for the listeners, so each click acts on the group bound here, not
		// on a position.
		final GroupModel group = (GroupModel) getItem(aPosition);

		TextView textViewName = (TextView) aConvertView.findViewById(R.id.textView_Text);
		textViewName.setText(group.mNameExt);
		textViewName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(group);
			}
		});

		FrameLayout btnDelete = (FrameLayout) aConvertView.findViewById(R.id.frameLayout_DeleteButton);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setCancelable(true)
						.setMessage(String.format(mContext.getString(R.string.Tip_AskDeleteCategory), group.mNameExt))
						.setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is removed only when the database delete returns true;
								// otherwise the list and the screen stay as they were.
								if (DBManager.mGroup.deleteGroup(group.mID)) {
									// Removed by object rather than by position, so any change in
									// positions after binding cannot remove the wrong row.
									GroupEditorFragment.mEditableGroupList.remove(group);
									notifyDataSetChanged();
								}
							}
						})
						.setNegativeButton(R.string.Com_Button_Cancel, null)
						.show();
			}
		});

		return aConvertView;
	}

	/**
	 * The same rules as a new group's name: not empty, at most 40 characters, not the name of
	 * another group. The dialog stays open while the name is refused.
	 */
	private void showRenameDialog(final GroupModel aGroup) {
		final EditText editText = new EditText(mContext);
		editText.setText(aGroup.mNameExt);
		editText.setSingleLine(true);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
		// OK's listener is replaced after show(), so a refused name returns and leaves the dialog
		// open.
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setMessage(R.string.Data_RenameGroup)
				.setView(editText)
				.setPositiveButton(R.string.Com_Button_OK, null)
				.setNegativeButton(R.string.Com_Button_Cancel, null)
				.show();

		Button btnConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString().trim();
				if (!StringUtil.isValid(name)) {
					Toast.makeText(mContext, R.string.Tip_InvalidCategoryName, Toast.LENGTH_LONG).show();
					return;
				}
				if (name.length() > 40) {
					Toast.makeText(mContext, String.format(mContext.getString(R.string.Tip_InvalidCategoryNameLength), 40), Toast.LENGTH_LONG).show();
					return;
				}
				boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(mContext);
				ArrayList<GroupModel> categoryList = DBManager.mGroup.queryGroups(isShowDefault);
				for (GroupModel category : categoryList) {
					// The group's own id is skipped, so confirming its current name, or "Work "
					// trimmed to "Work", is accepted. Other names are compared exactly and
					// case-sensitively.
					if (category.mID != aGroup.mID && category.mNameExt.trim().equals(name)) {
						Toast.makeText(mContext, R.string.Tip_DuplicatedCategoryName, Toast.LENGTH_LONG).show();
						return;
					}
				}
				// This is the same object the shared list holds, so notifyDataSetChanged shows the
				// new name without a reload.
				aGroup.mNameExt = name;
				DBManager.mGroup.updateGroup(aGroup);
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}
}
