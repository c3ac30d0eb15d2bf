/*
 * A single Robolectric test signs in, opens Settings through ActivityBridge, taps About and starts
 * the activity Settings asked for. It then checks the title and that the texts under the
 * container, in view order, are the app's name and its version.
 */
package com.solbevik.mooc.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutSolbevikFragmentTest {

    @Test
    public void aboutFromSettingsShowsTheAppsNameAndVersion() {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
        ActivityBridge settings = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(app, "SettingsFragment")).setup().get();
        settings.findViewById(R.id.about).performClick();

        ActivityBridge about = Robolectric.buildActivity(ActivityBridge.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Solbevik", "Version 1.0.3"), texts(about.findViewById(R.id.container), new ArrayList<>()));
    }

    /**
     * Walks the view tree depth-first in child order and appends each TextView's text to `into`.
     * Buttons count too, since they are TextViews, and views that are neither TextView nor
     * ViewGroup add nothing. For the About container this yields the app name followed by the
     * version label.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
