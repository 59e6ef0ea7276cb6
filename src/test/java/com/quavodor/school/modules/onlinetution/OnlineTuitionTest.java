/*
 * Drives the subject screen, opened on its online tuition tab, against the tables of the server
 * rule and checks which classes the tab lists and what a tap on Enter Class does. Each test signs
 * in, sets course 21 on the application object, builds a SubjectData by hand and passes it in the
 * intent. It then polls with waitUntil until the tuition fragment's list has laid out a row. The
 * second test first resets the server and adds two classes to tuition_classes, copied from an
 * existing row and timed to have started already, then checks the toast, the web view's URL and
 * the class activity rows the server records.
 */
package com.quavodor.school.modules.onlinetution;

import static com.quavodor.school.AppTestSupport.boundRow;
import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.onlinetution.controller.WebViewActivity;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/**
 * As a class rule the server is shared by both tests. Only the second test calls reset before
 * adding its own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTuitionTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void theSubjectsTuitionTabListsPastAndUpcomingClasses() throws Exception {
        // The course id is set on the application object as well as on the subject, and both carry
        // 21 here. signIn runs before either of them.
        signIn();
        QuavodorApplication.getInstance().setCourseId("21");
        SubjectData maths = new SubjectData();
        maths.setSubjectId(6);
        maths.setName("Math");
        maths.setCourseId(21);
        maths.setHasOnlineTuition(1);
        maths.setHideInAskAns(1);
        maths.setTextBookList(new ArrayList<>());
        maths.setTextBookSolutions(new ArrayList<>());
        // as a tuition notification opens it: the subject, on its online tuition tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubjectDetail.class)
                .putExtra("passedSubject", (java.io.Serializable) maths).putExtra("passedCurrentFeature", "OT");
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached when this returns, but their lists are still filled later.
        ActivitySubjectDetail subject = Robolectric.buildActivity(ActivitySubjectDetail.class, intent).setup().get();

        // A one-element array lets the lambda below keep the tab's view, because a lambda can only
        // capture effectively final locals.
        View[] tab = new View[1];
        // The condition is polled until the fragment has a view and its list has laid out at least
        // one row. tuitionView returns null until then, which keeps the loop waiting.
        waitUntil(() -> (tab[0] = tuitionView(subject)) != null && list(tab[0]).getChildCount() > 0);
        // an unpaid user sees the past classes first, the free one on top
        assertEquals(2, list(tab[0]).getAdapter().getItemCount());
        assertTrue(texts(list(tab[0]).getChildAt(0)).startsWith("Number Systems"));
        // The second row is read only after it is scrolled into place, by waiting until the list's
        // text includes it.
        list(tab[0]).scrollToPosition(1);
        waitUntil(() -> texts(list(tab[0])).contains("Polynomials"));

        ((RadioButton) tab[0].findViewById(R.id.rb_upcoming_classes)).setChecked(true);
        waitUntil(() -> list(tab[0]).getAdapter().getItemCount() == 1);
        assertTrue(texts(list(tab[0])).contains("Polynomials"));
    }

    @Test
    public void enterClassOpensAClassHappeningNowInTheWebViewAndRefusesOneWithoutALink() throws Exception {
        // Resets the server so the two classes inserted below are the only rows this test adds. It
        // also syncs the live class control and waits until shared preferences hold it, before the
        // screen is opened.
        server.reset();
        signIn();
        new UserManager().syncLiveClassControl();   // as the splash screen does
        waitUntil(() -> SharedPrefUtils.getLiveClassControl() != null);
        // two free science classes started ten minutes ago; only the first has its link yet
        SimpleDateFormat india = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        india.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        String started = india.format(new Date(System.currentTimeMillis() - 10 * 60000));
        // Copies the row at index 3 into a new mutable map, so the stored row's map is not the one
        // edited. The same copy is edited again and reused for the second insert.
        Map<String, Object> live = new HashMap<>(server.table("tuition_classes").get(3));
        live.put("class_id", 861);
        live.put("chapter_name", "Atoms and Molecules");
        live.put("start_time", started);
        live.put("smap_attendee_url", "https://live.learning-portal.example/class/861");
        server.insert("tuition_classes", live);
        // The second class keeps every other field of the first, the start time included, so both
        // have started. It differs only in id, flow, chapter and an empty link.
        live.put("class_id", 862);
        live.put("flow", 2);
        live.put("chapter_name", "Structure of the Atom");
        live.put("smap_attendee_url", "");
        server.insert("tuition_classes", live);

        QuavodorApplication.getInstance().setCourseId("21");
        SubjectData science = new SubjectData();
        science.setSubjectId(5);
        science.setName("Science");
        science.setCourseId(21);
        science.setHasOnlineTuition(1);
        science.setHideInAskAns(1);
        science.setTextBookList(new ArrayList<>());
        science.setTextBookSolutions(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubjectDetail.class)
                .putExtra("passedSubject", (java.io.Serializable) science).putExtra("passedCurrentFeature", "OT");
        ActivitySubjectDetail subject = Robolectric.buildActivity(ActivitySubjectDetail.class, intent).setup().get();
        View[] tab = new View[1];
        waitUntil(() -> (tab[0] = tuitionView(subject)) != null && list(tab[0]).getChildCount() > 0);
        ((RadioButton) tab[0].findViewById(R.id.rb_upcoming_classes)).setChecked(true);
        // The upcoming list must hold exactly two rows before rows are looked up by title.
        waitUntil(() -> list(tab[0]).getAdapter().getItemCount() == 2);

        // row() binds each position through the adapter, so it finds a class whether or not it is
        // on screen.
        View noLink = row(list(tab[0]), "Structure of the Atom");
        Button enter = noLink.findViewById(R.id.btn_start_class);
        // The button shows even for a class without a link. The refusal only comes on the click,
        // as a toast, and no activity is started.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals("Class link not generated.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(subject).getNextStartedActivity());

        Button join = row(list(tab[0]), "Atoms and Molecules").findViewById(R.id.btn_start_class);
        assertEquals("Enter Class", join.getText().toString());
        join.performClick();
        // nextStarted returns the intent the click started. start(opened) builds that activity so
        // its web view loads the class URL.
        Intent opened = nextStarted(subject);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity classroom = start(opened);
        WebView page = classroom.findViewById(R.id.webView);
        assertEquals("https://live.learning-portal.example/class/861", shadowOf(page).getLastLoadedUrl());
        // each tap on Enter Class is tracked as an attempt to enter (activity type 1)
        waitUntil(() -> classActivities().size() == 2);
        assertEquals("861", classActivities().get(1).get("ua_class_id"));
        assertEquals("1", classActivities().get(1).get("ua_activity_type"));
    }

    /**
     * Wraps the checked exception of server.table in an AssertionError, so the helper can be
     * called inside waitUntil lambdas.
     */
    private static List<Map<String, Object>> classActivities() {
        try {
            return server.table("class_activities");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row of a class as the list's adapter binds it (rows off screen included). */
    private static View row(RecyclerView list, String title) {
        // Walks every adapter position, not only the laid-out children, and returns the first row
        // whose text contains the title. A title that matches no row fails the test.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = boundRow(list, i);
            if (texts(row).contains(title)) return row;
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * Returns the view of the first FragmentOnlineTuition that has one. It returns null while the
     * fragment is absent or its view is not created yet.
     */
    private static View tuitionView(ActivitySubjectDetail activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentOnlineTuition && fragment.getView() != null) return fragment.getView();
        }
        return null;
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.list);
    }
}
