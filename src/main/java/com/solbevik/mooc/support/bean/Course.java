/*
 * Describes one course as the server sends it in JSON, including price and promotion data,
 * purchase state, an optional progress summary and the chapter tree. The chapter tree is Chapter,
 * then Section, then Courseware. The isInProgress family walks that tree in order and treats an
 * item as reachable only when everything before it is complete. Other helpers scan the tree for a
 * game courseware. Equality and hashing use only courseId.
 */
package com.solbevik.mooc.support.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Course implements Serializable {
    private static final long serialVersionUID = 934977471405545688L;

    /**
     * Gson keeps the false default when the purchased key is absent, because the class has a
     * no-arg constructor.
     */
    @SerializedName("purchased")
    private boolean isBought = false;//购买状态

    @SerializedName("id")
    private long courseId;

    @SerializedName("title")
    private String courseName;

    @SerializedName("image_url")
    private String coverUrl;

    @SerializedName("rating")
    private float rating;

    @SerializedName("learned_count")
    private int learningPeopleSize;

    @SerializedName("desc")
    private String desc;

    @SerializedName("teacher")
    private Teacher author;

    @SerializedName("freeLevel")
    private int freeLevel;

    @SerializedName("price")
    private int price;

    @SerializedName("chapters")
    private ArrayList<Chapter> chapters;

    @SerializedName("duration")
    private String duration;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("updated_at")
    private Date updateAt;

    @SerializedName("created_at")
    private Date createAt;

    /**
     * Null when the key is absent; isCompleted checks for that.
     */
    @SerializedName("progress")
    private Progress progress;

    /**
     * Boxed so that a missing promotion reads as null, which isPromo relies on.
     */
    @SerializedName("promo_price")
    private Integer promoPrice;

    @SerializedName("promo_expired_at")
    private Date promoExpiredAt;

    public Course() {
    }

    public Course(long courseId, String courseName, String coverUrl, float rating, int learningPeopleSize, String desc, Teacher author, int freeLevel) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.coverUrl = coverUrl;
        this.rating = rating;
        this.learningPeopleSize = learningPeopleSize;
        this.desc = desc;
        this.author = author;
        this.freeLevel = freeLevel;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Integer getPromoPrice() {
        return promoPrice;
    }

    public Date getPromoExpiredAt() {
        return promoExpiredAt;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getLearningPeopleSize() {
        return learningPeopleSize;
    }

    public void setLearningPeopleSize(int learningPeopleSize) {
        this.learningPeopleSize = learningPeopleSize;
    }

    public Teacher getTeacher() {
        return author;
    }

    public void setTeacher(Teacher author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFreeLevel() {
        return freeLevel;
    }

    public void setFreeLevel(int freeLevel) {
        this.freeLevel = freeLevel;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean isBought) {
        this.isBought = isBought;
    }

    /**
     * Walks chapters and their sections in order and returns true on reaching the section with the
     * given id. Every earlier section must have courseware and homework complete, and every
     * earlier chapter must have its homework complete; the first incomplete item returns false.
     * Example: chapter A has s1 done and s2; asking for s2 gives true, while asking for s3 in
     * chapter B gives false if A's homework is not complete. It also returns false when the id is
     * never found.
     */
    public boolean isInprogress(Section section) {
        for (int i = 0; i < getChapters().size(); i++) {
            Chapter chapter = getChapters().get(i);
            for (int j = 0; j < chapter.getSections().size(); j++) {
                Section currentSection = chapter.getSections().get(j);
                if (currentSection.getId() == section.getId()) {
                    return true;
                } else if (!currentSection.isCourseWareComplete() || !currentSection.isHomeworkComplete()) return false;
            }
            if (!chapter.isHomeworkComplete()) return false;
        }
        return false;
    }

    /**
     * Returns true on reaching the chapter with the same id, provided every chapter before it has
     * all sections and its homework complete. It returns false at the first incomplete earlier
     * chapter or when the id is absent. Example: chapters 1, 2, 3 with chapter 1 complete; asking
     * for 2 gives true, and asking for 3 gives false unless 2 is also complete.
     */
    public boolean isInProgress(Chapter chapter) {
        for (int i = 0; i < getChapters().size(); i++) {
            Chapter currentChapter = getChapters().get(i);
            if (currentChapter.getId() == chapter.getId()) {
                return true;
            } else {
                if (!currentChapter.isSectionComplete() || !currentChapter.isHomeworkComplete()) return false;
            }
        }
        return false;
    }

    /**
     * Section by section, an incomplete courseware stops the walk with false before the homework
     * id is compared. Each section's homework must be non-null here, or getHomework().getId()
     * throws.
     */
    public boolean isInProgress(Homework homework) {
        for (int i = 0; i < getChapters().size(); i++) {
            Chapter chapter = getChapters().get(i);
            for (int j = 0; j < chapter.getSections().size(); j++) {
                Section section = chapter.getSections().get(j);
                if (!section.isCourseWareComplete()) return false;
                else if (section.getHomework().getId() == homework.getId()) return true;
                else if (!section.isHomeworkComplete()) return false;
            }
            if (chapter.isSectionComplete()) {
                if (!chapter.isSectionComplete()) return false;
                else if (chapter.getId() == homework.getId()) return true;
                else if(!chapter.isHomeworkComplete()) return false;
            }
        }
        return false;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public final Progress getProgress() {
        return progress;
    }

    /**
     * Returns false when chapters is null; the sections and courseware lists inside must still be
     * non-null.
     */
    public boolean isGame() {
        if (getChapters() != null) {
            for (Chapter chapter : getChapters()) {
                for (Section section : chapter.getSections()) {
                    for (Courseware courseware : section.getCoursewares()) {
                        if (courseware.isGame()) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first game courseware in chapter and section order, or null if there is none. It
     * does not check chapters for null, so a null list throws; isGame can be checked first.
     */
    public Courseware gameCourseware() {
        for (Chapter chapter : getChapters()) {
            for (Section section : chapter.getSections()) {
                for (Courseware courseware : section.getCoursewares()) {
                    if (courseware.isGame()) return courseware;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Course course = (Course) o;

        if (courseId != course.courseId) return false;

        return true;
    }

    /**
     * Folds the 64-bit courseId into 32 bits, consistent with equals on courseId.
     */
    @Override
    public int hashCode() {
        return (int) (courseId ^ (courseId >>> 32));
    }

    /**
     * A promotion applies only while both promo fields are present and the expiry lies after the
     * current time. Example: a promo price of 990 expiring tomorrow gives true, and the same price
     * expiring yesterday gives false.
     */
    public boolean isPromo() {
        return promoPrice != null && promoExpiredAt != null && promoExpiredAt.after(new Date());
    }

    /**
     * Complete when the completed count equals levelsCount; a progress of 0 of 0 also counts as
     * completed.
     */
    public boolean isCompleted() {
        return progress != null && progress.completed == progress.levelsCount;
    }

    /**
     * Progress summary with completed and total level counts, read only by isCompleted here.
     */
    public static final class Progress implements Serializable {
        private static final long serialVersionUID = -7608391555316188733L;
        @SerializedName("completed")
        public int completed;
        @SerializedName("levels_count")
        public int levelsCount;
    }
}
