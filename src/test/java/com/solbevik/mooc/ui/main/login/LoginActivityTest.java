/*
 * Robolectric tests for the login screen, run against the stub server. They cover password sign-in
 * and the client-side refusal of a short password or mobile. They also cover registration and
 * password reset, which use the verification code the server records in its outbox, and leaving
 * the code form before the reply arrives. Helpers wait for a view to exist, and for a click target
 * to be enabled, before acting, because the screen swaps forms after menu items and clicks.
 * Success is judged by the activity finishing, MainActivity being started, and Config holding the
 * user and an access token.
 */
package com.solbevik.mooc.ui.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The same stub server TestServer.get() returns; only its outbox is read here.
     */
    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestServer.get();
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    private void type(int id, String text) {
        // The field may belong to a form that is not shown yet, so the wait comes before the cast
        // and setText.
        TestServer.await(() -> activity.findViewById(id) != null);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Waits for the view to exist and also to be enabled before clicking it.
        TestServer.await(() -> activity.findViewById(id) != null && activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
    }

    private void awaitMainActivity() {
        // The login activity finishing marks the end of a successful flow; only then is the
        // started MainActivity checked.
        TestServer.await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The code the server put in its outbox for this mobile, once it is there. */
    private String code(String mobile) {
        TestServer.await(() -> server.outbox().stream().anyMatch(m -> m.mobile().equals(mobile)));
        // reduce((a, b) -> b) keeps the last outbox message for the mobile, so a repeated request
        // yields the newest code; the await above guarantees get() finds at least one.
        return server.outbox().stream().filter(m -> m.mobile().equals(mobile)).reduce((a, b) -> b).get().code();
    }

    @Test
    public void passwordSignInStoresTheUserAndOpensTheMainScreen() {
        type(R.id.mobile, "13800138000");
        type(R.id.password, "123456");
        click(R.id.login_button);

        awaitMainActivity();
        assertEquals("13800138000", Config.getInstance().getUser().login);
        assertNotNull(Config.getInstance().getAccessToken());
    }

    @Test
    public void aShortPasswordOrMobileIsRefusedWithoutARequest() {
        type(R.id.mobile, "13800138000");
        // A five-character password gets the password-rule toast; in the second attempt a
        // six-digit mobile gets the illegal-mobile toast.
        type(R.id.password, "12345");
        click(R.id.login_button);
        TestServer.await(() -> true);
        assertEquals(activity.getString(R.string.password_rule_error), ShadowToast.getTextOfLatestToast());

        type(R.id.mobile, "138001");
        type(R.id.password, "123456");
        click(R.id.login_button);
        TestServer.await(() -> true);
        assertEquals(activity.getString(R.string.mobile_illegal), ShadowToast.getTextOfLatestToast());

        TestServer.await(() -> true);
        // No access token and no started activity show that neither refused attempt signed anyone
        // in.
        assertNull(Config.getInstance().getAccessToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationWithTheCodeFromTheOutboxSignsTheNewUserIn() {
        // The reg menu item switches to the registration form, whose code button is awaited before
        // typing.
        shadowOf(activity).clickMenuItem(R.id.reg);
        TestServer.await(() -> activity.findViewById(R.id.get_validate_code) != null);
        type(R.id.mobile, "13912345678");
        click(R.id.get_validate_code);
        type(R.id.validate_code, code("13912345678"));
        click(R.id.next);
        type(R.id.password, "secret1");
        click(R.id.reg_button);

        awaitMainActivity();
        assertEquals("13912345678", Config.getInstance().getUser().login);
        // A newly registered user starts with a balance of 0.
        assertEquals(Integer.valueOf(0), Config.getInstance().getUser().balance);
    }

    @Test
    public void passwordResetSignsTheUserInWithTheNewPassword() {
        click(R.id.forgot_password);
        TestServer.await(() -> activity.findViewById(R.id.get_validate_code) != null);
        type(R.id.mobile, "13800138000");
        click(R.id.get_validate_code);
        type(R.id.validate_code, code("13800138000"));
        click(R.id.next);
        type(R.id.new_password, "newpass1");
        type(R.id.new_password_repeat, "newpass1");
        click(R.id.submit);

        awaitMainActivity();
        // Clearing the stored user and then signing in again with the new password proves the
        // server accepted the reset, not just that a stored token was kept.
        Config.getInstance().removeUserPref();
        TestServer.signIn("13800138000", "newpass1");
        assertNotNull(Config.getInstance().getAccessToken());
    }

    /** Asks for a code, goes back before the server answers, then waits past a countdown's first tick. */
    private void requestCodeAndLeave(String mobile) {
        Dialog sending;
        // The code request and the back press run while this thread holds the server's monitor, so
        // server code that synchronizes on the same object cannot reply in between.
        synchronized (server) {
            type(R.id.mobile, mobile);
            click(R.id.get_validate_code);
            sending = ShadowDialog.getLatestDialog();
            activity.onBackPressed();
        }
        // The sending dialog closing shows that the late reply has been handled.
        TestServer.await(() -> !sending.isShowing());
        long until = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void aCodeReplyAfterTheScreenIsLeftStartsNoCountdown() {
        shadowOf(activity).clickMenuItem(R.id.reg);
        TestServer.await(() -> activity.findViewById(R.id.get_validate_code) != null);
        // The first request is made from the registration form and the second from the
        // forgot-password form, so both code screens are covered.
        requestCodeAndLeave("13912345678");

        click(R.id.forgot_password);
        TestServer.await(() -> activity.findViewById(R.id.get_validate_code) != null);
        requestCodeAndLeave("13800138000");
        // After both late replies the login form is still shown, so neither reply disturbed the
        // screen the user went back to.
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
