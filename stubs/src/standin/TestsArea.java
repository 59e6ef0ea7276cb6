package standin;

import static standin.ContentArea.failure;
import static standin.ContentArea.success;
import static standin.Store.list;
import static standin.Store.number;
import static standin.Store.only;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tests (tables "tests", "test_questions"): lists, instructions, syllabus and questions; the
 * attempts that the app starts, answers and finishes ("test_users", "test_responses"), scored
 * here from the answers; the stats, attempt history, time-wise and topic-wise reports built from
 * them. The signed-in user is the one whose session (see AccountArea) has this device's id.
 */
public class TestsArea implements Area {

    /** An attempt in progress, a finished one and a written one whose answer sheets may be uploaded, as "status". */
    static final int OPEN = 1, FINISHED = 2, READY_FOR_UPLOAD = 3;

    @Override
    public void register(Router router, Store store, Otps otps) {
        // contentapi/v1/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]=3,5&filters[courseId]=21&...
        // and ?filters[id]=..&projection=..: the tests that match every filter, by flow
        router.get("/contentapi/v1/tests", request -> {
            Map<String, String> filters = request.filters();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> test : store.select("tests", filters))
                rows.add(listed(store, test));
            rows.sort((a, b) -> Long.compare(number(a.get("flow")), number(b.get("flow"))));
            return success(rows);
        });

        // contentapi/v1/tests/?projection=instructions,duration,noOfQuestions&filters[testStcMapId]=101
        router.get("/contentapi/v1/tests?projection=instructions,duration,noOfQuestions", request -> {
            Map<String, Object> test = store.find("tests", "testStcMapId", request.filters().get("testStcMapId"));
            if (test == null)
                return failure(404, "This test is not available");
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(listed(store, test));
            return success(rows);
        });

