package com.torberio.wallpaper.tools;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Static wrappers around MobclickAgent. Event ids are literal strings, so changing one reports
 * under a different event.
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

    /**
     * The day string is sent as the event's label value.
     */
    public static void dailyClick(Context ct, String day) {
        MobclickAgent.onEvent(ct, "daily_click", day);

    }

    public static void chooseTag(Context ct, String desc) {
        MobclickAgent.onEvent(ct, "choose_tag", desc);

    }

    public static void clickBottomBtn(Context ct, String currentTab) {
        MobclickAgent.onEvent(ct, "click_bottom_btn", currentTab);

    }

    /**
     * The caller passes the event id itself; no fixed id is used here.
     */
    public static void shakeToChangeWallpaper(Context ct, String shakeToChangeWallpaper) {
        MobclickAgent.onEvent(ct, shakeToChangeWallpaper);

    }

    public static void mainChangeView(Context ct, String mainChangeView) {
        MobclickAgent.onEvent(ct, mainChangeView);

    }

    /**
     * Both the event id and the label come from the caller.
     */
    public static void dailySlideDays(Context ct, String dailySlideDays, String times) {
        MobclickAgent.onEvent(ct, dailySlideDays, times);

    }

    public static void doSearchClick(Context ct, String keyWord) {
        MobclickAgent.onEvent(ct, "do_search", keyWord);

    }

    /*
    * 点击数量
    * */
    public static void ad_banner(Context ct, String itemid) {
        MobclickAgent.onEvent(ct, "ad_banner", itemid);

    }

    public static void  tabNewClick(Context  ct){
        MobclickAgent.onEvent(ct,"tab_new");
    }
    public static void  tabHotClick(Context  ct){
        MobclickAgent.onEvent(ct,"tab_hot");
    }

    public static void  tabRandomClick(Context  ct){
        MobclickAgent.onEvent(ct,"tab_random");
    }

    public static void  shakeChanged(Context ct,String name){
        MobclickAgent.onEvent(ct, "shake_changed",name);
    }

    public static void  writeSomething(Context ct){
        MobclickAgent.onEvent(ct,"writesomething");
    }

    public static void hotItem(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"HotItem",itemid);
    }

    public static void hotItemF(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"hotItemF",itemid);
    }

    public static void hotItemD(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"hotItemD",itemid);
    }

    public static void openURL(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"openurl",itemid);
    }

    public static void AlbumItem(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"AlbumItem",itemid);
    }

    public static void AlbumItemFirst(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"AlbumItem_first",itemid);
    }

    /**
     * This call is paired with staytime_end. The duration is only matched when both calls pass the
     * same event id and label.
     */
    public static void staytime_begin(Context ct,String string,String itemid){
        MobclickAgent.onEventBegin(ct,string,itemid);
    }

    /**
     * Must get the same id and label as the matching staytime_begin.
     */
    public static void staytime_end(Context ct,String string,String itemid){
        MobclickAgent.onEventEnd(ct,string,itemid);
    }

    public static void backTop(Context ct,String itemid){
        MobclickAgent.onEvent(ct,"back_top",itemid);
    }
      public static void appUrl(Context ct,String itemid){
         MobclickAgent.onEvent(ct,"APPURL",itemid);
      }

    public static void changeWallpaper(Context ct,String itemid){
       MobclickAgent.onEvent(ct,"bizhiqiehuan",itemid);
    }

    public static void tuleClick(Context ct) {
        MobclickAgent.onEvent(ct, "tule");
    }
}
