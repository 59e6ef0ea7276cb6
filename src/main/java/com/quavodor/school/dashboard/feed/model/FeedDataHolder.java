package com.quavodor.school.dashboard.feed.model;

/**
 * Hands a card and its feed data to AggregateUserActivity, which lists the users of that card.
 */
public class FeedDataHolder {

    private static FeedDataHolder instance;
    private FeedData feedData;
    private Card card;

    private FeedDataHolder() {
    }

    public static FeedDataHolder getInstance() {
        if (instance == null) {
            instance = new FeedDataHolder();
        }
        return instance;
    }

    public FeedData getFeedData() {
        return feedData;
    }

    public FeedDataHolder setFeedData(FeedData feedData) {
        this.feedData = feedData;
        return this;
    }

    public Card getCard() {
        return card;
    }

    public FeedDataHolder setCard(Card card) {
        this.card = card;
        return this;
    }
}
