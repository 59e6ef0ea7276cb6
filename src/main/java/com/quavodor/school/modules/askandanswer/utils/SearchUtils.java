/*
 * Drives the question search screen. Typing two or more characters schedules a delayed instant
 * search, while submitting runs a full, paged search. Both paths reset the shared search state
 * (offset, keyword, filter status, newSearch) and send a request through AskAnswerManager with
 * this object as listener. onAPIResponse routes the result by tag to setList or
 * setInstantSearchList, which either build a new list adapter or extend the existing one. For full
 * searches, load-more compares totalQuestions with a running fetched count, then asks either the
 * search API or FilterUtils for the next page. Filter results come back through setFilterList and
 * reuse setList. Before each request, several CommonConstants statics and the static isLoadMore
 * flag are reset here.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.androidquery.AQuery;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.controller.InstantSearchListAdapter;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;
import com.quavodor.school.modules.askandanswer.controller.SearchListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * One instance receives list data, search start, filter-button clicks, filter results and API
 * callbacks, so all search-screen state lives in these fields.
 */
public class SearchUtils implements SetListDataListener, StartSearchListener, View.OnClickListener, SetFilterListListener, OnAPIResponseListener {

    private Context context;
    private AQuery aQuery;
    /**
     * Every request increments this before sending, so after a reset to -1 the pages go out as
     * offsets 0, 1, 2 and so on, with 10 questions per request.
     */
    private int offset = -1;
    private Dialog dialog;
    /**
     * Set when a new search or a first filter page starts, so that the next result handler clears
     * the old rows once via startInitialSearch before showing new ones.
     */
    private boolean newSearch = false;
    /**
     * Empty for keyword search and "filter_search" after setFilterData; load-more reads it to
     * choose between the search API and FilterUtils.
     */
    private String moduleStatus = "";
    private FilterUtils filterUtils;
    public AskandAnswerInitData answerInitData;
    /**
     * Parsed from the total in the latest response; -1 until the first response arrives.
     */
    private int totalQuestions = -1;
    /**
     * Count of questions in the latest response page; finalQuestionsFetched adds these up on each
     * load-more.
     */
    private int questionsFetched = -1;
    private int finalQuestionsFetched = 0;
    /**
     * Intent from the last filter result, kept so the filter screen can reopen with the same
     * board, grade, subject and chapter ids.
     */
    private Intent data;
    /**
     * Static flag shared across the module; reset by the constructor and rewritten before every
     * search request.
     */
    public static boolean isLoadMore=false;
    
    private ProgressBar progressBar = null;
    private SearchView searchEdittext;
    private FilterParentAdapter filterParentAdapter;
    private String searchKeyword;
    private AskAnswerManager searchTask;
    private String query = "";
    /**
     * Delayed instant-search task posted on the progress bar; kept so that a later keystroke or a
     * submit can remove it before it runs.
     */
    private Runnable pendingInstantSearch;

