/*
 * Verifies DBHelper's schema on two paths: a new database must hold every listed table at
 * DATABASE_VERSION, and a hand-built version 2 database must be upgraded in place without losing
 * its card rows. The second test writes the old tables through Context.openOrCreateDatabase under
 * DATABASE_NAME, so DBHelper opens and upgrades that same file, and deletes the file in a finally
 * block.
 */
package com.zenvetia.bcr.worldcard.models.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void freshDatabaseHoldsEveryTableOfVersion9() {
        // Opening the database writable makes SQLiteOpenHelper run its create or upgrade callbacks
        // before the schema is read.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        TreeSet<String> tables = new TreeSet<>();
        // sqlite_master also lists tables the platform adds, such as android_metadata, so the
        // check uses containsAll rather than equality.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        List<String> expected = Arrays.asList("WCCard", "WCCardField", "WCGroup", "WCCard_Batch",
                "WCCardField_Batch", "GoogleContactSync", "GoogleGroupSync", "PicasaSync", "Setting",
                "Favorites", "Notify", "Mapping_Table");
        assertEquals(true, tables.containsAll(expected));
        // The stored user version must equal DATABASE_VERSION, which the test name gives as 9.
        assertEquals(DBHelper.DATABASE_VERSION, db.getVersion());
        db.close();
    }

    @Test
    public void aVersion2DatabaseIsUpgradedToVersion9WithItsCards() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // the tables of version 2: cards, fields and groups before the later columns
            SQLiteDatabase old = context.openOrCreateDatabase(DBHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Only the version 2 columns; the later columns and the sync tables have to come from
            // the upgrade.
            old.execSQL("CREATE TABLE WCCard (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, GroupID INTEGER,"
                    + " DisplayName TEXT, FirstName TEXT, LastName TEXT, DisplayCompany TEXT, DisplayAddress TEXT,"
                    + " DisplayGPS TEXT, FirstNameSectionTitle TEXT, LastNameSectionTitle TEXT, CompanySectionTitle TEXT,"
                    + " CreateTime TEXT, ModifiedTime TEXT, RecognizedTime TEXT, FrontRecogLang INTEGER, RearRecogLang INTEGER);");
            StringBuilder fields = new StringBuilder("CREATE TABLE WCCardField (CardID TEXT, FieldID INTEGER,"
                    + " FieldSource INTEGER, FieldType INTEGER, FieldSubtype INTEGER, FieldOrder INTEGER, MainField BOOLEAN,"
                    + " FieldValue TEXT");
            // Adds the columns Data1 through Data13.
            for (int i = 1; i <= 13; i++) {
                fields.append(", Data").append(i).append(" TEXT");
            }
            old.execSQL(fields.append(", ValueType INTEGER, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT);").toString());
            old.execSQL("CREATE TABLE WCGroup (GroupID INTEGER UNIQUE PRIMARY KEY, GroupName TEXT UNIQUE);");
            // One card row, so the upgrade can be shown to keep existing data.
            old.execSQL("INSERT INTO WCCard (CardID, GroupID, DisplayName) VALUES ('c1', 100, 'Ada Lovelace');");
            // Version 2 makes SQLiteOpenHelper call onUpgrade from 2 rather than onCreate when
            // DBHelper opens the file.
            old.setVersion(2);
            // Closed before DBHelper opens the same file.
            old.close();

            SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
            assertEquals(DBHelper.DATABASE_VERSION, db.getVersion());
            try (Cursor c = db.rawQuery("SELECT DisplayName FROM WCCard WHERE CardID = 'c1'", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("Ada Lovelace", c.getString(0));
            }
            // The query fails if the upgrade did not create GoogleContactSync with a ContactsRawId
            // column; the table is empty because nothing was synced.
            try (Cursor c = db.rawQuery("SELECT ContactsRawId FROM GoogleContactSync", null)) {
                assertEquals(0, c.getCount());
            }
            db.close();
        } finally {
            // Removes the file so the upgraded database does not carry over into other tests.
            context.deleteDatabase(DBHelper.DATABASE_NAME);
        }
    }
}
