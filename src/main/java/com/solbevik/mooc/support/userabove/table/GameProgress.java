/*
 * ORMLite entity for the gameprogress table, with one row per section holding a progress string.
 * UserAboveDataManager creates, looks up and updates these rows through a Dao keyed by sectionid.
 */
package com.solbevik.mooc.support.userabove.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "gameprogress")
public final class GameProgress {

    public static final String FIELD_SECTION_ID = "FIELD_SECTION_ID";

    @DatabaseField
    protected String progress = null;

    /**
     * Primary key in the FIELD_SECTION_ID column that lookups filter on, so createIfNotExists
     * keeps at most one row per section.
     */
    @DatabaseField(id = true, columnName = FIELD_SECTION_ID)
    protected long sectionid;

    /**
     * ORMLite uses this no-argument constructor to build rows when reading.
     */
    public GameProgress() {
    }

    /**
     * The progress comes first and the id second.
     */
    public GameProgress(String progress, long sectionId) {
        this.progress = progress;
        this.sectionid = sectionId;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public long getSectionid() {
        return sectionid;
    }

    public void setSectionid(long sectionid) {
        this.sectionid = sectionid;
    }
}
