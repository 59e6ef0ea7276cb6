/*
 * Downloads a file over HTTP into a local path on an IntentService worker thread, resuming from
 * the byte count stored for its URL in a DownloadState row. It reports progress through broadcasts
 * and a notification whose id is the URL's hash code. Callers use downloadFile, which packs URL,
 * path and title into a start intent. onHandleIntent sends start and retry intents to
 * makeDownloadRequest, and cancel intents to dismissing the notification. makeDownloadRequest
 * moves the stored row through PREPARING, DOWNLOADING and then COMPLETED or ERROR, saving it at
 * each step so a later retry can continue where the bytes on disk end.
 */
package com.quavodor.school.application.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.j256.ormlite.stmt.DeleteBuilder;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.downloader.FileDownloadReceiver;
import com.quavodor.school.application.downloader.data.DownloadState;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.model.parser.SolutionParser;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FileDownloaderService extends IntentService {
    /**
     * Each read moves at most this many bytes from the response into the file.
     */
    private final int BUFFER_SIZE = 1024;
    /**
     * getSpeedMessage divides this by 1000 as a long, so 5000 gives a 5 second divisor; a value
     * under 1000 would make that divisor zero.
     */
    private final long PUBLISH_PROGRESS_INTERVAL = 5000; // milliSec

    /**
     * Starts at 0, so the first progress check of the first download on this instance passes at
     * once.
     */
    private long lastProgressPublishTime = 0;
    /**
     * Byte count at the last speed sample; makeDownloadRequest resets it to the resume offset
     * before its read loop, so each sample measures only the bytes read since the previous one.
     */
    private long lastDownloadedBytes = 0;

    /**
     * The system creates the service through this constructor; the name is given to the
     * IntentService worker thread.
     */
    public FileDownloaderService() {
        this("FileDownloaderService");
    }

    public FileDownloaderService(String name) {
        super(name);
    }

    /**
     * The extra keys set here must match the ones onHandleIntent reads and the ones the retry
     * intent in publishErrorOnNotification writes. The call only queues work; intents are handled
     * one at a time on the worker thread, in the order they arrive.
     */
    public static void downloadFile(Context context, String downloadUrl, String outputFilePath, String title) {
        Intent startServiceIntent = new Intent(context, FileDownloaderService.class);
        startServiceIntent.setAction(FileDownloaderService.ACTION.START_DOWNLOAD_ACTION);
        startServiceIntent.putExtra("downloadUrl", downloadUrl);
        startServiceIntent.putExtra("outputFilePath", outputFilePath);
        startServiceIntent.putExtra("notificationTitle", title);
        context.startService(startServiceIntent);
    }

    /**
     * Downloads the offline package of a subject for the current profile's board and grade into
     * the app's own storage, under FileManager's name for it (FileManager.getDirectoriesName
     * names a folder only on a storage that already holds the offline folder).
     */
    public void downloadSubject(Context context, int subjectId) throws IOException {
        // Records the subject with the current profile's grade and board before the download is
        // queued; a null profile would throw here.
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        OfflineUtils.putOfflineData(subjectId, -1, -1, profileData.getGradeId(), profileData.getBoardId(), "", -1, -1);
        // For subject 12 this gives the file "subject_12mn_offline.zip" in the app-specific
        // external files directory.
        String outputFilePath = new File(context.getExternalFilesDir(null), "subject_" + subjectId + "mn_offline.zip").getPath();
        // Returns as soon as the intent is queued, before any byte is downloaded.
        downloadFile(context, new SolutionParser().getDownloadURL(subjectId), outputFilePath, "Downloading Subject");
    }

    /**
     * Forgets the stored progress of a URL, so its next download starts from the first byte.
     */
    public static void deleteDownloadState(String downloadUrl) throws SQLException {
        // Removes every row whose downloadUrl equals this URL; the next download of it gets a
        // fresh row from getDownloadState.
        DeleteBuilder<DownloadState, Integer> deleteBuilder = QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().deleteBuilder();
        deleteBuilder.where().eq("downloadUrl", downloadUrl);
        deleteBuilder.delete();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Start and retry take the same path, so a retry resumes from the byte count stored for
        // the URL.
        if (intent.getAction().equals(ACTION.START_DOWNLOAD_ACTION) || intent.getAction().equals(ACTION.RETRY_ACTION)) {
            makeDownloadRequest(intent.getStringExtra("downloadUrl"), intent.getStringExtra("outputFilePath"), intent.getStringExtra("notificationTitle"));
        } else if (intent.getAction().equals(ACTION.CANCEL_ACTION)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String cancelDownloadUrl = intent.getStringExtra("downloadUrl");
            // Uses the same id the progress and error notifications were posted with; only the
            // notification is removed, the stored DownloadState is kept, so a later start still
            // resumes.
            notificationManager.cancel(cancelDownloadUrl.hashCode());
        }
    }

    private void makeDownloadRequest(String downloadUrl, String outputFilePath, String title) {
        RandomAccessFile targetDownloadFile = null;
        long downloadedBytesSoFar = 0;
        HttpContext context = new BasicHttpContext();
        // Sends the cookies held in the application's cookie store with the download request.
        context.setAttribute(
                org.apache.http.client.protocol.ClientContext.COOKIE_STORE,
                QuavodorApplication.getInstance().cookieStore
        );
        HttpGet httpGet = new HttpGet(downloadUrl);
        HttpResponse response = null;
        DefaultHttpClient defaultHttpClient = QuavodorApplication.getInstance().getDefaultHttpClient();
        NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(FileDownloaderService.this);
        builder
                .setContentTitle(title)
                .setContentText("Downloading...")
                .setSmallIcon(R.drawable.ic_cloud_download_white_24dp);
        BufferedInputStream inputStream = null;
        long totalBytes = 0;
        // Loads the stored row for this URL or creates one, so counts from an earlier partial
        // attempt carry over into this one.
        DownloadState downloadState = getDownloadState(downloadUrl);
        downloadedBytesSoFar = downloadState.getDownloadedBytesSoFar();
        totalBytes = downloadState.getTotalBytes();

        // Posted before the request so the notification shows at once; with a total of 0 the bar
        // is indeterminate.
        publishDownloadPercentToNotification(downloadUrl, downloadedBytesSoFar, totalBytes, notificationManager, builder, "");
        onPreparingDownload(downloadedBytesSoFar, totalBytes);
        // The path is saved while PREPARING so that an error notification's retry intent can carry
        // it even when the request itself fails.
        downloadState.setDownloadFilePath(outputFilePath);
        downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
        updateDownloadState(downloadState);
        if (downloadedBytesSoFar > 0) {
            // With 3000000 bytes already stored this sends "bytes=3000000-", asking the server
            // only for the rest.
            httpGet.setHeader("Range", "bytes=" + downloadedBytesSoFar + "-");
        }
        try {
            File newFileName = new File(outputFilePath);
            long freeBytesAvailable = newFileName.getParentFile().getFreeSpace();
            response = defaultHttpClient.execute(httpGet, context);
            // Any status outside 200 to 299 is an error, e.g. 404 / 100 = 4; the stored offset is
            // kept unchanged so a retry asks for the same range.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                String errorMessage = "Downloading failed, http response code : " + response.getStatusLine().getStatusCode();
                onError(errorMessage);
                downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
                downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
                updateDownloadState(downloadState);

                publishErrorOnNotification(downloadState, errorMessage, notificationManager, builder, title);
                return;
            } else {
                // Only 206 Partial Content shows the Range header was honoured; any other 2xx code
                // after a ranged request is treated as a full body.
                if (downloadedBytesSoFar > 0 && response.getStatusLine().getStatusCode() != 206) {
                    // The server sent the whole file, so it is written again from its start.
                    downloadedBytesSoFar = 0;
                }
                // A stored total is kept on resume, since a 206 response's Content-Length covers
                // only the remaining part; when no total is stored, an unknown length of -1 is
                // clamped to 0.
                if (totalBytes <= 0) {
                    totalBytes = Math.max(response.getEntity().getContentLength(), 0);
                }
                // Example: total 500 MB, 100 MB done, 350 MB free gives 400 >= 350, so it fails
                // with "50 MB more space required"; a shortfall under 1 MB reads as 0 MB because
                // of integer division.
                if (totalBytes - downloadedBytesSoFar >= freeBytesAvailable) {
                    long moreReq = (totalBytes - downloadedBytesSoFar - freeBytesAvailable) / (1024 * 1024);
                    String errorMessage = "No enough storage. " + moreReq + " MB more space required";
                    onError(errorMessage);
                    downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
                    downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
                    updateDownloadState(downloadState);

                    publishErrorOnNotification(downloadState, errorMessage, notificationManager, builder, title);
                    return;
                } else {
                    inputStream = new BufferedInputStream(response.getEntity().getContent());
                }
            }

            // Mode "rw" creates the file if it is missing and keeps its existing bytes; seeking to
            // the offset makes new bytes follow the ones already written, or start at byte 0 after
            // the reset above.
            targetDownloadFile = new RandomAccessFile(outputFilePath, "rw");
            targetDownloadFile.seek(downloadedBytesSoFar);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength = 0;
            // Saved before the first read, so a failure on that read still leaves the offset and
            // total on record.
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
            downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
            downloadState.setTotalBytes(totalBytes);
            updateDownloadState(downloadState);
            String msg = "";
            // Starts the speed baseline at the resume offset, so the first sample does not count
            // bytes from earlier attempts.
            lastDownloadedBytes = downloadedBytesSoFar;
            while ((readLength = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                // writing downloaded bytes to the file
                targetDownloadFile.write(buffer, 0, readLength);
                downloadedBytesSoFar += readLength;
                // Throttles broadcasts, notification updates and database writes to at most one
                // per interval.
                if (isTimeSuitableToPublishProgress()) {
                    msg = getSpeedMessage(downloadedBytesSoFar, totalBytes);
                    onProgress(downloadedBytesSoFar, totalBytes, msg);
                    publishDownloadPercentToNotification(downloadUrl, downloadedBytesSoFar, totalBytes, notificationManager, builder, msg);
                    downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
                    downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
                    updateDownloadState(downloadState);
                }
            }
            // Reached only when the stream reports end of data.
            onDownloadCompleted(outputFilePath);
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
            downloadState.setDownloadFilePath(outputFilePath);
            updateDownloadState(downloadState);

            builder
                    .setContentText("Download complete")
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.ic_cloud_done_white_24dp)
                    .setAutoCancel(true);
            // The same id replaces the progress notification; auto-cancel lets a tap dismiss it.
            notificationManager.notify(downloadUrl.hashCode(), builder.build());
        } catch (Exception e) {
            //If download fail then keep the progress as it is and update download status to ERROR state
            onError(e.getMessage());
            // Catches network, disk and runtime failures alike; downloadedBytesSoFar counts only
            // bytes already written, so the saved offset matches the file and a retry continues
            // from it.
            publishErrorOnNotification(downloadState, e.getMessage(), notificationManager, builder, title);
            // updating error status and it also stored how many bytes were successfully downloaded.
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
            downloadState.setDownloadedBytesSoFar(downloadedBytesSoFar);
            updateDownloadState(downloadState);
            e.printStackTrace();
        } finally {
            // Close errors are ignored because the outcome has already been saved and published.
            if (targetDownloadFile != null) {
                try {
                    targetDownloadFile.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Divides by the fixed interval, not the measured time. Example: 2560000 bytes since the last
     * sample is 2500 KB over 5 s, giving 500 " Kbps "; with 30720000 bytes left, 30720000 / 500 /
     * 1024 = 60 s, shown as "1 minute(s)".
     */
    private String getSpeedMessage(long downloadedBytes, long totalBytes) {
        float downloadSpeed = ((downloadedBytes - lastDownloadedBytes)/1024f)/(PUBLISH_PROGRESS_INTERVAL/1000); // downloading speed per second
        lastDownloadedBytes = downloadedBytes;
        int speed = (int) downloadSpeed;
        // If no bytes arrived since the last sample the speed is 0, the float division gives
        // infinity, and the int cast yields Integer.MAX_VALUE, which falls in the weeks branch.
        int timeToDownload = (int) ((totalBytes - downloadedBytes) /downloadSpeed/1024);
        String speedUnit;
        String unit;
        // Example: 1536 becomes 1 after integer division and is shown with " Mbps ".
        if(speed > 1024){
            speed = speed / 1024;
            speedUnit = " Mbps ";
        }else{
            speedUnit = " Kbps ";
        }
        // Each branch picks the largest unit that fits, e.g. 7199 s / 3600 = 1 hour(s), 90 s / 60
        // = 1 minute(s).
        if(timeToDownload >= 60 && timeToDownload < 3600){
            timeToDownload = Math.round(timeToDownload / 60);
            unit = " minute(s)";
        }else if(timeToDownload >= 3600 && timeToDownload < 24*3600){
            timeToDownload = Math.round(timeToDownload / 3600);
            unit = " hour(s)";
        }else if(timeToDownload >= 24*3600 && timeToDownload < 7*24*3600){
            timeToDownload = Math.round(timeToDownload / (24*3600));
            unit = " day(s)";
        }else if(timeToDownload >= 7*24*3600){
            timeToDownload = Math.round(timeToDownload / (7*24*3600));
            unit = " week(s)";
        }else{
            unit = " second(s)";
        }

        return speed + speedUnit + "ETA " + timeToDownload + unit;
    }

    /**
     * Returns the first matching row, or a new row holding only the URL; database errors are only
     * logged, so the caller always gets an object even if it was never saved.
     */
    private DownloadState getDownloadState(String url) {
        DownloadState downloadState = null;
        try {
            List<DownloadState> states = QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().queryForEq("downloadUrl", url);
            if (states != null && states.size() > 0) {
                downloadState = states.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (downloadState == null) {
            downloadState = new DownloadState();
            downloadState.setDownloadUrl(url);
            try {
                QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().create(downloadState);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return downloadState;
    }

    /**
     * createOrUpdate inserts or updates the row; on failure the error is only logged and the
     * download carries on with the stored state out of date.
     */
    private void updateDownloadState(DownloadState downloadState) {
        try {
            QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().createOrUpdate(downloadState);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void publishDownloadPercentToNotification(String downloadUrl, long downloadedBytesSoFar, long totalBytes, NotificationManager notificationManager, NotificationCompat.Builder builder, String msg) {
        // Example: 25 MB of 100 MB gives progress 25 and text "25 MB / 100 MB " plus the speed
        // message; MB values are truncated to whole numbers.
        if (totalBytes != 0) {
            int progress = (int) ((downloadedBytesSoFar * 100) / totalBytes);
            builder.setProgress(100, progress, false);
            builder.setContentText(((int) ((float) downloadedBytesSoFar / (1024*1024)) + " MB / " + ((int) ((float) totalBytes / (1024*1024))) + " MB "+ msg));
        } else {
            // Without a known total the bar is indeterminate and the text from the last call
            // stays.
            builder.setProgress(100, 0, true);
        }
        // Not ongoing, so the user can swipe the notification away while the download runs.
        builder.setOngoing(false);
        notificationManager.notify(downloadUrl.hashCode(), builder.build());
    }

    /**
     * Reuses the builder from makeDownloadRequest, so the title stays. Retry and cancel pending
     * intents share the URL hash as request code but differ in action, so they stay distinct;
     * FLAG_CANCEL_CURRENT swaps any earlier one for a fresh one with current extras.
     */
    private void publishErrorOnNotification(DownloadState downloadState, String message, NotificationManager notificationManager, NotificationCompat.Builder builder, String title) {
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_warning_white_24dp);
        Intent retryIntent = new Intent(FileDownloaderService.this, FileDownloaderService.class);
        retryIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
        retryIntent.putExtra("outputFilePath", downloadState.getDownloadFilePath());
        retryIntent.putExtra("notificationTitle", title);
        retryIntent.setAction(FileDownloaderService.ACTION.RETRY_ACTION);
        PendingIntent retryPendingIntent = PendingIntent
                .getService(FileDownloaderService.this, downloadState.getDownloadUrl().hashCode(), retryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_refresh_white_24dp, "Retry", retryPendingIntent);

        Intent cancelIntent = new Intent(FileDownloaderService.this, FileDownloaderService.class);
        cancelIntent.setAction(FileDownloaderService.ACTION.CANCEL_ACTION);
        cancelIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
        PendingIntent cancelPendingIntent = PendingIntent
                .getService(FileDownloaderService.this, downloadState.getDownloadUrl().hashCode(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_close_white_24dp, "Cancel", cancelPendingIntent);
        // Hides the progress bar left by earlier progress updates.
        builder.setProgress(0, 0, false);
        builder.setOngoing(false);
        notificationManager.notify(downloadState.getDownloadUrl().hashCode(), builder.build());
    }

    /**
     * Function will called on each download completion.
     *
     * @param filePath
     */
    private void onDownloadCompleted(String filePath) {
        // The "FILE_PATH" key is what readers of this broadcast get the finished file's path from.
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
        intent.putExtra("FILE_PATH", filePath);
        sendBroadcast(intent);
    }

    /**
     * Function will be called on each progress of download
     *
     * @param so_far_downloaded_size
     * @param total_size
     * @param msg
     */
    private void onProgress(long so_far_downloaded_size, long total_size, String msg) {
        // Both sizes are sent as longs under these keys, with the speed text built by
        // getSpeedMessage.
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
        intent.putExtra("FILE_SO_FAR_DOWNLOADED_SIZE", so_far_downloaded_size);
        intent.putExtra("FILE_TOTAL_SIZE", total_size);
        intent.putExtra("DOWNLOADING_SPEED_MESSAGE", msg);
        sendBroadcast(intent);
    }

    /**
     * Function will be called when a download fails
     *
     * @param errorMsg error Msg
     */
    private void onError(String errorMsg) {
        // The message may be null when it comes from an exception that has none.
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
        intent.putExtra("ERROR_MESSAGE", errorMsg);
        sendBroadcast(intent);
    }

    /**
     * Function will be called while preparing for particular download.
     *
     * @param sofarDownloadingSize
     * @param totalDownloadingSize
     */
    private void onPreparingDownload(long sofarDownloadingSize, long totalDownloadingSize) {
        // Sends the stored counts before the request, so listeners see the resume point of a
        // retried download.
        Intent intent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
        intent.putExtra("FILE_SO_FAR_DOWNLOADED_SIZE", sofarDownloadingSize);
        intent.putExtra("FILE_TOTAL_SIZE", totalDownloadingSize);
        sendBroadcast(intent);
    }

    /**
     * The comparison is strict, so exactly 5000 ms since the last publication does not yet
     * qualify.
     */
    private synchronized boolean isTimeSuitableToPublishProgress() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastProgressPublishTime > PUBLISH_PROGRESS_INTERVAL) {
            //If last published time and current time interval is > 5 sec
            lastProgressPublishTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Stored in DownloadState and passed to FileDownloadReceiver.getIntent to label each
     * broadcast; the values follow the order of a download's life.
     */
    public interface FILE_DOWNLOAD_LIFE_CYCLE_STATE {
        public static final int PREPARING = 0;
        public static final int DOWNLOADING = 1;
        public static final int ERROR = 2;
        public static final int COMPLETED = 3;
    }

    /**
     * Start and retry are handled the same way; cancel only removes the notification.
     */
    public interface ACTION {
        public static final String START_DOWNLOAD_ACTION = "com.quavodor.action.START_DOWNLOAD";
        public static final String RETRY_ACTION = "com.quavodor.action.RETRY_DOWNLOAD";
        public static final String CANCEL_ACTION = "com.quavodor.action.CANCEL_DOWNLOAD";
    }
}
