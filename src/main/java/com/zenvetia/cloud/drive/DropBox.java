package com.zenvetia.cloud.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.zenvetia.bcr.worldcard.model.Define;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps the Dropbox SDK behind the BaseCloud interface as a single instance. Failures are logged
 * and turned into null, false, empty results or listener callbacks, not thrown.
 */
public class DropBox extends BaseCloud
{
	final static boolean DEBUG = false;
	final static String TAG = "DropBox";
	private Activity mActivity = null;
	private boolean mLogin = false;
	private Handler mHandler = null;
	private int mMessageID = 0;

	/**
	 * This requests access to the whole Dropbox, not an app folder. All paths below are absolute
	 * from the Dropbox root.
	 */
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String ACCESS_KEY_NAME = "DROPBOX_ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "DROPBOX_ACCESS_SECRET";

	public static final String FOLDER_MINETYPE = "folder";

	/**
	 * This is shared by all callers through the static field. It is null before onCreate or
	 * onResume succeed and after logout or release.
	 */
	public static DropboxAPI<AndroidAuthSession> mDBApi = null;

	private static DropBox mInstance = null;

	/**
	 * Lazily creates the single instance on the first call. All callers share its session and
	 * login state.
	 */
	public static DropBox getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new DropBox();
		}
		return mInstance;
	}

	private DropBox()
	{

	}

	@Override
	public void onCreate(Activity aActivity)
	{
		mActivity = aActivity;

		// We create a new AuthSession so that we can use the Dropbox API.

		String APP_KEY = Define.getDropBoxKey(aActivity);
		String APP_SECRET = Define.getDropBoxSecret(aActivity);

		// check Dropbox app keys
		if (APP_KEY == null || APP_KEY.length() == 0 || APP_SECRET == null
				|| APP_SECRET.length() == 0)
		{
			Toast.makeText(aActivity, "Dropbox Key or Secret Error!",
					Toast.LENGTH_LONG).show();
			return;
		}

		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		// A fresh session is not logged in. onResume applies stored tokens or finishes
		// authentication.
		mLogin = false;

	}

	@Override
	public void onResume(Activity aActivity)
	{
		// Only the first activity is kept. A later resume from another activity does not replace
		// it; setActivity does.
		if (mActivity == null)
		{
			mActivity = aActivity;
		}

		// mDBApi is rebuilt here after logout or release set it to null.
		if (mDBApi == null && !createApi())
		{
			return;
		}

		// Stored tokens take precedence over a pending browser authentication. onPause resets
		// mLogin, so every resume reapplies the tokens and reports the status again.
		if (isKeysExist() && mLogin == false)
		{
			AccessTokenPair tokens = new AccessTokenPair(getKeyName(),
					getSecretName());
			mDBApi.getSession().setAccessTokenPair(tokens);
			mLogin = true;
			log("authentication is Successful");
		}
		else if (mDBApi.getSession().authenticationSuccessful())
		{
			log("authentication is Successful");

			try
			{
				// Required to complete auth, sets the access token on the
				// session
				mDBApi.getSession().finishAuthentication();

				AccessTokenPair tokens = mDBApi.getSession()
						.getAccessTokenPair();

				// Persist the access token pair in SharedPreferences
				storeKeys(tokens.key, tokens.secret);
				mLogin = true;

			}
			catch (IllegalStateException e)
			{
				Log.i(TAG, "Error authenticating", e);
				// On this path the handler gets two failure messages: this one and the status
				// message below, since mLogin is still false.
				Message failMessage = new Message();
				failMessage.what = mMessageID;
				failMessage.arg1 = 1;
				if (mHandler != null)
				{
					mHandler.sendMessage(failMessage);
				}
			}
		}

		// Reports the outcome of every resume. arg1 is 0 when logged in and 1 otherwise, and what
		// is the ID given to setHandler.
		if (mHandler != null)
		{
			Message getMessage = new Message();
			getMessage.what = mMessageID;
			if (mLogin)
			{
				getMessage.arg1 = 0;
			}
			else
			{
				getMessage.arg1 = 1;
			}
			mHandler.sendMessage(getMessage);
		}
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{

	}

	@Override
	public void onPause()
	{
		// Forces the next onResume to reapply the stored tokens and send a fresh status message.
		mLogin = false;
	}

	@Override
	public void onDestroy()
	{
		release();
	}

	/**
	 * There are three paths: reuse stored tokens, finish a pending browser authentication, or
	 * start one. After a start, the result arrives in the following onResume, not here.
	 */
	/** Builds mDBApi from the app keys; false, with a message, when they are missing. */
	private boolean createApi()
	{
		String APP_KEY = Define.getDropBoxKey(mActivity);
		String APP_SECRET = Define.getDropBoxSecret(mActivity);

		// check Dropbox app keys
		if (APP_KEY == null || APP_KEY.length() == 0 || APP_SECRET == null
				|| APP_SECRET.length() == 0)
		{
			Toast.makeText(mActivity, "Dropbox Key or Secret Error!",
					Toast.LENGTH_LONG).show();
			return false;
		}

		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys,
				ACCESS_TYPE);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		return true;
	}

	@Override
	public void login()
	{
		if (mDBApi == null && !createApi())
		{
			return;
		}

		if (isKeysExist())
		{
			AccessTokenPair tokens = new AccessTokenPair(getKeyName(),
					getSecretName());
			mDBApi.getSession().setAccessTokenPair(tokens);
			mLogin = true;
			log("authentication is Successful");
		}
		else if (mDBApi.getSession().authenticationSuccessful())
		{
			log("authentication is Successful");

			try
			{
				// Required to complete auth, sets the access token on the
				// session
				mDBApi.getSession().finishAuthentication();

				AccessTokenPair tokens = mDBApi.getSession()
						.getAccessTokenPair();

				// Persist the access token pair in SharedPreferences
				storeKeys(tokens.key, tokens.secret);
				mLogin = true;

			}
			catch (IllegalStateException e)
			{
				Log.i(TAG, "Error authenticating", e);
			}
		}
		else
		{
			// This opens the Dropbox authentication flow. mLogin stays false until onResume
			// completes it.
			mDBApi.getSession().startAuthentication(mActivity);
		}
	}

	@Override
	public void logout()
	{
		// mDBApi must be non-null here. After this it stays null until onCreate, onResume or
		// login rebuilds it.
		mDBApi.getSession().unlink();
		mDBApi = null;
		mLogin = false;
		// This clears the whole "prefs" file, not only the two token entries.
		clearKeys();
	}

	@Override
	public PPCloudInfo getDriveInfo()
	{
		log("getDriveInfo");

		PPCloudInfo info = new PPCloudInfo();
		info.mCategory = PPCloudInfo.DROPBOX;

		try
		{
			DropboxAPI.Account account = mDBApi.accountInfo();
			if (account != null)
			{
				info.mDisplayName = account.displayName;
				info.mTotalSpace = account.quota;
				// Used space is own plus shared data, e.g. 3 GB normal and 1 GB shared gives 4 GB.
				info.mUsedSpace = account.quotaNormal + account.quotaShared;
				log("category = " + info.mCategory);
				log("displayName = " + info.mDisplayName);
				log("totalSpace = " + info.mTotalSpace);
				log("usedSpace = " + info.mUsedSpace);
			}
			else
			{
				// Any failure yields null, so callers must check before reading the result.
				info = null;
			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
			info = null;
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
			info = null;
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen, but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			// The user-facing message is preferred when the server sent one.
			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
			info = null;
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
			info = null;
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
			info = null;
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
			info = null;
		}

		return info;
	}

	@Override
	public boolean createFolder(PPCloudFile aParentFolder, String aFolderName)
	{

		try
		{
			// The name is appended without a separator, so the parent's mPath must already end in
			// "/", e.g. "/Cards/" + "New" gives "/Cards/New". Folders from convertFileToDriveFile
			// meet this rule.
			mDBApi.createFolder(aParentFolder.mPath + aFolderName);
			return true;
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}

		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}
		return false;
	}

	@Override
	public boolean isFileExist(String aFileName)
	{
		log("isFileExist : fileName = " + aFileName);
		boolean isAvailable = false;

		try
		{
			// This walks the entire tree from the root with one metadata call per folder. A file
			// of that name in any folder counts as a match.
			ArrayList<DropboxAPI.Entry> files = getAllFilesOnDir("/");

			if (files.size() != 0)
			{
				for (DropboxAPI.Entry file : files)
				{
					log("file name = " + file.fileName());
					// The comparison is by file name only and ignores case, e.g. "A.VCF" matches
					// "a.vcf".
					if (file.fileName().toLowerCase()
							.equals(aFileName.toLowerCase()))
					{
						isAvailable = true;
						break;
					}
				}
			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}

		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}

		return isAvailable;
	}

	@Override
	public boolean isFolderExist(String aFolderName)
	{
		log("isFolderExist : folderName = " + aFolderName);
		boolean isAvailable = false;

		try
		{
			ArrayList<DropboxAPI.Entry> files = getAllFolderOnDir("/");
			if (files.size() != 0)
			{
				for (DropboxAPI.Entry file : files)
				{
					log("folder name = " + file.fileName());
					log("folder path = " + file.path);
					log("folder compareToIgnoreCase = "
							+ file.path.compareToIgnoreCase(aFolderName));

					// The full entry path is compared, ignoring case. aFolderName must be a full
					// path such as "/Cards", without the trailing slash that mPath from
					// convertFileToDriveFile carries.
					if (file.path.compareToIgnoreCase(aFolderName) == 0)
					{
						isAvailable = true;
						break;
					}
				}
			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}

		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}
		return isAvailable;
	}

	@Override
	public ArrayList<PPCloudFile> list(PPCloudFile aTargetFolder)
	{
		log("list");

		String path = "/";
		if (aTargetFolder != null)
			path = aTargetFolder.mPath;

		ArrayList<PPCloudFile> files = new ArrayList<PPCloudFile>();
		try
		{
			try
			{
				// At most 1000 entries are requested for the folder listing. A null revision asks
				// for the current state.
				DropboxAPI.Entry dirent = mDBApi.metadata(path, 1000, null, true,
						null);

				if (dirent.isDir && dirent.contents != null)
				{
					// Walking backwards returns the entries in reverse of the server's order.
					for (int i = dirent.contents.size() - 1; i >= 0; i--)
					{
						DropboxAPI.Entry ent = dirent.contents.get(i);
						log("fileNmae = " + ent.fileName());
						// A non-empty mType acts as a filename suffix filter, e.g. ".vcf". Folders
						// are never listed on either branch.
						if (aTargetFolder != null && aTargetFolder.mType != null
								&& aTargetFolder.mType.length() > 0)
						{
							// filter file type
							if (ent.isDir == false && ent.fileName() != null
									&& ent.fileName().endsWith(aTargetFolder.mType))
							{
								files.add(convertFileToDriveFile(ent));
							}
						}
						else
						{
							// list files only
							if (ent.isDir == false)
							{
								files.add(convertFileToDriveFile(ent));
							}
						}
					}
				}
				else
				{
					log("File or empty directory");
				}
			}
			catch (DropboxUnlinkedException e)
			{
				// The AuthSession wasn't properly authenticated or user unlinked.
				Log.i(TAG, "This app wasn't authenticated properly.");
			}
			catch (DropboxPartialFileException e)
			{
				// We canceled the operation
				Log.i(TAG, "Operation canceled");
			}
			catch (DropboxServerException e)
			{
				// Server-side exception. These are examples of what could
				// happen,
				// but we don't do anything special with them here.
				if (e.error == DropboxServerException._304_NOT_MODIFIED)
				{
					// won't happen since we don't pass in revision with
					// metadata
					log("_304_NOT_MODIFIED");
				}
				else if (e.error == DropboxServerException._401_UNAUTHORIZED)
				{
					// Unauthorized, so we should unlink them. You may want
					// to
					// automatically log the user out in this case.
					log("_401_UNAUTHORIZED");
				}
				else if (e.error == DropboxServerException._403_FORBIDDEN)
				{
					// Not allowed to access this
					log("_403_FORBIDDEN");
				}
				else if (e.error == DropboxServerException._404_NOT_FOUND)
				{
					// path not found (or if it was the thumbnail, can't be
					// thumbnailed)
					log("_404_NOT_FOUND");
				}
				else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
				{
					// too many entries to return
					log("_406_NOT_ACCEPTABLE");
				}
				else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
				{
					// can't be thumbnailed
					log("_415_UNSUPPORTED_MEDIA");
				}
				else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
				{
					// user is over quota
					log("_507_INSUFFICIENT_STORAGE");
				}

				if (e.body.userError == null)
				{
					Log.i(TAG, e.body.error);
				}
				else
				{
					Log.i(TAG, e.body.userError);
				}
			}
			catch (DropboxIOException e)
			{
				// Happens all the time, probably want to retry automatically.
				Log.i(TAG, "Network error.  Try again.");
			}
			catch (DropboxParseException e)
			{
				// Probably due to Dropbox server restarting, should retry
				Log.i(TAG, "DropBox error.  Try again.");
			}
			catch (DropboxException e)
			{
				// Unknown error
				Log.i(TAG, "Unknown error.  Try again.");
			}
		}
		catch (Throwable e)
		{

		}

		return files;
	}

	@Override
	public PPCloudFile insertFile(PPCloudFile aTargetFolder, File aFile,
			final PPCloudListener aListener)
	{
		DropboxAPI.Entry response = null;

		try
		{
			// Without a target folder, the file goes to the root under its local name, e.g.
			// "/card.vcf". A target carries the folder path in mPath and the remote file name in
			// mName, as the backup and export callers fill it.
			String path = "/" + aFile.getName();
			if (aTargetFolder != null)
				path = aTargetFolder.mPath + "/" + aTargetFolder.mName;
			log("path = " + path);
			FileInputStream fis = new FileInputStream(aFile);
			DropboxAPI.ChunkedUploader getUploader = mDBApi
					.getChunkedUploader(fis, aFile.length());

			getUploader.upload(new ProgressListener()
			{
				@Override
				public long progressInterval()
				{
					// The SDK calls onProgress at most once per 500 ms.
					return 500;
				}

				@Override
				public void onProgress(long aBytes, long aTotal)
				{
					log("bytes = " + aBytes);
					log("total = " + aTotal);
					// Percent done, e.g. 250 of 1000 bytes gives 25.
					int progress = (int) (100.0 * aBytes / aTotal);
					if (aListener != null)
						aListener.onProgress(progress);
					log("progress = " + progress);
				}
			});

			if (getUploader != null)
			{
				// The chunks sent by upload() are committed under path only by this call.
				response = getUploader.finish(path, null);

				if (response != null)
				{
					if (aListener != null)
						aListener.onFinish();
				}
				else
				{
					if (aListener != null)
						aListener.onFailed();
				}

			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
			// The file failed to upload completely.
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (FileNotFoundException e)
		{
			Log.i(TAG, "File Not Found.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (Exception e)
		{
			Log.i(TAG, "File Not Found.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}

		// Returns null when the upload failed, because response was never set.
		return convertFileToDriveFile(response);
	}

	@Override
	public PPCloudFile updateFile(PPCloudFile aTargetFile, File aFile,
			final PPCloudListener aListener)
	{
		if (aTargetFile == null || aFile == null)
		{
			return null;
		}

		DropboxAPI.Entry response = null;

		try
		{
			FileInputStream fis = new FileInputStream(aFile);
			String path = aTargetFile.mPath;

			// By creating a request, we get a handle to the putFile operation,
			// so we can cancel it later if we want to
			DropboxAPI.UploadRequest mRequest = mDBApi
					.putFileOverwriteRequest(path, fis, aFile.length(),
							new ProgressListener()
							{
								@Override
								public long progressInterval()
								{
									// Update the progress bar every half-second
									// or so
									return 500;
								}

								@Override
								public void onProgress(long aBytes, long aTotal)
								{
									// We are notified when progress has been
									// made
									// on the request
									int progress = (int) (100.0 * aBytes / aTotal);
									if (aListener != null)
										aListener.onProgress(progress);
								}
							});

			if (mRequest != null)
			{
				response = mRequest.upload();

				if (response != null)
				{
					if (aListener != null)
						aListener.onFinish();
				}
			}

		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}
		catch (FileNotFoundException e)
		{
			Log.i(TAG, "File Not Found.  Try again.");
		}

		// For the failures caught above, and for an upload that returned null, onFailed is
		// reported once here. Listeners get either onFinish or onFailed.
		if (response == null)
		{
			if (aListener != null)
				aListener.onFailed();
		}

		return convertFileToDriveFile(response);
	}

	@Override
	public PPCloudFile copyFile(PPCloudFile aTargetFile,
			PPCloudFile aTargetFolder, String aNewName)
	{
		DropboxAPI.Entry response = null;

		try
		{
			String fromPath = aTargetFile.mPath;
			// Same rule as createFolder: the folder's mPath must end in "/" for the new name to
			// land inside it.
			String toPath = aTargetFolder.mPath + aNewName;
			response = mDBApi.copy(fromPath, toPath);

		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}
		return convertFileToDriveFile(response);
	}

	@Override
	public void downloadFile(final PPCloudFile aTargetFile,
			final String aStorePath, final PPCloudListener aListener)
	{
		// With a null target, nothing is written and the listener is not called.
		if (aTargetFile == null)
			return;

		log("downloadFile");

		try
		{
			log("aStorePath = " + aStorePath);
			// Make sure to create the file.
			File file = new File(aStorePath);
			if (!file.exists())
				file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);

			log("aTargetFile.mDownloadUrl = " + aTargetFile.mDownloadUrl);

			// A null revision fetches the current version of the file.
			DropboxAPI.DropboxFileInfo info = mDBApi.getFile(
					aTargetFile.mDownloadUrl, null, outputStream,
					new ProgressListener()
					{
						@Override
						public void onProgress(long aBytes, long aTotal)
						{
							// Progress bar
							log("bytes = " + aBytes);
							log("total = " + aTotal);
							int progress = (int) (100.0 * aBytes / aTotal);
							if (aListener != null)
								aListener.onProgress(progress);
							log("progress = " + progress);
						}
					});

			if (outputStream != null)
			{
				try
				{
					// The stream is closed before the listener is told, so the file is complete
					// when onFinish runs.
					outputStream.close();

					if (info != null)
					{
						if (aListener != null)
							aListener.onFinish();
					}
					else
					{
						if (aListener != null)
							aListener.onFailed();
					}

				}
				catch (IOException e)
				{
					if (aListener != null)
						aListener.onFailed();
				}
			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			log("This app wasn't authenticated properly.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			log("Operation canceled");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (FileNotFoundException e)
		{
			Log.i(TAG, "File Not Found.  Try again.");
			if (aListener != null)
				aListener.onFailed();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (aListener != null)
				aListener.onFailed();
		}
	}

	@Override
	public void downloadThumbnail(final PPCloudFile aTargetFile,
			final String aStorePath, final PPCloudListener aListener)
	{
		if (aTargetFile == null)
			return;

		log("downloadThumbnail");

		try
		{
			// Make sure to create the file.
			File file = new File(aStorePath);
			if (!file.exists())
				file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);
			log("targetFile.path = " + aTargetFile.mPath);

			// A 128x128 JPEG icon is requested. Only progress is reported; this method never calls
			// onFinish or onFailed.
			mDBApi.getThumbnail(aTargetFile.mPath, outputStream,
					DropboxAPI.ThumbSize.ICON_128x128,
					DropboxAPI.ThumbFormat.JPEG, new ProgressListener()
					{
						@Override
						public void onProgress(long aBytes, long aTotal)
						{
							// Progress bar
							log("bytes = " + aBytes);
							log("total = " + aTotal);
							int progress = (int) (100.0 * aBytes / aTotal);
							if (aListener != null)
								aListener.onProgress(progress);
						}
					});
			if (outputStream != null)
				outputStream.close();

		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}
		catch (FileNotFoundException e)
		{
			Log.i(TAG, "File Not Found.  Try again.");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean deleteFile(PPCloudFile aTargetFile)
	{
		log("deleteFile");
		// deleteFile returns true only when delete() returned without an exception.
		Boolean result = false;

		try
		{
			log("targetFile.path = " + aTargetFile.mPath);
			mDBApi.delete(aTargetFile.mPath);
			result = true;
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}

		return result;
	}

	@Override
	public boolean deleteFolder(PPCloudFile aTargetFolder)
	{
		log("deleteFolder");
		// Dropbox deletes a folder together with its contents through the same call, so the file
		// path is reused.
		return deleteFile(aTargetFolder);
	}

	@Override
	public ArrayList<PPCloudFile> searchFile(String aFileName)
	{
		ArrayList<PPCloudFile> files = new ArrayList<PPCloudFile>();

		try
		{
			// The search walks the whole tree from the root and matches file names containing
			// aFileName, ignoring case.
			ArrayList<DropboxAPI.Entry> searchResult = getAllFilesOnDir("/");

			if (searchResult.size() == 0)
			{
				// Null means the Dropbox holds no files at all. An empty list means files exist
				// but none matched.
				return null;
			}

			for (DropboxAPI.Entry file : searchResult)
			{
				log("file name = " + file.fileName());
				if (file.fileName().toLowerCase()
						.contains(aFileName.toLowerCase()))
				{
					files.add(convertFileToDriveFile(file));
				}
			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}

		if (!files.isEmpty())
			log("files.get(0).path = " + files.get(0).mPath);
		return files;
	}

	@Override
	public ArrayList<PPCloudFile> searchFolder(String aFolderName)
	{
		log("searchFolder");
		ArrayList<PPCloudFile> folders = new ArrayList<PPCloudFile>();

		try
		{
			// Folders at every depth are searched, matched by name containing aFolderName,
			// ignoring case.
			ArrayList<DropboxAPI.Entry> searchResult = getAllFolderOnDir("/");

			if (searchResult.size() == 0)
			{
				// Null means there are no folders at all. An empty list means none matched.
				return null;
			}

			for (DropboxAPI.Entry file : searchResult)
			{
				log("folder name = " + file.fileName());
				if (file.fileName().toLowerCase()
						.contains(aFolderName.toLowerCase()))
				{
					folders.add(convertFileToDriveFile(file));
				}
			}
		}
		catch (DropboxUnlinkedException e)
		{
			// The AuthSession wasn't properly authenticated or user unlinked.
			Log.i(TAG, "This app wasn't authenticated properly.");
		}
		catch (DropboxPartialFileException e)
		{
			// We canceled the operation
			Log.i(TAG, "Operation canceled");
		}
		catch (DropboxServerException e)
		{
			// Server-side exception. These are examples of what could
			// happen,
			// but we don't do anything special with them here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED)
			{
				// won't happen since we don't pass in revision with
				// metadata
				log("_304_NOT_MODIFIED");
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED)
			{
				// Unauthorized, so we should unlink them. You may want
				// to
				// automatically log the user out in this case.
				log("_401_UNAUTHORIZED");
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN)
			{
				// Not allowed to access this
				log("_403_FORBIDDEN");
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND)
			{
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
				log("_404_NOT_FOUND");
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE)
			{
				// too many entries to return
				log("_406_NOT_ACCEPTABLE");
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA)
			{
				// can't be thumbnailed
				log("_415_UNSUPPORTED_MEDIA");
			}
			else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE)
			{
				// user is over quota
				log("_507_INSUFFICIENT_STORAGE");
			}

			if (e.body.userError == null)
			{
				Log.i(TAG, e.body.error);
			}
			else
			{
				Log.i(TAG, e.body.userError);
			}
		}
		catch (DropboxIOException e)
		{
			// Happens all the time, probably want to retry automatically.
			Log.i(TAG, "Network error.  Try again.");
		}
		catch (DropboxParseException e)
		{
			// Probably due to Dropbox server restarting, should retry
			Log.i(TAG, "DropBox error.  Try again.");
		}
		catch (DropboxException e)
		{
			// Unknown error
			Log.i(TAG, "Unknown error.  Try again.");
		}

		log("size = " + folders.size());
		return folders;
	}

	@Override
	public void release()
	{
		// release Activity
		mActivity = null;

		// Unlike logout, release keeps the stored token pair. The next onResume can therefore
		// relink without a new browser authentication.
		if (mDBApi != null && mDBApi.getSession().isLinked())
			mDBApi.getSession().unlink();
		mDBApi = null;
		mLogin = false;
	}

	@Override
	public boolean isLogin()
	{
		log("isLogin = " + mLogin);
		return mLogin;
	}

	/**
	 * Go over all the files in a Dropbox and return a list of them
	 * 
	 * @param aPath
	 *            The path to the folder you want to run over
	 * @return list of all the files in the Dropbox
	 * @throws DropboxException
	 */
	public ArrayList<DropboxAPI.Entry> getAllFilesOnDir(String aPath)
			throws DropboxException
	{
		ArrayList<DropboxAPI.Entry> files = new ArrayList<DropboxAPI.Entry>();

		DropboxAPI.Entry dirent = mDBApi.metadata(aPath, 1000, null, true, null);

		if (dirent.isDir && dirent.contents != null)
		{
			// Files of this folder come first, then the files of each subfolder, depth first.
			for (DropboxAPI.Entry ent : dirent.contents)
			{
				// Add it to the files list
				if (!ent.isDir)
					files.add(ent);
			}

			for (DropboxAPI.Entry ent : dirent.contents)
			{
				// Go one level deeper
				if (ent.isDir)
				{
					log("ent.path = " + ent.path);
					files.addAll(getAllFilesOnDir(ent.path));
				}
			}
		}
		else
		{
			// It's a file or empty directory, or doesn't exist
			log("File or empty directory");
			// Null, not an empty list, is returned when aPath is not a listed folder. An empty
			// subfolder still gives an empty list.
			files = null;
		}

		return files;
	}

	/**
	 * Returns every folder below aPath in pre-order: each folder, then all of its descendants.
	 */
	public ArrayList<DropboxAPI.Entry> getAllFolderOnDir(String aPath)
			throws DropboxException
	{
		ArrayList<DropboxAPI.Entry> files = new ArrayList<DropboxAPI.Entry>();

		DropboxAPI.Entry dirent = mDBApi.metadata(aPath, 1000, null, true, null);

		if (dirent.isDir && dirent.contents != null)
		{
			for (DropboxAPI.Entry ent : dirent.contents)
			{
				if (ent.isDir)
				{
					log("ent.path = " + ent.path);
					// The parent is added before its subfolders, e.g. "/A", "/A/B", then "/C".
					files.add(ent);
					files.addAll(getAllFolderOnDir(ent.path));
				}
			}
		}
		else
		{
			// It's a file or empty directory, or doesn't exist
			log("File or empty directory");
			// As in getAllFilesOnDir, a non-folder path gives null instead of an empty list.
			files = null;
		}

		return files;
	}

	/**
	 * Converts a Dropbox entry to a PPCloudFile, or returns null for a null
	 * entry.
	 */
	private PPCloudFile convertFileToDriveFile(DropboxAPI.Entry aFile)
	{
		// A null entry, as left by a failed upload or copy, becomes a null result.
		if (aFile == null)
		{
			return null;
		}
		else
		{
			PPCloudFile driveFile = new PPCloudFile();
			driveFile.mCategory = PPCloudInfo.DROPBOX;
			driveFile.mID = null;
			driveFile.mPath = aFile.path;
			log("driveFile.path = " + driveFile.mPath);
			// The name is the last path segment, e.g. "/Cards/a.vcf" gives "a.vcf". For a folder
			// it is taken from the raw path, before the trailing slash is added below.
			String[] splits = new String(driveFile.mPath).split("/");
			driveFile.mName = splits[splits.length - 1];

			if (aFile.isDir)
			{
				driveFile.mType = FOLDER_MINETYPE;
				// Folder paths end in "/" so callers can append a child name directly, e.g.
				// "/Cards" becomes "/Cards/". createFolder and copyFile rely on this.
				driveFile.mPath = aFile.path + "/";
			}
			else
			{
				driveFile.mType = aFile.mimeType;
			}
			driveFile.mDescription = null;
			driveFile.mFileSize = aFile.bytes;
			driveFile.mHashCode = aFile.hash;
			driveFile.mCreateTime = null;

			// setup date format of Dropbox
			final String DROPBOX_DATE_FORMATE = "EEE, d MMM yyyy HH:mm:ss Z";
			// The format parses dates such as "Sat, 21 Aug 2010 22:31:20 +0000". Locale.US keeps
			// day and month names parsing the same on any device locale.
			SimpleDateFormat df = new SimpleDateFormat(DROPBOX_DATE_FORMATE,
					Locale.US);

			Date date = null;
			try
			{
				date = df.parse(aFile.modified);
			}
			catch (ParseException aException)
			{
				aException.printStackTrace();
				log("Error Message : " + aException.getMessage());
			}
			// This stays null when parsing failed, so callers must accept a missing modification
			// time.
			driveFile.mLastModifiedTime = date;
			// The "download URL" here is the Dropbox path itself. downloadFile passes it straight
			// to getFile.
			driveFile.mDownloadUrl = driveFile.mPath;
			driveFile.mThumbnailLink = null;

			return driveFile;
		}

	}

	/**
	 * Shows keeping the access keys returned from Trusted Authenticator in a
	 * local store, rather than storing user name & password, and
	 * re-authenticating each time (which is not to be done, ever).
	 */
	private void storeKeys(String aKey, String aSecret)
	{
		// Save the access key for later
		SharedPreferences prefs = mActivity.getSharedPreferences(
				ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_KEY_NAME, aKey);
		edit.putString(ACCESS_SECRET_NAME, aSecret);
		// commit() writes synchronously, so the tokens are on disk before mLogin is set.
		edit.commit();
	}

	private boolean isKeysExist()
	{
		// Load the access key for later
		SharedPreferences prefs = mActivity.getSharedPreferences(
				ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		// Both halves must be present for a stored login to be used.
		return (key != null && secret != null);
	}

	private String getKeyName()
	{
		String keyName = null;
		// Load the access key for later
		SharedPreferences prefs = mActivity.getSharedPreferences(
				ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		keyName = prefs.getString(ACCESS_KEY_NAME, null);
		return keyName;
	}

	private String getSecretName()
	{
		String secretName = null;
		// Load the access key for later
		SharedPreferences prefs = mActivity.getSharedPreferences(
				ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		secretName = prefs.getString(ACCESS_SECRET_NAME, null);
		return secretName;
	}

	/**
	 * Clears every entry in the "prefs" file. Any other values kept there are lost on logout.
	 */
	private void clearKeys()
	{
		SharedPreferences prefs = mActivity.getSharedPreferences(
				ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	private void log(String aMsg)
	{
		// With DEBUG false, log() does nothing, including the byte and path traces.
		if (DEBUG)
		{
			Log.d("DropBox", aMsg);
		}
	}

	@Override
	public void setHandler(Handler aHandler, int aMsgID)
	{
		// aMsgID becomes the what field of every status message sent from onResume.
		mHandler = aHandler;
		mMessageID = aMsgID;
	}

	@Override
	public String getFolderId(String aFolderName, String aParentID)
	{
		return null;
	}

	@Override
	public boolean isFolderExist(String aFileName, String aParentID)
	{
		return false;
	}

	@Override
	public boolean createFolder(String... aFolderName)
	{
		return false;
	}

	@Override
	public String getFolderId(String... aFolderName)
	{
		return null;
	}

	@Override
	public String getAccountName()
	{
		return null;
	}

	@Override
	public void setActivity(Activity aActivity)
	{
		// This always replaces the activity, unlike onResume, which keeps the first one.
		mActivity = aActivity;
	}

}
