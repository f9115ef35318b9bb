/*
 * Shows a user center screen with the current user's name and avatar, both read from the static
 * Configuration state, and six square tiles, each one a TextView. onClick maps the tapped tile's
 * id to an intent for another screen and passes the extras that screen reads. Leaving the screen
 * finishes it with a slide-right animation.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.fragment.ChessFragment;
import com.torberio.wallpaper.fragment.LeftFragment;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;

public class CenterActivity extends Activity implements View.OnClickListener {

	private ImageView iconImage;
	private TextView nameText;
	private TextView bzText;
	private TextView scText;
	private TextView tzText;
	private TextView dyText;
	private TextView tczText;
	private TextView moreText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center);

		initView();

	}

	private void initView() {
		iconImage = (ImageView) findViewById(R.id.center_iconImage);
		nameText = (TextView) findViewById(R.id.center_nameText);
		bzText = (TextView) findViewById(R.id.center_bzText);
		scText = (TextView) findViewById(R.id.center_scText);
		tzText = (TextView) findViewById(R.id.center_tzText);
		dyText = (TextView) findViewById(R.id.center_dyText);
		tczText = (TextView) findViewById(R.id.center_tczText);
		moreText = (TextView) findViewById(R.id.center_moreText);

		nameText.setText(Configuration.userName);
		iconImage.setImageBitmap(Configuration.bitmap);

		// Both sides get the same value, so each tile is square: half the screen width minus
		// Util.setIPx(this, 35). For example, if screenWidth is 1080 and setIPx returns 105, each
		// side is 540 - 105 = 435. All six tiles share this one params object.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Configuration.screenWidth / 2 - Util.setIPx(this, 35),
				Configuration.screenWidth / 2 - Util.setIPx(this, 35));

		bzText.setLayoutParams(params);
		scText.setLayoutParams(params);
		tzText.setLayoutParams(params);
		dyText.setLayoutParams(params);
		tczText.setLayoutParams(params);
		moreText.setLayoutParams(params);

		// moreText also gets this listener, but onClick has no case for its id, so tapping it does
		// nothing.
		bzText.setOnClickListener(this);
		scText.setOnClickListener(this);
		tzText.setOnClickListener(this);
		dyText.setOnClickListener(this);
		tczText.setOnClickListener(this);
		moreText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		Bundle bundle;
		switch (view.getId()) {
		case R.id.center_bzText:
			intent = new Intent();
			intent.setClass(this, EnshrineActivity.class);
			startActivity(intent);
			break;
		case R.id.center_scText:
			intent = new Intent();
			intent.setClass(this, HotTopicsImageViewActivity.class);
			// The uid is turned into a string and sent as list_id; the favourites and subscription
			// screens receive the same three keys.
			intent.putExtra("list_id", Configuration.uid + "");
			intent.putExtra("title", "我的收藏");
			intent.putExtra("isRank", true);
			startActivity(intent);
			break;
		case R.id.center_tzText:
			intent = new Intent(this, CommunityActivity.class);
			bundle = new Bundle();
			bundle.putString("type", "getuserpostings");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.center_dyText:
			// Hides the update markers held in static fields of LeftFragment and ChessFragment
			// before opening subscriptions; both fields must already be assigned or this throws.
			LeftFragment.updateImage.setVisibility(View.INVISIBLE);
			ChessFragment.updateImage.setVisibility(View.INVISIBLE);
			intent = new Intent();
			intent.setClass(this, DingYueActivity.class);
			intent.putExtra("list_id", Configuration.uid + "");
			intent.putExtra("title", "我的订阅");
			intent.putExtra("isRank", true);
			startActivity(intent);
			break;
		case R.id.center_tczText:
			intent = new Intent(this, CommunityActivity.class);
			bundle = new Bundle();
			bundle.putString("type", "getuserfavorite");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Called after finish so the exit uses the right-slide animation pair instead of the
		// default transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
