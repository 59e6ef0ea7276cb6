/*
 * Fills a search result list in which each row is either a textbook or NCERT solution (feature ids
 * "6" and "7") or an ask-and-answer question (feature id "8"). The layout for each row is chosen
 * through a recycled view holder. Titles and answers are stripped to plain text, each
 * case-insensitive match of the search query is wrapped in bold, and the result is rendered with
 * Html.fromHtml. Inline images go through getImageHTML. Hits come from a static map shared by all
 * adapters, while misses start an ImageGetterAsyncTask that fills the map and re-renders the text
 * if the TextView still shows the same position. Subject names and solution taps go through the
 * hosting context, which must be an AppSearchActivity for those paths.
 */
package com.quavodor.school.modules.search.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.content.widgets.EllipsizingTextView;
import com.quavodor.school.modules.search.model.data.SearchData;
import com.quavodor.school.modules.search.model.data.SearchResultData;
import com.quavodor.school.utils.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class QuestionListAdapter extends BaseAdapter {
    public SearchResultData searchResultData;
    private List<SearchData> questionDataList;
    private Context context;
    private Dialog contentLoaderWaitDialog;
    private String query;
    private LayoutInflater layoutInflater;
    public HashMap<Integer, Spanned> hashMapElicpseText;
    /**
     * Records the position each TextView was last rendered for. getImageHTML updates it, and
     * onPostExecute compares against it so an image that arrives after the view was recycled for
     * another row is not applied.
     */
    private final HashMap<TextView, Integer> boundPositions = new HashMap<TextView, Integer>();
    /**
     * Static image cache shared by all instances, keyed by full image URL. Every read and write
     * synchronizes on the map itself because background tasks write to it.
     */
    public static HashMap<String, Drawable> hashMapImages=new HashMap<String,Drawable>();
    private boolean ncertSolution;
    private int subjectId ;
    private int textbookId;
    private int chapterId ;
    private int questionId = -1;
    private double pageNumber = -1;
    /**
     * Suffix appended when text is re-rendered after an image arrives.
     */
    private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>";

    public QuestionListAdapter(
            final SearchResultData searchResultData,
            final Context context, final String query) {
        hashMapElicpseText = new HashMap<Integer, Spanned>();
        this.searchResultData = searchResultData;
        this.context=context;
        this.query = query;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setHashMap is called on the class, not on a view, so the map handed over here is held at
        // class level.
        EllipsizingTextView.setHashMap(hashMapElicpseText);
        initDataListData();
    }


    /**
     * Takes the question list from the search result.
     */
    private void initDataListData() {
        // Keeps the result's own list reference, so updateListOfQuestions appends to that same
        // list in place.
        questionDataList = searchResultData.getQuestionDataList();
    }

    /**
     * Appends the next page of results; BaseAdapter redraws only after notifyDataSetChanged, which
     * is not called here.
     */
    public void updateListOfQuestions(SearchResultData searchResultData){
        questionDataList.addAll(searchResultData.getQuestionDataList());
    }

    @Override
    public int getCount() {
        return questionDataList.size();
    }
    
    public SearchData getItem(int position) {
        return questionDataList.get(position);
    }
    
    /**
     * Row ids are positions, not content ids.
     */
    public long getItemId(int position) {    	
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchData searchData;
        // Inflates only when no recycled row is given. The ViewHolder stored in the tag saves
        // repeated findViewById lookups on reuse.
        if(convertView==null){
        	convertView = layoutInflater.inflate(R.layout.e_search_view_all_question, null);
        	convertView.setTag(new ViewHolder(convertView));
        }
        final ViewHolder askAndAnswerQuestionsViewHolder = (ViewHolder) convertView.getTag();
        // The item keeps a reference to the row view it is currently drawn in.
        questionDataList.get(position).setStoreView(convertView);
        searchData=getItem(position);
        // The three ids must be numeric strings or parseInt throws. The fields are overwritten on
        // every call, so they hold the ids of the last row bound.
        subjectId = Integer.parseInt(searchData.getSubjectId());
        textbookId = Integer.parseInt(searchData.getTextbookId());
        chapterId = Integer.parseInt((searchData.getChapterId()));
        
        // Feature ids "6" and "7" use the solution layout and "8" the ask-and-answer layout. Any
        // other id leaves the layouts as an earlier binding set them.
        if (searchData.getFeatureId().equals("6") || searchData.getFeatureId().equals("7") ) {
            askAndAnswerQuestionsViewHolder.textBookQuestionLayout
                    .setVisibility(View.VISIBLE);
            askAndAnswerQuestionsViewHolder.askAndAnswerQuestionLayout.setVisibility(View.GONE);
            showTextbookQuestion(askAndAnswerQuestionsViewHolder, searchData, position);
        }
        else if(searchData.getFeatureId().equals("8")){
            askAndAnswerQuestionsViewHolder.textBookQuestionLayout.setVisibility(View.GONE);
            askAndAnswerQuestionsViewHolder.askAndAnswerQuestionLayout.setVisibility(View.VISIBLE);
            showAskAndAnswerQuestion(askAndAnswerQuestionsViewHolder,searchData , position);
            
            //adding Lisntner on Question click 
            askAndAnswerQuestionsViewHolder.askAndAnswerQuestionLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The question screen receives the content id as a string under questionId.
                    Intent i = new Intent(context, QuestionScreenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString( "questionId", searchData.getContentId() );
                    i.putExtras(bundle);
                    context.startActivity(i);
                }
            });
        }
        return convertView;
    }
    
    /*
     * Method to Show Ask & Answer Question details
     * 
     */
    private void showAskAndAnswerQuestion(final ViewHolder askAndAnswerQuestionsViewHolder,
            final SearchData searchData,final int position){
        
        askAndAnswerQuestionsViewHolder.tv_userName.setText(searchData.getfName() + " "+searchData.getlName());
        String strDetail = getSubDetailOfQuestion(searchData);
        askAndAnswerQuestionsViewHolder.tv_subDetail.setText(strDetail);
        // The Target is saved in the holder so Picasso, which holds targets weakly, keeps it
        // alive, and so a later binding can replace it.
        Picasso.with(context).load(searchData.getThumbNail())
        .placeholder(R.drawable.search_friends)
        .into(askAndAnswerQuestionsViewHolder.avatarTarget = new Target() {
            
            @Override
            public void onPrepareLoad(Drawable arg0) {
            }
            
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                // When the holder is rebound before this load finishes, avatarTarget points at a
                // newer Target and this stale bitmap is dropped.
                if (askAndAnswerQuestionsViewHolder.avatarTarget != this) return;
                bitmap = CommonUtils.cirCularBitMap(bitmap);
                askAndAnswerQuestionsViewHolder.img_user.setImageBitmap(bitmap);
            }
            
            @Override
            public void onBitmapFailed(Drawable arg0) {
            }
        });
        
        // Matches are found case-insensitively but replaced with the query as typed, so query "ac"
        // on "<p>Acid and acetic</p>" gives "<b>ac</b>id and <b>ac</b>etic". Pattern.quote and
        // quoteReplacement keep regex characters or $ in the query literal.
        String strQuestion = html2text(searchData.getTitle());
        strQuestion = strQuestion.replaceAll(
                "(?i)" + Pattern.quote(String.valueOf(query)), Matcher.quoteReplacement("<b>" + query
                        + "</b>"));
        Spanned spannedQuestion = Html.fromHtml(
                strQuestion, getImageHTML(
                        strQuestion, position,askAndAnswerQuestionsViewHolder.tv_AnA_Question), null);
        askAndAnswerQuestionsViewHolder.tv_AnA_Question.setText(spannedQuestion);
        // Label precedence is expert answer, then best answer, then the comment count. A count of
        // "1" gives "1 Answer", "3" gives "3 Answers" and "0" gives "0 Answer", and a non-numeric
        // count throws.
        if(searchData.getIsexpert().equals("1")){
            askAndAnswerQuestionsViewHolder.tv_answerType.setText("View Expert Answer");
        }else if(searchData.getHasexpertup().equals("1")){
            askAndAnswerQuestionsViewHolder.tv_answerType.setText("View Best Answer");
        }else{
            int nofAnswer = Integer.valueOf(searchData.getNoofcomments());
            if(nofAnswer > 1 ){
                askAndAnswerQuestionsViewHolder.tv_answerType.setText(nofAnswer + " Answers");
            }else{
                askAndAnswerQuestionsViewHolder.tv_answerType.setText(nofAnswer + " Answer");
            }
        }
    }
    
    private String getSubDetailOfQuestion(SearchData searchData){
        
        String subDetail = null;
        // Needs the host to be an AppSearchActivity. The loop has no break, so with duplicate
        // subject ids the last matching name wins.
        List<SubjectData> subjectsList = ((AppSearchActivity) context).subjectsList;
        
        for(SubjectData subjectData : subjectsList){
            if(searchData.getSubjectId().trim().equals(""+subjectData.getSubjectId())){
                subDetail = subjectData.getName();
            }
        }
        
        // Builds for example " asked in Physics, on " followed by the date; without a matching
        // subject the " in ...," part is omitted.
        String strSub = " asked";
        
        if(subDetail != null){
            strSub = strSub + " in "+ subDetail + ",";
        }
        strSub = strSub + " on ";
        String strDate = "";
        String date = searchData.getLastAsked();
        // lastAsked is expected as "yyyy-MM-dd HH:mm:ss" and rewritten as "dd/MM/yyyy". On a parse
        // failure or a null value the date part stays empty.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dtObj = formatter.parse(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            strDate = dateFormat.format(dtObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        strSub = strSub + strDate;
        return strSub;
    }

    private String html2text(String html) {
        // Jsoup returns only the visible text, dropping every tag including img, and normalises
        // whitespace.
        return Jsoup.parse(html).text();
    }

    private void showTextbookQuestion(final ViewHolder viewHolder,
            final SearchData listData, final int position) {
        // Visibility and click handlers are set first. The question text is then taken from the
        // title and the answer text from the content, and both are highlighted the same way as the
        // ask-and-answer title.
        boolean showWebView = listData.isShowWebView();
        showHideSolutionView(viewHolder, position, listData, showWebView);
        String tempAnswer = listData.getTitle();
        String htmlAnswer = listData.getContent();
        String strAnswer = html2text(tempAnswer);
        String strHtmlAnswer = html2text(htmlAnswer);
        MLog.e("Answer",strHtmlAnswer);
        strAnswer = strAnswer.replaceAll(
                "(?i)" + Pattern.quote(String.valueOf(query)), Matcher.quoteReplacement("<b>" + query + "</b>"));
        strHtmlAnswer = strHtmlAnswer.replaceAll("(?i)"+Pattern.quote(String.valueOf(query)), Matcher.quoteReplacement("<b>"+query+"</b>"));
        // Each TextView gets its own getter, which also records that view's position in
        // boundPositions before rendering.
        Html.ImageGetter imageToSpanQuestion = getImageHTML(
                strAnswer,
                position, viewHolder.textViewQuestion);
        Html.ImageGetter imageToSpanAnswer = getImageHTML(
                strHtmlAnswer,
                position, viewHolder.textViewAnswer);
        final Spanned spannedAnswer = Html.fromHtml(
                strAnswer, imageToSpanQuestion, null);			
        final Spanned spannedHtmlAnswer = Html.fromHtml(strHtmlAnswer,
                imageToSpanAnswer, null);
        viewHolder.textViewQuestion.setText(spannedAnswer);
        viewHolder.textViewQuestion.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                // A null content id ignores the tap; otherwise it must be numeric for parseInt.
                String ncertQuestionId = listData.getContentId();
                if(ncertQuestionId != null)
                    ((AppSearchActivity)context).openNcertQuestionScreen(Integer.parseInt(ncertQuestionId),listData);
            }
        });	
        viewHolder.textViewAnswer.setText(spannedHtmlAnswer);
        MLog.e("Spanned answer", "my questionanswer"+imageToSpanAnswer);
        viewHolder.textViewAnswer.setImageGetter(imageToSpanAnswer,
                position, listData);

        String strContent = listData.getContent();
        strContent = strContent.trim().replace("\n", "&nbsp;");

        // Feature "7" always titles the answer NCERT Solutions. Feature "6" uses the textbook name
        // plus " Solutions" only when a name is present; otherwise the heading keeps its earlier
        // text.
        if (listData.getFeatureId().equals("7")) {
            viewHolder.textViewAnswerHeading.setText("NCERT Solutions");
        } else if(listData.getFeatureId().equals("6")){
            if(listData.getTextbookName()!=null && listData.getTextbookName()!=null){
                viewHolder.textViewAnswerHeading.setText(listData.getTextbookName()+" Solutions");
            }
        }
    }

    private void showHideSolutionView(final ViewHolder viewHolder,
            final int position, final SearchData listData, final boolean showWebView) {

        // showWebView true hides the answer TextView. Both the whole block and the answer text
        // open the same question screen as a tap on the question.
        if (showWebView) {
            viewHolder.textViewAnswer.setVisibility(View.GONE);
        } else {

            viewHolder.textViewAnswer.setVisibility(View.VISIBLE);
        }

        viewHolder.textBookQuestionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ncertQuestionId = listData.getContentId();
                if(ncertQuestionId != null)
                    ((AppSearchActivity)context).openNcertQuestionScreen(Integer.parseInt(ncertQuestionId),listData);
            }
        });

        viewHolder.textViewAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ncertQuestionId = listData.getContentId();
                if(ncertQuestionId != null)
                    ((AppSearchActivity)context).openNcertQuestionScreen(Integer.parseInt(ncertQuestionId),listData);
            }
        });
    }
    

    public Html.ImageGetter getImageHTML(final String strAnswer, final int position, final TextView textView) {
    	// The binding is recorded when the getter is made, so the most recent render of a TextView
    	// decides which position its late images may update.
    	boundPositions.put(textView, position);
        Html.ImageGetter imageToSpan = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
            	// A source without "http" is taken as a path on the content host and prefixed with
            	// it, so cache keys are full URLs.
            	if(!source.contains("http")) {
            		source = "http://www.school-content.example" + source;
                }
                Drawable drawable;
                synchronized (hashMapImages) {
                    drawable = hashMapImages.get(source);
                }
                // On a miss the span gets no drawable for now. Each miss starts its own task, so a
                // URL requested again before the first download finishes is fetched again.
                if (drawable == null){
                	// not cached yet: load in the background and redraw the text when done
                	ImageGetterAsyncTask async = new ImageGetterAsyncTask(position, strAnswer, textView);
                	async.execute(source);
                	return null;
                }
                return drawable;
            }
        };
        return imageToSpan;
    }
    
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
    	String source;
    	TextView textView;
    	String data;
    	int position;
    	
    	public ImageGetterAsyncTask(int position, String data, TextView textView) {
    		this.position = position;
    		this.data = data;
    		this.textView = textView;
    	}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Drawable doInBackground(String... params) {
			source = params[0];
			Drawable drawable = null;
	        URL url;
	        try {
	        	url = new URL(source);
	            InputStream stream = url.openStream();
	            try {
	                drawable = Drawable.createFromStream(stream,
	                        "src name");
	            } finally {
	                stream.close();
	            }
            			
	            // Scales to twice the density-adjusted width and keeps the aspect ratio. Intrinsic
	            // 100x50 at density 2.0 gives l 200, h 100 and fl 400, so the bounds are 400x200.
	            // A zero width gives zero height instead of dividing by zero.
	            float density = context.getResources().getDisplayMetrics().density;
	            int l = (int) (drawable.getIntrinsicWidth() * density);
		        int h = (int) (drawable.getIntrinsicHeight() * density);
		        int fl = l * 2;
		        drawable.setBounds(0, 0, fl, l == 0 ? 0 : fl * h / l);
	            // A null stream result throws before this line. The generic handler catches it,
	            // and nothing is cached.
	            synchronized (hashMapImages) {
	                hashMapImages.put(source, drawable);
	            }
	        } catch (MalformedURLException e) {
	        	// A malformed URL stores a null entry, while other failures store nothing; every
	        	// failure returns null.
	        	e.printStackTrace();
	            synchronized (hashMapImages) {
	                hashMapImages.put(source, null);
	            }
	        } catch (IOException e){
	        	e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
	        return drawable;
		}
		
		@Override
        protected void onPostExecute(Drawable result) {
            // Re-renders only when the image loaded and the TextView is still bound to the same
            // position. The new render finds this image in the cache, and any other uncached image
            // starts its own task.
            if (result != null && Integer.valueOf(position).equals(boundPositions.get(textView))){
            	// The stored text is the highlighted plain text passed in, with the (more) suffix
            	// added.
            	String strAnswer = data + ELLIPSIS2;
            	textView.setTag("flagged");
            	Html.ImageGetter imageToSpan = getImageHTML(strAnswer, position, textView);
            	Spanned spanned = Html.fromHtml(strAnswer, imageToSpan, null);
        		textView.setText(spanned);
            }
        }
	}

    /**
     * Looks up each row view once per inflated layout. The answer and ask-and-answer question
     * views are capped at three lines, and avatarTarget holds the Picasso target of the current
     * binding.
     */
    private class ViewHolder {
        public EllipsizingTextView textViewQuestion;
        public EllipsizingTextView textViewAnswer;
        public TextView textViewAnswerHeading;
        public LinearLayout textBookQuestionLayout;
        public RelativeLayout askAndAnswerQuestionLayout;
        
        public TextView tv_userName;
        public TextView tv_subDetail;
        public TextView tv_answerType;
        public EllipsizingTextView tv_AnA_Question;
        public ImageView img_user;
        public Target avatarTarget;

        public ViewHolder(View v) {
        	textViewQuestion = (EllipsizingTextView) v.findViewById(R.id.textViewQuestion);
        	textViewAnswer = (EllipsizingTextView) v.findViewById(R.id.textViewAnswer);
            textViewAnswer.setMaxLines(3); 
            textViewAnswerHeading = (TextView)v.findViewById(R.id.textViewAnswerHeading);
            textBookQuestionLayout = (LinearLayout)v.findViewById(R.id.textBookQuestionLayout);
            
            /* Ask & Answer */
            askAndAnswerQuestionLayout = (RelativeLayout)v.findViewById(R.id.AskNAnsQuestionLayout);
            tv_userName = (TextView)v.findViewById(R.id.tv_userName);
            tv_subDetail = (TextView)v.findViewById(R.id.tv_subDetail);
            tv_answerType = (TextView)v.findViewById(R.id.tv_answerType);
            tv_AnA_Question = (EllipsizingTextView) v.findViewById(R.id.tv_AnA_Question);
            tv_AnA_Question.setMaxLines(3);
            img_user =  (ImageView)v.findViewById(R.id.img_user);
        }
    }
}
