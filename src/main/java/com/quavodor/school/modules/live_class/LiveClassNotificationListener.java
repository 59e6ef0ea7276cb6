/*
 * Callback contract for live-class broadcasts: each action constant pairs with one method, which
 * receives the broadcast's extras bundle.
 */
package com.quavodor.school.modules.live_class;

import android.os.Bundle;

public interface LiveClassNotificationListener {
    String ACTION_UPDATE_LIVE_CLASS_CARD = "com.quavodor.homework.ACTION_UPDATE_LIVE_CLASS_CARD";
    String ACTION_LIVE_CLASS_STARTED = "com.quavodor.homework.LIVE_CLASS_STARTED";

    void onLiveClassStart(Bundle bundle);

    void onUpdateLiveClassCard(Bundle bundle);


}
