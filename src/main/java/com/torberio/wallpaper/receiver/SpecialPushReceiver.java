package com.torberio.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

/**
 * Takes no action on any broadcast. notificationStateFile names .DailyNotificationState at the external storage
 * root.
 */
public class SpecialPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	private File notificationStateFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),".DailyNotificationState");
	
	Calendar cal;
}
