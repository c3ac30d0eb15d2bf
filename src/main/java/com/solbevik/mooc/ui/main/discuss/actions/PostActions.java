/*
 * Static helpers that send one favourite, like or delete request for a post or comment to the
 * discuss service and report the outcome through an ActionCallback. The network callbacks call
 * callback.onSuccess or callback.onFailure and pass no data on, so the response body is ignored.
 * Failures are logged, and the post and delete helpers also toast the server's error text. Callers
 * keep their own UI state and must pass a non-null callback.
 */
package com.solbevik.mooc.ui.main.discuss.actions;

import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.network.service.WrapperCallback;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.support.util.Util;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostActions {
    private static final String TAG = "PostActions";

    /**
     * favorite and unFavorite send the post id unchanged, and onSuccess fires whatever string the
     * server returns.
     */
    public static void favorite(String postId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().favorite(postId, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String result, Response response) {
                // The result string is dropped, so the callback learns only that the call
                // succeeded.
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                // The callback runs before the toast and the log entry.
                callback.onFailure();
                Util.startToast(errorString);
                SMLogger.e(TAG, "Error.",error);
            }
        });
    }

    public static void unFavorite(String postId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().unFavorite(postId, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                Util.startToast(errorString);
                SMLogger.e(TAG, "Error.", error);
            }
        });
    }

    /**
     * favour and unFavour call different service methods from favorite and unFavorite, but they
     * report back in the same way.
     */
    public static void favour(String postId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().favour(postId, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                Util.startToast(errorString);
                SMLogger.e(TAG, "Error.",error);
            }
        });
    }

    public static void unFavour(String postId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().unFavour(postId, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                Util.startToast(errorString);
                SMLogger.e(TAG,"Error.", error);
            }
        });
    }

    /**
     * The Integer id becomes text through String.valueOf, so a null id is sent as the string
     * "null" instead of throwing.
     */
    public static void favourComment(Integer commentId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().favourComment(String.valueOf(commentId), new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                // Unlike the post actions, a failure here shows no toast: the caller gets
                // onFailure and the error is only logged.
                SMLogger.e(TAG,"error", error);
            }
        });
    }

    /**
     * Same id conversion and the same toast-free failure as favourComment, sent to the unfavour
     * endpoint.
     */
    public static void unFavourComment(Integer commentId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().unFavourComment(String.valueOf(commentId), new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                SMLogger.e(TAG,"error",error);
            }
        });
    }

    public static void showComplants() {
    }

    /**
     * Only the outcome is reported, so removing the post from any list on screen is left to the
     * callback.
     */
    public static void deletePost(String postId, final ActionCallback callback) {
        NeolionServiceSupport.getInstance().getDiscussAction().deletePost(postId, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                Util.startToast(errorString);
                SMLogger.e(TAG,"Error.", error);
            }
        });
    }

    /**
     * Takes the comment id as a String already, unlike the comment-like helpers, which take an
     * Integer.
     */
    public static void deleteComment(String commentId, final ActionCallback callback){
        NeolionServiceSupport.getInstance().getDiscussAction().deleteComment(commentId, new WrapperCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(RetrofitError error, String errorString) {
                callback.onFailure();
                Util.startToast(errorString);
                SMLogger.e(TAG,"Error.", error);
            }
        });
    }
}
