/*
 * Checks where MainActivity sends a signed-in user. With no study goal it starts DestsActivity and
 * marks it not closable. A goal set by another account does not carry over once that account signs
 * out. With a goal set, nothing is started and the drawer opens the settings screen through
 * ActivityBridge.
 */
package com.solbevik.mooc.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.support.util.Util;
import com.solbevik.mooc.ui.main.dest.DestsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Each test starts signed in as the same stub account, which has no goal until a test sets
        // one.
        TestServer.signIn("13800138000", "123456");
    }

    @Test
    public void aUserWithNoGoalIsSentToChooseOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DestsActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so false here means the extra was really set to false.
        assertEquals(false, next.getBooleanExtra(DestsActivity.CAN_CLOSE, true));
    }

    @Test
    public void theGoalOfAUserWhoSignedOutDoesNotPassToTheNext() {
        TestServer.signIn("13800000003", "123456");
        TestCallback<String> apply = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        // Gives the other account a goal. The second sign-in reloads the stored user, whose
        // currentJob the assertion then checks.
        NeolionServiceSupport.getInstance().getCourseAction().setDest(1, apply);
        TestServer.await(() -> apply.done);
        TestServer.signIn("13800000003", "123456");
        assertNotNull(Config.getInstance().getUser().currentJob);
        Util.logout();

        // Signed in as the first account after the logout, MainActivity must still ask for a goal.
        TestServer.signIn("13800138000", "123456");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(DestsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensItsScreens() {
        TestCallback<String> apply = new TestCallback<String>() {
            @Override
            public void onSuccess(String s, Response response) {
            }
        };
        NeolionServiceSupport.getInstance().getCourseAction().setDest(1, apply);
        TestServer.await(() -> apply.done);
        TestServer.signIn("13800138000", "123456");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // null means no screen was started, so the goal set above was seen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ListView drawer = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Position and id 6 select the drawer entry that opens the settings screen, as the
        // expected fragment_name shows.
        drawer.performItemClick(null, 6, 6);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBridge.class.getName(), next.getComponent().getClassName());
        assertEquals("SettingsFragment", next.getStringExtra("fragment_name"));
    }
}
