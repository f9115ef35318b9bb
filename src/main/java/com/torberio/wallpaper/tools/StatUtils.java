/*
 * Reports usage events to Umeng analytics through MobclickAgent, passing the caller's Context on
 * to the library. Each static method makes one MobclickAgent call and keeps no state. Most methods
 * send a fixed event ID, some with a caller-supplied string as the event's label. A few take the
 * event ID itself from the caller. staytime_begin and staytime_end bracket a timed event and are
 * meant to be called with the same eventId and itemid. Changing any hard-coded ID string reports
 * the data under a different event.
 */
package com.torberio.wallpaper.tools;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class StatUtils {

    public static void setWpCount(Context context) {
        // Counts the event with no label attached.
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

    public static void dailyClick(Context context, String day) {
        // The day string becomes the label of the "daily_click" event, so counts can be split by
        // day.
        MobclickAgent.onEvent(context, "daily_click", day);

    }

    public static void chooseTag(Context context, String desc) {
        // desc is sent as the label.
        MobclickAgent.onEvent(context, "choose_tag", desc);

    }

    public static void clickBottomBtn(Context context, String currentTab) {
        // currentTab is sent as the label, so one event ID covers every tab.
        MobclickAgent.onEvent(context, "click_bottom_btn", currentTab);

    }

    public static void shakeToChangeWallpaper(Context context, String shakeToChangeWallpaper) {
        // Unlike most methods here, the second argument is the event ID itself, not a label, so
        // the caller decides which event is counted.
        MobclickAgent.onEvent(context, shakeToChangeWallpaper);

    }

    public static void mainChangeView(Context context, String mainChangeView) {
        // The caller-supplied string is the event ID, and no label is sent.
        MobclickAgent.onEvent(context, mainChangeView);

    }

    public static void dailySlideDays(Context context, String dailySlideDays, String times) {
        // Both strings come from the caller: the first is the event ID and times is its label.
        MobclickAgent.onEvent(context, dailySlideDays, times);

    }

    public static void doSearchClick(Context context, String keyWord) {
        // The search keyword is sent as the label.
        MobclickAgent.onEvent(context, "do_search", keyWord);

    }

    /*
    * 点击数量
    * */
    public static void ad_banner(Context context, String itemid) {
        // itemid is the label, so clicks are counted for each item under one "ad_banner" event.
        MobclickAgent.onEvent(context, "ad_banner", itemid);

    }

    public static void  tabNewClick(Context  context){
        // The three tab methods send separate event IDs with no label, instead of one event with
        // the tab as its label.
        MobclickAgent.onEvent(context,"tab_new");
    }
    public static void  tabHotClick(Context  context){
        MobclickAgent.onEvent(context,"tab_hot");
    }

    public static void  tabRandomClick(Context  context){
        MobclickAgent.onEvent(context,"tab_random");
    }

    public static void  shakeChanged(Context context,String name){
        // The name is sent as the label of the "shake_changed" event.
        MobclickAgent.onEvent(context, "shake_changed",name);
    }

    public static void  writeSomething(Context context){
        MobclickAgent.onEvent(context,"writesomething");
    }

    public static void hotItem(Context context,String itemid){
        // "HotItem", "hotItemF" and "hotItemD" are three distinct event IDs that differ in case
        // and suffix, so they must be kept exactly as written.
        MobclickAgent.onEvent(context,"HotItem",itemid);
    }

    public static void hotItemF(Context context,String itemid){
        MobclickAgent.onEvent(context,"hotItemF",itemid);
    }

    public static void hotItemD(Context context,String itemid){
        MobclickAgent.onEvent(context,"hotItemD",itemid);
    }

    public static void openURL(Context context,String itemid){
        MobclickAgent.onEvent(context,"openurl",itemid);
    }

    public static void AlbumItem(Context context,String itemid){
        MobclickAgent.onEvent(context,"AlbumItem",itemid);
    }

    public static void AlbumItemFirst(Context context,String itemid){
        MobclickAgent.onEvent(context,"AlbumItem_first",itemid);
    }

    public static void staytime_begin(Context context,String eventId,String itemid){
        // Starts a timed event. It only yields a duration once staytime_end is called with the
        // same eventId and itemid.
        MobclickAgent.onEventBegin(context,eventId,itemid);
    }

    public static void staytime_end(Context context,String eventId,String itemid){
        // Ends the timed event started by staytime_begin with the same eventId and itemid.
        MobclickAgent.onEventEnd(context,eventId,itemid);
    }

    public static void backTop(Context context,String itemid){
        MobclickAgent.onEvent(context,"back_top",itemid);
    }
      public static void appUrl(Context context,String itemid){
         MobclickAgent.onEvent(context,"APPURL",itemid);
      }

    public static void changeWallpaper(Context context,String itemid){
       // The item ID is passed as the label.
       MobclickAgent.onEvent(context,"bizhiqiehuan",itemid);
    }

    public static void tuleClick(Context context) {
        // Counts the event with no label attached.
        MobclickAgent.onEvent(context, "tule");
    }
}
