/*
 * Caches the views of one class card and offers the binding and enrolment steps that list adapters
 * call on it. bindDetails fills the fixed text and teacher image; enroll sends the enrolment
 * request and, on success, updates the class data in place before handing control to the caller's
 * callback. A countdown timer may be attached from outside, and cancelTimer stops it and clears
 * the field so a later bind starts with none.
 */
package com.quavodor.school.modules.live_class.freemium.controller.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.live_class.freemium.LiveClassRequestTagConstants;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.ProfessorData;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;
import com.quavodor.school.modules.live_class.freemium.model.parser.LiveClassParser;

import org.json.JSONException;

/**
 * A free live class card (view_live_class_freemium_card) as the class lists show it: the class's
 * details and an action button that can enrol the user.
 */
class ClassCardHolder extends RecyclerView.ViewHolder {
    /**
     * Looked up once per holder, so rebinding a recycled card needs no further findViewById calls.
     */
    final TextView tvSubjectName, tvClassTitle, tvTeacherName, tvClassDate, tvClassTime, tvSeats, tvNextClass;
    final NetworkImageView ivTeacher;
    final Button btnClassAction;
    /**
     * Package visible so the binding code can attach a timer to the card.
     */
    CountDownTimer countDownTimer;

    ClassCardHolder(View view) {
        super(view);
        tvSubjectName = (TextView) view.findViewById(R.id.tvSubjectName);
        tvClassTitle = (TextView) view.findViewById(R.id.tvClassTitle);
        tvTeacherName = (TextView) view.findViewById(R.id.tvTeacherName);
        tvClassDate = (TextView) view.findViewById(R.id.tvClassDate);
        tvClassTime = (TextView) view.findViewById(R.id.tvClassTime);
        tvSeats = (TextView) view.findViewById(R.id.tvSeats);
        tvNextClass = (TextView) view.findViewById(R.id.tvNextClass);
        ivTeacher = (NetworkImageView) view.findViewById(R.id.ivTeacher);
        btnClassAction = (Button) view.findViewById(R.id.btnClassAction);
    }

    void cancelTimer() {
        // Nulling after cancel makes a second call do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Subject, title with its chapter, teacher, and the class's date and time.
     */
    void bindDetails(FreemiumLiveClassData data) {
        tvSubjectName.setText(data.getSubjectName());
        // Example: title "Algebra" with chapter "Linear Equations" shows "Algebra - Linear
        // Equations"; with an empty chapter it shows just "Algebra".
        tvClassTitle.setText(TextUtils.isEmpty(data.getChapterName()) ? data.getTitle() : data.getTitle() + " - " + data.getChapterName());
        ProfessorData teacher = data.getProfessorData();
        // A class without teacher data shows an empty name and passes a null image URL.
        tvTeacherName.setText(teacher == null ? "" : teacher.getName());
        ivTeacher.setImageUrl(teacher == null ? null : teacher.getProfileImage(), QuavodorApplication.getInstance().getImageLoader());
        // Date and time text come from LiveClassManager's formatting of the class data.
        new LiveClassManager().setLiveClassDateTime(data, tvClassDate, tvClassTime);
    }

    /**
     * Enrols the user in the class while the button waits. On success the class counts the user
     * in and onEnrolled runs; otherwise the button comes back and the server's reason shows.
     */
    void enroll(final Context context, final FreemiumLiveClassData data, final Runnable onEnrolled) {
        // Disabled first so a second tap cannot send another enrolment while this one is pending.
        btnClassAction.setEnabled(false);
        new LiveClassManager(new LiveClassParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData != null && appData.isSucceeded()) {
                    // Changes the same object the list holds, so a rebind after onEnrolled shows
                    // the user enrolled and one more seat taken, 24 becoming 25, with no new
                    // request.
                    data.setStudentMapToClass(1);
                    data.setInterestedStudentCount(data.getInterestedStudentCount() + 1);
                    // The button is not re-enabled on success; what the card shows next depends on
                    // onEnrolled.
                    onEnrolled.run();
                } else {
                    onFailed(appData != null ? appData.getErrorMessage() : null);
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                onFailed(message);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                onFailed(e.getMessage());
            }

            private void onFailed(String message) {
                // Re-enabled only on failure so the user can retry.
                btnClassAction.setEnabled(true);
                // The fallback text covers a null or empty message from the server or the parser.
                Toast.makeText(context, TextUtils.isEmpty(message) ? "Could not enroll. Please try again." : message, Toast.LENGTH_SHORT).show();
            }
        }).enrollMe(data.getBatchId(), data.getClassId(), LiveClassRequestTagConstants.REQ_TAG_ENROLL_ME);
    }
}
