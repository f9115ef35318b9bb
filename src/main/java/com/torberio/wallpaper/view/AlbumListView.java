/*
 * Shows the list of albums, with the first album left out. When getDataFromCache is set and there
 * is no network, it first tries a JSON file on external storage. Otherwise, or if the file gives
 * no albums, it shows the wait dialog and fetches the albums on a background thread. That thread
 * replaces albumBeanList and signals handler, which binds a new adapter on the UI thread. Both
 * paths reach loadViewData only with a non-empty list.
 */
package com.torberio.wallpaper.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.AlbumListviewAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.GetAppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListView extends RelativeLayout {

    public ListView listview;
    public AlbumListviewAdapter albumListviewAdapter;

    /**
     * Started afresh by each showView, then replaced wholesale by the fetch result.
     */
    List<AlbumBean> albumBeanList = Collections.synchronizedList(new ArrayList<AlbumBean>());
    /**
     * Static, so one setting applies to every instance.
     */
    public static boolean getDataFromCache = false;
    Context mContext;
    int success = 0;
    int failed = 1;
    @SuppressLint("HandlerLeak")
    Handler handler;
    /**
     * The dialog of the latest network load, which the handler dismisses.
     */
    ProgressDialog waitDialog;

    private int position = 0;

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public List<AlbumBean> getAlbumBeanList() {
        return albumBeanList;
    }

    /**
     * Resets the list on each call, so albums from an earlier call are never reused.
     */
    public void showView(final ProgressDialog waitDialog, final Handler albumHandler) {

        listview = (ListView) findViewById(R.id.albumlistview);
        albumBeanList = Collections.synchronizedList(new ArrayList<AlbumBean>());

        if (getDataFromCache && !NetworkTools.isNetworkConnected(mContext)) {
            try {
                File cacheFile = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "SortCacheData.bin");
                // The buffer is sized to the file and filled by one read. The file must hold a
                // JSON array of objects with the keys id, name, count, coverUrl, level, nameEN and
                // color.
                InputStream input = new FileInputStream(cacheFile);
                byte[] buffer = new byte[(int) cacheFile.length()];
                input.read(buffer);
                JSONArray jsonArray = new JSONArray(new String(buffer));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.setAlbumId(jsonObject.getString("id"));
                    albumBean.setAlbumName(jsonObject.getString("name"));
                    albumBean.setAlbumCount(jsonObject.getInt("count"));
                    albumBean.setAlbumUrl(jsonObject.getString("coverUrl"));
                    albumBean.setAlbumLevel(jsonObject.getInt("level"));
                    albumBean.setNameEN(jsonObject.getString("nameEN"));
                    albumBean.setColor(jsonObject.getInt("color"));
                    albumBeanList.add(albumBean);
                }
            } catch (Exception e1) {

                // Albums parsed before a failure stay in the list. An empty list falls through to
                // the network load.
                e1.printStackTrace();
            }
        }

        if (albumBeanList != null && albumBeanList.size() > 0) {
            loadViewData(albumHandler);

        } else {

            waitDialog.show();
            this.waitDialog = waitDialog;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String lan = "zh";
                    try {
                        // Same locale mapping as the album image view: "zh_CN" becomes "zh",
                        // strings containing "en" become "en", and others stay language_country.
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
                    int versionCode = GetAppInfo.getVersionCode(mContext);
                    String channel = GetAppInfo.getAppKey(mContext);
                    // Replaced wholesale from the worker thread. The handler reads it only after
                    // this message arrives.
                    albumBeanList = DataFetcher.getAllAlbums(lan, versionCode, channel, mContext);
                    if (albumBeanList != null && albumBeanList.size() > 0) {
                        handler.sendEmptyMessage(success);
                    } else {
                        handler.sendEmptyMessage(failed);
                    }
                }
            });
            // Created only on the first call. Later calls reuse it along with the albumHandler
            // captured then; it dismisses the latest call's dialog.
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == success) {
                            loadViewData(albumHandler);
                        } else {
                            AlbumListView.this.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, Assistant.getNoInternet(""), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        AlbumListView.this.waitDialog.dismiss();
                    }
                };
            }
            thread.start();
        }

    }

    /**
     * Removes index 0 in place, so a list of one album ends up empty. A fresh adapter is bound on
     * each call.
     */
    private void loadViewData(final Handler albumHandler) {

        // 第一项不显示在列表里
        albumBeanList.remove(0);

        albumListviewAdapter = new AlbumListviewAdapter(mContext, albumBeanList);
        listview.setAdapter(albumListviewAdapter);

    }

}
