package com.solbevik.mooc.ui.main.course.bean;

import com.google.gson.annotations.SerializedName;
import com.solbevik.mooc.support.bean.Course;

import java.util.ArrayList;
import java.util.List;

public class DestRemoteCourses {

    @SerializedName("id")
    private long id;
    @SerializedName("goal_id")
    private long goalId;
    @SerializedName("name")
    private String name;
    @SerializedName("courses")
    private List<Course> courses;

    public long getId() {
        return id;
    }

    public long getGoalId() {
        return goalId;
    }

    public String getName() {
        return name;
    }

    public List<Course> getCourses() {
        return courses;
    }

    /**
     * Flattens the group into one list: a DestCourseTitle first, then the courses in their given
     * order.
     */
    public List revert(int index) {
        List result = new ArrayList<>();
        // A group sent without a course list is read as an empty one.
        List<Course> courses = this.courses == null ? new ArrayList<Course>() : this.courses;

        // Starts true, so an empty course list gives a completed title.
        boolean completed = true;

        for (Course course : courses) {
            completed &= course.isCompleted();
        }


        // The title carries goalId, read from goal_id, not this object's id.
        result.add(new DestCourseTitle(goalId, index, name, completed));
        result.addAll(courses);
        return result;
    }

}
