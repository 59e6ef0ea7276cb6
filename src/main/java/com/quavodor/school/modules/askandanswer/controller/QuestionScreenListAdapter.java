/*
 * Binds each expert answer of one question to a list row: the author's image and truncated name, a
 * "posted" time, a certified or expert badge, flag and like/unlike controls, and the answer HTML
 * shown in an EllipsizingTextView. Rows come from the answer list held by the init data, not from
 * the ArrayAdapter's own item store. Images inside the answer HTML go through an Html.ImageGetter
 * backed by the static hashMapImages cache. A cache miss starts an ImageGetterAsyncTask that
 * downloads and sizes the image, caches it and re-renders the row if that view still shows the
 * same position. Tapping an answer that holds images, MathML or the "(more)" marker opens
 * WebViewActivity with the full HTML. Only the five-argument constructor sets the inflater, answer
 * list, user map and helper that getView needs.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.askandanswer.utils.InitListener;
import com.quavodor.school.modules.askandanswer.utils.QuestionScreenUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declared over question-list items, but getCount and getView read only expertAnswerList, so items
 * added through the ArrayAdapter API are never shown.
 */
public class QuestionScreenListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> {

    private Context context;
    private int resource;
    private AskandAnswerInitData askandAnswerInitData;
    private LayoutInflater layoutInflater;
    /**
     * Taken once from the init data in the constructor; each row position is an index into this
     * list.
     */
    private List<AskandAnswerExpertAnswerData> expertAnswerList;
    /**
     * Author records keyed by user id; a missing key leaves the name empty and the user image
     * untouched.
     */
    private Map<String, AskandAnswerUserData> userMap;
    ListView listView;
    public boolean[] checkarray;
    HashMap<Integer, WebView> hashMap = new HashMap<Integer, WebView>();
    public static final String htmlText = "<body><h1>Heading Text</h1><p>This tutorial explains how to display <strong>HTML </strong>text in android text view and this is android is good operating system.&nbsp;</p></body>";
    /**
     * Static, so each newly built adapter replaces it with one false entry per answer of its own
     * question.
     */
    public static Boolean[] boolean1;
    WebView webView = null;
    private boolean isOpenQuestion;
    HashMap<Integer, Spanned> hashMapAsyncTask = new HashMap<Integer, Spanned>();
    String stringOrg = "Kindly refer the following link.<br /><a href=\"http://www.school.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.sample.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";
    // Cache of downloaded answer images, keyed by absolute URL
    public static HashMap<String, Drawable> hashMapImages = new HashMap<String, Drawable>();
    /**
     * Helper that wires flag and like/unlike state and clicks for each row.
     */
    private QuestionScreenUtils questionScreenUtils;
    private static final String TAG = "DEBUG123-ExpertAnswerAdapter" ;

    public QuestionScreenListAdapter(Context context, int resource) {
        super(context, resource);
    }
    /**
     * Per-position rendered answer text. When setAnswerElippsedData finds an entry for a position
     * it shows it directly instead of parsing the HTML again.
     */
    public HashMap<Integer, Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();

    /**
     * Needs init data whose expert question data has a non-null answer list, since size() is
     * called on it here.
     */
    public QuestionScreenListAdapter(Context context, int resource, AskandAnswerInitData askandAnswerInitData, boolean isOpenQuestion,
            QuestionScreenUtils questionScreenUtils) {
        super(context, resource);
        this.questionScreenUtils = questionScreenUtils;
        this.isOpenQuestion = isOpenQuestion;
        this.context = context;
        this.resource = resource;
        this.askandAnswerInitData = askandAnswerInitData;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        expertAnswerList = askandAnswerInitData.getAskandAnswerExpertQuestionData().getAnswersList();
        userMap = askandAnswerInitData.getUsersMap();
        checkarray = new boolean[200];
        // EllipsizingTextView keeps this map statically, so it is registered here and checked
        // again in getView.
        EllipsizingTextView.setHashMap(hashMapElicpseText);
        boolean1 = new Boolean[expertAnswerList.size()];
        for (int i = 0; i < expertAnswerList.size(); i++) {
            boolean1[i] = false;
        }

    }

