/*
 * An ORMLite row that holds one JSON payload under an id. It carries a flag that tells whether
 * courseware for it has been stored. The table's key is a generated id, not the FIELD_ID value.
 */
package com.solbevik.mooc.support.download.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "resrecord")
public final class RemoteData {

	public static final String FIELD_ID = "FIELD_ID";

	public static final String FIELD_CONTENT = "FIELD_CONTENT";
	
	public static final String FIELD_HASSTOREN = "FIELD_HASSTOREN";

	@DatabaseField(columnName = FIELD_CONTENT)
	protected String json;

	/**
	 * Starts false for a new row until setHasCoursewareStored marks it.
	 */
	@DatabaseField(columnName = FIELD_HASSTOREN)
	protected boolean hasCoursewareStored = false;
	
	public boolean hasCoursewareStored() {
		return hasCoursewareStored;
	}

	public void setHasCoursewareStored(boolean hasLeastPartlyDownloaded) {
		this.hasCoursewareStored = hasLeastPartlyDownloaded;
	}

	/**
	 * An ordinary column, not a key or a unique column. This class alone does not stop two rows
	 * from sharing the same id.
	 */
	@DatabaseField(columnName = FIELD_ID)
	protected long id;
	
	/**
	 * The table's real primary key, given by the database when a row is inserted.
	 */
	@DatabaseField(generatedId = true)
	protected long randomid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
