/*
 * Keeps account entries (accountId, picUrl, handle) in a SQLite table in its own database file.
 * add inserts an entry, exists and getPicUrl look one up by accountId, update rewrites an entry
 * only when its stored picUrl differs, and list returns every entry in insertion order.
 */
package com.weldabex.saver.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class NyimpenJenengDBase extends SQLiteOpenHelper {

    private final static int VERSION = 1;

    public NyimpenJenengDBase(Context context) {
        // The file name is the package name plus a fixed suffix, separate from the download
        // database.
        super(context, context.getApplicationContext().getPackageName() + "_userDB.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // accountId has no unique constraint, so repeated add calls for one account store several
        // rows.
        String sql = "CREATE TABLE users("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "accountId TEXT,"
                + "picUrl TEXT,"
                + "handle TEXT)";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS users");
    }

    /**
     * Returns false when insert reports -1 or throws SQLException. Duplicates are not checked, so
     * callers can call exists first.
     */
    public boolean add(String accountid, String picUrl, String handle) {
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("accountId", accountid);
            values.put("picUrl", picUrl);
            values.put("handle", handle);
            return database.insert("users", null, values) != -1;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean exists(String accountid) {
        Cursor cursor = null;
        String query = "SELECT id FROM users WHERE accountId = ? LIMIT 1";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(accountid)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the picUrl of the first matching row, or null when no row matches or the stored
     * value is null.
     */
    public String getPicUrl(String accountid) {
        Cursor cursor = null;
        String query = "SELECT picUrl FROM users WHERE accountId = ? LIMIT 1";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(accountid)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("picUrl"));
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes only when the stored picUrl differs from the new one: with stored "x" and new "x", a
     * changed handle is not saved. StringUtils.equals treats two nulls as equal, and an unknown
     * accountId reads as null, so a non-null picUrl triggers an UPDATE that matches no row and
     * inserts nothing.
     */
    public void update(String accountid, String picUrl, String handle) {
        String dbPicUrl = getPicUrl(accountid);
        if (!StringUtils.equals(dbPicUrl, picUrl)) {
            String query = "UPDATE users SET picUrl = ?, handle = ? WHERE accountId = ?";
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(query, new Object[]{picUrl, handle, String.valueOf(accountid)});
        }
    }

    /**
     * Ascending id gives insertion order. An empty table returns an empty list.
     */
    public ArrayList<HashMap<String, String>> list() {
        Cursor cursor = null;
        String query = "SELECT * FROM users ORDER BY id ASC";
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> userListItems = new ArrayList<>();
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    HashMap<String, String> userListMap = new HashMap<>();
                    userListMap.put("accountId", cursor.getString(cursor.getColumnIndex("accountId")));
                    userListMap.put("picUrl", cursor.getString(cursor.getColumnIndex("picUrl")));
                    userListMap.put("handle", cursor.getString(cursor.getColumnIndex("handle")));
                    userListItems.add(userListMap);
                    cursor.moveToNext();
                }
            }
            return userListItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike the download helper's count, any exception from the query propagates to the caller.
     */
    public int count() {
        SQLiteDatabase database = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(database, "users");
    }

    /**
     * Removes every row with this accountId. No check is made first, and deleting an unknown id
     * changes nothing.
     */
    public void delete(String accountid) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DELETE FROM users WHERE accountId = ?", new Object[]{String.valueOf(accountid)});
    }

}
