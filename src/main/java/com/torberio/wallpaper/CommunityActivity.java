/*
 * Lists community posts of the kind named by the "type" extra, and pages through them. The first
 * page of 15 posts is fetched on a worker thread when the static CommunityList is empty. Each
 * further page of 7 is fetched when the list comes to rest at its last row. Pull-to-refresh swaps
 * the list for a fresh first page. Worker threads hand their results to a Handler, which appends
 * them on the UI thread and calls loadViewData. loadViewData rebinds the adapter, manages the
 * "load more" footer and takes the postsId and markId cursors for the next request from the last
 * post. A page of fewer than 7 posts sets isLastPosition, which removes the footer and keeps it
 * from being added again.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.CommunityAdapter;
import com.torberio.wallpaper.bean.CommunityBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 社区模块
 * 
 */
public class CommunityActivity extends Activity {

	/**
	 * Set on each scroll to the number of rows up to and including the last visible one.
	 */
	public static int slideTimes = 0;// 滑屏次数

	/**
	 * Becomes true when a next-page fetch returns null or fewer than 7 posts; loadViewData then
	 * removes the footer and stops adding it.
	 */
	private boolean isLastPosition = false;

	public static int success = 0, failed = 1;
	/**
	 * While true, loadViewData skips removing the old footer before it adds a new one; this class
	 * only reads it.
	 */
	public static boolean getDataFromCache = false; // 是否获取本地缓存数据
	public static List<CommunityBean> CommunityList = Collections
			.synchronizedList(new ArrayList<CommunityBean>());

	private MyListView listView;
	CommunityAdapter communityAdapter;
	boolean isLastRow = false;
	/**
	 * No code in this class changes start, so every next-page request passes offset 0 and the
	 * paging moves on through postsId and markId.
	 */
	private int start = 0;// 社区图片数据起始位置
	/**
	 * Both cursors are set in loadViewData to the last post's value minus one.
	 */
	private int postsId = 0;// 帖子ID
	private int markId = 0;// 标记帖子ID
	/**
	 * Stays 0 until loadViewData first runs; loadViewData uses it to choose between creating the
	 * adapter and updating the existing one.
	 */
	int currentCount = 0;
	private ProgressDialog waitDialog = null;// 等待框
	private String type = "getpostings";

	private TextView titleText;
	private Button topButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("正在获取数据......");
		CommunityList.clear();

