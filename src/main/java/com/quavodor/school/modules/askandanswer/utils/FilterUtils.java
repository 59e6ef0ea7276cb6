/*
 * Runs a filtered question query against the ask-and-answer API and shows the results in the
 * screen's list, ten at a time. The constructor fetches the first page at once.
 * getFilterApiResponse moves the offset forward and posts the request through AskAnswerManager,
 * which answers via onAPIResponse into setList, or via one of the two error callbacks. In
 * filter_search mode setList hands the data to the static SetFilterListListener. Otherwise it
 * builds an adapter for the first page, guarded by the shared CommonConstants.IS_FILTER_FIRST_CALL
 * flag, and appends later pages to the data it kept. removeFilter puts back the earlier adapter
 * and views.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.controller.ExpertAnswerAdapter;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.controller.OpenQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class FilterUtils implements SetListDataListener,SetFilterListListener,OnAPIResponseListener{
    private Dialog dialog;
    private AQuery aQuery;
    private Context context;
    private String moduleStatus;
    private String keyWord;
    /**
     * Static, so one listener is shared by every instance, and the last one set wins; setList only
     * uses it in filter_search mode.
     */
    private static SetFilterListListener filterListListener = null;
    private AskandAnswerInitData askandAnswerInitData;
    private ListView list ;
    private int[] basicParamArray;
    private boolean isFilterLoadMore = false;
    /**
     * Starts at -10 so the first non-search request, which adds 10, sends offset 0.
     */
    private int offset=0-10;
    private boolean isFiltered = false;
    /**
     * Stays -1 until the first page's TOTALQUESTIONS has been parsed in setList.
     */
    private int totalQuestionFetched = -1;
    /**
     * Header text saved before filtering, only when the context is a SearchActivity; removeFilter
     * writes it back, so for other screens it writes null.
     */
    private String totalQuestion;
    /**
     * The adapter shown before filtering; null means removeFilter shows the search centre layout
     * instead of restoring a list.
     */
    private FilterParentAdapter filterParentAdapter;
    
    
    public FilterParentAdapter getFilterParentAdapter() {
        return filterParentAdapter;
    }

    public void setFilterParentAdapter(FilterParentAdapter filterParentAdapter) {
        this.filterParentAdapter = filterParentAdapter;
    }

    public int getTotalQuestionFetched() {
        return totalQuestionFetched;
    }

    public void setTotalQuestionFetched(int totalQuestionFetched) {
        this.totalQuestionFetched = totalQuestionFetched;
    }

    /**
     * moduleStatus must not be null, since it is compared with equalsIgnoreCase here and in every
     * later step. The request fires from the last line, so the dialog shows and the network call
     * starts during construction.
     */
    public FilterUtils(Context context,AQuery aQuery,int[] basicParamArray,String moduleStatus,
            FilterParentAdapter filterParentAdapter,String keyWord,int listResourceId){
        this.filterParentAdapter = filterParentAdapter;
        this.list = aQuery.id(listResourceId).getListView();
        // Resetting the shared flag makes the next setList treat its data as the first page and
        // build a new adapter rather than append.
        CommonConstants.IS_FILTER_FIRST_CALL = true;
        this.context = context;
        this.aQuery = aQuery;
        this.basicParamArray = basicParamArray;
        this.moduleStatus = moduleStatus;
        this.keyWord = keyWord;
        this.filterParentAdapter = filterParentAdapter;
        if(moduleStatus.equalsIgnoreCase("filter_search")){
            // Search mode pages by index, not by row: -1 becomes 0 on the first call, then 1, 2
            // and so on.
            offset = -1;
        }
        dialog = CommonUtils.createDialog(context);
        if(context instanceof SearchActivity){
            totalQuestion = aQuery.id(R.id.totalQuestionsId).getText().toString();
        }
        getFilterApiResponse(false);
    }
   
    
    /**
     * The parent adapter is cast to ArrayAdapter, so it must be one. The saved header text is
     * restored before the tab position is reset and the activity's list adapter is cleared.
     */
    public ListView removeFilter(){
        if(filterParentAdapter!=null){
            list.setAdapter((ArrayAdapter) filterParentAdapter);
        }
        else{
            aQuery.id(R.id.search_centerLayout).visible();
        }
        aQuery.id(R.id.filter_layoutId).gone();
        aQuery.id(R.id.expert_filter_layoutId).gone();
        setFiltered(false);
        aQuery.id(R.id.filterViewId).image(R.drawable.filter_black);
        aQuery.id(R.id.search_filterViewId).background(R.drawable.filter_black);
        aQuery.id(R.id.totalQuestionsId).text(totalQuestion);
        setFilterPreviousPosition();
        nullIfyListAdapter();
        return list;
    }
    
    /**
     * The footer view is kept in the list's tag; without a tag nothing is removed.
     */
    public void removeListFooterView(ListView list){
        Object object = list.getTag();
        if(object!=null){
            View view =(View) object;
            view.setVisibility(View.GONE);
            list.removeFooterView(view);
        }
    }
    
    /**
     * An OpenQuestionListAdapter maps to position 1. An ExpertAnswerAdapter or any other adapter
     * maps to 0. Only an AskandAnswerActivity context is touched.
     */
    public void setFilterPreviousPosition(){
        if(context instanceof AskandAnswerActivity){
            boolean b = filterParentAdapter instanceof ExpertAnswerAdapter;
            if(!b){
                b = filterParentAdapter instanceof OpenQuestionListAdapter;
                if(b){
                    ((AskandAnswerActivity)context).setPosition(1);
                }else{
                    ((AskandAnswerActivity)context).setPosition(0);
                }
            }else{
                ((AskandAnswerActivity)context).setPosition(0);
            }
        }
    }
    
    public boolean isFiltered() {
        return isFiltered;
    }

    public void setFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public static void setFilterListener(SetFilterListListener listListener) {
        filterListListener = listListener;
	}
	
	/**
	 * The flag is stored so that setList and endFailedRequest know whether this was a load-more
	 * call. Only a first-page call shows the progress dialog.
	 */
	public void getFilterApiResponse(boolean isFilterLoadMore){
	    this.isFilterLoadMore = isFilterLoadMore;
        if (NetworkUtils.isConnected(context.getApplicationContext())) {
            if(!isFilterLoadMore){
                if (dialog != null && !dialog.isShowing())
                    dialog.show();
            }
            if(moduleStatus.equalsIgnoreCase("filter_search")){
                offset++;
            }else{
                // Example: -10 becomes 0, then 10, then 20, matching the fixed limit of 10 sent
                // below.
                offset = offset+10;
            }
            AskAnswerManager mAskAnswerManager = new AskAnswerManager(new AskAnswerParser(moduleStatus), this);
            Bundle bundle = new Bundle();
            bundle.putString("limit", String.valueOf(10));
            bundle.putIntArray("ParamArrayList",basicParamArray);
            bundle.putString("moduleStatus", String.valueOf(moduleStatus));
            bundle.putString("keyWord",String.valueOf(keyWord));
            bundle.putString("offSet",String.valueOf(offset));
            mAskAnswerManager.postFilterList("ASK_AND_ANSWER_FILTER", bundle);
        } else {
            // When offline, the offset is not advanced and no callback follows, so a load-more
            // spinner is left to the caller.
            CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
        }
	}
	
	public void nullIfyListAdapter(){
	    if(context instanceof AskandAnswerActivity){
	        ((AskandAnswerActivity)context).nullIfyListAdapter();
        }else if(context instanceof SearchActivity){
            ((SearchActivity)context).nullIfyListAdapter();
        }
	}
	
	/**
	 * Acts only when offset is 0, which is the first page in either paging scheme. It clears the
	 * list, and shows the empty state when the data is null or reports "0" questions. Returns true
	 * only in that case, which setList uses to pick between a toast and the empty layout.
	 */
	public boolean setUndoFilterView(AskandAnswerInitData askandAnswerInitData){
	    boolean showToast = false;
        if(offset==0){
            list.setAdapter(null);
            if(askandAnswerInitData==null 
                    || askandAnswerInitData.getTOTALQUESTIONS().equalsIgnoreCase("0")){
                aQuery.id(R.id.search_centerLayout).gone();
                AnAUtils.removeListFooterView(list);
                aQuery.id(R.id.filter_layoutId).visible();
                aQuery.id(R.id.expert_filter_layoutId).visible();
                aQuery.id(R.id.totalQuestionsId).text("0 results found");
                showToast = true;
            }
            // The undo handler is rebound on every first-page response.
            aQuery.id(R.id.filter_UndoButtonId).clicked(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    removeFilter();
                    // In search mode the header text has just been restored by removeFilter, so
                    // its first word is the count. For example, "3 results found" gives 3, and a
                    // count from 1 to 4 adds the footer. Text that does not parse is ignored by
                    // the catch.
                    if(moduleStatus.equalsIgnoreCase("filter_search")){
                        String questionCount = aQuery.id(R.id.totalQuestionsId).getText().toString();
                        String[] count = questionCount.split(" ");
                        try{
                            int qCount = Integer.parseInt(count[0]);
                            if(qCount>0 && qCount<5){
                                AnAUtils.addListFooterView(list);
                            }
                        }catch(Exception e){
                            
                        }
                        
                    }
                }
            });
        }
        return showToast;
	}
	
	@Override
	public void setList(AskandAnswerInitData askandAnswerInitData) {
	    // The dialog is closed before any branch, so it also closes for null data.
	    if(dialog!=null && dialog.isShowing()){
	        CommonUtils.cancelDialog(dialog);
	    }
	    boolean showToast = setUndoFilterView(askandAnswerInitData);
	    // On a later page, null data gives the no-result toast. On the first page the empty state
	    // is already shown, so the expert filter layout is just made visible.
	    if(askandAnswerInitData==null){
            if(!showToast){
                CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
            }else{
                aQuery.id(R.id.expert_filter_layoutId).visible();
            }
            return;
        }
	    if(moduleStatus.equalsIgnoreCase("expertAnawers")
        		|| moduleStatus.equalsIgnoreCase("openQuestions") 
        		|| moduleStatus.equalsIgnoreCase("recommendedQuestions")){
        	// The question list is sorted in place by its elements' natural order. The raw cast
        	// needs getQuestionList to return an ArrayList.
        	Collections.sort((ArrayList) askandAnswerInitData.getQuestionList());
		}
		if(moduleStatus.equalsIgnoreCase("filter_search") && filterListListener!=null){
		    aQuery.id(R.id.filter_layoutId).gone();
		    // In search mode the whole result, including the load-more flag, goes to the shared
		    // listener, and nothing is stored here.
		    filterListListener.setFilterList(askandAnswerInitData,isFilterLoadMore);
		}
		else{
			ArrayAdapter<AskandAnswerExpertQuestionList> adapter = null;
			if(CommonConstants.IS_FILTER_FIRST_CALL){
			    // Clearing the shared flag and keeping this data object makes every later response
			    // take the append branch.
			    totalQuestionFetched = Integer.parseInt(askandAnswerInitData.getTOTALQUESTIONS());
	            CommonConstants.IS_FILTER_FIRST_CALL = false;
	            this.askandAnswerInitData = askandAnswerInitData;
	            // Any moduleStatus other than these three leaves the adapter null, so the first
	            // page is stored but not shown.
	            if(moduleStatus.equalsIgnoreCase("expertAnawers")){
	                adapter = new ExpertAnswerAdapter(context, R.layout.askandanswer_rowitem,askandAnswerInitData,list);
	            }
	            else if(moduleStatus.equalsIgnoreCase("openQuestions") 
	            		|| moduleStatus.equalsIgnoreCase("recommendedQuestions")){
	                adapter = new OpenQuestionListAdapter(context, R.layout.askandanswer_rowitem, askandAnswerInitData, list);
	            }
				if(adapter!=null){
					list.setVisibility(View.VISIBLE);
					setMyQandAUi();
					aQuery.id(R.id.expert_filter_layoutId).gone();
					aQuery.id(R.id.search_centerLayout).gone();
					aQuery.id(R.id.filter_layoutId).gone();
					
					aQuery.id(R.id.totalQuestionsId).text(totalQuestionFetched + " results found");
					list.setAdapter(adapter);
				}
			}else{
			    // Later pages merge their questions and users into the first page's data object.
			    // The new rows appear only if the adapter reads from that same object.
			    AskandAnswerInitData tempData = this.askandAnswerInitData;
	            if(tempData!=null){
	                List<AskandAnswerExpertQuestionList>questionLists = tempData.getQuestionList();
	                if(questionLists!=null){
	                    questionLists.addAll(askandAnswerInitData.getQuestionList());
	                }
	                tempData.getUsersMap().putAll(askandAnswerInitData.getUsersMap());
					// The list wraps its adapter in a HeaderViewListAdapter, so the real
					// ArrayAdapter is unwrapped before it is notified. The list itself must be a
					// LoadMoreListView.
					ArrayAdapter<AskandAnswerExpertQuestionList> arrayAdapter = ((ArrayAdapter<AskandAnswerExpertQuestionList>)((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter());
					arrayAdapter.notifyDataSetChanged();
					((LoadMoreListView)list).onLoadMoreComplete();
	            }
			}
		}
	}

    @Override
    public void setFilterList(AskandAnswerInitData myQandAList,boolean isLoadMore) {
        //nothing
    }
    
    /**
     * Hides the ask, answer and follow-up controls and sets the shared view state through AnAUtils
     * with mode 1.
     */
    public void setMyQandAUi(){
	    aQuery.id(R.id.answerTextViewId).gone();
        aQuery.id(R.id.askButtonId).gone();
        aQuery.id(R.id.MyFollowUpText).gone();
        AnAUtils.setViewVisibility(aQuery,1);
    }
    
    @Override
	public void onAPIResponse(AppData appData, String type) {
		// The cast ignores type, so every response routed here must be AskandAnswerInitData or
		// null.
		setList((AskandAnswerInitData)appData);
	}

	@Override
	public void onInternalServerError(String message,String CodeStatus) {
		endFailedRequest();
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes the dialog, and for a load-more call ends the list's loading state, so a failed page
	 * does not leave the footer spinning.
	 */
	private void endFailedRequest() {
		if(dialog!=null && dialog.isShowing()){
			CommonUtils.cancelDialog(dialog);
		}
		if(isFilterLoadMore){
			((LoadMoreListView)list).onLoadMoreComplete();
		}
	}

	@Override
	public void onAPIParsingException(JSONException e,String type) {
		endFailedRequest();
		// Shows the exception text itself rather than a user message.
		Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
	}
    @Override
    public void cancelListData() {
        //Nothing
    }
    @Override
    public void setanswerList(AskandAnswerInitData aninitData) {
        //Nothing        
    }

}
