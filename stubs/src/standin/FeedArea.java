/*
 * Registers the feed and school-talk routes on a Router over shared Store tables, mostly for the
 * user that signedIn finds from the last logged-in session matching the request's deviceId header.
 * Card lists from feed.json, posts.json and a new school post all go through feedPage. It sorts
 * newest first, drops cards whose hiddenFor holds the viewer, cuts the offset/limit page and
 * gathers side maps of users, posts, solution and question details keyed by id. Posting stores
 * each uploaded file Base64-encoded in post_images and gives the card a URL that the uploads route
 * decodes back. Likes rebuild a likedBy list without the user and re-add the user only on a like,
 * so a repeated like is not counted twice. Notifications are listed, counted and marked per user.
 */
package standin;

import static standin.Store.list;
import static standin.Store.map;
import static standin.Store.number;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed and the school talk: feed pages by tab (friends, section, class, school, own posts),
 * posts to a school, likes, deletes and reports of cards, and the feed notifications.
 */
public class FeedArea implements Area {

    private static final String CARDS = "feed_cards";
    private static final String TALK = "school_talk";
    private static final String NOTIFICATIONS = "feed_notifications";
    private static final String IMAGES = "post_images";

    @Override
    public void register(Router router, Store store, Otps otps) {
        // askanswerapi/v1/getSchoolTalkCommentList?limit=15&offset=0&userDetailFlag=1: the posts of the user's school, newest first
        router.get("/askanswerapi/v1/getSchoolTalkCommentList", request -> {
            Map<String, Object> user = signedIn(store, request);
            if (user == null)
                return Reply.error(401, "Please sign in again");
            Object schoolId = map(user.get("school")).get("school_id");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> post : store.all(TALK))
                if (Store.text(post.get("schoolId")).equals(Store.text(schoolId)))
                    posts.add(post);
            posts.sort(Comparator.comparingLong((Map<String, Object> p) -> number(p.get("lastAsked"))).reversed());
            List<Map<String, Object>> page = page(posts, request.intParam("offset", 0), request.intParam("limit", 15));
            Map<String, Object> users = new LinkedHashMap<>();
            for (Map<String, Object> post : page) {
                post.put("lastAskedTimeInWords", inWords(number(post.get("lastAsked"))));
                Map<String, Object> author = store.find("users", "id", post.get("userId"));
                if (author != null)
                    users.put(Store.text(author.get("id")), talkUser(author));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("questionList", page);
            reply.put("allUserArr", users);
            return Reply.json(200, reply);
        });

        // askanswerapi/v1/putSchoolTalkComment: html and userId, posted to the user's school
        router.post("/askanswerapi/v1/putSchoolTalkComment", request -> {
            Map<String, Object> user = store.find("users", "id", request.param("userId"));
            String html = request.param("html", "").trim();
            if (user == null)
                return Reply.error(404, "No user " + request.param("userId"));
            if (html.isEmpty())
                return Reply.error(400, "Write something to post");
            if (map(user.get("school")).get("school_id") == null)
                return Reply.error(400, "Add your school to post to it");
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("userId", user.get("id"));
            post.put("schoolId", map(user.get("school")).get("school_id"));
            post.put("gradeId", map(user.get("profile")).get("grade_id"));
            post.put("html", html);
            post.put("noOfLikes", 0);
            post.put("noOfAnswers", 0);
            post.put("likedBy", 0);
            post.put("noOfInappAttempt", "");
            post.put("lastAsked", System.currentTimeMillis() / 1000);
            return Reply.json(200, store.insert(TALK, post));
        });

        // askanswerapi/v1/putMarkOffensiveQuestionSchoolTalk: a report of a school talk post
        router.post("/askanswerapi/v1/putMarkOffensiveQuestionSchoolTalk", request -> {
            String postId = request.param("questionId");
            String table = "0".equals(request.param("isQuestion")) ? "school_talk_replies" : TALK;
            if (store.find(table, "id", postId) == null)
                return Reply.error(404, "No post " + postId);
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("postId", Long.parseLong(postId));
            report.put("userId", request.param("userId"));
            report.put("inappropriateId", request.param("inappropriateId"));
            store.insert("school_talk_reports", report);
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("noOfInappAttempt", request.param("userId"));
            store.update(table, "id", postId, changes);
            return Reply.json(200, report);
        });

        // corephp/uf/feed.json?uid=101[&limit=20&offset=0]: own, friends' and schoolmates' cards, newest first
        router.get("/corephp/uf/feed.json", request -> {
            Map<String, Object> user = store.find("users", "id", request.param("uid"));
            if (user == null)
                return Reply.error(404, "No user " + request.param("uid"));
            List<Object> friends = friends(store, user.get("id"));
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Map<String, Object> card : store.all(CARDS))
                if (owner(card).equals(Store.text(user.get("id"))) || friends.contains(owner(card))
                        || Store.text(card.get("schoolId")).equals(Store.text(map(user.get("school")).get("school_id"))))
                    cards.add(card);
            // Asked for with no page (limit), as the dashboard feed (FeedModel) asks, only the cards with pages
            // ("message"), the ones it draws: it predates the posts, which the feed tabs page through.
            if (request.param("limit") == null)
                cards.removeIf(card -> list(card.get("message")).isEmpty());
            // The page at the reply's top level, as the dashboard feed (FeedModel) reads it.
            return Reply.json(200, feedPage(store, user, cards, request.intParam("offset", 0), request.intParam("limit", 20)));
        });

