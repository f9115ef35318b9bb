/*
 * Supplies the tabs of an album's pager. Positions 0 to 2 show the images for the album id with
 * the keys "latest", "random" and "hot". Position 3 shows a ClassifySecondView filled with the
 * sub-album list and map given to the constructor. The caller sets the page count, so a count of 3
 * leaves out the sub-album page. Each built page is added to the container and doubles as its key,
 * which is compared by identity and removed in destroyItem.
 */
package com.torberio.wallpaper.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.view.AlbumImageView;
import com.torberio.wallpaper.view.AlbumImageViewHot;
import com.torberio.wallpaper.view.ClassifySecondView;

import java.util.HashMap;
import java.util.List;

public class CustomViewPagerClassifyAdapter extends PagerAdapter {
    private Activity mActivity;

    private AlbumImageView albumImageView;
    private AlbumImageViewHot albumImageViewHot;
    private ClassifySecondView classifySecondView;

    private String id;

    private int count;

    /**
     * Public sub-album list, handed to the fourth page each time that page is built.
     */
    public List<AlbumBean> albumBeanList;
    private HashMap<String, List<AlbumBean>> subAlbumListMap;

    // 进度条对话框
    private ProgressDialog waitDialog = null;

    public CustomViewPagerClassifyAdapter(Activity mActivity, int count, List<AlbumBean> subAlbumList,
                                          HashMap<String, List<AlbumBean>> subAlbumListMap, String id) {
        super();
        this.mActivity = mActivity;
        this.count = count;
        this.albumBeanList = subAlbumList;
        this.subAlbumListMap = subAlbumListMap;
        this.id = id;
    }

    public Object instantiateItem(ViewGroup container, int position) {


        Context context = container.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // A new progress dialog per page, passed to the first three pages; the field keeps only
        // the latest one.
        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage("正在获取美图......");

        // Positions 0 and 2 share the album_image_view layout and differ only in the key; position
        // 1 uses the separate hot layout with "random".
        if (position == 0) {
            view = inflater.inflate(R.layout.album_image_view, null);
            albumImageView = (AlbumImageView) view.findViewById(R.id.mainListAlbumImage);
            albumImageView.showView(waitDialog, id, "latest", true);
        } else if (position == 1) {
            view = inflater.inflate(R.layout.album_image_view_hot, null);
            albumImageViewHot = (AlbumImageViewHot) view.findViewById(R.id.mainListAlbumImage);
            albumImageViewHot.showView(waitDialog, id, "random", true);
        } else if (position == 2) {
            view = inflater.inflate(R.layout.album_image_view, null);
            albumImageView = (AlbumImageView) view.findViewById(R.id.mainListAlbumImage);
            albumImageView.showView(waitDialog, id, "hot", true);
        } else if (position == 3) {
            view = inflater.inflate(R.layout.pager, null);
            classifySecondView = (ClassifySecondView) view.findViewById(R.id.classifySecondView);
            classifySecondView.setAlbumBeanList(albumBeanList, subAlbumListMap);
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
        // Page count chosen by the caller; instantiateItem lays out positions 0 to 3.
        return count;
    }


}
