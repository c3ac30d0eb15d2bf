/*
 * Declares the course calls as a Retrofit interface. An adapter built elsewhere turns each method
 * into an asynchronous HTTP request against its endpoint, and hands the decoded body or an error
 * to the WrapperCallback passed last. Paths are relative to that endpoint, and each {id}
 * placeholder is filled from the matching @Path argument.
 */
package com.solbevik.mooc.support.network.module;

import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.CourseFilter;
import com.solbevik.mooc.support.bean.HomePageResponse;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.ui.main.course.bean.DestRemoteCourses;
import com.solbevik.mooc.ui.main.dest.data.DestJobData;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CourseAction {

    /***
     * Get Course Detail Info
     *
     * @param id
     * @param callback
     */
    @GET("/courses/{id}")
    void getCourseById(@Path("id") String id, WrapperCallback<Course> callback);

    /**
     * The progress value goes out as a query parameter of the POST, not in a request body.
     */
    @POST("/courses/{id}/progress")
    void postCourseProgress(@Path("id") String id, @Query("progress") String progress, WrapperCallback<String> callback);

    @GET("/courses/filter")
    void getCourseFilter(WrapperCallback<CourseFilter> callback);

    @GET("/courses/mine")
    void mine(@Query("page") int page, @Query("page_size") int size, WrapperCallback<List<Course>> callback);

    /**
     * Same path as searchCourse. This one pages with page and page_size, while searchCourse
     * filters by tag_id and sends the page as a string with no size.
     */
    @GET("/courses")
    void getCourse(@Query("page") int page, @Query("page_size") int size, WrapperCallback<List<Course>> callback);

    @GET("/course_topics/{id}")
    void getTopic(@Path("id") int id, WrapperCallback<TopicItem> callback);

    @GET("/courses")
    void searchCourse(@Query("tag_id") String tagId, @Query("page") String page, WrapperCallback<List<Course>> callback);

    @GET("/courses/home")
    public void getHomePage(WrapperCallback<List<HomePageResponse>> callback);

    /**
     * The answer text and the attachment URL are both sent as query parameters of the POST.
     */
    @POST("/homeworks/{id}/answer")
    public void postHomework(@Path("id") String id,
                             @Query("content") String content,
                             @Query("attachment_url") String attachmentUrl,
                             WrapperCallback<String> callback);

    @GET("/goals/courses")
    void getDestCourses(WrapperCallback<List<DestRemoteCourses>> callback);

    @GET("/goals")
    void getDests(WrapperCallback<List<DestJobData>> callback);

    /**
     * The goal id is a long here, while the other path ids in this interface are strings or ints.
     */
    @POST("/goals/{id}/apply")
    void setDest(@Path("id") long id, WrapperCallback<String> callback);
}
