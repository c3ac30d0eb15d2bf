/*
 * Single access point to the resrecord table, wrapping an ORMLite Dao obtained once when the
 * instance is built. All methods except createRecord log an SQLException and carry on, so deletes
 * and updates then change nothing and queryRes returns null; createRecord rethrows it unchecked.
 * Rows are read and written by URL, and no file is touched here.
 */
package com.solbevik.mooc.support.download.res;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源下载纪录数据库
 */
public class ResStoredDb {
    public static final String TAG = "ResStoredDb";

    public static volatile ResStoredDb instance =null;
    public static ResStoredDb getInstance() {
        if(instance ==null){
            synchronized (ResStoredDb.class){
                if(instance ==null){
                    instance =new ResStoredDb();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null if the helper throws in the constructor; onRelease sets it to null as well.
     */
    Dao<ResRecord,Long> dao;

    private ResStoredDb() {
        try {
            dao = ResStoredDBHelper.getInstance().getResDao();
        } catch (SQLException e) {
            SMLogger.e(TAG,"construction init dao error",e);
        }
    }



    protected Dao<ResRecord,Long> getDao()  {
        return dao;
    }

    protected   void onRelease(){
        dao =null;
    }

    //删数据库不删文件
    public void deleteRecord(String url){
        try {
            DeleteBuilder<ResRecord, Long> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where()
                    .eq(ResRecord.FIELD_URL,url);
            deleteBuilder.delete();
        } catch (SQLException e) {
            SMLogger.e(TAG,"delete  record url " +url,e);
        }
    }

    public void deleteRecords(Collection<String> urls){
        try {
            DeleteBuilder<ResRecord, Long> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where()
                    .in(ResRecord.FIELD_URL,urls);
            // Number of rows removed, logged only.
            int deleted= deleteBuilder.delete();
            SMLogger.e(TAG,"deleted record : " +deleted);
        } catch (SQLException e) {
            SMLogger.e(TAG,"delete  record urls " +urls,e);
        }
    }

    /**
     * Returns only rows that exist; URLs with no row are simply absent.
     */
    public List<ResRecord> queryRes(Collection<String> urls) {
        try {
            return getDao().queryBuilder().where().in(ResRecord.FIELD_URL,urls).query();
        } catch (SQLException e) {
            SMLogger.e(TAG,"queryRes  record urls " +urls,e);
        }
        return null;
    }

    public Map<String,Boolean> queryResCompleted(Collection<String> urls){
        Map<String,Boolean> result = new HashMap<>();
        // Every URL starts false, so missing rows read as not completed, and on a query error all
        // stay false.
        for (String url : urls) {
            result.put(url,false);
        }
        try {
            for (ResRecord r: getDao().queryBuilder().where().in(ResRecord.FIELD_URL,urls).query()) {
                result.put(r.getUrl(),r.completed());
            }
        } catch (SQLException e) {
            SMLogger.e(TAG,"queryRes  record urls " +urls,e);
        }
        return result;
    }

    /**
     * Inserts a fresh row with sizes 0 and no path; a URL that already has a row fails the insert,
     * since the URL is the id.
     */
    public ResRecord createRecord(String url, boolean needCompress) {
        ResRecord record =new ResRecord();
        record.setUrl(url);
        record.setNeedCompress(needCompress);
        try {
            getDao().create(record);
            return record;
        } catch (SQLException e) {
            String msg ="create res download  error :"+url+" : "+e.getMessage();
            SMLogger.e(TAG, msg, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes every field of the record to the row with its URL id; a null record is ignored.
     */
    public void  updateCourseDownloadStatus(ResRecord record){
        if(record!=null){
            Dao<ResRecord, Long> dao = getDao();
            try {
                dao.update(record);
            } catch (SQLException e) {
                SMLogger.e(TAG, "add first record update dao error :  = " +record.getUrl(),e);
            }
        }
    }
}
