package com.quavodor.school.utils;

/**
 * Told when a request finds that the user's session has ended, so the screen can log the user
 * out.
 */
public interface LogoutListener {

    void logout();
}
