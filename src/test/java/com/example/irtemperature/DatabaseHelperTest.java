/*
 * Checks DatabaseHelper's baby lookups against rows inserted by the shared addBaby helper, opening
 * the same database file by name so the helper sees them. isBabyExist and getBabyInfo match an
 * exact number, and getBabyInfo gives null both for no match and for a number held by two rows.
 * The fuzzy queries match part of the name or of the number's digits and return rows in insertion
 * order. A second test opens the file at version 2 and expects the existing row to survive.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHelper's baby lookups, which the add-baby check and the search rely on. */
public class DatabaseHelperTest extends AppTestCase {

    /**
     * Drains the cursor, collecting the name column in row order, and closes it so no cursor leaks
     * between assertions.
     */
    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void babiesAreFoundByNumberOrByPartOfNameOrNumber() {
        addBaby("Anna", "女", 2, 12);
        addBaby("Hannah", "女", 1, 112);
        addBaby("Bob", "男", 3, 1203);
        addBaby("Bobby", "男", 3, 1203);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "gwddatabase.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        assertTrue(helper.isBabyExist(db, 12));
        assertFalse(helper.isBabyExist(db, 1));
        assertEquals("Hannah", helper.getBabyInfo(db, 112).getAsString("name"));
        assertNull(helper.getBabyInfo(db, 99));
        // 1203 belongs to both Bob and Bobby, and getBabyInfo returns null there just as for the
        // unknown 99.
        assertNull(helper.getBabyInfo(db, 1203));
        // "ann" also finds "Anna", so name matching ignores ASCII case.
        assertEquals(Arrays.asList("Anna", "Hannah"), names(helper.fuzzyQueryWithName(db, "ann")));
        assertEquals(Arrays.asList("Bob", "Bobby"), names(helper.fuzzyQueryWithName(db, "Bob")));
        // 12 occurs in 12, 112 and 1203, so numbers are matched as digit text; 11 occurs only in
        // 112.
        assertEquals(Arrays.asList("Anna", "Hannah", "Bob", "Bobby"), names(helper.fuzzyQueryWithNumber(db, 12)));
        assertEquals(Arrays.asList("Hannah"), names(helper.fuzzyQueryWithNumber(db, 11)));
    }

    @Test
    public void aHigherVersionOpensTheBook() {
        addBaby("Anna", "女", 2, 12);
        // Opening at version 2 sets the stored version to 2, and the row added before is still
        // found afterwards.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "gwddatabase.db", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(2, db.getVersion());
        assertTrue(helper.isBabyExist(db, 12));
    }
}
