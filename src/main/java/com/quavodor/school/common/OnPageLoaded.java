package com.quavodor.school.common;

import android.view.View;

/**
 * Told when a content page (a lesson's web view) has loaded, so its footer can be updated.
 */
public interface OnPageLoaded {

    void pageLoaded(boolean flag);

    void pageLoaded(boolean flag, View view);
}
