/*
 * Drives the multi-select screen hosted by SelectingActivity, acting on cards through the
 * activity's checked flags, its card adapter and the static card list whose indices line up with
 * those flags. Toolbar buttons first confirm that at least one card is checked. They then either
 * start a background task that builds an email or SMS chooser intent, hand the chosen cards to the
 * category, share or export screens, or delete them in a task that broadcasts the removed IDs.
 * onCreateView wires the buttons and an overflow popup, and onActivityCreated then attaches the
 * activity's adapter, restores the scroll position and shows one-time tips. mIsRunning lets only
 * one email or SMS task run at a time.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.util.ArrayList;

public class SelectingFragment extends Fragment {
	/**
	 * Stored in onAttach and cast to SelectingActivity everywhere, so the host must be a
	 * SelectingActivity or the first click or onActivityCreated throws ClassCastException.
	 */
	private Activity mActivity = null;
	private RecyclerView mRecyclerViewCardList = null;
	/**
	 * True when the select-all button offers to check everything; a click writes this value into
	 * every flag and then flips it, so the icon shows the next action.
	 */
	private boolean mIsCheckAllState = false;
	private TextView mTextViewTitle = null;
	private ImageView mImageViewSelectAll = null;
	/**
	 * Set by the email and SMS buttons and cleared in the tasks' onPostExecute, so a second tap
	 * while a task runs is ignored.
	 */
	private boolean mIsRunning = false;
	private PopupWindow mPopupWindow = null;
	/**
	 * Popup size in pixels from dimension resources, kept to compute the popup's offset from the
	 * overflow button.
	 */
	private int mPopupWindowWidth = 0;
	private int mPopupWindowHeight = 0;
	private TextView mButtonExport = null;
	private TextView mButtonDelete = null;
	private FrameLayout mButtonOther = null;

	public synchronized static SelectingFragment newInstance() {
		SelectingFragment f = new SelectingFragment();
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_selecting, container, false);
		FrameLayout BackButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
		BackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsEdited, which the delete confirmation sets, decides whether the caller gets
				// RESULT_OK or RESULT_CANCELED.
				if (((SelectingActivity) mActivity).mIsEdited)
					mActivity.setResult(Activity.RESULT_OK);
				else
					mActivity.setResult(Activity.RESULT_CANCELED);
				mActivity.finish();
			}
		});
		mTextViewTitle = (TextView) rootView.findViewById(R.id.textView_Title);
		/* check or uncheck all */
		mImageViewSelectAll = (ImageView) rootView.findViewById(R.id.imageView_SelectAllButton);
		// Starts in the check-all state; onActivityCreated later corrects it from the real flags.
		setCheckAllButton(true);
		FrameLayout SelectAllButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_SelectAllButton);
		SelectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with three cards and the button in check-all state, all three flags
				// become true, the state flips to false so the icon offers uncheck-all, and the
				// title shows 3; the next click clears all flags and hides the title. A null or
				// empty list does nothing.
				if (((SelectingActivity) mActivity).mCheckedList != null && ((SelectingActivity) mActivity).mCheckedList.size() > 0) {
					for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++)
						((SelectingActivity) mActivity).mCheckedList.set(i,
								mIsCheckAllState ? true : false);
					((SelectingActivity) mActivity).mCardAdapter.notifyDataSetChanged();
					setCheckAllButton(!mIsCheckAllState);
					setTitle(!mIsCheckAllState ? ((SelectingActivity) mActivity).mCheckedList.size() : 0);
				}
			}
		});
		/* send email */
		FrameLayout EmailButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_EmailButton);
		EmailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! checkIsSelectedOrShowToast()) return;
				// Tested after the selection check, so the no-selection toast still appears while
				// a task is running.
				if (mIsRunning) return;
				mIsRunning = true;
				EmailParserTask mEmailParserTask = new EmailParserTask();
				// The thread pool keeps this task from queuing behind other AsyncTasks on the
				// default serial executor.
				mEmailParserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		/* send sms */
		FrameLayout SMSButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_SMSButton);
		SMSButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! checkIsSelectedOrShowToast()) return;
				if (mIsRunning) return;
				mIsRunning = true;
				SMSParserTask mSMSParserTask = new SMSParserTask();
				// Same guard and executor as the email button; the task caps the send at 100
				// checked cards.
				mSMSParserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		/* category */
		FrameLayout CategoryButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_CategoryButton);
		CategoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! checkIsSelectedOrShowToast()) return;
				// Walks the flags in index order against SelectingActivity.mSelectingCardList,
				// which must have at least as many entries as there are flags.
				ArrayList<CardModel> mList = new ArrayList<>();
				for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
					if (((SelectingActivity) mActivity).mCheckedList.get(i))
						mList.add(SelectingActivity.mSelectingCardList.get(i));
				}
				if (mList.size() > 0) {
					// The picker gets its cards through this static field, while the intent
					// carries only the mode; a shallow clone of the list is stored.
					CategoryPickerActivity.mCardList = (ArrayList<CardModel>)mList.clone();
					Intent mIntent = new Intent(mActivity, CategoryPickerActivity.class);
					mIntent.putExtra("mode", CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE);
					mActivity.startActivityForResult(mIntent, CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER);
				}
			}
		});
		/* share */
		FrameLayout ShareButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareButton);
		ShareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! checkIsSelectedOrShowToast()) return;
				ArrayList<String> mCardIDList = new ArrayList<>();
				for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
					if (((SelectingActivity) mActivity).mCheckedList.get(i))
						mCardIDList.add(SelectingActivity.mSelectingCardList.get(i).mID);
				}
				if (mCardIDList.size() > 0) {
					// At most 50 cards go to ShareActivity; with 51 or more only a toast appears,
					// with 50 formatted into its message.
					if (mCardIDList.size() <= 50) {
						Intent mIntent = new Intent(mActivity, ShareActivity.class);
						mIntent.putStringArrayListExtra("card_id_list", mCardIDList);
						mActivity.startActivityForResult(mIntent, ShareActivity.REQUEST_CODE_SHARE);
					} else {
						Toast.makeText(mActivity, String.format(getResources().getString(R.string.Prot_sentence_OutOfSharingSelections), 50), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		/* others */
		mPopupWindowWidth = (int) getResources().getDimension(R.dimen.pop_add_width);
		mPopupWindowHeight = (int) getResources().getDimension(R.dimen.pop_add_height);
		View view = inflater.inflate(R.layout.popupwindow_bottomlist_selector, null);
		// Focusable, with a background drawable and outside touches enabled, so a tap outside the
		// popup dismisses it.
		mPopupWindow = new PopupWindow(view, mPopupWindowWidth, mPopupWindowHeight);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		/* export */
		mButtonExport = (TextView) view.findViewById(R.id.textView_Export);
		mButtonExport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Export has no count limit here, and the popup is dismissed whether or not
				// anything was checked.
				if (checkIsSelectedOrShowToast()) {
					ArrayList<String> mIDList = new ArrayList<>();
					for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
						if (((SelectingActivity) mActivity).mCheckedList.get(i))
							mIDList.add(SelectingActivity.mSelectingCardList.get(i).mID);
					}
					if (mIDList.size() > 0) {
						Intent mIntent = new Intent(mActivity, ExportActivity.class);
						mIntent.putStringArrayListExtra("card_id_list", mIDList);
						mActivity.startActivity(mIntent);
					}
				}
				mPopupWindow.dismiss();
			}
		});
		/* delete */
		mButtonDelete = (TextView) view.findViewById(R.id.textView_Delete);
		mButtonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkIsSelectedOrShowToast()) {
					// Indices are collected in ascending order; DeletingTask walks them from the
					// end so that each removal leaves the smaller indices still to be removed
					// unchanged.
					final ArrayList<Integer> indexOfDeleteCards = new ArrayList<>();
					for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
						if (((SelectingActivity) mActivity).mCheckedList.get(i))
							indexOfDeleteCards.add(i);
					}
					if (indexOfDeleteCards.size() > 0) {
						AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mActivity);
						mAlertDialog.setMessage(R.string.Tip_AskDeleteCardOrNot);
						mAlertDialog.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Resetting the saved position makes onActivityCreated scroll to
								// the top next time, and mIsEdited makes the back button return
								// RESULT_OK.
								SelectingActivity.mPosition = -1;
								((SelectingActivity) mActivity).mIsEdited = true;
								DeletingTask mTask = new DeletingTask();
								mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, indexOfDeleteCards.toArray(new Integer[indexOfDeleteCards.size()]));
							}
						});
						mAlertDialog.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						});
						mAlertDialog.show();
					}
				}
				mPopupWindow.dismiss();
			}
		});
		/* others button */
		mButtonOther = (FrameLayout) rootView.findViewById(R.id.frameLayout_OtherButton);
		mButtonOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showAsDropDown places the popup under the anchor's left edge; shifting x by
				// button width minus popup width aligns their right edges, and shifting y up by
				// both heights puts the popup just above the button. Example: a 200x150 popup over
				// a 60x48 button gets offsets -140 and -198.
				mPopupWindow.showAsDropDown(mButtonOther, -mPopupWindowWidth + mButtonOther.getWidth(), -(mButtonOther.getHeight()+mPopupWindowHeight));
			}
		});
		/* card list */
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
		mRecyclerViewCardList.setLayoutManager(mLayoutManager);
		return rootView;
	}

	/**
	 * Uses the activity's adapter and checked list, which must already exist when this runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag is cleared before the delayed run, so the tips are offered only once, even if
		// the fragment is gone when the delay ends.
		if (AppPreferenceManager.getInstance().getIsFirstOpenSelecting(mActivity)) {
			AppPreferenceManager.getInstance().setIsFirstOpenSelecting(mActivity,false);
			// Posted 50 ms later on the main thread; isAdded skips the tour if the fragment was
			// detached in the meantime.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						// Orientation is pinned to the current one while the tips play, so a
						// rotation does not recreate the activity under them; a click_tips message
						// unpins it.
						lockOrientation();
						TipsManager manager = new TipsManager(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == R.id.click_tips) {
									unlockOrientation();
								}
								super.handleMessage(msg);
							}
						});
						// Titles, contents and target IDs are parallel arrays, and entry i of each
						// makes one tip, so all three must keep the same length and order.
						String[] title_array = new String[]{
								getString(R.string.Tip_title_selecting_send_email),
								getString(R.string.Tip_title_selecting_send_sms),
								getString(R.string.Tip_title_selecting_category),
								getString(R.string.Tip_title_selecting_share),
								getString(R.string.Tip_title_selecting_more),
						};
						String[] content_array = new String[]{
								getString(R.string.Tip_content_selecting_send_email),
								getString(R.string.Tip_content_selecting_send_sms),
								getString(R.string.Tip_content_selecting_category),
								getString(R.string.Tip_content_selecting_share),
								getString(R.string.Tip_content_selecting_more)
						};
						int[] target_array = new int[]{
								R.id.frameLayout_EmailButton,
								R.id.frameLayout_SMSButton,
								R.id.frameLayout_CategoryButton,
								R.id.frameLayout_ShareButton,
								R.id.frameLayout_OtherButton
						};
						for (int i = 0; i < title_array.length; i++) {
							TipsWindow tip_scanning = new TipsWindow(mActivity);
							tip_scanning.setTitle(title_array[i]);
							tip_scanning.setDescription(content_array[i]);
							tip_scanning.setMainTarget(new ViewTarget(target_array[i], mActivity));
							tip_scanning.setMainTargetVisible(true);
							tip_scanning.setButtonDismiss(true);
							tip_scanning.setDrawType(FocusRegionType.CIRCLE);
							manager.add(tip_scanning);
						}
						manager.play();
					}
				}
			}, 50);
		}
		// -1, set after a delete, means scroll to the top; any other value is a saved adapter
		// position.
		if (SelectingActivity.mPosition == -1) {
			mRecyclerViewCardList.scrollToPosition(0);
		} else {
			mRecyclerViewCardList.scrollToPosition(SelectingActivity.mPosition);
		}
		mRecyclerViewCardList.setAdapter(((SelectingActivity) mActivity).mCardAdapter);
		// Example: with 2 of 5 checked, the button stays in check-all state and the title shows 2;
		// with 5 of 5 it switches to uncheck-all. An empty list counts as all checked.
		int count = 0;
		for (boolean item : ((SelectingActivity) mActivity).mCheckedList) {
			if (item) count++;
		}
		setCheckAllButton(count == ((SelectingActivity) mActivity).mCheckedList.size() ? false : true);
		setTitle(count);
	}

	/**
	 * Before onCreateView has found the image view this does nothing, and the state is not updated
	 * either.
	 */
	public void setCheckAllButton(boolean isCheckAll) {
		if (mImageViewSelectAll != null) {
			mIsCheckAllState = isCheckAll;
			if (mIsCheckAllState) {
				mImageViewSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
			} else {
				mImageViewSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
			}
		}
	}

	/**
	 * A count of zero or less hides the title instead of showing a zero count.
	 */
	public void setTitle(int count) {
		if (mTextViewTitle != null) {
			if (count > 0) {
				mTextViewTitle.setVisibility(View.VISIBLE);
				mTextViewTitle.setText(String.format(mActivity.getString(R.string.Tip_NumberOfSelection), count));
			} else {
				mTextViewTitle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true at the first true flag; a null or all-false list returns false after showing a
	 * toast, so callers only need to return.
	 */
	boolean checkIsSelectedOrShowToast() {
		boolean isSelected = false;
		if (((SelectingActivity) mActivity).mCheckedList != null) {
			for (Boolean item : ((SelectingActivity) mActivity).mCheckedList) {
				if (item) {
					isSelected = true;
					break;
				}
			}
		}
		if (!isSelected) {
			Toast.makeText(mActivity, R.string.Tip_NoSelectedItem, Toast.LENGTH_LONG).show();
		}
		return isSelected;
	}

	/* delete list */
	private class DeletingTask extends AsyncTask<Integer, Integer, Void> {
		/**
		 * Deletes cards by their indices into SelectingActivity.mSelectingCardList, behind a
		 * spinner dialog that blocks input until onPostExecute.
		 */
		ProgressDialog mProgressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			final String[] mIDs = new String[params.length];
			// Walking from the last index keeps the earlier indices valid. Example: for indices 1
			// and 3, card 3 is removed first; going forward, removing card 1 would shift the old
			// card 3 to index 2. mIDs keeps the original order.
			for(int i = params.length - 1 ; i >= 0 ; i --) {
				int index = params[i];
				CardModel mCard = SelectingActivity.mSelectingCardList.get(index);
				mIDs[i] = mCard.mID;
				// For each card, its database record, its sync entry and its images are removed
				// before its list entry.
				DBManager.mCard.deleteCompletedCard(mCard.mID);
				DBManager.mSync.deleteSyncContact(mCard.mID);
				ImageManager.deleteCardAllImage(mCard.mID);
				SelectingActivity.mSelectingCardList.remove(index);
			}
			Intent intent = new Intent();
			// One broadcast carries every removed ID, sent from the background thread after all
			// deletions.
			intent.setAction("com.zenvetia.update");
			intent.putExtra("card_deleted", mIDs);
			mActivity.sendBroadcast(intent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed only while the fragment is still attached and its activity is not
			// finishing.
			if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
				mProgressDialog.dismiss();
			}
			// If cards remain, the adapter is refilled from the shrunken list and the title is
			// hidden; if none remain, the screen closes with RESULT_OK.
			if (SelectingActivity.mSelectingCardList.size() > 0) {
				((SelectingActivity) mActivity).mCardAdapter.putItems(SelectingActivity.mSelectingCardList);
				setTitle(0);
				((SelectingActivity) mActivity).mCardAdapter.notifyDataSetChanged();
			} else {
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
			super.onPostExecute(result);
		}
	}

	/* sms */
	private class SMSParserTask extends AsyncTask<Void, Void, Intent> {
		/**
		 * Collects one phone value per checked card and builds an SMS intent; mNumber counts
		 * checked cards, including those without a valid phone.
		 */
		private ArrayList<String> mSmsList = new ArrayList<String>();
		private int mNumber = 0;
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mProgressDialog.show();
			}
		}

		@Override
		protected Intent doInBackground(Void... params) {
			mNumber = 0;
			mSmsList.clear();
			// Stops once the 101st checked card is counted; the task then returns null, and
			// onPostExecute shows the 100-card limit toast instead of the no-phone toast. Example:
			// 100 checked cards are all queried, while 101 give mNumber 101 and the limit toast.
			for (int i = 0; i < SelectingActivity.mSelectingCardList.size(); i++) {
				if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
					mNumber++;
					String mPhone = DBManager.mCard.queryActionFieldValuesByPriority(getActivity(), SelectingActivity.mSelectingCardList.get(i).mID,
							2, 603, 605, 601, 602, 604, 611);
					// Cards without a valid value are skipped silently; the intent is null only
					// when no card yields a phone.
					if (StringUtil.isValid(mPhone)) {
						mSmsList.add(mPhone);
					}
				}
				if (mNumber > 100) break;
			}
			if (mNumber <= 100) {
				if (mSmsList.size() > 0) {
					return ActionManager.getActionIntentSMS(mSmsList);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Intent result) {
			if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
				mProgressDialog.dismiss();
			}
			if (mNumber <= 100) {
				if (result != null) {
					mActivity.startActivity(Intent.createChooser(result, null));
				} else {
					Toast.makeText(mActivity, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), String.format(getResources().getString(R.string.Prot_sentence_OutOfSMSSelections), 100), Toast.LENGTH_SHORT).show();
			}
			// Cleared on every path so that the email and SMS buttons respond again.
			mIsRunning = false;
			super.onPostExecute(result);
		}
	}

	/* email */
	private class EmailParserTask extends AsyncTask<Void, Void, Intent> {
		/**
		 * Follows the same flow and 100-card cap as the SMS task, collecting one email value per
		 * checked card and ending in a chooser, the no-email toast or the limit toast.
		 */
		private ArrayList<String> mEmailList = new ArrayList<String>();
		private int mNumber = 0;
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mProgressDialog.show();
			}
		}

		@Override
		protected Intent doInBackground(Void... params) {
			mNumber = 0;
			mEmailList.clear();
			for (int i = 0; i < SelectingActivity.mSelectingCardList.size(); i++) {
				if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
					mNumber++;
					String mEmail = DBManager.mCard.queryFieldValuesByPriorityToString(getActivity(), SelectingActivity.mSelectingCardList.get(i).mID,
							false, 7, 701, 702, 703);
					if (StringUtil.isValid(mEmail)) {
						mEmailList.add(mEmail);
					}
				}
				if (mNumber > 100) break;
			}

			if (mNumber <= 100) {
				if (mEmailList.size() > 0) {
					return ActionManager.getActionIntentEmail(mEmailList);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Intent result) {
			if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
				mProgressDialog.dismiss();
			}
			if (mNumber <= 100) {
				if (result != null) {
					mActivity.startActivity(Intent.createChooser(result, null));
				} else {
					Toast.makeText(mActivity, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), String.format(getResources().getString(R.string.Prot_sentence_OutOfEmailSelections), 100), Toast.LENGTH_SHORT).show();
			}
			mIsRunning = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Guards dialog dismissal after a background task, which may finish after the screen has gone
	 * away.
	 */
	private boolean isFragmentAlive() {
		return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
	}

	private void lockOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The sensor variants keep landscape or portrait as it is now but still allow its
			// 180-degree flip.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	private void unlockOrientation() {
		// Hands orientation back to the user's setting once the tips are clicked.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
