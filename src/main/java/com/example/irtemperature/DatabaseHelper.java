/*
 * Stores users and their temperature readings in two SQLite tables that are linked by the integer
 * user number, not by the row id. Each data method receives an open SQLiteDatabase from its
 * caller, so opening and closing the database stays with the caller. Methods that return a Cursor
 * hand it over open, and the caller must close it. isUserExist, getUserInfo and getTempData close
 * their own cursors and return plain values. The insert and delete wrappers turn exceptions into a
 * false result instead of throwing.
 */
package com.example.irtemperature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * onCreate spells both table names out as literals, so renaming a table means changing its
     * constant and the CREATE statement together.
     */
    private final static String TEMP_TABLE = "temperatures";

    private final static String USER_TABLE = "users";

    private static Integer Version = 1;

    /**
     * On first open this version is compared with the one stored in the database file: with no
     * file onCreate runs, and with a higher number onUpgrade runs.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // number is the key every user lookup filters on, but it has no UNIQUE constraint; a
        // duplicate number makes getUserInfo return null, because it needs exactly one match.
        String sql1 = "create table users(id integer primary key autoincrement, name varchar(64),gender varchar(4), age varchar(1), number integer, time integer, image BLOB)";
        sqLiteDatabase.execSQL(sql1);
        // Readings carry the user's number and a time value; deleteTempData removes rows by both.
        String sql2 = "create table temperatures(id integer primary key autoincrement, number integer, time integer, temperature real)";
        sqLiteDatabase.execSQL(sql2);
    }

    /**
     * Both version arguments are ignored, so every upgrade runs the same ALTER; onCreate never
     * creates the sex column it adds, so fresh and upgraded databases have different users
     * columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // 数据库版本号更新时被调用
        String sql = "alter table " + USER_TABLE + " add sex varchar(8)";
        // Runs whenever the version passed to the constructor exceeds the stored one.
        sqLiteDatabase.execSQL(sql);
    }


    public boolean isUserExist(SQLiteDatabase sqLiteDatabase, int number){
        boolean result = false;
        // The number is bound as text; since the column has integer affinity, SQLite converts the
        // argument before comparing, so 7 still matches a stored 7.
        Cursor cursor = sqLiteDatabase.query(USER_TABLE,
                new String[]{"id","name", "number"},
                "number=?",
                new String[]{number + ""},
                null,
                null,
                null);
        // True if at least one row matches the number.
        if (cursor.moveToNext()){
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Sets the image BLOB on every row with this number; the update count is discarded, so a
     * number with no row silently changes nothing.
     */
    public void updateUserImage(SQLiteDatabase sqLiteDatabase, int number, byte[] bitmapArray){
        ContentValues values = new ContentValues();
        values.put("image", bitmapArray);
        sqLiteDatabase.update(USER_TABLE, values,"number=?",new String[]{number + ""});
    }

    /**
     * values must use users column names; an unknown key makes the insert fail and this method
     * return false.
     */
    public boolean addUser(SQLiteDatabase sqLiteDatabase, ContentValues values){
        try {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
            return sqLiteDatabase.insert(USER_TABLE,null,values) != -1;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Returns true even when no row had this number, because the deleted count is ignored;
     * readings in temperatures stay in place until deleteAllTempData is called.
     */
    public boolean deleteUser(SQLiteDatabase sqLiteDatabase, int number){
        try {
            sqLiteDatabase.delete(USER_TABLE, "number=?",new String[]{number+""});
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * type is a user number: a negative value returns every user, and 0 or more returns the rows
     * with that number. The caller owns the returned cursor.
     */
    public Cursor queryUsers(SQLiteDatabase sqLiteDatabase, int type){
        Cursor cursor;
        if(type < 0) {
            cursor = sqLiteDatabase.query(USER_TABLE,
                    new String[]{"id", "name", "gender", "age", "number", "time", "image"},
                    "",
                    new String[0],
                    null,
                    null,
                    null);
        } else {
            cursor = sqLiteDatabase.query(USER_TABLE,
                    new String[]{"id", "name", "gender", "age", "number", "time", "image"},
                    "number=?",
                    new String[]{type+""},
                    null,
                    null,
                    null);
        }

        return cursor;
    }

    /**
     * Substring match: "li" becomes the pattern %li%, and any % or _ inside name also acts as a
     * wildcard. SQLite's LIKE ignores ASCII case.
     */
    public Cursor fuzzyQueryWithName(SQLiteDatabase sqLiteDatabase, String name){
        Cursor cursor = sqLiteDatabase.query(USER_TABLE,
                new String[]{"id", "name", "gender","age", "number", "time", "image"},
                "name like ?",
                new String[]{"%"+name+"%"},
                null,
                null,
                null);
        return cursor;
    }
    /**
     * LIKE compares the number as text, so 12 matches users numbered 12, 112 or 1203.
     */
    public Cursor fuzzyQueryWithNumber(SQLiteDatabase sqLiteDatabase, int number){
        Cursor cursor = sqLiteDatabase.query(USER_TABLE,
                new String[]{"id", "name", "gender", "age", "number", "time", "image"},
                "number like ?",
                new String[]{"%"+number+"%"},
                null,
                null,
                null);
        return cursor;
    }

    /**
     * Exact match on the whole name, unlike fuzzyQueryWithName; the cursor is left open for the
     * caller.
     */
    public Cursor fuzzyQueryWithNameEx(SQLiteDatabase sqLiteDatabase, String name){
        Cursor cursor = sqLiteDatabase.query(USER_TABLE,
                new String[]{"id", "name", "gender","age", "number", "time", "image"},
                "name = ?",
                new String[]{name},
                null,
                null,
                null);
        return cursor;
    }

    public Cursor fuzzyQueryWithNumberEx(SQLiteDatabase sqLiteDatabase, int number){
        Cursor cursor = sqLiteDatabase.query(USER_TABLE,
                new String[]{"id", "name", "gender", "age", "number", "time", "image"},
                "number = ?",
                new String[]{number + ""},
                null,
                null,
                null);
        return cursor;
    }

    /**
     * Returns null unless exactly one user has this number; the result holds name, number, time
     * read as a long, and image, but not gender or age.
     */
    public ContentValues getUserInfo(SQLiteDatabase sqLiteDatabase, int number){
        ContentValues contentValues = null;
        Cursor cursor = sqLiteDatabase.query(USER_TABLE,
                new String[]{"id", "name", "number", "time", "image"},
                "number=?",
                new String[]{number + ""},
                null,
                null,
                null);
        if(cursor.getCount() == 1){
            cursor.moveToNext();
            contentValues = new ContentValues();
            contentValues.put("name", cursor.getString(cursor.getColumnIndex("name")));
            contentValues.put("number", cursor.getInt(cursor.getColumnIndex("number")));
            contentValues.put("time", cursor.getLong(cursor.getColumnIndex("time")));
            contentValues.put("image", cursor.getBlob(cursor.getColumnIndex("image")));
        }
        cursor.close();
        return contentValues;
    }

    public boolean addTempData(SQLiteDatabase sqLiteDatabase, ContentValues values){
        try {
            return sqLiteDatabase.insert(TEMP_TABLE,null,values) != -1;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Removes every reading for this user number and leaves the users row alone; returns true even
     * when nothing matched.
     */
    public boolean deleteAllTempData(SQLiteDatabase sqLiteDatabase, int number){
        try {
            sqLiteDatabase.delete(TEMP_TABLE,"number=?", new String[]{number+""});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * time must equal the stored value exactly, so pass the same long that was given to
     * addTempData for that reading.
     */
    public boolean deleteTempData(SQLiteDatabase sqLiteDatabase, int number, long time){
        try {
            sqLiteDatabase.delete(TEMP_TABLE, "number=? and time=?",new String[]{number+"", time+""});
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies each reading into its own ContentValues (number, time, temperature read as float, no
     * id) and closes the cursor; an unknown number yields an empty list. Without ORDER BY, row
     * order is whatever SQLite returns.
     */
    public ArrayList<ContentValues> getTempData(SQLiteDatabase sqLiteDatabase, int number){
        ArrayList<ContentValues> tempDatas=new ArrayList<>();
        ContentValues temp;
        Cursor cursor = sqLiteDatabase.query(TEMP_TABLE,
                new String[]{"id", "number", "time", "temperature"},
                "number=?",
                new String[]{number+""},
                null,
                null,
                null);
        while (cursor.moveToNext()){
            temp = new ContentValues();
            temp.put("number", cursor.getInt(cursor.getColumnIndex("number")));
            temp.put("time", cursor.getLong(cursor.getColumnIndex("time")));
            temp.put("temperature", cursor.getFloat(cursor.getColumnIndex("temperature")));
            tempDatas.add(temp);
        }
        cursor.close();
        return tempDatas;
    }

}
