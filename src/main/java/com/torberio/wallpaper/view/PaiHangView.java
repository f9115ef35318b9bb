/*
 * Shows a paged list of ranked wallpaper images loaded from a server, with pull-to-refresh at the
 * top and load-more at the bottom. showView must run after the layout is inflated, because it
 * looks up the list and button by id; it then wires the pull listeners, creates the adapter and
 * image cache, and starts the first page. Each pull goes through AddItemToContainer, which lets
 * only one ContentTask run at a time. A task downloads and parses one page off the UI thread, then
 * adds it to the top or bottom of the StaggeredAdapter. The adapter binds each row and shows a
 * topic badge that opens HotTopicsImageViewActivity.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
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

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaiHangView extends RelativeLayout {
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Page index sent as the start parameter. It is incremented before each pull and decremented
	 * again if a fetch is already running. The first load uses 0.
	 */
	private int currentPage = 0;
	private Context mContext;// 上下文对象
	private String listid = "100";

	private ImageLoader imageLoader;

	private Button topButton;
	/**
	 * Latest fetch task. Creating one here gives AddItemToContainer a status to check before the
	 * first real fetch, since an unexecuted AsyncTask reports PENDING.
	 */
	ContentTask task;

	public PaiHangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		task = new ContentTask(mContext, 2);
		mContext = context;
	}

	/**
	 * Must be called once after inflation and before the list or top button is used.
	 */
	public void showView() {
		mAdapterView = (XListView) findViewById(R.id.list);
		topButton = (Button) findViewById(R.id.button1);
		// A drawable of color 0 is fully transparent, so tapped rows show no highlight.
		mAdapterView.setSelector(new ColorDrawable(0));
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Both pulls advance the page. A refresh (type 1) puts the new page above existing
				// items, and load-more (type 2) appends it.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				AddItemToContainer(++currentPage, 2);
			}
		});
		mAdapter = new StaggeredAdapter(mContext, mAdapterView);

		imageLoader = new ImageLoader(mContext, Assistant.smallImageCacheFile);
		// The small-image cache is emptied each time showView runs, before any image is displayed.
		imageLoader.clearCache();
		mAdapterView.setAdapter(mAdapter);
		// The first page is loaded as type 2, so it is appended, and load-more is turned off at
		// once if fewer than 30 items arrive.
		AddItemToContainer(currentPage, 2);

		topButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Invalidating the data set makes the list rebuild its rows, and a HOME
				// back-to-top event is then recorded.
				mAdapter.notifyDataSetInvalidated();
				StatUtils.backTop(mContext, "HOME");
			}
		});

	}

	/**
	 * Builds the page URL and starts a fetch. For page 2 on a device wanting 1080 by 1920 it adds
	 * "&type=getTopImages&start=2&count=30&reso=1080X1920&version=" plus the app version code to
	 * DataFetcher.baseUrl.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			// 上一页还在取：这一页不取，页码退回，收起这次的下拉/上拉
			currentPage--;
			if (type == 1) {
				mAdapterView.stopRefresh();
			} else {
				mAdapterView.stopLoadMore();
			}
			return;
		}
		int width = mContext.getWallpaperDesiredMinimumWidth();
		int height = mContext.getWallpaperDesiredMinimumHeight();
		int version = GetAppInfo.getVersionCode(mContext);
		String mUrl = DataFetcher.baseUrl + "&type=getTopImages&start="
				+ pageindex + "&count=30&reso=" + width + "X" + height
				+ "&version=" + version;
		Log.d("MainActivity", "current url:" + mUrl);
		// A new task is created each time because an AsyncTask instance can be executed only once.
		task = new ContentTask(mContext, type);
		task.execute(mUrl);
	}

	private class ContentTask extends
			AsyncTask<String, Integer, List<ImageDetail>> {

		private Context mContext;

		/**
		 * 1 顶部刷新 2 底部刷新
		 **/
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<ImageDetail> doInBackground(String... params) {
			List<ImageDetail> imageDetails = null;
			try {
				imageDetails = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return imageDetails;
		}

		@Override
		protected void onPostExecute(List<ImageDetail> result) {
			// Runs on the UI thread, so it can change the adapter and the list directly.
			if (mType == 1) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
				// A page shorter than the requested count of 30 is taken as the last one, so
				// load-more is switched off.
				if (result.size() < 30) {
					mAdapterView.setPullLoadEnable(false);
				}
			}
		}

		/**
		 * Downloads one page and turns each JSON array element into an ImageDetail, including a
		 * tile size for the staggered layout.
		 */
		public List<ImageDetail> parseNewsJSON(String url) throws IOException {
			List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();

			if (imageDetailList != null && imageDetailList.size() > 0) {
				return imageDetailList;
			}
			// Spaces in the URL are encoded as %20 before the request is made.
			String mUrl = url.trim().replaceAll(" ", "%20");
			String retStr = HttpUtils.getZipContent(mUrl, 5000, 10000, mContext);
			retStr = DataFetcher.retryIfEmpty(retStr, mUrl, mContext);
			if (retStr != null) {
				// On a JSONException, items parsed before the bad element stay in the returned
				// list.
				try {
					JSONArray jsonObjs = new JSONArray(retStr);
					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject piclist = jsonObjs.getJSONObject(i);
						ImageDetail imageDetail = new ImageDetail();
						imageDetail.setImageId(piclist.getString("id").trim());
						imageDetail.setSUrl(piclist.getString("surl").trim());
						imageDetail.setName(piclist.getString("name").trim());
						imageDetail.setMaxCount(piclist.getString("maxCount")
								.trim());
						imageDetail
								.setTopicId(piclist.getString("topicId").trim());
						imageDetail.setTopicUrl(piclist.getString("topicurl")
								.trim());
						imageDetail.setTopicName(piclist.getString("topicName")
								.trim());

						imageDetail.setThumbnailUrl(piclist.getString("surl")
								.trim());
						imageDetail.setImageUrl(piclist.getString("url".trim()));
						imageDetail.setImageReso(piclist.getString(
								"Resolution".trim()));
						// 计算宽高
						String reso = piclist
								.getString("Resolution".trim());
						// Resolution is split at an uppercase X. For example, "1080X1920" gives
						// width 1080 and height 1920. Parse errors here are NumberFormatException
						// or StringIndexOutOfBoundsException, which the JSONException catch does
						// not handle.
						int width = Integer.parseInt(reso.substring(0,
								reso.indexOf("X")));
						int height = Integer.parseInt(reso.substring(
								reso.indexOf("X") + 1, reso.length()));
						Double whDouble = (width * 1.0) / (height * 1.0);
						// Each tile is half the screen wide, and its height keeps the source
						// ratio. With screenWidth 720 and "1080X1920", the ratio is 0.5625, so the
						// tile is 360 by 640.
						imageDetail.setWidth(Configuration.screenWidth / 2);
						imageDetail.setHeight((int) ((Configuration.screenWidth / 2) / whDouble));
						imageDetailList.add(imageDetail);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return imageDetailList;// 返回图片的各种信息
		}
	}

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
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		/**
		 * 动态加载显示图片
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageDetail imageDetail = mInfos.get(position);
			// A row is inflated only when no recycled view is supplied, and its child lookups are
			// cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.paihang_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.paihang_pic);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.paihang_nameText);
				holder.countText = (TextView) convertView
						.findViewById(R.id.paihang_countText);
				holder.hotnameText = (TextView) convertView
						.findViewById(R.id.paihang_hotnameText);
				holder.hotImage = (ImageView) convertView
						.findViewById(R.id.paihang_hotImage);
				holder.hotRLayout = (RelativeLayout) convertView
						.findViewById(R.id.paihang_hotRLayout);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.nameText.setText(imageDetail.getName());
			holder.countText.setText("收藏数" + imageDetail.getMaxCount());
			holder.imageView.setImageWidth(imageDetail.getWidth());
			holder.imageView.setImageHeight(imageDetail.getHeight());
			imageLoader.DisplayImage(imageDetail.getSUrl(), holder.imageView,
					false, false, mContext, false);
			// The click handler is attached again on every bind because rows are recycled. It
			// receives the whole list and this position.
			Util.setImageClickEvent(mContext, listid, mInfos, position,
					holder.imageView, imageDetail.getImageId(), "2018",
					"category", null, null);

			// The back-to-top button becomes visible while rows past index 30 are being bound, and
			// hidden otherwise.
			if (position > 30) {
				topButton.setVisibility(View.VISIBLE);
			} else {
				topButton.setVisibility(View.INVISIBLE);
			}

			// 热门话题处理
			if (imageDetail.getTopicId().equals("0")) {
				holder.hotRLayout.setVisibility(View.GONE);
			} else {
				holder.hotRLayout.setVisibility(View.VISIBLE);
				holder.hotnameText.setText(imageDetail.getTopicName());
				imageLoader.DisplayImage(imageDetail.getTopicUrl(),
						holder.hotImage, false, false, mContext, false);

				// The listener captures this row's imageDetail and passes its topic id and name as
				// the list_id and title extras.
				holder.hotRLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(mContext,
								HotTopicsImageViewActivity.class);
						intent.putExtra("list_id", imageDetail.getTopicId());
						intent.putExtra("title", imageDetail.getTopicName());
						mContext.startActivity(intent);
					}
				});
			}

			return convertView;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView nameText;
			TextView countText;
			TextView hotnameText;
			ImageView hotImage;
			RelativeLayout hotRLayout;
		}

		public void addItemLast(List<ImageDetail> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Calling addFirst for each element reverses the batch: prepending [a, b, c] puts c, b, a
		 * at the top.
		 */
		public void addItemTop(List<ImageDetail> datas) {
			for (ImageDetail info : datas) {
				mInfos.addFirst(info);
			}
		}

	}

}
