/*
 * Sets both statics before starting EnshrineActivity, then finishes at once. The request reaches
 * later screens only through the static bundle and the MainActivity.wx flag.
 */
package com.torberio.wallpaper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torberio.wallpaper.EnshrineActivity;
import com.torberio.wallpaper.MainActivity;

/**
 * 微信来要图片时打开：记下请求（bundle，LocalImageView 回复时读它的 transaction），
 * 然后打开已保存的壁纸，点一张就回给微信。
 */
public class WXEntryActivity extends Activity {

	public static Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		MainActivity.wx = true;
		startActivity(new Intent(this, EnshrineActivity.class));
		finish();
	}
}
