/*
 * Handles the study-reminder broadcast. When the action equals AlarmStudyFragment.FLAG, it posts a
 * notification that shows one of two messages chosen at random, and tapping it opens MainActivity
 * in a fresh task. Broadcasts with any other action are only logged.
 */
package com.solbevik.mooc.ui.main.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.solbevik.mooc.R;
import com.solbevik.mooc.support.util.SMLogger;
import com.solbevik.mooc.ui.main.MainActivity;

/**
 * 学习提醒定时器目标
 */
public class StudyReceiver extends BroadcastReceiver {
  private static final String TAG = "studyReceiver";
  private static final int NOTIFY_ID = 0xc7; // NOTIFICATION_ID
  private static final int PENDING_ID = 0xc8; // PENDING_INTENT_ID

  @Override public void onReceive(Context context, Intent intent) {
    SMLogger.d(TAG, "receiver flag : " + intent.getAction());

    if (AlarmStudyFragment.FLAG.equals(intent.getAction())) {
      SMLogger.d(TAG, "receiver a intent.");

      Intent main = new Intent(context, MainActivity.class);
      // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK clears
      // the existing task so MainActivity opens on its own.
      main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, PENDING_ID, main, PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
      String content;
      // r falls in 0..99. An even value picks the first message and an odd one the second; for
      // example, a random value of 0.37 gives 37, which is odd, so content2 is used.
      int r = (int) (Math.random() * 100);
      if (r % 2 == 0) {
        content = context.getString(R.string.notify_study_content1);
      } else {
        content = context.getString(R.string.notify_study_content2);
      }
      builder.setSmallIcon(R.drawable.icon_alarm_clock)
          .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
          .setContentTitle(context.getString(R.string.notify_study_title))
          .setContentText(content)
          .setAutoCancel(true)
          .setContentIntent(pendingIntent);
      NotificationManagerCompat notificationManagerCompat =
          NotificationManagerCompat.from(context);
      // A fixed tag and id mean a new reminder replaces one still on screen instead of stacking
      // beside it.
      notificationManagerCompat.notify(TAG, NOTIFY_ID, builder.build());
    }
  }
}
