/*
 * Lists one user's friends, asking for the next page whenever the last row scrolls into view.
 * onCreate resolves the user and heading, binds the adapter to the friends list and loads the
 * first page. Each reply is parsed straight into that list in onAPIResponse, which advances offset
 * and decides from the page size whether more pages remain. Together, loading and hasMore keep at
 * most one request in flight and stop paging after a short page, a failed reply or a parse error.
 * The user id and heading come from methods a subclass can override.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.User;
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
 * The friends of the user in the "userId" extra ("userName" names him in the heading), a page at
 * a time as the list is scrolled. A tap opens that friend's profile.
 */
public class OtherUserFriendsActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    private final List<User> friends = new ArrayList<>();
    private FriendsAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    private int userId;
    private int offset;
    /**
     * Starts true so the first scroll check is allowed; a short page, a failed reply or a parse
     * error sets it false for good.
     */
    private boolean hasMore = true;
    /**
     * True from sending a page until one of the callbacks arrives.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_friends_list);
        userId = getListedUserId();
        ((TextView) findViewById(R.id.tvFriendsListHeading)).setText(getHeading());
        progressBar = findViewById(R.id.pbFriendsList);
        emptyTextView = findViewById(R.id.tvFriendsListEmpty);
        ListView listView = findViewById(R.id.lvFriendsList);
        adapter = new FriendsAdapter(this, friends, ProfileUtils.FRIENDS_TAG);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 rows, first visible 14 and 6 visible, 14 + 6 >= 20 asks for the next
                // page; the totalItemCount > 0 test keeps an empty list from triggering loads.
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadFriends();
                }
            }
        });
        loadFriends();
    }

    /**
     * The user whose friends are listed.
     */
    protected int getListedUserId() {
        // Without the extra, the signed-in user's own friends are listed.
        return getIntent().getIntExtra("userId", Integer.parseInt(ProfileUtils.getUserId()));
    }

    protected String getHeading() {
        String name = getIntent().getStringExtra("userName");
        // A "userName" of "Sam" gives "Sam's Friends"; without the extra the heading is "Friends".
        return name != null ? name + "'s Friends" : "Friends";
    }

    private void loadFriends() {
        // The check runs for every page, so an offline scroll shows the toast instead of sending;
        // loading stays false and a later scroll can try again.
        if (!NetworkUtils.isConnected(this)) {
            progressBar.setVisibility(View.GONE);
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        new FriendsManager(new FriendsParser(), this).getFriends("GET_FRIENDS", userId, offset, ProfileUtils.FRIEND_LIST_LIMIT);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Cleared for every reply, successful or not, before the checks below.
        loading = false;
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            // A failed reply ends paging for this screen.
            hasMore = false;
            handleCommonErrors(appData);
            return;
        }
        try {
            JSONArray array = new JSONObject((String) appData.getData()).getJSONArray("friends");
            for (int i = 0; i < array.length(); i++) {
                JSONObject friend = array.getJSONObject(i);
                friends.add(new User(friend.getInt("uid"), friend.getString("name"), friend.getString("curriculum_name"),
                        friend.getString("grade_name"), friend.getString("picture"), friend.getString("mutual_friends_count"),
                        friend.getString("school_name"), true));
            }
            // With a limit of 20, pages of 20 and 5 move the offset from 0 to 20 and then 25, and
            // the short page stops paging.
            offset += array.length();
            hasMore = array.length() == ProfileUtils.FRIEND_LIST_LIMIT;
        } catch (JSONException e) {
            // Entries parsed before the bad one stay in the list, and paging stops.
            hasMore = false;
        }
        adapter.notifyDataSetChanged();
        emptyTextView.setText("No friends yet");
        // Set only after a successful reply, so the empty text never appears while the first page
        // is loading.
        emptyTextView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Unlike the parse error, this keeps hasMore, so a later scroll may retry the same page.
        loading = false;
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Ends paging without showing any message.
        loading = false;
        hasMore = false;
        progressBar.setVisibility(View.GONE);
    }
}
