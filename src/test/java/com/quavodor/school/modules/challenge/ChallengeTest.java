/*
 * Robolectric tests that drive the challenge module through its real screens against one server
 * rule shared by the whole class. Before each test the server is reset and the user signs in
 * again. Helpers read the pushes stored on the server and hand them to the app as message data
 * maps. Other helpers open the challenge tab, follow the notification list, tap a set row to open
 * its search dialog and find the leaderboard page. Tests check what the screens show and also read
 * the server's tables to confirm what the server recorded.
 */
package com.quavodor.school.modules.challenge;

import static com.quavodor.school.AppTestSupport.deliverPush;
import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.reply;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.activities.QuestionnaireActivity;
import com.quavodor.school.modules.challenge.controller.activities.ScoreActivity;
import com.quavodor.school.modules.challenge.controller.activities.TimerActivity;
import com.quavodor.school.modules.challenge.controller.fragments.HelpDialogFragment;
import com.quavodor.school.modules.challenge.controller.fragments.LeaderBoardFragment;
import com.quavodor.school.modules.challenge.controller.fragments.NewNotificationDialogFragment;
import com.quavodor.school.modules.challenge.controller.fragments.ChallengeSearchDialogFragment;
import com.quavodor.school.modules.challenge.controller.fragments.UserChallengesFragment;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FragmentChallenge;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/**
 * The Robolectric runner lets the activities, fragments, views and main looper used below run on
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * A class rule is created once for every test in the class, so its tables would carry over
     * between tests without the reset in the set-up method.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInAfresh() throws Exception {
        // Resetting clears rows left by earlier tests, so counts such as pushCount() == 2 and
        // "second-to-last result row" depend only on the current test; sign-in runs afterwards
        // against the cleared server.
        server.reset();
        signIn();
    }

    /** The pushes that the server sent the user, handed to the app as FCM hands them on. */
    private static int deliverPushes(String userId) throws Exception {
        // Reads the user's push list from the server over HTTP; try-with-resources closes the
        // stream even when parsing fails.
        try (InputStream in = new URL("https://www.learning-portal.example/standin/pushes?userId=" + userId).openStream()) {
            // The "\\A" delimiter makes the scanner return the whole stream as one token, whose
            // JSON object keeps the pushes under "data", one object per push.
            JSONArray pushes = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getJSONArray("data");
            for (int i = 0; i < pushes.length(); i++) {
                Map<String, String> data = new HashMap<>();
                JSONObject push = pushes.getJSONObject(i);
                // Each field of a push becomes a string entry, matching the string-to-string data
                // maps that message payloads use.
                for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, push.getString(key));
                }
                // Pushes are handed to the app one at a time, in the order the server listed them.
                deliverPush(data);
            }
            // Returns how many pushes were delivered, so a caller can assert, for example, that
            // one reminder produced exactly 1.
            return pushes.length();
        }
    }

    /**
     * Wraps any failure in an AssertionError, so the method can serve as a waitUntil condition
     * without declaring a checked exception.
     */
    private static int pushCount() {
        try {
            return server.table("pushes").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the whole table and keeps overwriting the match, so with two pushes to the same user
     * the later one in table order is returned. The assertion fails the test when the user has
     * none. The push's "data" map is returned through an unchecked cast.
     */
    private static Map<String, Object> pushTo(String userId) throws Exception {
        Map<String, Object> found = null;
        for (Map<String, Object> push : server.table("pushes"))
            if (userId.equals(push.get("userId"))) found = push;
        assertNotNull(found);
        return (Map<String, Object>) found.get("data");
    }

    private static ChallengeNotificationActivity openNotificationsFromTheChallengeTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        BottomTabParentActivity home = Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
        // Switching to index 3 selects the tab that hosts the challenge fragment, which the wait
        // below depends on.
        home.getBottomNavTab().setCurrentItem(3);
        // The fragment and its stats load asynchronously and stay null at first, so both are
        // polled before use.
        waitUntil(() -> home.getChallengeFragment() != null && home.getChallengeFragment().getTestStatsArray() != null);
        FragmentChallenge challenge = home.getChallengeFragment();
        assertTrue(texts(challenge.getView()).contains("Number Systems"));
        // The new-notification dialog must already have been added under its class name before the
        // notification icon is tapped.
        assertNotNull(challenge.getChildFragmentManager().findFragmentByTag(NewNotificationDialogFragment.class.getSimpleName()));
        challenge.getView().findViewById(R.id.ivChallengeNotifications).performClick();
        // The notification list is taken as the next activity the home screen started, and it is
        // then run through start.
        return start(nextStarted(home));
    }

    /**
     * The result type is inferred from the caller's assignment, so a caller expecting the wrong
     * activity fails with a ClassCastException there. The assertion message carries the list's
     * full text. Only row 0 is tapped, so the expected text should be in that row.
     */
    private static <T extends Activity> T openFirstNotification(ChallengeNotificationActivity list, String text) throws Exception {
        ListView rows = list.findViewById(R.id.lv_challenge_notifications);
        waitUntil(() -> rows.getChildCount() > 0);
        assertTrue(texts(rows), texts(rows).contains(text));
        shadowOf(rows).performItemClick(0);
        return start(nextStarted(list));
    }

    @Test
    public void aFriendsChallengeIsPlayedAndTheServerWorksOutTheResult() throws Exception {
        // Rohan, who played Set 1 of Number Systems, challenges Asha from his phone.
        AppData sent = reply(listener -> new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), listener)
                .sendRemindMeReq("201", "101", 102, "remind_challenge_tag"));
        // The reply is read from the returned data, while the push itself stays on the server
        // until it is delivered.
        assertEquals("Reminder sent to Asha Kumar", sent.getData());
        // Exactly one push reaches user 101, which is the reminder the notification list shows
        // next.
        assertEquals(1, deliverPushes("101"));

        TimerActivity timer = openFirstNotification(openNotificationsFromTheChallengeTab(), "Rohan Mehta reminds you to play Set 1");
        QuestionnaireActivity quiz = start(nextStarted(timer));
        ViewGroup options = quiz.findViewById(R.id.ll_questionnaire_options);
        assertTrue(texts(quiz.getWindow().getDecorView()).contains("What is 0.333... as a fraction?"));
        options.findViewWithTag(1).performClick();
        // Tag 1 is tapped twice before the penalty text is expected; tag 4 then finishes the quiz.
        options.findViewWithTag(1).performClick(); // wrong: 5 seconds off
        assertTrue(texts(quiz.getWindow().getDecorView()).contains("Wrong answer: -5s"));
        options.findViewWithTag(4).performClick();

        ScoreActivity score = start(nextStarted(quiz));
        waitUntil(() -> texts(score.getWindow().getDecorView()).contains("You win!"));
        String shown = texts(score.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Rohan Mehta") && shown.contains("55") && shown.contains("40"));
        List<Map<String, Object>> results = server.table("challenge_results");
        // The row checked is the second-to-last one, so the server is expected to write one more
        // row after the win it records for user 101.
        assertEquals("win", results.get(results.size() - 2).get("result"));
        assertEquals("101", results.get(results.size() - 2).get("userId"));

        score.findViewById(R.id.btn_share_score).performClick();
        // Sharing the score adds a second push; the count starts from zero after the reset, so 2
        // means the reminder plus this one.
        waitUntil(() -> pushCount() == 2);
        // pushTo returns the newest push to user 102, which here is the share, not any earlier
        // one.
        assertEquals("CHL", pushTo("102").get("op"));
        assertEquals("You lost to Asha Kumar on Set 1", pushTo("102").get("message"));
    }

    @Test
    public void aResultNotificationShowsTheWinTheServerWorkedOut() throws Exception {
        // Kiran played Set 1 of Polynomials (20 s left) and sends her score to Asha (30 s left).
        reply(listener -> new TopicManager(new TopicParser(), listener)
                .shareChallengePlayedScore("203", "101", "104", "share_challenge_played_score_tag"));
        // The push is checked on the server before delivery, so its op code is known before the
        // notification is tapped.
        assertEquals("CHW", pushTo("101").get("op"));
        deliverPushes("101");

        // Tapping this notification leads straight to the score screen, with no timer or quiz in
        // between.
        ScoreActivity score = openFirstNotification(openNotificationsFromTheChallengeTab(), "You won against Kiran");
        waitUntil(() -> texts(score.getWindow().getDecorView()).contains("You win!"));
        String shown = texts(score.getWindow().getDecorView());
        assertTrue(shown, shown.contains("30") && shown.contains("20"));
    }

    @Test
    public void aChallengeOnASetTheFriendHasAlreadyPlayedIsRefused() {
        AppData refused = reply(listener -> new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), listener)
                .sendRemindMeReq("203", "101", 102, "remind_challenge_tag"));
        // A refusal comes back as an error message on AppData, not as data.
        assertEquals("Asha Kumar has already played this set", refused.getErrorMessage());
    }

    @Test
    public void theCountryLeaderboardRanksByWinsAndHelpOpensFromTheTab() throws Exception {
        BottomTabParentActivity home = Robolectric.buildActivity(BottomTabParentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class)).setup().get();
        home.getBottomNavTab().setCurrentItem(3);
        waitUntil(() -> home.getChallengeFragment() != null && home.getChallengeFragment().getTestStatsArray() != null);
        FragmentChallenge challenge = home.getChallengeFragment();
        ((ViewPager) challenge.getView().findViewById(R.id.vpChallenge)).setCurrentItem(4); // 2 topics, school, city, country
        // Polls until a resumed leaderboard page exists and its adapter holds the four users.
        waitUntil(() -> countryBoard(challenge) != null && countryBoard(challenge).getAdapter().getCount() == 4);
        // Rohan has two wins; Asha, Kiran and Priya none, so they share the next rank.
        ListView board = countryBoard(challenge);
        // Rows are built with getView(position, null, board), so their text does not depend on
        // which rows are on screen. Each row reads rank, name and win count, one per line.
        assertEquals("1\nRohan Mehta\n2 wins\n", texts(board.getAdapter().getView(0, null, board)));
        assertEquals("2\nAsha Kumar\n0 wins\n", texts(board.getAdapter().getView(1, null, board)));
        // The fourth row's "2\n" prefix shows that tied users share one rank instead of taking 3
        // and 4.
        assertTrue(texts(board.getAdapter().getView(3, null, board)).startsWith("2\n"));
        // A row opens that user's profile.
        shadowOf(board).performItemClick(0);
        Activity rohan = start(nextStarted(home));
        // The profile screen gets the user id as an int extra; 0 is only the default when it is
        // absent.
        assertEquals(102, rohan.getIntent().getIntExtra("userId", 0));
        TextView name = rohan.findViewById(R.id.profile_page_user_name_tv);
        waitUntil(() -> "Rohan".equals(name.getText().toString()));

        challenge.getView().findViewById(R.id.ivChallengeHelp).performClick();
        // Idling the main looper lets the dialog transaction commit before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HelpDialogFragment help = (HelpDialogFragment) challenge.getChildFragmentManager()
                .findFragmentByTag(HelpDialogFragment.class.getSimpleName());
        assertTrue(help.getView().findViewById(R.id.txt_help_1).isShown());
    }

    @Test
    public void aFriendIsRemindedFromTheSearchDialogOfAPlayedSet() throws Exception {
        // Asha plays Set 2 of Number Systems (45 s left); Kiran played it (30 s), Rohan not yet.
        reply(listener -> new TopicManager(new TopicParser(), listener).submitScore("202", 101, 45, null, "submit_challenge_score_tag"));
        ListView friends = searchDialogOfSet(2, "W 0").getView().findViewById(R.id.lv_search_dialog_frag);
        waitUntil(() -> friends.getAdapter().getCount() == 2);
        View rohan = friends.getAdapter().getView(0, null, friends);
        assertEquals("Rohan Mehta\nYet to play this set\nRemind\n", texts(rohan));
        assertEquals("Kiran Rao\nScore 30/60 - You win\n", texts(friends.getAdapter().getView(1, null, friends)));

        rohan.findViewById(R.id.btn_search_friend_action).performClick();
        // The reminder request finishes asynchronously, so the toast is polled instead of read at
        // once.
        waitUntil(() -> "Reminder sent to Rohan Mehta".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha Kumar reminds you to play Set 2", pushTo("102").get("message"));
        // Row 0 is rendered again from the adapter, which now marks the friend as reminded.
        assertTrue(texts(friends.getAdapter().getView(0, null, friends)).contains("Reminded"));
    }

    @Test
    public void withNoFriendsTheDialogSuggestsPeopleAndAnEmptySearchIsRefused() throws Exception {
        // Unfriending both users leaves an empty friends list, which makes the dialog fall back to
        // suggestions.
        for (int friend : new int[]{102, 104})
            reply(listener -> new FriendsManager(new FriendsParser(), listener).unfriend("unfriend_tag", 101, friend));
        ChallengeSearchDialogFragment dialog = searchDialogOfSet(3, "W ");
        ListView people = dialog.getView().findViewById(R.id.lv_search_dialog_frag);
        waitUntil(() -> people.getAdapter().getCount() > 0);
        assertTrue(texts(dialog.getView()).contains("People you may know"));
        assertTrue(texts(people.getAdapter().getView(0, null, people)).endsWith("Add Friend\n"));

        // Tapping search with an empty field is expected to show a toast instead of running a
        // search.
        dialog.getView().findViewById(R.id.iv_search_dialog_search_icon).performClick();
        assertEquals("Please enter the text to search", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the set at the row (after the header) of the first topic's tab, once its stats show. */
    private static ChallengeSearchDialogFragment searchDialogOfSet(int row, String stats) throws Exception {
        BottomTabParentActivity home = Robolectric.buildActivity(BottomTabParentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class)).setup().get();
        home.getBottomNavTab().setCurrentItem(3);
        waitUntil(() -> home.getChallengeFragment() != null && home.getChallengeFragment().getTestStatsArray() != null);
        FragmentChallenge challenge = home.getChallengeFragment();
        // Rows after 2 are on the second topic page, at row - 2; for example row 3 maps to page 1,
        // position 1, while row 2 stays on page 0, position 2.
        if (row > 2) ((ViewPager) challenge.getView().findViewById(R.id.vpChallenge)).setCurrentItem(1);
        int position = row > 2 ? row - 2 : row;
        // A one-element array lets the lambda below store the page it finds.
        UserChallengesFragment[] sets = new UserChallengesFragment[1];
        // Only resumed pages count, so ViewPager pages kept alive off screen are skipped; if
        // several are resumed, the last one seen wins. The loop stops once the holder at that
        // position shows the expected stats text.
        waitUntil(() -> {
            for (Fragment page : challenge.getChildFragmentManager().getFragments())
                if (page instanceof UserChallengesFragment && page.isResumed()) sets[0] = (UserChallengesFragment) page;
            RecyclerView rows = sets[0] == null ? null : sets[0].getView().findViewById(R.id.rvUserChallengeScreen);
            RecyclerView.ViewHolder holder = rows == null ? null : rows.findViewHolderForAdapterPosition(position);
            return holder != null && texts(holder.itemView).contains(stats);
        });
        RecyclerView rows = sets[0].getView().findViewById(R.id.rvUserChallengeScreen);
        View set = rows.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the item, in the RecyclerView's coordinates, because getLeft and the like
        // are relative to the parent.
        float x = (set.getLeft() + set.getRight()) / 2f, y = (set.getTop() + set.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and up pair 10 ms apart goes through the RecyclerView's touch dispatch, so the
        // list's touch handling treats it as a tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the posted work that shows the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is added to the set page's child fragment manager, not the challenge
        // fragment's.
        ChallengeSearchDialogFragment dialog = (ChallengeSearchDialogFragment) sets[0].getChildFragmentManager()
                .findFragmentByTag(ChallengeSearchDialogFragment.class.getSimpleName());
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Returns null until a resumed leaderboard page exists, which lets it serve as a polling
     * condition. The first such page found is the one used.
     */
    private static ListView countryBoard(FragmentChallenge challenge) {
        for (Fragment page : challenge.getChildFragmentManager().getFragments())
            if (page instanceof LeaderBoardFragment && page.isResumed())
                return page.getView().findViewById(R.id.lv_leader_board_fragment);
        return null;
    }
}
