/*
 * Persists, through ORMLite, the download record for a single-URL level: its source URL, byte
 * counts, download and unzip paths, and a link to a shared LevelDownloadStatus row. Level id,
 * course id, type, progress and completion live in that shared row and are reached through the
 * base class. This table's own key is kept equal to the level id.
 */
package com.solbevik.mooc.support.download.statustype;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cocosLevelLoad")
public final class CocosLevelDownloadStatus extends IStatusInterface {

	
	@DatabaseField(id = true)
	protected long id;

	@DatabaseField
	protected String downloadUrl = null;
	@DatabaseField
	protected long wholeSize;
	@DatabaseField
	protected long nowSize;
	
	@DatabaseField
	protected String downloadToPath = null;
	@DatabaseField
	protected String unzipPath = null;
	/**
	 * Every base-class accessor reads through this reference, so it must be set before setLevelId
	 * or setCourseId. The unique flag keeps two records of this table from pointing at the same
	 * shared row.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = "FIELD_FORGIN_ID", unique = true)
	protected LevelDownloadStatus status = null;

	public CocosLevelDownloadStatus() {
	}

	/**
	 * Writes the level id to the shared row and to this table's key. DownloadStatusDB can then
	 * delete by level id across its tables.
	 */
	@Override
	public void setLevelId(long levelId)
	{
		super.setLevelId(levelId);
		id = levelId;
	}
	
	public long getNowSize() {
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

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadToPath() {
		return downloadToPath;
	}

	public void setDownloadToPath(String downloadToPath) {
		this.downloadToPath = downloadToPath;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setUnzipPath(String unzipPath) {
		this.unzipPath = unzipPath;
	}

	@Override
	public LevelDownloadStatus getStatus() {
		return status;
	}

	public void setStatus(LevelDownloadStatus status) {
		this.status = status;
	}
}
