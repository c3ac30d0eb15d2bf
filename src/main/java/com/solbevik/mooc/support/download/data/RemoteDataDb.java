/*
 * Keeps each course as a JSON row. A Course is serialized with the Gson from Util.buildGson into a
 * RemoteData record keyed by a long id, along with a flag marking its courseware as stored. The
 * query methods decode that JSON back into Course objects. One lazily created shared instance
 * holds the ORMLite Dao taken from RemoteDataDBHelper. Database errors are logged and end as null
 * or no-op results, except when a new row is inserted.
 */
package com.solbevik.mooc.support.download.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RemoteDataDb {


	public static final String TAG ="RemoteDataDb";

	/**
	 * Set once in the constructor, and stays null if the helper throws; onRelease also clears it.
	 */
	Dao<RemoteData, Long>  dao;


	Gson gson = null;

	protected Dao<RemoteData, Long> getDao(){
		return dao;
	}

	protected void onRelease() {
		this.dao=null;
	}


	private RemoteDataDb()
	{
		try {
			gson = Util.buildGson();
			dao = RemoteDataDBHelper.getInstance()
					.getResDao();
		}
		catch (SQLException e){
			SMLogger.e(TAG, "construction init dao error", e);
		}

	}

	/**
	 * Volatile, so a thread passing the unlocked null check in getInstance sees a fully built
	 * object; the second check inside the lock stops two racing threads from each building one.
	 */
	public volatile static RemoteDataDb instance= null;


	public static RemoteDataDb getInstance() {
		if (instance == null) {
			synchronized (RemoteDataDb.class) {
				if (instance == null) {
					instance = new RemoteDataDb();
				}
			}
		}

		return instance;
	}

	/**
	 * 删除资源相关记录
	 */
	public  void deleteRemote(long id)
	{


		try {

			// Removes every row whose FIELD_ID column equals id; a failure is only logged, so the
			// caller cannot tell whether anything was deleted.
			DeleteBuilder<RemoteData, Long> builder = getDao().deleteBuilder();
			builder.where().eq("FIELD_ID", id);
			builder.delete();
		} catch (SQLException e) {
			SMLogger.e(TAG, "deleteRemote id"+id, e);
		}
	}


	public  List<Course> queryCourses(){

		List<Course> result = null;



		try {

			// Returns null only when the query fails, and an empty table gives an empty list; rows
			// are decoded in the order the query returns them.
			List<RemoteData> rds = getDao().queryBuilder().query();

			result = new ArrayList<Course>();

			Type type = new TypeToken<Course>() {
			}.getType();

			for (RemoteData coursewareData:rds){
				result.add(gson.fromJson(coursewareData.getJson(), type));


			}


		} catch (SQLException e) {
			SMLogger.e(TAG, "query courses ",  e);
		}
		return result;
	}

	/**
	 * 查询已下载课程
	 */
	public  List<Course> queryDownloadedCourses(){

		List<Course> result = null;



		try {

			// Decodes the same way as queryCourses, limited to rows whose FIELD_HASSTOREN column
			// is true.
			List<RemoteData> rds = getDao().queryBuilder().where().eq("FIELD_HASSTOREN", true).query();

			result = new ArrayList<Course>();

			Type type = new TypeToken<Course>() {
			}.getType();

			for (RemoteData coursewareData:rds){
				result.add(gson.fromJson(coursewareData.getJson(), type));


			}


		} catch (SQLException e) {
			SMLogger.e(TAG, "query courses ",  e);
		}
		return result;
	}

	public  Course queryDownloadedCourse(long id)
	{
		Course result = null;
		try {
			// Both conditions must hold, so a row that exists but is not marked stored yields
			// null, as does a failed query.
			RemoteData rd  = getDao().queryBuilder().where().eq("FIELD_HASSTOREN", true).and().eq(
					"FIELD_ID", id).queryForFirst();
			if (rd!=null){
				result=mapCourse(rd);
			}
		} catch (SQLException e) {
			SMLogger.e(TAG, "query courses ",  e);
		}
		return result;

	}

	public  RemoteData queryRemoteData(long id)
	{
		RemoteData remoteData = null;


		try {
			SMLogger.e(TAG, "queryRemoteData " + id);
			remoteData = getDao().queryBuilder().where().eq(
					"FIELD_ID", id).queryForFirst();
		} catch (SQLException e) {
			SMLogger.e(TAG, "query remote  id"+id, e);
		}
		return remoteData;
	}

	public  Course mapCourse(RemoteData rd){
		Course course = null;

		Type type = new TypeToken<Course>() {
		}.getType();
		course = gson.fromJson(rd.getJson(), type);

		return course;
	}

	private RemoteData createRemoteData(long id, Course course)
	{
		return createRemoteData(id,course,false);
	}

	/**
	 * A failed insert is the only database error that escapes this class: it becomes an unchecked
	 * RuntimeException, which the SQLException handler in updateRemoteData does not catch.
	 */
	private RemoteData createRemoteData(long id, Course course, boolean hasCoursewareDownloaded)
	{
		RemoteData rd = new RemoteData();
		rd.setId(id);
		rd.setJson(gson.toJson(course));
		rd.setHasCoursewareStored(hasCoursewareDownloaded);

		try {
			Dao<RemoteData, Long> dao = getDao();
			dao.create(rd);
			return rd;
		} catch (SQLException e) {
			String msg = "create res download  error : clazz "
					+ course.getClass().getName()  + " id" + id + " : "
					+ e.getMessage();
			SMLogger.e(TAG, msg, e);
			throw	new RuntimeException(e);
		}


	}


	public  void updateRemoteData(RemoteData rd )
	{

		try {
			getDao().update(rd);
		} catch (SQLException e) {
			SMLogger.e(TAG, "add first record update dao error :  = "
					+ "" + " id" + rd.getId(), e);
		}
	}

	/**
	 * Update-or-create by id; a null course is ignored. The stored flag only moves from false to
	 * true, so calling updateRemoteData(id, course) after a download replaces the JSON but keeps
	 * the row marked stored.
	 */
	public  void updateRemoteData(long id,Course course, boolean hasCoursewareDownloaded)
	{

		if (course == null)
			return;

		try {

			RemoteData found = queryRemoteData(id);
			if (found==null)
			{
				found= createRemoteData(id, course, hasCoursewareDownloaded);
				if (hasCoursewareDownloaded){
					found.setHasCoursewareStored(true);
				}

			}
			else{

				if (hasCoursewareDownloaded){
					found.setHasCoursewareStored(true);
				}
				found.setJson(gson.toJson(course));
				getDao().update(found);
			}


		} catch (SQLException e) {
			SMLogger.e(TAG, "add first record update dao error :  = "
					+ course.getClass().getName() + " id" + id, e);
		}


	}

	public  void updateRemoteData(long id, Course course )
	{
		updateRemoteData(id, course, false);
	}



}
