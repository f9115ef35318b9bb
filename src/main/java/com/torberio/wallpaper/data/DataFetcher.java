/*
 * Builds GET request URLs for a remote wallpaper service, fetches each one through
 * HttpUtils.getZipContent, and turns the JSON replies into bean lists or raw strings. Every public
 * fetch follows the same path: it assembles a query string from baseUrl or rootUrl (often adding
 * the wallpaper size from the Context), escapes spaces, requests once, and retries once through
 * retryIfEmpty if nothing came back. It then returns null when the result is null or equals the
 * failed marker, and otherwise parses. Several list fetches also rewrite a cache file on external
 * storage with the raw reply from a background thread. The static timeout and URL fields are
 * shared by every call, and getHotWords writes SearchView.start as a side effect.
 */
package com.torberio.wallpaper.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.torberio.wallpaper.bean.AdsBean;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.bean.CommentBean;
import com.torberio.wallpaper.bean.CommunityBean;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.tools.HttpUtils;
import com.torberio.wallpaper.view.SearchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and there is no per-instance state;
 * the only mutable state is the public static fields below.
 */
public class DataFetcher {
	/**
	 * Passed as the connect timeout to every getZipContent call, including the retry in
	 * retryIfEmpty; it is public and non-final, so changing it affects every later request from
	 * any method.
	 */
	public static int connectTimeout = 5000;
	public static int readTimeout = 10000;
	/**
	 * baseUrl already carries its own query start, so methods append parameters beginning with
	 * '&'; rootUrl is a directory to which callers append a servlet name plus its own '?'.
	 */
	public static String baseUrl = "http://content.example/wp/Service?prod=1";
	public static String rootUrl = "http://content.example/wp/";
	/**
	 * Reply text treated the same as no reply: every fetch returns null when the retried result
	 * equals this string, while a null first reply is retried instead.
	 */
	private static String failed = "failed";

