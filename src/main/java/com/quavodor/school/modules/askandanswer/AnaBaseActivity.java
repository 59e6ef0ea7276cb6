/*
 * Closes any activity built on this class when the logout broadcast arrives, and gives subclasses
 * a helper that sets their layout and makes a close image finish the screen. The receiver is
 * registered in onCreate and removed in onDestroy. The flag and the receiver reference are cleared
 * together, so the unregister step runs at most once.
 */
package com.quavodor.school.modules.askandanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavodor.school.application.controller.BaseActivity;

public abstract class AnaBaseActivity extends BaseActivity {

    /**
     * Set just before the receiver is built, and checked with the null test in unregisterReceivers
     * so that unregisterReceiver is never called for a receiver that is already removed; Android
     * throws IllegalArgumentException in that case.
     */
    private boolean bReceiversRegistered = false;

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meritnaton.ACTION_LOGOUT");

        bReceiversRegistered = true;

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any intent that matches the logout filter ends this screen, whatever extras it
                // carries.
                finish();
            }
        };

        registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterReceivers() {
        if(bReceiversRegistered && broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * closeBtnViewId must name an ImageView inside the layout just set; any other view type fails
     * the cast, and an id that is not found gives a NullPointerException.
     */
    public void onSetContentView(int contentViewId, int closeBtnViewId ){
        setContentView(contentViewId);
        ((ImageView) findViewById(closeBtnViewId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
