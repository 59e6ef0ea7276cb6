/*
 * Checks NCERT solutions, a chapter's Board Paper Questions and Activities tabs, bookmarks saved
 * through ContentManager, and the puzzle library download. openSolutions launches
 * NcertSolutionActivity with the bundle the chapter list would pass. bookmark and bookmarked call
 * ContentManager through reply without any screen. The puzzle tests follow the puzzle screen into
 * AssetDownloadActivity, run FileDownloaderService by hand and inspect the files it leaves in the
 * app's external files directory. Many checks join texts and webText because a screen may render
 * content in plain views or in a web view.
 */
package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.reply;
import static com.quavodor.school.AppTestSupport.requestsInFlight;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static com.quavodor.school.modules.content.ChapterQuestionsTest.openChapterTab;
import static com.quavodor.school.modules.content.StudyContentTest.loadSubjects;
import static com.quavodor.school.modules.content.StudyContentTest.network;
import static com.quavodor.school.modules.content.StudyContentTest.webText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.application.download.FileDownloaderService;
import com.quavodor.school.modules.content.controller.activities.AssetDownloadActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

/** Chapter solutions, chapter questions and bookmarks, and puzzles with their library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SolutionsPuzzlesTest {

    /**
     * A single server instance serves all tests in the class and is reset before each one.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInAndLoadSubjects() throws Exception {
        server.reset();
        signIn();
        loadSubjects();
    }

    /**
     * Subject 5, grade 9, board 1, curriculum 1 and textbook 31 are fixed, so only the chapter
     * changes. These tests use chapter 401 as the free one and 403 as the paid one.
     */
    private static Activity openSolutions(int chapterId, String chapterName) {
        // The bundle that the chapter list hands to the solutions screen.
        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName", chapterName);
        bundle.putInt("subjectId", 5);
        bundle.putInt("chapter1d", chapterId);
        bundle.putInt("gradeId", 9);
        bundle.putInt("boardId", 1);
        bundle.putInt("curriculumId", 1);
        bundle.putInt("textbookID", 31);
        bundle.putString("title", chapterName);
        bundle.putString("subTitle", "NCERT Solutions");
        return Robolectric.buildActivity(NcertSolutionActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    @Test
    public void ncertSolutionsShowTheChaptersQuestionsAndAnswersAlsoOfflineOnceLoaded() {
        Activity solutions = openSolutions(401, "Matter in Our Surroundings");
        View root = solutions.findViewById(android.R.id.content);
        waitUntil(() -> (texts(root) + webText(root)).contains("Which of these are matter"));
        assertTrue((texts(root) + webText(root)).contains("smell of hot food"));
        // Solutions are paged, and "Convert 300 K" belongs to the next page.
        assertFalse("a question of the next page shows", (texts(root) + webText(root)).contains("Convert 300 K"));

        // Opened again without a network (no request leaves the app), the solutions come from the device's cache.
        android.net.NetworkInfo wifi = network(null);
        View again = openSolutions(401, "Matter in Our Surroundings").findViewById(android.R.id.content);
        waitUntil(() -> (texts(again) + webText(again)).contains("Which of these are matter"));
        network(wifi);
    }

    @Test
    public void anNcertSolutionWithAVideoThatItDoesNotPlaceAsksForTheVideoOnce() throws Exception {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("hasVideo", 1);
        video.put("videoId", "71");
        // Solution 7001 is given video 71, as the textbook test does with 7031. Here the answer
        // only shows after tapping the button, and the wait also requires no request to be left
        // pending.
        server.update("solutions", "id", 7001, video);
        Set<Object> inFlight = requestsInFlight();
        View root = openSolutions(401, "Matter in Our Surroundings").findViewById(android.R.id.content);
        waitUntil(() -> (texts(root) + webText(root)).contains("Which of these are matter"));
        root.findViewById(R.id.f_ncertpage_view_solution_btn).performClick();
        waitUntil(() -> webText(root).contains("Chair and air are matter") && inFlight.isEmpty());
    }

    @Test
    public void paidChapterSolutionsAreRefused() {
        Activity solutions = openSolutions(403, "Atoms and Molecules");
        View root = solutions.findViewById(android.R.id.content);
        // Any of the three refusals is accepted: the screen finishing, the paid-members text, or a
        // toast. The chapter's own content must never appear.
        waitUntil(() -> solutions.isFinishing()
                || texts(root).contains("Paid members")
                || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertTrue(!(texts(root) + webText(root)).contains("Atoms combine"));
    }

    @Test
    public void boardPaperQuestionsOfTheChapterAreListed() throws Exception {
        ChapterFeaturesActivity chapter = openChapterTab("Matter in Our Surroundings", "Board Paper Questions");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> (texts(root) + webText(root)).contains("definite volume"));
        assertTrue((texts(root) + webText(root)).contains("surface phenomenon"));
    }

    @Test
    public void anAddedBookmarkIsKeptAndListedBackAndARemovedOneIsNot() {
        // Prefixing "" makes both sides strings, so the user id compares equal whatever type the
        // stored column holds.
        String userId = "" + com.quavodor.school.application.QuavodorApplication.getInstance().getNewProfileData().getUserId();
        // Adds 5001 under SLO 902, adds 5002 under SLO 901, then removes 5002. Asking for
        // "901,902" should therefore return only 5001, and asking for "903" returns nothing.
        bookmark(5001, "902", false);
        bookmark(5002, "901", false);
        bookmark(5002, "901", true);
        List<Integer> listed = bookmarked("901,902");
        assertEquals(1, listed.size());
        assertEquals(5001, (int) listed.get(0));
        assertTrue(bookmarked("903").isEmpty());
        assertEquals(userId, "" + rowsOf("bookmarks").get(0).get("user_id"));
    }

    private static void bookmark(int questionId, String slo, boolean remove) {
        reply(listener -> new ContentManager(new ContentParser(), listener).bookmarkContent("request_tag_bookmark_content", 3, questionId,
                "5", "31", "401", slo, remove));
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> bookmarked(String slos) {
        return (List<Integer>) reply(listener -> new ContentManager(new ContentParser(), listener).getBookMarkedContent(
                "req_tag_get_bookmark_content", 3, "5", "31", "401", slos)).getData();
    }

    private static List<Map<String, Object>> rowsOf(String table) {
        // Wraps the checked exception from server.table in an AssertionError, so test methods
        // without a throws clause can call it.
        try {
            return server.table(table);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void activitiesOfTheChapterAreListed() throws Exception {
        ChapterFeaturesActivity chapter = openChapterTab("Matter in Our Surroundings", "Activities");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("Sort the States"));
        assertTrue(texts(root).contains("Evaporation Quiz"));
    }

    @Test
    public void aPuzzleTappedFirstFetchesTheLibraryThenOpensInItsFrame() throws Exception {
        ChapterFeaturesActivity chapter = openChapterTab("Matter in Our Surroundings", "Activities");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("Sort the States"));
        androidx.recyclerview.widget.RecyclerView grid = root.findViewById(R.id.rvPuzzles);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (texts(grid.getChildAt(i)).contains("Sort the States")) grid.getChildAt(i).findViewById(R.id.startButton).performClick();
        Activity puzzle = start(nextStarted(chapter));
        // With no library on the device, the puzzle screen finishes and starts
        // AssetDownloadActivity instead.
        assertTrue("no library yet: the puzzle screen hands over to the download", puzzle.isFinishing());
        AssetDownloadActivity download = start(nextStarted(puzzle));
        // The service the download screen started is run here synchronously, with flags 0 and
        // start id 1, so the files exist when the next line runs.
        Robolectric.buildIntentService(FileDownloaderService.class, shadowOf(download).getNextStartedService()).create().startCommand(0, 1);

        // When the download completes, the puzzle screen starts again and loads the chapter's page
        // from the library folder.
        Activity opened = start(nextStarted(download));
        android.webkit.WebView frame = opened.findViewById(R.id.puzzleWebView);
        File page = new File(download.getExternalFilesDir(null), "puzzles_lib/puzzle_401.html");
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(frame).getLastLoadedUrl());
        String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
        // The written page carries the puzzle's template name, and its placeholder has been
        // replaced.
        assertTrue(html, html.contains("\"templateFileName\":\"sort.html?v=1.2\""));
        assertFalse(html.contains("mn_puzzle_place_holder"));
    }

    @Test
    public void puzzleLibraryIsDownloadedAndUnzipped() {
        // The download screen starts the service on creation, and the test runs that service
        // itself.
        AssetDownloadActivity download = Robolectric.buildActivity(AssetDownloadActivity.class).setup().get();
        Intent service = shadowOf(download).getNextStartedService();
        Robolectric.buildIntentService(FileDownloaderService.class, service).create().startCommand(0, 1);
        File library = new File(download.getExternalFilesDir(null), "puzzles_lib");
        // The wait requires the unzipped script file, and the two template pages must also be
        // present.
        waitUntil(() -> new File(library, "js/puzzle.js").isFile());
        assertTrue(new File(library, "sort.html").isFile());
        assertTrue(new File(library, "quiz.html").isFile());
    }
}
