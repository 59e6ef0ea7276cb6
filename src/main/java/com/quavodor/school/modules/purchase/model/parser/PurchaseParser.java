/*
 * Turns a purchase API reply into an AppData result chosen by the request tag, and for product
 * replies writes the parsed products to the MicroProduct table through a new PurchaseManager
 * before returning them. parseApiResponse first picks the result class from the tag (OrderResponse
 * for an order, NUUData for the phone offer, plain AppData otherwise). It returns early with the
 * error code and message when the status is not 1, and otherwise hands the "data" part to a helper
 * for that tag. A missing required field throws JSONException out to the caller.
 */
package com.quavodor.school.modules.purchase.model.parser;

import com.google.gson.Gson;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.OrderResponse;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the purchase API replies picked by request tag. Replies are {"status": 1, "data": ...}
 * or {"status": 0, "error": {"code": .., "message": ..}}. Products are stored while parsing.
 */
public class PurchaseParser implements ApiParser {

    /**
     * Used when the reply has no error object, or its error object has no message.
     */
    private static final String DEFAULT_ERROR = "Sorry! Something went wrong. Please try again later.";

    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        JSONObject response = new JSONObject(jsonString);
        // The result class is picked before the status check, so a failed order or offer request
        // still returns the type that the success branches cast to.
        AppData appData = "CREATE_PURCHASE_ORDER".equals(tag) ? new OrderResponse()
                : "CHECK_NUU_OFFER".equals(tag) || "ACTIVATE_NUU_OFFER".equals(tag) ? new NUUData() : new AppData();
        // A missing status reads as 0, so a reply without one takes the error path.
        if (response.optInt("status") != 1) {
            JSONObject error = response.optJSONObject("error");
            // The error code is 0 when there is no error object.
            appData.setErrorCode(error != null ? error.optInt("code") : 0);
            appData.setErrorMessage(error != null ? error.optString("message", DEFAULT_ERROR) : DEFAULT_ERROR);
            return appData;
        }
        // A tag not listed here returns the result with no data set; a null tag makes this switch
        // throw a NullPointerException.
        switch (tag) {
            case "GET_ALL_MICRO_PRODUCTS": {
                List<MicroProduct> products = parseProducts(response.getJSONArray("data"));
                // Runs in one transaction that clears the table and carries each product's open
                // order id over to the new row, then clears the application's cached product
                // lists.
                new PurchaseManager().saveAllMicroProducts(products);
                appData.setData(products);
                break;
            }
            case "GET_SINGLE_CHAPTER_PRODUCT":
            case "GET_PRODUCT_DETAIL": {
                List<MicroProduct> products = parseProducts(response.getJSONArray("data"));
                PurchaseManager purchaseManager = new PurchaseManager();
                for (MicroProduct product : products) {
                    // The stored product's order id is copied onto the parsed one, so that
                    // updateProduct does not replace the open order of a payment in progress with
                    // whatever the reply held.
                    MicroProduct stored = purchaseManager.getMicroProductById(product.getProductId());
                    if (stored != null) {
                        product.setOrderId(stored.getOrderId());
                    }
                    // A product that is not yet stored is inserted rather than updated.
                    purchaseManager.updateProduct(product);
                }
                appData.setData(products);
                break;
            }
            case "post_address":
                appData.setData(response.getJSONObject("data").getString("addressId"));
                break;
            case "CREATE_PURCHASE_ORDER":
                parseOrder(response.getJSONObject("data"), (OrderResponse) appData);
                break;
            case "VERIFY_PAYMENT_TAG":
                // A missing "verified" field counts as not verified.
                appData.setData(response.getJSONObject("data").optBoolean("verified", false));
                break;
            case "SUN_UBSCRIPTION_TAG":
                appData.setData(response.getJSONObject("data").optString("message"));
                break;
            case "CHECK_NUU_OFFER":
            case "ACTIVATE_NUU_OFFER":
                parseNuuOffer(response.getJSONObject("data"), (NUUData) appData);
                break;
        }
        return appData;
    }

    /**
     * [{"productId": 12, "productName": .., "productDesc": .., "productShortDesc": ..,
     * "productType": 2, "price": 199, "strikeThroughPrice": 299, "subscriptionType": "1",
     * "isPurchased": 0, "endDateTimeStamp": 0}, ...]
     */
    private List<MicroProduct> parseProducts(JSONArray array) throws JSONException {
        Gson gson = new Gson();
        List<MicroProduct> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Gson reads each element from its JSON text, and fields absent from the element keep
            // their defaults: orderId stays null and endDateTimeStamp stays 0, which
            // hasActiveProduct reads as a purchase that does not end.
            products.add(gson.fromJson(array.getJSONObject(i).toString(), MicroProduct.class));
        }
        return products;
    }

    /**
     * {"bookingId": .., "orderPaymentId": .., "paymentId": ..}
     */
    private void parseOrder(JSONObject data, OrderResponse order) throws JSONException {
        // All three fields are required, and a missing one throws JSONException.
        order.setBookingId(data.getString("bookingId"));
        order.setOrderPaymentId(data.getString("orderPaymentId"));
        order.setPaymentId(data.getString("paymentId"));
    }

    /**
     * {"offerStatus": 0, "couponCode": .., "couponDiscountValue": 100, "couponExpiryDate": ..}: the
     * coupon fields come once the offer is activated (offerStatus 1); the expiry is in milliseconds.
     */
    private void parseNuuOffer(JSONObject data, NUUData offer) throws JSONException {
        // Only offerStatus is required; a missing coupon code becomes an empty string, and missing
        // numbers become 0.
        offer.setOfferStatus(data.getInt("offerStatus"));
        offer.setCouponCode(data.optString("couponCode"));
        offer.setCouponDiscountValue(data.optInt("couponDiscountValue"));
        offer.setCouponExpiryDate(data.optLong("couponExpiryDate"));
    }
}
