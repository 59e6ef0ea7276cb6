package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.reply;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static com.quavodor.school.modules.content.StudyContentTest.loadSubjects;
import static com.quavodor.school.modules.content.StudyContentTest.openChapter;
import static com.quavodor.school.modules.content.StudyContentTest.tapRow;
import static com.quavodor.school.modules.content.StudyContentTest.webText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;

import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

/** Chapter questions and bookmarks, and the screens that show one question or solution. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChapterQuestionsTest {

    /**
     * A single server instance serves every test in the class. The bookmark test and the
     * no-bookmarks test use the same chapter, so both depend on the reset in the setup step.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * Runs before every test in a fixed order: reset, sign in, store courses, load subjects. Each
     * test therefore starts from the state a student reaches right after signing in.
     */
    @Before
    public void signInAndLoadCourses() throws Exception {
        server.reset();
        signIn();
        loadCourses();
        loadSubjects();
    }

    /** The courses of the student's board and grade, stored as the post-sign-in screen does. */
    @SuppressWarnings("unchecked")
    private static void loadCourses() {
        // Board 1 and grade 9 are the same ids the solution screens' bundles pass as boardId and
        // gradeId.
        AppData courses = reply(listener -> new AccountManager(new UserApiParser(), listener).doBoardGradeCourseIds("BOARD_GRADE_COURSEID_API", 1, 9, ""));
        // The cast is unchecked because getData is not typed. Storing the list locally is what
        // lets the chapter screens find the courses later.
        new AccountManager().createUpdateCourseData((List<CourseData>) courses.getData());
    }

    /**
     * Compares labels with contentEquals because getText returns a CharSequence. Every tab whose
     * label matches is selected. The assertion makes a misspelled tab fail at once, naming the
     * tab, instead of timing out later in a wait for text.
     */
    public static ChapterFeaturesActivity openChapterTab(String chapter, String tab) throws Exception {
        ChapterFeaturesActivity activity = openChapter("Science", chapter);
        TabLayout tabs = activity.findViewById(R.id.tab_layout_chap_features);
        boolean found = false;
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (tab.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                found = true;
            }
        assertTrue("no tab " + tab, found);
        return activity;
    }

    @Test
    public void aBookmarkedQuestionIsListedInTheBookmarksTabAndOpens() throws Exception {
        // Adds question 5002 to the bookmarks of subject 5, textbook 31, chapter 401 under SLO
        // 901. The final false adds the bookmark rather than removing it.
        reply(listener -> new ContentManager(new ContentParser(), listener).bookmarkContent("request_tag_bookmark_content", 3, 5002,
                "5", "31", "401", "901", false));

        ChapterFeaturesActivity chapter = openChapterTab("Matter in Our Surroundings", "BOOKMARKS");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("Evaporation is a surface phenomenon"));
        // "definite volume" is another question of this chapter; it appears in the Board Paper
        // Questions tab. Its absence here shows the tab lists only the bookmarked question.
        assertFalse(texts(root).contains("definite volume"));

        tapRow(root, "Evaporation is a surface phenomenon. True or false?");
        // nextStarted captures the intent the tap fired, and start launches that activity so the
        // question screen can be checked.
        Activity detail = start(nextStarted(chapter));
        View page = detail.findViewById(android.R.id.content);
        // The answer is rendered in a web view, so it is read with webText. The screen's title is
        // a plain view and is read with texts.
        waitUntil(() -> webText(page).contains("Only surface particles escape."));
        assertTrue(texts(page).contains("Bookmarked Questions"));
    }

    @Test
    public void theTestsTabListsTheChaptersTestsAndAFreeOneStarts() throws Exception {
        ChapterFeaturesActivity chapter = openChapter("Math", "Number Systems");
        TabLayout tabs = chapter.findViewById(R.id.tab_layout_chap_features);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("TESTS".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        View root = chapter.findViewById(android.R.id.content);
        // the rows are numbered in the order the server lists the chapter's tests
        waitUntil(() -> texts(root).contains("Test-1"));
        // row climbs from the label up to the list item so that the button below is found inside
        // that item.
        View free = row(root, "Test-1");
        assertEquals("Take Test", ((TextView) free.findViewById(R.id.btn_retake)).getText().toString());
        free.findViewById(R.id.btn_retake).performClick();
        Intent next = nextStarted(chapter);
        assertEquals(TestInstructionActivity.class.getName(), next.getComponent().getClassName());
        // The free test listed as "Test-1" must hand test id 131 to the instructions screen.
        assertEquals("131", next.getStringExtra("testId"));
        TestInstructionActivity instructions = start(next);
        // The question count loads asynchronously, so the test waits for a non-empty field before
        // comparing it with 2.
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        assertEquals("2", ((TextView) instructions.findViewById(R.id.tvNoOfQues)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChapterTestsOfAllTheSubjectsTextbooksAreListed() {
        // textbook "all" and no chapter: getTestList leaves both filters out
        AppData tests = reply(listener -> new TestManager(new TestParser(), listener).getTestList(1, false, false,
                "all", "5", 1, 9, "21", "1", "", false, "0", "get_test_list_tag"));
        // Exactly the two tests 111 and 112 come back, in that order.
        List<TestListingData> listed = (List<TestListingData>) tests.getData();
        assertEquals("111", listed.get(0).getTestid());
        assertEquals("112", listed.get(1).getTestid());
        assertEquals(2, listed.size());
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        // A one-element array acts as an out-parameter that the recursive search can fill. If no
        // view matches, found[0] stays null and the climbing loop fails with a
        // NullPointerException.
        View[] found = new View[1];
        findText(root, text, found);
        while (!(found[0].getParent() instanceof RecyclerView)) found[0] = (View) found[0].getParent();
        return found[0];
    }

    private static void findText(View view, String text, View[] found) {
        // Searches depth first. The loop's found[0] == null check stops the search at the first
        // match, so a repeated text resolves to its earliest view in layout order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found[0] = view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found[0] == null; i++)
                findText(((ViewGroup) view).getChildAt(i), text, found);
    }

    @Test
    public void aChapterWithoutBookmarksSaysSo() throws Exception {
        // Nothing is bookmarked for this chapter, so the tab shows its empty-state text.
        ChapterFeaturesActivity chapter = openChapterTab("Matter in Our Surroundings", "BOOKMARKS");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("No Questions Found"));
    }
}
