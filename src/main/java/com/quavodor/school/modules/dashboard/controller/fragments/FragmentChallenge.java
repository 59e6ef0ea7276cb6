/*
 * Loads the challenge topics for the user's textbook, keeps only the topics that have sets, and
 * builds a pager of topic tabs followed by the three leaderboard tabs. Every request goes through
 * TopicManager with this fragment as listener, and each reply is routed by its tag. The topics
 * reply fills three collections that share indices and then asks for the stats of all their sets.
 * The stats reply stores testStatsArray and may show the unread-notifications dialog. A local
 * receiver, alive from onCreate to onDestroy, starts a set or the next one by looking it up in
 * those collections, so it only finds sets once the topics have loaded.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.activities.TimerActivity;
import com.quavodor.school.modules.challenge.controller.fragments.HelpDialogFragment;
import com.quavodor.school.modules.challenge.controller.fragments.LeaderBoardFragment;
import com.quavodor.school.modules.challenge.controller.fragments.NewNotificationDialogFragment;
import com.quavodor.school.modules.challenge.controller.fragments.UserChallengesFragment;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.SLOModel;
import com.quavodor.school.modules.challenge.model.data.SetsModel;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * The challenge tab: one tab per topic of the user's textbook with its sets (UserChallengesFragment),
 * then the school, city and country leaderboards. The topics and the user's stats for every set
 * are loaded first; a set is played through TimerActivity, started here when a set is tapped
 * ("start_test_stc_map_id") or when the score screen asks for the next set ("OnSwipeForNextTest").
 */
public class FragmentChallenge extends Fragment implements OnAPIResponseListener {

