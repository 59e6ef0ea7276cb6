/*
 * A bottom-sheet dialog lists textbooks and reports the chosen one. newInstance stores the
 * selected index and the list as arguments, and setupDialog builds the RecyclerView from them and
 * sends a page-view tracking event. When the sheet's behaviour is BottomSheetBehavior, setupDialog
 * also sets the peek height to the content's measured height after the first layout. A row tap
 * reaches onRowItemClick, which notifies the listener set through setOnTextbookSelectionListener,
 * logs an analytics event and dismisses. onStart dims the screen behind the sheet.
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
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.adapters.TextbookListRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Implements the adapter's OnRowClick so row taps come back here.
 */
public class FragmentTextbookBottomSheet extends BottomSheetDialogFragment implements TextbookListRecyclerViewAdapter.OnRowClick {

    /**
     * Set by the caller after creation and not part of the arguments, so a fragment recreated by
     * the system starts without it and ignores taps.
     */
    private OnTextbookSelectionListener onTextbookSelectionListener;
    BottomSheetBehavior mBottomSheetBehavior;
    private TextbookListRecyclerViewAdapter textbookListRecyclerViewAdapter;


    /**
     * Data goes into arguments so that setupDialog can read it after recreation; the list must
     * hold Parcelable TextbookData for putParcelableArrayList.
     */
    public static FragmentTextbookBottomSheet newInstance(int selectedTextBook, ArrayList<TextbookData> textbookDataList) {
        FragmentTextbookBottomSheet fragment = new FragmentTextbookBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("index", selectedTextBook);
        bundle.putParcelableArrayList("textbookList", textbookDataList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dimAmount of 0.80 only takes effect together with FLAG_DIM_BEHIND, which is added
            // to the existing flags.
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.layout_textbook_list, null);
        dialog.setContentView(contentView);
        RecyclerView rv_books = contentView.findViewById(R.id.textbook_list);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so instances must come from newInstance.
        int selectedTextBook = args.getInt("index");
        ArrayList<TextbookData> textbookDataList = args.getParcelableArrayList("textbookList");

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        rv_books.setLayoutManager(llm);
        textbookListRecyclerViewAdapter = new TextbookListRecyclerViewAdapter(textbookDataList, getActivity(), this);
        textbookListRecyclerViewAdapter.setSelected(selectedTextBook);
        rv_books.setAdapter(textbookListRecyclerViewAdapter);

        InternalTrackingManager.getInstance().sendInternalTracking(
                        InternalTrackingManager.getInstance()
                                .getPageViewTrackingInstance("study_textbook_listing"));

        // After setContentView, the content's parent is the sheet container inside a
        // CoordinatorLayout, whose layout params carry the sheet behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // once laid out, peek at the full content height
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the peek height is set once, after the first full layout.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The measured height is only known after layout; for example, a 640px list
                    // gets a 640px peek, so it shows without dragging.
                    int realHeight = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(realHeight);
                }
            });
        }
    }

    @Override
    public void onRowItemClick(TextbookData textbookData, int selectedTextbook) {
        // With no listener a tap does nothing and the sheet stays open; otherwise the listener is
        // notified before the event is logged and the sheet is dismissed.
        if(onTextbookSelectionListener != null) {
            onTextbookSelectionListener.refreshChapterList(textbookData, selectedTextbook);
            AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                    new GAEvent("Textbook Fab",
                            "Textbook Fab",
                            "Tap Textbook"),
                    getActivity());
            dismiss();
        }
    }

    public void setOnTextbookSelectionListener(OnTextbookSelectionListener onTextbookSelectionListener) {
        this.onTextbookSelectionListener = onTextbookSelectionListener;
    }


    public interface OnTextbookSelectionListener{
        void refreshChapterList(TextbookData textbookData, int selectedTextbook);
    }

    private void highlightTextbookInList(int selectedTextbook){
        // Does nothing before setupDialog has created the adapter; otherwise it moves the
        // selection and redraws every row.
        if(textbookListRecyclerViewAdapter != null) {
            textbookListRecyclerViewAdapter.setSelected(selectedTextbook);
            textbookListRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

}
