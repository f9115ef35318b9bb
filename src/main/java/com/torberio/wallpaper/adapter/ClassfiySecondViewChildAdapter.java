/*
 * Renders a list of albums two per row and, on a tap, opens ClassifyThridActivity with the tapped
 * album's name and id. The three-argument constructor takes the list to show and a map from album
 * id to sub-album list. Each click handler checks that map: it either passes the sub-album list
 * along with "a" set to 4, or passes only name and id with "a" set to 3. Rows use the same layout
 * and index pairing as AlbumListviewAdapter, but without the count text.
 */
package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.wallpaper.ClassifyThridActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: ClassfiySecondViewChildAdapter.java
 */


public class ClassfiySecondViewChildAdapter extends BaseAdapter {

    /**
     * Read only by the click handlers and never modified here.
     */
    private HashMap<String, List<AlbumBean>> subAlbumListMap;
    public List<AlbumBean> albumBeanList;
    /**
     * Holds the sub-album list of the most recently tapped album that had one.
     */
    public List<AlbumBean> subAlbumList;
    public Context context;
    private ImageLoader imageLoader;

    public ClassfiySecondViewChildAdapter(Context context, List<AlbumBean> albumBeanList, HashMap<String, List<AlbumBean>> subAlbumListMap) {
        this.context = context;
        this.albumBeanList = albumBeanList;
        this.subAlbumListMap = subAlbumListMap;

        imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
        imageLoader.clearCache();
    }

    /**
     * Leaves the list, the map and the image loader unset, so getCount and getView need an adapter
     * built with the other constructor.
     */
    public ClassfiySecondViewChildAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Two albums per row, rounded up: 3 albums give (3-1)/2+1 = 2 rows, and an empty list
        // gives 0.
        return albumBeanList.size() == 0 ? 0 : (albumBeanList.size() - 1) / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return albumBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is none to recycle. A reused row has every
            // shown value, colour and listener set again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.albumlistview_item, null);
        }

        LinearLayout item1_LLayout = (LinearLayout) convertView.findViewById(R.id.item1_LLayout);
        LinearLayout item2_LLayout = (LinearLayout) convertView.findViewById(R.id.item2_LLayout);
        RelativeLayout item1_RLayout = (RelativeLayout) convertView.findViewById(R.id.item1_RLayout);
        RelativeLayout item2_RLayout = (RelativeLayout) convertView.findViewById(R.id.item2_RLayout);

        ImageView item1imageview = (ImageView) convertView.findViewById(R.id.item1image);
        ImageView item2imageview = (ImageView) convertView.findViewById(R.id.item2image);

        TextView item1text = (TextView) convertView.findViewById(R.id.item1text);

        TextView item1nameEN = (TextView) convertView.findViewById(R.id.item1nameEN);

        TextView item2text = (TextView) convertView.findViewById(R.id.item2text);

        TextView item2nameEN = (TextView) convertView.findViewById(R.id.item2nameEN);

        Util.SetFont(item1text);
        Util.SetFont(item1nameEN);
        Util.SetFont(item2text);
        Util.SetFont(item2nameEN);

        // Square images, each side half the screen width, so the two cells fill the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Configuration.screenWidth / 2, Configuration.screenWidth / 2);
        item1imageview.setLayoutParams(params);
        item2imageview.setLayoutParams(params);

        // Row n shows albumBeanList entries 2n and 2n+1.
        int currentleft = position * 2;
        imageLoader.DisplayImage(albumBeanList.get(currentleft).getAlbumUrl(), item1imageview, false, false, context, false);
        item1text.setText(albumBeanList.get(currentleft).getAlbumName());
        item1nameEN.setText(albumBeanList.get(currentleft).getNameEN());
        item1_RLayout.setBackgroundColor(albumBeanList.get(currentleft).getColor());
        item1_LLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClassifyThridActivity.class);
                // Recomputed from the captured position because the local currentleft is gone by
                // the time the click happens.
                String id = albumBeanList.get(position * 2).getAlbumId();

                String name = albumBeanList.get(position * 2).getAlbumName();

                StatUtils.AlbumItem(context, name);

                // An album with a key in subAlbumListMap gets its sub-album list and "a" set to 4.
                // Any other album gets only name, id and "a" set to 3.
                if (subAlbumListMap.containsKey(id)) {
                    subAlbumList = subAlbumListMap.get(id);
                    Bundle bu = new Bundle();

                    bu.putSerializable("albumBeanList", (Serializable) subAlbumList);
                    bu.putString("name", name);
                    bu.putString("id", id);
                    bu.putInt("a", 4);
                    intent.putExtras(bu);
                } else {
                    Bundle bu = new Bundle();

                    bu.putString("name", name);
                    bu.putString("id", id);
                    bu.putInt("a", 3);
                    intent.putExtras(bu);
                }
                context.startActivity(intent);
            }
        });

        // With 3 albums, row 1 has left index 2 and right index 3, which equals the size, so the
        // right cell is hidden.
        int currentRight = currentleft + 1;
        if (currentRight < albumBeanList.size()) {
            // Set visible explicitly because a recycled row may have had this cell hidden.
            item2_LLayout.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(albumBeanList.get(currentRight).getAlbumUrl(), item2imageview, false, false, context, false);
            item2text.setText(albumBeanList.get(currentRight).getAlbumName());
            item2nameEN.setText(albumBeanList.get(currentRight).getNameEN());
            item2_RLayout.setBackgroundColor(albumBeanList.get(currentRight).getColor());
            item2_LLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassifyThridActivity.class);
                    // Uses the same recomputation as the left cell, offset by one.
                    String id = albumBeanList.get(position * 2 + 1).getAlbumId();
                    String name = albumBeanList.get(position * 2 + 1).getAlbumName();
                    StatUtils.AlbumItem(context, name);
                    if (subAlbumListMap.containsKey(id)) {
                        subAlbumList = subAlbumListMap.get(id);
                        Bundle bu = new Bundle();
                        bu.putSerializable("albumBeanList", (Serializable) subAlbumList);
                        bu.putString("name", name);
                        bu.putString("id", id);
                        bu.putInt("a", 4);
                        intent.putExtras(bu);
                    } else {
                        Bundle bu = new Bundle();
                        bu.putString("name", name);
                        bu.putString("id", id);
                        bu.putInt("a", 3);
                        intent.putExtras(bu);
                    }
                    context.startActivity(intent);
                }
            });
        } else {
            // INVISIBLE keeps the hidden cell's space in the row.
            item2_LLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
