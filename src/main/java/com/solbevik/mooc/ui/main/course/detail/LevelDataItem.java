/*
 * Holds one row of the course level list: its id, display name, index, side and the state flags
 * that the row holders read when rendering. The constructor sets every field except rating, size
 * and lastProgress. Those start at 0, 0.0 and false until their setters are called.
 */
package com.solbevik.mooc.ui.main.course.detail;

public class LevelDataItem {

    /**
     * Kind values 0 to 3 kept in the type field, separate from dataType.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_DIAMOND = 1;
    public static final int TYPE_CIRCLE = 2;
    public static final int TYPE_FREE = 3;

    /**
     * Single-bit values 4, 8 and 16 for dataType. They lie above the TYPE range of 0 to 3, so the
     * two sets never share a value.
     */
    public static final int DATA_TYPE_SECTION = 1 << 2;
    public static final int DATA_TYPE_HOMEWORK = 1 << 3;
    public static final int DATA_TYPE_CHAPTER = 1 << 4;

    private long id;
    private int type;
    private String name;
    private int rating;
    private double size;
    private int index;
    private boolean disable;
    private int dataType;
    /**
     * Chooses which side of the anchor view the holders place the title on; true puts it to the
     * left.
     */
    private boolean isLeft;
    private boolean inprogress;
    /**
     * When true, the section and homework holders show their progress image for this item.
     */
    private boolean lastProgress = false;

    public LevelDataItem(long id, int type, String name, boolean isLeft, int index, boolean disable, int dataType, boolean inprogress) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.isLeft = isLeft;
        this.index = index;
        this.disable = disable;
        this.dataType = dataType;
        this.inprogress = inprogress;
    }

    public boolean isLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(boolean lastProgress) {
        this.lastProgress = lastProgress;
    }

    public boolean isInprogress() {
        return inprogress;
    }

    public void setInprogress(boolean inprogress) {
        this.inprogress = inprogress;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
