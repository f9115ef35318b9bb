/*
 * Shows a title-less prompt with two buttons. The cancel button stops the
 * shake-to-change-wallpaper service, records the service as off in shared preferences, and closes
 * the screen. The sure button only closes it. Pause and resume are reported to Umeng analytics.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.service.ShakeToChangeWallpaperService;

public class HintActivity extends Activity {
	private Context context = null;
	private Button sureButton = null;
	private Button cancelButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The context is kept in a field so the anonymous click listeners below can pass it to the
		// Intent and the preferences helper.
		this.context = this;
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hint);
		// getView must run before setViewListener, because the listeners are attached to the
		// button fields it fills.
		getView();
		setViewListener();
	}
	private void setViewListener() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,
						ShakeToChangeWallpaperService.class);
				stopService(mIntent);
				// The stored state is set to false so it agrees with the service that was just
				// stopped.
				MySharedPreferencesEdit.getInstance(context)
						.setServiceState(false);
				finish();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getView() {
		sureButton = (Button)findViewById(R.id.sure_button);
		cancelButton = (Button)findViewById(R.id.cancel_button);
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
