/*
 * Shows a list of test-type labels in an overlay and closes that overlay with a colour-hide
 * animation. Labels come from the "passedContent" argument or from setdata. Only setdata builds
 * the list, by calling setUpList, which also links the adapter to the host activity's chapter-list
 * fragment. animateChapterDetailSlidedown runs the hide from the centre of the btn_3 view, then
 * 300 ms later hides the list, the close button and the activity's container. Tapping the close
 * button goes back with a slide-out exit animation.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.adapters.ChapterDetailAdapter;
import com.quavodor.school.modules.content.widgets.RevealColorView;

import java.util.ArrayList;
import java.util.Set;

public class FragmentChapterDetail extends Fragment implements View.OnClickListener {
  
  private RecyclerView rvTextbookList;
  /**
   * Labels shown one per row; setdata replaces the whole list, and setUpList passes that same list
   * to the adapter.
   */
  private ArrayList<String> tesTypes = new ArrayList<>();
  private RevealColorView revealColorView;
  private TextView btn3View;
  private CoordinatorLayout clOverlay;
  private TextView viewTransparent;
  private FloatingActionButton fabClose;
  private int backgroundColor;
  private LinearLayout ll_list_parent;
  private ArrayList<TestListingData> mcqTestsList;
  
  /**
   * The bundle is kept as the fragment arguments, so getBundleExtras can read it again after the
   * fragment is recreated.
   */
  public static FragmentChapterDetail newInstance(Bundle bundle) {
    FragmentChapterDetail fcd = new FragmentChapterDetail();
    fcd.setArguments(bundle);
    return fcd;
  }
  
  private void getBundleExtras() {
    Bundle extras = getArguments();
    if (null == extras) {
      return;
    }
    // Only the "passedContent" key is used and every other key is skipped; with no arguments at
    // all, tesTypes stays the empty list it started as.
    Set<String> keys = extras.keySet();
    for (String key : keys) {
      switch (key) {
        case "passedContent":
          // Unchecked cast: the stored value must be a serialized ArrayList of strings, or a
          // ClassCastException is thrown.
          tesTypes = (ArrayList<String>) extras.getSerializable("passedContent");
          break;
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.content_activity_chapter_detail, container,
        false);
    initUi(view);
    // The arguments are read here, but nothing is put on screen until setdata calls setUpList.
    getBundleExtras();
    return view;
  }
  
  /**
   * Call this only after onCreateView has run, because setUpList uses the views that initUi finds.
   */
  public void setdata(ArrayList<String> test_types) {
    tesTypes = test_types;
    setUpList();
    
  }
  
  private void initUi(View view) {
    fabClose = view.findViewById(R.id.fab);
    viewTransparent = view.findViewById(R.id.viewTransparent);
    rvTextbookList = view.findViewById(R.id.rv_textbook_list);
    clOverlay = view.findViewById(R.id.clOverlay);
    revealColorView = view.findViewById(R.id.reveal);
    // ARGB string, with alpha 0xB3 over black.
    backgroundColor = Color.parseColor("#B3000000");
    btn3View = view.findViewById(R.id.btn_3);
    ll_list_parent = view.findViewById(R.id.ll_list_parent);
    
    fabClose.setOnClickListener(this);
  }
  
  private void setUpList() {
    RecyclerView.Adapter adapter = rvTextbookList.getAdapter();
    
    ChapterDetailAdapter chapterDetailAdapter = null;
    FragmentActivity activity = getActivity();
    // A new layout manager is set on every call, so calling setdata more than once rebuilds the
    // list from scratch.
    rvTextbookList.setLayoutManager(new LinearLayoutManager(activity));
    
    // Both host activity types hand their chapter-list fragment to the adapter, so rows can reach
    // that fragment.
    if (activity instanceof ActivitySubjectDetail) {
      FragmentChapterList fragmentChapterList = ((ActivitySubjectDetail) activity).getChapterListFragment();
      chapterDetailAdapter = new ChapterDetailAdapter(activity,tesTypes, fragmentChapterList);
    } else if (activity instanceof ChapterListActivity) {
      FragmentChapterList fragmentChapterList = ((ChapterListActivity) activity).getChapterListFragment();
      chapterDetailAdapter = new ChapterDetailAdapter(activity,tesTypes, fragmentChapterList);
    }
    
    rvTextbookList.setAdapter(chapterDetailAdapter);
    chapterDetailAdapter.setTestType(tesTypes);
    chapterDetailAdapter.notifyDataSetChanged();
    // Once the list is filled, the transparent view is hidden but still keeps its space in the
    // layout.
    viewTransparent.setVisibility(View.INVISIBLE);
  }
  
  public void animateChapterDetailSlidedown() {
    // Posting to btn3View delays the work until the view has been laid out, so its screen position
    // and size are final when they are read.
    btn3View.post(new Runnable() {
      @Override
      public void run() {
        int finalColor = getColor(btn3View);
        Point revealSettings = getLocationInView(revealColorView, btn3View);
        revealColorView.hide(revealSettings.x, revealSettings.y, finalColor, 0, 500, null);
        // The second step runs 300 ms after the hide call starts, whether or not the hide has
        // finished.
        ll_list_parent.postDelayed(new Runnable() {
          @Override
          public void run() {
            ll_list_parent.setVisibility(View.INVISIBLE);
            
            fabClose.setVisibility(View.INVISIBLE);
            
            FragmentActivity activity = getActivity();
            // The fragment may already be detached by the time this delayed step runs, in which
            // case the container lookup is skipped.
            if (null != activity) {
              activity.findViewById(R.id.llChapterDetailFragmentContainer)
                  .setVisibility(View.GONE);
            }
            // View.setBackground only exists from API 16 (Jelly Bean) onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              revealColorView.setBackground(null);
            }
          }
        }, 300);
      }
    });
  }
  
  @Override
  public void onClick(View v) {
    FragmentActivity activity = getActivity();
    switch (v.getId()) {
      
      case R.id.fab:
        if (null != activity) {
          activity.onBackPressed();
          // Called right after onBackPressed so that it applies to the transition the back press
          // starts: 0 gives no enter animation, and slide_out is used for the exit.
          activity.overridePendingTransition(0, R.anim.slide_out);
        }
        break;
    }
  }
  
  /**
   * Returns the centre of target in src's coordinates. Example: src at screen (0,100) and an 80x40
   * target at (40,300) give (40-0+40, 300-100+20) = (80,220).
   */
  private Point getLocationInView(View src, View target) {
    final int[] l0 = new int[2];
    src.getLocationOnScreen(l0);
    
    final int[] l1 = new int[2];
    target.getLocationOnScreen(l1);
    
    l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
    l1[1] = l1[1] - l0[1] + target.getHeight() / 2;
    
    return new Point(l1[0], l1[1]);
  }
  
  /**
   * The view's tag must be a String that Color.parseColor accepts, for example "#FF0000";
   * otherwise a cast or parse exception is thrown.
   */
  private int getColor(View view) {
    String colorTag = (String)view.getTag();
    return Color.parseColor (colorTag);
  }
}
