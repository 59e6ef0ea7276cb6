/*
 * Shows a bottom sheet with two actions: open the store listing for the app, or close the sheet.
 * The content is inflated in setupDialog, and the views are found before their click listeners are
 * set. After the first layout pass, the sheet's peek height is set to the content's measured
 * height, so the collapsed sheet shows all of the content.
 */
package com.quavodor.school.modules.live_class.freemium.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;

public class AppDownloadBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    BottomSheetBehavior mBottomSheetBehavior;

    private ImageView ivDownloadMainAppAndroid;
    private ImageView ivClose;

    public static AppDownloadBottomSheetFragment newInstance() {
        Bundle bundle = new Bundle();
        AppDownloadBottomSheetFragment fragment = new AppDownloadBottomSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public AppDownloadBottomSheetFragment()
    {

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View view = View.inflate(getContext(), R.layout.fragment_app_download_bottom_sheet, null);
        dialog.setContentView(view);

        initUi(view);
        setListeners();

        // set peek height dynamically
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the peek height is set only once. The measured
                    // height is known only after layout, which is why it is read here and not
                    // right after setContentView.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mBottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
                }
            });
        }
    }

    private void initUi(View view)
    {
        ivDownloadMainAppAndroid = (ImageView)view.findViewById(R.id.ivDownloadMainAppAndroid);
        ivClose = (ImageView)view.findViewById(R.id.ivClose);
    }

    private void setListeners()
    {
        ivDownloadMainAppAndroid.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivDownloadMainAppAndroid) {
            // Opens the store listing for the package "com.quavodor.school".
            Utils.openPlayStore(v.getContext(), "com.quavodor.school");
        }
        else if(v.getId() == R.id.ivClose)
        {
            // Closes the sheet through the dialog fragment; nothing else is done on close.
            dismiss();
        }
    }
}
