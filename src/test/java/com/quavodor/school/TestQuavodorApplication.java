package com.quavodor.school;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.school.application.model.database.OfflineORMDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Android starts it: on a device, Firebase's content provider sets up FirebaseApp from the
 * app's configuration before Application.onCreate; Robolectric starts no providers, so this does it.
 */
public class TestQuavodorApplication extends QuavodorApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        // A device's network has a type name ("WIFI"); Robolectric's default one has none.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Each test is a new process: the database helpers of the test before hold that test's database.
        ReflectionHelpers.setStaticField(FrameworkORMDatabaseHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(OfflineORMDatabaseHelper.class, "helper", null);
        // and the offline managers hold what the test before found on its storage.
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
        OfflineUtils.isValidOfflineUser = false;
        super.onCreate();
    }

    /**
     * The end of the test's process: its requests still in flight are never delivered. A dispatcher
     * finishes (and parses, into the app of the moment) the request it is on before it stops, so the
     * test waits for it: the reply must not land in the next test's app.
     */
    @Override
    public void onTerminate() {
        getRequestQueue().cancelAll(request -> true);
        getRequestQueue().stop();
        List<Thread> dispatchers = new ArrayList<>(Arrays.asList((Thread[]) ReflectionHelpers.getField(getRequestQueue(), "mDispatchers")));
        dispatchers.add(ReflectionHelpers.getField(getRequestQueue(), "mCacheDispatcher"));
        for (Thread dispatcher : dispatchers) {
            try {
                dispatcher.join(15000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        super.onTerminate();
    }
}
