package com.quavodor.school.application.webengage;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.fcm_push.FCMNotificationHandling;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServerRule;

/** Pushes through the app's FCM handling and the WebEngage callbacks, and the deep links that DeepLinkActivity routes. */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void fcmPushShowsItsMessageAndOpensSplashWithTheData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> payload = new HashMap<>();
        payload.put("he", "1");
        payload.put("op", "DB");
        payload.put("messageId", "42");
        payload.put("message", "New chapter tests are live");
        payload.put("pm", "1#9");
        new FCMNotificationHandling(app).sendPushNotifications(payload);
        Notification shown = shadowOf(notifications()).getNotification(42);
        assertEquals("New chapter tests are live", shadowOf(shown).getContentText().toString());

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        com.quavodor.school.data.PushNotificationData data =
                (com.quavodor.school.data.PushNotificationData) opened.getSerializableExtra("push_data");
        assertEquals("DB", data.getOpenPage());
        assertEquals(9, data.getGradeId());

        // A command payload and one without "he" show nothing.
        payload.put("messageId", "43");
        payload.put("CMD", "sync");
        new FCMNotificationHandling(app).sendPushNotifications(payload);
        payload.remove("CMD");
        payload.remove("he");
        new FCMNotificationHandling(app).sendPushNotifications(payload);
        assertNull(shadowOf(notifications()).getNotification(43));
    }

    @Test
    public void webEngagePushIsStyledAndFunFactClickOpensItsScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put(PushNotificationData.KEY_EXPERIMENT_ID, "exp-7");
        payload.put(PushNotificationData.KEY_TITLE, "Fun fact");
        payload.put(PushNotificationData.KEY_MESSAGE, "Octopuses have three hearts");
        payload.put("screen", "funFact");
        payload.put("htmlString", "<p>Octopuses have three hearts</p>");
        PushNotificationData data = WebEngage.get().receive(payload);
        assertTrue(data.getVibrateFlag());
        assertNotNull(data.getSound());
        assertEquals(1, shadowOf(notifications()).size());

        assertTrue(WebEngage.get().pushNotificationClicked(data));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FunFactActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("<p>Octopuses have three hearts</p>", started.getStringExtra("funFact"));
        Robolectric.buildActivity(FunFactActivity.class, started).setup();

        // A hidden push is not shown, and a click on another screen is left to the SDK.
        payload.put("isHidden", "1");
        payload.put("screen", "other");
        PushNotificationData hidden = WebEngage.get().receive(payload);
        assertFalse(hidden.getShouldRender());
        assertEquals(1, shadowOf(notifications()).size());
        assertFalse(WebEngage.get().pushNotificationClicked(hidden));
    }

    private static String routed(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        ActivityController<DeepLinkActivity> controller = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
        Intent next = nextStarted(controller.get());
        assertTrue(link, controller.get().isFinishing());
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + (next.hasExtra("current_tab_index") ? next.getIntExtra("current_tab_index", -1) : "")
                + (next.hasExtra("questionId") ? next.getStringExtra("questionId") : "");
    }

    @Test
    public void deepLinksOpenTheirScreensAndSendLoggedOutUsersToSplash() throws Exception {
        server.reset();
        QuavodorApplication.getInstance().deleteUser();
        assertEquals("SplashActivity", routed("quavodor://dashboard?tabIndex=2"));
        assertEquals("SplashActivity", routed("quavodor://product?page=Product_Category"));
        assertEquals("AnaQuestionDetailActivity77", routed("https://www.schoolapp.example/ask-answer/question/77"));

        signIn();
        assertEquals("BottomTabParentActivity2", routed("quavodor://dashboard?tabIndex=2"));
        assertEquals("BottomTabParentActivity0", routed("quavodor://dashboard"));
        assertEquals("ActivitySubjectDetail", routed("quavodor://subject_detail_l2_screen?courseId=1&subjectId=3"));
        assertEquals("AnaQuestionDetailActivity12", routed("quavodor://question_detail?questionId=12"));
        assertEquals("AnaQuestionDetailActivity77", routed("https://m.schoolapp.example/ask-answer/question/77"));
        assertEquals("AllCommentsActivity", routed("quavodor://schooltalk?commentId=5"));
    }
}
