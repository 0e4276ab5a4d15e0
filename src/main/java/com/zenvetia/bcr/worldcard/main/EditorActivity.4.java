package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.util.List;

/**
 * Editor screen for one card's name fields, photo, groups, e-signature and export-to-contacts
 * option. State shared with other screens is read from and written to the static mGlobal.
 */
public class EditorActivity extends Activity {

	private static Global mGlobal = null;

	private Bitmap mPhoto = null;

	private EditText mNamePrefixView = null;
	private EditText mNameGivenView = null;
	private EditText mNameMiddleView = null;
	private EditText mNameFamilyView = null;
	private EditText mNameSuffixView = null;

	private EditText mNamePhoneticGivenView = null;
	private EditText mNamePhoneticMiddleView = null;
	private EditText mNamePhoneticFamilyView = null;
	private EditText mNameNickView = null;

	/**
	 * Height of the field image row in pixels. It is recomputed from the display in switchLayout
	 * and never drops below 40.
	 */
	private int mMinHeightExpand = 40;

	private LinearLayout mImageLayout = null;

	private ImageView mFieldImage = null;
	private ImageButton mNameMoreView = null;

	private ImageView mPhotoImageView = null;

	private LinearLayout mFieldLayout = null;

	private LayoutInflater mInflater = null;
	private Button mGroupSpinner = null;
	private Button mAccountSpinner = null;
	private CheckBox mAccountCheckBox = null;

	private boolean mIsNameMore = false;

	private EditText mFieldEsignature = null;

	private ScrollView mScrollView = null;

	/**
	 * Inflates the expanded or compact layout according to mIsNameMore. setContentView replaces
	 * the whole view tree, so every view field is looked up again here. The prefix, middle, suffix
	 * and phonetic-middle fields are bound only when the expanded layout is chosen. loadLayoutData
	 * runs last, so all views must be bound before it.
	 */
	private void switchLayout(Context aContext) {
		Resources sResource = getResources();

		int nUILanguage = Define.getUILanguage(aContext);

		if (mIsNameMore) {
			setContentView(R.layout.editor_main_expand);
			mNamePrefixView = (EditText) findViewById(R.id.editor_prefix_name);
			mNamePrefixView.setHint(sResource
					.getString(R.string.editor_hint_name_prefix_label));
			mNamePrefixView.setOnFocusChangeListener(mNameFieldFocusListener);
			mNameMiddleView = (EditText) findViewById(R.id.editor_middle_name);
			mNameMiddleView.setHint(sResource
					.getString(R.string.editor_hint_name_middle_label));
			mNameMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);

			LinearLayout layContainer = (LinearLayout) findViewById(R.id.editor_middle_layout);
			if (layContainer != null) {
				if ((nUILanguage == 2)
						|| (nUILanguage == 3)
						|| (nUILanguage == 1)) {
					layContainer.setVisibility(View.VISIBLE);
				} else {
					layContainer.setVisibility(View.VISIBLE);
				}
			}

			mNameSuffixView = (EditText) findViewById(R.id.editor_suffix_name);
			mNameSuffixView.setHint(sResource
					.getString(R.string.editor_hint_name_suffix_label));
			mNameSuffixView.setOnFocusChangeListener(mNameFieldFocusListener);

			mNamePhoneticMiddleView = (EditText) findViewById(R.id.editor_phonetic_middle_name);
			mNamePhoneticMiddleView.setHint(sResource
					.getString(R.string.editor_hint_name_phonetic_middle_label));
			mNamePhoneticMiddleView
					.setOnFocusChangeListener(mNameFieldFocusListener);
			// The phonetic touch listeners are attached only for UI languages 2 and 3. Other
			// languages get focus handling only.
			if ((nUILanguage == 2)
					|| (nUILanguage == 3)) {
				mNamePhoneticMiddleView
						.setOnTouchListener(mNamePhoneticMiddleTouchListener);
			}

			layContainer = (LinearLayout) findViewById(R.id.editor_phonetic_middle_layout);
			if (layContainer != null) {
				if ((nUILanguage == 2)
						|| (nUILanguage == 3)
						|| (nUILanguage == 1)) {
					layContainer.setVisibility(View.VISIBLE);
				} else {
					layContainer.setVisibility(View.VISIBLE);
				}
			}
		} else
			setContentView(R.layout.editor_main);

