/*
 * Checks the daily study reminder across its parts. The AlarmStudyFragment screen is opened
 * through ActivityBridge and stores the switch state in Config at once. It schedules or cancels
 * the repeating alarm only when the screen stops. The alarm broadcasts to StudyReceiver, which
 * posts the notification. ShadowAlarmManager and the shadow NotificationManager let the test read
 * what was scheduled and posted without waiting for real time.
 */
package com.solbevik.mooc.ui.main.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TimePicker;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.TestServer;
import com.solbevik.mooc.ui.main.ActivityBridge;
import com.solbevik.mooc.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;

/** The daily study reminder: set on its screen, posted by StudyReceiver when the alarm goes off. */
@RunWith(RobolectricTestRunner.class)
public class AlarmStudyFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        TestServer.get();
        TestServer.signIn("13800138000", "123456");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ActivityController<ActivityBridge> reminder() {
        // setup runs create, start and resume, so the screen is shown and its views exist.
        return Robolectric.buildActivity(ActivityBridge.class, ActivityBridge.getIntent(app, "AlarmStudyFragment")).setup();
    }

    private static SwitchCompat switchOf(ActivityBridge activity) {
        return (SwitchCompat) activity.findViewById(R.id.switch_compact);
    }

    private static TimePicker pickerOf(ActivityBridge activity) {
        return (TimePicker) activity.findViewById(R.id.time_picker);
    }

    /** Turns the reminder on at 7:05 on the screen and leaves it. */
    private void setReminderAt705() {
        ActivityController<ActivityBridge> controller = reminder();
        switchOf(controller.get()).performClick();
        pickerOf(controller.get()).setHour(7);
        pickerOf(controller.get()).setMinute(5);
        controller.pause().stop().destroy();
    }

    @Test
    public void switchingOnIsStoredAtOnceAndLeavingSetsADailyAlarmAtThePickedTime() {
        ActivityController<ActivityBridge> controller = reminder();
        ActivityBridge activity = controller.get();
        assertEquals("Study reminder", activity.getSupportActionBar().getTitle().toString());
        // 21 : 10 is the time shown before any other is picked.
        assertEquals("Remind me to study every day at 21 : 10", switchOf(activity).getText().toString());
        assertEquals(View.GONE, pickerOf(activity).getVisibility());

        switchOf(activity).performClick();
        assertTrue(Config.getInstance().isAlarmEnable());
        assertEquals(View.VISIBLE, pickerOf(activity).getVisibility());
        pickerOf(activity).setHour(7);
        pickerOf(activity).setMinute(5);
        assertEquals("Remind me to study every day at 7 : 05", switchOf(activity).getText().toString());
        // No alarm yet: scheduling waits until the screen stops.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        controller.pause().stop();

        assertArrayEquals(new int[]{7, 5}, Config.getInstance().getAlarmStudyTime());
        // The expected trigger is today at 7:05:10 with milliseconds zeroed, moved a day on if
        // that moment has passed. For example, a run at 08:00 expects tomorrow at 07:05:10.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 10);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // INTERVAL_DAY makes the alarm repeat every 24 hours after its first trigger.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(StudyReceiver.class.getName(), fires.getComponent().getClassName());
        // The receiver is matched both by component and by the FLAG action.
        assertEquals(AlarmStudyFragment.FLAG, fires.getAction());
    }

    @Test
    public void aTimeAlreadyPastTodayFirstFiresTomorrow() {
        ActivityController<ActivityBridge> controller = reminder();
        switchOf(controller.get()).performClick();
        pickerOf(controller.get()).setHour(0);
        pickerOf(controller.get()).setMinute(0);
        controller.pause().stop();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 10);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void switchingOffCancelsTheAlarmAndKeepsTheTime() {
        setReminderAt705();
        // Leaving the screen with the reminder on leaves exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        ActivityController<ActivityBridge> controller = reminder();
        ActivityBridge activity = controller.get();
        // The reopened screen reads the stored state back: switch on and picker at 7:05.
        assertTrue(switchOf(activity).isChecked());
        assertEquals(7, pickerOf(activity).getHour());
        assertEquals(5, pickerOf(activity).getMinute());
        switchOf(activity).performClick();
        assertFalse(Config.getInstance().isAlarmEnable());
        assertEquals(View.GONE, pickerOf(activity).getVisibility());
        controller.pause().stop();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Switching off keeps 7:05 stored, so switching back on offers the same time.
        assertArrayEquals(new int[]{7, 5}, Config.getInstance().getAlarmStudyTime());
    }

    @Test
    public void theAlarmPostsTheReminderWhichOpensTheMainScreen() {
        setReminderAt705();
        // An explicit broadcast with another action reaches StudyReceiver but must post nothing.
        app.sendBroadcast(new Intent("com.solbevik.other").setClass(app, StudyReceiver.class));
        TestServer.await(() -> true);
        assertEquals(0, shadowOf(notifications).size());

        // fireAlarm sends the scheduled PendingIntent, as the system would at the trigger time.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestServer.await(() -> true);

        // Looked up by the tag and id the receiver posts with.
        Notification reminder = shadowOf(notifications).getNotification("studyReceiver", 0xc7);
        assertEquals("Time to study", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The text may be either of the two reminder strings, so both are accepted.
        assertTrue(List.of(app.getString(R.string.notify_study_content1), app.getString(R.string.notify_study_content2))
                .contains(reminder.extras.getString(Notification.EXTRA_TEXT)));
        ShadowPendingIntent tap = shadowOf(reminder.contentIntent);
        assertTrue(tap.isActivity());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task before MainActivity starts from the
        // tap.
        assertTrue((tap.getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
