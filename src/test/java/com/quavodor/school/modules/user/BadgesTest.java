/*
 * Checks the badges screens by reaching each one as a user would: sign in, open the profile tab,
 * tap Badges, then launch by hand each intent a screen starts. Every test goes through
 * badgesFromTheProfileTab, which resets the class-wide server rule so that the counts, ranks and
 * points asserted come from the same data each time. Rendered text is polled with waitUntil
 * because the server data arrives after the screen is built. The comparison test passes the friend
 * picker's result back to the comparison screen by hand with receiveResult.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.profileTab;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.BadgesPointsRankLeaderBoardPagerAcitvity;
import com.quavodor.school.modules.user.controller.ProfileComparePerformanceListingScreenActivity;
import com.quavodor.school.modules.user.controller.ProfileRankPointsComparisionWithSelectedUserActivity;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

/** Badges, points and rank, opened from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    /**
     * The rule is static, so its data lasts across tests; the helper below resets it before each
     * flow.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** Signs the student in and taps Badges on the profile tab; returns the intent of the badges page. */
    private static Intent badgesFromTheProfileTab() throws Exception {
        // The reset comes before signIn so that changes made by an earlier test cannot alter the
        // badges counted here.
        server.reset();
        signIn();
        BottomTabParentActivity dashboard = profileTab();
        // The click starts the badges activity; nextStarted reads back the intent it started so
        // the test can launch that activity itself.
        dashboard.findViewById(R.id.llBadges).performClick();
        return nextStarted(dashboard);
    }

    @Test
    public void badgesPageShowsTheEarnedBadges() throws Exception {
        Intent opened = badgesFromTheProfileTab();
        Activity badges = start(opened);
        // The three counts are matched as one newline-joined block, so they must be rendered next
        // to each other in gold, silver, bronze order.
        waitUntil(() -> texts(badges.findViewById(android.R.id.content)).contains("1 Gold\n2 Silver\n2 Bronze"));

        // Another user's badges, as the same screen opens them with that user's id.
        opened.putExtra("userId", 102);
        // A second activity is started from the same intent object, which now carries the userId
        // extra, so the other user's counts are shown.
        Activity others = start(opened);
        waitUntil(() -> texts(others.findViewById(android.R.id.content)).contains("0 Gold\n1 Silver\n2 Bronze"));
    }

    @Test
    public void aTappedBadgeShowsHowToEarnEachOfItsTiers() throws Exception {
        BadgesPointsRankLeaderBoardPagerAcitvity badges = start(badgesFromTheProfileTab());
        // tapBadge reads the grid's adapter at once, so the grid must exist first.
        waitUntil(() -> badges.findViewById(R.id.user_badges_gridView) != null);

        // Position 1 must show the same badge as RewardsAndBadges.BADGE_NAMES[1], because tapBadge
        // waits for a heading built from that array.
        String studious = tapBadge(badges, 1);
        // Three requirement lines, one for each tier, follow the heading; startsWith allows more
        // text after them.
        assertTrue(studious, studious.startsWith("Studious Badge\nComplete 40 chapters in this class\n"
                + "Complete 20 chapters in this class\nComplete 8 chapters in this class"));

        // Autobiographer has a gold tier only: the silver and bronze medals are hidden.
        String autobiographer = tapBadge(badges, 6);
        // Exact equality, unlike the startsWith above, shows that nothing follows the single
        // requirement line.
        assertEquals("Autobiographer Badge\nComplete profile information to earn this badge\n", autobiographer);
        DialogFragment detail = (DialogFragment) badges.getSupportFragmentManager().findFragmentByTag("DETAILED_BADGES_FRAG");
        assertEquals(View.GONE, detail.getDialog().findViewById(R.id.imageViewSilver).getVisibility());
        // Closing must remove the fragment, so the test polls until its tag is gone.
        detail.getDialog().findViewById(R.id.img_close_dialog).performClick();
        waitUntil(() -> badges.getSupportFragmentManager().findFragmentByTag("DETAILED_BADGES_FRAG") == null);
    }

    /** Taps a cell of the badge grid and returns the texts of the detail dialog it opens. */
    private static String tapBadge(BadgesPointsRankLeaderBoardPagerAcitvity badges, int position) {
        GridView grid = badges.findViewById(R.id.user_badges_gridView);
        // The row view passed to the click is built fresh from the adapter, and position is also
        // passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // For position 1 the expected heading is "Studious Badge".
        String heading = RewardsAndBadges.BADGE_NAMES[position] + " Badge";
        // A one-element array lets the lambda keep the fragment it finds, since a lambda can
        // capture only effectively final locals.
        DialogFragment[] shown = new DialogFragment[1];
        // The wait needs the fragment, its dialog and text that starts with this badge's heading,
        // so a dialog still showing another badge's heading does not end it.
        waitUntil(() -> (shown[0] = (DialogFragment) badges.getSupportFragmentManager().findFragmentByTag("DETAILED_BADGES_FRAG")) != null
                && shown[0].getDialog() != null && texts(shown[0].getDialog().getWindow().getDecorView()).startsWith(heading));
        return texts(shown[0].getDialog().getWindow().getDecorView());
    }

    @Test
    public void rankAndPointsAreComparedWithTheFriendPicked() throws Exception {
        Activity badges = start(badgesFromTheProfileTab());
        badges.findViewById(R.id.tvCompareWithFriends).performClick();
        // The intent is kept so that a second comparison screen can be started from it for the
        // cancel case.
        Intent compareIntent = nextStarted(badges);
        ProfileRankPointsComparisionWithSelectedUserActivity compare = start(compareIntent);

        // The friend list answers the pick; backing out of it closes the comparison instead.
        Intent pickIntent = nextStarted(compare);
        // The picker is given compare as its calling activity, so the result it sets can be read
        // back through its shadow.
        ProfileComparePerformanceListingScreenActivity picker = Robolectric.buildActivity(ProfileComparePerformanceListingScreenActivity.class, pickIntent).setup().get();
        shadowOf(picker).setCallingActivity(compare.getComponentName());
        ListView friends = picker.findViewById(R.id.lvFriendsList);
        // The server must have returned exactly two friends before any row is read.
        waitUntil(() -> friends.getAdapter().getCount() == 2);
        // Row order is not assumed: row 0 is tapped if it shows the wanted friend, otherwise row
        // 1.
        int rohan = texts(friends.getAdapter().getView(0, null, friends)).contains("Rohan Mehta") ? 0 : 1;
        friends.performItemClick(friends.getAdapter().getView(rohan, null, friends), rohan, rohan);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is passed to the comparison screen by hand, matched by the original
        // request intent.
        shadowOf(compare).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TextView heading = compare.findViewById(R.id.tvComparisonHeading);
        waitUntil(() -> "You and Rohan Mehta".contentEquals(heading.getText()));
        // Rank and points come from the grids in two containers and are joined so that one failure
        // message shows both.
        String shown = lines(compare.findViewById(R.id.flRankContainer)) + lines(compare.findViewById(R.id.flPointsContainer));
        assertTrue(shown, shown.contains("You: #14") && shown.contains("Rohan Mehta: #31"));
        assertTrue(shown, shown.contains("1250 vs 860 points") && shown.contains("5 vs 3 badges"));

        // A fresh comparison screen covers the cancel path: a RESULT_CANCELED with no data from
        // its picker must make it finish.
        ProfileRankPointsComparisionWithSelectedUserActivity cancelled = start(compareIntent);
        shadowOf(cancelled).receiveResult(nextStarted(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    /** The lines of the grid that a container holds. */
    private static String lines(ViewGroup container) {
        // The container's first child is cast to GridView, so any other first child throws
        // ClassCastException.
        GridView grid = (GridView) container.getChildAt(0);
        StringBuilder out = new StringBuilder();
        // Each row is built from the adapter, not read from the screen, so rows outside the
        // visible area are included; each row's text ends with a newline.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.append(texts(grid.getAdapter().getView(i, null, grid))).append('\n');
        return out.toString();
    }
}
