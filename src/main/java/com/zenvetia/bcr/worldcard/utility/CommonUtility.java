/*
 * Static helpers for card records: they keep the shared card-model list on the Global application
 * object, build storage paths under the configured card data path and delete per-card image files,
 * launch screens and the promotion page, probe network and storage, and collect device accounts
 * and contact groups for choosing an export target. The heaviest path is doExportToContact. It
 * picks the raw contact's account from getDeviceModel and the PreferenceInfo target settings, then
 * calls doExportAction to append ContactsContract data rows, several of them passed through
 * JNISDK_LITE export calls, and applies the whole batch once at the end. State is shared through
 * Global fields and PreferenceInfo settings. So calls such as setCardModel,
 * initKernelSupportLanguage or checkExportAccount change what later calls like getCardModel,
 * getAccountExpandList or doExportToContact see.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.main.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.ImageParameter;
import com.zenvetia.bcr.worldcard.model.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtility {
	/**
	 * Column positions inside GROUP_PROJECTION, used with getString/getLong on cursors it
	 * produced. checkLocalAccount, checkCategoryIsExist, getGmailCategory, getGmailStarredID and
	 * getMotoDroidExchangeID build their own projections but read only positions 0 and 1 through
	 * these constants, where account type and name also sit in those projections; their other
	 * columns are read by literal position.
	 */
	static final int GROUP_ACCOUNT_TYPE_INDEX = 0;
	static final int GROUP_ACCOUNT_NAME_INDEX = 1;
	static final int GROUP_DELETED_INDEX = 2;
	static final int GROUP_TITLE_INDEX = 3;
	static final int GROUP_ID_INDEX = 4;
	static final int GROUP_SYNC1_INDEX = 5;
	static final int GROUP_SYNC3_INDEX = 6;
	/**
	 * Order must stay in step with the *_INDEX constants, because getLocalTypeIndexOnGroup,
	 * getCategory, getAccountExpandList, the Moto group lookups and getExchangeAccountID read this
	 * projection only through them.
	 */
	static String[] GROUP_PROJECTION = {
		Groups.ACCOUNT_TYPE,    /* 0 */
		Groups.ACCOUNT_NAME,    /* 1 */
		Groups.DELETED,         /* 2 */
		Groups.TITLE,           /* 3 */
		Groups._ID,             /* 4 */
		Groups.SYNC1,           /* 5 */
		Groups.SYNC3            /* 6 */
	};
	
	/**
	 * Category ID meaning no contact group. getCategory and getGmailCategory pair it with the
	 * localcontact_none label, setDefaultAccount and checkExportAccount store it as the target
	 * category, and getGmailStarredID, getMotoDroidGroupID and getExchangeAccountID return it when
	 * nothing matches.
	 */
	public static final Long LOCAL_CATEGORY_INDEX = -1L;
	
	public static void writeToTimeFile(Context context, String aDataText) {
	}	
	
	public static void writeToLogFile(Context context, String aDataText) {
	}
	
	public static void writeToLogMemory(Context context, String aDataText) {
	}
	
	public static void writeToFile(Context context, String aDataText) {
	}

	/**
	 * Returns the model at Global.mCardModelIndex from the shared list, creating the list and a
	 * first blank WCXF_CardModel on demand so the caller gets a model even before anything was
	 * loaded.
	 */
	public static WCXF_CardModel getCardModel(Context context) {
		Global car = (Global) context.getApplicationContext(); 
		 
		WCXF_CardModel cardModel = null;
		
		if (car.mCardModel != null) {
			if (car.mCardModel.size() == 0) {
				cardModel = new WCXF_CardModel(context);
				if (cardModel != null) {
					car.mCardModel.add(cardModel);
				}
			}
			// Example: a list of two models with mCardModelIndex 2, or a list cut to one entry by
			// setCardModel or clearCardModel while the index was 1, resets the index to 0 and
			// returns the first model; the reset is written back to Global, so later calls stay on
			// model 0.
			if ((car.mCardModel.size() <= car.mCardModelIndex)) {
				car.mCardModelIndex = 0;
			}
			cardModel = car.mCardModel.get(car.mCardModelIndex);
		} else {
			// A missing list is created holding one new model; mCardModelIndex is left as it is
			// and gets clamped on a later call if it is out of range.
			car.mCardModel = new java.util.LinkedList<WCXF_CardModel>();
			if (car.mCardModel != null) {
				cardModel = new WCXF_CardModel(context); 	
				if (cardModel != null) {
					car.mCardModel.add(cardModel);
				}
			}
		} 
		
 		return cardModel;
	}
	
	/**
	 * Makes sure the WorldCard and data_exchange folders exist on the cloud service selected by
	 * aCloudID, in the call style each ID needs: 100 passes the whole folder path as an array, 101
	 * checks and creates the two levels one at a time, 102 uses a single data_exchange folder
	 * under an empty parent path. Any other ID returns false without touching the service.
	 */
	public static boolean checkCloudDir(CloudManager aCloudManager, int aCloudID){	
		boolean isSuccess = false;
		if (aCloudID == 100) {
			String[] getFolders = {"WorldCard","data_exchange"};
			isSuccess = aCloudManager.createFolder(aCloudID, getFolders);
		} else if(aCloudID == 101) {
			String getDir = "/WorldCard";			
			if(!aCloudManager.isFolderExist(aCloudID, getDir)) {
				PPCloudFile getCloudFile = new PPCloudFile();
				getCloudFile.mPath = "/";
				isSuccess = aCloudManager.createFolder(aCloudID, getCloudFile, "WorldCard");	
			}
			else
				isSuccess = true;
				
			// The nested folder is looked up only after the parent exists or was created; if
			// creating the parent failed, isSuccess stays false and is returned. When both folders
			// already exist, isSuccess keeps the true set in the else branch above.
			if(isSuccess) {					
				getDir = "/WorldCard/data_exchange";	
				if(!aCloudManager.isFolderExist(aCloudID, getDir)) {					
					PPCloudFile getCloudFile = new PPCloudFile();
					getCloudFile.mPath = "/WorldCard/";	
					isSuccess = aCloudManager.createFolder(aCloudID, getCloudFile, "data_exchange");			
				}	
			}
		} else if(aCloudID == 102) {
			if(!aCloudManager.isFolderExist(aCloudID, "data_exchange")) {	
				PPCloudFile getCloudFile = new PPCloudFile();
				getCloudFile.mPath = "";
				isSuccess = aCloudManager.createFolder(aCloudID, getCloudFile, "data_exchange");	
			}
			else	
				isSuccess = true;
		}
		
		return isSuccess; 
	} 
	
	/**
	 * Reports availability, not connection: true when the Wi-Fi network info says available, or
	 * when mobile network info exists and says available. isNetworkConnect and
	 * checkInternetConnection test the active network's connected state instead.
	 */
	public static boolean isMobileNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return wifi.isAvailable() || (mobile != null && mobile.isAvailable());
	}

	/**
	 * Replaces the whole shared list with just cardModel. mCardModelIndex is not touched, so a
	 * stale index above 0 makes the next getCardModel reset it to 0, which still lands on this
	 * model.
	 */
	public static void setCardModel(Context context, WCXF_CardModel cardModel) {
		Global car = (Global) context.getApplicationContext(); 
		if (car.mCardModel != null) {
			car.mCardModel.clear();
		} else {
			car.mCardModel = new java.util.LinkedList<WCXF_CardModel>();
		}
		car.mCardModel.add(cardModel);
	}

	/**
	 * Resets editing state to editor mode 2, index 0 and a list holding one blank model. Unlike
	 * getCardModel and setCardModel it does not create the list, so Global.mCardModel must already
	 * be non-null.
	 */
	public static void initCardModel(Context context) {
		Global car = (Global) context.getApplicationContext(); 
		car.mEditorMode = 2;
		car.mCardModelIndex = 0;
		if (car.mCardModel != null) {
			car.mCardModel.clear();
		} 
		car.mCardModel.add(new WCXF_CardModel(context));	
	}
	
	/**
	 * Checks the account saved in MySettingUtility setting 100 against the device's com.google
	 * account names, compared case-insensitively. Returns 1 when it is still present, 0 when
	 * nothing was saved (settings left alone) or when it is gone (settings 100, 101 and 104 are
	 * then emptied), and -1 when the device has no such account, which also empties the three
	 * settings.
	 */
	public static int checkAccount(Context context) {
		int rtn = 0;
		String[] accountList = null;
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.google");

		if (accounts != null) {
			if (accounts.length > 0) {
				accountList = new String[accounts.length];

				for (int i = 0; i < accountList.length; i++) {
					String account = accounts[i].name;
					accountList[i] = account;
				}
			}
		}
		
		if ( (accountList != null) && (accountList.length != 0) ) {
			String prevAcc = MySettingUtility.queryMySetting(context, null, 100);
			if (prevAcc != null) {
				if (prevAcc.length() > 0) {
					int c = accountList.length;
					for (int i=0; i<c; i++) {
						String ptrAccount = accountList[i];
						if (ptrAccount.equalsIgnoreCase(prevAcc)) {
							rtn = 1; /* Find */
							break;
						}
					}
					
					// rtn is still 0 after a full scan with no match, so the saved account is
					// reset to an empty string together with settings 101 and 104.
					if (rtn != 1) {
						MySettingUtility.updateMySetting(context, null, 101, "");
						MySettingUtility.updateMySetting(context, null, 104, "");
						MySettingUtility.updateMySetting(context, null, 100, "");
						rtn = 0;
					}
				}
			}
		} else {
			rtn = -1; /* No account */
			MySettingUtility.updateMySetting(context, null, 101, "");
			MySettingUtility.updateMySetting(context, null, 104, "");
			MySettingUtility.updateMySetting(context, null, 100, "");
		}
		return rtn;
	}

	/**
	 * Whole megabytes under aDirectory, truncated twice: 3,500,000 bytes / 1024 = 3,417, then /
	 * 1024 = 3.
	 */
	public static long getDataSize(File aDirectory) {
		long nDataSize = getDirectorySize(aDirectory);
		nDataSize = nDataSize / 1024 / 1024;
		return nDataSize;
	}

	/**
	 * Sums file lengths recursively through subdirectories; a path that does not exist gives 0.
	 * Directory entries add nothing themselves, only the files inside them.
	 */
	public static long getDirectorySize(File aDirectory) {
		long nDataSize = 0;
		if (aDirectory.exists()) {
			File[] fileList = aDirectory.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					nDataSize += getDirectorySize(fileList[i]);
				} else {
					nDataSize += fileList[i].length();
				}
			}
		} else {
			return nDataSize;
		}
		return nDataSize;
	}

	/**
	 * Children are removed first because File.delete cannot remove a directory that still has
	 * entries. A plain file skips the loop and is deleted directly; the boolean from delete is
	 * dropped, so failures are not reported.
	 */
	public static void DeleteRecursive(File aFileOrDirectory) {
		if (aFileOrDirectory.isDirectory())
			for (File ptrFile : aFileOrDirectory.listFiles())
				DeleteRecursive(ptrFile);

		aFileOrDirectory.delete();
	}

	/**
	 * Creates the directory when missing, one level only since mkdir makes no parents, so StatFs
	 * has a path, then returns the space available to the app in whole megabytes. Example: 25,000
	 * available blocks of 4096 bytes is 102,400,000 bytes, / 1024 / 1024 = 97.
	 */
	public static long getSDCardSize(String aPath) {
		File pathFile = new File(aPath);
		if (!pathFile.exists()) {
			pathFile.mkdir();
		}

		StatFs statfs = new StatFs(pathFile.getPath());
		long nTotalBlocks = statfs.getBlockCount();
		long nBlocSize = statfs.getBlockSize();
		long nAvailaBlock = statfs.getAvailableBlocks();
		long nFreeBlocks = statfs.getFreeBlocks();		
		long lnTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;
		long lnAvailable = nAvailaBlock * nBlocSize / 1024 / 1024;
		return lnAvailable;
	}

	/**
	 * aPath is compared with external storage state strings, not used as a path. On MEDIA_MOUNTED,
	 * MyFile.txt in the external storage root is created if needed and overwritten with fixed
	 * text; when the string ends with MEDIA_MOUNTED_READ_ONLY and the file exists, up to 1024
	 * bytes are read into a local buffer. Exceptions in both branches are swallowed.
	 */
	public void SDCardStatus(String aPath) {
		if (aPath.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				File myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ "MyFile.txt");
				if (!myFile.exists()) {
					myFile.createNewFile();
				}
				String szOutText = "Hello, World!";
				FileOutputStream outputStream = new FileOutputStream(myFile);
				outputStream.write(szOutText.getBytes());
				outputStream.close();

			} catch (Exception e) {
			}
		} else if (aPath.endsWith(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			File SDFile = Environment.getExternalStorageDirectory();
			File myFile = new File(SDFile.getAbsolutePath() + File.separator
					+ "MyFile.txt");
			if (myFile.exists()) {
				try {
					FileInputStream inputStream = new FileInputStream(myFile);
					byte[] buffer = new byte[1024];
					inputStream.read(buffer);
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Shows a toast when there is no active connection but carries on regardless, then may open
	 * PromotionAdActivity with the phonekit extra. The paid extra carries aIsLitePurchased only in
	 * the lite build; other builds always send true.
	 */
	public static void showPhoneKitAdvertisement(Context aContext, boolean aIsLitePurchased) {
		if (CommonUtility.checkInternetConnection(aContext) == true) {
			// Do nothing.
		} else {
			Toast.makeText(aContext, R.string.main_ac_network_warning,
					Toast.LENGTH_SHORT).show();
		}
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(aContext);
		Editor getEditor = sharedPref.edit();
		
		int isFirstOpenLink = sharedPref.getInt("first_open_link_key", 0);
		int remindLaterCount = sharedPref.getInt("link_remind_me_later_key", -1);
		
		
		// The screen opens when the first-open flag was never set, the remind counter is 0 or
		// below, or the lite copy is not purchased. The counter defaults to -1, so with no stored
		// counter the screen opens on every call. Example: counter 2, flag 1, purchased: the next
		// two calls skip it and store 1, then 0; the third call opens the screen and stores -1.
		if (isFirstOpenLink <= 0 || remindLaterCount <= 0 || !aIsLitePurchased) {
			Intent getIntent = new Intent(aContext, PromotionAdActivity.class);
			getIntent.putExtra("phonekit_extra_key", true);
			if (Define.isLiteVersion(aContext))
				getIntent.putExtra("paied_extra_key", aIsLitePurchased);
			else
				getIntent.putExtra("paied_extra_key", true);
			
			aContext.startActivity(getIntent);
			getEditor.putInt("first_open_link_key", 1);		
		}
		
		// Only a non-negative counter counts down, so once it reaches -1 it stays there.
		if (remindLaterCount >= 0) {
			remindLaterCount--;
			getEditor.putInt("link_remind_me_later_key", remindLaterCount);
		}
		
		getEditor.commit();
	}
	
	/**
	 * Opens PromotionAdActivity on the first app open, or when the remind counter has counted down
	 * to exactly 0, and only while an active connection exists.
	 */
	public static void showAdvertisement(Context aContext) {
		// launch ad activity
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(aContext);
		Editor getEditor = sharedPref.edit();
		
		int isFirstOpenApp = sharedPref.getInt("first_open_app_key", 0);
		int remindLaterCount = sharedPref.getInt("remind_me_later_key", -1);
		
		// Unlike showPhoneKitAdvertisement this tests for equality, so the default counter of -1
		// does not trigger the screen. The first-open flag is set only after a launch, so an
		// offline first open leaves it at 0 and the next call tries again. Example: counter 1
		// skips and stores 0; the next call launches if online and stores -1, after which only
		// first_open_app_key can trigger it.
		if (isFirstOpenApp == 0 || remindLaterCount == 0) {
			
			if (CommonUtility.checkInternetConnection(aContext) == true) {
				aContext.startActivity(new Intent(aContext, PromotionAdActivity.class));
				getEditor.putInt("first_open_app_key", 1);
			} else {
				; // Do nothing.
			}
 
			
		}
		
		if (remindLaterCount >= 0) {
			remindLaterCount--;
			getEditor.putInt("remind_me_later_key", remindLaterCount);
		}
		
		getEditor.commit();
	}
	
	/**
	 * Appends Product=<package>&lang-ver=<country> from the default locale, e.g. lang-ver=TW,
	 * straight after the main_ac_hyperlink string resource; nothing is inserted in between, so
	 * that resource text must already end with the query separator.
	 */
	public static String getAcUrl(Context aContext) {
		String currentLang = Locale.getDefault().getCountry();
		String appName = aContext.getPackageName();	
		String htmlPath = aContext.getResources().getString(R.string.main_ac_hyperlink);
		htmlPath += "Product=" + appName + "&";
		htmlPath += "lang-ver=" + currentLang;
		
		return htmlPath;
	}

	
	/**
	 * Builds the promotion query on a fixed base: OSV=Android_<release>, SWV=<versionName>.<build
	 * time from DateUtility>, Product=phonekit or the package name, lang-ver=<locale country code>
	 * and Regional=<code from convertIDToCode>. Example: with time zone Asia/Taipei the query ends
	 * in Regional=TW.
	 */
	public static String getAdUrl(Context aContext, boolean aIsPhoneKit) {
		String osv;
		String appVersion;

		PackageInfo pInfo = null;

		osv = "Android_" + Build.VERSION.RELEASE;

		TimeZone timeZone = TimeZone.getDefault();
		String timeZoneID = timeZone.getID();
		
		String timeZoneCode = convertIDToCode(timeZoneID);

		String currentLang = Locale.getDefault().getCountry();

		try {
			pInfo = aContext.getPackageManager().getPackageInfo(
					aContext.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		appVersion = pInfo.versionName + "." + DateUtility.getBuildTime(aContext);

		String appName = aContext.getPackageName();
		String htmlPath = "http://promo.example/index.asp?";

		htmlPath += "OSV=" + osv + "&";
		htmlPath += "SWV=" + appVersion + "&";
		if (aIsPhoneKit)
			htmlPath += "Product=phonekit&";
		else 
			htmlPath += "Product=" + appName + "&";

		htmlPath += "lang-ver=" + currentLang + "&";
		htmlPath += "Regional=" + timeZoneCode;
		
		return htmlPath;
	}


	
	/**
	 * Maps a time zone ID to a short region code by substring tests on the part before the first
	 * '/', and for Asia zones the part after it; IDs that match nothing come back unchanged.
	 * Examples: Asia/Shanghai gives CN, America/New_York gives US, Canada/Eastern gives US, while
	 * Europe/Paris and Asia/Tokyo are returned as they are.
	 */
	public static String convertIDToCode(String aTimeZoneID) {
		String[] part = aTimeZoneID.split("/");
		String getCode = aTimeZoneID;

		// The single-word IDs ROC, Hongkong, PRC and Singapore have no '/' part, so they are
		// matched on part[0] alone before the Asia branch.
		if (part[0].contains("ROC")) {
			getCode = "TW";
		} else if (part[0].contains("Hongkong")) {
			getCode = "HK";
		} else if (part[0].contains("PRC")) {
			getCode = "CN";
		} else if (part[0].contains("Singapore")) {
			getCode = "SG";
		} else if (part[0].contains("Asia")) {
			if (part[1].contains("Taipei")) {
				getCode = "TW";
			} else if (part[1].contains("Hong_Kong")) {
				getCode = "HK";
			} else if (part[1].contains("Macao")) {
				getCode = "HK";
			} else if (part[1].contains("Macau")) {
				getCode = "HK";
			} else if (part[1].contains("Choibalsan")) {
				getCode = "CN";
			} else if (part[1].contains("Chongqing")) {
				getCode = "CN";
			} else if (part[1].contains("Harbin")) {
				getCode = "CN";
			} else if (part[1].contains("Shanghai")) {
				getCode = "CN";
			} else if (part[1].contains("Singapore")) {
				getCode = "SG";
			} else if (part[1].contains("Kuala_Lumpur")) {
				getCode = "SG";
			}
		} else if (part[0].contains("America")) {
			getCode = "US";
		} else if (part[0].contains("US")) {
			getCode = "US";
		} else if (part[0].contains("Canada")) {
			getCode = "US";
		}
		
		return getCode;
	}

	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and emptying
	 * every ViewGroup after its children were visited. AdapterView is skipped because its
	 * removeAllViews throws UnsupportedOperationException, so its children are neither visited nor
	 * removed.
	 */
	public static void unbindDrawables(View aView) {
		if (aView != null) {
			if (aView.getBackground() != null)
				aView.getBackground().setCallback(null);

			if ((aView instanceof ViewGroup) && !(aView instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
					unbindDrawables(((ViewGroup) aView).getChildAt(i));
				
				((ViewGroup) aView).removeAllViews();
			}
		}
	}
	
	/**
	 * True only when there is an active network that reports both available and connected; no
	 * active network gives false.
	 */
	public static boolean checkInternetConnection(Context aContext) {

		ConnectivityManager getConMgr = (ConnectivityManager) aContext
				.getSystemService(aContext.CONNECTIVITY_SERVICE);

		if (getConMgr.getActiveNetworkInfo() != null
				&& getConMgr.getActiveNetworkInfo().isAvailable()
				&& getConMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean IsEnoughPhoneMemeory(Context aContext) {
		MemoryInfo mi = new MemoryInfo();
		ActivityManager activityManager = (ActivityManager) aContext.getSystemService(aContext.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long lnAvailSize = mi.availMem / 1048576L; //前段是把單位換成MB
		// Integer division drops anything under one megabyte, so 900 KB of available memory gives
		// 0 and false, while 1,048,576 bytes or more gives true.
		return (lnAvailSize < 1)? false : true;
	}
	
	
	/**
	 * Only the active network's connected state is tested; with no active network the result is
	 * false. checkInternetConnection additionally requires isAvailable.
	 */
	public static boolean isNetworkConnect(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) ? info.isConnected(): false;
	}

	/**
	 * Returns TelephonyManager.getDeviceId, not a SIM serial, or null when the telephony service
	 * is absent.
	 */
	public static String getSimSerialNumber(Context aContext) {
		 TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
		 return (tm != null) ? tm.getDeviceId() : null;
	}
	
	/**
	 * Sets Global.mIsLitePurchased when the native VerifyPaymentFile returns 0 for the app's data
	 * directory, the buying account and the getLiteLanguage code. Nothing happens when the flag is
	 * already true or the account is null or empty, and the flag is never cleared here.
	 */
	public static void checkBuyStatus(Context aContext) {
		Global car = (Global) aContext.getApplicationContext();
		if (car.mIsLitePurchased == false) {
			int getLanguage = getLiteLanguage(aContext);

			String getAccount;		
			if (Define.isAmazonMarket(aContext))
				getAccount = PreferenceInfo.getInstance().getIAPAccount(aContext); //For amazon 
			else
				getAccount = getBuyAccount(aContext);
			
			String getPath = aContext.getApplicationInfo().dataDir + File.separator ; 			
			if ((getAccount != null) && (getAccount.length() > 0)) {			
				int getReturnCode = JNISDK_LITE.VerifyPaymentFile(getPath.getBytes(), getAccount.getBytes(), getLanguage);
				if (getReturnCode == 0) {
					car.mIsLitePurchased = true;
				}
			}
		}
	}
	
	/**
	 * Case-insensitive whole-name comparison of the package name.
	 */
	public static boolean isChinaVersion(Context aContext) {
		return (aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.cn.lite")==0);
	}
	
	/**
	 * Maps Define.getAppVersion to the language code passed to VerifyPaymentFile and
	 * ExportFieldEx: 1 gives 2, 2 gives 3, 3 gives 4, anything else 1. Packages starting with one
	 * specific prefix get 100 whatever the version.
	 */
	public static int getLiteLanguage(Context aContext) {
		int getLanguage = 0;
		
		final int getVersion = Define.getAppVersion(aContext);		
		if (getVersion == 1) {
			getLanguage = (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite") ? 100: 2);
		} else if (getVersion == 2) {
			getLanguage = (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite") ? 100: 3);
		} else if (getVersion == 3) {
			getLanguage = (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite") ? 100: 4);
		} else {
			getLanguage = (aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite") ? 100: 1);
		}
		
		return getLanguage;
	}
	
	/**
	 * Name of the first com.google account; the loop breaks on its first pass, so only the first
	 * account is used. When there is none, or its name is empty,
	 * PPLicenseChecker.getWifiMacAddress supplies the value.
	 */
	public static String getBuyAccount(Context aContext) {
		String getAccountName = "";
		AccountManager getAccountManager = AccountManager.get(aContext);
		if (getAccountManager != null) {
			Account[] getAccounts = getAccountManager.getAccountsByType("com.google");
			if (getAccounts != null) {
				int index = 0;
				for (Account getAccount:getAccounts) {
					if (index == 0) {
						getAccountName += getAccount.name;
						break;
					}
					index++;
				}
			}
		}

		if (getAccountName.length() == 0) 
			getAccountName = PPLicenseChecker.getWifiMacAddress(aContext);

		return getAccountName;
	}
	
	/**
	 * Passes aIsGoneUnverified as the GONE_UNVERIFIED_ENABLE extra; the old activity stays on the
	 * stack.
	 */
	public static void startGroupManageActivity(Activity aOldActivity, Class<?> aNewActivityCls, boolean aIsGoneUnverified) {
		Intent getIntent = new Intent(aOldActivity, aNewActivityCls);
		getIntent.putExtra("GONE_UNVERIFIED_ENABLE", aIsGoneUnverified);
		aOldActivity.startActivity(getIntent);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and closes the
	 * activities above it. finish runs after startActivity, so the old screen closes only once the
	 * new one has been requested.
	 */
	public static void startActivity(Activity aOldActivity, Class<?> aNewActivityCls, boolean aIsFinishOldActivity) {
		Intent getIntent = new Intent(aOldActivity, aNewActivityCls);
		 getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 aOldActivity.startActivity(getIntent);
		 if (aIsFinishOldActivity)
			 aOldActivity.finish();				
	}
	
	/**
	 * Starts the intent from getCameraIntent, then finishes the caller if asked, in the same order
	 * as startActivity.
	 */
	public static void startCameraActivity(Activity aOldActivity, Class<?> aNewActivityCls, boolean aIsFinishOldActivity, boolean aIsMain, boolean aIsVideo, boolean aIsImagePreview, int aCardSideMode, ImageParameter aImageParameter) {
		 aOldActivity.startActivity(getCameraIntent(aOldActivity, aNewActivityCls, aIsMain, aIsVideo, aIsImagePreview, aCardSideMode, aImageParameter));
		 if (aIsFinishOldActivity)
			 aOldActivity.finish();
	}

	/** The intent with which startCameraActivity starts the camera aNewActivityCls. */
	public static Intent getCameraIntent(Activity aOldActivity, Class<?> aNewActivityCls, boolean aIsMain, boolean aIsVideo, boolean aIsImagePreview, int aCardSideMode, ImageParameter aImageParameter) {
		 Intent getIntent = new Intent(aOldActivity, aNewActivityCls);
		 getIntent.putExtra("main_camera_extra_key", aIsMain);
		 getIntent.putExtra("card_side_extra_key", aCardSideMode);
		 getIntent.putExtra("camera_video_extra_key", aIsVideo);
		 getIntent.putExtra("image_preview_extra_key", aIsImagePreview);
		 getIntent.putExtra("image_parameter_extra_key", aImageParameter);		 
		 // The camera reads CAMERA_PREF (type 1: one picture, kept in the temp folder) and opens
		 // in QR code mode for camera_video_extra_key. The QR text goes on to EsignatureActivity,
		 // a card side's picture to ImagePreviewActivity with aImageParameter, or else with the
		 // settings of the screen that opened the camera (a contact photo, side 0, to no screen).
		 String storePath = getStorageTmpDirectory(aOldActivity) + File.separator;
		 // mkdirs runs here so the directory named in CameraPref exists before the camera writes
		 // into it; an existing directory is left as is.
		 new File(storePath).mkdirs();
		 getIntent.putExtra("CAMERA_PREF", new CameraPref(storePath, new String[] {"camera.jpg", "camera.jpg", "1", "camera"},
				 null, null, (byte) 0, 0, 1, aCardSideMode == 2));
		 if (aIsVideo) {
			 getIntent.putExtra(Intent.EXTRA_INTENT, new Intent().setClassName(aOldActivity,
					 "com.zenvetia.bcr.worldcard.main.EsignatureActivity"));
		 } else if (aCardSideMode != 0) {
			 // Without an explicit aImageParameter the preview settings come from Global: batch
			 // only when mCameraBatchStatus is 1 and card-holder mode is off, image processing on,
			 // card loading off while in add-image mode, and the card-holder flag copied through.
			 ImageParameter nextParameter = aImageParameter;
			 if (nextParameter == null) {
				 Global global = (Global) aOldActivity.getApplicationContext();
				 nextParameter = new ImageParameter();
				 nextParameter.mBatchEnable = global.mCameraBatchStatus == 1 && !global.mCardHolderMode;
				 nextParameter.mImageProcessEnable = true;
				 nextParameter.mLoadCardEnable = !global.mAddImageMode;
				 nextParameter.mIsCardholderEnter = global.mCardHolderMode;
			 }
			 Intent nextIntent = new Intent().setClassName(aOldActivity,
					 "com.zenvetia.bcr.worldcard.main.ImagePreviewActivity");
			 nextIntent.putExtra("BATCH_ENABLE", nextParameter.mBatchEnable);
			 nextIntent.putExtra("IMAGE_PROCESS_ENABLE", nextParameter.mImageProcessEnable);
			 nextIntent.putExtra("LOAD_CARD_ENABLE", nextParameter.mLoadCardEnable);
			 nextIntent.putExtra("CARDHOLDER_ENTER", nextParameter.mIsCardholderEnter);
			 getIntent.putExtra(Intent.EXTRA_INTENT, nextIntent);
		 }
		 return getIntent;
	}
	
	/**
	 * Integer.parseInt accepts an optional sign and decimal digits within int range: "-42" gives
	 * true, while "12a", "" and "3000000000" give false, and so does null, since parseInt throws
	 * NumberFormatException for it.
	 */
	public static boolean isInteger(String input){
	   try{
	      Integer.parseInt(input);
	      return true;
	   } catch( NumberFormatException e) {
	      return false;
	   }
	}
	
	/**
	 * Opens the system image picker with request code 100, the code by which aOldActivity's
	 * onActivityResult tells this result apart.
	 */
	public static void startAlbum(Activity aOldActivity, boolean aIsFinishOldActivity) {
		Intent getI = new Intent(Intent.ACTION_PICK);
		getI.setType("image/*");
		aOldActivity.startActivityForResult(getI, 100);
		if (aIsFinishOldActivity) {
			aOldActivity.finish();
        }			
	}
	/**
	 * Same lookups as getPhonetic, but for UI language 2 the native result comes back untrimmed,
	 * with all '|'-separated readings kept. Other UI languages return null.
	 */
	public static String getPhoneticList(Context aContext, String aData) {
		String phoneticFill = null;
		int getVersion = Define.getUILanguage(aContext);
		if (getVersion == 3 ) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator ;
			phoneticFill = getDoPhonetic(aData, 16, 1, getAppPath);
			if (phoneticFill != null) {
				phoneticFill = phoneticFill.trim();
			}
		} else if (getVersion == 2) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator ;
			phoneticFill = getDoPhonetic(aData, 15, 1, getAppPath);
		}
		return phoneticFill;
	}
	/**
	 * UI language 3 converts character by character (getDoPhonetic mode 16) and trims; UI language
	 * 2 uses the native dictionary lookup (mode 15), then cuts at the first '|', so "abc|def"
	 * becomes "abc". Other UI languages, an empty name and failed lookups give null.
	 */
	public static String getPhonetic(Context aContext, String aData) {
		String phoneticFill = null;
		int getVersion = Define.getUILanguage(aContext);
		if (getVersion == 3 ) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator ;
			phoneticFill = getDoPhonetic(aData, 16, 1, getAppPath);
			if (phoneticFill != null) {
				phoneticFill = phoneticFill.trim();
			}
		} else if (getVersion == 2) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator ;
			phoneticFill = getDoPhonetic(aData, 15, 1, getAppPath);
			if (phoneticFill != null) {
				phoneticFill = phoneticFill.trim();
				// keep only the first reading, up to the '|' separator
				String str="";
				for (int i=0; i < phoneticFill.length(); i++) {
					char getChar = phoneticFill.charAt(i);
					if (getChar == '|') 
						break;
					str += getChar;
				}
				phoneticFill = str;
			}
		}
		return phoneticFill;
	}	
	
	/**
	 * Returns null for an empty name. Mode 15 hands the whole name to JPFindVoice and takes its
	 * 1025-char output buffer only when it returns 1, converting the buffer whole, NUL tail
	 * included. Mode 16 looks up each CJK unified ideograph (U+4E00 to U+9FA5) with KSFindVoice
	 * and stores the result at the same position, leaving other positions NUL.
	 */
	private static String getDoPhonetic(String aName, int aLang, int aMode, String aPath) {
		int i;
		int length = aName.length();
		String phoneticStr = null;
		if (length > 0) {
			char getOut[] = new char[1025];
			if (aLang == 15) {
				int getReturn = JNISDK_PHONETIC.JPFindVoice(aName.toCharArray(), getOut, aPath.getBytes(), (byte)0);	
				if (getReturn == 1) {
					phoneticStr = String.valueOf(getOut);
				}
			} else if (aLang == 16) {
				for (i = 0; i < length; i++) {
					if (aName.charAt(i) >= (0x4e00) && aName.charAt(i) <= (0x9fa5)) {
						char getChar = JNISDK_PHONETIC.KSFindVoice(aName.charAt(i), aMode);
						// A 0xFFFF result stops the conversion and returns null, discarding the
						// characters already converted.
						if (getChar == 0xFFFF) {
							return phoneticStr;
						} else {
							getOut[i] = getChar;
						}
					}
				}
				// trim strips leading and trailing characters up to U+0020, which covers the NUL
				// padding, though NULs between converted characters remain. Example: "A金B" fills
				// only position 1, so the result is that one converted character and A and B are
				// dropped.
				phoneticStr = String.valueOf(getOut);
				phoneticStr = phoneticStr.trim();
			}
		}

		return phoneticStr;
	}	
	
	/**
	 * Clears and removes the model at aIndex when it exists; an out-of-range index or null entry
	 * does nothing. mCardModelIndex is not adjusted, so removing an earlier entry shifts later
	 * models down by one and getCardModel may then return a different model or reset to 0.
	 */
	public static void clearCardModel(Context context, int aIndex) {
		Global car = (Global) context.getApplicationContext(); 

		if (car.mCardModel.size() > aIndex) {
			WCXF_CardModel cardModel = car.mCardModel.get(aIndex);
			if (cardModel != null) {
				if (cardModel.mWCCardField != null) {
					cardModel.mWCCardField.clear();
				}
				cardModel.clear();
				car.mCardModel.remove(aIndex);
			}
		}
	}
	
	/**
	 * Rebuilds Global's recognition name and code lists from scratch: group 0 always, groups 1, 9
	 * and 10 for app versions 1 to 3, and groups 3 to 8 plus 11 for version 0. mSupportLangCount
	 * is reset only together with a non-null code table, and each getSupportLangTable call adds
	 * its name count to it.
	 */
	public static void initKernelSupportLanguage(Context context) {
		Global car = (Global) context.getApplicationContext();
		if (car.mSupportRecogLangTable != null) {
			car.mSupportRecogLangTable.clear();
			car.mSupportLangCount = 0;
		}
		
		if (car.mSupportRecogLangName != null)
			car.mSupportRecogLangName.clear();	
		
		getSupportLangTable(context, 0, R.array.ENGLISH_LANGUAGE_ARRAY);
		int getVersion = Define.getAppVersion(context);
		
		if (getVersion == 1 || getVersion == 2 || getVersion == 3)
			getSupportLangTable(context, 1, R.array.TRADCHINESE_LANGUAGE_ARRAY);
	
		if (getVersion == 1 || getVersion == 2 || getVersion == 3)
			getSupportLangTable(context, 9, R.array.JAPAN_LANGUAGE_ARRAY);
	
		if (getVersion == 1 || getVersion == 2 || getVersion == 3)
			getSupportLangTable(context, 10, R.array.KOREAN_LANGUAGE_ARRAY);
				
		if (getVersion == 0) {
			getSupportLangTable(context, 3, R.array.WESTEUP_LANGUAGE_ARRAY);
			getSupportLangTable(context, 4, R.array.EASTEUP_LANGUAGE_ARRAY);
			getSupportLangTable(context, 5, R.array.NORTHEUP_LANGUAGE_ARRAY);
			getSupportLangTable(context, 6, R.array.AME_LANGUAGE_ARRAY);
			getSupportLangTable(context, 7, R.array.RUSSIA_LANGUAGE_ARRAY);
			getSupportLangTable(context, 8, R.array.GREEK_LANGUAGE_ARRAY);
			getSupportLangTable(context, 11, R.array.TURKEY_LANGUAGE_ARRAY);	
		}
	}
		
	/**
	 * Appends every name from the string-array resource to mSupportRecogLangName and the group's
	 * fixed codes to mSupportRecogLangTable. The two lists line up by position only when each
	 * resource array has as many entries as its case adds codes; group 1, for example, adds codes
	 * 0, 2 and 1.
	 */
	private static void getSupportLangTable(Context context, int aLang, int aResourceID) {
		int i;
		Global car = (Global) context.getApplicationContext();
		String[] supportLangStrings = context.getResources().getStringArray(aResourceID);
		final int Count = supportLangStrings.length;
		car.mSupportLangCount += Count;	
		for (i=0; i<Count; i++)
			car.mSupportRecogLangName.add(supportLangStrings[i]);
		
		// A group number with no case adds its names but no codes.
		switch (aLang) {
		case 1:
			car.mSupportRecogLangTable.add(Integer.valueOf(0));
			car.mSupportRecogLangTable.add(Integer.valueOf(2));
			car.mSupportRecogLangTable.add(Integer.valueOf(1));
			break;
		case 3:
			car.mSupportRecogLangTable.add(Integer.valueOf(4));
			car.mSupportRecogLangTable.add(Integer.valueOf(5));
			car.mSupportRecogLangTable.add(Integer.valueOf(6));
			car.mSupportRecogLangTable.add(Integer.valueOf(7));
			car.mSupportRecogLangTable.add(Integer.valueOf(12));
			car.mSupportRecogLangTable.add(Integer.valueOf(19));
			break;
		case 4:
			car.mSupportRecogLangTable.add(Integer.valueOf(9));
			car.mSupportRecogLangTable.add(Integer.valueOf(10));
			car.mSupportRecogLangTable.add(Integer.valueOf(23));
			car.mSupportRecogLangTable.add(Integer.valueOf(24));
			break;
		case 5:
			car.mSupportRecogLangTable.add(Integer.valueOf(8));
			car.mSupportRecogLangTable.add(Integer.valueOf(11));
			car.mSupportRecogLangTable.add(Integer.valueOf(17));
			car.mSupportRecogLangTable.add(Integer.valueOf(18));
			break;
		case 6:
			car.mSupportRecogLangTable.add(Integer.valueOf(21));
			car.mSupportRecogLangTable.add(Integer.valueOf(22));
			break;
		case 7:
			car.mSupportRecogLangTable.add(Integer.valueOf(14));
			break;
		case 8:
			car.mSupportRecogLangTable.add(Integer.valueOf(20));
			break;
		case 9:
			car.mSupportRecogLangTable.add(Integer.valueOf(15));
			break;
		case 10:
			car.mSupportRecogLangTable.add(Integer.valueOf(16));
			break;
		case 11:
			car.mSupportRecogLangTable.add(Integer.valueOf(13));
			break;
		case 0:
			car.mSupportRecogLangTable.add(Integer.valueOf(3));
			break;
		default:
			break;
		}
	}	

	
	/**
	 * Writes aJpgData as aFileName in the card image directory, replacing any existing file, and
	 * returns true on success. It returns false when storage is not writable, the data is null,
	 * the directory or file cannot be created, or an IOException occurs.
	 */
	public static boolean writeImageFile(Context context, String aFileName, byte[] aJpgData) {
		File ptrFile = null;
		boolean ret = false;
		if ( (hasStorageOnSDCard(context, true) == false) || (aJpgData == null) )
			return false;

		// A separator is prefixed to getStorageCardDirectory's result here and in the delete
		// helpers below, so writing and deleting use the same absolute form.
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(context);
		final File getDirectory = new File(getDirectoryName);
		if (!getDirectory.isDirectory())
			if (!getDirectory.mkdirs())
				return false;

		try {
			ptrFile = new File(getDirectoryName, aFileName);
			if (ptrFile != null && ptrFile.exists())
				ptrFile.delete();
			ret = ptrFile.createNewFile();
			if (!ret)
				return false;

			byte[] ptrData = aJpgData;
			// Data over 153,600 bytes (320 × 480) is decoded as RGB_565 and re-encoded as JPEG at
			// quality 50 before writing; smaller data is written byte for byte. The bitmap is
			// recycled once its bytes are in the stream.
			if (aJpgData.length > (320 * 480)) {
				Options opt = new Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap getBitmap = BitmapFactory.decodeByteArray(aJpgData, 0, aJpgData.length, opt);							
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				getBitmap.compress(CompressFormat.JPEG, 50, baos);
				ptrData = baos.toByteArray();	
				getBitmap.recycle();
			}
			FileOutputStream fos = new FileOutputStream(ptrFile);
			if (fos != null) {
				DataOutputStream dos = new DataOutputStream(fos);
				if (dos != null) {
					dos.write(ptrData);
					dos.close();
				}
				fos.close();
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Deletes <cardID>Photo.jpg from the card image directory when present; a missing file is not
	 * an error.
	 */
	public static void deletePhotoImageFile(Context context, String aCardID) throws IOException {
		final String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(context);
		String getFileName = aCardID + "Photo.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile.exists()) {
			ptrFile.delete();
		}
	}

	/**
	 * Removes one side's files: the side's JPEG (Front.jpg or Back.jpg) and its TF or TB file in
	 * the card image directory, the shared <cardID>_thumb.jpg in the thumbnail directory, and the
	 * bitmap-directory file named <cardID> for the front or <cardID>Rear for the rear. The
	 * thumbnail goes whichever side is deleted.
	 */
	public static void deleteImageFile(Context context, String aCardID, boolean aIsFront) throws IOException {
		final String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(context);
		final String getBinaryDirectoryName = File.separator + CommonUtility.getStorageBitmapDirectory(context);
		
		if (aIsFront) {
			String getFileName = aCardID + "Front.jpg";
			File ptrFile = new File(getDirectoryName, getFileName);
			if (ptrFile.exists())
				ptrFile.delete();

			getFileName = aCardID + "TF";		
			ptrFile = new File(getDirectoryName, getFileName);
			if (ptrFile.exists())
				ptrFile.delete();

			getFileName = aCardID + "_thumb.jpg";		
			String getDirectoryName1 = File.separator + CommonUtility.getThumbCardDirectory(context);
			ptrFile = new File(getDirectoryName1, getFileName);
			if (ptrFile.exists())
				ptrFile.delete();
			
			ptrFile = new File(getBinaryDirectoryName, aCardID + "");
			if (ptrFile.exists())
				ptrFile.delete();			
		} else {
			// rear
			String getFileName = aCardID + "Back.jpg";
			File ptrFile = new File(getDirectoryName, getFileName);
			if (ptrFile.exists())
				ptrFile.delete();

			getFileName = aCardID + "TB";
			ptrFile = new File(getDirectoryName, getFileName);
			if (ptrFile.exists())
				ptrFile.delete();

			getFileName = aCardID + "_thumb.jpg";		
			String getDirectoryName1 = File.separator + CommonUtility.getThumbCardDirectory(context);
			ptrFile = new File(getDirectoryName1, getFileName);
			if (ptrFile.exists())
				ptrFile.delete();
	
			ptrFile = new File(getBinaryDirectoryName, aCardID+"Rear");
			if (ptrFile.exists())
				ptrFile.delete();
		}
		
	}

	/**
	 * Removes every file kept for a card: both side JPEGs and TF/TB files, the thumbnail, then the
	 * photo and both binary files through the helpers below.
	 */
	public static void deleteImageFile(Context context, String aCardID) throws IOException {
		final String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(context);
		String getFileName = aCardID + "Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile.exists())
			ptrFile.delete();

		getFileName = aCardID + "Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile.exists())
			ptrFile.delete();
		
		getFileName = aCardID + "TF";		
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile.exists())
			ptrFile.delete();

		getFileName = aCardID + "TB";		
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile.exists())
			ptrFile.delete();
		
		getFileName = aCardID + "_thumb.jpg";		
		String getDirectoryName1 = File.separator + CommonUtility.getThumbCardDirectory(context);
		ptrFile = new File(getDirectoryName1, getFileName);
		if (ptrFile.exists())
			ptrFile.delete();
		
		deletePhotoImageFile(context, aCardID);
		deleteBinaryFile(context, aCardID);
	}
	
	/**
	 * Deletes <cardID> and <cardID>Rear from the bitmap directory, the same names the one-sided
	 * deleteImageFile removes.
	 */
	public static void deleteBinaryFile(Context context, String aCardID) throws IOException {
		final String getDirectoryName = File.separator + CommonUtility.getStorageBitmapDirectory(context);
		File ptrFile = new File(getDirectoryName, aCardID + "");
		if (ptrFile.exists())
			ptrFile.delete();
		
		ptrFile = new File(getDirectoryName, aCardID + "Rear");
		if (ptrFile.exists())
			ptrFile.delete();
	}

	/**
	 * True only when external storage is mounted, aIsRequireWriteAccess is true and
	 * checkFsWritable succeeds on the card image directory; with aIsRequireWriteAccess false the
	 * result is false even on mounted storage.
	 */
	public static boolean hasStorageOnSDCard(Context context, boolean aIsRequireWriteAccess) {
		boolean hasStorage = hasMountedSDCard(); // SDCard
		boolean writeStatus = false;
		if (hasStorage && aIsRequireWriteAccess) {
			String dir = getStorageCardDirectory(context);
			writeStatus = checkFsWritable(dir); // SDCard can write.
		}
		return writeStatus;
	}

	public static boolean checkFsWritable(String aDirectoryName) {
		// Creates the directory if needed, then reports whether it can be written.
		File ptrDirectory = new File(aDirectoryName);

		if (ptrDirectory == null || ptrDirectory.isDirectory() || ptrDirectory.mkdirs()) {
			return ptrDirectory.canWrite();
		}
		
		return false;
	}

	public static boolean hasMountedSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Same backup subpath as getStorageBackupDirectory(Context), but placed under aRootDirectory
	 * instead of the configured card data path.
	 */
	public static String getStorageBackupDirectory(Context context, String aRootDirectory) {
		return aRootDirectory + String.format(context.getResources().getString(R.string.editor_save_backup_path), Define.getLanguagePath(context));
	}
	
	
	/**
	 * SAVE IMAGE TO EXTERAL STORAGE
	 * @param context
	 * @param aCardModel
	 * @param aIsRear
	 * @param aIsClearBinary
	 */
	public static void saveImageToSDCard(Context context, WCXF_CardModel aCardModel, boolean aIsRear, boolean aIsClearBinary) {
		// When asked, first frees the native binary bitmap for the requested side and clears that
		// side's binarize flag; a side whose flag is already false makes no native call.
		Global car = (Global) context.getApplicationContext(); 
		if (aIsClearBinary) {
			if (aIsRear) {
				if (aCardModel.mWCCardRecogInfo.mIsRearBinarize) {
					JNISDK.FreeBinaryBitmap();
					aCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
				}
			} else {
				if (aCardModel.mWCCardRecogInfo.mIsFrontBinarize) {
					JNISDK.FreeBinaryBitmap();
					aCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
				}
			}
		}
		
		// Only the side chosen by aIsRear is handled, and only when its image bytes are present;
		// otherwise nothing more happens.
		String ptrFileName = aCardModel.mWCCardInfo.mCardID;
		String getFileName;
		if ( (aCardModel.mWCCardRecogInfo.mCardImageFront != null) && (aIsRear == false) ) {
			// A pending rotation is baked in: JpegBufferRotation writes the rotated JPEG to
			// <cardID>Front.jpg, readCardImage reloads the model's image, and both the stored
			// degree and the preview's rotate degree go back to 0 so a later save does not rotate
			// again.
			if (aCardModel.mWCCardRecogInfo.mCardImageFrontDegree != 0) {
				getFileName = getStorageCardDirectory(context) + File.separator + ptrFileName + "Front.jpg";
				JNISDK.JpegBufferRotation(aCardModel.mWCCardRecogInfo.mCardImageFront, aCardModel.mWCCardRecogInfo.mCardImageFrontDegree, getFileName.getBytes());		
				WCXF_Utility.readCardImage(context, aCardModel, aIsRear);
				aCardModel.mWCCardRecogInfo.mCardImageFrontDegree = 0;
				car.mImagePreviewControl.mRotateDegree = 0;
			}					
			// The card's sync record, when one exists, is marked changed: modified time now,
			// status 1, front ETag emptied.
			SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(context, true);
			SyncEntry getSync = SyncUtility.querySyncContact(context, mySQL, aCardModel.mWCCardInfo.mCardID);
			if (getSync != null) {
				getSync.mModifiedTime = DateUtility.getSyncNowDate();
				getSync.mStatus = 1;
				// An action of 0 becomes 2 when no Google ID is stored and 1 when one is; any
				// other action is kept.
				if (getSync.mAction == 0) {
					if ( (getSync.mGoogleID == null) || (getSync.mGoogleID.length() == 0) ) {
						getSync.mAction = 2;
					} else {
						getSync.mAction = 1;
					}
				}
				getSync.mFrontETag = "";
				SyncUtility.updateSyncContactByLocal(context, mySQL, getSync);			
			}
			// save thumb nail image to sdcard
			BitmapUtility.doThumbForData(context, aCardModel.mWCCardRecogInfo.mCardImageFront, aCardModel.mWCCardInfo.mCardID);
		}
		else if ( (aCardModel.mWCCardRecogInfo.mCardImageRear != null) &&  (aIsRear == true)) {
			// Rear counterpart of the front branch, writing <cardID>Back.jpg and emptying the rear
			// ETag; unlike the front, no thumbnail is made.
			if (aCardModel.mWCCardRecogInfo.mCardImageRearDegree != 0) {
				getFileName = getStorageCardDirectory(context) + File.separator + ptrFileName + "Back.jpg";
				JNISDK.JpegBufferRotation(aCardModel.mWCCardRecogInfo.mCardImageRear, aCardModel.mWCCardRecogInfo.mCardImageRearDegree, getFileName.getBytes());		
				WCXF_Utility.readCardImage(context, aCardModel, aIsRear);
				aCardModel.mWCCardRecogInfo.mCardImageRearDegree = 0;
				car.mImagePreviewControl.mRotateDegree = 0;
			}	
			SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(context, true);		
			SyncEntry getSync = SyncUtility.querySyncContact(context, mySQL, aCardModel.mWCCardInfo.mCardID);
			if (getSync != null) {
				getSync.mModifiedTime = DateUtility.getSyncNowDate();
				getSync.mStatus = 1;
				if (getSync.mAction == 0) {
					if ((getSync.mGoogleID == null) || (getSync.mGoogleID.length() == 0) ) {
						getSync.mAction = 2;
					} else {
						getSync.mAction = 1;
					}
				}
					
				getSync.mRearETag = "";
				SyncUtility.updateSyncContactByLocal(context, mySQL, getSync);			
			}
		}
	}	
	
	/**
	 * Joins selected card values into one text, each non-empty value followed by a newline. Index
	 * 0 selects field type 1, 1 type 2, 2 type 6 subtypes 601 and 602 (work and home in
	 * doExportAction's phone mapping), 3 subtypes 607 and 608 (work and home fax), 4 subtype 603
	 * (mobile), 5 type 3, 6 type 7, 7 type 8; aIsAll selects all eight.
	 */
	public static String getSelectedFieldValues(Context context, boolean[] aFieldCheckStatus, String aCardID, boolean aIsAll) 
	{
		String sms_message = "";
		// With aIsAll false and a non-null array, aFieldCheckStatus needs at least eight entries,
		// since every index up to 7 is read; nothing selected gives an empty string.
		for (int i=0; i < 8; i++) {
			if ((aFieldCheckStatus != null && aFieldCheckStatus[i]) || aIsAll) {
				if (i == 0) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 1, -1);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 1) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 2, -1);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 2) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 6, 601);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
					getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 6, 602);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 3) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 6, 607);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
					getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 6, 608);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 4) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 6, 603);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 5) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 3, -1);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 6) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 7, -1);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				} else if (i == 7) {
					String getFieldValue = WCXF_Utility.querySpecificField(context, aCardID, 8, -1);
					if (getFieldValue.length() > 0)
						sms_message += getFieldValue + "\n";
				}
			}
		}
		return sms_message;
	}
	
	/**
	 * Each directory getter here joins PreferenceInfo's card data path with a format string
	 * resource filled with Define.getLanguagePath, so changing the data path preference moves all
	 * of them together.
	 */
	public static String getThumbCardDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_thumb_path), Define.getLanguagePath(context));
	}
	
	public static String getStorageCardDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_image_path), Define.getLanguagePath(context));
	}	
	
	public static String getStorageWcxfDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_wcxf_path), Define.getLanguagePath(context));
	}			
	
	public static String getStorageBackupDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_backup_path), Define.getLanguagePath(context));
	}
	
	public static String getStorageVCardDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_vcard_path), Define.getLanguagePath(context));
	}		
	
	public static String getStorageRootDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_root_path), Define.getLanguagePath(context));
	}
	
	public static String getStorageTmpDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_tmp_path), Define.getLanguagePath(context));
	}		
	
	public static String getStorageBitmapDirectory(Context context) {
		return PreferenceInfo.getInstance().getCardDataPathValue(context) + 
		String.format(context.getResources().getString(R.string.editor_save_bitmap_path), Define.getLanguagePath(context));
	}		
	
	public static String getStorageRootDirectory(Context context, String aDirectory) {
		return aDirectory + 
		String.format(context.getResources().getString(R.string.editor_save_root_path), Define.getLanguagePath(context));
	}

	/**
	 * Free bytes at the card data path: available block count times block size, e.g. 10,000 blocks
	 * of 4096 bytes gives 40,960,000. Both values are held as long before multiplying, so large
	 * volumes do not overflow int.
	 */
	public static long getAvailableExternalMemorySize(Context context) {
		File file = new File(PreferenceInfo.getInstance().getCardDataPathValue(context));
		StatFs stat = new StatFs(file.getPath());
		long blockSize = stat.getAvailableBlocks();
		long availableBlocks = stat.getBlockSize();
		return availableBlocks * blockSize;
	}
	
	/**
	 * Creates each data directory (images, WCXF, backup, vCard, temp, bitmap, thumbnails) with
	 * mkdirs when it is not already a directory; failures are ignored, so code that needs a
	 * directory still has to check it.
	 */
	public static void    mkdir(Context context) {
		// Create imagepath
		String directoryName = getStorageCardDirectory(context);
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}

		// Create wcxf folder
		directoryName = getStorageWcxfDirectory(context);
		directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}	
		
		// Create backup folder
		directoryName = getStorageBackupDirectory(context);
		directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}	
		
		// Create vcard folder
		directoryName = getStorageVCardDirectory(context);
		directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}	
		
		// Create tmp folder
		directoryName = getStorageTmpDirectory(context);
		directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}	
		
		// Create bitmap folder
		directoryName = getStorageBitmapDirectory(context);
		directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
		
		// Create thumb folder
		directoryName = getThumbCardDirectory(context);
		directory = new File(directoryName);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}		
	}
	
	
	/**
	 * Uses mkdir, so the temp directory is created only when its parent already exists, while
	 * mkdir(Context) creates the whole chain. Any exception is swallowed.
	 */
	public static void makeTempDirectory(Context context) {
	    try {
	      String getFilePath = getStorageTmpDirectory(context);
	      File ptrFile = new File(getFilePath);
	      if (!ptrFile.exists()) {
	        ptrFile.mkdir();
	      }
	    } catch (Exception e) {
	    	; // Do nothing.
	    }
	}

	
	/**
	 * A .nomedia file in the root directory tells the Android media scanner to skip that tree,
	 * keeping card images out of gallery apps; an existing file is left alone.
	 */
	public static void createNomediaFile(Context context) {
		String getFilePath = getStorageRootDirectory(context) + File.separator + ".nomedia";
		File getFileName = new File(getFilePath);
		
		if (getFileName != null && getFileName.exists() == false) {
			try {
				getFileName.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}			
	}	
	
	/**
	 * Path types 0 to 4 select the image, WCXF, vCard, backup or temp directory. Example: type 2,
	 * name "card1", extension ".vcf" gives <vCard dir>/card1.vcf. Any other type leaves the prefix
	 * null, which string concatenation writes as the text null.
	 */
	public static String getAbsoluteFileName(Context context, int aPathType, String aFileName, String aExtensionString) {
		String getAbsoluteFileName = null;
		
		switch (aPathType) {
		case 0:
			getAbsoluteFileName = getStorageCardDirectory(context);
			break;
		case 1:
			getAbsoluteFileName = getStorageWcxfDirectory(context);
			break;
		case 2:
			getAbsoluteFileName = getStorageVCardDirectory(context);
			break;			
		case 3:
			getAbsoluteFileName = getStorageBackupDirectory(context);
			break;
		case 4:
			getAbsoluteFileName = getStorageTmpDirectory(context);
			break;	
		}	
		
		return getAbsoluteFileName + File.separator + aFileName + aExtensionString;
	}
	
	/**
	 * True when export to system contacts is on, through Global or the preference, and the stored
	 * target account exists neither as the owner of a contact group nor as a device account.
	 */
	public static boolean updateAccountData(Activity activity) {
		Global car = (Global) activity.getApplicationContext();
		return (car.mExportToSystemFromContact || PreferenceInfo.getInstance().getExportToSystemValue()) && 
				(checkLocalAccount(activity, 
								   PreferenceInfo.getInstance().getTargetAccountName(activity), 
								   PreferenceInfo.getInstance().getTargetAccountType(activity), 
								   PreferenceInfo.getInstance().getTargetAccountCategory(activity)) == false) &&
				(checkAccountIsExist(activity,
						   			 PreferenceInfo.getInstance().getTargetAccountName(activity), 
						   			 PreferenceInfo.getInstance().getTargetAccountType(activity), 
						   			 PreferenceInfo.getInstance().getTargetAccountCategory(activity)) == false);
	}
	
	
	/**
	 * True when some contact group row has exactly this account type and name; rows with a null
	 * type or name are passed over.
	 */
	public static boolean checkLocalAccount(Activity activity, String aAccountName, String aAccountType, String aAccountCategory) {
		String[] GROUP_PROJECTION = {
				Groups.ACCOUNT_TYPE,  /* 0 */
				Groups.ACCOUNT_NAME,  /* 1 */
				Groups.TITLE         /* 2 */
		};
		
		Cursor getCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI, 
				GROUP_PROJECTION,
				null,
				null,
				Groups.ACCOUNT_TYPE);
		
		if (getCursor != null) {
			while (getCursor.moveToNext()) {
				if(getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aAccountType) == 0 &&
				   getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0) {
					getCursor.close();
					return true;
				}
			}
			getCursor.close();		
		}

		return false;
	}
	
	/**
	 * Finds a device account of aAccountType named aAccountName. For com.google the match also
	 * needs aAccountCategory among that account's group titles, via checkCategoryIsExist; other
	 * types count as found on the name alone.
	 */
	public static boolean checkAccountIsExist(Activity activity, String aAccountName, String aAccountType, String aAccountCategory) {
		AccountManager getAccountManager = AccountManager.get(activity);
		if (getAccountManager != null) {
			Account[] getAccounts = getAccountManager.getAccountsByType(aAccountType);
			for (Account getAccount:getAccounts) {
				if (getAccount.name.compareTo(aAccountName) == 0) {
					return (aAccountType.compareTo("com.google") == 0)? checkCategoryIsExist(activity, aAccountName, aAccountCategory) :  true;
				}
			}
		}		
		
		return false;
	}

	/**
	 * Searches the com.google group rows of aAccountName for a title equal to aAccountCategory,
	 * passing over "Starred in Android". replace removes each "System Group:" but not the space
	 * after it, so "System Group: Friends" is compared as " Friends".
	 */
	public static boolean checkCategoryIsExist(Activity activity, String aAccountName, String aAccountCategory) {
		
		String[] GROUP_PROJECTION = {
				Groups.ACCOUNT_TYPE,  /* 0 */
				Groups.ACCOUNT_NAME,  /* 1 */
				Groups.TITLE         /* 2 */
		};
		
		Cursor getCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI, 
				GROUP_PROJECTION,
				null,
				null,
				Groups.ACCOUNT_TYPE);		
		if (getCursor != null) {
			while (getCursor.moveToNext()) {
				if (getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo("com.google") == 0) {
					if (getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0) {
						if (getCursor.getString(2) != null && getCursor.getString(2).compareTo("Starred in Android") != 0) {
							final String getCategory = getCursor.getString(2).replace("System Group:", "");
							if (getCategory.compareTo(aAccountCategory) == 0) {
								getCursor.close();
								return true;
							}
						}
					}
				}
			}
			
			getCursor.close();
		}
			
		return false;
	}	
	
	/**
	 * Takes the first device account whose type is com.google, ignoring case, as export target,
	 * with the localcontact_none category and LOCAL_CATEGORY_INDEX as its ID. With no such account
	 * the stored target is left unchanged.
	 */
	public static void setDefaultAccount(Context context) {
		AccountManager getAccountManager = AccountManager.get(context);
		if (getAccountManager != null) {
			Account[] getAccounts = getAccountManager.getAccounts();
			for (Account getAccount:getAccounts) {
				if (getAccount.type.compareToIgnoreCase("com.google") == 0){
					PreferenceInfo.getInstance().setTargetAccountName(context, getAccount.name);
					PreferenceInfo.getInstance().setTargetAccountType(context, getAccount.type);
					PreferenceInfo.getInstance().setTargetAccountCategory(context, context.getResources().getString(R.string.localcontact_none));
					PreferenceInfo.getInstance().setTargetAccountCategoryID(context, LOCAL_CATEGORY_INDEX);
						
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the cursor position, in _ID order, of the first non-deleted group whose account type
	 * matches, trying aLocalType entries in array order, so an earlier type wins even when a later
	 * one appears first. The position counts every row, matched or not, so getAccountExpandList
	 * can reuse it with moveToPosition on a query with the same projection and sort; -1 means no
	 * match or no cursor.
	 */
	private static int getLocalTypeIndexOnGroup(Activity activity, String[] aLocalType) {
		if (aLocalType != null && aLocalType.length > 0) {
			Cursor getCursor = activity.getContentResolver().query(
					Groups.CONTENT_URI, 
					GROUP_PROJECTION,
					null,
					null,
					Groups._ID);
			
			if (getCursor != null) {
				for (int i=0; i<aLocalType.length; i++) {
					int index = 0;
					// Rewinding before each type lets every type scan the whole cursor.
					getCursor.moveToPosition(-1);	
					while (getCursor.moveToNext()) {
						if(getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aLocalType[i]) == 0 &&
								getCursor.getLong(GROUP_DELETED_INDEX) == 0) {
							getCursor.close();
							return index;
						}
						index++;
					}	
				}
				getCursor.close();
			}	
		}
		return -1;
	}	
	

	/**
	 * Fills parallel title and ID lists with the groups of one account. With aLocal, a
	 * localcontact_none / LOCAL_CATEGORY_INDEX entry goes first and groups whose account name is
	 * pcsc also qualify. Deleted groups are skipped, and the lists never end up empty: with
	 * nothing found the none entry is added.
	 */
	private static void getCategory(Activity activity, String aAccountName, String aAccountType, List<String> aCategory, List<Long> aCategoryIDList, boolean aLocal) {
		if (aLocal) {
			aCategory.add(activity.getResources().getString(R.string.localcontact_none));
			aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
		}
		
		if (aAccountName != null && aAccountType != null) {
		
			Cursor getCursor = activity.getContentResolver().query(
					Groups.CONTENT_URI, 
					GROUP_PROJECTION,
					null,
					null,
					Groups._ID);
			
			if (getCursor != null) {
				while (getCursor.moveToNext()) {
					if ( ( (getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0 &&
							 aAccountType.equals(getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX))) ||
						    (aLocal && (getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo("pcsc") == 0)) ) 
						   && getCursor.getLong(GROUP_DELETED_INDEX) == 0) {  
						String getTitle = getCursor.getString(GROUP_TITLE_INDEX);
						if (getTitle != null) {
							// Only a leading "System Group: " prefix, space included, is removed
							// here, so "System Group: Coworkers" is listed as "Coworkers".
							if (getCursor.getString(GROUP_TITLE_INDEX).startsWith("System Group: ")) {
								getTitle = getCursor.getString(GROUP_TITLE_INDEX).replaceFirst("System Group: ", "");		
							}
							
							// The exclusions test the raw title from the cursor, not the stripped
							// one.
							if (getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Starred in Android") != 0 &&
								getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Frequent Contacts") != 0 &&
								!getCursor.getString(GROUP_TITLE_INDEX).startsWith("Favorite_")) {
								aCategory.add(getTitle);
								aCategoryIDList.add(getCursor.getLong(GROUP_ID_INDEX));								
							}
						}
					}			
				}
				getCursor.close();
			}	
		}
				
		
		// This entry is added only when nothing else was added, so aLocal callers already hold the
		// none entry and skip it.
		if (aCategory.size() == 0) {
			aCategory.add(activity.getResources().getString(R.string.localcontact_none));
			aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
		}
	}
	
	/**
	 * Clears the stored export target (name, type and category, with LOCAL_CATEGORY_INDEX as ID)
	 * when no device account matches both its name and type ignoring case; a match leaves
	 * everything as stored.
	 */
	public static void checkExportAccount(Context context) {
		String getCurrentAccount = PreferenceInfo.getInstance().getTargetAccountName(context);
		String getCurrentType = PreferenceInfo.getInstance().getTargetAccountType(context);
		
		boolean hasFound = false;
		
		AccountManager getAccountManager = AccountManager.get(context);
		if (getAccountManager != null) {
			Account[] getAccounts = getAccountManager.getAccounts();
			if (getAccounts != null) {
				for (int i=0; i<getAccounts.length; i++) {
					if (getCurrentAccount.compareToIgnoreCase(getAccounts[i].name) == 0 && getCurrentType.compareToIgnoreCase(getAccounts[i].type) == 0) {
						hasFound = true;
						break;
					}
				}
			}
		}
		
		if (!hasFound) {
			PreferenceInfo.getInstance().setTargetAccountName(context, "");
			PreferenceInfo.getInstance().setTargetAccountType(context, "");
			PreferenceInfo.getInstance().setTargetAccountCategory(context, "");
			PreferenceInfo.getInstance().setTargetAccountCategoryID(context, LOCAL_CATEGORY_INDEX);
		}
	}	
	
	/**
	 * Case-insensitive search for a com.google device account named aCloudEmail.
	 */
	public static boolean checkCloudAccount(Context context, String aCloudEmail) {
		boolean hasFound = false;
		
		AccountManager getAccountManager = AccountManager.get(context);
		if (getAccountManager != null) {
			Account[] getAccounts = getAccountManager.getAccounts();
			if (getAccounts != null) {
				for (int i=0; i<getAccounts.length; i++) {
					if (aCloudEmail.compareToIgnoreCase(getAccounts[i].name) == 0 && "com.google".compareToIgnoreCase(getAccounts[i].type) == 0) {
						hasFound = true;
						break;
					}
				}
			}
		}
		
		return hasFound;
	}		
	
	/**
	 * Fills four parallel lists for an account/category picker and returns the stored export
	 * target's position in them. Entry 0 is the local account, named from resources unless a
	 * device account or contact group of an IDS_LOCAL_TYPE_ARRAY type supplies a real name and
	 * type, with categories from getCategory. Then come device accounts whose type is in
	 * ACCOUNT_TYPE_ARRAY, in that array's order, except the one saved in setting 100, each with
	 * getGmailCategory categories. A null activity returns -1.
	 */
	public static int getAccountExpandList(Activity activity, ArrayList<String> aAccountNameList, ArrayList<String> aAccountTypeList, ArrayList<List<String>> aCategoryList, ArrayList<List<Long>> aCategoryIDList) {
		int getOrder = 0;
		if (activity == null) 
			return -1;
		
		String getLocalName = activity.getResources().getString(R.string.localcontact_name);		
		String getLocalType = activity.getResources().getString(R.string.localcontact_type);
		
		List<String> myLocalCategory = new ArrayList<String>();
		List<Long> myLocalCategoryID = new ArrayList<Long>();
		aAccountNameList.add(getLocalName);
		aAccountTypeList.add(getLocalType);		
		
		String[] getLocalTypeArray = activity.getResources().getStringArray(R.array.IDS_LOCAL_TYPE_ARRAY);
		
		// find index on account
		int index = getLocalTypeIndexOnAccount(activity, getLocalTypeArray);

		if (index != -1) {
			AccountManager getAccountManager = AccountManager.get(activity);
			if (getAccountManager != null) {
				Account[] getAccounts = getAccountManager.getAccounts();	
				if (getAccounts != null) {
					// The index came from getLocalTypeIndexOnAccount's own getAccounts call and is
					// used on a fresh array, so it relies on the account order being the same in
					// both calls.
					getLocalName = getAccounts[index].name;
					getLocalType = getAccounts[index].type;			
				}
			}			
		} else {
			// find index on group
			index = getLocalTypeIndexOnGroup(activity, getLocalTypeArray);
			if (index != -1) {
				Cursor getCursor = activity.getContentResolver().query(
						Groups.CONTENT_URI, 
						GROUP_PROJECTION,
						null,
						null,
						Groups._ID);			
				if (getCursor != null) {
					// Same projection and sort as getLocalTypeIndexOnGroup, so the position points
					// at the matching row.
					getCursor.moveToPosition(index);
					getLocalName = getCursor.getString(GROUP_ACCOUNT_NAME_INDEX);
					getLocalType = getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX);
					getCursor.close();
				}	
			}
		}
	
		getCategory(activity, getLocalName, getLocalType, myLocalCategory, myLocalCategoryID, true);
		aCategoryList.add(myLocalCategory);
		aCategoryIDList.add(myLocalCategoryID);		
		
		// The account saved in setting 100 is kept out of the list, compared ignoring case against
		// each account name.
		String getSyncAccount = MySettingUtility.queryMySetting(activity, null, 100);
		int count = 0;
		AccountManager getAccountManager = AccountManager.get(activity);
		if (getAccountManager != null) {	
			String[] getAccountArray = activity.getResources().getStringArray(R.array.ACCOUNT_TYPE_ARRAY);
			if (getAccountArray != null && getAccountArray.length > 0) {
				for (int i=0; i<getAccountArray.length; i++) {
					Account[] getAccounts = getAccountManager.getAccounts();
					for (Account ptrAccount:getAccounts) {				
						if (ptrAccount.type.compareTo(getAccountArray[i]) == 0 && !(getSyncAccount.equalsIgnoreCase(ptrAccount.name))) {
							count++;
							aAccountNameList.add(ptrAccount.name);
							aAccountTypeList.add(ptrAccount.type);							
							List<String> myCategory = new ArrayList<String>();
							List<Long> myCategoryID = new ArrayList<Long>();
							getGmailCategory(activity, ptrAccount.name, ptrAccount.type, myCategory, myCategoryID);						
							String getTargetName = PreferenceInfo.getInstance().getTargetAccountName(activity);
							String getTargetType = PreferenceInfo.getInstance().getTargetAccountType(activity);
							// count is the 1-based position among added accounts, equal to the
							// index in aAccountNameList because entry 0 is local. Example: A and B
							// added, target B, returns 2 and aAccountNameList.get(2) is B. 0 means
							// the target is the local entry or not listed, and only the first
							// match is kept.
							if (getOrder == 0 && getTargetName != null && getTargetName.compareTo(ptrAccount.name) == 0 &&
								getTargetType != null && getTargetType.compareTo(ptrAccount.type) == 0) {
								getOrder = count;
							}
							aCategoryList.add(myCategory);
							aCategoryIDList.add(myCategoryID);
						}
					}
				}
			}
		}		
		
		return getOrder;
	}	
	
	/**
	 * Collects names of device accounts whose type appears in BUY_ACCOUNT_TYPE_ARRAY, grouped in
	 * that array's order; a null activity adds nothing.
	 */
	public static void getAccountExpandList(Activity activity, ArrayList<String> aAccountNameList) {
		if (activity == null)
			return;
		
		AccountManager getAccountManager = AccountManager.get(activity);
		if (getAccountManager != null) {	
			String[] getAccountArray = activity.getResources().getStringArray(R.array.BUY_ACCOUNT_TYPE_ARRAY);
			if (getAccountArray != null && getAccountArray.length > 0) {
				for (int i=0; i<getAccountArray.length; i++) {
					Account[] getAccounts = getAccountManager.getAccounts();
					if (getAccounts != null) {
						for (Account ptrAccount:getAccounts) {
							if (ptrAccount.type.compareTo(getAccountArray[i]) == 0) {
								aAccountNameList.add(ptrAccount.name);
							}
						}
					}
				}
			}
		}
	}	
	
	/**
	 * True as soon as any device account has a type listed in BUY_ACCOUNT_TYPE_ARRAY.
	 */
	public static boolean isExistGoogleAccount(Activity activity) {
		if (activity == null)
			return false;
		
		AccountManager getAccountManager = AccountManager.get(activity);
		if (getAccountManager != null) {	
			String[] getAccountArray = activity.getResources().getStringArray(R.array.BUY_ACCOUNT_TYPE_ARRAY);
			if (getAccountArray != null && getAccountArray.length > 0) {
				for (int i=0; i<getAccountArray.length; i++) {
					Account[] getAccounts = getAccountManager.getAccounts();
					for (Account ptrAccount:getAccounts) {
						if (ptrAccount.type.compareTo(getAccountArray[i]) == 0) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}		
	
	
	/**
	 * Fills parallel title and ID lists for one account, starting with localcontact_none and
	 * LOCAL_CATEGORY_INDEX. Rows match on account name whatever their type, deleted rows are not
	 * filtered out unlike in getCategory, "Starred in Android" is passed over, and "System Group:"
	 * is removed from titles without the following space.
	 */
	private static void getGmailCategory(Activity activity, String aAccountName, String aAccountType, List<String> aCategory, List<Long> aCategoryIDList) {
		String[] GROUP_PROJECTION = {
				Groups.ACCOUNT_TYPE,  /* 0 */
				Groups.ACCOUNT_NAME,  /* 1 */
				Groups.TITLE, /* 2 */
				Groups._ID    /* 3 */
		};		
		aCategory.add(activity.getResources().getString(R.string.localcontact_none));
		Long getCategoryID = new Long(LOCAL_CATEGORY_INDEX.longValue());
		aCategoryIDList.add(getCategoryID);
		Cursor getCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI, 
				GROUP_PROJECTION,
				null,
				null,
				Groups.ACCOUNT_TYPE);
		if (getCursor != null) {
			while (getCursor.moveToNext()) {
				if(getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0 &&
				   getCursor.getString(2) != null && getCursor.getString(2).compareTo("Starred in Android") != 0) {
					aCategory.add(getCursor.getString(2).replace("System Group:", ""));
					aCategoryIDList.add(getCursor.getLong(3));
				}	
			}
			
			getCursor.close();
		}	
	}	
	
	/**
	 * Returns 1, 2 or 3 for a special model, else 0. One particular Build.MODEL value maps
	 * straight to index 2, giving 3; otherwise the first device account whose type equals a
	 * SPECIAL_MODEL_ARRAY entry gives that entry's index, so 0 gives 1, 1 gives 2, 2 gives 3, and
	 * an index of 3 or more gives 0.
	 */
	public static int getDeviceModel(Activity activity) {
		int nModel = 0;
		String SpecialModel[] = activity.getResources().getStringArray(R.array.SPECIAL_MODEL_ARRAY);
		int index = 0;
		boolean bFound = false;
		if (Build.MODEL.compareToIgnoreCase("DROID PRO") == 0) {
			index = 2;
			bFound = true;			
		} else {
			AccountManager accountManager = AccountManager.get(activity);
			Account[] accounts = accountManager.getAccounts();
			for (Account account : accounts) {
				// bFound stops the search after the first account that matches any entry.
				if (SpecialModel != null && SpecialModel.length > 0 && !bFound) {
					for (int nSpecialIndex = 0; nSpecialIndex < SpecialModel.length; nSpecialIndex++) {
						if (account.type.compareTo(SpecialModel[nSpecialIndex]) == 0) {
							index = nSpecialIndex;
							bFound = true;
							break;
						}
					}
				}
			}
		}	
		
		if (bFound) {
			switch (index) {
				case 0:
					nModel = 1;
					break;
				case 1:
					nModel = 2;
					break;
				case 2:
					nModel = 3;
					break;
			}		
		}
		
		return nModel;
	}
	
	/**
	 * Account at position index in getAccounts() order; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Account getMotoModelAccount(Activity activity, int index) {
		AccountManager accountManager = AccountManager.get(activity);
		Account[] accounts = accountManager.getAccounts();
		return accounts[index];
	}
	
	/**
	 * Position in getAccounts() of the first account of this exact type, or -1; doExportToContact
	 * passes it to getMotoModelAccount, which reads the same array order.
	 */
	public static int findDroidXLocalAccount(Activity activity) {
		AccountManager getAccountManager = AccountManager.get(activity);
		Account[] getAccounts = getAccountManager.getAccounts();
		for (int i=0; i<getAccounts.length; i++) {
			if (getAccounts[i].type.equals("com.motorola.android.buacontactadapter")) {
				return i;
			}
		}		
		return -1;
	}	
	
	/**
	 * Same search as findDroidXLocalAccount for a second fixed account type; doExportToContact
	 * falls back to position 1 on -1.
	 */
	public static int findDroidXExchangeAccount(Activity activity) {
		AccountManager getAccountManager = AccountManager.get(activity);
		Account[] getAccounts = getAccountManager.getAccounts();
		for (int i=0; i<getAccounts.length; i++) {
			if (getAccounts[i].type.equals("com.motorola.blur.provider.activesync")) {
				return i;
			}
		}		
		return -1;
	}	

	/**
	 * The cursor is read with this class's index constants, so GROUP_PROJECTION must use
	 * the same column order. A row matches only when SYNC1 is 0, so the result is 0 or -1.
	 */
	public static Long getMotoBlurLocalID(Activity activity, String blur_type) {
		Long groupID = (long)-1;
		Cursor getCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI, 
				GROUP_PROJECTION,
				null,
				null,
				Groups._ID);
		if (getCursor != null) {
			while (getCursor.moveToNext()) {
				if(getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(blur_type) == 0) {
					if(getCursor.getLong(GROUP_SYNC1_INDEX) == 0) {
						groupID = getCursor.getLong(GROUP_SYNC1_INDEX);
						break;
					}
				}
			}
			getCursor.close();
		}	
		return groupID;	
	}
	
	/**
	 * Scans non-deleted groups for a title T such that blur_name starts with T followed by a
	 * colon, e.g. title Work matches "Work:mail". There is no break, so the last matching row in
	 * _ID order supplies SYNC1; -1 when none match.
	 */
	public static Long getMotoDefyGroupID(Activity activity, String blur_name, String blur_type) {
		Long getGroupID = -1L;
		Cursor getCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI,
				GROUP_PROJECTION,
				null,
				null,
				Groups._ID);
		if (getCursor != null) {
			while (getCursor.moveToNext()) {
				if(getCursor.getLong(GROUP_DELETED_INDEX) == 0) {
					if (getCursor.getString(GROUP_TITLE_INDEX) != null) {
						if (blur_name.startsWith(getCursor.getString(GROUP_TITLE_INDEX)+":")) {								
							getGroupID = getCursor.getLong(GROUP_SYNC1_INDEX);
						}
					}
				}
			}
			getCursor.close();			
		}
		
		return getGroupID;
	}	

	/**
	 * Number of device accounts of one exact type; doExportToContact uses the group-based ID from
	 * getMotoDroidExchangeID when it is 1.
	 */
	public static int getMotoDroidExchangeCount(Activity activity) {
		int nCount = 0;
		AccountManager getAccountManager = AccountManager.get(activity);
		if (getAccountManager != null) {
			Account[] getAccounts = getAccountManager.getAccounts();
			for (Account getAccount:getAccounts) {
				if (getAccount.type.compareTo("com.motorola.blur") == 0) {
					nCount++;
				}
			}
		}
		
		return nCount;
	}	

	/**
	 * Starts at 1 and takes SYNC1, column 4 of this local projection, from group rows of one fixed
	 * account type; the last such row with a non-null SYNC1 wins. SYNC1 text that is not a decimal
	 * long makes Long.valueOf throw NumberFormatException to the caller.
	 */
	public static Long getMotoDroidExchangeID(Activity activity) {
		Long sync_id = 1L;
		String[] GROUP_PROJECTION = {
			Groups.ACCOUNT_TYPE,  /* 0 */
			Groups.ACCOUNT_NAME,  /* 1 */
			Groups.TITLE,         /* 2 */
			Groups._ID,	          /* 3 */
			Groups.SYNC1,         /* 4 */
			Groups.SYNC3          /* 5 */
		};
		
		Cursor ptrCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI, 
				GROUP_PROJECTION,
				null, 
				null,
				Groups._ID);
		if (ptrCursor != null) {
			while (ptrCursor.moveToNext()) {
				if ("com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE".equalsIgnoreCase(ptrCursor.getString(GROUP_ACCOUNT_TYPE_INDEX))) {
					if (ptrCursor.getString(4) != null) {
						sync_id =  Long.valueOf(ptrCursor.getString(4));
					}
				}
			}
			ptrCursor.close();
		}		
		
		return sync_id;
	}
	
	/**
	 * With bSetting, looks up blur_name ignoring case in the eight stored EAS slots and returns
	 * that slot's ID, or -1. Otherwise counts from -1, starting after the first credentials-type
	 * account, and counts the matching account before stopping. Example: [X, creds, A, B] with
	 * target B gives 0 at A and 1 at B, returning 1; a target before the credentials account
	 * returns -1.
	 */
	public static Long getMotoDroidAccountID(Activity activity, String blur_name, String blur_type, boolean bSetting) {
		Long getOrder = -1L;
		
		if (bSetting) {
			for (int i=0; i<8; i++) {
				if (PreferenceInfo.getInstance().getEASAccountName(activity, i) != null && blur_name.compareToIgnoreCase(PreferenceInfo.getInstance().getEASAccountName(activity, i)) == 0) {
					getOrder = PreferenceInfo.getInstance().getEASAccountID(activity, i);
					break;
				}				
			}
		} else {
			boolean bCount = false;
			AccountManager getAccountManager = AccountManager.get(activity);
			if (getAccountManager != null) {
				Account[] getAccounts = getAccountManager.getAccounts();
				for (Account getAccount:getAccounts) {
					if (bCount) {
						getOrder++;
					}
					
					if (getAccount.type.compareToIgnoreCase("com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE") == 0) {
						bCount = true;	
					}
					
					if (getAccount.type.compareTo(blur_type) == 0 && getAccount.name.compareTo(blur_name) == 0) {
						break;
					}				
				}
			}		
		}
		return getOrder;		
	}
	
	/**
	 * _ID of the first non-deleted group whose account type equals aBlur_type, or
	 * LOCAL_CATEGORY_INDEX when none.
	 */
	public static Long getMotoDroidGroupID(Activity aActivity, String aBlur_name, String aBlur_type) {
		Long getGroupID = LOCAL_CATEGORY_INDEX;
		Cursor ptrCursor = aActivity.getContentResolver().query(
				Groups.CONTENT_URI,
				GROUP_PROJECTION,
				null,
				null,
				Groups._ID);	
		if (ptrCursor != null) {
			while (ptrCursor.moveToNext()) {
				if(ptrCursor.getLong(GROUP_DELETED_INDEX) == 0) {
					if (ptrCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null) {
						if(aBlur_type.compareTo(ptrCursor.getString(GROUP_ACCOUNT_TYPE_INDEX)) == 0) {
							getGroupID = ptrCursor.getLong(GROUP_ID_INDEX);
							break;
						}
					}
				}
			}
			ptrCursor.close();
		}
		
		return getGroupID; 
	}
	
	/**
	 * Position in getAccounts() of the first account of the earliest-listed type in aLocalType; -1
	 * when nothing matches or the array is null or empty.
	 */
	private static int getLocalTypeIndexOnAccount(Activity activity, String[] aLocalType) {
		AccountManager getAccountManager = AccountManager.get(activity);
		if (aLocalType != null && aLocalType.length > 0) {
			for (int i=0; i<aLocalType.length; i++) {
				int index = 0;
				Account[] getAccounts = getAccountManager.getAccounts();
				for (Account getAccount:getAccounts) {
					if(getAccount.type.compareTo(aLocalType[i]) == 0) {
						return index;
					}	
					index++;
				}					
			}
		}
		return -1;
	}
	
	/**
	 * True when the stored target account type equals some entry of aLocalType exactly.
	 */
	public static boolean isCheckLocalType(Activity activity, String[] aLocalType) {
		String getLocalType = PreferenceInfo.getInstance().getTargetAccountType(activity);
		if (aLocalType != null && getLocalType != null) {
			for (int i=0; i<aLocalType.length; i++) {
				if (getLocalType.compareTo(aLocalType[i]) == 0) {
					return true;
				}
			}
		}
		
		return false;
	}	

	
	/**
	 * Exports the current card model to system contacts as one batch and returns doExportAction's
	 * result, false when there is no card model or doExportAction threw. The raw contact insert
	 * comes first, starred from the card's favorite flag, with its account chosen by
	 * getDeviceModel; data rows, group memberships and applyBatch follow. Errors from applyBatch
	 * are printed and do not change the return value.
	 */
	public static boolean doExportToContact(Activity activity, boolean aIsLocal, int aIndex) {
		boolean bExport = false;

		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(activity);
		if (ptrCardModel == null) {
			return bExport;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// ops is empty here, so the raw contact's back-reference index is 0 and every later data
		// row points at it.
		int rawContactInsertIndex = ops.size();
		Builder builder = android.content.ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);

		boolean isFavorites = WCXF_Utility.queryFavorites(activity, null, ptrCardModel.mWCCardInfo.mCardID);
		builder.withValue(RawContacts.STARRED, isFavorites ? 1 : 0);

		int getModel = getDeviceModel(activity);					
		if (getModel == 1) {
			String targetAccountType = PreferenceInfo.getInstance().getTargetAccountType(activity);
			String targetAccountName = PreferenceInfo.getInstance().getTargetAccountName(activity);	
					
			Account defy_account = getMotoModelAccount(activity, 0);
			boolean bMotoType = false;
			
			// For model 1, local exports and targets of one particular account type use the
			// account at position 0: local ones add SYNC1/SYNC3 from getMotoBlurLocalID,
			// com.google targets switch to the stored target, and others take SYNC1 from
			// getMotoDefyGroupID with an EAS: prefix in SYNC3. Every path except com.google stores
			// the group ID found as target category; other targets use the stored type and name.
			if (aIsLocal || (!aIsLocal && targetAccountType.compareTo("com.motorola.blur") == 0)){
				bMotoType = true;
			}
			
			if (bMotoType) {
				Long getGroupID = (long)0;	
				builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
				builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
				if (aIsLocal) {
					// getMotoBlurLocalID yields 0 or -1, so a match writes 0 to SYNC1 with SYNC3
					// "blur"; either value is stored as the target category ID.
					getGroupID = getMotoBlurLocalID(activity, targetAccountType);
					if (getGroupID >= 0) {
						builder.withValue(RawContacts.SYNC1, getGroupID);
						builder.withValue(RawContacts.SYNC3, "blur");
					}
					PreferenceInfo.getInstance().setTargetAccountCategoryID(activity, getGroupID);
				} else {
					if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
						builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
						builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
					} else {
						getGroupID = getMotoDefyGroupID(activity, targetAccountName, targetAccountType);
						if (getGroupID >= 0) {
							builder.withValue(RawContacts.SYNC1, getGroupID);
							builder.withValue(RawContacts.SYNC3, "EAS:" + getGroupID);
						}
						PreferenceInfo.getInstance().setTargetAccountCategoryID(activity, getGroupID);
					}
				}			
			} else {
				builder.withValue(RawContacts.ACCOUNT_TYPE, PreferenceInfo.getInstance().getTargetAccountType(activity));
				builder.withValue(RawContacts.ACCOUNT_NAME, PreferenceInfo.getInstance().getTargetAccountName(activity));
			}
		} else if (getModel == 2 || getModel == 3) {
			// Models 2 and 3: local exports use the account from findDroidXLocalAccount, or
			// position 0; com.google targets use the stored target; others use the exchange-type
			// account, or position 1, with SYNC1/SYNC3 from an order number and the target
			// category replaced by that account type's first group ID.
			String targetAccoutnType = PreferenceInfo.getInstance().getTargetAccountType(activity);
			String targetAccoutnName = PreferenceInfo.getInstance().getTargetAccountName(activity);
			if (aIsLocal) {
				int getIndex = findDroidXLocalAccount(activity);
				if (getIndex == -1)
					getIndex = 0;
				Account droid_account = getMotoModelAccount(activity, getIndex);
				builder.withValue(RawContacts.ACCOUNT_TYPE, droid_account.type);
				builder.withValue(RawContacts.ACCOUNT_NAME, droid_account.name);
			} else {
				if (targetAccoutnType.compareToIgnoreCase("com.google") == 0) {
					builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccoutnType);
					builder.withValue(RawContacts.ACCOUNT_NAME, targetAccoutnName);
				} else {
					int getIndex = findDroidXExchangeAccount(activity);					
					if (getIndex == -1)
						getIndex = 1;
				
					Account droid_account = getMotoModelAccount(activity, getIndex);
					builder.withValue(RawContacts.ACCOUNT_TYPE, droid_account.type);
					builder.withValue(RawContacts.ACCOUNT_NAME, droid_account.name);

					// Order comes from the credentials group's SYNC1 when exactly one
					// exchange-type account exists; otherwise from the stored EAS slots, and when
					// no slot matches, from the target's position among device accounts.
					int Count = CommonUtility.getMotoDroidExchangeCount(activity);
					Long Order = 1L;
					if (Count == 1)
						Order = CommonUtility.getMotoDroidExchangeID(activity);
					else {
						Order = CommonUtility.getMotoDroidAccountID(activity, targetAccoutnName, targetAccoutnType, true);
						if (Order == -1)
							Order = CommonUtility.getMotoDroidAccountID(activity, targetAccoutnName, targetAccoutnType, false);
					}

					builder.withValue(RawContacts.SYNC1, Order);
					builder.withValue(RawContacts.SYNC3, "EAS:" + Order);
				
					Long GroupID = getMotoDroidGroupID(activity, droid_account.name, droid_account.type);
					PreferenceInfo.getInstance().setTargetAccountCategoryID(activity, GroupID);
				}
			}
		} else {
			if (aIsLocal) {
				builder.withValue(RawContacts.ACCOUNT_TYPE, null);
				builder.withValue(RawContacts.ACCOUNT_NAME, null);	
			} else {
				builder.withValue(RawContacts.ACCOUNT_TYPE, PreferenceInfo.getInstance().getTargetAccountType(activity));
				builder.withValue(RawContacts.ACCOUNT_NAME, PreferenceInfo.getInstance().getTargetAccountName(activity));
			}		
		}
		
		ops.add(builder.build());

		try {
			// Building Data
			int lang = SettingUtility.getDefaultUiLang(activity);
			// doExportAction appends the data rows to the same ops list, each back-referencing the
			// raw contact insert at position 0.
			bExport = doExportAction(activity, ptrCardModel, lang, ops, builder, aIsLocal, rawContactInsertIndex);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (OperationApplicationException ex) {
			ex.printStackTrace();
		}

		if (bExport) {
			// From API level 14, a non-local favorite card also becomes a member of the group
			// getGmailStarredID returns, unless that lookup gives LOCAL_CATEGORY_INDEX.
			if (getSDKVersionNumber() >= 14) {
				if (aIsLocal == false && isFavorites) {
					long getStarredID = getGmailStarredID(
							activity,
							PreferenceInfo.getInstance().getTargetAccountType(
									activity), 
							PreferenceInfo.getInstance().getTargetAccountName(
									activity));
					if (getStarredID != LOCAL_CATEGORY_INDEX.longValue()) {
						builder = android.content.ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactInsertIndex);
						builder.withValue(ContactsContract.Data.DATA1,getStarredID);
						builder.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
						ops.add(builder.build());
					}
				}
			}

			// A stored category ID other than LOCAL_CATEGORY_INDEX adds a group membership row;
			// the device-model branches above may have just replaced that ID.
			Long groupID = PreferenceInfo.getInstance().getTargetAccountCategoryID(activity);
			
			if (groupID != LOCAL_CATEGORY_INDEX) {
				builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactInsertIndex);
				builder.withValue(ContactsContract.Data.DATA1, PreferenceInfo.getInstance().getTargetAccountCategoryID(activity));
				builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
				ops.add(builder.build());
			}
			
			try {
				// All rows go to the provider in one applyBatch call, after the raw contact insert
				// they reference.
				activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (OperationApplicationException ex) {
				ex.printStackTrace();
			}
		} 

		return bExport;
		
	}
	
	/**
	 * Returns Build.VERSION.SDK_INT; doExportToContact compares it with 14.
	 */
	public static int getSDKVersionNumber() {
		int getNumber = 0;
		try {
			getNumber = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch(NumberFormatException ex) {}

		return getNumber;
	}
	
	/**
	 * For account type com.google only, returns the _ID of the first group of aAccountName, in
	 * account-type order, whose title is not "Starred in Android" and whose _ID is non-null;
	 * otherwise LOCAL_CATEGORY_INDEX.
	 */
	private static long getGmailStarredID(Activity activity, String aAccountName, String aAccountType) {
		long getStarredID = LOCAL_CATEGORY_INDEX;
		if (aAccountType.compareTo("com.google") == 0) {			
			String[] GROUP_PROJECTION = {
					Groups.ACCOUNT_TYPE,  /* 0 */
					Groups.ACCOUNT_NAME,  /* 1 */
					Groups.TITLE,         /* 2 */
					Groups._ID     /* 3 */
			};
			Cursor getCursor = activity.getContentResolver().query(
					Groups.CONTENT_URI, 
					GROUP_PROJECTION,
					null,
					null,
					Groups.ACCOUNT_TYPE);
			
			if (getCursor != null) {
				while (getCursor.moveToNext()) {
					if(getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0 &&
					   getCursor.getString(2) != null && getCursor.getString(2).compareTo("Starred in Android") != 0) {
						if (getCursor.getString(3) != null) {
							getStarredID = getCursor.getLong(3);
							break;
						}
					}	
				}
				
				getCursor.close();
			}	
		}
		return getStarredID;
	}
	
	/**
	 * Walks the groups from the last row back to the first in _ID order and returns SYNC1 of the
	 * first non-deleted group whose title equals a fixed string ignoring case;
	 * LOCAL_CATEGORY_INDEX when none matches or activity is null.
	 */
	public static Long getExchangeAccountID(Activity activity) {
		Long exchangeID = LOCAL_CATEGORY_INDEX;
		if (activity == null) 
			return exchangeID;
		
		Cursor getCursor = activity.getContentResolver().query(
				Groups.CONTENT_URI, 
				GROUP_PROJECTION,
				null,
				null,
				Groups._ID);
		
		if (getCursor != null) {
			// The last row is tested before the loop because moveToPrevious starts at the row
			// before the current one.
			getCursor.moveToLast();
			if((getCursor.getLong(GROUP_DELETED_INDEX) == 0) && 
			   (getCursor.getString(GROUP_TITLE_INDEX) != null) &&
			   (getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("86287778") == 0)) {
				exchangeID = getCursor.getLong(GROUP_SYNC1_INDEX);
				getCursor.close();
				return exchangeID;
			}
			
			while (getCursor.moveToPrevious()) {
				if((getCursor.getLong(GROUP_DELETED_INDEX) == 0) && 
						   (getCursor.getString(GROUP_TITLE_INDEX) != null) &&
						   (getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("86287778") == 0)) {
					exchangeID = getCursor.getLong(GROUP_SYNC1_INDEX);
					getCursor.close();
					return exchangeID;				
				}
			}
					
			getCursor.close();	
		}
		
		return exchangeID;
	}	

	
	
	/**
	 * Distance between the first two pointers, e.g. (10,10) and (13,14) gives 5; with one pointer
	 * the result is that pointer's distance from the view origin.
	 */
	public static float getSpacing(MotionEvent aEvent) { 
		float x = aEvent.getX(); 
		float y = aEvent.getY(); 
		 
		if (aEvent.getPointerCount() > 1) {
			x = aEvent.getX(0) - aEvent.getX(1); 
			y = aEvent.getY(0) - aEvent.getY(1);
		} 
		 
		return FloatMath.sqrt(x * x + y * y);
	} 
	
	/**
	 * Stores the point halfway between pointers 0 and 1 in aPoint, e.g. (0,0) and (4,6) give
	 * (2,3); the event must carry at least two pointers.
	 */
	public static  void getMidPoint(PointF aPoint, MotionEvent aEvent) { 
		float x = aEvent.getX(0) + aEvent.getX(1); 
		float y = aEvent.getY(0) + aEvent.getY(1); 
		aPoint.set(x / 2, y / 2); 
	} 
	
	/**
	 * Returns the character at the same position in Define.JAPAN_HIRAGANA as aChar holds in
	 * Define.JAPAN_KATAKANA, so the two arrays must be aligned; characters not in the katakana
	 * table come back unchanged.
	 */
	public static char getHiragana(char aChar) {
		int index = -1;
		char getChar = aChar;
	 
		for (int i=0; i<Define.JAPAN_KATAKANA.length; i++) {
			if (aChar == Define.JAPAN_KATAKANA[i]) {
				index = i;
				break;
			}
		}
		
		if (index != -1) {
			getChar = Define.JAPAN_HIRAGANA[index];
		}
		
		return getChar;
	}
	
	/**
	 * Appends the card's data rows to ops and returns true without applying the batch. Photo,
	 * structured name and phone numbers go in as stored; organization text, address street, email,
	 * website, IM, event dates and the combined note first pass through the JNISDK_LITE export
	 * call, and each such row is added only when that call returns 0.
	 */
	public static boolean doExportAction(Activity activity, WCXF_CardModel aCardModel, int aLang, ArrayList<ContentProviderOperation> ops, Builder builder, 
			boolean aIsLocal, int aRawContactInsertIndex) 
			throws RemoteException, OperationApplicationException {
		int nFieldSize;
		
		if (aCardModel.mWCCardInfo.mPhotoImage != null) {
			builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			// doExportToContact passes 0 as aRawContactInsertIndex, so both branches
			// back-reference the same raw contact insert.
			if (aIsLocal)
				builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
			else {
				builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, aRawContactInsertIndex);
			}
			builder.withValue(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
			builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, aCardModel.mWCCardInfo.mPhotoImage);
			ops.add(builder.build());
		}
		
		String getOther = activity.getResources().getString(R.string.common_other_label);
		String getJobTitle = "";
		String getDepartment = "";
		int nCompany = 0, nJobTitle = 0, nDepartment = 0;
		List<String> getCompanyList = new ArrayList<String>();
		// First pass over exported fields: each type 2 value becomes its own company, type 5
		// values are joined with '/', and type 4 values are joined with '/'.
		nFieldSize = aCardModel.mWCCardField.size();
		for (int i=0; i<nFieldSize; i++) {
			WCCardField ptrCardField = aCardModel.mWCCardField.get(i);
			if (ptrCardField.mIsExport) {
				switch(ptrCardField.mFieldType) {
				case 2:
					getCompanyList.add(ptrCardField.mFieldValue);
					nCompany++;
					break;
				case 5:
					if (nJobTitle == 0) {
						getJobTitle = ptrCardField.mFieldValue;
					} else {
						getJobTitle += "/" + ptrCardField.mFieldValue;
					}
					nJobTitle++;
					break;
				case 4:
					if (nDepartment == 0) {
						getDepartment = ptrCardField.mFieldValue;
					} else {
						getDepartment += "/" + ptrCardField.mFieldValue;
					}
					nDepartment++;
					break;
				default:						
					break;
				}							
			}
		}	
	
		// Activation mode 1 uses the stored activation account with ExportFieldEx2 and its
		// upper-cased form; other modes use the market-specific or getBuyAccount account with
		// ExportFieldEx and the getLiteLanguage code. The same choice repeats for each transformed
		// field below.
		int getLanguage = getLiteLanguage(activity);		
		String getPath = activity.getApplicationInfo().dataDir + File.separator ; 	
		String getAccount;
		int getMode = PreferenceInfo.getInstance().getActivationMode(activity);	
		if (getMode == 1) {
			getAccount = PreferenceInfo.getInstance().getActivationAccount(activity);
		} else {
			if (Define.isAmazonMarket(activity))
				getAccount = PreferenceInfo.getInstance().getIAPAccount(activity); // For Amazon
			else 
				getAccount = getBuyAccount(activity);
		}
		final String getHWID = getAccount.toUpperCase();
		
		int getReturnCode;
		char szOutputData[] = new char[1024];
		// Without companies but with a department or title, one organization row carries only that
		// text; with companies, each gets its own row repeating the same text. Example:
		// departments Sales and R&D with title Manager give "Sales/R&D - Manager"; no company,
		// department or title adds no row.
		if (nCompany == 0 && (nDepartment + nJobTitle > 0)) {
			builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			if (aIsLocal)
				builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
			else {
				builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, aRawContactInsertIndex);
			}
			String data = "";
			if (getDepartment.length() > 0) {
				data = getDepartment;
				if (getJobTitle.length() > 0)
					data += " - " + getJobTitle;
			} else {
				if (getJobTitle.length() > 0)
					data = getJobTitle;
			}
			Arrays.fill(szOutputData,  '\0');
			if (getAccount != null) {
				if (getMode == 1) {
					getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), data.toCharArray(), szOutputData);
				} else {
					getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, data.toCharArray(), szOutputData);
				}
		
				if (getReturnCode == 0) {
					// Native output is read from index 1 for the input's length and trimmed, so a
					// 5-character input yields szOutputData[1] to szOutputData[5].
					String getOutput = String.valueOf(szOutputData, 1, data.length()).trim();
					
					builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					// Email.DATA4 and Organization.DATA4 both name the generic data4 column, which
					// Organization uses for TITLE, so the department/title text lands in the job
					// title.
					builder.withValue(ContactsContract.CommonDataKinds.Email.DATA4, getOutput);
					builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
					ops.add(builder.build());			
				}	
			}
		
		} else {	
			for (int i=0; i<nCompany; i++) {
				builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				if (aIsLocal)
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);
				else {
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, aRawContactInsertIndex);
				}
				String data = "";
				if (getDepartment.length() > 0) {
					data = getDepartment;
					if (getJobTitle.length() > 0)
						data += " - " + getJobTitle;
				} else {
					if (getJobTitle.length() > 0)
						data = getJobTitle;
				}		
				
				Arrays.fill(szOutputData,  '\0');
				if (getAccount != null) {
					if (getMode == 1) {
						getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), data.toCharArray(), szOutputData);
					} else {
						getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, data.toCharArray(), szOutputData);
					}
					
					if (getReturnCode == 0) {
						String getOutput = String.valueOf(szOutputData, 1, data.length()).trim();				
						builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
						builder.withValue(ContactsContract.CommonDataKinds.Organization.DATA4, getOutput);
						builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, getCompanyList.get(i));
						builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
						ops.add(builder.build());	
					}
				}
			}
		}
		
		if (getCompanyList != null) {
			getCompanyList.clear();		
		}

		String getNoteData = "";
		String getUnifiedBusinessNumberData = "";
		// Second pass: one fresh builder per exported field, but only the cases that call ops.add
		// produce a row, so non-main names and fields whose native call fails leave nothing
		// behind.
		for (int i=0; i<nFieldSize; i++) {
			WCCardField ptrCardField = aCardModel.mWCCardField.get(i);
			if (ptrCardField.mIsExport) {
				Arrays.fill(szOutputData, '\0');
				builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				if (aIsLocal)
					builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
				else {
					builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, aRawContactInsertIndex);
				}
				switch(ptrCardField.mFieldType) {
				case 1:
					// Only the main name field becomes the structured name: mData1 to mData5 carry
					// prefix, given, middle, family and suffix, mData6 and mData8 the phonetic
					// given and family names, and a non-empty mData9 adds a separate nickname row.
					if (ptrCardField.mIsMain) {
						builder.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ptrCardField.mData4);		
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ptrCardField.mData2);							
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, ptrCardField.mFieldValue);
				
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, ptrCardField.mData1);
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, ptrCardField.mData3);
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, ptrCardField.mData5);						
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, ptrCardField.mData6);
						builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, ptrCardField.mData8);						
						ops.add(builder.build());
	
						if (ptrCardField.mData9 != null && ptrCardField.mData9.length() > 0) {
							ContentProviderOperation.Builder builder1 = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
							if (aIsLocal)
								builder1.withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, 0);
							else {
								builder1.withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, aRawContactInsertIndex);
							}
							builder1.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
							builder1.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, ptrCardField.mData9);
							builder1.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
							ops.add(builder1.build());	
						}
					}
					break;
				// Only the street (mData1) passes through the native call; city, region, postcode
				// and country are copied from mData2 to mData5. Subtype 301 is work, 302 home, 303
				// other with the localized label, anything else custom labeled Unknow.
				case 3:		
					if (getAccount != null) {
						if (getMode == 1) {
							getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), ptrCardField.mData1.toCharArray(), szOutputData);
						} else {
							getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, ptrCardField.mData1.toCharArray(), szOutputData);
						}
				
						if (getReturnCode == 0) {
							String getOutput = String.valueOf(szOutputData, 1, ptrCardField.mData1.length()).trim();
							builder.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, getOutput);
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, ptrCardField.mData2);
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, ptrCardField.mData3);
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, ptrCardField.mData4);
							builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, ptrCardField.mData5);							
							switch(ptrCardField.mFieldSubtype) {
							case 301:
								builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
								break;
							case 302:
								builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
								break;
							case 303:
								// Phone.LABEL is the generic data3 column, which is also the label
								// column of postal, email and event rows, so this key sets their
								// labels too.
								builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, getOther);
								builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
								break;
							default:
								builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "Unknow");
								builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
								break;
							}							
							ops.add(builder.build());					
						}
					}
					break;
				// Phone numbers skip the native call and are stored as typed: 601 work, 602 home,
				// 603 mobile, 606 pager, 607 work fax, 608 home fax, 609 custom labeled other,
				// anything else custom labeled Unknow.
				case 6:
					builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);						
					builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, ptrCardField.mFieldValue);
					switch(ptrCardField.mFieldSubtype) {
					case 601:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
						break;
					case 602:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
						break;
					case 603:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
						break;
					case 606:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
						break;
					case 607:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
						break;
					case 608:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
						break;
					case 609:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, getOther);
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
						break;
					default:
						builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "Unknow");
						builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
						break;
					}					
					ops.add(builder.build());				
					break;			
				// Email subtypes: 701 work, 702 home, 703 custom labeled other, anything else
				// custom labeled Unknow.
				case 7:
					if (getAccount != null) {
						if (getMode == 1) {
							getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), ptrCardField.mFieldValue.toCharArray(), szOutputData);
						} else {
							getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, ptrCardField.mFieldValue.toCharArray(), szOutputData);
						}
				
						if (getReturnCode == 0) {
							String getOutput = String.valueOf(szOutputData, 1, ptrCardField.mFieldValue.length()).trim();
							builder.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
							builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, getOutput);
							switch(ptrCardField.mFieldSubtype) {
							case 701:
								builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								break;			
							case 702:
								builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
								break;			
							case 703:
								builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, getOther);
								builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);	
								break;		
							default:
								builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "Unknow");
								builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
								break;
							}							
							ops.add(builder.build());	
						}
					}
					break;
				// Website subtypes: 801 homepage, 802 work with the other label, 803 home,
				// anything else TYPE_OTHER.
				case 8:
					if (getAccount != null) {
						if (getMode == 1) {
							getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), ptrCardField.mFieldValue.toCharArray(), szOutputData);
						} else {
							getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, ptrCardField.mFieldValue.toCharArray(), szOutputData);
						}
				
						if (getReturnCode == 0) {
							String getOutput = String.valueOf(szOutputData, 1, ptrCardField.mFieldValue.length()).trim();						
							builder.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
							builder.withValue(ContactsContract.CommonDataKinds.Website.URL, getOutput);
							switch(ptrCardField.mFieldSubtype) {
							case 801:
								builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
								break;		
							case 802:
								builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, getOther);
								builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
								break;	
							case 803:
								builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME);
								break;		
							default:
								builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
								break;								
							}							
							ops.add(builder.build());	
						}
					}
					break;
				// IM subtypes 901 to 908 map one-to-one to the library's predefined protocol
				// constants in the order listed; anything else is a custom protocol named with the
				// localized other label.
				case 9:
					if (getAccount != null) {
						if (getMode == 1) {
							getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), ptrCardField.mFieldValue.toCharArray(), szOutputData);
						} else {
							getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, ptrCardField.mFieldValue.toCharArray(), szOutputData);
						}
					
						if (getReturnCode == 0) {
							String getOutput = String.valueOf(szOutputData, 1, ptrCardField.mFieldValue.length()).trim();						
							builder.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
							builder.withValue(ContactsContract.CommonDataKinds.Im.DATA1, getOutput);
							switch(ptrCardField.mFieldSubtype) {
							case 901:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
								break;		
							case 902:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN);
								break;		
							case 903:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO);
								break;		
							case 904:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ);
								break;		
							case 905:	
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
								break;		
							case 906:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
								break;		
							case 907:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
								break;		
							case 908:
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM);
								break;					
							default:
								builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, getOther);
								builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
								break;							
							}		
							ops.add(builder.build());	
						}
					}
					break;
				case 10:
					String getDate = "";
					// Only the text before the first space is exported as the date, so "<day>
					// <time>" keeps "<day>"; subtype 1001 is a birthday, 1002 an anniversary, 1003
					// a custom event labeled other, and other subtypes add nothing.
					String[] splitValue = ptrCardField.mFieldValue.split(" ");
					if (splitValue != null) {
						getDate = splitValue[0].trim();
					}	
					
					switch(ptrCardField.mFieldSubtype) {
					case 1001:
						if (getAccount != null) {
							if (getMode == 1) {
								getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), getDate.toCharArray(), szOutputData);
							} else {
								getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, getDate.toCharArray(), szOutputData);
							}
			
							if (getReturnCode == 0) {
								String getOutput = String.valueOf(szOutputData, 1, getDate.length()).trim();						
								builder.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
								builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
								builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, getOutput);
								ops.add(builder.build());		
							}
						}
						break;
					case 1002:
						if (getAccount != null) {
							if (getMode == 1) {
								getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), getDate.toCharArray(), szOutputData);
							} else {
								getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, getDate.toCharArray(), szOutputData);
							}
			
							if (getReturnCode == 0) {				
								String getOutput = String.valueOf(szOutputData, 1, getDate.length()).trim();						
								builder.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
								builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY);
								builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, getOutput);
								ops.add(builder.build());		
							}
						}
						break;
					case 1003:
						if (getAccount != null) {
							if (getMode == 1) {
								getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), getDate.toCharArray(), szOutputData);
							} else {
								getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, getDate.toCharArray(), szOutputData);
							}
			
							if (getReturnCode == 0) {
								String getOutput = String.valueOf(szOutputData, 1, getDate.length()).trim();						
								builder.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
								builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, getOther);
								builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM);		
								builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, getOutput);
								ops.add(builder.build());	
							}
						}
						break;
					default:
						break;
					};
					break;
				// Note and corporate-number fields are not written per field but gathered and
				// exported once after the loop; several note fields are concatenated without a
				// separator.
				case 11:
					getNoteData = getNoteData + ptrCardField.mFieldValue;
					break;
				// Each corporate number appends "<label>:<value>" directly after the previous one.
				case 14:
					getUnifiedBusinessNumberData = getUnifiedBusinessNumberData + activity.getResources().getString(R.string.editor_hint_corporate_number_label) + ":" + ptrCardField.mFieldValue;
					break;
				default:					
					break;
				}
			}
		}

		// Corporate numbers come first, separated from the note text by a newline; with neither,
		// no note row is added.
		String getData = "";
		if ((getUnifiedBusinessNumberData.length() > 0) && (getNoteData.length() > 0) ) {
			getData = getUnifiedBusinessNumberData + "\n" + getNoteData;
		} else if ((getUnifiedBusinessNumberData.length() > 0) && (getNoteData.length() == 0) ) {
			getData = getUnifiedBusinessNumberData;
		} else if ((getUnifiedBusinessNumberData.length() == 0) && (getNoteData.length() > 0) ) {
			getData = getNoteData;
		}			
		
		if (getData.length() > 0 && getAccount != null) {
			if (getMode == 1) {
				getReturnCode = JNISDK_LITE.ExportFieldEx2(getPath.getBytes(), getHWID.toCharArray(), getData.toCharArray(), szOutputData);
			} else {
				getReturnCode = JNISDK_LITE.ExportFieldEx(getPath.getBytes(), getAccount.getBytes(), getLanguage, getData.toCharArray(), szOutputData);
			}
			
			if (getReturnCode == 0) {				
				String getOutput = String.valueOf(szOutputData, 1, getData.length()).trim();						
				builder = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				if (aIsLocal)
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0);
				else {
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, aRawContactInsertIndex);
				}
				builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, getOutput);
				ops.add(builder.build());					
			}
		}
		
		// Returns true even when native calls failed and rows were skipped; such failures show
		// only as missing rows.
		return true;
	}

}
