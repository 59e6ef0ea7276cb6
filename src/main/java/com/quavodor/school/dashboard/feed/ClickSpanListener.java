package com.quavodor.school.dashboard.feed;

import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.FeedData;

/**
 * Called when the "N more" part of a card's header is tapped.
 */
public interface ClickSpanListener {
    void clickSpan(FeedData feedData, Card card);
}
