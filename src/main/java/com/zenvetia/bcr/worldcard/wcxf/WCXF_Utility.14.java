package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Static helpers over the shared SQLite handle kept on the application's Global object, plus
 * character tests used for sorting and indexing card names.
 */
public class WCXF_Utility {
	
	/**
	 * Returns true if the card is already a favorite, and false only when no database is available
	 * or the insert fails. Favorites are the WCCard rows with GroupID 2.
	 */
	public static boolean addFavorites(Context aContext, WCXF_CardModel aCardModel) {
		boolean rtn = true;
		
		SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(aContext, false);
		if(db != null) {

			Cursor c = db.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID=2",
					new String[] {String.valueOf(aCardModel.mWCCardInfo.mCardID)});
			if(c != null && c.getCount() > 0) {
				c.close();
				//already exist
			} else {
				if(c != null) {
					c.close();
				}
				
				WCXF_CardModel.WCCardInfo card = aCardModel.mWCCardInfo;
				if(card != null) {
					ContentValues values = new ContentValues();
					values.put("GroupID", 2);
					values.put("CardID", card.mCardID);
					values.put("DisplayName", card.mDisplayName);
					values.put("FirstName", card.mFirstName);
					values.put("LastName", card.mLastName);
					values.put("DisplayCompany", card.mDisplayCompany);
					values.put("DisplayAddress", card.mDisplayAddress);
					values.put("DisplayGPS", card.mDisplayGPS);
					values.put("FirstNameSectionTitle", card.mFirstNameSectionTitle);
					values.put("LastNameSectionTitle", card.mLastNameSectionTitle);
					values.put("CompanySectionTitle", card.mCompanySectionTitle);
// value 可能的格式     2015-01-19T03:54:36.42Z
//                       --> 最後要加上Z代表 UTC 
                                     
					if (null != card.mCreateTime) {
						if(card.mCreateTime.length() > 0){
							if( !card.mCreateTime.endsWith("Z") ){
								// For example, "2015-01-19 03:54:36.42" is stored as
								// "2015-01-19T03:54:36.42Z". Null or empty times leave the column
								// unset.
								values.put("CreateTime", card.mCreateTime.replace(' ', 'T')+"Z");
							}
							else{
								values.put("CreateTime", card.mCreateTime.replace(' ', 'T'));
							}
						}
					}
					if (null != card.mModifiedTime) {
						if( card.mModifiedTime.length() > 0){
        						if( !card.mModifiedTime.endsWith("Z") ){
							values.put("ModifiedTime", card.mModifiedTime.replace(' ', 'T')+"Z");
						}
						else{
							values.put("ModifiedTime", card.mModifiedTime.replace(' ', 'T'));
						}
					}
					}
					if (null != card.mRecognizedTime) {
						if(card.mRecognizedTime.length() > 0){
							if( !card.mRecognizedTime.endsWith("Z")){
								values.put("RecognizedTime", card.mRecognizedTime.replace(' ', 'T')+"Z");
							}
							else{
								values.put("RecognizedTime", card.mRecognizedTime.replace(' ', 'T'));
							}
                    }
					}
					values.put("FrontRecogLang", card.mCardFrontRecogLang);
					values.put("RearRecogLang", card.mCardRearRecogLang);
					Long lRef = db.insert("WCCard", null, values);
					// This only clears the writable flag. The shared connection stays open for
					// later calls.
					WCXF_Utility.closeDatabase(aContext);
					if (lRef == -1)	rtn = false;
					
				}
			}
		} else {
			rtn = false;
		}
		
