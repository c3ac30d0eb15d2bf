/*
 * Checks the account screen for two kinds of signed-in user: one who signed in through WeChat and
 * one who signed in with a mobile. signInWithWeixin and me are package-level helpers that call the
 * service layer directly and wait on their callbacks through TestServer.await; other tests in this
 * package reuse them. signInWithWeixin also stores the returned user in Config, which is in place
 * before open builds ActivityBridge with the fragment name. The tests then read label texts,
 * visibility and clickability, and the intent a tap starts, whose fragment_name extra names the
 * next screen.
 */
package com.solbevik.mooc.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestCallback;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.bean.User;
import com.solbevik.mooc.support.network.service.NeolionServiceSupport;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoFragmentTest {

    private ActivityBridge activity;

    @Before
    public void setUp() {
        TestServer.get();
    }

    /** Signs in with a WeChat account (a new user with no mobile) and stores it as the app does. */
    static User signInWithWeixin() {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals. It stays null until onSuccess runs, and that is what the await polls.
        User[] user = new User[1];
        NeolionServiceSupport.getInstance().getUserAction().login("weixin", "wx-openid-1", "wx-union-1", null,
                "微信用户", true, new TestCallback<User>() {
                    @Override
                    public void onSuccess(User u, Response response) {
                        user[0] = u;
                    }
                });
        TestServer.await(() -> user[0] != null);
        // Stores the user the way the app does after signing in. Without this step Config would
        // still hold whatever user was stored before.
        Config.getInstance().setUser(user[0]);
        return user[0];
    }

    /**
     * Fetches the current user from the server, so a test can compare what the server holds with
     * what Config stores locally.
     */
    static User me() {
        User[] me = new User[1];
        NeolionServiceSupport.getInstance().getUserAction().getUserInfo(new TestCallback<User>() {
            @Override
            public void onSuccess(User user, Response response) {
                me[0] = user;
            }
        });
        TestServer.await(() -> me[0] != null);
        return me[0];
    }

    private void open() {
        activity = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(RuntimeEnvironment.getApplication(), "AccountInfoFragment")).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next intent Robolectric recorded after the tap, or null if the tap started
     * nothing.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aWeixinUserSeesWeixinBoundAndMayBindAMobile() {
        signInWithWeixin();
        open();

        String bound = activity.getString(R.string.bound_success);
        assertEquals(bound, text(R.id.nickname_weixin));
        // Checked by inequality: the exact text for an unbound account is not asserted, only that
        // it differs from the bound label.
        assertEquals(false, bound.equals(text(R.id.nickname_qq)));
        assertEquals(false, bound.equals(text(R.id.nickname_weibo)));
        // A user without a mobile gets no change-password row, and the mobile row leads to binding
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.new_password_bar).getVisibility());
        Intent next = clickAndGetStarted(R.id.mobile_bar);
        assertEquals("BindingMobileFragment", next.getStringExtra("fragment_name"));

        // Binding QQ goes through the social sign-in, which has no QQ client here: nothing is bound.
        activity.findViewById(R.id.icon_qq).performClick();
        activity.findViewById(R.id.icon_weibo).performClick();
        // An await whose condition is true at once still lets queued looper work run, so any
        // reaction to the two taps has happened before the checks below.
        TestServer.await(() -> true);
        assertEquals(false, bound.equals(text(R.id.nickname_qq)));
        assertEquals(false, bound.equals(text(R.id.nickname_weibo)));
        // Both the server and the locally stored user still list only the WeChat binding, so the
        // two failed social sign-ins changed neither.
        assertEquals(Arrays.asList("weixin"), me().oauthBind);
        assertEquals(Arrays.asList("weixin"), Config.getInstance().getUser().oauthBind);
    }

    @Test
    public void aMobileUserSeesTheMobileAndMayChangeThePassword() {
        TestServer.signIn("13800138000", "123456");
        open();

        assertEquals("13800138000", text(R.id.mobile));
        assertEquals(false, activity.getString(R.string.bound_success).equals(text(R.id.nickname_weixin)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_password_bar).getVisibility());
        // For a user with a mobile, the mobile row is shown but cannot be tapped, unlike the
        // WeChat case where it opens binding.
        assertEquals(false, activity.findViewById(R.id.mobile_bar).isClickable());
        Intent next = clickAndGetStarted(R.id.new_password_bar);
        assertEquals("ChangePasswordFragment", next.getStringExtra("fragment_name"));
    }
}
