/*
 * Gates app start on acceptance of a license text, and prepares storage before handing off to a
 * license checker screen. onCreate sets up crash reporting and preferences and derives a default
 * sort language from the app flavor. It then calls show, which returns false and stops onCreate
 * while the localized license dialog is shown. Acceptance, through the dialog button or an earlier
 * acceptance, creates folders and sets up group tables. It then starts ArmLicenseChecker or
 * ActiveLicenseChecker depending on the market. On API 19 and later, a stored card-data path that
 * differs from external storage first triggers moveData, which copies on a worker thread and
 * reports through mDataHandler.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The User Interface Object of Eula
 * 
 */
public class Eula extends Activity {
	// UI language IDs
	private static final int DEFINE_LANG_ID_CHT_TW = 0;
	private static final int DEFINE_LANG_ID_CHS_CN = 2;
	private static final int DEFINE_LANG_ID_JPN_JA = 15;
	// Eula asset files
	private static final String DEFINE_LANG_ID_CHT_EULA = "EULA_CHT";
	private static final String DEFINE_LANG_ID_CHS_EULA = "EULA_CHS";
	private static final String DEFINE_LANG_ID_JPN_EULA = "EULA_JAP";
	private static final String DEFINE_LANG_ID_ENU_EULA = "EULA_ENG";
	// Dialog ID
	private static final int DEFINE_DIALOG_MOVE_SDCARD_WAIT = 117;
	// Bytes per megabyte
	private static final float DEFINE_DATA_KB_TO_MB = 1048576.0f;
	// Copy buffer size
	private static final int DEFINE_BUFFER_SIZE = 1024;

	// Global variable
	private static Global mGlobal = null;

