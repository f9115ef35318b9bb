/*
 * Shows the wallpaper home screen as a pull-to-refresh list of image tiles, with a paged banner as
 * its header. After the view is inflated, showView must be called: it wires the list, then starts
 * a ContentTask that builds the page URL, downloads and parses JSON off the UI thread, and hands
 * the tiles to StaggeredAdapter. On the first page, banner entries go into the static bannerList,
 * and a message to bannerHandler builds the banner pages and starts a scheduled ScrollTask that
 * cycles them through pageHandler. The static bannerOnClick reads the shared bannerList and
 * currentItem to decide which screen the shown banner opens.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dodowaterfall.widget.ScaleImageView;
import com.torberio.wallpaper.ApkIntroduceActivity;
import com.torberio.wallpaper.ClassifyFourthActivity;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.NewsActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.BannerBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.HttpUtils;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageView extends RelativeLayout {
	private Context context;
	private Button topButton;
	/**
	 * Static, so it is shared by every HomePageView and by the static bannerOnClick; showView
	 * clears it before the first page is loaded again.
	 */
	private static List<BannerBean> bannerList = new ArrayList<BannerBean>();
	private List<ImageView> imageViews;
	private ImageView[] indicatorDots;
	private ImageView indicatorDot;
	private LinearLayout indicatorLayout;
	private MyViewPager viewPager;
	/**
	 * Index of the banner page currently shown, also static for bannerOnClick. It starts at -1 so
	 * the first ScrollTask run moves it to 0.
	 */
	private static int currentItem = -1;
	private FrameLayout adsLayout;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private int currentPage = 0;
	/**
	 * Number of banner pages, set by showAds and returned by MyAdapter.getCount.
	 */
	private int len = 0;
	private ImageLoader imageLoader;
	private View bannerView;
	ContentTask task = new ContentTask(context, 2);
	/**
	 * Taken from the last parsed response and passed to every tile's click handler in getView.
	 */
	private String listid;
	public HomePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Must run after the child views exist, because it looks up R.id.list and R.id.button1 in this
	 * layout.
	 */
	public void showView() {
		mAdapterView = (XListView) findViewById(R.id.list);
		topButton = (Button) findViewById(R.id.button1);
		mAdapterView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapterView.setPullLoadEnable(true);
		// Both callbacks move to the next page index. A refresh (type 1) puts the new tiles at the
		// top, while load-more (type 2) appends them.
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				HomePageView.this.AddItemToContainer(++currentPage, 1);
			}
			@Override
			public void onLoadMore() {
				HomePageView.this.AddItemToContainer(++currentPage, 2);
			}
		});
		bannerView = LayoutInflater.from(context).inflate(R.layout.banner, null);
		adsLayout = (FrameLayout) bannerView.findViewById(R.id.ad_bannerFrame);
		viewPager = (MyViewPager) bannerView.findViewById(R.id.vp);
		indicatorLayout = (LinearLayout) bannerView.findViewById(R.id.ads_viewpage);
		
		// The banner is added as a header before setAdapter is called, so it scrolls with the
		// tiles.
		mAdapterView.addHeaderView(bannerView);
		mAdapter = new StaggeredAdapter(context, mAdapterView);
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		// Cached images, banners and the banner index are reset, so a repeated showView starts
		// from a clean banner state.
		imageLoader.clearCache();
		bannerList.clear();
		currentItem = -1;
		mAdapterView.setAdapter(mAdapter);
		// currentPage is 0 here, which is the only page whose response is read for banners.
		AddItemToContainer(currentPage, 2);
		
		topButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.notifyDataSetInvalidated();
				StatUtils.backTop(context, "HOME");
				
			}
		});
	}
	/**
	 * Builds the request for one page and runs it on a new ContentTask; type is passed through to
	 * choose where the results go.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			int screenwidth = context.getWallpaperDesiredMinimumWidth();
			int screenheight = context.getWallpaperDesiredMinimumHeight();
			int versioncode = GetAppInfo.getVersionCode(context);
			// Example: page 2 on a 1080x1920 wallpaper size asks for
			// start=2&count=30&reso=1080X1920 with the app's version code appended.
			String path = DataFetcher.baseUrl + "&type=getNewIndex&start=" + pageindex + "&count=30&reso=" + screenwidth
					+ "X" + screenheight + "&version=" + versioncode;
			Log.d("MainActivity", "current url:" + path);
			ContentTask task = new ContentTask(context, type);
			task.execute(path);
		}
	}
	/**
	 * Fetches and parses one page in doInBackground, then adds the tiles to the adapter and ends
	 * the list's refresh or load-more state in onPostExecute.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<ImageDetail>> {
		private Context mContext;
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected List<ImageDetail> doInBackground(String... params) {
			List<ImageDetail> list = null;
			try {
				// An IOException is only printed, and the task then returns null.
				list = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ImageDetail> result) {
			// Type 1 ends a pull-to-refresh and type 2 ends a load-more. Any other type changes
			// nothing.
			if (mType == 1) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			}
			else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
		@Override
		protected void onPreExecute() {
		}
		/**
		 * Returns the tiles of one page. On a null response it returns an empty list, and on a
		 * JSON error it keeps the tiles parsed before the error.
		 */
		public List<ImageDetail> parseNewsJSON(String url) throws IOException {
			List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();
			if (imageDetailList == null || imageDetailList.size() <= 0) {
				// Spaces are encoded so the page URL stays valid. The call asks for the response
				// with the values 5000 and 10000, and the result then goes through
				// DataFetcher.retryIfEmpty.
				url = url.trim().replaceAll(" ", "%20");
				String response = HttpUtils.getZipContent(url, 5000, 10000, mContext);
				response = DataFetcher.retryIfEmpty(response, url, mContext);
				if (response != null) {
					try {
						JSONObject jsonObjs = new JSONObject(response);
						// Written from the background thread into the outer field that getView
						// reads.
						listid = jsonObjs.getString("listid");
						JSONArray pic = jsonObjs.getJSONArray("piclist");
						// currentPage is read when parsing runs, so banners are only collected for
						// the first request.
						if (currentPage == 0) {
						JSONArray banner = jsonObjs.getJSONArray("banner");
						for (int i = 0; i < banner.length(); i++) {
							JSONObject jsonObject = banner.getJSONObject(i);
							BannerBean bannerBean = new BannerBean();
							bannerBean.setPic(jsonObject.getString("pic").trim());
							bannerBean.setData(jsonObject.getString("data").trim());
							bannerBean.setType(jsonObject.getString("type").trim());
							bannerBean.setName(jsonObject.getString("name").trim());
							bannerList.add(bannerBean);
						}
						// Parsing runs in doInBackground, so the banner UI is set up by sending a
						// message to bannerHandler on the thread that built this view rather than
						// touching views here.
						if (bannerList != null && bannerList.size() != 0)
						new Thread(new Runnable() {
							Message msg = new Message();

							@Override
							public void run() {
								msg.what = 0;
								bannerHandler.sendMessage(msg);
							}
						}).start();
						}
						// Each piclist entry becomes one tile. Its sUrl serves as both the
						// small-image and thumbnail URL, and its url is the full image.
						for (int i = 0; i < pic.length(); i++) {
							JSONObject picJson = pic.getJSONObject(i);
							ImageDetail imageDetail = new ImageDetail();
							imageDetail.setImageId(picJson.getString("imgId").trim());
							imageDetail.setDescribe(picJson.getString("desc").trim());
							imageDetail.setSUrl(picJson.getString("sUrl").trim());
							imageDetail.setThumbnailUrl(picJson.getString("sUrl").trim());
							imageDetail.setImageUrl(picJson.getString("url".trim()));
							imageDetail.setImageReso(picJson.getString("reso".trim()));
							String reso = picJson.getString("reso".trim());
							// reso is read as WIDTHXHEIGHT, split at the first "X".
							Double width = Integer.parseInt(reso.substring(0, reso.indexOf("X"))) * 1.0;
							Double height = Integer.parseInt(reso.substring(reso.indexOf("X") + 1, reso.length())) * 1.0;
							// Tiles are half the screen wide, and height keeps the aspect ratio.
							// Example: screen width 720 and reso 1080X1920 give width 360 and
							// height 360 / (1080/1920) = 640.
							imageDetail.setWidth(Configuration.screenWidth / 2);
							imageDetail.setHeight((int) (Configuration.screenWidth / 2 / (width / height)));
							imageDetailList.add(imageDetail);
							
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			return imageDetailList;
		}
	}

	/**
	 * Keeps the tiles in a LinkedList so a refresh can insert at the front cheaply. Each row
	 * reuses a ViewHolder for its ScaleImageView.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private LinkedList<ImageDetail> mInfos;
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<ImageDetail>();
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; either way, the holder is
			// fetched from the tag below.
			final ImageDetail imageDetail = mInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_infos_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The size computed during parsing is set on the view before the image loads, so the
			// row has its final height at once.
			holder.imageView.setImageWidth(imageDetail.getWidth());
			holder.imageView.setImageHeight(imageDetail.getHeight());
			imageLoader.DisplayImage(imageDetail.getSUrl(), holder.imageView, false, false, mContext, false);
			
			// The whole tile list and this position are handed to the click handler, along with
			// the page's listid.
			Util.setImageClickEvent(mContext, listid, mInfos, position, holder.imageView,
									imageDetail.getImageId(), "2018", "category", null, null);
			
			// The top button is shown once a row past index 30 is bound, and hidden when a row at
			// or above it is bound.
			if (position > 30) {
				topButton.setVisibility(View.VISIBLE);
			} else {
				topButton.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<ImageDetail> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Each item goes to the front in turn, so a batch ends up reversed. Adding [a, b, c] to
		 * [x] gives [c, b, a, x].
		 */
		public void addItemTop(List<ImageDetail> datas) {
			for (ImageDetail info : datas) {
				mInfos.addFirst(info);
			}
		}

		class ViewHolder {
			ScaleImageView imageView;
		}

	}
	
	/**
	 * Runs on the thread that built this view and moves the banner to currentItem, which
	 * ScrollTask has already advanced.
	 */
	private Handler pageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	/**
	 * What 0 means is to show the banner and start auto-scrolling; other values are ignored.
	 */
	Handler bannerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				adsLayout.setVisibility(View.VISIBLE);
				showAds(bannerList);
				if (Configuration.scheduledExecutorService != null) {
					Configuration.scheduledExecutorService.shutdown();
				}
				Configuration.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// Runs ScrollTask immediately, then every 3000 ms. Each call replaces the executor
				// held in the shared Configuration field, after the one it replaces is shut down.
				Configuration.scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 3000, TimeUnit.MILLISECONDS);
			} else {
				return;
			}
		};
	};
	/**
	 * Builds one centre-cropped ImageView and one indicator dot per banner, with the first dot
	 * focused. The pager gets a new adapter and page listener.
	 */
	private void showAds(List<BannerBean> list) {
		imageViews = new ArrayList<ImageView>();
		len = list.size();
		for (int i = 0; i < len; i++) {
			final int index = i;
			final ImageView imageView = new ImageView(context);
			imageLoader.DisplayImage(list.get(index).getPic(), imageView, false, false, context, false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}

		// Dots are 10x10 pixels with a 5-pixel gap on the right.
		indicatorDots = new ImageView[len];

		for (int i = 0; i < indicatorDots.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.setMargins(0, 0, 5, 0);
			indicatorDot = new ImageView(context);
			indicatorDot.setLayoutParams(params);
			indicatorDots[i] = indicatorDot;

			if (i == 0) {
				indicatorDots[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicatorDots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			indicatorLayout.addView(indicatorDots[i]);
		}
		
		// The banner frame is sized to the window width and 2.5 times less tall. Example: a
		// 720-pixel-wide window gives a 288-pixel-high banner.
		LinearLayout.LayoutParams viewPager_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)(Util.getWindowWidth(context)/2.5));
		adsLayout.setLayoutParams(viewPager_params);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Serves the ImageViews built by showAds, with each page being the view itself.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return len;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works here because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	/**
	 * Keeps currentItem in step with manual swipes, so auto-scroll continues from the page the
	 * user chose and bannerOnClick acts on it.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;
			// After the loop, only the dot at the selected position has the focused drawable.
			for (int i = 0; i < indicatorDots.length; i++) {
				indicatorDots[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					indicatorDots[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

	}
	
	// Advances the banner to the next page; the page change itself runs on the UI thread via pageHandler.
	private class ScrollTask implements Runnable {
		public void run() {
			// The index change and the message post happen under the viewPager lock. The actual
			// page change runs in pageHandler on the UI thread.
			synchronized (viewPager) {
				// Wraps around the banner count, e.g. with 3 banners the index goes from -1 to 0,
				// 1, 2, 0. imageViews is not empty here, because bannerHandler only receives its
				// message when bannerList has entries.
				currentItem = (currentItem + 1) % imageViews.size();
				pageHandler.obtainMessage().sendToTarget();
			}
		}
	}
	/**
	 * Opens the target of the banner at currentItem, chosen by its type: url opens the data as a
	 * link, while topic, text and class open app screens with data as the id. app reads data as a
	 * JSON object and passes its fields on. Other types do nothing.
	 */
	public static void bannerOnClick(Context context) {
		Intent intent = null;
		Intent intent_new = new Intent();
		Bundle bundle = new Bundle();
		String type = bannerList.get(currentItem).getType().trim();
		String data = bannerList.get(currentItem).getData().trim();
		String title = bannerList.get(currentItem).getName().trim();
		if (type.equals("url")) {
			Uri uri = Uri.parse(data);
			intent_new = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent_new);
		} else if (type.equals("topic")) {
			intent_new.setClass(context,
					HotTopicsImageViewActivity.class);
			intent_new.putExtra("list_id", data);
			intent_new.putExtra("title", title);
			context.startActivity(intent_new);
		} else if (type.equals("app")) {
			try {
				// Only the first entry of pics is passed on. If any field is missing, the
				// exception is printed and no screen opens.
				JSONObject jsonObject = new JSONObject(data);
				String icon = jsonObject.getString("icon").trim();
				JSONArray pics = jsonObject.getJSONArray("pics");
				String pic = pics.getString(0).trim();
				String category = jsonObject.getString("cate").trim();
				String desc = jsonObject.getString("desc").trim();
				String name = jsonObject.getString("name").trim();
				String comment = jsonObject.getString("comment").trim();
				String url = jsonObject.getString("url").trim();
				String size = jsonObject.getString("size").trim();
				intent_new.setClass(context, ApkIntroduceActivity.class);
				intent_new.putExtra("icon", icon);
				intent_new.putExtra("pics", pic);
				intent_new.putExtra("cate", category);
				intent_new.putExtra("desc", desc);
				intent_new.putExtra("name", name);
				intent_new.putExtra("comment", comment);
				intent_new.putExtra("url", url);
				intent_new.putExtra("size", size);
				context.startActivity(intent_new);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("text")) {
			intent_new = new Intent();
			intent_new.setClass(context,
					NewsActivity.class);
			intent_new.putExtra("list_id", data);
			intent_new.putExtra("title", title);
			context.startActivity(intent_new);
		} else if (type.equals("class")) {
			intent = new Intent(context,
					ClassifyFourthActivity.class);
			bundle.putString("id", data);
			bundle.putString("name", title);
			bundle.putInt("a", 3);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}
}
