/*
 * Backs the challenge search list with one of two data sets, chosen by mDataTag. A tag equal to
 * FRIENDS_TAG shows friends (SearchFriendsDataModel); any other tag shows suggestions (User). The
 * fragment pushes new data through the two notify methods, each of which keeps the full list apart
 * from the shown, possibly filtered, one. Row buttons send a reminder or a friend request through
 * a manager, with this adapter as the listener. The pending fields allow one request at a time,
 * and a successful reply updates the row and hands the full list back through UpdateListData.
 */
package com.quavodor.school.modules.challenge.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.challenge.controller.fragments.ChallengeSearchDialogFragment;
import com.quavodor.school.modules.challenge.model.data.SearchFriendsDataModel;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The list of ChallengeSearchDialogFragment. It shows either the user's friends for a set, with
 * their score against the user's or a button to remind them to play, or, when the user has no
 * friends to challenge, people he may know with a button to send them a friend request. The tag
 * given with the data says which of the two lists it is.
 */
public class ChallengeSearchListAdapter extends BaseAdapter implements OnAPIResponseListener {

    /**
     * The tag given with the data is compared with FRIENDS_TAG; the other two tags mark this
     * adapter's own requests in the API callbacks.
     */
    private static final String FRIENDS_TAG = "search_data_tag";
    private static final String REMIND_TAG = "remind_challenge_tag";
    private static final String ADD_FRIEND_TAG = "challenge_add_friend_tag";

    private final Context mContext;
    private final String mTestId;
    /**
     * The user's own score on the set, compared with each friend's in bindFriend.
     */
    private final int mUserScore;
    /**
     * Receives the full lists after a successful request.
     */
    private final ChallengeSearchDialogFragment.UpdateListData mUpdateListData;

    private String mDataTag = FRIENDS_TAG;
    /**
     * The friends currently shown, which may be a search subset of mAllFriends. The constructor
     * starts both as the same list reference.
     */
    private ArrayList<SearchFriendsDataModel> mFriendsList;
    /** The whole friends list, also while a search shows only part of it. */
    private ArrayList<SearchFriendsDataModel> mAllFriends;
    /**
     * Both suggestion lists start empty, so the suggestion branch never meets null.
     */
    private ArrayList<User> mSuggestionsList = new ArrayList<>();
    private ArrayList<User> mAllSuggestions = new ArrayList<>();

    /** The row whose request is on its way; further taps wait for its answer. */
    private SearchFriendsDataModel mPendingReminder;
    /**
     * Works like mPendingReminder, for a friend request. Since canSendRequest refuses while either
     * is set, at most one of the two is non-null.
     */
    private User mPendingFriendRequest;

    public ChallengeSearchListAdapter(Context context, String testId, ArrayList<SearchFriendsDataModel> friendsList,
                                      int userScore, ChallengeSearchDialogFragment.UpdateListData updateListData) {
        mContext = context;
        mTestId = testId;
        mFriendsList = friendsList;
        // The given list itself, not a copy, serves as both the shown and the full friends list.
        mAllFriends = friendsList;
        mUserScore = userScore;
        mUpdateListData = updateListData;
    }

    /**
     * isSearchResult tells that the list is the part of the friends list matching a search, so the
     * whole list is kept for the fragment.
     */
    public void notifyAbtRemindFrndsData(ArrayList<SearchFriendsDataModel> friendsList, boolean isSearchResult, String tag) {
        // The new tag decides which list getCount, getItem and getView use.
        mDataTag = tag;
        // Null becomes an empty list so getCount can always read a size.
        mFriendsList = friendsList != null ? friendsList : new ArrayList<SearchFriendsDataModel>();
        // A full list replaces mAllFriends. A search result leaves it alone, so later updates to
        // the fragment still carry every friend.
        if (!isSearchResult) {
            mAllFriends = mFriendsList;
        }
        notifyDataSetChanged();
    }

    public void notifyAbtFrndsSuggestionsData(ArrayList<User> suggestionsList, boolean isSearchResult, String tag) {
        mDataTag = tag;
        // Same null and search handling as for friends.
        mSuggestionsList = suggestionsList != null ? suggestionsList : new ArrayList<User>();
        if (!isSearchResult) {
            mAllSuggestions = mSuggestionsList;
        }
        notifyDataSetChanged();
    }

    private boolean isShowingFriends() {
        // Any other tag, null included, selects suggestions.
        return FRIENDS_TAG.equals(mDataTag);
    }

