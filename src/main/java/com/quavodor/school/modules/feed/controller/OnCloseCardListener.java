package com.quavodor.school.modules.feed.controller;

import com.quavodor.school.modules.feed.model.data.FeedCardData;

/**
 * Called when the user taps a card's close button: the host deletes or reports the card.
 */
public interface OnCloseCardListener {
    void onCloseCard(FeedCardData cardData);
}
