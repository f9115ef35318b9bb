/*
 * Shows a list of topics under a two-tile header and loads 15 more topics each time the user stops
 * scrolling at the last row. showView must be called before anything else: it binds the list and
 * its scroll listener, then fills the list in one of three ways. It uses the static topicList if
 * it already holds topics, reads a JSON cache file when offline, or fetches page 1 on a background
 * thread. Worker threads report to a Handler with the success or failed codes, and success leads
 * to loadViewData. topicList, hot_name and slideTimes are static, so they outlive any one view.
 */
package com.torberio.wallpaper.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.HottopicsAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.fragment.ChessFragment;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HottopicsView extends RelativeLayout {
 private Context context;
 private MyListView listView;
 private Handler handler;
 /**
  * Topic count seen by the latest loadViewData call.
  */
 private int size =1;
 /**
  * Next page number to request; page 1 is fetched by showView itself.
  */
 private int start=2;
 /**
  * Set once a page comes back empty; tells loadViewData not to attach a footer.
  */
 private boolean isLastPosition =false;
 boolean noMorePages=false;
 /**
  * Topic count at the previous refresh; 0 means the adapter and header have not been built yet.
  */
 int currentCount =0;
 /**
  * Static switch that lets showView read the on-disk cache when there is no network.
  */
 public static boolean getDataFromCache =false;
 /**
  * Static and shared by every instance. The paging thread hands each new page to the UI thread,
  * which appends it; the first-page thread replaces the list outright.
  */
 public static List<HottopicsListBean> topicList = Collections.synchronizedList(new ArrayList<HottopicsListBean>());
 /**
  * Name of the last topic opened from a header tile; loadViewData ends its stay-time stat when the
  * list is shown again.
  */
 public static String hot_name = null;
    View headView;
    ProgressDialog waitDialog;
    /** 滚动次数 */
	public static int slideTimes = 0;
 public HottopicsView(Context context, AttributeSet attrs) {
  super(context, attrs);
  this.context = context;
 }
 HottopicsAdapter hottopicsAdapter;
 boolean isLastRow = false;
 int lvIndext;
 @SuppressLint("HandlerLeak")
 public void showView(ProgressDialog dialog,Handler msgHandler) {
	 this.waitDialog =dialog;
	 this.handler =msgHandler;
	 isLastPosition =false;
	 listView = (MyListView) findViewById(R.id.hottopicsList);
	 listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Index just past the last visible row, kept for other classes to read.
			slideTimes = firstVisibleItem + visibleItemCount;
			MyListView.firstItemIndex = firstVisibleItem;
			// Last visible row equals the item count, so the list is at its end; the fetch waits
			// until scrolling goes idle.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;

			} else {
				isLastRow = false;     // 离开了最后一行
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				 lan = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
				 lan ="zh";
					int versionCode = GetAppInfo.getVersionCode(context);
					GetAppInfo.getAppKey(context);
				
					// Once noMorePages is set, no later idle event starts a request.
					if(!noMorePages){
						new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Requests page number start with 15 items, on this worker thread rather
						// than the UI thread.
						List<HottopicsListBean> updateList =DataFetcher.getTopicList(lan, versionCode,context,start,15);
						Log.i("请求的 star值！！！！！！",""+start);
						// A null or empty page ends paging: noMorePages stops any further requests and
						// isLastPosition makes loadViewData drop the footer.
						if(updateList!=null&&updateList.size()!=0){
						if (updateList != null && updateList.size() > 0) {
							// Advances only on a non-empty page, so an empty reply does not skip a
							// page number.
							start++;
							
								// 适配器读的就是这个列表，新的一页要在界面线程里加进去
								handler.post(new Runnable() {
									public void run() {
										for(HottopicsListBean d:updateList){
											topicList.add(d);
										}
									}
								});
								
								// Cleared so no new fetch starts until onScroll reports the last
								// row again.
								isLastRow = false;
								
							
						}
						}
						else{
							isLastPosition=true;
							noMorePages=true;
						}
						
						// Sent even for an empty page, so loadViewData still runs and removes the
						// footer. The append above was posted to the same handler first, so it
						// runs before this message.
						Message msg = handler.obtainMessage();
						msg.what =success;
						handler.sendMessage(msg);
					}
				}).start();
				}
				
			}
		}
	});
	 // A caller may pass its own Handler; otherwise one is built on the thread that calls
	 // showView, which the paging thread's post relies on.
	 if(handler==null){
  handler = new Handler() {
   public void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (msg.what == success) {
    	loadViewData();
    } else {
     setVisibility(View.VISIBLE);
     Toast.makeText(context, Assistant.getNoInternet(""),
			Toast.LENGTH_SHORT).show();
    }
    // Dismissed on both paths, so the dialog shown before the first fetch always closes.
    waitDialog.dismiss();   
   }
  };
	 }
  // 无网络时从缓存读取数据 (only into an empty list, or every cached topic is listed twice)
  if (getDataFromCache&&!NetworkTools.isNetworkConnected(context)&&topicList!=null&&topicList.size()==0) {
   try {
   
    // The cache is a JSON array in HottopicsList.bin at the external storage root. Any parse or
    // read exception is printed, and the topics added up to that point stay in the list.
    File cacheFile = new File(Environment.getExternalStorageDirectory()
      .getAbsolutePath(), "HottopicsList.bin");
    InputStream input = new FileInputStream(cacheFile);
    // The buffer is sized to the whole file and filled by a single read.
    byte buffer[] = new byte[(int) cacheFile.length()];
    input.read(buffer);
    JSONArray jsonArray = new JSONArray(new String(buffer));
    for (int i = 0; i < jsonArray.length(); i++) {
     JSONObject jsonObject = jsonArray.getJSONObject(i);
     HottopicsListBean hottopicsListBean =new HottopicsListBean();
     hottopicsListBean.setmIdString(jsonObject.getString("topicId"));
     hottopicsListBean.setNameString(jsonObject.getString("name"));
     hottopicsListBean.setImageUrlString(jsonObject.getString("coverImg"));
     hottopicsListBean.setImageCountString(jsonObject.getInt("imgCount")+"");
     hottopicsListBean.setDecString(jsonObject.getString("desc"));
     hottopicsListBean.setTimeString(jsonObject.getString("time"));
     hottopicsListBean.setTopicThumbImg(jsonObject.getString("topicThumbImg"));
     topicList.add(hottopicsListBean);
    }
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
  if (topicList != null && topicList.size() > 0) {
	   // Works out the next page from how many topics are held, at 15 per page. With 30 topics, 30
	   // % 15 is 0, so start becomes 3. With 20 topics there is one full page plus a partial one,
	   // so 20 / 15 + 2 gives 3.
	   if(topicList.size()%15==0){
		   start =topicList.size()/15+1;
	   }else{
		   start =topicList.size()/15+2;  
	   }
	  
   loadViewData();
  }	
  else {
		waitDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				String lan = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
				lan ="zh";
				int versionCode = GetAppInfo.getVersionCode(context);
				// Replaces the shared list with page 1. The UI only learns of it through the
				// message that follows.
				topicList = DataFetcher.getTopicList(lan,
						versionCode, context, 1,15);
				// 连接成功
				if (topicList != null && topicList.size() > 0) {

					handler.sendEmptyMessage(success);
					// 失败
				} else {

					handler.sendEmptyMessage(failed);
				}
			}
		}).start();
	}
    
 }
 
 
 

 /**
  * Message code for a successful load; the handler treats any other code as a failure.
  */
 public static int success = 0;

 public static int failed = 1;

 
 /**
  * Builds the two square header tiles, each half the screen width, from the first two topics
  * (the second tile stays empty when there is only one).
  * hottopicsAdapter must already exist because it receives both image views.
  */
 private void initHeadView(){
	 headView = LayoutInflater.from(context).inflate(R.layout.hottopicsihead, null);
	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Configuration.screenWidth
				/ 2, Configuration.screenWidth / 2);
	 RelativeLayout  firstTile = (RelativeLayout)headView.findViewById(R.id.hottopicsihead_RLayout1);
	 RelativeLayout  secondTile = (RelativeLayout)headView.findViewById(R.id.hottopicsihead_RLayout2);
	 ImageView  headImageView1 = (ImageView) headView.findViewById(R.id.hottopicsihead_imageView1);
	 ImageView  headImageView2 = (ImageView) headView.findViewById(R.id.hottopicsihead_imageView2);
	 TextView appnameText = (TextView) headView.findViewById(R.id.hottopicsihead_appnameTextView);
	 TextView firstNameText = (TextView) headView.findViewById(R.id.hottopicsihead_textView1);
	 TextView secondNameText = (TextView) headView.findViewById(R.id.hottopicsihead_nameTextView2);
	 TextView dateText = (TextView) headView.findViewById(R.id.hottopicsihead_dataTextView2);
	 TextView weekText = (TextView) headView.findViewById(R.id.hottopicsihead_weekTextView2);
	 Util.SetFont(firstNameText);
	 Util.SetFont(appnameText);
	 Util.SetFont(secondNameText);
	 Util.SetFont(dateText);
	 Util.SetFont(weekText);
     headImageView1.setLayoutParams(params);
     headImageView2.setLayoutParams(params);
     // topicList.get(0) needs at least one topic; loadViewData only calls this method on its first
     // run, which follows a non-empty load.
     firstNameText.setText(topicList.get(0).getNameString());
     if (topicList.size() > 1) {
         secondNameText.setText(topicList.get(1).getNameString());
         dateText.setText(Util.getData(topicList.get(1).getTimeString(),0));
         weekText.setText( "/ "+Util.getWeek(topicList.get(1).getTimeString()));
     } else {
         secondTile.setVisibility(View.INVISIBLE);     // 只有一个专题：第二格空着
     }
     hottopicsAdapter.setHeadView(headImageView1,headImageView2);
     // A tap opens the topic viewer with the topic id and title, but only when a network is
     // connected. It records the topic name in hot_name and starts the stay-time stat that
     // loadViewData later ends.
     firstTile.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (NetworkTools.isNetworkConnected(context)) {
				Intent intent = new Intent();
				intent.setClass(context,HotTopicsImageViewActivity.class);
				intent.putExtra("list_id", topicList.get(0).getmIdString());
				intent.putExtra("title", topicList.get(0).getNameString());
				context.startActivity(intent);
				StatUtils.hotItem(context, topicList.get(0).getNameString());
				StatUtils.staytime_begin(context, "hot_item_staytime", topicList.get(0).getNameString());
				hot_name=topicList.get(0).getNameString();
			} else {

				Toast.makeText(context, Assistant.getNoInternet(""),
						Toast.LENGTH_SHORT).show();
			}
					
				
			
		}
	});
     secondTile.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (NetworkTools.isNetworkConnected(context)) {
				Intent intent = new Intent();
				intent.setClass(context,HotTopicsImageViewActivity.class);
				intent.putExtra("list_id", topicList.get(1).getmIdString());
				intent.putExtra("title", topicList.get(1).getNameString());
				context.startActivity(intent);
				StatUtils.hotItem(context, topicList.get(1).getNameString());
				StatUtils.staytime_begin(context, "hot_item_staytime", topicList.get(1).getNameString());
				hot_name=topicList.get(1).getNameString();
			} else {

				Toast.makeText(context, Assistant.getNoInternet(""),
						Toast.LENGTH_SHORT).show();
			}
			
		}
	});
 }
 private String lan ;
 RelativeLayout footer;
 private void loadViewData() {
	
  // Jumps to the top, then, once more than 8 topics are held, to position size - 7. For example,
  // 30 topics select position 23, so a newly appended page shows a few earlier rows above it.
  size =topicList.size();
  
  listView.setSelection(0);
  // Closes the stay-time stat opened by a header-tile tap when the list is shown again.
  if(hot_name!=null&&!"".equals(hot_name)){
	  StatUtils.staytime_end(context, "hot_item_staytime", hot_name);
  }
  if(topicList.size()>8)
  listView.setSelection(topicList.size()-7);
  // The old footer is removed before a fresh one is added, so only one is attached.
  if (footer != null)
	   listView.removeFooterView(footer);
  // Each refresh attaches a new hidden footer while more pages may exist.
  if (isLastPosition==false) {

	RelativeLayout footView = (RelativeLayout) LayoutInflater
			.from(context).inflate(R.layout.common_list_footview_noads,
					null);
	footView.setVisibility(View.GONE);
	TextView footTv = (TextView) footView
			.findViewById(R.id.footTvMsg);
	footTv.setVisibility(View.GONE);
	// Tapping the footer text sends success, which only runs loadViewData again and does not
	// request a page.
	footTv.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

			
			Message msg = handler
					.obtainMessage();
			msg.what = success;
			handler.sendMessage(msg);
		}
	});
	// 加入列表尾部
	listView.addFooterView(footView);
	footer = footView;
	footer.setVisibility(View.GONE);
}
  if(isLastPosition==true){
	  listView.removeFooterView(footer);
  }
  
  // The first run builds the adapter and header. Later runs hand the current list to the adapter
  // and notify it, because topicList may have been replaced by the page-1 fetch.
  if(currentCount==0){
	   hottopicsAdapter  = new HottopicsAdapter(topicList,context,waitDialog);
	   initHeadView();
	   // The header is added before setAdapter, which ListView requires on older platform
	   // versions. With a single topic initHeadView leaves the second tile empty.
	   listView.addHeaderView(headView,topicList.get(0),true);
	  listView.setAdapter(hottopicsAdapter);
  }else{
	  hottopicsAdapter.setTopicList(topicList);
	  hottopicsAdapter.notifyDataSetChanged();  
  }
  // Remembers this count so later calls take the refresh branch.
  currentCount = size;
  setVisibility(View.VISIBLE);
  setClickable(false);
 }
 /**
  * Slides ChessFragment.headLayout up by half its parent's height over 1000 ms. fillAfter keeps it
  * in the moved position afterwards.
  */
 public void startAnim() {
		
		AnimationSet slideSet = new AnimationSet(true);

		slideSet.setFillAfter(true);

		TranslateAnimation slideUp = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,

				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,

				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,

				TranslateAnimation.RELATIVE_TO_PARENT, -0.5f

		);

		slideUp.setDuration(1000);

		TranslateAnimation slideDown = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,

				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,

				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,

				TranslateAnimation.RELATIVE_TO_PARENT, +0.5f

		);

		slideDown.setDuration(1000);
		slideDown.setStartOffset(1000);

		slideSet.addAnimation(slideUp);
		
		ChessFragment.headLayout.startAnimation(slideSet);

	

	}
}
