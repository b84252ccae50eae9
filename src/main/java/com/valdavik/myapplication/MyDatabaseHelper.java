/*
 * Defines the app's local SQLite database with a users table and a cows table. SQLiteOpenHelper
 * calls onCreate to build both tables the first time the file is opened, and calls onUpgrade when
 * DATABASE_VERSION is higher than the stored version.
 */
package com.valdavik.myapplication;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mydatabase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    private static final int DATABASE_VERSION = 2;

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The users table is created first because the cows table declares a foreign key to
        // users(_id).
        String createUserTableQuery = "CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, password TEXT, email TEXT, first_name TEXT, lastname TEXT, county TEXT, subcounty TEXT, ward TEXT)";
        db.execSQL(createUserTableQuery);

        // Each cow row points to its owner through userid; SQLite enforces this foreign key only
        // when foreign key support is turned on for the connection.
        String createCowTableQuery = "CREATE TABLE cows (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, name TEXT, cowstatus TEXT, aidate TEXT, nolact INTEGER, lastcalving TEXT, dob TEXT, birthweight INTEGER, bullcode TEXT, dam TEXT, FOREIGN KEY(userid) REFERENCES users(_id))";
        db.execSQL(createCowTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
