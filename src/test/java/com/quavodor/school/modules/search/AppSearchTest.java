/*
 * Drives the app search screen against the data of the server rule: trending chapters on open,
 * results while typing, the View All lists, the filter screen and the no-result page. Each test
 * resets the server and signs in first. type() sets the query and advances the main looper past
 * the 400 ms delay so the search fires. Some tests first run NewPostAuthActivity so that the
 * courses and subjects it stores reach the filter and the no-result page. Results are checked
 * through collected view text, and rows are reached through find(), which locates a TextView by
 * its exact text.
 */
package com.quavodor.school.modules.search;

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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.SearchView;

import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.modules.search.controller.SearchFilterActivity;

import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/**
 * The 2000dp height lets the result containers lay out more rows at once, so their texts can be
 * read without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class AppSearchTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signedIn() throws Exception {
        server.reset();
        signIn();
    }

    /** Opened from the dashboard's search icon. */
    private static AppSearchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSearchActivity.class).putExtra("navigation_from", 0);
        return Robolectric.buildActivity(AppSearchActivity.class, intent).setup().get();
    }

    /** Types into the search box; the screen searches 400 ms after the last key. */
    private static void type(AppSearchActivity search, String text) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(text, false);
        // Idling 500 ms passes the 400 ms delay with 100 ms to spare, so the delayed search runs.
        // Passing false to setQuery types the query without submitting it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void trendingOnOpenThenResultsWhileTyping() {
        AppSearchActivity search = open();
        View screen = search.getWindow().getDecorView();
        waitUntil(() -> texts(screen.findViewById(R.id.trending_search_container)).contains("Atoms and Molecules"));
        String trending = texts(screen.findViewById(R.id.trending_search_container));
        // indexOf gives where each chapter starts in the container's text, so the check requires
        // Atoms and Molecules to be listed before the other chapter.
        assertTrue(trending, trending.indexOf("Atoms and Molecules") < trending.indexOf("Matter in Our Surroundings"));
        assertFalse("another grade's chapter", trending.contains("Motion"));

        type(search, "matter");
        View results = screen.findViewById(R.id.auto_search_container);
        waitUntil(() -> results.isShown() && texts(results).contains("Is matter Around Us Pure"));
        // The header of the results shows how many matches it holds against the total, here three
        // of three.
        assertTrue(texts(results), texts(results).contains("(3 of 3 results)"));

        // Tapping the chapters' View All swaps the short results for the full chapter list, which
        // also holds the Exemplar entry.
        screen.findViewById(R.id.textViewChapterViewAll).performClick();
        View viewAll = screen.findViewById(R.id.view_all_search_container);
        waitUntil(() -> viewAll.isShown() && texts(viewAll).contains("Exemplar: matter"));

        // A second term replaces the previous results: no chapter from the first search may
        // remain.
        type(search, "zeroes");
        waitUntil(() -> results.isShown() && texts(results).contains("How do we find the zeroes of the polynomial x squared minus 5x plus 6?"));
        assertFalse(texts(results).contains("Surroundings"));
        find(results, "How do we find the zeroes of the polynomial x squared minus 5x plus 6?").performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(QuestionScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The question's id reaches QuestionScreenActivity as a string extra, not an int.
        assertEquals("9002", opened.getStringExtra("questionId"));
    }

    @Test
    public void aViewAllTappedBeforeTheNextWordIsSearchedKeepsItsList() {
        AppSearchActivity search = open();
        View screen = search.getWindow().getDecorView();
        type(search, "matter");
        View results = screen.findViewById(R.id.auto_search_container);
        waitUntil(() -> results.isShown() && texts(results).contains("Is matter Around Us Pure"));

        // The next word is typed and View All tapped within the 400 ms before it is searched.
        Set<Object> inFlight = requestsInFlight();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("zeroes", false);
        // The set is taken before typing, the new word is typed without idling, and View All is
        // tapped at once, so the tap lands before the delayed search runs. Idling then lets that
        // search fire, and waiting until the set is empty lets its reply arrive. The view-all list
        // must still be shown, with the short results hidden.
        screen.findViewById(R.id.textViewChapterViewAll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(inFlight::isEmpty);
        View viewAll = screen.findViewById(R.id.view_all_search_container);
        assertTrue("the view-all list stays", viewAll.isShown());
        assertTrue(texts(viewAll), texts(viewAll).contains("Exemplar: matter"));
        assertFalse(results.isShown());
    }

    @Test
    public void theFilterRefusesToApplyWithoutABoard() throws Exception {
        AppSearchActivity search = open();
        shadowOf(search).clickMenuItem(R.id.filter);
        SearchFilterActivity filter = start(nextStarted(search));
        Spinner boards = filter.findViewById(R.id.spinnerSearchBoard);
        // The board spinner fills from the server and preselects a board. Position 0 is then
        // picked, and Apply is refused with a toast while the filter screen stays open.
        waitUntil(() -> boards.getCount() > 1 && boards.getSelectedItemPosition() > 0);
        pick(boards, 0);
        filter.findViewById(R.id.btnSearchFilterApply).performClick();
        assertEquals("Select a board and a grade", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }

    @Test
    public void theFilterOffersTheSubjectsOfTheStoredCoursesAndNarrowsTrendingAndResultsToOne() throws Exception {
        // The loading screen after sign-in stores the courses and their subjects, as the app does.
        Activity loading = Robolectric.buildActivity(NewPostAuthActivity.class).setup().get();
        // The loading screen's next started activity is taken here but never run.
        nextStarted(loading);
        AppSearchActivity search = open();
        View screen = search.getWindow().getDecorView();
        View trending = screen.findViewById(R.id.trending_search_container);
        waitUntil(() -> texts(trending).contains("Atoms and Molecules"));

        shadowOf(search).clickMenuItem(R.id.filter);
        Intent open = nextStarted(search);
        SearchFilterActivity filter = start(open);
        Spinner subjects = filter.findViewById(R.id.spinnerSearchSubject);
        // Three subject entries are offered, and index 2 is Math. It is picked through pick() so
        // the spinner's listener sees the choice.
        waitUntil(() -> subjects.getCount() == 3);
        assertEquals("Math", subjects.getItemAtPosition(2));
        pick(subjects, 2);
        filter.findViewById(R.id.btnSearchFilterApply).performClick();
        // The filter's result intent is handed to the search screen against the intent that opened
        // the filter. Trending then lists Math chapters and drops the Science one.
        shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitUntil(() -> texts(trending).contains("Polynomials") && !texts(trending).contains("Atoms and Molecules"));
        assertTrue(texts(trending), texts(trending).contains("Number Systems"));

        // A term typed after the filter is searched within Math only, so no Science chapter may
        // show.
        type(search, "textbook");
        View results = screen.findViewById(R.id.auto_search_container);
        waitUntil(() -> results.isShown() && texts(results).contains("Polynomials"));
        assertFalse("a Science chapter", texts(results).contains("Surroundings"));
    }

    @Test
    public void theQuestionsViewAllListsEveryMatchingQuestionAndATappedOneOpensIt() {
        AppSearchActivity search = open();
        View screen = search.getWindow().getDecorView();
        type(search, "the");
        View results = screen.findViewById(R.id.auto_search_container);
        waitUntil(() -> results.isShown() && texts(results).contains("(3 of 3 results)"));

        // The questions' View All lists every matching question, beyond the short results, but
        // none from another grade.
        screen.findViewById(R.id.textViewQuestionViewAll).performClick();
        View viewAll = screen.findViewById(R.id.view_all_search_container);
        waitUntil(() -> viewAll.isShown() && texts(viewAll).contains("What is the difference between a compound and a mixture?"));
        String shown = texts(viewAll);
        assertTrue(shown, shown.contains("Why does the smell of hot food reach us from far away?"));
        assertFalse("another grade's question", shown.contains("freely falling"));
        assertTrue("the asker", shown.contains("Rohan Mehta"));
        // find returns the question's TextView. The loop below climbs its parents to the row
        // layout AskNAnsQuestionLayout, which carries the click, so the text must sit inside that
        // layout.
        View row = find(viewAll, "What is the difference between a compound and a mixture?");
        while (row.getId() != R.id.AskNAnsQuestionLayout) row = (View) row.getParent();
        row.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(QuestionScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9003", opened.getStringExtra("questionId"));
    }

    /** Picks a spinner row as a tap on it does. */
    private static void pick(Spinner spinner, int position) {
        // setSelection alone may not call the listener right away, so onItemSelected is called
        // directly with the same position, the selected view and the item's id.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, spinner.getItemIdAtPosition(position));
    }

    /**
     * A depth-first search that returns the first view, in child order, that is a TextView with
     * exactly this text. It returns null if there is none, and callers then fail on the click.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTermThatMatchesNothingShowsTheNoResultPageWithTheSubjects() {
        // The loading screen runs first so the subjects are stored, since the no-result page lists
        // them.
        nextStarted(Robolectric.buildActivity(NewPostAuthActivity.class).setup().get());
        AppSearchActivity search = open();
        View screen = search.getWindow().getDecorView();
        type(search, "photosynthesis");
        View noResult = screen.findViewById(R.id.no_result_container);
        waitUntil(noResult::isShown);
        assertEquals("We could not find any result for \"photosynthesis\".",
                ((TextView) screen.findViewById(R.id.textViewNoResultHeading)).getText().toString());
        assertFalse(screen.findViewById(R.id.auto_search_container).isShown());
        // layout_container's text lists the stored subjects, Science then Math, each followed by a
        // newline. layout_container_img must hold exactly two children.
        assertEquals("Science\nMath\n", texts(screen.findViewById(R.id.layout_container)));
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.layout_container_img)).getChildCount());
    }
}
