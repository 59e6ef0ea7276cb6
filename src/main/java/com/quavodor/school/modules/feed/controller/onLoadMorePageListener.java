package com.quavodor.school.modules.feed.controller;

/**
 * Called when the user asks for the next pages of an aggregated card; position is the card's
 * adapter position.
 */
public interface onLoadMorePageListener {
    void onLoadMorepages(int position);
}
