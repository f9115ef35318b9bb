/*
 * Builds one tab view per position for the tab bar: each call inflates R.layout.tabs as a
 * TextView, titles it from titles and gives it a fixed share of the display width.
 */
package com.torberio.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.wallpaper.R;

/**
 * 标签栏的适配器: 每个标签显示titles中对应的标题, count个标签平分屏幕宽度.
 */
public class ScrollingTabsAdapter implements TabAdapter {

	private Activity activity;
	private String[] titles;
	private int count;

	public ScrollingTabsAdapter(Activity activity, String[] titles, int count) {
		this.activity = activity;
		this.titles = titles;
		this.count = count;
	}

	@Override
	public View getView(int position) {
		TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.tabs, null);
		tab.setText(titles[position]);
		// Integer division of the display width, e.g. 1080 px over 4 tabs gives 270 px each; count
		// must be above zero and position below titles.length.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth() / count;
		tab.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		return tab;
	}
}
