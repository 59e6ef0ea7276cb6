/*
 * Serves the ask-and-answer and school talk routes from the Store. Each handler reads request
 * parameters, filters and sorts table rows, and replies with nested maps that Reply.json
 * serialises. Question lists pass through newestFirst and a filter, then listReply, which pages
 * the rows, builds each entry with questionJson and gathers the authors with users. Likes and
 * follows are lists of user ids on each row: toggle rebuilds the list and store.update writes it
 * back whole, while flags are separate rows in ana_flags. Most failures come back as status 200
 * with an error map; the school talk routes instead use Reply.error with 404 or 400.
 */
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ask and answer: question lists (latest, recommended, expert answered, my questions, answers and
 * follow-ups), search and instant search, asking (with similar questions first) and answering with
 * images, a question's thread, likes, follows, flags, and the subject/textbook/chapter maps. Replies
 * are the bare JSON that AskAnswerParser reads. Tables: ana_questions, ana_answers, ana_users (the
 * experts), ana_flags, ana_images; names of other users come from users; content from subjects,
 * textbooks and chapters.
 */
public class AskAnswerArea implements Area {

    /** The referer of a question asked anyway after its similar questions were shown; the older screens send FORCE_ASK. */
    static final String SIMILAR_QUESTION = "SIMILAR_QUESTION_APP", FORCE_ASK = "forceAsk";

