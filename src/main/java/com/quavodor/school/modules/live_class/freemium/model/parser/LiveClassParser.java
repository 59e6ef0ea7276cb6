/*
 * Turns the JSON replies of the live class APIs into the objects callers read from AppData. The
 * request tag picks which private parse method runs on the reply's "data", and each method builds
 * either a list or an id-keyed map from it. Rows that are not JSON objects are skipped, and fields
 * go through Utils with 0 passed as the numeric default. The only state is the set of class ids
 * given at construction, which the student count parsing uses to give classes the server leaves
 * out a zero count.
 */
package com.quavodor.school.modules.live_class.freemium.model.parser;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.ProfessorData;
import com.quavodor.school.modules.live_class.freemium.model.data.TestimonialsData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the live class replies. Every reply has "status": "success" and its "data"; anything else
 * is an error whose message is passed on. Class times are server wall-clock times in India.
 */
public class LiveClassParser implements ApiParser {

    /**
     * Start time of a class that is not scheduled yet (2050-01-01 21:00 in India).
     */
    private static final long UNSCHEDULED_START_TIME = 2524663800000L;

    /**
     * Classes whose student counts were asked for; a class without enrolments counts 0.
     */
    private final Set<Integer> classIds;

    /**
     * Used when no student counts are asked for: the set is empty, so a count reply yields only
     * the classes the server lists.
     */
    public LiveClassParser() {
        this.classIds = new HashSet<>();
    }

    /**
     * The set is kept by reference, not copied, so ids added to it before the count reply is
     * parsed still get their zero entry.
     */
    public LiveClassParser(Set<Integer> classIds) {
        this.classIds = classIds;
    }