        // corephp/uf/posts.json/{id}/?offset=0&count=20&filter=friends|my_post|school[&gradeId=..[&section=..]]
        router.get("/corephp/uf/posts.json/{id}", request -> {
            String filter = request.param("filter", "");
            String id = request.pathParam("id");
            List<Map<String, Object>> cards = new ArrayList<>();
            Map<String, Object> user = signedIn(store, request);
            if (filter.equals("school")) {
                for (Map<String, Object> card : posts(store))
                    if (Store.text(card.get("schoolId")).equals(id)
                            && (request.param("gradeId") == null || Store.text(card.get("gradeId")).equals(request.param("gradeId")))
                            && (request.param("section") == null || Store.text(card.get("section")).equalsIgnoreCase(request.param("section"))))
                        cards.add(card);
            } else if (filter.equals("friends") || filter.equals("my_post")) {
                user = store.find("users", "id", id);
                if (user == null)
                    return Reply.error(404, "No user " + id);
                List<Object> friends = friends(store, user.get("id"));
                for (Map<String, Object> card : posts(store))
                    if (filter.equals("my_post") ? owner(card).equals(id) : friends.contains(owner(card)))
                        cards.add(card);
            } else {
                return Reply.error(400, "Unknown filter " + filter);
            }
            return feedPage(store, user, cards, request.intParam("offset", 0), request.intParam("count", 20));
        });

