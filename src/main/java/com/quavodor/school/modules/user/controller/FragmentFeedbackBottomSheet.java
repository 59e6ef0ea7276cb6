/*
 * Shows a bottom-sheet menu with two levels of feedback choices and opens FeedbackActivity with
 * the user's pick. setupDialog inflates the layout and builds the five top-level entries and the
 * five category names. It binds the top list to a vertical RecyclerView, wires the back button,
 * logs a page view and sets the sheet's peek height after the first layout. Row taps come back
 * through onRowItemClick, where the isToloadSublist flag (set there, cleared by loadMainList)
 * tells it whether a position indexes the top list or the category list. Switching lists builds a
 * new adapter instead of updating the old one.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.MyActivities.FeedbackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FragmentFeedbackBottomSheet extends BottomSheetDialogFragment
implements FeedbackListRecyclerViewAdapter.OnRowClick {
private OnFeedbackSelectionListener onFeedbackSelectionListener;
/**
 * Top-level rows, each a map with "heading" and "detail" keys; the adapter displays them and
 * onRowItemClick reads them back by position.
 */
private ArrayList<HashMap<String, String>> itemList;
public ArrayList<String> subItemList;
public FeedbackListRecyclerViewAdapter feedbackAdapter;
public RecyclerView recyclerView;
public TextView headingView;
public ImageButton backButton;
/**
 * True while the category list is on screen; onRowItemClick uses it to decide which list a clicked
 * position refers to, so it must always change together with the adapter.
 */
public Boolean isToloadSublist=false;
BottomSheetBehavior mBottomSheetBehavior;

public static FragmentFeedbackBottomSheet newInstance() {
   return new FragmentFeedbackBottomSheet();
}

// interface to communicate between activity/fragment and this fragment.
public interface OnFeedbackSelectionListener {
   public void refreshChapterList(HashMap itemData, int position);
}

@Override
public void setupDialog(Dialog dialog, int style) {
   super.setupDialog(dialog, style);
   
   View contentView = View.inflate(getContext(), R.layout.feedback_bottom_sheet, null);
   dialog.setContentView(contentView);
   headingView = contentView.findViewById(R.id.tv_heading);
   recyclerView = contentView.findViewById(R.id.feedback_type_list);
   backButton = contentView.findViewById(R.id.feedback_bottom_back);
   // Both lists have to exist before the adapter below is built, because the adapter and the click
   // handler read itemList and subItemList directly.
   setListData();
   setSubList();
   getArguments();

   LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
   linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
   recyclerView.setLayoutManager(linearLayoutManager);
   feedbackAdapter = new FeedbackListRecyclerViewAdapter(
           this.itemList, getActivity(), this);
   
   recyclerView.setAdapter(feedbackAdapter);
   contentView.findViewById(R.id.feedback_bottom_back).setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           loadMainList();
       }
   });

   InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feedback_dialog"));

   // Set the peek height to the full measured height of the content once it is laid out
   CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
   CoordinatorLayout.Behavior behavior = params.getBehavior();
   if( behavior != null && behavior instanceof BottomSheetBehavior) {
     mBottomSheetBehavior = (BottomSheetBehavior) behavior;
     contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

       @Override
       public void onGlobalLayout() {
         // The listener removes itself on its first call, so the peek height is taken once from
         // the first measured height and later layouts do not reset it; peeking at the full height
         // shows the whole list without dragging.
         contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
         int measuredHeight=contentView.getMeasuredHeight();
         mBottomSheetBehavior.setPeekHeight(measuredHeight);
       }
     });
   }

}

/**
 * Returns to the top-level list: clears the flag, restores the heading, rebinds itemList through a
 * new adapter and hides the back button again.
 */
private void loadMainList() {
   backButton.setVisibility(View.GONE);
        isToloadSublist=false;  
        headingView.setText("FEEDBACK");
   feedbackAdapter = new FeedbackListRecyclerViewAdapter(
           itemList, getActivity(), this);
   recyclerView.setAdapter(feedbackAdapter);
        backButton.setVisibility(View.GONE);
}

private void setListData() {
   itemList = new ArrayList<HashMap<String, String>>();
   HashMap<String, String> item1 = new HashMap<String, String>();
   
   item1.put("heading", "General Feedback");
   item1.put("detail", "Tell us how much you like our App");
   HashMap<String, String> item2 = new HashMap<String, String>();
   item2.put("heading", "Something isn't working");
   item2.put("detail", "Let us know about a broken feature");
   HashMap<String, String> item3 = new HashMap<String, String>();
   item3.put("heading", "Error in content");
   item3.put("detail", "Conceptual mistake, incorrect spelling or any other issue");
   HashMap<String, String> item4 = new HashMap<String, String>();
   item4.put("heading", "Feature Request");
   item4.put("detail", "Tell us how we can make your experience better");
   HashMap<String, String> item5 = new HashMap<String, String>();
   item5.put("heading", "Something Else");
   item5.put("detail", "Any other");
   
   itemList.add(item1);
   itemList.add(item2);
   itemList.add(item3);
   itemList.add(item4);
   itemList.add(item5);
}

private void setSubList (){
   subItemList = new ArrayList<>(Arrays.asList("Study Material", "Test", "NCERT Solutions", "Textbook Solutions", "Revision Notes"));
}

public void setOnFeedbackSelectionListener(OnFeedbackSelectionListener onFeedbackSelectionListener) {
   this.onFeedbackSelectionListener = onFeedbackSelectionListener;
}


@Override
public void onRowItemClick(HashMap menuObj, int position) {

   if(!isToloadSublist){
           // Positions 0, 3 and 4 (General Feedback, Feature Request, Something Else) go straight
           // to FeedbackActivity with the whole row map under "featureTypekey"; positions 1 and 2
           // switch to the category list instead.
           if(position==0||position==3||position==4){
                   Bundle bundle = new Bundle();
                   bundle.putSerializable("featureTypekey", itemList.get(position));
                   ((BottomTabParentActivity)getActivity()).openActivity(FeedbackActivity.class,bundle);
                   dismiss();
           }else{
           isToloadSublist=true;
           headingView.setText("FEEDBACK CATEGORY");
           feedbackAdapter = new FeedbackListRecyclerViewAdapter(this.subItemList, getActivity(), this);
           recyclerView.setAdapter(feedbackAdapter);
           backButton.setVisibility(View.VISIBLE);}
   }else{
           // Here position indexes subItemList, so tapping row 2 sends "NCERT Solutions" under
           // "feedbackFeaturekey"; only the category string goes into the bundle, not which
           // top-level entry led here.
           Bundle bundle = new Bundle();
           bundle.putString("feedbackFeaturekey",subItemList.get(position).toString());
           ((BottomTabParentActivity)getActivity()).openActivity(FeedbackActivity.class,bundle);
           dismiss();
   }
}
}
