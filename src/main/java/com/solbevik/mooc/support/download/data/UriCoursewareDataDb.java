/*
 * Tracks download progress per URI in the uricourseware table, grouping URIs by courseware id. One
 * lazily created instance wraps the ORMLite Dao from RemoteDataDBHelper. Rows are written by URI
 * through an update-or-create path, removed by URI, by courseware id or by a set of ids, and
 * summarised as one average percentage per courseware. createIfNotExiestUriCoursewareData ties
 * these together by wiping and rewriting a courseware's rows when its URI list changes. Database
 * errors are logged and end as null, zero or no-op results, except when a row is inserted.
 */
package com.solbevik.mooc.support.download.data;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class UriCoursewareDataDb {


	/**
	 * Same tag string as RemoteDataDb, so log lines from both classes appear under one tag.
	 */
	public static final String TAG ="RemoteDataDb";

	Dao<UriCoursewareData, Long>  dao;


	Gson gson = null;

	protected Dao<UriCoursewareData, Long> getDao(){
		return dao;
	}

	protected void onRelease() {
		this.dao=null;
	}


	private UriCoursewareDataDb()
	{
		try {
			gson = Util.buildGson();
			dao = RemoteDataDBHelper.getInstance()
					.getUriCoursewareDataDao();
		}
		catch (SQLException e){
			SMLogger.e(TAG, "construction init dao error", e);
		}

	}

	/**
	 * Volatile plus the locked second check in getInstance gives one instance even when threads
	 * race on first use.
	 */
	public volatile static UriCoursewareDataDb instance= null;


	public static UriCoursewareDataDb getInstance() {
		if (instance == null) {
			synchronized (UriCoursewareDataDb.class) {
				if (instance == null) {
					instance = new UriCoursewareDataDb();
				}
			}
		}

		return instance;
	}

	public  void deleteUriCourseware(String uri)
	{


		try {

			DeleteBuilder<UriCoursewareData, Long> builder = getDao().deleteBuilder();
			builder.where().eq(UriCoursewareData.FIELD_URI, uri);
			builder.delete();
		} catch (SQLException e) {
			SMLogger.e(TAG, "deleteUriCourseware "+uri, e);
		}
	}

	public  void deleteUriCourseware(long coursewareid)
	{


		try {

			DeleteBuilder<UriCoursewareData, Long> builder = getDao().deleteBuilder();
			builder.where().eq(UriCoursewareData.FIELD_COURSEWARE_ID, coursewareid);
			builder.delete();
		} catch (SQLException e) {
			SMLogger.e(TAG, "deleteUriCourseware "+coursewareid, e);
		}
	}

	public  void deleteUriCoursewares(Collection<Long> coursewareids)
	{


		try {

			DeleteBuilder<UriCoursewareData, Long> builder = getDao().deleteBuilder();
			// One statement removes the rows of every id in the collection through an SQL IN
			// clause.
			builder.where().in(UriCoursewareData.FIELD_COURSEWARE_ID, coursewareids);
			builder.delete();
		} catch (SQLException e) {
			SMLogger.e(TAG, "deleteUriCoursewares ",  e);
		}
	}


	public  List<UriCoursewareData> queryByCoursewareId(long id){

		List<UriCoursewareData> result = null;
		try {

			// Returns null only when the query fails, and an empty list when the courseware has no
			// URIs; queryUriCoursewares runs the same query.
			result = getDao().queryBuilder().where().eq(UriCoursewareData.FIELD_COURSEWARE_ID, id).query();


		} catch (SQLException e) {
			SMLogger.e(TAG, "query courses ",  e);
		}
		return result;
	}

	public  UriCoursewareData queryUriCoursewareData(String uri)
	{
		UriCoursewareData remoteData = null;


		try {
			remoteData = getDao().queryBuilder().where().eq(
					UriCoursewareData.FIELD_URI, uri).queryForFirst();
		} catch (SQLException e) {
			SMLogger.e(TAG, "queryUriCoursewareData "+uri, e);
		}
		return remoteData;
	}
	
	/**
	 * A failed insert is rethrown as a RuntimeException, which the SQLException handler in
	 * updateUriCoursewareData does not catch.
	 */
	private UriCoursewareData createUriCoursewareData(long coursewareid, String uri, int progress)
	{
		UriCoursewareData rd = new UriCoursewareData();
		rd.setUrl(uri);
		rd.setCoursewareid(coursewareid);
		rd.setProgress(progress);


		try {
			Dao<UriCoursewareData, Long> dao = getDao();
			dao.create(rd);
			return rd;
		} catch (SQLException e) {
			String msg = "create res download  error : uri "
					+ uri+ " id" + coursewareid + " : "
					+ e.getMessage();
			SMLogger.e(TAG, msg, e);
			throw	new RuntimeException(e);
		}


	}



	/**
	 * Average progress (in percent) over all uris of the courseware.
	 */
	public int queryCoursewareProgress(long coursewareid){
		int result= 0;

		QueryBuilder<UriCoursewareData, Long> qb =getDao().queryBuilder();
		try {

			// Selects the total of the progress column and sum(1), which counts the rows, for the
			// single group matching coursewareid.
			qb.selectRaw( "sum(" + UriCoursewareData.FIELD_PROGRESS + ")", "sum(1)").groupBy(UriCoursewareData.FIELD_COURSEWARE_ID  ).where().eq(UriCoursewareData.FIELD_COURSEWARE_ID, coursewareid);

			GenericRawResults<String[]> genericRawResults = getDao().queryRaw(qb.prepareStatementString());
			String[] values = genericRawResults.getFirstResult() ;
			// A courseware with no rows produces no group, so there is no first result and the
			// progress is 0.
			if (values == null) {
				return result;
			}
			SMLogger.e("queryCoursewareProgress", values[0] + "   " + values[1]);
			int sum = Integer.valueOf(values[0]) ;
			// count is 100 times the row count, so the result is the mean progress: values 40 and
			// 70 give 110*100/200 = 55.
			int count = 100*Integer.valueOf(values[1]) ;
			result =  sum*100/count;
		} catch (SQLException e) {
			SMLogger.e("queryCoursewareProgress", "error",  e);
		}
		return result;
	}

	public  List<UriCoursewareData> queryUriCoursewares(long coursewareid)
	{
		List<UriCoursewareData> found = null;
		try {
			found  = getDao().queryBuilder().where().eq(UriCoursewareData.FIELD_COURSEWARE_ID, coursewareid).query();


		} catch (SQLException e) {
			SMLogger.e(TAG, "queryUriCoursewares update dao error :  = "
					+  coursewareid, e);
			found=null;
		}
		return found;

	}

	/**
	 * Only changes an existing row: an unknown URI, like a failed query, returns null and creates
	 * nothing.
	 */
	public  UriCoursewareData updateUriCoursewareData(String uri, int progress )
	{

		UriCoursewareData found = null;
		try {

			found = queryUriCoursewareData(uri);
			if (found!=null)
			{
				found.setProgress(progress);
				getDao().update(found);
			}


		} catch (SQLException e) {
			SMLogger.e(TAG, "updateUriCoursewareData update dao error :  = "
					+  uri, e);
			found=null;
		}
		return found;


	}

	/**
	 * Update-or-create keyed by URI; an existing row is moved to coursewareid, so a URI never
	 * belongs to two coursewares at once.
	 */
	public  void updateUriCoursewareData(long coursewareid, String uri, int progress )
	{
		
		try {

			UriCoursewareData found = queryUriCoursewareData(uri);
			if (found==null)
			{
				createUriCoursewareData(coursewareid, uri, progress);

			}
			else{



				found.setCoursewareid(coursewareid);
				found.setUrl(uri);
				found.setProgress(progress);

				getDao().update(found);
			}


		} catch (SQLException e) {
			SMLogger.e(TAG, "updateUriCoursewareData update dao error :  = "
					+  uri+ " id" + coursewareid, e);
		}
		
		
	}
	
	/**
	 * Recreates the records of the courseware unless the stored uris already match the given ones.
	 */
	public void createIfNotExiestUriCoursewareData(long coursewareid, List<String> uris, int progress){
		
		// flag stays true only if the stored rows and the list have the same size and every stored
		// URI is in the list; a failed lookup, giving null, also forces a rebuild. For example,
		// stored a,b against a,c is a mismatch.
		boolean flag = true;
		List<UriCoursewareData> olds =  queryByCoursewareId(coursewareid);
		if(olds==null||olds.size()!=uris.size()){
			flag = false;
			
		}
		else{
			for(UriCoursewareData data:olds){
				
				if(!uris.contains(data.getUrl())){
					flag = false;
					break;
				}
			}
		}
		
		// Rebuild: all rows of the courseware are deleted, then each URI is written again with the
		// same progress; a URI still stored under another courseware, or listed twice, has its
		// row taken over. Earlier per-URI progress is lost. When the sets match, nothing is
		// written.
		if(!flag){
			deleteUriCourseware(coursewareid);
			for(String uri:uris){
				
				updateUriCoursewareData(coursewareid, uri, progress);
			}
		}
	
		
	}



}
