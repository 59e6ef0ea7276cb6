/*
 * Shows one badge as a dialog without a title. It has a header tinted with a theme colour, the
 * badge name, and a scrollable footer with gold, silver and bronze icons, each beside the
 * requirement text for that tier. An index stored in the fragment arguments and read in onCreate
 * picks the badge. The same index selects a row in three parallel tables of names, icon ids and
 * requirement texts, which must stay in the same order. The theme colour is passed through a
 * static field instead of the arguments, and a page view is tracked each time the dialog resumes.
 */
package com.quavodor.school.modules.user.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.utils.SharedPrefUtils;

public class BadgeInDetailFragment extends DialogFragment {
    private static final String ARG_BADGE_INDEX = "BadgeIndex";
    private int mBadgeIndex;
    /**
     * Static, so every instance shares the value from the latest newInstance call. 0 means the
     * saved profile colour is used instead. Because it is not stored in the arguments bundle, a
     * fragment rebuilt in a new process sees 0.
     */
    private  static int themeColorBadges = 0;

    ListView detailListView;
    ArrayAdapter<String> adapter;
    /**
     * Entry i here matches row i of badges_icon_ids and howToGetBadge. Valid indexes are 0 to 6.
     */
    private String[] badgesNames = {"Dedicated","Studious","Enthusiast","Fun Learner","Well Connected","Enlightened",
            "Autobiographer"};

    /**
     * Each row holds the gold, silver and bronze icons and then a no-badge icon. onCreateView uses
     * only columns 0 to 2.
     */
    private int[][] badges_icon_ids = {{R.drawable.dedicated_gold,R.drawable.dedicated_silver,R.drawable.dedicated_bronze,
            R.drawable.dedicated_no_badge},{R.drawable.studious_gold,R.drawable.studious_silver,R.drawable.studious_bronze,
            R.drawable.studious_no_badge},{R.drawable.enthusiast_gold,R.drawable.enthusiast_silver,R.drawable.enthusiast_bronze,
            R.drawable.enthusiast_no_badge},{R.drawable.fun_learner_gold,R.drawable.fun_learner_silver,R.drawable.fun_learner_bronze,
            R.drawable.fun_learner_no_badge},{R.drawable.well_connected_gold,R.drawable.well_connected_silver,R.drawable.well_connected_bronze,
            R.drawable.well_connected_no_badge},{R.drawable.enlightened_gold,R.drawable.enlightened_silver,R.drawable.enlightened_bronze,
            R.drawable.enlighten_no_badge},{R.drawable.autobiographer_gold,R.drawable.autobiographer_silver,R.drawable.autobiographer_bronze,
            R.drawable.autobiaographer_no_badges}};

    /**
     * Each row gives the gold, silver and bronze requirement texts. Row 6 has a single tier, and
     * its two empty strings go with the icons that are hidden for index 6.
     */
    private String[][] howToGetBadge = {
        {"Study 10 Topics in a day","Study 5 Topics in a day","Study 2 Topics in a day"},
        {"Complete 40 chapters in this class","Complete 20 chapters in this class","Complete 8 chapters in this class"},
        {"Login 16 times a month","Login 8 times a month","Login 4 times a month"},
        {"Complete 20 activities in a day","Complete 10 activities in a day","Complete 5 activities in a day"},
        {"When 20 students invited by you join Quavodor","When 10 students invited by you join Quavodor","When 5 students invited by you join Quavodor"},
        {"When you have a total of 8 Expert thumbs up on answers posted by you","When you have a total of 4 Expert thumbs up on answers posted by you","When you have a total of 2 Expert thumbs up on answers posted by you"},
        {"Complete profile information to earn this badge","",""}
        };

    public BadgeInDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Writes the static colour before creating the fragment, so any instance that builds its view
     * after this call uses this colour.
     */
    public static BadgeInDetailFragment newInstance(int badgeIndex, int themeColor) {
        themeColorBadges = themeColor;
        BadgeInDetailFragment fragment = new BadgeInDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BADGE_INDEX, badgeIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mBadgeIndex stays 0, so the first badge is shown.
        if (getArguments() != null) {
            mBadgeIndex = getArguments().getInt(ARG_BADGE_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A window feature has to be requested before the dialog's content is set, and the
        // DialogFragment sets that content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_badge_in_detail, container, false);
        RelativeLayout rlHeader = (RelativeLayout) view.findViewById(R.id.rlTopHeader);

        // A colour of 0 falls back to the colour string saved in shared preferences.
        // Color.parseColor throws IllegalArgumentException if that string is not a valid colour.
        if(themeColorBadges != 0)
        {
            rlHeader.setBackgroundColor(themeColorBadges);
        }
        else
        {
            rlHeader.setBackgroundColor(Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(getActivity())));
        }
        ImageView imgClose = (ImageView) view.findViewById(R.id.img_close_dialog);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView textViewHeading = (TextView) view.findViewById(R.id.tv_badgesName_heading);
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException here, before any footer is
        // built.
        textViewHeading.setText(badgesNames[mBadgeIndex] + " Badge");

        // Inflated without a parent so it can be placed in the ScrollView built below.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.e_profile_badges_in_detail_footer, null);

        ImageView imageViewGold = (ImageView) footerView.findViewById(R.id.imageViewGold);
        imageViewGold.setImageResource(badges_icon_ids[mBadgeIndex][0]);

        ImageView imageViewSilver = (ImageView) footerView.findViewById(R.id.imageViewSilver);
        imageViewSilver.setImageResource(badges_icon_ids[mBadgeIndex][1]);

        ImageView imageViewBronze = (ImageView) footerView.findViewById(R.id.imageViewBronze);
        imageViewBronze.setImageResource(badges_icon_ids[mBadgeIndex][2]);
        // For index 6 only the gold icon stays visible. The silver and bronze text views are still
        // set, to empty strings.
        if(mBadgeIndex == 6){
            imageViewSilver.setVisibility(View.GONE);
            imageViewBronze.setVisibility(View.GONE);
        }

        TextView textViewGold = (TextView) footerView.findViewById(R.id.textViewGold);
        textViewGold.setText(howToGetBadge[mBadgeIndex][0]);

        TextView textViewSilver = (TextView) footerView.findViewById(R.id.textViewSilver);
        textViewSilver.setText(howToGetBadge[mBadgeIndex][1]);

        TextView textViewBronze = (TextView) footerView.findViewById(R.id.textViewBronze);
        textViewBronze.setText(howToGetBadge[mBadgeIndex][2]);

        LinearLayout rootContainer = (LinearLayout) view.findViewById(R.id.rootContainer);
        // The footer is wrapped in a ScrollView made in code, so the tier list can scroll inside
        // the dialog's root container.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(footerView);
        rootContainer.addView(scrollView);

        return view;

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so each return to the dialog is tracked as another page view.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager
                .getInstance().getPageViewTrackingInstance("badge_details"));
    }
}
