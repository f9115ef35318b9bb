/*
 * Holds one process-wide download setup: it builds the task manager, starts the download service,
 * and wires the two together once the service reports in. startService returns before the service
 * runs, so the service may register before or after the first getDownloadTaskManager call. The two
 * flags make the thread pool start exactly once in either order. It also keeps a map from task id
 * to DownloadInfo that the broadcast receiver reads.
 */
package com.prinerex.plugin.sdk.download;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class DownloadApplication {
	
	/**
	 * Created lazily by getInstance; later calls reuse it and ignore their Context argument.
	 */
	private static DownloadApplication downloadApplication;
	private DownloadTaskService downloadTaskService;
	private DownloadTaskManager downloadTaskManager;
	/**
	 * Keyed by task id; the receiver removes an entry when its task finishes or fails.
	 */
	private Map<Long, DownloadInfo> downloaddingMap = new HashMap<Long, DownloadInfo>();
	private Context context;
	private int maxCount = 2;
	private boolean hasInitManager;
	private boolean hasInitService;
	
	public DownloadApplication(Context context){
		this.context = context;
		init();
	}
	
	public void init(){		
		downloadTaskManager = new DownloadTaskManager(context);
		Intent intent = new Intent(context, DownloadTaskService.class);
		context.startService(intent);
	}
	
	public static DownloadApplication getInstance(Context context){
		if(downloadApplication == null){
			downloadApplication = new DownloadApplication(context);
		}
		return downloadApplication;
	}
	
	public Map<Long, DownloadInfo> getDownloaddingMap() {
		return downloaddingMap;
	}

	public void setDownloaddingMap(Map<Long, DownloadInfo> downloaddingMap) {
		this.downloaddingMap = downloaddingMap;
	}

	public DownloadTaskManager getDownloadTaskManager(){
		// Only the first call tries to start the pool; if the service has not registered yet,
		// setDownloadTaskService starts it later.
		if(!hasInitManager){
			hasInitManager = true;
			//表示已经初始化了
			if(downloadTaskService != null){
				downloadTaskService.initThreadPool(maxCount);
				hasInitService = true;
			}
		}
		return downloadTaskManager;
	}
	
	protected DownloadTaskService getDownloadTaskService(){
		return downloadTaskService;
	}
	
	protected void setDownloadTaskService(DownloadTaskService downloadTaskService){
		this.downloadTaskService = downloadTaskService;
		
		//表示Service还未初始化
		if(hasInitManager && !hasInitService){
			downloadTaskService.initThreadPool(maxCount);
			hasInitService = true;
		}

		downloadTaskManager.setDownloadTaskService(downloadTaskService);
	}
	
}
