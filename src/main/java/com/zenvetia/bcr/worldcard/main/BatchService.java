/*
 * Runs batch business-card recognition on a background thread inside an Android service.
 * onStartCommand starts a RecognizeThread, which opens the card database and loops over queued
 * cards. For each card it enhances and recognizes the front and any rear side through the native
 * SDKs, then saves the parsed fields, marks the card, queues a sync entry and broadcasts an
 * update. Two marker files in the app data directory track progress: wcm_flag.txt holds the ID of
 * the card being processed, and wcm_batch.txt is the file isRuning checks for. The package
 * signature loaded in onBind or onStartCommand is passed to every recognizer call, and the thread
 * kills the process when its loop ends.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BatchService extends Service {

	/**
	 * Static, so every service instance in the process sees the same thread; onStartCommand reads
	 * it to avoid launching a second recognizer while one is alive.
	 */
	private static Thread mBatchRecognize = null;
	private static final int OVER_TIMES = 1;
	/**
	 * Set by the recognizer loop while it works and cleared on each exit path; onStartCommand
	 * requires it false before replacing a terminated thread.
	 */
	private static boolean mIsRuning = false;
	
	/**
	 * Reports whether wcm_batch.txt exists. The recognizer writes that file before processing a
	 * card and deletes it after finishing the card or on an exception, so a Context is all a
	 * caller needs.
	 */
	public static boolean isRuning(Context aContext){
		return checkBatchFlag(aContext);
	}
	
	/**
	 * Zero means this instance has not yet handled a start; the first start stores its start ID
	 * here.
	 */
	private int mStartID = 0;
	/**
	 * Only the first entry is used: its char string is passed to every Understanding_BizCard_Batch
	 * call, so it must be loaded before the thread reaches recognition.
	 */
	private Signature[] mSignature = null;
	private final MyBatchIBinder mIBinder = new MyBatchIBinder();
	public class MyBatchIBinder extends Binder {
		public Service getService() {
			return BatchService.this;
		}
	}
	/**
	 * Loads the signatures before handing out the binder, so a client that only binds also leaves
	 * mSignature filled.
	 */
	@Override
	public IBinder onBind(Intent aIntent) {
		try {
			mSignature = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mIBinder;
	}
	public void onRebind(Intent aIntent){
		super.onRebind(aIntent);
	}
	public boolean onUnbind(Intent aIntent){
		return super.onUnbind(aIntent);
	}
	
	/**
	 * The first start (mStartID 0) records the ID and always launches a thread. Later starts
	 * launch one only if none exists, or if the old one is TERMINATED and mIsRuning is false.
	 * START_STICKY asks the system to recreate the service after killing it.
	 */
	@Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartID){ 
		// onBind may already have filled this; it is loaded here for the case where the service is
		// only started.
		if(mSignature == null){
			try {
				mSignature = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		CommonUtility.writeToLogFile(BatchService.this, "onStartCommand mStartID=" + mStartID + "\n");
		if(mStartID > 0){
			if(mBatchRecognize == null){
				mBatchRecognize = new Thread(new RecognizeThread());
				mBatchRecognize.start();
				CommonUtility.writeToLogFile(BatchService.this, "onStartCommand 11111111111\n");
			}else{
				// compareTo returning 0 means the thread state equals TERMINATED.
				if(!mIsRuning && mBatchRecognize.getState().compareTo(Thread.State.TERMINATED) == 0){
					mBatchRecognize = new Thread(new RecognizeThread());
					mBatchRecognize.start();
					CommonUtility.writeToLogFile(BatchService.this, "onStartCommand 22222222222222\n");
				}	
			}
		}else{
			super.onStartCommand(aIntent, aFlags, aStartID);
			mStartID = aStartID;	
			mBatchRecognize = new Thread(new RecognizeThread());
			mBatchRecognize.start();
			CommonUtility.writeToLogFile(BatchService.this, "onStartCommand 333333333333\n");
		}
		return START_STICKY; 
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so the
	 * recognizer thread posts OVER_TIMES here to show its Toast on that looper thread.
	 */
	private Handler mMessageHandler = new Handler() {
		public void handleMessage(Message aMessage) {
			switch (aMessage.what) {
			case OVER_TIMES:		
				Toast.makeText(
					BatchService.this, 
					getResources().
						getString(R.string.lite_warning), 
				0).show();
				break;
			default:
				break;
			}
		}
	};
    @Override
    public void onDestroy() {
    	// The stored start ID is reset to 0 only when it was 1; any other value is left as is.
    	if(mStartID == 1){
    		mStartID = 0;
    	}
        super.onDestroy();
    }	
    /**
     * Overwrites wcm_flag.txt with the card ID's bytes in the default charset, with no newline, so
     * readFlag reads it back as one line. Returns false on IOException.
     */
    private boolean generateFlag(String aCardID) {
		try {
			String getFlagPath = getApplicationInfo().dataDir
					+ File.separator + "wcm_flag.txt";
			File getFile = new File(getFlagPath);
			if (getFile != null) {
				FileOutputStream ptrFileOutputStream = new FileOutputStream(
						getFile);
				DataOutputStream ptrDataOutputStream = new DataOutputStream(
						ptrFileOutputStream);
				ptrDataOutputStream.write(aCardID.getBytes());
				ptrDataOutputStream.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;		
	}
    /**
     * Returns true whenever the file existed, whatever File.delete reports.
     */
    private boolean deleteFlag(){
		String getFlagPath = getApplicationInfo().dataDir
		+ File.separator + "wcm_flag.txt";	
		File getFile = new File(getFlagPath);
		boolean getIsSuccess = false;
		if(getFile != null && getFile.exists()){
			getFile.delete();
			getIsSuccess = true;
		}
		return getIsSuccess;
	}  
    /**
     * True when wcm_flag.txt exists, which means a previous run stopped while processing the card
     * it names.
     */
    private boolean checkFlag(){
		boolean getIsNorExist = true;
		String getFlagPath = getApplicationInfo().dataDir
		+ File.separator + "wcm_flag.txt";	
		File getFile = new File(getFlagPath);
		if(getFile != null){
			if(getFile.exists()){
				getIsNorExist = true;
			}else{
				getIsNorExist = false;
			}
		}
		return getIsNorExist;
	}
    /**
     * Writes the card ID into wcm_batch.txt; while this file exists, isRuning returns true.
     */
    private boolean generateBatchFlag(String aCardID) {
		try {
			String getFlagPath = getApplicationInfo().dataDir
					+ File.separator + "wcm_batch.txt";
			File getFile = new File(getFlagPath);
			if (getFile != null) {
				FileOutputStream ptrFileOutputStream = new FileOutputStream(
						getFile);
				DataOutputStream ptrDataOutputStream = new DataOutputStream(
						ptrFileOutputStream);
				ptrDataOutputStream.write(aCardID.getBytes());
				ptrDataOutputStream.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return false;		
	}
    /**
     * Like deleteFlag, returns true when the file existed, without checking the delete result.
     */
    private boolean deleteBatchFlag(){
		String getFlagPath = getApplicationInfo().dataDir
		+ File.separator + "wcm_batch.txt";	
		File getFile = new File(getFlagPath);
		boolean getIsSuccess = false;
		if(getFile != null && getFile.exists()){
			getFile.delete();
			getIsSuccess = true;
		}
		return getIsSuccess;
	}  
    private static boolean checkBatchFlag(Context aContext){
		boolean getIsNorExist = false;
		String getFlagPath = aContext.getApplicationInfo().dataDir
		+ File.separator + "wcm_batch.txt";	
		File getFile = new File(getFlagPath);
		if(getFile != null){
			getIsNorExist = getFile.exists();
		}
		return getIsNorExist;
	}
	/**
	 * Each pass of run's loop takes one queued card through recognition, saving and notification.
	 */
	public class RecognizeThread implements Runnable{
		@Override
		public void run() {
			CommonUtility.writeToLogFile(BatchService.this, "RecognizeThread start mIsRuning=" + mIsRuning + "\n");
			// If mIsRuning is already set, the thread returns at once, without closing the
			// database or killing the process.
			if(!mIsRuning){
				logMemory(BatchService.this, 0);
				SQLiteDatabase ptrSQL = WCXF_Utility.getSQLiteDatabase(BatchService.this, true);
				// Exits when storage is unavailable, no card is queued, the batch flag cannot be
				// written or an exception is thrown.
				while(true){
					mIsRuning = true;
					boolean getIsMountSDCard = CommonUtility.hasStorageOnSDCard(BatchService.this, true);
					if(!getIsMountSDCard){
						mIsRuning = false;
						break;
					}
					// A flag left over from an interrupted run marks the card that was being processed
					if(checkFlag()){
						// The interrupted card gets batch status 2 and the flag is removed, so
						// later passes do not handle it again through this step.
						String getCardID = readFlag();
						WCXF_Utility.updateWCCardBatchToDatabase(BatchService.this, ptrSQL, getCardID, 2);
						deleteFlag();
					}
					WCXF_CardModel ptrCardModel = new WCXF_CardModel(BatchService.this);
					if(ptrCardModel != null){
						// Fills ptrCardModel with the next queued card and returns a count; zero
						// or less ends the run.
						int getNumber = WCXF_Utility.readBatchWCCard(BatchService.this, ptrSQL, ptrCardModel);
						CommonUtility.writeToLogFile(BatchService.this, "getNumber=" + getNumber + "\n");
						if(getNumber <= 0){
							mIsRuning = false;
							break;
						}else{
							int aIsJpegFormat = 0;
							int aZoomLevel = 1;
							// The native EncodeID fills a 22-char buffer from the card ID, and the
							// whole buffer becomes the encoded ID string.
							char[] getEncodeCardID = new char[22];
							JNISDK_LITE.EncodeID(ptrCardModel.mWCCardInfo.mCardID.toCharArray(), ptrCardModel.mWCCardInfo.mCardID.length(), getEncodeCardID);
							ptrCardModel.mWCCardInfo.mEncodeCardID = String.valueOf(getEncodeCardID);
							// Writing the flag first means that if the process dies mid-card, the
							// next run finds this ID in wcm_flag.txt. If writing fails, the card
							// is skipped for this pass.
							if(generateFlag(ptrCardModel.mWCCardInfo.mCardID)){
								try{
									if(generateBatchFlag(ptrCardModel.mWCCardInfo.mCardID)){
										// The bound is inclusive: with mCardSideCount 1 the loop
										// runs i=0 (front) and i=1 (rear). Any i other than 1
										// takes the front branch.
										for(int i = 0;i <= ptrCardModel.mWCCardRecogInfo.mCardSideCount;i++){
											getIsMountSDCard = CommonUtility.hasStorageOnSDCard(BatchService.this, true);
											byte aTransLang = (byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang;		
											if(i == 1){
												// In link mode the stored JPEG is run through
												// AutoImageProcess, which writes the bitmap file
												// "<id>Rear" and "<id>Back.jpg". The direction is
												// then set to -1 before it is handed to the
												// recognizer.
												if(ptrCardModel.mWCCardRecogInfo.mIsLinkMode){
													WCXF_Utility.readCardImage(BatchService.this, ptrCardModel, true);
													int[] getTwist = {-1,-1,-1,-1, -1, -1, -1, -1};	
													String getJpegFile = CommonUtility.getStorageCardDirectory(BatchService.this)+ File.separator+ ptrCardModel.mWCCardInfo.mCardID + "Back.jpg".trim();
													String getBitmapFile = CommonUtility.getStorageBitmapDirectory(BatchService.this)+ File.separator+ ptrCardModel.mWCCardInfo.mCardID+ "Rear".trim();
													int getImageProcessStatus = ptrCardModel.mWCCardRecogInfo.mImageProcessMode;
													ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = JNISDK_ENHANCE.AutoImageProcess(ptrCardModel.mWCCardRecogInfo.mCardImageRear, ptrCardModel.mWCCardRecogInfo.mJpegZoomSize , getImageProcessStatus, getTwist, getBitmapFile.getBytes(), getJpegFile.getBytes(), 1);
													ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection = -1;
												}
												BitmapUtility.loadBitmap(BatchService.this, ptrCardModel, true);
												// A fresh 2048-char buffer receives the native
												// recognition result for this side.
												ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];
												byte aLanguage = (byte)ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;
												String path = getApplicationInfo().dataDir + File.separator;
												int getDirection = JNISDK.Understanding_BizCard_Batch(path.getBytes(), ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear, aIsJpegFormat, aZoomLevel, ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult, ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection, aLanguage, aTransLang, mSignature[0].toCharsString().getBytes());	
												// The return value is divided by 90 to store quarter
												// turns; for example 270 gives 3 and 0 gives 0.
												// saveImageToSDCard later multiplies this back by
												// 90.
												ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte)(getDirection / 90);
												// Only rotate the binary data when the recognizer reports a turned image
												if(ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection > 0){	
													String getBitmapFile = CommonUtility.getStorageBitmapDirectory(BatchService.this)+ File.separator+ ptrCardModel.mWCCardInfo.mCardID+ "Rear".trim();
													JNISDK.RotateBinaryData(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear, ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection, getBitmapFile.getBytes());
												}
												// Storage availability is rechecked at the start of
												// each side; only when it holds are the JPEG rotated
												// and thumbnails made.
												if(getIsMountSDCard){
													saveImageToSDCard(ptrCardModel, true);
												}
											}else{
												CommonUtility.writeToLogFile(BatchService.this, "mIsLinkMode=" + ptrCardModel.mWCCardRecogInfo.mIsLinkMode + "\n");
												{
													if(ptrCardModel.mWCCardRecogInfo.mIsLinkMode)
													{
														WCXF_Utility.readCardImage(BatchService.this, ptrCardModel, false);
														int[] getTwist = {-1,-1,-1,-1, -1, -1, -1, -1};
														String getJpegFile = CommonUtility.getStorageCardDirectory(BatchService.this)+ File.separator+ ptrCardModel.mWCCardInfo.mCardID + "Front.jpg".trim();
														String getBitmapFile = CommonUtility.getStorageBitmapDirectory(BatchService.this)+ File.separator+ ptrCardModel.mWCCardInfo.mCardID+ "".trim();
														int getImageProcessStatus = ptrCardModel.mWCCardRecogInfo.mImageProcessMode;
														CommonUtility.writeToLogFile(BatchService.this, "getJpegFile=" + getJpegFile + "\n");
														CommonUtility.writeToLogFile(BatchService.this, "getBitmapFile=" + getBitmapFile + "\n");
														ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = JNISDK_ENHANCE.AutoImageProcess(ptrCardModel.mWCCardRecogInfo.mCardImageFront, ptrCardModel.mWCCardRecogInfo.mJpegZoomSize , getImageProcessStatus, getTwist, getBitmapFile.getBytes(), getJpegFile.getBytes(), 1);
														CommonUtility.writeToLogFile(BatchService.this, "mBinaryZoomSizeFront=" + ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront + "\n");
														ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection = -1;
													}
													// Front-side counterpart of the rear branch, using
													// "Front.jpg" and a bitmap file named with the bare
													// card ID.
													boolean getIsLoad = BitmapUtility.loadBitmap(BatchService.this, ptrCardModel, false);
													CommonUtility.writeToLogFile(BatchService.this, "getIsLoad=" + getIsLoad + "\n");
													ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];													
													byte aLanguage = (byte)ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
													String path = getApplicationInfo().dataDir + File.separator;
													CommonUtility.writeToLogFile(BatchService.this, "Understanding_BizCard_Batch start\n");
													int getDirection = JNISDK.Understanding_BizCard_Batch(path.getBytes(), ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront, aIsJpegFormat, aZoomLevel, ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult, ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection, aLanguage, aTransLang, mSignature[0].toCharsString().getBytes());
													CommonUtility.writeToLogFile(BatchService.this, "Understanding_BizCard_Batch end=" + getDirection + "\n");
													// Same degree-to-quarter-turn conversion as the rear
													// side, for example 90 gives 1.
													ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte)(getDirection / 90);
													// Only rotate the binary data when the recognizer reports a turned image
													if(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection > 0){
														String getBitmapFile = CommonUtility.getStorageBitmapDirectory(BatchService.this)+ File.separator+ ptrCardModel.mWCCardInfo.mCardID+ "".trim();
														int rotate = JNISDK.RotateBinaryData(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront, ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection, getBitmapFile.getBytes());
														CommonUtility.writeToLogFile(BatchService.this, "rotate=" + rotate + "\n");
													}
												}
												if(getIsMountSDCard){
													saveImageToSDCard(ptrCardModel, false);
												}
											}
											// The creation time is restamped after every side, so
											// it ends up holding the time of the last side
											// processed.
											ptrCardModel.mWCCardInfo.mCreateTime = DateUtility.getNowDateInfo();
											if(i == 1){
												// Fields are parsed after each side; the last
												// argument is true only for the rear side.
												WCXF_Utility.parseRecognizeFields(BatchService.this, ptrCardModel, false, true, true, -1, true);
											}else{
												WCXF_Utility.parseRecognizeFields(BatchService.this, ptrCardModel, false, true, true, -1, false);
											}
										}
										// Duplicate fields are filtered only once all sides are
										// parsed, before the batch save and the main save.
										WCXF_Utility.doRemoveDuplicateFieldsFilter(ptrCardModel);
									
										WCXF_Utility.saveFieldBatchToDatabase(BatchService.this, ptrSQL, ptrCardModel);
										
										String getDefaultGroupID =String.valueOf(ptrCardModel.mWCCardInfo.mDefaultGroupID);
										long getIsSuccess = WCXF_Utility.saveFieldToDatabase(	BatchService.this, 
																								ptrSQL, 
																								ptrCardModel,
																								false,
																								getDefaultGroupID,
																								false,
																								true);
										// In the lite version a -304 result only posts the
										// OVER_TIMES toast; processing continues, and the card is
										// still marked with status 1 below.
										if (Define.isLiteVersion(BatchService.this)) 
										{												
											if(getIsSuccess == -304L) 
											{										
												if (mMessageHandler != null) {
													mMessageHandler.obtainMessage(OVER_TIMES).sendToTarget();								
												}
											}
										}
										
										// Completion steps: batch status 1, a sync entry with
										// status 1 and action 2, removal of both marker files,
										// then a "com.zenvetia.update" broadcast carrying the card
										// ID.
										WCXF_Utility.updateWCCardBatchToDatabase(BatchService.this, ptrSQL, ptrCardModel.mWCCardInfo.mCardID, 1);
										SyncEntry getEntry = new SyncEntry();
										getEntry.mLocalID = ptrCardModel.mWCCardInfo.mCardID;
										getEntry.mModifiedTime = DateUtility.getSyncNowDate();
										getEntry.mStatus = 1;
										getEntry.mAction = 2;
										SyncUtility.insertSyncContact(BatchService.this, ptrSQL, getEntry);
										deleteBatchFlag();
										deleteFlag();
										Intent getIntent = new Intent();
										getIntent.setAction("com.zenvetia.update");
										getIntent.putExtra("card_id", ptrCardModel.mWCCardInfo.mCardID);
										sendBroadcast(getIntent);
									}else{
										break;
									}
								}catch(Exception e){
									CommonUtility.writeToLogFile(BatchService.this, "Exception=" + e.getMessage() + "\n");
									deleteBatchFlag();
									break;
								}
							}
						}
						// Reached after a completed card or a failed generateFlag; the break paths
						// leave the loop without clearing the model.
						ptrCardModel.clear();
					}
				}
				
				// After the loop the batch database is closed and the whole process is killed,
				// which also ends this service and every other component running in that process.
				WCXF_Utility.closeDatabaseBatch(BatchService.this);
	
				CommonUtility.writeToLogFile(BatchService.this, "RecognizeThread end\n");
				mIsRuning = false;
				android.os.Process.killProcess(android.os.Process.myPid());
			}	
		}
		/**
		 * Re-reads the side's JPEG and, if the recognizer reported a turn, rotates it by direction
		 * times 90 degrees (direction 1 gives 90) into Back.jpg or Front.jpg. Then it builds
		 * thumbnails and drops the image buffer.
		 */
		private void saveImageToSDCard(WCXF_CardModel aCardModel, boolean aIsRear){
			String ptrFileName = aCardModel.mWCCardInfo.mCardID;					
			String getImageDirectory = CommonUtility.getStorageCardDirectory(BatchService.this);
			if(aIsRear){
				WCXF_Utility.readCardImage(BatchService.this, aCardModel, true);
				if(aCardModel.mWCCardRecogInfo.mCardImageRearDirection > 0 && aCardModel.mWCCardRecogInfo.mCardImageRear != null){
					String getFileName = CommonUtility.getStorageCardDirectory(BatchService.this) + File.separator +  ptrFileName + "Back.jpg";
					int getDegree = aCardModel.mWCCardRecogInfo.mCardImageRearDirection * 90;
					JNISDK.JpegBufferRotation(aCardModel.mWCCardRecogInfo.mCardImageRear, getDegree, getFileName.getBytes());
				}
				BitmapUtility.doThumbForDataForBatch(BatchService.this, getImageDirectory, aCardModel.mWCCardInfo.mCardID);
				aCardModel.mWCCardRecogInfo.mCardImageRear = null;
			}else{
				WCXF_Utility.readCardImage(BatchService.this, aCardModel, false);
				if(aCardModel.mWCCardRecogInfo.mCardImageFrontDirection > 0 && aCardModel.mWCCardRecogInfo.mCardImageFront != null){
					String getFileName = CommonUtility.getStorageCardDirectory(BatchService.this) + File.separator +  ptrFileName + "Front.jpg";
					int getDegree = aCardModel.mWCCardRecogInfo.mCardImageFrontDirection * 90;
					JNISDK.JpegBufferRotation(aCardModel.mWCCardRecogInfo.mCardImageFront, getDegree, getFileName.getBytes());
				}
				BitmapUtility.doThumbForDataForBatch(BatchService.this, getImageDirectory, aCardModel.mWCCardInfo.mCardID);
				aCardModel.mWCCardRecogInfo.mCardImageFront = null;
			}
		}
		private void logMemory(Context context, int jpegSize){
		}
	}
	/**
	 * Reads wcm_flag.txt line by line, keeping the last line; since generateFlag writes no
	 * newline, that line is the whole card ID. Returns null if the file is missing or a read
	 * fails.
	 */
	private String readFlag(){
		String getCardID = null;
		try {
			String getFlagPath = getApplicationInfo().dataDir
					+ File.separator + "wcm_flag.txt";
			File getFile = new File(getFlagPath);
			if (getFile != null && getFile.exists()) {
				FileInputStream ptrFileInputStream = new FileInputStream(
						getFile);
				BufferedInputStream ptrBufferedInputStream = new BufferedInputStream(
						ptrFileInputStream);
				DataInputStream ptrDataInputStream = new DataInputStream(
						ptrBufferedInputStream);
				while (ptrDataInputStream.available() != 0) {
					getCardID = ptrDataInputStream.readLine();
				}
				ptrFileInputStream.close();
				ptrBufferedInputStream.close();			
				ptrDataInputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return getCardID;
	}
}
