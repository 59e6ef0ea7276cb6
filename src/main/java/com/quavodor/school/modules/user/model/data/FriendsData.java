/*
 * Holds the received friend requests and the friend suggestions as two lists of users. The
 * constructor stores the lists it is given, so the empty lists from the field initializers are
 * always replaced.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests the user received and the people he may know.
 */
public class FriendsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<User> friendRequestReceived = new ArrayList<>();
    private List<User> friendSuggestions = new ArrayList<>();

    /**
     * The lists are kept, not copied, so later changes to them show through the getters.
     */
    public FriendsData(List<User> friendRequestReceived, List<User> friendSuggestions) {
        this.friendRequestReceived = friendRequestReceived;
        this.friendSuggestions = friendSuggestions;
    }

    public List<User> getFriendRequestReceived() {
        return friendRequestReceived;
    }

    public List<User> getFriendSuggestions() {
        return friendSuggestions;
    }
}
