/*
 * Scheduling and display meet only through the broadcast intent: each alarm's intent carries id,
 * title and text as extras and an action unique to its id, and onReceive reads those extras back
 * to build the notification. The same id is the PendingIntent request code and the notification
 * id, which is how cancelAllAlert finds both the pending alarm and any notification already shown.
 */
package com.fenlaria.plane;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Local alerts for the game's scripts. The param lists alerts separated by ";", each written
 * "id,seconds,title,text": alert id (an int), seconds from now until it is due, and the
 * notification's title and text (neither may hold "," or ";"). startAllAlert schedules each one
 * with AlarmManager; when it is due this receiver shows it as a notification. cancelAllAlert
 * takes the same list (only the ids are read) and cancels each.
 */
public class AlertService extends BroadcastReceiver {
	/**
	 * One channel for all alerts, created lazily in onReceive.
	 */
	private static final String CHANNEL_ID = "game_alerts";

	public static void startAllAlert(Context context, String param) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String[] alert : parse(param)) {
			// Whole seconds become milliseconds; for example "7,3600,Hi,Text" fires 3,600,000 ms
			// after now. A non-numeric seconds or id field throws NumberFormatException, and the
			// entries after it are not scheduled.
			long due = System.currentTimeMillis() + Long.parseLong(alert[1].trim()) * 1000L;
			Intent intent = alertIntent(context, alert[0])
					.putExtra("title", alert[2]).putExtra("text", alert[3]);
			// Scheduling an id again matches the same PendingIntent, so the new title, text and
			// time replace the earlier alarm.
			am.set(AlarmManager.RTC_WAKEUP, due, PendingIntent.getBroadcast(context,
					Integer.parseInt(alert[0].trim()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
	}

	public static void cancelAllAlert(Context context, String param) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String[] alert : parse(param)) {
			int id = Integer.parseInt(alert[0].trim());
			// Rebuilds an intent with the same component and action so the matching PendingIntent
			// is found; extras play no part in that match.
			am.cancel(PendingIntent.getBroadcast(context, id, alertIntent(context, alert[0]),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			// Also removes the notification if the alert has already fired.
			nm.cancel(id);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists has no effect, so this runs on every alert.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alerts",
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("text"))
				.setAutoCancel(true)
				.build();
		// The id extra holds the untrimmed text, so it is trimmed here before parsing.
		nm.notify(Integer.parseInt(intent.getStringExtra("id").trim()), notification);
	}

	private static Intent alertIntent(Context context, String id) {
		// The action carries the trimmed id, so two ids give distinct PendingIntents even when the
		// request codes alone would not tell them apart.
		return new Intent(context, AlertService.class).setAction("alert." + id.trim()).putExtra("id", id);
	}

	private static java.util.List<String[]> parse(String param) {
		java.util.List<String[]> alerts = new java.util.ArrayList<String[]>();
		if (!TextUtils.isEmpty(param)) {
			for (String entry : param.split(";")) {
				if (entry.trim().length() > 0) {
					// Appending ",,," pads short entries so parts[1] to parts[3] always exist. For
					// example "9,60,Hi" becomes ["9","60","Hi","","",""], giving empty text, and
					// "5" gets seconds "0".
					String[] parts = (entry + ",,,").split(",", -1);
					alerts.add(new String[] {parts[0], parts[1].isEmpty() ? "0" : parts[1], parts[2], parts[3]});
				}
			}
		}
		return alerts;
	}
}
