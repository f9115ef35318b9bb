/*
 * Carries one task's state and turns each lifecycle step into a broadcast to this app's own
 * package, which DownloadTaskReceiver handles. Pause, resume and remove flip the paired
 * DownloadThread's flag. Progress, finish and size changes are also written to the database
 * through the manager. Finish and error release the task's running slot so the manager can start
 * the next waiting task. setDownloadThread must be called before pause, resume or remove, since
 * they use the thread.
 */
package com.prinerex.plugin.sdk.download;

import android.content.Context;
import android.content.Intent;

import com.prinerex.plugin.sdk.download.database.TaskInfo;

public class DownloadTask {
	private DownloadTaskManager taskManager;
	private Context context;
	private TaskInfo taskInfo;
	private DownloadThread downloadThread;
    
	public DownloadTask(DownloadTaskManager taskManager,Context context, TaskInfo taskInfo){
		this.taskManager = taskManager;
		this.context = context;
		this.taskInfo = taskInfo;
	}
	
	/**
	 * Only announces the start; running the thread is left to the manager, which submits it to the
	 * service or queues it.
	 */
	public void startDownload(){
		notifyDownloadStart();
	}
	
	public void removeDownload(){
		downloadThread.setShouldDownloading(false);
		notifyDownloadCanceled();
	}
	
	public void pauseDownload(){
		downloadThread.setShouldDownloading(false);
		notifyDownloadPause();
	}
	
	public void resumeDownload(){
		downloadThread.setShouldDownloading(true);
		notifyDownloadResume();
	}
	
	public void updateContentLength(long lengthTotal){
		taskInfo.setTotalSize(lengthTotal);
		// Keeps the in-memory total and the stored total in step.
		taskManager.getDatabaseManager().updateTaskTotalLengthInDb(taskInfo.getTaskId(), lengthTotal);
	}
	
	public void notifyDownloadStart(){
		Intent intent = new Intent("task_started");
		intent.putExtra("task_id", taskInfo.getTaskId());
		sendTaskBroadcast(intent);
	}
	
	public void notifyDownloadPause(){
		Intent intent = new Intent("task_paused");
		intent.putExtra("task_id", taskInfo.getTaskId());
        sendTaskBroadcast(intent);
	}
	
	public void notifyDownloadResume(){
		Intent intent = new Intent("task_resumed");
		intent.putExtra("task_id", taskInfo.getTaskId());
        sendTaskBroadcast(intent);
	}
	
	public void notifyDownloadFinish(){
		Intent intent = new Intent("task_finished");
		intent.putExtra("task_id", taskInfo.getTaskId());
		sendTaskBroadcast(intent);
		// The trailing 1 marks the row as finished, where progress updates pass 0.
		taskManager.getDatabaseManager().updateTaskProgressInDb(
        		taskInfo.getTaskId(), taskInfo.getTotalSize(), 1);
        taskInfo.setDownloadedSize(taskInfo.getTotalSize());
        taskInfo.setIsDownloading(false);
        taskInfo.setWaitDownload(false);
        taskInfo.setHasDownloaded(true);
        // Called last, so the freed slot goes to the next waiting task only after this task's
        // state is marked done.
        taskManager.continueDownload(taskInfo);
	}
	
	public void notifyDownloadCanceled(){
		Intent intent = new Intent("task_removed");
		intent.putExtra("task_id", taskInfo.getTaskId());
		sendTaskBroadcast(intent);
	}
	
	public void notifyProgressChanged(long downloadedSize, long totalSize){
		Intent intent = new Intent("task_updated");
		intent.putExtra("task_id", taskInfo.getTaskId());
		intent.putExtra("task_download_size", downloadedSize);
		intent.putExtra("task_total_size", totalSize);
		sendTaskBroadcast(intent);
		// Example: 300 of 1200 bytes is broadcast and stored as 300, and the receiver shows it as
		// 25 percent.
		taskInfo.setDownloadedSize(downloadedSize);
		taskManager.getDatabaseManager().updateTaskProgressInDb(
				taskInfo.getTaskId(), downloadedSize, 0);
	}

	public void notifyDownloadError(String errorMes){
		Intent intent = new Intent("task_error");
		intent.putExtra("task_id", taskInfo.getTaskId());
		intent.putExtra("task_error_mes", errorMes);
		sendTaskBroadcast(intent);
		taskInfo.setIsDownloading(false);
		taskInfo.setWaitDownload(false);
		taskInfo.setHasDownloaded(false);
		// Frees the slot and starts the next queued task, as a finish does, but without marking
		// the file as downloaded.
		taskManager.downloadError(taskInfo);
	}
	
	public TaskInfo getTaskInfo() {
		return taskInfo;
	}
	
	public DownloadThread getDownloadThread() {
		return downloadThread;
	}

	public void setDownloadThread(DownloadThread downloadThread) {
		this.downloadThread = downloadThread;
	}

	private void sendTaskBroadcast(Intent intent) {
		// Limiting the broadcast to the app's own package keeps these intents within this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
