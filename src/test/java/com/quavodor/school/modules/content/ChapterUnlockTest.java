package com.quavodor.school.modules.content;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.reply;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static com.quavodor.school.modules.content.StudyContentTest.loadSubjects;
import static com.quavodor.school.modules.content.StudyContentTest.openChapter;
import static com.quavodor.school.modules.content.StudyContentTest.webText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** A locked chapter: its free unlock, the refusal when none is left, and its purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChapterUnlockTest {

    /**
     * A single server instance serves all tests in the class and is reset before each one.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInAndLoadSubjects() throws Exception {
        server.reset();
        signIn();
        loadSubjects();
    }

    /** The dashboard's request for the free unlocks left (course 21 has one). */
    private static void fetchUnlockCount() {
        // Setting -1 first acts as a sentinel. The assertion below can only pass if the reply
        // wrote a new count; a count left over from an earlier step would not satisfy it.
        SharedPrefUtils.setChapterUnlockCount(-1);
        reply(listener -> new ContentManager(new ContentParser(), listener).getChapterUnlockCount("UNLOCK_CHAPTER_COUNT_TAG"));
        assertTrue(SharedPrefUtils.getChapterUnlockCount() != -1);
    }

    @Test
    public void aFreeUnlockOpensTheLockedChapterAndUsesTheLastOne() throws Exception {
        fetchUnlockCount();
        assertEquals(1, SharedPrefUtils.getChapterUnlockCount());
        ChapterFeaturesActivity chapter = openChapter("Science", "Atoms and Molecules");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("This chapter is locked. You can unlock 1 more chapter for free."));
        // While the chapter is locked, its web content stays empty.
        assertEquals("", webText(root));

        // The unlock finishes this screen and restarts it with hasAccess 1. The server records
        // chapter 403, read back as 403L because the table holds longs, and the local count drops
        // from 1 to 0.
        chapter.findViewById(R.id.btn_paid_content_action).performClick();
        Intent reopened = nextStarted(chapter);
        assertEquals(1, reopened.getIntExtra("hasAccess", 0));
        assertTrue(chapter.isFinishing());
        List<Map<String, Object>> unlocks = server.table("chapter_unlocks");
        assertEquals(1, unlocks.size());
        assertEquals(403L, unlocks.get(0).get("chapterId"));
        assertEquals(0, SharedPrefUtils.getChapterUnlockCount());

        ChapterFeaturesActivity unlocked = start(reopened);
        View content = unlocked.findViewById(android.R.id.content);
        waitUntil(() -> webText(content).contains("Laws of Chemical Combination"));
        // Fetching the count again confirms that the server's count is also 0, not just the stored
        // preference.
        fetchUnlockCount();
        assertEquals(0, SharedPrefUtils.getChapterUnlockCount());
    }

    @Test
    public void withNoFreeUnlockLeftTheServerRefusesAndTheChapterStaysPaidOnly() throws Exception {
        fetchUnlockCount();
        // Spends the course's single free unlock on chapter 412. The server then has none left,
        // while the screen still believes one remains.
        reply(listener -> new ContentManager(new ContentParser(), listener).unlockChapter("UNLOCK_CHAPTER_TAG", "5", "32", "412"));
        SharedPrefUtils.setChapterUnlockCount(1); // the count the dashboard fetched before that unlock

        ChapterFeaturesActivity chapter = openChapter("Science", "Atoms and Molecules");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("You can unlock 1 more chapter for free."));
        // With a stale count of 1, the screen still offers the free unlock. The server refuses it,
        // so the screen shows a toast, falls back to the paid-only message and corrects the stored
        // count to 0. No new unlock row is written, and no activity is started.
        chapter.findViewById(R.id.btn_paid_content_action).performClick();
        waitUntil(() -> "This chapter could not be unlocked.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(texts(root).contains("This content can be accessed only by Paid members."));
        assertEquals(0, SharedPrefUtils.getChapterUnlockCount());
        assertEquals(1, server.table("chapter_unlocks").size());
        assertEquals(412L, server.table("chapter_unlocks").get(0).get("chapterId"));
        assertTrue(shadowOf(chapter).getNextStartedActivity() == null);
    }

    @Test
    public void aLockedChapterOffersItsPurchaseAndTheUnpaidOrderLeavesItLocked() throws Exception {
        boolean[] synced = new boolean[1];
        // Products are synced first so the locked screen has a price to show. The callback sets a
        // flag in a one-element array, and the test waits on that flag.
        new PurchaseManager().syncAllMicroProducts(() -> synced[0] = true);
        waitUntil(() -> synced[0]);
        ChapterFeaturesActivity chapter = openChapter("Science", "Atoms and Molecules");
        View root = chapter.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("Atoms and Molecules\n") && texts(root).contains("@JUST "));
        // Passing texts(root) as the assertion message prints what the screen showed if the price
        // text is missing.
        assertTrue(texts(root), texts(root).contains("49/- \n for a month"));

        chapter.findViewById(R.id.btnPayNow).performClick();
        // Idling the main looper commits the fragment transaction, so the bottom sheet can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ShowPaymentOptionBottomSheet sheet = (ShowPaymentOptionBottomSheet) chapter.getSupportFragmentManager()
                .findFragmentByTag(ShowPaymentOptionBottomSheet.class.getSimpleName());
        assertTrue(texts(sheet.getView()).contains("Single Chapter - ₹49"));
        sheet.getView().findViewById(R.id.tvPayWithRazorpay).performClick();
        Intent orderIntent = nextStarted(chapter);
        // The order screen must receive chapter 403 under the extra "chapter1d".
        assertEquals("403", orderIntent.getStringExtra("chapter1d"));
        CreateOrderActivity order = start(orderIntent);
        // No payment completes in the test, so CreateOrderActivity ends on a dialog saying so.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("No payment was made.")));

        // Exactly one order exists, for product 11 and chapter 403, still in "created" status. No
        // purchase or unlock was recorded, and neither screen finished.
        List<Map<String, Object>> orders = server.table("orders");
        assertEquals(1, orders.size());
        assertEquals("11", orders.get(0).get("productId"));
        assertEquals("403", orders.get(0).get("chapter1d"));
        assertEquals("created", orders.get(0).get("status"));
        assertTrue(server.table("purchases").isEmpty());
        assertTrue(server.table("chapter_unlocks").isEmpty());
        assertTrue(!order.isFinishing() && !chapter.isFinishing());
    }
}
