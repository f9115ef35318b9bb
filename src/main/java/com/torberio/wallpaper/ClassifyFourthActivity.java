/*
 * Shows a category page with a header title and a tabbed ViewPager. The "name" extra becomes the
 * title, and "id" goes to CustomViewPagerClassifyFourthAdapter, which is given a page count of 3.
 * A ScrollableTabView built from tab_chess_titles1 is bound to the same pager. The activity
 * listens for page changes and forwards each selection to the tab strip and to an optional
 * MyPageChangeListener. pagerItemList holds four empty fragments that only isEnd and MyAdapter
 * read.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.CustomViewPagerClassifyFourthAdapter;
import com.torberio.wallpaper.adapter.ScrollingTabsAdapter;
import com.torberio.wallpaper.view.ScrollableTabView;

import java.util.ArrayList;

public class ClassifyFourthActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	private ViewPager viewpager;
	private MyPageChangeListener myPageChangeListener;
	private ScrollableTabView mScrollableTabView;
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	private CustomViewPagerClassifyFourthAdapter fourthAdapter;
	private ArrayList<Fragment> pagerItemList = null;
	private TextView classify_head_layout_text;
	private ImageView classify_top_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		classify_head_layout_text = (TextView) findViewById(R.id.classify_head_layout_text);
		classify_top_back = (ImageView) findViewById(R.id.classify_top_back);
		classify_top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Requires an extras bundle; a missing "id" reaches the adapter as null.
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		String id = bundle.getString("id");
		classify_head_layout_text.setText(name);
		viewpager = (ViewPager) findViewById(R.id.vp_list);
		mScrollableTabView = (ScrollableTabView) findViewById(R.id.scrollabletabview);
		pagerItemList = new ArrayList<Fragment>();
		pagerItemList.add(new Fragment());
		pagerItemList.add(new Fragment());
		pagerItemList.add(new Fragment());
		pagerItemList.add(new Fragment());
		// 3 is the page count; the tab adapter below receives the same 3 so tabs and pages line
		// up.
		fourthAdapter = new CustomViewPagerClassifyFourthAdapter(this, 3, id);
		viewpager.setAdapter(fourthAdapter);
		viewpager.setOnPageChangeListener(this);
		String[] mTitles = getResources().getStringArray(
				R.array.tab_chess_titles1);
		mScrollableTabView = (ScrollableTabView) findViewById(R.id.scrollabletabview);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(this, mTitles, 3);
		mScrollableTabView.setAdapter(mScrollingTabsAdapter);
		mScrollableTabView.setViewPage(viewpager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are dropped after the superclass teardown; isEnd must not be called
		// afterwards, since pagerItemList is then null.
		fourthAdapter = null;
		pagerItemList.clear();
		pagerItemList = null;
		mScrollableTabView = null;
		mScrollingTabsAdapter = null;

	}

	public ViewPager getViewPage() {
		return this.viewpager;
	}

	public boolean isFirst() {
		return viewpager.getCurrentItem() == 0;
	}

	public boolean isEnd() {
		// Measured against pagerItemList, which always holds four entries, not against the
		// adapter's count, so this is true only at index 3.
		return viewpager.getCurrentItem() == pagerItemList.size() - 1;
	}

	/**
	 * 设置自定义的PageChangeListener
	 * 
	 * @param listener
	 */
	public void setMyPageChangeListener(MyPageChangeListener listener) {
		this.myPageChangeListener = listener;
	}

	/**
	 * 实现ViewPager.OnPageChangeListener接口的三个方法
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("myPageChangeListener1", String.valueOf(state));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("myPageChangeListener2", String.valueOf(position));
	}

	@Override
	public void onPageSelected(int position) {
		// Both targets are optional: the external listener may never be set, and
		// mScrollableTabView is nulled in onDestroy.
		if (myPageChangeListener != null) {
			myPageChangeListener.onPageSelected(position);
		}
		if (mScrollableTabView != null) {
			mScrollableTabView.selectTab(position);
		}

	}

	/**
	 * 自定义的PageChangeListener接口，Activity若要监听页面变化，只需实现该接口即可
	 * 
	 */
	public static interface MyPageChangeListener {
		void onPageSelected(int position);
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

	/**
	 * Serves entries of pagerItemList and falls back to the first entry past its end, e.g.
	 * position 5 of four entries returns index 0.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return position < pagerItemList.size() ? pagerItemList.get(position)
					: pagerItemList.get(0);
		}

	}
}
