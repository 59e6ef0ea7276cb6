/*
 * Binds each open question into a recycled row: the asker, the asked time, the avatar, the
 * question text or first image, an answer button, comment data and taps that open the question
 * detail. getView hides the answer areas, reassigns the question text and image fields for the
 * row, then calls setQuestionMetaData and setQuestionData, which calls processQuesData. Those
 * helpers depend on the fields that getView has just set. Rows never show answer content here.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.challenge.controller.widgets.CustomTextView;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenQuestionListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> implements FilterParentAdapter{
    private LayoutInflater layoutInflater;
    private Context context;
    private AskandAnswerInitData askandAnswerInitData;
    private List<AskandAnswerExpertQuestionList> expertAnswerList;
    private Map<String, AskandAnswerUserData> userMap;
    private int resource;
    private NetworkImageView quesIv;
    private CustomTextView questionTv;
    ListView listView;
    
    /**
     * The super call passes no items, which is why getCount is overridden. The question list and
     * user map are read once from the init data.
     */
    public OpenQuestionListAdapter(Context context, int resource, AskandAnswerInitData askandAnswerInitData, ListView listView) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.askandAnswerInitData = askandAnswerInitData;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.expertAnswerList = this.askandAnswerInitData.getQuestionList();
        this.userMap = this.askandAnswerInitData.getUsersMap();
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Counts the init data's current list, while getView indexes the list captured in the
        // constructor. The two agree only while getQuestionList returns that same list object.
        return this.askandAnswerInitData.getQuestionList().size();
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        // A recycled row keeps the state of the position it showed before, so the code below
        // resets the parts it uses.
        if (null == view) {
            view = layoutInflater.inflate(resource, parent, false);
        }

        AQuery aQuery = new AQuery(view);
        
        // Both answer areas are hidden on every bind, so answer views from a recycled row never
        // show here.
        aQuery.id(R.id.answerDescLayoutId).gone();
        aQuery.id(R.id.answerLayoutID).gone();
        // The cast requires questionViewId to be a CustomTextView. Both fields must be set before
        // processQuesData and the image listener use them.
        quesIv = (NetworkImageView) view.findViewById(R.id.ivQuesImage);
        questionTv = (CustomTextView) view.findViewById(R.id.questionViewId);
        // If answerViewId is missing or not an EllipsizingTextView, the exception is swallowed and
        // only the three-line cap is skipped.
        try {
            ((EllipsizingTextView)aQuery.id(R.id.answerViewId).getView()).setMaxLines(3);
        } catch (Exception e) {
        }
        
        AskandAnswerExpertQuestionList expertAnswerListItem = this.expertAnswerList.get(position);
        final AskandAnswerExpertQuestionData question = expertAnswerListItem.getQuestion();
       
        setQuestionMetaData(aQuery, question, position);
        setQuestionData(aQuery, question, position);

        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Finds the asker by user id and truncates the name to AnAUtils.QUESTION_LIMIT. An unknown
     * user, or one with no image URL, gets image resource 0, which replaces a recycled avatar.
     */
    public void setQuestionMetaData(AQuery aQuery, AskandAnswerExpertQuestionData question, int position) {
        String userId = question.getUserId();
        AskandAnswerUserData askandAnswerUserData = this.userMap.get(userId);
        String userName = "";
        if(askandAnswerUserData != null){
             userName = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(), askandAnswerUserData.getFirstName(),askandAnswerUserData.getLastName(), AnAUtils.QUESTION_LIMIT);
        }
        AnAUtils.setAskedTime(aQuery,question,userName);
        if (null != askandAnswerUserData && null != askandAnswerUserData.getUserImageUrl()){
            AnAUtils.setUserImage(R.id.questionUserImage,aQuery,askandAnswerUserData,position,context);
        } else {
            aQuery.id(R.id.questionUserImage).image(0);
        }
    }

    /**
     * The text is rendered first, then the answer button and comment data tagged "openQuestions"
     * are wired with the asker's data, which may be null for an unknown user. Listeners are
     * replaced on every bind, so taps open this row's question with the full list and the
     * position.
     */
    public void setQuestionData(
            AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, final int position) {
        String userId = askandAnswerExpertQuestionData.getUserId();
        AskandAnswerUserData askandAnswerUserData = this.userMap.get(userId);
        processQuesData(askandAnswerExpertQuestionData);
        AnAUtils.addAnswerButtonClick(aQuery, askandAnswerExpertQuestionData, context, askandAnswerUserData);
        AnAUtils.setCommentTextData(aQuery, askandAnswerExpertQuestionData, context,"openQuestions",
                askandAnswerInitData.getQuestionList(), position,askandAnswerUserData);
        aQuery.id(R.id.questionViewId).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnAUtils.openQuestionDetailActivity(context,askandAnswerExpertQuestionData,askandAnswerInitData.getQuestionList(),position);
            }
        });
        quesIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnAUtils.openQuestionDetailActivity(context,askandAnswerExpertQuestionData,askandAnswerInitData.getQuestionList(),position);
            }
        });
    }
    
    /**
     * Shows plain text and at most one image. For example, "See <img src=\"b.png\">" shows "See"
     * and loads the first URL found by parseImageTag. The text is only set when the part before
     * the first <img has no src=". Without any <img, tags are stripped and the image stays hidden.
     */
    private void processQuesData(AskandAnswerExpertQuestionData askandAnswerExpertQuestionData){
        String questionText = askandAnswerExpertQuestionData.getHtml();
        quesIv.setVisibility(View.GONE);
        if (questionText.contains("<img")) {
            String[] html = questionText.split("<img");
            if (!html[0].contains("src=\"")) {
                questionTv.setVisibility(View.VISIBLE);
                html[0] = CommonUtils.removeHTMLTags(html[0]);
                questionTv.setText(Html.fromHtml(html[0].trim()));
            }
            ArrayList<String> imageTag = CommonUtils.parseImageTag(questionText);
            if (imageTag.size() > 0) {
                quesIv.setVisibility(View.VISIBLE);
                quesIv.setImageUrl(imageTag.get(0),
                        QuavodorApplication.getInstance().getImageLoader());
            }
        } else {
            questionText = CommonUtils.removeHTMLTags(questionText);
            questionTv.setText(Html.fromHtml(questionText,null,null));
            quesIv.setVisibility(View.GONE);
        }
        
    }

}
