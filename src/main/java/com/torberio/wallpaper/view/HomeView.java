/*
 * Builds a wallpaper home screen from one network fetch and keeps its banner carousel turning.
 * After the layout is inflated, showView looks up the views and starts ContentTask, which
 * downloads and parses a JSON document on a background thread into a banner list and three section
 * lists. For each non-empty section it sends one sectionHandler message, so the views are filled
 * on the handler's thread. The banner branch builds ViewPager pages and indicator dots, then
 * starts a scheduled task that advances the static currentItem every five seconds and asks
 * pageHandler to show it. The static bannerList and currentItem are shared with the static
 * bannerOnClick, which opens a screen chosen by the selected banner's type, while HomeClick routes
 * taps on the fixed tiles and section cells and pages through the tags six at a time.
 */
package com.torberio.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.torberio.wallpaper.ApkIntroduceActivity;
import com.torberio.wallpaper.ClassifyFourthActivity;
import com.torberio.wallpaper.CommunityActivity;
import com.torberio.wallpaper.HomePageViewActivity;
import com.torberio.wallpaper.HotTopicsImageViewActivity;
import com.torberio.wallpaper.NewsActivity;
import com.torberio.wallpaper.PaiHangActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.SearchActivity;
import com.torberio.wallpaper.ShakeActivity;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.BannerBean;
import com.torberio.wallpaper.bean.HottopicsListBean;
import com.torberio.wallpaper.bean.ImageDetail;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.fragment.ChessFragment;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.GetAppInfo;
import com.torberio.wallpaper.tools.HttpUtils;
import com.torberio.wallpaper.tools.StatUtils;
import com.torberio.wallpaper.tools.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @parameter currentItem 代表用户滑到首页的位置
 */


public class HomeView extends RelativeLayout {
    /**
     * Static, so it holds the context of the most recently constructed HomeView; the static
     * bannerOnClick reads it for its statistics call, and the other methods here use it in place
     * of getContext().
     */
    private static Context sContext;
    private LinearLayout indicatorLayout;

    /**
     * Besides showing the banner pages, this object is the lock ScrollTask holds while it advances
     * currentItem.
     */
    private MyViewPager viewPager;

    private ImageView indicatorDot;

    /**
     * One ImageView per banner, rebuilt by showAds; MyAdapter hands them out by position and
     * ScrollTask wraps currentItem by their count.
     */
    private List<ImageView> imageViews;
    /**
     * Same length as imageViews; entry i is the dot for banner page i and is restyled in
     * onPageSelected.
     */
    private ImageView[] indicatorDots;
    /**
     * Static and read by the static bannerOnClick. parseNewsJSON only appends to it, so the clear
     * in showView is what keeps a second load from repeating banners.
     */
    private static List<BannerBean> bannerList = new ArrayList<BannerBean>();
    /**
     * Index of the banner page on screen, shared by the scroll thread, pageHandler, the page
     * listener and bannerOnClick; -1 means no page has been chosen yet.
     */
    private static int currentItem = -1;
    /**
     * Entries of the "piclist" section, cleared and refilled on the task's background thread and
     * read by the message 1 branch of sectionHandler.
     */
    private List<ImageDetail> imageDetailList = new ArrayList<ImageDetail>();
    /**
     * Entries of "home_topic"; the hot cells and HomeClick read entry i for slot i.
     */
    private List<HottopicsListBean> hotList = new ArrayList<HottopicsListBean>();
    /**
     * Entries of "home_tag", shown six per page; HomeClick maps a tag slot back to its entry with
     * page and wrappedPage.
     */
    private List<HottopicsListBean> tagList = new ArrayList<HottopicsListBean>();
    /**
     * One square size object shared by every grid cell of the three sections; set in showView.
     */
    private LinearLayout.LayoutParams gridImageParams;
    /**
     * Read from the response and handed to Util.setImageClickEvent for the picture cells.
     */
    private String listid;
    private FrameLayout adsLayout;
    /**
     * Banner count from the last showAds call, returned by MyAdapter.getCount.
     */
    private int len = 0;
    /**
     * Starts at 1 because the message 3 branch fills the slots with tags 0 to 5 before any paging;
     * each "more" tap shows the six tags starting at page*6 and then increments page.
     */
    private int page = 1;
    /**
     * Zero except between the tap that shows the last full tag page and the next "more" tap; then
     * it holds pageSize while page is 0, so the click index still names the visible page.
     */
    private int wrappedPage = 0;
    /**
     * Number of full six-tag pages; for 14 tags 14/6 = 2, and tags 12 and 13 sit on no page.
     */
    private int pageSize;
    private TextView hotText1;
    private TextView hotText2;
    private TextView hotText3;
    private TextView hotText4;
    private TextView hotText5;
    private TextView hotText6;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;
    private TextView tagText5;
    private TextView tagText6;
    private TextView hotMoreText;
    private TextView tagMoreText;
    /**
     * Four fixed entry tiles; HomeClick sends each to its own screen, and none is filled from the
     * response.
     */
    private ImageView homeImage1;
    private ImageView homeImage2;
    private ImageView homeImage3;
    private ImageView homeImage4;
    private TextView dayMoreText;
    /**
     * The six picture cells filled by message 1.
     */
    private ImageView dayImage1;
    private ImageView dayImage2;
    private ImageView dayImage3;
    private ImageView dayImage4;
    private ImageView dayImage5;
    private ImageView dayImage6;
    /**
     * Six topic cells with their captions hotText1 to hotText6, filled by message 2.
     */
    private ImageView hotImage1;
    private ImageView hotImage2;
    private ImageView hotImage3;
    private ImageView hotImage4;
    private ImageView hotImage5;
    private ImageView hotImage6;
    /**
     * Six tag cells with captions tagText1 to tagText6; every tag page is drawn into these same
     * views.
     */
    private ImageView tagImage1;
    private ImageView tagImage2;
    private ImageView tagImage3;
    private ImageView tagImage4;
    private ImageView tagImage5;
    private ImageView tagImage6;
    /**
     * This first task is never run: AddItemToContainer sees a status other than RUNNING and
     * replaces it with a new task built from the current sContext, since an AsyncTask can execute
     * only once.
     */
    ContentTask task = new ContentTask(sContext);
    /**
     * Created anew in showView and cleared there; loads the grid thumbnails of all three sections.
     */
    private ImageLoader imageLoader;
    /**
     * Loads the banner pictures; the loading drawable set in the constructor shows until each
     * picture arrives.
     */
    private ImageFetcher mImageFetcher;
    /**
     * Reassigned by each sectionHandler branch to that section's six views; the tag paging in
     * HomeClick draws through these arrays.
     */
    private ImageView[] sectionImages;
    private TextView[] sectionTexts;

