/*
 * Shows a card image or photo in a SelectImage view and, depending on the shared
 * mGlobal.mPhotoMode, either crops a contact photo or runs recognition on a chosen area of the
 * card. When the mode is 2000, the OK button opens a menu of field kinds; the pick sets
 * mSelectedFieldType, doRecognizeAction starts a RecognizeThread, and that thread posts its
 * outcome through mHandler to finishUnderstanding on the UI thread. In any other mode, OK
 * compresses the clipped bitmap into the card model's photo and marks the card's sync entry as
 * changed. State is shared through the Global application object and the card model returned by
 * CommonUtility.getCardModel, and onResume rebuilds the controls and image each time the screen
 * returns.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.image.SelectImage;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class SelectImageActivity extends Activity
{
	/**
	 * These static fields are shared by every instance of this activity, which lets the static
	 * onInitZoom reach the view and zoom button; they are filled by initPhotoControls,
	 * initRecognizeControls and setActivityLayout, so onInitZoom must not run before one of those.
	 */
	private static SelectImage mSelectImage = null;
	private static ImageButton mRotateButton = null;
	private static ImageButton mZoomButton = null;
	private static ImageButton mSwitchButton = null;
	/**
	 * Zoom state kept as a static field, so it carries over to the next instance of this activity;
	 * true means the zoom button currently offers zoom-out.
	 */
	private static boolean mIsZoomIn = true;
	private static Global mGlobal = null;
	/**
	 * Bitmap decoded from mGlobal.mJpegData; onResume reuses it if it is already loaded, and
	 * onDestroy recycles it.
	 */
	private Bitmap mBitmap = null;
    /**
     * Set by PartialOcrClickListener just before doRecognizeAction runs; that method and the
     * worker thread read it for the field-limit check, the recognizer call and field parsing.
     */
    private short mSelectedFieldType;
    /**
     * Menu labels for the partial recognition list, loaded in onCreate only in mode 2000, which is
     * the only mode whose OK button opens that menu.
     */
    private String[] mAreaRecogItems = null;
    /**
     * Guards doRecognizeAction so a second recognition cannot start while one is running;
     * finishUnderstanding clears it.
     */
    private boolean mIsRecognizing = false;
	/**
	 * Scale of the decoded bitmap relative to the JPEG data, worked out by the same call pattern
	 * as the decode; RecognizeThread passes it to computeRealCoordinate so the chosen on-screen
	 * rectangle maps back to full-image coordinates.
	 */
	private int mImageScale = 1;

    /**
     * Built during construction on the UI thread, so its messages are handled there even when
     * RecognizeThread sends them; this lets finishUnderstanding touch dialogs safely.
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == R.id.udm_recognize_finish)
			{
				// The worker puts a Boolean in msg.obj, and unboxing turns it into the success
				// flag.
				finishUnderstanding((Boolean) msg.obj);
			}
		}
	};
    
    /**
     * Ends a recognition run: dialog 102 is the progress spinner from onCreateDialog, dialog 3 is
     * the failure alert whose OK button finishes the activity, and success closes the screen
     * without setting a result code.
     */
    private void finishUnderstanding(boolean success)
    {
    	mIsRecognizing = false;
    	// removeDialog rather than dismissDialog, so the next run builds a fresh progress dialog.
    	removeDialog(102);
    	if (!success)
    	{
    		showDialog(3);
    	}
    	else
    	{
    		finish();
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Application-wide state; the class relies on it being the Global subclass, or this cast
		// throws.
		mGlobal = (Global) getApplicationContext();

		setContentView(R.layout.select_image);
		
	    // On recreation after a state save, any bitmap held by this instance is recycled so the
	    // image is decoded again from the current data.
	    if (savedInstanceState != null)
	    {
	    	if (mBitmap != null && !mBitmap.isRecycled())
			{
				mBitmap.recycle();
				mBitmap = null;
			}
	    }
	    
		if (mGlobal.mPhotoMode == 2000)
		{
			// The area menu labels are only needed on the recognition path.
			mAreaRecogItems = getResources().getStringArray(R.array.AREA_RECOG_ITEM_ARRAY);
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
  			// Refreshes both sides' recognition languages from saved preferences so each run
  			// starts from the user's last choice.
  			ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang = PreferenceInfo.getRecognizeLanguage(SelectImageActivity.this, false);			
  			ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang = PreferenceInfo.getRecognizeLanguage(SelectImageActivity.this, true);
			// Recognition always starts on the front image; the switch button can later move to
			// the rear.
			mGlobal.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
			
			// select image from front
			mGlobal.mIsSwitchToBackImage = false;
		}
		
		// NO IMAGE
   	    if (mGlobal.mJpegData == null)
   	    {
   	    	finish();
   	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Defaults to true, so MENU and SEARCH are consumed here and do nothing.
		boolean ret = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Leaving from photo mode restores mode 2000 and reports cancel to the caller, like
			// onCancelButtonClick but without resetting the photo direction.
			if (mGlobal.mPhotoMode != 2000)
		    {
		        mGlobal.mPhotoMode = 2000;
		        setResult(RESULT_CANCELED);
		    }

			// After finish this case falls into default, so super.onKeyDown also sees the BACK key
			// and its return value is the one reported.
			finish();
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Brings the view back to its base zoom after a rotation or other change handled by this
		// activity.
		mSelectImage.resetZoom();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Both branches rebuild listeners and labels first, so the view reference and buttons
		// exist before the image is pushed into the view.
		if (mGlobal.mPhotoMode == 2000)
		{
			initRecognizeControls();
			updateCardImage(false);
		}
		else
		{
			initPhotoControls();
			updatePhotoImage();
		}
	}

	/**
	 * Loads the image for the current side into the view. With isSwitch false and a bitmap already
	 * held, that bitmap is reused at rotation 0; with isSwitch true, the side chosen by
	 * mGlobal.mIsSwitchToBackImage supplies new JPEG data and the language label is refreshed. Any
	 * decode failure or exception shows a toast and finishes the activity.
	 */
	private void updateCardImage(boolean isSwitch)
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		// Starts from the front side's portrait flag and direction, then swaps to the rear ones
		// when the back image is selected.
		boolean IsPortCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
		int getDirection = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
		if (mGlobal.mIsSwitchToBackImage)
		{
			IsPortCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
			getDirection = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
		}
		
		if (mGlobal.mCardHolderMode == false)
		{
			if (IsPortCardImage)
			{
				switch (getDirection)
				{
				case 0:
				case 1:
					break;
				case 2:
				case 3:
					break;
				default:
					break;
				}
			}
		}
		
		if (mBitmap != null && mSelectImage != null && isSwitch == false)
		{
			mSelectImage.setImage(mBitmap, 0);
		}
		else if (mGlobal.mJpegData != null)
		{
			try
			{
				// Recycles the old bitmap before decoding a new one so two full bitmaps are not
				// held at once.
				if (mBitmap != null && !mBitmap.isRecycled())
				{
					mBitmap.recycle();
					mBitmap = null;
				}
				
		  		if (isSwitch == true)
				{
					// Copies the chosen side's bytes into mGlobal.mJpegData, which the decode
					// below and other screens read.
					if (mGlobal.mIsSwitchToBackImage)
					{
						mGlobal.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageRear;
					}
					else
					{
						mGlobal.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
					}
					
					TextView ptrLanguageTextView = (TextView)findViewById(R.id.select_image_textview_language);
					if (ptrLanguageTextView != null)
					{										
						// The label's position index comes from the front preference unless the
						// card model's mSwitchSide equals 2, when the rear preference is used; the
						// index selects a name from mGlobal.mSupportRecogLangName.
						int pos = PreferenceInfo.getRecognizeLanguagePosition(SelectImageActivity.this, false);
						if (ptrCardModel.mWCCardRecogInfo.mSwitchSide == 2)
						{						
							pos = PreferenceInfo.getRecognizeLanguagePosition(SelectImageActivity.this, true);						
						}
						ptrLanguageTextView.setText(mGlobal.mSupportRecogLangName.get(pos));
					}
				}
				
				// Screen width and height bound the decode size so the bitmap fits the display.
				Display getDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
				
				mImageScale = BitmapUtility.getBitmapScaleFromData(mGlobal.mJpegData, getDisplay.getWidth(), getDisplay.getHeight());
				
				mBitmap = BitmapUtility.loadBitmapFromData(mGlobal.mJpegData, getDisplay.getWidth(), getDisplay.getHeight());
				// A bitmap taller than wide marks the current side as portrait in the preview
				// control; any other bitmap, including a null one, clears that side's flag in the
				// else branch.
				if (mBitmap != null && mBitmap.getHeight() > mBitmap.getWidth())
				{
					if (mGlobal.mIsSwitchToBackImage)
					{
						mGlobal.mImagePreviewControl.mIsPortRearCardImage = true;
					}
					else
					{				
						mGlobal.mImagePreviewControl.mIsPortFrontCardImage = true;
					}
					
					if (mGlobal.mCardHolderMode == false)
					{	
						int getPortDirection = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
						if (mGlobal.mIsSwitchToBackImage)
						{
							// for port
							getPortDirection = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;						
						}
						
						switch (getPortDirection)
						{	
						case 0:
						case 3:
							break;
						case 1:
						case 2:
							break;
						default:
							break;
						}
					}
				}
				else
				{
					if (mGlobal.mIsSwitchToBackImage)
					{
						mGlobal.mImagePreviewControl.mIsPortRearCardImage = false;
						byte mCardImageRearDirection = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
					}
					else
					{
						mGlobal.mImagePreviewControl.mIsPortFrontCardImage = false;
						byte mCardImageFrontDirection = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;			
					}
				}
				// Rotation 0 is passed here; only the photo path restores a saved direction.
				if (mBitmap != null && mSelectImage != null)
				{
					mSelectImage.setImage(mBitmap, 0);
				}
				
				// A null decode result means the data could not be read, so the user is told and
				// the screen closes.
				if (mBitmap == null)
				{
					Toast.makeText(this, getResources().getString(R.string.image_preview_load_businesscard_failed),
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
			catch (Exception e)
			{
				Toast.makeText(this, getResources().getString(R.string.image_preview_load_businesscard_failed),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.image_preview_load_businesscard_failed),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Photo path of onResume. When a bitmap is already loaded, the view's current rotation is
	 * saved into the card model's mPhotoDirection and reapplied, so a turn made before pausing
	 * survives. Otherwise the JPEG data is decoded to screen size and shown at the stored
	 * direction; missing data, a failed decode or an exception shows a toast and finishes.
	 */
	private void updatePhotoImage()
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		if (mBitmap != null && mSelectImage != null)
		{
			ptrCardModel.mWCCardInfo.mPhotoDirection = mSelectImage.getRotate();
			mSelectImage.setImage(mBitmap, ptrCardModel.mWCCardInfo.mPhotoDirection);
		}
		else if (mGlobal.mJpegData != null)
		{
			try
			{
				if (mBitmap != null && !mBitmap.isRecycled())
				{
					mBitmap.recycle();
					mBitmap = null;
				}

				Display getDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
				// Scale and bitmap come from the same data and screen size, so mImageScale matches
				// the bitmap that the view displays.
				mImageScale = BitmapUtility.getBitmapScaleFromData(mGlobal.mJpegData, getDisplay.getWidth(), getDisplay.getHeight());
				mBitmap = BitmapUtility.loadBitmapFromData(mGlobal.mJpegData, getDisplay.getWidth(), getDisplay.getHeight());
				if (mBitmap != null && mSelectImage != null)
				{
					mSelectImage.setImage(mBitmap, ptrCardModel.mWCCardInfo.mPhotoDirection);
				}
				
				if (mBitmap == null)
				{
					Toast.makeText(this, getResources().getString(R.string.image_preview_load_businesscard_failed),
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
			catch (Exception e)
			{
				Toast.makeText(this, getResources().getString(R.string.image_preview_load_businesscard_failed),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.image_preview_load_businesscard_failed),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds three dialogs by id: 102 is a spinner that the user cannot cancel, 3 reports failed
	 * recognition and closes the activity on OK or BACK, and 44 warns about the field limit and
	 * removes itself on OK or BACK so it is rebuilt on the next showDialog. Any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 102:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.image_preview_recognize_businesscard_wait));
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the spinner stays until finishUnderstanding removes it from the
			// UI thread.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;

		case 3:
			AlertDialog.Builder builder2;
			Context mContext2 = this;
		    
		    builder2 = new AlertDialog.Builder(mContext2);
		    
		    dialog = builder2.setIcon(R.drawable.bcr_logo) // icon
		    .setTitle(getResources().getString(R.string.app_name)) // title
		    .setMessage(getResources().getString(R.string.image_preview_recognize_businesscard_failed)) // message
		    .setPositiveButton(
		    		getResources().getString(R.string.common_ok_label),
		    		new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
		    				finish();
		    			}
		    		}
		    )
		    .setOnKeyListener(
		    		new DialogInterface.OnKeyListener()
		    		{
		    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		    			{
		    				// Returning false below leaves BACK to the dialog's normal handling as
		    				// well, after finish is requested.
		    				if (keyCode == KeyEvent.KEYCODE_BACK)
		    				{
		    					finish();
		    				}
		    				return false;
		    			}
		    		}
		    )
		    .create();
		    break;
		case 44:
			AlertDialog.Builder builder1;
			Context mContext1 = SelectImageActivity.this;
		    
			builder1 = new AlertDialog.Builder(mContext1);
		    
		    dialog = builder1.setIcon(R.drawable.bcr_logo) // icon
		    .setTitle(getResources().getString(R.string.app_name)) // title
		    .setMessage(getResources().getString(R.string.editor_max_field_warning)) // message
		    .setPositiveButton(
		    		getResources().getString(R.string.common_ok_label),
		    		new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int whichButton) 
		    			{
	    					// removeDialog discards the cached instance, so a later showDialog(44)
	    					// creates a new one.
	    					removeDialog(44);
		    			}
		    		}
		    )
		    .setOnKeyListener(
		    		new DialogInterface.OnKeyListener()
		    		{
		    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		    			{
		    				if (keyCode == KeyEvent.KEYCODE_BACK)
		    				{
			    				removeDialog(44);
		    				}
		    				return false;
		    			}
		    		}
		    )
		    .create();
		    break;		    
		}

		return dialog;
	}

	@Override
	protected void onDestroy()
	{
		// Releases the view's resources and the decoded bitmap; mBitmap is set to null even if it
		// was already recycled.
		super.onDestroy();
		if (mSelectImage != null)
		{
			mSelectImage.release();
		}
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/**
	 * Sets up the photo-mode controls: the OK area saves the clipped photo, the language area is
	 * hidden, and the cancel area keeps its cancel label and reverts the photo.
	 */
	private void initPhotoControls()
	{
		mSelectImage = (SelectImage) findViewById(R.id.select_image_view);
		// ================================================================================
		// initialize the zoom/rotate/switch buttons
		// ================================================================================
		setActivityLayout(this);

		// Focus goes to the image view so key events reach it first.
		mSelectImage.requestFocus();

		// ================================================================================
		// initialize mOKLinearLayout's icon/text region
		// ================================================================================
		LinearLayout ptrOKLayout = (LinearLayout) findViewById(R.id.select_image_layout_ok);
		if (ptrOKLayout != null)
		{
			ptrOKLayout.setOnClickListener(okClickListener);
			ptrOKLayout.setOnFocusChangeListener(okFocusListener);
			ptrOKLayout.setOnTouchListener(okTouchListener);
		}
		TextView ptrOKTextView = (TextView) findViewById(R.id.select_image_textview_ok);
		if (ptrOKTextView != null)
		{
			ptrOKTextView.setText(R.string.common_ok_label);
		}

		// ================================================================================
		// initialize mLanguageLinearLayout's icon/text region
		// ================================================================================
		LinearLayout ptrLanguageLayout = (LinearLayout) findViewById(R.id.select_image_layout_language);
		if (ptrLanguageLayout != null)
		{
			// INVISIBLE rather than GONE, so the language area still takes up its space in the
			// layout.
			ptrLanguageLayout.setVisibility(View.INVISIBLE);
		}
		// ================================================================================
		// initialize mCancelLinearLayout's icon/text region
		// ================================================================================
		LinearLayout ptrCancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_cancel);
		if (ptrCancelLayout != null)
		{
			ptrCancelLayout.setOnClickListener(cancelClickListener);
			ptrCancelLayout.setOnFocusChangeListener(cancelFocusListener);
			ptrCancelLayout.setOnTouchListener(cancelTouchListener);	
		}
		TextView cancelTextView = (TextView) findViewById(R.id.select_image_textview_cancel);
		if (cancelTextView != null)
		{
			cancelTextView.setText(R.string.common_cancel_label);
		}
	}

	/**
	 * Sets up the recognition-mode controls: the OK area is relabelled for recognition and opens
	 * the area menu, the language area shows the current language, and the cancel area reads back.
	 */
	private void initRecognizeControls()
	{
		mSelectImage = (SelectImage) findViewById(R.id.select_image_view);

		// ================================================================================
		// initialize the zoom/rotate/switch buttons
		// ================================================================================
		setActivityLayout(this);

		mSelectImage.requestFocus();

		// ================================================================================
		// initialize mRecognizeLinearLayout's icon/text region
		// ================================================================================
		LinearLayout ptrRecognizeLayout = (LinearLayout) findViewById(R.id.select_image_layout_ok);
		if (ptrRecognizeLayout != null)
		{
			ptrRecognizeLayout.setOnClickListener(okClickListener);
			ptrRecognizeLayout.setOnFocusChangeListener(okFocusListener);
			ptrRecognizeLayout.setOnTouchListener(okTouchListener);
		}
		TextView ptrRecognizeTextView = (TextView) findViewById(R.id.select_image_textview_ok);
		if (ptrRecognizeTextView != null)
		{
			ptrRecognizeTextView.setText(R.string.common_recognize_label);
		}

		// ================================================================================
		// initialize mLanguageLinearLayout's icon/text region
		// ================================================================================
		LinearLayout ptrLanguageLayout = (LinearLayout) findViewById(R.id.select_image_layout_language);
		if (ptrLanguageLayout != null)
		{
			ptrLanguageLayout.setOnClickListener(languageClickListener);
			ptrLanguageLayout.setOnFocusChangeListener(languageFocusListener);
			ptrLanguageLayout.setOnTouchListener(languageTouchListener);
			// With only one supported language there is nothing to choose, so the layout and label
			// are disabled.
			if (mGlobal.mSupportLangCount == 1){
				ptrLanguageLayout.setEnabled(false);
			}
		}
		TextView ptrLanguageTextView = (TextView) findViewById(R.id.select_image_textview_language);
		if (ptrLanguageTextView != null)
		{
			// The label is filled only when a card model exists; the listeners are attached either
			// way.
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(SelectImageActivity.this);
			
			if (ptrCardModel != null)
			{
				int pos = PreferenceInfo.getRecognizeLanguagePosition(SelectImageActivity.this, false);
				// Same side rule as in updateCardImage: mSwitchSide equal to 2 reads the rear
				// preference.
				if (ptrCardModel.mWCCardRecogInfo.mSwitchSide == 2)
				{
					pos = PreferenceInfo.getRecognizeLanguagePosition(SelectImageActivity.this, true);
				}
				ptrLanguageTextView.setText(mGlobal.mSupportRecogLangName.get(pos));
			}

			// The text view gets the same listeners as its layout, so tapping either part opens
			// the language list.
			ptrLanguageTextView.setOnClickListener(languageClickListener);
			ptrLanguageTextView.setOnTouchListener(languageTouchListener);
			ptrLanguageTextView.setOnFocusChangeListener(languageFocusListener);
			if (mGlobal.mSupportLangCount == 1){
				ptrLanguageTextView.setEnabled(false);
			}
		}


		// ================================================================================
		// initialize mCancelLinearLayout's icon/text region
		// ================================================================================
		LinearLayout ptrCancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_cancel);
		if (ptrCancelLayout != null)
		{
			ptrCancelLayout.setOnClickListener(cancelClickListener);
			ptrCancelLayout.setOnFocusChangeListener(cancelFocusListener);
			ptrCancelLayout.setOnTouchListener(cancelTouchListener);
		}
		TextView ptrCancelTextView = (TextView) findViewById(R.id.select_image_textview_cancel);
		if (ptrCancelTextView != null)
		{
			ptrCancelTextView.setText(R.string.common_back_label);
		}
	}

	/**
	 * Shows or hides the toolbar buttons for the current mode. In mode 2000, zoom is wired but
	 * hidden, rotate is hidden, and switch is shown only when the card's "Back.jpg" file exists.
	 * In other modes, only rotate is shown and wired. The separator is hidden in both modes; the
	 * context argument is used only to resolve the rear file path.
	 */
	public void setActivityLayout(Context context)
	{
		if (mGlobal.mPhotoMode == 2000)
		{
			mZoomButton = (ImageButton) findViewById(R.id.select_image_button_zoom);
			if (mZoomButton != null)
			{
				mZoomButton.setImageResource(R.drawable.image_preview_zoomout_btn);
				mZoomButton.setOnClickListener(mZoomClickListener);
				mZoomButton.setOnTouchListener(mZoomTouchListener);
				mZoomButton.setOnFocusChangeListener(mZoomFocusChangeListener);
				// The listeners stay attached, so showing this button later is enough to make it
				// work.
				mZoomButton.setVisibility(View.GONE);
			}
	
			mRotateButton = (ImageButton) findViewById(R.id.select_image_button_rotate);
			if (mRotateButton != null)
			{
				mRotateButton.setVisibility(View.GONE);
			}
	
			mSwitchButton = (ImageButton) findViewById(R.id.select_image_button_switch);
			if (mSwitchButton != null)
			{
				mSwitchButton.setOnClickListener(mSwitchClickListener);
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
				if (ptrCardModel != null)
				{
					// hide the switch button when the card has no rear image
					String getFileName = CommonUtility.getAbsoluteFileName(context, 0, ptrCardModel.mWCCardInfo.mCardID, "Back.jpg");
					File ptrFile = new File(getFileName);
					if (ptrFile == null || ptrFile.exists() == true)
					{
						mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
					}
					else
					{
						// Without a rear file there is nothing to switch to, so the button is
						// removed from the layout.
						mSwitchButton.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		{
			mZoomButton = (ImageButton) findViewById(R.id.select_image_button_zoom);
			if (mZoomButton != null)
			{
				mZoomButton.setVisibility(View.GONE);
			}
	
			mRotateButton = (ImageButton) findViewById(R.id.select_image_button_rotate);
			if (mRotateButton != null)
			{
				mRotateButton.setImageResource(R.drawable.image_preview_rotate_right_btn);
				mRotateButton.setOnClickListener(mRotateClickListener);
				mRotateButton.setOnTouchListener(mRotateTouchListener);
				mRotateButton.setOnFocusChangeListener(mRotateFocusChangeListener);
			}
	
			mSwitchButton = (ImageButton) findViewById(R.id.select_image_button_switch);
			if (mSwitchButton != null)
			{
				mSwitchButton.setVisibility(View.GONE);
			}
		}
		ImageButton ptrSepartorButton = (ImageButton) findViewById(R.id.select_image_button_separator);
		if (ptrSepartorButton != null)
		{
			ptrSepartorButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles between the two zoom levels and swaps the icon to show the next action; mIsZoomIn is
	 * flipped after each change, so two taps return to the starting level.
	 */
	private void onZoomButtonClick()
	{
		if (mIsZoomIn)
		{
			mSelectImage.doZoomOut();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
			mIsZoomIn = false;
		}
		else
		{
			mSelectImage.doZoomIn();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
			mIsZoomIn = true;
		}
	}

	/**
	 * Reapplies the current zoom state without toggling it, for example to restore the last level
	 * after the view is reset; it relies on the static view and button already being set.
	 */
	public static void onInitZoom()
	{
		if (mIsZoomIn)
		{
			mSelectImage.doZoomIn();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
		}
		else
		{
			mSelectImage.doZoomOut();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
		}
	}

	private void onRightRotateButtonClick()
	{
		// Passes 90 to the view's rotateTo; the view's getRotate result is what updatePhotoImage
		// later stores as mPhotoDirection.
		mSelectImage.rotateTo(90);
	}

	/**
	 * Photo-mode OK. It clips the visible image, stores it as JPEG at quality 75 in the card's
	 * photo, resets the direction to 0 because the rotation is now baked into the pixels, and
	 * marks the card as changed. Mode 2000 is restored first, and RESULT_OK is returned even if an
	 * IOException stops the save part way.
	 */
	private void onOkButtonClick()
	{
		mGlobal.mPhotoMode = 2000;
		try
		{
			if (mSelectImage != null)
			{
				Bitmap ptrBitmap = mSelectImage.getClipBitmap();
				if (ptrBitmap != null)
				{
					ByteArrayOutputStream getStream = new ByteArrayOutputStream();
					if (getStream != null)
					{
						ptrBitmap.compress(Bitmap.CompressFormat.JPEG, 75, getStream);
						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
						if (ptrCardModel.mWCCardInfo.mPhotoImage != null)
						{
							ptrCardModel.mWCCardInfo.mPhotoImage = null;
						}

						// Modify card photo
						ptrCardModel.mWCCardInfo.mPhotoImage = new byte[getStream.toByteArray().length];
						System.arraycopy(getStream.toByteArray(), 0, ptrCardModel.mWCCardInfo.mPhotoImage, 0, getStream.toByteArray().length);
						getStream.close();

						// Modify photo direction
						ptrCardModel.mWCCardInfo.mPhotoDirection = 0;

						// Editor Information Changed
						mGlobal.mIsPhotoChange = true;
                        ptrCardModel.mWCCardInfo.mModifiedTime = DateUtility.getNowDateInfo();

						SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(SelectImageActivity.this, true);
						SyncEntry getSyncEntry = SyncUtility.querySyncContact(this, mySQL, ptrCardModel.mWCCardInfo.mCardID);
						// A card with a sync entry gets a new modified time, status 1, and an
						// empty photo ETag. An action of 0 becomes 2 when mGoogleID is null or
						// empty, and 1 otherwise; any other action is left as it is.
						if (getSyncEntry != null)
						{
							getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
							getSyncEntry.mStatus = 1;
							getSyncEntry.mPhotoETag = "";
							if (getSyncEntry.mAction == 0)
							{
								if (getSyncEntry.mGoogleID == null || getSyncEntry.mGoogleID.length() == 0)
								{
									getSyncEntry.mAction = 2;
								}
								else
								{
									getSyncEntry.mAction = 1;
								}
							}
							SyncUtility.updateSyncContactByLocal(SelectImageActivity.this, mySQL, getSyncEntry);
						}
					}
				}
			}
		}
		catch (IOException e)
		{

		}

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Offers the supported recognition languages when there is more than one.
	 * mSupportRecogLangName and mSupportRecogLangTable are read with the same index, so they must
	 * stay in matching order. The pick updates the label, stores the language code on the side
	 * currently shown, and saves it as that side's preference.
	 */
	private void onLanguageButtonClick()
	{
		if (mGlobal.mSupportLangCount >1){
			String[] showSupportLang = new String[mGlobal.mSupportRecogLangName.size()];
			mGlobal.mSupportRecogLangName.toArray(showSupportLang);
			new AlertDialog.Builder(this)
			.setItems(showSupportLang,
					new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						TextView ptrLanguageTextView = (TextView)findViewById(R.id.select_image_textview_language);
						if (ptrLanguageTextView != null)
						{
							ptrLanguageTextView.setText(mGlobal.mSupportRecogLangName.get(which));
							WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(SelectImageActivity.this);
							if (ptrCardModel != null)
							{
								if (mGlobal.mIsSwitchToBackImage)
								{
									// The rear side uses its own preference setter, so front and
									// rear languages are kept separate.
									ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang = mGlobal.mSupportRecogLangTable.get(which).intValue();
									PreferenceInfo.setRearRecognizeLanguage(SelectImageActivity.this, ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang);
								}
								else
								{
									ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang  = mGlobal.mSupportRecogLangTable.get(which).intValue();
									PreferenceInfo.setRecognizeLanguage(SelectImageActivity.this, ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
								}
							}
						}
			}
			}).show();
			}
	}

	/**
	 * Photo-mode cancel: the direction is reset to 0 so a rotation done here is not kept, mode
	 * 2000 is restored, and the caller gets RESULT_CANCELED.
	 */
	private void onCancelButtonClick()
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		if (ptrCardModel != null)
		{
			ptrCardModel.mWCCardInfo.mPhotoDirection = 0;
		}

		mGlobal.mPhotoMode = 2000;
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * Starts recognition for mSelectedFieldType unless the card already has the maximum number of
	 * fields of that type, in which case dialog 44 is shown. The mIsRecognizing flag is set on the
	 * UI thread before the worker starts, so another menu pick during the run does nothing. Editor
	 * mode 2 is changed to 5 before the thread starts.
	 */
	private void doRecognizeAction( final Context context)
	{	
	    boolean isOver = WCXF_Utility.haveOverMaxFieldNumberByType(context, mSelectedFieldType);
		if (isOver)
	    {
	    	showDialog(44);
	    }
	    else
	    {
			if (mIsRecognizing == false)
			{
				// The spinner is shown before the thread starts, so it is up before
				// finishUnderstanding can remove it.
				showDialog(102);
				mIsRecognizing = true;
				if (mGlobal.mEditorMode == 2)
				{
					mGlobal.mEditorMode = 5;
				}
				
		        RecognizeThread recognizeThread = new RecognizeThread();
		        if (recognizeThread != null)
		        {
		        	recognizeThread.start();
		        }
		        else
		        {
		        	removeDialog(102);
		        	showDialog(3);
		        }
			}
	    }
	}
    /**
     * Opens the list of recognisable field kinds; the list position decides the field type in
     * PartialOcrClickListener, and BACK is handled by PartialOcrKeyListener.
     */
    private void onPartialOCRButtonClick()
	{
		new AlertDialog.Builder(this).setItems(mAreaRecogItems, new PartialOcrClickListener()).setOnKeyListener(new PartialOcrKeyListener()).show();
	}
	
	/**
	 * Runs one recognition off the UI thread. It opens the native SDK with the app data directory,
	 * loads the side's binary bitmap, maps the selected rectangle to image coordinates, and
	 * recognises that region into the side's result buffer. It then frees the native bitmap and
	 * disconnects, and always posts a Boolean result to mHandler; a missing card model or any
	 * exception leaves that result false.
	 */
	class RecognizeThread extends Thread
	{
		@Override
		public void run()
		{
			if (mHandler != null)
			{
				boolean bSuccess = false;
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(SelectImageActivity.this);
				if (ptrCardModel != null)
				{
					String path = getApplicationInfo().dataDir + File.separator;
					// The path ends with a separator and is passed as the platform default
					// encoding's bytes.
					JNISDK.Connect(path.getBytes());
					try
					{
						int getRtnCode = -1;
						if (mGlobal.mIsSwitchToBackImage)
						{
							// Rear Image
			            	getRtnCode = BitmapUtility.loadBinaryBitmap(SelectImageActivity.this, ptrCardModel, true);
						}
						else
						{
			            	getRtnCode = BitmapUtility.loadBinaryBitmap(SelectImageActivity.this, ptrCardModel, false);
						}
						// A negative code from loadBinaryBitmap skips recognition but still
						// reaches the clean-up below.
						if (mSelectImage != null && getRtnCode >= 0)
						{
							// Transfer LCD region to CCD region
							mSelectImage.computeRealCoordinate(mImageScale);
							
							// When the UI language equals 1, the translation language is taken
							// from the export-language preference before the call.
							if (Define.getUILanguage(SelectImageActivity.this) == 1){
								ptrCardModel.mWCCardRecogInfo.mCardTranslateLang = PreferenceInfo.getInstance().getExportLang(SelectImageActivity.this);
							}
 
							int getCode = -1;
							int getRecogLang = ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
							if (mGlobal.mIsSwitchToBackImage)
							{
								getRecogLang = ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;
								if (ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult == null)
								{
									// Each side's 2048-char result buffer is allocated on first
									// use and reused by later runs.
									ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];
								}
								getCode = JNISDK.ScanEye_BizCard(
										ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult,
										(byte) 0, 
										(byte) getRecogLang,
										(byte) ptrCardModel.mWCCardRecogInfo.mCardTranslateLang, 
										(char) mSelectedFieldType, 
										mSelectImage.mRecogRect.left, 
										mSelectImage.mRecogRect.top, 
										mSelectImage.mRecogRect.right, 
										mSelectImage.mRecogRect.bottom);
							}
							else
							{
								if (ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult == null)
								{
									ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];
								}
								getCode = JNISDK.ScanEye_BizCard(
										ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult,
										(byte) 0,
										(byte) getRecogLang,
										(byte) ptrCardModel.mWCCardRecogInfo.mCardTranslateLang, 
										(char) mSelectedFieldType, 
										mSelectImage.mRecogRect.left, 
										mSelectImage.mRecogRect.top, 
										mSelectImage.mRecogRect.right, 
										mSelectImage.mRecogRect.bottom);
							}
							// A non-negative code counts as success; the parser then reads the
							// fields of the selected type from the side's result, with the last
							// flag telling it whether the rear side was used.
							if (getCode >= 0)
							{
								bSuccess = true;
								if (mGlobal.mIsSwitchToBackImage)
								{
									WCXF_Utility.parseRecognizeFields(SelectImageActivity.this, ptrCardModel, true, false, false, mSelectedFieldType, true);
								}
								else
								{
									WCXF_Utility.parseRecognizeFields(SelectImageActivity.this, ptrCardModel, true, false, false, mSelectedFieldType, false);
								}
							}
						}
					
						// The native bitmap is freed and the side's binarize flag cleared,
						// whatever the outcome, on the normal path.
						JNISDK.FreeBinaryBitmap();
						if (mGlobal.mIsSwitchToBackImage)
						{
							ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
						}
						else
						{
							ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
						}
					}
					catch (Exception e)
					{

					}
					// Runs after the catch too, so the SDK is disconnected even when recognition
					// throws.
					JNISDK.Disconnect();
				}
				// Sent even when the card model is null, so the spinner is always removed and the
				// flag always cleared.
				mHandler.obtainMessage(R.id.udm_recognize_finish, bSuccess).sendToTarget();
			}
		}
	}

	// ================================================================================
	private View.OnClickListener mZoomClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			onZoomButtonClick();
		}
	};

	/**
	 * Swaps the zoom icon to its pressed or normal look; the icon follows mIsZoomIn so it always
	 * shows the action the next tap will take.
	 */
	private View.OnTouchListener mZoomTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (mIsZoomIn)
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomout_focus);
				}
				else
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomin_focus);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsZoomIn)
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
				}
				else
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
				}
				break;
			}
			// Returns false so the button still gets the touch and fires its click listener.
			return false;
		}
	};

	/**
	 * Same icon rule as the touch listener, for keyboard or trackball focus.
	 */
	private View.OnFocusChangeListener mZoomFocusChangeListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (mIsZoomIn)
			{
				if (hasFocus)
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomout_focus);
				}
				else
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
				}
			}
			else
			{
				if (hasFocus)
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomin_focus);
				}
				else
				{
					mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
				}

			}
		}
	};

	// ================================================================================

	private View.OnClickListener mRotateClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			onRightRotateButtonClick();
		}
	};

	/**
	 * Gives the rotate button pressed and normal icons; returning false lets the click through.
	 */
	private View.OnTouchListener mRotateTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mRotateButton.setImageResource(R.drawable.image_preview_rotate_right_focus);
				break;
			case MotionEvent.ACTION_UP:
				mRotateButton.setImageResource(R.drawable.image_preview_rotate_right_normal);
				break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener mRotateFocusChangeListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
				mRotateButton.setImageResource(R.drawable.image_preview_rotate_right_focus);
			}
			else
			{
				mRotateButton.setImageResource(R.drawable.image_preview_rotate_right_normal);
			}
		}
	};

	/**
	 * Flips between front and rear, then reloads with isSwitch true so the other side's data is
	 * decoded instead of reusing the current bitmap.
	 */
	private View.OnClickListener mSwitchClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Equivalent to negating the flag: true becomes false and false becomes true.
			mGlobal.mIsSwitchToBackImage = (mGlobal.mIsSwitchToBackImage == true) ? false : true;
			updateCardImage(true);
		}
	};

	// ================================================================================
	private View.OnClickListener okClickListener = new View.OnClickListener()
	{
		// One OK area serves both modes: mode 2000 opens the field menu, any other mode saves the
		// photo.
		public void onClick(View view)
		{
			if (mGlobal.mPhotoMode == 2000)
			{
				onPartialOCRButtonClick();
			}
			else
			{
				onOkButtonClick();
			}
		}
	};

	/**
	 * Focus highlighting is applied to the view that changed focus.
	 */
	private View.OnFocusChangeListener okFocusListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
				view.setBackgroundResource(R.drawable.image_preview_button_down);
			}
			else
			{
				view.setBackgroundResource(R.drawable.image_preview_button_normal);
			}
		}
	};

	/**
	 * The layout is looked up by id on every touch; the listener is attached only to the OK
	 * layout, so this is the view that was touched.
	 */
	private View.OnTouchListener okTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			LinearLayout okLayout = (LinearLayout) findViewById(R.id.select_image_layout_ok);
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				okLayout.setBackgroundResource(R.drawable.image_preview_button_down);
				break;
			case MotionEvent.ACTION_UP:
				okLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
				break;
			}
			return false;
		}
	};

	// ================================================================================

	private View.OnClickListener languageClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			onLanguageButtonClick();
		}
	};

	private View.OnFocusChangeListener languageFocusListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
				view.setBackgroundResource(R.drawable.image_preview_button_down);
			}
			else
			{
				view.setBackgroundResource(R.drawable.image_preview_button_normal);
			}
		}
	};

	/**
	 * Attached to both the language layout and its text view; either way it is the layout whose
	 * background changes, so touching the label highlights the whole area.
	 */
	private View.OnTouchListener languageTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_language);
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_down);
				break;
			case MotionEvent.ACTION_UP:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
				break;
			}
			return false;
		}
	};

	// ================================================================================

	private View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		// In mode 2000 the activity simply closes with no result set; in photo mode,
		// onCancelButtonClick also resets the direction and reports cancel.
		public void onClick(View view)
		{
			if (mGlobal.mPhotoMode == 2000)
			{
				finish();
			}
			else
			{
				onCancelButtonClick();
			}
		}
	};

	private View.OnFocusChangeListener cancelFocusListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
				view.setBackgroundResource(R.drawable.image_preview_button_down);
			}
			else
			{
				view.setBackgroundResource(R.drawable.image_preview_button_normal);
			}
		}
	};

	private View.OnTouchListener cancelTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_cancel);
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_down);
				break;
			case MotionEvent.ACTION_UP:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
				break;
			}
			return false;
		}
	};

	/**
	 * Maps the chosen menu position to a field type code and starts recognition. Several positions
	 * choose between two codes by the current side's language: for position 0, a language of 2
	 * gives 5051 and a language of 3 gives 5063. Positions above 10 keep the default 5063.
	 */
	private final class PartialOcrClickListener implements DialogInterface.OnClickListener
	{
		public PartialOcrClickListener()
		{
		}
		public void onClick(DialogInterface dialog, int which)
		{
			// The dialog is dismissed first so the progress spinner from doRecognizeAction is not
			// shown over the menu.
			if (dialog != null)
			{
				dialog.dismiss();
			}
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(SelectImageActivity.this);
			if (ptrCardModel != null)
			{
				// The language comes from the side currently shown, as in RecognizeThread.
				int getRecogLanguage = ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
				if (mGlobal.mIsSwitchToBackImage)
				{
					getRecogLanguage = ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;
				}
				
				// default recognize type
				mSelectedFieldType = 5063;
				// set general asia language
				boolean isAsiaLanguage = (getRecogLanguage == 0 || getRecogLanguage == 2 || getRecogLanguage == 1 || getRecogLanguage == 15 || getRecogLanguage == 16) ? true
						: false;
				switch (which)
				{
				case 0:
					if (isAsiaLanguage)
					{
						mSelectedFieldType = 5051;
					}
					else
					{
						mSelectedFieldType = 5063;
					}
					break;
				case 1:
					mSelectedFieldType = 5055;
					break;
				case 2:
					mSelectedFieldType = 5056;
					break;
				case 3:
					mSelectedFieldType = 5058;
					break;
				case 4:
					mSelectedFieldType = 5059;
					break;
				case 5:
					mSelectedFieldType = 5070;
					break;
				case 6:
					if (isAsiaLanguage)
					{
						mSelectedFieldType = 5054;
					}
					else
					{
						mSelectedFieldType = 5066;
					}
					break;
				case 7:
					if (isAsiaLanguage)
					{
						mSelectedFieldType = 5053;
					}
					else
					{
						mSelectedFieldType = 5065;
					}
					break;
				case 8:
					if (isAsiaLanguage)
					{
						mSelectedFieldType = 5071;
					}
					else
					{
						mSelectedFieldType = 5072;
					}
					break;
				case 9:
					if (isAsiaLanguage)
					{
						mSelectedFieldType = 5052;
					}
					else
					{
						mSelectedFieldType = 5064;
					}
					break;
				case 10:
					mSelectedFieldType = 5061;
					break;
				default:
					break;
				}
				// Runs even for positions with no case, using the default type.
				doRecognizeAction(SelectImageActivity.this);
			}
		}
	}

	/**
	 * Consumes BACK and closes only the menu; every other key returns false and is left to the
	 * dialog.
	 */
	private final class PartialOcrKeyListener implements DialogInterface.OnKeyListener
	{
		public PartialOcrKeyListener()
		{
		}
		public boolean onKey(DialogInterface view, int keyCode, KeyEvent keyEvent)
		{
			if (keyCode != KeyEvent.KEYCODE_BACK)
			{
				return false;
			}
			view.dismiss();
			return true;
		}
	}
}
