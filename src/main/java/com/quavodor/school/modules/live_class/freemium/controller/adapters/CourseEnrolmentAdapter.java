package com.quavodor.school.modules.live_class.freemium.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import org.json.JSONException;

/**
 * The free classes offered while onboarding, one card per batch, each with an enrol button. The
 * host is told to show its proceed button once the user is enrolled in any of them.
 */
public class CourseEnrolmentAdapter extends RecyclerView.Adapter<CourseEnrolmentAdapter.EnrolmentHolder> {

    public interface CallbackListener {
        void showProceedBtn(boolean show);
    }

    private final Context context;
    private final List<FreemiumLiveClassData> classList;
    private final CallbackListener callbackListener;

    /**
     * The context is the host screen and, when it implements CallbackListener, also its listener.
     */
    public CourseEnrolmentAdapter(Context context, List<FreemiumLiveClassData> classList) {
        this.context = context;
        this.classList = classList;
        this.callbackListener = context instanceof CallbackListener ? (CallbackListener) context : null;
        notifyProceed();
    }

    @Override
    public EnrolmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(context).inflate(R.layout.view_live_class_freemium_card, parent, false);
        // Cards sit side by side in a horizontal list, the next one peeking in.
        card.getLayoutParams().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        return new EnrolmentHolder(card);
    }

    @Override
    public void onBindViewHolder(final EnrolmentHolder holder, int position) {
        final FreemiumLiveClassData data = classList.get(position);
        holder.tvSubjectName.setText(data.getSubjectName());
        holder.tvClassTitle.setText(TextUtils.isEmpty(data.getChapterName()) ? data.getTitle() : data.getTitle() + " - " + data.getChapterName());
        ProfessorData teacher = data.getProfessorData();
        holder.tvTeacherName.setText(teacher == null ? "" : teacher.getName());
        holder.ivTeacher.setImageUrl(teacher == null ? null : teacher.getProfileImage(), QuavodorApplication.getInstance().getImageLoader());
        new LiveClassManager().setLiveClassDateTime(data, holder.tvClassDate, holder.tvClassTime);
        holder.tvSeats.setText(data.getInterestedStudentCount() + " students interested");
        boolean enrolled = data.getStudentMapToClass() > 0;
        holder.btnEnrol.setText(enrolled ? "Enrolled" : "Enroll Now");
        holder.btnEnrol.setEnabled(!enrolled);
        holder.btnEnrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enroll(holder, data);
            }
        });
    }

    private void enroll(final EnrolmentHolder holder, final FreemiumLiveClassData data) {
        holder.btnEnrol.setEnabled(false);
        new LiveClassManager(new LiveClassParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData != null && appData.isSucceeded()) {
                    data.setStudentMapToClass(1);
                    data.setInterestedStudentCount(data.getInterestedStudentCount() + 1);
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position);
                    }
                    notifyProceed();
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
                holder.btnEnrol.setEnabled(true);
                Toast.makeText(context, TextUtils.isEmpty(message) ? "Could not enroll. Please try again." : message, Toast.LENGTH_SHORT).show();
            }
        }).enrollMe(data.getBatchId(), data.getClassId(), LiveClassRequestTagConstants.REQ_TAG_ENROLL_ME);
    }

    private void notifyProceed() {
        if (callbackListener == null) {
            return;
        }
        boolean anyEnrolled = false;
        for (FreemiumLiveClassData data : classList) {
            anyEnrolled |= data.getStudentMapToClass() > 0;
        }
        callbackListener.showProceedBtn(anyEnrolled);
    }

    @Override
    public int getItemCount() {
        return classList == null ? 0 : classList.size();
    }

    static class EnrolmentHolder extends RecyclerView.ViewHolder {
        final TextView tvSubjectName, tvClassTitle, tvTeacherName, tvClassDate, tvClassTime, tvSeats;
        final NetworkImageView ivTeacher;
        final Button btnEnrol;

        EnrolmentHolder(View view) {
            super(view);
            tvSubjectName = (TextView) view.findViewById(R.id.tvSubjectName);
            tvClassTitle = (TextView) view.findViewById(R.id.tvClassTitle);
            tvTeacherName = (TextView) view.findViewById(R.id.tvTeacherName);
            tvClassDate = (TextView) view.findViewById(R.id.tvClassDate);
            tvClassTime = (TextView) view.findViewById(R.id.tvClassTime);
            tvSeats = (TextView) view.findViewById(R.id.tvSeats);
            ivTeacher = (NetworkImageView) view.findViewById(R.id.ivTeacher);
            btnEnrol = (Button) view.findViewById(R.id.btnClassAction);
        }
    }
}
