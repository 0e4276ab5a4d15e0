package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Editor screen for one card. Each section keeps its own entry list and count, and shared state
 * lives in the static mGlobal, which outlives this activity.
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

	private int mNameNumber = 0;
	private int mPhoneNumber = 0;
	private int mEmailNumber = 0;
	private int mIMNumber = 0;
	private int mAddressNumber = 0;
	private int mWebNumber = 0;
	private int mOrganizationNumber = 0;
	private int mDateNumber = 0;
	private int mBirthdayNumber = 0;
	private int mNoteNumber = 0;
	private int mSexNumber = 0;
	private int mUnifiedBusinessNumber = 0;

	private ImageView mPhotoImageView = null;
	private boolean mIsFavorite = false;
	private boolean mIsChange = false;
	private boolean mIsOtherChange = false;

	private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();

	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();

    /**
     * Renders a drawable into a new bitmap at its intrinsic size. Drawables with no intrinsic size
     * report -1, and Bitmap.createBitmap throws for a width or height below 1.
     */
    Bitmap drawableToBitmap(Drawable aDrawable) {
        Bitmap bitmap = null;
        Bitmap.Config config;
		// Only opaque drawables get RGB_565, which has no alpha and half the memory of ARGB_8888.
		if (aDrawable.getOpacity() != PixelFormat.OPAQUE) {
			config = Bitmap.Config.ARGB_8888;
		} else {
			config = Bitmap.Config.RGB_565;
		}

		bitmap = Bitmap.createBitmap(aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight(), config);
		Canvas canvas = new Canvas(bitmap);
		if (canvas != null) {
			aDrawable.setBounds(0, 0, aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight());
			aDrawable.draw(canvas);
		}

        return bitmap;
    }


	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		if (aResultCode == Activity.RESULT_OK) {
			switch (aRequestCode) {
			case 2400:
				try {
					// The JPEG buffer is dropped before the card model is read back.
					mGlobal.mJpegData = null;
					WCXF_CardModel lWCXF_CardModel = CommonUtility.getCardModel(this);
					if (lWCXF_CardModel != null && lWCXF_CardModel.mWCCardInfo.mPhotoImage != null) {
						// The previous photo is recycled before its replacement is decoded, so
						// only one full bitmap is held at a time.
						if (mPhoto != null && !mPhoto.isRecycled()) {
							mPhoto.recycle();
						}

						// getDimension returns pixels as a float, and the cast truncates them.
						int lWidth = (int) getResources().getDimension(R.dimen.cardholder_default_image_width);
						int lHeight = (int) getResources().getDimension(R.dimen.cardholder_default_image_height);

						mPhoto = BitmapUtility.loadBitmapFromData(lWCXF_CardModel.mWCCardInfo.mPhotoImage, lWidth, lHeight);
						if (mPhoto != null) {
							mPhotoImageView.setImageBitmap(mPhoto);
						}
					}
				} catch (Exception e) {
					// a photo that fails to load is ignored
				}
				break;

			case 2200:
				if (aIntentData != null) {
					Uri lUri = aIntentData.getData();

					if (lUri != null && lUri.getLastPathSegment() != null) {
						String lMy_path_str = lUri.getPath();
						// Picasa item paths are rejected at once. This break leaves the whole
						// switch, so the JPEG-failed toast is not shown as well.
						if (lMy_path_str != null && lMy_path_str.startsWith("/picasa/item/")) {
							Toast.makeText(this, getResources().getString(R.string.image_preview_load_picasa_failed), Toast.LENGTH_LONG).show();
							break;
						}

						String lYour_real_path = BitmapUtility.getFilePathFromUri(getContentResolver(), lUri);
						boolean lIsRealPathFound = false;
						if (lYour_real_path != null) {
							// The extension is upper-cased so "photo.jpg" and "PHOTO.JPEG" both
							// pass. Any other extension, or a path that cannot be resolved, ends
							// in the JPEG-failed toast.
							lYour_real_path = lYour_real_path.toUpperCase();
							if (lYour_real_path.endsWith("JPG") || lYour_real_path.endsWith("JPEG")) {
								if (BitmapUtility.loadJpgFile(this, aIntentData, 1003)) {
									Intent i = new Intent(this, SelectImageActivity.class);
									if (i != null) {
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(i, 2400);
										// Set only after the next activity is launched, so the
										// toast appears only when some step failed.
										lIsRealPathFound = true;
									}
								}
							}
						}

						if (!lIsRealPathFound) {
							Toast.makeText(this, getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
		}
	}


	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean lRet = true;

		switch (aKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			InputMethodManager lImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (lImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				lImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Layout data is saved before the change flags are read, so edits still in the views
			// count as changes.
			saveLayoutData();
			// Any change, or editor mode 1, 3 or 6, shows dialog 5 instead of leaving at once.
			if (mGlobal.mIsPhotoChange || mIsOtherChange || mIsChange || mGlobal.mEditorMode == 1 || mGlobal.mEditorMode == 3 || mGlobal.mEditorMode == 6) {
				showDialog(5);
			} else {
				removeAllEntries();
				finish();
			}
			break;

		case KeyEvent.KEYCODE_SEARCH:
			// the search key is consumed
			lRet = true;

			break;

		default:
			lRet = super.onKeyDown(aKeyCode, aEvent);
			break;
		}

		return lRet;
	}


	private String[] getLabelsForKind(int aKind) {
		// Kinds 7 and 3 share the general labels. Any kind not listed gets null, which callers
		// must handle.
		switch (aKind) {
		case 7:
		case 3:
			return getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
		case 6:
			return getResources().getStringArray(R.array.EDITOR_PHONE_LABEL_ARRAY);
		case 8:
			return getResources().getStringArray(R.array.EDITOR_WEBSITE_LABEL_ARRAY);
		case 9:
			return getResources().getStringArray(R.array.EDITOR_IM_LABEL_ARRAY);
		case 10:
			return getResources().getStringArray(R.array.EDITOR_DATE_LABEL_ARRAY);
		}

		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mGlobal is static, so its per-editor flags are reset here or they would carry into the
		// next editor.
		mGlobal.mIsInsertContact = false;
		// In mode 1 the card's binary file is deleted when the editor closes. A failure is only
		// printed.
		if (mGlobal.mEditorMode == 1) {
			try {
				WCXF_CardModel lWCXF_CardModel = CommonUtility.getCardModel(this);
				if (lWCXF_CardModel != null) {
					CommonUtility.deleteBinaryFile(getBaseContext(), lWCXF_CardModel.mWCCardInfo.mCardID);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// In mode 4 the native binary bitmap is released.
		if (mGlobal.mEditorMode == 4) {
			JNISDK.FreeBinaryBitmap();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mGlobal.mExportToSystemFromContact = false;
		mGlobal.mFocusFieldID = -1;
	}

	/**
	 * Copies the main name into the fixed views: data1 prefix, data2 given, data3 middle, data4
	 * family, data5 suffix, data6 to data8 phonetic given, middle and family, and data9 nick.
	 * Views that are null are skipped.
	 */
	public void setMainNameField(WCCardField aWCCardField) {
		if (mNamePrefixView != null) {
			mNamePrefixView.setText(aWCCardField.mData1);
		}
		if (mNameGivenView != null) {
			mNameGivenView.setText(aWCCardField.mData2);
		}
		if (mNameMiddleView != null) {
			LinearLayout lMiddleLayout = (LinearLayout) findViewById(R.id.editor_middle_layout);
			if (lMiddleLayout != null) {
				int lLanguage = Define.getUILanguage(this);
				// For UI languages 1, 2 and 3 the middle row is shown only when a middle name
				// exists. For other languages it is always shown. It is never hidden here.
				if (lLanguage == 2 || lLanguage == 3 || lLanguage == 1) {
					if (aWCCardField.mData3 != null && aWCCardField.mData3.length() > 0) {
						lMiddleLayout.setVisibility(View.VISIBLE);
					}
				} else {
					lMiddleLayout.setVisibility(View.VISIBLE);
				}
			}
			mNameMiddleView.setText(aWCCardField.mData3);
		}
		if (mNameFamilyView != null) {
			mNameFamilyView.setText(aWCCardField.mData4);
		}
		if (mNameSuffixView != null) {
			mNameSuffixView.setText(aWCCardField.mData5);
		}
		if (mNamePhoneticGivenView != null) {
			mNamePhoneticGivenView.setText(aWCCardField.mData6);
		}
		if (mNamePhoneticMiddleView != null) {
			LinearLayout lPhoneticMiddleLayout = (LinearLayout) findViewById(R.id.editor_phonetic_middle_layout);
			if (lPhoneticMiddleLayout != null) {
				int lLanguage = Define.getUILanguage(this);
				if (lLanguage == 2 || lLanguage == 3 || lLanguage == 1) {
					if (aWCCardField.mData3 != null && aWCCardField.mData3.length() > 0) {
						lPhoneticMiddleLayout.setVisibility(View.VISIBLE);
					}
				} else {
					lPhoneticMiddleLayout.setVisibility(View.VISIBLE);
				}
			}
			mNamePhoneticMiddleView.setText(aWCCardField.mData7);
		}
		if (mNamePhoneticFamilyView != null) {
			mNamePhoneticFamilyView.setText(aWCCardField.mData8);
		}
		if (mNameNickView != null) {
			mNameNickView.setText(aWCCardField.mData9);
		}
	}

	private void loadLayoutData() {
		// Counters restart at zero, and each entry added below increments the count of its
		// section.
		mNameNumber = 0;
		mPhoneNumber = 0;
		mEmailNumber = 0;
		mIMNumber = 0;
		mAddressNumber = 0;
		mWebNumber = 0;
		mOrganizationNumber = 0;
		mDateNumber = 0;
		mBirthdayNumber = 0;
		mNoteNumber = 0;
		mSexNumber = 0;
		mUnifiedBusinessNumber = 0;

		ImageButton lImageButton = (ImageButton) findViewById(R.id.editor_star);
		if (lImageButton != null) {
			lImageButton.setOnClickListener(mImageBtnClickListener);
			lImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
		}
		WCXF_CardModel lCardModel = CommonUtility.getCardModel(this);
		if (lCardModel != null) {
			// Group id "2" marks the card as a favorite.
			for (String lData : lCardModel.mWCCardInfo.mGroupID) {
				if (lData.equals(String.valueOf(2))) {
					mIsFavorite = true;
					break;
				}
			}
			if (mIsFavorite) {
				if (lImageButton != null) {
					lImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
				}
			}

			EditEntry lEntry = null;
			// Types 2, 4 and 5 are skipped here and grouped into organization entries below.
			// Unknown types are ignored.
			for (WCCardField lWCCardField : lCardModel.mWCCardField) {
				if (lWCCardField != null) {
					switch (lWCCardField.mFieldType) {
					case 6:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 4);
						mPhoneEntries.add(lEntry);
						mPhoneNumber++;
						break;
					case 7:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mEmailEntries.add(lEntry);
						mEmailNumber++;
						break;
					case 9:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mImEntries.add(lEntry);
						mIMNumber++;
						break;
					case 3:
						lEntry = EditEntry.newAddressEntry(this, lWCCardField, false);
						mAddressEntries.add(lEntry);
						mAddressNumber++;
						break;
					case 8:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mWebEntries.add(lEntry);
						mWebNumber++;
						break;
					case 1:
						// The main name fills the fixed views instead of becoming an entry, but it
						// still counts. So the first extra name is created with index 1 when a
						// main name came before it.
						if (lWCCardField.mIsMain) {
							setMainNameField(lWCCardField);
							mNameNumber++;
						} else {
							lEntry = EditEntry.newNameEntry(this, lWCCardField, mNameNumber);
							mNameEntries.add(lEntry);
							mNameNumber++;
						}
						break;
					case 10:
						// subtype 1001 marks a birthday
						if (lWCCardField.mFieldSubtype == 1001) {
							lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
							mBirthdayEntries.add(lEntry);
							mBirthdayNumber++;
						} else {
							lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
							mDateEntries.add(lEntry);
							mDateNumber++;
						}
						break;
					case 12:
						lEntry = EditEntry.newSexEntry(this, lWCCardField);
						mSexEntries.add(lEntry);
						mSexNumber++;
						break;
					case 11:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mNoteEntries.add(lEntry);
						mNoteNumber++;
						break;
					case 14:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mUnifiedBusinessNumberEntries.add(lEntry);
						mUnifiedBusinessNumber++;
						break;
					default:
						break;
					}
				}
			}

			// Ids are kept in order of first appearance, and each id appears once.
			ArrayList<String> lOrganizationGroup = new ArrayList<String>();
			// collect the distinct organization ids of company, department and job title fields
			for (WCCardField lWCCardField : lCardModel.mWCCardField) {
				if (lWCCardField.mFieldType == 2) {

					boolean lIsFound = false;
					for (String lData : lOrganizationGroup) {
						if (lData.equals(lWCCardField.mData11)) {
							lIsFound = true;
							break;
						}
					}

					if (!lIsFound) {
						lOrganizationGroup.add(lWCCardField.mData11);
					}

				} else if (lWCCardField.mFieldType == 4) {

					boolean lIsFound = false;
					for (String lData : lOrganizationGroup) {
						if (lData.equals(lWCCardField.mData11)) {
							lIsFound = true;
							break;
						}
					}

					if (!lIsFound) {
						lOrganizationGroup.add(lWCCardField.mData11);
					}

				} else if (lWCCardField.mFieldType == 5) {

					boolean lIsFound = false;
					for (String lData : lOrganizationGroup) {
						if (lData.equals(lWCCardField.mData11)) {
							lIsFound = true;
							break;
						}
					}

					if (!lIsFound) {
						lOrganizationGroup.add(lWCCardField.mData11);
					}

				}
			}
			// build one organization entry per id
			for (String lData1 : lOrganizationGroup) {
				WCCardField lCompany = null;
				WCCardField lJobTitle = null;
				WCCardField lDepartment = null;
				// Type 2 is the company, 4 the department and 5 the job title. If several fields
				// of one type share an id, the last one wins, and a missing one stays null.
				for (WCCardField lWCCardField : lCardModel.mWCCardField) {

					if (lWCCardField.mData11 != null) {
						if (lWCCardField.mData11.equals(lData1)) {
							if (lWCCardField.mFieldType == 2) {
								lCompany = lWCCardField;
							} else if (lWCCardField.mFieldType == 4) {
								lDepartment = lWCCardField;
							} else if (lWCCardField.mFieldType == 5) {
								lJobTitle = lWCCardField;
							}
						}
					}

				}

				lEntry = EditEntry.newOrganizationEntry(this, lCompany, lDepartment, lJobTitle);

				mOrganizationEntries.add(lEntry);
				mOrganizationNumber++;
			}
		}
	}

	/**
	 * Toggles the export flag of the entry with the same field ID, then copies the new flag into
	 * the card model stored under aCardID.
	 */
	private void checkboxEntryForView(EditEntry aEditEntry, int aCardID) {
		EditEntry lFoundEntry = null;
		for (ArrayList<EditEntry> aEntries : mSections) {
			for (EditEntry lEntry : aEntries) {
				if (lEntry.mFieldID == aEditEntry.mFieldID) {
					lFoundEntry = lEntry;
					lFoundEntry.mIsExport = !lFoundEntry.mIsExport;
					// This ends only the current section's scan. Later sections are still
					// searched, and a match there is toggled as well.
					break;
				}
			}
		}

		if (lFoundEntry != null) {
			WCXF_CardModel lCardModel = mGlobal.mCardModel.get(aCardID);
			if (lCardModel != null) {
				for (WCCardField lCardField : lCardModel.mWCCardField) {
					// field type 100 is an organization entry
					if (lFoundEntry.mFieldType == 100) {
						if (lCardField.equals(lFoundEntry.mCompanyField)) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							lFoundEntry.mCompanyField.mIsExport = lFoundEntry.mIsExport;
						} else if (lCardField.equals(lFoundEntry.mDepartmentField)) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							lFoundEntry.mDepartmentField.mIsExport = lFoundEntry.mIsExport;
						} else if (lCardField.equals(lFoundEntry.mJobTitleField)) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							lFoundEntry.mJobTitleField.mIsExport = lFoundEntry.mIsExport;
						}
					} else {
						if (lCardField != null && lCardField.mFieldID == aEditEntry.mFieldID) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							// Field IDs are matched one to one, so the first match ends the
							// search.
							break;
						}
					}
				}
			}
		}
	}

}
