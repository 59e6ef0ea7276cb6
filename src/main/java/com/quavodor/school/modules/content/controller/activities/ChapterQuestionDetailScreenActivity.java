/*
 * Shows a list of question records, passed in the launching intent, as one fragment page each in a
 * view pager. The toolbar text shows the current question's exam name, type and year. onCreate
 * caches the screen size, then inizializeUI reads the "QuestionList" extra, hands it to the inner
 * adapter and titles the first page. The page-change listener then keeps currentPosition and the
 * title in step as pages change. The adapter and the listener read the same list instance, so a
 * pager position is also the list index.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.content.widgets.NonSwipeableViewPager;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;
import java.util.List;

public class ChapterQuestionDetailScreenActivity extends BaseActivity implements BookmarkQuestionsScreenFragment.OnSolutionClickHandler {

    private NonSwipeableViewPager viewPager;
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    private TextView tvTimer;
    private ImageButton imNext;
    ImageView ivQuestion, ivPauseTest;
    DisplayMetrics metrics;
    /**
     * Screen size in pixels, filled in onCreate before the UI is built.
     */
    int width, height;
    private Bundle savedInstanceState;

    /**
     * Index of the page the title was last built for; it starts at 0, so the first title comes
     * from the first question.
     */
    int currentPosition = 0;
    Float y1 = 0f, y2 = 0f;
    int minDiff = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_screen);
        this.savedInstanceState = savedInstanceState;
        metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Runs after setContentView, because every findViewById call in it needs the inflated
        // layout.
        inizializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // viewPager is assigned during onCreate, so it is set by the time state is saved.
        outState.putInt("CurrentQuestionPostion", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void inizializeUI() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        tvTimer = (TextView) findViewById(R.id.tvTimer);

        ivPauseTest = (ImageView) findViewById(R.id.ivPauseTest);
        // The pause, question and next controls of the shared test layout are hidden on this
        // screen.
        ivPauseTest.setVisibility(View.GONE);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        ivQuestion.setVisibility(View.GONE);
        imNext = (ImageButton) findViewById(R.id.imNext);
        imNext.setVisibility(View.GONE);

        // A missing "subjectid" extra reads as 0 and leaves the toolbar's layout colour unchanged;
        // any other value paints it with the primary colour.
        int subject_id = getIntent().getIntExtra("subjectid", 0);
        if (subject_id != 0) {
            RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        }
        // The list must be present and non-empty, because the title step below reads index
        // currentPosition, which is 0, and an empty list would throw there.
        testQuestionDataList = (ArrayList<TestQuestionData>) getIntent().getExtras().getSerializable("QuestionList");


        final TestScreenViewPagerAdapter fragmentAdapter = new TestScreenViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(fragmentAdapter);

        TestQuestionData currentQuestionData = fragmentAdapter.getTestQuestionDataList().get(currentPosition);

        // String concatenation renders null references as the text "null", so three null parts
        // give "null null null". Three empty strings give two spaces, which trim to "". Either
        // case falls back to the "Bookmarked Questions" title.
        String examNameString = currentQuestionData.getExamName() + " " + currentQuestionData.getExamType() + " " + currentQuestionData.getExamYear();
        tvTimer.setText(examNameString);
        if (examNameString.trim().equalsIgnoreCase("") || examNameString.equalsIgnoreCase("null null null")) {
            tvTimer.setText("Bookmarked Questions");
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Applies the start-up title rule to the newly selected page; for example,
                // selecting page 2 reads list index 2.
                currentPosition = position;
                TestQuestionData currentQuestionData = fragmentAdapter.getTestQuestionDataList().get(currentPosition);
                String examNameString = currentQuestionData.getExamName() + " " + currentQuestionData.getExamType() + " " + currentQuestionData.getExamYear();
                tvTimer.setText(examNameString);
                if (examNameString.trim().equalsIgnoreCase("") || examNameString.equalsIgnoreCase("null null null")) {
                    tvTimer.setText("Bookmarked Questions");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping the pause icon closes the screen.
        ivPauseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of going through the default back handling.
        finish();
    }

    @Override
    public void onSolutionClicked(TestQuestionData dataObj) {

    }

    @Override
    public void sendInternalPageView() {

    }

    /**
     * Builds one BookmarkQuestionsScreenFragment per position from the list it was given. As a
     * FragmentStatePagerAdapter, it creates pages on demand and may destroy off-screen ones,
     * saving their state.
     */
    public class TestScreenViewPagerAdapter extends FragmentStatePagerAdapter {

        List<TestQuestionData> testQuestionDataList;

        public TestScreenViewPagerAdapter(FragmentManager fm, List<TestQuestionData> testQuestionDataList) {
            super(fm);
            this.testQuestionDataList = testQuestionDataList;
        }

        /**
         * Returns the same list reference the adapter was built with; the activity uses it to look
         * up titles by page index.
         */
        public List<TestQuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {


            return BookmarkQuestionsScreenFragment.create(testQuestionDataList.get(position), position);
        }

        @Override
        public int getCount() {
            // The page count follows the list size, so page n shows element n.
            return testQuestionDataList.size();
        }
    }
}
