package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Replacement for the XListView library: a ListView that calls onRefresh when pulled down at the top
 * and onLoadMore when its end is reached while loading more is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mFooterText;
	private int mRefreshHeight;
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mPullLoadEnable;
	private boolean mLoading;
	// Item count when onLoadMore was last called, so an unchanged list does not ask again.
	private int mLoadCount = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(GONE);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * The header snaps to zero height at once here, whereas the library's stopRefresh scrolls it
	 * back with an animation.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		mHeaderText.getLayoutParams().height = Math.max(height, 0);
		mHeaderText.requestLayout();
		if (!mRefreshing) {
			mHeaderText.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderText.getLayoutParams().height;
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && mHeaderText.getLayoutParams().height > 0) {
				if (mHeaderText.getLayoutParams().height > mRefreshHeight && mListener != null) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (mPullLoadEnable && !mLoading && mListener != null && hasItems
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLoadCount) {
			mLoading = true;
			mLoadCount = totalItemCount;
			mFooterText.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
