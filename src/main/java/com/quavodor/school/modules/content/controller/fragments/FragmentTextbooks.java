/*
 * Shows the host ActivitySubjectDetail's textbooks in a vertical RecyclerView with row spacing and
 * a header, and reports a page view each time the fragment is marked visible to the user. The list
 * is read from the activity once, when the view is created.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.adapters.TextbookRecycleViewAdapter;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;

import java.util.List;

/**
 * Lists the textbooks of the subject held by the host ActivitySubjectDetail; a tap opens the
 * textbook's chapters.
 */
public class FragmentTextbooks extends Fragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public FragmentTextbooks() {
    }

    public static FragmentTextbooks newInstance() {
        FragmentTextbooks fragment = new FragmentTextbooks();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_textbook_item_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is set up only when the inflated root is itself a RecyclerView and the host is
        // ActivitySubjectDetail; otherwise the view stays empty.
        if (view instanceof RecyclerView && getActivity() instanceof ActivitySubjectDetail) {
            ActivitySubjectDetail activitySubjectDetail = (ActivitySubjectDetail) getActivity();
            List<TextbookData> textbooks = activitySubjectDetail.getTextBooksOfSubject();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // 15 is the space passed to VerticalSpaceItemDecoration between rows; the header
            // decoration draws subject_detail_views_header above them.
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
            recyclerView.addItemDecoration(
                    new HeaderDecoration(getActivity(), recyclerView, R.layout.subject_detail_views_header));
            recyclerView.setAdapter(new TextbookRecycleViewAdapter(getActivity(), textbooks,
                    activitySubjectDetail.getHideInAskANs(), false));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The page view is sent each time the hint turns true, so every showing is counted, not
        // only the first.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance()
                    .getPageViewTrackingInstance("listing_of_textbooks"));
        }
    }
}
