/*
 * Shows the textbook solutions of the subject held by the hosting ActivitySubjectDetail as a
 * vertical list with spacing and a header. It also logs a page view to internal tracking and
 * WebEngage whenever the page becomes visible. onCreateView only inflates the layout, and
 * onViewCreated fills it through setUpList, but only when the inflated root is itself a
 * RecyclerView. The list data and the hide flag are read from the activity at that moment, so the
 * host must be an ActivitySubjectDetail.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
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
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

public class FragmentTextbookSolutions extends Fragment {

    public FragmentTextbookSolutions() {
    }

    /**
     * The argument Bundle is left empty, and nothing in this class reads arguments.
     */
    public static FragmentTextbookSolutions newInstance() {
        FragmentTextbookSolutions fragment = new FragmentTextbookSolutions();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_textbook_item_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the adapter
        if (view instanceof RecyclerView) {
           setUpList(view);
        }
    }


    private void setUpList(View view) {

        // The cast throws if the host is another activity type. A null activity, as when detached,
        // makes the method return with no adapter set and the list empty.
        ActivitySubjectDetail activitySubjectDetail =
                (ActivitySubjectDetail) getActivity();
        if(activitySubjectDetail==null)
            return;
        ArrayList<TextbookData> data =activitySubjectDetail.getTextbookSolutionsOfSubject();
        // This flag is not interpreted here; it is passed unchanged to the adapter together with
        // the data.
        int hideInAskANs = activitySubjectDetail.getHideInAskANs();
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
        // Decorations are added to the freshly inflated view, so one spacing and one header
        // decoration exist per created view.
        recyclerView.addItemDecoration(
                new HeaderDecoration(getActivity(), recyclerView, R.layout.subject_detail_views_header));


        recyclerView.setAdapter(new TextbookRecycleViewAdapter(getActivity(), data, hideInAskANs,true));
    }

    /**
     * Tracking runs only when the hint turns true, so each time a pager makes this page current
     * again, both the internal page view and the WebEngage screen event are sent again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("listing_of_textbook_solution_and_ncert_textbooks"));
            WebEngage.get().analytics().screenNavigated("Subject_Textbook_Solutions");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
