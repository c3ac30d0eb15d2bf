/*
 * Describes one playable level with an id, a type constant, a name, a rating, a size and a
 * download URL. It also carries a disabled flag and optional exercises read from JSON. canLoad
 * treats a level as loadable only when its URL is non-empty. The static mock method builds a fixed
 * sample list through the only constructor.
 */
package com.solbevik.mooc.support.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Level {
    /**
     * Values for the type field: a section level or an interaction level.
     */
    public static final int LEVEL_SECTION = 1;
    public static final int LEVEL_INTERACTION = 2;

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private int type;

    @SerializedName("name")
    private String name;

    @SerializedName("rating")
    private int rating;

    @SerializedName("size")
    private double size;

    @SerializedName("url")
    private String url;

    /**
     * Gson fills this from the JSON key disable.
     */
    @SerializedName("disable")
    private boolean isDisable;//是否禁用

    @SerializedName("exercises")
    private List<Excrice> excriceList;

    public static final int STATUS_NEED_BUY = 1;

    public static final int STATUS_NEED_DISABLE = 4;

    public List<Excrice> getExcriceList() {
        return excriceList;
    }

    public void setExcriceList(List<Excrice> excriceList) {
        this.excriceList = excriceList;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDisable() {
        return isDisable;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either gives false.
     */
    public boolean canLoad() {
        return !TextUtils.isEmpty(url);
    }

    public void setDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    /**
     * The only constructor, so every Level built here leaves excriceList null.
     */
    public Level(long id, int type, String name, int rating, double size, String url, boolean isDisable) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.rating = rating;
        this.size = size;
        this.url = url;
        this.isDisable = isDisable;
    }

    /**
     * Returns a new list of ten levels with ids 0 to 9, all rated 3 and none with exercises. Ids 0
     * and 3 are section levels and the rest are interaction levels. Ids 0 to 2 are enabled and 3
     * to 9 are disabled.
     */
    public static ArrayList<Level> mock() {
        ArrayList<Level> levels = new ArrayList<Level>();
        levels.add(new Level(0, LEVEL_SECTION, "见习期：房产销售的基本功", 3, 117.8, "http://media-cdn.example/final.zip", false));
        levels.add(new Level(1, LEVEL_INTERACTION, "二手房", 3, 63.8, "http://media-cdn.example/final.zip", false));
        levels.add(new Level(2, LEVEL_INTERACTION, "一手房", 3, 37.8, "http://media-cdn.example/demoteacher.zip", false));
        levels.add(new Level(3, LEVEL_SECTION, "转正：销售员基础", 3, 73.3, "http://media-cdn.example/demo2teacher.zip", true));
        levels.add(new Level(4, LEVEL_INTERACTION, "抢客户", 3, 65.0, "http://media-cdn.example/demo2teacher.zip", true));
        levels.add(new Level(5, LEVEL_INTERACTION, "配房", 3, 14.0, "http://media-cdn.example/demo2teacher.zip", true));
        levels.add(new Level(6, LEVEL_INTERACTION, "前期沟通", 3, 66.0, "http://media-cdn.example/demo2teacher.zip", true));
        levels.add(new Level(7, LEVEL_INTERACTION, "看房", 3, 103.3, "http://media-cdn.example/demo2teacher.zip", true));
        levels.add(new Level(8, LEVEL_INTERACTION, "谈价", 3, 56.0, "http://media-cdn.example/demo2teacher.zip", true));
        levels.add(new Level(9, LEVEL_INTERACTION, "成交", 3, 96.3, "http://media-cdn.example/demo2teacher.zip", true));
        return levels;
    }
}
