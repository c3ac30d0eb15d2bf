/*
 * Models one courseware item of a section: video, comic, web page or game, told apart by the type
 * string. Optionally it carries exercise questions, completion and trial flags, and a Video with
 * three quality URLs. getVideoUrl reads the global clarity from Config, so the URL returned for a
 * video depends on that setting at call time; getCanDownloadUrls builds on it for video items and
 * otherwise returns the raw URL list. Equality and hashing use only the id.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.Config;
import com.solbevik.mooc.support.util.SMLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//课件
public class Courseware implements Serializable {
    /**
     * Matched case-sensitively against type by the isX methods; a null type makes all of them
     * false.
     */
    public static final String TYPE_VIDEO = "video";//视频
    public static final String TYPE_COMIC = "comic";//图片
    public static final String TYPE_WEB = "web";//网页
    public static final String TYPE_GAME = "game";//游戏

    @SerializedName("id")
    protected long id;

    @SerializedName("title")
    protected String title;

    @SerializedName("type")
    protected String type;

    @SerializedName("URIs")
    protected List<String> urls;

    @SerializedName("completed")
    protected boolean complete;

    @SerializedName("exercises")
    protected List<Excrice> excrices;

    @SerializedName("video")
    protected Video video;

    /**
     * Gson fills this from the JSON key trial.
     */
    @SerializedName("trial")
    protected boolean free;

    /**
     * Transient, so it is neither serialized nor read from JSON; it starts at 0.
     */
    public transient int progress;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<Excrice> getExcrices() {
        return excrices;
    }

    public void setExcrices(List<Excrice> excrices) {
        this.excrices = excrices;
    }

    public Courseware() {
    }

    public Courseware(long id, String title, String type, List<String> urls, List<Excrice> excrices) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.urls = urls;
        this.excrices = excrices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Courseware that = (Courseware) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public boolean isGame() {
        return TYPE_GAME.equals(type);
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Picks the low, medium or high URL to match Config's current clarity and logs that clarity on
     * each call. It returns null when there is no video or the clarity matches none of the three
     * constants.
     */
    public String getVideoUrl() {
        String url = null;
        if (video != null) {
            SMLogger.e("now clarity", Config.getInstance().getClarity() + "");
            switch (Config.getInstance().getClarity()) {
                case Config.MEDIA_CLARITY_LOW:
                    url = video.getLow();
                    break;
                case Config.MEDIA_CLARITY_MEDIUM:
                    url = video.getMedium();
                    break;
                case Config.MEDIA_CLARITY_HIGH:
                    url = video.getHigh();
                    break;
            }
        }
        return url;
    }

    /**
     * Always returns low, medium and high in that order, and entries may be null. The list from
     * Arrays.asList is fixed-size; with no video a new empty ArrayList is returned instead.
     */
    public List<String> getVideos() {
        return video == null ? new ArrayList<String>() :
                Arrays.asList(new String[]{
                        video.getLow(),
                        video.getMedium(),
                        video.getHigh()
                });
    }

    /**
     * For a video this is a one-element list that may hold null; otherwise it returns the urls
     * field itself, which may be null.
     */
    public List<String> getCanDownloadUrls() {
        return isVideo() ? Arrays.asList(new String[]{getVideoUrl()}) : getUrls();
    }

    public boolean isWeb() {
        return TYPE_WEB.equals(type);
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isComic() {
        return TYPE_COMIC.equals(type);
    }

    /**
     * False both for a null list and for an empty one.
     */
    public boolean hasExercise () {
        return getExcrices() != null && getExcrices().size() > 0;
    }
}
