/*
 * Builds the settings screen: once the layout's child rows exist, showView looks up each row,
 * paints every toggle image from its saved state, and attaches click handlers that flip that state
 * and repaint the image. Most toggles are saved through MySharedPreferencesEdit, but the daily
 * notification toggle is saved as the presence of a hidden file on external storage. Other rows
 * open activities, share text, open the store page, start Umeng feedback or an update check, or
 * run a two-step dialog that deletes the chosen image caches on a background thread. The shake row
 * starts or stops ShakeToChangeWallpaperService, and the shake sound row is shown only while that
 * service state is on.
 */
package com.torberio.wallpaper.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.fb.UMFeedbackService;
import com.torberio.wallpaper.AboutActivity;
import com.torberio.wallpaper.CachePathActivity;
import com.torberio.wallpaper.IntroduceActivity;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.ShortcutActivity;
import com.torberio.wallpaper.UploadImageActivity;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.tools.MySharedPreferencesEdit;
import com.torberio.wallpaper.data.StatUtils;
import com.torberio.wallpaper.data.cache.ImageCacheManager;
import com.torberio.wallpaper.service.ShakeToChangeWallpaperService;
import com.torberio.wallpaper.tools.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The view must be inflated with all its child rows before showView is called, because findViews
 * resolves them by id and every handler uses the fields it fills.
 */
public class SettingView extends LinearLayout {
    /**
     * Row containers resolved in findViews and given click handlers in setViews; they stay null
     * until showView has run.
     */
    private RelativeLayout settingCleanCacheLayout, checkUpdateLayout, aboutUsLayout, feedbackLayout, advert,
            shareLayout, rateLayout, cacheFolderLayout, uploadImageLayout, shakeChangeWallpaperLayout, sumCutLayout,
            cheeseWallpaperLayout, changeWallpaperLayout, dailyNotification, shakeSoundLayout;

    private RelativeLayout introduce;

    /**
     * Toggle images whose background drawable shows each setting's state; findViews sets their
     * starting look and the click handlers keep them in step afterwards.
     */
    private ImageView changeWallpaperImage, cheeseWallpaperImage, shakeChangeWallpaperImage, sumCutImage,
            dailyNotificationImage, shakeSoundImage;
    /**
     * Separator whose visibility is changed together with shakeSoundLayout everywhere that row is
     * shown or hidden, so the two always match.
     */
    private View shakeSoundDividerView;
    /**
     * Kept for preference access, intents, dialogs and toasts, since every handler below needs a
     * Context.
     */
    private Context context;

