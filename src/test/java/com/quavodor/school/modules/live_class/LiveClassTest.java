/*
 * Runs the free live-class screens end to end under Robolectric, against a server rule that is
 * created once for the class and reset before every test. Each test builds an activity and waits
 * with waitUntil for its asynchronous load to bind rows. It then clicks buttons in those rows and
 * checks both the visible texts and the server's student_maps table, read through enrolments. When
 * a click opens another screen, the test takes the started intent with nextStarted and launches it
 * with start. The private helpers at the end find cards in the view-all pager, join list texts,
 * count a page's classes and post forms straight to the server.
 */
package com.quavodor.school.modules.live_class;

import static com.quavodor.school.AppTestSupport.boundRow;
import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.live_class.freemium.controller.activities.AllFreemimumLiveclassActivity;
import com.quavodor.school.modules.live_class.freemium.controller.activities.FreemiumLiveClassCourseEnrolmentActivity;
import com.quavodor.school.modules.live_class.freemium.controller.activities.LiveClassTeacherProfileDetailActivity;
import com.quavodor.school.modules.onlinetution.controller.SessionVideoActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    /**
     * One server serves every test in the class, so signedInToClass9 resets it first, before
     * signIn, to keep one test's enrolments or professor update out of the next.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signedInToClass9() throws Exception {
        server.reset();
        signIn();
        // the course that the dashboard picks for CBSE class 9
        QuavodorApplication.getInstance().setCourseId("21");
    }

    @Test
    public void enrollingInAFreeClassReachesTheServerAndShowsOnTheNextLoad() throws Exception {
        FreemiumLiveClassCourseEnrolmentActivity activity = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvFreemiumLiveClass);
        // Waiting for exactly two children means both class rows are bound, not just the adapter
        // set; asserting right after setup would race the load.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // one class per batch, soonest first; the proceed button waits for an enrolment
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("Polynomials in one go - Polynomials"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvProceed).getVisibility());

        // The first row is the Polynomials class, whose enrolment the server records under class
        // 701 below.
        Button enroll = list.getChildAt(0).findViewById(R.id.btnClassAction);
        assertEquals("Enroll Now", enroll.getText().toString());
        enroll.performClick();
        // The proceed button turning visible is the sign that the enrolment response was handled;
        // only after that are the button text and the server row checked.
        waitUntil(() -> activity.findViewById(R.id.tvProceed).getVisibility() == View.VISIBLE);
        assertEquals("Enrolled", ((Button) list.getChildAt(0).findViewById(R.id.btnClassAction)).getText().toString());
        // 101 is the student id these checks expect for the signed-in user; the row must exist in
        // student_maps, not only on screen.
        assertTrue(enrolments(701).contains(101L));

        // A second, fresh activity shows that Enrolled and the visible proceed button come back
        // from the server on load, not from the first activity's views.
        FreemiumLiveClassCourseEnrolmentActivity again = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.rcvFreemiumLiveClass);
        waitUntil(() -> reloaded.getAdapter() != null && reloaded.getChildCount() > 0);
        assertTrue(texts(reloaded.getChildAt(0)).contains("Polynomials in one go"));
        assertEquals("Enrolled", ((Button) reloaded.getChildAt(0).findViewById(R.id.btnClassAction)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvProceed).getVisibility());
    }

    @Test
    public void classesOfATeacherWithNoProfileYetStillLoad() throws Exception {
        // the teacher's profile is not published, so the profile lookup answers with none
        server.update("live_classes", "course_id", 21, java.util.Collections.singletonMap("professor_id", 99));
        FreemiumLiveClassCourseEnrolmentActivity activity = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvFreemiumLiveClass);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertTrue(texts(list.getChildAt(0)).contains("Polynomials in one go - Polynomials"));
    }

    @Test
    public void aClassThatFillsUpMeanwhileRefusesTheEnrolment() throws Exception {
        FreemiumLiveClassCourseEnrolmentActivity activity = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvFreemiumLiveClass);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View motion = list.getChildAt(1);
        assertTrue(texts(motion).contains("Motion and its graphs"));
        // The interest count is read before the extra enrolment below; the card is not reloaded
        // afterwards, so it still offers Enroll when clicked.
        assertTrue(texts(motion).contains("1 students interested"));

        // another student takes the last of the class's two seats
        post("http://www.learning-app.example/etutorapi/v2/batches/72/students/103", "class_id=703&students=103&batchType=freemium");
        Button enroll = motion.findViewById(R.id.btnClassAction);
        enroll.performClick();
        // The refusal is observed through the toast text; after it the button must stay enabled
        // and no student_maps row for 101 may exist for class 703.
        waitUntil(() -> "This class is full".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(enroll.isEnabled());
        assertFalse(enrolments(703).contains(101L));
    }

    @Test
    public void theViewAllPageListsUpcomingAndPastClasses() {
        AllFreemimumLiveclassActivity activity = Robolectric.buildActivity(AllFreemimumLiveclassActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerLiveClass);
        // Page 0 only needs at least two classes because its contents are checked by order and by
        // the absence of the past class.
        waitUntil(() -> shownClasses(pager, 0) >= 2);
        String upcoming = texts(pager.getChildAt(0));
        assertTrue(upcoming, upcoming.indexOf("Polynomials in one go") < upcoming.indexOf("Motion and its graphs"));
        assertFalse(upcoming.contains("Atoms and molecules"));

        // shownClasses counts a page the pager has not created yet as zero classes, so the wait
        // below covers the page being built and loaded.
        pager.setCurrentItem(1);
        waitUntil(() -> shownClasses(pager, 1) == 2);
        String past = texts(((View) pager.getChildAt(1)));
        // latest first, each one offering its recording
        assertTrue(past, past.indexOf("Atoms and molecules") < past.indexOf("Number systems revision"));
        assertTrue(past.contains("Watch Recording"));
    }

    @Test
    public void aClassCardOpensItsTeacherPageWhereTheUserEnrols() throws Exception {
        AllFreemimumLiveclassActivity all = Robolectric.buildActivity(AllFreemimumLiveclassActivity.class).setup().get();
        ViewPager pager = all.findViewById(R.id.viewPagerLiveClass);
        waitUntil(() -> shownClasses(pager, 0) >= 2);
        RecyclerView upcoming = pager.getChildAt(0).findViewById(R.id.rcvFreemiumLiveClass);
        // Checked before the click so that the final wait proves the view-all list was updated
        // afterwards.
        assertFalse(listTexts(upcoming).contains("Enrolled"));
        card(pager, 0, "Polynomials in one go").performClick();

        // nextStarted yields the intent the card click started, and start launches it as the
        // teacher's detail activity.
        LiveClassTeacherProfileDetailActivity detail = start(nextStarted(all));
        RecyclerView rows = detail.findViewById(R.id.rcvLiveClassDetail);
        RecyclerView said = detail.findViewById(R.id.rcvTestimonials);
        // The class rows and the testimonials load separately, so the wait covers both adapters,
        // exactly two testimonials and the row with the teacher's name.
        waitUntil(() -> rows.getAdapter() != null && said.getAdapter() != null && said.getAdapter().getItemCount() == 2
                && listTexts(rows).contains("Anita Sharma"));
        assertTrue(listTexts(rows).contains("Polynomials in one go - Polynomials"));
        // what students said about this teacher, not about the other one
        assertTrue(listTexts(said).contains("Surds finally make sense to me."));
        assertFalse(listTexts(said).contains("mole concept"));

        // The detail list mixes row kinds and only class cards carry btnClassAction; if several
        // do, the last one found is used.
        View classCard = null;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (boundRow(rows, i).findViewById(R.id.btnClassAction) != null) classCard = boundRow(rows, i);
        }
        Button enroll = classCard.findViewById(R.id.btnClassAction);
        assertEquals("Enroll Now", enroll.getText().toString());
        enroll.performClick();
        waitUntil(() -> "You are enrolled in this class".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(enrolments(701).contains(101L));
        // listTexts binds every adapter position, so the Enrolled text is found even when that row
        // is off screen.
        assertTrue(listTexts(rows).contains("Enrolled"));
        // the enrolment's broadcast reaches the view-all page behind, through the notification bridge
        waitUntil(() -> listTexts(upcoming).contains("Enrolled"));
    }

    @Test
    public void aPastClassPlaysItsRecordingAndClosesWhenItCannotBePlayed() throws Exception {
        AllFreemimumLiveclassActivity all = Robolectric.buildActivity(AllFreemimumLiveclassActivity.class).setup().get();
        ViewPager pager = all.findViewById(R.id.viewPagerLiveClass);
        pager.setCurrentItem(1);
        waitUntil(() -> shownClasses(pager, 1) == 2);
        // Page 1 holds past classes, where the action button of a card plays the recording instead
        // of enrolling.
        card(pager, 1, "Atoms and molecules").findViewById(R.id.btnClassAction).performClick();

        Intent play = nextStarted(all);
        assertEquals(SessionVideoActivity.class.getName(), play.getComponent().getClassName());
        // The recording's address travels to SessionVideoActivity as the videoUrl extra.
        assertEquals("https://media.learning-app.example/recordings/704.mp4", play.getStringExtra("videoUrl"));
        SessionVideoActivity video = start(play);
        // The rotate control switches the requested orientation to landscape.
        video.findViewById(R.id.ivRotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        VideoView view = video.findViewById(R.id.videoView);
        // The shadow returns the error listener the activity registered on its VideoView; calling
        // it directly with a null player simulates a failed playback, which must finish the
        // activity with a toast.
        shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        assertTrue(video.isFinishing());
        assertEquals("Something went wrong..", ShadowToast.getTextOfLatestToast());
    }

    /** The class card of a page of the view-all pager whose texts name the class. */
    private static View card(ViewPager pager, int page, String title) {
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.rcvFreemiumLiveClass);
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final; when several rows match, the last wins.
        View[] found = new View[1];
        // Only children already laid out are searched, so the wait repeats until the card is
        // bound.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(title)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of every row of a list, as its adapter binds them (rows off screen included). */
    private static String listTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Row texts are joined without separators, so a contains check could also match text
        // spanning two adjacent rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.append(texts(boundRow(list, i)));
        return out.toString();
    }

    /**
     * Returns how many classes a pager page's adapter holds, or 0 while the page, its list or its
     * adapter does not exist yet, so waitUntil can poll it from the start.
     */
    private static int shownClasses(ViewPager pager, int page) {
        if (pager.getChildCount() <= page) return 0;
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.rcvFreemiumLiveClass);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Scans the server's student_maps rows and collects smap_student_id for each row whose
     * smap_class_id equals classId; Number casts accept whichever numeric type the table returns.
     * An unknown class gives an empty list, and a duplicate row appears twice.
     */
    private List<Long> enrolments(long classId) throws Exception {
        List<Long> students = new java.util.ArrayList<>();
        for (Map<String, Object> row : server.table("student_maps")) {
            if (((Number) row.get("smap_class_id")).longValue() == classId) {
                students.add(((Number) row.get("smap_student_id")).longValue());
            }
        }
        return students;
    }

    /**
     * Posts a form to the server directly, bypassing the app, and fails the test unless it answers
     * 200; the form string is sent as given, so callers pass it already url-encoded.
     */
    private static void post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body stream is closed before getResponseCode, which then sends the request and reads
        // the status.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
