/*
 * Opens a course's discussion in ActivityBridge and follows its write-post action into the post
 * editor and back. openCourse builds the arguments the discussion fragment reads and is
 * package-visible. The test keeps the discussion's controller and stops it while the editor
 * publishes. It then restarts and resumes the controller so the list reloads with the new post
 * first.
 */
package com.solbevik.mooc.ui.main.discuss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscussFragmentTest {

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    /** A course's discussion, as ActivityBridge hosts it: args "id" (the course) and "title". */
    static ActivityController<ActivityBridge> openCourse(long courseId, String title) {
        Bundle args = new Bundle();
        args.putLong("id", courseId);
        args.putString("title", title);
        Intent intent = ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "DiscussFragment")
                .putExtra("fragment_args", args);
        // setup and visible give a started, resumed and shown screen. The controller is returned
        // so the caller can move it through later lifecycle states.
        return Robolectric.buildActivity(ActivityBridge.class, intent).setup().visible();
    }

    /**
     * Reads row i's title text; the row must already be laid out.
     */
    private static String title(RecyclerView list, int i) {
        return ((TextView) Forum.row(list, i).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aCourseListsItsPostsAndItsWritePostOpensTheEditorForThatCourse() {
        ActivityController<ActivityBridge> controller = openCourse(1, "Java 入门");
        ActivityBridge activity = controller.get();
        // The title argument becomes the action bar title.
        assertEquals("Java 入门", activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Course 1 has one post before the test writes another.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Java 环境怎么配置？", title(list, 0));
        TextView body = (TextView) Forum.row(list, 0).findViewById(R.id.content);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals("安装 JDK 之后还要做什么？", body.getText().toString().trim());

        shadowOf(activity).clickMenuItem(R.id.write_post);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("EditPostFragment", next.getStringExtra("fragment_name"));
        // The editor receives the course id under courseId, a different key from the id argument
        // the discussion took.
        assertEquals(1L, next.getBundleExtra("fragment_args").getLong("courseId"));

        // the editor publishes in this course, and the list shows it on return
        controller.pause().stop();
        ActivityBridge editor = Robolectric.buildActivity(ActivityBridge.class, next).setup().visible().get();
        TextView category = (TextView) editor.findViewById(R.id.textCategory);
        // The test waits until the category text is filled before publishing.
        TestServer.await(() -> category.getText().length() > 0);
        ((EditText) editor.findViewById(R.id.title)).setText("第一章的练习怎么做");
        ((EditText) editor.findViewById(R.id.content)).setText("第三题没看懂");
        shadowOf(editor).clickMenuItem(R.id.post_discuss);
        TestServer.await(editor::isFinishing);

        // Restarting and then resuming brings the stopped list back, and it reloads with two
        // posts, the new one at index 0.
        controller.restart().resume();
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("第一章的练习怎么做", title(list, 0));
    }
}
