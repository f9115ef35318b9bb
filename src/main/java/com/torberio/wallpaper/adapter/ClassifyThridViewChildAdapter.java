/*
 * Renders a list of albums two per row, showing each one's image, name and background colour, and
 * opens ClassifyFourthActivity with the tapped album's id and name. It takes no sub-album map, so
 * every tap sends the same two extras and nothing decides between branches. The English-name field
 * is hidden in both cells.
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

import com.torberio.wallpaper.ClassifyFourthActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.AlbumBean;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.util.List;

/**
 * @Title: ClassifyThridViewChildAdapter.java
 */


public class ClassifyThridViewChildAdapter extends BaseAdapter {

    /**
     * Read by getCount, getItem and getView and never modified here.
     */
    public List<AlbumBean> albumBeanList;
    public Context context;
    private ImageLoader imageLoader;

    public ClassifyThridViewChildAdapter(Context context, List<AlbumBean> albumBeanList) {
        this.context = context;
        this.albumBeanList = albumBeanList;

        imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
        // Runs once per adapter, before any image is displayed.
        imageLoader.clearCache();
    }

    @Override
    public int getCount() {
        // Two albums per row, rounded up: 5 albums give 3 rows, the last with only its left cell.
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

        // Only the name views get the font, because the English-name views are hidden below.
        Util.SetFont(item1text);
        Util.SetFont(item2text);
        // Square images, each side half the screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Configuration.screenWidth / 2, Configuration.screenWidth / 2);
        item1imageview.setLayoutParams(params);
        item2imageview.setLayoutParams(params);

        // Row n shows albumBeanList entries 2n and 2n+1.
        int currentleft = position * 2;
        imageLoader.DisplayImage(albumBeanList.get(currentleft).getAlbumUrl(), item1imageview, false, false, context, false);
        item1text.setText(albumBeanList.get(currentleft).getAlbumName());
        // Nothing here makes this view visible again, so recycled rows need no reset for it.
        item1nameEN.setVisibility(View.GONE);
        item1_RLayout.setBackgroundColor(albumBeanList.get(currentleft).getColor());
        item1_LLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed from the captured position because the local currentleft is gone by
                // the time the click happens.
                String id = albumBeanList.get(position * 2).getAlbumId();
                String name = albumBeanList.get(position * 2).getAlbumName();
                StatUtils.AlbumItem(context, name);
                Intent intent = new Intent(context, ClassifyFourthActivity.class);
                Bundle bu = new Bundle();
                bu.putString("id", id);
                bu.putString("name", name);
                intent.putExtras(bu);
                context.startActivity(intent);

            }
        });

        // Equals the list size on the last row of an odd count, which hides the right cell.
        int currentRight = currentleft + 1;
        if (currentRight < albumBeanList.size()) {
            // Set visible explicitly because a recycled row may have had this cell hidden.
            item2_LLayout.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(albumBeanList.get(currentRight).getAlbumUrl(), item2imageview, false, false, context, false);
            item2text.setText(albumBeanList.get(currentRight).getAlbumName());
            item2nameEN.setVisibility(View.GONE);
            item2_RLayout.setBackgroundColor(albumBeanList.get(currentRight).getColor());
            item2_LLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same recomputation as the left cell, offset by one.
                    String id = albumBeanList.get(position * 2 + 1).getAlbumId();
                    String name = albumBeanList.get(position * 2 + 1).getAlbumName();
                    StatUtils.AlbumItem(context, name);
                    Intent intent = new Intent(context, ClassifyFourthActivity.class);
                    Bundle bu = new Bundle();

                    bu.putString("name", name);
                    bu.putString("id", id);
                    intent.putExtras(bu);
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