        // contentapi/v1/tests/?filters[feature]=17&filters[courseId]=21&filters[ltsExamYear]=..&filters[ltsCourseType]=1
        // &filters[startDate]=2025-06-01 (today's test): of the course's tests of the feature, the one that started
        // last by that day and has not ended before it
        router.get("/contentapi/v1/tests?filters[startDate]", request -> {
            String day = request.filters().get("startDate");
            Map<String, String> match = only("feature", request.filters().get("feature"));
            match.put("courseId", request.filters().get("courseId"));
            Map<String, Object> today = null;
            for (Map<String, Object> test : store.select("tests", match)) {
                String start = Store.text(test.get("startDate")), end = Store.text(test.get("endDate"));
                if (start.compareTo(day + " 23:59:59") <= 0 && (end.isEmpty() || end.compareTo(day) >= 0)
                        && (today == null || start.compareTo(Store.text(today.get("startDate"))) > 0))
                    today = test;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            if (today != null) {
                today.put("duration_second", number(today.get("duration")) * 60);
                rows.add(listed(store, today));
            }
            return success(rows);
        });

        // contentapi/v1/tests?types=syllabus&filters[testStcMapId]=101: the chapters the test covers
        router.get("/contentapi/v1/tests?types=syllabus", request -> {
            Map<String, Object> test = store.find("tests", "testStcMapId", request.filters().get("testStcMapId"));
            if (test == null)
                return failure(404, "This test is not available");
            List<Map<String, Object>> chapters = new ArrayList<>();
            for (Object chapterId : list(test.get("syllabus"))) {
                Map<String, Object> chapter = store.find("chapters", "chapterId", chapterId);
                if (chapter == null)
                    continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("chapterId", Store.text(chapterId));
                row.put("chapterName", chapter.get("name"));
                chapters.add(row);
            }
            return success(chapters);
        });

        // contentapi/v1/tests?stats=true&user_id=101&filters[testStcMapId]=101,102 (also userid=,
        // filters[test_id]=, filters[user_id]=, filters[testUserId]=): each test's attempts, newest first
        router.get("/contentapi/v1/tests?stats", request -> {
            Map<String, String> filters = request.filters();
            String userId = request.param("user_id", request.param("userid", filters.get("user_id")));
            if (userId == null)
                userId = Store.text(signedInUser(store, request));
            if (store.find("users", "id", userId) == null)
                return failure(401, "Please sign in to see your tests");
            String ids = filters.getOrDefault("testStcMapId", filters.get("test_id"));
            if (ids == null)
                return failure(400, "filters[testStcMapId] is required");
            List<Map<String, Object>> stats = new ArrayList<>();
            for (String id : ids.split(",")) {
                Map<String, Object> test = id.trim().isEmpty() ? null : store.find("tests", "testStcMapId", id.trim());
                if (test != null)
                    stats.add(stats(store, test, userId, filters.get("testUserId")));
            }
            if (stats.isEmpty())
                return failure(404, "No such test: " + ids);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("test_stats", stats);
            List<Object> rows = new ArrayList<>();
            rows.add(data);
            return success(rows);
        });

        // contentapi/v1/questions?filters[testStcMapId]=101: the test's questions in flow order
        router.get("/contentapi/v1/questions?filters[testStcMapId]", request -> {
            String id = request.filters().get("testStcMapId");
            if (store.find("tests", "testStcMapId", id) == null)
                return failure(404, "This test is not available");
            List<Map<String, Object>> rows = questions(store, id);
            for (Map<String, Object> question : rows)
                question.put("testId", id);
            return success(rows);
        });

        // POST contentapi/v1/tests?stats=true&entity=start_test: testStcMapId, testExpirationId, testSource
        router.post("/contentapi/v1/tests?entity=start_test", request -> {
            Object userId = signedInUser(store, request);
            if (userId == null)
                return failure(401, "Please sign in to take this test");
            Map<String, Object> test = store.find("tests", "testStcMapId", request.param("testStcMapId"));
            if (test == null)
                return failure(404, "This test is not available");
            if (!"1".equals(access(test)))
                return failure(402, "Buy this test to take it");
            List<Map<String, Object>> attempts = attempts(store, test, Store.text(userId));
            Map<String, Object> attempt = attempts.isEmpty() || number(attempts.get(0).get("status")) != OPEN ? null : attempts.get(0);
            if (attempt == null) {
                if (attempts.size() >= number(test.get("maxAttempt")))
                    return failure(409, "You have used all " + number(test.get("maxAttempt")) + " attempts of this test");
                attempt = new LinkedHashMap<>();
                attempt.put("id", store.nextId("test_users"));
                attempt.put("userId", userId);
                attempt.put("testStcMapId", test.get("testStcMapId"));
                attempt.put("testExpirationId", request.param("testExpirationId", "0"));
                attempt.put("attempt", attempts.size() + 1);
                attempt.put("status", OPEN);
                attempt.put("timeLeft", number(test.get("duration")) * 60);
                attempt.put("currentQuestion", 1);
                attempt.put("created", now());
                attempt.put("modified", now());
                attempt = store.insert("test_users", attempt);
            }
            Map<String, Object> testUser = new LinkedHashMap<>();
            testUser.put("id", Store.text(attempt.get("id")));
            testUser.put("timeLeft", Store.text(attempt.get("timeLeft")));
            testUser.put("currentQuestion", Store.text(attempt.get("currentQuestion")));
            testUser.put("attempt", Store.text(attempt.get("attempt")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("TestUser", testUser);
            return success(data);
        });

        // POST ...&entity=question_response: testUserId, testStcMapId, questionResponse[TestQuestionId],
        // [TestQuestionAnswer], [TestQuestionTimeTaken], [TestQuestionisSkipped], currentQuestion, timeLeft, isReview
        router.post("/contentapi/v1/tests?entity=question_response", request -> {
            Map<String, Object> attempt = openAttempt(store, request, request.param("testUserId"));
            if (attempt == null)
                return failure(404, "This attempt is not open");
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("TestQuestionId", request.param("questionResponse[TestQuestionId]"));
            answer.put("TestQuestionAnswer", request.param("questionResponse[TestQuestionAnswer]", ""));
            answer.put("TestQuestionTimeTaken", request.param("questionResponse[TestQuestionTimeTaken]", "0"));
            answer.put("TestQuestionisSkipped", request.param("questionResponse[TestQuestionisSkipped]", "1"));
            String wrong = saveAnswer(store, attempt, answer, request.param("isReview", "0"));
            if (wrong != null)
                return failure(400, wrong);
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("currentQuestion", number(request.param("currentQuestion")));
            changes.put("timeLeft", number(request.param("timeLeft")));
            changes.put("modified", now());
            store.update("test_users", "id", attempt.get("id"), changes);
            return success(store.find("test_users", "id", attempt.get("id")));
        });

        // POST ...&entity=finish_mcq_test_response: testId, testUserId, full_qestion_resp={"<testQuestionId>":
        // {"questionResponse":{...},"isReview":..}}; the attempt is scored and closed
        router.post("/contentapi/v1/tests?entity=finish_mcq_test_response", request -> {
            Map<String, Object> attempt = openAttempt(store, request, request.param("testUserId"));
            if (attempt == null)
                return failure(404, "This attempt is not open");
            String full = request.param("full_qestion_resp");
            if (full != null && !full.trim().isEmpty()) {
                for (Object item : ((Map<?, ?>) Json.parse(full)).values()) {
                    Map<?, ?> detail = (Map<?, ?>) item;
                    Map<String, String> answer = new LinkedHashMap<>();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) detail.get("questionResponse")).entrySet())
                        answer.put(String.valueOf(e.getKey()), Store.text(e.getValue()));
                    answer.put("TestQuestionTimeTaken", "0");
                    String wrong = saveAnswer(store, attempt, answer, Store.text(detail.get("isReview")));
                    if (wrong != null)
                        return failure(400, wrong);
                }
            }
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("status", FINISHED);
            changes.put("modified", now());
            store.update("test_users", "id", attempt.get("id"), changes);
            Map<String, Object> test = store.find("tests", "testStcMapId", attempt.get("testStcMapId"));
            return success(attemptStats(store, test, store.find("test_users", "id", attempt.get("id"))));
        });

