package com.zenvetia.bcr.worldcard.model;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.animation.Animation;

import com.google.api.services.contact.ContactsSync;
import com.google.api.services.picasa.PicasaService;
import com.google.gdata.client.contacts.ContactsService;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.main.SyncService;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;
import com.zenvetia.bcr.worldcard.wcxf.MySQLiteOpenHelper;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.cloud.drive.CloudManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class Global extends Application{	//System Global variable, be available in whole application.
	
	public CloudManager mCloudManager = null;
	
	public int nCount = 0;
	public SQLiteDatabase mSQL = null;
	public ContactsService mContactsService = null;
	public ContactsSync mContactsSync = new ContactsSync();		// 新的 SDK
	public PicasaService mPicasaService = new PicasaService();	// 新的 SDK	
	public SyncServices mSyncServices = new SyncServices();	// the Google services that OAuthTask signs in
	
	public Object mSingal = new Object();	//Thread sync handle
	public Object mBatch = new Object();	//Thread sync handle
	public Object mWcxfSingal = new Object();
	public Object mPhotoSingal = new Object();
	
	public boolean mIsLitePurchased = false;
	
	public int mSupportLangCount = 0;	// System add language count from real device.
	public List<String> mSupportRecogLangName = new ArrayList<String>(); // System-support language index to string name
	public List<Integer> mSupportRecogLangTable = new ArrayList<Integer>(); // System-support language index to table

	public long mTokenDateTime = 0; // to get token again.

	public boolean mIsMainCamera = false;	// if main camera call from MainTabActivty, must be true, other is false.
	public boolean mIsInsertContact = false; // if insert contact done, must be true, other is false.
	public int mTitleBarHeight = 0;
	public int mCardModelIndex = 0;
	public int mRetryTimes = 0;
	public LinkedList<WCXF_CardModel> mCardModel = new LinkedList<WCXF_CardModel>();
	public String mSyncCardID = "";
	public int mViewerMode = 0; // Default Status.
	/* anim */
	public Animation mSyncAnimation = null;
	/* activity */
	public Activity mMainActivity = null; // MainTabActivity.
	public boolean mIsDoOAuth = true; //When start this application, must be true. When OAuth Authorize finish, set false.
	public boolean mIsDoSync = false;
	public boolean mIsStopSync = false;
	public boolean mIsRestore = false;
	public boolean mIsUpdatePhoto = false; //Sync process check.
	public boolean mIsIVFFirstEntry = true; //Sync process check statue.
	public boolean mIsManualSync = false; //Sync process check statue.
	public boolean mIsBatchRuning = false;
	public String mStartSyncTime = "";	//Sync from which time, User set.
	public boolean mDuplicateMode = false;
	public boolean mIsWCXFStop = false;
	public boolean mIsWCXFRuning = false;
	public boolean mIsDestroy = false;
	public boolean mIsFirstBindService = true;
	public ArrayList<String> mCardIDList = new ArrayList<String>();
	public int mCurrentIndex = 0;
	public int mSelectedIndex = 0;
	public int mSyncStatus = R.id.udm_sync_finish;
	public WCXFModel mWCXFModel = new WCXFModel("Front.jpg","Back.jpg","Photo.jpg");
	/* UI */
	public int mCameraFocusStatus = 0;
	public int mCameraFlashStatus = 0;
	public int mCameraBatchStatus = 0; //OFF
	public int mImageProcessStatus = 0;
	public int mEditorMode = 2;
	public int mDefaultGroupID = 1;
	public int mSaveGroupID = 1;
	public boolean mDefaultChange = false;
	public int mDefaultSortType = 0;
	public boolean mCardHolderMode = false;
	public boolean mIsSwitchToBackImage = false; // Front_Image view to Back_Image view
	public boolean mIsReplace = false;
	public boolean mAddImageMode = false; // System add image from gallery
	public boolean mExportToSystemFromContact = false;
	public boolean mIsAccountChange = false;
	public boolean mIsReloadData = false; // main refresh contacts list data
	public int mFocusFieldID = -1;
	public int mRecordFieldID = 1;
	public boolean mIsPhotoChange = false;
	public int mSortLanguage = 0;
	public int mBatchCount = 0;
	public boolean mIsNewCardImageProcess = false; // for F/B image create CardID
	/* class */
	public MySQLiteOpenHelper mMyOpenHelper = null;	// MySQLiteOpenHelper.
	public SyncService mService = null;
	public boolean mIsCloseWritable = false;
	public int mCardImageOperateMode = 1001;
	public int mPhotoMode = 2000; // Default Status.
	public LinkedList<GroupInfo> mGroupList = new LinkedList<GroupInfo>();  // System Group information dynamic support.
	/* Searching List */
	public LinkedList<String> mSearchList = new LinkedList<String>(); //Search record list used class.
	/* Photo Viewer */
	public byte[] mJpegData = null;
	public String mQRCodeResult = null; // QR Code is Result. if==null is non contact qr_result.
	/* Process */
	public String mSourcePath = ""; //Input Image use
	public String mTargetPath = "";	//Thread out_puth image use
	/* LR Border Detection */
	public ImagePreviewControl mImagePreviewControl = new ImagePreviewControl();
	
	//* Class Inner *
	public class ImagePreviewControl{
		public boolean mIsZoomIn = false;
		public int mRotateDegree = 0;
		public boolean mIsPortRearCardImage = false;
		public boolean mIsPortFrontCardImage = false;
	}	
}
