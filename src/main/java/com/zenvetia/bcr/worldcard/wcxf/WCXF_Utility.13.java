package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WCXF_Utility {
	
	/**
	 * Removes the card from all four card tables. String.valueOf turns a null aCardID into the
	 * text "null", which only matches a CardID stored literally as "null".
	 */
	public static void deleteCardRecord(Context aContext, SQLiteDatabase aSQL, String aCardID)
	{
		boolean getIsAutoClose = false;
		if( aSQL == null ) {
			getIsAutoClose = true;
			aSQL = WCXF_Utility.getSQLiteDatabase( aContext, true );
		}
		if( aSQL != null ) {
			String[] getCardIDArgs = { String.valueOf( aCardID ) };
			aSQL.delete( "WCCard", "CardID=?", getCardIDArgs );
			aSQL.delete( "WCCardField", "CardID=?", getCardIDArgs );
			aSQL.delete( "WCCard_Batch", "CardID=?", getCardIDArgs );
			aSQL.delete( "WCCardField_Batch", "CardID=?", getCardIDArgs );
		}
		if( getIsAutoClose ) {
			WCXF_Utility.closeDatabase( aContext );
		}
	}
	
	/**
	 * The display name goes to GroupNameExt. GroupName gets the name plus the current
	 * milliseconds, so two groups with the same display name still differ, e.g. "Work" + 1234
	 * gives "Work1234". Returns the insert row id, or -1 if the insert fails. Returns 0 when
	 * aObject is null or no database is available.
	 */
	public static long insertGroupRecord(Context aContext, SQLiteDatabase aSQL, GroupInfo aObject) {
		long rtnNum = 0;
		if (aObject != null) {
			boolean getIsAutoClose = false;
			if (aSQL == null) {
				getIsAutoClose = true;
				aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
			}
			if (aSQL != null) {
				ContentValues getValues = new ContentValues();

				String getUnique = aObject.mGroupName + new Date().getTime();
				getValues.put("GroupName", getUnique);
				getValues.put("GroupNameExt", aObject.mGroupName);		
				getValues.put("GroupID", aObject.mGroupID);
				rtnNum = aSQL.insert("WCGroup", null, getValues);
				
				// The database is closed only when this method opened it. A caller-supplied handle
				// stays open.
				if (getIsAutoClose) {
					WCXF_Utility.closeDatabase(aContext);
				}
			}
		}

		return rtnNum;
	}
	
	/**
	 * Refreshes Global.mGroupList before scanning it. The floor of 100 (Unfiled) means the result
	 * is at least 101. For example, custom IDs 101 and 105 give 106.
	 */
	public static int getMaxGroupID(Context aContext, SQLiteDatabase aSQL) {
		Global getGlobal = (Global) aContext.getApplicationContext();
		WCXF_Utility.queryGroupRecord( aContext, aSQL, false );
		
		int getMaxGroupID = 100;
		for( GroupInfo ptrGroupInfo : getGlobal.mGroupList ) {
			if( ptrGroupInfo.mGroupID >= getMaxGroupID ) {
				getMaxGroupID = ptrGroupInfo.mGroupID;
			}
		}
		return (getMaxGroupID + 1);
	}
	
	/**
	 * Uses only the already-open Global.mSQL. Returns 0 when it is null or when the query throws.
	 * A card in several groups has several WCCard rows, so DISTINCT keeps All (1) from counting it
	 * more than once.
	 */
	public static long getRecordNumber(Context aContext, int aGroupID) {
		long rtnRecordNumber = 0;
		Global getGlobal = (Global) aContext.getApplicationContext();
		SQLiteDatabase getSQL = getGlobal.mSQL;
		try {
			if (getSQL != null) {
				if (aGroupID == 1) {
					rtnRecordNumber = DatabaseUtils.longForQuery(getGlobal.mSQL,
							"SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
				} else {
					rtnRecordNumber = DatabaseUtils.longForQuery(
							getGlobal.mSQL,
							"SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE WCCard.GroupID = "
									+ aGroupID, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnRecordNumber;
	}

	/**
	 * Keeps GroupID and regenerates the timestamped GroupName. Returns the number of rows updated,
	 * or 0 when aObject is null or no database is available.
	 */
	public static long updateGroupRecord(Context aContext,
			SQLiteDatabase aSQL, GroupInfo aObject) {
		long rtnNum = 0;
		if (aObject != null) {
			boolean getIsAutoClose = false;
			if (aSQL == null) {
				getIsAutoClose = true;
				aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
			}
			if (aSQL != null) {
				ContentValues getValues = new ContentValues();

				String getUnique = aObject.mGroupName
						+ new Date().getTime();
				getValues.put("GroupName", getUnique);
				getValues.put("GroupNameExt", aObject.mGroupName);
				
				rtnNum = aSQL.update("WCGroup", getValues, "GroupID="
						+ aObject.mGroupID, null);

				if (getIsAutoClose) {
					WCXF_Utility.closeDatabase(aContext);
				}
			}
		}

		return rtnNum;
	}
	
	/**
	 * WCCard holds one row per card and group. After the group row is removed, each of its cards
	 * either has that row moved to Unfiled (100) or has the row deleted. When the group held
	 * cards, the return value ends up as the count from the last card update or delete.
	 */
	public static long deleteGroupRecord(Context aContext,
			SQLiteDatabase aSQL, GroupInfo aObject) {
		long rtnNum = 0;
		boolean getIsAutoClose = false;
		if (aObject != null) {
			if (aSQL == null) {
				aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
				getIsAutoClose = true;
			}
			if (aSQL != null) {
				rtnNum = aSQL.delete("WCGroup", "GroupID=" + aObject.mGroupID,
						null);
				
				// Card IDs are collected and the cursor closed before any WCCard row is changed,
				// so the loop never reads rows it is rewriting.
				List<String> getCardIDArray = new ArrayList<String>();
				Cursor getCursor = aSQL.rawQuery("SELECT CardID FROM WCCard WHERE WCCard.GroupID = " + aObject.mGroupID, null);
				while (getCursor != null && getCursor.moveToNext()) {
					getCardIDArray.add(getCursor.getString(getCursor.getColumnIndex("CardID")));
				}
				if (getCursor != null) {
					getCursor.close();
				}

				for (String ptrCardID : getCardIDArray) {
					getCursor = aSQL.rawQuery("SELECT GroupID FROM WCCard WHERE WCCard.CardID = \"" + ptrCardID+"\"", null);					
					if (getCursor != null && getCursor.getCount() > 1) {
						int nCountTag = 0;
						while (getCursor.moveToNext()) {																					
							String getGroupID = getCursor.getString(0);
							if (getGroupID.equals(String.valueOf(3))) {		// tag 3 is Unverified								
								nCountTag++;
							}else if(getGroupID.equals(String.valueOf(2))){	// tag 2 is Favorites
								nCountTag++;
							}
						}
						
						// This holds when every other row of the card is Favorites or Unverified.
						// The card would then be left with no ordinary group, so it moves to
						// Unfiled. If some other row belongs to a different group, this row is
						// simply deleted.
						if (nCountTag == getCursor.getCount() - 1) {
							// back to unfilled
							ContentValues getValues = new ContentValues();
							getValues.put("GroupID", 100);
							rtnNum = aSQL.update("WCCard", getValues, "CardID=\"" + ptrCardID+ "\" AND GroupID="+ aObject.mGroupID, null);
						} else {
							// Delete card record
							rtnNum = aSQL.delete("WCCard", "CardID=\"" + ptrCardID+ "\" AND GroupID="+ aObject.mGroupID, null);
						}
					} else {						
						// back to unfilled
						ContentValues getValues = new ContentValues();
						getValues.put("GroupID", 100);
						rtnNum = aSQL.update("WCCard", getValues, "CardID=\"" + ptrCardID+ "\" AND GroupID="+ aObject.mGroupID, null);
					}
					
					if (getCursor != null) {
						getCursor.close();
					}
				}

				if (getIsAutoClose) {
					WCXF_Utility.closeDatabase(aContext);
				}
			}
		}

		return rtnNum;
	}

	/**
	 * Check is a number or a string
	 * 
	 * @param aInput
	 * 
	 * @return true is number
	 */
	public static boolean checkIfNumber(String aInput) {
		// Only values within int range count. null, " 5" and "2147483648" give false, while "+5"
		// and "-5" give true.
		boolean getIsNumber = false;
		try {
			Integer.parseInt(aInput);
			getIsNumber = true;
		} catch (NumberFormatException aException) {
		}

		return getIsNumber;
	}
	
	/**
	 * Fixed groups 2..7 map to fixed English names. All (1) and Unfiled (100) map to null, so they
	 * carry no group name. Other IDs are looked up in WCGroup.
	 */
	public static String queryExportGroupName(Context aContext, String aGroupID) {
		String getGroupName = null;
		if(aGroupID != null && checkIfNumber(aGroupID) ) {
			int getGroupID = Integer.valueOf( aGroupID );
			if (getGroupID == 1) {
				getGroupName = null;
			} else if (getGroupID == 100) {
				getGroupName = null;
			} else if (getGroupID == 2) {
				getGroupName = "Favorites";
			} else if (getGroupID == 3) {
				getGroupName = "Unverified";
			} else if (getGroupID == 4) {
				getGroupName = "My Contacts";
			} else if (getGroupID == 5) {
				getGroupName = "Firends";
			} else if (getGroupID == 6) {
				getGroupName = "Family";
			} else if (getGroupID == 7) {
				getGroupName = "Coworkers";
			} else {
				SQLiteDatabase mySQL = getSQLiteDatabase( aContext, false );
				if( mySQL != null ) {
					Cursor getCursor = mySQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null );
					if( getCursor != null  ) {
						// If the group exists
						if( getCursor.getCount() == 1 ) {
							getCursor.moveToNext();
							// Reads the third column of WCGroup, so this depends on the table's
							// column order.
							getGroupName = getCursor.getString( 2 );
						}
						getCursor.close();
					}
				}
			}
		}
		return getGroupName;
	}

	/**
	 * True when at least one WCGroup row has this ID.
	 */
	public static boolean queryGroupExist( Context aContext, SQLiteDatabase aSQL, int aGroupID )
	{
		boolean rtnIsExist = false;
		if( aSQL == null ) {
			aSQL = getSQLiteDatabase(aContext, false);
		}
		if( aSQL != null ) {
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null);
			if (getCursor != null) {
				if (getCursor.getCount() > 0) {
					rtnIsExist = true;
					getCursor.close();
				} else {
					getCursor.close();
				}
			}
		}
		
		return rtnIsExist;
	}
	
	/**
	 * Returns localized names for the fixed IDs and WCGroup's third column for others. Returns
	 * null for a non-numeric ID or when the lookup finds no row or more than one.
	 */
	public static String queryGroupName(Context aContext, SQLiteDatabase aSQL, String aGroupID) {
		String getGroupName = null;
		if(aGroupID != null && checkIfNumber(aGroupID) ) {
			int getGroupID = Integer.valueOf( aGroupID );
			if (getGroupID == 1) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
			} else if (getGroupID == 100) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
			} else if (getGroupID == 2) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
			} else if (getGroupID == 3) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
			} else if (getGroupID == 4) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
			} else if (getGroupID == 5) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
			} else if (getGroupID == 6) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
			} else if (getGroupID == 7) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
			} else {
				if( aSQL == null ) {
					aSQL = getSQLiteDatabase( aContext, false );
				}
				if( aSQL != null ) {
					Cursor getCursor = aSQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null );
					if( getCursor != null  ) {
						// If the group exists
						if( getCursor.getCount() == 1 ) {
							getCursor.moveToNext();
							getGroupName = getCursor.getString( 2 );
						}
						getCursor.close();
					}
				}
			}
		}
		return getGroupName;
	}
	
	/**
	 * Matches on the display name in GroupNameExt and reads GroupID from the first column. Returns
	 * -1 when no row matches or when more than one does.
	 */
	public static int queryGroupID(Context aContext, SQLiteDatabase aSQL, String aGroupName) {
		int getGroupID = -1;
		if( aSQL == null ) {
			aSQL = getSQLiteDatabase( aContext, false );
		}
		if( aSQL != null ) {
			String []getName={ aGroupName };
			Cursor getCursor = aSQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupNameExt=?", getName );
			if( getCursor != null  ) {
				// If the group exists
				if( getCursor.getCount() == 1 ) {
					getCursor.moveToNext();
					getGroupID = getCursor.getInt( 0 );
				}
				getCursor.close();
			}
		}
		return getGroupID;
	}
	
	/**
	 * Order of the result is the base groups 1,2,3,100 in GroupID order, then 4..7, then custom
	 * groups by name. The four base groups are added together whenever aAll, aUnfield or
	 * aUnverified is set, and are all left out otherwise. Returns null when no database is
	 * available.
	 */
	public static ArrayList<GroupInfo> queryGroupRecordList(Context aContext,
			boolean aAll, boolean aUnfield, boolean aFavorites,
			boolean aUnverified) {
		SQLiteDatabase mySQL = getSQLiteDatabase(aContext, false);
		if (mySQL != null) {
			ArrayList<GroupInfo> rtnGroupList = new ArrayList<GroupInfo>();

			Cursor getCursor = mySQL.rawQuery(
					"SELECT * FROM WCGroup ORDER BY GroupID COLLATE NOCASE ASC", null);

			// default group
			ArrayList<GroupInfo> getDefaultGroupList = new ArrayList<GroupInfo>();
			ArrayList<GroupInfo> getGamilGroupList = new ArrayList<GroupInfo>();

			while (getCursor != null && getCursor.moveToNext()) {
				GroupInfo object = new GroupInfo();
				if (object != null) {
					object.mGroupID = getCursor.getInt(getCursor
							.getColumnIndex("GroupID"));
					object.mGroupName = getCursor.getString(getCursor
							.getColumnIndex("GroupNameExt"));

					if( object.mGroupID == 1 // All
					    || object.mGroupID == 100 // Unfield
					    || object.mGroupID == 2 // Favorites
					    || object.mGroupID == 3 // Unverified
					    ) {
						if (object.mGroupID == 1) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
						} else if (object.mGroupID == 100) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
						} else if (object.mGroupID == 2) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
						} else if (object.mGroupID == 3) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
						}

						object.mDefault = true;
						if (aAll) {
							getDefaultGroupList.add(object);
						} else if (aUnfield) {
							getDefaultGroupList.add(object);
						} else if (aUnverified) {
							getDefaultGroupList.add(object);
						}
					} else if( object.mGroupID == 4 // My Contacts
						       || object.mGroupID == 5 // Firends
						       || object.mGroupID == 6 // Family
						       || object.mGroupID == 7  // Coworkers
						       ) {
						if (object.mGroupID == 4) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
						} else if (object.mGroupID == 5) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
						} else if (object.mGroupID == 6) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
						} else if (object.mGroupID == 7) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
						}
						object.mDefault = true;
						getGamilGroupList.add(object);
					}
				}
			}

			if (getCursor != null) {
				getCursor.close();
			}

			for (GroupInfo ptrGroupInfo : getDefaultGroupList) {
				rtnGroupList.add(ptrGroupInfo);
			}
			for (GroupInfo ptrGroupInfo : getGamilGroupList) {
				rtnGroupList.add(ptrGroupInfo);
			}

			getCursor = mySQL.rawQuery(
					"SELECT * FROM WCGroup ORDER BY GroupNameExt COLLATE NOCASE ASC",
					null);
			while (getCursor != null && getCursor.moveToNext()) {
				GroupInfo object = new GroupInfo();
				if (object != null) {
					object.mGroupID = getCursor.getInt(getCursor
							.getColumnIndex("GroupID"));
					object.mGroupName = getCursor.getString(getCursor
							.getColumnIndex("GroupNameExt"));
					if (object.mGroupID != 1 && object.mGroupID != 100
							&& object.mGroupID != 2 && object.mGroupID != 3) {
						if ( object.mGroupID != 4  
								&& object.mGroupID != 5
								&& object.mGroupID != 6
								&& object.mGroupID != 7) {
							object.mDefault = false;
							rtnGroupList.add(object);
						}
					}
				}
			}

			if (getCursor != null) {
				getCursor.close();
			}

			return rtnGroupList;
		}

		return null;
	}

	/**
	 * Joins the names of the card's groups with commas, in WCCard row order. A comma is added for
	 * every row after the first even if its group has no WCGroup row. For example, groups 2, 999
	 * (missing) and 6 give "Favorites,,Family". A card with no rows gives "".
	 */
	public static String queryDisplayGroupRecord(Context aContext, String aCardID) {
		String rtnDisplayGroup = "";
		SQLiteDatabase mySQL = getSQLiteDatabase( aContext, false );
		if( mySQL != null ) {
			Cursor getCursor1 = mySQL.rawQuery( "SELECT * FROM WCCard WHERE CardID=?", new String[] { String.valueOf( aCardID ) } );
			while ( getCursor1 != null && getCursor1.moveToNext() ) {
				if( getCursor1.getPosition() != 0 ) {
					rtnDisplayGroup += ",";
				}
				int getGroupID = getCursor1.getInt( getCursor1.getColumnIndex( "GroupID" ) );
				Cursor getCursor = mySQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupID="+getGroupID, null );
				while ( getCursor != null && getCursor.moveToNext() ) {
					String getGroupName = new String();
					if( getGroupID == 1 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
					} else if( getGroupID == 100 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
					} else if( getGroupID == 2 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
					} else if( getGroupID == 3 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
					} else if( getGroupID == 4 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
					} else if( getGroupID == 5 ) {						
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
					} else if( getGroupID == 6 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
					} else if( getGroupID == 7 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
					} else {
						getGroupName = getCursor.getString(getCursor.getColumnIndex("GroupNameExt"));
					}
					rtnDisplayGroup += getGroupName;
				}
				if(getCursor != null){
					getCursor.close();
				}
			}
			if (getCursor1 != null) {
				getCursor1.close();
			}
		}
		return rtnDisplayGroup;
	}
	
	/**
	 * Rebuilds Global.mGroupList from WCGroup. Placeholder entries are added first so that set()
	 * can put each fixed group at a fixed index without an IndexOutOfBoundsException. Without
	 * aIsGoneUnverified the 8 slots are 1,2,100,3,4,5,6,7. With it, groups 1,2,100,3 are dropped
	 * and 4..7 take slots 0..3. A fixed group with no row leaves its placeholder in place. Custom
	 * groups follow in case-insensitive GroupNameExt order. Returns the WCGroup row count, which
	 * can differ from the list size.
	 */
	public static int queryGroupRecord(Context aContext,
			SQLiteDatabase aSQL, boolean aIsGoneUnverified) {
		int rtnNum = 0;
		Global getGlobal = (Global) aContext.getApplicationContext();

		if (getGlobal.mGroupList != null) {
			getGlobal.mGroupList.clear();
		}

		if (aSQL == null) {
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		}
		if (aSQL != null) {
			Cursor getCursor = aSQL.rawQuery(
					"SELECT * FROM WCGroup ORDER BY GroupNameExt COLLATE NOCASE ASC",
					null);
			if (getCursor != null) {
				rtnNum = getCursor.getCount();	
				if(aIsGoneUnverified){
					for (int i = 0; i < 4; i++) {
						GroupInfo object = new GroupInfo();
						getGlobal.mGroupList.add(object);
					}
				}else{
					for (int i = 0; i < 8; i++) {
						GroupInfo object = new GroupInfo();
						getGlobal.mGroupList.add(object);
					}
				}										
				while (getCursor.moveToNext()) {
					GroupInfo object = new GroupInfo();
					if (object != null) {
						object.mGroupID = getCursor.getInt(getCursor
								.getColumnIndex("GroupID"));
						object.mGroupName = getCursor.getString(getCursor
								.getColumnIndex("GroupNameExt"));
						if (object.mGroupID == 1) { // All
							if(!aIsGoneUnverified){
								object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
								object.mDefault = true;
								getGlobal.mGroupList.set(0, object);								
							}
						} else if (object.mGroupID == 2) { // Favorites
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(1, object);
							}							
							
						} else if (object.mGroupID == 100) { // Unfield
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(2, object);
							}							
							
						} else if (object.mGroupID == 3) { // Unverified
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(3, object);
							}							
						} else if (object.mGroupID == 4) { // My Contacts
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(4, object);
							}else{
								getGlobal.mGroupList.set(0, object);
							}							
						}else if (object.mGroupID == 5) { // Firends
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(5, object);
							}else{
								getGlobal.mGroupList.set(1, object);
							}														
						}else if (object.mGroupID == 6) { // Family
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(6, object);
							}else{
								getGlobal.mGroupList.set(2, object);
							}														
						}else if (object.mGroupID == 7) { // Coworkers
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(7, object);
							}else{
								getGlobal.mGroupList.set(3, object);
							}							
						}else {
							object.mDefault = false;
							getGlobal.mGroupList.add(object);
						}
					}
				}

				getCursor.close();
			}
		}

		return rtnNum;
	}
}
