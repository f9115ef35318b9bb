package com.torberio.wallpaper.data;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Thin wrappers over MobclickAgent event logging. Each method sends one fixed event id, sometimes
 * with a label value.
 */
public class StatUtils {

    public static void setWpCount(Context ct) {
        MobclickAgent.onEvent(ct, "set_wp_count");
    }
    public static void piccapCount(Context ct) {
        MobclickAgent.onEvent(ct, "piccap");
    }
    public static void setContactCount(Context ct) {
        MobclickAgent.onEvent(ct, "set_contact_count");
    }
    public static void sharedCount(Context ct) {
        MobclickAgent.onEvent(ct, "share_count");
    }
    public static void savedCount(Context ct) {
        MobclickAgent.onEvent(ct, "save_count");
    }
    public static void dailyClick(Context ct,String day) {
        MobclickAgent.onEvent(ct, "daily_click",day);
    }

    public static void chooseTag(Context ct,String desc) {
        MobclickAgent.onEvent(ct, "choose_tag",desc);
    }

    public static void clickBottomBtn(Context ct,String  currentTab) {
        MobclickAgent.onEvent(ct, "click_bottom_btn",currentTab);
    }
    /**
     * Here the event id comes from the caller rather than being fixed.
     */
    public static void shakeToChangeWallpaper(Context ct,String shakeToChangeWallpaper) {
        MobclickAgent.onEvent(ct, shakeToChangeWallpaper);
    }
    /**
     * The caller supplies the event id.
     */
    public static void mainChangeView(Context ct,String mainChangeView) {
        MobclickAgent.onEvent(ct, mainChangeView);
    }
    /**
     * The caller supplies the event id, and times is sent as its label.
     */
    public static void dailySlideDays(Context ct,String dailySlideDays,String times) {
        MobclickAgent.onEvent(ct, dailySlideDays,times);
    }

    public static void doSearchClick(Context ct,String keyWord) {
        MobclickAgent.onEvent(ct, "do_search",keyWord);
    }

    public static void tabNewClick(Context ct) {
        MobclickAgent.onEvent(ct, "tab_new");
    }
    public static void tabHotClick(Context ct) {
        MobclickAgent.onEvent(ct, "tab_hot");
    }
    public static void tabRandomClick(Context ct) {
        MobclickAgent.onEvent(ct, "tab_random");
    }

    public static void shakeChanged(Context ct) {
        MobclickAgent.onEvent(ct, "shake_changed");
    }

    public static void writeSomething(Context ct) {
        MobclickAgent.onEvent(ct, "writesomething");
    }

    public static void hotItem(Context ct, String itemid) {
        MobclickAgent.onEvent(ct, "HotItem", itemid);
    }

    public static void AlbumItem(Context ct, String itemid) {
        MobclickAgent.onEvent(ct, "AlbumItem", itemid);
    }

    /**
     * Pair this with staytime_end using the same eventName and itemid so the duration is measured.
     */
    public static void staytime_begin(Context ct, String eventName, String itemid) {
        MobclickAgent.onEventBegin(ct,eventName, itemid);
    }
    public static void staytime_end(Context ct, String eventName, String itemid) {
        MobclickAgent.onEventEnd(ct, eventName, itemid);
    }
}
