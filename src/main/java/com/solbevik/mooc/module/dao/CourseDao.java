/*
 * Caches courses as Gson JSON in the course table, one row per course for each signed-in user,
 * keyed "courseId-userId". The constructor binds the DAO to the shared helper's connection source
 * and reads the Gson instance and the user id. Writes serialise a Course and upsert it by key.
 * Reads either look up one key or match every key that ends in the current user's suffix.
 */
package com.solbevik.mooc.module.dao;

import com.google.gson.Gson;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.solbevik.mooc.Config;
import com.solbevik.mooc.module.CacheDataDBHelper;
import com.solbevik.mooc.module.dto.CourseDto;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.util.SMLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CourseDao extends BaseDaoImpl<CourseDto, String> {
    private static final String TAG = "CourseDao";
    private Long userId;
    private Gson gson;

    /**
     * Throws NullPointerException when the user id is null or negative, so a DAO only exists after
     * login; initialize runs after setConnectionSource because it needs the connection.
     */
    public CourseDao() throws Exception {
        super(CourseDto.class);
        setConnectionSource(CacheDataDBHelper.getInstance().getConnectionSource());
        initialize();
        gson = NeolionServiceSupport.getInstance().getGson();
        userId = Config.getInstance().getUserid();
        if (null == userId || userId < 0) {
            throw new NullPointerException("no user login.");
        }

    }

    /**
     * The key is courseId plus userId, so course 12 for user 7 goes into row "12-7" and replaces
     * any earlier JSON there. A SQLException is only logged, so callers never see a failed write.
     */
    public void insertOrUpdateCourse(Course course) {
        final String json = gson.toJson(course);
        final CourseDto dto = new CourseDto();
        dto.setId(course.getCourseId(), userId);
        dto.jsonValue = json;
        try {
            CreateOrUpdateStatus status = createOrUpdate(dto);
            int changeNumber = status.getNumLinesChanged();
            SMLogger.v(TAG, " changed number : " + changeNumber);
        } catch (SQLException e) {
            SMLogger.e(TAG, "insert course dto error.", e);
        }
        SMLogger.i(TAG, json);
    }

    public void insertOrUpdateCourses(List<Course> list) {
        for (Course course : list) {
            insertOrUpdateCourse(course);
        }
    }

    /**
     * Deletes the rows of every user, not only the signed-in one.
     */
    public void deleteCourse() throws SQLException {
        List<CourseDto> courseDtos = queryForAll();
        delete(courseDtos);
    }


    /**
     * Returns the rows of the signed-in user. On a query or JSON error it returns the courses
     * parsed so far, possibly an empty list, never null.
     */
    public List<Course> loadCourse() {
        List<Course> list = new ArrayList<Course>();
        try {
            // The suffix pattern is bound through SelectArg. For user 7 it is "%-7", which matches
            // "12-7" but not "12-17".
            List<CourseDto> ownerCourses = queryBuilder().where()
                    .like(CourseDto.PRIMARY_COLUMN_NAME, new SelectArg("%-" + userId)).query();
            for (CourseDto dto : ownerCourses) {
                Course course = gson.fromJson(dto.jsonValue, Course.class);
                list.add(course);
            }
        } catch (Exception e) {
            SMLogger.e(TAG, "load course error.", e);
        }
        return list;
    }

    /**
     * find a course by id.
     *
     * @param courseId course id.
     * @return a course, or null if not exist.
     */
    public Course loadCourse(final Long courseId) {
        Course course = null;
        // courseId must not be null, because it is unboxed here; any value below 1 returns null
        // without a query.
        if (courseId < 1) {
            return null;
        }
        try {
            List<CourseDto> list = queryForEq(CourseDto.PRIMARY_COLUMN_NAME, CourseDto.genId(courseId, userId));
            // The key column is the primary key, so at most one row can match.
            if (list != null && list.size() > 0) {
                final String json = list.get(0).jsonValue;
                SMLogger.v(TAG, "load course by id : " + json);
                course = gson.fromJson(json, Course.class);
            }
        } catch (Exception e) {
            SMLogger.e(TAG, "find course by course id error.", e);
        }
        return course;
    }

}
