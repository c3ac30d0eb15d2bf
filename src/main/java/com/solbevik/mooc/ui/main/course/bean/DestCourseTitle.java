/*
 * Immutable title entry for a group of courses, carrying a goal id, its position, a name and
 * whether all the group's courses are completed; DestRemoteCourses.revert builds one per group.
 */
package com.solbevik.mooc.ui.main.course.bean;

public class DestCourseTitle {

    private long id;// goal id
    private String name;
    private int index;
    private boolean completed;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCompleted() {
        return completed;
    }

    public DestCourseTitle(long id, int index, String name, boolean completed) {
        this.id = id;
        this.index = index;
        this.name = name;
        this.completed = completed;
    }
}
