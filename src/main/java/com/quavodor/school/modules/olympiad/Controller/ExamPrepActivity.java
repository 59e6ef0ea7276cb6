/*
 * Shows the exam-preparation papers for one course in a tabbed pager. onCreate inflates the views,
 * reads the course name, tab flag and feature code from the intent extras, sets the toolbar title
 * and then builds the tabs. This order matters because the toolbar title and the tab set both read
 * fields that are filled from the extras. With the AITS flag the pager has three tabs, otherwise
 * two without TESTS, and the feature code picks which tab opens first.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.olympiad.Controller.adapters.ExamPrepPagerAdapter;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ExamPrepActivity extends BaseActivity {
    private boolean isAitsTab = false;
    private String testFeature = "";
    private String courseName = "";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Default three-tab titles. setUpTabs replaces this array with a two-title one when the AITS
     * flag is off.
     */
    private String[] tabTitles = {"TESTS", "SAMPLE PAPERS", "SOLVED PAPERS"};
    private List<String> tabList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
        getIntentData();
        setupToolbar();
        setUpTabs();
    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_exam_prep);
        viewPager = (ViewPager) findViewById(R.id.vpTests);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    /**
     * Reads only the three known keys, and a missing key leaves its default. Without extras the
     * title is empty, the AITS flag is false and the first tab opens.
     */
    private void getIntentData() {
        Bundle mIntent = this.getIntent().getExtras();
        if (mIntent == null) {
            return;
        }
        Set<String> keys = mIntent.keySet();
        for (String key : keys) {
            switch (key) {
                case "testFeature": {
                    testFeature = mIntent.getString("testFeature");
                }
                break;

                case "courseName": {
                    courseName = mIntent.getString("courseName");
                }
                break;

                case "passed_is_aits_tab": {
                    isAitsTab = mIntent.getBoolean("passed_is_aits_tab");
                }
                break;

            }
        }

    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        // The offline theme colour replaces the toolbar background only while the switch-mode
        // preference is on.
        if (SharedPrefUtils.getSwitchMode() && toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(courseName);
        }
    }

    private void setUpTabs() {
        tabList = Arrays.asList(tabTitles);
        if (!isAitsTab) {
            tabTitles = new String[]{"SAMPLE PAPERS", "SOLVED PAPERS"};
            tabList = Arrays.asList(tabTitles);
        }
        // The adapter gets the same AITS flag that chose the title list, so its pages and the tab
        // titles line up.
        ExamPrepPagerAdapter adapter = new ExamPrepPagerAdapter(getSupportFragmentManager(),
                tabList, isAitsTab);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getTabSelectionIndex());
    }

    /**
     * Maps the feature code to a pager index so that code 5 opens SAMPLE PAPERS and code 3 opens
     * SOLVED PAPERS. With the AITS flag the titles are TESTS, SAMPLE PAPERS, SOLVED PAPERS, giving
     * 1 and 2. Without the flag TESTS is dropped, giving 0 and 1. Any other code opens index 0.
     */
    private int getTabSelectionIndex() {
        switch (testFeature) {
            case "5":
                return isAitsTab ? 1 : 0;
            case "3":
                return isAitsTab ? 2 : 1;
            default:
                return 0;
        }
    }

    @Override
    public void sendInternalPageView() {

    }
}