        // POST ...&entity=finish_descriptive_test_response: testId; the user's open attempt at this
        // written test waits for its answer sheets
        router.post("/contentapi/v1/tests?entity=finish_descriptive_test_response", request -> {
            Object userId = signedInUser(store, request);
            Map<String, Object> test = store.find("tests", "testStcMapId", request.param("testId"));
            if (userId == null || test == null)
                return failure(404, "This attempt is not open");
            List<Map<String, Object>> attempts = attempts(store, test, Store.text(userId));
            if (attempts.isEmpty() || number(attempts.get(0).get("status")) != OPEN)
                return failure(404, "This attempt is not open");
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("status", READY_FOR_UPLOAD);
            changes.put("modified", now());
            store.update("test_users", "id", attempts.get(0).get("id"), changes);
            return success(attemptStats(store, test, store.find("test_users", "id", attempts.get(0).get("id"))));
        });

        // POST (multipart) ...&entity=finish_upload: testId, testUserId, file[0], file[1]..: the
        // answer sheets of a written attempt, kept by their file names
        router.post("/contentapi/v1/tests?entity=finish_upload", request -> {
            Map<String, Object> attempt = store.find("test_users", "id", request.param("testUserId"));
            Object userId = signedInUser(store, request);
            if (attempt == null || userId == null || number(attempt.get("status")) != READY_FOR_UPLOAD
                    || !Store.text(attempt.get("userId")).equals(Store.text(userId))
                    || !Store.text(attempt.get("testStcMapId")).equals(request.param("testId")))
                return failure(404, "This attempt takes no answer sheets");
            if (request.files().isEmpty())
                return failure(400, "Please add a photo of your answers");
            List<Object> uploads = new ArrayList<>();
            for (Request.Part part : request.files().values()) {
                Map<String, Object> upload = new LinkedHashMap<>();
                upload.put("testUserId", attempt.get("id"));
                upload.put("file", part.fileName);
                upload.put("size", part.bytes.length);
                upload.put("modified", now());
                uploads.add(store.insert("test_uploads", upload));
            }
            return success(uploads);
        });