		mScrollView = (ScrollView) findViewById(R.id.editor_scrollview);
		if (mScrollView != null) {
			mScrollView.setVerticalScrollBarEnabled(false);
			mScrollView.setHorizontalScrollBarEnabled(false);
		}

		mNameGivenView = (EditText) findViewById(R.id.editor_given_name);
		mNameGivenView.setHint(sResource
				.getString(R.string.editor_hint_name_given_label));
		mNameGivenView
				.setOnFocusChangeListener(mNameFieldFocusListener);
		mNameFamilyView = (EditText) findViewById(R.id.editor_family_name);
		mNameFamilyView.setHint(sResource
				.getString(R.string.editor_hint_name_family_label));
		mNameFamilyView
				.setOnFocusChangeListener(mNameFieldFocusListener);

		mNameNickView = (EditText) findViewById(R.id.editor_nick_name);
		mNameNickView.setHint(sResource
				.getString(R.string.editor_hint_name_nickname_label));
		mNameNickView.setOnFocusChangeListener(mNameFieldFocusListener);

		// Each phonetic row is hidden first and shown only for languages 2 or 3. It ends hidden
		// for every other language, whatever the layout XML says.
		LinearLayout layContainer = (LinearLayout) findViewById(R.id.editor_phonetic_given_name_layout);
		if (layContainer != null) {
			layContainer.setVisibility(View.GONE);
			if ((nUILanguage == 2)
					|| (nUILanguage == 3)) {
				layContainer.setVisibility(View.VISIBLE);
			}
		}

		mNamePhoneticGivenView = (EditText) findViewById(R.id.editor_phonetic_given_name);
		mNamePhoneticGivenView.setHint(sResource
				.getString(R.string.editor_hint_name_phonetic_given_label));
		mNamePhoneticGivenView.setOnFocusChangeListener(mNameFieldFocusListener);
		if ((nUILanguage == 2)
				|| (nUILanguage == 3)) {
			mNamePhoneticGivenView
					.setOnTouchListener(mNamePhoneticGivenTouchListener);
		}

		layContainer = (LinearLayout) findViewById(R.id.editor_phonetic_family_name_layout);
		if (layContainer != null) {
			layContainer.setVisibility(View.GONE);
			if ((nUILanguage == 2)
					|| (nUILanguage == 3)) {
				layContainer.setVisibility(View.VISIBLE);
			}
		}

		mNamePhoneticFamilyView = (EditText) findViewById(R.id.editor_phonetic_family_name);
		mNamePhoneticFamilyView.setHint(sResource
				.getString(R.string.editor_hint_name_phonetic_family_label));
		mNamePhoneticFamilyView
				.setOnFocusChangeListener(mNameFieldFocusListener);
		if ((nUILanguage == 2)
				|| (nUILanguage == 3)) {
			mNamePhoneticFamilyView
					.setOnTouchListener(mNamePhoneticFamilyTouchListener);
		}

		mNameMoreView = (ImageButton) findViewById(R.id.editor_name_more);
		mNameMoreView.setOnClickListener(new View.OnClickListener() {

			// Order matters here. Text is saved from the current views before switchLayout
			// discards them. Entries are removed before the new layout is inflated. Sections and
			// views are rebuilt after it. Focus then goes to the newly bound given-name field.
			public void onClick(View aView) {
				// save layout data
				saveLayoutData();

				mIsNameMore = (mIsNameMore ? false : true);
				// -1 clears the remembered focus field so no field in the new layout is picked
				// from the old one.
				mGlobal.mFocusFieldID = -1;

				removeAllEntries();

				switchLayout(EditorActivity.this);

				setupSections();

				buildViews();
				mNameGivenView.requestFocus();
			}
		});

		mFieldLayout = (LinearLayout) findViewById(R.id.editor_field_items);

		mPhotoImageView = (ImageView) findViewById(R.id.editor_photo);
		mPhotoImageView.setOnClickListener(mCommonClickListener);
		mPhotoImageView.setImageResource(R.drawable.editor_photo);

		// Uses the requested orientation, not the current one. Example: a 800 px high display
		// gives 800/7 = 114 outside landscape and 800/10 = 80 in landscape. A 240 px display gives
		// 240/7 = 34, which is raised to 40.
		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (winMgr != null) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				mMinHeightExpand = winMgr.getDefaultDisplay().getHeight() / 7;
			else
				mMinHeightExpand = winMgr.getDefaultDisplay().getHeight() / 10;

