package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import java.util.ArrayList;

/**
 * Activity that lets the user create new contacts 
 */
public class EditorActivity extends Activity {
	
	/**
	 * The private class implements DialogInterface.OnClickListener
	 * Used to handle click event of add child button.
	 */
	private final class AddButtonPickedListener implements DialogInterface.OnClickListener {

		int mFieldType = -1;
		ArrayList<EditEntry> mEntries;
		
		/**
		 * Used to handle the pick from the list of types offered by an add button.
		 * 
		 * @param aEntries The entries the new field is added to
		 * @param aFieldType The type of the child button
		 */
		public AddButtonPickedListener(ArrayList<EditEntry> aEntries, int aFieldType) {
			mEntries = aEntries;
			mFieldType = aFieldType;
		}

		/**
		 * Handle the event when user pick one item in the pop up type menu list.
		 * 
		 * @param dialog There is no use in this function.
		 * @param which The selected index
		 */
		public void onClick(DialogInterface dialog, int which) {
			// The picked list index becomes the field's type, and -1 is passed in place of a fixed
			// subtype.
			newFieldtoLayout(mEntries, mFieldType, -1, which);
		}
	}

	private static Global mGlobal = null;
	private boolean mIsFavorite = false;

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

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Add child view related
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The listeners of the add buttons; each one adds a new field to its section,
	 * the ones with several types first let the user pick the type from a list.
	 */
	View.OnClickListener mAddPhoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] phonetypeTitles = getResources().getStringArray(R.array.EDITOR_PHONE_LABEL_ARRAY);
			// Sections with several types first let the user pick one, and the chosen index is
			// passed on as the new field's type.
			new AlertDialog.Builder(EditorActivity.this).setItems(phonetypeTitles, new AddButtonPickedListener(mPhoneEntries, 6)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};

	View.OnClickListener mAddEmailListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] typeLabels = getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(typeLabels, new AddButtonPickedListener(mEmailEntries, 7)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};

	View.OnClickListener mAddImListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] imtypeTitles = getResources().getStringArray(R.array.EDITOR_IM_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(imtypeTitles, new AddButtonPickedListener(mImEntries, 9)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddAddressListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] addressTypeLabels = getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(addressTypeLabels, new AddButtonPickedListener(mAddressEntries, 3)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddWebsiteListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] typeLabels = getResources().getStringArray(R.array.EDITOR_WEBSITE_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(typeLabels, new AddButtonPickedListener(mWebEntries, 8)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	/**
	 * Single-type sections add their field directly, with -1 as the type index because no list is
	 * shown.
	 */
	View.OnClickListener mAddOrganizationListener = new View.OnClickListener() {
		public void onClick(View v) {
			newFieldtoLayout(mOrganizationEntries, 100, 0, -1);
		}
	};
	
	View.OnClickListener mAddUnifiedBusinessNumberListener = new View.OnClickListener() {
		public void onClick(View v) {
			newFieldtoLayout(mUnifiedBusinessNumberEntries, 14, 0, -1);
		}
	};

	View.OnClickListener mAddNameListener = new View.OnClickListener() {
		public void onClick(View v) {
			newFieldtoLayout(mNameEntries, 1, 0, -1);
		}
	};

	View.OnClickListener mAddDateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Date and birthday share field type 10 and differ only by the subtype passed as the
			// third argument.
			newFieldtoLayout(mDateEntries, 10, 1002, -1);
		}
	};

	View.OnClickListener mAddBirthdayListener = new View.OnClickListener() {
		public void onClick(View v) {
			newFieldtoLayout(mBirthdayEntries, 10, 1001, -1);
		}
	};
	
	View.OnClickListener mAddNoteListener = new View.OnClickListener() {
		public void onClick(View v) {
			newFieldtoLayout(mNoteEntries, 11, 0, -1);
		}
	};
	
	View.OnClickListener mAddSexListener = new View.OnClickListener() {
		public void onClick(View v) {
			newFieldtoLayout(mSexEntries, 12, 0, -1);
		}
	};

	/**
	 * Returns one more than the largest field ID in the current card model, starting from 1, so a
	 * null model or one with no fields gives 2, and IDs 3 and 7 give 8.
	 */
	private int getMaxFieldID(){
		
		int fild_id = 1;
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);	
		if(cardModel!=null){
			for (WCCardField field_info : cardModel.mWCCardField) {
				if(fild_id < field_info.mFieldID)
					fild_id = field_info.mFieldID;
			}	    	
		}
		fild_id++;
		return fild_id;
	}

	@Override
	protected void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		mGlobal = (Global)getApplicationContext();
		// New fields get IDs from here, so they start above every ID already in the card.
		mGlobal.mRecordFieldID = getMaxFieldID();	
		mIsFavorite = false;
		mGlobal.mIsPhotoChange = false;
		
		// In mode 4 the card's bitmaps are loaded up front, once with each flag value, and only
		// when a card model exists.
		if(mGlobal.mEditorMode==4){
			WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
			if(cardModel!=null){
				BitmapUtility.loadBitmap(this, cardModel, false);
				BitmapUtility.loadBitmap(this, cardModel, true);
			}
			
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
	}


	@Override
	protected void onResume() {
		//load the exported account
		CommonUtility.checkExportAccount(this);
		// Entries are cleared before the sections are rebuilt, because onResume runs again after
		// every pause and would otherwise add the same fields twice.
		removeAllEntries();
		switchLayout(this);
		setupSections();
		buildViews();
		super.onResume(); 
		removeDialog(33);
		removeDialog(52);
		removeDialog(51);	
		CommonUtility.initKernelSupportLanguage(this);
	}
	
	/**
	 * Without the call to super, the framework does not restore the view state; onResume rebuilds
	 * the layout anyway.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// deliberately empty
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	removeDialog(29);
		// The edited values are stored here so they survive a recreation of the activity.
		saveLayoutData();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {
				case R.id.udm_save_finish:
					// msg.obj must be a Long; comparing it with a long literal unboxes it, so a
					// null obj throws.
					Long isSaveSuccess = (Long)msg.obj;
					// -1 shows the failure toast and any positive value the success toast; 0 and
					// other negative codes show no toast.
					if (isSaveSuccess == -1L) {
						Toast.makeText(EditorActivity.this, getResources().getString(R.string.editor_save_failed), Toast.LENGTH_SHORT).show();
					} else if (isSaveSuccess > 0) {
						Toast.makeText(EditorActivity.this, getResources().getString(R.string.editor_save_success), Toast.LENGTH_SHORT).show();
					}
					
					// After saving in mode 4 the editor switches to mode 2 and opens the viewer
					// instead of just finishing.
					if(mGlobal.mEditorMode==4){
						mGlobal.mEditorMode = 2;
						CommonUtility.startActivity(EditorActivity.this, ViewerActivity.class, true);    				
    				}else if(Define.isLiteVersion(EditorActivity.this)){
						CommonUtility.checkBuyStatus(EditorActivity.this);
						if(!mGlobal.mIsLitePurchased){    							
							boolean isExportToSystem = PreferenceInfo.getInstance().getExportToSystemValue();
							// An unpurchased lite version shows dialog 48 when the save returned
							// -304, or when it exports to the system outside card holder mode;
							// otherwise it finishes.
							if(isSaveSuccess == -304L||
									(!mGlobal.mCardHolderMode&&isExportToSystem))
		    					showDialog(48);
							else
								finish();
						}else{
							finish();
						}
					}else{
						finish();
					}
					
					removeDialog(110);
				}
		}
	};
	
}
