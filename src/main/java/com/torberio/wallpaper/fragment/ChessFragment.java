/*
 * Builds the main screen's center: a header with a menu button and update icon, a ViewPager of
 * pages from CustomViewPagerAdapter, and a tab bar bound to that pager. Page changes reach
 * onPageSelected, which forwards them to an optional MyPageChangeListener and moves the tab
 * highlight. The pager, icon and header are also published in static fields, so other classes
 * reach the views of the last created instance.
 */
package com.torberio.wallpaper.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.wallpaper.MainActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.CustomViewPagerAdapter;
import com.torberio.wallpaper.adapter.ScrollingTabsAdapter;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.view.ScrollableTabView;

/**
 * 主界面中间的Fragment: 头部, 标签栏和四个页面(首页, 每日, 热门, 分类)的ViewPager.
 */
@SuppressLint("ValidFragment")
public class ChessFragment extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * Overwritten by each onCreateView, so it refers to the most recently built pager; isFirst and
	 * isEnd read it too.
	 */
	public static ViewPager mPager;
	public static ImageView updateImage;// 订阅更新图标
	public static View headLayout;

	private Activity activity;
	private CustomViewPagerAdapter customViewPagerAdapter;
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	private ScrollableTabView mScrollableTabView;
	private MyPageChangeListener myPageChangeListener;

	public ChessFragment() {
	}

	/**
	 * The no-argument constructor leaves activity null; onCreateView then falls back to
	 * getActivity(), so both paths work.
	 */
	public ChessFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (activity == null) {
			activity = getActivity();
		}
		View view = inflater.inflate(R.layout.view_pager, null);
		headLayout = view.findViewById(R.id.head_layout);
		view.findViewById(R.id.head_layout_showLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity) activity).showLeft();
					}
				});
		updateImage = (ImageView) view.findViewById(R.id.head_layout_updateImage);
		// The icon shows only when updateHotIDList has entries; null and empty both hide it while
		// it keeps its space.
		if (Configuration.updateHotIDList == null
				|| Configuration.updateHotIDList.size() == 0) {
			updateImage.setVisibility(View.INVISIBLE);
		} else {
			updateImage.setVisibility(View.VISIBLE);
		}

		mPager = (ViewPager) view.findViewById(R.id.view_pager_view);
		customViewPagerAdapter = new CustomViewPagerAdapter(activity);
		mPager.setAdapter(customViewPagerAdapter);
		mPager.setOnPageChangeListener(this);
		// 从推送进入时打开推送所指的页面
		if (Configuration.isPush.equals("day")) {
			// Configuration.isPush must not be null; values other than day and hot leave the pager
			// on page 0.
			mPager.setCurrentItem(1);
		} else if (Configuration.isPush.equals("hot")) {
			mPager.setCurrentItem(2);
		}

		String[] titles = getResources().getStringArray(R.array.tab_chess_titles);
		mScrollableTabView = (ScrollableTabView) view.findViewById(R.id.scrollabletabview);
		// 4 splits the display width into four tabs, one per page.
		mScrollingTabsAdapter = new ScrollingTabsAdapter(activity, titles, 4);
		mScrollableTabView.setAdapter(mScrollingTabsAdapter);
		mScrollableTabView.setViewPage(mPager);
		return view;
	}

	public ViewPager getViewPage() {
		return mPager;
	}

	public boolean isFirst() {
		return mPager.getCurrentItem() == 0;
	}

	public boolean isEnd() {
		// The last page index is count - 1, e.g. 3 for four pages.
		return mPager.getCurrentItem() == customViewPagerAdapter.getCount() - 1;
	}

	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	public interface MyPageChangeListener {
		public void onPageSelected(int position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (myPageChangeListener != null)
			myPageChangeListener.onPageSelected(position);
		// The tab view is assigned only near the end of onCreateView, so selections before that
		// skip it.
		if (mScrollableTabView != null)
			mScrollableTabView.selectTab(position);
	}
}
