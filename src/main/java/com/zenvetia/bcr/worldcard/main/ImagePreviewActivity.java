/*
 * Shows a card image that came from the camera or the album, lets the user rotate it, switch
 * between front and back, pick a recognition language, and then either recognize the card at once
 * or queue it for batch processing. The slow work runs on plain threads that report back through
 * mHandler: decoding the JPEG into mCardBitmap, optional automatic enhancement, and native
 * recognition. Message ids in the handler drive the order: load, then enhance or skip, then reload
 * and display. Most state is shared through the application-wide Global object and the current
 * card model from CommonUtility.getCardModel. The flags mIsLoading, mIsImageProcess and
 * mIsRecognizing keep rotations and key presses from starting work while a step is still running.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.image.CardImage;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.ImageParameter;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 名片辨識後影像處理與辨識結果的UI操作
 */
public final class ImagePreviewActivity extends Activity {
	/** 影像處理動畫旗標 */
	public static boolean mIsAnimation = false;
	/** 跨越所有Activity的全域變數 */
	private static Global mGlobal = null;
	/** 正向(右轉)旋轉90度的按鈕 */
	private ImageButton mRightRotateButton = null;
	/** 反向(左轉)旋轉90度的按鈕 */
	private ImageButton mLeftRotateButton = null;
	/** 正反面切換按鈕 */
	private ImageButton mSwitchButton = null;
	/** 縮小拉近按鈕 */
	private ImageButton mZoomButton = null;
	/** 顯示名片影像圖片的物件 */
	private CardImage mCardImage = null;
	/** 切換辨識語言物件外框 */
	private LinearLayout mLangLayout = null;
	/** 切換辨識語言的按鈕 */
	private TextView mLangTextView = null;
	/** 影像處理返回按鈕外框 */
	private LinearLayout mBackLayout = null;
	/** 影像處理返回的按鈕 */
	private TextView mBackTextView = null;
	/** 掃描背面影像按鈕外框 */
	private LinearLayout mRearImageLayout = null;
	/** 掃描背面影像的按鈕 */
	private ImageButton mRearImageButton = null;
	/** 名片辨識按鈕外框 */
	private LinearLayout mRecogLayout = null;
	/** 名片辨識的按鈕 */
	private ImageButton mNextButton = null;
	/** 名片辨識按鈕文字物件 */
	private TextView mRecogTextView = null;
	/** 明片辨識次數顯示 */
	private TextView mCountTextView = null;
	/** 完成按鈕外框 */
	private LinearLayout mDoneLayout = null;
	/** 完成按鈕文字物件 */
	private TextView mDoneTextView = null;
	/** 從jpg或jpeg檔取得的bitmap影像資料 */
	private Bitmap mCardBitmap = null;
	/** 是否在辨識中旗標 */
	private boolean mIsRecognizing = false;
	/** 是否在讀取中旗標 */
	private boolean mIsLoading = false;
	/** 判斷是否有插入RW记忆卡旗標 */
	private boolean mIsMountSDCard = true;
	/** App的簽章，辨識時傳入核心 */
	private Signature[] mSignature = null;
	/** 是否在影像前處理中旗標 */
	private boolean mIsImageProcess = false;
	/** 是否完成影像前處理旗標 */
	private boolean mIsImageProcessFinish = false;
	/** 影像參數資料 */
	private ImageParameter mImageParameter = new ImageParameter();

