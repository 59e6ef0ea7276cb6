/*
 * Binds one feed card into the pages of a pager row. setView picks the page's message and fills
 * the acting-user header. It then shows one of four layouts: a load-more page, a badge card, an
 * Ncert textbook card, or an ask-and-answer question with its first answer. Question and answer
 * HTML get their images from the static hashMapImages cache, or from an ImageGetterAsyncTask that
 * renders the text again once the image arrives. Taps open profiles, question screens, the Ncert
 * screen, the add-answer form, the badge popup or the aggregate-users screen. A follow tap calls
 * AskAnswerManager, and onAPIResponse updates the aQuery page that setView or the tap last stored.
 */
package com.quavodor.school.dashboard.feed.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.dashboard.feed.ClickSpanListener;
import com.quavodor.school.dashboard.feed.FeedAdapter;
import com.quavodor.school.dashboard.feed.FeedPagerAdapter;
import com.quavodor.school.dashboard.feed.controller.AggregateUserActivity;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.modules.askandanswer.controller.AskQuestionActivity;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.controller.WebViewActivity;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.askandanswer.utils.ImageTagUtils;
import com.quavodor.school.modules.user.controller.NcertActivity;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * One instance serves one card at one row position. Its fields hold the row's views, the card and
 * the shared FeedData, so the same instance has to be used for every page of that card.
 */
public class CustomFeed implements ClickSpanListener, LikeModel.LikedCallBackHandler, OnAPIResponseListener{
    /**
     * Marker appended to question or answer HTML. It shows a coloured "(more)", and
     * handleAnswerClickView looks for that text before opening the full view.
     */
    private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";
    /**
     * Downloaded images, keyed by absolute image URL and shared by every CustomFeed. Each read and
     * write below locks on the map itself, because writes happen on AsyncTask background threads.
     */
    public static HashMap<String, Drawable> hashMapImages = new HashMap<String, Drawable>();
    private FeedAdapter.ViewHolder viewHolder;
    private View convertView;
    private Context context;
    private int layoutId;
    private Card card;
    private UserDetail answeredUserDetails;
    private FeedData feedData;
    private AQuery listAquery;
    private int cardPosition;
    private LoadMorePageListener loadMorePageListener;
    private FeedPagerAdapter.ShareLayoutListener shareLayoutListener;
    private LayoutInflater layoutInflater;
    private BadgesCallBacks badgesCallBacksHandler;
    HashMap<Integer, Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();
    public FeedPagerAdapter feedPagerAdapter;
    /**
     * Set by setAnswerData and then read straight away by totalAnswersClickListener in
     * setQuestionData, so that order must stay as it is.
     */
    private TextView feedNoofAnswers;
    /**
     * Assigned by setHeaderMetaData when the action line contains "answered"; otherwise it keeps
     * its previous value.
     */
    private Card answercard;
    /**
     * Replaced on each setView call, and read by onAPIResponse to find the follow views to update.
     */
    private AQuery aQuery;
    String stringOrg = "Kindly refer the following link.<br /><a href=\"http://www.brightpath.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.staging.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";

