/*
 * Pager adapter whose page count is the length of the given array and whose pages are built by
 * position. Positions 0 and 1 inflate the add-photo and add-school layouts, and position 2 is an
 * empty LinearLayout. Each page view is added to the container and returned as its own key, so
 * isViewFromObject compares by identity and destroyItem removes that same view; the LinearLayout
 * casts require every page root to be a LinearLayout.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;

public class ProfilePerfectViewPagerAdapter extends PagerAdapter {
    Context context;
    private static final int PAGE_MARGIN = 20;
    int flag[];
    PagerAdapter adapter;
    LayoutInflater inflater;
    ViewPager viewPager;

    public ProfilePerfectViewPagerAdapter(Context context, int flag[]) {
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return flag.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == ((LinearLayout) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        switch (position) {
        case 0:
            view = inflater.inflate(R.layout.profile_onboarding_add_photo_view, container, false);
            break;

        case 1:
            view = inflater.inflate(R.layout.profile_onboarding_add_school_view, container, false);
            break;

        // Creating the third page also sets the pager's current item to 1 before an empty
        // LinearLayout is made for it.
        case 2:
            viewPager = (ViewPager) container;
            viewPager.setCurrentItem(1);
            view = new LinearLayout(context);
            break;
        }

        ((ViewPager) container).addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * A width factor of 1 makes each page span the pager's full width.
     */
    public float getPageWidth(int position) {
        return 1f;
    }
}
