/*
 * Schedules download tasks across three places: a map of running tasks capped by maxThreadCount, a
 * FIFO waiting queue, and a list of paused tasks, with infoList as the full known set loaded from
 * the database. addTask and resumeTask start a task directly when a slot is free and queue it
 * otherwise. Finishing, failing, pausing or removing a running task calls downloadNext, which
 * moves the head of the queue into the freed slot. Public methods synchronize on the manager, and
 * setDownloadTaskService must have run before any task starts, because starting submits the thread
 * to the service.
 */
package com.prinerex.plugin.sdk.download;

import android.content.Context;

import com.prinerex.plugin.sdk.download.database.DatabaseManager;
import com.prinerex.plugin.sdk.download.database.TaskInfo;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadTaskManager{
	private Context context;
    private DatabaseManager databaseManager;
    private DownloadTaskService downloadTaskService;
	/**
	 * Number of running slots, counted by the map size; it is separate from the service pool size,
	 * so running tasks beyond the pool's threads wait inside the executor.
	 */
	private int maxThreadCount = 5;
	private Map<TaskInfo, DownloadTask> downloadingMap;
	private Queue<DownloadTask> waitingQueue;
	private List<TaskInfo> infoList;
    //存储暂停的任务
    private List<DownloadTask> pausingList;
	
	protected DownloadTaskManager(Context context){
		downloadingMap = new ConcurrentHashMap<TaskInfo, DownloadTask>();
		waitingQueue = new ConcurrentLinkedQueue<DownloadTask>();
        pausingList = new LinkedList<DownloadTask>();
		this.context = context;
		databaseManager = DatabaseManager.getInstance(context);
		// Must run here because addTask and removeTask iterate infoList, which this call loads.
		checkAppStatus();
	}
	
	public synchronized Map<TaskInfo, DownloadTask> getDownloadingMap() {
		return downloadingMap;
	}
	
	public synchronized TaskInfo getTaskInfoById(long taskId){
		for(TaskInfo taskInfo : downloadingMap.keySet()){
			if(taskInfo.getTaskId() == taskId){
				return taskInfo;
			}
		}
		
		return null;
	}

	public synchronized Queue<DownloadTask> getWaitingQueue() {
		return waitingQueue;
	}
	
	public synchronized long addTask(String url, String saveFile) {
		//如果url或者saveFile为null，返回-1
		if(url == null || url.trim().length() == 0 || saveFile == null || saveFile.trim().length() == 0){
			return -1;
		}
		// Stays -1 only when the input is rejected; otherwise it holds the existing or new
		// database id.
		long taskId = -1;
		TaskInfo taskInfo = null;

		//首先判断内存中是否已经存储了这条记录，如果存在则重新下载
		for(TaskInfo knownInfo : infoList){
			//url相同或者saveFile相同均认为是同一个文件
			if(knownInfo.getUrl().equals(url) || knownInfo.getSaveFile().equals(saveFile)){
				taskInfo = knownInfo;
				taskId = knownInfo.getTaskId();
				break;
			}
		}
		//说明数据库中不存在这条记录，需要initialize taskInfo
		if(taskInfo == null){
			taskId = databaseManager.addTaskToDb(url, saveFile);
			taskInfo=new TaskInfo();
			taskInfo.setTaskId(taskId);
			taskInfo.setUrl(url);
			taskInfo.setSaveFile(saveFile);
			//表示未下载
			taskInfo.setHasDownloaded(false);
			infoList.add(taskInfo);
		}
		//首先判断任务是否已经存在了
		boolean alreadyQueued = false;
		//如果该下载任务在下载队列或者等待队列中
		//表示该任务已经开始下载了，为了防止多次重复下载，需要避免重复添加该任务
		if(downloadingMap.containsKey(taskInfo)){
			alreadyQueued = true;
		}else{
			for(DownloadTask task : waitingQueue){
				if(task.getTaskInfo().equals(taskInfo)){
                    alreadyQueued = true;
                    break;
				}
    		}
		}
		if(!alreadyQueued){
			DownloadTask downloadTask = new DownloadTask(this,context,taskInfo);
			DownloadThread downloadThread = new DownloadThread(downloadTask);
			downloadTask.setDownloadThread(downloadThread);

			// Example: with maxThreadCount 5 and five tasks running, a sixth is marked waiting and
			// queued until downloadNext frees a slot.
			if(downloadingMap.size() < maxThreadCount){
				taskInfo.setIsDownloading(true);
				taskInfo.setWaitDownload(false);
				downloadingMap.put(taskInfo,downloadTask);
				downloadTaskService.executeDownloadThread(downloadThread);
			}else{
				taskInfo.setIsDownloading(false);
				taskInfo.setWaitDownload(true);
				waitingQueue.add(downloadTask);
			}
			// Runs in both branches, so a queued task also broadcasts task_started.
			downloadTask.startDownload();
		}
		return taskId;
	}
	
	/**
	 * Removes the task from memory, the database and the running map or waiting queue; a running
	 * task hands its slot to the next waiting task. It then deletes the file and its ".dat"
	 * companion. Returns false if no task has this id.
	 */
	public synchronized boolean removeTask(long taskId) {
		boolean found = false;
		for (Iterator<TaskInfo> iterator = infoList.iterator(); iterator.hasNext();) {
			TaskInfo taskInfo = iterator.next();
			if (taskInfo.getTaskId() == taskId) {
				// Removing through the iterator avoids a ConcurrentModificationException from the
				// loop over infoList.
				iterator.remove();

				databaseManager.removeTaskInDb(taskId);

				DownloadTask downloadTask = downloadingMap.get(taskInfo);
				if (downloadTask != null){
					downloadingMap.remove(taskInfo);
					downloadTask.removeDownload();
					// Hands the freed slot to the next waiting task; the map removal inside
					// downloadNext finds nothing left to remove.
					continueDownload(taskInfo);
				}

				// addTask, resumeTask and downloadNext each place a task in only one of the map
				// and the queue, so this loop matters only for tasks that were not running.
				for(Iterator<DownloadTask> ite = waitingQueue.iterator();ite.hasNext();){
					DownloadTask task = ite.next();
					TaskInfo info = task.getTaskInfo();
					if(info.getTaskId() == taskId){
						ite.remove();
						task.removeDownload();
						break;
					}
				}
				
				
				// 删除文件
				File file = new File(taskInfo.getSaveFile());
				if (file.exists()) {
					file.delete();
				}
				//删除数据文件
				File datFile = new File(taskInfo.getSaveFile() + ".dat");
				if (datFile.exists()) {
					datFile.delete();
				}
                found = true;
                break;
			}
		}
        return found;
	}

    public synchronized boolean pauseTask(long taskId){
        boolean found = false;
        // Removing from a ConcurrentHashMap while iterating its key set does not throw, and the
        // loop breaks right after.
        for(TaskInfo taskInfo : downloadingMap.keySet()){
            if(taskInfo.getTaskId() != taskId){
                continue;
            }else{
                DownloadTask downloadTask = downloadingMap.get(taskInfo);
                taskInfo.setIsDownloading(false);
                taskInfo.setWaitDownload(false);
                downloadingMap.remove(taskInfo);
                // Paused tasks are kept so resumeTask can reuse the same DownloadTask and thread.
                pausingList.add(downloadTask);
                downloadTask.pauseDownload();
                // Only pausing a running task frees a slot; a queued task held none.
                continueDownload(taskInfo);
                found = true;
                break;
            }
        }
        //在等待队列中
        if(!found){
            for(Iterator<DownloadTask> iterator = waitingQueue.iterator();iterator.hasNext();){
                DownloadTask downloadTask = iterator.next();
                TaskInfo taskInfo = downloadTask.getTaskInfo();
                if(taskInfo.getTaskId() == taskId){
                    iterator.remove();
                    taskInfo.setIsDownloading(false);
                    taskInfo.setWaitDownload(false);
                    pausingList.add(downloadTask);
                    downloadTask.pauseDownload();
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public synchronized boolean resumeTask(long taskId){
        boolean found = false;
        for(Iterator<DownloadTask> iterator = pausingList.iterator();iterator.hasNext();){
            DownloadTask downloadTask = iterator.next();
            TaskInfo taskInfo = downloadTask.getTaskInfo();
            if(taskInfo.getTaskId() == taskId){
                iterator.remove();
                // Resume makes the same slot check as addTask, so a resumed task may be queued
                // again instead of restarted.
                if(downloadingMap.size() < maxThreadCount){
                    taskInfo.setIsDownloading(true);
                    taskInfo.setWaitDownload(false);
                    downloadingMap.put(taskInfo,downloadTask);
                    downloadTaskService.executeDownloadThread(downloadTask.getDownloadThread());
                }else{
                    taskInfo.setIsDownloading(false);
                    taskInfo.setWaitDownload(true);
                    waitingQueue.add(downloadTask);
                }
                // Broadcasts task_resumed and sets the thread's flag even when the task was only
                // queued.
                downloadTask.resumeDownload();
                found = true;
                break;
            }
        }
        return found;
    }

	public synchronized List<TaskInfo> getAllTask() {
		return infoList;
	}

	public synchronized void checkAppStatus(){
		databaseManager.checkAppStatus();
		// Replaces infoList with the stored rows, dropping any earlier in-memory list.
		infoList = databaseManager.getAllTask();
	}
	
	protected void continueDownload(TaskInfo taskInfo){
		downloadNext(taskInfo);
	}
	
	protected void downloadError(TaskInfo taskInfo){
		downloadNext(taskInfo);
	}
	
	private void downloadNext(TaskInfo taskInfo){
		downloadingMap.remove(taskInfo);
		// poll returns null on an empty queue, leaving the slot free.
		DownloadTask nextTask = waitingQueue.poll();
		if(nextTask != null){
			nextTask.getTaskInfo().setIsDownloading(true);
			nextTask.getTaskInfo().setWaitDownload(false);
			downloadingMap.put(nextTask.getTaskInfo(),nextTask);
			downloadTaskService.executeDownloadThread(nextTask.getDownloadThread());
		}
	}
	
	protected void setMaxThreadCount(int maxCount){
		this.maxThreadCount = maxCount;
	}
	
	protected DatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	protected void setDownloadTaskService(DownloadTaskService downloadTaskService) {
		this.downloadTaskService = downloadTaskService;
	}
}
