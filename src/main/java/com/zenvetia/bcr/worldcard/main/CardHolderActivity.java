/*
 * Shows the business cards of one group as a sectioned, searchable list and runs batch actions on
 * them: move, SMS, e-mail, share, delete, export to contacts, vCard, WCXF or a cloud drive, and
 * import from local or cloud files. queryListView loads rows from SQLite into mCardInfoList and
 * copies them to mPtrCardInfoList, the full set; a search filters the full set back into
 * mCardInfoList, and sortSection builds mContentList, with separator rows, for CardAdapter. Worker
 * threads and AsyncTasks report through mMessageHandler with R.id.udm_* messages that close
 * dialogs, reset shared flags and reload the list. onCreateDialog builds the managed dialogs.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.api.services.model.SyncEntry;
import com.google.gdata.util.common.base.Charsets;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.vcard.VCardException;
import com.google.vcard.syncml.pim.vcard.VCardParser;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.cardholder.SideBar;
import com.zenvetia.bcr.worldcard.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.AlwaysMarqueeTextView;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.bcr.worldcard.utility.VCardIO;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.GoogleDrive;
import com.zenvetia.cloud.drive.OAuthTaskDrive;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.cloud.drive.PPCloudInfo;
import com.zenvetia.cloud.drive.PPCloudListener;
import com.zenvetia.dock.LinkCamera;
import com.zenvetia.iap.Payment;
import com.zenvetia.lite.JNISDK_LITE;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Runs as the card list screen, and also as a picker for cloud upload when started with the
 * CLOUD_ENABLE extra set to true. CardAdapter calls back into onClickImage, onLongClickItem and
 * onToggle through CardAdapterListener.
 */
