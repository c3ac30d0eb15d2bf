/*
 * Checks that tapping web courseware 1003 in course 1's directory starts ArticleLevelActivity with
 * that courseware in its extras. It then checks that the launched screen shows the course-detail
 * title, loads the stub server's article page into a WebView with JavaScript on and a fixed user
 * agent, and finishes on the Up arrow. setUp runs freshProcess first, so the sign-in and purchase
 * that follow land in new singletons rather than ones left by an earlier test.
 */
package com.solbevik.mooc.ui.main.level;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.openDirectory;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Courseware;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleLevelActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        buy(1);
    }

    @Test
    public void aWebCoursewareOpensItsPageInAWebView() {
        // tap only clicks the row and returns the intent the directory started; launch then builds
        // the activity from it.
        Intent intent = tap(openDirectory(1), 1003);
        assertEquals(ArticleLevelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1003, ((Courseware) intent.getSerializableExtra(LearningBaseActivity.COURSEWARE_KEY)).getId());

        ArticleLevelActivity article = launch(intent);
        assertEquals(article.getString(R.string.course_detail_activity_title), article.getSupportActionBar().getTitle());
        // The WebView is taken as the first child of the content container, so a view added before
        // it would break this cast.
        WebView web = (WebView) ((ViewGroup) article.findViewById(R.id.content)).getChildAt(0);
        // The shadow records the URL handed to loadUrl without fetching it; the expected value is
        // built from the stub server's base URL, so it does not depend on the port.
        assertEquals(server.getUrl() + "/media/article.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Android", web.getSettings().getUserAgentString());

        // android.R.id.home is the action bar's Up arrow; isFinishing being true shows the screen
        // calls finish() for it.
        shadowOf(article).clickMenuItem(android.R.id.home);
        assertTrue(article.isFinishing());
    }
}
