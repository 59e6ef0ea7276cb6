/*
 * Runs the "my questions / my answers / my follow-ups" part of the ask-and-answer screens. It
 * wires three tab headers and a toolbar icon, slides an underline under the chosen tab, and loads
 * pages of 10 items from the server. Each tab click resets the offsets, sets questionStatus and
 * the shared static flag CommonConstants.IS_MY_QA_FIRST_CALL, then calls getQuestionApiResponse,
 * which hands a Bundle to AskAnswerManager with this object as listener. Replies arrive in
 * onAPIResponse and are routed by questionStatus to setList, setFollowUpList or setanswerList. The
 * first reply after a click installs a new adapter; later ones append to the cached data. The
 * toolbar icon fetches two counts and shows them in a Popup that cancelPopUp closes.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.dashboard.Popup;
import com.quavodor.school.dashboard.PopupItem;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.controller.MyAnswersListAdapter;
import com.quavodor.school.modules.askandanswer.controller.MyQuestionsListAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves both as the API listener given to AskAnswerManager and as a
 * SetListDataListener. The context must be an Activity whose layout holds every view id looked up
 * below, including the toolbar icon.
 */
public class MyQandAUtils implements SetListDataListener,OnAPIResponseListener{

    /**
     * Every view lookup goes through this AQuery, so it must be bound to the screen that holds the
     * tabs, the list and the progress bar.
     */
    private AQuery aQuery;
    /**
     * Bar that slides under the selected tab.
     */
    private View movingView;
    /**
     * Toolbar view from the last thumbs-up tap, kept so cancelPopUp can reset its image; it stays
     * null until the first tap.
     */
    private View thumbsUpIcon;
    private Context context;
    /**
     * fromLeft is the x where the next slide starts and ToLeft the left edge of the tab being
     * moved to. Both start at 0, so the first slide starts from the far left.
     */
    private int fromLeft, ToLeft;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Offsets start one page below zero so the "+10" in each click handler lands on the first
     * page. Example: tapping My Answers gives -10 + 10 = 0, so the request goes out with offset 0
     * and limit 10.
     */
    private int offset_questions=-10, offset_answers=-10;
    /**
     * Set only to "myQuestion", "myAnswer" or "myFollowup" in this class. It picks the parser, the
     * request parameter and the list method that handles the reply.
     */
    private String questionStatus;
    /**
     * Data of the first page of the current tab. Later pages are merged into its question list and
     * users map, which the adapter built on it displays.
     */
    private AskandAnswerInitData askandAnswerInitData;
    /**
     * -1 until the first page of a tab arrives, then the server's total count.
     */
    private int totalQuestions =-1;

	private Popup customPopup;
        
