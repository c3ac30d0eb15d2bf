/*
 * Tests the promotion code screen, which setUp opens after signing in; submit types a code, taps
 * ok and gives one await pass. One test redeems another user's code, expects the screen to close
 * and the user to be reloaded, and then sees a second code refused. The other checks that blank,
 * unknown and own codes leave the screen open.
 */
package com.solbevik.mooc.ui.main.invite;

import static org.junit.Assert.assertEquals;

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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionCodeFragmentTest {

    private StubServer server;
    private ActivityBridge activity;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
        // A fresh screen for each test, since a successful code closes it.
        activity = open();
    }

    private static ActivityBridge open() {
        return Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "PromotionCodeFragment")).setup().get();
    }

    private static void submit(ActivityBridge activity, String code) {
        ((EditText) activity.findViewById(R.id.promotion_code)).setText(code);
        activity.findViewById(R.id.ok).performClick();
        TestServer.await(() -> true);
    }

    @Test
    public void anotherUsersInvitationCodeIsTakenOnceAndTheUserIsReloaded() {
        // money the app does not know of yet: only the reload after the code shows it
        server.credit("13800138000", 500);
        // Spaces around a lowercase code still lead to success in this test.
        submit(activity, " hong03 ");

        TestServer.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.get_discount_success), ShadowToast.getTextOfLatestToast());
        // The 500 credited on the server now shows in the app's own record.
        assertEquals(500, (int) Config.getInstance().getBalance());

        ActivityBridge again = open();
        // A second code, on a fresh screen, is refused because one was already used.
        submit(again, "WANG01");
        TestServer.await(() -> "您已经使用过邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, again.isFinishing());
    }

    @Test
    public void anEmptyUnknownOrOwnCodeIsNotTaken() {
        submit(activity, "   ");
        // A blank code shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        submit(activity, "nosuch");
        TestServer.await(() -> "优惠码无效".equals(ShadowToast.getTextOfLatestToast()));
        // This is the signed-in user's own code, the same one the invitation screen shows for this
        // user.
        submit(activity, "ming02");
        TestServer.await(() -> "不能使用自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, activity.isFinishing());
    }
}
