/*
 * Serves three routes from the shared Store. The trending route joins each search_trending row to
 * its active chapter, textbook and subject, keeps those inside the optional board, grade, subject
 * and textbook filters, and returns the ten with the most hits keyed "1" to "10". The search route
 * matches the term against chapter, textbook and subject names and question text, and returns
 * counts plus one page each of chapters, chapter tests and questions. Each matched chapter gets
 * one more hit, so searches change later trending replies. The subject route returns the board and
 * grade's subjects with their textbooks and chapters nested inside.
 */
package standin;

import static standin.Store.number;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app search: trending chapters (ranked by how often searches find them, from search_trending),
 * the search itself over chapters (SM), chapter tests (Test) and ask-and-answer questions (Question),
 * filtered by board, grade, subject and chapter and paged by pageRank, and the subjects of a board
 * and grade for the search filter. Content comes from subjects, textbooks, chapters and slos.
 */
public class SearchArea implements Area {

    private static final String CHAPTER = "1", QUESTION = "2", TEST = "4";

    @Override
    public void register(Router router, Store store, Otps otps) {
        // search/getTraddingTopic?curriculumId=&gradeId=&subjectId=&textbookId=&excludeTextbookid=
        router.get("/search/getTraddingTopic", request -> {
            List<Map<String, Object>> ranked = new ArrayList<>();
            for (Map<String, Object> trend : store.all("search_trending")) {
                Map<String, Object> row = chapterRow(store, trend.get("chapterId"));
                if (row != null && inScope(row, request)) {
                    row.put("hits", trend.get("hits"));
                    ranked.add(row);
                }
            }
            ranked.sort((a, b) -> Long.compare(number(b.get("hits")), number(a.get("hits"))));
            Map<String, Object> reply = new LinkedHashMap<>();
            for (Map<String, Object> row : ranked.subList(0, Math.min(10, ranked.size()))) {
                Map<String, Object> trend = new LinkedHashMap<>();
                Map<String, Object> chapter = (Map<String, Object>) row.get("chapter");
                Map<String, Object> textbook = (Map<String, Object>) row.get("textbook");
                Map<String, Object> subject = (Map<String, Object>) row.get("subject");
                Map<String, Object> slo = firstSlo(store, chapter.get("chapterId"));
                trend.put("sloId", slo == null ? "0" : Store.text(slo.get("id")));
                trend.put("sloFlow", slo == null ? "" : Store.text(slo.get("flow")));
                trend.put("chapterName", chapter.get("name"));
                trend.put("featureId", "4");
                trend.put("subjectName", subject.get("name"));
                trend.put("textbookName", textbook.get("name"));
                trend.put("hasLp", Store.text(chapter.get("hasLp")));
                trend.put("hasModelTest", "0");
                trend.put("hasCurr", Store.text(chapter.get("hasCurr")));
                trend.put("textbookFlow", Store.text(textbook.get("flow")));
                trend.put("textbookId", Store.text(textbook.get("textbookId")));
                trend.put("chapterId", Store.text(chapter.get("chapterId")));
                trend.put("curriculumId", Store.text(subject.get("curriculumId")));
                trend.put("gradeId", Store.text(subject.get("gradeId")));
                trend.put("subjectId", Store.text(subject.get("subjectId")));
                reply.put(String.valueOf(reply.size() + 1), trend);
            }
            return Reply.json(200, reply);
        });

        // search/getSearch/?term=&limit=&curriculumId=&gradeId=&subjectId=&chapterId=&pageRank=[&categoryId=]
        router.get("/search/getSearch", request -> {
            String term = request.param("term", "").trim();
            if (term.length() < 2)
                return Reply.json(200, Collections.singletonMap("error", error(400, "Enter at least 2 characters")));
            List<Map<String, Object>> chapters = new ArrayList<>(), tests = new ArrayList<>(), questions = new ArrayList<>();
            for (Map<String, Object> c : store.all("chapters")) {
                Map<String, Object> row = chapterRow(store, c.get("chapterId"));
                if (row == null || !inScope(row, request) || !chosen(c.get("chapterId"), request.param("chapterId")))
                    continue;
                Map<String, Object> textbook = (Map<String, Object>) row.get("textbook");
                Map<String, Object> subject = (Map<String, Object>) row.get("subject");
                String text = c.get("name") + " " + textbook.get("name") + " " + subject.get("name");
                if (!AskAnswerArea.matches(text, term))
                    continue;
                chapters.add(chapterItem(store, row, "0"));
                if ("1".equals(Store.text(c.get("hasChapterTest"))))
                    tests.add(chapterItem(store, row, "1"));
                store.update("search_trending", "chapterId", c.get("chapterId"), Collections.singletonMap("hits",
                        hits(store, c.get("chapterId")) + 1));
            }
            for (Map<String, Object> q : AskAnswerArea.newestFirst(store.all("ana_questions"))) {
                if (!chosen(q.get("curriculumId"), request.param("curriculumId"))
                        || !chosen(q.get("gradeId"), request.param("gradeId")) || !chosen(q.get("subjectId"), request.param("subjectId"))
                        || !chosen(q.get("chapterId"), request.param("chapterId")))
                    continue;
                String text = AskAnswerArea.plain(q.get("html"));
                if (AskAnswerArea.matches(text, term))
                    questions.add(questionItem(store, q, text));
            }
            int limit = Math.max(1, request.intParam("limit", 5));
            int page = Math.max(1, request.intParam("pageRank", 1));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("SM_COUNT", String.valueOf(chapters.size()));
            reply.put("Test_COUNT", String.valueOf(tests.size()));
            reply.put("Question_COUNT", String.valueOf(questions.size()));
            reply.put("weightStudy", String.valueOf(chapters.size()));
            reply.put("weightQuestion", String.valueOf(questions.size()));
            reply.put("weightTest", String.valueOf(tests.size()));
            String category = request.param("categoryId");
            reply.put("SM", page(chapters, category == null || category.equals(CHAPTER) ? page : 1, limit));
            reply.put("Test", page(tests, category == null || category.equals(TEST) ? page : 1, limit));
            reply.put("Question", page(questions, category == null || category.equals(QUESTION) ? page : 1, limit));
            return Reply.json(200, reply);
        });

        // mnapi/json/get_subject_data_for_app: curriculumId, gradeId, appVersion, appId
        router.post("/mnapi/json/get_subject_data_for_app", request -> {
            String curriculumId = request.param("curriculumId"), gradeId = request.param("gradeId");
            if (store.find("curriculum", "id", curriculumId) == null || store.find("grades", "id", gradeId) == null)
                return Reply.json(200, Collections.singletonMap("error", error(404, "Unknown board or grade")));
            Map<String, String> scope = new LinkedHashMap<>();
            scope.put("curriculumId", curriculumId);
            scope.put("gradeId", gradeId);
            List<Map<String, Object>> subjects = new ArrayList<>();
            for (Map<String, Object> s : store.select("subjects", scope)) {
                Map<String, Object> subject = new LinkedHashMap<>();
                subject.put("subjectId", s.get("subjectId"));
                subject.put("subjectName", s.get("name"));
                subject.put("hasAccess", s.get("hasAccess"));
                List<Map<String, Object>> textbooks = new ArrayList<>();
                for (Map<String, Object> t : store.select("textbooks", Collections.singletonMap("subjectId", Store.text(s.get("subjectId"))))) {
                    Map<String, Object> textbook = new LinkedHashMap<>(t);
                    textbook.put("textbookName", t.get("name"));
                    textbook.put("gradeId", s.get("gradeId"));
                    textbook.put("curriculumId", s.get("curriculumId"));
                    textbook.put("hasAccess", s.get("hasAccess"));
                    List<Map<String, Object>> chapters = new ArrayList<>();
                    for (Map<String, Object> c : store.select("chapters", Collections.singletonMap("textbookId", Store.text(t.get("textbookId"))))) {
                        Map<String, Object> chapter = new LinkedHashMap<>(c);
                        chapter.put("chapterName", c.get("name"));
                        chapter.put("textbookHasChapterTest", t.get("hasChapterTest"));
                        chapters.add(chapter);
                    }
                    textbook.put("chapters", chapters);
                    textbooks.add(textbook);
                }
                subject.put("textbooks", textbooks);
                subjects.add(subject);
            }
            return Reply.json(200, Collections.singletonMap("subjects", subjects));
        });
    }

