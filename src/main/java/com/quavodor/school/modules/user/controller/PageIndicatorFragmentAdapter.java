/*
 * Feeds a view pager with one or two PageIndicatorFragment pages built from the same rank, school
 * and color data. Titles come from CONTENT and indicator icons from ICONS. The page count depends
 * only on whether school data was supplied, and the created pages are kept in the public fields
 * tag1 and tag2.
 */
package com.quavodor.school.modules.user.controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavodor.school.R;
import com.viewpagerindicator.IconPagerAdapter;

public class PageIndicatorFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    protected static final String[] CONTENT = new String[] { "This", "is" };
    protected static final int[] ICONS = new int[] {
            R.drawable.ic_launcher ,
            R.drawable.ic_launcher

    };

    private int mCount = CONTENT.length;
    private String[] userRankData;
    private String[] userSchoolData;
    private String default_color_theme;
    public PageIndicatorFragment tag1;
    public PageIndicatorFragment tag2;

    /**
     * This constructor leaves userSchoolData null, so getCount reports one page.
     */
    public PageIndicatorFragmentAdapter(FragmentManager fm,String[] userRankData,String default_color_theme) {
        super(fm);
		this.userRankData = userRankData;
        this.default_color_theme = default_color_theme;
    }

    public PageIndicatorFragmentAdapter(FragmentManager fm,String[] userRankData,String[] userSchoolData,String default_color_theme) {
        super(fm);
        this.userRankData = userRankData;
        this.userSchoolData = userSchoolData;
        this.default_color_theme = default_color_theme;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 maps to layout tag 0 and every other position to 1; getCount keeps positions
        // at 0 or 1.
        int tag;
        if(position == 0) {
            tag = 0;
        }
        else {
            tag = 1;
        }
        PageIndicatorFragment df = PageIndicatorFragment.newInstance(CONTENT[position],userRankData,userSchoolData,tag,
                 default_color_theme);
        // The pager calls getItem only for a page it has not created yet, so these fields hold the
        // latest fragment made for each position.
        if(position == 0){
            tag1 = df;
        }
        else if(position == 1) {
            tag2 = df;
        }

        return df;
    }

    @Override
    public int getCount() {
        // Two pages with school data, one without.
        if(userSchoolData != null)
            mCount = 2;
        else
            mCount = 1;
        return mCount;
    }

    public void setCount(int count) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position];
    }

    @Override
    public int getIconResId(int index) {
      // The modulo keeps any index inside ICONS: index 3 gives 3 % 2 = 1.
      return ICONS[index % ICONS.length];
    }
}
