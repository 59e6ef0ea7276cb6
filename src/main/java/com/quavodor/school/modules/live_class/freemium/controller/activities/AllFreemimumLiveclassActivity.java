/*
 * Shows free live classes in a two-page pager, with tabs for upcoming and past classes. onCreate
 * must run intiUi first, because it sets the content view that the toolbar and tab setup look up.
 * It then builds the toolbar, fills the tabs and logs a view-all analytics event. Pager and tabs
 * are linked both ways: swiping updates the selected tab, and tapping a tab moves the pager.
 */
package com.quavodor.school.modules.live_class.freemium.controller.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.live_class.freemium.controller.adapters.AllFreemiumLiveClassPagerAdapter;
import com.quavodor.school.utils.CommonUtils;

import java.util.HashMap;

public class AllFreemimumLiveclassActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;

    /**
     * Left empty, so this screen sends no internal page-view event.
     */
    @Override
    public void sendInternalPageView() {

    }

    /**
     * View-type codes 0 to 12, one per card layout; the values are all distinct, so a change to
     * any of them must keep them unique.
     */
    public interface LiveClassFreemiumItemType {
        int LIVE_CLASS_CARD_DASHBOARD = 0;
        int TEACHER_PROFILE_DETAIL_CARD = 1;
        int TEACHER_PROFILE_TOP_CARD = 2;
        int LIVE_CLASS_QUIZ_RESULT = 3;
        int LIVE_CLASS_ATTEND = 4;
        int LIVE_CLASS_NOT_ATTEND = 5;
        int LIVE_CLASS_DESCRIPTION = 6;
        int LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD = 7;
        int LIVE_CLASS_CARD_HEADER = 8;
        int LIVE_CLASS_DOWNLOADS_NOTES = 9;
        int LIVE_CLASS_QUIZ_RESULT_HEADER = 10;
        int LIVE_CLASS_ENTER_CLASS_CARD = 11;
        int LIVE_CLASS_COURSE_ENROLMENT_CARD = 12;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiUi();
        setUpToolbar();
        setUpTabs();
        trackFreemiumViewAllLiveClassWebEngageEvent();
    }

    private void setUpToolbar() {

        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Free Live Class");
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        // The back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void intiUi() {
        setContentView(R.layout.activity_all_freemium_live_classes);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs stay hidden until setUpTabs has added them.
        tabLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        CommonUtils.setProgressBarPrimaryColor(this, progressBar);
        viewPager = (ViewPager) findViewById(R.id.viewPagerLiveClass);
    }

    private void setUpTabs() {
        // Nothing is loaded before this point, so the progress bar is hidden as soon as the tabs
        // are built.
        hideProgressBar(progressBar);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText("UPCOMING CLASSES"));
        tabLayout.addTab(tabLayout.newTab().setText("PAST CLASSES"));

        // The tab count is read after both tabs are added, so the adapter is told there are 2
        // pages.
        AllFreemiumLiveClassPagerAdapter adapter = new AllFreemiumLiveClassPagerAdapter
                (this, getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            // Reselecting the current tab or leaving one needs no pager change.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    protected void trackFreemiumViewAllLiveClassWebEngageEvent() {
        // The event is sent with an empty attribute map.
        Utils.trackWebEngageEvent("Freemium_View_All", new HashMap());
    }


}
