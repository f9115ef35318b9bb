/*
 * Wraps an inflated album ListView that is created in the constructor. Each setAlbumBeanList call
 * binds a new ClassifyThridViewChildAdapter over the given albums, replacing the previous one.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.ClassifyThridViewChildAdapter;
import com.torberio.wallpaper.bean.AlbumBean;

import java.util.List;

public class ClassifyThridView extends RelativeLayout {
	public Context context;
	public ListView childList;
	public ClassifyThridViewChildAdapter adapter;
	public ClassifyThridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	private void initView(Context context){
		// With a null root, the inflated view's own layout parameters are not applied when it is
		// added.
		View view=LayoutInflater.from(context).inflate(R.layout.albumlistviews,null);
		 addView(view);
		 childList=(ListView)view.findViewById(R.id.albumlistview);
	}
	public void setAlbumBeanList(List<AlbumBean> albumBeanList) {
		adapter=new ClassifyThridViewChildAdapter(context, albumBeanList);
		childList.setAdapter(adapter);
	}
}