	/*===================================== 非同步更新UI Thread =========================================*/
	/** 接收Callback的Handle */
	private Handler mHandler = new Handler() {
		/** 
		 * 處理Message
		 *
		 * @param aMessage(Message): 來自子執行緒(Thread)的Message 
		 * @return
		 */		
		public void handleMessage(final Message aMessage) {
			// Posted by RecognizeThread with its bSuccess value boxed as a Boolean in obj, which
			// is unboxed here for finishUnderstanding on the UI thread.
			if (aMessage.what == R.id.udm_recognize_finish) {
				finishUnderstanding((Boolean)aMessage.obj);
			} else if (aMessage.what == R.id.udm_loadbusinesscard_finish) {
				// Load finished. loadBusinessCard sets arg1 to 1 on a first, non-rotation load
				// that wants enhancement, and to 0 otherwise. The controls stay disabled until the
				// update-finished message turns them back on.
				mIsLoading = false;
				setEnableComponent(false);
				// Enhancement runs at most once per activity instance unless asked for again.
				// mIsImageProcessFinish is set when the auto-process message arrives, so a later
				// load with arg1 1 goes through doImageProcess(false, true). That call only
				// processes when mIsNewCardImageProcess is set.
				if (aMessage.arg1 == 1 && !mIsImageProcessFinish) {
					doImageProcess(true, false);
				} else {
					doImageProcess(false, true);
				}
			} else if (aMessage.what == R.id.udm_auto_image_process_finish) {
				// Enhancement is done or was skipped. The flag is recorded so later loads don't
				// repeat it, loading is cleared, and updateLoadBusinessCard decodes the shown side
				// again from the card model.
				mIsImageProcessFinish = true;
				mIsLoading = false;
				updateLoadBusinessCard();
			} else if (aMessage.what == R.id.udm_image_process_animation) {
				// AnimationThread posts this about every 150 ms while mIsAnimation is true. Each
				// post redraws the card view.
				mCardImage.invalidate();
			} else if (aMessage.what == R.id.udm_update_businesscard_finish) {
				// Last step of every load. It shows the newly decoded bitmap when one exists,
				// re-enables every control that setEnableComponent(false) disabled, clears
				// mIsImageProcess, and lets the screen follow the user's rotation again.
				if (mCardBitmap != null && mCardImage != null) {
					mCardImage.setCardImage(mCardBitmap);
				}
				setEnableComponent(true);
				mIsImageProcess = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}	
	};
	
	/*===================================== Other 按鈕控制 =========================================*/
	/** 
	 * 向右旋轉、向左旋轉與正反面切換的按鍵事件通知
	 *
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View aView) {
			// Rotation keeps two things in step: the degree stored in the card model for the side
			// now shown, and the rotation drawn by CardImage. The card view and double-tap zoom
			// are turned off around the change, and mLastTouchTime is set to -1 first.
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			if (aView.getId() == R.id.image_preview_right_rotate_button) {
				mCardImage.setEnabled(false);
				setDoubleClick(false);
				mCardImage.mLastTouchTime = -1;
				if (ptrCardModel != null) {
					if (mGlobal.mIsSwitchToBackImage) {
						// A right turn adds 90 modulo 360, so 270 wraps to 0. Recognition later
						// turns this degree into a quarter-turn direction (degree / 90 % 4).
						ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree =
							(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) % 360;
					} else {
						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree =
							(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) % 360;
					}
				}
				mCardImage.setRotateTo(90, false);
				mCardImage.setEnabled(true);
				setDoubleClick(true);
			} else if (aView.getId() == R.id.image_preview_left_rotate_button) {
				mCardImage.setEnabled(false);
				setDoubleClick(false);
				mCardImage.mLastTouchTime = -1;
				if (ptrCardModel != null) {
					if (mGlobal.mIsSwitchToBackImage) {
						// A left turn is stored as +270 rather than -90 so the result stays
						// non-negative. For example, (0 + 270) % 360 = 270, while (0 - 90) % 360
						// would be -90 in Java.
						ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree =
							(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree + 270) % 360;
					} else {
						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree =
							(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree + 270) % 360;
					}
				}				
				mCardImage.setRotateTo(-90, false);
				mCardImage.setEnabled(true);
				setDoubleClick(true);
			} else if (aView.getId() == R.id.image_preview_switch_button) {
				// Switching sides first saves the side now shown, resets the view rotation and
				// clears replace mode. It then flips sides only when the card has a back image
				// file. Otherwise dialog 16 offers to add a back image from the camera or the
				// album.
				setDoubleClick(false);
				mGlobal.mIsReplace = false;
				mGlobal.mImagePreviewControl.mRotateDegree = 0;	
				if (ptrCardModel != null) {
					CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel,
													mGlobal.mIsSwitchToBackImage, true);
					// Whether <cardID>Back.jpg exists is the test for a second side. The same test
					// picks the switch button icon in loadBusinessCard, setComponentControl and
					// onActivityResult.
					final String fileName = CommonUtility.getAbsoluteFileName(ImagePreviewActivity.this,
															0,
															ptrCardModel.mWCCardInfo.mCardID,
															"Back.jpg");
					final File ptrFile = new File(fileName);
					if (ptrFile != null && ptrFile.exists()) {
						mGlobal.mIsSwitchToBackImage = !mGlobal.mIsSwitchToBackImage;
						if (mGlobal.mIsSwitchToBackImage) {
							// The model's image data for the newly chosen side is read back from
							// storage before the reload decodes it.
							WCXF_Utility.readCardImage(ImagePreviewActivity.this, ptrCardModel, true);
						} else {
							WCXF_Utility.readCardImage(ImagePreviewActivity.this, ptrCardModel, false);
						}
						final Configuration config = getResources().getConfiguration();		
						// The reload is passed false, so it is treated as a first load and not a
						// rotation. It asks for enhancement only when mLoadCardEnable is false or
						// a replacement is pending.
						loadBusinessCard(false, config.orientation);
					} else {
						showDialog(16);	
					}						
				}
				setDoubleClick(true);
			}
		}		
    };

	/** 
	 * 縮小 或 拉近 按鈕事件通知
	 *
	 */					
    private View.OnClickListener mZoomClickListener = new View.OnClickListener() {
    	public void onClick(final View aView) {
    		// Swaps between zoomed-in and zoomed-out and updates the icon. The zoom button is
    		// hidden in setComponentControl, so this only fires if that visibility is changed.
    		onZoomButtonClick();
    	}
    };

	/** 
	 * 按下與放開縮小拉近按鈕時的過度效果
	 *
	 */
    private View.OnTouchListener mZoomTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View aView, final MotionEvent aEvent) {
            // While the button is pressed it shows the focus drawable of whichever zoom action
            // comes next, and on release the normal one. Returning false at the end leaves the
            // event unconsumed, so the click listener still fires.
            switch (aEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	if (mGlobal.mImagePreviewControl.mIsZoomIn) {
                		mZoomButton.setImageResource(R.drawable.image_preview_zoomout_focus);
                	} else {
                		mZoomButton.setImageResource(R.drawable.image_preview_zoomin_focus);	
                	}
                    break;
                case MotionEvent.ACTION_UP:
            		if (mGlobal.mImagePreviewControl.mIsZoomIn) {
            			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
            		} else {
                		mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);	
                	}	
                    break;
            }
            return false;
        }
    };

	/** 
	 * 縮小拉近按鈕取得或失去焦點時的過度效果
	 *
	 */		
    private View.OnFocusChangeListener mZoomFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View aView, final boolean aHasFocus) {
        	// Focus shows the same icon pair as touch. The choice follows mIsZoomIn, which
        	// onZoomButtonClick flips after each click.
        	if (mGlobal.mImagePreviewControl.mIsZoomIn) {
        		if (aHasFocus) {
        			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_focus);
        		} else {
        			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);         
        		}
        	} else {
        		if (aHasFocus) {
        			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_focus);
        		} else {
        			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
        		}
        	}
        }
    };

	/** 
	 * 點選名片辨識語言按鈕
	 *
	 */		
    private View.OnClickListener mLangClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(final View aView) {
    		// In card-holder mode the language area shows the replace-image label set in
    		// setComponentControl, so a tap opens replace dialog 36 and not the language list.
    		if (mGlobal.mCardHolderMode) {
    			showDialog(36); 
    		} else {
    			popupLangDialog();	
    		}			
        }
    };

	/** 
	 * 點選名片辨識語言過度效果
	 *
	 */		
    private View.OnTouchListener mLangTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View aView, final MotionEvent aEvent) {
            switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Pressed and released backgrounds only. Returning false lets the click listener
            	// above still run.
            	mLangLayout.setBackgroundResource(R.drawable.image_preview_button_down);
                break;
            case MotionEvent.ACTION_UP:
            	mLangLayout.setBackgroundResource(R.drawable.image_preview_button_normal); 
                break;
            }
            return false;
        }  
    };

	/** 
	 * 辨識語言按鈕取得或失去焦點時的過度效果
	 *
	 */			
    private View.OnFocusChangeListener mLangFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View aView, final boolean aHasFocus) {
            if (aHasFocus) {
            	aView.setBackgroundResource(R.drawable.image_preview_button_down);
            } else {
            	aView.setBackgroundResource(R.drawable.image_preview_button_normal);
            }
        }
    };

	/** 
	 * 影像處理 按鈕事件通知
	 *
	 */				
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(final View aView) {
    		// Going back to re-process undoes the batch count increment that onCreate makes for a
    		// camera capture in batch status 1. The count never goes below zero.
    		if (mGlobal.mCameraBatchStatus == 1
    			&& mGlobal.mBatchCount > 0) {
				--mGlobal.mBatchCount;
    		}
    		final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);  		
    		// With image processing enabled, the shown side is saved and the user goes back to
    		// ProcessImageActivity. Otherwise the capture is thrown away: its files are deleted,
    		// the model slot is cleared, the native binary bitmap is freed, a new model is
    		// appended, and the album or camera opens again.
    		if (mImageParameter.mImageProcessEnable) {
    			if (ptrCardModel != null) {
    				CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel,
    												mGlobal.mIsSwitchToBackImage, true);
    			}
    			CommonUtility.startActivity(ImagePreviewActivity.this, ProcessImageActivity.class, false);	
    		} else {
    			if (ptrCardModel != null) {
    				try {
    					CommonUtility.deleteImageFile(ImagePreviewActivity.this, ptrCardModel.mWCCardInfo.mCardID);  					
                    } catch (final IOException aException) {
                    	aException.printStackTrace();
                    }
    			}
    			CommonUtility.clearCardModel(ImagePreviewActivity.this, mGlobal.mCardModelIndex);
    			mBackLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
    			JNISDK.FreeBinaryBitmap();
    			// A new empty WCXF_CardModel is appended to mGlobal.mCardModel after
    			// clearCardModel, for the next capture to fill.
    			mGlobal.mCardModel.add(new WCXF_CardModel(ImagePreviewActivity.this));
    			// 1000 is the operate mode that onAlbumButton sets, so a card from the album
    			// returns to the album. Any other mode reopens the camera, passing 2 when the back
    			// was shown and 1 otherwise.
    			if (mGlobal.mCardImageOperateMode == 1000) {
    				CommonUtility.startAlbum(ImagePreviewActivity.this, false);	
    			} else {
    				if (mGlobal.mIsSwitchToBackImage) {
    					mImageParameter.mIsFinish = true;
    					CommonUtility.startCameraActivity(
    									ImagePreviewActivity.this,
						                Camera.class, 
						                true,
						                true, 
						                false,
						                true,
						                2,
						                mImageParameter);
    				} else {
    					mImageParameter.mIsFinish = true;
    					CommonUtility.startCameraActivity(
    									ImagePreviewActivity.this, 
							            Camera.class, 
							            true, 
							            true, 
							            false, 
							            true,
							            1,
							            mImageParameter);
    				}
    			}
    		}
        }
    };

	/** 
	 * 點影像處理 按鈕時的過度效果
	 *
	 */		
    private View.OnTouchListener mBackTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View aView, final MotionEvent aEvent) {
            switch (aEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	// Both touch states set the normal drawable here. Only the focus listener
	            	// below switches this button to the pressed look.
	            	mBackLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
	            	break;
	            case MotionEvent.ACTION_UP:
	            	mBackLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
	            	break;
            }
            return false;
        }  
    };

	/** 
	 * 影像處理按鈕取得或失去焦點時的過度效果
	 *
	 */			
    private View.OnFocusChangeListener mBackFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View aView, final boolean aHasFocus) {
            if (aHasFocus) {
            	aView.setBackgroundResource(R.drawable.image_preview_button_down);
            } else {
            	aView.setBackgroundResource(R.drawable.image_preview_button_normal);
            }
        }
    };

	/** 
	 * 點選掃描背面影像按鈕事件通知
	 *
	 */				
    private View.OnClickListener mRearImageClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(final View aView) {
			// Marks the card as having a rear source. Before leaving for the camera, it freezes
			// the front's rotation into a direction: a front degree of 270 gives 270 / 90 % 4 = 3.
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			if (ptrCardModel != null) {
				ptrCardModel.mWCCardRecogInfo.mSourceType = 2;	
			}		
			ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
						(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90 % 4);
			// The global back flag is set before the camera starts. When the picture returns,
			// onCreate and onActivityResult then load it as the rear image (loadJpgFile mode 1001)
			// and not the front.
			mGlobal.mIsSwitchToBackImage = true;
			onCameraButton(mGlobal.mIsSwitchToBackImage);
        }
    };

	/** 
	 * 按下與放開掃描背面影像按鈕時的過度效果
	 *
	 */		
    private View.OnTouchListener mRearImageTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View aView, final MotionEvent aEvent) {
            switch (aEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	mRearImageLayout.setBackgroundResource(R.drawable.image_preview_button_down);
	            	break;
	            case MotionEvent.ACTION_UP:
	            	mRearImageLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
	            	break;
            }
            return false;
        }  
    };

	/** 
	 * 掃描背面影像按鈕取得或失去焦點時的過度效果
	 *
	 */			
    private View.OnFocusChangeListener mRearImageFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View aView, final boolean aHasFocus) {
            if (aHasFocus) {
            	aView.setBackgroundResource(R.drawable.image_preview_button_down);
            } else {
            	aView.setBackgroundResource(R.drawable.image_preview_button_normal);
            }
        }
    };

	/** 
	 * 按下名片辨識按鈕事件通知
	 *
	 */					
    private View.OnClickListener mRecogClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(final View aView) {
    		// Card-holder mode re-recognizes one side of an existing card. Source type is 1 for
    		// the front and 2 when the back is shown. Recognition itself starts only after a
    		// language is picked in popupLangDialog, and that list only opens when more than one
    		// language is supported.
    		if (mGlobal.mCardHolderMode) {
    			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
    			if (ptrCardModel != null) {
    				ptrCardModel.mWCCardRecogInfo.mSourceType = 1;
					if (mGlobal.mIsSwitchToBackImage) {
						ptrCardModel.mWCCardRecogInfo.mSourceType = 2;
					}
    			}
    			popupLangDialog();
    		} else {
    			// Side count 0 recognizes only the front. When the back is shown, side count 1
    			// makes RecognizeThread loop over both sides, with i = 0 for the front and i = 1
    			// for the rear.
    			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
    			if (ptrCardModel != null) {
    				ptrCardModel.mWCCardRecogInfo.mSourceType = 1;
    				ptrCardModel.mWCCardRecogInfo.mCardSideCount = 0;
					if (mGlobal.mIsSwitchToBackImage) {
						ptrCardModel.mWCCardRecogInfo.mSourceType = 2;
						ptrCardModel.mWCCardRecogInfo.mCardSideCount = 1;
					}
    			}
				mGlobal.mImagePreviewControl.mRotateDegree = 0;
    			// The back flag is cleared before recognition starts. For a two-sided card the
    			// loop in RecognizeThread passes the side explicitly and does not read this flag,
    			// and the next preview starts on the front.
    			mGlobal.mIsSwitchToBackImage = false;	
    			onRecognizeButtonClick();
    		}
        }
    };

	/** 
	 * 按下與放開名片辨識按鈕時的過度效果
	 *
	 */		
    private View.OnTouchListener mRecogTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View aView, final MotionEvent aEvent) {
            switch (aEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	mRecogLayout.setBackgroundResource(R.drawable.image_preview_button_down);
	            	break;
	            case MotionEvent.ACTION_UP:
	            	mRecogLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
	            	break;
            }
            return false;
        }  
    };

	/** 
	 * 名片辨識按鈕取得或失去焦點時的過度效果
	 *
	 */			
    private View.OnFocusChangeListener mRecogFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View aView, final boolean aHasFocus) {
            if (aHasFocus) {
            	aView.setBackgroundResource(R.drawable.image_preview_button_down);
            } else {
            	aView.setBackgroundResource(R.drawable.image_preview_button_normal);
            }
        }
    };

	/** 
	 * 按下完成
	 *
	 */			
    private View.OnClickListener mDoneClickListener = new View.OnClickListener() {
        // Controls are disabled at once, so a second tap can't start another save or recognition
        // while this one runs.
        public void onClick(final View aView) {
			setEnableComponent(false);  		
			final boolean isMountSdCard = CommonUtility.hasStorageOnSDCard(ImagePreviewActivity.this, true);
   			// With storage present and more than one card in the batch, the current card is
   			// written to the batch table here without being recognized. Otherwise it is recognized
   			// directly in the else-if branch below.
   			if (isMountSdCard && mGlobal.mBatchCount > 1) {
   				final SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ImagePreviewActivity.this, true);
   				if (mySQL != null) {
   					WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
   					ptrCardModel.mWCCardRecogInfo.mCardSideCount = 0;
   					if (mGlobal.mIsSwitchToBackImage) {
   						ptrCardModel.mWCCardRecogInfo.mCardSideCount = 1;
   						// A portrait image gets 90 added to its stored degree before it is turned
   						// into a direction. A degree of 0 becomes 90, giving direction 1; a
   						// landscape image at 180 stays at direction 2.
   						if (mGlobal.mImagePreviewControl.mIsPortRearCardImage) {
   							ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree += 90;
   							ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
   										(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree / 90 % 4);
   						} else {
   							ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
   										(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree / 90 % 4);
   						}
    				} else if (mGlobal.mImagePreviewControl.mIsPortFrontCardImage) {
       						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree += 90;
       						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
       									(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90 % 4);
       				} else {
   						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
   									(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90 % 4);
   					}    				
   					WCXF_Utility.saveWCCardBatchToDatabase(ImagePreviewActivity.this, mySQL, ptrCardModel,
    													   mGlobal.mImageProcessStatus, 0);
   					WCXF_Utility.closeDatabase(ImagePreviewActivity.this);
   				}
    			// Shared state is reset for a new session: add-image and card-holder modes are
    			// cleared, the photo and operate modes go back to camera values, and a new empty
    			// model is appended.
    			JNISDK.FreeBinaryBitmap();  
    			mGlobal.mAddImageMode = false;
    			mGlobal.mCardHolderMode = false;
    			mGlobal.mPhotoMode = 2000;
    			mGlobal.mCardImageOperateMode = 1001;
    			CommonUtility.clearCardModel(ImagePreviewActivity.this, mGlobal.mCardModelIndex);
   				mGlobal.mCardModel.add(new WCXF_CardModel(ImagePreviewActivity.this));
   				// When the session started from the main camera, the app leaves for the card
   				// holder with 100 stored as the default group id and saved as the card-holder
   				// category preference.
   				if (mGlobal.mIsMainCamera) {   
					mGlobal.mDefaultGroupID = 100;
					PreferenceInfo.getInstance().setCardholderCategoryID(getApplicationContext(),
																		 String.valueOf(mGlobal.mDefaultGroupID));
   					CommonUtility.startActivity(ImagePreviewActivity.this, CardHolderActivity.class, true);
    				finish();
    			} else {
    				finish();
    			}
   				// finish() only asks the activity to close, so this line still runs and clears the
   				// main-camera flag for the next session.
   				mGlobal.mIsMainCamera = false;
       		} else if (!mIsRecognizing) {
       			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
       			mCardImage.resetCardImage2();
    			final AnimationThread animationThread = new AnimationThread();
    			if (animationThread != null) {
    				animationThread.start();
    			}
       			mIsRecognizing = true;
				ptrCardModel.mWCCardRecogInfo.mCardSideCount = 0;
				boolean isPortCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
				if (mGlobal.mIsSwitchToBackImage) {
					ptrCardModel.mWCCardRecogInfo.mCardSideCount = 1;
					isPortCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
				}
				if (isPortCardImage) {
					if (mGlobal.mIsSwitchToBackImage) {
						ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
							(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) / 90 % 4);
					} else {
						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
							(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) / 90 % 4);	
					}
				} else {
					if (mGlobal.mIsSwitchToBackImage) {
						ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
							(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree / 90 % 4);
					} else {
						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
							(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90 % 4);	
					}		
				}
				final RecognizeThread recognizeThread = new RecognizeThread();
				recognizeThread.setPriority(Thread.MAX_PRIORITY);
				recognizeThread.start(); 	  	   		
    		}
       		// The batch count is reset whichever branch ran, even when recognition was already
       		// running and nothing new was started.
       		mGlobal.mBatchCount = 0;
        }
    };

	/** 
	 * 按下與放開完成按鈕時的過度效果
	 *
	 */			
    private View.OnTouchListener mDoneTouchListener = new View.OnTouchListener() {
        public boolean onTouch(final View aView, final MotionEvent aEvent) {
            switch (aEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	mDoneLayout.setBackgroundResource(R.drawable.image_preview_button_down);
	            	break;
	            case MotionEvent.ACTION_UP:
	            	mDoneLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
	            	break;
            }
            return false;
        }  
    };

	/** 
	 * 完成按鈕取得或失去焦點時的變色效果
	 *
	 */				
    private View.OnFocusChangeListener mDoneFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View aView, final boolean aHasFocus) {
            if (aHasFocus) {
            	aView.setBackgroundResource(R.drawable.image_preview_button_down);
            } else {
            	aView.setBackgroundResource(R.drawable.image_preview_button_normal);
            }
        }
    };

	/** 
	 * 處理辨識後的結果
	 *
	 * @param aIsSuccess(boolean): 辨識是否成功
	 * @return 
	 */			
    private void finishUnderstanding(final boolean aIsSuccess) {
		// Runs on the UI thread through mHandler. mIsRecognizing is cleared first, so the
		// recognize and done paths accept a new request whatever happens below.
		mIsRecognizing = false;
		if (aIsSuccess) {
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			if (ptrCardModel != null) {
				mGlobal.mEditorMode = 1;
				// Re-recognizing one side of an existing card. Fields whose source matches the
				// side just read (2 for rear, 1 for front) are collected, then removed in a second
				// loop, because removing inside the for-each would throw
				// ConcurrentModificationException. The new results for that side are then parsed
				// in, and duplicates are filtered.
				if (mGlobal.mCardHolderMode) {
					final ArrayList<WCCardField> records = new ArrayList<WCCardField>();
					for (WCCardField ptrField : ptrCardModel.mWCCardField) {
						if (mGlobal.mIsSwitchToBackImage && ptrField.mFieldSource == 2) {
							records.add(ptrField);
						} else if (!mGlobal.mIsSwitchToBackImage
							   && ptrField.mFieldSource == 1) {
							records.add(ptrField);
						}
					}
					for (WCCardField ptrField : records) {
						ptrCardModel.mWCCardField.remove(ptrField);	
					}
					WCXF_Utility.parseRecognizeFields(this, ptrCardModel, false, false, false, 
													   -1, mGlobal.mIsSwitchToBackImage);
					WCXF_Utility.doRemoveDuplicateFieldsFilter(ptrCardModel);
				} else {
					// A new card parses the front results, then also the rear ones when both sides
					// were recognized (side count 1).
					WCXF_Utility.parseRecognizeFields(this, ptrCardModel, false, true, false, -1, false);
					if (ptrCardModel.mWCCardRecogInfo.mCardSideCount == 1) {
						WCXF_Utility.parseRecognizeFields(this, ptrCardModel, false, false, false, -1, true);
					}
				}
				removeDialog(102);
				// The first char of the result buffer for the recognized side is read into
				// fieldNumber. When it is 0, a failure toast is shown, but the editor still opens
				// below.
				if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
					if (ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult != null
						&& ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult.length > 0) {
						final int fieldNumber = ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult[0];
						if (fieldNumber == 0) {
							Toast.makeText(ImagePreviewActivity.this, 
							getResources().getString(R.string.image_preview_recognize_businesscard_failed), 
							Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult != null
						&& ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult.length > 0) {
						final int fieldNumber = ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult[0];
						if (fieldNumber == 0) {
							Toast.makeText(ImagePreviewActivity.this, 
								getResources().getString(R.string.image_preview_recognize_businesscard_failed), 
								Toast.LENGTH_SHORT).show();
						}
					}
				}
				// On success the editor opens with mEditorMode set to 1 above, whatever
				// fieldNumber was.
				CommonUtility.startActivity(ImagePreviewActivity.this, EditorActivity.class, true);	
			} else {
				removeDialog(102);
			}	
		} else {
			// On failure with a portrait image, the binary image is turned by RotateBinarize(1),
			// and the direction is recomputed with +270, one quarter-turn behind the +90 used
			// before recognition. A degree of 0 gives 270 / 90 % 4 = 3.
			boolean isPortCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			if (ptrCardModel != null && ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
				isPortCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
			}
			if (isPortCardImage) {
				JNISDK.RotateBinarize((byte)1);
				if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
					ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
								(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree + 270) / 90 % 4);
				} else {
					ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
								(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree + 270) / 90 % 4);
				}
			}
			removeDialog(102);
			Toast.makeText(ImagePreviewActivity.this, 
							getResources().getString(R.string.image_preview_recognize_businesscard_failed), 
							Toast.LENGTH_SHORT).show();
		}	  	
	}
  
    /** 
	 * 影像處理
	 *
	 * @param aIsImageProcess(boolean): 是否要執行影像處理
	 * @param aIsConfigChange(boolean): 螢幕是否有旋轉
	 * @return 
	 */		
  	private void doImageProcess(final boolean aIsImageProcess, final boolean aIsConfigChange) {
		// Enhancement runs when a new image was requested explicitly (mIsNewCardImageProcess, set
		// by the camera choice in dialogs 16 and 36). Otherwise it runs only on a first load that
		// did not come from the card holder and is not a rotation, and only if card-holder mode is
		// off, processing is disabled, or the caller asked for it. For example, a fresh camera
		// capture outside card-holder mode is processed, while a rotation is not.
		removeDialog(101);
		if (mGlobal.mIsNewCardImageProcess 
			|| (!mImageParameter.mIsCardholderEnter
			    && !aIsConfigChange
			    && (!mGlobal.mCardHolderMode
			        || !mImageParameter.mImageProcessEnable
			        || aIsImageProcess))) {
			if (mCardBitmap != null && mCardImage != null) {
				// Cleared before the thread starts, so an explicit request is handled once only.
				mGlobal.mIsNewCardImageProcess = false;
				mIsImageProcess = true;
				// The unprocessed bitmap is shown while ImageProcessThread works. Its constructor
				// sets mIsAnimation before the animation thread starts polling that flag.
				mCardImage.setCardImage(mCardBitmap);
				final ImageProcessThread imageProcessThread = new ImageProcessThread();
				if (imageProcessThread != null) {
					imageProcessThread.setPriority(Thread.MAX_PRIORITY);
					imageProcessThread.start();
				}
				final AnimationThread animationThread = new AnimationThread();
				if (animationThread != null) {
					animationThread.start();
				}
    		}
		} else {
			// Skipped path. It stops any animation and posts the same finish message the thread
			// would send, so the handler marks processing done and reloads the bitmap in the same
			// way.
			mIsAnimation = false;
			mHandler.obtainMessage(R.id.udm_auto_image_process_finish).sendToTarget();
		}
	}

	/** 
	 * 載入影像資料跟新UI介面上的影像
	 *
	 * @param
	 * @return
	 */	
	private void updateLoadBusinessCard() {
		// Decodes on a background thread. It frees the old bitmap, re-reads the image data for the
		// shown side, loads the native binary bitmap when BitmapUtility.loadBitmap succeeds, then
		// decodes a bitmap sized to the display and records whether it is portrait.
		removeDialog(101);
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {	 
				if (mCardBitmap != null) {
					mCardBitmap.recycle();
					mCardBitmap = null;
				}
				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this); 
				if (ptrCardModel != null) {
					try {
						WCXF_Utility.readCardImage(ImagePreviewActivity.this, ptrCardModel, mGlobal.mIsSwitchToBackImage);
						if (BitmapUtility.loadBitmap(ImagePreviewActivity.this, ptrCardModel, mGlobal.mIsSwitchToBackImage)) {
                        	if (mGlobal.mIsSwitchToBackImage) {
                        		JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
                        	} else {
                        		JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
                        	}
                        }    
					} catch (final Exception aException) {
						aException.printStackTrace();	
					}
					// The portrait flag for the shown side is reset first, so a decode that fails
					// or throws leaves it false.
					try {
						if (mGlobal.mIsSwitchToBackImage) {
							mGlobal.mImagePreviewControl.mIsPortRearCardImage = false;
						} else {
							mGlobal.mImagePreviewControl.mIsPortFrontCardImage = false;
						}	
						final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
						final Display display = windowManager.getDefaultDisplay();
						if (!mGlobal.mIsSwitchToBackImage
							&& ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
							mCardBitmap = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardRecogInfo.mCardImageFront, 
									display.getWidth(), display.getHeight());		
						} else if (mGlobal.mIsSwitchToBackImage
							&& ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
							mCardBitmap = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
									display.getWidth(), display.getHeight());
						}
					} catch (final Exception aException) {
						aException.printStackTrace();	
					}
					// Portrait means height greater than width. A 600x900 bitmap sets the flag for
					// the shown side, and recognition later adds a quarter-turn for it.
					if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
						if (mGlobal.mIsSwitchToBackImage) {
							mGlobal.mImagePreviewControl.mIsPortRearCardImage = true;	
						} else {
							mGlobal.mImagePreviewControl.mIsPortFrontCardImage = true;
						}
					}
        		}
				// Always posted, even when there was no model or decoding failed, so the handler
				// re-enables the controls and unlocks orientation.
				mHandler.obtainMessage(R.id.udm_update_businesscard_finish).sendToTarget();	                  
        	}	
		}).start();  
	}
	
    /** 
     * 載入影像
	 *
	 * @param aIsConfigChanged(boolean): 螢幕是否有旋轉
	 * @param aOrientation(int): 是直向或橫向
	 * @return
	 */	
	private void loadBusinessCard(final boolean aIsConfigChanged, final int aOrientation) {
		// mIsLoading stops onResume and onConfigurationChanged from starting two decode threads.
		// The handler clears it when the load-finished or auto-process-finished message arrives.
		if (!mIsLoading) {
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			if (ptrCardModel != null) {
				mIsLoading = true;
				// Recognition languages for both sides are refreshed from preferences on every
				// load, so a language picked in popupLangDialog survives a reload.
				ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang = PreferenceInfo.getRecognizeLanguage(ImagePreviewActivity.this, false);
				ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang = PreferenceInfo.getRecognizeLanguage(ImagePreviewActivity.this, true);
				if (!mGlobal.mIsSwitchToBackImage
					&& ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
					final String fileName = CommonUtility.getAbsoluteFileName(ImagePreviewActivity.this,
																			  0,
																			  ptrCardModel.mWCCardInfo.mCardID,
																			  "Back.jpg");
					final File ptrFile = new File(fileName);
					if (ptrFile != null && !ptrFile.exists()) {
						mSwitchButton.setImageResource(R.drawable.image_preview_add_image_btn);  
					} else {
						mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
					}
					// Progress dialog 101 stays up until doImageProcess, updateLoadBusinessCard or
					// one of the worker threads removes it.
					showDialog(101);
					new Thread(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {	
							if (mCardBitmap != null) {
								mCardBitmap.recycle();
								mCardBitmap = null;
							}
							Message message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);
		        			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
		        			if (ptrCardModel != null) {     
		        				// When an image replaces the front, its thumbnail is regenerated
		        				// from the new front data before decoding.
		        				if (mGlobal.mIsReplace) {
		        					BitmapUtility.doThumbForData(ImagePreviewActivity.this, 
		        							ptrCardModel.mWCCardRecogInfo.mCardImageFront,
		        							ptrCardModel.mWCCardInfo.mCardID);
		        				}
		        				try {       
		        					mGlobal.mImagePreviewControl.mIsPortFrontCardImage = false;
		        					final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		        		    		final Display display = windowManager.getDefaultDisplay();
		        		    		// In landscape the display's width and height are passed
		        		    		// unchanged, and in portrait they are swapped. Either way the
		        		    		// longer side comes first as the decode target.
		        		    		if (aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
		        		    			mCardBitmap = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardRecogInfo.mCardImageFront, 
		        						display.getWidth(), display.getHeight());
		        		    		} else {
		        		    			mCardBitmap = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardRecogInfo.mCardImageFront, 
		        						display.getHeight(), display.getWidth());
		        					}	
		        				} catch (final Exception aException) {
		        					aException.printStackTrace();	
		        				}		
		        				if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
									mGlobal.mImagePreviewControl.mIsPortFrontCardImage = true;
								}       				
		        				// Picks the message for the handler. A first load with card
		        				// loading disabled, or during a replacement, sends load-finished
		        				// with arg1 1 so enhancement may run. A rotation sends arg1 0. Any
		        				// other first load keeps the auto-process-finished message created
		        				// above and goes straight to the reload.
		        				if (aIsConfigChanged == false 
		        						&& (mImageParameter.mLoadCardEnable == false || mGlobal.mIsReplace)) {
		        					message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
		        					message.arg1 = 1;
		        				} else if (aIsConfigChanged) {
		        					message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
		        					message.arg1 = 0;
		        				}
		        			}
		        			message.sendToTarget();	                  
		    			}	
					}).start();	
				} else if (mGlobal.mIsSwitchToBackImage
							&& ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
					final String fileName = CommonUtility.getAbsoluteFileName(ImagePreviewActivity.this,
																			  0,
																			  ptrCardModel.mWCCardInfo.mCardID,
																			  "Back.jpg");
					final File ptrFile = new File(fileName);
					if (ptrFile != null && !ptrFile.exists()) {
						mSwitchButton.setImageResource(R.drawable.image_preview_add_image_btn);  
					} else {
						mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
					}
					showDialog(101);
					new Thread(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {	
							if (mCardBitmap != null) {
								mCardBitmap.recycle();
								mCardBitmap = null;
							}
							Message message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);
		        			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
		        			if (ptrCardModel != null) {     
		        				try {            		       	
		        					mGlobal.mImagePreviewControl.mIsPortRearCardImage = false;
		        					final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		        		    		final Display display = windowManager.getDefaultDisplay();
		        		    		if (aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
		        		    			mCardBitmap = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
		        						display.getWidth(), display.getHeight());
		        		    		} else {
		        					 	mCardBitmap = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
		        					  	display.getHeight(), display.getWidth());
		        					}		
		        				} catch (final Exception aException) {
		        					aException.printStackTrace();	
		        				}		       				
		        				if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
		        					mGlobal.mImagePreviewControl.mIsPortRearCardImage = true;
		        				}
		        				// Unlike the front branch, every case other than the arg1 1 case
		        				// sends load-finished with arg1 0. So a non-rotation rear load
		        				// with card loading enabled still passes through doImageProcess.
		        				if (aIsConfigChanged == false 
		        						&& (mImageParameter.mLoadCardEnable == false || mGlobal.mIsReplace)) {
		        					message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
		        					message.arg1 = 1;
		        				} else {
		        					message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
		        					message.arg1 = 0;
		        				}
		        			}
		        			message.sendToTarget();	                  
		    			}	
					}).start();	
				}	        		
    		} else {
    			// With no card model there is nothing to show. Dialog 2 reports the load failure,
    			// and its OK button frees the native bitmap and closes the activity.
    			mIsLoading = false;
    			showDialog(2); 
    		}
    	}
    }
    
    /** 
     * 開啟相機畫面
	 *
	 * @param aIsBack(boolean): 是否為背面影像
	 * @return
	 */	
	private void onCameraButton(final boolean aIsBack) {
		// The decoded bitmap is freed before leaving, and the modes are set to their camera values
		// (photo mode 2000, operate mode 1001). The second-to-last camera argument is 2 for the
		// back and 1 for the front.
		if (mCardBitmap != null) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		mGlobal.mPhotoMode = 2000;
		mGlobal.mCardImageOperateMode = 1001;
		if (aIsBack) {
			mImageParameter.mIsFinish = true;
			CommonUtility.startCameraActivity(
									ImagePreviewActivity.this, 
					                Camera.class, 
					                true,
					                true, 
					                false,
					                true,
					                2,
					                mImageParameter);
		} else {
			mImageParameter.mIsFinish = true;
			CommonUtility.startCameraActivity(
									ImagePreviewActivity.this, 
							        Camera.class, 
							        true, 
							        true, 
							        false, 
							        true,
							        1,
							        mImageParameter);
		}								
	}

    /** 
     * 開啟ALBUM(相簿)畫面 
	 *
	 */	
	private void onAlbumButton() {
		// Frees the bitmap and sets operate mode 1000. The back listener and onKeyDown read that
		// value to return to the album, and onActivityResult reads it to keep card loading
		// enabled.
		if (mCardBitmap != null) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		mGlobal.mPhotoMode = 2000;
		mGlobal.mCardImageOperateMode = 1000;
		CommonUtility.startAlbum(ImagePreviewActivity.this, false);			
	}
	
    /** 
     * 建立Dialog 
     *
     * @param aDialogID(int): Dialog的ID
	 * @return
	 */	
	@Override
	protected Dialog onCreateDialog(final int aDialogID) {
		// showDialog caches the dialog built here by id until removeDialog is called. Dialogs 101
		// and 102 are removed after each use, so a later call builds them again.
		Dialog retValue = null;
		AlertDialog.Builder builder = null;
		switch (aDialogID) {
			/* 載入失敗的Dialog*/
		case 2:
			final Resources res = getResources();
			builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(res.getString(R.string.app_name))
				.setMessage(res.getString(R.string.image_preview_load_businesscard_failed))
				.setPositiveButton(res.getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface aDialog, final int aWhichButton) {
						// After a failed load the activity can't continue, so OK frees the native
						// binary bitmap and closes.
						JNISDK.FreeBinaryBitmap();
						finish();
					}
				});
			retValue = builder.create();
			break;	
			
		case 3:
			builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.image_preview_recognize_businesscard_failed))
				.setPositiveButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface aDialog, final int aWhichButton) {		
						aDialog.dismiss();	
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent aEvent) {
					    boolean isKeyDown = false;
		    			// The back key closes the dialog and is reported as handled, and every
		    			// other key falls through to the default handling.
		    			if (aKeyCode == KeyEvent.KEYCODE_BACK) {
		    				aDialog.dismiss();
		    				isKeyDown = true;  
		    			}
						return isKeyDown;
					}
				});
			retValue = builder.create();
			break;
		/* 點選進入掃描背面影像，跳出選擇CAMERA或是ALBUM(相簿)的Dialog*/	
		case 16:
			builder = new AlertDialog.Builder(this)
				.setTitle(R.string.viewer_button_addimage_label)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent aEvent) {
    					boolean isKeyDown = false;
    					// Backing out of add-image undoes the mode and returns to the front side.
    					if (aKeyCode == KeyEvent.KEYCODE_BACK) {
    						mGlobal.mAddImageMode = false;
				    		mGlobal.mIsSwitchToBackImage = false;
    						aDialog.dismiss();
    						isKeyDown = true;
    					}  
    					return isKeyDown;
					}	
				}).setItems(getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY), new DialogInterface.OnClickListener() {
					/**
			    	 * 選擇名片掃描模式按鈕事件通知
			    	 *
					 * @param aDialog(DialogInterface): 觸發物件
			    	 * @param aWhich(int): 按鈕種類
					 * @return 
			    	 */					 
					public void onClick(final DialogInterface aDialog, final int aWhich) {
						// Picking camera or album enters card-holder mode and saves the shown
						// side. The side to capture then depends on whether <cardID>Front.jpg
						// exists: when the front is on file, the new picture becomes the back,
						// otherwise the front.
						mGlobal.mCardHolderMode = true;
						final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
						CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel,
														mGlobal.mIsSwitchToBackImage, true);
						final String fileName = CommonUtility.getAbsoluteFileName(ImagePreviewActivity.this,
																				  0,
																				  ptrCardModel.mWCCardInfo.mCardID,
																				  "Front.jpg");
						File ptrFile = new File(fileName);
						if (ptrFile != null && ptrFile.exists()) {
							mGlobal.mIsSwitchToBackImage = true;
						} else {
							mGlobal.mIsSwitchToBackImage = false;
						} 	
						mGlobal.mAddImageMode = true;
						mGlobal.mImagePreviewControl.mRotateDegree = 0;
					   	switch (aWhich) {
					   	case 0: 
					   		// Only the camera choice sets mIsNewCardImageProcess, which forces
					   		// enhancement on the next load. An album picture is processed only
					   		// when doImageProcess's other conditions hold.
					   		mGlobal.mIsNewCardImageProcess = true;
					   		onCameraButton(mGlobal.mIsSwitchToBackImage);
					   		break;
					   	case 1:
					   		onAlbumButton();
					   		break;
					   	}
					}
				});
			retValue = builder.create();
			break;
		/* 點選直接將背面影像取代正面影像，跳出選擇CAMERA或是ALBUM(相簿)的Dialog*/			
		case 36:
			builder = new AlertDialog.Builder(this)
				.setTitle(R.string.image_preview_replace_image_label)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent aEvent) {
    					boolean isKeyDown = false;	
    					if (aKeyCode == KeyEvent.KEYCODE_BACK) {
    						// Backing out of replace mode clears the flag, so the next load
    						// neither regenerates the thumbnail nor asks for enhancement.
    						mGlobal.mIsReplace = false;
    						aDialog.dismiss();
    						isKeyDown = true;
    					}
    					return isKeyDown;
					}	
				}).setItems(getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface aDialog, final int aWhich) {
						// Replace keeps the current side. mIsReplace makes loadBusinessCard
						// regenerate the front thumbnail and request enhancement, and stops
						// onActivityResult from flipping sides.
						mGlobal.mIsReplace = true;			
						switch (aWhich) {
						case 0: 
						 	mGlobal.mIsNewCardImageProcess = true;
						 	onCameraButton(mGlobal.mIsSwitchToBackImage);
						 	break;
						case 1:
						 	onAlbumButton();
						 	break;
						}
					}
			});
			retValue = builder.create();
			break;
		/* 圖片正在載入的dialog*/			
		case 101:
			// Dialogs 101 and 102 can't be cancelled, so the user can't dismiss them while a load
			// or recognition is running. The code removes them when the work ends.
			final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getString(R.string.image_preview_load_businesscard_wait));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			retValue = loadingDialog;
			break;
		/* 名片正在辨識的dialog*/				
		case 102:
			final ProgressDialog recognizeCardDialog = new ProgressDialog(this);
			recognizeCardDialog.setMessage(getResources().getString(R.string.image_preview_recognize_businesscard_wait));
			recognizeCardDialog.setIndeterminate(true);
			recognizeCardDialog.setCancelable(false);
			retValue = recognizeCardDialog;
			break;
		}
		return retValue;
	}
    
	/*===================================== Other init =========================================*/
	/** 
	 * 建立Activity
	 *
     * @param aIcicle(Bundle): Activity的設定值
     * @return
     */
	@Override
	public void onCreate(final Bundle aIcicle) {
		super.onCreate(aIcicle);
		// Global is the application object cast from getApplicationContext. It is kept in a static
		// field and shared with every listener and thread here.
		mGlobal = (Global)getApplicationContext();
		setContentView(R.layout.image_preview);
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults when an extra is missing: batch on, image processing off, card loading on,
			// not entered from the card holder.
			mImageParameter.mBatchEnable = bundle.getBoolean("BATCH_ENABLE", true);
			mImageParameter.mImageProcessEnable = bundle.getBoolean("IMAGE_PROCESS_ENABLE", false);
			mImageParameter.mLoadCardEnable = bundle.getBoolean("LOAD_CARD_ENABLE", true);
			mImageParameter.mIsCardholderEnter = bundle.getBoolean("CARDHOLDER_ENTER", false);
			mGlobal.mCardHolderMode = mImageParameter.mIsCardholderEnter;
		}	
		// A picture from the camera comes as result_image_path: it becomes the current card's
		// front or back image, processed as a camera capture, and a front side counts in the
		// batch (once, not again when the screen is made anew).
		if (aIcicle == null && getIntent().getStringExtra("result_image_path") != null) {
			// Turning card loading off makes the first loadBusinessCard send arg1 1, so this
			// camera picture is offered for enhancement.
			mImageParameter.mLoadCardEnable = false;
			BitmapUtility.loadJpgFile(this, new Intent().setData(Uri.fromFile(new File(getIntent().getStringExtra("result_image_path")))),
					mGlobal.mIsSwitchToBackImage ? 1001 : 1000);
			// This increment is undone by the back key in onKeyDown and by the re-process back
			// listener, but only while batch status is 1 and the count is positive.
			if (mGlobal.mCameraBatchStatus == 1 && !mGlobal.mIsSwitchToBackImage) {
				++mGlobal.mBatchCount;
			}
		}
		// Zoom, rotation and portrait flags live in Global, so each new preview resets them.
		// Without this it would inherit the last card's state.
		mIsImageProcessFinish = false;
		mGlobal.mImagePreviewControl.mIsZoomIn = false;
		mGlobal.mImagePreviewControl.mRotateDegree = 0;
		mGlobal.mImagePreviewControl.mIsPortFrontCardImage = false;
		mGlobal.mImagePreviewControl.mIsPortRearCardImage = false;
		mIsMountSDCard = CommonUtility.hasMountedSDCard();	
		final String path = new String(getApplicationInfo().dataDir + File.separator);
		// The app's data directory, with a trailing separator, is passed as bytes to
		// JNISDK.Connect before any binarize or recognition call.
		JNISDK.Connect(path.getBytes());
		try {
			// The first signature's char string is passed to every recognition call. If the
			// package lookup fails, mSignature stays null.
			mSignature = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (final PackageManager.NameNotFoundException aException) {
			aException.printStackTrace();
		}
		CommonUtility.initKernelSupportLanguage(this);
		// The title-bar height is computed in a Runnable posted to a new view, not inline. It is
		// the content top minus the status bar height; for example, a content top of 120 with a
		// 50-pixel status bar gives 70.
		final LinearLayout layoutSpin = new LinearLayout(this);
		layoutSpin.setOrientation(LinearLayout.VERTICAL);
		layoutSpin.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                final Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect); 
                final int statusBarHeight = rect.top;
                final int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                mGlobal.mTitleBarHeight = contentTop - statusBarHeight;
            }
        });
	}

	/** 
	 * 當 Activity 被銷毀後呼叫
	 *
     * @param
     * @return
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCardBitmap != null) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		if (mCardImage != null) {
			mCardImage.clear();
		}
	}

	/** 
	 * 處理手機按鍵
	 *
     * @param aKeyCode(int): 按鍵代碼
     * @param aEvent(KeyEvent): 按鍵事件
     * @return: 是否停用按鍵
     */
	@Override
	public boolean onKeyDown(final int aKeyCode, final KeyEvent aEvent) {
		// Returns true for every key while enhancement runs, so the back key can't leave in the
		// middle of processing.
		boolean retValue = true;
		if (!mIsImageProcess) {
			if (aKeyCode == KeyEvent.KEYCODE_BACK) {
				mIsImageProcessFinish = false;
				// A front capture counted in the batch is taken back out. A back image never added
				// to the count, so it is not removed.
				if (mGlobal.mCameraBatchStatus == 1 && mGlobal.mBatchCount > 0) {
					if (!mGlobal.mIsSwitchToBackImage) {
						--mGlobal.mBatchCount;
					}	    	
				}
				// The shown side is saved unless the card is being inserted as a contact; that
				// path deletes the images below.
				if (!mGlobal.mIsInsertContact) {
					final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
					if (ptrCardModel != null) {
						CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel, 
														mGlobal.mIsSwitchToBackImage, true);
					}
				}
				if (mCardBitmap != null) {
	    			mCardBitmap.recycle();
	    			mCardBitmap = null;
	    		}   		
	    		// In card-holder mode the back key just closes, and the card's files are kept.
	    		if (mGlobal.mCardHolderMode) {
	    			finish();
	    		} else {
	    			// Outside batch, leaving from a front preview throws the card away: its files
	    			// are deleted, its model slot is cleared and the native binary bitmap is
	    			// freed.
	    			if (mGlobal.mCameraBatchStatus == 0 && !mGlobal.mIsSwitchToBackImage) {
	    				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
	    				if (ptrCardModel != null) {
		    				try {
		    					CommonUtility.deleteImageFile(ImagePreviewActivity.this, 
		    							ptrCardModel.mWCCardInfo.mCardID);  					
		                    } catch (final IOException aException) {
		                    	aException.printStackTrace();
		                    }
	    				}
	    				CommonUtility.clearCardModel(ImagePreviewActivity.this, mGlobal.mCardModelIndex);
	    				JNISDK.FreeBinaryBitmap();
	     			}
	    			// Insert-contact mode deletes the images and restarts Camera with the INSERT
	    			// action. The flag is cleared so the restarted flow begins fresh.
	    			if (mGlobal.mIsInsertContact) {
	    				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			    		if (ptrCardModel != null) {
			    			try {
					    		CommonUtility.deleteImageFile(ImagePreviewActivity.this, 
					    									  ptrCardModel.mWCCardInfo.mCardID); 
			    			} catch (final IOException aException) {
			    				aException.printStackTrace();
			              	}
			    		}	
			    		mGlobal.mIsInsertContact = false;
		 				final Intent intent = new Intent(ImagePreviewActivity.this, Camera.class);
		 				intent.setAction("android.intent.action.INSERT");			 				
		 	    		startActivity(intent);		 	    		
		 	    		finish();
	    			} else {	  
	    				// deleteImageFile gets a third argument here, true when the front was
	    				// shown. A new model is then appended, and the album or camera reopens as
	    				// in the re-process back listener.
	    				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
	    				if (ptrCardModel != null) {
			    			try {
			    				CommonUtility.deleteImageFile(ImagePreviewActivity.this, 
			    						ptrCardModel.mWCCardInfo.mCardID, (!mGlobal.mIsSwitchToBackImage));  					
			                } catch (final IOException aException) {
			                	aException.printStackTrace();
			                }
	    				}
			    		mGlobal.mCardModel.add(new WCXF_CardModel(ImagePreviewActivity.this));
			    		if (mGlobal.mCardImageOperateMode == 1000) {
			    			CommonUtility.startAlbum(ImagePreviewActivity.this, false);	
			    		} else {
			    			if (mGlobal.mIsSwitchToBackImage) {
			    				mImageParameter.mIsFinish = true;
			    				CommonUtility.startCameraActivity(
			    									ImagePreviewActivity.this, 
								                    Camera.class, 
								                    true,
								                    true, 
								                    false,
								                    true,
								                    2,
								                    mImageParameter);
							} else {
								mImageParameter.mIsFinish = true;
								CommonUtility.startCameraActivity(
												ImagePreviewActivity.this, 
										        Camera.class, 
										        true, 
										        true, 
										        false, 
										        true,
										        1,
										        mImageParameter);
							}
			    		}
	    			}
	    		}	
	    	} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
	    		// The search key is consumed and does nothing. Other keys go to the default
	    		// handling.
	    		retValue = true;
	    	} else {
	    		retValue = super.onKeyDown(aKeyCode, aEvent);
	    	}
	    }
		return retValue;
	}   

	/** 
	 * 螢幕方向改變時會呼叫的callback
	 *
     * @param aNewConfig(Configuration): 新的設定
     * @return
     */
  	@Override
	public void onConfigurationChanged(final Configuration aNewConfig) {
		// This activity handles rotation itself, so it reloads the image at the new size. The
		// reload is skipped while enhancement, recognition or a load is running, and the kernel
		// language list is set up again first.
		super.onConfigurationChanged(aNewConfig);
		if (!mIsImageProcess && !mIsRecognizing && !mIsLoading) {
			CommonUtility.initKernelSupportLanguage(ImagePreviewActivity.this);
			loadBusinessCard(true, aNewConfig.orientation);
		}
	}

	/** 
	 * 將Activity從背景切換到前景前會呼叫的函式
	 *
     * @param 
     * @return
     */
  	@Override  
	protected void onResume() {
		// Listeners are wired up again and the image is reloaded on every resume. That includes
		// the return from the camera or album after onActivityResult has stored the new picture in
		// the model.
		super.onResume();
		setComponentControl();
		final Configuration config = getResources().getConfiguration();
		loadBusinessCard(false, config.orientation);
	}

	/** 
	 * 設定是否啟動雙擊縮放影像
	 *
	 * @param aIsEnable(boolean): 是否啟動雙擊
	 * @return
	 */
	private void setDoubleClick(final boolean aIsEnable) {
		if (mCardImage != null) {
			mCardImage.setDoubleClick(aIsEnable);	
		}
	}

	/** 
     * 拉近縮小事件
	 *
	 * @param
	 * @return
	 */	
	private void onZoomButtonClick() {
		// Zooms the view and shows the icon for the opposite action, then flips mIsZoomIn, which
		// the touch and focus listeners read.
		if (mGlobal.mImagePreviewControl.mIsZoomIn) {
			mCardImage.setZoomOut();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
		} else {
			mCardImage.setZoomIn();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
		}
		mGlobal.mImagePreviewControl.mIsZoomIn = !mGlobal.mImagePreviewControl.mIsZoomIn;
	}

	/** 
	 *  將各按鈕的enable旗標設定
	 *
	 * @param aIsEnable(boolean): 設定是否要啟動按鈕
	 * @return
	 */	
	private void setEnableComponent(final boolean aIsEnable) {
		// Each view is looked up again and its field reassigned, so this works even when the
		// handler calls it before setComponentControl has run.
		mCardImage = (CardImage)findViewById(R.id.image_preview_layout);
		if (mCardImage != null) {
			mCardImage.setEnabled(aIsEnable);	
		}	
		mRightRotateButton = (ImageButton)findViewById(R.id.image_preview_right_rotate_button);
    	if (mRightRotateButton != null) {
    		mRightRotateButton.setEnabled(aIsEnable);
    	}		
    	mLeftRotateButton = (ImageButton)findViewById(R.id.image_preview_left_rotate_button);
    	if (mLeftRotateButton != null) {
    		mLeftRotateButton.setEnabled(aIsEnable);
    	}	
		mLangLayout = (LinearLayout)findViewById(R.id.image_preview_lang_layout);
		if (mLangLayout != null) {
			mLangLayout.setEnabled(aIsEnable);
		}	
		mLangTextView = (TextView)findViewById(R.id.image_preview_lang_button);
		if (mLangTextView != null) {
			mLangTextView.setEnabled(aIsEnable);
		}	
		mBackLayout = (LinearLayout)findViewById(R.id.image_preview_back_layout);
		if (mBackLayout != null) {
			mBackLayout.setEnabled(aIsEnable);
		}	
		mBackTextView = (TextView)findViewById(R.id.image_preview_back_button);
		if (mBackTextView != null) {
			mBackTextView.setEnabled(aIsEnable);
		}	
		mRearImageLayout = (LinearLayout)findViewById(R.id.image_preview_rear_layout);
		if (mRearImageLayout != null) {
			mRearImageLayout.setEnabled(aIsEnable);
		}	
		mRearImageButton = (ImageButton)findViewById(R.id.image_preview_rear_button);
		if (mRearImageButton != null) {
			mRearImageButton.setEnabled(aIsEnable);
		}	
		mRecogLayout = (LinearLayout)findViewById(R.id.image_preview_recog_layout);
		if (mRecogLayout != null) {
			mRecogLayout.setEnabled(aIsEnable);
		}
		mNextButton = (ImageButton)findViewById(R.id.image_preview_recog_button);
		if (mNextButton != null) {
			mNextButton.setEnabled(aIsEnable);
		}
		mRecogTextView = (TextView)findViewById(R.id.image_preview_recog_textview);
		if (mRecogTextView != null) {
			mRecogTextView.setEnabled(aIsEnable);
		}	
		mCountTextView = (TextView)findViewById(R.id.image_preview_recog_count);
		if (mCountTextView != null) {
			mCountTextView.setEnabled(aIsEnable);
		}
		mDoneLayout = (LinearLayout)findViewById(R.id.image_preview_done_layout);
		if (mDoneLayout != null) {
			mDoneLayout.setEnabled(aIsEnable);
		}	
		mDoneTextView = (TextView)findViewById(R.id.image_preview_done_button);
		if (mDoneTextView != null) {
			mDoneTextView.setEnabled(aIsEnable);
		}			
	}

	/** 
	 * 將各按鈕啟動設定
	 *
	 * @return
	 */	
	private void setComponentControl() {		
		// Wires up listeners and sets visibility from mImageParameter and Global. It runs on every
		// resume, so changes to mode flags made elsewhere show up on return.
		mCardImage = (CardImage)findViewById(R.id.image_preview_layout);
		if (mCardImage != null) {
			mCardImage.requestFocus();
		}	
		mZoomButton = (ImageButton)findViewById(R.id.image_preview_zoom_button);
    	if (mZoomButton != null) {
    		if (mGlobal.mImagePreviewControl.mIsZoomIn) {
    			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
    		} else {
    			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
    		}
    		mZoomButton.setOnClickListener(mZoomClickListener);
    		mZoomButton.setOnTouchListener(mZoomTouchListener);
    		mZoomButton.setOnFocusChangeListener(mZoomFocusChangeListener);
    		// The zoom button gets its listeners but is hidden, so zoom is reached only through
    		// CardImage's own double tap.
    		mZoomButton.setVisibility(ImageButton.GONE);
    	}
    	mRightRotateButton = (ImageButton)findViewById(R.id.image_preview_right_rotate_button);
    	if (mRightRotateButton != null) {
    		mRightRotateButton.setOnClickListener(mButtonClickListener);
    	}
    	mLeftRotateButton = (ImageButton)findViewById(R.id.image_preview_left_rotate_button);
    	if (mLeftRotateButton != null) {
    		mLeftRotateButton.setOnClickListener(mButtonClickListener);
    	}		
    	mSwitchButton = (ImageButton)findViewById(R.id.image_preview_switch_button);
    	if (mSwitchButton != null) {
    		mSwitchButton.setOnClickListener(mButtonClickListener);
    		final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
    		if (ptrCardModel != null) {
    			final String fileName = CommonUtility.getAbsoluteFileName(ImagePreviewActivity.this,
															  0,
															  ptrCardModel.mWCCardInfo.mCardID,
															  "Back.jpg");
    			final File ptrFile = new File(fileName);
    			if (ptrFile != null && !ptrFile.exists()) {
    				mSwitchButton.setImageResource(R.drawable.image_preview_add_image_btn);  
    			} else {
    				mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
    			}
    		}
    		// The switch button is visible only in card-holder mode and never while inserting a
    		// contact. Its icon tells adding a back image from viewing it, by whether Back.jpg
    		// exists.
    		if (mGlobal.mCardHolderMode) {
    			mSwitchButton.setVisibility(ImageButton.VISIBLE);
    		} else {
    			mSwitchButton.setVisibility(ImageButton.INVISIBLE);
    		}
    		if (mGlobal.mIsInsertContact) {
    			mSwitchButton.setVisibility(ImageButton.INVISIBLE);
    		}    	
    	}
		mLangLayout = (LinearLayout)findViewById(R.id.image_preview_lang_layout);
		if (mLangLayout != null) {
			mLangLayout.setOnClickListener(mLangClickListener);
			mLangLayout.setOnTouchListener(mLangTouchListener);
			mLangLayout.setOnFocusChangeListener(mLangFocusChangeListener);
		}			
		mLangTextView = (TextView)findViewById(R.id.image_preview_lang_button);
		if (mLangTextView != null) {
			// In card-holder mode the text view shows the replace label and gets no listeners of
			// its own, so taps go through the layout's listener to dialog 36.
			if (mGlobal.mCardHolderMode) {
				mLangTextView.setText(R.string.image_preview_replace_image_label);
			} else {
				// Shows the stored language for the current side, looked up by its saved position
				// in mSupportRecogLangName.
				final int pos = PreferenceInfo.getRecognizeLanguagePosition(ImagePreviewActivity.this, 
						mGlobal.mIsSwitchToBackImage);
				mLangTextView.setText(mGlobal.mSupportRecogLangName.get(pos));
				mLangTextView.setOnClickListener(mLangClickListener);
				mLangTextView.setOnTouchListener(mLangTouchListener);
				mLangTextView.setOnFocusChangeListener(mLangFocusChangeListener);
				// With only one supported language there is nothing to choose, so the label is not
				// clickable. popupLangDialog also does nothing in that case.
				if (mGlobal.mSupportLangCount == 1) {
	    			mLangTextView.setClickable(false); 
	    		}
			}
		}	
		mBackLayout = (LinearLayout)findViewById(R.id.image_preview_back_layout);
		if (mBackLayout != null) {
			// The re-process back button exists only when image processing is enabled. Otherwise
			// it is removed from the layout.
			if (mImageParameter.mImageProcessEnable) {
				mBackLayout.setOnClickListener(mBackClickListener);
				mBackLayout.setOnTouchListener(mBackTouchListener);
				mBackLayout.setOnFocusChangeListener(mBackFocusChangeListener);
				mBackLayout.setVisibility(LinearLayout.VISIBLE);	
			} else {
				mBackLayout.setVisibility(LinearLayout.GONE);
			}
		}
		mBackTextView = (TextView)findViewById(R.id.image_preview_back_button);
		if (mBackTextView != null) {
			if (mImageParameter.mImageProcessEnable) {
				mBackTextView.setOnClickListener(mBackClickListener);
				mBackTextView.setOnTouchListener(mBackTouchListener);
				mBackTextView.setOnFocusChangeListener(mBackFocusChangeListener);
				mBackTextView.setText(R.string.image_preview_image_process_label);
				mBackTextView.setVisibility(TextView.VISIBLE);
			} else {
				mBackTextView.setVisibility(TextView.GONE);
			}
		}
		mRearImageLayout = (LinearLayout)findViewById(R.id.image_preview_rear_layout);
		if (mRearImageLayout != null) {
			// The add-rear control is hidden when processing is enabled, when no SD card is
			// mounted, or when the back is already shown.
			if (mImageParameter.mImageProcessEnable || !mIsMountSDCard) {
				mRearImageLayout.setVisibility(LinearLayout.GONE);
			} else {
				if (!mGlobal.mIsSwitchToBackImage) {
					mRearImageLayout.setOnClickListener(mRearImageClickListener);
					mRearImageLayout.setOnTouchListener(mRearImageTouchListener);
					mRearImageLayout.setOnFocusChangeListener(mRearImageFocusChangeListener);
					mRearImageLayout.setVisibility(LinearLayout.VISIBLE);
				} else {
					mRearImageLayout.setVisibility(LinearLayout.GONE);
				}				
			}
		}
		mRearImageButton = (ImageButton)findViewById(R.id.image_preview_rear_button);
		if (mRearImageButton != null) {
			if (mImageParameter.mImageProcessEnable) {
				mRearImageButton.setVisibility(LinearLayout.GONE);
			} else {
				if (!mGlobal.mIsSwitchToBackImage) {
					mRearImageButton.setFocusable(false);
					mRearImageButton.setOnClickListener(mRearImageClickListener);
					mRearImageButton.setOnTouchListener(mRearImageTouchListener);
					mRearImageButton.setVisibility(ImageButton.VISIBLE);	
				} else {
					mRearImageButton.setVisibility(LinearLayout.GONE);
				}
			}
		}
		mRecogLayout = (LinearLayout)findViewById(R.id.image_preview_recog_layout);
		if (mRecogLayout != null) {
			// Without a mounted SD card the recognize area is hidden, because recognition and
			// batch saving both write the card to storage.
			if (!mIsMountSDCard) {
				mRecogLayout.setVisibility(LinearLayout.GONE);
			} else {
				mRecogLayout.setOnClickListener(mRecogClickListener);
				mRecogLayout.setOnTouchListener(mRecogTouchListener);
				mRecogLayout.setOnFocusChangeListener(mRecogFocusChangeListener);
			}
		}
		mNextButton = (ImageButton)findViewById(R.id.image_preview_recog_button);
		if (mNextButton != null) {
			mNextButton.setFocusable(false);
			// Batch mode shows the icon button and the running count. Single mode shows a text
			// button instead, labelled rescan when entered from the card holder and recognize
			// otherwise.
			if (mImageParameter.mBatchEnable) {
				mNextButton.setOnClickListener(mRecogClickListener);
				mNextButton.setOnTouchListener(mRecogTouchListener);
				mNextButton.setVisibility(ImageButton.VISIBLE);	
			} else {
				mNextButton.setVisibility(ImageButton.GONE);
			}
		}
		mRecogTextView = (TextView)findViewById(R.id.image_preview_recog_textview);
		if (mRecogTextView != null) {
			if (mImageParameter.mBatchEnable) {
				mRecogTextView.setVisibility(TextView.GONE);
			} else {
				mRecogTextView.setOnClickListener(mRecogClickListener);
				mRecogTextView.setOnTouchListener(mRecogTouchListener);
				mRecogTextView.setOnFocusChangeListener(mRecogFocusChangeListener);
				mRecogTextView.setVisibility(TextView.VISIBLE);
				if (mImageParameter.mIsCardholderEnter) {
					mRecogTextView.setText(R.string.common_rescan_label);	
				} else {
					mRecogTextView.setText(R.string.common_recognize_label);
				}
			}
		}
		mCountTextView = (TextView)findViewById(R.id.image_preview_recog_count);
		if (mCountTextView != null) {
			if (mImageParameter.mBatchEnable) {
				mCountTextView.setText(String.valueOf(mGlobal.mBatchCount));
			} else {
				mCountTextView.setVisibility(TextView.GONE);
			}
		}
		mDoneLayout = (LinearLayout)findViewById(R.id.image_preview_done_layout);
		if (mDoneLayout != null) {
			// The done button is only for batch mode, where it ends the session.
			if (!mImageParameter.mBatchEnable) {
				mDoneLayout.setVisibility(LinearLayout.GONE);
			} else {
				mDoneLayout.setOnClickListener(mDoneClickListener);
				mDoneLayout.setOnTouchListener(mDoneTouchListener);
				mDoneLayout.setOnFocusChangeListener(mDoneFocusChangeListener);
			}
		}	
		mDoneTextView = (TextView)findViewById(R.id.image_preview_done_button);
		if (mDoneTextView != null) {
			if (!mImageParameter.mBatchEnable) {
				mDoneTextView.setVisibility(TextView.GONE);
			} else {
				mDoneTextView.setOnClickListener(mDoneClickListener);
				mDoneTextView.setOnTouchListener(mDoneTouchListener);
				mDoneTextView.setOnFocusChangeListener(mDoneFocusChangeListener);
			}
		}
	}
    
	/** 
     * 名片辨識語言選單
	 *
	 * @param
	 * @return
	 */	
    private void popupLangDialog() {
		// Shown only with more than one language. The clicked index selects both the language code
		// from mSupportRecogLangTable and the label from mSupportRecogLangName.
		if (mGlobal.mSupportLangCount > 1) {
			final String[] showSupportLang = new String[mGlobal.mSupportRecogLangName.size()];
			mGlobal.mSupportRecogLangName.toArray(showSupportLang);
	    	new AlertDialog.Builder(this)
				.setItems(showSupportLang, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface aDialog, final int aWhich) { 
	                	final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);					
						if (ptrCardModel != null) {
							if (!mGlobal.mIsSwitchToBackImage) {
								ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang = mGlobal.mSupportRecogLangTable.get(aWhich);
								PreferenceInfo.setRecognizeLanguage(ImagePreviewActivity.this,
												ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
	                		} else {
	                			ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang = mGlobal.mSupportRecogLangTable.get(aWhich);
	                			PreferenceInfo.setRearRecognizeLanguage(ImagePreviewActivity.this,
												ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang);
	                		}
				    	}
						// In card-holder mode, picking a language starts recognition straight away
						// with the controls disabled. Otherwise it only updates the language
						// label.
						if (mGlobal.mCardHolderMode) {
							setEnableComponent(false);
							onRecognizeButtonClick();
						} else {
							mLangTextView.setText(mGlobal.mSupportRecogLangName.get(aWhich));
						}
	                }
	            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(final DialogInterface aDialogInterface, final int aKeyCode,
							final KeyEvent aEvent) {
						// Returning false leaves key handling, including back, to the dialog's
						// defaults.
						return false;
					}	
				}).show();	
		}		
    }
    
    /** 
	 * 按下屏幕開始辨識名片按鍵
	 *
	 * @param
	 * @return
	 */	
    private void onRecognizeButtonClick() {
    	// In batch mode with storage present, the card is saved to the batch table with its
    	// direction computed, the session state is reset, the camera reopens on the front, and
    	// BatchService is started. Otherwise the card is recognized here, unless recognition is
    	// already running.
    	final boolean isMountSdCard = CommonUtility.hasStorageOnSDCard(ImagePreviewActivity.this, true);
		if (isMountSdCard && mImageParameter.mBatchEnable
			&& mGlobal.mCameraBatchStatus == 1) {
			final SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ImagePreviewActivity.this, true);
			if (mySQL != null) {
				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
				boolean isPortCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
				if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
					isPortCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
				}
				// The direction comes from the stored degree plus a quarter-turn for portrait. A
				// portrait rear at 270 gives (270 + 90) / 90 % 4 = 0; a landscape front at 90
				// gives 1.
				if (isPortCardImage) {
					if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
						ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
							(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) / 90 % 4);
					} else {					
						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
							(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) / 90 % 4);	
					}
				} else {
					if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
						ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
							(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree / 90 % 4);
					} else {
						ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
							(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90 % 4);	
					}	
				}
				/* 依介面語言設定辨識結果的翻譯語言 */
				if (Define.getUILanguage(ImagePreviewActivity.this) == 1) {
					ptrCardModel.mWCCardRecogInfo.mCardTranslateLang = PreferenceInfo.getInstance()
						.getExportLang(ImagePreviewActivity.this);
				}
				WCXF_Utility.saveWCCardBatchToDatabase(ImagePreviewActivity.this, mySQL, ptrCardModel, 
													   mGlobal.mImageProcessStatus, 0);
  				WCXF_Utility.closeDatabase(ImagePreviewActivity.this);
  			}
			// Cleared even when the database could not be opened, so the next capture always
			// starts with an empty model.
			CommonUtility.clearCardModel(ImagePreviewActivity.this, mGlobal.mCardModelIndex);
			JNISDK.FreeBinaryBitmap();
			mGlobal.mCardModel.add(new WCXF_CardModel(ImagePreviewActivity.this));
			mGlobal.mAddImageMode = false;
  			mGlobal.mCardHolderMode = false;
  			mGlobal.mPhotoMode = 2000;
  			mGlobal.mCardImageOperateMode = 1001; 
  			mImageParameter.mIsFinish = true;
			CommonUtility.startCameraActivity(
									ImagePreviewActivity.this, 
					                Camera.class, 
					                true,
					                true, 
					                false,
					                true,
					                1,
					                mImageParameter);
			// BatchService is started with the main activity as the intent's context after this
			// card is queued.
			startService(new Intent(mGlobal.mMainActivity, BatchService.class));
		} else if (!mIsRecognizing) {	
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
       		mCardImage.resetCardImage2();
			final AnimationThread animationThread = new AnimationThread();
			if (animationThread != null) {
				animationThread.start();
			}		
			mIsRecognizing = true;
			boolean isPortCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
			if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
				isPortCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
			}
			if (isPortCardImage) {
				if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
					ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
						(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) / 90 % 4);
				} else {
					ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
						(byte)((ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) / 90 % 4);	
				}
			} else {
				if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
					ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection =
						(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageRearDegree / 90 % 4);
				} else {
					ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection =
						(byte)(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90 % 4);	
				}		
			}
			final RecognizeThread recognizeThread = new RecognizeThread();
			recognizeThread.setPriority(Thread.MAX_PRIORITY);
			recognizeThread.start(); 	  	   		
		}
    }
    
    /** 
     * 回主程式時呼叫的callback
	 *
     * @param aRequestCode(int): Request碼
     * @param aResultCode(int): 判斷是否成功
     * @param aIntentData(Intent): 訊息
	 * @return
	 */		
    @Override
	protected void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);
    	// Only request code 100 with RESULT_OK is treated as a new picture. The result also
    	// reaches onResume afterwards, and that reloads the image.
    	if ((aRequestCode == 100 
    			&&  aResultCode == RESULT_OK)) {	
    		// An album picture keeps card loading enabled, while a camera picture disables it, so
    		// only the camera picture asks for enhancement on its first load.
    		if (mGlobal.mCardImageOperateMode == 1000) {
    			mImageParameter.mLoadCardEnable = true;	
    		} else {
    			mImageParameter.mLoadCardEnable = false;	
    		}
    		mIsImageProcessFinish = false;
			if (aIntentData != null) {
				final Uri uri = aIntentData.getData();
    			if (uri != null && uri.getLastPathSegment() != null) {
    				final String path = uri.getPath(); 					
   					// Images under a /picasa/item/ path are rejected with a toast before any
   					// loading.
   					if (path != null && path.startsWith("/picasa/item/")) {
   						Toast.makeText(ImagePreviewActivity.this, 
   						getResources().getString(R.string.image_preview_load_picasa_failed), Toast.LENGTH_LONG)
						.show();
   						return;
   					} else {
   						String fileName = BitmapUtility.getFilePathFromUri(getContentResolver(), uri);
   						if (fileName != null) {
   							fileName = fileName.toUpperCase();
   							// Extensions are compared after upper-casing, so photo.jpeg passes and
   							// card.png fails. On failure the back flag is flipped (unless
   							// replacing) and a toast is shown.
   							if (!fileName.endsWith("JPG") && !fileName.endsWith("JPEG")) {
   								if (!mGlobal.mIsReplace) {
   									mGlobal.mIsSwitchToBackImage = !mGlobal.mIsSwitchToBackImage ? true : false;	
   								}
   								Toast.makeText(ImagePreviewActivity.this, 
   												getResources().getString(R.string.image_preview_load_jpg_failed), 
   												Toast.LENGTH_LONG).show();
   								return;
   							}
   						}	
   					}
	    		} 
    		}
			// The picture is loaded into the model for the chosen side and written to
			// <cardID>Back.jpg or <cardID>Front.jpg. Source type is set to 2 for the rear and 1
			// for the front.
			if (mCardBitmap != null) {
				mCardBitmap.recycle();
				mCardBitmap = null;
			}
			String fileName = null;
			final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
			if (mGlobal.mIsSwitchToBackImage) {
				ptrCardModel.mWCCardRecogInfo.mSourceType = 2;
				BitmapUtility.loadJpgFile(ImagePreviewActivity.this, aIntentData, 1001);	
				fileName = new String(ptrCardModel.mWCCardInfo.mCardID + "Back.jpg");
        		CommonUtility.writeImageFile(ImagePreviewActivity.this, fileName, 
        									 ptrCardModel.mWCCardRecogInfo.mCardImageRear);
			} else {
				ptrCardModel.mWCCardRecogInfo.mSourceType = 1;
				BitmapUtility.loadJpgFile(ImagePreviewActivity.this, aIntentData, 1000);
				fileName = new String(ptrCardModel.mWCCardInfo.mCardID + "Front.jpg");
        		CommonUtility.writeImageFile(ImagePreviewActivity.this, fileName,
        									 ptrCardModel.mWCCardRecogInfo.mCardImageFront);
        		// A new front in card-holder or add-image mode also gets its thumbnail rebuilt.
        		if (mGlobal.mCardHolderMode || mGlobal.mAddImageMode) {
        			BitmapUtility.doThumbForData(ImagePreviewActivity.this, 
        									 ptrCardModel.mWCCardRecogInfo.mCardImageFront,
        									 ptrCardModel.mWCCardInfo.mCardID);
				}
			}	
			// In card-holder mode the switch button icon is updated to match whether a back image
			// now exists.
			if (mGlobal.mCardHolderMode) {
				fileName = CommonUtility.getAbsoluteFileName(ImagePreviewActivity.this,
															  0,
															  ptrCardModel.mWCCardInfo.mCardID,
															  "Back.jpg");
					final File file = new File(fileName);
				if (file != null && !file.exists()) {
					 if (mSwitchButton != null) {
						 mSwitchButton.setImageResource(R.drawable.image_preview_add_image_btn);  
					 }
				} else {
					 if (mSwitchButton != null) {
						 mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
					 }
				}
			}
		} else if (mGlobal.mCardHolderMode
    			   && aRequestCode == 100
    			   && aResultCode == RESULT_CANCELED) {
    		// A cancelled capture in card-holder mode drops the pending enhancement and flips the
    		// back flag (unless replacing).
    		mGlobal.mIsNewCardImageProcess = false;	 
    		if (!mGlobal.mIsReplace) {
    			mGlobal.mIsSwitchToBackImage = !mGlobal.mIsSwitchToBackImage ? true : false;	
    		} 
    	} else if (!mGlobal.mCardHolderMode) {
    		mGlobal.mIsNewCardImageProcess = false;	
			finish();
    	}
    }

	/*===================================== Camera Thread =========================================*/
  	/** 
	 * 影像動畫 Thread
	 *
     */	
	public class AnimationThread extends Thread {
		/** 影像辨識動畫停留的時間 */
		int mTime = 150;
		
		/** 
		 * 影像處理動畫的Constructor
		 *
		 */
		AnimationThread() {
			// Runs on the creating thread, so CardImage is armed before run() starts polling
			// mIsAnimation.
			mCardImage.setAnimation();
		}
		
		/** 
	     * 實際執行影像動畫處理的函式
		 *
		 */		
		public void run() {
			// Loops while mIsAnimation is true, sleeping 150 ms and then posting a redraw. The
			// flag is cleared by RecognizeThread, ImageProcessThread or doImageProcess's skip
			// path, and at most one more redraw is posted after that.
			removeDialog(101);
			while (mIsAnimation == true) {
				try {
					sleep(mTime);
				} catch (final InterruptedException aException) {
					aException.printStackTrace();
				}	
				mHandler.obtainMessage(R.id.udm_image_process_animation).sendToTarget();
			}
		}	
	}
  	
  	/** 
	 * 影像辨識 Thread
	 *
     */	
	public class RecognizeThread extends Thread {

		/** 
		 * 影像辨識的Constructor
		 *
		 */
		RecognizeThread() {
			// mIsAnimation is set here on the creating thread and cleared at the end of run().
			mIsAnimation = true;
		}
		
		/** 
	     * 實際執行影像辨識的函式
		 *
		 */		
		public void run() {
			// The result is reported only through mHandler. The handler's finishUnderstanding
			// clears mIsRecognizing and removes dialog 102.
			if (mHandler != null) {	
				boolean bSuccess = false;
				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
				if (ptrCardModel != null) {	
					try {
						/* 依介面語言設定辨識結果的翻譯語言 */
						if (Define.getUILanguage(ImagePreviewActivity.this) == 1) {
							ptrCardModel.mWCCardRecogInfo.mCardTranslateLang = PreferenceInfo.getInstance()
								.getExportLang(ImagePreviewActivity.this);
						}
						// The recognition time is stamped before the native calls, so it records
						// when recognition started.
						ptrCardModel.mWCCardInfo.mRecognizedTime = DateUtility.getNowDateInfo();
						// Two-sided card: i = 0 handles the front and i = 1 the rear, each with
						// its own language, direction and result buffer.
						if (ptrCardModel.mWCCardRecogInfo.mCardSideCount == 1) {
							for (int i = 0; i <= ptrCardModel.mWCCardRecogInfo.mCardSideCount; ++i) {
								// Here the image is binarized again only when no SD card is
								// mounted, card loading is enabled, or processing is disabled.
								// Otherwise no CreateBinarize call is made for that side in this
								// loop.
								if (!mIsMountSDCard || mImageParameter.mLoadCardEnable
									|| !mImageParameter.mImageProcessEnable) {
									if (i == 1) {
										int rtn = JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
		                    						(byte)ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang, 
		                    						ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
		                    			// Only a return above 1 is stored as the binary zoom size.
		                    			// A return of 0 or 1 leaves the earlier value.
		                    			if (rtn > 1) {
		                    				ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = rtn;	
		                    			}
		                    			if (mGlobal.mImagePreviewControl.mIsPortRearCardImage) {
		                    				JNISDK.RotateBinarize((byte)3);
		                    			}
	                				} else {
	                					int rtn = JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFront, 
		                    						(byte)ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang, 
		                    						ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
		                    			if (rtn > 1) {
		                    				ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = rtn;	
		                    			}
		                    			if (mGlobal.mImagePreviewControl.mIsPortFrontCardImage) {
		                    				JNISDK.RotateBinarize((byte)3);
		                    			}
	                				}
								}	                
	                			if (i == 1) {
	                				final int recogLang = ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;		                
	                				ptrCardModel.mWCCardInfo.mCardRearRecogLang = recogLang;	                
	                				// A new 2048-char buffer is filled by Understanding_BizCard.
	                				// finishUnderstanding reads its first char and parses the rest
	                				// into fields.
	                				ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];		                
	                				JNISDK.Understanding_BizCard(ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult,
	                                     	ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection, (byte)recogLang, 
	                                     	(byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang,	                                     
                                     		mSignature[0].toCharsString().getBytes());	
	                				// After recognizing, the binary image is turned by that side's
	                				// direction, and the side is saved with the last argument
	                				// true.
	                				JNISDK.RotateBinarize((ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection));
	                				CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel, true, true);	
	                			} else {
	                				final int recogLang = ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;		                
	                				ptrCardModel.mWCCardInfo.mCardFrontRecogLang = recogLang;                				
	                				ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];	                			                    				                   
	                				JNISDK.Understanding_BizCard(ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult,
	                                     	ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection, (byte)recogLang, 
	                                     	(byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang,	                                     
                                     		mSignature[0].toCharsString().getBytes());                   		
	                				JNISDK.RotateBinarize((ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection));	                
	                				CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel, false, true);	                                          
	                			} 	
							}	        				
						} else {
							// Single side. Each side is binarized once, with the state cached by
							// mIsRearBinarize or mIsFrontBinarize. The portrait flag is also
							// recomputed from the JPEG data, replacing the value set at load time.
							int rtn = 0;
							if (mGlobal.mIsSwitchToBackImage) {
								if (!ptrCardModel.mWCCardRecogInfo.mIsRearBinarize) {
									mGlobal.mImagePreviewControl.mIsPortRearCardImage = BitmapUtility.IsPortCardImage(ptrCardModel.mWCCardRecogInfo.mCardImageRear);
	                				rtn = JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
	                						(byte)ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang, 
	                						ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
	                				if (rtn > 1) {
	                    				ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = rtn;
	                    			}
	                				ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
	                			}
	                			// A portrait side gets RotateBinarize(3) before recognition,
	                			// whether the binary image was just created or cached.
	                			if (mGlobal.mImagePreviewControl.mIsPortRearCardImage) {
	                				JNISDK.RotateBinarize((byte)3);
	                			}
								final int recogLang = ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;
								ptrCardModel.mWCCardInfo.mCardRearRecogLang = recogLang;
								ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];
								JNISDK.Understanding_BizCard(ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult,
	                                     	ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection,
	                                     	(byte)recogLang,
	                                     	(byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang,	                                     
                                     		mSignature[0].toCharsString().getBytes());	
	                			JNISDK.RotateBinarize((ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection));
							} else {
								if (!ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize) {
									mGlobal.mImagePreviewControl.mIsPortFrontCardImage = BitmapUtility.IsPortCardImage(ptrCardModel.mWCCardRecogInfo.mCardImageFront);
	                				rtn = JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFront, 
	                						(byte)ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang, 
	                						ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
	                				if (rtn > 1) {
	                    				ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = rtn;
	                    			}
	                				ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
	                			}
	                			if (mGlobal.mImagePreviewControl.mIsPortFrontCardImage) {
	                				JNISDK.RotateBinarize((byte)3);
	                			}
								final int recogLang = ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
								ptrCardModel.mWCCardInfo.mCardFrontRecogLang = recogLang;
								ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];
								JNISDK.Understanding_BizCard(ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult,
	                                     	ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection,
	                                     	(byte)recogLang,
	                                     	(byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang,	                                     
                                     		mSignature[0].toCharsString().getBytes());	
	                			JNISDK.RotateBinarize((ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection));
							}	 				
	               			// The side recognized here is saved with the last argument false,
	               			// unlike the true used in the two-sided loop.
	               			CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, ptrCardModel, 
	               						mGlobal.mIsSwitchToBackImage, false);	                        
						}
					} catch (final Exception aException) {
					}
					// Set once a card model exists. The empty catch above swallows any exception,
					// so the handler receives true in that case too.
					bSuccess = true;
				}
				// Clearing the flag stops AnimationThread. The Boolean result is then sent to the
				// handler.
				mIsAnimation = false;
				mHandler.obtainMessage(R.id.udm_recognize_finish, bSuccess).sendToTarget();
			}
		}
	}  	  	
  	
	/** 
	 * 影像處理 Thread
	 *
     */	
	public class ImageProcessThread extends Thread {
		/**
		 * 影像處理的Constructor
		 *
		 */		
		ImageProcessThread() {
			// The flag is set on the creating thread, before doImageProcess starts
			// AnimationThread, so the animation loop begins running.
			mIsAnimation = true;
		}
		
		/** 
	     * 執行影像處理函式
		 *
		 */		
		public void run() {
			// Removes the loading dialog, then enhances the shown side when its image data exists.
			removeDialog(101);
			if (mHandler != null) {
				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(ImagePreviewActivity.this);
				if (ptrCardModel != null) {
					try {
						// An array of eight -1 values is passed to AutoImageProcess as its twist
						// argument.
						int[] twist = {-1, -1, -1, -1, -1, -1, -1, -1};
						if (!mGlobal.mIsSwitchToBackImage
							&& ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
       						// Two destinations are built from the card id: a JPEG path in the
       						// storage card directory and a bitmap path in the bitmap directory.
       						// The rear bitmap path gets a Rear suffix so it differs from the
       						// front's.
       						String storageJpgFilePath = CommonUtility.getStorageCardDirectory(ImagePreviewActivity.this)
       							+ File.separator 
       							+ ptrCardModel.mWCCardInfo.mCardID 
       							+ "Front.jpg".trim();
       						String bmpFilePath = CommonUtility.getStorageBitmapDirectory(ImagePreviewActivity.this)
	       						+ File.separator 
	       						+ ptrCardModel.mWCCardInfo.mCardID;
	              			String fileName = new String(ptrCardModel.mWCCardInfo.mCardID 
	              					+ "Front.jpg".trim());           		    
		                    // The image data is written to <cardID>Front.jpg before
		                    // AutoImageProcess runs.
		                    CommonUtility.writeImageFile(ImagePreviewActivity.this, fileName, 
		                    							 ptrCardModel.mWCCardRecogInfo.mCardImageFront);
                    		// The value AutoImageProcess returns is stored as the front's binary
                    		// zoom size.
                    		ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = JNISDK_ENHANCE
								.AutoImageProcess(ptrCardModel.mWCCardRecogInfo.mCardImageFront,
													ptrCardModel.mWCCardRecogInfo.mJpegZoomSize,
													mGlobal.mImageProcessStatus,
													twist,
													bmpFilePath.getBytes(),
													storageJpgFilePath.getBytes(),
                    								0);
							
						} else if (mGlobal.mIsSwitchToBackImage
							   && ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {	
       						String storageJpgFilePath = CommonUtility.getStorageCardDirectory(ImagePreviewActivity.this)
	       						+ File.separator 
	       						+ ptrCardModel.mWCCardInfo.mCardID 
	       						+ "Back.jpg".trim();	   
	       					String bmpFilePath = CommonUtility.getStorageBitmapDirectory(ImagePreviewActivity.this)
		       					+ File.separator 
		       					+ ptrCardModel.mWCCardInfo.mCardID 
		       					+ "Rear".trim();	        						
		              		String fileName = new String(ptrCardModel.mWCCardInfo.mCardID 
		              					+ "Back.jpg".trim());           		    
			            	CommonUtility.writeImageFile(ImagePreviewActivity.this, fileName, 
			            							ptrCardModel.mWCCardRecogInfo.mCardImageRear);
		                  	ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = JNISDK_ENHANCE
								.AutoImageProcess(ptrCardModel.mWCCardRecogInfo.mCardImageRear,
													ptrCardModel.mWCCardRecogInfo.mJpegZoomSize,
													mGlobal.mImageProcessStatus,
													twist,
													bmpFilePath.getBytes(),
													storageJpgFilePath.getBytes(),
                    								0);	
                    	}
						// If the card has a sync entry, it is marked changed now with status 1. An
						// action of 0 becomes 2 when there is no Google id and 1 otherwise. The
						// ETag of the side just processed is emptied, and the entry is written
						// back.
						final SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(ImagePreviewActivity.this, true);
						SyncEntry syncEntry = SyncUtility.querySyncContact(ImagePreviewActivity.this, 
								mySQL, ptrCardModel.mWCCardInfo.mCardID);
						if (syncEntry != null) {
							syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
							syncEntry.mStatus = 1;
							if (syncEntry.mAction == 0) {
								if (syncEntry.mGoogleID == null || syncEntry.mGoogleID.length() == 0) {
									syncEntry.mAction = 2;
								} else {
									syncEntry.mAction = 1;
								}
							}
							if (!mGlobal.mIsSwitchToBackImage) {
								syncEntry.mFrontETag = "";
							} else {
								syncEntry.mRearETag = "";
							}
							SyncUtility.updateSyncContactByLocal(ImagePreviewActivity.this, mySQL, syncEntry);	
						}
					} catch (final Exception aException) {
						aException.printStackTrace();
					}
				}		
				// Posted even when there is no card model or the work threw, so the handler always
				// marks processing finished and reloads the bitmap.
				mIsAnimation = false;
				mHandler.obtainMessage(R.id.udm_auto_image_process_finish).sendToTarget();
			}
		}
	}  	  	
}
