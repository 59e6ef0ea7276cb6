/*
 * Shows one free live class by chaining requests through a single response callback that switches
 * on the request tag. The class reply fixes classData; from it three branches start: teacher
 * profile, then the user's enrolments, then the seat count; testimonials, then their writers'
 * profiles; and, for a finished class with quizzes, the quiz list, then the user's attempt stats.
 * classData, professorData, quizzes and testimonials are shared state these steps fill, and each
 * branch's end rebuilds its list from it. Failures go to onStepFailed, which lets most branches
 * carry on.
 */
package com.quavodor.school.modules.live_class.freemium.controller.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.live_class.freemium.LiveClassRequestTagConstants;
import com.quavodor.school.modules.live_class.freemium.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.school.modules.live_class.freemium.controller.adapters.NewTestimonialAdapter;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;
import com.quavodor.school.modules.live_class.freemium.model.data.ProfessorData;
import com.quavodor.school.modules.live_class.freemium.model.data.TestimonialsData;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;
import com.quavodor.school.modules.live_class.freemium.model.parser.LiveClassParser;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * One free live class with its teacher: the teacher's card, the class card (enrol, enter or
 * watch), its description, the quizzes of a finished class and what students said about the
 * teacher. Opened from a class card or a deep link with "classId", "courseId" and "subjectId".
 * The class is loaded first, then its teacher, the user's enrolment and the seat count; the
 * testimonials and quizzes follow.
 */
public class LiveClassTeacherProfileDetailActivity extends BaseActivity implements OnAPIResponseListener {

    public static final String PAGE_NAME = "teacher_profile_page";

