/*
 * Turns one flat, ordered album list into an expandable list. The constructor splits the list into
 * level-0 albums, which become groups, and the children that follow each one. Recommended children
 * and ordinary children go into two maps keyed by group id. getGroupView shows a group's first two
 * recommended albums, getChildView lays the ordinary children out four per row ending with a
 * down-rank cell, and getChildrenCount turns a list size into a row count. Group positions read
 * albumBeanList at position plus one. Clicks call MainActivity.albumImageView.showView, write
 * MainActivity's static fields and record stats, and the static album_name links a click to the
 * stay-time end done at the next group render.
 */
package com.torberio.wallpaper.data.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.MainActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.data.StatUtils;
import com.torberio.wallpaper.bean.AlbumBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AlbumListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Holds only the level-0 albums, in input order. Group position p reads index p + 1, so index
	 * 0 is kept but never drawn as a group.
	 */
	private List<AlbumBean> albumBeanList;
	/**
	 * Iterates the constructor's argument and is advanced only inside the constructor; the
	 * argument list is only read, never modified.
	 */
	private Iterator<AlbumBean> it;
	/**
	 * Id of the latest level-0 album seen while building; each child that follows is filed under
	 * this key. Children that arrive before any level-0 album see null here.
	 */
	private String parentID = null;
	// 子专辑
	private HashMap<String, List<AlbumBean>> subAlbumHashMap = new HashMap<String, List<AlbumBean>>();
	/**
	 * Maps a group id to its recommended children (recommend == 1) in input order, and
	 * getGroupView reads the first two. subAlbumHashMap, above, maps a group id to its ordinary
	 * children plus a trailing copy of the group album itself.
	 */
	private HashMap<String, List<AlbumBean>> recAlbumHashMap = new HashMap<String, List<AlbumBean>>();
	// 上下文
	private Context context;
	/**
	 * Kept so the more button in each group row can expand or collapse its own group.
	 */
	private ExpandableListView expandableListView;
	
	// 定义imageloader全局变量
	private ImageLoader imageLoader;
	
	/**
	 * Static, so it is shared by every adapter instance. It holds the name of the album last
	 * opened by a click, and the next getGroupView uses it to end that album's stay-time record.
	 */
	private static String album_name = null;
	
	// 等待dialog
	private ProgressDialog waitDialog;
	// 构造函数
	public AlbumListAdapter(List<AlbumBean> albumBeanList, Context context, ExpandableListView expandableListView) {
		// Example: input A(level 0), a1(rec), a2(rec), a3, B(level 0), b1 gives albumBeanList [A,
		// B], recAlbumHashMap {A: [a1, a2]} and subAlbumHashMap {A: [a3, copy of A], B: [b1, copy
		// of B]}.
		this.expandableListView = expandableListView;
		this.albumBeanList = new ArrayList<AlbumBean>();
		this.it = albumBeanList.iterator();
		// 临时专辑bean
		AlbumBean currentAlbum;
		// Uses the context parameter; the context field is assigned only after the loop.
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		// The loader's cache is cleared once per adapter construction, before any row asks for an
		// image.
		imageLoader.clearCache();
		int groupCount = 0;
		//使用迭代器（Iterator）遍历专辑列表
		while (it.hasNext()) {
			currentAlbum = it.next();
			// A new level-0 album closes the previous group by appending a copy of that group's
			// own album (id, name, count, url, level) to its sub list. getChildView recognizes
			// this trailing entry by id as the down-rank cell. The last group is followed by no
			// level-0 album, so it gets its copy after the loop.
			if (currentAlbum.getAlbumLevel() == 0) {
				// groupCount only tells whether a previous group exists to close; its count is not used
				// otherwise.
				if(groupCount != 0) {
					// parentID still holds the previous group's id at this point. albumBeanList's
					// last entry is still that group's album, because the current album is added
					// only further below.
					List<AlbumBean> subList = subAlbumHashMap.get(parentID);
					AlbumBean albumBean = new AlbumBean();
					albumBean.setAlbumId(this.albumBeanList.get(this.albumBeanList
							.size() - 1).getAlbumId());
					albumBean.setAlbumName(this.albumBeanList.get(this.albumBeanList
							.size() - 1).getAlbumName());
					albumBean.setAlbumCount(this.albumBeanList.get(this.albumBeanList
							.size() - 1).getAlbumCount());
					albumBean.setAlbumUrl(this.albumBeanList.get(this.albumBeanList
							.size() - 1).getAlbumUrl());
					albumBean.setAlbumLevel(this.albumBeanList.get(this.albumBeanList
							.size() - 1).getAlbumLevel());
					subList.add(albumBean);
				}
				groupCount += 1;
				List<AlbumBean> subList = new ArrayList<AlbumBean>();
				// The key is replaced only after the previous group has been closed above;
				// switching it earlier would file the copy under the new group.
				parentID = currentAlbum.getAlbumId();
				// Every group gets an empty sub list at once, so the closing copy and later
				// ordinary children always find a list under this key.
				subAlbumHashMap.put(parentID, subList);
				this.albumBeanList.add(currentAlbum);
			} else {
				// Any album whose level is not 0 counts as a child of the latest group, whatever
				// its level.
				if(currentAlbum.getRecommend() == 1) {
					List<AlbumBean> recList;
					// Created lazily, so a group with no recommended children has no entry in this
					// map at all. A recommended child that comes before any level-0 album is
					// stored under a null key.
					if(recAlbumHashMap.containsKey(parentID) == false) {
						recList = new ArrayList<AlbumBean>();
						recAlbumHashMap.put(parentID, recList);
					}else {
						recList = recAlbumHashMap.get(parentID);
					}
					recList.add(currentAlbum);
				}else {
					// Only level-0 ids are put into subAlbumHashMap, so this check drops ordinary
					// children that come before any level-0 album.
					if(subAlbumHashMap.containsKey(parentID)) {
						List<AlbumBean> subList = subAlbumHashMap.get(parentID);
						subList.add(currentAlbum);
					}
				}
			}
		}
		// Skipped when the input has no level-0 album: then albumBeanList is empty and there is no
		// group to close.
		if(groupCount != 0) {
			AlbumBean lastAlbumBean = this.albumBeanList.get(this.albumBeanList.size() - 1);
			AlbumBean albumBean = new AlbumBean();
			albumBean.setAlbumId(lastAlbumBean.getAlbumId());
			albumBean.setAlbumName(lastAlbumBean.getAlbumName());
			albumBean.setAlbumCount(lastAlbumBean.getAlbumCount());
			albumBean.setAlbumUrl(lastAlbumBean.getAlbumUrl());
			albumBean.setAlbumLevel(lastAlbumBean.getAlbumLevel());
			subAlbumHashMap.get(parentID).add(albumBean);
		}
		this.context = context;
		// One wait dialog per adapter, handed to every showView call made by group and child
		// clicks.
		waitDialog =  new ProgressDialog(context);
		waitDialog.setTitle(R.string.loading_title);
		waitDialog.setMessage(Assistant.getMainActivityWaitMessage(context.getString(R.string.loading_message)));
	}
	
	/**
	 * 获得专辑布局
	 */
	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		MainActivity.visibleBar();
		
		// 专辑名称的textview
		TextView mainAlbumTvName, mainAlbumTvName2;
		// 专辑背景图片
		ImageView mainAlbumIv, mainAlbumIv2;  
		// 点击下拉按钮
		Button moreButton;
		// 父类的recommend图片背景
		RelativeLayout mainLinearTvRelativeLayout; 
		
		// A non-empty album_name means some album was opened by a click earlier, so its stay time
		// is ended whenever any group row is drawn. album_name is not reset here, so each later
		// group draw repeats the end call with the same name until another click replaces it.
		if(album_name != null && !"".equals(album_name)){
			StatUtils.staytime_end(context, "album_item_staytime", album_name);
		}
		
		// 判断convertView
		if (convertView == null) {
			// A recycled row is reused as it is; only a missing row is inflated. The child views
			// are looked up again on every call.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_album_list_view, null);
		}
		// 专辑名称赋值
		mainAlbumTvName = (TextView) convertView.findViewById(R.id.mainAlbumTvName);
		mainAlbumIv = (ImageView) convertView.findViewById(R.id.mainAlbumIv);
		mainAlbumTvName2 = (TextView) convertView.findViewById(R.id.mainAlbumTvName2);
		mainAlbumIv2 = (ImageView) convertView.findViewById(R.id.mainAlbumIv2);
		mainLinearTvRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.mainLinearTv);
		moreButton = (Button) convertView.findViewById(R.id.button1);
		// 设置专辑对应列表title和图片
		final AlbumBean albumBean = albumBeanList.get(
				groupPosition + 1);
		// Both name views are overwritten a few lines below with the recommended albums' names, so
		// the group's own name remains only on the more button.
		if(albumBean.getAlbumName() != null && !albumBean.getAlbumName().equals("")) {
			mainAlbumTvName.setText(albumBean.getAlbumName());
			mainAlbumTvName2.setText(albumBean.getAlbumName());
			moreButton.setText("更多" + albumBean.getAlbumName());
		}
		
		// Precondition: each displayed group needs at least two recommended children. With no map
		// entry, get returns null and the next line throws; with only one entry, get(1) throws.
		List<AlbumBean> recAlbumBeans = this.recAlbumHashMap.get(albumBean.getAlbumId()); 
		final AlbumBean recommend1 = recAlbumBeans.get(0);
		final AlbumBean recommend2 = recAlbumBeans.get(1);
		mainAlbumTvName.setText(recommend1.getAlbumName());
		mainAlbumTvName2.setText(recommend2.getAlbumName());
		mainLinearTvRelativeLayout.setClickable(false); // 设置不可点击
		// 来判断isExpanded展开与否，确定“更多”按钮背景的变化
		if (isExpanded) {
			moreButton.setBackgroundResource(R.drawable.more_yes);
		} else {
			moreButton.setBackgroundResource(R.drawable.more_no);
		}
		// 对“更多”按钮进行事件的触发集成
		final int groupPositionF = groupPosition;
		moreButton.setOnClickListener(new OnClickListener() {// 自定义的设置片中按钮的点击事件
			public void onClick(View v) {
				// Branches on isExpanded as captured when this row was drawn. A tap collapses a
				// group drawn expanded and expands a group drawn collapsed.
				if (isExpanded) {
					// 设置group不被展开
					expandableListView.collapseGroup(groupPositionF);
					moreButton.setBackgroundResource(R.drawable.more_yes);
				} else {
					expandableListView.expandGroup(groupPositionF); // 设置group展开合起的动作
					moreButton.setBackgroundResource(R.drawable.more_no);
				}
			}
		});
		// 赋予专辑图片
		imageLoader.DisplayImage(recommend1.getAlbumUrl() + Assistant.thumbnailImageSize, 
				mainAlbumIv, false, false, context, false);
		// Every thumbnail URL in this adapter is the album URL with Assistant.thumbnailImageSize
		// appended.
		imageLoader.DisplayImage(recommend2.getAlbumUrl() + Assistant.thumbnailImageSize, 
				mainAlbumIv2, false, false, context, false);
		// 图片点击事件
		mainAlbumIv.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With no network only a toast is shown; no view, tab, album name or stat changes.
				if(NetworkTools.isNetworkConnected(context)) {
					// showview
					MainActivity.albumImageView.showView(waitDialog, recommend1.getAlbumId(), "latest");
					MainActivity.currentTab = "list";
					// 设置参数
					MainActivity.albumName = recommend1.getAlbumName();
					
					// 统计函数-列表中具体专辑统计
					StatUtils.AlbumItem(context, recommend1.getAlbumName());
					// The stay time begun here is ended in getGroupView through album_name, which
					// is set just below.
					StatUtils.staytime_begin(context, "album_item_staytime", recommend1.getAlbumName());
					
					album_name = recommend1.getAlbumName();
				}else {
					Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mainAlbumIv2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Same steps as the first image, applied to the second recommended album.
				if(NetworkTools.isNetworkConnected(context)) {
					// showview
					MainActivity.albumImageView.showView(waitDialog, recommend2.getAlbumId(), "latest");
					MainActivity.currentTab = "list";
					// 设置参数
					MainActivity.albumName = recommend2.getAlbumName();
					
					// 统计函数-列表中具体专辑统计
					StatUtils.AlbumItem(context, recommend2.getAlbumName());
					StatUtils.staytime_begin(context, "album_item_staytime", recommend2.getAlbumName());
					
					album_name = recommend2.getAlbumName();
				}else {
					Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	/**
	 * 设置子目录group里的item项
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 获取整个列表
		convertView = LayoutInflater.from(context).inflate(R.layout.sub_list_item,
				null);
		// 获取每一个线性长布局
		LinearLayout subLinearLayout1, subLinearLayout2, subLinearLayout3,subLinearLayout4;
		// 获取每一个标签背景
		RelativeLayout subImageBgLayout1, subImageBgLayout2, subImageBgLayout3,subImageBgLayout4;
		// 获取每一个图片
		ImageView subImageView1, subImageView2, subImageView3,subImageView4;
		// 获取每一个标识文字
		TextView subTextView1, subTextView2, subTextView3,subTextView4;
		
		// Row r shows the entries of the group's sub list at indexes 4r to 4r + 3, one per cell.
		// convertView was just replaced by a fresh inflation, so nothing from a recycled row
		// carries over into these views.
		subLinearLayout1 = (LinearLayout) convertView.findViewById(R.id.subLayout1);
		subLinearLayout2 = (LinearLayout) convertView.findViewById(R.id.subLayout2);
		subLinearLayout3 = (LinearLayout) convertView.findViewById(R.id.subLayout3);
		subLinearLayout4 = (LinearLayout) convertView.findViewById(R.id.subLayout4);
		subImageBgLayout1 = (RelativeLayout) convertView.findViewById(R.id.subImageBgLayout1);
		subImageBgLayout2 = (RelativeLayout) convertView.findViewById(R.id.subImageBgLayout2);
		subImageBgLayout3 = (RelativeLayout) convertView.findViewById(R.id.subImageBgLayout3);
		subImageBgLayout4 = (RelativeLayout) convertView.findViewById(R.id.subImageBgLayout4);
		subImageView1 = (ImageView) convertView.findViewById(R.id.subImageView1);
		subImageView2 = (ImageView) convertView.findViewById(R.id.subImageView2);
		subImageView3 = (ImageView) convertView.findViewById(R.id.subImageView3);
		subImageView4 = (ImageView) convertView.findViewById(R.id.subImageView4);
		subTextView1 = (TextView) convertView.findViewById(R.id.subTextView1);
		subTextView2 = (TextView) convertView.findViewById(R.id.subTextView2);
		subTextView3 = (TextView) convertView.findViewById(R.id.subTextView3);
		subTextView4 = (TextView) convertView.findViewById(R.id.subTextView4);
		
		// 赋白色背景
		subImageView1.setBackgroundColor(Color.WHITE);
		// All four cells are reset to a white background and empty text, so a cell without an
		// entry shows no image or name.
		subImageView2.setBackgroundColor(Color.WHITE);
		subImageView3.setBackgroundColor(Color.WHITE);
		subImageView4.setBackgroundColor(Color.WHITE);
		// 赋可见文字
		subTextView1.setText("");
		subTextView2.setText("");
		subTextView3.setText("");
		subTextView4.setText("");
		
		// 设置底线可见性--如果当前项最下面
		ImageView subAlbumBottomImageView = (ImageView) convertView
				.findViewById(R.id.subAlbumBottom);
		// 查看对应的父item
		AlbumBean parentAlbumBean = albumBeanList.get(groupPosition + 1);
		// 底线可见条件
		// 1.选中的孩子下标为该父item里子item长度减四再除以每行的个数4.
		if (childPosition == ((subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() - 4) / 4)) {
			subAlbumBottomImageView.setVisibility(ImageView.VISIBLE);
		}
		int subAlbumNum; // 子专辑的行数（每行4个）
		// The row count is the ceiling of size / 4. For example, 9 entries give 9 / 4 + 1 = 3
		// rows, so row 2 is the last and shows the bottom line. getChildrenCount computes the same
		// value.
		if (subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() % 4 == 0) {
			subAlbumNum = subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() / 4;
		} else {
			subAlbumNum = subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() / 4 + 1;
		}
		// 2.如果当前子项为最后一行
		if (childPosition == subAlbumNum - 1) { // 当前子项为最后一行
			subAlbumBottomImageView.setVisibility(ImageView.VISIBLE);
		} else {
			subAlbumBottomImageView.setVisibility(ImageView.GONE);
		}

		// 给listview子项填入数据
		final List<AlbumBean> subAlbumList = subAlbumHashMap.get(parentAlbumBean.getAlbumId());
		// Logs the trailing entry's id, which every group has, beside its parent's id.
		Log.d("MyLog", "id---" + subAlbumList.get(subAlbumList.size() - 1).getAlbumId() + "---" +  parentAlbumBean.getAlbumId());
		// Each cell is filled only if the list has an entry at its index. With 6 entries, row 1
		// fills cells 1 and 2 (indexes 4 and 5) and leaves cells 3 and 4 as the layout defines
		// them.
		if (subAlbumList.size() > (childPosition * 4)) {
			subImageBgLayout1.setVisibility(RelativeLayout.VISIBLE); // 设置为可见
			// 如果item项的id和该item里的最后一个id相同，则为last“降级”item
			if (subAlbumList.get(subAlbumList.size() - 1)
					.getAlbumId().equals(
							subAlbumList.get(childPosition * 4).getAlbumId())) {
				// The down-rank cell shows a fixed drawable and label instead of a thumbnail. Its
				// click passes "hot" to showView with the group's own id, where ordinary cells
				// pass "latest". The test compares ids, so any entry whose id equals the group's
				// id is drawn this way.
				subImageView1.setImageResource(R.drawable.sub_rank); // 设置降级图片（res）
				subTextView1.setText(context.getResources().getString(
						R.string.downrank));
				subLinearLayout1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 如果网络可用
						if(NetworkTools.isNetworkConnected(context)) {
							// Indexes are recomputed from the captured childPosition at click
							// time, against the same list object the row was drawn from.
							MainActivity.albumImageView.showView(waitDialog, 
									subAlbumList.get(childPosition * 4).getAlbumId(), "hot");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4).getAlbumName();
							
							// Unlike group-row image clicks, child cell clicks also record a
							// chooseTag stat before the item and stay-time stats.
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4).getAlbumName());
							
							// Overwrites the shared album_name, so the next group render ends this
							// album's stay time.
							album_name = subAlbumList.get(childPosition * 4).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else { // 设置图标和文字
				// An ordinary child gets its own thumbnail and name, and its click opens it with
				// "latest".
				imageLoader.DisplayImage(
						subAlbumList
						.get(childPosition * 4).getAlbumUrl() + Assistant.thumbnailImageSize, subImageView1, false, false, context, false);
				subTextView1.setText(subAlbumList.get(childPosition * 4).getAlbumName());
				subLinearLayout1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							MainActivity.albumImageView.showView(waitDialog, subAlbumList.get(childPosition * 4).getAlbumId(), "latest");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		}

		if (subAlbumList.size() > (childPosition * 4 + 1)) {
			// Cells 2 to 4 repeat cell 1's logic at offsets 1, 2 and 3. A change to one cell's
			// behaviour has to be made in all four blocks, in both the down-rank and the ordinary
			// branch.
			subImageBgLayout2.setVisibility(LinearLayout.VISIBLE); // 设置为可见
			if (subAlbumList.get(subAlbumList.size() - 1)
					.getAlbumId().equals(
							subAlbumList.get(childPosition * 4 + 1)
									.getAlbumId())) {
				subImageView2.setImageResource(R.drawable.sub_rank); // 设置降级图片（res）
				subTextView2.setText(context.getResources().getString(
						R.string.downrank));
				subLinearLayout2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							// showview
							MainActivity.albumImageView.showView(waitDialog,
									subAlbumList.get(childPosition * 4 + 1).getAlbumId(), "hot");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4 + 1).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4 + 1).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4 + 1).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4 + 1).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4 + 1).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			} else {
				imageLoader.DisplayImage(
						subAlbumList.get(
						childPosition * 4 + 1).getAlbumUrl() + Assistant.thumbnailImageSize, subImageView2, false, false, context, false);
				subTextView2.setText(subAlbumList.get(childPosition * 4 + 1)
						.getAlbumName());
				subLinearLayout2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							// showview
							MainActivity.albumImageView.showView(waitDialog,
									subAlbumList.get(childPosition * 4 + 1).getAlbumId(), "latest");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4 + 1).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4 + 1).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4 + 1).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4 + 1).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4 + 1).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		}

		if (subAlbumList.size() > (childPosition * 4 + 2)) {
			subImageBgLayout3.setVisibility(LinearLayout.VISIBLE); // 设置为可见
			// Third cell, at index 4r + 2: down-rank check first, then the ordinary thumbnail
			// branch.
			if (subAlbumList.get(subAlbumList.size() - 1).getAlbumId().equals(
							subAlbumList.get(childPosition * 4 + 2).getAlbumId())) {
				subImageView3.setImageResource(R.drawable.sub_rank); // 设置降级图片（res）
				subTextView3.setText(context.getResources().getString(
						R.string.downrank));
				subLinearLayout3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							// showview
							MainActivity.albumImageView.showView(waitDialog,
									subAlbumList.get(childPosition * 4 + 2).getAlbumId(), "hot");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4 + 2).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4 + 2).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4 + 2).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4 + 2).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4 + 2).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			} else {
				imageLoader.DisplayImage(
						subAlbumList.get(
						childPosition * 4 + 2).getAlbumUrl() + Assistant.thumbnailImageSize, subImageView3, false, false, context, false);
				subTextView3.setText(subAlbumList.get(childPosition * 4 + 2)
						.getAlbumName());
				subLinearLayout3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							// showview
							MainActivity.albumImageView.showView(waitDialog,
									subAlbumList.get(childPosition * 4 + 2).getAlbumId(), "latest");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4 + 2).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4 + 2).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4 + 2).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4 + 2).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4 + 2).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		}

		if (subAlbumList.size() > (childPosition * 4 + 3)) {
			// Fourth cell, at index 4r + 3: the same two branches as the cells before it.
			subImageBgLayout4.setVisibility(LinearLayout.VISIBLE); // 设置为可见
			if (subAlbumList.get(subAlbumList.size() - 1)
					.getAlbumId().equals(
							subAlbumList.get(childPosition * 4 + 3)
									.getAlbumId())) {
				subImageView4.setImageResource(R.drawable.sub_rank); // 设置降级图片（res）
				subTextView4.setText(context.getResources().getString(
						R.string.downrank));
				subLinearLayout4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							// showview
							MainActivity.albumImageView.showView(waitDialog,
									subAlbumList.get(childPosition * 4 + 3).getAlbumId(), "hot");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4 + 3).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4 + 3).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4 + 3).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4 + 3).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4 + 3).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			} else {
				imageLoader.DisplayImage(
						subAlbumList.get(
						childPosition * 4 + 3).getAlbumUrl() + Assistant.thumbnailImageSize, subImageView4, false, false, context, false);
				subTextView4.setText(subAlbumList.get(childPosition * 4 + 3)
						.getAlbumName());
				subLinearLayout4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(NetworkTools.isNetworkConnected(context)) {
							// showview
							MainActivity.albumImageView.showView(waitDialog,
									subAlbumList.get(childPosition * 4 + 3).getAlbumId(), "latest");
							MainActivity.currentTab = "list";
							// 设置参数
							MainActivity.albumName = subAlbumList.get(childPosition * 4 + 3).getAlbumName();
							
							StatUtils.chooseTag(context, subAlbumList.get(childPosition * 4 + 3).getAlbumName());
							StatUtils.AlbumItem(context, subAlbumList.get(childPosition * 4 + 3).getAlbumName());
							StatUtils.staytime_begin(context, "album_item_staytime", subAlbumList.get(childPosition * 4 + 3).getAlbumName());
							
							album_name = subAlbumList.get(childPosition * 4 + 3).getAlbumName();
						}else {
							Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		}
		
		// Returns the freshly inflated row; the convertView passed in is never reused.
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is exposed; getChildView reads subAlbumHashMap directly by group.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, and hasStableIds returns false.
		return 0;
	}

	/**
	 * 获取子item的数目
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Stays 0 when the lookup throws, for example for a position past the end of
		// albumBeanList. A group built by the constructor always holds at least its trailing copy,
		// so a valid group yields one row or more: 4 entries give 1 row and 5 give 2.
		int num = 0;
		try {
			// 查看对应的父item
			AlbumBean parentAlbumBean = albumBeanList.get(groupPosition + 1);
			if(subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() % 4 == 0) {
				num = subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() / 4;
			}else {
				num = subAlbumHashMap.get(parentAlbumBean.getAlbumId()).size() / 4 + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return albumBeanList.get(groupPosition);
	}

	/**
	 * 获取父item的数目
	 */
	@Override
	public int getGroupCount() {
		// With no level-0 album at all, this returns -1.
		return albumBeanList.size() - 1;// 去除第一个元素
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, in line with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; taps are handled by the per-cell listeners set in
		// getChildView.
		return false;
	}
}
