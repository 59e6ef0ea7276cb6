/*
 * Shows a question in a Material bottom sheet dialog. newInstance stores the question string under
 * the "question" argument key. setupDialog inflates the layout, turns that HTML into plain text
 * with its first character capitalised, and shows it. Once the first layout pass is done, it sets
 * the sheet's peek height to the content's measured height, so the collapsed sheet shows all of
 * it. onStart then darkens the screen behind the dialog.
 */
package com.quavodor.school.modules.ana.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;

public class QuestionBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set only when the sheet container's behavior is a BottomSheetBehavior; otherwise it stays
     * null.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private CallBack callBack ;

    public interface CallBack{

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The only place the "question" argument is set; setupDialog reads it back under the same key.
     */
    public static QuestionBottomSheetFragment newInstance(String question){
        QuestionBottomSheetFragment fragment = new QuestionBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("question",question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // Dim the content behind the dialog
            layoutParams.dimAmount = 0.8f;

            // dimAmount takes effect only while FLAG_DIM_BEHIND is set; OR-ing keeps the window's
            // other flags.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // Changes to the attributes object apply only once they are set back on the window.
            window.setAttributes(layoutParams);
        }

    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View root = View.inflate(getContext(), R.layout.frag_question_bttom_sheet,null);

        // The root must be attached here first: getParent below is null until the dialog places
        // the root in its sheet container, whose CoordinatorLayout params hold the behavior.
        dialog.setContentView(root);
        TextView tvQuestion = (TextView)root.findViewById(R.id.tvQuestion);
        Bundle bundle = getArguments();
        // Without arguments the text view keeps whatever the layout gives it.
        if(bundle!=null){
            tvQuestion.setText(Utils.makeFirstCharCapital(Html.fromHtml(bundle.getString("question")).toString()));

        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                ((View)root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Measured height is still 0 before layout, so the peek height is deferred until the
            // view tree has been laid out.
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the peek height is set once, not on every later
                            // layout pass.
                            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = root.getMeasuredHeight();
                            mBottomSheetBehavior.setPeekHeight(height);
                        }
                    });
        }
    }

}
