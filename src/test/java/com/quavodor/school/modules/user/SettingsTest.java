/*
 * Tests the profile tab's settings. Each test reseeds the server store, signs in and opens the tab
 * through profileTab. Results are checked on screen (check box, toasts, dialogs, next intent) and
 * in server tables such as push_devices, feedback and users. Push registration needs an ANDROID_ID
 * from installedVersion and a Firebase token written into Firebase's preferences; the refusal test
 * leaves the id out. Offline is simulated by swapping the ConnectivityManager's active network
 * through its shadow and putting the old one back. The theme grid is tested by building its
 * activity directly over a theme list set on the application.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.profileTab;
import static com.quavodor.school.AppTestSupport.receiversGetTheirActivity;
import static com.quavodor.school.AppTestSupport.requestsInFlight;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.user.controller.FragmentFeedbackBottomSheet;
import com.quavodor.school.modules.user.controller.ProfilePrivacySettingsActivity;
import com.quavodor.school.modules.user.controller.ProfileThemeSelectionActivity;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.utils.SharedPrefUtils;
import com.quavodor.school.modules.user.controller.MyActivities.FeedbackActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.quavodor.school.modules.app_init_auth.controller.AppIntroActivity;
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

/** Settings of the profile tab: push notifications, feedback, log out, privacy and theme. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reseeds once per class; every test also calls server.reset before signing in.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /** A device has its ANDROID_ID. */
    private static void installedVersion() {
        // Used by the push and log-out tests; the refusal test counts on the id being absent, as
        // Robolectric gives each test fresh settings.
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
        // Both instance caches are cleared before initializing, so FirebaseInstanceId reads the
        // preferences written next instead of a store an earlier test's application opened.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the token is in place before the tab first asks for it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000000|*", "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        BottomTabParentActivity dashboard = profileTab();
        CheckBox box = dashboard.findViewById(R.id.cbPushNotifications);
        // The box may start either way, so every expectation below is relative to its starting
        // state.
        boolean before = box.isChecked();
        dashboard.findViewById(R.id.llPushNotifications).performClick();
        waitUntil(() -> box.isChecked() != before);
        Map<String, Object> device = server.table("push_devices").get(0);
        assertEquals("fcm-token-1", device.get("access_token"));
        // Turning the box off sends status "0" and on sends "1"; String.valueOf lets a number or
        // string stored value compare.
        assertEquals(before ? "0" : "1", String.valueOf(device.get("status")));

        // A second click flips it back, and the same row's status follows.
        dashboard.findViewById(R.id.llPushNotifications).performClick();
        waitUntil(() -> box.isChecked() == before);
        assertEquals(before ? "1" : "0", String.valueOf(server.table("push_devices").get(0).get("status")));
    }

    @Test
    public void aPushNotificationsChoiceTheServerRefusesIsNotKept() throws Exception {
        server.reset();
        signIn();
        // No ANDROID_ID: the server refuses a device without an id.
        BottomTabParentActivity dashboard = profileTab();
        CheckBox box = dashboard.findViewById(R.id.cbPushNotifications);
        boolean checked = box.isChecked();
        // The application's stored choice, which must survive the refused request.
        int before = QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice();
        Set<Object> inFlight = requestsInFlight();
        dashboard.findViewById(R.id.llPushNotifications).performClick();
        // Waiting for the request to finish means the refusal has been handled before the checks.
        waitUntil(inFlight::isEmpty);
        // Neither the stored choice nor the check box moved.
        assertEquals(before, QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice());
        assertEquals(checked, box.isChecked());
    }

    @Test
    public void feedbackChosenFromTheSheetReachesTheServer() throws Exception {
        server.reset();
        signIn();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvFeedback).performClick();
        // The sheet is added under the tag "Dialog" and may not exist right after the click, hence
        // the wait.
        waitUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        FragmentFeedbackBottomSheet sheet = (FragmentFeedbackBottomSheet) dashboard.getSupportFragmentManager().findFragmentByTag("Dialog");
        RecyclerView rows = sheet.getDialog().findViewById(R.id.feedback_type_list);
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // the holder for position 0 would be null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        // Choosing the first feedback type starts FeedbackActivity from the dashboard.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        FeedbackActivity feedback = start(nextStarted(dashboard));

        // An empty comment is refused.
        feedback.findViewById(R.id.btnFeedbackSubmit).performClick();
        // An empty comment is refused on the device with a toast.
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etFeedbackComment)).setText("The maths videos buffer a lot");
        feedback.findViewById(R.id.btnFeedbackSubmit).performClick();
        // The screen finishes only after the server has taken the feedback, so the table is read
        // after this.
        waitUntil(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The last row is the one just added; seeded rows may come before it.
        Map<String, Object> kept = server.table("feedback").get(server.table("feedback").size() - 1);
        assertEquals("The maths videos buffer a lot", kept.get("comment"));
        // The email sent is the signed-in user's.
        assertEquals("asha.kumar@example.com", kept.get("email"));
    }

    @Test
    public void logOutAsksThenEndsTheSessionAndReturnsToTheIntro() throws Exception {
        server.reset();
        signIn();
        installedVersion();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.tvLogout).performClick();
        // The log-out click shows a confirmation dialog; its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(dashboard);
        // Confirming restarts at SplashActivity with the session already ended.
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new AuthManager().isUserLoggedIn());
        // Started with no session, the splash moves on to the intro screen.
        assertEquals(AppIntroActivity.class.getName(), nextStarted(start(next)).getComponent().getClassName());
    }

    @Test
    public void privacyChoiceIsKeptByTheServerAndShownWhenTheScreenOpensAgain() throws Exception {
        server.reset();
        signIn();
        BottomTabParentActivity dashboard = profileTab();
        dashboard.findViewById(R.id.ivUserProfileImage).performClick();
        UserProfilePageActivity page = start(nextStarted(dashboard));
        page.findViewById(R.id.privacy_settings_card_tv).performClick();
        // Kept so the same intent can start a fresh privacy screen later and show what was saved.
        Intent opened = nextStarted(page);
        ProfilePrivacySettingsActivity privacy = start(opened);
        // Group 1 is who can see the user's activities; its row shows Everyone at first.
        assertEquals("Everyone", audience(privacy, 1));

        // "Who can see my activities": Friends.
        choose(privacy, 1, 1);
        // The toast appears once the server has answered.
        waitUntil(() -> "Privacy settings saved".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the choice in lower case under profile_settings.
        assertEquals("friends", ((Map<?, ?>) server.table("users").get(0).get("profile_settings")).get("privacy_activities"));
        // A freshly started screen shows Friends, so the choice comes back from what was saved.
        assertEquals("Friends", audience(start(opened), 1));

        // Offline, the choice is neither sent nor kept.
        NetworkInfo was = network(null);
        choose(privacy, 1, 2);
        // Restored right after the click; the toast and the unchanged server row below show the
        // choice was handled while offline.
        network(was);
        assertEquals("No Internet Access! Please check your network settings and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("friends", ((Map<?, ?>) server.table("users").get(0).get("profile_settings")).get("privacy_activities"));
        // The open screen still shows the earlier choice.
        assertEquals("Friends", audience(privacy, 1));
    }

    /** The audience that a privacy group's row shows. */
    private static String audience(ProfilePrivacySettingsActivity privacy, int group) {
        ExpandableListView list = privacy.getExpandableListView();
        // The group view is built without a convertView; text2 holds the audience it currently
        // shows.
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
    }

    private static void choose(ProfilePrivacySettingsActivity privacy, int group, int audience) {
        ExpandableListView list = privacy.getExpandableListView();
        // The group is expanded before its child view is asked for and clicked.
        list.expandGroup(group);
        list.getExpandableListAdapter().getChildView(group, audience, false, null, list).performClick();
    }

    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is read before it is replaced, so the caller can restore it.
        NetworkInfo was = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return was;
    }

    /** ProfileThemeSelectionActivity (nothing in the app starts it): the grid's colour is kept only once the server accepts it. */
    @Test
    public void themeGridSavesTheColourOnlyAfterTheServerAcceptsIt() throws Exception {
        server.reset();
        signIn();
        // The list that the colour pager loaded earlier; Teal is no longer served.
        HashMap<Integer, Theme> themes = new HashMap<>();
        themes.put(0, new Theme("Teal", "#00897B"));
        themes.put(1, new Theme("Purple", "#8E24AA"));
        QuavodorApplication.getInstance().setTheme_list(themes);
        // The saved colour before any tap, which the refused tap must leave alone.
        String before = SharedPrefUtils.getUserProfileThemeColor(RuntimeEnvironment.getApplication());

        ProfileThemeSelectionActivity refused = Robolectric.buildActivity(ProfileThemeSelectionActivity.class).setup().get();
        receiversGetTheirActivity(refused);
        // Position 0 is Teal, which the server no longer serves.
        tapSwatch(refused, 0);
        // A refusal gives no signal to wait on, so the test waits a fixed 1.5 seconds before
        // checking that nothing changed.
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        // The screen stays open and the saved colour is unchanged.
        assertFalse(refused.isFinishing());
        assertEquals(before, SharedPrefUtils.getUserProfileThemeColor(RuntimeEnvironment.getApplication()));

        // A new screen, as the refused one is still open.
        ProfileThemeSelectionActivity grid = Robolectric.buildActivity(ProfileThemeSelectionActivity.class).setup().get();
        receiversGetTheirActivity(grid);
        GridView swatches = grid.findViewById(R.id.gridView1);
        // Position 1 shows Purple as the grid binds it.
        assertEquals("Purple", texts(swatches.getAdapter().getView(1, null, swatches)).trim());
        tapSwatch(grid, 1);
        // The screen finishes only once the server accepts the colour.
        waitUntil(grid::isFinishing);
        // The colour is kept both in the device's preferences and on the server.
        assertEquals("#8E24AA", SharedPrefUtils.getUserProfileThemeColor(RuntimeEnvironment.getApplication()));
        assertEquals("#8E24AA", ((Map<?, ?>) server.table("users").get(0).get("profile_settings")).get("profile_color"));
    }

    private static void tapSwatch(ProfileThemeSelectionActivity grid, int position) {
        GridView swatches = grid.findViewById(R.id.gridView1);
        // The tap goes to theme_item_fl inside a freshly built item view, not a laid-out child of
        // the grid.
        swatches.getAdapter().getView(position, null, swatches).findViewById(R.id.theme_item_fl).performClick();
    }
}
