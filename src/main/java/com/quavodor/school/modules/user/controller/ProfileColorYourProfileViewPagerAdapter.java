/*
 * Builds one ViewPager page per theme in the application's theme list, each showing the user's
 * profile card in that theme's rgb colour. A tap on a page sends a theme update through
 * UserManager, with this adapter as the response listener. On success it saves the colour and a
 * selected flag, opens ProfileProgressWheelActivity, broadcasts "Change Theme Color" (the action
 * ProfileBaseActivity receivers listen for) and finishes the host, so the context must be an
 * Activity. Each failure callback calls resetThemeSelection to allow another tap. When no profile
 * bitmap is cached, building the last page starts an image load whose result is set on every
 * stored page image.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;

import org.json.JSONException;

public class ProfileColorYourProfileViewPagerAdapter extends PagerAdapter implements OnAPIResponseListener {
    /**
     * Stroke width passed to GradientDrawable.setStroke, in pixels.
     */
    private static final int DRAWABLE_STROKE_WIDTH = 2;
    private Context context;
    /**
     * Set on the first tap and cleared again if the update request fails, so a failed update can
     * be retried.
     */
    private Boolean themeSelected = false;
    private LayoutInflater inflater;
    /**
     * rgb of the tapped theme. It is saved to preferences only once the update succeeds.
     */
    private String choosenColor;
    /**
     * Read with the page position as key, so keys must run from 0 to size minus 1.
     */
    private HashMap<Integer, Theme> theme_list;
    private ProgressBar progressBar;
    private Boolean isOnboarding;
    private ImageView ivUserImage;
    /**
     * One slot per theme, indexed by page position. Its size is fixed in the constructor from the
     * list size at that time.
     */
    private ImageView arrayImageView[];
    private Bitmap userImageBitmap;
    private TextView title_skip_tv;

    public ProfileColorYourProfileViewPagerAdapter(Context context, Boolean isonboarding, ProgressBar progressBar) {
        this.context = context;
        this.isOnboarding = isonboarding;
        theme_list = QuavodorApplication.getInstance().getTheme_list();
        arrayImageView = new ImageView[theme_list.size()];
        this.progressBar = progressBar;

    }

    @Override
    public int getCount() {
        // Reads the list size afresh each time, so it should match the array size taken in the
        // constructor.
        return QuavodorApplication.getInstance().getTheme_list().size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are matched by identity, and the cast requires the item layout's root to be a
        // LinearLayout. destroyItem relies on the same cast.
        return arg0 == ((LinearLayout) arg1);
    }

    /**
     * Instantiate item.
     *
     * @param container the container
     * @param position  the position
     * @return the object
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        theme_list = QuavodorApplication.getInstance().getTheme_list();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.profile_color_your_profile_view_item, container, false);
        LinearLayout userColorLayout = (LinearLayout) root.findViewById(R.id.profile_ur_color_ll);
        LinearLayout upperLayout = (LinearLayout) root.findViewById(R.id.profile_color_upper_ll);
        TextView tv_user_rank = (TextView) root.findViewById(R.id.profile_color_user_rank_tv);
        TextView tv_user_rank_class = (TextView) root.findViewById(R.id.profile_color_user_classrank_tv);
        TextView tv_user_name = (TextView) root.findViewById(R.id.profile_color_user_name_tv);
        TextView tv_user_class = (TextView) root.findViewById(R.id.profile_color_user_class_tv);
        // Looks up the same id as tv_user_rank, so both names refer to one view that gets the
        // theme text colour and the "#" rank.
        TextView tv_user_rank1 = (TextView) root.findViewById(R.id.profile_color_user_rank_tv);
        // The field is overwritten by each page built. The per-position copy is kept in
        // arrayImageView.
        ivUserImage = (ImageView) root.findViewById(R.id.userImage);
        if (QuavodorApplication.getInstance().getUserProfilePicBitmap() != null) {
            ivUserImage.setImageBitmap(QuavodorApplication.getInstance().getUserProfilePicBitmap());
        }
        arrayImageView[position] = ivUserImage;
        View nonHoloCircle = root.findViewById(R.id.profile_non_holo_circle_shape_vv);
        View holoCircle = root.findViewById(R.id.profile_holo_circle_shape_vv);
        // Both circle backgrounds must be shape drawables for these casts to succeed.
        GradientDrawable grad2 = (GradientDrawable) holoCircle.getBackground();
        GradientDrawable grad3 = (GradientDrawable) nonHoloCircle.getBackground();
        // Color.parseColor expects a form such as "#RRGGBB" and throws IllegalArgumentException on
        // anything it cannot parse.
        root.setBackgroundColor(Color.parseColor(theme_list.get(position).getRgb()));

        userColorLayout.setBackgroundColor(Color.parseColor(theme_list.get(position).getRgb()));
        tv_user_rank.setTextColor(Color.parseColor(theme_list.get(position).getRgb()));
        tv_user_rank_class.setTextColor(Color.parseColor(theme_list.get(position).getRgb()));
        upperLayout.setBackgroundColor(Color.parseColor(theme_list.get(position).getRgb()));
        grad2.setStroke(DRAWABLE_STROKE_WIDTH, Color.parseColor(theme_list.get(position).getRgb()));
        grad3.setColor(Color.parseColor(theme_list.get(position).getRgb()));
        grad3.setStroke(DRAWABLE_STROKE_WIDTH, Color.parseColor(theme_list.get(position).getRgb()));

        // The last name is added only when it is non-null and not the text "null". Only in that
        // case is the name passed through ucwords and ellipsize with a limit of 15. A first name
        // on its own is shown unchanged.
        String userName = QuavodorApplication.getInstance().getNewProfileData().getFirstName();
        if (QuavodorApplication.getInstance().getNewProfileData().getLastName() != null
                && !QuavodorApplication.getInstance().getNewProfileData().getLastName().equalsIgnoreCase("null")) {
            userName += " " + QuavodorApplication.getInstance().getNewProfileData().getLastName();
            MLog.e("DEBUG123-", "user full name" + userName);
            userName = CommonUtils.ucwords(userName.trim()).trim();
            userName = CommonUtils.ellipsize(userName, 15);
        }
        tv_user_name.setText(userName);

        tv_user_class.setText("Class " + QuavodorApplication.getInstance().getNewProfileData().getGradeName());
        tv_user_rank1.setText("#" + ProfileUtils.truncateNumber(QuavodorApplication.getInstance().getNewProfileData().getRank()));
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag blocks further taps on any page while a request is pending.
                if (!themeSelected) {
                    progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    progressBar.setVisibility(View.VISIBLE);
                    themeSelected = true;
                    // The global colour is set at tap time, before the server responds.
                    ProfileUtils.profile_theme_color = ProfileUtils.mBgColor[position];
                    choosenColor = theme_list.get(position).getRgb();
                    UserManager userManager = new UserManager(new UserParser(), ProfileColorYourProfileViewPagerAdapter.this);
                    // The user id must be numeric, or Integer.parseInt throws
                    // NumberFormatException.
                    userManager.updateThemeSelected("UPDATE_THEME_TASKID", Integer.parseInt(ProfileUtils.getUserId()), theme_list.get(position).getRgb());
                }

            }
        });

        // The load starts only when no bitmap is cached, and only while the last position is being
        // built.
        if (QuavodorApplication.getInstance().getUserProfilePicBitmap() == null) {
            if (position == theme_list.size() - 1) {

                ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
                final String userImageUrl = QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal();
                if (userImageUrl != null && !userImageUrl.trim().equalsIgnoreCase("")) {
                    imageLoader.get(userImageUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean arg1) {
                            // The loaded bitmap is made circular and set on every page image, from
                            // 0 to size minus 1.
                            Bitmap bitmap = response.getBitmap();
                            for (int j = 0; j < theme_list.size(); j++) {
                                arrayImageView[j].setImageBitmap(CommonUtils.cirCularBitMap(bitmap));
                            }
                        }

                    });
                }

            }
        }
        container.addView(root);

        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String taskId) {
        if ("UPDATE_THEME_TASKID".equals(taskId)) {
            resetThemeSelection();
        }
    }

    @Override
    public void onAPIResponse(AppData data, String taskId) {
        // Only the theme update is handled. A failed update hides the progress and allows another tap.
        switch (taskId) {
            case "UPDATE_THEME_TASKID":
                // Success requires a non-null response that reports success and carries data. Any
                // other response resets the tap guard.
                if (data != null && data.isSucceeded() && data.getData() != null) {
                    // The steps run in order: save colour and flag, open the progress screen,
                    // broadcast the theme change, then finish the host activity.
                    SharedPrefUtils.putUserProfileThemeColor(QuavodorApplication.getInstance().getApplicationContext(), choosenColor);
                    SharedPrefUtils.putIsProfileThemeSelected(QuavodorApplication.getInstance().getApplicationContext(), true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOnboarding", isOnboarding);
                    ProfileUtils.launchActivity(context, ProfileProgressWheelActivity.class, bundle);
                    context.sendBroadcast(new Intent("Change Theme Color"));
                    ((Activity) context).finish();
                } else {
                    resetThemeSelection();
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String taskId) {
        if ("UPDATE_THEME_TASKID".equals(taskId)) {
            resetThemeSelection();
        }
    }

    /**
     * Hides the progress bar and clears the guard so the user can tap a theme again.
     */
    private void resetThemeSelection() {
        progressBar.setVisibility(View.GONE);
        themeSelected = false;
    }
}
