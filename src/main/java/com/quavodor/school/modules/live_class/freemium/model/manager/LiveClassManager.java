/*
 * Requests freemium live-class data from fixed web endpoints and builds the list of upcoming
 * classes that a listener receives. Most public methods build a URL or form parameters and pass
 * them to the inherited getData or postData under a request tag. The upcoming-classes path is a
 * chain. Each step sends its request through a short-lived child manager whose response listener
 * is this instance, so onAPIResponse routes by tag from sessions, to professor profiles, to the
 * student's enrolments, to enrolled counts, and then to the listener. upcomingSessionDataList and
 * allUpComingClassIds are the state those steps share, while the remaining methods classify a
 * class against server time for display.
 */
package com.quavodor.school.modules.live_class.freemium.model.manager;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.live_class.freemium.controller.activities.AllFreemimumLiveclassActivity;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;
import com.quavodor.school.modules.live_class.freemium.model.data.ProfessorData;
import com.quavodor.school.modules.live_class.freemium.model.parser.LiveClassParser;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class LiveClassManager extends Manager implements OnAPIResponseListener {

    private static final String API_LIVE_CLASS_DETAIL = "https://www.learning-app.example/etutorapi/v1/classes/";

    /**
     * Prefix URLs: callers append an id or a comma-joined id list by plain concatenation, with no
     * encoding.
     */
    private final String API_FREEMIUM_USER_LIVE_CLASS_DATA = "https://www.learning-app.example/etutorapi/v1/classes/?projection=freemium&filter[course_id]=";
    private        final String API_LIVE_CLASS_TEACHER_PROFILE           = "https://www.learning-app.example/etutorapi/v2/professors?type=details&filters[prof_id]=";
    private        final String API_LIVE_CLASS_ENROLL_ME                 = "https://www.learning-app.example/etutorapi/v2/batches/";
    private        final String API_TESTIMONIALS_DATA                    = "https://www.learning-app.example/etutorapi/v1/class_feedback?projection=average,details&filter[professor_id]=";
    private        final String API_USERS_BASIC_PROFILE                  = "https://www.learning-app.example/userapi/v1/search";

    /**
     * Classes gathered by the session step and changed in place by the profile, enrolment and
     * count steps; the listener gets them filtered through manipulateUpcomingFreemiumClassesList.
     */
    private List<FreemiumLiveClassData> upcomingSessionDataList;
    private UpComingClassListener       upComingClassListener;
    /**
     * Class ids added in setProfessorData and sent by the enrolment and count requests; being a
     * set, each id appears once in the joined lists.
     */
    private Set<Integer>                allUpComingClassIds;

    /**
     * Used where only the list helpers are needed, as in returnUpComingFreemiumClasses; no parser
     * or listener is passed to super.
     */
    public LiveClassManager() {
        super();
        upcomingSessionDataList = new ArrayList<>();
        allUpComingClassIds = new HashSet<>();
    }

    /**
     * Used for the child managers that send one request each; in this file the listener passed is
     * always the parent manager that started the chain.
     */
    public LiveClassManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
        upcomingSessionDataList = new ArrayList<>();
        allUpComingClassIds = new HashSet<>();
    }

    public void getFreemiumLiveClasses(String requestTag, String courseId) {
        String url = API_FREEMIUM_USER_LIVE_CLASS_DATA + courseId;
        getData(url, null, requestTag);
    }

    /**
     * Delegates with subjectId 0, which the overload below treats as having no subject filter.
     */
    private void getFreemiumUpcomingClasses(String requestTag, String courseId) {
        getFreemiumUpcomingClasses(requestTag, courseId, 0);
    }

    /**
     * The dt filter is the local midnight of the current server day in epoch seconds, so the
     * request covers classes from the start of today. Example: if that midnight falls at
     * 1,700,000,000,000 ms, the URL carries dt=1700000000.
     */
    private void getFreemiumUpcomingClasses(String requestTag, String courseId, int subjectId) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        // The value is already on a second boundary after the zeroing above, so dividing by 1000
        // loses nothing.
        long timeInSecondsOfCurrentClass = (currentCalendar.getTimeInMillis()) / 1000;

        String url;
        // Only a positive subject id adds the subject filter; 0 or a negative id leaves it out.
        if(subjectId > 0) {
            url = "https://www.learning-app.example/etutorapi/v1/classes?projection=freemiumV2" +
                    "&filter[course_id]=" + courseId +
                    "&filter[subject_id]=" + subjectId +
                    "&filter[dt]=" + timeInSecondsOfCurrentClass;
        } else {
            url = "https://www.learning-app.example/etutorapi/v1/classes?projection=freemiumV2" +
                    "&filter[course_id]=" + courseId +
                    "&filter[dt]=" + timeInSecondsOfCurrentClass;
        }
        getData(url, null, requestTag);
    }

    public void getLiveClassTeacherProfile(String teacherId, String requestTag) {
        String url = API_LIVE_CLASS_TEACHER_PROFILE + teacherId;
        getData(url, null, requestTag);
    }

    /**
     * The logged-in user id goes into both the path and the students field; class_id and batchType
     * are sent as form parameters through postData.
     */
    public void enrollMe(int batchId, int classId, String requestTag) {
        String url = API_LIVE_CLASS_ENROLL_ME + batchId + "/students/" + QuavodorApplication.getInstance().getLoggedInUserId();
        Map<String, String> params = new HashMap<>();
        params.put("class_id", "" + classId);
        params.put("students", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("batchType", "freemium");
        postData(url, null, params, requestTag);
    }


    /**
     * The three ids are appended as numbers, so every filter is always present, including a
     * subject id of 0.
     */
    public void getLiveClassesDetail(String requestTag, int classId, int courseId, int subjectId) {
        String url = "https://www.learning-app.example/etutorapi/v1/classes/" + classId + "?projection=freemium" +
                "&filter[course_id]=" + courseId +
                "&filter[subject_id]=" + subjectId;
        getData(url, null, requestTag);
    }


    /**
     * Uses the same endpoint as getLiveClassTeacherProfile but takes one numeric professor id.
     */
    public void getLiveClassDetailAndTeacherProfile(int profId, String requestTag) {
        String url = API_LIVE_CLASS_TEACHER_PROFILE + profId;
        getData(url, null, requestTag);
    }


    public void getTestimonialsData(String requestTag, String teacherId) {
        String url = API_TESTIMONIALS_DATA + teacherId;
        getData(url, null, requestTag);
    }


    public void getUserBasicProfile(String requestTag, ArrayList<Integer> userIds) {
        Map<String, String> params = new HashMap<>();
        // One map key holds one value, so the ids travel comma separated.
        params.put("user_id[]", TextUtils.join(",", userIds));
        postData(API_USERS_BASIC_PROFILE, null, params, requestTag);
    }


    /**
     * quizIds goes verbatim into filters[id]; the projection lists the test fields to return.
     */
    public void getTestIdsFromQuizIds(String requestTag, String quizIds) {
        String url = "https://www.learning-app.example/contentapi/v1/tests/"
                + "?filters[id]=" + quizIds
                + "&projection=id,name,displayName,testStcMapId,marks,noOfQuestions"
                + ",duration,instructions";
        getData(url, null, requestTag);
    }


    /**
     * The q value is the current time in milliseconds, so each call builds a distinct URL.
     */
    public void getClassRecordingUrl(String requestTag, int classId) {
        String url = "https://www.learning-app.example/etutorapi/v1/classes/" + classId + "?projection=recording&q=" + System.currentTimeMillis();
        getData(url, null, requestTag);
    }


    /**
     * Returns true when no profile is loaded or when its subscription status is anything other
     * than 1; only status 1 gives false.
     */
    public boolean isLiveClassFreemiumUser() {
        if (QuavodorApplication.getInstance().getNewProfileData() == null || QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus() != 1) {
            return true;
        }
        return false;
    }


    /**
     * Picks a label from server time. A class starting strictly inside today gives Watch Recording
     * once now is past its end, Enter class once now is past its start, and otherwise
     * class_starts_in_timer. A class on another day gives Watch Recording only when it has ended,
     * and otherwise null. Example: start 10:00 today, duration 60, now 10:30 gives Enter class;
     * the same class tomorrow gives null.
     */
    public String getLiveClassStatus(FreemiumLiveClassData freemiumLiveClassItem) {
        long freemiumLiveClassStartTime = freemiumLiveClassItem.getStartTime();

        //get today date and time cuttoffs
        Calendar startTimeCutOffCalendar = Calendar.getInstance();
        startTimeCutOffCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        startTimeCutOffCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startTimeCutOffCalendar.set(Calendar.MINUTE, 0);
        startTimeCutOffCalendar.set(Calendar.SECOND, 0);
        startTimeCutOffCalendar.set(Calendar.MILLISECOND, 0);
        Date startTimeCutOffDate = startTimeCutOffCalendar.getTime();

        // The upper cutoff is 23:59:59 with a millisecond field of 59 on the current server day.
        Calendar endTimeCutOffCalendar = Calendar.getInstance();
        endTimeCutOffCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        endTimeCutOffCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endTimeCutOffCalendar.set(Calendar.MINUTE, 59);
        endTimeCutOffCalendar.set(Calendar.SECOND, 59);
        endTimeCutOffCalendar.set(Calendar.MILLISECOND, 59);
        Date endTimeCutOffDate = endTimeCutOffCalendar.getTime();

        //get class date time
        Calendar classCalendar = Calendar.getInstance();
        classCalendar.set(Calendar.HOUR_OF_DAY, 0);
        classCalendar.set(Calendar.MINUTE, 0);
        classCalendar.set(Calendar.SECOND, 0);
        classCalendar.set(Calendar.MILLISECOND, 0);
        // setTimeInMillis replaces every field set above, so classStartDate is the exact start
        // instant.
        classCalendar.setTimeInMillis(freemiumLiveClassStartTime);
        Date classStartDate = classCalendar.getTime();
        // The end is the start plus the duration in minutes; 45 minutes adds 2,700,000 ms.
        long freemiumLiveClassEndTime = classStartDate.getTime() + freemiumLiveClassItem.getDuration()*60*1000;


        Calendar classEndCalendar = Calendar.getInstance();
        classEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
        classEndCalendar.set(Calendar.MINUTE, 0);
        classEndCalendar.set(Calendar.SECOND, 0);
        classEndCalendar.set(Calendar.MILLISECOND, 0);
        classEndCalendar.setTimeInMillis(freemiumLiveClassEndTime);
        Date classEndDate = classEndCalendar.getTime();

        //get current date time
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        // As with the class calendars, the server time set last decides currentDate, so
        // comparisons use the exact current instant.
        currentCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        Date currentDate = currentCalendar.getTime();


        // after and before are strict, so a class starting exactly at midnight counts as another
        // day and can only yield Watch Recording or null.
        if (classStartDate.after(startTimeCutOffDate) && classStartDate.before(endTimeCutOffDate) ) {
            if (currentDate.after(classEndDate)) {
                return "Watch Recording";
            }
            else if (currentDate.after(classStartDate)) {
                return "Enter class";
            }
            else {
                return "class_starts_in_timer";
            }
        }
        else {
            if (currentDate.after(classEndDate)) {
                return "Watch Recording";
            }
        }

        return null;
    }


    /**
     * Shows the start date and start time of a class. A start time equal to the fixed value
     * 2524663800000L hides both views with INVISIBLE, which keeps their layout space.
     */
    public void setLiveClassDateTime(FreemiumLiveClassData  freemiumLiveClassItem , TextView tvClassDate , TextView tvClassTime) {
        if (freemiumLiveClassItem.getStartTime() != 2524663800000L) {
            tvClassDate.setVisibility(View.VISIBLE);
            tvClassTime.setVisibility(View.VISIBLE);
            // The first pattern gives month abbreviation, day and year; the second gives a 12-hour
            // time with an AM or PM marker.
            String date = SessionUtil.getDate(freemiumLiveClassItem.getStartTime(), "MMM dd, yyyy");
            String startTime = SessionUtil.getDate(freemiumLiveClassItem.getStartTime(), "hh:mm aa");
            long endmilis = freemiumLiveClassItem.getStartTime() + (freemiumLiveClassItem.getDuration() * 60000L);
            String endTime = SessionUtil.getDate(endmilis, "hh:mm aa");

            tvClassDate.setText(date);
            tvClassTime.setText(startTime);
        } else {
            tvClassDate.setVisibility(View.INVISIBLE);
            tvClassTime.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Uses the same cutoffs and class window as getLiveClassStatus and returns true exactly where
     * that method returns Watch Recording, whenever now is after the class end, whether or not the
     * class is today.
     */
    public boolean isPastClass(FreemiumLiveClassData freemiumLiveClassItem) {
        long freemiumLiveClassStartTime = freemiumLiveClassItem.getStartTime();

        //get today date and time cuttoffs
        Calendar startTimeCutOffCalendar = Calendar.getInstance();
        startTimeCutOffCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        startTimeCutOffCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startTimeCutOffCalendar.set(Calendar.MINUTE, 0);
        startTimeCutOffCalendar.set(Calendar.SECOND, 0);
        startTimeCutOffCalendar.set(Calendar.MILLISECOND, 0);
        Date startTimeCutOffDate = startTimeCutOffCalendar.getTime();

        Calendar endTimeCutOffCalendar = Calendar.getInstance();
        endTimeCutOffCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        endTimeCutOffCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endTimeCutOffCalendar.set(Calendar.MINUTE, 59);
        endTimeCutOffCalendar.set(Calendar.SECOND, 59);
        endTimeCutOffCalendar.set(Calendar.MILLISECOND, 59);
        Date endTimeCutOffDate = endTimeCutOffCalendar.getTime();

        //get class date time
        Calendar classCalendar = Calendar.getInstance();
        classCalendar.set(Calendar.HOUR_OF_DAY, 0);
        classCalendar.set(Calendar.MINUTE, 0);
        classCalendar.set(Calendar.SECOND, 0);
        classCalendar.set(Calendar.MILLISECOND, 0);
        classCalendar.setTimeInMillis(freemiumLiveClassStartTime);
        Date classStartDate = classCalendar.getTime();
        long freemiumLiveClassEndTime = classStartDate.getTime() + freemiumLiveClassItem.getDuration()*60*1000;


        Calendar classEndCalendar = Calendar.getInstance();
        classEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
        classEndCalendar.set(Calendar.MINUTE, 0);
        classEndCalendar.set(Calendar.SECOND, 0);
        classEndCalendar.set(Calendar.MILLISECOND, 0);
        classEndCalendar.setTimeInMillis(freemiumLiveClassEndTime);
        Date classEndDate = classEndCalendar.getTime();

        //get current date time
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        currentCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        Date currentDate = currentCalendar.getTime();


        // Both branches return true only when now is past the end, so the today check does not
        // change the result.
        if (classStartDate.after(startTimeCutOffDate) && classStartDate.before(endTimeCutOffDate) ) {
            if (currentDate.after(classEndDate)) {
                return true;
            }
            else if (currentDate.after(classStartDate)) {
                return false;
            }
            else {
                return false;
            }
        }
        else {
            if (currentDate.after(classEndDate)) {
                return true;
            }
            return false;
        }

    }


    /**
     * True only for a class starting strictly within today whose start is behind now and whose end
     * is not, matching the Enter class case of getLiveClassStatus. Example: start 10:00 today for
     * 90 minutes gives true at 11:00 and false at 11:31.
     */
    public boolean isOnGoingClass(FreemiumLiveClassData freemiumLiveClassItem) {
        long freemiumLiveClassStartTime = freemiumLiveClassItem.getStartTime();

        //get today date and time cuttoffs
        Calendar startTimeCutOffCalendar = Calendar.getInstance();
        startTimeCutOffCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        startTimeCutOffCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startTimeCutOffCalendar.set(Calendar.MINUTE, 0);
        startTimeCutOffCalendar.set(Calendar.SECOND, 0);
        startTimeCutOffCalendar.set(Calendar.MILLISECOND, 0);
        Date startTimeCutOffDate = startTimeCutOffCalendar.getTime();

        Calendar endTimeCutOffCalendar = Calendar.getInstance();
        endTimeCutOffCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        endTimeCutOffCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endTimeCutOffCalendar.set(Calendar.MINUTE, 59);
        endTimeCutOffCalendar.set(Calendar.SECOND, 59);
        endTimeCutOffCalendar.set(Calendar.MILLISECOND, 59);
        Date endTimeCutOffDate = endTimeCutOffCalendar.getTime();

        //get class date time
        Calendar classCalendar = Calendar.getInstance();
        classCalendar.set(Calendar.HOUR_OF_DAY, 0);
        classCalendar.set(Calendar.MINUTE, 0);
        classCalendar.set(Calendar.SECOND, 0);
        classCalendar.set(Calendar.MILLISECOND, 0);
        classCalendar.setTimeInMillis(freemiumLiveClassStartTime);
        Date classStartDate = classCalendar.getTime();
        long freemiumLiveClassEndTime = classStartDate.getTime() + freemiumLiveClassItem.getDuration()*60*1000;


        Calendar classEndCalendar = Calendar.getInstance();
        classEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
        classEndCalendar.set(Calendar.MINUTE, 0);
        classEndCalendar.set(Calendar.SECOND, 0);
        classEndCalendar.set(Calendar.MILLISECOND, 0);
        classEndCalendar.setTimeInMillis(freemiumLiveClassEndTime);
        Date classEndDate = classEndCalendar.getTime();

        //get current date time
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        currentCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        Date currentDate = currentCalendar.getTime();


        // At exactly the end instant, after is false, so the class still counts as ongoing.
        if (classStartDate.after(startTimeCutOffDate) && classStartDate.before(endTimeCutOffDate) ) {
            if (currentDate.after(classEndDate)) {
                return false;
            }
            else if (currentDate.after(classStartDate)) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            // Classes on other days are never ongoing. Example: a class starting yesterday at
            // 23:30 for 60 minutes gives false at 00:10 today.
            if (currentDate.after(classEndDate)) {
                return false;
            }

            return false;
        }

    }


    /**
     * Returns null or an empty list unchanged; otherwise it returns a new list sorted by ascending
     * start time. Example: subject 7 has one enrolled and one open class, and subject 9 has one
     * open class with 40 interested of 50. The result holds the enrolled subject-7 class and the
     * subject-9 class.
     */
    public List<FreemiumLiveClassData> manipulateUpcomingFreemiumClassesList(List<FreemiumLiveClassData> upcomingFreemiumClassesList) {
        if (upcomingFreemiumClassesList == null || upcomingFreemiumClassesList.isEmpty()) {
            return upcomingFreemiumClassesList;
        }

        List<FreemiumLiveClassData> enrolledAndFreeClasses = new ArrayList<>();
        Set<Integer> enrolledSubjects = new HashSet<>();

        // Keep enrolled classes, and open classes only for subjects with no enrolment
        for (FreemiumLiveClassData upcomingFreemiumClass : upcomingFreemiumClassesList) {
            // This pass must finish before the next one, so an open class listed before its
            // subject's enrolled class is still dropped.
            if (upcomingFreemiumClass.getStudentMapToClass() > 0) {
                enrolledSubjects.add(upcomingFreemiumClass.getSubjectId());
            }
        }

        for (FreemiumLiveClassData upcomingFreemiumClass : upcomingFreemiumClassesList) {
            // Enrolled classes stay even when full; an open class needs spare seats, meaning an
            // interested count below the attendee limit.
            if (upcomingFreemiumClass.getStudentMapToClass() > 0) {
                enrolledAndFreeClasses.add(upcomingFreemiumClass);
            } else if (upcomingFreemiumClass.getInterestedStudentCount() < upcomingFreemiumClass.getAttendeeLimit()
                    && !enrolledSubjects.contains(upcomingFreemiumClass.getSubjectId())) {
                enrolledAndFreeClasses.add(upcomingFreemiumClass);
            }
        }

        // sort by Date
        Collections.sort(enrolledAndFreeClasses, (o1, o2) -> {
            // Comparing the Date objects orders by millisecond start time; equal starts keep their
            // input order because Collections.sort is stable.
            Date date1 = new Date(o1.getStartTime());
            Date date2 = new Date(o2.getStartTime());
            return date1.compareTo(date2);
        });

        return enrolledAndFreeClasses;
    }


    /**
     * Updates a list in place for one subject and batch. Classes of that subject in that batch are
     * marked enrolled, and unenrolled classes of the same subject in other batches are removed.
     * Items that are not FreemiumLiveClassData and classes of other subjects are left alone.
     */
    public void refreshList(int enrolledSubjectId, int batchId, ArrayList<LiveClassItem> mItems) {
        try {
            Iterator<LiveClassItem> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                LiveClassItem item = iterator.next();
                if (item instanceof FreemiumLiveClassData) {
                    FreemiumLiveClassData freemiumliveclassdata = (FreemiumLiveClassData) item;
                    if (freemiumliveclassdata.getSubjectId() == enrolledSubjectId && freemiumliveclassdata.getBatchId() == batchId) {
                        if (freemiumliveclassdata.getStudentMapToClass() == 0) {
                            freemiumliveclassdata.setStudentMapToClass(1);
                        }
                    } else if (freemiumliveclassdata.getSubjectId() == enrolledSubjectId && freemiumliveclassdata.getBatchId() != batchId && freemiumliveclassdata.getStudentMapToClass() == 0) {
                        // Removing through the iterator keeps the loop valid; removing from mItems
                        // directly would make the next iterator call throw
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        } catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Routes successful chain responses by tag; a succeeded response with any other tag is
     * ignored, while a null or failed response goes to handleErrorCases.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "SESSION_DATA_BY_COURSEID": {
                    // Clearing first drops classes from an earlier run before the new ones are
                    // added.
                    upcomingSessionDataList.clear();
                    // The cast relies on the parser producing an ArrayList of
                    // FreemiumLiveClassData for this tag.
                    ArrayList<FreemiumLiveClassData> classesList = (ArrayList<FreemiumLiveClassData>) appData.getData();
                    for (int counter = 0; counter < classesList.size(); counter++) {
                        FreemiumLiveClassData freemiumLiveClassData = classesList.get(counter);
                        freemiumLiveClassData.setCardType(AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD);
                        // Keeps only classes whose end lies after the current time carried on the
                        // class itself, so ended classes are not passed on.
                        if ((new Date(freemiumLiveClassData.getCurrentTimeInMillis())).before(new Date(freemiumLiveClassData.getClassEndTimeInMillis()))) {
                            upcomingSessionDataList.add(freemiumLiveClassData);
                        }
                    }
                    // A non-empty list moves on to the profile step; otherwise the listener gets
                    // an empty list at once.
                    if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
                        getProfessorProfile();
                    } else {
                        returnUpComingFreemiumClasses(true);
                    }
                    break;
                }
                case "GET_MY_ENROLLED_CLASSES": {
                    handleEnrolmentInformation(appData);
                    break;
                }
                case "GET_ENROLLED_STUDENT_COUNT": {
                    handleEnrolledStudentCount(appData);
                    break;
                }
                case "req_tag_get_live_class_teacher_profile_V2": {
                    setProfessorData(appData);
                    break;
                }
            }

        } else {
            handleErrorCases(requestTag);
        }
    }

    /**
     * Server errors take the same path as failed responses.
     */
    @Override
    public void onInternalServerError(String errorCode, String requestTag) {
        handleErrorCases(requestTag);
    }

    /*
    * return only class data available
    * */
    private void handleErrorCases(String requestTag) {
        //handle error request
        if (requestTag.equals("SESSION_DATA_BY_COURSEID")) {
            // Failures in the session, profile and enrolment steps pass true, so the listener gets
            // an empty list. A failed count step passes false, and the listener still gets the
            // classes and enrolments gathered so far. Other tags reach no branch here.
            returnUpComingFreemiumClasses(true);
        } else if (requestTag.equals("req_tag_get_live_class_teacher_profile_V2")) {
            returnUpComingFreemiumClasses(true);
        } else if (requestTag.equals("GET_MY_ENROLLED_CLASSES")) {
            returnUpComingFreemiumClasses(true);
        } else if (requestTag.equals("GET_ENROLLED_STUDENT_COUNT")) {
            returnUpComingFreemiumClasses(false);
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        // Parse failures also end the chain through handleErrorCases.
        handleErrorCases(requestTag);
    }


    /**
     * The chain goes on to the enrolment step whenever the class list is non-empty. An empty or
     * missing profile map leaves the classes without new professor data.
     */
    private void setProfessorData(AppData appData) {
        HashMap<Integer, ProfessorData> professorDataHashMap = (HashMap<Integer, ProfessorData>) appData.getData();
        if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
            for (int counter = 0; counter < upcomingSessionDataList.size(); counter++) {
                FreemiumLiveClassData freemiumLiveClassData = upcomingSessionDataList.get(counter);
                if (freemiumLiveClassData != null) {
                    // Every non-null class adds its id here, whether or not a profile matches, so
                    // the later steps cover all upcoming classes.
                    allUpComingClassIds.add(freemiumLiveClassData.getClassId());
                    if (freemiumLiveClassData.getProfessorId() > 0 && professorDataHashMap != null) {
                        ProfessorData professorData = professorDataHashMap.get(freemiumLiveClassData.getProfessorId());
                        if (professorData != null) {
                            freemiumLiveClassData.setProfessorData(professorData);
                        }
                    }
                }
            }
            // The ids are comma-joined in HashSet iteration order, which has no fixed sequence.
            getMyEnrolledClasses(TextUtils.join(",", allUpComingClassIds));
        }
    }


    private void handleEnrolmentInformation(AppData appData) {
        // The parser must yield a list for this tag; an empty list skips the matching, but the
        // chain still goes on.
        List<FreeClassEnrollInfo> allEnrolmentInfo = (List<FreeClassEnrollInfo>) appData.getData();
        if (!allEnrolmentInfo.isEmpty()) {
            for (FreemiumLiveClassData cb : upcomingSessionDataList) {
                // The probe carries only the class id, and indexOf finds a match through
                // FreeClassEnrollInfo.equals, so matching depends on how that method compares
                // entries.
                FreeClassEnrollInfo enrollmentInfo = new FreeClassEnrollInfo().setClassId(cb.getClassId());
                int index = allEnrolmentInfo.indexOf(enrollmentInfo);
                if (index >= 0) {
                    enrollmentInfo = allEnrolmentInfo.get(index);
                    // Marking the class enrolled makes manipulateUpcomingFreemiumClassesList keep
                    // it regardless of seats.
                    cb.setStudentMapToClass(1);
                    cb.setClassAttendedStatus(enrollmentInfo.getIsAttended());
                }
            }
        }

        // With no ids collected there is nothing to count, so the listener gets the current list
        // without clearing.
        if (!allUpComingClassIds.isEmpty()) {
            getEnrolledStudentsInClasses(allUpComingClassIds);
        } else {
            returnUpComingFreemiumClasses(false);
        }
    }

    /**
     * @param idsList(id's joined with commas)
     */
    private void getMyEnrolledClasses(String idsList) {
        // The child manager sends the request, and its response returns to this instance under
        // GET_MY_ENROLLED_CLASSES.
        LiveClassManager manager = new LiveClassManager(new LiveClassParser(), LiveClassManager.this);
        manager.getMyEnrolledClasses("GET_MY_ENROLLED_CLASSES", idsList);
    }

    public void getMyEnrolledClasses(String requestTag, String idsList) {
        // Setting q to the current time makes each URL distinct.
        String url = "https://www.learning-app.example/etutorapi/v1/student_maps"
                + "?filter[smap_class_id]=" + idsList + "&q=" + System.currentTimeMillis();
        getData(url, null, requestTag);
    }


    private void handleEnrolledStudentCount(AppData appData) {
        HashMap<Integer, Integer> enrollementData = (HashMap<Integer, Integer>) appData.getData();
        if (enrollementData != null && !enrollementData.isEmpty()) {
            for (FreemiumLiveClassData cb : upcomingSessionDataList) {
                Integer studentCount = enrollementData.get(cb.getClassId());
                if (studentCount != null) {
                    int interestedCount;
                    // Integer division turns the count into a whole percentage of the attendee
                    // limit.
                    int percentageCheck = studentCount * 100 / cb.getAttendeeLimit();
                    // Counts at or under 10 percent are raised to a tenth of the limit. Example:
                    // with a limit of 100, 5 enrolled gives 5 percent, so 10 is stored; 30
                    // enrolled stores 30.
                    if (percentageCheck > 10) {
                        interestedCount = studentCount;
                    } else {
                        interestedCount = cb.getAttendeeLimit() / 10;
                    }
                    // Limits of 10 or less always use the real count. Example: a limit of 10 with
                    // 0 enrolled would become 1 above but stays 0 here.
                    if (cb.getAttendeeLimit() <= 10) {
                        interestedCount = studentCount;
                    }
                    cb.setInterestedStudentCount(interestedCount);
                }
            }
        }
        // The count step ends the chain; the listener gets the list even when no counts came back.
        returnUpComingFreemiumClasses(false);
    }


    /**
     * @param classIds Contains a set of upcoming class ids
     */
    private void getEnrolledStudentsInClasses(Set<Integer> classIds) {
        // The id set goes to the parser as well as into the URL; the response returns here under
        // GET_ENROLLED_STUDENT_COUNT.
        LiveClassManager manager = new LiveClassManager(new LiveClassParser(classIds), LiveClassManager.this);
        manager.getEnrolledStudentsInClasses("GET_ENROLLED_STUDENT_COUNT", TextUtils.join(",", classIds));
    }


    /**
     * @param idsList(id's joined with commas)
     */
    public void getEnrolledStudentsInClasses(String requestTag, String idsList) {
        String url = "https://www.learning-app.example/etutorapi/v1/student_maps"
                + "?projection=total" + "&filter[class_id]=" + idsList;
        getData(url, null, requestTag);
    }


    /**
     * Does nothing without a listener, and then the list is not cleared either. With
     * setParsingData true the shared list is emptied first, so the listener receives an empty
     * list; with false it receives the filtered, sorted enrolled-or-open classes.
     */
    private void returnUpComingFreemiumClasses(boolean setParsingData) {
        if (upComingClassListener != null) {
            if (setParsingData && upcomingSessionDataList != null) {
                upcomingSessionDataList.clear();
            }

            // A fresh manager runs the filter; manipulateUpcomingFreemiumClassesList reads no
            // fields, so the result is the same as calling it on this instance.
            List<FreemiumLiveClassData> finalList = (new LiveClassManager()).manipulateUpcomingFreemiumClassesList(upcomingSessionDataList);
            upComingClassListener.onUpComingClassesFound(finalList);
        }
    }

    /**
     * Entry point of the chain: stores the listener, replacing any earlier one, then asks a child
     * manager for the course's classes from today on. Concurrent chains on one instance would
     * share the same list and id set.
     */
    public void getUpComingFreemiumClasses(UpComingClassListener upComingClassListener) {
        this.upComingClassListener = upComingClassListener;
        String courseId = QuavodorApplication.getInstance().getCourseId();
        LiveClassManager manager = new LiveClassManager(new LiveClassParser(), LiveClassManager.this);
        manager.getFreemiumUpcomingClasses("SESSION_DATA_BY_COURSEID", courseId);
    }

    /**
     * Same as above, but limited to one subject when subjectId is positive.
     */
    public void getUpComingFreemiumClasses(int subjectId, UpComingClassListener upComingClassListener) {
        this.upComingClassListener = upComingClassListener;
        String courseId = QuavodorApplication.getInstance().getCourseId();
        LiveClassManager manager = new LiveClassManager(new LiveClassParser(), LiveClassManager.this);
        manager.getFreemiumUpcomingClasses("SESSION_DATA_BY_COURSEID", courseId, subjectId);
    }


    /**
     * Collects the distinct professor ids from the current list and requests their profiles; the
     * response continues in setProfessorData.
     */
    private void getProfessorProfile() {
        Set<Integer> idsList = new HashSet<>();
        for (FreemiumLiveClassData liveclassdata : upcomingSessionDataList) {
            idsList.add(liveclassdata.getProfessorId());
        }
        String professorIds = "";
        if (!idsList.isEmpty()) {
            professorIds = TextUtils.join(",", idsList);
        }
        // professorIds stays empty only when idsList is empty, and then no request is sent and the
        // listener is not called.
        if (!TextUtils.isEmpty(professorIds)) {
            LiveClassManager manager = new LiveClassManager(new LiveClassParser(), LiveClassManager.this);
            manager.getLiveClassTeacherProfile(professorIds, "req_tag_get_live_class_teacher_profile_V2");
        }
    }

    /**
     * Called from returnUpComingFreemiumClasses when a chain ends with a set listener.
     */
    public interface UpComingClassListener {
        void onUpComingClassesFound(List<FreemiumLiveClassData> upcomingFreemiumClasses);
    }
}