    @Override
    public AppData parseApiResponse(String response, String apiTag) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        // optString gives "" for a missing status, so a reply without one takes the failure path;
        // the compare ignores case, so "SUCCESS" also passes.
        if (!jsonObject.optString("status").equalsIgnoreCase("success")) {
            Utils.handleFailure(jsonObject, appData);
            return appData;
        }
        // Several tags share one parse method. A tag not listed leaves data unset and sets only
        // the error message.
        switch (apiTag) {
            case "SESSION_DATA_BY_COURSEID":
            case "session_data_by_courseid_detail":
                appData.setData(parseClasses(jsonObject.optJSONArray("data")));
                break;
            case "req_tag_get_live_class_teacher_profile_V2":
            case "req_tag_get_live_class_teacher_profile_v2_deteail":
                appData.setData(parseProfessors(jsonObject.optJSONArray("data")));
                break;
            case "GET_MY_ENROLLED_CLASSES":
                appData.setData(parseEnrolments(jsonObject.optJSONArray("data")));
                break;
            case "GET_ENROLLED_STUDENT_COUNT":
                appData.setData(parseStudentCounts(jsonObject.optJSONArray("data")));
                break;
            // Enrolling reads nothing beyond the success status; data is simply true.
            case "req_tag_enroll_me":
                appData.setData(true);
                break;
            case "REQ_TAG_TESTIMONIALS":
                // Testimonials sit one level deeper, under data.details. Without a data object,
                // null is passed and an empty list results.
                JSONObject feedback = jsonObject.optJSONObject("data");
                appData.setData(parseTestimonials(feedback == null ? null : feedback.optJSONArray("details")));
                break;
            case "REQ_TAG_USER_BASIC_PROFILE":
                appData.setData(parseUserProfiles(jsonObject.optJSONArray("data")));
                break;
            case "GET_CLASS_RECORDING_URL_REQUEST_TAG":
                // Without a data object the recording URL is "" rather than null.
                JSONObject recording = jsonObject.optJSONObject("data");
                appData.setData(recording == null ? "" : Utils.parseString(recording.optString("recording_url")));
                break;
            default:
                appData.setErrorMessage("Unknown request " + apiTag);
                break;
        }
        return appData;
    }

    /**
     * Builds one FreemiumLiveClassData per object row, in reply order; a null array gives an empty
     * list.
     */
    private ArrayList<FreemiumLiveClassData> parseClasses(JSONArray classes) {
        ArrayList<FreemiumLiveClassData> classList = new ArrayList<>();
        if (classes == null) {
            return classList;
        }
        // A new formatter is made on each call, so none is shared, since SimpleDateFormat is not
        // thread-safe. The India zone turns the server's wall-clock strings into instants whatever
        // the device's zone.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        for (int i = 0; i < classes.length(); i++) {
            JSONObject item = classes.optJSONObject(i);
            if (item == null) {
                continue;
            }
            FreemiumLiveClassData data = new FreemiumLiveClassData();
            data.setClassId(Utils.parseInt(item.optString("class_id"), 0));
            data.setBatchId(Utils.parseInt(item.optString("batch_id"), 0));
            data.setProfessorId(Utils.parseInt(item.optString("professor_id"), 0));
            data.setSubjectId(Utils.parseInt(item.optString("subject_id"), 0));
            data.setCourseId(Utils.parseInt(item.optString("course_id"), 0));
            data.setTitle(Utils.parseString(item.optString("title")));
            data.setSubjectName(Utils.parseString(item.optString("subject_name")));
            data.setChapterName(Utils.parseString(item.optString("chapter_name")));
            data.setDescription(Utils.parseString(item.optString("description")));
            data.setDuration(Utils.parseInt(item.optString("duration"), 0));
            data.setAttendeeLimit(Utils.parseInt(item.optString("attendee_limit"), 0));
            data.setInterestedStudentCount(Utils.parseInt(item.optString("interested_student_count"), 0));
            data.setStudentMapToClass(Utils.parseInt(item.optString("student_map_to_class"), 0));
            data.setClassUrl(Utils.parseString(item.optString("class_url")));
            data.setRecordingUrl(Utils.parseString(item.optString("mn_recording_url")));
            data.setQuizIds(Utils.parseString(item.optString("quiz_ids")));
            long startTime = parseTime(serverFormat, item.optString("start_time"));
            // A start that is missing, unparsable, or at or before the epoch gives a value of at
            // most 0, and falls back to the unscheduled time.
            data.setStartTime(startTime > 0 ? startTime : UNSCHEDULED_START_TIME);
            // The end is the start plus the duration in minutes. The long literal keeps the
            // product in long, so a 45 minute class ends 2,700,000 ms after its start, and an
            // unscheduled class ends that long after the placeholder start.
            data.setClassEndTimeInMillis(data.getStartTime() + data.getDuration() * 60000L);
            long serverTime = parseTime(serverFormat, item.optString("stime_info"));
            // When the server time is absent or unparsable, the device clock at parse time is
            // stored instead.
            data.setCurrentTimeInMillis(serverTime > 0 ? serverTime : System.currentTimeMillis());
            classList.add(data);
        }
        return classList;
    }

    /**
     * Returns epoch millis for the text read in the formatter's zone, or 0 when the text is empty
     * or does not parse. Callers treat a value of 0 or less as no value.
     */
    private long parseTime(SimpleDateFormat format, String time) {
        if (Utils.parseString(time).isEmpty()) {
            return 0;
        }
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Maps each professor by id. When ids repeat, only the last row is kept, and an id that parses
     * to the default lands under key 0.
     */
    private HashMap<Integer, ProfessorData> parseProfessors(JSONArray professors) {
        HashMap<Integer, ProfessorData> professorMap = new HashMap<>();
        if (professors == null) {
            return professorMap;
        }
        for (int i = 0; i < professors.length(); i++) {
            JSONObject item = professors.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ProfessorData professor = new ProfessorData();
            professor.setProfessorId(Utils.parseInt(item.optString("prof_id"), 0));
            professor.setName(Utils.parseString(item.optString("prof_name")));
            professor.setQualification(Utils.parseString(item.optString("prof_qualification")));
            professor.setProfileImage(Utils.parseString(item.optString("prof_image")));
            professor.setAbout(Utils.parseString(item.optString("prof_about")));
            professor.setExperience(Utils.parseInt(item.optString("prof_experience"), 0));
            professorMap.put(professor.getProfessorId(), professor);
        }
        return professorMap;
    }

    /**
     * Only the logged-in user's enrolments are kept when the reply names the student.
     */
    private List<FreeClassEnrollInfo> parseEnrolments(JSONArray maps) {
        List<FreeClassEnrollInfo> enrolments = new ArrayList<>();
        if (maps == null) {
            return enrolments;
        }
        // The logged-in id is read once for the whole loop.
        int userId = QuavodorApplication.getInstance().getLoggedInUserId();
        for (int i = 0; i < maps.length(); i++) {
            JSONObject item = maps.optJSONObject(i);
            // Rows without smap_student_id are kept. Rows that name a student are dropped unless
            // that id equals the logged-in user's, so with user 42 a row for student 17 is
            // skipped.
            if (item == null || (item.has("smap_student_id") && Utils.parseInt(item.optString("smap_student_id"), 0) != userId)) {
                continue;
            }
            enrolments.add(new FreeClassEnrollInfo()
                    .setClassId(Utils.parseInt(item.optString("smap_class_id"), 0))
                    .setIsAttended(Utils.parseInt(item.optString("smap_is_attended"), 0)));
        }
        return enrolments;
    }

    /**
     * Builds a map from class id to student total. Each id in classIds starts at 0 and a server
     * row overwrites it, so classIds {7, 9} with data [{class_id "7", total "12"}] gives {7=12,
     * 9=0}. A row for a class outside the set is added too.
     */
    private HashMap<Integer, Integer> parseStudentCounts(JSONArray totals) {
        HashMap<Integer, Integer> counts = new HashMap<>();
        for (Integer classId : classIds) {
            counts.put(classId, 0);
        }
        // With no data array the zero-filled map is still returned, so each class asked for has a
        // count.
        if (totals == null) {
            return counts;
        }
        for (int i = 0; i < totals.length(); i++) {
            JSONObject item = totals.optJSONObject(i);
            if (item != null) {
                counts.put(Utils.parseInt(item.optString("class_id"), 0), Utils.parseInt(item.optString("total"), 0));
            }
        }
        return counts;
    }

    /**
     * Only the id, comment and rating are read; the rating is parsed as a float with 0 as the
     * default.
     */
    private ArrayList<TestimonialsData> parseTestimonials(JSONArray details) {
        ArrayList<TestimonialsData> testimonials = new ArrayList<>();
        if (details == null) {
            return testimonials;
        }
        for (int i = 0; i < details.length(); i++) {
            JSONObject item = details.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TestimonialsData testimonial = new TestimonialsData();
            testimonial.setUserId(Utils.parseInt(item.optString("user_id"), 0));
            testimonial.setFeedbackComment(Utils.parseString(item.optString("comment")));
            testimonial.setRating(Utils.parseFloat(item.optString("rating"), 0));
            testimonials.add(testimonial);
        }
        return testimonials;
    }

    /**
     * Maps each user's basic profile by user id, the same key TestimonialsData carries. When an id
     * repeats, the last row is kept.
     */
    private HashMap<Integer, NewProfileData> parseUserProfiles(JSONArray users) {
        HashMap<Integer, NewProfileData> profiles = new HashMap<>();
        if (users == null) {
            return profiles;
        }
        for (int i = 0; i < users.length(); i++) {
            JSONObject item = users.optJSONObject(i);
            if (item == null) {
                continue;
            }
            NewProfileData profile = new NewProfileData();
            profile.setUserId(Utils.parseInt(item.optString("user_id"), 0));
            profile.setFirstName(Utils.parseString(item.optString("first_name")));
            profile.setLastName(Utils.parseString(item.optString("last_name")));
            profile.setGradeName(Utils.parseString(item.optString("grade_name")));
            profile.setSchoolName(Utils.parseString(item.optString("school_name")));
            profile.setUserImageUrlOriginal(Utils.parseString(item.optString("profile_pic")));
            profiles.put(profile.getUserId(), profile);
        }
        return profiles;
    }
}