    // the Handler to change the current Item of ViewPager
    private Handler pageHandler = new Handler() {

        // Runs on the thread that constructed this view, so the pager is only moved there; the
        // message carries no data, and currentItem is read when the message is handled, not when
        // it was sent.
        @Override
        public void handleMessage(Message msg) {

            viewPager.setCurrentItem(currentItem);

        }

    };
    /**
     * Two-argument constructor used when the view is inflated from XML; it overwrites the static
     * sContext for every instance.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sContext = context;
        mImageFetcher = new ImageFetcher(sContext, 240);
        mImageFetcher.setLoadingImage(R.drawable.main_test_bg);
    }
    /**
     * This must run after the layout is inflated so the findViewById lookups succeed. The views
     * are looked up before AddItemToContainer because sectionHandler writes to them.
     */
    public void showView() {
        // Each id must exist in the inflated layout; a missing one leaves its field null, and the
        // first setLayoutParams or setOnClickListener on it throws.
        adsLayout = (FrameLayout) findViewById(R.id.ad_bannerFrame);
        viewPager = (MyViewPager) findViewById(R.id.vp);
        indicatorLayout = (LinearLayout) findViewById(R.id.ads_viewpage);
        homeImage1 = (ImageView) findViewById(R.id.banner_homeImage1);
        homeImage2 = (ImageView) findViewById(R.id.banner_homeImage2);
        homeImage3 = (ImageView) findViewById(R.id.banner_homeImage3);
        homeImage4 = (ImageView) findViewById(R.id.banner_homeImage4);
        dayImage1 = (ImageView) findViewById(R.id.banner_dayImage1);
        dayImage2 = (ImageView) findViewById(R.id.banner_dayImage2);
        dayImage3 = (ImageView) findViewById(R.id.banner_dayImage3);
        dayImage4 = (ImageView) findViewById(R.id.banner_dayImage4);
        dayImage5 = (ImageView) findViewById(R.id.banner_dayImage5);
        dayImage6 = (ImageView) findViewById(R.id.banner_dayImage6);
        dayMoreText = (TextView) findViewById(R.id.banner_dayMoreText);
        hotImage1 = (ImageView) findViewById(R.id.banner_hotImage1);
        hotImage2 = (ImageView) findViewById(R.id.banner_hotImage2);
        hotImage3 = (ImageView) findViewById(R.id.banner_hotImage3);
        hotImage4 = (ImageView) findViewById(R.id.banner_hotImage4);
        hotImage5 = (ImageView) findViewById(R.id.banner_hotImage5);
        hotImage6 = (ImageView) findViewById(R.id.banner_hotImage6);
        hotText1 = (TextView) findViewById(R.id.banner_hotText1);
        hotText2 = (TextView) findViewById(R.id.banner_hotText2);
        hotText3 = (TextView) findViewById(R.id.banner_hotText3);
        hotText4 = (TextView) findViewById(R.id.banner_hotText4);
        hotText5 = (TextView) findViewById(R.id.banner_hotText5);
        hotText6 = (TextView) findViewById(R.id.banner_hotText6);
        hotMoreText = (TextView) findViewById(R.id.banner_hotMoreText);
        tagImage1 = (ImageView) findViewById(R.id.banner_tagImage1);
        tagImage2 = (ImageView) findViewById(R.id.banner_tagImage2);
        tagImage3 = (ImageView) findViewById(R.id.banner_tagImage3);
        tagImage4 = (ImageView) findViewById(R.id.banner_tagImage4);
        tagImage5 = (ImageView) findViewById(R.id.banner_tagImage5);
        tagImage6 = (ImageView) findViewById(R.id.banner_tagImage6);
        tagText1 = (TextView) findViewById(R.id.banner_tagText1);
        tagText2 = (TextView) findViewById(R.id.banner_tagText2);
        tagText3 = (TextView) findViewById(R.id.banner_tagText3);
        tagText4 = (TextView) findViewById(R.id.banner_tagText4);
        tagText5 = (TextView) findViewById(R.id.banner_tagText5);
        tagText6 = (TextView) findViewById(R.id.banner_tagText6);
        tagMoreText = (TextView) findViewById(R.id.banner_tagMoreText);
        // The width is half the window minus Util.setIPx(sContext, 21), and the height is that width
        // divided by 1.6. For a 720 window where setIPx returns 42: 360-42 = 318 wide and
        // (int)(318/1.6) = 198 high.
        android.widget.LinearLayout.LayoutParams homeImageParams = new LinearLayout.LayoutParams(
                (Util.getWindowWidth(sContext)) / 2 - Util.setIPx(sContext, 21),
                (int) ((Util.getWindowWidth(sContext) / 2 - Util.setIPx(sContext, 21)) / 1.6));
        // This gives square cells, one third of the window width minus Util.setIPx(sContext, 40). For
        // 720 and 80 that is 640/3 = 213 on each side.
        gridImageParams = new LinearLayout.LayoutParams(
                (Util.getWindowWidth(sContext) - Util.setIPx(sContext, 40)) / 3,
                (Util.getWindowWidth(sContext) - Util.setIPx(sContext, 40)) / 3);
        // All four tiles share one params object, so they get the same size.
        homeImage1.setLayoutParams(homeImageParams);
        homeImage2.setLayoutParams(homeImageParams);
        homeImage3.setLayoutParams(homeImageParams);
        homeImage4.setLayoutParams(homeImageParams);
        // Each listener is a new HomeClick, but HomeClick has no state: it decides by comparing
        // the clicked view with the fields, so one instance would behave the same.
        tagMoreText.setOnClickListener(new HomeClick());
        homeImage1.setOnClickListener(new HomeClick());
        homeImage2.setOnClickListener(new HomeClick());
        homeImage3.setOnClickListener(new HomeClick());
        homeImage4.setOnClickListener(new HomeClick());
        dayMoreText.setOnClickListener(new HomeClick());
        hotMoreText.setOnClickListener(new HomeClick());
        imageLoader = new ImageLoader(sContext, Assistant.smallImageCacheFile);
        imageLoader.clearCache();
        // 清除上次缓存的图片
        bannerList.clear();
        // Resetting to -1 makes the first scroll tick compute (-1+1) % n = 0, so the carousel
        // starts at the first banner; bannerOnClick cannot index the list until that tick or a
        // swipe has set it.
        currentItem = -1;
        AddItemToContainer();

    }