        // POST online_test/OnlineTest/time_wise_report/: testId (the test), testUserId (the attempt).
        // Each question in one of five groups: right or wrong, quicker or slower than everybody's average
        router.post("/online_test/OnlineTest/time_wise_report", request -> {
            Map<String, Object> attempt = finishedAttempt(store, request);
            if (attempt == null)
                return failure(404, "This attempt has no report yet");
            String[] groups = {"correctLessTimeTaken", "correctMoreTimeTaken", "wrongLessTimeTaken", "wrongMoreTimeTaken", "skippedQuestion"};
            Map<String, Object> report = new LinkedHashMap<>();
            for (String group : groups)
                report.put(group, new ArrayList<>());
            for (Map<String, Object> question : questions(store, Store.text(attempt.get("testStcMapId")))) {
                Map<String, Object> response = response(store, attempt.get("id"), question.get("testQuestionId"));
                long taken = response == null ? 0 : number(response.get("timeTaken"));
                long sum = 0, count = 0;
                for (Map<String, Object> other : store.select("test_responses", only("testQuestionId", question.get("testQuestionId")))) {
                    Map<String, Object> otherAttempt = store.find("test_users", "id", other.get("testUserId"));
                    if (otherAttempt != null && number(otherAttempt.get("status")) == FINISHED) {
                        sum += number(other.get("timeTaken"));
                        count++;
                    }
                }
                long average = count == 0 ? taken : sum / count;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("flow", question.get("testQuestionFlow"));
                item.put("avgTimeTaken", average);
                item.put("chapterName", question.get("chapterName"));
                item.put("timeTaken", taken);
                item.put("queHtml", question.get("question"));
                String group;
                if (skipped(response))
                    group = groups[4];
                else if (correct(question, response))
                    group = taken <= average ? groups[0] : groups[1];
                else
                    group = taken <= average ? groups[2] : groups[3];
                ((List<Object>) report.get(group)).add(item);
            }
            return Reply.json(200, report);
        });

