/*
 * Shows the subscription list for one album id, fetching the entire list once and then revealing
 * it 30 rows at a time. showView finds the views, creates the handler and starts a worker that
 * calls DataFetcher.getDingYueList for Configuration.uid and stores the result in the static
 * albumMap under albumId. A success message calls loadViewData with the album id and the number of
 * rows already shown, which widens the visible prefix by 30. Scrolling to the end or tapping the
 * footer sends another success with shownCount; an empty fetch sends failed, which shows a toast.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.DingYueAdapter;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DingYueView extends RelativeLayout {

    private ListView subSortList;
    DingYueAdapter dingyueAdapter;
    /**
     * Holds only the latest fetched album, since each successful fetch clears the map before
     * putting its list.
     */
    public static Map<String, List<HottopicsListBean>> albumMap = new HashMap<String, List<HottopicsListBean>>();
    TextView titleTextView = null;
    Handler handler;
    RelativeLayout footer;
    private RelativeLayout subSortTitleLayout;
    Context context;
    String albumId = null;
    private ImageButton dingyueImageB;
    private String currentMode;

    /**
     * Rows currently shown; sent as arg1 so the next page starts from it.
     */
    int shownCount = 0;
    /**
     * Set by showView so the first loadViewData afterwards starts from 0 whatever arg1 says, then
     * cleared there.
     */
    private boolean haveUpdate = false;
    int success = 0;
    int failed = 1;
    boolean isLastRow = false;

    /**
     * titleTextView is looked up in showView, so this works only after showView has run.
     */
    public void setTitle(String text) {
        titleTextView.setText(text);
    }

    public DingYueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must run on the main thread: it creates Handlers bound to the calling thread's Looper and
     * shows the dialog.
     */
    public void showView(final ProgressDialog waitDialog, final String albumId) {
        haveUpdate = true;
        currentMode = "latest";
        subSortList = (ListView) findViewById(R.id.subSortList);
        titleTextView = (TextView) findViewById(R.id.subSortTitle);
        dingyueImageB = (ImageButton) findViewById(R.id.main_hot_subview_dingyueImageB);
        dingyueImageB.setVisibility(GONE);
        subSortTitleLayout = (RelativeLayout) findViewById(R.id.subSortTitleLayout);
        subSortTitleLayout.bringToFront();
        subSortList.setSelection(0);
        subSortTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subSortList.setSelection(0);
            }
        });
        subSortList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true; // 加载更多
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    // The next page is sent one second after scrolling stops at the end; isLastRow
                    // is cleared only when that delayed message fires.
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
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == success) {
                    loadViewData((String) msg.obj, msg.arg1);
                } else {
                    DingYueView.this.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "您还没有订阅！", Toast.LENGTH_SHORT).show();
                }
                // Dismissed after every message, including the scroll and footer pages, which
                // never show it.
                waitDialog.dismiss();
            }
        };
        // Back and search keys are consumed so the dialog cannot be dismissed while the fetch
        // runs.
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
        waitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<HottopicsListBean> allDetailList = DataFetcher.getDingYueList(
                        Configuration.uid, 0, 10000,context);

                if (allDetailList != null && allDetailList.size() > 0) {
                    // Clearing first drops any previously loaded album, so albumMap holds one
                    // entry at most.
                    albumMap.clear();
                    albumMap.put(albumId, allDetailList);
                    Message msg = handler.obtainMessage();
                    msg.obj = albumId;
                    msg.what = success;
                    msg.arg1 = 0;
                    currentMode = "latest";
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(failed);
                }
            }
        }).start();

    }

    /**
     * Shows the first current + 30 entries of the album, clipped to its length, and keeps a footer
     * while entries remain hidden.
     */
    private void loadViewData(final String albumId, int current) {
        this.albumId = albumId;
        // The first load scrolls back to the first row; a next page keeps the list where it is.
        if (current == 0)
            subSortList.setSelection(0);
        List<HottopicsListBean> allDetailList = albumMap.get(albumId);
        if (haveUpdate) {
            haveUpdate = false;
            current = 0;
        }

        // With 75 entries, current 0 shows 30, 30 shows 60, and 60 gives 90, clipped to 75, which
        // drops the footer.
        int size = current + 30;
        List<HottopicsListBean> showDetailList = null;

        if (allDetailList == null || allDetailList.size() == 0) {
            handler.sendEmptyMessage(failed);
            return;
        } else {

            if (size > allDetailList.size()) {
                size = allDetailList.size();
            }

            try {
                // subList is a view of the stored album list, starting at 0 so each page shows
                // every earlier row as well.
                showDetailList = allDetailList.subList(0, size);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (showDetailList == null || showDetailList.size() == 0) {
                handler.sendEmptyMessage(failed);
                return;
            }
        }

        // Saved before the footer is built so its click and the scroll listener send the new
        // count.
        shownCount = size;
        if (footer != null) {
            try {
                subSortList.removeFooterView(footer);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A footer is added only while hidden entries remain; tapping it loads the next 30.
        if (size < allDetailList.size()) {
            RelativeLayout footView = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.common_list_footview_noads, null);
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

        try {

            // Removes the footer once every entry is shown.
            if (size >= allDetailList.size()) {
                subSortList.removeFooterView(footer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // current 0 sets the adapter again, which resets the list position; later pages only
        // replace the adapter's list.
        if (current == 0) {
            if (dingyueAdapter != null) {
                dingyueAdapter.setImageDetailList(showDetailList);
                dingyueAdapter.notifyDataSetChanged();
                subSortList.setAdapter(dingyueAdapter);
                dingyueAdapter.notifyDataSetChanged();
            } else {
                dingyueAdapter = new DingYueAdapter(showDetailList, context, albumId);
                subSortList.setAdapter(dingyueAdapter);
                dingyueAdapter.notifyDataSetChanged();
            }
        } else {
            dingyueAdapter.setImageDetailList(showDetailList);
            dingyueAdapter.notifyDataSetChanged();
        }
        DingYueView.this.setVisibility(View.VISIBLE);
    }

}
