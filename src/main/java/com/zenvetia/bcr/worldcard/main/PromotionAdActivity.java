/*
 * Shows a promotion page and, in one mode, a dialog that registers a 16-character activation code
 * with a license server. onCreate reads three intent flags, wires the two bottom buttons and
 * starts InitTask. InitTask's onPostExecute then shows either four scaled local images or a web
 * page whose URL getAdUrl builds. CreateRegisterDLG collects an account and four code blocks. A
 * worker thread sends the result to mCheckerHandler as a Message, which on the main thread either
 * stores the activation state and opens LinkCamera, or reopens the dialog with a toast. Shared
 * state lives in the static Global object and in default SharedPreferences keys that the buttons
 * and handler write.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.dock.LinkCamera;
import com.zenvetia.superstore.SuperStoreUtility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PromotionAdActivity extends Activity {
	/**
	 * Assigned in onCreate from the application context. Read and written by the handler and the
	 * paid skip path before LinkCamera starts, so it must be set before any button or message can
	 * fire.
	 */
	private static Global mGlobal = null;

	/**
	 * Shown while the web page loads and dismissed from web callbacks once loading finishes; each
	 * dismiss first checks isShowing so repeated callbacks do nothing.
	 */
	private ProgressDialog mProgressBar = null;

	// Web view and Layout to popup web view
	private WebView mWebView;
	private LinearLayout mWebViewLayout;
	private LinearLayout mImageLayout;
	private PopupWindow mPopupWindow;

	// Image View
	private ImageView mInfo1 = null;
	private ImageView mInfo2 = null;
	private ImageView mInfo3 = null;
	private ImageView mInfo4 = null;
	private Bitmap mBmp1 = null;
	private Bitmap mBmp2 = null;
	private Bitmap mBmp3 = null;
	private Bitmap mBmp4 = null;

	/**
	 * Read from the "paied_extra_key" extra and consulted only when mIsPhoneKit is true, where it
	 * chooses between launching the camera directly and asking for an activation code.
	 */
	private boolean mIsPaied = false;
	private boolean mIsPhoneKit = false;
	/**
	 * Defaults to true, so the button row is hidden only when the extra is explicitly false, and
	 * only outside kit mode.
	 */
	private boolean mIsShowButton = false;

	/**
	 * Kept so onDestroy can cancel the task; after cancel(true) AsyncTask calls onCancelled
	 * instead of onPostExecute, so views are not touched after destroy.
	 */
	private InitTask mTask = null;

	// Google account
	private ArrayList<String> mRegAccountNameList = new ArrayList<String>();

	// Product SN
	private String mProductSN = null;
	/**
	 * Holds the account text used as the email in registration; filled by the spinner listener, or
	 * from mEmailAccount when Send is pressed.
	 */
	private String mSelectAccount = null;
	private EditText mEmailAccount = null;
	/**
	 * Four code fields, each expected to hold exactly four characters; Send joins them in order
	 * into mProductSN.
	 */
	private EditText mProduct_sn1 = null;
	private EditText mProduct_sn2 = null;
	private EditText mProduct_sn3 = null;
	private EditText mProduct_sn4 = null;

	// Progress Dialog
	private ProgressDialog mProgressDialog = null;
	
	public static final String REMIND_ME_LATER = "RemindMeLater";
	
	/**
	 * Local result codes sent to mCheckerHandler alongside the server codes. ACODE_DEFAULT_ERROR
	 * is the thread's starting value and has no case in the handler, so it reopens the dialog
	 * without a toast.
	 */
	public static final int ACODE_SN_ERROR = -6000;
	public static final int ACODE_HWID_ERROR = -6001;		
	public static final int ACODE_EMAIL_ERROR = -6002;
	public static final int ACODE_DEFAULT_ERROR = -6004;
	public static final int ACODE_NO_SN_ERROR = -6005;

	// Handler (handle Activation from main thread)
	private Handler mCheckerHandler = new Handler() {
		// Runs on the thread that created the activity, the main thread, so worker results can
		// safely touch views and start activities here. Codes 1 and 3 count as success and every
		// other value as failure.
		@Override
		public void handleMessage(Message msg) {

			// Dismissed for every message, including local validation errors, so it runs before
			// the branch; it may still be null when no server call was made.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Activation has been successful
			if (msg.what == 1 || msg.what == 3) {
				// ePhoneKit
				PreferenceInfo.getInstance().setPhoneKitADValue(
						PromotionAdActivity.this, true);
				PreferenceInfo.getInstance().setDockStyleValue(
						PromotionAdActivity.this, true);

				// set the tease message status (turn off)
				PreferenceInfo.getInstance().setGuideValue(
						PromotionAdActivity.this, 1);
				
				// Writes -1 to the kit reminder key, the same value the paid skip path writes, and
				// commits synchronously on the main thread.
				SharedPreferences remind = PreferenceManager
						.getDefaultSharedPreferences(PromotionAdActivity.this);
				SharedPreferences.Editor remind_editor = remind.edit();
				remind_editor.putInt("link_remind_me_later_key", -1);
				remind_editor.commit();

				Toast.makeText(
						PromotionAdActivity.this,
						getResources().getString(
								R.string.main_ac_successfully_warning),
						Toast.LENGTH_LONG).show();

				// Initial mGlobal Object
				CommonUtility.initCardModel(PromotionAdActivity.this);

				// Resets Global to the capture state LinkCamera starts from; the paid skip path
				// sets the identical values, so change both together.
				mGlobal.mCardHolderMode = false;
				mGlobal.mIsSwitchToBackImage = false;
				mGlobal.mIsMainCamera = true;
				mGlobal.mIsReplace = false;
				mGlobal.mIsNewCardImageProcess = false;
				mGlobal.mCameraBatchStatus = 1;
				mGlobal.mImageProcessStatus = 0;
				mGlobal.mPhotoMode = 2000;

				mGlobal.mCardImageOperateMode = 1001;

				mGlobal.mBatchCount = 0;

				CommonUtility.startActivity(PromotionAdActivity.this,
						LinkCamera.class, false);
				// Finishing after starting LinkCamera keeps this page off the back stack.
				finish();

				// Fail
			} else {
				// Display error
				CreateRegisterDLG();

				// The dialog is recreated before the toast so the user can correct input. Codes
				// without a case, such as -6004, reopen the dialog silently.
				switch (msg.what) {
				case -25:
					// Device Id not found
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_device_notfount_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -11:
					Toast.makeText(
							PromotionAdActivity.this,
							getResources()
									.getString(R.string.main_ac_sn_notfound_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -30:
					// This operating system is not supported.
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_platform_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -21:
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_reconfirm_code_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -24:
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_server_error_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -4:
					// Product Quota has been full.
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_quota_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_code_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -2:
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_email_warning),
							Toast.LENGTH_LONG).show();
					break;
				case -1:
					// Unknown Error
					Toast.makeText(
							PromotionAdActivity.this,
							getResources()
									.getString(R.string.main_ac_unknow_warning),
							Toast.LENGTH_LONG).show();
					break;
				case ACODE_SN_ERROR:
					//sn invalid error
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_reconfirm_code_warning),
							Toast.LENGTH_LONG).show();
					break;
				case ACODE_HWID_ERROR:
					Toast.makeText(
							PromotionAdActivity.this,
							getResources().getString(
									R.string.main_ac_reconfirm_code_warning),
							Toast.LENGTH_LONG).show();
					break;
				case ACODE_EMAIL_ERROR:
					//the account is empty
					Toast.makeText(
							PromotionAdActivity.this,
							getResources()
									.getString(R.string.main_ac_email_warning),
							Toast.LENGTH_LONG).show();
					break;
				case ACODE_NO_SN_ERROR:
					//Product SN
					Toast.makeText(
							PromotionAdActivity.this,
							getResources()
									.getString(R.string.main_ac_edit_label),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast needs the manifest's application class to be Global; otherwise this line throws
		// ClassCastException.
		mGlobal = (Global) getApplicationContext();

		setContentView(R.layout.advertisement_layout);

		Intent passedIntent = getIntent();

		// With a null intent the fields keep their initial values, false, false and false. This
		// differs from the extra default of true for mIsShowButton, so the button row stays
		// visible either way.
		if (passedIntent != null) {
			// LinkPen
			mIsPhoneKit = passedIntent.getBooleanExtra("phonekit_extra_key",
					false);

			// This Purchaser had paid link pen package
			mIsPaied = passedIntent.getBooleanExtra("paied_extra_key",
					false);

			// This Promotion Ad may display the button for LinkPen or not
			mIsShowButton = getIntent().getBooleanExtra(
					"isShowButton", true);
		}

		// Remind me later
		Button remindButton = (Button) findViewById(R.id.ad_remind_button);
		// Remind stores 0 under the kit key in kit mode or 5 under the other key. The editor is
		// final so the thread can commit it off the main thread while the activity finishes at
		// once.
		remindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SharedPreferences remind = PreferenceManager
						.getDefaultSharedPreferences(PromotionAdActivity.this);
				final SharedPreferences.Editor remind_editor = remind.edit();

				if (mIsPhoneKit) {
					remind_editor.putInt("link_remind_me_later_key", 0);
				} else {
					remind_editor
							.putInt("remind_me_later_key",
									5);
				}

				Thread checkThread = new Thread(new Runnable() {
					@Override
					public void run() {
						remind_editor.commit();
					}
				});

				checkThread.start();
				PromotionAdActivity.this.finish();
			}
		});

		// Skip now
		Button skipButton = (Button) findViewById(R.id.ad_skip_button);
		// Three outcomes: kit mode and paid launches the camera directly; kit mode and unpaid
		// opens the activation dialog; any other mode marks the reminder off and closes.
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPhoneKit) {
					if (mIsPaied) {
						// Set to EPK Dock Style
						PreferenceInfo.getInstance().setDockStyleValue(
								PromotionAdActivity.this, true);

						// ePhoneKit
						PreferenceInfo.getInstance().setPhoneKitADValue(
								PromotionAdActivity.this, true);

						// set the tease message status (turn off)
						PreferenceInfo.getInstance().setGuideValue(
								PromotionAdActivity.this, 1);					

						// Initial mGlobal Object
						CommonUtility
								.initCardModel(PromotionAdActivity.this);

						mGlobal.mCardHolderMode = false;
						mGlobal.mIsSwitchToBackImage = false;
						mGlobal.mIsMainCamera = true;
						mGlobal.mIsReplace = false;
						mGlobal.mIsNewCardImageProcess = false;
						mGlobal.mCameraBatchStatus = 1;
						mGlobal.mImageProcessStatus = 0;
						mGlobal.mPhotoMode = 2000;

						mGlobal.mCardImageOperateMode = 1001;

						mGlobal.mBatchCount = 0;

						CommonUtility.startActivity(PromotionAdActivity.this,
								LinkCamera.class, false);

						// The reminder key is written after startActivity but before finish, so
						// LinkCamera starts even if the commit fails.
						SharedPreferences remind = PreferenceManager
								.getDefaultSharedPreferences(PromotionAdActivity.this);
						SharedPreferences.Editor remind_editor = remind.edit();
						remind_editor.putInt("link_remind_me_later_key", -1);
						remind_editor.commit();

						PromotionAdActivity.this.finish();
					} else {
						// Activation
						CreateRegisterDLG();
					}
				} else {
					// Outside kit mode Skip writes -1 to the non-kit reminder key, where Remind
					// writes 5.
					SharedPreferences remind = PreferenceManager
							.getDefaultSharedPreferences(PromotionAdActivity.this);
					SharedPreferences.Editor remind_editor = remind.edit();
					remind_editor
							.putInt("remind_me_later_key", -1);
					remind_editor.commit();
					PromotionAdActivity.this.finish();
				}
			}
		});

		// Over write button
		if (mIsPhoneKit) {
			// Ad for linkpen only
			if (mIsPaied) {
				// Only the button labels change here; the click listeners above still choose
				// behaviour from mIsPhoneKit and mIsPaied.
				remindButton.setText(R.string.ad_no_purchase);
				skipButton.setText(R.string.ad_purchased);
			} else {
				remindButton.setText(R.string.ad_remind_me_later);
				skipButton.setText(R.string.ad_input_code);
			}
		} else {
			// Ad for worldcard mobile
			if (!mIsShowButton) {
				// Hides the whole button row, so neither Remind nor Skip can be reached and only
				// Back leaves the page.
				LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.ad_button_linerlayout);
				buttonLayout.setVisibility(View.GONE);
			}
		}

		mWebView = (WebView) findViewById(R.id.ad_webView);

		// Viatalk info images
		mImageLayout = (LinearLayout) findViewById(R.id.ad_viatalk_info_layout);
		mWebViewLayout = (LinearLayout) findViewById(R.id.ad_viatalk_webview_layout);

		mInfo1 = (ImageView) findViewById(R.id.ad_viatalk_info_image1);
		mInfo2 = (ImageView) findViewById(R.id.ad_viatalk_info_image2);
		mInfo3 = (ImageView) findViewById(R.id.ad_viatalk_info_image3);
		mInfo4 = (ImageView) findViewById(R.id.ad_viatalk_info_image4);

		// Views are looked up before the task starts because onPostExecute uses mWebView,
		// mImageLayout and the info images.
		mTask = new InitTask();

		if (mTask != null) {
			mTask.execute();
		}
	}

	/**
	 * Scales a drawable to the screen width and keeps its aspect ratio. For example, a 720×400
	 * image on a 1080-wide screen gives scale 1.5 and a 1080×600 result; a 1440×800 image on that
	 * screen gives 0.75 and also 1080×600. The decoded source bitmap is not stored; only the
	 * scaled copy is returned.
	 */
	private Bitmap getScaledBitmap(int resourceId) {
		Bitmap bmp = null;

		bmp = BitmapFactory.decodeResource(getResources(), resourceId);

		// Get dimension of bitmap
		int height = bmp.getHeight();
		int width = bmp.getWidth();

		// Get device display dimension
		int screenW = getWindowManager().getDefaultDisplay().getWidth();

		// determine the scale
		float scalePercent = (float) screenW / width;

		// Determine the new height
		int screenH = (int) (height * scalePercent);

		// Display the image
		Bitmap returnBmp = Bitmap.createScaledBitmap(bmp, screenW, screenH,
				false);

		return returnBmp;
	}

	/**
	 * Runs the store check off the main thread, because executeCommand may block. Its boolean
	 * result picks between the image layout and the web page.
	 */
	private class InitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isValid = SuperStoreUtility.executeCommand(
					SuperStoreUtility.Command_Check, null);
			return isValid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			int verCode = Define.getAppVersion(PromotionAdActivity.this);

			// All three conditions must hold for the local images: the check passed, the time zone
			// maps to "TW", and Define reports version 1. Otherwise the web page loads.
			if (result && isTaiwanRegional() && verCode == 1) {
				mWebView.setVisibility(View.GONE);
				mImageLayout.setVisibility(View.VISIBLE);

				mBmp1 = getScaledBitmap(R.drawable.viatalk_info_01);
				mBmp2 = getScaledBitmap(R.drawable.viatalk_info_02);
				mBmp3 = getScaledBitmap(R.drawable.viatalk_info_03);
				mBmp4 = getScaledBitmap(R.drawable.viatalk_info_04);

				// Each bitmap is set only when non-null, so an image view stays empty rather than
				// receiving null.
				if (mBmp1 != null) {
					mInfo1.setImageBitmap(mBmp1);
				}
				if (mBmp2 != null) {
					mInfo2.setImageBitmap(mBmp2);
				}
				if (mBmp3 != null) {
					mInfo3.setImageBitmap(mBmp3);
				}
				if (mBmp4 != null) {
					mInfo4.setImageBitmap(mBmp4);
				}

				// Open PP market
				mInfo2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startPPMarket();
					}
				});

				// Open PP market in the Taiwan region only
				mInfo4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isTaiwanRegional()) {
							startPPMarket();
						}
					}
				});
			} else {
				// Web path: the image layout is hidden and the page loads with overview mode, wide
				// viewport and JavaScript enabled.
				mWebView.setVisibility(View.VISIBLE);
				mImageLayout.setVisibility(View.GONE);

				// Support webView
				WebSettings settings = mWebView.getSettings();

				// Set webview view
				if (settings != null) {
					settings.setLoadWithOverviewMode(true);
					settings.setUseWideViewPort(true);
					settings.setJavaScriptEnabled(true);
				}

				// Show progress bar
				mProgressBar = ProgressDialog
						.show(PromotionAdActivity.this,
								getResources().getString(R.string.app_name),
								getResources().getString(
										R.string.cardholder_search_wcxf_wait));

				// A cancelable progress dialog lets the user close it with Back if the page never
				// reports completion.
				boolean canShowExit = true;
				mProgressBar.setCancelable(canShowExit);
				// One dialog is created up front and reused by the error callback, which only
				// resets its title, message and button before showing it.
				final AlertDialog warmDialog = new AlertDialog.Builder(
						PromotionAdActivity.this).create();

				mWebView.getSettings().setJavaScriptEnabled(true);
				// setDisplayZoomControls exists only from API level 11, so older devices skip the
				// call.
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					mWebView.getSettings().setDisplayZoomControls(true);
				}

				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (mProgressBar.isShowing())
							mProgressBar.dismiss();
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						if (mProgressBar.isShowing())
							mProgressBar.dismiss();
						warmDialog.setTitle(getResources().getString(
								R.string.app_name));
						warmDialog.setMessage(description);
						warmDialog.setButton(
								getResources()
										.getString(R.string.common_ok_label),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						warmDialog.show();
					}
				});

				// Progress 100 is taken as load complete; the dialog is dismissed only if still
				// showing, so a later onPageFinished-style dismissal does nothing.
				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						if (progress == 100 && mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}
					}
				});

				mWebView.setWebViewClient(new WebViewClient());
				mWebView.loadUrl(getAdUrl(PromotionAdActivity.this));
			}
		}
	}

	/**
	 * Region comes from the default time zone ID, not from the locale. The ID is mapped to a code
	 * by SuperStoreUtility, and only the code "TW" returns true.
	 */
	private boolean isTaiwanRegional() {
		TimeZone timeZone = TimeZone.getDefault();
		String tzID = timeZone.getID();
		String tzCode = SuperStoreUtility.convertIDToCode(tzID);
		if (tzCode.equals("TW")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only key-down events are handled, so the key-up of Back reaches the superclass
		// unchanged.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back walks the web view's history first. In image mode no page was loaded, so
				// canGoBack is false and Back finishes the activity.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Releases resources in a fixed order: cancel the task, close any popup, recycle the four
	 * bitmaps and null them, then detach the web view from its layout before clearing and
	 * destroying it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTask != null) {
			mTask.cancel(true);
		}

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		if (mBmp1 != null) {
			mBmp1.recycle();
			mBmp1 = null;
		}

		if (mBmp2 != null) {
			mBmp2.recycle();
			mBmp2 = null;
		}

		if (mBmp3 != null) {
			mBmp3.recycle();
			mBmp3 = null;
		}

		if (mBmp4 != null) {
			mBmp4.recycle();
			mBmp4 = null;
		}

		if (mWebView != null) {
			// Release drawables held by the web view
			SuperStoreUtility.unbindDrawables(mWebView);

			// The web view is removed from its parent before destroy() because a WebView should be
			// detached from the view tree before it is destroyed.
			mWebViewLayout.removeView(mWebView);
			mWebViewLayout.removeAllViews();

			mWebView.clearCache(true);
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.destroy();
		}
	}

	/**
	 * Builds the ad page URL as a plain query string from OS name and release, app version plus
	 * build time, product name, the locale's country code and the time-zone region code. The
	 * "lang-ver" parameter carries Locale.getCountry(), a country rather than a language. Values
	 * are appended without URL encoding.
	 */
	private String getAdUrl(Context context) {
		// OS type
		String osType = "Android";

		// OS Version
		String osVersion = Build.VERSION.RELEASE;

		// Time zone & country code
		TimeZone timeZone = TimeZone.getDefault();
		String timeZoneID = timeZone.getID();
		String timeZoneCode = SuperStoreUtility.convertIDToCode(timeZoneID);

		// Language
		Locale locale = Locale.getDefault();
		String language = locale.getCountry();

		// Software Version and building date
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// SWV joins versionName and the build time with a dot, for example versionName "3.1"
		// followed by "." and the build time string.
		String appVersion = pInfo.versionName + "." + SuperStoreUtility.getBuildTime(context);

		// Product Name
		String productName = "worldcardmobile";
		// The product parameter switches to the kit value only when the activity was opened in kit
		// mode.
		if (mIsPhoneKit) {
			productName = "phonekit";
		}

		// Build the ad URL
		String urlString = "http://mobile.example/index.asp?";
		urlString += "OSType=" + osType + "&";
		urlString += "OSV=" + osVersion + "&";
		urlString += "SWV=" + appVersion + "&";
		urlString += "Product=" + productName + "&";
		urlString += "lang-ver=" + language + "&";
		urlString += "Regional=" + timeZoneCode;

		return urlString;
	}

	/**
	 * Opens PPMarketActivity inside the app; the current activity stays on the back stack.
	 */
	private void startPPMarket() {
		Intent marketIntent = new Intent();
		marketIntent.setClass(PromotionAdActivity.this, PPMarketActivity.class);
		startActivity(marketIntent);
	}

	/**
	 * Builds and shows the activation dialog, picking one of two layouts by whether a device
	 * account exists: one with an email field, one with an account spinner. It wires the code
	 * fields so focus moves forward after four characters and back when a field is emptied. Send
	 * checks the input and runs registration on a worker thread. Failures route through
	 * mCheckerHandler, which calls this method again, so it must tolerate being called repeatedly.
	 */
	void CreateRegisterDLG() {
		LinearLayout dialogLayout = null;

		LayoutInflater layoutInflater = this.getLayoutInflater();

		// Google Account
		if (layoutInflater != null) {
			if (!CommonUtility.isExistGoogleAccount(this)) {
				dialogLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.cn_register, null);
			} else {
				dialogLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.register, null);
			}

			// Get Activation Code
			if (dialogLayout != null) {
				final TextView activationView = (TextView) dialogLayout
						.findViewById(R.id.get_activation_code);
				activationView.setClickable(true);

				// Activation Code
				String linkText = CommonUtility.getAcUrl(this);
				String hintString = getResources().getString(
						R.string.main_ac_hint);
				// The anchor makes the text look like a link, but the click listener below does
				// the navigation, using ACTION_VIEW with the same URL from getAcUrl.
				String text = "<a href=\"" + linkText + "\">" + hintString
						+ "</a>";

				activationView.setText(Html.fromHtml(text));

				activationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String linkUrl = CommonUtility.getAcUrl(PromotionAdActivity.this);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(linkUrl));

						startActivity(intent);
					}
				});

				if (!CommonUtility.isExistGoogleAccount(this)) {
					mEmailAccount = (EditText) dialogLayout
							.findViewById(R.id.product_account);
				} else {
					// Reset Google Account List
					mRegAccountNameList.clear();
					// Cleared before refilling because the dialog is rebuilt after every failed
					// attempt; without the clear, accounts would repeat in the spinner.
					CommonUtility.getAccountExpandList(this, mRegAccountNameList);

					Spinner spinner = (Spinner) dialogLayout
							.findViewById(R.id.account_spinner);
					if (spinner != null) {
						spinner.setFocusable(false);

						// The adapter is set only when accounts were found; otherwise the spinner
						// stays empty and mSelectAccount keeps its previous value.
						if (spinner != null && mRegAccountNameList.size() > 0) {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									this,
									android.R.layout.simple_spinner_item,
									mRegAccountNameList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(adapter);

							spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Keeps mSelectAccount equal to the item shown in the spinner;
									// the registration thread reads this field, not the spinner.
									mSelectAccount = parent.getSelectedItem()
											.toString();
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});
						}
					}
				}

				// 1 block
				mProduct_sn1 = (EditText) dialogLayout
						.findViewById(R.id.product_sn1);
				if (mProduct_sn1 != null) {
					mProduct_sn1.requestFocus();
					// The listener refers to mProduct_sn2, which is assigned further down. This
					// works because text changes happen only after the dialog is shown, by which
					// time all four fields are set.
					mProduct_sn1.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable st) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Moves forward when the text length is exactly 4, for example on the
							// fourth typed character or when a four-character string is pasted at
							// once.
							if (s.toString().length() == 4) {
								mProduct_sn2.requestFocus();
							}
						}
					});
				}

				// 2 block
				mProduct_sn2 = (EditText) dialogLayout
						.findViewById(R.id.product_sn2);
				if (mProduct_sn2 != null) {
					mProduct_sn2.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							// Deleting the last character leaves length 0 and sends focus back to
							// the previous block, so Backspace can cross field borders.
							if (s.toString().length() == 0) {
								mProduct_sn1.requestFocus();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4) {
								mProduct_sn3.requestFocus();
							}
						}
					});
				}

				// 3 block
				mProduct_sn3 = (EditText) dialogLayout
						.findViewById(R.id.product_sn3);
				if (mProduct_sn3 != null) {
					mProduct_sn3.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							if (s.toString().length() == 0) {
								mProduct_sn2.requestFocus();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4) {
								mProduct_sn4.requestFocus();
							}
						}
					});
				}

				// 4 block
				mProduct_sn4 = (EditText) dialogLayout
						.findViewById(R.id.product_sn4);
				// The last block has no forward jump; it only moves focus back to block three when
				// emptied.
				if (mProduct_sn4 != null) {
					mProduct_sn4.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							if (s.toString().length() == 0) {
								mProduct_sn3.requestFocus();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}
					});
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogLayout);
		builder.setTitle(getResources()
				.getString(R.string.main_no_account_title));

		// Removes dialog id 56 from the activity's managed dialogs; with setCancelable(false)
		// below, Back does not close this dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Register activation code dialog id
				PromotionAdActivity.this
						.removeDialog(56);
			}
		});

		// Send sits in the negative slot and Cancel in the positive slot. AlertDialog closes
		// itself on either click, so any retry comes from the handler rebuilding it.
		builder.setNegativeButton(R.string.common_send_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Without a connection only a toast shows; no message is sent, so the
						// closed dialog is not reopened.
						if (!CommonUtility.checkInternetConnection(
								PromotionAdActivity.this)) {
							Toast.makeText(
									PromotionAdActivity.this,
									getResources()
											.getString(
													R.string.main_ac_network_warning),
									Toast.LENGTH_LONG).show();
						} else {
							boolean isOk = true;

							// Google account
							if (!CommonUtility.isExistGoogleAccount(
									PromotionAdActivity.this)) {
								// With no device account, the typed email becomes mSelectAccount;
								// an empty value posts ACODE_EMAIL_ERROR, which reopens the
								// dialog.
								if (mEmailAccount != null) {
									mSelectAccount = mEmailAccount.getText()
											.toString();
								}

								// Account is empty
								if (mSelectAccount == null
										|| mSelectAccount.length() == 0) {
									Message msg = new Message();
									msg.what = ACODE_EMAIL_ERROR;
									mCheckerHandler.sendMessage(msg);

									isOk = false;
								}
							}

							if (isOk) {
								// The four fields are null-checked together; if any is missing,
								// Send does nothing at all.
								if (mProduct_sn1 != null
										&& mProduct_sn2 != null
										&& mProduct_sn3 != null
										&& mProduct_sn4 != null) {
									String sn1 = mProduct_sn1.getText()
											.toString();
									String sn2 = mProduct_sn2.getText()
											.toString();
									String sn3 = mProduct_sn3.getText()
											.toString();
									String sn4 = mProduct_sn4.getText()
											.toString();

									// Three cases: all blocks exactly 4 characters starts
									// activation with a 16-character key; all blocks empty posts
									// ACODE_NO_SN_ERROR; anything else, such as lengths 4, 4, 3,
									// 4, posts ACODE_SN_ERROR.
									if (sn1.length() == 4
											&& sn2.length() == 4
											&& sn3.length() == 4
											&& sn4.length() == 4) {
										PromotionAdActivity.this
												.removeDialog(56);

										mProductSN = sn1 + sn2 + sn3 + sn4;

										// Display progress dialog
										mProgressDialog = ProgressDialog
												.show(PromotionAdActivity.this,
														null,
														getString(R.string.main_ac_activating),
														true);

										// The account identifier comes from the Wi-Fi MAC address
										// when no device account exists, or from the selected
										// account otherwise, upper-cased in both cases. The email
										// parameter keeps mSelectAccount's original case.
										Thread checkThread = new Thread() {
											public void run() {
												int server_check_result = ACODE_DEFAULT_ERROR;
												String packagePath = getApplicationInfo().dataDir
														+ "/";
												String macAddress="";
												//get the 'Google Account name' or 'Original WIFI MAC Address'
												if (!CommonUtility.isExistGoogleAccount(PromotionAdActivity.this)) {
													//get the original WIFI MAC Address
													if((macAddress=PPLicenseChecker.getWifiMacAddress(PromotionAdActivity.this))==null){
														macAddress="";	//MAC Address is unknow
													}else{
														macAddress=macAddress.toUpperCase();
													}//else
												} 
												else {
													//get the 'Google Account name'
													macAddress=mSelectAccount.toUpperCase();
												}//else
												String email = mSelectAccount;
												int deviceType = 2;
												String actionType = "register";
												String productKey = mProductSN;
												
												// All three inputs must be non-empty to contact the
												// server. Otherwise a missing identifier reports
												// ACODE_HWID_ERROR ahead of a missing email, and any
												// other gap keeps ACODE_DEFAULT_ERROR.
												if (email != null
														&& email.length() > 0
														&& productKey != null
														&& productKey.length() > 0
														&& macAddress!= null
														&& macAddress.length()>0) {
													String urlData = PPLicenseChecker
																.getUrlData(
																		actionType,
																		productKey,
																		macAddress,
																		deviceType,
																		email);
													
													PPLicenseChecker checker= new PPLicenseChecker();
													// The checker's result codes 1 and 3 mean success
													// here and in the handler; keep both checks in sync.
													server_check_result = checker.doServerChecker("http://sw-license.example/Register/PPRManage.dll?v=100&dt=YOUR_LICENSE_TOKEN", urlData, macAddress, packagePath);
													// Activation pass
													if (server_check_result == 1
															|| server_check_result == 3) {
														// The purchase flag and activation preferences are
														// written on this worker thread before the message
														// is posted. They are therefore stored before the
														// handler starts LinkCamera.
														mGlobal.mIsLitePurchased = true;

														// Set activation
														// date
														String dateInfo = DateUtility
																.getActivationDateInfo();

														PreferenceInfo
																.getInstance()
																.setActivationDate(
																		PromotionAdActivity.this,
																		dateInfo);

														// Set activation
														// code
														PreferenceInfo
																.getInstance()
																.setActivationCode(
																		PromotionAdActivity.this,
																		productKey);

														// Set activation
														// account
														PreferenceInfo
																.getInstance()
																.setActivationAccount(
																		PromotionAdActivity.this,
																		macAddress);

														// Set activation
														// mode
														// Online
														PreferenceInfo
																.getInstance()
																.setActivationMode(
																		PromotionAdActivity.this,
																		1);
													}
												} else {
													if (macAddress == null
															|| macAddress
																	.length() == 0) {
														// Device Id not found
														server_check_result = ACODE_HWID_ERROR;
													} else {
														// Email is empty
														if (email == null
																|| email.length() == 0) {
															server_check_result = ACODE_EMAIL_ERROR;
														}
													}
												}
												// Every path through run() posts exactly one
												// message, so the progress dialog is always
												// dismissed and the outcome always reaches the
												// handler.
												Message msg = new Message();
												msg.what = server_check_result;
												mCheckerHandler
														.sendMessage(msg);
											}
										};

										// Start checker thread
										checkThread.start();
									} else if (sn1.length() == 0
											&& sn2.length() == 0
											&& sn3.length() == 0
											&& sn4.length() == 0) {
										Message msg = new Message();
										msg.what = ACODE_NO_SN_ERROR;
										mCheckerHandler
												.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = ACODE_SN_ERROR;
										mCheckerHandler
												.sendMessage(msg);
									}
								}
							}
						}
					}
				});

		builder.setPositiveButton(R.string.common_cancel_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						PromotionAdActivity.this
								.removeDialog(56);
					}
				});

		AlertDialog dialog = builder.create();
		// The dialog closes only through its buttons, not through Back or an outside tap.
		dialog.setCancelable(false);
		dialog.show();
	}
}
