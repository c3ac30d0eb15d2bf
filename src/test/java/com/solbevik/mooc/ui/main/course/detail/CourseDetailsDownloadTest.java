/*
 * Opens CourseDetailsActivity through an ActivityController for a course id and checks what its
 * bottom button and directory do with downloaded content. The cases are a bought game course that
 * is downloaded, unpacked and launched, playback of downloaded files with no active network, and
 * the toast for a course with nothing downloaded. Downloads come either from a tap held by a Gate
 * or from Downloads.downloadAll. Downloads.record returns the stored ResRecord for a media URL, so
 * paths can be compared. tearDown moves the controller through pause, stop and destroy only when a
 * test opened a screen.
 */
package com.solbevik.mooc.ui.main.course.detail;

import static com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.media;
import static com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.AppActivity;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Gate;
import com.solbevik.mooc.support.download.res.ResRecord;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.Directory;
import com.solbevik.mooc.ui.main.level.CourseHelper;
import com.solbevik.mooc.ui.main.level.media.MediaPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

/** Downloads started from a course's details screen, and the screen without network. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsDownloadTest {
    private StubServer server;
    /**
     * Set by open. Only one screen per test is torn down, because a second open call would replace
     * this reference.
     */
    private ActivityController<CourseDetailsActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.get();
        Downloads.reset();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Downloads.reset();
    }

    /**
     * Builds the screen from the activity's own start intent and runs it through setup. It then
     * awaits an always-true condition so work queued during start-up runs before the activity is
     * returned.
     */
    private CourseDetailsActivity open(long courseId) {
        controller = Robolectric.buildActivity(CourseDetailsActivity.class,
                CourseDetailsActivity.buildStart(courseId, RuntimeEnvironment.getApplication())).setup();
        TestServer.await(() -> true);
        return controller.get();
    }

    /**
     * Reads the text of the bottom button's inner view with the directory test's text helper.
     */
    private static String button(CourseDetailsActivity details) {
        return text(details.findViewById(R.id.inner_btn));
    }

    /**
     * A null active network info makes the shadow ConnectivityManager report no active network,
     * which is how these tests go offline.
     */
    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void studyOnABoughtGameDownloadsAndUnpacksItThenPlaysIt() throws Exception {
        // The account is credited before joining course 3, the bought game in this test.
        server.credit("13800138000", 300);
        CourseDicFragmentTest.join(3);
        CourseDetailsActivity details = open(3);
        TestServer.await(() -> button(details).equals("Download the game to play"));
        Gate gate = Gate.install();

        // While the zip is held at the gate, the button reads Downloading… and the bottom layout
        // is disabled.
        details.findViewById(R.id.bottom_layout).performClick();
        TestServer.await(() -> gate.requests.size() == 1);
        assertEquals("Downloading…", button(details));
        assertFalse(details.findViewById(R.id.bottom_layout).isEnabled());
        gate.open();
        TestServer.await(() -> button(details).equals("Study now"));

        // The record is marked compressed. Its path is a res_ folder under courseDir/game, and the
        // zip itself is gone after unpacking.
        ResRecord game = Downloads.record(server.getUrl() + "/media/game.zip");
        assertTrue(game.isCompressed());
        File folder = new File(game.getPath());
        assertEquals(CacheDirManager.getInstance().courseDir() + "/game", folder.getParent());
        assertTrue(folder.getName().startsWith("res_"));
        assertFalse(new File(folder, "game.zip").exists());
        // Each entry of the served zip is compared byte for byte with the file of the same name in
        // the unpacked folder. The entry name serves as the failure message.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(media("game.zip")))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                assertArrayEquals(entry.getName(), zip.readAllBytes(),
                        Files.readAllBytes(new File(folder, entry.getName()).toPath()));
            }
        }

        // Once the game is unpacked, the same bottom tap starts AppActivity to play it.
        details.findViewById(R.id.bottom_layout).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheDetailsShowTheDownloadedCourseAndPlayItsFiles() {
        CourseDicFragmentTest.join(1);
        // Course 1's files are all downloaded while still online, then the network is cut before
        // the screen opens.
        Downloads.downloadAll(1);
        goOffline();

        CourseDetailsActivity details = open(1);
        // Offline, the pager opens on page 1 rather than 0, and the bottom layout stays visible.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, details.findViewById(R.id.bottom_layout).getVisibility());
        // Directory.of reads the directory from this controller. The wait lasts until the row
        // shows the downloaded courseware's size.
        Directory d = Directory.of(controller);
        TestServer.await(() -> d.showsSize("Java 是什么"));

        // Tapping the row starts the media player with the downloaded video's stored path, not a
        // URL.
        d.row("Java 是什么").performClick();
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Downloads.record(server.getUrl() + "/media/video.mp4").getPath(),
                player.getStringExtra(MediaPlayerActivity.PATH));
    }

    @Test
    public void withoutNetworkACourseNotDownloadedAsksForTheNetwork() {
        // Only course 1 is downloaded, so course 2 has nothing local to show when it is opened
        // offline.
        Downloads.downloadAll(1);
        goOffline();

        open(2);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedVideoReachedFromAnotherScreenPlaysItsFile() {
        Downloads.downloadAll(1);
        Course course = Downloads.course(1);
        // The video is the first courseware of the first section of the first chapter.
        Courseware video = course.getChapters().get(0).getSections().get(0).getCoursewares().get(0);
        CourseDetailsActivity details = open(1);

        // jumpCourseware is called directly, as another screen would call it, with the details
        // activity as context. It still hands the player the downloaded path.
        CourseHelper.jumpCourseware(details, course, video);
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(Downloads.record(server.getUrl() + "/media/video.mp4").getPath(),
                player.getStringExtra(MediaPlayerActivity.PATH));
    }
}