    /**
     * Asks the server for the home data with start 0 and count 6, describing the screen by the
     * wallpaper's desired minimum size; for a desired 1440 by 1280 the URL carries
     * "&reso=1440X1280". A fresh task is made for each run because an AsyncTask executes only
     * once, and none starts while one is still RUNNING, so repeated calls during a fetch are
     * dropped.
     */
    private void AddItemToContainer() {

        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            int wallpaperWidth = sContext.getWallpaperDesiredMinimumWidth();
            int wallpaperHeight = sContext.getWallpaperDesiredMinimumHeight();
            int versionCode = GetAppInfo.getVersionCode(sContext);
            String url = DataFetcher.baseUrl + "&type="
                    + "getHome" + "&start=" + 0 + "&count="
                    + 6 + "&reso=" + wallpaperWidth + "X" + wallpaperHeight
                    + "&version=" + versionCode + "&channel=" + "baidu";
            Log.d("MainActivity", "current url:" + url);
            task = new ContentTask(sContext);
            task.execute(url);
        }
    }

    /**
     * Receives one message per section from parseNewsJSON: 0 for banners, 1 for the picture list,
     * 2 for topics and 3 for tags. It is bound to the thread that builds this view, so every
     * branch touches the views on that thread.
     */
    Handler sectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Banner branch: builds the carousel, then restarts the timer that turns it.
            if (msg.what == 0) {
                adsLayout.setVisibility(View.VISIBLE);
                showAds(bannerList);
                // A new single-thread scheduler is created on each message 0 and stored in the
                // static Configuration field, after the one it replaces is shut down. The initial
                // delay of 0 means the first tick fires at once and shows banner 0.
                if (Configuration.scheduledExecutorService != null) {
                    // shutdown stops further ticks of the previous scheduler but lets a tick that
                    // is already running finish.
                    Configuration.scheduledExecutorService.shutdown();
                }
                Configuration.scheduledExecutorService = Executors
                        .newSingleThreadScheduledExecutor();
                // 当Activity显示出来后，每5秒切换一次图片显示
                Configuration.scheduledExecutorService
                        .scheduleAtFixedRate(new ScrollTask(), 0, 5000,
                                TimeUnit.MILLISECONDS);
            }
            else if(msg.what == 1){
                // The loop runs over the whole list against a six-slot array, so it relies on
                // piclist holding at most six entries, which is the count the request asks for.
                sectionImages = new ImageView[]{dayImage1,dayImage2,dayImage3,dayImage4,dayImage5,dayImage6};
                for(int i=0;i<imageDetailList.size();i++){
                    sectionImages[i].setLayoutParams(gridImageParams);
                    imageLoader.DisplayImage(imageDetailList.get(i).getSUrl(), sectionImages[i], false,
                            false,sContext,false);
                    Util.setImageClickEvent(sContext, listid, imageDetailList, i,sectionImages[i],imageDetailList.get(i).getImageId(),"2018","category",null,null);
                }
            }
            else if(msg.what == 2){
                // The same six-slot bound applies to hotList. Listeners are set only for filled
                // slots, so HomeClick's hotList.get(i) is reached only for an i below
                // hotList.size() at the time this ran.
                sectionImages = new ImageView[]{hotImage1,hotImage2,hotImage3,hotImage4,hotImage5,hotImage6};
                sectionTexts = new TextView[]{hotText1,hotText2,hotText3,hotText4,hotText5,hotText6};
                for(int i=0;i<hotList.size();i++){
                    sectionImages[i].setLayoutParams(gridImageParams);
                    imageLoader.DisplayImage(hotList.get(i).getTopicThumbImg(),sectionImages[i], false,
                            false,sContext,false);
                    sectionTexts[i].setText(hotList.get(i).getNameString());
                    sectionImages[i].setOnClickListener(new HomeClick());
                    sectionTexts[i].setOnClickListener(new HomeClick());
                }
            }
            else if(msg.what == 3){
                // Unlike the two branches above, this loop stops at six as well as at the list
                // end, because tagList may hold several pages; the first page, tags 0 to 5, is
                // drawn here.
                sectionImages = new ImageView[]{tagImage1,tagImage2,tagImage3,tagImage4,tagImage5,tagImage6};
                sectionTexts = new TextView[]{tagText1,tagText2,tagText3,tagText4,tagText5,tagText6};
                // Integer division drops a partial last page; with fewer than 12 tags pageSize is
                // at most 1, and the "more" tap never pages.
                pageSize = tagList.size()/6;
                for(int i=0;i<sectionImages.length && i<tagList.size();i++){
                    sectionImages[i].setLayoutParams(gridImageParams);
                    imageLoader.DisplayImage(tagList.get(i).getTopicThumbImg(),sectionImages[i], false,
                            false,sContext,false);
                    sectionTexts[i].setText(tagList.get(i).getNameString());
                    sectionImages[i].setOnClickListener(new HomeClick());
                    sectionTexts[i].setOnClickListener(new HomeClick());
                }
            }

        }

    };
    /**
     * Builds one page per banner and one dot per page, then sizes the frame and attaches a new
     * adapter and listener; len must be set before setAdapter because the adapter reads it as its
     * count.
     */
    private void showAds(List<BannerBean> list) {
        imageViews = new ArrayList<ImageView>();
        len = list.size();
        for (int i = 0; i < len; i++) {
            final int m = i;
            ImageView imageView=new ImageView(sContext);
            mImageFetcher.loadImage(list.get(m).getPic(), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        indicatorDots = new ImageView[len];
        for (int i = 0; i < len; i++) {
            // 10 by 10 with a right margin of 5, in raw pixels, since LayoutParams takes pixel
            // sizes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,10);
            params.setMargins(0, 0, 5, 0);
            indicatorDot = new ImageView(sContext);
            indicatorDot.setLayoutParams(params);
            indicatorDots[i] = indicatorDot;

            // Only the first dot starts focused, matching the pager's initial position 0.
            if (i == 0) {
                indicatorDots[i].setBackgroundResource(R.drawable.page_indicator_focused);

            } else {
                indicatorDots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            indicatorLayout.addView(indicatorDots[i]);
        }
        // The ad height is the window width / 1.5, so 720 gives 480.
        android.widget.LinearLayout.LayoutParams viewPager_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)(Util.getWindowWidth(sContext) / 1.5));
        // Sized on the frame around the pager, not on the pager itself.
        adsLayout.setLayoutParams(viewPager_params);
        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Serves the prebuilt banner ImageViews without recycling: instantiateItem adds the view at
     * that position and returns it as its own key, isViewFromObject matches by identity, and
     * destroyItem removes it again. Its count is len, which showAds sets to the same value as
     * imageViews.size().
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Nothing to batch, since pages are added and removed directly in instantiateItem and
         * destroyItem.
         */
        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return len;
        }

        /**
         * Re-adding the same object works only because destroyItem removed it from the pager
         * first; a view can have only one parent.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No adapter state is kept, so nothing is restored on recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * 监听viewPager的页面变化
     */

    // 当前页面，及 移动到哪个页面
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0; // 代表哪个资源被选中

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Called both for a user swipe and for setCurrentItem from pageHandler; storing position
         * in currentItem lets the next timer tick continue from a page the user swiped to. For
         * three banners and position 2, dot 2 gets the focused background and dots 0 and 1 the
         * unfocused one.
         */
        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            oldPosition = position;
            // The selected dot is set on every pass, which leaves the same result as setting it
            // once; position must be below indicatorDots.length.
            for (int i = 0; i < indicatorDots.length; i++) {
                indicatorDots[position]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
                if (position != i) {
                    indicatorDots[i]
                            .setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }

        }

    }

    /**
     * @Description 循环切换广告位的图片，每次前进一页
     */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Only the shared index is changed on this thread. The page switch itself happens in
            // pageHandler.
            synchronized (viewPager) {
                // With three banners, currentItem 2 becomes (2+1) % 3 = 0, wrapping to the first
                // page. imageViews is built by showAds, which message 0 triggers only for a
                // non-empty banner list.
                currentItem = (currentItem + 1) % imageViews.size();
                // A bare message is enough because pageHandler reads currentItem itself.
                pageHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    /**
     * 广告位 点击时 触发事件
     */
    @SuppressWarnings("deprecation")
    public static void bannerOnClick(Context context) {
        // Reads the static list and index, so it needs no instance; currentItem must already be 0
        // or more, as it is after the first timer tick or a swipe.
        String type = bannerList.get(currentItem).getType().trim();
        String data = bannerList.get(currentItem).getData().trim();
        String title = bannerList.get(currentItem).getName().trim();
        // For "url" the data is parsed as a URI and handed to ACTION_VIEW, so the system picks the
        // app that opens it.
        if(type.equals("url")){
            Uri uri = Uri.parse(data);
            android.content.Intent intent = new android.content.Intent(
                    android.content.Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }else if(type.equals("topic")){
            Intent intent = new Intent();
            intent.setClass(context,
                    HotTopicsImageViewActivity.class);
            intent.putExtra("list_id", data);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }else if(type.equals("app")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                String icon = jsonObject.getString("icon").trim();
                JSONArray picsJSONArray = jsonObject.getJSONArray("pics");
                String pics = picsJSONArray.getString(0).trim();
                String cate = jsonObject.getString("cate").trim();
                String desc = jsonObject.getString("desc").trim();
                String name = jsonObject.getString("name").trim();
                String comment = jsonObject.getString("comment").trim();
                String url = jsonObject.getString("url").trim();
                String size = jsonObject.getString("size").trim();
                Intent intent = new Intent();
                intent.setClass(context, ApkIntroduceActivity.class);
                intent.putExtra("icon", icon);
                intent.putExtra("pics", pics);
                intent.putExtra("cate", cate);
                intent.putExtra("desc", desc);
                intent.putExtra("name", name);
                intent.putExtra("comment", comment);
                intent.putExtra("url", url);
                intent.putExtra("size", size);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(type.equals("text")){
            Intent intent = new Intent();
            intent.setClass(context,
                    NewsActivity.class);
            intent.putExtra("list_id", data);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }else if(type.equals("class")){
            Intent intent = new Intent(context,
                    ClassifyFourthActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", data);
            bundle.putString("name", title);
            bundle.putInt("a", 3);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // This runs for every type, including an unrecognised one or app data whose JSON failed to
        // parse. It uses the static sContext rather than the context argument.
        StatUtils.ad_banner(sContext,title); // 统计
    }

    /**
     * Parsing runs in doInBackground. Each non-empty section then notifies sectionHandler, which updates
     * the views on the main thread.
     */
    private class ContentTask extends
            AsyncTask<String, Integer, List<ImageDetail>> {
        /**
         * Passed to HttpUtils.getZipContent and DataFetcher.retryIfEmpty; it is the sContext at
         * the time the task was built.
         */
        private Context mContext;
        public ContentTask(Context context) {
            super();
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
        }
        /**
         * An IOException is printed and null returned; because onPostExecute ignores the result, a
         * failed download leaves every section as it was.
         */
        @Override
        protected List<ImageDetail> doInBackground(String... params) {
            List<ImageDetail> content = null;
            try {
                content = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return content;
        }
        /**
         * Fetches, then parses four arrays in a fixed order: "home_banner", "piclist",
         * "home_topic", "home_tag". getJSONArray throws when a key is missing, which jumps to the
         * catch, so the sections after that key are neither parsed nor announced, while those
         * before it already were.
         */
        public List<ImageDetail> parseNewsJSON(String url) throws IOException {
            // Only spaces are encoded: "a b" becomes "a%20b"; other characters are sent as they
            // are.
            url = url.trim().replaceAll(" ", "%20");
            String json = null;
            String response = HttpUtils.getZipContent(url, 5000, 10000, mContext); // 获取首页数据
            // The raw response goes through DataFetcher.retryIfEmpty with the same URL, and
            // parsing happens only when the result is non-null.
            json = DataFetcher.retryIfEmpty(response, url, mContext);
            if (json != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    // Written on this background thread and read later by the message 1 branch.
                    listid = jsonObject.getString("listid");
                    JSONArray bannerJSONArray = jsonObject.getJSONArray("home_banner");
                    for (int i = 0; i < bannerJSONArray.length(); i++) {
                        JSONObject banner = bannerJSONArray.getJSONObject(i);
                        BannerBean bannerBean = new BannerBean();
                        String pic = banner.getString("pic").trim();
                        String data = banner.getString("data").trim();
                        String type = banner.getString("type").trim();
                        String name = banner.getString("name").trim();
                        bannerBean.setPic(pic);
                        bannerBean.setData(data);
                        bannerBean.setType(type);
                        bannerBean.setName(name);
                        bannerList.add(bannerBean);
                    }
                    if(bannerList != null && bannerList.size() != 0){
                        // Each section is announced from its own new thread, so the four messages
                        // may reach sectionHandler in any order. Every branch of sectionHandler therefore has
                        // to work without the others having run.
                        new Thread(new Runnable() {
                            Message msg = new Message();
                            @Override
                            public void run() {
                                msg.what = 0;
                                sectionHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    JSONArray dayJSONArray = jsonObject.getJSONArray("piclist");
                    imageDetailList.clear();     // 上次加载的不留
                    for (int i = 0; i < dayJSONArray.length(); i++) {
                        JSONObject item = dayJSONArray.getJSONObject(i);
                        ImageDetail imageDetail = new ImageDetail();
                        String imgId = item.getString("imgId").trim();
                        String desc = item.getString("desc").trim();
                        String sUrl = item.getString("sUrl").trim();
                        imageDetail.setImageId(imgId);
                        imageDetail.setDescribe(desc);
                        imageDetail.setSUrl(sUrl);
                        // The thumbnail URL is the same sUrl as the small image.
                        imageDetail.setThumbnailUrl(sUrl);
                        // Unlike the fields above, the url and reso values are kept untrimmed:
                        // trim here applies to the key literal.
                        imageDetail.setImageUrl(item.getString("url".trim()));
                        imageDetail.setImageReso(item.getString("reso".trim()));
                        imageDetailList.add(imageDetail);
                    }
                    if(imageDetailList != null && imageDetailList.size() != 0){
                        new Thread(new Runnable() {
                            Message msg = new Message();
                            @Override
                            public void run() {
                                msg.what = 1;
                                sectionHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    // Topic names and ids are stored untrimmed; the "data" value becomes the list
                    // id that HomeClick sends with a topic tap.
                    JSONArray hotJSONArray = jsonObject.getJSONArray("home_topic");
                    hotList.clear();
                    for (int i = 0; i < hotJSONArray.length(); i++) {
                        JSONObject item = hotJSONArray.getJSONObject(i);
                        HottopicsListBean topic = new HottopicsListBean();
                        topic.setmIdString(item.getString("data"));
                        topic.setNameString(item.getString("name"));
                        topic.setTopicThumbImg(item.getString("pic"));
                        hotList.add(topic);
                    }
                    if(hotList != null && hotList.size() != 0){
                        new Thread(new Runnable() {
                            Message msg = new Message();
                            @Override
                            public void run() {
                                msg.what = 2;
                                sectionHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    // Tags keep only a name and a picture; the name is what HomeClick passes to
                    // SearchActivity.
                    JSONArray tagJSONArray = jsonObject.getJSONArray("home_tag");
                    tagList.clear();
                    for (int i = 0; i < tagJSONArray.length(); i++) {
                        JSONObject item = tagJSONArray.getJSONObject(i);
                        HottopicsListBean tag = new HottopicsListBean();
                        tag.setNameString(item.getString("name"));
                        tag.setTopicThumbImg(item.getString("pic"));
                        tagList.add(tag);
                    }
                    if(tagList != null && tagList.size() != 0){
                        new Thread(new Runnable() {
                            Message msg = new Message();
                            @Override
                            public void run() {
                                msg.what = 3;
                                sectionHandler.sendMessage(msg);
                            }
                        }).start();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // onPostExecute ignores this value. Results reach the UI only through sectionHandler
            // messages.
            return imageDetailList;
        }

        @Override
        protected void onPostExecute(List<ImageDetail> result) {
        }
    }

    /**
     * Routes every tap by identity against the view fields in one else-if chain, launching through
     * sContext. The single | between two comparisons evaluates both sides but gives the same
     * result as ||.
     */
    private class HomeClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // This tile and homeImage3 check the network first and show a toast instead when
            // offline; the other entries do not.
            if(v == homeImage1){
                if (NetworkTools.isNetworkConnected(sContext)) {
                    Intent intent = new Intent();
                    intent.setClass(sContext,
                            HotTopicsImageViewActivity.class);
                    intent.putExtra("list_id", "85");
                    intent.putExtra("title", "小编推荐");
                    sContext.startActivity(intent);
                    StatUtils.hotItem(sContext, "小编推荐-首页");
                    // The stay-time measurement is started under the same label that is stored in
                    // HottopicsView.hot_name.
                    StatUtils.staytime_begin(sContext, "hot_item_staytime", "小编推荐-首页");
                    HottopicsView.hot_name = "小编推荐-首页";
                } else {
                    Toast.makeText(sContext,
                            Assistant.getNoInternet(""),
                            Toast.LENGTH_SHORT).show();
                }
            }else if(v == homeImage2){
                Intent intent = new Intent(sContext, ShakeActivity.class);
                sContext.startActivity(intent);
            }else if(v == homeImage3){
                if (NetworkTools.isNetworkConnected(sContext)) {
                    Intent intent = new Intent(sContext, PaiHangActivity.class);
                    sContext.startActivity(intent);
                } else {
                    Toast.makeText(sContext,
                            Assistant.getNoInternet(""),
                            Toast.LENGTH_SHORT).show();
                }
            }else if(v == homeImage4){
                // A statistics call comes before CommunityActivity, which gets "getpostings" as
                // its type.
                StatUtils.tuleClick(sContext);
                Intent intent = new Intent(sContext,
                        CommunityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "getpostings");
                intent.putExtras(bundle);
                sContext.startActivity(intent);
            }else if(v == dayMoreText){
                Intent intent = new Intent(sContext, HomePageViewActivity.class);
                sContext.startActivity(intent);
            }else if(v == hotImage1 | v == hotText1){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        HotTopicsImageViewActivity.class);
                intent.putExtra("list_id", hotList.get(0).getmIdString());
                intent.putExtra("title", hotList.get(0).getNameString());
                sContext.startActivity(intent);
            }else if(v == hotImage2 | v == hotText2){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        HotTopicsImageViewActivity.class);
                intent.putExtra("list_id", hotList.get(1).getmIdString());
                intent.putExtra("title", hotList.get(1).getNameString());
                sContext.startActivity(intent);
            }else if(v == hotImage3 | v == hotText3){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        HotTopicsImageViewActivity.class);
                intent.putExtra("list_id", hotList.get(2).getmIdString());
                intent.putExtra("title", hotList.get(2).getNameString());
                sContext.startActivity(intent);
            }else if(v == hotImage4 | v == hotText4){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        HotTopicsImageViewActivity.class);
                intent.putExtra("list_id", hotList.get(3).getmIdString());
                intent.putExtra("title", hotList.get(3).getNameString());
                sContext.startActivity(intent);
            }else if(v == hotImage5 | v == hotText5){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        HotTopicsImageViewActivity.class);
                intent.putExtra("list_id", hotList.get(4).getmIdString());
                intent.putExtra("title", hotList.get(4).getNameString());
                sContext.startActivity(intent);
            }else if(v == hotImage6 | v == hotText6){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        HotTopicsImageViewActivity.class);
                intent.putExtra("list_id", hotList.get(5).getmIdString());
                intent.putExtra("title", hotList.get(5).getNameString());
                sContext.startActivity(intent);
            }else if(v == hotMoreText){
                // Switches ChessFragment's static pager instead of starting an activity.
                ChessFragment.mPager.setCurrentItem(2);
            }else if(v == tagImage1 | v == tagText1){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        SearchActivity.class);
                // The index is (page+wrappedPage-1)*6 plus the slot, which always points at the tag page
                // currently on screen. At start page=1 and wrappedPage=0, giving index 0. With pageSize
                // 2, one "more" tap leaves page=0 and wrappedPage=2, so (0+2-1)*6 = 6, the second page.
                intent.putExtra("tag", tagList.get((page+wrappedPage-1)*6+0).getNameString());
                sContext.startActivity(intent);
            }else if(v == tagImage2 | v == tagText2){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        SearchActivity.class);
                intent.putExtra("tag", tagList.get((page+wrappedPage-1)*6+1).getNameString());
                sContext.startActivity(intent);
            }else if(v == tagImage3 | v == tagText3){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        SearchActivity.class);
                intent.putExtra("tag", tagList.get((page+wrappedPage-1)*6+2).getNameString());
                sContext.startActivity(intent);
            }else if(v == tagImage4 | v == tagText4){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        SearchActivity.class);
                intent.putExtra("tag", tagList.get((page+wrappedPage-1)*6+3).getNameString());
                sContext.startActivity(intent);
            }else if(v == tagImage5 | v == tagText5){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        SearchActivity.class);
                intent.putExtra("tag", tagList.get((page+wrappedPage-1)*6+4).getNameString());
                sContext.startActivity(intent);
            }else if(v == tagImage6 | v == tagText6){
                Intent intent = new Intent();
                intent.setClass(sContext,
                        SearchActivity.class);
                intent.putExtra("tag", tagList.get((page+wrappedPage-1)*6+5).getNameString());
                sContext.startActivity(intent);
            }else if(v == tagMoreText){
                // Runs only while fewer than pageSize pages have been shown since the start or the
                // last wrap; with pageSize 3 the taps show tags 6 to 11, then 12 to 17 and wrap,
                // then 0 to 5 again.
                if(pageSize > page){
                    // After a wrap page is 0 and this tap shows the first page again, so
                    // wrappedPage is cleared to make the click index (1+0-1)*6 = 0 once page
                    // becomes 1.
                    wrappedPage = 0;
                    for(int i=0;i<sectionImages.length;i++){
                        // page < pageSize keeps page*6+5 below pageSize*6, which is at most
                        // tagList.size() as it was when message 3 computed pageSize, so every
                        // index here is in range.
                        imageLoader.DisplayImage(tagList.get(page*6+i).getTopicThumbImg(),sectionImages[i], false,
                                false,sContext,false);
                        sectionTexts[i].setText(tagList.get(page*6+i).getNameString());
                        // The listeners were already set by message 3; setting them again does not
                        // change which entry a tap picks, since that is computed from page and
                        // wrappedPage.
                        sectionImages[i].setOnClickListener(new HomeClick());
                        sectionTexts[i].setOnClickListener(new HomeClick());
                    }
                    page++;
                    // Once the last full page has been shown, page restarts at 0 for the next tap.
                    // wrappedPage keeps that page number so the click index above still matches the
                    // visible tags.
                    if(pageSize == page){
                        wrappedPage = page;
                        page = 0;
                    }
                }
            }
        }
    }
}
