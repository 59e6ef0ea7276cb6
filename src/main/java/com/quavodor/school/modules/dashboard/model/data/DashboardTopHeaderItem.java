package com.quavodor.school.modules.dashboard.model.data;

/**
 * A card of the horizontal list at the top of the dashboard. TopHeaderCardsAdapter picks the card
 * layout from the item's class: daily dose test, upcoming class, product cards or video of the day.
 */
public interface DashboardTopHeaderItem {
}