		return rtn;
	}

	/**
	 * A null aSQL makes this fetch the shared handle. The handle is never closed here, so callers
	 * can pass their own and keep using it.
	 */
	public static boolean queryFavorites(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		boolean rtn = false;
		if(aSQL == null) {
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		} 
		
		if(aSQL != null) {
			Cursor c = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID=2",
					new String[] {String.valueOf(aCardID)});
			if(c != null) {
				if(c.getCount() > 0) {
					c.close();
					rtn = true;
				} else {
					c.close();
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Returns one GroupID string per row for the card, or an empty list if there are none.
	 */
	public static ArrayList<String> queryGroupList(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		ArrayList<String> rtn = new ArrayList<String>();
		
		if(aSQL == null) {
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		} 
		
		if(aSQL != null) {
			Cursor c = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] {String.valueOf(aCardID)});
			while(c != null && c.moveToNext()) {
				int groupId = c.getInt(c.getColumnIndex("GroupID"));
				rtn.add(String.valueOf(groupId));
			}
			
			if(c != null) {
				c.close();
			}
		}
		return rtn;
	}

	 
	/**
	 * The favorite row is deleted only when the card has more than one row. A card whose only row
	 * is in GroupID 2 is left alone. Returns the number of rows deleted, otherwise 0.
	 */
	public static long deleteFavorites(Context aContext, String aCardID) {
		long lRef = 0;
		SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(aContext, true);
		if(db != null) {
			Cursor c = db.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] {String.valueOf(aCardID)});
			if(c != null) {
				if(c.getCount() > 1) {
			    	lRef = db.delete("WCCard", "CardID=? AND GroupID=2", new String[] {String.valueOf(aCardID)}); 
				}
			}
			if(c != null) {
				c.close();
			}
			closeDatabase(aContext);
		}
	    return lRef;
	}
	
    /**
     * Returns the index of the first field matching both type and order, or -1 if there is none or
     * the list is null.
     */
    public static int getHaveFieldByType(LinkedList<WCCardField> aFieldList, int aFieldType, int aFieldOrder) {
		int rtn = -1;
		if(aFieldList != null) {
			int len = aFieldList.size();
			for(int i=0;i<len;i++) {
				if(aFieldList.get(i).mFieldType == aFieldType) {
					if(aFieldList.get(i).mFieldOrder == aFieldOrder) {
						rtn = i;
						break;
					}
				}
			}
		}
		return rtn;
	}
    
	/**
	 * Folds small, voiced, katakana and half-width kana onto the plain hiragana of their row. For
	 * example, 'ガ' and 'ｶ' both give 'か'. Any other character is returned unchanged.
	 */
	public static char getHiraganaIndex(char aPhonetic) {
		char rtn = aPhonetic;
		String kana = String.valueOf(aPhonetic);
		
	    if("ぁ|あ|ァ|ア|ｧ|ｱ".contains(kana)) {
			rtn = 'あ';
		} else if("ぃ|い|ィ|イ|ｨ|ｲ".contains(kana)) {
			rtn = 'い';
		} else if("ぅ|う|ゔ|ゥ|ウ|ｩ|ｳ".contains(kana)) {
			rtn = 'う';
		} else if("ぇ|え|ェ|エ|ｪ|ｴ".contains(kana)) {
			rtn = 'え';
		} else if("ぉ|お|ォ|オ|ｫ|ｵ".contains(kana)) {
			rtn = 'お';
		} else if("か|が|カ|ガ|ｶ".contains(kana)) {
			rtn = 'か';
		} else if("き|ぎ|キ|ギ|ｷ".contains(kana)) {
			rtn = 'き';
		} else if("く|ぐ|ク|グ|ｸ".contains(kana)) {
			rtn = 'く';
		} else if("け|げ|ケ|ゲ|ｹ".contains(kana)) {
			rtn = 'け';
		} else if("こ|ご|コ|ゴ|ｺ".contains(kana)) {
			rtn = 'こ';
		} else if("さ|ざ|サ|ザ|ｻ".contains(kana)) {
			rtn = 'さ';
		} else if("し|じ|シ|ジ|ｼ".contains(kana)) {
			rtn = 'し';
		} else if("す|ず|ス|ズ|ｽ".contains(kana)) {
			rtn = 'す';
		} else if("せ|ぜ|セ|ゼ|ｾ".contains(kana)) {
			rtn = 'せ';
		} else if("そ|ぞ|ソ|ゾ|ｿ".contains(kana)) {
			rtn = 'そ';
		} else if("た|だ|タ|ダ|ﾀ".contains(kana)) {
			rtn = 'た';
		} else if("ち|ぢ|チ|ヂ|ﾁ".contains(kana)) {
			rtn = 'ち';
		} else if("っ|つ|づ|ッ|ツ|ヅ|ｯ|ﾂ".contains(kana)) {
			rtn = 'つ';
		} else if("て|で|テ|デ|ﾃ".contains(kana)) {
			rtn = 'て';
		} else if("と|ど|ト|ド|ﾄ".contains(kana)) {
			rtn = 'と';
		} else if("な|ナ|ﾅ".contains(kana)) {
			rtn = 'な';
		} else if("に|ニ|ﾆ".contains(kana)) {
			rtn = 'に';
		} else if("ぬ|ヌ|ﾇ".contains(kana)) {
			rtn = 'ぬ';
		} else if("ね|ネ|ﾈ".contains(kana)) {
			rtn = 'ね';
		} else if("の|ノ|ﾉ".contains(kana)) {
			rtn = 'の';
		} else if("は|ば|ぱ|ハ|バ|パ|ﾊ".contains(kana)) {
			rtn = 'は';
		} else if("ひ|び|ぴ|ヒ|ビ|ピ|ﾋ".contains(kana)) {
			rtn = 'ひ';
		} else if("ふ|ぶ|ぷ|フ|ブ|プ|ﾌ".contains(kana)) {
			rtn = 'ふ';
		} else if("へ|べ|ぺ|ヘ|ベ|ペ|ﾍ".contains(kana)) {
			rtn = 'へ';
		} else if("ほ|ぼ|ぽ|ホ|ボ|ポ|ﾎ".contains(kana)) {
			rtn = 'ほ';
		} else if("ま|マ|ﾏ".contains(kana)) {
			rtn = 'ま';
		} else if("み|ミ|ﾐ".contains(kana)) {
			rtn = 'み';
		} else if("む|ム|ﾑ".contains(kana)) {
			rtn = 'む';
		} else if("め|メ|ﾒ".contains(kana)) {
			rtn = 'め';
		} else if("も|モ|ﾓ".contains(kana)) {
			rtn = 'も';
		} else if("ゃ|や|ャ|ヤ|ﾔ".contains(kana)) {
			rtn = 'や';
		} else if("ゅ|ゆ|ュ|ユ|ｭ".contains(kana)) {
			rtn = 'ゆ';
		} else if("ょ|よ|ョ|ヨ|ｮ".contains(kana)) {
			rtn = 'よ';
		} else if("ら|ラ|ﾗ".contains(kana)) {
			rtn = 'ら';
		} else if("り|リ|ﾘ".contains(kana)) {
			rtn = 'り';
		} else if("る|ル|ﾙ".contains(kana)) {
			rtn = 'る';
		} else if("れ|レ|ﾚ".contains(kana)) {
			rtn = 'れ';
		} else if("ろ|ロ|ﾛ".contains(kana)) {
			rtn = 'ろ';
		} else if("ゎ|わ|ヮ|ワ|ﾜ".contains(kana)) {
			rtn = 'わ';
		} else if("ゐ|ヰ".contains(kana)) {	
			rtn = 'ゐ';
		} else if("ゑ|ヱ".contains(kana)) {	
			rtn = 'ゑ';
		} else if("を|ヲ|ｦ".contains(kana)) {	
			rtn = 'を';
		} else if("ん|ン|ﾝ".contains(kana)) {
			rtn = 'ん';
		}

		return rtn;
	}
	/**
	 * Checks only the first char, against CJK ideograph and compatibility ranges. A char is one
	 * UTF-16 unit, so characters outside the BMP never match.
	 */
	public static boolean isCString(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			int c = aFieldValue.charAt(0);
			if((c >= 0x3400 && c <= 0x4db5) || (c >= 0x4e00 && c <= 0x9fbb) ||
					(c >= 0xf900 && c <= 0xfa2d) || (c >= 0xfa30 && c <= 0xfa6a) ||
					(c >= 0xfa70 && c <= 0xfad9)) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Unlike isCJKString, this scans every char. It is true if any char is an ideograph, kana,
	 * half-width kana or Hangul, bopomofo or Hangul jamo.
	 */
	public static boolean hasCJKString(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			int len = aFieldValue.length();
			for(int i=0;i<len;i++) {
				int c = aFieldValue.charAt(i);
				if((c >= 0x3400 && c <= 0x4db5) || (c >= 0x4e00 && c <= 0x9fbb) ||
						(c >= 0xf900 && c <= 0xfa2d) || (c >= 0xfa30 && c <= 0xfa6a) ||
						(c >= 0xfa70 && c <= 0xfad9) || (c >= 0xff66 && c <= 0xff9d) ||
						(c >= 0xffa1 && c <= 0xffdc) || (c >= 0x3100 && c <= 0x312f) ||
						(c >= 0x3040 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) ||
						(c >= 0xac00 && c <= 0xd7af) || (c >= 0x1100 && c <= 0x11ff) ||
						(c >= 0x3130 && c <= 0x318f)) {
					rtn = true;
					break;
				}
			}
			
		}
		return rtn;
	}
	/**
	 * Same ranges as hasCJKString, but only the first char is tested.
	 */
	public static boolean isCJKString(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			char c = aFieldValue.charAt(0);
			if((c >= 0x3400 && c <= 0x4db5) || (c >= 0x4e00 && c <= 0x9fbb) ||
					(c >= 0xf900 && c <= 0xfa2d) || (c >= 0xfa30 && c <= 0xfa6a) ||
					(c >= 0xfa70 && c <= 0xfad9) || (c >= 0xff66 && c <= 0xff9d) ||
					(c >= 0xffa1 && c <= 0xffdc) || (c >= 0x3100 && c <= 0x312f) ||
					(c >= 0x3040 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) ||
					(c >= 0xac00 && c <= 0xd7af) || (c >= 0x1100 && c <= 0x11ff) ||
					(c >= 0x3130 && c <= 0x318f)) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Only the first char is tested: kana, katakana extensions, or a Hangul syllable.
	 */
	public static boolean isJKPhonetic(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			char c = aFieldValue.charAt(0);
			if((c >= 0x3040 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) ||
					(c >= 0xac00 && c <= 0xd7af)) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Strips legal-entity titles from the start, then from the end, and repeats each pass until
	 * nothing more matches. replace removes every occurrence, so "株式会社ABC株式会社" becomes "ABC". Null
	 * or empty input is returned as is.
	 */
	public static String getTrimCompany(String aFieldValue) {
		if(aFieldValue != null && aFieldValue.length() > 0) {
			String title[] = {"株式会社", "有限会社", "財団法人", "社団法人", "学校法人", "宗教法人",
					"合資会社", "合名会社", "相互会社", "医療法人", "独立行政法人", "社団法人",
					"農業協同組合", "農事組合法人", "(株)", "(有)", "(財)", "(資)", "(名)", "(社)", "(協)", "(農)",
					"（株）", "（有）", "（財）", "（資）", "（名）", "（社）", "（協）", "（農）",
					"\u3231", "\u3232", "\u3236", "\u323e", "\u3234", "\u3233", "\u323f"
					};
			
			do {
				int len = title.length;
				int i;
				boolean isReplace = false;
				for(i=0;i<len;i++) {
					if(aFieldValue.startsWith(title[i])) {
						aFieldValue = aFieldValue.replace(title[i], "");
						isReplace = true;
					}
				}
				if(isReplace == false) {
					break;
				}
			} while(true);
			
			do {
				int len = title.length;
				int i;
				boolean isReplace = false;
				for(i=0;i<len;i++) {
					if(aFieldValue.endsWith(title[i])) {
						aFieldValue = aFieldValue.replace(title[i], "");
						isReplace = true;
					}
				}
				if(isReplace == false) {
					break;
				}
			} while(true);		

		}
		
		return aFieldValue;
	}
	/**
	 * Synchronized so only one thread can open the shared handle at a time. The result is null
	 * while a restore is running or if the open failed.
	 */
	static public synchronized SQLiteDatabase getSQLiteDatabase(Context aContext, boolean aIsWriteable) {
		
		final Global g = (Global) aContext.getApplicationContext();
		
		// 寫入時設定可寫旗標
		if(aIsWriteable == true) {
			// The flag is set before opening, and closeDatabase clears it.
			g.mIsCloseWritable = true;
		}
		
		openDatabase(aContext);
		return g.mSQL;
	}
	static public void openDatabase(Context aContext) {
		
		final Global g = (Global) aContext.getApplicationContext();
		
		// While a restore is in progress nothing is opened, so g.mSQL stays as it is.
		if(g.mIsRestore) {
			
		} else {
			// Opening happens only once, until closeDatabaseBatch resets the helper to null.
			if(g.mMyOpenHelper == null) { 
				g.mMyOpenHelper = new MySQLiteOpenHelper(aContext);
				
				if(g.mSQL == null) {
					try {
						g.mSQL = g.mMyOpenHelper.getReadableDatabase();
					} catch (IllegalStateException e) {
						Log.i("CardApp", "IllegalStateException=" + e.getMessage());
					} catch (SQLiteException e){
						Log.i("CardApp", "SQLiteException=" + e.getMessage());
					}
				}
				
				// When the settings table is empty, it is treated as a first run. Settings are
				// seeded, then groups and fields are upgraded on the new handle.
				if(MySettingUtility.queryMySettingCount(aContext, null) == 0) {
					MySettingUtility.initMySetting(aContext, null);
					upgradeContactGroup(aContext, g.mSQL);
					updateDatabaseField(aContext, g.mSQL);
				}
				
			}
		}
	} 
	/**
	 * Fully closes and nulls the connection and helper, so the next getSQLiteDatabase call reopens
	 * them.
	 */
	static public void closeDatabaseBatch(Context aContext) {
		final Global g = (Global) aContext.getApplicationContext();
		g.mIsCloseWritable = false;
		if(g.mSQL != null) {
			g.mSQL.close();
			g.mSQL = null;
		}
		if(g.mMyOpenHelper != null) {
			g.mMyOpenHelper.close();
			g.mMyOpenHelper = null;
		}
	}
	static public void closeDatabase(Context aContext) {
	    	final Global g = (Global) aContext.getApplicationContext();
	    	g.mIsCloseWritable = false;
	}
	static public int deleteCardOnBatchTable(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		int rtn = 0;
		boolean isLocalSQL = false;
		if(aSQL == null) {
			isLocalSQL = true;
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
		}
		
		rtn = aSQL.delete("WCCard_Batch", "CardID=?", new String[] {String.valueOf(aCardID)});
				
		// Only a handle fetched here is released. A caller's handle is left to the caller.
		if(isLocalSQL == true) {
			WCXF_Utility.closeDatabase(aContext);
		}
		
		return rtn;
	}  
}
