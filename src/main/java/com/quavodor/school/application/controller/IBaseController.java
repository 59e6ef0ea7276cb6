package com.quavodor.school.application.controller;

/**
 * A screen or fragment that shows itself differently in offline (switch) mode and online mode.
 */
public interface IBaseController {

    /** Looks up and sets up the screen's views. */
    void initUi();

    /** Reads what the screen was opened with. */
    void getBundleData();

    void switchToOfflineMode();

    void switchToOnlineMode();

    /**
     * Applies whichever mode the stored switch setting selects.
     */
    void switchUserMode();
}
