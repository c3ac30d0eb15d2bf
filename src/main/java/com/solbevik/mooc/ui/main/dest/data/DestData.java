/*
 * Holds one entry with an id, ava, name, description, completion flag, tree data and a
 * three-valued TYPE, and converts to the two-flag DestJobData form through revert.
 */
package com.solbevik.mooc.ui.main.dest.data;

import com.solbevik.mooc.ui.main.course.bean.TreeData;

public class DestData {
    /**
     * TYPE stands in for DestJobData's two flags: ACTIVITE is added and current, INACTIVITE is
     * added but not current, and UNUSE is not added.
     */
    public enum TYPE {
        UNUSE, INACTIVITE, ACTIVITE
    }

    private long id;
    private String ava;
    private String name;
    private String desc;
    private boolean complete;
    private TYPE type;

    private TreeData treeData;

    public String getAva() {
        return ava;
    }

    public void setAva(String ava) {
        this.ava = ava;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public DestData(long id, String ava, String name, String desc, boolean complete, TYPE type, TreeData treeData) {
        this.id = id;
        this.ava = ava;
        this.name = name;
        this.desc = desc;
        this.complete = complete;
        this.type = type;
        this.treeData = treeData;
    }

    /**
     * The DestJobData constructor takes name before ava, so the order is swapped here. Calling
     * equals on the constant means a null type yields current=false and added=false rather than
     * throwing. For example, INACTIVITE gives current=false and added=true.
     */
    public DestJobData revert() {
        return new DestJobData(id, name, ava, desc, complete, TYPE.ACTIVITE.equals(type), TYPE.ACTIVITE.equals(type)
                || TYPE.INACTIVITE.equals(type), treeData);
    }
}
