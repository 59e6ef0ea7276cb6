package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The dashboard's lists that no other area serves: the top videos of a board and grade, and the
 * upcoming classes of a course (seed "tuition_classes", as TuitionArea lists them) within a time
 * window (seconds), with their subject's name, as DashboardParser reads them;
 * the products a bought product can be upgraded to ("linkedProductIds" of seed "micro_products"), and
 * the NUU phone offer: one coupon of seed "nuu_coupons" for each user and each phone.
 */
public class DashboardArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // contentapi/v1/study_material?entity=fat_video&filters[video_type]=2&filters[top_video]=1&filters[is_active]=1&filters[curriculum_id]=1&filters[grade_id]=9
        router.get("/contentapi/v1/study_material?entity=fat_video&filters[top_video]", request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("curriculum_id") == null || filters.get("grade_id") == null)
                return Reply.error(400, "filters[curriculum_id] and filters[grade_id] are required");
            return store.select("videos", filters);
        });

        // etutorapi/v1/classes?projection=details&filter[course_id]=21&filter[start_time]=s&filter[end_time]=s&limit=3&filter[subject_id]=6
        router.get("/etutorapi/v1/classes?projection=details&filter[start_time]", request -> {
            Map<String, String> filters = request.filters();
            String from = filters.remove("start_time"), to = filters.remove("end_time");
            if (filters.get("course_id") == null || from == null || to == null)
                return Reply.error(400, "filter[course_id], filter[start_time] and filter[end_time] are required");
            if (filters.get("subject_id") != null && filters.get("subject_id").trim().isEmpty())
                filters.remove("subject_id");
            long start = Long.parseLong(from.trim()) * 1000, end = Long.parseLong(to.trim()) * 1000;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : store.select("tuition_classes", filters)) {
                long time = time(row.get("start_time"));
                Map<String, Object> subject = store.find("subjects", "subjectId", row.get("subject_id"));
                row.put("subject_name", subject == null ? "" : subject.get("name"));
                if (time >= start && time <= end)
                    rows.add(row);
            }
            rows.sort(Comparator.comparingLong(row -> time(row.get("start_time"))));
            int limit = request.intParam("limit", rows.size());
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("data", rows.subList(0, Math.min(Math.max(limit, 0), rows.size())));
            return Reply.json(200, reply);
        });

        // purchaseapi/v1/products/{id}?type=upgrade: the product with the ids it can be upgraded to
        router.get("/purchaseapi/v1/products/{productId}?type=upgrade", request -> {
            Map<String, Object> product = store.find("micro_products", "productId", request.pathParam("productId"));
            if (product == null)
                return Reply.error(404, "Unknown product " + request.pathParam("productId"));
            return upgradeInfo(product);
        });

        // purchaseapi/v1/products?filters[id]=15,16: those products
        router.get("/purchaseapi/v1/products?filters[id]", request -> {
            Map<String, String> ids = new LinkedHashMap<>();
            ids.put("productId", request.filters().get("id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> product : store.select("micro_products", ids))
                rows.add(upgradeInfo(product));
            return rows;
        });

        // purchaseapi/v1/nuuOffer?userId=..&deviceId=..: the offer of this user on this phone
        router.get("/purchaseapi/v1/nuuOffer", request -> nuuOffer(store, request, false));

        // purchaseapi/v1/nuuOffer: userId, deviceId; gives the user the next free coupon
        router.post("/purchaseapi/v1/nuuOffer", request -> nuuOffer(store, request, true));
    }

    private static Map<String, Object> upgradeInfo(Map<String, Object> product) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("productId", product.get("productId"));
        info.put("productName", product.get("productName"));
        info.put("linkedProductIds", product.getOrDefault("linkedProductIds", "0"));
        return info;
    }

    /**
     * Status 1 with the coupon once the user has one; 2 when the user declined, the phone's offer went
     * to another user or no coupon is left; otherwise 0 (offered), or on activation the next free coupon.
     */
    private static Object nuuOffer(Store store, Request request, boolean activate) {
        String userId = request.param("userId", ""), deviceId = request.param("deviceId", "").trim();
        Map<String, Object> user = store.find("users", "id", userId);
        if (user == null)
            return Reply.error(404, "Unknown user " + userId);
        if (deviceId.isEmpty())
            return Reply.error(400, "The phone could not be identified");
        Map<String, Object> offer = new LinkedHashMap<>();
        Map<String, Object> coupon = store.find("nuu_coupons", "userId", userId);
        Map<String, Object> phone = store.find("nuu_coupons", "deviceId", deviceId);
        Map<String, Object> free = store.find("nuu_coupons", "userId", "");
        boolean declined = "2".equals(Store.text(AccountArea.profile(user).get("nuu_offer_status")));
        if (coupon == null && (declined || phone != null || free == null)) {
            offer.put("offerStatus", 2);
            return offer;
        }
        if (coupon == null && !activate) {
            offer.put("offerStatus", 0);
            offer.put("couponDiscountValue", free.get("couponDiscountValue"));
            return offer;
        }
        if (coupon == null) {
            Map<String, Object> taken = new LinkedHashMap<>();
            taken.put("userId", userId);
            taken.put("deviceId", deviceId);
            taken.put("couponExpiryDate", System.currentTimeMillis() + Long.parseLong(Store.text(free.get("validDays"))) * 86400000L);
            store.update("nuu_coupons", "couponCode", free.get("couponCode"), taken);
            AccountArea.profile(user).put("nuu_offer_status", 1);
            store.update("users", "id", user.get("id"), user);
            coupon = store.find("nuu_coupons", "userId", userId);
        }
        offer.put("offerStatus", 1);
        offer.put("couponCode", coupon.get("couponCode"));
        offer.put("couponDiscountValue", coupon.get("couponDiscountValue"));
        offer.put("couponExpiryDate", coupon.get("couponExpiryDate"));
        return offer;
    }

    /** A class time, "yyyy-MM-dd HH:mm:ss" in India, in milliseconds. */
    private static long time(Object value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        try {
            return format.parse(Store.text(value)).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }
}
