/*
 * Mutable holder for a header's data: an id and name, two count-and-total pairs, a separate
 * completed-skill count and an image configuration. Nothing ties a count to its total or checks
 * ranges, and every field stays zero or null until its setter runs.
 */
package com.solbevik.mooc.ui.main.course.bean;

import com.solbevik.mooc.support.widget.tree.ImageConfig;

public class CourseFirstHeaderConfig {

    private long id;
    private String name;
    private int skilled;
    private int skillAll;
    private int courseed;
    private int courseAll;
    /**
     * Null until setImageConfig is called; the getter returns it as is.
     */
    private ImageConfig imageConfig;

    public int getCompletedSkill() {
        return completedSkill;
    }

    public void setCompletedSkill(int completedSkill) {
        this.completedSkill = completedSkill;
    }

    /**
     * Kept apart from skilled: setting one leaves the other unchanged, so callers that need both
     * must set both.
     */
    private int completedSkill;

    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    public void setImageConfig(ImageConfig imageConfig) {
        this.imageConfig = imageConfig;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSkilled() {
        return skilled;
    }

    public int getSkillAll() {
        return skillAll;
    }

    public int getCourseed() {
        return courseed;
    }

    public int getCourseAll() {
        return courseAll;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSkilled(int skilled) {
        this.skilled = skilled;
    }

    public void setSkillAll(int skillAll) {
        this.skillAll = skillAll;
    }

    public void setCourseed(int courseed) {
        this.courseed = courseed;
    }

    public void setCourseAll(int courseAll) {
        this.courseAll = courseAll;
    }
}
