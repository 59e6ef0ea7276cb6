/*
 * Finish-old-chat callback; the receiver passes the broadcast's timestamp, or 0 when absent.
 */
package com.quavodor.school.modules.live_class.freemium;

public interface FinishOldChatActivityListener {
    String ACTION_FINISH_OLD_CHAT = "com.quavodor.homework.ACTION_FINISH_OLD_CHAT_SCREENS";

    void onFinishThisActivity(long createdTimeStamp);

}
