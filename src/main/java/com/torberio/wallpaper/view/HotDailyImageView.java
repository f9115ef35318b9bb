/*
 * Shows a paged list of daily images. showView looks up child views by id, so it must run after
 * inflation; it fills the list from a cache file when getDataFromCache is set and the network is
 * down, or, if the list is still empty, from DataFetcher on a background thread, and loadViewData
 * then reveals seven more entries per call. A Handler built in showView brings results to the main
 * thread: success shows the next page, failed shows a network toast, and both dismiss the wait
 * dialog. Reaching the bottom and tapping the footer post success to show more, and
 * pull-to-refresh refetches the whole list.
 */
package com.torberio.wallpaper.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.JumpToTopActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.data.adapter.HotDailyImageAdapter;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.ImageDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotDailyImageView extends RelativeLayout {
	
	private MyListView listView;
	/**
	 * Full entry list; fetch and refresh results replace it, and the cache read appends to it.
	 */
	List<DailyImageBean> dailyImageViewList = Collections.synchronizedList(new ArrayList<DailyImageBean>());
	List<DailyImageBean> dailyImageShowList;
	Context mContext;
	Handler handler;
	/**
	 * Count of entries shown so far; 0 means the adapter has not been created yet.
	 */
	int currentCount = 0;
	int success = 0;
	int failed = 1;
	RelativeLayout footer;
	/**
	 * Set when the last row comes into view and cleared by the delayed load it triggers.
	 */
	boolean isLastRow = false;
	HotDailyImageAdapter dailyImageAdapter;
	private RelativeLayout hotTitleLayout;

	public HotDailyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Static, so it applies to every instance; when true and the network is down, showView fills
	 * the list from the cache file.
	 */
	public static boolean getDataFromCache=false;

	public  void showView(final ProgressDialog waitDialog) {
		listView = (MyListView) this.findViewById(R.id.hotList);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstIndex, int visibleCount, int totalCount) {
				MyListView.firstItemIndex = firstIndex;
				// The last row is visible when the visible range reaches the item count, e.g.
				// first index 10 plus 5 visible equals 15 items; an empty list never sets the
				// flag.
				if ((firstIndex + visibleCount) == totalCount) {
					if (totalCount > 0) {
						isLastRow = true;
					}

				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page 1 s after scrolling stops at the bottom, through the
					// same handler path as a fetch result.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = success;
							handler.sendMessage(msg);
							isLastRow = false;
						}
					}, 1000);
				}
			}
		});

		hotTitleLayout=(RelativeLayout)this.findViewById(R.id.hotTitleLayout);
		hotTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
		// Built only on the first showView call, so a later call keeps dismissing the first call's
		// dialog.
		if (handler == null) {
			handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg.what == success) {
						loadViewData();
					} else {
						setVisibility(View.VISIBLE);
						Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
					}
					waitDialog.dismiss();
				}
			};
		}
		
		//如果是瞬间数据，并且是断网状态情况下，读取本地数据缓存
		if(getDataFromCache){
			if (!NetworkTools.isNetworkConnected(mContext)) {
				try {
					File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "HotCacheData.bin");
				    InputStream input=new FileInputStream(cacheFile);
				    // The whole file goes into one buffer sized from its length and is decoded
				    // with the platform's default charset.
				    byte[] buffer = new byte[(int) cacheFile.length()]; 
				    input.read(buffer);
				    JSONArray jsonDailyImageList=new JSONArray(new String(buffer));
				    for (int i = 0; i < jsonDailyImageList.length(); i++) {
						JSONObject mainJson = jsonDailyImageList.getJSONObject(i);
						DailyImageBean bean=new DailyImageBean();
						String day=mainJson.getString("day");
						// day holds month and day split by a dash, e.g. "3-15" gives month "3" and
						// day "15"; without a dash substring(0, -1) throws and the outer catch
						// ends parsing.
						bean.setMonth(day.substring(0, day.indexOf("-")));
						bean.setDay(day.substring(day.indexOf("-")+1,day.length()));
						bean.setDesc(mainJson.getString("desc"));
						bean.setDownloadTimes(mainJson.getInt("visitCount"));
						bean.setYear(mainJson.getString("year"));
						ImageDetail mainImageDetail=new ImageDetail();
						mainImageDetail.setImageId(mainJson.getString("mainId"));
						mainImageDetail.setImageUrl(mainJson.getString("mainUrl"));
						// A missing thumbnail key only skips that field; the entry is still added.
						try {
							mainImageDetail.setThumbnailUrl(mainJson.getString("mainM9Url"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						bean.setMainImage(mainImageDetail);
						// sub is optional; without it the sub-image list is left unset.
						if(mainJson.has("sub")){
							List<ImageDetail> subImageList=new ArrayList<ImageDetail>();
							JSONArray subJsonArray=mainJson.getJSONArray("sub");
							for (int j = 0; j < subJsonArray.length(); j++) {
								JSONObject subJson=subJsonArray.getJSONObject(j);
								ImageDetail subImage=new ImageDetail();
								subImage.setImageId(subJson.getString("subId"));
								subImage.setImageUrl(subJson.getString("subUrl"));
								try {
									subImage.setThumbnailUrl(subJson.getString("subM9Url"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								subImageList.add(subImage);
							}	
							bean.setSubImageList(subImageList);
						}
						this.dailyImageViewList.add(bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Data already in the list is shown at once without the wait dialog; otherwise a network
		// fetch starts.
		if (dailyImageViewList != null && dailyImageViewList.size() > 0) {
			loadViewData();
		} else {
			waitDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// zh_CN maps to zh and any tag containing en (e.g. en_US) to en; others stay
					// as language_country, such as zh_TW, and zh remains if the lookup throws.
					String lan = "zh";
					try {
						lan = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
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
					// Runs off the main thread, so the result goes back through handler; null
					// means failure, while an empty list still counts as success.
					dailyImageViewList = DataFetcher.getDailyImages(lan, true, versionCode, channel, mContext,0,10000);
					if (dailyImageViewList != null) {
						handler.sendEmptyMessage(success);
					} else {
						handler.sendEmptyMessage(failed);
					}
				}
			}).start();
		}
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetworkTools.isNetworkConnected(mContext)) {
					new AsyncTask<Void, Void, List<DailyImageBean>>() {

						@Override
						protected List<DailyImageBean> doInBackground(Void... params) {
							String lan = "zh";
							try {
								lan = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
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
							return DataFetcher.getDailyImages(lan, true, versionCode, channel, mContext,0,10000);
						}

						@Override
						protected void onPostExecute(List<DailyImageBean> result) {
							// A null or empty refresh result keeps the current list.
							if (result != null && result.size() > 0) {
								dailyImageViewList = result;
								Toast.makeText(mContext, mContext.getResources().getString(R.string.refresh_complete), Toast.LENGTH_LONG).show();
							}
							listView.onRefreshComplete();
							// If the list is still empty, there is nothing to show.
							if (dailyImageViewList != null && dailyImageViewList.size() > 0) {
								// currentCount is not reset, so a refresh shows seven more entries
								// of the new list; e.g. 14 shown before and 30 fetched gives 21.
								loadViewData();
							}
						}
					}.execute();
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.opendata), Toast.LENGTH_LONG).show();
					listView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Shows up to seven more entries per call: with 20 entries, currentCount 7 gives 14 and a
	 * footer, while currentCount 14 gives 20 and no footer.
	 */
	private void loadViewData() {
		int current;
		if (dailyImageViewList.size() >= currentCount + 7) {
			current = currentCount + 7;
		} else {
			current = dailyImageViewList.size();
		}
		dailyImageShowList = dailyImageViewList.subList(0, current);
		initMengban();
		// The old footer is removed first so at most one is attached; a new one is added only
		// while entries remain hidden.
		if (footer != null) {
			listView.removeFooterView(footer);
		}
		if (current < dailyImageViewList.size()) {
			RelativeLayout footView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.common_list_footview_noads, null);
			TextView footTv = (TextView) footView.findViewById(R.id.footTvMsg);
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
		if (current >= dailyImageViewList.size()) {
			listView.removeFooterView(footer);
		}
		// The first page creates and attaches the adapter; later pages hand it the longer sublist.
		if (currentCount == 0) {
			dailyImageAdapter = new HotDailyImageAdapter(dailyImageShowList, mContext);
			listView.setAdapter(dailyImageAdapter);
			dailyImageAdapter.notifyDataSetChanged();
		} else {
			dailyImageAdapter.setDailyImageViewList(dailyImageShowList);
			dailyImageAdapter.notifyDataSetChanged();
		}
		currentCount = current;
		this.setVisibility(View.VISIBLE);
		this.setClickable(false);
	}
	
	/**
	 * Opens JumpToTopActivity only while the saved flag is unset, then stores it so later calls
	 * from loadViewData do nothing; the key must stay spelled as written or the screen opens
	 * again.
	 */
	public void initMengban(){
		SharedPreferences sp = mContext.getSharedPreferences("mengban", Context.MODE_PRIVATE);
		boolean guideShown = sp.getBoolean("dialy_image_view", false);
		if(!guideShown){
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("dialy_image_view", true);
			Intent intent=new Intent(mContext,JumpToTopActivity.class);
			mContext.startActivity(intent);
			editor.commit();
		}
	}

}