    @Override
    public void register(Router router, Store store, Otps otps) {
        router.post("/askanswerapi/v1/getQuestionList", request -> questionList(store, request));

        // keyword, narrowed by curriculumId, gradeId, subjectId and chapterId when a filter sends them; no
        // match comes back as an empty questionList array, which the search screen reads as no results
        router.post("/askanswerapi/v1/getSearchResult", request -> {
            String keyword = request.param("keyword", "").trim();
            if (keyword.isEmpty() || keyword.equals("null"))
                return Reply.json(200, error("Please enter a keyword"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> q : newestFirst(store.all("ana_questions")))
                if (matches(plain(q.get("html")), keyword)
                        && Stream.of("curriculumId", "gradeId", "subjectId", "chapterId").allMatch(f -> same(q, f, request.param(f))))
                    found.add(q);
            Map<String, Object> reply = listReply(store, found, request);
            if (found.isEmpty())
                reply.put("questionList", new ArrayList<>());
            return Reply.json(200, reply);
        });

        // GET .../getSearchResultForInstantSearch/?searchterm=..: [{"html": .., "url": ".../question/ID"}]
        router.get("/askanswerapi/v1/getSearchResultForInstantSearch", request -> {
            String term = request.param("searchterm", "").trim();
            int length = request.intParam("truncationLength", 45);
            List<Map<String, Object>> hits = new ArrayList<>();
            if (!term.isEmpty()) {
                for (Map<String, Object> q : newestFirst(store.all("ana_questions"))) {
                    String text = plain(q.get("html"));
                    if (matches(text, term) && hits.size() < 10) {
                        Map<String, Object> hit = new LinkedHashMap<>();
                        hit.put("html", text.length() > length ? text.substring(0, length) + "..." : text);
                        hit.put("url", questionUrl(q.get("id")));
                        hits.add(hit);
                    }
                }
            }
            return Reply.json(200, hits);
        });

        // Multipart: curriculumId, gradeId, subjectId, textbookId, chapterId, referer, html, userId, isPaidUser, files;
        // or a plain post of userId and questionId to re-ask that question.
        router.post("/mn_ask_answer/api/putQuestion", request -> {
            String userId = request.param("userId", "");
            if (store.find("users", "id", userId) == null)
                return Reply.json(200, error("Please sign in to ask a question"));
            String questionId = request.param("questionId");
            if (questionId != null) {
                // A re-ask of an asked question: it comes up again in Latest with the user following it.
                Map<String, Object> asked = store.find("ana_questions", "id", questionId);
                if (asked == null)
                    return Reply.json(200, error("This question does not exist"));
                Map<String, Object> change = new LinkedHashMap<>();
                change.put("lastAsked", now());
                change.put("followUpBy", toggle(asked.get("followUpBy"), userId, true));
                store.update("ana_questions", "id", questionId, change);
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("Message", "Your question has been asked again");
                reply.put("questionId", asked.get("id"));
                return Reply.json(200, reply);
            }
            String html = withImages(store, request, request.param("html", "").trim());
            if (html.isEmpty())
                return Reply.json(200, error("Please type your question"));
            if (store.find("chapters", "chapterId", request.param("chapterId")) == null)
                return Reply.json(200, error("Please choose the chapter of your question"));
            if (!SIMILAR_QUESTION.equals(request.param("referer")) && !FORCE_ASK.equals(request.param("referer"))) {
                List<Map<String, Object>> similar = new ArrayList<>();
                for (Map<String, Object> q : newestFirst(store.all("ana_questions")))
                    if (Store.text(q.get("gradeId")).equals(request.param("gradeId"))
                            && similar(plain(html), plain(q.get("html"))))
                        similar.add(q);
                if (!similar.isEmpty())
                    return Reply.json(200, listReply(store, similar, request));
            }
            Map<String, Object> question = new LinkedHashMap<>();
            for (String field : new String[]{"curriculumId", "gradeId", "subjectId", "textbookId", "chapterId"})
                question.put(field, request.intParam(field, 0));
            question.put("userId", Integer.parseInt(userId));
            question.put("html", html);
            question.put("lastAsked", now());
            question.put("referer", request.param("referer", "ASK"));
            question.put("followUpBy", new ArrayList<>());
            question.put("likedBy", new ArrayList<>());
            Map<String, Object> stored = store.insert("ana_questions", question);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("Message", "Thank you! Your question has been posted");
            reply.put("questionId", stored.get("id"));
            return Reply.json(200, reply);
        });

        // Multipart: questionId, html, userId, files
        router.post("/askanswerapi/v1/putAnswer", request -> {
            String userId = request.param("userId", "");
            Map<String, Object> question = store.find("ana_questions", "id", request.param("questionId"));
            if (question == null)
                return Reply.json(200, error("This question does not exist"));
            if (store.find("users", "id", userId) == null)
                return Reply.json(200, error("Please sign in to answer"));
            if ("1".equals(expertSeal(store, question.get("id"))))
                return Reply.json(200, error("An expert has answered this question"));
            String html = withImages(store, request, request.param("html", "").trim());
            if (html.isEmpty())
                return Reply.json(200, error("Please write your answer"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("questionId", question.get("id"));
            answer.put("userId", Integer.parseInt(userId));
            answer.put("isExpert", 0);
            answer.put("html", html);
            answer.put("lastAsked", now());
            answer.put("likedBy", new ArrayList<>());
            answer.put("unLikedBy", new ArrayList<>());
            Map<String, Object> stored = store.insert("ana_answers", answer);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", "1");
            reply.put("answerId", stored.get("id"));
            return Reply.json(200, reply);
        });

        router.get("/askanswerapi/v1/image/{id}", request -> {
            Map<String, Object> image = store.find("ana_images", "id", request.pathParam("id"));
            if (image == null)
                return Reply.json(404, error("No such image"));
            return new Reply(200, Store.text(image.get("contentType")), Base64.getDecoder().decode(Store.text(image.get("bytes"))));
        });

        // questionId: the question with all its answers, keyed by answer id, and its users
        router.post("/askanswerapi/v1/getAnswersForQuestion", request -> {
            Map<String, Object> question = store.find("ana_questions", "id", request.param("questionId"));
            if (question == null)
                return Reply.json(200, error("This question is not available"));
            Map<String, Object> thread = questionJson(store, question, true);
            thread.put("allUserArr", users(store, Collections.singletonList(thread)));
            return Reply.json(200, thread);
        });

        // userId, messageId, rating (1 adds the user's like, -1 marks it unhelpful, 0 takes either back), isQuestion ("1" question, "0" answer)
        router.post("/askanswerapi/v1/putMessageLike", request -> {
            String table = "1".equals(request.param("isQuestion")) ? "ana_questions" : "ana_answers";
            Map<String, Object> message = store.find(table, "id", request.param("messageId"));
            String userId = request.param("userId", "");
            if (message == null)
                return Reply.json(200, error("This message does not exist"));
            if (store.find("users", "id", userId) == null)
                return Reply.json(200, error("Please sign in to rate"));
            List<Object> likedBy = toggle(message.get("likedBy"), userId, "1".equals(request.param("rating")));
            store.update(table, "id", message.get("id"), Collections.singletonMap("likedBy", likedBy));
            if (!"1".equals(request.param("isQuestion")))
                store.update(table, "id", message.get("id"), Collections.singletonMap("unLikedBy",
                        toggle(message.get("unLikedBy"), userId, "-1".equals(request.param("rating")))));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", "1");
            reply.put("noOfUp", likedBy.size());
            return Reply.json(200, reply);
        });

        // userId: the likes that the user's questions and answers have had, {"byExpert": n, "byUser": n}
        router.post("/askanswerapi/v1/getUserThumbsUp", request -> {
            String userId = request.param("userId", "");
            if (store.find("users", "id", userId) == null)
                return Reply.json(200, error("Please sign in"));
            int byExpert = 0, byUser = 0;
            List<Map<String, Object>> own = new ArrayList<>(store.select("ana_questions", filter("userId", userId)));
            own.addAll(store.select("ana_answers", filter("userId", userId)));
            for (Map<String, Object> message : own)
                for (Object liker : listOf(message.get("likedBy"))) {
                    if (isExpert(store, liker))
                        byExpert++;
                    else
                        byUser++;
                }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("byExpert", String.valueOf(byExpert));
            reply.put("byUser", String.valueOf(byUser));
            return Reply.json(200, reply);
        });

        // userId, questionId, hasFollowUp ("1" follows, "0" stops)
        router.post("/askanswerapi/v1/putFollowUp", request -> {
            Map<String, Object> question = store.find("ana_questions", "id", request.param("questionId"));
            String userId = request.param("userId", "");
            if (question == null)
                return Reply.json(200, error("This question does not exist"));
            if (store.find("users", "id", userId) == null)
                return Reply.json(200, error("Please sign in to follow"));
            List<Object> followers = toggle(question.get("followUpBy"), userId, "1".equals(request.param("hasFollowUp")));
            store.update("ana_questions", "id", question.get("id"), Collections.singletonMap("followUpBy", followers));
            return Reply.json(200, Collections.singletonMap("success", "1"));
        });

        // questionId (of the question or answer), userId, isQuestion, inappropriateId, otherSpecifyText
        router.post("/askanswerapi/v1/putFlagMarked", request -> {
            boolean isQuestion = "1".equals(request.param("isQuestion"));
            String id = request.param("questionId");
            return flag(store, isQuestion ? "question" : "answer", isQuestion ? "ana_questions" : "ana_answers", id, request);
        });

        // answerId, userId, inappropriateId, otherSpecifyText: why an expert's answer did not help
        router.post("/askanswerapi/v1/putExpertRatingDownReason", request ->
                flag(store, "expertRatingDown", "ana_answers", request.param("answerId"), request));

        // commentId, offset, userDetailFlag: a school talk post with its replies (oldest first) under "Answer"
        router.post("/askanswerapi/v1/getSchoolTalkAllCommentThread", request -> {
            Map<String, Object> post = store.find("school_talk", "id", request.param("commentId"));
            if (post == null)
                return Reply.error(404, "This post is not available");
            List<Map<String, Object>> replies = store.select("school_talk_replies", filter("commentId", post.get("id")));
            replies.sort(Comparator.comparingLong(r -> Long.parseLong(Store.text(r.get("lastAsked")))));
            replies = replies.subList(Math.min(replies.size(), Math.max(0, request.intParam("offset", 0))), replies.size());
            Map<String, Object> thread = new LinkedHashMap<>(post);
            Map<String, Object> users = new LinkedHashMap<>();
            List<Map<String, Object>> all = new ArrayList<>(Collections.singletonList(thread));
            all.addAll(replies);
            for (Map<String, Object> message : all) {
                message.put("lastAskedTimeInWords", ago(Long.parseLong(Store.text(message.get("lastAsked")))));
                Map<String, Object> user = talkUser(store, message.get("userId"));
                if (user != null)
                    users.put(Store.text(message.get("userId")), user);
            }
            thread.put("noOfAnswers", replies.size());
            thread.put("Answer", replies);
            thread.put("allUserArr", users);
            return Reply.json(200, thread);
        });

        // commentId, html, userId: a reply to a school talk post
        router.post("/askanswerapi/v1/putSchoolTalkCommentReply", request -> {
            Map<String, Object> post = store.find("school_talk", "id", request.param("commentId"));
            Map<String, Object> user = store.find("users", "id", request.param("userId"));
            String html = request.param("html", "").trim();
            if (post == null)
                return Reply.error(404, "This post is not available");
            if (user == null)
                return Reply.error(404, "Please sign in to reply");
            if (html.isEmpty())
                return Reply.error(400, "please enter comment");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("commentId", post.get("id"));
            reply.put("userId", user.get("id"));
            reply.put("html", html);
            reply.put("noOfInappAttempt", "");
            reply.put("lastAsked", System.currentTimeMillis() / 1000);
            Map<String, Object> stored = store.insert("school_talk_replies", reply);
            store.update("school_talk", "id", post.get("id"), Collections.singletonMap("noOfAnswers",
                    store.select("school_talk_replies", filter("commentId", post.get("id"))).size()));
            return Reply.json(200, stored);
        });

        // resource=subjects|textbooksWithChapters, curriculumId, gradeId[, subjectId]: {"status":1,"data":[..]}
        router.post("/mn_ask_answer/api/getContentMap", request -> {
            String resource = request.param("resource", "");
            List<Map<String, Object>> data = new ArrayList<>();
            if (resource.equals("subjects")) {
                for (Map<String, Object> subject : subjects(store, request.param("curriculumId"), request.param("gradeId")))
                    data.add(item(subject.get("subjectId"), subject.get("name")));
            } else if (resource.equals("textbooksWithChapters")) {
                for (Map<String, Object> textbook : textbooks(store, request.param("subjectId"))) {
                    Map<String, Object> entry = item(textbook.get("textbookId"), textbook.get("name"));
                    List<Map<String, Object>> chapters = new ArrayList<>();
                    for (Map<String, Object> chapter : chapters(store, textbook.get("textbookId")))
                        chapters.add(item(chapter.get("chapterId"), chapter.get("name")));
                    entry.put("chapters", chapters);
                    data.add(entry);
                }
            } else {
                return Reply.json(200, error("Unknown resource " + resource));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", 1);
            reply.put("data", data);
            return Reply.json(200, reply);
        });

        // GET .../get_subject_textbook_chapter_details/{curriculumId}/{gradeId}/1: subjects keyed by position,
        // each {"textbooks": {"subjectId", "subjectName", "<n>": {textbookId, textbookName, hideInFeature, chapters}}}
        router.get("/mnapi/json/get_subject_textbook_chapter_details/{curriculumId}/{gradeId}/{flag}", request -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            for (Map<String, Object> subject : subjects(store, request.pathParam("curriculumId"), request.pathParam("gradeId"))) {
                Map<String, Object> textbooks = new LinkedHashMap<>();
                textbooks.put("subjectId", subject.get("subjectId"));
                textbooks.put("subjectName", subject.get("name"));
                for (Map<String, Object> textbook : textbooks(store, subject.get("subjectId"))) {
                    Map<String, Object> chapters = new LinkedHashMap<>();
                    for (Map<String, Object> chapter : chapters(store, textbook.get("textbookId"))) {
                        Map<String, Object> c = new LinkedHashMap<>();
                        c.put("chapterId", chapter.get("chapterId"));
                        c.put("chapterName", chapter.get("name"));
                        chapters.put(String.valueOf(chapters.size()), c);
                    }
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("textbookId", textbook.get("textbookId"));
                    t.put("textbookName", textbook.get("name"));
                    t.put("hideInFeature", chapters.isEmpty() ? 1 : 0);
                    t.put("chapters", chapters);
                    textbooks.put(String.valueOf(textbooks.size() - 2), t);
                }
                reply.put(String.valueOf(reply.size()), Collections.singletonMap("textbooks", textbooks));
            }
            return Reply.json(200, reply);
        });
    }

    /** getQuestionList: one list by the flag the request carries, filtered, newest first, paged. */
    private static Object questionList(Store store, Request request) {
        String userId = request.param("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : newestFirst(store.all("ana_questions"))) {
            if (!same(q, "subjectId", request.param("subjectId")) || !same(q, "chapterId", request.param("chapterId")))
                continue;
            boolean sealed = "1".equals(expertSeal(store, q.get("id")));
            boolean own = Store.text(q.get("userId")).equals(userId);
            boolean keep;
            if (request.param("myQuestion") != null) {
                keep = own;
            } else if (request.param("myAnswer") != null) {
                keep = !store.select("ana_answers", filter("questionId", q.get("id"), "userId", userId)).isEmpty();
            } else if (request.param("myFollowup") != null) {
                keep = ((List<?>) listOf(q.get("followUpBy"))).stream().anyMatch(u -> Store.text(u).equals(userId));
            } else {
                keep = same(q, "gradeId", request.param("gradeId")) && same(q, "curriculumId", request.param("curriculumId"));
                if (request.param("answerableQuestionList") != null)
                    keep &= !sealed;
                else if (request.param("expertAnswerQuestionList") != null)
                    keep &= sealed;
                else if (request.param("recommendedQuestionList") != null)
                    keep &= !own;
            }
            if (keep)
                rows.add(q);
        }
        if ((request.param("myQuestion") != null || request.param("myAnswer") != null || request.param("myFollowup") != null)
                && store.find("users", "id", userId) == null)
            return Reply.json(200, error("Please sign in"));
        return Reply.json(200, listReply(store, rows, request));
    }

    /** {"totalQuestions": n, "questionList": {"0": q, ..}, "allUserArr": {..}} for one page of rows. */
    private static Map<String, Object> listReply(Store store, List<Map<String, Object>> rows, Request request) {
        int offset = Math.max(0, request.intParam("offset", 0));
        int limit = request.intParam("limit", 10);
        if (limit <= 0)
            limit = 10;
        Map<String, Object> list = new LinkedHashMap<>();
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            Map<String, Object> q = questionJson(store, rows.get(i), true);
            list.put(String.valueOf(i), q);
            page.add(q);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalQuestions", rows.size());
        reply.put("questionList", list);
        reply.put("allUserArr", users(store, page));
        return reply;
    }

    /** A question as the parsers read it, with its answers (best first) under "Answer". */
    private static Map<String, Object> questionJson(Store store, Map<String, Object> q, boolean withAnswers) {
        List<Map<String, Object>> answers = store.select("ana_answers", filter("questionId", q.get("id")));
        answers.sort(Comparator.comparingInt((Map<String, Object> a) -> -Integer.parseInt(Store.text(a.get("isExpert")).isEmpty() ? "0" : Store.text(a.get("isExpert"))))
                .thenComparingInt(a -> -listOf(a.get("likedBy")).size()));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", Store.text(q.get("id")));
        json.put("userId", Store.text(q.get("userId")));
        for (String field : new String[]{"curriculumId", "gradeId", "subjectId", "textbookId", "chapterId"})
            json.put(field, Store.text(q.get(field)));
        Map<String, Object> subject = store.find("subjects", "subjectId", q.get("subjectId"));
        json.put("subjectName", subject == null ? "" : Store.text(subject.get("name")));
        json.put("html", q.get("html"));
        json.put("lastAsked", q.get("lastAsked"));
        json.put("noOfComments", String.valueOf(answers.size()));
        json.put("noOfAnswers", String.valueOf(answers.size()));
        json.put("isExpert", isExpert(store, q.get("userId")) ? "1" : "0");
        json.put("expertSeal", expertSeal(store, q.get("id")));
        json.put("hasExpertUp", answers.stream().anyMatch(a -> "1".equals(hasExpertUp(store, a))) ? "1" : "0");
        json.put("noOfUp", String.valueOf(listOf(q.get("likedBy")).size()));
        json.put("noOfInappAttempt", String.valueOf(flags(store, "question", q.get("id"))));
        json.put("url", questionUrl(q.get("id")));
        json.put("likedBy", keyed(q.get("likedBy")));
        json.put("followUpBy", keyed(q.get("followUpBy")));
        if (withAnswers && !answers.isEmpty()) {
            Map<String, Object> byId = new LinkedHashMap<>();
            for (Map<String, Object> a : answers) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", Store.text(a.get("id")));
                answer.put("userId", Store.text(a.get("userId")));
                answer.put("html", a.get("html"));
                answer.put("lastAsked", a.get("lastAsked"));
                answer.put("isExpert", Store.text(a.get("isExpert")).equals("1") ? "1" : "0");
                answer.put("hasExpertUp", hasExpertUp(store, a));
                answer.put("expertSeal", Store.text(a.get("isExpert")).equals("1") ? "1" : "0");
                answer.put("noOfInappAttempt", String.valueOf(flags(store, "answer", a.get("id"))));
                answer.put("noOfUp", String.valueOf(listOf(a.get("likedBy")).size()));
                answer.put("noOfComments", "0");
                answer.put("likedBy", keyed(a.get("likedBy")));
                answer.put("unLikedBy", keyed(a.get("unLikedBy")));
                byId.put(Store.text(a.get("id")), answer);
            }
            json.put("Answer", byId);
        }
        return json;
    }

    /** The users named by the questions and their answers, keyed by id. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> users(Store store, List<Map<String, Object>> questions) {
        Map<String, Object> users = new LinkedHashMap<>();
        for (Map<String, Object> q : questions) {
            List<Object> ids = new ArrayList<>();
            ids.add(q.get("userId"));
            Object answers = q.get("Answer");
            if (answers instanceof Map)
                for (Object a : ((Map<String, Object>) answers).values())
                    ids.add(((Map<String, Object>) a).get("userId"));
            for (Object id : ids) {
                Map<String, Object> user = user(store, id);
                if (user != null)
                    users.put(Store.text(id), user);
            }
        }
        return users;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> user(Store store, Object id) {
        String first, last, image;
        Map<String, Object> row = store.find("users", "id", id);
        if (row != null && row.get("profile") instanceof Map) {
            Map<String, Object> profile = (Map<String, Object>) row.get("profile");
            first = Store.text(profile.get("first_name"));
            last = Store.text(profile.get("last_name"));
            image = Store.text(profile.get("user_image"));
        } else if ((row = store.find("ana_users", "id", id)) != null) {
            first = Store.text(row.get("firstName"));
            last = Store.text(row.get("lastName"));
            image = Store.text(row.get("userImageUrl"));
        } else {
            return null;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", Long.parseLong(Store.text(id)));
        user.put("firstName", first);
        user.put("lastName", last);
        user.put("userFullName", (first + " " + last).trim());
        user.put("userImageUrl", image);
        return user;
    }

    /** A school talk author: name and picture as user() gives them, with user type and school name. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> talkUser(Store store, Object id) {
        Map<String, Object> user = user(store, id);
        Map<String, Object> row = store.find("users", "id", id);
        if (user == null || row == null)
            return user;
        user.put("userType", Store.text(Store.map(row.get("profile")).get("user_type")));
        user.put("schoolName", Store.text(Store.map(row.get("school")).get("name")));
        return user;
    }

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago" from seconds since the epoch. */
    private static String ago(long seconds) {
        long ago = Math.max(0, System.currentTimeMillis() / 1000 - seconds);
        long[] sizes = {86400, 3600, 60};
        String[] units = {"day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++)
            if (ago >= sizes[i])
                return ago / sizes[i] + " " + units[i] + (ago / sizes[i] == 1 ? "" : "s") + " ago";
        return "just now";
    }

    private static boolean isExpert(Store store, Object userId) {
        Map<String, Object> row = store.find("ana_users", "id", userId);
        return row != null && "1".equals(Store.text(row.get("isExpert")));
    }

    /** "1" when an expert has answered the question. */
    private static String expertSeal(Store store, Object questionId) {
        for (Map<String, Object> a : store.select("ana_answers", filter("questionId", questionId)))
            if ("1".equals(Store.text(a.get("isExpert"))))
                return "1";
        return "0";
    }

    private static String hasExpertUp(Store store, Map<String, Object> answer) {
        for (Object u : listOf(answer.get("likedBy")))
            if (isExpert(store, u))
                return "1";
        return "0";
    }

    private static int flags(Store store, String kind, Object id) {
        return store.select("ana_flags", filter("kind", kind, "messageId", id)).size();
    }

    /** Keeps a flag once per user and message: {"success":"1"}, or {"error":..}. */
    private static Reply flag(Store store, String kind, String table, String id, Request request) {
        String userId = request.param("userId", "");
        if (store.find(table, "id", id) == null)
            return Reply.json(200, error("This message does not exist"));
        if (store.find("users", "id", userId) == null)
            return Reply.json(200, error("Please sign in"));
        if (!store.select("ana_flags", filter("kind", kind, "messageId", id, "userId", userId)).isEmpty())
            return Reply.json(200, error("You have already reported this"));
        Map<String, Object> flag = new LinkedHashMap<>();
        flag.put("kind", kind);
        flag.put("messageId", Integer.parseInt(id));
        flag.put("userId", Integer.parseInt(userId));
        flag.put("inappropriateId", request.intParam("inappropriateId", 0));
        flag.put("otherSpecifyText", request.param("otherSpecifyText", ""));
        store.insert("ana_flags", flag);
        return Reply.json(200, Collections.singletonMap("success", "1"));
    }

    /** Appends an img tag for each uploaded file, kept in ana_images. */
    private static String withImages(Store store, Request request, String html) {
        StringBuilder out = new StringBuilder(html);
        for (Request.Part part : request.files().values()) {
            if (part.bytes.length == 0)
                continue;
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("contentType", part.contentType == null ? "image/jpeg" : part.contentType);
            image.put("fileName", part.fileName);
            image.put("bytes", Base64.getEncoder().encodeToString(part.bytes));
            Map<String, Object> stored = store.insert("ana_images", image);
            out.append("<br/><img src=\"https://www.school-app.example/askanswerapi/v1/image/").append(stored.get("id")).append("\"/>");
        }
        return out.toString();
    }

    private static List<Map<String, Object>> subjects(Store store, Object curriculumId, Object gradeId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> s : store.select("subjects", filter("curriculumId", curriculumId, "gradeId", gradeId)))
            if (!"1".equals(Store.text(s.get("hideInAskAns"))))
                found.add(s);
        return found;
    }

    private static List<Map<String, Object>> textbooks(Store store, Object subjectId) {
        return store.select("textbooks", filter("subjectId", subjectId));
    }

    private static List<Map<String, Object>> chapters(Store store, Object textbookId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : store.select("chapters", filter("textbookId", textbookId)))
            if (!"0".equals(Store.text(c.get("isActive"))))
                found.add(c);
        return found;
    }

    private static Map<String, Object> item(Object id, Object name) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", name);
        return item;
    }

