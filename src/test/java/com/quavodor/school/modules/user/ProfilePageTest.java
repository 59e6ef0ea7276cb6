package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;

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

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void profilePageShowsTheUserAndTheirActivities() throws Exception {
        server.reset();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 2);
        BottomTabParentActivity dashboard = Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
        dashboard.findViewById(R.id.ivUserProfileImage).performClick();
        Intent next = nextStarted(dashboard);
        assertEquals(UserProfilePageActivity.class.getName(), next.getComponent().getClassName());
        UserProfilePageActivity page = start(next);
        ListView list = page.findViewById(R.id.my_activity_feed_listvv);
        waitUntil(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        String shown = texts(page.findViewById(android.R.id.content)) + rows;
        assertTrue(shown, shown.contains("Asha Kumar"));
        assertTrue(shown, shown.contains("asked Why is the sky blue?"));
        assertTrue(shown, shown.contains("scored 8/10 in Real Numbers test"));
        assertFalse(shown, shown.contains("laws of motion"));
    }
}