    /**
     * Suffix of "..." plus a coloured "(more)" added after an async image re-render; the click
     * handler looks for "(more)" in the shown text to open the full answer.
     */
    private static final String ELLIPSIS2 = "..." + "<font" + " color = " + "\'#4476b1\'" + ">" + "(more)" + "</font>";

    // Returns cached images directly; missing ones are fetched in the background and the text is re-rendered
    public Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar) {

        // Html.fromHtml calls getDrawable once for each img tag while it parses; whatever is
        // returned becomes that image in the Spanned.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source == null) {
                    return null;
                } else {
                    String adapter_source = source;
                    // Relative sources such as "/img/a.png" get the fixed site host prefixed. The
                    // test is a plain substring check, so any source that contains "http" anywhere
                    // is used as given.
                    if(!source.contains("http")) {
                        adapter_source = "http://www.school.example"+source;
                    }
                    System.out.println("adapter_source=="+adapter_source);
                    Drawable drawable;
                    // Locked because download tasks write this map from background threads while
                    // the UI thread reads it.
                    synchronized (hashMapImages) {
                        drawable = hashMapImages.get(adapter_source);
                    }
                    System.out.println("drawable22=="+drawable+"position=="+position);
                    // Cache hit: the drawable already has its bounds set by doInBackground, so it
                    // can be drawn at once.
                    if (drawable != null) {
                        System.out.println("drawable22__iff=="+drawable+"position=="+position);
                        return drawable;
                    }

                    // Each miss starts its own task, so the same uncached URL met twice before a
                    // download ends is fetched twice.
                    new ImageGetterAsyncTask(position, data, textView, progressBar).execute(adapter_source);
                }
                // Null means this pass has no drawable for the image; the task re-renders the text
                // once the image is cached.
                return null;
            }
        };

        return imageGetter;
    }

    /**
     * Downloads one image for one row. It keeps the row's HTML, position, text view and spinner so
     * it can redraw that row afterwards.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

        int position;
        String data;
        TextView textView;
        ProgressBar progressBar;

        public ImageGetterAsyncTask(int position, String data, TextView textView, ProgressBar progressBar) {
            this.position = position;
            this.data = data;
            this.textView = textView;
            this.progressBar = progressBar;
        }

        /**
         * Runs on the UI thread before the download and shows the row's spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Runs off the UI thread; params[0] is the absolute URL built by the image getter.
            String url = params[0];
            Drawable drawable = null;
            InputStream inputStream = null;
            try {
                inputStream = new URL(url).openStream();
                // If the stream cannot be decoded the result is null, and the size calls below
                // throw a NullPointerException that is caught further down.
                drawable = Drawable.createFromStream(inputStream, "src name");
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float density = metrics.density;
                // Intrinsic size scaled by screen density, then 20 px taken off each side above
                // 20. For example, 100x50 at density 2.0 gives 200x100, then 180x80.
                int width = (int) ((drawable.getIntrinsicWidth()) * density);
                int height = (int) ((drawable.getIntrinsicHeight()) * density);
                if (width > 20) {
                    width = width - 20;
                }
                if (height > 20) {
                    height = height - 20;
                }
                // A width of 0 gives a height of 0 instead of dividing by zero, so the image is
                // still cached and the re-render does not start the download again.
                height = width == 0 ? 0 : height * width / width;
                // Html draws the image span inside these bounds, and a drawable with no bounds set
                // draws nothing.
                drawable.setBounds(0, 0, width, height);
                synchronized (hashMapImages) {
                    hashMapImages.put(url, drawable);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Stored under the URL that failed to parse; get() returns null for it just as for
                // a missing key, so a later render starts a new task.
                synchronized (hashMapImages) {
                    hashMapImages.put(url, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including failure.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Null after any failure; onPostExecute then only hides the spinner.
            return drawable;
        }

        /**
         * Runs on the UI thread, so it can touch the row's views.
         */
        @Override
        protected void onPostExecute(Drawable drawable) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            // Rows are recycled. If this text view has since been bound to another position, its
            // keyed tag no longer matches and the result is only cached. Example: a task for
            // position 3 that ends after the view shows position 12 does not redraw it.
            if (drawable != null && Integer.valueOf(position).equals(textView.getTag(R.id.answerViewId))) {
                // The endsWith check stops the marker being added twice when a row is re-rendered
                // more than once.
                String strAppend = data.endsWith(ELLIPSIS2) ? data : data+ELLIPSIS2;
                // A tag equal to this position makes setAnswerElippsedData append ELLIPSIS2
                // whenever this view is bound again for the same position.
                textView.setTag(position);
                // A new getter for the re-render. The image just cached now resolves at once, and
                // other uncached images in the same HTML start tasks of their own.
                Html.ImageGetter imageGetter = getImageHTML(strAppend, position, textView, progressBar);
                // Backslashes are stripped as in the first render; unlike that render, the result
                // is not passed through AnAUtils.noTrailingwhiteLines.
                String str = strAppend.replace("\\", "");
                Spanned spanned = Html.fromHtml(str, imageGetter, null);
                textView.setText(spanned);
            }
        }
    }

    /* (non-Javadoc) @see android.widget.BaseAdapter#isEmpty() */
    @Override
    public boolean isEmpty() {
        // Always false, so a ListView never switches to its empty view for this adapter, even with
        // zero answers.
        return false;
    }

    /* (non-Javadoc) @see android.widget.Adapter#getCount() */
    @Override
    public int getCount() {
        // Zero rows when the answer list is null.
        if (expertAnswerList != null) {
            return expertAnswerList.size();
        }
        return 0;

    }

    /**
     * Binds the row in order: tag image layout, author image, name, time and badge, flag and like
     * controls, then answer text and click handler.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // hashMapElicpseText is registered statically, so another adapter can replace it. The
        // comparison is by identity, so any other map is replaced.
        if (EllipsizingTextView.getHashMap() == hashMapElicpseText) {
        } else {
            EllipsizingTextView.setHashMap(hashMapElicpseText);
        }

        // Reuses a recycled row when one is given; inflating with attachToRoot false leaves adding
        // the row to the ListView.
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.answer_tagimage);

        // setMargins takes raw pixels, so the same values are used at every density; tablets get
        // the larger right and top margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (CommonUtils.isTablet(context) == true) {
            params.setMargins(0, 6, 10, 0);
            imageView.setLayoutParams(params);

        } else {
            params.setMargins(0, 0, 5, 0);
            imageView.setLayoutParams(params);

        }

        // AQuery looks up views by id inside this row only.
        final AQuery aQuery = new AQuery(convertView);
        LinearLayout linearLayout_askid = (LinearLayout) convertView.findViewById(R.id.answerLayoutID);

        ((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView()).setMaxLines(5);

        // Position indexes expertAnswerList directly; getCount keeps it within range.
        final AskandAnswerExpertAnswerData data = expertAnswerList.get(position);

        // Must run before setAnswerData, because the click handler reads the name and time text
        // written here to build the header of the full view.
        setQuestionMetaData(aQuery, data, position);
        setAnswerMetaData(aQuery, data, position);

        setAnswerData(aQuery, data, position, linearLayout_askid);

        // Reset on each bind because recycled rows may carry another background.
        convertView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;

    }

    /**
     * Loads the answer author's image through AnAUtils when the author record and image URL exist;
     * otherwise the image view is not touched, also on a recycled row.
     */
    public void setQuestionMetaData(AQuery aQuery, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData, int position) {

        String userId = askandAnswerExpertAnswerData.getUserId();
        AskandAnswerUserData askandAnswerUserData = userMap.get(userId);

        if (askandAnswerUserData != null && askandAnswerUserData.getUserImageUrl() != null) {

            AnAUtils.setUserImage(R.id.answerUserImage, aQuery, askandAnswerUserData, position, context);
        }

    }

    /**
     * Fills author name, posted time and badge. The name is cut to AnAUtils.ANSWER_LIMIT and is
     * empty when the user id has no record.
     */
    public void setAnswerMetaData(AQuery aQuery, AskandAnswerExpertAnswerData data, int position) {
        AskandAnswerUserData askandAnswerUserData = null;
        String userId = data.getUserId();
        askandAnswerUserData = userMap.get(userId);
        String truncated_userfullName = "";
        if (askandAnswerUserData != null) {

            truncated_userfullName = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(),
                    askandAnswerUserData.getFirstName(), askandAnswerUserData.getLastName(), AnAUtils.ANSWER_LIMIT);
        }
        aQuery.id(R.id.answer_user_name).text(truncated_userfullName);

        setFlagViewVisibility(data, aQuery, position);
        // A null value, the literal text "null" or a blank value gives just "posted"; any other
        // value gives " posted " plus the interval from CommonUtils.
        if ((data.getLastAsked() == null) || (data.getLastAsked().equalsIgnoreCase("null"))
                || (data.getLastAsked().trim().length() <= 0)) {
            aQuery.id(R.id.answer_text_desc).text("posted");
        } else {
            aQuery.id(R.id.answer_text_desc).text(" posted "+CommonUtils.getAskedQuestionTimeInteval(data.getLastAsked()));
        }

        // Both flags must be non-null, or the badge is hidden even if one of them is "1". When
        // both are "1", the certified image wins over the expert one.
        if ((data.getHasExpertUp() != null) && (data.getExpertSeal() != null)) {
            if (data.getHasExpertUp().equalsIgnoreCase("1")) {
                aQuery.id(R.id.answer_tagimage).visible();
                aQuery.id(R.id.answer_tagimage).image(R.drawable.certified_answers);
            } else if (data.getExpertSeal().equalsIgnoreCase("1")) {
                aQuery.id(R.id.answer_tagimage).visible();
                aQuery.id(R.id.answer_tagimage).image(R.drawable.expert_answer);
            } else {
                aQuery.id(R.id.answer_tagimage).gone();
            }
        } else {
            aQuery.id(R.id.answer_tagimage).gone();
        }

    }

    /**
     * Sets flag visibility, hands the flag and like/unlike views to the helper, then redraws the
     * like and unlike icons here.
     */
    public void setFlagViewVisibility(final AskandAnswerExpertAnswerData data, final AQuery aQuery, final int position) {

        // On an open question the flag is hidden only on the current user's own answers; this
        // needs a non-null user id on the answer. On other questions it is hidden on certified or
        // expert answers.
        if (isOpenQuestion) {
            if (data.getUserId().equalsIgnoreCase(AnAUtils.getUserId())) {
                aQuery.id(R.id.flagViewId).gone();
            } else {
                aQuery.id(R.id.flagViewId).visible();
            }
        } else {
            if ("1".equalsIgnoreCase(data.getHasExpertUp()) || "1".equalsIgnoreCase(data.getExpertSeal())) {
                aQuery.id(R.id.flagViewId).gone();
            } else {
                aQuery.id(R.id.flagViewId).visible();
            }
        }
        // Position and the string "0" are passed to the helper for both flag and like handling.
        this.questionScreenUtils.setFlagViewVisibility(aQuery.id(R.id.flagViewId).getImageView(), data);
        this.questionScreenUtils.flagViewClick(aQuery.id(R.id.llFlag).getView(), aQuery.id(R.id.flagViewId).getView(), null, data, position, "0");
        this.questionScreenUtils.setLikedView(aQuery.id(R.id.likeView_rowitem).getImageView(),
                aQuery.id(R.id.likeCountViewadapter).getTextView(), data, aQuery.id(R.id.likeView_rowitem).getView(), R.id.progressViewAnswerLikeUnlike,
                aQuery.id(R.id.progressViewAnswerLikeUnlike).getView(), position, "0",aQuery.id(R.id.unlikeView_rowitem).getImageView(),
                aQuery.id(R.id.likeUnlikePercntView_view_id).getTextView());
        this.questionScreenUtils.setUnLikedView(aQuery.id(R.id.likeView_rowitem).getImageView(),
                aQuery.id(R.id.likeCountViewadapter).getTextView(), data, aQuery.id(R.id.unlikeView_rowitem).getView(), R.id.progressViewAnswerLikeUnlike,
                aQuery.id(R.id.progressViewAnswerLikeUnlike).getView(), position, "0",aQuery.id(R.id.unlikeView_rowitem).getImageView(),
                aQuery.id(R.id.likeUnlikePercntView_view_id).getTextView());

        // Run after the helper calls, so the icons, tags and count text are set again here from
        // the answer's lists.
        setLikedView(aQuery.id(R.id.likeView_rowitem).getImageView(), position, data, aQuery.id(R.id.likeCountViewadapter).getTextView());
        setUnLikedView(aQuery.id(R.id.unlikeView_rowitem).getImageView(), position, data, aQuery.id(R.id.likeCountViewadapter).getTextView());
        // Counts are the sizes of the liked and unliked lists, zero when a list is null or empty.
        int non_zero_likes_count = 0, non_zero_unlikes_count = 0;
        int liked_per = 0;
        ArrayList<String> list_liked =data.getLikedList();
        ArrayList<String> list_unliked =data.getUnLikedList();
        if(list_liked!=null&&list_liked.size()>0) {
        	non_zero_likes_count = data.getLikedList().size();
        }
        if(list_unliked!=null&&list_unliked.size()>0) {	
        	non_zero_unlikes_count = data.getUnLikedList().size();
        }
        if (non_zero_likes_count == 0 && non_zero_unlikes_count == 0) {
            if (!data.getNoOfUp().equalsIgnoreCase("0")) {	
            } else {	
            }
        } else if (non_zero_likes_count > 0 && non_zero_unlikes_count > 0) {
            // Computed only when both counts are non-zero. For example, 3 likes and 1 unlike give
            // 3*100/4 = 75, using integer division.
            liked_per = (non_zero_likes_count * 100) / (non_zero_likes_count + non_zero_unlikes_count);
        } else if (non_zero_likes_count == 0 && non_zero_unlikes_count != 0) {
            if (!data.getNoOfUp().equalsIgnoreCase("0")) {	
            } else {	
            }
        } else if (non_zero_likes_count != 0 && non_zero_unlikes_count == 0) {
        }
    }
    /**
     * Green icon and tag 0 when the current user id is in the liked list, grey icon and tag 1
     * otherwise. The count text is getNoOfUp in every branch.
     */
    public void setLikedView(final ImageView likeView, final int position, final InitListener data, final TextView likeCountView) {

        ArrayList<String> list_liked = data.getLikedList();
        if (list_liked != null && list_liked.size() > 0) {
            if (data.getLikedList().contains(AnAUtils.getUserId())) {
            	likeView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_green_800_18dp);
                likeView.setTag(0);
                likeCountView.setText(String.valueOf(data.getNoOfUp()));
            } else {
            	likeView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
            	likeView.setTag(1);
                likeCountView.setText(String.valueOf(data.getNoOfUp()));
            }
        } else {
        	likeView.setBackgroundResource(R.drawable.ic_sentiment_satisfied_grey_800_18dp);
        	likeView.setTag(1);
            likeCountView.setText(String.valueOf(data.getNoOfUp()));

        }
    }
    /**
     * Red icon and tag 0 when the current user id is in the unliked list, grey icon and tag -1
     * otherwise. It writes getNoOfUp into the same count view that setLikedView uses.
     */
    public void setUnLikedView(final ImageView unlikeView, final int position, final InitListener data, final TextView likeCountView) {

        ArrayList<String> list_unliked = data.getUnLikedList();
        if (list_unliked != null && list_unliked.size() > 0) {
            if (data.getUnLikedList().contains(AnAUtils.getUserId())) {
            	unlikeView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_red_800_18dp);
            	unlikeView.setTag(0);
                likeCountView.setText(String.valueOf(data.getNoOfUp()));
            } else {
            	unlikeView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
            	unlikeView.setTag(-1);
                likeCountView.setText(String.valueOf(data.getNoOfUp()));
            }
        } else {
        	unlikeView.setBackgroundResource(R.drawable.ic_sentiment_dissatisfied_grey_800_18dp);
        	unlikeView.setTag(-1);
            likeCountView.setText(String.valueOf(data.getNoOfUp()));

        }
    }

    /**
     * Shows the answer view, renders its text and installs the tap handler, in that order.
     */
    public void setAnswerData(AQuery aQuery, AskandAnswerExpertAnswerData data, int position, LinearLayout linearLayout_askid) {

        aQuery.id(R.id.answerViewId).visible();

        setAnswerElippsedData(aQuery, position, data);

        setAnswerClick(aQuery, position, data);
    }
    
    
    public void setAnswerElippsedData(final AQuery aQuery, int position, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {

        // Lets links in the rendered HTML take taps.
        aQuery.id(R.id.answerViewId).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
        // Keyed tag that ImageGetterAsyncTask compares with its own position before redrawing. It
        // is separate from the plain tag that marks a re-render.
        aQuery.id(R.id.answerViewId).getTextView().setTag(R.id.answerViewId, position);
        // A stored Spanned for this position is shown as it is, with no new parse and no image
        // lookups.
        if(hashMapElicpseText.get(position)!=null){
            Spanned str_spanned = hashMapElicpseText.get(position);
            aQuery.id(R.id.answerViewId).text(str_spanned);
        } else {
            // Row text comes from getAnswerData with false; the click handler builds its HTML with
            // true.
            String data= AnAUtils.getAnswerData(askandAnswerExpertAnswerData, false);
            data = data.replace("\\", "");
            if (position>280) {
                System.out.println("original__data===" + data);
            }
            // The tag holds the position whose image task last re-rendered this view. When it
            // matches this position, the "(more)" marker is added here as well.
            if (Integer.valueOf(position).equals(aQuery.id(R.id.answerViewId).getTextView().getTag())) {
                data = data + ELLIPSIS2;
            }
            // The getter gets the final HTML string, so an async re-render starts from the same
            // text, marker included.
            Html.ImageGetter imageGetter = getImageHTML(data, position, aQuery.id(R.id.answerViewId).getTextView(), aQuery.id(R.id.anserLoad_progressBar).getProgressBar());

            // Trailing blank lines left by the HTML conversion are trimmed before display.
            Spanned str_spanned = (Spanned) AnAUtils.noTrailingwhiteLines(Html.fromHtml(data, imageGetter, null));
            aQuery.id(R.id.answerViewId).text(str_spanned);

            // The EllipsizingTextView gets the getter, position and HTML only for answers flagged
            // as having no image.
            if (askandAnswerExpertAnswerData.isImageContained() == false) {
                ((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView()).setImageGetter(imageGetter, position, data, askandAnswerExpertAnswerData);
            }


        }
        // Installed on every bind, after the text is set.
        AnAUtils.setTextViewLinkClickListener(aQuery.id(R.id.answerViewId).getTextView(), context);
    
    }

    /**
     * Replaces the row's click listener on each bind, so it always acts on the answer now bound.
     */
    public void setAnswerClick(final AQuery aQuery, int position, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {

        aQuery.id(R.id.answerViewId).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String str_original = AnAUtils.getAnswerData(askandAnswerExpertAnswerData, true);
                str_original = str_original.replace("\\", "");
                // While the shared CommonConstants.isUrlClick flag is true, a tap on the text does
                // nothing here.
                if(CommonConstants.isUrlClick==true) {
                	return;
                }
                // The full view opens when the full HTML has an img tag or mentions MathML in any
                // case, or when the shown text has "(more)". Context must be an Activity for the
                // casts below, and the result comes back with request code 10.
                if (str_original.contains("<img") || str_original.toLowerCase().contains("mathml")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webdata", str_original);
                    intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString() +
                            aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\",""));
                    ((Activity) context).startActivityForResult(intent, 10);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (aQuery.id(R.id.answerViewId).getText().toString().contains("(more)")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webdata", str_original);
                    intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString() +
                            aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\",""));
                    ((Activity) context).startActivityForResult(intent, 10);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                }
            }
        });

    }

}
