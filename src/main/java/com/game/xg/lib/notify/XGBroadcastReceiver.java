/*
 * Handles the broadcasts behind local notifications. The alarm action set by XGAlarmManager shows
 * a notification built from the intent extras. "notification_clicked" clears XGNotification's
 * cache and starts the app's XGAppActivity, and "notification_cancelled" only clears the cache.
 * Any exception during handling, such as from a null action or missing extras, is printed and not
 * rethrown.
 */
package com.game.xg.lib.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

public class XGBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(XGLogger.Tag,"XGBroadcastReceiver "+intent.getAction());
		try{
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			int packageNameId = XGResourceUtils.getStringId(context, "app_package_name");
			if (action.equals("com.game.xg.sanguo.game_receiver")) {
				String packageName = extras.getString("packageName");
				String ticker = extras.getString("ticker");
				String title = extras.getString("title");
				String text = extras.getString("text");

				// Defaults to 0 when "flag" is missing, the same default id XGAlarmManager uses.
				int id = extras.getInt("flag");
				Log.i(XGLogger.Tag,"XGNotification.onReceive:"+text);
				XGNotification.doNotify(context, packageName, ticker, title, text, id);
			} else if (action.equals("notification_clicked")) {
				XGNotification.notifyCache.clear();
				Intent clsIntent = null;
				try {
					String activityName = context.getString(packageNameId)+".XGAppActivity";

					Log.d(XGLogger.Tag,"activityName: " + activityName);

					// A receiver is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
					// one; CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking
					// a new one.
					clsIntent = new Intent(context, Class.forName(activityName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				context.startActivity(clsIntent);
			} else if (action.equals("notification_cancelled")) {
				XGNotification.notifyCache.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
