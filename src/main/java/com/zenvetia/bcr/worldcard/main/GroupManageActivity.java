/*
 * Lists the card groups, lets the user pick one as the cardholder's current group, and lets them
 * add, rename or delete groups through numbered managed dialogs. Each change writes the database
 * through WCXF_Utility and a matching sync row through SyncUtility. It then re-runs
 * queryGroupRecord, which refills the shared mGlobal.mGroupList, and copies that list into
 * mGroupArray, the list the adapter shows. mPosition carries the tapped row from the list into the
 * rename/delete dialog and the delete confirmation, and it is saved across recreation.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends Activity {
	/**
	 * Shared application state, assigned in onCreate; the static checkSameName uses its own local
	 * instead.
	 */
	private static Global mGlobal = null;
	private GroupListAdapter mAdapter = null;
	private ListView mGroupListView = null;
	private ImageButton mAddButton = null;
	/**
	 * Last name accepted by a dialog; cleared on cancel, on the back key and after a successful
	 * add.
	 */
	private String mAddEditText = "";
	/**
	 * Index into mGroupArray of the row whose edit control was tapped, or -1 before any tap;
	 * dialogs 9 and 11 read the row at this index.
	 */
	private int mPosition = -1;
	/**
	 * Taken from the launching intent and passed to every group query here except the one inside
	 * the static checkSameName, which passes false.
	 */
	private boolean mIsGoneUnverified = false;
	/**
	 * The same list instance is handed to the adapter, so every refresh clears and refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<GroupInfo> mGroupArray = new ArrayList<GroupInfo>();

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored here so a rename dialog rebuilt after recreation reads the same row.
			mPosition = savedInstanceState.getInt("GROUP_POSITION", -1);
		}

		mGlobal = (Global) getApplicationContext();
		setContentView(R.layout.cardholder_groupmanage);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIsGoneUnverified = extras.getBoolean("GONE_UNVERIFIED_ENABLE");
		}

		// Fills mGlobal.mGroupList, which is copied into the adapter's list below.
		WCXF_Utility.queryGroupRecord(this, null, mIsGoneUnverified);
		for (GroupInfo item : mGlobal.mGroupList) {
			mGroupArray.add(item);
		}

		mAddButton = (ImageButton) this.findViewById(R.id.group_edit_add);
		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(10);
			}
		});

		mAdapter = new GroupListAdapter(this, mGroupArray);
		mGroupListView = (ListView) this.findViewById(R.id.group_manager_list);
		mGroupListView.setAdapter(mAdapter);
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mGlobal.mDefaultChange = true;
				mGlobal.mDefaultGroupID = mGroupArray.get(position).mGroupID;
				// Group ID 3 becomes the default for this session but is not written to the stored
				// category preference.
				if (mGlobal.mDefaultGroupID == 3) {
					// do nothing
				} else {
					PreferenceInfo.getInstance().setCardholderCategoryID(GroupManageActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
				}
				mGlobal.mIsReloadData = true;
				finish();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("GROUP_POSITION", mPosition);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog IDs: 9 rename/delete for the tapped row, 10 new group, 11 confirm deleting a
		// group that still holds cards, 12 same-name warning.
		switch (id) {
			case 9:
				return this.CreateUpdateDLG();
			case 10:
				return this.CreateAddGroupDLG();

			case 11:
				return new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.app_name))
						.setMessage(this.getResources().getString(R.string.group_confirmation_string))
						.setNegativeButton(this.getResources().getString(R.string.common_no_label), mNoDialogListener)
						.setPositiveButton(this.getResources().getString(R.string.common_yes_label), mYesDialogListener).setCancelable(false).create();
			case 12:
				return new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.app_name))
						.setMessage(this.getResources().getString(R.string.group_warning_same_name_string))
						.setPositiveButton(this.getResources().getString(R.string.common_yes_label), mOkDialogListener).setCancelable(false).create();
			default:
				return super.onCreateDialog(id);
		}
	}

	private DialogInterface.OnClickListener mOkDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// removeDialog, not dismiss, drops the cached instance so the next showDialog builds a
			// fresh one.
			removeDialog(12);
		}
	};

	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			removeDialog(11);
		}
	};

	private DialogInterface.OnClickListener mYesDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// The row is the one recorded when dialog 9 was opened, still held in mPosition.
			GroupInfo object = mGroupArray.get(mPosition);
			doDeleteGroup(object);

			removeDialog(11);
		}
	};

	/**
	 * Deletes the group and its sync state, reloads the lists, and moves the default to group 1 if
	 * the deleted group was the default; a null group does nothing.
	 */
	private void doDeleteGroup(GroupInfo object) {
		SQLiteDatabase mySQL = null;

		if (object != null) {
			mySQL = WCXF_Utility.getSQLiteDatabase(this, true);

			WCXF_Utility.deleteGroupRecord(this, mySQL, object);
			// Re-queried before the copy below, so the deleted group is already gone from
			// mGlobal.mGroupList.
			WCXF_Utility.queryGroupRecord(this, mySQL, mIsGoneUnverified);

			// Groups already synced to Google are marked deleted; local-only ones lose their sync record
			String google_id = SyncUtility.queryGoogleIDByGroupID(this, object.mGroupID);
			if (google_id != null && google_id.length() > 0) {
				SyncUtility.updateGroupSyncByLocal(this, mySQL, String.valueOf(object.mGroupID), DateUtility.getSyncNowDate(), 3);
			} else {
				SyncUtility.deleteGroupSyncByLocal(this, mySQL, String.valueOf(object.mGroupID));
			}

			WCXF_Utility.closeDatabase(this);

			mGlobal.mIsReloadData = true;
			mGroupArray.clear();
			for (GroupInfo item : mGlobal.mGroupList) {
				mGroupArray.add(item);
			}

			// Setting the adapter again redraws the list from the refilled mGroupArray; the add
			// and rename paths call notifyDataSetChanged instead.
			mGroupListView.setAdapter(mAdapter);

			// Example: deleting group 5 while 5 is the default sets the default to 1 and stores
			// "1" as the category preference.
			if (object.mGroupID == mGlobal.mDefaultGroupID) {
				mGlobal.mDefaultGroupID = 1;
				PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
			}
		}
	}

	/**
	 * Builds a fresh single-line field capped at 64 characters, with each word capitalized, every
	 * time dialog 10 is created.
	 */
	private Dialog CreateAddGroupDLG() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText editView = new EditText(this);
		if (editView != null) {
			editView.setText("");
			editView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
			editView.setSingleLine();
			editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
			builder.setView(editView);
		}

		builder.setTitle(R.string.dialog_title_new_group);
		builder.setCancelable(true);

		builder.setNegativeButton(this.getResources().getString(R.string.common_cancel_label), new Dialog.OnClickListener() {
			public void onClick(DialogInterface v, int buttonId) {
				mAddEditText = "";
				removeDialog(10);
			}
		});
		builder.setPositiveButton(this.getResources().getString(R.string.common_done_label), new Dialog.OnClickListener() {
			public void onClick(DialogInterface v, int buttonId) {
				GroupInfo object;
				SQLiteDatabase mySQL;

				// Removed first, so the showDialog(10) calls below rebuild an empty dialog when
				// the input is rejected.
				removeDialog(10);

				String v_group_name = editView.getText().toString().trim();

				// A name of only spaces trims to "", so nothing is written and the dialog reopens.
				if (v_group_name.length() > 0) {
					mAddEditText = v_group_name;

					mySQL = WCXF_Utility.getSQLiteDatabase(GroupManageActivity.this, true);

					object = new GroupInfo();
					object.mGroupName = v_group_name;
					// The new group takes the ID returned by getMaxGroupID.
					object.mGroupID = WCXF_Utility.getMaxGroupID(GroupManageActivity.this, mySQL);

					// Case-insensitive against every group in the database, so "work" is rejected
					// when "Work" exists; that check overwrites mGlobal.mGroupList, and the query
					// after the insert refills it using this activity's flag.
					if (!checkSameName(GroupManageActivity.this, mySQL, object)) {
						mAddEditText = "";

						WCXF_Utility.insertGroupRecord(GroupManageActivity.this, mySQL, object);
						WCXF_Utility.queryGroupRecord(GroupManageActivity.this, mySQL, mIsGoneUnverified);

						// To insert the group record into the table of tb_sync
						SyncUtility.insertGroupSync(GroupManageActivity.this, mySQL, String.valueOf(object.mGroupID), 1, 2);

						mGroupArray.clear();
						for (GroupInfo item : mGlobal.mGroupList) {
							mGroupArray.add(item);
						}

						mAdapter.notifyDataSetChanged();
					} else {
						showDialog(10);
						Toast.makeText(GroupManageActivity.this, R.string.group_warning_same_name_string, Toast.LENGTH_SHORT).show();
					}

					// Reached whether or not the name was a duplicate, so the database opened
					// above is closed on both paths.
					WCXF_Utility.closeDatabase(GroupManageActivity.this);
				} else {
					showDialog(10);
				}
			}
		});

		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;

				// Back clears the pending name and drops the dialog; returning true keeps the key
				// from reaching the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mAddEditText = "";
					removeDialog(10);
					ret = true;
				}
				return ret;
			}
		});

		return builder.create();
	}

	/**
	 * Builds the rename/delete dialog for the row at mPosition; that row must exist when it is
	 * created.
	 */
	private Dialog CreateUpdateDLG() {
		removeDialog(9);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText editView = new EditText(this);
		if (editView != null) {
			editView.setText(mAddEditText);
			editView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
			editView.setSingleLine();
			// Replaces the text set above, so the field always opens with the row's current name.
			editView.setText(mAdapter.getItem(mPosition).mGroupName);
			editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
			builder.setView(editView);
		}

		builder.setTitle(R.string.dialog_title_update_group);
		// Not cancelable, so only the buttons or the back-key handler below close it.
		builder.setCancelable(false);

		builder.setNegativeButton(this.getResources().getString(R.string.common_cancel_label), new Dialog.OnClickListener() {
			public void onClick(DialogInterface v, int buttonId) {
				mAddEditText = "";
				removeDialog(9);
			}
		});

		builder.setPositiveButton(this.getResources().getString(R.string.common_done_label), new Dialog.OnClickListener() {
			public void onClick(DialogInterface v, int buttonId) {
				removeDialog(9);

				String groupName = editView.getText().toString().trim();
				if (groupName.length() > 0) {
					// Compared only with the shown list; leaving the name unchanged matches the
					// row itself, which brings back the warning and reopens the dialog.
					if (!checkSameName(groupName)) {
						mAddEditText = groupName;

						GroupInfo object = mGroupArray.get(mPosition);
						// The in-memory object is renamed before the database update, which reads
						// its fields.
						object.mGroupName = groupName;
						SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(GroupManageActivity.this, true);

						WCXF_Utility.updateGroupRecord(GroupManageActivity.this, mySQL, object);
						WCXF_Utility.queryGroupRecord(GroupManageActivity.this, mySQL, mIsGoneUnverified);

						// To update the group record into the table of tb_sync
						SyncUtility.updateGroupSyncByLocal(GroupManageActivity.this, mySQL, String.valueOf(object.mGroupID), DateUtility.getSyncNowDate(), 1);

						WCXF_Utility.closeDatabase(GroupManageActivity.this);

						mGroupArray.clear();
						for (GroupInfo item : mGlobal.mGroupList) {
							mGroupArray.add(item);
						}

						mAdapter.notifyDataSetChanged();
					} else {
						showDialog(9);
						Toast.makeText(GroupManageActivity.this, R.string.group_warning_same_name_string, Toast.LENGTH_SHORT).show();
					}
				} else {
					showDialog(9);
				}
			}
		});
		builder.setNeutralButton(this.getResources().getString(R.string.common_delete_label), new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				GroupInfo object;

				mAddEditText = "";
				removeDialog(9);

				object = mGroupArray.get(mPosition);
				// A group that still holds cards needs confirmation through dialog 11; an empty
				// group is deleted at once.
				if (WCXF_Utility.getRecordNumber(GroupManageActivity.this, object.mGroupID) > 0) {
					showDialog(11);
				} else {
					doDeleteGroup(object);
				}
			}
		});

		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mAddEditText = "";
					removeDialog(9);
					ret = true;
				}

				return ret;
			}
		});

		return builder.create();
	}

	/**
	 * Passes 0 as the layout resource because getView inflates its own row layout.
	 */
	private class GroupListAdapter extends ArrayAdapter<GroupInfo> {
		public GroupListAdapter(Context ctx, List<GroupInfo> objects) {
			super(ctx, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			
			if (null == convertView) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cardholder_group_manage_list_item, null);
				convertView.setId(position);
				convertView.setTag(convertView);
			}

			TextView group_name_v = (TextView) convertView.findViewById(R.id.group_name);
			if (group_name_v != null) {
				group_name_v.setText(this.getItem(position).mGroupName);
				group_name_v.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			}

			TextView group_no_v = (TextView) convertView.findViewById(R.id.group_number);
			if (group_no_v != null) {
				// Runs a card-count query for each row bound, shown as e.g. "(12)".
				group_no_v.setText("(" + WCXF_Utility.getRecordNumber(GroupManageActivity.this, this.getItem(position).mGroupID) + ")");
				group_no_v.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			}

			LinearLayout update_layout = (LinearLayout) convertView.findViewById(R.id.group_update_layout);
			if (null != update_layout) {
				// The position goes in the tag and is reset on every bind, because recycled rows
				// carry a listener for whichever row they now show.
				update_layout.setTag(Integer.valueOf(position));
				update_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mPosition = (Integer) v.getTag();
						showDialog(9);
					}
				});
			}

			ImageButton update = (ImageButton) convertView.findViewById(R.id.group_update);
			if (null != update) {
				update.setTag(Integer.valueOf(position));
				update.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mPosition = (Integer) v.getTag();
						showDialog(9);
					}
				});
			}

			// Default groups hide their edit controls, so they cannot be renamed or deleted here;
			// INVISIBLE keeps the row's layout unchanged.
			if (this.getItem(position).mDefault) {
				if (null != update_layout) {
					update_layout.setVisibility(View.INVISIBLE);
				}
				if (null != update) {
					update.setVisibility(View.INVISIBLE);
				}
			} else {
				if (null != update_layout) {
					update_layout.setVisibility(View.VISIBLE);
				}
				if (null != update) {
					update.setVisibility(View.VISIBLE);
				}
			}
			
			
			
			return convertView;
		}
	}

	/**
	 * Reloads mGlobal.mGroupList from the database with false as the last argument, replacing the
	 * shared list. It then returns true at the first name equal to the new one when case is
	 * ignored.
	 */
	public static boolean checkSameName(Context ctx, SQLiteDatabase sql, GroupInfo object) {
		boolean x = false;
		Global mGlobal = (Global) ctx.getApplicationContext();

		WCXF_Utility.queryGroupRecord(ctx, sql, false);

		for (GroupInfo item : mGlobal.mGroupList) {
			if (item.mGroupName.compareToIgnoreCase(object.mGroupName) == 0) {
				x = true;
				break;
			}
		}

		return x;
	}

	/**
	 * Checks only the in-memory mGroupArray, with no database access, and skips rows whose name is
	 * null.
	 */
	private boolean checkSameName(String group_name) {
		boolean x = false;

		for (GroupInfo item : mGroupArray) {
			if (item.mGroupName != null && item.mGroupName.compareToIgnoreCase(group_name) == 0) {
				x = true;
				break;
			}
		}
		return x;
	}
}
