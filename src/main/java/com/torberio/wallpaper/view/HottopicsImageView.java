/*
 * Shows one topic's or collection's images as a paged list, with a subscribe button and a title
 * bar. showView binds the views and listeners, creates handler and shows the wait dialog, then
 * fetches the full list on a background thread into the static albumMap. Results reach the UI
 * thread through handler, where loadViewData shows a growing prefix of that list, 30 entries per
 * page. collectHot sends a subscribe or unsubscribe request on another thread. collectHandler then
 * updates the button and the shared ID lists in Configuration. showView must run before anything
 * sends to handler, because it creates handler.
 */
package com.torberio.wallpaper.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.LoginActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.AlbumImageAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.sqlite.MysqliteUtils;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.StatUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HottopicsImageView extends RelativeLayout {

	TextView titleTextView = null;
	private ListView subSortList;
	private RelativeLayout subSortTitleLayout;
	RelativeLayout footer;
	AlbumImageAdapter albumImageAdapter;
	String albumId = null;
	int shownCount = 0;
	private ImageButton dingyueImageB;
	private String tid;
	private boolean haveUpdate = false;
	/**
	 * Static and shared by every instance; the fetch thread clears it before each put, so it holds
	 * at most one album's list.
	 */
	public static Map<String, List<ImageDetail>> albumMap = new HashMap<String, List<ImageDetail>>();
	/**
	 * Message codes for handler: success loads a page from albumMap, and any other code shows an
	 * error toast.
	 */
	int success = 0;
	int failed = 1;
	
	/**
	 * Set by onScroll when the last row is visible, and read and reset by the idle-state check in
	 * onScrollStateChanged.
	 */
	boolean isLastRow = false;
	public boolean mIsRank = false;
	/**
	 * Either "subscribe" or "unsubscribe"; it is set before collectHot and read later by both the
	 * request thread and collectHandler.
	 */
	private String type;
	private String currentMode;
	
	public HottopicsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void showView(final ProgressDialog waitDialog, final String albumId,boolean isRank) {
		
		// 默认加载最新图片
		haveUpdate = true;
		this.mIsRank = isRank;
		this.tid = albumId;
		currentMode = "latest";
		subSortList = (ListView) findViewById(R.id.subSortList);
		titleTextView = (TextView) findViewById(R.id.subSortTitle);
		dingyueImageB =(ImageButton) findViewById(R.id.main_hot_subview_dingyueImageB);
		// The subscribed drawable is used only when the shared ID list contains this album; a null
		// or empty list gives the unsubscribed drawable.
		if(Configuration.CollectHotIDList!=null && Configuration.CollectHotIDList.size()!=0){
			if(Configuration.CollectHotIDList.contains(albumId)){
				
				dingyueImageB.setBackgroundResource(R.drawable.dingyued_image);
			
			}else{
				dingyueImageB.setBackgroundResource(R.drawable.dingyue_image);
			}
		}else{
			dingyueImageB.setBackgroundResource(R.drawable.dingyue_image);
		}
        
		dingyueImageB.setOnClickListener(new OnClickListener() {
	            
				@Override
	            public void onClick(View v) {
	            	
						// Checks run in this order: no network shows a toast, no login opens
						// LoginActivity, and otherwise the request toggles on whether the album ID
						// is already collected.
						if(NetworkTools.isNetworkConnected(HottopicsImageView.this.getContext())){	
							if(Configuration.isLogin) {
								if(Configuration.CollectHotIDList!=null && Configuration.CollectHotIDList.size()!=0){
									if(Configuration.CollectHotIDList.contains(albumId)){
										//订阅过 调用取消订阅 请求
										HottopicsImageView.this.type = "unsubscribe";
										collectHot();
									}else{			
										//未订阅，调用订阅请求
										HottopicsImageView.this.type = "subscribe";
										collectHot();
									}
								}else{
									HottopicsImageView.this.type = "subscribe";
									collectHot();
								}
							} else {
								Intent intent = new Intent();										
								intent.setClass(HottopicsImageView.this.getContext(), LoginActivity.class);
								HottopicsImageView.this.getContext().startActivity(intent);
							}
						}else{
							Toast.makeText(getContext(), Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
						}
	            }
			});

		// Rank (collection) mode has no subscribe button.
		if (mIsRank) {
			
			dingyueImageB.setVisibility(View.GONE);
		} 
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
			public void onScroll(AbsListView view, int firstVisibleItem,
			        int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 20 plus 10 visible equals totalItemCount 30, so the
				// last row is on screen. An empty list (total 0) never counts.
				if (firstVisibleItem + visibleItemCount == totalItemCount
				        && totalItemCount > 0)
					isLastRow = true;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					StatUtils.hotItemF(context, Configuration.hotItemName);
					// After a one-second delay, sends success with shownCount, so loadViewData
					// shows the next 30 entries.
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
		
		// Built on the thread calling showView, so messages from the fetch thread run here on that
		// thread. Every message, paging ones included, dismisses waitDialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == success) {
					loadViewData((String)msg.obj,msg.arg1);	
				} else {
					setVisibility(View.VISIBLE);
					if (mIsRank) {
						Toast.makeText(context, "您还没有收藏！" , Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
					}
				}
				
				waitDialog.dismiss();
			}
		};
		
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		      
			@Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
				// Back and search keys are consumed, so the user cannot close the dialog; only
				// handler dismisses it.
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {  
		             return true;  
		         }
				 
		         return false;  
		     }
		});
		waitDialog.show();
		
		// Fetches up to 10000 entries in one request. A non-empty result replaces albumMap and
		// sends success with arg1 0; a null or empty result sends failed.
		new Thread(new Runnable() {

			public void run() {
				int versionCode = GetAppInfo.getVersionCode(context);
				String channel = GetAppInfo.getAppKey(context);
				String lan = "zh";
				try {
					 lan = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
					 // the request always uses Chinese
					 lan = "zh";
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				List<ImageDetail> allDetailList;
				if (!mIsRank) {
					allDetailList = DataFetcher.getTopic(albumId, 0, 10000,versionCode,channel,currentMode,lan,context);
				} else {
					// Rank mode loads the user's collection list instead of the topic list.
					allDetailList = DataFetcher.getCollectList(albumId, 0, 10000,versionCode,channel,currentMode,lan,context);
				}
				if (allDetailList != null && allDetailList.size() > 0) {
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
	 * Shows the first current+30 entries of the album's cached list. Example with 75 entries:
	 * current 30 gives 60 with a footer; current 60 gives 90, capped to 75, and the footer is
	 * removed.
	 */
	private void loadViewData(String albumId,int current) {
		
		this.albumId = albumId;
		// Only a fresh load jumps to the top; later pages keep the scroll position.
		if (current == 0)// 下一页不回到顶部
			subSortList.setSelection(0);
		List<ImageDetail> allDetailList = albumMap.get(albumId);
		// The first load after showView always starts from 0, even if the message carried an older
		// shownCount.
		if(haveUpdate) {
			haveUpdate = false;
			current = 0;
		}
		int size=current+30;
		
		// An album missing from albumMap, or an empty list, is reported as a failure.
		if (allDetailList == null || allDetailList.size() == 0){
			handler.sendEmptyMessage(failed);
			return;
		}
		
		if (size > allDetailList.size())
			size = allDetailList.size();
		
		initMengban();
		List<ImageDetail> showDetailList;
		try {
			// The page is a subList view over the cached list, always starting at index 0, so
			// every page contains the earlier ones.
			showDetailList = allDetailList.subList(0, size);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		if(showDetailList==null || showDetailList.size()==0){
			handler.sendEmptyMessage(failed);
			return;
		}
		
		// shownCount is the number of entries now shown. Footer clicks and scroll-to-end pass it
		// back as the next current.
		shownCount = size;
		// The old footer is removed before a new one may be added, so at most one footer is
		// attached.
		if (footer != null){
			try {
				subSortList.removeFooterView(footer);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		if (size < allDetailList.size()) {
			RelativeLayout footView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.common_list_footview_noads, null);
			TextView footTv = (TextView) footView.findViewById(R.id.footTvMsg);
			footTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					// A footer click pages just like scrolling to the end: it passes shownCount as
					// the next current.
					msg.obj = albumId;
					msg.what = success;
					msg.arg1 = shownCount;
					handler.sendMessage(msg);
				}});
        		
			subSortList.addFooterView(footView);
			footer = footView;
		}
	
		try {
	      // Once every entry is shown, the footer is detached.
	      if (size >= allDetailList.size())
				subSortList.removeFooterView(footer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A fresh load reattaches the adapter, reusing it if one exists; later pages only swap in
		// the longer prefix.
		if (current == 0) {			
			if (albumImageAdapter != null) {	
				albumImageAdapter.notifyDataSetChanged();	
				subSortList.setAdapter(albumImageAdapter);				
				albumImageAdapter.notifyDataSetChanged();
				albumImageAdapter.setImageDetailList(showDetailList);				
			} else {
				 albumImageAdapter = new AlbumImageAdapter(showDetailList,context, albumId);
				 subSortList.setAdapter(albumImageAdapter);
					albumImageAdapter.notifyDataSetChanged();				
			}
		} else {
			albumImageAdapter.setImageDetailList(showDetailList);

			albumImageAdapter.notifyDataSetChanged();
		}
		
			setVisibility(View.VISIBLE);

	}

	/**
	 * Empty hook; loadViewData calls it before building each page.
	 */
	public void initMengban() {
	}
	/**
	 * Sends the request on a new thread. collectHandler is created first, on the calling thread,
	 * so the reply is handled on that thread.
	 */
	private void collectHot(){
		 
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {

				String reply = DataFetcher.collectHot(Configuration.uid, type, tid, context);
				// A null reply, or one without "success", changes nothing and shows no message.
				if (reply==null) {
					return;
				} else {
					if (reply.contains("success"))collectHandler.sendEmptyMessage(0);
				}
						
				
			}
		});
		// Created on the first call only and reused afterwards.
		if (collectHandler == null) {
			collectHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what==0) {
						// type is read when the reply arrives, not when the request was sent.
						if(HottopicsImageView.this.type.equals("subscribe")){
						try {
							dingyueImageB.setBackgroundResource(R.drawable.dingyued_image);
							Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
							Configuration.CollectHotIDList.add(tid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else if(HottopicsImageView.this.type.equals("unsubscribe")){
						dingyueImageB.setBackgroundResource(R.drawable.dingyue_image);
						Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
						Configuration.CollectHotIDList.remove(tid);
						// Unsubscribing also drops the ID from updateHotIDList and deletes its
						// stored entry through MysqliteUtils.
						if((Configuration.updateHotIDList!=null) && (Configuration.updateHotIDList.size()!=0)){
							if(Configuration.updateHotIDList.contains(tid)){
								Configuration.updateHotIDList.remove(tid);
								MysqliteUtils.deleteNewsToSql(tid);
							}
						}
					}
					}
				}
			};
		}
		thread.start();
	}
	/**
	 * Created in showView; the fetch thread, the scroll listener and footer clicks all send
	 * through it.
	 */
	Handler handler;
	private Handler collectHandler;
	Context context;
}
