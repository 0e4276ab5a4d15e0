/*
 * Obtains a fresh OAuth 2.0 token for one account on a background thread and passes it to the
 * shared sync services and the cloud storage manager. The constructor fixes the account, the three
 * scopes and the credential. doInBackground clears cached tokens first, then fetches a new token,
 * which also builds the Picasa client once. It then sets up the contacts service with a
 * dual-format parser registry. onPostExecute posts the token, account, client and a status code to
 * the caller's handler. fetchToken resets the status on each call, so the reported status comes
 * from the last token request unless later steps change it.
 */
package com.google.api.services.picasa;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.contact.ContactsSync;
import com.google.gdata.wireformats.AltFormat;
import com.google.gdata.wireformats.AltRegistry;
import com.google.gdata.wireformats.input.AtomDualParser;
import com.google.gdata.wireformats.input.AtomServiceDualParser;
import com.google.gdata.wireformats.output.AtomDualGenerator;
import com.google.gdata.wireformats.output.AtomServiceDualGenerator;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class OAuthTask extends AsyncTask<Integer, Void, PicasaClient> {
	
	private SyncServices mSyncServices;
	/**
	 * Sent as Message.what by onPostExecute, so the receiving handler can tell this result apart
	 * from its other messages.
	 */
	public static final int FETCH_OAUTH_FINISH = 9102;
	
	public static final int OAUTH_REQUEST_CODE = 9101;
	
	/**
	 * TOKEN_NAME and ACCOUNT_NAME are Bundle keys in the result message; ACCOUNT_NAME and
	 * OLD_ACCOUNT_NAME are also extras on the permission-recovery intent.
	 */
	public static final String TOKEN_NAME = "token_key";
	public static final String ACCOUNT_NAME = "account_key";
	public static final String OLD_ACCOUNT_NAME = "old_account_key";
	
	/**
	 * Codes carried in Message.arg1: fetchToken sets SUCCESS or NO_PERMISSION, doInBackground can
	 * set NOT_PLUS, and onPostExecute turns a missing client into FAILED.
	 */
	public final static class STATUS {
		public final static int SUCCESS = 0;
		public final static int FAILED = -1;
		public final static int NOT_PLUS = -2;
		public final static int RETRY = -3;
		public final static int NO_PERMISSION = -4;
	}
	
	/** The scopes to request authorization for. */
	public static final String PICASA_SCOPE = "https://photos.googleapis.com/data/";
	public static final String CONTACT_SCOPE = "https://www.google.com/m8/feeds/";
	
	// Application Name
	private static final String APPLICATION_NAME = "google-service";

	/**
	 * Filled in the constructor with the Picasa, contacts and Drive scopes, in that order;
	 * fetchToken asks for a token covering all three at once.
	 */
	private ArrayList<String> mScope = new ArrayList<String>();

	protected String mToken;
	protected PicasaClient mPicasaClient = null;
	protected String mEmail;
	protected String mOldEmail;
	protected int mRequestCode;
	protected GoogleAccountCredential mCredential = null;
	private HttpTransport mHttpTransport;
	private Handler mHandler;
	private Activity mActivity = null;
	/**
	 * Last status set by fetchToken or later steps; onPostExecute reports it as arg1.
	 */
	private int mExceptionStatus = 0;
	/**
	 * Counts missing inputs in doInBackground: one for no stored sync time and one for no previous
	 * account. It reaches 2 only when both are missing.
	 */
	private int mResetCount = 0;
	
	public OAuthTask(Activity activity, SyncServices syncServices, Handler reHandler, String oldEmail, String email, int requestCode){
		mPicasaClient = null;
		mSyncServices = syncServices;
		this.mActivity = activity;
		this.mEmail = email;
		this.mOldEmail = oldEmail;
		this.mRequestCode = requestCode;
		mScope.add(PICASA_SCOPE);
		mScope.add(CONTACT_SCOPE);
		mScope.add("https://www.googleapis.com/auth/drive");
		
		CommonUtility.writeToLogFile(mActivity,
                "OAuthTask Context="+mActivity+"\n");
		
		// Google Accounts
		mCredential = GoogleAccountCredential.usingOAuth2(activity, mScope);
		// Selects the account before any token request; fetchToken selects the account again for
		// each email it is given.
		mCredential.setSelectedAccountName(mEmail);
		mHttpTransport = AndroidHttp.newCompatibleTransport();
		mHandler = reHandler;
		
		Log.i("ZenveTia", "OAuthTask usingOAuth2");
		// Google Drive provider
		CloudStorageManager.setServiceProvider(3);
	}

	@Override
	protected PicasaClient doInBackground(Integer... params) {
		// Every checked exception below is only logged. The method then returns whatever client
		// exists, and onPostExecute reports FAILED if that is null.
		try {
			mResetCount = 0;
			//如果距離上次sync的時間超越48小時，就再fresh一次GoogleAuthToken。
			String getStartSyncTime = MySetting.queryData(104);
			
			CommonUtility.writeToLogFile(mActivity,
                    "doInBackground getStartSyncTime="+getStartSyncTime+"\n");
			
			long getLastSyncTime = -1;
			// Only a non-empty stored time is parsed. Otherwise the count of missing inputs goes
			// up, and the age check is skipped.
			if( getStartSyncTime != null && getStartSyncTime.length() > 0) {
				getLastSyncTime = DateTimeUtil.convertSSSDateToLong(getStartSyncTime);
				long getNowTime = DateTimeUtil.getPhoneUTCTime();
				
				CommonUtility.writeToLogFile(mActivity,
	                    "doInBackground (getNowTime-getLastSyncTime)="+(getNowTime-getLastSyncTime)+"\n");
				
				// 48 hours in milliseconds
				if( (getNowTime-getLastSyncTime) > 172800000L ){
					String getOldToken = fetchToken(mActivity, mEmail);
					Log.i("ZenveTia", "doInBackground DAY_TIME_SECOND hasToken="+(getOldToken != null));
					GoogleAuthUtil.clearToken(mActivity, getOldToken);
				}
			}else{
				mResetCount++;
			}
			
			
			Log.i("ZenveTia", "doInBackground mOldEmail="+mOldEmail);

			CommonUtility.writeToLogFile(mActivity,
                    "doInBackground mOldEmail="+mOldEmail+"\n");
			
			// A non-empty previous account means that account's cached token is cleared, so
			// switching accounts does not leave its token in the cache.
			if( mOldEmail != null && mOldEmail.length() > 0 ){
				String getOldToken = fetchToken(mActivity, mOldEmail);
				Log.i("ZenveTia", "doInBackground getOldToken hasToken="+(getOldToken != null));
				CommonUtility.writeToLogFile(mActivity,
	                    "doInBackground getOldToken hasToken="+(getOldToken != null)+"\n");
				GoogleAuthUtil.clearToken(mActivity, getOldToken);
				
			}else{
				mResetCount++;
			}
			
			Log.i("ZenveTia", "doInBackground mResetCount="+mResetCount);
			
			// With no sync time and no previous account, the current token is fetched and cleared
			// before a new fetch. If no token came back, no new fetch is made, and mToken keeps
			// its earlier value.
			if( mResetCount == 2 ){
				//先抓目前user使用的token出來，然後再做登出，把token解掉
		        String getOldToken = fetchToken(mActivity, mEmail);
				Log.i("ZenveTia", "doInBackground getOldToken2 hasToken="+(getOldToken != null));

				CommonUtility.writeToLogFile(mActivity,
	                    "doInBackground getOldToken2 hasToken="+(getOldToken != null)+"\n");
				
				if( getOldToken != null && getOldToken.length() > 0 ){
					GoogleAuthUtil.clearToken(mActivity, getOldToken);
					
					mToken = fetchTokenFromServer(mActivity, mEmail);
				}
				
			}else{
				Log.i("ZenveTia", "doInBackground mToken1 hasToken="+(mToken != null));
				
				CommonUtility.writeToLogFile(mActivity,
	                    "doInBackground mToken hasToken="+(mToken != null)+"\n");
				
				CommonUtility.writeToLogFile(mActivity,
	                    "doInBackground mActivity="+mActivity+"\n");
				
				// A token this object already holds is invalidated before asking again, so the
				// fetch below cannot hand back that same cached token.
				if( mToken != null && mToken.length() > 0 )
					GoogleAuthUtil.invalidateToken(mActivity, mToken);
				Log.i("ZenveTia", "doInBackground mEmail="+mEmail);
				
				CommonUtility.writeToLogFile(mActivity,
	                    "doInBackground mEmail="+mEmail+"\n");
				
				mToken = fetchTokenFromServer(mActivity, mEmail);
				
				Log.i("ZenveTia", "doInBackground mToken hasToken="+(mToken != null));
			}
			
			
			// Logs the cloud storage manager out with a listener that ignores callbacks, then
			// gives it the token fetched above for mEmail. The result is only logged.
			CloudStorageManager.setServiceProvider(3);
			CloudStorageManager.getInstance().logout(mActivity, 
					0, new CloudListener() {
				
				@Override
				public void onReturn(int requestType, int result, String requestTag,
						Object returnData) {}
				
				@Override
				public void onProgress(int requestType, long doneBytes,
						long totalBytes) {}
			});
			boolean isSuccess = CloudStorageManager.getInstance().setAccessTokenManually(
					mActivity, mEmail,	mToken);
			Log.i("ZenveTia", "setAccessTokenManually isSuccess=" + isSuccess);
             
            
            CommonUtility.writeToLogFile(mActivity,
                    "doInBackground new mToken hasToken="+(mToken != null)+"\n");
            
            // The contacts service is set up only when a non-empty token was obtained; otherwise
            // the sync services keep their previous contacts objects.
            if( mToken!=null && mToken.length()>0 ){ 
				
            	// Create a new Contacts service instance.
				mSyncServices.mContactsSync = new ContactsSync();
				if( mSyncServices!=null && mSyncServices.mContactsSync!=null ){ 

		        	// Records when this token was obtained, as phone UTC time.
		        	mSyncServices.mTokenDateTime = DateTimeUtil.getPhoneUTCTime();
		        	
		        	Log.i("ZenveTia", "doInBackground mTokenDateTime=" + mSyncServices.mTokenDateTime+"\n");
		        	
		        	CommonUtility.writeToLogFile(mActivity,
		                    "doInBackground mTokenDateTime="+mSyncServices.mTokenDateTime+"\n");
		        	
					// mToken is an OAuth 2.0 access token previously 
		        	// obtained from an OAuth 2.0 authorization framework.
		        	mSyncServices.mContactsService = mSyncServices.mContactsSync.setAuthToken(mToken, 30000);
		        	
					//設定gdata-java的解析器為dualformat
					AltRegistry altRegistry = new AltRegistry();
					// The same dual parser and generator pair handles ATOM and APPLICATION_XML,
					// and the service variants handle ATOM_SERVICE. Locking comes after all three
					// registrations and before the registry is attached to the contacts service.
					altRegistry.register(AltFormat.ATOM, new AtomDualParser(),
					                     new AtomDualGenerator());
					altRegistry.register(AltFormat.ATOM_SERVICE, new AtomServiceDualParser(),
					                     new AtomServiceDualGenerator());
					altRegistry.register(AltFormat.APPLICATION_XML, new AtomDualParser(),
					                     new AtomDualGenerator(AltFormat.APPLICATION_XML));
					altRegistry.lock();
					mSyncServices.mContactsService.setAltRegistry(altRegistry);
		        }
				
				if( mSyncServices != null ){ 
					// Publishes the client built by fetchTokenFromServer to the sync services.
					mSyncServices.mPicasaClient = mPicasaClient;
					
					if (!isPlusAccount(mSyncServices.mPicasaService)) {
	                   mExceptionStatus = STATUS.NOT_PLUS;
					}
				}
			}
		} catch (IOException e) {
			Log.i("ZenveTia", "doInBackground IOException="+e.getMessage());
		} catch (JSONException e) {
			Log.i("ZenveTia", "doInBackground JSONException="+e.getMessage());
		} catch (GooglePlayServicesAvailabilityException e) {
			Log.i("ZenveTia", "doInBackground GooglePlayServicesAvailabilityException="+e.getMessage());
            e.printStackTrace();
        } catch (GoogleAuthException e) {
        	Log.i("ZenveTia", "doInBackground GoogleAuthException="+e.getMessage());
            e.printStackTrace();
        }
		return mPicasaClient;
	}
	
	@Override
    protected void onPostExecute(PicasaClient result) {
        
        // The client is copied again here because an exception in doInBackground can skip the
        // earlier assignment.
        if( mSyncServices != null )
        	mSyncServices.mPicasaClient = mPicasaClient;
        
        Bundle data = new Bundle();
		data.putString(TOKEN_NAME, mToken);
		data.putString(ACCOUNT_NAME, mEmail);
		
		Message msg = Message.obtain();
		msg.what = FETCH_OAUTH_FINISH;
		msg.setData(data);
		msg.obj = mPicasaClient;
		
		Log.i("ZenveTia", "onPostExecute mEmail=" + mEmail+",mPicasaClient="+mPicasaClient+"mExceptionStatus="+mExceptionStatus);
		
		Log.i("ZenveTia", "onPostExecute mToken hasToken=" + (mToken != null));
		
        // Example: a NO_PERMISSION (-4) result with no client stays -4, so the caller can wait for
        // the consent screen started by fetchToken. SUCCESS (0) or NOT_PLUS (-2) with no client
        // becomes FAILED (-1).
        if ( mExceptionStatus != STATUS.NO_PERMISSION && mPicasaClient == null ) {
        	mExceptionStatus = STATUS.FAILED;
		} 
        
        msg.arg1 = mExceptionStatus;
        // No message is sent when the task was built without a handler.
        if( mHandler != null )
        	mHandler.sendMessage(msg);
    }

	/**
	 * Returns a token for the given email, or null on any failure; every exception is caught and
	 * logged here. A user-recoverable error sets NO_PERMISSION and starts the recovery screen.
	 */
	protected String fetchToken(Activity activity, String getEmail) throws IOException {
		mExceptionStatus = STATUS.SUCCESS;
		String token = null;
		try {
			CommonUtility.writeToLogFile(mActivity,
                    "fetchToken mActivity="+mActivity+"\n");
			if( mCredential == null )
				mCredential = GoogleAccountCredential.usingOAuth2(mActivity, mScope);
			
			if( mCredential != null ){
				
				// The credential's selected account is switched to this email, which may be the
				// previous account. fetchTokenFromServer later builds the Picasa client from this
				// same credential.
				mCredential.setSelectedAccountName(getEmail);
				Log.i("ZenveTia", "fetchToken mCredential.getScope()="+mCredential.getScope());
				Account account = new Account(getEmail, "com.google");
				
				// Asks for one token covering the scope string the credential builds from all
				// three scopes.
				token = GoogleAuthUtil.getToken(mActivity, account, mCredential.getScope());
			}
			
		} catch (GooglePlayServicesAvailabilityException e) {
			Log.i("ZenveTia", "fetchToken GooglePlayServicesAvailabilityException=" + e.getMessage());
		} catch (UserRecoverableAuthException e) {
			Log.i("ZenveTia", "fetchToken UserRecoverableAuthException=" + e.getMessage());
			mExceptionStatus = STATUS.NO_PERMISSION;
		    // The recovery intent carries both account names and is started with the caller's
		    // request code, so the activity's result handler can retry for the right accounts.
		    if ( mActivity != null && e.getIntent() != null ) {
		    	Intent getIntent = e.getIntent();
		    	getIntent.putExtra(ACCOUNT_NAME, mEmail);
		    	getIntent.putExtra(OLD_ACCOUNT_NAME, mOldEmail);
		    	mActivity.startActivityForResult(getIntent, mRequestCode);
		    }
		} catch (GoogleAuthException e) {
            Log.i("ZenveTia", "fetchToken GoogleAuthException=" + e.getMessage());
        } catch (IOException e) {
            Log.i("ZenveTia", "fetchToken IOException=" + e.getMessage());
        } catch (IllegalArgumentException e) {
        	Log.i("ZenveTia", "fetchToken IllegalArgumentException=" + e.getMessage());
        } catch (Exception e) {
        	Log.i("ZenveTia", "fetchToken Exception=" + e.getMessage());
        }
		return token;
	}
	
	/**
	 * Fetches a token through fetchToken. On the first non-null token it also builds the Picasa
	 * client from the credential and transport. Later calls reuse that client and only return the
	 * new token.
	 */
	private String fetchTokenFromServer(Activity activity, String getEmail) throws IOException, JSONException{
		
		String getToken = fetchToken(activity, getEmail);
		
		if( getToken != null ){
			if( mPicasaClient == null ){
				mPicasaClient = new PicasaClient(mHttpTransport.createRequestFactory(mCredential));
		        mPicasaClient.setApplicationName(APPLICATION_NAME);
			}
		}
		return getToken;
	}
	
	private boolean isPlusAccount(PicasaService picasaService){
        return true;
	}

}
