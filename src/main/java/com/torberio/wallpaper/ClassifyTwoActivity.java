/*
 * Shows a category screen whose pages come from CustomViewPagerClassifyAdapter, built from the
 * launching intent's extras, with a ScrollableTabView of titles bound to the same ViewPager. The
 * album list, the sub-list map, the page count "a" and the id all come from the intent. Each page
 * change reaches onPageSelected, which passes the position to an optional MyPageChangeListener and
 * moves the tab strip's selection. pagerItemList holds four empty fragments; isEnd and the inner
 * MyAdapter use them, but the pager's pages do not. onPause and onResume report each visit to the
 * analytics agent.
 */
package com.torberio.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.CustomViewPagerClassifyAdapter;
import com.torberio.wallpaper.adapter.ScrollingTabsAdapter;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.view.ScrollableTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class ClassifyTwoActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	private ArrayList<Fragment> pagerItemList = null;
	private CustomViewPagerClassifyAdapter customViewPagerClassifyAdapter;

	/*
	 * viewpage
	 */
	private ViewPager mPager;
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	private ScrollableTabView mScrollableTabView;
	private TextView classify_head_layout_text;
	private ImageView classify_top_back;

	/*
	 * filter view
	 */
	public static RelativeLayout homePageView;

	/*
	 * hot rank filter
	 */
	public static LinearLayout hotRankView;
	/*
	 * 获取list数据
	 */
	private HashMap<String, List<AlbumBean>> albumSubListMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);

		/*
		 * 跟viewpager相关
		 */
		mPager = (ViewPager) findViewById(R.id.vp_list);
		/*
		 * 头部布局关联图形
		 */
		classify_head_layout_text = (TextView) findViewById(R.id.classify_head_layout_text);
		classify_top_back = (ImageView) findViewById(R.id.classify_top_back);

		classify_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The intent must carry extras, or getExtras returns null and the next read throws.
		// "albumBeanList" and "hashmap2" are read as serialized values and cast without a check,
		// so their types must match these casts.
		Bundle bundle = getIntent().getExtras();
		// 获取leftListView的
		List<AlbumBean> albumBeanList = (List<AlbumBean>) bundle
				.getSerializable("albumBeanList");
		// 获取twoListView的序列化数据
		albumSubListMap = (HashMap<String, List<AlbumBean>>) bundle
				.getSerializable("hashmap2");
		// 获取参数a
		int pageCount = bundle.getInt("a");

		// 获取name
		String name = bundle.getString("name");

		// 获取id
		String id = bundle.getString("id");

		// 赋值
		classify_head_layout_text.setText(name);

		customViewPagerClassifyAdapter = new CustomViewPagerClassifyAdapter(
				this, pageCount, albumBeanList, albumSubListMap, id);
		mPager.setAdapter(customViewPagerClassifyAdapter);

		// An id of "1410", after trimming, opens the screen on the fourth page (index 3) instead
		// of the first. This runs after setAdapter, so the pager already knows how many pages it
		// has.
		if (id.trim().equals("1410")) {
			mPager.setCurrentItem(3);
		}
		// Only the count of these placeholders is used: isEnd treats index 3 as the last page
		// whatever pageCount is, and MyAdapter serves exactly these four.
		pagerItemList = new ArrayList<Fragment>();
		pagerItemList.add(new Fragment());
		pagerItemList.add(new Fragment());
		pagerItemList.add(new Fragment());
		pagerItemList.add(new Fragment());

		// The listener is set before mScrollableTabView is assigned, which is why onPageSelected
		// checks it for null.
		mPager.setOnPageChangeListener(this);
		String[] mTitles = getResources().getStringArray(R.array.tab_chess_titles1);
		mScrollableTabView = (ScrollableTabView) findViewById(R.id.scrollabletabview);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(this, mTitles,pageCount);
		mScrollableTabView.setAdapter(mScrollingTabsAdapter);
		mScrollableTabView.setViewPage(mPager);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (customViewPagerClassifyAdapter != null)
			customViewPagerClassifyAdapter = null;
		// After this point pagerItemList is null, so isEnd and MyAdapter must not be called once
		// the activity is destroyed.
		pagerItemList.clear();
		pagerItemList = null;
		mScrollableTabView = null;
		mScrollingTabsAdapter = null;
	}

	public ViewPager getViewPage() {
		return mPager;
	}

	public boolean isFirst() {
		return mPager.getCurrentItem() == 0;
	}

	public boolean isEnd() {
		// With four placeholders this is true only when the current item is 3.
		return mPager.getCurrentItem() == pagerItemList.size() - 1;
	}

	private MyPageChangeListener myPageChangeListener;

	/**
	 * Passing null removes the callback; onPageSelected checks for null before each call.
	 */
	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	/**
	 * Receives each selected page index from onPageSelected, before the tab strip is updated.
	 */
	public interface MyPageChangeListener {
		public void onPageSelected(int pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("myPageChangeListener1", state + "");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("myPageChangeListener2", position + "");
	}

	/**
	 * Selecting page 2, for example, first calls myPageChangeListener.onPageSelected(2) if one is
	 * set, then selectTab(2) on the tab strip.
	 */
	@Override
	public void onPageSelected(int position) {
		if (myPageChangeListener != null)
			myPageChangeListener.onPageSelected(position);
		if (mScrollableTabView != null)
			mScrollableTabView.selectTab(position);
	}

	/**
	 * Serves the placeholder fragments by index; a position past the end falls back to the first
	 * fragment instead of throwing.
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
			if (position < pagerItemList.size()) {
				return pagerItemList.get(position);
			} else
				return pagerItemList.get(0);
		}
	}

	@Override
	protected void onPause() {
		// The analytics agent is told of the pause before the platform call, and of the resume in
		// onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
