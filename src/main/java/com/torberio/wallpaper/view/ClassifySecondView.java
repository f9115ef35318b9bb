/*
 * Wraps an inflated album ListView. Each setAlbumBeanList call binds a new
 * ClassfiySecondViewChildAdapter built from the album list and the map of sub-albums for each key.
 * The list exists from the constructor onward, so the setter can be called at any time after
 * construction.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.adapter.ClassfiySecondViewChildAdapter;
import com.torberio.wallpaper.bean.AlbumBean;

import java.util.HashMap;
import java.util.List;

public class ClassifySecondView extends RelativeLayout{
	public Context context;
	public ListView childList;
	public ClassfiySecondViewChildAdapter adapter;
	public ClassifySecondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	private void initView(Context context){
		// With a null root, the inflated view's own layout parameters are not applied when it is
		// added.
		View view=LayoutInflater.from(context).inflate(R.layout.albumlistviews,null);
		addView(view);
		childList=(ListView) view.findViewById(R.id.albumlistview);
	}
	public void setAlbumBeanList(
			List<AlbumBean> albumBeanList,
			HashMap<String, List<AlbumBean>> albumSubListMap) {
		// Each call replaces the adapter, so the list shows only the data given last.
		adapter=new ClassfiySecondViewChildAdapter(context, albumBeanList,albumSubListMap);
		childList.setAdapter(adapter);
	}

}
