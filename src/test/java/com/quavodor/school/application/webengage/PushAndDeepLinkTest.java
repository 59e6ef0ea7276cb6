/*
 * Hands data messages to the manifest's Firebase messaging service and payloads to the WebEngage
 * SDK. It reads each resulting notification's PendingIntent back out and starts what it names. It
 * also opens links on DeepLinkActivity and SplashActivity and checks the simple class name and
 * extras of the activity each one starts. Tests that need a user call signIn first; the routing
 * test for logged-out users deletes the user instead. The helpers turn a notification id or a link
 * into the next started intent, and an intent into its screen's short name.
 */
package com.quavodor.school.application.webengage;

import static com.quavodor.school.AppTestSupport.deliverPush;
import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Pushes through the app's Firebase messaging service and the WebEngage callbacks, and the deep links that DeepLinkActivity routes. */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    /**
     * One server serves every test in the class; the chapter test resets it before use.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * The manager is fetched on each call because each test gets a new application with its own
     * NotificationManager shadow.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void fcmPushShowsItsMessageAndOpensSplashWithTheData() throws Exception {
        // messageId becomes the notification id and message its text. op becomes the open page,
        // and pm holds '#'-separated ids whose second one is the grade, so "1#9" gives grade 9.
        Map<String, String> payload = new HashMap<>();
        payload.put("he", "1");
        payload.put("op", "DB");
        payload.put("messageId", "42");
        payload.put("message", "New chapter tests are live");
        payload.put("pm", "1#9");
        deliverPush(payload);
        Notification shown = shadowOf(notifications()).getNotification(42);
        assertEquals("New chapter tests are live", shadowOf(shown).getContentText().toString());

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // This is the app's PushNotificationData. It is written out in full because the WebEngage
        // class of the same simple name is imported.
        com.quavodor.school.data.PushNotificationData data =
                (com.quavodor.school.data.PushNotificationData) opened.getSerializableExtra("push_data");
        assertEquals("DB", data.getOpenPage());
        assertEquals(9, data.getGradeId());

        // A command payload and one without "he" show nothing.
        payload.put("messageId", "43");
        payload.put("CMD", "sync");
        deliverPush(payload);
        payload.remove("CMD");
        payload.remove("he");
        deliverPush(payload);
        assertNull(shadowOf(notifications()).getNotification(43));
    }

    @Test
    public void aPushWithoutAnOpenPageIsStillShown() throws Exception {
        Map<String, String> payload = new HashMap<>();
        // Here "he" is "0", op is absent and pm carries three ids, yet a notification with id 44
        // is still posted.
        payload.put("he", "0");
        payload.put("messageId", "44");
        payload.put("message", "Revise today's chapter");
        payload.put("pm", "1#9#5");
        deliverPush(payload);
        Notification shown = shadowOf(notifications()).getNotification(44);
        assertEquals("Revise today's chapter", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aLiveTestPushThatNamesItsSubjectCarriesTheTestOfItsLastId() throws Exception {
        // board#grade#subject#test
        deliverPush(push("45", "LT", "1#9#5#111", "A new science test is live"));
        // With four pm ids the third is read as subject 5 and the last as test 111. The
        // openedPushes test's three-id form 1#9#111 also puts the test id last.
        Intent opened = shadowOf(shadowOf(notifications()).getNotification(45).contentIntent).getSavedIntent();
        com.quavodor.school.data.PushNotificationData data =
                (com.quavodor.school.data.PushNotificationData) opened.getSerializableExtra("push_data");
        assertEquals(5, data.getSubjectId());
        assertEquals(111, data.getTestId());
    }

    /**
     * Taps the notification that a push showed, follows the app from SplashActivity to the tabs, and
     * taps the Study tab, whose dashboard hands the push on; returns what that starts.
     */
    private static Intent openNotification(int id) throws Exception {
        // start(tapped) runs SplashActivity, whose next started activity is the tabs. Clicking
        // bottom-nav position 4 opens the Study tab, and whatever that starts is captured from the
        // tabs activity.
        Intent tapped = shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent();
        BottomTabParentActivity tabs = start(nextStarted(start(tapped)));
        ((AHBottomNavigation) tabs.findViewById(R.id.bottomNavTabs)).getViewAtPosition(4).performClick();
        return nextStarted(tabs);
    }

    private static Map<String, String> push(String messageId, String page, String ids, String message) {
        // Every push built here has "he" set to "1", the value the first test shows with an open
        // page.
        Map<String, String> payload = new HashMap<>();
        payload.put("he", "1");
        payload.put("messageId", messageId);
        payload.put("op", page);
        payload.put("pm", ids);
        payload.put("message", message);
        return payload;
    }

    @Test
    public void openedPushesReachTheScreensTheyName() throws Exception {
        signIn();
        // The courses and subjects load after sign-in, as the app does before its first dashboard.
        nextStarted(Robolectric.buildActivity(NewPostAuthActivity.class).setup().get());
        Application app = RuntimeEnvironment.getApplication();
        // A live test push (board#grade#test) opens the test's instructions over the dashboard.
        deliverPush(push("61", "LT", "1#9#111", "A new test is live"));
        Intent test = openNotification(61);
        // screen() compares short class names, so the check does not depend on the screen's
        // package.
        assertEquals("TestInstructionActivity", screen(test));
        TestInstructionActivity instructions = start(test);
        // The instructions screen fills its question count after a reply arrives, so the test
        // idles the looper until the field is non-empty before reading any field.
        waitUntil(() -> ((TextView) instructions.findViewById(R.id.tvNoOfQues)).getText().length() > 0);
        assertEquals("3", ((TextView) instructions.findViewById(R.id.tvNoOfQues)).getText().toString());
        assertEquals("15 min ", ((TextView) instructions.findViewById(R.id.tvTime)).getText().toString());

        // A challenge result (receiver#textbook#slo#test#sender) is kept and opens its score.
        deliverPush(push("62", "CHW", "101#2005#901#201#102", "You won against Rohan"));
        // A CHW push is stored through ChallengeNotificationDaoManager, so one unread entry exists
        // before the notification is even tapped.
        assertEquals(1, new ChallengeNotificationDaoManager().getUnReadNotificationsCount());
        Intent score = openNotification(62);
        assertEquals("ScoreActivity", screen(score));
        // Of the five pm ids, the fourth (201) becomes the NotificationData's test stc map id.
        assertEquals("201", ((NotificationData) score.getParcelableExtra("NotificationData")).getTestStcMapId());

        // A live-class push links to its class through the app's link screen.
        Map<String, String> link = new HashMap<>();
        link.put("he", "3");
        link.put("messageId", "63");
        link.put("androidURL", "quavodor://freemium_live_class?course_id=21&subject_id=5&class_id=3");
        deliverPush(link);
        // With "he" 3 the notification carries the androidURL link itself. resolveActivity shows
        // that the manifest routes it to DeepLinkActivity, and setClass then makes the intent
        // explicit so Robolectric can build that activity.
        Intent view = shadowOf(shadowOf(notifications()).getNotification(63).contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClass(app, DeepLinkActivity.class);
        Intent live = nextStarted(Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get());
        assertEquals("LiveClassTeacherProfileDetailActivity", screen(live));
        assertEquals(3, live.getIntExtra("classId", 0));
        // An update push opens the store app's page, or the store's web page where no store app is installed.
        link.put("he", "2");
        link.put("messageId", "64");
        link.put("androidURL", "com.quavodor.homework");
        deliverPush(link);
        assertEquals("https://play.google.com/store/apps/details?id=com.quavodor.homework",
                shadowOf(shadowOf(notifications()).getNotification(64).contentIntent).getSavedIntent().getDataString());
        // Registering any activity with a VIEW/DEFAULT filter for the market scheme makes the next
        // push (id 65, same map) open a market: link instead.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.DetailsActivity");
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, marketLinks);
        link.put("messageId", "65");
        deliverPush(link);
        assertEquals("market://details?id=com.quavodor.homework",
                shadowOf(shadowOf(notifications()).getNotification(65).contentIntent).getSavedIntent().getDataString());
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
        // receive runs the app's WebEngage callbacks on the payload; the returned data must be set
        // to vibrate, have a sound, and leave exactly one notification posted.
        PushNotificationData data = WebEngage.get().receive(payload);
        assertTrue(data.getVibrateFlag());
        assertNotNull(data.getSound());
        assertEquals(1, shadowOf(notifications()).size());

        // true means the app's click callback took the fun-fact push and started FunFactActivity
        // with the htmlString value as its "funFact" extra.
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

    /** Opens a link as a browser or another app would, and returns what DeepLinkActivity starts. */
    private static Intent routed(String link) {
        // The link doubles as the assertion message, so a failure names the link; DeepLinkActivity
        // must finish itself after starting the next screen.
        ActivityController<DeepLinkActivity> controller = Robolectric.buildActivity(DeepLinkActivity.class, view(link)).setup();
        Intent next = nextStarted(controller.get());
        assertTrue(link, controller.get().isFinishing());
        return next;
    }

    private static Intent view(String link) {
        // An ACTION_VIEW on the parsed link, made explicit for DeepLinkActivity, so no manifest
        // lookup is needed to build it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
        return intent;
    }

    private static String screen(Intent intent) {
        // The greedy ".*\\." strips everything through the last dot, so
        // "com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity" becomes
        // "TestInstructionActivity", and the same holds for a short name with a leading dot.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Web links to ask-and-answer and to a purchase go to SplashActivity, which hands them to the tabs' link handler. */
    @Test
    public void webLinksThatSplashTakesReachTheDashboardsLinkHandler() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.schoolapp.example/ask-answer/expert-answers/1-9-5-401"));
        // The manifest must offer SplashActivity for this https link; the intent is then made
        // explicit and started as that match.
        assertTrue(app.getPackageManager().queryIntentActivities(link, 0).stream()
                .anyMatch(found -> found.activityInfo.name.equals(SplashActivity.class.getName())));
        link.setClass(app, SplashActivity.class);
        Intent tabs = nextStarted(start(link));
        // Splash hands the link on unchanged as the "deep_data" extra of the tabs intent.
        assertEquals(link.getDataString(), tabs.getStringExtra("deep_data"));
        // The tabs route the link to AskandAnswerActivity and take the last hyphen-separated
        // field, 401 of "1-9-5-401", as the chapter id.
        Intent questions = nextStarted(start(tabs));
        assertEquals("AskandAnswerActivity", screen(questions));
        assertEquals("401", questions.getStringExtra("chapterId"));
        // The same tabs intent is reused with its "deep_data" replaced, so each start sees one
        // link only.
        Intent expert = nextStarted(start(tabs.putExtra("deep_data", "https://www.schoolapp.example/ask-answer/expert-answers")));
        assertEquals("3", expert.getStringExtra("questionId"));

        // After a purchase on the web the stored chapters are dropped, so they load again with their new access.
        ChapterData chapter = new ChapterData();
        chapter.setChapterTextbookId(31);
        // Saving chapter 31 makes its download status true, so the false read after the order link
        // shows that the stored chapters were dropped.
        new AccountManager().saveChapters(Arrays.asList(chapter), Arrays.asList(31));
        assertTrue(new AccountManager().getChapterDownloadStatus(Arrays.asList(31)));
        start(tabs.putExtra("deep_data", "https://www.schoolapp.example/uar/order/12"));
        assertFalse(new AccountManager().getChapterDownloadStatus(Arrays.asList(31)));
    }

    @Test
    public void deepLinksSendLoggedOutUsersToSplashOrMarkTheirBundleForIt() throws Exception {
        // Deleting the user makes every routed link see nobody signed in; the link is passed as
        // the message so a failing case names itself.
        QuavodorApplication.getInstance().deleteUser();
        for (String link : new String[]{"quavodor://dashboard?tabIndex=2", "quavodor://subject_detail_l2_screen?courseId=1&subjectId=3",
                "quavodor://chapter_detail_l3_screen?textbookId=31&chapterId=401", "quavodor://freemium_live_class?class_id=3",
                "quavodor://product?page=Product_Category", "https://www.schoolapp.example/free-live-classes/1_2_a_b_3"})
            assertEquals(link, "SplashActivity", screen(routed(link)));

        // Questions and comments open for anyone; the bundle tells the screen that nobody is signed in.
        Intent question = routed("https://www.schoolapp.example/ask-answer/question/77");
        assertEquals("AnaQuestionDetailActivity", screen(question));
        assertEquals("77", question.getStringExtra("questionId"));
        // Logged out, the question screen gets IS_DEEP_LINK_BUNDLE_SPLASH, while the signed-in
        // test checks IS_DEEP_LINK_BUNDLE for the same kind of link.
        assertTrue(question.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, false));
        Intent shared = routed("quavodor://question_detail?questionId=12&isShare=1");
        assertEquals("12", shared.getStringExtra("questionId"));
        assertEquals("1", shared.getStringExtra("isShare"));
        Intent comments = routed("quavodor://schooltalk");
        assertEquals("AllCommentsActivity", screen(comments));
        // Without a commentId in the link, -1 is sent; the default of 0 here tells that apart from
        // a missing extra.
        assertEquals(-1, comments.getIntExtra("commentId", 0));
        assertTrue(comments.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, false));
    }

    @Test
    public void signedInDeepLinksOpenTheScreenEachHostAndPageNames() throws Exception {
        signIn();
        // The tabIndex query value becomes current_tab_index, and a link without it gives 0. The
        // default of -1 proves the extra is set in both cases.
        assertEquals(2, routed("quavodor://dashboard?tabIndex=2").getIntExtra("current_tab_index", -1));
        assertEquals(0, routed("quavodor://dashboard").getIntExtra("current_tab_index", -1));
        Intent subject = routed("quavodor://subject_detail_l2_screen?courseId=1&subjectId=3&feature=TESTS");
        assertEquals("ActivitySubjectDetail", screen(subject));
        assertEquals("3", subject.getStringExtra("subjectId"));
        assertEquals("TESTS", subject.getStringExtra("passedCurrentFeature"));
        Intent question = routed("https://m.schoolapp.example/ask-answer/question/77");
        assertEquals("AnaQuestionDetailActivity", screen(question));
        assertTrue(question.getBooleanExtra(DeepLinkActivity.IS_DEEP_LINK_BUNDLE, false));
        assertEquals(5, routed("quavodor://schooltalk?commentId=5").getIntExtra("commentId", -1));

        // A free live class, by its ids or by its web address (course_subject_._._class).
        Intent live = routed("quavodor://freemium_live_class?course_id=21&subject_id=5&class_id=3");
        assertEquals("LiveClassTeacherProfileDetailActivity", screen(live));
        assertEquals(3, live.getIntExtra("classId", 0));
        // Of "22_6_maths_live_4", the first field is the course (22), the second the subject (6)
        // and the last the class (4).
        Intent web = routed("https://www.schoolapp.example/free-live-classes/22_6_maths_live_4");
        assertEquals("LiveClassTeacherProfileDetailActivity", screen(web));
        assertEquals(22, web.getIntExtra("courseId", 0));
        assertEquals(6, web.getIntExtra("subjectId", 0));
        assertEquals(4, web.getIntExtra("classId", 0));
        // A web address with only two fields is refused: a toast, a finished activity and no
        // started screen.
        DeepLinkActivity invalid = Robolectric.buildActivity(DeepLinkActivity.class,
                view("https://www.schoolapp.example/free-live-classes/22_6")).setup().get();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(invalid.isFinishing());
        assertNull(shadowOf(invalid).getNextStartedActivity());

        // The product host opens the page that its "page" names; none opens the dashboard.
        Intent category = routed("quavodor://product?page=Product_Category");
        assertEquals("MicroProductListActivity", screen(category));
        // Product_Category opens the product list restricted to olympiad products.
        assertTrue(category.getBooleanExtra("isOlympiadProductOnly", false));
        Intent product = routed("quavodor://product?page=Product_Details&productId=7&imageUrl=https://content.example/p7.jpg");
        assertEquals("ProductDetailActivity", screen(product));
        assertEquals(7, product.getIntExtra("productId", 0));
        assertEquals("https://content.example/p7.jpg", product.getStringExtra("imageUrl"));
        assertEquals("ViewSubscriptionActivity", screen(routed("quavodor://product?page=Profile_Upgrade_Subscription")));
        // A product link without "page" falls back to the tabs activity.
        assertEquals("BottomTabParentActivity", screen(routed("quavodor://product")));
    }

    @Test
    public void chapterDeepLinkFetchesTheChapterAndListsItsFeatures() throws Exception {
        // The chapter name and features come back from the server, so this test resets it first.
        server.reset();
        signIn();
        Intent chapter = routed("quavodor://chapter_detail_l3_screen?boardId=1&gradeId=9&subjectId=5&textbookId=31&chapterId=401&hasPopularQuestion=1");
        assertEquals("ChapterFeaturesActivity", screen(chapter));
        assertEquals("Matter in Our Surroundings", chapter.getStringExtra("chapterNameKey"));
        // The chapter the user can open lists four features, Popular Questions first, and
        // hasAccess is 1. Chapter 403 lists two features and has hasAccess 0, with defaults chosen
        // opposite to each expected value.
        assertEquals(Arrays.asList("Popular Questions", "Study Material", "TESTS", "Revision Notes"),
                chapter.getStringArrayListExtra("chapterFeaturekey"));
        assertEquals(1, chapter.getIntExtra("hasAccess", 0));
        Intent paid = routed("quavodor://chapter_detail_l3_screen?textbookId=31&chapterId=403");
        assertEquals(Arrays.asList("Study Material", "Revision Notes"), paid.getStringArrayListExtra("chapterFeaturekey"));
        assertEquals(0, paid.getIntExtra("hasAccess", 1));

        // A chapter that is not in the textbook is refused, and the screen says so.
        DeepLinkActivity wrong = Robolectric.buildActivity(DeepLinkActivity.class,
                view("quavodor://chapter_detail_l3_screen?textbookId=32&chapterId=401")).setup().get();
        // The refusal comes only after a reply, so the test idles until a toast exists; the
        // message quotes both ids from the link.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown chapter 401 of textbook 32", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }
}
