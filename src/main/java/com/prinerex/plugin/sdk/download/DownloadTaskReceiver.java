/*
 * Reacts to the task broadcasts sent by DownloadTask: onReceive reads the task id and progress
 * extras and dispatches on the action name. For installer-type tasks it keeps one custom-view
 * notification per task, updated as progress arrives and identified by the task id. When such a
 * task finishes, it launches the package installer. For font-type tasks, a finished download fills
 * in the Font's local paths and hands unzipping and metadata writing to the unpack thread.
 */
package com.prinerex.plugin.sdk.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.prinerex.plugin.sdk.controller.DataCenter;
import com.prinerex.plugin.sdk.data.Font;
import com.prinerex.plugin.sdk.utils.Constant;
import com.prinerex.plugin.sdk.utils.FileUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns task broadcasts into notifications and post-download steps. Per-task details come from
 * DownloadApplication's map keyed by task id; tasks missing from that map are ignored, except that
 * a finished one's notification is still cleared.
 */
public class DownloadTaskReceiver extends BroadcastReceiver {
	/** Font packages are unpacked on this one thread, in the order their tasks finished. */
	protected static ExecutorService unpackExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set in downloadFinished and read by the unpack Runnable when it runs, not when it was
	 * queued.
	 */
	private String folder;
	private String fileName;
	private Font font;
	private String apkFile;


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Extras absent for an action read as 0 or null, e.g. a task_started intent carries only
		// task_id.
		long taskId = intent.getExtras().getLong("task_id");
		long downloadSize = intent.getExtras().getLong("task_download_size");
		long totalSize = intent.getExtras().getLong("task_total_size");
		String errorMes= intent.getExtras().getString("task_error_mes");
		
		if(action.equals("task_started")){
			downloadStart(context,taskId);
		}else if(action.equals("task_paused")){
			downloadPause(context, taskId);
		}else if(action.equals("task_resumed")){
			downloadResumed(context, taskId);
		}else if(action.equals("task_finished")){
			downloadFinished(context, taskId);
		}else if(action.equals("task_removed")){
			downloadCanceled(context,taskId);
		}else if(action.equals("task_updated")){
			progressChanged(context,taskId,downloadSize,totalSize);
		}else if(action.equals("task_error")){
			downloadError(context, taskId,errorMes);
		}
	}

	/**
	 * Pause, resume and remove are accepted but take no action here.
	 */
	public void downloadPause(Context context,long taskId){

	}
	
	public void downloadResumed(Context context,long taskId){
		
	}
	
	public void downloadCanceled(Context context,long taskId){
		
	}
	
	public void downloadStart(Context context,long taskId){
		notify(context, taskId, 0);
	}
	
	public void progressChanged(Context context,long taskId, long downloadSize,
			long totalSize){
		// Example: 512 of 2048 bytes gives 0.25 * 100 = 25. Double division avoids the long
		// division that would give 0, and with totalSize 0 it yields NaN, read as 0, instead of
		// throwing.
		int progress=Double.valueOf((downloadSize*1.0/totalSize) * 100).intValue();
		notify(context, taskId, progress);
	}
	
	public void downloadFinished(Context context,long taskId){
		DownloadInfo downloadInfo =DownloadApplication.getInstance(context).getDownloaddingMap().get(taskId);
		if(downloadInfo!=null){
            try {
            if(downloadInfo.getType()==DownloadInfo.DownloadType.APK_SDK){
                Intent intentApk = new Intent(Intent.ACTION_VIEW);
                // The file URI with the package archive MIME type asks the system to open the
                // installer for the saved file.
                intentApk.setDataAndType(
                        Uri.parse("file://" + downloadInfo.getSaveFileString()),
                        "application/vnd.android.package-archive");
                // Needed because the receiver's Context is not an Activity.
                intentApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentApk);
            } else if (downloadInfo.getType() == DownloadInfo.DownloadType.FONT_SDK) {
                folder = Constant.FOLDER_FONT;
                fileName = downloadInfo.getSaveFileString();
                font = downloadInfo.getFont();
                // Example: for saveFile "abc" the package is folder + "abc.apk" and the unpacked
                // fonts are "abc-zh.ttf" and "abc-en.ttf" in the same folder.
                apkFile = folder + fileName + ".apk";
                if (font != null) {
                    font.setFontLocalPath(apkFile);
                    font.setZhLocalPath(folder + fileName
                            + "-zh.ttf");
                    font.setEnLocalPath(folder + fileName
                            + "-en.ttf");
                    font.setDownloadDate(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000); // 30 days back
                    // Unzipping and writing the metadata run on the unpack thread, off the thread that
                    // delivers the broadcast.
                    unpackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The metadata is written only after unzipApk returns, on the same
                            // thread.
                            FileUtils.unzipApk(apkFile, folder,
                                    fileName);
                            DataCenter.saveFontJsonStr(font, folder + fileName
                                    + ".meta");
                        }
                    });
                }

            }
        } catch (Exception e) {
            // Any exception from launching or preparing is printed and does not stop the map
            // cleanup and notification cancel below.
            e.printStackTrace();
        }
			// After this, later broadcasts for this id find no entry and post no notification.
			DownloadApplication.getInstance(context).getDownloaddingMap().remove(taskId);
		}
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same int cast as notify, so the posted notification is the one cancelled.
		notificationManager.cancel((int) taskId);
	}
	
	public void downloadError(Context context,long taskId, String errorMes) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel((int) taskId);
		DownloadApplication.getInstance(context).getDownloaddingMap().remove(taskId);
	}

	private int getResIdByName(Context context, String name, String type) {
		// Looks up resources by name in the host app's package; getIdentifier returns 0 when the
		// name is not found.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	private void notify(Context context,long taskId, int progress) {
		DownloadInfo downloadInfo = DownloadApplication.getInstance(context).getDownloaddingMap().get(taskId);
		// Only installer-type tasks present in the map show a notification; font tasks and unknown
		// ids are skipped.
		if(downloadInfo!=null){
			if(downloadInfo.getType()==DownloadInfo.DownloadType.APK_SDK){
				Notification notification = downloadInfo.getNotification();
				// The first call builds the notification and stores it on the DownloadInfo, so
				// later calls only update the bar and percentage text on the same RemoteViews.
				if(notification==null){
					notification = new Notification(
							android.R.drawable.stat_sys_download, "", System.currentTimeMillis());
					RemoteViews contentView = new RemoteViews(context.getPackageName(),
							getResIdByName(context, "font_download_notification", "layout"));
					contentView.setProgressBar(getResIdByName(context, "font_pb", "id"),
							100, progress, false);
					contentView.setTextViewText(getResIdByName(context, "font_download_title", "id"),
							downloadInfo.getName());
					contentView.setTextViewText(getResIdByName(context, "font_have_download", "id"),
							progress+"%");

					notification.contentView = contentView;
					// The empty Intent gives the notification a click target without opening a
					// specific screen.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
					notification.contentIntent = contentIntent;
					downloadInfo.setNotification(notification);
				}else{
					notification.contentView.setProgressBar(getResIdByName(context, "font_pb", "id"),
							100, progress, false);
					notification.contentView.setTextViewText(getResIdByName(context, "font_have_download", "id"),
							progress+"%");
				}
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify((int)taskId, notification);
			}

		}
	}
}
