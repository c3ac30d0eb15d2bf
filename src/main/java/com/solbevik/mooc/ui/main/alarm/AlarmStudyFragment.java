/*
 * Lets the user choose a daily study-reminder time and turn it on or off. onViewCreated binds the
 * views and loads the saved time from Config into the picker, the label and the hourOfDay/minute
 * fields, using 21:10 when nothing is saved. It then wires both listeners. Picker changes update
 * those fields and the label, and switch changes store the on/off flag and show or hide the
 * picker. When the fragment stops, updateAlarm saves the time and either schedules the repeating
 * broadcast to StudyReceiver or cancels it, both through the one PendingIntent built in
 * onViewCreated.
 */
package com.solbevik.mooc.ui.main.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevik.mooc.Config;
import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 提醒设置
 */
public class AlarmStudyFragment extends Fragment
    implements TimePicker.OnTimeChangedListener, CompoundButton.OnCheckedChangeListener {

  /**
   * The alarm intent sets this action and StudyReceiver compares against it, so the two must stay
   * identical.
   */
  public static final String FLAG = "com.solbevik.study.ALARM_STUDY";
  /**
   * The same request code, target and action are used on every visit, so a later cancel matches an
   * alarm that an earlier visit scheduled.
   */
  public static final int PENDING_INTENT_REQUEST_CODE = 0xb1;
  private static final String TAG = "AlarmStudyFragment";
  @InjectView(R.id.time_picker) protected TimePicker timePicker;
  @InjectView(R.id.switch_compact) protected SwitchCompat switchCompat;
  private AppCompatActivity activity;
  private AlarmManager alarmManager;
  /**
   * These two fields hold the time that onStop saves. They are set by the initial load and kept in
   * step with the picker by onTimeChanged.
   */
  private int hourOfDay;
  private int minute;
  private PendingIntent pendingIntent;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Any other host is rejected here, because onViewCreated needs getSupportActionBar from an
    // AppCompatActivity.
    if (activity instanceof AppCompatActivity) {
      this.activity = (AppCompatActivity) activity;
    } else {
      throw new ClassCastException("there should be instance of AppCompatActivity.");
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {

    setHasOptionsMenu(true);

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_alarm_study, null, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.inject(this, view);

    alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    // One PendingIntent is built here and used both to set the alarm and to cancel it.
    pendingIntent = getPendingIntent();

    activity.getSupportActionBar().setTitle(R.string.alarm_study);

    int[] ints = Config.getInstance().getAlarmStudyTime();
    if (ints != null) {
      // Minutes below 10 get a leading zero but hours do not, so hour 7 and minute 5 show as "7 :
      // 05".
      switchCompat.setText(
          getString(R.string.alarm_switch, ints[0] + (ints[1] < 10 ? " : 0" : " : ") + ints[1]));

      timePicker.setCurrentHour(ints[0]);
      timePicker.setCurrentMinute(ints[1]);
      hourOfDay = ints[0];
      minute = ints[1];
    } else {
      timePicker.setCurrentHour(21);
      timePicker.setCurrentMinute(10);
      hourOfDay = 21;
      minute = 10;

      switchCompat.setText(getString(R.string.alarm_switch, "21 : 10"));
    }

    // The saved state is applied before the listener is attached, so restoring it does not call
    // onCheckedChanged and rewrite Config.
    switchCompat.setChecked(Config.getInstance().isAlarmEnable());
    switchCompat.setOnCheckedChangeListener(this);

    timePicker.setOnTimeChangedListener(this);
    timePicker.setIs24HourView(true);

    // The picker is shown only while the reminder is switched on.
    resetTimePicker();
  }

  @Override public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(TAG);
  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
  }

  @Override public void onStop() {
    super.onStop();

    // Changes made on this screen take effect only when the fragment stops, not as the user edits.
    updateAlarm();
  }

  @Override public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    String time = hourOfDay + (minute < 10 ? " : 0" : " : ") + minute;
    switchCompat.setText(getString(R.string.alarm_switch, time));

    this.hourOfDay = hourOfDay;
    this.minute = minute;
  }

  private void resetTimePicker() {
    timePicker.setVisibility(switchCompat.isChecked() ? View.VISIBLE : View.GONE);
  }

  private void updateAlarm() {
    SMLogger.d(TAG, "update alarm.");

    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // The chosen time is saved even when the switch is off, so it comes back the next time the
        // screen opens.
        Config.getInstance().setAlarmStudy(hourOfDay, minute);

        if (switchCompat.isChecked()) {
          setAlarm(hourOfDay, minute);
        } else {
          // When the switch is off, the alarm scheduled earlier is cancelled through the matching
          // PendingIntent.
          alarmManager.cancel(pendingIntent);
        }
      }
    });
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    resetTimePicker();

    // Only the on/off flag is stored here; scheduling waits for updateAlarm in onStop.
    Config.getInstance().setAlarmSwitch(isChecked);
  }

  private PendingIntent getPendingIntent() {
    Intent intent = new Intent(activity, StudyReceiver.class);
    intent.setAction(FLAG);

    final PendingIntent pIntent = PendingIntent.getBroadcast(activity, PENDING_INTENT_REQUEST_CODE,
        intent, PendingIntent.FLAG_CANCEL_CURRENT);
    return pIntent;
  }

  /**
   * Next trigger is the next hour:minute:10 to come, then daily. Inexact, so delivery may shift.
   * E.g. 21, 10 gives today 21:10:10, or tomorrow's once that has passed.
   */
  private void setAlarm(int hour, int minute) {
    Calendar calendar = Calendar.getInstance();

    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 10);
    calendar.set(Calendar.MILLISECOND, 0);
    // The test uses <=, so a time equal to now also moves to the next day.
    if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
    // RTC_WAKEUP fires on wall-clock time and wakes the device. Scheduling again with an equal
    // PendingIntent replaces the earlier alarm instead of adding a second one.
    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
        AlarmManager.INTERVAL_DAY, pendingIntent);
  }
}
