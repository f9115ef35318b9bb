/*
 * Sends named usage events to Umeng's MobclickAgent for the given Context. Most methods send a
 * fixed event id, some with one string value attached. shakeToChangeWallpaper, mainChangeView and
 * dailySlideDays instead use the caller's string as the event id itself. staytime_begin and
 * staytime_end mark the start and end of a timed event and have to be called as a pair.
 */
package com.torberio.wallpaper.data;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class StatUtils {

    public static void setWpCount(Context context) {
        MobclickAgent.onEvent(context, "set_wp_count");
    }
    public static void piccapCount(Context context) {
        MobclickAgent.onEvent(context, "piccap");
    }
    public static void setContactCount(Context context) {
        MobclickAgent.onEvent(context, "set_contact_count");
    }
    public static void sharedCount(Context context) {
        MobclickAgent.onEvent(context, "share_count");
    }
    public static void savedCount(Context context) {
        MobclickAgent.onEvent(context, "save_count");
    }
    /**
     * AbstractAdapter passes day as a yyyy-MM-dd string built from the image's year and month-day
     * key.
     */
    public static void dailyClick(Context context,String day) {
        MobclickAgent.onEvent(context, "daily_click",day);
    }

    public static void chooseTag(Context context,String desc) {
        MobclickAgent.onEvent(context, "choose_tag",desc);
    }

    public static void clickBottomBtn(Context context,String  currentTab) {
        MobclickAgent.onEvent(context, "click_bottom_btn",currentTab);
    }
    /**
     * The parameter is the event id. No fixed event name is added here.
     */
    public static void shakeToChangeWallpaper(Context context,String shakeToChangeWallpaper) {
        MobclickAgent.onEvent(context, shakeToChangeWallpaper);
    }
    /**
     * As above, the caller picks the event id.
     */
    public static void mainChangeView(Context context,String mainChangeView) {
        MobclickAgent.onEvent(context, mainChangeView);
    }
    /**
     * dailySlideDays is the event id and times is the single value reported with it.
     */
    public static void dailySlideDays(Context context,String dailySlideDays,String times) {
        MobclickAgent.onEvent(context, dailySlideDays,times);
    }

    public static void doSearchClick(Context context,String keyWord) {
        MobclickAgent.onEvent(context, "do_search",keyWord);
    }

    public static void tabNewClick(Context context) {
        MobclickAgent.onEvent(context, "tab_new");
    }
    public static void tabHotClick(Context context) {
        MobclickAgent.onEvent(context, "tab_hot");
    }
    public static void tabRandomClick(Context context) {
        MobclickAgent.onEvent(context, "tab_random");
    }

    public static void shakeChanged(Context context) {
        MobclickAgent.onEvent(context, "shake_changed");
    }

    public static void writeSomething(Context context) {
        MobclickAgent.onEvent(context, "writesomething");
    }

    public static void hotItem(Context context, String itemid) {
        MobclickAgent.onEvent(context, "HotItem", itemid);
    }

    public static void AlbumItem(Context context, String itemid) {
        MobclickAgent.onEvent(context, "AlbumItem", itemid);
    }

    /**
     * Starts a timed event. Only a later staytime_end with the same eventName and itemid closes
     * it.
     */
    public static void staytime_begin(Context context, String eventName, String itemid) {
        MobclickAgent.onEventBegin(context,eventName, itemid);
    }
    /**
     * Ends the timed event opened by staytime_begin with matching eventName and itemid.
     */
    public static void staytime_end(Context context, String eventName, String itemid) {
        MobclickAgent.onEventEnd(context, eventName, itemid);
    }
}
