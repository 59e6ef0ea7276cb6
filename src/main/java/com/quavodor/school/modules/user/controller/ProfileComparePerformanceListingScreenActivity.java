/*
 * Shows the signed-in user's friends as plain names and lets one be picked for a performance
 * comparison. onCreate builds an ArrayAdapter over friendNames and sends a single friends request.
 * onAPIResponse fills friendIds and friendNames in the same order from the reply, so a clicked
 * position indexes the matching uid. A pick either returns the uid to a caller that started this
 * screen for a result or opens the comparison screen with it; the screen finishes in both cases.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's friends to compare rank and points with. A pick answers "userId" to the
 * screen that asked for it, or opens the comparison.
 */
public class ProfileComparePerformanceListingScreenActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    /**
     * As many friends as one request brings.
     */
    private static final int FRIENDS_LIMIT = 100;

    /**
     * Filled in the same order as friendNames, so a list position picks the uid of the name shown
     * there.
     */
    private final List<Integer> friendIds = new ArrayList<>();
    private final List<String> friendNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ProgressBar progressBar;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_friends_list);
        ((TextView) findViewById(R.id.tvFriendsListHeading)).setText("Compare with a friend");
        progressBar = findViewById(R.id.pbFriendsList);
        emptyTextView = findViewById(R.id.tvFriendsListEmpty);
        ListView listView = findViewById(R.id.lvFriendsList);
        // The adapter wraps friendNames itself, so adding to that list and calling
        // notifyDataSetChanged is enough to show new names.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, friendNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("userId", friendIds.get(position));
                // getCallingActivity is non-null only when this screen was started with
                // startActivityForResult, so that caller gets the uid under "userId". Otherwise
                // the same intent is pointed at the comparison screen.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK, intent);
                } else {
                    intent.setClass(ProfileComparePerformanceListingScreenActivity.this,
                            ProfileRankPointsComparisionWithSelectedUserActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        if (NetworkUtils.isConnected(this)) {
            // One request, with FRIENDS_LIMIT as its last argument; no further page is ever asked
            // for.
            new FriendsManager(new FriendsParser(), this).getFriends("GET_FRIENDS", Integer.parseInt(ProfileUtils.getUserId()), 0, FRIENDS_LIMIT);
        } else {
            // Offline, no request is sent and no callback will come, so the spinner is hidden here
            // instead.
            progressBar.setVisibility(View.GONE);
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        try {
            // The reply must be an object with a "friends" array whose entries carry an int "uid"
            // and a string "name". Entries read before a malformed one stay in the lists.
            JSONArray array = new JSONObject((String) appData.getData()).getJSONArray("friends");
            for (int i = 0; i < array.length(); i++) {
                JSONObject friend = array.getJSONObject(i);
                friendIds.add(friend.getInt("uid"));
                friendNames.add(friend.getString("name"));
            }
        } catch (JSONException e) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
        }
        adapter.notifyDataSetChanged();
        emptyTextView.setText("Add friends to compare your performance with them");
        // The empty message shows only when no friend was read, for example after an empty
        // "friends" array or a failure on the first entry.
        emptyTextView.setVisibility(friendIds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        progressBar.setVisibility(View.GONE);
        showShortToast("Sorry! Something went wrong. Please try again later.");
        // Shows the same empty message as a successful reply with no friends, while any names
        // already loaded stay visible.
        emptyTextView.setText("Add friends to compare your performance with them");
        emptyTextView.setVisibility(friendIds.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
