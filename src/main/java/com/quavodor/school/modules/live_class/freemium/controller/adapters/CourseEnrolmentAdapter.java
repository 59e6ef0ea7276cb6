package com.quavodor.school.modules.live_class.freemium.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;

import java.util.List;

/**
 * The free classes offered while onboarding, one card per batch, each with an enrol button. The
 * host is told to show its proceed button once the user is enrolled in any of them.
 */
public class CourseEnrolmentAdapter extends RecyclerView.Adapter<ClassCardHolder> {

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
    public ClassCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(context).inflate(R.layout.view_live_class_freemium_card, parent, false);
        // Cards sit side by side in a horizontal list, the next one peeking in.
        card.getLayoutParams().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        return new ClassCardHolder(card);
    }

    @Override
    public void onBindViewHolder(final ClassCardHolder holder, int position) {
        final FreemiumLiveClassData data = classList.get(position);
        holder.bindDetails(data);
        holder.tvSeats.setText(data.getInterestedStudentCount() + " students interested");
        boolean enrolled = data.getStudentMapToClass() > 0;
        holder.btnClassAction.setText(enrolled ? "Enrolled" : "Enroll Now");
        holder.btnClassAction.setEnabled(!enrolled);
        holder.btnClassAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.enroll(context, data, new Runnable() {
                    @Override
                    public void run() {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            notifyItemChanged(position);
                        }
                        notifyProceed();
                    }
                });
            }
        });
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
}
