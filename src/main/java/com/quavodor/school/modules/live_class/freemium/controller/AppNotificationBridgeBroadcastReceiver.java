/*
 * Dispatches three app-internal broadcast actions to listener callbacks registered in memory.
 * Screens register through the chainable add and remove methods. onReceive maps each intent's
 * action to one listener list and pulls the arguments from extras, the data URI or a long extra.
 * The three lists are static, so every instance of the receiver shares the same registrations, and
 * a listener stays referenced until it is removed.
 */
package com.quavodor.school.modules.live_class.freemium.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.school.modules.live_class.LiveClassNotificationListener;
import com.quavodor.school.modules.live_class.freemium.EndChatListener;
import com.quavodor.school.modules.live_class.freemium.FinishOldChatActivityListener;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationBridgeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Permission name published for use with these broadcasts; this class does not check it
     * itself.
     */
    public static final String PERMISSION = "com.quavodor.homework.permission.NOTIFICATION_CALL_BACK";

    private static List<LiveClassNotificationListener> liveClassNotificationListeners = new ArrayList<>();
    private static List<EndChatListener> endChatListeners = new ArrayList<>();
    private static List<FinishOldChatActivityListener> finishOldChatActivityListeners = new ArrayList<>();

    public AppNotificationBridgeBroadcastReceiver() {
        super();
    }

    /**
     * ArrayList keeps duplicates, so a listener added twice is called twice per broadcast, and one
     * remove call drops only the first copy.
     */
    public synchronized AppNotificationBridgeBroadcastReceiver addLiveClassNotificationListener(LiveClassNotificationListener liveClassNotificationListener) {
        liveClassNotificationListeners.add(liveClassNotificationListener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeLiveClassNotificationListener(LiveClassNotificationListener liveClassNotificationListener) {
        liveClassNotificationListeners.remove(liveClassNotificationListener);
        return this;
    }


    public synchronized AppNotificationBridgeBroadcastReceiver addEndChatListener(EndChatListener endChatListener) {
        endChatListeners.add(endChatListener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeEndChatListener(EndChatListener endChatListener) {
        endChatListeners.remove(endChatListener);
        return this;
    }


    public synchronized AppNotificationBridgeBroadcastReceiver addFinishOldChatActivityListener(FinishOldChatActivityListener finishOldChatActivityListener) {
        finishOldChatActivityListeners.add(finishOldChatActivityListener);
        return this;
    }

    public synchronized AppNotificationBridgeBroadcastReceiver removeFinishOldChatActivityListener(FinishOldChatActivityListener finishOldChatActivityListener) {
        finishOldChatActivityListeners.remove(finishOldChatActivityListener);
        return this;
    }


    /**
     * Any exception from a listener is caught here, so it ends dispatch for the remaining
     * listeners of that broadcast instead of crashing the app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleIntent(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners must not add or remove registrations from inside a callback: the for-each iterator
     * would throw ConcurrentModificationException, which onReceive catches, cutting dispatch
     * short.
     */
    private void handleIntent(Context context, Intent intent) {
        if (intent.getAction() != null) {
            // Intents with an action outside these three fall through the switch unhandled.
            switch (intent.getAction()){
                case LiveClassNotificationListener.ACTION_UPDATE_LIVE_CLASS_CARD:
                    if (liveClassNotificationListeners != null) {
                        for (LiveClassNotificationListener liveClassNotificationListener : liveClassNotificationListeners) {

                            // getExtras may be null when the sender attached no extras, so
                            // listeners must accept a null bundle.
                            liveClassNotificationListener.onUpdateLiveClassCard(intent.getExtras());

                        }
                    }
                    break;
                case EndChatListener.ACTION_CHAT_ENDED:
                    // Without a data URI nothing is dispatched; a query parameter missing from the
                    // URI reaches the listener as null.
                    if ( endChatListeners != null && intent.getData()!=null) {
                        for ( EndChatListener endChatListener :  endChatListeners) {

                            endChatListener.onChatEnded(
                                    intent.getData().getQueryParameter("e_question_id"),intent.getData().getQueryParameter("e_user_id"),intent.getData().getQueryParameter("e_chat_user_id"),intent.getData().getQueryParameter("e_message")
                            );

                        }
                    }
                    break;

                case FinishOldChatActivityListener.ACTION_FINISH_OLD_CHAT:
                    if ( finishOldChatActivityListeners != null) {
                        for ( FinishOldChatActivityListener finishOldChatActivityListener :  finishOldChatActivityListeners) {

                            // A missing createdTimeStamp extra arrives as 0.
                            finishOldChatActivityListener.onFinishThisActivity(intent.getLongExtra("createdTimeStamp",0));

                        }
                    }
                    break;
            }

        }
    }

}
