/*
 * Drives the library download end to end. Each test prepares a DownloadState row for the one URL
 * and starts the download either from the app or from AssetDownloadActivity. It then runs the
 * captured service intent synchronously and checks the broadcasts, the screen's progress bar and
 * text, the unzipped files, the kept row and the notification. The first test truncates a finished
 * download to 100 bytes and checks that the retry resumes from there. The second keeps a byte
 * count past the server's file, so the resumed request fails.
 */
package com.quavodor.school.application.download;

import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.downloader.FileDownloadReceiver;
import com.quavodor.school.application.downloader.data.DownloadState;
import com.quavodor.school.modules.content.controller.activities.AssetDownloadActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServerRule;

/** The puzzle library download: FileDownloaderService with its FileDownloadReceiver and kept DownloadState. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The rule is shared by every test in the class, and the tests call server.reset() before they
     * use it.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    private static final String URL = "https://www.learning-portal.example/img/study_content/html_templates/html_templates.zip";

    /**
     * The DAO is looked up again on each call because each test runs against its own application
     * instance and database helper.
     */
    private static Dao<DownloadState, Integer> states() throws Exception {
        return QuavodorApplication.getInstance().getHelper().getDownloadStatesDao();
    }

    /** Runs the service intent that the app last started, as Android runs an IntentService. */
    private static void runStartedService(Context from) {
        // Robolectric only records startService calls. Nothing runs until the recorded intent is
        // taken here and handed to a service built for it.
        Intent intent = shadowOf((Application) from.getApplicationContext()).getNextStartedService();
        // handleIntent runs onHandleIntent on the test thread, so the whole download, including
        // its broadcasts, has happened by the time this returns.
        Robolectric.buildIntentService(FileDownloaderService.class, intent).create().handleIntent();
        // Runs what the service posted to the main thread, such as broadcast deliveries, so the
        // receiver and the screen have updated before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void keepState(String path, long bytes, long total) throws Exception {
        // Deleting any existing row for the URL leaves exactly one, so queryForEq(...).get(0)
        // later reads the row written here.
        states().delete(states().queryForEq("downloadUrl", URL));
        DownloadState state = new DownloadState();
        state.setDownloadUrl(URL);
        state.setDownloadFilePath(path);
        state.setDownloadedBytesSoFar(bytes);
        state.setTotalBytes(total);
        state.setDownloadState(FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
        states().create(state);
    }

    @Test
    public void interruptedDownloadResumesFromTheKeptBytesAndUnzips() throws Exception {
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "puzzles_lib");
        dir.mkdirs();
        String path = new File(dir, "html_templates.zip").getAbsolutePath();
        // A first attempt, with no screen open, downloads the whole file and keeps its size.
        FileDownloaderService.downloadFile(app, URL, path, "html_templates.zip");
        runStartedService(app);
        long total = new File(path).length();
        assertEquals(total, states().queryForEq("downloadUrl", URL).get(0).getTotalBytes());

        // Say the connection broke after 100 bytes: the file holds them and the state keeps the count.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Truncating to 100 bytes makes the file on disk agree with the count that keepState
            // records next.
            file.setLength(100);
        }
        keepState(path, 100, total);

        // The puzzle screen retries, asks for the rest only, and unzips the library.
        shadowOf(app).clearBroadcastIntents();
        // setup takes the screen through create, start and resume, and the screen starts the
        // service on its own; the screen's application context supplies the recorded intent.
        ActivityController<AssetDownloadActivity> screen = Robolectric.buildActivity(AssetDownloadActivity.class).setup();
        runStartedService(screen.get());
        // FileDownloadReceiver heard the kept bytes, then the progress past them, then the end.
        List<Intent> heard = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (FileDownloadReceiver.ACTION_FILE_DOWNLOAD.equals(sent.getAction())) heard.add(sent);
        // Three broadcasts: the first reports the 100 kept bytes, the second reports progress past
        // them together with the total, and the third reports the end.
        assertEquals(3, heard.size());
        assertEquals(100, heard.get(0).getLongExtra("FILE_SO_FAR_DOWNLOADED_SIZE", 0));
        long reported = heard.get(1).getLongExtra("FILE_SO_FAR_DOWNLOADED_SIZE", 0);
        assertTrue(reported > 100 && heard.get(1).getLongExtra("FILE_TOTAL_SIZE", 0) == total);
        // The expected progress is (reported MiB × 100) / (total MiB), cast to int. For example,
        // 500 bytes reported of 1000 gives ((500/1048576)×100)/(1000/1048576) = 50, because the
        // MiB factors cancel apart from float rounding.
        assertEquals((int) ((reported / 1048576f * 100f) / (total / 1048576f)), ((ProgressBar) screen.get().findViewById(R.id.progressBar)).getProgress());
        assertEquals("completed", ((TextView) screen.get().findViewById(R.id.tv_progress)).getText().toString());
        assertTrue(screen.get().isFinishing());
        // The library unzips into the same puzzles_lib directory as the zip, and one extracted
        // file is compared byte for byte as UTF-8.
        assertEquals("function load(data){document.getElementById('puzzle').textContent=data.title;}",
                new String(Files.readAllBytes(new File(dir, "js/puzzle.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "quiz.html").exists());
        // After a successful unzip, both the zip file and its kept row are gone.
        assertFalse(new File(path).exists());
        assertTrue(states().queryForEq("downloadUrl", URL).isEmpty());
    }

    @Test
    public void failedDownloadOffersRetryAndCancelRemovesItsNotification() throws Exception {
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        String path = new File(app.getExternalFilesDir(null), "puzzles_lib/html_templates.zip").getAbsolutePath();
        // The kept count lies past the end of the file the server now holds.
        keepState(path, 1000000, 2000000);
        ActivityController<AssetDownloadActivity> screen = Robolectric.buildActivity(AssetDownloadActivity.class).setup();
        runStartedService(screen.get());
        // 50 comes from (1000000/1048576×100)/(2000000/1048576): the screen shows the kept
        // progress even though the resume then fails.
        assertEquals(50, ((ProgressBar) screen.get().findViewById(R.id.progressBar)).getProgress());
        // HTTP 416 (Range Not Satisfiable) is the reply to a byte range that starts past the end
        // of the server's file.
        assertEquals("Downloading failed, http response code : 416",
                ((TextView) screen.get().findViewById(R.id.tv_progress)).getText().toString());
        Button retry = screen.get().findViewById(R.id.btnAction);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Retry", retry.getText().toString());
        // The failed resume leaves the kept count at 1000000, so a later retry asks for the same
        // range again.
        assertEquals(1000000, states().queryForEq("downloadUrl", URL).get(0).getDownloadedBytesSoFar());
        // Skip closes the screen, but the download's notification stays up with its actions.
        screen.get().findViewById(R.id.btnSkip).performClick();
        assertTrue(screen.get().isFinishing());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the URL's hashCode(), and its second action, at index 1, is
        // Cancel.
        Notification shown = shadowOf(notifications).getNotification(URL.hashCode());
        assertEquals("Cancel", shown.actions[1].title.toString());
        // getSavedIntent recovers the intent inside the action's PendingIntent; running it through
        // the service, as a tap would, clears the notification.
        Intent cancel = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(FileDownloaderService.class, cancel).create().handleIntent();
        assertNull(shadowOf(notifications).getNotification(URL.hashCode()));
    }
}
