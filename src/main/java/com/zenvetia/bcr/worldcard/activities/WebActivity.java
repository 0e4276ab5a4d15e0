/*
 * Shows an online manual page in a WebView added at runtime to the help layout's web_container.
 * onCreate picks the page address from the app version and language code that VersionManager
 * reports, shows a cancelable progress dialog and starts the load. The client callbacks close that
 * dialog when loading ends or fails, and on failure they also show a warning with the error text.
 * onDestroy detaches and destroys the view.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.VersionManager;

public class WebActivity extends Activity {
    /**
     * Intent extra key read in onCreate; callers set it to HELP_TYPE or PRIVACY_TYPE, and a
     * missing extra falls back to HELP_TYPE.
     */
    public static final String USE_TYPE = "USE_TYPE";
    public static final int HELP_TYPE = 1;
    public static final int PRIVACY_TYPE = 2;

    private FrameLayout mWebContainer = null;
    private WebView mHelpWebView = null;
    private ProgressDialog mProgressBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This address is kept when the app version is not 1, 2 or 3.
        int iUseType = HELP_TYPE;
        String strURL = "http://ftp.vendor.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
        Intent intent = getIntent();
        if (intent != null) {
            iUseType = intent.getIntExtra(USE_TYPE, HELP_TYPE);
        }

        setContentView(R.layout.help);
        if (mWebContainer == null) {
            mWebContainer = (FrameLayout) findViewById(R.id.web_container);
        }

        if (mHelpWebView == null) {
            // Built from the application context rather than the activity, so the view holds no
            // reference to this activity.
            mHelpWebView = new WebView(getApplicationContext());
        }

        mWebContainer.addView(mHelpWebView);
        int iAppVersion = VersionManager.getAppVersion(WebActivity.this);
        if (iAppVersion == 1) {
            int iSystemLang = VersionManager.getSystemLang(this);
            strURL = "http://ftp.vendor.example/public/Download/manual/WCM/WCM_CHS_v520a.htm";
            // For version 1 the language code picks the page: 0 selects one page, 2 keeps the page
            // set just above, and any other code selects a third.
            if (iSystemLang == 0)
                strURL = "http://ftp.vendor.example/public/Download/manual/WCM/WCM_CHT_v520a.htm";
            else if (iSystemLang != 2)
                strURL = "http://ftp.vendor.example/public/Download/manual/WCM/WCM_CHT_EN_v520a.htm";
        } else if (iAppVersion == 2) {
            int iSystemLang = VersionManager.getSystemLang(this);
            // Help and privacy pages share the same manual
            boolean bKddi = iUseType == PRIVACY_TYPE ? VersionManager.isKddiVersion(this) : VersionManager.isKddiVersion(this);
            // Four pages are possible here: language code 15, or any other code, picks a pair of
            // pages, and bKddi picks one page within that pair.
            if (iSystemLang != 15)
                strURL = bKddi ? "http://ftp.vendor.example/public/Download/manual/WCM/WCM_JPN_EN_KDDI_v520a.htm" : "http://ftp.vendor.example/public/Download/manual/WCM/WCM_JPN_EN_v520a.htm";
            else
                strURL = bKddi ? "http://ftp.vendor.example/public/Download/manual/WCM/WCM_JPN_KDDI_v520a.htm" : "http://ftp.vendor.example/public/Download/manual/WCM/WCM_JPN_v520a.htm";
        } else if (iAppVersion == 3) {
            int iSystemLang = VersionManager.getSystemLang(this);
            strURL = "http://ftp.vendor.example/public/Download/manual/WCM/WCM_KOR_EN_v520a.htm";
            // Only language code 16 swaps to the second page; every other code keeps the one set
            // above.
            if (iSystemLang == 16)
                strURL = "http://ftp.vendor.example/public/Download/manual/WCM/WCM_KOR_v520a.htm";
        }

        mProgressBar = ProgressDialog.show(WebActivity.this, "", getResources().getString(R.string.Tip_network_loading_data));
        mProgressBar.setCancelable(true);
        // Created once and reused by every onReceivedError call, and each call resets the message
        // and the button.
        final AlertDialog getWarningDialog = new AlertDialog.Builder(WebActivity.this).create();
        mHelpWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mHelpWebView.getSettings().setDisplayZoomControls(true);
        }
        mHelpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView instead of being handed to another app;
                // returning true tells the WebView that the load is already handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The isShowing check makes the repeated dismiss calls from the three callbacks
                // harmless once one of them has closed the dialog.
                if (mProgressBar != null && mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mProgressBar != null && mProgressBar.isShowing()) {
                    mProgressBar.dismiss();
                }

                // The WebView's error description is shown as it is; the OK button only closes the
                // dialog and leaves the activity open.
                getWarningDialog.setMessage(description);
                getWarningDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Com_Button_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                getWarningDialog.show();
            }
        });

        mHelpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    if (mProgressBar != null && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                }
            }
        });

        if (mHelpWebView != null) {
            mHelpWebView.loadUrl(strURL);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once, so it does not step back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy, then nulled so no later code
        // reaches a destroyed view.
        if (mWebContainer != null) {
            mWebContainer.removeAllViews();
        }

        if (mHelpWebView != null) {
            mHelpWebView.removeAllViews();
            mHelpWebView.destroy();
            mHelpWebView = null;
        }
    }
}
