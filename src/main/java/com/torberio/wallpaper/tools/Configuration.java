/*
 * Holds application-wide mutable state as public static fields that other classes read and write
 * directly, with no instance needed. The three ID lists are wrapped by
 * Collections.synchronizedList, so single calls such as add or clear are synchronized. Iterating
 * them still needs a synchronized block on the list itself. updateHotIDList is cleared and
 * refilled from the dingyue table by MysqliteUtils.getUpdate.
 */
package com.torberio.wallpaper.tools;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.umeng.socialize.bean.SocializeUser;
import com.torberio.wallpaper.bean.CommunityBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class Configuration {
	
	public static String hotItemName;
	public static SharedPreferences sharedPreferences;
	public static int screenWidth;//屏幕宽度
	public static Typeface tf;
	public static String hwScreen = "GP";//裁剪屏幕尺寸label
	public static boolean canSlideLeft = true;//主页左右滑动状态
	public static String isPush = "home";//标志是从推送消息进去的还是主页进入的
	public static ScheduledExecutorService scheduledExecutorService;//定时器
	public static boolean tosted = true;//网络是否链接提示状态
	public static String HTTP_URL = "http://test.example/wp/product/UninstallStatistics.jsp?";//卸载量统计接口
	public static String myIMEI;//IMEI标识
	
	//友盟登录标志位
	public static boolean isLogin = false;
	public static SocializeUser user = null;
	public static String userName = null;
	public static Bitmap bitmap = null;
	public static int uid = -1;
	
	//临时存储收藏ID的集合
	public static List<String> CollectIDList = Collections.synchronizedList(new ArrayList<String>());
	//存储本地去获取网络
	public static List<String> CollectHotIDList = Collections.synchronizedList(new ArrayList<String>());
	//存储更新过的最热列表的ID
	public static List<String> updateHotIDList = Collections.synchronizedList(new ArrayList<String>());
	
	public static CommunityBean communityBean;
	/**
	 * Starts empty rather than null, so callers can use it before anything assigns it.
	 */
	public static String content = "";
	/**
	 * These fixed string IDs are final, unlike the other fields, so they cannot be reassigned.
	 */
	public static final String BISHATU = "1410";
	public static final String TOUXIANG = "1411";
	public static final String PENGYOU = "1412";
	public static final String BEIJING = "2097";

}
