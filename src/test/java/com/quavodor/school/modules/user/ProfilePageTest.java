/*
 * Signs in, opens the dashboard on tab index 2, taps the profile image and starts the page that
 * tap launches, then checks what the page's activity feed shows and where its rows lead. Every
 * test builds its page through profilePage, which reseeds the server store first, so one test's
 * writes can't reach the next. Rows are read by asking the list adapter for each row view, not
 * from laid-out children, because the ListView is never measured. A screen that a click starts is
 * read from the intent its caller recorded and is then started explicitly with start.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.requestsInFlight;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quavodor.school.modules.content.StudyContentTest.webText;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.FriendsActivity;
import com.quavodor.school.modules.user.controller.NcertActivity;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;

import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

/** The user's own profile page, opened from the profile tab, with the activities the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {

    /**
     * Reseeds the store once before the class runs; profilePage also resets it at the start of
     * each test.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** The signed-in student's profile page, opened from the profile tab, with its activities listed. */
    private static UserProfilePageActivity profilePage() throws Exception {
        // Resetting before signIn means the user and feed come from the seed data, not from rows
        // an earlier test changed, such as the friendship the last test accepts.
        server.reset();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 2);
        BottomTabParentActivity dashboard = Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
        dashboard.findViewById(R.id.ivUserProfileImage).performClick();
        // nextStarted gives the intent the dashboard asked to start; nothing is launched until
        // start runs on it, after the class check below.
        Intent next = nextStarted(dashboard);
        assertEquals(UserProfilePageActivity.class.getName(), next.getComponent().getClassName());
        UserProfilePageActivity page = start(next);
        ListView list = page.findViewById(R.id.my_activity_feed_listvv);
        // The feed is filled only after the server answers, so callers may read rows as soon as
        // this returns and the adapter is set.
        waitUntil(() -> list.getAdapter() != null);
        return page;
    }

    @Test
    public void profilePageShowsTheUserAndTheirActivities() throws Exception {
        UserProfilePageActivity page = profilePage();
        ListView list = page.findViewById(R.id.my_activity_feed_listvv);
        StringBuilder rows = new StringBuilder();
        // Each row view is built by the adapter with no convertView and its texts appended; the
        // page's own content supplies the header with the user's name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        String shown = texts(page.findViewById(android.R.id.content)) + rows;
        assertTrue(shown, shown.contains("Asha Kumar"));
        assertTrue(shown, shown.contains("viewed Why does the smell of hot food reach us from far away?"));
        assertTrue(shown, shown.contains("scored 8/10 in Polynomials: Test 1"));
        // Checks for a text that must not appear, so the checks above can't pass just because
        // everything is listed.
        assertFalse(shown, shown.contains("a compound and a mixture"));

        // an activity opens its question
        activity(list, "Is every rational number a terminating decimal?").performClick();
        // Clicking the row's text view starts the question screen.
        Intent opened = nextStarted(page);
        assertEquals(AnaQuestionDetailActivity.class.getName(), opened.getComponent().getClassName());
        AnaQuestionDetailActivity question = start(opened);
        View screen = question.getWindow().getDecorView();
        // "No answers yet" appears once the question and its empty answer list have loaded, so the
        // question text is read only after that.
        waitUntil(() -> texts(screen).contains("No answers yet"));
        // The question body sits in a WebView, so its text is joined with the ordinary views'
        // texts.
        String asked = webText(screen) + texts(screen);
        assertTrue(asked, asked.contains("Is every rational number a terminating decimal?"));
    }

    @Test
    public void activitiesAreListedNewestFirstAsTheServerSendsThem() throws Exception {
        UserProfilePageActivity page = profilePage();
        ListView list = page.findViewById(R.id.my_activity_feed_listvv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        String shown = rows.toString();
        // Expected order, newest first.
        String[] newestFirst = {"State the law of conservation of mass.", "Name two gases.", "Polynomials: Test 1",
                "Is every rational number a terminating decimal?", "Why does the smell of hot food reach us from far away?"};
        int last = -1;
        for (String activity : newestFirst) {
            // The strict check also fails a missing text, whose indexOf is -1 and never above
            // last, which starts at -1; e.g. found at 0, then 40, passes, but a swap gives 40 then
            // 0 and fails.
            assertTrue(activity + " in " + shown, shown.indexOf(activity) > last);
            last = shown.indexOf(activity);
        }
    }

    @Test
    public void aSolutionActivityOpensItsQuestionAndOneOfAPaidChapterIsRefused() throws Exception {
        UserProfilePageActivity page = profilePage();
        ListView list = page.findViewById(R.id.my_activity_feed_listvv);
        activity(list, "Name two gases.").performClick();
        Intent opened = nextStarted(page);
        // The solution row passes its question's id, 7021, in the intent.
        assertEquals(7021, opened.getIntExtra("questionId", 0));
        NcertActivity ncert = start(opened);
        waitUntil(() -> webText(ncert.getWindow().getDecorView()).contains("Oxygen and nitrogen."));
        // The action bar title is checked as well as the solution text, after the wait above.
        assertEquals("Exemplar: Matter", ncert.getSupportActionBar().getTitle().toString());

        // Atoms and Molecules is a paid chapter: the screen gets no solution and keeps loading.
        Set<Object> inFlight = requestsInFlight();
        activity(list, "State the law of conservation of mass.").performClick();
        NcertActivity paid = start(nextStarted(page));
        waitUntil(inFlight::isEmpty);
        assertEquals("", webText(paid.getWindow().getDecorView()));
        // The progress view is found by position, the second child of the content root's first
        // child; a change to that layout breaks this lookup.
        View progress = ((ViewGroup) ((ViewGroup) paid.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void theFriendRequestControlListsAPendingRequestThatIsAccepted() throws Exception {
        UserProfilePageActivity page = profilePage();
        View control = page.findViewById(R.id.userprofile_page_topbar_frnd_req_no_ll);
        // An exact match, so the control shows just this label, with nothing appended.
        assertEquals("Friend requests\n", texts(control));
        control.performClick();
        FriendsActivity requests = start(nextStarted(page));
        ListView list = requests.findViewById(R.id.lvFriendsList);
        // The seed holds exactly one pending request for this user.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View priya = list.getAdapter().getView(0, null, list);
        assertTrue(texts(priya), texts(priya).contains("Priya Nair"));
        View accept = priya.findViewById(R.id.btnAccept);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        // Once accepted, the request leaves the pending list.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // from is compared as a string so a number or string id in the stored row both match user
        // 105.
        assertTrue(server.table("friendships").stream().anyMatch(row -> "105".equals(String.valueOf(row.get("from")))
                && "accepted".equals(row.get("status"))));
    }

    /** The text of an activity row, as the list binds it. */
    private static View activity(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches on any text in the row, so the first row that contains the text wins.
            if (texts(row).contains(text))
                return row.findViewById(R.id.feed_activity_edtv);
        }
        // A missing row fails the test with the text it looked for.
        throw new AssertionError("no activity " + text);
    }
}
