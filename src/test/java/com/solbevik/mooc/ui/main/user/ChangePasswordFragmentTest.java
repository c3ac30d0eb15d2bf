/*
 * Checks the change-password screen for the mobile user signed in during setUp. submit fills both
 * fields, taps ok and lets the looper run. A successful change finishes the screen and is
 * confirmed by signing in again with the new password. Refusals made on the screen and refusals
 * made by the server are told apart by counting toasts.
 */
package com.solbevik.mooc.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {

    private ActivityBridge activity;

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
        activity = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "ChangePasswordFragment")).setup().get();
    }

    private void submit(String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.new_password)).setText(newPassword);
        activity.findViewById(R.id.ok).performClick();
        TestServer.await(() -> true);
    }

    @Test
    public void thePasswordIsChanged() {
        submit("123456", "654321");

        TestServer.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        // Clearing the stored user first means the access token checked below can only come from
        // signing in with the new password.
        Config.getInstance().removeUserPref();
        TestServer.signIn("13800138000", "654321");
        assertNotNull(Config.getInstance().getAccessToken());
    }

    @Test
    public void shortPasswordsAreRefusedHereAndAWrongOldOneByTheServer() {
        // An old password one character short is refused before any request is made: the first
        // toast.
        submit("12345", "654321");
        assertEquals(activity.getString(R.string.please_input_full_edit), ShadowToast.getTextOfLatestToast());
        // A new password one character short is refused the same way, bringing the toast count to
        // two.
        submit("123456", "65432");
        assertEquals(activity.getString(R.string.please_input_full_edit), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());

        // A wrong old password of full length passes the local check, so the refusal comes from
        // the server's message: the third toast, with the screen still open.
        submit("000000", "654321");
        TestServer.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, activity.isFinishing());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
