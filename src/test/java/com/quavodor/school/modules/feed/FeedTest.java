package com.quavodor.school.modules.feed;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.AppTestSupport;
import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.feed.controller.FeedNotificationActivity;
import com.quavodor.school.modules.feed.controller.PostToSchool;

import java.util.Map;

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
public class FeedTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInTheStudent() throws Exception {
        server.reset();
        signIn();
    }

    private static BottomTabParentActivity home(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", tab);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    private static View screen(BottomTabParentActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void schoolTalkListsThePostsOfTheStudentsSchoolAndTakesANewOne() throws Exception {
        BottomTabParentActivity home = home(1);
        waitUntil(() -> texts(screen(home)).contains("Who has the notes for the chapter on atoms?"));
        String shown = texts(screen(home));
        assertTrue(shown.contains("Is the science exhibition on Friday or Saturday?"));
        assertFalse("another school's post", shown.contains("Football trials"));

        // The first row is the "post to your school" card.
        RecyclerView list = home.findViewById(R.id.rvSchoolTalk);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header1).performClick();
        PostToSchool post = AppTestSupport.start(nextStarted(home));
        post.findViewById(R.id.btnPostSubmit).performClick();
        assertEquals("Please write something to post", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.etPostStory)).setText("Can someone share the lab timetable?");
        post.findViewById(R.id.btnPostSubmit).performClick();
        waitUntil(() -> texts(screen(home)).contains("Can someone share the lab timetable?"));
        Map<String, Object> kept = server.table("school_talk").get(3);
        assertEquals(501L, kept.get("schoolId"));
        assertEquals(101L, kept.get("userId"));
    }

    @Test
    public void notificationsAreListedAndAllMarkedRead() throws Exception {
        FeedNotificationActivity screen = Robolectric.buildActivity(FeedNotificationActivity.class).setup().get();
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("Neha Singh commented on your post"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("Rohan Mehta liked your post"));
        assertFalse("another user's notification", shown.contains("Asha Kumar liked your post"));

        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.start_resume);
        waitUntil(() -> {
            try {
                return server.table("feed_notifications").stream()
                        .filter(n -> ((Number) n.get("userId")).intValue() == 101)
                        .allMatch(n -> ((Number) n.get("isRead")).intValue() == 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, ((Number) server.table("feed_notifications").get(3).get("isRead")).intValue());
    }
}
