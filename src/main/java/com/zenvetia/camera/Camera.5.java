package com.zenvetia.camera;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;

/**
 * Capture screen for card photos, with a recognition-language popup and toggles for flash, QR
 * torch, image processing (light and cut), duplex capture and focus mode.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener,
		ShutterButton.OnShutterButtonListener,
		SurfaceHolder.Callback, SensorEventListener {

	private int mCameraMode;
	
	private android.hardware.Camera mCameraDevice;
	
	private int mStatus;
	private int mTakePictureCount;
	
	private String mStorePath;

	// Image processing: 0 none, 1 cut, 2 light, 3 light and cut
	public static int mImageProcessSetting = 3;
	public static int mFrontImageProcessSetting = 3;
	
	private boolean mHasFlash;
	private boolean mHasQRcodeFlash;
	private boolean mIsLight;
	private boolean mIsCut;
	private boolean mIsDuplex;
	
	private boolean mIsBackSide;
	
	public static boolean mIsDock = false;

	private boolean mIsRunning;
	private boolean mIsQRRecog;
	private boolean mHasRecogText;

	private ComboPreferences mPreferences;
	private String mFocusMode;
	
	private SideRectangle mSideRectangle;

	private LinearLayout mPicCountLinearLayout;
	private TextView mPicCountTextView;
	
	private TextView mHintTextView;	
	
	private View mLanguagePopWindow_layout;
	private PopupWindow mLanguagePopWindow;
	private ListView mLanguagePopWindowListView;
	private CameraLanguageAdapter mCameraLanguageAdapter;
	
	private TextView mTextViewLanguage;
    private ArrayList<Integer> mLanguage;
    private ArrayList<Byte> mLanguageOrder;
	
    private byte mDefaultLanguage;
    private int  mDefaultLanguageName;
	
	private ViewPager mViewPager;
	private Handler mPeriodicEventHandler;
	private boolean mCanDetection;
	private boolean mIsManually;

	private String[] mCardName;
	private String mCurrentImageName;
	private CardModel mCardModel;

	private int mTripleImageCount;
	
	// 1 front, 2 back
	private static int mCardSide = 1;

	// Control buttons
	private ImageView mFlashBtn;
	private ImageView mLightBtn;
	private ImageView mCutBtn;
	private ImageView mDuplexBtn;
	private ImageView mInfoBtn;
	private Button mSkipBtn;
	private RotateImageView mCancelButton;

	private ImageView mQRcodeLightBtn;

	private Runnable doPeriodicTask;

	/**
	 * Builds the language popup, then wires each control button and restores its persisted state.
	 */
	private void init() {
		// The language popup is built only in camera mode 0 or when the launching intent's action
		// is ACTION_INSERT, compared case-insensitively.
		if (mCameraMode == 0
				|| (getIntent() != null
				&& getIntent().getAction() != null
				&& getIntent().getAction().equalsIgnoreCase(
				Intent.ACTION_INSERT))) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mLanguagePopWindow_layout = mLayoutInflater.inflate(
				R.layout.camera_language_popwindow_layout, null);
		
		mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout
				.findViewById(R.id.listview_language);
		mLanguagePopWindowListView.setDivider(null);
		mLanguagePopWindowListView.setMinimumHeight((int) getResources().getDimension(R.dimen.camera_lang_item_minHeight));
		mCameraLanguageAdapter = new CameraLanguageAdapter(
				Camera.this, mLanguage);
		mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);

		// The popup is 65% of the display width; a 1080-pixel-wide display gives 702.
		int tempPopwindowWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth() * 65 / 100;
		mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout,
				tempPopwindowWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mLanguagePopWindow.setFocusable(true);
		// A background drawable lets outside touches dismiss the popup; color 0 is fully
		// transparent.
		mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mLanguagePopWindow.setOutsideTouchable(true);

		mLanguagePopWindowListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mTextViewLanguage.setText(getString(mLanguage
								.get(position)));
						// mLanguageOrder is indexed in step with mLanguage, so the same position
						// gives the shown name and the stored language byte.
						mDefaultLanguage = mLanguageOrder.get(position);
						if (!mIsBackSide) {
							AppPreferenceManager.getInstance()
									.setRecognizeLanguage(getBaseContext(),
											mIsBackSide, mDefaultLanguage);
						} else {
							AppPreferenceManager.getInstance()
									.setRecognizeLanguage(getBaseContext(),
											mIsBackSide, mDefaultLanguage);
						}
						if (mLanguagePopWindow != null
								&& mLanguagePopWindow.isShowing()) {
							mLanguagePopWindow.dismiss();
						}
					}
				});
	}
									// initialize button
		mSkipBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A count of 1 with side 2 means a front was taken and the back is still pending.
				// Skipping stores that front on its own as a batch entry, using the front
				// processing setting and front language.
				if (mTakePictureCount == 1 && mCardSide == 2) {
					BatchModel batchIntent = new BatchModel();
					batchIntent.mCardID = mCardModel.mID;
					batchIntent.mGroupID = MainActivity.mGroupID;
					batchIntent.mStatus = 0;
					batchIntent.mImageSource = 1;
					batchIntent.mTransLang =  AppPreferenceManager.getInstance()
							.getExportLang(Camera.this);
					ModelInfo info = new ModelInfo();
					info.mAngle = 0;
					info.mZoomSize = 1;
					info.mImageProcessType = mFrontImageProcessSetting;
					info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(
							Camera.this, false);
					info.mCardSide = 0;
					batchIntent.mInfos.add(info);
					DBManager.mBatch.insertBatchCard(batchIntent);
				}

				mCardSide = 1;
				mTripleImageCount++;
				// This must run before the IDs are regenerated below, because it captures the
				// finished card's front file name.
				mCurrentImageName = mStorePath + mCardName[0];
				mIsBackSide = false;
				mCardSide = 1;
				// Each new card gets a fresh ID, and its file names derive from it:
				// "<id>Front.jpg" and "<id>Back.jpg", with the bare ID at index 3. Index 2 is left
				// as is.
				mCardModel.mID = CardModelManager.createUniqueID(10);
				mCardName[0] = mCardModel.mID + "Front.jpg";
				mCardName[1] = mCardModel.mID + "Back.jpg";
				mCardName[3] = mCardModel.mID;

				// Once any picture exists, the count is shown and the cancel button shows the done
				// icon.
				if(mTakePictureCount > 0){
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mPicCountTextView.setText(String.valueOf(mTakePictureCount));
					mCancelButton
							.setImageResource(R.drawable.selector_camera_control_done);
					if(mIsDock){
						mViewPager.setVisibility(View.INVISIBLE);
					}
				}else{
					mPicCountLinearLayout.setVisibility(View.GONE);
				}
				
				if(!mIsManually){
					if(mHintTextView != null){
						mHintTextView.setText(R.string.Tip_dock_hint_detection);
					}
				}else if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 2) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 1) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					mSideRectangle.setDrawable(getCardSideResourceID());
				}

				// mCardSide was set to 1 above, so the front language is what ends up shown here.
				mDefaultLanguage = (byte) AppPreferenceManager
						.getRecognizeLanguage(Camera.this, false);
				if(mCardSide == 2){
					mDefaultLanguage = (byte) AppPreferenceManager
							.getRecognizeLanguage(Camera.this, true);
				}
				mDefaultLanguageName = CardModelManager
						.getResIDFromKernelID(mDefaultLanguage);
				mTextViewLanguage.setText(getString(mDefaultLanguageName));
				updateSideIndicator();
				
				// In dock mode the pager is visible only before the first picture.
				if(mIsDock && mViewPager != null){
					if(0 == mTakePictureCount){
						mViewPager.setVisibility(View.VISIBLE);
					} else {
						mViewPager.setVisibility(View.INVISIBLE);
					}
				}
				// In automatic detection the native capture memory and the detection flags are
				// reset, so detection restarts for the next card.
				if (!mIsManually) {
					JNISDK_ENHANCE.ResetCapRAM();
					mIsRunning = false;
					mIsQRRecog = false;
					mCanDetection = true;
					mHasRecogText = false;
				}
				// Skip is hidden until another back side is pending.
				mSkipBtn.setVisibility(View.GONE);			
			}
		});

		// Each toggle applies the flash mode to the device and persists the new state.
		mFlashBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mHasFlash) {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
					mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
					mHasFlash = false;
					Toast.makeText(Camera.this, R.string.Tip_camera_flash_off_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
					mHasFlash = true;
					mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
					Toast.makeText(Camera.this, R.string.Tip_camera_flash_on_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager
						.setCameraFlashValue(getApplicationContext(), mHasFlash);
			}
		});

		// On start only the saved flash state and its icon are restored; the device flash mode is
		// not set here.
		mHasFlash = AppPreferenceManager
				.getCameraFlashValue(getApplicationContext());
		if (mHasFlash) {
			mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
		} else {
			mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
		}

		mQRcodeLightBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mHasQRcodeFlash) {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
					mHasQRcodeFlash = false;
					Toast.makeText(Camera.this,
							R.string.Tip_camera_flash_light_off_toast,
							Toast.LENGTH_SHORT).show();
					mQRcodeLightBtn
							.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
				} else {
					// The QR light uses torch mode, which stays lit, unlike the photo flash's
					// FLASH_MODE_ON.
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
					mHasQRcodeFlash = true;
					mQRcodeLightBtn
							.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
					Toast.makeText(Camera.this,
							R.string.Tip_camera_flash_light_on_toast,
							Toast.LENGTH_SHORT).show();
				}
						
				AppPreferenceManager.setQRCodeCameraFlashValue(
						Camera.this, mHasQRcodeFlash);
			}
		});

		mHasQRcodeFlash = AppPreferenceManager
				.getQRCodeCameraFlashValue(Camera.this);
		if (mHasQRcodeFlash) {
			mQRcodeLightBtn
					.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
		} else {
			mQRcodeLightBtn
					.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
		}

		// Toggling light keeps the cut flag and recomputes the setting: with cut on, light on
		// gives 3 and light off gives 1.
		mLightBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mIsLight) {
					mIsLight = false;
					mLightBtn
							.setImageResource(R.drawable.selector_camera_image_process_light_off);
					if (mIsCut) {
						mImageProcessSetting = 1;
					} else {
						mImageProcessSetting = 0;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_light_off_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					mIsLight = true;
					mLightBtn
							.setImageResource(R.drawable.selector_camera_image_process_light_on);
					if (mIsCut) {
						mImageProcessSetting = 3;
					} else {
						mImageProcessSetting = 2;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_light_on_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager.setImageProcessLightValue(
						getApplicationContext(), mIsLight);
			}

		});

		mIsLight = AppPreferenceManager
				.getImageProcessLightValue(getApplicationContext());
		if (mIsLight) {
			mLightBtn
					.setImageResource(R.drawable.selector_camera_image_process_light_on);
		} else {
			mLightBtn
					.setImageResource(R.drawable.selector_camera_image_process_light_off);
		}

		// Toggling cut keeps the light flag: with light on, cut on gives 3 and cut off gives 2.
		mCutBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mIsCut) {
					mIsCut = false;
					mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
					if (mIsLight) {
						mImageProcessSetting = 2;
					} else {
						mImageProcessSetting = 0;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_cut_off_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					mIsCut = true;
					mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
					if (mIsLight) {
						mImageProcessSetting = 3;
					} else {
						mImageProcessSetting = 1;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_cut_on_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager.setImageProcessTwistValue(
						getApplicationContext(), mIsCut);
			}
		});

		mIsCut = AppPreferenceManager
				.getImageProcessTwistValue(getApplicationContext());
		if (mIsCut) {
			mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
		} else {
			mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
		}

		// The setting is rebuilt from the restored flags, because the static default of 3 may not
		// match them. For example, light saved on and cut saved off gives 2.
		if (mIsLight && mIsCut) {
			mImageProcessSetting = 3;
		} else if (mIsLight && !mIsCut) {
			mImageProcessSetting = 2;
		} else if (!mIsLight && mIsCut) {
			mImageProcessSetting = 1;
		} else {
			mImageProcessSetting = 0;
		}

		// Toggle between single-sided and duplex capture
		mDuplexBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!mIsDuplex) {
					mIsDuplex = true;
					mDuplexBtn
							.setImageResource(R.drawable.selector_camera_image_double);
					Toast.makeText(Camera.this,
							R.string.Tip_camera_card_side_duplex_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					
					// Leaving duplex while a back is pending saves the taken front as a
					// single-sided batch entry, as the skip button does.
					if(mTakePictureCount == 1 && mCardSide == 2){
						BatchModel batchIntent = new BatchModel();
						batchIntent.mCardID = mCardModel.mID;
						batchIntent.mGroupID = MainActivity.mGroupID;
						batchIntent.mStatus = 0;
						batchIntent.mImageSource = 1;
						batchIntent.mTransLang =  AppPreferenceManager.getInstance()
								.getExportLang(Camera.this);
						ModelInfo info = new ModelInfo();
						info.mAngle = 0;
						info.mZoomSize = 1;
						info.mImageProcessType = mFrontImageProcessSetting;
						info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(
								Camera.this, false);
						info.mCardSide = 0;
						batchIntent.mInfos.add(info);
						DBManager.mBatch.insertBatchCard(batchIntent);						
					}
					
					mIsDuplex = false;
					mDuplexBtn
							.setImageResource(R.drawable.selector_camera_image_single);

					Toast.makeText(Camera.this,
							R.string.Tip_camera_card_side_single_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager.setCardSideValue(
						getApplicationContext(), mIsDuplex);
				
				// Changing the mode always returns to side 1. From side 2, the pending card is
				// abandoned and a new ID and file names are made. Side 1 is left unchanged.
				switch (mCardSide) {
				case 0:
					mCardSide = 1;
					break;
				case 2:
					mCardSide = 1;
					mIsBackSide = false;
					mCardModel.mID = CardModelManager.createUniqueID(10);
					mCardName[0] = mCardModel.mID + "Front.jpg";
					mCardName[1] = mCardModel.mID + "Back.jpg";
					mCardName[3] = mCardModel.mID;
					
					if(mTakePictureCount > 0){
						mPicCountLinearLayout.setVisibility(View.VISIBLE);
						mPicCountTextView.setVisibility(View.VISIBLE);
						mPicCountTextView.setText(String.valueOf(mTakePictureCount));
						mCancelButton
								.setImageResource(R.drawable.selector_camera_control_done);
						if(mIsDock){
							mViewPager.setVisibility(View.INVISIBLE);
						}
					}else{
						mPicCountLinearLayout.setVisibility(View.GONE);
						mPicCountLinearLayout.setVisibility(View.GONE);
					}
					
					mDefaultLanguage = (byte) AppPreferenceManager
							.getRecognizeLanguage(Camera.this, false);
					// mCardSide is 1 at this point, so the front language is the one shown.
					if(mCardSide == 2){
						mDefaultLanguage = (byte) AppPreferenceManager
								.getRecognizeLanguage(Camera.this, true);
					}
					mDefaultLanguageName = CardModelManager
							.getResIDFromKernelID(mDefaultLanguage);
					mTextViewLanguage.setText(getString(mDefaultLanguageName));					
					
					break;
				}
								
				if(!mIsManually){
					if(mHintTextView != null){
						mHintTextView.setText(R.string.Tip_dock_hint_detection);
					}
				}
				else if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 2) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 1) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					mSideRectangle.setDrawable(getCardSideResourceID());
				}

				updateSideIndicator();
				
				if(mIsDock && mViewPager != null){
					if(0 == mTakePictureCount){
					mViewPager.setVisibility(View.VISIBLE);
					} else {
						mViewPager.setVisibility(View.INVISIBLE);
					}
				}
				
				mSkipBtn.setVisibility(View.GONE);	
				
				// Same reset as after skipping, so automatic detection starts fresh under the new
				// mode.
				if (!mIsManually) {
					JNISDK_ENHANCE.ResetCapRAM();
					mIsRunning = false;
					mIsQRRecog = false;
					mCanDetection = true;
					mHasRecogText = false;
				}
			}
		});

		// Restores the duplex icon from mIsDuplex; the listener above persists the value after
		// each change.
		if (mIsDuplex) {
			mDuplexBtn
					.setImageResource(R.drawable.selector_camera_image_double);
		} else {
			mDuplexBtn
					.setImageResource(R.drawable.selector_camera_image_single);
		}

		mInfoBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A missing preference is treated as macro. Only auto and macro are swapped; any
				// other stored value is left as is and no toast is shown.
				mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
						android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
				if (mFocusMode
						.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
					mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
					mPreferences
							.edit()
							.putString(
									"pref_camera_focusmode_key",
									android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)
							.commit();
					Toast.makeText(Camera.this, R.string.Tip_camera_marco_on_toast,
							Toast.LENGTH_SHORT).show();
				} else if (mFocusMode
						.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
					mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
					mPreferences
							.edit()
							.putString(
									"pref_camera_focusmode_key",
									android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)
							.commit();
					Toast.makeText(Camera.this, R.string.Tip_camera_marco_off_toast,
							Toast.LENGTH_SHORT).show();
				}

				// The focus mode is pushed to the device only when a picture can be taken;
				// otherwise only the preference changes.
				if (canTakePicture()) {
					mFocusMode = mPreferences.getString(
							"pref_camera_focusmode_key",
							android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);

					android.hardware.Camera.Parameters cparm = mCameraDevice.getParameters();
					cparm.setFocusMode(mFocusMode);
					mCameraDevice.setParameters(cparm);
					// A delay of 0 queues the periodic task on the next pass of the handler's loop
					// instead of running it inline.
					mPeriodicEventHandler.postDelayed(doPeriodicTask, 0);
				}
			}
		});

	}

}
