/*
 * Serves one GET route that returns a single chapter: it is looked up by id and refused with 404
 * unless its textbookId matches the filter, then joined with access, counts of active type 1 and 2
 * tests and its subject's online-tuition flag.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapter that a chapter deep link names (DeeplinkManager): one chapter of a textbook with the
 * flags and test counts that decide which features its screen lists.
 */
public class DeepLinkArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // contentapi/v1/chapters?filters[textbookId]=31&filters[id]=401&mn=1&projection=id,hasAccess,...
        router.get("/contentapi/v1/chapters?filters[textbookId]&filters[id]&mn", request -> {
            Map<String, String> filters = request.filters();
            Map<String, Object> chapter = store.find("chapters", "chapterId", filters.get("id"));
            if (chapter == null || !Store.text(chapter.get("textbookId")).equals(filters.get("textbookId")))
                return ContentArea.failure(404, "Unknown chapter " + filters.get("id") + " of textbook " + filters.get("textbookId"));
            Map<String, Object> textbook = store.find("textbooks", "textbookId", chapter.get("textbookId"));
            Map<String, Object> subject = textbook == null ? null : store.find("subjects", "subjectId", textbook.get("subjectId"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", chapter.get("chapterId"));
            row.put("name", chapter.get("name"));
            row.put("hasAccess", ContentArea.open(store, request, chapter) ? 1 : 0);
            row.put("hasLp", chapter.get("hasLp"));
            row.put("noOfMCQTest", tests(store, chapter, "1"));
            row.put("noOfWrittenTest", tests(store, chapter, "2"));
            row.put("hasRevisionNotes", chapter.get("hasRevisionNotes"));
            row.put("fullImgUrl", chapter.get("imageUrl"));
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("hasOnlineTuition", subject == null ? 0 : subject.get("hasOnlineTuition"));
            row.put("textbookDetails", details);
            row.put("hasPuzzle", chapter.get("hasPuzzle"));
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row);
            return ContentArea.success(rows);
        });
    }

    /** How many active tests of a type (1 multiple choice, 2 written) the chapter has. */
    private static int tests(Store store, Map<String, Object> chapter, String type) {
        Map<String, String> filter = new LinkedHashMap<>();
        filter.put("chapterId", Store.text(chapter.get("chapterId")));
        filter.put("type", type);
        filter.put("isActive", "1");
        return store.select("tests", filter).size();
    }
}
