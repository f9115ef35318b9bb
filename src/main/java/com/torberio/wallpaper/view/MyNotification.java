/*
 * Posts a notification built from the image file, description and date given at construction.
 * Tapping it starts StartActivity with the dailyNotificationClick extra set and removes the
 * notification.
 */
package com.torberio.wallpaper.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.StartActivity;

/**
 * 每日壁纸通知: 显示当天壁纸的缩略图和描述, 点击打开应用.
 */
public class MyNotification {

	/**
	 * Fixed id, so each call to notif replaces the notification posted before it.
	 */
	public static final int NOTIFICATION_ID = 1001;

	private Context context;
	private String imagePath;
	private String desc;
	private String date;

	public MyNotification(Context context, String imagePath, String desc, String date) {
		this.context = context;
		this.imagePath = imagePath;
		this.desc = desc;
		this.date = date;
	}

	public void notif() {
		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("dailyNotificationClick", true);
		// Needed to start an activity from a context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeFile(imagePath))
				.setContentTitle(context.getString(R.string.daily_notification_title) + " " + date)
				.setContentText(desc)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
