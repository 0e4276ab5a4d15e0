/*
 * Shows the online help manual inside a WebView, picking the page from the UI language code
 * returned by SettingUtility. A progress dialog covers the load and closes when the page finishes,
 * when progress reaches 100, or on an error, which then appears in an alert. The WebView is built
 * in code on the application context, placed in a container, and destroyed and detached in
 * onDestroy.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;

public class HelpActivity extends Activity {
	private FrameLayout mWebContainer = null;
	private WebView mHelpWebView = null;
	private ProgressDialog mProgressBar;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		setContentView(R.layout.help);

		if (mWebContainer == null) {
			mWebContainer = (FrameLayout) findViewById(R.id.web_container);
		}

		if (mHelpWebView == null) {
			mHelpWebView = new WebView(getApplicationContext());
		}
		
		mWebContainer.addView(mHelpWebView);
		
		String v_url;
		
		int mLang = SettingUtility.getDefaultUiLang(this);
		// Four language codes have their own page; any other code gets the default page.
		switch (mLang) {
			case 0:
				v_url = "http://manual.example/app/WCM_Android/index_cht.htm";
				break;

			case 2:
				v_url = "http://manual.example/app/WCM_Android/index_chs.htm";
				break;

			case 15:
				v_url = "http://manual.example/app/WCM_Android/index_jp.htm";
				break;
				
			case 16:
				v_url = "http://manual.example/app/WCM_Android/index_kr.htm";
				break;
				
			default:
				v_url = "http://manual.example/app/WCM_Android/index_en.htm";
				break;
		}
		
		mProgressBar = ProgressDialog.show(this, getResources().getString(R.string.app_name), getResources()
				.getString(R.string.cardholder_search_wcxf_wait));
		// Cancelable, so the user can close the wait dialog while a slow page loads.
		mProgressBar.setCancelable(true);

		// Built once and reused, so each load error reuses this one alert.
		final AlertDialog ad = new AlertDialog.Builder(this).create();

		mHelpWebView.getSettings().setJavaScriptEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mHelpWebView.getSettings().setDisplayZoomControls(true);
		}
		
		mHelpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same view and returns true, so navigation stays inside
				// the activity.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			// Both this callback and onProgressChanged can close the dialog, so each checks
			// isShowing first.
			if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}

				ad.setTitle(getResources().getString(R.string.app_name));
				ad.setMessage(description);
				ad.setButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The OK button only closes the alert; the activity stays open.
						return;
					}
				});
				ad.show();
			}
		});
		mHelpWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if ((progress == 100) && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
			}
		});
		
		if ((mHelpWebView != null) && (v_url != null)) {
			mHelpWebView.loadUrl(v_url); // load help file
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Orientation is set again after each configuration change so it keeps following the
		// sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always finishes the activity, even after the user has followed links within the
			// manual.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mHelpWebView != null) {
			// Set to null after destroy so the view is not used again.
			mHelpWebView.destroy();
			mHelpWebView = null;
		}

		if (mWebContainer != null) {
			mWebContainer.removeAllViews();
		}
	}
}
