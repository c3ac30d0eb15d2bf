package com.solbevik.mooc.support.download.res;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;

/**
 * 资源下载纪录数据库：每个url一行(resrecord)。
 * RemoteDataDBHelper has a table of the same name, so this one has its own file.
 */
public class ResStoredDBHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = "ResStoredDBHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "neo_res_stored.db";
    private static ResStoredDBHelper instance = null;

    public static synchronized ResStoredDBHelper getInstance()
    {
        if (instance == null)
        {
            instance = new ResStoredDBHelper(NeolionApplication.getAppContext());
        }
        return instance;
    }

    public ResStoredDBHelper(Context ctx)
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The table's id is the url (a String); callers only use builders, create and update.
     */
    public Dao<ResRecord, Long> getResDao() throws SQLException
    {
        return getDao(ResRecord.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // OrmLiteSqliteOpenHelper has already saved the connection on the database being opened.
        try
        {
            SMLogger.v(TAG, "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, ResRecord.class);
            SMLogger.v(TAG, "table resrecord created");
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
