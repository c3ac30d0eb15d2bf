/*
 * Tests the topic screen a banner opens. A TopicItem parsed from JSON is passed to
 * TopicFragment.start, and the intent it produces is replayed into ActivityBridge. The test then
 * checks the action bar title, the header row and the rows that hold two courses each. The list is
 * located by type through a depth-first search under the content view, not by id.
 */
package com.solbevik.mooc.ui.main.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.banner.TopicItem;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    /** The topic screen as TopicFragment.start opens it for a banner's topic. */
    static ActivityBridge openTopic(String topicJson) {
        // A plain activity only serves as the sender, whose shadow records the intent that start
        // produces.
        Activity from = Robolectric.setupActivity(Activity.class);
        TopicFragment.start(from, new Gson().fromJson(topicJson, TopicItem.class));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("TopicFragment", intent.getStringExtra("fragment_name"));
        // Building ActivityBridge from the recorded intent gives it exactly the extras start put
        // in.
        return Robolectric.buildActivity(ActivityBridge.class, intent).setup().get();
    }

    static RecyclerView list(ActivityBridge activity) {
        // A one-element array lets the lambda store the view it finds, since a lambda cannot
        // assign a local variable.
        RecyclerView[] found = new RecyclerView[1];
        // The search is retried until the fragment's list has been attached.
        TestServer.await(() -> (found[0] = find(activity.findViewById(android.R.id.content))) != null);
        return found[0];
    }

    private static RecyclerView find(View view) {
        // The view itself is checked before its children, and the first RecyclerView found in this
        // depth-first order is returned.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null is returned for a leaf that is not a list, and for a group with no list beneath it.
        return null;
    }

    @Test
    public void aTopicShowsItsHeaderAndRowsOfTwoCoursesThatOpenTheirDetails() {
        ActivityBridge activity = openTopic("{\"id\":1,\"title\":\"零基础学编程\"}");
        assertEquals("零基础学编程", activity.getSupportActionBar().getTitle().toString());

        RecyclerView list = list(activity);
        // the header and one row for the topic's two courses
        TestServer.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("从 Java 到 Android。",
                ((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString());
        View row = list.getChildAt(1);
        View left = row.findViewById(R.id.left);
        View right = row.findViewById(R.id.right);
        assertEquals("Java 入门", ((TextView) left.findViewById(R.id.title)).getText().toString());
        assertEquals("Android 界面开发", ((TextView) right.findViewById(R.id.title)).getText().toString());

        // The click goes to the right cell's whole-area view, course_whole_v.
        right.findViewById(R.id.course_whole_v).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getLongExtra("course_id", 0));
    }

    @Test
    public void anOddCourseLeavesTheRightCellEmptyAndAnUntitledTopicShowsTheAppName() {
        // With no title in the JSON, the action bar falls back to the app name.
        ActivityBridge activity = openTopic("{\"id\":2}");
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());

        RecyclerView list = list(activity);
        TestServer.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("算法闯关", ((TextView) row.findViewById(R.id.left).findViewById(R.id.title)).getText().toString());
        // The single course fills the left cell, and the right cell is hidden as INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.right).getVisibility());
    }
}
