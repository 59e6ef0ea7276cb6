package com.quavodor.school.modules.dashboard;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.AppTestSupport;
import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServerRule;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DashboardTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** Signs in and loads the courses and subjects as the app does after sign-in, on to the home screen. */
    private static BottomTabParentActivity home() throws Exception {
        signIn();
        NewPostAuthActivity loading = Robolectric.buildActivity(NewPostAuthActivity.class).setup().get();
        return AppTestSupport.start(nextStarted(loading));
    }

    @Test
    public void studyTabListsTopVideosAndOtherStudentsQuestions() throws Exception {
        BottomTabParentActivity home = home();
        home.getBottomNavTab().getViewAtPosition(4).performClick();
        View screen = home.getWindow().getDecorView();
        // The ask-and-answer tab lists questions too: wait for the study tab's own list.
        waitUntil(() -> home.getDashboardFragment() != null && texts(screen).contains("Popular Videos")
                && texts(screen).contains("Why does the smell of hot food reach us from far away?"));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("How do we find the zeroes of the polynomial x squared minus 5x plus 6?"));
        assertTrue(shown, shown.contains("Science") && shown.contains("Mathematics"));
    }

    @Test
    public void feedTabShowsOwnFriendsAndSchoolmatesPostsAndTakesALike() throws Exception {
        BottomTabParentActivity home = home();
        home.getBottomNavTab().getViewAtPosition(5).performClick();
        View screen = home.getWindow().getDecorView();
        waitUntil(() -> home.getFeedFragment() != null && texts(screen).contains("Library opens at 8 from Monday."));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Our class won the quiz today!") && shown.contains("Lost a blue water bottle near the lab."));
        assertFalse("another school's stranger", shown.contains("Football"));

        // The newest unliked post is the friend's; a like is kept by the server, a second tap takes it back.
        withText(screen, "Like (0)").performClick();
        waitUntil(() -> likedBy(9002).contains(101L) && withText(screen, "Liked (1)") != null);
        withText(screen, "Liked (1)").performClick();
        waitUntil(() -> likedBy(9002).isEmpty() && withText(screen, "Liked (1)") == null);
    }

    private static List<Object> likedBy(int objectId) {
        try {
            for (Map<String, Object> card : server.table("feed_cards"))
                if (((Number) card.get("objectId")).intValue() == objectId)
                    return (List<Object>) card.get("likedBy");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no card " + objectId);
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
