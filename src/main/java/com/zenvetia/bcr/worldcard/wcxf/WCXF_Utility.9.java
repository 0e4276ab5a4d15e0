package com.zenvetia.bcr.worldcard.wcxf;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WCXF_Utility {

    /**
     * Loads every card with its name, company and type 7 fields. Returns an empty list when no
     * database handle is available or WCCard is empty. Cards without any name field are left out.
     */
    private static ArrayList<WCXF_CardModel> LoadAllCardModels(Context aContext)
    {
        ArrayList<WCXF_CardModel> getCardModels = new ArrayList<WCXF_CardModel>();

        SQLiteDatabase mySQL = getSQLiteDatabase(aContext, false);
        if (mySQL != null)
        {
            int getVersion = Define.getAppVersion(aContext);
            int getIsWestFirstLast = PreferenceInfo.getInstance().getIndexByName(aContext);
            int getIsEastFirstLast = PreferenceInfo.getInstance().getIndexByEastName(aContext);
            long number = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard", null);
            // Pages through WCCard 3000 rows at a time, so 7000 rows give offsets 0, 3000 and
            // 6000. The count is read once, so rows beyond it added during the loop are not read.
            for (int limit = 0; number > 0 && limit<number; limit = limit + 3000) {
                // The handle is reopened if it was closed between pages, so mySQL may be a
                // different object on later iterations.
                if (!mySQL.isOpen()) mySQL = getSQLiteDatabase(aContext, false);
                Cursor ptrCursor = mySQL.rawQuery("SELECT DISTINCT CardID, ModifiedTime FROM WCCard " +
                        "LIMIT '" + limit + "', " + 3000, null);

                while (ptrCursor != null && ptrCursor.moveToNext()) {
                    WCXF_CardModel ptrCardModelFromDatabase = new WCXF_CardModel(aContext);
                    int nNameCount = 0;
                    ptrCardModelFromDatabase.mWCCardInfo = ptrCardModelFromDatabase.new WCCardInfo();
                    ptrCardModelFromDatabase.mWCCardInfo.mCardID = ptrCursor.getString(ptrCursor.getColumnIndex("CardID"));

                    String getTimeString = ptrCursor.getString(ptrCursor.getColumnIndex("ModifiedTime"));
                    if (getTimeString != null) {
                        // Every uppercase letter becomes a space and the ends are trimmed. A stamp
                        // with a 'T' separator and a trailing 'Z' thus turns into a
                        // space-separated stamp with no trailing letter.
                        ptrCardModelFromDatabase.mWCCardInfo.mModifiedTime = getTimeString.replaceAll("[A-Z]", " ").trim();
                    }

                    Cursor ptrFieldCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?",
                            new String[]{String.valueOf(ptrCardModelFromDatabase.mWCCardInfo.mCardID)});
                    // Only field types 1, 2 and 7 are kept. Rows of any other type are read for
                    // FieldType and then dropped.
                    while (ptrFieldCursor.moveToNext()) {
                        WCCardField object = new WCCardField();
                        if (object == null) continue;
                        object.mFieldType = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldType"));
                        // name
                        if (object.mFieldType == 1) {
                            object.mCardID = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("CardID"));
                            object.mFieldID = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldID"));
                            object.mFieldSource = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSource"));
                            object.mFieldSubtype = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSubtype"));
                            object.mFieldValue = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("FieldValue"));
                            object.mFieldOrder = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldOrder"));
                            object.mIsMain = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("MainField")) > 0;
                            object.mValueType = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("ValueType"));
                            object.mData1 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data1"));
                            object.mData2 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data2"));
                            object.mData3 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data3"));
                            object.mData4 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data4"));
                            object.mData5 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data5"));
                            object.mData6 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data6"));
                            object.mData7 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data7"));
                            object.mData8 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data8"));
                            object.mData9 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data9"));
                            object.mData10 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data10"));
                            object.mData11 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data11"));

                            // A main name field sets the display name. Version 0 uses only the
                            // western order; other versions also pass the eastern order. If
                            // several name fields are main, the last one read wins.
                            if (object.mIsMain) {
                                if (getVersion == 0) {
                                    ptrCardModelFromDatabase.mWCCardInfo.mDisplayName = getViewerCombinedName(object.mData2, object.mData3, object.mData4, getIsWestFirstLast);
                                } else {
                                    ptrCardModelFromDatabase.mWCCardInfo.mDisplayName = getCombinedName3(object.mData2, object.mData3, object.mData4, getIsWestFirstLast, getIsEastFirstLast);
                                }
                            }

                            ptrCardModelFromDatabase.mWCCardField.add(object);
                            nNameCount++;
                            continue;
                        }

                        // company (type 2) and type 7 fields
                        if (object.mFieldType == 7 || object.mFieldType == 2) {
                            object.mCardID = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("CardID"));
                            object.mFieldID = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldID"));
                            object.mFieldSource = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSource"));
                            object.mFieldSubtype = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSubtype"));
                            object.mFieldValue = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("FieldValue"));
                            object.mFieldOrder = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldOrder"));
                            object.mIsMain = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("MainField")) > 0;
                            object.mValueType = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("ValueType"));

                            object.mData1 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data1"));
                            object.mData2 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data2"));
                            object.mData3 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data3"));
                            object.mData4 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data4"));
                            object.mData5 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data5"));
                            object.mData6 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data6"));
                            object.mData7 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data7"));
                            object.mData8 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data8"));
                            object.mData9 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data9"));
                            object.mData10 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data10"));
                            object.mData11 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data11"));

                            // Only a main company field sets the display company; type 7 fields
                            // are stored without touching the card info.
                            if ((object.mFieldType == 2) && object.mIsMain) {
                                ptrCardModelFromDatabase.mWCCardInfo.mDisplayCompany = object.mFieldValue;
                            }
                            ptrCardModelFromDatabase.mWCCardField.add(object);
                        }
                    }

                    if (ptrFieldCursor != null) ptrFieldCursor.close();

                    // no name, no use
                    if (nNameCount > 0) {
                        getCardModels.add(ptrCardModelFromDatabase);
                    }
                }


                if (ptrCursor != null)
                    ptrCursor.close();

            }
        }
        return getCardModels;
    }

    /**
     * Groups the cards that IsDuplicateRecord reports as 0 when compared with the first card of
     * each group. Each inner list holds that leading card followed by its matches, so it always
     * has at least two entries.
     */
    public static ArrayList<ArrayList<WCXF_CardModel>> FindDuplicateCards(Context aContext)
    {
        ArrayList<ArrayList<WCXF_CardModel>> getDuplicateSection = new ArrayList<ArrayList<WCXF_CardModel>>();
        ArrayList<WCXF_CardModel> getAllCardModels = LoadAllCardModels(aContext);

        // The last card has no later partner, so the loop stops one early. With 0 or 1 cards the
        // bound is negative and nothing runs.
        for (int i = 0; i<=getAllCardModels.size()-2; i++)
        {
            boolean isfound = false;
            ArrayList<WCXF_CardModel> getDuplicateCardModels = new ArrayList<WCXF_CardModel>();

            WCXF_CardModel ptrCardModel1 = getAllCardModels.get(i);
            // Loaded cards always carry a name field, so the size check passes. A card already
            // taken into an earlier group cannot lead another.
            if (ptrCardModel1.mWCCardField.size() > 0 && !ptrCardModel1.mIsDuplicate) {
                for (int j = i + 1;j<getAllCardModels.size(); j++)
                {
                    WCXF_CardModel ptrCardModel2 = getAllCardModels.get(j);

                    if (!ptrCardModel2.mIsDuplicate)
                    {
                        int getStatus = IsDuplicateRecord(ptrCardModel1, ptrCardModel2);
                        if (getStatus == 0)
                        {
                            if (!isfound)
                                getDuplicateCardModels.add(ptrCardModel1);

                            getDuplicateCardModels.add(ptrCardModel2);
                            // Only the matched card is marked. Matches are tested only against the
                            // leading card, so two later cards that match each other but not it
                            // are left for a later pass.
                            ptrCardModel2.mIsDuplicate = true;
                            isfound = true;
                        }
                    }
                }

                if (getDuplicateCardModels.size() > 1)
                {
                    getDuplicateSection.add(getDuplicateCardModels);
                }
            }
        }
        return getDuplicateSection;
    }

    // Returns 2 when the card is stored as a new record (or no database is available),
    // -1 after merging with a duplicate, -2 when saving fails with code -305, 0 without a model.
    private static int FindDuplicateRecord(Context aContext, WCXFModel aWCXFModel, LinkedList<WCXF_CardModel> aDBCardModels, SQLiteDatabase aSQL, boolean aChangeDefault, String aGroupID, boolean aIsSync)
    {
        // The cast requires the application object to be a Global, or a ClassCastException is
        // thrown.
        Global getGlobal = (Global) aContext.getApplicationContext();
        String _GROUP_TAG = "100";

        // A missing or closed handle is replaced from getSQLiteDatabase. If that is null too,
        // nothing is written and 2 is returned.
        if (aSQL == null || !aSQL.isOpen())
            aSQL = getSQLiteDatabase(aContext, true);

        if (aSQL != null)
        {
            WCXFModel ptrCardModel = aWCXFModel;
            if (ptrCardModel == null) return 0;

            // With no database cards to compare against, the import is saved as a new card, the
            // same as when no duplicate is found.
            int nModelSize = aDBCardModels.size();
            if (nModelSize != 0) {
                List<String> duplicateCardID = new ArrayList<String>();
                List<String> duplicateTime = new ArrayList<String>();

                for (int k = 0; k < nModelSize; k++)
                {
                    WCXF_CardModel ptrCardModelFromDB = aDBCardModels.get(k);
                    if (ptrCardModelFromDB == null) continue;
                    int getStatus = isDuplicateRecordWCXF(ptrCardModelFromDB, ptrCardModel);
                    if (getStatus == 0)
                    {
                        duplicateCardID.add(ptrCardModelFromDB.mWCCardInfo.mCardID);
                        duplicateTime.add(ptrCardModelFromDB.mWCCardInfo.mModifiedTime);
                    }
                }

                int nSize = duplicateTime.size();
                if (nSize == 0)
                {
                    ArrayList<String> getGroupIDArray = new ArrayList<String>();
                    renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                    saveFieldToDatabase(aContext, aSQL, ptrCardModel, (WCXF_CardModel)null, aIsSync, getGroupIDArray);
                    return 2;
                }

                // Builds the union of the groups of all duplicate records, without repeats, in the
                // order first seen.
                ArrayList<String> getGroupIDArray = new ArrayList<String>();
                for (String ptrCardID:duplicateCardID) {
                    List<String> getGroupList = queryGroupList(aContext, aSQL, ptrCardID);
                    if (getGroupList != null) {
                        for (String ptrGroup1:getGroupList) {
                            boolean hasFound = false;
                            for (String ptrGroup2:getGroupIDArray)
                            {
                                if (ptrGroup1.equals(ptrGroup2))
                                {
                                    hasFound = true;
                                    break;
                                }
                            }
                            if (!hasFound)
                                getGroupIDArray.add(ptrGroup1);
                        }
                    }
                }

                ArrayList<String> getGroupNameArray = new ArrayList<String>();
                // Group names come from the V1 list, minus "Unverified" and "Unfiled" in any
                // letter case, only when the V2 list is empty. V2 defaults and defines are taken
                // unfiltered.
                if (aWCXFModel.mWCCardRecord.mV2GroupArray.size() == 0)
                {
                    for (String ptr:aWCXFModel.mWCCardRecord.mGroupArray)
                    {
                        if (!ptr.equalsIgnoreCase("Unverified") && !ptr.equalsIgnoreCase("Unfiled"))
                        {
                            getGroupNameArray.add(ptr);
                        }
                    }
                }
                else {
                    for (WCXFModel.WCCardV2Group ptrV2Group:aWCXFModel.mWCCardRecord.mV2GroupArray) {
                        for (String ptr:ptrV2Group.mDefaults)
                        {
                            getGroupNameArray.add(ptr);
                        }
                        for (String ptr:ptrV2Group.mDefines)
                        {
                            getGroupNameArray.add(ptr);
                        }
                    }
                }

                // set wcxf card group id
                if (getGlobal.mDefaultChange) {
                    // With a changed default, only the default group ID is added and the import's
                    // group names are ignored.
                    boolean hasFound = false;
                    String ptrGroup1 = String.valueOf(getGlobal.mDefaultGroupID);
                    for (String ptrGroup2 : getGroupIDArray) {
                        if (ptrGroup1.equals(ptrGroup2)) {
                            hasFound = true;
                            break;
                        }
                    }
                    if (!hasFound)
                    {
                        getGroupIDArray.add(ptrGroup1);
                    }
                }
                else {
                    for (String ptrCardName:getGroupNameArray)
                    {
                        // A name already present reuses its ID. An unknown name gets a new group
                        // ID from getMaxGroupID, which is inserted and recorded with
                        // insertGroupSync.
                        int getGroupID = queryGroupID(aContext, aSQL, ptrCardName);

                        if (getGroupID != -1) {   // exist same group name
                            String ptrGroup1 = String.valueOf(getGroupID);
                            boolean hasFound = false;
                            for (String ptrGroup2 : getGroupIDArray) {
                                if (ptrGroup1.equals(ptrGroup2)) {
                                    hasFound = true;
                                    break;
                                }
                            }
                            if (!hasFound)
                            {
                                getGroupIDArray.add(ptrGroup1);
                            }
                        }
                        else {  // group name not exist, insert a new group
                            GroupInfo object = new GroupInfo();
                            object.mGroupName = ptrCardName;
                            object.mGroupID = getMaxGroupID(aContext, aSQL);
                            getGroupIDArray.add(String.valueOf(object.mGroupID));

                            insertGroupRecord(aContext, aSQL, object);
                            SyncUtility.insertGroupSync(aContext, aSQL, String.valueOf(object.mGroupID), 1, 2);
                        }
                    }
                }

                // When every collected group ID is "2" or "3", the _GROUP_TAG value is appended.
                // An empty list counts too, because 0 equals its size. So ["2","3"] becomes
                // ["2","3","100"], [] becomes ["100"], and ["2","5"] is left as is.
                int nCountTagGroup = 0;
                for (String ptrGroupID:getGroupIDArray)
                {
                    if (ptrGroupID.equals("2")) nCountTagGroup++;
                    else if (ptrGroupID.equals("3")) nCountTagGroup++;
                }
                if (nCountTagGroup == getGroupIDArray.size())
                    getGroupIDArray.add(_GROUP_TAG);


                // delete the old
                int index = 0;
                // Walks the duplicates, holding the one with the greatest ModifiedTime. Each time
                // a strictly greater time turns up, the entry held until then loses its
                // WCCardField and WCCard rows and its image, and its sync entry is set to status 1
                // and action 3. Times are compared as strings, so this orders by time only while
                // all stamps share one layout. On a tie the earlier entry stays held.
                String getModifyTime = duplicateTime.get(index);
                for (int k=1; k<nSize; k++)
                {
                    if (getModifyTime.compareTo(duplicateTime.get(k)) < 0)
                    {
                        String getCardID = duplicateCardID.get(index);
                        aSQL.delete("WCCardField", "CardID=?", new String[]{String.valueOf(getCardID)});
                        aSQL.delete("WCCard", "CardID=?", new String[]{String.valueOf(getCardID)});

                        // sync delete
                        SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, getCardID);
                        if (getSyncEntry != null) {
                            getSyncEntry.mStatus = 1;
                            getSyncEntry.mAction = 3;
                            SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
                        }

                        try {
                            CommonUtility.deleteImageFile(aContext, getCardID);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        index = k;
                        getModifyTime = duplicateTime.get(k);
                    }
                }

                String getCardID = duplicateCardID.get(index);
                WCXF_CardModel ptrCardModelFromDatabase = new WCXF_CardModel(getCardID);
                queryCardRecordForWCXF(aContext, aSQL, ptrCardModelFromDatabase, getCardID);

                String ptrDeleteCardID = getCardID;
                boolean isSaveDB = true;
                long getRtnCode = 0;
                boolean haveDBImage = isHaveDBFrontImage(aContext, ptrCardModelFromDatabase.mWCCardInfo.mCardID);
                boolean haveImportImage = isHaveImportFrontImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                if (ptrCardModel != null)
                {
                    // Compares the import's time with the kept database record's time, again as
                    // strings. Below zero the database record is newer and is written back with
                    // the merged groups. Above zero the import is newer and replaces it. At zero
                    // the database record is deleted and written back with the merged groups.
                    int getReturnCode = ptrCardModel.mWCCardRecord.mModifiedTime.getDisplayDateString().compareTo(ptrCardModelFromDatabase.mWCCardInfo.mModifiedTime);
                    if (getReturnCode < 0) {
                        // The database record is newer, so its front image wins. The imported
                        // image is dropped when both have one, and moved onto the database card ID
                        // when only the import has one.
                        ptrDeleteCardID = ptrCardModel.mWCCardRecord.mUniqueID;
                        if (haveDBImage && haveImportImage) deleteImportCardImage(aContext, ptrDeleteCardID);
                        else if (!haveDBImage && haveImportImage) renameImportCardImage(aContext, ptrDeleteCardID, ptrCardModelFromDatabase.mWCCardInfo.mCardID);
                    }
                    else if (getReturnCode > 0) {
                        // The import is newer. The database card's rows go, and its image is
                        // dropped when both have one, or renamed to the import's unique ID when
                        // only it has one.
                        ptrDeleteCardID = ptrCardModelFromDatabase.mWCCardInfo.mCardID;
                        isSaveDB = false;
                        // delete exist image
                        if (haveDBImage && haveImportImage) {
                            try {
                                CommonUtility.deleteImageFile(aContext, ptrDeleteCardID);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (haveDBImage && !haveImportImage) {
                            renameCardImage(aContext, ptrCardModelFromDatabase.mWCCardInfo.mCardID, ptrCardModel.mWCCardRecord.mUniqueID);
                        }
                        else if (!haveDBImage && haveImportImage) {
                            renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                        }
                    }

                    // These deletes must come before the save below, because either branch writes
                    // the surviving card again. When the database record is newer, the ID is the
                    // import's, so any row already stored under it is cleared first.
                    aSQL.delete("WCCardField", "CardID=?", new String[]{String.valueOf(ptrDeleteCardID)});
                    aSQL.delete("WCCard", "CardID=?", new String[]{String.valueOf(ptrDeleteCardID)});

                    if (isSaveDB) {
                        ptrCardModelFromDatabase.mWCCardInfo.mGroupID.clear();
                        ptrCardModelFromDatabase.mWCCardInfo.mGroupID = getGroupIDArray;
                        SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, ptrDeleteCardID);
                        if (getSyncEntry != null) {
                            getSyncEntry.mStatus = 1;
                            getSyncEntry.mAction = 1;
                            SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
                        }


                        // change to default group
                        if (getGlobal.mDefaultChange) {
                            // With a changed default, the merged groups are discarded and only the
                            // default group is kept. The _GROUP_TAG value goes first when the
                            // default is 2 or 3, so default 3 gives ["100","3"].
                            ptrCardModelFromDatabase.mWCCardInfo.mGroupID.clear();
                            if (getGlobal.mDefaultGroupID == 2 || getGlobal.mDefaultGroupID == 3)
                                ptrCardModelFromDatabase.mWCCardInfo.mGroupID.add(_GROUP_TAG);
                            ptrCardModelFromDatabase.mWCCardInfo.mGroupID.add(String.valueOf(getGlobal.mDefaultGroupID));
                        }

                        getRtnCode = saveFieldToDatabase(aContext, aSQL, ptrCardModelFromDatabase, aChangeDefault, aGroupID, true, false);
                    }
                    else {
                        // The old card's sync entry is removed before the import is saved with the
                        // merged group IDs.
                        SyncUtility.deleteSyncContact(aContext, aSQL, ptrDeleteCardID, false);
                        getRtnCode = saveFieldToDatabase(aContext, aSQL, ptrCardModel, (WCXF_CardModel)null, aIsSync, getGroupIDArray);
                        renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                    }



                    // Any negative save result removes the imported image. Only -305 is reported
                    // as -2; other failures still return -1.
                    if (getRtnCode < 0)
                    {
                        try {
                            CommonUtility.deleteImageFile(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        if (getRtnCode == -305) return -2;
                    }
                }
                return -1;
            }
            else {
                ArrayList<String> getGroupIDArray = new ArrayList<String>();
                renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                saveFieldToDatabase(aContext, aSQL, ptrCardModel, (WCXF_CardModel)null, aIsSync, getGroupIDArray);
                return 2;
            }
        }

        return 2;
    }

}
