package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Editor screen for one card model. Each section keeps its own EditEntry list, and the name parts
 * use separate EditTexts. All of them are written back into the WCXF_CardModel by saveLayoutData.
 */
public class EditorActivity extends Activity
{
	// A global object
	private static Global mGlobal = null;
	
	// Name fields
	private EditText mNamePrefixView = null;
	private EditText mNameGivenView = null;
	private EditText mNameMiddleView = null;
	private EditText mNameFamilyView = null;
	private EditText mNameSuffixView = null;
	private EditText mNamePhoneticGivenView = null;
	private EditText mNamePhoneticMiddleView = null;
	private EditText mNamePhoneticFamilyView = null;
	private EditText mNameNickView = null;
	
	// Default minimize EditText height
	private int mMinHeightExpand = 40;
	
	
	// An ImageView to show the image of selected field
	private LinearLayout mImageLayout = null;
	private ImageView mFieldImage = null;
	private Bitmap mFieldBitmap = null;
	/**
	 * buildViews shows the clip only when all four edges are greater than zero, so an empty Rect
	 * hides the preview.
	 */
	private Rect mFieldRect = new Rect();
	/**
	 * A value of 0 hides the clip, 2 takes it from the rear image, and any other value takes it
	 * from the front image.
	 */
	private int mFieldSource = 0;
	
	// A layout for fields
    private LinearLayout mFieldLayout = null;
	
    // Whether the additional name fields are in use
    private boolean mIsNameMore = false;
	
	// Check if the user changes the fields
	private boolean mIsChange = false;

	private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();
	
