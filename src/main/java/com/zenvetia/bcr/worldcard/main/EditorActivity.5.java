package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.io.IOException;

public class EditorActivity extends Activity {
	
	private static Global mGlobal = null;
	
	private boolean mIsChange = false;
	private int mSelectAccoundIndex = -1;
	
	/** Save to database */
	private long saveToDatabaseAction()
	{
		saveLayoutData();
		removeAllEntries();
		
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
		if(null != cardModel)
		{
			WCXF_Utility.changeMainField(this, cardModel);
		}
		
		boolean isExportToSystem;
		boolean isExport = false;
		/** Outside editor modes 1, 3 and 6, only cards in group 100 are exported */
		if((mGlobal.mEditorMode == 1 
				|| mGlobal.mEditorMode == 3
				|| mGlobal.mEditorMode == 6))
		{
			isExportToSystem = PreferenceInfo.getInstance().getExportToSystemValue();
		}else{
			String systemGroupID = String.valueOf(100);
			isExportToSystem = PreferenceInfo.getInstance().getExportToSystemValue();
			// contains() is a substring test, so any GroupID string that includes "100" keeps the
			// export preference.
			if(!cardModel.mWCCardInfo.mGroupID.contains(systemGroupID))
			{
				isExportToSystem = false;
			}
		}
		
		
		if(isExportToSystem == true)
		{
			isExport = PreferenceInfo.getInstance().getIsExportToAccount(this);
			if(isExport == true)
			{
				String targetAccountType = PreferenceInfo.getInstance().getTargetAccountType(this);
				String targetAccountName = PreferenceInfo.getInstance().getTargetAccountName(this);
				// An empty account type or name forces index 0, which exports with the true flag
				// whatever account index was chosen before.
				if(0 == targetAccountType.length() || 0 == targetAccountName.length())
				{
					mSelectAccoundIndex = 0;
				}

				WCXF_Utility.doDuplicateFieldsFilter(cardModel);
				
				if(0 == mSelectAccoundIndex)
				{
					CommonUtility.doExportToContact(this, true, mGlobal.mCardModelIndex);
				}
				else
				{
					CommonUtility.doExportToContact(this, false, mGlobal.mCardModelIndex);
				}
				// The index is reset to -1 so a later save does not reuse this choice.
				mSelectAccoundIndex = -1;
			}
		}
		
		/** Save the card image in editor modes 1, 3 and 6 */
		if(mGlobal.mEditorMode == 1 
				|| mGlobal.mEditorMode == 3
				|| mGlobal.mEditorMode == 6)
		{
			saveImageToSDCard();
		}
		
        /** Write or delete the photo file when the photo changed */
        if(mGlobal.mIsPhotoChange == true)
        {
        	String filePath = cardModel.mWCCardInfo.mCardID;
        	if(cardModel.mWCCardInfo.mPhotoImage != null)
        	{
        		CommonUtility.writeImageFile(this, filePath + "Photo.jpg", cardModel.mWCCardInfo.mPhotoImage);
        	}
        	else
        	{
        		try 
        		{
        			CommonUtility.deletePhotoImageFile(this, filePath);
				} 
        		catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
        }
        
        /** Save the record and keep the result of the save */
        long isSaveSuccess = -1;
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(this, true);
        if(null != db)
        {
	        // Modes 0, 3 and 6 never reach this update; mode 1 reaches it only in card holder
	        // mode.
	        if((mGlobal.mCardHolderMode || mGlobal.mEditorMode != 1) 
	        		&& mGlobal.mEditorMode != 3 
	        		&& mGlobal.mEditorMode != 0 
	        		&& mGlobal.mEditorMode != 6) 
	        {
	        	WCXF_Utility.updateFieldToDatabase(this, db);
	        }
	        
	        // Creation time is stamped only in modes 0, 3 and 6; modified time is stamped on every
	        // save.
	        if(mGlobal.mEditorMode == 3 
	        		|| mGlobal.mEditorMode == 0
	        		|| mGlobal.mEditorMode == 6){
	        	cardModel.mWCCardInfo.mCreateTime = DateUtility.getNowDateInfo();
	        }
	        cardModel.mWCCardInfo.mModifiedTime = DateUtility.getNowDateInfo();
	        isSaveSuccess = WCXF_Utility.saveFieldToDatabase(this, db, null, false, String.valueOf(mGlobal.mDefaultGroupID), false, false);
	        WCXF_Utility.saveFieldBatchToDatabase(this, db, cardModel);
	        /** Delete Card ID from WCCard table which this Card ID GroupID = 3 */
			if(mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 1)
			{
				db.delete("WCCard", "GroupID=3" + " AND " + "CardID=?", new String[] { cardModel.mWCCardInfo.mCardID });
				WCXF_Utility.deleteCardOnBatchTable(this, db, cardModel.mWCCardInfo.mCardID);
				try 
				{
    				CommonUtility.deleteBinaryFile(this.getBaseContext(), cardModel.mWCCardInfo.mCardID);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			// A card with no sync row gets a new one marked action 2; an existing row is restamped
			// with status 1 and keeps its action unless that action is 0.
			SyncEntry syncEntry = SyncUtility.querySyncContact(this, db, cardModel.mWCCardInfo.mCardID);
			if(syncEntry == null)
			{
				syncEntry = new SyncEntry();
				syncEntry.mLocalID = cardModel.mWCCardInfo.mCardID;
				syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				syncEntry.mStatus = 1;
				syncEntry.mAction = 2;
				SyncUtility.insertSyncContact(this, db, syncEntry);
			}
			else
			{
				syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				syncEntry.mStatus = 1;
				
				if(syncEntry.mAction == 0)
				{
					// Action 0 becomes 1 when the entry already has a Google ID, and 2 when the ID
					// is null or empty.
					if(syncEntry.mGoogleID == null || syncEntry.mGoogleID.length() == 0)
					{
						syncEntry.mAction = 2;
					}else{
						syncEntry.mAction = 1;
					}
				}
				if(mGlobal.mIsPhotoChange == true)
				{
					// An empty photo ETag marks the photo as changed for the next sync pass.
					syncEntry.mPhotoETag = "";
				}
				SyncUtility.updateSyncContactByLocal(this, db, syncEntry);
			}
			WCXF_Utility.closeDatabase(this);
        }
        
        // This matches the update condition above except that mode 0 also reloads here.
        if((mGlobal.mCardHolderMode || mGlobal.mEditorMode != 1) 
        		&& mGlobal.mEditorMode != 3 
        		&& mGlobal.mEditorMode != 6) 
        {
        	/** Reload the saved card from the database */
        	String cardID = cardModel.mWCCardInfo.mCardID;
        	CommonUtility.clearCardModel(this, mGlobal.mCardModelIndex);
        	// A fresh model is added to the list before the saved record is queried.
        	mGlobal.mCardModel.add(new WCXF_CardModel(this));
        	cardModel = WCXF_Utility.queryCardRecord(this, db, cardID);
        	String storageDir = CommonUtility.getStorageCardDirectory(this);
        	WCXF_Utility.readItemImage(storageDir, cardID, cardModel);
        	CommonUtility.setCardModel(this, cardModel);
        }
        else
        {
			CommonUtility.clearCardModel(this, mGlobal.mCardModelIndex);
        }

        // -1 means the record was not saved, so the reload flag is left unchanged.
        if(isSaveSuccess != -1)
        {
        	mGlobal.mIsReloadData = true;
        }
        
        return isSaveSuccess;
	}
	
	/** Partial recognize action */
	private void doPartialRecognizeAction()
	{
		saveLayoutData();
		mIsChange = true;
		// Photo mode is set before SelectImageActivity starts.
		mGlobal.mPhotoMode = 2000;
		
		CommonUtility.startActivity(this, SelectImageActivity.class, false);
	}
}
