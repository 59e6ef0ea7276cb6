/*
 * Robolectric tests of topic tests and of a subject's test tab, which sign in and load subjects
 * before each test and reuse StudyContentTest's helpers to open chapters. open() reaches the
 * concept lesson at a position, waits for its page to contain the startTopicTest call, and calls
 * the page's "TopicTest" JavaScript interface as the page would. Answers are given by clicking
 * option views in each pager fragment, and the results are checked on the report screen and in the
 * server's content_consumption table. The test-tab cases build the subject by hand and wait on the
 * in-flight request set until the app's requests have finished.
 */
package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.requestsInFlight;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.TopicTestActivity;
import com.quavodor.school.modules.content.controller.activities.TopicTestReportActivity;
import com.quavodor.school.modules.content.controller.fragments.FragmentConcept;
import com.quavodor.school.modules.content.controller.fragments.FragmentTest;
import com.quavodor.school.modules.content.controller.fragments.FragmentTopicTestPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class TopicTestTest {

    /**
     * One server serves every test in the class and is reset before each test.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * Same order as in StudyContentTest: reset, sign in, then store the subjects that openChapter
     * looks up.
     */
    @Before
    public void signedIn() throws Exception {
        server.reset();
        signIn();
        StudyContentTest.loadSubjects();
    }

    @Test
    public void theReportScoresTheAnswersGivenAndTheProgressReachesTheServer() throws Exception {
        TopicTestActivity test = open("Matter in Our Surroundings", 1);
        ViewPager pager = test.findViewById(R.id.f_topic_test_page_view_pager);
        // Both the adapter and the first page's view must exist before an option can be clicked.
        waitUntil(() -> pager.getAdapter() != null && page(test, 0) != null);
        // This topic has two questions: one answered right, one answered wrong, none skipped,
        // which gives the counts 2, 1, 1, 0 below.
        assertEquals(2, pager.getAdapter().getCount());
        pick(test, 0, 0);                       // right
        // Moving forward is what creates page 1, so the test waits for it before picking.
        test.findViewById(R.id.f_forward_btn).performClick();
        waitUntil(() -> page(test, 1) != null);
        pick(test, 1, 1);                       // wrong
        test.findViewById(R.id.submit_btn).performClick();

        TopicTestReportActivity report = start(nextStarted(test));
        assertEquals("2", text(report, R.id.textViewTotalQues));
        assertEquals("1", text(report, R.id.textViewCorrect));
        assertEquals("1", text(report, R.id.textViewIncorrect));
        assertEquals("0", text(report, R.id.textViewSkipped));
        // not every answer was right, so the lesson is reported as not yet done
        Map<String, Object> progress = progress();
        // progress() returns the last row that has urlData; status "0" means that not every answer
        // was right.
        assertEquals("0", progress.get("status"));
        assertEquals("1-9-5-31-401-901-", progress.get("urlData"));
        assertEquals("101", progress.get("userId"));
    }

    @Test
    public void allAnswersRightMarksTheLessonDone() throws Exception {
        // The topic at position 0 has one question, and option 1 is its right answer, so the
        // report shows 1 correct and the status becomes "1".
        TopicTestActivity test = open("Matter in Our Surroundings", 0);
        waitUntil(() -> page(test, 0) != null);
        pick(test, 0, 1);
        test.findViewById(R.id.submit_btn).performClick();
        TopicTestReportActivity report = start(nextStarted(test));
        assertEquals("1", text(report, R.id.textViewCorrect));
        assertEquals("1", progress().get("status"));
    }

    @Test
    public void aTopicWithoutQuestionsClosesWithANotice() throws Exception {
        TopicTestActivity test = open("Is Matter Around Us Pure", 1);
        // With no questions the activity finishes by itself, and a toast says why.
        waitUntil(test::isFinishing);
        assertEquals("No Questions Available.", ShadowToast.getTextOfLatestToast());
    }

    /** As a test link opens it: the subject, on its test tab. */
    private static Intent scienceOnItsTestTab() {
        // The application's course id is set to match the subject's course, 21.
        QuavodorApplication.getInstance().setCourseId("21");
        SubjectData science = new SubjectData();
        science.setSubjectId(5);
        science.setName("Science");
        science.setCourseId(21);
        science.setHasBoardPaper(1);
        science.setHasModelTest(1);
        science.setHideInAskAns(1);
        // Empty lists rather than null are given for both textbook fields.
        science.setTextBookList(new ArrayList<>());
        science.setTextBookSolutions(new ArrayList<>());
        return new Intent(RuntimeEnvironment.getApplication(), ActivitySubjectDetail.class)
                .putExtra("passedSubject", (java.io.Serializable) science).putExtra("passedCurrentFeature", "SP");
    }

    @Test
    public void theSubjectsTestTabShowsWhenItHasNoSamplePapersAndListsItsBoardPapers() throws Exception {
        Intent intent = scienceOnItsTestTab();
        // The tab asks for its sample papers twice: wait for both.
        Set<Object> inFlight = requestsInFlight();
        ActivitySubjectDetail subject = Robolectric.buildActivity(ActivitySubjectDetail.class, intent).setup().get();
        // A one-element array lets the lambda keep the tab view it found.
        View[] tab = new View[1];
        waitUntil(() -> (tab[0] = testTab(subject)) != null && tab[0].findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && inFlight.isEmpty());
        RecyclerView list = tab[0].findViewById(R.id.list);
        // With no sample papers, the empty view is shown and the list is hidden.
        assertEquals(View.GONE, list.getVisibility());

        ((RadioButton) tab[0].findViewById(R.id.rb_board_paper_soln)).setChecked(true);
        // Checking the board-paper radio loads the board papers into the same list.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        String paper = texts(list.getChildAt(0));
        assertTrue(paper, paper.contains("CBSE Class 9 Science Board Paper 2024") && paper.contains("Board Paper"));
        // A board paper row's button reads "View Solutions".
        assertEquals("View Solutions", ((TextView) list.getChildAt(0).findViewById(R.id.btn_retake)).getText().toString());
        assertEquals(View.GONE, tab[0].findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void theBoardPapersTabTappedWhileTheSamplePapersReloadListsItsBoardPapers() throws Exception {
        Intent intent = scienceOnItsTestTab();
        Set<Object> inFlight = requestsInFlight();
        ActivitySubjectDetail subject = Robolectric.buildActivity(ActivitySubjectDetail.class, intent).setup().get();
        View[] tab = new View[1];
        // Waits for the tab's first loads to finish, so the reload below starts from a settled
        // state.
        waitUntil(() -> (tab[0] = testTab(subject)) != null && inFlight.isEmpty());

        // a sample paper is finished, as TestScreenActivity tells it: the tab asks for its sample papers again,
        // and the board papers are tapped before they arrive
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent("finish_descriptive_test_tag")
                .putExtra("message", "finish_descriptive_test_tag").putExtra("TestType", 2));
        ((RadioButton) tab[0].findViewById(R.id.rb_board_paper_soln)).setChecked(true);
        RecyclerView list = tab[0].findViewById(R.id.list);
        // Once every request has ended, the board papers must be the ones shown, even though the
        // sample-paper reload was in flight when they were asked for.
        waitUntil(inFlight::isEmpty);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(texts(list.getChildAt(0)).contains("CBSE Class 9 Science Board Paper 2024"));
        // The "not available" toast would mean the board papers were taken as missing.
        assertFalse(ShadowToast.showedToast("Board Paper is currently not available for Science"));
    }

    /**
     * Returns the view of the first FragmentTest that has one, or null while none has been
     * created.
     */
    private static View testTab(ActivitySubjectDetail activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentTest && fragment.getView() != null) return fragment.getView();
        }
        return null;
    }

    /** Opens a chapter's CONCEPTS tab and taps TAKE A TOPIC TEST on its lesson at that position, as the page does. */
    private static TopicTestActivity open(String chapterName, int position) throws Exception {
        ChapterFeaturesActivity chapter = StudyContentTest.openChapter("Science", chapterName);
        View[] lesson = new View[1];
        // Waits both for the lesson fragment at this index and for its HTML to contain the
        // startTopicTest call with the same position.
        waitUntil(() -> (lesson[0] = lessonPage(chapter, position)) != null
                && StudyContentTest.webText(lesson[0]).contains("TopicTest.startTopicTest(" + position + ")"));
        // The interface object comes from the shadow under its JavaScript name. Its method is
        // found by name on the runtime class and made accessible before it is invoked.
        Object topicTest = shadowOf((WebView) lesson[0].findViewById(R.id.wvChapterContent)).getJavascriptInterface("TopicTest");
        Method tap = topicTest.getClass().getMethod("startTopicTest", int.class);
        tap.setAccessible(true);
        tap.invoke(topicTest, position);
        // startTopicTest started TopicTestActivity, and start launches it.
        return start(nextStarted(chapter));
    }

    /**
     * Searches the child fragments of each top-level fragment for a FragmentConcept whose "index"
     * argument equals the position; it returns null until that fragment has a view.
     */
    private static View lessonPage(ChapterFeaturesActivity chapter, int position) {
        for (Fragment tab : chapter.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
                if (fragment instanceof FragmentConcept && fragment.getView() != null
                        && fragment.getArguments().getInt("index") == position) return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Finds the pager fragment whose "page" argument matches and returns its options container, or
     * null until that page exists.
     */
    private static ViewGroup page(TopicTestActivity test, int number) {
        for (Fragment fragment : test.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentTopicTestPager && fragment.getView() != null
                    && fragment.getArguments().getInt("page") == number) {
                return fragment.getView().findViewById(R.id.options_container);
            }
        }
        return null;
    }

    private static void pick(TopicTestActivity test, int question, int option) {
        // The option is the child at that index in the container; the page has to exist already.
        page(test, question).getChildAt(option).performClick();
    }

    private static String text(TopicTestReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    /**
     * Waits until some row has urlData, then returns the last such row in table order. A raw Map
     * array holds the result because a generic array cannot be created, and table() errors are
     * rethrown as AssertionError.
     */
    private Map<String, Object> progress() throws Exception {
        Map<String, Object>[] found = new Map[1];
        waitUntil(() -> {
            try {
                for (Map<String, Object> row : server.table("content_consumption")) {
                    if (row.containsKey("urlData")) found[0] = row;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
