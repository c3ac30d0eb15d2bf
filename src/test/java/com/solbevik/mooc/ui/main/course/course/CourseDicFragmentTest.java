/*
 * Tests the directory tab of the course details screen. It covers row numbering and icons, the
 * locked state before a course is joined and free-trial coursewares. It also covers one-row and
 * all-rows downloads, pause and resume with HTTP range requests, and completion events after the
 * view is rebuilt. Directory wraps a CourseDetailsActivity controller started with showCourseDic,
 * waits until the directory list has more than one child, and finds views by id or by row title
 * through the recursive byId. Downloads is reset before and after each test. Gate.install holds
 * transfers until open is called, so the started state can be checked first.
 */
package com.solbevik.mooc.ui.main.course.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Gate;
import com.solbevik.mooc.support.download.data.CoursewareCourseDataDb;
import com.solbevik.mooc.support.download.data.UriCoursewareData;
import com.solbevik.mooc.support.download.data.UriCoursewareDataDb;
import com.solbevik.mooc.support.download.res.ResRecord;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.detail.supportView.DownLoadView;
import com.solbevik.mooc.ui.main.level.CoursePartCompleted;
import com.solbevik.mooc.ui.main.level.media.MediaPlayerActivity;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.client.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDicFragmentTest {
    /**
     * The stub server, used here to build the expected media URLs.
     */
    private StubServer server;
    /** The screen under test, closed after each test. */
    private Directory d;

    @Before
    public void setUp() {
        server = TestServer.get();
        Downloads.reset();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        // d is still null when a test fails before opening its screen.
        if (d != null) {
            d.close();
        }
        // Download state is reset again after the screen is closed, so nothing carries into the
        // next test.
        Downloads.reset();
    }

    @Test
    public void theDirectoryNumbersItsRowsAndUnlocksThemWhenTheCourseIsJoined() {
        // Free space is 1,000,000 available blocks times Robolectric's 4,096-byte block size. That
        // is 4,096,000,000 bytes, shown as 3.8GB in 1024-based units.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        d = Directory.open(1);

        assertEquals("Free space:  3.8GB", text(d.find(R.id.download_manager_free_size_tv)));
        // The download-all control stays INVISIBLE until the course is joined.
        assertEquals(View.INVISIBLE, d.find(R.id.all_download_v).getVisibility());
        // Courseware numbers restart in each section: 1, 2 and 3 in the first section, then 1 and
        // 1 in the next two.
        assertEquals(Arrays.asList("Chapter 1 第一章 开始"), d.texts(R.id.chapter_name_tv));
        assertEquals(Arrays.asList("Section 1 认识 Java", "Section 2 阅读材料", "Section 3 小测验", "Chapter 4 作业"),
                d.texts(R.id.section_name_tv));
        assertEquals(Arrays.asList("1. Java 是什么", "2. 图解 JVM", "3. 作业", "1. Java 发展史", "1. 基础练习"),
                d.texts(R.id.courseware_name_tv));
        assertEquals(R.drawable.icon_video_gray, icon(d.row("Java 是什么")));
        assertEquals(R.drawable.icon_photo_gray, icon(d.row("图解 JVM")));
        // Before joining, rows have no click listener and their download controls are GONE.
        assertFalse(d.row("Java 是什么").hasOnClickListeners());
        assertEquals(View.GONE, d.downloadView("Java 是什么").getVisibility());

        // the study button of a free course joins it
        d.activity().findViewById(R.id.bottom_layout).performClick();
        // Joining completes in the background, so the test waits for the download-all control to
        // appear before checking the rows.
        TestServer.await(() -> d.find(R.id.all_download_v).getVisibility() == View.VISIBLE);
        assertTrue(d.row("Java 是什么").hasOnClickListeners());
        assertEquals(View.VISIBLE, d.downloadView("Java 是什么").getVisibility());
        // getCreatedFromResId tells which drawable resource the control now shows.
        assertEquals(R.drawable.icon_download_mormal, shadowOf(d.downloadView("Java 是什么").getDrawable()).getCreatedFromResId());

        // a courseware finished in the player
        EventBus.getDefault().post(CoursePartCompleted.getCourseware(1001));
        // A completion event for courseware 1001, the "Java 是什么" row, turns its icon into the done
        // video icon.
        TestServer.await(() -> icon(d.row("Java 是什么")) == R.drawable.icon_video_done);
    }

    @Test
    public void theDirectoryBuiltAgainKeepsFollowingCompletions() {
        d = Directory.open(1);
        CourseDicFragment dic = d.dic();
        FragmentManager fragments = d.activity().getSupportFragmentManager();

        // the view goes and comes back while the fragment stays
        fragments.beginTransaction().detach(dic).commitNow();
        // Detach and attach destroy and rebuild the view while the fragment object stays. The test
        // waits for the new list's rows so that the event below must reach the rebuilt view.
        fragments.beginTransaction().attach(dic).commitNow();
        TestServer.await(() -> ((RecyclerView) dic.getView()).getChildCount() > 1);

        EventBus.getDefault().post(CoursePartCompleted.getCourseware(1001));
        TestServer.await(() -> icon(d.row("Java 是什么")) == R.drawable.icon_video_done);
    }

    @Test
    public void trialCoursewaresOfAnUnboughtCourseOpenWithTheirLabel() {
        // Course 2 is not joined here.
        d = Directory.open(2);

        View trial = d.row("LinearLayout");
        assertEquals("Free trial", text(trial.findViewById(R.id.courseware_size_tv)));
        View locked = d.row("RelativeLayout");
        assertEquals(View.GONE, locked.findViewById(R.id.courseware_size_tv).getVisibility());
        // performClick returns false because the locked row has no listener.
        assertFalse(locked.performClick());

        trial.performClick();
        Intent player = shadowOf(d.activity()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // A trial courseware plays straight from the server URL in the player.
        assertEquals(server.getUrl() + "/media/video3.mp4", player.getStringExtra(MediaPlayerActivity.PATH));
    }

    @Test
    public void aCoursewareDownloadsFromItsRowIntoTheCourseDirectory() throws Exception {
        // The course is joined before the screen opens, so its rows come up with download
        // controls.
        join(1);
        d = Directory.open(1);
        // The gate is installed before the click, so the first transfer is held.
        Gate gate = Gate.install();

        d.downloadView("图解 JVM").performClick();
        // A non-negative progress shows the row has entered its downloading state while the
        // request is still held.
        TestServer.await(() -> gate.requests.size() == 1 && d.downloadView("图解 JVM").progress >= 0);
        assertEquals(View.VISIBLE, d.downloadView("图解 JVM").getVisibility());
        gate.open();
        // The size label appears once the courseware is fully downloaded.
        TestServer.await(() -> d.showsSize("图解 JVM"));

        assertEquals(View.GONE, d.downloadView("图解 JVM").getVisibility());
        assertTrue(CoursewareCourseDataDb.getInstance().queryCoursewareCourseData(1002).isCoursewareCompleted());
        assertEquals(1, CourseDownloadManager.getInstance().getDownloadedCourse(1).getCourseId());
        List<UriCoursewareData> uris = UriCoursewareDataDb.getInstance().queryByCoursewareId(1002);
        // The picture courseware has three media URIs, comic1 to comic3, and each must be
        // complete, stored under the course directory's game/res_ prefix and byte-equal to the
        // server file.
        assertEquals(3, uris.size());
        long size = 0;
        for (String name : new String[]{"comic1.png", "comic2.png", "comic3.png"}) {
            ResRecord record = Downloads.record(server.getUrl() + "/media/" + name);
            assertTrue(record.completed());
            assertTrue(record.getPath(), record.getPath().startsWith(CacheDirManager.getInstance().courseDir() + "/game/res_"));
            assertArrayEquals(media(name), Files.readAllBytes(Paths.get(record.getPath())));
            // The label shows the sum of all three files' lengths converted by Util.byteToMB.
            size += media(name).length;
        }
        assertEquals(Util.byteToMB(size), text(d.row("图解 JVM").findViewById(R.id.courseware_size_tv)));
        // the other rows are not touched
        assertEquals(View.VISIBLE, d.downloadView("Java 是什么").getVisibility());
        // The other row's video was never requested, so it has no record.
        assertNull(Downloads.record(server.getUrl() + "/media/video.mp4"));
    }

    @Test
    public void aPausedCoursewareResumesWhereItStoppedWithARangeRequest() throws Exception {
        join(1);
        String url = server.getUrl() + "/media/video.mp4";
        byte[] video = media("video.mp4");
        // Seeds a partial record of 16 bytes for courseware 1001 of course 1, so resuming must
        // start from byte 16.
        Downloads.seedPartial(1, 1001, url, 16);
        d = Directory.open(1);
        // A partial download shows the start icon when the screen opens.
        assertEquals(R.drawable.icon_download_start, shadowOf(d.downloadView("Java 是什么").getDrawable()).getCreatedFromResId());
        Gate gate = Gate.install();

        d.downloadView("Java 是什么").performClick();
        TestServer.await(() -> gate.requests.size() == 1);
        assertEquals("bytes=16-32", gate.requests.get(0).header("RANGE"));

        // paused again while the transfer waits
        TestServer.await(() -> d.downloadView("Java 是什么").progress >= 0);
        // A second tap while the transfer is held pauses it.
        d.downloadView("Java 是什么").performClick();
        TestServer.await(() -> d.downloadView("Java 是什么").progress == CourseDownloadManager.STATUS_PAUSE);
        gate.open();
        // Once the gate releases the held transfer and the queue drains, the status stays paused
        // and the record is still not downloaded.
        Downloads.awaitQueueDone();
        assertEquals(CourseDownloadManager.STATUS_PAUSE, CourseDownloadManager.getInstance().loadProgress(1001));
        assertFalse(Downloads.record(url).isDownloaded());

        Gate again = Gate.install();
        d.downloadView("Java 是什么").performClick();
        TestServer.await(() -> again.requests.size() == 1 && d.downloadView("Java 是什么").progress >= 0);
        // The next resume again asks from byte 16, so the paused transfer did not move the stored
        // offset.
        assertEquals("bytes=16-32", again.requests.get(0).header("RANGE"));
        again.open();
        TestServer.await(() -> d.showsSize("Java 是什么"));
        // The seeded 16 bytes plus the fetched rest must equal the whole server file.
        assertArrayEquals(video, Files.readAllBytes(Paths.get(Downloads.record(url).getPath())));
    }

    @Test
    public void downloadAllFetchesTheCoursewaresNotDownloadedYet() throws Exception {
        join(1);
        d = Directory.open(1);
        // One row is downloaded first, and the queue is drained before a new gate is installed.
        d.download("图解 JVM");
        TestServer.await(() -> d.showsSize("图解 JVM"));
        Downloads.awaitQueueDone();
        Gate gate = Gate.install();
        String[] others = {"Java 是什么", "Java 发展史", "基础练习"};

        d.find(R.id.all_download_v).performClick();
        // All three remaining rows show progress while only one request has reached the gate, so
        // the downloads queue behind one another.
        TestServer.await(() -> gate.requests.size() == 1 && Arrays.stream(others).allMatch(t -> d.downloadView(t).progress >= 0));
        gate.open();
        TestServer.await(() -> Arrays.stream(others).allMatch(d::showsSize));

        List<String> fetched = new ArrayList<>();
        for (Request request : gate.requests) {
            fetched.add(request.urlString());
        }
        String media = server.getUrl() + "/media/";
        // Requests follow row order and skip the row already downloaded.
        assertEquals(Arrays.asList(media + "video.mp4", media + "article.html", media + "comic4.png"), fetched);
        // All four coursewares end up completed, including the one fetched earlier.
        for (long id : new long[]{1001, 1002, 1003, 1004}) {
            assertTrue(CoursewareCourseDataDb.getInstance().queryCoursewareCourseData(id).isCoursewareCompleted());
        }
        for (String name : new String[]{"video.mp4", "article.html", "comic4.png"}) {
            assertArrayEquals(media(name), Files.readAllBytes(Paths.get(Downloads.record(media + name).getPath())));
        }
    }

    // ---- helpers ----

    /** The directory tab of a course's details screen. */
    public static final class Directory {
        /**
         * The controller of the details screen, which close takes down.
         */
        final ActivityController<CourseDetailsActivity> controller;

        private Directory(ActivityController<CourseDetailsActivity> controller) {
            this.controller = controller;
        }

        public static Directory open(long courseId) {
            Intent intent = CourseDetailsActivity.buildStart(courseId, RuntimeEnvironment.getApplication())
                    .putExtra("showCourseDic", true);
            Directory directory = new Directory(Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup());
            // The screen is ready when the fragment exists, its view is created and the list has
            // more than one child.
            TestServer.await(() -> directory.dic() != null && directory.dic().getView() != null
                    && ((RecyclerView) directory.dic().getView()).getChildCount() > 1);
            return directory;
        }

        /** The directory of a details screen already started. */
        public static Directory of(ActivityController<CourseDetailsActivity> controller) {
            // Wraps a screen someone else started and applies the same readiness wait.
            Directory directory = new Directory(controller);
            TestServer.await(() -> directory.dic() != null && directory.dic().getView() != null
                    && ((RecyclerView) directory.dic().getView()).getChildCount() > 1);
            return directory;
        }

        public void close() {
            // The screen is taken down in reverse lifecycle order: pause, stop, then destroy.
            controller.pause().stop().destroy();
        }

        public CourseDetailsActivity activity() {
            return controller.get();
        }

        public CourseDicFragment dic() {
            // Returns the first CourseDicFragment the fragment manager holds, or null before it is
            // added, which the readiness waits rely on.
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof CourseDicFragment) {
                    return (CourseDicFragment) f;
                }
            }
            return null;
        }

        public View find(int id) {
            // Returns the first match in depth-first order, and throws IndexOutOfBoundsException
            // if there is none.
            return byId(dic().getView(), id).get(0);
        }

        public List<String> texts(int id) {
            List<String> texts = new ArrayList<>();
            for (View v : byId(dic().getView(), id)) {
                texts.add(text(v));
            }
            return texts;
        }

        /** The courseware row with this title. */
        public View row(String title) {
            // Names carry a number prefix such as "1. ", so rows are matched by the ". " + title
            // suffix. If two rows match, the first one found wins.
            for (View v : byId(dic().getView(), R.id.courseware_click_v)) {
                if (text(v.findViewById(R.id.courseware_name_tv)).endsWith(". " + title)) {
                    return v;
                }
            }
            // The AssertionError fails the test that asked for a missing row.
            throw new AssertionError("no row " + title);
        }

        public DownLoadView downloadView(String title) {
            return (DownLoadView) row(title).findViewById(R.id.download_v);
        }

        /**
         * Taps the row's download control. Its transfers wait until the row shows the download
         * started, the order a device's quick main thread gives.
         */
        public void download(String title) {
            // Installing the gate first holds the request until the row shows progress, and only
            // then is the transfer released.
            Gate gate = Gate.install();
            downloadView(title).performClick();
            TestServer.await(() -> gate.requests.size() == 1 && downloadView(title).progress >= 0);
            gate.open();
        }

        public boolean showsSize(String title) {
            // The size label's visibility is the sign that the download has finished.
            return row(title).findViewById(R.id.courseware_size_tv).getVisibility() == View.VISIBLE;
        }
    }

    public static void join(long courseId) {
        TestCallback<String> purchase = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        // The purchase is awaited and must end without failure.
        NeolionServiceSupport.getInstance().getOrderAction().purchase(courseId, purchase);
        TestServer.await(() -> purchase.done);
        assertNull(purchase.failure);
    }

    public static byte[] media(String name) throws IOException {
        // The path is relative to the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs", "server", "data", "media", name));
    }

    static int icon(View row) {
        // Returns the resource id the row's icon drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.courseware_icon_img)).getDrawable()).getCreatedFromResId();
    }

    public static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    static List<View> byId(View root, int id) {
        List<View> found = new ArrayList<>();
        // The root is added before its descendants, so results follow layout order, which texts
        // and row rely on.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(byId(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
