package com.quavodor.school.common;

/**
 * Implemented by the screens and fragments of a chapter feature tab; called to refresh the tab's
 * view (the implementations send their result back to the opening screen).
 */
public interface FeatureTabViewCallbackHandler {

    void updateFragmentView();
}
