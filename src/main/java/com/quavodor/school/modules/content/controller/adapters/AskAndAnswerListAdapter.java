/*
 * Lists asked questions in a RecyclerView. Each row shows the asker, the question text or its
 * first image, an answer button, and a like count with a thumbs-up button. onBindViewHolder fills
 * a row from a PopularQuesUserFilterData item and wires click listeners that open the question
 * screen, the answer form or the asker's profile. A like click sends a request through
 * DashboardManager, whose parser carries the row position and holder. The shared
 * onAPIResponseListener then updates that holder and writes the new count and liked-by list back
 * into the item. mPendingThumbsUpHolders tracks rows with a request in flight so an error callback
 * can reset them.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.dashboard.model.data.DashboardThumbsUpData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AskAndAnswerListAdapter extends RecyclerView.Adapter<AskAndAnswerListAdapter.PopularQuesViewHolder>{

    /**
     * The constructor stores the caller's list itself, not a copy, so the like updates made here
     * change the caller's items too.
     */
    private List<PopularQuesUserFilterData> mQuesList = new ArrayList<>();
    /**
     * Used for resources, analytics and navigation; it is cast to Activity for the error toast and
     * to BaseActivity for the answer form, so it must be a BaseActivity.
     */
    private Context mContext;
    /**
     * Set as the tag of viewAnsTv in the no-answer and expert cases; openAddAnswer opens the
     * answer form only when it finds this tag.
     */
    private static final String TAG_ADD_ANS = "Add Ans";

    /**
     * Caches the row's views; the tag on thumbsUpBtn holds the like flag that the next click will
     * send.
     */
    public class PopularQuesViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final NetworkImageView quesIv;
        public final TextView userInfo;
        public final TextView questionTv;
        public final TextView viewAnsTv;
        public final CircleImageView userImageIv;
        private final TextView noOfAnsTv;
        public final TextView noOfTotalLikes;
        private final View pipeV;
        private final ImageButton thumbsUpBtn;
        private final ProgressBar progressBarThumbsUpIcon;

        public PopularQuesViewHolder(View view) {
            super(view);
            mView =  view;
            userImageIv = (CircleImageView)  view.findViewById(R.id.userImageIv);
            userInfo = (TextView)  view.findViewById(R.id.userInfo);
            noOfAnsTv = (TextView)  view.findViewById(R.id.noOfAnsTv);
            questionTv = (TextView)  view.findViewById(R.id.questionTv);
            noOfTotalLikes = (TextView)  view.findViewById(R.id.noOfTotalLikesTv);
            viewAnsTv = (TextView)  view.findViewById(R.id.viewAnsTv);
            quesIv = (NetworkImageView) view.findViewById(R.id.quesIv);
            pipeV = view.findViewById(R.id.pipeV);
            thumbsUpBtn = (ImageButton) view.findViewById(R.id.thumbsUpBtn);
            progressBarThumbsUpIcon = (ProgressBar) view.findViewById(R.id.progressBarThumbsUpIcon);
        }
    }


    public AskAndAnswerListAdapter(Context context, List<PopularQuesUserFilterData> quesList) {
        mQuesList = quesList;
        mContext = context;
    }

    @Override
    public PopularQuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.material_ask_and_answer_list_item,
                parent, false);
        return new PopularQuesViewHolder(view);
    }

    /**
     * Each branch below sets the label of viewAnsTv and the visibility of pipeV and noOfAnsTv
     * afresh, because holders are reused for other items; handleThumbsUpIcon restores the like
     * state from the item's liked-by list.
     */
    @Override
    public void onBindViewHolder(PopularQuesViewHolder holder, int position) {
        int noOfAns;
        int quesSize = mQuesList.size();
        PopularQuesUserFilterData quesUser = mQuesList.get(position);
        final String quesId = quesUser.getQuestionId();
        final String userId = quesUser.getUserId();

        Utils.fetchImageFromNetwork(quesUser.getUserImage(),holder.userImageIv);

        processQuesHtmlAndSetQuesHtml(quesUser.getQuestionHtml(), holder);
        holder.noOfTotalLikes.setText(quesUser.getNoOfThumbsUp());
        handleThumbsUpIcon(quesUser, holder);
        String askedBy = ((quesUser.getUserFullName())+" asked in "+((quesUser.getQuestionSubjectName())));
        String schoolName = (quesUser.getUserSchoolName());
        // A school name that is null, blank or the literal text "null" is left out, so only the
        // "asked in" line shows.
        if(schoolName != null && !schoolName.trim().equals("") && !schoolName.trim().equalsIgnoreCase("null")) {
            holder.userInfo.setText(askedBy+"\n"+quesUser.getUserSchoolName());
        } else {
            holder.userInfo.setText(askedBy);
        }
        noOfAns = quesUser.getAnswerCount();

        // With zero answers the button invites an answer and its click opens the answer form.
        if (noOfAns == 0) {
            holder.viewAnsTv.setText("ADD ANSWER");
            holder.pipeV.setVisibility(View.GONE);
            holder.noOfAnsTv.setVisibility(View.GONE);
            holder.viewAnsTv.setTag(TAG_ADD_ANS);
            holder.viewAnsTv.setOnClickListener(openAddAnswer(quesId));
        } else {
            // An expert flag of 1 on either field shows the expert label and hides the count;
            // otherwise the count shows with a singular or plural label, so 1 gives ANSWER and 3
            // gives ANSWERS.
            if( (quesUser.getIsExpert() == 1)
                    || (quesUser.getHasExpertUp() == 1)) {
                holder.viewAnsTv.setText("EXPERT ANSWER");
                holder.pipeV.setVisibility(View.GONE);
                holder.noOfAnsTv.setVisibility(View.GONE);
                holder.viewAnsTv.setTag(TAG_ADD_ANS);
                holder.viewAnsTv.setOnClickListener(
                        handleClickOnQues(quesUser, holder));
            } else {
                holder.noOfAnsTv.setText(String.valueOf(noOfAns));
                holder.pipeV.setVisibility(View.VISIBLE);
                holder.noOfAnsTv.setVisibility(View.VISIBLE);
                if (noOfAns == 1) {
                    holder.viewAnsTv.setText("ANSWER");
                } else {
                    holder.viewAnsTv.setText("ANSWERS");
                }
                holder.viewAnsTv.setOnClickListener(
                        handleClickOnQues(quesUser, holder));

            }
        }
        holder.userImageIv.setOnClickListener(openUserProfile(userId));

        // The position captured here is later used to read the question id and, through the
        // parser, to find the item to update.
        holder.thumbsUpBtn.setOnClickListener(handleThumbsUpClick(position,holder));
        holder.questionTv.setOnClickListener(handleClickOnQues(quesUser, holder));
        holder.quesIv.setOnClickListener(handleClickOnQues(quesUser, holder));

    }

    /**
     * Picks the analytics event from the label currently on viewAnsTv, so the labels set in
     * onBindViewHolder also select the event. Whatever the label, the tap then opens
     * QuestionScreenActivity for the question id, so tapping the text of an unanswered question
     * logs the Add Answer event and still opens the question screen.
     */
    private View.OnClickListener handleClickOnQues(final PopularQuesUserFilterData quesUserFilterData, final PopularQuesViewHolder popularQuesViewHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popularQuesViewHolder.viewAnsTv.getText().equals("ADD ANSWER")) {
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                            new GAEvent("Subject Screen","Add Answer","Ask And Answer"), mContext);
                } else if(popularQuesViewHolder.viewAnsTv.getText().equals("EXPERT ANSWER")) {
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                            new GAEvent("L3","Popular Questions","Expert Answer Button"), mContext);
                } else {
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                            new GAEvent("L3","Popular Questions","Question Tap"), mContext);
                }
                CommonUtils.openActivity(mContext, quesUserFilterData.getQuestionId(), QuestionScreenActivity.class, false,null,1);
            }
        };
    }

    /**
     * The tag read here was set by handleThumbsUpIcon during binding: 1 when the current user has
     * not liked the question and 0 when they have. That value is sent as the request flag and
     * handed to the parser. The holder joins the pending list before the request goes out so that
     * error callbacks can find it.
     */
    private View.OnClickListener handleThumbsUpClick(final int posQues, final PopularQuesViewHolder popularQuesViewHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                        new GAEvent("Subject Screen","Like","Ask And Answer"), mContext);
                final int thumbsUpFlag =(int) popularQuesViewHolder.thumbsUpBtn.getTag();
                popularQuesViewHolder.progressBarThumbsUpIcon.setVisibility(View.VISIBLE);
                mPendingThumbsUpHolders.add(popularQuesViewHolder);
                // The button stays unclickable until the reply or the failure makes it clickable
                // again; it is set before the request, whose failure can come back at once.
                popularQuesViewHolder.thumbsUpBtn.setClickable(false);
                DashboardManager thumbsApiForLikeDislike = new DashboardManager(new DashboardParser(posQues, popularQuesViewHolder, thumbsUpFlag), onAPIResponseListener);
                // mQuesList is read at click time, so the question id comes from whatever list
                // updatePopQuesDataList last set.
                thumbsApiForLikeDislike.getLikedUnlikedApiResponse(thumbsUpFlag,
                        mQuesList.get(posQues).getQuestionId());
            }
        };
    }

    /**
     * Holders whose like request has not finished; a reply removes its own holder, while an error
     * clears the whole list because the error callbacks carry no holder.
     */
    private final List<PopularQuesViewHolder> mPendingThumbsUpHolders = new ArrayList<>();

    private OnAPIResponseListener onAPIResponseListener =
            new OnAPIResponseListener() {
                @Override
                public void onAPIResponse(AppData appData, String LOG_TAG) {
                    // A null result changes nothing, so the holder stays pending, with its spinner
                    // shown and its button unclickable, until an error callback clears the list.
                    if (appData != null) {
                        DashboardThumbsUpData thumbsUpData = (DashboardThumbsUpData) appData.getData();
                        PopularQuesViewHolder popularQuesViewHolder = thumbsUpData.getAskAnsPopularQuesViewHolder();
                        mPendingThumbsUpHolders.remove(popularQuesViewHolder);
                        popularQuesViewHolder.progressBarThumbsUpIcon.setVisibility(View.INVISIBLE);
                        // Success needs both the succeeded flag and a message of exactly
                        // "Success"; any other reply re-enables the button and shows a toast,
                        // posted to the UI thread through the context cast to Activity.
                        if (appData.isSucceeded() && thumbsUpData.getMsg().equals("Success")) {
                            int likeDislikedFlag = thumbsUpData.getLikeDislikedFlag();
                            int quesPos = thumbsUpData.getQuesPos();
                            handleThumbsUpIconViewAfterClick(popularQuesViewHolder, likeDislikedFlag,quesPos);
                        } else {
                            popularQuesViewHolder.thumbsUpBtn.setClickable(true);
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "Server is not responding. Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });


                        }
                    }

                }

                @Override
                public void onInternalServerError(String message, String LOG_TAG) {
                    hideProgressBar();
                }

                @Override
                public void onAPIParsingException(JSONException e, String LOG_TAG) {
                    hideProgressBar();
                }

                // With no holder to go on, every pending row is reset: its spinner is hidden and
                // its button is clickable again.
                private void hideProgressBar() {
                    for (PopularQuesViewHolder holder : mPendingThumbsUpHolders) {
                        holder.progressBarThumbsUpIcon.setVisibility(View.INVISIBLE);
                        holder.thumbsUpBtn.setClickable(true);
                    }
                    mPendingThumbsUpHolders.clear();
                }
            };

    /**
     * Applies a confirmed like or unlike. Flag 0 greys the icon, sets the tag to 1 and lowers the
     * count by one; any other flag turns the icon green, sets the tag to 0 and raises the count by
     * one. A stored count of "5" with flag 1 becomes 6 on screen and in the item. The stored count
     * must parse as an int or Integer.parseInt throws. The current user id is added only when
     * absent and removed only when present.
     */
    private void handleThumbsUpIconViewAfterClick(PopularQuesViewHolder popularQuesViewHolder, int likeDislikedFlag,int quesPos) {
        int noOfLikes = Integer.parseInt(mQuesList.get(quesPos).getNoOfThumbsUp());
        List<String> likedByUserIdsArr = mQuesList.get(quesPos).getLikedByUserIdsList();

        //unlike
        if(likeDislikedFlag == 0){
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_grey_700_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(1);

            popularQuesViewHolder.noOfTotalLikes.setText(String.valueOf(noOfLikes-1));
            mQuesList.get(quesPos).setNoOfThumbsUp(String.valueOf(noOfLikes-1));

            if(likedByUserIdsArr.contains(CommonUtils.getUserId())){
                likedByUserIdsArr.remove(CommonUtils.getUserId());
            }
        }
        //like
        else {
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_green_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(0);

            popularQuesViewHolder.noOfTotalLikes.setText(String.valueOf(noOfLikes+1));
            mQuesList.get(quesPos).setNoOfThumbsUp(String.valueOf(noOfLikes+1));

            if(!likedByUserIdsArr.contains(CommonUtils.getUserId())){
                likedByUserIdsArr.add(CommonUtils.getUserId());
            }
        }
        mQuesList.get(quesPos).setLikedByUserIdsList(likedByUserIdsArr);
        // Re-enables the button that handleThumbsUpClick disabled before sending the request.
        popularQuesViewHolder.thumbsUpBtn.setClickable(true);
    }

    private View.OnClickListener openUserProfile(final String userId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id must be a numeric string, since Integer.parseInt parses it.
                ProfileUtils.goToOtherUsersProfile(mContext,Integer.parseInt(userId));
            }
        };
    }


    private View.OnClickListener openAddAnswer(final String quesId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing tag does nothing, and only TAG_ADD_ANS opens the form; the bundle
                // carries the marker "Add Answer" under questionId and the real question id under
                // questionId_addanswer.
                String tag = (String) view.getTag();
                if (tag == null) {
                    return;
                }
                if(tag.equals(TAG_ADD_ANS)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("questionId", "Add Answer");
                    bundle.putString("questionId_addanswer", quesId);
                    ((BaseActivity)mContext).openActivity(AskQuestionActivity.class,bundle);
                }
            }
        };
    }

    /**
     * Hides the image view first so a reused holder never keeps a previous question's picture;
     * quesHtml must not be null. With an img tag, only the text before the first tag is shown, and
     * only when that text contains no src=". The first source returned by
     * CommonUtils.parseImageTag is loaded into quesIv. For example, "Find x" followed by an img
     * tag shows "Find x" above that image.
     */
    private void processQuesHtmlAndSetQuesHtml(String quesHtml, PopularQuesViewHolder popularQuesViewHolder) {
        popularQuesViewHolder.quesIv.setVisibility(View.GONE);
        if(quesHtml.contains("<img")) {
            String htmlList[] = quesHtml.split("<img");
            if(!htmlList[0].contains("src=\"")) {
                String quesHTML = CommonUtils.removeHTMLTags(htmlList[0]);
                String trimmedQues = quesHTML.trim();
                popularQuesViewHolder.questionTv.setText(Html.fromHtml(trimmedQues));
            } else {
                popularQuesViewHolder.questionTv.setText("");
            }
            ArrayList<String> imgSrcList = CommonUtils.parseImageTag(quesHtml);
            if(imgSrcList.size() > 0) {
                popularQuesViewHolder.quesIv.setVisibility(View.VISIBLE);
                popularQuesViewHolder.quesIv.setImageUrl(
                        imgSrcList.get(0),QuavodorApplication.getInstance().getImageLoader());
            }
        } else {
            // Without an image, the whole string is shown as Spanned text once
            // CommonUtils.removeHTMLTags has processed it.
            String quesHTML = CommonUtils.removeHTMLTags(quesHtml);
            Spanned spannedQuesStr = Html.fromHtml(quesHTML, null, null);
            popularQuesViewHolder.questionTv.setText(spannedQuesStr);
            popularQuesViewHolder.quesIv.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the like state for the current user. When the user's id is in the item's liked-by list,
     * the icon and count text turn green and the tag is set to 0. Otherwise, including a null or
     * empty list, they turn grey and the tag is set to 1. The tag is the flag the next like click
     * sends.
     */
    private void handleThumbsUpIcon(PopularQuesUserFilterData quesUser, PopularQuesViewHolder popularQuesViewHolder){
        if(quesUser.getLikedByUserIdsList() != null && quesUser.getLikedByUserIdsList().size() > 0 && quesUser.getLikedByUserIdsList().contains(CommonUtils.getUserId())){
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_green_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(0);
            popularQuesViewHolder.noOfTotalLikes.setTextColor(mContext.getResources().getColor(R.color.green));
        } else{
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_grey_700_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(1);
            popularQuesViewHolder.noOfTotalLikes.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
    }

    /**
     * Only swaps the list reference and notifies nothing, so the caller must notify the adapter
     * for the rows to change; positions captured by earlier binds then index into this new list.
     */
    public void updatePopQuesDataList(List<PopularQuesUserFilterData> popQuesDataList) {
        mQuesList = popQuesDataList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mQuesList == null ? 0 : mQuesList.size();
    }
}
