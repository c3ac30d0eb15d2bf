/*
 * ORMLite record for a normal level. It holds only a unique foreign link to its shared
 * LevelDownloadStatus row, and every other field is reached through the base class.
 */
package com.solbevik.mooc.support.download.statustype;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "normalLevelLoad")
public class NormalLevelDownloadStatus  extends IStatusInterface 
{
	@DatabaseField(canBeNull = false, foreign = true, columnName = "FIELD_FORGIN_ID", unique = true)
	protected LevelDownloadStatus status = null;


	@Override
	public LevelDownloadStatus getStatus() {
		return status;
	}
}
