package com.quavodor.school.dashboard.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One card of the dashboard feed, read from the feed JSON with Gson. A card either shows one or
 * more messages of an activity (cardType "feedcard"), or is a system card asking the user to
 * complete the profile (cardType "systemcard", drawn from its own layout).
 */
public class Card implements Serializable {

    private Integer oType;
    /**
     * 1 content aggregation (one page per message), 2 user aggregation (one message, many users).
     */
    private Integer aggregationType;
    private Integer affinity;
    @SerializedName("userId")
    private List<Integer> userIds = new ArrayList<>();
    private List<String> mongoId = new ArrayList<>();
    private List<String> cacheName = new ArrayList<>();
    private List<Message> message = new ArrayList<>();
    private String actionLine;
    private String actionLineFull;
    private String actionAge;
    /**
     * Seconds since the epoch.
     */
    private long timestamp;
    private String subjectName;
    private int shareCounts;
    private ShareDetails shareDetails;
    private Highlight highlight;

    private String cardType;
    private String cardTag;
    private String cardAnswerType;
    private String jsonString;
    private int layoutInflatingId;
    private boolean messageListEmpty;
    private boolean shareDataCalled;
    /**
     * The page the card's pager was left on.
     */
    public int pageIndex;

    public Integer getOType() {
        return oType;
    }

    public Integer getAggregationType() {
        return aggregationType;
    }

    public Integer getAffinity() {
        return affinity;
    }

    public void setAffinity(int affinity) {
        this.affinity = affinity;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }

    public List<String> getMongoIdList() {
        return mongoId;
    }

    public List<String> getCacheName() {
        return cacheName;
    }

    public List<Message> getMessage() {
        return message;
    }

    public String getActionLine() {
        return actionLine;
    }

    public String getActionLineFull() {
        return actionLineFull;
    }

    public String getActionAge() {
        return actionAge;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getShareCounts() {
        return shareCounts;
    }

    public ShareDetails getShareDetails() {
        return shareDetails;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTag() {
        return cardTag;
    }

    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }

    public String getCardAnswerType() {
        return cardAnswerType;
    }

    public void setCardAnswerType(String cardAnswerType) {
        this.cardAnswerType = cardAnswerType;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getLayoutInflatingId() {
        return layoutInflatingId;
    }

    public void setLayoutInflatingId(int layoutInflatingId) {
        this.layoutInflatingId = layoutInflatingId;
    }

    public boolean isMessageListEmpty() {
        return messageListEmpty;
    }

    public void setMessageListEmpty(boolean messageListEmpty) {
        this.messageListEmpty = messageListEmpty;
    }

    public boolean isShareDataCalled() {
        return shareDataCalled;
    }

    public void setShareDataCalled(boolean shareDataCalled) {
        this.shareDataCalled = shareDataCalled;
    }

    /**
     * The friend who shared this card into the feed.
     */
    public static class ShareDetails implements Serializable {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }

    /**
     * An achievement line shown on top of the card for one user.
     */
    public static class Highlight implements Serializable {
        private int userId;
        private String actionLine;

        public int getUserId() {
            return userId;
        }

        public String getActionLine() {
            return actionLine;
        }
    }
}
