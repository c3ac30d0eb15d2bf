/*
 * Maps one row of the uricourseware table for ORMLite: a URI, the id of the courseware it belongs
 * to, and an integer progress, with column names kept as constants that UriCoursewareDataDb uses
 * in its queries.
 */
package com.solbevik.mooc.support.download.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "uricourseware")
public final class UriCoursewareData {

	public static final String FIELD_URI = "FIELD_URI";
	public static final String FIELD_COURSEWARE_ID= "FIELD_COURSEWARE_ID";
	public static final String FIELD_PROGRESS= "FIELD_PROGRESS";


	@DatabaseField(columnName = FIELD_PROGRESS)
	protected int progress;

	@DatabaseField(columnName = FIELD_COURSEWARE_ID,id=false)
	protected long coursewareid;

	/**
	 * The URI is the primary key, so each URI has exactly one row.
	 */
	@DatabaseField(columnName = FIELD_URI, id = true)
	protected String url;
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public long getCoursewareid() {
		return coursewareid;
	}
	public void setCoursewareid(long coursewareid) {
		this.coursewareid = coursewareid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
