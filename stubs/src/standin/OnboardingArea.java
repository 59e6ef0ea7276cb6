package standin;

import static standin.Store.only;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a new account loads after sign-in: its orders and courses, the app's configuration, where
 * a pin code is (the app's own check and the geocoding service), the schools near it, and the
 * activation of offline products (refused unless the user bought one; nobody here has).
 */
public class OnboardingArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // purchaseapi/v1/orderSearch: data[data][filters][user_id], [product_active]: the user's bought products
        router.post("/purchaseapi/v1/orderSearch", request -> {
            String userId = request.param("data[data][filters][user_id]", "");
            if (store.find("users", "id", userId) == null)
                return Reply.error(404, "Unknown user " + userId);
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> bought : store.select("purchases", only("userId", userId))) {
                Map<String, Object> product = store.find("micro_products", "productId", bought.get("productId"));
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("orderId", bought.get("orderId"));
                order.put("productId", bought.get("productId"));
                order.put("productName", product == null ? "" : product.get("productName"));
                order.put("courseId", product == null ? 0 : product.getOrDefault("courseId", 0));
                order.put("curriculumId", product == null ? 0 : product.getOrDefault("curriculumId", 0));
                order.put("gradeId", product == null ? 0 : product.getOrDefault("gradeId", 0));
                order.put("product_active", 1);
                orders.add(order);
            }
            return orders;
        });

        // contentapi/v1/courses?filters[curriculumId]=1&filters[gradeId]=9&filters[productIds]=..
        // or ?filters[id]=21,31, or ?entity=board_grade_map&filters[id]=21,31
        router.get("/contentapi/v1/courses", request -> {
            Map<String, String> filters = request.filters();
            List<Map<String, Object>> rows;
            if (filters.containsKey("id")) {
                rows = new ArrayList<>();
                for (String id : filters.get("id").split(","))
                    if (!id.trim().isEmpty() && store.find("courses", "courseId", id.trim()) != null)
                        rows.add(store.find("courses", "courseId", id.trim()));
            } else {
                if (store.find("curriculum", "id", filters.getOrDefault("curriculumId", "")) == null
                        || store.find("grades", "id", filters.getOrDefault("gradeId", "")) == null)
                    return Reply.error(400, "filters[curriculumId] and filters[gradeId] must name a board and a grade");
                Map<String, String> boardGrade = only("curriculumId", filters.get("curriculumId"));
                boardGrade.put("gradeId", filters.get("gradeId"));
                rows = store.select("courses", boardGrade);
                for (String productId : filters.getOrDefault("productIds", "").split(",")) {
                    Map<String, Object> product = productId.trim().isEmpty() ? null : store.find("micro_products", "productId", productId.trim());
                    Map<String, Object> course = product == null ? null : store.find("courses", "courseId", product.get("courseId"));
                    if (course != null && store.find("courses", "courseId", course.get("courseId")) != null && !contains(rows, course))
                        rows.add(course);
                }
            }
            if ("board_grade_map".equals(request.param("entity")))
                return Store.project(rows, "courseId,curriculumId,gradeId");
            return rows;
        });

        // mobileapi/config?appId=..&appVersion=..: the app's settings ({"purchase": {...}})
        router.get("/mobileapi/config", request -> {
            Map<String, Object> config = store.find("mobile_config", "appId", request.param("appId", ""));
            if (config == null)
                return Reply.error(404, "Unknown app " + request.param("appId"));
            config.remove("appId");
            return config;
        });

        // userapi/users/{pin}/location?source_id=8&version=2: the place of a pin code
        router.get("/userapi/users/{pin}/location", request -> {
            Map<String, Object> place = store.find("pincodes", "pincode", request.pathParam("pin"));
            if (place == null)
                return Reply.error(404, "Unknown pin code " + request.pathParam("pin"));
            return place;
        });

        // maps/api/geocode/json?address=560034, India: the geocoding service's own reply shape
        router.get("/maps/api/geocode/json", request -> {
            // A geocoding reply at this path from the public service also carries
            // address_components, place_id and types for each result, and more than location
            // inside geometry. This stub builds only formatted_address and geometry.location, and
            // ignores every parameter but address.
            String address = request.param("address", "").trim();
            String pin = address.contains(",") ? address.substring(0, address.indexOf(',')).trim() : address;
            Map<String, Object> place = store.find("pincodes", "pincode", pin);
            String country = address.contains(",") ? address.substring(address.indexOf(',') + 1).trim() : "";
            Map<String, Object> reply = new LinkedHashMap<>();
            List<Object> results = new ArrayList<>();
            if (place != null && (country.isEmpty() || country.equalsIgnoreCase(Store.text(place.get("country_name"))))) {
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("lat", place.get("lat"));
                location.put("lng", place.get("lng"));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("formatted_address", place.get("city_name") + " " + pin + ", " + place.get("country_name"));
                Map<String, Object> geometry = new LinkedHashMap<>();
                geometry.put("location", location);
                result.put("geometry", geometry);
                results.add(result);
            }
            reply.put("results", results);
            reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
            return Reply.json(200, reply);
        });

        // schoolapi/schools?op_code=search_nearby_schools&lat=..&long=..&offset=..&limit=..&certified=1
        router.get("/schoolapi/schools?op_code=search_nearby_schools", request -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(request.param("lat", ""));
                lng = Double.parseDouble(request.param("long", ""));
            } catch (NumberFormatException e) {
                return Reply.error(400, "lat and long are required");
            }
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> school : store.all("schools")) {
                if ("1".equals(request.param("certified")) && !"1".equals(Store.text(school.get("certified"))))
                    continue;
                double km = distanceKm(lat, lng, number(school.get("lat")), number(school.get("lng")));
                if (km <= 25) {
                    school.put("km", km);
                    near.add(school);
                }
            }
            near.sort((a, b) -> Double.compare((Double) a.get("km"), (Double) b.get("km")));
            int from = Math.min(Math.max(request.intParam("offset", 0), 0), near.size());
            int to = Math.min(near.size(), from + Math.max(request.intParam("limit", 500), 0));
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> school : near.subList(from, to))
                shown.add(UserArea.schoolRow(school));
            return shown;
        });

        // mobileapi/activateOfflineProduct: userId, macAddress, dataVersion, products; the user's
        // bought offline products, bound to the device. With none bought the list is empty.
        router.post("/mobileapi/activateOfflineProduct", request -> activation(store, request));
        // mobileapi/convertOfflineProducts: the same products, made valid over one period
        router.post("/mobileapi/convertOfflineProducts", request -> activation(store, request));
    }

    private static Object activation(Store store, Request request) {
        String userId = request.param("userId", "");
        if (store.find("users", "id", userId) == null)
            return Reply.error(404, "Unknown user " + userId);
        if (request.param("macAddress", "").trim().isEmpty())
            return Reply.error(400, "The device could not be identified");
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> bought : store.select("purchases", only("userId", userId))) {
            Map<String, Object> product = store.find("micro_products", "productId", bought.get("productId"));
            if (product == null || !"1".equals(Store.text(product.get("offline"))))
                continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("productId", product.get("productId"));
            row.put("boardId", product.get("curriculumId"));
            row.put("gradeId", product.get("gradeId"));
            row.put("startDate", Store.text(bought.get("startDate")));
            row.put("endDate", Store.text(bought.get("endDate")));
            products.add(row);
        }
        Map<String, Object> activation = new LinkedHashMap<>();
        activation.put("userId", userId);
        activation.put("macAddress", request.param("macAddress"));
        activation.put("dataVersion", request.param("dataVersion", ""));
        activation.put("products", products.size());
        store.insert("offline_activations", activation);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("products", products);
        data.put("dataVersion", request.param("dataVersion", ""));
        data.put("message", products.isEmpty() ? "No offline product has been bought on this account." : "");
        return data;
    }

    private static boolean contains(List<Map<String, Object>> rows, Map<String, Object> course) {
        for (Map<String, Object> row : rows)
            if (Store.text(row.get("courseId")).equals(Store.text(course.get("courseId"))))
                return true;
        return false;
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
