/*
 * Serves the account routes: register binds each path to a handler that reads the request's
 * params, checks them against the users table and answers with a map of user sections or a
 * Reply.error. A user is a nested map; profile() adds its profile section on demand, save() writes
 * the whole user back by id, and sections() shapes the replies to sign-in, sign-up, GET and most
 * updates, adding uid, name and sm_picture to the profile. Sign-in and sign-up each add a session
 * row for the device, logout sets loggedIn to 0 on such rows, and Otps issues and checks codes.
 */
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts (table "users"): sign-up, sign-in, the profile and its updates, OTPs for the mobile
 * number, forgot password and logout. A user row is {"id", "password", "profile": {...},
 * "school": {...}, "rewards": {...}, "friend_count": n, "parent": {...}, "subscription": {...}},
 * the sections of the reply that the app's AuthParser reads.
 */
public class AccountArea implements Area {

    /**
     * Sent on sign-in, on sign-up and for a GET without type; sections() follows this list into a
     * LinkedHashMap, so it also fixes the key order of those replies.
     */
    static final List<String> SECTIONS = Arrays.asList("profile", "school", "rewards", "friend_count", "parent", "subscription");
    /**
     * The only keys a type=parent update copies, each only when the request sends it, so absent
     * keys keep their stored value.
     */
    static final List<String> PARENT_FIELDS = Arrays.asList("father_name", "father_mobile", "father_email",
            "mother_name", "mother_mobile", "mother_email", "guardian_name", "guardian_mobile", "guardian_email");

