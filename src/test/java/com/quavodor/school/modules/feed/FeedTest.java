/*
 * Robolectric tests of the school talk, notifications, feed and dashboard-feed screens, each
 * starting from a reset server and a signed-in student. Most feed tests build a home screen with a
 * chosen current_tab_index, open the feed through tab 5 and read the adapter of the first pager
 * page. posts counts cards of type 8 so paging can be followed in steps of 20 and 2. network
 * removes or restores the active NetworkInfo through Robolectric's ConnectivityManager shadow.
 * Results are checked in the views through texts and row, and in the server's tables through
 * table. table rethrows checked exceptions, so lambdas passed to waitUntil can call it.
 */
package com.quavodor.school.modules.feed;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.AppTestSupport;
import com.quavodor.school.R;
import com.quavodor.school.dashboard.feed.FeedDashBoardActivity;
import com.quavodor.school.dashboard.feed.FeedShareWithMNFriendsActivity;
import com.quavodor.school.dashboard.feed.ReadWriteObjects;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;
import com.quavodor.school.modules.content.StudyContentTest;
import com.quavodor.school.modules.feed.controller.DowngradeImageService;
import com.quavodor.school.modules.feed.controller.FeedActivity;
import com.quavodor.school.modules.feed.controller.FeedNotificationActivity;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.PostDetailData;
import com.quavodor.school.modules.user.controller.AddYourSchoolActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.NcertActivity;
import com.quavodor.school.modules.user.controller.UpdateUserAddressActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/**
 * A 3000dp-high screen lets the lists lay out their rows as children that the tests can search.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
public class FeedTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    /**
     * The reset runs first, so the sign-in happens against freshly seeded tables.
     */
    @Before
    public void signInTheStudent() throws Exception {
        server.reset();
        signIn();
    }

    /**
     * Builds the home screen with the given index in current_tab_index. Tests pass 1 to land on
     * school talk, and pass 0 when they then open the feed from the bar.
     */
    private static BottomTabParentActivity home(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabParentActivity.class);
        intent.putExtra("current_tab_index", tab);
        return Robolectric.buildActivity(BottomTabParentActivity.class, intent).setup().get();
    }

    private static View screen(BottomTabParentActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void schoolTalkListsThePostsOfTheStudentsSchoolAndTakesANewOne() throws Exception {
        BottomTabParentActivity home = home(1);
        // The school's posts arrive from the server after the screen opens.
        waitUntil(() -> texts(screen(home)).contains("Who has the notes for the chapter on atoms?"));
        String shown = texts(screen(home));
        assertTrue(shown.contains("Is the science exhibition on Friday or Saturday?"));
        // A post from another school must not be listed.
        assertFalse("another school's post", shown.contains("Football trials"));

        // The first row is the "post to your school" card.
        RecyclerView list = home.findViewById(R.id.rvSchoolTalk);
        // findViewHolderForAdapterPosition(0) gives adapter item 0, the post card, whatever rows
        // are laid out.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header1).performClick();
        PostToSchool post = AppTestSupport.start(nextStarted(home));
        post.findViewById(R.id.btnPostSubmit).performClick();
        // An empty post is refused with a toast before any request is made.
        assertEquals("Please write something to post", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.etPostStory)).setText("Can someone share the lab timetable?");
        post.findViewById(R.id.btnPostSubmit).performClick();
        waitUntil(() -> texts(screen(home)).contains("Can someone share the lab timetable?"));
        // Index 3 is the row added after the three seeded posts. The table holds ids as Long, so
        // the expected values are 501L for the school and 101L for the student.
        Map<String, Object> kept = server.table("school_talk").get(3);
        assertEquals(501L, kept.get("schoolId"));
        assertEquals(101L, kept.get("userId"));
    }

    @Test
    public void notificationsAreListedAndAllMarkedRead() throws Exception {
        FeedNotificationActivity screen = Robolectric.buildActivity(FeedNotificationActivity.class).setup().get();
        // The student's notifications load from the server after the screen opens.
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("Neha Singh commented on your post"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("Rohan Mehta liked your post"));
        // A notification belonging to another user must not be shown.
        assertFalse("another user's notification", shown.contains("Asha Kumar liked your post"));

        // The start_resume menu item is the one that marks the notifications read.
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.start_resume);
        waitUntil(() -> {
            try {
                // Every notification of user 101 must end with isRead 1. The try block is there
                // because a lambda passed to waitUntil cannot throw checked exceptions.
                return server.table("feed_notifications").stream()
                        .filter(n -> ((Number) n.get("userId")).intValue() == 101)
                        .allMatch(n -> ((Number) n.get("isRead")).intValue() == 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Row 3 belongs to another user and must stay unread.
        assertEquals(0, ((Number) server.table("feed_notifications").get(3).get("isRead")).intValue());
    }

    /** The feed, opened by its tab of the bottom bar; returns its first page. */
    private static FeedPagerFragment openFeed(BottomTabParentActivity home) {
        home.getBottomNavTab().getViewAtPosition(5).performClick();
        // The feed fragment, its first page and that page's adapter are created one after another,
        // so all three are waited on before the page is returned.
        waitUntil(() -> home.getFeedFragment() != null && home.getFeedFragment().getFragment(0) != null
                && ((FeedPagerFragment) home.getFeedFragment().getFragment(0)).getFeedAdapter() != null);
        return (FeedPagerFragment) home.getFeedFragment().getFragment(0);
    }

    /** Takes the device's network away (null) or gives it back. */
    private static android.net.NetworkInfo network(android.net.NetworkInfo info) {
        // Returns the NetworkInfo that was active before the change, so the caller can restore it.
        // Passing null leaves no active network.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo was = manager.getActiveNetworkInfo();
        Shadows.shadowOf(manager).setActiveNetworkInfo(info);
        return was;
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Unlike DashboardTest's card, this returns null when no row matches, so callers can wait
        // for a row to appear or disappear.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    /**
     * Counts the non-null cards of type 8. Cards of other types, such as the profile system cards,
     * are left out.
     */
    private static int posts(FeedPagerFragment page) {
        int n = 0;
        for (FeedCardData card : page.getFeedAdapter().getCards())
            if (card != null && card.getCardType() == 8)
                n++;
        return n;
    }

    @Test
    public void feedShowsTheCachedPageFirstThenTheServersPagesOf20() throws Exception {
        // One cached post card: item 9500 by user 104, with oType 32 as a text post has, and its
        // story stored in postDetailData under the same id. It is written to the local feed cache
        // before any screen opens.
        FeedData cached = new FeedData();
        FeedCardData card = new FeedCardData();
        card.setoType(32);
        card.setActivity(1);
        card.setItemId(9500);
        card.setUserId(new int[]{104});
        cached.getCards().add(card);
        PostDetailData post = new PostDetailData();
        post.setStory("Sports day moves to Monday.");
        cached.getPostDetailData().put(9500, post);
        ReadWriteObjects.writeMyFeed(cached, RuntimeEnvironment.getApplication());

        BottomTabParentActivity home = home(0);
        // With no network the page can draw only the cache, so exactly one post shows.
        android.net.NetworkInfo wifi = network(null);
        FeedPagerFragment offline = openFeed(home);
        waitUntil(() -> texts(screen(home)).contains("Sports day moves to Monday."));
        assertEquals(1, posts(offline));

        // The network is restored here. The next home screen loads 20 posts from the server, the
        // cached story is gone, and the first 20 cards are written back to the cache.
        network(wifi);
        BottomTabParentActivity again = home(0);
        FeedPagerFragment page = openFeed(again);
        waitUntil(() -> posts(page) == 20);
        assertFalse(texts(screen(again)).contains("Sports day moves to Monday."));
        assertTrue(texts(screen(again)).contains("Library opens at 8 from Monday."));
        waitUntil(() -> ReadWriteObjects.getMyFeed(again).getCards().size() == 20);

        // Scrolling to the end asks for the next page: the last two of the 22 cards.
        RecyclerView list = page.getView().findViewById(R.id.rvFeed);
        // A scroll far past the end reaches the last row, which asks for the next page. The second
        // scroll brings the new rows into view.
        list.scrollBy(0, 100000);
        waitUntil(() -> posts(page) == 22);
        list.scrollBy(0, 100000);
        waitUntil(() -> row(list, "Revision tip 19: a one-page summary of tenses in English.") != null);
    }

    @Test
    public void aPostReachesTheServerAndLeadsTheNextPage() throws Exception {
        BottomTabParentActivity home = home(0);
        FeedPagerFragment page = openFeed(home);
        waitUntil(() -> posts(page) == 20);
        home.getFeedFragment().getView().findViewById(R.id.fabPost).performClick();
        PostToSchool post = AppTestSupport.start(nextStarted(home));
        post.findViewById(R.id.btnPostSubmit).performClick();
        // The feed's post screen mentions photos in its empty-post message, unlike the school talk
        // one.
        assertEquals("Please write something or add a photo", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.etPostStory)).setText("Our model of the solar system");
        post.findViewById(R.id.btnPostSubmit).performClick();
        // The new story shows up in the adapter's post details once the server has accepted the
        // post.
        waitUntil(() -> page.getFeedAdapter().getFeedData().getPostDetailData().values().stream()
                .anyMatch(p -> "Our model of the solar system".equals(p.getStory())));
        // Card index 1 holds the new post, with oType 32 for a text post.
        assertEquals(32, page.getFeedAdapter().getCards().get(1).getoType());
        List<Map<String, Object>> cards = server.table("feed_cards");
        Map<String, Object> kept = cards.get(cards.size() - 1);
        assertEquals("Our model of the solar system", kept.get("story"));
        // The stored post carries the student's school, 501.
        assertEquals(501L, kept.get("schoolId"));

        FeedPagerFragment next = openFeed(home(0));
        waitUntil(() -> posts(next) == 20 && row(next.getView().findViewById(R.id.rvFeed), "Our model of the solar system") != null);
        // On the reloaded page, card 1 has item id 9000 plus the server row id; a row id of 23,
        // for example, gives item 9023.
        assertEquals(9000 + ((Number) kept.get("id")).intValue(), next.getFeedAdapter().getCards().get(1).getItemId());
    }

    @Test
    public void aPhotoPostIsShrunkUploadedAndShownWithItsImage() throws Exception {
        BottomTabParentActivity home = home(0);
        FeedPagerFragment page = openFeed(home);
        waitUntil(() -> posts(page) == 20);
        home.getFeedFragment().getView().findViewById(R.id.fabPost).performClick();
        PostToSchool post = AppTestSupport.start(nextStarted(home));
        post.findViewById(R.id.btnPostAddPhoto).performClick();
        Intent chooser = nextStarted(post);
        // The gallery answers with a 2000x1500 photo.
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG bytes of the photo are served for the picked content URI whenever the screen
        // opens it.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A77");
        Shadows.shadowOf(post.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands the chooser result back as the gallery would, and the screen adds one photo
        // preview.
        Shadows.shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.llPostPhotos)).getChildCount());
        post.findViewById(R.id.btnPostSubmit).performClick();

        // Android runs the service that shrinks the photo before the upload.
        Intent shrink = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(DowngradeImageService.class, shrink).create().handleIntent();
        // The card switches to oType 33, the photo post type, once the shrunk photo has been
        // uploaded.
        waitUntil(() -> page.getFeedAdapter().getCards().get(1).getoType() == 33);
        List<Map<String, Object>> cards = server.table("feed_cards");
        Map<String, Object> kept = cards.get(cards.size() - 1);
        // A post made of a photo alone is stored with an empty story.
        assertEquals("", kept.get("story"));
        // The server got the photo shrunk to 1280 pixels on its longer side.
        byte[] upload = java.util.Base64.getDecoder().decode((String) server.table("post_images").get(0).get("bytes"));
        // The upload is decoded with javax.imageio on the test JVM, independently of the app's own
        // image code.
        java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new ByteArrayInputStream(upload));
        // 2000x1500 is scaled so its longer side is 1280: 1280/2000 = 0.64, and 1500 × 0.64 = 960.
        assertEquals(1280, uploaded.getWidth());
        assertEquals(960, uploaded.getHeight());

        FeedPagerFragment next = openFeed(home(0));
        waitUntil(() -> posts(next) == 20 && next.getFeedAdapter().getCards().get(1).getoType() == 33);
        RecyclerView list = next.getView().findViewById(R.id.rvFeed);
        NetworkImageView image = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivPostImage);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap keeps the 4:3 ratio, checked as 4 × height = 3 × width; for 1280x960
        // both sides equal 3840.
        assertEquals(4 * shown.getHeight(), 3 * shown.getWidth());
    }

    @Test
    public void anIncompleteProfileGetsSystemCardsThatOpenTheScreensToComplete() throws Exception {
        // Neha has no school, address or parents' details; her mobile number is verified.
        signIn("9898989898", "neha$789");
        BottomTabParentActivity home = home(0);
        FeedPagerFragment page = openFeed(home);
        RecyclerView list = page.getView().findViewById(R.id.rvFeed);
        // The system cards come after the feed has loaded, so the test waits on one of them.
        waitUntil(() -> row(list, "Add your address") != null);
        String shown = texts(list);
        assertTrue(shown.contains("Lost a blue water bottle near the lab."));
        assertTrue(shown.contains("Add your school to see your schoolmates' posts"));
        assertTrue(shown.contains("Add your parents' details"));
        // Her mobile number is already verified, so no verify card is shown.
        assertFalse(shown.contains("Verify your mobile number"));

        row(list, "Add your school").findViewById(R.id.profile_add_school_msg_label_tv).performClick();
        assertTrue(AppTestSupport.start(nextStarted(home)) instanceof AddYourSchoolActivity);
        row(list, "Add your address").findViewById(R.id.add_address_card_ll).performClick();
        assertTrue(AppTestSupport.start(nextStarted(home)) instanceof UpdateUserAddressActivity);
        row(list, "Add your parents' details").findViewById(R.id.parent_detail_card_msg_tv).performClick();
        Intent parents = nextStarted(home);
        // The parents card opens the profile editor with parentIntent set to
        // showParentDetailsFocus.
        assertEquals("showParentDetailsFocus", parents.getStringExtra("parentIntent"));
        assertTrue(AppTestSupport.start(parents) instanceof EditProfileActivity);
    }

    @Test
    public void theVerifyMobileCardSendsACodeRefusesAWrongOneAndTakesTheRightOne() throws Exception {
        // Dev's mobile number is not verified.
        signIn("dev.sharma@example.com", "dev@246");
        BottomTabParentActivity home = home(0);
        RecyclerView list = openFeed(home).getView().findViewById(R.id.rvFeed);
        waitUntil(() -> row(list, "Verify your mobile number") != null);
        row(list, "Verify your mobile number").findViewById(R.id.profile_verify_msg_label_tv).performClick();
        // The dialog appears once a code has been sent. server.otp then reads the code the server
        // issued for the number.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etVerifyCode) != null);
        Dialog verify = ShadowDialog.getLatestDialog();
        String otp = server.otp("9822200077");

        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText(otp + "9");
        verify.findViewById(R.id.btnVerifySubmit).performClick();
        TextView error = verify.findViewById(R.id.tvVerifyError);
        waitUntil(() -> error.getText().toString().equals("The code you entered is incorrect"));
        // The wrong code leaves is_mobile_verified at 0 for user 107.
        assertEquals(0, ((Number) profileOf(107).get("is_mobile_verified")).intValue());

        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText(otp);
        verify.findViewById(R.id.btnVerifySubmit).performClick();
        // The right code closes the dialog and removes the verify card from the list.
        waitUntil(() -> row(list, "Verify your mobile number") == null && !verify.isShowing());
        assertEquals(1, ((Number) profileOf(107).get("is_mobile_verified")).intValue());
    }

    /**
     * Works like CourseSubscriptionTest's profile, but goes through table so it throws no checked
     * exception, and compares ids as numbers.
     */
    private static Map<?, ?> profileOf(int userId) {
        for (Map<String, Object> user : table("users"))
            if (((Number) user.get("id")).intValue() == userId)
                return (Map<?, ?>) user.get("profile");
        throw new AssertionError("no user " + userId);
    }

    @Test
    public void anNcertCardOpensItsQuestionWithTheSolution() throws Exception {
        FeedPagerFragment page = openFeed(home(0));
        waitUntil(() -> posts(page) == 20);
        RecyclerView list = page.getView().findViewById(R.id.rvFeed);
        list.scrollBy(0, 100000);
        // The two pages hold 20 and 2 posts. The second scroll brings the last rows, among them
        // the NCERT card, into view.
        waitUntil(() -> posts(page) == 22);
        list.scrollBy(0, 100000);
        waitUntil(() -> row(list, "Asha Kumar viewed an NCERT solution") != null);
        View card = row(list, "Asha Kumar viewed an NCERT solution");
        assertTrue(texts(card).contains("1 solutions - View Solutions"));
        card.findViewById(R.id.tvMessageTitle).performClick();
        // The row's context is the home activity, and that activity starts the question screen.
        Intent opened = nextStarted((Activity) list.getContext());
        assertEquals(7001, opened.getIntExtra("questionId", 0));
        NcertActivity ncert = AppTestSupport.start(opened);
        // StudyContentTest.webText gives the text of the screen's web content, where the question
        // and solution are shown.
        waitUntil(() -> StudyContentTest.webText(ncert.getWindow().getDecorView()).contains("Chair and air are matter."));
        assertTrue(StudyContentTest.webText(ncert.getWindow().getDecorView()).contains("Solution to Q. 1"));
        // The chapter name is cut to its first 15 characters, "Matter in Our S", followed by
        // "...".
        assertEquals("Matter in Our S...", ncert.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theDashboardFeedShowsTheCardsWithPagesAndOpensAnNcertCard() throws Exception {
        FeedDashBoardActivity dashboard = Robolectric.buildActivity(FeedDashBoardActivity.class).setup().get();
        View screen = dashboard.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("Rohan Mehta viewed a textbook solution"));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Asha Kumar viewed an NCERT solution\nGreen Valley Public School\nMatter In Our Surroundings NCERT Solutions Page 3 Q.No. 1"));
        assertTrue(shown, shown.contains("1 solutions for Exemplar Matter"));
        // The dashboard feed leaves posts out.
        assertFalse("a post", shown.contains("Library opens at 8 from Monday."));

        ViewGroup cards = dashboard.findViewById(R.id.feed_scroll_childID);
        // Every child is checked, but only the matching card's question view is clicked.
        for (int i = 0; i < cards.getChildCount(); i++)
            if (texts(cards.getChildAt(i)).contains("Asha Kumar viewed"))
                cards.getChildAt(i).findViewById(R.id.questionViewID).performClick();
        // The click starts a screen for question 7001.
        assertEquals(7001, nextStarted(dashboard).getIntExtra("questionId", 0));
    }

    /** The dashboard feed's card whose texts hold the text, or null. */
    private static View dashboardCard(FeedDashBoardActivity dashboard, String text) {
        ViewGroup cards = dashboard.findViewById(R.id.feed_scroll_childID);
        for (int i = 0; i < cards.getChildCount(); i++)
            if (texts(cards.getChildAt(i)).contains(text))
                return cards.getChildAt(i);
        return null;
    }

    /** Opens the dashboard feed again (its cache drawn first, then the server's reply) and waits for the card to show the text. */
    private static void dashboardShows(String card, String text) {
        FeedDashBoardActivity dashboard = Robolectric.buildActivity(FeedDashBoardActivity.class).setup().get();
        waitUntil(() -> dashboardCard(dashboard, card) != null && texts(dashboardCard(dashboard, card)).contains(text));
    }

    @Test
    public void aLikeOfAnNcertCardOnTheDashboardFeedIsKeptAndCounted() throws Exception {
        FeedDashBoardActivity dashboard = Robolectric.buildActivity(FeedDashBoardActivity.class).setup().get();
        waitUntil(() -> dashboardCard(dashboard, "Asha Kumar viewed") != null);
        TextView likes = dashboardCard(dashboard, "Asha Kumar viewed").findViewById(R.id.questionLikeTextViewID);
        assertEquals("0", likes.getText().toString());
        // A tap while offline only tells so, and leaves the like to tap again.
        android.net.NetworkInfo wifi = network(null);
        likes.performClick();
        network(wifi);
        assertTrue(likes.isEnabled());
        likes.performClick();
        // Waits for the count to read 1 and the view to be visible again.
        waitUntil(() -> likes.getVisibility() == View.VISIBLE && likes.getText().toString().equals("1"));
        // Solution row 0 now lists only user 101 in likedBy.
        assertEquals(java.util.Collections.singletonList(101L), table("solutions").get(0).get("likedBy"));
        dashboardShows("Asha Kumar viewed", "View Solutions\n1\n");
    }

    @Test
    public void aQuestionCardOnTheDashboardFeedIsFollowedAndCounted() throws Exception {
        FeedDashBoardActivity dashboard = Robolectric.buildActivity(FeedDashBoardActivity.class).setup().get();
        waitUntil(() -> dashboardCard(dashboard, "Rohan Mehta asked a question") != null);
        View card = dashboardCard(dashboard, "Rohan Mehta asked a question");
        // Before the follow, the card shows Follow and a count of 1.
        assertTrue(texts(card), texts(card).contains("Why does the smell of hot food reach us from far away?\nAdd answer\nFollow\n1"));
        card.findViewById(R.id.followLayout).performClick();
        waitUntil(() -> texts(card).contains("Following\n2"));
        // The follow appends user 101 after the existing follower 103.
        assertEquals("[103, 101]", String.valueOf(table("ana_questions").get(0).get("followUpBy")));
        dashboardShows("Rohan Mehta asked a question", "Following\n2");
    }

    @Test
    public void theFeedScreenShowsEachPostsStory() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        waitUntil(() -> texts(feed.getWindow().getDecorView()).contains("Library opens at 8 from Monday."));
        // The post card shows its header, its age, its story and its like label, in that order.
        assertTrue(texts(feed.getWindow().getDecorView()).contains("Rohan Mehta posted in your school\n2 years ago\nLibrary opens at 8 from Monday.\nLike (0)"));
    }

    @Test
    public void theFeedScreenListsThePostsInTheServersOrder() throws Exception {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.rv);
        waitUntil(() -> list.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        // AppTestSupport.boundRow binds each adapter position, so rows outside the laid-out
        // children are read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            shown.append(texts(AppTestSupport.boundRow(list, i)));
        // Newest first, as the server sends them: tip 1 is the newest of the tips.
        Matcher tip = Pattern.compile("Revision tip (\\d+):").matcher(shown);
        StringBuilder tips = new StringBuilder();
        while (tip.find())
            tips.append(tip.group(1)).append(' ');
        assertEquals("1 2 3 4 5 6 7 ", tips.toString());
    }

    @Test
    public void closingACardDeletesOwnPostAndReportsAnothers() throws Exception {
        BottomTabParentActivity home = home(0);
        FeedPagerFragment page = openFeed(home);
        RecyclerView list = page.getView().findViewById(R.id.rvFeed);
        waitUntil(() -> row(list, "Our class won the quiz today!") != null);

        row(list, "Our class won the quiz today!").findViewById(R.id.ivCardClose).performClick();
        // Closing the student's own post asks for confirmation; yes deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The post leaves both the list and the server's stories, so the delete removes the server
        // row.
        waitUntil(() -> row(list, "Our class won the quiz today!") == null && !stories().contains("Our class won the quiz today!"));

        row(list, "Library opens at 8 from Monday.").findViewById(R.id.ivCardClose).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // The first reason in the report dialog names the owner of the post.
        assertEquals("I don't want to see posts from Rohan Mehta", ((RadioButton) report.findViewById(R.id.radioButton1)).getText().toString());
        report.findViewById(R.id.submit_Btn).performClick();
        // Submitting with no reason chosen is refused with a toast.
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        ((RadioButton) report.findViewById(R.id.radioButton5)).setChecked(true);
        report.findViewById(R.id.submit_Btn).performClick();
        waitUntil(() -> row(list, "Library opens at 8 from Monday.") == null && table("feed_reports").size() == 1);
        // The reason 5 and the reported owner 102 are stored as strings.
        assertEquals("5", table("feed_reports").get(0).get("reasonId"));
        assertEquals("102", table("feed_reports").get(0).get("reportedUserId"));
        // Not deleted for its owner, only hidden from the one who reported it.
        waitUntil(() -> stories().contains("Library opens at 8 from Monday.") && hiddenFor(9002).contains(101L));
    }

    @Test
    public void aCardSharedWithAFriendIsCountedOnIt() throws Exception {
        BottomTabParentActivity home = home(0);
        FeedPagerFragment page = openFeed(home);
        RecyclerView list = page.getView().findViewById(R.id.rvFeed);
        waitUntil(() -> row(list, "Our class won the quiz today!") != null);
        row(list, "Our class won the quiz today!").findViewById(R.id.tvCardShare).performClick();
        FeedShareWithMNFriendsActivity share = AppTestSupport.start(nextStarted(home));
        View shareScreen = share.getWindow().getDecorView();
        waitUntil(() -> texts(shareScreen).contains("Rohan Mehta") && texts(shareScreen).contains("Kiran"));
        share.findViewById(R.id.Share_with_Selected_btn).performClick();
        // Sharing with nobody selected is refused with a toast.
        assertEquals("Please select at least one contact", ShadowToast.getTextOfLatestToast());

        GridView friends = share.findViewById(R.id.feed_gridView);
        // Selects the one friend tile that matches; any other tiles stay unselected.
        for (int i = 0; i < friends.getChildCount(); i++)
            if (texts(friends.getChildAt(i)).contains("Rohan Mehta"))
                friends.getChildAt(i).performClick();
        share.findViewById(R.id.Share_with_Selected_btn).performClick();
        waitUntil(() -> share.isFinishing());
        assertEquals("Shared with your friend successfully", ShadowToast.getTextOfLatestToast());
        // Only friend 102 was selected, so only 102 is stored.
        assertEquals(java.util.Collections.singletonList(102L), table("feed_shares").get(0).get("friendIds"));
        // The card's share count goes up to 1.
        waitUntil(() -> texts(row(list, "Our class won the quiz today!")).contains("Share (1)"));
    }

    @Test
    public void shareWithAllSendsTheCardToEveryFriendEvenWithOneSelected() throws Exception {
        BottomTabParentActivity home = home(0);
        RecyclerView list = openFeed(home).getView().findViewById(R.id.rvFeed);
        waitUntil(() -> row(list, "Our class won the quiz today!") != null);
        row(list, "Our class won the quiz today!").findViewById(R.id.tvCardShare).performClick();
        FeedShareWithMNFriendsActivity share = AppTestSupport.start(nextStarted(home));
        waitUntil(() -> texts(share.getWindow().getDecorView()).contains("Kiran"));
        GridView friends = share.findViewById(R.id.feed_gridView);
        for (int i = 0; i < friends.getChildCount(); i++)
            if (texts(friends.getChildAt(i)).contains("Rohan Mehta"))
                friends.getChildAt(i).performClick();
        // Share with all ignores the selection and sends the card to both friends, 102 and 104.
        share.findViewById(R.id.Share_with_all_btn).performClick();
        waitUntil(() -> share.isFinishing());
        assertEquals(java.util.Arrays.asList(102L, 104L), table("feed_shares").get(0).get("friendIds"));
    }

    /**
     * Rethrows checked exceptions as AssertionError so lambdas and helpers can read tables
     * directly.
     */
    private static List<Map<String, Object>> table(String name) {
        try {
            return server.table(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins every card's story with one per line; a card without a story adds "null".
     */
    private static String stories() {
        StringBuilder all = new StringBuilder();
        for (Map<String, Object> card : table("feed_cards"))
            all.append(card.get("story")).append('\n');
        return all.toString();
    }

    private static List<?> hiddenFor(int itemId) {
        for (Map<String, Object> card : table("feed_cards"))
            if (((Number) card.get("itemId")).intValue() == itemId)
                return card.get("hiddenFor") == null ? java.util.Collections.emptyList() : (List<?>) card.get("hiddenFor");
        // Reached only when no card has this itemId.
        throw new AssertionError("no card " + itemId);
    }
}