  @Override
    public void likedResponse(String likedCount) {
        // The liked count is not used; the whole pager is refreshed, and only if
        // setFeedPagerAdapter was called first.
        if(feedPagerAdapter != null){
          feedPagerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * viewHolder may be null. Every method that reads a view falls back to looking it up through
     * the page's AQuery in that case.
     */
    public CustomFeed(Context context, FeedData feedData, int layoutId, Card card,
            FeedPagerAdapter.ShareLayoutListener shareLayoutListener, AQuery listAquery, int position, FeedAdapter.ViewHolder viewHolder, View convertView, LoadMorePageListener loadMorePageListener) {
        this.context = context;
        this.feedData = feedData;
        this.layoutInflater = CommonUtils.getLayoutInflater(context);
        this.layoutId = layoutId;
        this.card = card;
        this.listAquery = listAquery;
        this.shareLayoutListener = shareLayoutListener;
        this.cardPosition = position;
        this.viewHolder = viewHolder;
        this.convertView = convertView;
        this.loadMorePageListener = loadMorePageListener;
        // The context must implement BadgesCallBacks, or construction fails with a
        // ClassCastException. openEarnThisPopup relies on this handler.
        this.badgesCallBacksHandler = (BadgesCallBacks) context;
    }

    public void setFeedPagerAdapter(FeedPagerAdapter feedPagerAdapter) {
        this.feedPagerAdapter = feedPagerAdapter;
    }

    /**
     * Binds one page of the card. A non-null messageList overrides the card's own messages, and
     * pagePosition indexes whichever list is used. This also replaces the aQuery field, which
     * onAPIResponse uses; a follow tap points it back at its own page before its reply is handled.
     */
    public void setView(View newView, int pagePosition, List<Message> messageList) {

        aQuery = new AQuery(newView);
        
        EllipsizingTextView answerViewId = (EllipsizingTextView) aQuery.id(
                R.id.answerViewId).getView();
        answerViewId.setMaxLines(2);
        
        EllipsizingTextView questionViewId = (EllipsizingTextView) aQuery.id(
                R.id.questionViewID).getView();
        questionViewId.setMaxLines(4);
        // Marks both views as bound by this page, so an image download started for an earlier
        // card of a recycled row leaves them alone.
        answerViewId.setTag(R.id.answerViewId, this);
        questionViewId.setTag(R.id.questionViewID, this);
        
        Message message = null;
        if(messageList != null){
            message = messageList.get(pagePosition);
        }else{
            message = card.getMessage().get(
                    pagePosition);
        }
        // Returns null when the card has no user ids; in that case the header is left unfilled.
        UserDetail userDetail = setQuestionMetaData(
                aQuery, pagePosition);
        
        setCrossViewClickListener(aQuery);
        // A message tagged 1 is a placeholder page. It shows only the load-more button and hides
        // the question and answer areas.
        if(message.getTag() == 1) {
            addMorePageLayout(message, aQuery);
        }else{
            setQuestionData(aQuery, pagePosition,
                    message, userDetail);
            
            // A highlight adds the achievement strip on top of the normal question layout; it does
            // not replace it.
            if(card.getHighlight() != null){
                setHighlightData(aQuery, pagePosition);
            }

        }
    }
  
    /**
     * Fills the achievement strip from card.getHighlight(). It looks up the user by the
     * highlight's user id, cuts the name to 25 characters, and loads the avatar only when the user
     * has an image.
     */
    public void setHighlightData(AQuery aQuery, int pagePosition){
        String userId = String.valueOf(card.getHighlight().getUserId());
        UserDetail userDetail = feedData.getUserDetailMap().get(userId);
        String school = userDetail.getSchool();

        aQuery.id(R.id.achieviement_card_ll).visible();
        aQuery.id(R.id.tvAchievementSeperater).visible();
        aQuery.id(R.id.tvAchievementActionLine).text(card.getHighlight().getActionLine());

        String name = feedData.getUserDetailMap().get(userId).getName();
        String shortName = CommonUtils.ellipsize(name, 25);
        aQuery.id(R.id.tvAchievementUserName).text(shortName);

        TextView textView = aQuery.id(R.id.tvAchievementUserName).getTextView();

                if(userDetail != null && userDetail.getUserImage() != null){
                    Utils.setUserImage(R.id.imgAchievementUserImage, aQuery, userDetail, pagePosition, context, card, cardPosition);
                }
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The string id is parsed at tap time, so a non-numeric highlight user
                            // id fails only when the name is tapped.
                            int parseInt = Integer.parseInt(userId);
                            ProfileUtils.goToOtherUsersProfile(context, parseInt);
                        }
                    });
  }
    /**
     * Hides the question frame and the answer block so that only the more-pages layout is visible.
     * A tap does nothing if no LoadMorePageListener was given.
     */
    public void addMorePageLayout(Message message, AQuery aQuery){
        aQuery.id(R.id.feed_morelayout).visible();
        aQuery.id(R.id.FrameLayout1).gone();
        aQuery.id(R.id.answerTopLayoutID).gone();
        
        aQuery.id(R.id.feed_load_more_pages_button).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(null != loadMorePageListener){
                    loadMorePageListener.loadMorePages();
                }
            }
        });
    }

    /**
     * The first id in card.getUserIds() is treated as the main actor. That id supplies the header,
     * the school line, the action age and the avatar for this page.
     */
    public UserDetail setQuestionMetaData(AQuery aQuery,
            int pagePosition) {
        List<Integer> userIdList = card.getUserIds();
        if(userIdList == null || userIdList.size() == 0){
            return null; 
        }
        int userId = userIdList.get(0);
        UserDetail userDetail = feedData.getUserDetailMap().get(
                String.valueOf(userId));
        
        setHeaderMetaData(aQuery, card, userDetail);
        
        // User type "6" replaces the school line with a fixed expert label. An empty school hides
        // the line instead.
        if(userDetail.getUserType() != null&& userDetail.getUserType().equals("6")){
            aQuery.id(R.id.questionUserSchoolName).text("Brightpath Expert");
        }else if (userDetail.getSchool().length() == 0) {
            aQuery.id(R.id.questionUserSchoolName).visibility(View.GONE);
        } else {
            aQuery.id(R.id.questionUserSchoolName).text(userDetail.getSchool());
        }

        aQuery.id(R.id.questionActionAge).text(
                CommonUtils.getActionAge(card.getTimestamp()));

                if (userDetail != null && userDetail.getUserImage() != null) {
                    Utils.setUserImage(R.id.questionUserImage, aQuery, userDetail, pagePosition, context, card, cardPosition);
                }
                return userDetail;
    }

    /**
     * Builds a header such as "Name & 2 more answered...". The user name is clickable and opens
     * that profile; the "N more" part is clickable and reaches clickSpan.
     */
    public void setHeaderMetaData(AQuery aQuery, Card card,
            UserDetail userDetail) {
        String userName = userDetail.getName();
        String actionName = "";
        List<Integer> userIds = card.getUserIds();
        int userId = userIds.get(0);
        int endIndex = 0;
        boolean isSingleUser = true;
        // Two or more users give " & (count-1) more ". For example, three ids give " & 2 more ". A
        // single user gives a lone space.
        if (null != userIds && userIds.size() == 2) {
            endIndex = userIds.size() - 1;
            actionName = " & " + (endIndex) + " more ";
            isSingleUser = false;
        }else if(null != userIds && userIds.size() > 2){
            endIndex = userIds.size() - 1;
            actionName = " & " + (endIndex) + " more ";
            isSingleUser = false;
    }else{
            actionName = " ";
        }

        String secActionName = card.getActionLine();

        // Names longer than 44 characters are shortened through CommonUtils.ellipsize, so the name
        // span stays on the header line.
        if (userName.length() > 44) {
            userName = CommonUtils.ellipsize(userName, 44);
        }
        String actionString = userName + actionName + secActionName;
        MLog.e("DEBUG123-", "actionName" + (secActionName));
        MLog.e("DEBUG123-", "actionName" + (secActionName));

        if (secActionName.contains("answered")) {
            answercard = card;
        }
        TextView questionUserName = aQuery.id(R.id.questionUserName)
                .getTextView();
        questionUserName.setText(actionString, TextView.BufferType.SPANNABLE);
        Utils.setColor(questionUserName, actionString, userName, context
                .getResources().getColor(R.color.userNameColor));
       
        questionUserName.setMovementMethod(LinkMovementMethod.getInstance());
        ((Spannable) questionUserName.getText()).setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
                        GAConstants.CATEGORY_FEED,
                        GAConstants.LABEL_FEED_QUESTION_CARD,
                        GAConstants.LABEL_FEED_PROFILE_NAMES), context);
                ProfileUtils.goToOtherUsersProfile(context, userId);
            }
        }, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // A single-user header colours the action line black. An aggregated header colours it with
        // the action colour and colours the count in the user-name colour.
        if (isSingleUser) {

            Utils.setColor(questionUserName, actionString, secActionName,
                    context.getResources().getColor(R.color.black));
            Utils.setColor(
                    questionUserName,
                    actionString,
                    actionName,
                    context.getResources().getColor(R.color.useractioncolor));

        } else {
            Utils.setColor(questionUserName, actionString, secActionName,
                    context.getResources().getColor(R.color.useractioncolor));

            Utils.setColor(questionUserName, actionString, " & ", context
                    .getResources().getColor(R.color.useractioncolor));
            // substring(3, length-1) strips the leading " & " and the trailing space. For " & 2
            // more " this leaves "2 more", which is the text that gets coloured and made
            // clickable.
            Utils.setColor(
                    questionUserName,
                    actionString,
                    actionName.substring(3, actionName.length() - 1),
                    context.getResources().getColor(R.color.userNameColor));
            // Passing this makes the tap on "N more" arrive at clickSpan, which opens the list of
            // aggregated users.
            Utils.setClickSpan(questionUserName, actionString, actionName
                    .substring(3, actionName.length() - 1), context, card,feedData,this);
           
        }
    }

    /**
     * Drops everything from the first dot and looks up a drawable with that name. For example,
     * "badge.png" looks up "badge". Resources.getIdentifier returns 0 when no such drawable
     * exists. A name without a dot throws, because substring gets an end of -1.
     */
    public int getDrawbleId(String textResource) {

        String res = textResource.substring(0, textResource.indexOf("."));
        return context.getResources().getIdentifier(res, "drawable",
                context.getPackageName());
    }

    public String[] getNcertTextBookText(String urlStr, int oType) {
        
        String splitTxt[] = urlStr.split("/");
        String title = splitTxt[6];
        // For oType 3 the fixed "NCERT Solutions" heading replaces the subject segment.
        String level3 = oType == 3 ? "NCERT Solutions" : splitTxt[5];
        String selectedTab = splitTxt[7];
        String pageNo = null;
        String questionNo = null;
        String otherText =  splitTxt[6];
        int indexOfPage = selectedTab.indexOf("page");
        int indexOfQNo = selectedTab.indexOf("qno");
        // The page number runs from just after "page" to the first '-'. In "page12-qno3" that
        // gives "12", and the question number after "qno" gives "3".
        if (indexOfPage != -1) {
            pageNo = selectedTab.substring(indexOfPage + 4,
                    selectedTab.indexOf('-'));
        }
        if (indexOfQNo != -1) {
            questionNo = selectedTab
                    .substring(indexOfQNo + 3, selectedTab.length());
        }
        
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        if (level3 != null) {
            sb.append('\n');
            sb.append('\n');
            sb.append(level3);
        }
        if (pageNo != null) {
            sb.append(" Page");
            sb.append(" " + pageNo);
        }
        if (questionNo != null) {
            sb.append(" Q.No.");
            sb.append(" " + questionNo);
        }
        String str = sb.toString();
        // Runs of dashes become single spaces, so "chapter-one" reads "chapter one" before the
        // first letter is capitalised.
        str = str.replaceAll("(-)+", " ");
        otherText = otherText.replaceAll("(-)+", " ");
        str = Utils.setFirstLetterCapital(str);
        otherText = Utils.setFirstLetterCapital(otherText);
        return new String[]{str,otherText};
        
    }

    /**
     * Returns null for anything but an NcertDetail. Otherwise it returns "N solutions for
     * <title>". A missing, empty or literal "null" count becomes "0 solutions for <title>".
     */
    public String getNcertTextDesc(BaseModel baseModel, String splitTxt[]) {
        String secStr = null;
        if (baseModel instanceof NcertDetail) {
            NcertDetail ncertDetail = (NcertDetail) baseModel;
            String noofSolutions = ncertDetail.getNoOfSolutions();
            secStr = splitTxt[1];


            if (noofSolutions != null && !noofSolutions.equalsIgnoreCase("null") && noofSolutions.length() > 0) {
                secStr = noofSolutions + " solutions for " + splitTxt[1];
            } else {
                secStr = "0 solutions for " + splitTxt[1];
            }
        }

        return secStr;
    }

    /**
     * Fills the question area, the follow and like controls, and the answer block, then records
     * the text, footer and subject colour on the message for the share layout. The three branches
     * are: Ncert group, badge oType 31 with an early return, and ask-and-answer questions.
     */
    public void setQuestionData(AQuery aQuery,
            int pagePosition, Message message, UserDetail userDetail) {
        String ncertTextDesc = "";
        String firstStr = "";


        int cardType = 0;
        int oType = card.getOType();
        int followType = 0;
        // A non-null viewHolder supplies the question TextView; otherwise it is looked up through
        // this page's AQuery.
        TextView questionViewId = viewHolder == null ? aQuery.id(
                R.id.questionViewID).getTextView()
                : viewHolder.questionViewId;
        BaseModel baseModel = null;
        // Ncert cards use cardType 0, which setAnswerData and the answer-count tap treat as "View
        // Solutions". followType is 1 for oType 3 and 2 for the other Ncert types.
        if (Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(oType)) {
            followType = oType == 3 ? 1 : 2;
            cardType = 0;
            String[] splitTxt = getNcertTextBookText(message.getUrl(), oType);
            firstStr = splitTxt[0];

            baseModel = feedData.getNcertDetailMap().get(
                    String.valueOf(message.getQuestionId()));
            ncertTextDesc = getNcertTextDesc(baseModel, splitTxt);
        } else if (oType == 31) {
            // badge card
            setQuestionViewGravity(aQuery, questionViewId, Gravity.CENTER_HORIZONTAL);
            // The badge image is drawn above the centred badge name, using the drawable resolved
            // from the message's image file name.
            questionViewId.setCompoundDrawablesWithIntrinsicBounds(0,getDrawbleId(message.getImage()), 0, 0);
            questionViewId.setText(message.getBadge());
            if(viewHolder == null){
              aQuery.id(R.id.FrameLayout1).visible();
              aQuery.id(R.id.answerTopLayoutID).gone();
            }else{
              viewHolder.FrameLayout1.setVisibility(View.VISIBLE);
              viewHolder.answerTopLayoutID.setVisibility(View.GONE);
            }

            aQuery.id(R.id.followLayout).gone();

            aQuery.id(R.id.feed_noofanswersId).text("Earn this");

            message.setSubjectColorId(R.color.badge_share_color);

            // The message text is cleared, and the footer holds the user's badge description for
            // the share layout before the method returns.
            message.setText(null);

            BadgeModel badgeModel = new BadgeModel();
            ncertTextDesc = badgeModel.getBadgesTextDesp(userDetail);
            message.setSolutions(ncertTextDesc);
            setBadgeCardClickListener(aQuery, oType, baseModel,
                    questionViewId, message);
            MLog.e("DEBUG123-", "show share data::::::::::start");
            showShareData(ncertTextDesc, aQuery, pagePosition, null);
            return;
        } else {
            // Question text and model both come from the question map under the message's question
            // id. The footer lists the user's question or answer count.
            String questionId = message.getQuestionId().toString();
            firstStr = feedData.getMessageDetails().getQuestionMap()
                            .get(questionId).getText();
            baseModel = feedData.getMessageDetails().getQuestionMap()
                    .get(questionId);
            ncertTextDesc = getAskAnswerDesText(userDetail, oType);
            cardType = -1;
            followType = 0;
        }
        // Clears any badge image left on a recycled view before question text is shown.
        questionViewId.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         
        // With no question text, the method stops here. The frame stays as it was, and no follow,
        // like, answer or share setup takes place.
        if (firstStr == null || firstStr.trim().length() == 0) {
            return;
        }
        
        if (viewHolder == null) {
            aQuery.id(R.id.FrameLayout1).visible();
        } else {
            viewHolder.FrameLayout1.setVisibility(View.VISIBLE);
        }
        
        setQuestionViewGravity(aQuery, questionViewId, Gravity.LEFT);
        // Text holding a link is passed on as HTML with backslashes removed. Other text is reduced
        // to plain text first, and setQuestionText then parses that plain text as HTML again.
        if(firstStr.replace("\\", "").contains("http://") || firstStr.replace("\\", "").contains("https://")){
            setQuestionText(aQuery, firstStr.replace("\\", ""),oType,baseModel);
        }else{
            String questionText = Html.fromHtml(firstStr.replace("\\", "")).toString();
            MLog.e("DEBUG123-", "question text" + questionText);
            setQuestionText(aQuery, questionText,oType,baseModel);
        }

        
        setQuestionClickListener(aQuery, oType, baseModel, questionViewId);

        TextView likeText = aQuery.id(R.id.questionLikeTextViewID)
                .getTextView();
        
        // "1" marks this like view as the question's. The answer block uses "0" for its own like
        // view.
        Utils.setLikedView(null, likeText, baseModel,
                aQuery.id(R.id.feed_question_progressbarId).getView(),
                pagePosition, "1", aQuery, context, null, followType,
                cardPosition, feedPagerAdapter, card);
        
        TextView followTextView = aQuery.id(R.id.follow_static_view_id).getTextView();
        final TextView followText = aQuery.id(R.id.followText).getTextView();

        Utils.setFollowView(followTextView, followText, aQuery.id(R.id.follow_progressbarId).getView(), aQuery, 
                baseModel, pagePosition, context, feedData, feedPagerAdapter, cardPosition, card);


        // The question id is captured here, so a later rebind of the page does not change which
        // question the tap follows.
        int questionId = message.getQuestionId();
        aQuery.id(R.id.followLayout).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aQuery.id(R.id.follow_progressbarId).visible();
                CharSequence followingString = aQuery.id(R.id.follow_static_view_id).getText();
                // The label decides the request: "Follow" sends "1", and any other label, such as
                // "Following", sends "0".
                String typeOfDoc = followingString.equals("Follow")?"1":"0";
        AskAnswerManager model = new AskAnswerManager(new AskAnswerParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData result, String tag) {
                // Points the shared aQuery field back at this page before delegating. Otherwise
                // the reply would update whichever page setView bound last.
                CustomFeed.this.aQuery = aQuery;
                CustomFeed.this.onAPIResponse(result, tag);
            }

            @Override
            public void onAPIParsingException(JSONException ex, String tag) {
                aQuery.id(R.id.follow_progressbarId).invisible();
            }

            @Override
            public void onInternalServerError(String errorMessage, String tag) {
                aQuery.id(R.id.follow_progressbarId).invisible();
            }
        });
        model.followQuestion("ASKANSWER_FOLLOW_TAG", questionId, typeOfDoc);

            }
        });


        
        // setAnswerData must run first, because it assigns feedNoofAnswers, which the click
        // listener below is attached to.
        setAnswerData(aQuery, message, pagePosition, baseModel, cardType,
                oType, userDetail);
        totalAnswersClickListener(feedNoofAnswers, oType, baseModel,
                cardType);
        // A shared card's footer names the sharer instead of the author's counts.
        if (card.getShareDetails() != null) {
            ncertTextDesc = getSharedCardFooterText(card.getShareDetails());
        }
        message.setSolutions(ncertTextDesc);

        // An empty or literal "null" subject on the model falls back to the card's subject. A
        // subject missing from SUBJECT_LINE_MAP uses the "default" colour.
        String subjectName = baseModel.getSubjectName();
        if (subjectName == null || subjectName.trim().length() == 0
                || subjectName.equalsIgnoreCase("null")) {
            subjectName = card.getSubjectName();
        }
        if (SubjectDesignConstants.SUBJECT_LINE_MAP.containsKey(subjectName)) {
            message.setSubjectColorId(SubjectDesignConstants.SUBJECT_LINE_MAP
                    .get(subjectName));
        } else {
            message.setSubjectColorId(SubjectDesignConstants.SUBJECT_LINE_MAP
                    .get("default"));
        }
        message.setText(firstStr);
        MLog.e("DEBUG123-", "show share data::::::::::last");
        showShareData(ncertTextDesc, aQuery, pagePosition,firstStr);
    }
        
    
    
    /**
     * Builds the share layout only for page 0, and only once per card, since the card's share flag
     * is set before the listener is called. It passes the row-level AQuery and the card's first
     * mongo id.
     */
    public void showShareData(String ncertTextDesc, AQuery aQuery, int pagePosition,String actionLine){
        
        if(shareLayoutListener != null && pagePosition == 0){
        if (!card.isShareDataCalled()) {
            card.setShareDataCalled(true);
            MLog.e("DEBUG123-", "feed__answerId__cardPosition_____custom__FEDD####=="+cardPosition+"pagePositionn====="+ pagePosition);
            shareLayoutListener.setShareLayout(ncertTextDesc, listAquery, pagePosition,
                cardPosition,actionLine,card.getMongoIdList().get(0));
        }
        }
    }

    /**
     * The sharer is looked up in the user map by the share details' user id.
     */
    public String getSharedCardFooterText(Card.ShareDetails shareDetails) {
        return "Shared by " + feedData.getUserDetailMap().get(shareDetails.getUserId()).getName();
    }

    /**
     * Produces "Name: N Questions" or "Name: N Answers". For example, a count of 1 gives "1
     * Question", and 0 gives "0 Questions". An oType in both groups gets both parts, and a
     * negative count adds nothing.
     */
    public String getAskAnswerDesText(UserDetail baseModel, int oType) {
        if (baseModel == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(baseModel.getName() + ": ");
        int newCount = -1;
        if (Arrays.asList(Constants.OTYPE_GROUP_QUESTION).contains(oType)) {
            if (baseModel.getQuestionCount() != null
                    && baseModel.getQuestionCount().trim().length() > 0) {
                newCount = Integer.parseInt(baseModel.getQuestionCount());
                if (newCount == 1)
                    builder.append(newCount + " Question");
                else if (newCount == 0 || newCount > 1)
                    builder.append(newCount + " Questions");
            }
        }
        if (Arrays.asList(Constants.OTYPE_GROUP_ANSWER).contains(oType)) {
            if (baseModel.getAnswerCount() != null
                    && baseModel.getAnswerCount().trim().length() > 0) {
                newCount = Integer.parseInt(baseModel.getAnswerCount());
                if (newCount == 1)
                    builder.append(newCount + " Answer");
                else if (newCount == 0 || newCount > 1)
                    builder.append(newCount + " Answers");
            }
        }
        return builder.toString();
    }

    /**
     * Shows the follower count and its layout when the count is non-empty and not the literal
     * "null"; otherwise hides the layout.
     */
    public void setNoOfFollow(BaseModel baseModel, AQuery aquery,
            int followTextId, int followLayoutId) {

        String noOfFollowers = baseModel.getNoOfFollowers();
        if (noOfFollowers != null && !noOfFollowers.equalsIgnoreCase("null")
                && noOfFollowers.trim().length() != 0) {
            aquery.id(followLayoutId).visible();
            aquery.id(followTextId).text(noOfFollowers);
        } else {
            aquery.id(followLayoutId).gone();
        }
    }

    /**
     * For Ncert cards (type 0) it only shows "View Solutions". Otherwise it shows the message's
     * first answer, or an add-answer prompt when the message has no answer ids.
     */
    public void setAnswerData(AQuery aQuery,
            Message message, int pagePosition, BaseModel baseModel,
            int caradType, final int oType, UserDetail userDetail) {
        if (viewHolder == null) {
            feedNoofAnswers = aQuery.id(R.id.feed_noofanswersId).getTextView();
        } else {
            feedNoofAnswers = viewHolder.feed_noofanswersId;
        }

        if(caradType == 0){
            feedNoofAnswers.setVisibility(View.VISIBLE);
            feedNoofAnswers.setText("View Solutions");
            aQuery.id(R.id.answerTopLayoutID).gone();
            return;
        }
        BaseModel answerModel = null;

        List<Integer> answerId = message.getAnswerIds();

        // The number shown comes from the question's full answer list, while the singular or
        // plural word follows the message's own answer ids.
        QuestionDetail questionDetail = feedData.getMessageDetails().getQuestionMap().get(String.valueOf(message.getQuestionId()));
        int size = 0;
        if(questionDetail.getAnswerIds() != null){
            size = questionDetail.getAnswerIds().size();
        }
            
        if (answerId != null && answerId.size() > 0) {
            
            if (viewHolder == null) {
                aQuery.id(R.id.answerTopLayoutID).visible();
            } else {
                viewHolder.answerTopLayoutID.setVisibility(View.VISIBLE);
            }

            aQuery.id(feedNoofAnswers).visible();
            String questionString = "Answers";
           
            // For example, a message with two answer ids on a question with five answers shows "5
            // Answers".
            if (answerId.size() > 1) {
                aQuery.id(feedNoofAnswers).text(String.valueOf(size +" "+questionString));
            } else {
                questionString = "Answer";
                aQuery.id(feedNoofAnswers).text(String.valueOf(size +" "+questionString));
            }

            String questionText = feedData.getMessageDetails().getQuestionMap()
                    .get(String.valueOf(card.getMessage().get(0).getQuestionId())).getText();

            answerModel = feedData.getMessageDetails().getAnswerMap()
                    .get(String.valueOf(answerId.get(0)));
            
            String isExpertSeal = feedData.getMessageDetails().getAnswerMap()
                    .get(String.valueOf(answerId.get(0))).getExpertSeal();
            String isExpert = feedData.getMessageDetails().getAnswerMap()
                    .get(String.valueOf(answerId.get(0))).getIsExpert();
            
            TextView answerLabelText = aQuery.id(R.id.tvAnswerLabel).getTextView();
            // An expert author takes precedence over an expert seal. When neither is "1", the
            // label text is not set here.
            if (isExpert.equalsIgnoreCase("1")) {
                answerLabelText.setText("Expert Answer");
            }else if (isExpertSeal.equalsIgnoreCase("1")) {
                answerLabelText.setText("Best Answer - Certified by Brightpath Expert");
            } 
            
            setAnswerElippsedData(aQuery, pagePosition, answerModel);

            setAnswerClick(aQuery, pagePosition, answerModel, questionText,
                    oType);

            Utils.setLikedView(null,
                    aQuery.id(R.id.feed_answers_LikeTextViewID).getTextView(),
                    answerModel,
                    aQuery.id(R.id.feed_answer_progressbarId).getView(),
                    pagePosition, "0", aQuery, context, null, 0, cardPosition,null,card);

        } else {
            // With no answers, the count view becomes an add-answer button that opens the ask form
            // for this question.
            setAddAnswerText(aQuery, feedNoofAnswers);
            feedNoofAnswers.setOnClickListener(addAnswerOnClick(message, userDetail));
        }
        // Question-group cards hide the answer block even when an answer was just filled in.
        if (Arrays.asList(Constants.OTYPE_GROUP_QUESTION).contains(card.getOType())) {
            aQuery.id(R.id.answerTopLayoutID).gone();
        }

    }

    /**
     * The question text is read from the map when tapped rather than at bind time. The user's name
     * is sent as the first name, with an empty last name.
     */
    private OnClickListener addAnswerOnClick(final Message message, final UserDetail user) {
        return new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String firstStr = feedData.getMessageDetails()
                        .getQuestionMap()
                        .get(Integer.toString(message.getQuestionId()))
                        .getText();
                String firstName = user.getName();
                String lastName = "";
                Bundle bundle = null;
                bundle = new Bundle();
                bundle.putString("question_data", firstStr);
                bundle.putString("first_name", firstName);
                bundle.putString("last_name", lastName);
                CommonUtils.openActivity(context, "Add Answer",
                        AskQuestionActivity.class, false, bundle, 1);
            }
        };
    }

    /**
     * Hides the answer block. The count view is hidden through AQuery and then made visible again,
     * so it ends up visible with the add-answer string.
     */
    private void setAddAnswerText(AQuery aQuery, TextView feedNoofAnswers) {
        if (viewHolder == null) {
            aQuery.id(R.id.answerTopLayoutID).gone();
        } else {
            viewHolder.answerTopLayoutID.setVisibility(View.GONE);
        }

        aQuery.id(feedNoofAnswers).gone();
        feedNoofAnswers.setVisibility(View.VISIBLE);
        feedNoofAnswers.setText(context.getResources().getString(
                R.string.add_answer));
    }

    /**
     * oTypes 3 and 7 get plain text. Other types reuse an ellipsized Spanned cached under the
     * question id in FeedAdapter, or parse the HTML here. baseModel.getId() must be numeric.
     */
    public void setQuestionText(AQuery aQuery, String questionViewTxt, int oType, BaseModel baseModel) {
        TextView questionViewId = viewHolder == null ? aQuery
                .id(R.id.questionViewID).getTextView()
                : viewHolder.questionViewId;

        if (oType != 3 && oType != 7) {
            
            questionViewId.setMovementMethod(LinkMovementMethod.getInstance());
            
            int questionId = Integer.parseInt(baseModel.getId());
            
            // A cached Spanned is shown as is, and no ImageGetter is built for it.
            if(FeedAdapter.hashMapElicpseText.get(questionId) != null){
                
                Spanned spanedText = FeedAdapter.hashMapElicpseText.get(questionId);
                aQuery.id(questionViewId).text(spanedText);
            }else{
                System.out.println("feed__dataaaaa==="+questionViewTxt+"cardposition=="+cardPosition);
                // A non-null plain tag is set to "flagged" after an image load, so "(more)" is
                // appended again on later bindings.
                if(aQuery.id(questionViewId).getTextView().getTag()!= null){
                    questionViewTxt = questionViewTxt + ELLIPSIS2;
                }
                
                ImageGetter imageHTML = getImageHTML(questionViewTxt, questionId , questionViewId, aQuery.id(R.id.anserLoad_progressBar).getProgressBar());
                System.out.println("feed__imagegetter===" +imageHTML + "cardposition=="+cardPosition);
               // The HTML is parsed here without an image getter. Images are fetched only through
               // the getter handed to EllipsizingTextView below, and the view must be an
               // EllipsizingTextView for that cast.
               Spanned spanned = (Spanned) Utils.noTrailingwhiteLines(Html.fromHtml(questionViewTxt, null , null));
                aQuery.id(questionViewId).text(spanned);
                if(!baseModel.isImageContained()) {
                    ((EllipsizingTextView)questionViewId).setImageGetter(imageHTML,questionId,questionViewTxt,baseModel);

                }
            }
            
        } else {
            aQuery.id(questionViewId).text(questionViewTxt);
        }
    }
    
    /**
     * Renders question HTML into the question view for all oTypes except 3 and 7, which get plain
     * text.
     */
    public void setQuestionText1(AQuery aQuery, String questionViewTxt, int oType) {
        TextView questionViewId = viewHolder == null ? aQuery
                .id(R.id.questionViewID).getTextView()
                : viewHolder.questionViewId;

        if (oType != 3 && oType != 7) {
            
            ImageTagUtils imageTagUtils = new ImageTagUtils(aQuery.id(questionViewId).getView(), context);
            Spanned followedByText = Html.fromHtml(questionViewTxt.trim(), null, null);
            aQuery.id(questionViewId).text(followedByText);
            // re-parse the trimmed text so trailing blank lines are dropped
            String string = ((Spanned) aQuery.id(questionViewId).getTextView().getText()).toString().trim();
            Spanned followedByText1 = Html.fromHtml(string, null, null);
            aQuery.id(questionViewId).getTextView().setText(followedByText1);
        } else {
            aQuery.id(questionViewId).text(questionViewTxt);
        }
    }
    
    /**
     * The answer-count view opens the Ncert screen for card type 0, and the question screen by
     * model id otherwise. Each path logs its own analytics event.
     */
    public void totalAnswersClickListener(TextView feedAnswersNoofId,
            final int oType, final BaseModel baseModel, final int cardType) {

        // The label is read when the listener is attached, not when it is tapped.
        final String answersText = feedAnswersNoofId.getText().toString();
        feedAnswersNoofId.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (cardType == 0) {
                    AnalyticsHelper
                            .trackGAEvent(
                                    new GAAnalytics(),
                                    new GAEvent(
                                            GAConstants.CATEGORY_FEED,
                                            GAConstants.ACTION_FEED_NCERT_TEXTBOOK_CARD,
                                            GAConstants.LABEL_FEED_VIEW),
                                    context);
                    ncertViewClicHandler(baseModel);
                } else {
                    AnalyticsHelper
                            .trackGAEvent(
                                    new GAAnalytics(),
                                    new GAEvent(
                                            GAConstants.CATEGORY_FEED,
                                            GAConstants.ACTION_FEED_QUESTION_CARD,
                                            GAConstants.LABEL_FEED_ANSWER_BUTTON),
                                    context);
                    CommonUtils.openActivity(context, baseModel.getId(),
                            QuestionScreenActivity.class, false, null, 1);
                    answersText.equals("Add Answer");
                }
            }
        });
    }

    /**
     * For oTypes other than 3 and 7, opens the question screen. For 3 and 7, it logs an Ncert
     * event and opens the Ncert screen.
     */
    public void handleQuestionClickView(AQuery aQuery, int oType,
            BaseModel baseModel, boolean isClickFromAnswerLayout) {
        if (oType != 3 && oType != 7) {
            String id = String.valueOf(baseModel.getId());
            Bundle bundle = null;
            // From the answer area, baseModel is the answer. Its id is passed as topAnswerId, and
            // the screen is opened on the answer's thread id instead.
            if (isClickFromAnswerLayout) {
                bundle = new Bundle();
                bundle.putString("topAnswerId", id);
                AnswerDetail answerDetail = feedData.getMessageDetails()
                        .getAnswerMap().get(id);
                id = answerDetail.getThreadId();

                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
                        GAConstants.CATEGORY_FEED,
                        GAConstants.LABEL_FEED_ANSWER_CARD,
                        GAConstants.LABEL_FEED_OPEN), context);

            } else {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
                        GAConstants.CATEGORY_FEED,
                        GAConstants.LABEL_FEED_QUESTION_CARD,
                        GAConstants.LABEL_FEED_OPEN), context);

            }
            MLog.e("DEBUG123-", "questionscreenactivityis clicking");
            CommonUtils.openActivity(context, id,
                    QuestionScreenActivity.class, false, bundle, 1);

        } else {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
                    GAConstants.CATEGORY_FEED,
                    GAConstants.ACTION_FEED_NCERT_TEXTBOOK_CARD,
                    GAConstants.LABEL_FEED_CARD), context);

            ncertViewClicHandler(baseModel);
        }

    }

    /**
     * The question text and the whole question header open the same screen.
     */
    public void setQuestionClickListener(final AQuery aQuery, final int oType,
            final BaseModel baseModel, TextView questionViewId) {
        TextView questionTextView = viewHolder == null ? aQuery.id(
                questionViewId).getTextView() : viewHolder.questionViewId;
                questionTextView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        handleQuestionClickView(aQuery, oType, baseModel, false);
                        new Utils();
                        if (card.getAggregationType().intValue() != 1) {
                            card.getAggregationType().intValue();
                        }
                    }
                });
                aQuery.id(R.id.questionTopLayoutId).getView().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        handleQuestionClickView(aQuery, oType, baseModel, false);
                    }
                });
               
    }

    /**
     * The model id is parsed to an int and passed as the "questionId" extra, so a non-numeric id
     * throws here.
     */
    public void ncertViewClicHandler(BaseModel baseModel) {
        Intent ncertActivityIntent = new Intent(context, NcertActivity.class);
        ncertActivityIntent.putExtra("questionId",
                Integer.parseInt(baseModel.getId().toString()));
        context.startActivity(ncertActivityIntent);
    }

    /**
     * On badge cards, the count view, which shows "Earn this", opens the badge popup.
     */
    public void setBadgeCardClickListener(AQuery aQuery, final int oType,
            final BaseModel baseModel, final TextView textView, final Message message) {

        aQuery.id(R.id.feed_noofanswersId).getView()
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openEarnThisPopup(message);
                    }
                });

        // swallow clicks on the badge text itself
        textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

    }

    /**
     * Maps the badge name to a popup index, ignoring case, from 0 for "Dedicated" to 6 for
     * "Autobiographer". An unknown name falls back to 0.
     */
    public void openEarnThisPopup(Message message) {
        int type = 0; // Default
        String badges = message.getBadge();
        if (badges.equalsIgnoreCase("Dedicated")) {
            type = 0;
        } else if (badges.equalsIgnoreCase("Studious")) {
            type = 1;
        } else if (badges.equalsIgnoreCase("Enthusiast")) {
            type = 2;
        } else if (badges.equalsIgnoreCase("Fun Learner")) {
            type = 3;
        } else if (badges.equalsIgnoreCase("Well Connected")) {
            type = 4;
        } else if (badges.equalsIgnoreCase("Enlightened")) {
            type = 5;
        } else if (badges.equalsIgnoreCase("Autobiographer")) {
            type = 6;
        }
        // Delegates to the context, which the constructor cast to BadgesCallBacks.
        badgesCallBacksHandler.openBadgeDetail(type);
    }
    
        public void setQuestionViewGravity(AQuery aQuery, TextView questionViewId2, int gravity) {
            questionViewId2.setGravity(gravity);
        }
   
        
        /**
         * Builds an Html.ImageGetter for one question or answer. On a cache miss it returns null,
         * so the text first renders without the image, and it starts a download that renders the
         * text again later.
         */
        public ImageGetter getImageHTML(final String data,final int questionId ,final TextView questionViewId, final ProgressBar progressBar){
            return new ImageGetter() {
                @Override
            public Drawable getDrawable(String imageSrc) {
                    Drawable drawable = null;

                    // A source without "http" is treated as site-relative and gets a fixed site
                    // prefix. The prefixed form is also the cache key.
                    if(!imageSrc.contains("http")){
                        imageSrc = "https://www.brightpath.example"+imageSrc;
                    }
                    
                    // The lookup and the background writes use the same lock.
                    synchronized (hashMapImages) {
                        drawable = hashMapImages.get(imageSrc);
                    }
                    if(drawable != null){          
                        return drawable;
                    }

                    // not cached yet: load in the background and re-render when done
                    new ImageGetterAsyncTask(questionId, data, questionViewId, progressBar).execute(imageSrc);
                // Each cache miss starts its own download; no check is made for one already
                // running for the same source.
                return null;
            }
        };
    }

        /**
         * Downloads one image, stores it in hashMapImages and re-renders the text held in data.
         * position holds the question or answer id passed by getImageHTML.
         */
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>{
  
            String data;
            int position;
            ProgressBar progressBar;
            TextView textView;
            public ImageGetterAsyncTask(int position,String data, TextView textView, ProgressBar progressBar){
                this.position = position;
                this.data = data;
                this.textView = textView;
                this.progressBar = progressBar;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress bar is shared by the page's question and answer views.
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            @Override
            protected Drawable doInBackground(String... params) {

                Drawable drawable = null;
                String imageSrc = params[0];
                try {
                    // The stream is closed in the finally block, even when decoding fails.
                    InputStream inputStream = new URL(imageSrc).openStream();
                    try {
                        drawable = Drawable.createFromStream(inputStream, "src name");
                    } finally {
                        inputStream.close();
                    }
                    float deviceScaleFactor = context.getResources()
                            .getDisplayMetrics().density;

                    // Bounds are the intrinsic size scaled by density, with 20 pixels taken off
                    // each side. For example, 100 by 50 at density 2 gives 200 by 100, and bounds
                    // of 180 by 80.
                    int width = (int) (drawable.getIntrinsicWidth() * deviceScaleFactor);
                    int height = (int) (drawable.getIntrinsicHeight() * deviceScaleFactor);
                    int boundsWidth = width - 20;
                    drawable.setBounds(0, 0, boundsWidth, (height - 20) * boundsWidth / boundsWidth);
                     
                    synchronized (hashMapImages) {
                        hashMapImages.put(imageSrc, drawable);
                    }
                } catch (MalformedURLException e) {

                    // A malformed URL is recorded under its key with a null value.
                    e.printStackTrace();
                    synchronized (hashMapImages) {
                        hashMapImages.put(imageSrc,null);
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                }catch (NullPointerException e) {

                    e.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Every failure is logged and ends here with a null result, so onPostExecute
                // leaves the text alone.
                return drawable;
            }
            
            @Override
            protected void onPostExecute(Drawable result) {
                // The progress bar is hidden whatever the result.
                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }
                // On success the text is rendered again with "(more)" appended and a fresh
                // ImageGetter, which now finds the image in the cache. The "flagged" tag makes
                // later bindings of this view append ELLIPSIS2 as well. A view bound since to
                // another card is left as it is.
                if(result != null && textView.getTag(textView.getId()) == CustomFeed.this){
                    // The marker is appended only once, even if data already ends with it from an
                    // earlier pass.
                    String questionViewTxt = data.endsWith(ELLIPSIS2) ? data : data + ELLIPSIS2;
                    textView.setTag("flagged");
                    Spanned fromHtml = Html.fromHtml(questionViewTxt, getImageHTML(questionViewTxt, position, textView, progressBar), null);
                    textView.setText(fromHtml);
                }
            }
        }
    
    /**
     * Works like setQuestionText, but for the first answer. The HTML is parsed with the
     * ImageGetter itself, so a missing image starts its download right away. Link taps are then
     * handled by AnAUtils.
     */
    public void setAnswerElippsedData(AQuery aQuery, int pagePosition,
            BaseModel baseModel) {
        String answerTxt;
        TextView answerViewId = viewHolder == null ? aQuery.id(
                R.id.answerViewId).getTextView() : viewHolder.answerViewId;
        answerViewId.setMovementMethod(LinkMovementMethod.getInstance());
        int answerId = Integer.parseInt(baseModel.getId());
        
        
        // A cached Spanned for the answer id is flattened to a plain string before display.
        if (FeedAdapter.hashMapElicpseText.get(answerId) != null) {
            
            Spanned spanedText = FeedAdapter.hashMapElicpseText.get(answerId);
            String htmlString = Html.fromHtml(spanedText.toString()).toString();
            
            MLog.e("DEBUG123-", "Answer answer:::::::::::: spanned"+spanedText);
            aQuery.id(answerViewId).text(htmlString);
        } else {
            // Backslashes are removed before parsing, and "(more)" is appended when the view
            // carries the plain tag from an earlier image load.
            answerTxt = baseModel.getText().replace("\\", "");
            MLog.e("DEBUG123-", answerTxt);
            if(aQuery.id(answerViewId).getTextView().getTag()!= null){
                answerTxt = answerTxt + ELLIPSIS2;
            }
            
            ImageGetter imageHTML = getImageHTML(answerTxt, answerId, answerViewId, aQuery.id(R.id.anserLoad_progressBar).getProgressBar());
              Spanned spanned = (Spanned) Utils.noTrailingwhiteLines(Html.fromHtml(answerTxt, imageHTML, null));
              MLog.e("DEBUG123-", "Answer answer:::::::::::: spanned"+spanned);
            aQuery.id(answerViewId).text(spanned);
            if(!baseModel.isImageContained()) {
                ((EllipsizingTextView)answerViewId).setImageGetter(imageHTML,answerId,answerTxt,baseModel);

            }
            
        }
        AnAUtils.setTextViewLinkClickListener(answerViewId, context);
    }

    /**
     * Does nothing while CommonConstants.isUrlClick is set, or when the visible text contains no
     * "(more)" (that is, it is not truncated). It opens the combined question and answer HTML with
     * request code 10, so the context must be an Activity.
     */
    public void handleAnswerClickView(AQuery aQuery, int oType,
            BaseModel baseModel, TextView answerViewId, String text) {
        if (CommonConstants.isUrlClick) {
            return;
        }
        if (!aQuery.id(answerViewId).getText().toString()
                .contains("(more)")) {
            return;
        }
        // The web view gets "Question:" with the question text and "Answer:" with the answer data
        // from Utils, separated by blank lines.
        String htmlString = "<b>Question:</b><br/> " + text + "<br/><br/>"
                + "<b>Answer:</b><br/> " + Utils.getAnswerData(baseModel);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webdata", htmlString);
        intent.putExtra("webheaderdata",card.getActionLineFull());
        ((Activity) context).startActivityForResult(intent, 10);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * The answer text and the answer header both open the question screen with this answer marked
     * as the top answer.
     */
    public void setAnswerClick(final AQuery aQuery, int pagePosition,
            final BaseModel baseModel, final String text, final int oType) {
        TextView answerViewId = viewHolder == null ? aQuery.id(
                R.id.answerViewId).getTextView() : viewHolder.answerViewId;
                answerViewId.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        handleQuestionClickView(aQuery, oType, baseModel, true);
                    }
                });
                aQuery.id(R.id.answerTopLayoutID).getView()
                        .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                handleQuestionClickView(aQuery, oType, baseModel, true);
                            }
                        });
    }

    /**
     * Reached from the "N more" span. It does nothing unless the card has more than one user. The
     * analytics action depends on which oType group the card belongs to.
     */
    @Override
    public void clickSpan(FeedData feedData, Card card) {
        List<Integer> userIds = card.getUserIds();
        if (null != userIds && userIds.size() > 1) {
            if (Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(
                    card.getOType())) {
                AnalyticsHelper
                        .trackGAEvent(
                                new GAAnalytics(),
                                new GAEvent(
                                        GAConstants.CATEGORY_FEED,
                                        GAConstants.ACTION_FEED_NCERT_TEXTBOOK_CARD,
                                        GAConstants.LABEL_FEED_USER_AGGREGATION),
                                context);

            } else if (Arrays.asList(Constants.OTYPE_GROUP_QUESTION).contains(
                    card.getOType())) {
                AnalyticsHelper
                        .trackGAEvent(
                                new GAAnalytics(),
                                new GAEvent(
                                        GAConstants.CATEGORY_FEED,
                                        GAConstants.ACTION_FEED_QUESTION_CARD,
                                        GAConstants.LABEL_FEED_USER_AGGREGATION),
                                context);

            } else if (Arrays.asList(Constants.OTYPE_GROUP_ANSWER).contains(
                    card.getOType())) {
                AnalyticsHelper
                        .trackGAEvent(
                                new GAAnalytics(),
                                new GAEvent(
                                        GAConstants.CATEGORY_FEED,
                                        GAConstants.ACTION_FEED_ANSWER_CARD,
                                        GAConstants.LABEL_FEED_USER_AGGREGATION),
                                context);

            }

            Intent intent = new Intent(context, AggregateUserActivity.class);
            MLog.e("DEBUG123-","calling multiples");
            // The intent carries no extras, so the feed data and card are handed over through the
            // FeedDataHolder singleton before the activity starts.
            FeedDataHolder.getInstance().setFeedData(feedData)
                    .setCard(card);
            context.startActivity(intent);
        }
    }

    /**
     * Implemented by the feed owner. Called from the load-more page button to fetch further pages.
     */
    public static interface LoadMorePageListener {
        public void loadMorePages();
    }
    
    /**
     * Must be implemented by the Context given to the constructor. It receives the badge index
     * chosen in openEarnThisPopup.
     */
    public static interface BadgesCallBacks {
        public void openBadgeDetail(int type);
    }
    public void setCrossViewClickListener(AQuery aQuery){
    }

    /**
     * Only the follow tag is handled. It works on the aQuery field, which the follow tap sets just
     * before delegating here.
     */
    @Override
    public void onAPIResponse(AppData result, String tag) {
        if(result != null && result.isSucceeded()){
        
            switch (tag) {
            case "ASKANSWER_FOLLOW_TAG":
                aQuery.id(R.id.follow_progressbarId).invisible();
                // The shown count must be numeric. It rises by one when the label read "Follow"
                // and falls by one otherwise, so "Follow" with 12 becomes "Following" with 13.
                int noOfFollow = Integer.parseInt(String.valueOf(aQuery.id(R.id.followText).getText()));
                CharSequence followingString = aQuery.id(R.id.follow_static_view_id).getText();
                if(followingString.equals("Follow")){
                    noOfFollow++;
                    aQuery.id(R.id.follow_static_view_id).text("Following");
                }else{
                    noOfFollow--;
                    aQuery.id(R.id.follow_static_view_id).text("Follow");
                }
                aQuery.id(R.id.followText).text(String.valueOf(noOfFollow));
                break;

            default:
                break;
            }
        }else if (result != null) {
            // A failed reply hides the spinner and shows the server's error message. A null reply
            // changes nothing.
            aQuery.id(R.id.follow_progressbarId).invisible();
            Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {}

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        
    }
}
