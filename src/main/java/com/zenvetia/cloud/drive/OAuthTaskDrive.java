/*
 * Fetches an OAuth access token for the Drive scope on a background thread and reports the outcome
 * to a Handler on the UI thread. The constructor binds the account name to an optional credential.
 * doInBackground invalidates any token held from before, then calls fetchToken, which builds a
 * Drive-scoped credential if none was supplied and asks GoogleAuthUtil for a token. fetchToken
 * raises a shared flag when the user must grant access, and onPostExecute reads that flag and the
 * token to fill in a FETCH_OAUTH_FINISH message.
 */
package com.zenvetia.cloud.drive;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;
import java.util.Arrays;

/**
 * The Integer arguments given to execute are not read; the String result is the token, or null on
 * failure.
 */
public class OAuthTaskDrive extends AsyncTask<Integer, Void, String> {
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR  = 2001;
	public static final int FETCH_OAUTH_FINISH 	  				  = 2003;
	public static final String TOKEN_NAME = "token_key";
	
	private Activity mActivity;
	private Handler mHandler;
	/**
	 * Set only when fetchToken catches a UserRecoverableAuthException, and cleared at the start of
	 * doInBackground.
	 */
	private boolean mIsNeedPermission = false;
	
	protected int mRequestCode; 
	protected String mEmail;
	/**
	 * Holds the last fetched token; a non-empty value is invalidated before the next fetch so the
	 * same cached token is not handed back.
	 */
	protected String mToken;
	protected GoogleAccountCredential mCredential = null;
	
	public OAuthTaskDrive(Activity aActivity, GoogleAccountCredential aCredential, Handler aHandler, String aAccountName, int aRequestCode) {
		mActivity = aActivity;
		mEmail = aAccountName;
		mRequestCode = aRequestCode;
		mCredential = aCredential; 
		if (mCredential != null) {
			mCredential.setSelectedAccountName(mEmail);
		}
		mHandler = aHandler;
	}

	@Override
	protected String doInBackground(Integer... arg0) {
		mIsNeedPermission = false;
		try {
			if (mToken != null && mToken.length() > 0) {
				GoogleAuthUtil.invalidateToken(mActivity, mToken);
			}
			// fetchToken catches every Exception itself and returns null, so a failed fetch leaves
			// mToken null.
			mToken = fetchToken();
		} catch (IOException e) {
			Log.i("ZenveTia", "IOException=" + e.getMessage());
		} catch (Exception e) {
			Log.i("ZenveTia", "Exception=" + e.getMessage());
		}
		return mToken;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (mHandler != null) {
			Bundle bun = new Bundle();
			bun.putString(TOKEN_NAME, mToken);
			Message msg = Message.obtain();
			msg.what = FETCH_OAUTH_FINISH;
			msg.setData(bun);
			// arg1 is 0 when both a token and a credential exist, with the credential in obj;
			// otherwise it is -2 if the user must grant access and -1 for any other failure.
			if (result != null && mCredential != null) {				
				msg.arg1 = 0;
				msg.obj = mCredential;
			} else {
				if (mIsNeedPermission) {
					msg.arg1 = -2;
				} else {
					msg.arg1 = -1;
				}
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/** Fetches an OAuth token for the Drive scope; returns null on failure. */
	protected String fetchToken() throws IOException {		
		try {
			// Without a supplied credential, one is built for the full Drive scope and bound to
			// mEmail, so a successful run can still pass it in msg.obj.
			if (mCredential == null) {
				mCredential = GoogleAccountCredential.usingOAuth2(mActivity,
						Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));
				mCredential.setSelectedAccountName(mEmail);
			}
			if (mCredential != null) {
				// The token is requested for the credential's own scope string, so it covers the
				// same scopes as the credential.
				return GoogleAuthUtil.getToken(mActivity, mEmail, mCredential.getScope());	
			}
		} catch (GooglePlayServicesAvailabilityException playEx) {
			Log.i("ZenveTia", "playEx.getMessage()=" + playEx.getMessage());
		} catch (UserRecoverableAuthException userRecoverableException) {
			mIsNeedPermission = true;
			Log.i("ZenveTia", "userRecoverableException=" + userRecoverableException.getMessage());
			// Unable to authenticate, such as when the user has not yet granted
			// the app access to the account, but the user can fix this.
			// Forward the user to an activity in Google Play Services.
			if (mActivity != null && userRecoverableException != null 
					&& userRecoverableException.getIntent() != null) {
				Log.i("ZenveTia", "11111111111111111111111");
				// The consent screen's result returns to the activity under mRequestCode; this run
				// still returns null and reports -2.
				mActivity.startActivityForResult(userRecoverableException.getIntent(),
						mRequestCode);
			}
		} catch (GoogleAuthException fatalException) {
			Log.i("ZenveTia", "GoogleAuthException=" + fatalException.getMessage());
			// Some other type of unrecoverable exception has occurred.
		} catch (IOException e) {
			Log.i("ZenveTia", "IOException=" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.i("ZenveTia", "IllegalArgumentException=" + e.getMessage());
		} catch (Exception e) {
			Log.i("ZenveTia", "Exception=" + e.getMessage());
		}
		return null;
	}

}
