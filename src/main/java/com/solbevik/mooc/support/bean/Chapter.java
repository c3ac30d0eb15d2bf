/*
 * Holds one chapter of a course as parsed from JSON, with its sections and an optional
 * chapter-level homework. The two completion checks let Course's progress walks ask whether a
 * chapter is finished. Equality and hashing use only the id, so two instances with the same id but
 * different contents count as equal in sets and maps.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 章节, 包含多个小节和一个作业
 */
public class Chapter implements Serializable {
    @SerializedName("id")
    protected long id;

    @SerializedName("title")
    protected String title;

    @SerializedName("sections")
    protected List<Section> sections;

    @SerializedName("homework")
    protected Homework homework;

    /**
     * Being transient, it is not written by Java serialization, so a deserialized copy gets false
     * rather than the initializer's true.
     */
    public transient boolean expanded = true;//该变量是辅助显示用的，不参与json序列化

    public Chapter(){}
    public Chapter(long id, String title, List<Section> sections, Homework homework) {
        this.id = id;
        this.title = title;
        this.sections = sections;
        this.homework = homework;
    }

    public Homework getHomework() {
        return homework;
    }

    public void setHomework(Homework homework) {
        this.homework = homework;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * True only when every section has both homework and courseware complete; an empty list gives
     * true, and a null sections list throws NullPointerException.
     */
    public boolean isSectionComplete() {
        for (Section section : getSections()) {
            if (!(section.isHomeworkComplete() && section.isCourseWareComplete())) return false;
        }
        return true;
    }

    /**
     * A chapter without homework counts as complete, so it never blocks a progress walk.
     */
    public boolean isHomeworkComplete() {
        return getHomework() == null || getHomework().isComplete();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (o instanceof Chapter) {
            if (((Chapter) o).getId() != getId()) return false;
        } else {
            return super.equals(o);
        }
        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits, consistent with equals on id.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