		showView(waitDialog);
	}

	/**
	 * 显示数据
	 * 
	 * @param waitDialog
	 */
	public void showView(final ProgressDialog waitDialog) {

		// The intent must carry a "type" extra. Only the user-posts and user-favorites types
		// change the title; any other type keeps the layout's title.
		type = getIntent().getExtras().getString("type");

		isLastPosition = false;

		titleText = (TextView) findViewById(R.id.community_titleText);
		if (type.equals("getuserpostings")) {
			titleText.setText("我的帖子");
		} else if (type.equals("getuserfavorite")) {
			titleText.setText("帖子收藏");
		}

		topButton = (Button) findViewById(R.id.community_topButton);

		listView = (MyListView) findViewById(R.id.community_listView);
		// The listener is also kept in scrollListener so that a tap on the footer can call it
		// directly.
		listView.setOnScrollListener(scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with the first visible item at 3 and 5 items visible, slideTimes
				// becomes 8.
				slideTimes = firstVisibleItem + visibleItemCount;
				MyListView.firstItemIndex = firstVisibleItem;

				// =============== 判断底部是否到底了 ================

				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 0) {
					// Set when the last item is visible, such as first 10 plus 6 visible out of
					// 16. The count includes header and footer rows.
					isLastRow = true;
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is requested only when the list comes to rest at the last row and markId
				// is not 0. markId is 0 until a load has happened, and also when the last post's
				// markId is 1.
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// ------------ 表示到达底部 --------------
					// 更新
					if (markId != 0) {
						// 加载到本地list中
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Asks for 7 posts placed after the postsId and markId cursors
								// taken from the current last post.
								List<CommunityBean> updateList = DataFetcher
										.getCommunityList(
												type,
												Configuration.uid,
												start,
												7,
												postsId, markId,
												Configuration.myIMEI,
												CommunityActivity.this);
								// A short or missing page means no more posts remain.
								if (updateList == null
										|| updateList.size() < 7) {
									isLastPosition = true;
								}

								// Always reports success, even with no new posts, so loadViewData
								// reruns and updates the footer; the handler adds the page to the
								// list on the UI thread.
								Message msg = handler.obtainMessage();
								msg.what = success;
								msg.obj = updateList;
								handler.sendMessage(msg);

							}
						}).start();
						// Reset as soon as the fetch starts, so another idle event triggers a new
						// request only after a new scroll to the bottom.
						isLastRow = false;
					}
				}
			}
		});
		// Created once, before any worker thread is started, so every thread finds it ready.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (isFinishing()) return;// 已离开的页面: 共用的列表归新开的页面
					if (msg.what == success) {
						if (msg.obj != null) {
							// Pages are appended on the UI thread, which keeps changes to
							// CommunityList on the thread that draws the list.
							CommunityList.addAll((List<CommunityBean>) msg.obj);
						}
						loadViewData();
					} else {
						Toast.makeText(CommunityActivity.this, "数据为空",
								Toast.LENGTH_SHORT).show();
					}

					// The wait dialog is dismissed for both messages; only the first load shows
					// it.
					waitDialog.dismiss();
				}
			};
		}
		// 开启异步任务
		if (CommunityList != null && CommunityList.size() > 0) {
			loadViewData();
		} else {
			// Shown before the first fetch; the handler dismisses it on success or failure.
			waitDialog.show();

			// 第一次从网络获取数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The first page: offset 0, 15 posts, both cursors 0. The handler adds it to the
					// empty list on the UI thread.
					List<CommunityBean> firstList = DataFetcher.getCommunityList(type,
							Configuration.uid, 0,
							15, 0, 0,
							Configuration.myIMEI, CommunityActivity.this);
					// 开启线程进行异步加载。发送消息，在Handler里面操作内容
					if (firstList != null && firstList.size() > 0) {
						handler.obtainMessage(success, firstList).sendToTarget();
					} else {
						handler.sendEmptyMessage(failed);
					}
				}
			}).start();

		}
		// =================================下拉监听
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network connection, the refresh only shows a toast and stops the
				// refresh indicator.
				if (NetworkTools.isNetworkConnected(CommunityActivity.this)) {
					new AsyncTask<Void, Void, List<CommunityBean>>() {
						@Override
						protected List<CommunityBean> doInBackground(
								Void... params) {
							return DataFetcher.getCommunityList(type,
									Configuration.uid, 0,
									15, 0, 0,
									Configuration.myIMEI,
									CommunityActivity.this);
						}

						@Override
						protected void onPostExecute(List<CommunityBean> result) {

							// An empty or failed refresh keeps the current list; the refresh
							// indicator is completed either way.
							listView.onRefreshComplete();
							if (result != null && result.size() > 0) {
								// The static list is replaced by the fetched list object itself.
								// Because currentCount is already non-zero, loadViewData hands
								// this new list to the adapter and takes the paging cursors from
								// its last post, so paging starts over.
								CommunityList = result;
								Toast.makeText(
										CommunityActivity.this,
										getResources().getString(
												R.string.refresh_complete),
										Toast.LENGTH_LONG).show();
							}

							if (CommunityList != null
									&& CommunityList.size() > 0) {
								loadViewData();

							}
						}

					}.execute();

				} else {

					Toast.makeText(CommunityActivity.this,
							getResources().getString(R.string.opendata),
							Toast.LENGTH_LONG).show();
					listView.onRefreshComplete();
				}
			}
		});

		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the first row and records a back-to-top event under "SHEQU".
				listView.setSelection(0);
				StatUtils.backTop(CommunityActivity.this, "SHEQU");
			}
		});

	}

	private void loadViewData() {
		// With more than 8 posts the list jumps to the post 7 from the end. With 22 posts, for
		// example, it selects position 15.
		if (CommunityList.size() > 8) {
			listView.setSelection(CommunityList.size()
					- 7);
		}

		// The previous footer is removed before a new one is added, so no more than one is
		// attached, unless getDataFromCache is set.
		if (footer != null) {
			if (!getDataFromCache) {
				listView.removeFooterView(footer);
			}
		}

		// While more pages may remain, a new footer is added; tapping it behaves like coming to
		// rest at the bottom.
		if (!isLastPosition) {

			RelativeLayout footerLayout = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.common_list_footview_noads, null);
			TextView footTv = (TextView) footerLayout.findViewById(R.id.footTvMsg);

			footTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 与滑到底部相同：加载下一页
					isLastRow = true;
					scrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
			});
			listView.addFooterView(footerLayout);
			footer = footerLayout;

		}
		// When the last page has been reached, the footer kept from the previous call is removed.
		if (isLastPosition) {
			listView.removeFooterView(footer);
		}
		// The first call creates the adapter. Later calls pass the list to the existing adapter,
		// which matters after a refresh has replaced the list object.
		if (currentCount == 0) {
			communityAdapter = new CommunityAdapter(CommunityList, this,
					topButton);
			listView.setAdapter(communityAdapter);
			communityAdapter.notifyDataSetChanged();
		} else {
			communityAdapter.setCommunityList(CommunityList);
			communityAdapter.notifyDataSetChanged();
		}
		currentCount = CommunityList.size();
		// Every caller reaches this point with at least one post. For example, a last post with id
		// 120 and markId 45 gives cursors 119 and 44.
		postsId = CommunityList.get(CommunityList.size() - 1).getPostsId() - 1;
		markId = CommunityList.get(CommunityList.size() - 1).getMarkId() - 1;
	}

	/**
	 * 监听返回与添加按钮
	 * 
	 * @param view
	 */
	public void onBackClick(View view) {
		// The back button closes the screen. The add button opens PublishActivity when the user is
		// logged in, and LoginActivity otherwise.
		if (view.getId() == R.id.community_backImageB) {
			finish();
		} else if (view.getId() == R.id.community_addImageB) {
			if (Configuration.isLogin) {
				Intent intent = new Intent(this, PublishActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	Handler handler;
	/**
	 * Holds the footer that is currently attached, so that loadViewData can remove it.
	 */
	RelativeLayout footer;
	private AbsListView.OnScrollListener scrollListener;

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the shared Configuration.content text each time the screen comes back from being
		// stopped.
		Configuration.content = "";
	}

}
