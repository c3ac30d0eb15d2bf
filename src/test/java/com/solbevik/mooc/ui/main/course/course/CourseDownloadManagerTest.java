/*
 * Drives course downloads from the course directory screen and reads back the per-course
 * notification that Robolectric's shadow NotificationManager records under the course id. Each
 * test signs in, joins course 1 and opens its directory. A Gate holds download requests so the
 * notification can be inspected while the course is still downloading. Downloads.reset runs before
 * and after each test so queued work and records do not carry over. Every test assigns d and
 * tearDown closes it, so a new test must open a Directory as well.
 */
package com.solbevik.mooc.ui.main.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Gate;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.course.CourseDicFragmentTest.Directory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download notifications CourseDownloadManager keeps per course. */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadManagerTest {
    private Directory d;

    @Before
    public void setUp() {
        TestServer.get();
        Downloads.reset();
        TestServer.signIn("13800138000", "123456");
        // Every test works on course 1's notification, so the user joins course 1 before any
        // screen opens.
        CourseDicFragmentTest.join(1);
    }

    @After
    public void tearDown() {
        d.close();
        Downloads.reset();
    }

    /**
     * Looks up the notification posted under the course id cast to int, the id these tests expect
     * the download manager to use. The shadow returns null when nothing is posted under that id.
     */
    private static Notification notification(long courseId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification((int) courseId);
    }

    /**
     * Turns a null notification into null instead of throwing, so await conditions can poll before
     * the first notification is posted.
     */
    private static String text(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void theCourseNotificationCountsItsCoursewaresAndOpensTheCourseWhenDone() throws Exception {
        d = Directory.open(1);
        Gate gate = Gate.install();

        // Downloading the whole course queues all four coursewares. The wait needs both the first
        // request held at the gate and the recorder's whole count at 4, so the counts asserted
        // below are settled.
        d.find(R.id.all_download_v).performClick();
        TestServer.await(() -> gate.requests.size() == 1
                && CoursewareDownloadRecoder.getInstance().getCoursewareWholeCount(1) == 4);
        gate.let(1);
        // the video is done, the comic's first image waits
        TestServer.await(() -> gate.requests.size() == 2);
        // One courseware is finished and the second is in progress, so the counter reads 1 + 1 = 2
        // of 4. The ticker pads the status with extra spaces, while the body uses a single space.
        Notification downloading = notification(1);
        assertEquals("Java 入门  2/4      正在下载", String.valueOf(downloading.tickerText));
        assertEquals("Java 入门  2/4 正在下载", text(downloading));
        assertEquals(100, downloading.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(1, downloading.extras.getInt(Notification.EXTRA_PROGRESS));

        // Opening the gate lets every remaining request run, so the text reaches the finished 4/4
        // form.
        gate.open();
        TestServer.await(() -> "Java 入门  4/4 下载完成".equals(text(notification(1))));
        // Only the finished notification carries a content intent here. Sending it starts the
        // details screen.
        PendingIntent tap = notification(1).contentIntent;
        tap.send();
        // An always-true condition is awaited so work posted by the tap gets a chance to run
        // before the started activity is read.
        TestServer.await(() -> true);

        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getLongExtra("course_id", 0));
        // The intent is started from a non-activity context, so it carries FLAG_ACTIVITY_NEW_TASK.
        // The mask checks that flag alone and ignores any others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, details.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the finished notification leaves the course's whole count in the recorder at 0.
        assertEquals(0, CoursewareDownloadRecoder.getInstance().getCoursewareWholeCount(1));
    }

    @Test
    public void pausingTheOnlyDownloadShowsItPaused() throws Exception {
        d = Directory.open(1);
        Gate gate = Gate.install();

        // The first tap starts the single courseware. The wait needs a non-negative progress, so
        // the second tap hits a row that is already downloading rather than one still idle.
        d.downloadView("Java 是什么").performClick();
        TestServer.await(() -> gate.requests.size() == 1 && d.downloadView("Java 是什么").progress >= 0);
        d.downloadView("Java 是什么").performClick();
        TestServer.await(() -> d.downloadView("Java 是什么").progress == CourseDownloadManager.STATUS_PAUSE);
        // The held request is released only after the pause, and the queue is drained, so the
        // notification read below is the settled state.
        gate.open();
        Downloads.awaitQueueDone();

        Notification paused = notification(1);
        assertEquals("Java 入门  1/1      已暂停", String.valueOf(paused.tickerText));
        assertEquals("Java 入门  1/1 已暂停", text(paused));
        // A paused course's notification has no tap action, unlike a finished one.
        assertNull(paused.contentIntent);
    }

    @Test
    public void aCourseFinishedTwiceBeforeTheTapOpensOnce() throws Exception {
        d = Directory.open(1);
        d.download("Java 是什么");
        TestServer.await(() -> "Java 入门  1/1 下载完成".equals(text(notification(1))));
        // Draining the queue between the two downloads makes the course finish twice. Each finish
        // posts a finished notification with a larger count: 1/1, then 2/2.
        Downloads.awaitQueueDone();
        d.download("图解 JVM");
        TestServer.await(() -> "Java 入门  2/2 下载完成".equals(text(notification(1))));

        // The notification is tapped once. A null second started activity shows that the two
        // finishes lead to a single launch.
        notification(1).contentIntent.send();
        TestServer.await(() -> true);

        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
