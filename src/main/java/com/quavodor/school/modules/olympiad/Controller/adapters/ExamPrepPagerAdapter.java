package com.quavodor.school.modules.olympiad.Controller.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestFragment;
import com.quavodor.school.modules.olympiad.Controller.TestListFragmentNew;
import com.quavodor.school.modules.olympiad.TestConstants;

import java.util.List;

/**
 * The exam prep tabs of the current course, one page per title: "TESTS" lists the live test
 * series (shown only on the AITS tab), the paper tabs list sample ("5") or solved ("3") papers.
 */
public class ExamPrepPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> tabTitles;
    private final boolean isAitsTab;

    public ExamPrepPagerAdapter(FragmentManager fm, List<String> tabTitles, boolean isAitsTab) {
        super(fm);
        this.tabTitles = tabTitles;
        this.isAitsTab = isAitsTab;
    }

    @Override
    public Fragment getItem(int position) {
        // On the AITS tab the first page is the test series; the paper pages follow it.
        if (isAitsTab && position == 0) {
            return ExamPrepTestFragment.newInstance(TestConstants.TEST_CATEGORY.TEST_PREP_TESTS, "");
        }
        int courseId = Utils.parseInt(QuavodorApplication.getInstance().getCourseId(), 0);
        String feature = tabTitles.get(position).equals("SAMPLE PAPERS") ? TestConstants.TestFeature.SAMPLE_PAPERS : TestConstants.TestFeature.SOLVED_PAPERS;
        return TestListFragmentNew.newInstance(courseId, feature, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }
}
