package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quavodor.school.R;
import com.quavodor.school.modules.user.controller.FragmentFeedbackBottomSheet;
import com.quavodor.school.modules.user.controller.MyActivities.FeedbackActivity;

import java.util.Map;

import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Settings of the profile tab: push notifications, feedback and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    private static BottomTabParentActivity profileTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", 2);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    /** A device has its ANDROID_ID. */
    private static void installedVersion() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void pushNotificationsToggleIsSentWithTheDeviceToken() throws Exception {
        server.reset();
        signIn();
        installedVersion();
        // The token that Firebase keeps once the device has registered with it (sender id of google_services.xml);
        // Firebase's own test hooks drop the store that an earlier test's app opened.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        BottomTabParentActivity dashboard = profileTab();
        CheckBox box = dashboard.findViewById(R.id.cbPushNotifications);
        boolean before = box.isChecked();
        dashboard.findViewById(R.id.llPushNotifications).performClick();
        waitUntil(() -> box.isChecked() != before);
        Map<String, Object> device = server.table("push_devices").get(0);
        assertEquals("fcm-token-1", device.get("access_token"));
        assertEquals(before ? "0" : "1", String.valueOf(device.get("status")));

        dashboard.findViewById(R.id.llPushNotifications).performClick();
        waitUntil(() -> box.isChecked() == before);
        assertEquals(before ? "1" : "0", String.valueOf(server.table("push_devices").get(0).get("status")));
    }

    @Test
    public void feedbackChosenFromTheSheetReachesTheServer() throws Exception {
        server.reset();
        signIn();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvFeedback).performClick();
        waitUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        FragmentFeedbackBottomSheet sheet = (FragmentFeedbackBottomSheet) dashboard.getSupportFragmentManager().findFragmentByTag("Dialog");
        RecyclerView rows = sheet.getDialog().findViewById(R.id.feedback_type_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        FeedbackActivity feedback = start(nextStarted(dashboard));

        // An empty comment is refused.
        feedback.findViewById(R.id.btnFeedbackSubmit).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etFeedbackComment)).setText("The maths videos buffer a lot");
        feedback.findViewById(R.id.btnFeedbackSubmit).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        Map<String, Object> kept = server.table("feedback").get(server.table("feedback").size() - 1);
        assertEquals("The maths videos buffer a lot", kept.get("comment"));
        assertEquals("asha.kumar@example.com", kept.get("email"));
    }

    @Test
    public void logOutAsksThenEndsTheSessionAndOpensSplash() throws Exception {
        server.reset();
        signIn();
        installedVersion();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvLogout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(dashboard);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new AuthManager().isUserLoggedIn());
    }
}
