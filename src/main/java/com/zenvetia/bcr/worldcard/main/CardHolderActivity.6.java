package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.SideBar;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.AlwaysMarqueeTextView;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;

public class CardHolderActivity extends Activity implements
		CardAdapter.CardAdapterListener {

	private TextView mDialogText;
	private char[] mIndexString = null;
	private SideBar mSideBar = null;

	private LinearLayout mGroupLayout = null;
	private RelativeLayout mSearchLayout = null;
	private EditText mSearchEdit = null;
	private ImageButton mClearButton = null;
	private ImageButton mManageButton = null;
	private ImageButton mAddButton = null;
	private ImageButton mModeButton = null;

	public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();

	/**
	 * This is the full card list that searches filter from. mCardInfoList holds the current
	 * result, and mContentList holds the same cards with section headers added.
	 */
	private ArrayList<CardInfoItem> mPtrCardInfoList = new ArrayList<CardInfoItem>();
	private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();

	private CardAdapter mCardAdapter = null;

	private ListView mListView = null;
	private ImageButton mMoveButton = null;
	private ImageButton mSendButton = null;
	private ImageButton mShareButton = null;
	private ImageButton mDeleteButton = null;
	private ImageButton mExportButton = null;
	private LinearLayout mFunctionBarLayout = null;

	private Button mCancelButton = null;
	private Button mDoneButton = null;
	private LinearLayout mCloudBarLayout = null;
	
	private boolean mIsEditMode = false;

	private boolean mIsConfigChange = false;

	private boolean mIsLoading = false;

	private boolean mIsCloudEnable = false;

	private boolean mIsSearchRuning = false;
	private boolean mIsNewKeyWord = false;
	private String mSearchKeyword = "";
	private int mMaxNumber = 10;
	private Handler mSearchHandler = null;

	private Global mGlobal = null;

	private void updateUI() {
		mGlobal.mDefaultSortType = PreferenceInfo.getInstance().getSortBy(this);

		// side bar
		if (mSideBar != null) {
			mSideBar.setIndexString(mIndexString);
			// Sort types 2 and 3 get no section headers in sortSection, so the index bar is hidden
			// for them.
			if (mGlobal.mDefaultSortType == 2 || mGlobal.mDefaultSortType == 3)
				mSideBar.setVisibility(View.GONE);
			else
				mSideBar.setVisibility(View.VISIBLE);

			mSideBar.setTextView(mDialogText);
			mSideBar.invalidate();
		}

		// group name
		if (mGroupLayout != null) {
			AlwaysMarqueeTextView textView = (AlwaysMarqueeTextView) findViewById(R.id.cardholder_group_name);
			if (textView != null) {
				String groupName = null;
				// Built-in group IDs map to fixed strings. Any other ID is looked up by name, and
				// a null result falls back to the all-cards name.
				if (mGlobal.mDefaultGroupID == 1) {
					groupName = getResources().getString(
							R.string.sql_database_group_all);
				} else if (mGlobal.mDefaultGroupID == 100) {
					groupName = getResources().getString(
							R.string.sql_database_group_unfiled);
				} else if (mGlobal.mDefaultGroupID == 2) {
					groupName = getResources().getString(
							R.string.sql_database_group_favorites);
				} else if (mGlobal.mDefaultGroupID == 3) {
					groupName = getResources().getString(
							R.string.sql_database_group_unverified);
				}  else if (mGlobal.mDefaultGroupID == 4) {
					groupName = getResources().getString(
							R.string.sql_database_group_my_contacts);
				}  else if (mGlobal.mDefaultGroupID == 5) {
					groupName = getResources().getString(
							R.string.sql_database_group_firends);
				} else if (mGlobal.mDefaultGroupID == 6) {
					groupName = getResources().getString(
							R.string.sql_database_group_family);
				} else if (mGlobal.mDefaultGroupID == 7) {
					groupName = getResources().getString(
							R.string.sql_database_group_coworkers);
				} else {
					groupName = WCXF_Utility.queryGroupName(this, null,
							String.valueOf(mGlobal.mDefaultGroupID));
				}
				if (groupName == null)
					groupName = getResources().getString(
							R.string.sql_database_group_all);

				textView.setText(groupName);
				textView.requestFocus();
			}
			if (mIsEditMode && !mIsCloudEnable) {
				mGroupLayout.setEnabled(false);
			} else {
				mGroupLayout.setEnabled(true);
				// The listener consumes every touch but opens the group manager only on
				// ACTION_DOWN, so one tap starts it once.
				mGroupLayout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							CommonUtility.startGroupManageActivity(
									CardHolderActivity.this,
									GroupManageActivity.class, false);
						}
						return true;
					}
				});

			}
		}

		// Restores the mode once after a configuration change. The saved selection is reapplied
		// only if it still falls inside the list.
		if (mIsConfigChange) {
			switchMode(mIsConfigChange);

			if (mCardInfoList.size() > 0
					&& mGlobal.mSelectedIndex < mCardInfoList.size()) {
				mListView.setSelection(mGlobal.mSelectedIndex);
			}

			mIsConfigChange = false;
		}
		// No SDcard
		if (!CommonUtility.hasMountedSDCard()) {
			// This is checked on every refresh. Without a mounted card, delete is disabled and the
			// warning is shown each time.
			mDeleteButton.setEnabled(false);

			Toast.makeText(this, R.string.common_warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Rebuilds mContentList from mCardInfoList. For sort types 0 and 1, a header item (last
	 * argument true) goes before each run of cards whose letters match ignoring case, so letters
	 * a, A, b give [A header, a, A, B header, b]. Runs are found only between neighbours, so the
	 * list must already be grouped by letter, or a letter gets a second header. An empty list
	 * gives an empty mContentList. Other sort types copy the cards with no headers.
	 */
	private void sortSection() {

		if (mContentList != null && mContentList.size() > 0) {
			mContentList.clear();
		}

		if (mGlobal.mDefaultSortType == 0 || mGlobal.mDefaultSortType == 1) {
			if (mCardInfoList.size() > 0) {
				CardInfoItem section = new CardInfoItem(null, mCardInfoList
						.get(0).getLetter().toUpperCase(), null,
						null, null, null, null, true);

				mContentList.add(section);
			}

			for (int index = 0; index < mCardInfoList.size(); index++) {

				CardInfoItem item = mCardInfoList.get(index);
				// The last card has no successor, so it is added without a comparison.
				if (index + 1 <= mCardInfoList.size() - 1) {
					if (item.getLetter().toUpperCase().compareTo(mCardInfoList
							.get(index + 1).getLetter().toUpperCase()) != 0) {
						mContentList.add(item);
						CardInfoItem section = new CardInfoItem(null,
								mCardInfoList.get(index + 1).getLetter()
										.toUpperCase(), null, null, null,
								null, null, true);
						mContentList.add(section);
					} else {
						mContentList.add(item);
					}
				} else
					mContentList.add(item);
			}
		} else {
			for (CardInfoItem item : mCardInfoList) {
				mContentList.add(item);
			}
		}
	}

	private void loadSearchList(boolean isNullKeyword,
			boolean forceStopAnimation) {

		if (mCardInfoList != null) {
			// With mMaxNumber at 10 this gives (10 + 5) * 2 = 30 entries to scan. It is raised to
			// the size of mPtrCardInfoList when that list is larger, and never lowered.
			int listSize = (mMaxNumber + mMaxNumber / 2) * 2;
			if (listSize < mPtrCardInfoList.size()) {
				listSize = mPtrCardInfoList.size();
			}

			CardInfoItem cardInfo = null;
			int tmpSize = mCardInfoList.size();
			for (int listIndex = 0; listIndex < tmpSize; listIndex++) {

				cardInfo = mCardInfoList.get(listIndex);
				if (cardInfo.getCardBitmap() != null) {
					boolean isFound = false;
					String cardID = cardInfo.getCardID();
					for (int ptrIndex = 0; ptrIndex < listSize; ptrIndex++) {
						isFound = cardID.equals(mPtrCardInfoList
								.get(ptrIndex).getCardID());

						if (isFound)
							break;
					}

					// A bitmap is recycled only when its card ID matched none of the scanned
					// entries of mPtrCardInfoList. Cards that are still there keep their bitmap,
					// because the same items are added back below.
					if (!isFound) {
						mCardInfoList.get(listIndex).getCardBitmap()
								.recycle();
					}
				}
			}

			// Recycling has to come before the clear, because once the list is cleared this loop
			// has no items left to walk.
			mCardInfoList.clear();
		}

		if (mGlobal.mCardIDList != null) {
			mGlobal.mCardIDList.clear();
		}

		// mCardInfoList and mGlobal.mCardIDList are refilled in the same order, so position i of
		// one holds the card whose ID is at position i of the other.
		if (isNullKeyword) {
			for (int ptrIndex = 0; ptrIndex < mPtrCardInfoList
					.size(); ptrIndex++) {
				mCardInfoList.add(mPtrCardInfoList.get(ptrIndex));
				mGlobal.mCardIDList.add(mPtrCardInfoList
						.get(ptrIndex).getCardID());
			}
		} else {
			for (int index = 0; index < mPtrCardInfoList.size(); index++) {

				// Order follows mPtrCardInfoList, not mGlobal.mSearchList. The contains check
				// keeps an item from being added twice.
				if (mGlobal.mSearchList.contains(mPtrCardInfoList
						.get(index).getCardID())
						&& !mCardInfoList.contains(mPtrCardInfoList
								.get(index))) {
					mCardInfoList.add(mPtrCardInfoList.get(index));
					mGlobal.mCardIDList.add(mPtrCardInfoList
							.get(index).getCardID());
				}
			}
		}

		if (mCardAdapter != null) {
			// mContentList has to be rebuilt from the new mCardInfoList before the adapter is told
			// its data changed.
			sortSection();
			mCardAdapter.notifyDataSetChanged();
			mCardAdapter.resetItemStatus();
		}

	}

	private void initControl() {

		mSearchLayout = (RelativeLayout) findViewById(R.id.cardholder_button_search);
		if (mSearchLayout != null) {

			mSearchEdit = (EditText) findViewById(R.id.cardholder_search_context);
			if (mSearchEdit != null) {

				mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						return false;
					}
				});

				// Auto hide keyboard
				mSearchEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								if (v == mSearchEdit) {
									// Forced so the keyboard opens whenever the box gains focus.
									// It is hidden again when focus leaves the box.
									if (hasFocus) {

										((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
												.showSoftInput(mSearchEdit,
														InputMethodManager.SHOW_FORCED);
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												mSearchEdit.getWindowToken(), 0);
									}
								}
							}
						});

				mSearchEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// While a configuration change is being restored, text set into the box
						// starts no search and leaves mSearchKeyword as it is.
						if (!mIsConfigChange) {
							mSearchKeyword = String.valueOf(s);
							if (mSearchKeyword.length() > 0) {
								mClearButton
										.setBackgroundResource(R.drawable.cardholder_search_button_gone);
								mClearButton.bringToFront();
							} else {
								mClearButton
										.setBackgroundResource(R.drawable.cardholder_search_button);
								mClearButton.clearFocus();
							}

							// Only one search is queued at a time. While one runs or cards are
							// loading, the change is just flagged in mIsNewKeyWord. The running
							// flag is set before posting, so a second keystroke cannot post the
							// runnable again.
							if (mIsSearchRuning || mIsLoading) {
								mIsNewKeyWord = true;
							} else if (mSearchHandler != null) {
								mIsSearchRuning = true;
								mSearchHandler.post(mSearchRunnable);
							}
						}
					}

				});
			}

			mClearButton = (ImageButton) findViewById(R.id.cardholder_button_clear);
			if (mClearButton != null) {
				mClearButton.bringToFront();
				mClearButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Clearing the text normally goes through onTextChanged. The keyword is
						// also reset here for the case where that handler skips its work during a
						// configuration change.
						mSearchEdit.setText("");
						mSearchKeyword = "";
					}
				});
			}

			mModeButton = (ImageButton) findViewById(R.id.cardholder_button_mode);
			if (mModeButton != null) {
				mModeButton
						.setBackgroundResource(R.drawable.cardholder_list_mode_button);
				mModeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						mModeButton
								.setBackgroundResource(R.drawable.cardholder_list_mode_button);
						showDialog(21);
					}
				});
			}

			mSearchLayout.setVisibility(View.VISIBLE);
		}

		mGroupLayout = (LinearLayout) findViewById(R.id.cardholder_group);
		if (mGroupLayout != null) {
			AlwaysMarqueeTextView textView = (AlwaysMarqueeTextView) findViewById(R.id.cardholder_group_name);
			if (textView != null) {
				String groupName = null;
				if (mGlobal.mDefaultGroupID == 1) {

					groupName = getResources().getString(
							R.string.sql_database_group_all);
				} else if (mGlobal.mDefaultGroupID == 100) {

					groupName = getResources().getString(
							R.string.sql_database_group_unfiled);

				} else if (mGlobal.mDefaultGroupID == 2) {

					groupName = getResources().getString(
							R.string.sql_database_group_favorites);
				} else if (mGlobal.mDefaultGroupID == 3) {
					groupName = getResources().getString(
							R.string.sql_database_group_unverified);
				} else {
					groupName = WCXF_Utility.queryGroupName(this, null,
							String.valueOf(mGlobal.mDefaultGroupID));
				}

				if (groupName == null)
					groupName = getResources().getString(
							R.string.sql_database_group_all);

				textView.setText(groupName);
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
				textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							v.requestFocus();
						} else {
							v.clearFocus();
							mGroupLayout.clearFocus();
						}
					}
				});
				textView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						// Only the D-pad center key is consumed, and it opens the group manager.
						// Other keys pass on.
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							CommonUtility.startGroupManageActivity(
									CardHolderActivity.this,
									GroupManageActivity.class, false);
							ret = true;
						} else {
							ret = false;
						}
						return ret;
					}
				});
				textView.requestFocus();
			}
			if (mIsEditMode && !mIsCloudEnable) {
				mGroupLayout.setEnabled(false);
			} else {
				mGroupLayout.setEnabled(true);
				mGroupLayout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							CommonUtility.startGroupManageActivity(
									CardHolderActivity.this,
									GroupManageActivity.class, false);
						}
						return true;
					}
				});
			}

		}

		mCloudBarLayout = (LinearLayout) findViewById(R.id.cloud_function_bar);
		if (mCloudBarLayout != null) {
			if (!mIsCloudEnable)
				mCloudBarLayout.setVisibility(View.GONE);
			else
				mCloudBarLayout.setVisibility(View.VISIBLE);
		}

		// The cancel and done buttons are looked up before the manage button, whose cloud branch
		// enables or disables mDoneButton.
		mCancelButton = (Button) findViewById(R.id.cloud_cancel);
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(mButtonClickListener);
		}

		mDoneButton = (Button) findViewById(R.id.cloud_export);
		if (mDoneButton != null) {
			mDoneButton.setOnClickListener(mButtonClickListener);
		}

		mManageButton = (ImageButton) findViewById(R.id.cardholder_button_manage);
		if (mManageButton != null) {
			mManageButton.setOnClickListener(mButtonClickListener);

			if (!mIsCloudEnable) {
				if (mIsEditMode)
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
				else
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_manage);
			} else {
				// In cloud mode the result of toggleAll decides both the done button state and
				// whether the icon offers check-all or uncheck-all.
				if (mCardAdapter != null && mCardAdapter.toggleAll()) {
					mDoneButton.setEnabled(true);
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
				} else {
					mDoneButton.setEnabled(false);
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_check_all);
				}
			}

		}

		
		// An empty list in cloud mode disables done, overriding the state set just above.
		if(mIsCloudEnable && mCardAdapter != null && mCardAdapter.getCount() == 0) {
			mDoneButton.setEnabled(false);
		}
		
		

		mAddButton = (ImageButton) findViewById(R.id.cardholder_button_new);
		if (mAddButton != null) {
			mAddButton.setOnClickListener(mButtonClickListener);

			if (mGlobal.mDefaultGroupID != 3)
				mAddButton.setVisibility(View.VISIBLE);
			else
				mAddButton.setVisibility(View.INVISIBLE);

			// if edit mode
			if (mIsEditMode) {
				// Edit mode hides the add button whatever the group, overriding the group 3 check
				// above.
				mAddButton.setVisibility(View.INVISIBLE);
			}

		}

		mSideBar = (SideBar) findViewById(R.id.cardholder_ruler);
		if (mSideBar != null) {
			mSideBar.setIndexString(mIndexString);

			if (mGlobal.mDefaultSortType == 2 || mGlobal.mDefaultSortType == 3)
				mSideBar.setVisibility(View.GONE);
			else
				mSideBar.setVisibility(View.VISIBLE);
		}

		mFunctionBarLayout = (LinearLayout) findViewById(R.id.cardholder_function_bar);
		if (mFunctionBarLayout != null) {
			if (!mIsCloudEnable) {
				if (!mIsEditMode) {
					mFunctionBarLayout.setVisibility(View.GONE);
				} else {
					mFunctionBarLayout.setVisibility(View.VISIBLE);
				}
				// This uses mCloudBarLayout, so the cloud bar must be looked up before this block.
				mCloudBarLayout.setVisibility(View.GONE);
			} else {
				mFunctionBarLayout.setVisibility(View.GONE);
			}

		}

		// The action buttons are enabled only in edit mode with at least one card selected. When
		// every card is selected, the manage icon switches to uncheck-all. That also happens with
		// an empty list, since 0 selected equals size 0.
		boolean isEnable = false;
		if (mIsEditMode) {
			int selectNumber = countSelectNumber();
			isEnable = selectNumber > 0;

			if (selectNumber == mCardInfoList.size()) {
				mManageButton
						.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
			}
		}

		mMoveButton = (ImageButton) findViewById(R.id.cardholder_move_item);
		if (mMoveButton != null) {
			mMoveButton.setOnClickListener(mButtonClickListener);
			mMoveButton.setEnabled(isEnable);
		}

		mSendButton = (ImageButton) findViewById(R.id.cardholder_send_email);
		if (mSendButton != null) {
			mSendButton.setOnClickListener(mButtonClickListener);
			mSendButton.setEnabled(isEnable);
		}

		mShareButton = (ImageButton) findViewById(R.id.cardholder_share_item);
		if (mShareButton != null) {
			mShareButton.setOnClickListener(mButtonClickListener);
			mShareButton.setEnabled(isEnable);
		}

		mDeleteButton = (ImageButton) findViewById(R.id.cardholder_delete_item);
		if (mDeleteButton != null) {
			mDeleteButton.setOnClickListener(mButtonClickListener);
			mDeleteButton.setEnabled(isEnable);
		}

		mExportButton = (ImageButton) findViewById(R.id.cardholder_export_item);
		if (mExportButton != null) {
			mExportButton.setOnClickListener(mButtonClickListener);
			mExportButton.setEnabled(isEnable);
		}
	}

}
