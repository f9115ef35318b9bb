/*
 * Shows one album's images in a list that pages in 30 at a time, with the images of the album
 * fetched on a background thread. showView wires the scroll listener, builds the main-thread
 * handler, shows the wait dialog and starts the fetch. The fetch stores the whole result in the
 * static albumMap and posts a success message with start 0. loadViewData then shows a longer
 * prefix of that cached list. Scrolling to the bottom and tapping the footer both post the same
 * message with the current shownCount, so each one grows the prefix by one page.
 */
package com.torberio.wallpaper.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.AlbumImageAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.StatUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlbumImageViewHot extends RelativeLayout {

    /**
     * Mode values a caller may pass to showView, which forwards the mode unchanged to DataFetcher.
     */
    public static final String HOT = "hot";
    public static final String NEW = "latest";
    public static final String RANDOM = "random";
    Handler handler;
    String albumId = null;
    /**
     * Length of the prefix now shown; it is sent as the start of the next page request.
     */
    int shownCount = 0;
    AlbumImageAdapter albumImageAdapter;
    RelativeLayout footer;
    /**
     * One-shot flag: the first load after an update starts again from the top.
     */
    private boolean haveUpdate = false;

    /**
     * Static and cleared before each put, so it holds at most one album across all instances.
     */
    public static Map<String, List<ImageDetail>> albumMap = new HashMap<String, List<ImageDetail>>();

    /**
     * Message codes for handler; any code other than success is treated as a failure.
     */
    int success = 0;
    int failed = 1;
    Context mContext;
    private ListView subSortList;
    /**
     * Set by onScroll and cleared once the delayed page request has been sent.
     */
    boolean isLastRow = false;
    private String currentMode;

    public AlbumImageViewHot(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Must run on the UI thread after inflation, since it looks up subSortList and creates handler
     * on the calling thread's looper.
     */
    public void showView(final ProgressDialog waitDialog, final String albumId, final String mode,
            boolean update) {
        this.haveUpdate = update;
        this.currentMode = mode;
        subSortList = (ListView) findViewById(R.id.subSortList);
        // 添加滚动监听
        subSortList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // This is also true when every row fits on screen, for example 5 of 5 visible.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    StatUtils.hotItemF(mContext, Configuration.hotItemName);
                    // The page request is posted one second after scrolling stops at the bottom.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.obj = albumId;
                            msg.what = success;
                            msg.arg1 = shownCount;
                            handler.sendMessage(msg);
                            isLastRow = false;
                        }
                    }, 1000);

                }

            }
        });
        // Every message it handles dismisses waitDialog, including page requests from scrolling or
        // the footer.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == success) {
                    loadViewData((String) msg.obj, msg.arg1);
                } else {
                    AlbumImageViewHot.this.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
                }
                waitDialog.dismiss();
            }
        };
        // Consuming the back and search keys keeps the dialog open until the load finishes.
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_SEARCH || i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        waitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int versionCode = GetAppInfo.getVersionCode(mContext);
                String channel = GetAppInfo.getAppKey(mContext);
                String lan = "zh";
                try {
                    // Maps "zh_CN" to "zh" and any string containing "en" (such as "en_US") to
                    // "en". Other locales are sent as language_country, such as "fr_FR", and "zh"
                    // stays if Locale throws.
                    lan = Locale.getDefault().getLanguage() + "_"
                            + Locale.getDefault().getCountry();
                    if (lan.equals("zh_CN")) {
                        lan = "zh";
                    } else if (lan.contains("en")) {
                        lan = "en";
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // The whole album, up to 1000 images from offset 0, is fetched at once. Paging
                // later only widens the visible prefix.
                List<ImageDetail> allDetailList = DataFetcher.getAlbumImagesById(albumId, 0, 1000,
                        versionCode, channel, currentMode, lan, mContext);
                if (allDetailList != null && allDetailList.size() > 0) {
                    albumMap.clear();
                    albumMap.put(albumId, allDetailList);
                    Message msg = handler.obtainMessage();
                    msg.obj = albumId;
                    msg.what = success;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(failed);
                }
            }
        }).start();
    }

    /**
     * Shows items 0 to current+30 of the cached album. A current of 0 resets the adapter, and a
     * larger current updates the existing one.
     */
    private void loadViewData(String albumId, int current) {
        this.albumId = albumId;
        List<ImageDetail> allDetailList = albumMap.get(albumId);
        // 当前图集更新了刷新时，默认从第一张图片显示。
        if (haveUpdate) {
            haveUpdate = false;
            current = 0;
        }
        // Example: an album of 75 shows 30, then 60, then 90 capped to 75. At 75 no footer
        // remains.
        int size = current + 30;
        if (allDetailList == null || allDetailList.size() == 0) {
            handler.sendEmptyMessage(failed);
            return;
        }
        if (size > allDetailList.size()) {
            size = allDetailList.size();
        }
        initMengban();
        List<ImageDetail> showDetailList = null;
        try {
            // The subList is a view over the cached list, so the adapter reads the list in
            // albumMap.
            showDetailList = allDetailList.subList(0, size);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (showDetailList == null || showDetailList.size() == 0) {
            handler.sendEmptyMessage(failed);
            return;
        }
        shownCount = size;
        if (footer != null) {
            // The old footer is always removed first, so at most one footer is attached.
            subSortList.removeFooterView(footer);
        }

        // A "load more" footer is only added while images remain hidden.
        if (size < allDetailList.size()) {
            RelativeLayout footView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.common_list_footview_noads, null);
            TextView footTv = (TextView) footView.findViewById(R.id.footTvMsg);
            footTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.obj = albumId;
                    msg.what = success;
                    msg.arg1 = shownCount;
                    handler.sendMessage(msg);
                }

            });
            subSortList.addFooterView(footView);
            footer = footView;
        }
        // 已全部加载时移除footview
        try {
            // When everything is shown, no footer was added above; the try wraps the repeated
            // removal.
            if (size >= allDetailList.size()) {
                subSortList.removeFooterView(footer);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // 加载listview
        if (current == 0) {
            if (albumImageAdapter != null) {
                subSortList.setAdapter(albumImageAdapter);
                albumImageAdapter.notifyDataSetChanged();
                albumImageAdapter.setImageDetailList(showDetailList);
                albumImageAdapter.notifyDataSetChanged();
                subSortList.setSelection(0);
            } else {
                albumImageAdapter = new AlbumImageAdapter(showDetailList, mContext, albumId);
                subSortList.setAdapter(albumImageAdapter);
                albumImageAdapter.notifyDataSetChanged();
            }
        } else {
            // A start above 0 only comes from shownCount, which is set after the first load has
            // created the adapter.
            albumImageAdapter.setImageDetailList(showDetailList);
            albumImageAdapter.notifyDataSetChanged();
        }

        AlbumImageViewHot.this.setVisibility(View.VISIBLE);
    }

    public void initMengban() {

    }

}
