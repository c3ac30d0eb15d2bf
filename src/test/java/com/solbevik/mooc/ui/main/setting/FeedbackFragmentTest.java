/*
 * Opening Feedback from Settings sends the user's contact and gender to the stub feedback service,
 * which stores them under the id of FeedbackAgent's default conversation. awaitUserInfo polls the
 * server by that id until a gender is present, taking that as proof the user info has arrived. The
 * first test then sends two messages and checks they appear in order both in the reply list and on
 * the server. The second seeds an earlier UserInfo to show that a stored contact survives while
 * the gender is replaced by the signed-in user's.
 */
package com.solbevik.mooc.ui.main.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.Feedback;
import stubserver.StubServer;

/** Feedback, opened from Settings: the user's contact and gender go to the feedback service, then the conversation. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    /**
     * The application context serves both the Settings intent and each FeedbackAgent built here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /** Opens Settings, taps Feedback and starts the screen it asks for. */
    private ActivityBridge openFeedback() {
        ActivityBridge settings = Robolectric.buildActivity(ActivityBridge.class,
                ActivityBridge.getIntent(app, "SettingsFragment")).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityBridge.class, next).setup().get();
    }

    /** The conversation on the server once its user info has arrived. */
    private Feedback awaitUserInfo() {
        // A conversation record can exist before its user info does, so the wait requires a
        // non-null gender, not just the record.
        String id = new FeedbackAgent(app).getDefaultConversation().getId();
        TestServer.await(() -> server.feedback(id) != null && server.feedback(id).gender() != null);
        return server.feedback(id);
    }

    private static void send(ActivityBridge activity, String text) {
        ((EditText) activity.findViewById(R.id.umeng_fb_reply_content)).setText(text);
        activity.findViewById(R.id.umeng_fb_send).performClick();
    }

    private static String shown(ListView list, int position) {
        // Builds a fresh row from the adapter, passing null as convertView, and reads its text1
        // label, so no recycled row is involved.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void sendsTheUsersContactAndKeepsTheConversation() throws Exception {
        TestServer.signIn("13800138000", "123456");
        ActivityBridge activity = openFeedback();
        assertEquals("Feedback", activity.getSupportActionBar().getTitle().toString());

        Feedback sent = awaitUserInfo();
        JSONObject contact = new JSONObject(sent.contact());
        assertEquals("13800138000", contact.getString("phone"));
        // The name and the male gender are those the server holds for the 13800138000 account.
        assertEquals("小明", contact.getString("name"));
        assertEquals("male", sent.gender());

        ListView list = (ListView) activity.findViewById(R.id.umeng_fb_reply_list);
        TextView empty = (TextView) activity.findViewById(R.id.umeng_fb_empty);
        String noMessage = app.getString(R.string.umeng_fb_no_message);
        // Waiting for the no-message text makes sure the empty conversation is loaded before
        // anything is sent.
        TestServer.await(() -> noMessage.equals(empty.getText().toString()));
        send(activity, "视频打不开");
        // Waiting after each send keeps the two messages in a fixed order in the list and on the
        // server.
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        send(activity, "现在好了");
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("视频打不开", shown(list, 0));
        assertEquals("现在好了", shown(list, 1));
        assertEquals(List.of("视频打不开", "现在好了"), server.feedback(new FeedbackAgent(app).getDefaultConversation().getId()).messages());
    }

    @Test
    public void aContactGivenBeforeIsKeptAndTheGenderFollowsTheUser() throws Exception {
        TestServer.signIn("13800000003", "123456");
        UserInfo before = new UserInfo();
        // The earlier contact has a single qq entry.
        before.setContact(Map.of("qq", "12345"));
        before.setGender("male");
        new FeedbackAgent(app).setUserInfo(before);

        openFeedback();

        Feedback sent = awaitUserInfo();
        assertEquals("12345", new JSONObject(sent.contact()).getString("qq"));
        // A length of 1 shows that no phone or name was added to a contact that already existed.
        assertEquals(1, new JSONObject(sent.contact()).length());
        // The stored gender was male, but the signed-in account 13800000003 makes it female.
        assertEquals("female", sent.gender());
    }
}
