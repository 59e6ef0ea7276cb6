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