	/**
	 * Fetches one page of daily image entries, ordered by popularity when isHot is true and by
	 * date otherwise. start and count page the request, and a first page (start 0) also replaces
	 * the matching cache file. Returns null when no data arrived, otherwise the entries parsed
	 * before any JSON error.
	 */
	public static List<DailyImageBean> getDailyImages(String lan, boolean isHot,
			int versionCode, String channel,
			final Context context,int start,
			int count) {
		// The device model can contain spaces; they are escaped at the trim and replace step
		// below.
		String model = android.os.Build.MODEL;
		// Resolution comes from the wallpaper's desired minimum size, so a 2160 by 1920 target is
		// sent as "2160X1920".
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = null;
		// The two URLs differ only in the final order value, hot or latest.
		if (isHot) {
			url = baseUrl + "&type=getDailyImages" + "&lang=" + lan
					+ "&version=" + versionCode + "&channel=" + channel
					+ "&start=" + start + "&count=" + count + "&model=" + model
					+ "&resolution=" + width + "X" + height + "&order=hot";
		} else {
			url = baseUrl + "&type=getDailyImages" + "&lang=" + lan
					+ "&version=" + versionCode + "&channel=" + channel
					+ "&start=" + start + "&count=" + count + "&model=" + model
					+ "&resolution=" + width + "X" + height + "&order=latest";
		}
		// Only spaces are escaped, each to %20; a model such as "Pixel 7" becomes "Pixel%207", and
		// other characters in the values pass through unchanged.
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) { // 如果数据为null
			return null; // 还是null
		}
		// Only first pages are cached: latest with start 0 writes DailyCacheData.bin, hot with
		// start 0 writes HotCacheData.bin, and later pages leave both files alone.
		if (!isHot && start == 0) {// 如果是最新并且第一次请求
			// The write runs on its own thread, so this method goes on parsing and may return
			// before the file exists; any write error is only printed.
			new Thread(new Runnable() {
				public void run() {
					try {
						File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
										"DailyCacheData.bin");
						// Deleting and recreating leaves the file holding exactly this reply;
						// getBytes encodes it with the platform default charset.
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
						cacheFile.createNewFile();
						OutputStream os = new FileOutputStream(cacheFile);
						os.write(retStr.getBytes());
						os.flush();
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		} else if (isHot && start == 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
										"HotCacheData.bin");
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
						cacheFile.createNewFile();
						OutputStream os = new FileOutputStream(cacheFile);
						os.write(retStr.getBytes());
						os.flush();
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
		// A JSONException partway through ends the loop and returns the entries added so far, so a
		// bad entry at index 3 yields the first three.
		List<DailyImageBean> dailyList = new ArrayList<DailyImageBean>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DailyImageBean dailyImageBean = new DailyImageBean();

				String day = jsonObject.getString("day");
				// The "day" value is split at its first '-': "05-17" gives month "05" and day
				// "17". The value must contain a '-', because indexOf returns -1 otherwise and
				// substring then throws StringIndexOutOfBoundsException, which the JSONException
				// handler does not catch.
				dailyImageBean.setMonth(day.substring(0, day.indexOf("-")));
				dailyImageBean.setDay(day.substring(day.indexOf("-") + 1,
						day.length()));

				dailyImageBean.setDesc(jsonObject.getString("desc"));
				dailyImageBean.setDownloadTimes(jsonObject.getInt("visitCount"));
				dailyImageBean.setYear(jsonObject.getString("year"));

				ImageDetail imageDetail = new ImageDetail();
				imageDetail.setImageId(jsonObject.getString("mainId"));
				imageDetail.setImageUrl(jsonObject.getString("mainUrl"));
				// A missing topicThumbImg key throws here and is caught, so the thumbnail stays
				// unset but the entry is still added.
				try {
					imageDetail.setThumbnailUrl(jsonObject.getString("topicThumbnailUrl"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dailyImageBean.setMainImage(imageDetail);
				// "sub" is optional; when it is absent setSubImageList is never called for that
				// bean.
				if(jsonObject.has("sub"))
				{
					List<ImageDetail> subImages = new ArrayList<ImageDetail>();
					JSONArray subJsonArray = jsonObject.getJSONArray("sub");
					// Each sub item needs subId and subUrl; a missing one throws JSONException and
					// ends the whole parse, not just this entry.
					for (int j = 0; j < subJsonArray.length(); j++) {
						JSONObject subImageJson = subJsonArray.getJSONObject(j);
						ImageDetail subImage = new ImageDetail();
						subImage.setImageId(subImageJson.getString("subId"));
						subImage.setImageUrl(subImageJson.getString("subUrl"));
						try {
							subImage.setThumbnailUrl(subImageJson.getString("smallThumbnailUrl"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						subImages.add(subImage);
					}
					dailyImageBean.setSubImageList(subImages);
				}
				dailyList.add(dailyImageBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dailyList;
	}

	/**
	 * Fetches one page of topics and returns it with recommended topics moved to the front.
	 * Returns null when no data arrived; a start of 1 also rewrites HottopicsList.bin.
	 */
	public static List<HottopicsListBean> getTopicList(String lan,
			int versionCode, final Context context, int start, int count) {
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		// Category -1 and order 1 are fixed in the request; only size, version and paging vary
		// between calls.
		String url =
				baseUrl + "&type=getTopicList" + "&lang="
				+ "&reso=" + width + "X" + height
						+ "&version=" + versionCode
						+ "&start=" + start + "&count=" + count + "&order="+1
						+ "&cate=" + "-1";
		Log.e("ok", "url:" + url);

		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) { // 如果数据为null
			return null; // 还是null
		}
		// The cache trigger here is start 1 rather than 0, and this if guards only the
		// thread-creating statement that follows.
		if (start == 1) // HottopicsView reads the cache as the list's first page
		new Thread(new Runnable() {
			public void run() {
				try {
					File cacheFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							"HottopicsList.bin");
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					cacheFile.createNewFile();
					OutputStream os = new FileOutputStream(cacheFile);
					os.write(retStr.getBytes());
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		// Every key read below is required; a missing one such as topicThumbImg ends parsing with
		// the topics collected so far.
		List<HottopicsListBean> retList = new ArrayList<HottopicsListBean>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HottopicsListBean hottopicsListBean = new HottopicsListBean();

				hottopicsListBean.setmIdString(jsonObject.getString("topicId"));
				hottopicsListBean.setNameString(jsonObject.getString("name"));
				hottopicsListBean.setImageUrlString(jsonObject
						.getString("coverImg"));
				hottopicsListBean.setImageCountString(jsonObject
						.getInt("imgCount") + "");
				hottopicsListBean.setDecString(jsonObject.getString("desc"));
				hottopicsListBean.setTimeString(jsonObject.getString("time"));
				// The rmd value stored here decides ordering: topics with 1 are pulled ahead by
				// recommendedFirst.
				hottopicsListBean.setmRec(jsonObject.getInt("rmd"));
				hottopicsListBean.setTopicThumbImg(jsonObject.getString("topicThumbImg"));
				retList.add(hottopicsListBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return recommendedFirst(retList);

	}
	/**
	 * Like getTopicList but against the multi-topic endpoint on rootUrl, with category, ids,
	 * order, channel and language fixed in the URL. It returns topics that also carry a prompt
	 * string, and it rewrites the topic cache on every successful page.
	 */
	public static List<HottopicsListBean> getMultiTopicList(String lan,
			int versionCode, final Context context, int start, int count) {
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url =
				rootUrl + "Service?type=getMultiTopicList"+"&cate="+-1
				+"&version="+versionCode+"&ids=20"
				+"&reso="+width+"X"+height
				+"&start="+start+"&count="+count
				+"&order="+1+"&channel="+1
				+"&lang="+"zh";
		Log.e("ok", "url:" + url);

		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) { // 如果数据为null
			return null; // 还是null
		}
		// This writes the same HottopicsList.bin as getTopicList but for every page, so whichever
		// write thread finishes last leaves its reply in the file.
		new Thread(new Runnable() {
			public void run() {
				try {
					File cacheFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							"HottopicsList.bin");
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					cacheFile.createNewFile();
					OutputStream os = new FileOutputStream(cacheFile);
					os.write(retStr.getBytes());
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		List<HottopicsListBean> retList = new ArrayList<HottopicsListBean>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HottopicsListBean hottopicsListBean = new HottopicsListBean();

				hottopicsListBean.setmIdString(jsonObject.getString("topicId"));
				hottopicsListBean.setNameString(jsonObject.getString("name"));
				hottopicsListBean.setImageUrlString(jsonObject
						.getString("coverImg"));
				hottopicsListBean.setImageCountString(jsonObject
						.getInt("imgCount") + "");
				hottopicsListBean.setDecString(jsonObject.getString("desc"));
				hottopicsListBean.setTimeString(jsonObject.getString("time"));
				hottopicsListBean.setmRec(jsonObject.getInt("rmd"));
				// Each topic here must have a "prompt" key, while topicThumbImg, which
				// getTopicList requires, is not read.
				hottopicsListBean.setPromptString(jsonObject.getString("prompt"));
				retList.add(hottopicsListBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return recommendedFirst(retList);

	}

	// recommended topics first, then the rest, each in original order
	private static List<HottopicsListBean> recommendedFirst(
			List<HottopicsListBean> retList) {
		// The first pass collects beans whose mRec is 1 and the second pass takes the rest, so
		// order within each group is kept. For example, rmd values 0, 1, 0, 1 for A, B, C, D give
		// B, D, A, C. The input list is not changed, and an empty input gives an empty result.
		Iterator<HottopicsListBean> it = retList.iterator();
		List<HottopicsListBean> ranked = new ArrayList<HottopicsListBean>();
		while (it.hasNext()) {
			HottopicsListBean hottopicsListBean = it.next();
			if (hottopicsListBean.getmRec() == 1) {
				ranked.add(hottopicsListBean);
			}
		}

		it = retList.iterator();
		while (it.hasNext()) {
			HottopicsListBean hottopicsListBean = it.next();
			if (hottopicsListBean.getmRec() != 1) {
				ranked.add(hottopicsListBean);
			}
		}
		return ranked;
	}

	/**
	 * Fetches all albums with their children included, rewrites SortCacheData.bin with the raw
	 * reply on every success, and returns the parsed albums. Returns null when no data arrived.
	 */
	public static List<AlbumBean> getAllAlbums(String lan, int versionCode,
			String channel, final Context context) {
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = baseUrl + "&type=getAllAlbums" + "&lang=" + lan
				+ "&getChildren=true" + "&version=" + versionCode + "&channel="
				+ channel + "&resolution=" + width + "X" + height;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;

		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					File cacheFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							"SortCacheData.bin");
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					cacheFile.createNewFile();
					OutputStream os = new FileOutputStream(cacheFile);
					os.write(retStr.getBytes());
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

		List<AlbumBean> retList = new ArrayList<AlbumBean>();

		try {

			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AlbumBean albumBean = new AlbumBean();
				albumBean.setAlbumId(jsonObject.getString("id"));
				albumBean.setAlbumName(jsonObject.getString("name"));
				albumBean.setAlbumCount(jsonObject.getInt("count"));
				albumBean.setAlbumUrl(jsonObject.getString("coverUrl"));
				albumBean.setAlbumLevel(jsonObject.getInt("level"));
				albumBean.setRecommend(jsonObject.getInt("rmd"));
				albumBean.setNameEN(jsonObject.getString("nameEN"));
				// "desc" is itself a JSON text whose "color" field holds the album's hex color.
				String desc = jsonObject.getString("desc");
				try {
					JSONObject json = new JSONObject(desc);
					// hex color string to a signed ARGB int
					Long color = Long.valueOf(json.getString("color"), 16);
					// Subtracting 0xFFFFFFFF and then 1 removes 2^32, and the int cast keeps the
					// low 32 bits, so the result equals the hex read as a 32-bit two's complement
					// value. For example, "80000000" gives 2147483648 - 4294967296 = -2147483648.
					Long maxUnsigned = Long.valueOf("FFFFFFFF", 16);
					albumBean.setColor((int) (color - maxUnsigned - 1));
				} catch (Exception e) {
					// Any failure (desc not JSON, no color key, or invalid hex) sets this fixed
					// fallback color, and the album is still added.
					albumBean.setColor(-7876870);
					e.printStackTrace();
				}

				retList.add(albumBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Fetches the images of one topic; the reply is a top-level array. imgId, url, sUrl and attach
	 * are required for each image, while desc and property are optional with fallbacks. Returns
	 * null when no data arrived.
	 */
	public static List<ImageDetail> getTopic(String topicId, int start,
			int count, int versionCode, String channel, String order,
			String lan, final Context context) {
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = baseUrl + "&type=getTopic" + "&topicId=" + topicId
				+ "&reso=" + width
				+ "X" + height;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		}

		List<ImageDetail> retList = new ArrayList<ImageDetail>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ImageDetail detail = new ImageDetail();
				detail.setImageId(json.getString("imgId"));
				detail.setImageUrl(json.getString("url"));
				detail.setThumbnailUrl(json.getString("sUrl"));
				detail.setAttach(json.getString("attach"));

				// A missing "desc" key gives an empty description instead of ending the parse.
				try {
					detail.setDescribe(json.getString("desc"));
				} catch (Exception e) {
					detail.setDescribe("");
					e.printStackTrace();
				}

				try {
					// "property" is a JSON text; its "image" field is stored, and any failure to
					// read it stores the marker "NOIMAGE" instead.
					String property = json.getString("property");
					JSONObject propertyJson = new JSONObject(property);
					detail.setPropertyImage(propertyJson.getString("image"));
				} catch (Exception e) {
					detail.setPropertyImage("NOIMAGE");
					e.printStackTrace();
				}
				retList.add(detail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * Fetches one page of an album's images, with order, language, size and model in the request.
	 * The reply is an object whose "img" array holds the images. Returns null when no data
	 * arrived, otherwise the images parsed before any JSON error.
	 */
	public static List<ImageDetail> getAlbumImagesById(String albumId,
			int start, int count, int versionCode, String channel,
			String order, String lan, final Context context) {
		String model = android.os.Build.MODEL;
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = baseUrl + "&type=getImagesByAlbumId" + "&albumId="
				+ albumId + "&start=" + start + "&count=" + count
				+ "&version=" + versionCode + "&channel=" + channel
				+ "&order=" + order + "&lang=" + lan + "&resolution=" + width + "X"
				+ height + "&model=" + model;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		}

		List<ImageDetail> retList = new ArrayList<ImageDetail>();
		try {
			JSONObject json=new JSONObject(retStr);
			JSONArray jsonArray = json.getJSONArray("img");
			
			for (int i = 0; i < jsonArray.length(); i++) {
				 // The json variable is reused for each item once the array has been taken from
				 // the outer object.
				 json = jsonArray.getJSONObject(i);
				ImageDetail detail = new ImageDetail();
				detail.setImageId(json.getString("id"));
				detail.setImageUrl(json.getString("url"));
				detail.setAttach(json.getString("attach"));
				detail.setThumbnailUrl(json.getString("thunbnailUrl"));
				try {
					// The description is trimmed; a missing "describe" key gives an empty string.
					detail.setDescribe(json.getString("describe").trim());
				} catch (Exception e) {
					detail.setDescribe("");
					e.printStackTrace();
				}
				retList.add(detail);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Fetches one page of hot images; the reply shape matches getAlbumImagesById, an object with
	 * an "img" array, but attach is not read.
	 */
	public static List<ImageDetail> getRankList(int start, int count,final Context context){

		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = baseUrl + "&type=getHotImages"+"&start="
				+start + "&count="+count
				+ "&reso="+width
				+"X"+height;
		url = url.trim().replaceAll(" ", "%20");
		Log.d("MyLog","rank---"+url);
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		}

		List<ImageDetail> retList = new ArrayList<ImageDetail>();
		try {
			JSONObject json=new JSONObject(retStr);
			JSONArray jsonArray = json.getJSONArray("img");
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.getJSONObject(i);
				ImageDetail detail = new ImageDetail();
				detail.setImageId(json.getString("id"));
				detail.setImageUrl(json.getString("url"));
				detail.setThumbnailUrl(json.getString("thunbnailUrl"));
				try {
					detail.setDescribe(json.getString("describe"));
				} catch (Exception e) {
					detail.setDescribe("");
					e.printStackTrace();
				}
				retList.add(detail);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Searches or lists images by key. type is sent as the request type and also selects how the
	 * reply is parsed, and duplicates are removed before returning.
	 */
	public static List<ImageDetail> getSearchImages(int start, int count,
			String lan, String key, int versionCode, String channel,
			String type, final Context context) {
		// URL-encode the key's UTF-8 bytes for the request
		try {
			// URLEncoder turns spaces in the key into '+', so the later space escaping never
			// touches the key. The Java platform always supports UTF-8, so the catch branch, which
			// would leave the key raw, does not run.
			key = URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String model = android.os.Build.MODEL;
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = baseUrl + "&type=" + type + "&isM9=" + ""
				+ "&start=" + start + "&count=" + count + "&lang=" + lan
				+ "&key=" + key + "&version=" + versionCode
				+ "&channel=" + channel + "&resolution=" + width + "X"
				+ height + "&model=" + model;
		url = url.trim().replaceAll(" ", "%20");
		Log.d("MyLog","sousuo---"+url);
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		}
		List<ImageDetail> retList = new ArrayList<ImageDetail>();
		// The value "search" (after trimming) expects a top-level array; any other type expects an
		// object with an "img" array.
		if (type.trim().equals("search")) {
			try {
				JSONArray jsonArray = new JSONArray(retStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ImageDetail detail = new ImageDetail();
					detail.setImageId(json.getString("id"));
					detail.setImageUrl(json.getString("url"));
					detail.setThumbnailUrl(json.getString("thunbnailUrl"));
					retList.add(detail);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject(retStr);
				JSONArray jsonArray = jsonObject.getJSONArray("img");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ImageDetail detail = new ImageDetail();
					detail.setImageId(json.getString("id"));
					detail.setImageUrl(json.getString("url"));
					detail.setThumbnailUrl(json.getString("thunbnailUrl"));
					retList.add(detail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Duplicates are removed by ImageDetail's equals and hashCode, and the list is refilled in
		// HashSet iteration order, so server order is not kept.
		HashSet<ImageDetail> unique=new HashSet<ImageDetail>(retList);
		retList.clear();
		retList.addAll(unique);
		return retList;
	}

	/**
	 * Fetches one page of hot search keywords and returns the words. As a side effect it stores
	 * the reply's "start" value in the static SearchView.start.
	 */
	public static List<String> getHotWords(String lan, int versionCode,
			String channel, final Context context, final int start,
			final int count) {
		String url = baseUrl + "&type=getHotKeyWords&lang=" + lan + "&version="
				+ versionCode + "&channel=" + channel + "&start=" + start
				+ "&count=" + count;
		url = url.trim().replaceAll(" ", "%20");

		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 

		List<String> retList = new ArrayList<String>();

		try {

			JSONObject jsonObject = new JSONObject(retStr);

			// SearchView.start is written before the keywords are read, so it is updated even if
			// the keyword array then fails to parse.
			SearchView.start = jsonObject.getInt("start");

			JSONArray keywordArray = jsonObject.getJSONArray("keywords");
			for (int i = 0; i < keywordArray.length(); i++) {
				JSONObject keywordJson = keywordArray.getJSONObject(i);
				String word = keywordJson.getString("word");
				retList.add(word);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Fetches a list of short description texts from the "describe" array of the reply object,
	 * returning each entry's "word" value.
	 */
	public static List<String> getPiccapText(String lan, int versionCode,
			String channel, final Context context) {
		String url = baseUrl + "&type=getShortDescribe&lang=" + lan
				+ "&version=" + versionCode + "&channel=" + channel;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		}

		List<String> retList = new ArrayList<String>();

		try {

			JSONObject jsonObject = new JSONObject(retStr);
			JSONArray jsonArray = jsonObject.getJSONArray("describe");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String word = json.getString("word");
				retList.add(word);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;

	}

	// retries the request once when the first response was empty
	public static String retryIfEmpty(String firstResponse, String url, Context context) {
		// Only a null or empty first reply triggers the retry; a reply equal to the failed marker
		// is returned as is. The second reply is returned unchecked. Callers check it for null and
		// failed, so an empty second reply reaches JSON parsing, which throws and leaves an empty
		// list.
		String retStr = null;
		if ("".equals(firstResponse) || firstResponse == null) {
			retStr = HttpUtils.getZipContent(url, connectTimeout, readTimeout,
					context);
		} else {
			retStr = firstResponse;
		}
		return retStr;
	}

	/**
	 * Fetches every ad location and collects the ads under entries whose trimmed "location" equals
	 * the argument. Returns null when no data arrived or no entry matched, otherwise the
	 * deduplicated ads.
	 */
	public static List<AdsBean> getAds(Context context, String location) {
		List<AdsBean> retList = null;
		String url = rootUrl + "Service?type=getAds";
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 

		retList = new ArrayList<AdsBean>();

		try {
			JSONArray jsonArray = new JSONArray(retStr);
			// This counts matching location entries, not ads, so a matching entry that holds no
			// ads gives an empty list rather than null.
			int matchedLocations=0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				if(json.getString("location").trim().equals(location)){
					matchedLocations++;
					JSONArray groups = json.getJSONArray("content");
					for (int j = 0; j < groups.length(); j++) {
						JSONObject group = groups.getJSONObject(j);
						JSONArray ads = group.getJSONArray("list");
						for (int k=0; k < ads.length(); k++) {
							JSONObject ad = ads.getJSONObject(k);
							AdsBean adsBean=new AdsBean();
							// Each ad copies the "count" of the group it sits in, so all ads of
							// one group share that value.
							adsBean.setAdsCount(group.getInt("count"));
							adsBean.setAdsName(ad.getString("name"));
							adsBean.setAdsDetails(ad.getString("detail"));
							adsBean.setAdsPicUrl(ad.getString("pic"));
							adsBean.setAdsApkUrl(ad.getString("url"));
							retList.add(adsBean);
						}
					}
				}
				
			}
			if(matchedLocations==0){
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		// Duplicates are removed by AdsBean's equals and hashCode; the result is in HashSet order.
		HashSet<AdsBean> unique=new HashSet<AdsBean>(retList);
		retList.clear();
		retList.addAll(unique);
		return retList;
	}

	/**
	 * Fetches the ids of images the user with this uid has collected, taken from each entry's
	 * "imgid" value.
	 */
	public static List<String> getCollectImageID(int uid, Context context) {
		String url = rootUrl + "collection?type=getUserCollectionList" + "&uid="
				+ uid;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 

		List<String> retList = new ArrayList<String>();

		try {
			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String imageId = json.getString("imgid");
				retList.add(imageId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}
	
	/**
	 * Sends a collection action for one image; type names the action, and the raw reply text is
	 * returned, or null when no data arrived.
	 */
	public static String collectImage(int uid,String type,String imgid, Context context) {
		String url = rootUrl + "collection?type=" + type + "&uid="
				+ uid + "&imgid=" + imgid;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		return retStr;
	}
	
	
	/**
	 * Fetches one page of the user's collected images. The reply is a top-level array, and the
	 * image address is read from the key "Url" with a capital U.
	 */
	public static List<ImageDetail> getCollectList(String uid, int start,
			int count, int versionCode, String channel, String order,
			String lan, final Context context) {
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = rootUrl + "Service?type=getUserCollectionImg" + "&uid=" + uid
				+ "&resolution=" + width
				 + "X" + height+"&start="+start+"&count="+count;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 

		List<ImageDetail> retList = new ArrayList<ImageDetail>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ImageDetail detail = new ImageDetail();
				detail.setImageId(json.getString("id"));
				detail.setImageUrl(json.getString("Url"));
				detail.setThumbnailUrl(json.getString("thunbnailUrl"));
				retList.add(detail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * Sends a login or registration request and returns the "uid" value from the reply. Only
	 * nickname and pwd are URL-encoded; the other values only have their spaces escaped.
	 */
	public static String sendLogin(String icon,String nickname,String type,String name, String pwd,String usid,String form,
			Context context) {
		try {
			nickname = URLEncoder.encode(nickname, "utf-8");
			pwd = URLEncoder.encode(pwd, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = rootUrl + "UserService?type=" + type + "&name="
				+ name + "&pwd="+pwd+"&usid="+usid+"&form="+form+"&icon="+icon+"&nickname="+nickname;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		try {
			// The uid is returned as a string; a reply that is not JSON or has no "uid" key ends
			// at the null below.
			return new JSONObject(retStr).getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Fetches the ids of the topics the user subscribes to, taken from each entry's "typeid"
	 * value.
	 */
	public static List<String> getCollectHotID(int uid, Context context) {
		
		String url = rootUrl + "UserService?type=getsubscribe" + "&uid="
				+ uid;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 

		List<String> retList = new ArrayList<String>();

		try {
			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String topicId = json.getString("typeid");
				retList.add(topicId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}
	/**
	 * Sends a subscription action for one topic; stype is fixed at 1 and memo is empty. The raw
	 * reply text is returned, or null when no data arrived.
	 */
	public static String collectHot(int uid,String type,String tid, Context context) {
		String url = rootUrl + "UserService?type=" + type + "&uid="
				+ uid + "&stype=" + 1 + "&tid=" + tid + "&memo=";
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		return retStr;
	}
	
	/**
	 * Fetches one page of subscribed topics. Only the cover, name and id are filled; the cover is
	 * stored in the topic thumbnail field, not the image URL field.
	 */
	public static List<HottopicsListBean> getDingYueList(int uid,
			int start, int count, Context context) {
		int width = context.getWallpaperDesiredMinimumWidth();
		int height = context.getWallpaperDesiredMinimumHeight();
		String url = rootUrl + "UserService?prod=1"+"&type=getsubscribeList" + "&stype=" + 1 + "&cate=" + -1 +
				"&uid="+uid+"&reso="+width+"X"+height
				+"&start="+start+"&count="+count;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 

		 List<HottopicsListBean> retList = new ArrayList<HottopicsListBean>();
			try {
				JSONArray jsonArray = new JSONArray(retStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					HottopicsListBean hottopicsListBean = new HottopicsListBean();
					hottopicsListBean.setTopicThumbImg(json.getString("coverImg"));
					hottopicsListBean.setNameString(json.getString("name"));
					hottopicsListBean.setmIdString(json.getString("typeid"));
					retList.add(hottopicsListBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return retList;
	}
	/**
	 * Fetches one page of community posts; type selects the service call, and postsId, markId and
	 * machine are passed through unchanged. Each post may carry an "imgs" array of attached
	 * images.
	 */
	public static List<CommunityBean> getCommunityList(String type,int uid,int start,int count,int postsId,int markId,String machine,Context context) {
		String url = rootUrl + "PostsService?type=" + type + "&uid="
				+ uid + "&start=" + start + "&count=" + count + "&postsId=" + postsId + "&markId=" + markId+"&machine="+machine;
		
		
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		List<CommunityBean> retList = new ArrayList<CommunityBean>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				CommunityBean bean=new CommunityBean();
				bean.setIsPraise(jsonObject.getInt("isPraise"));
				bean.setPraiseCount(jsonObject.getInt("praiseCount"));
				bean.setDesc(jsonObject.getString("desc"));
				bean.setIsFavorite(jsonObject.getInt("isFavorite"));
				bean.setUserId(jsonObject.getInt("userId"));
				bean.setUserIcon(jsonObject.getString("userIcon"));
				bean.setUserName(jsonObject.getString("userName"));
				bean.setPostsId(jsonObject.getInt("postsId"));
				bean.setMarkId(jsonObject.getInt("markId"));
				bean.setCommentCount(jsonObject.getInt("commentCount"));
				bean.setAddTime(jsonObject.getString("addTime"));
				// "imgs" is optional. Inside it, subId and imgurl are required and the "img"
				// thumbnail is optional, so a missing thumbnail leaves it unset.
				if(jsonObject.has("imgs"))
				{
					List<ImageDetail> subImages = new ArrayList<ImageDetail>();
					JSONArray subJsonArray = jsonObject.getJSONArray("imgs");
					for (int j = 0; j < subJsonArray.length(); j++) {
						JSONObject subImageJson = subJsonArray.getJSONObject(j);
						ImageDetail subImage = new ImageDetail();
						subImage.setImageId(subImageJson.getString("subId"));
						subImage.setImageUrl(subImageJson.getString("imgurl"));
						try {
							subImage.setThumbnailUrl(subImageJson.getString("img"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						subImages.add(subImage);
					}
					bean.setSubImageList(subImages);
				}
				retList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}
	/**
	 * Creates a post from text and an image address; only the text is URL-encoded. The raw reply
	 * text is returned, or null when no data arrived.
	 */
	public static String sendImageText(int uid,String textdesc,String imgurl, Context context) {
		try {
			textdesc = URLEncoder.encode(textdesc, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = rootUrl + "PostsService?type=" + "addposts" + "&uid="
				+ uid + "&textdesc=" + textdesc + "&imgurl=" + imgurl;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		return retStr;
	}
	
	/**
	 * Sends a post action such as favoriting or praising, with types fixed at 1 for posts. The raw
	 * reply text is returned.
	 */
	public static String collectTextImage(String type,int uid,int typeid,String machine,Context context) {
		String url = rootUrl + "PostsService?type=" + type + "&types="
				+ 1 + "&typeid=" + typeid+"&uid="+uid+"&machine="+machine;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		return retStr;
	}
	
	/**
	 * Fetches one page of comments on the post with this typeid, with types fixed at 2. Every
	 * comment field read below is required, so a missing one ends parsing with the comments read
	 * so far.
	 */
	public static List<CommentBean> getCommentList(int uid,int start,int count,int typeid,int commentid,String machine,Context context) {
		String url = rootUrl + "PostsService?type=" + "getcomment" + "&uid="
				+ uid + "&start=" + start + "&count=" + count + "&typeid=" + typeid+
				"&types=2"+"&commentid="+commentid+"&machine="+machine;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		List<CommentBean> retList = new ArrayList<CommentBean>();
		try {
			JSONArray jsonArray = new JSONArray(retStr);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				CommentBean commentBean=new CommentBean();
				commentBean.setCommentId(json.getInt("commentId"));
				commentBean.setUserId(json.getInt("userId"));
				commentBean.setFloor(json.getInt("floor"));
				commentBean.setMarkId(json.getInt("markId"));
				commentBean.setCommentAddTime(json.getString("commentAddTime"));
				commentBean.setUserIcon(json.getString("userIcon"));
				commentBean.setUserName(json.getString("userName"));
				commentBean.setCommentDesc(json.getString("commentDesc"));
				retList.add(commentBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retList;
	}
	
	/**
	 * Posts a comment on the post with this typeid; only the comment text is URL-encoded. The raw
	 * reply text is returned, or null when no data arrived.
	 */
	public static String sendComment(int uid,String commentdesc,int typeid,Context context) {
		try {
			commentdesc = URLEncoder.encode(commentdesc, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = rootUrl + "PostsService?type=" + "comment" + "&uid="
				+ uid + "&types=2"  + "&commentdesc=" + commentdesc + "&typeid=" + typeid;
		url = url.trim().replaceAll(" ", "%20");
		String firstResponse = HttpUtils.getZipContent(url, connectTimeout,
				readTimeout, context);
		String retStr;
		retStr = retryIfEmpty(firstResponse, url, context);
		if (retStr == null || retStr.equals(failed)) {
			return null;
		} 
		return retStr;
	}
}