			if (mMinHeightExpand < 40)
				mMinHeightExpand = 40;
		}

		// Modes 1, 4 and 5 show the tappable field image, sized to mMinHeightExpand, and hide the
		// e-signature field. Other modes hide the image. Only mode 3 shows the e-signature.
		if ((mGlobal.mEditorMode == 1)
				|| (mGlobal.mEditorMode == 4)
				|| (mGlobal.mEditorMode == 5)) {
			mImageLayout = (LinearLayout) findViewById(R.id.editor_fieldimage_layout);
			if (mImageLayout != null) {
				mImageLayout.setOnClickListener(mCommonClickListener);
				mImageLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								mMinHeightExpand));
			}

			mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
			mFieldImage.setOnClickListener(mCommonClickListener);
			mFieldImage.setVisibility(View.VISIBLE);

			mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
			mFieldEsignature.setVisibility(View.GONE);
		} else {
			mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
			mFieldImage.setVisibility(View.GONE);

			if (mGlobal.mEditorMode == 3) {
				mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
				mFieldEsignature.setVisibility(View.VISIBLE);
			} else {
				mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
				mFieldEsignature.setVisibility(View.GONE);
			}
		}

		String strGroups = sResource
				.getString(R.string.editor_group_label) + ":";
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
		if (cardModel != null && cardModel.mWCCardInfo != null) {
			if (mGlobal.mEditorMode == 4) {
				WCXF_Utility.readUnverfiledWCCardDirection(this, null, cardModel);
			}

			if ((mGlobal.mEditorMode != 0)
					&& (mGlobal.mEditorMode == 3)
					&& (cardModel.mWCCardRecogInfo.mEsignature != null)) {
				mFieldEsignature.setText(String
						.valueOf(cardModel.mWCCardRecogInfo.mEsignature));
			}

			// In card-holder mode, a card with no groups in memory gets its stored groups looked
			// up by card ID and written back.
			if (mGlobal.mCardHolderMode
					&& (cardModel.mWCCardInfo.mGroupID.size() == 0)) {
				List<String> ptrGroupList = WCXF_Utility.queryGroupList(this,
						null, cardModel.mWCCardInfo.mCardID);
				if (ptrGroupList != null && ptrGroupList.size() > 0) {
					WCXF_Utility.updateCardInfoGroupRecord(this, ptrGroupList);
				}
			}

			// After this step mGroupID is never empty. A default of 1 or 100 both become "100";
			// any other default is added as is.
			if (cardModel.mWCCardInfo.mGroupID.size() == 0) {
				if (mGlobal.mDefaultGroupID != 1
						&& mGlobal.mDefaultGroupID != 100) {
					cardModel.mWCCardInfo.mGroupID.add(String
							.valueOf(mGlobal.mDefaultGroupID));
				} else {
					cardModel.mWCCardInfo.mGroupID
							.add("100");
				}
			}

			// With default group 2, "100" is always present as well, added once at most. compareTo
			// returning 0 means the strings are equal.
			if (mGlobal.mDefaultGroupID == 2) {
				boolean isUnfiledExist = false;
				for (String strGroupID : cardModel.mWCCardInfo.mGroupID) {
					int nCompare_Status = strGroupID
							.compareTo(String.valueOf("100"));
					if (nCompare_Status == 0) {
						isUnfiledExist = true;
						break;
					}
				}

				if (!isUnfiledExist) {
					cardModel.mWCCardInfo.mGroupID.add("100");
				}
			}

			// Builds "<label>:" followed by comma-separated group names. A group whose name lookup
			// returns null leaves an empty slot, e.g. "Groups:A,,C".
			int nGroupsCount = cardModel.mWCCardInfo.mGroupID.size();
			for (int i = 0; i < nGroupsCount; i++) {
				String strGroupString = WCXF_Utility.queryGroupName(this, null,
						cardModel.mWCCardInfo.mGroupID.get(i));
				if (strGroupString != null)
					strGroups += strGroupString;

				if (i < nGroupsCount - 1) {
					strGroups += ",";
				}
			}
		}

		// The previous bitmap is recycled before a new one is decoded. Any load failure is
		// swallowed, so the default photo set above stays shown.
		if (cardModel.mWCCardInfo.mPhotoImage != null) {
			if (mPhoto != null && !mPhoto.isRecycled())
				mPhoto.recycle();

			try {
				int nWidthLimit = (int) getResources().getDimension(
						R.dimen.cardholder_default_image_width);
				int nHeightLimit = (int) getResources().getDimension(
						R.dimen.cardholder_default_image_height);

				mPhoto = BitmapUtility.loadBitmapFromData(
						cardModel.mWCCardInfo.mPhotoImage, nWidthLimit,
						nHeightLimit);
				if (mPhoto != null)
					mPhotoImageView.setImageBitmap(mPhoto);
			} catch (Exception exception) {
			}
		}

		mGroupSpinner = (Button) findViewById(R.id.group_spinner);
		if (mGroupSpinner != null) {
			mGroupSpinner.setOnClickListener(mCommonClickListener);
			mGroupSpinner.setText(strGroups);
		}

		// Create account, account category widget
		LinearLayout account_layout = (LinearLayout) findViewById(R.id.editor_export_contact_layout);

		if ((mGlobal.mEditorMode == 1)
				|| (mGlobal.mEditorMode == 3)
				|| (mGlobal.mEditorMode == 6)) {
			if (account_layout != null) {
				account_layout.setVisibility(LinearLayout.VISIBLE);
			}
			mAccountCheckBox = (CheckBox) findViewById(R.id.editor_export_contact_checkbox);

			String strExport2Contact = sResource
					.getString(R.string.editor_expor2contact_label);
			mAccountCheckBox.setText(strExport2Contact);

			if (mAccountCheckBox != null) {
				// While inserting a contact, the export flag is forced to true. The box is checked
				// if either the flag or the saved preference is set. It is never unchecked here,
				// so otherwise it keeps the layout's default.
				if (mGlobal.mIsInsertContact) {
					mGlobal.mExportToSystemFromContact = mGlobal.mIsInsertContact;
				}

				boolean sDefaultValue = mGlobal.mExportToSystemFromContact;
				if (sDefaultValue)
					mAccountCheckBox.setChecked(true);
				else if (PreferenceInfo.getInstance().getExportToSystemValue())
					mAccountCheckBox.setChecked(true);

				mAccountCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton aButtonView,
									boolean aIsChecked) {
								// The preference is persisted only outside insert-contact mode. An
								// insert session does not change the saved default.
								if (!mGlobal.mIsInsertContact) {
									PreferenceInfo.getInstance()
											.setExportToSystemValue(
													EditorActivity.this,
													aIsChecked);
								}
								// Setting the same state again does not change the box, so this
								// listener is not re-entered.
								mAccountCheckBox.setChecked(aIsChecked);
								if (aIsChecked) {
									// mAccountSpinner is assigned below. It is read only when the
									// box is toggled, after this method has finished.
									mAccountSpinner.setEnabled(true);
									mAccountSpinner
											.setVisibility(LinearLayout.VISIBLE);
								} else {
									mAccountSpinner.setEnabled(false);
									mAccountSpinner
											.setVisibility(LinearLayout.GONE);
								}
								mGlobal.mExportToSystemFromContact = aIsChecked;
							}
						});

			}
			mAccountSpinner = (Button) findViewById(R.id.account_spinner);
			if (mAccountSpinner != null) {
				// The label has two lines: the account name, or the local-contact label when the
				// name is empty, then the category. When the category ID equals
				// LOCAL_CATEGORY_INDEX, the category line is the "none" string.
				String strAccountName = PreferenceInfo.getInstance()
						.getTargetAccountName(this);
				if (strAccountName.length() == 0) {
					Long nAccountCategoryID = PreferenceInfo.getInstance()
							.getTargetAccountCategoryID(this);

					if (nAccountCategoryID == Define.LOCAL_CATEGORY_INDEX) {
						String strAccountCategory = getResources().getString(
								R.string.localcontact_none);
						strAccountName = getResources().getString(
								R.string.localcontact_name)
								+ "\n" + strAccountCategory;
					} else {
						String strAccountCategory = PreferenceInfo
								.getInstance().getTargetAccountCategory(this);
						strAccountName = getResources().getString(
								R.string.localcontact_name)
								+ "\n" + strAccountCategory;
					}
				} else {
					Long nAccountCategoryID = PreferenceInfo.getInstance()
							.getTargetAccountCategoryID(this);

					if (nAccountCategoryID == Define.LOCAL_CATEGORY_INDEX) {
						String strAccountCategory = getResources().getString(
								R.string.localcontact_none);
						strAccountName = strAccountName + "\n"
								+ strAccountCategory;
					} else {
						String strAccountCategory = PreferenceInfo
								.getInstance().getTargetAccountCategory(this);
						strAccountName = strAccountName + "\n"
								+ strAccountCategory;
					}
				}

				mAccountSpinner.setText(strAccountName);
				mAccountSpinner.setOnClickListener(mCommonClickListener);

				// The initial spinner state mirrors the checkbox, matching what the change
				// listener does.
				if (mAccountCheckBox.isChecked()) {
					mAccountSpinner.setVisibility(LinearLayout.VISIBLE);
					mAccountSpinner.setEnabled(true);
				} else {
					mAccountSpinner.setVisibility(LinearLayout.GONE);
					mAccountSpinner.setEnabled(false);
				}
			}
		} else {
			if (account_layout != null) {
				account_layout.setVisibility(LinearLayout.GONE);
			}
		}

		Button btn = (Button) findViewById(R.id.editor_save_button);
		if (btn != null) {
			btn.setText(sResource.getString(R.string.common_done_label));
			btn.setOnClickListener(mCommonClickListener);
		}

		btn = (Button) findViewById(R.id.editor_image_button);
		if (btn != null && cardModel != null && cardModel.mWCCardRecogInfo != null) {
			if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
				btn.setText(sResource
						.getString(R.string.editor_button_image_label));
				btn.setOnClickListener(mCommonClickListener);
			} else {
				// INVISIBLE keeps the button's space so the other bottom buttons do not shift.
				btn.setVisibility(View.INVISIBLE);
			}
		}

		btn = (Button) findViewById(R.id.editor_cancel_button);
		if (btn != null) {
			btn.setText(sResource.getString(R.string.common_exit_label));
			btn.setOnClickListener(mCommonClickListener);
		}

		mInflater = getLayoutInflater();

		loadLayoutData();
	}

	/**
	 * Writes the front and rear card images to storage as "<cardID>Front.jpg" and
	 * "<cardID>Back.jpg". A side with a non-zero rotation degree is rotated by the native routine
	 * into that full path. Its degree is then reset to 0, so a later save writes the bytes
	 * unrotated. A thumbnail is made only for an unrotated front image.
	 */
	private void saveImageToSDCard() {
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
		if (cardModel != null) {
			String strCardUUID = cardModel.mWCCardInfo.mCardID;

			if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
				if (cardModel.mWCCardRecogInfo.mCardImageFrontDegree != 0) {
					String fullPathName = CommonUtility.getStorageCardDirectory(this)
							+ File.separator
							+ strCardUUID
							+ "Front.jpg";
					JNISDK.JpegBufferRotation(
							cardModel.mWCCardRecogInfo.mCardImageFront,
							cardModel.mWCCardRecogInfo.mCardImageFrontDegree,
							fullPathName.getBytes());
					cardModel.mWCCardRecogInfo.mCardImageFrontDegree = 0;
				} else {
					CommonUtility.writeImageFile(this, strCardUUID
							+ "Front.jpg",
							cardModel.mWCCardRecogInfo.mCardImageFront);
					BitmapUtility
							.doThumbForData(
									this,
									cardModel.mWCCardRecogInfo.mCardImageFront,
									cardModel.mWCCardInfo.mCardID);
				}
			}

			if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
				if (cardModel.mWCCardRecogInfo.mCardImageRearDegree != 0) {
					String fullPathName = CommonUtility.getStorageCardDirectory(this)
							+ File.separator 
							+ strCardUUID
							+ "Back.jpg";
					JNISDK.JpegBufferRotation(cardModel.mWCCardRecogInfo.mCardImageRear,
							cardModel.mWCCardRecogInfo.mCardImageRearDegree,
							fullPathName.getBytes());
					cardModel.mWCCardRecogInfo.mCardImageRearDegree = 0;
				} else {
					CommonUtility.writeImageFile(this, strCardUUID
							+ "Back.jpg",
							cardModel.mWCCardRecogInfo.mCardImageRear);
				}
			}
		}
	}
}
