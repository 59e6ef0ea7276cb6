package com.quavodor.school.modules.user.model.listeners;

/**
 * Told when the user cancels the "Updating Theme" dialog.
 */
public interface ProfileThemeUpdateCancelListener {

    void onclickCancel();
}
