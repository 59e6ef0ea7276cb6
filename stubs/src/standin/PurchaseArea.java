package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases: the products on sale (seed "micro_products") with the user's purchase state, delivery
 * addresses, orders and their payment verification, the user's bought products and the country
 * of the caller. Payment is not rebuilt: an order is paid only when the payment service's records
 * (table "gateway_payments", which nothing here fills) hold a captured payment for it.
 */
public class PurchaseArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // purchaseapi/v1/microProducts?userId=..[&productId=..][&productType=..]
        router.get("/purchaseapi/v1/microProducts", request -> {
            String userId = request.param("userId", "");
            Map<String, String> filters = new LinkedHashMap<>();
            if (request.param("productId") != null)
                filters.put("productId", request.param("productId"));
            if (request.param("productType") != null)
                filters.put("productType", request.param("productType"));
            List<Map<String, Object>> products = store.select("micro_products", filters);
            if (request.param("productId") != null && products.isEmpty())
                return Reply.error(404, "Unknown product " + request.param("productId"));
            for (Map<String, Object> product : products) {
                Map<String, Object> bought = purchase(store, userId, product.get("productId"));
                product.put("isPurchased", bought == null ? 0 : 1);
                product.put("endDateTimeStamp", bought == null ? 0 : bought.get("endDateTimeStamp"));
            }
            return products;
        });

        // purchaseapi/v1/address: userId, country, pinCode, address -> {"addressId"}
        router.post("/purchaseapi/v1/address", request -> {
            if (store.find("users", "id", request.param("userId")) == null)
                return Reply.error(404, "Unknown user " + request.param("userId"));
            if (request.param("address", "").trim().isEmpty())
                return Reply.error(400, "Please add your address to your profile");
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("userId", request.param("userId"));
            address.put("country", request.param("country", ""));
            address.put("pinCode", request.param("pinCode", ""));
            address.put("address", request.param("address").trim());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("addressId", Store.text(store.insert("purchase_addresses", address).get("id")));
            return data;
        });

        // purchaseapi/v1/orders: userId, productId, addressId and the caller's extras -> an unpaid order
        router.post("/purchaseapi/v1/orders", request -> {
            String userId = request.param("userId", "");
            Map<String, Object> product = store.find("micro_products", "productId", request.param("productId"));
            if (product == null)
                return Reply.error(404, "Unknown product " + request.param("productId"));
            Map<String, Object> address = store.find("purchase_addresses", "id", request.param("addressId"));
            if (address == null || !userId.equals(Store.text(address.get("userId"))))
                return Reply.error(400, "Invalid Address");
            Map<String, Object> order = new LinkedHashMap<>(request.params());
            long id = store.nextId("orders");
            order.put("id", id);
            order.put("amount", product.get("price"));
            order.put("bookingId", "BK" + id);
            order.put("orderPaymentId", "OP" + id);
            order.put("paymentId", "PY" + id);
            order.put("status", "created");
            store.insert("orders", order);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookingId", order.get("bookingId"));
            data.put("orderPaymentId", order.get("orderPaymentId"));
            data.put("paymentId", order.get("paymentId"));
            return data;
        });

        // purchaseapi/v1/orders/verify: userId, orderPaymentId, paymentId -> {"verified"}
        router.post("/purchaseapi/v1/orders/verify", request -> {
            Map<String, Object> order = store.find("orders", "orderPaymentId", request.param("orderPaymentId"));
            if (order == null || !Store.text(order.get("userId")).equals(request.param("userId")))
                return Reply.error(404, "Unknown order " + request.param("orderPaymentId"));
            Map<String, Object> payment = store.find("gateway_payments", "id", request.param("paymentId", ""));
            boolean paid = payment != null && "captured".equals(payment.get("status"))
                    && Store.text(payment.get("orderPaymentId")).equals(Store.text(order.get("orderPaymentId")))
                    && Store.text(payment.get("amount")).equals(Store.text(order.get("amount")));
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("status", paid ? "paid" : "failed");
            changes.put("gatewayPaymentId", request.param("paymentId", ""));
            store.update("orders", "id", order.get("id"), changes);
            if (paid && purchase(store, order.get("userId"), order.get("productId")) == null) {
                Map<String, Object> bought = new LinkedHashMap<>();
                bought.put("userId", order.get("userId"));
                bought.put("productId", order.get("productId"));
                bought.put("orderId", order.get("id"));
                bought.put("endDateTimeStamp", 0);
                store.insert("purchases", bought);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("verified", paid);
            return data;
        });

        // purchaseapi/v1/products?filters[user_id]=..&filters[purchased]=1: the user's bought products
        router.get("/purchaseapi/v1/products", request -> {
            String userId = request.filters().get("user_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> product : store.all("micro_products")) {
                boolean bought = purchase(store, userId, product.get("productId")) != null;
                if (!"1".equals(request.filters().get("purchased")) || bought) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("productId", product.get("productId"));
                    row.put("productName", product.get("productName"));
                    row.put("linkedProductIds", product.getOrDefault("linkedProductIds", "0"));
                    if (bought)
                        row.put("associated_order_detail_id", purchase(store, userId, product.get("productId")).get("orderId"));
                    rows.add(row);
                }
            }
            return rows;
        });

        // mobileapi/unlock_content/{uid}?entity=mobile&course_id=..: how many free chapter unlocks are left
        router.get("/mobileapi/unlock_content/{userId}?entity=mobile", request -> {
            String userId = request.pathParam("userId");
            if (store.find("users", "id", userId) == null)
                return Reply.error(404, "Unknown user " + userId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("remaining", remainingUnlocks(store, userId, request.param("course_id", "")));
            return data;
        });

        // POST mobileapi/unlock_content/{uid}?entity=mobile: course_id, board_id, grade_id, subject_id,
        // textbook_id, chapter_id -> the access granted (one free unlock used) or refused (none left)
        router.post("/mobileapi/unlock_content/{userId}?entity=mobile", request -> {
            String userId = request.pathParam("userId");
            String courseId = request.param("course_id", "");
            if (store.find("users", "id", userId) == null)
                return Reply.error(404, "Unknown user " + userId);
            Map<String, Object> chapter = store.find("chapters", "chapterId", request.param("chapter_id", ""));
            if (chapter == null || !Store.text(chapter.get("textbookId")).equals(request.param("textbook_id", "")))
                return Reply.error(404, "Unknown chapter " + request.param("chapter_id"));
            int remaining = remainingUnlocks(store, userId, courseId);
            boolean granted = Store.text(chapter.get("isFree")).equals("1") || unlocked(store, userId, chapter.get("chapterId"));
            if (!granted && remaining > 0) {
                Map<String, Object> unlock = new LinkedHashMap<>();
                unlock.put("userId", userId);
                unlock.put("courseId", courseId);
                unlock.put("subjectId", request.param("subject_id", ""));
                unlock.put("textbookId", chapter.get("textbookId"));
                unlock.put("chapterId", chapter.get("chapterId"));
                store.insert("chapter_unlocks", unlock);
                granted = true;
                remaining--;
            }
            Map<String, Object> access = new LinkedHashMap<>();
            access.put("is_granted", granted);
            access.put("remaining", remaining);
            access.put("course_id", Store.text(courseId));
            access.put("subjectId", request.param("subject_id", ""));
            access.put("textbook_id", chapter.get("textbookId"));
            access.put("chapter_id", chapter.get("chapterId"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("verification", 2);
            data.put("access", new ArrayList<>(java.util.Arrays.asList(access)));
            return data;
        });

        // www.shop.example/products/paytm_purchase?productId=..&userId=..&courseId=..&address=..: the Paytm
        // purchase page. It keeps the order; payment is not rebuilt, so the page says none was made.
        router.get("/products/paytm_purchase", request -> {
            String userId = request.param("userId", "");
            Map<String, Object> product = store.find("micro_products", "productId", request.param("productId"));
            Map<String, Object> address = store.find("purchase_addresses", "id", request.param("address"));
            if (product == null || address == null || !userId.equals(Store.text(address.get("userId"))))
                return page(404, "Order not made", "This product or delivery address is not known. No payment was made.");
            Map<String, Object> order = new LinkedHashMap<>(request.params());
            long id = store.nextId("orders");
            order.put("id", id);
            order.put("addressId", request.param("address"));
            order.put("amount", product.get("price"));
            order.put("bookingId", "BK" + id);
            order.put("orderPaymentId", "OP" + id);
            order.put("gateway", "PAYTM");
            order.put("status", "created");
            store.insert("orders", order);
            return page(200, "Payment not made", "Order " + order.get("bookingId") + " for " + product.get("productName")
                    + " (\u20b9" + product.get("price") + ") is kept, but the payment service is not available here:"
                    + " no payment was made. Go back to return to the app.");
        });

        // userapi/countries?op_code=current_country: the caller's country, by its IP address
        router.get("/userapi/countries?op_code=current_country", request -> {
            for (Map<String, Object> range : store.all("ip_countries"))
                if (request.remoteAddress().startsWith(Store.text(range.get("ipPrefix")))) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("country_code", range.get("country_code"));
                    data.put("country_name", range.get("country_name"));
                    return data;
                }
            return Reply.error(404, "No country for " + request.remoteAddress());
        });
    }

    /** The course's free chapter unlocks (seed "chapter_unlock_plans") less those the user has used. */
    private static int remainingUnlocks(Store store, String userId, String courseId) {
        Map<String, Object> plan = store.find("chapter_unlock_plans", "courseId", courseId);
        int allowed = plan == null ? 0 : Integer.parseInt(Store.text(plan.get("freeChapters")));
        Map<String, String> used = new LinkedHashMap<>();
        used.put("userId", userId);
        used.put("courseId", courseId);
        return Math.max(0, allowed - store.select("chapter_unlocks", used).size());
    }

    /** Whether the user has unlocked the chapter with a free unlock. */
    static boolean unlocked(Store store, Object userId, Object chapterId) {
        for (Map<String, Object> row : store.all("chapter_unlocks"))
            if (Store.text(row.get("userId")).equals(Store.text(userId)) && Store.text(row.get("chapterId")).equals(Store.text(chapterId)))
                return true;
        return false;
    }

    private static Reply page(int status, String title, String text) {
        return Reply.text(status, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>");
    }

    private static Map<String, Object> purchase(Store store, Object userId, Object productId) {
        for (Map<String, Object> row : store.select("purchases", null))
            if (Store.text(row.get("userId")).equals(Store.text(userId)) && Store.text(row.get("productId")).equals(Store.text(productId)))
                return row;
        return null;
    }
}
