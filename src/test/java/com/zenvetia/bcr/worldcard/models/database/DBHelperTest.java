package com.zenvetia.bcr.worldcard.models.database;

import static org.junit.Assert.assertEquals;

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
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        TreeSet<String> tables = new TreeSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        List<String> expected = Arrays.asList("WCCard", "WCCardField", "WCGroup", "WCCard_Batch",
                "WCCardField_Batch", "GoogleContactSync", "GoogleGroupSync", "PicasaSync", "Setting",
                "Favorites", "Notify", "Mapping_Table");
        assertEquals(true, tables.containsAll(expected));
        assertEquals(DBHelper.DATABASE_VERSION, db.getVersion());
        db.close();
    }
}
