package com.quavodor.school.modules.askandanswer;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.school.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.school.modules.askandanswer.controller.AllCommentsActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaSubjectChapterActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class AskAnswerTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signedIn() throws Exception {
        server.reset();
        signIn();
    }

    private static BottomTabParentActivity anaTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 0);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    @Test
    public void latestTabListsOpenQuestionsOfTheGradeAndExpertTabTheAnsweredOnes() {
        BottomTabParentActivity home = anaTab();
        waitUntil(() -> texts(tab(home, 0)).contains("Is every rational number a terminating decimal?"));
        String latest = texts(tab(home, 0));
        assertTrue(latest, latest.contains("What is the difference between a compound and a mixture?"));
        assertFalse("another grade's question", latest.contains("freely falling body"));
        assertFalse("a question closed by an expert", latest.contains("smell of hot food"));

        ((ViewPager) home.findViewById(R.id.vpAnaTabs)).setCurrentItem(3);
        waitUntil(() -> tab(home, 3) != null && texts(tab(home, 3)).contains("Why does the smell of hot food reach us from far away?"));
        assertFalse(texts(tab(home, 3)).contains("compound and a mixture"));
    }

    @Test
    public void aFilterOfSubjectAndChapterNarrowsTheLatestTabAndAResetWidensItAgain() throws Exception {
        BottomTabParentActivity home = anaTab();
        waitUntil(() -> texts(tab(home, 0)).contains("What is the difference between a compound and a mixture?"));
        tab(home, 0).findViewById(R.id.ivAnAFilter).performClick();
        Intent open = nextStarted(home);
        AnAFilterActivity filter = start(open);
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        waitUntil(() -> subjects.getCount() == 3);
        select(subjects, 2);
        Spinner chapters = filter.findViewById(R.id.spinnerChapter);
        assertEquals("all chapters, the textbook header and two chapters", 4, chapters.getCount());
        select(chapters, 2);
        ((Toolbar) filter.findViewById(R.id.anaFilterToolBar)).getMenu().performIdentifierAction(R.id.applyFilter, 0);
        assertTrue(filter.isFinishing());
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitUntil(() -> !texts(tab(home, 0)).contains("compound and a mixture"));
        waitUntil(() -> texts(tab(home, 0)).contains("Is every rational number a terminating decimal?"));
        assertFalse("another chapter of the subject", texts(tab(home, 0)).contains("polynomial"));
        assertTrue(tab(home, 0).findViewById(R.id.filterIndicator).isShown());

        tab(home, 0).findViewById(R.id.ivAnAFilter).performClick();
        Intent again = nextStarted(home);
        AnAFilterActivity restored = start(again);
        assertEquals(2, ((Spinner) restored.findViewById(R.id.spinnerSubject)).getSelectedItemPosition());
        restored.findViewById(R.id.resetFilter).performClick();
        shadowOf(home).receiveResult(again, Activity.RESULT_OK, shadowOf(restored).getResultIntent());
        waitUntil(() -> texts(tab(home, 0)).contains("compound and a mixture"));
        assertFalse(tab(home, 0).findViewById(R.id.filterIndicator).isShown());
    }

    /** The page of the ask-and-answer tab of the given type (0 latest .. 3 expert answered). */
    private static View tab(BottomTabParentActivity home, int type) {
        Fragment ana = home.getSupportFragmentManager().findFragmentByTag("AnaDashboardFragment");
        for (Fragment page : ana.getChildFragmentManager().getFragments())
            if (page.getArguments() != null && page.getArguments().getInt("AnATabType") == type && page.getView() != null)
                return page.getView();
        return null;
    }

    @Test
    public void askAQuestionWithAPictureAfterChoosingItsChapter() throws Exception {
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class).setup().get();
        post.findViewById(R.id.btnPost).performClick();
        assertEquals("Please type your question", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.etPost)).setText("What is the boiling point of water on a mountain?");
        post.findViewById(R.id.btnPost).performClick();
        assertEquals("Please choose the subject and chapter of your question", ShadowToast.getTextOfLatestToast());
        Intent choose = nextStarted(post);
        AnaSubjectChapterActivity chooser = start(choose);
        Spinner subjects = chooser.findViewById(R.id.spinnerSubject);
        waitUntil(() -> subjects.getCount() == 3);
        chooser.findViewById(R.id.btnSubjectChapterDone).performClick();
        assertEquals("Please a select subject", ShadowToast.getTextOfLatestToast());
        select(subjects, 1);
        Spinner chapters = chooser.findViewById(R.id.spinnerChapter);
        assertEquals("placeholder, two textbook headers and five chapters", 8, chapters.getCount());
        select(chapters, 3);
        chooser.findViewById(R.id.btnSubjectChapterDone).performClick();
        shadowOf(post).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        post.findViewById(R.id.btnPostCamera).performClick();
        Intent camera = nextStarted(post);
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, photo);
        post.findViewById(R.id.btnPost).performClick();
        waitUntil(post::isFinishing);
        assertEquals("Thank you! Your question has been posted", ShadowToast.getTextOfLatestToast());

        Map<String, Object> asked = last(server.table("ana_questions"));
        assertTrue(String.valueOf(asked), String.valueOf(asked.get("html")).startsWith("What is the boiling point of water on a mountain?<br/><img"));
        assertEquals(402, ((Number) asked.get("chapterId")).intValue());
        assertEquals(101, ((Number) asked.get("userId")).intValue());
        assertEquals(1, server.table("ana_images").size());
        BottomTabParentActivity home = anaTab();
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("What is the boiling point of water on a mountain?"));
    }

    @Test
    public void aQuestionLikeAnAnsweredOneShowsTheSimilarQuestionsFirst() throws Exception {
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.etPost)).setText("Why does the smell of food travel far?");
        post.findViewById(R.id.tvPostSubjectChapter).performClick();
        Intent choose = nextStarted(post);
        AnaSubjectChapterActivity chooser = start(choose);
        Spinner subjects = chooser.findViewById(R.id.spinnerSubject);
        waitUntil(() -> subjects.getCount() > 1);
        select(subjects, 1);
        select(chooser.findViewById(R.id.spinnerChapter), 2);
        chooser.findViewById(R.id.btnSubjectChapterDone).performClick();
        shadowOf(post).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        post.findViewById(R.id.btnPost).performClick();
        waitUntil(() -> texts(post.getWindow().getDecorView()).contains("Why does the smell of hot food reach us from far away?"));
        int before = server.table("ana_questions").size();
        find(post.getWindow().getDecorView(), "Ask anyway").performClick();
        waitUntil(post::isFinishing);
        assertEquals(before + 1, server.table("ana_questions").size());
        assertEquals("SIMILAR_QUESTION_APP", last(server.table("ana_questions")).get("referer"));
    }

    @Test
    public void aQuestionPageShowsTheExpertAnswerFirstAndKeepsAHelpfulRating() throws Exception {
        AnaQuestionDetailActivity page = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", "9001")).setup().get();
        View screen = page.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("Because of diffusion."));
        String shown = texts(screen);
        assertTrue(shown, shown.indexOf("Particles of a gas diffuse") < shown.indexOf("Because of diffusion."));
        assertTrue(shown, shown.contains("Answered by an expert"));
        assertFalse("an expert's answer closes the question", page.findViewById(R.id.btnDetailAnswer).isShown());

        find(screen, "Helpful (0)").performClick();
        waitUntil(() -> texts(screen).contains("Helpful \u2713 (1)"));
        assertEquals("[101]", String.valueOf(row(server.table("ana_answers"), 7002).get("likedBy")));
        find(screen, "Helpful \u2713 (1)").performClick();
        waitUntil(() -> texts(screen).contains("Helpful (0)"));
        assertEquals("[]", String.valueOf(row(server.table("ana_answers"), 7002).get("likedBy")));

        AnaQuestionDetailActivity missing = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", "123456")).setup().get();
        waitUntil(() -> texts(missing.getWindow().getDecorView()).contains("This question is not available"));
    }

    @Test
    public void answerAnOpenQuestionFromItsPage() throws Exception {
        AnaQuestionDetailActivity page = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", "9004")).setup().get();
        View screen = page.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("No answers yet"));
        page.findViewById(R.id.btnDetailAnswer).performClick();
        Intent asked = nextStarted(page);
        AnAPostActivity answer = start(asked);
        assertEquals("Is every rational number a terminating decimal?", ((TextView) answer.findViewById(R.id.tvPostQuestion)).getText().toString());
        answer.findViewById(R.id.btnPost).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.etPost)).setText("No, 1/3 is 0.333... which never ends.");
        answer.findViewById(R.id.btnPost).performClick();
        waitUntil(answer::isFinishing);
        Map<String, Object> kept = last(server.table("ana_answers"));
        assertEquals(9004, ((Number) kept.get("questionId")).intValue());
        assertEquals(101, ((Number) kept.get("userId")).intValue());

        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        waitUntil(() -> texts(screen).contains("No, 1/3 is 0.333... which never ends."));
        assertTrue(texts(screen).contains("1 Answer"));
    }

    @Test
    public void searchQuestionsWhileTypingAndOnSubmit() {
        BottomTabParentActivity home = anaTab();
        View screen = home.getWindow().getDecorView();
        SearchView search = screen.findViewById(R.id.svAnaSearch);
        search.setQuery("polynomial", false);
        waitUntil(() -> texts(screen).contains("How do we find the zeroes of the polynomial x..."));

        search.setQuery("mixture compound", true);
        waitUntil(() -> texts(screen).contains("What is the difference between a compound and a mixture?"));
        assertFalse(texts(screen).contains("polynomial"));

        search.setQuery("photosynthesis", true);
        waitUntil(() -> texts(screen).contains("No questions found for \"photosynthesis\""));
    }

    @Test
    public void aSchoolTalkThreadTakesAReplyAndAFlagOnAComment() throws Exception {
        AllCommentsActivity thread = Robolectric.buildActivity(AllCommentsActivity.class,
                new Intent().putExtra("commentId", 3).putExtra("position", 0)).setup().get();
        View screen = thread.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("The school ground, after classes."));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Football trials start next week."));
        assertTrue(shown, shown.indexOf("Which ground will the trials be on?") < shown.indexOf("The school ground, after classes."));

        EditText box = thread.findViewById(R.id.editTextComment);
        box.setText("   ");
        thread.findViewById(R.id.imgPostComment).performClick();
        assertEquals("please enter comment", ShadowToast.getTextOfLatestToast());
        box.setText("I will bring my boots.");
        thread.findViewById(R.id.imgPostComment).performClick();
        waitUntil(() -> texts(screen).contains("I will bring my boots."));
        assertEquals(3, ((Number) last(server.table("school_talk_replies")).get("commentId")).intValue());
        assertEquals(3, ((Number) row(server.table("school_talk"), 3).get("noOfAnswers")).intValue());

        RecyclerView comments = thread.findViewById(R.id.lvComments);
        comments.getChildAt(0).findViewById(R.id.ivFlag).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.submit_Btn).performClick();
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) reasons.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        reasons.findViewById(R.id.submit_Btn).performClick();
        waitUntil(() -> {
            try {
                return "101".equals(String.valueOf(row(server.table("school_talk_replies"), 2).get("noOfInappAttempt")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("a post with the same id as the comment", "", row(server.table("school_talk"), 2).get("noOfInappAttempt"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView flag = comments.getChildAt(0).findViewById(R.id.ivFlag);
        assertEquals(R.drawable.red_flag, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    /** Picks a spinner row as a tap on it does. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, spinner.getItemIdAtPosition(position));
    }

    private static View find(View screen, String text) {
        View found = button(screen, text);
        if (found == null) throw new AssertionError("no button " + text);
        return found;
    }

    private static View button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.get(rows.size() - 1);
    }

    private static Map<String, Object> row(List<Map<String, Object>> rows, int id) {
        for (Map<String, Object> row : rows) if (((Number) row.get("id")).intValue() == id) return row;
        throw new AssertionError("no row " + id);
    }
}
