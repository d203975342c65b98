/*
 * Opens the writable database through the shared DBHelper during construction and exposes it to
 * subclasses as database; open reuses the helper once it is set.
 */
package com.selvevo.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBWrapper extends SQLUtilityHelper {
    private Context mContext;
    private DBHelper dbHelper;
    protected SQLiteDatabase database;

    public DBWrapper(Context context) {
        mContext = context;
        open();
    }

    public void open() {
        if (dbHelper == null)
            dbHelper = DBHelper.getHelper(mContext);
        database = dbHelper.getWritableDatabase();
    }
}
