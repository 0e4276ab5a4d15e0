package com.zenvetia.bcr.worldcard.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * WorldCard SQLite Database Helper</br>
 *
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";

    /**
     * Database Version 1: add table: WCCard, WCCardField, WCGroup Version 2:
     * add table: WCCard_Batch, WCCardField_Batch Version 3: add table:
     * GoogleContactSync, GoogleGroupSync, PicasaSync, Setting Version 4: add
     * column: GroupNameExt (TEXT) in table: WCGroup Version 5: modify table:
     * WCCard (add LastAction INTEGER, LastActionTime TEXT, DisplayJobTitle
     * TEXT, RawContactID TEXT, Reserved1 TEXT, Reserved2 TEXT) Version 5: add
     * column: GroupOrder (INTEGER) in table: WCGroup Version 5: add table:
     * Favorites Version 6: modify table: WCCardField (re-create table)
     * Version 7: add table: Notify Version 8: add column: ContactsRawId(TEXT)
     * in table GoogleContactSync Version 9: add table Mapping_Table
     */
    public static final int DATABASE_VERSION = 9;

    /** database file name */
    public static final String DATABASE_NAME = "worldcard.sqlite";

    /**
     * This name differs from DATABASE_NAME. This helper always opens DATABASE_NAME and never this
     * file.
     */
    public static final String DATABASE_NAME_TMP = "worldcard_tmp.sqlite";

    /** Create WCCard table SQL string */
    private final static String CREATE_CARD_TABLE = "CREATE TABLE WCCard ("
            + "RecordID INTEGER UNIQUE PRIMARY KEY," + "CardID TEXT,"
            + "GroupID INTEGER," + "DisplayName TEXT," + "FirstName TEXT,"
            + "LastName TEXT," + "DisplayCompany TEXT,"
            + "DisplayAddress TEXT," + "DisplayGPS TEXT,"
            + "FirstNameSectionTitle TEXT," + "LastNameSectionTitle TEXT,"
            + "CompanySectionTitle TEXT," + "CreateTime TEXT,"
            + "ModifiedTime TEXT," + "RecognizedTime TEXT,"
            + "FrontRecogLang INTEGER," + "RearRecogLang INTEGER,"
            + "LastAction INTEGER," + "LastActionTime TEXT,"
            + "DisplayJobTitle TEXT," + "RawContactID TEXT,"
            + "Reserved1 TEXT," + "Reserved2 TEXT);";

    /** Create WCCardField_tmp table SQL string */
    private final static String CREATE_CARD_FIELD_TMP_TABLE = "CREATE TABLE WCCardField_tmp ("
            + "CardID TEXT,"
            + "FieldID INTEGER,"
            + "FieldSource INTEGER,"
            + "FieldType INTEGER,"
            + "FieldSubtype INTEGER,"
            + "FieldOrder INTEGER,"
            + "MainField BOOLEAN ,"
            + "FieldValue TEXT,"
            + "Data1 TEXT,"
            + "Data2 TEXT,"
            + "Data3 TEXT,"
            + "Data4 TEXT,"
            + "Data5 TEXT,"
            + "Data6 TEXT,"
            + "Data7 TEXT,"
            + "Data8 TEXT,"
            + "Data9 TEXT,"
            + "Data10 TEXT,"
            + "Data11 TEXT," + "Data12 TEXT," + "Data13 TEXT,"
            + "ValueType INTEGER," + "data_sync1 TEXT," + "data_sync2 TEXT,"
            + "data_sync3 TEXT," + "data_sync4 TEXT);";

    /** Create WCCardField table SQL string */
    private final static String CREATE_CARD_FIELD_TABLE = "CREATE TABLE WCCardField ("
            + "CardID TEXT,"
            + "FieldID INTEGER,"
            + "FieldSource INTEGER,"
            + "FieldType INTEGER,"
            + "FieldSubtype INTEGER,"
            + "FieldOrder INTEGER,"
            + "MainField BOOLEAN ,"
            + "FieldValue TEXT,"
            + "Data1 TEXT,"
            + "Data2 TEXT,"
            + "Data3 TEXT,"
            + "Data4 TEXT,"
            + "Data5 TEXT,"
            + "Data6 TEXT,"
            + "Data7 TEXT,"
            + "Data8 TEXT,"
            + "Data9 TEXT,"
            + "Data10 TEXT,"
            + "Data11 TEXT," + "Data12 TEXT," + "Data13 TEXT,"
            + "ValueType INTEGER," + "data_sync1 TEXT," + "data_sync2 TEXT,"
            + "data_sync3 TEXT," + "data_sync4 TEXT);";

    /** Create WCCardField index SQL string */
    private final static String CREATE_CARD_FIELD_INDEX = "CREATE INDEX idx_WCCardField ON WCCardField(CardID, FieldID);";

    /** Create WCGroup table SQL string */
    private final static String CREATE_GROUP_TABLE = "CREATE TABLE WCGroup ("
            + "GroupID INTEGER UNIQUE PRIMARY KEY," + "GroupName TEXT UNIQUE,"
            + "GroupNameExt TEXT," + "GroupOrder INTEGER);";

    /**
     * This is a composite index on (CardID, GroupID). It serves lookups by CardID alone or by
     * CardID with GroupID. It does not serve lookups by GroupID alone, because SQLite uses an
     * index only from its leftmost column.
     */
    private final static String CREATE_CARD_INDEX = "CREATE INDEX idx_WCCard ON WCCard(CardID, GroupID);";

    /** Create WCCard_Batch table SQL string */
    private final static String CREATE_BATCH_CARD_TABLE = "CREATE TABLE WCCard_Batch ("
            + "RecordID INTEGER UNIQUE PRIMARY KEY,"
            + "CardID TEXT,"
            + "Status INTEGER,"
            + "Angle INTEGER, "
            + "ZoomSize INTEGER,"
            + "Language INTEGER,"
            + "ImageProcess INTEGER,"
            + "GroupID INTEGER,"
            + "Data1 TEXT," + "Data2 TEXT," + "Data3 TEXT);";

    /** Create WCCardField_Batch table SQL string */
    private final static String CREATE_BATCH_CARD_FIELD_TABLE = "CREATE TABLE WCCardField_Batch ("
            + "FieldID INTEGER UNIQUE PRIMARY KEY,"
            + "CardID TEXT,"
            + "data_sync1 TEXT,"
            + "Left INTEGER,"
            + "Top INTEGER,"
            + "Right INTEGER,"
            + "Bottom INTEGER,"
            + "Data1 TEXT,"
            + "Data2 TEXT,"
            + "Data3 TEXT);";

    /**
     * Create GoogleContactSync table SQL string.
     */
    public final static String CREATE_CONTACT_SYNC_TABLE = "CREATE TABLE GoogleContactSync ("
            + "RecordID INTEGER UNIQUE PRIMARY KEY,"
            + "CardID TEXT,"
            + "GoogleID TEXT,"
            + "ETag TEXT,"
            + "ModifiedTime TEXT,"
            + "Status INTEGER,"
            + "Action INTEGER,"
            + "Ext1 TEXT,"
            + "Ext2 TEXT,"
            + "ContactPhotoETag TEXT,"
            + "FrontCardETag TEXT," + "RearCardETag TEXT,"
            + "ContactsRawId TEXT" + ");";

    /** Create GoogleGroupSync table SQL string */
    public final static String CREATE_GROUP_SYNC_TABLE = "CREATE TABLE GoogleGroupSync ("
            + "RecordID INTEGER UNIQUE PRIMARY KEY,"
            + "GroupID TEXT,"
            + "GoogleID TEXT,"
            + "ETag TEXT,"
            + "ModifiedTime TEXT,"
            + "Status INTEGER,"
            + "Action INTEGER,"
            + "Ext1 TEXT," + "Ext2 TEXT);";

    /** Create Picasa table SQL string */
    public final static String CREATE_PICASA_SYNC_TABLE = "CREATE TABLE PicasaSync ("
            + "RecordID INTEGER UNIQUE PRIMARY KEY,"
            + "CardID TEXT,"
            + "AlbumID TEXT,"
            + "PhotoID TEXT,"
            + "SelfLink TEXT,"
            + "Side INTEGER," + "Ext1 TEXT," + "Ext2 TEXT);";

    /** Create Setting table SQL string */
    public final static String CREATE_SETTING_TABLE = "CREATE TABLE Setting ("
            + "DataID INTEGER UNIQUE PRIMARY KEY,"
            + "DataType INTEGER,"
            + "Name TEXT,"
            + "Value INTEGER,"
            + "EXT1 TEXT," + "EXT2 TEXT);";

    /** Create Favorites table SQL string */
    public static final String CREATE_FAVORITES_TABLE = "CREATE TABLE Favorites ("
            + "CardID TEXT,"
            + "FavoritesOrder INTEGER,"
            + "PrefAction INTEGER," + "Ext1 TEXT," + "Ext2 TEXT);";

    /** Create Notify table SQL string */
    public static final String CREATE_NOTIFY_TABLE = "CREATE TABLE Notify ("
            + "NotifyID TEXT,"
            + "CardID TEXT," + "Type INTEGER," + "FieldValue TEXT,"
            + "CreateDate TEXT,"
            + "Ext1 TEXT," + "Ext2 TEXT);";

    /**
     * Mapping_Table has no primary key or UNIQUE constraint, so several rows with the same CardID
     * are accepted. It is created both in onCreate and in the version 9 step of onUpgrade, so both
     * must use this same string.
     */
    public static final String CREATE_MAPPING_TABLE = "CREATE TABLE Mapping_Table ("
            + "CardID TEXT,"
            + "GoogleId TEXT,"
            + "TargetGoogle TEXT,"
            + "RawId TEXT);";
            
    /**
     * Constructor ==> Constructs a new instance DBHelper with the specified
     * context.
     *
     * @param aContext
     *            Context of DBHelper.
     */
    public DBHelper(Context aContext) {

        // The null factory selects the default cursor. The file is not opened here; the first
        // getReadableDatabase or getWritableDatabase call opens it. That call runs onCreate when
        // the file has no version yet, or onUpgrade when its stored version is below
        // DATABASE_VERSION.
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Function: onCreate (SQLiteDatabase aDB) public void
     * onCreate(SQLiteDatabase aDB) => Called when the database is created for
     * the first time. This is where the creation of tables and the initial
     * population of the tables should happen.
     *
     * @param aDB
     *            The database.
     */
    @Override
    public void onCreate(SQLiteDatabase aDB) {
        // Each statement depends on the one before it succeeding. If one throws, the remaining
        // tables are never created. The exception is caught here, so onCreate still returns
        // normally, SQLiteOpenHelper commits its transaction and stores DATABASE_VERSION, and
        // onUpgrade will not run later to add the missing tables.
        try {
            /*
             * Create WCCard table
             */
            aDB.execSQL(CREATE_CARD_TABLE);

            /*
             * Create WCCardField table
             */
            aDB.execSQL(CREATE_CARD_FIELD_TABLE);

            /*
             * Create WCGroup table
             */
            aDB.execSQL(CREATE_GROUP_TABLE);

            /*
             * Create Card_Index table
             */
            aDB.execSQL(CREATE_CARD_INDEX);

            /*
             * Create Card_Field_Index table
             */
            aDB.execSQL(CREATE_CARD_FIELD_INDEX);

            /*
             * Create Batch_Card table
             */
            aDB.execSQL(CREATE_BATCH_CARD_TABLE);

            /*
             * Create Batch_Card_Field table
             */
            aDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);

            /*
             * Create ContactSync table
             */
            aDB.execSQL(CREATE_CONTACT_SYNC_TABLE);

            /*
             * Create GroupSync table
             */
            aDB.execSQL(CREATE_GROUP_SYNC_TABLE);

            /*
             * Create Picasa table
             */
            aDB.execSQL(CREATE_PICASA_SYNC_TABLE);

            /*
             * Create Setting table
             */
            aDB.execSQL(CREATE_SETTING_TABLE);

            /*
             * Create Favorites table
             */
            aDB.execSQL(CREATE_FAVORITES_TABLE);

            /*
             * Create Notify table
             */
            aDB.execSQL(CREATE_NOTIFY_TABLE);
            
            // A new file gets the whole version 9 schema from onCreate, and none of the onUpgrade
            // steps run. Every CREATE string must therefore already hold all columns that later
            // upgrade steps add; for example, CREATE_CARD_TABLE already ends with the six version
            // 5 columns. A new version needs both a change here and a new step in onUpgrade.
            aDB.execSQL(CREATE_MAPPING_TABLE);

        } catch (Exception exception) {
            // A failure here is only printed and logged; callers of DBHelper get no signal that
            // the schema is incomplete.
            exception.printStackTrace();
            // This is debug-level logging, so in builds that filter debug logs the only trace is
            // the printed stack.
            Log.d(TAG, "Exception: " + exception.getMessage());
        }
    }

    /**
     * Function: onUpgrade (SQLiteDatabase aDB,int aOldVersion,int aNewVersion)
     * public void onUpgrade(SQLiteDatabase aDB,int aOldVersion,int aNewVersion)
     * => Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version. If you add new columns you
     * can use ALTER TABLE to insert them into a live table. If you rename or
     * remove columns you can use ALTER TABLE to rename the old table, then
     * create the new table and then populate the new table with the contents of
     * the old table.
     *
     * @param aDB
     *            The database.
     * @param aOldVersion
     *            The old database version.
     * @param aNewVersion
     *            The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase aDB, int aOldVersion, int aNewVersion) {
        // This method has no try/catch, so any failed statement propagates out of
        // getWritableDatabase. SQLiteOpenHelper runs onUpgrade inside a transaction, so a throw
        // rolls back the whole upgrade and the stored version stays at aOldVersion.
        Log.i(TAG, String.format("onUpgrade [%d] [%d] [%s]", aOldVersion,
                aNewVersion, aDB));
        /**
         * follow settings will be added into newest database
         */
        if (aOldVersion < aNewVersion) {
            /*
             * Upgrade to version 2
             */
            if (aOldVersion < 2) {
                // Create WCCard_Batch table
                aDB.execSQL(CREATE_BATCH_CARD_TABLE);

                // Create WCCardField_Batch table
                aDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);
            }

            /*
             * Upgrade to version 3
             */
            if (aOldVersion < 3) {
                /*
                 * Create GoogleContactSync table
                 */
                aDB.execSQL(CREATE_CONTACT_SYNC_TABLE);

                /*
                 * Create GoogleGroupSync table
                 */
                aDB.execSQL(CREATE_GROUP_SYNC_TABLE);

                /*
                 * Create PicasaSync table
                 */
                aDB.execSQL(CREATE_PICASA_SYNC_TABLE);

                /*
                 * Create Setting table
                 */
                aDB.execSQL(CREATE_SETTING_TABLE);
            }

            /*
             * Upgrade to version 4
             */
            if (aOldVersion < 4) {
                /*
                 * alter WCGroup table. add column: GroupNameExt
                 */
                aDB.execSQL("ALTER TABLE WCGroup ADD GroupNameExt TEXT;");
            }

            /*
             * Upgrade to version 5
             */
            if (aOldVersion < 5) {
                /*
                 * upgrade table: WCCard. add columns: LastAction INTEGER,
                 * LastActionTime TEXT, DisplayJobTitle TEXT, RawContactID
                 * TEXT, Reserved1 TEXT, Reserved2 TEXT
                 */
                aDB.execSQL("ALTER TABLE WCCard ADD LastAction INTEGER;");
                // SQLite's ALTER TABLE ADD takes one column per statement, so each column needs
                // its own call. These columns are appended in the same order as the tail of
                // CREATE_CARD_TABLE, so upgraded and freshly created WCCard tables end with the
                // same column positions. Keep this order if the list changes.
                aDB.execSQL("ALTER TABLE WCCard ADD LastActionTime TEXT;");
                aDB.execSQL("ALTER TABLE WCCard ADD DisplayJobTitle TEXT;");
                aDB.execSQL("ALTER TABLE WCCard ADD RawContactID TEXT;");
                aDB.execSQL("ALTER TABLE WCCard ADD Reserved1 TEXT;");
                aDB.execSQL("ALTER TABLE WCCard ADD Reserved2 TEXT;");

                /*
                 * upgrade table: WCGroup. add column: GroupOrder INTEGER;
                 */
                aDB.execSQL("ALTER TABLE WCGroup ADD GroupOrder INTEGER;");

                /*
                 * create table: Favorites
                 */
                aDB.execSQL(CREATE_FAVORITES_TABLE);
            }

            /*
             * Upgrade to version 6: re-create table WCCardField
             */
            if (aOldVersion < 6) {
                /*
                 * create the new WCCardField table
                 */
                aDB.execSQL(CREATE_CARD_FIELD_TMP_TABLE);

                /*
                 * copy old data to WCCardField_tmp
                 */
                aDB.execSQL("INSERT INTO WCCardField_tmp SELECT * FROM WCCardField;");

                /*
                 * drop old table
                 */
                aDB.execSQL("DROP TABLE WCCardField;");

                /*
                 * rename new table
                 */
                aDB.execSQL("ALTER TABLE WCCardField_tmp RENAME TO WCCardField;");
            }

            /*
             * Upgrade to version 7
             */
            if (aOldVersion < 7) {

                /*
                 * create table: Notify
                 */
                aDB.execSQL(CREATE_NOTIFY_TABLE);
            }

            /*
             * Upgrade to version 8
             */
            if (aOldVersion >= 3 && aOldVersion < 8) {
                /*
                 * alter GoogleContactSync table, add column ContactsRawId
                 */
                aDB.execSQL("ALTER TABLE GoogleContactSync ADD ContactsRawId TEXT;");
            }
            
            // The steps are cumulative and run in ascending order, each keyed on the stored
            // version. With old version 4 and new version 9, only steps 5 to 9 run. Later steps
            // may depend on tables made by earlier ones; step 8 alters GoogleContactSync, which
            // step 3 creates. Raising DATABASE_VERSION to 10 needs a new "aOldVersion < 10" block
            // after this one.
            if (aOldVersion < 9) {
                // Create the table Mapping_Table
                aDB.execSQL(CREATE_MAPPING_TABLE);
            }
        }
    }

} // end of class DBHelper
