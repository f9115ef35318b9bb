package com.torberio.wallpaper.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

	private static void drag(MyListView list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int y = fromY; y <= toY; y += 10) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void pullingTheHeaderFullyOutAtTheTopRefreshes() {
		MyListView list = new MyListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		final int[] refreshes = {0};
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		MyListView.firstItemIndex = 0;

		drag(list, 10, 20); // a short pull springs back
		assertEquals(0, refreshes[0]);

		drag(list, 10, 300); // past the header's height: released to refresh
		assertEquals(1, refreshes[0]);
		drag(list, 10, 300); // no second refresh while one runs
		assertEquals(1, refreshes[0]);

		list.onRefreshComplete();
		MyListView.firstItemIndex = 3; // not at the top: no pull
		drag(list, 10, 300);
		assertEquals(1, refreshes[0]);
		MyListView.firstItemIndex = 0;
		drag(list, 10, 300);
		assertEquals(2, refreshes[0]);
	}
}
