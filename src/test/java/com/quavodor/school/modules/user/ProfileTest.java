/*
 * Reseeds the server, signs in and opens the dashboard straight on tab index 2, then reads every
 * text under the profile fragment's container to find the seeded student's name and the board and
 * class line.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

/** The profile tab of the dashboard shows the signed-in user as the server holds it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reseeds once before the class; the test resets again before signing in.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void profileTabShowsTheSignedInUser() throws Exception {
        server.reset();
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        // Index 2 opens the profile tab, whose container llProfileFragment is read below.
        intent.putExtra("current_tab_index", 2);
        BottomTabParentActivity dashboard = Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
        View profile = dashboard.findViewById(R.id.llProfileFragment);
        // texts collects every text below the view, so where the name sits in the layout doesn't
        // matter.
        String shown = texts(profile);
        assertTrue(shown, shown.contains("Asha Kumar"));
        assertTrue(shown, shown.contains("CBSE Class 9"));
    }
}
