package com.solbevik.mooc.ui.main.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.cropimage.BasePhotoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

/** Requests and gestures shared by the forum tests: they go through the app's own requests and views. */
final class Forum {

    private Forum() {
    }

    private static <T> T call(java.util.function.Consumer<TestCallback<T>> request) {
        final Object[] result = new Object[1];
        TestCallback<T> cb = new TestCallback<T>() {
            @Override
            public void onSuccess(T t, Response response) {
                result[0] = t;
            }
        };
        request.accept(cb);
        TestServer.await(() -> cb.done);
        assertEquals(null, cb.failure);
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Writes a post with the app's own request (the signed-in user is the author). */
    static void submitPost(String title, int board) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("body", "内容：" + title);
        params.put("forum_board_id", String.valueOf(board));
        Forum.<String>call(cb -> NeolionServiceSupport.getInstance().getDiscussAction()
                .submitPost(params, Collections.<String>emptyList(), cb));
    }

    static void addComment(long postId, String body, List<String> images) {
        Forum.<String>call(cb -> NeolionServiceSupport.getInstance().getDiscussAction()
                .addComment(String.valueOf(postId), body, null, null, images, cb));
    }

    static Post post(long id) {
        return Forum.<Post>call(cb -> NeolionServiceSupport.getInstance().getDiscussAction()
                .getPostById(String.valueOf(id), cb));
    }

    static List<Comment> comments(long postId, int page) {
        return Forum.<List<Comment>>call(cb -> NeolionServiceSupport.getInstance().getDiscussAction()
                .getPostComments(String.valueOf(postId), String.valueOf(page), cb));
    }

    static List<Post> boardPosts(int board) {
        return Forum.<List<Post>>call(cb -> NeolionServiceSupport.getInstance().getDiscussAction()
                .getPostsByBoardsId(board, 1, 100, cb));
    }

    /** The bytes served at a URL (the stub server's bucket for uploaded images), or null on 404. */
    static byte[] download(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A pull-down gesture ends, once the spinner animation has run, in the layout's listener; view
     * animations do not run under Robolectric, so the listener the screen installed is called
     * directly.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the list has laid out its rows, and returns the row view at adapter position i. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        TestServer.await(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Opens the view's context menu and picks the item with this title. */
    static void pickFromContextMenu(View v, String title) {
        v.performClick();
        TestServer.await(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                TestServer.await(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Answers the BasePhotoActivity the host started for a result: the real activity runs and the
     * gallery it asks for returns a JPEG file, then its result goes back to the host.
     */
    static void answerPhotoPick(Activity host) throws IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult photo = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BasePhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        assertEquals(true, photo.intent.getBooleanExtra("chosePhoto", false));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BasePhotoActivity photoActivity = Robolectric.buildActivity(BasePhotoActivity.class, photo.intent).setup().get();
        Intent gallery = shadowOf(photoActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(photoActivity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Activity.RESULT_OK, shadowOf(photoActivity).getResultCode());
        shadowOf(host).receiveResult(photo.intent, Activity.RESULT_OK, shadowOf(photoActivity).getResultIntent());
    }
}
