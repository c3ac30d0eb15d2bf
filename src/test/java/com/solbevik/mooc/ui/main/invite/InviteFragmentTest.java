/*
 * Tests the invitation screen, opened by fragment name in ActivityBridge. It loads the invitation
 * from the stub server, shows it without markup, and each of four icons shares that text and an
 * invite link, logged under "UMSocialService". The second test holds the stub server's lock while
 * it creates and destroys the screen, so that the loading dialog is seen to close with the screen
 * while the answer is still pending.
 */
package com.solbevik.mooc.ui.main.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @Test
    public void theInvitationIsShownAndEachIconSharesItToItsPlatform() {
        ActivityBridge activity = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "InviteFragment")).setup().get();
        TextView content = (TextView) activity.findViewById(R.id.content);
        // The invitation arrives after the screen opens, so the test waits for text.
        TestServer.await(() -> content.getText().length() > 0);
        // the HTML of the server's invitation, shown without its markup
        String text = content.getText().toString();
        assertTrue(text, text.startsWith("你的邀请码是 MING02。"));
        assertTrue(text, text.contains("好友注册后"));

        int[] icons = {R.id.icon_weixin, R.id.icon_moment, R.id.icon_weibo, R.id.icon_qq};
        for (int icon : icons) {
            activity.findViewById(icon).performClick();
            // One await pass after each click, before the next icon.
            TestServer.await(() -> true);
        }

        // no social client is installed, so each share ends in the app's own failure message
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        // Keeps only the share messages, one per icon, in click order.
        List<String> shares = ShadowLog.getLogsForTag("UMSocialService").stream()
                .map(log -> log.msg).filter(msg -> msg.contains("postShare")).collect(Collectors.toList());
        assertEquals(4, shares.size());
        // The platform names match the icons' order; the space after each one separates it from
        // the shared text.
        String[] platforms = {"WEIXIN ", "WEIXIN_CIRCLE ", "SINA ", "QQ "};
        for (int i = 0; i < 4; i++) {
            assertTrue(shares.get(i), shares.get(i).contains("postShare " + platforms[i] + text));
            // The link carries the same code that the text shows.
            assertTrue(shares.get(i), shares.get(i).contains("/media/invite.html?code=MING02"));
        }
    }

    @Test
    public void theLoadingDialogGoesWithTheScreenLeftBeforeTheInvitationArrives() {
        ActivityController<ActivityBridge> controller;
        Dialog loading;
        TextView content;
        // Held across creation and destruction, so the invitation request cannot be answered until
        // the screen is gone.
        synchronized (server) {
            controller = Robolectric.buildActivity(ActivityBridge.class,
                    ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "InviteFragment")).setup();
            loading = ShadowDialog.getLatestDialog();
            content = (TextView) controller.get().findViewById(R.id.content);
            assertTrue(loading.isShowing());
            controller.pause().stop().destroy();
        }
        // Destroying the screen closes the dialog, even though no answer has come.
        assertFalse(loading.isShowing());
        // Once the lock is released, the late answer still fills the text view of the destroyed
        // screen without failing.
        TestServer.await(() -> content.getText().length() > 0);
    }
}
