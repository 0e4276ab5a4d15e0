/*
 * Lets the user apply two native image operations, "twist" and "lighting", to the current card's
 * front or back image, preview the result, and then save it. onCreate writes a half-screen-sized
 * JPEG of the stored image to a temp file and reads it back into mThumbnail. It then runs
 * HoughTrans_Color to seed mTwistRect. onResume decodes mThumbnail into mBitmap and hands it, with
 * those points, to the ProcessImage view. Each operation button starts a worker thread that
 * rewrites mThumbnail and posts to mHandler, which re-enables controls and refreshes the preview;
 * Done reprocesses the full-size image on DoneThread, marks the sync record and finishes through
 * mImportHandler.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.image.ProcessImage;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProcessImageActivity extends Activity {
	/**
	 * Application-wide state, assigned in onCreate; static, so every instance of this activity
	 * shares the last assigned value.
	 */
	private static Global mGlobal = null;
	private Bitmap mBitmap = null;

	private ProcessImage mProcessImage = null;
	private byte[] mThumbnail = null;
	/**
	 * Factor from getBitmapScaleFromData between the stored image and the thumbnail; stays 1 if
	 * that call throws. DoneThread passes it to getSelectedRealPoint, while TwistThread passes 1
	 * because it works on the thumbnail itself.
	 */
	private int mScale = 1;
	/**
	 * Eight-int point buffer: filled by HoughTrans_Color in onCreate, then replaced by the view's
	 * selected points when a twist runs, and handed to setDefaultPoint.
	 */
	private int[] mTwistRect = new int[8];
	/**
	 * Each operation flag turns true once when its button is first pressed and is never cleared,
	 * so each operation runs at most once per activity.
	 */
	private boolean mIsTwist = false;
	private boolean mIsLighting = false;

	/**
	 * Public static loop condition for AnimationThread: set true in the DoneThread constructor,
	 * cleared by the worker threads, DoneThread and mImportHandler.
	 */
	public static boolean mIsAnimation = false;

	private LinearLayout mDoneLayout = null;
	private LinearLayout mTwistLayout = null;
	private LinearLayout mLightingLayout = null;
	private TextView mDoneTextView = null;

	/**
	 * Starts true and becomes false when a twist starts; passed to the view's setInvisible each
	 * time controls are bound.
	 */
	private boolean mIsTwistPointVisible = true;

	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

	private static final int FIX_SCALE = 2;

	private static final boolean IS_SAVE_TMP_JPG = false;

	/**
	 * 640 * 480 * 2 = 614,400 bytes, the output buffer each worker thread gives to native code;
	 * the returned length says how many bytes are valid.
	 */
	private static final int JPG_BUFFER_SIZE = 640 * 480 * 2;

	/**
	 * Whichever operation is pressed first sets its order to 1, but only while the other's order
	 * is still 0. mLightingOrder == 1 makes updateThumbnailCardImage restore mTwistRect as the
	 * default points.
	 */
	private int mTwistOrder = 0;
	private int mLightingOrder = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGlobal = ((Global) getApplicationContext());

		WCXF_CardModel cardInfo = CommonUtility.getCardModel(this);
		// Finishes at once when the selected side has no image bytes; a null card model passes
		// here and is rejected later by updateCardImage.
		if (cardInfo != null
				&& ((!mGlobal.mIsSwitchToBackImage && cardInfo.mWCCardRecogInfo.mCardImageFront == null) || (mGlobal.mIsSwitchToBackImage && cardInfo.mWCCardRecogInfo.mCardImageRear == null))) {
			finish();
			return;
		}

		setContentView(R.layout.process_image);

		mOrientation = getScrOrientation();

		if (savedInstanceState != null) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}

		if (cardInfo != null) {
			String fileName;
			// The temp thumbnail gets suffix TF for the front and TB for the back; onDestroy
			// deletes files named cardID plus these suffixes.
			if (mGlobal.mIsSwitchToBackImage == false) {
				fileName = CommonUtility.getAbsoluteFileName(this,
						0,
						cardInfo.mWCCardInfo.mCardID, "TF");
				getThumbnail(cardInfo.mWCCardRecogInfo.mCardImageFront,
						fileName);
			} else {
				fileName = CommonUtility.getAbsoluteFileName(this,
						0,
						cardInfo.mWCCardInfo.mCardID, "TB");
				getThumbnail(cardInfo.mWCCardRecogInfo.mCardImageRear, fileName);
			}
		}

		// Skipped when no thumbnail could be read, leaving mTwistRect all zeros.
		if (mThumbnail != null) {
			JNISDK_ENHANCE.HoughTrans_Color(mThumbnail, 1, mTwistRect);
		}

	}

	/**
	 * Decodes cardImage bounded by half the display size and recompresses it at JPEG quality 100
	 * into fileName. It then reads that file into mThumbnail. For a 1080x1920 display the bound is
	 * 540x960. Every exception is printed and swallowed, so mThumbnail can remain null; callers
	 * check for that.
	 */
	private void getThumbnail(byte[] cardImage, String fileName) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		try {
			// A failure here only leaves mScale at its previous value; loading still proceeds
			// below.
			mScale = BitmapUtility.getBitmapScaleFromData(cardImage, display.getWidth() / 2, display.getHeight() / 2);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			Bitmap bitmap = BitmapUtility.loadBitmapFromData(cardImage, display.getWidth() / 2, display.getHeight() / 2);

			if (bitmap != null) {
				try {
					File cf = new File(fileName);
					if (cf != null) {
						// Deleting before createNewFile ensures the file holds only this compress
						// output.
						if (cf.exists()) {
							cf.delete();
						}
						cf.createNewFile();
						FileOutputStream pictureFile = new FileOutputStream(cf);
						if (pictureFile != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, pictureFile);
							pictureFile.close();
						}
					}
					readCardImage(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The bitmap is only needed to produce the file; mThumbnail now holds the bytes.
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false without touching mThumbnail when no SD card is mounted or the file is missing.
	 * Returns true once the file has been opened and read, with the buffer sized from available().
	 * Exceptions are printed and also yield false.
	 */
	public boolean readCardImage(String filename) {
		if (CommonUtility.hasMountedSDCard()) {
			File cf = new File(filename);
			if (cf != null)
				if (cf.exists()) {
					try {
						// Read JPG
						InputStream is = new FileInputStream(cf);
						if (is != null) {
							mThumbnail = new byte[is.available()];
							while (is.available() > 0) {
								// 要確認讀取檔案成功,才能確定is.available () = 0
								if (is.read(mThumbnail) == -1) {
									break;
								}
							}
							is.close();
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
		return false;
	}

	/**
	 * Uses the configuration's orientation unless it is undefined. Only then does it compare
	 * display dimensions: 800x480 gives landscape, 480x800 portrait, equal sides square.
	 */
	public int getScrOrientation() {
		Configuration cfg = getResources().getConfiguration();

		int orientation = cfg.orientation;
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() == display.getHeight())
				orientation = Configuration.ORIENTATION_SQUARE;
			else {
				if (display.getWidth() < display.getHeight())
					orientation = Configuration.ORIENTATION_PORTRAIT;
				else
					orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		return orientation;
	}

	/**
	 * The activity handles this change itself, so the layout is re-inflated and a new ProcessImage
	 * view appears. Rebinding the controls before updateCardImage lets its first branch reapply
	 * bitmap, points and orientation to that new view.
	 */
	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		super.onConfigurationChanged(newconfig);
		setContentView(R.layout.process_image);
		mOrientation = getScrOrientation();
		initButtonControls();
		updateCardImage();
	}

	/**
	 * Menu and search are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		// Back always resets the rotate degree and finishes. When mPhotoMode is not 2000, it also
		// clears the card's photo image and direction, sets the mode to 2000 and reports
		// RESULT_CANCELED. The back case then falls through to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			mGlobal.mImagePreviewControl.mRotateDegree = 0;

			if (mGlobal.mPhotoMode != 2000) {
				WCXF_CardModel cardInfo = CommonUtility.getCardModel(this);
				if (cardInfo != null) {
					cardInfo.mWCCardInfo.mPhotoImage = null;
					cardInfo.mWCCardInfo.mPhotoDirection = 0;
				}

				mGlobal.mPhotoMode = 2000;
				setResult(Activity.RESULT_CANCELED);
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must come before updateCardImage, which needs mProcessImage to be found.
		initButtonControls();
		updateCardImage();
	}

	/**
	 * If a bitmap already exists, it is simply rebound to the view. Otherwise, when the card has
	 * bytes for the selected side, mThumbnail is decoded into a new bitmap. A null result, an
	 * exception, or a missing image each show the load-failed toast and finish the activity.
	 */
	private void updateCardImage() {
		WCXF_CardModel cardInfo = CommonUtility.getCardModel(this);

		if (mBitmap != null && mProcessImage != null) {
			mProcessImage.setImage(mBitmap);
			mProcessImage.setDefaultPoint(mTwistRect);
			mProcessImage.setOrientation(mOrientation);
		} else if (cardInfo != null && ((!mGlobal.mIsSwitchToBackImage && cardInfo.mWCCardRecogInfo.mCardImageFront != null) || (mGlobal.mIsSwitchToBackImage && cardInfo.mWCCardRecogInfo.mCardImageRear != null))) {
			try {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}

				mBitmap = BitmapUtility.loadBitmapFromData(mThumbnail, -1, -1);
				if (mBitmap != null && mProcessImage != null) {
					mProcessImage.setImage(mBitmap);
					mProcessImage.setDefaultPoint(mTwistRect);
					mProcessImage.setOrientation(mOrientation);
				}
				if (mBitmap == null) {
					Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Runs on the main thread after a worker rewrites mThumbnail: it decodes the new bytes and
	 * swaps the view's image, keeping the view's points unless lighting came first. Failures toast
	 * and finish, as in updateCardImage.
	 */
	private void updateThumbnailCardImage(boolean isTwist) {
		if (mThumbnail != null) {
			if (mLightingOrder == 1) {
				mProcessImage.setDefaultPoint(mTwistRect);
			}

			try {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					// Nulling after recycle means a failed decode below never leaves a recycled
					// bitmap referenced.
					mBitmap = null;
				}

				mBitmap = BitmapUtility.loadBitmapFromData(mThumbnail, -1, -1);
				if (mBitmap != null && mProcessImage != null) {
					mProcessImage.setImage(mBitmap);
				}
				if (mBitmap == null) {
					Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Deletes both temp thumbnails under the storage directory and releases the view. Recycles the
	 * preview bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mGlobal.mImagePreviewControl.mRotateDegree = 0;

		WCXF_CardModel cardInfo = CommonUtility.getCardModel(this);
		if (cardInfo != null) {
			String cardID = cardInfo.mWCCardInfo.mCardID;

			// The directory path is File.separator followed by the storage card directory.
			String cardImageDir = (new StringBuilder(String.valueOf(File.separator))).append(CommonUtility.getStorageCardDirectory(this)).toString();
			String fileName = (new StringBuilder(String.valueOf(cardID))).append("TF").toString();

			File cf = new File(cardImageDir, fileName);
			if (cf != null && cf.exists()) {
				cf.delete();
			}

			fileName = (new StringBuilder(String.valueOf(cardID))).append("TB").toString();

			cf = new File(cardImageDir, fileName);
			if (cf != null && cf.exists()) {
				cf.delete();
			}
		}

		if (mProcessImage != null) {
			mProcessImage.release();
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/**
	 * Looks up views again on every call because onConfigurationChanged re-inflates the layout.
	 * Done is enabled only after at least one operation has started; each operation button is
	 * disabled once its own flag is set.
	 */
	private void initButtonControls() {
		mProcessImage = (ProcessImage) findViewById(R.id.process_image_view);
		if (mProcessImage != null) {
			mProcessImage.requestFocus();
			mProcessImage.setInvisible(mIsTwistPointVisible);
		}

		mDoneLayout = (LinearLayout) findViewById(R.id.process_image_layout_done);
		if (mDoneLayout != null) {
			mDoneLayout.setOnClickListener(mDoneClickListener);
			if (mIsTwist || mIsLighting) {
				mDoneLayout.setEnabled(true);
			} else {
				mDoneLayout.setEnabled(false);
			}
		}

		mDoneTextView = (TextView) findViewById(R.id.process_image_textview_done);
		if (mDoneTextView != null) {
			mDoneTextView.setText(R.string.process_image_ok_label);
			if (mIsTwist || mIsLighting) {
				mDoneTextView.setEnabled(true);
			} else {
				mDoneTextView.setEnabled(false);
			}
		}

		mTwistLayout = (LinearLayout) findViewById(R.id.process_image_layout_twist);
		if (mTwistLayout != null) {
			mTwistLayout.setOnClickListener(mTwistClickListener);
			mTwistLayout.setEnabled(!mIsTwist);
			mTwistLayout.setFocusable(!mIsTwist);
			TextView twistTextView = (TextView) findViewById(R.id.process_image_textview_twist);
			if (twistTextView != null) {
				twistTextView.setEnabled(!mIsTwist);
			}
		}

		mLightingLayout = (LinearLayout) findViewById(R.id.process_image_layout_lighting);
		if (mLightingLayout != null) {
			mLightingLayout.setOnClickListener(mLightingClickListener);
			mLightingLayout.setEnabled(!mIsLighting);
			mLightingLayout.setFocusable(!mIsLighting);
			TextView lightingTextView = (TextView) findViewById(R.id.process_image_textview_lighting);
			if (lightingTextView != null) {
				lightingTextView.setEnabled(!mIsLighting);
			}
		}
	}

	/**
	 * Created on the main thread, so these messages run there. The animation message redraws the
	 * view. Each finish message re-enables Done and re-enables the other operation's button if
	 * that operation has not run, then reloads the preview.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == R.id.udm_image_process_animation) {
				mProcessImage.invalidate();
			} else if (msg.what == R.id.udm_lighting_finish) {
				mDoneLayout.setEnabled(true);
				mDoneTextView.setEnabled(true);
				if (mIsTwist == false) {
					mTwistLayout.setEnabled(true);
					mTwistLayout.setFocusable(true);
					TextView textview = (TextView) findViewById(R.id.process_image_textview_twist);
					if (textview != null) {
						textview.setEnabled(true);
					}
				}
				updateThumbnailCardImage(false);
			} else if (msg.what == R.id.udm_twist_finish) {
				mDoneLayout.setEnabled(true);
				mDoneTextView.setEnabled(true);
				if (mIsLighting == false) {
					mLightingLayout.setEnabled(true);
					mLightingLayout.setFocusable(true);
					TextView textview = (TextView) findViewById(R.id.process_image_textview_lighting);
					if (textview != null) {
						textview.setEnabled(true);
					}
				}
				updateThumbnailCardImage(true);
			}

		}
	};

	/**
	 * Disables every control before onDoneButtonClick so no operation can start while DoneThread
	 * works.
	 */
	private View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTwistLayout.setEnabled(false);
			mLightingLayout.setEnabled(false);
			TextView textview = (TextView) findViewById(R.id.process_image_textview_twist);
			if (textview != null) {
				textview.setEnabled(false);
			}
			textview = (TextView) findViewById(R.id.process_image_textview_lighting);
			if (textview != null) {
				textview.setEnabled(false);
			}
			mDoneLayout.setEnabled(false);
			mDoneTextView.setEnabled(false);
			onDoneButtonClick();
		}
	};

	/**
	 * Disables lighting while the twist runs, unless lighting already ran. After starting the
	 * twist, mIsTwist is true, so the twist button is disabled too; mHandler re-enables lighting
	 * when the twist finishes.
	 */
	private View.OnClickListener mTwistClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLightingOrder == 0) {
				mTwistOrder = 1;
			}
			if (mIsLighting == false) {
				mLightingLayout.setEnabled(false);
				mLightingLayout.setFocusable(false);
				TextView textview = (TextView) findViewById(R.id.process_image_textview_lighting);
				if (textview != null) {
					textview.setEnabled(false);
				}
			}
			onTwistButtonClick();
			if (mIsTwist) {
				mTwistLayout.setEnabled(false);
				mTwistLayout.setFocusable(false);
				TextView textview = (TextView) findViewById(R.id.process_image_textview_twist);
				if (textview != null) {
					textview.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Mirror of the twist listener, with the roles of the two operations swapped.
	 */
	private View.OnClickListener mLightingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mTwistOrder == 0) {
				mLightingOrder = 1;
			}
			if (mIsTwist == false) {
				mTwistLayout.setEnabled(false);
				mTwistLayout.setFocusable(false);
				TextView textview = (TextView) findViewById(R.id.process_image_textview_twist);
				if (textview != null) {
					textview.setEnabled(false);
				}
			}
			onLightingButtonClick();
			if (mIsLighting) {
				mLightingLayout.setEnabled(false);
				mLightingLayout.setFocusable(false);
				TextView textview = (TextView) findViewById(R.id.process_image_textview_lighting);
				if (textview != null) {
					textview.setEnabled(false);
				}
			}
		}
	};

	private void onLightingButtonClick() {

		// Guard plus flag set before the thread starts, so repeated taps start only one
		// LightingThread.
		if (mIsLighting) {
			return;
		}

		mIsLighting = true;

		LightingThread lightingThread = new LightingThread();
		if (lightingThread != null) {
			lightingThread.start();
		}
	}

	private void onTwistButtonClick() {

		if (mIsTwist) {
			return;
		}

		// The flags change before the thread starts. The view gets the new visibility flag before
		// the worker reads its selected points.
		mIsTwist = true;
		mIsTwistPointVisible = false;
		mProcessImage.setInvisible(mIsTwistPointVisible);

		TwistThread twistThread = new TwistThread();
		if (twistThread != null) {
			twistThread.start();
		}
	}

	/**
	 * Handles DoneThread's finish message on the main thread. It stops the animation loop, removes
	 * dialog 108 (the id onCreateDialog builds) and closes the activity.
	 */
	private Handler mImportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.udm_image_process_finish) {
				mIsAnimation = false;
				removeDialog(108);
				finish();
			}
		}
	};

	/**
	 * Reads the view's selected points at scale 1 and stores them in mTwistRect. It sends them
	 * with mThumbnail to ThumbnailQuardToRect. A non-negative size replaces mThumbnail with that
	 * many bytes of output; a negative one keeps the old thumbnail. The finish message is posted
	 * either way.
	 */
	class TwistThread extends Thread {
		public void run() {
			if (mHandler != null) {
				byte[] jpgBuf = new byte[JPG_BUFFER_SIZE];

				mTwistRect = mProcessImage.getSelectedRealPoint(1);
				int size = JNISDK_ENHANCE.ThumbnailQuardToRect(
						mThumbnail, 1, mTwistRect, jpgBuf
				);

				if (size >= 0) {
					saveDebugJpg(jpgBuf, size, "Quard.jpg");

					mThumbnail = new byte[size];
					System.arraycopy(jpgBuf, 0, mThumbnail, 0, size);
				}

				mIsAnimation = false;

				Message msg = mHandler.obtainMessage(R.id.udm_twist_finish, Boolean.valueOf(true));
				msg.sendToTarget();
			}
		}
	}

	/**
	 * LightCorrect rewrites mThumbnail the same way. On a negative result mLightingOrder returns
	 * to 0. This lets a later twist count as first, and stops updateThumbnailCardImage from
	 * resetting points.
	 */
	class LightingThread extends Thread {
		public void run() {

			if (mHandler != null) {
				byte[] jpgBuf = new byte[JPG_BUFFER_SIZE];
				int rtnValue = JNISDK_ENHANCE.LightCorrect(mThumbnail, 1, jpgBuf);

				if (rtnValue >= 0) {

					saveDebugJpg(jpgBuf, rtnValue, "Light.jpg");
					mThumbnail = new byte[rtnValue];
					System.arraycopy(jpgBuf, 0, mThumbnail, 0, rtnValue);

					mIsAnimation = false;
				} else {
					mLightingOrder = 0;
				}

				Message msg = mHandler.obtainMessage(R.id.udm_lighting_finish, Boolean.valueOf(true));
				msg.sendToTarget();
			}
		}
	}

	/**
	 * The constructor runs on the creating thread and calls setAnimation. run then posts a redraw
	 * message every 150 ms while mIsAnimation stays true.
	 */
	public class AnimationThread extends Thread {

		int mTime = 150;

		AnimationThread() {
			mProcessImage.setAnimation();
		}

		public void run() {
			while (mIsAnimation) {

				if (mIsAnimation != true) {
					break;
				}

				try {
					sleep(mTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = mHandler.obtainMessage(R.id.udm_image_process_animation);
				// An uptime of 10 ms is already in the past, so each message is queued for
				// immediate delivery.
				mHandler.sendMessageAtTime(msg, 10);
			}
		}
	}

	// Debug output of intermediate JPEGs is disabled.
	private void saveDebugJpg(byte[] jpgBuf, int bufSize, String fileName) {
	}

	/**
	 * Replaces any existing file with the first bufSize bytes of buf; IO errors are printed and
	 * swallowed.
	 */
	private void saveJpegBuffer(String fileName, byte[] buf, int bufSize) {
		try {
			File jpgFile = new File(fileName);
			if (jpgFile != null) {
				if (jpgFile.exists()) {
					jpgFile.delete();
				}

				FileOutputStream pictureFile = new FileOutputStream(fileName);
				if (pictureFile != null) {
					pictureFile.write(buf, 0, bufSize);
					pictureFile.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only id 108 yields a dialog: an indeterminate, non-cancelable progress dialog. Any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 108:
			dialog = new ProgressDialog(ProcessImageActivity.this);
			if (dialog != null) {
				((ProgressDialog) dialog).setMessage(this.getResources().getString(R.string.process_image_processing));
				((ProgressDialog) dialog).setIndeterminate(true);
				dialog.setCancelable(false);
			}
			break;
		default:
			break;
		}

		return dialog;
	}

	private void onDoneButtonClick() {
		AnimationThread animationThread = new AnimationThread();
		if (animationThread != null) {
			animationThread.setPriority(Thread.NORM_PRIORITY - 0);
			animationThread.start();
		}

		DoneThread doneThread = new DoneThread();
		if (doneThread != null) {
			// NORM_PRIORITY + 5 equals Thread.MAX_PRIORITY (10), so saving is favored over the
			// animation thread.
			doneThread.setPriority(Thread.NORM_PRIORITY + 5);
			doneThread.start();
		}
	}

	/**
	 * The constructor sets mIsAnimation on the creating thread before start. When an operation
	 * ran, run reprocesses the selected side's original image at full size. It marks the sync
	 * entry changed and reloads the card image. It always clears the animation flag and posts the
	 * finish message, so the activity closes even when nothing changed.
	 */
	class DoneThread extends Thread {
		DoneThread() {
			mIsAnimation = true;
		}

		public void run() {
			if (mIsTwist || mIsLighting) {
				WCXF_CardModel cardInfo = CommonUtility.getCardModel(ProcessImageActivity.this);
				if (cardInfo != null) {

					String fileName = "";
					if (mGlobal.mIsSwitchToBackImage == false) {
						fileName = CommonUtility.getAbsoluteFileName(ProcessImageActivity.this, 0, cardInfo.mWCCardInfo.mCardID, "Front.jpg");
					} else {
						fileName = CommonUtility.getAbsoluteFileName(ProcessImageActivity.this, 0, cardInfo.mWCCardInfo.mCardID, "Back.jpg");
					}

					// Points are taken at mScale, while TwistThread used scale 1 on the thumbnail.
					int[] pointArray = mProcessImage.getSelectedRealPoint(mScale);

					// Example: twist only gives 1, lighting only 2, and both give 3.
					int twistFlag = 3; // Quard + Light
					if (mIsTwist && !mIsLighting) {
						twistFlag = 1; // Only Quard
					} else if (!mIsTwist && mIsLighting) {
						twistFlag = 2; // Only Light
					}

					if (mGlobal.mIsSwitchToBackImage == false) {
						cardInfo.mWCCardRecogInfo.mCardImageFrontDegree = 0;
						try {
							BitmapUtility.IsPortCardImage(cardInfo.mWCCardRecogInfo.mCardImageFront);
						} catch (Exception e) {
							e.printStackTrace();
						}

						JNISDK_ENHANCE.AutoImageProcess(cardInfo.mWCCardRecogInfo.mCardImageFront, 1, twistFlag, pointArray, "".getBytes(), fileName.getBytes(), 0);

						// Start do thumnail card
						BitmapUtility.doThumbForData(ProcessImageActivity.this, cardInfo.mWCCardRecogInfo.mCardImageFront, cardInfo.mWCCardInfo.mCardID);
					} else {
						cardInfo.mWCCardRecogInfo.mCardImageRearDegree = 0;
						JNISDK_ENHANCE.AutoImageProcess(cardInfo.mWCCardRecogInfo.mCardImageRear, 1, twistFlag, pointArray, "".getBytes(), fileName.getBytes(), 0);
					}

					SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(ProcessImageActivity.this, true);
					SyncEntry sync = SyncUtility.querySyncContact(ProcessImageActivity.this, db, cardInfo.mWCCardInfo.mCardID);
					if (sync != null) {
						sync.mModifiedTime = DateUtility.getSyncNowDate();
						sync.mStatus = 1;// Dirty
						
						// The action changes only when it is 0: it becomes 1 if a Google ID is
						// present and non-empty, otherwise 2.
						if (sync.mAction == 0) {
							if (sync.mGoogleID != null && sync.mGoogleID.length() != 0) {
								sync.mAction = 1;
							} else {
								sync.mAction = 2;
							}
						}

						if (mGlobal.mIsSwitchToBackImage == false) {
							// Only the ETag of the side just processed is cleared.
							sync.mFrontETag = "";
						} else {
							sync.mRearETag = "";
						}
						SyncUtility.updateSyncContactByLocal(ProcessImageActivity.this, db, sync);
					}

					mGlobal.mImagePreviewControl.mRotateDegree = 0;
					// Reloads the processed side into the card model after resetting the rotate
					// degree.
					WCXF_Utility.readCardImage(ProcessImageActivity.this, cardInfo, mGlobal.mIsSwitchToBackImage);
				}

			}
			mIsAnimation = false;
			mImportHandler.obtainMessage(R.id.udm_image_process_finish).sendToTarget();
		}
	}

	/**
	 * Writes cardImage to the selected side's Front.jpg or Back.jpg path through saveJpegBuffer.
	 * For the front it regenerates the thumbnail first.
	 */
	private void replaceOriginalJpg(byte[] cardImage, String cardID) {

		String fileName;
		if (mGlobal.mIsSwitchToBackImage == false) {
			fileName = CommonUtility.getAbsoluteFileName(ProcessImageActivity.this, 0, cardID, "Front.jpg");

			// Do thumnail
			BitmapUtility.doThumbForData(ProcessImageActivity.this, cardImage, cardID);
		} else {
			fileName = CommonUtility.getAbsoluteFileName(ProcessImageActivity.this, 0, cardID, "Back.jpg");
		}
		saveJpegBuffer(fileName, cardImage, cardImage.length);
	}

}