    @Override
    public int getCount() {
        return isShowingFriends() ? mFriendsList.size() : mSuggestionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return isShowingFriends() ? mFriendsList.get(position) : mSuggestionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; its holder is stored in the
        // view's tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_challenge_search, parent, false);
            holder = new ViewHolder();
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.iv_search_friend_avatar);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_search_friend_name);
            holder.detailTv = (TextView) convertView.findViewById(R.id.tv_search_friend_detail);
            holder.actionBtn = (Button) convertView.findViewById(R.id.btn_search_friend_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset to the placeholder before the network fetch, so a recycled row does not keep
        // showing the previous person's picture.
        holder.avatarIv.setImageResource(R.drawable.profile);

        if (isShowingFriends()) {
            bindFriend(holder, mFriendsList.get(position));
        } else {
            bindSuggestion(holder, mSuggestionsList.get(position));
        }
        return convertView;
    }

    private void bindFriend(ViewHolder holder, final SearchFriendsDataModel friend) {
        holder.nameTv.setText(friend.getName());
        Utils.fetchImageFromNetwork(friend.getUserImageUrl(), holder.avatarIv);

        // A non-zero attempted value means the friend has played. For example, a user score of 42
        // against a friend's 35 shows "Score 35/60 - You win".
        if (friend.getTestAttempted() != 0) {
            // Both scores are the seconds left, so the higher one wins.
            String result;
            if (mUserScore > friend.getUserScore()) {
                result = "You win";
            } else if (mUserScore < friend.getUserScore()) {
                result = "You lose";
            } else {
                result = "Tie";
            }
            holder.detailTv.setText("Score " + friend.getUserScore() + "/60 - " + result);
            // Played rows have no action.
            holder.actionBtn.setVisibility(View.GONE);
            return;
        }

        holder.detailTv.setText("Yet to play this set");
        holder.actionBtn.setVisibility(View.VISIBLE);
        // A reminded friend keeps a disabled button, so no second reminder can be sent from that
        // row.
        holder.actionBtn.setText(friend.isReminded() ? "Reminded" : "Remind");
        holder.actionBtn.setEnabled(!friend.isReminded());
        // A new listener on each bind, because recycled views must point at the friend now bound.
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReminder(friend);
            }
        });
    }

    private void bindSuggestion(ViewHolder holder, final User user) {
        holder.nameTv.setText(user.getName());
        Utils.fetchImageFromNetwork(user.getImage(), holder.avatarIv);
        holder.detailTv.setText(user.getMutualFriends() + " mutual friends");
        holder.actionBtn.setVisibility(View.VISIBLE);
        // Re-enabled because the recycled view may come from a reminded friend's row, whose button
        // was disabled.
        holder.actionBtn.setEnabled(true);
        holder.actionBtn.setText("Add Friend");
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFriendRequest(user);
            }
        });
    }

    private boolean canSendRequest() {
        // Refuses while either request is pending, then requires a network connection; the toast
        // appears only in the offline case.
        if (mPendingReminder != null || mPendingFriendRequest != null) {
            return false;
        }
        if (!NetworkUtils.isConnected(mContext)) {
            Toast.makeText(mContext, "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendReminder(SearchFriendsDataModel friend) {
        if (!canSendRequest()) {
            return;
        }
        // Remembered so onAPIResponse knows which row to mark.
        mPendingReminder = friend;
        int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this)
                .sendRemindMeReq(mTestId, friend.getUserId(), userId, REMIND_TAG);
    }

    private void sendFriendRequest(User user) {
        if (!canSendRequest()) {
            return;
        }
        mPendingFriendRequest = user;
        int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        new FriendsManager(new FriendsParser(), this).sendFriendRequests(ADD_FRIEND_TAG, userId, user.getId());
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // A failure clears only the pending field matching the tag, so the user can tap again.
        if (appData == null || !appData.isSucceeded()) {
            clearPendingRequest(tag);
            Toast.makeText(mContext, appData != null ? appData.getErrorMessage() : "Something went wrong! Please try again later",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        switch (tag) {
            case REMIND_TAG:
                // The model is an element of the list shown, so the next bind shows "Reminded".
                mPendingReminder.setReminded(true);
                mPendingReminder = null;
                Toast.makeText(mContext, appData.getData() != null ? appData.getData().toString() : "Reminder sent",
                        Toast.LENGTH_SHORT).show();
                // The fragment gets the full list, not the search subset.
                mUpdateListData.updateList(mAllFriends);
                break;

            case ADD_FRIEND_TAG:
                // A person asked to be a friend is no longer a suggestion.
                mSuggestionsList.remove(mPendingFriendRequest);
                // Removed from both lists because the shown one may be a subset. When both are the
                // same list, the second remove finds nothing.
                mAllSuggestions.remove(mPendingFriendRequest);
                mPendingFriendRequest = null;
                Toast.makeText(mContext, "Friend request sent", Toast.LENGTH_SHORT).show();
                mUpdateListData.updateSuggestedFrndsList(mAllSuggestions);
                break;
        }
        // Rows are redrawn after either kind of success.
        notifyDataSetChanged();
    }

    private void clearPendingRequest(String tag) {
        // Any tag other than REMIND_TAG clears the friend request.
        if (REMIND_TAG.equals(tag)) {
            mPendingReminder = null;
        } else {
            mPendingFriendRequest = null;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Clears the pending request so the user can try again, then shows the server's message.
        clearPendingRequest(tag);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        clearPendingRequest(tag);
        Toast.makeText(mContext, "Something went wrong! Please try again later", Toast.LENGTH_SHORT).show();
    }

    private static class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView detailTv;
        Button actionBtn;
    }
}
