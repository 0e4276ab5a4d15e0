package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class WCXF_Utility {    
    private static int mGroupID = 100;
    private static int mImportCount = 0;
    public static int mImportTotal = 0;
    
    public static void updateCardInfoGroupRecord(WCXF_CardModel aCardModel, boolean aAddFavorites) {
        if(aCardModel == null || aCardModel.mWCCardInfo.mGroupID == null) {
            return;
        }
                
        // Group ID 2 is the favorites group
        if(aAddFavorites) {
            aCardModel.mWCCardInfo.mGroupID.add(0, String.valueOf(2));
        }
        else if(!aAddFavorites) {
            boolean bFound = false;
            int nSize = aCardModel.mWCCardInfo.mGroupID.size();
            int index = -1;
            for(int i = 0; i < nSize; i++) {
                // Every entry must parse as an integer, or this throws NumberFormatException. Only
                // the first entry equal to 2 is removed.
                int nID = Integer.valueOf(aCardModel.mWCCardInfo.mGroupID.get(i));
                if(nID == 2) {
                    index = i;
                    bFound = true;
                    break;
                }            
            }
            
            if(bFound && (index != -1)) {
                aCardModel.mWCCardInfo.mGroupID.remove(index);
            }
        }
    }
    
    public static void updateCardInfoGroupRecord(Context aContext,  List<String> aGroupIDList) {
        
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
        if((ptrCardModel == null) || (ptrCardModel.mWCCardInfo.mGroupID == null)) {
            return ;
        }
        
        // The current card's group list is replaced wholesale, keeping the order of aGroupIDList.
        ptrCardModel.mWCCardInfo.mGroupID.clear();
        int nListSize = aGroupIDList.size();
        for(int i = 0; i < nListSize; i++) {
            ptrCardModel.mWCCardInfo.mGroupID.add(aGroupIDList.get(i));
        }        
    }
    
    /**
     * The argument must be 0 to 15; 10 to 15 map to lowercase 'a' to 'f'.
     */
    private static char toHexChar(int i) {
       if ((i >= 0) && (i <= 9)) { return (char)(i + '0'); } 
       else { return (char)((i - 10) + 'a'); }
    }

    private static String byteToHex(byte b) {
       StringBuffer buf = new StringBuffer();    
       // A byte is sign-extended to int before the shift, so the mask is what keeps one hex digit.
       // For example, (byte)-1 gives "ff" and 0x0A gives "0a".
       buf.append(toHexChar((b >>> 4) & 0x0F));    
       buf.append(toHexChar(b & 0x0F));
    
       return buf.toString();
    }
    
    public static String getUniqueID(int aLength) {
        long getTimeSeed = 0;
        int getCheckSum = 0;
        
        Date getDate = new Date();
        getTimeSeed = getDate.getTime();
        
        SecureRandom random = new SecureRandom();
        random.setSeed(getTimeSeed);
        
        byte [] tmpUUID = new byte [10];
        tmpUUID[0] = (byte)( ( getTimeSeed >> 8 ) % 0xFF );
        tmpUUID[1] = (byte)( getTimeSeed % 0xFF );
        tmpUUID[2] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[3] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[4] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[5] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[6] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[7] = (byte)( random.nextLong() % 0xFF );
        // aLength must be at most 10, or the loops below index past the 10-byte buffer. The
        // checksum covers the first aLength-2 bytes, so a length of 10 sums bytes 0 to 7.
        for(int i = 0; i < aLength-2; i++ ) {
            getCheckSum  += tmpUUID[ i ];  
        }
        tmpUUID[ 8 ] = (byte)( ( getCheckSum >> 8 ) % 0xFF );
        tmpUUID[ 9 ] = (byte)( getCheckSum % 0xFF );
        
        String getUUID = "";
        // Each byte becomes two hex digits, so getUniqueID(10) returns a 20-character string.
        for(int i = 0; i < aLength; i++ ) {
            getUUID += byteToHex(tmpUUID[i]);
        }
        return getUUID;
    }
    
    private static void getGroupMaxID(Context aContext) {
        SQLiteDatabase mySQL = getSQLiteDatabase(aContext, false);
        if(mySQL != null) {
            Cursor getCursor = mySQL.rawQuery("SELECT * FROM WCGroup", null);
            if(getCursor != null && getCursor.getCount() > 0) {
                int maxID = 0;
                while(getCursor.moveToNext()) {
                    int groupID = getCursor.getInt(getCursor.getColumnIndex("GroupID"));
                    if(groupID > maxID) maxID = groupID;
                }
                // The next group ID is one above the highest stored ID. With no rows, the previous
                // static value is just incremented.
                mGroupID = maxID + 1;
            } else {
                mGroupID++;
            }
            
            if(getCursor != null) getCursor.close();
        }
    }
    
    public static int getWCXFRecordNumber(Context aContext, String aInputFileName) {
        int getRtn = 0;
        int getNumber = 0;
        Global getGlobal = (Global)aContext.getApplicationContext();
        
        getRtn = JNISDK_WCXF.OpenWCXFFile(aInputFileName.getBytes(), 0);
        if(getRtn >= 0) {
            JNISDK_WCXF.GetRootInfo(getGlobal.mWCXFModel);
            getNumber = getGlobal.mWCXFModel.mWCXFHeaderInfo.mCardCount;
            
            JNISDK_WCXF.CloseWCXFFile(0);
        }
        
        // Returns 0 when the file cannot be opened. Otherwise the header is read into the shared
        // global model.
        return getNumber;
    }
    
    public static int WCXFImport(Context aContext, Handler aHandler, String aInputFileName, String aGroupID, 
    							boolean aChangeDefault, boolean aAutoFilter, boolean aIsSync) throws UnsupportedEncodingException {
        Global getGlobal = (Global)aContext.getApplicationContext();
        // The file is opened once here only to read the card count, which becomes the progress
        // total. The import then reopens it.
        mImportTotal = getWCXFRecordNumber(aContext, aInputFileName);        
        
        getGroupMaxID(aContext);
        mImportCount = 0;
        
        int nDuplicateCount = 0;
        LinkedList<WCXF_CardModel> getDBCardModels = LoadAllCardModel(aContext, String.valueOf(getGlobal.mDefaultGroupID), getGlobal.mDefaultChange);
        
        SQLiteDatabase mySQL = getSQLiteDatabase(aContext, true);
        if(mySQL != null) {
            WCXFModel mWCXFModel = new WCXFModel("WCXF_Front.jpg", "WCXF_Back.jpg", "WCXF_Photo.jpg");
            mWCXFModel.setImagePath(CommonUtility.getStorageCardDirectory(aContext));

            int rtn = JNISDK_WCXF.OpenWCXFFile(aInputFileName.getBytes(), 0);
            if(rtn >= 0) {
                JNISDK_WCXF.GetRootInfo(mWCXFModel);

                int nSize = mWCXFModel.mWCXFHeaderInfo.mCardCount;
                // The global stop flag is checked before each card, so a stop request ends the
                // import after the current card.
                for(int cardIndex = 0; cardIndex < nSize && !getGlobal.mIsWCXFStop; cardIndex++) {
                    if(mWCXFModel != null) {
                        mWCXFModel.mWCCardRecord.clear();
                    }

                    mWCXFModel.mWCCardRecord.mUniqueID = getUniqueID(10);
                    
                    // If this is lite version, go check if there's payment file.
                    if(Define.isLiteVersion(aContext)) {
                        // Verify the payment file here
                        int getActiveMode = PreferenceInfo.getInstance().getActivationMode(aContext);
                        if(getActiveMode == 0) {
                            String getPath = aContext.getApplicationInfo().dataDir + File.separator;
                            int getLanguage = CommonUtility.getLiteLanguage(aContext);
                            String getAccount = Define.isAmazonMarket(aContext) ? PreferenceInfo.getInstance().getIAPAccount(aContext):
                                                                                  CommonUtility.getBuyAccount(aContext);

                            int retcode = JNISDK_LITE.VerifyPaymentFile(getPath.getBytes(), getAccount.getBytes(), getLanguage);
                            if(retcode != 0) {
                                int getReturn = JNISDK_LITE.GetCount(getPath.getBytes(), 2);
                                // Returns -1 from the whole import, which the caller can tell
                                // apart from a duplicate count, since that is never negative.
                                if(getReturn <= 0) return -1;
                            }
                        }
                    }
                    
                    JNISDK_WCXF.ParseOneCardData(mWCXFModel);
                    splitOnlyFullName(mWCXFModel);
                    
                    // A result of -1 counts as a duplicate and skips the group save. A result of 1
                    // also counts as a duplicate, but the group is still saved.
                    long rtnCode = AutoDuplicateFilter(aContext, mySQL, mWCXFModel, getDBCardModels, getGlobal.mDefaultChange, String.valueOf(getGlobal.mDefaultGroupID), aIsSync);
                    if(rtnCode == -1) {
                        nDuplicateCount++;
                    } else {
                        saveGroupToDatabase(aContext, mySQL);
                    }
                    
                    if(rtnCode == 1)
                        nDuplicateCount++;
                    mImportCount++;
                    if (aHandler != null)
                        aHandler.obtainMessage(R.id.udm_import_wcxf_step, mImportCount, 0).sendToTarget();
                }
                
                JNISDK_WCXF.CloseWCXFFile(0);
            }
            closeDatabase(aContext);
        }
        
        // The database card models were only needed for duplicate matching, so they are emptied
        // once the import ends.
        if(getDBCardModels != null) {
            for(WCXF_CardModel ptrCardModelFromDatabase: getDBCardModels) {
                if(ptrCardModelFromDatabase != null) {
                    ptrCardModelFromDatabase.mWCCardInfo.mGroupID.clear();
                    ptrCardModelFromDatabase.mWCCardField.clear();
                    ptrCardModelFromDatabase.clear();
                }
            }
            
            getDBCardModels.clear();
        }
        
        return nDuplicateCount;
    }
    
    // Names that only have a full name are split into first and last.
    private static void splitOnlyFullName(WCXFModel aWCXFModel) {
        int nNameSize = aWCXFModel.mWCCardRecord.mNameArray.size();
        for(int i = 0; i < nNameSize; i++) {
            String ptrFirst = aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst;
            String ptrLast = aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast;
            String ptrFull = aWCXFModel.mWCCardRecord.mNameArray.get(i).mFull;
            
            // A name is split only when First and Last are both empty and Full has text. Names
            // that already have parts are left alone.
            if(((ptrFirst == null) || (ptrFirst.length() == 0)) && 
               ((ptrLast == null) || (ptrLast.length() == 0)) && 
               (ptrFull != null) && (ptrFull.length() > 0)) {
                
                // 含有漢字時, 依字數切割姓(Last)與名(First)
                if(haveHanzi(ptrFull)) {
                    if(ptrFull.length() == 1) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = ptrFull;
                    } else if(ptrFull.length() == 2) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = String.valueOf(ptrFull.toCharArray()[1]);
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = String.valueOf(ptrFull.toCharArray()[0]);
                    } else if(ptrFull.length() == 3){
                        // Example: a three-character name gives Last = character 0 and First =
                        // characters 1 and 2.
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = String.valueOf(ptrFull.toCharArray(), 1, 2);
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = String.valueOf(ptrFull.toCharArray()[0]);
                    } else {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = String.valueOf(ptrFull.toCharArray(), 2, 2);
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = String.valueOf(ptrFull.toCharArray(), 0, 2);
                    }
                } 
                // Split by space: the first word is First, the rest is Last
                else {   
                    // Example: "John Ronald Smith" gives First "John" and Last "Ronald Smith".
                    // Consecutive spaces produce empty pieces, which are kept.
                    String[] getStrings = ptrFull.split(" ");
                    if(getStrings.length == 1) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = getStrings[0];
                    } else if(getStrings.length == 2) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = getStrings[0];
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = getStrings[1];
                    } else {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = getStrings[0];
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = getStrings[1];
                        for(int j = 2; j < getStrings.length; j++ ) {            	
                            aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast += " " + getStrings[j];
                        }
                    }
                }
            }
            
        }            
    }
    
    public static boolean haveHanzi(String aName) {
        boolean bResult = false;
    
        char[] nameToCharArray = aName.toCharArray();
        for (char ptrChar : nameToCharArray) {
            // One character in U+4E00 to U+9FA5 is enough to treat the name as Hanzi. aName must
            // not be null.
            if ((ptrChar >= '\u4E00') && (ptrChar <= '\u9FA5')) {
                bResult = true;
                break;
            }
        }
            
        return bResult;
    }
}
