/*
 * Supplies the four pages of the main ViewPager. Each position inflates its own layout, looks up
 * the custom view inside it and calls its showView. Every page gets a new progress dialog, and the
 * hot and album pages also receive the albumClickHandler field. The page view is added to the
 * container and returned as its own key, which isViewFromObject checks by identity and destroyItem
 * removes. Building the fourth page first shuts down the shared scheduled executor held in
 * Configuration.
 */
package com.torberio.wallpaper.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.view.AlbumListView;
import com.torberio.wallpaper.view.DailyImageView;
import com.torberio.wallpaper.view.HomePageView;
import com.torberio.wallpaper.view.HottopicsView;

public class CustomViewPagerAdapter extends PagerAdapter {

    private Activity mActivity;

    private DailyImageView dailyImageView = null;
    private HottopicsView hottopicsView = null;
    private AlbumListView albumListView = null;
    private HomePageView homePageView = null;

    private Handler albumClickHandler;

    // 进度条对话框
    private ProgressDialog waitDialog = null;

    public CustomViewPagerAdapter(Activity mActivity) {
        super();
        this.mActivity = mActivity;
    }

    /**
     * Last position passed to instantiateItem; the pager builds neighbouring pages ahead of time,
     * so this can differ from the page on screen.
     */
    public int lastBuiltPosition;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        lastBuiltPosition = position;
        Log.e("position", "" + position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // A new dialog is made for every page, and the field keeps only the latest one.
        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage("正在获取美图......");

        if (position == 0) {
            view = inflater.inflate(R.layout.home_page_view, null);
            homePageView = (HomePageView) view.findViewById(R.id.my_scroll_view);
            homePageView.showView();
        } else if (position == 1) {
            view = inflater.inflate(R.layout.main_daily, null);
            dailyImageView = (DailyImageView) view.findViewById(R.id.mainListDailyImage);
            dailyImageView.showView(waitDialog);
        } else if (position == 2) {
            view = inflater.inflate(R.layout.main_hot, null);
            hottopicsView = (HottopicsView) view.findViewById(R.id.mainhottopicsview);
            hottopicsView.showView(waitDialog, albumClickHandler);
        } else if (position == 3) {
            // Any exception thrown by the shutdown is printed, and the page is still built.
            try {
                Configuration.scheduledExecutorService.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            view = inflater.inflate(R.layout.main_sort, null);
            albumListView = (AlbumListView) view.findViewById(R.id.mainListAlbumList);
            albumListView.showView(waitDialog, albumClickHandler);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public int getCount() {
        // Fixed at four, matching positions 0 to 3 handled in instantiateItem.
        return 4;
    }

}
