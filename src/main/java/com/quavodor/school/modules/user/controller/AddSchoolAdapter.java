/*
 * Binds each school in a Schools list to a row showing its logo, name, address and student count,
 * and turns a tap on a row into a profile update. A tap first copies the school's name, city id,
 * state id and address into the application's NewProfileData, if one exists, and passes it to
 * AuthManager.updateUserProfile. Only after that does it check the network. When online it shows
 * the activity's progress dialog and calls UserManager with the activity as the response listener.
 * When offline it shows a toast and leaves taps enabled.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.data.Schools;
import com.quavodor.school.modules.user.model.data.UserSchool;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * List adapter over school.getSchoolList(). Tapping a row stores that school in the profile and
 * sends its id to the server. Once one has been sent, later taps on this adapter are ignored.
 */
public class AddSchoolAdapter extends BaseAdapter {

    /**
     * Serves as the Context for inflating rows and loading images, as the host for toasts and the
     * progress dialog, and as the UserManager response listener.
     */
    private AddSchoolActivity addSchoolActivity;
    private Schools school;
    /**
     * These are fields but are reassigned on every getView call, so they always point at the views
     * of the row bound most recently.
     */
    private TextView tv_user_name_tv, tv_user_name_tv2, tv_user_name_tv3;
    private Dialog loginLoaderWaitDialog;
    Button button;
    /**
     * Shared by all rows and never cleared in this class, so once it is set no row reacts to a tap
     * again.
     */
    private boolean isSchoolSelected = false;

    public AddSchoolAdapter(AddSchoolActivity addSchoolActivity, Schools school) {
        this.addSchoolActivity = addSchoolActivity;
        this.school = school;
    }

    @Override
    public int getCount() {
        if (this.school != null && this.school.getSchoolList() != null) {
            return this.school.getSchoolList().size();
        }

        return 0;
    }

    /**
     * Returns the position itself, not the UserSchool; getView and the click handler read the list
     * directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) addSchoolActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when one is given. The findViewById lookups below still run on every
        // bind, since no view holder is kept.
        View vi = convertView;
        if (vi == null) {
            vi = inflater.inflate(R.layout.add_school_profile, null);
        }

        ImageView imageView = (ImageView) vi.findViewById(R.id.school_profile_pic);
        tv_user_name_tv = (TextView) vi.findViewById(R.id.user_name_tv);
        tv_user_name_tv2 = (TextView) vi.findViewById(R.id.user_name_tv2);
        tv_user_name_tv3 = (TextView) vi.findViewById(R.id.user_name_tv3);

        UserSchool userSchool = this.school.getSchoolList().get(position);
        // Adding the current time in milliseconds gives a different URL on each bind, so an image
        // cached under an earlier URL is not matched. For example, logo.png becomes logo.png?123.
        String timeStamp = String.valueOf(new Date().getTime());
        String url = userSchool.getImage() + "?" + timeStamp;
        // The fallback is set before the load so the row shows it while loading or after a
        // failure, and a recycled row does not keep the previous school's image.
        imageView.setImageResource(R.drawable.schoolfallback);
        if (url != null) {
            try {
                Picasso.with(addSchoolActivity).load(url).placeholder(R.drawable.schoolfallback).into(imageView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        tv_user_name_tv.setText(userSchool.getName());
        tv_user_name_tv2.setText(userSchool.getAddress());
        // The count is joined to the text, so 42 shows as "42 Students".
        tv_user_name_tv3.setText(userSchool.getUsersCount() + " Students");

        LinearLayout lv = (LinearLayout) vi.findViewById(R.id.school_list_linear_layout);
        // Each bind replaces the row's listener, so a recycled row always acts on the position it
        // currently shows.
        lv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set only after the online branch. A tap that was sent therefore
                // blocks every later tap on this adapter.
                if (isSchoolSelected)
                    return;
                // Joining with "" turns the value into text, and a null id becomes "null".
                String schoolId = ""
                        + AddSchoolAdapter.this.school.getSchoolList().get(position).getId();
                String schoolName = ""
                        + AddSchoolAdapter.this.school.getSchoolList().get(position).getName();
                String schoolAddress = ""
                        + AddSchoolAdapter.this.school.getSchoolList().get(position).getAddress();

                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                // Any exception while updating the profile is printed, and the network step below
                // still runs.
                if (newProfileData!=null){
                    try {
                    newProfileData.setSchoolName(schoolName);
                    newProfileData.setSchoolCityId(Utils.parseInt(AddSchoolAdapter.this.school.getSchoolList().get(position).getCityId(),0));
                    newProfileData.setSchoolStateId(Utils.parseInt(AddSchoolAdapter.this.school.getSchoolList().get(position).getStateId(),0));
                    newProfileData.setSchoolAddress(schoolAddress);
                    AuthManager authManager = new AuthManager();
                    authManager.updateUserProfile(newProfileData);
                }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The profile was already updated locally above. When offline, returning here
                // skips setting the flag, so the user can tap again once connected.
                if (NetworkUtils.isConnected(addSchoolActivity)) {
                    addSchoolActivity.showProgressDialog(null);
                    // The parser is built with the same field key and school id that
                    // UpadateProfile sends.
                    new UserManager(new UserParser("countrykey", "data[profile][school_id]", schoolId),
                            addSchoolActivity).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][school_id]", schoolId);
                } else {
                    addSchoolActivity
                            .showLongToast("No Internet Access! Please check your network settings and try again.");
                    return;
                }
                isSchoolSelected = true;
            }
        });
        return vi;
    }
}
