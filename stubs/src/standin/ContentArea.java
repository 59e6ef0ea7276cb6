/*
 * Answers the content, bookmark, puzzle-archive and offline-package endpoints from Store tables,
 * mostly by selecting rows with the request's filters as given. A chapter whose isFree is not "1"
 * is open only when PurchaseArea.unlocked holds for the signed-in user (umbrella checks
 * filters[userId] instead); otherwise its material gets the 11055 paid-members failure. Failures
 * use the envelope with HTTP status 200 and the code in the body, except umbrella, which returns
 * real 403 and 404 statuses. The zips are built in memory on each request from stored rows and
 * served through UserArea.ranged.
 */
package standin;

import static standin.Store.number;
import static standin.Store.only;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The study content: subjects with their textbooks, chapters, slos (topics), study material
 * (learning pieces, videos, revision notes, solutions, activities), questions, the lesson
 * progress and bookmarks that the app posts, and the puzzle library archive. A chapter that is not
 * free is paid content: its material is refused (nobody here has paid) unless the user unlocked it for free.
 */
public class ContentArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // contentapi/v1/subjects?filters[curriculumId]=1&filters[gradeId]=9&filters[courseId]=21,22&projection=textbooks
        router.get("/contentapi/v1/subjects", request -> {
            Map<String, String> filters = request.filters();
            List<Map<String, Object>> rows = store.select("subjects", filters);
            if (String.valueOf(request.param("projection")).contains("textbooks"))
                for (Map<String, Object> subject : rows)
                    subject.put("textbooks", store.select("textbooks", only("subjectId", subject.get("subjectId"))));
            return success(rows);
        });

        // contentapi/v1/chapters?filters[textbookId]=31,32&filters[isActive]=1
        router.get("/contentapi/v1/chapters", request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("textbookId") == null)
                return failure(400, "filters[textbookId] is required");
            for (String id : filters.get("textbookId").split(","))
                if (!id.trim().isEmpty() && store.find("textbooks", "textbookId", id.trim()) == null)
                    return failure(404, "Unknown textbookId " + id.trim());
            List<Map<String, Object>> rows = store.select("chapters", filters);
            for (Map<String, Object> chapter : rows)
                chapter.put("hasAccess", open(store, request, chapter) ? 1 : 0);
            return success(rows);
        });

        // contentapi/v1/slos?filters[chapterId]=401&filters[isActive]=1&projection=id,chapterDetails.flow,...
        router.get("/contentapi/v1/slos", request -> {
            String chapterId = request.filters().get("chapterId");
            if (chapterId == null || store.find("chapters", "chapterId", chapterId) == null)
                return failure(404, "Unknown chapterId " + chapterId);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> slo : store.select("slos", request.filters())) {
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("chapterId", slo.get("chapterId"));
                detail.put("flow", slo.get("flow"));
                slo.put("chapterDetails", new ArrayList<>(Arrays.asList(detail)));
                rows.add(slo);
            }
            rows.sort((a, b) -> Long.compare(number(a.get("flow")), number(b.get("flow"))));
            return success(project(rows, request.param("projection")));
        });

        // contentapi/v1/study_material?entity=learning_piece&filters[slo_id]=901,902&filters[is_active]=1&filters[chapterId]=..
        router.get("/contentapi/v1/study_material?entity=learning_piece", request -> {
            Map<String, String> filters = request.filters();
            Reply locked = lockedChapter(store, request, filters.get("chapterId"));
            if (locked != null)
                return locked;
            Map<String, String> match = new LinkedHashMap<>();
            match.put("slo_id", filters.getOrDefault("slo_id", ""));
            match.put("lp_is_active", filters.getOrDefault("is_active", "1"));
            return success(store.select("learning_pieces", match));
        });

        // contentapi/v1/study_material?entity=fat_video&filters[video_id]=71,72
        router.get("/contentapi/v1/study_material?entity=fat_video", request -> {
            String ids = request.filters().get("video_id");
            if (ids == null || ids.trim().isEmpty())
                return failure(400, "filters[video_id] is required");
            return success(store.select("videos", only("video_id", ids)));
        });

        // contentapi/v1/study_material?entity=revision_notes&filters[chapter_id]=401&filters[rn_is_active]=1&...
        router.get("/contentapi/v1/study_material?entity=revision_notes", request -> {
            Map<String, String> filters = request.filters();
            Reply locked = lockedChapter(store, request, filters.get("chapter_id"));
            if (locked != null)
                return locked;
            Map<String, String> match = new LinkedHashMap<>();
            match.put("chapter_id", filters.get("chapter_id"));
            if (filters.get("rn_is_active") != null)
                match.put("rn_is_active", filters.get("rn_is_active"));
            return success(store.select("revision_notes", match));
        });

        // contentapi/v1/study_material?entity=solutions&filters[chapterId]=401&filters[textbookId]=31&mn=1
        router.get("/contentapi/v1/study_material?entity=solutions", request -> {
            Map<String, String> filters = request.filters();
            Reply locked = lockedChapter(store, request, filters.get("chapterId"));
            if (locked != null)
                return locked;
            return success(store.select("solutions", filters));
        });

        // contentapi/v1-test-api/study_material?entity=activity&filters[sloId]=901,902&filters[chapterId]=401
        router.get("/contentapi/v1-test-api/study_material?entity=activity", request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("chapterId") == null || store.find("chapters", "chapterId", filters.get("chapterId")) == null)
                return failure(404, "Unknown chapterId " + filters.get("chapterId"));
            return success(store.select("activities", filters));
        });

        // contentapi/v1/question?filters[featureId]=1&filters[sloId]=901&filters[isActive]=1&filters[mapIsActive]=1&limit=5
        router.get("/contentapi/v1/question", request -> {
            Map<String, String> filters = request.filters();
            filters.remove("mapIsActive");
            List<Map<String, Object>> rows = store.select("questions", filters);
            int limit = request.intParam("limit", rows.size());
            return success(rows.subList(0, Math.min(limit, rows.size())));
        });

        // contentapi/v1/questions?filters[id]=5001,5002 and ?filters[sloId]=..&filters[examNameId]=9&filters[testFeature]=4
        Router.Handler questions = request -> {
            Map<String, String> filters = request.filters();
            if (filters.get("examNameId") != null)
                filters.put("examNameId", filters.get("examNameId").replaceAll(",+$", ""));
            return success(store.select("questions", filters));
        };
        router.get("/contentapi/v1/questions?filters[id]", questions);
        router.get("/contentapi/v1/questions?filters[sloId]", questions);

        // POST contentapi/v1/content_consumption?entity=study_material: lesson progress and time spent, kept
        router.post("/contentapi/v1/content_consumption?entity=study_material", request -> {
            Map<String, Object> row = new LinkedHashMap<>(request.params());
            row.remove("entity");
            if (row.isEmpty())
                return failure(400, "Nothing to record");
            return success(store.insert("content_consumption", row));
        });

        // POST trackingapi/v1/rate_content (activity=bookmark_content): adds (bm=1) or removes (ubm=1) a bookmark
        router.post("/trackingapi/v1/rate_content", request -> {
            if (!"bookmark_content".equals(request.param("activity")))
                return failure(400, "Unknown activity " + request.param("activity"));
            String userId = request.param("userId"), contentId = request.param("contentId");
            if (userId == null || contentId == null || request.param("contentType") == null)
                return failure(400, "userId, contentId and contentType are required");
            String key = userId + "-" + request.param("contentType") + "-" + contentId;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("key", key);
            row.put("user_id", userId);
            row.put("courseId", request.param("courseId", ""));
            row.put("contentType", request.param("contentType"));
            row.put("contentId", contentId);
            row.put("subjectId", request.param("subjectId", ""));
            row.put("textbookId", request.param("textbookId", ""));
            row.put("chapterId", request.param("chapterId", ""));
            row.put("sloMap", request.param("sloMap", ""));
            row.put("isActive", "1".equals(request.param("bm")) ? 1 : 0);
            if (store.update("bookmarks", "key", key, row) == 0)
                store.insert("bookmarks", row);
            return success(store.find("bookmarks", "key", key));
        });

        // trackingapi/v1/rate_content?filters[otype]=bookmark_content&filters[user_id]=..&filters[contentType]=3&filters[sloId]=901,902
        router.get("/trackingapi/v1/rate_content", request -> {
            Map<String, String> filters = request.filters();
            if (!"bookmark_content".equals(filters.remove("otype")) || filters.get("user_id") == null)
                return failure(400, "filters[otype]=bookmark_content and filters[user_id] are required");
            String slos = filters.remove("sloId");
            String ids = filters.remove("id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> bookmark : store.select("bookmarks", filters)) {
                if (slos != null && !slos.isEmpty() && !Store.matches(bookmark, only("sloMap", slos)))
                    continue;
                if (ids != null && !ids.isEmpty() && !Store.matches(bookmark, only("contentId", ids)))
                    continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", number(bookmark.get("contentId")));
                item.put("ctype", number(bookmark.get("contentType")));
                item.put("isActive", bookmark.get("isActive"));
                item.put("sloMap", bookmark.get("sloMap"));
                rows.add(item);
            }
            return success(rows);
        });

        // img/study_content/html_templates/html_templates.zip: the puzzle library, zipped from its files
        router.get("/img/study_content/html_templates/html_templates.zip", request -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map<String, Object> file : store.all("puzzle_library")) {
                    zip.putNextEntry(new ZipEntry(String.valueOf(file.get("path"))));
                    zip.write(String.valueOf(file.get("text")).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return UserArea.ranged(request, "application/zip", bytes.toByteArray());
        });

        // pocketapi/v1/umbrella?filters[curriculumId]=1&filters[gradeId]=9&filters[subjectId]=6&filters[userId]=101&...:
        // the subject's offline package, its textbooks and each chapter with its solutions zipped; a subject
        // with a chapter that the user (filters[userId]) has not bought is refused with HTTP 403, which the
        // downloader reads
        router.get("/pocketapi/v1/umbrella", request -> {
            Map<String, String> filters = request.filters();
            Map<String, String> match = new LinkedHashMap<>();
            for (String field : new String[]{"subjectId", "curriculumId", "gradeId"})
                match.put(field, filters.getOrDefault(field, ""));
            List<Map<String, Object>> subjects = store.select("subjects", match);
            if (subjects.isEmpty() || store.find("users", "id", filters.getOrDefault("userId", "")) == null)
                return new Reply(404, "application/json", failure(404, "No subject " + match).body);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                List<Map<String, Object>> books = store.select("textbooks", only("subjectId", match.get("subjectId")));
                subjects.get(0).put("textbooks", books);
                entry(zip, "subject.json", subjects.get(0));
                for (Map<String, Object> book : books)
                    for (Map<String, Object> chapter : store.select("chapters", only("textbookId", book.get("textbookId")))) {
                        if (!"1".equals(Store.text(chapter.get("isActive"))))
                            continue;
                        if (!"1".equals(Store.text(chapter.get("isFree"))) && !PurchaseArea.unlocked(store, filters.get("userId"), chapter.get("chapterId")))
                            return new Reply(403, "application/json", failure(11055, "This content can be accessed only by Paid members.").body);
                        chapter.put("solutions", store.select("solutions", only("chapterId", chapter.get("chapterId"))));
                        entry(zip, "chapter_" + Store.text(chapter.get("chapterId")) + ".json", chapter);
                    }
            }
            Map<String, Object> download = new LinkedHashMap<>(match);
            download.put("userId", filters.get("userId"));
            store.insert("subject_downloads", download);
            return UserArea.ranged(request, "application/zip", bytes.toByteArray());
        });

        // mnapi/json/ncert_question/{id}: one textbook question with its solution, book and chapter
        router.get("/mnapi/json/ncert_question/{id}", request -> {
            Map<String, Object> solution = store.find("solutions", "id", request.pathParam("id"));
            if (solution == null)
                return Reply.error(404, "No question " + request.pathParam("id"));
            Reply locked = lockedChapter(store, request, Store.text(solution.get("chapterId")));
            if (locked != null)
                return locked;
            Map<String, Object> book = store.find("textbooks", "textbookId", solution.get("textbookId"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("CurrQuestion", solution);
            data.put("TextBook", book);
            data.put("CurrQuestionTcMap", solution);
            data.put("Chapter", only("chapterName", store.find("chapters", "chapterId", solution.get("chapterId")).get("name")));
            return data;
        });
    }

    private static void entry(ZipOutputStream zip, String name, Object value) throws java.io.IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(Json.write(value).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A refusal when the chapter is unknown or paid: nobody here has paid; a free unlock opens one chapter. */
    private static Reply lockedChapter(Store store, Request request, String chapterId) {
        Map<String, Object> chapter = chapterId == null ? null : store.find("chapters", "chapterId", chapterId);
        if (chapter == null)
            return failure(404, "Unknown chapterId " + chapterId);
        if (!open(store, request, chapter))
            return failure(11055, "This content can be accessed only by Paid members.");
        return null;
    }

    /** Whether the user signed in on the request's device has unlocked the chapter (PurchaseArea). */
    /** A chapter is open when it is free or the signed-in user unlocked it. */
    static boolean open(Store store, Request request, Map<String, Object> chapter) {
        if (Store.text(chapter.get("isFree")).equals("1"))
            return true;
        Map<String, Object> user = FeedArea.signedIn(store, request);
        return user != null && PurchaseArea.unlocked(store, user.get("id"), chapter.get("chapterId"));
    }

    /** The content API's envelope (content and tests), which its parsers check field by field. */
    static Reply success(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 1);
        body.put("response_code", 200);
        body.put("message", "Success");
        body.put("data", data);
        return Reply.json(200, body);
    }

    static Reply failure(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", 0);
        body.put("response_code", code);
        body.put("message", message);
        body.put("error", error);
        return Reply.json(200, body);
    }

    /** Keeps the top-level names of a projection such as "id,chapterDetails.flow,noOfLogInQuestion". */
    private static List<Map<String, Object>> project(List<Map<String, Object>> rows, String projection) {
        if (projection == null || projection.trim().isEmpty())
            return rows;
        StringBuilder fields = new StringBuilder();
        for (String field : projection.split(","))
            fields.append(field.contains(".") ? field.substring(0, field.indexOf('.')) : field).append(',');
        return Store.project(rows, fields.toString());
    }
}
