/*
 * Robolectric tests for the Settings screen, hosted by ActivityBridge, for a signed-in user. They
 * cover the version label and the picture cache size and clearing, and the push switch and video
 * clarity saved to shared preferences and restored on a new screen. They also cover Rate opening a
 * market app or toasting that none can, About and Feedback starting ActivityBridge with a
 * fragment_name extra, and sign-out. Sign-out asks for confirmation, clears the user and token,
 * logs social sign-outs and restarts at WelcomeActivity. Each call to settings() builds a separate
 * activity.
 */
package com.solbevik.mooc.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.support.util.CacheDirManager;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    private ActivityController<ActivityBridge> settings() {
        // setup() takes the new activity through create, start and resume, so its views are ready
        // to read.
        return Robolectric.buildActivity(ActivityBridge.class, ActivityBridge.getIntent(app, "SettingsFragment")).setup();
    }

    private static String text(ActivityBridge activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view; the idle lets butterknife's click debouncing settle before the next click. */
    private static void click(ActivityBridge activity, int id) {
        activity.findViewById(id).performClick();
        TestServer.await(() -> true);
    }

    @Test
    public void showsTheVersionAndThePictureCacheAndClearsIt() throws Exception {
        File picture = new File(CacheDirManager.getInstance().picDir(), "cached-picture");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 3 × 1024 × 1024 = 3,145,728 bytes, which the screen shows as "3.0MB", so sizes are
            // counted in 1024-based units.
            out.write(new byte[3 * 1024 * 1024]);
        }
        ActivityBridge activity = settings().get();

        assertEquals("1.0.3", text(activity, R.id.version_text));
        // The size label is polled rather than read once; after clearing, an empty cache reads
        // "0.0KB".
        TestServer.await(() -> text(activity, R.id.cache_size).equals("3.0MB"));

        click(activity, R.id.clear_cache);
        TestServer.await(() -> text(activity, R.id.cache_size).equals("0.0KB"));
        assertFalse(picture.exists());
    }

    @Test
    public void keepsThePushSwitchAndTheVideoClarity() {
        ActivityController<ActivityBridge> controller = settings();
        ActivityBridge activity = controller.get();
        SwitchCompat push = (SwitchCompat) activity.findViewById(R.id.push_switch);
        Spinner clarity = (Spinner) activity.findViewById(R.id.video_claritys_spinner);
        // The defaults are push off and medium clarity.
        assertFalse(push.isChecked());
        assertEquals(Config.MEDIA_CLARITY_MEDIUM, clarity.getSelectedItemPosition());

        push.performClick();
        // The clarity constants are used directly as spinner positions.
        clarity.setSelection(Config.MEDIA_CLARITY_HIGH);
        TestServer.await(() -> true);
        // Tearing the activity down before reading preferences means the check covers values
        // written at any point up to destroy.
        controller.pause().stop().destroy();

        SharedPreferences stored = app.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
        // Push is stored under "prop_push_switcher" and clarity under "prop_clarity"; the -1
        // default would expose a missing clarity value.
        assertTrue(stored.getBoolean("prop_push_switcher", false));
        assertEquals(Config.MEDIA_CLARITY_HIGH, stored.getInt("prop_clarity", -1));
        ActivityBridge again = settings().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.push_switch)).isChecked());
        assertEquals(Config.MEDIA_CLARITY_HIGH,
                ((Spinner) again.findViewById(R.id.video_claritys_spinner)).getSelectedItemPosition());
    }

    @Test
    public void rateOpensTheMarketOrSaysNoAppCan() {
        ActivityBridge activity = settings().get();
        // With checkActivities(true), starting an intent that nothing resolves fails, so the first
        // tap shows the unsupported toast and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        click(activity, R.id.rating_app);
        assertEquals(app.getString(R.string.unsupported_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering a resolver for this market URI makes the second tap succeed; only the URI is
        // compared.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solbevik.mooc"));
        ResolveInfo marketApp = new ResolveInfo();
        marketApp.activityInfo = new ActivityInfo();
        marketApp.activityInfo.packageName = "market.app";
        marketApp.activityInfo.name = "market.app.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, marketApp);
        click(activity, R.id.rating_app);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aboutAndFeedbackOpenTheirScreens() {
        ActivityBridge activity = settings().get();

        click(activity, R.id.about);
        // The fragment_name extra names the fragment the next ActivityBridge will host.
        assertEquals("AboutSolbevikFragment", shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_name"));
        click(activity, R.id.feedback);
        assertEquals("FeedbackFragment", shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_name"));
    }

    @Test
    public void signingOutAfterConfirmingForgetsTheUserAndStartsTheAppAgain() {
        String token = Config.getInstance().getAccessToken();
        ActivityBridge activity = settings().get();

        click(activity, R.id.logout_button);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.are_you_sure_logout), shadowOf(confirm).getTitle().toString());
        // Cancelling keeps the same token and leaves the screen open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.await(() -> true);
        assertEquals(token, Config.getInstance().getAccessToken());
        assertFalse(activity.isFinishing());

        click(activity, R.id.logout_button);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> true);

        assertNull(Config.getInstance().getAccessToken());
        assertNull(Config.getInstance().getUser().login);
        assertTrue(activity.isFinishing());
        List<String> social = new ArrayList<>();
        // Social sign-outs are checked through log lines tagged UMSocialService; the collected
        // messages are shown if the assertion fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
            social.add(item.msg);
        }
        assertTrue(social.toString(), social.containsAll(List.of("com.umeng.login deleteOauth QQ",
                "com.umeng.login deleteOauth WEIXIN", "com.umeng.login deleteOauth SINA")));
        // The restart is taken from the application's shadow rather than the activity's, and it
        // must carry FLAG_ACTIVITY_CLEAR_TOP, tested as a bit mask.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
