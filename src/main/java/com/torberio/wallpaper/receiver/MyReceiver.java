/*
 * Handles JPush broadcasts. For an opened notification it reports the open and launches
 * WelcomeActivity with the same extras. For a received notification it reads "tid" from the JSON
 * extras and writes it to the database.
 */
package com.torberio.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.torberio.wallpaper.WelcomeActivity;
import com.torberio.wallpaper.sqlite.MysqliteUtils;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
			Intent i = new Intent(context, WelcomeActivity.class); // 自定义打开的界面
			i.putExtras(bundle);
			// Required when an activity is started from a receiver's context, which is not an
			// Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// Runs before the write so that writeNewsToSql has its table to write to.
			MysqliteUtils.setTable(context);
			try {
				// A missing extra, invalid JSON or a missing "tid" key all land in the catch, and
				// then nothing is stored.
				String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA)
						.trim();
				JSONObject json = new JSONObject(extraJson);
				String tid = json.getString("tid");
				MysqliteUtils.writeNewsToSql(tid, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
