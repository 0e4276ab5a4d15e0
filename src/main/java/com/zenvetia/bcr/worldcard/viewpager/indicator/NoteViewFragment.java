/*
 * Shows and edits the note of one card, picked by card ID, on a page of a view pager. onCreateView
 * loads the card record and its images, then fills the title with the card's combined name and the
 * edit box with the card's note field. saveNote writes the edited text back from both
 * onSaveInstanceState and onDestroyView. The context and Global are static, so every instance
 * shares them. If onCreate finds the context unset, it raises MyViewPager.mIsFinish so the host
 * activity closes itself.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

public final class NoteViewFragment extends Fragment {
	private static final String KEY_CONTENT = "NoteFragment:Content";

	private static Context mContext = null;
	private static Global mGlobal = null;

	private String mCardID = "";
	private Button mDoneButton = null;
	private Button mCancelButton = null;
	private EditText mNoteEditText = null;
	private TextView mNoteTitleText = null;
	private WCXF_CardModel mCardModel = null;

	/**
	 * Sets the static context and Global for all instances, but keeps the card ID on this
	 * instance; onSaveInstanceState later stores that ID under KEY_CONTENT.
	 */
	public static NoteViewFragment newInstance(Context aContext, String content) {
		mContext = aContext;

		NoteViewFragment fragment = new NoteViewFragment();
		fragment.mCardID = content;
		mGlobal = (Global) aContext.getApplicationContext();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null static context means newInstance has not run in this process, so the page asks
		// the host activity to finish when it next resumes.
		if (mContext == null) {
			MyViewPager.mIsFinish = true;
		} 

		// From here on the current activity replaces the context that newInstance gave, for the
		// database and preference calls.
		mContext = getActivity();

		// A card ID restored from saved state overrides the one set by newInstance.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT))
			mCardID = savedInstanceState.getString(KEY_CONTENT);
	}

	@Override
	public void onDestroyView() {
		super.onDestroy();
		// Saving here keeps an edit when the page's view is torn down, for example after swiping
		// far enough away. saveNote reads mNoteEditText, so it depends on onCreateView having run
		// first.
		saveNote();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no card ID, mCardModel stays null, and setButtonControl and saveNote then skip all
		// card-specific work.
		if (mCardID != null) {
			String strSave = CommonUtility.getStorageCardDirectory(mContext);
			mCardModel = WCXF_Utility.queryCardRecord(mContext, null, mCardID);
			WCXF_Utility.readItemImage(strSave, mCardID, mCardModel);
		}

		View rootView = inflater.inflate(R.layout.note, null);
	
		setButtonControl(rootView);
		
		// Wraps the inflated note layout in a full-size container that centres it.
		LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.addView(rootView);

		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The note is written to the database before the state is recorded, so the text survives
		// even if the fragment is never restored.
		saveNote();

		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mCardID);
	}

	private void setButtonControl(View aView) {
		// Note name
		mNoteTitleText = (TextView) aView.findViewById(R.id.note_title);
		if (mNoteTitleText != null) {
			mNoteTitleText.setText("");

			if (mCardModel != null) {
				boolean isCJK = false;

				// The name counts as CJK if either part is. In that case the east-name order
				// preference combines the parts instead of the regular name order.
				isCJK = WCXF_Utility.isCJKString(mCardModel.mWCCardInfo.mFirstName);
				isCJK = isCJK | WCXF_Utility.isCJKString(mCardModel.mWCCardInfo.mLastName);
				if (isCJK) {
					mCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName(
							mCardModel.mWCCardInfo.mFirstName,
							mCardModel.mWCCardInfo.mLastName,
							PreferenceInfo.getInstance().getIndexByEastName(mContext));
				} else {
					mCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName(
							mCardModel.mWCCardInfo.mFirstName,
							mCardModel.mWCCardInfo.mLastName,
							PreferenceInfo.getInstance().getIndexByName(mContext));
				}
				
				mNoteTitleText.setText(mCardModel.mWCCardInfo.mDisplayName);
			}
		}

		// Note edit text
		mNoteEditText = (EditText) aView.findViewById(R.id.note_edit);
		if (mNoteEditText != null) {
			mNoteEditText.setText("");
			mNoteEditText.setVerticalScrollBarEnabled(true);
			mNoteEditText.setVerticalFadingEdgeEnabled(true);
			mNoteEditText.setHorizontalScrollBarEnabled(true);
			// Turns off auto-text and capitalises the first letter of each word typed.
			mNoteEditText.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));

			if (mCardModel != null) {
				// Field type 11 is the note field
				int index = WCXF_Utility.getHaveFieldByType(mCardModel.mWCCardField, 11, 0);
				// An index of -1 means the card has no note field yet, so the box stays empty.
				if (index != -1) {
					mNoteEditText.setText(mCardModel.mWCCardField.get(index).mFieldValue);
				}
			}
		}

		LinearLayout noteBar = (LinearLayout) aView.findViewById(R.id.note_bar);
		if (noteBar != null) {
			noteBar.setVisibility(View.GONE); // Hide this bar
		}

		// Button :Done
		mDoneButton = (Button) aView.findViewById(R.id.note_done_button);
		if (mDoneButton != null) {
			mDoneButton.setVisibility(View.GONE);
		}

		// Button :Cancel
		mCancelButton = (Button) aView.findViewById(R.id.note_cancel_button);
		if (mCancelButton != null) {
			mCancelButton.setVisibility(View.GONE);
		}

		hideTheKeyboard(mContext, mNoteEditText);
	}

	private void hideTheKeyboard(Context aContext, EditText aEditText) {
		InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(aEditText.getWindowToken(), 0);
	}

	/**
	 * Compares the box text with the card's note field. If an existing field changed, it is
	 * updated. If there is no field and the text is non-empty, a new main note field is added. In
	 * every other case nothing is written. Any write stamps the modified time and marks the card's
	 * sync entry.
	 */
	private void saveNote() {
		String noteText = mNoteEditText.getText().toString();

		if (noteText != null) {
			boolean isUpdate = false;
			SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(mContext, true);

			if (mCardModel != null) {
				int index = WCXF_Utility.getHaveFieldByType(mCardModel.mWCCardField, 11, 0);
				if (index != -1) {
					String oldNote = mCardModel.mWCCardField.get(index).mFieldValue;
					String newNote = noteText;
					
					// Unchanged text writes nothing, so leaving a page without edits neither bumps
					// the modified time nor requests a sync.
					if (!oldNote.equals(newNote)) {
						mCardModel.mWCCardField.get(index).mFieldValue = newNote;

						WCXF_Utility.saveNoteFieldToDatabase(mContext, db, mCardModel.mWCCardField.get(index), mCardModel.mWCCardInfo.mCardID, true);
						isUpdate = true;
					}
				} else {
					if (noteText.length() > 0) {
						WCCardField field = new WCCardField();
						if (field != null) {
							field.mFieldValue = mNoteEditText.getText().toString();
							field.mFieldType = 11;
							field.mFieldOrder = 0;
							field.mFieldSubtype = 0;
							field.mFieldSource = 0;
							field.mIsMain = true;

							// Appending to the in-memory model lets a later save in this fragment
							// find the field through getHaveFieldByType and take the update path
							// instead of adding a second field.
							mCardModel.mWCCardField.add(field);
							WCXF_Utility.saveNoteFieldToDatabase(mContext, db,
									field, mCardModel.mWCCardInfo.mCardID, false);
							isUpdate = true;
						}
					}
				}

				if (isUpdate) {
					mCardModel.mWCCardInfo.mModifiedTime = DateUtility.getNowDateInfo();
					SyncEntry entry = SyncUtility.querySyncContact(mContext, db, mCardModel.mWCCardInfo.mCardID);
					if (entry != null) {
						entry.mModifiedTime = DateUtility.getSyncNowDate();
						entry.mStatus = 1;

						// For example, action 0 becomes 1 if the entry has a Google ID, or 2 if
						// the ID is null or empty. Any other action is left unchanged.
						if (entry.mAction == 0) {
							entry.mAction = 1;

							if((entry.mGoogleID==null)||(entry.mGoogleID.length()==0)){
								entry.mAction = 2;
							} 
						}

						SyncUtility.updateSyncContactByLocal(mContext, db, entry);
					}
					// Sets the app-wide flag that tells other code a sync is due.
					mGlobal.mIsDoSync = true;
				}
			}

			// Runs even when mCardModel is null, because the database was opened before that
			// check.
			WCXF_Utility.closeDatabase(mContext);
		}
	}
}
