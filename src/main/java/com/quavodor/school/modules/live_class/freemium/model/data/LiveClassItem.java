package com.quavodor.school.modules.live_class.freemium.model.data;

/**
 * A row of the live class lists. The type is one of
 * AllFreemimumLiveclassActivity.LiveClassFreemiumItemType and picks the card that shows it; the
 * flow is the row's place among the sections of a page.
 */
public interface LiveClassItem {

    int getLiveClassItemFlow();

    int getLiveClassItemType();
}
