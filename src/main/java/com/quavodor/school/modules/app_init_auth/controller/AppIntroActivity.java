/*
 * Runs the first-run intro: a swipeable pager of three text pages built in code from PAGES, a row
 * of dots that follows the current page, and two ways out. Sign-up opens the board selection, and
 * log-in opens the login screen for a result. PAGES is the single source for both the adapter's
 * page count and the number of dots, so adding a row adds a page and a dot together. Only a login
 * that returns RESULT_OK closes this screen; a cancelled login leaves the intro showing.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;

/**
 * First-run intro: a few pages about the app, then sign-up (board, grade, registration) or
 * log-in. A completed log-in ends this screen with RESULT_OK so the splash screen routes on;
 * sign-up routes on by itself.
 */
public class AppIntroActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches, so only the login screen's result can close the
     * intro.
     */
    private static final int REQUEST_LOGIN = 101;

    /**
     * Each row is {title, description}, read by index 0 and 1 in instantiateItem; the row count
     * sets both the page count and the dot count.
     */
    private static final String[][] PAGES = {
            {"Study smarter", "Lessons, videos and revision notes for every chapter of your textbooks."},
            {"Practise and test", "Chapter tests and exam preparation with solutions and reports."},
            {"Ask and answer", "Ask a doubt and get answers from students and experts."}
    };

    /**
     * Assigned in initViews before the first showPageIndicator call, which writes to it.
     */
    private TextView tvPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        initViews();
        sendScreenView("App Intro Screen");
    }

    private void initViews() {
        ViewPager vpIntro = findViewById(R.id.vpIntro);
        tvPageIndicator = findViewById(R.id.tvPageIndicator);
        vpIntro.setAdapter(new IntroPagerAdapter());
        vpIntro.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redraws the dots each time the user settles on another page.
                showPageIndicator(position);
            }
        });
        // The listener only reacts to page changes, so the dots for the first page are drawn here
        // by hand.
        showPageIndicator(0);

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // flow_type 0 here and 1 in the log-in extras below tell the two paths apart.
                bundle.putInt("flow_type", 0);
                openActivity(SelectBoardActivity.class, bundle);
                sendGAEvents("App Intro", "Click", "Sign Up");
            }
        });
        findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 1);
                bundle.putBoolean("showBackNavigation", true);
                // Opened for a result so that a finished login can also close this screen (see
                // onActivityResult).
                openActivityForResult(NewLoginActivity.class, bundle, REQUEST_LOGIN);
                sendGAEvents("App Intro", "Click", "Login");
            }
        });
    }

    /**
     * Builds one filled dot for the current page and hollow dots for the rest. With three pages
     * and position 1 the text is "○ ● ○"; trim drops the trailing space.
     */
    private void showPageIndicator(int position) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PAGES.length; i++) {
            dots.append(i == position ? "\u25CF " : "\u25CB ");
        }
        tvPageIndicator.setText(dots.toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code, such as a cancelled login, leaves the intro in
        // place.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("App Intro"));
    }

    /**
     * Creates each page view fresh and drops it in destroyItem, so nothing is reused. The view
     * itself is the key that instantiateItem returns, which is why isViewFromObject compares the
     * two by identity.
     */
    private class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(AppIntroActivity.this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            // Converts 24dp to pixels; at density 2.0 the padding is 48 px on every side.
            int padding = (int) (24 * getResources().getDisplayMetrics().density);
            page.setPadding(padding, padding, padding, padding);

            TextView title = new TextView(AppIntroActivity.this);
            title.setText(PAGES[position][0]);
            title.setTextSize(24);
            title.setGravity(Gravity.CENTER);
            page.addView(title);

            TextView description = new TextView(AppIntroActivity.this);
            description.setText(PAGES[position][1]);
            description.setTextSize(16);
            description.setGravity(Gravity.CENTER);
            // Half the page padding is put above the description, which is 24 px at density 2.0.
            description.setPadding(0, padding / 2, 0, 0);
            page.addView(description);

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
