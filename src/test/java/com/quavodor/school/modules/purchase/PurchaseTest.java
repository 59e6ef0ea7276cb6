/*
 * Runs the purchase flow against the tables of the server rule: the product list, the product
 * page, the payment option sheet, CreateOrderActivity and what it writes to the server. A @Before
 * method resets the server and signs in, so each test begins from the reset state. buyByCard is
 * the shared path: it opens the list, taps a row, taps Buy Now, picks card payment on the sheet
 * and returns the order activity that was started. Tests then inspect dialogs, toasts, result
 * codes and the orders, purchases and purchase_addresses tables. One test swaps in PaidCheckout so
 * that a payment is captured and verified.
 */
package com.quavodor.school.modules.purchase;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.olympiad.Controller.OlympiadActivity;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;
import com.quavodor.school.modules.purchase.controller.MicroProductListActivity;
import com.quavodor.school.modules.purchase.controller.PaymentWebViewActivity;
import com.quavodor.school.modules.purchase.controller.ProductDetailActivity;
import com.quavodor.school.modules.purchase.controller.ShipmentAddressActivity;
import com.quavodor.school.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The rule is shared by every test. signInAfresh resets it before each one, so the orders
     * table holds only what the current test creates, which onlyOrder relies on.
     */
    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Before
    public void signInAfresh() throws Exception {
        server.reset();
        signIn();
    }

    /** From the product list to the product's page, "Buy Now", card payment: the server's order. */
    private CreateOrderActivity buyAskAndAnswerByCard() throws Exception {
        // The expected row text holds the product name and two prices, each on its own line. The
        // sheet text pairs the name with the lower price.
        return buyByCard(0, "Ask and Answer Plus\n₹299/month\n₹199/month", "Ask and Answer Plus - ₹199/month");
    }

    /**
     * row is the list position to tap, and it must be laid out: the wait needs more than row
     * children as well as five products in the adapter. rowText must appear in that row's text and
     * sheetText in the payment sheet's text.
     */
    private CreateOrderActivity buyByCard(int row, String rowText, String sheetText) throws Exception {
        MicroProductListActivity list = Robolectric.buildActivity(MicroProductListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MicroProductListActivity.class)).setup().get();
        RecyclerView products = list.findViewById(R.id.rclvSubscription);
        waitUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 5 && products.getChildCount() > row);
        assertTrue(texts(products), texts(products.getChildAt(row)).contains(rowText));
        // None of the five listed products may have text containing Single Chapter.
        assertFalse(texts(products).contains("Single Chapter"));
        // The click goes to the card_view inside the row, not to the row view itself.
        products.getChildAt(row).findViewById(R.id.card_view).performClick();

        ProductDetailActivity detail = start(nextStarted(list));
        detail.findViewById(R.id.btnSubscribe).performClick();
        // Buy Now shows the bottom sheet through a fragment transaction. Idling the main looper
        // lets it commit, so findFragmentByTag can find the sheet by its class's simple name.
        shadowOf(Looper.getMainLooper()).idle();
        ShowPaymentOptionBottomSheet sheet = (ShowPaymentOptionBottomSheet) detail.getSupportFragmentManager()
                .findFragmentByTag(ShowPaymentOptionBottomSheet.class.getSimpleName());
        assertTrue(texts(sheet.getView()).contains(sheetText));
        sheet.getView().findViewById(R.id.tvPayWithRazorpay).performClick();
        // From here the order activity works with the server on its own, so callers wait on
        // dialogs, results or finishing.
        return start(nextStarted(detail));
    }

    /**
     * Fails unless exactly one order exists, then returns it. Each test that calls it creates a
     * single order.
     */
    private static Map<String, Object> onlyOrder() throws Exception {
        List<Map<String, Object>> orders = server.table("orders");
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    @Test
    public void anOrderReachesTheServerAndEndsUnpaidSoTheProductStaysLocked() throws Exception {
        // Without the PaidCheckout shadow, the checkout ends in a dialog saying the service could
        // not be reached. The order it sent stays created.
        CreateOrderActivity order = buyAskAndAnswerByCard();
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("The payment service could not be reached. No payment was made.")));

        Map<String, Object> stored = onlyOrder();
        assertEquals("12", stored.get("productId"));
        assertEquals("101", stored.get("userId"));
        // The amount is compared as the Long 199L, while the ids are compared as strings, so each
        // stored value must have that exact type.
        assertEquals(199L, stored.get("amount"));
        assertEquals("created", stored.get("status"));
        assertEquals("12 Lake Road, Koramangala", server.table("purchase_addresses").get(0).get("address"));
        assertTrue(server.table("purchases").isEmpty());
        // The app's own copy of product 12 must still report isPurchased 0 after the failed
        // payment, matching the empty purchases table.
        assertEquals(0, new PurchaseManager().getMicroProductById(12).getIsPurchased());
        // The order activity stays open behind the dialog rather than finishing.
        assertFalse(order.isFinishing());
    }

    @Test
    public void aProfileWithoutAnyAddressIsRefusedBeforeAnOrderIsMade() throws Exception {
        // Blanks every address field the profile holds: school and home address, city, state and
        // country. With all of them empty, the order screen shows a toast and sends no order.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        profile.setSchoolAddress("");
        profile.setAddress("");
        profile.setSchoolCityName("");
        profile.setSchoolStateName("");
        profile.setSchoolCountryName("");
        buyAskAndAnswerByCard();
        // Polled until that toast is the latest one. The empty orders table afterwards shows
        // nothing reached the server.
        waitUntil(() -> "Please add your address to your profile".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.table("orders").isEmpty());
    }

    @Test
    public void theOlympiadListShowsOnlyOlympiadProducts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicroProductListActivity.class);
        // isOlympiadProductOnly narrows the same list activity to two products, both laid out, and
        // leaves Ask and Answer Plus out.
        intent.putExtra("isOlympiadProductOnly", true);
        MicroProductListActivity list = Robolectric.buildActivity(MicroProductListActivity.class, intent).setup().get();
        RecyclerView products = list.findViewById(R.id.rclvSubscription);
        waitUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 2 && products.getChildCount() == 2);
        String shown = texts(products);
        assertTrue(shown, shown.contains("Science Olympiad") && shown.contains("Maths Olympiad"));
        assertFalse(shown.contains("Ask and Answer Plus"));
    }

    @Test
    @Config(shadows = PaidCheckout.class)
    public void aPaymentThatTheServiceCapturedIsVerifiedAndUnlocksTheProduct() throws Exception {
        CreateOrderActivity order = buyAskAndAnswerByCard();
        // The order activity finishes once the captured payment is verified. Its result code
        // reports success, the order turns paid, and a purchase row for product 12 appears.
        waitUntil(order::isFinishing);
        assertEquals(CreateOrderActivity.RESULT_CODE_PAYMENT_SUCCESS, shadowOf((Activity) order).getResultCode());
        assertEquals("paid", onlyOrder().get("status"));
        assertEquals("12", server.table("purchases").get(0).get("productId"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void aShippedProductAsksForTheDeliveryAddressBeforeItsOrder() throws Exception {
        CreateOrderActivity order = buyByCard(4, "Printed Test Pack", "Printed Test Pack - ₹299");
        // For this product the order activity first starts ShipmentAddressActivity for a result,
        // before any order is sent.
        ShipmentAddressActivity shipment = start(nextStarted(order));
        EditText pinCode = shipment.findViewById(R.id.etShipmentPinCode);
        assertEquals("21 Lake View Apartments", ((EditText) shipment.findViewById(R.id.etShipmentAddress)).getText().toString());
        // A four-digit pin is refused with an error on the field, and no address is saved. The
        // six-digit pin that follows passes.
        pinCode.setText("5600");
        shipment.findViewById(R.id.btnSaveShipmentAddress).performClick();
        assertEquals("Enter a 6 digit pin code", String.valueOf(pinCode.getError()));
        assertTrue(server.table("purchase_addresses").isEmpty());

        pinCode.setText("560034");
        shipment.findViewById(R.id.btnSaveShipmentAddress).performClick();
        waitUntil(shipment::isFinishing);
        Intent result = shadowOf(shipment).getResultIntent();
        Map<String, Object> address = server.table("purchase_addresses").get(0);
        // The result's addressId is the id the server gave the saved address. String.valueOf makes
        // the comparison independent of how that id is stored.
        assertEquals(String.valueOf(address.get("id")), result.getStringExtra("addressId"));
        assertEquals("560034", address.get("pinCode"));
        // The saved address text combines more profile fields than the street line, joined by
        // commas.
        assertTrue(String.valueOf(address.get("address")).contains("9876543210, 21 Lake View Apartments, Bengaluru"));

        // Robolectric does not pass results between activities by itself, so the shipment result
        // is handed to the order activity against the intent it started for a result. The order
        // then goes on and ends in the no-payment dialog.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("No payment was made.")));
        Map<String, Object> stored = onlyOrder();
        assertEquals("16", stored.get("productId"));
        // The stored order carries the address id that the shipment screen returned.
        assertEquals(result.getStringExtra("addressId"), stored.get("addressId"));
        assertEquals("created", stored.get("status"));
        assertTrue(server.table("purchases").isEmpty());
    }

    @Test
    public void anOlympiadIsOfferedUntilBoughtAndItsPaytmPageMakesNoPayment() throws Exception {
        // The Olympiad screen offers the product with its price and Buy Now, and shows a second
        // price as well.
        OlympiadActivity olympiad = Robolectric.buildActivity(OlympiadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OlympiadActivity.class)).setup().get();
        View root = olympiad.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("Maths Olympiad\n₹449\nBuy Now"));
        assertTrue(texts(root).contains("₹599"));
        olympiad.findViewById(R.id.tvBtnSubscribe).performClick();
        // Idling again lets the sheet's fragment transaction commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ShowPaymentOptionBottomSheet sheet = (ShowPaymentOptionBottomSheet) olympiad.getSupportFragmentManager()
                .findFragmentByTag(ShowPaymentOptionBottomSheet.class.getSimpleName());
        assertTrue(texts(sheet.getView()).contains("Maths Olympiad - ₹449\nPay with Paytm\nPay by card, UPI or net banking\n"));
        // This payment option does not go through Checkout. It starts the order activity with
        // productId 14, which in turn starts PaymentWebViewActivity.
        sheet.getView().findViewById(R.id.tvPayWithPaytm).performClick();

        Intent orderIntent = nextStarted(olympiad);
        assertEquals(14, orderIntent.getIntExtra("productId", 0));
        CreateOrderActivity order = start(orderIntent);
        Intent pageIntent = nextStarted(order);
        PaymentWebViewActivity page = start(pageIntent);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.shop.example/products/paytm_purchase?productId=14&userId=101"));
        // When the page opens, no order exists yet. The order is stored only when the page's URL
        // itself is fetched below.
        assertTrue(server.table("orders").isEmpty());

        // what the web view shows: the page keeps the order and says that no payment was made
        String shown;
        // Fetching the URL directly stands in for the web view, since Robolectric's WebView does
        // not load pages. The fetch makes the server store the order as created, with its gateway
        // recorded.
        try (InputStream in = new URL(url).openStream()) {
            shown = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(shown, shown.contains("no payment was made"));
        // The page text must not contain paymentStatus, so it reports no payment result.
        assertFalse(shown.contains("paymentStatus"));
        Map<String, Object> stored = onlyOrder();
        assertEquals("14", stored.get("productId"));
        assertEquals("PAYTM", stored.get("gateway"));
        assertEquals("created", stored.get("status"));

        // Going back closes the payment page, and its result code is handed to the order activity.
        // The order activity then finishes with RESULT_CODE_PAYMENT_CANCELLED, no purchase is
        // written, and hasOlympiadProduct stays false.
        page.onBackPressed();
        shadowOf(order).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        assertTrue(order.isFinishing());
        assertEquals(CreateOrderActivity.RESULT_CODE_PAYMENT_CANCELLED, shadowOf((Activity) order).getResultCode());
        assertTrue(server.table("purchases").isEmpty());
        assertFalse(new PurchaseManager().hasOlympiadProduct());
    }

    /** Test only: a payment service that captures the payment (records it with the server) and says so. */
    @Implements(Checkout.class)
    public static class PaidCheckout {

        /**
         * Replaces Checkout.open: instead of showing a payment screen, it writes a captured
         * payment into gateway_payments and reports success. The payment carries the
         * orderPaymentId from the options' notes. The amount option is in the currency's smallest
         * unit and is divided by 100 with integer division, so "19900" is stored as 199 and
         * "19950" would be too.
         */
        @Implementation
        protected void open(final Activity activity, JSONObject options) throws Exception {
            Map<String, Object> payment = new LinkedHashMap<>();
            payment.put("id", "pay_test_1");
            payment.put("orderPaymentId", options.getJSONObject("notes").getString("orderPaymentId"));
            payment.put("amount", Long.parseLong(options.getString("amount")) / 100);
            payment.put("status", "captured");
            // StandInServer is loaded through the system class loader and called by reflection, to
            // reach the instance held outside Robolectric's own class loader. A plain reference
            // from here could resolve to a separate copy of the class.
            Class<?> type = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
            Field shared = type.getDeclaredField("shared");
            shared.setAccessible(true);
            Object store = type.getMethod("store").invoke(shared.get(null));
            store.getClass().getMethod("insert", String.class, Map.class).invoke(store, "gateway_payments", payment);
            // The success callback is posted to the main looper instead of called inline, so it
            // runs after open returns. The activity must implement PaymentResultListener or the
            // cast fails.
            new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity).onPaymentSuccess("pay_test_1"));
        }
    }
}
