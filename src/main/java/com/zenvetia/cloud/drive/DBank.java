/*
 * Adapts the DBankAPI client to BaseCloud. On create or resume, an OpenHwID access token stored
 * under ACCESS_TOKEN_KEY is read and, when non-empty, wrapped in an AndroidAuthSession and
 * DBankAPI held in static fields, which every remote call then uses. With no token, login() starts
 * OpenHwID.authorize, and MyResReqHandler stores the returned token, builds the API if missing,
 * sets mLogin and reports the outcome to the Handler given through setHandler. Drive info, folder
 * checks, listing, upload and download catch their exceptions and report failure through return
 * values or PPCloudListener callbacks. logout and release clear the shared API for every caller of
 * getInstance.
 */
package com.zenvetia.cloud.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.hicloud.client.DBankAPI;
import com.huawei.hicloud.client.ProgressListener;
import com.huawei.hicloud.client.exception.DBankException;
import com.huawei.hicloud.client.exception.DBankIOException;
import com.huawei.hicloud.client.exception.DBankServerException;
import com.huawei.hicloud.client.session.AndroidAuthSession;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.OutReturn;
import com.huawei.hwid.openapi.out.ResReqHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DBank extends BaseCloud {
	final static boolean DEBUG = false;
	final static String TAG = "DBank";
	/**
	 * Application id passed with ACCESS_TOKEN_KEY to each OpenHwID token call: getAccessToken,
	 * authorize, storeAccessToken and logOut.
	 */
	private static String APPID = "YOUR_APP_ID";
	private static String ACCESS_TOKEN_KEY = "accessToken";	
	/**
	 * Static, so a session built by one DBank object is seen by any other; the login handler and
	 * logout both write here.
	 */
	private static AndroidAuthSession mSession = null;
	private static DBankAPI mDBankApi = null;	
	private static DBank mInstance = null;
	private Activity mActivity = null;
	private boolean mLogin = false;
    /**
     * Set through setHandler; MyResReqHandler sends login results here with what = mMessageID, and
     * drops the message when no handler is set.
     */
    private Handler mHandler = null;
    private int mMessageID = 0;
	
    // Hi upload request (Max 10M)  
    private static final int MAX_CHUNK_SIZE = 1024 * 1024 * 10;
    
    // Number of retries in case Dbank return error when uploading big file
    private static final int MAX_RETRIES = 3;
    
	/**
	 * Lazily creates one shared instance; later calls return that same object.
	 */
	public static DBank getInstance() {
		if (mInstance == null) {
			mInstance = new DBank();
		}
		return mInstance;
	}
	@Override
	public void onCreate(Activity aActivity) {
		mLogin = false;
		mActivity = aActivity;
		String sAuthToken = null;
		sAuthToken = OpenHwID.getAccessToken(aActivity, APPID, ACCESS_TOKEN_KEY, null);		
		if (sAuthToken != null && sAuthToken.length() > 0) {
			mSession = new AndroidAuthSession(sAuthToken);
			mDBankApi = new DBankAPI(mSession);
			mLogin = true;
		}		
	}

	@Override
	public void onResume(Activity aActivity) {
		// An activity set earlier, by onCreate or setActivity, is kept; the argument is used only
		// when none is held.
		if (mActivity == null) {
			mActivity = aActivity;
		}
			
		// Rebuilds the API after logout or release cleared it, if a stored token is still present.
		if (mDBankApi == null) {
			String sAuthToken = null;
			sAuthToken = OpenHwID.getAccessToken(mActivity, APPID, ACCESS_TOKEN_KEY, null);		
			if (sAuthToken != null && sAuthToken.length() > 0) {
				mSession = new AndroidAuthSession(sAuthToken);
				mDBankApi = new DBankAPI(mSession);
				mLogin = true;
			}								
		}
		
		// Reached when an API object already exists but mLogin is false, for example after a
		// failed authorize callback; the session is rebuilt from the stored token.
		if (isKeysExist() && !mLogin) {
			String sAuthToken = null;
			sAuthToken = OpenHwID.getAccessToken(mActivity, APPID, ACCESS_TOKEN_KEY, null);		
			if (sAuthToken != null && sAuthToken.length() > 0) {
				mSession = new AndroidAuthSession(sAuthToken);
				mDBankApi = new DBankAPI(mSession);
				mLogin = true;
			}
			log("authentication is Successful");
		}
	}

	@Override
	public void onPause() {

	}
	
	@Override
	public void onDestroy() {
		// Goes through release, which logs out through OpenHwID and clears the shared API and the
		// login flag.
		release();
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
	}

	@Override
	public void login() {
		String sAuthToken = null;
		sAuthToken = OpenHwID.getAccessToken(mActivity, APPID, ACCESS_TOKEN_KEY, null);		
		// When a token is stored and mLogin is already true, nothing happens and no message
		// reaches the handler.
		if (sAuthToken == null || sAuthToken.length() == 0 || !mLogin) {
			OpenHwID.authorize(mActivity, null, null, "mobile", new MyResReqHandler(mActivity), APPID, null, null);
		}					
	}

	@Override
    public void logout() {
		OpenHwID.logOut(mActivity, APPID, ACCESS_TOKEN_KEY, null);
		mDBankApi = null;
		mLogin = false;
    }
	
	@Override
	public PPCloudInfo getDriveInfo() {
		// Returns null when the account is null or any call fails; when logged out, mDBankApi is
		// null and the resulting exception is caught the same way.
		PPCloudInfo ppDriveInfo = new PPCloudInfo();
		
		try {
			 DBankAPI.Account account = mDBankApi.accountInfo();
			 if (account != null) {
				 ppDriveInfo.mDisplayName = account.userName;
				 ppDriveInfo.mTotalSpace = account.quota;
				 ppDriveInfo.mUsedSpace = account.quotaUsed;
				 ppDriveInfo.mCategory = PPCloudInfo.DBANK;
				 ppDriveInfo.mMaxFileSize = account.maxFileSize;

				 log("mDisplayName=" + ppDriveInfo.mDisplayName);
				 log("mTotalSpace=" + ppDriveInfo.mTotalSpace);
				 log("mUsedSpace=" + ppDriveInfo.mUsedSpace);
				 log("mCategory=" + ppDriveInfo.mCategory);
				 log("mMaxFileSize=" + ppDriveInfo.mMaxFileSize);
					 
				 return ppDriveInfo;
			 }
		} catch (DBankServerException e) {
			Log.i(TAG, "getDriveInfo error=" + e.error);			
		} catch (Exception e) {
			Log.i(TAG, "getDriveInfo getMessage=" + e.getMessage());
		}

		return null;  
	}

	@Override
	public boolean createFolder(PPCloudFile aParentFolder, String aFolderName) {
		try {
			 // Only the parent's listing is checked, by name. An existing
			 // folder counts as success.
			 if (!isFolderExistIn(aParentFolder.mPath, aFolderName)) {
				 // Plain concatenation, so mPath must already end with a separator: "/photos/" +
				 // "album" gives "/photos/album".
				 String strFolderPath = aParentFolder.mPath + aFolderName;
				 DBankAPI.Entry entry = mDBankApi.createFolder(strFolderPath);
				 if (entry != null) {
					 log("path=" + entry.path);
					 log("url=" + entry.url);
				 }
			}
		} catch (DBankServerException e) {
			Log.i(TAG, "createFolder error=" + e.error);
			return false;
		} catch (Exception e) {
			Log.i(TAG, "createFolder getMessage=" + e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Matches only directories whose name equals aFolderName exactly, case included. A listing
	 * error is logged and yields false, so createFolder then tries to create the folder anyway.
	 */
	private boolean isFolderExistIn(String aParentPath, String aFolderName) {
		try {
			DBankAPI.Entry eList = mDBankApi.lsDir(aParentPath, null, -1);
			for (DBankAPI.Entry ent : eList.contents) {
				if (ent.isDir && ent.fileName() != null && ent.fileName().compareTo(aFolderName) == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "getMessage=" + e.getMessage());
		}
		return false;
	}

	@Override
	public boolean isFileExist(String aFileName) {
		// Returns false for every name.
		return false;
	}
	@Override
	public boolean isFolderExist(String aFolderName) {
		try {
			 DBankAPI.Entry eList = mDBankApi.lsDir("/", null, -1);
			 for (DBankAPI.Entry ent : eList.contents) {
			    if (ent.isDir && ent.fileName() != null && ent.fileName().compareTo(aFolderName) == 0) {
			    	return true;
			    }
			 }
		} catch (DBankServerException e) {
			Log.i(TAG, "error1=" + e.error);
		} catch (DBankIOException e) {
			Log.i(TAG, "error2=" + e.getMessage());
		} catch (DBankException e) {
			Log.i(TAG, "error3=" + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "getMessage=" + e.getMessage());
		}
		
		return false;
	}

    @Override
    public ArrayList<PPCloudFile> list(final PPCloudFile aTargetFolder) {
    	ArrayList<PPCloudFile> ppCloudFiles = new ArrayList<PPCloudFile>();
		
    	try {
			DBankAPI.Entry eList = mDBankApi.lsDir(aTargetFolder.mPath, null, -1);
			Collections.sort(eList.contents, new DBankEntryComparator());
			for (DBankAPI.Entry ent : eList.contents) {
				PPCloudFile ppCloudFile = new PPCloudFile();

				if (aTargetFolder.mType != null && aTargetFolder.mType.length() > 0) {
					if (!ent.isDir && ent.fileName().endsWith(aTargetFolder.mType)) {
					      ppCloudFile.mName = ent.fileName();
					      // The slash-prefixed path is what downloadFile later hands to getAttr
					      // and getFile.
					      ppCloudFile.mDownloadUrl = "/" + ent.path;
					      ppCloudFile.mFileSize = ent.bytes;
					      ppCloudFile.mPath = ent.path;
					      ppCloudFiles.add(ppCloudFile);
					}
				} else { 
					if (!ent.isDir) {
						ppCloudFile.mName = ent.fileName();
						ppCloudFile.mDownloadUrl = "/" + ent.path;
						ppCloudFile.mFileSize = ent.bytes;
						ppCloudFile.mPath = ent.path;
						ppCloudFiles.add(ppCloudFile);					
					}
				}
			}
		} catch (DBankServerException e) {
			Log.i(TAG, "error1=" + e.error);
		} catch (DBankIOException e) {
			Log.i(TAG, "error2=" + e.getMessage());
		} catch (DBankException e) {
			Log.i(TAG, "error3=" + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "getMessage=" + e.getMessage());
		} finally {
			return ppCloudFiles;
		}
    }

	@Override
	public PPCloudFile insertFile(PPCloudFile aTargetFolder, File aFile, PPCloudListener aListener) {
		FileInputStream in = null;
		
		try {
			// Remote path takes the file name from the target's mName, not from aFile: mPath
			// "docs" and mName "a.txt" give "/docs/a.txt".
			String strPath = "/" + aTargetFolder.mPath + "/" + aTargetFolder.mName;			

			in = new FileInputStream(aFile);
			
			if (in != null) {
				DBankAPI.ResumeUploader uploader = mDBankApi.getResumeUploader(in, aFile.length(), MAX_CHUNK_SIZE, strPath);
				if (uploader != null) {
					uploader.fastScan(aFile.getAbsolutePath());
					int retries = 0;
					ProgressListener listener = new ProgressListener() {
						
						@Override
						public long progressInterval() {
							return 500; // Update the progress bar every half-second or so
						}
						
						@Override
						public void onProgress(long bytes, long total) {
							log("bytes = " + bytes);
							log("total = " + total);
							// Computed in double so a large byte count neither truncates to 0 nor
							// overflows: 5242880 of 20971520 bytes gives 25.
							int progress = (int) (100.0 * bytes / total);
							if (aListener != null)
								aListener.onProgress(progress);
							log("progress = " + progress);							
						}
					};
					// A DBankException leads to another pass: retries goes 1, 2, 3, 4 after the
					// first four failures, and a fifth failure breaks because 4 > MAX_RETRIES. Any
					// other exception stops at once.
					while (!uploader.isComplete()) {
						try {
							uploader.upload(listener);
						} catch (DBankException e) {
							Log.i(TAG, "Exception1=" + e.getMessage());
							if (retries > MAX_RETRIES) {
								break;
							} else {
								retries++;
							}
						} catch (Exception e) {
							Log.i(TAG, "Exception2=" + e.getMessage());
							break;
						}
					}
					// Either exhausted retries or an unfinished upload counts as failure. When
					// getResumeUploader returns null or an exception escapes, null comes back
					// without calling aListener.
					if (retries > MAX_RETRIES || !uploader.isComplete()) {
						if (aListener != null)
							aListener.onFailed();
					} else {
						if (aListener != null)
							aListener.onFinish();
					}
				} else {
					return null;
				}
			} else {
				if (aListener != null)
					aListener.onFailed();
				return null;
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception3=" + e.getMessage());
			return null;
		} finally {
			// Runs on every path, including the early null returns, so the local file stream is
			// closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.i(TAG, "Exception4=" + e.getMessage());
				}
			}
		}

		// The same aTargetFolder object is returned after onFinish and also after onFailed.
		return aTargetFolder;
	}

	@Override
	public PPCloudFile updateFile(PPCloudFile aTargetFile, File aFile, PPCloudListener aListener) {
		return null;
	}

	@Override
	public PPCloudFile copyFile(PPCloudFile aTargetFile, PPCloudFile aTargetFolder, String aNewName) {
		return null;
	}
	
	@Override
	public void downloadFile(final PPCloudFile aTargetFile, String aStorePath, final PPCloudListener aListener) {

		DBankAPI.Entry eFile = null;
		FileOutputStream fos = null;
		try {
			// Query the file's attributes first and stop if nothing comes back
			 DBankAPI.Entry info = mDBankApi.getAttr(aTargetFile.mDownloadUrl);
			 // This return still runs the finally block, where eFile is null, so aListener gets
			 // onFailed.
			 if (info == null)
				 return;
				 
			ProgressListener listener = new ProgressListener() {
				
				@Override
				public long progressInterval() {
					return 500; // Update the progress bar every half-second or so
				}
				
				@Override
				public void onProgress(long bytes, long total) {
					log("bytes = " + bytes);
					log("total = " + total);
					int progress = (int) (100.0 * bytes / total);
					if (aListener != null)
						aListener.onProgress(progress);
					log("progress = " + progress);					
				}
			};
			
			File tempFile = new File(aStorePath);
			// Creates or truncates the local file before the transfer starts, so a failed download
			// can leave it partly written.
			fos = new FileOutputStream(tempFile);
			eFile = mDBankApi.getFile(aTargetFile.mDownloadUrl, fos, listener);
		} catch (Exception e) {
			Log.i(TAG, "Exception=" + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.i(TAG, "getMessage=" + e.getMessage());
					// A close failure reports onFailed here, and the block below still reports
					// again based on eFile.
					if (aListener != null) {
						aListener.onFailed();
					}
				}
			}
			
			if (aListener != null) {
				// eFile stays null when getAttr returned nothing or getFile threw.
				if (eFile == null) {
					aListener.onFailed();
				} else {
					aListener.onFinish();
				}
			}
		}
	}
	@Override
	public void downloadThumbnail(PPCloudFile aTargetFile, String aStorePath, PPCloudListener aListener) {
		
	}
	@Override
	public boolean deleteFile(PPCloudFile aTargetFile) {
		return false;
	}

	@Override
	public boolean deleteFolder(PPCloudFile aTargetFolder) {
		return false;
	}

	@Override
	public ArrayList<PPCloudFile> searchFile(String aFileName) {
		return null;
	}

	@Override
	public ArrayList<PPCloudFile> searchFolder(String aFolderName) {
		return null;
	}

	@Override
	public void release() {
		// Same steps as logout: the OpenHwID logout, then clearing the shared API and mLogin.
		OpenHwID.logOut(mActivity, APPID, ACCESS_TOKEN_KEY, null);
		mDBankApi = null;
		mLogin = false;
	}

	@Override
	public boolean isLogin() {
	    return mLogin;
	}
	
	 /**
	  * True when a non-empty token is stored; called from onResume.
	  */
	 private boolean isKeysExist() {
		 String sAuthToken = null;
		 sAuthToken = OpenHwID.getAccessToken(mActivity, APPID, ACCESS_TOKEN_KEY, null);
		 
		 return (sAuthToken != null && sAuthToken.length() > 0);
	} 
	
	/**
	 * Callback passed to OpenHwID.authorize by login; it writes the outer class's static API and
	 * mLogin fields.
	 */
	class MyResReqHandler extends ResReqHandler {
		private Activity mActivity = null;
		
		public MyResReqHandler(Activity aActivity) {
			mActivity = aActivity;
		}

		@Override
		public void onComplete(Bundle aValues) {
			// Login Success
			if (OutReturn.isRequestSuccess(aValues)) {
				OpenHwID.login(aValues);
				String sAuthToken = OutReturn.getAccessToken(aValues);
				
				// Save Token
				if (sAuthToken != null && sAuthToken.length() > 0) { 
				    OpenHwID.storeAccessToken(mActivity, APPID, ACCESS_TOKEN_KEY, sAuthToken, null);
				}
				
				// Only builds the API when none exists, so an existing one keeps its earlier
				// session even after a new token arrives.
				if (mDBankApi == null) {
					mSession = new AndroidAuthSession(sAuthToken);
					mDBankApi = new DBankAPI(mSession);
				}
				
				mLogin = true;

			} else {
				mLogin = false;
			}
			
			// arg1 is 0 on success and 1 on failure.
			Message message = new Message();
			message.what = mMessageID;
			if (mLogin) {
				message.arg1 = 0;
			} else {
				message.arg1 = 1;
			}
			
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}			
		}
	}
	
	  /**
	   * Writes only when DEBUG is true; with DEBUG false, every call is a no-op.
	   */
	  private void log(String aMessage) {
	        if (DEBUG) Log.v(TAG, aMessage);
	    }
	  
	@Override
	public void setHandler(Handler handler, int messageID) {
		mHandler = handler;
		mMessageID = messageID;
	}
	@Override
	public String getFolderId(String aFileName, String aParent) {
		// Returns null for every input.
		return null;
	}
	@Override
	public boolean isFolderExist(String aFileName, String aParent) {
		return false;
	}
	@Override
	public boolean createFolder(String... aParentFolder) {
		return false;
	}
	@Override
	public String getFolderId(String... aParentFolder) {
		return null;
	}
	@Override
	public String getAccountName() {
		return null;
	}
	@Override
	public void setActivity(Activity activity) {
		// Replaces the activity used by all later OpenHwID calls, unlike onResume, which only
		// fills an empty slot.
		mActivity = activity;
	}
}
