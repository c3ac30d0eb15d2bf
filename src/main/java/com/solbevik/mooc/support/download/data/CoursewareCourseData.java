/*
 * An ORMLite table row that records which course a downloaded courseware belongs to. It also
 * stores whether that courseware is complete, along with its title and size. The public
 * column-name constants are reused by the query code in CoursewareCourseDataDb, so a name changed
 * here changes the stored column too.
 */
package com.solbevik.mooc.support.download.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 这个表是为了记录每个课件属于哪个大课程的。
 */
@DatabaseTable(tableName = "coursewarecourse")
public final class CoursewareCourseData {

	/**
	 * The queries use these strings as column names, so renaming one needs a matching table
	 * migration.
	 */
	public static final String FIELD_COURSEWARE_ID = "FIELD_COURSEWARE_ID";
	public static final String FIELD_COURSE_ID = "FIELD_COURSE_ID";
	public static final String FIELD_COURSEWARE_COMPLETE = "FIELD_COURSEWARE_COMPLETE";
    public static final String FIELD_COURSEWARE_TITLE = "FIELD_COURSEWARE_TITLE";
    public static final String FIELD_COURSEWARE_SIZE = "FIELD_COURSEWARE_SIZE";

	/**
	 * The courseware id is the primary key, so each courseware has at most one row and so belongs
	 * to a single course.
	 */
	@DatabaseField(columnName = FIELD_COURSEWARE_ID, id=true)
	protected long coursewareid;
	
	@DatabaseField(columnName = FIELD_COURSE_ID)
	protected long courseid;

	/**
	 * Queried with eq(true) when completed coursewares are looked up.
	 */
	@DatabaseField(columnName = FIELD_COURSEWARE_COMPLETE)
	protected boolean coursewareCompleted;

    @DatabaseField(columnName = FIELD_COURSEWARE_TITLE)
    protected String coursewareTitle;

    /**
     * Stored as a long.
     */
    @DatabaseField(columnName = FIELD_COURSEWARE_SIZE)
    protected long coursewareSize;

    public long getCoursewareSize() {
        return coursewareSize;
    }

    public String getCoursewareTitle() {
        return coursewareTitle;
    }

    public void setCoursewareTitle(String coursewareTitle) {
        this.coursewareTitle = coursewareTitle;
    }

    public void setCoursewareSize(long coursewareSize) {
        this.coursewareSize = coursewareSize;
    }

    public long getCoursewareid() {
		return coursewareid;
	}

	public void setCoursewareid(long coursewareid) {
		this.coursewareid = coursewareid;
	}

	public long getCourseid() {
		return courseid;
	}

	public void setCourseid(long courseid) {
		this.courseid = courseid;
	}

	public boolean isCoursewareCompleted() {
		return coursewareCompleted;
	}

	public void setCoursewareCompleted(boolean coursewareCompleted) {
		this.coursewareCompleted = coursewareCompleted;
	}

}
