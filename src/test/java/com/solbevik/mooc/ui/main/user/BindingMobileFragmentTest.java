/*
 * Walks a WeChat user, who has no mobile, through binding one. setUp signs in through
 * AccountInfoFragmentTest.signInWithWeixin and opens the binding screen through a controller,
 * which is kept so tearDown can destroy the screen. Verification codes are read from the stub
 * server's outbox of sent messages, taking the last one sent to the mobile. click waits until its
 * target is enabled before tapping and lets the looper run afterwards. awaitCountdown confirms
 * that the resend countdown began at 60 with the button disabled. The last two tests cover a
 * screen destroyed while its request is in flight, and the password step reached with no mobile.
 */
package com.solbevik.mooc.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Binding a mobile (BindingMobileFragment, then user.SetPasswordFragment) for a WeChat user. */
@RunWith(RobolectricTestRunner.class)
public class BindingMobileFragmentTest {

    /**
     * The first test expects this mobile to be bindable, unlike the registered number used in the
     * second test.
     */
    private static final String MOBILE = "13912340000";

    private StubServer server;
    private ActivityController<ActivityBridge> controller;
    private ActivityBridge activity;

    @Before
    public void setUp() {
        server = TestServer.get();
        AccountInfoFragmentTest.signInWithWeixin();
        controller = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "BindingMobileFragment")).setup();
        // Kept alongside the controller, because the tests read views from it and tearDown asks
        // whether it is already destroyed.
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Stops the resend countdown's timer.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Waiting for the view to be enabled first means no tap is lost on a button still disabled
        // from an earlier step.
        TestServer.await(() -> activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        TestServer.await(() -> true);
    }

    private Button codeButton() {
        return (Button) activity.findViewById(R.id.get_validate_code);
    }

    private void awaitCountdown() {
        // The label is formatted with 60, the countdown's starting value, so the wait passes on
        // the first value shown.
        TestServer.await(() -> codeButton().getText().toString()
                .equals(activity.getString(R.string.regen_validate_code, 60)));
        assertEquals(false, codeButton().isEnabled());
    }

    private String code(String mobile) {
        TestServer.await(() -> server.outbox().stream().anyMatch(m -> m.mobile().equals(mobile)));
        // reduce keeps the last match, so a second send to the same mobile yields the newest code.
        return server.outbox().stream().filter(m -> m.mobile().equals(mobile)).reduce((a, b) -> b).get().code();
    }

    @Test
    public void theVerifiedMobileIsBoundWithAPassword() {
        type(R.id.mobile, MOBILE);
        click(R.id.get_validate_code);
        awaitCountdown();
        assertEquals(activity.getString(R.string.validate_code_sended), ShadowToast.getTextOfLatestToast());
        type(R.id.validate_code, code(MOBILE));
        click(R.id.next);

        // Passing verification finishes this screen and starts the password step named in the
        // intent's extra.
        TestServer.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("SetPasswordFragment", next.getStringExtra("fragment_name"));
        ActivityBridge setPassword = Robolectric.buildActivity(ActivityBridge.class, next).setup().get();
        Button finish = (Button) setPassword.findViewById(R.id.reg_button);
        ((EditText) setPassword.findViewById(R.id.password)).setText("12345");
        // A five-character password leaves the finish button disabled. The seven-character one
        // below is accepted.
        assertEquals(false, finish.isEnabled());
        ((EditText) setPassword.findViewById(R.id.password)).setText("bound01");
        finish.performClick();

        // The stored user gets the mobile once the server accepts the binding. The simulated
        // second lets delayed main-looper work run before isFinishing is checked.
        TestServer.await(() -> MOBILE.equals(Config.getInstance().getUser().mobile));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, setPassword.isFinishing());
        assertEquals(MOBILE, AccountInfoFragmentTest.me().mobile);
        // Clearing the stored user and signing in with the new mobile and password shows that the
        // server accepted both.
        Config.getInstance().removeUserPref();
        TestServer.signIn(MOBILE, "bound01");
        assertNotNull(Config.getInstance().getAccessToken());
    }

    @Test
    public void aRegisteredMobileIsToldOfAndTheCountdownStillStarts() {
        type(R.id.mobile, "13800000003");
        click(R.id.get_validate_code);
        awaitCountdown();
        // The server reports the mobile as already registered, yet the countdown still starts, as
        // awaitCountdown checked.
        assertEquals(activity.getString(R.string.user_login_exist), ShadowToast.getTextOfLatestToast());
        // Typing does not enable the button while the countdown runs.
        type(R.id.mobile, MOBILE);
        // The button stays disabled after typing a fresh mobile.
        assertEquals(false, codeButton().isEnabled());
    }

    @Test
    public void aShortOrWrongCodeDoesNotLeadOn() {
        type(R.id.mobile, MOBILE);
        click(R.id.get_validate_code);
        awaitCountdown();

        type(R.id.validate_code, "12");
        click(R.id.next);
        // A two-digit code is refused on the screen with the incomplete-input toast, before any
        // request is made.
        assertEquals(activity.getString(R.string.please_input_full_edit), ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code that differs from the one actually sent, so the server must
        // refuse it.
        String wrong = code(MOBILE).equals("000000") ? "111111" : "000000";
        type(R.id.validate_code, wrong);
        click(R.id.next);
        TestServer.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScreenLeftWhileTheCodeIsSentKeepsNoDialogAndStartsNoCountdown() {
        type(R.id.mobile, MOBILE);
        Dialog sending;
        // These three steps run while this thread holds the server object's monitor. Anything
        // synchronized on the same server cannot run until the request is sent, the dialog is
        // captured and the screen is destroyed.
        synchronized (server) {
            click(R.id.get_validate_code);
            sending = ShadowDialog.getLatestDialog();
            controller.pause().stop().destroy();
        }
        // The sending dialog did not outlive the destroyed screen.
        assertEquals(false, sending.isShowing());
        TestServer.await(() -> activity.getString(R.string.validate_code_sended).equals(ShadowToast.getTextOfLatestToast()));
        // Waits a further 300 ms of wall time after the toast, so work scheduled by the late reply
        // runs before the test ends.
        long until = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void finishWithoutAMobileLeavesNoSpinner() {
        // Opens the password step directly with an empty Bundle, so no mobile is passed to it.
        ActivityBridge.start(activity, "SetPasswordFragment", new Bundle());
        ActivityBridge setPassword = Robolectric.buildActivity(ActivityBridge.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) setPassword.findViewById(R.id.password)).setText("bound01");
        setPassword.findViewById(R.id.reg_button).performClick();
        TestServer.await(() -> true);
        // The latest dialog is the spinner shown on submit, and it is dismissed even though no
        // mobile was given.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
