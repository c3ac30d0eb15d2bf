package com.solbevik.mooc.support.download.statustype;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The shared status row of a level, keyed by level id. The Cocos and Muti rows link to it. It is
 * its own status, so every accessor works on its own fields.
 */
@DatabaseTable(tableName = "levelLoad")
public class LevelDownloadStatus extends IStatusInterface
{
	@DatabaseField(columnName = "LEVEL_ID", id = true)
	protected long levelId;

	@DatabaseField(columnName = "COURSE_ID")
	protected long courseId;

	@DatabaseField
	protected int type = TYPE_NONE;

	@DatabaseField(columnName = "FIELD_COMPLETED")
	protected boolean completed = false;

	@DatabaseField
	protected int progress;

	@DatabaseField
	protected String finalPath;

	public LevelDownloadStatus()
	{
	}

	@Override
	public LevelDownloadStatus getStatus() {
		return this;
	}

	@Override
	public long getCourseId() {
		return courseId;
	}

	@Override
	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	@Override
	public long getLevelId() {
		return levelId;
	}

	@Override
	public void setLevelId(long levelId) {
		this.levelId = levelId;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	@Override
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public String getFinalPath() {
		return finalPath;
	}

	@Override
	public void setFinalPath(String finalPath) {
		this.finalPath = finalPath;
	}
}
