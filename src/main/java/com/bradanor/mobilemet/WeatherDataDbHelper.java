/*
 * Opens the weather SQLite database under the provider's database name at schema version 1. It
 * holds one table named current with columns ts, lat, lon, tz, tmp, wxdesc, wxcode and day, all
 * not null. Creation and upgrade both rebuild that table, so raising the version discards its
 * rows.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class WeatherDataDbHelper extends SQLiteOpenHelper
{
    final WeatherDataProvider provider;

    WeatherDataDbHelper(WeatherDataProvider provider, Context context)
    {
        super(context, WeatherDataProvider.getDatabaseName(), null, 1);

        this.provider = provider;
    }

    private static void createTables(SQLiteDatabase db)
    {
        // Dropping first lets onUpgrade reuse this method on a database that already has the
        // table.
        db.execSQL("drop table if exists current");

        String clause = "create table current (" +
                "_id integer primary key autoincrement, " +
                "ts integer not null, lat real not null, lon real not null, tz varchar not null, " +
                "tmp varchar not null, wxdesc varchar not null, wxcode integer not null, day integer not null)";

        db.execSQL(clause);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade drops and recreates the table.

        createTables(db);
    }
}
