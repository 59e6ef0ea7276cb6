/*
 * Renders one page of a rank and school pager, tinted with a color string. Depending on the page
 * position and whether school data exists, it shows either the school name and address, or a rank
 * such as "#5" with a rank-in-class line. Page data lives both in static fields and in the
 * fragment arguments. The static fields are shared by every instance and overwritten by each
 * newInstance call, and onCreate copies the arguments back into them when the color static is
 * null. setTheme lets the holder recolor the two main labels once the view exists.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.utils.SharedPrefUtils;

public final class PageIndicatorFragment extends Fragment {

    /**
     * Key under which mContent survives recreation, written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_POSITION = "PageIndicatorFragment:Position";
    private static final String KEY_RANK = "PageIndicatorFragment:Rank";
    private static final String KEY_SCHOOL = "PageIndicatorFragment:School";
    private static final String KEY_COLOR = "PageIndicatorFragment:Color";
    /**
     * Static, so every page reads the same arrays, and the latest newInstance call decides them
     * for all pages.
     */
    static private String[] userRankData;
    static private String[] userSchoolData;
    static private int position;
    static private String default_color_theme;



    public TextView rank_tv;
    private TextView rank_in_class_tv;
    public TextView school_name_tv;
    private TextView school_address;




    public PageIndicatorFragment() {

    }

    /**
     * The layout is chosen from the position argument, which is kept in the fragment arguments
     * together with the page data so a recreated page shows the same layout.
     */
    public static PageIndicatorFragment newInstance(String content, String[] userRankData, String[] userSchoolData, final int position,String default_color_theme) {
        // mContent is the content word repeated 20 times with single spaces: "This" becomes twenty
        // copies joined by spaces, and deleteCharAt drops the trailing space the loop leaves.
        PageIndicatorFragment pageIndicatorFragment = new PageIndicatorFragment();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        pageIndicatorFragment.mContent = builder.toString();
        PageIndicatorFragment.userRankData = userRankData;
        PageIndicatorFragment.userSchoolData = userSchoolData;
        PageIndicatorFragment.default_color_theme = default_color_theme;
        // The static position is set to 0, while the real position goes into the arguments, which
        // onCreateView prefers.
        PageIndicatorFragment.position = 0;
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putStringArray(KEY_RANK, userRankData);
        args.putStringArray(KEY_SCHOOL, userSchoolData);
        args.putString(KEY_COLOR, default_color_theme);
        pageIndicatorFragment.setArguments(args);
        return pageIndicatorFragment;
    }

    private String mContent = "???";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the repeated content string saved by onSaveInstanceState.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        Bundle args = getArguments();
        // Arguments refill the statics only when the color static is null. That happens when no
        // newInstance has run in this process, as when the process was restarted and the system
        // recreated the fragment.
        if (args != null && default_color_theme == null) {
            userRankData = args.getStringArray(KEY_RANK);
            userSchoolData = args.getStringArray(KEY_SCHOOL);
            default_color_theme = args.getString(KEY_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflates with the activity's inflater and no parent, so no container's layout parameters
        // are applied to the root.
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater1.inflate(R.layout.profile_user_rank_page_indicator, null);

        rank_tv = (TextView) v.findViewById(R.id.rank_tv);
        rank_in_class_tv = (TextView) v.findViewById(R.id.rank_in_class_tv);
        school_name_tv = (TextView) v.findViewById(R.id.school_name_tv);
        school_address = (TextView) v.findViewById(R.id.school_address_tv);
        Bundle args = getArguments();
        // Arguments win; the static position is only a fallback when there are none.
        int position = args != null ? args.getInt(KEY_POSITION, PageIndicatorFragment.position) : PageIndicatorFragment.position;
        // With school data, page 0 shows school info and other pages show rank. Without it the
        // order is reversed, so the single page the adapter then makes shows rank.
        if(userSchoolData != null){
            if(position == 0){
                // rank_in_class_tv becomes INVISIBLE rather than GONE, so it still keeps its space
                // in the layout.
                rank_tv.setVisibility(View.GONE);
                rank_in_class_tv.setVisibility(View.INVISIBLE);
                school_name_tv.setVisibility(View.VISIBLE);
                school_address.setVisibility(View.VISIBLE);
                // A null array, or one with fewer than two entries, throws here; the empty catch
                // leaves whatever text the layout already had.
                try{
                    school_name_tv.setText(userSchoolData[0]);
                    school_address.setText(userSchoolData[1]);
                }
                catch (Exception e){
                }

            }
            else {
                rank_tv.setVisibility(View.VISIBLE);
                rank_in_class_tv.setVisibility(View.VISIBLE);
                school_name_tv.setVisibility(View.GONE);
                school_address.setVisibility(View.GONE);
                try{
                    // Trims the rank before adding the prefix: " 5 " shows as "#5".
                    rank_tv.setText("#"+userRankData[0].trim());
                    rank_in_class_tv.setText(userRankData[1]);
                }
                catch (Exception e){
                }
            }
        }
        else{
            if(position == 0){
                rank_tv.setVisibility(View.VISIBLE);
                rank_in_class_tv.setVisibility(View.VISIBLE);
                school_name_tv.setVisibility(View.GONE);
                school_address.setVisibility(View.GONE);
                try{
                    rank_tv.setText("#"+userRankData[0].trim());
                    rank_in_class_tv.setText(userRankData[1]);
                }
                catch (Exception e){
                }
            }
            else {
                rank_tv.setVisibility(View.GONE);
                rank_in_class_tv.setVisibility(View.INVISIBLE);
                school_name_tv.setVisibility(View.VISIBLE);
                school_address.setVisibility(View.VISIBLE);
                try{
                    school_name_tv.setText(userSchoolData[0]);
                    school_address.setText(userSchoolData[1]);
                }
                catch (Exception e){
                }
            }
        }

        // The stored profile color must be a string Color.parseColor accepts; this call is outside
        // the try, so a bad value throws out of onCreateView.
        String color =  SharedPrefUtils.getUserProfileThemeColor(getActivity());
        int mycolor =android.graphics.Color.parseColor(color);

        // default_color_theme colors the rank and the school name; if it cannot be parsed, the
        // catch finishes the host activity instead of showing the page.
        try{
            if (rank_tv != null){
                MLog.e("DEBUG123-", "default:::::::::::::::textView" + rank_tv);
                MLog.e("DEBUG123-", "default:::::::::::::::textView+color" + default_color_theme);
                rank_tv.setTextColor(android.graphics.Color.parseColor(default_color_theme));
                rank_tv.invalidate();
            }
            if (school_name_tv != null){
                school_name_tv.setTextColor(android.graphics.Color.parseColor(default_color_theme));
                school_name_tv.invalidate();
            }
        }
        catch(Exception e){
            getActivity().finish();
        }

        // An empty listener makes the page view clickable, so taps on it are consumed here.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        position++;

        return v;
    }


        /**
         * Must only be called after onCreateView has set rank_tv and school_name_tv, since it uses
         * them without a null check.
         */
        public void setTheme(int mycolor){

          System.out.println("setColorrr=="+this);

            rank_tv.setTextColor(mycolor);
            rank_tv.invalidate();

            school_name_tv.setTextColor(mycolor);
            school_name_tv.invalidate();

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the KEY_CONTENT check in onCreate.
        outState.putString(KEY_CONTENT, mContent);
    }
}