	// Update the name WCCardField from the name edit texts.
	private void updateNameField(WCCardField aFieldInfo)
	{
		boolean bEnter = false;
		String ptrString;
		
		// Update Given Name
		ptrString = mNameGivenView.getText().toString();
		if (ptrString.length() > 0)
		{
			bEnter = true;
		}
		
		if (ptrString != null)
		{
			// A slot is overwritten only when it already holds a value and differs from the view.
			// A null slot stays null.
			if (aFieldInfo.mData2 != null)
			{
				if (aFieldInfo.mData2.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData2 = ptrString;
					mIsChange = true;
				}
			}
		}
		
		// Update Family Name
		ptrString = mNameFamilyView.getText().toString();
		if (bEnter == false)
		{
			if (ptrString.length() > 0)
			{
				bEnter = true;
			}
		}
		
		if (ptrString != null)
		{
			if (aFieldInfo.mData4 != null)
			{
				if (aFieldInfo.mData4.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData4 = ptrString;
					mIsChange = true;
				}
			}
		}
		
		// Update Nick Name
		ptrString = mNameNickView.getText().toString();
		if (bEnter == false)
		{
			if (ptrString.length() > 0)
			{
				bEnter = true;
			}
		}
		
		if (ptrString != null)
		{
			if (aFieldInfo.mData9 != null)
			{
				if (aFieldInfo.mData9.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData9 = ptrString;
					mIsChange = true;
				}
			}
		}
		
		// Update Phonetic Given Name
		if (mNamePhoneticGivenView != null)
		{
			ptrString = mNamePhoneticGivenView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData6 != null)
				{
					if (aFieldInfo.mData6.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData6 = ptrString;
						mIsChange = true;
					}
				}
			}
		}
		
		// Update Phonetic Family Name
		if (mNamePhoneticFamilyView != null)
		{
			ptrString = mNamePhoneticFamilyView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData8 != null)
				{
					if (aFieldInfo.mData8.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData8 = ptrString;
						mIsChange = true;
					}
				}
			}
		}
		
		// The extra name rows are read only while they are shown.
		if (mIsNameMore == true)
		{
			// Update Prefix Name
			ptrString = mNamePrefixView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData1.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData1 = ptrString;
					mIsChange = true;
				}
			}
			
			// Update Middle Name
			if (mNameMiddleView != null)
			{
				ptrString = mNameMiddleView.getText().toString();
				if (bEnter == false)
				{
					if (ptrString.length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (ptrString != null)
				{
					if (aFieldInfo.mData3.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData3 = ptrString;
						mIsChange = true;
					}
				}
			}
			
			// Update Suffix Name
			ptrString = mNameSuffixView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData5.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData5 = ptrString;
					mIsChange = true;
				}
			}
			
			// Update Phonetic Middle Name
			if (mNamePhoneticMiddleView != null)
			{
				ptrString = mNamePhoneticMiddleView.getText().toString();
				if (bEnter == false)
				{
					if (ptrString.length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (ptrString != null)
				{
					if (aFieldInfo.mData7.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData7 = ptrString;
						mIsChange = true;
					}
				}
			}
		}
		else
		{
			// While the extra rows are hidden, the stored prefix, middle and suffix still count as
			// name data. Hiding the rows therefore never removes the name.
			if (bEnter == false)
				if (aFieldInfo.mData1.length() > 0)
				{
					bEnter = true;
				}
			
			if (bEnter == false)
				if (aFieldInfo.mData3.length() > 0)
				{
					bEnter = true;
				}
			
			if (bEnter == false)
				if (aFieldInfo.mData5.length() > 0)
				{
					bEnter = true;
				}
		}
		
		// Update the display name if any name part has data.
		if (bEnter == true)
		{
            // App version 0 combines the name with a single order index. Other versions also pass
            // the Eastern name order index.
            int nMode = Define.getAppVersion(this);
            if ( nMode == 0 ) {
			ptrString = WCXF_Utility.getViewerCombinedName(	aFieldInfo.mData2,
																aFieldInfo.mData3, 
																aFieldInfo.mData4,
																PreferenceInfo.getInstance().getIndexByName(this));
            } else {
                ptrString = WCXF_Utility.getCombinedName3( aFieldInfo.mData2,
                                                             aFieldInfo.mData3, 
                                                             aFieldInfo.mData4,
                                                             PreferenceInfo.getInstance().getIndexByName(this),
                                                             PreferenceInfo.getInstance().getIndexByEastName(this));
            }
            // mFieldValue keeps its old text when the combiner returns null.
            if (ptrString != null)
			{
				if (aFieldInfo.mFieldValue.compareTo(ptrString) != 0)
				{
					aFieldInfo.mFieldValue = ptrString;
				}
			}
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
			if (ptrCardModel != null)
			{
				// The card's first and last names are refreshed together with the display name,
				// and only when the display name differs. First name is given plus middle, and
				// last name is the family part.
				if (ptrCardModel.mWCCardInfo.mDisplayName != null)
				{
					if (ptrCardModel.mWCCardInfo.mDisplayName.compareTo(aFieldInfo.mFieldValue) != 0)
					{
						String ptrFirstName = WCXF_Utility.getCombinedFirstName(aFieldInfo.mData2, aFieldInfo.mData3);
						ptrCardModel.mWCCardInfo.mDisplayName = aFieldInfo.mFieldValue;
						ptrCardModel.mWCCardInfo.mFirstName = ptrFirstName;
						ptrCardModel.mWCCardInfo.mLastName = aFieldInfo.mData4;
					}
				}
			}
		}
		else
		{
			// Every name part is empty. The card's name strings are blanked only if a main name
			// field was actually removed.
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
			if (ptrCardModel != null)
			{
				if (WCXF_Utility.removeMainName(ptrCardModel) == true)
				{
					ptrCardModel.mWCCardInfo.mDisplayName = "";
					ptrCardModel.mWCCardInfo.mFirstName = "";
					ptrCardModel.mWCCardInfo.mLastName = "";
				}
			}
		}
	}
	
	// Save the input from {@link EditEntry} back into {@link WCCardField}.
	private void saveLayoutData()
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		if (ptrCardModel != null)
		{
			WCCardField ptrFieldInfo = WCXF_Utility.getMainName(ptrCardModel);
			if (ptrFieldInfo != null)
			{
				updateNameField(ptrFieldInfo);
			}
			// Check if any name field has value.
			else
			{
				// No main name field exists yet. A new one is created only when some name view has
				// text, so an untouched editor adds no empty name field.
				boolean bEnter = false;
				
				if (bEnter == false)
				{
					if (mNameFamilyView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNameGivenView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNameNickView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNamePhoneticGivenView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNamePhoneticFamilyView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (mIsNameMore == true)
				{
					if (bEnter == false)
					{
						if (mNamePrefixView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
					
					if (bEnter == false)
					{
						if (mNameMiddleView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
					
					if (bEnter == false)
					{
						if (mNameSuffixView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
					
					if (bEnter == false)
					{
						if (mNamePhoneticMiddleView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
				}
				
				if (bEnter == true)
				{
					ptrFieldInfo = new WCCardField();
					if (ptrFieldInfo != null)
					{
						// The new field is flagged main with type 1, the same type the name list
						// is saved with. It is filled before it is appended to the model.
						ptrFieldInfo.mIsMain = true;
						ptrFieldInfo.mFieldType = 1;
						updateNameField(ptrFieldInfo);
						
						ptrCardModel.mWCCardField.add(ptrFieldInfo);
					}
				}
			}
			
			// Save name list
			saveEntries(mNameEntries, 0, 1);
			
			// Save phone list
			saveEntries(mPhoneEntries, 0, 6);
			
			// Save email list
			saveEntries(mEmailEntries, 0, 7);
			
			// Save address list
			saveEntries(mAddressEntries, 0, 3);
			
			// Save website list
			saveEntries(mWebEntries, 0, 8);
			
			// Save IM list
			saveEntries(mImEntries, 0, 9);
			
			// Save organization list
			saveEntries(mOrganizationEntries, 0, 100);
			
			// Save date list
			saveEntries(mDateEntries, 0, 10);
			
			// Save birthday list
			saveEntries(mBirthdayEntries, 0, 10);
			
			// Save note list
			saveEntries(mNoteEntries, 0, 11);
			
			// Save unified business number list
			saveEntries(mUnifiedBusinessNumberEntries, 0,
			        14);
			
			// Must follow every saveEntries call, since it inspects the final field list.
			foundMainField(0);
		}
		
		return;
	}
	
	/**
	 * Makes sure each of types 3 (address), 2 (company) and 1 (name) has a main field when an
	 * exported field of that type exists. Only fields with mIsExport count. Existing main flags
	 * are never cleared here; missing ones are only added.
	 */
	private void foundMainField(int aCardModelIndex)
	{
    	WCXF_CardModel ptrCardModel = mGlobal.mCardModel.get(aCardModelIndex);
    	
		boolean bAddress = false;
		boolean bCompany = false;
		boolean bName = false;
		for (WCCardField ptrFieldInfo : ptrCardModel.mWCCardField)
		{
			if (ptrFieldInfo.mFieldType == 3 && ptrFieldInfo.mIsMain == true  && ptrFieldInfo.mIsExport == true)
			{
				bAddress = true;
				continue;
			}
			else if (ptrFieldInfo.mFieldType == 2 && ptrFieldInfo.mIsMain == true  && ptrFieldInfo.mIsExport == true)
			{
				bCompany = true;
				continue;
			}
			else if (ptrFieldInfo.mFieldType == 1 && ptrFieldInfo.mIsMain == true  && ptrFieldInfo.mIsExport == true)
			{
				bName = true;
				continue;
			}
		}
    	
		// If a main field is missing, set the first exported field of that kind as main.
		if (bAddress == false || bCompany == false || bName == false)
		{
			// The first exported field of each missing type in list order is promoted, and its
			// display string is rebuilt from that field.
			for (WCCardField ptrFieldInfo : ptrCardModel.mWCCardField)
			{
				if (bAddress == false && ptrFieldInfo.mFieldType == 3 && ptrFieldInfo.mIsExport == true)
				{
					bAddress = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					
					ptrCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility.getCombinedAddress(this, ptrFieldInfo,
																								ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
																								ptrCardModel.mWCCardInfo.mCardRearRecogLang);
				}
				else if (bCompany == false && ptrFieldInfo.mFieldType == 2 && ptrFieldInfo.mIsExport == true)
				{
					bCompany = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					
					ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
				}
				else if (bName == false && ptrFieldInfo.mFieldType == 1  && ptrFieldInfo.mIsExport == true)
				{
					bName = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					
                    int nMode = Define.getAppVersion(this);
                    if ( nMode == 0 ) {
    					ptrFieldInfo.mFieldValue = WCXF_Utility.getViewerCombinedName(ptrFieldInfo.mData2,
    																		ptrFieldInfo.mData3,
    																		ptrFieldInfo.mData4,
    																		PreferenceInfo.getInstance().getIndexByName(this));
    				} else {
                        ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedName3(ptrFieldInfo.mData2, 
                                ptrFieldInfo.mData3, 
                                ptrFieldInfo.mData4,
                                PreferenceInfo.getInstance().getIndexByName(this),
                                PreferenceInfo.getInstance().getIndexByEastName(this));
                    }
					String ptrFirstName = WCXF_Utility.getCombinedFirstName(ptrFieldInfo.mData2, ptrFieldInfo.mData3);
					ptrCardModel.mWCCardInfo.mDisplayName = ptrFieldInfo.mFieldValue;
					ptrCardModel.mWCCardInfo.mFirstName = ptrFirstName;
					ptrCardModel.mWCCardInfo.mLastName = ptrFieldInfo.mData4;
				}
			}
		}
		
		// A type with no exported field leaves an empty display string instead of a stale one.
		if (bAddress == false)
		{
			ptrCardModel.mWCCardInfo.mDisplayAddress = "";
		}
		
		if (bCompany == false)
		{
			ptrCardModel.mWCCardInfo.mDisplayCompany = "";
		}
		
		if (bName == false)
		{
			ptrCardModel.mWCCardInfo.mDisplayName = "";
			ptrCardModel.mWCCardInfo.mFirstName = "";
			ptrCardModel.mWCCardInfo.mLastName = "";
		}
	}
	
	/**
	 * Removes and rebuilds every section, so the call order here is the on-screen order. The clip
	 * preview is restored only for editor modes 1, 4 and 5 with a fully positive rectangle.
	 */
	private void buildViews()
	{
		// Remove all inflated views.
		mFieldLayout.removeAllViews();
		
		buildViewsForSection(mNameEntries, 1, getResources().getString(R.string.common_name_label));
		buildViewsForSection(mPhoneEntries, 6, getResources().getString(R.string.common_phone_label));
		buildViewsForSection(mEmailEntries, 7, getResources().getString(R.string.common_email_label));
		buildViewsForSection(mImEntries, 9, getResources().getString(R.string.common_im_label));
		buildViewsForSection(mAddressEntries, 3, getResources().getString(R.string.editor_separator_address));
		buildViewsForSection(mWebEntries, 8, getResources().getString(R.string.common_website_label));
		buildViewsForSection(mOrganizationEntries, 100, getResources().getString(R.string.common_organization_label));
		buildViewsForSection(mUnifiedBusinessNumberEntries,
				14, getResources()
						.getString(R.string.editor_hint_corporate_number_label));
		buildViewsForSection(mDateEntries, 10, getResources().getString(R.string.editor_separator_date));
		buildViewsForSection(mBirthdayEntries, 104, getResources().getString(R.string.editor_separator_birthday));
		buildViewsForSection(mNoteEntries, 11, getResources().getString(R.string.common_notes_label));
		
		if ((mGlobal.mEditorMode == 1 ||
			 mGlobal.mEditorMode == 4 ||
			 mGlobal.mEditorMode == 5) && 
			 mFieldRect.left > 0 && mFieldRect.top > 0 && mFieldRect.right > 0 && mFieldRect.bottom > 0)
		{
			setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
		}
		
		return;
	}
	
	// A helper method to set clip image to the editor views.
	private void setFieldImage(int left, int top, int right, int bottom, int source)
	{
		if (left < 0 || top < 0 || right < 0 || bottom < 0 || source == 0)
		{
			mImageLayout.setVisibility(View.GONE);
		}
		else
		{
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
			if (ptrCardModel != null)
			{
		        int nZoomSize = 0;
		        if (source == 2)
		        {
		            // Lazy binarize rear image.
		            if (ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false)
		            {
		            	// JNISDK holds one binary bitmap at a time, so the previous one is freed
		            	// before this side is loaded or created.
		            	JNISDK.FreeBinaryBitmap();
		            	
		            	if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear != null)
		            	{
		            		JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
		            		JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection);
		            	}
		            	else if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null)
		            	{
		            		JNISDK.CreateBinarize(	ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
		            								(byte) 3,
		            								ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
		            	}
		            	
		            	ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
		            }
		            
		            nZoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear;
		            
		            // The front side's flag is reset because the native bitmap now holds the rear
		            // side. Switching back reloads the front.
		            ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
		        }
		        else
		        {
		        	// Lazy created front bitmap.
		            if (ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false)
		            {
		            	JNISDK.FreeBinaryBitmap();
		            	
		            	if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront != null)
		            	{
		            		JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
		            	}
		            	else if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront != null)
		            	{
		            		JNISDK.CreateBinarize(	ptrCardModel.mWCCardRecogInfo.mCardImageFront,
		            								(byte) 3,
		            								ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
		            	}
		            	JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection);
		
		            	ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
		            }
		            
		            nZoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront;	
		            
		            // The rear side's flag is reset for the same reason, so the next rear request
		            // reloads.
		            ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
		        }
		        
		        int nImageSize = 0;
		        // Receives the clip width in [0] and the clip height in [1], which createBitmap
		        // uses below.
		        int[] ptrBitmapInfo = new int[2];				// Contain bitmap size
		        nImageSize = JNISDK.getClipBitmapBufferSize(left * nZoomSize,
													        top * nZoomSize,
													        right * nZoomSize,
													        bottom * nZoomSize,
													        ptrBitmapInfo);		// Retrieve the image with zoom size.
		        // A size of zero or less means nothing could be clipped, and the preview is
		        // hidden.
		        if (nImageSize > 0)
		        {
	        		mImageLayout.setVisibility(View.VISIBLE);
	        		
		            // RGB_565 uses one 16-bit value per pixel, so a 200x80 clip needs 16000
		            // shorts. copyPixelsFromBuffer reads from this buffer starting at its
		            // position.
		            ShortBuffer ptrBuffer = ShortBuffer.allocate(nImageSize);
		            JNISDK.getClipBitmapBuffer(ptrBuffer.array());
		            
		            mFieldBitmap = Bitmap.createBitmap(ptrBitmapInfo[0], ptrBitmapInfo[1], Bitmap.Config.RGB_565);
		            mFieldBitmap.copyPixelsFromBuffer(ptrBuffer);
		            
		            int nWidth = mFieldBitmap.getWidth();
		            WindowManager ptrWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		            if (ptrWindowManager != null)
		            {
		            	nWidth = ptrWindowManager.getDefaultDisplay().getWidth();
		            }
		            // The smaller of the two ratios wins, so the clip fits both the screen width
		            // and mMinHeightExpand. For example, 200x80 on a 1080-wide screen gives
		            // min(5.4, 0.5) = 0.5, which yields 100x40.
		            float scale = Math.min(((float) nWidth) / mFieldBitmap.getWidth(), ((float) mMinHeightExpand) / mFieldBitmap.getHeight());
					int imageHeight = (int) (mFieldBitmap.getHeight() * scale);
					int imageWidth = (int) (mFieldBitmap.getWidth() * scale);
					// Truncation can round a thin side to 0, and createScaledBitmap rejects sizes
					// of zero. The unscaled size is used instead.
					if (imageHeight == 0)
					{
						imageHeight = mFieldBitmap.getHeight();
					}
					if (imageWidth == 0)
					{
						imageWidth = mFieldBitmap.getWidth();
					}
					Bitmap ptrScaleBitmap = Bitmap.createScaledBitmap(mFieldBitmap, imageWidth, imageHeight, false);
		            if (ptrScaleBitmap != null)
		            {
		            	mFieldImage.setImageBitmap(ptrScaleBitmap);
		            }
		            // Only resets the buffer position; the pixel data has already been copied into
		            // the bitmap.
		            ptrBuffer.clear();
		        }
		        else
		        {
		        	mImageLayout.setVisibility(View.GONE);
		        }
			}
		}
	}

}
