/*
 * Lists the lessons of a chapter inside StudyMaterialActivity. onCreateView takes the lessons from
 * the activity's ChapterStudyMaterial and builds the adapter with the subject, textbook and
 * chapter ids from the activity's intent extras. A tap asks the host callback to slide to that
 * lesson and logs a Google Analytics event. onAttach requires the host to implement
 * FragmentLesson.FragmentCallBackHandler, and onDestroyView drops the list references and unbinds
 * drawables.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.controller.activities.StudyMaterialActivity;
import com.quavodor.school.modules.content.controller.adapters.LessonDraggerListAdapter;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.listener.SpeedScrollListener;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class FragmentLessonList extends Fragment {

    private static final String TAG = "LessonListFragment";
    private View mainContainer;
    private List<Lesson> lessonList = null;
    /**
     * The same instance is given both to the ListView as its scroll listener and to the adapter.
     */
    private SpeedScrollListener listener;//This is the same listener that is used later
    private ListView listview;
    private FragmentLesson.FragmentCallBackHandler callBackHandler;
    private LessonDraggerListAdapter draggerListAdapter;
    private ChapterStudyMaterial studyMaterial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a StudyMaterialActivity, or this cast throws.
        studyMaterial = ((StudyMaterialActivity) getActivity()).getChapterStudyMaterialObj();


        studyMaterial.getLessons();
        setLessonList(studyMaterial.getLessons());

        mainContainer = inflater.inflate(R.layout.f_lessonlist, container, false);
        listview = (ListView) mainContainer.findViewById(R.id.f_lesson_list);
        listener = new SpeedScrollListener();
        listview.setOnScrollListener(listener);
        Bundle passedBundle = getActivity().getIntent().getExtras();

        // Intent extras must exist, or getInt on null throws; a missing key yields 0. The keys are
        // spelled "textbookID" and "chapter1d".
        draggerListAdapter = new LessonDraggerListAdapter(getActivity(), listener, getLessonList(), passedBundle.getInt("subjectId"), passedBundle.getInt("textbookID"), passedBundle.getInt("chapter1d"));
        listview.setAdapter(draggerListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // callBackHandler was set in onAttach; position is the tapped row, passed on
                // unchanged.
                callBackHandler.slideContent(position);
                // The page category stored in shared preferences becomes the event category.
                CommonConstants.CURRENT_PAGE_CATEGORY category = SharedPrefUtils.getCurrentPageType();
                GAEvent event = new GAEvent(category.toString(), "Lesson_List_Slider", "Lesson tap");
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), event, getActivity().getApplicationContext());
            }
        });


        return mainContainer;

    }

    /**
     * Redraws the rows from the adapter's current list. It needs listview, so call it only after
     * onCreateView.
     */
    public void updateLessonnList() {
        LessonDraggerListAdapter adapter = (LessonDraggerListAdapter) listview.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lessonList = null;
        // Clears the adapter's list as well as this fragment's, so neither keeps the lessons after
        // the view is gone.
        draggerListAdapter.setLessonList(null);
        CommonUtils.unbindDrawables(mainContainer);
        System.gc();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /* This makes sure that the container activity has implemented
         * the callback interface. If it doesn't implement the interface
         * an exception of implementation is thrown.
         */
        try {
            // The host is checked here rather than at first use, so a wrong host fails at attach
            // time.
            callBackHandler = (FragmentLesson.FragmentCallBackHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChapterFragmentDataHandler");
        }
    }

    public List<Lesson> getLessonList() {
        return lessonList;
    }

    public void setLessonList(List<Lesson> lessonListValue) {
        this.lessonList = lessonListValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d("LessonListFrag", "I am in LessonListFrag");
    }

}
