/*
 * Robolectric tests drive the app's subscription and device-offer screens end to end against a
 * server rule whose tables are seeded beforehand and read back afterwards. The first test seeds
 * two purchases and runs the loading screen shown after sign-in so the purchases sync. It then
 * follows a deep link to the subscriptions list, the upgrade options and the product page,
 * checking the intent extras passed at each hop. The other two tests set the device's manufacturer
 * and Android ID so the offer screen opens, then accept or decline the offer and check the coupon
 * and profile status the server keeps. The server and the static manufacturer field are shared by
 * every test, so both are put back after each one.
 */
package com.quavodor.school.modules.dashboard;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.webengage.DeepLinkActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.UpgradeCourseActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.nuu_mobile.controller.NUUOfferActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServerRule;

/**
 * The 3000dp-high screen gives each list room to lay out its rows as children, which the tests
 * then reach by getChildAt index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CourseSubscriptionTest {

    /**
     * A single static server serves the whole class, so its tables outlive each test and must be
     * reset in reseed.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @After
    public void reseed() throws Exception {
        // offerOnNuuPhone overwrites the static Build.MANUFACTURER, which would otherwise carry
        // into later tests in the same runtime. This sets it back to a manufacturer that does not
        // trigger the offer.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
        // Drops whatever a test inserted or changed, so the next test starts from the seeded
        // tables.
        server.reset();
    }

    @Test
    public void aSubscriptionOpensItsUpgradesAndTheChosenProductsPage() throws Exception {
        signIn();
        // These are two earlier purchases for user 101: product 13 with order 71, and product 15
        // with order 72. The list below shows one row per purchase, and the second row must hand
        // on 15 and 72.
        bought(13, 71);
        bought(15, 72);
        // the purchased products are loaded after sign-in, as the app does
        nextStarted(Robolectric.buildActivity(NewPostAuthActivity.class).setup().get());

        // The page parameter of the deep link routes DeepLinkActivity to the subscriptions screen.
        // start builds that screen from the intent nextStarted returns.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quavodor://product?page=Profile_Upgrade_Subscription"));
        ViewSubscriptionActivity subscriptions = start(nextStarted(
                Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get()));
        RecyclerView list = subscriptions.findViewById(R.id.rvSubscriptions);
        // The rows are bound only after the server replies, so the test waits for both before it
        // reads them.
        waitUntil(() -> list.getChildCount() == 2);
        // texts yields each shown text followed by a newline, in layout order. This single string
        // therefore checks both names and both buttons, in order.
        assertEquals("Science Olympiad\nUpgrade\nTest Generator\nUpgrade\n", texts(list));

        // Child 1 is the second purchase, so the upgrade screen must receive product 15 and order
        // 72 rather than 13 and 71.
        list.getChildAt(1).findViewById(R.id.btnUpgradeSubscription).performClick();
        Intent upgrade = nextStarted(subscriptions);
        assertEquals(15, upgrade.getIntExtra("clickedProductId", 0));
        assertEquals(72, upgrade.getIntExtra("pbmId", 0));
        UpgradeCourseActivity options = start(upgrade);
        RecyclerView rows = options.findViewById(R.id.rvUpgradeOptions);
        waitUntil(() -> rows.getChildCount() == 1);
        // On the server, product 15 has exactly one upgrade option.
        assertEquals("Printed Test Pack\n", texts(rows.getChildAt(0).findViewById(R.id.tvUpgradeProductName)));
        rows.getChildAt(0).findViewById(R.id.btnUpgrade).performClick();
        Intent product = nextStarted(options);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product page gets the target product 16 together with the product being upgraded
        // from, 15.
        assertEquals(16, product.getIntExtra("productId", 0));
        assertEquals(15, product.getIntExtra("upgradeFromProductId", 0));

        // a product that the server does not know has nothing to upgrade to
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), UpgradeCourseActivity.class).putExtra("clickedProductId", 99);
        // Product 99 has no server record. The screen is built directly rather than from the list,
        // and it must show its empty message instead of rows.
        UpgradeCourseActivity none = Robolectric.buildActivity(UpgradeCourseActivity.class, unknown).setup().get();
        TextView empty = none.findViewById(R.id.tvUpgradeEmpty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No Products To Upgrade", empty.getText().toString());
    }

    @Test
    public void onAnNuuPhoneTheOfferIsActivatedAndItsCouponKept() throws Exception {
        NUUOfferActivity offer = offerOnNuuPhone();
        TextView message = offer.findViewById(R.id.tvNuuOfferMessage);
        // The offer text appears only after the server has reported the offer for this user.
        waitUntil(() -> message.getText().toString().equals("Activate your coupon and get Rs 100 off on your purchase in the app."));

        // The first tap activates the offer, and the server assigns a coupon code to the user and
        // the device.
        offer.findViewById(R.id.btnNuuOfferAction).performClick();
        TextView code = offer.findViewById(R.id.tvNuuCouponCode);
        waitUntil(() -> "NUU100-K7Q2".equals(code.getText().toString()));
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Your coupon of Rs 100 OFF is valid till "));
        // The first coupon row goes to user 101 with the device's Android ID, and the profile
        // stores status 1. The second row must stay with someone else, so only one coupon is
        // handed out.
        Map<String, Object> coupon = server.table("nuu_coupons").get(0);
        assertEquals("101", coupon.get("userId"));
        assertEquals("nuu-phone-1", coupon.get("deviceId"));
        assertEquals("1", String.valueOf(profile(101).get("nuu_offer_status")));
        assertFalse(String.valueOf(server.table("nuu_coupons").get(1).get("userId")).equals("101"));

        // A second tap on the same button no longer activates anything; it moves on to the home
        // screen.
        offer.findViewById(R.id.btnNuuOfferAction).performClick();
        Intent next = nextStarted(offer);
        assertEquals(BottomTabParentActivity.class.getName(), next.getComponent().getClassName());

        // The study tab shows the kept coupon; its card opens the purchase page.
        BottomTabParentActivity home = start(next);
        // Position 4 of the bottom bar is the study tab.
        home.getBottomNavTab().getViewAtPosition(4).performClick();
        // Waits for the dashboard fragment, its list and a card container in row 1, which is the
        // row that shows the coupon.
        waitUntil(() -> home.getDashboardFragment() != null && home.findViewById(R.id.rvDashboard) != null
                && ((RecyclerView) home.findViewById(R.id.rvDashboard)).getChildCount() > 1
                && ((RecyclerView) home.findViewById(R.id.rvDashboard)).getChildAt(1).findViewById(R.id.relContainer) != null);
        View card = ((RecyclerView) home.findViewById(R.id.rvDashboard)).getChildAt(1);
        // Takes the date from the end of the offer message, so the card is checked against the
        // same date without computing one here. For example, "... valid till D." yields D.
        String till = message.getText().toString().replaceAll(".* valid till (.*)\\.$", "$1");
        assertTrue(texts(card), texts(card).contains("Rs 100 OFF\nNUU100-K7Q2\nValid till " + till + " only"));
        card.findViewById(R.id.relContainer).performClick();
        Intent purchase = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, purchase.getAction());
        // The card opens a browser view of the purchase page rather than an activity of the app.
        assertTrue(purchase.getDataString(), purchase.getDataString().startsWith("http://www.purchase-site.example/products/purchase"));
    }

    @Test
    public void notNowDeclinesTheOfferForGood() throws Exception {
        NUUOfferActivity offer = offerOnNuuPhone();
        // Waiting for the action button makes sure the offer check has finished before the skip is
        // tapped.
        waitUntil(() -> offer.findViewById(R.id.btnNuuOfferAction).getVisibility() == View.VISIBLE);
        offer.findViewById(R.id.tvNuuOfferSkip).performClick();
        assertEquals(BottomTabParentActivity.class.getName(), nextStarted(offer).getComponent().getClassName());
        // A decline stores status 2, where an accepted offer stores 1.
        assertEquals("2", String.valueOf(profile(101).get("nuu_offer_status")));

        // asked again, the server says the offer is gone: the screen moves on by itself
        NUUOfferActivity again = Robolectric.buildActivity(NUUOfferActivity.class).setup().get();
        // With status 2 on the server, the reopened screen starts the home screen without any tap.
        assertEquals(BottomTabParentActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The decline assigned no coupon to any user.
        assertTrue(server.table("nuu_coupons").stream().noneMatch(c -> c.get("userId") != null));
    }

    /** Signs in on an NUU phone; the app's loading screen hands on to the offer. */
    private static NUUOfferActivity offerOnNuuPhone() throws Exception {
        // The manufacturer and Android ID must be set before sign-in, because the loading screen
        // decides whether to open the offer. reseed restores the manufacturer afterwards.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "NUU");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "nuu-phone-1");
        signIn();
        // The loading screen shown after sign-in starts the offer screen, which start builds and
        // returns.
        return start(nextStarted(Robolectric.buildActivity(NewPostAuthActivity.class).setup().get()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> profile(int userId) throws Exception {
        // Comparing through String.valueOf matches the id whatever number or string type the table
        // stores it as.
        for (Map<String, Object> user : server.table("users"))
            if (String.valueOf(user.get("id")).equals(String.valueOf(userId)))
                return (Map<String, Object>) user.get("profile");
        // A missing user fails the test here instead of returning null to the caller.
        throw new AssertionError("no user " + userId);
    }

    /** Test only: the server's record of a product that the student bought earlier. */
    private static void bought(int productId, int orderId) throws Exception {
        // A LinkedHashMap keeps the columns in the order they are put.
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("userId", 101);
        purchase.put("productId", productId);
        purchase.put("orderId", orderId);
        purchase.put("endDateTimeStamp", 0);
        server.insert("purchases", purchase);
    }
}
