/*
 * Shows a help dialog for challenges whose layout and first paragraph depend on the user's grade
 * id from the application profile. Grades 6 through 8 get one layout and text, and every other
 * grade gets the other. Each view creation logs a "challenger_help" page view, and the close image
 * dismisses the dialog.
 */
package com.quavodor.school.modules.challenge.controller.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;

public class HelpDialogFragment extends DialogFragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the factory arguments in onCreate; nothing else here reads them.
     */
    private String mParam1;
    private String mParam2;
    private View mView;
    private TextView mHelpTextFirstParaTv;
    private TextView mHelpTextSecondParaTv;
    private int mUserGradeId;

    public static HelpDialogFragment newInstance(String param1, String param2) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HelpDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Drops the title and makes the window background transparent so only the layout's own
        // background shows.
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The range is inclusive: grade 8 gets the six-to-eight layout, while 5 or 9 get the
        // nine-to-ten one.
        mUserGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        if(mUserGradeId >= 6 && mUserGradeId <= 8){
            mView = inflater.inflate(R.layout.fragment_help_dialog_for_six_to_eight, container, false);
        }else{
            mView = inflater.inflate(R.layout.fragment_help_dialog_for_nine_to_ten, container, false);
        }

        // setHelpText relies on mUserGradeId set above and on both layouts defining img_close,
        // txt_help_1 and txt_help_2.
        setClickListeners(mView);
        setHelpText(mView);

        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().
                getPageViewTrackingInstance("challenger_help"));
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Only the close image is wired to this listener, so no other ids reach this switch.
        switch (v.getId()){
            case R.id.img_close:
                this.dismiss();
                break;
        }
    }

    private void setClickListeners(View view){
        view.findViewById(R.id.img_close).setOnClickListener(this);
    }

    private void setHelpText(View view){
        // Repeats the layout's grade check so the first paragraph matches the inflated layout; the
        // string resources are parsed as HTML markup.
        if(mUserGradeId >= 6 && mUserGradeId <= 8){
            mHelpTextFirstParaTv = (TextView) view.findViewById(R.id.txt_help_1);
            mHelpTextFirstParaTv.setText(Html.fromHtml(getResources().getString(R.string.help_first_para)));
        }else{
            mHelpTextFirstParaTv = (TextView) view.findViewById(R.id.txt_help_1);
            mHelpTextFirstParaTv.setText(Html.fromHtml(getResources().getString(R.string.help_first_para_for_nine)));
        }
        mHelpTextSecondParaTv = (TextView) view.findViewById(R.id.txt_help_2);
        mHelpTextSecondParaTv.setText(Html.fromHtml(getString(R.string.help_second_para)));
    }
}
