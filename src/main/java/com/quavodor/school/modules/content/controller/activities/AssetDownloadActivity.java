/*
 * Downloads a zipped library of HTML puzzle templates into a puzzles_lib folder under the app's
 * external files directory, unpacks it there and then closes. Before closing, it opens
 * PuzzleWebViewActivity when a puzzleBundle extra was passed. onCreate prepares the folder, copies
 * puzzle_frame.html from the assets and starts the download. Progress, completion and errors
 * arrive through the FileDownloaderListener callbacks from a broadcast receiver registered in
 * onResume and unregistered in onStop. Any error shows a Retry button that restarts the download.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.download.FileDownloaderService;
import com.quavodor.school.application.downloader.FileDownloadReceiver;
import com.quavodor.school.application.downloader.data.UnzipFilesUtils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class AssetDownloadActivity extends BaseActivity implements FileDownloadReceiver.FileDownloaderListener {

    public static final int REQUEST_CODE_PUZZLE_LIB_DOWNLOAD = 2585;

    FileDownloadReceiver fileDownloadReceiver;
    private static final String PUZZLE_LIB_DOWNLOAD_URL =
            "https://www.learning-portal.example/img/study_content/html_templates/html_templates.zip";
    private ProgressBar progressBar;
    private TextView tv_progress;
    private Button btnAction;
    String sdCardPath;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("Download App Asset"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check avoids registering a second receiver when onResume runs again without an
        // onStop in between.
        if (fileDownloadReceiver == null) {
            fileDownloadReceiver = new FileDownloadReceiver(AssetDownloadActivity.this);
            registerReceiver(fileDownloadReceiver, new IntentFilter("com.quavodor.FILE_DOWNLOAD_RECEIVER"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fileDownloadReceiver != null) {
            unregisterReceiver(fileDownloadReceiver);
            fileDownloadReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_download);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        btnAction = findViewById(R.id.btnAction);
        initSdCard();

        // initSdCard may already have called finish, which does not stop this method, so the path
        // is checked again before downloading.
        if (sdCardPath != null) startDownloading();
    }

    public void onSkip(View v) {
        finish();
    }

    private void startDownloading() {
        FileDownloaderService.downloadFile(this, PUZZLE_LIB_DOWNLOAD_URL,
                (sdCardPath + "/puzzles_lib/html_templates.zip"),
                "html_templates.zip");

    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the screen then
     * closes. mkdir creates only the last folder, which is enough because the files directory
     * itself already exists. A failed asset copy is only logged and does not stop the download.
     */
    private void initSdCard() {
        File file = getExternalFilesDir(null);
        if(file != null)
        sdCardPath = file.getAbsolutePath();

        if (sdCardPath == null) {
            showLongToast("Something went wrong, check sd card");
            finish();
            return;
        }

        File fileDirectory = new File(sdCardPath + "/puzzles_lib/");
        boolean mkDirSuccess = true;
        if (!fileDirectory.exists()) {
            mkDirSuccess = fileDirectory.mkdir();
        }

        if (mkDirSuccess) {
            String path = fileDirectory.getAbsolutePath();
        }

        try {
            FileUtils.copyFileFromAsset(this, "puzzle/puzzle_frame.html", sdCardPath + "/puzzles_lib/puzzle_frame.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadCompleted(String filePath) {
        tv_progress.setText("Unzipping files...");
        unzipFile(filePath);
        // The stored download state for the URL is cleared whether or not unzipping succeeded.
        new StudyModuleManager().deleteLastDownloadedState(PUZZLE_LIB_DOWNLOAD_URL);
    }

    /**
     * unzips the downloaded zip file into the puzzle library folder
     *
     * @param filePath path of the downloaded zip file
     */
    private void unzipFile(String filePath) {
        try {
            UnzipFilesUtils.extractZipFiles(filePath, sdCardPath + "/puzzles_lib");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("Unzip", e.getMessage());
            // A failed extraction keeps the zip and offers Retry through onError instead of
            // finishing.
            onError("Unzipping failed");
            return;
        }
        tv_progress.setText("completed");
        // The zip is deleted only after a successful extraction.
        FileUtils.deleteFile(filePath);
        if (getIntent().getExtras() != null && getIntent().getExtras().getBundle("puzzleBundle") != null) {
            openActivity(PuzzleWebViewActivity.class, getIntent().getExtras().getBundle("puzzleBundle"));
        }
        finish();
    }

    @Override
    public void onError(String errorMessage) {
        tv_progress.setText(errorMessage);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText("Retry");
        // Setting a new listener replaces the old one, so repeated errors do not stack retries.
        // The button hides itself once a retry starts.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownloading();
                btnAction.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPreparingDownload(long downloadSize, long totalSize) {
        // A total of 0 would divide by zero, so the bar stays indeterminate until the size is
        // known.
        if (totalSize == 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            // Dividing both sizes by the same megabyte factor cancels out, leaving downloaded
            // times 100 over total. For example, 5 MB of 20 MB gives 500 / 20 = 25 percent.
            progressBar.setProgress((int) ((downloadSize / 1048576f * 100f) / (totalSize / 1048576f)));
        }
    }

    @Override
    public void onProgress(long downloadSize, long totalSize, String percentage) {
        tv_progress.setText("Downloading Support Puzzle Library...");
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        // Uses the same percentage formula as onPreparingDownload; the percentage string passed in
        // is not used for the bar.
        progressBar.setProgress((int) ((downloadSize / 1048576f * 100f) / (totalSize / 1048576f)));
    }
}
