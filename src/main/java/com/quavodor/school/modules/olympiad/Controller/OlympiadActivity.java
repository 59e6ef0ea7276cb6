/*
 * Hosts the olympiad tabs of the current course in a ViewPager, with one tab per subject taken
 * from parallel constant arrays. Whether an olympiad product is owned is checked once in onCreate
 * and passed to the pager adapter. That answer decides whether each tab gets a payment page or the
 * subject's test list.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.utils.SharedPrefUtils;

/**
 * The olympiad papers of the current course, one tab per olympiad subject. Until an olympiad
 * product is bought each tab offers that subject's product instead of its papers.
 */
public class OlympiadActivity extends BaseActivity {

    /**
     * Olympiad papers are the model tests (solved and sample papers) of the subject.
     */
    private static final String OLYMPIAD_TEST_FEATURE = TestConstants.TestFeature.MODEL_TEST;
    /**
     * The three arrays are indexed by tab position and must keep the same length and order.
     * Position 0 is maths and position 1 is science.
     */
    private static final String[] TAB_TITLES = {"MATHS", "SCIENCE"};
    private static final int[] TAB_SUBJECT_IDS = {SubjectDesignConstants.MATH_ID, SubjectDesignConstants.SCIENCE_ID};
    /**
     * Micro product types of the olympiad products: 4 maths, 3 science.
     */
    private static final int[] TAB_PRODUCT_TYPES = {4, 3};

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olympiad);
        viewPager = (ViewPager) findViewById(R.id.vpOlympiad);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupToolbar();
        // Ownership is read only here and stored in the adapter's final field, so the tabs keep
        // the same kind of page until onCreate runs again.
        viewPager.setAdapter(new OlympiadPagerAdapter(getSupportFragmentManager(), new PurchaseManager().hasOlympiadProduct()));
        // The tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // When the switch mode flag is set, the toolbar takes the offline theme colour.
        if (SharedPrefUtils.getSwitchMode()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(SubjectDesignConstants.OLYMPIAD);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes the screen.
        finish();
        return true;
    }

    @Override
    public void sendInternalPageView() {
    }

    /**
     * A state pager adapter builds each tab's fragment in getItem and restores its saved state
     * when the page is shown again.
     */
    private class OlympiadPagerAdapter extends FragmentStatePagerAdapter {

        private final boolean isPurchased;

        OlympiadPagerAdapter(FragmentManager fm, boolean isPurchased) {
            super(fm);
            this.isPurchased = isPurchased;
        }

        @Override
        public Fragment getItem(int position) {
            if (!isPurchased) {
                // The payment page gets the product type for this tab's subject.
                return OlympiadPayFragment.newInstance(TAB_PRODUCT_TYPES[position]);
            }
            SubjectData subjectData = new SubjectData();
            subjectData.setName(TAB_TITLES[position]);
            subjectData.setSubjectId(TAB_SUBJECT_IDS[position]);
            // The course id falls back to 0 when it cannot be parsed. The SubjectData built here
            // carries the tab's name and subject id to the test list.
            return TestListFragmentNew.newInstance(Utils.parseInt(QuavodorApplication.getInstance().getCourseId(), 0),
                    OLYMPIAD_TEST_FEATURE, TestConstants.TEST_CATEGORY.OLYMPIAD_TESTS, subjectData);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public int getCount() {
            // The tab count follows TAB_TITLES, so the other two arrays need at least as many
            // entries.
            return TAB_TITLES.length;
        }
    }
}
