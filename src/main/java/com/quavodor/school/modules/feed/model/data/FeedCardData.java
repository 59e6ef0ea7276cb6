package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One card of the feed. Server cards carry an oType and the ids that point into FeedData's maps;
 * the screens then set cardType: 0 a feed card, 8 a school post, and 1 to 7, 9 and 10 for the
 * cards built on the device (profile prompts, friend suggestions, post box, no result). A card
 * may aggregate several messages, one page each.
 */
public class FeedCardData implements Serializable {

    private int cardType;
    private int oType;
    /**
     * For post cards: 1 posted, 2 liked, 3 commented.
     */
    private int activity;
    private int itemId;
    private int objectId;
    private int postId;
    private String[] mongoId;
    private String[] cacheName;
    private int[] userId;
    private String actionLine;
    /**
     * Seconds since the epoch.
     */
    private long timestamp;
    private int shareCounts;
    private ShareDetails cardShareDetails;
    private List<MessageData> messageDatas = new ArrayList<>();

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getoType() {
        return oType;
    }

    public void setoType(int oType) {
        this.oType = oType;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String[] getMongoId() {
        return mongoId;
    }

    public void setMongoId(String[] mongoId) {
        this.mongoId = mongoId;
    }

    public String[] getCacheName() {
        return cacheName;
    }

    public void setCacheName(String[] cacheName) {
        this.cacheName = cacheName;
    }

    public int[] getUserId() {
        return userId;
    }

    public void setUserId(int[] userId) {
        this.userId = userId;
    }

    public String getActionLine() {
        return actionLine;
    }

    public void setActionLine(String actionLine) {
        this.actionLine = actionLine;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getShareCounts() {
        return shareCounts;
    }

    public void setShareCounts(int shareCounts) {
        this.shareCounts = shareCounts;
    }

    public ShareDetails getCardShareDetails() {
        return cardShareDetails;
    }

    public void setCardShareDetails(ShareDetails cardShareDetails) {
        this.cardShareDetails = cardShareDetails;
    }

    public List<MessageData> getMessageDatas() {
        return messageDatas;
    }

    public void setMessageDatas(List<MessageData> messageDatas) {
        this.messageDatas = messageDatas;
    }

    /**
     * Who shared the card into this user's feed.
     */
    public static class ShareDetails implements Serializable {
        private Integer[] userId;

        public Integer[] getUserId() {
            return userId;
        }

        public void setUserId(Integer[] userId) {
            this.userId = userId;
        }
    }

    /**
     * One page of a card; the subclass matches the card's oType group.
     */
    public static class MessageData implements Serializable {
    }

    /**
     * An NCERT or textbook solution; questionId keys FeedData.getNcertData(), and the url names
     * the book, chapter and question.
     */
    public static class NcertData extends MessageData {
        private int questionId;
        private String url;

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * An ask-and-answer question, with the answers the card shows; the ids key
     * FeedData.getAnaData().
     */
    public static class AnaData extends MessageData {
        private int questionId;
        private List<Integer> answerIds = new ArrayList<>();

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public List<Integer> getAnswerIds() {
            return answerIds;
        }

        public void setAnswerIds(List<Integer> answerIds) {
            this.answerIds = answerIds;
        }
    }

    /**
     * A badge the user earned.
     */
    public static class BadgeData extends MessageData {
        private String badge;
        private String image;

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * A video; videoId keys FeedData.getVideoDetailData().
     */
    public static class VideoData extends MessageData {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
