/*
 * Checks the screens that show solutions: textbook solutions reached from a subject's Textbook
 * Solutions tab, board paper solutions reached from the test instructions screen, and a chapter's
 * popular questions. Some tests start from the UI and follow the started intents screen by screen.
 * Others build the activity directly with the extras the calling screen would put in its intent.
 * Paging is driven through pick, which calls the spinner's selection listener itself. Two tests
 * use requestsInFlight to require that a screen settles with no request pending, and one turns
 * connectivity off so that a like fails.
 */
package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.requestsInFlight;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static com.quavodor.school.modules.content.StudyContentTest.loadSubjects;
import static com.quavodor.school.modules.content.StudyContentTest.openSubject;
import static com.quavodor.school.modules.content.StudyContentTest.tapRow;
import static com.quavodor.school.modules.content.StudyContentTest.webText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.BoardpaperSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.activities.PopularQuestionActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.StandInServerRule;

/** Textbook solutions from the subject's solutions tab, board paper solutions, and a chapter's popular questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SolutionScreensTest {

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

    @Test
    public void aBookWithoutCurriculumOpensItsChapterInTextbookSolutionsPageByPage() throws Exception {
        ActivitySubjectDetail subject = openSubject("Science", "Matter in Our Surroundings");
        TabLayout tabs = subject.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Textbook Solutions".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        View root = subject.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("Science Exemplar"));
        tapRow(root, "Science Exemplar");
        Intent book = nextStarted(subject);
        // "TS" tells the chapter list which feature it serves, and that choice decides that a
        // tapped chapter opens TextBookSolutionActivity.
        assertEquals("TS", book.getStringExtra("passedCurrentFeature"));
        ChapterListActivity chapters = start(book);
        View list = chapters.findViewById(android.R.id.content);
        waitUntil(() -> texts(list).contains("Exemplar: Separation of Substances"));
        tapRow(list, "Exemplar: Separation of Substances");
        Intent opened = nextStarted(chapters);
        assertEquals(TextBookSolutionActivity.class.getName(), opened.getComponent().getClassName());

        TextBookSolutionActivity solutions = start(opened);
        View page = solutions.findViewById(android.R.id.content);
        waitUntil(() -> webText(page).contains("sedimentation"));
        // Solutions are paged by textbook page. The first page, "Page 21", must not show answers
        // that belong to page 22.
        assertFalse("a solution of the next page shows", webText(page).contains("evaporating the water"));
        assertEquals("Page 21", ((TextView) solutions.findViewById(R.id.tvSpinnerText)).getText().toString());
        // Position 1 of the spinner is the next page, so its solutions and its "Page 22" label
        // replace the first page's.
        pick(solutions.mIcsSpinner, 1);
        waitUntil(() -> webText(page).contains("evaporating the water"));
        assertTrue(texts(page).contains("Page 22"));
    }

    @Test
    public void aSolutionWithAVideoThatItDoesNotPlaceAsksForTheVideoOnce() throws Exception {
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("hasVideo", 1);
        video.put("videoId", "71");
        // Marks solution 7031 as having video 71. The set of requests in flight is taken before
        // the screen starts, so it also sees any requests the screen makes.
        server.update("solutions", "id", 7031, video);
        Set<Object> inFlight = requestsInFlight();
        // As ChapterListActivity.startTextbookSolutionActivity builds it for the exemplar's chapter.
        Bundle bundle = new Bundle();
        // This screen takes its ids as ints, while the popular question screen below takes them as
        // strings.
        bundle.putInt("subjectId", 5);
        bundle.putInt("textbookID", 32);
        bundle.putInt("chapter1d", 413);
        bundle.putInt("gradeId", 9);
        bundle.putInt("boardId", 1);
        TextBookSolutionActivity solutions = Robolectric.buildActivity(TextBookSolutionActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        View page = solutions.findViewById(android.R.id.content);
        // The wait needs both the solution text and an empty request set. A video request that is
        // still pending keeps the wait from ending.
        waitUntil(() -> webText(page).contains("sedimentation") && inFlight.isEmpty());
    }

    @Test
    public void aBoardPaperOpensItsSolutionsSectionBySection() throws Exception {
        // As TestUtility.startTest builds it for a board paper (category 0) of the subject's test tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestInstructionActivity.class)
                .putExtra("testType", "1").putExtra("testId", "104").putExtra("subjectId", 5).putExtra("test_category", 0);
        TestInstructionActivity instructions = start(intent);
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        // The fab opens the paper's solutions from the instructions screen.
        instructions.findViewById(R.id.fab).performClick();
        BoardpaperSolutionActivity paper = start(nextStarted(instructions));
        View page = paper.findViewById(android.R.id.content);
        waitUntil(() -> webText(page).contains("Define evaporation."));
        // The first section is shown first, and the paper's list holds 2 entries.
        assertEquals("Section 1", ((TextView) paper.findViewById(R.id.tvSpinnerText)).getText().toString());
        assertEquals(2, paper.getList().size());

        // The button reveals the answer to the question already on screen.
        paper.findViewById(R.id.f_ncertpage_view_solution_btn).performClick();
        waitUntil(() -> webText(page).contains("below its boiling point"));
        pick(paper.mIcsSpinner, 1);
        waitUntil(() -> webText(page).contains("cream from milk"));
        assertTrue(texts(page).contains("Section 2"));
    }

    /** Picks a spinner row as a tap on it does. */
    private static void pick(Spinner spinner, int position) {
        // setSelection alone records the position. The listener is called directly so the screen
        // reacts at once, as it would to a tap, instead of waiting for a layout pass. This needs
        // the spinner to have a listener set.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, spinner.getItemIdAtPosition(position));
    }

    @Test
    public void popularQuestionsListOnlyTheChaptersQuestions() {
        // As ChapterListActivity.startPopularQuestion builds it: the ids as strings.
        Bundle bundle = new Bundle();
        bundle.putString("chapter1d", "401");
        bundle.putString("textbookID", "31");
        bundle.putString("subjectId", "5");
        Activity popular = Robolectric.buildActivity(PopularQuestionActivity.class, new Intent().putExtras(bundle)).setup().get();
        View root = popular.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("smell of hot food"));
        // "compound and a mixture" belongs to another chapter, so its absence shows the list is
        // filtered by chapter 401.
        assertFalse(texts(root).contains("compound and a mixture"));
    }

    @Test
    public void aLikeOfAPopularQuestionThatFailsOfflineCanBeTappedAgain() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("chapter1d", "401");
        bundle.putString("textbookID", "31");
        bundle.putString("subjectId", "5");
        Activity popular = Robolectric.buildActivity(PopularQuestionActivity.class, new Intent().putExtras(bundle)).setup().get();
        RecyclerView list = popular.findViewById(R.id.rvQuestionsTab);
        waitUntil(() -> texts(list).contains("smell of hot food"));
        View thumbsUp = list.getChildAt(0).findViewById(R.id.thumbsUpBtn);
        View spinner = list.getChildAt(0).findViewById(R.id.progressBarThumbsUpIcon);

        // offline, the like fails at once
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved and restored right after the tap, so only the first like
        // runs offline.
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        thumbsUp.performClick();
        shadowOf(manager).setActiveNetworkInfo(was);
        // After the offline failure, the progress indicator is hidden and the button accepts taps
        // again.
        assertFalse(spinner.isShown());
        assertTrue(thumbsUp.isClickable());

        // refused by the server (the question is gone there), the like is not applied and can be tapped again
        server.update("ana_questions", "id", 9001, Collections.singletonMap("id", 99001));
        thumbsUp.performClick();
        waitUntil(() -> "Server is not responding. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(thumbsUp.isClickable());
    }

    @Test
    @Config(qualifiers = "w400dp-h300dp")
    public void popularQuestionsScrolledToTheEndShowTheNextPage() throws Exception {
        // With the seeded one, the chapter has 12 questions: a page of 10, then 2.
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> question = new LinkedHashMap<>();
            // Ids 9101 to 9111, all in chapter 401, added to the one seeded question give 12, so
            // the pages hold 10 and then 2.
            question.put("id", 9100 + i);
            question.put("userId", 102);
            question.put("curriculumId", 1);
            question.put("gradeId", 9);
            question.put("subjectId", 5);
            question.put("textbookId", 31);
            question.put("chapterId", 401);
            question.put("html", "Popular question " + i + " of the chapter?");
            question.put("lastAsked", "2024-04-" + (10 + i) + " 10:00:00");
            question.put("referer", "ASK");
            question.put("followUpBy", Collections.emptyList());
            question.put("likedBy", Collections.emptyList());
            server.insert("ana_questions", question);
        }
        Bundle bundle = new Bundle();
        bundle.putString("chapter1d", "401");
        bundle.putString("textbookID", "31");
        bundle.putString("subjectId", "5");
        Activity popular = Robolectric.buildActivity(PopularQuestionActivity.class, new Intent().putExtras(bundle)).setup().get();
        RecyclerView list = popular.findViewById(R.id.rvQuestionsTab);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Scrolling by a large amount reaches the last row in one step.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }
}
