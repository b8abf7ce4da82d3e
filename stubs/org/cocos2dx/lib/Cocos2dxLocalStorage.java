/*
 * Stand-in for the Cocos2d-x engine's local storage: the key/value store the game's scripts share
 * with native code, kept in SQLite (database jsb.sqlite, table data by default).
 */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {
    private static String tableName = "data";
    private static SQLiteDatabase database;

    public static boolean init(Context context) {
        return init("jsb.sqlite", "data", context);
    }

    /**
     * This stub takes the context as an argument, whereas the engine's init(dbName, tableName)
     * reads Cocos2dxActivity.getContext(); both return false when no context is available.
     */
    public static boolean init(String dbName, String table, Context context) {
        if (context == null) return false;
        tableName = table;
        database = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getItem(String key) {
        try (Cursor cursor = database.query(tableName, new String[]{"value"}, "key=?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
