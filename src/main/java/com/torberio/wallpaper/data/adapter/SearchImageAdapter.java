/*
 * Shows search results two per row as thumbnails, with the same pairing as the local image grid,
 * and leaves each thumbnail's click wiring to the inherited setImageClickEvent, passing the whole
 * result list, the item's index and the search word. setImageDetailList only replaces the
 * reference and does not notify the list view.
 */
package com.torberio.wallpaper.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.ImageDetail;

import java.util.List;

/**
 * @ClassName: SearchImageAdapter
 * @Description:搜索后图片展示的适配器
 */
public class SearchImageAdapter extends AbstractAdapter {

    private List<ImageDetail> imageDetailList;

    private Context context;

    // 搜索的关键字
    private String searchWord = null;

    private ImageLoader imageLoader = null;

    public SearchImageAdapter(List<ImageDetail> imageDetailList, Context context, String searchWord) {
        this.imageDetailList = imageDetailList;
        this.context = context;
        this.searchWord = searchWord;
        // Both caches are emptied; the loader kept is the small thumbnail cache, which matches the
        // thumbnail URLs shown.
        imageLoader = new ImageLoader(context, Assistant.bigImageFile);
        imageLoader.clearCache();
        imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
        imageLoader.clearCache();
    }

    public void setImageDetailList(List<ImageDetail> imageDetailList) {
        this.imageDetailList = imageDetailList;
    }

    @Override
    public int getCount() {
        // Pairs rounded up: 3 results give 2 rows, and no results give 0.
        return imageDetailList.size() == 0 ? 0 : (imageDetailList.size() - 1) / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return imageDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_album_image_view, null);
        }
        ImageView mainAlbumIvLeft = (ImageView) convertView.findViewById(R.id.mainAlbumIvLeft);
        ImageView mainAlbumIvRight = (ImageView) convertView.findViewById(R.id.mainAlbumIvRight);

        // Row n holds results 2n and 2n+1; getCount guarantees 2n exists, so the left side needs
        // no check.
        int current = 2 * position;
        imageLoader.DisplayImage(imageDetailList.get(current).getThumbnailUrl(), mainAlbumIvLeft, false,false, context,false);
        // The image id gets Assistant.thumbnailImageSize appended, and the index refers to the
        // whole result list, not the row.
        setImageClickEvent(context, "-1", imageDetailList, current, mainAlbumIvLeft,imageDetailList.get(current).getImageId() + Assistant.thumbnailImageSize,
                "2013", "search", searchWord, null);

        int nextPos = current + 1;
        if (nextPos < imageDetailList.size()) {
            imageLoader.DisplayImage(imageDetailList.get(nextPos).getThumbnailUrl(), mainAlbumIvRight, false,false, context,false);
            setImageClickEvent(context, "-1", imageDetailList, nextPos, mainAlbumIvRight,imageDetailList.get(nextPos).getImageId() + Assistant.thumbnailImageSize,
                    "2013","search", searchWord, null);
        } else {
            // With an odd number of results, the right slot of the last row is painted white; a
            // recycled row's image, pending load and click are dropped from it.
            imageLoader.DisplayImage(null, mainAlbumIvRight, false, false, context, false);
            // Only the click listener is removed here; clickability is left as it was.
            mainAlbumIvRight.setOnClickListener(null);
            mainAlbumIvRight.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }
}
