/*
 * Shows a test's questions in a side drawer list, split into parts shown as tabs and into numbered
 * sections, with counts and filters for all, attempted, marked and not attempted questions. The
 * question list arrives through the newInstance arguments. initUI calls getTestParts to group the
 * questions by part id, put the first list on the RecyclerView and fill the counts, then adds one
 * tab per part when there are two or more. Tab selection and the four filter rows each swap in a
 * new DrawerRVAdapter. calculateOtherList derives the filter lists from whatever adapter is set at
 * that moment, so it must run after the adapter changes.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.model.TestDrawerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestQuestionDrawerFragment extends Fragment  {

    /**
     * Full question list from the arguments. Every part list and filter list holds references to
     * these same objects, so header flags that getQuestionList sets through one list show up in
     * the others.
     */
    private ArrayList<TestDrawerData> testQuestionDataList  = new ArrayList<>();
    private RecyclerView rvQuestions;
    TextView tvAllQuesCount;
    TextView tvAttempedCount;
    TextView tvMarkedCount;
    TextView tvNotAttemptedCount;
    private LinearLayout llAll,llAttempted,llMarked,llIncomplete;
    private LinearLayout llheader;
    View viewAll,viewAttempted,viewAMarked,viewNotAttempted;
    /**
     * Color resource id, not a color value; initUI resolves it through getResources().getColor for
     * the header background.
     */
    private int subjectColorId;
    private TabLayout tabLayout;
    QuestionSelectionHandler listener;
    Context context;
    /**
     * Filter lists that calculateOtherList rebuilds from the adapter's current list. A click on a
     * filter row does nothing while its list is empty.
     */
    private List<TestDrawerData> allQuestionsList = new ArrayList<>();
    private List<TestDrawerData> reviewedQuestionList = new ArrayList<>();
    private List<TestDrawerData> attemptedQuestionList = new ArrayList<>();
    private List<TestDrawerData> unattemptedQuestionList = new ArrayList<>();
    /**
     * Filled by getTestParts: a map from part id to the name of the first question seen with that
     * id, the part ids in map key order, and one question list per part, which is only built when
     * there are two or more parts.
     */
    Map<Integer , String> partIdNameMap;
    List<Integer> partIds;
    List<List<TestDrawerData>> partQuestionList;
    /**
     * Part id whose tab should start selected, or -1 when the argument was not passed.
     */
    private  int testPart ;
    HideToolBar hideToolbarlistener;

    /**
     * Packs the arguments that onCreate reads back. A fragment made without this method has no
     * arguments, and onCreate would fail on getArguments().
     */
    public static TestQuestionDrawerFragment newInstance(
            ArrayList<TestDrawerData> testQuestionDataList, int subjectColorId, int testPart) {

        TestQuestionDrawerFragment fragment = new TestQuestionDrawerFragment();
        Bundle b = new Bundle();
        b.putSerializable("testQuestionDataList", testQuestionDataList);
        b.putInt("subjectColorId",subjectColorId);
        b.putInt("testPart", testPart);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The host must be a TestScreenActivity, because the context is cast to it for both callbacks.
     * onAttach runs before onCreate, which already calls hideToolbarlistener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listener = (TestScreenActivity) context;
        hideToolbarlistener = (TestScreenActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testQuestionDataList = (ArrayList<TestDrawerData>) getArguments().getSerializable("testQuestionDataList");
        subjectColorId = getArguments().getInt("subjectColorId",-1);
        testPart=getArguments().getInt("testPart",-1);
        hideToolbarlistener.hideToolBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.test_questionlist_drawer, container, false);
        initUI(v);
        return v;
    }

    private void initUI(View v) {
        llheader = v.findViewById(R.id.llheader);
        llheader.setBackgroundColor(getResources().getColor(subjectColorId));
        // In offline mode the offline theme color replaces the subject color that was just set.
        if (OfflineUtils.validateUser() && llheader != null) {
            llheader.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.offline_color_theme));
        }

        llAll= v.findViewById(R.id.llAll);
        llAttempted= v.findViewById(R.id.llAttempted);
        llMarked= v.findViewById(R.id.llMarked);
        llIncomplete= v.findViewById(R.id.llIncomplete);
        viewAll= v.findViewById(R.id.viewAll);
        viewAttempted= v.findViewById(R.id.viewAttempted);
        viewAMarked= v.findViewById(R.id.viewAMarked);
        viewNotAttempted= v.findViewById(R.id.viewNotAttempted);

        tvAllQuesCount= v.findViewById(R.id.tvAllQuesCount);
        tvAttempedCount= v.findViewById(R.id.tvAttempedCount);
        tvMarkedCount= v.findViewById(R.id.tvMarkedCount);
        tvNotAttemptedCount= v.findViewById(R.id.tvNotAttemptedCount);

        rvQuestions= v.findViewById(R.id.rvQuestions);
        rvQuestions.setHasFixedSize(true);
        LinearLayoutManager testSubjectLayoutManager = new LinearLayoutManager(context);
        rvQuestions.setLayoutManager(testSubjectLayoutManager);

        tabLayout = v.findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is registered before any tab exists, so the select() call below reaches it.
        // A tab that is already selected goes to onTabReselected instead, which does nothing and
        // leaves the part-0 list from getTestParts in place.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change moves the indicator back to All, shows the whole part with its
                // section headers, then recounts from that part's list.
                onButtonClick(viewAll,viewAttempted,viewAMarked,viewNotAttempted);
                if(partQuestionList.get(tab.getPosition())!=null && partQuestionList.get(tab.getPosition()).size()>0) {
                    rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(partQuestionList.get(tab.getPosition())), context));
                    calculateOtherList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // With no questions, getTestParts never runs: no adapter is set, the tabs are left as they
        // are, and the count texts keep their layout values.
        if (testQuestionDataList != null && testQuestionDataList.size()>0) {
            // getTestParts also sets the first adapter and the counts as a side effect. It must
            // run here, after rvQuestions has its layout manager.
            if (getTestParts() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
                List<String> partNameList = new ArrayList<>();
                // Tab names come from the key order of partIdNameMap, while partIds comes from the
                // key order of questionListMap. Both HashMaps receive the same Integer keys in the
                // same order, so tab i matches partIds.get(i) and partQuestionList.get(i).
                for (Integer partId : partIdNameMap.keySet()) {
                    partNameList.add(partIdNameMap.get(partId));
                }

                for (int i = 0; i < partNameList.size(); i++) {
                    tabLayout.addTab(tabLayout.newTab().setText(partNameList.get(i)));
                }
                if(testPart!=-1) {
                    // Finds the index of the requested part and selects that tab. An id that
                    // matches no part leaves the first tab showing.
                    for (int i = 0; i < partIds.size(); i++) {
                        if (testPart == partIds.get(i)) {
                            tabLayout.setScrollPosition(i, 0, true);
                            tabLayout.getTabAt(i).select();
                            break;
                        }
                    }
                }
            }
            else {
                tabLayout.setVisibility(View.GONE);
            }
        }

        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filter clicks do not recount. The list comes from the last calculateOtherList
                // run, and getQuestionList renumbers sections within the filtered list, so its
                // first question always becomes "Section 1".
                if (allQuestionsList.size() > 0) {
                    onButtonClick(viewAll, viewAttempted, viewAMarked, viewNotAttempted);

                    rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(allQuestionsList), context));
                }
            }
        });

        llAttempted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attemptedQuestionList.size() > 0) {
                    onButtonClick(viewAttempted, viewAll, viewAMarked, viewNotAttempted);

                    rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(attemptedQuestionList),context));
                }
            }
        });

        llMarked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reviewedQuestionList.size() > 0) {
                    onButtonClick(viewAMarked, viewAll, viewAttempted, viewNotAttempted);

                    rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(reviewedQuestionList), context));
                }
            }
        });

        llIncomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unattemptedQuestionList.size() > 0) {
                    onButtonClick(viewNotAttempted, viewAll, viewAttempted, viewAMarked);

                    rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(unattemptedQuestionList), context));
                }
            }
        });

    }

    /**
     * The first view is the indicator to show; the other three are hidden, so exactly one
     * indicator is visible afterwards.
     */
    public void onButtonClick(View selecetdView, View v1, View v2, View v3) {
        selecetdView.setVisibility(View.VISIBLE);
        v1.setVisibility(View.GONE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
    }

    /**
     * Splits the adapter's list into four lists. Example: 5 questions, of which 2 are marked (one
     * of them also attempted), 2 are attempted only and 1 is neither. The counts become all 5,
     * marked 2, attempted 2, not attempted 1.
     */
    private void calculateOtherList() {
        allQuestionsList = new ArrayList<>();
        reviewedQuestionList = new ArrayList<>();
        attemptedQuestionList = new ArrayList<>();
        unattemptedQuestionList = new ArrayList<>();

        List<TestDrawerData> testQuestions = ((DrawerRVAdapter)rvQuestions.getAdapter()).getTestQuestionDataList();
        // With an empty adapter list the four lists are reset to empty, but the count texts keep
        // their previous values.
        if (testQuestions != null && testQuestions.size()>0){
            int length = ((DrawerRVAdapter)rvQuestions.getAdapter()).getTestQuestionDataList().size();
            for (int j = 0; j < length; j++) {
                allQuestionsList.add(testQuestions.get(j));
                // Marked takes precedence over attempted, so the three category counts always add
                // up to the all count.
                if (testQuestions.get(j).isReviewed())//Check for MarkForReviewed questions
                {
                    reviewedQuestionList.add(testQuestions.get(j));
                } else if (testQuestions.get(j).isAttempted()) // Check for Attempted questions
                {
                    attemptedQuestionList.add(testQuestions.get(j));
                } else { // Unattempted Questions
                    unattemptedQuestionList.add(testQuestions.get(j));
                }
            }
            tvAllQuesCount.setText(""+allQuestionsList.size());
            tvAttempedCount.setText(""+ attemptedQuestionList.size());
            tvMarkedCount.setText(""+ reviewedQuestionList.size());
            tvNotAttemptedCount.setText(""+unattemptedQuestionList.size());
        }

    }

    /**
     * Groups the full list by part id and returns the number of distinct parts. Example: part ids
     * 10, 10, 20 give two groups, so the caller shows tabs and part 10's two questions fill the
     * list first. It also sets the adapter and the counts before returning.
     */
    private int getTestParts(){
        Map<Integer,List<TestDrawerData>> questionListMap=new HashMap<>();
        partIdNameMap =new HashMap<>();

        for(int i=0;i<testQuestionDataList.size();i++){
            if(questionListMap.containsKey(testQuestionDataList.get(i).getTestPartId())){
                questionListMap.get(testQuestionDataList.get(i).getTestPartId()).add(testQuestionDataList.get(i));
            }
            else{
                List<TestDrawerData> questionList= new ArrayList<TestDrawerData>();
                questionList.add(testQuestionDataList.get(i));
                questionListMap.put(
                        testQuestionDataList.get(i).getTestPartId(),questionList);
                partIdNameMap.put(
                        testQuestionDataList.get(i).getTestPartId(),
                        testQuestionDataList.get(i).getTestPartName()
                );
            }
        }

        partIds =new ArrayList<>();
        for(Integer partId:questionListMap.keySet()){
            partIds.add(partId);
        }
        if(questionListMap.size()>1){
            partQuestionList=new ArrayList<>();
            for(int i=0;i<partIds.size();i++){
                partQuestionList.add(questionListMap.get(partIds.get(i)));
            }
            // Shows the first part by default, which lines up with tab 0.
            rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(partQuestionList.get(0)), context));
        }else{
            rvQuestions.setAdapter(new DrawerRVAdapter(getQuestionList(testQuestionDataList), context));
        }
        calculateOtherList();
        return questionListMap.size();
    }

    /**
     * Marks the first question of each section id, in list order, as a header named "Section n",
     * with n counting from 1. Example: section ids 7, 7, 9, 7 give q0 "Section 1", q2 "Section 2",
     * and no header on q1 or q3. It changes the items in place and returns the same list; partList
     * only tracks which ids were already seen.
     */
    private List<TestDrawerData> getQuestionList(List<TestDrawerData> questionList){
        int section=1;
        Map<Integer,List<TestDrawerData>> partList=new HashMap<>();
        for(int i=0;i<questionList.size();i++){
            if(partList.containsKey(questionList.get(i).getTestSectionId())){
                partList.get(questionList.get(i).getTestSectionId()).add(questionList.get(i));
                questionList.get(i).setIsSectionHeader(false);
            }else{
                questionList.get(i).setIsSectionHeader(true);
                questionList.get(i).setSectionName("Section "+ section++);
                List<TestDrawerData> temp=new ArrayList<>();
                temp.add(questionList.get(i));
                partList.put(
                        questionList.get(i).getTestSectionId(),temp);
            }
        }
        return  questionList;
    }


    /**
     * Receives the value of getTestQuestionId for the tapped row.
     */
    public interface QuestionSelectionHandler {
        void onQuestionSelect(int pos);
    }

    public interface HideToolBar{
        void hideToolBar();
    }

    /**
     * Inner, non-static class, so row clicks go through the fragment's listener field set in
     * onAttach.
     */
    public class DrawerRVAdapter extends RecyclerView.Adapter<DrawerRVAdapter.RVViewHolder> {

        List<TestDrawerData> testQuestionDataList;

        Context context;

        public DrawerRVAdapter(List<TestDrawerData> testQuestionDataList, Context context) {
            this.testQuestionDataList = testQuestionDataList;
            this.context = context;
        }

        public   List<TestDrawerData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        public void setTestQuestionDataList( List<TestDrawerData> testQuestionDataList) {
            this.testQuestionDataList = testQuestionDataList;
        }

        @Override
        public RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.test_questionlistdrawer_listviewrow, parent, false);

            return new RVViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RVViewHolder holder, final int position) {
            final TestDrawerData testQuestionData = testQuestionDataList.get(position);
            // Shows the question's flow number. A header row also shows the section name that
            // getQuestionList stored on the item.
            holder.tvQuesNo.setText("" + testQuestionData.getTestQuestionFlow());

            if(testQuestionData.isSectionHeader()) {
                holder.tvSection.setVisibility(View.VISIBLE);
                holder.tvSection.setText(testQuestionDataList.get(position).getSectionName());
            }
            else{
                holder.tvSection.setVisibility(View.GONE);
            }

            // The fill and flag states are independent: a marked question that was also attempted
            // shows both a filled circle and a red flag.
            if(testQuestionData.isAttempted()) {
                holder.viewOption.setBackground(context.getResources().getDrawable(R.drawable.circle_with_black_filled));
            } else {
                holder.viewOption.setBackground(context.getResources().getDrawable(R.drawable.circle_with_black_border));
            }

            if(testQuestionData.isReviewed()) {
                holder.ivFlag.setImageResource(R.drawable.red_flag);
            } else {
                holder.ivFlag.setImageResource(R.drawable.flag);
            }
            holder.rlRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuestionSelect(testQuestionData.getTestQuestionId());
                }
            });
        }


        @Override
        public int getItemCount() {
            return testQuestionDataList.size();
        }

        class RVViewHolder extends RecyclerView.ViewHolder {
            View viewOption;
            TextView tvQuesNo;
            ImageView ivFlag;
            TextView tvSection;
            RelativeLayout rlRow;

            RVViewHolder(View itemView) {
                super(itemView);
                viewOption =  itemView.findViewById(R.id.viewOption);
                tvQuesNo =  itemView.findViewById(R.id.tvQuesNo);
                ivFlag =  itemView.findViewById(R.id.ivFlag);
                tvSection=itemView.findViewById(R.id.tvSection);
                rlRow =  itemView.findViewById(R.id.rlRow);
            }
        }

    }
}
