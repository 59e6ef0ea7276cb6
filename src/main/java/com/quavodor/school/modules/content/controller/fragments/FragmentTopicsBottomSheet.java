/*
 * Shows a chapter's lessons in a bottom sheet dialog with the current lesson marked, and reports
 * the user's pick to a listener. newInstance packs the lesson index, lesson list and subject,
 * textbook and chapter ids into arguments under fixed keys that setupDialog reads back.
 * setupDialog builds the list, sends a page-view event and sets the sheet's peek height to the
 * content height once it has been laid out. A row click from the adapter arrives in
 * onRowItemClick, which forwards it to the listener set by setOnLessonSelectionListener, logs a GA
 * event and dismisses. With no listener set, clicks do nothing and the sheet stays open.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.modules.content.controller.adapters.TopicListRecycleViewAdapter;
import com.quavodor.school.modules.content.model.data.Lesson;

import java.util.ArrayList;

public class FragmentTopicsBottomSheet extends BottomSheetDialogFragment implements TopicListRecycleViewAdapter.OnRowClick {
    /**
     * Assigned only when the content's parent uses a BottomSheetBehavior; otherwise it stays null
     * and the peek height is left as is.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private OnLessonSelectionListener onLessonSelectionListener;
    private TopicListRecycleViewAdapter adapter;

    /**
     * The listener is held only in a field, not in the arguments, so a fragment the system
     * recreates from its arguments has none until this is called again.
     */
    public void setOnLessonSelectionListener(OnLessonSelectionListener onLessonSelectionListener) {
        this.onLessonSelectionListener = onLessonSelectionListener;
    }

    public interface OnLessonSelectionListener {
        void onLessonSelection(Lesson selectedLesson, int selectedLessonPosition);
    }

    /**
     * Key strings here must match those read in setupDialog; note the key is "textbookId" while
     * the parameter is textBookId.
     */
    public static FragmentTopicsBottomSheet newInstance(int currentLessonIndex, ArrayList<Lesson> lessons, int subjectId, int textBookId, int chapterId) {
        FragmentTopicsBottomSheet sheet = new FragmentTopicsBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("index", currentLessonIndex);
        bundle.putParcelableArrayList("lessons", lessons);
        bundle.putInt("subjectId", subjectId);
        bundle.putInt("textbookId", textBookId);
        bundle.putInt("chapterId", chapterId);
        sheet.setArguments(bundle);
        return sheet;
    }

    /**
     * Runs on every start, so the 0.8 dim behind the dialog is reapplied after the sheet returns
     * from the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    /**
     * The content is inflated without a parent, and setContentView places it inside the sheet's
     * container. Only after that call does view.getParent() return the view whose layout params
     * carry the sheet behavior.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View view = View.inflate(getContext(), R.layout.layout_topic_list, null);
        dialog.setContentView(view);

        RecyclerView rvTopicList = (RecyclerView) view.findViewById(R.id.topic_list);

        Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, so a sheet built without newInstance marks
        // the first lesson.
        int currentLessonIndex = args.getInt("index");
        ArrayList<Lesson> lessons = args.getParcelableArrayList("lessons");
        int subjectId = args.getInt("subjectId");
        int textBookId = args.getInt("textbookId");
        int chapterId = args.getInt("chapterId");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTopicList.setLayoutManager(linearLayoutManager);

        adapter = new TopicListRecycleViewAdapter(lessons, getActivity(), this, subjectId, textBookId, chapterId);
        // The selection is set before the adapter is attached, so the first bind already shows the
        // current lesson marked.
        adapter.setSelected(currentLessonIndex);
        rvTopicList.setAdapter(adapter);

        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("slo_listing"));

        View parent = (View) view.getParent();
        // The cast assumes the container sits in a CoordinatorLayout, as the material bottom sheet
        // dialog arranges; any other parent layout would throw here.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // The listener removes itself on its first call, so the peek height is set once from
            // the measured content. For example, content measuring 600 px gives a peek of 600 px,
            // showing the whole list in its collapsed state.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    int height = view.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
    }

    /**
     * Called by the adapter for a row tap. The listener receives the lesson and its position in
     * the list passed to newInstance.
     */
    @Override
    public void onRowItemClick(Lesson lesson, int position) {
        if (onLessonSelectionListener != null) {
            onLessonSelectionListener.onLessonSelection(lesson, position);
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Topics FAB", "Topic"), getActivity());
            dismiss();
        }
    }

    private void highlightSelectedTopic(int position){
        if(adapter!=null){
            adapter.setSelected(position);
            adapter.notifyDataSetChanged();
        }
    }
}
