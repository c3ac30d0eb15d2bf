package com.solbevik.mooc.support.download.data;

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
 * 下载课程数据库：课程JSON(resrecord)、课件所属课程(coursewarecourse)、课件的下载地址(uricourseware)。
 * Its resrecord table is not the one of ResStoredDBHelper, so the two live in separate files.
 */
public class RemoteDataDBHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = "RemoteDataDBHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "neo_remote_data.db";
    private static RemoteDataDBHelper instance = null;

    public static synchronized RemoteDataDBHelper getInstance()
    {
        if (instance == null)
        {
            instance = new RemoteDataDBHelper(NeolionApplication.getAppContext());
        }
        return instance;
    }

    public RemoteDataDBHelper(Context ctx)
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<RemoteData, Long> getResDao() throws SQLException
    {
        return getDao(RemoteData.class);
    }

    public Dao<CoursewareCourseData, Long> getCoursewareCourseDataDao() throws SQLException
    {
        return getDao(CoursewareCourseData.class);
    }

    /**
     * The table's id is the url (a String); callers only use builders, create and update.
     */
    public Dao<UriCoursewareData, Long> getUriCoursewareDataDao() throws SQLException
    {
        return getDao(UriCoursewareData.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // OrmLiteSqliteOpenHelper has already saved the connection on the database being opened.
        try
        {
            SMLogger.v(TAG, "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, RemoteData.class);
            TableUtils.createTableIfNotExists(connectionSource, CoursewareCourseData.class);
            TableUtils.createTableIfNotExists(connectionSource, UriCoursewareData.class);
            SMLogger.v(TAG, "tables resrecord, coursewarecourse, uricourseware created");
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
