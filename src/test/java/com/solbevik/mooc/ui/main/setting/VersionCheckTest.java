/*
 * Drives the update check against the shared stub server. Each test signs in, optionally sets the
 * newest version the server advertises, then opens either the settings screen through
 * ActivityBridge or MainActivity and waits for the outcome. A newer version shows up as an
 * AlertDialog whose title and message come from the server's version data. An app that is up to
 * date, a server in maintenance and a device with no active network each show up only as a toast.
 * Every assertion follows a TestServer.await that polls a condition, so no test depends on timing.
 */
package com.solbevik.mooc.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.MainActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The update check: "check version" in Settings and the silent check each time the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The application context, used to resolve the expected toast strings and to reach the
     * connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        TestServer.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        // The listener is set through a static setter on the agent, so clearing it here keeps a
        // listener from one test from reaching the next.
        UmengUpdateAgent.setUpdateListener(null);
    }

    /**
     * Polls until Robolectric has recorded any alert dialog, then returns the latest one. A dialog
     * left over from earlier in the same test would satisfy the wait at once.
     */
    private static AlertDialog awaitDialog() {
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Taps check version and waits for the latest toast to equal the given string resource. The
     * reset afterwards clears the recorded toast, so a later call cannot pass on this call's
     * message.
     */
    private void checkVersion(ActivityBridge settings, int expectedToast) {
        settings.findViewById(R.id.check_version).performClick();
        String expected = app.getString(expectedToast);
        TestServer.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void checkVersionShowsANewerVersion() {
        server.setNewestVersion("1.0.4", 5);
        ActivityBridge settings = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(app, "SettingsFragment")).setup().get();

        settings.findViewById(R.id.check_version).performClick();

        AlertDialog dialog = awaitDialog();
        assertEquals("New version 1.0.4", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void checkVersionSaysWhenTheAppIsCurrentOrTheCheckFails() {
        ActivityBridge settings = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(app, "SettingsFragment")).setup().get();

        checkVersion(settings, R.string.update_already_latest_version);
        // With the server in maintenance the request fails, and the screen reports that with the
        // timeout message.
        server.setMaintenance(true);
        checkVersion(settings, R.string.request_timeout);
        server.setMaintenance(false);
        // Maintenance is switched off first, so only the missing network is exercised. With no
        // active network info the screen refuses to check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        checkVersion(settings, R.string.network_required);
    }

    @Test
    public void theMainScreenOffersANewerVersionWhenItStarts() {
        server.setNewestVersion("2.0.0", 10);

        // There is no tap here: starting the main screen alone triggers the check, and the
        // dialog's title proves it found version 2.0.0.
        Robolectric.setupActivity(MainActivity.class);

        assertEquals("New version 2.0.0", shadowOf(awaitDialog()).getTitle().toString());
    }
}
