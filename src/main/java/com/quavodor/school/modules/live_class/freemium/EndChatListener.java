/*
 * Chat-ended broadcast callback; its four strings come from the broadcast URI's query parameters.
 */
package com.quavodor.school.modules.live_class.freemium;

public interface EndChatListener {
    String ACTION_CHAT_ENDED = "com.quavodor.homework.ACTION_CHAT_ENDED";

    void onChatEnded(String QUESTION_ID, String USER_ID, String CHAT_USER_ID, String MESSAGE);

}