    /**
     * The context must be a SearchActivity whose intent carries extras; the cast and getExtras()
     * depend on both.
     */
    public SearchUtils(Context context, AQuery aQuery) {
        isLoadMore = false;
        this.context = context;
        this.aQuery = aQuery;
        dialog = CommonUtils.createDialog(context);
        
        SearchActivity searchActivity = (SearchActivity) context;
        searchEdittext = (SearchView) searchActivity.findViewById(R.id.searchView);

        aQuery.id(R.id.search_filterViewId).clicked(this);
        searchTask = new AskAnswerManager(new AskAnswerParser(), this);
        progressBar = (ProgressBar) searchActivity.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(searchActivity, progressBar);
        // The keyword arrives in the "questionId" extra and is shown in the search box without
        // being submitted.
        searchKeyword = ((Activity) context).getIntent().getExtras().getString("questionId");
        // Registers this instance as the static receiver of filter results.
        FilterUtils.setFilterListener(this);
        setEditTextCursor(searchKeyword);
        // The results header stays hidden until a response sets the total.
        aQuery.id(R.id.search_topLayoutID).gone();
        searchButtonClick(aQuery);
        searchEdittext.setFocusable(true);
        searchEdittext.requestFocus();

        searchEdittext.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the default SearchView submit handling in place.
                startSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Instant search needs at least two characters. Each qualifying change replaces
                // any earlier delayed search, which then fires 400 ms later.
                if (query.length() > 1) {
                    doMySearch(query);
                }
                return false;
            }
        });
    }

    // Cancels the pending search request and runs the instant search after a short delay
    private void doMySearch(final String query) {

        // Cancels requests tagged on the shared searchTask before a new delayed search is
        // scheduled.
        searchTask.cancelRequestByTag("SAERCH");
        // Removing the previous task means only the last change within 400 ms runs; typing "ph",
        // "phy", "phys" quickly starts only the "phys" search.
        progressBar.removeCallbacks(pendingInstantSearch);
        pendingInstantSearch = new Runnable() {

            @Override
            public void run() {
                showProgressBar();
                // Records the keyword that actually ran in the query field.
                SearchUtils.this.query = query;
                startInstantSearchSearch(query);

            }
        };
        // Posting on a view runs the task on the UI thread, so it can touch views directly.
        progressBar.postDelayed(pendingInstantSearch, 400);

    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void notifyAdapter() {
        AnAUtils.removeFlagedObject(aQuery.id(R.id.listSearch).getListView());
    }

    public void nullIfyListAdapter() {
        filterParentAdapter = null;
    }

    public void setEditTextCursor(String value) {
        // Passing false updates the text without firing onQueryTextSubmit.
        searchEdittext.setQuery(value, false);
    }

    /**
     * Installs paging for full keyword or filter searches and captures the keyword for all later
     * pages.
     */
    public void setListLoadMoreListener(final String searchKeyword) {
        ((LoadMoreListView) aQuery.id(R.id.listSearch).getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Before any total or page count is known, the next page is always requested.
                if (totalQuestions <= 0 || questionsFetched <= 0) {
                    isLoadMore = true;
                    if (moduleStatus != "filter_search") {
                        getSearchApiResponse(true, searchKeyword);
                    } else {
                        filterUtils.getFilterApiResponse(true);
                    }
                } else {
                    // Example: a total of 25 with pages of 10. The first load-more makes the sum
                    // 10 and requests more, the second makes it 20 and requests more. When the
                    // third page returns 5, the next load-more makes the sum 25, which is not
                    // above 25, so paging ends.
                    finalQuestionsFetched = finalQuestionsFetched + questionsFetched;
                    if (totalQuestions > finalQuestionsFetched) {
                    	isLoadMore = true;
                        if (moduleStatus != "filter_search") {
                            getSearchApiResponse(true, searchKeyword);
                        } else {
                            filterUtils.getFilterApiResponse(true);
                        }
                    } else {
                        // With no pages left, only the list's loading state is ended.
                        AnAUtils.listLoadMoreComplete(aQuery.id(R.id.listSearch).getListView());
                    }
                }

            }
        });
    }

    /**
     * Instant results are not paged: load-more just hides the header and ends the loading state,
     * with no request.
     */
    public void setInstantListLoadMoreListener(final String searchKeyword) {
        ((LoadMoreListView) aQuery.id(R.id.listSearch).getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                aQuery.id(R.id.search_topLayoutID).gone();
                AnAUtils.listLoadMoreComplete(aQuery.id(R.id.listSearch).getListView());            
            }
        });
    }

    /**
     * When online, resets the shared counters and sends one page request whose result returns to
     * onAPIResponse under "ASKANSWER_SEARCH_TAG". Only a fresh search also resets size and counter
     * and shows the blocking dialog.
     */
    public void getSearchApiResponse(boolean isLoadMore, String searchKeyword) {
        if (NetworkUtils.isConnected(context.getApplicationContext())) {
        	CommonConstants.isFirst = false;
			CommonConstants.start = false;
			CommonConstants.questionsToCloseGroup = 0;
			SearchUtils.isLoadMore = isLoadMore;
            if (!isLoadMore) {
                CommonConstants.size = 0;
                CommonConstants.counter = 0;
                if (dialog != null) {
                    dialog.show();
                }
            }
            offset++;
            // Each request gets a new manager with this object as listener, so replies come back
            // through onAPIResponse with the given tag.
            new AskAnswerManager(new AskAnswerParser(), this).searchAskAnswer("ASKANSWER_SEARCH_TAG", offset, 
            		10, searchKeyword, null, "SEARCH");
            // Records an analytics event carrying the searched text.
            Map<String,Object> attributes = new HashMap<String,Object>();
            attributes.put("Search Text", searchKeyword);
            Utils.trackWebEngageEvent("Searched Question", attributes);
        } else {
            AnAUtils.listLoadMoreComplete(aQuery.id(R.id.listSearch).getListView());
            // Offline, newSearch is cleared so that a later result does not wipe the current rows;
            // only a fresh search shows the toast.
            newSearch = false;
            if (!isLoadMore) {
                CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    /**
     * Changes the given object in place and returns it. Null questions are removed, the rest are
     * sorted by their natural ordering, and then null is passed with each stored search position
     * to setQuestionList.
     */
    public AskandAnswerInitData sortSearchList(AskandAnswerInitData askandAnswerInitData) {
        // Nulls must go first, because the natural-order sort calls compareTo on each element and
        // would throw on a null.
        askandAnswerInitData.getQuestionList().removeAll(Collections.singleton(null));
        Collections.sort(askandAnswerInitData.getQuestionList());
        ArrayList<Integer> searhListarr = askandAnswerInitData.getSearchListPos();
        if (searhListarr != null && searhListarr.size() > 0) {
            for (int i = 0; i < searhListarr.size(); i++) {
                askandAnswerInitData.setQuestionList(null, searhListarr.get(i));
            }
        }
        return askandAnswerInitData;
    }

    /**
     * Clears the rows, footer and answerInitData so that the next setList builds a new adapter;
     * clearing newSearch makes this happen once per search.
     */
    public void startInitialSearch(final ListView questionListView) {
        aQuery.id(R.id.search_topLayoutID).gone();
        newSearch = false;
        AnAUtils.removeListFooterView(questionListView);
        questionListView.setAdapter(null);
        answerInitData = null;
    }

    public void setNoSearchResultsView(final ListView questionListView) {
        AnAUtils.removeListFooterView(questionListView);
        aQuery.id(R.id.totalQuestionsId).text("0 results found");
        aQuery.id(R.id.search_topLayoutID).visible();
        aQuery.id(R.id.search_centerLayout).visible();
    }

    /**
     * Closes the dialog, clears old rows on a new search, then either shows a no-results state or
     * renders the page. A first page builds a SearchListAdapter, and later pages are appended into
     * answerInitData.
     */
    @Override
    public void setList(AskandAnswerInitData askandAnswerInitData) {
        final ListView listView = aQuery.id(R.id.listSearch).getListView();

        aQuery.id(R.id.search_centerLayout).gone();

        boolean isNoResults = false;
        AnAUtils.listLoadMoreComplete(listView);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (newSearch) {
            startInitialSearch(listView);
        }
        if (askandAnswerInitData == null) {
            // Null data with an empty list shows the "0 results found" view; null data on a later
            // page only shows a toast and keeps the existing rows.
            if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
                setNoSearchResultsView(listView);
                isNoResults = true;
            }
            if (!isNoResults) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
            }
            return;
        } 
        
        setTotalQuestions(askandAnswerInitData);
        AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_SEARCH_RESULTS, GAConstants.LABEL_ANA_QUESTION,
                context);

        
        askandAnswerInitData = sortSearchList(askandAnswerInitData);
        aQuery.id(R.id.search_centerLayout).gone();

        // An empty list means this is the first page. answerInitData keeps the object the adapter
        // is built on, so later pages can be merged into it.
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            answerInitData = askandAnswerInitData;
            setListFooter(askandAnswerInitData);
            listView.setAdapter(new SearchListAdapter(context, R.layout.askandanswer_rowitem, askandAnswerInitData, listView,
                    searchKeyword));	
        } else {
            // Appends the new questions and merges the users map entries into the data behind the
            // adapter, then refreshes the adapter.
            answerInitData.getQuestionList().addAll(askandAnswerInitData.getQuestionList());
            answerInitData.getUsersMap().putAll(askandAnswerInitData.getUsersMap());
            ((ArrayAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
        ((LoadMoreListView) listView).onLoadMoreComplete();
    }

    /**
     * Shows instant results without a total header or sorting; the adapter is set only when the
     * list is empty, so results that arrive while rows are shown are not added.
     */
    public void setInstantSearchList(AskAnswerInstantSearch askAnswerInstantSearch) {
        final ListView listView = aQuery.id(R.id.listSearch).getListView();

        aQuery.id(R.id.search_centerLayout).gone();

        boolean isNoResults = false;
        AnAUtils.listLoadMoreComplete(listView);
        // Hides the spinner that the delayed search or getInstantSearchApiResponse showed.
        hideProgressBar();
        aQuery.id(R.id.search_topLayoutID).gone();
        if (newSearch) {
            startInitialSearch(listView);
        }

        if (askAnswerInstantSearch == null) {
            if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
                setNoSearchResultsView(listView);
                isNoResults = true;
            }
            if (!isNoResults) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
            }
            return;
        }

        AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_SEARCH_RESULTS, GAConstants.LABEL_ANA_QUESTION,
                context);

        aQuery.id(R.id.search_centerLayout).gone();

        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            listView.setAdapter(new InstantSearchListAdapter(context, R.layout.askandanswer_rowitem, askAnswerInstantSearch, listView,
                    searchKeyword));
        }
        ((LoadMoreListView) listView).onLoadMoreComplete();
    }

    /**
     * Wires the modify and ask buttons under the given AQuery. It is called for the activity and
     * again for each inflated footer, so the same ids inside the footer get the same handlers.
     */
    public void searchButtonClick(AQuery aq) {
        aq.id(R.id.search_modify).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdittext.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // findFocus can return null if focus did not land inside the SearchView; the
                // keyboard is shown only for a focused view.
                View focused = searchEdittext.findFocus();
                if (focused != null) {
                    inputManager.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        aq.id(R.id.search_ask).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the ask screen prefilled with the current keyword, using request code 1.
                CommonUtils.openActivity(context, searchKeyword, AskQuestionActivity.class, false, null,
                        1);
            }
        });
        aq.id(R.id.search_askaquestionButtonId).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.openActivity(context, searchKeyword, AskQuestionActivity.class, false, null,
                        1);
            }
        });
    }

    /**
     * Shows the header and stores the page count and total. A null total string leaves
     * totalQuestions unchanged; for example, "25" sets it to 25 and the header to "25 results
     * found".
     */
    public void setTotalQuestions(AskandAnswerInitData askandAnswerInitData) {
        String totalQuestons = "0";
        aQuery.id(R.id.search_topLayoutID).visible();
        if (askandAnswerInitData != null) {
            questionsFetched = askandAnswerInitData.getQuestionsFetched();
            totalQuestons = askandAnswerInitData.getTOTALQUESTIONS();
        }
        if (totalQuestons != null) {
            totalQuestions = Integer.parseInt(totalQuestons);
            aQuery.id(R.id.totalQuestionsId).text(totalQuestons + " results found");

        }
    }

    /**
     * Part of the list-data listener; the search screen has no answer list, so it does nothing.
     */
    @Override
    public void setanswerList(AskandAnswerInitData askandAnswerInitData) {
    }

    @Override
    public void cancelListData() {
    }

    /**
     * Adds an ask-question footer only when the total is between 1 and 4. For example, "3" adds
     * it, while "0", "5" or a null total do not. The footer is also stored as the list's tag.
     */
    public void setListFooter(AskandAnswerInitData askandAnswerInitData) {
        if (askandAnswerInitData != null) {
            String totalText = askandAnswerInitData.getTOTALQUESTIONS();
            int questionNumberNumber = totalText != null ? Integer.parseInt(totalText) : 0;
            if ((questionNumberNumber > 0) && questionNumberNumber < 5) {
                View footerView = CommonUtils.getLayoutInflater(context).inflate(R.layout.askandanswer_askquestion_rowitem, null);
                footerView.findViewById(R.id.search_division).setVisibility(View.VISIBLE);
                aQuery.id(R.id.listSearch).getListView().setTag(footerView);
                aQuery.id(R.id.listSearch).getListView().addFooterView(footerView);
                searchButtonClick(new AQuery(footerView));
            }
        }
    }

    /**
     * Drops any pending instant search so it cannot overwrite these results. It then validates the
     * keyword, resets filter, paging and count state, requests the first page and installs paging.
     */
    @Override
    public void startSearch(String keyword) {
        searchEdittext.setFocusable(false);
        progressBar.removeCallbacks(pendingInstantSearch);
        // Blank or whitespace-only keywords only show a toast; no state changes.
        if (keyword == null || keyword == "" || keyword.trim().length() <= 0) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.ENTER_VALID_KEYWORD));
        } else {
            AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_SEARCH, GAConstants.LABEL_ANA_EXECUTE,
                    context);
            finalQuestionsFetched = 0;
            if (filterUtils != null) {
                filterUtils.removeFilter();
            }
            this.searchKeyword = keyword;
            filterParentAdapter = null;
            moduleStatus = "";
            offset = -1;
            newSearch = true;
            getSearchApiResponse(false, keyword);
            setListLoadMoreListener(keyword);
        }

    }

    /**
     * Handles only the filter button. Ids from the previous filter result, defaulting to 0, are
     * passed so the filter screen opens with the earlier choices; the request code is 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_filterViewId) {
            AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_SEARCH_RESULTS, GAConstants.LABEL_ANA_FILTER,
                    context);
            if (data != null) {
                Bundle BundlePackage = new Bundle();
                BundlePackage.putInt("boardId", data.getIntExtra("boardId", 0));
                BundlePackage.putInt("gradeId", data.getIntExtra("gradeId", 0));
                BundlePackage.putInt("subjectId", data.getIntExtra("subjectId", 0));
                BundlePackage.putInt("chapterId", data.getIntExtra("chapterId", 0));
                CommonUtils.openActivity(context, null, FilterActivity.class, true, BundlePackage, 0);
            } else {
                CommonUtils.openActivity(context, null, FilterActivity.class, true, null, 0);
            }

        }
    }

    /**
     * Takes the filter screen's result and switches load-more to the filter source. If no parent
     * adapter is cached yet, it caches the current list adapter when the list has one. The
     * FilterUtils returned here is kept for paging and for removeFilter.
     */
    public void setFilterData(int requestCode, int filterResult, Intent data) {
        this.data = data;
        moduleStatus = "filter_search";
        ListView listView = aQuery.id(R.id.listSearch).getListView();
        if (filterParentAdapter == null) {
            if (listView.getAdapter() != null) {
                // Assumes the list adapter is wrapped in a HeaderViewListAdapter. A failed cast to
                // SearchListAdapter is swallowed and leaves filterParentAdapter null.
                ArrayAdapter arrayAdapter = (ArrayAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                try {
                    filterParentAdapter = ((SearchListAdapter) arrayAdapter);
                } catch (Exception e) {
                }
            } else {
                filterParentAdapter = null;
            }
        }
        filterUtils = AnAUtils.setFilterData(requestCode, filterResult, data, context, aQuery, moduleStatus,
                R.id.search_filterViewId, searchKeyword, R.id.listSearch, filterParentAdapter, null);
        filterUtils.setFiltered(true);
    }

    /**
     * A first filter page resets the fetched count and flags a new search so that setList clears
     * the old rows; load-more pages are appended.
     */
    @Override
    public void setFilterList(AskandAnswerInitData askandAnswerInitData, boolean isLoadMore) {
        if (!isLoadMore) {
            finalQuestionsFetched = 0;
            newSearch = true;
        }
        setList(askandAnswerInitData);
    }

    /**
     * Same reset as startSearch, but it calls the instant-search API and installs the non-paging
     * load-more listener. The search box stays focusable so typing can continue.
     */
    public void startInstantSearchSearch(String keyword) {
        searchEdittext.setFocusable(true);
        if (keyword == null || keyword == "" || keyword.trim().length() <= 0) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.ENTER_VALID_KEYWORD));
        } else {
            aQuery.id(R.id.search_topLayoutID).gone();
            AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_SEARCH, GAConstants.LABEL_ANA_EXECUTE,
                    context);
            finalQuestionsFetched = 0;
            if (filterUtils != null) {
                filterUtils.removeFilter();
            }
            this.searchKeyword = keyword;
            filterParentAdapter = null;
            moduleStatus = "";
            offset = -1;
            newSearch = true;
            getInstantSearchApiResponse(false, keyword);
            setInstantListLoadMoreListener(keyword);
        }

    }

    /**
     * Mirrors getSearchApiResponse but shows the progress bar instead of the dialog and uses
     * "ASKANSWER_INSTANT_SEARCH_TAG". It also records no analytics event.
     */
    public void getInstantSearchApiResponse(boolean isLoadMore, String searchKeyword) {
        if (NetworkUtils.isConnected(context.getApplicationContext())) {
        	CommonConstants.isFirst = false;
			CommonConstants.start = false;
			CommonConstants.questionsToCloseGroup = 0;
			SearchUtils.isLoadMore = isLoadMore;
            if (!isLoadMore) {
                CommonConstants.size = 0;
                CommonConstants.counter = 0;
                showProgressBar();
            }
            offset++;
            new AskAnswerManager(new AskAnswerParser(), this).instantSearchAskAnswer("ASKANSWER_INSTANT_SEARCH_TAG",
            		offset, 10, searchKeyword);
            
        } else {
            AnAUtils.listLoadMoreComplete(aQuery.id(R.id.listSearch).getListView());
            newSearch = false;
            if (!isLoadMore) {
                CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
            }
        }
    }

	/**
	 * Routes each reply by tag, and other tags are ignored. Each cast depends on the parser
	 * returning the matching data type for that tag.
	 */
	@Override
	public void onAPIResponse(AppData data, String methodName) {
        MLog.d("ApiParser", "onAPIResponse"+ data);
        if(methodName.equals("ASKANSWER_SEARCH_TAG")){
            setList((AskandAnswerInitData) data);
        }
        if(methodName.equals("ASKANSWER_INSTANT_SEARCH_TAG")){
        	setInstantSearchList((AskAnswerInstantSearch) data);
        }
	}

	/**
	 * On a server error, only the loading indicators are reset, so the current rows stay on
	 * screen.
	 */
	@Override
	public void onInternalServerError(String message, String apiName) {
        MLog.d("ApiParser", "onInternalServerError message");
        resetLoadingState();
	}

    /**
     * Dismisses the dialog, hides the spinner and ends list loading, so that a failed request does
     * not leave the screen stuck in a loading state.
     */
    private void resetLoadingState() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        hideProgressBar();
        AnAUtils.listLoadMoreComplete(aQuery.id(R.id.listSearch).getListView());
    }

	/**
	 * A parse failure is handled like a server error: the indicators are reset and the list is
	 * left unchanged.
	 */
	@Override
	public void onAPIParsingException(JSONException e, String apiName) {
        MLog.d("ApiParser", "onAPIParsingException message");
        resetLoadingState();
	}

}
