package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

/** Badges, points and rank, opened from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void badgesPageShowsTheEarnedBadges() throws Exception {
        server.reset();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 2);
        BottomTabParentActivity dashboard = Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
        dashboard.findViewById(R.id.llBadges).performClick();
        Intent opened = nextStarted(dashboard);
        Activity badges = start(opened);
        waitUntil(() -> texts(badges.findViewById(android.R.id.content)).contains("1 Gold\n2 Silver\n2 Bronze"));

        // Another user's badges, as the same screen opens them with that user's id.
        opened.putExtra("userId", 102);
        Activity others = start(opened);
        waitUntil(() -> texts(others.findViewById(android.R.id.content)).contains("0 Gold\n1 Silver\n2 Bronze"));
    }
}
