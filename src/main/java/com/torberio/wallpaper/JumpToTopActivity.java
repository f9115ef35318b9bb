/*
 * Shows a full-screen hint image that is closed by one tap. The caller passes an int extra "from"
 * that selects which drawable is drawn; any other value falls back to a generic image. A click
 * anywhere on the root layout finishes the activity.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class JumpToTopActivity extends Activity {

	// 取值用于"from"参数,决定显示哪张提示图
	public static final int JUMP = 0;
	public static final int HOT = 1;
	public static final int TUKU = 2;
	public static final int BIG_IMAGE = 3;

	/**
	 * DELETE_ALL is one more accepted "from" value, handled like the four above.
	 */
	public static final int DELETE_ALL = 4;

	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jump_to_top);
		
		mImageView = (ImageView) findViewById(R.id.jump_imageview);
		
		Intent intent = this.getIntent();
		// A missing "from" extra reads as -1. That matches no case, so the default image is shown.
		int from = intent.getIntExtra("from", -1);
		
		// For example, from = 2 (TUKU) shows tukutishi, while from = 7 or -1 goes to the default
		// branch and shows jump_to_top_other.
		switch (from){
		case JUMP:
			mImageView.setBackgroundResource(R.drawable.jump_to_top);
			break;
		case HOT:
			mImageView.setBackgroundResource(R.drawable.hotpicestishi);
			break;
		case TUKU:
			mImageView.setBackgroundResource(R.drawable.tukutishi);
			break;
		case BIG_IMAGE:
			mImageView.setBackgroundResource(R.drawable.textview_change);
			break;
		case DELETE_ALL:
			mImageView.setBackgroundResource(R.drawable.delete_all_mengban);
			break;
		default:
			mImageView.setBackgroundResource(R.drawable.jump_to_top_other);
			break;
		}
		
		// The whole layout is the tap target, so touching anywhere dismisses the hint rather than
		// a specific button.
		LinearLayout jumpTopLayout = (LinearLayout) findViewById(R.id.jumpTopLayout);

		jumpTopLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		// The analytics session is paused before super, matching the order used in the other
		// activities.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
