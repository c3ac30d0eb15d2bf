/*
 * Value object for a finished part of a course: an id and a type, either HOMEWORK (1) with text
 * and image, or COURSEWARE (2) without them. The factory methods fix the type, so callers never
 * pass the constant themselves. toString prints only the id and type.
 */
package com.solbevik.mooc.ui.main.level;

public class CoursePartCompleted {
    public static final int HOMEWORK = 1;
    public static final int COURSEWARE = 2;
    long id;
    int type;

    String content;
    String image;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Private; only getCourseware uses it, which leaves content and image null.
     */
    private CoursePartCompleted(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public CoursePartCompleted(long id, int type, String content, String image) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.image = image;
    }

    public static CoursePartCompleted getHomeWorkd(long id, String content, String image ) {
        return new CoursePartCompleted(id, HOMEWORK,content,image);
    }

    /**
     * Courseware entries carry no text or image; getContent and getImage return null for them.
     */
    public static CoursePartCompleted getCourseware(long id) {
        return new CoursePartCompleted(id, COURSEWARE);
    }

    @Override
    public String toString() {
        return "CoursePartCompleted{" +
                "id=" + id +
                ", type=" + type +
                '}';
    }
}
