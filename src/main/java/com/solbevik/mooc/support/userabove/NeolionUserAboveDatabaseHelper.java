/*
 * Lazily created singleton OrmLite helper for the user database file neo_user_above.db, which
 * holds the game progress table. getInstance builds it from the application context, so it must
 * not be called before NeolionApplication.onCreate. A SQLException in onCreate is logged and
 * rethrown as Android's unchecked SQLException. onUpgrade is empty, so raising DATABASE_VERSION
 * leaves existing tables unchanged.
 */
package com.solbevik.mooc.support.userabove;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.support.userabove.table.GameProgress;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;

/**
 * 用户数据库：游戏关卡进度(gameprogress)。Callers take its DAOs through getDao(Class).
 */
public class NeolionUserAboveDatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = "NeolionUserAboveDatabaseHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "neo_user_above.db";
    private static NeolionUserAboveDatabaseHelper instance = null;

    public static synchronized NeolionUserAboveDatabaseHelper getInstance()
    {
        // The synchronized method and the null check keep one helper, and so one open database,
        // per process.
        if (instance == null)
        {
            instance = new NeolionUserAboveDatabaseHelper(NeolionApplication.getAppContext());
        }
        return instance;
    }

    public NeolionUserAboveDatabaseHelper(Context ctx)
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // OrmLiteSqliteOpenHelper has already saved the connection on the database being opened.
        try
        {
            SMLogger.v(TAG, "onCreate");
            // If the table already exists, this call does nothing.
            TableUtils.createTableIfNotExists(connectionSource, GameProgress.class);
            SMLogger.v(TAG, "table gameprogress created");
        } catch (SQLException e)
        {
            SMLogger.e(TAG, "error of create table", e);
            // Fails the open, so no version is recorded and the next open creates the table.
            throw new android.database.SQLException("error of create table", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
    }
}
