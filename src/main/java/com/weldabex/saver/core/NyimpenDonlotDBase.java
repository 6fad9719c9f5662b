/*
 * Stores download records in a SQLite table, one row per insert, keyed in queries by fileId.
 * Callers add a row with file details, then change its size or state by fileId, read one row or
 * all rows back as string maps, or list the fileIds whose state differs from
 * TukangDandaniDonlot.DOWNLOAD_FINISH. Columns are read with getString, so numbers come back as
 * text, for example isUri as "0" or "1".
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

public class NyimpenDonlotDBase extends SQLiteOpenHelper {

    /**
     * Opening an existing file with a higher version makes SQLiteOpenHelper call onUpgrade.
     */
    private final static int VERSION = 1;

    public NyimpenDonlotDBase(Context context) {
        // The file name is the package name plus a fixed suffix, so every installed package gets a
        // separate database.
        super(context, context.getApplicationContext().getPackageName() + "_downloadDB.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // fileId has no unique constraint, so one fileId may occupy several rows, and id grows
        // with each insert, which downloadList relies on for its newest-first order.
        String sql = "CREATE TABLE download("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "performanceKey TEXT,"
                + "arrKey TEXT,"
                + "fileId TEXT,"
                + "fileName TEXT,"
                + "downloadUrl TEXT,"
                + "savePath TEXT,"
                + "isUri INTEGER DEFAULT 0,"
                + "size INTEGER,"
                + "thumb TEXT,"
                + "mimeType TEXT,"
                + "state TEXT,msg TEXT)";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS download");
    }

    /**
     * Inserts a new row without checking for an existing fileId, so calling it twice stores two
     * rows. state and msg stay null until one of the updateState methods runs.
     */
    public boolean add(String fileid, String fileName, String downloadUrl, String savePath, boolean isUri, Long size, String thumb, String mimeType, String performanceKey, String arrKey) {
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("fileId", fileid);
            values.put("fileName", fileName);
            values.put("downloadUrl", downloadUrl);
            values.put("savePath", savePath);
            // SQLite has no boolean type, so the flag is stored as 1 or 0.
            values.put("isUri", (isUri) ? 1 : 0);
            values.put("size", size);
            values.put("thumb", thumb);
            values.put("mimeType", mimeType);
            values.put("performanceKey", performanceKey);
            values.put("arrKey", arrKey);
            database.insert("download", null, values);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when at least one row has this fileId.
     */
    public boolean exists(String fileid) {
        Cursor cursor = null;
        String query = "SELECT id FROM download WHERE fileId = ? LIMIT 1";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            // String.valueOf turns a null id into the text "null", so a null argument matches only
            // rows whose fileId is that text and never SQL NULL.
            cursor = database.rawQuery(query, new String[]{String.valueOf(fileid)});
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
     * Returns the first matching row as eight string entries, or an empty map when no row matches.
     * fileId, msg, performanceKey and arrKey are not included.
     */
    public HashMap<String, String> data(String fileid) {
        Cursor cursor = null;
        SQLiteDatabase database = this.getReadableDatabase();
        HashMap<String, String> dataItems = new HashMap<>();
        try {
            cursor = database.rawQuery("SELECT * FROM download WHERE fileId= ?", new String[]{String.valueOf(fileid)});
            if (cursor != null && cursor.moveToFirst()) {
                dataItems.put("downloadUrl", cursor.getString(cursor.getColumnIndex("downloadUrl")));
                dataItems.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
                dataItems.put("savePath", cursor.getString(cursor.getColumnIndex("savePath")));
                // getString on the integer column yields its text form, for example "1" for a
                // stored 1.
                dataItems.put("isUri", cursor.getString(cursor.getColumnIndex("isUri")));
                dataItems.put("size", cursor.getString(cursor.getColumnIndex("size")));
                dataItems.put("mimeType", cursor.getString(cursor.getColumnIndex("mimeType")));
                dataItems.put("state", cursor.getString(cursor.getColumnIndex("state")));
                dataItems.put("thumb", cursor.getString(cursor.getColumnIndex("thumb")));
            }
            return dataItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates every row with this fileId, and an id with no row changes nothing without error.
     */
    public void updateSize(String fileid, long size) {
        String query = "UPDATE download SET size = ? WHERE fileId = ?";
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(query, new Object[]{size, String.valueOf(fileid)});
    }

    public void updateState(String fileid, String state) {
        String query = "UPDATE download SET state = ? WHERE fileId = ?";
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(query, new Object[]{state, String.valueOf(fileid)});
    }

    /**
     * Same as the two-argument form but also stores msg in the same statement.
     */
    public void updateState(String fileid, String state, String msg) {
        String query = "UPDATE download SET state = ?, msg = ? WHERE fileId = ?";
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(query, new Object[]{state, msg, String.valueOf(fileid)});
    }

    /**
     * Checks exists first, then removes every row with this fileId.
     */
    public void delete(String fileid) {
        if (exists(fileid)) {
            String query = "DELETE FROM download WHERE fileId = ?";
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL(query, new Object[]{String.valueOf(fileid)});
        }
    }

    /**
     * Returns null both when no row matches and when the row's state is still null from add.
     */
    public String state(String fileid) {
        Cursor cursor = null;
        String query = "SELECT state FROM download WHERE fileId = ? LIMIT 1";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(fileid)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                     return cursor.getString(cursor.getColumnIndex("state"));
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
     * Reads every row, newest first, into maps with eleven keys each; an empty table gives an
     * empty list.
     */
    public ArrayList<HashMap<String, String>> downloadList() {
        Cursor cursor = null;
        String query = "SELECT * FROM download ORDER BY id DESC";
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> downloadItems = new ArrayList<>();
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    HashMap<String, String> downloadMap = new HashMap<>();
                    downloadMap.put("fileId", cursor.getString(cursor.getColumnIndex("fileId")));
                    downloadMap.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
                    downloadMap.put("savePath", cursor.getString(cursor.getColumnIndex("savePath")));
                    downloadMap.put("isUri", cursor.getString(cursor.getColumnIndex("isUri")));
                    downloadMap.put("size", cursor.getString(cursor.getColumnIndex("size")));
                    downloadMap.put("thumb", cursor.getString(cursor.getColumnIndex("thumb")));
                    downloadMap.put("mimeType", cursor.getString(cursor.getColumnIndex("mimeType")));
                    downloadMap.put("state", cursor.getString(cursor.getColumnIndex("state")));
                    downloadMap.put("msg", cursor.getString(cursor.getColumnIndex("msg")));
                    downloadMap.put("performanceKey", cursor.getString(cursor.getColumnIndex("performanceKey")));
                    downloadMap.put("arrKey", cursor.getString(cursor.getColumnIndex("arrKey")));
                    downloadItems.add(downloadMap);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadItems;
    }

    public ArrayList<String> stopList() {
        Cursor cursor = null;
        // In SQL a null state compared with != gives NULL, not true, so rows whose state was never
        // set are left out of this list.
        String query = "SELECT fileId FROM download WHERE state != '" + TukangDandaniDonlot.DOWNLOAD_FINISH + "'";
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<String> downloadItems = new ArrayList<>();
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    downloadItems.add(cursor.getString(cursor.getColumnIndex("fileId")));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadItems;
    }

    /**
     * Returns 0 when the count query throws SQLException.
     */
    public int count() {
        int count = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            count = (int) DatabaseUtils.queryNumEntries(database, "download");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

}
