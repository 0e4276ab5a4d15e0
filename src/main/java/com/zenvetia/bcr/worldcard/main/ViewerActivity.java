/*
 * Shows one saved business card at a time in a three-tab host (information, image and note pages,
 * each a child activity started by intent) and offers an action menu to edit the card, view or add
 * its image, export, share or delete it. The card shown is the ID at mGlobal.mCurrentIndex in
 * mGlobal.mCardIDList, and the loaded record is passed around through CommonUtility.setCardModel
 * and getCardModel, so the dialogs and the export and share paths here read the same shared state.
 * The action button opens a popup whose items open managed dialogs by numeric ID. onCreateDialog
 * builds each dialog, and the handlers call removeDialog so the next showDialog builds it again
 * from current state. The chosen tab is mirrored in mGlobal.mViewerMode, which outlives the
 * activity and is reset to 0 on destroy.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.VCardIO;
import com.zenvetia.bcr.worldcard.viewpager.indicator.ImageViewPages;
import com.zenvetia.bcr.worldcard.viewpager.indicator.InfoViewPages;
import com.zenvetia.bcr.worldcard.viewpager.indicator.NoteViewPages;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.iap.Payment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends TabActivity so getTabHost() returns the TabHost from the viewer_main layout, and each
 * tab's content comes from an intent for a page activity.
 */
public class ViewerActivity extends TabActivity {
	/**
	 * Application object, cast from the application context in onCreate. It is static so the
	 * static updateIndex and every instance share it, and it holds the card ID list, the current
	 * index and the mode flags this class reads and writes.
	 */
	private static Global mGlobal = null;

	private TabHost mTabHost;
	/**
	 * Static so the static updateIndex can reach it. It is looked up again after each
	 * setContentView because the old view goes away with the old layout.
	 */
	private static TextView mIndexView;
	private ImageButton mActionButton;

	private PopupWindow mPopupWindow;
	private LinearLayout mPopupWindowLayout;
	private ListView mPopupListView;

	/**
	 * String-keyed store behind put and get. Values go in as String but come out as Object, so
	 * callers cast them.
	 */
	private Map<String, Object> mHashMap = new HashMap<String, Object>();

	private String[] mFieldLabels = null;
	/**
	 * One flag per share field label, indexed by label position. It is reset to all true each time
	 * dialog 26 is built and is read by mYesShareDialogListener when it composes the message.
	 */
	private boolean[] mFieldCheckStatus = new boolean[8];

	private ImageView mInfoImageView = null;
	private ImageView mImageImageView = null;
	private ImageView mNoteImageView = null;

