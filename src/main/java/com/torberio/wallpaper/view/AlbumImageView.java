/*
 * Shows an album's images in a ListView, 30 more rows per page, out of a list fetched once and
 * held in memory. showView must be called first: it looks up the list, installs the scroll
 * listener, creates the Handler and starts a worker thread that fetches the album. The worker
 * stores the result in the static albumMap and posts a success or failure message. On the
 * Handler's thread, success calls loadViewData with the offset in arg1. loadViewData shows a
 * growing prefix of the cached list and records its length in shownCount. Scrolling to the bottom
 * or tapping the footer posts the next offset, and each message also dismisses the wait dialog.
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

public class AlbumImageView extends RelativeLayout {
	/**
	 * Assigned in showView; it is null before that call.
	 */
	ListView subSortList;
	Context mContext;
	RelativeLayout footer;
	Handler handler;
	AlbumImageAdapter albumImageAdapter;
	/**
	 * Static, so all instances share it. Because showView clears it before each put, it holds only
	 * the album fetched most recently.
	 */
	public static Map<String,List<ImageDetail>> albumMap=new HashMap<String, List<ImageDetail>>();
	/**
	 * Set from each load message so the footer and scroll requests ask for the same album.
	 */
	String albumId=null;
	/**
	 * Length of the prefix now given to the adapter, sent as the offset of the next page request.
	 */
	int shownCount=0;
	/**
	 * Order value passed to the fetch; one of the constants below.
	 */
	private String currentMode; 
	/**
	 * When true, the next loadViewData call ignores its offset and starts from the top, then
	 * clears the flag.
	 */
	private boolean haveUpdate=false;
	/**
	 * Message codes used in what: 0 means load data and 1 means show the no-network toast.
	 */
	int success = 0;
	int failed = 1;
	/**
	 * Set by onScroll when the last row is visible. It is cleared only by the delayed request, one
	 * second later.
	 */
	boolean isLastRow = false;
	public AlbumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;


		
		
	}
	/******排序参数*********/
	public static final String RANDOM="random";
	/**
	 * showView forwards these order strings unchanged to the album fetch.
	 */
	public static final String NEW="latest";
	public static final String HOT="hot";
	/**
	 * 
	 * @param waitDialog
	 * @param albumId 专辑Id
	 * @param order 排序依据
	 * @param haveUpdate 是否需要更新
	 */
	public void showView(final ProgressDialog waitDialog,  final String albumId,String order,boolean haveUpdate) {
		// Stored before the fetch so the first loadViewData after this call starts at offset 0.
		this.haveUpdate=haveUpdate;
		currentMode=order;
		// The inflated layout must contain a ListView with this id.
		subSortList = (ListView) findViewById(R.id.subSortList);
		subSortList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with rows 20 to 29 visible out of 30, 20 + 10 == 30, so the bottom has
				// been reached. The totalItemCount > 0 check keeps an empty list from counting as
				// the bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当滑动到最底部时，加载数据
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// An analytics event is sent each time scrolling stops at the bottom, before
					// the delayed request.
					StatUtils.hotItemF(mContext,Configuration.hotItemName);
					// The next page is requested 1 s after scrolling stops at the bottom. arg1
					// carries shownCount, the number of items already shown.
					new Handler().postDelayed(new Runnable() {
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

		// Created without a Looper argument, so it is bound to the thread that calls showView, and
		// UI work in loadViewData runs there. It must exist before the worker thread below posts
		// to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On failure the view is still made visible, so the empty list appears along with
				// the toast.
				if (msg.what == success) {
					loadViewData((String) msg.obj, msg.arg1);
				} else {
					setVisibility(View.VISIBLE);
					Toast.makeText(mContext, Assistant.getNoInternet(""),
							Toast.LENGTH_SHORT).show();
				}

				// Runs for every message, including later page loads, not only the first fetch.
				waitDialog.dismiss();
			};
		};
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back and Search are consumed so the user cannot dismiss the wait dialog. Other
				// keys get normal handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}

				return false;
			}
		});
		waitDialog.show();
		// The fetch runs off the calling thread, and its result reaches the UI only through
		// handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int versionCode = GetAppInfo.getVersionCode(mContext);
				String channel = GetAppInfo.getAppKey(mContext);
		        String lan="zh";
		        try {
		         // Example: zh_CN becomes "zh", and en_US becomes "en" because it contains "en". A
		         // locale such as fr_FR is sent as is. If building the string throws, "zh" is
		         // used.
		         lan=Locale.getDefault().getLanguage()+"_"+ Locale.getDefault().getCountry();
		         if(lan.equals("zh_CN")){
		        	 lan="zh";
		         }else if(lan.contains("en")){
		        	 lan="en";
		         }
		        } catch (Exception e) {
		         e.printStackTrace();
		        }			
				List<ImageDetail> detailList = DataFetcher
						.getAlbumImagesById(albumId, 0, 1000,versionCode,channel,currentMode,lan,mContext);

				// Only a non-empty result replaces the cache. A null or empty list leaves albumMap
				// untouched and sends the failure code.
				if (detailList != null&&detailList.size()>0) {
					albumMap.clear();
					albumMap.put(albumId, detailList);
					Message msg = handler.obtainMessage();
					msg.obj = albumId;
					msg.what = success;
					// Offset 0 makes loadViewData treat this as a first page and set up the
					// adapter.
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(failed);
				}
			}
		}).start();
	}

	/**
	 * Extends the shown prefix by 30 from offset current. Example with 75 items: offsets 0, 30 and
	 * 60 give counts 30, 60 and 90. The last is capped at 75, and since nothing remains, no footer
	 * is added.
	 */
	private void loadViewData(String id, int current) {
		albumId = id;
		List<ImageDetail> detailList = albumMap.get(albumId);
		int offset = 0;
		if(haveUpdate){
			haveUpdate=false;
			current=0;
			offset=0;
		}else{
			offset = current;
		}
		int count = offset + 30;
		// A missing cache entry, such as one for a different album after albumMap was cleared,
		// ends in the failure message.
		if (detailList == null || detailList.size() == 0) {
			handler.sendEmptyMessage(failed);
			return;
		}
		if (count > detailList.size()) {
			count = detailList.size();
		}
		List<ImageDetail> realImageDetails = null;
		try {
			// count has already been capped to the list size, so the prefix covers at most the
			// whole list. subList returns a view backed by the cached list, not a copy.
			realImageDetails = detailList.subList(0, count);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (realImageDetails == null || realImageDetails.size() == 0) {
			handler.sendEmptyMessage(failed);
			return;
		}
		// Each later page request starts from this value.
		shownCount = count;
		if (footer != null) {
			// The old footer is removed first so that at most one footer is ever attached.
			subSortList.removeFooterView(footer);
		}
		if (count < detailList.size()) {
			RelativeLayout footView = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.common_list_footview_noads, null);
			TextView footTv = (TextView) footView.findViewById(R.id.footTvMsg);
			// Tapping the footer asks for the next page at once, with the same message that the
			// scroll path sends after its delay.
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
			// Once every item is shown, the footer is removed. The try keeps a failure here from
			// skipping the adapter update below.
			if (count >= detailList.size()) {
				subSortList.removeFooterView(footer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Offset 0 means a fresh list: the adapter is reused or created and the list is scrolled
		// to the top. Later pages only swap in the longer prefix, which keeps the current scroll
		// position.
		if (current == 0) {
			if (albumImageAdapter != null) {
				subSortList.setAdapter(albumImageAdapter);
				albumImageAdapter.notifyDataSetChanged();
				albumImageAdapter.setImageDetailList(realImageDetails);
				albumImageAdapter.notifyDataSetChanged();
				subSortList.setSelection(0);
			} else {
				albumImageAdapter = new AlbumImageAdapter(realImageDetails, mContext,
						albumId);
				subSortList.setAdapter(albumImageAdapter);
				albumImageAdapter.notifyDataSetChanged();
			}
		} else {
			// Relies on an earlier offset-0 call having created albumImageAdapter.
			albumImageAdapter.setImageDetailList(realImageDetails);
			albumImageAdapter.notifyDataSetChanged();
		}
		// The view becomes visible only after its content has been set.
		setVisibility(View.VISIBLE);
	}
}