    /**
     * The daily notification setting is the existence of this hidden file at the root of external
     * storage, not a preference: creating it turns the setting on and deleting it turns it off.
     * The path is fixed when the view object is built.
     */
    private File dailyNotificationFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
            ".DailyNotificationState");

    /**
     * Inflation constructor; unlike the one-argument constructor, it adds no home screen
     * shortcuts.
     */
    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each instance built in code adds both shortcuts, whatever the saved shortcut states are.
     */
    public SettingView(Context context) {
        super(context);
        this.context = context;
        ShortcutActivity.addShortcut(context);
        ShortcutActivity.addSwitchWallpaperShortcut(context);
    }

    /**
     * findViews must run before setViews, because setViews attaches listeners to the fields that
     * findViews fills.
     */
    public void showView() {
        findViews();
        setViews();
    }

    /**
     * Resolves every row and image by id, then paints each toggle from its saved state so the
     * screen opens showing the current settings.
     */
    private void findViews() {
        changeWallpaperLayout = (RelativeLayout) findViewById(R.id.changeWallpaperLayout);
        cheeseWallpaperLayout = (RelativeLayout) findViewById(R.id.cheeseWallpaperLayout);
        shakeChangeWallpaperLayout = (RelativeLayout) findViewById(R.id.shakeChangeWallpaperLayout);
        shakeSoundLayout = (RelativeLayout) findViewById(R.id.shakeSoundLayout);
        shakeChangeWallpaperImage = (ImageView) findViewById(R.id.shakeChangeWallpaperImage);
        shakeSoundImage = (ImageView) findViewById(R.id.shakeSoundImage);
        shakeSoundDividerView = findViewById(R.id.shakeSoundDividerView);
        settingCleanCacheLayout = (RelativeLayout) findViewById(R.id.settingCleanCacheLayout);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.aboutUsLayout);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.checkUpdateLayout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackLayout);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        rateLayout = (RelativeLayout) findViewById(R.id.rateLayout);
        cacheFolderLayout = (RelativeLayout) findViewById(R.id.cacheFolderLayout);
        uploadImageLayout = (RelativeLayout) findViewById(R.id.uploadImageLayout);
        sumCutLayout = (RelativeLayout) findViewById(R.id.sumCutLayout);
        sumCutImage = (ImageView) findViewById(R.id.sumCutImage);
        dailyNotification = (RelativeLayout) findViewById(R.id.dailyNotification);
        dailyNotificationImage = (ImageView) findViewById(R.id.dailyNotificationImage);
        changeWallpaperImage = (ImageView) findViewById(R.id.changeWallpaperImage);
        cheeseWallpaperImage = (ImageView) findViewById(R.id.cheeseWallpaperImage);
        introduce = (RelativeLayout) findViewById(R.id.introduce);
        // For both shortcut rows, a saved state of true gives the close drawable and false gives
        // open. The click handlers further down use the same pairing, so a change to one of these
        // places must be copied to the others.
        if (MySharedPreferencesEdit.getInstance(context).getChangeWallpaperShortCutState()) {
            changeWallpaperImage.setBackgroundResource(R.drawable.close_change_wallpaper);
        } else {
            changeWallpaperImage.setBackgroundResource(R.drawable.open_change_wallpaper);
        }
        if (MySharedPreferencesEdit.getInstance(context).getCheeseWallpaperShortCutState()) {
            cheeseWallpaperImage.setBackgroundResource(R.drawable.close_change_wallpaper);
        } else {
            cheeseWallpaperImage.setBackgroundResource(R.drawable.open_change_wallpaper);
        }
        // The sum cut row uses the opposite pairing: true gives the open drawable.
        if (MySharedPreferencesEdit.getInstance(context).getSumCut()) {
            sumCutImage.setBackgroundResource(R.drawable.open_change_wallpaper);
        } else {
            sumCutImage.setBackgroundResource(R.drawable.close_change_wallpaper);
        }
        // This state is read from the marker file, so it is stored separately from the
        // preferences.
        if (dailyNotificationFile.exists()) {
            dailyNotificationImage.setBackgroundResource(R.drawable.open_change_wallpaper);
        } else {
            dailyNotificationImage.setBackgroundResource(R.drawable.close_change_wallpaper);
        }

        // Shake service state true shows the open drawable.
        if (MySharedPreferencesEdit.getInstance(context).getServiceState()) {
            shakeChangeWallpaperImage.setBackgroundResource(R.drawable.open_change_wallpaper);
        } else {
            shakeChangeWallpaperImage.setBackgroundResource(R.drawable.close_change_wallpaper);
        }
        // The sound row and its divider are shown only while the shake service state is on, and
        // the sound flag is read only in that case. When the row is hidden, its image keeps
        // whatever it had.
        if (MySharedPreferencesEdit.getInstance(context).getServiceState()) {
            shakeSoundLayout.setVisibility(View.VISIBLE);
            shakeSoundDividerView.setVisibility(View.VISIBLE);
            if (MySharedPreferencesEdit.getInstance(context).getShakeSoundState()) {
                shakeSoundImage.setBackgroundResource(R.drawable.open_change_wallpaper);
            } else {
                shakeSoundImage.setBackgroundResource(R.drawable.close_change_wallpaper);
            }
        } else {
            shakeSoundLayout.setVisibility(View.GONE);
            shakeSoundDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches one click handler for each row, then makes the whole view visible, so the screen
     * appears only after every handler is in place.
     */
    private void setViews() {

        // Rows that open another screen only start the activity, with no extras.
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UploadImageActivity.class);
                context.startActivity(intent);

            }
        });
        cacheFolderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CachePathActivity.class);
                context.startActivity(intent);

            }
        });

        // Sends the share_body string as plain text through a chooser, so the user picks the
        // receiving app and the chooser is titled app_share.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.main_share_body));
                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.app_share)));
            }
        });

        // Opens the Umeng feedback screen through its SDK entry point.
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMFeedbackService.openUmengFeedbackSDK(context);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens this app's own store page through a market: URI built from the package
                // name. If no app can handle it, startActivity throws, the success toast is
                // skipped, and the catch shows the no-market toast.
                try {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    Toast.makeText(context, context.getResources().getString(R.string.toast_txt), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_nomarket), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        // The update check is passed to Util along with the flag value true.
        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.umengCheckUpdate(context, true);
            }
        });

        dailyNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles by file presence: an existing file is deleted and the image set to
                // close; otherwise the file is created and the image set to open.
                if (dailyNotificationFile.exists()) {
                    dailyNotificationFile.delete();
                    dailyNotificationImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                } else {
                    // The IOException from createNewFile is caught and printed, so a failed create
                    // does not crash the click.
                    try {
                        dailyNotificationFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dailyNotificationImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                }
            }
        });

        shakeChangeWallpaperLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the service is off, turning it on is offered only if LocalImageMaintain
                // returns at least one image key. A null or empty list shows the no_image_hint
                // dialog and leaves the service alone; for example, with zero saved images the
                // size is 0, so only the hint appears.
                if (!MySharedPreferencesEdit.getInstance(context).getServiceState()) {
                    List<String> imageKeyList = LocalImageMaintain.getInstance().getAllKey();
                    if (imageKeyList != null && imageKeyList.size() > 0) {//本地存在图片才可以设置摇一摇换壁纸
                        new AlertDialog.Builder(context).setTitle(R.string.prompt)
                                .setMessage(R.string.start_shake_to_change_wallpaper_message)
                                .setPositiveButton(R.string.sure_start, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // On confirm the order is: start the service, save true,
                                        // repaint, log open_shake, then show the sound row painted
                                        // from its own saved flag, just as findViews does.
                                        Intent mIntent = new Intent(context, ShakeToChangeWallpaperService.class);
                                        context.startService(mIntent);
                                        MySharedPreferencesEdit.getInstance(context).setServiceState(true);
                                        shakeChangeWallpaperImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                                        StatUtils.shakeToChangeWallpaper(context, "open_shake");
                                        shakeSoundLayout.setVisibility(View.VISIBLE);
                                        shakeSoundDividerView.setVisibility(View.VISIBLE);
                                        if (MySharedPreferencesEdit.getInstance(context)
                                                .getShakeSoundState()) {
                                            shakeSoundImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                                        } else {
                                            shakeSoundImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                                        }

                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(R.string.no_image_hint)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                } else {
                    // While the service is on, stopping is confirmed first. On confirm the service
                    // is stopped, false is saved, close_shake is logged, and the sound row and
                    // divider are hidden.
                    new AlertDialog.Builder(context).setTitle(R.string.prompt)
                            .setMessage(R.string.stop_shake_to_change_wallpaper_message)
                            .setPositiveButton(R.string.sure_stop, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent mIntent = new Intent(context, ShakeToChangeWallpaperService.class);
                                    context.stopService(mIntent);
                                    MySharedPreferencesEdit.getInstance(context).setServiceState(false);
                                    shakeChangeWallpaperImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                                    StatUtils.shakeToChangeWallpaper(context, "close_shake");
                                    shakeSoundLayout.setVisibility(View.GONE);
                                    shakeSoundDividerView.setVisibility(View.GONE);

                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }

            }
        });

        shakeSoundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the saved shake sound flag and repaints its image to match.
                if (MySharedPreferencesEdit.getInstance(context).getShakeSoundState()) {
                    MySharedPreferencesEdit.getInstance(context).setShakeSoundState(false);
                    shakeSoundImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                } else {
                    MySharedPreferencesEdit.getInstance(context).setShakeSoundState(true);
                    shakeSoundImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                    // Turning sound on checks the music stream volume; at 0 or below, a toast
                    // warns the user, but the flag still stays saved as on.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (volume <= 0) {
                        Toast.makeText(context, R.string.audio_volume_is_closed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        sumCutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Plain flip of the sum cut flag, with true painted as open.
                if (MySharedPreferencesEdit.getInstance(context).getSumCut()) {
                    MySharedPreferencesEdit.getInstance(context).setSumCut(false);
                    sumCutImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                } else {
                    MySharedPreferencesEdit.getInstance(context).setSumCut(true);
                    sumCutImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                }

            }
        });
        // Cache cleaning goes through showCleanDialog, which asks twice before deleting anything.
        settingCleanCacheLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showCleanDialog();

            }
        });
        cheeseWallpaperLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A saved true leads to removing the shortcut, showing the open drawable and
                // saving false; otherwise the shortcut is added, close is shown and true is saved,
                // matching the pairing in findViews.
                if (MySharedPreferencesEdit.getInstance(context).getCheeseWallpaperShortCutState()) {
                    ShortcutActivity.removeShortcut(context);
                    cheeseWallpaperImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                    MySharedPreferencesEdit.getInstance(context).setCheeseWallpaperShortCutState(false);
                } else {
                    ShortcutActivity.addShortcut(context);
                    cheeseWallpaperImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                    MySharedPreferencesEdit.getInstance(context).setCheeseWallpaperShortCutState(true);
                }

            }
        });

        changeWallpaperLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the row above, using the switch-wallpaper shortcut methods and
                // their own saved flag.
                if (MySharedPreferencesEdit.getInstance(context).getChangeWallpaperShortCutState()) {
                    ShortcutActivity.removeSwitchWallpaperShortcut(context);
                    changeWallpaperImage.setBackgroundResource(R.drawable.open_change_wallpaper);
                    MySharedPreferencesEdit.getInstance(context).setChangeWallpaperShortCutState(false);
                } else {
                    ShortcutActivity.addSwitchWallpaperShortcut(context);
                    changeWallpaperImage.setBackgroundResource(R.drawable.close_change_wallpaper);
                    MySharedPreferencesEdit.getInstance(context).setChangeWallpaperShortCutState(true);
                }

            }
        });

        // The about and introduce rows each just open their activity.
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, AboutActivity.class);
                context.startActivity(mIntent);
            }
        });
        introduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IntroduceActivity.class);
                context.startActivity(intent);
            }
        });
        // The view becomes visible only here, after every listener above is attached.
        setVisibility(VISIBLE);
    }

    /**
     * Two-step flow: a multi-choice dialog collects which caches to clean, then a confirmation
     * dialog starts the deletion. No file is touched until both are accepted.
     */
    private void showCleanDialog() {

        // Indexes 0 and 1 follow the item order of R.array.choices_clean_cache. The array is final
        // so the nested listeners and the worker thread can share it and see each update.
        final boolean[] choices = new boolean[]{false, false};// 默认选项为全未选中

        new AlertDialog.Builder(context).setTitle(R.string.choose_which_to_clean)// 设置标题

                .setIcon(android.R.drawable.ic_dialog_info)// 设置图标

                .setMultiChoiceItems(R.array.choices_clean_cache, choices, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked      ) {
                        // which is the index of the tapped item, so each tap records that item's
                        // checked state in the same slot.
                        choices[which] = isChecked;// 获取选中值
                    }

                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 点击确定的监听事件

                        // With neither box checked, the confirmation dialog is never opened and
                        // nothing is deleted.
                        if (!(choices[0] || choices[1])) {
                            return;
                        }

                        dialog.dismiss();

                        new AlertDialog.Builder(context).setTitle(R.string.clean_cache_title)// 设置标题
                                .setMessage(R.string.clean_cache_message)// 设置消息
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                        // Deletion runs on a new thread so file removal stays off
                                        // the UI thread. By then both dialogs are closed and
                                        // choices no longer changes; for example, checking only
                                        // the second item gives {false, true}, so only
                                        // deleteThumbnailCacheFiles runs.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (choices[0]) {
                                                    ImageCacheManager.deleteBigImageCacheFiles();
                                                }
                                                if (choices[1]) {
                                                    ImageCacheManager.deleteThumbnailCacheFiles();
                                                }
                                            }
                                        }).start();

                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