    /**
     * No handler keeps state of its own; it all lives in the store's tables (users, sessions,
     * password_resets, user_images) and in otps.
     */
    @Override
    public void register(Router router, Store store, Otps otps) {
        // userapi/users: sign-up with data[profile][...] fields
        router.post("/userapi/users", request -> signUp(store, request));

        // userapi/users/authenticate: username (email, mobile or username) and password
        router.post("/userapi/users/authenticate", request -> {
            // Trimmed so surrounding spaces don't break the match; the password is used exactly as
            // sent.
            String username = request.param("username", "").trim();
            String password = request.param("password", "");
            if (username.isEmpty() || password.isEmpty())
                return Reply.error(400, "Enter your email id or mobile number and your password");
            Map<String, Object> user = findByLogin(store, username);
            if (user == null)
                return Reply.error(404, "No account found for " + username);
            // A wrong password answers 401 before any session is written.
            if (!password.equals(Store.text(user.get("password"))))
                return Reply.error(401, "The password is incorrect");
            // Each sign-in adds a new session row; older rows for the device stay, and only the
            // logout route sets loggedIn back to 0.
            startSession(store, request, user.get("id"));
            return sections(user, SECTIONS);
        });

        // userapi/users?op_code=logout: ends the device's session (the request may carry no fields)
        router.post("/userapi/users?op_code=logout", request -> {
            // With userId every session of that user ends, on any device; without it only rows
            // whose deviceId equals this request's deviceId header end.
            String userId = request.param("userId");
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put("loggedIn", 0);
            // sessionsEnded is the count update returns, so 0 means nothing matched, e.g. a logout
            // from a device that never signed in.
            int ended = userId == null ? store.update("sessions", "deviceId", request.header("deviceId"), changes)
                    : store.update("sessions", "userId", userId, changes);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sessionsEnded", ended);
            return data;
        });

        // userapi/users?op_code=forgot_password: username; a reset link goes to the account's email
        router.post("/userapi/users?op_code=forgot_password", request -> {
            String username = request.param("username", "").trim();
            // An empty username skips the lookup and gets the 404 below, with nothing after "for"
            // in its message.
            Map<String, Object> user = username.isEmpty() ? null : findByLogin(store, username);
            if (user == null)
                return Reply.error(404, "No account found for " + username);
            String email = Store.text(profile(user).get("email"));
            String mobile = Store.text(profile(user).get("mobile"));
            Map<String, Object> reset = new LinkedHashMap<>();
            reset.put("userId", user.get("id"));
            // The email when the profile has one, otherwise the mobile, e.g. for an account made
            // with only a number.
            reset.put("to", email.isEmpty() ? mobile : email);
            reset.put("created", System.currentTimeMillis() / 1000);
            store.insert("password_resets", reset);
            Map<String, Object> envelope = new LinkedHashMap<>();
            // This route builds its own status and message envelope through Reply.json instead of
            // returning a bare data map.
            envelope.put("status", 1);
            envelope.put("message", "A link to reset your password has been sent to " + reset.get("to"));
            return Reply.json(200, envelope);
        });

        // userapi/users?op_code=send_otp: userId, mobile; the OTP goes by "SMS" (see Otps)
        router.post("/userapi/users?op_code=send_otp", request -> {
            String mobile = request.param("mobile", "").trim();
            // 6 to 15 digits only, so a number with + or spaces fails; it passes 140013 to
            // Reply.error where other routes pass an HTTP status, as the duplicate check below
            // does.
            if (!mobile.matches("[0-9]{6,15}"))
                return Reply.error(140013, "Please enter a valid mobile number");
            Map<String, Object> user = store.find("users", "id", request.param("userId"));
            if (user == null)
                return Reply.error(404, "Unknown user " + request.param("userId"));
            // Only a number verified on another account blocks the send; an unverified number
            // shared by several profiles, or the user's own verified number, still gets a code.
            Map<String, Object> other = findVerifiedMobile(store, mobile);
            if (other != null && !Store.text(other.get("id")).equals(Store.text(user.get("id"))))
                return Reply.error(140013, "This mobile number is already registered with another account");
            String otp = otps.issue(mobile);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mobile", mobile);
            // The app keeps the code ("OtpFile") so that OtpListenerService can match the SMS to it.
            data.put("otp", otp);
            return data;
        });

        // userapi/users/{id}?op_code=verify_otp: otp, mobile; marks the number verified
        router.post("/userapi/users/{id}?op_code=verify_otp", request -> {
            Map<String, Object> user = store.find("users", "id", request.pathParam("id"));
            if (user == null)
                return Reply.error(404, "Unknown user " + request.pathParam("id"));
            String mobile = request.param("mobile", "").trim();
            Map<String, Object> profile = profile(user);
            // A resent request for a number that its OTP has just verified is answered as verified.
            boolean resent = mobile.equals(Store.text(profile.get("mobile"))) && "1".equals(Store.text(profile.get("is_mobile_verified")));
            // A correct code or the resent case lets the request on, otherwise it answers 140014
            // and nothing is saved; e.g. repeating a call that already verified this mobile passes
            // even with an old otp.
            if (!otps.verify(mobile, request.param("otp")) && !resent)
                return Reply.error(140014, "The code you entered is incorrect");
            // The checked number replaces the profile's mobile, so verifying is also how the
            // user's number changes.
            profile.put("mobile", mobile);
            profile.put("is_mobile_verified", 1);
            // Profile edits touch only the user map; save writes the whole user back to the row
            // with its id.
            save(store, user);
            Map<String, Object> identity = new LinkedHashMap<>();
            identity.put("user_id", user.get("id"));
            identity.put("type", "mobile");
            identity.put("value", mobile);
            identity.put("verified", "1");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("UserIdentity", identity);
            return data;
        });

        // userapi/users/{id}/verify: type phone|email; without otp a code goes to the profile's number
        // or email (see Otps), with it the code is checked and the number or email marked verified
        router.post("/userapi/users/{id}/verify", request -> {
            Map<String, Object> user = store.find("users", "id", request.pathParam("id"));
            if (user == null)
                return Reply.error(404, "Unknown user " + request.pathParam("id"));
            boolean phone = "phone".equals(request.param("type"));
            Map<String, Object> profile = profile(user);
            // The code goes to the number or email already in the profile; any type other than
            // "phone", or none, means email.
            String to = Store.text(profile.get(phone ? "mobile" : "email"));
            if (to.isEmpty())
                return Reply.error(400, phone ? "Please add your mobile number" : "Please add your email id");
            // Without otp a code is issued and success is answered though nothing is verified yet;
            // with otp a match sets the verified flag.
            if (request.param("otp") == null) {
                otps.issue(to);
            } else if (otps.verify(to, request.param("otp"))) {
                profile.put(phone ? "is_mobile_verified" : "is_email_verified", 1);
                save(store, user);
            } else {
                return Reply.error(140014, "The code you entered is incorrect");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", "success");
            return data;
        });

        // userapi/users/{id}?type=profile,school,...: the sections that type names
        router.get("/userapi/users/{id}", request -> {
            Map<String, Object> user = store.find("users", "id", request.pathParam("id"));
            if (user == null)
                return Reply.error(404, "Unknown user " + request.pathParam("id"));
            String type = request.param("type");
            // type is a comma list, e.g. "profile,school" answers with just those two sections.
            return sections(user, type == null ? SECTIONS : Arrays.asList(type.split(",")));
        });

        // userapi/users/{id}[?version=2][&type=parent]: data[profile][field] values, "email",
        // the parent's fields, or a user_image file
        router.post("/userapi/users/{id}", request -> update(store, request));
    }

    /**
     * Collects data[profile][x] params into a new profile, checks name, email or mobile, their
     * shapes and the password in that order, then replays an identical earlier sign-up or creates
     * the user with default sections and a session.
     */
    private static Object signUp(Store store, Request request) {
        Map<String, Object> profile = new LinkedHashMap<>();
        // substring(14, length - 1) strips the 14-character "data[profile][" prefix and the
        // closing bracket, e.g. data[profile][first_name] becomes first_name; values are trimmed.
        for (Map.Entry<String, String> e : request.params().entrySet())
            if (e.getKey().startsWith("data[profile][") && e.getKey().endsWith("]"))
                profile.put(e.getKey().substring(14, e.getKey().length() - 1), e.getValue().trim());
        // Taken out of the profile so the password sits only at the top of the user row and never
        // goes out in a profile section.
        String password = Store.text(profile.remove("password"));
        String email = Store.text(profile.get("email"));
        String mobile = Store.text(profile.get("mobile"));
        if (Store.text(profile.get("first_name")).isEmpty())
            return Reply.error(400, "Please enter your name");
        if (email.isEmpty() && mobile.isEmpty())
            return Reply.error(400, "Please enter your email id or mobile number");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return Reply.error(400, "Please enter a valid email id");
        if (!mobile.isEmpty() && !mobile.matches("[0-9]{6,15}"))
            return Reply.error(400, "Please enter a valid mobile number");
        if (password.length() < 6)
            return Reply.error(400, "The password must have at least 6 characters");
        // The email is looked up first, the mobile only when no email was given or it matched
        // nobody. The replay check below compares the found row's password and deviceId, a request
        // without deviceId comparing as "-"; any other match answers 409.
        Map<String, Object> existing = !email.isEmpty() && findByLogin(store, email) != null ? findByLogin(store, email)
                : mobile.isEmpty() ? null : findByLogin(store, mobile);
        // The app's HTTP client resends a request that timed out: the same sign-up from the same device gets its account.
        if (existing != null && password.equals(existing.get("password")) && Store.text(existing.get("deviceId")).equals(request.param("deviceId", "-")))
            return sections(existing, SECTIONS);
        if (existing != null)
            return Reply.error(409, "An account with this email id or mobile number already exists");
        // Board and grade are optional; once either is given, both must resolve and be linked in
        // curriculum_grades, and a failure's message comes back as a 400 before anything is
        // stored.
        String wrong = setBoardAndGrade(store, profile, profile.get("curriculum_id"), profile.get("grade_id"));
        if (wrong != null)
            return Reply.error(400, wrong);

        long id = store.nextId("users");
        profile.put("user_id", id);
        profile.put("username", email.isEmpty() ? mobile : email.substring(0, email.indexOf('@')) + id);
        profile.put("is_mobile_verified", 0);
        profile.put("is_email_verified", 0);
        // Defaults to 1; a value that isn't a whole number makes parseInt throw
        // NumberFormatException, which nothing in this method catches.
        profile.put("user_type", Integer.parseInt(Store.text(profile.getOrDefault("user_type", "1"))));
        profile.put("user_type_verification", 0);
        profile.put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        profile.put("push_notification", 1);
        profile.put("nuu_offer_status", 0);
        profile.put("live_class_onboarded", 0);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", id);
        user.put("password", password);
        user.put("source", request.param("source"));
        user.put("deviceId", request.param("deviceId"));
        user.put("referrer", request.param("referrer"));
        user.put("profile", profile);
        user.put("school", new LinkedHashMap<String, Object>());
        Map<String, Object> rewards = new LinkedHashMap<>();
        for (String medal : new String[]{"points", "rank", "badge_count", "gold", "silver", "bronze"})
            rewards.put(medal, 0);
        user.put("rewards", rewards);
        user.put("friend_count", 0);
        user.put("parent", new LinkedHashMap<String, Object>());
        Map<String, Object> subscription = new LinkedHashMap<>();
        subscription.put("status", 0);
        user.put("subscription", subscription);
        startSession(store, request, id);
        return sections(store.insert("users", user), SECTIONS);
    }

    /** The device that signed in or up (its deviceId header) is signed in as userId. */
    private static void startSession(Store store, Request request, Object userId) {
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("userId", userId);
        session.put("deviceId", request.header("deviceId"));
        session.put("networkType", request.param("networkType"));
        session.put("loggedIn", 1);
        store.insert("sessions", session);
    }

    /**
     * Applies whatever the request carries: parent fields, email, mobile, pin code, board and
     * grade, school, user type, password, place names, profile fields and an image, in that order.
     * A failing check returns at once; changes already made to the user map reach the store only
     * through the saves at the end.
     */
    @SuppressWarnings("unchecked")
    private static Object update(Store store, Request request) {
        Map<String, Object> user = store.find("users", "id", request.pathParam("id"));
        if (user == null)
            return Reply.error(404, "Unknown user " + request.pathParam("id"));
        Map<String, Object> profile = profile(user);
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : request.params().entrySet())
            if (e.getKey().startsWith("data[profile][") && e.getKey().endsWith("]"))
                changes.put(e.getKey().substring(14, e.getKey().length() - 1), e.getValue().trim());
        if (request.param("email") != null)
            changes.put("email", request.param("email").trim());
        List<String> answered = new java.util.ArrayList<>();
        Request.Part image = request.file("user_image");
        // A type=parent request gets through with no other fields; its reply then carries only the
        // profile and parent sections.
        if (changes.isEmpty() && image == null && !"parent".equals(request.param("type")))
            return Reply.error(400, "Nothing to update");

        if ("parent".equals(request.param("type"))) {
            Map<String, Object> parent = (Map<String, Object>) user.computeIfAbsent("parent", k -> new LinkedHashMap<String, Object>());
            for (String field : PARENT_FIELDS)
                if (request.param(field) != null)
                    parent.put(field, request.param(field).trim());
            answered.add("parent");
        }
        if (changes.containsKey("email")) {
            String email = changes.get("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return Reply.error(400, "Please enter a valid email id");
            Map<String, Object> other = findByLogin(store, email);
            if (other != null && !Store.text(other.get("id")).equals(Store.text(user.get("id"))))
                return Reply.error(409, "This email id is already used by another account");
            if (!email.equalsIgnoreCase(Store.text(profile.get("email"))))
                profile.put("is_email_verified", 0);
        }
        if (changes.containsKey("mobile")) {
            String mobile = changes.get("mobile");
            if (!mobile.matches("[0-9]{6,15}"))
                return Reply.error(400, "Please enter a valid mobile number");
            Map<String, Object> other = findVerifiedMobile(store, mobile);
            if (other != null && !Store.text(other.get("id")).equals(Store.text(user.get("id"))))
                return Reply.error(409, "This mobile number is already registered with another account");
            // The same for the mobile, but the compare here is exact.
            if (!mobile.equals(Store.text(profile.get("mobile"))))
                profile.put("is_mobile_verified", 0);
        }
        if (changes.containsKey("pincode") && !changes.get("pincode").matches("[0-9A-Za-z ]{4,10}"))
            return Reply.error(400, "Please enter a valid pin code");
        if (changes.containsKey("curriculum_id") || changes.containsKey("grade_id")) {
            // A missing half of the pair takes the profile's current value, so sending only
            // grade_id is checked against the board already stored.
            String wrong = setBoardAndGrade(store, profile, changes.getOrDefault("curriculum_id", Store.text(profile.get("curriculum_id"))),
                    changes.getOrDefault("grade_id", Store.text(profile.get("grade_id"))));
            if (wrong != null)
                return Reply.error(400, wrong);
            // Removed so the loop below doesn't overwrite the ids and names that setBoardAndGrade
            // just set from the tables.
            changes.remove("curriculum_id");
            changes.remove("grade_id");
        }
        if (changes.containsKey("school_id")) {
            // The school section is rebuilt from the schools row, leaving out fields the row
            // lacks; school_id stays in changes, so the profile also gets it, as a number through
            // isWhole.
            Map<String, Object> school = store.find("schools", "id", changes.get("school_id"));
            if (school == null)
                return Reply.error(404, "Unknown school " + changes.get("school_id"));
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("school_id", school.get("id"));
            for (String field : new String[]{"name", "address", "city_id", "city_name", "state_id", "state_name", "country_id", "country_name"})
                if (school.containsKey(field))
                    section.put(field, school.get(field));
            user.put("school", section);
            answered.add("school");
        }
        if (changes.containsKey("user_type")) {
            // Must parse as an int; changing it here sets user_type_verification to 1, whereas
            // sign-up sets 0.
            profile.put("user_type", Integer.parseInt(changes.remove("user_type")));
            profile.put("user_type_verification", 1);
        }
        if (changes.containsKey("password") && changes.get("password").length() < 6)
            return Reply.error(400, "The password must have at least 6 characters");
        if (changes.containsKey("password"))
            user.put("password", changes.remove("password"));
        // A place picked by id takes its name from the places tables.
        for (String[] place : new String[][]{{"country", "countries"}, {"state", "states"}, {"city", "cities"}}) {
            // E.g. city_id=7 with a cities row named X adds city_name=X to the changes, overriding
            // a sent city_name; an id with no row leaves any sent name as it is.
            Map<String, Object> row = changes.containsKey(place[0] + "_id") ? store.find(place[1], "id", changes.get(place[0] + "_id")) : null;
            if (row != null)
                changes.put(place[0] + "_name", Store.text(row.get("name")));
        }
        // Keys ending in _id, except fb_id, are stored as long, so a non-numeric value there
        // throws NumberFormatException after all the checks above have passed.
        for (Map.Entry<String, String> e : changes.entrySet())
            profile.put(e.getKey(), isWhole(e.getKey()) ? (Object) Long.parseLong(e.getValue()) : e.getValue());

        // An upload answers with just the new user_image value rather than sections, after saving
        // every other change of the same request.
        if (image != null) {
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("userId", user.get("id"));
            stored.put("fileName", image.fileName);
            stored.put("size", image.bytes.length);
            // The user_images row id keeps each upload's value distinct, e.g. user 42, row 9 and
            // me.png give a value ending in 42/9_me.png.
            String imageId = Store.text(store.insert("user_images", stored).get("id"));
            profile.put("user_image", "https://content.example/userimages/" + user.get("id") + "/" + imageId + "_" + image.fileName);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user_image", profile.get("user_image"));
            save(store, user);
            return data;
        }
        save(store, user);
        // profile always comes first in the reply, followed by parent and school when this request
        // changed them.
        answered.add(0, "profile");
        return sections(user, answered);
    }

    /** Sets curriculum and grade ids and names; a message when the board doesn't offer the grade. */
    private static String setBoardAndGrade(Store store, Map<String, Object> profile, Object boardId, Object gradeId) {
        // Both empty means nothing to set and no error; if only one is given, the other still goes
        // into the lookups below.
        if (Store.text(boardId).isEmpty() && Store.text(gradeId).isEmpty())
            return null;
        Map<String, Object> board = store.find("curriculum", "id", boardId);
        if (board == null)
            return "Please select your board";
        Map<String, String> link = new LinkedHashMap<>();
        link.put("curriculumId", Store.text(boardId));
        link.put("gradeId", Store.text(gradeId));
        Map<String, Object> grade = store.find("grades", "id", gradeId);
        // The grade must exist and curriculum_grades must hold a row linking it to this board,
        // matched on both ids as text.
        if (grade == null || store.select("curriculum_grades", link).isEmpty())
            return "Please select a grade that " + board.get("name") + " offers";
        profile.put("curriculum_id", board.get("id"));
        profile.put("curriculum_name", board.get("name"));
        profile.put("grade_id", grade.get("id"));
        profile.put("grade_name", grade.get("name"));
        return null;
    }

    private static boolean isWhole(String field) {
        // E.g. school_id and city_id are stored as numbers, while fb_id and curriculum_name stay
        // text.
        return field.endsWith("_id") && !field.equals("fb_id");
    }

    /** The user whose email (any case), mobile or username is the login. */
    static Map<String, Object> findByLogin(Store store, String login) {
        // A linear scan; the first match in table order is returned, so later rows with the same
        // login are never found.
        for (Map<String, Object> user : store.all("users")) {
            Map<String, Object> p = profile(user);
            if (login.equalsIgnoreCase(Store.text(p.get("email"))) || login.equals(Store.text(p.get("mobile")))
                    || login.equalsIgnoreCase(Store.text(p.get("username"))))
                return user;
        }
        return null;
    }

    private static Map<String, Object> findVerifiedMobile(Store store, String mobile) {
        // Only a verified number counts, so unverified profiles may share one number.
        for (Map<String, Object> user : store.all("users"))
            if (mobile.equals(Store.text(profile(user).get("mobile"))) && "1".equals(Store.text(profile(user).get("is_mobile_verified"))))
                return user;
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> profile(Map<String, Object> user) {
        // A user without a profile gets an empty one added, so callers can always write into the
        // result; it reaches the store only through save.
        return (Map<String, Object>) user.computeIfAbsent("profile", k -> new LinkedHashMap<String, Object>());
    }

    private static void save(Store store, Map<String, Object> user) {
        store.update("users", "id", user.get("id"), user);
    }

    /** The named sections of a user, as the profile reply carries them. */
    static Map<String, Object> sections(Map<String, Object> user, List<String> names) {
        Map<String, Object> data = new LinkedHashMap<>();
        // Names are trimmed, so "profile, school" works; a name the user lacks is skipped rather
        // than sent as null.
        for (String name : names)
            if (user.containsKey(name.trim()))
                data.put(name.trim(), user.get(name.trim()));
        // The challenge screens read a profile's id, full name and small picture as uid, name and sm_picture.
        if (data.get("profile") instanceof Map) {
            // The aliases go into the user's own profile map, which the reply shares, so the user
            // passed in keeps them too; e.g. first_name Ann and no last_name give name "Ann".
            @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) data.get("profile");
            p.put("uid", Store.text(p.get("user_id")));
            p.put("name", (Store.text(p.get("first_name")) + " " + Store.text(p.get("last_name"))).trim());
            p.put("sm_picture", Store.text(p.get("user_image")));
        }
        return data;
    }
}
