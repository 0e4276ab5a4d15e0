package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.File;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements View.OnClickListener,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
		SensorEventListener {
	
	private boolean mIsNextCard;
	private ArrayList<Integer> mImageRotateAngle;
	private ViewPager mViewPager;
    private LinearLayout mPicCountLinearLayout;
    private TextView mPicCountTextView;
    private int mTakePictureCount;
    private int mCameraMode;
    private ContentProviderClient mMediaProviderClient;

    // 1 = front side, 2 = back side
    private static int mCardSide = 1;

    private RotateImageView mCancelButton;
    private ImageView mLightBtn;
    private ImageView mFlashBtn;
    private ImageView mQRcodeLightBtn;
    private ImageView mCutBtn;
    private ImageView mInfoBtn;
    private ImageView mDuplexBtn;
    private TextView mTextViewLanguage;
    private SideRectangle mSideRectangle;
  
    
    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Byte> mCardLanguageOrder;
    private int mTripleImageCount;
    private String[] mCardName;
    
    
    private int mDefaultLanguageName;
    private byte mDefaultLanguage;
    private boolean mIsBackSide;
    
   
    private boolean mHasQRcodeFlash;

    
    
    // For taking pictures
    private ToneGenerator mFocusToneGenerator;
    private ImageCapture mImageCapture;

    private CardModel mCardModel;

    private Handler mTipsHandler;
    private ImageEditTask.IPType mIPType;

   


    private String mCurrentImageName;
    private String mStorePath;


    private boolean mPausing;
    public static boolean mIsTouchFocus = false;
   



    private CameraResult mCameraResult;
    /**
     * Static default of 3 selects both lighting and clipping in jump().
     */
    public static int mImageProcessSetting = 3;
    private int mOrientationAngle;
    public static Handler mAddPageFinishHandler;
    private ProgressDialog mLoadingDialog;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released only once, then set to null, so a second onStop does not release it again.
        if (null != mMediaProviderClient) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }
 
    /**
     * Runs 50 ms after posting. Each tip appears only while its first-open preference flag is set,
     * unless aIsDirectlyShow forces it. The flag is cleared once the tip is considered, so each
     * tip shows once.
     */
    private void showTips(final boolean aIsDirectlyShow) {
        mTipsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int posi = -1;
                if (mCameraMode == 0 && null != mViewPager) {
                    posi = mViewPager.getCurrentItem();
                } else if (mCameraMode == 3) {
                    posi = 1;
                }

                ArrayList<String> mTipsTitles = new ArrayList<String>();
                ArrayList<String> mTipsContents = new ArrayList<String>();
                ArrayList<Integer> mTipsTargetIds = new ArrayList<Integer>();



                if ((AppPreferenceManager.getInstance()
            			.getIsFirstOpenCameraWithSlidingGesture(Camera.this)
                      || aIsDirectlyShow)
                      && null != mViewPager && mViewPager.getVisibility() == View.VISIBLE) {
    				mTipsTitles.add(getString(R.string.Tip_title_camera_mode));
    				if(VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
    					mTipsContents.add(getString(R.string.Tip_content_camera_mode_kddi));
    				} else {
    					mTipsContents.add(getString(R.string.Tip_content_camera_mode));
    				}
    				mTipsTargetIds.add(-1);
                    AppPreferenceManager.getInstance().setIsFirstOpenCameraWithSlidingGesture(Camera.this, false);
    			
                }

                // KDDI and tablet builds shift the page index up by one (0 becomes 1, 1 becomes
                // 2), so their pages do not match the phone-kit page checks below.
                if(VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
                	if (posi == 0) {
                		posi = 1;
                	} else if (posi == 1) {
                		posi = 2;
                	}
                }
                
                if (posi == 0) {
            		if (AppPreferenceManager.getIsBuyPhoneKit(Camera.this)
            				&& (AppPreferenceManager.getInstance().getIsFirstOpenCameraBase(Camera.this)
            				|| aIsDirectlyShow)) {
            			// show Duplex Tips
            			mDuplexBtn = (ImageView) findViewById(R.id.iv_duplex);
            			if (null != mDuplexBtn && mDuplexBtn.getVisibility() == View.VISIBLE) {
            				mTipsTitles.add(getString(R.string.Tip_title_camera_duplex));
            				mTipsContents.add(getString(R.string.Tip_content_camera_duplex));
            				mTipsTargetIds.add(R.id.iv_duplex);
            			}
            			// Cleared even when the duplex button is hidden, so the duplex tip is not
            			// offered again on later opens.
            			AppPreferenceManager.getInstance().setIsFirstOpenCameraBase(Camera.this, false);
            		}
            	} else if (posi == 1) {
            		// Only clears the flag; this page adds no tip.
            		if ((AppPreferenceManager.getInstance().getIsFirstOpenCamera(Camera.this)
            				|| aIsDirectlyShow)) {
            			AppPreferenceManager.getInstance().setIsFirstOpenCamera(Camera.this, false);
            		}
            	} 


                if (mTipsTitles.size() > 0) {
                    TipsManager tipsManager = new TipsManager();
                    for (int i = 0; i < mTipsTitles.size(); i++) {
                        TipsWindow tipsWindow = new TipsWindow(Camera.this);
                        tipsWindow.setTitle(mTipsTitles.get(i));
                        tipsWindow.setDescription(mTipsContents.get(i));
                        // The sliding-gesture tip is recognised by its title text, so that title
                        // string must stay unique among the tips.
                        if (mTipsTitles.get(i).equals(getString(R.string.Tip_title_camera_mode))) {
                        	Drawable d = ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture);
							final int w = d.getIntrinsicWidth();
                        	final int h = d.getIntrinsicHeight();

                            
                            final int[] location = new int[2];
                            mViewPager.getLocationInWindow(location);
                            
                            // Centres the gesture drawable on the view pager. With the pager at
                            // (0,100), a size of 1080x1500 and a 200x200 drawable, tempX =
                            // 0+540-100 = 440 and tempY = 100+750-100 = 750.
                            final int tempX  = location[0] + mViewPager.getWidth() / 2 - w / 2;
                            final int tempY = location[1] + mViewPager.getHeight() / 2 - h / 2;

                            Target target = new Target() {
                            	
                                @Override
                                public Point getPoint() {
                                    // The animation point is the pager centre moved 70 px down,
                                    // which is (540,950) in the same example.
                                    return new Point(location[0] + mViewPager.getWidth() / 2,
                                            location[1] + mViewPager.getHeight() / 2 + 70);
                                }
                                
								@Override
								public Rect getRect() {
									return new Rect(tempX, tempY, tempX + getWidth(),
											tempY + getHeight());
								}

                                @Override
                                public int getWidth () {
                                	return w;
                                }
                                
                                @Override
                                public int getHeight () {
                                	return h;
                                }
                                
                                @Override
                                public void refreshTarget() {
                                }
                            };
                            tipsWindow.setMainTarget(target);
                            tipsWindow.setMainTargetVisible(false);
                            tipsWindow.setTranslateAnimation(ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture),
                                    target, target, -1, 1000);
                            // Uses the angle stored by setAllBtnRotate, so tips follow the current
                            // device orientation.
                            tipsWindow.setRotationDegree(mOrientationAngle);
                            
                        } else {
                            tipsWindow.setMainTarget(new ViewTarget(mTipsTargetIds.get(i), Camera.this));
                            tipsWindow.setMainTargetVisible(true);
                            tipsWindow.setButtonDismiss(true);
                            tipsWindow.setRotationDegree(mOrientationAngle);
                        }
                        tipsManager.add(tipsWindow);
                    }
                    tipsManager.play();
                }
            }
        }, 50);

    }

    /**
     * Does nothing unless the QR light was turned on, so it leaves the normal flash mode alone
     * otherwise.
     */
    private void closeQRcodeLight() {
        if (mHasQRcodeFlash) {
            setFlashMode("off");
            mHasQRcodeFlash = false;
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
        }
    }

   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or missing extras maps judgeCodeID to -1, which falls to default. So
        // the cases that read data.getExtras() only run when extras exist.
        switch (requestCode) {
            case 2004:
                mIsNextCard = false;
                int judgeCodeID;
                if (null != data && null != data.getExtras()) {
                    judgeCodeID = data.getExtras().getInt("JUDGE_CODE_ID");

                } else {
                    judgeCodeID = -1;
                }
                switch (judgeCodeID) {
                    // Adds the returned rotation and finishes with every collected order, language
                    // and angle list.
                    case 0:

                        mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));
                        mCameraResult = new CameraResult(
                                0,
                                2,
                                mDockImageProcessOrder,
                                mCardLanguageOrder,
                                mTripleImageCount,
                                mImageRotateAngle);
                        finishCamera(0, true, mCameraResult);
                        break;

                    // Starts the next card. It gets a fresh unique ID, front and back file names
                    // derived from that ID, and the front-side language. Capture returns to side 1
                    // and the front image path.
                    case 5:
                    	 mIsNextCard = true;
                    	 
                         mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));
                         mCardSide = 1;
                         updateSideIndicator();

                         mViewPager.setVisibility(View.INVISIBLE);
                         mCardModel.mID = CardModelManager.createUniqueID(10);
                         mCardName[0] = mCardModel.mID + "Front.jpg";
                         mCardName[1] = mCardModel.mID + "Back.jpg";
                         mCardName[3] = mCardModel.mID;
                         mCurrentImageName = mStorePath + mCardName[0];

                         if (mTakePictureCount > 0) {
                             if (null != mPicCountLinearLayout) {
                                 mPicCountLinearLayout.setVisibility(View.VISIBLE);
                             }
                             if (null != mPicCountTextView) {
                                 mPicCountTextView.setVisibility(View.VISIBLE);
                                 mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                             }
                         } else {
                             if (null != mPicCountLinearLayout) {
                                 mPicCountLinearLayout.setVisibility(View.GONE);
                             }
                             if (null != mPicCountTextView) {
                                 mPicCountTextView.setVisibility(View.GONE);
                             }
                         }

                         mIsBackSide = false;
                         mDefaultLanguage = (byte) AppPreferenceManager.getInstance()
                       		  .getRecognizeLanguage(getBaseContext(), mIsBackSide);
                         mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                         if (null != mTextViewLanguage) {
                             mTextViewLanguage.setText(getString(mDefaultLanguageName));
                         }

                        break;

                    // Discards the last shot. The most recent language entry and the current image
                    // file are removed. The picture count drops only for a front side, because a
                    // back side belongs to a card already counted. A count above 0 shows the done
                    // button; otherwise the cancel button is shown.
                    case 4:
                        mViewPager.setVisibility(View.INVISIBLE);
                        if (mCardLanguageOrder.size() > 0) {
                            mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
                        }
                        File deleteFile = new File(mCurrentImageName);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        if (!mIsBackSide) {
                            mTakePictureCount--;
                        }
                        if (mTakePictureCount > 0) {
                            if (null != mPicCountLinearLayout) {
                                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                            }
                            if (null != mPicCountTextView) {
                                mPicCountTextView.setVisibility(View.VISIBLE);
                                mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                            }
                            if (null != mCancelButton) {
                                mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                            }
                        } else {
                            if (null != mPicCountLinearLayout) {
                                mPicCountLinearLayout.setVisibility(View.GONE);
                            }
                            if (null != mPicCountTextView) {
                                mPicCountTextView.setVisibility(View.GONE);
                            }
                            if (null != mCancelButton) {
                                mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
                            }
                        }
                        break;
                    // Switches capture to the back side. The image path becomes mCardName[1] and
                    // the back-side recognition language is loaded.
                    case 1:

                        mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));
                        mCardSide = 2;
                        updateSideIndicator();

                        mViewPager.setVisibility(View.INVISIBLE);
                        mIsBackSide = true;
                        mCurrentImageName = mStorePath + mCardName[1];
                        mDefaultLanguage = (byte) AppPreferenceManager.getInstance()
                       		  .getRecognizeLanguage(getBaseContext(), mIsBackSide);
                        mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                        if (null != mTextViewLanguage) {
                            mTextViewLanguage.setText(getString(mDefaultLanguageName));
                        }

                        break;
					// Leaves the camera with no CameraResult.
					case 3:
						finishCamera(3, false, null);
                        break;
                    default:
                        break;
                }
                break;
        }
    }



    /**
     * Hands the captured image on. Camera modes 1 and 3 run image processing here first; every
     * other mode goes straight to the view pager through mAddPageFinishHandler. In modes 1 and 3
     * the loading dialog is shown before the work starts, and only if it exists and is not already
     * showing.
     */
    private void jump() {
       
        if (mCameraMode != 1 && mCameraMode != 3) {
            Message message = new Message();
            message.what = R.id.go_to_view_pager;
            mAddPageFinishHandler.sendMessage(message);
        } else {
        	if ( null != mLoadingDialog && !mLoadingDialog.isShowing()) {
            	mLoadingDialog.show();
            }
            boolean isNeedClip = false;
            boolean isNeedEnhance = false;
            // Setting 1 clips only, 2 enhances lighting only, and 3 does both. Any other value
            // leaves mIPType as it was.
            switch (mImageProcessSetting) {
                case 1:
                    mIPType = ImageEditTask.IPType.CLIP;
                    isNeedClip = true;
                    break;
                case 2:
                    mIPType = ImageEditTask.IPType.LIGHT;
                    break;
                case 3:
                    mIPType = ImageEditTask.IPType.LIGHT_AND_CLIP;
                    isNeedEnhance = true;
                    isNeedClip = true;
                    break;
                default:
                    break;
            }
            
            // Setting 0 skips processing entirely. This check comes after the switch, so mIPType
            // is not touched on this path.
            if(mImageProcessSetting == 0) {
            	Message message = new Message();
                message.what = R.id.go_to_view_pager;
                mAddPageFinishHandler.sendMessage(message);
                return;
            }
            int[] pointIntXY = new int[8];
            float[] pointsXY = new float[8];
            // HoughTrans_Color writes the four detected card corners into pointIntXY as x,y pairs.
            // If the JPEG cannot be read, all eight values stay 0.
            if (isNeedClip) {
                byte[] jpegBuffer = ImageProcessingLib.getJpegBuffer(mCurrentImageName);
                if (null != jpegBuffer) {
                    JNISDK_ENHANCE.HoughTrans_Color(jpegBuffer, 1, pointIntXY);
                }
                pointsXY[0] = pointIntXY[0];// x0,y0
                pointsXY[1] = pointIntXY[1];
                pointsXY[2] = pointIntXY[2];// x1,y1
                pointsXY[3] = pointIntXY[3];
                pointsXY[4] = pointIntXY[4];// x2,y2
                pointsXY[5] = pointIntXY[5];
                pointsXY[6] = pointIntXY[6];// x3,y3
                pointsXY[7] = pointIntXY[7];
            } else {
                // Without clipping, the corners are the whole image, with sizeArray[0] as width
                // and sizeArray[1] as height. For a 1600x1200 image that gives (0,1200),
                // (1600,1200), (0,0), (1600,0).
                int[] sizeArray = PPUtility.getBitmapWH(mCurrentImageName);
                pointsXY[0] = 0;// x0,y0
                pointsXY[1] = sizeArray[1];
                pointsXY[2] = sizeArray[0];// x1,y1
                pointsXY[3] = sizeArray[1];
                pointsXY[4] = 0; // x2,y2
                pointsXY[5] = 0;
                pointsXY[6] = sizeArray[0];// x3,y3
                pointsXY[7] = 0;
            }
            
            PhotoInfo orginPhotoInfo = new PhotoInfo(mCurrentImageName);

            ImageEditTask imageEditTask = new ImageEditTask(mIPType, orginPhotoInfo, pointsXY,
                    mAddPageFinishHandler, mCurrentImageName, isNeedEnhance);
            imageEditTask.execute();
           

        }
    }
    
    // Rotates the on-screen controls to the given orientation
    private void setAllBtnRotate(int degree) {
        mFlashBtn.setRotation(degree);
        mLightBtn.setRotation(degree);
        mCutBtn.setRotation(degree);
        mInfoBtn.setRotation(degree);
        mQRcodeLightBtn.setRotation(degree);
        if (mSideRectangle != null) {
            mSideRectangle.setRotation(degree);
        }
        if (null != mPicCountTextView) {
            mPicCountTextView.setRotation(degree);
        }

        // Kept so that tips created later are drawn at the same rotation as the controls.
        mOrientationAngle = degree;

    }
    
    private void setOrientationIndicator(int degree) {
        ((RotateImageView) findViewById(R.id.shutter_button)).setDegree(degree);
        ((RotateImageView) findViewById(R.id.btn_camera_done)).setDegree(degree);
        ((RotateImageView) findViewById(R.id.btn_camera_qr_cancel)).setDegree(degree);
    }


    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {

        if (mPausing) return;

        switch (b.getId()) {

            case R.id.shutter_button:
                // A pending touch focus turns this focus event into a capture and clears the flag.
                // Otherwise the press just drives focusing.
                if (mIsTouchFocus) {
                    if (mImageCapture != null) mImageCapture.onSnap();
                    mIsTouchFocus = false;
                } else {
                    doFocus(pressed);
                }
                break;

            default:
                break;

        }

    }

    @Override
    public void onShutterButtonClick(ShutterButton b) {
        if (mPausing) {
            return;
        }

        switch (b.getId()) {
            case R.id.shutter_button:
                doSnap();
                break;
        
            default:
                break;
        }
    } 

    
    private void initializeFocusTone() {
        // Initialize focus tone generator.
        try {
            // Volume 60 is on ToneGenerator's 0 to 100 scale. Construction can throw, and on
            // failure the generator stays null, meaning no focus tone.
            mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
        } catch (Throwable ex) {
            Log.w("ZenveTia", "initializeFocusTone Throwable=", ex);
            mFocusToneGenerator = null;
        }
    }
  
    private void initializeScreenBrightness() {
        ContentResolver resolver = getContentResolver();
        int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        // Only when the system uses automatic brightness, this window is pinned to 70% brightness.
        // The system setting itself is left unchanged.
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Window window = getWindow();
            if (null != window) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (null != layoutParams) {
                    layoutParams.screenBrightness = 0.7f;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }
    

 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mIsTouchFocus is static, so it is reset here to keep a stale touch-focus request from
        // firing a snap in the next Camera instance.
        mIsTouchFocus = false;
        mLoadingDialog = null;
    }


}
