/*
 * Drives the post editor as the forum opens it with no course, hosted by ActivityBridge. It checks
 * publishing, local validation, a refusal that comes from the server, and removing an attached
 * image. Every helper reads the editor field, so tests call open first, and most then wait for the
 * category label before writing and publishing. Published posts are read back per board through
 * Forum.boardPosts. tearDown switches the server's maintenance mode off after a test uses it.
 */
package com.solbevik.mooc.ui.main.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.discuss.Post;
import com.solbevik.mooc.support.util.UpYunPicUtil;
import com.solbevik.mooc.support.widget.TouchImageView;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.ServiceUnavailableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditPostFragmentTest {

    private StubServer server;
    private ActivityBridge editor;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        server.setMaintenance(false);
    }

    /** The editor as the forum's write_post opens it (no course). */
    private void open() {
        editor = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "EditPostFragment")).setup().visible().get();
    }

    /**
     * The label stays empty until categories load from the server. The validation test relies on
     * it staying unset when loading fails.
     */
    private void awaitCategory() {
        TextView category = (TextView) editor.findViewById(R.id.textCategory);
        TestServer.await(() -> category.getText().length() > 0);
    }

    private void write(String title, String content) {
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        ((EditText) editor.findViewById(R.id.content)).setText(content);
    }

    /**
     * Taps publish and awaits an always-true condition so immediate effects, such as field errors
     * and toasts, are in place. The server's answer may need a further await.
     */
    private void publish() {
        shadowOf(editor).clickMenuItem(R.id.post_discuss);
        TestServer.await(() -> true);
    }

    /**
     * Returns null when the layout shows no error.
     */
    private CharSequence error(int layout) {
        return ((TextInputLayout) editor.findViewById(layout)).getError();
    }

    /**
     * Picks a photo through the context menu entry named by the resource string and answers the
     * pick. Once the thumbnail is added, the add-photo view is hidden. It returns when the image
     * is deleted, as the last test checks.
     */
    private void attachImage() throws Exception {
        Forum.pickFromContextMenu(editor.findViewById(R.id.photo), editor.getString(R.string.choose_a_picture));
        Forum.answerPhotoPick(editor);
        LinearLayout images = (LinearLayout) editor.findViewById(R.id.images_wrapper);
        TestServer.await(() -> images.getChildCount() == 1);
        assertEquals(View.GONE, editor.findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void aPostWithACategoryAndAnImageIsPublished() throws Exception {
        open();
        awaitCategory();
        TextView category = (TextView) editor.findViewById(R.id.textCategory);
        // The default category is preselected once categories load.
        assertEquals("学习交流", category.getText().toString());
        category.performClick();
        ListView boards = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, boards.getAdapter().getCount()); // 公告 is for teachers only
        // Position 1 with id 1 picks the second board in the list.
        boards.performItemClick(null, 1, 1);
        assertEquals("课程答疑", category.getText().toString());

        attachImage();
        write("怎样安排每天的学习时间", "工作日只有一个小时");
        publish();
        TestServer.await(editor::isFinishing);
        assertEquals(editor.getString(R.string.post_success), ShadowToast.getTextOfLatestToast());

        // The post landed on board 3, the board of the chosen category. The other tests read
        // default-category posts from board 2.
        Post post = Forum.boardPosts(3).get(0);
        assertEquals("怎样安排每天的学习时间", post.getTitle());
        assertEquals("工作日只有一个小时", post.getBody());
        String url = post.getImages().get(0);
        assertTrue(url.startsWith(UpYunPicUtil.IMAGE_URL));
        // The uploaded image's name is the MD5 of its bytes plus .jpg, computed with the comment
        // test's helper.
        assertEquals(url.substring(UpYunPicUtil.IMAGE_URL.length()),
                AddCommentFragmentTest.md5(Forum.download(url)) + ".jpg");
    }

    @Test
    public void theEditorRefusesInOrderAShortTitleAnEmptyBodyAndAMissingCategory() {
        server.setMaintenance(true);
        open(); // the categories cannot load: the server is down for maintenance
        // Each poll takes the next started activity and returns true once it is the
        // service-unavailable screen that failed loading starts.
        TestServer.await(() -> {
            Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return shown != null && shown.getComponent().getClassName().equals(ServiceUnavailableActivity.class.getName());
        });
        // Maintenance ends, but the category stays unset, as the last check in this test shows.
        server.setMaintenance(false);

        // The checks run in order and stop at the first failure. A 5-character title fails the
        // length check, and the body error stays null even though the body is empty too.
        write("12345", "");
        publish();
        assertEquals(editor.getString(R.string.less_lenth_title), error(R.id.titleInputLayout));
        assertNull(error(R.id.contentInputLayout));

        // A 6-character title passes, so the empty body is the next check to fail.
        write("123456", "");
        publish();
        assertEquals(editor.getString(R.string.please_input_full_edit), error(R.id.contentInputLayout));

        // With both fields valid, the missing category is refused with a toast, and nothing
        // reaches board 2.
        write("123456", "正文");
        publish();
        assertEquals("贴子分类不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, Forum.boardPosts(2).size());
    }

    @Test
    public void aTitleTheServerFindsTooShortIsRefusedWithItsMessage() {
        open();
        awaitCategory();
        // Untrimmed, the title has 6 characters, enough for the local check that a 5-character
        // title fails. The server then rejects the title, and its message is shown as a toast.
        write("  标题  ", "正文");
        publish();
        TestServer.await(() -> "标题至少6个字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void anUploadedImageOpensFullSizeAndItsDeleteTakesItOffThePost() throws Exception {
        open();
        awaitCategory();
        attachImage();
        LinearLayout images = (LinearLayout) editor.findViewById(R.id.images_wrapper);
        // The thumbnail keeps its uploaded URL as a tag under the avatar_bar id.
        String url = String.valueOf(images.getChildAt(0).getTag(R.id.avatar_bar));

        // Tapping the thumbnail opens a popup showing the full-size image, tagged with the same
        // URL.
        images.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TouchImageView cover = (TouchImageView) popup.getContentView().findViewById(R.id.cover);
        assertEquals(url, cover.getTag());

        // Delete closes the popup, removes the thumbnail and shows the add-photo view again.
        popup.getContentView().findViewById(R.id.delete_button).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, images.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photo).getVisibility());

        // The post is published after the delete, and its entry on board 2 has no images, so the
        // removed upload is not sent.
        write("没有图片的帖子标题", "正文");
        publish();
        TestServer.await(editor::isFinishing);
        assertEquals(0, Forum.boardPosts(2).get(0).getImages().size());
    }
}
