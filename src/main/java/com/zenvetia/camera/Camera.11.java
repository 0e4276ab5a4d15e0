package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.qrcode.JNISDK_QRCODE;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Camera extends NoSearchActivity
            implements View.OnClickListener,
            ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
            SensorEventListener {


    private final class PreviewCallback implements android.hardware.Camera.PreviewCallback {
        @Override
        public synchronized void onPreviewFrame(byte[] yuvData,
        		android.hardware.Camera camera) {

        	Log.i("ZenveTia", "onPreviewFrame mIsDock=" + mIsDock );
        	Log.i("ZenveTia", "onPreviewFrame mIsShowDialog=" + mIsShowDialog );

        	if( mIsQRcode ){

        		// Only one recognition runs at a time: both flags stay set until onPostExecute
        		// clears them, and after a decoded QR code they are never cleared because the
        		// camera finishes.
        		if (!mIsRunning && !mIsQRRecog) {
        			mIsQRRecog = true;

        			// The task reads mYUVData rather than the array passed here, so it works on
        			// its own copy of this frame.
        			mYUVData = new byte[yuvData.length];
        			System.arraycopy(yuvData, 0, mYUVData, 0, yuvData.length);
        			// The modes are passed as a snapshot, so a later change to the static flags
        			// does not change how this run's result is handled.
        			new QRCodeRecognizeTask().execute( mIsQRcode, mIsDock );
        		}

        	} else if( mIsDock ){


        		// While a dialog is shown, dock-mode frames are dropped unprocessed.
        		if( mIsShowDialog ){
        			return;
        		}

        		Log.i("ZenveTia", "onPreviewFrame mIsFirst=" + mIsFirst );
        		Log.i("ZenveTia", "onPreviewFrame mNoQRCodeCount=" + mNoQRCodeCount );
        		// After 10 or more misses, one frame is saved. Clearing mIsFirst makes this happen
        		// only once, and no recognition starts on that frame.
        		if( mIsFirst && mNoQRCodeCount >= 10 )
        		{
        			// Save the current preview frame once as a JPEG after repeated misses
        			if( Build.VERSION.SDK_INT >= 8 )
                    {
        				mIsFirst = false;

        				ByteArrayOutputStream baos = new ByteArrayOutputStream();
                		// This assumes the frame is NV21 and exactly mPreviewSize in size. A
                		// different size makes the JPEG wrong or the call fail.
                		YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, mPreviewSize.width, mPreviewSize.height, null);
                		yuvImage.compressToJpeg(new Rect(0, 0, mPreviewSize.width, mPreviewSize.height), 100, baos);
                		FileOutputStream fos = null;
                		try {
                			String szQRCodePath = FileManager.TEMP_PATH + "QRCode.jpg";
                			fos = new FileOutputStream( szQRCodePath );
                			fos.write( baos.toByteArray() );

                		} catch (FileNotFoundException e) {
                			e.printStackTrace();
                		} catch (IOException e) {
                			e.printStackTrace();
                		} finally {
                			if (fos != null) {
                				try {
                					fos.close();
                				} catch (IOException e) {
                					e.printStackTrace();
                				}
                			}
                		}
                    }

        		}
        		else
        		{
        			Log.i("ZenveTia", "onPreviewFrame mIsRunning=" + mIsRunning );
        			Log.i("ZenveTia", "onPreviewFrame mIsQRRecog=" + mIsQRRecog );
        			Log.i("ZenveTia", "onPreviewFrame mIsAutoSnap=" + mIsAutoSnap );
        			Log.i("ZenveTia", "onPreviewFrame mCanDetectQRCode=" + mCanDetectQRCode );
        			Log.i("ZenveTia", "onPreviewFrame mIsManually=" + mIsManually );

        			// With mIsManually set, the frame is still copied and mIsRunning set, so later
        			// frames are skipped, but no task starts here.
        			if (!mIsRunning && !mIsQRRecog && !mIsAutoSnap && mCanDetectQRCode ){
        				mIsRunning = true;

        				mYUVData = new byte[yuvData.length];
        				System.arraycopy(yuvData, 0, mYUVData, 0, yuvData.length);

        				if( !mIsManually )
        					new QRCodeRecognizeTask().execute( mIsQRcode, mIsDock );
        			}
        		}

        	}
        }
    }

    class QRCodeRecognizeTask extends AsyncTask<Boolean, Void, Integer> {

    	/**
    	 * The native decoder fills this fixed 2048-char buffer.
    	 */
    	private char[] mQRCodeResult = new char[2048];
    	private boolean mIsQRCodeMode = false;
    	private boolean mIsDockMode = false;

		@Override
		protected Integer doInBackground(Boolean... inputBooleans) {

             // A cancelled task's result goes to onCancelled, not onPostExecute, so this 0 is
             // never read as a decoded code.
             if (isCancelled())
             {
            	 return 0;
             }

             mIsQRCodeMode = inputBooleans[0].booleanValue();
             mIsDockMode = inputBooleans[1].booleanValue();

             int rtn = 0;
             Log.d("20161103qrlog", "mIsQRCodeMode = " + mIsQRCodeMode + " mIsDockMode: " + mIsDockMode);
             if( mIsQRCodeMode ) {
            	 // The task reads mPreviewSize and mYUVData from the activity on the background
            	 // thread.
            	 rtn = JNISDK_QRCODE.deQRCode_Unicode_YUV( mYUVData,
     					   								   mPreviewSize.width,
     					   								   mPreviewSize.height,
     					   								   true,
     					   								   0,
     					   								   mQRCodeResult);

             } else if( mIsDockMode ) {

            	 rtn = JNISDK_ENHANCE.ImgStableQR_YUV( mYUVData, mPreviewSize.width, mPreviewSize.height, 500 );
             }

             Log.d("20161103qrlog", "mPreviewSize.width = " + mPreviewSize.width);
             Log.d("20161103qrlog", "mPreviewSize.height = " + mPreviewSize.height);

             Log.d("20161103qrlog", "rtn = " + rtn);
             Log.d("20161103qrlog", "mYUVData.length = " + mYUVData.length);

			 return rtn;
		}

		@Override
		protected void onPostExecute(Integer rtnCode) {
			super.onPostExecute(rtnCode);

			Log.d( "ZenveTia", "QRCodeRecognizeTask mIsQRCodeMode = " +mIsQRCodeMode );
			Log.d( "ZenveTia", "QRCodeRecognizeTask mIsDockMode = " +mIsDockMode );
			Log.d( "ZenveTia", "QRCodeRecognizeTask mCanDetection = " + mCanDetection );

        	if (isCancelled()) {
        		mIsQRRecog = false;
        		mIsRunning = false;
        		return;
        	}

        	if( mIsQRCodeMode ){
        		// In QR mode, 0 means a code was decoded. Any other value clears the flags so the
        		// next frame tries again.
        		if ( rtnCode == 0 ) {
					stopPreview();

					// trim() also drops the trailing '\0' padding. For example, 40 decoded chars
					// plus 2008 NULs give a 40-char string.
					ArrayList<CardModel> tmpCardArrayList = VCard_IO.parserVCard(getApplicationContext(),String.valueOf(mQRCodeResult).trim());

					// Text that is not a vCard goes through signature parsing instead.
					if (tmpCardArrayList == null || tmpCardArrayList.size() == 0) {

	                  	ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
	                   	parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
	                   	parserParam.mCardType = 2;
	                   	parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
	       				parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

	                   	char[] resultField = new char[2048];
	           			JNISDK.ParsingSignature( mQRCodeResult, resultField );
	           			ParserUtil.parseKernelResult(getApplicationContext(), mCardModel, resultField, parserParam);

	                   	// The param gets its own copy of the parsed fields.
	                   	parserParam.mResult = resultField.clone();

	                    Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
	                    intent.putExtra("new_mode", 2);
	                    intent.putExtra("parser_param_front", parserParam);
	                    // An empty parse result means nothing was recognised, so the raw decoded
	                    // text is passed on instead.
	                    if( resultField[0] == '\0' )
	                    {
	                    	intent.putExtra("e_signature_string", String.valueOf(mQRCodeResult).trim());
	                    }

	                    startActivity(intent);

	                    finishCamera( 0, true, mCameraResult );

					} else {

						// Only the first card of a multi-card vCard is kept.
						CardModelManager
								.filterEmptyOrDuplicateFields(tmpCardArrayList.get(0).mNormalizedFields);

						// The time is written with a literal 'Z' suffix, and the recognized time
						// is set equal to it.
						tmpCardArrayList.get(0).mCreatedTime = DateTimeUtil
								.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
										"yyyy-MM-dd'T'HH:mm:ss'Z'");
						tmpCardArrayList.get(0).mRecognizedTime = tmpCardArrayList.get(0).mCreatedTime;

						// Group ID 1 is stored on the card as 100. Any other ID is used as is.
						if (MainActivity.mGroupID == 1) {
							GroupModel tmpGroupModel = new GroupModel();
							tmpGroupModel.mID = 100;
							tmpCardArrayList.get(0).mGroups.add(tmpGroupModel);
						} else {
							GroupModel tmpGroupModel = new GroupModel();
							tmpGroupModel.mID = MainActivity.mGroupID;
							tmpCardArrayList.get(0).mGroups.add(tmpGroupModel);
						}

						ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
						parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
						parserParam.mCardType = 2;
						parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
						parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

						Intent intent = new Intent(getApplicationContext(),	CardEditorActivity.class);
						intent.putExtra("card_id", tmpCardArrayList.get(0).mID);
						intent.putExtra("parser_param_front", parserParam);
						intent.putExtra("new_mode", 4);
						// The card is handed over through a static field, not an intent extra.
						CardEditorActivity.mCard = tmpCardArrayList.get(0);
						startActivity(intent);

						finishCamera( 0, true, mCameraResult );

					}

				} else {

					mIsRunning = false;
					mIsQRRecog = false;

					return;
				}
        	} else if( mIsDockMode ){

				// This combination forces detection on and stops the periodic task before the
				// result is acted on.
				if(rtnCode == 3 && mFocusState == 4) {
					mCanDetection = true;
					mIsFocusFail = true;
					mPeriodicEventHandler.removeCallbacks( doPeriodicTask );
				}

				if( mCanDetection ){
					doAction( rtnCode );
				} else {
					// Without detection, the native capture state is reset instead of acting on
					// the code.
					JNISDK_ENHANCE.ResetCapRAM();
				}
				mIsRunning = false;
        		mIsQRRecog = false;
        	}

		}
    }

    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // camera opened
                case 2: {
                    initializeFirstTime();

                    // The camera-mode message goes to the shared static handler one second after
                    // first-time setup.
                    Message msg2 = new Message();
       	     	    msg2.what = R.id.camera_mode;

        	   	    mCameraHandler.sendMessageDelayed(msg2, 1000);
                    break;
                }

                // clear the keep-screen-on flag
                case 4: {
                	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                	break;
                }

                // restart preview
                case 3: {
                    restartPreview();
                    // A zero time means no picture callback is pending. Resetting it records the
                    // callback-to-restart time only once per picture.
                    if (mJpegPictureCallbackTime != 0) {
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                        mJpegPictureCallbackTime = 0;
                    }
                    break;
                }

                // set camera parameters when idle
                case 5: {
                    setCameraParametersWhenIdle(0);
                    break;
                }


            }
        }
    }

	public static Handler mCameraHandler;
	/**
	 * These static flags are read on every preview frame and shared across instances of this
	 * activity.
	 */
	public static boolean mIsQRcode = false;
	public static boolean mIsDock = false;
	public static boolean mIsShowDialog = false;


	private long mJpegPictureCallbackTime;

	private android.hardware.Camera.Size mPreviewSize;
    private CardModel mCardModel;
    private byte[] mYUVData;
	public long mJpegCallbackFinishTime;
	private boolean mIsQRRecog;

	private boolean mCanDetection;
    private boolean mIsRunning;
    private boolean mIsAutoSnap;
    private boolean mIsFirst;
    private int mNoQRCodeCount;
    private boolean mIsManually;
    private boolean mIsFocusFail;
    private int mFocusState;
    private boolean mCanDetectQRCode;
    private Handler mPeriodicEventHandler;

    private Runnable doPeriodicTask = null;
	private CameraResult mCameraResult;

}
