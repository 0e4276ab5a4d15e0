package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.SideBar;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.PPCloudFile;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {
	private char[] mIndexString = null;
	private SideBar mSideBar = null;
	private EditText mSearchEdit = null;
	public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
	private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
	private ListView mListView = null;
	private File[] mPtrListFile = null;
	private ArrayList<PPCloudFile> mListFiles = null;
	private int mSelectItemIndex = 0;
	private WindowManager mWindowManager = null;
	private ImageButton mDeleteButton = null;
	private ImportWcxfProgress mImportWcxfProgress = null;
	private ImportVcfProgress mImportVcfProgress = null;
	private DownloadWcxfProgress mDownloadWcxfProgress = null;
	private int mCloudId = -1;
	private boolean mIsEditMode = false;
	private boolean mIsImportFile = false;
	private boolean mIsLongClick = false;
	private boolean mIsExportSucess = false;
	private boolean mIsImportRuning = false;
	private boolean mIsDeleteRuning = false;
	private boolean mIsConfigChange = false;
	private boolean mIsCloudEnable = false;
	private boolean mIsSearchRuning = false;
	private boolean mIsNewKeyWord = false;
	private String mSearchKeyword = "";
	private int mMaxNumber = 10;
	private HandlerThread mMainSearchThread = null;
	private Handler mSearchHandler = null;
	private TextView mDialogText;
	private int mTotalImportRecords = 0;
	private boolean mIsIntent = false;
	private String mImportFilePath = "";

	private Global mGlobal = null;
	private int mCurrentScrollState = 0;
	private boolean mCanLoading = true;
	private boolean mIsUpdate = false;
	private Dialog mListDialog = null;

	private DialogInterface.OnClickListener mYesCloudSpecifiedGroupDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(67);

			// mIsImportFile, together with this temporary wcxf path, marks the downloaded file as
			// the one to import after a group is chosen.
			mIsImportFile = true;
			mImportFilePath = CommonUtility
					.getStorageTmpDirectory(CardHolderActivity.this)
					+ "/"
					+ "cloud_download" + "." + "wcxf";
			CommonUtility.startGroupManageActivity(CardHolderActivity.this,
					GroupManageActivity.class, true);
		}
	};
	private DialogInterface.OnClickListener mNoDeleteDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(14);
			mIsLongClick = false;

		}
	};
	private DialogInterface.OnClickListener mYesDeleteDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(14);
			showDialog(109);

			(new Thread(new Runnable() {
				public void run() {
					mIsDeleteRuning = true;

					// Delete list record
					if (mIsLongClick != true) {
						deleteBatchCardRecord();
					} else {
						WCXF_CardModel ptrCardModel = CommonUtility
								.getCardModel(CardHolderActivity.this);
						if (ptrCardModel != null) {
							WCXF_Utility.deleteCardRecordData(
									CardHolderActivity.this, null,
									ptrCardModel.mWCCardInfo.mCardID);
							// Only the first list entry with a matching non-null ID is cleared.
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

					// The current card model slot is cleared and a fresh model is appended, so
					// mCardModel still holds a usable model after the delete.
					CommonUtility.clearCardModel(CardHolderActivity.this,
							mGlobal.mCardModelIndex);
					mGlobal.mCardModel.add(new WCXF_CardModel(
							CardHolderActivity.this));

					// Completion is reported through mMessageHandler instead of touching views
					// from this worker thread.
					mMessageHandler.obtainMessage(R.id.udm_delete_finish)
							.sendToTarget();
				}
			})).start();
		}
	};

	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(13);
			if (mListDialog != null) {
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
			String lWcxfFileName = mPtrListFile[mSelectItemIndex]
					.getAbsolutePath();
			mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(
					CardHolderActivity.this, lWcxfFileName);
			// Files with more than 200 records get dialog 34 instead of the normal import prompt
			// 23.
			if (mTotalImportRecords > 200) {
				showDialog(34);
			} else {
				showDialog(23);
			}
		}

	};
	private DialogInterface.OnClickListener mNoCloudDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(66);
			if (mListDialog != null) {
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

			long lSdcardSize = CommonUtility
					.getAvailableExternalMemorySize(CardHolderActivity.this);
			// The download starts only if the file is smaller than the free external storage.
			// Otherwise only a toast is shown.
			if (mListFiles.get(mSelectItemIndex).mFileSize < lSdcardSize) {
				int type = PreferenceInfo.getInstance().getCloudDriveType(
						CardHolderActivity.this);

				// Cloud drive type 0 maps to 101, type 1 to 102 and type 2 to 100. Any other type
				// leaves mCloudId unchanged.
				if (type != -1) {
					if (type == 0)
						mCloudId = 101;
					else if (type == 1)
						mCloudId = 102;
					else if (type == 2)
						mCloudId = 100;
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

	class Update extends Thread {
		public void run() {
			// The database copy is skipped when mUpdateHandler is null, since no one would receive
			// the finish message.
			if (mUpdateHandler != null) {
				// Copy the database matching the current language
				UpdateUtility.copyDatabasebyLang(CardHolderActivity.this);
				mUpdateHandler.obtainMessage(R.id.udm_copydatabase_finish)
						.sendToTarget();
			}
		}
	}

	private DialogInterface.OnClickListener mCheckDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface aDialog, int aWhich) {
			removeDialog(15);
		}
	};

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mCurrentScrollState = scrollState;

			// Reloads requested while the list is scrolling are held in mIsUpdate and run only
			// once scrolling stops.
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
				mCanLoading = false;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			doScrollbar();
		}
	};

	@Override
	public void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);
		// Without EULA acceptance the activity closes before any state is set up.
		if (!PreferenceInfo.getInstance().getEulaValue(this)) {
			finish();
			return;
		}

		// 取得全域變數
		mGlobal = (Global) getApplicationContext();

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
					int lChineseIndex = PreferenceInfo.getInstance()
							.getIndexMode(this, lLanguageId);
					// Chinese index mode 1 is Zhuyin and mode 2 is stroke order. Any other value
					// falls back to Hanpin.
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

		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The overlay cannot be touched or focused, so it never takes input from the list
		// underneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);

		// The CLOUD_ENABLE extra forces edit mode and, further down, turns off handling of
		// ACTION_VIEW file imports.
		if (getIntent() != null) {
			mIsCloudEnable = getIntent().getBooleanExtra("CLOUD_ENABLE", false);
			if (mIsCloudEnable)
				mIsEditMode = true;
		}

		initControl();

		String lEngineVersion = PreferenceInfo.getInstance()
				.getKernelVersion(this);
		String lKernelVersion = getResources().getString(
				R.string.kernel_version_label);
		// This runs before the existence check below, so a database deleted here for a kernel
		// version mismatch is checked for again in the same launch.
		if (lKernelVersion.compareTo(lEngineVersion) != 0) {
			UpdateUtility.deleteDatabase(this);
			PreferenceInfo.getInstance().setKernelVersion(this,
					getResources().getString(R.string.kernel_version_label));
		}

		// 判斷資料庫是否存在
		if (!UpdateUtility.checkIsDatabaseExist(this)) {
			WCXF_Utility.updatePhoneticSection(this, null);

			long lRomAvailableSize = UpdateUtility.getRomAvailableSpace();
			int lVersionId = Define.getAppVersion(this);
			// Versions 1 to 3 need at least 15 MiB (15728640 bytes) of free internal storage to
			// copy the database, and version 0 needs 2.5 MiB (2621440 bytes). If there is too
			// little space, dialog 22 is shown and onCreate returns early, so the search thread,
			// the display sizing and any intent import below never run. Any other version id
			// always goes on to the copy.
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
				showDialog(100);
				Update lUpdate = new Update();
				if (lUpdate != null)
					lUpdate.start();
			}
		}

		if (mCardInfoList != null) {
			for (CardInfoItem ptrItem : mCardInfoList) {
				ptrItem.clear();
			}
			mCardInfoList.clear();
		}

		mGlobal.mDefaultGroupID = Integer.valueOf(PreferenceInfo.getInstance()
				.getCardholderCategoryID(getApplicationContext()));

		// Searches are posted to mSearchHandler so they run on this background looper, not on the
		// UI thread.
		mMainSearchThread = new HandlerThread("SEARCH");
		if (mMainSearchThread != null) {
			mMainSearchThread.start();
			mSearchHandler = new Handler(mMainSearchThread.getLooper());
		}

		if (mIsCloudEnable == false)
			mIsEditMode = false;

		mGlobal.mCardHolderMode = false;
		mGlobal.mAddImageMode = false;
		mGlobal.mDefaultChange = false;
		mGlobal.mIsSwitchToBackImage = false;

		// 比對 config screen 的尺寸，算出 mMaxNumber
		Display ptrDisplay = getWindowManager().getDefaultDisplay();
		if (ptrDisplay != null) {
			DisplayMetrics ptrMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(ptrMetrics);
			// The int cast truncates a density such as 0.75 to 0, so it is clamped to 1 to keep
			// the item height above zero.
			int lScaledDensity = (int) ptrMetrics.density;
			if (lScaledDensity < 1) {
				lScaledDensity = 1;
			}

			int lScreenHeight = ptrDisplay.getHeight();
			int lItemHeight = ((int) getResources().getDimension(
					R.dimen.cardholder_default_image_height))
					* lScaledDensity;
			// The number of card rows that fit on the screen. For example, a height of 800 px, an
			// item dimension of 80 px and a density of 1.5 truncated to 1 give 800 / 80 = 10.
			mMaxNumber = lScreenHeight / lItemHeight;
		}

		if (CommonUtility.hasMountedSDCard() == false) {
			Toast.makeText(this, R.string.common_warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
		}

		// 取得 Intent 傳入的檔案路徑
		Intent lIntent = this.getIntent();
		if (null != lIntent && mIsCloudEnable != true) {
			mImportFilePath = "";
			String lAction = lIntent.getAction();
			if (null != lAction
					&& lAction.equals(Intent.ACTION_VIEW)
					&& this.getIntent() != null
					&& this.getIntent().getData() != null) {
				this.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// mImportFilePath for import.
				mImportFilePath = this.getIntent().getData().getPath();
				// The import type is chosen by a case-sensitive file suffix. Any other suffix is
				// ignored.
				if (mImportFilePath.endsWith(".vcf")) {
					mIsImportFile = true;
					mImportVcfProgress = (ImportVcfProgress) new ImportVcfProgress()
							.execute(new String[] { "" });
				} else if (mImportFilePath
						.endsWith(".wcxf")) {
					mIsImportFile = true;
					mImportWcxfProgress = (ImportWcxfProgress) new ImportWcxfProgress()
							.execute(new String[] { "" });
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {
		super.onConfigurationChanged(aNewConfig);
		// Send a cancel event to the list
		long lCurrentTime = SystemClock.uptimeMillis();

		// A synthetic ACTION_CANCEL makes the list drop any press or touch that was in progress
		// before the layout changes.
		MotionEvent mEv = MotionEvent.obtain(lCurrentTime,
				SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);

		if (mListView != null) {
			mListView.dispatchTouchEvent(mEv);
		}

		mIsConfigChange = true;

		// A delete running on the background thread keeps mIsDeleteRuning set, so its progress
		// dialog is shown again after the configuration change.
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
		mSearchEdit.setText(mSearchKeyword);
		if (mIsConfigChange) {
			switchMode(mIsConfigChange);
			if (mCardInfoList.size() > 0) {
				// The saved selection is restored only while it still indexes into the list.
				if (mGlobal.mSelectedIndex < mCardInfoList.size()) {
					mListView.setSelection(mGlobal.mSelectedIndex);
				}
			}
			mIsConfigChange = false;
		}

		mSideBar = (SideBar) findViewById(R.id.cardholder_ruler);

		if (CommonUtility.hasMountedSDCard() == false) {
			mDeleteButton.setEnabled(false);
			Toast.makeText(this, R.string.common_warning_no_sdcard,
					Toast.LENGTH_SHORT).show();
		}

		setEnable();

	}

	/**
	 * super is not called, so the framework saves no view state here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
	}

	/**
	 * super is not called, so no view state is restored here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle aSavedInstanceState) {
	}
	

}
