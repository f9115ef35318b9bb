/*
 * Binds CommunityBean posts to feed rows and handles the actions on each row. getView fills a
 * recycled row from the post at that position and shows the favorite icon state and the owner's
 * delete toggle. It also wires click listeners for favorite, praise, delete, comments and the
 * image grid, and shows the scroll-to-top button once rows past index 7 are built. Favorite,
 * praise and delete set the type field and then call collectImage, which sends the request on a
 * new thread. On a "success" reply it posts the captured action to a Handler that updates the bean
 * and views on the thread that created it. Favorite and delete require login; praise and opening
 * comments do not.
 */
package com.torberio.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynotro.tools.client.utils.NetworkTools;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.torberio.wallpaper.CommentActivity;
import com.torberio.wallpaper.ImageActivity;
import com.torberio.wallpaper.LoginActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.Assistant;
import com.torberio.wallpaper.assitant.ImageLoader;
import com.torberio.wallpaper.bean.CommunityBean;
import com.torberio.wallpaper.data.DataFetcher;
import com.torberio.wallpaper.tools.Configuration;
import com.torberio.wallpaper.tools.Util;
import com.torberio.wallpaper.view.MyGridAdapter;
import com.torberio.wallpaper.view.NoScrollGridView;

import java.util.List;

/**
 * 类似twitter新闻列表适配类
 */
public class CommunityAdapter extends AbstractAdapter {

    /**
     * The delete handler removes beans from this list directly, so the list object the caller
     * passed in or set shrinks too.
     */
    private List<CommunityBean> communityList;

    private Context context;

    private ImageLoader imageLoader;
    private ImageFetcher mImageFetcher;

    /**
     * These four fields hold the target of the latest action. collectImage writes them and hands
     * a copy to its request, whose handler message carries that copy back on success.
     */
    private CommunityBean communityBean;
    private ImageView imageView;
    private TextView textView;
    private String type;
    /**
     * Scroll-to-top view owned by the caller; getView shows or hides it according to the row
     * position it is building.
     */
    private View topButton;

    public CommunityAdapter(List<CommunityBean> communityList, Context context, View topButton) {
        super();
        this.communityList = communityList;
        this.context = context;
        this.topButton = topButton;
        imageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
        // 先把之前的小图解除引用或缓存中清除掉
        imageLoader.clearCache();

        mImageFetcher = new ImageFetcher(context, 50);
        mImageFetcher.setLoadingImage(R.drawable.main_test_bg);
    }

    /**
     * Swaps the backing list only; the caller has to refresh the list afterwards.
     */
    public void setCommunityList(List<CommunityBean> communityList) {
        this.communityList = communityList;
    }

    /**
     * 获取条目数量
     */
    @Override
    public int getCount() {
        return communityList.size();
    }

    /**
     * 获取指定条目对象
     */
    @Override
    public Object getItem(int position) {
        return communityList.get(position);
    }

    /**
     * 获取指定id
     */
    @Override
    public long getItemId(int position) {
        // The row index is used as the id.
        return position;
    }