@SuppressWarnings("deprecation")
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {	
	
	/**
	 * One flag per share-field option. Dialog 26 sets all eight to true each time it is built, and
	 * its check boxes write into this array. It is static, so the last choice is what
	 * getSelectedFieldValues reads for both the SMS text and the e-mail text.
	 */
	private static boolean mFieldCheckStatus[] = new boolean[8];


    /** The index characters of the side bar. */
    private char[] mIndexString = null;
	/**
	 * Index strip beside the list. updateUI hides it for sort types 2 and 3, whose rows have no
	 * letter sections.
	 */
	private SideBar mSideBar = null;
	/**
	 * Floating letter overlay added straight to the WindowManager. onPause removes it and sets it
	 * to null, onResume adds it again, and updateUI hands it to the side bar.
	 */
	private TextView mDialogText = null;
	/**
	 * Group name bar. Touching it opens GroupManageActivity, except in edit mode outside cloud
	 * mode.
	 */
	private LinearLayout mGroupLayout = null;
	private RelativeLayout mSearchLayout = null;
	/**
	 * Search box. Its text watcher stores the text in mSearchKeyword and posts mSearchRunnable.
	 */
	private EditText mSearchEdit = null;
	/**
	 * Clear button over the search box. Its background swaps between two drawables as the keyword
	 * becomes empty or not.
	 */
	private ImageButton mClearButton = null;
	/**
	 * Manage button. It first enters edit mode, then acts as select-all or unselect-all, and its
	 * background shows which action comes next.
	 */
	private ImageButton mManageButton = null;
	/**
	 * Add button. In edit mode switchMode gives it the move icon, and the click handler then opens
	 * the move-to-group dialog instead of the add-card menu.
	 */
	private ImageButton mAddButton = null;
	/**
	 * Opens the sort-by dialog 21.
	 */
	private ImageButton mModeButton = null;
	/**
	 * Cards shown now, in sort order and without separator rows. It equals the full list when no
	 * keyword is set, and holds only the search hits otherwise. It is public, so other classes can
	 * read it.
	 */
	public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();

	/**
	 * Full card list of the current group as loaded by queryListView. loadSearchList filters from
	 * it, and onResume compares its size with mCardInfoList to decide whether to reload.
	 */
	private ArrayList<CardInfoItem> mPtrCardInfoList = new ArrayList<CardInfoItem>();
    // mContentList record infomation that current hsient need to display.
    private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
	
	/** 
	 * Move contacts to which group.
	 */
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();	
	
	// members
	/**
	 * The adapter to display CardInfo in each row of the list.
	 */
	private CardAdapter mCardAdapter = null;
	/**
	 * Looked up again each time switchMode runs.
	 */
	private ListView mListView = null;
	
	/**
	 * Files found by SearchWcxfThread or SearchVcfThread. Both threads write this one array, and
	 * the list dialogs and the import listeners index it with mSelectItemIndex.
	 */
	private File mPtrListFile[] = null;
	/**
	 * Cloud files listed by SearchCloudWcxfThread. Dialog 66 shows them and the download task
	 * reads the picked one.
	 */
	private ArrayList<PPCloudFile> mListFiles = null;
	/**
	 * Row picked in the open file list dialog. It is reset to 0 each time dialog 13, 61 or 66 is
	 * built, so pressing OK without tapping a row takes the first row.
	 */
	private int mSelectItemIndex = 0;
	/**
	 * Hosts mDialogText. onResume looks it up again before it adds the view back.
	 */
	private WindowManager mWindowManager = null;
	/**
	 * The five edit-mode action buttons here are enabled and disabled together by setEnable, based
	 * on the adapter's selected count.
	 */
	private ImageButton mMoveButton = null;
	private ImageButton mSendButton = null;
	private ImageButton mShareButton = null;
	private ImageButton mDeleteButton = null;
	private ImageButton mExportButton = null;

    // ++++ share +++++
    private LinearLayout      mFunctionBarLayout = null;
	/**
	 * Cloud bar buttons. Cancel leaves the picker, and the export button below starts the cloud
	 * upload.
	 */
	private Button mCancelButton = null;
	/**
	 * Enabled only while at least one card is checked in cloud mode.
	 */
	private Button mDoneButton = null;
    // ---- share -----

    // ++++ sync +++++
    private LinearLayout      mCloudBarLayout = null;

	// wcxf, vcf and download progress dialogs
	private ProgressDialog mImportWcxfProgressDialog = null;
	/**
	 * Each progress dialog field is set when onCreateDialog builds its id (103, 118, 112 or 120),
	 * so the tasks and the handler can push progress to it. onPause and onDestroy dismiss them.
	 */
	private ProgressDialog mImportVcfProgressDialog = null;
	private ProgressDialog mExportWcxfProgressDialog = null;
	
	private ProgressDialog mDownloadWcxfProgressDialog = null;
	
	/**
	 * Running tasks. onResume checks their status and shows the matching progress dialog again
	 * while a task is RUNNING.
	 */
	private ImportWcxfProgress mImportWcxfProgress = null;
	private ImportVcfProgress mImportVcfProgress = null;
	private ExportWcxfProgress mExportWcxfProgress = null;
	private ExportCloudWcxfProgress mExportCloudWcxfProgress = null;
	
	private DownloadWcxfProgress mDownloadWcxfProgress = null;
	
	/**
	 * Drive id used by the download task. mYesCloudDialogListener maps it from the saved drive
	 * type.
	 */
	private int mCloudId = -1;

    // 0: 匯出至聯絡人, 1: vCard, 其他: WCXF
    private int mExportType = 0;

    /** The is edit mode. */
    private boolean mIsEditMode = false;
	/**
	 * Set when a file import is wanted. onResume and onConfigurationChanged start
	 * ImportWcxfProgress while it is set and no import is running, which is how an import resumes
	 * after the group picker returns.
	 */
	private boolean mIsImportFile = false;
	
	/**
	 * Whether a card is long clicked in each item of list.
	 */
	private boolean mIsLongClick = false;
	/**
	 * Result of the last export. The finish handlers read it to pick the toast.
	 */
	private boolean mIsExportSucess = false;
	/**
	 * Set by the import tasks when they start and cleared by the finish handlers. While it is set,
	 * onResume does not start another import.
	 */
	private boolean mIsImportRuning = false;
	/**
	 * True while the delete thread runs. onResume and onConfigurationChanged show dialog 109 again
	 * while it is set.
	 */
	private boolean mIsDeleteRuning = false;
	/**
	 * True only inside onConfigurationChanged. During that time switchMode keeps the existing
	 * adapter, and the search text watcher ignores the setText that restores the keyword.
	 */
	private boolean mIsConfigChange = false;
	
	/**
	 * Guards reloadCardRecordList against re-entry. While it is set, the text watcher only marks a
	 * new keyword.
	 */
	private boolean mIsLoading = false;
	/**
	 * Set when the update broadcast arrives in edit mode. Leaving edit mode with the back key then
	 * reloads the list.
	 */
	private boolean mIsSyncUpdate = false;
	/**
	 * Read from the CLOUD_ENABLE intent extra. When set, the screen starts in edit mode, shows the
	 * cloud bar, and on leaving restores mGlobal.mSaveGroupID as the default group.
	 */
	private boolean mIsCloudEnable = false;
	/**
	 * Set when a drive is chosen in dialog 64, so that a successful authentication message goes on
	 * to list the cloud files.
	 */
	private boolean mIsIntentToCloud = false;
	/**
	 * Set by the upload retry, so ExportCloudWcxfProgress reuses the file from the failed try
	 * instead of exporting again. The task clears it.
	 */
	private boolean mIsReUpload = false;
	/**
	 * True from the moment mSearchRunnable is posted until mUIRunnable has applied the result.
	 */
	private boolean mIsSearchRuning = false;
	/**
	 * Set by the text watcher while a search runs. The search loop then queries again, reading the
	 * keyword as it is at that point.
	 */
	private boolean mIsNewKeyWord = false;
	/**
	 * Current search text. An empty string means the whole group is shown.
	 */
	private String mSearchKeyword = "";
    /**
     * Number of rows that fit on one screen, computed in onCreate. It is passed to CardAdapter and
     * sizes the bitmap check in loadSearchList.
     */
    private int				  mMaxNumber    = 10;
	
	/**
	 * Background looper named SEARCH on which mSearchRunnable runs. onDestroy quits it.
	 */
	private HandlerThread mMainSearchThread = null;
	private Handler mSearchHandler = null;
	/**
	 * Bound to the main thread because the activity is created there. Search results come back to
	 * the UI through it.
	 */
	private Handler mUIHandler = new Handler();
    private int mTotalImportRecords = 0; // 名片匯入總數
	/**
	 * Number of checked cards being exported. The export step messages divide by it to get a
	 * percent.
	 */
	private int mTotalExportRecords = 0;


    //For share function
    private boolean 		  mIsIntent = false;
	
	/**
	 * Path of the WCXF file being written. Local exports show it in the success toast, and it is
	 * reset to empty after every export ends.
	 */
	private String mExportWcxfName = "";
	
	/**
	 * Mapping the wcxf import data list (SDCard).
	 */
	private WcxfAdapter mWcxfListAdapter = null;	
	/**
	 * Mapping the wcxf import data list(Cloud)
	 */
	private CloudWcxfAdapter mCloudWcxfListAdapter = null;
	
	/**
	 * Mapping the vcf import data list.
	 */
	private VcfAdapter mVcfListAdapter = null;
	/**
	 * Temporary file attached to the last share. It is cleared when the chooser comes back with
	 * RESULT_CANCELED.
	 */
	private String mSendFilePath = "";
	/**
	 * File the next import task reads. It is set by the list dialogs, by the cloud download path
	 * or by the VIEW intent.
	 */
	private String mImportFilePath = "";
	/**
	 * Application object holding state shared with the other screens, such as the default group,
	 * the card models, the sort settings and the cloud manager.
	 */
	private Global mGlobal = null;
	/**
	 * Last scroll state reported to mScrollListener.
	 */
	private int mCurrentScrollState = 0;
	
	// setting dialog
	private final static int DELETE_CONFIRM = 100;

	/**
	 * False while the list is scrolling or a broadcast reload is pending. A broadcast that arrives
	 * during that time only sets mIsUpdate.
	 */
	private boolean mCanLoading = true;
	/**
	 * Marks a reload that was put off during scrolling. The scroll listener performs it when
	 * scrolling stops.
	 */
	private boolean mIsUpdate = false;
	/**
	 * Local path of the cloud download. The download finish case reads it to count the records.
	 */
	private String mDwonloadPath = "";

	/**
	 * Reloads the list when the update broadcast registered in onStart arrives. During a scroll it
	 * only sets mIsUpdate. Otherwise it sets mCanLoading to false so further broadcasts wait, and
	 * the udm_load_data_finish message posted after the reload sets it back to true.
	 */
	private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (!mCanLoading) {
                mIsUpdate = true;
            } else {
                mCanLoading = false;
                // reload data immediately while is not edit mode
                if (!mIsEditMode) {
                    // The reload runs on the main thread because it touches the adapter and the
                    // views. In edit mode it is skipped, because switchMode would build a new
                    // adapter and drop the checked items.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadCardRecordList(mIsConfigChange);
                            switchMode(mIsConfigChange);
                            mMessageHandler.obtainMessage(R.id.udm_load_data_finish).sendToTarget();
                        }
                    });
                } else {
                    // in edit mode, only remember that an update arrived
                    mIsSyncUpdate = true;
                }
            }
        }
	}

    // receives the "com.zenvetia.update" broadcast.
    private DataReceiver mDataReceiver;
	/**
	 * Receives udm_copydatabase_finish from the Update thread and closes the dialog that was shown
	 * while the database was copied.
	 */
	public Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage.what == R.id.udm_copydatabase_finish) {
				removeDialog(DELETE_CONFIRM);
			}
		}
	};

	/**
	 * Runs on the SEARCH thread. The loop repeats the query as long as the text watcher set
	 * mIsNewKeyWord during the last pass, so typing while a query runs triggers one more pass that
	 * reads the keyword as it is then. An empty keyword skips the query. mUIRunnable applies the
	 * result on the main thread.
	 */
	private Runnable mSearchRunnable = new Runnable() {
		public void run() {

			// Set before the loop so the body runs at least once.
			mIsNewKeyWord = true;

			while (mIsNewKeyWord) {

				mIsNewKeyWord = false;

				if (mSearchKeyword.length() > 0) {
					WCXF_Utility.queryFieldRecord(CardHolderActivity.this, mSearchKeyword);
				}
			}

			mUIHandler.post(mUIRunnable);
		}
	};

	/**
	 * Main-thread half of the search. It rebuilds mCardInfoList from the full list, filtered by
	 * mGlobal.mSearchList when a keyword is set, then clears mIsSearchRuning and refreshes the
	 * buttons.
	 */
	private Runnable mUIRunnable = new Runnable() {
		public void run() {
			if (mSearchKeyword.length() > 0) {
				loadSearchList(false, true);
			} else{
				loadSearchList(true, true);
			}
			mIsSearchRuning = false;

			setEnable();
		}
	};

	// Reacts to import, export, download, upload, delete and cloud events by updating progress and dialogs
	private Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Import progress: arg1 is the number of records done, turned into a percent of
			// mTotalImportRecords, so 50 of 200 gives 25. Steps at or past the total are dropped.
			// With a total of 0, no non-negative step passes the guard, so the division never
			// runs.
			if (msg.what == R.id.udm_import_wcxf_step) {
				if (mImportWcxfProgress != null) {

					if (msg.arg1 < mTotalImportRecords) {
						int value = ((msg.arg1) * 100)	/ mTotalImportRecords;
						// Called directly on the main thread rather than through publishProgress.
						// It sets the value of the progress dialog.
						mImportWcxfProgress.onProgressUpdate(value);
					}
				}
			}
			else if (msg.what == R.id.udm_authentication_finish) {

				// Handles the result of a login attempt. For drive type 2 the account name must
				// still exist on the device; otherwise the manager logs out, releases everything,
				// and the saved drive type becomes -1.
				boolean isGoogleServiceExist = true;
				int type = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
				if(type == 2) {
					isGoogleServiceExist = CommonUtility.checkCloudAccount(CardHolderActivity.this,mGlobal.mCloudManager.getAccountName(CloudManager.CLOUD_ID_GOOGLE));
					if(!isGoogleServiceExist) {
						mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(CardHolderActivity.this, -1);
					}
				}
				if(isGoogleServiceExist) {
					// An arg1 of 1 means the login did not succeed. The chosen drive is disabled
					// and logged out, and the drive type is reset to -1.
					if(msg.arg1 == 1) {
						removeDialog(119);
						if(type == 0) {
							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
						}
						else if(type == 1) {
							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
						}
						else if(type == 2) {
							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
						}
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(CardHolderActivity.this, -1);
					}
					else if(msg.arg1 == 0) {
						// An arg1 of 0 means the login worked. The cloud files are listed only
						// when the login was started from dialog 64.
						removeDialog(119);
						if(mIsIntentToCloud) {
							showDialog(111);
							SearchCloudWcxfThread thread = new SearchCloudWcxfThread();
							if (thread != null)
								thread.start();
						}
					}
				}
			}
			else if (msg.what == R.id.udm_import_vcf_step) {
				// Vcf progress already arrives as a percent, so multiplying and dividing by 100
				// leaves it unchanged. A value of 100 is not applied.
				if (mImportVcfProgress != null) {
					if (msg.arg1 < 100) {
						int value = ((msg.arg1) * 100)	/ 100;
						mImportVcfProgress.onProgressUpdate(value);
					}
				}
			} else if (msg.what == R.id.udm_load_data_finish) {

				// Ends a list load. Loading is allowed again, and the load dialog 116 closes
				// before the labels and modes are redrawn.
				mCanLoading = true;
				removeDialog(116);
				updateUI();

				switchMode(mIsConfigChange);
			}
			else if (msg.what == R.id.udm_import_vcf_finish) {

				// In a lite build that has not been bought, a native count of 0 or less for the
				// data directory brings up the lite warning after the import.
				if(Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased) {
					String cardholder_db_path = getApplicationInfo().dataDir + File.separator;
					int count = JNISDK_LITE.GetCount(cardholder_db_path.getBytes(), 2);
					if(count <= 0) {
						Dialog alertDialog = CreateLiteWarningDLG();
						if (alertDialog != null){
							alertDialog.show();
						}
					}
				}
				// Clears everything the import set: keep-screen-on, the running and pending flags
				// and the saved positions. It then reloads so the new cards show.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mIsImportRuning = false;
				mIsImportFile = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				//Close progressbar
				removeDialog(118);
				if(CommonUtility.IsEnoughPhoneMemeory(CardHolderActivity.this) == false)
					Toast.makeText(CardHolderActivity.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				if (mImportVcfProgressDialog != null) {
					mImportVcfProgressDialog.setProgress(0);
					mImportVcfProgressDialog.dismiss();
				}
				// Also makes the next onResume reload.
				mGlobal.mIsReloadData = true;
				mIsDeleteRuning = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				reloadCardRecordList(mIsConfigChange);
				switchMode(mIsConfigChange);
				mCardAdapter.switchEditMode(mIsEditMode);
				setEnable();
			}
			else if (msg.what == R.id.udm_import_wcxf_finish) {

				if(Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased) {
					String cardholder_db_path = getApplicationInfo().dataDir + File.separator;
					int count = JNISDK_LITE.GetCount(cardholder_db_path.getBytes(), 2);
					if(count <= 0) {
						Dialog alertDialog = CreateLiteWarningDLG();
						if (alertDialog != null){
							alertDialog.show();
						}
					}
				}
				// The temporary cloud download file is removed after any wcxf import finishes, so
				// a later cloud import starts from a fresh download.
				String destPath = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + "cloud_download.wcxf";
				File file = new File(destPath);
				if(file != null && file.exists()) {
					file.delete();
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mIsImportRuning = false;
				mIsImportFile = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				if(CommonUtility.IsEnoughPhoneMemeory(CardHolderActivity.this) == false)
					Toast.makeText(CardHolderActivity.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				if (mImportWcxfProgressDialog != null && mImportWcxfProgressDialog.isShowing()) {
					mImportWcxfProgressDialog.setProgress(0);
					mImportWcxfProgressDialog.dismiss();
				}
				mGlobal.mIsReloadData = true;
				mIsDeleteRuning = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				reloadCardRecordList(mIsConfigChange);
				switchMode(mIsConfigChange);
				mCardAdapter.switchEditMode(mIsEditMode);
				setEnable();

				// arg1 carries the duplicate count from ImportWcxfProgress. The warning shows only
				// when at least one duplicate was found.
				if(msg.arg1 > 0)
					DuplicateWarningDLG(msg.arg1);

			} else if (msg.what == R.id.udm_export_cloud_wcxf_cancel) {
				// Upload cancelled by the cloud listener. The file name is forgotten and the
				// export dialog closes.
				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
			}
			else if (msg.what == R.id.udm_export_wcxf_step) {
				// Local export: the percent of records written, computed the same way as for
				// import.
				if(!mIsCloudEnable) {
					if (mExportWcxfProgress != null) {
						if (msg.arg1 < mTotalExportRecords) {
							int value = ((msg.arg1) * 100) / mTotalExportRecords;
							mExportWcxfProgress.onProgressUpdate(value);
						}
					}
				}
				else {
					if(mExportCloudWcxfProgress != null) {
						// Cloud export maps the local export to the first 30 percent and the
						// upload to the other 70. With 10 cards, step 4 gives (5*100)/10 = 50,
						// times 0.3 = 15. An upload report with arg1 -1 and arg2 50 gives 35 + 30
						// = 65. The first quotient uses integer division.
						if(msg.arg1 >= 0 && msg.arg1 < mTotalExportRecords) {
							double value = ((msg.arg1 + 1) * 100) / mTotalExportRecords;
							value *= 0.3;
							mExportCloudWcxfProgress.onProgressUpdate((int)value);
						}
						else if(msg.arg1 == -1) {
							double value = msg.arg2;
							value *= 0.7;
							mExportCloudWcxfProgress.onProgressUpdate((int)value + 30);
						}
					}
				}
			}
			else if (msg.what == R.id.udm_export_wcxf_finish) {
				// The file name is added to the toast for local exports only; the temporary cloud
				// file name is not shown.
				if(mIsExportSucess) {
					String message = getResources().getString(R.string.msg_export_success);
					if (!mIsCloudEnable)
						message += "\n" + mExportWcxfName;
					Toast.makeText(CardHolderActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(CardHolderActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();

				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				// Cloud mode ends here. The saved default group is restored and persisted, and the
				// picker closes.
				if(mIsCloudEnable) {
					mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
					PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
					finish();
				}
			} else if (msg.what == R.id.udm_export_finish) {
				// Result of the export to contacts that ran on the worker thread started from the
				// account dialog.
				removeDialog(107);
				if (mIsExportSucess)
					Toast.makeText(CardHolderActivity.this, R.string.cardholder_export_success, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(CardHolderActivity.this, R.string.cardholder_export_failed, Toast.LENGTH_LONG).show();
			}
			else if (msg.what == R.id.udm_delete_finish) {
				// Runs after the delete thread. It resets positions, reloads the list with a new
				// adapter, then closes the wait dialog.
				mIsDeleteRuning = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				reloadCardRecordList(mIsConfigChange);
				switchMode(mIsConfigChange);
				removeDialog(109);
				mCardAdapter.switchEditMode(mIsEditMode);
				setEnable();
			}
			else if(msg.what == R.id.udm_search_wcxf_finish) {
				// File search finished. The wait dialog closes and the file list opens, built
				// fresh from mPtrListFile.
				removeDialog(111);
				showDialog(13);
			}
			else if(msg.what == R.id.udm_search_cloud_wcxf_finish) {
				// Cloud listing finished. Dialog 66 opens, built from mListFiles.
				removeDialog(111);
				showDialog(66);
			}
			else if(msg.what == R.id.udm_cloud_no_network1) {
				// No network was found while listing the cloud files.
				removeDialog(111);
				Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == R.id.udm_cloud_no_network2) {
				// No network was found before uploading. It cleans up as a cancel does and tells
				// the user.
				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == R.id.udm_search_vcf_finish) {
				removeDialog(111);
				showDialog(61);
			}
			else if(msg.what == R.id.udm_download_wcxf_finish) {
				// Download done. The records of the downloaded file are counted: more than 200
				// asks for confirmation first in dialog 68, and fewer go straight to the group
				// question in dialog 67.
				if(mDownloadWcxfProgressDialog != null && mDownloadWcxfProgressDialog.isShowing()) {
					removeDialog(120);
				}
				mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(CardHolderActivity.this, mDwonloadPath);
				if(mTotalImportRecords > 200)
					showDialog(68);
				else
					showDialog(67);
			}
			else if(msg.what == R.id.udm_download_wcxf_step) {
				// arg1 is the percent reported by the cloud listener.
				if(mDownloadWcxfProgress != null)
					mDownloadWcxfProgress.onProgressUpdate(msg.arg1);
			}
			else if(msg.what == R.id.udm_download_wcxf_failed) {
				// Download failed. The dialog offers retry, which starts a new
				// DownloadWcxfProgress, or cancel, which deletes the partial file.
				removeDialog(120);
				AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
				.setTitle(getResources().getString(R.string.app_name))
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.cardholder_msg_download_failed))
				.setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudDownloadCancelDialogListener)
				.setPositiveButton(getResources().getString(R.string.cardholder_msg_download_retry), mCloudDownloadRetryDialogListener)
				.create();
				alertDialog.show();
				Toast.makeText(CardHolderActivity.this, R.string.cardholder_msg_download_failed, Toast.LENGTH_LONG).show();
			}
			else if(msg.what == R.id.udm_upload_wcxf_failed) {
				// Upload failures from ExportCloudWcxfProgress. arg1 is 0 for a failed drive query
				// or transfer, which offers a retry; 1 when the drive has less free space than the
				// file; 2 when the file exceeds the CLOUD_ID_HUAWEI maximum file size. Cases 1 and
				// 2 only offer cancel.
				if(mExportWcxfProgressDialog != null){
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				if(msg.arg1 == 0) {
					// Clears the group-change flag before offering the retry.
					mGlobal.mDefaultChange = false;
					AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
					.setTitle(getResources().getString(R.string.app_name))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_upload_failed))
					.setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener)
					.setPositiveButton(getResources().getString(R.string.cardholder_msg_upload_retry), mCloudUploadRetryDialogListener)
					.create();
					alertDialog.show();
				}
				else if(msg.arg1 == 1) {
					AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
					.setTitle(getResources().getString(R.string.app_name))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_drive_space_failed))
					.setPositiveButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener)
					.create();
					alertDialog.show();
				}
				else if(msg.arg1 == 2) {
					AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
					.setTitle(getResources().getString(R.string.app_name))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_upload_file_size_failed))
					.setPositiveButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener)
					.create();
					alertDialog.show();
				}
			}
			else if(msg.what == R.id.udm_cloud_create_folder_error) {
				// Folder creation failed on the drive. The dialogs close, and in cloud mode the
				// group is restored and the screen closes.
				removeDialog(111);
				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				if(mIsCloudEnable) {
					mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
					PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
					finish();
				}
				Toast.makeText(CardHolderActivity.this, R.string.cloud_drive_create_folder_error, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == R.id.udm_search_file_authentication) {
				// Reply from the cloud login started in the add-card menu. An arg1 of 1 means
				// authentication failed; any other value lists the cloud files.
				if(msg.arg1 == 1)
					Toast.makeText(CardHolderActivity.this, R.string.cloud_drive_authentication_error, Toast.LENGTH_LONG).show();
				else {
					showDialog(111);
					SearchCloudWcxfThread thread = new SearchCloudWcxfThread();
					if (thread != null)
						thread.start();
				}
			}
		}
	};

    // Cancel of a failed cloud upload: restore the saved group, remove the temporary upload file and leave
    private DialogInterface.OnClickListener mCloudCancelDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            // Cloud mode puts back the group that was current before the picker opened.
            if(mIsCloudEnable)
            {
                mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
                PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
            }
            // Uses the same temporary name that ExportCloudWcxfProgress writes, so the retry file
            // is removed when the user gives up.
            String getExportWcxfName = (new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(CardHolderActivity.this)))).append("/").append("cloud_upload.wcxf").toString();
            File getDeleteFile = new File(getExportWcxfName);
            if(getDeleteFile != null && getDeleteFile.exists())
                getDeleteFile.delete();
            aDialog.dismiss();
            finish();
        }
    };

    // Cancel of a failed cloud download: restore the saved group and remove the temporary download file
    private DialogInterface.OnClickListener mCloudDownloadCancelDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            if(mIsCloudEnable)
            {
                mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
                PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
            }
            // Deletes the partial download so a later import cannot pick it up.
            String getExportWcxfName = (new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(CardHolderActivity.this)))).append("/").append("cloud_download.wcxf").toString();
            File getDeleteFile = new File(getExportWcxfName);
            if(getDeleteFile != null && getDeleteFile.exists())
                getDeleteFile.delete();
            aDialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener mCloudUploadRetryDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            aDialog.dismiss();
            // The retry skips the export step and uploads the file from the failed try again.
            mIsReUpload = true;
            mExportCloudWcxfProgress = (ExportCloudWcxfProgress)new ExportCloudWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

    private DialogInterface.OnClickListener mCloudDownloadRetryDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            aDialog.dismiss();
            // Starts a new download of the same mSelectItemIndex row.
            mDownloadWcxfProgress = (DownloadWcxfProgress)new DownloadWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

    /**
     * One click handler for the cloud bar, the group bar and the toolbar buttons, switched on the
     * view id.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener()
    {
        public void onClick(View aView)
        {
            // Hides the soft keyboard first so it does not stay over the dialogs the buttons open.
            InputMethodManager getImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                getImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // Cloud Cancel: restores the saved group and leaves.
            if(aView.getId() == R.id.cloud_cancel)
            {
                if(mIsCloudEnable)
                {
                    mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
                    PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
                }
                finish();
            } else
            if(aView.getId() == R.id.cloud_export)
            {
                // Cloud export: uploads the checked cards when storage is mounted.
                if(!CommonUtility.hasMountedSDCard())
                    Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
                else
                    mExportCloudWcxfProgress = (ExportCloudWcxfProgress)new ExportCloudWcxfProgress().execute(new String[] {
                        ""
                    });
            } else
            if(aView.getId() == R.id.cardholder_group)
            {
                CommonUtility.startGroupManageActivity(CardHolderActivity.this, GroupManageActivity.class, false);
            } else
            if(aView.getId() == R.id.cardholder_button_manage)
            {
                // Manage: in edit mode it toggles all checks, and the icon shows the next action.
                // In cloud mode the Done button follows the result of toggleAll instead of
                // setEnable.
                if(mIsEditMode)
                {
                    if(!mIsCloudEnable)
                    {
                        if(mCardAdapter != null && mCardAdapter.toggleAll())
                            mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                        else
                            mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                        setEnable();
                    } else
                    if(mCardAdapter != null && mCardAdapter.toggleAll())
                    {
                        mDoneButton.setEnabled(true);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                    } else
                    {
                        mDoneButton.setEnabled(false);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                    }
                } else
                {
                    // An empty list never enters edit mode. Otherwise the add button stays
                    // disabled until something is checked.
                    if(mCardInfoList.size() == 0)
                    {
                        mIsEditMode = false;
                    } else
                    {
                        mIsEditMode = true;
                        mAddButton.setEnabled(false);
                    }
                    // Keeps the scroll position so switchMode can restore it on the new adapter.
                    mGlobal.mSelectedIndex = mListView.getFirstVisiblePosition();
                    switchMode(false);
                    mCardAdapter.switchEditMode(mIsEditMode);
                }
            } else
            if(aView.getId() == R.id.cardholder_button_new)
            {
                // Outside edit mode this button opens the add-card menu 8, but only when the phone
                // memory check passes.
                if(mIsEditMode)
                {
                    // In edit mode this is the move button. When queryGroupRecord returns 4 or
                    // less, a new group is asked for first; otherwise the move dialog opens with
                    // no group pre-checked.
                    if(WCXF_Utility.queryGroupRecord(CardHolderActivity.this, null, false) <= 4)
                    {
                        showDialog(DLG_ADDGROUP);
                    } else
                    {
                        mMoveGroupList.clear();
                        removeDialog(DLG_MOVECARDQUERY);
                        showDialog(DLG_MOVECARDQUERY);
                    }
                } else
                if(CommonUtility.IsEnoughPhoneMemeory(CardHolderActivity.this))
                    showDialog(8);
                else
                    Toast.makeText(CardHolderActivity.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
            } else
            if(aView.getId() == R.id.cardholder_move_item)
            {
                // The view with id cardholder_move_item starts a group SMS to the checked cards.
                sendGroupSMS();
            } else
            if(aView.getId() == R.id.cardholder_send_email)
            {
                sendGroupEmail();
            } else
            if(aView.getId() == R.id.cardholder_delete_item)
            {
                // Clears the long-click flag so the delete dialog acts on the checked cards, not
                // on a single long-clicked card.
                mIsLongClick = false;
                showDialog(14);
            } else
            if(aView.getId() == R.id.cardholder_share_item)
            {
                showDialog(25);
            } else
            if(aView.getId() == R.id.cardholder_export_item)
            {
                // Reset before the export menu so an old success flag does not reach the finish
                // toast.
                mIsExportSucess = false;
                showDialog(27);
            }
        }
    };
	
	/**
	 * Last managed dialog built. onDestroy dismisses it.
	 */
	private Dialog mDialog = null;
	/**
	 * Current file list dialog (13, 61 or 66). onResume shows it again, and its buttons set it to
	 * null when it closes.
	 */
	private Dialog mListDialog = null;
	
	/** Dialog confirm click listener(Cancel) for importing vcf. */
	private OnClickListener mNoDialogVcfListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			// Drops the cached dialog so the next showDialog(61) lists the files again.
			removeDialog(61);
			if(mListDialog != null)
			{
				mListDialog = null;
			}
		}
	};		

    private DialogInterface.OnClickListener mYesDialogVcfListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            // Keeps the screen on for the length of the import. The vcf finish case clears the
            // flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            removeDialog(61);
            if(mListDialog != null)
                mListDialog = null;
            // Imports the row the user picked in dialog 61.
            mImportFilePath = mPtrListFile[mSelectItemIndex].getAbsolutePath();
            mImportVcfProgress = (ImportVcfProgress)new ImportVcfProgress().execute(new String[] {
                ""
            });
        }
    };

   
    
    /**
     * The over-200 warning was accepted, so the flow goes on to the group question.
     */
    private DialogInterface.OnClickListener mYesImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(34);
            showDialog(23);
        }

    };

    private DialogInterface.OnClickListener mNoImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(34);
        }

    };

    /**
     * Cloud versions of the same two steps, for dialogs 68 and 67.
     */
    private DialogInterface.OnClickListener mYesCloudImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(68);
            showDialog(67);
        }

    };

    private DialogInterface.OnClickListener mNoCloudImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(68);
        }

    };

    /**
     * Export confirmed in dialog 43. It runs the export type stored when the export menu was used.
     */
    private DialogInterface.OnClickListener mYesExportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(43);
            exportData(mExportType);
        }

    };

    private DialogInterface.OnClickListener mNoExportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(43);
        }

    };

    //********************************************************************************
    // 匯出聯絡人清單
    //********************************************************************************
    private int mExpandID = 0;
    /**
     * Account picked in dialog 29. Index 0 is the first entry, for which an empty account name and
     * type are saved.
     */
    private int mSelectAccoundIndex = -1;
    /**
     * Parallel lists filled by getAccountExpandList: one entry per account, with its groups and
     * their IDs.
     */
    private ArrayList<String> mAccountNameList = null; // Account Name
    private ArrayList<String> mAccountTypeList = null; // Account Type
    private ArrayList<List<String>> mGroupList = null; // Group
    private ArrayList<List<Long>> mGroupIDList = null; // Group ID
    private ExpandableListAdapter mAccountAdapter = null;
    private ExpandableListView mExpandList = null;
	
	/** Dialog confirm click listener(Cancel) for sharing cards. */
	private OnClickListener mNoShareDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			// Cancelling the share also ends long-click mode, so later actions use the checked
			// cards.
			mIsLongClick = false;
			removeDialog(26);
		}
	};

    // Builds the SMS text from the selected cards (or the long-clicked card) and opens the messaging app
    private DialogInterface.OnClickListener mYesShareDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            String sms_message = "";
            // Checked cards: each checked status is matched against the content rows, separators
            // skipped, and the chosen fields of every match are appended, with a dashed line
            // between cards.
            if(!mIsLongClick)
            {
                if(mCardAdapter != null)
                {
                    ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
                    if(ptrCheckBoxStatus != null)
                    {
                        int count = 0;
                        for(CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
                        {
                            for(CardInfoItem obj : mContentList)
                            {
                                if(!obj.getIsSeparation() && obj.getCardID() != null && ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID()))
                                {
                                    if(count >= 1)
                                        sms_message = (new StringBuilder(String.valueOf(sms_message))).append("\n------------------------------------------\n").toString();
                                    sms_message = (new StringBuilder(String.valueOf(sms_message))).append(CommonUtility.getSelectedFieldValues(CardHolderActivity.this, mFieldCheckStatus, obj.getCardID(), false)).toString();
                                    count++;
                                }
                            }
                        }
                    }
                }
            } else
            {
                // Long click: only the card that onLongClickItem put into the current card model
                // is shared.
                WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(CardHolderActivity.this);
                if(ptrCardModel != null)
                    sms_message = (new StringBuilder(String.valueOf(sms_message))).append(CommonUtility.getSelectedFieldValues(CardHolderActivity.this, mFieldCheckStatus, ptrCardModel.mWCCardInfo.mCardID, false)).toString();
            }
            mIsLongClick = false;
            removeDialog(26);
            // Opens the messaging app with the text as the body. mIsIntent stops onResume from
            // reloading when the user comes back.
            Intent it = new Intent("android.intent.action.VIEW");
            if(it != null)
            {
                it.putExtra("sms_body", sms_message);
                it.setType("vnd.android-dir/mms-sms");
                startActivity(it);
                mIsIntent = true;
            }
        }
    };
	
	/** Dialog confirm click listener(Cancel) for moving cards to which group. */
	private OnClickListener mNoMoveDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{						
			// Cancelling the move also forgets the groups picked so far.
			removeDialog(DLG_MOVECARDQUERY);
			mMoveGroupList.clear();
		}
	};
	
	/** Dialog confirm click listener(New) for creating a new group. */
	private OnClickListener mNewDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			// New group from the move dialog. The add-group dialog reopens the move dialog
			// afterwards.
			removeDialog(DLG_MOVECARDQUERY);
			showDialog(DLG_ADDGROUP);
		}		
	};

    /**
     * Text typed in the add-group dialog. It is kept so the dialog shows it again after a
     * duplicate name.
     */
    private String mAddEditText = "";

    // Refreshes the card list view
    private Runnable mUIUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted to the main thread by reloadCardRecordList when no search is needed.
            if (mCardAdapter != null) {
                mCardAdapter.notifyDataSetChanged();
            }
        }
    };

    private DialogInterface.OnClickListener mYesMoveDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            if(!mIsLongClick)
            {
                // no group picked: fall back to group 100
                if(mMoveGroupList != null && mMoveGroupList.size() == 0)
                    mMoveGroupList.add(String.valueOf(100));
                // Moves each checked card to the picked groups, then rebuilds the list, clears the
                // selection and refreshes the buttons.
                moveCardRecord(getApplicationContext(), mGlobal.mDefaultGroupID);
            } else
            {
                if(mMoveGroupList != null && mMoveGroupList.size() == 0)
                    mMoveGroupList.add(String.valueOf(100));
                // Long click: moves only the card in the current card model.
                moveSingleCardRecord(getApplicationContext(), mGlobal.mDefaultGroupID);
                mIsLongClick = false;
            }
            reloadCardRecordList(mIsConfigChange);
            switchMode(mIsConfigChange);
            mMoveGroupList.clear();
            removeDialog(DLG_MOVECARDQUERY);
            mCardAdapter.resetSelectedItem();
            mCardAdapter.switchEditMode(mIsEditMode);
            setEnable();
        }
    };

    private DialogInterface.OnClickListener mNoSpecifiedGroupDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            // No specific group: the import starts at once. mDefaultChange was cleared when dialog
            // 23 was built, so the task imports without a target group.
            removeDialog(23);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mIsImportFile = true;
            mImportFilePath = mPtrListFile[mSelectItemIndex].getAbsolutePath();
            mImportWcxfProgress = (ImportWcxfProgress)new ImportWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

    private DialogInterface.OnClickListener mYesSpecifiedGroupDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(23);
            // Yes: marks the import as pending and opens the group picker. onResume starts the
            // import when the user comes back.
            mIsImportFile = true;
            mImportFilePath = mPtrListFile[mSelectItemIndex].getAbsolutePath();
            CommonUtility.startGroupManageActivity(CardHolderActivity.this, GroupManageActivity.class, true);
        }
    };

    private DialogInterface.OnClickListener mNoCloudSpecifiedGroupDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(67);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mIsImportFile = true;
            // The cloud flow imports the downloaded temporary file.
            mImportFilePath = (new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(CardHolderActivity.this)))).append("/").append("cloud_download.wcxf").toString();
            mImportWcxfProgress = (ImportWcxfProgress)new ImportWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

	private DialogInterface.OnClickListener mYesCloudSpecifiedGroupDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(67);

			mIsImportFile = true;
			mImportFilePath = CommonUtility
					.getStorageTmpDirectory(CardHolderActivity.this)
					+ "/"
					+ "cloud_download" + "." + "wcxf";
			CommonUtility.startGroupManageActivity(CardHolderActivity.this,
					GroupManageActivity.class, true);
		}
	};
	
	/** Dialog confirm click listener(no) while delete cards. */
	private OnClickListener mNoDeleteDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{			
			// Cancelling also ends long-click mode.
			removeDialog(14);
			mIsLongClick = false;
		}
	};
	/**
	 * Delete confirmed. The wait dialog shows and the delete runs on a plain thread, on either the
	 * checked cards or the long-clicked card.
	 */
	private DialogInterface.OnClickListener mYesDeleteDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(14);
			showDialog(109);

			(new Thread(new Runnable() {
				public void run() {
					// Set inside the thread. onResume and onConfigurationChanged show dialog 109
					// again while it is true.
					mIsDeleteRuning = true;

					// Delete list record
					if (mIsLongClick != true) {
						deleteBatchCardRecord();
					} else {
						// Long click: deletes the card in the current card model and clears its
						// row in mContentList. The loop stops at the first row with that ID.
						WCXF_CardModel ptrCardModel = CommonUtility
								.getCardModel(CardHolderActivity.this);
						if (ptrCardModel != null) {
							WCXF_Utility.deleteCardRecordData(
									CardHolderActivity.this, null,
									ptrCardModel.mWCCardInfo.mCardID);
							for (CardInfoItem ptrItem : mContentList) {
								if (ptrItem.getCardID() != null
										&& ptrItem.getCardID().equals(
												ptrCardModel.mWCCardInfo.mCardID)) {
									ptrItem.clear();
									break;
								}
							}
						}
						mIsLongClick = false;
					}

					// The deleted card's model is cleared and a new empty model is added to the
					// global list. The finish message then reloads the list on the main thread.
					CommonUtility.clearCardModel(CardHolderActivity.this,
							mGlobal.mCardModelIndex);
					mGlobal.mCardModel.add(new WCXF_CardModel(
							CardHolderActivity.this));

					mMessageHandler.obtainMessage(R.id.udm_delete_finish)
							.sendToTarget();
				}
			})).start();
		}
	};
	
	/** Dialog confirm click listener(Cancel) for importing wcxf. */
	private OnClickListener mNoDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			removeDialog(13);
			if(mListDialog != null)
			{
				mListDialog = null;
			}
		}
	};
	private DialogInterface.OnClickListener mYesDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(13);
			if (mListDialog != null) {
				mListDialog = null;
			}
			// Counts the records of the picked file. More than 200 first shows dialog 34 with a
			// time estimate; otherwise dialog 23 asks about a target group.
			String lWcxfFileName = mPtrListFile[mSelectItemIndex]
					.getAbsolutePath();
			mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(
					CardHolderActivity.this, lWcxfFileName);
			if (mTotalImportRecords > 200) {
				showDialog(34);
			} else {
				showDialog(23);
			}
		}

	};
	
	/** Dialog confirm click listener(Cancel) for importing cloud wcxf. */
	private OnClickListener mNoCloudDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			removeDialog(66);
			if(mListDialog != null)
			{
				mListDialog = null;
			}
		}
	};
	private DialogInterface.OnClickListener mYesCloudDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(66);
			if (mListDialog != null) {
				mListDialog = null;
			}

			// The download runs only if the file is smaller than the free external storage. For
			// example, a 3 MB file with 2 MB free shows the space toast instead.
			long lSdcardSize = CommonUtility
					.getAvailableExternalMemorySize(CardHolderActivity.this);
			if (mListFiles.get(mSelectItemIndex).mFileSize < lSdcardSize) {
				// Maps the saved drive type 0, 1 or 2 to the manager's drive id. A type of -1
				// means no drive is set and nothing starts.
				int type = PreferenceInfo.getInstance().getCloudDriveType(
						CardHolderActivity.this);

				if (type != -1) {
					if (type == 0)
						mCloudId = CloudManager.CLOUD_ID_DROPBOX;
					else if (type == 1)
						mCloudId = CloudManager.CLOUD_ID_HUAWEI;
					else if (type == 2)
						mCloudId = CloudManager.CLOUD_ID_GOOGLE;
					// Nothing starts while the drive id is still -1.
					if (mCloudId != -1) {
						mDownloadWcxfProgress = (DownloadWcxfProgress) new DownloadWcxfProgress()
								.execute(new String[] { "" });
					}
				}
				return;
			} else {
				Toast.makeText(CardHolderActivity.this,
						R.string.cardholder_msg_sdcard_space_failed,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Copies the database for the current language in the background, then tells mUpdateHandler to
	 * close the wait dialog.
	 */
	class Update extends Thread {
		public void run() {
			if (mUpdateHandler != null) {
				// Copy the database matching the current language
				UpdateUtility.copyDatabasebyLang(CardHolderActivity.this);
				mUpdateHandler.obtainMessage(R.id.udm_copydatabase_finish)
						.sendToTarget();
			}
		}
	}

	/**
	 * Closes the move dialog.
	 */
	private DialogInterface.OnClickListener mCheckDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(DLG_MOVECARDQUERY);
		}
	};

	/**
	 * Tracks scrolling so broadcasts do not rebuild the list in the middle of a scroll.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mCurrentScrollState = scrollState;

			// Idle: loading is allowed again, and a reload put off by the receiver runs now,
			// followed by the load-finish message.
			if (mCurrentScrollState == SCROLL_STATE_IDLE) {

				if (mCanLoading == false) {
					mCanLoading = true;
				}

				if (mIsUpdate == true) {
					mIsUpdate = false;

					runOnUiThread(new Runnable() {
						public void run() {
							reloadCardRecordList(mIsConfigChange);
							switchMode(mIsConfigChange);
							mMessageHandler.obtainMessage(
									R.id.udm_load_data_finish).sendToTarget();
						}
					});
				}
			} else {
				// Any other scroll state blocks loading until the list is idle.
				mCanLoading = false;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Keeps the side bar's highlighted letter in step with the first visible row.
			doScrollbar();
		}
	};

	@Override
	public void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);
		// Without the accepted EULA the screen closes at once.
		if (!PreferenceInfo.getInstance().getEulaValue(this)) {
			finish();
			return;
		}

		// 取得全域變數
		mGlobal = (Global) getApplicationContext();

		// Resets the run flags for a fresh start.
		mIsEditMode = false;
		mIsImportFile = false;
		mIsLongClick = false;
		mIsExportSucess = false;
		mIsImportRuning = false;
		mIsDeleteRuning = false;
		mIsConfigChange = false;
		mIsSearchRuning = false;
		mIsNewKeyWord = false;
		mIsIntent = false;

		setContentView(R.layout.cardholder_main);

		// Picks the side-bar index and mGlobal.mSortLanguage. Only UI languages 1, 2 and 3 on an
		// app version other than 0 use their own index; everything else uses English with sort
		// language 0. mSortLanguage is also the character position read from each section title in
		// queryListView and doScrollbar, so sort language 5 reads the sixth character.
		int lLanguageId = Define.getUILanguage(this);

		// Pick the index letters and sort language from the UI language
		if (!(lLanguageId == 1
				|| lLanguageId == 2 || lLanguageId == 3)) {
			mIndexString = Define.ENGLISH_INDEX;
			mGlobal.mSortLanguage = 0;

		} else {
			int lVersionId = Define.getAppVersion(this);
			if (lVersionId == 0) {
				mIndexString = Define.ENGLISH_INDEX;
				mGlobal.mSortLanguage = 0;
			} else {
				if (lLanguageId == 1) {
					// For language 1, the saved index mode picks one of three indexes: modes 1 and
					// 2 choose their own, and any other value gets the default.
					int lChineseIndex = PreferenceInfo.getInstance()
							.getIndexMode(this, lLanguageId);
					switch (lChineseIndex) {
					case 1:
						mIndexString = Define.ZHUYIN_INDEX;
						mGlobal.mSortLanguage = 3;
						break;
					case 2:
						mIndexString = Define.STROKE_INDEX;
						mGlobal.mSortLanguage = 5;
						break;
					default:
						mIndexString = Define.HANPIN_INDEX;
						mGlobal.mSortLanguage = 4;
					}
				} else if (lLanguageId == 2) {
					mIndexString = Define.JAPANESE_INDEX;
					mGlobal.mSortLanguage = 2;
				} else if (lLanguageId == 3) {
					mIndexString = Define.KOREAN_INDEX;
					mGlobal.mSortLanguage = 1;
				}
			}
		}

		// Overlay showing the current index letter. It is added as a separate window that takes no
		// touch or focus.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);

		if (getIntent() != null) {
			// Cloud mode forces edit mode before initControl, so the buttons are set up for
			// picking.
			mIsCloudEnable = getIntent().getBooleanExtra("CLOUD_ENABLE", false);
			if (mIsCloudEnable)
				mIsEditMode = true;
		}

		initControl();

		// When the saved engine version differs from the kernel_version_label string, the database
		// is deleted and the new version saved. The check below then copies a fresh database.
		String lEngineVersion = PreferenceInfo.getInstance()
				.getKernelVersion(this);
		String lKernelVersion = getResources().getString(
				R.string.kernel_version_label);
		if (lKernelVersion.compareTo(lEngineVersion) != 0) {
			UpdateUtility.deleteDatabase(this);
			PreferenceInfo.getInstance().setKernelVersion(this,
					getResources().getString(R.string.kernel_version_label));
		}

		// 判斷資料庫是否存在
		if (!UpdateUtility.checkIsDatabaseExist(this)) {
			// No database yet, so free space is checked first. App versions 1, 2 and 3 need at
			// least 15728640 bytes free, and version 0 at least 2621440. With less, dialog 22
			// shows and onCreate stops here, before the search thread and the group setting.
			// Otherwise dialog 100 shows while the Update thread copies the database.
			WCXF_Utility.updatePhoneticSection(this, null);

			long lRomAvailableSize = UpdateUtility.getRomAvailableSpace();
			int lVersionId = Define.getAppVersion(this);
			if (lVersionId == 1
					&& lRomAvailableSize < 15728640L) {
				showDialog(22);
				return;
			} else if (lVersionId == 2
					&& lRomAvailableSize < 15728640L) {
				showDialog(22);
				return;
			} else if (lVersionId == 3
					&& lRomAvailableSize < 15728640L) {
				showDialog(22);
				return;
			} else if (lVersionId == 0
					&& lRomAvailableSize < 2621440L) {
				showDialog(22);
				return;
			} else {
				showDialog(DELETE_CONFIRM);
				Update lUpdate = new Update();
				if (lUpdate != null)
					lUpdate.start();
			}
		}

		// Drops anything left in the list from before.
		if (mCardInfoList != null) {
			for (CardInfoItem ptrItem : mCardInfoList) {
				ptrItem.clear();
			}
			mCardInfoList.clear();
		}

		// The default group comes from the saved preference, which must hold a decimal integer for
		// Integer.valueOf.
		mGlobal.mDefaultGroupID = Integer.valueOf(PreferenceInfo.getInstance()
				.getCardholderCategoryID(getApplicationContext()));

		// Starts the search looper before any text can be typed. If the thread is missing,
		// mSearchHandler stays null and the text watcher posts nothing.
		mMainSearchThread = new HandlerThread("SEARCH");
		if (mMainSearchThread != null) {
			mMainSearchThread.start();
			mSearchHandler = new Handler(mMainSearchThread.getLooper());
		}

		// Edit mode stays on only in cloud mode.
		if (mIsCloudEnable == false)
			mIsEditMode = false;

		// Resets the global add-image and group-change flags that the camera and editor screens
		// use.
		mGlobal.mCardHolderMode = false;
		mGlobal.mAddImageMode = false;
		mGlobal.mDefaultChange = false;
		mGlobal.mIsSwitchToBackImage = false;

		// 比對 config screen 的尺寸，算出 mMaxNumber
		Display ptrDisplay = getWindowManager().getDefaultDisplay();
		if (ptrDisplay != null) {
			DisplayMetrics ptrMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(ptrMetrics);
			// Density is truncated to an int and kept at least 1. For example, a height of 800
			// with an item dimension of 60 and a density of 2.0 gives 800 / 120 = 6 rows.
			int lScaledDensity = (int) ptrMetrics.density;
			if (lScaledDensity < 1) {
				lScaledDensity = 1;
			}

			int lScreenHeight = ptrDisplay.getHeight();
			int lItemHeight = ((int) getResources().getDimension(
					R.dimen.cardholder_default_image_height))
					* lScaledDensity;
			mMaxNumber = lScreenHeight / lItemHeight;
		}

		if (CommonUtility.hasMountedSDCard() == false) {
			Toast.makeText(this, R.string.common_warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
		}

		// 取得 Intent 傳入的檔案路徑
		Intent lIntent = this.getIntent();
		// When started by a VIEW intent on a file, outside cloud mode, a path ending in .vcf or
		// .wcxf is imported at once. Other paths do nothing.
		if (null != lIntent && mIsCloudEnable != true) {
			mImportFilePath = "";
			String lAction = lIntent.getAction();
			if (null != lAction
					&& lAction.equals(Intent.ACTION_VIEW)
					&& this.getIntent() != null
					&& this.getIntent().getData() != null) {
				// Keeps the screen on during the import.
				this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// mImportFilePath for import.
				mImportFilePath = this.getIntent().getData().getPath();
				// Setting mIsImportRuning here stops onResume from starting a second wcxf import.
				if (mImportFilePath.endsWith(".vcf")) {
					mIsImportFile = true;
					mIsImportRuning = true;
					mImportVcfProgress = (ImportVcfProgress) new ImportVcfProgress()
							.execute(new String[] { "" });
				} else if (mImportFilePath
						.endsWith(".wcxf")) {
					mIsImportFile = true;
					mIsImportRuning = true;
					mImportWcxfProgress = (ImportWcxfProgress) new ImportWcxfProgress()
							.execute(new String[] { "" });
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		// The activity handles rotation itself. A synthetic ACTION_CANCEL ends any touch in
		// progress on the list before the list is rebuilt.
		super.onConfigurationChanged(aNewConfig);
		// Send a cancel event to the list
		long lCurrentTime = SystemClock.uptimeMillis();

		MotionEvent mEv = MotionEvent.obtain(lCurrentTime,
				SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);

		if (mListView != null) {
			mListView.dispatchTouchEvent(mEv);
		}

		// While this is true, switchMode keeps the current adapter and the text watcher ignores
		// the restored keyword.
		mIsConfigChange = true;

		// A running delete gets its wait dialog back. A pending import is started when no task
		// exists or the last one has finished.
		if (mIsDeleteRuning) {
			showDialog(109);
		} else if (mIsImportFile
				&& mIsImportRuning != true
				&& (mImportWcxfProgress == null || (mImportWcxfProgress != null && mImportWcxfProgress.getStatus() == AsyncTask.Status.FINISHED))) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mImportWcxfProgress = (ImportWcxfProgress) new ImportWcxfProgress()
					.execute(new String[] { "" });
		}
		// Restores the keyword into the search box. The watcher ignores it because mIsConfigChange
		// is still true.
		mSearchEdit.setText(mSearchKeyword);
		// Always true at this point. It rebuilds the toolbar on the same adapter and restores the
		// saved scroll position when that position is inside the list.
		if (mIsConfigChange) {
			switchMode(mIsConfigChange);
			if (mCardInfoList.size() > 0) {
				if (mGlobal.mSelectedIndex < mCardInfoList.size()) {
					mListView.setSelection(mGlobal.mSelectedIndex);
				}
			}
			mIsConfigChange = false;
		}

		mSideBar = (SideBar) findViewById(R.id.cardholder_ruler);

		// Without mounted storage, delete is disabled.
		if (CommonUtility.hasMountedSDCard() == false) {
			mDeleteButton.setEnabled(false);
			Toast.makeText(this, R.string.common_warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
		}

		setEnable();

	}

	/**
	 * Both state callbacks are empty and do not call the base class, so the framework saves and
	 * restores no view state. The screen rebuilds from its fields and mGlobal.
	 */
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle aSavedInstanceState) {
	}


	/**
	 * Request code that onActivityResult checks for an image chosen from the album.
	 */
	private static final int IMAGE_RESULT = 100;
	/**
	 * Request code of the share choosers in makeVCFtoMail and makeWCXFtoMail.
	 */
	private static final int SEND_RESULT = 1000;

	@Override
	protected void onDestroy() {
		// Cloud mode restores the group saved before the picker opened.
		if (mIsCloudEnable) {
			mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
			PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
		}
		// Dismisses every dialog still held so none outlives the window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mListDialog != null) {
			mListDialog.dismiss();
		}
		if (mImportWcxfProgressDialog != null) {
			mImportWcxfProgressDialog.dismiss();
		}
		if (mImportVcfProgressDialog != null) {
			mImportVcfProgressDialog.dismiss();
		}
		if (mExportWcxfProgressDialog != null) {
			mExportWcxfProgressDialog.dismiss();
		}
		if (mDownloadWcxfProgressDialog != null) {
			mDownloadWcxfProgressDialog.dismiss();
		}
		super.onDestroy();
		// Disconnects the native engine.
		JNISDK.Disconnect();

		// Removes any queued search before stopping the search looper.
		if (mSearchHandler != null) {
			mSearchHandler.removeCallbacks(mSearchRunnable);
		}
		if (mMainSearchThread != null) {
			mMainSearchThread.quit();
		}
		// The cleanup below needs the application object.
		if (mGlobal == null) {
			return;
		}
		mGlobal.mAddImageMode = false;
		mGlobal.mDefaultChange = false;
		mGlobal.mIsSwitchToBackImage = false;
		// Removes the overlay, if onPause has not already done so.
		if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
			mWindowManager.removeView(mDialogText);
		}

		// Saves the group that is current when the screen goes away.
		PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		// Album image. A path under /picasa/item/ cannot be loaded and gets a toast. Other files
		// must end in JPG or JPEG (after upper-casing) and load through loadJpgFile with the value
		// 1000; anything else falls through to the load-failed toast.
		if (aRequestCode == IMAGE_RESULT && aResultCode == RESULT_OK) {
			if (aIntentData != null) {
				Uri getUri = aIntentData.getData();
				if (getUri != null) {
					String getPath = getUri.getPath();
					if (getPath != null && getPath.startsWith("/picasa/item/")) {
						Toast.makeText(CardHolderActivity.this,
								getResources().getString(R.string.image_preview_load_picasa_failed), Toast.LENGTH_LONG)
								.show();
					} else {
						String getFileName = BitmapUtility.getFilePathFromUri(getContentResolver(), getUri);
						if (getFileName != null) {
							getFileName = getFileName.toUpperCase();
							if ((getFileName.endsWith("JPG") || getFileName.endsWith("JPEG"))
									&& BitmapUtility.loadJpgFile(CardHolderActivity.this, aIntentData, 1000)) {
								// Adding an image to an existing card (set up by dialog 37): the
								// image is saved as the card's Front.jpg and the card is marked as
								// changed for sync.
								if (mGlobal.mAddImageMode) {
									mGlobal.mCardHolderMode = true;
									WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
									if (ptrCardModel != null) {
										String getSaveFileName = new StringBuilder(String.valueOf(ptrCardModel.mWCCardInfo.mCardID)).append(
												"Front.jpg").toString();
										CommonUtility.writeImageFile(this, getSaveFileName, ptrCardModel.mWCCardRecogInfo.mCardImageFront);
									}
									SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
									SyncEntry getSyncEntry = SyncUtility.querySyncContact(this, mySQL, ptrCardModel.mWCCardInfo.mCardID);
									if (getSyncEntry != null) {
										getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
										getSyncEntry.mStatus = 1;
										// A sync entry with action 0 becomes 2 when mGoogleID is
										// empty and 1 when it is set. Its front ETag is cleared.
										if (getSyncEntry.mAction == 0) {
											if (getSyncEntry.mGoogleID == null || getSyncEntry.mGoogleID.length() == 0) {
												getSyncEntry.mAction = 2;
											} else {
												getSyncEntry.mAction = 1;
											}
										}
										getSyncEntry.mFrontETag = "";
										SyncUtility.updateSyncContactByLocal(this, mySQL, getSyncEntry);
									}
								}

								// Opens the image preview. LOAD_CARD_ENABLE is false when the
								// image joins an existing card.
								Intent getIntent = new Intent(this, ImagePreviewActivity.class);
								getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getIntent.putExtra("BATCH_ENABLE", false);
								getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
								if (mGlobal.mAddImageMode) {
									getIntent.putExtra("LOAD_CARD_ENABLE", false);
								} else {
									getIntent.putExtra("LOAD_CARD_ENABLE", true);
								}
								getIntent.putExtra("CARDHOLDER_ENTER", mGlobal.mCardHolderMode);
								startActivity(getIntent);
								return;
							}
						}
						Toast.makeText(CardHolderActivity.this,
								getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		} else if (aRequestCode == SEND_RESULT && aResultCode == RESULT_CANCELED) {
			// Share chooser cancelled: the file made for it is forgotten.
			if (mSendFilePath != null && mSendFilePath.length() > 0) {
				mSendFilePath = "";
			}
		} else if (aRequestCode == GoogleDrive.REQUEST_ACCOUNT_PICKER) {
			// Account picker. On success the result is passed to the manager as an authorization
			// result. On cancel the chosen drive is disabled and logged out, and the drive type is
			// reset to -1.
			if (aResultCode == RESULT_OK) {
				mGlobal.mCloudManager.onActivityResult(GoogleDrive.REQUEST_AUTHORIZATION, aResultCode, aIntentData);
			} else {
				removeDialog(119);
				int getCloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				if (getCloudDriveType == 0) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
					// Remove account info
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
				} else if (getCloudDriveType == 1) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
					// Remove account info
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
				} else if (getCloudDriveType == 2) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
				}
				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
			}

		} else if (aRequestCode == OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			// Recovery from an authorization error. On success the cloud files are listed when
			// storage and network are available; otherwise the drive is reset as in the
			// account-picker case.
			removeDialog(119);
			if (aResultCode == RESULT_OK) {
				if (CommonUtility.hasMountedSDCard() == false) {
					Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (CommonUtility.checkInternetConnection(this) == true) {
						showDialog(111);
						SearchCloudWcxfThread getSearchCloudWcxfThread = new SearchCloudWcxfThread();
						if (getSearchCloudWcxfThread != null) {
							getSearchCloudWcxfThread.start();
						}
					} else {
						Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				int getCloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				if (getCloudDriveType == 0) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
					// Remove account info
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
				} else if (getCloudDriveType == 1) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
					// Remove account info
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
				} else if (getCloudDriveType == 2) {
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
				}
				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
			}
		} else if (aResultCode == 2003) {
			// Result code 2003 only closes the license check dialog 119.
			removeDialog(119);
		}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// Back: in edit mode outside cloud mode it leaves edit mode instead of closing, reloading
		// first if a broadcast arrived meanwhile. In cloud mode it restores the saved group before
		// closing.
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsCloudEnable == false) {
				if (mIsEditMode) {
					if (mIsSyncUpdate) {
						reloadCardRecordList(mIsConfigChange);
					}
					mIsEditMode = false;
					switchMode(false);
					mCardAdapter.resetSelectedItem();
					setEnable();
					return (true);
				}
				if (mManageButton != null) {
					mManageButton.setBackgroundResource(R.drawable.cardholder_button_manage);
				}
			} else {
				mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
				PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
			}
			finish();
			return (true);
		} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
			if (mSearchLayout != null) {
				// The search key focuses the search box and forces the keyboard up.
				mSearchEdit = (EditText) findViewById(R.id.cardholder_search_context);
				if (mSearchEdit != null) {
					mSearchEdit.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
				}
			}

			return (true);
		} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is swallowed in edit mode.
			if (mIsEditMode == true) {
				return (true);
			}
		}

		return (super.onKeyDown(aKeyCode, aEvent));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes a trace line through writeToFile.
		CommonUtility.writeToFile(this, "CardHolderActivity onPause()\n");
		// Hides the keyboard using the main activity's input service. This is skipped when
		// mGlobal.mMainActivity is null.
		if (mGlobal.mMainActivity != null) {
			if (mSearchEdit != null) {
				InputMethodManager imm = (InputMethodManager) mGlobal.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
			}
		}
		// Progress dialogs are dismissed here. onResume shows them again for tasks that are still
		// running.
		if (mImportWcxfProgressDialog != null) {
			mImportWcxfProgressDialog.dismiss();
		}
		if (mExportWcxfProgressDialog != null) {
			mExportWcxfProgressDialog.dismiss();
		}
		if (mImportVcfProgressDialog != null) {
			mImportVcfProgressDialog.dismiss();
		}
		if (mDownloadWcxfProgressDialog != null) {
			mDownloadWcxfProgressDialog.dismiss();
		}
		if (mWindowManager != null) {
			if (mDialogText != null) {

				// The overlay is removed and set to null, so onResume inflates a new one.
				mWindowManager.removeView(mDialogText);
				mDialogText = null;
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-creates the overlay after onPause, or removes the existing one before adding it
		// again, so it is never added twice.
		if (mDialogText == null) {
			mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
			mDialogText.setVisibility(View.INVISIBLE);
		} else {
			// 估且先拿掉我们要show的玩意儿, 因为我们要show的是个View
			mWindowManager.removeView(mDialogText);
		}

		// 把一个新的View加到WindowManager上.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mDialogText, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
		mGlobal.mCardHolderMode = false;
		// Tasks that are still running get their progress dialog back after a pause.
		if (mImportWcxfProgress != null) {
			if (mImportWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(103);
			}
		}
		if (mImportVcfProgress != null) {
			if (mImportVcfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(118);
			}
		}
		if (mExportWcxfProgress != null) {
			if (mExportWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(112);
			}
		}
		if (mExportCloudWcxfProgress != null) {
			if (mExportCloudWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(112);
			}
		}
		if (mDownloadWcxfProgress != null) {
			if (mDownloadWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(120);
			}
		}
		// Shows the file list dialog again if one was open.
		if (mListDialog != null) {
			mListDialog.show();
		}
		super.onResume();

		// Returning from an SMS, e-mail or share app skips all reloading once.
		if (mIsIntent) {
			mIsIntent = false;
		} else {
			// Otherwise BatchService is started.
			mGlobal.mIsInsertContact = false;
			Intent getIntent = new Intent(mGlobal.mMainActivity, BatchService.class);
			if (getIntent != null) {
				startService(getIntent);
			}
			// With network and drive type 0, the cloud manager is created and logged in if needed.
			// Its login is then resumed with mMessageHandler receiving the authentication result.
			if (CommonUtility.checkInternetConnection(this)) {
				int getCloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				if (getCloudDriveType == 0) {

					if (mGlobal.mCloudManager == null) {
						mGlobal.mCloudManager = CloudManager.getInstance();
						mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_DROPBOX);
						mGlobal.mCloudManager.onCreate(this);
						mGlobal.mCloudManager.login(CloudManager.CLOUD_ID_DROPBOX);
					}

					if (mGlobal.mCloudManager != null) {
						if (mGlobal.mCloudManager.isLogin(CloudManager.CLOUD_ID_DROPBOX) == false) {
							mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_DROPBOX, mMessageHandler, R.id.udm_authentication_finish);
							mGlobal.mCloudManager.onResume(this);
						}
					}
				}
			}
			// Order of precedence: a running delete first, then a pending import, then a list
			// reload.
			if (mIsDeleteRuning) {
				showDialog(109);
			} else {
				if (mIsImportFile && !mIsImportRuning) {
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					mImportWcxfProgress = (ImportWcxfProgress) new ImportWcxfProgress().execute("");
				} else if (!mIsImportFile) {
					// Reloads when no keyword is set and the shown list is empty or differs in
					// size from the full list, or when a reload was requested. For example, 0
					// shown cards after a group change reloads, while 12 shown of 12 loaded does
					// not.
					if ((mSearchKeyword.length() == 0 && (mCardInfoList.size() == 0 || mCardInfoList.size() != mPtrCardInfoList.size())) || (mGlobal.mIsReloadData)) {
						// Recomputes the index and sort language from the current settings, the
						// same way onCreate does.
						int getUILanguage = Define.getUILanguage(this);
						if (getUILanguage == 1 || getUILanguage == 2 || getUILanguage == 3) {
							int getAppVersion = Define.getAppVersion(this);
							if (getAppVersion != 0) {
								if (getUILanguage == 1) {
									int getIndexMode = PreferenceInfo.getInstance().getIndexMode(this, getUILanguage);
									if (getIndexMode == 1) {
										// Zhuyin
										mIndexString = Define.ZHUYIN_INDEX;
										mGlobal.mSortLanguage = 3;
									} else if (getIndexMode == 2) {
										// Stroke
										mIndexString = Define.STROKE_INDEX;
										mGlobal.mSortLanguage = 5;
									} else {
										// Hanpin
										mIndexString = Define.HANPIN_INDEX;
										mGlobal.mSortLanguage = 4;
									}
								} else if (getUILanguage == 2) {
									// Japanese
									mIndexString = Define.JAPANESE_INDEX;
									mGlobal.mSortLanguage = 2;
								} else if (getUILanguage == 3) {
									// Korean
									mIndexString = Define.KOREAN_INDEX;
									mGlobal.mSortLanguage = 1;
								}
							} else {
								// English
								mIndexString = Define.ENGLISH_INDEX;
								mGlobal.mSortLanguage = 0;
							}
						} else {
							// English
							mIndexString = Define.ENGLISH_INDEX;
							mGlobal.mSortLanguage = 0;

						}

						// Without a keyword, or with a forced reload, all three lists are cleared.
						// With a keyword only the content list is cleared.
						if (mSearchKeyword.length() == 0 || mGlobal.mIsReloadData) {
							if (mCardInfoList != null) {
								Iterator<?> itemList = (mCardInfoList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mCardInfoList.clear();
							}
							if (mPtrCardInfoList != null) {
								Iterator<?> itemList = (mPtrCardInfoList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mPtrCardInfoList.clear();
							}
							if (mContentList != null) {
								Iterator<?> itemList = (mContentList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mContentList.clear();
							}
						} else {
							if (mContentList != null) {
								Iterator<?> itemList = (mContentList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mContentList.clear();
							}
						}
						// Falls back to group 1 when the saved group no longer exists.
						boolean isGroupExist = WCXF_Utility.queryGroupExist(this, null, mGlobal.mDefaultGroupID);
						if (!isGroupExist) {
							mGlobal.mDefaultGroupID = 1;
						}
						mGlobal.mIsReloadData = false;
						// Dialog 116 covers the load. The load-finish message closes it and calls
						// updateUI, which is why this path returns early.
						showDialog(116);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reloadCardRecordList(mIsConfigChange);
								mMessageHandler.obtainMessage(R.id.udm_load_data_finish).sendToTarget();
							}
						});
						return;
					} else {
						// No reload: the adapter is told its data is invalid so the rows redraw.
						if (mCardAdapter != null) {
							mCardAdapter.notifyDataSetInvalidated();
						}
					}
				}
			}
			updateUI();
		}
	}

	private void updateUI() {
		// Reads the sort setting again. Sort types 2 and 3 hide the side bar because their rows
		// have no letter sections.
		mGlobal.mDefaultSortType = PreferenceInfo.getInstance().getSortBy(this);

		// side bar
		if (mSideBar != null) {
			mSideBar.setIndexString(mIndexString);
			if (mGlobal.mDefaultSortType == 2 || mGlobal.mDefaultSortType == 3)
				mSideBar.setVisibility(View.GONE);
			else
				mSideBar.setVisibility(View.VISIBLE);

			mSideBar.setTextView(mDialogText);
			mSideBar.invalidate();
		}

		// group name
		if (mGroupLayout != null) {
			AlwaysMarqueeTextView textView = (AlwaysMarqueeTextView) findViewById(R.id.cardholder_group_name);
			if (textView != null) {
				String groupName = null;
				// Fixed group IDs map to built-in name strings: 1 all, 100 unfiled, 2 favorites, 3
				// unverified, and 4 to 7 the other preset names. Any other ID is looked up in the
				// database, and a missing name falls back to the all-groups name.
				if (mGlobal.mDefaultGroupID == 1) {
					groupName = getResources().getString(
							R.string.sql_database_group_all);
				} else if (mGlobal.mDefaultGroupID == 100) {
					groupName = getResources().getString(
							R.string.sql_database_group_unfiled);
				} else if (mGlobal.mDefaultGroupID == 2) {
					groupName = getResources().getString(
							R.string.sql_database_group_favorites);
				} else if (mGlobal.mDefaultGroupID == 3) {
					groupName = getResources().getString(
							R.string.sql_database_group_unverified);
				}  else if (mGlobal.mDefaultGroupID == 4) {
					groupName = getResources().getString(
							R.string.sql_database_group_my_contacts);
				}  else if (mGlobal.mDefaultGroupID == 5) {
					groupName = getResources().getString(
							R.string.sql_database_group_firends);
				} else if (mGlobal.mDefaultGroupID == 6) {
					groupName = getResources().getString(
							R.string.sql_database_group_family);
				} else if (mGlobal.mDefaultGroupID == 7) {
					groupName = getResources().getString(
							R.string.sql_database_group_coworkers);
				} else {
					groupName = WCXF_Utility.queryGroupName(this, null,
							String.valueOf(mGlobal.mDefaultGroupID));
				}
				if (groupName == null)
					groupName = getResources().getString(
							R.string.sql_database_group_all);

				textView.setText(groupName);
				textView.requestFocus();
			}
			// The group bar is disabled in edit mode outside cloud mode. Otherwise a touch-down
			// opens the group manager.
			if (mIsEditMode && !mIsCloudEnable) {
				mGroupLayout.setEnabled(false);
			} else {
				mGroupLayout.setEnabled(true);
				mGroupLayout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							CommonUtility.startGroupManageActivity(
									CardHolderActivity.this,
									GroupManageActivity.class, false);
						}
						return true;
					}
				});

			}
		}

		// Restores the scroll position after a configuration change.
		if (mIsConfigChange) {
			switchMode(mIsConfigChange);

			if (mCardInfoList.size() > 0
					&& mGlobal.mSelectedIndex < mCardInfoList.size()) {
				mListView.setSelection(mGlobal.mSelectedIndex);
			}

			mIsConfigChange = false;
		}
		// No SDcard
		if (!CommonUtility.hasMountedSDCard()) {
			mDeleteButton.setEnabled(false);

			Toast.makeText(this, R.string.common_warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds mContentList from mCardInfoList. For sort types 0 and 1, a separator row with the
	 * upper-cased letter goes before the first card and wherever the letter changes: letters A, A,
	 * B give [A separator, card, card, B separator, card]. Other sort types copy the cards without
	 * separators. mCardInfoList must already be sorted so equal letters sit next to each other.
	 */
	private void sortSection() {

		// The old rows are only removed from the list here, not cleared item by item.
		if (mContentList != null && mContentList.size() > 0) {
			mContentList.clear();
		}

		if (mGlobal.mDefaultSortType == 0 || mGlobal.mDefaultSortType == 1) {
			if (mCardInfoList.size() > 0) {
				CardInfoItem section = new CardInfoItem(null, mCardInfoList
						.get(0).getLetter().toUpperCase(), null,
						null, null, null, null, true);

				mContentList.add(section);
			}

			for (int index = 0; index < mCardInfoList.size(); index++) {

				CardInfoItem item = mCardInfoList.get(index);
				// Compares each card with the next one. The last card is added without a
				// look-ahead.
				if (index + 1 <= mCardInfoList.size() - 1) {
					if (item.getLetter().toUpperCase().compareTo(mCardInfoList
							.get(index + 1).getLetter().toUpperCase()) != 0) {
						mContentList.add(item);
						CardInfoItem section = new CardInfoItem(null,
								mCardInfoList.get(index + 1).getLetter()
										.toUpperCase(), null, null, null,
								null, null, true);
						mContentList.add(section);
					} else {
						mContentList.add(item);
					}
				} else
					mContentList.add(item);
			}
		} else {
			for (CardInfoItem item : mCardInfoList) {
				mContentList.add(item);
			}
		}
	}

	/**
	 * Rebuilds mCardInfoList from mPtrCardInfoList. With isNullKeyword true it takes every card;
	 * with false it takes only cards whose ID is in mGlobal.mSearchList, each once.
	 * mGlobal.mCardIDList is rebuilt alongside, and the adapter redraws from a new mContentList.
	 */
	private void loadSearchList(boolean isNullKeyword,
			boolean forceStopAnimation) {

		if (mCardInfoList != null) {
			// Before clearing, the bitmap of a shown card is recycled when its ID is not found
			// among the first listSize entries of the full list. listSize is the larger of the
			// full list size and (mMaxNumber + mMaxNumber / 2) * 2; with mMaxNumber 10 that
			// formula gives 30.
			int listSize = (mMaxNumber + mMaxNumber / 2) * 2;
			if (listSize < mPtrCardInfoList.size()) {
				listSize = mPtrCardInfoList.size();
			}

			CardInfoItem cardInfo = null;
			int tmpSize = mCardInfoList.size();
			for (int listIndex = 0; listIndex < tmpSize; listIndex++) {

				cardInfo = mCardInfoList.get(listIndex);
				if (cardInfo.getCardBitmap() != null) {
					boolean isFound = false;
					String cardID = cardInfo.getCardID();
					for (int ptrIndex = 0; ptrIndex < listSize; ptrIndex++) {
						isFound = cardID.equals(mPtrCardInfoList
								.get(ptrIndex).getCardID());

						if (isFound)
							break;
					}

					if (!isFound) {
						mCardInfoList.get(listIndex).getCardBitmap()
								.recycle();
					}
				}
			}

			// Only the list is cleared; the items stay alive inside mPtrCardInfoList.
			mCardInfoList.clear();
		}

		if (mGlobal.mCardIDList != null) {
			mGlobal.mCardIDList.clear();
		}

		if (isNullKeyword) {
			for (int ptrIndex = 0; ptrIndex < mPtrCardInfoList
					.size(); ptrIndex++) {
				mCardInfoList.add(mPtrCardInfoList.get(ptrIndex));
				mGlobal.mCardIDList.add(mPtrCardInfoList
						.get(ptrIndex).getCardID());
			}
		} else {
			for (int index = 0; index < mPtrCardInfoList.size(); index++) {

				// The contains check on mCardInfoList keeps a card from being added twice.
				if (mGlobal.mSearchList.contains(mPtrCardInfoList
						.get(index).getCardID())
						&& !mCardInfoList.contains(mPtrCardInfoList
								.get(index))) {
					mCardInfoList.add(mPtrCardInfoList.get(index));
					mGlobal.mCardIDList.add(mPtrCardInfoList
							.get(index).getCardID());
				}
			}
		}

		// Sections are rebuilt and the selection state reset only when the adapter exists.
		if (mCardAdapter != null) {
			sortSection();
			mCardAdapter.notifyDataSetChanged();
			mCardAdapter.resetItemStatus();
		}

	}

	/**
	 * Looks up and wires the header, toolbar and function bars, and sets their first state from
	 * mIsEditMode and mIsCloudEnable. switchMode later repeats much of this setup.
	 */
	private void initControl() {

		mSearchLayout = (RelativeLayout) findViewById(R.id.cardholder_button_search);
		if (mSearchLayout != null) {

			mSearchEdit = (EditText) findViewById(R.id.cardholder_search_context);
			if (mSearchEdit != null) {

				mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Editor actions are not consumed.
						return false;
					}
				});

				// Auto hide keyboard
				mSearchEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							// Shows the keyboard when the box gains focus and hides it when focus
							// leaves.
							public void onFocusChange(View v, boolean hasFocus) {
								if (v == mSearchEdit) {
									if (hasFocus) {

										((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
												.showSoftInput(mSearchEdit,
														InputMethodManager.SHOW_FORCED);
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												mSearchEdit.getWindowToken(), 0);
									}
								}
							}
						});

				mSearchEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// Ignored while a configuration change restores the text. Otherwise the
						// keyword is stored and the clear button icon follows whether it is empty.
						// A search is posted unless one is already running or a load is in
						// progress; in that case mIsNewKeyWord asks the running search to repeat.
						if (!mIsConfigChange) {
							mSearchKeyword = String.valueOf(s);
							if (mSearchKeyword.length() > 0) {
								mClearButton
										.setBackgroundResource(R.drawable.cardholder_search_button_gone);
								mClearButton.bringToFront();
							} else {
								mClearButton
										.setBackgroundResource(R.drawable.cardholder_search_button);
								mClearButton.clearFocus();
							}

							if (mIsSearchRuning || mIsLoading) {
								mIsNewKeyWord = true;
							} else if (mSearchHandler != null) {
								mIsSearchRuning = true;
								mSearchHandler.post(mSearchRunnable);
							}
						}
					}

				});
			}

			mClearButton = (ImageButton) findViewById(R.id.cardholder_button_clear);
			if (mClearButton != null) {
				mClearButton.bringToFront();
				mClearButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Clearing the text fires the watcher, which starts a search with the
						// empty keyword and so restores the full list.
						mSearchEdit.setText("");
						mSearchKeyword = "";
					}
				});
			}

			mModeButton = (ImageButton) findViewById(R.id.cardholder_button_mode);
			if (mModeButton != null) {
				mModeButton
						.setBackgroundResource(R.drawable.cardholder_list_mode_button);
				mModeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						mModeButton
								.setBackgroundResource(R.drawable.cardholder_list_mode_button);
						// Opens the sort-by dialog.
						showDialog(21);
					}
				});
			}

			mSearchLayout.setVisibility(View.VISIBLE);
		}

		mGroupLayout = (LinearLayout) findViewById(R.id.cardholder_group);
		if (mGroupLayout != null) {
			AlwaysMarqueeTextView textView = (AlwaysMarqueeTextView) findViewById(R.id.cardholder_group_name);
			if (textView != null) {
				String groupName = null;
				// Same group-name lookup as updateUI, but with only IDs 1, 100, 2 and 3 built in.
				if (mGlobal.mDefaultGroupID == 1) {

					groupName = getResources().getString(
							R.string.sql_database_group_all);
				} else if (mGlobal.mDefaultGroupID == 100) {

					groupName = getResources().getString(
							R.string.sql_database_group_unfiled);

				} else if (mGlobal.mDefaultGroupID == 2) {

					groupName = getResources().getString(
							R.string.sql_database_group_favorites);
				} else if (mGlobal.mDefaultGroupID == 3) {
					groupName = getResources().getString(
							R.string.sql_database_group_unverified);
				} else {
					groupName = WCXF_Utility.queryGroupName(this, null,
							String.valueOf(mGlobal.mDefaultGroupID));
				}

				if (groupName == null)
					groupName = getResources().getString(
							R.string.sql_database_group_all);

				textView.setText(groupName);
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
				textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							v.requestFocus();
						} else {
							v.clearFocus();
							mGroupLayout.clearFocus();
						}
					}
				});
				textView.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						// The centre D-pad key opens the group manager too.
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							CommonUtility.startGroupManageActivity(
									CardHolderActivity.this,
									GroupManageActivity.class, false);
							ret = true;
						} else {
							ret = false;
						}
						return ret;
					}
				});
				textView.requestFocus();
			}
			if (mIsEditMode && !mIsCloudEnable) {
				mGroupLayout.setEnabled(false);
			} else {
				mGroupLayout.setEnabled(true);
				mGroupLayout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							CommonUtility.startGroupManageActivity(
									CardHolderActivity.this,
									GroupManageActivity.class, false);
						}
						return true;
					}
				});
			}

		}

		// The cloud bar is visible only in cloud mode.
		mCloudBarLayout = (LinearLayout) findViewById(R.id.cloud_function_bar);
		if (mCloudBarLayout != null) {
			if (!mIsCloudEnable)
				mCloudBarLayout.setVisibility(View.GONE);
			else
				mCloudBarLayout.setVisibility(View.VISIBLE);
		}

		mCancelButton = (Button) findViewById(R.id.cloud_cancel);
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(mButtonClickListener);
		}

		mDoneButton = (Button) findViewById(R.id.cloud_export);
		if (mDoneButton != null) {
			mDoneButton.setOnClickListener(mButtonClickListener);
		}

		mManageButton = (ImageButton) findViewById(R.id.cardholder_button_manage);
		if (mManageButton != null) {
			mManageButton.setOnClickListener(mButtonClickListener);

			// Manage icon: uncheck-all in edit mode, manage otherwise. In cloud mode the Done
			// button and the icon follow toggleAll; on this first call mCardAdapter is still null,
			// so the else branch runs.
			if (!mIsCloudEnable) {
				if (mIsEditMode)
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
				else
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_manage);
			} else {
				if (mCardAdapter != null && mCardAdapter.toggleAll()) {
					mDoneButton.setEnabled(true);
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
				} else {
					mDoneButton.setEnabled(false);
					mManageButton
							.setBackgroundResource(R.drawable.cardholder_button_check_all);
				}
			}

		}

		
		if(mIsCloudEnable && mCardAdapter != null && mCardAdapter.getCount() == 0) {
			mDoneButton.setEnabled(false);
		}
		
		

		mAddButton = (ImageButton) findViewById(R.id.cardholder_button_new);
		if (mAddButton != null) {
			mAddButton.setOnClickListener(mButtonClickListener);

			// The add button is hidden for group 3 and in edit mode.
			if (mGlobal.mDefaultGroupID != 3)
				mAddButton.setVisibility(View.VISIBLE);
			else
				mAddButton.setVisibility(View.INVISIBLE);

			// if edit mode
			if (mIsEditMode) {
				mAddButton.setVisibility(View.INVISIBLE);
			}

		}

		mSideBar = (SideBar) findViewById(R.id.cardholder_ruler);
		if (mSideBar != null) {
			mSideBar.setIndexString(mIndexString);

			if (mGlobal.mDefaultSortType == 2 || mGlobal.mDefaultSortType == 3)
				mSideBar.setVisibility(View.GONE);
			else
				mSideBar.setVisibility(View.VISIBLE);
		}

		// The edit function bar shows only in edit mode outside cloud mode. Cloud mode shows the
		// cloud bar instead.
		mFunctionBarLayout = (LinearLayout) findViewById(R.id.cardholder_function_bar);
		if (mFunctionBarLayout != null) {
			if (!mIsCloudEnable) {
				if (!mIsEditMode) {
					mFunctionBarLayout.setVisibility(View.GONE);
				} else {
					mFunctionBarLayout.setVisibility(View.VISIBLE);
				}
				mCloudBarLayout.setVisibility(View.GONE);
			} else {
				mFunctionBarLayout.setVisibility(View.GONE);
			}

		}

		// The action buttons start enabled only when something is already checked. When every card
		// is checked, the manage icon switches to uncheck-all.
		boolean isEnable = false;
		if (mIsEditMode) {
			int selectNumber = countSelectNumber();
			isEnable = selectNumber > 0;

			if (selectNumber == mCardInfoList.size()) {
				mManageButton
						.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
			}
		}

		mMoveButton = (ImageButton) findViewById(R.id.cardholder_move_item);
		if (mMoveButton != null) {
			mMoveButton.setOnClickListener(mButtonClickListener);
			mMoveButton.setEnabled(isEnable);
		}

		mSendButton = (ImageButton) findViewById(R.id.cardholder_send_email);
		if (mSendButton != null) {
			mSendButton.setOnClickListener(mButtonClickListener);
			mSendButton.setEnabled(isEnable);
		}

		mShareButton = (ImageButton) findViewById(R.id.cardholder_share_item);
		if (mShareButton != null) {
			mShareButton.setOnClickListener(mButtonClickListener);
			mShareButton.setEnabled(isEnable);
		}

		mDeleteButton = (ImageButton) findViewById(R.id.cardholder_delete_item);
		if (mDeleteButton != null) {
			mDeleteButton.setOnClickListener(mButtonClickListener);
			mDeleteButton.setEnabled(isEnable);
		}

		mExportButton = (ImageButton) findViewById(R.id.cardholder_export_item);
		if (mExportButton != null) {
			mExportButton.setOnClickListener(mButtonClickListener);
			mExportButton.setEnabled(isEnable);
		}
	}

    /**
     * Brings the list and the toolbars in line with the current mode. Outside a configuration
     * change it builds a new CardAdapter over mContentList, which drops any selection; during one
     * it keeps the old adapter. It also attaches the scroll listener and the side bar and restores
     * mGlobal.mSelectedIndex.
     */
    private void switchMode(boolean aIsConfigChange)
    {
        mListView = (ListView) findViewById(R.id.cardholder_listview);
        if (null != mListView) {
            mListView.setFastScrollEnabled(false);
        }

        // Add button (+)
        mAddButton = (ImageButton) findViewById(R.id.cardholder_button_new);
        if (null != mAddButton) {
            if (!mIsCloudEnable) {
                mAddButton.setOnClickListener(mButtonClickListener);
                if (mGlobal.mDefaultGroupID != 3) {
                    mAddButton.setBackgroundResource(R.drawable.cardholder_button_new);
                    mAddButton.setVisibility(View.VISIBLE);
                } else {
                    mAddButton.setVisibility(View.INVISIBLE);
                }
                // Edit mode turns the add button into the move button by changing its icon. The
                // click handler checks mIsEditMode to decide which action runs.
                if (mIsEditMode) {
                    mAddButton.setVisibility(View.VISIBLE);
                    mAddButton.setBackgroundResource(R.drawable.cardholder_toolbar_button_move);
                } else {
                    mAddButton.setEnabled(true);
                }
            } else {
                mAddButton.setVisibility(View.INVISIBLE);
            }
        }

        if (!aIsConfigChange) {
            mCardAdapter = new CardAdapter(this,
                    mContentList, mMaxNumber);
            mCardAdapter.switchEditMode(mIsEditMode);
        }
        mListView.setAdapter(mCardAdapter);
        mListView.setOnScrollListener(mScrollListener);
        // mSideBar must already be set, by initControl or onConfigurationChanged.
        mSideBar.setListView(mListView);

        // Toggle button(manage / done)
        mManageButton = (ImageButton) findViewById(R.id.cardholder_button_manage);
        if (null != mManageButton) {
            mManageButton.setOnClickListener(mButtonClickListener);
            if (!mIsCloudEnable) {
                if (mIsEditMode) {
                    // In edit mode the icon reflects whether every row is already selected.
                    if (mCardAdapter != null && mCardAdapter.getSlelectedAll()) {
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                    } else {
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                    }
                } else {
                    mManageButton.setBackgroundResource(R.drawable.cardholder_button_manage);
                }
            } else {
                // In cloud mode a fresh adapter is toggled, and Done is enabled when toggleAll
                // returns true.
                if (!aIsConfigChange) {
                    if (mCardAdapter != null && mCardAdapter.toggleAll()) {
                        mDoneButton.setEnabled(true);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                    } else {
                        mDoneButton.setEnabled(false);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                    }
                }
            }

            // An empty list in cloud mode never allows Done.
            if (mIsCloudEnable && mCardAdapter != null && mCardAdapter.getCount() == 0){
                mDoneButton.setEnabled(false);
            }

        }

        mGroupLayout = (LinearLayout) findViewById(R.id.cardholder_group);
        if( null != mGroupLayout ){
        	if( mIsEditMode && !mIsCloudEnable ){
        		mGroupLayout.setEnabled(false);
        	} else{
        		mGroupLayout.setEnabled(true);
        		mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
    				@Override
    				public boolean onTouch(View aView, MotionEvent aMotionEvent) {
    					switch (aMotionEvent.getAction()) {
    					case MotionEvent.ACTION_DOWN:
    					{
    						CommonUtility.startGroupManageActivity(CardHolderActivity.this, GroupManageActivity.class, false);
    					}
    					break;
    					default:
    						break;
    					};
    					return true;
    				}
    			});
        	}
        }
        
        // ++++ cloud system +++++
        mCloudBarLayout = (LinearLayout) findViewById(R.id.cloud_function_bar);
        if (null != mCloudBarLayout) {
            if (!mIsCloudEnable) {
                mCloudBarLayout.setVisibility(View.GONE);
            } else {
            	mCloudBarLayout.setVisibility(View.VISIBLE);
            }
        }
        // ---- cloud system -----
        
        // ++++ share +++++
        mFunctionBarLayout = (LinearLayout) findViewById(R.id.cardholder_function_bar);
        if (null != mFunctionBarLayout) {
            if (!mIsCloudEnable) {
                if (!mIsEditMode) {
                    mFunctionBarLayout.setVisibility(View.GONE);
                } else {
                    mFunctionBarLayout.setVisibility(View.VISIBLE);
                }
                // mCloudBarLayout must have been found above.
                mCloudBarLayout.setVisibility(View.GONE);
            } else {
                mFunctionBarLayout.setVisibility(View.GONE);
            }
        }
        // ---- share -----
        
        if( mCardInfoList.size() > 0 && mGlobal.mSelectedIndex < mCardInfoList.size() ){
        	// Restores the saved scroll position when it lies inside the list.
        	mListView.setSelection(mGlobal.mSelectedIndex);
        }
    }

    /**
     * Sends one SMS to the checked cards. Each match gets its value from querySpecificField with 6
     * and 603. Until the first non-empty value is found, cards add nothing; after that, every card
     * adds ';' and its value. Newlines become ';', so several numbers of one card are split:
     * 'smsto:0911\n0922' becomes 'smsto:0911;0922'.
     */
    private void sendGroupSMS()
    {
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                .getCheckItem();
        if (null == ptrCheckBoxStatus) {
            return;
        }

        boolean bFirst = true;
        String getFieldValue = "smsto:";
        for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
        {
            for (CardInfoItem obj : mContentList)
            {
                if (!obj.getIsSeparation() && obj.getCardID() != null
                        && ptr.mIsCheck
                        && ptr.mCardID.equals(obj.getCardID()))
                {
                    if (bFirst)
                    {
                        String getMobile = WCXF_Utility.querySpecificField(
                                this, obj.getCardID(), 6, 603);

                        if (null != getMobile && getMobile.length() > 0)
                        {
                            bFirst = false;
                            getFieldValue = getFieldValue + getMobile;
                        }
                        continue;
                    }
                    getFieldValue = getFieldValue
                            + ";"
                            + WCXF_Utility.querySpecificField(this,
                                    obj.getCardID(), 6, 603);
                }
            }
        }
        getFieldValue = getFieldValue.replaceAll("\n", ";");
        Intent getIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse(getFieldValue));

        if (null != getIntent)
        {
            // Shown through a chooser. mIsIntent stops the next onResume from reloading.
            startActivity(Intent.createChooser(getIntent, null));
        }

        mIsIntent = true;
    }

    /**
     * Same walk as sendGroupSMS, but for e-mail, using querySpecificField with 7 and -1 and
     * joining values with commas. Unlike the SMS version, the first match is taken even when its
     * value is empty.
     */
    private void sendGroupEmail()
    {
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                .getCheckItem();
        if (null == ptrCheckBoxStatus) {
            return;
        }

        boolean bFirst = true;
        String getFieldValue = "mailto:";
        for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
        {
            for (CardInfoItem obj : mContentList)
            {
                if (!obj.getIsSeparation() && obj.getCardID() != null
                        && ptr.mIsCheck
                        && ptr.mCardID.equals(obj.getCardID()))
                {
                    if (bFirst)
                    {
                        bFirst = false;
                        getFieldValue = getFieldValue
                                + WCXF_Utility
                                        .querySpecificField(this,
                                        		obj.getCardID(),
                                                7, -1);
                        continue;
                    }
                    getFieldValue = getFieldValue
                            + ","
                            + WCXF_Utility.querySpecificField(this,
                            		obj.getCardID(), 7, -1);
                }
            }
        }
        // Newlines become commas, so several addresses of one card turn into separate recipients.
        getFieldValue = getFieldValue.replaceAll("\n", ",");
        Intent actionIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse(getFieldValue));

        if (null != actionIntent)
        {
            startActivity(Intent.createChooser(actionIntent, null));
        }

        mIsIntent = true;
    }

    /**
     * @return int number of selected records
     */
    private int countSelectNumber()
    {
        // Counts the statuses marked as checked. Returns 0 without an adapter or a status list.
        int count = 0;
        if (null != mCardAdapter)
        {
            ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                    .getCheckItem();
            if (null == ptrCheckBoxStatus) {
                return 0;
            }
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                if (ptr.mIsCheck) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    /**
     * Shares the checked cards, or the long-clicked card, as one .vcf file in the temporary
     * folder. When exactly one card is shared, its Front.jpg is attached if it exists and its
     * chosen fields go in as the message text. The chooser is started for SEND_RESULT, so a cancel
     * clears mSendFilePath.
     */
    private void makeVCFtoMail()
    {
        boolean isHaveContext = false;
        String getCardID = null;
        
        ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
        // Folder category 4, with a date-based name from getExportFileName.
        String vcard_filename = CommonUtility.getAbsoluteFileName(this,
                4,
                DateUtility.getExportFileName(),
                ".vcf");
        // Makes sure the temporary folder exists before the file is written.
        CommonUtility.makeTempDirectory(this);
        mSendFilePath = vcard_filename; 
        
        if (!mIsLongClick)
        {
            try
            {
                int count = 0;
                // Every checked card is written into the same writer, with the bytes of its
                // Photo.jpg if there is one.
                BufferedWriter vCardBuff = new BufferedWriter(
                        new FileWriter(vcard_filename));
                ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                        .getCheckItem();
                if (null != ptrCheckBoxStatus) {
                    for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
                    {
                        for (CardInfoItem obj : mContentList)
                        {
                            if (!obj.getIsSeparation() && obj.getCardID() != null
                                    && ptr.mIsCheck
                                    && ptr.mCardID.equals(obj.getCardID()))
                            {
                            	count = count + 1;
                            	getCardID = obj.getCardID();
                                String photo_filename = CommonUtility
                                        .getAbsoluteFileName(this,
                                                0,
                                                getCardID,
                                                "Photo.jpg");
                                byte[] photo = BitmapUtility
                                        .getPhotoFileFromPath(this, photo_filename);
                                if (null != vCardBuff)
                                {
                                    VCardIO.getInstance().doExport(this,
                                            vCardBuff, getCardID, photo);
                                }
                            }
                        }
                    }
                    // The vcf is attached even when no card matched.
                    uriList.add(Uri.parse("file://" + vcard_filename));
                    
                    // When exactly one card matched, its front image and text are sent too.
                    if(count == 1) {
                    	isHaveContext = true;
                    	//attach Front.jpg
                        String card_filename = CommonUtility.getAbsoluteFileName(
                                this, 0,
                                getCardID, "Front.jpg");
                        File ptrInputFile = new File(card_filename);
                        if (ptrInputFile != null && ptrInputFile.exists())
                        {                    
                            uriList.add(Uri.parse("file://" + card_filename));
                        }
                    }
                }
                // Closed after the loop. An IOException skips the close and is only printed.
                vCardBuff.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Long-click mode ends here, before the file is written.
            mIsLongClick = false;
            try {            	
                WCXF_CardModel ptrCardModel = CommonUtility
                        .getCardModel(this);
                if (null != ptrCardModel) {
                	getCardID = ptrCardModel.mWCCardInfo.mCardID;
                    String photo_filename = CommonUtility
                            .getAbsoluteFileName(
                                    this,
                                    0,
                                    getCardID,
                                    "Photo.jpg");
                    byte[] photo = BitmapUtility.getPhotoFileFromPath(
                            this, photo_filename);

                    BufferedWriter vCardBuff = new BufferedWriter(
                            new FileWriter(vcard_filename));

                    if (null != vCardBuff)
                    {
                        VCardIO.getInstance().doExport(this, vCardBuff, getCardID,
                                photo);
                        vCardBuff.close();
                        uriList.add(Uri.parse("file://" + vcard_filename));
                        
                        String card_filename = CommonUtility.getAbsoluteFileName(
                                this, 0,
                                getCardID, "Front.jpg");
                        File ptrInputFile = new File(card_filename);                   
                        if (ptrInputFile != null && ptrInputFile.exists()){                                          
                            uriList.add(Uri.parse("file://" + card_filename));
                        }
                    }
                    isHaveContext = true;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }        
        // Nothing is sent when neither branch added a file.
        if (uriList.size() > 0){
            Intent emailIntent = new Intent(
                    Intent.ACTION_SEND_MULTIPLE);
            if (null != emailIntent) {
                emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uriList);
                emailIntent.setType("text/plain");                		                
                if(isHaveContext){
                	String getText = CommonUtility.getSelectedFieldValues(this, mFieldCheckStatus, getCardID, true);
                	emailIntent.putExtra(Intent.EXTRA_TEXT, getText);
                }
                startActivityForResult(Intent.createChooser(emailIntent, null),
                        SEND_RESULT);
                mIsIntent = true;
            }
        }
    }

    /**
     * Works like makeVCFtoMail but writes a WCXF file through exportWCXF. For a long-clicked card,
     * only that card is exported. No image is attached.
     */
    private void makeWCXFtoMail()
    {
    	boolean isHaveContext = false;
        String getCardID = null;
        
        ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
        String wcxf_filename = CommonUtility.getAbsoluteFileName(this, 4, DateUtility.getExportFileName(), ".wcxf");                    

        CommonUtility.makeTempDirectory(this);
        mSendFilePath = wcxf_filename;
        if (!mIsLongClick)
        {
            final ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                    .getCheckItem();
            if (null != ptrCheckBoxStatus) {
                int count = 0;
                ArrayList<String> aCardIDs = new ArrayList<String>();
                for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
                {
                    for (CardInfoItem obj : mContentList)
                    {
                        if (!obj.getIsSeparation() && obj.getCardID() != null
                                && ptr.mIsCheck
                                && ptr.mCardID.equals(obj.getCardID()))
                        {
                        	count = count + 1;
                            aCardIDs.add(obj.getCardID());
                        }
                    }
                }                        
                
                // Writes all matched IDs in one call. The handler argument is null, so no progress
                // messages are sent.
                WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);
                uriList.add(Uri.parse("file://" + wcxf_filename));
                if(count ==1) {        
                	isHaveContext = true;
                }
            }
            // Sets the export flag for the checked-cards path.
            mIsExportSucess = true;
        } else {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
            ArrayList<String> aCardIDs = new ArrayList<String>();       
            aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
            WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);  
            uriList.add(Uri.parse("file://" + wcxf_filename));

            mIsLongClick = false;
            getCardID = ptrCardModel.mWCCardInfo.mCardID;
        }        
        
        if (uriList.size() > 0){
            Intent emailIntent = new Intent(
                    Intent.ACTION_SEND_MULTIPLE);
            if (null != emailIntent) {
                emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uriList);
                emailIntent.setType("text/plain");                		                
                if(isHaveContext){
                    String getText = CommonUtility
                                    .getSelectedFieldValues(this,
                                            mFieldCheckStatus, getCardID,
                                            true);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getText);
                }
                startActivityForResult(Intent.createChooser(emailIntent, null),
                        SEND_RESULT);
                mIsIntent = true;
            }
        }
    }   

	/**
	 * Runs the export chosen in the export menu. Type 0 opens the contact account dialog 29, type
	 * 1 writes a vCard file into folder category 2, and type 2 writes a WCXF file. Without a long
	 * click it exports the checked cards, with WCXF running as a background task; with a long
	 * click it exports only the current card, all done here. Lite builds that have not been bought
	 * get dialog 48 instead of the vCard export.
	 */
	private void exportData(int aWhich) {
		if (!mIsLongClick) {
			switch (aWhich) {
			case 0:
				showDialog(29);
				break;

			case 1: // Export address book.
				if (CommonUtility.hasMountedSDCard()) {
					// Check if the user has purchased from Google Play.
					if (Define.isLiteVersion(this)) {
						// checkBuyStatus runs before mGlobal.mIsLitePurchased is read.
						CommonUtility.checkBuyStatus(this);
						if (mGlobal.mIsLitePurchased == false) {
							showDialog(48);
							break;
						}
					}
					try {
						BufferedWriter vCardBuff = null;
						String vcard_filename = null;
						ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = null;
						ptrCheckBoxStatus = mCardAdapter.getCheckItem();
						byte[] photo = null;
						if (ptrCheckBoxStatus != null) {

							vcard_filename = CommonUtility.getAbsoluteFileName(this, 2, DateUtility.getExportFileName(), ".vcf");

							vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));
							 
							// For every checked status, all content rows are scanned, and each
							// matching card is appended to the vCard file together with its photo.
							Iterator<CardAdapter.CardStatus> ptr = ptrCheckBoxStatus.iterator();
							while (ptr.hasNext()) {
								CardAdapter.CardStatus obj = ptr.next();
								Iterator<CardInfoItem> ptrContent = mContentList.iterator();
								while (ptrContent.hasNext()) {
									CardInfoItem objContent = ptrContent.next();
									if (objContent.getIsSeparation() == false && objContent.getCardID() != null) {
										if (obj.mIsCheck && obj.mCardID.equals(objContent.getCardID())) {
											String photo_filename = CommonUtility.getAbsoluteFileName(this, 0, objContent.getCardID(), "Photo.jpg");
											photo = BitmapUtility.getPhotoFileFromPath(this, photo_filename);
											if (vCardBuff != null) {
												VCardIO.getInstance().doExport(this, vCardBuff, objContent.getCardID(), photo);
											}

										}
									}
								}
							}
							vCardBuff.close();
							
							String getMessage = getResources().getString(R.string.msg_export_success);
							getMessage = getMessage + "\n" + vcard_filename;
							Toast.makeText(this, getMessage, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
						}
						mIsExportSucess = true;
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}
				break;

			case 2: // Export WCXF.
				if (CommonUtility.hasMountedSDCard()) {
					// The WCXF export runs as a task with progress dialog 112.
					mExportWcxfProgress = (ExportWcxfProgress) new ExportWcxfProgress().execute("");
				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		} else {
			switch (aWhich) {
			case 0:
				showDialog(29);
				break;

			case 1: // Export address book.
				if (CommonUtility.hasMountedSDCard()) {
					// Long-click mode ends as soon as this export starts.
					mIsLongClick = false;
					// Check if the user has purchased from Google Play.
					if (Define.isLiteVersion(this)) {
						CommonUtility.checkBuyStatus(this);
						if (mGlobal.mIsLitePurchased == false) {
							showDialog(48);
							break;
						}
					}
					try {
						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
						if (ptrCardModel != null) {
							String photo_filename = CommonUtility.getAbsoluteFileName(this, 0, ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
							String vcard_filename = null;
							vcard_filename = CommonUtility.getAbsoluteFileName(this, 2, DateUtility.getExportFileName(), ".vcf");
							byte[] photo = BitmapUtility.getPhotoFileFromPath(this, photo_filename);
							BufferedWriter vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));
							if (vCardBuff != null) {
								VCardIO.getInstance().doExport(this, vCardBuff, ptrCardModel.mWCCardInfo.mCardID, photo);
								vCardBuff.close();
								String getMessage = getResources().getString(R.string.msg_export_success);
								getMessage = getMessage + "\n" + vcard_filename;
								Toast.makeText(this, getMessage, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}
				break;

			case 2: // Export WCXF.
				if (CommonUtility.hasMountedSDCard()) {
					mIsLongClick = false;
					WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
					if (ptrCardModel != null) {
						// A single card's WCXF goes to folder category 1 with a date-based name.
						String wcxf_filename = CommonUtility.getAbsoluteFileName(this, 1, DateUtility.getExportFileName(), ".wcxf");
						ArrayList<String> aCardIDs = new ArrayList<String>();
						aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
						WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);
						String getMessage = getResources().getString(R.string.msg_export_success);
						getMessage = getMessage + "\n" + wcxf_filename;
						Toast.makeText(this, getMessage, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sort-by list. Picking a different sort resets the selection, stores the new type in mGlobal
	 * and in the preferences, and sets the reload flag. The direct call to onResume then reloads
	 * the list with the new sort.
	 */
	Dialog CreateSortbyDLG() {
		final String[] ptrLabels = getResources().getStringArray(R.array.SORTBY_ARRAY);

		return new AlertDialog.Builder(this).setTitle(R.string.main_sortby_label).setItems(ptrLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				if (mGlobal.mDefaultSortType != aWhich) {
					mCardAdapter.resetSelectedItem();
					mCardAdapter.switchEditMode(mIsEditMode);
					setEnable();
					mGlobal.mDefaultSortType = aWhich;
					mGlobal.mIsReloadData = true;
					PreferenceInfo.getInstance().setSortBy(CardHolderActivity.this, aWhich);
				}
				removeDialog(21);
				// Called by hand to run the reload path in onResume; mIsIntent must be false for
				// that path to reload.
				onResume();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeDialog(21);
			}
		}).create();

	}

	/**
	 * Runs an entry of the long-click menu on the card in the current card model. mIsLongClick is
	 * set first so the dialogs opened here act on that one card: 0 move, 1 edit, 2 export, 3
	 * share, 4 delete, 5 view, 6 a new card that copies this card's company fields and groups.
	 */
	private void selectMenu(int aWhich) {
		mIsLongClick = true;
		switch (aWhich) {
		case 0:
			removeDialog(DLG_MOVECARDQUERY);
			showDialog(DLG_MOVECARDQUERY);
			break;

		case 1: { // Edit the selected card.

			// Edit: the global model list is set up, or the current model emptied, before the card
			// is read again from the database with its images.
			if( mGlobal.mCardModel != null ) {
				if( mGlobal.mCardModel.size() == 0 ) {
					CommonUtility.initCardModel(this);
				}else {
					WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
			        if( cardModel != null ) {
			        	if( cardModel.mWCCardField != null ) {
			        		cardModel.mWCCardField.clear();
			        	}
			        	cardModel.clear();
			        }
				}
			}

			String getDirectory = CommonUtility.getStorageCardDirectory(this);
			// The card to edit is the row of mContentList at mGlobal.mSelectedIndex.
			CardInfoItem aCardInfoItem = mContentList.get(mGlobal.mSelectedIndex);
			
			if( aCardInfoItem != null ) {
				WCXF_CardModel cardModel = WCXF_Utility.queryCardRecord(this, null, aCardInfoItem.getCardID());
				WCXF_Utility.readItemImage(getDirectory, aCardInfoItem.getCardID(), cardModel);
				CommonUtility.setCardModel(this, cardModel);
			}
			// Editor mode 2, or 4 when the card is still unverified.
			mGlobal.mEditorMode = 2;
			WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
			if( cardModel != null ) {
				if( WCXF_Utility.isUnverifiedCard( this, null, cardModel.mWCCardInfo.mCardID ) ) {
					mGlobal.mEditorMode = 4;
				}
			}

			CommonUtility.startActivity(this, EditorActivity.class, false);

			}
			break;


		case 2:
			showDialog(27);

			break;

		case 3:

			showDialog(25);

			break;

		// Delete needs mounted storage.
		case 4:

			if (CommonUtility.hasMountedSDCard()) {
				showDialog(14);
			} else {
				Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
			}
			break;

		case 5: { // Open the viewer.

			Intent getIntent = new Intent(this, ViewerActivity.class);
			getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Viewer mode 2 for the long-clicked card; onClickImage opens mode 1.
			getIntent.putExtra("VIEWER_MODE", 2);
			startActivity(getIntent);
			break;
		}
		case 6: { // New card that keeps the current card's company fields and groups.
			WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
	        if( cardModel != null ) {
	        	// The new model starts with the current card's display company and company section
	        	// title.
	        	WCXF_CardModel newCardModel = new WCXF_CardModel(this);

				newCardModel.mWCCardInfo.mDisplayCompany = cardModel.mWCCardInfo.mDisplayCompany;
				newCardModel.mWCCardInfo.mCompanySectionTitle = cardModel.mWCCardInfo.mCompanySectionTitle;

	        	int size = cardModel.mWCCardField.size();
	        	for(int i=0; i<size; i++) {
	        		WCCardField field = cardModel.mWCCardField.get(i);
	        		// Copies only fields of type 2, type 3 with subtype 301, type 6 with subtype
	        		// 601 or 607, and type 8 with subtype 802; all other fields are left out. The
	        		// field objects are shared between the two models, not copied.
	        		switch(field.mFieldType) {
	        		case 2:
	        			newCardModel.mWCCardField.add(field);
	        			break;

	        		case 3:
	        			if( field.mFieldSubtype == 301 ) {
	        				newCardModel.mWCCardField.add(field);
	        			}

	        			break;

	        		case 6:
						if( field.mFieldSubtype == 601 ||
						    field.mFieldSubtype == 607) {
		        			newCardModel.mWCCardField.add(field);
	        			}

	        			break;

	        		case 8:
	        			if( field.mFieldSubtype == 802 ) {
	        				newCardModel.mWCCardField.add(field);
	        			}

	        			break;

	        		default:
	        			break;
	        		}
	        	}

				// Copy every group except group "3".
				int sizeGroup = cardModel.mWCCardInfo.mGroupID.size();
				// Takes every group of the source card except "3".
				for( int i=0; i<sizeGroup; i++ ) {
					String groupId = cardModel.mWCCardInfo.mGroupID.get(i);
					if( groupId.equals("3") == false ) {
						newCardModel.mWCCardInfo.mGroupID.add(groupId);
					}
				}

				// The new model becomes the only global card model, at index 0, and the editor
				// opens on it in mode 0.
				if( mGlobal.mCardModel != null ) {
					mGlobal.mCardModel.clear();
				}
				mGlobal.mCardModelIndex = 0;
				mGlobal.mCardModel.add( newCardModel );
				mGlobal.mAddImageMode = false;
				mGlobal.mCardHolderMode = false;
				mGlobal.mPhotoMode = 2000;
				mGlobal.mCardImageOperateMode = 1002;
	        }

			mGlobal.mEditorMode = 0;

			CommonUtility.startActivity(this, EditorActivity.class, false);
			break;
		}

		default:
			break;
		}
	}
	
	/**
	 * Finds all the files with a extension name for designative location.
	 */
	class SearchWcxfThread extends Thread
	{
		
        /**
         * Lists the .wcxf files found by getFileList and reports udm_search_wcxf_finish. Without
         * storage the array becomes null, and dialog 13 then says there are no files.
         */
        public void run() {
        	
        	if (mMessageHandler != null) {
        		
        		boolean isMounted = CommonUtility.hasMountedSDCard();

    			if (isMounted) {
    				mPtrListFile = getFileList(R.array.wcxf);
    				
    				if (mWcxfListAdapter != null) {
    					mWcxfListAdapter.notifyDataSetChanged();
    				}
    				
    			} else {
    				if (mPtrListFile != null) {
    					mPtrListFile = null;
    				}
				}
    			
    			mMessageHandler.obtainMessage(R.id.udm_search_wcxf_finish).sendToTarget();
    			
    		}
        }
	}
	
	/**
	 * Finds all the files with a extension name for designative location.
	 */
	class SearchVcfThread extends Thread
	{
		
        /**
         * Same as SearchWcxfThread but for vCard files, ending with udm_search_vcf_finish.
         */
        public void run() {
        	
        	if (mMessageHandler != null) {
        		
        		boolean isMounted = CommonUtility.hasMountedSDCard();

    			if (isMounted) {
    				mPtrListFile = getFileList(R.array.vcf);
    				
    				if (mVcfListAdapter != null) {
    					mVcfListAdapter.notifyDataSetChanged();
    				}
    				
    			} else {
    				if (mPtrListFile != null) {
    					mPtrListFile = null;
    				}
				}
    			
    			mMessageHandler.obtainMessage(R.id.udm_search_vcf_finish).sendToTarget();
    			
    		}
        }
	}
    
    /**
     * Builds each managed dialog by id. showDialog calls this once per id and reuses the result
     * until removeDialog drops it, which is why the code removes a dialog before showing it again
     * when its content must be fresh. Many cases also keep the dialog in mDialog or mListDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
		switch (id)
		{
			case 27:
			{
				// Drops the old confirmation so it is rebuilt with the new export type.
				removeDialog(43);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_export)				
				.setItems(getResources().getStringArray(R.array.EXPORT_MODE_ARRAY), 
						new DialogInterface.OnClickListener() 
							{
								
						public void onClick(DialogInterface aDialog, int aWhich) 
						{
							removeDialog(27);
							
							// Checked cards go through confirmation dialog 43 with its time
							// estimate. A long-clicked card exports at once.
							if(!mIsLongClick)
							{
								mExportType = aWhich;
								
								showDialog(43);
							}
							else
							{
								exportData(aWhich);
							}
						}
					});
				
				dialog = builder.create();
				mDialog = dialog;
			}
			break;		
		
		// Add-card menu.
		case 8:
		{
			int nSteps = PreferenceInfo.getInstance().getGuideValue(CardHolderActivity.this);
			
			String[] strArraySrc = getResources().getStringArray(R.array.ADD_CONTACT_ITEM_ARRAY);
			String[] strArrayTarget = null;
			
			// When the guide value is 0 or the lite version has not been bought, item 1 of the
			// array is left out of the list.
			if(nSteps == 0 || !mGlobal.mIsLitePurchased)
			{
				// leave out the second option
				strArrayTarget = new String[strArraySrc.length - 1];
				
				int nCount = 0;
				for(int i=0; i<strArraySrc.length; i++)
				{
					if(i != 1)
					{
			    		strArrayTarget[nCount] = strArraySrc[i];
			    		nCount++;
					}
				}
			}
			else
    		{
				// purchased lite version or premiun, show all the functions
				strArrayTarget = strArraySrc;
    		}
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(strArrayTarget, 
				    new DialogInterface.OnClickListener() 
				    {
				        public void onClick(DialogInterface dialog, int item) 
				        {	
				        	mGlobal.mIsSwitchToBackImage = false;
				        	mGlobal.mIsNewCardImageProcess = false;
				        	
			        		int nSteps = PreferenceInfo.getInstance().getGuideValue(CardHolderActivity.this);
			        		
			        		int realItem = item;
			        		
			        		// Maps the shown position back to the array position. With item 1 left
			        		// out, shown positions above 0 move up by one, so shown position 1
			        		// becomes 2 and runs onAlbumButton.
			        		if((nSteps == 0 || !mGlobal.mIsLitePurchased) && item > 0)
			        		{
			        			realItem = item + 1;
			        		}		        	
				            
				            switch(realItem)
				            {
				            	case 0:
				            		onCameraButton();
				            		break;
				            		
				            	case 1:
				            		onDockButton();
				            		break;
				            		
				            	case 2:
				            		onAlbumButton();
				            		break;

				            	case 3:
			        				onEsignatureButton();
				            		break;

				            	case 4:
			        				onQRCodeButton();
				            		break;

				            	case 5:
			        				onManuallyButton();
				            		break;

				            	// Import WCXF from storage. Lite builds that have not been bought
				            	// and have a native count of 0 or less see the lite warning
				            	// instead. Otherwise a wait dialog shows while SearchWcxfThread
				            	// lists the files.
				            	case 6:
				            	{
									//has not SDCard
		    						if (!CommonUtility.hasMountedSDCard())
		    						{
		    							Toast.makeText(CardHolderActivity.this,
		    									R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
		    						}
		    						else
		    						{
		    							
		    							boolean bReturnValue = true;    			    		    
		    							
		    				    		if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
		    				    		{
		    								// check whether the puchased
		    				    			String szDirectory = getApplicationInfo().dataDir + File.separator;
		    				    			int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
		    				    			if(nCardCount <= 0)
		    				    			{
		    				    				bReturnValue = false;
		    				    			}	
		    								
		    				    			if (!bReturnValue)
		    				    			{
		    				    				Dialog dialog1 = CreateLiteWarningDLG();
		    				    				if(dialog1 != null)
		    				    				{
		    				    					dialog1.show();
		    				    				}
		    					    			
		    				    				return;
		    				    			}
		    				    		}
		    				    		
		    				    		if (bReturnValue)
		    				    		{
		    				    			showDialog(111);		    						
		    				    			SearchWcxfThread wcxfThread = new SearchWcxfThread();
		    								
		    								if(wcxfThread != null) 
		    								{
		    									wcxfThread.start();
		    								} 
		    				    		}
		    						}
									
				            		break;
				            	}
				            	// Import vCard from storage, with the same storage and lite
				            	// checks.
				            	case 7:
				            	{
									//has not SDCard
		    						if (!CommonUtility.hasMountedSDCard())
		    						{
		    							Toast.makeText(CardHolderActivity.this,
		    									R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
		    						}
		    						else
		    						{
		    							boolean bReturnValue = true;
		    							
		    				    		if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
		    				    		{
		    								// check whether the puchased
		    				    			String szDirectory = getApplicationInfo().dataDir + File.separator;
		    				    			int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
		    				    			if(nCardCount <= 0)
		    				    			{
		    				    				bReturnValue = false;
		    				    			}
		    								
		    				    			if (!bReturnValue)
		    				    			{
		    				    				Dialog dialog1 = CreateLiteWarningDLG();
		    				    				if(dialog1 != null)
		    				    				{
		    				    					dialog1.show();
		    				    				}
		    					    			
		    				    				return;
		    				    			}
		    				    		}
		    							
		    				    		if (bReturnValue)
		    				    		{
		    				    			showDialog(111);
		    				    			
		    				    			SearchVcfThread vcfThread = new SearchVcfThread();
		    								
		    								if(vcfThread != null) 
		    								{
		    									vcfThread.start();
		    								}
		    				    		} 
		    						}
									
				            		break;
				            	}
				            	// Import from the cloud. After the same checks and a network
				            	// check, the saved drive type 0, 1 or 2 is mapped to the manager
				            	// ids 101, 102 and 100.
				            	case 8:
				            	{
				            		//has not SDCard
		    						if (!CommonUtility.hasMountedSDCard())
		    						{
		    							Toast.makeText(CardHolderActivity.this,
		    									R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
		    						}
		    						else
		    						{
		    							boolean bReturnValue = true;
		    							
		    				    		if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
		    				    		{
		    								// check whether the puchased
		    				    			String szDirectory = getApplicationInfo().dataDir + File.separator;
		    				    			int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
		    				    			if(nCardCount <= 0)
		    				    			{
		    				    				bReturnValue = false;
		    				    			}
		    								
		    				    			if (!bReturnValue)
		    				    			{
		    				    				Dialog dialog1 = CreateLiteWarningDLG();
		    				    				if(dialog1 != null)
		    				    				{
		    				    					dialog1.show();
		    				    				}
		    					    			
		    				    				return;
		    				    			}
		    				    		}
		    							
		    				    		if(bReturnValue)
		    				    		{
		    				    			//check internet
		    				    			if(CommonUtility.checkInternetConnection(CardHolderActivity.this))
		    				    			{
		    					    			int cloudManagerId = -1;
		    					    			int cloudIndex = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
		    					    			if (cloudIndex == 0)
		    					    			{
		    					    				cloudManagerId = 101;
		    					    			} 
		    					    			else if (cloudIndex == 1)
		    					    			{
		    					    				cloudManagerId = 102;
		    					    			} 
		    					    			else if (cloudIndex == 2)
		    					    			{
		    					    				cloudManagerId = 100;
		    					    			}
		    					    			
		    					    			// With no drive saved yet, the drive chooser 64
		    					    			// opens. If the manager is missing or not logged in,
		    					    			// it is set up with mMessageHandler for
		    					    			// udm_search_file_authentication, and login is
		    					    			// called here for ids other than 100.
		    					    			if(cloudManagerId != -1)
		    					    			{
		    					    				// log in again when not logged in
		    					    				if (mGlobal.mCloudManager == null || mGlobal.mCloudManager.isLogin(cloudManagerId) == false)
		    					    				{
		    					    					mGlobal.mCloudManager = CloudManager.getInstance();
		    					    					mGlobal.mCloudManager.enableCloud(cloudManagerId);						
		    					    					mGlobal.mCloudManager.setHandler(cloudManagerId, mMessageHandler, R.id.udm_search_file_authentication);
		    					    					mGlobal.mCloudManager.setActivity(cloudManagerId, CardHolderActivity.this);
		    					    					mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
		    					    					if (cloudManagerId != 100)
		    					    						mGlobal.mCloudManager.login(cloudManagerId);
		    					    				}				
		    					    				
		    					    				// Already logged in: the files are listed now.
		    					    				// Otherwise the authentication message starts the
		    					    				// listing later.
		    					    				if( mGlobal.mCloudManager.isLogin(cloudManagerId))
		    					    				{
		    					    					showDialog(111);		    						
		    					    					SearchCloudWcxfThread wcxfThread = new SearchCloudWcxfThread();
		    											
		    					    					if(wcxfThread != null) 
		    					    					{
		    					    						wcxfThread.start();
		    					    					} 
		    					    				}
		    					    			}
		    					    			else
		    					    			{
		    					    				showDialog(64);		    					    				
		    					    			}
		    				    			}
		    				    			else
		    				    			{
		    				    				Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
		    				    			}
		    				    		}
		    						}
									
				            		break;
				            	}
				            }
				        }
				    });
		    
		    dialog = builder.create();
		    mDialog = dialog;
		    break;
		}
			// Long-click menu used for group 3; dialog 49 below is used for other groups and has
			// another item array. Both remove dialog 30 and hand the position to selectMenu, so
			// the positions in both arrays must match selectMenu's cases.
			case 30:
			{				
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.SELECTED_ITEM_MENU_ARRAY), 
			    new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int item) 
			        {	
			        	removeDialog(30);
			        	selectMenu(item);
			        	dialog.dismiss();
			        	
			        }
			    });
			    
			    dialog = builder.create();
			    mDialog = dialog;
			}
			break;
			case 49:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.SELECTED_ITEM_MENU_ARRAY_7), 
				    new DialogInterface.OnClickListener() 
				    {
				        public void onClick(DialogInterface dialog, int item) 
				        {	
				        	removeDialog(30);
				        	selectMenu(item);
				        	dialog.dismiss();
				        	
				        }
				    });
			    
			    dialog = builder.create();
			    mDialog = dialog;
			}
			break;
			// Adds a front image to the current card from the camera (operate mode 1001) or the
			// album (1000). mAddImageMode tells onActivityResult to save the image as Front.jpg.
			case 37:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY), 
					    new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int item) 
					        {
					        	switch(item)
					        	{
					        		case 0:
					        			{
								    		mGlobal.mAddImageMode = true;
								    		mGlobal.mCardHolderMode = true;
								    		mGlobal.mIsSwitchToBackImage = false;	
								    		mGlobal.mPhotoMode = 2000;		
								    		mGlobal.mCardImageOperateMode = 1001;
								    		
								    		CommonUtility.startCameraActivity(CardHolderActivity.this,
											Camera.class,
											false,
											false,
											false,
											false,
											1, 
											null);	
					        			}
					        			break;
					        			
					        		case 1:
					        			{
			        	    			mGlobal.mAddImageMode = true;
			        	    			mGlobal.mCardHolderMode = true;
			        	    			mGlobal.mIsSwitchToBackImage = false;
			        	    			mGlobal.mPhotoMode = 2000;
			        	    			mGlobal.mCardImageOperateMode = 1000;
			        	    			
			        	    			CommonUtility.startAlbum(CardHolderActivity.this, false);
					        			}
					        			break;
					        	}	        						        	
					        }
					    });
				
			    dialog = builder.create();
			    mDialog = dialog;
			}			
			break;
				
			case DLG_ADDGROUP:				
				dialog = CreateAddGroupDLG();				
				mDialog = dialog;
				break;
				
			// Move-to-group dialog listing the groups from queryGroupRecordList. Groups already in
			// mMoveGroupList start checked.
			case DLG_MOVECARDQUERY:
			{
				ArrayList<GroupInfo> ptrGroupInfo = WCXF_Utility.queryGroupRecordList(this, false, false, false, false);

				int nSize = ptrGroupInfo.size();

				if (nSize > 0)
				{
					boolean[] isGroupCheck = new boolean[nSize];

					String[] strGroupNames = new String[nSize];
					
					for(int i=0; i<nSize; i++)
					{
						strGroupNames[i] = ptrGroupInfo.get(i).mGroupName;
						
						if(mMoveGroupList.contains(String.valueOf(ptrGroupInfo.get(i).mGroupID)))
						{
							isGroupCheck[i] = true;
						}
						else
						{
							isGroupCheck[i] = false;
						}
					}
					
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_move_group)
						.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoMoveDialogListener)
						.setNeutralButton(getResources().getString(R.string.common_new_label), mNewDialogListener)
						.setPositiveButton(getResources().getString(R.string.common_done_label), mYesMoveDialogListener)
						.setMultiChoiceItems(strGroupNames, isGroupCheck, 
								new DialogInterface.OnMultiChoiceClickListener()
								{
									@Override
									public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) 
									{										
										// Checking group 2 or 3 does not add it, but unchecking
										// removes any group. The done button then moves the cards
										// into the groups left in mMoveGroupList.
										if(aIsChecked)
										{
											//groups 2 and 3 cannot be chosen
											if(ptrGroupInfo.get(aWhich).mGroupID != 2  && ptrGroupInfo.get(aWhich).mGroupID != 3)
											{
												mMoveGroupList.add(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
											}	
										}
										else					
										{
											mMoveGroupList.remove(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
										}
									}
								})
						.create();
					mDialog = dialog;
				}
				else
				{
					// With no groups at all, a new group is asked for instead.
					showDialog(DLG_ADDGROUP);
				}				
			}

			break;
			
			case 14:
			{
				String strErrorMsg = getResources().getString(R.string.cardholder_delete_confirmation_string);
				// For checked cards, the message ends with the selected count in brackets.
				if(!mIsLongClick)
				{
					strErrorMsg += "(" + mCardAdapter.getSelectedCount() + ")";
				}
				
				if(mCardAdapter != null)
				{
					dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cardholder_delete_title))
					.setMessage(strErrorMsg)
					.setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.common_no_label), mNoDeleteDialogListener)
					.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesDeleteDialogListener)				
					.create();
					mDialog = dialog;
				}
				else
				{
					removeDialog(14);
				}
			}
			
			break;
			
			// Indeterminate, non-cancelable wait dialogs: 109 for delete, 111 for file search, 107
			// for contact export and 116 for list load.
			case 109:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;						
					progressDialog.setMessage(getResources().getString(R.string.cardholder_delete_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}			
			break;
			
			case 111:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;					
					progressDialog.setMessage(getResources().getString(R.string.cardholder_search_wcxf_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}			
			break;
			
			// Local WCXF file list. Row clicks only set mSelectItemIndex and redraw the radio
			// buttons, and OK goes to mYesDialogListener. With no files, a message dialog shows
			// instead.
			case 13:
					{				
						mSelectItemIndex = 0;
						if (mPtrListFile != null && mPtrListFile.length > 0)
						{					
							mWcxfListAdapter = new WcxfAdapter(this, R.layout.wcxf_list_item, mPtrListFile);
							//popUp alerDialog
							dialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
							.setCancelable(false)
							.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoDialogListener)
							.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesDialogListener)
							.setOnKeyListener(new OnKeyListener() 
							{
								
								@Override
								public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
								{
									// Back closes the dialog and forgets it. Returning false lets
									// the default back handling run as well.
									if(aKeyCode == KeyEvent.KEYCODE_BACK)
									{
										removeDialog(13);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}
									
									return false;
								}
							})
							.setSingleChoiceItems(mWcxfListAdapter, -1, new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface aDialog, int aWhich) 
								{
									mSelectItemIndex = aWhich;
									mWcxfListAdapter.notifyDataSetChanged();
								}
							})
							.create();
						}
						else
						{
							dialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
							.setCancelable(false)
							.setMessage(getResources().getString(R.string.cardholder_msg_no_wcxf_string))
							.setPositiveButton(getResources().getString(R.string.common_yes_label), new OnClickListener()
							{

								@Override
								public void onClick(DialogInterface aDialog, int aWhich) 
								{
									removeDialog(13);
									if(mListDialog != null)
									{
										mListDialog = null;
									}
								}
							})
							.setOnKeyListener(new OnKeyListener() 
							{
								
								@Override
								public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
								{
									if(aKeyCode == KeyEvent.KEYCODE_BACK)
									{
										removeDialog(13);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}										
									
									return false;
								}
							})
							.create();
						}
						
						mListDialog = dialog;
					}
					break;
					
					// Local vCard file list. Lite builds that have not been bought and have a
					// native count of 0 or less get the lite warning here instead.
					case 61:
					{
						//the lite version cannot import once its import count is used up
						if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
					    {
						   boolean bReturnValue = true;
						 
						   // check whether the puchased
						   String szDirectory = getApplicationInfo().dataDir + File.separator;
						   int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
						   if(nCardCount <= 0)
						   {
							   bReturnValue = false;
						   }
								
						   if (!bReturnValue)
						   {
						       dialog = CreateLiteWarningDLG();
						       mDialog = dialog;
						       break;
						   }
					    }
						
						mSelectItemIndex = 0;
						if (mPtrListFile != null && mPtrListFile.length > 0)
						{					
							mVcfListAdapter = new VcfAdapter(this, R.layout.wcxf_list_item, mPtrListFile);
							//popUp alerDialog
							dialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.cardholder_import_vcf_title))
							.setCancelable(false)
							.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoDialogVcfListener)
							.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesDialogVcfListener)
							.setOnKeyListener(new OnKeyListener() 
							{								
								@Override
								public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
								{									
									if(aKeyCode == KeyEvent.KEYCODE_BACK)
									{
										removeDialog(61);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}
									return false;
								}
							})
							.setSingleChoiceItems(mVcfListAdapter, -1, new DialogInterface.OnClickListener()
							{								
								@Override
								public void onClick(DialogInterface aDialog, int aWhich) 
								{
									mSelectItemIndex = aWhich;
									mVcfListAdapter.notifyDataSetChanged();
								}
							})
							.create();
						}
						else
						{
							dialog = new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.cardholder_import_vcf_title))
								.setMessage(getResources().getString(R.string.cardholder_msg_no_vcf_string))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.common_yes_label), new OnClickListener()
								{
									@Override
									public void onClick(DialogInterface aDialog, int aWhich) 
									{
										removeDialog(61);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}
								})
								.setOnKeyListener(new OnKeyListener() 
								{							
									@Override
									public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
									{
										if(aKeyCode == KeyEvent.KEYCODE_BACK)
										{
											removeDialog(61);
											if(mListDialog != null)
											{
												mListDialog = null;
											}
										}
										
										return false;
									}
								})
								.create();
						}
						
						mListDialog = dialog;
					}
			break;
			// Cloud file list, with the same layout as dialog 13 but backed by mListFiles.
			case 66:
			{
				mSelectItemIndex = 0;
				if (mListFiles != null && mListFiles.size() > 0)
				{					
					mCloudWcxfListAdapter = new CloudWcxfAdapter(this, R.layout.wcxf_list_item, mListFiles);
					//popUp alerDialog
					dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
					.setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoCloudDialogListener)
					.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesCloudDialogListener)
					.setOnKeyListener(new OnKeyListener() 
					{
						
						@Override
						public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
						{
							if(aKeyCode == KeyEvent.KEYCODE_BACK)
							{
								removeDialog(66);
								if(mListDialog != null)
								{
									mListDialog = null;
								}
							}
							
							return false;
						}
					})
					.setSingleChoiceItems(mCloudWcxfListAdapter, -1, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface aDialog, int aWhich) 
						{
							mSelectItemIndex = aWhich;
							mCloudWcxfListAdapter.notifyDataSetChanged();
						}
					})
					.create();
				}
				else
				{
					dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_no_wcxf_string))
					.setPositiveButton(getResources().getString(R.string.common_yes_label), new OnClickListener()
					{

						@Override
						public void onClick(DialogInterface aDialog, int aWhich) 
						{
							removeDialog(66);
							if(mListDialog != null)
							{
								mListDialog = null;
							}
						}
					})
					.setOnKeyListener(new OnKeyListener() 
					{
						
						@Override
						public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
						{
							if(aKeyCode == KeyEvent.KEYCODE_BACK)
							{
								removeDialog(66);
								if(mListDialog != null)
								{
									mListDialog = null;
								}
							}										
							
							return false;
						}
					})
					.create();
				}
				
				mListDialog = dialog;
			}
			break;
			
			// Progress dialogs 103 (wcxf import), 118 (vcf import), 112 (export) and 120
			// (download) are stored in fields so the tasks and the handler can set their progress,
			// from 0 to 100.
			case 103:
			{
				mImportWcxfProgressDialog = new ProgressDialog(this);
				if(mImportWcxfProgressDialog != null)
				{
					mImportWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_import_wcxf_wait));
					mImportWcxfProgressDialog.setIndeterminate(false);					
					mImportWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mImportWcxfProgressDialog.setCancelable(false);	
					mImportWcxfProgressDialog.setMax(100);
				}
				
				dialog = mImportWcxfProgressDialog;
			}			
			break;
			
			case 118:
			{
				mImportVcfProgressDialog = new ProgressDialog(this);
				if(mImportVcfProgressDialog != null)
				{
					mImportVcfProgressDialog.setMessage(getResources().getString(R.string.cardholder_import_vcf_wait));
					mImportVcfProgressDialog.setIndeterminate(false);					
					mImportVcfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mImportVcfProgressDialog.setCancelable(false);	
					mImportVcfProgressDialog.setMax(100);
				}
				
				dialog = mImportVcfProgressDialog;
			}			
			break;	
			
			// Confirmations with a time estimate for large imports: 68 for cloud, 34 for local.
			case 68:
			{
				dialog = CreateCloudImportDLG();						
				mDialog = dialog;
			}
			break;
			
			case 34:
			{
				dialog = CreateImportDLG();				
				mDialog = dialog;
			}			
			break;
			
			case 112:
			{
				mExportWcxfProgressDialog = new ProgressDialog(this);
				if(mExportWcxfProgressDialog != null)
				{
					mExportWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_export_wait));
					mExportWcxfProgressDialog.setIndeterminate(false);					
					mExportWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mExportWcxfProgressDialog.setCancelable(false);	
					mExportWcxfProgressDialog.setMax(100);
					mExportWcxfProgressDialog.setProgress(0);
				}
				
				dialog = mExportWcxfProgressDialog;
			}			
			break;
				
			case 120:
			{
				mDownloadWcxfProgressDialog = new ProgressDialog(this);
				if(mDownloadWcxfProgressDialog != null)
				{
					mDownloadWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_download_wait));
					mDownloadWcxfProgressDialog.setIndeterminate(false);					
					mDownloadWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mDownloadWcxfProgressDialog.setCancelable(false);	
					mDownloadWcxfProgressDialog.setMax(100);
					mDownloadWcxfProgressDialog.setProgress(0);
				}
				
				dialog = mDownloadWcxfProgressDialog;
			}			
			break;	
			
			// Drive chooser.
			case 64:
			{
				dialog = CreateCloudDriveDLG();
			}
				break;
			case 72:
			{
				dialog = CreateCloudNotSupportDLG();
			}
				break;
			// Asks whether to import into a chosen group. mDefaultChange is cleared first, and
			// ImportWcxfProgress passes a group ID only when that flag is true.
			case 23:
			{				
				mGlobal.mDefaultChange = false;								
				
				dialog = new AlertDialog.Builder(this)					
				.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))						
				.setCancelable(false)					
				.setMessage(getResources().getString(R.string.cardholder_specified_group_confirmation_string))					
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoSpecifiedGroupDialogListener)	
						
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesSpecifiedGroupDialogListener)				
				.create();
				mDialog = dialog;
			}
			break;
			case 67:
			{
				mGlobal.mDefaultChange = false;								
				
				dialog = new AlertDialog.Builder(this)					
				.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))						
				.setCancelable(false)					
				.setMessage(getResources().getString(R.string.cardholder_specified_group_confirmation_string))					
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoCloudSpecifiedGroupDialogListener)	
						
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesCloudSpecifiedGroupDialogListener)				
				.create();
				mDialog = dialog;
			}
			break;
			// License check wait dialog, shown while a cloud login runs and closed by the
			// authentication results.
			case 119:
			{
				ProgressDialog progressDialog = new ProgressDialog(CardHolderActivity.this);
				dialog = progressDialog;
				progressDialog.setMessage(getResources().getString(R.string.lvl_dialog_checking_license_body));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
			}
			break;
			case 29:
			{
				dialog = CreateAccountDLG();						
				mDialog = dialog;
			}
			break;		
			case 21:
			{
				dialog = CreateSortbyDLG();
				mDialog = dialog;
			}
			break;
			// Share menu: 0 asks for fields and sends them by SMS, 1 e-mails a vCard file (lite
			// builds need the purchase), and 2 e-mails a WCXF file. More than 30 checked cards
			// first show warning 41 or 42.
			case 25:
			{
				// choose how to share the cards
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setItems(getResources().getStringArray(R.array.SHARE_MODE_ARRAY), 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface aDialog, int aWhich) 
							{
								switch(aWhich)
								{
									// The field dialog is shown before this menu is removed.
									case 0:
										showDialog(26);
										removeDialog(25);
										break;
										
									case 1:
										removeDialog(25);
										if(!CommonUtility.hasMountedSDCard())
										{
											Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
											break;
										}
										
										if(Define.isLiteVersion(CardHolderActivity.this))
										{
											CommonUtility.checkBuyStatus(CardHolderActivity.this);
											if(!mGlobal.mIsLitePurchased)
											{
												showDialog(48);
												break;
											}
										}
										
										if(!mIsLongClick && countSelectNumber() > 30)
										{
											showDialog(41);
										}
										else
										{
											makeVCFtoMail();
										}
										break;
										
									case 2:
										removeDialog(25);
										if(!CommonUtility.hasMountedSDCard())
										{
											Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
											break;
										}
										
										if(!mIsLongClick && countSelectNumber() > 30)
										{
											showDialog(42);
										}
										else
										{
											makeWCXFtoMail();
										}
										break;
								}
							}
						})
				.create();
				mDialog = dialog;
			}
			break;
			// All eight fields start checked each time the dialog is built.
			case 26:
			{
				// choose the fields to share, all checked at first
				for(int i=0; i<8; i++)
				{
					mFieldCheckStatus[i] = true;
				}
				
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoShareDialogListener)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesShareDialogListener)
				.setMultiChoiceItems(getResources().getStringArray(R.array.SHARE_FIELDS_ARRAY), mFieldCheckStatus, 
						new DialogInterface.OnMultiChoiceClickListener()
						{
							@Override
							public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) 
							{
								mFieldCheckStatus[aWhich] = aIsChecked;
							}
						})
				.create();
				mDialog = dialog;
			}
			break;
			// Over-30 warning for the vCard share. Yes repeats the lite purchase check before
			// sharing.
			case 41:
			{
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setNegativeButton(getResources().getString(R.string.common_no_label), null)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface aDialog, int aWhich) 
							{
								removeDialog(41);
								if(Define.isLiteVersion(CardHolderActivity.this))
								{
									CommonUtility.checkBuyStatus(CardHolderActivity.this);
									if(!mGlobal.mIsLitePurchased)
									{
										showDialog(48);
									}
									else
									{
										makeVCFtoMail();
									}
								}
								else
								{
									makeVCFtoMail();
								}
							}
						})
				.setMessage(R.string.cardholder_warning_msg)
				.create();
				mDialog = dialog;
			}
			break;
			// Over-30 warning for the WCXF share.
			case 42:
			{
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setNegativeButton(getResources().getString(R.string.common_no_label), null)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface aDialog, int aWhich) 
							{
								removeDialog(42);
								makeWCXFtoMail();
							}
						})
				.setMessage(R.string.cardholder_warning_msg)
				.create();
				mDialog = dialog;
			}
			break;
			case 43:
			{
				dialog = CreateExportDLG();
				mDialog = dialog;
			}
			break;
			case 48:
			{
				dialog = CreateLiteWarningDLG();
				mDialog = dialog;
			}
			break;
			case 107:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;
					progressDialog.setMessage(getResources().getString(R.string.cardholder_export_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}
			break;
			case 116:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;
					progressDialog.setMessage(getResources().getString(R.string.image_preview_load_businesscard_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}
			break;
		}
        return dialog;
    }    

    
    
    //********************************************************************************
    // 跳出文字訊息
    //********************************************************************************
    private Dialog CreateLiteWarningDLG() {

        // Lite warning. When Define.isPlayMarket is true it also offers a get button: lite builds
        // open the Payment screen, and others open the market page of this package. The OK button
        // and the back key remove dialog 48.
        if (Define.isPlayMarket(this)) {

            return new AlertDialog.Builder(this)
                    .setIcon(R.drawable.bcr_logo)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(R.string.lite_warning)
                    .setPositiveButton(R.string.lvl_dialog_get_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Define.isLiteVersion(CardHolderActivity.this)) {
                                CommonUtility.startActivity(CardHolderActivity.this, Payment.class,
                                        false);
                            } else {
                                Intent marketIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("http://market.android.com/details?id="
                                                + getPackageName()));

                                startActivity(marketIntent);
                            }
                        }
                    }).setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(48);
                        }
                    }).setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                removeDialog(48);
                            }
                            return false;
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(this)
                    .setIcon(R.drawable.bcr_logo)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(R.string.lite_warning)
                    .setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(48);
                        }
                    }).setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                removeDialog(48);
                            }
                            return false;
                        }
                    })
                    .create();
        }
    }
    /**
     * 匯入Wcxf檔案訊息對話框
     */
    Dialog CreateImportDLG() {

        // Time estimate for importing the picked file, at two cards per second: 600 records give
        // 600 * 0.5 / 60 = 5.0 minutes. Under one minute, another message format is used.
        String wcxfFileName = mPtrListFile[mSelectItemIndex].getAbsolutePath();

        // 計算名片匯入的時間,1秒匯入2張名片
        mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(this, wcxfFileName);
        // 轉換成分鐘
        float getTime = ((float) mTotalImportRecords) * 0.5f / 60.0f;

        String warning_msg = String.format(getResources().getString(R.string.cardholder_export_warning), getTime);
        if (getTime < 1.0f) {
            warning_msg = String.format(getResources().getString(R.string.time_warning_message), getTime);
        }

        // Lite builds that have not been bought add the lite warning to the message.
        if (Define.isLiteVersion(this)) {
            CommonUtility.checkBuyStatus(CardHolderActivity.this);
            if (!mGlobal.mIsLitePurchased) {
                warning_msg += "\n\n(" + getResources().getString(R.string.lite_warning) + ")";
            }
        }

        return new AlertDialog.Builder(this)
                .setTitle(R.string.cardholder_import_wcxf_title)
                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoImportDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesImportDialogListener)
                .setMessage(warning_msg).create();
    }

    /**
     * WCXF雲端截取名片訊息對話框
     */
    Dialog CreateCloudImportDLG() {

        // Same estimate for the downloaded cloud file.
        String wcxfFileName = CommonUtility.getStorageTmpDirectory(this) + "/" + "cloud_download.wcxf";

        // 計算名片匯入的時間,1秒匯入2張名片
        mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(this, wcxfFileName);
        // 轉換成分鐘
        float getTime = ((float) mTotalImportRecords) * 0.5f / 60.0f;

        String warning_msg = String.format(getResources().getString(R.string.cardholder_export_warning), getTime);
        if (getTime < 1.0f) {
            warning_msg = String.format(getResources().getString(R.string.time_warning_message), getTime);
        }

        if (Define.isLiteVersion(this)) {
            CommonUtility.checkBuyStatus(CardHolderActivity.this);
            if (!mGlobal.mIsLitePurchased) {
                warning_msg += "\n\n(" + getResources().getString(R.string.lite_warning) + ")";
            }
        }

        return new AlertDialog.Builder(this)
                .setTitle(R.string.cardholder_import_wcxf_title)
                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoCloudImportDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesCloudImportDialogListener)
                .setMessage(warning_msg).create();
    }

    /**
     * 匯出名片提示對話框
     */
    Dialog CreateExportDLG() {

        // Export estimate from the checked count: 0.8 s per card to contacts and 0.05 s per card
        // to a file, so 150 cards to contacts give 2.0 minutes. File exports also show the target
        // name as computed at this moment.
        String warning_msg = "";
        int number = countSelectNumber();

        float getTime;
        if (mExportType == 0) {
            // 每張名片以0.8秒計算
            getTime = ((float) (number) * 0.8f) / 60.0f;
        } else if (mExportType == 1) {
            getTime = ((float) (number) * 0.05f) / 60.0f;
            warning_msg += CommonUtility.getAbsoluteFileName(this, 2,
                    DateUtility.getExportFileName(), ".vcf") + "\n";
        } else {
            getTime = ((float) (number) * 0.05f) / 60.0f;
            warning_msg += CommonUtility.getAbsoluteFileName(this, 1,
                    DateUtility.getExportFileName(), ".wcxf") + "\n";
        }

        if (getTime < 1.0f) {
            warning_msg += String.format(getResources().getString(R.string.time_warning_message), getTime);
        } else {
            warning_msg += String.format(getResources().getString(R.string.cardholder_export_warning), getTime);
        }

        AlertDialog getAlertDialog = new AlertDialog.Builder(this)
                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoExportDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesExportDialogListener)
                .create();

        // The title follows mExportType.
        getAlertDialog.setMessage(warning_msg);
        if (mExportType == 0) {
            getAlertDialog.setTitle(R.string.cardholder_export_contact_title);
        } else if (mExportType == 1) {
            getAlertDialog.setTitle(R.string.cardholder_export_vcf_title);
        } else {
            getAlertDialog.setTitle(R.string.cardholder_export_wcxf_title);
        }
        return getAlertDialog;
    }
    
    /**
     * Dialog listing contact accounts and their groups. Picking a group saves it as the export
     * target, then exports the checked cards on a worker thread, or the long-clicked card at once.
     */
    Dialog CreateAccountDLG() {

        mAccountNameList = new ArrayList<String>();
        mAccountTypeList = new ArrayList<String>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>();
        mSelectAccoundIndex = -1;
        
        // Fills the four lists and returns the account to expand first.
        mExpandID = CommonUtility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList,
                mGroupIDList);
        LinearLayout getLinearLayout = null;

        LayoutInflater layoutInflater = this.getLayoutInflater();
        if (layoutInflater != null) {

            getLinearLayout = (LinearLayout) layoutInflater.inflate(R.layout.expandlist, null);

            if (getLinearLayout != null) {
                getLinearLayout.setBackgroundColor(Color.WHITE);
                mExpandList = (ExpandableListView) getLinearLayout.findViewById(R.id.accountexpand);
                mExpandList.setBackgroundColor(Color.WHITE);
                float getDensity = getResources().getDisplayMetrics().density;
                mAccountAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList,
                        getDensity);

                if (mExpandList != null && mAccountAdapter != null) {

                    mExpandList.setAdapter(mAccountAdapter);
                    mExpandList.expandGroup(mExpandID);

                    // 同一時間只展開一個帳號
                    mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int aGroup) {
                            // Only one account is expanded at a time; expanding another collapses
                            // the last one.
                            if (mExpandID != aGroup) {

                                mExpandList.collapseGroup(mExpandID);
                                mExpandID = aGroup;
                            }
                        }
                    });
                    mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex,
                                long aRowID) {
                            // Group clicks are not consumed, so they expand and collapse as usual.
                            return false;
                        }
                    });

                    
                    mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {
                            // Removes dialog id 20. Dialog 29 itself is removed after the export
                            // starts.
                            removeDialog(20);
                            mSelectAccoundIndex = aAccountIndex;
                            
                            // Account 0 is stored with an empty name and type and exported with
                            // the true flag. Other accounts store their name and type and use
                            // false.
                            if (aAccountIndex == 0) {
                                PreferenceInfo.getInstance().setTargetAccountName(CardHolderActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountType(CardHolderActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountCategory(CardHolderActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(CardHolderActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            } else {
                                PreferenceInfo.getInstance().setTargetAccountName(CardHolderActivity.this, mAccountNameList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountType(CardHolderActivity.this, mAccountTypeList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategory(CardHolderActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(CardHolderActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }
                          
                            if (mIsLongClick == false) {
                                showDialog(107);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
                                        if (ptrCheckBoxStatus != null) {
                                            String imageDirectory = CommonUtility.getStorageCardDirectory(CardHolderActivity.this);
                                            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                                                for (CardInfoItem obj : mContentList) {
                                                    if (!obj.getIsSeparation()) {
                                                        if (obj.getCardID() != null && ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                                                            // Each checked card is loaded into a fresh card
                                                            // model with its images, exported, and then its
                                                            // model is cleared, one card at a time.
                                                            CommonUtility.initCardModel(CardHolderActivity.this);
                                                            WCXF_CardModel ptrCardModel = WCXF_Utility.queryCardRecord(CardHolderActivity.this, null, obj.getCardID());
                                                            WCXF_Utility.readItemImage(imageDirectory, obj.getCardID(), ptrCardModel);
                                                            CommonUtility.setCardModel(CardHolderActivity.this, ptrCardModel);
                                                            if (mSelectAccoundIndex == 0) {
                                                                CommonUtility.doExportToContact(CardHolderActivity.this, true, mGlobal.mCardModelIndex);
                                                            } else {
                                                                CommonUtility.doExportToContact(CardHolderActivity.this, false, mGlobal.mCardModelIndex);
                                                            }
                                                            CommonUtility.clearCardModel(CardHolderActivity.this, mGlobal.mCardModelIndex);                                                                
                                                        }
                                                    }
                                                }
                                            }                                 
                                            
                                            mSelectAccoundIndex = -1;
                                            mIsExportSucess = true;
                                        }
                                                  
                                        
                                        // Always posted, even when nothing was exported. The
                                        // finish case picks the toast from mIsExportSucess.
                                        mMessageHandler.obtainMessage(R.id.udm_export_finish).sendToTarget();
                                    }
                                }).start();

                            } else {
                                
                                // Long click: exports the current card on this thread and shows
                                // the result at once.
                                boolean isSuccess = false; 
                                mIsLongClick = false;

                                WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(CardHolderActivity.this);
                                if (ptrCardModel != null) {

                                    String imageDirectory = CommonUtility.getStorageCardDirectory(CardHolderActivity.this);
                                    CommonUtility.initCardModel(CardHolderActivity.this);
                                    WCXF_CardModel getCardModel = WCXF_Utility.queryCardRecord(CardHolderActivity.this, null, ptrCardModel.mWCCardInfo.mCardID);
                                    WCXF_Utility.readItemImage(imageDirectory, ptrCardModel.mWCCardInfo.mCardID, getCardModel);
                                    CommonUtility.setCardModel(CardHolderActivity.this, getCardModel);
                                    if (mSelectAccoundIndex == 0) {
                                        isSuccess = CommonUtility.doExportToContact(CardHolderActivity.this, true, mGlobal.mCardModelIndex);
                                    } else {
                                        isSuccess =  CommonUtility.doExportToContact(CardHolderActivity.this, false, mGlobal.mCardModelIndex);
                                    }
                                    mSelectAccoundIndex = -1;
                                    CommonUtility.clearCardModel(CardHolderActivity.this, mGlobal.mCardModelIndex);                  
                                }
                                
                                if (isSuccess) {
                                    Toast.makeText(CardHolderActivity.this, getResources().getString(R.string.msg_export_success), Toast.LENGTH_SHORT).show();  
                                } else {
                                    Toast.makeText(CardHolderActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();                                      
                                }
                            }      
                            
                            removeDialog(29);
                                             
                            // Lite builds that have not been bought see the lite warning after
                            // every export.
                            if (Define.isLiteVersion(CardHolderActivity.this)) {
                                CommonUtility.checkBuyStatus(CardHolderActivity.this);
                                if (!mGlobal.mIsLitePurchased) {
                                    showDialog(48);
                                }
                            }      
                            
                            // Returning false lets the list handle the click as well.
                            return false;
                        }
                    });
                    
                    
                }

            }
        }

        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        if (getBuilder != null) {
            getBuilder.setView(getLinearLayout);
            getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface aDialog) {
                    removeDialog(29);
                }
            });
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));
        }

        return getBuilder.create();
    }

    /**
     * 
     * @param aCount
     *            重複名片數
     */
    public void DuplicateWarningDLG(int aCount) {

        // Shows how many duplicates the last import found. Its button removes id 69.
        String warning = String.format(getResources().getString(R.string.duplicate_count_warning), aCount);

        mDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(warning)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.common_yes_label),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(69);
                            }

                        }).create();
        mDialog.show();
    }


    /* Dialog const*/
    private static final int DLG_ADDGROUP = 10;
    private static final int DLG_MOVECARDQUERY = 15;

    /**
     * Function that create a User define EditTextDialog
     *
     * @return Dialog
     */
    public Dialog CreateAddGroupDLG() {
        // Dialog for a new group name: a single line with word capitalisation and up to 64
        // characters. Cancel or back returns to the move dialog when groups were already picked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editView = new EditText(this);
        if (editView != null) {

            editView.setText(mAddEditText);
            editView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS)); // 設定輸入法
            editView.setSingleLine(); // 設定不換行
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)}); // 設定顯示字數

            builder.setView(editView);
        }

        builder.setTitle(R.string.dialog_title_new_group);
        builder.setCancelable(true);
        builder.setNegativeButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                removeDialog(DLG_ADDGROUP);
                if (mMoveGroupList.size() > 0) {
                    removeDialog(DLG_MOVECARDQUERY);
                    showDialog(DLG_MOVECARDQUERY);
                }
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                removeDialog(DLG_ADDGROUP);

                // Keeps the text so the dialog shows it again if it has to reopen.
                mAddEditText = editView.getText().toString();

                if (editView.getText().toString().length() > 0) {
                    SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(CardHolderActivity.this, true);

                    GroupInfo object = new GroupInfo();
                    object.mGroupName = editView.getText().toString();
                    // The new ID comes from getMaxGroupID and is added to the picked groups before
                    // the name check.
                    object.mGroupID = WCXF_Utility.getMaxGroupID(CardHolderActivity.this, mySQL);
                    mMoveGroupList.add(String.valueOf(object.mGroupID));
                    // A unique name is inserted together with its sync record, the text is reset,
                    // and the move dialog reopens with the new group checked. A duplicate name
                    // reopens this dialog with a toast.
                    if (!GroupManageActivity.checkSameName(CardHolderActivity.this, mySQL, object)) {
                        mAddEditText = "";
                        WCXF_Utility.insertGroupRecord(CardHolderActivity.this, mySQL, object);
                        WCXF_Utility.queryGroupRecord(CardHolderActivity.this, mySQL, false);
                        SyncUtility.insertGroupSync(CardHolderActivity.this, mySQL, String.valueOf(object
                                .mGroupID), 1, 2);

                        removeDialog(DLG_MOVECARDQUERY);
                        showDialog(DLG_MOVECARDQUERY);
                    } else {
                        showDialog(DLG_ADDGROUP);
                        Toast.makeText(CardHolderActivity.this, R.string.group_warning_same_name_string, Toast
                                .LENGTH_SHORT)
                                .show();
                    }
                    WCXF_Utility.closeDatabase(CardHolderActivity.this);
                } else {
                    // An empty name reopens the dialog.
                    showDialog(DLG_ADDGROUP);
                }
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event) {

                boolean ret = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(DLG_ADDGROUP);
                    if (mMoveGroupList.size() > 0) {
                        removeDialog(DLG_MOVECARDQUERY);
                        showDialog(DLG_MOVECARDQUERY);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Function that move card record.
     *
     * @param aContext [in]
     * @param aGroupID [in]
     */
    private void moveCardRecord(Context aContext, int aGroupID) {
        // Moves each checked card, matched against the non-separator rows, into mMoveGroupList
        // through one open database that is closed at the end.
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
        if (ptrCheckBoxStatus != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                for (CardInfoItem obj : mContentList) {
                    if (!obj.getIsSeparation() && obj.getCardID() != null) {
                        if (ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                            WCXF_Utility.moveCardRecord(aContext, mySQL, obj.getCardID(), aGroupID, mMoveGroupList);
                        }
                    }
                }
            }
            WCXF_Utility.closeDatabase(this);
        }
    }

    /**
     * Function that move card record.
     *
     * @param aContext [in]
     * @param aGroupID [in]
     */
    private void moveSingleCardRecord(Context aContext, int aGroupID) {
        // Moves the long-clicked card the same way.
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
        if (ptrCardModel != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
            WCXF_Utility.moveCardRecord(aContext, mySQL, ptrCardModel.mWCCardInfo.mCardID, aGroupID, mMoveGroupList);
            WCXF_Utility.closeDatabase(this);
        }
    }

    /**
     * function that reload Card list
     *
     * @param aIsConfigChange [in]
     */
    private void reloadCardRecordList(boolean aIsConfigChange) {
        // Reloads the current group from the database, skipped while a load or search runs. All
        // three lists are cleared, then queryListView fills mCardInfoList and mPtrCardInfoList. An
        // empty group leaves edit mode outside cloud mode. With a keyword the search runs again
        // and mUIRunnable rebuilds the rows; otherwise the sections are built here and the adapter
        // refresh is posted.
        if (!mIsLoading && !mIsSearchRuning) {
            mIsLoading = true;
            if (mCardInfoList != null) {
                for (CardInfoItem ptrItem : mCardInfoList) {
                    ptrItem.clear();
                }
                mCardInfoList.clear();
            }
            if (mPtrCardInfoList != null) {
                for (CardInfoItem ptrItem : mPtrCardInfoList) {
                    ptrItem.clear();
                }
                mPtrCardInfoList.clear();
            }
            if (mContentList != null) {
                for (CardInfoItem ptrContent : mContentList) {
                    ptrContent.clear();
                }
                mContentList.clear();
            }
            int getNumber = 0;
            try {
                // Errors from the query are printed and treated as an empty result.
                getNumber = queryListView(mGlobal.mDefaultGroupID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getNumber == 0) {
                if (mIsCloudEnable == false) {
                    mIsEditMode = false;
                }
            }

            if (mSearchKeyword.length() > 0) {
                // mIsSearchRuning was already checked at the top, so this check always passes and
                // the search is posted.
                if (!mIsSearchRuning) {
                    if (mSearchHandler != null) {
                        mIsSearchRuning = true;
                        mSearchHandler.post(mSearchRunnable);

                    }
                }
            } else {
                sortSection();
                mUIHandler.post(mUIUpdateRunnable);
            }
            mIsLoading = false;
        }
    }

    /**
     * Function that delete card record.
     */
    private void deleteBatchCardRecord() {
        // Two passes over the checked statuses: first the matching cards are deleted from the
        // database, then the matching rows are cleared in memory. Runs on the delete thread.
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
        if (ptrCheckBoxStatus != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                for (CardInfoItem obj : mContentList) {
                    if (!obj.getIsSeparation() && obj.getCardID() != null) {
                        if (ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                            WCXF_Utility.deleteCardRecordData(this, mySQL, obj.getCardID());
                        }
                    }
                }
            }

            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                for (CardInfoItem obj : mContentList) {
                    if (!obj.getIsSeparation()) {
                        if (ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                            obj.clear();
                        }
                    }
                }
            }
            WCXF_Utility.closeDatabase(this);
        }
    }

    /**
     * Function for dock button
     */
    private void onDockButton() {

        // Dock capture needs enough memory, a non-zero guide value and the purchase. Without the
        // last two, an advertisement shows instead.
        if (CommonUtility.IsEnoughPhoneMemeory(this)) {
            int count = PreferenceInfo.getInstance().getGuideValue(this);
            if (count != 0 && mGlobal.mIsLitePurchased) {
                CommonUtility.initCardModel(this);

                mGlobal.mCardHolderMode = false;
                mGlobal.mIsSwitchToBackImage = false;
                mGlobal.mIsMainCamera = false;
                mGlobal.mIsReplace = false;
                mGlobal.mIsNewCardImageProcess = false;
                // Fresh single-capture settings for the dock camera.
                mGlobal.mCameraBatchStatus = 1;
                mGlobal.mImageProcessStatus = 0;
                mGlobal.mPhotoMode = 2000;
                mGlobal.mCardImageOperateMode = 1001;
                mGlobal.mBatchCount = 0;

                CommonUtility.startActivity(this, LinkCamera.class, false);
            } else {
                CommonUtility.showPhoneKitAdvertisement(this, mGlobal.mIsLitePurchased);
            }
        } else {
            Toast.makeText(this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function camera button
     */
    private void onCameraButton() {
        // Each add-card entry starts a new card model and sets the global modes that the next
        // screen reads.
        CommonUtility.initCardModel(this);

        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCameraBatchStatus = 1;
        mGlobal.mImageProcessStatus = 0;
        mGlobal.mCardImageOperateMode = 1001;
        mGlobal.mBatchCount = 0;
        mGlobal.mIsSwitchToBackImage = false;
        mGlobal.mIsMainCamera = false;
        mGlobal.mIsReplace = false;

        CommonUtility.startCameraActivity(this, Camera.class, false, true, false, false, 1, null);
    }

    /**
     * Function for album button
     */
    private void onAlbumButton() {
        CommonUtility.initCardModel(this);

        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1000;
        CommonUtility.startAlbum(this, false);
    }

    /**
     * Function for manual input button
     */
    private void onManuallyButton() {
        CommonUtility.initCardModel(this);

        // In group 2, a manual card starts in groups 2 and 100.
        if (mGlobal.mDefaultGroupID == 2) {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
            ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(2));
            ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
        }
        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1002;
        mGlobal.mEditorMode = 0;
        CommonUtility.startActivity(this, EditorActivity.class, false);
    }

    /**
     * Function for e-signature button
     */
    private void onEsignatureButton() {
        CommonUtility.initCardModel(this);

        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1002;
        mGlobal.mEditorMode = 0;
        CommonUtility.startActivity(this, EsignatureActivity.class, false);
    }

    /**
     * Function for QR code button
     */
    private void onQRCodeButton() {
        CommonUtility.initCardModel(this);
        mGlobal.mIsSwitchToBackImage = false;
        mGlobal.mIsMainCamera = false;
        mGlobal.mCameraBatchStatus = 1;
        mGlobal.mImageProcessStatus = 0;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1001;
        mGlobal.mBatchCount = 0;

        CommonUtility.startCameraActivity(this, Camera.class, false, true, true, false, 1, null);
    }

    /**
     * Function for find sdcard file list
     *
     * @param MediaType [in]
     * @return File[]
     */
    private File[] getFileList(int MediaType) {
        // Searches every storage root that FindSdcards reports, or the parent of the external
        // storage folder when it reports none, for files of the given media type.
        File[] getFiles = FileUtils.FindSdcards(this);
        if (getFiles == null || getFiles.length == 0) {
            getFiles = FileUtils.FindFiles(this, Environment.getExternalStorageDirectory().getParent(), 0, MediaType);
        } else {
            getFiles = FileUtils.FindFiles(this, getFiles, 0, MediaType);
        }
        return getFiles;
    }

	/**
	 * Number of rows fetched per query in queryListView.
	 */
	private static final int BATCH_SIZE = 3000;

	/**
	 * Loads the cards of the given group (1 = all contacts) from the database into the
	 * card info list in batches, builds each entry's section letter and display name,
	 * and sorts the entries into sections. Returns the number of cards counted.
	 */
	private int queryListView(int selectGroupID)
	{
		long		getLength = 0;
		int		paraDeviceRunningType;
		int 	paraSortLanguage;
		
		ArrayList<String> getBatchCardIDList = null;
		Cursor getCursor;
		
		if (mGlobal.mCardIDList != null)
		{
			mGlobal.mCardIDList.clear();
		}
		
		paraDeviceRunningType 	= Define.getAppVersion(this);
		paraSortLanguage 		= PreferenceInfo.getInstance().getIndexByName(this);
		// Opened with false here, while writes elsewhere in this class pass true.
		SQLiteDatabase getDB = WCXF_Utility.getSQLiteDatabase(this, false);		
		int getBatchSize;
		
		if (getDB != null)
		{
			getBatchSize = BATCH_SIZE;
			
			/* Collect the IDs of unverified batch cards. */
			getBatchCardIDList = new ArrayList<String>();
			// IDs of batch cards with Status 1. Rows for these cards are marked unverified.
			getCursor = getDB.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=1", null);
			if (getCursor != null)
			{
				while(getCursor.moveToNext())
				{
					String getCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
					getBatchCardIDList.add(getCardID);
				}
				getCursor.close();
			}
			getCursor = null;
			
			// The sort type is read again so a changed setting is applied.
			mGlobal.mDefaultSortType	= PreferenceInfo.getInstance().getSortBy(this);
			
			// Counts the cards of the group, or all cards for group 1. The ORDER BY does not
			// change the count, which sets how many batches run below.
			if (selectGroupID == 1)
			{
				//All Contacts
				switch (mGlobal.mDefaultSortType)
				{
				case 0 :
					if (paraDeviceRunningType == 0)
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"FirstName ASC", null);								
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"LastName ASC", null);	
						}
					}
					else
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"FirstNameSectionTitle" +
							" ASC", null);								
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"LastNameSectionTitle ASC", null);								
						}
					}
					break;
				case 1 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
					"CompanySectionTitle ASC", null);
					break;
				case 2 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"CreateTime DESC", null);
					break;
				case 3 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"CreateTime ASC", null);
					break;
				default:
					break;
				}
			}
			else
			{
				switch (mGlobal.mDefaultSortType)
				{
				case 0 :
					if (paraDeviceRunningType == 0)
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY FirstName ASC", null);								
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY LastName ASC", null);							
						}
					}
					else
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY FirstNameSectionTitle ASC", null);									
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY LastNameSectionTitle ASC", null);								
						}
					}
					break;
				case 1 :
					if (paraDeviceRunningType == 0)
					{
						getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard WHERE " + 
						"GroupID = " + 
						selectGroupID + 
						" ORDER BY DisplayCompany ASC", null);
					}
					else
					{
						getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard WHERE " + 
						"GroupID = " + 
						selectGroupID + 
						" ORDER BY CompanySectionTitle ASC", null);
					}
					break;
				case 2 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY CreateTime DESC", null);
					break;
				case 3 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY CreateTime ASC", null);
					break;
				default:
					break;
				}
			}							
			
			// Reads in batches of BATCH_SIZE using LIMIT offset, size: 7000 cards take offsets 0,
			// 3000 and 6000. A database closed between batches is opened again.
			for (int i = 0; i < getLength; i += getBatchSize)
			{
				if (!getDB.isOpen())
				{
					getDB = WCXF_Utility.getSQLiteDatabase(this, false);
				}
				// Same branches as the count: sort type 0 orders by name or name section title
				// depending on the app version and name order, type 1 by company, and types 2 and
				// 3 by creation time, newest or oldest first.
				if (selectGroupID == 1)
				{
					//query All Contacts
					switch (mGlobal.mDefaultSortType)
					{
					case 0 :
						if (paraDeviceRunningType == 0)
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY FirstName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY LastName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						else
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY FirstNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY LastNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						break;
					case 1 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
						"CardID, FirstName, LastName, DisplayCompany, CompanySectionTitle" +
						" FROM WCCard" + 
						" ORDER BY CompanySectionTitle" + 
						" ASC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					case 2 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" ORDER BY CreateTime" + 
								" DESC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					case 3 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" ORDER BY CreateTime" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					default:
						break;
					}
				}
				else
				{
					//query specify group
					switch (mGlobal.mDefaultSortType)
					{
					case 0 :
						if (paraDeviceRunningType == 0)
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY FirstName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);								
									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY LastName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						else
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" +
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY FirstNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY LastNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						break;
					case 1 :
						if (paraDeviceRunningType == 0)
						{
							getCursor = getDB.rawQuery("SELECT DISTINCT " + 
							"CardID, FirstName, LastName, DisplayCompany, CompanySectionTitle" +
							" FROM WCCard" + 
							" WHERE " +
							"GroupID = " + selectGroupID + 
							" ORDER BY DisplayCompany" + 
							" ASC LIMIT '" + i + "', " + getBatchSize, null);											
						}
						else
						{
							getCursor = getDB.rawQuery("SELECT DISTINCT " + 
							"CardID, FirstName, LastName, DisplayCompany, CompanySectionTitle" +
							" FROM WCCard" + 
							" WHERE " +
							"GroupID = " + selectGroupID + 
							" ORDER BY CompanySectionTitle" + 
							" ASC LIMIT '" + i + "', " + getBatchSize, null);	
						}
						break;
					case 2 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY CreateTime" + 
								" DESC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					case 3 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY CreateTime" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					default:
						break;
					}
				}
				
				// Column order is listed below; positions 4 and 5 are read by index.
				while (getCursor.moveToNext())
				{
					/*
					 *  CardID 0
						FirstName 1
						LastName 2
						DisplayCompany 3
						FirstNameSectionTitle or CompanySectionTitle 4
						LastNameSectionTitle 5
					 */
					
					String getCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
					String getFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
					String getLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
					String getCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
					String getDisplayName = "";
					String getSectionTitle = "";
					
					// Name sort: the display name follows the name order, and the section title
					// comes from column 4 or 5 for first-name-first or last-name-first. For app
					// versions other than 0, CJK names use the eastern name order and other names
					// the western one.
					if (mGlobal.mDefaultSortType == 0)
					{
						if (paraDeviceRunningType == 0)
						{
							int getDisplayNameOrder = PreferenceInfo.getInstance().getIndexByName(this);
							getDisplayName = WCXF_Utility.getCombinedName(getFirstName, getLastName, getDisplayNameOrder);
							if (getDisplayNameOrder == 0)
								getSectionTitle = getCursor.getString(4);	//getFirstNameSectionTitle								 	 	
							else
								getSectionTitle = getCursor.getString(5);	//getLastNameSectionTitle		 
						}
						else
						{
							getDisplayName = WCXF_Utility.getCombinedName(getFirstName, getLastName, PreferenceInfo.getInstance().getIndexByName(this), PreferenceInfo.getInstance().getIndexByEastName(this));
							
							boolean getIsCJKName = WCXF_Utility.isCJKString(getDisplayName);
							if (getIsCJKName == false)  //Western Name
							{
								int getWNameOrderor = PreferenceInfo.getInstance().getIndexByName(this);
								if (getWNameOrderor == 0)  //First_Last
									getSectionTitle = getCursor.getString(4);
								else
									getSectionTitle = getCursor.getString(5);
							}
							else  //East Name
							{
								int getENameOrderor = PreferenceInfo.getInstance().getIndexByEastName(this);
								if (getENameOrderor == 0)  //First_Last
									getSectionTitle = getCursor.getString(4);
								else
									getSectionTitle = getCursor.getString(5);
							}						
						}
					}
				    else if (mGlobal.mDefaultSortType == 1)
				    {
				    	// Company sort uses column 4, the company section title, and no display
				    	// name.
				    	getDisplayName = "";
						getSectionTitle = getCursor.getString(4);	//getCompanySectionTitle									 						
				    }
					
					// Sort types 2 and 3 leave the title empty, so their cards get '#'.
					boolean isBatch = false;
					if (getBatchCardIDList.size() > 0)
					{
						isBatch = getBatchCardIDList.contains(getCardID);
					}

					// The index letter is the title character at position mSortLanguage when it
					// falls in the range accepted for that language; otherwise it is '#'.
					String getAlpha = "#";
					if (getSectionTitle != null && getSectionTitle.length() > 0)
					{
						boolean isOthers = true;
						char getSectionChar = getSectionTitle.toUpperCase().charAt(mGlobal.mSortLanguage);
						// Zhuyin accepts A–Z and the code points 12549 to 12585.
						if (mGlobal.mSortLanguage == 3)		//it's Zhuyin
						{
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12549 && getSectionChar <= 12585))
							{
								isOthers = false;
							}
						}
					    else if (mGlobal.mSortLanguage == 5)	//Stroke
						{
							// For stroke sort, '#' stays in the others group. A–Z and values from
							// 1 up to '0' are accepted.
							if (getSectionChar == '#')
							{
								isOthers = true;
							}
					    	else if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 1 && getSectionChar <= '0'))
							{
								isOthers = false;
								if (getDisplayName.length() > 0)
								{
									char getChar = getDisplayName.charAt(0);
									// A title character at or below '0' together with a display
									// name starting at or below '0' goes to '#'.
									if (getSectionChar <= '0' && getChar <= '0') 	// SectionTitle: English, FirstName: Digit
									{
										isOthers = true;
									}
								}
							}
						}
						else if (mGlobal.mSortLanguage == 2)	//Hiragana
						{
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12354 && getSectionChar <= 12434))
							{
								isOthers = false;
							}
						}
						else if (mGlobal.mSortLanguage == 1)	//Korean
						{
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12593 && getSectionChar <= 12622))
							{
								isOthers = false;
							}
						}
						else if (mGlobal.mSortLanguage == 4)	//Bi-sorts with English & Chinese.
						{
							// Sort language 4: a title starting with A–Z is put in the '#' group
							// with the title '######', so Latin names all fall in the '#' group.
							char getEngSectionChar = getSectionTitle.toUpperCase().charAt(0);  //English.
							if ((getEngSectionChar >= 'A' && getEngSectionChar <= 'Z'))
							{
								isOthers = true;
								getSectionTitle = "######";
								getAlpha = "#";
							}
							else if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12593 && getSectionChar <= 12622))
							{
								isOthers = false;
							}
						}
						else
						{
							//English
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z'))
							{
								isOthers = false;
							}
						}

						if (isOthers == false)
						{
							// The letter is read from the title at mSortLanguage and upper-cased
							// when the row is built.
							getAlpha = String.valueOf(getSectionTitle.charAt(mGlobal.mSortLanguage));
						}
					}
					
					// Empty titles become '######', so later charAt(mSortLanguage) calls always
					// have six characters to read.
					if (getSectionTitle == null || getSectionTitle.length() == 0)
					{
						getSectionTitle = "######";
					}
					
					if (getAlpha == null)
					{
						getAlpha = "#"; 
					}
					
					// Letter and title are upper-cased for the rows and the later comparisons.
					CardInfoItem getItem =  new CardInfoItem(getCardID, getAlpha.toUpperCase(), getDisplayName, getFirstName, getLastName, getCompany, getSectionTitle.toUpperCase(), false);
					// Cards found among the Status 1 batch IDs are marked unverified.
					getItem.setIsUnverified(isBatch);
					mCardInfoList.add(getItem);
				}  //while (getCursor.moveToNext())
				
				if (getCursor != null)
				{
					getCursor.close();
				}
			} //	for (int i = 0; i < getLength; i += getBatchSize)
			
			/* Sort Normal Contacts */
			if ( (mGlobal.mDefaultSortType == 0) || 
			     (mGlobal.mDefaultSortType == 1) )
			{
				// Sorts name and company lists with the comparator of the index language, then
				// sorts each run of rows that share the same section character by name or by
				// company.
				if (mGlobal.mSortLanguage == 3)		//it's Zhuyin
				{
					Collections.sort(mCardInfoList, new ZhuyinComparator());
				}
				else if(mGlobal.mSortLanguage == 5)  //Stroke
				{
					Collections.sort(mCardInfoList, new StrokeComparator()); 
				}				
				else if(mGlobal.mSortLanguage == 2)  //Hiragana
				{
					Collections.sort(mCardInfoList, new HiraganaComparator());
				}
				else if(mGlobal.mSortLanguage == 1)  //Korean
				{
					Collections.sort(mCardInfoList, new KoreanComparator()); 
				}
				else if(mGlobal.mSortLanguage == 4)  //Sort by English & Chinese.
				{
					Collections.sort(mCardInfoList, new PinyinComparator()); 
				}
				else
				{ 
					//English
					Collections.sort(mCardInfoList, new EnglishComparator());
				}	
	
				// Walks the sorted list, remembering where the current run started. When the
				// character changes, the run [getPosition, i) is sorted and a new run starts; at
				// the last row the run is closed at the end. For sections A, A, B, B: at i 2 rows
				// 0–1 are sorted, and at i 3 rows 2–3 are.
				char getStart = 0;
				int getPosition = 0;
				int getCollectionLength = mCardInfoList.size();
				
				for (int i = 0; i < mCardInfoList.size(); i++)
				{
					CardInfoItem ptrItem = mCardInfoList.get(i);
					char getSection = ptrItem.getSectionTitle().charAt(mGlobal.mSortLanguage);
					
					if(mGlobal.mSortLanguage == 4)  //Sort by English & Chinese.
					{
						// For sort language 4, any title starting with A–Z counts as '#'.
						char getEngSection = ptrItem.getSectionTitle().charAt(0);  //English Chars 	
						getSection = ptrItem.getSectionTitle().charAt(mGlobal.mSortLanguage);  //Chinese Chars						
						if(getEngSection >= 'A' && getEngSection <= 'Z')
							getSection = '#';  //English
						
						if (getStart == 0)
						{
							getStart = getSection;
							getPosition = i;
						}
						else if ( (getStart == getSection) && (i != (mCardInfoList.size()-1)) )
						{
							;
						}
						else
						{
							if (getStart != getSection)
								getPosition = i;
							
							if (i == (mCardInfoList.size()-1))
								getCollectionLength = mCardInfoList.size();
							else
								getCollectionLength = i;
							
					       	if (mGlobal.mDefaultSortType == 0)
					       	{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new NameComparator());
					       	}
							else if (mGlobal.mDefaultSortType == 1)
							{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new CompanyComparator());
							}
							
							getStart = getSection;
							getPosition = i;
						}	
					} //if (mGlobal.mSortLanguage == 4) Sort by English & Chinese.
					else
					{
						if (getStart == 0)
						{
							getStart = getSection;
							getPosition = i;
						}
						else if ( (getStart == getSection) && (i != (mCardInfoList.size()-1)) )
						{
							;
						}
						else
						{
							// The last card still belongs to the current section
							if ( (getStart == getSection) && (i == (mCardInfoList.size()-1)) )
								getCollectionLength = mCardInfoList.size();
							else
								getCollectionLength = i;
							
					       	if (mGlobal.mDefaultSortType == 0)
					       	{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new NameComparator());
					       	}
							else if (mGlobal.mDefaultSortType == 1)
							{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new CompanyComparator());
							}
							
							getStart = getSection;
							getPosition = i;
							
							if ( (getStart != getSection) && (i == (mCardInfoList.size()-1)) )
							{
								getCollectionLength = mCardInfoList.size();
						       	if (mGlobal.mDefaultSortType == 0)
						       	{
									Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new NameComparator());
						       	}
								else if (mGlobal.mDefaultSortType == 1)
								{
									Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new CompanyComparator());
								}
							}
						}
					}					
				}  //for (int i = 0; i < mCardInfoList.size(); i++)
			}

			/* Add Data to mPtrCardInfoList & mGlobal.mCardIDList */
	    	for (CardInfoItem ptrItem : mCardInfoList)
	    	{
	    		// The sorted result also becomes the full list and the global ID list that the
	    		// search uses.
	    		mPtrCardInfoList.add(ptrItem);
	    		mGlobal.mCardIDList.add(ptrItem.getCardID());
	    	}

	    	if (getBatchCardIDList != null)
	    	{
	    		getBatchCardIDList.clear();
	    	}
		}	
		
		// Returns the COUNT result, not the number of rows added.
		return (int) getLength;
	}

    /**
     * Enables the five actions when at least one card is checked and disables them otherwise; in
     * edit mode the add (move) button follows as well. Delete also stays off without mounted
     * storage.
     */
    private void setEnable() {
        if (mCardAdapter != null) {
            if (mCardAdapter.getSelectedCount() <= 0) {
                mMoveButton.setEnabled(false);
                mSendButton.setEnabled(false);
                mShareButton.setEnabled(false);
                mDeleteButton.setEnabled(false);
                mExportButton.setEnabled(false);
                if (mIsEditMode) {
                    mAddButton.setEnabled(false);
                }
            } else {
                mMoveButton.setEnabled(true);
                mSendButton.setEnabled(true);
                mShareButton.setEnabled(true);
                mDeleteButton.setEnabled(true);
                mExportButton.setEnabled(true);
                if (mIsEditMode) {
                    mAddButton.setEnabled(true);
                }
                if (!CommonUtility.hasMountedSDCard()) {
                    mDeleteButton.setEnabled(false);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Regist receiver
        mDataReceiver = new DataReceiver();
        // Registered in onStart and unregistered in onStop, so broadcasts only reach the screen
        // while it is started.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvetia.update");
        registerReceiver(mDataReceiver, intentFilter);

        super.onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Unregist receiver
        unregisterReceiver(mDataReceiver);

        super.onStop();
    }

    /**
     * When a item be selected, do Scrollbar.
     *
     */
    private void doScrollbar() {
        // Highlights in the side bar the index entry matching the first visible row. The character
        // comes from a separator's letter, or from the row's section title at position
        // mSortLanguage. If the plain loops find no match, the last index stays; the bucket
        // searches can leave -1, and then the side bar is not touched.
        int languageAppVersionValue = Define.getAppVersion(this);
        int nIndex = mIndexString.length - 1;
        int nFirst = mListView.getFirstVisiblePosition();
        // Only rows whose title is long enough to read at mSortLanguage are used.
        if (mContentList != null && nFirst < mContentList.size()) {
            CardInfoItem theItem = mContentList.get(nFirst);
            if (theItem != null
                    && (theItem.getIsSeparation() || (theItem.getSectionTitle() != null && theItem
                    .getSectionTitle().length() > mGlobal.mSortLanguage))) {
                char theFirstChar = 0;
                if (theItem.getIsSeparation()) {
                    if (theItem.getLetter() != null && theItem.getLetter().length() > 0) {
                        theFirstChar = theItem.getLetter().charAt(0);
                    }
                } else {
                    theFirstChar = theItem.getSectionTitle().toUpperCase().charAt(mGlobal.mSortLanguage);
                }

                // App version 0: the character must match an index character exactly.
                if (languageAppVersionValue == 0) {
                    for (int i = 0; i < mIndexString.length; i++) {
                        char theChar = mIndexString[i];
                        if (theChar == theFirstChar) {
                            nIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < mIndexString.length; i++) {
                        char theChar = mIndexString[i];
                        // App versions 3 and 2: Latin letters are matched to bucket heads through
                        // getEnglishIndex.
                        if (languageAppVersionValue == 3) {
                            if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                if (nIndex != -1) {
                                    break;
                                }
                            } else {
                                if (theChar == theFirstChar) {
                                    nIndex = i;
                                    break;
                                }
                            }
                        } else if (languageAppVersionValue == 2) { // Japan.
                            if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                if (nIndex != -1) {
                                    break;
                                }
                            } else {
                                // Japanese: the character is turned into hiragana, then matched to
                                // the index head whose row it falls in; for example, a character
                                // between か and さ selects か.
                                theFirstChar = CommonUtility.getHiragana(theFirstChar);
                                if (theChar == 'あ') {
                                    if (theFirstChar >= 'あ' && theFirstChar < 'か') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'か') {
                                    if (theFirstChar >= 'か' && theFirstChar < 'さ') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'さ') {
                                    if (theFirstChar >= 'さ' && theFirstChar < 'た') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'た') {
                                    if (theFirstChar >= 'た' && theFirstChar < 'な') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'な') {
                                    if (theFirstChar >= 'な' && theFirstChar < 'は') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'は') {
                                    if (theFirstChar >= 'は' && theFirstChar < 'ま') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'ま') {
                                    if (theFirstChar >= 'ま' && theFirstChar < 'や') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'や') {
                                    if (theFirstChar >= 'や' && theFirstChar < 'ら') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'ら') {
                                    if (theFirstChar >= 'ら' && theFirstChar < 'わ') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'わ') {
                                    if (theFirstChar >= 'わ' && theFirstChar <= 'ん') {
                                        nIndex = i;
                                        break;
                                    }
                                }
                            }
                        } else if (languageAppVersionValue == 1) {
                            // App version 1: sort language 4 needs an exact match. Sort language 3
                            // uses bucket heads, where each head covers the characters up to the
                            // next head and '#' covers everything outside the covered range. Sort
                            // language 5 uses heads 1, 4, 7, 10, 13, 16 and 19, each covering
                            // three values, with 19 covering everything up to 'A'.
                            if (mGlobal.mSortLanguage == 4) {
                                if (mIndexString[i] == theFirstChar) {
                                    nIndex = i;
                                    break;
                                }
                            } else if (mGlobal.mSortLanguage == 3) { // Bopomofo index
                                if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                    nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                    if (nIndex != -1) {
                                        break;
                                    }
                                } else {
                                    if (theChar == '\u3105') {
                                        if (theFirstChar >= '\u3105' && theFirstChar < '\u3109') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3109') {
                                        if (theFirstChar >= '\u3109' && theFirstChar < '\u310d') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u310d') {
                                        if (theFirstChar >= '\u310d' && theFirstChar < '\u3110') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3110') {
                                        if (theFirstChar >= '\u3110' && theFirstChar < '\u3113') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3113') {
                                        if (theFirstChar >= '\u3113' && theFirstChar < '\u3117') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3117') {
                                        if (theFirstChar >= '\u3117' && theFirstChar < '\u311a') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u311a') {
                                        if (theFirstChar >= '\u311a' && theFirstChar < '\u311e') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u311e') {
                                        if (theFirstChar >= '\u311e' && theFirstChar < '\u3122') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3122') {
                                        if (theFirstChar >= '\u3122' && theFirstChar < '\u3126') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3126') {
                                        if (theFirstChar >= '\u3126' && theFirstChar < '\u3127') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3127') {
                                        if (theFirstChar >= '\u3127' && theFirstChar <= '\u3129') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '#') {
                                        if (theFirstChar < '\u3105' || theFirstChar > '\u3129') {
                                            nIndex = i;
                                            break;
                                        }
                                    }
                                }
                            } else if (mGlobal.mSortLanguage == 5) {
                                if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                    nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                    if (nIndex != -1) {
                                        break;
                                    }
                                } else {
                                    if (theFirstChar == '#') {
                                        if (theChar == '#') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 1) {
                                        if (theFirstChar >= 1 && theFirstChar < 4) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 4) {
                                        if (theFirstChar >= 4 && theFirstChar < 7) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 7) {
                                        if (theFirstChar >= 7 && theFirstChar < 10) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 10) {
                                        if (theFirstChar >= 10 && theFirstChar < 13) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 13) {
                                        if (theFirstChar >= 13 && theFirstChar < 16) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 16) {
                                        if (theFirstChar >= 16 && theFirstChar < 19) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 19) {
                                        if (theFirstChar >= 19 && theFirstChar < 'A') {
                                            nIndex = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any other app version: the character must match exactly.
                            if (theChar == theFirstChar) {
                                nIndex = i;
                                break;
                            }
                        }
                    }
                }

                // A negative index leaves the side bar as it is.
                if (mSideBar != null && nIndex >= 0) {
                    mSideBar.setIndex(nIndex);
                }
            }
        }
    }

    private int getEnglishIndex(char theChar, char theFirstChar, int nFirst) {
        int nIndex = -1;
        if (theChar == 'A') {
            if (theFirstChar >= 'A' && theFirstChar < 'E') {
                nIndex = nFirst;
            }
        } else if (theChar == 'E') {
            if (theFirstChar >= 'E' && theFirstChar < 'I') {
                nIndex = nFirst;
            }
        } else if (theChar == 'I') {
            if (theFirstChar >= 'I' && theFirstChar < 'M') {
                nIndex = nFirst;
            }
        } else if (theChar == 'M') {
            if (theFirstChar >= 'M' && theFirstChar < 'R') {
                nIndex = nFirst;
            }
        } else if (theChar == 'R') {
            if (theFirstChar >= 'R' && theFirstChar < 'V') {
                nIndex = nFirst;
            }
        } else if (theChar == 'V') {
            if (theFirstChar >= 'V' && theFirstChar < 'Z') {
                nIndex = nFirst;
            }
        } else if (theChar == 'Z') {
            if (theFirstChar == 'Z') {
                nIndex = nFirst;
            }
        }
        return nIndex;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zenvetia.bcr.worldcard.cardholder.CardAdapter.CardAdapterListener#onClickImage
     * (int)
     */
    @Override
    public void onClickImage(int aIndex) {
        // Opens the viewer in mode 1 on the tapped row, after loading its card and images into the
        // current model.
        mGlobal.mBatchCount = 0;
        String cardDirectoryName = CommonUtility.getStorageCardDirectory(this);

        CardInfoItem anInfoItem = mContentList.get(aIndex);
        if (anInfoItem != null) {
            mGlobal.mIsSwitchToBackImage = false; // init.

            WCXF_CardModel theModel = WCXF_Utility.queryCardRecord(this, null, anInfoItem.getCardID());
            WCXF_Utility.readItemImage(cardDirectoryName, anInfoItem.getCardID(), theModel);
            CommonUtility.setCardModel(this, theModel);
        }

        // Viewer flags: entered from the card holder, with no batch or image processing.
        mGlobal.mCardHolderMode = true;
        mGlobal.mImageProcessStatus = 0;
        mGlobal.mCameraBatchStatus = 0;
        mGlobal.mIsIVFFirstEntry = true;

        Intent aIntent = new Intent(this, ViewerActivity.class);
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aIntent.putExtra("VIEWER_MODE", 1);
        startActivity(aIntent);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zenvetia.bcr.worldcard.cardholder.CardAdapter.CardAdapterListener#onLongClickItem
     * (int)
     */
    @Override
    public void onLongClickItem(int aIndex) {
        String cardDirectoryName = CommonUtility.getStorageCardDirectory(this);
        // Loads the long-pressed card as the current model, which the long-click actions use, then
        // opens menu 30 in group 3 or menu 49 in any other group.
        CardInfoItem anInfoItem = mContentList.get(aIndex);
        if (anInfoItem != null) {
            // update the global model.
            WCXF_CardModel theModel = WCXF_Utility.queryCardRecord(this, null, anInfoItem.getCardID());
            WCXF_Utility.readItemImage(cardDirectoryName, anInfoItem.getCardID(), theModel);
            CommonUtility.setCardModel(this, theModel);

            if (mGlobal.mDefaultGroupID == 3) {
                showDialog(30);
            } else {
                showDialog(49);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zenvetia.bcr.worldcard.cardholder.CardAdapter.CardAdapterListener#onToggle(int)
     */
    @Override
    public void onToggle(int aSelectedCount) {
        // When the count reaches the list size, toggleAll is called and the icon turns to
        // uncheck-all; a smaller count shows check-all. In cloud mode the Done button is enabled
        // from the count instead of through setEnable.
        if (aSelectedCount < mCardInfoList.size()) {
            mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
        } else {
            mCardAdapter.toggleAll();
            mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
        }
        if (!mIsCloudEnable) {
            setEnable();
        } else {
            if (aSelectedCount > 0) {
                mDoneButton.setEnabled(true);
            } else {
                mDoneButton.setEnabled(false);
            }
        }
    }

    /**
     * create cloud drive dialog.
     *
     * @return the dialog
     */
    Dialog CreateCloudDriveDLG() {
        // Drive chooser. Each choice stores the drive type, sets mIsIntentToCloud and sets up a
        // released manager, and the authentication message then lists the files. Choice 1 needs an
        // SDK level above HONEYCOMB_MR2, otherwise dialog 72 opens. Choice 2 sets the handler and
        // calls onCreate, with no login call here.
        String[] CloudDriveInfo = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.main_setting_dialog_cloud_title)
                .setItems(CloudDriveInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(64);
                        // for setting cloud drive type.
                        mGlobal.mCloudManager = CloudManager.getInstance();
                        if (which == 0) {
                            PreferenceInfo.getInstance().setCloudDriveType(
                                    CardHolderActivity.this, 0);
                            mIsIntentToCloud = true;
                            showDialog(119);
                            mGlobal.mCloudManager.releaseAll();
                            mGlobal.mCloudManager
                                    .enableCloud(CloudManager.CLOUD_ID_DROPBOX);
                            mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
                            mGlobal.mCloudManager
                                    .login(CloudManager.CLOUD_ID_DROPBOX);
                        } else if (which == 1) { // Huawei Cloud
                            // Build.VERSION.SDK is parsed as a number.
                            if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                PreferenceInfo.getInstance().setCloudDriveType(
                                        CardHolderActivity.this, 1);
                                mIsIntentToCloud = true;
                                mGlobal.mCloudManager.releaseAll();
                                mGlobal.mCloudManager
                                        .enableCloud(CloudManager.CLOUD_ID_HUAWEI);
                                mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
                                mGlobal.mCloudManager.setHandler(
                                        CloudManager.CLOUD_ID_HUAWEI,
                                        mMessageHandler, R.id.udm_authentication_finish);
                                mGlobal.mCloudManager
                                        .login(CloudManager.CLOUD_ID_HUAWEI);
                            } else {
                                showDialog(72);
                            }
                        } else if (which == 2) {
                            showDialog(119);
                            PreferenceInfo.getInstance().setCloudDriveType(
                                    CardHolderActivity.this, 2);
                            mIsIntentToCloud = true;
                            mGlobal.mCloudManager.releaseAll();
                            mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_GOOGLE,
                                    mMessageHandler, R.id.udm_authentication_finish);
                            mGlobal.mCloudManager
                                    .enableCloud(CloudManager.CLOUD_ID_GOOGLE);
                            mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
                        }

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(64);
                    }
                }).create();
        return dlg;
    }

    /**
     * Creates the dialog telling that the Huawei cloud is not supported.
     *
     * @return the dialog
     */
    Dialog CreateCloudNotSupportDLG() {
        // Tells the user that choice 1 is not supported on this system level.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setCancelable(false).setMessage(R.string.warning_huawei_not_support)
                .setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(72);
                    }
                }).create();
        return dlg;
    }

	/**
	 * Row view holder for the file list adapters, stored as the row's tag.
	 */
	class WCXFView {
		RadioButton mDisplayFileName;
		TextView mDisplayFilePath;
		TextView mDisplayRecord;
	}

	/**
	 * List adapter for cloud files. It extends ArrayAdapter<File> but serves PPCloudFile items
	 * from its own list through getCount and getView.
	 */
	class CloudWcxfAdapter extends ArrayAdapter<File> {

		LayoutInflater mInflater = null;
		ArrayList<PPCloudFile> mListFiles = new ArrayList<PPCloudFile>();
		Context mContext = null;

		public CloudWcxfAdapter(Context context, int layoutResource, ArrayList<PPCloudFile> aListFiles) {
			super(context, layoutResource);
			mListFiles.clear();
			// The fresh list is replaced by the caller's list, so the adapter reads the activity's
			// mListFiles object as it was passed in.
			mListFiles = aListFiles;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListFiles.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WCXFView ptrViewHolder = null;
			// Rows are inflated once and reused through the holder. The record column is hidden
			// for cloud files.
			if (convertView == null) {
				if (mInflater == null) {
					mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = mInflater.inflate(R.layout.wcxf_list_item, null);
				ptrViewHolder = new WCXFView();
				ptrViewHolder.mDisplayFileName = (RadioButton) convertView.findViewById(R.id.wcxf_item_filename);
				ptrViewHolder.mDisplayFilePath = (TextView) convertView.findViewById(R.id.wcxf_item_path);
				ptrViewHolder.mDisplayRecord = (TextView) convertView.findViewById(R.id.wcxf_item_record);
				if (ptrViewHolder.mDisplayRecord != null) {
					ptrViewHolder.mDisplayRecord.setVisibility(View.GONE);
				}

				convertView.setTag(ptrViewHolder);
			} else {
				ptrViewHolder = (WCXFView) convertView.getTag();
			}

			PPCloudFile ptrFile = mListFiles.get(position);
			if (ptrFile != null) {
				ptrViewHolder.mDisplayFileName.setText(ptrFile.mName);
				// Size in megabytes with three decimals: 1572864 bytes show as 1.500 MB.
				float getSize = ptrFile.mFileSize / (1024 * 1024.0f);
				String getSizeString = String.format("%1$.3f", getSize) + " MB";
				ptrViewHolder.mDisplayFilePath.setText(getSizeString);
			}

			// The radio button only shows the selection; it is checked only for the row at
			// mSelectItemIndex.
			ptrViewHolder.mDisplayFileName.setClickable(false);
			ptrViewHolder.mDisplayFileName.setChecked(false);
			if (mSelectItemIndex == position) {
				ptrViewHolder.mDisplayFileName.setChecked(true);
			}

			return convertView;
		}
	}

	/**
	 * Downloads the picked cloud file into the temporary folder. The cloud listener reports
	 * progress, finish and failure through mMessageHandler, whose download cases close dialog 120
	 * and go on to the import questions.
	 */
	class DownloadWcxfProgress extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the screen on and shows the download dialog 120, starting from 0.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (mDownloadWcxfProgressDialog != null) {
				mDownloadWcxfProgressDialog.setProgress(0);
			}
			showDialog(120);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// mDownloadWcxfProgressDialog is set when dialog 120 is built.
			mDownloadWcxfProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Clears the WCXF running flag and the dialog when doInBackground returns.
			mGlobal.mIsWCXFRuning = false;
			if (mDownloadWcxfProgressDialog != null && mDownloadWcxfProgressDialog.isShowing()) {
				mDownloadWcxfProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mGlobal.mIsWCXFRuning = true;
			if (mMessageHandler != null) {
				String name = "cloud_download.wcxf";
				// Always uses the same name, cloud_download.wcxf; the import finish and the cancel
				// later delete it.
				mDwonloadPath = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + name;
				mGlobal.mCloudManager.downloadFile(mCloudId, mListFiles.get(mSelectItemIndex), mDwonloadPath, new PPCloudListener() {

					@Override
					public void onFailed() {
						mMessageHandler.obtainMessage(R.id.udm_download_wcxf_failed).sendToTarget();
					}

					@Override
					public void onProgress(int Progress) {
						mMessageHandler.obtainMessage(R.id.udm_download_wcxf_step, Progress, -1).sendToTarget();
					}

					@Override
					public void onFinish() {
						mMessageHandler.obtainMessage(R.id.udm_download_wcxf_finish).sendToTarget();
					}

					@Override
					public void onCancel() {
					}
				});
			}

			return null;
		}
	}

	/**
	 * Exports the checked cards to a temporary WCXF file and uploads it to the saved drive. The
	 * local export fills the first 30 percent of progress and the upload the rest. Each failure
	 * posts its own message: no network, failed drive query, too little space, file too large for
	 * CLOUD_ID_HUAWEI, folder creation failed, or upload failed.
	 */
	class ExportCloudWcxfProgress extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			// Counts the checked cards first, so the step messages can be turned into percents.
			ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
			if (ptrCheckBoxStatus != null) {
				mTotalExportRecords = 0;
				for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
					for (CardInfoItem obj: mContentList) {
						if (obj.getIsSeparation() == false) {
							if (obj.getCardID() != null) {
								if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
									++mTotalExportRecords;
								}
							}
						}
					}
				}
			}
			showDialog(112);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mExportWcxfProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mGlobal.mIsWCXFRuning = false;
			if (mExportWcxfProgressDialog != null && mExportWcxfProgressDialog.isShowing()) {
				mExportWcxfProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mGlobal.mIsWCXFRuning = true;
			if (mMessageHandler != null) {
				// Counted again on the worker thread before the export.
				mIsExportSucess = false;

				// count total records
				ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
				if (ptrCheckBoxStatus != null) {
					mTotalExportRecords = 0;
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										++mTotalExportRecords;
									}
								}
							}
						}
					}
					// Name given to the uploaded file: the date-based export name plus .wcxf. The
					// local file is always cloud_upload.wcxf.
					String ptrSuffixFileName = DateUtility.getExportFileName();
					ptrSuffixFileName = (ptrSuffixFileName + ".wcxf");
					mExportWcxfName = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + "cloud_upload.wcxf";
					ArrayList<String> ptrExportCardList = new ArrayList<String>();
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										ptrExportCardList.add(obj.getCardID());
									}
								}
							}
						}
					}
					// A retry skips the export and uploads the file left from the failed try.
					if (!mIsReUpload) {
						WCXF_Utility.exportWCXF(CardHolderActivity.this, mExportWcxfName, ptrExportCardList, mMessageHandler, false);
					}
					mIsReUpload = false;
					// check network
					if (!CommonUtility.checkInternetConnection(CardHolderActivity.this)) {
						mMessageHandler.obtainMessage(R.id.udm_cloud_no_network2).sendToTarget();
						return null;
					}

					int getCloudDriverType = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
					if (getCloudDriverType != -1) {
						// map the preference value to the cloud manager's drive id
						int getCloudId = -1;
						if (getCloudDriverType == 0) {
							getCloudId = CloudManager.CLOUD_ID_DROPBOX;
						} else if (getCloudDriverType == 1) {
							getCloudId = CloudManager.CLOUD_ID_HUAWEI;
						} else if (getCloudDriverType == 2) {
							getCloudId = CloudManager.CLOUD_ID_GOOGLE;
						}

						if (getCloudId != -1) {
							File getFile = new File(mExportWcxfName);
							if (getFile.exists()) {
								PPCloudInfo getInfo = mGlobal.mCloudManager.getDriveInfo(getCloudId);
								if (getInfo == null) {
									mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
								} else {
									// Free space is total minus used. For example, 100 MB total
									// with 98 MB used cannot take a 3 MB file, and the message
									// carries arg1 1.
									long getCloudFreeSize = getInfo.mTotalSpace - getInfo.mUsedSpace;
									// check free space
									if (getCloudFreeSize < getFile.length()) {
										mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 1, 0).sendToTarget();
									// check max file
									} else if (getCloudId == CloudManager.CLOUD_ID_HUAWEI && getInfo.mMaxFileSize < getFile.length()) {
										mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 2, 0).sendToTarget();
									} else {
										boolean getFlag = true;
										PPCloudFile getCloudFile = new PPCloudFile();
										// Target folder per drive: a fixed path for HUAWEI and
										// DROPBOX. For GOOGLE the two folders are created and the
										// folder ID is used.
										if (getCloudId == CloudManager.CLOUD_ID_HUAWEI) {
											getCloudFile.mName = ptrSuffixFileName;
											getCloudFile.mPath = "data_exchange";
										} else if (getCloudId == CloudManager.CLOUD_ID_DROPBOX) {
											getCloudFile.mName = ptrSuffixFileName;
											getCloudFile.mPath = "/WorldCard/data_exchange";
										} else if (getCloudId == CloudManager.CLOUD_ID_GOOGLE) {
											getCloudFile.mName = ptrSuffixFileName;
											String[] getFolders = new String[2];
											getFolders[0] = "WorldCard";
											getFolders[1] = "data_exchange";

											getFlag = mGlobal.mCloudManager.createFolder(getCloudId, getFolders);
											if (getFlag) {
												getCloudFile.mID = mGlobal.mCloudManager.getFolderId(getCloudId, getFolders);
											}
										}
										// folder creation failed
										if (!getFlag) {
											mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
										} else {
											// upload file
											mGlobal.mCloudManager.insertFile(getCloudId, getCloudFile, getFile, new PPCloudListener() {

												@Override
												public void onFailed() {
													mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
												}

												@Override
												public void onProgress(int Progress) {
													mMessageHandler.obtainMessage(
															R.id.udm_export_wcxf_step, -1, Progress)
															.sendToTarget();
												}

												@Override
												public void onFinish() {
													// On finish the temporary file is deleted, and the
													// finish message is sent unless mGlobal.mIsDestroy
													// is set.
													String getExportWcxfName = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + "cloud_upload.wcxf";
													File getDeleteFile = new File(getExportWcxfName);
													if (getDeleteFile != null) {
														if (getDeleteFile.exists()) {
															getDeleteFile.delete();
														}
													}
													mIsExportSucess = true;
													if (!mGlobal.mIsDestroy) {
														mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
													}
												}

												@Override
												public void onCancel() {
													mMessageHandler.obtainMessage(R.id.udm_export_cloud_wcxf_cancel).sendToTarget();
												}
											});
										}
									}
								}
							}
						}
					}
				}
			}

			// Wakes any thread waiting on mGlobal.mWcxfSingal. All three WCXF tasks end their
			// background work this way.
			synchronized (mGlobal.mWcxfSingal) {
				mGlobal.mWcxfSingal.notifyAll();
			}

			return null;
		}
	}

	/**
	 * Exports the checked cards to a WCXF file in folder category 1 on a worker thread. exportWCXF
	 * sends step messages to mMessageHandler, which updates dialog 112.
	 */
	class ExportWcxfProgress extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
			if (ptrCheckBoxStatus != null) {
				mTotalExportRecords = 0;
				for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
					for (CardInfoItem obj: mContentList) {
						if (obj.getIsSeparation() == false) {
							if (obj.getCardID() != null) {
								if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
									++mTotalExportRecords;
								}
							}
						}
					}
				}
			}
			showDialog(112);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mExportWcxfProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Sends the finish message when the activity is not being destroyed.
			mGlobal.mIsWCXFRuning = false;
			if (!mGlobal.mIsDestroy) {
				mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mGlobal.mIsWCXFRuning = true;
			if (mMessageHandler != null) {
				mIsExportSucess = false;

				// count total records
				ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
				if (ptrCheckBoxStatus != null) {
					mTotalExportRecords = 0;
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										++mTotalExportRecords;
									}
								}
							}
						}
					}
					mExportWcxfName = CommonUtility.getAbsoluteFileName(CardHolderActivity.this, 1, DateUtility.getExportFileName(), ".wcxf");
					ArrayList<String> ptrExportCardList = new ArrayList<String>();
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										ptrExportCardList.add(obj.getCardID());
									}
								}
							}
						}
					}
					WCXF_Utility.exportWCXF(CardHolderActivity.this, mExportWcxfName, ptrExportCardList, mMessageHandler, false);
					mIsExportSucess = true;
				}
				// Posted whether or not a status list was found. mIsExportSucess tells the finish
				// case which toast to show.
				mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
			}

			synchronized (mGlobal.mWcxfSingal) {
				mGlobal.mWcxfSingal.notifyAll();
			}

			return null;
		}
	}
   
	/**
	 * Imports every vCard in mImportFilePath into the current default group, adding a sync record
	 * for each new card. Progress messages: 10 after reading, 30 after parsing, then 30 plus 70
	 * percent of the cards saved, so 4 cards give 47, 65, 82 and 100. onPostExecute sends the
	 * finish message even when reading or parsing failed.
	 */
	class ImportVcfProgress extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(118);

		}

		@Override
		protected void onProgressUpdate(Integer... aProgress) {
			mImportVcfProgressDialog.setProgress(aProgress[0]);
		}

		@Override
		protected void onPostExecute(String aResult) {

			mMessageHandler
					.obtainMessage(R.id.udm_import_vcf_finish)
					.sendToTarget();

		}

		@Override
		protected String doInBackground(String... params) {

			if (mMessageHandler != null) {
				
				mIsImportRuning = true;
				
				// Clears the current card model before the import.
				CommonUtility.clearCardModel(CardHolderActivity.this, mGlobal.mCardModelIndex);
				
				VCardParser ptrParser = new VCardParser();
				VDataBuilder ptrDataBuilder = new VDataBuilder();
				
				String getContent = "";

				try {
					// The whole file is read as UTF-8 into one string, line by line.
					final BufferedReader buffer = new BufferedReader(
							new InputStreamReader(new FileInputStream(mImportFilePath), Charsets.UTF_8.displayName()));
					
					String getLine;
					
					while ((getLine = buffer.readLine()) != null) {
						getContent += getLine + "\n";
					}
				
					buffer.close();					
						
					if (mMessageHandler != null) { 
						mMessageHandler
								.obtainMessage(R.id.udm_import_vcf_step,
										10, 0).sendToTarget();
					}					
					
					ptrParser.parse(getContent, Charsets.UTF_8.displayName(), ptrDataBuilder);
									
					if (mMessageHandler != null) { 
						mMessageHandler
								.obtainMessage(R.id.udm_import_vcf_step,
										30, 0).sendToTarget();
					}
					
					// parseVCardFields turns the parsed nodes into card models.
					ArrayList<WCXF_CardModel> getModels = WCXF_Utility.parseVCardFields(CardHolderActivity.this, ptrDataBuilder.vNodeList, true);
					
					int nSize = getModels.size();
					int nIndex = 1;
					
					for (WCXF_CardModel ptrModel: getModels) {
						
						// Groups from the file are dropped. Each card joins the default group
						// unless that group is 1, and group 2 also adds group 100.
						ptrModel.mWCCardInfo.mGroupID.clear();
						if (mGlobal.mDefaultGroupID != 1) {
							ptrModel.mWCCardInfo.mGroupID.add(String.valueOf(mGlobal.mDefaultGroupID));
						}
						
						if (mGlobal.mDefaultGroupID != 100) {
							if (mGlobal.mDefaultGroupID == 2) {
								ptrModel.mWCCardInfo.mGroupID.add("100");
							}
						}				
						
						WCXF_Utility.saveFieldToDatabase(CardHolderActivity.this, null, ptrModel, false, String.valueOf(mGlobal.mDefaultGroupID), true, false);
									
						SQLiteDatabase getDb = WCXF_Utility.getSQLiteDatabase(CardHolderActivity.this, true);
						SyncEntry ptrEntry = SyncUtility.querySyncContact(CardHolderActivity.this, getDb, ptrModel.mWCCardInfo.mCardID);
						
						// A card without a sync record gets one with status 1 and action 2.
						if (ptrEntry == null) {
							ptrEntry = new SyncEntry();
							ptrEntry.mLocalID = ptrModel.mWCCardInfo.mCardID;
							ptrEntry.mModifiedTime = DateUtility.getSyncNowDate();
							ptrEntry.mStatus = 1;
							ptrEntry.mAction = 2;
							SyncUtility.insertSyncContact(CardHolderActivity.this, getDb, ptrEntry);
						}
		        
			          if (mMessageHandler != null) { 		        				
			        	   // Float division, so the fraction is not truncated to 0 before scaling.
			        	   final float nPercent = (float) nIndex / (float)nSize;
				           final int nProgress = (int) (70.0f * nPercent) + 30;
				        			       
			        	   mMessageHandler
			        	   	.obtainMessage(R.id.udm_import_vcf_step, nProgress, 0)
							.sendToTarget();
			        	   
			        	  ++nIndex;
			          }					
				}
				
				getModels.clear();
				
				} catch (final UnsupportedEncodingException ptrError) {
					ptrError.printStackTrace();
					} catch (final FileNotFoundException ptrError) {
					ptrError.printStackTrace();
					} catch (final IOException ptrError) {
					ptrError.printStackTrace();
					} catch (final VCardException ptrError) {
					ptrError.printStackTrace();
				}
			} // if (mMessageHandler != null)
						
			return null;
		} // protected String doInBackground(String... params)

	} // class ImportVcfProgress extends AsyncTask<String, Integer,
		// String>
	
	class ImportWcxfProgress extends AsyncTask<String, Integer, String> {

		/**
		 * Duplicates reported by WCXFImport, sent to the finish case in arg1.
		 */
		private int mDuplicateCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Resets the global stop and destroy flags before the import.
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			mDuplicateCount = 0;

			showDialog(103);

		}

		@Override
		protected void onProgressUpdate(Integer... aProgress) {
			mImportWcxfProgressDialog.setProgress(aProgress[0]);
		}

		@Override
		protected void onPostExecute(String aResult) {

			mGlobal.mIsWCXFRuning = false;

			// No finish message is sent once the activity is being destroyed.
			if (!mGlobal.mIsDestroy) {
				mMessageHandler.obtainMessage(
						R.id.udm_import_wcxf_finish, mDuplicateCount, 0)
						.sendToTarget();
			}
		
		}

		@Override
		protected String doInBackground(String... params) {

			mGlobal.mIsWCXFRuning = true;

			if (mMessageHandler != null) {
				
				mIsImportRuning = true;
				
				try {
					// Whether duplicates are filtered comes from the preferences.
					final boolean isFilter = PreferenceInfo.getInstance().getFilterDuplicate();

					// With a picked group (mDefaultChange true), the import gets that group ID;
					// group 1 is swapped for 100 during the import and put back afterwards.
					// Without a picked group, the group argument is null.
					if (mGlobal.mDefaultChange) {

						boolean getIsChange = false;

						/* Import into group 100 while the default group ID is 1 */
						if (mGlobal.mDefaultGroupID == 1) {
							mGlobal.mDefaultGroupID = 100;
							getIsChange = true;
						}

						mDuplicateCount = WCXF_Utility.WCXFImport(
								CardHolderActivity.this,
								mMessageHandler, mImportFilePath,
								String.valueOf(mGlobal.mDefaultGroupID),
								mGlobal.mDefaultChange, isFilter, true);

						/* Restore default setting */
						if (getIsChange) {
							mGlobal.mDefaultGroupID = 1;
						}

					} else {

						mDuplicateCount = WCXF_Utility.WCXFImport(
								CardHolderActivity.this,
								mMessageHandler, mImportFilePath,
								null,
								mGlobal.mDefaultChange, isFilter, true);

					}

					// The group choice is used only once.
					mGlobal.mDefaultChange = false;					
					
				} catch (final UnsupportedEncodingException ptrError) {
					ptrError.printStackTrace();
				}
			} // if (mMessageHandler != null)
			
			synchronized (mGlobal.mWcxfSingal) {
				mGlobal.mWcxfSingal.notifyAll();
			}

			return null;
		} // protected String doInBackground(String... params)
		
	} // class ImportWcxfProgress extends AsyncTask<String, Integer, String> {
	
	/**
	 * Lists the WCXF files in the drive's exchange folder into mListFiles and reports
	 * udm_search_cloud_wcxf_finish. A missing network or an unusable folder posts its own message;
	 * unmounted storage clears the list and still reports finish.
	 */
	class SearchCloudWcxfThread extends Thread {
		
        public void run() {
        	
        	if (mMessageHandler != null) {
        		
        		boolean isMounted = CommonUtility.hasMountedSDCard();

    			if (isMounted) {
    				
    				if (CommonUtility.checkInternetConnection(CardHolderActivity.this)) {
    					
    					int which = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
    					
    					if (which != -1) {
    						
    						/* Map the drive type preference to the cloud manager ID */
    						int getCloudId = -1;
    						if (which == 0) {
    							getCloudId = CloudManager.CLOUD_ID_DROPBOX;
    						} else if (which == 1) {
    							getCloudId = CloudManager.CLOUD_ID_HUAWEI;
    						} else if (which == 2) {
    							getCloudId = CloudManager.CLOUD_ID_GOOGLE;
    						}
    						
    						if (getCloudId != -1) {
    							
    							boolean isSuccess = true;
    							PPCloudFile getCloudFile = new PPCloudFile();
    							
    							if (getCloudId == CloudManager.CLOUD_ID_HUAWEI) {
    								getCloudFile.mPath = "data_exchange";
    								// HUAWEI and DROPBOX use a fixed path checked by
    								// checkCloudDir. GOOGLE creates the two folders and lists by
    								// folder ID.
    								isSuccess = CommonUtility.checkCloudDir(mGlobal.mCloudManager, getCloudId);
    								getCloudFile.mType = "wcxf";
    							} else if (getCloudId == CloudManager.CLOUD_ID_DROPBOX) {
    								getCloudFile.mPath = "/WorldCard/data_exchange";
    								isSuccess = CommonUtility.checkCloudDir(mGlobal.mCloudManager, getCloudId);
    							} else if (getCloudId == CloudManager.CLOUD_ID_GOOGLE) {
    								String[] getFolders = {"WorldCard", "data_exchange"};
    								isSuccess = mGlobal.mCloudManager.createFolder(getCloudId, getFolders);
    								if (isSuccess) {
    									getCloudFile.mID = mGlobal.mCloudManager.getFolderId(getCloudId, getFolders);
    								}
    							}
    							
    							if (!isSuccess) {
    								mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
    								return;
    							}
    							
    							// Only files of type wcxf are listed.
    							getCloudFile.mType = "wcxf";
    							mListFiles = mGlobal.mCloudManager.list(getCloudId, getCloudFile);
    						}
    					}
    					
    					mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
    					
    					if (mCloudWcxfListAdapter != null) {
    						mCloudWcxfListAdapter.notifyDataSetChanged();
    					}
    					
    				} else {
    					mMessageHandler.obtainMessage(R.id.udm_cloud_no_network1).sendToTarget();
    				}
    				
    			} else {
    				// Without storage the list is cleared, so dialog 66 shows its no-files
    				// message.
    				if (mListFiles != null) {
    					mListFiles = null;
    				}
    				
    				mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
				}
    		}
        }
	} // class SearchCloudWcxfThread extends Thread
	
	/**
	 * Adapter for local WCXF files. Each row shows the name, the folder and the record count,
	 * which is read from the file every time the row is drawn.
	 */
	class WcxfAdapter extends ArrayAdapter<File> {

		LayoutInflater mInflater = null;
		ArrayList<File> mListFiles = new ArrayList<File>();
		Context mContext = null;
		
		public WcxfAdapter(Context aContext, int aResourceId, File[] aListFiles) {
			super(aContext, aResourceId);

			// Copies the array into the adapter's own list.
			this.mListFiles.clear();
			for (File ptrFile: aListFiles) {
				mListFiles.add(ptrFile);
			} 
			mContext = aContext;
		}

		@Override
		public int getCount() {
			return mListFiles.size();
		}

		@Override
		public long getItemId(int aIndex) {
			return aIndex;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			
			View getView = aConvertView;
            WCXFView ptrViewHolder;
            
            if (getView == null) {
            	
            	if (mInflater == null) {
            		mInflater = (LayoutInflater) mContext
            				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            	}
            	
               	getView = mInflater.inflate(R.layout.wcxf_list_item, null);
               	 
               	ptrViewHolder = new WCXFView();
               	ptrViewHolder.mDisplayFileName = (RadioButton)getView.findViewById(R.id.wcxf_item_filename);
               	ptrViewHolder.mDisplayFilePath = (TextView)getView.findViewById(R.id.wcxf_item_path);
               	ptrViewHolder.mDisplayRecord = (TextView)getView.findViewById(R.id.wcxf_item_record);
               	getView.setTag(ptrViewHolder);
                
			} else { 

				ptrViewHolder = (WCXFView)getView.getTag();
				
			}
			
			File ptrFile = mListFiles.get(aPosition);
			
			if (ptrFile != null) {
				
				// Opens the file to count its records on every getView.
				int getRecordNumber = WCXF_Utility.getWCXFRecordNumber(CardHolderActivity.this, ptrFile.getAbsolutePath());
				
				ptrViewHolder.mDisplayFileName.setText(ptrFile.getName());
				ptrViewHolder.mDisplayFilePath.setText(ptrFile.getParent());
				String getRecordString = new StringBuilder(String.valueOf(String.valueOf(getRecordNumber))).
				append(" ").append(mContext.getResources().getString(R.string.wcxf_record)).toString();

				ptrViewHolder.mDisplayRecord.setText(getRecordString);
			}
			
		    /* The radio button only shows the selection; the row takes the click */
			ptrViewHolder.mDisplayFileName.setClickable(false);
			ptrViewHolder.mDisplayFileName.setChecked(false);
			
			if (mSelectItemIndex == aPosition) {			
				ptrViewHolder.mDisplayFileName.setChecked(true);
			}
			
			return (getView);
		}
	} // class WcxfAdapter extends ArrayAdapter<File> {
	
	/** vCard Adapter */
	class VcfAdapter extends ArrayAdapter<File> {

		/**
		 * Adapter for local vCard files. It works like WcxfAdapter, but the record column is
		 * hidden.
		 */
		LayoutInflater mInflater = null;
		ArrayList<File> mListFiles = new ArrayList<File>();
		Context mContext = null;
		
		public VcfAdapter(Context aContext, int aResourceId, File[] aListFiles) {
			super(aContext, aResourceId);

			this.mListFiles.clear();
			for (File ptrFile: aListFiles) {
				mListFiles.add(ptrFile);
			} 
			mContext = aContext;
		}

		@Override
		public int getCount() {
			return mListFiles.size();
		}

		@Override
		public long getItemId(int aIndex) {
			return aIndex;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			
			View getView = aConvertView;
            WCXFView ptrViewHolder;
            
            if (getView == null) {
            	
            	if (mInflater == null) {
            		mInflater = (LayoutInflater) mContext
            				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            	}
            	
               	getView = mInflater.inflate(R.layout.wcxf_list_item, null);
               	 
               	ptrViewHolder = new WCXFView();
               	ptrViewHolder.mDisplayFileName = (RadioButton)getView.findViewById(R.id.wcxf_item_filename);
               	ptrViewHolder.mDisplayFilePath = (TextView)getView.findViewById(R.id.wcxf_item_path);
               	ptrViewHolder.mDisplayRecord = (TextView)getView.findViewById(R.id.wcxf_item_record);
               	
               	if (ptrViewHolder.mDisplayRecord != null) {
               		ptrViewHolder.mDisplayRecord.setVisibility(View.GONE);
               	}
               	
               	getView.setTag(ptrViewHolder);
                
			} else { 

				ptrViewHolder = (WCXFView)getView.getTag();
				
			}
			
			File ptrFile = mListFiles.get(aPosition);
			
			if (ptrFile != null) {
				
				ptrViewHolder.mDisplayFileName.setText(ptrFile.getName());
				ptrViewHolder.mDisplayFilePath.setText(ptrFile.getParent());
			}
			
		    /* The radio button only shows the selection; the row takes the click */
			ptrViewHolder.mDisplayFileName.setClickable(false);
			ptrViewHolder.mDisplayFileName.setChecked(false);
			
			if (mSelectItemIndex == aPosition) {			
				ptrViewHolder.mDisplayFileName.setChecked(true);
			}
			
			return (getView);
		}
	} // class VcfAdapter extends ArrayAdapter<File> {
}
