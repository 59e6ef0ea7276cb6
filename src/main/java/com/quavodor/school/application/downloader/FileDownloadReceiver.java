/*
 * Turns download broadcasts back into listener calls. getIntent builds an intent that carries the
 * action and one lifecycle state. onReceive switches on that state and calls the matching
 * FileDownloaderListener method, passing along the size, speed text, file path or error message
 * extras it reads by the key names shown.
 */
package com.quavodor.school.application.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.school.application.download.FileDownloaderService;

/**
 * Receives the progress broadcasts of FileDownloaderService and hands them to a listener.
 */
public class FileDownloadReceiver extends BroadcastReceiver {

    /**
     * This action must match the intent filter the receiver is registered with, and onReceive also
     * checks it and ignores any other action.
     */
    public static final String ACTION_FILE_DOWNLOAD = "com.quavodor.FILE_DOWNLOAD_RECEIVER";
    private static final String EXTRA_DOWNLOAD_STATE = "DOWNLOAD_STATE";

    private final FileDownloaderListener listener;

    public FileDownloadReceiver(FileDownloaderListener listener) {
        this.listener = listener;
    }

    /**
     * A broadcast intent for one FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE value.
     */
    public static Intent getIntent(int downloadState) {
        Intent intent = new Intent(ACTION_FILE_DOWNLOAD);
        intent.putExtra(EXTRA_DOWNLOAD_STATE, downloadState);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener there is nothing to notify, so the intent is dropped.
        if (listener == null || !ACTION_FILE_DOWNLOAD.equals(intent.getAction())) {
            return;
        }
        // An intent without the state extra reads as -1, which matches no case and falls to the
        // default branch. Missing size extras read as 0 and missing text extras as null.
        switch (intent.getIntExtra(EXTRA_DOWNLOAD_STATE, -1)) {
            case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING:
                listener.onPreparingDownload(intent.getLongExtra("FILE_SO_FAR_DOWNLOADED_SIZE", 0),
                        intent.getLongExtra("FILE_TOTAL_SIZE", 0));
                break;
            case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING:
                listener.onProgress(intent.getLongExtra("FILE_SO_FAR_DOWNLOADED_SIZE", 0),
                        intent.getLongExtra("FILE_TOTAL_SIZE", 0),
                        intent.getStringExtra("DOWNLOADING_SPEED_MESSAGE"));
                break;
            case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED:
                listener.onDownloadCompleted(intent.getStringExtra("FILE_PATH"));
                break;
            case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR:
                listener.onError(intent.getStringExtra("ERROR_MESSAGE"));
                break;
            default:
                break;
        }
    }

    /**
     * There is one method for each lifecycle state. PREPARING and DOWNLOADING both carry bytes so
     * far and total bytes, and only DOWNLOADING adds the speed message.
     */
    public interface FileDownloaderListener {
        void onPreparingDownload(long downloadedBytesSoFar, long totalBytes);

        void onProgress(long downloadedBytesSoFar, long totalBytes, String message);

        void onDownloadCompleted(String filePath);

        void onError(String errorMessage);
    }
}
