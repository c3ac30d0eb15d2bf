/*
 * Gives one access point to the level download tables. A lazily created singleton holds a map from
 * record class to ORMLite DAO, taken from the application database helper when it is built.
 * Creation inserts the shared LevelDownloadStatus row first and the type-specific row that points
 * at it second. Lookups query the shared table by level id and completion flag; for multi-URL
 * sections they also load the detail row and decode its JSON lists. Deletions send the same level
 * ids to every DAO in the map. SQL failures are logged or swallowed and come back as null or
 * false.
 */
package com.solbevik.mooc.support.download.statustype;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.solbevik.mooc.support.bean.Excrice;
import com.solbevik.mooc.support.download.NeolionApplicationAboveDatabaseHelper;
import com.solbevik.mooc.support.util.SMLogger;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class DownloadStatusDB 
{
	public static final String TAG = "DownloadStatusDB";
	
	/**
	 * Double-checked locking: volatile makes a thread that sees a non-null instance also see its
	 * constructed state.
	 */
	public static volatile DownloadStatusDB instance = null;

	public static DownloadStatusDB getInstance() 
	{
		if (instance == null) {
			synchronized (DownloadStatusDB.class) {
				if (instance == null) {
					instance = new DownloadStatusDB();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Keyed by record class, and getDao() with no argument returns the one for
	 * LevelDownloadStatus. It stays null if the helper throws during construction.
	 */
	Hashtable<Class, Dao<IStatusInterface, Long>> daos;
	private DownloadStatusDB()
	{
		try {
			daos = NeolionApplicationAboveDatabaseHelper.getInstance().getLevelDaos();
		} catch (SQLException e) {
			SMLogger.e(TAG, "construction init dao error", e);
		}
	}

	/**
	 * After this, any method that reaches daos throws NullPointerException, so this must be the
	 * last call made on this object.
	 */
	protected void onRelease()
	{
		daos.clear();
		daos = null;
	}

	/**
	 * Unchecked cast to whatever DAO type the caller expects. Returns null for a class with no
	 * registered DAO.
	 */
	protected  <T extends   Dao<IStatusInterface, Long> > T getDao(Class klass)
	{
		return (T)daos.get(klass);
	}

	protected   Dao<IStatusInterface, Long> getDao()
	{
		return daos.get(LevelDownloadStatus.class);
	}


	/**
	 * Collects the level ids of every shared row for this course, then removes those ids from
	 * every table. With no matching rows, deleteIds receives an empty list.
	 */
	public void deleteDownloadCourse(long courseId)
	{
		List<Long> levelIds = new ArrayList<Long>();
		
		try {
			List<IStatusInterface> found = getDao().queryBuilder().where().eq("COURSE_ID", courseId).query();
			for(IStatusInterface status:found)
			{
				levelIds.add( status.getLevelId());
			}

			// An exception from one DAO ends the loop, so the remaining tables are not touched;
			// the error is only logged.
			for(Dao<IStatusInterface, Long> dao:daos.values())
			{
				dao.deleteIds(levelIds);
			}
		} catch (SQLException e) {
			SMLogger.e(TAG, "delete  record  dao error : courseId  = " + courseId, e);
		}
	}

	/**
	 * Removes one level id from every table. Tables without that id are left unchanged.
	 */
	public void deleteDownloadLevel(long level)
	{


		try {

			for(Dao<IStatusInterface, Long> dao:daos.values())
			{
				dao.deleteById(level);
			}
		} catch (SQLException e) {
			SMLogger.e(TAG, "delete  record  dao error : levelId  = " + level, e);
		}
	}

	public void deleteDownloadStatus( List<Long> levelIds  )
	{
		try {
			for(Dao<IStatusInterface, Long> dao:daos.values())
			{
				dao.deleteIds(levelIds);
			}
		} catch (SQLException e) {
			SMLogger.e(TAG, "delete  record  dao error : id = " + levelIds, e);
		}
	}


	/**
	 * Builds the shared row and the Cocos row together with type TYPE_COCOS and progress 1. The
	 * shared row is inserted first so the foreign key column has a target. Returns null if either
	 * insert throws.
	 */
	public  CocosLevelDownloadStatus createCocosLevelDownloadStatus(long courseId ,long levelId , String url)
	{
		CocosLevelDownloadStatus  result = new CocosLevelDownloadStatus ();

		LevelDownloadStatus status = new LevelDownloadStatus();

		status.setLevelId(levelId);

		// Must come before the setters below, which all write through getStatus().
		result.setStatus(status);
		result.setType(IStatusInterface.TYPE_COCOS);
		result.setLevelId(levelId);
		result.setCourseId( courseId );
		result.setDownloadUrl(url);
		result.setProgress(1);
		try {
			getDao().create(status);
			getDao(CocosLevelDownloadStatus.class).create(result);
		} catch (SQLException e) {
			SMLogger.e(TAG, "add first record init dao error : id = " + levelId, e);
			result = null;
		}
		return result;
	}
	/**
	 * Follows the same steps as the Cocos variant, but stores lists: urls by position, and
	 * courseware ids paired by position with exercise JSON strings. save() runs before the inserts
	 * because only the JSON string columns are persisted.
	 */
	public  MutiLevelDownloadStatus createMutiLevelDownloadStatus(long courseId ,long levelId , List<String> url, ArrayList<String> exerciseString, ArrayList<Long> coursewareId)
	{
		MutiLevelDownloadStatus  result = new MutiLevelDownloadStatus ();

		LevelDownloadStatus status = new LevelDownloadStatus();

		status.setLevelId(levelId);

		result.setStatus(status);
		result.setType(IStatusInterface.TYPE_COCOS);
		result.setLevelId(levelId);
		result.setCourseId( courseId );
		result.setDownloadUrls(url);
		result.setCoursewareId(coursewareId);
		result.setExercise(exerciseString);
		result.setProgress(1);
		result.save();
		try {
			SMLogger.e(TAG, "createMutiLevelDownloadStatus" + status.getLevelId());
			getDao().create(status);
			getDao(MutiLevelDownloadStatus.class).create(result);
		} catch (SQLException e) {
			SMLogger.e(TAG, "add first record init dao error : id = " + levelId, e);
			result = null;
		}
		return result;
	}
	/**
	 * True only when the shared table has a row for this level with FIELD_COMPLETED true. A query
	 * error yields false.
	 */
	public boolean isLevelSotred(long levelId ) 
	{
		boolean result = false;

		try {
			IStatusInterface found = getDao().queryBuilder().where().eq("LEVEL_ID", levelId).and().eq("FIELD_COMPLETED", true ).queryForFirst();
			result = (found != null);
		} catch (SQLException e) {
		}
		return result;
	} 
	/**
	 * Answers per id, in input order, whether a shared row exists with FIELD_COMPLETED false. One
	 * IN query fetches all matches, and a set of the returned level ids maps them back. For ids 5
	 * and 7 where only 7 is pending, the result is {false, true}. Returns null on a query error,
	 * so callers must check before indexing.
	 */
	public boolean[] isLevelNotCompleted(Long... levelIds) 
	{
		boolean [] results = new boolean[levelIds.length];
		Arrays.fill(results, false);

		try {
			HashSet<Long> colls = new HashSet<Long>();
			List<IStatusInterface> founds = getDao().queryBuilder().where().in("LEVEL_ID", (Object[])levelIds).and().eq("FIELD_COMPLETED", false).query();
			for(IStatusInterface status:founds)
			{
				colls.add( status.getLevelId());
			}
			for(int i=0;i<levelIds.length;i++)
			{
				results[i] = colls.contains(levelIds[i]);
			}

		} catch (SQLException e) {
			SMLogger.e(TAG, "isLevelSotred(Object... levelIds) error" , e);
			results = null;
		}
		return results;
	}

	/**
	 * Same as isLevelNotCompleted but with no completion filter: true for any level that has a
	 * shared row, finished or not.
	 */
	public boolean[] isLevelStoring(Long... levelIds)
	{
		boolean [] results = new boolean[levelIds.length];
		Arrays.fill(results, false);

		try {
			HashSet<Long> colls = new HashSet<Long>();
			List<IStatusInterface> founds = getDao().queryBuilder().where().in("LEVEL_ID", (Object[])levelIds).query();
			for(IStatusInterface status:founds)
			{
				colls.add( status.getLevelId());
			}
			for(int i=0;i<levelIds.length;i++)
			{
				results[i] = colls.contains(levelIds[i]);
			}

		} catch (SQLException e) {
			SMLogger.e(TAG, "isLevelSotred(Object... levelIds) error" , e);
			results = null;
		}
		return results;
	}
	/**
	 * Filters on FIELD_COMPLETED true. A duplicate input id gets the same answer at each of its
	 * positions.
	 */
	public boolean[] isLevelSotred(Long... levelIds)
	{
		boolean [] results = new boolean[levelIds.length];
		Arrays.fill(results, false);

		try {
			HashSet<Long> colls = new HashSet<Long>();
			List<IStatusInterface> founds = getDao().queryBuilder().where().in("LEVEL_ID", (Object[])levelIds).and().eq("FIELD_COMPLETED", true).query();
			for(IStatusInterface status:founds)
			{
				colls.add( status.getLevelId());
			}
			for(int i=0;i<levelIds.length;i++)
			{
				results[i] = colls.contains(levelIds[i]);
			}

		} catch (SQLException e) {
			SMLogger.e(TAG, "isLevelSotred(Object... levelIds) error" , e);
			results = null;
		}
		return results;
	}

	public  List<String> getMutiStore(long section, List<String> urls)
	{
		try {

			List<IStatusInterface> founds= getDao().queryBuilder().query();
			for(IStatusInterface status:founds)
			{
				SMLogger.e(TAG, "part id " + status.getLevelId() +" complete :" + status.isCompleted() +" path:" + status.getFinalPath() );
			}
			founds =getDao(MutiLevelDownloadStatus.class).queryBuilder().query();
			for(IStatusInterface status:founds)
			{
				SMLogger.e(TAG, " all id " + status.getLevelId() +" complete :" + status.isCompleted() );
			}

			IStatusInterface found = getDao().queryBuilder().where().eq("LEVEL_ID", section).and().eq("FIELD_COMPLETED", true ).queryForFirst();
			if(found != null) {
				MutiLevelDownloadStatus result = (MutiLevelDownloadStatus) getDao(MutiLevelDownloadStatus.class).queryBuilder().where().eq("LEVEL_ID", section).queryForFirst();
				if (result != null) {
					result.read();
					List<String> path = new ArrayList<String>();
					for (String url : urls) {
						int index=0;
						SMLogger.e(TAG,"search " + new Gson().toJson(result) );
						index =result.getDownloadUrls().indexOf(url);
						// A url that was not stored has no local path, so the section is not
						// stored for these urls.
						if (index < 0) {
							return null;
						}
						path.add("file://" + result.getDownloadToPaths().get(index));

					}
					return path;
				}
			}
		} catch (SQLException e) {
		}
		return null;
	}
	/**
	 * Finds the position of coursewareId in the section's list and decodes the exercise JSON
	 * stored at the same position into Excrice objects. The section does not need to be completed.
	 * Returns null when there is no record or no matching courseware id.
	 */
	public  List<Excrice> getExercise(long sectionID, long coursewareId)
	{
		MutiLevelDownloadStatus status = getLevelDownloadStatus(MutiLevelDownloadStatus.class, sectionID);
		if(status !=null)
		{
			int index = status.getCoursewareId().indexOf(coursewareId);
			if (index < 0)
				return null;
			String excrString = status.getExercise().get(index);

			Type lsExcrice = new TypeToken<List<Excrice>>(){}.getType();

			return new Gson().fromJson(excrString,lsExcrice);

		}
		return null;
	}
	public  String getMutiUrlToPath(long section, String url)
	{
		try {
			IStatusInterface found = getDao().queryBuilder().where().eq("LEVEL_ID", section).and().eq("FIELD_COMPLETED", true ).queryForFirst();
			if(found != null) {
				MutiLevelDownloadStatus result = (MutiLevelDownloadStatus) getDao(MutiLevelDownloadStatus.class).queryBuilder().where().eq("LEVEL_ID", section).queryForFirst();
				if (result != null) {
					result.read();
					
					{
						int index=0;
						SMLogger.e(TAG,"search " + new Gson().toJson(result) );
						index =result.getDownloadUrls().indexOf(url);

						return index < 0 ? null : result.getDownloadToPaths().get(index);
					}
				}
			}
		} catch (SQLException e) {
		}
		return null;
	}
	/**
	 * Returns the shared row's final path only for a completed level. Gives null otherwise or on a
	 * query error.
	 */
	public  String getLevelStoredPath(long levelId)
	{
		try {
			IStatusInterface found = getDao().queryBuilder().where().eq("LEVEL_ID", levelId).and().eq("FIELD_COMPLETED", true ).queryForFirst();
			return found!=null?found.getFinalPath():null;
		} catch (SQLException e) {
		}
		return null;
	}
	/**
	 * Finds the detail record whose FIELD_FORGIN_ID equals levelId and decodes the JSON lists of
	 * multi records. It then refreshes the shared row, because a foreign field loaded by ORMLite
	 * holds only its id until refreshed.
	 */
	public <T extends IStatusInterface>  T getLevelDownloadStatus(Class klass ,long levelId )
	{
		T result = null;

		try {
			result = (T) getDao(klass).queryBuilder().where().eq("FIELD_FORGIN_ID", levelId).queryForFirst();
			if(result instanceof MutiLevelDownloadStatus)
			{
				((MutiLevelDownloadStatus)result).read();
			}
			if(result !=null)
			{
				getDao().refresh(result.getStatus());
			}
		} catch (SQLException e) {
			result = null;
		}

		return result;
	}
	/**
	 * Multi records first re-encode their lists with save(). For detail records, the shared row is
	 * updated through the DAO registered for its class, then the record itself is updated. Passing
	 * a LevelDownloadStatus updates only that row, and null is ignored.
	 */
	public  void   updateCourseDownloadStatus(IStatusInterface status)
	{
		if(status != null) {
			try {
				if(status instanceof  MutiLevelDownloadStatus)
				{
					((MutiLevelDownloadStatus)status).save();
				}
				if(!(status instanceof  LevelDownloadStatus))
				{
					getDao(status.getStatus().getClass()).update(status.getStatus());
				}
				getDao(status.getClass()).update(status);
			} catch (SQLException e) {
				SMLogger.e(TAG, "add first record update dao error : id = " + status.getCourseId(), e);
			}
		}
	}
}
