/*
 * Feeds a list view with suggested users and turns each row's Add button into a friend request.
 * getView draws a row per user and records it in rows under the user's id. A click on Add disables
 * the button, stores pendingId and sends the request with this adapter as the response listener.
 * onAPIResponse reads the invited id from the reply, then either hands it to the ListCallBack or
 * drops that user from the list and hides the row. The error callbacks re-enable the button for
 * pendingId; it holds one id, so it names the request sent last.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * People the user may know, each with an Add button that sends a friend request. When the request
 * is sent the listener is told (id, "invite") and redraws the list; without a listener the person
 * is dropped here.
 */
public class PeopleYouMayKnowAdapter extends BaseAdapter implements OnAPIResponseListener {

    /**
     * Implemented by the host; when one is set, onAPIResponse calls setCallBack instead of doing
     * the local removal.
     */
    public interface ListCallBack {
        void setCallBack(String id, String type);
    }

    private final Context context;
    /**
     * Held by reference, not copied, so removals in onAPIResponse change the caller's list. With
     * the one-argument constructor that is the shared feed suggestion list.
     */
    private final List<User> people;
    private final ProgressBar progressBar;
    private ListCallBack listCallBackListener;
    /**
     * The row last drawn for each user id, hidden once a request to him is sent.
     */
    private final HashMap<String, View> rows = new HashMap<>();
    /**
     * Id of the user whose Add was pressed last; enablePendingRow uses it to find the button to
     * re-enable after a failure, and a later click replaces it.
     */
    private String pendingId;

    /**
     * Shows the shared suggestion list of the feed.
     */
    public PeopleYouMayKnowAdapter(Context context) {
        // No progress bar is passed here, so the click handler and hideProgress must check it for
        // null.
        this(context, FeedDashBoardUtils.mFrndSuggested, null);
    }

    public PeopleYouMayKnowAdapter(Context context, List<User> people, ProgressBar progressBar) {
        this.context = context;
        this.people = people;
        this.progressBar = progressBar;
    }

    public void setListCallBackListener(ListCallBack listCallBackListener) {
        this.listCallBackListener = listCallBackListener;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return people.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = people.get(position);
        // Each call inflates a new row rather than reusing convertView, so the rows map always
        // ends up pointing at the row drawn last for a user.
        View row = LayoutInflater.from(context).inflate(R.layout.profile_add_frnd_req_notification, parent, false);
        ((TextView) row.findViewById(R.id.find_frnd_user_name_tv)).setText(user.getName());
        ((TextView) row.findViewById(R.id.board_grade_tv)).setText(user.getBoard() + " " + user.getGrade());
        String mutual = user.getMutualFriends();
        ((TextView) row.findViewById(R.id.mutual_friends_tv)).setText(mutual + ("1".equals(mutual) ? " Mutual Friend" : " Mutual Friends"));
        Picasso.with(context).load(user.getImage()).placeholder(R.drawable.default_image)
                .into((ImageView) row.findViewById(R.id.profile_pic_imgv));
        rows.put(String.valueOf(user.getId()), row);
        Button add = row.findViewById(R.id.profile_invite_add_frnd__btn);
        // The row's layout hides the button (friends lists reuse it and show a tick instead).
        add.setVisibility(View.VISIBLE);
        add.setText("Add");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button stops a second request for the same person while this one
                // is in flight; only enablePendingRow enables it again, on failure.
                v.setEnabled(false);
                pendingId = String.valueOf(user.getId());
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The adapter is the listener, so the outcome arrives in onAPIResponse or in one
                // of the two error callbacks. The sender id from ProfileUtils.getUserId must parse
                // as an int.
                new FriendsManager(new FriendsParser(), PeopleYouMayKnowAdapter.this)
                        .sendFriendRequests("SEND_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), user.getId());
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(ProfileUtils.OTHER_USER_PROFILE_KEY, user);
                // A static field on FriendsAdapter is set before the launch, so it already holds
                // the add-friend tag when the profile screen starts.
                FriendsAdapter.statusRequest = ProfileUtils.ADD_FRND_TAG;
                ProfileUtils.launchActivity(context, OtherUserProfilePageActivity.class, bundle);
            }
        });
        return row;
    }

    /**
     * The reply names the invited user: {"12": "invited"}.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgress();
        if (appData == null || !appData.isSucceeded()) {
            Toast.makeText(context, appData != null ? appData.getErrorMessage() : "Friend request not sent", Toast.LENGTH_SHORT).show();
            enablePendingRow();
            return;
        }
        String id;
        try {
            // Only the first key of the reply object is taken as the invited id; {"12": "invited"}
            // gives "12". A reply that is not an object, or has no keys, ends here without a
            // message.
            Iterator<String> keys = new JSONObject((String) appData.getData()).keys();
            id = keys.hasNext() ? keys.next() : null;
        } catch (JSONException e) {
            id = null;
        }
        if (id == null) {
            return;
        }
        if (listCallBackListener != null) {
            listCallBackListener.setCallBack(id, "invite");
        } else {
            // With no callback the adapter removes the user itself: first from the manager's
            // stored suggestions, then the first matching entry in people. Ids are compared as
            // strings, so "12" matches a user whose getId is 12.
            new FriendsManager().removeUserFromPeopleYouMayKnow(id);
            for (int i = 0; i < people.size(); i++) {
                if (id.equals(String.valueOf(people.get(i).getId()))) {
                    people.remove(i);
                    break;
                }
            }
            // The row last drawn for that id is hidden as well as dropped from the data;
            // notifyDataSetChanged then redraws from the shortened list.
            if (rows.containsKey(id)) {
                rows.get(id).setVisibility(View.GONE);
            }
            notifyDataSetChanged();
            Toast.makeText(context, "Friend Request Sent", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The request failed: its Add button works again.
     */
    private void enablePendingRow() {
        // Does nothing if no request has been sent yet or the pending user has no drawn row.
        if (pendingId != null && rows.containsKey(pendingId)) {
            rows.get(pendingId).findViewById(R.id.profile_invite_add_frnd__btn).setEnabled(true);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgress();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        enablePendingRow();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgress();
        enablePendingRow();
    }
}
