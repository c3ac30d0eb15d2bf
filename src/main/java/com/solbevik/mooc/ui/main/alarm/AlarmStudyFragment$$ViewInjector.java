/*
 * Binds the alarm screen's time picker and switch. inject looks up each required id in the source
 * and casts it onto the target field, and reset sets both fields back to null.
 */
package com.solbevik.mooc.ui.main.alarm;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.solbevik.mooc.R;

public class AlarmStudyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AlarmStudyFragment target, Object source) {
    View view;
    // The description string names the field that findRequiredView reports when the id cannot be
    // found.
    view = finder.findRequiredView(source, R.id.time_picker, "field 'timePicker'");
    target.timePicker = (TimePicker) view;
    view = finder.findRequiredView(source, R.id.switch_compact, "field 'switchCompat'");
    target.switchCompat = (SwitchCompat) view;
  }

  public static void reset(AlarmStudyFragment target) {
    target.timePicker = null;
    target.switchCompat = null;
  }
}
