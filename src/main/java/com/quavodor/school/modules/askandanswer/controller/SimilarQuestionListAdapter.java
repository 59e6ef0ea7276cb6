/*
 * Binds each entry of the question list in an AskandAnswerInitData into a list row: the question
 * text or first image, the poster's name and picture, a Re-Ask button, and an optional answer with
 * badge, rendered HTML and tap handling. getView hides the answer views, binds the answer parts
 * when there is one, then the question parts; row views are held in fields so the helpers can
 * reach them. Answer HTML images come from a static cache. On a miss, ImageGetterAsyncTask
 * downloads the image, stores it and re-renders the text if the TextView still shows the same
 * position.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.askandanswer.utils.SimilarQuestionUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarQuestionListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> {

    /**
     * Captured once in the constructor and indexed by position in getView, while getCount re-reads
     * the list from askandAnswerInitData.
     */
    private List<AskandAnswerExpertQuestionList> expertAnswerList;
    private Context context;
    /**
     * Maps a user id to that user's display data and picture; a missing id leaves the name empty.
     */
    private Map<String, AskandAnswerUserData> userMap;
    private LayoutInflater layoutInflater;
    private int resource;
    private AskandAnswerInitData askandAnswerInitData;
    private NetworkImageView quesIv;
    private TextView questionTv;
    /**
     * Per-position cache of already rendered answer text, handed to EllipsizingTextView through
     * its static setHashMap; this adapter only reads entries from it, in setAnswerElippsedData.
     */
    public HashMap<Integer, Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
    /**
     * Static, so every adapter instance shares one image cache keyed by absolute URL. Background
     * tasks write to it, so every access synchronizes on the map itself.
     */
    public static HashMap<String, Drawable> hashMapImages = new HashMap<String, Drawable>();
    /**
     * Suffix appended to answer HTML; the "(more)" inside it is the text setAnswerClick looks for
     * before opening the full answer.
     */
    private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";
    private ReaskListener reaskListener;

    /**
     * The base adapter gets no items, so the row count comes only from the getCount override. The
     * SimilarQuestionUtils argument is stored as the ReaskListener that the Re-Ask button calls.
     */
    public SimilarQuestionListAdapter(Context context, int resource, AskandAnswerInitData askandAnswerInitData, ListView listView, SimilarQuestionUtils reaskListener) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.askandAnswerInitData = askandAnswerInitData;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.expertAnswerList = askandAnswerInitData.getQuestionList();
        userMap = askandAnswerInitData.getUsersMap();
        this.reaskListener = reaskListener;
        // Installs this adapter's cache in EllipsizingTextView; getView installs it again whenever
        // another map has replaced it.
        EllipsizingTextView.setHashMap(hashMapElicpseText);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // Another adapter may have installed its own map since this one was built. The maps are
        // compared by identity, so only this adapter's own map counts as the same here.
        if (EllipsizingTextView.getHashMap() != hashMapElicpseText) {
            EllipsizingTextView.setHashMap(hashMapElicpseText);
        }
        // A recycled row is reused as it is; only a missing view is inflated, without attaching it
        // to the parent.
        if (view != null) {

        } else {
            view = layoutInflater.inflate(resource, viewGroup, false);
        }


        final ImageView tagImage = (ImageView) view.findViewById(R.id.answer_tagimage);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the badge gets a 6 px top and 10 px right margin on tablets
        // and a 5 px right margin elsewhere.
        if (CommonUtils.isTablet(context)) {
            params.setMargins(0, 6, 10, 0);
            tagImage.setLayoutParams(params);
        } else {
            params.setMargins(0, 0, 5, 0);
            tagImage.setLayoutParams(params);
        }

        final AQuery aQuery = new AQuery(view);
        // Both answer sections start hidden so a recycled row cannot show the previous row's
        // answer; they are shown again below only when this entry has an answer.
        aQuery.id(R.id.answerDescLayoutId).gone();
        aQuery.id(R.id.answerLayoutID).gone();
        // These fields are overwritten on every bind and read by processQuesData and
        // setQuestionData, so they must be assigned before those calls.
        quesIv = (NetworkImageView) view.findViewById(R.id.ivQuesImage);
        questionTv = (TextView) view.findViewById(R.id.questionViewId);
        final FrameLayout answerFramelayout = (FrameLayout) view.findViewById(R.id.answerLayoutID);
        ((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView()).setMaxLines(3);
        final AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = expertAnswerList.get(i);
        final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = askandAnswerExpertQuestionList.getQuestion();
        final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = askandAnswerExpertQuestionList.getAnswer();

        if (askandAnswerExpertAnswerData != null) {
            aQuery.id(R.id.answerDescLayoutId).visible();
            aQuery.id(R.id.answerLayoutID).visible();
            setAnswerMetaData(aQuery, askandAnswerExpertAnswerData);
            setAnswerData(aQuery, askandAnswerExpertAnswerData, i, answerFramelayout);
        } else {

            aQuery.id(R.id.answerDescLayoutId).gone();
            aQuery.id(R.id.answerLayoutID).gone();
        }

        // setQuestionData reads the text that processQuesData leaves in questionViewId, so the
        // question text is always set up within that call before the Re-Ask handler captures it.
        setQuestionMetaData(aQuery, askandAnswerExpertQuestionData, i);
        setQuestionData(aQuery, askandAnswerExpertQuestionData, i);

        // Resets the background on every bind, since the view may be recycled.
        view.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    WebView webView = null;

    public void setQuestionMetaData(AQuery aQuery, final AskandAnswerExpertQuestionData
            askandAnswerExpertQuestionData, final int i) {
        final String userId = askandAnswerExpertQuestionData.getUserId();
        AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
        String user = "";
        if (askandAnswerUserData != null) {
            // The poster's name is shortened to AnAUtils.QUESTION_LIMIT; an unknown user yields an
            // empty name for the asked-time line.
            user = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(), askandAnswerUserData.getFirstName(), askandAnswerUserData.getLastName(), AnAUtils.QUESTION_LIMIT);
        }
        AnAUtils.setAskedTime(aQuery, askandAnswerExpertQuestionData, user);

        if (askandAnswerUserData != null && askandAnswerUserData.getUserImageUrl() != null) {
            AnAUtils.setUserImage(R.id.questionUserImage, aQuery, askandAnswerUserData, i, context);
        } else {
            // With no user or no picture URL, resource id 0 is passed instead of a user picture.
            aQuery.id(R.id.questionUserImage).image(0);
        }
    }

    String data = "<img alt=\"\" src=\"http://www.school-portal.example/app/webroot/img/shared/content_ck_images/images/mathmlequation3457284795810769197.png\" style=\"width: 319px; height: 961px;\" /><math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msub><mn>222</mn><mn>2222</mn></msub></math>";

    public void setQuestionData(AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, final int i) {
        // Runs first because addAnswerButtonClick takes the question text from questionViewId,
        // which processQuesData fills.
        processQuesData(askandAnswerExpertQuestionData);
        addAnswerButtonClick(aQuery, askandAnswerExpertQuestionData, aQuery.id(R.id.questionViewId).getText().toString());
        final String userId = askandAnswerExpertQuestionData.getUserId();
        final AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
        AnAUtils.setCommentTextData(aQuery, askandAnswerExpertQuestionData, context, "similar_questionss", askandAnswerInitData.getQuestionList(), i, askandAnswerUserData);

        // Tapping either the question text or its image opens the detail screen with the whole
        // list and this position.
        aQuery.id(R.id.questionViewId).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), i);
            }
        });

        quesIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), i);
            }
        });

    }

    /**
     * Expects non-null HTML. With an image tag, only the text before the first "<img" is shown,
     * and only when that part holds no src attribute. For example "What is x?<img src=...>" shows
     * "What is x?" and loads the first parsed image URL through the application's Volley image
     * loader.
     */
    private void processQuesData(AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {
        String questionHtml = askandAnswerExpertQuestionData.getHtml();
        // Hidden first so a recycled row's image stays hidden unless this question has one.
        quesIv.setVisibility(View.GONE);
        if (questionHtml.contains("<img")) {
            String[] tmpStr = questionHtml.split("<img");
            if (!tmpStr[0].contains("src=\"")) {
                questionTv.setVisibility(View.VISIBLE);

                String orgString = tmpStr[0];
                String strHTMLRemoved = CommonUtils.removeHTMLTags(orgString);
                // Html.fromHtml still interprets whatever markup or entities the tag removal
                // leaves; trimming drops the whitespace before the image.
                questionTv.setText(Html.fromHtml(strHTMLRemoved.trim()));
            }
            ArrayList<String> mImageStrings = CommonUtils.parseImageTag(questionHtml);
            if (mImageStrings.size() > 0) {
                quesIv.setVisibility(View.VISIBLE);
                quesIv.setImageUrl(mImageStrings.get(0), QuavodorApplication.getInstance().getImageLoader());
            }

        } else {
            // Without an image, the whole question is shown with tags removed and the image view
            // stays hidden.
            String strHTMLRemoved = CommonUtils.removeHTMLTags(questionHtml);
            questionTv.setText(Html.fromHtml(strHTMLRemoved, null, null));
            quesIv.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the Re-Ask button, given the question id, the question text as shown in the
     * row, and the question itself.
     */
    public interface ReaskListener {
        public void reaskClick(String questionId, String questionText, AskandAnswerExpertQuestionData question);
    }


    public void addAnswerButtonClick(AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, final String questionText) {
        // Only questions whose expert seal equals "0" (ignoring case) get a Re-Ask button. Others
        // have it made invisible, which keeps its space in the layout, unlike gone.
        if (askandAnswerExpertQuestionData.getExpertSeal().equalsIgnoreCase(String.valueOf(0))) {
            aQuery.id(R.id.addanswerButtonId).visible();
            aQuery.id(R.id.addanswerButtonId).text("Re-Ask");
            aQuery.id(R.id.addanswerButtonId).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // questionText is the value captured at bind time, not the view's current
                    // text.
                    reaskListener.reaskClick(askandAnswerExpertQuestionData.getId(), questionText, askandAnswerExpertQuestionData);
                }
            });
        } else {
            aQuery.id(R.id.addanswerButtonId).invisible();
        }
    }

    /**
     * A count that does not parse, including a null string, falls into the catch and shows
     * CommonConstants.NO_ANSWERS. A positive count such as "3" shows "3 Answers".
     */
    public void setCommentTextData(AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, final int position) {
        String commentText = CommonConstants.NO_ANSWERS;
        aQuery.id(R.id.addanswerLayoutId).visible();
        try {
            int noOfComments = Integer.parseInt(askandAnswerExpertQuestionData.getNoOfComments());
            if (noOfComments > 0) {
                commentText = noOfComments + " Answers";
                aQuery.id(R.id.commentId).textColor(context.getResources().getColor(R.color.answers_none));
            } else {
                aQuery.id(R.id.commentId).textColor(context.getResources().getColor(R.color.answers_some));
            }
        } catch (NumberFormatException e) {
            commentText = CommonConstants.NO_ANSWERS;
            aQuery.id(R.id.commentId).textColor(context.getResources().getColor(R.color.answers_some));
        }
        aQuery.id(R.id.commentId).text(commentText);

        // Only rows whose shown text differs from NO_ANSWERS get a click handler that opens the
        // question detail screen.
        if (aQuery.id(R.id.commentId).getText().toString().equalsIgnoreCase(CommonConstants.NO_ANSWERS)) {

        } else {
            aQuery.id(R.id.commentId).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), position);
                }
            });
        }
    }

    public void setAnswerMetaData(AQuery aQuery, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
        String userId = askandAnswerExpertAnswerData.getUserId();

        AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
        String fullName = "";
        if (askandAnswerUserData != null) {

            // The answerer's name is shortened to AnAUtils.ANSWER_LIMIT, giving an empty name when
            // the user is unknown.
            fullName = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(), askandAnswerUserData.getFirstName(), askandAnswerUserData.getLastName(), AnAUtils.ANSWER_LIMIT);
        }
        aQuery.id(R.id.answer_user_name).text(fullName);
        if (askandAnswerExpertAnswerData.getLastAsked() != null) {
            // Builds the description as " posted " followed by the interval from CommonUtils for
            // the answer's time.
            aQuery.id(R.id.answer_text_desc).text(" posted " + CommonUtils.getAskedQuestionTimeInteval(askandAnswerExpertAnswerData.getLastAsked()));
        }

        // hasExpertUp "1" wins over expertSeal "1": an answer with both shows only the certified
        // badge, and one with neither hides the badge view.
        if (askandAnswerExpertAnswerData.getHasExpertUp().equalsIgnoreCase("1")) {
            aQuery.id(R.id.answer_tagimage).visible();
            aQuery.id(R.id.answer_tagimage).image(R.drawable.certified_answers);

        } else if (askandAnswerExpertAnswerData.getExpertSeal().equalsIgnoreCase("1")) {
            aQuery.id(R.id.answer_tagimage).visible();
            aQuery.id(R.id.answer_tagimage).image(R.drawable.expert_answer);

        } else {
            aQuery.id(R.id.answer_tagimage).gone();
        }
    }

    public void setAnswerData(final AQuery aQuery, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData, final int i, final FrameLayout answerFramelayout) {
        // When the answer frame holds exactly two children, the second is hidden before the answer
        // text is bound.
        if (((ViewGroup) aQuery.id(R.id.answerLayoutID).getView()).getChildCount() == 2) {
            ((ViewGroup) aQuery.id(R.id.answerLayoutID).getView()).getChildAt(1).setVisibility(View.GONE);
        }
        setAnswerElippsedData(aQuery, i, askandAnswerExpertAnswerData);
        setAnswerClick(aQuery, i, askandAnswerExpertAnswerData);
    }

    HashMap<Integer, Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();


    // Serves cached drawables; unknown images are downloaded and the text is re-rendered afterwards
    public Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source == null) {
                    return null;
                }
                // Any source without "http" is treated as site-relative and prefixed with the
                // portal host, so cache keys and downloads use absolute URLs.
                if (!source.contains("http")) {
                    source = "http://www.school-portal.example" + source;
                }
                Drawable drawable_iff;
                synchronized (hashMapImages) {
                    drawable_iff = hashMapImages.get(source);
                }
                if (drawable_iff != null) {
                    MLog.d("DEBUG123-", "drawable22__iff==" + drawable_iff + "position==" + position);
                    return drawable_iff;
                } else {
                    new ImageGetterAsyncTask(position, data, textView, progressBar).execute(source);
                    return null;
                }
            }
        };
    }

    /**
     * Carries the HTML that was rendered, the row position and the views to update, so the answer
     * can be re-rendered once the image is cached.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        int position;
        String data;
        TextView textView;
        ProgressBar progressBar;

        public ImageGetterAsyncTask(int position, String data, TextView textView, ProgressBar progressBar) {
            super();
            this.position = position;
            this.data = data;
            this.textView = textView;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress bar is shown before the download
            // starts.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the background thread from doInBackground and returns null when the stream or
         * the decode fails. Closing the stream in finally happens on every path.
         */
        private Drawable getDrawableImage(String source) {
            Drawable d = null;
            InputStream is = null;
            try {
                is = new URL(source).openStream();
                d = Drawable.createFromStream(is, "src name");

                // Intrinsic size is scaled by screen density and then reduced by 20 px. For
                // example, 100x50 at density 2 gives 200x100, then bounds of 180 wide and
                // 180*80/180 = 80 high.
                final float scale = context.getResources().getDisplayMetrics().density;
                int pixels_w = (int) (d.getIntrinsicWidth() * scale);
                int pixels_h = (int) (d.getIntrinsicHeight() * scale);
                int pixels_w_padding = pixels_w - 20;
                int pixels_h_padding = pixels_h - 20;

                d.setBounds(0, 0, pixels_w_padding, pixels_w_padding * pixels_h_padding / pixels_w_padding);
                synchronized (hashMapImages) {
                    hashMapImages.put(source, d);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL stores null, which the getter reads as a miss, so a later render
                // tries the download again.
                synchronized (hashMapImages) {
                    hashMapImages.put(source, null);
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            } catch (NullPointerException ee) {
                ee.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ce) {
                        ce.printStackTrace();
                    }
                }
            }
            return d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return getDrawableImage(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // onPostExecute runs on the UI thread, so the bar is hidden here whatever the outcome.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // The keyed tag set in setAnswerElippsedData must still equal this position. A view
            // recycled to another row in the meantime is left alone, and so is a failed download.
            if (result != null && Integer.valueOf(position).equals(textView.getTag(R.id.answerViewId))) {
                // The ellipsis is added only once, even when this HTML came from an earlier
                // re-render that already ends with it.
                String modifiedHtml = data.endsWith(ELLIPSIS2) ? data : data + ELLIPSIS2;
                // The tag makes setAnswerElippsedData append the ellipsis on later binds of this
                // view to the same row too.
                textView.setTag(position);
                // A fresh getter is used for the re-render, so images now in the cache are drawn
                // and any still missing start their own tasks.
                Spanned span = Html.fromHtml(modifiedHtml, getImageHTML(modifiedHtml, position, textView, progressBar), null);
                textView.setText(span);
            }
        }
    }

    public void setAnswerElippsedData(final AQuery aQuery, final int position, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
        // LinkMovementMethod makes links inside the answer HTML respond to taps.
        aQuery.id(R.id.answerViewId).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
        // The keyed tag records which position this TextView currently shows; download tasks
        // compare against it before touching the text.
        aQuery.id(R.id.answerViewId).getTextView().setTag(R.id.answerViewId, position);

        // A span cached for this position is reused as is, skipping HTML parsing and image
        // lookups.
        if (hashMapElicpseText.get(position) != null) {
            Spanned span = hashMapElicpseText.get(position);
            aQuery.id(R.id.answerViewId).text(span);
        } else {
            // The preview form of the answer is requested here, while setAnswerClick asks for the
            // full form.
            String orgStr = AnAUtils.getAnswerData(askandAnswerExpertAnswerData, false);

            if (position > 280) {
                MLog.e("DEBUG123-", "original__data===" + orgStr);
            }
            // A tag equal to this position marks a view re-rendered for this row by an earlier
            // download, so the ellipsis suffix is kept.
            if (Integer.valueOf(position).equals(aQuery.id(R.id.answerViewId).getTextView().getTag())) {
                orgStr = orgStr + ELLIPSIS2;
            }
            // The getter captures this row's HTML, position, TextView and progress bar, so a later
            // download re-renders exactly this text in this view.
            Html.ImageGetter img = getImageHTML(orgStr, position, aQuery.id(R.id.answerViewId).getTextView(), aQuery.id(R.id.anserLoad_progressBar).getProgressBar());
            Spanned span = null;
            if (img != null) {
                span = Html.fromHtml(orgStr, img, null);
            } else {
                span = Html.fromHtml(orgStr);
            }
            // Trailing blank lines from the HTML are removed before display; the result is cast
            // back to Spanned.
            span = (Spanned) AnAUtils.noTrailingwhiteLines(span);
            aQuery.id(R.id.answerViewId).text(span);
            // The getter, position and HTML are handed to EllipsizingTextView only for answers not
            // marked as containing an image.
            if (!askandAnswerExpertAnswerData.isImageContained()) {
                ((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView()).setImageGetter(img, position, orgStr, askandAnswerExpertAnswerData);
            }
        }

        TextView textView = aQuery.id(R.id.answerViewId).getTextView();
        // The link click listener from AnAUtils is attached on every bind, whether the text came
        // from the cache or was newly rendered.
        AnAUtils.setTextViewLinkClickListener(textView, context);
    }

    public void setAnswerClick(final AQuery aQuery, final int i, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
        aQuery.id(R.id.answerViewId).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full answer HTML is fetched with backslashes removed before it is sent to
                // WebViewActivity.
                String dataToSend = AnAUtils.getAnswerData(askandAnswerExpertAnswerData, true).replace("\\", "");

                // While CommonConstants.isUrlClick is set, the tap returns before any activity is
                // started.
                if (CommonConstants.isUrlClick) {
                    return;
                }
                // Answers with images or MathML always open WebViewActivity with request code 10.
                // Plain text opens it only when the shown text contains "(more)", i.e. it was
                // ellipsized.
                if (dataToSend.contains("<img") || dataToSend.toLowerCase().contains("mathml")) {
                    Intent i = new Intent(context, WebViewActivity.class);
                    i.putExtra("webdata", dataToSend);
                    // The header passed along is the answerer's name followed directly by the "
                    // posted ..." description shown in the row.
                    i.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString() + aQuery.id(R.id.answer_text_desc).getText().toString());
                    ((Activity) context).startActivityForResult(i, 10);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Checks the text currently displayed, not the HTML, so only a preview that
                    // shows "(more)" opens the full answer.
                    String moreStartString = aQuery.id(R.id.answerViewId).getText().toString();
                    if (moreStartString.contains("(more)")) {         //After Clicking on more
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("webdata", dataToSend);
                        i.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString() + aQuery.id(R.id.answer_text_desc).getText().toString());
                        ((Activity) context).startActivityForResult(i, 10);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    String stringOrg = "Kindly refer the following link.<br /><a href=\"http://www.school-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.staging-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";

    @Override
    public int getCount() {
        // The count is read from the init data on every call rather than from the list captured in
        // the constructor.
        return askandAnswerInitData.getQuestionList().size();
    }
}