	/**
	 * Returns true at once when the license was accepted before. Otherwise it shows the dialog and
	 * returns false, leaving the rest of the flow to the dialog's buttons.
	 */
	static boolean show(final Activity aActivity) {
		boolean ret = true;
		// Get the Eula value from preference info instance.
		boolean eulaBool = PreferenceInfo.getInstance().getEulaValue(aActivity);
		
		// Check the Eula value, if true then return true, else show the Eula dialog and return false.
		if (eulaBool == false) {
			ret = false;
			// Show the Eula dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
			builder.setTitle(R.string.eula_title);
			builder.setMessage(readEula(aActivity));
			builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int aWhich) {
					// The database is opened, its groups initialized and updated, and then closed,
					// all before acceptance is recorded.
					CommonUtility.mkdir(aActivity);
					SQLiteDatabase ptrMySQL = WCXF_Utility.getSQLiteDatabase(aActivity, true);
					WCXF_Utility.initGroupToDatabase(aActivity, ptrMySQL);
					WCXF_Utility.updateGroupToDatabase(aActivity, ptrMySQL);
					WCXF_Utility.closeDatabase(aActivity);
					// Write the Eula to the preference info instance when clicking the accept button
					PreferenceInfo.getInstance().setEulaValue(aActivity, true);
					if (Define.isTStoreMarket(aActivity)) {
						aActivity.startActivity(new Intent(aActivity, ArmLicenseChecker.class));
					} else {
						aActivity.startActivity(new Intent(aActivity, ActiveLicenseChecker.class));
					}
					aDialog.dismiss();
					// Finishing this activity after starting the checker leaves the checker as the
					// visible screen.
					aActivity.finish();
				}
			});
			builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int aWhich) {
					aDialog.dismiss();
					// Refusing only finishes the activity; the acceptance flag stays false, so the
					// dialog appears again on the next launch.
					refuse(aActivity);
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back closes the activity without recording a choice.
						aActivity.finish();
						ret = true;
					}
					return ret;
				}
			});
			builder.create().show();
		}
		return ret;
	}

	private static void refuse(Activity aActivity) {
		aActivity.finish();
	}

	/**
	 * Picks the asset by UI language ID: 0, 2 and 15 each have their own file, and any other value
	 * falls back to the English one.
	 */
	private static CharSequence readEula(Activity aActivity) {
		BufferedReader in = null;
		try {
			PreferenceInfo.getInstance();
			int ui_language = PreferenceInfo.getUiLanguage(aActivity);
			switch (ui_language) {
				case DEFINE_LANG_ID_CHT_TW: {
					in = new BufferedReader(new InputStreamReader(aActivity.getAssets().open(DEFINE_LANG_ID_CHT_EULA)));
					break;
				}
				case DEFINE_LANG_ID_CHS_CN: {
					in = new BufferedReader(new InputStreamReader(aActivity.getAssets().open(DEFINE_LANG_ID_CHS_EULA)));
					break;
				}
				case DEFINE_LANG_ID_JPN_JA: {
					in = new BufferedReader(new InputStreamReader(aActivity.getAssets().open(DEFINE_LANG_ID_JPN_EULA)));
					break;
				}
				default: {
					in = new BufferedReader(new InputStreamReader(aActivity.getAssets().open(DEFINE_LANG_ID_ENU_EULA)));
					break;
				}
			}
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) {
				// A newline is appended after every line, including the last one.
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			// An unreadable asset yields an empty message; the finally block still closes whatever
			// reader was opened.
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param aStream
	 *            The stream to close.
	 */
	private static void closeStream(Closeable aStream) {
		// The stream is null when opening the asset failed before the reader was built.
		if (aStream != null) {
			try {
				aStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);
		Fabric.with(this, new Crashlytics());
		// Set the global variable
		mGlobal = (Global) getApplicationContext();
		// Runs before any PreferenceInfo read below and in show.
		PreferenceInfo.init(this);
		// Initial the default sort language according to the application flavor.
		int app_version = Define.getAppVersion(Eula.this);
		// Flavor 1 maps index mode 1 to 3, mode 2 to 5 and any other mode to 4. Flavor 2 gives 2,
		// flavor 3 gives 1, and every other flavor gives 0; for example, flavor 1 with index mode
		// 2 sets 5.
		if (app_version == 1 || app_version == 2 || app_version == 3) {
			// Set the default language first, then check it again
			mGlobal.mSortLanguage = 0;
			// Get the index mode from preference info instance
			int index_mode = PreferenceInfo.getInstance().getIndexMode(this, app_version);

			if (app_version == 1) {
				if (index_mode == 1) {
					mGlobal.mSortLanguage = 3;
				} else if (index_mode == 2) {
					mGlobal.mSortLanguage = 5;
				} else {
					mGlobal.mSortLanguage = 4;
				}
			} else if (app_version == 2) {
				mGlobal.mSortLanguage = 2;
			} else if (app_version == 3) {
				mGlobal.mSortLanguage = 1;
			}
		} else {
			mGlobal.mSortLanguage = 0;
		}

		if (show(this)) {
			CommonUtility.mkdir(this);
			CommonUtility.createNomediaFile(this);
			String old_version = PreferenceInfo.getInstance().getKernelVersion(this);
			String new_version = this.getResources().getString(R.string.kernel_version_label);

			// The group tables are initialized, updated and upgraded only when the stored kernel
			// version string differs from the resource label.
			if (new_version.compareTo(old_version) != 0) {
				SQLiteDatabase ptrMySQL = WCXF_Utility.getSQLiteDatabase(this, true);
				WCXF_Utility.initGroupToDatabase(this, ptrMySQL);
				WCXF_Utility.updateGroupToDatabase(this, ptrMySQL);
				WCXF_Utility.UpgradeGroupToDatabase(this, ptrMySQL);
				WCXF_Utility.closeDatabase(this);
			}
			
			if (Build.VERSION.SDK_INT >= 19) {
				String path = PreferenceInfo.getInstance().getCardDataPathValue(this);
				File sdCardPath = Environment.getExternalStorageDirectory();
				String currentSDCardPath = sdCardPath.getPath();
				// A null stored path means none was saved, which is treated the same as data
				// already on external storage.
				if (path == null || currentSDCardPath.equals(path)) {
					if (Define.isTStoreMarket(this)) {
					    	startActivity(new Intent(this, ArmLicenseChecker.class));
					} else {
					    	startActivity(new Intent(this, ActiveLicenseChecker.class));
					}
					this.finish();
				} else {
					// moveData does not finish the activity here; mDataHandler starts the checker
					// and finishes once the copy reports back.
					moveData();
				}
			} else {
				if (Define.isTStoreMarket(this)) {
					startActivity(new Intent(this, ArmLicenseChecker.class));
				} else {
					startActivity(new Intent(this, ActiveLicenseChecker.class));
				}
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * Handler receives the thread message
	 */
	private Handler mDataHandler = new Handler() {
		public void handleMessage(Message aMsg) {
			// Check which job is finish
			if (aMsg.what == R.id.udm_move_sdcard_finish) {
				removeDialog(DEFINE_DIALOG_MOVE_SDCARD_WAIT);
				// arg1 of 1 means success. Otherwise a positive arg2 is the data size in MB, which
				// the warning says did not fit; anything else is a plain failure.
				if (aMsg.arg1 == 1) {
					Toast.makeText(Eula.this, R.string.main_setting_move_sdcard_success, Toast.LENGTH_LONG).show();
				} else if (aMsg.arg2 > 0) {
					String free_message = getResources().getString(R.string.main_setting_move_sdcard_warning);
					String show_message = String.format(free_message, aMsg.arg2);
					Toast.makeText(Eula.this, show_message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Eula.this, R.string.main_setting_move_sdcard_fails, Toast.LENGTH_LONG).show();
				}
				// The checker is launched whatever the outcome of the move.
				if (Define.isTStoreMarket(Eula.this)) {
				    startActivity(new Intent(Eula.this, ArmLicenseChecker.class));
				} else {
				    startActivity(new Intent(Eula.this, ActiveLicenseChecker.class));
				}
				Eula.this.finish();
			}
		}
	};
	
	private void moveData() {
		// Show the wait dialog
		showDialog(DEFINE_DIALOG_MOVE_SDCARD_WAIT);
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isSuccess = false;
				// Get the SD card path (new path).
				File sdCardPath = Environment.getExternalStorageDirectory();
				// Get the source path (original path).
				String path = PreferenceInfo.getInstance().getCardDataPathValue(Eula.this);
				// Get current storage root path.
				path = CommonUtility.getStorageRootDirectory(Eula.this, path);				
				// Check the SD card has enough space.
				File file = new File(path);
				long dataSize = CommonUtility.getDataSize(file);
				long sdCardSize = CommonUtility.getSDCardSize(sdCardPath.getPath());
				
				// The copy is refused when free space on the target is not larger than the data
				// size; no files are touched in that case.
				if(sdCardSize <= dataSize) {
					// The byte count goes through float and int, then is divided by 1048576 and
					// truncated. For example, 5,242,880 bytes gives 5; data under 1 MB gives 0,
					// which the handler shows as the plain failure toast.
					int show_size = (int) ((int) (float) dataSize / DEFINE_DATA_KB_TO_MB);
					mDataHandler.obtainMessage(R.id.udm_move_sdcard_finish, 0, show_size).sendToTarget();
				} else {
					isSuccess = true;
					if (!file.exists()) {
						// Recreates the data folders when the source folder is missing, so the
						// copy has a source directory to walk.
						CommonUtility.mkdir(Eula.this);
					}
					// Get the SD card path (new path).
					String currentSDCardPath = sdCardPath.getPath();
					// Get the current storage root path.
					currentSDCardPath = CommonUtility.getStorageRootDirectory(Eula.this, currentSDCardPath);				
					// Copy data to the new path	
					File currentSDCardFile = new File(currentSDCardPath);
					if (!currentSDCardFile.exists()) {
						currentSDCardFile.mkdir();
					}
					try {
						// Copy to the target path.
						copyDirectoryOneLocationToAnotherLocation(file, currentSDCardFile);
					} catch (IOException e) {
						isSuccess = false;
						e.printStackTrace();
					}
					// The stored path is switched to the new location, and the original data
					// deleted, only after a successful copy.
					if (isSuccess) {
						// Stores the bare external storage path, which is the same value onCreate
						// later compares against to decide that no move is needed.
						PreferenceInfo.getInstance().setCardDataPathValue(Eula.this, sdCardPath.getPath());
						// Delete data from the original path.
						CommonUtility.DeleteRecursive(file);
						mDataHandler.obtainMessage(R.id.udm_move_sdcard_finish, 1, 0).sendToTarget();
					} else {
						mDataHandler.obtainMessage(R.id.udm_move_sdcard_finish, 0, 0).sendToTarget();
					}
				}
			}
		}).start();
	}
	
	/**
	 * This method is use to copy all file from one directory to another
	 * 
	 * @param sourceLocation
	 *            source directory file instance
	 * @param targetLocation
	 *            target directory file instance
	 * @throws IOException
	 */
	private void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {

		// Recurses depth-first. A directory creates its target if missing and then copies each
		// child under the same name; anything else is copied as a file.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < sourceLocation.listFiles().length; i++) {
				copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(
						targetLocation, children[i]));
			}
		} else {

			// Overwrites any file already at the target location.
			InputStream ptrIn = new FileInputStream(sourceLocation);
			OutputStream ptrOut = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[DEFINE_BUFFER_SIZE];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = ptrIn.read(buf)) > 0) {
				ptrOut.write(buf, 0, len);
			}
			ptrIn.close();
			ptrOut.close();
		}
	}

	protected Dialog onCreateDialog(int aDialogID) {
		Dialog ptrDialog = null;

		switch (aDialogID) {
			// Indeterminate and not cancelable, so the user cannot dismiss it while the copy runs;
			// only mDataHandler's removeDialog clears it.
			case DEFINE_DIALOG_MOVE_SDCARD_WAIT:
				ptrDialog = new ProgressDialog(this);
				if (ptrDialog != null) {
					((ProgressDialog) ptrDialog).setMessage(getResources().getString(
							R.string.main_setting_move_sdcard_wait));
					((ProgressDialog) ptrDialog).setIndeterminate(true);
					((ProgressDialog) ptrDialog).setCancelable(false);
				}
				break;
			default:
				break;
		}

		return ptrDialog;
	}
	
}
