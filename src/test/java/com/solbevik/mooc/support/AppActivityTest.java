/*
 * Drives the game course end to end under Robolectric against the stub server. Setup credits the
 * seed account, signs it in and buys course 3. startGame opens that course's details and clicks
 * study until it yields the game's start intent, and the tests launch AppActivity from it. They
 * check the unpacked game folder, the pause menu, the calls the game makes into the activity
 * (menu, saved progress, end), what happens when the courseware names no file, and the return
 * button.
 */
package com.solbevik.mooc.support;

import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.buy;
import static com.solbevik.mooc.ui.main.level.LearningBaseActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solbevik.mooc.NeolionApplication;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.Course;
import com.solbevik.mooc.support.bean.Courseware;
import com.solbevik.mooc.support.userabove.UserAboveDataManager;
import com.solbevik.mooc.ui.main.course.CourseDetailsActivity;
import com.solbevik.mooc.ui.main.course.course.CourseDownloadManager;
import com.solbevik.mooc.ui.main.level.LearningBaseActivity;
import com.solbevik.mooc.ui.main.level.LearningBaseActivityTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void setUp() {
        LearningBaseActivityTest.freshProcess();
        TestServer.get().credit("13800138000", 300);
        TestServer.signIn("13800138000", "123456");
        buy(3);
    }

    /**
     * The game course, bought: its study button downloads and unpacks the game, then starts it.
     */
    public static Intent startGame() {
        Intent intent = new Intent(NeolionApplication.getAppContext(), CourseDetailsActivity.class).putExtra("course_id", 3L);
        CourseDetailsActivity details = Robolectric.buildActivity(CourseDetailsActivity.class, intent).setup().get();
        View study = details.findViewById(R.id.bottom_layout);
        TextView text = details.findViewById(R.id.inner_btn);
        // Waits for the button to show the game download hint before clicking, so the click acts
        // on loaded details.
        TestServer.await(() -> details.getString(R.string.course_detail_game_download_hint).equals(text.getText().toString()));
        study.performClick();
        // The same button clicked again, after the download manager reports 101 for courseware
        // 3001, starts the game rather than downloading. The started intent is only recorded, not
        // run, and is returned for the caller to launch.
        TestServer.await(() -> CourseDownloadManager.getInstance().loadProgress(3001) == 101);
        study.performClick();
        Intent game = shadowOf(details).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3001, ((Courseware) game.getSerializableExtra(LearningBaseActivity.COURSEWARE_KEY)).getId());
        return game;
    }

    @Test
    public void theGameGetsItsUnpackedFolderAndSavedProgressPausesSavesAndEnds() {
        Intent intent = startGame();
        AppActivity game = launch(intent);
        File folder = new File(Cocos2dxActivity.getGamePath());
        // File.list gives no fixed order, so the names are sorted before comparing; exactly the
        // two unpacked files are expected.
        assertEquals(Arrays.asList("index.html", "main.js"), Arrays.asList(folder.list()).stream().sorted().toList());
        // With nothing saved yet, the game is handed the value none.
        assertEquals("none", Cocos2dxActivity.getGameProgress());

        // Back opens the pause menu (no video: only return); play closes it
        game.onBackPressed();
        assertEquals(View.VISIBLE, game.findViewById(R.id.items_v).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.skip_btn).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.pause_btn).getVisibility());
        game.findViewById(R.id.play_btn).performClick();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.items_v).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.pause_btn).getVisibility());
        // the game can hide the pause button
        AppActivity.refreshMenu("0", "pack");
        // await with an always-true condition idles the main looper once, letting work the call
        // posted to the main thread run before the check.
        TestServer.await(() -> true);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.pause_btn).getVisibility());
        AppActivity.refreshMenu("1", "pack");
        TestServer.await(() -> true);

        // the game saves its progress for the section
        AppActivity.saveProgress("level-2", "pack");
        TestServer.await(() -> true);
        // The saved value is read back from the local record keyed by 311.
        assertEquals("level-2", UserAboveDataManager.getInstance().selectGameProgressRecord(311).getProgress());

        // the game ends: the screen closes
        AppActivity.endApp("100", "pack");
        TestServer.await(game::isFinishing);

        // played again, the game continues from the saved progress
        launch(intent);
        assertEquals("level-2", Cocos2dxActivity.getGameProgress());
    }

    @Test
    public void aGameWhoseFileIsNotNamedEndsAndGivesTheLockScreenBack() {
        Course course = LearningBaseActivityTest.fetchCourse(3);
        Courseware courseware = course.gameCourseware();
        // With no URLs the courseware names no game file, and the activity finishes during setup.
        courseware.setUrls(null);
        Intent intent = LearningBaseActivity.bindArgs(new Intent(NeolionApplication.getAppContext(), AppActivity.class),
                course, 311, courseware, null);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class,
                LearningBaseActivityTest.delivered(intent)).setup();
        assertTrue(game.get().isFinishing());

        // The keyguard lock, read from a private field, stays disabled while the game runs and is
        // enabled again once the activity is destroyed.
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(game.get(), "mKeyguardLock");
        assertFalse(shadowOf(lock).isEnabled());
        game.pause().stop().destroy();
        assertTrue(shadowOf(lock).isEnabled());
    }

    @Test
    public void theReturnButtonOfThePauseMenuStopsTheGame() {
        AppActivity game = launch(startGame());
        game.findViewById(R.id.pause_btn).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.return_btn).getVisibility());
        game.findViewById(R.id.return_btn).performClick();
        assertTrue(game.isFinishing());
    }
}