        /**
         * Container handed to the popup when it is shown.
         */
        private RelativeLayout outerLayout;

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }
    
    public String getQuestionStatus() {
		return questionStatus;
	}
    
    public int getOffset_answers() {
        return offset_answers;
    }

    public void setOffset_answers(int offset_answers) {
        this.offset_answers = offset_answers;
    }

    public int getOffset_questions() {
        return offset_questions;
    }

    public void setOffset_questions(int offset_questions) {
        this.offset_questions = offset_questions;
    }

    public void setQuestionStatus(String questionStatus) {
        this.questionStatus = questionStatus;
    }

    
	/**
	 * Does nothing until showThumsUpPopUp has created a popup. After that it restores the toolbar
	 * icon image and closes the popup.
	 */
	public void cancelPopUp() {
        if (customPopup != null) {
        	if (thumbsUpIcon != null) {
        	    ((ImageView) thumbsUpIcon).setImageResource(R.drawable.ic_sentiment_satisfied_black_24dp);
        	}
        	customPopup.closePopupaskAnswer();
        }
    }

    /**
     * Order matters here: movingView must be found before setMovingViewWidth sizes it.
     * setMyQandAClick runs last because it needs context for the toolbar lookup.
     */
    public MyQandAUtils(Context context, AQuery aQuery,Dialog dialog,RelativeLayout outerLayoutParent) {
         this.outerLayout=outerLayoutParent;
        this.context = context;
        this.aQuery = aQuery;
        fromLeft = 0;
        ToLeft = 0;
        this.movingView = aQuery.id(R.id.movingviewid).getView();
        setMovingViewWidth();
        // The preference flag is one-shot. When set, the screen opens on My Answers and the flag
        // is cleared, so the next construction defaults to My Questions.
        if (SharedPrefUtils.getOpenQuestionTabstatus()) {
            this.questionStatus = "myAnswer";
            SharedPrefUtils.putOpenQuestionTabstatus(false);
        } else {
            this.questionStatus = "myQuestion";
        }
        
        setMyQandAClick();
    }

    /**
     * Makes the underline one third of the width, one part per tab. A BottomTabParentActivity uses
     * the display width. Any other context is cast to AskandAnswerActivity for its width field, so
     * another context type throws ClassCastException. Example: a 1080 px display gives a 360 px
     * bar.
     */
    public void setMovingViewWidth() {
        // Copies the current params so the other attributes are kept while only the width is
        // replaced.
        layoutParams = new LinearLayout.LayoutParams(movingView.getLayoutParams());

        if (context instanceof BottomTabParentActivity) {
            int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.width = (width)/3;
        } else {
            layoutParams.width = ((AskandAnswerActivity) context).width/3;
        }
        movingView.setLayoutParams(layoutParams);
        movingView.requestLayout();
        movingView.invalidate();
    }

    /**
     * Slides the bar from the last recorded x to the left edge of view over 300 ms. setFillAfter
     * keeps the bar drawn at the end point once the animation stops.
     */
    public void moveLineView(final View view) {

        ToLeft = view.getLeft();
        
       
        TranslateAnimation translateAnimation = new TranslateAnimation(fromLeft, ToLeft, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        movingView.startAnimation(translateAnimation);
        // fromLeft is updated as soon as the animation starts, not when it ends, so a quick second
        // tap slides from the first tap's target.
        fromLeft = view.getLeft();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }

            // Once the slide ends, writes the target x into a fresh copy of the bar's layout
            // params and lays the bar out again.
            public void onAnimationEnd(Animation animation) {
                layoutParams = new LinearLayout.LayoutParams(movingView.getLayoutParams());
                layoutParams.rightMargin = ToLeft;
                movingView.setLayoutParams(layoutParams);
                movingView.requestLayout();
                movingView.invalidate();
            }
        });
    }
    
    /**
     * Each tab handler logs analytics, slides the underline, resets both offsets, marks the next
     * reply as the first page and requests offset 0 for its status.
     */
    public void setMyQandAClick() {
        aQuery.id(R.id.myquestions).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackMyQuesAnsScreen("my_question");
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_MY_QNA, 
                                GAConstants.ACTION_ANA_SECONDARY_HEADER, GAConstants.LABEL_ANA_MY_QUESTIONS), context);
                moveLineView(v);
                // Raising the static flag before the request makes the next reply replace the
                // adapter rather than append to data left from the previous tab.
                CommonConstants.IS_MY_QA_FIRST_CALL = true;
                offset_questions = -10;
                offset_answers = -10;
                questionStatus = "myQuestion";
                offset_questions = offset_questions + 10;
                getQuestionApiResponse(false, offset_questions);
            }

            
        });

        aQuery.id(R.id.myanswers).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackMyQuesAnsScreen("my_answer");
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_MY_QNA, 
                                GAConstants.ACTION_ANA_SECONDARY_HEADER, GAConstants.LABEL_ANA_MY_ANSWERS), context);
                moveLineView(v);
                CommonConstants.IS_MY_QA_FIRST_CALL = true;
                offset_questions = -10;
                offset_answers = -10;
                offset_answers = offset_answers + 10;
                questionStatus = "myAnswer";
                getQuestionApiResponse(false, offset_answers);

            }
        });
        
        aQuery.id(R.id.myfollowup).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackMyQuesAnsScreen("my_follow_up");
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_MY_QNA, 
                                               GAConstants.ACTION_ANA_SECONDARY_HEADER, GAConstants.LABEL_ANA_MY_FOLLOWUP), context);
                moveLineView(v);
                CommonConstants.IS_MY_QA_FIRST_CALL = true;
                offset_questions = -10;
                offset_answers = -10;
                // My Follow-ups shares offset_answers with My Answers; offset_questions is used
                // only by My Questions.
                offset_answers = offset_answers + 10;
                questionStatus = "myFollowup";
                getQuestionApiResponse(false, offset_answers);

            }
        });

        ((Activity) context).findViewById(R.id.toolbarActionIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_MY_QNA, 
                                             GAConstants.ACTION_ANA_TOP_HEADER, GAConstants.LABEL_ANA_THUMBSUP), context);
                 // The view is stored so cancelPopUp can reset its image. It is disabled until the
                 // request ends, so repeated taps cannot send overlapping requests.
                 thumbsUpIcon = v;
                 v.setEnabled(false);
                async_post(v);
            }
        });

        
    }
    
    private void trackMyQuesAnsScreen(String trackingScreen) {
          InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().
                  getPageViewTrackingInstance(trackingScreen));
          
    }

    /**
     * Sends the user id to the thumbs-up endpoint through AQuery and shows the returned byExpert
     * and byUser values in a popup. v is re-enabled in both the offline branch and the callback.
     * When json is null the icon is re-enabled but nothing is shown.
     */
    public void async_post(View v) {
            String URL = "https://www.school-portal.example/askanswerapi/v1/getUserThumbsUp";

            if (NetworkUtils.isConnected(this.context)) {

                Map<String, String> requestMap = new HashMap<String, String>();
                requestMap.put(CommonConstants.USER_ID, AnAUtils.getUserId());

                final View v1 = v;
                aQuery.ajax(URL, requestMap, JSONObject.class,
                        new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json,
                                    AjaxStatus status) {

                                // Re-enabling comes first so the icon works again whatever the
                                // reply holds.
                                v1.setEnabled(true);
                                String ByExpert;
                                String Byuser;

                                if (json != null) {
                                    try {
                                        // Both keys must be present. getString throws
                                        // JSONException for a missing key, which leads to the
                                        // error toast and no popup.
                                        ByExpert = json
                                                .getString("byExpert");
                                        Byuser = json
                                                .getString("byUser");
                                        showThumsUpPopUp(v1,ByExpert, Byuser);
                                    } catch (JSONException ex) {
                                        CommonUtils.showToast(context,
                                                "Sorry! Something went wrong. Please try again later.");
                                        ex.printStackTrace();
                                    }
                                }
                            }

                        });

            } else {
                CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
                v.setEnabled(true);
            }
        }
    
    /**
     * Builds a new Popup on each call and stores it in customPopup, so cancelPopUp only reaches
     * the latest one. The rows are added members first, then experts. The popup is shown only if
     * isPopUpmenuNotBlank, anchored to v, which must be an ImageView.
     */
    public void showThumsUpPopUp(View v, String ByExpert, String Byuser) {
		
    	customPopup = new Popup(context);
    	customPopup.clearAllMopupMenuItem();
    	customPopup.closePopup();
    	
    	PopupItem pi1 = new PopupItem(0, "By Members", Byuser, this.context.getClass());
    	customPopup.addItemAskAnswer(pi1);
        
    	PopupItem pi2 = new PopupItem(0, "By Experts", ByExpert, this.context.getClass());
        customPopup.addItemAskAnswer(pi2);
        
        if (customPopup.isPopUpmenuNotBlank()) {
            ImageView actionButton = (ImageView) v;
            actionButton.setImageResource(R.drawable.ic_sentiment_satisfied_black_24dp);
            customPopup.showaskAnswer(v, actionButton, null, outerLayout);
        }
		
	}

    /**
     * Requests one page of 10 items at offset for the current questionStatus. The parser is built
     * for the same status, so the reply matches the list method that onAPIResponse picks.
     */
    public void getQuestionApiResponse(boolean isOnScrollCalled, int offset) {
        if (NetworkUtils.isConnected(this.context.getApplicationContext())) {
            AskAnswerManager askAnswerManager = new AskAnswerManager(
                    new AskAnswerParser(this.questionStatus), this);
            Bundle arguments = new Bundle();
            arguments.putString("questionStatus", String
                    .valueOf(this.questionStatus));
            arguments.putString("limit", String
                    .valueOf(10));
            arguments.putString("offset", String.valueOf(offset));
            askAnswerManager.muQuestionAnswerData(
                    "MY_QUESTION_ANSWER_TAG", arguments);
        } else if (!isOnScrollCalled) {
            ListView adapter_view = aQuery.id(R.id.expertanswerlist).getListView();
            adapter_view.setAdapter(null);
            CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
           
        }
        
        
    }
    
    @Override
    public void cancelListData() {
    	
    }
    
    /**
     * Handles a My Questions reply. A null reply ends the load-more spinner; on a tab's first call
     * it also shows the empty state, and on later pages it only stops.
     */
    public void setList(AskandAnswerInitData mAskandAnswerInitData) {

        AnAUtils.setViewVisibility(aQuery, CommonConstants.ID_MY_QA);
        aQuery.id(R.id.progressBar).getProgressBar().setVisibility(View.GONE);
        
        ListView adapter_view = aQuery.id(R.id.expertanswerlist).getListView();
        
            if (mAskandAnswerInitData == null) {
                ((LoadMoreListView) adapter_view).onLoadMoreComplete();

                if (CommonConstants.IS_MY_QA_FIRST_CALL) {
                    CommonConstants.IS_MY_QA_FIRST_CALL = false;
                    setNoDataView("myQuestion", adapter_view);
                } 
                return;
            }

            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_MY_QUESTIONS, 
                                             GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_QUESTION), context);
            // Sorts only the incoming page by its elements' natural order. Appended pages keep
            // arrival order and are not re-sorted as a whole.
            Collections.sort(mAskandAnswerInitData.getQuestionList());
            CommonUtils.setAdapterView(aQuery);
            if(CommonConstants.IS_MY_QA_FIRST_CALL) {
                CommonConstants.IS_MY_QA_FIRST_CALL = false;
                askandAnswerInitData = mAskandAnswerInitData;
                // parseInt throws NumberFormatException unless the total is a plain integer
                // string.
                totalQuestions = Integer.parseInt(askandAnswerInitData.getTOTALQUESTIONS());
                adapter_view.setAdapter(new MyQuestionsListAdapter(context, R.layout.askandanswer_rowitem, mAskandAnswerInitData, adapter_view));
            } else {
                // The adapter reads askandAnswerInitData, so after these merges, notifying the
                // ArrayAdapter unwrapped from the list's HeaderViewListAdapter shows the new rows.
                // In putAll, a user key already present is overwritten by the newer page.
                askandAnswerInitData.getQuestionList().addAll(mAskandAnswerInitData.getQuestionList());
                askandAnswerInitData.getUsersMap().putAll(mAskandAnswerInitData.getUsersMap());
                ((ArrayAdapter) ((HeaderViewListAdapter) adapter_view.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
            ((LoadMoreListView) adapter_view).onLoadMoreComplete();
        
    }
    
    /**
     * Same flow as setList for the My Follow-ups tab, with its own empty state. It also builds a
     * MyQuestionsListAdapter.
     */
    public void setFollowUpList(AskandAnswerInitData mAskandAnswerInitData) {

        AnAUtils.setViewVisibility(aQuery, CommonConstants.ID_MY_QA);
        ListView adapter_view = aQuery.id(R.id.expertanswerlist).getListView();
        aQuery.id(R.id.progressBar).getProgressBar().setVisibility(View.GONE);
        
            if (mAskandAnswerInitData == null) {
                ((LoadMoreListView) adapter_view).onLoadMoreComplete();

                if (CommonConstants.IS_MY_QA_FIRST_CALL) {
                    CommonConstants.IS_MY_QA_FIRST_CALL = false;
                    setNoDataView("myFollowup", adapter_view);
                } 
                return;
            }

            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_MY_QUESTIONS, 
                                             GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_QUESTION), context);
            Collections.sort(mAskandAnswerInitData.getQuestionList());
            CommonUtils.setAdapterView(aQuery);
            if(CommonConstants.IS_MY_QA_FIRST_CALL) {
                CommonConstants.IS_MY_QA_FIRST_CALL = false;
                askandAnswerInitData = mAskandAnswerInitData;
                totalQuestions = Integer.parseInt(askandAnswerInitData.getTOTALQUESTIONS());
                adapter_view.setAdapter(new MyQuestionsListAdapter(context, R.layout.askandanswer_rowitem, mAskandAnswerInitData, adapter_view));
            } else {
                askandAnswerInitData.getQuestionList().addAll(mAskandAnswerInitData.getQuestionList());
                askandAnswerInitData.getUsersMap().putAll(mAskandAnswerInitData.getUsersMap());
                ((ArrayAdapter) ((HeaderViewListAdapter) adapter_view.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
            ((LoadMoreListView) adapter_view).onLoadMoreComplete();
        
    }
    
 
    /**
     * Hides the list and shows the empty state for the given status. "myFollowup" hides the
     * generic text and button and shows its own view. Any value other than "myQuestion" or
     * "myFollowup" gets the answer wording. The button listeners capture isQuestion for
     * aksButtonClick.
     */
    public void setNoDataView(final String isQuestion,ListView adapter_view) {
    	adapter_view.setVisibility(View.GONE);
    	if(isQuestion.equalsIgnoreCase("myQuestion")) {
            aQuery.id(R.id.answerTextViewId).text("You haven't asked a question yet!");
            aQuery.id(R.id.askButtonId).text("Ask a question");
            aQuery.id(R.id.answerTextViewId).visible();
            aQuery.id(R.id.askButtonId).visible();
            aQuery.id(R.id.askButtonId).clicked(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                     aksButtonClick(isQuestion);
                }
            });
        }
    	else if(isQuestion.equalsIgnoreCase("myFollowup")) {
    	    aQuery.id(R.id.answerTextViewId).gone();
            aQuery.id(R.id.askButtonId).gone();
            aQuery.id(R.id.MyFollowUpText).visible();
    	}
        else {
            aQuery.id(R.id.answerTextViewId).text("You haven't answered any question yet!");
            aQuery.id(R.id.askButtonId).text("Answer a question now");
            aQuery.id(R.id.answerTextViewId).visible();
            aQuery.id(R.id.askButtonId).visible();
            aQuery.id(R.id.askButtonId).clicked(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                     aksButtonClick(isQuestion);
                }
            });
        }
    	
    }
        

        
		    /**
		     * Only "myQuestion" acts here: it opens AskQuestionActivity with an "ask_question"
		     * bundle entry, passing 2 to openActivity.
		     */
		    public void aksButtonClick(String isQuestion) {
		        if (isQuestion.equalsIgnoreCase("myQuestion")){
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("ask_question", "ask_question");
		            CommonUtils.openActivity(this.context, null, AskQuestionActivity.class, false, bundle, 2);
		        } else{
		            
		            if(context instanceof BottomTabParentActivity)	{
		            }
		        }
		    }
        
   
        /**
         * Handles My Answers replies and any other status that onAPIResponse does not match. It
         * moves the underline to the My Answers tab on every reply, appended pages included. It
         * uses MyAnswersListAdapter; otherwise it follows setList.
         */
        @Override
        public void setanswerList(AskandAnswerInitData mAskandAnswerInitData) {

        	moveLineView(aQuery.id(R.id.myanswers).getView());
        	
                AnAUtils.setViewVisibility(aQuery, CommonConstants.ID_MY_QA);
                aQuery.id(R.id.progressBar).getProgressBar().setVisibility(View.GONE);
                ListView adapter_view = aQuery.id(R.id.expertanswerlist).getListView();
            
                
                    if (mAskandAnswerInitData == null) {
                        ((LoadMoreListView) adapter_view).onLoadMoreComplete();                        
                        if (CommonConstants.IS_MY_QA_FIRST_CALL) {  
                            CommonConstants.IS_MY_QA_FIRST_CALL = false;
                            setNoDataView("myAnswer", adapter_view);
                        } 
                        return;
                    }

                    Collections.sort(mAskandAnswerInitData.getQuestionList());
                    CommonUtils.setAdapterView(aQuery);

                    AnalyticsHelper
                    .trackGAEvent(new GAAnalytics(), new GAEvent(
                            GAConstants.CATEGORY_ANA_MY_ANSWERS, GAConstants.ACTION_ANA_FEED,
                            GAConstants.LABEL_ANA_QUESTION), context);
    
                    if (CommonConstants.IS_MY_QA_FIRST_CALL) {
                        CommonConstants.IS_MY_QA_FIRST_CALL = false;
                        totalQuestions = Integer.parseInt(mAskandAnswerInitData.getTOTALQUESTIONS());
                        askandAnswerInitData = mAskandAnswerInitData;
                        adapter_view.setAdapter(new MyAnswersListAdapter(context, R.layout.askandanswer_rowitem, mAskandAnswerInitData, adapter_view));
                    } else {
                    	askandAnswerInitData.getQuestionList().addAll(mAskandAnswerInitData.getQuestionList());
                    	askandAnswerInitData.getUsersMap().putAll(mAskandAnswerInitData.getUsersMap());
                    	((ArrayAdapter) ((HeaderViewListAdapter) adapter_view.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();                        
                    }
                    ((LoadMoreListView) adapter_view).onLoadMoreComplete();                
        }
        
  
      
        /**
         * Routes on questionStatus as it is when the reply arrives, not when the request was sent.
         * If the tab changes while a request is pending, the old reply goes to the new tab's
         * handler. response must be an AskandAnswerInitData or null.
         */
        public void onAPIResponse(AppData response, String tag) {
        	
        	// The comparisons use the same literals that this class assigns to questionStatus.
        	if(questionStatus == "myQuestion") {
        		setList((AskandAnswerInitData) response);
        		
        	}
        	else if(questionStatus == "myFollowup") {
                setFollowUpList((AskandAnswerInitData) response);
                
            }
        	else {
        		setanswerList((AskandAnswerInitData) response);
        	}

        }

        /**
         * Hides the progress bar, ends load-more and shows the server text. IS_MY_QA_FIRST_CALL is
         * left as it was, so the next successful reply after a failed first page still replaces
         * the adapter.
         */
        public void onInternalServerError(String response, String input) {
            aQuery.id(R.id.progressBar).getProgressBar().setVisibility(View.GONE);
            AnAUtils.listLoadMoreComplete(aQuery.id(R.id.expertanswerlist).getListView());
            Toast.makeText(context, response, Toast.LENGTH_LONG).show();
        }

        /**
         * Same recovery as onInternalServerError, but the toast shows the exception's text.
         */
        public void onAPIParsingException(JSONException exception, String input) {
            aQuery.id(R.id.progressBar).getProgressBar().setVisibility(View.GONE);
            AnAUtils.listLoadMoreComplete(aQuery.id(R.id.expertanswerlist).getListView());
            Toast.makeText(context, exception.toString(), Toast.LENGTH_LONG)
                    .show();
        } 

}
