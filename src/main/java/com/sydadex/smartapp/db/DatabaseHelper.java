/*
 * Opens the app's SQLite database through ORMLite and keeps a single ManageDevice table in it. The
 * table is created on first open; on a version change it is dropped and recreated, so stored
 * devices are lost.
 */
package com.sydadex.smartapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1; raising it makes the platform call onUpgrade on the next open.
        super(context, "lloyd.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
        } catch (SQLException e) {
            // A failure is only printed, so the database opens without the table.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource source, int oldVersion, int newVersion) {
        try {
            // Dropping with ignoreErrors true keeps a missing table from failing the upgrade.
            TableUtils.dropTable(connectionSource, ManageDevice.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
