/*
 * Robolectric tests walk the ask-and-answer screens, including those the tests call older ones,
 * against a server whose tables each test seeds, updates and reads: dashboard tabs, filters, app
 * search, asking with a picture, similar questions, question pages, ratings, flags, search links
 * and a comment thread. Before each test the server is reset and a user signed in. Screens hand
 * off by started intents: a test takes the intent with nextStarted, runs it with start, acts
 * there, and passes the child's result back with receiveResult against the same intent. Private
 * helpers find views depth first by text or id, pick spinner rows as a tap does, and read table
 * rows by id.
 */
package com.quavodor.school.modules.askandanswer;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.requestsInFlight;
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.quavodor.school.modules.askandanswer.controller.AnATabFragment;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterActivity;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;
import com.quavodor.school.modules.askandanswer.controller.SimilarQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.WebViewActivity;
import com.quavodor.school.modules.askandanswer.utils.CustomDialogExpertRating;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaSubjectChapterActivity;
import com.quavodor.school.modules.ana.controller.fragments.AnaDashboardTabFragment;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.search.controller.AppSearchActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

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

/**
 * The w411dp-h2000dp qualifier gives a 2000dp tall screen, so ListView and RecyclerView lay out
 * more of their rows as child views, which getChildAt and texts then read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class AskAnswerTest {

    /**
     * Shared across the class; signedIn calls reset on it before every test, and any rows a test
     * inserts are added after that reset.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signedIn() throws Exception {
        // Reset comes before signIn, so the sign-in happens against the server's fresh state.
        server.reset();
        signIn();
    }

    /**
     * Opens the dashboard at tab index 0, the tab whose AnaDashboardFragment holds the pager of
     * question pages that tab() reads.
     */
    private static BottomTabParentActivity anaTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 0);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    @Test
    public void latestTabListsOpenQuestionsOfTheGradeAndExpertTabTheAnsweredOnes() {
        BottomTabParentActivity home = anaTab();
        // The Latest page is page type 0; the wait ends once a known open question shows, and the
        // page text is then read once for the checks below.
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
        // Without this, the later removal check could see rows from the unfiltered second page
        // landing after the filter.
        nextPageBack(home);
        tab(home, 0).findViewById(R.id.ivAnAFilter).performClick();
        // The intent is kept so the filter's result can be handed back for the same request.
        Intent open = nextStarted(home);
        AnAFilterActivity filter = start(open);
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        // Three subject rows mark the subject list as loaded; position 2 is then chosen.
        waitUntil(() -> subjects.getCount() == 3);
        select(subjects, 2);
        Spinner chapters = filter.findViewById(R.id.spinnerChapter);
        assertEquals("all chapters, the textbook header and two chapters", 4, chapters.getCount());
        select(chapters, 2);
        ((Toolbar) filter.findViewById(R.id.anaFilterToolBar)).getMenu().performIdentifierAction(R.id.applyFilter, 0);
        assertTrue(filter.isFinishing());
        // receiveResult delivers the filter's result to the dashboard against the original intent,
        // as onActivityResult would.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Waits for the mixture row to go before waiting for the rational-number row: that row was
        // already in the unfiltered list, so checking only for it could pass while the old list
        // still shows.
        waitUntil(() -> !texts(tab(home, 0)).contains("compound and a mixture"));
        waitUntil(() -> texts(tab(home, 0)).contains("Is every rational number a terminating decimal?"));
        assertFalse("another chapter of the subject", texts(tab(home, 0)).contains("polynomial"));
        // The indicator is shown while a filter is on; the reset below must hide it again.
        assertTrue(tab(home, 0).findViewById(R.id.filterIndicator).isShown());
        // Called again after the filtered list shows, so the next filter change also starts with
        // no page reply pending.
        nextPageBack(home);

        tab(home, 0).findViewById(R.id.ivAnAFilter).performClick();
        Intent again = nextStarted(home);
        AnAFilterActivity restored = start(again);
        // The reopened filter comes up at subject position 2, the one applied before.
        assertEquals(2, ((Spinner) restored.findViewById(R.id.spinnerSubject)).getSelectedItemPosition());
        // Reset hands back its result without an apply, and the Latest list widens to include the
        // mixture question again.
        restored.findViewById(R.id.resetFilter).performClick();
        shadowOf(home).receiveResult(again, Activity.RESULT_OK, shadowOf(restored).getResultIntent());
        waitUntil(() -> texts(tab(home, 0)).contains("compound and a mixture"));
        assertFalse(tab(home, 0).findViewById(R.id.filterIndicator).isShown());
    }

    @Test
    public void aChapterFoundByAppSearchOpensItsOpenQuestionsAndTheFilterChangesThem() throws Exception {
        // The set changes as requests start and end, since the waits below end on its being empty;
        // it is taken before the search starts so every later request is seen.
        Set<Object> inFlight = requestsInFlight();
        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppSearchActivity.class).putExtra("navigation_from", 0)).setup().get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("matter", false);
        // setQuery with submit false only types, so the main looper is advanced 500 ms to let any
        // search the screen holds back while typing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View results = search.findViewById(R.id.auto_search_container);
        // The results container must be shown and list the chapter name.
        waitUntil(() -> results.isShown() && texts(results).contains("Is matter Around Us Pure"));

        // row finds the chapter's result row, and the ask-and-answer link in it starts
        // AskandAnswerActivity.
        row(results, "Is matter Around Us Pure").findViewById(R.id.textViewAskNAnswer).performClick();
        AskandAnswerActivity ana = start(nextStarted(search));
        ListView list = ana.findViewById(R.id.expertanswerlist);
        // The screen asks for every open question and for the chapter's at once, into one list: whichever reply
        // comes last is shown, so only the chapter's question is certain here. Both are back before the filter.
        waitUntil(() -> texts(list).contains("What is the difference between a compound and a mixture?")
                && inFlight.isEmpty());

        // Math with its second chapter, applied through this screen's own filter icon.
        filterByMath(ana, R.id.filterViewId, true);
        // Waiting on inFlight rather than on text makes the checks run after every reply, not
        // after the first one to change the list.
        waitUntil(inFlight::isEmpty);
        assertTrue(texts(list).contains("Is every rational number a terminating decimal?"));
        assertFalse(texts(list).contains("compound and a mixture"));
    }

    @Test
    public void aTabPageWhoseViewIsMadeAgainListsItsQuestionsThere() {
        // Opened with questionId 0 and no filter extras.
        AskandAnswerActivity ana = Robolectric.buildActivity(AskandAnswerActivity.class,
                new Intent().putExtra("questionId", "0")).setup().get();
        AnATabFragment page = AnATabFragment.create(0);
        // The page is added straight into the content view with commitNow, so it runs outside any
        // pager and its view exists at once.
        ana.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitUntil(() -> listed(page));
        // swiped away and back, as a pager does: the page keeps its fragment and makes its view again
        ana.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        ana.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // After the view is made again, its new ListView has to get an adapter of its own; a list
        // filled only in the old view would fail this wait.
        waitUntil(() -> listed(page));
    }

    /** Whether the page's own list holds questions. */
    private static boolean listed(Fragment page) {
        // Reads the list from the fragment's current view, so after a detach and attach it checks
        // the newly made list; a null adapter counts as not listed.
        ListView list = page.getView().findViewById(R.id.expertanswerlist);
        return list.getAdapter() != null && !list.getAdapter().isEmpty();
    }

    @Test
    public void theThumbsUpIconShowsHowManyMembersAndExpertsLikedMyPosts() throws Exception {
        // An extra answer by user 101 on question 9004, liked by three users and disliked by none;
        // the popup's counts below, 2 and 1, add up to those three.
        Map<String, Object> mine = new java.util.LinkedHashMap<>();
        mine.put("questionId", 9004);
        mine.put("userId", 101);
        mine.put("isExpert", 0);
        mine.put("html", "No, 1/3 never ends.");
        mine.put("lastAsked", "2024-03-10 09:00:00");
        mine.put("likedBy", java.util.Arrays.asList(102, 103, 501));
        mine.put("unLikedBy", java.util.Collections.emptyList());
        server.insert("ana_answers", mine);
        // As a notification opens the screen (PushNotificationDataTrafficHandler, no filter).
        AskandAnswerActivity ana = Robolectric.buildActivity(AskandAnswerActivity.class,
                new Intent().putExtra("questionId", "0")).setup().get();

        // The toolbar action opens a popup window; the wait needs both that a popup exists and
        // that it is showing.
        ana.findViewById(R.id.toolbarActionIv).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        String counts = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The expected string puts each text of the popup on its own line, as texts returns them.
        assertEquals("By Members\n2\nBy Experts\n1\n", counts);
    }

    /** The result row of app search whose chapter name reads the given text. */
    private static View row(View view, String name) {
        // Matches the chapter-name view by id and exact text, then steps up to its parent as the
        // row; null when nothing matches.
        View chapter = first(view, v -> v.getId() == R.id.tvChapterName && ((TextView) v).getText().toString().equals(name));
        return chapter == null ? null : (View) chapter.getParent();
    }

    /** The first view, depth first from the given one, that matches. */
    private static View first(View view, Predicate<View> match) {
        // The view itself is tested before its children, so a matching group is returned ahead of
        // anything inside it; children go in index order.
        if (match.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        // Neither the view nor any descendant matched.
        return null;
    }

    /** The page of the ask-and-answer tab of the given type (0 latest .. 3 expert answered). */
    private static View tab(BottomTabParentActivity home, int type) {
        // Finds the dashboard fragment by its tag, then searches its child fragments for the page
        // whose AnATabType argument equals type.
        Fragment ana = home.getSupportFragmentManager().findFragmentByTag("AnaDashboardFragment");
        for (Fragment page : ana.getChildFragmentManager().getFragments())
            if (page.getArguments() != null && page.getArguments().getInt("AnATabType") == type && page.getView() != null)
                return page.getView();
        return null;
    }

    /**
     * Waits until the Latest page has asked for its second page and that reply has come back: the page
     * handles each reply by its offset at the time the reply lands, so one still on its way would be
     * taken for the first page of the next list.
     */
    private static void nextPageBack(BottomTabParentActivity home) throws Exception {
        Fragment ana = home.getSupportFragmentManager().findFragmentByTag("AnaDashboardFragment");
        // findFirst().get() throws when no Latest page exists yet.
        Fragment latest = ana.getChildFragmentManager().getFragments().stream()
                .filter(page -> page.getArguments() != null && page.getArguments().getInt("AnATabType") == 0)
                .findFirst().get();
        // offset is a private field of AnaDashboardTabFragment, read by reflection; setAccessible
        // lets the test read it.
        Field offset = AnaDashboardTabFragment.class.getDeclaredField("offset");
        offset.setAccessible(true);
        RecyclerView.Adapter<?> rows = ((RecyclerView) latest.getView().findViewById(R.id.rvQuestionsList)).getAdapter();
        waitUntil(() -> {
            try {
                // getItemCount() > 0 comes first so getItemViewType is never asked for index -1 on
                // an empty list.
                return offset.getInt(latest) == 10 && rows.getItemCount() > 0
                        && rows.getItemViewType(rows.getItemCount() - 1) != 0;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw checked exceptions, so a reflection failure fails the
                // test as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void askAQuestionWithAPictureAfterChoosingItsChapter() throws Exception {
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class).setup().get();
        // Posting with nothing typed is refused by toast before anything else is checked.
        post.findViewById(R.id.btnPost).performClick();
        assertEquals("Please type your question", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.etPost)).setText("What is the boiling point of water on a mountain?");
        // With text but no chapter, the screen refuses and starts the subject-chapter chooser
        // itself, which nextStarted then picks up.
        post.findViewById(R.id.btnPost).performClick();
        assertEquals("Please choose the subject and chapter of your question", ShadowToast.getTextOfLatestToast());
        Intent choose = nextStarted(post);
        AnaSubjectChapterActivity chooser = start(choose);
        Spinner subjects = chooser.findViewById(R.id.spinnerSubject);
        // Three subject rows mark the list as loaded.
        waitUntil(() -> subjects.getCount() == 3);
        // Done with no subject chosen is refused by toast; the text is asserted exactly as the
        // screen shows it.
        chooser.findViewById(R.id.btnSubjectChapterDone).performClick();
        assertEquals("Please a select subject", ShadowToast.getTextOfLatestToast());
        select(subjects, 1);
        Spinner chapters = chooser.findViewById(R.id.spinnerChapter);
        assertEquals("placeholder, two textbook headers and six chapters", 9, chapters.getCount());
        select(chapters, 3);
        chooser.findViewById(R.id.btnSubjectChapterDone).performClick();
        // The chooser's result goes back to the post screen against the intent it started.
        shadowOf(post).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // An 8 by 8 bitmap in the data extra, the form a camera capture result takes.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        post.findViewById(R.id.btnPostCamera).performClick();
        Intent camera = nextStarted(post);
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, photo);
        // Posting now carries text, chapter and picture, and the screen finishing marks it done.
        post.findViewById(R.id.btnPost).performClick();
        waitUntil(post::isFinishing);
        assertEquals("Thank you! Your question has been posted", ShadowToast.getTextOfLatestToast());

        Map<String, Object> asked = last(server.table("ana_questions"));
        // The stored html is the text followed by a line break and an img tag, so the picture is
        // part of the question body and its bytes land in ana_images.
        assertTrue(String.valueOf(asked), String.valueOf(asked.get("html")).startsWith("What is the boiling point of water on a mountain?<br/><img"));
        // Chapter row 3 of subject row 1 yields chapterId 402 in the stored question.
        assertEquals(402, ((Number) asked.get("chapterId")).intValue());
        assertEquals(101, ((Number) asked.get("userId")).intValue());
        assertEquals(1, server.table("ana_images").size());
        // A fresh dashboard must list the new question somewhere in its window.
        BottomTabParentActivity home = anaTab();
        waitUntil(() -> texts(home.getWindow().getDecorView()).contains("What is the boiling point of water on a mountain?"));
    }

    @Test
    public void askFromAChapterWithAnEditedPictureThroughTheOlderScreens() throws Exception {
        // Subject and chapter arrive as extras, so this screen later posts without a chooser step.
        Intent fromChapter = new Intent().putExtra("subjectId", "5").putExtra("chapter1d", "402");
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, fromChapter).setup().get();
        // Done with nothing typed is refused.
        ask.findViewById(R.id.btnAskDone).performClick();
        assertEquals("Please type your question", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.etAskQuestion)).setText("Why does camphor disappear without melting?");

        // A real PNG file in the cache directory, so the gallery result carries a file Uri the
        // screen can open.
        java.io.File photo = new java.io.File(ask.getCacheDir(), "camphor.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((ViewGroup) ask.findViewById(R.id.gvAskImages)).getChildAt(0).findViewById(R.id.iv_image_post_adapter_img).performClick();
        // Tapping the first image slot starts a picker; its result is the file Uri of the PNG.
        Intent gallery = nextStarted(ask);
        shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // After a picture is picked the screen starts an editor; saving there returns the result
        // handed back next.
        Intent edit = nextStarted(ask);
        Activity editor = start(edit);
        editor.findViewById(R.id.ivSave).performClick();
        shadowOf(ask).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        ask.findViewById(R.id.btnAskDone).performClick();
        Activity select = start(nextStarted(ask));
        // Done starts a screen that counts the attached pictures, one here.
        assertEquals("1 picture attached", ((TextView) select.findViewById(R.id.tvSelectImages)).getText().toString());
        // Posting from that screen stores the question with its picture; finishing marks it done.
        select.findViewById(R.id.btnPostQuestion).performClick();
        waitUntil(select::isFinishing);
        Map<String, Object> asked = last(server.table("ana_questions"));
        assertTrue(String.valueOf(asked), String.valueOf(asked.get("html")).startsWith("Why does camphor disappear without melting?<br/><img"));
        // The chapter comes from the chapter extra, giving chapterId 402.
        assertEquals(402, ((Number) asked.get("chapterId")).intValue());
        assertEquals(1, server.table("ana_images").size());
    }

    @Test
    public void aQuestionLikeAnAnsweredOneShowsTheSimilarQuestionsFirst() throws Exception {
        AnAPostActivity post = Robolectric.buildActivity(AnAPostActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.etPost)).setText("Why does the smell of food travel far?");
        // Subject and chapter are chosen first, through chooseSubjectAndChapter.
        post.findViewById(R.id.tvPostSubjectChapter).performClick();
        chooseSubjectAndChapter(post);
        post.findViewById(R.id.btnPost).performClick();
        // Text close to an answered question brings up the answered one instead of posting at
        // once.
        waitUntil(() -> texts(post.getWindow().getDecorView()).contains("Why does the smell of hot food reach us from far away?"));
        int before = server.table("ana_questions").size();
        find(post.getWindow().getDecorView(), "Ask anyway").performClick();
        waitUntil(post::isFinishing);
        // Ask anyway adds exactly one question, and its referer reads SIMILAR_QUESTION_APP.
        assertEquals(before + 1, server.table("ana_questions").size());
        assertEquals("SIMILAR_QUESTION_APP", last(server.table("ana_questions")).get("referer"));
    }

    @Test
    public void theOlderScreensShowSimilarQuestionsWhoseAnswerOpensFullAndAskAnyway() throws Exception {
        // Answer 7001 gets html with an image, so the full view must keep the img tag.
        server.update("ana_answers", "id", 7001, java.util.Collections.singletonMap("html",
                "Particles of a gas diffuse faster when hot.<br/><img src=\"https://www.school-app.example/askanswerapi/v1/image/1\"/>"));
        SimilarQuestionActivity similar = askLikeAnAnsweredQuestion();
        int before = server.table("ana_questions").size();

        similar.findViewById(R.id.answerViewId).performClick();
        Intent full = nextStarted(similar);
        assertEquals(WebViewActivity.class.getName(), full.getComponent().getClassName());
        WebViewActivity web = start(full);
        // Tapping the answer started WebViewActivity; the test reads the data last loaded into its
        // WebView.
        String shown = shadowOf((android.webkit.WebView) web.findViewById(R.id.webdummy)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.startsWith("Particles of a gas diffuse faster when hot.<br/><img"));

        similar.findViewById(R.id.similarquestion_askanywhere).performClick();
        Activity anyway = start(nextStarted(similar));
        anyway.findViewById(R.id.btnPostQuestion).performClick();
        // The ask-anyway screen still needs a subject and chapter, so the first post is refused.
        assertEquals("Please choose the subject and chapter of your question", ShadowToast.getTextOfLatestToast());
        anyway.findViewById(R.id.tvSelectSubjectChapter).performClick();
        // The helper picks subject row 1 and chapter row 2.
        chooseSubjectAndChapter(anyway);
        anyway.findViewById(R.id.btnPostQuestion).performClick();
        waitUntil(anyway::isFinishing);
        Map<String, Object> asked = last(server.table("ana_questions"));
        assertEquals(before + 1, server.table("ana_questions").size());
        // The forced question is stored with referer forceAsk and chapterId 401, from the chapter
        // row chosen above.
        assertEquals("forceAsk", asked.get("referer"));
        assertEquals(401, ((Number) asked.get("chapterId")).intValue());
    }

    @Test
    public void reAskOnAnotherStudentsSimilarQuestionAsksItAgain() throws Exception {
        // Copies question 9001 as another student's question: the id is removed so insert gives a
        // new one, with userId 103, new text and an empty followUpBy.
        Map<String, Object> other = new java.util.LinkedHashMap<>(row(server.table("ana_questions"), 9001));
        other.remove("id");
        other.put("userId", 103);
        other.put("html", "Why does the smell of food spread so far?");
        other.put("followUpBy", java.util.Collections.emptyList());
        // insert returns the stored row, from which the new id is read.
        int id = ((Number) server.insert("ana_questions", other).get("id")).intValue();
        SimilarQuestionActivity similar = askLikeAnAnsweredQuestion();
        // On another student's question the add-answer and share buttons stay hidden.
        assertFalse(similar.findViewById(R.id.addanswerButtonId_question).isShown());
        assertFalse(similar.findViewById(R.id.btnShare).isShown());
        int before = server.table("ana_questions").size();

        // Re-Ask is found as a TextView label, whatever its view class.
        label(similar.getWindow().getDecorView(), "Re-Ask").performClick();
        waitUntil(similar::isFinishing);
        assertEquals("Your question has been asked again", ShadowToast.getTextOfLatestToast());
        // Re-asking adds no question: it puts user 101 into followUpBy of the copy and moves its
        // lastAsked past the seeded value.
        assertEquals(before, server.table("ana_questions").size());
        Map<String, Object> reasked = row(server.table("ana_questions"), id);
        assertEquals("[101]", String.valueOf(reasked.get("followUpBy")));
        assertTrue(String.valueOf(reasked.get("lastAsked")).compareTo("2024-03-02 10:15:00") > 0);
    }

    /** Asks, from a chapter on the older screens, a question like 9001 and waits for its similar questions. */
    private SimilarQuestionActivity askLikeAnAnsweredQuestion() throws Exception {
        // Subject and chapter extras with chapter 401, matching the similar question to be shown.
        Intent fromChapter = new Intent().putExtra("subjectId", "5").putExtra("chapter1d", "401");
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, fromChapter).setup().get();
        ((EditText) ask.findViewById(R.id.etAskQuestion)).setText("Why does the smell of food travel far?");
        ask.findViewById(R.id.btnAskDone).performClick();
        Activity select = start(nextStarted(ask));
        int before = server.table("ana_questions").size();
        // Posting goes to the similar-questions screen rather than storing a question, so the
        // count stays the same.
        select.findViewById(R.id.btnPostQuestion).performClick();
        SimilarQuestionActivity similar = start(nextStarted(select));
        waitUntil(() -> texts(similar.getWindow().getDecorView()).contains("Why does the smell of hot food reach us from far away?"));
        assertEquals(before, server.table("ana_questions").size());
        return similar;
    }

    @Test
    public void aQuestionPageShowsTheExpertAnswerFirstAndKeepsAHelpfulRating() throws Exception {
        AnaQuestionDetailActivity page = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", "9001")).setup().get();
        View screen = page.getWindow().getDecorView();
        // Waits for the last answer to show before reading the page text.
        waitUntil(() -> texts(screen).contains("Because of diffusion."));
        String shown = texts(screen);
        // The expert's answer comes before the other answer in the page text.
        assertTrue(shown, shown.indexOf("Particles of a gas diffuse") < shown.indexOf("Because of diffusion."));
        assertTrue(shown, shown.contains("Answered by an expert"));
        // The assertion message gives the rule: an expert's answer hides the answer button.
        assertFalse("an expert's answer closes the question", page.findViewById(R.id.btnDetailAnswer).isShown());

        // Helpful toggles: the first tap adds user 101 to likedBy of answer 7002 and the label
        // gains a check and a count of 1; the second tap removes both.
        find(screen, "Helpful (0)").performClick();
        waitUntil(() -> texts(screen).contains("Helpful \u2713 (1)"));
        assertEquals("[101]", String.valueOf(row(server.table("ana_answers"), 7002).get("likedBy")));
        find(screen, "Helpful \u2713 (1)").performClick();
        waitUntil(() -> texts(screen).contains("Helpful (0)"));
        assertEquals("[]", String.valueOf(row(server.table("ana_answers"), 7002).get("likedBy")));

        AnaQuestionDetailActivity missing = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", "123456")).setup().get();
        // A question id the server does not have shows the not-available text.
        waitUntil(() -> texts(missing.getWindow().getDecorView()).contains("This question is not available"));
    }

    @Test
    public void answerAnOpenQuestionFromItsPage() throws Exception {
        AnaQuestionDetailActivity page = Robolectric.buildActivity(AnaQuestionDetailActivity.class,
                new Intent().putExtra("questionId", "9004")).setup().get();
        View screen = page.getWindow().getDecorView();
        // Question 9004 starts with no answers, since the server is reset before each test.
        waitUntil(() -> texts(screen).contains("No answers yet"));
        page.findViewById(R.id.btnDetailAnswer).performClick();
        Intent asked = nextStarted(page);
        // Answer starts AnAPostActivity with the question shown above the box.
        AnAPostActivity answer = start(asked);
        assertEquals("Is every rational number a terminating decimal?", ((TextView) answer.findViewById(R.id.tvPostQuestion)).getText().toString());
        answer.findViewById(R.id.btnPost).performClick();
        // Posting an empty answer is refused.
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.etPost)).setText("No, 1/3 is 0.333... which never ends.");
        answer.findViewById(R.id.btnPost).performClick();
        waitUntil(answer::isFinishing);
        Map<String, Object> kept = last(server.table("ana_answers"));
        // The answer is stored against question 9004 by user 101.
        assertEquals(9004, ((Number) kept.get("questionId")).intValue());
        assertEquals(101, ((Number) kept.get("userId")).intValue());

        // Handing back the answer screen's result makes the page load again and show the new
        // answer with a count of 1 Answer.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        waitUntil(() -> texts(screen).contains("No, 1/3 is 0.333... which never ends."));
        assertTrue(texts(screen).contains("1 Answer"));
    }

    @Test
    public void theQuestionScreenOfALinkTakesALikeAFlagAndAnAnswer() throws Exception {
        QuestionScreenActivity page = Robolectric.buildActivity(QuestionScreenActivity.class,
                new Intent().putExtra("questionId", "9002")).setup().get();
        View screen = page.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("so the zeroes are 2 and 3."));
        // One answer before anything is done.
        assertTrue(texts(screen), texts(screen).contains("1 Answer"));
        ListView answers = page.findViewById(R.id.similarquestionlist);
        // Child 1 of the list holds the answer; its load progress bar must be hidden before a tap.
        assertFalse(answers.getChildAt(1).findViewById(R.id.anserLoad_progressBar).isShown());
        answers.getChildAt(1).findViewById(R.id.likeView_rowitem).performClick();
        waitUntil(() -> "2".equals(((TextView) answers.getChildAt(1).findViewById(R.id.likeCountViewadapter)).getText().toString()));
        // Liking adds 101 after the earlier liker 103, and the count reads 2.
        assertEquals("[103, 101]", String.valueOf(row(server.table("ana_answers"), 7003).get("likedBy")));

        answers.getChildAt(1).findViewById(R.id.llFlag).performClick();
        // Flag opens a reasons dialog; submitting with no reason gives the no-selection toast.
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.btnSubmit).performClick();
        assertEquals(page.getString(R.string.FLAGS_NO_SELECTION_REASON), ShadowToast.getTextOfLatestToast());
        ((RadioButton) reasons.findViewById(R.id.rbDuplicate)).setChecked(true);
        reasons.findViewById(R.id.btnSubmit).performClick();
        // The wait ends when the dialog closes or shows its result panel.
        waitUntil(() -> !reasons.isShowing() || reasons.findViewById(R.id.llResult).isShown());
        // The duplicate reason is stored as inappropriateId 2 against message 7003.
        assertEquals(2, ((Number) server.table("ana_flags").get(0).get("inappropriateId")).intValue());
        assertEquals(7003, ((Number) server.table("ana_flags").get(0).get("messageId")).intValue());

        assertTrue(page.findViewById(R.id.addanswerButtonId_question).isShown());
        // The add-answer button starts AskQuestionActivity as an answer form; an empty answer is
        // refused.
        page.findViewById(R.id.addanswerButtonId_question).performClick();
        Intent asked = nextStarted(page);
        AskQuestionActivity answer = start(asked);
        answer.findViewById(R.id.btnAskDone).performClick();
        assertEquals("Please write your answer", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.etAskQuestion)).setText("Split -5x into -2x and -3x and factorise.");
        answer.findViewById(R.id.btnAskDone).performClick();
        waitUntil(answer::isFinishing);
        assertEquals(9002, ((Number) last(server.table("ana_answers")).get("questionId")).intValue());
        // The result is handed back with no data; the page reloads anyway and reaches 2 Answers.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, null);
        waitUntil(() -> texts(screen).contains("Split -5x into -2x and -3x and factorise."));
        assertTrue(texts(screen), texts(screen).contains("2 Answers"));
    }

    @Test
    public void theQuestionScreenOfAMissingQuestionSaysItIsNotAvailable() throws Exception {
        QuestionScreenActivity page = Robolectric.buildActivity(QuestionScreenActivity.class,
                new Intent().putExtra("questionId", "123456")).setup().get();
        // A missing question id shows the not-available text on this screen too.
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("This question is not available"));
    }

    @Test
    public void anExpertAnswerRatedUnhelpfulAsksWhyAndKeepsTheReason() throws Exception {
        QuestionScreenActivity page = Robolectric.buildActivity(QuestionScreenActivity.class,
                new Intent().putExtra("questionId", "9001")).setup().get();
        View screen = page.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("Because of diffusion."));
        ListView answers = page.findViewById(R.id.similarquestionlist);
        // Child 1 is the expert's answer.
        assertTrue(texts(answers.getChildAt(1)), texts(answers.getChildAt(1)).contains("Particles of a gas diffuse"));
        answers.getChildAt(1).findViewById(R.id.unlikeView_rowitem).performClick();
        // Thumbs down records user 101 in unLikedBy of 7001 at once and opens
        // CustomDialogExpertRating to ask why.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogExpertRating && ShadowDialog.getLatestDialog().isShowing());
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals("[101]", String.valueOf(row(server.table("ana_answers"), 7001).get("unLikedBy")));

        ((RadioButton) why.findViewById(R.id.rbOther)).setChecked(true);
        // Other with nothing more gives the other-reason toast and stores no flag.
        why.findViewById(R.id.btnSubmit).performClick();
        assertEquals(page.getString(R.string.EXPERT_FLAGS_OTHER_REASON), ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("ana_flags").isEmpty());

        ((RadioButton) why.findViewById(R.id.rbFunctional)).setChecked(true);
        why.findViewById(R.id.btnSubmit).performClick();
        // The functional reason is sent, and the dialog shows its result panel with the thanks
        // text.
        waitUntil(() -> why.findViewById(R.id.llResult).isShown());
        assertEquals("Thank you for your feedback!", ((TextView) why.findViewById(R.id.tvResult)).getText().toString());
        Map<String, Object> kept = server.table("ana_flags").get(0);
        // It is stored as kind expertRatingDown against message 7001 with inappropriateId 5.
        assertEquals("expertRatingDown", kept.get("kind"));
        assertEquals(7001, ((Number) kept.get("messageId")).intValue());
        assertEquals(5, ((Number) kept.get("inappropriateId")).intValue());
    }

    @Test
    public void searchQuestionsWhileTypingAndOnSubmit() {
        BottomTabParentActivity home = anaTab();
        View screen = home.getWindow().getDecorView();
        SearchView search = screen.findViewById(R.id.svAnaSearch);
        // Typing without submit lists matches as one types; the question text shows cut short with
        // dots.
        search.setQuery("polynomial", false);
        waitUntil(() -> texts(screen).contains("How do we find the zeroes of the polynomial x..."));

        // A submitted query with its words reversed still finds the question, and the earlier
        // results are replaced.
        search.setQuery("mixture compound", true);
        waitUntil(() -> texts(screen).contains("What is the difference between a compound and a mixture?"));
        assertFalse(texts(screen).contains("polynomial"));

        search.setQuery("photosynthesis", true);
        // A word with no match shows a message quoting it.
        waitUntil(() -> texts(screen).contains("No questions found for \"photosynthesis\""));
    }

    @Test
    public void aSearchLinkShowsInstantResultsWhileTypingAndATappedOneOpensItsQuestion() throws Exception {
        // The link's word is already in the search box when the screen opens.
        SearchActivity search = openSearchLink("zeroes");
        SearchView box = search.findViewById(R.id.searchView);
        assertEquals("zeroes", box.getQuery().toString());
        ListView results = search.findViewById(R.id.listSearch);

        // A submitted word with no match gives 0 results and an empty list.
        box.setQuery("photosynthesis", true);
        waitUntil(() -> "0 results found".equals(((TextView) search.findViewById(R.id.totalQuestionsId)).getText().toString()));
        assertEquals("", texts(results));

        box.setQuery("rational", false);
        // Typing without submit, so the looper is advanced 500 ms to let any held-back search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> texts(results).contains("Is every rational number a terminating decima..."));
        // the one instant row shows its question alone: no Ask a question or Add answer of its own
        assertEquals("Is every rational number a terminating decima...\n", texts(results));
        label(results, "Is every rational number a terminating decima...").performClick();
        Intent opened = nextStarted(search);
        assertEquals(AnaQuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
        AnaQuestionDetailActivity page = start(opened);
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("No answers yet"));
    }

    @Test
    public void aFilterSetOnTheSearchLinksScreenIsClearedWithClearFilter() throws Exception {
        SearchActivity search = openSearchLink("compound");
        // The clear-filter button stays hidden until a filter leaves the list empty.
        View undo = search.findViewById(R.id.filter_UndoButtonId);
        assertFalse(undo.isShown());
        ListView results = search.findViewById(R.id.listSearch);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("compound", true);
        waitUntil(() -> texts(results).contains("compound and a mixture"));
        // label finds the question text, and its parent is the row the checks read.
        View row = (View) label(results, "What is the difference between a compound and a mixture?").getParent();
        assertTrue(texts(row), texts(row).contains("No Answers"));
        // The row has no ask-a-question button of its own.
        assertFalse(row.findViewById(R.id.search_askaquestionButtonId).isShown());

        // Math has no question on compounds: the filtered list is empty and offers CLEAR FILTER
        filterByMath(search, R.id.search_filterViewId, false);
        waitUntil(undo::isShown);
        assertFalse(texts(results).contains("compound"));

        // Clear filter hides itself at once, and the unfiltered list comes back.
        undo.performClick();
        assertFalse(undo.isShown());
        waitUntil(() -> texts(results).contains("compound and a mixture"));
    }

    @Test
    public void aSchoolTalkThreadTakesAReplyAndAFlagOnAComment() throws Exception {
        // Opens thread 3 at position 0.
        AllCommentsActivity thread = Robolectric.buildActivity(AllCommentsActivity.class,
                new Intent().putExtra("commentId", 3).putExtra("position", 0)).setup().get();
        View screen = thread.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("The school ground, after classes."));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Football trials start next week."));
        // Comments show in order, the question before its reply.
        assertTrue(shown, shown.indexOf("Which ground will the trials be on?") < shown.indexOf("The school ground, after classes."));

        EditText box = thread.findViewById(R.id.editTextComment);
        // A box of spaces only counts as empty.
        box.setText("   ");
        thread.findViewById(R.id.imgPostComment).performClick();
        assertEquals("please enter comment", ShadowToast.getTextOfLatestToast());
        box.setText("I will bring my boots.");
        // The reply is stored against comment 3, and the thread's noOfAnswers then reads 3.
        thread.findViewById(R.id.imgPostComment).performClick();
        waitUntil(() -> texts(screen).contains("I will bring my boots."));
        assertEquals(3, ((Number) last(server.table("school_talk_replies")).get("commentId")).intValue());
        assertEquals(3, ((Number) row(server.table("school_talk"), 3).get("noOfAnswers")).intValue());

        RecyclerView comments = thread.findViewById(R.id.lvComments);
        // Flag on the first comment opens a reasons dialog; submitting with none picked is
        // refused.
        comments.getChildAt(0).findViewById(R.id.ivFlag).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.submit_Btn).performClick();
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        reportFirstComment(reasons, comments);
        // The flag must land on the reply row with id 2, while the school_talk row sharing that id
        // keeps an empty noOfInappAttempt.
        assertEquals("a post with the same id as the comment", "", row(server.table("school_talk"), 2).get("noOfInappAttempt"));
    }

    @Test
    public void aCommentIsFlaggedAfterARefreshTappedWhileOffline() throws Exception {
        AllCommentsActivity thread = Robolectric.buildActivity(AllCommentsActivity.class,
                new Intent().putExtra("commentId", 3).putExtra("position", 0)).setup().get();
        View screen = thread.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("The school ground, after classes."));
        // The network is taken away only for the refresh tap and restored right after, so the
        // refresh meets no connection and the flag afterwards has one.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        thread.findViewById(R.id.fabRefresh).performClick();
        shadowOf(manager).setActiveNetworkInfo(was);

        RecyclerView comments = thread.findViewById(R.id.lvComments);
        // Flagging after the offline refresh must still reach reply 2 and turn its icon red.
        comments.getChildAt(0).findViewById(R.id.ivFlag).performClick();
        reportFirstComment(ShadowDialog.getLatestDialog(), comments);
    }

    /** Picks the second reason on the open report dialog, sends it, and checks that the first comment (id 2) is flagged. */
    private static void reportFirstComment(Dialog reasons, RecyclerView comments) throws Exception {
        ((RadioGroup) reasons.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // Sends the reason picked from the radio group's second child.
        reasons.findViewById(R.id.submit_Btn).performClick();
        // Waits until reply row 2 records user 101 in noOfInappAttempt; other exceptions from
        // reading the table are rethrown as AssertionError, so the lambda needs no throws clause.
        waitUntil(() -> {
            try {
                return "101".equals(String.valueOf(row(server.table("school_talk_replies"), 2).get("noOfInappAttempt")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A 100 ms idle lets the main looper run what the reply posts before the icon is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView flag = comments.getChildAt(0).findViewById(R.id.ivFlag);
        // getCreatedFromResId tells which drawable resource the icon was made from: red_flag once
        // flagged.
        assertEquals(R.drawable.red_flag, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    /** On the chooser that the asking screen opened, picks the first subject and its second chapter and hands them back. */
    private static void chooseSubjectAndChapter(Activity asking) throws Exception {
        Intent choose = nextStarted(asking);
        AnaSubjectChapterActivity chooser = start(choose);
        Spinner subjects = chooser.findViewById(R.id.spinnerSubject);
        // More than one subject row means the list has loaded beyond its first row.
        waitUntil(() -> subjects.getCount() > 1);
        select(subjects, 1);
        select(chooser.findViewById(R.id.spinnerChapter), 2);
        chooser.findViewById(R.id.btnSubjectChapterDone).performClick();
        // The chooser's result goes back to whichever screen started it.
        shadowOf(asking).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** The question search, as a search link for the word opens it from the app. */
    private static SearchActivity openSearchLink(String word) throws Exception {
        // The deep_data extra carries a search link ending in the word; the dashboard starts the
        // search screen from it, which nextStarted returns.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class)
                .putExtra("deep_data", "https://www.school-app.example/ask-answer/search/" + word);
        BottomTabParentActivity home = Robolectric.buildActivity(BottomTabParentActivity.class, link).setup().get();
        return start(nextStarted(home));
    }

    /** Picks Math, and its second chapter if asked, in the filter that the screen's filter icon opens, and hands it back. */
    private static void filterByMath(Activity screen, int filterIcon, boolean chapter) throws Exception {
        // The filter icon starts FilterActivity, which starts AnAFilterActivity in turn; the
        // result passes back through both, inner screen first.
        screen.findViewById(filterIcon).performClick();
        Intent open = nextStarted(screen);
        FilterActivity handOff = start(open);
        Intent choose = nextStarted(handOff);
        AnAFilterActivity filter = start(choose);
        Spinner subjects = filter.findViewById(R.id.spinnerSubject);
        waitUntil(() -> subjects.getCount() == 3);
        select(subjects, 2);
        if (chapter) select(filter.findViewById(R.id.spinnerChapter), 2);
        ((Toolbar) filter.findViewById(R.id.anaFilterToolBar)).getMenu().performIdentifierAction(R.id.applyFilter, 0);
        shadowOf(handOff).receiveResult(choose, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // FilterActivity finishes once it has the filter result, and its own result then goes to
        // the screen.
        assertTrue(handOff.isFinishing());
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(handOff).getResultIntent());
    }

    /** Picks a spinner row as a tap on it does. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The listener is called directly after setSelection so the screen reacts at once; a
        // spinner with no listener set throws here.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, spinner.getItemIdAtPosition(position));
    }

    private static View find(View screen, String text) {
        // A missing button fails with its text rather than with a NullPointerException on the
        // click.
        View found = button(screen, text);
        if (found == null) throw new AssertionError("no button " + text);
        return found;
    }

    private static View label(View view, String text) {
        // Matches any TextView, buttons included, since Button extends TextView.
        return first(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static View button(View view, String text) {
        // Only Button views with exactly this text match.
        return first(view, v -> v instanceof Button && ((Button) v).getText().toString().equals(text));
    }

    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        // The last stored row, the newest insert; an empty table throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    private static Map<String, Object> row(List<Map<String, Object>> rows, int id) {
        // Ids are compared as Number int values, whatever numeric type the table holds; no match
        // throws with the id.
        for (Map<String, Object> row : rows) if (((Number) row.get("id")).intValue() == id) return row;
        throw new AssertionError("no row " + id);
    }
}
