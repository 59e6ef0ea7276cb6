/*
 * Hosts the test list for test-prep papers under a toolbar titled from the chosen paper kind.
 * onCreate runs its steps in a fixed order: it sets the layout, reads the "testFeature" extra,
 * then builds the toolbar, then adds the fragment. The last two both read testFeature, so the
 * extra must be read first. Before the fragment is added, the shared offline record gets this
 * feature and is pushed to OfflineUtils.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.Controller.TestListFragmentNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.utils.SharedPrefUtils;

public class TestPrepCoursesActivity extends BaseActivity {
    /**
     * Null when the "testFeature" extra is absent; the string "null" when the key exists but holds
     * a null value.
     */
    private String testFeature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupToolbar, since findViewById only finds the toolbar once the layout
        // is set.
        initUi();
        getIntentData();
        setupToolbar();
        addFragment();
    }

    /**
     * add fragment to show list of all the tests
     */
    private void addFragment() {
        putOfflineData(testFeature);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment gets the app's current course id, the feature read from the intent, and the
        // test-prep category.
        transaction.add(R.id.fragmentTestPrepCourses,
                TestListFragmentNew.newInstance(
                        Integer.valueOf(QuavodorApplication.getInstance().getCourseId()), testFeature, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS, null));
        transaction.commit();
    }

    private void putOfflineData(String testFeature) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        // Changes the feature on the application-wide OfflineData object before its fields are
        // passed on, so later readers of that object see this feature.
        offlineData.setFeature(testFeature);
        OfflineUtils.putOfflineData(
                offlineData.getSubjectId(),
                offlineData.getTextbookId(),
                offlineData.getChapterId(),
                offlineData.getGradeId(),
                offlineData.getBoardId(),
                offlineData.getFeature(),
                offlineData.getTopicId(),
                offlineData.getTestId()
        );
    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_test_prep);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "testFeature":
                        // Bundle.getString with a default returns "null" when the key maps to
                        // null.
                        testFeature = bundle.getString("testFeature", "null");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        if(SharedPrefUtils.getSwitchMode()){
            if (toolbar != null) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
            }
        }
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Any feature other than SAMPLE_PAPERS, including null, gets the "Solved Papers"
            // title.
            actionBar.setTitle(TestConstants.TestFeature.SAMPLE_PAPERS.equals(testFeature) ? "Sample Papers" : "Solved Papers");
        }
    }

    @Override
    public void sendInternalPageView() {
    }

}
