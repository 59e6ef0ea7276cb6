package standin;

import static standin.Store.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's own area: profiles (read, update, photo, theme colour, password), places
 * and schools, friends and friend requests, activities, feedback, push settings, and the Range part of a download
 * (ranged). Users are rows of "users" ({"id", "password", "profile": {...}, "school": {...},
 * "rewards": {...}}); friendships rows of "friendships" ({"from", "to", "status": pending|accepted}).
 */
public class UserArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // ---- profiles ----
        // userapi/users/{id}?type=profile_settings with profile_settings[profile_color]
        router.post("/userapi/users/{id}?type=profile_settings", request -> {
            Map<String, Object> user = user(store, request.pathParam("id"));
            String color = request.param("profile_settings[profile_color]");
            if (user == null)
                return Reply.error(404, "No user " + request.pathParam("id"));
            if (color == null || color.trim().isEmpty() || store.find("profile_colors", "rgb", color) == null)
                return Reply.error(400, "Unknown profile colour " + color);
            Map<String, Object> settings = map(user.get("profile_settings"));
            settings.put("profile_color", color);
            store.update("users", "id", user.get("id"), only("profile_settings", settings));
            return only("profile_settings", settings);
        });

        // userapi/users/{id} with data[profile_settings][privacy_*] = everyone|friends|only_me
        for (String privacy : new String[]{"privacy_profile", "privacy_activities", "privacy_friend_requests"}) {
            String field = "data[profile_settings][" + privacy + "]";
            router.post("/userapi/users/{id}?" + field, request -> {
                Map<String, Object> user = user(store, request.pathParam("id"));
                String audience = request.param(field);
                if (user == null)
                    return Reply.error(404, "No user " + request.pathParam("id"));
                if (!java.util.Arrays.asList("everyone", "friends", "only_me").contains(audience))
                    return Reply.error(400, "Unknown audience " + audience);
                Map<String, Object> settings = map(user.get("profile_settings"));
                settings.put(privacy, audience);
                store.update("users", "id", user.get("id"), only("profile_settings", settings));
                return only("profile_settings", settings);
            });
        }

        // userapi/users/{id}?op_code=change_password with old, new, confirmed
        router.post("/userapi/users/{id}?op_code=change_password", request -> {
            Map<String, Object> user = user(store, request.pathParam("id"));
            if (user == null)
                return Reply.error(404, "No user " + request.pathParam("id"));
            String next = request.param("new", "");
            if (!Store.text(user.get("password")).equals(request.param("old")))
                return Reply.error(401, "The old password is wrong");
            if (next.length() < 6 || !next.equals(request.param("confirmed")))
                return Reply.error(400, "The new passwords don't match or are too short");
            store.update("users", "id", user.get("id"), only("password", next));
            return only("user_id", user.get("id"));
        });

        // userapi/profilecolors: [{"name", "rgb"}]
        router.get("/userapi/profilecolors", request -> store.all("profile_colors"));

        // ---- places and schools ----
        router.get("/userapi/countries", request -> places(store.all("countries")));
        router.get("/userapi/states", request -> places(store.select("states", Store.only("country_id", request.param("country_id", "")))));
        router.get("/userapi/cities", request -> {
            return places(store.select("cities", request.param("state_id") != null
                    ? Store.only("state_id", request.param("state_id")) : Store.only("country_id", request.param("country_id", ""))));
        });

        // schoolapi/schools?op_code=search&country_id=..&query=..&offset=..&limit=..
        router.get("/schoolapi/schools?op_code=search", request -> {
            String query = request.param("query", "").trim().toLowerCase();
            String country = request.param("country_id", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> school : store.all("schools")) {
                if (!country.isEmpty() && !Store.text(school.get("country_id")).equals(country))
                    continue;
                if (String.valueOf(school.get("name")).toLowerCase().contains(query))
                    found.add(withUsersCount(store, school));
            }
            return page(found, request.intParam("offset", 0), request.intParam("limit", 500));
        });

        // schoolapi/schools/ with name, address, countryId, stateId, cityId
        router.post("/schoolapi/schools", request -> {
            String name = request.param("name", "").trim();
            String address = request.param("address", "").trim();
            if (name.isEmpty() || address.isEmpty())
                return Reply.error(400, "A school needs a name and an address");
            if (store.find("cities", "id", request.param("cityId", "")) == null)
                return Reply.error(400, "Unknown city " + request.param("cityId"));
            Map<String, Object> school = new LinkedHashMap<>();
            school.put("name", name);
            school.put("address", address);
            school.put("certified", 0);
            school.put("country_id", Long.parseLong(request.param("countryId", "0")));
            school.put("state_id", Long.parseLong(request.param("stateId", "0")));
            school.put("city_id", Long.parseLong(request.param("cityId")));
            return withUsersCount(store, store.insert("schools", school));
        });

        // ---- friends ----
        // userapi/users/{id}/friends?type=received,sent,suggestion, or ?offset&limit for friends
        router.get("/userapi/users/{id}/friends", request -> {
            Object id = request.pathParam("id");
            if (user(store, id) == null)
                return Reply.error(404, "No user " + id);
            Map<String, Object> lists = new LinkedHashMap<>();
            String type = request.param("type");
            if (type == null) {
                lists.put("friends", page(cards(store, id, friendIds(store, id)), request.intParam("offset", 0), request.intParam("limit", 100)));
                return lists;
            }
            for (String part : type.split(",")) {
                part = part.trim();
                if (part.equals("received"))
                    lists.put("received", cards(store, id, pendingIds(store, "to", id, "from")));
                else if (part.equals("sent"))
                    lists.put("sent", cards(store, id, pendingIds(store, "from", id, "to")));
                else if (part.equals("friends"))
                    lists.put("friends", cards(store, id, friendIds(store, id)));
                else if (part.equals("suggestion"))
                    lists.put("suggestion", cards(store, id, suggestionIds(store, id)));
            }
            return lists;
        });

        // userapi/users/{id}/friends/{other}?op_code=mutual: the ids of the friends both have
        router.get("/userapi/users/{id}/friends/{other}?op_code=mutual", request -> {
            List<Object> mutual = new ArrayList<>();
            List<String> others = texts(friendIds(store, request.pathParam("other")));
            for (Object f : friendIds(store, request.pathParam("id")))
                if (others.contains(Store.text(f)))
                    mutual.add(f);
            return mutual;
        });

        // userapi/users/{id}/friends/{other}: {"code": 0 none, 1 friends, 2 sent, 3 received}
        router.get("/userapi/users/{id}/friends/{other}", request -> {
            String id = request.pathParam("id"), other = request.pathParam("other");
            if (user(store, other) == null)
                return Reply.error(404, "No user " + other);
            Map<String, Object> link = friendship(store, id, other);
            int code = link == null ? 0 : "accepted".equals(link.get("status")) ? 1
                    : Store.text(link.get("from")).equals(id) ? 2 : 3;
            return only("code", code);
        });

        // userapi/users/{id}/friends/{other}?op_code=invite|accept|reject|cancel|unfriend
        router.post("/userapi/users/{id}/friends/{other}?op_code", request -> {
            String id = request.pathParam("id"), other = request.pathParam("other"), op = request.param("op_code");
            if (user(store, other) == null || id.equals(other))
                return Reply.error(404, "No user " + other);
            Map<String, Object> link = friendship(store, id, other);
            String outcome;
            switch (op) {
                case "invite":
                    if (link != null)
                        return Reply.error(409, "A request or friendship already exists");
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("from", Long.parseLong(id));
                    row.put("to", Long.parseLong(other));
                    row.put("status", "pending");
                    store.insert("friendships", row);
                    outcome = "invited";
                    break;
                case "accept":
                case "reject":
                    if (link == null || !"pending".equals(link.get("status")) || !Store.text(link.get("to")).equals(id))
                        return Reply.error(404, "No request from " + other);
                    if (op.equals("accept"))
                        store.update("friendships", "id", link.get("id"), only("status", "accepted"));
                    else
                        store.delete("friendships", "id", link.get("id"));
                    outcome = op.equals("accept") ? "accepted" : "rejected";
                    break;
                case "cancel":
                    if (link == null || !"pending".equals(link.get("status")) || !Store.text(link.get("from")).equals(id))
                        return Reply.error(404, "No request to " + other);
                    store.delete("friendships", "id", link.get("id"));
                    outcome = "cancelled";
                    break;
                case "unfriend":
                    if (link == null || !"accepted".equals(link.get("status")))
                        return Reply.error(404, "Not friends with " + other);
                    store.delete("friendships", "id", link.get("id"));
                    outcome = "unfriended";
                    break;
                default:
                    return Reply.error(400, "Unknown op_code " + op);
            }
            for (String who : new String[]{id, other})
                store.update("users", "id", who, only("friend_count", friendIds(store, who).size()));
            return only(other, outcome);
        });

        // userapi/users/{id}/friends/?op_code=invite with receivers = comma-separated e-mails: invitations to the app
        router.post("/userapi/users/{id}/friends?op_code=invite", request -> {
            Object id = request.pathParam("id");
            if (user(store, id) == null)
                return Reply.error(404, "No user " + id);
            List<Object> invited = new ArrayList<>();
            for (String email : request.param("receivers", "").split(",")) {
                if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("from", Long.parseLong(Store.text(id)));
                row.put("email", email.trim());
                store.insert("invitations", row);
                invited.add(email.trim());
            }
            if (invited.isEmpty())
                return Reply.error(400, "No e-mail address to invite");
            return only("invited", invited);
        });

        // userapi/users/search?type=basic,...: user_id[i] -> {"<id>": {"profile", "mutual_friend_count", "is_friend", "friend_count"}}
        router.post("/userapi/users/search", request -> {
            Object me = signedIn(store, request);
            Map<String, Object> found = new LinkedHashMap<>();
            for (Map.Entry<String, String> p : request.params().entrySet()) {
                if (!p.getKey().startsWith("user_id["))
                    continue;
                Map<String, Object> user = user(store, p.getValue());
                if (user != null)
                    found.put(Store.text(user.get("id")), searchEntry(store, me, user));
            }
            return found;
        });

        // userapi/users/search_by_email?type=..: receivers = comma-separated e-mails
        router.post("/userapi/users/search_by_email", request -> {
            Object me = signedIn(store, request);
            Map<String, Object> found = new LinkedHashMap<>();
            for (String email : request.param("receivers", "").split(",")) {
                for (Map<String, Object> user : store.all("users")) {
                    if (!email.trim().isEmpty() && email.trim().equalsIgnoreCase(Store.text(map(user.get("profile")).get("email"))))
                        found.put(Store.text(user.get("id")), searchEntry(store, me, user));
                }
            }
            return found;
        });

        // ---- activities, feedback, push settings ----
        // corephp/uf/activity.json/{uid}/{time}: the user's activities, newest first
        router.get("/corephp/uf/activity.json/{uid}/{time}", request -> {
            List<Map<String, Object>> rows = store.select("user_activities", Store.only("user_id", request.pathParam("uid")));
            java.util.Collections.reverse(rows);
            return rows;
        });

        // users/savenewnavFeedback: a comment (and its screenshots) from the user
        router.post("/users/savenewnavFeedback", request -> {
            String comment = request.param("comment", "").trim();
            if (comment.isEmpty())
                return Reply.error(400, "The feedback is empty");
            Map<String, Object> row = new LinkedHashMap<>(request.params());
            row.remove("id");
            row.put("files", new ArrayList<>(request.files().keySet()));
            return only("feedback_id", store.insert("feedback", row).get("id"));
        });

        // notificationapi/devices: the device's token and push choice, kept by device id
        router.post("/notificationapi/devices", request -> {
            Map<String, Object> row = new LinkedHashMap<>(request.params());
            String device = Store.text(row.get("device_id"));
            if (device.isEmpty() || !row.containsKey("status"))
                return Reply.error(400, "No device id or status");
            row.remove("id");
            if (store.update("push_devices", "device_id", device, row) == 0)
                store.insert("push_devices", row);
            return true;
        });

        // notificationapi/devices/{device}?fields=status&filters[package_id]=..: {"status": "1"}
        router.get("/notificationapi/devices/{device}", request -> {
            Map<String, String> filter = Store.only("device_id", request.pathParam("device"));
            filter.put("package_id", request.param("filters[package_id]", ""));
            List<Map<String, Object>> rows = store.select("push_devices", filter);
            if (rows.isEmpty())
                return Reply.error(404, "Unknown device " + request.pathParam("device"));
            return only("status", Store.text(rows.get(0).get("status")));
        });

        // notificationapi/track: what the user did with a notification
        router.add("*", "/notificationapi/track", request -> {
            Map<String, Object> row = new LinkedHashMap<>(request.params());
            row.remove("id");
            store.insert("notification_tracks", row);
            return true;
        });
    }

    /** A download's bytes, or the part from a "Range: bytes=N-" header on (206; 416 past the end), so a retry resumes. */
    static Reply ranged(Request request, String type, byte[] bytes) {
        String range = request.header("Range");
        if (range == null || !range.startsWith("bytes="))
            return new Reply(200, type, bytes);
        // Only the start of the range is read, so a closed range such as "bytes=0-99" still gets
        // every byte from 0 to the end. An HTTP server that answers 206 would send only bytes 0 to
        // 99.
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= bytes.length)
            return Reply.text(416, "text/plain", "Range past the end");
        byte[] rest = new byte[bytes.length - from];
        System.arraycopy(bytes, from, rest, 0, rest.length);
        return new Reply(206, type, rest);
    }

    // ---- helpers ----

    private static Map<String, Object> user(Store store, Object id) {
        return id == null ? null : store.find("users", "id", id);
    }

    /** The user signed in on the request's device (AccountArea's sessions), else the userId parameter. */
    private static Object signedIn(Store store, Request request) {
        Object user = request.param("userId");
        for (Map<String, Object> session : store.all("sessions"))
            if (Store.text(session.get("deviceId")).equals(Store.text(request.header("deviceId"))) && "1".equals(Store.text(session.get("loggedIn"))))
                user = session.get("userId");
        return user;
    }





    private static Map<String, Object> friendship(Store store, Object a, Object b) {
        for (Map<String, Object> f : store.all("friendships")) {
            String from = Store.text(f.get("from")), to = Store.text(f.get("to"));
            if ((from.equals(Store.text(a)) && to.equals(Store.text(b))) || (from.equals(Store.text(b)) && to.equals(Store.text(a))))
                return f;
        }
        return null;
    }

    private static List<Object> friendIds(Store store, Object id) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : store.select("friendships", Store.only("status", "accepted"))) {
            if (Store.text(f.get("from")).equals(Store.text(id)))
                ids.add(f.get("to"));
            else if (Store.text(f.get("to")).equals(Store.text(id)))
                ids.add(f.get("from"));
        }
        return ids;
    }

    private static List<Object> pendingIds(Store store, String side, Object id, String otherSide) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : store.select("friendships", Store.only("status", "pending")))
            if (Store.text(f.get(side)).equals(Store.text(id)))
                ids.add(f.get(otherSide));
        return ids;
    }

    /** Users with no link to id yet, those of the same grade first. */
    private static List<Object> suggestionIds(Store store, Object id) {
        Map<String, Object> me = user(store, id);
        Object grade = me == null ? null : map(me.get("profile")).get("grade_id");
        List<Object> same = new ArrayList<>(), others = new ArrayList<>();
        for (Map<String, Object> user : store.all("users")) {
            Object other = user.get("id");
            if (Store.text(other).equals(Store.text(id)) || friendship(store, id, other) != null)
                continue;
            (Store.text(map(user.get("profile")).get("grade_id")).equals(Store.text(grade)) ? same : others).add(other);
        }
        same.addAll(others);
        return same;
    }

    /** Users as friend lists show them: {"uid", "name", "curriculum_name", "grade_name", "picture", "mutual_friends_count", "school_name"}. */
    private static List<Map<String, Object>> cards(Store store, Object me, List<Object> ids) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> user = user(store, id);
            if (user == null)
                continue;
            Map<String, Object> card = card(user);
            card.put("mutual_friends_count", String.valueOf(mutualCount(store, me, id)));
            cards.add(card);
        }
        return cards;
    }

    private static Map<String, Object> card(Map<String, Object> user) {
        Map<String, Object> profile = map(user.get("profile"));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("uid", user.get("id"));
        card.put("name", (Store.text(profile.get("first_name")) + " " + Store.text(profile.get("last_name"))).trim());
        card.put("curriculum_name", Store.text(profile.get("curriculum_name")));
        card.put("grade_name", Store.text(profile.get("grade_name")));
        card.put("picture", Store.text(profile.get("user_image")));
        card.put("school_name", Store.text(map(user.get("school")).get("name")));
        return card;
    }

    private static Map<String, Object> searchEntry(Store store, Object me, Map<String, Object> user) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("profile", card(user));
        entry.put("mutual_friend_count", String.valueOf(me == null ? 0 : mutualCount(store, me, user.get("id"))));
        Map<String, Object> link = me == null ? null : friendship(store, me, user.get("id"));
        entry.put("is_friend", link != null && "accepted".equals(link.get("status")) ? 1 : 0);
        entry.put("friend_count", friendIds(store, user.get("id")).size());
        return entry;
    }

    private static int mutualCount(Store store, Object a, Object b) {
        List<String> theirs = texts(friendIds(store, b));
        int n = 0;
        for (Object f : friendIds(store, a))
            if (theirs.contains(Store.text(f)))
                n++;
        return n;
    }

    /** A school as the app reads it, with "usersCount". */
    private static Map<String, Object> withUsersCount(Store store, Map<String, Object> school) {
        int n = 0;
        for (Map<String, Object> user : store.all("users"))
            if (Store.text(map(user.get("school")).get("school_id")).equals(Store.text(school.get("id"))))
                n++;
        Map<String, Object> shown = schoolRow(school);
        shown.put("usersCount", n);
        return shown;
    }

    /** A school as the app reads it: {"id", "name", "address", "image", "cityId", "stateId"}. */
    static Map<String, Object> schoolRow(Map<String, Object> school) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("id", school.get("id"));
        shown.put("name", school.get("name"));
        shown.put("address", school.get("address"));
        shown.put("image", Store.text(school.get("image")));
        shown.put("cityId", Store.text(school.get("city_id")));
        shown.put("stateId", Store.text(school.get("state_id")));
        return shown;
    }

    private static List<Map<String, Object>> places(List<Map<String, Object>> rows) {
        List<Map<String, Object>> places = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> place = new LinkedHashMap<>();
            place.put("id", row.get("id"));
            place.put("name", row.get("name"));
            places.add(place);
        }
        return places;
    }

    private static <T> List<T> page(List<T> rows, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(limit, 0))));
    }

    private static List<String> texts(List<Object> values) {
        List<String> texts = new ArrayList<>();
        for (Object v : values)
            texts.add(Store.text(v));
        return texts;
    }

    private static double number(Object value) {
        try {
            return Double.parseDouble(Store.text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> only(String field, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(field, value);
        return map;
    }
}
