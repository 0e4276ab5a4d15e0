/*
 * Wraps the Drive v2 client API in a singleton that the host activity drives through its lifecycle
 * callbacks. onCreate and login read the account name saved in shared preferences and open the
 * system account picker when none is saved. onActivityResult stores the picked name and starts an
 * OAuthTaskDrive, whose outcome returns through mOAuthHandler. Once setSelectedAccountName has
 * bound an account to the credential and built the Drive service, the file methods run blocking
 * requests on that shared service and map Drive File records to PPCloudFile values. Login status
 * goes to the Handler given to setHandler, and transfer progress goes to a PPCloudListener.
 * Requests that fail with a recoverable auth error launch the consent intent under
 * REQUEST_AUTHORIZATION, so the host must forward its activity results to onActivityResult.
 */
package com.zenvetia.cloud.drive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class GoogleDrive extends BaseCloud {
	static final String TAG = "GoogleDrive";
	
	/**
	 * Gates log(): while this is false, every log call in this class writes nothing.
	 */
	static final boolean DEBUG = false;	
	
	/**
	 * OAuth2 credential for the Drive scope. Several methods create it lazily, mOAuthHandler
	 * replaces it with the token task's result, and logout and release set it to null.
	 */
	private GoogleAccountCredential mCredential;
	
	/**
	 * Drive's MIME type for folders; the queries and convertFileToDriveFile use it to tell folders
	 * from files.
	 */
	public static final String FOLDER_MINETYPE = "application/vnd.google-apps.folder";
	
	public static final String FILE_MINETYPE = "application/vnd.google-apps.file";
	
	/**
	 * Preferences file that holds the chosen account; clearKeys empties this whole file, not just
	 * the account entry.
	 */
	private static final String ACCOUNT_PREFS_NAME = "prefs";

	private static final String ACCESS_KEY_NAME = "GOOGLE_ACCOUNT_KEY";
	
	/**
	 * Drive's alias for the user's top-level folder, used as the default parent by insertFile,
	 * copyFile, list and createFoldersPath.
	 */
	public static final String ROOT_ID = "root";

	private static GoogleDrive mInstance = null;
	
	/**
	 * Used for preferences, credential creation and launching the picker and consent intents;
	 * getKeys, storeKeys and every auth-error path need it to be non-null.
	 */
	private Activity mActivity = null;
	
	/**
	 * Drive client that setSelectedAccountName builds from mCredential; every file method
	 * dereferences it, so an account must be selected before any Drive call.
	 */
	private static Drive mService;
	
    /**
     * Request codes passed to startActivityForResult on mActivity and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1;
    
    public static final int REQUEST_AUTHORIZATION = 2;
	
	/**
	 * True once setSelectedAccountName has built a service; while it is true, further account
	 * selections are ignored. onPause, logout and release clear it.
	 */
	private boolean mLogin = false;
	
	/**
	 * Client handler and the what code used for every status message sent to it; both are set by
	 * setHandler.
	 */
	private Handler mHandler = null;
	
	private int mMessageID = 0;

	private OAuthTaskDrive mOAuthTask = null;
	
	/**
	 * Turns the token task's outcome into a status message for the client handler, sent only when
	 * one is set. For FETCH_OAUTH_FINISH, arg1 RESULT_OK forwards arg1 1, arg1 -2 forwards arg1 2,
	 * and any other arg1 retries through login(); in all three cases the credential in obj
	 * replaces mCredential. A message with what 2001 also forwards arg1 1.
	 */
	private Handler mOAuthHandler = new Handler() {
		public void handleMessage(Message aMessage) {
			log("aMessage.what=" + aMessage.what);
			if(aMessage.what == OAuthTaskDrive.FETCH_OAUTH_FINISH) {
				if(aMessage.arg1 == Activity.RESULT_OK) {	
					mCredential = (GoogleAccountCredential)aMessage.obj;
					if(mHandler != null)
					{
						Message getMessage = new Message();
						getMessage.what = mMessageID;
						getMessage.arg1 = 1;			
						mHandler.sendMessage(getMessage);
					}
				}
				else if(aMessage.arg1 == -2) {
					mCredential = (GoogleAccountCredential)aMessage.obj;
					if(mHandler != null)
					{
						Message getMessage = new Message();
						getMessage.what = mMessageID;
						getMessage.arg1 = 2;			
						mHandler.sendMessage(getMessage);
					}					
				}
				else {	
					mCredential = (GoogleAccountCredential)aMessage.obj;
					login();
				}
			}
			else if(aMessage.what == 2001) {
				if(mHandler != null)
				{
					Message getMessage = new Message();
					getMessage.what = mMessageID;
					getMessage.arg1 = 1;			
					mHandler.sendMessage(getMessage);
				}
			}
		}		
	};
	
	private GoogleDrive() {	
	}
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static GoogleDrive getInstance() {
		if(mInstance == null) {
			mInstance = new GoogleDrive();
		}
		return mInstance;
	}
	
	//---------------------------------------------------------------------------------------
	/** 
	 *  Following functions called by Life cycle
	 */
	//---------------------------------------------------------------------------------------
	public void onCreate(Activity aActivity) {
		// Resets login state, then either binds the saved account and reports status, or opens the
		// picker, whose result comes back through onActivityResult.
		log("onCreate");
		mActivity = aActivity;
		mLogin = false;
		
		if (isKeysExist()) {
			String accountName = getKeys();
			if(accountName != null) {
				setSelectedAccountName(accountName);	
				log("login sucess");
			}
			
			// Status arg1 is 0 when a service was built and 1 otherwise; nothing is sent until
			// setHandler has been called.
			if(mHandler != null) {
				Message getMessage = new Message();
				getMessage.what = mMessageID;
				if(mLogin) {
					getMessage.arg1 = 0;
				}
				else {
					getMessage.arg1 = 1;		
				}
				mHandler.sendMessage(getMessage);
			}
		} else {
			if (mCredential == null) {
				mCredential = GoogleAccountCredential.usingOAuth2(
						mActivity, Arrays.asList("https://www.googleapis.com/auth/drive"));
			}
			
			String accountName = getKeys();
			// An absent or empty saved name opens the system account picker; the chosen name
			// arrives in onActivityResult under REQUEST_ACCOUNT_PICKER.
			if(accountName == null || accountName.length() == 0) {
				mActivity.startActivityForResult(
						mCredential.newChooseAccountIntent(),
						REQUEST_ACCOUNT_PICKER);
			}
			else {
				// Get OAuth Token
				mOAuthTask = new OAuthTaskDrive(mActivity, mCredential, mOAuthHandler, 
						accountName, OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
				mOAuthTask.execute();				
			}			
			log("login failed");
		}
	}
	
	public void onResume(Activity aActivity) {
		// An activity set earlier is kept. Only a missing credential (first run, or after logout
		// or release) starts a new token task, which is given the saved account name even if that
		// name is null.
		log("onResume");
		if(mActivity == null) {
			mActivity = aActivity;
		}
		
		if (mCredential == null) {
			mCredential = GoogleAccountCredential.usingOAuth2(mActivity,
					Arrays.asList("https://www.googleapis.com/auth/drive"));
			mOAuthTask = new OAuthTaskDrive(mActivity, mCredential, mOAuthHandler, 
					getKeys(), OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
			mOAuthTask.execute();			
		} else if (isKeysExist()) {
			// TODO: 判斷要不要進mOAuthHandler
			String accountName = getKeys();
			// With a credential present, the account is rebound only if onPause has cleared
			// mLogin; otherwise setSelectedAccountName keeps the existing service.
			if(accountName != null) {
				setSelectedAccountName(accountName);					
			}
		}			
	}
	
	public void onPause() {
		// Clearing mLogin lets the next setSelectedAccountName rebind the account and rebuild the
		// service.
		mLogin = false;
	}

	public void onDestroy() {
		release();
	}    
	
	/**
	 * The host activity must call this with its own results, because the picker and consent
	 * intents are launched on mActivity.
	 */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		log("onActivityResult aRequestCode=" + aRequestCode);
		log("onActivityResult aResultCode=" + aResultCode);
		switch(aRequestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// A cancelled picker or missing extras leaves all state unchanged.
			if (aResultCode == Activity.RESULT_OK && aData != null && aData.getExtras() != null) {
				String accountName = aData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					// Binds the account and builds the service before the name is saved and before
					// the token task runs.
					setSelectedAccountName(accountName);
					
			        storeKeys(accountName);
					
					if (mCredential == null) {
						mCredential = GoogleAccountCredential.usingOAuth2(
								mActivity, Arrays.asList("https://www.googleapis.com/auth/drive"));
					}
					 
					// To get OAuth Token
					mOAuthTask = new OAuthTaskDrive(mActivity, mCredential, mOAuthHandler, 
							accountName, OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
					// The token task reports its result to mOAuthHandler, which forwards a status
					// to the client handler.
					mOAuthTask.execute();
					
					log("REQUEST_ACCOUNT_PICKER Succeed.");
				}
			}
			break;
		case REQUEST_AUTHORIZATION:
			if(aResultCode == Activity.RESULT_OK) {
				log("Google Authorization aData.getExtras()=" + aData.getExtras());
				if (aData.getExtras()!=null) {
					boolean isOAuth = false;
					// Checked before storeKeys below: once the name is stored, getKeys is non-null
					// and the task would never start. The token task therefore runs only when no
					// account had been saved before this consent result.
					if(getKeys() == null) {
						isOAuth = true;	
					}
					String accountName = aData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					log("Google Authorization accountName=" + accountName);
					if (accountName != null) {
						setSelectedAccountName(accountName);
						
				        storeKeys(accountName);
				        
				        log("REQUEST_AUTHORIZATION Succeed.");
					}
					
					// If the intent lacked an account name, the task is started with a null name.
					if(isOAuth) {
						// Get OAuth Token
						mOAuthTask = new OAuthTaskDrive(mActivity, mCredential, mOAuthHandler, 
								accountName, OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
						mOAuthTask.execute();
					}
				}  
				log("Google Authorization Succeed");
			}
			break;
		default:
			break;
		}
	}	

	public void login() {
		// Gives the same status report as onCreate when an account is saved, and otherwise asks
		// the user to pick one. mOAuthHandler also calls this after a token failure.
		log("login=" + isKeysExist());
		if (isKeysExist()) {
			String accountName = getKeys();
			if(accountName != null) {
				setSelectedAccountName(accountName);		
				log("login sucess");
			}
			
			if(mHandler != null) {
				Message getMessage = new Message();
				getMessage.what = mMessageID;
				if(mLogin) {
					getMessage.arg1 = 0;
				}
				else {
					getMessage.arg1 = 1;		
				}
				mHandler.sendMessage(getMessage);
			}
		} else {
	    	requestAuthorization();	        
			log("login failed");
		}	
	}

	public void logout() {
		// Drops the credential, service and login state and wipes the preferences file, so the
		// next login opens the picker.
		mCredential = null;
		mService = null;
		mLogin = false;
		
		clearKeys();
	}
		
	public PPCloudInfo getDriveInfo() {
		// Only mCategory is always filled; after a failed or auth-blocked request the name and
		// space fields keep PPCloudInfo's defaults.
		log("getDriveInfo");
		PPCloudInfo driveInfo = new PPCloudInfo();

		driveInfo.mCategory = PPCloudInfo.GOOGLE_DRIVER;
		
		try {
			About about = mService.about().get().execute();
			driveInfo.mDisplayName = about.getName();
			driveInfo.mTotalSpace = about.getQuotaBytesTotal();
			driveInfo.mUsedSpace = about.getQuotaBytesUsed();
		}catch (UserRecoverableAuthIOException e) {
			// Opens the consent screen and returns the partial info at once; the caller has to
			// retry after onActivityResult.
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);	
		}catch (IOException e) {
			// TODO: handle error
			e.printStackTrace();
			log("Error Message : " + e.getMessage());
		}
		
		log("category = " + driveInfo.mCategory);
		log("displayName = " + driveInfo.mDisplayName);
		log("totalSpace = " + driveInfo.mTotalSpace);
		log("usedSpace = " + driveInfo.mUsedSpace);

		return driveInfo;
	}

    public void requestAuthorization() {
    	log("requestAuthorization()");
    	// logout drops the credential, so a login that follows it builds a new one here.
    	if (mCredential == null) {
    		mCredential = GoogleAccountCredential.usingOAuth2(mActivity, Arrays.asList("https://www.googleapis.com/auth/drive"));
    	}
        // The picker result comes back under REQUEST_ACCOUNT_PICKER, where the name is stored and
        // the token task started.
        Intent intent = mCredential.newChooseAccountIntent();
        mActivity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    /**
     * Set the selected account name, and do setup for the account.
     * @param aAccountName the name of the account.
     */
    public void setSelectedAccountName(String aAccountName) {
    	log("setSelectedAccountName = " + aAccountName);
    	log("mLogin = " + mLogin);
    	// Example: after a first selection sets mLogin, a second call with another name changes
    	// nothing until onPause, logout or release clears mLogin.
    	if(!mLogin) {
    		if (mCredential == null) {
    			mCredential = GoogleAccountCredential.usingOAuth2(mActivity, Arrays.asList("https://www.googleapis.com/auth/drive"));
    		}
	    	mCredential.setSelectedAccountName(aAccountName);
	    	
	    	mService = getDriveService(mCredential);
    	}
    	    
        // mLogin becomes true whenever a service exists, including one kept from an earlier
        // selection.
        if(mService != null) {
        	mLogin = true;
        }            
    }     
    
    /**
     * Builds a Drive client on the platform-compatible HTTP transport with Gson parsing; each
     * request is authorized through the credential's selected account.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .build();
    }

    // Escapes a value for use inside a quoted Drive query string.
    private static String escapeQueryValue(String aValue) {
        // Null passes through, and string concatenation by the caller then puts the text null into
        // the query.
        if (aValue == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again: a\b'c becomes a\\b\'c.
        return aValue.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Looks for a non-trashed folder with exactly this title directly under aParentID. With
     * several matches the first returned item wins; with none it returns null.
     */
    private File getExistsFolder(Drive aService, String aFolderName, String aParentID) throws IOException {
        Drive.Files.List request = aService.files().list();
        String query = "mimeType='" + FOLDER_MINETYPE + "' AND trashed=false AND title='"
                + escapeQueryValue(aFolderName) + "' AND '" + aParentID + "' in parents";

        FileList files = request.setQ(query).execute();
        if (files.getItems().size() == 0) {
            return null;
        } else {
            return files.getItems().get(0);
        }
    }

    /**
     * Inserts a folder with the given parent list; an empty list sets no parent on the body.
     */
    private File createFolder(Drive aService, String aFolderName, ArrayList<ParentReference> aListParentReference) throws IOException {
        File body = new File();
        body.setTitle(aFolderName);
        body.setParents(aListParentReference);
        body.setMimeType(FOLDER_MINETYPE);
        File result = aService.files().insert(body).execute();
        return result;
    }

    /**
     * Walks the chain of names from the Drive root, reusing an existing folder at each level or
     * creating one. It returns a one-element list that references the last folder. Example:
     * ("Backup", "Daily") finds or makes Backup in root, then Daily inside Backup's id. With no
     * names the list comes back empty.
     */
    private ArrayList<ParentReference> createFoldersPath(Drive aService, String... aFolderNames) throws IOException {
        ArrayList<ParentReference> listParentReference = new ArrayList<ParentReference>();

        File file = null;

        for (int i = 0; i < aFolderNames.length; i++) {
            // The first level searches root; each later level searches inside the folder found or
            // made one step earlier.
            String parentID = file == null ? ROOT_ID : file.getId();

            file = getExistsFolder(aService, aFolderNames[i], parentID);
            if (file == null) {
                // At the first level the list is still empty, so a new folder is inserted with no
                // parent set.
                file = createFolder(aService, aFolderNames[i], listParentReference);
            }

            if (file != null) {
                // The list is replaced only after the insert has executed, and it now names the
                // parent for the next level.
                listParentReference.clear();
                listParentReference.add(new ParentReference().setId(file.getId()));
            }
        }

        return listParentReference;
    }

    /**
     * True when the whole chain exists afterwards; zero names or an I/O error give false.
     */
    public boolean createFolder(String... aFolderName) {
        try {
            ArrayList<ParentReference> getFolders = createFoldersPath(mService, aFolderName);
            if (getFolders != null && getFolders.size() > 0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Creates any missing folder in the chain, as createFolder(String...) does, and returns the id
     * of the last one; returns null for zero names or on failure.
     */
    public String getFolderId(String... aFolderName) {
        try {
            ArrayList<ParentReference> getFolders = createFoldersPath(mService, aFolderName);
            if (getFolders != null && getFolders.size() > 0) {
                return getFolders.get(0).getId();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Creates a folder under aParentFolder's id, or with no parent set when the folder or its id
     * is null or empty. Unlike createFolder(String...) it does not look for an existing folder
     * with that title first, so repeated calls add more folders.
     */
    public boolean createFolder(PPCloudFile aParentFolder, String aFolderName) {
    	log("createFolder");
    	try {
    		File body = new File();
			body.setTitle(aFolderName);
			body.setMimeType("application/vnd.google-apps.folder");
						
  		    if(aParentFolder != null) {
  		    	if(aParentFolder.mID != null && aParentFolder.mID.length() > 0) {
					body.setParents(Arrays.asList(new ParentReference().setId(aParentFolder.mID)));
  		    	}
  		    }
			
			File result = mService.files().insert(body).execute();		
			if (result != null) {
				log("Uploaded: " + result.getTitle());
				return true;
			}
		}catch (UserRecoverableAuthIOException e) {		
			log("UserRecoverableAuthIOException=" + e.getMessage());
			// Returns false after launching the consent screen; the caller must retry once
			// authorization completes.
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);	
		}catch (IOException e) {
			// TODO: handle error
			log("IOException=" + e.getMessage());
			e.printStackTrace();
		} 
		return false;
	}	

	public String getFolderId(String aFolderName) {
		// Gathers every non-trashed folder in the drive across all pages, then returns the id of
		// the first whose title contains aFolderName, ignoring case, or null when none matches.
		// Example: "back" matches a folder titled "Old Backup".
		log("getFolderId");

		String id = null;	
		
		try {
			ArrayList<File> result = new ArrayList<File>();
			Drive.Files.List request = mService.files().list();
			request.setQ("mimeType = '" + "application/vnd.google-apps.folder" + "' and trashed = false");
			
			do {
				try {
					FileList resultFiles = request.execute();
					result.addAll(resultFiles.getItems());
					request.setPageToken(resultFiles.getNextPageToken());
				} catch (IOException e) {
					log("An error occurred: " + e);
					// A failed page clears the token, so the loop ends with the pages gathered so
					// far.
					request.setPageToken(null);
					e.printStackTrace();
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
			
			for(File ptr:result) {
				if(ptr.getTitle().toLowerCase().contains(aFolderName.toLowerCase())) {
					id = ptr.getId();
					break;
				}
			}
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);	
		} catch (IOException e) {
			// TODO: handle error
			e.printStackTrace();
		}
		return id;
	}	

    public String getFolderIdIncludeTrash(String aFolderName) {
        // Same substring search as getFolderId(String), but the query has no trashed filter, so
        // folders in the trash can also match.
        log("getFolderId");

        String id = null;

        try {
            ArrayList<File> result = new ArrayList<File>();
            Drive.Files.List request = mService.files().list();
            request.setQ("mimeType = '" + "application/vnd.google-apps.folder" + "'");

            do {
                try {
                    FileList resultFiles = request.execute();
                    result.addAll(resultFiles.getItems());
                    request.setPageToken(resultFiles.getNextPageToken());
                } catch (IOException e) {
                    log("An error occurred: " + e);
                    request.setPageToken(null);
                    e.printStackTrace();
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

            for (File ptr : result) {
                if (ptr.getTitle().toLowerCase().contains(aFolderName.toLowerCase())) {
                    id = ptr.getId();
                    break;
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
        } catch (IOException e) {
            // TODO: handle error
            e.printStackTrace();
        }
        return id;
    }

	public String getFolderId(String aFileName, String aParentID) {
		// Returns the id of the first gathered item whose title contains aFileName, ignoring case.
		// It returns null when nothing matched and no request failed, and the empty string when a
		// request failed and no gathered title matched.
		log("getFileId=" + aFileName);

		String id = null;
		
		try {
			ArrayList<File> result = new ArrayList<File>();
			Drive.Files.List request = mService.files().list();
			if(aParentID != null && aParentID.length() != 0) {
				request.setQ("mimeType != '" + "application/vnd.google-apps.folder" + "' and '" + aParentID + "' in parents");
			}
			else {
				request.setQ("mimeType != '" + "application/vnd.google-apps.folder" + "'");
			}
			
			do {
				try {
					FileList resultFiles = request.setQ("trashed = false").execute();
					result.addAll(resultFiles.getItems());
					request.setPageToken(resultFiles.getNextPageToken());
				}catch (UserRecoverableAuthIOException e) {
					mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);	
					id = "";
				} catch (IOException e) {
					log("An error occurred: " + e);
					request.setPageToken(null);
					e.printStackTrace();
					id = "";
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
			
			for(File ptr:result) {
				log("File ID = " + ptr.getId());
				log("File Title = " + ptr.getTitle());
				log("File MineType = " + ptr.getMimeType());
				
				if(ptr.getTitle().toLowerCase().contains(aFileName.toLowerCase())) {
					id = ptr.getId();
					break;
				}
			}
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);	
			id = "";
		} catch (IOException e) {
			// TODO: handle error
			e.printStackTrace();
			id = "";
		}
		log("fileId=" + id);
		return id;
	}
	
	public String getFileIdIncludeTrash(String aFileName, String aParentID) {
		// Title substring search over non-folders, optionally limited to aParentID's children,
		// with no trashed filter. Unlike getFolderId(String, String), a request failure leaves the
		// result null rather than empty.
		log("getFileId");

		String id = null;
		
		try {
			ArrayList<File> result = new ArrayList<File>();
			Drive.Files.List request = mService.files().list();
			// A null or empty parent id searches the whole drive.
			if(aParentID != null && aParentID.length() != 0) {
				request.setQ("mimeType != '" + "application/vnd.google-apps.folder" + "' and '" + aParentID + "' in parents");
			}
			else {
				request.setQ("mimeType != '" + "application/vnd.google-apps.folder" + "'");
			}
			
			do {
				try {
					FileList resultFiles = request.execute();
					result.addAll(resultFiles.getItems());
					request.setPageToken(resultFiles.getNextPageToken());
				}catch (UserRecoverableAuthIOException e) {
					mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);	
				} catch (IOException e) {
					log("An error occurred: " + e);
					request.setPageToken(null);
					e.printStackTrace();
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
			
			for(File ptr:result) {
				log("File ID = " + ptr.getId());
				log("File Title = " + ptr.getTitle());
				log("File MineType = " + ptr.getMimeType());
				
				if(ptr.getTitle().toLowerCase().contains(aFileName.toLowerCase())) {
					id = ptr.getId();
					break;
				}
			}
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
		} catch (IOException e) {
			// TODO: handle error
			e.printStackTrace();
		}
		return id;
	}	
		
	/**
	 * Returns null for null input and for folders (MIME type equal to FOLDER_MINETYPE, ignoring
	 * case); a null MIME type counts as a file.
	 */
	private PPCloudFile convertFileToDriveFile(File aFile) {
		PPCloudFile file = null;
		if(aFile != null && 
				(aFile.getMimeType() == null || 
				aFile.getMimeType().compareToIgnoreCase(FOLDER_MINETYPE) != 0)) {
			file = new PPCloudFile();
			file.mCategory = PPCloudInfo.GOOGLE_DRIVER;
			file.mID = aFile.getId();
			// mPath stays null because Drive items are addressed by mID.
			file.mPath = null;
			file.mName = aFile.getTitle();
			file.mType = aFile.getMimeType();

			file.mDescription = aFile.getDescription();
			file.mFileSize = aFile.getFileSize();
			file.mHashCode = aFile.getMd5Checksum();
			// Drive timestamps are converted through their millisecond value.
			file.mCreateTime = new Date(aFile.getCreatedDate().getValue());
			file.mLastModifiedTime = new Date(aFile.getModifiedDate().getValue());

			// downloadFile later fetches mDownloadUrl, and downloadThumbnail fetches
			// mThumbnailLink.
			file.mDownloadUrl = aFile.getDownloadUrl();
			file.mThumbnailLink = aFile.getThumbnailLink();
		}
		
		return file;
	}
	
	/**
	 * Keeps the input order and drops entries the single-item conversion rejects, so folders never
	 * appear in the result; an empty input gives an empty list.
	 */
	private ArrayList<PPCloudFile> convertFileToDriveFile(ArrayList<File> aFileList) {
		log("convertFileToDriveFile");
		log("size = " + aFileList.size());
		ArrayList<PPCloudFile> result = new ArrayList<PPCloudFile>();
		
		for(File ptr:aFileList) {
			PPCloudFile file = convertFileToDriveFile(ptr);
			if(file != null) {
				result.add(file);
			}
		}
		return result;	
	}
	
	/**
	 * Derives the MIME type from the file name's extension through the platform map, for example
	 * photo.jpg gives image/jpeg; returns null when the map has no entry for the extension.
	 */
	private String getMimeType(java.io.File aFile) {
		String type = null;
		Uri url = Uri.fromFile(aFile);
		String extension = MimeTypeMap.getFileExtensionFromUrl(url.getPath());
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}
	
	public PPCloudFile insertFile(PPCloudFile aTargetFolder, java.io.File aFile, PPCloudListener aListener){
		// Uploads aFile as a new Drive file and returns its converted record. On failure it
		// returns null and calls aListener.onFailed first.
		log("insertFile getName=" + aFile.getName());
		
		log("insertFile mID=" + (aTargetFolder != null ? aTargetFolder.mID : null));
		log("insertFile mName=" + (aTargetFolder != null ? aTargetFolder.mName : null));
		try {			
			String type = getMimeType(aFile);
			String targetFolderId ="root";
			// A target whose mID is null or empty sets no parent, while a null target uploads into
			// root.
			if(aTargetFolder != null) {
				targetFolderId = aTargetFolder.mID;
			}
			
			FileContent mediaContent = new FileContent(type, aFile);
			File body = new File();
			// A target carries the folder id in mID and the remote file name in mName, as the
			// backup and export callers fill it.
			body.setTitle(aTargetFolder != null ? aTargetFolder.mName : aFile.getName());
			body.setMimeType(type);
			
			if(targetFolderId != null && targetFolderId.length() > 0) {
				body.setParents(Arrays.asList(new ParentReference().setId(targetFolderId)));
			}

			Drive.Files.Insert request = mService.files().insert(body, mediaContent);
	        // With direct upload disabled, the uploader sends the media in resumable chunks of the
	        // library's minimum size, so UploadProgressListener is called after each chunk.
	        request.getMediaHttpUploader().setProgressListener(
	        		new UploadProgressListener(aListener))
				.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE)
				.setDirectUploadEnabled(false);
			
			File result = request.execute();
			if (result != null) {
				log("Uploaded: " + result.getTitle()); 
				return convertFileToDriveFile(result);
			}
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			aListener.onFailed();
		} catch (IOException e) {
			// TODO: handle error
			e.printStackTrace();
			aListener.onFailed();
			log("Error Message : " + e.getMessage());
		} 
		return null;
	}
	
	public PPCloudFile updateFile(PPCloudFile aTargetFile, java.io.File aFile, PPCloudListener aListener) {
		PPCloudFile newFile = null;
		// Replaces the content of the file aTargetFile.mID with aFile and overwrites its title,
		// description and MIME type with aTargetFile's fields. Returns the converted result, or
		// null for a null argument or a failed request.
		log("updateFile");
		if(aTargetFile != null && aFile != null ) {
			try {
				String fileId = aTargetFile.mID;
				
				// The update body starts from the current server metadata, so fields not set
				// below, such as parents, are sent unchanged.
				File updateFile = mService.files().get(fileId).execute();
				
				updateFile.setTitle(aTargetFile.mName);
				updateFile.setDescription(aTargetFile.mDescription);
				updateFile.setMimeType(aTargetFile.mType);
				FileContent mediaContent = new FileContent(aTargetFile.mType, aFile);
				
				Drive.Files.Update request = mService.files().update(fileId, updateFile, mediaContent);
				request.getMediaHttpUploader().setProgressListener(
		        		new UploadProgressListener(aListener))
					.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE)
					.setDirectUploadEnabled(false);
			            
				File result = request.execute();
	            if (result != null) {
	            	log("Updated: " + result.getTitle()); 
	    			newFile = convertFileToDriveFile(result);
	            }
			    		
			}catch (UserRecoverableAuthIOException e) {
				mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				
	        } catch (IOException e) {
	            log("An error occurred: " + e);
	        }
		}
		return newFile;
	}
	
	public PPCloudFile copyFile(PPCloudFile aTargetFile, PPCloudFile aTargetFolder, String aNewName) {
		// Copies aTargetFile into aTargetFolder's id, or into root when the folder is null, under
		// aNewName.
		String targetFolderId ="root";
		if(aTargetFolder != null) {
			targetFolderId = aTargetFolder.mID;
		}

	    File copiedFile = new File();
	    copiedFile.setTitle(aNewName);
	    copiedFile.setParents(Arrays.asList(new ParentReference().setId(targetFolderId)));
		try {
	    	copiedFile = mService.files().copy(aTargetFile.mID, copiedFile).execute();
			
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			
        } catch (IOException e) {
            log("An error occurred: " + e);
        }
		
		// After any failure copiedFile is still the local request body, whose id was never set, so
		// null is returned. A successful copy is converted, which also yields null when the copy
		// is a folder.
		return copiedFile.getId() != null ? convertFileToDriveFile(copiedFile) : null;
	}

	public void downloadFile(PPCloudFile aTargetFile, String aStorePath, PPCloudListener aListener) {
		// Streams mDownloadUrl to aStorePath through the service's request factory, so the request
		// is authorized by the credential. Nothing happens, not even a listener call, when the
		// target or its URL is missing.
		log("downloadFile");
		if(aTargetFile != null) {
			if(aTargetFile.mDownloadUrl != null && aTargetFile.mDownloadUrl.length() > 0) {
				try {
					HttpResponse resp =
			                mService.getRequestFactory().buildGetRequest(new GenericUrl(aTargetFile.mDownloadUrl))
			                    .execute();
			        InputStream is = resp.getContent();
			        if(is != null) {
			        	java.io.File createFile = new java.io.File(aStorePath);
			        	if(!createFile.exists()) {
			        		createFile.createNewFile();
			        	}
			        	// FileOutputStream truncates an existing file, so old content is replaced
			        	// rather than appended to.
			        	OutputStream os = new FileOutputStream(createFile); 
			        	try {
			        		long totalRead = 0;
			        		// Progress is a percentage of the size stored in the record, computed
			        		// in long before the int cast: 512 bytes read of 2048 reports 25.
			        		long totalSize = aTargetFile.mFileSize;
							int numRead = 0;
							byte buf[] = new byte[1024];
							while ((numRead = is.read(buf)) != -1) {
								os.write(buf, 0, numRead);
								totalRead += numRead;
								if(aListener != null) {
									aListener.onProgress((int)(totalRead * 100 / totalSize));
								}
								log("Progress :" + (int)(totalRead * 100 / totalSize));
								
							}
							os.flush();
			        	}finally {
							// Both streams are closed even when a write fails; onFinish is called
							// only after the whole stream has been read.
							os.close();
							is.close();
						}
						if(aListener != null) {
							aListener.onFinish();
						}
			        }
				} catch (UserRecoverableAuthIOException e) {
					mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					
		        } catch (IOException e) {
		        	e.printStackTrace();
		        	log("Error Message : " + e.getMessage());
		        	if(aListener != null) {
		        		aListener.onFailed();
		        	}
		        }
			}
		} 
	}	
	
	/**
	 * Download the thumbnail to the given file path specified.
	 * @param aTargetFile PPCloudFile
	 * @param aStorePath String
	 * @param aListener to listen the download progress
	 */
	public void downloadThumbnail(PPCloudFile aTargetFile,String aStorePath, PPCloudListener aListener) {
		// Fetches mThumbnailLink with a plain URLConnection, without the Drive credential, writes
		// it to aStorePath, and reports progress against the response's content length.
		if(aTargetFile != null) {
			log("downloadThumbnail");
			if(aTargetFile.mThumbnailLink == null) {
				log("thumbnail link = null" );
			}
			else {
				if(aTargetFile.mThumbnailLink.length() == 0) {
					log("thumbnail link length = 0");
				}
				if(aTargetFile.mThumbnailLink != null && aTargetFile.mThumbnailLink.length() != 0) {
					log("start" );	
					try {
						URL url = new URL(aTargetFile.mThumbnailLink);
						java.io.File createFile = new java.io.File(aStorePath);
			        	if(!createFile.exists()) {
			        		createFile.createNewFile();
			        	}
			        	
			        	long startTime = System.currentTimeMillis();
				        log("download begining");
				        log("download url:" + url);
				        log("downloaded file path:" + aStorePath);
				        /* Open a connection to that URL. */
				        URLConnection ucon = url.openConnection();
				 
				        /*
				         * Define InputStreams to read from the URLConnection.
				         */
				        InputStream is = ucon.getInputStream();
				        BufferedInputStream bis = new BufferedInputStream(is);
				 
				        /*
				         * Read bytes to the Buffer until there is nothing more to read (-1).
				         */
				        FileOutputStream fos = new FileOutputStream(createFile);
				        byte[] baf = new byte[2048];
				        int current = 0;
				        int total = 0;
				        // Progress uses int arithmetic on the content length: 1024 of 4096 bytes
				        // gives 25.
				        int totalSize = ucon.getContentLength();
				        while ((current = bis.read(baf)) != -1) {
				             fos.write(baf, 0, current);
					         total += current;
					         if(aListener != null) {
					        	 aListener.onProgress(total * 100 / totalSize);
					         }
					         log("Progress :" + total * 100 / totalSize);
					    }
				        fos.flush();
				        fos.close();
				 
				        log("download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
					}catch (UserRecoverableAuthIOException e) {
						mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
						
			        } catch (IOException e) {
						log("Error: " + e);		
					}
				}
			}
		}
	}
	
	public boolean deleteFile(PPCloudFile aTargetFile) {
		// Moves the item to the trash instead of deleting it, so getFolderIdIncludeTrash can still
		// find a trashed folder. Returns false when the request fails with an IOException other
		// than a recoverable auth error.
		log("deleteFile");
		boolean result = true;
		try {
			String fileId = aTargetFile.mID;
			log("fileId = " + fileId);
			mService.files().trash(fileId).execute();
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);		
        } catch (IOException e) {
            log("An error occurred: " + e);
            result = false;
        }
		return result;
	}
	
	public boolean deleteFolder(PPCloudFile aTargetFolder) {
		// Folders are trashed through the same call as files.
		log("deleteFolder");
		return deleteFile(aTargetFolder);
	}
	
	// 不含sub-folder 和 資料夾
	public ArrayList<PPCloudFile> searchFile(String aFileName) {
		// Server-side title substring match over all pages, excluding folders and trashed items;
		// the escaping keeps a quote in aFileName from ending the query string.
		log("searchFile");
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			Drive.Files.List request = mService.files().list();
			request.setQ("trashed = false and mimeType != '" + FOLDER_MINETYPE +
					"' and title contains '" + escapeQueryValue(aFileName) + "'");		
						
			do {
				try {
					FileList resultFiles = request.execute();
					fileList.addAll(resultFiles.getItems());
					request.setPageToken(resultFiles.getNextPageToken());
				}catch (UserRecoverableAuthIOException e) {
					mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					
		        }catch (IOException e) {
					log("An error occurred: " + e);
					request.setPageToken(null);
					e.printStackTrace();
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			
        } catch (IOException e) {
			// TODO: handle error
			e.printStackTrace();		
		}
		
		return convertFileToDriveFile(fileList);
	}
	
	// 沒有sub-folder
	public ArrayList<PPCloudFile> searchFolder(String aFolderName) {
		// Gathers non-trashed folders whose title equals aFolderName exactly, page by page, before
		// conversion.
		log("searchFolder");
		ArrayList<File> folderList = new ArrayList<File>();
		
		try {
			Drive.Files.List request = mService.files().list();
			request.setQ("trashed = false and mimeType = '" + FOLDER_MINETYPE +
					"' and title = '" + escapeQueryValue(aFolderName) + "'");		
			
			do {
				try {
					FileList resultFiles = request.execute();
					folderList.addAll(resultFiles.getItems());
					request.setPageToken(resultFiles.getNextPageToken());
				}catch (UserRecoverableAuthIOException e) {
					mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				}catch (IOException e) {
					log("An error occurred: " + e);
					request.setPageToken(null);
					e.printStackTrace();
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
			
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return convertFileToDriveFile(folderList);
	}	
	
	public void release() {
		// Called from onDestroy. Afterwards, the methods that use the activity need onCreate,
		// onResume or setActivity to supply one again.
		mActivity = null;
		mCredential = null;
		mService = null;
		mLogin = false;
	}
	
	public boolean isLogin() {
		log("isLogin = " + mLogin);
		return mLogin;
	}
	
	private void storeKeys(String aAccountName) {
        SharedPreferences prefs = mActivity.getSharedPreferences(
        		ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ACCESS_KEY_NAME, aAccountName);
        // commit writes synchronously, so the name is saved before the caller goes on to start the
        // token task.
        edit.commit();
	}
	
	private String getKeys() {
		SharedPreferences prefs = mActivity.getSharedPreferences(
				ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		// Null when no account has been saved or after clearKeys.
		String accountName = prefs.getString(ACCESS_KEY_NAME, null);
		return accountName;
	}
	
	private boolean isKeysExist() {
		String accountName = getKeys();
		// An empty stored name still counts as existing.
		return ((accountName != null) ? true : false);
	}
	
	private void clearKeys() {
        SharedPreferences prefs = mActivity.getSharedPreferences(
        		ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ACCESS_KEY_NAME, null);   
        // clear() empties the whole preferences file, which also removes the null entry put just
        // before it.
        edit.clear();
        edit.commit();  
	}

	private void log(String aMessage) {
		if (DEBUG)
			Log.d(TAG, aMessage);
	}

	public boolean isFileExist(String aFileName){
		// True for any non-null id from getFolderId(String, String) with no parent restriction.
		String id = getFolderId(aFileName, null);
        return id != null;
	}

	public boolean isFolderExist(String aFileName) {
		// Uses the substring folder search, so a partial title match counts as existing.
		String id = getFolderId(aFileName);
		boolean exist = false;
		if (id == null) {
			exist = false;
		} else {
			log(id);
			exist = true;
		}
		return exist;
	}

    public boolean isFolderExist(String aFileName, String aParentID) {
        String id = getFolderId(aFileName, aParentID);
        boolean exist = false;
        if (id == null) {
            exist = false;
        } else {
            log(id);
            exist = true;
        }
        return exist;
    }

	/**
	 * Prints the ids of a folder's children to standard output, page by page; a failed page ends
	 * the loop.
	 */
	private static void printFilesInFolder(String folderId) throws IOException {
		Drive.Children.List request = mService.children().list(folderId);
		ArrayList<ChildReference> result = new ArrayList<ChildReference>();

		do {
			try {
				ChildList children = request.execute();
				for (ChildReference child : children.getItems()) {
					System.out.println("File Id: " + child.getId());
				}
				request.setPageToken(children.getNextPageToken());
			} catch (IOException e) {
				System.out.println("An error occurred: " + e);
				request.setPageToken(null);
			}
		} while (request.getPageToken() != null
				&& request.getPageToken().length() > 0);
	}

	public ArrayList<PPCloudFile> list(PPCloudFile aTargetFolder) {
		// Lists the direct, non-trashed children of aTargetFolder, or of root when it is null,
		// keeping only items that have a file extension. A non-empty mType on the target acts as
		// an extension filter, compared ignoring case: mType "pdf" keeps report.PDF and drops
		// notes.txt.
		log("list");
		String folderID = ROOT_ID;
		if(aTargetFolder != null) {
			folderID = aTargetFolder.mID;
		}
		ArrayList<File> fileList = new ArrayList<File>();
		try {
			String q = "'" + folderID + "'" + " in parents AND trashed = false";
			log("q = " + q);
			Drive.Files.List request = mService.files().list();
			request.setQ(q);
			
			do {
				try {
					FileList resultFiles = request.execute();
					for(File ptr:resultFiles.getItems()) {
						if(aTargetFolder != null && aTargetFolder.mType != null && aTargetFolder.mType.length() > 0) {
							if(ptr.getFileExtension() != null && ptr.getFileExtension().compareToIgnoreCase(aTargetFolder.mType) == 0) {
								fileList.add(ptr);
							}
						}
						else {
							if(ptr.getFileExtension() != null) {
								fileList.add(ptr);
							}
						}
					}
					// The next page uses this token; an empty or null token ends the loop.
					request.setPageToken(resultFiles.getNextPageToken());
				}catch (UserRecoverableAuthIOException e) {
					mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				}catch (IOException e) {
					log("An error occurred: " + e);
					request.setPageToken(null);
					e.printStackTrace();
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		}catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			
		}catch (IOException e) {
			e.printStackTrace();
		}

		return convertFileToDriveFile(fileList);
	}
	
	/**
	 * Every status message is sent with aMessageID as what, and arg1 carries the status code
	 * chosen by the sender.
	 */
	public void setHandler(Handler aHandler, int aMessageID) {
		mHandler = aHandler;
		mMessageID = aMessageID;
	}

	public String getAccountName() {
		return getKeys();
	}
	
	public void setActivity(Activity aActivity) {
		mActivity = aActivity;
	}

	/**
	 * Translates uploader state changes into calls on the wrapped PPCloudListener, which may be
	 * null.
	 */
	class UploadProgressListener implements MediaHttpUploaderProgressListener {
		private PPCloudListener listener = null;
		
		public UploadProgressListener(PPCloudListener aListener) {
			listener = aListener;
		}

		@Override
		public void progressChanged(MediaHttpUploader aUploader)
				throws IOException {
			switch (aUploader.getUploadState()) {
				// The uploader reporting NOT_STARTED is passed on as a failure.
				case NOT_STARTED:
					log("Upload isn't started!");
					if(listener != null) {
						listener.onFailed();
					}
					break;
				case INITIATION_STARTED:
					log("Initiation has started!");
					break;
				case INITIATION_COMPLETE:
					log("Initiation is complete!");
					break;
				case MEDIA_IN_PROGRESS:
					log("Upload is executing!");
					log("Progress :" + aUploader.getProgress());
					if(listener != null) {
						// getProgress is the uploaded fraction, so 0.375 reports 37 after the int
						// cast.
						listener.onProgress((int)(aUploader.getProgress()*100));
					}
					break;
				case MEDIA_COMPLETE:
					log("Upload is complete!");
					if(listener != null) {
						// onFinish comes from the upload itself, before insertFile or updateFile
						// returns its result.
						listener.onFinish();
					}
					break;
			}
		}
	};		
}