        // schoolapi/schools/{id}/posts: story, gradeId, oType and images[i] files; replies with the new card as a feed page
        router.post("/schoolapi/schools/{id}/posts", request -> {
            Map<String, Object> user = signedIn(store, request);
            String schoolId = request.pathParam("id");
            if (user == null)
                return Reply.error(401, "Please sign in again");
            if (!Store.text(map(user.get("school")).get("school_id")).equals(schoolId))
                return Reply.error(403, "You can post only to your own school");
            String story = request.param("story", "").trim();
            List<Object> images = new ArrayList<>();
            for (Request.Part file : request.files().values()) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("fileName", file.fileName);
                image.put("contentType", file.contentType);
                image.put("size", file.bytes.length);
                image.put("bytes", Base64.getEncoder().encodeToString(file.bytes));
                images.add("https://www.learning-portal.example/uploads/posts/" + store.insert(IMAGES, image).get("id") + "_" + file.fileName);
            }
            if (story.isEmpty() && images.isEmpty())
                return Reply.error(400, "Write something or add a photo");
            long id = Math.max(store.nextId(CARDS), 1);
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("id", id);
            card.put("oType", Long.parseLong(request.param("oType", "32")));
            card.put("activity", 1);
            card.put("itemId", 9000 + id);
            card.put("objectId", 9000 + id);
            card.put("postId", 9000 + id);
            card.put("mongoId", Collections.singletonList("m" + id));
            card.put("cacheName", Collections.singletonList("feed"));
            card.put("userId", Collections.singletonList(user.get("id")));
            card.put("actionLine", "posted in your school");
            card.put("timestamp", System.currentTimeMillis() / 1000);
            card.put("shareCounts", 0);
            card.put("schoolId", Long.parseLong(schoolId));
            card.put("gradeId", Long.parseLong(request.param("gradeId", "0")));
            card.put("section", map(user.get("profile")).get("section"));
            card.put("story", story);
            card.put("imageUrls", images);
            card.put("likedBy", new ArrayList<>());
            card.put("commentsCount", 0);
            return feedPage(store, user, Collections.singletonList(store.insert(CARDS, card)), 0, 1);
        });

        // uploads/posts/{id}_{file name}: a photo posted with a card
        router.get("/uploads/posts/{name}", request -> {
            String name = request.pathParam("name");
            Map<String, Object> image = store.find(IMAGES, "id", name.split("_", 2)[0]);
            if (image == null || !name.equals(Store.text(image.get("id")) + "_" + image.get("fileName")))
                return Reply.json(404, Reply.errorBody(404, "No image " + name));
            return new Reply(200, Store.text(image.get("contentType")), Base64.getDecoder().decode(Store.text(image.get("bytes"))));
        });

        // userapi/objects/{id}/like and /unlike: the signed-in user's like of a card's object
        router.post("/userapi/objects/{id}/like", request -> like(store, request, true));
        router.post("/userapi/objects/{id}/unlike", request -> like(store, request, false));

        // mnapi/json/ncert_like/ and textbook_like/: itemId (the card's solution) and like (1 likes, 0 takes it back), from the signed-in user
        router.post("/mnapi/json/ncert_like/", request -> solutionLike(store, request));
        router.post("/mnapi/json/textbook_like/", request -> solutionLike(store, request));

        // corephp/uf/delete_post.json: userId, postId, cardUserId; the owner's post is deleted, another's is hidden from the user
        router.post("/corephp/uf/delete_post.json", request -> {
            Map<String, Object> card = store.find(CARDS, "postId", request.param("postId"));
            if (card == null || store.find("users", "id", request.param("userId")) == null)
                return Reply.error(404, "No post " + request.param("postId"));
            if (owner(card).equals(request.param("userId"))) {
                store.delete(CARDS, "postId", card.get("postId"));
                return "success";
            }
            List<Object> hiddenFor = new ArrayList<>(list(card.get("hiddenFor")));
            hiddenFor.add(Long.parseLong(request.param("userId")));
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("hiddenFor", hiddenFor);
            store.update(CARDS, "postId", card.get("postId"), changes);
            return "success";
        });

        // userapi/objects/{id}/abuse: reason_id and the reported user_id, from the signed-in user
        router.post("/userapi/objects/{id}/abuse", request -> {
            Map<String, Object> user = signedIn(store, request);
            if (user == null)
                return Reply.error(401, "Please sign in again");
            if (store.find(CARDS, "objectId", request.pathParam("id")) == null || request.param("reason_id") == null)
                return Reply.error(404, "No object " + request.pathParam("id"));
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("objectId", Long.parseLong(request.pathParam("id")));
            report.put("reasonId", request.param("reason_id"));
            report.put("reportedUserId", request.param("user_id"));
            report.put("userId", user.get("id"));
            return store.insert("feed_reports", report);
        });

        // corephp/uf/share_card/{time}: userId, friendIds[i] and the card as cardJson; counted on the card
        router.post("/corephp/uf/share_card/{time}", request -> {
            Object cardJson = Json.parse(request.param("cardJson", "{}"));
            Object itemId = cardJson instanceof Map ? ((Map<?, ?>) cardJson).get("itemId") : null;
            Map<String, Object> card = itemId == null ? null : store.find(CARDS, "itemId", Store.text(itemId));
            if (card == null || store.find("users", "id", request.param("userId")) == null)
                return Reply.error(404, "No card to share");
            List<Object> friends = friends(store, request.param("userId"));
            List<Object> sharedWith = new ArrayList<>();
            for (Map.Entry<String, String> p : request.params().entrySet())
                if (p.getKey().startsWith("friendIds[")) {
                    if (!friends.contains(p.getValue()))
                        return Reply.error(403, "You can share only with your friends");
                    sharedWith.add(Long.parseLong(p.getValue()));
                }
            if (sharedWith.isEmpty())
                sharedWith.addAll(friends);
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("itemId", card.get("itemId"));
            share.put("userId", Long.parseLong(request.param("userId")));
            share.put("friendIds", sharedWith);
            store.insert("feed_shares", share);
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("shareCounts", number(card.get("shareCounts")) + 1);
            store.update(CARDS, "itemId", card.get("itemId"), changes);
            return "success";
        });

        // corephp/uf/delete_card.json: userId with mongoId[i] and collectionName[i]
        router.post("/corephp/uf/delete_card.json", request -> {
            int deleted = 0;
            for (Map.Entry<String, String> p : request.params().entrySet())
                if (p.getKey().startsWith("mongoId["))
                    for (Map<String, Object> card : store.all(CARDS))
                        if (Store.text(card.get("mongoId")).contains(p.getValue()) && owner(card).equals(request.param("userId")))
                            deleted += store.delete(CARDS, "id", card.get("id"));
            return deleted == 0 ? Reply.error(404, "No card to delete") : (Object) "success";
        });

        // userfeedapi/notifications: the signed-in user's notifications, newest first
        router.get("/userfeedapi/notifications", request -> {
            Map<String, Object> user = signedIn(store, request);
            if (user == null)
                return Reply.error(401, "Please sign in again");
            List<Map<String, Object>> rows = notifications(store, user);
            rows.sort(Comparator.comparingLong((Map<String, Object> n) -> number(n.get("timestamp"))).reversed());
            for (Map<String, Object> row : rows) {
                row.remove("userId");
                row.remove("notified");
            }
            return rows;
        });

        // userfeedapi/notifications/notificationCount: those not yet seen
        router.get("/userfeedapi/notifications/notificationCount", request -> {
            Map<String, Object> user = signedIn(store, request);
            if (user == null)
                return Reply.error(401, "Please sign in again");
            int count = 0;
            for (Map<String, Object> row : notifications(store, user))
                if (!"1".equals(Store.text(row.get("notified"))))
                    count++;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("newNotificationCount", count);
            return data;
        });

        router.add("PUT", "/userfeedapi/notifications/notified", request -> mark(store, request, null, "notified"));
        router.add("PUT", "/userfeedapi/notifications/read", request -> mark(store, request, null, "isRead"));
        router.add("PUT", "/userfeedapi/notifications/{id}/read", request -> mark(store, request, request.pathParam("id"), "isRead"));
    }

    private static Object like(Store store, Request request, boolean like) {
        Map<String, Object> user = signedIn(store, request);
        if (user == null)
            return Reply.error(401, "Please sign in again");
        Map<String, Object> card = store.find(CARDS, "objectId", request.pathParam("id"));
        if (card == null)
            return Reply.error(404, "No object " + request.pathParam("id"));
        List<Object> likedBy = new ArrayList<>();
        for (Object id : list(card.get("likedBy")))
            if (!Store.text(id).equals(Store.text(user.get("id"))))
                likedBy.add(id);
        if (like)
            likedBy.add(user.get("id"));
        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put("likedBy", likedBy);
        store.update(CARDS, "objectId", card.get("objectId"), changes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("likesCount", likedBy.size());
        return data;
    }

    /** The user's like of a solution, answered as the dashboard feed's LikeParser reads it ("success", or "error"). */
    private static Reply solutionLike(Store store, Request request) {
        Map<String, Object> user = signedIn(store, request);
        Map<String, Object> solution = store.find("solutions", "id", request.param("itemId"));
        if (user == null || solution == null)
            return Reply.json(200, AskAnswerArea.error(user == null ? "Please sign in again" : "No solution " + request.param("itemId")));
        List<Object> likedBy = new ArrayList<>();
        for (Object id : list(solution.get("likedBy")))
            if (!Store.text(id).equals(Store.text(user.get("id"))))
                likedBy.add(id);
        if ("1".equals(request.param("like")))
            likedBy.add(user.get("id"));
        store.update("solutions", "id", solution.get("id"), Collections.singletonMap("likedBy", likedBy));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", 1);
        reply.put("noOfLikes", likedBy.size());
        return Reply.json(200, reply);
    }

    private static Object mark(Store store, Request request, String id, String field) {
        Map<String, Object> user = signedIn(store, request);
        if (user == null)
            return Reply.error(401, "Please sign in again");
        int n = 0;
        for (Map<String, Object> row : notifications(store, user)) {
            if (id != null && !Store.text(row.get("id")).equals(id))
                continue;
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put(field, 1);
            n += store.update(NOTIFICATIONS, "id", row.get("id"), changes);
        }
        if (id != null && n == 0)
            return Reply.error(404, "No notification " + id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updated", n);
        return data;
    }

    /** A page of cards, newest first, with the details of their users, posts, NCERT solutions and questions. */
    private static Map<String, Object> feedPage(Store store, Map<String, Object> viewer, List<Map<String, Object>> cards, int offset, int limit) {
        List<Map<String, Object>> sorted = new ArrayList<>(cards);
        sorted.sort(Comparator.comparingLong((Map<String, Object> c) -> number(c.get("timestamp"))).reversed());
        Map<String, Object> users = new LinkedHashMap<>();
        Map<String, Object> posts = new LinkedHashMap<>();
        Map<String, Object> ncert = new LinkedHashMap<>();
        // A question card's question, as the dashboard feed (FeedModel: messageDetails) and the feed tabs (FeedParser) read it.
        Map<String, Object> questions = new LinkedHashMap<>();
        Map<String, Object> truncated = new LinkedHashMap<>();
        List<Map<String, Object>> page = new ArrayList<>();
        sorted.removeIf(c -> has(list(c.get("hiddenFor")), viewer));
        for (Map<String, Object> card : page(sorted, offset, limit)) {
            for (Object id : list(card.get("userId"))) {
                Map<String, Object> user = store.find("users", "id", id);
                if (user != null)
                    users.put(Store.text(id), feedUser(user));
            }
            for (Object message : list(card.get("message"))) {
                Object questionId = map(message).get("questionId");
                Map<String, Object> question = number(card.get("oType")) == 5 ? store.find("ana_questions", "id", questionId) : null;
                if (question != null) {
                    questions.put(Store.text(questionId), questionDetail(store, question, viewer));
                    truncated.put(Store.text(questionId), Collections.singletonMap("textTruncated", question.get("html")));
                    continue;
                }
                List<Map<String, Object>> solutions = store.select("solutions", Store.only("id", questionId));
                if (!solutions.isEmpty()) {
                    List<Object> likedBy = list(solutions.get(0).get("likedBy"));
                    Map<String, Object> detail = new LinkedHashMap<>();
                    detail.put("noOfSolutions", solutions.size());
                    detail.put("noOfLikes", likedBy.size());
                    detail.put("like", has(likedBy, viewer) ? 1 : 0);
                    ncert.put(Store.text(questionId), detail);
                }
            }
            if (card.get("story") != null) {
                List<Object> likedBy = list(card.get("likedBy"));
                Map<String, Object> post = new LinkedHashMap<>();
                post.put("story", card.get("story"));
                post.put("imageUrls", card.get("imageUrls"));
                post.put("likesCount", likedBy.size());
                post.put("isLiked", has(likedBy, viewer) ? 1 : 0);
                post.put("commentsCount", card.get("commentsCount"));
                posts.put(Store.text(card.get("itemId")), post);
            }
            Map<String, Object> shown = new LinkedHashMap<>(card);
            for (String field : new String[]{"id", "schoolId", "gradeId", "section", "story", "imageUrls", "likedBy", "commentsCount", "hiddenFor"})
                shown.remove(field);
            page.add(shown);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cards", page);
        data.put("total", sorted.size());
        data.put("userDetails", users);
        data.put("postDetails", posts);
        data.put("ncertDetails", ncert);
        data.put("messageDetails", Collections.singletonMap("questionIds", questions));
        data.put("questionDetails", truncated);
        return data;
    }

    /** A question card's question as QuestionDetail reads it: its text, follower and like counts and the viewer's own follow and like. */
    private static Map<String, Object> questionDetail(Store store, Map<String, Object> question, Map<String, Object> viewer) {
        List<Object> followers = list(question.get("followUpBy"));
        List<Object> likedBy = list(question.get("likedBy"));
        Map<String, Object> subject = store.find("subjects", "subjectId", question.get("subjectId"));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", Store.text(question.get("id")));
        detail.put("text", question.get("html"));
        detail.put("subjectName", subject == null ? "" : subject.get("name"));
        detail.put("no_of_followers", String.valueOf(followers.size()));
        detail.put("followed", has(followers, viewer) ? 1 : 0);
        detail.put("noOfLikes", likedBy.size());
        detail.put("liked", has(likedBy, viewer) ? 1 : 0);
        return detail;
    }

    /** Whether the viewer's id is in the list. */
    private static boolean has(List<Object> ids, Map<String, Object> viewer) {
        return viewer != null && ids.stream().anyMatch(u -> Store.text(u).equals(Store.text(viewer.get("id"))));
    }

    private static List<Map<String, Object>> posts(Store store) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> card : store.all(CARDS))
            if (card.get("story") != null)
                posts.add(card);
        return posts;
    }

    private static List<Map<String, Object>> notifications(Store store, Map<String, Object> user) {
        Map<String, String> mine = new LinkedHashMap<>();
        mine.put("userId", Store.text(user.get("id")));
        return store.select(NOTIFICATIONS, mine);
    }

    /** The ids of the user's accepted friends. */
    private static List<Object> friends(Store store, Object userId) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> link : store.all("friendships")) {
            if (!"accepted".equals(link.get("status")))
                continue;
            if (Store.text(link.get("from")).equals(Store.text(userId)))
                ids.add(Store.text(link.get("to")));
            else if (Store.text(link.get("to")).equals(Store.text(userId)))
                ids.add(Store.text(link.get("from")));
        }
        return ids;
    }

    /** The user signed in on the request's device (AccountArea's sessions). */
    static Map<String, Object> signedIn(Store store, Request request) {
        Object userId = null;
        for (Map<String, Object> session : store.all("sessions"))
            if (Store.text(session.get("deviceId")).equals(Store.text(request.header("deviceId"))) && "1".equals(Store.text(session.get("loggedIn"))))
                userId = session.get("userId");
        return userId == null ? null : store.find("users", "id", userId);
    }

    private static Map<String, Object> talkUser(Map<String, Object> user) {
        return userRow(user, "id", "userFullName", "userImageUrl");
    }

    /** A user of a feed page, named as the feed tabs (UserData) and the dashboard feed (UserDetail, with badges) read it. */
    private static Map<String, Object> feedUser(Map<String, Object> user) {
        Map<String, Object> row = userRow(user, "userId", "fullName", "profileImageLink");
        Map<String, Object> rewards = map(user.get("rewards"));
        Map<String, Object> badges = new LinkedHashMap<>();
        badges.put("currentRank", rewards.get("rank"));
        badges.put("TotalPoints", rewards.get("points"));
        row.put("id", row.get("userId"));
        row.put("name", row.get("fullName"));
        row.put("school", row.get("schoolName"));
        row.put("userImage", row.get("profileImageLink"));
        row.put("badgeDetails", badges);
        return row;
    }

    /** A user's row in a reply; the school talk and the feed name the id, name and picture differently. */
    private static Map<String, Object> userRow(Map<String, Object> user, String idKey, String nameKey, String imageKey) {
        Map<String, Object> profile = map(user.get("profile"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(idKey, user.get("id"));
        row.put("userType", profile.get("user_type"));
        row.put(nameKey, fullName(profile));
        row.put("schoolName", map(user.get("school")).get("name") == null ? "" : map(user.get("school")).get("name"));
        row.put(imageKey, profile.get("user_image"));
        row.put("curriculumId", profile.get("curriculum_id"));
        row.put("curriculumName", profile.get("curriculum_name"));
        row.put("gradeId", profile.get("grade_id"));
        row.put("gradeName", profile.get("grade_name"));
        return row;
    }

    private static String fullName(Map<String, Object> profile) {
        return (Store.text(profile.get("first_name")) + " " + Store.text(profile.get("last_name"))).trim();
    }


    private static String owner(Map<String, Object> card) {
        List<Object> ids = list(card.get("userId"));
        return ids.isEmpty() ? "" : Store.text(ids.get(0));
    }

    private static <T> List<T> page(List<T> rows, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(limit, 0))));
    }

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago" from seconds since the epoch. */
    private static String inWords(long seconds) {
        long ago = Math.max(0, System.currentTimeMillis() / 1000 - seconds);
        if (ago < 60)
            return "just now";
        if (ago < 3600)
            return plural(ago / 60, "minute");
        if (ago < 86400)
            return plural(ago / 3600, "hour");
        return plural(ago / 86400, "day");
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
