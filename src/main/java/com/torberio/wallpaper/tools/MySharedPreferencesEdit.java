/*
 * Keeps the app's flags, cached strings and numbers in one private SharedPreferences file, reached
 * through a single shared instance. getInstance creates that instance on its first call, which
 * opens the file and creates one Editor that all the setters reuse. Each setter writes one key and
 * calls commit(), which writes synchronously, so the value is saved by the time the setter
 * returns. Each getter reads the same key and supplies a fixed default when that key has never
 * been written. A setter and its getter share a key only through matching string literals.
 */
package com.torberio.wallpaper.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferencesEdit {

    /**
     * Null until the first getInstance call and never reset afterwards, so every caller shares the
     * same preferences and editor.
     */
    private static MySharedPreferencesEdit _instance = null;

    /**
     * Backing store that all getters read from.
     */
    private SharedPreferences sPreferences = null;

    /**
     * Created once and kept for the life of the object; each setter queues its change here and
     * commits it at once.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * The lint warning about an edit() result that is never committed is suppressed because
     * commit() is called later, in each setter, not in this constructor.
     */
    @SuppressLint( {"CommitPrefEdits"})
    private MySharedPreferencesEdit(Context context) {
        // The file name is the only link to values saved in earlier runs, so changing it starts
        // from an empty store. MODE_PRIVATE limits access to this app.
        sPreferences = context.getSharedPreferences("MySharedPreferencesEdit", Context.MODE_PRIVATE);
        editor = sPreferences.edit();

    }

    /**
     * Creates the instance only when none exists, using the given Context; later calls return that
     * same instance and do not use their Context argument.
     */
    public static MySharedPreferencesEdit getInstance(Context context) {
        if (_instance == null) {
            _instance = new MySharedPreferencesEdit(context);
        }
        return _instance;
    }

    /**
     * isCut is a boxed Boolean that is unboxed for putBoolean, so passing null throws
     * NullPointerException. Reads go through getTiShiCut on the same "cut" key.
     */
    public void setTiShiCut(Boolean isCut) {
        editor.putBoolean("cut", isCut);
        editor.commit();
    }

    /**
     * The key is "isScoller" and must stay spelled this way to match getScreen. A null argument
     * fails in the same way as in setTiShiCut.
     */
    public void setScreen(Boolean isScoller) {
        editor.putBoolean("isScoller", isScoller);
        editor.commit();
    }

    public boolean getTiShiCut() {
        // Returns true until a value has been stored, so a fresh install reads the flag as on.
        return sPreferences.getBoolean("cut", true);
    }

    public boolean getScreen() {
        // Also defaults to true when "isScoller" has never been written.
        return sPreferences.getBoolean("isScoller", true);
    }

    /**
     * 获取热门图片状态
     *
     * @return
     */
    public boolean getHotDateImageState() {
        // Defaults to false for a key that has never been written.
        return sPreferences.getBoolean("HotDateImageState", false);
    }

    /**
     * 缓存热门图片状态
     *
     * @param HotDateImageState
     */
    public void setHotDateImageState(boolean HotDateImageState) {
        editor.putBoolean("HotDateImageState", HotDateImageState);
        editor.commit();
    }

    /**
     * 缓存是否有切换视图的提示状态
     *
     * @param HaveHintChangeView
     */
    public void setHaveHintChangeView(boolean HaveHintChangeView) {
        // putBoolean returns the same Editor, so chaining commit() here has the same effect as the
        // separate commit() calls in the setters above.
        editor.putBoolean("HaveHintChangeView", HaveHintChangeView).commit();
    }

    /**
     * 获取是否有切换视图的提示状态
     *
     * @return
     */
    public boolean getHaveHintChangeView() {
        return sPreferences.getBoolean("HaveHintChangeView", false);
    }

    /**
     * 获取上一次安装的版本号
     *
     * @return
     */
    public int getBeforeVersion() {
        // A result of 0 means no version has been saved yet.
        return sPreferences.getInt("BeforeVersion", 0);
    }

    /**
     * 缓存上版本号
     *
     * @param BeforeVersion
     */
    public void setBeforeVersion(int BeforeVersion) {
        editor.putInt("BeforeVersion", BeforeVersion).commit();
    }

    /**
     * 获取是否跳过到顶部标识
     *
     * @return
     */
    public boolean getJumpToTopState() {
        return sPreferences.getBoolean("JumpToTopState", false);
    }

    /**
     * 改变标识是否跳过到顶部
     *
     * @param JumpToTopState
     */
    public void setJumpToTopState(boolean JumpToTopState) {
        editor.putBoolean("JumpToTopState", JumpToTopState).commit();
    }

    /**
     * 获取每日关键字
     *
     * @return
     */
    public String getDailyCacheData() {
        // Returns null, not an empty string, until something has been stored, so callers must
        // check for null. Passing null to the matching setter removes the key, and this getter
        // then returns null again.
        return sPreferences.getString("DailyCacheData", null);
    }

    /**
     * 缓存每日关键字
     *
     * @param DailyCacheData
     */
    public void setDailyCacheData(String DailyCacheData) {
        // putString with a null value removes the key instead of storing anything.
        editor.putString("DailyCacheData", DailyCacheData).commit();
    }

    /**
     * 获取最热标签
     *
     * @return
     */
    public String getHotCacheData() {
        // Returns null when the key is missing, as the other cached-data getters do.
        return sPreferences.getString("HotCacheData", null);
    }

    /**
     * 缓存最热标签
     *
     * @param HotCacheData
     */
    public void setHotCacheData(String HotCacheData) {
        editor.putString("HotCacheData", HotCacheData).commit();
    }

    /**
     * 获取分类标签
     *
     * @return
     */
    public String getSortCacheData() {
        // Returns null when the key is missing.
        return sPreferences.getString("SortCacheData", null);
    }

    /**
     * 缓存分类标签
     *
     * @param SortCacheData
     */
    public void setSortCacheData(String SortCacheData) {
        editor.putString("SortCacheData", SortCacheData).commit();
    }

    /**
     * 获取合成引导状态
     *
     * @return
     */
    public boolean getImageTextSynthesisHintState() {
        return sPreferences.getBoolean("ImageTextSynthesisHintState", false);
    }

    /**
     * 缓存合成引导状态
     *
     * @param ImageTextSynthesisHintState
     */
    public void setImageTextSynthesisHintState(boolean ImageTextSynthesisHintState) {
        editor.putBoolean("ImageTextSynthesisHintState", ImageTextSynthesisHintState).commit();
    }

    /**
     * 获取引导状态
     *
     * @return
     */
    public boolean getHotpiecsHintState() {
        // The stored key is "Hotpiecs", not the method name, and the setter below must use the
        // same literal.
        return sPreferences.getBoolean("Hotpiecs", false);
    }

    /**
     * 缓存引导状态
     *
     * @param HotpiecsHintState
     */
    public void setHotpiecsHintState(boolean HotpiecsHintState) {
        editor.putBoolean("Hotpiecs", HotpiecsHintState).commit();
    }

    /**
     * 获取引导状态
     *
     * @return
     */
    public boolean getTukuHintState() {
        return sPreferences.getBoolean("TukuHintState", false);
    }

    /**
     * 缓存引导状态
     *
     * @param TukuHintState
     */
    public void setTukuHintState(boolean TukuHintState) {
        editor.putBoolean("TukuHintState", TukuHintState).commit();
    }

    /**
     * 获取logo提示
     *
     * @return
     */
    public boolean getPiccapLogoState() {
        return sPreferences.getBoolean("PiccapLogoState", false);
    }

    /**
     * 缓存logo提示
     *
     * @param PiccapLogoState
     */
    public void setPiccapLogoState(boolean PiccapLogoState) {
        editor.putBoolean("PiccapLogoState", PiccapLogoState).commit();
    }

    /**
     * 获取文字提示
     *
     * @return
     */
    public boolean getPiccapTextState() {
        return sPreferences.getBoolean("PiccapTextState", false);
    }

    /**
     * 缓存文字提示
     *
     * @param PiccapTextState
     */
    public void setPiccapTextState(boolean PiccapTextState) {
        editor.putBoolean("PiccapTextState", PiccapTextState).commit();
    }

    /**
     * 获取每日头条通知
     *
     * @return
     */
    public int getDailyNotificationDate() {
        // Returns 0 until a value has been committed.
        return sPreferences.getInt("DailyNotificationDate", 0);
    }

    /**
     * 缓存每日头条通知
     *
     * @param DailyNotificationDate
     */
    public void setDailyNotificationDate(int DailyNotificationDate) {
        editor.putInt("DailyNotificationDate", DailyNotificationDate).commit();
    }

    /**
     * 获取推送通知
     *
     * @return
     */
    public String getPushNotificationDate() {
        // Unlike the other string getters, this one never returns null for a missing key; it falls
        // back to the literal "0;0". Calling the setter with null removes the key, and this
        // default comes back.
        return sPreferences.getString("PushNotificationDate", "0;0");
    }

    /**
     * 缓存推送通知
     *
     * @param PushNotificationDate
     */
    public void setPushNotificationDate(String PushNotificationDate) {
        editor.putString("PushNotificationDate", PushNotificationDate).commit();
    }

    /**
     * 是否第一次启动
     *
     * @return
     */
    public boolean isFirstLauncher() {
        // Returns true until setFirstLauncher(false) has been committed, so a fresh install or
        // cleared data counts as a first launch.
        return sPreferences.getBoolean("isFirstLauncher", true);
    }

    /**
     * 改变第一次启动标志
     *
     * @param isFirstLauncher
     */
    public void setFirstLauncher(boolean isFirstLauncher) {
        editor.putBoolean("isFirstLauncher", isFirstLauncher).commit();
    }

    /**
     * 获取更换壁纸快捷方式的状态
     *
     * @return
     */
    public boolean getChangeWallpaperShortCutState() {
        // Defaults to true, unlike most of the flags here.
        return sPreferences.getBoolean("ChangeWallpaperShortCutState", true);
    }

    /**
     * 更换更换壁纸快捷方式的状态
     *
     * @param ChangeWallpaperShortCutState
     */
    public void setChangeWallpaperShortCutState(boolean ChangeWallpaperShortCutState) {
        editor.putBoolean("ChangeWallpaperShortCutState", ChangeWallpaperShortCutState).commit();
    }


    /**
     * 获获取更换奶酪clike快捷方式的状态
     *
     * @return
     */
    public boolean getCheeseWallpaperShortCutState() {
        // Defaults to false until a value is stored.
        return sPreferences.getBoolean("CheeseWallpaperShortCutState", false);
    }


    /**
     * 更换更换奶酪clike快捷方式的状态的状态
     */
    public void setCheeseWallpaperShortCutState(boolean CheeseWallpaperShortCutState) {
        editor.putBoolean("CheeseWallpaperShortCutState", CheeseWallpaperShortCutState).commit();
    }

    /**
     * 获取用户是否第一次打开
     */
    public boolean getSumCut() {
        // The key is the lowercase "sumcut", and the setter below writes the same key.
        return sPreferences.getBoolean("sumcut", false);
    }


    /**
     * 记录用户是否第一次打开
     */
    public void setSumCut(boolean sumcut) {
        editor.putBoolean("sumcut", sumcut).commit();
    }

    /**
     * 设置屏幕宽度
     */
    public void setScreenWidth(int width) {
        // Overwrites the previous width. getScreenWidth returns 0 until this has been called once.
        editor.putInt("ScreenWidth", width).commit();
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public int getScreenWidth() {
        // A result of 0 means no width has been stored.
        return sPreferences.getInt("ScreenWidth", 0);
    }

    /**
     * 设置屏幕高度
     */
    public void setScreenHeight(int height) {
        editor.putInt("ScreenHeight", height).commit();
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public int getScreenHeight() {
        // A result of 0 means no height has been stored.
        return sPreferences.getInt("ScreenHeight", 0);
    }

    /**
     * 设置本地默认标识
     */
    public void setIsDefaultState(boolean isDefault) {
        editor.putBoolean("isDefault", isDefault).commit();
    }

    /**
     * 获取本地默认标识
     *
     * @return
     */
    public boolean getIsDefaultState() {
        // Defaults to true, so the flag reads as set until false is written.
        return sPreferences.getBoolean("isDefault", true);
    }

    /**
     * 获取摇一摇换壁纸服务状态
     */
    public boolean getServiceState() {
        // Defaults to false, so the service state reads as off until it is stored.
        return sPreferences.getBoolean("ServiceState", false);
    }

    /**
     * 缓存摇一摇换壁纸服务状态
     */
    public void setServiceState(boolean ServiceState) {
        editor.putBoolean("ServiceState", ServiceState).commit();
    }

    /**
     * 获取摇一摇音效状态
     */
    public boolean getShakeSoundState() {
        // Defaults to false until a value is committed.
        return sPreferences.getBoolean("ShakeSoundState", false);
    }

    /**
     * 缓存摇一摇音效状态
     */
    public void setShakeSoundState(boolean ShakeSoundState) {
        editor.putBoolean("ShakeSoundState", ShakeSoundState).commit();
    }

}
