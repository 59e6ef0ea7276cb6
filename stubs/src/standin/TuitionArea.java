/*
 * Registers six tuition and chapter routes on the router, each reading or writing Store tables and
 * answering with JSON. The classes route sets every returned row's stime_info to the current time
 * in Asia/Calcutta rather than to any stored value. The chapters route answers 404 at the first
 * blank or unknown id in its list.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Online tuition (tables "tuition_courses", "tuition_classes"): which subjects of a board and grade
 * have tuition courses, a course's classes with their tests and topics, and the cover images of
 * the classes' chapters. Class times are wall-clock times in India, as TutionParser reads them.
 */
public class TuitionArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // etutorapi/v1/courses/?filter[curriculum_id]=1&filter[grade_id]=9: [{"course_id", "subject_id"}]
        router.get("/etutorapi/v1/courses", request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("curriculum_id") == null || filters.get("grade_id") == null)
                return Reply.error(400, "filter[curriculum_id] and filter[grade_id] are required");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> course : store.select("tuition_courses", filters)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("course_id", course.get("course_id"));
                row.put("subject_id", course.get("subject_id"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // etutorapi/v1/classes?projection=details&filter[course_id]=21&filter[subject_id]=6
        router.get("/etutorapi/v1/classes?projection=details", request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("course_id") == null)
                return Reply.error(400, "filter[course_id] is required");
            SimpleDateFormat india = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            india.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            String now = india.format(new Date());
            List<Map<String, Object>> rows = store.select("tuition_classes", filters);
            for (Map<String, Object> row : rows)
                row.put("stime_info", now);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "success");
            body.put("data", rows);
            return Reply.json(200, body);
        });

        // POST etutorapi/v1/user_activities: ua_class_id, ua_user_id, ua_activity_type (1 enter, 4 recording), ua_time_spent
        router.post("/etutorapi/v1/user_activities", request -> {
            if (store.find("tuition_classes", "class_id", request.param("ua_class_id")) == null
                    || store.find("users", "id", request.param("ua_user_id")) == null)
                return Reply.error(404, "Unknown class or user");
            Map<String, Object> activity = new LinkedHashMap<>();
            for (String field : new String[]{"ua_class_id", "ua_user_id", "ua_activity_type", "ua_time_spent"})
                activity.put(field, request.param(field, ""));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "success");
            body.put("data", store.insert("class_activities", activity));
            return Reply.json(200, body);
        });

        // PUT etutorapi/v1/student_maps/12: smap_class_id, smap_student_id, smap_is_attended..: the
        // student's own map of a class; a student with no map (id 0) is refused
        router.add("PUT", "/etutorapi/v1/student_maps/{smapId}", request -> {
            Map<String, Object> map = store.find("student_maps", "id", request.pathParam("smapId"));
            if (map == null || !Store.text(map.get("smap_student_id")).equals(request.param("smap_student_id")))
                return Reply.error(404, "No student map " + request.pathParam("smapId"));
            Map<String, Object> changes = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : request.params().entrySet())
                if (e.getKey().startsWith("smap_") && !e.getKey().equals("smap_student_id"))
                    changes.put(e.getKey(), e.getValue());
            store.update("student_maps", "id", map.get("id"), changes);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "success");
            body.put("data", store.find("student_maps", "id", map.get("id")));
            return Reply.json(200, body);
        });

        // etutorapi/v1/professors/4: the teacher of a class, as {"status":"success","data":[{prof_name..}]}
        router.get("/etutorapi/v1/professors/{professorId}", request -> {
            Map<String, Object> professor = store.find("professors", "prof_id", request.pathParam("professorId"));
            if (professor == null)
                return Reply.error(404, "Unknown professor " + request.pathParam("professorId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(professor);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "success");
            body.put("data", rows);
            return Reply.json(200, body);
        });

        // contentapi/v1/chapters?filters[id]=401,402&projection=id,fullImgUrl: the chapters' cover images
        router.get("/contentapi/v1/chapters?filters[id]", request -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : request.filters().get("id").split(",")) {
                Map<String, Object> chapter = id.trim().isEmpty() ? null : store.find("chapters", "chapterId", id.trim());
                if (chapter == null)
                    return Reply.error(404, "Unknown chapter " + id.trim());
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", chapter.get("chapterId"));
                row.put("fullImgUrl", chapter.get("imageUrl"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
    }
}
