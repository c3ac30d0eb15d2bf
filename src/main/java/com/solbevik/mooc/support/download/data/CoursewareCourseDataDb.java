/*
 * A lazily created singleton that wraps the ORMLite DAO for the courseware-to-course table.
 * Callers look rows up by courseware id, by a set of ids or by course id, and they upsert rows.
 * Most methods catch SQLException, log it, and return null, 0 or nothing. All calls go through the
 * DAO field set in the constructor, and onRelease clears that field. After onRelease the same
 * instance stays cached but has no DAO.
 */
package com.solbevik.mooc.support.download.data;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class CoursewareCourseDataDb {

	public static final String TAG = "RemoteDataDb";
	
	/**
	 * Volatile, so the double-checked check in getInstance never sees a half-built instance.
	 */
	public static volatile CoursewareCourseDataDb instance = null;

	Gson gson = null;
	
	Dao<CoursewareCourseData, Long> dao;

	/**
	 * If getting the DAO throws SQLException, the error is logged and dao stays null, and every
	 * later call on this instance then has no DAO to use.
	 */
	private CoursewareCourseDataDb() {
		try {
			gson = Util.buildGson();
			dao = RemoteDataDBHelper.getInstance().getCoursewareCourseDataDao();
		} catch (SQLException e) {
			SMLogger.e(TAG, "construction init dao error", e);
		}
	}

	/**
	 * The first check skips locking once the instance exists. The second check, made under the
	 * class lock, stops two threads from each building one.
	 */
	public static CoursewareCourseDataDb getInstance() {
		if (instance == null) {
			synchronized (CoursewareCourseDataDb.class) {
				if (instance == null) {
					instance = new CoursewareCourseDataDb();
				}
			}
		}
		return instance;
	}

	protected Dao<CoursewareCourseData, Long> getDao() {
		return dao;
	}

	/**
	 * Drops only the DAO. The cached instance stays, and getInstance keeps returning it.
	 */
	protected void onRelease() {
		dao = null;
	}
	
	/**
	 * Deletes by primary key, so at most one row is removed. An id with no row deletes nothing.
	 */
	public void deleteCoursewareCourseData(long coursewareid) {
		try {
			DeleteBuilder<CoursewareCourseData, Long> deleteBuilder = getDao().deleteBuilder();
			deleteBuilder.where().eq(CoursewareCourseData.FIELD_COURSEWARE_ID, coursewareid);
			deleteBuilder.delete();
		} catch (SQLException e) {
			SMLogger.e(TAG, "deleteCoursewareCourseData " + coursewareid, e);
		}
	}
	
	/**
	 * Returns the rows for that course. The result may be empty, and it is null only when the
	 * query fails.
	 */
	public List<CoursewareCourseData> queryByCourseId(long courseId) {
		List<CoursewareCourseData> courses = null;
		try {
			courses = getDao().queryBuilder().where().eq(CoursewareCourseData.FIELD_COURSE_ID, courseId).query();
		} catch (SQLException e) {
			SMLogger.e(TAG, "query courses ", e);
		}
		return courses;
	}
	
	public CoursewareCourseData queryCoursewareCourseData(long coursewareid) {
		CoursewareCourseData res = null;
		try {
			res = getDao().queryBuilder().where().eq(CoursewareCourseData.FIELD_COURSEWARE_ID, coursewareid).queryForFirst();
		} catch (SQLException e) {
			SMLogger.e(TAG, "queryCoursewareCourseData " + coursewareid, e);
		}
		return res;
	}
	
	/**
	 * Catches every Exception, so a courseware with no row, which leaves data null, gives 0, the
	 * same as a failed query.
	 */
	public long queryCourseIdByCourseware(long coursewareid) {
        long courseid = 0;
		try {
            CoursewareCourseData data = getDao().queryBuilder().where().eq(CoursewareCourseData.FIELD_COURSEWARE_ID, coursewareid).queryForFirst();
            courseid = data.courseid;
		} catch (Exception e) {
			SMLogger.e(TAG, "queryCoursewareCourseData " + coursewareid, e);
		}
		return courseid;
	}
	
	/**
	 * Uses a SQL IN on the primary key, so ids without rows are simply left out of the result.
	 */
	public List<CoursewareCourseData> queryCoursewareCourseDatas(Collection<Long> coursewareids) {
		List<CoursewareCourseData> res = null;
		try {
			res = getDao().queryBuilder().where().in(CoursewareCourseData.FIELD_COURSEWARE_ID, coursewareids).query();
		} catch (SQLException e) {
			SMLogger.e(TAG, "queryCoursewareCourseDatas ", e);
		}
		return res;
	}
	
	/**
	 * Like the query above, but only rows whose complete flag is true are kept.
	 */
	public List<CoursewareCourseData> queryCoursewareCourseDatasCompleted(Collection<Long> coursewareids) {
		List<CoursewareCourseData> res = null;
		try {
			res = getDao().queryBuilder().where().in(CoursewareCourseData.FIELD_COURSEWARE_ID, coursewareids).
					and().eq(CoursewareCourseData.FIELD_COURSEWARE_COMPLETE, true).query();
		} catch (SQLException e) {
			SMLogger.e(TAG, "queryCoursewareCourseDatas ", e);
		}
		return res;
	}
	
	/**
	 * Unlike the other methods, an SQL failure is logged and rethrown as a RuntimeException, which
	 * the callers' SQLException catches do not stop.
	 */
	private CoursewareCourseData createCoursewareCourseData(long coursewareid, long courseid, boolean coursewarecomplete, long size, String title) {
		CoursewareCourseData result = new CoursewareCourseData();
		result.setCourseid(courseid);
		result.setCoursewareid(coursewareid);
		result.setCoursewareCompleted(coursewarecomplete);
		result.setCoursewareSize(size);
        result.setCoursewareTitle(title);

		try {
			getDao().create(result);
			return result;
		} catch (SQLException e) {
			String log = "create res download  error : courseid " + courseid + " coursewareid" + coursewareid
					+ " : " + e.getMessage();
			SMLogger.e(TAG, log, e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Updates the row by its courseware id. A failure is logged and swallowed.
	 */
	public void updateCoursewareCourseData(CoursewareCourseData record) {
		try {
			getDao().update(record);
		} catch (SQLException e) {
			SMLogger.e(TAG, "updateCoursewareCourseData error :  coursewareid " + record.getCourseid(), e);
		}
	}
	
	/**
	 * Inserts when absent. An existing row gets its course, size, completion and title replaced.
	 */
	public void updateCoursewareCourseData(long coursewareid, long courseid, boolean coursewarecomplete, long size, String title) {
		try {
			CoursewareCourseData record = queryCoursewareCourseData(coursewareid);
			if (record == null) {
				createCoursewareCourseData(coursewareid, courseid, coursewarecomplete, size, title);
			} else {
				record.setCourseid(courseid);
                record.setCoursewareSize(size);
                record.setCoursewareCompleted(coursewarecomplete);
                record.setCoursewareTitle(title);

				getDao().update(record);
			}
		} catch (SQLException e) {
			SMLogger.e(TAG, "updateCoursewareCourseData error : courseid " + courseid + " coursewareid" + coursewareid, e);
		}
	}

    /**
     * Inserts when absent. An existing row gets only its course and title replaced, and its
     * completion flag and size are kept. For example, a row marked complete with size 100 stays
     * that way even when called with false and 0.
     */
    public void createIfNotExistCoursewareCourseData(long coursewareid, long courseid, boolean coursewarecomplete, long size, String title) {
        try {
            CoursewareCourseData record = queryCoursewareCourseData(coursewareid);
            if (record == null) {
                createCoursewareCourseData(coursewareid, courseid, coursewarecomplete, size, title);
            } else {
                record.setCourseid(courseid);
                record.setCoursewareTitle(title);

                getDao().update(record);
            }
        } catch (SQLException e) {
            SMLogger.e(TAG, "updateCoursewareCourseData error : courseid " + courseid + " coursewareid" + coursewareid, e);
        }
    }
}
