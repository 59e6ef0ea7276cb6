/*
 * Answers the challenge endpoints from Store tables ("challenge_topics", "challenge_questions",
 * "challenge_scores", "challenge_results", "friendships", "users") on every request. A user has at
 * most one score per set: a second POST, or a questions request after playing, gets 409. When a
 * challengerId who already played the same set is given, two mirrored result rows are added, win,
 * loss or tie by comparing the seconds left. Notifications go to no device here: push() only
 * inserts the payload into "pushes", and GET /standin/pushes returns each undelivered one once and
 * then marks it delivered, so a later poll gives only newer pushes. Leaderboards are rebuilt on
 * each request by scanning every user, and a user's textbook comes from the fixed grade mapping in
 * textbookOfGrade.
 */
package standin;

import static standin.Store.map;
import static standin.Store.only;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Challenges: topics with their sets (seed "challenge_topics"), the sets' questions
 * ("challenge_questions"), the scores played ("challenge_scores": the seconds left, the higher the
 * better), the result of each challenge between two friends ("challenge_results", worked out from
 * both scores), leaderboards, and the challenge notifications. A notification is the data of the
 * push that the server would send; it is kept in "pushes" and read by GET /standin/pushes?userId=..
 * the way the phone would receive it.
 */
public class ChallengeArea implements Area {

    private static final int PAGE = 20;

