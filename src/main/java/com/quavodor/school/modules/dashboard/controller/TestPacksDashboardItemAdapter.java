/*
 * Shows test-pack tiles for one selected course: sample papers, solved papers and an all-India
 * test series. Each item's type code picks the tile's icon, its label and the feature code sent to
 * ExamPrepActivity. A tap builds a bundle and opens that activity through the context, which is
 * cast to BaseActivity.
 */
package com.quavodor.school.modules.dashboard.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.dashboard.model.data.TestPackItemData;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepActivity;

import java.util.ArrayList;

public class TestPacksDashboardItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TestPacksDashboardItemAdapter";
    private Context mContext;
    private ArrayList<TestPackItemData> testPackItemsList;
    private String courseName;
    private CourseData selectedCourseData;

    /**
     * These values match TestPackItemData.getItem() and also serve as the adapter's view types.
     */
    public interface TestPackItem {
        int SAMPLE_PAPERS = 0;
        int SOLVED_PAPERS = 1;
        int AITS = 2;
    }

    /**
     * courseData must be non-null because its name is read here at once.
     */
    public TestPacksDashboardItemAdapter(final Context context, ArrayList<TestPackItemData> testPackItemsArrayList, CourseData courseData) {
        mContext = context;
        courseName = courseData.getCourseName();
        testPackItemsList = testPackItemsArrayList;
        selectedCourseData = courseData;
    }

    /**
     * All view types inflate the same layout, so the type only decides what onBindViewHolder puts
     * on the tile.
     */
    @Override
    public int getItemViewType(int position) {
        return testPackItemsList.get(position).getItem();
    }

    /**
     * Returns null for a null or empty list; on a non-empty list an out-of-range position still
     * throws.
     */
    public TestPackItemData getItem(int position) {
        if (testPackItemsList != null && testPackItemsList.size() > 0) {
            return testPackItemsList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return testPackItemsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.m_dashboard_entrance_exams_layout, parent, false);
        return new TestPacksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int itemType = getItemViewType(position);

        TestPacksViewHolder vholder = (TestPacksViewHolder) holder;
        // Item types outside the three constants set nothing on the holder.
        switch (itemType) {
            case TestPackItem.SOLVED_PAPERS:
                vholder.imgv.setImageResource(R.drawable.ic_solved_paper);
                vholder.labelTv.setText("SOLVED PAPERS");
                // The feature codes are passed through as strings.
                vholder.cardView.setOnClickListener(handleCardClick("3", courseName));
                break;
            case TestPackItem.SAMPLE_PAPERS:
                vholder.imgv.setImageResource(R.drawable.ic_sample_paper);
                vholder.labelTv.setText("SAMPLE PAPERS");
                vholder.cardView.setOnClickListener(handleCardClick("5", courseName));
                break;
            case TestPackItem.AITS:
                vholder.imgv.setImageResource(R.drawable.ic_aits);
                vholder.labelTv.setText("ALL INDIA\nTEST SERIES");
                vholder.cardView.setOnClickListener(handleCardClick("17", courseName));
                break;
            default:
        }
    }

    /**
     * Each tap builds a fresh bundle with test category 6 and this tile's feature code. The
     * AITS-tab flag is true only when the selected course's tags contain "#29#".
     */
    private View.OnClickListener handleCardClick(final String feature, final String courseName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("test_category", 6);
                bundle.putString("testFeature", feature);
                bundle.putString("courseName", courseName);
                bundle.putBoolean("passed_is_aits_tab", selectedCourseData != null && selectedCourseData.getCourseTags().contains("#29#"));
                ((BaseActivity) mContext).openActivity(ExamPrepActivity.class, bundle);
            }
        };
    }

    /**
     * cardView is the whole inflated row, so the entire tile takes the tap.
     */
    public class TestPacksViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private final TextView labelTv;
        private ImageView imgv;

        public TestPacksViewHolder(View view) {
            super(view);
            this.cardView = view;
            labelTv = (TextView) view.findViewById(R.id.labelTv);
            imgv = (ImageView) view.findViewById(R.id.imgv);
        }
    }
}
