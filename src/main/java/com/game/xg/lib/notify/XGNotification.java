/*
 * Posts game notifications through the system NotificationManager and keeps a process-wide list of
 * every message text passed in. doNotify first records the text in notifyCache, then picks a path
 * by OS level. On Android 8 and later, each message is posted under a fresh notifyId inside one
 * group on a high-importance channel, and a group summary is added once two or more texts are
 * cached. Below Android 8, one notification under the caller's id is rebuilt each time and becomes
 * an inbox list of all cached texts. On both paths, taps and dismissals are sent as broadcasts to
 * XGBroadcastReceiver.
 */
package com.game.xg.lib.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class XGNotification {


    /**
     * Uses the same log tag as XGLogger, so notification output shows up alongside the rest of the
     * library's logging.
     */
    public static String Tag = XGLogger.Tag;
    /**
     * Holds one map per doNotify call, with the message stored under the key "text". Its size
     * decides whether a summary or an inbox view is shown. Nothing in this class removes entries,
     * so the count covers every message since the class was loaded.
     */
    static public Vector<Map<String, String>> notifyCache = new Vector<>();

    /**
     * Holds the next id for Android 8+ posts. It starts at 0 and is incremented after each post,
     * so those notifications never replace one another.
     */
    static public int notifyId = 0;

    /**
     * The text is cached before the version check so both paths count the current message. The
     * first call sees size 1 and posts a plain notification; the second sees 2 and gets grouped.
     */
    static public void doNotify(Context ctx, String pkg, String ticker, String title, String content, int id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", content);
        notifyCache.add(map);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            doNotifyOnAndroid8(ctx, pkg, ticker, title, content, id);
        } else {
            doNotifyBelowAndroid8(ctx, pkg, ticker, title, content, id);
        }
    }

    private static void doNotifyOnAndroid8(Context ctx, String pkg, String ticker, String title, String content, int id) {
        NotificationManager mNotificationManager = ctx.getSystemService(NotificationManager.class);

        Log.d(Tag, "doNotifyOnAndroid8 :" + ticker);
        Log.d(Tag, "doNotifyOnAndroid8 :" + title);
        Log.d(Tag, "doNotifyOnAndroid8 :" + content);
        Log.d(Tag, "doNotifyOnAndroid8 :" + Integer.toString(id));


        // Creating a channel whose id already exists does not reset its importance, lights or
        // vibration. Repeating this on every call therefore only takes full effect the first time,
        // apart from updating the name.
        String channelId = "XG_Channel_Id";
        int channelNameId = XGResourceUtils.getStringId(ctx, "app_notification_channel_name");
        String name = ctx.getString(channelNameId);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.enableVibration(true);
        mNotificationManager.createNotificationChannel(mChannel);


        // On this path the caller's id is only logged. The post below uses notifyId instead, so
        // each message stays as its own entry in the group.
        NotificationCompat.Builder notification = _getNotification(ctx, channelId, ticker, "GROUP_KEY_WORK_NOTIFY_MESSAGE", pkg, title, content);

        mNotificationManager.notify(notifyId++, notification.build());

        // With two or more cached texts, a summary is posted so the system can collapse the group.
        // Its number shows the total cached count (for example 3 after the third call), while its
        // title and text are those of the latest message.
        if (notifyCache.size() > 1) {
            int titleId = XGResourceUtils.getStringId(ctx, "app_notification_title");
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText(ctx.getString(titleId));


            NotificationCompat.Builder summaryNotification = _getNotification(ctx, channelId, ticker, "GROUP_KEY_WORK_NOTIFY_MESSAGE", pkg, title, content);
            summaryNotification.setNumber(notifyCache.size()).setStyle(inboxStyle)
                    .setGroupSummary(true);
            // -1 is never given by the counter (from 0 up), so the summary replaces only itself.
            mNotificationManager.notify(-1, summaryNotification.build());
        }
    }

    private static NotificationCompat.Builder _getNotification(Context ctx, String channelId, String ticker, String group, String pkg, String title, String content){
        int icon = ctx.getApplicationInfo().icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(ctx.getResources(), icon);
        int smallIconId = XGResourceUtils.getDrawableId(ctx, "ic_notify");

        NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(smallIconId)
                .setColor(Color.argb(255, 19, 110, 130))
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setTicker(ticker)
                .setGroup(group)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content);


        // Every notification shares these two PendingIntents, so they are not one-shot: a used
        // one-shot intent is cancelled for all of them.
        Intent intent = new Intent(ctx, XGBroadcastReceiver.class);
        intent.setAction("notification_clicked");
        // Both broadcasts use request code 0 and remain distinct PendingIntents because their
        // actions differ. FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent rather
        // than creating another.
        PendingIntent contentIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(contentIntent);

        Intent intent2 = new Intent(ctx, XGBroadcastReceiver.class);
        intent2.setAction("notification_cancelled");
        PendingIntent dismissIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setDeleteIntent(dismissIntent);

        return notification;
    }


    /**
     * Posts under the caller's id, so repeating an id replaces the earlier entry instead of adding
     * a new one.
     */
    private static void doNotifyBelowAndroid8(Context ctx, String pkg, String ticker, String title, String content, int id) {


        int icon = ctx.getApplicationInfo().icon;
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int smallIconId = XGResourceUtils.getDrawableId(ctx, "ic_notify");

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setSmallIcon(smallIconId).setColor(Color.argb(255, 19, 110, 130));

        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), icon));
        builder.setTicker(ticker);

        //点击后自动消失
        builder.setAutoCancel(true);
        // With several cached texts, the collapsed view shows the oldest text and the count, and
        // the expanded inbox lists every text oldest first. For example, after "a", "b", "c" it
        // shows "a", number 3, and lines a, b, c.
        if (notifyCache.size() > 1) {
            int titleId = XGResourceUtils.getStringId(ctx, "app_notification_title");
            builder.setContentTitle(ctx.getString(titleId));
            builder.setContentText(notifyCache.get(0).get("text"));
            builder.setNumber(notifyCache.size());
            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            inbox.setBigContentTitle(ctx.getString(titleId));
            for (int i = 0; i < notifyCache.size(); i++) {
                inbox.addLine(notifyCache.get(i).get("text"));
            }
            builder.setStyle(inbox);
        } else {
            builder.setContentTitle(title);
            builder.setContentText(content);
        }

        try {
            setIntent(builder, ctx, pkg);
            Notification notification = builder.build();
            // Defaults are set on the built Notification rather than the builder, combining sound,
            // vibration and lights with |=.
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotificationManager.notify(id, notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Attaches the same tap and dismiss broadcasts as _getNotification. Because the action and
     * request code 0 are the same, both paths resolve to the same PendingIntents.
     */
    private static void setIntent(NotificationCompat.Builder builder, Context ctx, String pkg) throws ClassNotFoundException {

        Intent intent = new Intent(ctx, XGBroadcastReceiver.class);

        // 广播Intent
        intent.setAction("notification_clicked");
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);


        Intent intent2 = new Intent(ctx, XGBroadcastReceiver.class);
        intent2.setAction("notification_cancelled");
        PendingIntent dismissIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(dismissIntent);
    }
}
