/*
 * An ORMLite row that records one download's URL, target file, lifecycle state and byte counts;
 * the no-argument constructor lets ORMLite build rows when it reads them.
 */
package com.quavodor.school.application.downloader.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored progress of one download, looked up by its URL, so an interrupted download can resume.
 * The state is one of FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.
 */
@DatabaseTable(tableName = "DownloadState")
public class DownloadState {

    /**
     * The database generates this on insert, so a new row is saved with it unset.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Indexed because rows are found by URL, not by id.
     */
    @DatabaseField(index = true)
    private String downloadUrl;

    @DatabaseField
    private String downloadFilePath;

    @DatabaseField
    private int downloadState;

    /**
     * Together with totalBytes this records how far a download got; both stay 0 for a row that has
     * not recorded any progress.
     */
    @DatabaseField
    private long downloadedBytesSoFar;

    @DatabaseField
    private long totalBytes;

    public DownloadState() {
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getDownloadedBytesSoFar() {
        return downloadedBytesSoFar;
    }

    public void setDownloadedBytesSoFar(long downloadedBytesSoFar) {
        this.downloadedBytesSoFar = downloadedBytesSoFar;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
