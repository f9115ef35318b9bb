/*
 * Builds the dialog's content in code: a vertical layout of rows, four colour views to a row, with
 * the caller's initial colour first and then a fixed palette. Each view's click handler passes its
 * own colour to the listener given at construction and then dismisses the dialog. The listener is
 * required, because a tap calls it directly.
 */
package com.torberio.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 颜色选择对话框: a grid of colour swatches, the initial colour first. A tap passes the swatch's
 * colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	private static final int[] COLORS = { 0xffffffff, 0xff000000, 0xffff0000, 0xffff8800,
			0xffffff00, 0xff00cc00, 0xff00cccc, 0xff0000ff, 0xff8800ff, 0xffff66cc,
			0xff888888 };
	private int mInitialColor;
	private String mTitle;
	private OnColorChangedListener mListener;

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		mInitialColor = initialColor;
		mTitle = title;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no title the title bar is removed. That window feature has to be requested before
		// super.onCreate and setContentView add content.
		if (mTitle == null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(mTitle);
		}
		super.onCreate(savedInstanceState);
		// 48 dp converted to pixels, e.g. 96 at density 2.0. The margins below are raw pixels.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		// The loop runs one step past the palette because step 0 is the initial colour. Eleven
		// palette colours plus that one make 12 swatches, and new rows open at i = 0, 4 and 8,
		// giving 3 rows. Step 0 always opens the first row, so row is set before anything is added
		// to it.
		for (int i = 0; i <= COLORS.length; i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			// Copied into a final local for the click handler, so each swatch reports its own
			// colour and not the last one built.
			final int color = i == 0 ? mInitialColor : COLORS[i - 1];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			row.addView(swatch, params);
		}
		setContentView(grid);
	}
}
