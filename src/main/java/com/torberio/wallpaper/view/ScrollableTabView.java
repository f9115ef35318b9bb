/*
 * Builds a strip of tab views inside one horizontal LinearLayout, one tab per page of a ViewPager.
 * Tabs are built once both the TabAdapter and the pager are set, in either order, and are rebuilt
 * whenever either setter runs again with both present. Tapping a tab moves the pager. selectTab
 * marks exactly one tab selected and scrolls it to the centre.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torberio.wallpaper.adapter.TabAdapter;

/**
 * 可横向滚动的标签栏: 每页一个标签, 点击标签切换ViewPager的页面. 页面切换时由宿主调用selectTab,
 * 本控件不占用ViewPager的页面监听.
 */
public class ScrollableTabView extends HorizontalScrollView {

	/**
	 * The scroll view's only child. Tabs are added in page order, so child index i is page i.
	 */
	private LinearLayout mContainer;
	private TabAdapter mAdapter;
	private ViewPager mPager;

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabAdapter adapter) {
		mAdapter = adapter;
		if (mPager != null && mAdapter != null) {
			initTabs();
		}
	}

	public void setViewPage(ViewPager pager) {
		mPager = pager;
		if (mPager != null && mAdapter != null) {
			initTabs();
		}
	}

	private void initTabs() {
		mContainer.removeAllViews();
		// The count comes from the pager's own adapter, not from the TabAdapter, so the pager must
		// already have an adapter when either setter triggers this.
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View tab = mAdapter.getView(i);
			mContainer.addView(tab);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
		// Marks the pager's current page right after a rebuild, because the new tabs start with no
		// selection.
		selectTab(mPager.getCurrentItem());
	}

	/**
	 * 选中第position个标签并滚动到可见处
	 */
	public void selectTab(int position) {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setSelected(i == position);
		}
		final View selected = mContainer.getChildAt(position);
		if (selected != null) {
			// Posted so the scroll reads laid-out positions. Just after initTabs the new tabs are
			// not measured yet, so getLeft and getWidth would still be 0.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. For example, a 100px tab at left 500 in a 300px-wide view
					// scrolls to 500 - (300 - 100) / 2 = 400. smoothScrollTo clamps results
					// outside the scrollable range.
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}
}
