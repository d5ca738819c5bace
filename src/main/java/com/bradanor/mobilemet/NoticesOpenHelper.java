/*
 * Creates the SQLite notices database with its single notices table the first time the file is
 * opened.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * notices.db, version 1: one row per alert notice, columns in NoticesDatabase.Columns order.
 */
final class NoticesOpenHelper extends SQLiteOpenHelper
{
    NoticesOpenHelper(Context context)
    {
        super(context, "notices.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. unread is the only
        // not-null column, so every other column may hold null.
        db.execSQL("create table notices (_id integer primary key autoincrement, unread integer not null, "
                + "alertType integer, alertTypeText text, issued integer, expires integer, message text, "
                + "locationMask integer, lat real, lon real, bti integer)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
