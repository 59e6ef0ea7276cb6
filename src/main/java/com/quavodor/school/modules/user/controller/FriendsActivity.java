/*
 * Shows either the signed-in user's friends, paged as the list scrolls, or the friend requests he
 * has received together with people he may know. onCreate picks the mode, binds one adapter to
 * friends or requests and another to suggestions, then issues the requests-and-suggestions call
 * and, in friends mode, the first friends page. Both replies arrive in onAPIResponse, are told
 * apart by their tag, update the lists in place and end in refresh, which redraws both adapters
 * and the empty and suggestion views. Answers from the adapters come back through setCallBack.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's friends ("showFriends" true, the default unless opened with "feedShare"),
 * or the friend requests he received and the people he may know. Answering a request or sending
 * one updates the lists; the screen answers the number of open requests as
 * "friend_request_count".
 */
public class FriendsActivity extends ProfileBaseActivity implements OnAPIResponseListener, FriendsAdapter.ListCallBack {

    /**
     * Mode flag: true lists friends; false lists requests and suggestions.
     */
    private boolean showFriends;
    private final List<User> friends = new ArrayList<>();
    private final List<User> requests = new ArrayList<>();
    private final List<User> suggestions = new ArrayList<>();
    private FriendsAdapter mainAdapter;
    private FriendsAdapter suggestionsAdapter;
    private TextView emptyTextView;
    private TextView suggestionsHeading;
    private ListView suggestionsListView;
    private ProgressBar progressBar;
    /**
     * Number of friends received so far, sent as the start of the next page.
     */
    private int offset;
    /**
     * Starts false and becomes true only after a full page, so scrolling never asks for more until
     * the first page has come back full.
     */
    private boolean hasMoreFriends;
    /**
     * Set while a friends page is in flight. It stops the scroll listener from sending the same
     * page twice and keeps the empty message hidden until the page arrives.
     */
    private boolean loading;
    /**
     * True once the requests reply has arrived; finish reports a count only after that.
     */
    private boolean requestsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_friends_list);
        // Precedence: with no extras the result is true; "feedShare" true on its own gives false;
        // an explicit "showFriends" always wins.
        showFriends = getIntent().getBooleanExtra("showFriends", !getIntent().getBooleanExtra("feedShare", false));
        ((TextView) findViewById(R.id.tvFriendsListHeading)).setText(showFriends ? "Friends" : "Friend Requests");
        emptyTextView = findViewById(R.id.tvFriendsListEmpty);
        progressBar = findViewById(R.id.pbFriendsList);
        suggestionsHeading = findViewById(R.id.tvFriendsSuggestionsHeading);
        suggestionsListView = findViewById(R.id.lvFriendsSuggestions);
        ListView listView = findViewById(R.id.lvFriendsList);
        // The main list and its tag both depend on the mode, while the suggestions adapter always
        // gets the add-friend tag. The lists handed over are only ever changed in place, never
        // reassigned.
        mainAdapter = new FriendsAdapter(this, showFriends ? friends : requests, showFriends ? ProfileUtils.FRIENDS_TAG : ProfileUtils.ACCEPT_FRND_TAG);
        mainAdapter.setListCallBackListener(this);
        listView.setAdapter(mainAdapter);
        suggestionsAdapter = new FriendsAdapter(this, suggestions, ProfileUtils.ADD_FRND_TAG);
        suggestionsAdapter.setListCallBackListener(this);
        suggestionsListView.setAdapter(suggestionsAdapter);
        if (showFriends) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last row is on screen: with 10 rows, first visible 4 and 6
                    // visible, 4 + 6 >= 10 loads the next page. The totalItemCount > 0 test keeps
                    // an empty list from triggering loads.
                    if (hasMoreFriends && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loadFriends();
                    }
                }
            });
        }
        // When offline, no request is sent at all and the screen stays as laid out.
        if (!NetworkUtils.isConnected(this)) {
            progressBar.setVisibility(View.GONE);
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        // The requests reply is asked for in both modes, because finish reports the open request
        // count either way.
        new FriendsManager(new FriendsParser(), this).getFriendsRequestReceivedSuggestions("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS",
                Integer.parseInt(ProfileUtils.getUserId()));
        if (showFriends) {
            loadFriends();
        }
    }

    /**
     * Marks the page as in flight and shows the bar before sending; onAPIResponse or one of the
     * error callbacks clears both.
     */
    private void loadFriends() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        new FriendsManager(new FriendsParser(), this).getFriends("GET_FRIENDS", Integer.parseInt(ProfileUtils.getUserId()),
                offset, ProfileUtils.FRIEND_LIST_LIMIT);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            // Clearing loading lets a later scroll retry the same offset; hasMoreFriends is left
            // unchanged.
            loading = false;
            handleCommonErrors(appData);
            return;
        }
        if ("GET_FRIENDS".equals(tag)) {
            loading = false;
            int received = addFriends((String) appData.getData());
            // Supposing a limit of 20, pages of 20, 20 and 7 move the offset to 20, 40 and 47, and
            // the short page ends paging. An empty page also ends it.
            offset += received;
            hasMoreFriends = received == ProfileUtils.FRIEND_LIST_LIMIT;
        } else if ("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS".equals(tag)) {
            FriendsData friendsData = (FriendsData) appData.getData();
            requestsLoaded = true;
            // The list is replaced rather than appended to, so a repeated reply cannot duplicate
            // requests.
            requests.clear();
            requests.addAll(friendsData.getFriendRequestReceived());
            // In friends mode suggestions stay empty, which keeps their heading and list hidden in
            // refresh.
            if (!showFriends) {
                suggestions.clear();
                suggestions.addAll(friendsData.getFriendSuggestions());
            }
        }
        refresh();
    }

    /**
     * Adds the page {"friends": [...]} and answers how many it held.
     */
    private int addFriends(String response) {
        // Each entry must have every listed key. A missing key or a wrong type throws, the error
        // goes through onAPIParsingException, and 0 is returned so paging stops.
        try {
            JSONArray array = new JSONObject(response).getJSONArray("friends");
            for (int i = 0; i < array.length(); i++) {
                JSONObject friend = array.getJSONObject(i);
                friends.add(new User(friend.getInt("uid"), friend.getString("name"), friend.getString("curriculum_name"),
                        friend.getString("grade_name"), friend.getString("picture"), friend.getString("mutual_friends_count"),
                        friend.getString("school_name"), true));
            }
            return array.length();
        } catch (JSONException e) {
            onAPIParsingException(e, "GET_FRIENDS");
            return 0;
        }
    }

    private void refresh() {
        mainAdapter.notifyDataSetChanged();
        suggestionsAdapter.notifyDataSetChanged();
        // The empty message appears only when the shown list is empty and no friends page is
        // pending, so it does not flash before the first page arrives.
        boolean empty = showFriends ? friends.isEmpty() : requests.isEmpty();
        emptyTextView.setText(showFriends ? "You have no friends here yet" : "No friend requests");
        emptyTextView.setVisibility(empty && !loading ? View.VISIBLE : View.GONE);
        int suggestionsVisibility = !showFriends && !suggestions.isEmpty() ? View.VISIBLE : View.GONE;
        suggestionsHeading.setVisibility(suggestionsVisibility);
        suggestionsListView.setVisibility(suggestionsVisibility);
    }

    /**
     * A request was answered or sent: the person leaves the list he was in; an accepted one
     * becomes a friend.
     */
    @Override
    public void setCallBack(String id, String status) {
        // Every status first removes the id from requests; a status other than "accept" or
        // "invite" just drops the request.
        User user = remove(requests, id);
        // Only a request that was actually in the list becomes a friend, placed at the top; its
        // school is not known from the request and is left null.
        if ("accept".equals(status) && user != null) {
            friends.add(0, new User(user.getId(), user.getName(), user.getBoard(), user.getGrade(), user.getImage(),
                    user.getMutualFriends(), null, true));
            // Also raises the signed-in user's friend count through FriendsManager.
            new FriendsManager().incrementLoggedInUserFriendCount(this);
        }
        // "invite" removes the person from the suggestions, both on screen and through
        // FriendsManager.
        if ("invite".equals(status)) {
            remove(suggestions, id);
            new FriendsManager().removeUserFromPeopleYouMayKnow(id);
        }
        refresh();
    }

    /**
     * Ids are compared as text: "42" matches a user whose getId gives 42. Only the first match is
     * removed and returned; null means there was no match.
     */
    private static User remove(List<User> users, String id) {
        for (int i = 0; i < users.size(); i++) {
            if (id.equals(String.valueOf(users.get(i).getId()))) {
                return users.remove(i);
            }
        }
        return null;
    }

    @Override
    public void finish() {
        // Before the requests reply the count is unknown, so no result is set and the caller sees
        // the default RESULT_CANCELED.
        if (requestsLoaded) {
            Intent result = new Intent();
            // After requests have been answered, this is the number still open.
            result.putExtra("friend_request_count", requests.size());
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Clearing loading lets a later scroll retry the page.
        loading = false;
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        showShortToast("Sorry! Something went wrong. Please try again later.");
    }
}
