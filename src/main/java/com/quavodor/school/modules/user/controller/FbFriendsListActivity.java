/*
 * Shows two lists: users already friends and users who can be added. With the "users" extra the
 * lists come from that extra and nothing is requested. Without it, and when online, one request
 * fetches suggestions for the current user and appends them to the second list. Each list is owned
 * by this screen and backs its own adapter, so changing a list and then notifying that adapter
 * refreshes the rows.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The users found among the people the user knows elsewhere (the "users" extra), friends first,
 * then the others with an Add button. Without the extra it shows the people he may know.
 */
public class FbFriendsListActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    /**
     * Filled only from the extra; the suggestions request never adds to it.
     */
    private final List<User> friends = new ArrayList<>();
    private final List<User> others = new ArrayList<>();
    /**
     * Kept so the reply can tell this adapter that its list has grown.
     */
    private FriendsAdapter othersAdapter;
    private ProgressBar progressBar;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_friends_list);
        ((TextView) findViewById(R.id.tvFriendsListHeading)).setText("Friends on the app");
        progressBar = findViewById(R.id.pbFriendsList);
        ((ListView) findViewById(R.id.lvFriendsList)).setAdapter(new FriendsAdapter(this, friends, ProfileUtils.FRIENDS_TAG));
        othersAdapter = new FriendsAdapter(this, others, ProfileUtils.ADD_FRND_TAG);
        ListView othersListView = findViewById(R.id.lvFriendsSuggestions);
        othersListView.setAdapter(othersAdapter);
        othersListView.setVisibility(View.VISIBLE);
        TextView othersHeading = findViewById(R.id.tvFriendsSuggestionsHeading);
        othersHeading.setText("Add them as friends");
        othersHeading.setVisibility(View.VISIBLE);

        // The cast is unchecked, so an extra holding anything other than a list of User fails only
        // when the loop reads it.
        ArrayList<User> users = (ArrayList<User>) getIntent().getSerializableExtra("users");
        if (users != null) {
            progressBar.setVisibility(View.GONE);
            // Each user goes to exactly one list, by the friend flag.
            for (User user : users) {
                (user.getIsFriend() ? friends : others).add(user);
            }
        } else if (NetworkUtils.isConnected(this)) {
            // The user id is parsed as an int, so a non-numeric id throws here before any request
            // is sent.
            new FriendsManager(new FriendsParser(), this).getFriendsRequestReceivedSuggestions("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS",
                    Integer.parseInt(ProfileUtils.getUserId()));
        } else {
            progressBar.setVisibility(View.GONE);
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * The spinner is hidden first, so it does not stay visible after an error.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // Appends rather than replaces; if this reply arrived more than once its suggestions would
        // appear again.
        others.addAll(((FriendsData) appData.getData()).getFriendSuggestions());
        othersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
    }

    /**
     * The exception itself is not shown; only a fixed message is.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        progressBar.setVisibility(View.GONE);
        showShortToast("Something went wrong. Please try again.");
    }
}