    /**
     * 获取指定位置的view对象
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and searched for its views; a recycled row returns its holder
        // through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);

            holder.collectLLayout = (LinearLayout) convertView.findViewById(R.id.list_item_collectLLayout);
            holder.likeLLayout = (LinearLayout) convertView.findViewById(R.id.list_item_likeLLayout);
            holder.commentLLayout = (LinearLayout) convertView.findViewById(R.id.list_item_commentLLayout);
            holder.avator = (ImageView) convertView.findViewById(R.id.list_item_avator);

            holder.collectImage = (ImageView) convertView.findViewById(R.id.list_item_collectImage);
            holder.topImage = (ImageView) convertView.findViewById(R.id.list_item_topImage);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.list_item_deleteImage);

            holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.list_item_timeText);
            holder.commentText = (TextView) convertView.findViewById(R.id.list_item_commentText);
            holder.likeText = (TextView) convertView.findViewById(R.id.list_item_likeText);
            holder.content = (TextView) convertView.findViewById(R.id.list_item_content);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.list_item_gridView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the listeners created below capture this row's post; every listener is
        // reassigned on each call, so a recycled row never keeps the previous post's handlers.
        final CommunityBean communityBean = communityList.get(position);
        mImageFetcher.loadImage(communityBean.getUserIcon(), holder.avator);

        holder.name.setText(communityBean.getUserName());
        holder.content.setText(communityBean.getDesc());
        holder.timeText.setText(Util.getShortTime(communityBean.getAddTime()));
        holder.likeText.setText(communityBean.getPraiseCount() + "");
        holder.commentText.setText(communityBean.getCommentCount() + "");

        // Both branches set the icon because a recycled row still shows the previous post's state;
        // isFavorite 1 gives collect2, and any other value gives collect1.
        if (communityBean.getIsFavorite() == 1) {
            holder.collectImage.setBackgroundResource(R.drawable.collect2);
        } else {
            holder.collectImage.setBackgroundResource(R.drawable.collect1);
        }


        // The top toggle appears only on the signed-in user's own posts, matched by comparing the
        // user id with Configuration.uid.
        if (communityBean.getUserId() == Configuration.uid) {
            holder.topImage.setVisibility(View.VISIBLE);
        } else {
            holder.topImage.setVisibility(View.GONE);
        }
        // Effectively final copy of the holder, so the anonymous listeners can reach this row's
        // views.
        final ViewHolder rowHolder = holder;

        holder.topImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the top image flips the delete button between GONE and VISIBLE; getView
                // itself never sets the delete button's visibility.
                if (rowHolder.deleteImage.getVisibility() == View.GONE) {
                    rowHolder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.deleteImage.setVisibility(View.GONE);
                }

            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // type is written before collectImage because collectImage reads it to pick the
                // view to keep and copies it into the request. The delete button is hidden at
                // once, while removal from the list waits for a successful reply.
                if (Configuration.isLogin) {// 已登录
                    type = "deleteposts";
                    collectImage(communityBean, rowHolder.deleteImage);
                    rowHolder.deleteImage.setVisibility(View.GONE);
                } else {
                    // Without a login, LoginActivity opens instead and no request is sent.
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });


        holder.collectLLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Configuration.isLogin) {// 已登录
                    type = "favorite";
                    collectImage(communityBean, rowHolder.collectImage);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        holder.likeLLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Praise is sent without a login check, and the like-count TextView is the view
                // updated on success.
                type = "praise";
                collectImage(communityBean, rowHolder.likeText);
            }
        });

        holder.commentLLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The post reaches CommentActivity through the shared static field rather than the
                // intent, so the field is set before the activity starts.
                Configuration.communityBean = communityBean;
                Intent intent = new Intent(context, CommentActivity.class);
                context.startActivity(intent);
            }
        });

        // A tap anywhere else on the row opens the same comment screen as the comment button.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Configuration.communityBean = communityBean;
                Intent intent = new Intent(context, CommentActivity.class);
                context.startActivity(intent);

            }
        });

        // The grid shows only when the post has at least one sub-image; a null or empty list hides
        // it, and that else branch also resets a recycled row.
        if (communityBean.getSubImageList() != null && communityBean.getSubImageList().size() > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setAdapter(new MyGridAdapter(communityBean.getSubImageList(), context));
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (NetworkTools.isNetworkConnected(context)) {
                        // The shared map is cleared so it holds only this post's images under key
                        // "100"; the same key goes to ImageActivity as the key extra, together
                        // with the cell index.
                        Assistant.imageBigDetailMap.clear();
                        Assistant.imageBigDetailMap.put("100", communityBean.getSubImageList());
                        System.gc();
                        Intent it = new Intent(context, ImageActivity.class);
                        it.putExtra("position", position);
                        it.putExtra("key", "100");
                        it.putExtra("smallImageKey", "");
                        it.putExtra("dailyDesc", "");
                        it.putExtra("year", "2018");
                        context.startActivity(it);

                        // 清除大图缓存
                        ImageLoader bigImageLoader = new ImageLoader(context, Assistant.bigImageFile);
                        // Both the big and the small image caches are cleared right after the
                        // activity is started.
                        bigImageLoader.clearCache();
                        // 清除小图缓存
                        ImageLoader smallImageLoader = new ImageLoader(context, Assistant.smallImageCacheFile);
                        smallImageLoader.clearCache();
                    } else {
                        Toast.makeText(context, Assistant.getNoInternet(""), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            holder.gridView.setVisibility(View.GONE);
        }

        // Rows past index 7 show the button and earlier rows hide it. For example, building row 8
        // shows it, and building row 3 after scrolling back hides it again, so the button follows
        // whichever row getView built last.
        if (position > 7) {
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * 存放控件的view类
     */
    private static class ViewHolder {
        LinearLayout collectLLayout;
        LinearLayout likeLLayout;
        LinearLayout commentLLayout;
        ImageView avator;
        ImageView collectImage;
        ImageView topImage;
        ImageView deleteImage;
        TextView name;
        TextView timeText;
        TextView commentText;
        TextView likeText;
        TextView content;

