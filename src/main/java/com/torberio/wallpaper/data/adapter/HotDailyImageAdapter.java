/*
 * Feeds a list of daily hot images, one row per DailyImageBean, showing a 1-based rank, a date
 * without leading zeros, a description, a download count and the main image's thumbnail. While
 * binding a row it also stores that day's main and sub images in Assistant.imageBigDetailMap under
 * a month+day key, so a click can start ImageActivity with only that key and index 0. A click
 * needs a network connection; it then logs the click and records a per-day statistic.
 * setDailyImageViewList only swaps the list reference and does not notify the list view.
 */
package com.torberio.wallpaper.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.newlog.Logger;
import com.cynotro.tools.client.newlog.NameValuePair;
import com.cynotro.tools.client.utils.NetworkTools;
import com.torberio.wallpaper.ImageActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.data.StatUtils;
import com.torberio.wallpaper.bean.DailyImageBean;
import com.torberio.wallpaper.bean.ImageDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: HotDailyImageAdapter
 * @Description: 每日热点图的适配器
 */
public class HotDailyImageAdapter extends AbstractAdapter {

    private List<DailyImageBean> dailyImageViewList = null;

    private Context context = null;

    private ImageLoader imageLoader = null;

    public HotDailyImageAdapter(List<DailyImageBean> dailyImageViewList, Context context) {
        this.dailyImageViewList = dailyImageViewList;
        this.context = context;
        // Two loaders are created in turn so that both the big-image and the small-image caches
        // are emptied; only the second, on the small thumbnail cache, stays in the field and
        // serves getView.
        imageLoader = new ImageLoader(context, Assistant.bigImageFile);
        imageLoader.clearCache();
        imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
        imageLoader.clearCache();
    }

    public void setDailyImageViewList(List<DailyImageBean> dailyImageViewList) {
        this.dailyImageViewList = dailyImageViewList;
    }

    @Override
    public int getCount() {
        return dailyImageViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return dailyImageViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: an inflated view is reused and every text, image and listener is
        // overwritten below, so each path must set all of them again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_heat_image_view, null);
        }

        TextView mainPositionTextView = (TextView) convertView.findViewById(R.id.mainHeatTag);
        TextView mainHotDailyDesc = (TextView) convertView.findViewById(R.id.mainHeatDescription);
        TextView mainDownloadTimesTextView = (TextView) convertView.findViewById(R.id.mainHeatDownloadTimes);
        TextView mainUpdateTimeTextView = (TextView) convertView.findViewById(R.id.mainHeatUpdateTime);
        ImageView mainHotDailyImage = (ImageView) convertView.findViewById(R.id.mainHeatImage);
        RelativeLayout hotLayout = (RelativeLayout) convertView.findViewById(R.id.hotLayout);
        final DailyImageBean imageBean = dailyImageViewList.get(position);

        // Rank is 1-based: position 0 shows "1".
        mainPositionTextView.setText(position + 1 + "");
        StringBuffer monthText = new StringBuffer(imageBean.getMonth());
        StringBuffer dayText = new StringBuffer(imageBean.getDay());
        // Drops a leading zero by keeping only the second character, e.g. day "05" becomes "5";
        // this assumes a zero-led value has exactly two characters, and an empty month or day
        // throws here.
        if (dayText.subSequence(0, 1).equals("0")) {
            dayText = new StringBuffer(dayText.subSequence(1, 2));
        }

        if (monthText.subSequence(0, 1).equals("0")) {
            monthText = new StringBuffer(monthText.subSequence(1, 2));
        }

        // The update date shows the bean's own year.
        mainUpdateTimeTextView.setText(imageBean.getYear() + "-" + monthText.toString() + "-"
                + dayText.toString());

        mainHotDailyDesc.setText(imageBean.getDesc());

        // 下载次数
        String info = context.getResources().getString(R.string.main_heat_download_times, "" + imageBean.getDownloadTimes());
        mainDownloadTimesTextView.setText(info);

        final ImageDetail mainImage = imageBean.getMainImage();
        imageLoader.DisplayImage(mainImage.getThumbnailUrl(), mainHotDailyImage, false, false, context, false);

        // Main image first, then the sub images, so index 0 passed to ImageActivity is always the
        // main image; a null sub list leaves the main image alone in the list.
        List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();
        // 添加所有大图(当日的热点图)
        imageDetailList.add(imageBean.getMainImage());
        if (imageBean.getSubImageList() != null)
            imageDetailList.addAll(imageBean.getSubImageList());
        // Key is the raw zero-padded month and day, e.g. "03" and "05" give "0305"; binding the
        // same row again replaces its map entry with a fresh list.
        final String key = imageBean.getMonth() + imageBean.getDay();
        Assistant.imageBigDetailMap.put(key, imageDetailList);
        hotLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown; nothing is started, logged or
                // counted.
                if (NetworkTools.isNetworkConnected(context)) {
                    Intent it = new Intent(context, ImageActivity.class);
                    it.putExtra("position", 0);
                    it.putExtra("key", key);
                    it.putExtra("smallImageKey", mainImage.getImageId());
                    context.startActivity(it);
                    imageLoader.clearCache();
                    // 去掉最后一个下划线之后的部分
                    String imageId = mainImage.getImageId();
                    if (mainImage.getImageId().contains("_")) {
                        StringBuilder keyBuilder = new StringBuilder(mainImage.getImageId());
                        int lastUnderscore = keyBuilder.lastIndexOf("_");
                        imageId = keyBuilder.substring(0, lastUnderscore);
                    }
                    // The "hot" value is the year followed by the month+day key, the same
                    // eight-digit string parsed below.
                    Logger.log(context, new NameValuePair("actionType", "click"), new NameValuePair("imageId", imageId),
                            new NameValuePair("from", "hot"), new NameValuePair("hot", imageBean.getYear() + key));

                    // 以下代码用于统计每日更新热点的访问量
                    try {
                        // Year plus key, e.g. a year followed by "0305", is parsed as yyyyMMdd and
                        // written back with dashes for StatUtils.dailyClick; a parse failure is
                        // printed and only this statistic is skipped, since the activity has
                        // already started.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        Date date = sdf.parse(imageBean.getYear() + key);
                        sdf.applyPattern("yyyy-MM-dd");
                        String day = sdf.format(date);
                        StatUtils.dailyClick(context, day);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return convertView;
    }
}