    private RecyclerView rcvLiveClassDetail;
    private RecyclerView rcvTestimonials;
    private ProgressBar progressBar;
    private TextView tvEmptyView;
    /**
     * classId is the one field that can change after onCreate, when handleClassDetail falls back
     * to another class.
     */
    private int classId, courseId, subjectId;
    private FreemiumLiveClassData classData;
    private ProfessorData professorData;
    /**
     * Final and refilled in place by handleQuizList, while testimonials is swapped for each new
     * list.
     */
    private final ArrayList<TestListingData> quizzes = new ArrayList<>();
    private ArrayList<TestimonialsData> testimonials = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_teacher_profile_detail);
        // A missing extra yields 0; the detail request still goes out, and handleClassDetail then
        // falls back to the first class returned.
        classId = getIntent().getIntExtra("classId", 0);
        courseId = getIntent().getIntExtra("courseId", 0);
        subjectId = getIntent().getIntExtra("subjectId", 0);
        rcvLiveClassDetail = (RecyclerView) findViewById(R.id.rcvLiveClassDetail);
        rcvLiveClassDetail.setLayoutManager(new LinearLayoutManager(this));
        rcvLiveClassDetail.setNestedScrollingEnabled(false);
        rcvTestimonials = (RecyclerView) findViewById(R.id.rcvTestimonials);
        rcvTestimonials.setLayoutManager(new LinearLayoutManager(this));
        rcvTestimonials.setNestedScrollingEnabled(false);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarPrimaryColor(this, progressBar);
        setupToolbar();
        // The progress bar stays until showClass runs or the class request fails.
        showProgressBar(progressBar);
        // Only this first request is made here; every later request starts from a response handler
        // or from onStepFailed.
        new LiveClassManager(new LiveClassParser(), this).getLiveClassesDetail(LiveClassRequestTagConstants.SESSION_DATA_BY_COURSEID_DETAIL,
                classId, courseId, subjectId);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle("Free Live Class");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // A null or failed reply for any tag goes to the same per-step fallback as server and
        // parsing errors.
        if (appData == null || !appData.isSucceeded()) {
            onStepFailed(tag, appData != null ? appData.getErrorMessage() : null);
            return;
        }
        switch (tag) {
            case LiveClassRequestTagConstants.SESSION_DATA_BY_COURSEID_DETAIL:
                // Each branch casts getData() to the type its parser yields for that tag, so tag
                // and parser must agree.
                handleClassDetail((ArrayList<FreemiumLiveClassData>) appData.getData());
                break;
            case LiveClassRequestTagConstants.REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE_V2_DETEAIL:
                HashMap<Integer, ProfessorData> professors = (HashMap<Integer, ProfessorData>) appData.getData();
                // get returns null when the map lacks the class's professor id; showClass then
                // leaves out the teacher card.
                professorData = professors.get(classData.getProfessorId());
                classData.setProfessorData(professorData);
                // Enrolments are requested only after the teacher reply, so the seat count and the
                // first build of the class list wait for this chain.
                new LiveClassManager(new LiveClassParser(), this).getMyEnrolledClasses(LiveClassRequestTagConstants.GET_MY_ENROLLED_CLASSES, "" + classId);
                break;
            case LiveClassRequestTagConstants.GET_MY_ENROLLED_CLASSES:
                List<FreeClassEnrollInfo> enrolments = (List<FreeClassEnrollInfo>) appData.getData();
                // indexOf finds an entry only if FreeClassEnrollInfo.equals treats this probe,
                // which carries just the class id, as equal to a reply entry.
                int index = enrolments.indexOf(new FreeClassEnrollInfo().setClassId(classId));
                if (index >= 0) {
                    // Only a found enrolment changes the card data; otherwise the class keeps the
                    // values from the detail reply.
                    classData.setStudentMapToClass(1);
                    classData.setClassAttendedStatus(enrolments.get(index).getIsAttended());
                }
                // The parser is built with just this class id, and the reply is read back as a map
                // from class id to count.
                new LiveClassManager(new LiveClassParser(Collections.singleton(classId)), this)
                        .getEnrolledStudentsInClasses(LiveClassRequestTagConstants.GET_ENROLLED_STUDENT_COUNT, "" + classId);
                break;
            case LiveClassRequestTagConstants.GET_ENROLLED_STUDENT_COUNT:
                // A missing entry leaves the count from the detail reply in place.
                Integer count = ((HashMap<Integer, Integer>) appData.getData()).get(classId);
                if (count != null) {
                    classData.setInterestedStudentCount(count);
                }
                // End of the teacher chain and the first full build of the class list.
                showClass();
                break;
            case LiveClassRequestTagConstants.REQ_TAG_TESTIMONIALS:
                handleTestimonials((ArrayList<TestimonialsData>) appData.getData());
                break;
            case LiveClassRequestTagConstants.REQ_TAG_USER_BASIC_PROFILE:
                HashMap<Integer, NewProfileData> profiles = (HashMap<Integer, NewProfileData>) appData.getData();
                for (TestimonialsData testimonial : testimonials) {
                    // Writers whose id is missing from the profile reply get a null profile.
                    testimonial.setUserProfileData(profiles.get(testimonial.getUserId()));
                }
                showTestimonials();
                break;
            case LiveClassRequestTagConstants.GET_TEST_LIST_TAG:
                handleQuizList((ArrayList<TestListingData>) appData.getData());
                break;
            case LiveClassRequestTagConstants.GET_TEST_STATS_TAG:
                HashMap<String, List<AttemptHistoryData>> stats = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
                for (TestListingData quiz : quizzes) {
                    // Quizzes without a stats entry get a null attempts list.
                    quiz.setAttemptsList(stats.get(quiz.getTestid()));
                }
                // Rebuilds the whole list; this step and the count step can arrive in either
                // order, and whichever comes second shows the complete state.
                showClass();
                break;
        }
    }

    private void handleClassDetail(ArrayList<FreemiumLiveClassData> classes) {
        // The loop does not stop on a match, so if the id appears twice the last copy wins.
        for (FreemiumLiveClassData data : classes) {
            if (data.getClassId() == classId) {
                classData = data;
            }
        }
        // Example: opened with classId 0 and a reply of three classes, none matching, the first is
        // shown and classId takes its id for the enrolment and count requests.
        if (classData == null && !classes.isEmpty()) {
            classData = classes.get(0);
            classId = classData.getClassId();
        }
        // An empty reply ends here, with this message shown in the empty view.
        if (classData == null) {
            onStepFailed(LiveClassRequestTagConstants.SESSION_DATA_BY_COURSEID_DETAIL, "This class is not available");
            return;
        }
        // Sets the card type the dashboard adapter renders classData as.
        classData.setCardType(AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD);
        // Teacher and testimonial requests start together, so their replies may arrive in any
        // order.
        new LiveClassManager(new LiveClassParser(), this).getLiveClassDetailAndTeacherProfile(classData.getProfessorId(),
                LiveClassRequestTagConstants.REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE_V2_DETEAIL);
        new LiveClassManager(new LiveClassParser(), this).getTestimonialsData(LiveClassRequestTagConstants.REQ_TAG_TESTIMONIALS,
                "" + classData.getProfessorId());
        // A finished class offers its quizzes.
        if (!TextUtils.isEmpty(classData.getQuizIds()) && new LiveClassManager().isPastClass(classData)) {
            // The quiz ids go out as the single string classData holds; a class without quiz ids,
            // or not yet past, skips this branch and quizzes stays empty.
            new LiveClassManager(new TestParser(), this).getTestIdsFromQuizIds(LiveClassRequestTagConstants.GET_TEST_LIST_TAG, classData.getQuizIds());
        }
    }

    private void handleTestimonials(ArrayList<TestimonialsData> list) {
        // Replaces the list, so the profile step fills the profiles of this latest list.
        testimonials = list;
        ArrayList<Integer> userIds = new ArrayList<>();
        for (TestimonialsData testimonial : testimonials) {
            // Ids of 0 or below are skipped and repeats kept once: testimonials from users 5, 5
            // and 0 request just [5].
            if (testimonial.getUserId() > 0 && !userIds.contains(testimonial.getUserId())) {
                userIds.add(testimonial.getUserId());
            }
        }
        if (userIds.isEmpty()) {
            // Nothing to look up, so the list shows at once without profiles.
            showTestimonials();
        } else {
            new LiveClassManager(new LiveClassParser(), this).getUserBasicProfile(LiveClassRequestTagConstants.REQ_TAG_USER_BASIC_PROFILE, userIds);
        }
    }

    /**
     * A reply that carries an error in its first entry means the class has no quizzes.
     */
    private void handleQuizList(ArrayList<TestListingData> tests) {
        // Cleared first so a failed or empty reply leaves no earlier quizzes behind.
        quizzes.clear();
        if (tests == null || tests.isEmpty() || tests.get(0).getErrorMessage() != null) {
            return;
        }
        quizzes.addAll(tests);
        List<String> ids = new ArrayList<>();
        for (TestListingData quiz : quizzes) {
            ids.add(quiz.getTestid());
        }
        // Stats are asked for the logged-in user, with ids joined by commas: tests "a1" and "b2"
        // become "a1,b2".
        String userId = "" + QuavodorApplication.getInstance().getLoggedInUserId();
        new TestManager(new TestParser(), this).getTestUserStats(userId, TextUtils.join(",", ids), LiveClassRequestTagConstants.GET_TEST_STATS_TAG);
    }

    /**
     * Builds the rows once the class is known: teacher, class, description and quizzes.
     */
    private void showClass() {
        // Also reached from the count and stats failure paths; without a class there is nothing to
        // build.
        if (classData == null) {
            return;
        }
        hideProgressBar(progressBar);
        // Example: a known teacher, no description and two quizzes give six rows: teacher, header,
        // class, quiz header, quiz, quiz.
        ArrayList<LiveClassItem> items = new ArrayList<>();
        if (professorData != null) {
            items.add(new LiveClassData(AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD));
        }
        items.add(new LiveClassData(AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER, "Class"));
        items.add(classData);
        if (!TextUtils.isEmpty(classData.getDescription())) {
            items.add(new LiveClassData(AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION, classData.getDescription()));
        }
        if (!quizzes.isEmpty()) {
            items.add(new LiveClassData(AllFreemimumLiveclassActivity.LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER, "Class Quiz"));
            items.addAll(quizzes);
        }
        // A new adapter on each call, so repeated calls replace the rows instead of adding to
        // them.
        rcvLiveClassDetail.setAdapter(new LiveClassFreemiumDashboardAdapter(PAGE_NAME, rcvLiveClassDetail, this, items,
                false, false, professorData, null));
    }

    private void showTestimonials() {
        TextView tvTestimonialsHeader = (TextView) findViewById(R.id.tvTestimonialsHeader);
        tvTestimonialsHeader.setText("What students say");
        // Hidden when there are no testimonials, so the empty section takes no space.
        tvTestimonialsHeader.setVisibility(testimonials.isEmpty() ? View.GONE : View.VISIBLE);
        rcvTestimonials.setAdapter(new NewTestimonialAdapter(testimonials));
    }

    /**
     * Without the class nothing can be shown; a later step that fails leaves out only its part.
     */
    private void onStepFailed(String tag, String message) {
        // Tags without a case here, the testimonial and quiz list requests, do nothing, and their
        // section is left out.
        switch (tag) {
            case LiveClassRequestTagConstants.SESSION_DATA_BY_COURSEID_DETAIL:
                hideProgressBar(progressBar);
                // The fallback text covers a null or empty message, such as a parsing error that
                // carries none.
                tvEmptyView.setText(TextUtils.isEmpty(message) ? "Sorry! Something went wrong. Please try again later." : message);
                tvEmptyView.setVisibility(View.VISIBLE);
                break;
            case LiveClassRequestTagConstants.REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE_V2_DETEAIL:
                // A missing teacher does not stop the page: the chain moves on with professorData
                // null.
                new LiveClassManager(new LiveClassParser(), this).getMyEnrolledClasses(LiveClassRequestTagConstants.GET_MY_ENROLLED_CLASSES, "" + classId);
                break;
            case LiveClassRequestTagConstants.GET_MY_ENROLLED_CLASSES:
                // Without enrolments the class keeps its detail values and the chain still fetches
                // the count.
                new LiveClassManager(new LiveClassParser(Collections.singleton(classId)), this)
                        .getEnrolledStudentsInClasses(LiveClassRequestTagConstants.GET_ENROLLED_STUDENT_COUNT, "" + classId);
                break;
            case LiveClassRequestTagConstants.GET_ENROLLED_STUDENT_COUNT:
            // Last steps of their branches: show the class with whatever is known.
            case LiveClassRequestTagConstants.GET_TEST_STATS_TAG:
                showClass();
                break;
            case LiveClassRequestTagConstants.REQ_TAG_USER_BASIC_PROFILE:
                // Testimonials show without writer profiles.
                showTestimonials();
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server errors take the same per-step fallback as failed replies.
        onStepFailed(tag, message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parse error's message may be null; only the class step shows text, and it then uses
        // the fallback.
        onStepFailed(tag, e.getMessage());
    }

    @Override
    public void sendInternalPageView() {
    }
}
