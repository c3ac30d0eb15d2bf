/*
 * Robolectric tests of the three ways out of the welcome screen. With no sign-in, it shows five
 * pages, and a button on the last page opens the login screen. With a prior sign-in, it goes
 * straight to the main screen. The wx login button on the last page only raises the wx_not_install
 * toast and leaves the activity open. Each test builds the activity with Robolectric and reads
 * what it started through the activity's shadow.
 */
package com.solbevik.mooc.ui.main.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.MainActivity;
import com.solbevik.mooc.ui.main.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        // Each test first fetches the shared TestServer, so it is in place before any activity is
        // built.
        TestServer.get();
    }

    @Test
    public void withoutATokenTheWelcomePagesLeadToSignIn() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Nothing may be started while the pages are shown; the assertion below relies on the next
        // started activity being the login one.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Index 4 is the last of the five pages, reached without animation; its buttons appear
        // later, hence the wait for other_style before clicking.
        pager.setCurrentItem(4, false);
        TestServer.await(() -> activity.findViewById(R.id.other_style) != null);
        activity.findViewById(R.id.other_style).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Leaving for login also finishes the welcome activity, so it is not left on the back
        // stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withATokenTheMainScreenOpens() {
        // Signing in before the activity is built is what makes it skip the pages and open the
        // main screen.
        TestServer.signIn("13800138000", "123456");

        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weixinSignInSaysTheClientIsMissing() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
        TestServer.await(() -> activity.findViewById(R.id.btn_wxlogin) != null);

        activity.findViewById(R.id.btn_wxlogin).performClick();
        TestServer.await(() -> true);

        assertEquals(activity.getString(R.string.wx_not_install),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Unlike the two paths that leave the screen, the failed wx attempt keeps the activity
        // open.
        assertFalse(activity.isFinishing());
    }
}
