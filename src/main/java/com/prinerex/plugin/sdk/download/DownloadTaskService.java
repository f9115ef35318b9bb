/*
 * Android service that owns the thread pool download threads run on; onStartCommand registers the
 * service with DownloadApplication, which sizes the pool through initThreadPool.
 */
package com.prinerex.plugin.sdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskService extends Service{
	private ExecutorService executorService;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DownloadApplication downloadApplication = DownloadApplication.getInstance(this);
		downloadApplication.setDownloadTaskService(this);
		return super.onStartCommand(intent, flags, startId);
	}

	protected void initThreadPool(int maxThreadCount){
		// A count of zero or less falls back to 5 threads.
		executorService = Executors.newFixedThreadPool(maxThreadCount<=0 ? 5 : maxThreadCount);
	}
	
	protected void executeDownloadThread(Thread thread){
		// The pool calls the thread's run method on a pool thread; executorService is null until
		// initThreadPool has run.
		executorService.execute(thread);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
