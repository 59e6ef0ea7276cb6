// Stand-in for WebEngage's WebEngageActivityLifeCycleCallbacks (com.webengage.sdk.android): hands the app context to WebEngage and follows which activities are started.
package com.webengage.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class WebEngageActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Only stores the application context; the SDK's callbacks also start the SDK itself.
     */
    public WebEngageActivityLifeCycleCallbacks(Context context) {
        WebEngage.get().setContext(context.getApplicationContext());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        WebEngage.get().activityStarted();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        WebEngage.get().activityStopped();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
