package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class WCXF_Utility {

	/**
	 * Returns 1 when the imported record is not a duplicate of the stored one and 0 when it is. To
	 * be a duplicate, both cards need the same number of name, company and email fields, at least
	 * one combined name must match, and at least one email or company must match. For example, one
	 * name, one company and no email on both sides, with equal names and companies, gives 0. One
	 * extra imported email gives 1.
	 */
	public static int isDuplicateRecordWCXF(WCXF_CardModel aDatabaseRecord, WCXFModel aNewRecord) {

		//return 1 代表不重複
		//return 0 代表重複
		/*
		 * 1) 先統計database及匯入的3個自定義欄位個數
		 * 2) 先檢查3個欄位個數是否相同，若有不同，代表不重複(return 1)
		 * 3) 若是3個欄位個數皆相同，分別檢查email、公司及名字是否有相同的
		 * 4) 名字相同，且email或公司其中一項相同，即為重複(return 0)
		 * 5) 其餘不重複(return 1)
		*/
		//計算database裡面，名片各自定義欄位的數量
		int dbEmailCount = 0;
		int dbCompanyCount = 0;
		int dbNameCount = 0;
		for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
			if(tempWCCardField.mFieldType == 7){//Email欄位
				dbEmailCount++;
			}else if(tempWCCardField.mFieldType == 1){//Name欄位
				dbNameCount++;
			}else if(tempWCCardField.mFieldType == 2){//Company欄位
				dbCompanyCount++;
			}
		}
		//計算需匯入名片各自定義欄位的數量
		int wcxfEmailCount = aNewRecord.mWCCardRecord.mEmail.mHomeArray.size() + 
				aNewRecord.mWCCardRecord.mEmail.mWorkArray.size() +
				aNewRecord.mWCCardRecord.mEmail.mOtherArray.size();
		int wcxfCompanyCount = aNewRecord.mWCCardRecord.mCompanyArray.size();
		int wcxfNameCount = aNewRecord.mWCCardRecord.mNameArray.size();
		
		//先對database及wcxf各欄位的數量進行比較
		if(dbNameCount == 0 || (dbNameCount == 0 && (dbCompanyCount == 0 || dbEmailCount == 0))){
			//database名片沒有名字欄位，直接視為不重複
			return 1;
		}else if(wcxfNameCount != dbNameCount || wcxfCompanyCount != dbCompanyCount || wcxfEmailCount != dbEmailCount){
			//若其中有一欄位個數不相同，代表不是重複的
			return 1;
		}else{
			//3個自定義欄位個數皆相同，檢查個別自定義欄位內容
			boolean haveSameEmail = false;
			boolean haveSameCompany = false;
			boolean haveSameName = false;
			
			//開始檢查email欄位
			if(dbEmailCount > 0){
				WCXFModel.WCCardEmail tempEmail = aNewRecord.mWCCardRecord.mEmail;
				//檢查公司信箱
				if(haveSameEmail == false){
					for(String checkEmail : tempEmail.mWorkArray){
						// Empty imported values are skipped, so an empty email or company never
						// counts as a match.
						if(checkEmail.length() > 0 ){
							for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
								if(tempWCCardField.mFieldType == 7 && tempWCCardField.mFieldValue.compareTo(checkEmail) == 0){
									haveSameEmail = true;
									// This break leaves only the inner scan. The flag stays true,
									// so later lists are not checked.
									break;
								}
							}
						}
					}
				}
				//檢查家裡信箱
				if(haveSameEmail == false){
					for(String checkEmail : tempEmail.mHomeArray){
						if(checkEmail.length() > 0 ){
							for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
								if(tempWCCardField.mFieldType == 7 && tempWCCardField.mFieldValue.compareTo(checkEmail) == 0){
									haveSameEmail = true;
									break;
								}
							}
						}
					}
				}
				//檢查其他信箱
				if(haveSameEmail == false){
					for(String checkEmail : tempEmail.mOtherArray){
						if(checkEmail.length() > 0 ){
							for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
								if(tempWCCardField.mFieldType == 7 && tempWCCardField.mFieldValue.compareTo(checkEmail) == 0){
									haveSameEmail = true;
									break;
								}
							}
						}
					}
				}
			}
			
			//開始檢查company欄位
			if(dbCompanyCount > 0 && haveSameCompany == false){
				for(WCXFModel.WCCardCompany tempCompany : aNewRecord.mWCCardRecord.mCompanyArray){
					String checkCompanyName = tempCompany.mName;
					if(checkCompanyName.length() > 0 ){
						for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
							if(tempWCCardField.mFieldType == 2 && tempWCCardField.mFieldValue.compareTo(checkCompanyName) == 0){
								haveSameCompany = true;
								break;
							}
						}
					}
				}	
			}
			
			//開始檢查Name欄位，name比較方式不一樣
			if(dbNameCount > 0 && haveSameName == false){
				for(WCXFModel.WCCardName tempName : aNewRecord.mWCCardRecord.mNameArray){
					//取存取檔的名字做串接
					String newFileCombineName = getViewerCombinedName(tempName.mFirst, tempName.mMiddle, tempName.mLast, 1);
					for(WCCardField tempCardField : aDatabaseRecord.mWCCardField) {
						if(tempCardField.mFieldType == 1){
							//串接database的名字欄位
							String dataBaseCombineName = getViewerCombinedName(tempCardField.mData2, tempCardField.mData3, tempCardField.mData4, 1);
							if(dataBaseCombineName.compareTo(newFileCombineName) == 0){
								haveSameName = true;
								break;
							}
						}
					}
				}
			}
			
			if(haveSameName == false){
				//若名字沒重複，代表不重複
				return 1;
			}else if(haveSameEmail == true || haveSameCompany == true){
				//若名字有相同，且email或公司其中一項有重複，代表重複
				return 0;
			}else
			{
				//其餘不重複
				return 1;
			}
			
		}
	}
	
	/**
	 * Auto Duplicate filter of WCXF format. If a card with the same card ID is already in the database, the newer
	 * one is kept by modified time and the groups are merged; otherwise the card is checked against aDBCardModels.
	 * 
	 * @param aContext
	 * @param aSQL
	 * @param aWCXFModel
     * @param aDBCardModels
	 * @param aChangeDefault
	 * @param aGroupID
	 * @param aIsSync
	 * @return	0. Database error, 1. Card ID already in database, 2. No database,
	 *          otherwise the result of FindDuplicateRecord
     */
	private static int AutoDuplicateFilter(Context aContext, android.database.sqlite.SQLiteDatabase aSQL, WCXFModel aWCXFModel, LinkedList<WCXF_CardModel> aDBCardModels, boolean aChangeDefault, String aGroupID, boolean aIsSync) {

		Global global = (Global) aContext.getApplicationContext();

		long rtnCode = 0;
		boolean autoClose = false;
		Cursor cursor;

		// When no database is passed in, one is opened here, and autoClose makes the found-record
		// path close it before returning.
		if (aSQL == null) {
			autoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}

		if (aSQL == null) {
			if (rtnCode < 0) {
				return 0;
			} else {
				return 2;
			}
		}

		if (aWCXFModel == null) {
			return 0;
		}

		// Check database to see if card is already exist
		cursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?",
				new String[] { aWCXFModel.mWCCardRecord.mUniqueID });

		if (cursor == null) {
			// If the query fails, the staged import image for this card is removed before
			// reporting a database error.
			deleteImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
			return 0;

		} else if (cursor.getCount() == 0) {
			// Card ID not found, look for a duplicate by content
			int result = FindDuplicateRecord(aContext, aWCXFModel, aDBCardModels, aSQL, aChangeDefault, aGroupID, aIsSync);
			cursor.close();
			return result;
		} else { // Found record in database
			while (cursor != null && cursor.moveToNext()) {
				String modifiedString = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
				if (modifiedString != null) {
					// Turns a stored time written with a T separator and a trailing Z into the
					// space-separated form, so it can be compared with getDisplayDateString().
					modifiedString = modifiedString.replace("T", " ");
					modifiedString = modifiedString.replace("Z", "");
				} else {
					// Rows with no ModifiedTime are skipped, neither replaced nor merged, and the
					// method still returns 1.
					continue;
				}

				int cmpValue = 0;
				// This is a plain string comparison, so it orders times correctly only while both
				// strings share the same field order and zero-padded widths.
				cmpValue = modifiedString.compareToIgnoreCase(aWCXFModel.mWCCardRecord.mModifiedTime.getDisplayDateString());

				// An equal modified time means this exact version is already stored. The staged
				// import image is dropped and nothing else is changed.
				if (cmpValue == 0) {
					cursor.close();
					deleteImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
					return 1;
				}
				else {
					// The card's current groups come first, then the imported ones, with each ID
					// kept once.
					ArrayList<String> groupIDList = new ArrayList<String>();

					// Add original group of card to groupIDList
					ArrayList<String> groupList = queryGroupList(aContext, aSQL, aWCXFModel.mWCCardRecord.mUniqueID);
					if (groupList != null) {
						for (String value : groupList) {
							boolean ifExist = false;
							for (String ifExistValue : groupIDList) {
								if (value.equals(ifExistValue)) {
									ifExist = true;
									break;
								}
							}
							if (ifExist == false) {
								groupIDList.add(value);
							}
						}
					}

					// Check group again, save to groupIDList
					ArrayList<String> tmpGroupName = new ArrayList<String>();
					// Version 1 group names skip Unverified and Unfiled, compared without regard
					// to case. Version 2 groups take every default and defined name as given.
					if (aWCXFModel.mWCCardRecord.mV2GroupArray.size() == 0) {
						for (String groupName : aWCXFModel.mWCCardRecord.mGroupArray) {
							if (!groupName.equalsIgnoreCase("Unverified") && !groupName.equalsIgnoreCase("Unfiled")) {
								tmpGroupName.add(groupName);
							}
						}
					} else {
						for (WCXFModel.WCCardV2Group group : aWCXFModel.mWCCardRecord.mV2GroupArray) {
							for (String groupName : group.mDefaults) {
								tmpGroupName.add(groupName);
							}
							for (String groupName : group.mDefines) {
								tmpGroupName.add(groupName);
							}
						}
					}
					// With a changed default group, the imported group names are ignored and only
					// the default group is added next to the card's existing groups.
					if (global.mDefaultChange) { // Default group
						boolean ifExist = false;
						String value = String.valueOf(global.mDefaultGroupID);
						for (String ifExistValue : groupIDList) {
							if (value.equals(ifExistValue)) {
								ifExist = true;
								break;
							}
						}
						if (ifExist == false) {
							groupIDList.add(value);
						}
					} else {
						for (String mGroupName : tmpGroupName) {
							int groupID = queryGroupID(aContext, aSQL, mGroupName);
							if (groupID != -1) {
								String value = String.valueOf(groupID);
								boolean ifExist = false;
								// Check group for duplicated record, make sure add the group only once
								for (String ifExistValue : groupIDList) {
									if (value.equals(ifExistValue)) {
										ifExist = true;
										break;
									}
								}
								if (ifExist == false) {
									groupIDList.add(value);
								}
							} else { // Create new group
								GroupInfo group = new GroupInfo();
								group.mGroupName = mGroupName;
								// The new ID comes from getMaxGroupID and goes into the list
								// before the group row and its sync record are written.
								group.mGroupID = getMaxGroupID(aContext, aSQL);
								groupIDList.add(String.valueOf(group.mGroupID));

								insertGroupRecord(aContext, aSQL, group);
								// Sync group
								SyncUtility.insertGroupSync(aContext, aSQL, String.valueOf(group.mGroupID),
										1, 2);
							}
						}
					}

					boolean exist = isHaveDBFrontImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
					boolean isImportImageExist = isHaveImportFrontImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
					// A negative value means the stored ModifiedTime sorts before the imported one
					// as text, so the imported card is newer. Its fields replace the stored ones,
					// and its image replaces the stored image.
					if (cmpValue < 0) {
						// Imported card is newer, replace the stored one
						aSQL.delete("WCCardField", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });
						aSQL.delete("WCCard", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });

						WCXF_CardModel newDBCardModel = queryCardRecord(aContext, null, aWCXFModel.mWCCardRecord.mUniqueID);
						saveFieldToDatabase(aContext, aSQL, aWCXFModel, newDBCardModel, aIsSync, groupIDList);

						if (isImportImageExist) {
							if (exist) {
								try {
									CommonUtility.deleteImageFile(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							renameImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
						}
					} else {
						if (exist && isImportImageExist) {
							deleteImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
						} else if (!exist && isImportImageExist) {
							renameImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
						}

						WCXF_CardModel tmpCardModel = queryCardRecord(aContext, null, aWCXFModel.mWCCardRecord.mUniqueID);
						if (tmpCardModel != null) {
							// Delete the duplicated record
							aSQL.delete("WCCardField", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });
							aSQL.delete("WCCard", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });

							tmpCardModel.mWCCardInfo.mGroupID.clear();
							tmpCardModel.mWCCardInfo.mGroupID = groupIDList;
							saveFieldToDatabase(aContext, aSQL, tmpCardModel, aChangeDefault, aGroupID, true, false);
						}
					}
				}

				// Both the replace and the merge path mark the sync entry with status 1 and action
				// 1, so the change is picked up by sync.
				SyncEntry temp = SyncUtility.querySyncContact(aContext, aSQL, aWCXFModel.mWCCardRecord.mUniqueID);
				if (temp != null) {
					temp.mStatus = 1;
					temp.mAction = 1;
					SyncUtility.updateSyncContactByLocal(aContext, aSQL, temp);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (autoClose) {
				closeDatabase(aContext);
			}
			return 1;
		}
	}

    /**
     * Loads every card in pages of 3000 rows. For example, 7000 cards are read at offsets 0, 3000
     * and 6000. Only name, email and company fields are read, and only cards having a name and an
     * email or company are kept.
     */
    private static LinkedList<WCXF_CardModel> LoadAllCardModel(Context aContext, String aGroupID, boolean aChangeDefault) {
        SQLiteDatabase mySQL;
        LinkedList<WCXF_CardModel> myDBCardModels = new LinkedList<WCXF_CardModel>();

        mySQL = getSQLiteDatabase(aContext, false);

        if (mySQL != null){
            long cardCount = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard", null);

            for (int i = 0; cardCount > 0 && i < cardCount; i += 3000) {
                Cursor cursor = mySQL.rawQuery("SELECT * FROM WCCard LIMIT '" + i + "', 3000", null);

                while (cursor != null && cursor.moveToNext()) {
                    WCXF_CardModel myCardModel = new WCXF_CardModel(aContext);
                    myCardModel.mWCCardInfo = myCardModel.new WCCardInfo();
                    myCardModel.mWCCardInfo.mCardID = cursor.getString(cursor.getColumnIndex("CardID"));

                    String mod = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
                    if (mod != null) {
                        // Every capital letter becomes a space and the edges are trimmed, so a T
                        // separator turns into a space and a trailing Z disappears.
                        mod = mod.replaceAll("[A-Z]", " ");
                        mod = mod.trim();
                        myCardModel.mWCCardInfo.mModifiedTime = mod;
                    }

                    // Each matching WCCard row adds its GroupID, one entry per row.
                    Cursor GroupMapCursor = mySQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { myCardModel.mWCCardInfo.mCardID });
                    while (GroupMapCursor.moveToNext()) {
                        int groupID = GroupMapCursor.getInt(GroupMapCursor.getColumnIndex("GroupID"));
                        myCardModel.mWCCardInfo.mGroupID.add(String.valueOf(groupID));
                    }
                    if(GroupMapCursor != null) {
                        GroupMapCursor.close();
                    }

                    int nameCount = 0;
                    int emailCount = 0;
                    int companyCount = 0;
                    Cursor cursor1 = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { myCardModel.mWCCardInfo.mCardID });
                    while (cursor1 != null && cursor1.moveToNext()) {
                        WCCardField myCardField = new WCCardField();
                        if (myCardField != null) {
                            myCardField.mFieldType = cursor1.getInt(cursor1.getColumnIndex("FieldType"));
                            if (myCardField.mFieldType == 1) {//只讀名字部分
                                myCardField.mCardID = cursor1.getString(cursor1.getColumnIndex("CardID"));
                                myCardField.mFieldID = cursor1.getInt(cursor1.getColumnIndex("FieldID"));
                                myCardField.mFieldSource = cursor1.getInt(cursor1.getColumnIndex("FieldSource"));
                                myCardField.mFieldSubtype = cursor1.getInt(cursor1.getColumnIndex("FieldSubtype"));
                                myCardField.mFieldValue = cursor1.getString(cursor1.getColumnIndex("FieldValue"));
                                myCardField.mFieldOrder = cursor1.getInt(cursor1.getColumnIndex("FieldOrder"));
                                myCardField.mIsMain = cursor1.getInt(cursor1.getColumnIndex("MainField")) > 0;
                                myCardField.mValueType = cursor1.getInt(cursor1.getColumnIndex("ValueType"));

                                myCardField.mData2 = cursor1.getString(cursor1.getColumnIndex("Data2"));
                                myCardField.mData4 = cursor1.getString(cursor1.getColumnIndex("Data4"));

                                myCardModel.mWCCardField.add(myCardField);
                                nameCount++;
                            }else if (myCardField.mFieldType == 7 ||
                                    myCardField.mFieldType == 2) //只讀email和company部分
                            {
                                myCardField.mCardID = cursor1.getString(cursor1.getColumnIndex("CardID"));
                                myCardField.mFieldID = cursor1.getInt(cursor1.getColumnIndex("FieldID"));
                                myCardField.mFieldSource = cursor1.getInt(cursor1.getColumnIndex("FieldSource"));
                                myCardField.mFieldSubtype = cursor1.getInt(cursor1.getColumnIndex("FieldSubtype"));
                                myCardField.mFieldValue = cursor1.getString(cursor1.getColumnIndex("FieldValue"));
                                myCardField.mFieldOrder = cursor1.getInt(cursor1.getColumnIndex("FieldOrder"));
                                myCardField.mIsMain = cursor1.getInt(cursor1.getColumnIndex("MainField")) > 0;
                                myCardField.mValueType = cursor1.getInt(cursor1.getColumnIndex("ValueType"));

                                myCardModel.mWCCardField.add(myCardField);
                                if (myCardField.mFieldType == 7) {
                                    emailCount++;
                                }else {
                                    companyCount++;
                                }
                            }
                        }
                    }
                    if(cursor1 != null) {
                        cursor1.close();
                    }
                    //只保留有名字且有email或公司的名片
                    if(nameCount > 0 && (emailCount > 0 || companyCount > 0)) {
                        myDBCardModels.add(myCardModel);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return myDBCardModels;
    }
}
