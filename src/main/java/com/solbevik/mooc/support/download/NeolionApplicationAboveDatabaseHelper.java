/*
 * Lazily created singleton OrmLite helper for the app-wide database file neo_application_above.db.
 * On first creation it makes the three level download status tables. getLevelDaos returns one DAO
 * per status class, so callers can pick a table by the class of their row. getInstance builds the
 * helper from the application context, so it must not run before NeolionApplication.onCreate has
 * set that context.
 */
package com.solbevik.mooc.support.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.support.download.statustype.CocosLevelDownloadStatus;
import com.solbevik.mooc.support.download.statustype.IStatusInterface;
import com.solbevik.mooc.support.download.statustype.LevelDownloadStatus;
import com.solbevik.mooc.support.download.statustype.MutiLevelDownloadStatus;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * 应用级数据库：关卡下载状态(levelLoad、cocosLevelLoad、mutiLevelLoad)。
 */
public class NeolionApplicationAboveDatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = "NeolionApplicationAboveDatabaseHelper";
    /**
     * Opening a database with an older stored version calls onUpgrade, which is empty, so raising
     * this number alone leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "neo_application_above.db";
    private static NeolionApplicationAboveDatabaseHelper instance = null;

    public static synchronized NeolionApplicationAboveDatabaseHelper getInstance()
    {
        // The synchronized method and the null check keep one helper per process, so every caller
        // shares one open database.
        if (instance == null)
        {
            instance = new NeolionApplicationAboveDatabaseHelper(NeolionApplication.getAppContext());
        }
        return instance;
    }

    public NeolionApplicationAboveDatabaseHelper(Context ctx)
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * One DAO per status class, keyed by that class. Every table here has the level id as its key.
     */
    @SuppressWarnings("unchecked")
    public Hashtable<Class, Dao<IStatusInterface, Long>> getLevelDaos() throws SQLException
    {
        Hashtable<Class, Dao<IStatusInterface, Long>> daos = new Hashtable<Class, Dao<IStatusInterface, Long>>();
        // The cast through a raw Dao lets each typed DAO be stored under the common
        // IStatusInterface type. Callers must only hand each DAO rows of the class it is keyed by.
        daos.put(LevelDownloadStatus.class, (Dao<IStatusInterface, Long>) (Dao) getDao(LevelDownloadStatus.class));
        daos.put(CocosLevelDownloadStatus.class, (Dao<IStatusInterface, Long>) (Dao) getDao(CocosLevelDownloadStatus.class));
        daos.put(MutiLevelDownloadStatus.class, (Dao<IStatusInterface, Long>) (Dao) getDao(MutiLevelDownloadStatus.class));
        return daos;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // OrmLiteSqliteOpenHelper has already saved the connection on the database being opened.
        try
        {
            SMLogger.v(TAG, "onCreate");
            // createTableIfNotExists leaves existing tables alone, so a table that is already
            // present does not stop the other two from being created.
            TableUtils.createTableIfNotExists(connectionSource, LevelDownloadStatus.class);
            TableUtils.createTableIfNotExists(connectionSource, CocosLevelDownloadStatus.class);
            TableUtils.createTableIfNotExists(connectionSource, MutiLevelDownloadStatus.class);
            SMLogger.v(TAG, "tables levelLoad, cocosLevelLoad, mutiLevelLoad created");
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
