/*
 * Hides a header inflated at construction behind a top padding equal to minus its height, and
 * reveals it by raising that padding as the finger drags down. onTouchEvent drives a four-state
 * machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING), and changeHeaderView redraws
 * the header for each state. A pull can only start while the static firstItemIndex is 0. Once
 * onRefresh fires, all pull handling stops until the host calls onRefreshComplete.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberio.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView。列表头 head 平时藏在顶部之上；在第一行时往下拉把它拉出来，
 * 拉过它的高度后松手就调用 OnRefreshListener.onRefresh，宿主取完数据后调 onRefreshComplete 收起。
 */
public class MyListView extends ListView {

	/** 第一个可见行，由宿主自己的 OnScrollListener 写入；只有为 0 时才能下拉。 */
	public static int firstItemIndex = 0;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部露出距离的比例
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init. The pull distance is compared against
	 * it.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * Set once the start point of a pull has been recorded in the current gesture.
	 */
	private boolean isRecorded = false;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with no size limit before any layout, so its natural height is known. A top
		// padding of minus that height hides it exactly.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header, so it takes no item clicks.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, or while a refresh is running, events go straight to ListView.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches the top during a move, the pull starts from that point and
				// not from the down position.
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded) {
					// Example with a 60-pixel header: a 130-pixel drag gives pull 65, which is
					// RELEASE_TO_REFRESH with top padding 5. A 60-pixel drag gives pull 30, which
					// is PULL_TO_REFRESH with padding -30. Dragging above the start gives DONE.
					int pull = (y - startY) / RATIO;
					int newState = pull >= headContentHeight ? RELEASE_TO_REFRESH
							: (pull > 0 ? PULL_TO_REFRESH : DONE);
					if (newState != state) {
						// The arrow turns up on entering RELEASE_TO_REFRESH and back down on
						// leaving it. Other state changes leave it alone.
						boolean back = state == RELEASE_TO_REFRESH;
						state = newState;
						changeHeaderView();
						if (back || state == RELEASE_TO_REFRESH) {
							turnArrow(state == RELEASE_TO_REFRESH);
						}
					}
					// While the header shows, the move is consumed so the list does not scroll,
					// and setSelection(0) keeps the top in place. In DONE the move falls through
					// to normal scrolling.
					if (state != DONE) {
						headView.setPadding(0, pull - headContentHeight, 0, 0);
						setSelection(0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				// Releasing past the header height starts a refresh. Releasing short of it hides
				// the header again.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void turnArrow(boolean up) {
		// Rotates about the image centre over 250 ms. fillAfter holds the end angle until
		// changeHeaderView clears the animation.
		RotateAnimation animation = up ? new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f) : new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		arrowImageView.startAnimation(animation);
	}

	// 按状态设置列表头
	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.refresh_release_text);
			break;
		case PULL_TO_REFRESH:
			tipsTextView.setText(R.string.refresh_down_text);
			break;
		case REFRESHING:
			// Zero padding shows the whole header during a refresh. The PULL and RELEASE cases set
			// only text, because onTouchEvent sets their padding.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing_text);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.refresh_down_text);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Has to be called on the UI thread to leave REFRESHING. It stamps the current time in the
	 * default locale and hides the header.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.last_updated_text,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		changeHeaderView();
	}
}