    /**
     * Tags tell onAPIResponse and the error callbacks which request a reply answers; only a failed
     * topics request replaces the screen with a message.
     */
    private static final String TAG_TOPICS = "get_challenge_topics_tag";
    private static final String TAG_TEST_STATS = "get_topics_test_stats_tag";
    /**
     * A tab's index here is also the position passed to LeaderBoardFragment, and getPageTitle
     * appends " RANK" to the name.
     */
    private static final String[] LEADERBOARD_TABS = {"SCHOOL", "CITY", "COUNTRY"};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private TextView tvMessage;
    /**
     * Stays null until a topics reply succeeds; onStart relies on that null to skip the stats
     * refresh.
     */
    private ArrayList<SLOModel> sloModels;
    /**
     * Topic id to its sets, kept in the order the topics were added, so the stats ids are joined
     * topic by topic; index i of sloIdsList and sloTitles, and page i of the pager, all name the
     * same topic.
     */
    private final LinkedHashMap<String, ArrayList<SetsModel>> testMapDataAsPerSlo = new LinkedHashMap<>();
    private final ArrayList<String> sloIdsList = new ArrayList<>();
    private final ArrayList<String> sloTitles = new ArrayList<>();
    /**
     * Null until the first stats reply succeeds, and it stays null after a failed one.
     */
    private ArrayList<TestStatsModel> testStatsArray;
    private BroadcastReceiver startTestReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge, container, false);
        viewPager = view.findViewById(R.id.vpChallenge);
        tabLayout = view.findViewById(R.id.tlChallenge);
        progressBar = view.findViewById(R.id.pbChallenge);
        tvMessage = view.findViewById(R.id.tvChallengeMessage);
        view.findViewById(R.id.ivChallengeHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpDialogFragment.newInstance(null, null).show(getChildFragmentManager(), HelpDialogFragment.class.getSimpleName());
            }
        });
        view.findViewById(R.id.ivChallengeNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotifications();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A textbook id of 0 means the grade has no challenge textbook, so no request is sent and
        // only the message shows.
        int textbookId = ChallengeUtility.getUserTextBookId(QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        if (textbookId == 0) {
            showMessage("Challenges are available for classes 6 to 10.");
            return;
        }
        // When offline, the topics request is never sent, so nothing more loads until the view is
        // created again.
        if (!NetworkUtils.isConnected(getActivity())) {
            showMessage("No Internet Access! Please check your network settings and try again.");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The reply comes back through onAPIResponse, onInternalServerError or
        // onAPIParsingException under TAG_TOPICS.
        new TopicManager(new TopicParser(), this).getTopics(textbookId, TAG_TOPICS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and removed in onDestroy, so it still fires while
        // the fragment is stopped, for example while TimerActivity or the score screen is in
        // front.
        startTestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String testStcMapId = intent.getStringExtra("testStcMapId");
                // Both actions carry the set id in "testStcMapId": for the swipe action it is the
                // set just finished, otherwise it is the set to start.
                if ("OnSwipeForNextTest".equals(intent.getAction())) {
                    startNextSet(testStcMapId);
                } else {
                    startTestFromChallenge(testStcMapId);
                }
            }
        };
        IntentFilter filter = new IntentFilter("start_test_stc_map_id");
        filter.addAction("OnSwipeForNextTest");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(startTestReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stats change after a game, so they are read again whenever the tab comes back.
        if (sloModels != null) {
            // The first onStart comes before any topics have loaded, so it sends nothing; the
            // first stats request is made in onAPIResponse right after the topics arrive.
            fetchTestStats();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (startTestReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(startTestReceiver);
            startTestReceiver = null;
        }
    }

    private void showMessage(String message) {
        // The pager is left without an adapter, so the message is the only content of the tab.
        progressBar.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
    }

    /**
     * The user's stats for every set; null until they have loaded.
     */
    public ArrayList<TestStatsModel> getTestStatsArray() {
        return testStatsArray;
    }

    /**
     * Opens the countdown of the set with this id, unless it has already been played.
     */
    public void startTestFromChallenge(String testStcMapId) {
        if (testStcMapId == null || getActivity() == null) {
            return;
        }
        // The stats are null if they have not loaded yet or the set has no entry; such a set still
        // starts, with is_last_set sent as 0.
        TestStatsModel stats = ChallengeUtility.getTestModelForId(testStcMapId, testStatsArray);
        if (stats != null && stats.getIsAttempted() == 1) {
            ChallengeUtility.showToastLong(getActivity(), "Test already finished, you can try another one");
            return;
        }
        // This runs before stats.getIsLastSet() is read below.
        ChallengeUtility.setLastSetFlag(stats, testStatsArray);
        String sloTitle = "";
        String setName = "";
        // Searches every topic's sets for the id to find the topic title and set name for the
        // countdown screen. There is no break, so if the same id occurs twice the last match wins;
        // if it occurs nowhere, both extras stay empty.
        for (int i = 0; i < sloIdsList.size(); i++) {
            for (SetsModel set : testMapDataAsPerSlo.get(sloIdsList.get(i))) {
                if (testStcMapId.equals(set.getTestStcMapId())) {
                    sloTitle = sloTitles.get(i);
                    setName = set.getName();
                }
            }
        }
        Intent intent = new Intent(getActivity(), TimerActivity.class);
        intent.putExtra("testStcMapId", testStcMapId);
        intent.putExtra("slo_title", sloTitle);
        intent.putExtra("set_name", setName);
        intent.putExtra("is_last_set", stats != null ? stats.getIsLastSet() : 0);
        startActivity(intent);
    }

    /**
     * Starts the first set after the finished one, in the same topic, that has not been played.
     */
    private void startNextSet(String finishedTestStcMapId) {
        // Finds the finished set in its topic's list, then walks the later sets of that topic. A
        // set counts as unplayed if it has no stats or getIsAttempted() is 0. For example, with
        // sets A, B and C where B just finished and C has isAttempted 1, nothing is left, so the
        // finish-topic dialog shows. An id that matches no set does nothing at all.
        for (String sloId : sloIdsList) {
            ArrayList<SetsModel> sets = testMapDataAsPerSlo.get(sloId);
            for (int i = 0; i < sets.size(); i++) {
                if (!sets.get(i).getTestStcMapId().equals(finishedTestStcMapId)) {
                    continue;
                }
                for (int j = i + 1; j < sets.size(); j++) {
                    TestStatsModel stats = ChallengeUtility.getTestModelForId(sets.get(j).getTestStcMapId(), testStatsArray);
                    if (stats == null || stats.getIsAttempted() == 0) {
                        startTestFromChallenge(sets.get(j).getTestStcMapId());
                        return;
                    }
                }
                ChallengeUtility.showFinishTopicDialog(getActivity());
                return;
            }
        }
    }

    private void openNotifications() {
        // Until the stats have loaded there is no list to pass to the notifications screen.
        if (testStatsArray == null) {
            ChallengeUtility.showToast(getActivity(), "please wait while the info loads...");
            return;
        }
        Intent intent = new Intent(getActivity(), ChallengeNotificationActivity.class);
        intent.putParcelableArrayListExtra(TestStatsModel.class.getSimpleName(), testStatsArray);
        startActivity(intent);
    }

    private void fetchTestStats() {
        // Joins every set id across all topics with commas; for example, sets 11 and 12 in one
        // topic and 21 in another give "11,12,21". If no topic has sets, nothing is sent.
        StringBuilder ids = new StringBuilder();
        for (ArrayList<SetsModel> sets : testMapDataAsPerSlo.values()) {
            for (SetsModel set : sets) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(set.getTestStcMapId());
            }
        }
        if (ids.length() > 0) {
            new TopicManager(new TopicParser(), this).getTestStatsForSets(ids.toString(), TAG_TEST_STATS);
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // A reply can arrive after the fragment is detached, when its views and activity can no
        // longer be used.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (data == null || !data.isSucceeded()) {
            // A failed stats request only goes through the common error handler; a failed topics
            // request also replaces the tab with a message.
            ChallengeUtility.handleChallengeModuleCommonErrors("", data, getActivity());
            if (TAG_TOPICS.equals(tag)) {
                showMessage("Sorry! Something went wrong. Please try again later.");
            }
            return;
        }
        switch (tag) {
            case TAG_TOPICS:
                // The topics are stored app-wide and the pager is built before the stats request
                // is sent.
                sloModels = (ArrayList<SLOModel>) data.getData();
                QuavodorApplication.getInstance().setSloModelList(sloModels);
                setUpTopics();
                fetchTestStats();
                break;
            case TAG_TEST_STATS:
                testStatsArray = (ArrayList<TestStatsModel>) data.getData();
                showUnreadNotifications();
                break;
        }
    }

    private void setUpTopics() {
        // The lists are cleared first so that a repeated topics reply does not add duplicate tabs.
        // Topics with null or empty sets are skipped, so an index here can differ from the same
        // topic's index in sloModels.
        testMapDataAsPerSlo.clear();
        sloIdsList.clear();
        sloTitles.clear();
        for (SLOModel slo : sloModels) {
            if (slo.getSets() == null || slo.getSets().isEmpty()) {
                continue;
            }
            sloIdsList.add(slo.getSloId());
            sloTitles.add(slo.getSloName());
            testMapDataAsPerSlo.put(slo.getSloId(), slo.getSets());
        }
        if (sloIdsList.isEmpty()) {
            showMessage("No challenges for your class yet.");
            return;
        }
        // The adapter reads the three shared collections directly rather than copies of them.
        viewPager.setAdapter(new ChallengePagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showUnreadNotifications() {
        int unread = ChallengeUtility.getUnreadNotificationsCount();
        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag check keeps a second dialog from stacking on the first, since the stats reload
        // on every onStart.
        if (unread > 0 && fragmentManager.findFragmentByTag(NewNotificationDialogFragment.class.getSimpleName()) == null) {
            NewNotificationDialogFragment.newInstance(unread).show(fragmentManager, NewNotificationDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        if (!isAdded()) {
            return;
        }
        // Only a topics failure replaces the tab with the message; other failures just hide the
        // spinner.
        if (TAG_TOPICS.equals(tag)) {
            showMessage(message);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parse error is treated like a server error with a generic message.
        onInternalServerError("Sorry! Something went wrong. Please try again later.", tag);
    }

    /**
     * One page per topic, then the three leaderboards.
     */
    private class ChallengePagerAdapter extends FragmentStatePagerAdapter {

        ChallengePagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen is resumed, while the pages next to it
            // are kept only up to started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Pages 0 to n-1 are topics and the pages after them are leaderboards; for example,
            // with 4 topics the count is 7 and position 5 gives leaderboard 1, "CITY".
            if (position < sloIdsList.size()) {
                UserChallengesFragment fragment = new UserChallengesFragment();
                // Each topic page gets the shared map and id list along with its own index and
                // title.
                fragment.setArgs(testMapDataAsPerSlo, sloIdsList, position, sloTitles.get(position));
                return fragment;
            }
            int leaderboardPos = position - sloIdsList.size();
            LeaderBoardFragment fragment = new LeaderBoardFragment();
            fragment.setArgs(leaderboardPos, LEADERBOARD_TABS[leaderboardPos]);
            return fragment;
        }

        @Override
        public int getCount() {
            return sloIdsList.size() + LEADERBOARD_TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < sloTitles.size()) {
                return sloTitles.get(position);
            }
            return LEADERBOARD_TABS[position - sloTitles.size()] + " RANK";
        }
    }
}
