package com.quavodor.school.modules.live_class;

import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.live_class.freemium.controller.activities.AllFreemimumLiveclassActivity;
import com.quavodor.school.modules.live_class.freemium.controller.activities.FreemiumLiveClassCourseEnrolmentActivity;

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
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // one class per batch, soonest first; the proceed button waits for an enrolment
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("Polynomials in one go - Polynomials"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvProceed).getVisibility());

        Button enroll = list.getChildAt(0).findViewById(R.id.btnClassAction);
        assertEquals("Enroll Now", enroll.getText().toString());
        enroll.performClick();
        waitUntil(() -> activity.findViewById(R.id.tvProceed).getVisibility() == View.VISIBLE);
        assertEquals("Enrolled", ((Button) list.getChildAt(0).findViewById(R.id.btnClassAction)).getText().toString());
        assertTrue(enrolments(701).contains(101L));

        FreemiumLiveClassCourseEnrolmentActivity again = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.rcvFreemiumLiveClass);
        waitUntil(() -> reloaded.getAdapter() != null && reloaded.getChildCount() > 0);
        assertTrue(texts(reloaded.getChildAt(0)).contains("Polynomials in one go"));
        assertEquals("Enrolled", ((Button) reloaded.getChildAt(0).findViewById(R.id.btnClassAction)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvProceed).getVisibility());
    }

    @Test
    public void aClassThatFillsUpMeanwhileRefusesTheEnrolment() throws Exception {
        FreemiumLiveClassCourseEnrolmentActivity activity = Robolectric.buildActivity(FreemiumLiveClassCourseEnrolmentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvFreemiumLiveClass);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View motion = list.getChildAt(1);
        assertTrue(texts(motion).contains("Motion and its graphs"));
        assertTrue(texts(motion).contains("1 students interested"));

        // another student takes the last of the class's two seats
        post("http://www.learning-app.example/etutorapi/v2/batches/72/students/103", "class_id=703&students=103&batchType=freemium");
        Button enroll = motion.findViewById(R.id.btnClassAction);
        enroll.performClick();
        waitUntil(() -> "This class is full".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(enroll.isEnabled());
        assertFalse(enrolments(703).contains(101L));
    }

    @Test
    public void theViewAllPageListsUpcomingAndPastClasses() {
        AllFreemimumLiveclassActivity activity = Robolectric.buildActivity(AllFreemimumLiveclassActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerLiveClass);
        waitUntil(() -> shownClasses(pager, 0) >= 2);
        String upcoming = texts(pager.getChildAt(0));
        assertTrue(upcoming, upcoming.indexOf("Polynomials in one go") < upcoming.indexOf("Motion and its graphs"));
        assertFalse(upcoming.contains("Atoms and molecules"));

        pager.setCurrentItem(1);
        waitUntil(() -> shownClasses(pager, 1) == 2);
        String past = texts(((View) pager.getChildAt(1)));
        // latest first, each one offering its recording
        assertTrue(past, past.indexOf("Atoms and molecules") < past.indexOf("Number systems revision"));
        assertTrue(past.contains("Watch Recording"));
    }

    private static int shownClasses(ViewPager pager, int page) {
        if (pager.getChildCount() <= page) return 0;
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.rcvFreemiumLiveClass);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private List<Long> enrolments(long classId) throws Exception {
        List<Long> students = new java.util.ArrayList<>();
        for (Map<String, Object> row : server.table("student_maps")) {
            if (((Number) row.get("smap_class_id")).longValue() == classId) {
                students.add(((Number) row.get("smap_student_id")).longValue());
            }
        }
        return students;
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
