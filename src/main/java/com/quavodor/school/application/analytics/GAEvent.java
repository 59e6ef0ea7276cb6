/*
 * Holds one event's category, action and label, fixed at construction; GAAnalytics.sendEvent reads
 * the three getters to fill the hit, and nothing here checks them for null.
 */
package com.quavodor.school.application.analytics;

/**
 * One Google Analytics event: category, action and label.
 */
public class GAEvent {

    private final String category;
    private final String action;
    private final String label;

    public GAEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }
}
