/*
 * Binds a list of CommentBean objects to the rows of a list. getView inflates the comment_item
 * layout only for a new row and caches its child views in a ViewHolder stored as the row's tag. It
 * then fills the avatar, name, text, short time and floor number from the bean at that position.
 * The constructor clears the small-image cache of its ImageLoader and sets up an ImageFetcher with
 * a placeholder drawable, which loads the avatars. setCommentList swaps the backing list, and
 * getCount, getItem and getView all read whichever list is current.
 */
package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.CommentBean;
import com.torberio.wallpaper.tools.Util;

import java.util.List;

/**
 * 类似twitter新闻列表适配类
 * 
 */
public class CommentAdapter extends AbstractAdapter {

	/**
	 * Backing list read by getCount, getItem and getView; it has to be non-null before the list
	 * asks for rows.
	 */
	private List<CommentBean> commentList;

	private Context context;

	private ImageLoader imageLoader;
	private ImageFetcher mImageFetcher;

	public CommentAdapter(List<CommentBean> commentList, Context context) {
		super();
		this.commentList = commentList;
		this.context = context;
		imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
		// 先把之前的小图解除引用或缓存中清除掉
		imageLoader.clearCache();

		mImageFetcher = new ImageFetcher(context, 50);
		mImageFetcher.setLoadingImage(R.drawable.main_test_bg);
	}

	/**
	 * Replaces the list reference only; the caller has to trigger a refresh so the rows are
	 * rebuilt.
	 */
	public void setCommentList(List<CommentBean> commentList) {
		this.commentList = commentList;
	}

	/**
	 * 获取条目数量
	 */
	@Override
	public int getCount() {
		return commentList.size();
	}

	/**
	 * 获取指定条目对象
	 */
	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	/**
	 * 获取指定id
	 */
	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * 获取指定位置的view对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and searched for its children; a recycled row brings its
		// ViewHolder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.comment_item_avator);

			holder.timeText = (TextView) convertView.findViewById(R.id.comment_item_timeText);
			holder.nameText = (TextView) convertView.findViewById(R.id.comment_item_nameText);
			holder.louText = (TextView) convertView.findViewById(R.id.comment_item_louText);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment_item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentBean commentBean = commentList.get(position);

		mImageFetcher.loadImage(commentBean.getUserIcon(), holder.avator);

		holder.nameText.setText(commentBean.getUserName());
		holder.commentText.setText(commentBean.getCommentDesc());
		holder.timeText.setText(Util.getShortTime(commentBean.getCommentAddTime()));
		// Floor number followed by the 楼 suffix, e.g. floor 3 shows as 3楼.
		holder.louText.setText(commentBean.getFloor() + "楼");
		return convertView;
	}

	/**
	 * 存放控件的view类
	 */
	private static class ViewHolder {
		TextView timeText;
		TextView nameText;
		TextView louText;
		TextView commentText;
		ImageView avator;

	}
}
