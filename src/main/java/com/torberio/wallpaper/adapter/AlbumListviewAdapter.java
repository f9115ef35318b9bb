/*
 * Builds a two-column grid of top-level albums from one flat, ordered album list, and opens
 * ClassifyTwoActivity when a cell is tapped. The constructor walks the list once. It keeps level-0
 * entries in topAlbumList and groups level-1 and level-2 entries into childListMap and
 * grandchildListMap by the order in which they appear. getView renders topAlbumList two entries
 * per row. Each cell's click handler looks up the tapped album's id in childListMap to decide
 * whether to pass its child list and the whole grandchild map along. Both maps are filled only in
 * the constructor and read only in the click handlers.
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

import com.torberio.wallpaper.ClassifyTwoActivity;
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

public class AlbumListviewAdapter extends BaseAdapter {

    /**
     * Holds the full flat list passed in. A tap on an album that has children replaces it with
     * that album's child list. The rows do not change, because getView reads only topAlbumList.
     */
    public List<AlbumBean> albumBeanList;
    Context context;
    /**
     * Overwritten with the left index of whatever row getView drew last, so it does not belong to
     * any one row.
     */
    public int currentleft;
    /**
     * Never assigned here, because getView declares a local variable of the same name that hides
     * this field.
     */
    public int currentright;
    /**
     * Maps an album id to a list of level-1 entries built during the constructor pass.
     */
    private HashMap<String, List<AlbumBean>> childListMap = new HashMap<String, List<AlbumBean>>();
    /**
     * Each level-2 entry is stored under the value parentId held when it was read, which is the id
     * of the latest level-1 entry. The whole map is sent to ClassifyTwoActivity.
     */
    private HashMap<String, List<AlbumBean>> grandchildListMap = new HashMap<String, List<AlbumBean>>();
    private ImageLoader imageLoader;

    public List<AlbumBean> topAlbumList;
    /**
     * Cursor for the constructor pass: the id of the last level-0 or level-1 entry seen, which
     * becomes the map key for the entries after it.
     */
    public String parentId;
    public ArrayList<AlbumBean> childAlbumList;
    public ArrayList<AlbumBean> grandchildAlbumList;

    /**
     * The input must be ordered so that a level-0 entry comes before any level-1 entry and a
     * level-1 entry comes before any level-2 entry, since the child and grandchild lists are only
     * created when such a parent is read. Levels other than 0, 1 and 2 are skipped, and a null
     * list gives an empty grid.
     */
    public AlbumListviewAdapter(Context context, List<AlbumBean> albumBeanList) {
        this.context = context;
        this.albumBeanList = albumBeanList;
        imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
        // Runs once per adapter, before any image is displayed.
        imageLoader.clearCache();

        topAlbumList = new ArrayList<AlbumBean>();
        if (albumBeanList != null) {
            for (int i = 0; i < albumBeanList.size(); i++) {
                if (albumBeanList.get(i).getAlbumLevel() == 0) {
                    topAlbumList.add(albumBeanList.get(i));
                    this.parentId = albumBeanList.get(i).getAlbumId();
                    // A fresh list for each top-level album, so the level-1 entries after it
                    // collect apart from the previous album's.
                    childAlbumList = new ArrayList<AlbumBean>();
                } else {
                    if (albumBeanList.get(i).getAlbumLevel() == 1) {
                        childAlbumList.add(albumBeanList.get(i));
                        // this.parentId is read before it moves to this entry's id below. The list is
                        // therefore stored under the id that was current before this entry.
                        // Putting the same list object again only re-points a key.
                        childListMap.put(this.parentId, childAlbumList);
                        this.parentId = albumBeanList.get(i).getAlbumId();
                        // A fresh grandchild list for each level-1 entry.
                        grandchildAlbumList = new ArrayList<AlbumBean>();
                    } else if (albumBeanList.get(i).getAlbumLevel() == 2) {
                        grandchildAlbumList.add(albumBeanList.get(i));
                        // Trace for the order T, C1, G1: [C1] goes under T's id, then parentId
                        // becomes C1's id, and [G1] goes under C1's id.
                        grandchildListMap.put(this.parentId, grandchildAlbumList);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Two albums per row, rounded up. 5 top albums give (5-1)/2+1 = 3 rows, the last showing
        // only index 4; 4 albums give 2 rows; none gives 0.
        return topAlbumList.size() == 0 ? 0 : (topAlbumList.size() - 1) / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return topAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed with attachToRoot false, so the row's root layout params
            // resolve against the list while the list still does the attaching.
            convertView = LayoutInflater.from(context).inflate(R.layout.albumlistview_item, parent, false);
        }

        LinearLayout item1_LLayout = (LinearLayout) convertView.findViewById(R.id.item1_LLayout);
        LinearLayout item2_LLayout = (LinearLayout) convertView.findViewById(R.id.item2_LLayout);
        RelativeLayout item1_RLayout = (RelativeLayout) convertView.findViewById(R.id.item1_RLayout);
        RelativeLayout item2_RLayout = (RelativeLayout) convertView.findViewById(R.id.item2_RLayout);

        ImageView item1imageview = (ImageView) convertView.findViewById(R.id.item1image);
        ImageView item2imageview = (ImageView) convertView.findViewById(R.id.item2image);

        TextView item1text = (TextView) convertView.findViewById(R.id.item1text);

        TextView item1nameEN = (TextView) convertView.findViewById(R.id.item1nameEN);
        TextView item1count = (TextView) convertView.findViewById(R.id.item1count);

        TextView item2text = (TextView) convertView.findViewById(R.id.item2text);

        TextView item2nameEN = (TextView) convertView.findViewById(R.id.item2nameEN);
        TextView item2count = (TextView) convertView.findViewById(R.id.item2count);

        Util.SetFont(item1text);

        Util.SetFont(item1nameEN);
        Util.SetFont(item1count);

        Util.SetFont(item2text);

        Util.SetFont(item2nameEN);
        Util.SetFont(item2count);
        // Both images are square, each side half the screen width, so two cells span the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Configuration.screenWidth / 2, Configuration.screenWidth / 2);
        item1imageview.setLayoutParams(params);
        item2imageview.setLayoutParams(params);

        // Row n shows topAlbumList entries 2n and 2n+1.
        currentleft = position * 2;
        imageLoader.DisplayImage(topAlbumList.get(currentleft).getAlbumUrl(), item1imageview, false, false, context, false);
        item1text.setText(topAlbumList.get(currentleft).getAlbumName());
        item1nameEN.setText(topAlbumList.get(currentleft).getNameEN());
        item1count.setText("" + topAlbumList.get(currentleft).getAlbumCount());
        item1_RLayout.setBackgroundColor(topAlbumList.get(currentleft).getColor());
        item1_LLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is recomputed from the captured position rather than read from
                // currentleft, which later getView calls overwrite.
                String id = topAlbumList.get(position * 2).getAlbumId();

                String name = topAlbumList.get(position * 2).getAlbumName();

                StatUtils.AlbumItemFirst(context, name);

                Intent intent = new Intent(context, ClassifyTwoActivity.class);

                // Only albums whose id is a key in childListMap get the child list, the grandchild
                // map and "a" set to 4. Every other album gets just id, name and "a" set to 3.
                if (childListMap.containsKey(id)) {

                    albumBeanList = childListMap.get(id);

                    Bundle bu = new Bundle();
                    bu.putSerializable("albumBeanList", (Serializable) albumBeanList);
                    bu.putSerializable("hashmap2", grandchildListMap);
                    bu.putString("id", id);
                    bu.putString("name", name);
                    bu.putInt("a", 4);
                    intent.putExtras(bu);
                } else {

                    Bundle bu = new Bundle();
                    bu.putString("id", id);
                    bu.putString("name", name);
                    bu.putInt("a", 3);

                    intent.putExtras(bu);
                }

                context.startActivity(intent);

            }
        });
        int currentright = currentleft + 1;
        // On the last row of an odd count, 2n+1 equals the list size, so the right cell is hidden.
        if (currentright < topAlbumList.size()) {
            // Made visible explicitly because a recycled row may have had this cell hidden.
            item2_LLayout.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(topAlbumList.get(currentright).getAlbumUrl(), item2imageview, false, false, context, false);
            item2text.setText(topAlbumList.get(currentright).getAlbumName());
            item2nameEN.setText(topAlbumList.get(currentright).getNameEN());
            item2count.setText("" + topAlbumList.get(currentright).getAlbumCount());
            item2_RLayout.setBackgroundColor(topAlbumList.get(currentright).getColor());
            item2_LLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the same recomputation as the left cell, offset by one.
                    String id = topAlbumList.get(position * 2 + 1).getAlbumId();
                    Intent intent = new Intent(context, ClassifyTwoActivity.class);
                    String name = topAlbumList.get(position * 2 + 1).getAlbumName();

                    StatUtils.AlbumItemFirst(context, name);
                    if (childListMap.containsKey(id)) {

                        albumBeanList = childListMap.get(id);
                        Bundle bu = new Bundle();
                        bu.putSerializable("albumBeanList", (Serializable) albumBeanList);
                        bu.putSerializable("hashmap2", grandchildListMap);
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
            // INVISIBLE keeps the empty cell's space in the row, unlike GONE.
            item2_LLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
