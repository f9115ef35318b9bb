/*
 * Downloads a URL into a ".dat" temp file beside the save path and resumes from that file's
 * current length with an HTTP Range request. When the byte count equals the expected total, the
 * temp file is renamed to the save path. Each outcome is reported through the DownloadTask's
 * notify methods, and a Timer reports progress every two seconds by reading the shared
 * downloadedBytes and totalBytes fields. Another thread stops the read loop with
 * setShouldDownloading(false). When the task has no known size, getTotalFileBytes makes a separate
 * request for it, and the result is stored through updateContentLength.
 */
package com.prinerex.plugin.sdk.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadThread extends Thread {
    private DownloadTask task;
    /**
     * Volatile so that a false written by another thread is seen by the read loop and by the catch
     * block.
     */
    private volatile boolean shouldDownloading = true;
    /**
     * downloadedBytes starts at the temp file's length and grows with each write; the progress
     * timer reads both fields from its own thread.
     */
    long downloadedBytes, totalBytes;

    /**
     * Ten seconds in milliseconds, used as the connect and read timeouts in both run and
     * getTotalFileBytes.
     */
    private static int connectionTimeout = 10 * 1000;
    private static int readTimeout = 10 * 1000;

    public DownloadThread(DownloadTask downloadTask) {
        task = downloadTask;
    }

    public void setShouldDownloading(boolean shouldDownloading) {
        this.shouldDownloading = shouldDownloading;
    }

    public void run() {
        Timer timer = null;
        File saveFileObj = new File(task.getTaskInfo().getSaveFile());
        // A non-empty file already at the save path counts as a finished download, so nothing is
        // fetched.
        if (saveFileObj.exists() && saveFileObj.length() > 0) {
            task.notifyDownloadFinish();
            return;
        }
        saveFileObj.delete();

        File tempFileObj = new File(task.getTaskInfo().getSaveFile() + ".dat");
        if (!tempFileObj.exists()) {
            // The parent directory is cut at the last "/", and mkdir creates only that one level.
            String parentFolder = tempFileObj.getAbsolutePath().substring(0, tempFileObj.getAbsolutePath().lastIndexOf("/"));
            File parentFolderFile = new File(parentFolder);
            if (!parentFolderFile.exists()) {
                parentFolderFile.mkdir();
            }
        }
        try {
            tempFileObj.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed createNewFile is only logged; this existence check decides whether to stop with
        // an error.
        if (!tempFileObj.exists()) {
            task.notifyDownloadError("Cannot create save file");
            return;
        }

        // The temp file's length is the resume offset; for example, 4096 bytes already on disk
        // leads to a request for "bytes=4096-".
        downloadedBytes = tempFileObj.length();
        HttpClient httpclient = null;
        RandomAccessFile raf = null;
        try {
            // A stored total of zero or less (new rows hold -1) means unknown, so the size is
            // fetched and saved through updateContentLength.
            totalBytes = task.getTaskInfo().getTotalSize();
            if (totalBytes <= 0) {
                totalBytes = getTotalFileBytes(task.getTaskInfo().getUrl());
                if (totalBytes <= 0) {
                    task.notifyDownloadError("Cannot create save file");
                    return;
                } else {
                    task.updateContentLength(totalBytes);
                }
            }

            // A temp file longer than the expected total cannot be a prefix of it, so the file is
            // emptied and the download restarts at zero.
            if (downloadedBytes > totalBytes) {
                tempFileObj.delete();
                tempFileObj.deleteOnExit();
                try {
                    tempFileObj.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                downloadedBytes = 0;
            }
            // Missing bytes are downloaded; an exact match means the temp file is already complete
            // and is only renamed.
            if (downloadedBytes < totalBytes) {
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
                HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
                httpclient = new DefaultHttpClient(httpParams);
                HttpGet httpGet = new HttpGet(task.getTaskInfo().getUrl());
                httpGet.addHeader("Range", "bytes=" + downloadedBytes + "-");
                httpGet.addHeader("User-Agent", "NetFox");
                HttpResponse response = httpclient.execute(httpGet);
                BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
                raf = new RandomAccessFile(tempFileObj, "rw");
                // Writing continues at the resume offset so the bytes already saved stay in place.
                // A 200 means the server ignored the range and sends the whole file from byte 0.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    downloadedBytes = 0;
                }
                raf.seek(downloadedBytes);
                byte[] buffer = new byte[1024 * 10];
                // Fires at once and then every 2 seconds until it is cancelled after the loop or
                // in the catch block.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        task.notifyProgressChanged(downloadedBytes, totalBytes);
                    }
                }, new Date(), 2 * 1000);
                while (true) {
                    int bytesNum = bis.read(buffer);
                    // The stop flag is checked only after a read returns, so a stop takes effect
                    // after the current read finishes or times out.
                    if (bytesNum == -1 || !shouldDownloading) {
                        break;
                    }
                    raf.write(buffer, 0, bytesNum);
                    downloadedBytes += bytesNum;

                    // Receiving more than totalBytes ends the loop early, and the result is
                    // reported as "total size error".
                    if (downloadedBytes > totalBytes) {
                        break;
                    }
                }

                // Only an exact count is accepted. A short count from an early stream end or a
                // stop request is reported as canceled, and the temp file is kept for a later
                // resume.
                if (downloadedBytes == totalBytes) {
                    tempFileObj.renameTo(new File(task.getTaskInfo().getSaveFile()));
                    task.notifyDownloadFinish();
                } else if (downloadedBytes < totalBytes) {
                    task.notifyDownloadCanceled();
                } else {
                    task.notifyDownloadError("total size error");
                }
                timer.cancel();
            } else if (downloadedBytes == totalBytes) {
                tempFileObj.renameTo(new File(task.getTaskInfo().getSaveFile()));
                task.notifyDownloadFinish();
            } else {
                task.notifyDownloadError("total size error");
            }
        } catch (Exception e) {
            if (timer != null) {
                timer.cancel();
            }
            e.printStackTrace();
            // An exception raised after a stop request is reported as a cancel rather than an
            // error.
            if (shouldDownloading) {
                task.notifyDownloadError(e.toString());
            } else {
                task.notifyDownloadCanceled();
            }
        } finally {
            // Runs on every exit from the try, including the early return; errors while closing
            // are ignored.
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends a plain GET only to read its Content-Length, then aborts the request. The result is 0
     * on IOException, or -1 when the length is unknown; the caller treats both as failure.
     */
    private long getTotalFileBytes(String url) {
        HttpClient client = null;
        HttpGet httpGet = null;
        long length = 0;

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

        try {
            client = new DefaultHttpClient(httpParams);
            httpGet = new HttpGet(url);
            HttpResponse response = client.execute(httpGet);
            length = response.getEntity().getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (httpGet != null) {
                    // Aborting drops the connection so that the response body is not read.
                    httpGet.abort();
                }
            } catch (Exception ex) {
            }
            try {
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception ex) {
            }
        }
        return length;
    }

}
