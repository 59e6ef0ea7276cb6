/*
 * Drives the exam preparation screens end to end under Robolectric against a local test server
 * whose tables are reset before each test and read back to check what the app stored. Each test
 * opens a list screen, follows the intents it starts one screen at a time with nextStarted and
 * start, acts on the views, and waits with waitUntil for loads that finish asynchronously. The
 * private helpers find list rows, the visible question page and the latest stored attempt, so the
 * tests can assert both on the screens and on server rows such as test_users, test_responses and
 * test_uploads.
 */
package com.quavodor.school.modules.olympiad;

import static com.quavodor.school.AppTestSupport.boundRow;
import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.reply;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.feed.controller.DowngradeImageService;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryFragment;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestFragment;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.TestListFragmentNew;
import com.quavodor.school.modules.olympiad.Controller.TestScreenActivity;
import com.quavodor.school.modules.olympiad.Controller.TestScreenFragment;
import com.quavodor.school.modules.olympiad.Controller.TestQuestionDrawerFragment;
import com.quavodor.school.modules.olympiad.Controller.UploadAnswerActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsDrawerActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.modules.account.model.data.SubjectData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/**
 * Every test depends on the server rows that signedInToClass9 leaves in place, and on the student
 * id 101 that latestAttempt filters by.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamPrepTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * Runs before every test, so each test starts signed in with the same data, whatever earlier
     * tests wrote or changed.
     */
    @Before
    public void signedInToClass9() throws Exception {
        // Reset must come before signIn, or the sign-in data would be wiped along with the rows
        // left by the previous test.
        server.reset();
        signIn();
        // Sample paper tests run on course "21"; openPreBoard switches the course to "22" for the
        // pre-board tests.
        QuavodorApplication.getInstance().setCourseId("21");
    }

    /**
     * Covers the full path from the sample paper list through the instructions and the test screen
     * to the attempt history, checking both the stored attempt and the scored summary.
     */
    @Test
    public void aSamplePaperTakenToTheEndShowsItsScoreInTheAttemptHistory() throws Exception {
        ExamPrepActivity prep = openSamplePapers();
        View paper = row(prep, "CBSE Class 9 Sample Paper 1");
        // The row reports 4 questions worth 12 marks, so each question is worth 3 marks; the score
        // below follows from that.
        assertTrue(texts(paper).contains("4 Questions | 12 Marks"));
        click(paper, R.id.btn_retake, "Take Test");

        // startTest checks that the instructions show these values before the test screen opens.
        TestScreenActivity screen = startTest(prep, "4", "30 min");
        answer(screen, "2");   // right: +3
        next(screen);
        answer(screen, "1");   // wrong: -1
        next(screen);
        next(screen);          // left blank
        answer(screen, "1");   // right: +3
        // The fourth answer is given on the last page, so Finish is pressed without a further
        // next.
        screen.findViewById(R.id.btnFinish).performClick();

        Intent report = nextStarted(screen);
        assertEquals(AttemptHistoryActivity.class.getName(), report.getComponent().getClassName());
        // Test 101 is the sample paper taken here; the app saves its attempt asynchronously, which
        // latestAttempt waits for.
        Map<String, Object> attempt = latestAttempt(101);
        // A finished sample paper is stored with status 2; a paused one gets 1 and a finished
        // pre-board paper 3, as the other tests check.
        assertEquals(2, ((Number) attempt.get("status")).intValue());
        // The skipped question still has a response row, so there are four rows for four
        // questions, not three.
        assertEquals(4, responses(attempt).size());

        AttemptHistoryActivity history = start(report);
        waitUntil(() -> shownFragmentView(history, AttemptHistoryFragment.class) != null);
        View summary = shownFragmentView(history, AttemptHistoryFragment.class);
        // Score traced: +3 for question 1, -1 for the wrong question 2, 0 for the blank question
        // 3, +3 for question 4, giving 5.
        assertEquals("5", ((TextView) summary.findViewById(R.id.tvScore)).getText().toString());
        assertEquals("2", ((TextView) summary.findViewById(R.id.tvCorrect)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.tvIncorrect)).getText().toString());
        // Percentage is score over total marks: 5 / 12 = 0.41666..., shown rounded to two decimals
        // as 41.67%.
        assertEquals("41.67%", ((TextView) summary.findViewById(R.id.tvPercentage)).getText().toString());
    }

    /**
     * Gives the same answers as the first test and then checks that the in-test drawer, the time
     * report, the topic report and the solutions drawer all reflect them.
     */
    @Test
    public void theQuestionDrawerAndTheReportsOfAFinishedAttemptFollowItsAnswers() throws Exception {
        ExamPrepActivity prep = openSamplePapers();
        click(row(prep, "CBSE Class 9 Sample Paper 1"), R.id.btn_retake, "Take Test");
        TestScreenActivity screen = startTest(prep, "4", "30 min");
        answer(screen, "2");   // right
        next(screen);
        answer(screen, "1");   // wrong
        next(screen);
        next(screen);          // left blank
        answer(screen, "1");   // right

        // the drawer counts the answers given so far; picking a question goes back to it
        screen.findViewById(R.id.ivQuestion).performClick();
        // The drawer is shown as a fragment tagged "FragmentAttached"; its list fills
        // asynchronously, so the test waits for the fragment and then for its adapter.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("FragmentAttached") instanceof TestQuestionDrawerFragment);
        View drawer = screen.getSupportFragmentManager().findFragmentByTag("FragmentAttached").getView();
        waitUntil(() -> ((RecyclerView) drawer.findViewById(R.id.rvQuestions)).getAdapter() != null);
        // The section header is bound into the first question's row, so "Section 1" follows "1"
        // and is not a row of its own.
        assertEquals("1\nSection 1\n2\n3\n4\n", listTexts(drawer.findViewById(R.id.rvQuestions)));
        assertEquals("4", ((TextView) drawer.findViewById(R.id.tvAllQuesCount)).getText().toString());
        // Three answers were given (questions 1, 2 and 4) and question 3 was skipped, which gives
        // 3 attempted and 1 not attempted out of 4.
        assertEquals("3", ((TextView) drawer.findViewById(R.id.tvAttempedCount)).getText().toString());
        assertEquals("1", ((TextView) drawer.findViewById(R.id.tvNotAttemptedCount)).getText().toString());
        // Filters the drawer to unattempted questions; the same RecyclerView is reused, so it is
        // looked up again under the new name.
        drawer.findViewById(R.id.llIncomplete).performClick();
        RecyclerView unattempted = drawer.findViewById(R.id.rvQuestions);
        // After the filter only question 3 is left, and as the first row it now carries the
        // section header.
        assertEquals("3\nSection 1\n", listTexts(unattempted));
        boundRow(unattempted, 0).findViewById(R.id.rlRow).performClick();
        // Pager items count from zero, so question 3 is item 2; the drawer fragment has to be
        // removed before Finish is pressed.
        waitUntil(() -> ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem() == 2
                && screen.getSupportFragmentManager().findFragmentByTag("FragmentAttached") == null);
        screen.findViewById(R.id.btnFinish).performClick();

        AttemptHistoryActivity history = start(nextStarted(screen));
        waitUntil(() -> shownFragmentView(history, AttemptHistoryFragment.class) != null);
        View summary = shownFragmentView(history, AttemptHistoryFragment.class);

        // with no other attempts every time equals the average, so all answers count as quick
        summary.findViewById(R.id.tvTimeTaken).performClick();
        Activity timeReport = start(nextStarted(history));
        String times = shownTexts(timeReport, R.id.rvReport);
        // Questions 1 and 4 were right, 2 wrong and 3 skipped, so each group lists exactly those
        // questions.
        assertOrder(times, "Correct in less time", "Q.1", "Q.4", "Wrong in less time", "Q.2", "Skipped", "Q.3");
        assertTrue(times.contains("Number Systems"));

        summary.findViewById(R.id.tvTopicWiseReport).performClick();
        Activity topicReport = start(nextStarted(history));
        String topics = shownTexts(topicReport, R.id.rvReport);
        // Chapter results follow the answers: the chapter with only the wrong question scores 0%,
        // and Number Systems has questions 3 and 4 with one of the two right, so 50%.
        assertOrder(topics, "Chapters to work on", "Is Matter Around Us Pure", "0 of 1 correct, 1 attempted", "0%",
                "Strong chapters", "Matter in Our Surroundings", "100%", "Number Systems", "1 of 2 correct, 1 attempted", "Questions: 3, 4", "50%");

        // the solutions open on the first question; their drawer colours each answer and jumps back
        summary.findViewById(R.id.tvViewSolutions).performClick();
        ViewSolutionsReportActivityNew solutions = start(nextStarted(history));
        waitUntil(() -> ((ViewPager) solutions.findViewById(R.id.viewpager)).getAdapter() != null);
        // The solutions open on the first pager item, whose label ends in "Q.1".
        assertTrue(((TextView) solutions.findViewById(R.id.fab)).getText().toString().endsWith("Q.1"));
        solutions.findViewById(R.id.fab).performClick();
        Intent drawerIntent = nextStarted(solutions);
        assertEquals(ViewSolutionsDrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
        Activity solutionsDrawer = start(drawerIntent);
        assertEquals("3", ((TextView) solutionsDrawer.findViewById(R.id.tvAttempedCount)).getText().toString());
        assertEquals("1", ((TextView) solutionsDrawer.findViewById(R.id.tvNotAttemptedCount)).getText().toString());
        solutionsDrawer.findViewById(R.id.llIncomplete).performClick();
        RecyclerView skipped = solutionsDrawer.findViewById(R.id.rvQuestions);
        assertEquals("3\nSection 1\n", listTexts(skipped));
        boundRow(skipped, 0).findViewById(R.id.rlRow).performClick();
        waitUntil(() -> ((ViewPager) solutions.findViewById(R.id.viewpager)).getCurrentItem() == 2);
        // Picking a question in the solutions drawer moves the solutions pager to item 2 (question
        // 3) and closes the drawer activity.
        assertTrue(solutionsDrawer.isFinishing());
    }

    /**
     * Covers a written pre-board paper: uploading is refused before the test is taken, an empty
     * test is finished, and a photo of the answer sheet goes through image shrinking and is listed
     * against the attempt.
     */
    @Test
    public void aWrittenPreBoardPaperIsFinishedAndItsAnswerSheetsUploadedAndListed() throws Exception {
        // the paper is on now: it started ten minutes ago and ends in fifty
        long now = System.currentTimeMillis();
        Map<String, Object> times = new HashMap<>();
        // 10 * 60000 ms is ten minutes and 50 * 60000 ms is fifty, written in DATE's format so the
        // stored strings match the rest of the table.
        times.put("startDate", DATE.format(new Date(now - 10 * 60000)));
        times.put("endDate", DATE.format(new Date(now + 50 * 60000)));
        // Changes only test 141's start and end dates, so the window is always open relative to
        // the moment the test runs.
        server.update("tests", "testStcMapId", 141, times);
        ActivitySubjectDetail subject = openPreBoard();
        click(preBoardRow(subject, "CBSE Class 10 Science Pre-Board 1"), R.id.btn_retake, "View");
        ExamPrepTestDetailActivity detail = start(nextStarted(subject));
        View card = takeTestCard(detail);
        // the upload window is open, but there is nothing to upload before the paper is taken
        click(card, R.id.btnTakeTestUpper, "Upload Answers");
        // The upload button is shown but refuses with a toast while no attempt exists.
        assertEquals("Please Take Test First", ShadowToast.getTextOfLatestToast());
        // A refused upload must not start any activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The button captions show which state the card is in: the upper one offers upload, the
        // lower one offers the paper.
        click(card, R.id.btnTakeTestLower, "Take Test");

        TestInstructionActivity instructions = start(nextStarted(detail));
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        // This paper has two questions, unlike the four of the sample paper.
        assertEquals("2", ((TextView) instructions.findViewById(R.id.tvNoOfQues)).getText().toString());
        instructions.findViewById(R.id.fab).performClick();
        TestScreenActivity screen = start(nextStarted(instructions));
        waitUntil(() -> currentPage(screen) != null);
        // Finishes straight away with no answers; this is enough to create the attempt the upload
        // is tied to.
        screen.findViewById(R.id.btnFinish).performClick();
        waitUntil(screen::isFinishing);
        Map<String, Object> attempt = latestAttempt(141);
        // Status 3 is what a finished pre-board paper is stored with here, unlike the 2 of a
        // sample paper.
        assertEquals(3, ((Number) attempt.get("status")).intValue());

        // the detail page reloads: the sheets may now be uploaded, and the paper is not offered again
        waitUntil(() -> takeTestCard(detail).findViewById(R.id.btnTakeTestLower).getVisibility() == View.INVISIBLE);
        // takeTestCard is called again rather than reusing card, because the reloaded list binds a
        // fresh row.
        assertEquals(View.VISIBLE, takeTestCard(detail).findViewById(R.id.btnTakeTestUpper).getVisibility());
        takeTestCard(detail).findViewById(R.id.btnTakeTestUpper).performClick();
        UploadAnswerActivity upload = start(nextStarted(detail));
        RecyclerView files = upload.findViewById(R.id.rvFiles);
        upload.findViewById(R.id.btnUpload).performClick();
        PostToSchool post = start(nextStarted(upload));
        post.findViewById(R.id.btnPostSubmit).performClick();
        // Submitting with no photo attached is refused and writes nothing to test_uploads.
        assertEquals("Please add a photo of your answers", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("test_uploads").isEmpty());

        post.findViewById(R.id.btnPostAddPhoto).performClick();
        Intent chooser = nextStarted(post);
        // A 1200 x 1600 bitmap compressed as JPEG at quality 90 gives real image bytes for the
        // picked content URI to return.
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://gallery.example/answer-sheets/141");
        // The content resolver returns these bytes for the picked URI, as if it came from the
        // gallery.
        shadowOf(post.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands the chooser's result back to the post screen the way the system would after a
        // pick.
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        post.findViewById(R.id.btnPostSubmit).performClick();
        // Submitting starts DowngradeImageService instead of uploading at once; Robolectric
        // records the started service instead of running it.
        Intent shrink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the recorded service intent by hand, so the image is processed and the upload is
        // made within this test.
        Robolectric.buildIntentService(DowngradeImageService.class, shrink).create().handleIntent();

        // The upload screen's file list refreshes by itself after the service finishes, and ends
        // with one file.
        waitUntil(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        Map<String, Object> kept = server.table("test_uploads").get(0);
        // The upload row is tied to the attempt that the finished test created, through
        // testUserId.
        assertEquals(((Number) attempt.get("id")).longValue(), ((Number) kept.get("testUserId")).longValue());
        // The list shows the stored file name, followed by the newline the texts helper adds.
        assertEquals(kept.get("file") + "\n", listTexts(files));
    }

    /**
     * Covers a pre-board paper already held: its detail cards, the doubt session's recording link
     * and the revision notes page.
     */
    @Test
    public void aPastPreBoardPaperShowsItsRevisionNotesDoubtSessionAndSolutions() throws Exception {
        ActivitySubjectDetail subject = openPreBoard();
        click(preBoardRow(subject, "CBSE Class 10 Science Pre-Board 2"), R.id.btn_retake, "View");
        ExamPrepTestDetailActivity detail = start(nextStarted(subject));
        RecyclerView cards = detail.findViewById(R.id.rcv);
        // revision notes, the paper, its doubt session with the teacher's profile, the exam analysis
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 8 && listTexts(cards).contains("Anita Sharma"));
        // The wait above makes sure all eight cards, including the teacher's profile that loads
        // later, are bound before the order is checked.
        String shown = listTexts(cards);
        // assertOrder checks only that each part appears after the one before it, so other text
        // between them does not matter.
        assertOrder(shown, "Revision Notes for the syllabus covered in CBSE Class 10 Science Pre-Board 2", "Solved Questions",
                "CBSE Class 10 Science Pre-Board 2", "Date: 02 Mar 2026", "Time: 10:00 AM - 10:30 AM", "View Solutions",
                "Anita Sharma", "M.Sc. Mathematics");
        // Card 5 is the doubt session card; its recording button shows only when the session has a
        // recording.
        View session = boundRow(cards, 5);
        assertEquals(View.VISIBLE, session.findViewById(R.id.btnWatchRecording).getVisibility());
        session.findViewById(R.id.btnWatchRecording).performClick();
        Intent recording = nextStarted(detail);
        // The recording is passed to the next screen as a "videoUrl" string extra.
        assertEquals("https://media.learning-portal.example/recordings/851.mp4", recording.getStringExtra("videoUrl"));

        // Card 1 is the revision notes entry; clicking the row itself opens the notes page.
        boundRow(cards, 1).performClick();
        Activity notes = start(nextStarted(detail));
        WebView page = notes.findViewById(R.id.s_revnote_revisionnote_webview);
        // The notes are loaded as HTML with a base URL, after an asynchronous fetch, so the test
        // waits for the shadow WebView to record the call.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The angle of incidence equals the angle of reflection."));
        // The notes page uses the paper's title as its toolbar title.
        assertEquals("CBSE Class 10 Science Pre-Board 2", ((Toolbar) notes.findViewById(R.id.tlbSearch)).getTitle().toString());
    }

    /**
     * Formats dates in the device's default time zone, in the layout the server's test rows use.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Science of CBSE Class 10 (a course with pre-board papers) on its Pre Board tab, as a subject card opens it. */
    private ActivitySubjectDetail openPreBoard() throws Exception {
        // Pre-board papers are shown only for the current exam year, so the server's pre-board
        // tests are given that year before anything loads.
        Calendar calendar = Calendar.getInstance();
        Map<String, Object> year = new HashMap<>();
        // Calendar.MONTH counts from zero with JUNE = 5, so a run in May keeps this year and a run
        // in June or later gives the next year.
        year.put("ltsExamYear", calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) >= Calendar.JUNE ? 1 : 0));
        server.update("tests", "feature", "10", year);
        // Fetches the course list for board 1, grade 10 through the app's own manager and waits
        // for the reply, then stores it so course 22 exists locally.
        AppData courses = reply(listener -> new AccountManager(new UserApiParser(), listener)
                .doBoardGradeCourseIds("BOARD_GRADE_COURSEID_API", 1, 10, ""));
        new AccountManager().createUpdateCourseData((List<CourseData>) courses.getData());
        // Must come after the courses are stored, since the subject screen reads the current
        // course id.
        QuavodorApplication.getInstance().setCourseId("22");
        SubjectData science = new SubjectData();
        science.setSubjectId(5);
        science.setName("Science");
        science.setCourseId(22);
        science.setHideInAskAns(1);
        // Both textbook lists are set to empty lists rather than left null, because the subject
        // screen receives them with the subject.
        science.setTextBookList(new ArrayList<>());
        science.setTextBookSolutions(new ArrayList<>());
        // SubjectData is passed as a Serializable extra under "passedSubject"; the cast picks the
        // Serializable overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubjectDetail.class).putExtra("passedSubject", (java.io.Serializable) science);
        return Robolectric.buildActivity(ActivitySubjectDetail.class, intent).setup().get();
    }

    /**
     * Looks through every ExamPrepTestFragment that has a view, binds each row, and retries until
     * one of them contains the title.
     */
    private static View preBoardRow(FragmentActivity activity, String title) {
        // A one-element array lets the lambda store its result, which a plain local variable used
        // in a lambda could not take.
        View[] found = new View[1];
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (!(fragment instanceof ExamPrepTestFragment) || fragment.getView() == null) continue;
                RecyclerView list = fragment.getView().findViewById(R.id.list);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    // Rows are bound by adapter position, so rows off screen are found too; if
                    // more than one row matches, the last one wins.
                    if (texts(boundRow(list, i)).contains(title)) found[0] = boundRow(list, i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The paper's card on the detail page, as its list now binds it. */
    private static View takeTestCard(ExamPrepTestDetailActivity detail) {
        RecyclerView cards = detail.findViewById(R.id.rcv);
        // The paper's card is the fourth (index 3), so the list must have at least four items; it
        // is bound again on each call, so reloads show up.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() >= 4);
        return boundRow(cards, 3);
    }

    /** The texts of a report's list once it has loaded. */
    private static String shownTexts(Activity report, int listId) {
        RecyclerView list = report.findViewById(listId);
        // Waits only for an adapter; if rows arrive after the adapter is set, they could be
        // missed.
        waitUntil(() -> list.getAdapter() != null);
        return listTexts(list);
    }

    /** The texts of every row of a list, as its adapter binds them (rows off screen included). */
    private static String listTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Assumes an adapter is already set, as every caller waits for one first; rows are joined
        // with no separator other than what texts returns.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.append(texts(boundRow(list, i)));
        return out.toString();
    }

    /**
     * Checks that each part appears after the end of the previous match. Example: in "A Q.1 B
     * Q.4", "Q.1" is found at 2, the search moves on from 5, and "Q.4" is found at 8; a part that
     * appears only earlier fails.
     */
    private static void assertOrder(String shown, String... parts) {
        int at = 0;
        for (String part : parts) {
            int found = shown.indexOf(part, at);
            assertTrue("\"" + part + "\" missing or out of order in:\n" + shown, found >= 0);
            // Searching from the end of the match, not its start, means two equal parts need two
            // separate occurrences.
            at = found + part.length();
        }
    }

    /**
     * Pauses after one answer, checks what is stored, and resumes from the list on the same
     * question.
     */
    @Test
    public void aPausedTestResumesWhereItWasLeft() throws Exception {
        ExamPrepActivity prep = openSamplePapers();
        View paper = row(prep, "CBSE Class 9 Sample Paper 1");
        click(paper, R.id.btn_retake, "Take Test");
        TestScreenActivity screen = startTest(prep, "4", "30 min");
        answer(screen, "2");
        next(screen);
        screen.findViewById(R.id.ivPauseTest).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        // One of four questions is answered, so the pause dialog reports 3 unanswered.
        assertTrue(((TextView) leave.findViewById(R.id.tvUnattemptedQues)).getText().toString().contains("3"));
        leave.findViewById(R.id.btnPause).performClick();
        waitUntil(screen::isFinishing);
        Map<String, Object> attempt = latestAttempt(101);
        assertEquals(1, ((Number) attempt.get("status")).intValue());
        // currentQuestion counts from one: 2 here is the second question, which is pager item 1 on
        // resume.
        assertEquals(2, ((Number) attempt.get("currentQuestion")).intValue());

        // back on the list the paper offers to resume; the instructions show the time that was left
        ExamPrepActivity again = openSamplePapers();
        View resumable = row(again, "CBSE Class 9 Sample Paper 1");
        // A paused attempt changes the list row's button caption from "Take Test" to "Resume".
        click(resumable, R.id.btn_retake, "Resume");
        TestInstructionActivity instructions = start(nextStarted(again));
        assertEquals("Resume", ((TextView) instructions.findViewById(R.id.fab)).getText().toString());
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        instructions.findViewById(R.id.fab).performClick();
        TestScreenActivity resumed = start(nextStarted(instructions));
        waitUntil(() -> currentPage(resumed) != null);
        // Resuming goes back to item 1, the question that was shown when the test was paused.
        assertEquals(1, ((ViewPager) resumed.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Recreates the test screen on its second question, as on a configuration change, and checks
     * that the position survives and navigation goes on from it.
     */
    @Test
    public void aTestScreenRecreatedOnTheSecondQuestionGoesOnFromThere() throws Exception {
        ExamPrepActivity prep = openSamplePapers();
        click(row(prep, "CBSE Class 9 Sample Paper 1"), R.id.btn_retake, "Take Test");
        TestInstructionActivity instructions = start(nextStarted(prep));
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        instructions.findViewById(R.id.fab).performClick();
        // Builds the activity through a controller, not start, because recreate() is only
        // available on the ActivityController.
        ActivityController<TestScreenActivity> running = Robolectric.buildActivity(TestScreenActivity.class, nextStarted(instructions)).setup();
        waitUntil(() -> currentPage(running.get()) != null);
        next(running.get());

        running.recreate();
        waitUntil(() -> currentPage(running.get()) != null);
        // After recreation the pager is still on item 1, not back at the first question.
        assertEquals(1, ((ViewPager) running.get().findViewById(R.id.viewpager)).getCurrentItem());
        next(running.get());
        assertEquals(2, ((ViewPager) running.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * A paid sample paper shows a lock and, instead of starting, sends the student to buy it.
     */
    @Test
    public void aPaidPaperIsLockedAndAsksForPayment() throws Exception {
        ExamPrepActivity prep = openSamplePapers();
        View locked = row(prep, "CBSE Class 9 Sample Paper 2");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.rl_lock_report).getVisibility());
        click(locked, R.id.btn_retake, "Unlock");
        Intent next = nextStarted(prep);
        assertEquals(MicroProductListActivity.class.getName(), next.getComponent().getClassName());
        // The test id is sent as the string "102", not as a number.
        assertEquals("102", next.getStringExtra("testId"));
    }

    /**
     * Opens the instructions for a generated test (category 4) straight from an intent, with a
     * chapter map whose only chapter has no topics.
     */
    @Test
    public void aGeneratedTestOfAChapterWithoutTopicsSaysSoAndCloses() throws Exception {
        // The chapter map goes in as a Serializable HashMap under "testId_key"; it maps chapter
        // names to chapter ids.
        HashMap<String, Integer> chapters = new HashMap<>();
        chapters.put("Old Syllabus Chapter", 404);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestInstructionActivity.class)
                .putExtra("test_category", 4).putExtra("testId_key", chapters)
                .putExtra("textbookID", 31).putExtra("subjectId", 5);
        TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, intent).setup().get();
        // The screen closes itself and shows a toast instead of offering a test.
        waitUntil(instructions::isFinishing);
        assertEquals("No Questions Available.", ShadowToast.getTextOfLatestToast());
    }

    private ExamPrepActivity openSamplePapers() {
        // Category 6 with testFeature "5" is the sample paper list; row() looks only at list
        // fragments whose arguments carry this same "5".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamPrepActivity.class)
                .putExtra("test_category", 6).putExtra("testFeature", "5")
                .putExtra("courseName", "CBSE Class 9").putExtra("passed_is_aits_tab", false);
        return Robolectric.buildActivity(ExamPrepActivity.class, intent).setup().get();
    }

    /** The row of a test in the sample paper list, once the list and its stats are loaded. */
    private static View row(FragmentActivity activity, String title) {
        // Unlike preBoardRow, this scans only the list's attached children, so only rows laid out
        // on screen are found.
        View[] found = new View[1];
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // getArguments and getView are used without null checks; fragments of other types
                // or features are skipped.
                if (!(fragment instanceof TestListFragmentNew) || !"5".equals(fragment.getArguments().getString("testFeature"))) continue;
                RecyclerView list = fragment.getView().findViewById(R.id.list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(title)) found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Asserts the caption before clicking, so a button in the wrong state fails the test here
     * instead of opening the wrong screen.
     */
    private static void click(View row, int id, String caption) {
        TextView button = row.findViewById(id);
        assertEquals(caption, button.getText().toString());
        button.performClick();
    }

    /** Follows the list into the instructions, checks them, and starts the test. */
    private static TestScreenActivity startTest(Activity list, String questions, String time) throws Exception {
        // Must be called right after the list starts the instructions, since it reads the latest
        // started intent.
        TestInstructionActivity instructions = start(nextStarted(list));
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).length() > 0);
        assertEquals(questions, ((TextView) instructions.findViewById(R.id.tvNoOfQues)).getText().toString());
        // Checks only the start of the time text, so anything shown after the duration does not
        // matter.
        assertTrue(((TextView) instructions.findViewById(R.id.tvTime)).getText().toString().startsWith(time));
        instructions.findViewById(R.id.fab).performClick();
        TestScreenActivity screen = start(nextStarted(instructions));
        waitUntil(() -> currentPage(screen) != null);
        return screen;
    }

    /**
     * The pager keeps neighbouring pages alive, so the shown page is found by matching each page
     * fragment's "PageNumber" argument to the current item; it returns null until the adapter is
     * set and that page has a view.
     */
    private static View currentPage(TestScreenActivity screen) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        if (pager.getAdapter() == null) return null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TestScreenFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("PageNumber") == pager.getCurrentItem()) return fragment.getView();
        }
        return null;
    }

    /** Ticks the option whose number is given (1 for A) on the question shown. */
    private static void answer(TestScreenActivity screen, String option) {
        // Options are found by their tag, which is the option number as a string.
        LinearLayout options = currentPage(screen).findViewById(R.id.llOptions);
        View button = options.findViewWithTag(option);
        ((CompoundButton) button).setChecked(true);
        // The button is checked first and then clicked, so the choice is made through both its
        // checked state and its click handling.
        button.performClick();
    }

    private static void next(TestScreenActivity screen) {
        // Saves the position first, so the wait below can tell that the pager moved forward by
        // exactly one.
        int before = ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem();
        screen.findViewById(R.id.imNext).performClick();
        // Waits both for the new position and for that page's view, so the next answer call finds
        // the options.
        waitUntil(() -> ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem() == before + 1 && currentPage(screen) != null);
    }

    private static View shownFragmentView(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first matching fragment that has a view, or null until one does.
            if (type.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        return null;
    }

    private Map<String, Object> latestAttempt(long testId) throws Exception {
        // A one-element array carries the match out of the lambda; the generic array is created
        // raw, as Java does not allow new Map<String, Object>[1].
        Map<String, Object>[] found = new Map[1];
        waitUntil(() -> {
            try {
                // server.table throws a checked exception, which the lambda can't pass on, so it
                // is rethrown as an AssertionError.
                for (Map<String, Object> row : server.table("test_users")) {
                    // Keeps the last match in table order, so if there are several attempts, the
                    // last row stored for this test and student id 101 is returned.
                    if (((Number) row.get("testStcMapId")).longValue() == testId && ((Number) row.get("userId")).longValue() == 101) found[0] = row;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private List<Map<String, Object>> responses(Map<String, Object> attempt) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Reads the table once without waiting, so callers look it up only after latestAttempt has
        // found the attempt.
        for (Map<String, Object> row : server.table("test_responses")) {
            // Both ids are compared as long values, since the server may store them as different
            // Number types.
            if (((Number) row.get("testUserId")).longValue() == ((Number) attempt.get("id")).longValue()) rows.add(row);
        }
        return rows;
    }
}
