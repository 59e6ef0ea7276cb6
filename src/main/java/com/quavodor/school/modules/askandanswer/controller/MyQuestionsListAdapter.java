/*
 * Binds each question of an asked-question list into a recycled row view and holds the code that
 * renders HTML answers with inline images. getView inflates or reuses a row, hides both answer
 * areas, and fills in the asker, the asked time, the avatar, the question text and the first
 * question image through setQuestionMetaData, setQuestionData and processQuesData. The question
 * text view and image view are fields that getView reassigns for each row, so those helpers must
 * run after that assignment. For answers, getImageHTML's ImageGetter reads a static drawable cache
 * and, on a miss, starts ImageGetterAsyncTask, which downloads and scales the image, caches it and
 * re-renders the text with a "(more)" suffix. Rendered answer spans are cached per list position
 * in hashMapElicpseText, which is handed to EllipsizingTextView through its static setter.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuestionsListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> {
    private LayoutInflater layoutInflater;
    private Context context;
    private AskandAnswerInitData askandAnswerInitData;
    private List<AskandAnswerExpertQuestionList> expertAnswerList;
    private Map<String, AskandAnswerUserData> userMap;
    private int resource;
    private NetworkImageView quesIv;
    /**
     * Keyed by the absolute image URL that getDrawable builds. Being static, it is shared by every
     * adapter instance and row, so a URL is normally downloaded once per process.
     */
    public static HashMap<String,Drawable> hashMapImages = new HashMap<String, Drawable>();
    private TextView questionTv;
    ListView listView;
    /**
     * HTML suffix added to answer text. setAnswerClick looks for the literal "(more)" in the shown
     * text to decide whether a plain-text answer opens the full view.
     */
    private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";
    /**
     * Rendered answer text keyed by list position. setAnswerElippsedData shows the cached span
     * instead of parsing the HTML again, so entries are only valid for the positions of the
     * current list.
     */
    public HashMap<Integer,Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
    String data = "<img alt=\"\" src=\"http://www.school.example/app/webroot/img/shared/content_ck_images/images/mathmlequation3457284795810769197.png\" style=\"width: 319px; height: 961px;\" /><math xmlns=\"http://www.w3.org/1998/Math/MathML\">"+"<msub><mn>222</mn><mn>2222</mn></msub></math>";
  
    
    /**
     * The super call passes no items, which is why getCount is overridden. The question list and
     * user map are read once here from the init data.
     */
    public MyQuestionsListAdapter(Context context, int resource, AskandAnswerInitData askandAnswerInitData, ListView listView) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.askandAnswerInitData = askandAnswerInitData;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.expertAnswerList = this.askandAnswerInitData.getQuestionList();
        this.userMap = this.askandAnswerInitData.getUsersMap();
        this.listView = listView;
        EllipsizingTextView.setHashMap(hashMapElicpseText);
    }

    @Override
    public int getCount() {
        // Counts the init data's current list, while getView indexes the list captured in the
        // constructor. The two agree only while getQuestionList keeps returning that same list
        // object.
        return this.askandAnswerInitData.getQuestionList().size();
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        
        // The map is re-registered before binding, so spans from this list go into this adapter's
        // cache. The check compares references, so another adapter's map is always replaced.
        if(EllipsizingTextView.getHashMap() != hashMapElicpseText)
        {
            EllipsizingTextView.setHashMap(hashMapElicpseText);
        }
        
        // A recycled row keeps the visibility, text and listeners of whatever position it showed
        // last. Everything below must therefore set each piece of state explicitly.
        if (null == view) {
            
            view = layoutInflater.inflate(resource, parent, false);
        }

        // Display Expert Tag
        ImageView tagImageView = (ImageView)view.findViewById(R.id.answer_tagimage);
        // New params are built on every bind. Tablets get a 6 px top and 10 px right margin,
        // phones only a 5 px right margin, because setMargins takes pixels.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (CommonUtils.isTablet(context)) {
            imageParams.setMargins(0,6, 10, 0);
            tagImageView.setLayoutParams(imageParams);
        }
        else {
            imageParams.setMargins(0,0, 5, 0);
            tagImageView.setLayoutParams(imageParams);
        }

        // The AQuery wrapper scopes every id(...) lookup below to this row.
        AQuery aQuery = new AQuery(view);
        
        // Answer areas are hidden here and again after the question helpers run. This keeps rows
        // question-only whatever a previous binding or those helpers left visible.
        aQuery.id(R.id.answerDescLayoutId).gone();
        aQuery.id(R.id.answerLayoutID).gone();
        // These fields are read by processQuesData and by the image click listener, so they must
        // be assigned before setQuestionData runs.
        quesIv = (NetworkImageView) view.findViewById(R.id.ivQuesImage);
        questionTv = (TextView) view.findViewById(R.id.questionViewId);
        FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.answerLayoutID);
        ((EllipsizingTextView)aQuery.id(R.id.answerViewId).getView()).setMaxLines(3);
        
        // The list captured in the constructor is indexed by position, so position must be below
        // its size.
        AskandAnswerExpertQuestionList expertAnswerListItem = this.expertAnswerList.get(position);
        final AskandAnswerExpertQuestionData question = expertAnswerListItem.getQuestion();
        final AskandAnswerExpertAnswerData ans = question.getAnswerData();
       
        setQuestionMetaData(aQuery, question, position);
        setQuestionData(aQuery, question, position);

        aQuery.id(R.id.answerDescLayoutId).gone();
        aQuery.id(R.id.answerLayoutID).gone();
        
        // Clears any background a recycled row may still carry.
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Looks up the asker in userMap by user id and truncates the name to AnAUtils.QUESTION_LIMIT.
     * An unknown user gives an empty name and no avatar.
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
            // Image resource 0 replaces the avatar that a recycled row may still show.
            aQuery.id(R.id.questionUserImage).image(0);
        }
    }

    /**
     * Listeners are replaced on every bind, so a tap on the text or on the image opens the detail
     * view for this row's question. The full list and the position are passed along. Comment data
     * is set up with the "myQuestion" tag.
     */
    public void setQuestionData(
            AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, final int position) {
        processQuesData(askandAnswerExpertQuestionData);
        String userId = askandAnswerExpertQuestionData.getUserId();
        AskandAnswerUserData askandAnswerUserData = this.userMap.get(userId);
        AnAUtils.setCommentTextData(aQuery, askandAnswerExpertQuestionData, context,"myQuestion",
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
     * Shows the question as plain text plus at most one image. For example, "Find x <img
     * src=\"a.png\"> here" splits into "Find x " first, which has no src=", so "Find x" is shown
     * and the first URL from parseImageTag is loaded. The text is only updated when the part
     * before the first <img contains no src=".
     */
    private void processQuesData(AskandAnswerExpertQuestionData askandAnswerExpertQuestionData){
        String questionText = askandAnswerExpertQuestionData.getHtml();
        // The image view is hidden first, so it appears only when parseImageTag finds an image.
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
            // Tags are stripped and the rest goes through Html.fromHtml, so entities such as &amp;
            // still decode.
            questionText = CommonUtils.removeHTMLTags(questionText);
            questionTv.setText(Html.fromHtml(questionText,null,null));
            quesIv.setVisibility(View.GONE);
        }
        
    }

    /**
     * Shows the answerer's name truncated to AnAUtils.ANSWER_LIMIT, or an empty name for an
     * unknown user. The "posted" time is only written when getLastAsked is non-null.
     */
    public void setAnswerMetaData(AQuery aQuery, AskandAnswerExpertAnswerData ans) {
        String ansUserId = ans.getUserId();
        AskandAnswerUserData askandAnswerUserData = this.userMap.get(ansUserId);
        String userName1 = "";
        if (askandAnswerUserData != null) {
            userName1 = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(),
                    askandAnswerUserData.getFirstName(), askandAnswerUserData.getLastName(), AnAUtils.ANSWER_LIMIT);
        }
        aQuery.id(R.id.answer_user_name).text(userName1);
        if (ans.getLastAsked() != null) {
            aQuery.id(R.id.answer_text_desc).text(
                    " posted " + CommonUtils.getAskedQuestionTimeInteval(ans.getLastAsked()));
        }

        // Display Expert Tag
        if (ans.getHasExpertUp().equalsIgnoreCase("1")) {
          aQuery.id(R.id.answer_tagimage).visible().image(R.drawable.certified_answers);
        } else if (ans.getExpertSeal().equalsIgnoreCase("1")) {
          aQuery.id(R.id.answer_tagimage).visible().image(R.drawable.expert_answer);
        } else {
            aQuery.id(R.id.answer_tagimage).gone();
        }
    }

    /**
     * Sends one analytics event each time it is called. When the answer frame has exactly two
     * children, the second is hidden. The text is rendered before the tap handler is attached.
     */
    public void setAnswerData(AQuery aQuery, final AskandAnswerExpertAnswerData ans, int position, FrameLayout answerLayout) {
        AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                new GAEvent(GAConstants.CATEGORY_ANA_MY_QUESTIONS,GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_EXPERT_ANSWER), context);
        if (((ViewGroup) aQuery.id(R.id.answerLayoutID).getView()).getChildCount() == 2) {
            ((ViewGroup) aQuery.id(R.id.answerLayoutID).getView()).getChildAt(1).setVisibility(View.GONE);
        }
        setAnswerElippsedData(aQuery,position,ans);
        setAnswerClick(aQuery,position,ans);
    }

    HashMap<Integer,Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();

    String stringOrg = "Kindly refer the following link."
            + "<br /><a href=\"http://www.school.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://demo.school.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a>"
            + "<br /> <br /> It used to measure the mass of an object.";

    /**
     * One task runs per cache miss and keeps the row's text view and progress bar it was created
     * for. When the download succeeds, onPostExecute renders data plus ELLIPSIS2 into that text
     * view again.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>{
        
        int position;
        String data;
        TextView textView;
        ProgressBar progressBar;
        
        public ImageGetterAsyncTask(int position, String data, TextView textView, ProgressBar progressBar){
            
            this.position = position;
            this.data = data;
            this.textView = textView;
            this.progressBar = progressBar;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown only if it is hidden, so several tasks for one row leave it
            // visible.
            if(progressBar.getVisibility() == View.GONE)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            
        }

        /**
         * Scales the downloaded image by screen density, then takes 20 px off the width and keeps
         * the aspect ratio of the height minus 20. Example: 100×50 at density 2 gives 200×100,
         * maxWidth 180 and newHeight 180*80/180 = 80. If createFromStream returns null, the next
         * line throws NullPointerException, which is caught, and null is returned. An exception
         * after decoding, such as dividing by zero when widthNew is 20, still returns d, but d is
         * not cached.
         */
        @Override
        protected Drawable doInBackground(String... params) {
            InputStream is = null;
            Drawable d = null;
            String srcName = params[0];
            try {
                is = new URL(srcName).openStream();
                d = Drawable.createFromStream(is, "src name");

                // scale by screen density
                float scalingFactor = context.getResources().getDisplayMetrics().density;
                int widthOrig = d.getIntrinsicWidth();
                int heightOrig = d.getIntrinsicHeight();
                int widthNew = (int) (widthOrig * scalingFactor);
                int heightNew = (int) (heightOrig * scalingFactor);
                int maxWidth = widthNew - 20;
                int newHeight = maxWidth*(heightNew - 20)/(widthNew - 20);
                d.setBounds(0,0, maxWidth, newHeight);
                // Stored under the same full URL that getDrawable looks up, so the next render
                // finds it.
                hashMapImages.put(srcName, d);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // getDrawable treats a stored null the same as a missing key, so a later render
                // starts another task for this URL.
                hashMapImages.put(srcName, null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch(NullPointerException n)
            {
                n.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including after a failure.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            return d;
        }
        
        @Override
        protected void onPostExecute(Drawable result) {
            
            // Hides the spinner whether or not the download worked.
            if(progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // Re-renders only on success. The "flagged" tag makes setAnswerElippsedData add
            // ELLIPSIS2 on later binds of this view. The new getter normally finds the drawable in
            // the cache now, so it does not start another task.
            if(result != null){
                String stD = data;
                stD = stD+ELLIPSIS2;
                textView.setTag("flagged");
                Spanned spanned =  Html.fromHtml(stD, getImageHTML(stD, position, textView, progressBar), null);
                textView.setText(spanned);
            }
        }
        
    }
      
    /**
     * Html.fromHtml calls getDrawable once for each <img>. A source containing "http" anywhere is
     * used as it is, and any other source gets a fixed site prefix. The getter returns the cached
     * drawable, or null after starting a download, in which case Html shows its placeholder image.
     * imageUrl and drawable are overwritten for each image.
     */
    public android.text.Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar){
       Html.ImageGetter imgGetter = new Html.ImageGetter() {
            
            Drawable drawable = null;
            String imageUrl;
            @Override
            public Drawable getDrawable(String source) {
                if(source.contains("http")){
                    imageUrl = source;
                } else {
                    imageUrl = "http://www.school.example" + source;
                }
                drawable = hashMapImages.get(imageUrl);
                if(drawable != null){
                    MLog.d("DEBUG123-", "drawable22__iff=="+drawable+"position=="+position);
                } else {
                    ImageGetterAsyncTask imageGetterAsyncTask = new ImageGetterAsyncTask(position, data, textView, progressBar);
                    imageGetterAsyncTask.execute(imageUrl);
                }
                return drawable;
            }
        };
        return imgGetter;
    }
    
   /**
    * A cached span for the position is shown as it is. Otherwise the answer is built from
    * getAnswerData(ans, false) with backslashes removed, and ELLIPSIS2 is added when the view
    * carries the tag from onPostExecute. It is then rendered through the image getter, which may
    * start downloads, with trailing blank lines trimmed. The link listener is attached in both
    * cases.
    */
   public void setAnswerElippsedData(AQuery aQuery, final int position, AskandAnswerExpertAnswerData ans){
        ((TextView)aQuery.id(R.id.answerViewId).getView()).setMovementMethod(LinkMovementMethod.getInstance());
        Spanned spanned;
        if(hashMapElicpseText.get(position) != null) {
            spanned = hashMapElicpseText.get(position);
            aQuery.id(R.id.answerViewId).text(spanned);
        } else {
            String data = AnAUtils.getAnswerData(ans, false).replace("\\", "");
            
            if(position > 280)
            {
                MLog.d("DEBUG123-", "original__data==="+data);
            }
            if(aQuery.id(R.id.answerViewId).getTextView().getTag() != null){
                data = data+ELLIPSIS2;
            }
            Html.ImageGetter imgGetter = getImageHTML(data, position, aQuery.id(R.id.answerViewId).getTextView(), aQuery.id(R.id.anserLoad_progressBar).getProgressBar());
            spanned = (Spanned) AnAUtils.noTrailingwhiteLines( Html.fromHtml(data, imgGetter, null));
            aQuery.id(R.id.answerViewId).text(spanned);
        
            // Only answers without images hand the getter, the position and the raw data to
            // EllipsizingTextView.
            if(!ans.isImageContained()){
                ((EllipsizingTextView)aQuery.id(R.id.answerViewId).getView()).setImageGetter(imgGetter, position, data, ans);
            }
        }
        AnAUtils.setTextViewLinkClickListener(aQuery.id(R.id.answerViewId).getTextView(), context);
    }
    
    /**
     * Checks run in order. A set CommonConstants.isUrlClick ignores the tap. Full answer data
     * containing <img or "mathml" always opens WebViewActivity. Otherwise the view opens only if
     * the shown text contains "(more)", so a short plain answer shown in full does nothing. The
     * header extra is the answerer name followed by the posted text, and the result request code
     * is 10.
     */
    public void setAnswerClick(final AQuery aQuery,int position, final AskandAnswerExpertAnswerData ans){
        aQuery.id(R.id.answerViewId).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String data = AnAUtils.getAnswerData(ans, true).replace("\\", "");
                if (CommonConstants.isUrlClick) {
                    return;
                } else if (data.contains(("<img")) || data.toLowerCase().contains(("mathml"))) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webdata", data);
                    intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText()
                            .toString() + aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\", ""));
                    ((Activity) context).startActivityForResult(intent, 10);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (!aQuery.id(R.id.answerViewId).getText().toString().contains("(more)")) {
                    return;
                } else {                  
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webdata", data);
                    intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText()
                            .toString() + aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\", ""));
                    ((Activity) context).startActivityForResult(intent, 10);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }
}
