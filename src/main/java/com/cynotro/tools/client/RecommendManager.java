/*
 * Loads a list of recommended apps from a cached JSON file in the app's private files directory,
 * falling back to a bundled asset when the cache is missing, unreadable or yields no entries.
 * Unless the caller asks for every entry, recommendations whose package is already installed are
 * filtered out. Every load also starts a background thread that fetches a fresh list from the
 * server and overwrites the cache, so new data only shows up on a later call. Only JSON entries
 * whose resType is "download" become Recommend objects.
 */
package com.cynotro.tools.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynotro.tools.client.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐应用列表管理器
 */
public class RecommendManager {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static RecommendManager instance;

    /**
     * Plain file name resolved against context.getFilesDir(); getRecommends reads it and
     * saveOnlineRecommendToFile writes it.
     */
    private static String adsFile = ".ads.dat";

    /**
     * Milliseconds passed to HttpUtils: 20 * 1000 gives a 20 second limit.
     */
    private static int connectTimeout = 20 * 1000;

    private static int readTimeout = 20 * 1000;

    private RecommendManager() {

    }

    public static RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }

        return instance;
    }

    /**
     * 获取未安装的推荐应用
     */
    public List<Recommend> getUninstalledRecommends(final Context context) {
        return getRecommends(context, false);
    }

    /**
     * 获取所有推荐应用
     */
    public List<Recommend> getRecommendsAll(final Context context) {
        return getRecommends(context, true);
    }

    /**
     * isAll true returns every parsed entry, while false keeps only those whose package is not
     * installed. The result is always a new list and is empty, never null, when neither source
     * yields entries.
     */
    private List<Recommend> getRecommends(final Context context, boolean isAll) {
        List<Recommend> retList = new ArrayList<Recommend>();

        List<Recommend> recommendList = null;

        try {
            recommendList = getRecommendFromFile(new FileInputStream(
                    new File(context.getFilesDir(), adsFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Fallback covers a missing cache and a cache that parsed to zero entries, for example
        // after a JSON error on its first element.
        if (recommendList == null || recommendList.size() == 0) {
            try {
                recommendList = getRecommendFromFile(context.getAssets().open(
                        "ads.txt"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (recommendList != null && recommendList.size() > 0) {

            if (!isAll) {
                for (Recommend ads : recommendList) {
                    // Entries without a "pkg" field carry an empty package name into this check.
                    if (!isSoftInstalled(context, ads.getPackName())) {
                        retList.add(ads);
                    }
                }
            } else {
                retList.addAll(recommendList);
            }

        }

        // The refresh starts on every call, even when the cache was just read successfully. Its
        // result does not affect the list returned here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 网络获取推荐列表写文件
                saveOnlineRecommendToFile(context);
            }
        }).start();

        return retList;
    }

    /**
     * Joins all lines with "\r\n" into one string and parses it as a JSON array. A JSONException
     * keeps the entries already added before the bad element. Closing the reader in finally also
     * closes the given stream.
     */
    private List<Recommend> getRecommendFromFile(InputStream inputStream) {
        List<Recommend> retList = null;

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(inputStream));
            retList = new ArrayList<Recommend>();

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\r\n");
            }

            try {
                JSONArray jsonArray = new JSONArray(sb.toString());
                JSONObject jsonObject;
                String resType;
                Recommend ads;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    resType = jsonObject.getString("resType");
                    // Entries of any other resType are skipped without notice.
                    if (resType.equals("download")) {
                        String pack = "";
                        // "pkg" is optional and defaults to an empty string. resTitle, resDesc,
                        // resIcon and url are required: a missing one throws JSONException and
                        // stops the whole loop.
                        try {
                            pack = jsonObject.getString("pkg");
                        } catch (Exception e) {

                        }
                        ads = new Recommend();
                        ads.setPackName(pack);
                        ads.setName(jsonObject.getString("resTitle"));
                        ads.setDesc(jsonObject.getString("resDesc"));
                        ads.setIconUrl(jsonObject.getString("resIcon"));
                        ads.setDownloadUrl(jsonObject.getString("url"));
                        retList.add(ads);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retList;
    }

    /**
     * Sends the package name, version code and app key from EnvInfo as query parameters.
     * Exceptions are printed and swallowed, so a failure here never reaches the caller's thread.
     */
    private void saveOnlineRecommendToFile(Context context) {
        try {
            EnvInfo env = EnvInfo.getEnvInfo(context);
            if (env != null) {

                String reqUrl = "http://update.example:9080/operate/Recommend?packageName="
                        + env.getPkgName()
                        + "&versionCode=" + env.getVersionCode()
                        + "&chanId=" + env.getAppKey();

                String retStr = HttpUtils.getWebContentByGet(reqUrl,
                        connectTimeout, readTimeout);

                // A null or blank response leaves the previous cache untouched. The body is
                // written without checking that it is JSON, so an unparsable body makes the next
                // load fall back to the asset.
                if (retStr != null && retStr.trim().length() > 0) {
                    File file = new File(context.getFilesDir(), adsFile);
                    BufferedWriter out = null;
                    try {
                        // FileWriter without the append flag replaces the whole previous cache.
                        out = new BufferedWriter(new FileWriter(file));
                        out.write(retStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 判断应用是否已经安装
     */
    private boolean isSoftInstalled(Context context, String packageName) {
        // NameNotFoundException leaves packageInfo null, which is reported as not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return packageInfo == null ? false : true;
    }
}
