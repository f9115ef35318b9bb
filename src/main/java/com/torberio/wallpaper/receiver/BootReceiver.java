/*
 * Starts ShakeToChangeWallpaperService when this receiver gets a broadcast, but only if the
 * service state saved in MySharedPreferencesEdit is true; otherwise it does nothing.
 */
package com.torberio.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.service.ShakeToChangeWallpaperService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {


		boolean servicestate = MySharedPreferencesEdit.getInstance(context).getServiceState();
		if(servicestate){
			Intent serviceIntent=new Intent(context, ShakeToChangeWallpaperService.class);
			context.startService(serviceIntent);
		}

	}

}
