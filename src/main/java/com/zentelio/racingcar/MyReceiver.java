/*
 * Schedules, shows and cancels the game's local reminder notifications. add sets six alarms at
 * about 19:00 local time on days 0, 1, 2, 3, 4 and 7 after today's midnight. Each alarm is a
 * broadcast back to this receiver carrying its index as "id", which onReceive turns into a
 * notification with the same id and a matching message. cancelAll removes shown notifications and
 * the six alarms by rebuilding matching PendingIntents through makePendingIntent. MainActivity
 * cancels on create, adds on pause and resets on a settings change.
 */
package com.zentelio.racingcar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Messages indexed by alarm id. Ids 3 to 5 fall outside the array and show text[0].
     */
    public static String[] text = {
            "Do not forget to take daily bonus!",
            "Hi buddy, how about a drift race?",
            "Come on! Do not leave us!"
    };

    /**
     * Day offsets from today's midnight; add reads days[i] for alarm i.
     */
    static int[] days = {0, 1, 2, 3, 4, 7, 14};
    /**
     * Channel used on API 26 and up; the channel name is what users see in system notification
     * settings.
     */
    String channelID = "my_channel_01";
    String channelName = "GolfHitChannelName";
    /**
     * Accent colour parsed for the notification on API 21 and up.
     */
    String ColorStr = "#53c95b";

    /**
     * Milliseconds of today's local midnight, the base that every trigger time is built on.
     */
    static long todayZero() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.setTime(new Date());
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTime().getTime();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Notification", " SDK Version: " + Build.VERSION.SDK_INT);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {

            NotificationChannel androidChannel = new NotificationChannel(channelID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.setSound(    // 声音
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT);
            androidChannel.enableLights(true);  // 灯光
            androidChannel.enableVibration(true);   // 震动
            notificationManager.createNotificationChannel(androidChannel);

            Notification.Builder builder = new Notification.Builder(context, channelID);
            // Tapping opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT means every
            // reminder shares one content PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(
                    context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // A missing extra defaults to 0. For example, id 4 shows text[0] but still posts
            // notification id 4, so it does not replace reminder 0.
            int id = intent.getIntExtra("id", 0);
            String appName = context.getResources().getString(R.string.app_name);
            String notificationString = text[0];
            if (id >= 0 && id < text.length) {
                notificationString = text[id];
            }
            builder.setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.app_icon)).setContentIntent(contentIntent)
                    .setContentTitle(appName).setContentText(notificationString)
                    .setChannelId(channelID).setColor(Color.parseColor(ColorStr));

            notificationManager.notify(id, builder.build());

            Log.i("Notification", "onReceive" + notificationString);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(
                    context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            int id = intent.getIntExtra("id", 0);
            String appName = context.getResources().getString(R.string.app_name);
            String notificationString = text[0];
            if (id >= 0 && id < text.length) {
                notificationString = text[id];
            }

            // Below API 21 the large icon and colour are left out.
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setSmallIcon(R.drawable.app_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.app_icon)).setContentIntent(contentIntent)
                        .setContentTitle(appName).setContentText(notificationString)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setColor(Color.parseColor(ColorStr));
                notificationManager.notify(id, builder.build());
            } else {
                builder.setSmallIcon(R.drawable.app_icon).setContentIntent(contentIntent)
                        .setContentTitle(appName).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(notificationString);

                notificationManager.notify(id, builder.build());
            }


            Log.i("Notification", "onReceive" + notificationString);
        }

        // 没调用notificationManager.cancel()前，下次有消息会与之前没消除的消息形成通知列表，表现为多条通知。
        //不同的id值才会是不同的消息

    }

    /**
     * 添加推送通知
     *
     * @param activity Context
     */
    public static void add(Context activity) {
        // Alarm i uses request code i and the same component and action that makePendingIntent
        // builds, so cancelAll can match it; the "id" extra plays no part in that match.
        try {
            Random random = new Random();

            long alignTime = todayZero();

            long trigger;
            AlarmManager am = (AlarmManager) activity
                    .getSystemService(Context.ALARM_SERVICE);
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    // The reminder falls days[i] days after local midnight, at 19:00. If 19:00
                    // today has already passed, reminder 0 fires immediately.
                    trigger = alignTime + days[i] * AlarmManager.INTERVAL_DAY + 19 * AlarmManager.INTERVAL_HOUR;
                } else {
                    // Later reminders add random.nextInt(10) six-minute steps, which is 0–54
                    // minutes; for example, 3 gives 19:18.
                    trigger = alignTime + days[i] * AlarmManager.INTERVAL_DAY + 19 * AlarmManager.INTERVAL_HOUR + random.nextInt(10) * 6 * 60 * 1000;
                }

                Intent intent = new Intent(activity, MyReceiver.class)
                        .setAction(MainActivity.class.getName());
                intent.putExtra("id", i);
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(activity, i, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                Log.i("Notification", "send notify id=" + i + "  Notification Time : " + new Date(trigger) + ":dayoffset:0");

                // setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19 plain set
                // is inexact, so setExact is used there; before 19, set is already exact.
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.i("Notification", "Notification 版本 1");

                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger,
                            pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    Log.i("Notification", "Notification 版本 2");

                    am.setExact(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
                } else {
                    Log.i("Notification", "Notification 版本 3");
                    am.set(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消推送通知，针对整个app
     *
     * @param activity Context
     */
    public static void cancelAll(Context activity) {
        // Clears notifications already on screen as well as pending alarms. An exception partway
        // is logged and ends the loop.
        try {

            NotificationManager manager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            AlarmManager am = (AlarmManager) activity
                    .getSystemService(Context.ALARM_SERVICE);

            for (int i = 0; i < 6; i++) {
                am.cancel(makePendingIntent(activity, i,
                        PendingIntent.FLAG_CANCEL_CURRENT));
                Log.i("Notification", "cancel notify id=" + i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成PendingIntent对象
     */
    public static PendingIntent makePendingIntent(Context context, int id,
                                                  int flag) {
        // Builds the same intent shape as add, so AlarmManager.cancel matches the alarm with
        // request code id.
        Intent intent = new Intent(context, MyReceiver.class)
                .setAction(MainActivity.class.getName());
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(context, id,
                intent, flag);
    }
}
