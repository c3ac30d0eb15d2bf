/*
 * Keeps one SQLite open helper for the app's cache database and creates the course table when the
 * database is first made. getInstance builds the helper lazily from the application context, and
 * every caller then shares that one instance. Because onUpgrade is empty, raising DATABASE_VERSION
 * alone leaves existing tables as they are.
 */
package com.solbevik.mooc.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.module.dto.CourseDto;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;

public class CacheDataDBHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = "CacheDataDBHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "neo_android.db";
    /**
     * Shared helper, set on the first getInstance call and kept for the life of the process.
     */
    private static CacheDataDBHelper instance = null;

    /**
     * Synchronized so that two threads calling at once cannot each build a helper.
     */
    public static synchronized CacheDataDBHelper getInstance()
    {
        if (instance == null)
        {
            instance = new CacheDataDBHelper(NeolionApplication.getAppContext());
        }
        return instance;
    }

    @SuppressWarnings("unused")
    public CacheDataDBHelper(Context ctx)
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        boolean clearSpecial = false;
        // A special connection makes TableUtils run on the database being created, instead of
        // asking the helper for another connection while it is still opening.
        DatabaseConnection conn = connectionSource.getSpecialConnection();
        if (conn == null)
        {
            conn = new AndroidDatabaseConnection(database, true);
            try {
                connectionSource.saveSpecialConnection(conn);
                clearSpecial = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }
        try
        {
            SMLogger.v(TAG, "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, CourseDto.class);
            SMLogger.v(TAG, "table course created");
        } catch (SQLException e)
        {
            SMLogger.e(TAG, "error of create table", e);
            // Fails the open, so no version is recorded and the next open creates the table.
            throw new android.database.SQLException("error of create table", e);
        }finally {
            // Only a connection that this method saved is cleared, so a special connection someone
            // else set stays in place.
            if(clearSpecial){
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    /**
     * Empty, so an older file is not migrated when the version number changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
    }
}
