/*
 * Schedules local notifications through AlarmManager. Each alarm is a broadcast to
 * XGBroadcastReceiver whose extras carry the notification id, package name, ticker, title and
 * text. addIntervalNotify takes a start time and interval in seconds, while addCalendarNotify
 * builds the start time from date fields applied to the current time. Both schedule either one
 * exact alarm or a repeating one, depending on "tag". The id is used as both request code and
 * intent data, so each id names one alarm, which a later call with the same id replaces.
 */
package com.game.xg.lib.notify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class XGAlarmManager {

    public static void addIntervalNotify(Context context, String paramJsonStr) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Seconds, like the JSON times; used when "triggerAtMillis" is missing so the alarm starts
        // now.
        long defaultOff = System.currentTimeMillis() / 1000;
        try {
            JSONObject paramJson = new JSONObject(paramJsonStr);
            String packageName = paramJson.optString("packageName", context.getPackageName());
            String ticker = paramJson.optString("ticker", "null");
            String title = paramJson.optString("title", "null");
            String text = paramJson.optString("text", "null");
            long triggerAtMillis = paramJson.optLong("triggerAtMillis", defaultOff);
            long triggerOffset = paramJson.optLong("triggerOffset", 0);
            long intervalMillis = paramJson.optLong("intervalAtMillis", 0);
            // All three JSON fields are in seconds despite their names and become milliseconds
            // here; e.g. triggerAtMillis 1000 and triggerOffset 60 give 1060000 ms.
            triggerAtMillis *= 1000;
            triggerOffset *= 1000;
            intervalMillis *= 1000;
            int id = paramJson.optInt("id", 0);
            if(triggerOffset > 0){
                triggerAtMillis = triggerAtMillis + triggerOffset;
            }
            // A start in the past moves forward by one interval only: 90 s late with a 60 s
            // interval still leaves it 30 s in the past, and with interval 0 it stays unchanged.
            if(triggerAtMillis< System.currentTimeMillis()) {
                triggerAtMillis = triggerAtMillis + intervalMillis;
                Log.d(XGLogger.Tag,"设置下个周期! text:" + text + triggerAtMillis);

            }
            Intent intent = new Intent(context, XGBroadcastReceiver.class);
            // Intents that differ only in extras count as equal for PendingIntent matching, so the
            // id in the data URI and in the request code keeps alarms with different ids apart.
            intent.setData(Uri.parse(String.valueOf(id)));
            intent.setAction("com.game.xg.sanguo" + ".game_receiver");
            Bundle bundle = new Bundle();
            bundle.putInt("flag", id);
            bundle.putString("packageName", packageName);
            bundle.putString("ticker", ticker);
            bundle.putString("title", title);
            bundle.putString("text", text);
            intent.putExtras(bundle);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
            // id, so rescheduling an id delivers the new text.
            PendingIntent pdIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String tag = paramJson.optString("tag", "noonce");
            // Only "once" schedules a single alarm; any other value, including a missing tag,
            // repeats every intervalMillis from the start time.
            if(tag.equals("once")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,triggerAtMillis,pdIntent); //Android 6.0以上精准设置闹钟
                } else {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pdIntent), pdIntent); // Android 5.0-5.1 闹钟设置方法
                }
            }else{
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pdIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addCalendarNotify(Context context, String paramJsonStr) {
        try {
            JSONObject paramJson = new JSONObject(paramJsonStr);
            // A missing "date" key throws JSONException, which the catch below prints, so no alarm
            // is set; an unreadable date value instead yields the current time.
            Calendar calendar = _getCalendar(paramJson.getString("date"));
            String ticker = paramJson.optString("ticker", "null");
            String title = paramJson.optString("title", "null");
            String text = paramJson.optString("text", "null");

            long intervalAtMillis = paramJson.optLong("intervalAtMillis", 0);
            intervalAtMillis *= 1000;
            long timeMillis = calendar.getTimeInMillis();
            Log.d(XGLogger.Tag,"周期! intervalAtMillis:" + intervalAtMillis);
            Log.d(XGLogger.Tag,"周期! timeMillis:" + timeMillis);
            //指定时间小于当前时间的话，则指定下一个周期的时间
            if(timeMillis < System.currentTimeMillis()){
                timeMillis = timeMillis + intervalAtMillis;
                Log.d(XGLogger.Tag,"设置下个周期! text:" + timeMillis);
            }

            String packageName = paramJson.optString("packageName", context.getPackageName());
            int id = paramJson.optInt("id", 0);
            Intent intent = new Intent(context, XGBroadcastReceiver.class);
            intent.setData(Uri.parse(String.valueOf(id)));
            // This resource lookup only feeds the log line below; the alarm action is the fixed
            // string set next.
            int packageNameId = XGResourceUtils.getStringId(context, "app_package_name");
            Log.d(XGLogger.Tag,"周期! packageNameId:"+ context.getString(packageNameId));
            intent.setAction("com.game.xg.sanguo" + ".game_receiver");
            Bundle bundle = new Bundle();
            bundle.putInt("flag", id);
            bundle.putString("packageName", packageName);
            bundle.putString("ticker", ticker);
            bundle.putString("title", title);
            bundle.putString("text", text);
            intent.putExtras(bundle);
            PendingIntent pdIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            String tag = paramJson.optString("tag", "noonce");
            if(tag.equals("once")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,timeMillis,pdIntent); //Android 6.0以上精准设置闹钟
                } else {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timeMillis, pdIntent), pdIntent); // Android 5.0-5.1 闹钟设置方法
                }
            }else{
                Log.i(XGLogger.Tag,"重复设置的推送：" + timeMillis);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, intervalAtMillis, pdIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Calendar _getCalendar(String date){
        // Starts from the current time and overwrites only the fields present in the JSON, so
        // unset fields keep their current values; e.g. {"hour":20,"min":30} gives today at 20:30
        // with the current seconds and milliseconds.
        Calendar calendar = Calendar.getInstance();
            try {
                JSONObject dateJson = new JSONObject(date);
                int month = dateJson.optInt("month", -1);
                if (month != -1) {
                    // Calendar.MONTH counts from 0, so 0 is January.
                    calendar.set(Calendar.MONTH, month);
                }
                int day = dateJson.optInt("day", -1);
                if (day != -1) {
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                }
                int wday = dateJson.optInt("wday", -1);
                // 0 is skipped as well as a missing value; DAY_OF_WEEK runs from 1 (Sunday) to 7
                // (Saturday).
                if (wday != -1 && wday != 0) {
                    calendar.set(Calendar.DAY_OF_WEEK, wday);
                }
                int hour = dateJson.optInt("hour", -1);
                if (hour != -1) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                }
                int min = dateJson.optInt("min", -1);
                if (min != -1) {
                    calendar.set(Calendar.MINUTE, min);
                }
                int sec = dateJson.optInt("sec", -1);
                if (sec != -1) {
                    calendar.set(Calendar.SECOND, sec);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return calendar;
    }



    public static void cancelNotify(Context context, int id) {
        Log.i("cocos","======cancelNotify(Context context, int id)====="+id);

        NotificationManager notificationManager;
        // getSystemService(Class) exists from API 23, so on older versions the method returns here
        // and neither the notification nor the alarm is cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = context.getSystemService(NotificationManager.class);
        }else{
            notificationManager = null;
        }
        if (null == notificationManager) {
            return;
        }

        notificationManager.cancel(id);
        Intent intent = new Intent(context, XGBroadcastReceiver.class);
        // The same action that both add methods set their alarms with, so FLAG_NO_CREATE finds them.
        intent.setAction(context.getString(XGResourceUtils.getStringId(context, "app_package_name")) + ".game_receiver");
        intent.setData(Uri.parse(String.valueOf(id)));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns an existing matching pending intent or null, never a new one;
        // matching needs the same request code, action, data and component, and extras are not
        // compared.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                id,
                intent,
                PendingIntent.FLAG_NO_CREATE);
        if (null == pendingIntent) {
            System.out.println("==pendingIntent == null==");
            return;
        }
        System.out.println("==alarmManager.cancel(pendingIntent)==");
        alarmManager.cancel(pendingIntent);
    }
}
