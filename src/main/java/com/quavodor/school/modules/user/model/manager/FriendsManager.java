package com.quavodor.school.modules.user.model.manager;

import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Friends, friend requests, people you may know, verification codes and sharing a card with
 * friends. Results arrive at the listener under the given request tag.
 */
public class FriendsManager extends Manager {

    private static final String USERS_URL = "https://www.learning-portal.example/userapi/users/";

    public FriendsManager() {
    }

    public FriendsManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    /**
     * One page of a user's friends: {"friends": [...]}.
     */
    public void getFriends(String tag, int userId, int offset, int limit) {
        getData(USERS_URL + userId + "/friends?offset=" + offset + "&limit=" + limit, null, tag);
    }

    /**
     * The requests the user received and sent, and the people he may know: {"received": [..],
     * "sent": [..], "suggestion": [..]}.
     */
    public void getFriendsRequestReceivedSuggestions(String tag, int userId) {
        getData(USERS_URL + userId + "/friends?type=received,sent,suggestion", null, tag);
    }

    /**
     * Without isOtp the server sends a code to the user's "email" or "phone"; with it, the code
     * the user typed is checked.
     */
    public void getPhone_EmailVerify(String tag, int userId, String type, boolean isOtp, String otp) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        if (isOtp) {
            params.put("otp", otp);
        }
        postData(USERS_URL + userId + "/verify", null, params, tag);
    }

    public void sendFriendRequests(String tag, int userId, int friendId) {
        friendAction(tag, userId, friendId, "invite");
    }

    public void acceptFriendRequests(String tag, int userId, int friendId) {
        friendAction(tag, userId, friendId, "accept");
    }

    public void rejectFriendRequests(String tag, int userId, int friendId) {
        friendAction(tag, userId, friendId, "reject");
    }

    public void cancelFriendRequests(String tag, int userId, int friendId) {
        friendAction(tag, userId, friendId, "cancel");
    }

    public void unfriend(String tag, int userId, int friendId) {
        friendAction(tag, userId, friendId, "unfriend");
    }

    /**
     * The reply names the other user and the outcome, e.g. {"12": "accepted"}.
     */
    private void friendAction(String tag, int userId, int friendId, String opCode) {
        postData(USERS_URL + userId + "/friends/" + friendId + "?op_code=" + opCode, null, null, tag);
    }

    /**
     * The ids of the friends both users have, as a JSON array.
     */
    public void getMutualFriendIds(String tag, int otherUserId, int userId) {
        getData(USERS_URL + userId + "/friends/" + otherUserId + "?op_code=mutual", null, tag);
    }

    /**
     * Sends the card to each friend's feed.
     */
    public void shareWitMnFriends(String tag, String userId, ArrayList<User> friends, String cardJson) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        for (int i = 0; i < friends.size(); i++) {
            params.put("friendIds[" + i + "]", String.valueOf(friends.get(i).getId()));
        }
        params.put("cardJson", cardJson);
        postData("https://www.learning-portal.example/corephp/uf/share_card/" + System.currentTimeMillis(), null, params, tag);
    }

    /**
     * Drops the user from the shared people-you-may-know list once a request was sent to him.
     */
    public void removeUserFromPeopleYouMayKnow(String userId) {
        for (int i = 0; i < FeedDashBoardUtils.mFrndSuggested.size(); i++) {
            if (userId.equals(String.valueOf(FeedDashBoardUtils.mFrndSuggested.get(i).getId()))) {
                FeedDashBoardUtils.mFrndSuggested.remove(i);
                break;
            }
        }
    }

    public void incrementLoggedInUserFriendCount(Context context) {
        changeLoggedInUserFriendCount(1);
    }

    public void decrementLoggedInUserFriendCount(Context context) {
        changeLoggedInUserFriendCount(-1);
    }

    private void changeLoggedInUserFriendCount(int change) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile != null) {
            profile.setFriendCount(Math.max(0, profile.getFriendCount() + change));
            new AuthManager().updateUserProfile(profile);
        }
    }
}
