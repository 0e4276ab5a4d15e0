package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.SideBar;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.PPCloudFile;
import java.io.File;
import java.util.ArrayList;

public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {

	/**
	 * Static, so the eight flags are shared by all instances and outlive a recreated activity.
	 */
	private static boolean[] mFieldCheckStatus = new boolean[8];
	private char[] mIndexString = null;
	private SideBar mSideBar = null;
	private TextView mDialogText = null;
	private LinearLayout mGroupLayout = null;
	private RelativeLayout mSearchLayout = null;
	private EditText mSearchEdit = null;
	private ImageButton mClearButton = null;
	private ImageButton mManageButton = null;
	private ImageButton mAddButton = null;
	private ImageButton mModeButton = null;

	public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
	private ArrayList<CardInfoItem> mPtrCardInfoList = new ArrayList<CardInfoItem>();
	private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();

	private CardAdapter mCardAdapter = null;
	private ListView mListView = null;
	private File[] mPtrListFile = null;
	private ArrayList<PPCloudFile> mListFiles = null;

	private int mSelectItemIndex = 0;
	private WindowManager mWindowManager = null;
	private ImageButton mMoveButton = null;
	private ImageButton mSendButton = null;
	private ImageButton mShareButton = null;
	private ImageButton mDeleteButton = null;
	private ImageButton mExportButton = null;
	private LinearLayout mFunctionBarLayout = null;
	private Button mCancelButton = null;
	private Button mDoneButton = null;
	private LinearLayout mCloudBarLayout = null;
	private ProgressDialog mImportWcxfProgressDialog = null;
	private ProgressDialog mImportVcfProgressDialog = null;
	private ProgressDialog mExportWcxfProgressDialog = null;
	
	private ProgressDialog mDownloadWcxfProgressDialog = null;
	
	private ImportWcxfProgress mImportWcxfProgress = null;
	private ImportVcfProgress mImportVcfProgress = null;
	private ExportWcxfProgress mExportWcxfProgress = null;
	private ExportCloudWcxfProgress mExportCloudWcxfProgress = null;
	
	private DownloadWcxfProgress mDownloadWcxfProgress = null;
	
	private int mCloudId = -1;
	private int mExportType = 0;

	private boolean mIsEditMode = false;
	private boolean mIsImportFile = false;
	private boolean mIsLongClick = false;
	private boolean mIsExportSucess = false;
	private boolean mIsImportRuning = false;
	private boolean mIsDeleteRuning = false;
	private boolean mIsConfigChange = false;
	
	private boolean mIsLoading = false;
	private boolean mIsSyncUpdate = false;
	private boolean mIsCloudEnable = false;
	private boolean mIsIntentToCloud = false;
	private boolean mIsReUpload = false;
	private boolean mIsSearchRuning = false;
	private boolean mIsNewKeyWord = false;
	private String mSearchKeyword = "";
	private int mMaxNumber = 10;
	
	private HandlerThread mMainSearchThread = null;
	private Handler mSearchHandler = null;
	/**
	 * Created during construction, so it is bound to the main looper, where mUIRunnable must run.
	 */
	private Handler mUIHandler = new Handler();
	
	private int mTotalImportRecords = 0;
	private int mTotalExportRecords = 0;
	private boolean mIsIntent = false;
	
	private String mExportWcxfName = "";
	private WcxfAdapter mWcxfListAdapter = null;
	private CloudWcxfAdapter mCloudWcxfListAdapter = null;
	private VcfAdapter mVcfListAdapter = null;
	private String mSendFilePath = "";
	private String mImportFilePath = "";
	private Global mGlobal = null;
	private int mCurrentScrollState = 0;
	
	// setting dialog
	private final static int DELETE_CONFIRM = 100;

	private boolean mCanLoading = true;
	private boolean mIsUpdate = false;
	private String mDwonloadPath = "";

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			// A broadcast arriving while a load is in progress is only recorded in mIsUpdate and
			// is not reloaded here.
			if (!mCanLoading) {
				mIsUpdate = true;
			} else {
				
				// Cleared before posting so that repeat broadcasts cannot queue a second reload.
				mCanLoading = false;
				
				if (!mIsEditMode) {
					runOnUiThread(new Runnable() {
						public void run() {
							// The reload comes before switchMode, and udm_load_data_finish is sent
							// only after both.
							reloadCardRecordList(mIsConfigChange);
							switchMode(mIsConfigChange);
							mMessageHandler.obtainMessage(R.id.udm_load_data_finish).sendToTarget();
						}
					});
				} else {
					// In edit mode the reload is deferred to mIsSyncUpdate, and mCanLoading stays
					// false until other code resets it.
					mIsSyncUpdate = true;
				}
			}
		}
	}

	private DataReceiver mDataReceiver;
	public Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			// When the database copy finishes, the DELETE_CONFIRM dialog is removed.
			if (aMessage.what == R.id.udm_copydatabase_finish) {
				removeDialog(DELETE_CONFIRM);
			}
		}
	};

	private Runnable mSearchRunnable = new Runnable() {
		public void run() {

			mIsNewKeyWord = true;

			// Clearing the flag before querying lets a flag raised again during a query run one
			// more pass with the latest keyword. An empty keyword skips the query.
			while (mIsNewKeyWord) {

				mIsNewKeyWord = false;

				if (mSearchKeyword.length() > 0) {
					WCXF_Utility.queryFieldRecord(CardHolderActivity.this, mSearchKeyword);
				}
			}

			// The search runs on a background thread, so list and view updates go back through
			// mUIHandler.
			mUIHandler.post(mUIRunnable);
		}
	};

	private Runnable mUIRunnable = new Runnable() {
		public void run() {
			// An empty keyword calls loadSearchList with its first argument true instead of false.
			if (mSearchKeyword.length() > 0) {
				loadSearchList(false, true);
			} else{
				loadSearchList(true, true);
			}
			// Cleared before setEnable so the controls are updated as if no search is running.
			mIsSearchRuning = false;

			setEnable();
		}
	};
}
