/*
 * Robolectric tests of the logic under the screens: thermistor table lookup with interpolation,
 * extrapolation and scaling; user and reading storage in the SQLite helper, including a version
 * upgrade; the layout of the daily spreadsheet; and the static date helpers of UserActivity. Test
 * data comes from helpers inherited from AppTestBase (context(), user(...), SHEET_DIR). The NTC
 * test changes static group and scale state, and it ends with the scale back at 1 and group 0
 * selected.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules behind the screens: the NTC table, the database, the sheet and the day helpers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    @Test
    public void ntcTableInterpolatesExtrapolatesAndScales() {
        NTCResistance.setNTCGroup(5); // wraps to group 1
        // This compares references, so the getter must hand back the stored table row array
        // itself, not a copy.
        assertTrue(NTCResistance.getNTCGoup() == NTCResistance.NTC_RESITANCE_GROUPS[1]);
        // 100.0 is exactly the group 1 value at 25 degrees, so no interpolation takes place.
        assertEquals(25.0, NTCResistance.getTemperature(100.0), 1e-4);
        // Halfway between 25 (100.00) and 26 (95.624) degrees.
        assertEquals(25.5, NTCResistance.getTemperature((100.0 + 95.624) / 2), 1e-4);
        // Above the first resistance the first two rows extrapolate below 10 degrees.
        assertEquals(10 + (200.0 - 198.71) / (189.72 - 198.71), NTCResistance.getTemperature(200.0), 1e-4);
        // Below the last resistance the last two rows extrapolate above 40 degrees.
        double last = NTCResistance.NTC_RESITANCE_GROUPS[1][30][1];
        // Row 0 is 10 degrees, so rows 29 and 30 are the 39 and 40 degree rows; 50.0 lies below
        // row 30, which puts the fraction above 1 and the result above 40.
        double beforeLast = NTCResistance.NTC_RESITANCE_GROUPS[1][29][1];
        assertEquals(39 + (50.0 - beforeLast) / (last - beforeLast), NTCResistance.getTemperature(50.0), 1e-4);

        // A scale of 0.5 halves every table value: the 100.0 entry at 25 degrees now reads as
        // 50.0, in both lookup directions.
        NTCResistance.setResitance(0.5);
        assertEquals(25.0, NTCResistance.getTemperature(50.0), 1e-4);
        assertEquals(50.0, NTCResistance.getResitanceWithTemp(25.0), 1e-6);
        // The scale goes back to 1 so the group 0 checks below use the raw table values.
        NTCResistance.setResitance(1);
        assertEquals(124.91, withGroup(0, 20.0), 1e-6);
        // 9 degrees lies below the first row at 10 degrees; the reverse lookup returns 0 and does
        // not extrapolate.
        assertEquals(0, withGroup(0, 9.0), 0);
    }

    /**
     * This selects the shared static group before the lookup, and that group stays selected
     * afterwards.
     */
    private static double withGroup(int group, double temp) {
        NTCResistance.setNTCGroup(group);
        return NTCResistance.getResitanceWithTemp(temp);
    }

    private static ContentValues reading(int number, long time, float temperature) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("time", time);
        values.put("temperature", temperature);
        return values;
    }

    @Test
    public void databaseKeepsUsersAndReadings() {
        DatabaseHelper helper = new DatabaseHelper(context(), "gwddatabase.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(helper.addUser(db, user("Anna", 7)));
        assertTrue(helper.addUser(db, user("Hannah", 17)));
        assertTrue(helper.isUserExist(db, 7));
        assertFalse(helper.isUserExist(db, 8));

        // The fuzzy name query matches a substring, so "nna" finds both Anna and Hannah, while the
        // Ex variant needs the whole name.
        assertEquals(2, helper.fuzzyQueryWithName(db, "nna").getCount());
        assertEquals(0, helper.fuzzyQueryWithNameEx(db, "nna").getCount());
        assertEquals(1, helper.fuzzyQueryWithNameEx(db, "Anna").getCount());
        // Number 7 fuzzily matches both 7 and 17, but only 7 exactly.
        assertEquals(2, helper.fuzzyQueryWithNumber(db, 7).getCount());
        assertEquals(1, helper.fuzzyQueryWithNumberEx(db, 7).getCount());
        // A number of -1 lists every user.
        assertEquals(2, helper.queryUsers(db, -1).getCount());
        assertEquals("Hannah", helper.getUserInfo(db, 17).getAsString("name"));

        helper.addTempData(db, reading(7, 1000L, 36.5f));
        helper.addTempData(db, reading(7, 2000L, 36.9f));
        helper.addTempData(db, reading(17, 3000L, 37.1f));
        // This shares time 2000 with a reading of user 7, which checks that deletion is keyed by
        // number and time together.
        helper.addTempData(db, reading(17, 2000L, 36.7f));
        assertEquals(2, helper.getTempData(db, 7).size());
        assertEquals(36.9f, helper.getTempData(db, 7).get(1).getAsFloat("temperature"), 1e-4f);

        helper.deleteTempData(db, 7, 2000L);
        assertEquals(1, helper.getTempData(db, 7).size());
        // Another user's reading of the same time stays.
        assertEquals(2, helper.getTempData(db, 17).size());

        // The user and their readings are removed by two separate calls, and both must report
        // success.
        assertTrue(helper.deleteUser(db, 7) && helper.deleteAllTempData(db, 7));
        assertFalse(helper.isUserExist(db, 7));
        assertTrue(helper.getTempData(db, 7).isEmpty());
        assertEquals(2, helper.getTempData(db, 17).size());

        helper.updateUserImage(db, 17, new byte[]{1, 2, 3});
        Cursor cursor = helper.queryUsers(db, 17);
        cursor.moveToNext();
        assertEquals(3, cursor.getBlob(cursor.getColumnIndex("image")).length);
        // The database is closed so the version 2 helper below opens the stored file and runs its
        // upgrade.
        db.close();

        // A higher version upgrades the stored database and keeps its users.
        DatabaseHelper upgraded = new DatabaseHelper(context(), "gwddatabase.db", null, 2);
        assertEquals("Hannah", upgraded.getUserInfo(upgraded.getWritableDatabase(), 17).getAsString("name"));
    }

    @Test
    public void sheetGetsTodaysSheetUserRowsAndATemperatureColumnPerReading() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The writer saves into SHEET_DIR, so the directory must exist first.
        new File(SHEET_DIR).mkdirs();
        String path = SHEET_DIR + "/ueser_temperature.xls";
        ExcelUtil.getInstance().SaveToExcelUtil(activity, path);
        // A negative reading, like zero, only adds the user's row: 温度1 is later filled by 36.6,
        // not by -1.
        ExcelUtil.getInstance().writeToExcel(5, "Bo", -1f);
        ExcelUtil.getInstance().SaveToExcelUtil(activity, path);
        ExcelUtil.getInstance().writeToExcel(6, "Cy", 0f);
        ExcelUtil.getInstance().SaveToExcelUtil(activity, path);
        ExcelUtil.getInstance().writeToExcel(5, "Bo", 36.6f);
        ExcelUtil.getInstance().SaveToExcelUtil(activity, path);
        ExcelUtil.getInstance().writeToExcel(5, "Bo", 36.8f);
        // A write with no new SaveToExcelUtil reopens the file that the last one closed.
        ExcelUtil.getInstance().writeToExcel(7, "Di", 0f);

        Workbook book = Workbook.getWorkbook(new File(path));
        Sheet sheet = book.getSheet(0);
        // The sheet is named after today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sheet.getName());
        assertEquals("编号", sheet.getCell(0, 0).getContents());
        assertEquals("姓名", sheet.getCell(1, 0).getContents());
        assertEquals("最近温度", sheet.getCell(2, 0).getContents());
        // Rows follow the order of each number's first write; Bo's later writes reuse row 1.
        assertEquals("5", sheet.getCell(0, 1).getContents());
        assertEquals("6", sheet.getCell(0, 2).getContents());
        assertEquals("7", sheet.getCell(0, 3).getContents());
        // A reading of 0 writes no value; each later reading gets a 温度 column of its own.
        assertEquals("", sheet.getCell(2, 2).getContents());
        // 最近温度 holds the latest reading, written as the value, a space and ℃.
        assertEquals("36.8 ℃", sheet.getCell(2, 1).getContents());
        assertEquals("温度1", sheet.getCell(3, 0).getContents());
        assertEquals("36.6 ℃", sheet.getCell(3, 1).getContents());
        assertEquals("温度2", sheet.getCell(4, 0).getContents());
        assertEquals("36.8 ℃", sheet.getCell(4, 1).getContents());
        book.close();
    }

    @Test
    public void dayHelpers() {
        Date morning = UserActivity.string2Date("2026/03/10 00:00:01");
        Date night = UserActivity.string2Date("2026/03/10 23:59:59");
        Date nextDay = UserActivity.string2Date("2026/03/11 00:00:00");
        // 00:00:01 and 23:59:59 count as the same day, while 23:59:59 and the next 00:00:00, one
        // second apart, do not.
        assertTrue(UserActivity.isSameDay(morning, night));
        assertFalse(UserActivity.isSameDay(night, nextDay));
        // A null date gives false and does not throw.
        assertFalse(UserActivity.isSameDay(null, night));

        // These are 5 days 1 hour apart and pass, yet the next pair, 6 days 23.5 hours apart,
        // fails; the count is therefore by calendar day (6 back passes, 7 fails), not by elapsed
        // time.
        assertTrue(UserActivity.isLast7Days(UserActivity.string2Date("2026/03/05 23:00:00"), nextDay));
        assertFalse(UserActivity.isLast7Days(UserActivity.string2Date("2026/03/04 01:00:00"), UserActivity.string2Date("2026/03/11 00:30:00")));

        // The distance counts calendar days regardless of order: one second across midnight gives
        // 1, and two times on the same day give 0.
        assertEquals(1, UserActivity.getTimeDistance(night, nextDay));
        assertEquals(1, UserActivity.getTimeDistance(nextDay, night));
        assertEquals(0, UserActivity.getTimeDistance(morning, night));
        // x is the hour of day as a fraction: 9 + 30/60 = 9.5.
        assertEquals(9.5f, UserActivity.getXFromTime(UserActivity.string2Date("2026/03/10 09:30:00").getTime()), 1e-4f);
    }
}