        // POST online_test/OnlineTest/topic_wise_report/: testId, testUserId; chapters where at least
        // half the questions were right are strong, the others weak
        router.post("/online_test/OnlineTest/topic_wise_report", request -> {
            Map<String, Object> attempt = finishedAttempt(store, request);
            if (attempt == null)
                return failure(404, "This attempt has no report yet");
            Map<String, Map<String, Object>> chapters = new LinkedHashMap<>();
            for (Map<String, Object> question : questions(store, Store.text(attempt.get("testStcMapId")))) {
                Map<String, Object> response = response(store, attempt.get("id"), question.get("testQuestionId"));
                Map<String, Object> chapter = chapters.computeIfAbsent(Store.text(question.get("chapterName")), name -> {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("chapterName", name);
                    row.put("noOfQuestion", 0L);
                    row.put("attempted", 0L);
                    row.put("correct", 0L);
                    row.put("quesFlows", "");
                    return row;
                });
                chapter.put("noOfQuestion", number(chapter.get("noOfQuestion")) + 1);
                if (!skipped(response))
                    chapter.put("attempted", number(chapter.get("attempted")) + 1);
                if (!skipped(response) && correct(question, response))
                    chapter.put("correct", number(chapter.get("correct")) + 1);
                String flows = Store.text(chapter.get("quesFlows"));
                chapter.put("quesFlows", (flows.isEmpty() ? "" : flows + ",") + Store.text(question.get("testQuestionFlow")));
            }
            List<Object> weak = new ArrayList<>(), strong = new ArrayList<>();
            for (Map<String, Object> chapter : chapters.values()) {
                double percentage = 100.0 * number(chapter.get("correct")) / number(chapter.get("noOfQuestion"));
                chapter.put("percentage", Math.round(percentage * 100) / 100.0);
                (percentage >= 50 ? strong : weak).add(chapter);
            }
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("weekChapters", weak);
            report.put("strongChapters", strong);
            return Reply.json(200, report);
        });
    }

    /** The user whose session has this device's id, or null when nobody is signed in on it. */
    static Object signedInUser(Store store, Request request) {
        String device = request.header("deviceId");
        Object userId = null;
        if (device == null)
            return null;
        for (Map<String, Object> session : store.all("sessions"))
            if (device.equals(Store.text(session.get("deviceId"))))
                userId = number(session.get("loggedIn")) == 1 ? session.get("userId") : null;
        return userId;
    }

    /** A test as the lists read it: its question count, feature and whether it may be taken. */
    private static Map<String, Object> listed(Store store, Map<String, Object> test) {
        test.put("noOfQuestions", questions(store, Store.text(test.get("testStcMapId"))).size());
        List<Object> stcMapData = new ArrayList<>();
        Map<String, Object> stcMap = new LinkedHashMap<>();
        stcMap.put("feature", test.get("feature"));
        stcMapData.add(stcMap);
        test.put("stcMapData", stcMapData);
        test.put("hasAccess", access(test));
        test.remove("syllabus");
        return test;
    }

    /** Free tests are open to all; paid ones to nobody, since nothing is bought here. */
    private static String access(Map<String, Object> test) {
        return number(test.get("isPaid")) == 0 ? "1" : "0";
    }

    private static Map<String, Object> stats(Store store, Map<String, Object> test, String userId, String testUserId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("test_id", Store.text(test.get("testStcMapId")));
        row.put("testStcMapId", Store.text(test.get("testStcMapId")));
        row.put("test_name", test.get("displayName"));
        row.put("subject_id", test.get("subjectId"));
        row.put("feature", test.get("feature"));
        row.put("max_marks", Store.text(test.get("marks")));
        row.put("total_questions", String.valueOf(questions(store, Store.text(test.get("testStcMapId"))).size()));
        row.put("max_time", number(test.get("duration")) * 60);
        row.put("maxAttempt", Store.text(test.get("maxAttempt")));
        List<Object> history = new ArrayList<>();
        for (Map<String, Object> attempt : attempts(store, test, userId))
            if (testUserId == null || Store.text(attempt.get("id")).equals(testUserId))
                history.add(attemptStats(store, test, attempt));
        row.put("is_attempted", history.isEmpty() ? 0 : 1);
        row.put("percentile", "");
        if (!history.isEmpty())  // left out, not sent empty, when there are no attempts
            row.put("attempt_history", history);
        return row;
    }

    /** One attempt, scored from its answers: marks of right answers less the negative marks of wrong ones. */
    private static Map<String, Object> attemptStats(Store store, Map<String, Object> test, Map<String, Object> attempt) {
        List<Map<String, Object>> questions = questions(store, Store.text(test.get("testStcMapId")));
        double marks = 0;
        long wrong = 0, skippedCount = 0, correctTime = 0, wrongTime = 0, skippedTime = 0;
        List<Object> history = new ArrayList<>();
        for (Map<String, Object> question : questions) {
            Map<String, Object> response = response(store, attempt.get("id"), question.get("testQuestionId"));
            long taken = response == null ? 0 : number(response.get("timeTaken"));
            boolean skip = skipped(response), right = !skip && correct(question, response);
            double obtained = 0;
            if (skip) {
                skippedCount++;
                skippedTime += taken;
            } else if (right) {
                obtained = Double.parseDouble(Store.text(question.get("marks")));
                correctTime += taken;
            } else {
                obtained = -Double.parseDouble(Store.text(question.get("negativeMark")));
                wrong++;
                wrongTime += taken;
            }
            marks += obtained;
            if (response == null)
                continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("testUserResponseId", Store.text(response.get("id")));
            item.put("testQuestionId", Store.text(question.get("testQuestionId")));
            item.put("choosenOption", response.get("choosenOption"));
            item.put("isCorrect", right ? "1" : "0");
            item.put("isSkipped", skip ? "1" : "0");
            item.put("marksObtained", String.valueOf(Math.round(obtained)));
            item.put("negativeMarks", Store.text(question.get("negativeMark")));
            item.put("review", Store.text(response.get("review")));
            item.put("timeTaken", String.valueOf(taken));
            item.put("modified", response.get("modified"));
            history.add(item);
        }
        for (Map<String, Object> upload : store.select("test_uploads", only("testUserId", attempt.get("id")))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("testUserResponseId", Store.text(upload.get("id")));
            item.put("file", upload.get("file"));
            item.put("modified", upload.get("modified"));
            history.add(item);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Store.text(attempt.get("id")));
        row.put("testUserId", Store.text(attempt.get("id")));
        row.put("status", Store.text(attempt.get("status")));
        row.put("attempt", Store.text(attempt.get("attempt")));
        row.put("marks_secured", String.valueOf(Math.round(marks * 100) / 100.0));
        row.put("current_question", Store.text(attempt.get("currentQuestion")));
        row.put("TotalQuesAttempt", questions.size());
        row.put("incorrect_ques", String.valueOf(wrong));
        row.put("skipped_ques", String.valueOf(skippedCount));
        row.put("correct_time", String.valueOf(correctTime));
        row.put("inCorrect_time", String.valueOf(wrongTime));
        row.put("skipped_time", String.valueOf(skippedTime));
        row.put("time_left", Store.text(attempt.get("timeLeft")));
        row.put("attemp_date", attempt.get("created"));
        row.put("modified_date", attempt.get("modified"));
        row.put("question_history", history);
        return row;
    }

    /** Stores or replaces one answer of an open attempt; returns why it was refused, or null. */
    private static String saveAnswer(Store store, Map<String, Object> attempt, Map<String, String> answer, String review) {
        String questionId = answer.get("TestQuestionId");
        Map<String, String> match = only("testQuestionId", questionId);
        match.put("testStcMapId", Store.text(attempt.get("testStcMapId")));
        if (questionId == null || store.select("test_questions", match).isEmpty())
            return "Question " + questionId + " is not in this test";
        Map<String, Object> old = response(store, attempt.get("id"), questionId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("testUserId", attempt.get("id"));
        row.put("testQuestionId", Long.parseLong(questionId.trim()));
        row.put("choosenOption", answer.getOrDefault("TestQuestionAnswer", "").trim());
        row.put("isSkipped", "1".equals(answer.get("TestQuestionisSkipped")) ? 1 : 0);
        row.put("review", "1".equals(review) ? 1 : 0);
        row.put("timeTaken", number(answer.get("TestQuestionTimeTaken")) + (old == null ? 0 : number(old.get("timeTaken"))));
        row.put("modified", now());
        if (old == null) {
            store.insert("test_responses", row);
        } else {
            store.update("test_responses", "id", old.get("id"), row);
        }
        return null;
    }

    private static Map<String, Object> openAttempt(Store store, Request request, String testUserId) {
        Map<String, Object> attempt = store.find("test_users", "id", testUserId);
        Object userId = signedInUser(store, request);
        if (attempt == null || number(attempt.get("status")) != OPEN || userId == null
                || !Store.text(attempt.get("userId")).equals(Store.text(userId)))
            return null;
        return attempt;
    }

    private static Map<String, Object> finishedAttempt(Store store, Request request) {
        Map<String, Object> attempt = store.find("test_users", "id", request.param("testUserId"));
        if (attempt == null || number(attempt.get("status")) != FINISHED
                || !Store.text(attempt.get("testStcMapId")).equals(request.param("testId")))
            return null;
        return attempt;
    }

    /** The user's attempts at the test, newest first. */
    private static List<Map<String, Object>> attempts(Store store, Map<String, Object> test, String userId) {
        Map<String, String> match = only("testStcMapId", test.get("testStcMapId"));
        match.put("userId", userId);
        List<Map<String, Object>> attempts = store.select("test_users", match);
        attempts.sort((a, b) -> Long.compare(number(b.get("attempt")), number(a.get("attempt"))));
        return attempts;
    }

    private static List<Map<String, Object>> questions(Store store, String testStcMapId) {
        List<Map<String, Object>> rows = store.select("test_questions", only("testStcMapId", testStcMapId));
        rows.sort((a, b) -> Long.compare(number(a.get("testQuestionFlow")), number(b.get("testQuestionFlow"))));
        return rows;
    }

    private static Map<String, Object> response(Store store, Object testUserId, Object testQuestionId) {
        Map<String, String> match = only("testUserId", testUserId);
        match.put("testQuestionId", Store.text(testQuestionId));
        List<Map<String, Object>> rows = store.select("test_responses", match);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean skipped(Map<String, Object> response) {
        return response == null || Store.text(response.get("choosenOption")).isEmpty();
    }

    private static boolean correct(Map<String, Object> question, Map<String, Object> response) {
        return Store.text(question.get("answer")).equalsIgnoreCase(Store.text(response.get("choosenOption")));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