	/**
	 * Closing the field picker with No discards dialog 26, so its checkboxes start all checked
	 * again the next time it opens.
	 */
	private DialogInterface.OnClickListener mNoShareDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(26);
		}
	};

	/**
	 * Yes on the field picker builds text from the checked fields of the current card and hands it
	 * to the messaging screen as sms_body. With no card model the body stays empty.
	 */
	private DialogInterface.OnClickListener mYesShareDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			String sms_message = "";
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

			if (ptrCardModel != null) {
				sms_message += CommonUtility.getSelectedFieldValues(ViewerActivity.this, mFieldCheckStatus,
						ptrCardModel.mWCCardInfo.mCardID, false);
			}

			// The dialog is dropped before the launch, so the next share rebuilds it with fresh
			// checkbox state.
			removeDialog(26);

			Intent getIntent = new Intent(android.content.Intent.ACTION_VIEW);

			if (getIntent != null) {
				getIntent.putExtra("sms_body", sms_message);
				// The vnd.android-dir/mms-sms type targets the platform messaging screen. The
				// intent carries only the body, with no recipient.
				getIntent.setType("vnd.android-dir/mms-sms");
				startActivity(getIntent);
			}
		}
	};

	private DialogInterface.OnClickListener mNoDeleteDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(14);
		}
	};

	/**
	 * Deletes the shown card. It removes the card's ID from the list, moves the current index,
	 * deletes the stored record, then loads the card now at the index or finishes the viewer if
	 * none remain.
	 */
	private DialogInterface.OnClickListener mYesDeleteDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			mGlobal.mIsReloadData = true;
			mGlobal.mIsSwitchToBackImage = false;

			// Five IDs at index 4 take the last-card branch and leave four IDs at index 3. Index 2
			// takes the middle branch and ends at index 1. Index 0 takes the first-card branch and
			// keeps index 0, which now holds the former second card. A single card at index 0
			// matches the first test and ends with an empty list and index -1.
			if (mGlobal.mCurrentIndex == mGlobal.mCardIDList.size() - 1) {
				// Last one
				mGlobal.mCardIDList.remove(mGlobal.mCurrentIndex);
				mGlobal.mCurrentIndex = mGlobal.mCardIDList.size() - 1;
			} else if (mGlobal.mCurrentIndex > 0 && mGlobal.mCurrentIndex < mGlobal.mCardIDList.size() - 1) {
				// The middle

				mGlobal.mCardIDList.remove(mGlobal.mCurrentIndex);
				mGlobal.mCurrentIndex = mGlobal.mCurrentIndex - 1;
			} else {
				// The first
				mGlobal.mCardIDList.remove(mGlobal.mCurrentIndex);
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
			}

			// The counter is updated before the reload below, so it already shows the shortened
			// list, e.g. "3 / 4".
			updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());

			// The model still holds the card that was on screen, so its card ID names the record
			// to delete even though that ID has already left the list.
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

			if (ptrCardModel != null) {
				WCXF_Utility.deleteCardRecordData(ViewerActivity.this, null, ptrCardModel.mWCCardInfo.mCardID);
				// Clearing mCardModel drops the deleted card's cached data before the next card is
				// set.
				mGlobal.mCardModel.clear();
			}

			removeDialog(14);

			// Loads the card now at mCurrentIndex from the database and its images from the
			// storage directory, then makes it the shared model before the tabs are rebuilt.
			if (mGlobal.mCardIDList.size() > 0) {
				String getCardID = mGlobal.mCardIDList.get(mGlobal.mCurrentIndex);
				String getDirectory = CommonUtility.getStorageCardDirectory(ViewerActivity.this);
				WCXF_CardModel getCardModel = WCXF_Utility.queryCardRecord(ViewerActivity.this, null, getCardID);
				WCXF_Utility.readItemImage(getDirectory, getCardID, getCardModel);

				CommonUtility.setCardModel(ViewerActivity.this, getCardModel);

				String getInfoTabString = getResources().getString(R.string.viewer_tab_information);
				String getImageTabString = getResources().getString(R.string.viewer_tab_image);
				String getNoteTabString = getResources().getString(R.string.viewer_tab_note);

				// The tag is captured before clearAllTabs because tags equal the tab labels and
				// are compared below to select the same tab again.
				String getTagString = mTabHost.getCurrentTabTag();

				// Clearing and re-adding the tabs rebuilds their contents from the intents, so the
				// pages are set up again after the new card model is set.
				mTabHost.clearAllTabs();

				mTabHost.addTab(mTabHost.newTabSpec(getInfoTabString).setIndicator(getInfoTabString)
						.setContent(new Intent(ViewerActivity.this, InfoViewPages.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

				mTabHost.addTab(mTabHost.newTabSpec(getImageTabString).setIndicator(getImageTabString)
						.setContent(new Intent(ViewerActivity.this, ImageViewPages.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

				mTabHost.addTab(mTabHost.newTabSpec(getNoteTabString).setIndicator(getNoteTabString)
						.setContent(new Intent(ViewerActivity.this, NoteViewPages.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

				// Tags are matched to the labels ignoring case. The image tab also sets
				// mIsIVFFirstEntry, as its tab click handler does.
				if (getTagString.equalsIgnoreCase(getInfoTabString)) {
					mTabHost.setCurrentTab(0);
				} else if (getTagString.equalsIgnoreCase(getImageTabString)) {
					mGlobal.mIsIVFFirstEntry = true;
					mTabHost.setCurrentTab(1);
				} else if (getTagString.equalsIgnoreCase(getNoteTabString)) {
					mTabHost.setCurrentTab(2);
				}
			} else {
				// No cards are left to show, so the viewer closes.
				finish();
			}
		}
	};

	/**
	 * Group position of the open account in the contact export picker. The expand listener keeps
	 * only this one open.
	 */
	private int mExpandID = 0;
	/**
	 * Account group chosen in the contact export picker, or -1 when none is chosen. It is set on a
	 * child click and reset after the export.
	 */
	private int mSelectAccoundIndex = -1;

	/**
	 * Parallel lists filled by CommonUtility.getAccountExpandList. Entry i of each list describes
	 * the same account, and mGroupList.get(i) and mGroupIDList.get(i) hold that account's category
	 * names and IDs in matching order.
	 */
	private ArrayList<String> mAccountNameList = null;
	private ArrayList<String> mAccountTypeList = null;
	private ArrayList<List<String>> mGroupList = null;
	private ArrayList<List<Long>> mGroupIDList = null;

	private ExpandableListAdapter mAccountAdapter = null;
	private ExpandableListView mExpandList = null;

	/**
	 * Shows the 1-based position over the list size, e.g. index 0 of 3 cards gives "1 / 3". It
	 * does nothing until a layout with the counter view has been set.
	 */
	public static void updateIndex(int aIndex, int aSize) {
		if (mIndexView != null) {
			String getContext = (aIndex + 1) + " / " + aSize;
			mIndexView.setText(getContext);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application class must be Global, or this cast fails.
		mGlobal = (Global) getApplicationContext();
		// The rotation in the shared preview control starts at 0 for each viewer.
		mGlobal.mImagePreviewControl.mRotateDegree = 0;

		setContentView(R.layout.viewer_main);

		// VIEWER_MODE picks the starting tab: 0 info, 1 image, 2 note, by the tab order below.
		// Without extras the mode kept in mGlobal is used, which onDestroy resets to 0.
		Bundle getBundle = getIntent().getExtras();

		if (getBundle != null) {
			mGlobal.mViewerMode = getBundle.getInt("VIEWER_MODE", 0);
		}

		mActionButton = (ImageButton) findViewById(R.id.viewer_action);
		mActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				// The popup is placed from the right edge at an offset of one and a half times the
				// button's bottom, e.g. a bottom of 40 px gives y = 60.
				int getXPos = 0;
				int getYPos = mActionButton.getTop();
				getYPos = mActionButton.getBottom() * 3 / 2;
				showPopupWindow(getXPos, getYPos);
			}
		});

		if (mGlobal.mDuplicateMode) {
			// Hide the action button while in duplicate mode
			mActionButton.setVisibility(View.INVISIBLE);
		}

		// The tab labels also serve as the tab tags, which the delete flow compares to restore the
		// selected tab.
		String getInfoTabString = getResources().getString(R.string.viewer_tab_information);
		String getImageTabString = getResources().getString(R.string.viewer_tab_image);
		String getNoteTabString = getResources().getString(R.string.viewer_tab_note);

		// Tabs are added in info, image, note order because positions 0, 1 and 2 are what
		// mViewerMode, switchActivity and switchImageView use.
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec(getInfoTabString).setIndicator(getInfoTabString)
				.setContent(new Intent(this, InfoViewPages.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mTabHost.addTab(mTabHost.newTabSpec(getImageTabString).setIndicator(getImageTabString)
				.setContent(new Intent(this, ImageViewPages.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mTabHost.addTab(mTabHost.newTabSpec(getNoteTabString).setIndicator(getNoteTabString)
				.setContent(new Intent(this, NoteViewPages.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// Looked up after the layout is set, so the static counter refers to this layout's view.
		mIndexView = (TextView) findViewById(R.id.viewer_index);

		if (mIndexView != null) {
			updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());
		}

		mInfoImageView = (ImageView) findViewById(R.id.viewer_tab_info);
		mInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// mIsIVFFirstEntry is cleared for the info and note tabs and set only for the
				// image tab.
				mGlobal.mIsIVFFirstEntry = false;
				// switchActivity runs first because it picks its animation by comparing the target
				// with the tab still showing. The later setCurrentTab with the same index changes
				// nothing.
				switchActivity(0);
				// Don't show the action button in duplicate mode
				if (!mGlobal.mDuplicateMode) {
					mActionButton.setVisibility(View.VISIBLE);
				}
				mGlobal.mViewerMode = 0;
				mTabHost.setCurrentTab(mGlobal.mViewerMode);
				switchImageView(mGlobal.mViewerMode);
			}
		});

		mImageImageView = (ImageView) findViewById(R.id.viewer_tab_image);
		mImageImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				mGlobal.mIsIVFFirstEntry = true;
				switchActivity(1);
				// Don't show the action button in duplicate mode
				if (!mGlobal.mDuplicateMode) {
					mActionButton.setVisibility(View.VISIBLE);
				}
				mGlobal.mViewerMode = 1;
				mTabHost.setCurrentTab(mGlobal.mViewerMode);
				switchImageView(mGlobal.mViewerMode);
			}
		});

		mNoteImageView = (ImageView) findViewById(R.id.viewer_tab_note);
		mNoteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				mGlobal.mIsIVFFirstEntry = false;
				switchActivity(2);
				// The action button is hidden on the note tab. The other tabs show it unless
				// duplicate mode is on.
				mActionButton.setVisibility(View.INVISIBLE);
				mGlobal.mViewerMode = 2;
				mTabHost.setCurrentTab(mGlobal.mViewerMode);
				switchImageView(mGlobal.mViewerMode);
			}
		});

		// Highlights the tab image for the starting mode, then moves from tab 0, the first tab
		// added, to that mode with the slide animation.
		switchImageView(mGlobal.mViewerMode);
		switchActivity(mGlobal.mViewerMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared mode so a viewer opened later without VIEWER_MODE starts on the
		// information tab.
		mGlobal.mViewerMode = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		super.onConfigurationChanged(aNewConfig);

		// Inflating again replaces every view, so the button, counter, tab images and their
		// listeners below are bound again to the new layout.
		setContentView(R.layout.viewer_main);

		mActionButton = (ImageButton) findViewById(R.id.viewer_action);
		mActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				int getXPos = 0;
				int getYPos = mActionButton.getTop();
				getYPos = mActionButton.getBottom() * 3 / 2;
				showPopupWindow(getXPos, getYPos);
			}
		});

		// Unlike onCreate, this also hides the button when the note tab is current, matching the
		// note tab's click handler.
		if (mGlobal.mDuplicateMode || mGlobal.mViewerMode == 2) {
			mActionButton.setVisibility(View.INVISIBLE);
		}

		String getInfoTabString = getResources().getString(R.string.viewer_tab_information);
		String getImageTabString = getResources().getString(R.string.viewer_tab_image);
		String getNoteTabString = getResources().getString(R.string.viewer_tab_note);

		// The old tabs are cleared before getTabHost returns the host of the new layout, and the
		// three tabs are added again in the same order.
		if (mTabHost != null) {
			mTabHost.clearAllTabs();
		}

		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec(getInfoTabString).setIndicator(getInfoTabString)
				.setContent(new Intent(this, InfoViewPages.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mTabHost.addTab(mTabHost.newTabSpec(getImageTabString).setIndicator(getImageTabString)
				.setContent(new Intent(this, ImageViewPages.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mTabHost.addTab(mTabHost.newTabSpec(getNoteTabString).setIndicator(getNoteTabString)
				.setContent(new Intent(this, NoteViewPages.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		mIndexView = (TextView) findViewById(R.id.viewer_index);

		if (mIndexView != null) {
			updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());
		}

		mInfoImageView = (ImageView) findViewById(R.id.viewer_tab_info);
		mInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				mGlobal.mIsIVFFirstEntry = false;
				switchActivity(0);
				if (!mGlobal.mDuplicateMode) {
					mActionButton.setVisibility(View.VISIBLE);
				}
				mGlobal.mViewerMode = 0;
				mTabHost.setCurrentTab(mGlobal.mViewerMode);
				switchImageView(mGlobal.mViewerMode);
			}
		});

		mImageImageView = (ImageView) findViewById(R.id.viewer_tab_image);
		mImageImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				mGlobal.mIsIVFFirstEntry = true;
				switchActivity(1);
				if (!mGlobal.mDuplicateMode) {
					mActionButton.setVisibility(View.VISIBLE);
				}
				mGlobal.mViewerMode = 1;
				mTabHost.setCurrentTab(mGlobal.mViewerMode);
				switchImageView(mGlobal.mViewerMode);
			}
		});

		mNoteImageView = (ImageView) findViewById(R.id.viewer_tab_note);
		mNoteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				mGlobal.mIsIVFFirstEntry = false;
				switchActivity(2);
				mActionButton.setVisibility(View.INVISIBLE);
				mGlobal.mViewerMode = 2;
				mTabHost.setCurrentTab(mGlobal.mViewerMode);
				switchImageView(mGlobal.mViewerMode);
			}
		});

		// Restores the highlighted image and the shown tab from mViewerMode, which the rebuild did
		// not change.
		switchImageView(mGlobal.mViewerMode);
		switchActivity(mGlobal.mViewerMode);
	}

	/**
	 * Marks exactly one tab image as selected: 1 selects image, 2 selects note, and any other
	 * value selects info.
	 */
	private void switchImageView(int aViewerMode) {
		if (aViewerMode == 1) {
			mInfoImageView.setSelected(false);
			mImageImageView.setSelected(true);
			mNoteImageView.setSelected(false);
		} else if (aViewerMode == 2) {
			mInfoImageView.setSelected(false);
			mImageImageView.setSelected(false);
			mNoteImageView.setSelected(true);
		} else {
			mInfoImageView.setSelected(true);
			mImageImageView.setSelected(false);
			mNoteImageView.setSelected(false);
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		// Only request code 100 is acted on. Other results, such as the share chooser's 1000, are
		// ignored here.
		switch (aRequestCode) {
		case 100:
			if (aResultCode == Activity.RESULT_OK) {
				if (aIntentData != null) {
					Uri getUri = aIntentData.getData();

					// A picked item with no URI or no last path segment is ignored without a
					// message.
					if (getUri != null && getUri.getLastPathSegment() != null) {
						String getFileName = BitmapUtility.getFilePathFromUri(getContentResolver(), getUri);
						boolean isOK = true;
						if (getFileName != null) {
							// The extension check ignores case by upper-casing: photo.jpeg becomes
							// PHOTO.JPEG and passes, scan.png fails, and an unresolved path also
							// fails. Each failure shows the failure toast.
							getFileName = getFileName.toUpperCase();
							if (!(getFileName.endsWith("JPG") || getFileName.endsWith("JPEG")))
								isOK = false;
						} else {
							isOK = false;
						}

						// loadJpgFile is reached only for accepted names, and its failure shows
						// the same toast.
						if (isOK && BitmapUtility.loadJpgFile(this, aIntentData, 1000)) {
							WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);

							if (ptrCardModel != null) {
								// Continues only when the card model holds a front image. The
								// image is written as the card ID plus Front.jpg, then the preview
								// activity starts with batch and card loading off and image
								// processing on.
								if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
									mGlobal.mIsSwitchToBackImage = false;

									getFileName = ptrCardModel.mWCCardInfo.mCardID + "Front.jpg";
									CommonUtility.writeImageFile(this, getFileName,
											ptrCardModel.mWCCardRecogInfo.mCardImageFront);

									Intent getIntent = new Intent(this, ImagePreviewActivity.class);
									getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									getIntent.putExtra("BATCH_ENABLE", false);
									getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
									getIntent.putExtra("LOAD_CARD_ENABLE", false);
									getIntent.putExtra("CARDHOLDER_ENTER", true);
									startActivity(getIntent);
								}
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.image_preview_load_jpg_failed),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Animates from the showing tab to aIndex, sliding the old view out and the new view in the
	 * same direction. From 0 to 2 uses slide_right_out then slide_right_in, from 2 to 0 uses the
	 * left pair, and the same index switches without animation.
	 */
	protected void switchActivity(int aIndex) {
		int getCurrentTab = mTabHost.getCurrentTab();

		if (aIndex < getCurrentTab) {
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
		} else if (aIndex > getCurrentTab) {
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
		}

		// getCurrentView returns the old tab's view before this call and the new tab's view after
		// it, which is why the out and in animations sit on either side.
		mTabHost.setCurrentTab(aIndex);

		if (aIndex < getCurrentTab) {
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
		} else if (aIndex > getCurrentTab) {
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
		}
	}

	/**
	 * Stores a string under aKey, replacing any previous value.
	 */
	protected void put(String aKey, String aValue) {
		mHashMap.put(aKey, aValue);
	}

	/**
	 * Returns the stored value, or null when the key is absent.
	 */
	protected Object get(String aKey) {
		return mHashMap.get(aKey);
	}

	/**
	 * Builds a new popup on every call from VIEWER_ACTION_OPTION_ARRAY. The click handler maps
	 * positions 0 to 4 to edit, image, export, share and delete, so the array order must match.
	 */
	public void showPopupWindow(int x, int y) {
		String[] getActionArray = getResources().getStringArray(R.array.VIEWER_ACTION_OPTION_ARRAY);

		mPopupWindowLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.viewer_dialog, null);
		mPopupListView = (ListView) mPopupWindowLayout.findViewById(R.id.lv_dialog);
		mPopupListView.setAdapter(new ArrayAdapter<String>(this, R.layout.viewer_text, R.id.tv_text, getActionArray));

		// The popup is half the display width wide and as tall as its content. It is focusable so
		// it takes key and touch input.
		mPopupWindow = new PopupWindow(mPopupWindowLayout, getWindowManager().getDefaultDisplay().getWidth() / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// The empty background drawable is set so that, with outside touch enabled, a tap outside
		// dismisses the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		mPopupWindow.setContentView(mPopupWindowLayout);
		// x and y are offsets from the top right of the window holding the action button.
		mPopupWindow.showAtLocation((View) findViewById(R.id.viewer_action), Gravity.TOP | Gravity.RIGHT, x, y);

		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aID) {
				// Re-reads the current card from the database and storage before acting, so the
				// editor, preview, export, share and delete paths see the stored record of the
				// card at mCurrentIndex.
				WCXF_CardModel getCardModel = null;

				if (mGlobal.mCardIDList != null) {
					String getCardID = mGlobal.mCardIDList.get(mGlobal.mCurrentIndex);
					String getDirectory = CommonUtility.getStorageCardDirectory(ViewerActivity.this);

					getCardModel = WCXF_Utility.queryCardRecord(ViewerActivity.this, null, getCardID);
					WCXF_Utility.readItemImage(getDirectory, getCardID, getCardModel);

					CommonUtility.setCardModel(ViewerActivity.this, getCardModel);
				}

				if (aPosition == 0) {
					// An editor mode already at 4 is kept and any other becomes 2. An unverified
					// card forces 4 before EditorActivity starts.
					if (mGlobal.mEditorMode != 4) {
						mGlobal.mEditorMode = 2;
					}
					boolean getIsUnverified = WCXF_Utility.isUnverifiedCard(ViewerActivity.this, null,
							getCardModel.mWCCardInfo.mCardID);
					if (getIsUnverified) {
						mGlobal.mEditorMode = 4;
					}
					
					CommonUtility.startActivity(ViewerActivity.this, EditorActivity.class, false);
				} else if (aPosition == 1) {
					// The image action opens the preview only if the card's front image file
					// exists. Otherwise dialog 16 offers to add one from the camera or the album.
					String getFileName = CommonUtility.getAbsoluteFileName(ViewerActivity.this,
							0, getCardModel.mWCCardInfo.mCardID, "Front.jpg");
					File ptrFile = new File(getFileName);
					
					if (ptrFile != null && ptrFile.exists()) {
						Intent getIntent = new Intent(ViewerActivity.this, ImagePreviewActivity.class);
						
						getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						getIntent.putExtra("BATCH_ENABLE", false);
						getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
						getIntent.putExtra("LOAD_CARD_ENABLE", false);
						getIntent.putExtra("CARDHOLDER_ENTER", true);
						
						startActivity(getIntent);
					} else {
						showDialog(16);
					}
				} else if (aPosition == 2) {
					 showDialog(27);
				} else if (aPosition == 3) {
					showDialog(25);
				} else if (aPosition == 4) {
					showDialog(14);
				}

				// The popup is dismissed after any item and dropped, since the next tap builds a
				// new one.
				mPopupWindow.dismiss();

				mPopupWindow = null;
			}
		});
	}

	/**
	 * Sets the shared photo mode and image-operate mode before launching the camera screen.
	 * onAlbumButton sets the same photo mode with a different operate mode.
	 */
	private void onCameraButton(boolean aIsBack) {
		mGlobal.mPhotoMode = 2000;
		mGlobal.mCardImageOperateMode = 1001;
		CommonUtility.startCameraActivity(this, Camera.class, false, true, false, false, 1, null);
	}

	private void onAlbumButton() {
		mGlobal.mPhotoMode = 2000;
		mGlobal.mCardImageOperateMode = 1000;
		CommonUtility.startAlbum(this, false);
	}

	/**
	 * The Activity caches the dialog made for each ID. The handlers call removeDialog when they
	 * finish, so the next showDialog calls this again and builds the dialog from current state.
	 */
	@Override
	protected Dialog onCreateDialog(int aDialogID) {
		Dialog getReturnDialog = null;

		switch (aDialogID) {
		case 16:
			// Offers the camera or the album for adding the card image. The back key clears
			// mAddImageMode, dismisses the dialog and consumes the key.
			getReturnDialog = new AlertDialog.Builder(this).setTitle(R.string.viewer_button_addimage_label)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
							if (aKeyCode == KeyEvent.KEYCODE_BACK) {
								mGlobal.mAddImageMode = false;
								aDialog.dismiss();
								return true;
							}

							return false;
						}
					}).setItems(getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog, int aIndex) {
									// The shared flags are set before either launch so the capture
									// or album flow starts with them in place.
									mGlobal.mCardHolderMode = true;
									mGlobal.mAddImageMode = true;
									mGlobal.mImagePreviewControl.mRotateDegree = 0;

									switch (aIndex) {
									case 0:
										onCameraButton(mGlobal.mIsSwitchToBackImage);
										break;
									case 1:
										onAlbumButton();
										break;
									}
								}
							}).create();
			break;
		case 27:
			// Export choices by position: 0 opens the contact account picker (dialog 29), 1 writes
			// a vCard file, 2 writes a WCXF file.
			String[] ptrLabels = getResources().getStringArray(R.array.EXPORT_MODE_ARRAY);

			getReturnDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_export)
					.setItems(ptrLabels, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface aDialog, int aWhich) {
							switch (aWhich) {
							case 0:
								showDialog(29);
								break;
							case 1:
								// A break here only leaves the switch. removeDialog(27) below
								// still runs on every path.
								if (!CommonUtility.hasMountedSDCard()) {
									Toast.makeText(ViewerActivity.this, R.string.common_warning_no_sdcard,
											Toast.LENGTH_SHORT).show();
									break;
								}
								
								// The Lite build exports only when checkBuyStatus leaves
								// mGlobal.mIsLitePurchased true. Otherwise the Lite warning dialog
								// 48 is shown.
								if (Define.isLiteVersion(ViewerActivity.this)) {
									CommonUtility.checkBuyStatus(ViewerActivity.this);

									if (!mGlobal.mIsLitePurchased) {
										showDialog(48);
										
										break;
									} else {
										try {
											WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

											if (ptrCardModel != null) {
												// The vCard is named by
												// DateUtility.getExportFileName with a .vcf suffix.
												// The card's Photo.jpg, read as bytes, is passed to
												// VCardIO with the card ID.
												String vcard_filename = CommonUtility.getAbsoluteFileName(
														ViewerActivity.this, 2,
														DateUtility
																.getExportFileName(), ".vcf");
												// create the vcard file
												String photo_filename = CommonUtility.getAbsoluteFileName(
														ViewerActivity.this, 0,
														ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
												byte[] photo = BitmapUtility.getPhotoFileFromPath(ViewerActivity.this,
														photo_filename);

												BufferedWriter vCardBuff = new BufferedWriter(
														new FileWriter(vcard_filename));

												if (vCardBuff != null) {
													VCardIO.getInstance().doExport(ViewerActivity.this, vCardBuff,
															ptrCardModel.mWCCardInfo.mCardID, photo);

													// Closing flushes the buffered text to the file
													// before the success toast, which on this path also
													// shows the file path.
													vCardBuff.close();

													String getMessage = getResources().getString(
															R.string.msg_export_success);
													getMessage += ("\n" + vcard_filename);

													Toast.makeText(ViewerActivity.this, getMessage, Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(ViewerActivity.this,
														getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
											}
										} catch (IOException e) {
											// A failure to open or write the file shows the
											// export-failed toast instead of success.
											e.printStackTrace();
											
											Toast.makeText(ViewerActivity.this,
													getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
										}
									}

									break;
								}

								// For non-Lite app, export
								try {
									// Same export as the purchased Lite path, but the success
									// toast leaves out the file path. With no card model the
									// failure toast is shown.
									WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

									if (ptrCardModel != null) {
										String vcard_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this,
												2, DateUtility.getExportFileName(), ".vcf");
										// create the vcard file
										String photo_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this,
												0, ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
										byte[] photo = BitmapUtility.getPhotoFileFromPath(ViewerActivity.this,
												photo_filename);

										BufferedWriter vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));

										if (vCardBuff != null) {
											VCardIO.getInstance().doExport(ViewerActivity.this, vCardBuff,
													ptrCardModel.mWCCardInfo.mCardID, photo);

											vCardBuff.close();

											Toast.makeText(ViewerActivity.this,
													getResources().getString(R.string.msg_export_success),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(ViewerActivity.this,
												getResources().getString(R.string.msg_export_failed),
												Toast.LENGTH_SHORT).show();
									}
								} catch (IOException e) {
									e.printStackTrace();
									
									Toast.makeText(ViewerActivity.this,
											getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT)
											.show();
								}

								break;
							case 2:
								// Export to wcxf
								if (!CommonUtility.hasMountedSDCard()) {
									Toast.makeText(ViewerActivity.this, R.string.common_warning_no_sdcard,
											Toast.LENGTH_SHORT).show();
									break;
								}

								// Exports a list holding only the current card's ID into a .wcxf
								// file named the same way as the vCard export.
								WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

								if (ptrCardModel != null) {
									String wcxf_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this,
											1, DateUtility.getExportFileName(), ".wcxf");
									ArrayList<String> aCardIDs = new ArrayList<String>();
									aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);

									WCXF_Utility.exportWCXF(ViewerActivity.this, wcxf_filename, aCardIDs, null, false);

									String getMessage = getResources().getString(R.string.msg_export_success);
									getMessage += ("\n" + wcxf_filename);

									Toast.makeText(ViewerActivity.this, getMessage, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ViewerActivity.this,
											getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT)
											.show();
								}

							}

							removeDialog(27);
						}
					}).create();
			break;
		case 25:
			// Share choices by position: 0 picks fields for an SMS (dialog 26), 1 sends the vCard
			// and front image, 2 sends a WCXF file.
			String[] ptrShareLabels = getResources().getStringArray(R.array.SHARE_MODE_ARRAY);

			getReturnDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_share)
					.setItems(ptrShareLabels, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface aDialog, int aWhich) {
							switch (aWhich) {
							case 0:
								// The field picker is shown before the share list is removed,
								// since each is managed separately by its ID.
								showDialog(26);
								
								removeDialog(25);
								break;
							case 1:
								// vCard and card image
								if (Define.isLiteVersion(ViewerActivity.this)) {
									// Lite version
									// Check
									CommonUtility.checkBuyStatus(ViewerActivity.this);

									// Purchase is checked each time. An unpurchased Lite build
									// gets dialog 48 and nothing is shared.
									if (!mGlobal.mIsLitePurchased) {
										// Not purchased
										showDialog(48);
									} else {
										// Purchased
										// Enter the share procedure
										
										try {
											// Create the vCard along with a profile photo
											WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

											if (ptrCardModel != null) {
												ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
												String vcard_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this, 4,
														DateUtility.getExportFileName(), ".vcf");
												// create the vcard file
												String photo_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this, 0,
														ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
												String card_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this, 0,
														ptrCardModel.mWCCardInfo.mCardID, "Front.jpg");
												
												CommonUtility.makeTempDirectory(ViewerActivity.this); // Make sure
																								// the Temp
																								// directory
																								// is existing
												
												byte[] photo = BitmapUtility.getPhotoFileFromPath(ViewerActivity.this, photo_filename);
												BufferedWriter vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));

												if (vCardBuff != null) {
													VCardIO.getInstance().doExport(ViewerActivity.this, vCardBuff, ptrCardModel.mWCCardInfo.mCardID, photo);
													vCardBuff.close();
													
													uriList.add(Uri.parse("file://" + vcard_filename));
												}
												
												// Card File
												File ptrInputFile = new File(card_filename);
												
												// Check if it is existing. If yes, send it out
												if (ptrInputFile != null) {
													if (ptrInputFile.exists()) {
														uriList.add(Uri.parse("file://" + card_filename));
													}
												}
												
												// With at least one attachment a chooser is shown.
												// This Lite path sends attachments without body
												// text, while the non-Lite path below adds the
												// selected field values as EXTRA_TEXT.
												if (uriList.size() > 0) {
													Intent getIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
													if (getIntent != null) {
														getIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
														getIntent.setType("text/plain");
														
														// Show a chooser dialog
														startActivityForResult(Intent.createChooser(getIntent, null), 1000);
													}
												}
											}
										} catch (IOException e) {
											// An I/O failure here is only logged, and no toast is
											// shown for sharing.
											e.printStackTrace();
										}
									}
								} else {
									// Non-Lite version
									// Share directly, send text by default
									WCXF_CardModel ptrCardModel;
									
									try {
										// Create the vCard along with a profile photo
										ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

										if (ptrCardModel != null) {
											ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
											String vcard_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this, 4,
													DateUtility.getExportFileName(), ".vcf");
											// create the vcard file
											String photo_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this, 0,
													ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
											String card_filename = CommonUtility.getAbsoluteFileName(ViewerActivity.this, 0,
													ptrCardModel.mWCCardInfo.mCardID, "Front.jpg");
											
											CommonUtility.makeTempDirectory(ViewerActivity.this); // Make sure
																							// the Temp
																							// directory
																							// is existing
											byte[] photo = BitmapUtility.getPhotoFileFromPath(ViewerActivity.this, photo_filename);
											BufferedWriter vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));

											if (vCardBuff != null) {
												VCardIO.getInstance().doExport(ViewerActivity.this, vCardBuff,
														ptrCardModel.mWCCardInfo.mCardID,
														photo);

												vCardBuff.close();
												
												uriList.add(Uri.parse("file://" + vcard_filename));
											}
											
											// Card File
											File ptrInputFile = new File(card_filename);
											
											// Check if it is existing. If yes, send it out
											if (ptrInputFile != null) {
												if (ptrInputFile.exists()) {
													uriList.add(Uri.parse("file://" + card_filename));
												}
											}
											
											if (uriList.size() > 0) {
												Intent getIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
												if (getIntent != null) {
													getIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
													getIntent.setType("text/plain");
													
													// Passes null field flags and true, unlike the SMS
													// path, which passes the picker's checkbox array and
													// false.
													String getText = CommonUtility.getSelectedFieldValues(ViewerActivity.this, null,
															ptrCardModel.mWCCardInfo.mCardID, true);
													
													getIntent.putExtra(Intent.EXTRA_TEXT, getText);

													// Show a chooser dialog
													startActivityForResult(Intent.createChooser(getIntent, null), 1000);
												}
											}
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								removeDialog(25);
								break;
							case 2:
								// The share list is removed before the storage check, so a missing
								// SD card still closes it.
								removeDialog(25);

								if (!CommonUtility.hasMountedSDCard()) {
									Toast.makeText(ViewerActivity.this, R.string.common_warning_no_sdcard,
											Toast.LENGTH_SHORT).show();
									break;
								}

								makeWCXFtoMail();
								break;
							}
						}
					}).create();
			break;
		case 26:
			// All eight fields start checked each time the picker is built, which relies on the
			// dialog being removed after use.
			for (int i = 0; i < 8; i++) {
				mFieldCheckStatus[i] = true;
			}

			mFieldLabels = getResources().getStringArray(R.array.SHARE_FIELDS_ARRAY);

			getReturnDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_share)
					.setNegativeButton(getResources().getString(R.string.common_no_label), mNoShareDialogListener)
					.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesShareDialogListener)
					.setMultiChoiceItems(mFieldLabels, mFieldCheckStatus, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface aDialog, int aWhich,
											boolean aIsChecked) {
							// Keeps the shared array in step with the checkboxes, so the Yes
							// handler sees the final choice.
							mFieldCheckStatus[aWhich] = aIsChecked;
						}
			}).create();
			break;
		case 14:
			// Confirms deleting the shown card. Yes runs mYesDeleteDialogListener, and No only
			// removes the dialog.
			String warning = getResources().getString(R.string.cardholder_delete_confirmation_string);

			getReturnDialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.app_name))
					.setIcon(R.drawable.bcr_logo)
					.setMessage(warning)
					.setNegativeButton(getResources().getString(R.string.common_no_label), mNoDeleteDialogListener)
					.setPositiveButton(getResources().getString(R.string.common_yes_label),
					mYesDeleteDialogListener).create();
			break;
		case 29:
			getReturnDialog = CreateAccountDLG();
			break;
		case 48:
			getReturnDialog = CreateLiteWarningDLG();
			break;
		default:
			getReturnDialog = super.onCreateDialog(aDialogID);
			break;
		}

		return getReturnDialog;
	}

	/**
	 * Exports the current card to a .wcxf file and opens a share chooser with that file attached
	 * and the selected field values as text. With no card model nothing is sent.
	 */
	private void makeWCXFtoMail() {
		ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
		String wcxf_filename = CommonUtility.getAbsoluteFileName(this, 4,
				DateUtility.getExportFileName(), ".wcxf");

		// The directory must exist before exportWCXF writes the file into it.
		CommonUtility.makeTempDirectory(this); // Make sure the Temp directory is existing

		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);

		if (ptrCardModel != null) {
			ArrayList<String> aCardIDs = new ArrayList<String>();
			aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
			WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);
			uriList.add(Uri.parse("file://" + wcxf_filename));
		}

		if (uriList.size() > 0) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

			if (emailIntent != null) {
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
				emailIntent.setType("text/plain");

				ptrCardModel = CommonUtility.getCardModel(this);

				if (ptrCardModel != null) {
					String getText = CommonUtility.getSelectedFieldValues(this, null,
							ptrCardModel.mWCCardInfo.mCardID, true);
					emailIntent.putExtra(Intent.EXTRA_TEXT, getText);
				}

				startActivityForResult(Intent.createChooser(emailIntent, null), 1000);
			}
		}
	}

	/**
	 * Builds the contact export picker, an expandable list of accounts with their categories.
	 * Choosing a category stores it as the target in PreferenceInfo and exports the current card
	 * to contacts.
	 */
	Dialog CreateAccountDLG() {
		mAccountNameList = new ArrayList<String>();
		mAccountTypeList = new ArrayList<String>();
		mGroupList = new ArrayList<List<String>>();
		mGroupIDList = new ArrayList<List<Long>>();
		// State is reset so a rebuilt dialog starts with no chosen account.
		mSelectAccoundIndex = -1;

		// The helper fills the four lists in parallel and returns the group to open first.
		mExpandID = CommonUtility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList,
				mGroupIDList);

		LinearLayout getLayoutView = null;

		LayoutInflater getLayoutInflater = getLayoutInflater();

		if (getLayoutInflater != null) {
			getLayoutView = (LinearLayout) getLayoutInflater.inflate(R.layout.expandlist, null);

			if (getLayoutView != null) {
				getLayoutView.setBackgroundColor(Color.WHITE);

				mExpandList = (ExpandableListView) getLayoutView.findViewById(R.id.accountexpand);

				mExpandList.setBackgroundColor(Color.WHITE);

				float getDensity = getResources().getDisplayMetrics().density;

				// The adapter gets the names, types and category lists. Category IDs stay in
				// mGroupIDList and are looked up on click.
				mAccountAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList,
						getDensity);

				if (mExpandList != null && mAccountAdapter != null) {
					mExpandList.setAdapter(mAccountAdapter);

					mExpandList.expandGroup(mExpandID);

					// Keeps one group open: with group 0 open, expanding group 2 collapses 0 and
					// records 2.
					mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							if (mExpandID != groupPosition) {
								mExpandList.collapseGroup(mExpandID);
								mExpandID = groupPosition;
							}
						}
					});

					// Returning false lets the list expand or collapse the group as usual.
					mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView aView,
								View aTextView,	int aAccountIndex, long aRowID) {
							// Do nothing, just a placeholder
							return false;
						}
					});

					mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView aView,
								View aTextView,	int aAccountIndex, int aGroupIndex, long aRowID) {
							
							removeDialog(20);
							
							// aAccountIndex is the group (account) position and aGroupIndex the
							// child (category) position within it. Both index the parallel lists.
							mSelectAccoundIndex = aAccountIndex;

							// Account 0 is stored with an empty name and type and exported with
							// true instead of false. Other accounts store their own name and type.
							if (aAccountIndex == 0) {
								PreferenceInfo.getInstance().setTargetAccountName(ViewerActivity.this, "");
								PreferenceInfo.getInstance().setTargetAccountType(ViewerActivity.this, "");
								PreferenceInfo.getInstance().setTargetAccountCategory(ViewerActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
								PreferenceInfo.getInstance().setTargetAccountCategoryID(ViewerActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
							} else {
								PreferenceInfo.getInstance().setTargetAccountName(ViewerActivity.this, mAccountNameList.get(aAccountIndex));
								PreferenceInfo.getInstance().setTargetAccountType(ViewerActivity.this, mAccountTypeList.get(aAccountIndex));
								PreferenceInfo.getInstance().setTargetAccountCategory(ViewerActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
								PreferenceInfo.getInstance().setTargetAccountCategoryID(ViewerActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
							}

							boolean isSuccess = false;
							WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ViewerActivity.this);

							if (ptrCardModel != null) {
								if (mSelectAccoundIndex == 0) {
									// The export uses mGlobal.mCardModelIndex and the target saved
									// just above.
									isSuccess = CommonUtility.doExportToContact(ViewerActivity.this, true, mGlobal.mCardModelIndex);
								} else {
									isSuccess = CommonUtility.doExportToContact(ViewerActivity.this, false, mGlobal.mCardModelIndex);
								}

								mSelectAccoundIndex = -1;
							}

							if (isSuccess) {
								Toast.makeText(ViewerActivity.this,
										getResources().getString(
												R.string.msg_export_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ViewerActivity.this,
										getResources().getString(
												R.string.msg_export_failed),
										Toast.LENGTH_SHORT).show();
							}

							// The picker closes after the toast. In the Lite build an unpurchased
							// user then sees dialog 48, even after this export.
							removeDialog(29);
							
							if (Define.isLiteVersion(ViewerActivity.this)) {
								CommonUtility.checkBuyStatus(ViewerActivity.this);

								if (!mGlobal.mIsLitePurchased) {
									showDialog(48);
								}
							}

							// Returning false leaves the list's default child-click handling in
							// place.
							return false;
						}
					});
				}
			}
		}

		AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);

		if (getBuilder != null) {
			getBuilder.setView(getLayoutView);

			getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling discards the dialog, so reopening it rebuilds the account lists.
					removeDialog(29);
				}
			});

			getBuilder.setTitle(getResources().getString(
					R.string.common_export_contact_category_title));
		}

		return getBuilder.create();
	}
	
	/**
	 * Builds the non-cancelable Lite notice. When Define.isPlayMarket is true it adds a get
	 * button, and both variants remove the dialog on OK or the back key.
	 */
	private Dialog CreateLiteWarningDLG() {
		AlertDialog ptrLiteWarningDialog;

		if (Define.isPlayMarket(this)) {
			ptrLiteWarningDialog = new AlertDialog.Builder(this).setIcon(R.drawable.bcr_logo).setTitle(R.string.app_name).setCancelable(false)
					.setMessage(R.string.lite_warning).setPositiveButton(R.string.lvl_dialog_get_button, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The get button opens the in-app Payment screen for the Lite build.
							// Otherwise it opens the store details page for this package name.
							if (Define.isLiteVersion(ViewerActivity.this)) {
								CommonUtility.startActivity(ViewerActivity.this, Payment.class, false);
							} else {
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
								
								startActivity(marketIntent);
							}
						}
					}).setNegativeButton(R.string.common_ok_label, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(48);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back removes the dialog but returns false, so the key is not
							// consumed.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								removeDialog(48);
							}

							return false;
						}
					}).create();
		} else {
			// Outside the store build only the OK button is offered.
			ptrLiteWarningDialog = new AlertDialog.Builder(this).setIcon(R.drawable.bcr_logo).setTitle(R.string.app_name).setCancelable(false)
					.setMessage(R.string.lite_warning).setNegativeButton(R.string.common_ok_label, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(48);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								removeDialog(48);
							}

							return false;
						}
					}).create();
		}

		return ptrLiteWarningDialog;
	}
}
