package standin;

import static standin.Store.map;
import static standin.Store.only;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Free live classes (tables "live_classes", "professors", "student_maps", "class_feedback"): the
 * class lists, one class, its teachers, the enrolments and their counts, enrolling, the teachers'
 * feedback and the feedback authors' names. Replies are {"status":"success","data":...}; class
 * times are wall-clock times in India, as the app's LiveClassParser reads them.
 */
public class LiveClassArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // etutorapi/v1/classes?projection=freemiumV2&filter[course_id]=21[&filter[subject_id]=3]&filter[dt]=<seconds>
        // and ?projection=freemium&filter[course_id]=21: the course's classes (from dt on, when given)
        Router.Handler classes = request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("course_id") == null)
                return Reply.error(400, "filter[course_id] is required");
            String dt = filters.remove("dt");
            long from = dt == null ? Long.MIN_VALUE : Long.parseLong(dt.trim()) * 1000;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : store.select("live_classes", filters))
                if (time(row.get("start_time")) >= from)
                    rows.add(withClock(store, request, row));
            return success(rows);
        };
        router.get("/etutorapi/v1/classes?projection=freemiumV2", classes);
        router.get("/etutorapi/v1/classes?projection=freemium", classes);

        // etutorapi/v1/classes/{classId}?projection=freemium&filter[course_id]=..&filter[subject_id]=..: one class
        router.get("/etutorapi/v1/classes/{classId}?projection=freemium", request -> {
            Map<String, Object> row = store.find("live_classes", "class_id", request.pathParam("classId"));
            if (row == null)
                return Reply.error(404, "This class is not available");
            return success(new ArrayList<>(Arrays.asList(withClock(store, request, row))));
        });

        // etutorapi/v2/professors?type=details&filters[prof_id]=4,7
        router.get("/etutorapi/v2/professors", request -> {
            if (request.filters().get("prof_id") == null)
                return Reply.error(400, "filters[prof_id] is required");
            return success(store.select("professors", request.filters()));
        });

        // etutorapi/v1/student_maps?filter[smap_class_id]=1,2: the enrolments in those classes;
        // ?projection=total&filter[class_id]=1,2: how many students each class has
        router.get("/etutorapi/v1/student_maps", request -> {
            Map<String, String> filters = request.filters();
            if ("total".equals(request.param("projection"))) {
                String ids = filters.get("class_id");
                if (ids == null)
                    return Reply.error(400, "filter[class_id] is required");
                List<Map<String, Object>> totals = new ArrayList<>();
                for (String id : ids.split(",")) {
                    if (id.trim().isEmpty())
                        continue;
                    Map<String, Object> total = new LinkedHashMap<>();
                    total.put("class_id", id.trim());
                    total.put("total", store.select("student_maps", only("smap_class_id", id.trim())).size());
                    totals.add(total);
                }
                return success(totals);
            }
            if (filters.get("smap_class_id") == null)
                return Reply.error(400, "filter[smap_class_id] is required");
            return success(store.select("student_maps", filters));
        });

        // POST etutorapi/v2/batches/{batchId}/students/{userId}: class_id, students, batchType=freemium
        router.post("/etutorapi/v2/batches/{batchId}/students/{userId}", request -> {
            String userId = request.pathParam("userId");
            if (store.find("users", "id", userId) == null)
                return Reply.error(404, "Unknown user " + userId);
            Map<String, Object> live = store.find("live_classes", "class_id", request.param("class_id"));
            if (live == null || !Store.text(live.get("batch_id")).equals(request.pathParam("batchId")))
                return Reply.error(404, "This class is not in batch " + request.pathParam("batchId"));
            Map<String, String> mine = only("smap_class_id", live.get("class_id"));
            mine.put("smap_student_id", userId);
            if (!store.select("student_maps", mine).isEmpty())
                return Reply.error(409, "You are already enrolled in this class");
            int taken = store.select("student_maps", only("smap_class_id", live.get("class_id"))).size();
            if (taken >= Integer.parseInt(Store.text(live.get("attendee_limit"))))
                return Reply.error(410, "This class is full");
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", store.nextId("student_maps"));
            map.put("smap_class_id", live.get("class_id"));
            map.put("smap_batch_id", live.get("batch_id"));
            map.put("smap_student_id", Long.parseLong(userId));
            map.put("smap_is_attended", 0);
            map.put("batchType", request.param("batchType"));
            return success(store.insert("student_maps", map));
        });

        // etutorapi/v1/class_feedback?projection=average,details&filter[professor_id]=4
        router.get("/etutorapi/v1/class_feedback", request -> {
            String professorId = request.filters().get("professor_id");
            if (professorId == null || store.find("professors", "prof_id", professorId) == null)
                return Reply.error(404, "Unknown professor " + professorId);
            List<Map<String, Object>> details = store.select("class_feedback", only("professor_id", professorId));
            double sum = 0;
            for (Map<String, Object> feedback : details)
                sum += Double.parseDouble(Store.text(feedback.get("rating")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("average", details.isEmpty() ? 0 : Math.round(sum / details.size() * 10) / 10.0);
            data.put("details", details);
            return success(data);
        });

        // POST userapi/v1/search: user_id[]=101,102 gives each user's name, grade, school and picture
        router.post("/userapi/v1/search", request -> {
            String ids = request.param("user_id[]");
            if (ids == null)
                return Reply.error(400, "user_id[] is required");
            List<Map<String, Object>> found = new ArrayList<>();
            for (String id : ids.split(",")) {
                Map<String, Object> user = id.trim().isEmpty() ? null : store.find("users", "id", id.trim());
                if (user == null)
                    continue;
                Map<String, Object> profile = map(user.get("profile"));
                Map<String, Object> basic = new LinkedHashMap<>();
                basic.put("user_id", user.get("id"));
                basic.put("first_name", profile.get("first_name"));
                basic.put("last_name", profile.get("last_name"));
                basic.put("grade_name", profile.get("grade_name"));
                basic.put("school_name", map(user.get("school")).get("name"));
                basic.put("profile_pic", profile.get("user_image"));
                found.add(basic);
            }
            return success(found);
        });
    }

    /** The class as the app reads it: the server's clock and whether this device's user is enrolled. */
    private static Map<String, Object> withClock(Store store, Request request, Map<String, Object> row) {
        row.put("stime_info", india().format(new Date()));
        Object userId = TestsArea.signedInUser(store, request);
        Map<String, String> mine = only("smap_class_id", row.get("class_id"));
        mine.put("smap_student_id", Store.text(userId));
        row.put("student_map_to_class", userId != null && !store.select("student_maps", mine).isEmpty() ? 1 : 0);
        return row;
    }

    private static SimpleDateFormat india() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        return format;
    }

    private static long time(Object value) {
        try {
            return india().parse(Store.text(value)).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    static Reply success(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "success");
        body.put("data", data);
        return Reply.json(200, body);
    }
}
