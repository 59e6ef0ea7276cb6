package com.quavodor.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Runs the main looper while the app's requests go to the stand-in server and come back. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's Volley requests from now on that have not finished (their reply handled) yet. */
    public static Set<Object> requestsInFlight() {
        Set<Object> inFlight = ConcurrentHashMap.newKeySet();
        QuavodorApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request);
        });
        return inFlight;
    }

    /** Waits for the activity that the given one starts next, and returns its intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Sends a request through one of the app's managers and waits for its reply; an error reply fails the test. */
    public static AppData reply(Consumer<OnAPIResponseListener> request) {
        AppData[] reply = new AppData[1];
        request.accept(new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                reply[0] = appData;
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                throw new AssertionError(message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                throw new AssertionError(e);
            }
        });
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Hands a data message (its data as the message's extras) to the service that the manifest names for
     * Firebase's messaging event, as Firebase gives it.
     */
    public static void deliverPush(Map<String, String> data) throws ClassNotFoundException {
        Bundle extras = new Bundle();
        data.forEach(extras::putString);
        Context app = RuntimeEnvironment.getApplication();
        String service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).create().get()
                .onMessageReceived(new RemoteMessage(extras));
    }

    /** The dashboard opened on its profile tab. */
    public static BottomTabParentActivity profileTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 2);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    /**
     * Hands the receivers that an activity registered the activity itself, as a device does (Robolectric hands
     * them the sender's ContextImpl); the profile screens' receivers cast it to their screen.
     */
    public static void receiversGetTheirActivity(Activity activity) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (wrapper.context != activity.getBaseContext()) continue;
            BroadcastReceiver receiver = wrapper.broadcastReceiver;
            wrapper.broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(activity, intent);
                }
            };
        }
    }

    /** The first seeded student of stubs/data/users.json. */
    public static final String STUDENT_LOGIN = "asha.kumar@example.com";
    public static final String STUDENT_PASSWORD = "asha@123";

    /**
     * Signs the first seeded student in as the login screen does (AuthManager.doLogin, then the
     * password set on the profile) and fetches the full profile as NewPostAuthActivity does;
     * returns the signed-in profile.
     */
    public static NewProfileData signIn() {
        return signIn(STUDENT_LOGIN, STUDENT_PASSWORD);
    }

    /** Signs another seeded user in the same way (login: email or mobile). */
    public static NewProfileData signIn(String login, String password) {
        final String[] failure = new String[1];
        final boolean[] fetched = new boolean[1];
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData == null || !appData.isSucceeded()) {
                    failure[0] = tag + ": " + (appData == null ? "no reply" : appData.getErrorMessage());
                } else if ("LOGIN".equals(tag)) {
                    NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
                    data.setPassword(password);
                    new AuthManager().updateUserProfile(data);
                    new AuthManager(new AuthParser(), this).getUserProfileData("NEW_USER_PROFILE_TAG", data.getUserId());
                } else {
                    fetched[0] = true;
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                failure[0] = tag + ": " + message;
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                failure[0] = tag + ": " + e;
            }
        };
        new AuthManager(new AuthParser(), listener).doLogin("LOGIN", login, password);
        waitUntil(() -> {
            if (failure[0] != null) throw new AssertionError("sign-in failed: " + failure[0]);
            return fetched[0] && new AuthManager().isUserLoggedIn();
        });
        return QuavodorApplication.getInstance().getNewProfileData();
    }

    /** The texts that a screen shows. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** A row of a list as its adapter binds it, clickable as on screen (rows off screen included). */
    @SuppressWarnings("unchecked")
    public static View boundRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
