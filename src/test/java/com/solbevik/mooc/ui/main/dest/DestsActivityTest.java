/*
 * Exercises DestsActivity, the goal list, from three entry points. It is forced open by
 * MainActivity when the signed-in user has no goal, opened from the main screen's goal button, and
 * opened directly with goals already applied. applyGoal applies goals on the server through the
 * course action's setDest, then signs in again, and the tests check Config's destination job
 * afterwards. Every controller built by open is kept in opened and destroyed in tearDown after the
 * download queue drains. goalButton and confirmDialog poll until the list rows or the dialog
 * exist, since both appear only after asynchronous work.
 */
package com.solbevik.mooc.ui.main.dest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.download.ResDownloadManagerTest.Downloads;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DestsActivityTest {

    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        // the download area's state lives in process-wide singletons: start it fresh
        Downloads.reset();
    }

    /** Screens left resumed stay subscribed to the app's event bus: close them. */
    @After
    public void tearDown() {
        // page 0 downloads the goal's tree images: none of that runs on into the next test
        Downloads.awaitQueueDone();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the activity from the given intent and fully sets it up; tests pass null for a bare
     * launch. It records the controller so tearDown can close it.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The row button of the goal at this position, once the list has loaded. */
    static TextView goalButton(DestsActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Only laid-out rows count as children, so the wait lasts until the list holds more
        // children than the position. Only then does getChildAt return that row.
        TestServer.await(() -> list.getChildCount() > position);
        return (TextView) list.getChildAt(position).findViewById(R.id.dest_btn);
    }

    static AlertDialog confirmDialog() {
        // Polls until the latest AlertDialog exists and is showing, so a dialog raised
        // asynchronously after a tap is caught.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs the user in with a goal already applied on the server. */
    static void applyGoal(long id, String login, String password) {
        // The success handler does nothing. Only the callback's done flag matters, and await polls
        // it before signing in.
        TestCallback<String> apply = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        NeolionServiceSupport.getInstance().getCourseAction().setDest(id, apply);
        TestServer.await(() -> apply.done);
        TestServer.signIn(login, password);
    }

    @Test
    public void aUserWithNoGoalMustChooseOneAndPageZeroReloadsWithIt() {
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        // With no goal applied, opening MainActivity immediately starts DestsActivity.
        Intent forced = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DestsActivity.class.getName(), forced.getComponent().getClassName());
        RecyclerView page0 = (RecyclerView) main.get().findViewById(R.id.view_pager)
                .findViewById(R.id.recycle_view);
        // page 0 has loaded, empty, before the goal is chosen
        TestServer.await(() -> page0.getAdapter() != null);
        assertEquals(0, page0.getAdapter().getItemCount());
        // The main screen is paused while the goal list is in front. It is resumed later so page 0
        // can reload.
        main.pause();
        DestsActivity activity = open(DestsActivity.class, forced).get();

        // Back does not close the forced list: it stays open and toasts a request to pick a goal.
        // The home menu item also leaves it open.
        activity.onBackPressed();
        TestServer.await(() -> true);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_select_one_dest), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.isFinishing());

        // Row 0 is a goal not yet applied, so its button shows the unused label.
        TextView add = goalButton(activity, 0);
        assertEquals(activity.getString(R.string.unused), add.getText().toString());
        add.performClick();
        AlertDialog confirm = confirmDialog();
        TextView message = (TextView) confirm.findViewById(R.id.content);
        // The confirm text is the add message formatted with the goal's name.
        assertEquals(activity.getString(R.string.add_dest_confirm_msg, "Android 工程师"), message.getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming applies goal 1 and closes the list. Config then holds goal 1 as the
        // destination job.
        TestServer.await(() -> activity.isFinishing());
        assertEquals(1, Config.getInstance().getDestJob().getId());
        assertEquals("Android 工程师", Config.getInstance().getDestJob().getName());

        // back on the main screen, page 0 reloads and shows the goal's header
        main.resume();
        // The header row is recognised by its skill view, which the empty page 0 did not have.
        TestServer.await(() -> page0.getChildCount() > 0
                && page0.getChildAt(0).findViewById(R.id.skill_v) != null);
        TextView name = (TextView) page0.getChildAt(0).findViewById(R.id.dest_name_tv);
        assertEquals("Android 工程师", name.getText().toString());
    }

    @Test
    public void theDestinationButtonOpensTheListWhereTheCurrentGoalIsDisabledAndBackCloses() {
        applyGoal(1, "13800138000", "123456");
        MainActivity main = open(MainActivity.class, null).get();
        // With a goal already applied, MainActivity does not force the goal list.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.dest_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DestsActivity.class.getName(), next.getComponent().getClassName());
        DestsActivity activity = open(DestsActivity.class, next).get();

        // The current goal's button shows the active label and is disabled, while the other goal
        // shows the unused label.
        TextView current = goalButton(activity, 0);
        assertEquals(activity.getString(R.string.activite), current.getText().toString());
        assertFalse(current.isEnabled());
        TextView other = goalButton(activity, 1);
        assertEquals(activity.getString(R.string.unused), other.getText().toString());

        // When the list was not forced, back finishes it at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchingToAnAddedGoalAsksToSwitchAndAFailedApplyKeepsTheScreen() {
        // Applying goal 2 and then goal 1 leaves 1 as the current goal. Row 1 then shows the
        // inactive label used for switching to an added goal.
        applyGoal(2, "13800138000", "123456");
        applyGoal(1, "13800138000", "123456");
        DestsActivity activity = open(DestsActivity.class, null).get();

        TextView switchTo = goalButton(activity, 1);
        assertEquals(activity.getString(R.string.inactivite), switchTo.getText().toString());
        switchTo.performClick();
        AlertDialog confirm = confirmDialog();
        TextView message = (TextView) confirm.findViewById(R.id.content);
        // Switching to an added goal uses the set message, not the add message.
        assertEquals(activity.getString(R.string.set_dest_confirm_msg, "编程入门"), message.getText().toString());

        // With the server in maintenance, confirming fails: a data error toast appears, the list
        // stays open and the goal is still 1.
        server.setMaintenance(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> activity.getString(R.string.data_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(1, Config.getInstance().getDestJob().getId());

        // After maintenance ends, the row is looked up again and the switch is retried. This time
        // the list closes with goal 2 current.
        server.setMaintenance(false);
        goalButton(activity, 1).performClick();
        confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> activity.isFinishing());
        assertEquals(2, Config.getInstance().getDestJob().getId());
    }
}