    @Override
    public void register(Router router, Store store, Otps otps) {
        // challengeapi/v1/topics?filter[textbookId]=.. -> {"topics": [{slo_id, slo_name, sets}]}
        router.get("/challengeapi/v1/topics", request -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Map<String, Object> topic : store.select("challenge_topics", only("textbookId", request.filters().get("textbookId")))) {
                topic.remove("textbookId");
                topics.add(topic);
            }
            return object("topics", topics);
        });

        // challengeapi/v1/teststats?filter[testStcMapId]=1,2&filter[userId]=.. -> one row a set
        router.get("/challengeapi/v1/teststats", request -> {
            String userId = request.filters().get("userId");
            List<Map<String, Object>> stats = new ArrayList<>();
            for (String id : ids(request.filters().get("testStcMapId"))) {
                Map<String, Object> topic = topicOf(store, id);
                if (topic == null)
                    return Reply.error(404, "Unknown set " + id);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("testStcMapId", id);
                row.put("slo_id", topic.get("slo_id"));
                row.put("is_attempted", score(store, id, userId) == null ? 0 : 1);
                stats.add(row);
            }
            return object("test_stats", stats);
        });

        // challengeapi/v1/questions?filter[testStcMapId]=..&filter[userId]=..
        router.get("/challengeapi/v1/questions", request -> {
            String id = request.filters().get("testStcMapId");
            if (topicOf(store, id) == null)
                return Reply.error(404, "Unknown set " + id);
            if (score(store, id, request.filters().get("userId")) != null)
                return Reply.error(409, "Test already finished, you can try another one");
            List<Map<String, Object>> questions = store.select("challenge_questions", only("testStcMapId", id));
            for (Map<String, Object> question : questions)
                question.remove("testStcMapId");
            return object("questions", questions);
        });

        // challengeapi/v1/userchallenge (POST): testStcMapId, userId, timeLeft[, challengerId]
        router.post("/challengeapi/v1/userchallenge", request -> {
            String id = request.param("testStcMapId");
            String userId = request.param("userId");
            String challengerId = request.param("challengerId");
            if (topicOf(store, id) == null)
                return Reply.error(404, "Unknown set " + id);
            if (user(store, userId) == null)
                return Reply.error(404, "Unknown user " + userId);
            if (score(store, id, userId) != null)
                return Reply.error(409, "Test already finished, you can try another one");
            int timeLeft = Math.max(0, request.intParam("timeLeft", 0));
            Map<String, Object> score = new LinkedHashMap<>();
            score.put("testStcMapId", id);
            score.put("userId", userId);
            score.put("timeLeft", timeLeft);
            store.insert("challenge_scores", score);
            Map<String, Object> challenger = challengerId == null ? null : score(store, id, challengerId);
            if (challenger != null) {
                int theirs = ((Number) challenger.get("timeLeft")).intValue();
                addResult(store, id, userId, challengerId, Integer.compare(timeLeft, theirs));
                addResult(store, id, challengerId, userId, Integer.compare(theirs, timeLeft));
            }
            return message("Your score has been saved");
        });

        // challengeapi/v1/userchallenge?filter[testStcMapId]=1,2&filter[userId]=.. -> {"<set>": {...}}
        router.get("/challengeapi/v1/userchallenge", request -> {
            String userId = request.filters().get("userId");
            Map<String, Object> data = new LinkedHashMap<>();
            for (String id : ids(request.filters().get("testStcMapId"))) {
                Map<String, Object> score = score(store, id, userId);
                if (score == null)
                    continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("total_win", count(store, id, userId, "win"));
                row.put("total_loss", count(store, id, userId, "loss"));
                row.put("total_tie", count(store, id, userId, "tie"));
                row.put("time_left", score.get("timeLeft"));
                data.put(id, row);
            }
            return data;
        });

        // challengeapi/v1/friendchallenge?stats=true&filter[testStcMapId]=..&filter[userId]=..&offset=..
        router.get("/challengeapi/v1/friendchallenge", request -> {
            String id = request.filters().get("testStcMapId");
            if (topicOf(store, id) == null)
                return Reply.error(404, "Unknown set " + id);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String friendId : friends(store, request.filters().get("userId"))) {
                Map<String, Object> friend = user(store, friendId);
                if (friend == null)
                    continue;
                Map<String, Object> score = score(store, id, friendId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", friendId);
                row.put("name", name(friend));
                row.put("picture", picture(friend));
                row.put("is_attempt", score == null ? 0 : 1);
                row.put("time_left", score == null ? 0 : score.get("timeLeft"));
                rows.add(row);
            }
            Map<String, Object> data = object("friend_challenges", page(rows, request.intParam("offset", 0), request.intParam("limit", PAGE)));
            data.put("total_count", rows.size());
            return data;
        });

        // challengeapi/v1/leaderboard?filter[textbookId]=..&filter[schoolId|cityId|countryId]=..&offset&limit
        router.get("/challengeapi/v1/leaderboard", request -> {
            Map<String, String> filters = request.filters();
            String textbookId = filters.get("textbookId");
            String[][] places = {{"schoolId", "school_id"}, {"cityId", "city_id"}, {"countryId", "country_id"}};
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> user : store.all("users")) {
                Map<String, Object> school = map(user.get("school"));
                boolean here = true;
                for (String[] place : places)
                    if (filters.containsKey(place[0]) && !filters.get(place[0]).equals(Store.text(school.get(place[1]))))
                        here = false;
                if (!here || !textbookId.equals(textbookOfGrade(map(user.get("profile")).get("grade_id"))))
                    continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", Store.text(user.get("id")));
                row.put("name", name(user));
                row.put("total_win", wins(store, Store.text(user.get("id")), textbookId));
                row.put("picture", picture(user));
                rows.add(row);
            }
            rows.sort((a, b) -> ((Integer) b.get("total_win")).compareTo((Integer) a.get("total_win")));
            Map<String, Object> data = object("leaderboard", page(rows, request.intParam("offset", 0), request.intParam("limit", PAGE)));
            data.put("total_count", rows.size());
            return data;
        });

        // notificationapi/event/?filters[type]=remind_challenge|publish_challenge|share_challenge_score&...
        router.get("/notificationapi/event", request -> {
            Map<String, String> f = request.filters();
            String id = f.get("testStcMapId");
            Map<String, Object> topic = topicOf(store, id);
            if (topic == null)
                return Reply.error(404, "Unknown set " + id);
            Map<String, Object> to = user(store, f.get("userId"));
            if (to == null)
                return Reply.error(404, "Unknown user " + f.get("userId"));
            String type = String.valueOf(f.get("type"));
            if (type.equals("publish_challenge")) {
                // The user published his score: each friend who hasn't played the set is challenged.
                if (score(store, id, f.get("userId")) == null)
                    return Reply.error(400, "Play the set before you publish your score");
                int sent = 0;
                for (String friendId : friends(store, f.get("userId"))) {
                    if (user(store, friendId) != null && score(store, id, friendId) == null) {
                        push(store, friendId, f.get("userId"), topic, id, "CH", name(to) + " challenges you to beat the score on " + setName(topic, id));
                        sent++;
                    }
                }
                return message("Your score was published to " + sent + (sent == 1 ? " friend" : " friends"));
            }
            Map<String, Object> from = user(store, f.get("challengerId"));
            if (from == null)
                return Reply.error(404, "Unknown user " + f.get("challengerId"));
            String toId = f.get("userId");
            String fromId = f.get("challengerId");
            if (!friends(store, fromId).contains(toId))
                return Reply.error(403, name(to) + " is not your friend");
            Map<String, Object> fromScore = score(store, id, fromId);
            if (fromScore == null)
                return Reply.error(400, "Play the set before you challenge a friend");
            if (type.equals("remind_challenge")) {
                if (score(store, id, toId) != null)
                    return Reply.error(409, name(to) + " has already played this set");
                push(store, toId, fromId, topic, id, "CHR", name(from) + " reminds you to play " + setName(topic, id));
                return message("Reminder sent to " + name(to));
            }
            if (type.equals("share_challenge_score")) {
                // The result as the challenger (the receiver) sees it, worked out from both scores.
                Map<String, Object> toScore = score(store, id, toId);
                if (toScore == null)
                    return Reply.error(400, name(to) + " hasn't played this set");
                int cmp = Integer.compare(((Number) toScore.get("timeLeft")).intValue(), ((Number) fromScore.get("timeLeft")).intValue());
                String open = cmp > 0 ? "CHW" : cmp < 0 ? "CHL" : "CHT";
                String text = cmp > 0 ? "You won against " : cmp < 0 ? "You lost to " : "It's a tie with ";
                push(store, toId, fromId, topic, id, open, text + name(from) + " on " + setName(topic, id));
                return message("Your score was sent to " + name(to));
            }
            return Reply.error(400, "Unknown event type " + type);
        });

        // GET /standin/pushes?userId=..: the challenge pushes not yet delivered to the user, as FCM data
        router.get("/standin/pushes", request -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> push : store.select("pushes", only("userId", request.param("userId")))) {
                if (Boolean.TRUE.equals(push.get("delivered")))
                    continue;
                data.add(map(push.get("data")));
                Map<String, Object> delivered = new LinkedHashMap<>();
                delivered.put("delivered", true);
                store.update("pushes", "id", push.get("id"), delivered);
            }
            return data;
        });
    }

    private static Map<String, Object> object(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }

    private static Map<String, Object> message(String text) {
        return object("message", text);
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : (list == null ? "" : list).split(","))
            if (!id.trim().isEmpty())
                ids.add(id.trim());
        return ids;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(limit, 0))));
    }

    /** The topic that holds the set, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> topicOf(Store store, String testStcMapId) {
        for (Map<String, Object> topic : store.all("challenge_topics"))
            for (Object set : (List<Object>) topic.get("sets"))
                if (Store.text(((Map<String, Object>) set).get("testStcMapId")).equals(testStcMapId))
                    return topic;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static String setName(Map<String, Object> topic, String testStcMapId) {
        for (Object set : (List<Object>) topic.get("sets"))
            if (Store.text(((Map<String, Object>) set).get("testStcMapId")).equals(testStcMapId))
                return Store.text(((Map<String, Object>) set).get("name"));
        return "";
    }

    private static Map<String, Object> score(Store store, String testStcMapId, String userId) {
        Map<String, String> filter = only("testStcMapId", testStcMapId);
        filter.put("userId", userId == null ? "" : userId);
        List<Map<String, Object>> rows = store.select("challenge_scores", filter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void addResult(Store store, String testStcMapId, String userId, String againstId, int cmp) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("testStcMapId", testStcMapId);
        result.put("userId", userId);
        result.put("againstId", againstId);
        result.put("result", cmp > 0 ? "win" : cmp < 0 ? "loss" : "tie");
        store.insert("challenge_results", result);
    }

    private static int count(Store store, String testStcMapId, String userId, String result) {
        Map<String, String> filter = only("testStcMapId", testStcMapId);
        filter.put("userId", userId == null ? "" : userId);
        filter.put("result", result);
        return store.select("challenge_results", filter).size();
    }

    /** The user's wins on the sets of the textbook. */
    private static int wins(Store store, String userId, String textbookId) {
        int wins = 0;
        for (Map<String, Object> result : store.select("challenge_results", only("userId", userId))) {
            Map<String, Object> topic = topicOf(store, Store.text(result.get("testStcMapId")));
            if ("win".equals(result.get("result")) && topic != null && textbookId.equals(Store.text(topic.get("textbookId"))))
                wins++;
        }
        return wins;
    }

    /** Grades 6 to 8 play the sets of textbook 2007, grades 9 and 10 those of 2005. */
    private static String textbookOfGrade(Object gradeId) {
        int grade = gradeId instanceof Number ? ((Number) gradeId).intValue() : 0;
        return grade >= 6 && grade <= 8 ? "2007" : grade == 9 || grade == 10 ? "2005" : "";
    }

    /** The ids of the user's accepted friends (table "friendships": from, to, status). */
    private static List<String> friends(Store store, String userId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> link : store.select("friendships", only("status", "accepted"))) {
            if (Store.text(link.get("from")).equals(userId))
                ids.add(Store.text(link.get("to")));
            else if (Store.text(link.get("to")).equals(userId))
                ids.add(Store.text(link.get("from")));
        }
        return ids;
    }

    private static Map<String, Object> user(Store store, String userId) {
        return userId == null ? null : store.find("users", "id", userId);
    }

    private static String name(Map<String, Object> user) {
        Map<String, Object> p = map(user.get("profile"));
        return (Store.text(p.get("first_name")) + " " + Store.text(p.get("last_name"))).trim();
    }

    private static String picture(Map<String, Object> user) {
        return Store.text(map(user.get("profile")).get("user_image"));
    }

    /** Keeps the push that FCM would carry: he=1, op, pm = receiver#textbook#slo#set#sender, message. */
    private static void push(Store store, String toId, String fromId, Map<String, Object> topic, String testStcMapId, String open, String text) {
        long id = store.nextId("pushes");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("he", "1");
        data.put("op", open);
        data.put("messageId", String.valueOf(id));
        data.put("pm", String.join("#", Arrays.asList(toId, Store.text(topic.get("textbookId")), Store.text(topic.get("slo_id")), testStcMapId, fromId)));
        data.put("message", text);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("id", id);
        push.put("userId", toId);
        push.put("data", data);
        store.insert("pushes", push);
    }
}