    /** The chapter with its textbook and subject, or null when one is missing or the chapter is off. */
    private static Map<String, Object> chapterRow(Store store, Object chapterId) {
        Map<String, Object> chapter = store.find("chapters", "chapterId", chapterId);
        if (chapter == null || "0".equals(Store.text(chapter.get("isActive"))))
            return null;
        Map<String, Object> textbook = store.find("textbooks", "textbookId", chapter.get("textbookId"));
        Map<String, Object> subject = textbook == null ? null : store.find("subjects", "subjectId", textbook.get("subjectId"));
        if (subject == null)
            return null;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("chapter", chapter);
        row.put("textbook", textbook);
        row.put("subject", subject);
        return row;
    }

    @SuppressWarnings("unchecked")
    private static boolean inScope(Map<String, Object> row, Request request) {
        Map<String, Object> subject = (Map<String, Object>) row.get("subject");
        Map<String, Object> textbook = (Map<String, Object>) row.get("textbook");
        return chosen(subject.get("curriculumId"), request.param("curriculumId")) && chosen(subject.get("gradeId"), request.param("gradeId"))
                && chosen(subject.get("subjectId"), request.param("subjectId")) && chosen(textbook.get("textbookId"), request.param("textbookId"));
    }

    /** True when the filter is unset (missing, empty, "0" or "null") or names this value. */
    private static boolean chosen(Object value, String filter) {
        return filter == null || filter.isEmpty() || filter.equals("0") || filter.equals("null") || Store.text(value).equals(filter);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> chapterItem(Store store, Map<String, Object> row, String isTest) {
        Map<String, Object> chapter = (Map<String, Object>) row.get("chapter");
        Map<String, Object> textbook = (Map<String, Object>) row.get("textbook");
        Map<String, Object> subject = (Map<String, Object>) row.get("subject");
        Map<String, Object> slo = firstSlo(store, chapter.get("chapterId"));
        Map<String, Object> item = blank();
        item.put("title", chapter.get("name"));
        item.put("featureId", "4");
        item.put("featureName", isTest.equals("1") ? "Chapter Test" : "Chapter");
        item.put("curriculumId", Store.text(subject.get("curriculumId")));
        item.put("gradeId", Store.text(subject.get("gradeId")));
        Map<String, Object> board = store.find("curriculum", "id", subject.get("curriculumId"));
        Map<String, Object> grade = store.find("grades", "id", subject.get("gradeId"));
        item.put("curriculumName", board == null ? "" : Store.text(board.get("name")));
        item.put("gradeName", grade == null ? "" : Store.text(grade.get("name")));
        item.put("subjectId", Store.text(subject.get("subjectId")));
        item.put("textbookId", Store.text(textbook.get("textbookId")));
        item.put("chapterId", Store.text(chapter.get("chapterId")));
        item.put("sloId", slo == null ? "0" : Store.text(slo.get("id")));
        item.put("subjectName", subject.get("name"));
        item.put("textbookName", textbook.get("name"));
        item.put("chapterName", chapter.get("name"));
        item.put("hasCurr", Store.text(chapter.get("hasCurr")));
        item.put("hasLp", Store.text(chapter.get("hasLp")));
        item.put("hasChapterTest", isTest);
        item.put("textBookFlow", Store.text(textbook.get("flow")));
        item.put("chapterFlow", Store.text(chapter.get("flow")));
        item.put("contentId", Store.text(chapter.get("chapterId")));
        return item;
    }

    private static Map<String, Object> questionItem(Store store, Map<String, Object> q, String text) {
        Map<String, Object> item = blank();
        item.put("title", text);
        item.put("content", text);
        item.put("featureId", "8");
        item.put("featureName", "Ask and Answer");
        item.put("link", AskAnswerArea.questionUrl(q.get("id")));
        for (String field : new String[]{"curriculumId", "gradeId", "subjectId", "textbookId", "chapterId", "userId", "lastAsked"})
            item.put(field, Store.text(q.get(field)));
        Map<String, Object> subject = store.find("subjects", "subjectId", q.get("subjectId"));
        item.put("subjectName", subject == null ? "" : Store.text(subject.get("name")));
        item.put("noofcomments", String.valueOf(store.select("ana_answers", Collections.singletonMap("questionId", Store.text(q.get("id")))).size()));
        Map<String, Object> asker = AskAnswerArea.user(store, q.get("userId"));
        if (asker != null) {
            item.put("fName", asker.get("firstName"));
            item.put("lName", asker.get("lastName"));
            item.put("userName", asker.get("userFullName"));
            item.put("thumbNail", asker.get("userImageUrl"));
        }
        item.put("contentId", Store.text(q.get("id")));
        return item;
    }

    /** A search item with every field the parser requires, empty or "0". */
    private static Map<String, Object> blank() {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String field : new String[]{"title", "content", "featureId", "featureName", "link", "curriculumId", "gradeId", "curriculumName",
                "gradeName", "subjectId", "textbookId", "chapterId", "sloId", "subjectName", "textbookName", "chapterName", "hasCurr", "hasLp",
                "hasChapterTest", "hasModelTest", "textBookFlow", "chapterFlow", "hasBoardTest", "isSolutionPaid", "thumbNail", "userType",
                "userId", "noofdown", "noofup", "noofcomments", "expertseal", "hasexpertup", "isexpert", "contentId", "lastAsked", "userName",
                "fName", "lName", "isAvatar"})
            item.put(field, "");
        for (String field : new String[]{"hasCurr", "hasLp", "hasChapterTest", "hasModelTest", "hasBoardTest", "isSolutionPaid", "noofdown",
                "noofup", "noofcomments", "expertseal", "hasexpertup", "isexpert", "isAvatar"})
            item.put(field, "0");
        return item;
    }

    private static Map<String, Object> firstSlo(Store store, Object chapterId) {
        Map<String, Object> first = null;
        for (Map<String, Object> slo : store.select("slos", Collections.singletonMap("chapterId", Store.text(chapterId))))
            if (!"0".equals(Store.text(slo.get("isActive"))) && (first == null || number(slo.get("flow")) < number(first.get("flow"))))
                first = slo;
        return first;
    }

    private static long hits(Store store, Object chapterId) {
        Map<String, Object> trend = store.find("search_trending", "chapterId", chapterId);
        if (trend == null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("chapterId", chapterId);
            row.put("hits", 0);
            store.insert("search_trending", row);
            return 0;
        }
        return number(trend.get("hits"));
    }

    /** One page, keyed by position from 1: {"1": item, ..}. */
    private static Map<String, Object> page(List<Map<String, Object>> items, int page, int limit) {
        Map<String, Object> keyed = new LinkedHashMap<>();
        for (int i = (page - 1) * limit; i < items.size() && i < page * limit; i++)
            keyed.put(String.valueOf(i + 1), items.get(i));
        return keyed;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }
}
