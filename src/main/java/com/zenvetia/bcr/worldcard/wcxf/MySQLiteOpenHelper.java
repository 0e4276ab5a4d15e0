/*
 * Creates and migrates the SQLite schema for stored cards, their fields, groups, batch-recognition
 * records, contact and photo sync records, and settings. The constructors pass a database name and
 * schema version to SQLiteOpenHelper, which default to "worldcard.sqlite" and version 4. The
 * platform then calls onCreate for a new database file, or onUpgrade when the stored version is
 * lower. onCreate builds the whole current schema at once, while onUpgrade adds only what each
 * older version lacks, so every path ends with the same tables and columns.
 */
package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * A table or column added to these statements for new installs also needs a matching statement
	 * in onUpgrade for existing databases.
	 */
	private static final String CREATE_CARD_TABLE = "CREATE TABLE WCCard (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, GroupID INTEGER, DisplayName TXET, FirstName TXET, LastName TXET, DisplayCompany TXET, DisplayAddress TXET, DisplayGPS TXET, FirstNameSectionTitle TEXT, LastNameSectionTitle TEXT, CompanySectionTitle TEXT, CreateTime TEXT, ModifiedTime TEXT, RecognizedTime TEXT, FrontRecogLang INTEGER, RearRecogLang INTEGER);";
	private static final String CREATE_CARD_FIELD_TABLE = "CREATE TABLE WCCardField (CardID TEXT, FieldID INTEGER UNIQUE PRIMARY KEY, FieldSource INTEGER, FieldType INTEGER, FieldSubtype INTEGER, FieldOrder INTEGER, MainField BOOLEAN , FieldValue TEXT, Data1 TEXT, Data2 TEXT, Data3 TEXT, Data4 TEXT, Data5 TEXT, Data6 TEXT, Data7 TEXT, Data8 TEXT, Data9 TEXT, Data10 TEXT, Data11 TEXT, Data12 TEXT, Data13 TEXT, ValueType INTEGER, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT);";
	private static final String CREATE_GROUP_TABLE = "CREATE TABLE WCGroup (GroupID INTEGER UNIQUE PRIMARY KEY, GroupName TEXT UNIQUE, GroupNameExt TEXT);";
	private static final String CREATE_CARD_INDEX = "CREATE INDEX idx_WCCard ON WCCard(CardID, GroupID);";
	private static final String CREATE_CARD_FIELD_INDEX = "CREATE INDEX idx_WCCardField ON WCCardField(CardID, FieldID);";
	private static final String CREATE_BATCH_CARD_TABLE = "CREATE TABLE WCCard_Batch (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, Status INTEGER, Angle INTEGER, ZoomSize INTEGER, Language INTEGER, ImageProcess INTEGER, GroupID INTEGER, Data1 TXET, Data2 TXET, Data3 TXET);";
	private static final String CREATE_BATCH_CARD_FIELD_TABLE = "CREATE TABLE WCCardField_Batch (FieldID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, data_sync1 TEXT, Left INTEGER, Top INTEGER, Right INTEGER, Bottom INTEGER, Data1 TXET, Data2 TXET, Data3 TXET);";
	public static final String CREATE_CONTACT_SYNC_TABLE = "CREATE TABLE GoogleContactSync (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, GoogleID TEXT, ETag TEXT, ModifiedTime TEXT, Status INTEGER, Action INTEGER, Ext1 TEXT, Ext2 TEXT, ContactPhotoETag TEXT, FrontCardETag TEXT, RearCardETag TEXT);";
	public static final String CREATE_GROUP_SYNC_TABLE = "CREATE TABLE GoogleGroupSync (RecordID INTEGER UNIQUE PRIMARY KEY, GroupID TEXT, GoogleID TEXT, ETag TEXT, ModifiedTime TEXT, Status INTEGER, Action INTEGER, Ext1 TEXT, Ext2 TEXT);";
	public static final String CREATE_PICASA_SYNC_TABLE = "CREATE TABLE PicasaSync (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, AlbumID TEXT, PhotoID TEXT, SelfLink TEXT, Side INTEGER, Ext1 TEXT, Ext2 TEXT);";
	public static final String CREATE_SETTING_TABLE = "CREATE TABLE Setting (DataID INTEGER UNIQUE PRIMARY KEY, DataType INTEGER, Name TEXT, Value INTEGER, Ext1 TEXT, Ext2 TEXT);";

	public MySQLiteOpenHelper(Context aContext, String aDBName,
			SQLiteDatabase.CursorFactory aFactory, int aVersion) {
		super(aContext, aDBName, aFactory, aVersion);
	}

	/**
	 * Version 4 is the current schema, and raising this number is what makes the platform run
	 * onUpgrade on existing installs.
	 */
	public MySQLiteOpenHelper(Context aContext, String aDBName) {
		super(aContext, aDBName, null, 4);
	}

	public MySQLiteOpenHelper(Context aContext) {
		super(aContext, "worldcard.sqlite", null, 4);
	}

	/**
	 * A version lower than the stored one does not reach onUpgrade.
	 */
	public MySQLiteOpenHelper(Context aContext, int aVersion) {
		super(aContext, "worldcard.sqlite", null, aVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase aSqliteDB) {
		// Tables are created before the indexes on them. If a statement throws, the remaining ones
		// are skipped and the exception is printed rather than rethrown.
		try {
			aSqliteDB.execSQL(CREATE_CARD_TABLE);
			aSqliteDB.execSQL(CREATE_CARD_FIELD_TABLE);
			aSqliteDB.execSQL(CREATE_GROUP_TABLE);
			aSqliteDB.execSQL(CREATE_CARD_INDEX);
			aSqliteDB.execSQL(CREATE_CARD_FIELD_INDEX);
			aSqliteDB.execSQL(CREATE_BATCH_CARD_TABLE);
			aSqliteDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);
			aSqliteDB.execSQL(CREATE_CONTACT_SYNC_TABLE);
			aSqliteDB.execSQL(CREATE_GROUP_SYNC_TABLE);
			aSqliteDB.execSQL(CREATE_PICASA_SYNC_TABLE);
			aSqliteDB.execSQL(CREATE_SETTING_TABLE);
		} catch (Exception aErr) {
			aErr.printStackTrace();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase aSqliteDB) {
	}
	
	/**
	 * Steps are chosen by aOldVersion alone, and aNewVersion only gates the whole body. For
	 * example, opening a version-2 database at version 4 skips the first block, runs the second
	 * (four tables plus GroupNameExt) and skips the third.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase aSqliteDB, int aOldVersion,
			int aNewVersion) {
		if (aOldVersion != aNewVersion) {
			// Only a version-1 database lacks the two batch tables.
			if (aOldVersion == 1) {
				aSqliteDB.execSQL(CREATE_BATCH_CARD_TABLE);
				aSqliteDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);
			}
			
			// Versions 1 and 2 both lack the sync and setting tables and the GroupNameExt column,
			// and version 1 reaches this block after the one above.
			if (aOldVersion == 1 || aOldVersion == 2) {
				aSqliteDB.execSQL(CREATE_CONTACT_SYNC_TABLE);
				aSqliteDB.execSQL(CREATE_GROUP_SYNC_TABLE);
				aSqliteDB.execSQL(CREATE_PICASA_SYNC_TABLE);
				aSqliteDB.execSQL(CREATE_SETTING_TABLE);
				aSqliteDB.execSQL("ALTER TABLE WCGroup ADD GroupNameExt TEXT;");
			}
			
			// The conditions that add GroupNameExt are exclusive, so the column is added exactly
			// once for old versions 1, 2 or 3.
			if (aOldVersion == 3) {
				aSqliteDB.execSQL("ALTER TABLE WCGroup ADD GroupNameExt TEXT;");
			}
		}
	}
}
