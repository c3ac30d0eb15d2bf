/*
 * Tests the video screen for courseware 1001 of course 1, both streamed from the stub server and
 * played from a downloaded file. ShadowMediaPlayer is told the duration and preparation delay for
 * each data source before launch. The surface callbacks are fired by hand, and time is moved by
 * idling the main looper, so every step of playback is driven explicitly. The streamed test goes
 * through play, pause, seek, full-screen size, auto-hidden controls and the end of playback, which
 * saves progress and opens comic 1002.
 */
package com.solbevik.mooc.ui.main.level.media;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.fetchCourse;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.openDirectory;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.row;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.solbevik.mooc.ui.main.level.LearningBaseActivityTest;
import com.solbevik.mooc.ui.main.level.commic.CommicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    /**
     * The stub server's base URL gives the expected stream URL.
     */
    private StubServer server;

    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        buy(1);
    }

    @After
    public void tearDown() {
        // addMediaInfo registrations are static in ShadowMediaPlayer, so they are cleared to keep
        // one test's media out of the next.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void aStreamedVideoPlaysPausesSeeksResizesHidesItsControlsAndItsEndSavesProgress() {
        CourseDetailsActivity details = openDirectory(1);
        Intent intent = tap(details, 1001);
        String url = server.getUrl() + "/media/video.mp4";
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(MediaPlayerActivity.PATH));
        // the host's part: what the platform player finds at that URL (a one-minute video)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));

        MediaPlayerActivity player = launch(intent);
        // Robolectric creates no real surface, so surfaceCreated is called on the screen's
        // callbacks before time moves.
        surfaceReady(player);
        advance(500);
        TextView time = player.findViewById(R.id.textViewTime);
        // 60000 ms is shown as 01:00, and the elapsed time before any frames played is 00:00.
        assertEquals("00:00 / 01:00", time.getText().toString());
        assertTrue(playing(player));

        // pause and play again
        player.findViewById(R.id.imageViewPlay).performClick();
        assertFalse(playing(player));
        player.findViewById(R.id.imageViewPlaySmall).performClick();
        assertTrue(playing(player));

        // drag the bar to the middle
        SeekBar bar = player.findViewById(R.id.seekBarPlaying);
        bar.setProgress(50);
        // setProgress alone does not call the tracking callbacks, so start and stop are called
        // directly to finish the drag. Progress 50 is expected to land at 00:30, half of the 60 s
        // video.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestServer.await(() -> time.getText().toString().equals("00:30 / 01:00"));

        // full screen size
        player.findViewById(R.id.imageViewSize).performClick();
        // The size button shows the size choices, and choosing full sizes the surface to the
        // display's width and height in pixels.
        assertEquals(View.VISIBLE, player.findViewById(R.id.radioGroupSize).getVisibility());
        player.findViewById(R.id.radioButtonFull).performClick();
        SurfaceView surface = player.findViewById(R.id.surface);
        assertEquals(player.getResources().getDisplayMetrics().widthPixels, surface.getLayoutParams().width);
        assertEquals(player.getResources().getDisplayMetrics().heightPixels, surface.getLayoutParams().height);

        // the controls hide 4 s after the last touch, and a touch brings them back
        View controls = player.findViewById(R.id.relativeLayoutDown);
        // 4000 ms of looper time passes the hide delay, after which the controls and the seek bar
        // are gone.
        advance(4000);
        TestServer.await(() -> controls.getVisibility() == View.GONE);
        assertEquals(View.GONE, player.findViewById(R.id.seekBarPlaying).getVisibility());
        touch(player.findViewById(R.id.centerLayoutMedia));
        // One ACTION_DOWN on the centre layout is enough to show the controls again.
        assertEquals(View.VISIBLE, controls.getVisibility());

        // the end of the video: progress saved, then the next courseware (the comic) opens
        advance(30000);
        // Playback was at 30 s and 4 s have passed since; 30000 ms more reaches about 64 s, past
        // the 60 s end, so completion fires, progress is saved and the screen finishes.
        TestServer.await(player::isFinishing);
        Courseware done = fetchCourse(1).getChapters().get(0).getSections().get(0).getCoursewares().get(0);
        assertEquals(1001, done.getId());
        assertTrue(done.isComplete());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(CommicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, ((Courseware) next.getSerializableExtra(LearningBaseActivity.COURSEWARE_KEY)).getId());
    }

    @Test
    public void aDownloadedVideoPlaysFromItsLocalFile() {
        CourseDetailsActivity details = openDirectory(1);
        row(details, 1001).findViewById(R.id.download_v).performClick();
        // Progress 101 from the download manager is the value waited for before the local file is
        // used.
        TestServer.await(() -> CourseDownloadManager.getInstance().loadProgress(1001) == 101);

        Intent intent = tap(details, 1001);
        String path = intent.getStringExtra(MediaPlayerActivity.PATH);
        // The path is a local file under the course cache directory, and its length equals that of
        // the stub server's video.
        assertTrue(path, path.startsWith(CacheDirManager.getInstance().courseDir()));
        assertEquals(new File("stubs/server/data/media/video.mp4").length(), new File(path).length());

        // With a preparation delay of 0, advance(0) is enough to run the prepare and start
        // playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayerActivity player = launch(intent);
        surfaceReady(player);
        advance(0);
        assertTrue(playing(player));
    }

    /** The platform creates the video surface once the screen shows. */
    private static void surfaceReady(MediaPlayerActivity player) {
        SurfaceView surface = player.findViewById(R.id.surface);
        // Every callback registered on the fake holder gets surfaceCreated; surfaceChanged is
        // never sent.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static boolean playing(MediaPlayerActivity player) {
        // the play button shows "pause" while the video runs
        return shadowOf(((ImageView) player.findViewById(R.id.imageViewPlay)).getDrawable())
                .getCreatedFromResId() == R.drawable.suspended_big;
    }

    private static void advance(long ms) {
        // idleFor moves the main looper's clock forward and runs every task that falls due,
        // including the media player events and the screen's delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v) {
        // Sends only a down event at (1, 1) with both times 0 and no up event; the controls return
        // on this event alone.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
