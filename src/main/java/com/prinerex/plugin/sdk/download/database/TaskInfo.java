/*
 * Holds one download task's row values plus two in-memory flags, isDownloading and isWaitDownload,
 * which have no database column. Equality and hashing use only taskId, url and saveFile, so
 * progress, sizes and flags never affect lookups in hashed collections. url and saveFile must be
 * non-null on the receiver before equals or hashCode is called.
 */
package com.prinerex.plugin.sdk.download.database;

public class TaskInfo {
    private long taskId;
    private String url;
    private String saveFile;
    private long downloadedSize;
    private long totalSize;
    /**
     * Filled from the status column and true only when that column holds 1.
     */
    private boolean hasDownloaded;
    /**
     * Set only by callers; getAllTask leaves it false.
     */
    private boolean isDownloading;
    private boolean isWaitDownload;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isHasDownloaded() {
        return hasDownloaded;
    }

    public void setHasDownloaded(boolean hasDownloaded) {
        this.hasDownloaded = hasDownloaded;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isWaitDownload() {
        return isWaitDownload;
    }

    public void setWaitDownload(boolean isWaitDownload) {
        this.isWaitDownload = isWaitDownload;
    }

    @Override
    public boolean equals(Object o) {
        // Starts true so that the same reference is equal; otherwise the class, taskId, saveFile
        // and url must all match.
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                TaskInfo taskInfo = (TaskInfo) o;

                if (taskId != taskInfo.taskId) {
                    result = false;
                } else if (!saveFile.equals(taskInfo.saveFile)) {
                    result = false;
                } else if (!url.equals(taskInfo.url)) {
                    result = false;
                }
            }

        }

        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, then mixes in url
        // and saveFile with the multiplier 31.
        int result = (int) (taskId ^ (taskId >>> 32));
        result = 31 * result + url.hashCode();
        result = 31 * result + saveFile.hashCode();

        return result;
    }
}
