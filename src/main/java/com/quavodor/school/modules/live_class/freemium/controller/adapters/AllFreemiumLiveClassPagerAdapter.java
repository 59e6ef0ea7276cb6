/*
 * Supplies the fragments and tab titles for a pager of free live classes, each page an
 * AllFreemiumLiveClassesFragment made for the class type of its position.
 */
package com.quavodor.school.modules.live_class.freemium.controller.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.school.modules.live_class.freemium.controller.fragments.AllFreemiumLiveClassesFragment;

/**
 * The two pages of the free live classes screen: upcoming classes first, then past ones.
 */
public class AllFreemiumLiveClassPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"UPCOMING CLASSES", "PAST CLASSES"};

    /**
     * Set by the caller; getPageTitle can answer only positions 0 and 1, the size of TITLES.
     */
    private final int tabCount;

    public AllFreemiumLiveClassPagerAdapter(Context context, FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives upcoming classes and every other position past ones; a state pager may
        // call this again to rebuild a page it destroyed.
        return AllFreemiumLiveClassesFragment.newInstance(position == 0
                ? AllFreemiumLiveClassesFragment.ClassType.UPCOMING_CLASSES
                : AllFreemiumLiveClassesFragment.ClassType.PAST_CLASSES);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
