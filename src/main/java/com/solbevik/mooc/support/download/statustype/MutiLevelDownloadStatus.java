/*
 * Stores a multi-URL section download in ORMLite, keyed by level id. Its per-url urls, completion
 * flags, target paths and sizes, and its paired exercise strings and courseware ids, are used as
 * lists in memory. The database holds them only as JSON text columns. So save() must run before
 * any create or update, and read() after any query, or the lists and columns disagree. Entries at
 * the same position in the url lists belong to the same url, and each exercise entry belongs to
 * the courseware id at its position.
 */
package com.solbevik.mooc.support.download.statustype;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "mutiLevelLoad")
public final class MutiLevelDownloadStatus extends IStatusInterface
{
	/**
	 * Named LEVEL_ID, like the shared table's column, so DownloadStatusDB's LEVEL_ID queries also
	 * work against this table.
	 */
	@DatabaseField(columnName = "LEVEL_ID", id = true)
	protected long id;

	@DatabaseField
	protected String downloadUrlstring;
	@DatabaseField
	protected String exerciseString;
	@DatabaseField
	protected String coursewareIdstring;
	@DatabaseField
	protected String downloadCompletedString;
	@DatabaseField
	protected String downloadToPathstring;
	@DatabaseField
	protected String urlSizestring;
	@DatabaseField
	protected long wholeSize;
	@DatabaseField
	protected long nowSize;

	/**
	 * Working copies of the JSON columns above. ORMLite does not map them, so edits are kept only
	 * once save() encodes them.
	 */
	protected List<String> downloadUrls = null;
	protected List<String> exercise = null;
	protected List<Long> coursewareId = null;
	protected List<Long> urlSizes = null;
	protected List<String> downloadToPaths = null;
	protected List<Boolean> downloadCompleted = null;
	@DatabaseField(canBeNull = false, foreign = true, columnName = "FIELD_FORGIN_ID", unique = true)
	protected LevelDownloadStatus status = null;

	/**
	 * Replaces null lists with empty ones so each column stores "[]" rather than null, then
	 * encodes each list with Gson into its column.
	 */
	public void save()
	{
		Gson  gson = new Gson();

		if(downloadUrls ==null)
		{
			downloadUrls = new ArrayList<String>();
		}
		if(downloadCompleted ==null)
		{
			downloadCompleted = new ArrayList<Boolean>();
		}
		if(downloadToPaths ==null)
		{
			downloadToPaths = new ArrayList<String>();
		}
		if(urlSizes ==null)
		{
			urlSizes = new ArrayList<Long>();
		}
		if(exercise ==null )
		{
			exercise = new ArrayList<String>();
		}
		if(coursewareId ==null)
		{
			coursewareId = new ArrayList<Long>();
		}

		downloadUrlstring = gson.toJson(downloadUrls);
		downloadCompletedString = gson.toJson(downloadCompleted);
		downloadToPathstring = gson.toJson(downloadToPaths);
		urlSizestring = gson.toJson(urlSizes);
		exerciseString = gson.toJson(exercise);
		coursewareIdstring = gson.toJson(coursewareId);
	}
	/**
	 * A null column decodes to null and is then replaced by an empty list, so the getters return
	 * non-null lists right after read().
	 */
	public void read()
	{
		Gson  gson = new Gson();

		Type lsString = new TypeToken<List<String>>(){}.getType();
		Type lsBoolean = new TypeToken<List<Boolean>>(){}.getType();
		// The Long token keeps ids as Long, so indexOf with a boxed long matches in getExercise.
		Type lsLong = new TypeToken<List<Long>>(){}.getType();

		downloadUrls = gson.fromJson(downloadUrlstring,lsString);
		downloadCompleted = gson.fromJson(downloadCompletedString,lsBoolean);
		downloadToPaths = gson.fromJson(downloadToPathstring,lsString);
		urlSizes = gson.fromJson(urlSizestring,lsLong);
		exercise = gson.fromJson(exerciseString,lsString);
		coursewareId = gson.fromJson(coursewareIdstring,lsLong);

		if(downloadUrls ==null)
		{
			downloadUrls = new ArrayList<String>();
		}
		if(downloadCompleted ==null)
		{
			downloadCompleted = new ArrayList<Boolean>();
		}
		if(downloadToPaths ==null)
		{
			downloadToPaths = new ArrayList<String>();
		}
		if(urlSizes ==null)
		{
			urlSizes = new ArrayList<Long>();
		}
		if(exercise ==null )
		{
			exercise = new ArrayList<String>();
		}
		if(coursewareId ==null)
		{
			coursewareId = new ArrayList<Long>();
		}
	}
	public MutiLevelDownloadStatus()
	{  	}

	public List<String> getExercise() {
		return exercise;
	}

	public void setExercise(List<String> exercise) {
		this.exercise = exercise;
	}

	public List<Long> getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(List<Long> coursewareId) {
		this.coursewareId = coursewareId;
	}

	@Override
	public void setLevelId(long levelId)
	{
		super.setLevelId(levelId);
		id = levelId;
	}
	public List<Boolean> getDownloadCompleted() {
		return downloadCompleted;
	}

	public void setDownloadCompleted(List<Boolean> downloadCompleted) {
		this.downloadCompleted = downloadCompleted;
	}

	public long getNowSize()
	{
		return nowSize;
	}

	public void setNowSize(long nowSize) {
		this.nowSize = nowSize;
	}

	public long getWholeSize() {
		return wholeSize;
	}

	public void setWholeSize(long wholeSize) {
		this.wholeSize = wholeSize;
	}

	public List<String> getDownloadUrls() {
		return downloadUrls;
	}

	public void setDownloadUrls(List<String> downloadUrl) {
		this.downloadUrls = downloadUrl;
	}

	public List<String> getDownloadToPaths() {
		return downloadToPaths;
	}

	public void setDownloadToPath(List<String> downloadToPath) {
		this.downloadToPaths = downloadToPath;
	}

	public List<Long> getUrlSizes() {
		return urlSizes;
	}

	public void setUrlSizes(List<Long> urlSizes) {
		this.urlSizes = urlSizes;
	}

	@Override
	public LevelDownloadStatus getStatus() {
		return status;
	}

	public void setStatus(LevelDownloadStatus status) {
		this.status = status;
	}
}
