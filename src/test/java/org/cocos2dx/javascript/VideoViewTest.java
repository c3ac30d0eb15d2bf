/*
 * Robolectric tests of the game's native video player. Each test credits the test number with 300,
 * signs in, calls buy(3) and launches the game, then asks VideoView to play a file whose
 * ten-second length is registered with ShadowMediaPlayer. The play helper does the platform's part
 * by firing the surface callbacks. The tests then drive taps, the seek bar, the main looper's
 * clock and raw touches, and read the callback name the engine receives through
 * Cocos2dxActivity.getFinishedVideo once the player view is gone. Static state in VideoView and
 * ShadowMediaPlayer is reset after each test.
 */
package org.cocos2dx.javascript;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.AppActivity;
import com.solbevik.mooc.support.AppActivityTest;
import com.solbevik.mooc.ui.main.level.LearningBaseActivityTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    private AppActivity game;
    private String video;

    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        TestServer.get().credit("13800138000", 300);
        TestServer.signIn("13800138000", "123456");
        buy(3);
        game = launch(AppActivityTest.startGame());
        // the host's part: a ten-second video in the game's folder
        video = Cocos2dxActivity.getGamePath() + "/intro.mp4";
        // MediaInfo(10000, 0) gives the file a 10000 ms duration and no preparation delay, which
        // is why the clock's total reads 00:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // The finish-limit flag is static, so it must be turned off again or the touch rule set in
        // one test would carry into the next.
        VideoView.setFinishLimitState(false);
        // Clears the media info registered in setUp, along with other shadow player state, between
        // tests.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void theGamesVideoPlaysPausesAndAtItsEndHandsTheCallbackBack() {
        VideoView view = play("after-intro");
        TextView time = game.findViewById(R.id.time_tv);
        // The label reads position / duration as mm:ss, so 00:00 / 00:10 means the 10000 ms file
        // is loaded and at its start.
        TestServer.await(() -> time.getText().toString().equals("00:00 / 00:10"));

        // a tap pauses it and shows the menu with skip; play goes on
        view.performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.items_v).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.skip_btn).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.video_progress).getVisibility());
        game.findViewById(R.id.play_btn).performClick();

        // seek to the middle
        SeekBar bar = game.findViewById(R.id.seek_v);
        // Half of the bar's maximum; with the 10 s file this is the 5 s mark, read back below as
        // 00:05.
        bar.setProgress(bar.getMax() / 2);
        // The start and stop tracking calls are made by hand, as a user's drag would make them;
        // the wait below expects the seek to show once the stop arrives.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestServer.await(() -> time.getText().toString().equals("00:05 / 00:10"));

        // Advancing the main looper 5 s from the 5 s mark reaches the 10 s end, so playback
        // completes, the callback name is handed back and the view is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestServer.await(() -> "after-intro".equals(Cocos2dxActivity.getFinishedVideo()));
        assertNull(game.findViewById(R.id.video_view_id));
    }

    @Test
    public void theVideoEndsWhenSkippedOrWhenTheGameLetsATouchEndIt() {
        play("skipped");
        // The first tap pauses and opens the menu, so the skip button is visible to press.
        game.findViewById(R.id.video_view_id).performClick();
        game.findViewById(R.id.skip_btn).performClick();
        TestServer.await(() -> "skipped".equals(Cocos2dxActivity.getFinishedVideo()));
        assertNull(game.findViewById(R.id.video_view_id));

        VideoView view = play("touched");
        touch(view);
        // With the finish limit off, a touch does not end the video, so the last finished name is
        // still the one from the skipped video.
        assertEquals("skipped", Cocos2dxActivity.getFinishedVideo());
        // With the flag on, the same touch ends playback and hands back "touched".
        VideoView.setFinishLimitState(true);
        touch(view);
        TestServer.await(() -> "touched".equals(Cocos2dxActivity.getFinishedVideo()));
    }

    /** The engine asks for a video; the platform then creates its surface. */
    private VideoView play(String callback) {
        VideoView.playVideo(video, callback);
        TestServer.await(() -> game.findViewById(R.id.video_view_id) != null);
        VideoView view = game.findViewById(R.id.video_view_id);
        // No real surface is made under Robolectric, so every callback registered on the fake
        // holder is sent surfaceCreated here, standing in for the platform step named in the doc
        // comment.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return view;
    }

    private static void touch(View v) {
        // A down then an up at (1, 1) with time 0, sent through dispatchTouchEvent, so they reach
        // the view's touch handling rather than its click listener.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
