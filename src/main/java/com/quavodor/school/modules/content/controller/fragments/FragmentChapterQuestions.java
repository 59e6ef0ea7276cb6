/*
 * Loads and lists the questions for one chapter tab, choosing the source by tab title through a
 * chain of asynchronous requests. All requests report back to onAPIResponse, which dispatches on
 * the request tag. A bookmarks tab with an empty chapter id asks for bookmarked question ids
 * straight away. Every other tab first fetches the chapter's SLOs, sorts them by flow and joins
 * their ids. That joined list then requests bookmarked ids, previous-year questions or board-paper
 * questions. Bookmark ids lead on to "request_tag_get_questions", which fills the list; every
 * failure or empty result hides the progress bar and shows "No Questions Found".
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.content.controller.adapters.FragmentChapterQuestionListAdapter;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.content.model.parser.StudyModuleParser;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class FragmentChapterQuestions extends Fragment implements
    OnAPIResponseListener {
  
  private View mView;
  
  private ProgressBar mProgressBar;
  
  RecyclerView lvQuestionList;
  String tabTitle;
  TextView tvNodata;
  
  /**
   * Replaced each time a "request_tag_get_questions" response arrives, and handed to the adapter.
   */
  private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
  String mSubjectId, mTextbookId, mChapterId;
  /**
   * Replaced by the "fetch_slos" response and sorted in place before its ids are joined.
   */
  private ArrayList<ChapterSlosData> mSlosDataList = new ArrayList<>();
  
  
  /**
   * Use this factory: onCreate reads all four argument keys without a null check, so a fragment
   * created any other way fails there. The "chapterID" spelling must match the key read in
   * onCreate.
   */
  public static FragmentChapterQuestions newInstance(String subject_id, String textbook_id,
      String chapter_id, String tab_title) {
    FragmentChapterQuestions fragment = new FragmentChapterQuestions();
    Bundle bundle = new Bundle();
    bundle.putString("subjectId", subject_id);
    bundle.putString("textbookId", textbook_id);
    bundle.putString("chapterID", chapter_id);
    bundle.putString("tabTitle", tab_title);
    fragment.setArguments(bundle);
    return fragment;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSubjectId= getArguments().getString("subjectId");
    mTextbookId = getArguments().getString("textbookId");
    mChapterId = getArguments().getString("chapterID");
    tabTitle = getArguments().getString("tabTitle");
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_fragment_bookmark, container, false);
    mProgressBar = mView.findViewById(R.id.progressBar);
    //set progress bar color
    CommonUtils.setProgressBarColor(getActivity(), mProgressBar);
    lvQuestionList = (RecyclerView)mView.
        findViewById(R.id.rvQuestion);
    tvNodata = (TextView) mView.findViewById(R.id.tvNodata);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    lvQuestionList.setLayoutManager(layoutManager);
    lvQuestionList.addItemDecoration(new VerticalSpaceItemDecoration(15));
    // Header decoration comes after the spacing decoration, so decorations are applied in that
    // order.
    lvQuestionList.addItemDecoration(new HeaderDecoration(getActivity(),
        lvQuestionList, R.layout.view_header));
    // Bookmarks with no chapter skip the SLO step and pass an empty SLO list; any other tab, or a
    // bookmarks tab with a chapter id, goes through fetchSloIds.
    if(tabTitle.equalsIgnoreCase("BOOKMARKS") && mChapterId.equalsIgnoreCase("")) {
      ((BaseActivity) getActivity()).showProgressBar(mProgressBar);
      new ContentManager(new ContentParser(), this).getBookMarkedContent("req_tag_get_bookmark_content", 3,
          mSubjectId, mTextbookId, mChapterId, "");
    } else
      fetchSloIds();
    return mView;
  }
  
  /**
   * Subject, chapter and textbook ids must be decimal integer strings here, or Integer.parseInt
   * throws NumberFormatException.
   */
  private void fetchSloIds() {
    ((BaseActivity)getActivity()).showProgressBar(mProgressBar);
    
    StudyModuleParser studyModuleParser =
        new StudyModuleParser(getContext(), Integer.parseInt(mSubjectId),
            Integer.parseInt(mChapterId),
            Integer.parseInt(mTextbookId));
    StudyModuleManager studyModuleManager =
        new StudyModuleManager(studyModuleParser, this);
    studyModuleManager
        .fetchSlosData(Integer.parseInt(mChapterId), "fetch_slos");
    
  }
  
  @Override
  public void onAPIResponse(AppData appData, String tag) {
    // A single loop index, used by both id-joining loops below.
    int i;
    // A failed or missing response ends the chain the same way whatever its tag, so the user sees
    // the no-data message rather than a stuck spinner.
    if(null == appData || !appData.isSucceeded())
    {
      if(null != getActivity())
        ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
      tvNodata.setVisibility(View.VISIBLE);
      tvNodata.setText("No Questions Found");
      return;
    }
    
    switch (tag) {
      case "request_tag_get_questions":
        if(null != getActivity())
          ((BaseActivity) getActivity()).hideProgressBar(mProgressBar);
        // The existing adapter is reused and refreshed when one is attached; otherwise a new one
        // is built around the received list.
        FragmentChapterQuestionListAdapter jeeQuestionListAdapter = null;
        testQuestionDataList = (ArrayList<TestQuestionData>) appData.getData();
        // Null or empty data shows the no-data message instead of touching the adapter.
        if (testQuestionDataList != null && testQuestionDataList.size() > 0) {
          if(null != lvQuestionList) {
            jeeQuestionListAdapter =
                (FragmentChapterQuestionListAdapter) lvQuestionList.getAdapter();
            if (null == jeeQuestionListAdapter) {
              jeeQuestionListAdapter =
                  new FragmentChapterQuestionListAdapter(testQuestionDataList, getActivity(),
                      Integer.valueOf(mSubjectId));
              lvQuestionList.setAdapter(jeeQuestionListAdapter);
            } else {
              jeeQuestionListAdapter.setJeeQuestionData(testQuestionDataList);
              jeeQuestionListAdapter.notifyDataSetChanged();
            }
          }
        } else {
          tvNodata.setVisibility(View.VISIBLE);
          tvNodata.setText("No Questions Found");
        }
        
        
        break;
      case "fetch_slos":
        String slosId = "";
        if(appData.getData() != null)
          mSlosDataList = (ArrayList<ChapterSlosData>) appData.getData();
        // Sort the sloIds of questions as per the slos flow
        sortSlosAsPerFlow();
        // Builds a comma list with no trailing comma: ids 12, 7, 30 give "12,7,30", one id gives
        // "12", and an empty list gives "".
        for( i=0;i<mSlosDataList.size();i++)
        {
          if(i!=mSlosDataList.size()-1)
            slosId = slosId + mSlosDataList.get(i).getSloId()+",";
     
          else
            slosId = slosId + mSlosDataList.get(i).getSloId();
        }
        if(!slosId.equals("")) {
          // The title must match one of these three strings, ignoring case, for a follow-up
          // request to be sent. Bookmarks pass the SLO list along; the other two tabs ask the test
          // service for questions under that tag.
          if (tabTitle.equalsIgnoreCase("BOOKMARKS")) {
            new ContentManager(new ContentParser(), this).getBookMarkedContent("req_tag_get_bookmark_content"
                , 3, mSubjectId, mTextbookId, mChapterId, slosId);
          } else if (tabTitle.equalsIgnoreCase("JEE/NEET Questions")) {
            new TestManager(new TestParser(), this).getPreviousyearQuestions("request_tag_get_questions", slosId);
          } else if (tabTitle.equalsIgnoreCase("Board Paper Questions")) {
            new TestManager(new TestParser(), this).getBoardPaperQuestions("request_tag_get_questions", slosId);
          }
        }
        else{
          if(null != getActivity())
            ((BaseActivity) getActivity()).hideProgressBar(mProgressBar);
          tvNodata.setVisibility(View.VISIBLE);
          tvNodata.setText("No Questions Found");
        }
        break;
      case "req_tag_get_bookmark_content":
        // The data is taken as a list of question ids and joined the same way as the SLO ids, for
        // example [5, 9] gives "5,9".
        ArrayList<Integer> qIdlist = (ArrayList<Integer>) appData.getData();
        String qId = "";
        for( i=0;i<qIdlist.size();i++)
        {
          if(i!=qIdlist.size()-1)
            qId = qId + qIdlist.get(i)+",";
          
          else
            qId = qId + qIdlist.get(i);
        }
        // Only a non-empty id list leads to the question fetch, and that fetch ends in the
        // "request_tag_get_questions" case above.
        if(!qId.equals("")){
          new TestManager(new TestParser(), this).
              getTestQuestionsById("request_tag_get_questions", qId);
        }
        else{
          if(null != getActivity())
            ((BaseActivity) getActivity()).hideProgressBar(mProgressBar);
          tvNodata.setVisibility(View.VISIBLE);
          tvNodata.setText("No Questions Found");
        }
        break;}
  }
  
  /**
   * Network and server errors end the chain with the same no-data message as an unsuccessful
   * response.
   */
  @Override
  public void onInternalServerError(String volleyError, String tag) {
    if(null != getActivity())
      ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
    tvNodata.setVisibility(View.VISIBLE);
    tvNodata.setText("No Questions Found");
  }
  
  @Override
  public void onAPIParsingException(JSONException jsonException, String tag) {
    if(null != getActivity())
      ((BaseActivity)getActivity()).hideProgressBar(mProgressBar);
    tvNodata.setVisibility(View.VISIBLE);
    tvNodata.setText("No Questions Found");
  }
  
  /**
   * Orders SLOs by the numeric flow of their first chapter-details entry, smallest first. For
   * example, flows "3" and "1" put the "1" entry first. Each entry needs at least one
   * chapter-details item whose flow parses as an integer. Collections.sort is stable, so entries
   * with equal flow keep their received order.
   */
  private void sortSlosAsPerFlow(){
    Collections.sort(mSlosDataList, new Comparator<ChapterSlosData>() {
      @Override
      public int compare(ChapterSlosData chapterSlosData1, ChapterSlosData chapterSlosData2) {
        Integer flow1 = Integer.valueOf(chapterSlosData1.getChapterDetails().get(0).
            getFlow());
        Integer flow2 = Integer.valueOf(chapterSlosData2.getChapterDetails().get(0).
            getFlow());
        return flow1.compareTo(flow2);
      }
    });
  }
}
