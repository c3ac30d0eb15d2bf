/*
 * Holds the same entry as DestData in the form Gson reads from JSON, with its state as two
 * booleans, current and added, instead of a TYPE. revert turns it back into a DestData.
 */
package com.solbevik.mooc.ui.main.dest.data;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.ui.main.course.bean.TreeData;

public class DestJobData {

    /**
     * Each SerializedName gives the JSON key for the field, so "avatar_url" fills ava and "tree"
     * fills treeData.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar_url")
    private String ava;
    @SerializedName("description")
    private String desc;
    @SerializedName("completed")
    private boolean complete;
    @SerializedName("current")
    private boolean current;
    @SerializedName("added")
    private boolean added;

    @SerializedName("tree")
    private TreeData treeData;

    public TreeData getTreeData() {
        return treeData;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAva() {
        return ava;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * Gson can build an instance through this no-argument constructor and then set the fields from
     * JSON.
     */
    public DestJobData() {

    }

    public DestJobData(long id, String name, String ava, String desc, boolean complete, boolean current, boolean added,
            TreeData treeData) {
        this.id = id;
        this.name = name;
        this.ava = ava;
        this.desc = desc;
        this.complete = complete;
        this.current = current;
        this.added = added;
        this.treeData = treeData;
    }

    /**
     * added is tested before current, so current=true with added=false becomes UNUSE. Converting
     * that result back gives current=false, so such a current flag does not survive a round trip
     * through DestData.
     */
    public DestData revert() {
        return new DestData(id, ava, name, desc, complete, added ? (current ? DestData.TYPE.ACTIVITE
                : DestData.TYPE.INACTIVITE) : DestData.TYPE.UNUSE, treeData);
    }
}
