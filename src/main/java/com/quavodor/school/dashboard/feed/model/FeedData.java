package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed dashboard feed: cards in order, and the users, NCERT solutions, questions and
 * answers they point to by id. It is written to a file as the feed cache.
 */
public class FeedData implements Serializable {

    private List<Card> cards = new ArrayList<>();
    private Map<String, UserDetail> userDetailMap = new HashMap<>();
    private Map<String, NcertDetail> ncertDetailMap = new HashMap<>();
    private MessageDetail messageDetails = new MessageDetail();

    public List<Card> getCards() {
        return cards;
    }

    public Map<String, UserDetail> getUserDetailMap() {
        return userDetailMap;
    }

    public void setUsersMap(String userId, UserDetail userDetail) {
        userDetailMap.put(userId, userDetail);
    }

    public Map<String, NcertDetail> getNcertDetailMap() {
        return ncertDetailMap;
    }

    public void setNcertDetailMap(String id, NcertDetail ncertDetail) {
        ncertDetailMap.put(id, ncertDetail);
    }

    public MessageDetail getMessageDetails() {
        return messageDetails;
    }

    /**
     * The parser passes null when the feed has no message details; an empty set is kept then.
     */
    public void setMessageDetails(MessageDetail messageDetails) {
        this.messageDetails = messageDetails == null ? new MessageDetail() : messageDetails;
    }
}