    static String questionUrl(Object id) {
        return "https://www.school-app.example/ask-answer/question/" + Store.text(id);
    }

    /** True when the parameter is unset (missing, empty, "0" or "null") or equals the row's field. */
    private static boolean same(Map<String, Object> row, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals("null") || Store.text(row.get(field)).equals(wanted);
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparing((Map<String, Object> r) -> Store.text(r.get("lastAsked"))).reversed());
        return rows;
    }

    /** True when every word of the term occurs in the text, ignoring case. */
    static boolean matches(String text, String term) {
        String lower = text.toLowerCase(Locale.ROOT);
        boolean any = false;
        for (String word : term.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.isEmpty())
                continue;
            if (!lower.contains(word))
                return false;
            any = true;
        }
        return any;
    }

    /** Two questions are similar when half of the asked one's longer words (at least two) occur in the other. */
    private static boolean similar(String asked, String other) {
        List<String> words = new ArrayList<>();
        for (String word : asked.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (word.length() > 3 && !words.contains(word))
                words.add(word);
        String lower = " " + other.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
        int common = 0;
        for (String word : words)
            if (lower.contains(" " + word + " "))
                common++;
        return common >= 2 && common * 2 >= words.size();
    }

    static String plain(Object html) {
        return Store.text(html).replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static List<Object> toggle(Object list, String userId, boolean add) {
        List<Object> ids = new ArrayList<>();
        for (Object id : listOf(list))
            if (!Store.text(id).equals(userId))
                ids.add(id);
        if (add)
            ids.add(Integer.parseInt(userId));
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static Map<String, Object> keyed(Object list) {
        Map<String, Object> keyed = new LinkedHashMap<>();
        for (Object id : listOf(list))
            keyed.put(String.valueOf(keyed.size()), Store.text(id));
        return keyed;
    }

    private static Map<String, String> filter(Object... pairs) {
        Map<String, String> filter = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            filter.put((String) pairs[i], Store.text(pairs[i + 1]));
        return filter;
    }

    static Map<String, Object> error(String message) {
        return Collections.singletonMap("error", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
