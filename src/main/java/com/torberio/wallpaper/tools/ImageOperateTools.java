/*
 * Static helpers that act on a wallpaper image identified by a key: sharing it through a system
 * chooser or social SDKs, setting it as the wallpaper, copying it into the local image directory,
 * and handing it to other apps as attachment data. Most methods build the same local path, the
 * local image directory plus the key plus IMAGE_SUFFIX; getImageFile and saveImage first look for
 * the full-size cached copy reported by ImageCacheManager. shareImageTop shows a dialog whose rows
 * each call one share method and then dismiss the dialog. Failures are mostly printed, sometimes
 * also reported with a toast.
 */
package com.torberio.wallpaper.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.torberio.wallpaper.R;
import com.torberio.wallpaper.assitant.WechatPage;
import com.torberio.wallpaper.data.ImageTools;
import com.torberio.wallpaper.data.LocalImageMaintain;
import com.torberio.wallpaper.data.cache.ImageCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageOperateTools {

    /**
     * Appended to every file name written or read in the local image directory, so a saved image
     * for key "k" is stored as "k.jpg".
     */
    public static final String IMAGE_SUFFIX = ".jpg";
    /**
     * Static and shared across calls; the click listeners read this field when clicked, so a later
     * shareImageTop call replaces the dialog they dismiss.
     */
    public static Dialog dialog;
    public Context ct;


    /**
     * Builds the share dialog, initialises ShareSDK before showing it so the SDK-based share
     * methods can look up platforms on click, and wires one row per target. If a row view is
     * missing from the layout, the listener call throws and the catch shows a retry toast,
     * possibly with the dialog already on screen.
     */
    public static void shareImageTop(final Context context, final String imageKey,
                                     final String piccapText) {
        try {
            dialog = new Dialog(context, R.style.whitedialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.sharedialog);
            RelativeLayout sharePengyou = (RelativeLayout) dialog
                    .findViewById(R.id.sharepengyou);
            RelativeLayout shareBendi = (RelativeLayout) dialog
                    .findViewById(R.id.sharebendi);
            RelativeLayout shareSinaWeibo = (RelativeLayout) dialog
                    .findViewById(R.id.shareSinaWeibo);
            RelativeLayout shareTWeibo = (RelativeLayout) dialog
                    .findViewById(R.id.shareTWeibo);
            RelativeLayout shareWeChat = (RelativeLayout) dialog
                    .findViewById(R.id.shareWeChat);
            ShareSDK.initSDK(context);
            dialog.show();

            // Each listener shares first and dismisses afterwards, so the share call still has the
            // dialog's context while it starts its own UI.
            sharePengyou.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareToPengyou(context, imageKey, piccapText);
                    dialog.dismiss();
                }
            });
            shareBendi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareImage(context, imageKey, piccapText);
                    dialog.dismiss();
                }
            });
            shareSinaWeibo.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings({"static-access", "unused", "unnsed"})
                Platform.ShareParams sp = new SinaWeibo.ShareParams();

                @Override
                public void onClick(View v) {
                    shareTOSinaWeibo(context, imageKey, piccapText);
                    dialog.dismiss();
                }
            });
            shareTWeibo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareTOTWeibo(context, imageKey, piccapText);
                    dialog.dismiss();
                }
            });
            shareWeChat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareTOWeChat(context, imageKey, piccapText);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "亲！请重试哦！！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares only the copy already saved in the local directory, not the cache, through an
     * ACTION_SEND chooser; if that file is missing a "not saved" toast is shown instead.
     */
    public static void shareImage(Context context, String imageKey,
                                  String piccapText) {
        String path = LocalImageMaintain.getInstance().getLocalImageDir()
                + imageKey + IMAGE_SUFFIX;
        File file = new File(path);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // A null or empty caption falls back to the default share body; otherwise the caption
            // is wrapped with the app name, e.g. caption "sunset" and app name "X" give
            // "sunset#来自XAPP#".
            if (piccapText == null || piccapText.length() == 0) {
                intent.putExtra(Intent.EXTRA_TEXT,
                        context.getResources().getString(R.string.image_share_body));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT,
                        piccapText
                                + "#来自"
                                + context.getResources().getString(R.string.app_name)
                                + "APP#");
            }
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.share_title)));
        } else {
            Toast.makeText(context, R.string.image_not_saved, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Posts the locally saved image to the WeChat timeline scene. The image is decoded with sample
     * factor sampleLevel * 2, so the first attempt uses 2, then 4, 6 and so on. Any exception,
     * including a missing file, is only printed.
     */
    @SuppressLint("NewApi")
    public static void shareToPengyou(Context context, String imageKey,
                                      String piccapText) {
        String path = LocalImageMaintain.getInstance().getLocalImageDir()
                + imageKey + IMAGE_SUFFIX;
        try {
            int sampleLevel = 1;
            Bitmap bmp = ImageTools.getBitmap(path, sampleLevel * 2);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The 120x120 thumbnail is compressed to PNG and recycled by bmpToByteArray; the
            // decoded bitmap itself stays alive because imgObj was built from it.
            msg.thumbData = bmpToByteArray(
                    Bitmap.createScaledBitmap(bmp, 120, 120, true), true);
            int thumbSize = msg.thumbData.length;
            // Keep downsampling until the thumbnail fits within 32 KB
            while (thumbSize > (32 * 1024)) {
                sampleLevel++;
                bmp = ImageTools.getBitmap(path, sampleLevel * 2);
                msg.mediaObject = imgObj;
                msg.thumbData = bmpToByteArray(
                        Bitmap.createScaledBitmap(bmp, 120, 120, true), true);
                thumbSize = msg.thumbData.length;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "img" followed by the current time in milliseconds, which lets
            // responses be matched to this request.
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares through the ShareSDK platform registered as "Wechat", with parameters built by
     * WechatPage from the local path alone; the caption is not passed on.
     */
    public static void shareTOWeChat(Context context, String imageKey,
                                     String piccapText) {
        String path = LocalImageMaintain.getInstance().getLocalImageDir()
                + imageKey + IMAGE_SUFFIX;
        Platform plat = ShareSDK.getPlatform(context, "Wechat");
        Platform.ShareParams sp = WechatPage.getWechatShareParams(path);
        plat.share(sp);
    }

    /**
     * Turns on single sign-on for the platform object, then opens OnekeyShare in silent mode for
     * that platform with the fixed texts set in showShare.
     */
    public static void shareTOSinaWeibo(Context context, String imageKey,
                                        String piccapText) {
        String path = LocalImageMaintain.getInstance().getLocalImageDir()
                + imageKey + IMAGE_SUFFIX;
        Platform plat = ShareSDK.getPlatform(context, "SinaWeibo");
        plat.SSOSetting(true);
        showShare(true, "SinaWeibo", context, path);
    }

    public static void shareTOTWeibo(Context context, String imageKey,
                                     String piccapText) {
        String path = LocalImageMaintain.getInstance().getLocalImageDir()
                + imageKey + IMAGE_SUFFIX;
        Platform plat = ShareSDK.getPlatform(context, "TencentWeibo");
        plat.SSOSetting(true);
        showShare(true, "TencentWeibo", context, path);
    }

    /**
     * Returns the type followed by the current milliseconds, or only the digits when type is null;
     * two calls within the same millisecond give equal ids.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : new StringBuilder(type).append(System.currentTimeMillis())
                .toString();
    }

    /**
     * Compresses the bitmap into memory and returns the bytes; PNG is lossless, so the quality
     * value 80 has no effect on the output.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 80, output);
        // Recycling is safe here because the compressed bytes already sit in the stream; the
        // caller must not use bmp again when needRecycle is true.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the returned array is unaffected
            // by the catch.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sets the wallpaper from the cached full-size image if present, otherwise from the local
     * copy; nothing happens when neither file exists. The success toast is shown after either
     * branch, and only an OutOfMemoryError produces the failure toast; other exceptions are only
     * printed.
     */
    @SuppressWarnings({"resource", "deprecation"})
    public static void applyImage(Context context, String imageKey) {
        String path = getImageFile(imageKey);
        File file = new File(path);
        if (file.exists()) {
            FileInputStream fis = null;
            Bitmap bitmap = null;
            try {
                fis = new FileInputStream(path);
                WallpaperManager wallpaperManager = WallpaperManager
                        .getInstance(context);
                bitmap = BitmapFactory.decodeFile(path);
                // Ordinary images keep their own width with the launcher's desired minimum height,
                // so a wide image can scroll across home screens.
                if (!imageKey.contains("_piccap")) {
                    if (bitmap != null) {
                        int height = context.getWallpaperDesiredMinimumHeight();
                        int width = bitmap.getWidth();
                        wallpaperManager.suggestDesiredDimensions(width, height);
                        wallpaperManager.setBitmap(bitmap);
                    }
                } else {
                    int width;
                    if (bitmap != null) {
                        width = context.getWallpaperDesiredMinimumWidth();
                        // For "_piccap" keys the screen size stored in preferences is suggested
                        // before setting the bitmap, then the suggestion is changed to the desired
                        // minimum width with the stored screen height.
                        wallpaperManager.suggestDesiredDimensions(
                                MySharedPreferencesEdit.getInstance(context)
                                        .getScreenWidth(),
                                MySharedPreferencesEdit.getInstance(context)
                                        .getScreenHeight());
                        wallpaperManager.setBitmap(bitmap);
                        // A horizontal step of 0.5 gives the offset positions 0, 0.5 and 1; a
                        // vertical step of 0 means no vertical paging.
                        wallpaperManager.setWallpaperOffsetSteps(0.5f, 0.0f);
                        wallpaperManager.suggestDesiredDimensions(width,
                                MySharedPreferencesEdit.getInstance(context)
                                        .getScreenHeight());
                    }
                }
                Toast.makeText(context, R.string.set_wallpaper_success,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                Toast.makeText(context, R.string.set_wallpaper_failed,
                        Toast.LENGTH_SHORT).show();
            } finally {
                // Recycling the decoded bitmap and requesting a collection frees its pixel memory
                // promptly after WallpaperManager has consumed it.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Prefers the cached full-size path when ImageCacheManager reports one that exists; otherwise
     * returns the local path whether or not that file exists, so callers must check existence
     * themselves.
     */
    public static String getImageFile(String imageKey) {
        String path = ImageCacheManager.getBigImagePath(imageKey);
        File file = null;
        if (path != null) {
            file = new File(path);
        }
        if ((file == null || !file.exists())) {
            path = LocalImageMaintain.getInstance().getLocalImageDir()
                    + imageKey + IMAGE_SUFFIX;
        }
        return path;
    }

    /**
     * Copies the cached full-size image into the local directory in 1 KB chunks, overwriting any
     * file already there. When there is no cache file, a local file already present counts as
     * saved; otherwise the save fails. isSaveMessage only controls whether toasts are shown.
     */
    public static void saveImage(Context context, String imageKey,
                                 boolean isSaveMessage) {
        String tempPath = ImageCacheManager.getBigImagePath(imageKey);
        String savePath = LocalImageMaintain.getInstance().getLocalImageDir()
                + imageKey + IMAGE_SUFFIX;
        // The File constructor throws on a null path, so a missing cache path is replaced with a
        // string before the checks below.
        if (tempPath == null) {
            tempPath = "";
        }
        File tempFile = new File(tempPath);
        File saveFile = new File(savePath);
        if (tempFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(tempFile);
                fos = new FileOutputStream(saveFile);
                byte[] buf = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = fis.read(buf)) != -1) {
                    fos.write(buf, 0, bytesRead);
                }
                fos.flush();
                // The image is registered with LocalImageMaintain only after the whole copy has
                // been written and flushed, so an IOException leaves it unregistered.
                LocalImageMaintain.getInstance().addImage(imageKey, savePath);
                if (isSaveMessage) {
                    Toast.makeText(context, R.string.image_save_success,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (isSaveMessage) {
                    Toast.makeText(context, R.string.image_save_failed,
                            Toast.LENGTH_SHORT).show();
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (saveFile.exists()) {
            if (isSaveMessage) {
                Toast.makeText(context, R.string.image_already_save,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isSaveMessage) {
                Toast.makeText(context, R.string.image_save_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delegates directly; no dialog of its own is shown.
     */
    public static void showUsingImageDialog(Activity activity, String imageKey) {
        setContactPhoto(activity, imageKey);
    }

    /**
     * Offers the image to apps that accept ACTION_ATTACH_DATA, such as contact photo or wallpaper
     * pickers; the result comes back to the activity's onActivityResult with request code 200. The
     * file's existence is not checked first.
     */
    public static void setContactPhoto(Activity activity, String imageKey) {
        String path = getImageFile(imageKey);
        File file = new File(path);
        Uri sendUri = Uri.fromFile(file);
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(sendUri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        activity.startActivityForResult(
                Intent.createChooser(intent,
                        activity.getString(R.string.using_image_title)), 200);
    }

    /**
     * Configures OnekeyShare with fixed title and text, the image path and the app name; every
     * caller in this class passes a platform name, so the chooser is limited to that platform.
     */
    private static void showShare(boolean silent, String platform, Context context, String path) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.sicon, context.getString(R.string.app_name));
        oks.setAddress("12345678901");
        oks.setTitle("#奇思壁纸#");  // 分享内容消息
        oks.setText("#奇思壁纸#");
        oks.setImagePath(path);
        oks.setVenueDescription("This is a beautiful place!");
        oks.setAppName("奇思壁纸");
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(context);
    }

    /**
     * Copies an arbitrary image file into the local directory under addImagename plus
     * IMAGE_SUFFIX; unlike saveImage it does not register the copy with LocalImageMaintain and
     * shows no toast.
     */
    public static void addImage(final Context context, String imagePath, String addImagename) {
        String savePath = LocalImageMaintain.getInstance().getLocalImageDir()
                + addImagename + IMAGE_SUFFIX;
        File tempFile = new File(imagePath);
        File saveFile = new File(savePath);
        if (tempFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(tempFile);
                fos = new FileOutputStream(saveFile);
                byte[] buf = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = fis.read(buf)) != -1) {
                    fos.write(buf, 0, bytesRead);
                }
                fos.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The gallery refresh runs whether or not the source existed or the copy succeeded.
        Util.refreshPhotoGallery(addImagename, context);
    }
}
