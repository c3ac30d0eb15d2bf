/*
 * Opens post 2's detail, starts the comment editor that the detail launches for a result, and
 * checks what reaches the server and the screen. ActivityBridge hosts the editor from the intent
 * the detail started, so the test builds it by hand. The test then hands the editor's result back
 * with receiveResult, which makes the detail reload. Replies are read back through Forum.comments
 * and images through Forum.download. tearDown turns maintenance off because a test turns it on.
 */
package com.solbevik.mooc.ui.main.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.discuss.Comment;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddCommentFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        server.setMaintenance(false);
    }

    /**
     * Returns the hex MD5 of the bytes, zero-padded to 32 characters. Signum 1 makes BigInteger
     * treat the digest as positive, and %032x keeps leading zero nibbles that would otherwise be
     * dropped. The post editor's test shares this helper.
     */
    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * Sets the text, taps the submit menu item and lets pending work run. The caller then waits
     * for whichever outcome it expects.
     */
    private static void submit(ActivityBridge editor, String text) {
        ((EditText) editor.findViewById(R.id.comment_et)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.submit_btn);
        TestServer.await(() -> true);
    }

    @Test
    public void aReplyToACommentWithAnUploadedImageIsPostedAndTheDetailReloads() throws Exception {
        ActivityBridge detail = PostDetailFragmentTest.openPost2();
        RecyclerView rows = PostDetailFragmentTest.rowsOf(detail);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2);

        // tapping a comment answers it
        Forum.row(rows, 1).performClick();
        // The row tap starts the editor for a result. Its intent names the fragment that
        // ActivityBridge should host.
        ShadowActivity.IntentForResult reply = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("AddCommentFragment", reply.intent.getStringExtra("fragment_name"));
        ActivityBridge editor = Robolectric.buildActivity(ActivityBridge.class, reply.intent).setup().visible().get();

        // The photo is chosen through a context menu item, then the pick is answered. The
        // thumbnail's tag holds a local file URI.
        Forum.pickFromContextMenu(editor.findViewById(R.id.show_photo), "选择照片");
        Forum.answerPhotoPick(editor);
        LinearLayout thumbnails = (LinearLayout) editor.findViewById(R.id.upload_vg);
        TestServer.await(() -> thumbnails.getChildCount() == 1);
        assertEquals(true, String.valueOf(thumbnails.getChildAt(0).getTag()).startsWith("file://"));

        // The surrounding spaces are trimmed before sending, as the stored body shows.
        submit(editor, "  谢谢老师，已经配好了  ");
        TestServer.await(editor::isFinishing);
        // The editor finishes with the REFRESH result code, which is then passed back to the
        // detail.
        assertEquals(PostDetailFragment.REFRESH, shadowOf(editor).getResultCode());

        // Reads post 2's comments on page 1. Index 1 is the new reply after the existing comment,
        // and it records which comment's author it answered.
        Comment sent = Forum.comments(2, 1).get(1);
        assertEquals("谢谢老师，已经配好了", sent.getBody());
        assertEquals("王老师", sent.getReplyTo().nickname);
        String url = sent.getImages().get(0);
        assertEquals(true, url.startsWith(UpYunPicUtil.IMAGE_URL));
        // the stand-in bucket holds the file under the md5 of its content
        assertEquals(url.substring(UpYunPicUtil.IMAGE_URL.length()), md5(Forum.download(url)) + ".jpg");

        // the detail screen reloads when the editor reports its result, and shows the image
        shadowOf(detail).receiveResult(reply.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The reload adds one row, going from 2 to 3. The new row's position label is 3, so the
        // labels count from 1.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 3);
        View added = Forum.row(rows, 2);
        assertEquals("3", PostDetailFragmentTest.text(added, R.id.comment_position));
        assertEquals("谢谢老师，已经配好了", PostDetailFragmentTest.text(added, R.id.content_tv));
        View image = added.findViewById(R.id.image_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(url, image.getTag());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAFailedOneIsReported() {
        ActivityBridge detail = PostDetailFragmentTest.openPost2();
        TestServer.await(() -> PostDetailFragmentTest.rowsOf(detail).getAdapter().getItemCount() == 2);
        detail.findViewById(R.id.replay_v).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(detail).getNextStartedActivityForResult();
        ActivityBridge editor = Robolectric.buildActivity(ActivityBridge.class, reply.intent).setup().visible().get();

        // Text of spaces only is refused locally. A toast appears, the editor stays open and the
        // server still holds one comment.
        submit(editor, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(1, Forum.comments(2, 1).size());

        // In maintenance the send fails. The editor stays open, so the same text can be sent
        // again.
        server.setMaintenance(true);
        submit(editor, "有用");
        TestServer.await(() -> "提交回复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());

        // the reply button answers the post itself
        server.setMaintenance(false);
        submit(editor, "有用");
        TestServer.await(editor::isFinishing);
        // The retry succeeds and is stored at index 1 with no reply target.
        List<Comment> comments = Forum.comments(2, 1);
        assertEquals("有用", comments.get(1).getBody());
        assertNull(comments.get(1).getReplyTo());
    }
}
