/*
 * Robolectric tests that sign in before each test and load the course's subjects, then drive the
 * subject, chapter, search-picker and home screens through their real activities. Helpers open a
 * subject by name and wait for one of its chapters, tap a list row by its exact text, and read the
 * HTML last loaded into each visible WebView, so the assertions check shown text and page markup.
 * Progress reports are read back from the server's content_consumption table. Offline cases swap
 * the active network info. Caching is checked through files under the user's private directory and
 * the order lists kept in shared preferences.
 */
package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.reply;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.data.CacheManager;
import com.quavodor.school.utils.SharedPrefUtils;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.search.controller.SearchChapterDialogActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

/** Subjects and chapters, study material with its progress, and revision notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StudyContentTest {

    /**
     * One server serves every test in the class; the reset at the start of each test clears the
     * tables earlier tests filled.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * Runs before each test: the server is reset first so sign-in and the subject fetch start from
     * fresh tables, then subjects are stored so openSubject and the search picker can read them
     * back.
     */
    @Before
    public void signInAndLoadSubjects() throws Exception {
        server.reset();
        signIn();
        loadSubjects();
    }

    /** The subjects of the student's course, fetched and stored as the post-sign-in screen does. */
    static List<SubjectData> loadSubjects() {
        // reply waits for the listener's result; the fetch has to succeed, or the test fails here
        // before anything is stored.
        assertTrue(reply(listener -> new AccountManager(new UserApiParser(), listener)
                .doSubjectApiDataCall("COMPLETE_SUBJECT_API", 1, 9, "21")).isSucceeded());
        // Stores the fetched subjects for course "21" in the application. getSubjectsOfCourse
        // reads that stored list, so it has to come after this call.
        new AccountManager().setApplicationSubjectData("21");
        return new AccountManager().getSubjectsOfCourse(21);
    }

    /** Opens a subject as the dashboard does and waits for its chapter list. */
    static ActivitySubjectDetail openSubject(String name, String firstChapter) {
        // If no name matches, subject stays null and the activity gets a null extra; if two names
        // match, the last one wins.
        SubjectData subject = null;
        for (SubjectData s : new AccountManager().getSubjectsOfCourse(21))
            if (s.getName().equals(name)) subject = s;
        Bundle bundle = new Bundle();
        bundle.putSerializable("passedSubject", subject);
        // setup() takes the activity through create, start and resume, so its chapter request goes
        // out here.
        ActivitySubjectDetail activity = Robolectric.buildActivity(ActivitySubjectDetail.class,
                new Intent().putExtras(bundle)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // Waiting for the named chapter tells the caller that the list has loaded and that the row
        // can be tapped.
        waitUntil(() -> texts(root).contains(firstChapter));
        return activity;
    }

    /** Opens a chapter from its subject page. */
    static ChapterFeaturesActivity openChapter(String subjectName, String chapter) throws ClassNotFoundException {
        // openSubject has already waited for this chapter's row, so tapRow can find it.
        ActivitySubjectDetail subject = openSubject(subjectName, chapter);
        tapRow(subject.findViewById(android.R.id.content), chapter);
        // nextStarted gives the intent the subject screen started, and start launches it as the
        // chapter activity.
        return start(nextStarted(subject));
    }

    /** Taps the list row that shows the text. */
    static void tapRow(View root, String text) {
        // Climbs from the matching TextView to the direct child of a RecyclerView, which is the
        // item view that takes the click. If no view shows the text, find returns null and the
        // climb throws.
        View row = find(root, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * Depth-first search over the children in order. It returns the first TextView whose text
     * equals the string exactly; contentEquals compares a CharSequence, spanned or not, with the
     * String.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Joins, in tree order, the HTML last handed to each visible WebView under the view. It uses
     * the shadow's records rather than a rendered page. Hidden WebViews add nothing, so content
     * from tabs that are not shown stays out.
     */
    public static String webText(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            // The loadData record is used first, and loadDataWithBaseURL only when there is none.
            // A visible WebView with neither record adds "", and its children are not searched.
            String data = shadowOf((WebView) view).getLastLoadData() == null ? null
                    : shadowOf((WebView) view).getLastLoadData().data;
            if (data == null && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
                data = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            return data == null ? "" : data;
        }
        // For any other view the method recurses into the children; a leaf that is not a WebView
        // adds "".
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(webText(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void subjectListsActiveChaptersAndAChapterOpensItsFeatures() throws Exception {
        // Waiting for one chapter means the list has loaded, so the absence check that follows is
        // meaningful.
        ActivitySubjectDetail subject = openSubject("Science", "Matter in Our Surroundings");
        String shown = texts(subject.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Is Matter Around Us Pure"));
        assertTrue(shown, shown.contains("Atoms and Molecules"));
        assertFalse("inactive chapter listed", shown.contains("Old Syllabus Chapter"));

        // Tapping a row starts ChapterFeaturesActivity, and the extras checked below are all it
        // receives.
        tapRow(subject.findViewById(android.R.id.content), "Is Matter Around Us Pure");
        Intent next = nextStarted(subject);
        assertEquals(ChapterFeaturesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("402", next.getStringExtra("chapter1d"));
        assertTrue(next.getStringArrayListExtra("chapterFeaturekey").contains("Study Material"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSubjectAsTheServerSendsItPassesAsAnExtra() throws Exception {
        List<SubjectData> sent = (List<SubjectData>) reply(listener -> new AccountManager(new UserApiParser(), listener)
                .doSubjectApiDataCall("COMPLETE_SUBJECT_API", 1, 9, "21")).getData();
        // As Android writes a serializable extra when the intent is sent.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // If any object the subject holds is not Serializable, writeObject throws
        // NotSerializableException and the test fails.
        new ObjectOutputStream(bytes).writeObject(sent.get(0));
        SubjectData passed = (SubjectData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The nested course map has to survive the round trip with the same course id, 21, that
        // was requested.
        assertEquals(21, passed.getCourseMapList().get(0).getCourseId());
    }

    @Test
    public void studyMaterialShowsTheFirstTopicAndReportsProgressOrKeepsItWhileOffline() throws Exception {
        ChapterFeaturesActivity chapter = openChapter("Science", "Matter in Our Surroundings");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> webText(root).contains("States of Matter"));

        // On timeout the bare assertion is replaced by one that lists the table's rows, so a
        // failure shows what the server did record.
        try {
            waitUntil(() -> !progressOf("1-9-5-31-401-902-").isEmpty());
        } catch (AssertionError e) {
            throw new AssertionError("kept: " + server.table("content_consumption"));
        }
        // The first report for the lesson has status "0": it has been opened but not yet studied.
        assertEquals("0", progressOf("1-9-5-31-401-902-").get(0));

        // Studied for 90 s after the network dropped: the post waits on the device instead.
        NetworkInfo wifi = network(null);
        // Idling the main looper moves its clock forward and runs the tasks due. 91 s passes the
        // 90 s mark with the network gone; the next test shows that 89 s is too short.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(91));
        // The network is restored before the queue is checked, so the row found must have been
        // written while offline.
        network(wifi);
        // The unsent report is kept in lp_progress_sendUrl, keyed by chapter 401 and lesson 902.
        android.database.Cursor queued = QuavodorApplication.getInstance().getSQLiteDatabase().rawQuery(
                "select url from lp_progress_sendUrl where chapterId = ? and lessonId = ?", new String[]{"401", "902"});
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(0), queued.getString(0).endsWith("content_consumption?entity=study_material/902"));
        queued.close();
        // The server never got status "1", and the local lesson status also stays 0.
        assertFalse(progressOf("1-9-5-31-401-902-").contains("1"));
        assertEquals(0, new com.quavodor.school.db.LessonProgressDao().getLessonStatus(401, 5, 31, 902));
    }

    @Test
    public void aLessonShowsItsVideoAndNinetySecondsOnItMarkItStudied() throws Exception {
        ChapterFeaturesActivity chapter = openChapter("Science", "Matter in Our Surroundings");
        View root = chapter.findViewById(android.R.id.content);
        String video = "https://www.videohost.example/videos/states_of_matter.mp4";
        // The anchor named "71" shows that the lesson HTML with its media has loaded, before the
        // video markup is checked.
        waitUntil(() -> webText(root).contains("<a name=\"71\"></a>"));
        assertTrue(webText(root), webText(root).contains("Large(this,'.mp4','640','360','" + video + "'"));
        // The thumbnail's Large(..) hands the video to the page's "Android" interface, which plays it.
        WebView lesson = chapter.findViewById(R.id.wvChapterContent);
        ((com.quavodor.school.common.WebAppInterface) shadowOf(lesson).getJavascriptInterface("Android")).showVideo(".mp4", video);
        // showVideo started a player activity; launching it shows that the VideoView got the same
        // URL.
        Activity player = start(nextStarted(chapter));
        assertEquals(video, shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        // Any other image's imageClick(src) opens it full screen.
        String image = "https://www.videohost.example/videos/states_of_matter.jpg";
        ((com.quavodor.school.common.WebAppInterface) shadowOf(lesson).getJavascriptInterface("Android")).imagePath(image);
        // imagePath started a viewer whose WebView was loaded with HTML that contains the image
        // URL.
        Activity viewer = start(nextStarted(chapter));
        assertTrue(webText(viewer.findViewById(android.R.id.content)).contains(image));
        // The video placeholder token must be gone from the lesson page once its markup is put in.
        assertFalse(webText(root).contains("[[VIDEO:71]]"));

        // 89 s stays short of the 90 s mark, so no status "1" yet; the next 2 s cross it, giving
        // 91 s in all.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(89));
        assertFalse(progressOf("1-9-5-31-401-902-").contains("1"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // A wait rather than an assertion, because the post can finish after the timer fires.
        waitUntil(() -> progressOf("1-9-5-31-401-902-").contains("1"));
    }

    /**
     * Collects as strings the statuses of all rows whose urlData matches, in table order; a
     * missing status becomes "null". Errors from table() are rethrown as AssertionError so lambdas
     * can call this.
     */
    private static List<String> progressOf(String urlData) {
        List<String> statuses = new ArrayList<>();
        try {
            for (Map<String, Object> row : server.table("content_consumption"))
                if (urlData.equals(row.get("urlData"))) statuses.add(String.valueOf(row.get("status")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return statuses;
    }

    @Test
    public void paidChapterStaysLockedForAnUnpaidUser() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Atoms and Molecules");
        tapRow(subject.findViewById(android.R.id.content), "Atoms and Molecules");
        Intent next = nextStarted(subject);
        // The default of -1 separates a missing extra from an explicit 0, which means no access.
        assertEquals(0, next.getIntExtra("hasAccess", -1));
        ChapterFeaturesActivity chapter = start(next);
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("This content can be accessed only by Paid members."));
        // A locked chapter shows the message and loads HTML into no visible WebView.
        assertEquals("", webText(root));
    }

    @Test
    public void revisionNotesShowInFlowOrderAndOnceLoadedAreShownFromTheCacheWhenOffline() throws Exception {
        View root = openRevisionNotes().findViewById(android.R.id.content);
        waitUntil(() -> webText(root).contains("Evaporation causes cooling."));
        String html = webText(root);
        // Notes are laid out in flow order, so the first note's text comes earlier in the HTML.
        assertTrue(html, html.indexOf("Solids have a fixed shape.") < html.indexOf("Evaporation causes cooling."));
        int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        // The cache file sits under userDir/<userId>/revDir and is named "cache-" followed by the
        // three ids.
        File cached = new File(RuntimeEnvironment.getApplication().getDir("userDir", Context.MODE_PRIVATE), userId + "/revDir/cache-5-31-401");
        // The file may be written after the page is shown, so the test waits for it.
        waitUntil(cached::isFile);
        // The order list holds just this one entry after a single chapter is loaded.
        assertEquals(Collections.singletonList("cache-5-31-401"), SharedPrefUtils.getRevNoteCacheOrder());

        // Without a network the app sends no request (WebService), so the notes can come only from the cache.
        NetworkInfo wifi = network(null);
        // A second open with no active network can only get the notes from the file written above.
        View again = openRevisionNotes().findViewById(android.R.id.content);
        waitUntil(() -> webText(again).contains("Evaporation causes cooling."));
        // The saved network info is put back so the device ends the test connected.
        network(wifi);
    }

    /**
     * Selects the tab whose label is exactly "REVISION". If there is no such tab, nothing is
     * selected and the caller's wait times out.
     */
    private static ChapterFeaturesActivity openRevisionNotes() throws Exception {
        ChapterFeaturesActivity chapter = openChapter("Science", "Matter in Our Surroundings");
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("REVISION".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        return chapter;
    }

    /** Takes the device's network away (null) or gives it back; returns the one it had. */
    static NetworkInfo network(NetworkInfo info) {
        // Works through the shadow of the system service. Passing null makes getActiveNetworkInfo
        // return null, and the earlier value is returned so the caller can put it back.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return was;
    }

    @Test
    public void theStudyMaterialCacheKeepsTheFiveLatestChaptersAndDropsTheOldest() {
        CacheManager cache = QuavodorApplication.getInstance().getCacheManager();
        Context app = RuntimeEnvironment.getApplication();
        // Adds chapters 401 to 405, newest first, giving the order 405, 404, 403, 402, 401.
        for (int chapter = 401; chapter <= 405; chapter++)
            cache.addToStudyMaterialCache(app, "{\"chapter\":" + chapter + "}", 5, 31, chapter);
        // A read moves the chapter to the front, so the next new one evicts the least recent: 402.
        assertEquals("{\"chapter\":401}", cache.getStudyMaterialContent(app, 5, 31, 401));
        // After the read the order is 401, 405, 404, 403, 402. Adding 406 puts it at the front and
        // removes 402, the last entry.
        cache.addToStudyMaterialCache(app, "{\"chapter\":406}", 5, 31, 406);
        assertEquals(Arrays.asList("cache-5-31-406", "cache-5-31-401", "cache-5-31-405", "cache-5-31-404", "cache-5-31-403"),
                SharedPrefUtils.getStudyMaterialCacheOrder());
        // An evicted chapter reads back as null, and its file is deleted as well.
        assertNull(cache.getStudyMaterialContent(app, 5, 31, 402));
        int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        File smDir = new File(app.getDir("userDir", Context.MODE_PRIVATE), userId + "/smDir");
        assertFalse(new File(smDir, "cache-5-31-402").exists());
        assertTrue(new File(smDir, "cache-5-31-406").isFile());
    }

    @Test
    public void theSearchFilterChapterPickerListsEachBooksChaptersAndReturnsTheTappedOne() {
        SubjectData science = null;
        for (SubjectData s : new AccountManager().getSubjectsOfCourse(21))
            if (s.getName().equals("Science")) science = s;
        // As SearchFilterActivity.openChapterDialog builds it for the app's own board and grade.
        Intent intent = new Intent().putExtra("passedSubject", (java.io.Serializable) science).putExtra("OtherBoardGradeSearch", false)
                .putExtra("Board_Id", 1).putExtra("Grade_Id", 9);
        // The picker loads its chapters after setup, so the test waits for the last book's
        // chapter.
        SearchChapterDialogActivity picker = Robolectric.buildActivity(SearchChapterDialogActivity.class, intent).setup().get();
        android.widget.ListView list = picker.findViewById(R.id.dialog_askandanswer_listview);
        waitUntil(() -> texts(list).contains("Exemplar: Matter"));
        String shown = texts(list);
        // Each book's title comes before its chapters in the list.
        assertTrue(shown, shown.indexOf("Science Textbook") < shown.indexOf("Is Matter Around Us Pure"));
        assertTrue(shown, shown.indexOf("Science Exemplar") < shown.indexOf("Exemplar: Matter"));
        // Only rows that are attached are searched; adding getFirstVisiblePosition turns a child
        // index into an adapter position for the click.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Is Matter Around Us Pure"))
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        // The picker ends with result code 20001 and returns the tapped chapter, 402, as an
        // AnAChapterData.
        assertEquals(20001, shadowOf(picker).getResultCode());
        assertEquals(402, ((AnAChapterData) shadowOf(picker).getResultIntent().getSerializableExtra("askanswer_chapter_intent")).getChapterId());
    }

    @Test
    public void aStudiedChapterIsListedAsRecentlyStudiedOnTheHomeScreenAndOpensAgain() throws Exception {
        ChapterFeaturesActivity chapter = openChapter("Science", "Matter in Our Surroundings");
        // Opening the study material is what records the chapter as recently studied.
        waitUntil(() -> webText(chapter.findViewById(android.R.id.content)).contains("States of Matter"));

        // NewPostAuthActivity starts BottomTabParentActivity, and start launches that started
        // intent.
        BottomTabParentActivity home = start(nextStarted(Robolectric.buildActivity(NewPostAuthActivity.class).setup().get()));
        home.getBottomNavTab().getViewAtPosition(4).performClick();
        // The decor view covers the whole window, not only the content frame.
        View screen = home.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("Matter in Our Surroundings"));
        View card = find(screen, "Matter in Our Surroundings");
        while (card.getId() != R.id.container) card = (View) card.getParent();
        card.performClick();
        Intent again = nextStarted(home);
        assertEquals(ChapterFeaturesActivity.class.getName(), again.getComponent().getClassName());
        // The card reopens chapter 401 and passes the same chapter-id extra that the subject list
        // uses.
        assertEquals("401", again.getStringExtra("chapter1d"));
        View reopened = ((Activity) start(again)).findViewById(android.R.id.content);
        waitUntil(() -> webText(reopened).contains("States of Matter"));
    }
}
