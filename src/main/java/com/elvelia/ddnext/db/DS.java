package com.elvelia.ddnext.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * The app's database handle. Every DS shares the one database of DBHelper, so getDB() is static and
 * returns the handle of the last open().
 */
public class DS implements DataSource {

    private static SQLiteDatabase database;
    private DBHelper dbHelper;

    public DS(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    @Override
    public void open() throws SQLException {
        try {
            database = dbHelper.getWritableDatabase();
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void close() {
        dbHelper.close();
    }

    public static SQLiteDatabase getDB() {
        return database;
    }
}
