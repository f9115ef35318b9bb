/*
 * Shows one community post with its comments and lets a logged-in user add a comment. The post is
 * read from Configuration.communityBean and fills a header view above the comment list. Its images
 * fill a grid, and a tap on one opens ImageActivity through Assistant.imageBigDetailMap. Fetching
 * and sending each run on a worker thread and report back through a lazily created Handler on the
 * UI thread. A successful send calls getComment again, so the list reloads. Both paths show the
 * shared Util progress dialog and dismiss it in their handler. commentList is static; onCreate
 * clears it and each fetch replaces it.
 */
package com.torberio.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;
import com.torberio.wallpaper.adapter.CommentAdapter;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.CommentBean;
import com.torberio.wallpaper.bean.CommunityBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.MyGridAdapter;
import com.torberio.wallpaper.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentActivity extends Activity {

	// 评论结果集
	public static List<CommentBean> commentList = Collections
			.synchronizedList(new ArrayList<CommentBean>());
	/**
	 * Created on the first getComment call and reused by every later reload.
	 */
	private Handler handler;
	private CommentAdapter commentAdapter;

	// ============ 评论======================

	private ListView myListView;
	private Button referButton;
	private EditText inEText;

	private Handler sendCommentHandler;
	/**
	 * Captured from the input when the button is clicked; the sending thread reads it from this
	 * field.
	 */
	private String comment;
	/** 帖子header头部 */
	private TextView nameText, timeText, contentText;
	private ImageView avatorImage;

	private CommunityBean communityBean;

	private NoScrollGridView gridView;

	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// The fetcher loads the poster's avatar into the header and shows main_test_bg until the
		// image arrives.
		mImageFetcher = new ImageFetcher(this, 50);
		mImageFetcher.setLoadingImage(R.drawable.main_test_bg);

		// commentList is static, so it is cleared before the views are built; otherwise comments
		// of a previously opened post could stay in it.
		commentList.clear();
		initView();

	}

	/**
	 * When Configuration.communityBean is null, the header stays blank, the grid keeps its layout
	 * visibility and no comment fetch starts.
	 */
	private void initView() {
		// 获取传递过来的帖子信息
		communityBean = Configuration.communityBean;
		// ===================================分割线===============

		myListView = (ListView) findViewById(R.id.comment_listView);
		referButton = (Button) findViewById(R.id.comment_referButton);
		inEText = (EditText) findViewById(R.id.comment_inEText);

		// Blank or whitespace-only input is ignored. A user who is not logged in is sent to
		// LoginActivity, and the typed text stays in the field.
		referButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment = inEText.getText().toString().trim();
				if (!comment.equals("")) {
					if (Configuration.isLogin) {
						sendComment();
					} else {
						Intent intent = new Intent();
						intent.setClass(CommentActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}

			}
		});

		// 添加头部小布局
		View view = LayoutInflater.from(this).inflate(R.layout.comment_header,
				null);

		nameText = (TextView) view.findViewById(R.id.comment_header_nameText);
		timeText = (TextView) view.findViewById(R.id.comment_header_timeText);
		contentText = (TextView) view
				.findViewById(R.id.comment_header_contentText);
		avatorImage = (ImageView) view
				.findViewById(R.id.comment_header_avatorImage);
		gridView = (NoScrollGridView) view
				.findViewById(R.id.comment_header_gridView);
		// The header is added before any adapter is set, which older ListView versions require;
		// the adapter is only set later in the handler.
		myListView.addHeaderView(view);

		// ----------------初始化帖子头部发帖人信息----------------------
		if (communityBean != null) {
			nameText.setText(communityBean.getUserName());
			timeText.setText(Util.getShortTime(communityBean.getAddTime()));
			contentText.setText(communityBean.getDesc());

			mImageFetcher.loadImage(communityBean.getUserIcon(), avatorImage);

			// The grid is shown only when the post has at least one sub image; otherwise it is
			// removed from the layout.
			if (communityBean.getSubImageList() != null
					&& communityBean.getSubImageList().size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new MyGridAdapter(communityBean
						.getSubImageList(), this));

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (NetworkTools.isNetworkConnected(CommentActivity.this)) {
							// The post's image list is passed through the static map under "100",
							// the same key sent as the "key" extra, so ImageActivity can find it.
							// Clearing the map first leaves only this post's list in it, and
							// "position" is the index of the tapped image.
							Assistant.imageBigDetailMap.clear();
							Assistant.imageBigDetailMap.put("100", communityBean
									.getSubImageList());
							System.gc();
							Intent intent = new Intent(CommentActivity.this,
									ImageActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("key", "100");
							intent.putExtra("smallImageKey", "");
							intent.putExtra("dailyDesc", "");
							intent.putExtra("year", "2018");
							startActivity(intent);

							// After ImageActivity has been started, the caches of both the
							// big-image and the small-image loaders are cleared.
							ImageLoader bigImageLoader = new ImageLoader(
									CommentActivity.this, Assistant.bigImageFile);
							bigImageLoader.clearCache();
							ImageLoader smallImageLoader = new ImageLoader(
									CommentActivity.this,
									Assistant.smallImageCacheFile);
							smallImageLoader.clearCache();
						} else {
							Toast.makeText(CommentActivity.this,
									Assistant.getNoInternet(""),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				gridView.setVisibility(View.GONE);
			}
			// 开启线程，获取评论数据~~~~~~~~~~~~~~~~~~~~~`
			getComment();

		}
	}

	// -----------------开启线程，获取评论数据---------------------
	private void getComment() {
		// The dialog is stored in Util.pd; the handler dismisses it and sets it to null.
		Util.showProgressDialog(CommentActivity.this, "正在获取数据…");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread replaces the static commentList with the fetched list. A null
				// or empty result posts message 1, which only shows a toast and leaves any earlier
				// adapter in place.
				commentList = DataFetcher.getCommentList(Configuration.uid, 0,
						1000, communityBean.getPostsId(), 0,
						Configuration.myIMEI, CommentActivity.this);
				if (commentList != null && commentList.size() > 0) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}

			}
		});
		// The handler is created after the thread object but before thread.start, so it always
		// exists when the thread posts to it.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0) {
						// Each successful fetch builds a new adapter over the list that was just
						// fetched.
						commentAdapter = new CommentAdapter(commentList,
								CommentActivity.this);
						myListView.setAdapter(commentAdapter);
					} else {
						Toast.makeText(CommentActivity.this, "数据为空",
								Toast.LENGTH_SHORT).show();
					}
					// Util.pd is shared, so it is set to null after dismissal, and a later check
					// then finds no dialog.
					if (Util.pd != null) {
						Util.pd.dismiss();
					}
					Util.pd = null;
				}
			};
		}
		thread.start();
	}

	private void sendComment() {
		Util.showProgressDialog(CommentActivity.this, "正在提交数据…");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread sends the captured comment text for this post's id under the current
				// uid.
				String reply = DataFetcher.sendComment(Configuration.uid,
						comment, communityBean.getPostsId(),
						CommentActivity.this);
				// Only the exact reply "success" posts message 0; any other reply posts 1.
				if (reply != null && reply.equals("success")) {
					sendCommentHandler.sendEmptyMessage(0);
				} else {
					sendCommentHandler.sendEmptyMessage(1);
				}
			}
		});

		// Created on the first send and reused afterwards, again before thread.start so that it
		// exists when the thread posts to it.
		if (sendCommentHandler == null) {
			sendCommentHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// On success the input is cleared and the comments are fetched again before
					// the toast and keyboard hide; a failure is told and the input kept.
					if (msg.what == 0) {
						inEText.setText("");
						if (Util.pd != null) {// 提交的对话框: getComment 换上它自己的
							Util.pd.dismiss();
						}
						// 重新获取评论
						getComment();
						Toast.makeText(CommentActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();

						// The keyboard is hidden using the input field's window token.
						InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(inEText.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						Toast.makeText(CommentActivity.this, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
					if (Util.pd != null) {
						Util.pd.dismiss();
					}
					Util.pd = null;
				}
			};
		}
		thread.start();
	}
	//============================== 回退键点击==============================
	public void onBackClick(View view) {
	
		finish();
	
	}
	@Override
	protected void onPause() {
		// The analytics agent is told of the pause before the platform call, and of the resume in
		// onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
