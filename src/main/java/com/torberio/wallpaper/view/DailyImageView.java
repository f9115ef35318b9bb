/*
 * Shows a paged list of daily image entries, fetching pages from DataFetcher on worker threads and
 * applying them on the main thread through a single Handler. showView looks up the child views,
 * wires the scroll, pull-to-refresh and back-to-top listeners, optionally fills an empty list from
 * a cache file when offline, and otherwise loads a first page of 15. Reaching the end of the list
 * and going idle fetches 7 more from offset size; the handler appends them and calls loadViewData,
 * which rebuilds the footer and the adapter. The list, the cache flag and the scroll counter are
 * static, so every instance shares them.
 */
package com.torberio.wallpaper.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.DailyImageAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.StatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyImageView extends RelativeLayout {

    private MyListView listView;
    DailyImageAdapter dailyImageAdapter;
    /**
     * The main thread appends each next page to this list and reads it in loadViewData. Full
     * fetches replace the reference with the list that DataFetcher returns.
     */
    public static List<DailyImageBean> dailyImageViewList = Collections.synchronizedList(new ArrayList<DailyImageBean>());
    private String lan;
    Handler handler;
    /**
     * The dialog of the latest showView, which the handler dismisses.
     */
    ProgressDialog waitDialog;
    /**
     * When true and offline, showView fills an empty list from the cache file.
     */
    public static boolean getDataFromCache = false;
    /**
     * Entry count recorded by the last loadViewData, used as the offset for the next page fetch.
     */
    private int size = 0;
    /**
     * Set by the page worker when a page comes back null or shorter than 7, which stops the footer
     * being added; showView resets it.
     */
    private boolean isLastPosition = false;
    Context context;
    RelativeLayout footer;
    /**
     * Zero until the first loadViewData creates the adapter; after that loadViewData only hands
     * the current list to the existing adapter.
     */
    int currentCount = 0;
    /**
     * Set by onScroll once the last row is visible, and cleared as soon as a page fetch is
     * started.
     */
    boolean isLastRow = false;
    private Button topButton;

    /**
     * Handler message codes: success re-renders, appending obj first when it holds a page; any
     * other code shows the no-internet toast.
     */
    public static int success = 0;
    public static int failed = 1;

    public DailyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Index just past the last visible row, refreshed on every scroll event.
     */
    public static int slideTimes = 0;

    /**
     * Must be called after the layout's children exist, since it looks them up by id; a repeat
     * call rewires the listeners and swaps the dialog.
     */
    public void showView(final ProgressDialog waitDialog) {


        isLastPosition = false;
        this.waitDialog = waitDialog;
        topButton = (Button) findViewById(R.id.daily_view_topButton);
        listView = (MyListView) findViewById(R.id.dailyList);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                slideTimes = firstVisibleItem + visibleItemCount;
                // Copies the first visible position into MyListView's static field on every
                // scroll.
                MyListView.firstItemIndex = firstVisibleItem;
                // Example: first visible 10 with 5 visible rows and 15 in total marks the last
                // row.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true; // 加载更多

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    // The language is rebuilt for each fetch: zh_CN becomes zh, any tag whose text
                    // contains en becomes en, and other tags such as zh_TW are sent unchanged.
                    lan = Locale.getDefault().getLanguage()
                            + "_" + Locale.getDefault().getCountry();

                    if (lan.equals("zh_CN")) {
                        lan = "zh";
                    } else if (lan.contains("en")) {
                        lan = "en";
                    }
                    // Read here on the main thread so the worker captures final copies.
                    final int versionCode = GetAppInfo.getVersionCode(context);
                    final String channel = GetAppInfo.getAppKey(context);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Passes the current size and a page length of 7; a null result or one
                            // shorter than 7 marks the end of paging.
                            List<DailyImageBean> updateList = DataFetcher.getDailyImages(lan, false, versionCode, channel,
                                    context, size, 7);
                            if (updateList == null || updateList.size() < 7) {
                                isLastPosition = true;
                            }

                            // Success is sent even for an empty page so the footer state is
                            // rebuilt. The handler adds the page to the list on the main thread.
                            Message msg = handler.obtainMessage();
                            msg.what = success;
                            msg.obj = updateList;
                            handler.sendMessage(msg);
                        }
                    }).start();
                    // Cleared right away so further idle events do not start another fetch until
                    // onScroll reaches the end again.
                    isLastRow = false;
                }

            }
        });

        // Handler() binds to the calling thread's Looper, so showView must run on the main thread.
        // The handler is created only on the first call; it dismisses the latest call's dialog.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    // The first load and footer taps send success with no obj, so the list is only
                    // re-rendered; a page in obj is appended before rendering.
                    if (msg.what == success) {
                        if (msg.obj != null) {
                            dailyImageViewList.addAll((List<DailyImageBean>) msg.obj);
                        }
                        loadViewData();
                    } else {
                        DailyImageView.this.setVisibility(View.VISIBLE);
                        Toast.makeText(context, Assistant.getNoInternet(""), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // The dialog is dismissed after every message, whichever path sent it.
                    DailyImageView.this.waitDialog.dismiss();
                }
            };
        }

        // The cache is read only when the flag is set, there is no network and the list is empty.
        // The file holds a JSON array in the external storage root.
        if (getDataFromCache && !(NetworkTools.isNetworkConnected(context)) && dailyImageViewList != null
                && dailyImageViewList.size() == 0) {
            try {
                // The whole file is read with a single read call into a buffer sized to the file
                // length.
                File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DailyCacheData.bin");
                InputStream input = new FileInputStream(cacheFile);
                byte[] buffer = new byte[(int) cacheFile.length()];
                input.read(buffer);
                JSONArray jsonArray = new JSONArray(new String(buffer));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DailyImageBean bean = new DailyImageBean();
                    // The day string is split at its first dash: 03-15 gives month 03 and day 15.
                    // A day with no dash throws, which ends the parse.
                    String day = jsonObject.getString("day");
                    bean.setMonth(day.substring(0, day.indexOf("-")));
                    bean.setDay(day.substring(day.indexOf("-") + 1, day.length()));
                    bean.setDesc(jsonObject.getString("desc"));
                    bean.setDownloadTimes(jsonObject.getInt("visitCount"));
                    bean.setYear(jsonObject.getString("year"));

                    ImageDetail mainDetail = new ImageDetail();
                    mainDetail.setImageId(jsonObject.getString("mainId"));
                    mainDetail.setImageUrl(jsonObject.getString("mainUrl"));
                    mainDetail.setThumbnailUrl(jsonObject.getString("topicThumbnailUrl"));
                    bean.setMainImage(mainDetail);

                    // sub is optional; without it no sub-image list is set on the bean.
                    if (jsonObject.has("sub")) {
                        List<ImageDetail> subList = new ArrayList<ImageDetail>();
                        JSONArray subArray = jsonObject.getJSONArray("sub");

                        for (int j = 0; j < subArray.length(); j++) {
                            JSONObject subObject = subArray.getJSONObject(j);
                            ImageDetail subDetail = new ImageDetail();
                            subDetail.setImageId(subObject.getString("subId"));
                            subDetail.setImageUrl(subObject.getString("subUrl"));
                            subDetail.setThumbnailUrl(subObject.getString("smallThumbnailUrl"));
                            subList.add(subDetail);
                        }
                        bean.setSubImageList(subList);
                    }
                    dailyImageViewList.add(bean);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-empty list, whether from the cache or from an earlier visit since the list is
        // static, is shown at once with no fetch.
        if (dailyImageViewList != null && dailyImageViewList.size() > 0) {
            loadViewData();
        } else {
            waitDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String lan = Locale.getDefault().getLanguage()
                            + "_" + Locale.getDefault().getCountry();
                    if (lan.equals("zh_CN")) {
                        lan = "zh";
                    } else if (lan.contains("en")) {
                        lan = "en";
                    }
                    int versionCode = GetAppInfo.getVersionCode(context);
                    String channel = GetAppInfo.getAppKey(context);
                    // The handler gets no obj for this message and only renders the list already
                    // assigned here.
                    dailyImageViewList = DataFetcher.getDailyImages(lan, false, versionCode, channel, context, 0, 15);
                    if (dailyImageViewList != null && dailyImageViewList.size() > 0) {
                        handler.sendEmptyMessage(success);
                    } else {
                        // A null or empty result sends failed, which shows the no-internet toast
                        // and dismisses the dialog.
                        handler.sendEmptyMessage(failed);
                    }
                }
            }).start();
        }
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 监听数据刷新
                if (NetworkTools.isNetworkConnected(context)) {
                    new AsyncTask<Void, Void, List<DailyImageBean>>() {
                        @Override
                        protected List<DailyImageBean> doInBackground(Void... params) {
                            // zh is kept if reading the locale throws.
                            String lan = "zh";
                            try {
                                lan = Locale.getDefault().getLanguage()
                                        + "_" + Locale.getDefault().getCountry();
                                if (lan.equals("zh_CN")) {
                                    lan = "zh";
                                } else if (lan.contains("en")) {
                                    lan = "en";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int versionCode = GetAppInfo.getVersionCode(context);
                            String channel = GetAppInfo.getAppKey(context);
                            return DataFetcher.getDailyImages(lan, false, versionCode, channel, context, 0, 15);
                        }

                        @Override
                        protected void onPostExecute(List<DailyImageBean> result) {

                            // A null or empty refresh result keeps the current list and shows no
                            // completion toast.
                            if (result != null && result.size() > 0) {
                                dailyImageViewList = result;
                                Toast.makeText(context, context.getResources().getString(R.string.refresh_complete), Toast.LENGTH_LONG).show();
                            }

                            // The refresh header closes either way.
                            listView.onRefreshComplete();
                            // Re-renders whenever a list is present, even if the refresh returned
                            // nothing.
                            if (dailyImageViewList != null && dailyImageViewList.size() > 0) {
                                loadViewData();

                            }
                        }
                    }.execute();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.opendata), Toast.LENGTH_LONG).show();
                    listView.onRefreshComplete();

                }
            }
        });

        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to position 0 without scrolling through the rows.
                listView.setSelection(0);
                StatUtils.backTop(context,"DAY");
            }
        });
    }


    /**
     * Renders dailyImageViewList; it touches views, so it must run on the main thread, which the
     * handler and onPostExecute both ensure.
     */
    private void loadViewData() {

        size = dailyImageViewList.size();
        initMengban();
        // Selects position size − 7, so 22 entries select position 15, close to where a
        // just-appended page of 7 begins.
        if (dailyImageViewList.size() > 8) {
            listView.setSelection(dailyImageViewList.size() - 7);
        }

        // The previous footer is removed before a new one is inflated, so at most one footer is
        // attached.
        if (footer != null) {
            listView.removeFooterView(footer);
        }
        if (!isLastPosition) {
            RelativeLayout footView = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.common_list_footview_noads, null);
            TextView footTv = (TextView) footView.findViewById(R.id.footTvMsg);
            // Tapping the footer sends success with no page, which re-renders the current list
            // without fetching.
            footTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = success;
                    handler.sendMessage(msg);
                }
            });
            listView.addFooterView(footView);
            footer = footView;
        }

        if (isLastPosition) {
            listView.removeFooterView(footer);
        }

        // On later calls currentCount is nonzero, so the existing adapter is reused and keeps the
        // list's scroll state.
        if (currentCount == 0) {
            dailyImageAdapter = new DailyImageAdapter(dailyImageViewList, context, topButton);
            listView.setAdapter(dailyImageAdapter);
            dailyImageAdapter.notifyDataSetChanged();
        } else {
            dailyImageAdapter.setDailyImageViewList(dailyImageViewList);
            dailyImageAdapter.notifyDataSetChanged();
        }

        // Records the rendered count, which makes every later call take the reuse branch.
        currentCount = size;
        DailyImageView.this.setVisibility(View.VISIBLE);
        DailyImageView.this.setClickable(false);

    }

    public void initMengban() {
    }
}
