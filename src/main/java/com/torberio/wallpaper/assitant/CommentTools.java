/*
 * Counts launches under "usecount" in the given SharedPreferences. On the call where the stored
 * count equals START_COUNT, it shows a dialog that cannot be cancelled, offering to open the app's
 * market page. Below that count the value is only incremented. At that count it is written once
 * more, to 20. Above that count nothing is written, so the dialog appears once unless the
 * preference is reset.
 */
package com.torberio.wallpaper.assitant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.torberio.wallpaper.R;

public class CommentTools {

	/**
	 * Counting starts at 0, so the value 19 is read on the 20th call.
	 */
	public static final int START_COUNT = 19;

	public static void showMarketCommentDialog(final Context context,
			final SharedPreferences sp, String title, String message,
			String confirm, final String suggest, final String noMarket) {
		// A missing key reads as 0, so a fresh install starts the count.
		int useCount = sp.getInt("usecount", 0);
		
		if (useCount == START_COUNT) {// 第20次启动
			final String packageName = context.getPackageName();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(confirm,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								// 调用手机的应用市场程序打开我们的app
								Uri uri = Uri
										.parse("market://details?id="  + packageName);//读取当前的包名,因可能存在多个市场，就不设置在哪个市场下载了 
								
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(it);
								// When no market app is installed, startActivity throws and the
								// noMarket text is shown instead.
								Toast.makeText(context, suggest, Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Toast.makeText(context, noMarket, Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// Because the dialog cannot be cancelled, Back does not close it; only the two buttons
			// do.
			builder.setCancelable(false);// 为了不让用户随意取消acyivity
			builder.show();

			// The count becomes 20, so later calls match neither branch and stop writing.
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("usecount", ++useCount)
					.commit();
		}// 第20次启动
		else if (useCount < START_COUNT) {// 第21次以上不再去记录
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("usecount", ++useCount)
					.commit();
		}
	}
	
}
