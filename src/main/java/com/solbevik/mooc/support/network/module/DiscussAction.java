package com.solbevik.mooc.support.network.module;

import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.bean.discuss.Complaints;
import com.solbevik.mooc.support.bean.discuss.ForumBoard;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.bean.discuss.PostCategory;
import com.solbevik.mooc.support.network.service.WrapperCallback;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface DiscussAction {


    /**
     * Get post list
     *
     * @param forumBoardId
     * @param page
     * @param pageSize
     * @param callback
     */
    @GET("/forum_boards/{forum_board_id}/posts")
    void boardsPosts(@Path("forum_board_id") String forumBoardId, @Query("page") int page, @Query("page_size") int pageSize, WrapperCallback<List<Post>> callback);

    /**
     * Get post list
     *
     * @param courseId
     * @param page
     * @param pageSize
     * @param callback
     */
    @GET("/courses/{course_id}/posts")
    void getPostByCourseId(@Path("course_id") long courseId, @Query("page") int page, @Query("page_size") int pageSize, WrapperCallback<List<Post>> callback);

    /**
     * Get comment list
     *
     * @param postForumId
     * @param page
     * @param callback
     */
    @GET("/posts/{id}/comments")
    void getPostComments(@Path("id") String postForumId, @Query("page") String page, WrapperCallback<List<Comment>> callback);

    /**
     * 回复评论
     *
     * @param postForumId
     * @param body
     */
    @POST("/posts/{id}/comments")
    void addComment(@Path("id") String postForumId,
                    @Query("body") String body,
                    @Query("replay_id") String replay, //评论回复，回复给某个评论的标记
                    @Query("mention_ids[]") Collection<String> mentionIds,//所@的用户Id
                    @Query("image_urls[]") Collection<String> imageUrls,//评论中的图片地址
                    WrapperCallback<String> callback);

    /**
     * Click like on forum
     *
     * @param postForumId
     */
    @POST("/posts/{post_id}/favour")
    void favour(@Path("post_id") String postForumId, WrapperCallback<String> callback);

    @DELETE("/posts/{post_id}/favour")
    void unFavour(@Path("post_id") String postForumId, WrapperCallback<String> callback);

    /**
     * 论坛的大类别
     *
     * @param callback
     */
    @GET("/forum_boards")
    void forum_boards(WrapperCallback<List<PostCategory>> callback);

    /**
     * 论坛的大类别
     *
     * @param callback
     */
    @GET("/forum_boards")
    void forunBoards(WrapperCallback<List<ForumBoard>> callback);


    /**
     * 提交新帖
     *
     * @param data
     */
    @POST("/posts")
    void submitPost(
            @QueryMap Map<String, String> data,//帖子信息
            @Query("image_urls[]") Collection<String> photoUrls,
            WrapperCallback<String> callback);

    /**
     * 添加喜欢
     *
     * @param postForumId
     * @param callback
     */
    @POST("/posts/{post_id}/favorite")
    void favorite(@Path("post_id") String postForumId, WrapperCallback<String> callback);

    /**
     * 删除喜欢
     *
     * @param postForumId
     * @param callback
     */
    @DELETE("/posts/{post_id}/favorite")
    void unFavorite(@Path("post_id") String postForumId, WrapperCallback<String> callback);

    /**
     * 点赞
     *
     * @param commentId
     * @param callback
     */
    @POST("/comments/{comment_id}/favour")
    void favourComment(@Path("comment_id") String commentId, WrapperCallback<String> callback);

    /**
     * 取消点赞
     *
     * @param commentId
     * @param callback
     */
    @DELETE("/comments/{comment_id}/favour")
    void unFavourComment(@Path("comment_id") String commentId, WrapperCallback<String> callback);

    /**
     * 获取当前所有的举报种类
     *
     * @param callback
     */
    @GET("/complaints")
    void complaints(WrapperCallback<Complaints> callback);

    @GET("/posts")
    void getPosts(@Query("page") int page, @Query("page_size") int pageSize,
                  WrapperCallback<List<Post>> callback);

    /**
     * 版块下的帖子
     *
     * @param tagId
     * @param page
     * @param callback
     */
    @GET("/forum_boards/{forum_board_id}/posts")
    void getPostsByBoardsId(
            @Path("forum_board_id") int tagId,
            @Query("page") int page, @Query("page_size") int pageSize, WrapperCallback<List<Post>> callback);

    /**
     * 通过用户id，查询该用户下所有帖子
     *
     * @param userid
     * @param callback
     */
    @GET("/users/{user_id}/posts")
    void getPostsByUser(@Path("user_id") String userid, WrapperCallback<List<Post>> callback);

    @GET("/posts/{id}")
    void getPostById(@Path("id") String id, WrapperCallback<Post> callback);

    /**
     * 可以传给哪些版块发帖
     *
     * @param callback
     */
    @GET("/forum_boards/for_create")
    void postToBoards(WrapperCallback<List<PostCategory>> callback);

    /**
     * 删除自己的帖子
     *
     * @param id
     * @param callback
     */
    @DELETE("/posts/{id}")
    void deletePost(@Path("id") String id, WrapperCallback<String> callback);

    /**
     * 删除自己的评论
     *
     * @param id
     * @param callback
     */
    @DELETE("/comments/{id}")
    void deleteComment(@Path("id") String id, WrapperCallback<String> callback);

    /**
     * 获取自己的帖子
     *
     * @param page
     * @param pageSize
     * @param callback
     */
    @GET("/user/posts")
    void myPosts(@Query("page") int page, @Query("page_size") int pageSize, WrapperCallback<List<Post>> callback);

    @POST("/complaints")
    void complaints(@Query("post_id") String postForum_id, @QueryMap Map<String, String> data, WrapperCallback<String> callback);

}
