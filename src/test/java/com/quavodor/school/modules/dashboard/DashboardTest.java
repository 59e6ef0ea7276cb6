/*
 * Robolectric tests of the home screen's study and feed tabs. Each test signs in, runs the loading
 * screen, and checks results both in the views and in the tables of a shared server rule. home and
 * studyTab build the home screen and open the study tab, waiting for given texts. card, withText
 * and likedBy then locate rows, views and server data. The download test runs the started
 * IntentService by hand and reads the notification it posted. The live-class test inserts classes
 * at times relative to now, formatted in the Asia/Calcutta zone. The server is reset after each
 * test.
 */
package com.quavodor.school.modules.dashboard;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.AppTestSupport;
import com.quavodor.school.R;
import com.quavodor.school.application.download.FileDownloaderService;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.content.ChapterQuestionsTest;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestScreenActivity;
import com.quavodor.school.modules.olympiad.TestConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

/**
 * Unchecked casts are needed where server table values are read back as lists, as in likedBy.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DashboardTest {

    /**
     * A single server serves all tests in the class, which is why reseed must reset it after each
     * one.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @After
    public void reseed() throws Exception {
        server.reset();
    }

    /** Signs in and loads the courses and subjects as the app does after sign-in, on to the home screen. */
    private static BottomTabParentActivity home() throws Exception {
        // After sign-in the loading screen syncs courses and subjects and then starts the home
        // screen. start builds the home screen from that intent.
        signIn();
        NewPostAuthActivity loading = Robolectric.buildActivity(NewPostAuthActivity.class).setup().get();
        return AppTestSupport.start(nextStarted(loading));
    }

    /** Signs in, opens the study tab and waits until its list shows each of the given texts. */
    private static BottomTabParentActivity studyTab(String... shown) throws Exception {
        BottomTabParentActivity home = home();
        // Position 4 of the bottom bar is the study tab.
        home.getBottomNavTab().getViewAtPosition(4).performClick();
        View screen = home.getWindow().getDecorView();
        // texts(screen) is evaluated again on every check, so each given text is matched against
        // the current screen. Requiring the dashboard fragment separates the study tab from other
        // tabs that may show the same text.
        waitUntil(() -> home.getDashboardFragment() != null && Arrays.stream(shown).allMatch(texts(screen)::contains));
        return home;
    }

    @Test
    public void studyTabListsTopVideosAndOtherStudentsQuestions() throws Exception {
        // The ask-and-answer tab lists questions too: wait for the study tab's own list.
        BottomTabParentActivity home = studyTab("Popular Videos", "Why does the smell of hot food reach us from far away?");
        View screen = home.getWindow().getDecorView();
        String shown = texts(screen);
        // Only the study tab's own list is read here, after waiting on a question from that list.
        assertTrue(shown, shown.contains("How do we find the zeroes of the polynomial x squared minus 5x plus 6?"));
        // The "\nMath\n" match requires a text that is exactly Math, not one that only contains
        // it.
        assertTrue(shown, shown.contains("Science") && shown.contains("\nMath\n"));

        // The study tab's mode switch rebuilt the bar with Ask n Ans selected; one tap still opens its questions.
        home.getBottomNavTab().getViewAtPosition(0).performClick();
        // The dashboard fragment becomes null once the study tab has been left for the questions
        // tab.
        waitUntil(() -> home.getDashboardFragment() == null && texts(screen).contains("What is the difference between a compound and a mixture?"));
    }

    @Test
    public void feedTabShowsOwnFriendsAndSchoolmatesPostsAndTakesALike() throws Exception {
        BottomTabParentActivity home = home();
        // Position 5 of the bottom bar is the feed tab.
        home.getBottomNavTab().getViewAtPosition(5).performClick();
        View screen = home.getWindow().getDecorView();
        waitUntil(() -> home.getFeedFragment() != null && texts(screen).contains("Library opens at 8 from Monday."));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Our class won the quiz today!") && shown.contains("Lost a blue water bottle near the lab."));
        // A post from a non-friend at another school must be filtered out.
        assertFalse("another school's stranger", shown.contains("Football"));

        // The newest unliked post is the friend's; a like is kept by the server, a second tap takes it back.
        withText(screen, "Like (0)").performClick();
        // The test waits for both the server's likedBy of card 9002 to include user 101 and the
        // label to read "Liked (1)". The first alone would not show that the view updated.
        waitUntil(() -> likedBy(9002).contains(101L) && withText(screen, "Liked (1)") != null);
        withText(screen, "Liked (1)").performClick();
        // Taking the like back empties likedBy, and the "Liked (1)" label disappears.
        waitUntil(() -> likedBy(9002).isEmpty() && withText(screen, "Liked (1)") == null);
    }

    /**
     * Returns the likedBy list of the feed card with this objectId. Checked exceptions from the
     * table read are rethrown as AssertionError, so the method can be called inside waitUntil
     * lambdas.
     */
    private static List<Object> likedBy(int objectId) {
        try {
            for (Map<String, Object> card : server.table("feed_cards"))
                if (((Number) card.get("objectId")).intValue() == objectId)
                    return (List<Object>) card.get("likedBy");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when no card has this objectId.
        throw new AssertionError("no card " + objectId);
    }

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals the given
     * text. It returns null when none matches, so callers can wait for a label to appear or to
     * disappear.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void eachStudyCardOpensTheScreenItNames() throws Exception {
        BottomTabParentActivity home = studyTab("Popular Videos", "Is every rational number a terminating decimal?");
        RecyclerView list = home.findViewById(R.id.rvDashboard);

        card(list, "Science").findViewById(R.id.lLsubjectContainer).performClick();
        Intent subject = nextStarted(home);
        assertEquals(ActivitySubjectDetail.class.getName(), subject.getComponent().getClassName());
        // The subject detail screen receives the whole SubjectData as a serializable extra, so its
        // name can be read back.
        assertEquals("Science", ((SubjectData) subject.getSerializableExtra("passedSubject")).getName());

        // Of the two top videos of the class the list keeps one, picked at random: it plays that one.
        View popular = null;
        // Scans every row; if more than one row had a thumbnail, the last one would be kept.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.popularVideosThumbIv) != null)
                popular = list.getChildAt(i);
        String title = ((TextView) popular.findViewById(R.id.chapterNamePopularVideosTv)).getText().toString();
        popular.findViewById(R.id.popularVideosThumbIv).performClick();
        Intent video = nextStarted(home);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video is looked up by the title the card shows, because the pick is random. The
        // expected path is full_video_path directly followed by file_name.
        Map<String, Object> played = server.table("videos").stream().filter(v -> title.equals(v.get("title"))).findFirst().get();
        assertEquals(played.get("full_video_path") + "" + played.get("file_name"), video.getSerializableExtra("passedVideoPath"));

        card(list, "Is every rational number a terminating decimal?").findViewById(R.id.questionTv).performClick();
        Intent question = nextStarted(home);
        assertEquals(QuestionScreenActivity.class.getName(), question.getComponent().getClassName());
        // The question screen must receive some id; its value is not fixed here.
        assertFalse(question.getStringExtra("questionId").isEmpty());

        // The course is tagged for test packs: its sample and solved papers open the exam prep screen.
        RecyclerView packs = card(list, "SAMPLE PAPERS").findViewById(R.id.rcv);
        // Each feature's label is paired with the testFeature code the exam prep screen must
        // receive.
        String[][] features = {{"SAMPLE PAPERS", "5"}, {"SOLVED PAPERS", "3"}};
        for (String[] feature : features) {
            card(packs, feature[0]).performClick();
            Intent prep = nextStarted(home);
            assertEquals(ExamPrepActivity.class.getName(), prep.getComponent().getClassName());
            assertEquals(feature[1], prep.getStringExtra("testFeature"));
            assertEquals("CBSE Class 9", prep.getStringExtra("courseName"));
            assertEquals(6, prep.getIntExtra("test_category", 0));
        }
    }

    @Test
    public void aSubjectsDownloadIconFetchesItsPackageIntoTheAppsStorageAndAnUnboughtOneIsRefused() throws Exception {
        BottomTabParentActivity home = studyTab("Math");
        RecyclerView list = home.findViewById(R.id.rvDashboard);

        // The download icon starts a service, which Robolectric records without running.
        card(list, "Math").findViewById(R.id.ivSubjectDownloadIcon).performClick();
        Intent download = runStartedService(home);
        assertEquals("Download complete", notificationText(home, download));
        File zip = new File(download.getStringExtra("outputFilePath"));
        // The package is saved in the app's external files directory under a name that carries
        // subject id 6.
        assertEquals(new File(home.getExternalFilesDir(null), "subject_6mn_offline.zip"), zip);
        List<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // The entries are listed in the zip's own order: the subject file first, then its two
        // chapters.
        assertEquals(Arrays.asList("subject.json", "chapter_421.json", "chapter_422.json"), entries);
        assertEquals("6", server.table("subject_downloads").get(0).get("subjectId"));

        // Science holds chapters nobody here has bought.
        card(list, "Science").findViewById(R.id.ivSubjectDownloadIcon).performClick();
        // The refused download surfaces the server's 403 in the notification text.
        assertEquals("Downloading failed, http response code : 403", notificationText(home, runStartedService(home)));
        // The table still holds one row, so the refused download was not recorded.
        assertEquals(1, server.table("subject_downloads").size());
    }

    /** Runs the download that the app started last, as Android runs the IntentService; returns its intent. */
    private static Intent runStartedService(Activity from) {
        // Takes the next recorded startService intent, so each call consumes one started service.
        Intent intent = shadowOf(from.getApplication()).getNextStartedService();
        // create followed by handleIntent runs the service's work on this thread, so the download
        // has finished when this method returns.
        Robolectric.buildIntentService(FileDownloaderService.class, intent).create().handleIntent();
        return intent;
    }

    private static String notificationText(Activity from, Intent download) {
        NotificationManager manager = (NotificationManager) from.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id downloadUrl.hashCode(), the id the test
        // expects the service to post it with.
        Notification shown = shadowOf(manager).getNotification(download.getStringExtra("downloadUrl").hashCode());
        // String.valueOf turns a missing text into "null", which makes the comparison fail with a
        // message.
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void choosingTheCourseShowsItsNextLiveClassesCountingDownByTheServersClock() throws Exception {
        BottomTabParentActivity home = studyTab("Popular Videos");
        View screen = home.getWindow().getDecorView();
        RecyclerView list = home.findViewById(R.id.rvDashboard);

        // Classes of the course's live subject (Math) in the next 30 days, nearest first, are shown.
        long now = System.currentTimeMillis();
        liveClass(811, 6, "Quadratic polynomials", now + 2 * HOUR + 30000);
        liveClass(812, 6, "Lines and angles", now + 72 * HOUR + 30000);
        liveClass(813, 6, "Number systems recap", now - HOUR);
        liveClass(814, 5, "Motion recap", now + HOUR);
        liveClass(815, 6, "Statistics", now + 31 * 24 * HOUR);

        // The classes are inserted before the course is chosen, so the list loads again with them
        // once the course is picked in the drawer.
        home.findViewById(R.id.tvSpinnerText).performClick();
        View drawer = home.findViewById(R.id.nav_view);
        waitUntil(() -> withText(drawer, "CBSE Class 9") != null);
        ((View) withText(drawer, "CBSE Class 9").getParent()).performClick();

        // Both the adapter count and the laid-out children must be 2 before any card is read by
        // index.
        waitUntil(() -> {
            RecyclerView cards = list.getChildAt(0).findViewById(R.id.innerRecyclerView);
            return cards.getAdapter().getItemCount() == 2 && cards.getChildCount() == 2;
        });
        RecyclerView cards = list.getChildAt(0).findViewById(R.id.innerRecyclerView);
        assertTrue(texts(cards.getChildAt(0)).startsWith("UPCOMING LIVE CLASS\nQuadratic polynomials\nMath - "));
        assertTrue(texts(cards.getChildAt(1)).contains("Lines and angles"));
        // hours, minutes and seconds left, "02:00:29" and then "02: 00: 28" a tick later
        String first = ((TextView) cards.getChildAt(0).findViewById(R.id.tvTopHeaderTimer)).getText().toString().replace(" ", "");
        String second = ((TextView) cards.getChildAt(1).findViewById(R.id.tvTopHeaderTimer)).getText().toString().replace(" ", "");
        // Only hours and minutes are compared, because the seconds depend on when the check runs.
        assertTrue(first, first.startsWith("02:00:"));
        assertTrue(second, second.startsWith("72:00:"));

        cards.getChildAt(0).performClick();
        Intent tuition = nextStarted(home);
        assertEquals(ActivitySubjectDetail.class.getName(), tuition.getComponent().getClassName());
        // The card opens subject 6's detail screen on feature OT.
        assertEquals("6", tuition.getStringExtra("subjectId"));
        assertEquals("OT", tuition.getStringExtra("passedCurrentFeature"));
    }

    @Test
    public void theDailyDoseCardStartsTodaysTestWhoseBookmarkJoinsTheChaptersBookmarks() throws Exception {
        // Test only: course 21 becomes a daily dose course; a student without it sees no card.
        Map<String, Object> daily = new LinkedHashMap<>();
        // This replaces the whole courseTags value of course 21.
        daily.put("courseTags", "#21#22#34#");
        server.update("courses", "courseId", "21", daily);
        // At this point the student does not have course 21, so no daily dose card may appear.
        assertFalse(texts(studyTab("Popular Videos").getWindow().getDecorView()).contains("DAILY DOSE"));

        // Test only: the student has the course, as the purchase sync stores it.
        new ProductManager().persistProductAccessDetail(Arrays.asList(new ProductAccessData(101, 99, 21, 1, 9)));
        // The home screen is built directly without a new sign-in, so it reads the access record
        // just stored.
        BottomTabParentActivity home = Robolectric.buildActivity(BottomTabParentActivity.class).setup().get();
        home.getBottomNavTab().getViewAtPosition(4).performClick();
        waitUntil(() -> home.findViewById(R.id.rvDashboard) != null);
        RecyclerView list = home.findViewById(R.id.rvDashboard);
        // The daily dose card is row 0 and names today's test.
        waitUntil(() -> list.getChildCount() > 0 && texts(list.getChildAt(0)).contains("DAILY DOSE\nDaily Dose: Matter in Our Surroundings"));
        ((RecyclerView) list.getChildAt(0).findViewById(R.id.innerRecyclerView)).getChildAt(0).performClick();
        Intent start = nextStarted(home);
        // The instructions screen receives the daily dose category; -1 as the default makes a
        // missing extra fail.
        assertEquals(TestConstants.TEST_CATEGORY.DAILY_DOSE_TESTS, start.getIntExtra("test_category", -1));
        TestInstructionActivity instructions = AppTestSupport.start(start);
        // The question count filling in shows that the test has been loaded.
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        instructions.findViewById(R.id.fab).performClick();
        TestScreenActivity test = AppTestSupport.start(nextStarted(instructions));
        View screen = test.getWindow().getDecorView();
        waitUntil(() -> withText(screen, "Bookmark") != null);
        // The requests in flight are waited on until none remain after the tap, so the bookmark
        // call has reached the server before its table is read.
        Set<Object> inFlight = AppTestSupport.requestsInFlight();
        withText(screen, "Bookmark").performClick();
        waitUntil(inFlight::isEmpty);
        // The bookmark is stored under chapter 401.
        assertEquals("401", server.table("bookmarks").get(0).get("chapterId"));

        // The chapter's bookmarks tab then lists the question that was bookmarked from the test
        // screen.
        ChapterFeaturesActivity chapter = ChapterQuestionsTest.openChapterTab("Matter in Our Surroundings", "BOOKMARKS");
        waitUntil(() -> texts(chapter.findViewById(android.R.id.content)).contains("Evaporation is a surface phenomenon"));
    }

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600000L;

    /** Test only: a tuition class of the student's course, at a time the server keeps in India's wall clock. */
    private static void liveClass(int id, int subjectId, String title, long startTime) throws Exception {
        // The server keeps start_time as wall-clock text without a zone, so the instant is
        // formatted in the Asia/Calcutta zone. The same moment formatted in another zone would
        // read as a different time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("class_id", id);
        row.put("course_id", 21);
        row.put("subject_id", subjectId);
        row.put("title", title);
        row.put("duration", 60);
        row.put("start_time", format.format(new Date(startTime)));
        server.insert("tuition_classes", row);
    }

    /** The row of the study list that shows the text. */
    private static View card(RecyclerView list, String text) {
        // Returns the first row whose texts contain the text, and fails with the whole list's text
        // when no row does.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError("no card " + text + " in " + texts(list));
    }
}