        NoScrollGridView gridView;

    }

    /**
     * Created on the first collectImage call, so it binds to that caller's thread, which is the UI
     * thread when the call comes from a click listener; results are applied there.
     */
    private Handler collectHandler;

    /**
     * Records the target in the fields and snapshots them with the type into an array. It then
     * runs DataFetcher.collectTextImage on a new thread with the type, user id, post id and
     * Configuration.myIMEI. Only a reply equal to "success" posts message 0; a null or any other
     * reply changes nothing on screen.
     */
    private void collectImage(final CommunityBean bean, View target) {
        communityBean = bean;
        // Only favorite and praise keep their target view; for deleteposts the target is ignored,
        // and the array carries whichever views were stored last.
        if (type.equals("favorite")) {
            imageView = (ImageView) target;
        } else if (type.equals("praise")) {
            textView = (TextView) target;
        }
        // A tap on another post rewrites the fields before this answer is back, so this request
        // keeps its own copy of them.
        final Object[] action = { communityBean, imageView, textView, type };
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String retStr = DataFetcher.collectTextImage((String) action[3], Configuration.uid, bean.getPostsId(),
                        Configuration.myIMEI, context);
                if (retStr != null && retStr.equals("success")) {// 成功采集
                    collectHandler.obtainMessage(0, action).sendToTarget();
                }
            }
        });

        // The handler is assigned before thread.start(), so the worker always finds it set when it
        // posts.
        if (collectHandler == null) {
            collectHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        Object[] action = (Object[]) msg.obj;
                        CommunityBean communityBean = (CommunityBean) action[0];
                        ImageView imageView = (ImageView) action[1];
                        TextView textView = (TextView) action[2];
                        String type = (String) action[3];
                        if (type.equals("favorite")) {// 收藏
                            // Favorite toggles the state: 0 becomes 1 with collect2, and 1 becomes
                            // 0 with collect1. Any other value leaves the bean and the icon
                            // unchanged.
                            if (communityBean.getIsFavorite() == 0) {
                                try {
                                    imageView.setBackgroundResource(R.drawable.collect2);
                                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                                    communityBean.setIsFavorite(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (communityBean.getIsFavorite() == 1) {
                                imageView.setBackgroundResource(R.drawable.collect1);
                                Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                                communityBean.setIsFavorite(0);
                            }
                        } else if (type.equals("praise")) {// 点赞
                            // Praise also moves the count. For example, count 5 with isPraise 0
                            // becomes 6 with isPraise 1, and a second success takes it back to 5
                            // with 0.
                            if (communityBean.getIsPraise() == 0) {
                                try {
                                    communityBean.setPraiseCount(communityBean.getPraiseCount() + 1);
                                    textView.setText(communityBean.getPraiseCount() + "");
                                    Toast.makeText(context, "赞成功", Toast.LENGTH_SHORT).show();
                                    communityBean.setIsPraise(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (communityBean.getIsPraise() == 1) {
                                communityBean.setPraiseCount(communityBean.getPraiseCount() - 1);
                                textView.setText(communityBean.getPraiseCount() + "");
                                Toast.makeText(context, "取消赞", Toast.LENGTH_SHORT).show();
                                communityBean.setIsPraise(0);
                            }
                        } else if (type.equals("deleteposts")) {
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            // remove(Object) drops the first element equal to the bean, and the
                            // list is then redrawn without it.
                            communityList.remove(communityBean);
                            notifyDataSetChanged();
                        }

                    }
                }
            };
        }
        thread.start();
    }
}
