/*
 * Onboarding page that shows the school from the profile held by QuavodorApplication, with a
 * button that opens AddYourSchoolActivity. The text is filled in onResume rather than
 * onCreateView, so coming back from that screen shows the newly added school.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.util.ProfileUtils;

/**
 * Onboarding page that shows the user's school and opens the screen that adds it.
 */
public class ProfileUserAddSchoolFragment extends Fragment {

    /**
     * Found in onCreateView and filled again on each resume.
     */
    private TextView schoolTextView;

    public static ProfileUserAddSchoolFragment newInstance(String title) {
        ProfileUserAddSchoolFragment fragment = new ProfileUserAddSchoolFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile_add_school, container, false);
        schoolTextView = view.findViewById(R.id.tvAddSchoolName);
        view.findViewById(R.id.btnAddSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(getActivity(), AddYourSchoolActivity.class);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        String school = profile != null ? profile.getSchoolName() : null;
        // No profile, a null school or an empty one all show the prompt instead of a name.
        schoolTextView.setText(TextUtils.isEmpty(school) ? "Add your school to meet your classmates" : school);
    }
}
