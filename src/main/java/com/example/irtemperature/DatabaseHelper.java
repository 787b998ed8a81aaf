/*
 * Wraps a SQLite database of four tables (users, temperatures, baby and account), where most
 * lookups match the number column rather than the id key. Every method takes the SQLiteDatabase
 * from the caller instead of opening one, so the caller chooses read or write access and closes
 * it. Query methods return open Cursors that the caller must close, while the existence checks and
 * the info getters close their own. queryBabys and queryAccount create their table when
 * tabbleIsExist reports it missing, so they also work on a database that lacks it.
 */
package com.example.irtemperature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    // 用户表
    private static final String USER_TABLE = "users";
    // 测量数据表
    private static final String TEMP_TABLE = "temperatures";
    // 宝宝表
    private static final String BABY_TABLE = "baby";
    // 账户表
    private static final String ACCOUNT_TABLE = "account";
    private static Integer Version = 1;

    /**
     * The caller supplies the file name and schema version. SQLiteOpenHelper runs onCreate or
     * onUpgrade later, when the database is first opened, not in this constructor.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // 该函数是在第一次创建的时候执行，
    // 实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建用户数据表
        db.execSQL("create table users(id integer primary key autoincrement, " +
                "name varchar(64)," +
                "gender varchar(4), " +
                "age varchar(1), " +
                "number integer, " +
                "time integer, " +
                "image BLOB)");
        // 创建体温数据表
        db.execSQL("create table temperatures(" +
                "id integer primary key autoincrement, " +
                "number integer, " +
                "time integer, " +
                "temperature real, " +
                "mode integer, " +
                "image BLOB)");

        // 创建宝宝数据表
        db.execSQL("create table baby(" +
                "id integer primary key autoincrement, " +
                "name varchar(64)," +
                "gender varchar(4), " +
                "age varchar(1), " +
                "number integer, " +
                "time integer, " +
                "image BLOB)");
        // 创建账户数据表
        db.execSQL("create table account(" +
                "id integer primary key autoincrement," +
                "name varchar(64), " +
                "number integer, " +
                "image BLOB)");
    }

    //数据库版本升高时,系统发现现有数据库版本不同,即会调用onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Acts only when a table named person exists. onCreate never creates that table, so on a
        // database built by onCreate the upgrade leaves all four tables as they are.
        if (tabbleIsExist(db, "person")) {
            db.execSQL("alter table person add sex varchar(8)");//往表中增加一列
        }
    }

    /********************************************************************************
     *                                                                              *
     *                              宝宝详情页的图片显示                            *
     *                                                                              *
     ********************************************************************************/
    // 如果在数据库中找到对应的宝宝data，则返回true
    // 否则返回false
    public boolean isBabyExist(SQLiteDatabase db, int number){
        // Only the number column is matched, so one or several rows with that number both make
        // moveToNext succeed and the result true.
        Cursor cursor = db.query(BABY_TABLE,new String[]{"id", "name", "number"},
                "number=?", new String[]{number+""},null,null,null);

        // The cursor is closed before returning, so the caller gets only the boolean and has
        // nothing to release.
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }


    /********************************************************************************
     *                                                                              *
     *                              宝宝图片的修改更改                             *
     *                                                                              *
     ********************************************************************************/
    public void updateBabyImage(SQLiteDatabase db, int number, byte[] image){
        // Writes the blob to every baby row with this number. If no row matches, update changes
        // nothing and no error is reported.
        ContentValues values = new ContentValues();
        values.put("image", image);
        db.update(BABY_TABLE, values, "number=?", new String[]{number+""});
    }

    /**
     * Same steps as updateBabyImage, but on the account table, matched by number.
     */
    public void updateAccountImage(SQLiteDatabase db, int number, byte[] image){
        ContentValues values = new ContentValues();
        values.put("image", image);
        db.update(ACCOUNT_TABLE, values, "number=?", new String[]{number+""});
    }

    //如果数据库中找到这个对应的用户，则返回true
    //否则返回false
    public boolean isUserExist(SQLiteDatabase db,int id){
        // The id parameter is compared with the number column, not the id key, so it takes the
        // same value the other user methods call number.
        Cursor cursor = db.query(USER_TABLE,new String[]{"id","name","number"},
                "number=?",new String[]{id+""},null,null,null);
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /********************************************************************************
     *                                                                              *
     *                              用户图片的修改更改                             *
     *                                                                              *
     ********************************************************************************/
    public void updateUserImage(SQLiteDatabase db, int number, byte[] image) {
        ContentValues values = new ContentValues();
        values.put("image", image);
        db.update(USER_TABLE, values, "number=?", new String[]{number + ""});
    }

    /********************************************************************************
     *                                                                              *
     *                              用户增删查改                                  *
     *                                                                              *
     ********************************************************************************/
    public boolean addUser(SQLiteDatabase db, ContentValues contentValues) {
        // db.insert()会返回插入记录的位置，因为我们一般不会使用记录的“行号”，因此失败返回-1
        try {
            // Any exception thrown by the insert is also turned into false, so callers see one
            // boolean for both kinds of failure.
            return db.insert(USER_TABLE, null, contentValues) != -1;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Returns true whenever delete does not throw, even when no row had this number, because the
     * count of removed rows is discarded.
     */
    public boolean deleteUser(SQLiteDatabase db, int id){
        try {
            db.delete(USER_TABLE, "number=?", new String[]{id + ""});
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A negative id gives an empty selection with no arguments, which means no WHERE clause, so
     * every row comes back. Zero or above matches the number column. The caller owns the returned
     * Cursor and must close it.
     */
    public Cursor queryUsers(SQLiteDatabase db, int id) {
        Cursor cursor;
        // 所有数据
        if (id < 0) {
            cursor = db.query(USER_TABLE, new String[]{"id", "name","gender","age",
                    "number","time", "image"}, "", new String[]{}, null, null, null);
        }else{
            // 根据id查找
            cursor = db.query(USER_TABLE, new String[]{"id", "name","gender","age",
                            "number","time", "image"}, "number=?", new String[]{"" + id},
                    null, null, null);
        }
        return cursor;
    }

    /********************************************************************************
     *                                                                              *
     *                              宝宝增删查改                                  *
     *                                                                              *
     ********************************************************************************/
    public Cursor queryBabys(SQLiteDatabase db, int id) {
        Cursor cursor;
        // Recreates the baby table with the same columns as onCreate when it is missing, so the
        // query below does not fail on a database without it.
        if (!tabbleIsExist(db, BABY_TABLE)) {
            Log.e("DB", "不存在表 baby");
            db.execSQL("create table baby(" +
                    "id integer primary key autoincrement, " +
                    "name varchar(64)," +
                    "gender varchar(4), " +
                    "age varchar(1), " +
                    "number integer, " +
                    "time integer, " +
                    "image BLOB)");
        }
        // 所有数据
        if (id < 0) {
            cursor = db.query(BABY_TABLE, new String[]{"id", "name","gender","age",
                    "number","time", "image"}, "", new String[]{}, null, null, null);
        }else{
            // 根据id查找
            cursor = db.query(BABY_TABLE, new String[]{"id", "name","gender","age",
                            "number","time", "image"}, "number=?", new String[]{"" + id},
                    null, null, null);
        }
        return cursor;
    }

    /********************************************************************************
     *                                                                              *
     *                              账户查询                                      *
     *                                                                              *
     ********************************************************************************/
    public Cursor queryAccount(SQLiteDatabase db, int id) {
        Cursor cursor;
        // Same guard as in queryBabys, recreating the account table with onCreate's columns before
        // querying it.
        if (!tabbleIsExist(db, ACCOUNT_TABLE)) {
            Log.e("DB", "不存在表 ACCount");
            db.execSQL("create table account(" +
                    "id integer primary key autoincrement," +
                    "name varchar(64), " +
                    "number integer, " +
                    "image BLOB)");
        }
        // 所有数据
        if (id < 0) {
            // Only id and image are projected, so callers cannot read name or number from this
            // Cursor.
            cursor = db.query(ACCOUNT_TABLE, new String[]{"id","image"}, "", new String[]{}, null, null, null);
        }else{
            // 根据id查找
            cursor = db.query(ACCOUNT_TABLE, new String[]{"id", "image"}, "number=?", new String[]{"" + id},
                    null, null, null);
        }
        return cursor;
    }

    /*判断表是否存在
    * True:存在
    * False: 不存在
    * */
    public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
        // Starts as false, so a null name, an empty result or a caught exception all report the
        // table as absent.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        try {
            // sqlite_master holds one row per schema object, and filtering on type 'table' keeps
            // an index or view of the same name from counting. The name is trimmed so stray spaces
            // don't cause a miss.
            String sql = "select count(*) as c from Sqlite_master  " +
                    "where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count>0){
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    //模糊查询1
    public Cursor fuzzyQueryWithName(SQLiteDatabase db, String str_name) {
        Cursor cursor;
        // The text is wrapped in percent signs, so it matches anywhere in the name, e.g. 'an'
        // finds 'Dan' and 'Hannah'. A % or _ typed by the user also acts as a wildcard.
        cursor = db.query(BABY_TABLE, new String[]{"id", "name", "gender", "age", "number", "time",
                "image"}, "name like ?", new String[]{"%" + str_name + "%"}, null, null, null);
        return cursor;
    }

    //模糊查询2
    public Cursor fuzzyQueryWithNumber(SQLiteDatabase db, int number) {
        Cursor cursor;
        // The number is matched as text inside the stored number, so 12 finds rows numbered 12,
        // 312 or 1205.
        cursor = db.query(BABY_TABLE, new String[]{"id", "name", "gender", "age", "number", "time",
                "image"}, "number like ?", new String[]{"%" + number + "%"}, null, null, null);
        return cursor;
    }

    /********************************************************************************
     *                                                                              *
     *                              宝宝详情页面里的信息获取                        *
     *                                                                              *
     ********************************************************************************/
    public ContentValues getBabyInfo(SQLiteDatabase db, int id) {
        // Although id is selected, only name, number, time and image are copied into the result.
        Cursor cursor = db.query(BABY_TABLE, new String[]{"id", "name", "number", "time", "image"},
                "number=?", new String[]{id + ""}, null, null, null);
        // Exactly one row is required. No match and duplicate numbers both close the cursor and
        // return null.
        if (cursor.getCount() == 1) {
            cursor.moveToNext();
        } else {
            cursor.close();
            return null;
        }
        ContentValues values = new ContentValues();
        // getColumnIndex resolves each column by name, so reordering the projection above does not
        // break these reads.
        values.put("name", cursor.getString(cursor.getColumnIndex("name")));
        values.put("number", cursor.getInt(cursor.getColumnIndex("number")));
        values.put("time", cursor.getLong(cursor.getColumnIndex("time")));
        values.put("image", cursor.getBlob(cursor.getColumnIndex("image")));
        cursor.close();
        return values;
    }

    /********************************************************************************
     *                                                                              *
     *                              用户详情页面里的信息获取                        *
     *                                                                              *
     ********************************************************************************/
    public ContentValues getUserInfo(SQLiteDatabase db, int id) {
        // Same steps as getBabyInfo on the users table: null unless exactly one row has this
        // number.
        Cursor cursor = db.query(USER_TABLE, new String[]{"id", "name", "number", "time", "image"},
                "number=?", new String[]{id + ""}, null, null, null);

        // 如果恰好查到一条记录，说明找到了指定的结果，将查询到的结果保存到values中
        if (cursor.getCount() == 1) {
            cursor.moveToNext();
        } else {
            cursor.close();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("name", cursor.getString(cursor.getColumnIndex("name")));
        values.put("number", cursor.getInt(cursor.getColumnIndex("number")));
        values.put("time", cursor.getLong(cursor.getColumnIndex("time")));
        values.put("image", cursor.getBlob(cursor.getColumnIndex("image")));
        cursor.close();
        return values;
    }

    public boolean addTempData(SQLiteDatabase db, ContentValues contentValues) {
        // db.insert()会返回插入记录的位置，因为我们一般不会使用记录的“行号”，因此失败返回-1
        try {
            // Same failure handling as addUser: a -1 row id or any thrown exception both give
            // false.
            return db.insert(TEMP_TABLE, null, contentValues) != -1;
        }catch (Exception e){
            return false;
        }
    }

    // 删除该编号的全部体温数据
    public boolean deleteAllTempData(SQLiteDatabase db, int number) {
        try {
            // Removes every temperature row for this number across all modes, and returns true
            // even when nothing was deleted.
            db.delete(TEMP_TABLE, "number=?", new String[]{number + ""});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteTempData(SQLiteDatabase db, int number, long timeid) {
        try {
            // A row must match both number and the exact stored time value, so only readings with
            // that timestamp for that number are removed.
            db.delete(TEMP_TABLE, "number=? and time=?", new String[]{number + "", timeid + ""});
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public Cursor getTempData(SQLiteDatabase db, int number, int mode) {
        Cursor cursor;
        // Filters on both number and mode, so each mode's readings are fetched separately. No
        // orderBy is given, so rows come in SQLite's default order, and the caller must close the
        // Cursor.
        cursor = db.query(TEMP_TABLE, new String[]{"id", "number", "time", "temperature",
                        "mode", "image"}, "number=? and mode=?", new String[]{number + "", mode + ""},
                null, null, null);
        return cursor;
    }

    public void updateTempImage(SQLiteDatabase db, int number, byte[] image, int tempId) {
        ContentValues values = new ContentValues();
        values.put("image", image);
        // Unlike the other image updates, this also matches the id key, so at most one row
        // changes. The logged count is 0 when the number and id pair does not match.
        int result = db.update(TEMP_TABLE, values,
                "number=? and id=?", new String[]{number + "", tempId + ""});
        Log.e("修改数据库","改变行数：" + result);
    }
}
