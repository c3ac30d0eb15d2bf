package com.solbevik.mooc.support.userabove;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.solbevik.mooc.support.userabove.table.GameProgress;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;

/**
 * Singleton wrapper around the GameProgress DAO, which holds at most one row per section id.
 */
public class UserAboveDataManager{

	public static final String TAG = "UserAboveDataManager";
	
	public static volatile UserAboveDataManager instance = null;
	
	Dao<GameProgress, Long> gameProgressDao;
	
	private UserAboveDataManager() {
		try {
			gameProgressDao = NeolionUserAboveDatabaseHelper.getInstance().getDao(GameProgress.class);
		} catch (SQLException e) {
			// Rethrown, so no instance with a null gameProgressDao is kept and the next
			// getInstance tries again.
			SMLogger.e(TAG, "construction init dao error", e);
			throw new IllegalStateException("construction init dao error", e);
		}
	}
	
	protected void	onRelease() {
		gameProgressDao = null;
	}
	
	/**
	 * Get-or-create: returns the stored row for sectionId, otherwise inserts one with the given
	 * starting progress. Returns null only when the insert fails.
	 */
	public GameProgress getGameProgressRecord(long sectionId, String progress) {
		GameProgress gameProgress = selectGameProgressRecord(sectionId);
		if(gameProgress==null)
			return createGameProgressRecord(sectionId,progress);
		else
			return gameProgress;
	}
	/**
	 *  为sectionID创建一条记录，失败时返回null
	 *  create a record for the sectionid, null on failure; a row already stored for it is
	 *  returned as it is
	 */
	public GameProgress createGameProgressRecord(long sectionId,String progress){
		GameProgress gameProgress = new GameProgress(progress,sectionId);
		try {
			gameProgress = gameProgressDao.createIfNotExists(gameProgress);
		} catch (SQLException e) {
			SMLogger.e(TAG, "add first record createGameProgressRecord: id = " + gameProgress.getSectionid(), e);
			gameProgress = null;
		}
		return gameProgress;
	}
	/**
	 * 根据sectionID查询record，没有时返回null
	 * select record by sectionID, null if none
	 */
	public GameProgress selectGameProgressRecord(long sectionId){
		// A SQLException is swallowed and reported as null, the same result as "no row".
		try {
			Where<GameProgress, Long> where = gameProgressDao.queryBuilder().where();
			where.eq(GameProgress.FIELD_SECTION_ID, sectionId);
			return where.queryForFirst();
		} catch (SQLException e) {
		}
		return null;
	}
	
	/**
	 * Double-checked locking. Because instance is volatile, a second thread never sees a
	 * half-built object.
	 */
	public static UserAboveDataManager getInstance(){
		if (instance == null) {
			synchronized (UserAboveDataManager.class) {
				if (instance == null) {
					instance = new UserAboveDataManager();
				}
			}
		}
		
		return instance;
	}
	/**
	 * 更新记录
	 * update Record
	 */
	public void updateGameProgress(GameProgress status) {
		// A null status is ignored. The update matches the row by its sectionid primary key.
		if (status != null) {
			try {
				gameProgressDao.update(status);
			} catch (SQLException e) {
				SMLogger.e(TAG, "add first record update dao error : id = " + status.getSectionid(), e);
			}
		}
	}
	
}
