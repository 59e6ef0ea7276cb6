/*
 * Builds the about tab of another user's profile from a NewProfileData passed in the fragment
 * arguments, filling the member-since date, medal and badge counts, points and rank, a school card
 * and two strips of friend photos. onCreateView reads the arguments, inflates the layout, binds
 * every view in initilizeData and only then fills them through setData, so that order must hold.
 * The friend and mutual-friend photo maps are read from the hosting OtherUserProfilePageActivity,
 * so this fragment only works inside that activity. Tapping a photo opens that friend's profile,
 * and tapping the friends card opens the full friends list.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class OtherUserAboutFragment extends Fragment {

    private View rootView;
    private TextView gold_count_tv, silver_count_tv, bronze_count_tv, member_tv, badges_count_tv,
            points_tv, rank_tv, school_name_tv, address_tv, mutual_frns_count, allFrients_text;
    private ImageView schoolImg_iv;
    private View separator;
    private HorizontalScrollView frns_scrollview, mutual_frns_scrollView;
    private LinearLayout points_and_ranks_friends_ll, about_frnds_card_ll,
            about_tab_School_card_ll;
    /**
     * Maps a friend's user id to an image URL; setFriendsData swaps this for the activity's own
     * map when the user has friends, and photos appear in HashMap key order, not in insertion
     * order.
     */
    public HashMap<Integer, String> friendsProfileMap = new HashMap<Integer, String>();
    public HashMap<Integer, String> friendsMutualProfileMap = new HashMap<Integer, String>();
    /**
     * Friend total taken from the profile; zero disables the friends card click and skips both
     * photo strips.
     */
    private int frndsCount;
    private NewProfileData profileToShow;
    private int themeColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Callers must put the profile under "passedProfile" and the colour under "themeColor" in
        // the arguments.
        profileToShow = (NewProfileData) args.getSerializable("passedProfile");
        themeColor = args.getInt("themeColor");
        frndsCount = profileToShow.getFriendCount();
        rootView = inflater.inflate(R.layout.s_profile_about_user, container, false);
        // Views must be bound before setData and the click listener below use them.
        initilizeData();
        setData();
        about_frnds_card_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no friends the card stays tappable but does nothing.
				if (frndsCount!=0){
					Intent intent = new Intent(getActivity(),OtherUserFriendsActivity.class);
					intent.putExtra("showFriends", true);
					intent.putExtra("userId", profileToShow.getUserId());
					intent.putExtra("userName", profileToShow.getFullName()+"");
					intent.putExtra("userImage", profileToShow.getUserImageUrlOriginal()+"");
					intent.putExtra("themeColor", themeColor);
					getActivity().startActivity(intent);
				}
			}
		});
        // A page view is tracked each time the view is created, so recreating the fragment sends
        // it again.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("other_user_profile"));
        return rootView;
    }
    
    

    private void initilizeData() {
        member_tv = (TextView) rootView.findViewById(R.id.dateId);
        badges_count_tv = (TextView) rootView.findViewById(R.id.badgescount);
        gold_count_tv = (TextView) rootView.findViewById(R.id.tv_gold_count);
        silver_count_tv = (TextView) rootView.findViewById(R.id.tv_silver_count);
        bronze_count_tv = (TextView) rootView.findViewById(R.id.tv_bronze_count);
        points_tv = (TextView) rootView.findViewById(R.id.points_text);
        rank_tv = (TextView) rootView.findViewById(R.id.rank_text);
        school_name_tv = (TextView) rootView.findViewById(R.id.school_name);
        address_tv = (TextView) rootView.findViewById(R.id.address_line1);
        schoolImg_iv = (ImageView) rootView.findViewById(R.id.school_img);
        allFrients_text = (TextView) rootView.findViewById(R.id.AllFriendsList);
        frns_scrollview = (HorizontalScrollView) rootView.findViewById(R.id.grid_view2);
        mutual_frns_scrollView = (HorizontalScrollView) rootView.findViewById(R.id.grid_view);
        mutual_frns_count = (TextView) rootView.findViewById(R.id.mutual_frns_count);
        points_and_ranks_friends_ll = (LinearLayout) rootView.findViewById(R.id.points_and_ranks_friends_ll);
        about_frnds_card_ll = (LinearLayout) rootView.findViewById(R.id.frnds_card_ll);
        about_tab_School_card_ll = (LinearLayout) rootView.findViewById(R.id.about_tab_School_card_ll);
        separator = rootView.findViewById(R.id.friendseparator);
    }

    private void setFriendsData() {
        // With no friends the mutual count and separator are hidden, and the mutual strip is never
        // built because setMutualFriendsData is only called from the else branch.
        if (frndsCount == 0) {
            allFrients_text.setText("No Friends");
            mutual_frns_count.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            allFrients_text.setText("All Friends (" + frndsCount + ")");
            // This cast requires the hosting activity to be OtherUserProfilePageActivity.
            friendsProfileMap = ((OtherUserProfilePageActivity) getActivity()).friendsProfileMap;

            // A HorizontalScrollView holds only one direct child, so every photo goes into this
            // one horizontal row, which is then added to the scroll view.
            LinearLayout frns_linear_2 = new LinearLayout(getActivity());
            // When offline the count text is still shown but no photos are added.
            if (NetworkUtils.isConnected(getActivity())) {
                for (final int friendId : friendsProfileMap.keySet()) {
                    String imageUrl = friendsProfileMap.get(friendId);
                    ImageView friendPhoto = new ImageView(getActivity());
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(60, 60));
                    imageParams.setMargins(0, 0, 20, 0);
                    friendPhoto.setLayoutParams(imageParams);
                    // The friend's user id doubles as the view id.
                    friendPhoto.setId(friendId);
                    Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.default_image)
                            .resize(50, 50).into(friendPhoto);
                    friendPhoto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), OtherUserProfilePageActivity.class);
	                        intent.putExtra("userId", friendId);
	                        MLog.e("DEBUG123-", "kp userid 1 +"+String.valueOf(friendId));
	                        startActivity(intent);
						}
					});
                    frns_linear_2.addView(friendPhoto);
                }
                frns_scrollview.addView(frns_linear_2);
            }

            setMutualFriendsData();

        }
    }

    private void setMutualFriendsData() {
        friendsMutualProfileMap = ((OtherUserProfilePageActivity) getActivity()).friendsMutualProfileMap;
        // The mutual count comes from the map size, not from any field of the profile.
        int count = friendsMutualProfileMap.size();
        if (count == 0) {
            mutual_frns_count.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        } else {
            mutual_frns_count.setText("Mutual Friends (" + count + ")");

            // Same single-row container as the friends strip, for the same reason.
            LinearLayout frns_linear = new LinearLayout(getActivity());
            if (NetworkUtils.isConnected(getActivity())) {
                for (final int friendId : friendsMutualProfileMap.keySet()) {
                    String imageUrl = friendsMutualProfileMap.get(friendId);
                    ImageView friendPhoto = new ImageView(getActivity());
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(60, 60));
                    imageParams.setMargins(0, 0, 20, 0);
                    friendPhoto.setLayoutParams(imageParams);
                    friendPhoto.setId(friendId);
                    Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.default_image)
                            .resize(50, 50).into(friendPhoto);
                    friendPhoto.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), OtherUserProfilePageActivity.class);
                            intent.putExtra("userId", friendId);
                            startActivity(intent);
                        }
                    });
                    friendPhoto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), OtherUserProfilePageActivity.class);
		                    intent.putExtra("userId", friendId);
		                    startActivity(intent);
						}
					});
                    frns_linear.addView(friendPhoto);
                }
                mutual_frns_scrollView.addView(frns_linear);
            }
        }

    }

    private void setData() {
        String date = profileToShow.getCreated();
        if (null != date) {
            // Only the part before the first space is kept, so a created value with a time part
            // still yields the "yyyy-MM-dd" date that getFormattedDate expects.
            String dateArr[] = date.split(" ");
            String formattedDate = (String) getFormattedDate(dateArr[0]);
            member_tv.setText(formattedDate);
        }
        setRewardData();
        setSchoolData();
        setFriendsData();
       
        // The point and rank backgrounds must be LayerDrawables with an outerShape
        // GradientDrawable layer; that layer gets a 2 pixel stroke in the theme colour, matching
        // the text colour.
        LayerDrawable ld = (LayerDrawable) points_tv.getBackground();
        GradientDrawable gd = (GradientDrawable) ld.findDrawableByLayerId(R.id.outerShape);
        gd.setStroke(2, themeColor);
        points_tv.setTextColor(themeColor);
        ld = (LayerDrawable) rank_tv.getBackground();
        gd = (GradientDrawable) ld.findDrawableByLayerId(R.id.outerShape);
        gd.setStroke(2, themeColor);
        rank_tv.setTextColor(themeColor);

    }

    /**
     * Turns a "yyyy-MM-dd" date into "dd Mon yyyy".
     */
    private CharSequence getFormattedDate(String dateString) {
        String[] monthName = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
                "Nov", "Dec"};
        // The day field is passed through as text, so a leading zero stays; the month goes through
        // Integer.valueOf and picks its short name from the table.
        String[] datearray = dateString.split("-");
        int year = 0;
        int month = 0;
        try {
            year = Integer.valueOf(datearray[0]);
            month = Integer.valueOf(datearray[1]);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        // For a month field "07" the value is 7, so monthName[6] gives "Jul".
        return datearray[2] + " " + monthName[month - 1] + " " + year;
    }

    private void setSchoolData() {
        // A missing school name hides the whole school card, while a missing address hides only
        // the address line.
        if (null == profileToShow || null == profileToShow.getSchoolName()) {
            about_tab_School_card_ll.setVisibility(View.GONE);
        } else {
            String schoolName = profileToShow.getSchoolName();
            if (null != schoolName) {
                school_name_tv.setText(capitalizeString((schoolName)));
            }
            String schoolAddress = profileToShow.getSchoolAddress();
            if (null != schoolAddress) {
                address_tv.setText(capitalizeString(schoolAddress));
            } else {
                address_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lowercases the string and capitalizes the first letter after the start,
     * whitespace, a dot or a single quote. Spacing is kept as it is.
     */
    public static String capitalizeString(String s) {
        // Lowercasing first means every letter is lower except those the loop raises; for "o'NEIL
        // high" the result is "O'Neil High".
        char[] chars = s.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            // found marks that the current word has already had its capital, so later letters in
            // it stay lower.
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Splits on single spaces and skips the empty pieces, so runs of spaces collapse into one;
     * only the first character of each word is raised and the rest are left as they are, so "new
     * YORK" becomes "New YORK".
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1))
                    .append(" ");
        }
        // trim removes the trailing space added after the last word.
        return sb.toString().trim();
    }

    private void setRewardData() {
        int goldReward = profileToShow.getGoldCount();
        int silverReward = profileToShow.getSilverCount();
        int bronzeReward = profileToShow.getBronzeCount();

        // Each medal count is shown as the number followed by its metal name.
        gold_count_tv.setText(goldReward + " Gold");
        silver_count_tv.setText(silverReward + " Silver");
        bronze_count_tv.setText(bronzeReward + " Bronze");

        // The layout text carries "1121" as a placeholder for the badge count
        String badgesCountText = badges_count_tv.getText().toString();
        String replaced = badgesCountText.replace("1121", profileToShow.getBadgeCount() + "");
        badges_count_tv.setText(replaced);

        int points = profileToShow.getPoints();
        // Both rank and points are shortened by ProfileUtils.truncateNumber, and the rank is then
        // shown with a leading "#".
        String userRank = ProfileUtils.truncateNumber(profileToShow.getRank());
        String truncatedPoints = ProfileUtils.truncateNumber(points);
        points_tv.setText(truncatedPoints);
        rank_tv.setText("#" + userRank);
    }
}
