/*
 * Onboarding page that shows the current profile picture and replaces it. The button starts
 * ImagePickerDialogActivity for a result. On return, onActivityResult decodes the chosen file at a
 * 100 dp target size, shows it, stores the bitmap in QuavodorApplication, and uploads the file
 * through AuthManager when online. The upload's outcome comes back to the three listener methods,
 * each of which only shows a toast.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Onboarding page that adds a profile photo: picked and cropped in ImagePickerDialogActivity,
 * then shown and uploaded.
 */
public class ProfileUserAddPhotoFragment extends Fragment implements OnAPIResponseListener {

    /**
     * The request code, and the result code the picker answers with.
     */
    private static final int RESULT_IMAGE = 12;

    /**
     * Set in onCreateView; onActivityResult draws the new photo into it.
     */
    private ImageView photoImageView;

    /**
     * Keeps the title in the arguments under "title", so it survives recreation of the fragment.
     */
    public static ProfileUserAddPhotoFragment newInstance(String title) {
        ProfileUserAddPhotoFragment fragment = new ProfileUserAddPhotoFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile_add_photo, container, false);
        photoImageView = view.findViewById(R.id.ivAddPhoto);
        ProfileUtils.setProfilePic(photoImageView);
        view.findViewById(R.id.btnAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ImagePickerDialogActivity.class), RESULT_IMAGE);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on only for a reply to this request, answered with RESULT_IMAGE rather than
        // RESULT_OK, and carrying a "path" extra; anything else, a cancel included, is ignored.
        if (requestCode != RESULT_IMAGE || resultCode != RESULT_IMAGE || data == null || data.getStringExtra("path") == null) {
            return;
        }
        String path = data.getStringExtra("path");
        // Target width and height for decoding: the value CommonUtils gives for 100 dp, so the
        // file is decoded sampled to that size.
        int size = CommonUtils.convertDpToPixel(100.0f, getActivity());
        Bitmap bitmap = CommonUtils.decodeSampledBitmapFromFile(path, size, size);
        // A file that cannot be decoded leaves the old picture on screen, but the upload below
        // still sends the path.
        if (bitmap != null) {
            photoImageView.setImageBitmap(bitmap);
            QuavodorApplication.getInstance().setUserProfilePicBitmap(bitmap);
        }
        if (NetworkUtils.isConnected(getActivity())) {
            // The upload sends the user id from the application's profile and the file path, not
            // the decoded bitmap.
            new AuthManager(new AuthParser(), this).updateProfilePicture("UPLOAD_USER_PROFILE_PIC",
                    QuavodorApplication.getInstance().getNewProfileData().getUserId(), path);
        } else {
            Toast.makeText(getActivity(), "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The reply may arrive after the fragment has left its activity; then getActivity is null
        // and no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), appData != null && appData.isSucceeded() ? "Your photo has been saved"
                    : "Your photo could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Your photo could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
