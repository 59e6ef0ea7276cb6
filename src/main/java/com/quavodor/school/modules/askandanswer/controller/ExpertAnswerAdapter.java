/*
 * Binds each expert question, and its answer when there is one, into a recycled list row. The
 * question shows its author, its time, its text and its first inline image. The answer shows the
 * answerer's name, a badge and HTML text whose images are loaded in the background. getView runs
 * the steps in a fixed order and reassigns the quesIv and questionTv fields for the current row
 * before setQuestionData and processQuesData read them. Downloaded images go into the static
 * hashMapImages cache. A finished download re-renders the answer only if the TextView is still
 * tagged with the same position. hashMapElicpseText holds Spanned text by position, is handed to
 * EllipsizingTextView through a static setter, and takes precedence over rendering the answer
 * again.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

/**
 * getCount asks askandAnswerInitData for the question list on every call, while getView indexes
 * the list captured in the constructor, so the two agree only while getQuestionList keeps
 * returning that same list.
 */
public class ExpertAnswerAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> implements FilterParentAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private int resource;
	private List<AskandAnswerExpertQuestionList> expertAnswerList;
	private Map<String, AskandAnswerUserData> userMap;
	private AskandAnswerInitData askandAnswerInitData;
	/**
	 * Holds the question image view of the row currently being bound; getView overwrites it for
	 * every row before processQuesData and setQuestionData use it.
	 */
	private NetworkImageView quesIv;
	private TextView questionTv;
	/**
	 * Keyed by list position; a non-null entry is shown as is instead of rendering the answer HTML
	 * again.
	 */
	public HashMap<Integer,Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
	ListView listView;
	/**
	 * Appended to answer HTML as a colored "(more)" marker; setAnswerClick looks for the plain
	 * text "(more)" in the displayed answer to decide whether a tap opens the full answer.
	 */
	private static final String ELLIPSIS2 = "...<font color = '#4476b1'>(more)</font>" ;
	
	public ExpertAnswerAdapter(Context context, int resource,
			AskandAnswerInitData askandAnswerInitData,ListView listView) {
		// The superclass gets no backing list, so its own storage stays empty and item counts come
		// from the getCount override.
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.askandAnswerInitData = askandAnswerInitData;
		// Replaces the calling thread's StrictMode policy with one that permits every operation,
		// so disk or network access on that thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.expertAnswerList = askandAnswerInitData.getQuestionList();
		this.userMap = askandAnswerInitData.getUsersMap(); 
		this.listView= listView; 
		  
		// EllipsizingTextView keeps the map statically, so whichever adapter registered last owns
		// it; getView registers this adapter's map again before binding rows.
		EllipsizingTextView.setHashMap(hashMapElicpseText);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The resume flag is consumed here and reset to false, so the map is registered once per
		// resume rather than on every row.
		if(AskandAnswerActivity.activityResumed){
			EllipsizingTextView.setHashMap(hashMapElicpseText);
			AskandAnswerActivity.activityResumed=false;
		}
		// Identity is compared, so a different map is replaced even when its contents match.
		if(EllipsizingTextView.getHashMap() != hashMapElicpseText){
			EllipsizingTextView.setHashMap(hashMapElicpseText);
		}
			

		// A recycled view keeps its old visibility, tags and text, so every branch below sets
		// these values explicitly for the new position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, parent, false);
			} 

		quesIv = (NetworkImageView) convertView.findViewById(R.id.ivQuesImage);
		questionTv = (TextView) convertView.findViewById(R.id.questionViewId);
		ImageView answer_tagimage = (ImageView) convertView.findViewById(R.id.answer_tagimage);
		// LinearLayout margins are in pixels: the badge gets 6 top and 10 right on tablets and 5
		// right on phones.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
		if (CommonUtils.isTablet(context)) {

			params.setMargins(0, 6, 10, 0); 
			answer_tagimage.setLayoutParams(params); //causes layout update

		} else {
			params.setMargins(0, 0, 5, 0);// l-t-r-b
			answer_tagimage.setLayoutParams(params); //causes layout update
		}
		
		// The AQuery is rooted at this row, so id lookups resolve inside the row and not across
		// the whole list.
		final AQuery aQuery = new AQuery(convertView);
		
		((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView()).setMaxLines(3);
		FrameLayout answerLayout = ((FrameLayout) convertView.findViewById(R.id.answerLayoutID));
		final AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = expertAnswerList.get(position);
		final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = askandAnswerExpertQuestionList.getQuestion();
		final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = askandAnswerExpertQuestionList.getAnswer();
		setQuestionMetaData(aQuery, askandAnswerExpertQuestionData, position, askandAnswerExpertAnswerData);
		// A question without an answer hides both answer containers; the other branch makes them
		// visible again because a recycled row may have hidden them.
		if (null != askandAnswerExpertAnswerData) {
			aQuery.id(R.id.answerDescLayoutId).visible();
			aQuery.id(R.id.answerLayoutID).visible();
			setAnswerMetaData(aQuery, askandAnswerExpertAnswerData);
			setAnswerData(aQuery, askandAnswerExpertAnswerData, position,
					answerLayout);
		} else {
			aQuery.id(R.id.answerDescLayoutId).gone();
			aQuery.id(R.id.answerLayoutID).gone();
		}
		// processQuesData, called inside setQuestionData, reads the quesIv and questionTv fields
		// assigned at the top of this call, so it must run within the same getView call.
		setQuestionData(aQuery, askandAnswerExpertQuestionData, position);
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	 private void setWbViewSettings(WebView wbView) {
	        WebSettings settings = wbView.getSettings();
	        settings.setJavaScriptEnabled(true);
	        settings.setPluginState(WebSettings.PluginState.ON);
	        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	        wbView.setFocusable(false);
	        wbView.setFocusableInTouchMode(false);
	        wbView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
	    }

	/**
	 * The author is looked up by userId in userMap; an unknown user leaves the name empty and the
	 * avatar blank.
	 */
	public void setQuestionMetaData(AQuery aQuery,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			int position, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
		
		String userId = askandAnswerExpertQuestionData.getUserId();
		AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
		String truncatedUserName = "";

		if (null != askandAnswerUserData) {
			String userFullName = askandAnswerUserData.getUserFullName();
			String firstName = askandAnswerUserData.getFirstName();
			String lastName = askandAnswerUserData.getLastName();
			truncatedUserName = AnAUtils.getTruncatedUserName(userFullName, firstName, lastName, AnAUtils.QUESTION_LIMIT);
		}
		
		AnAUtils.setAskedTime(aQuery, askandAnswerExpertQuestionData, truncatedUserName);
		
		// Clears the avatar first so a recycled row does not keep the previous author's picture
		// when the new author has no image URL.
		aQuery.id(R.id.questionUserImage).image(0);
		if (null != askandAnswerUserData) {
			if(null != askandAnswerUserData.getUserImageUrl()) {
				AnAUtils.setUserImage(R.id.questionUserImage, aQuery, askandAnswerUserData, position, context);
			}
		}
	}
	
	/**
	 * Leaves the view unchanged when text is null or the string "null" in any case; otherwise
	 * keeps only the body text, so "<b>Hi</b> there" becomes "Hi there".
	 */
	public void setHeaderText(TextView view, String text) {
		if(text != null && !text.equalsIgnoreCase("null")){
			text = Jsoup.parse(text).body().text();
		    view.setText(text);
		}
	}

	
	/**
	 * Tapping either the question text or its image opens the question detail with the full
	 * question list and this position.
	 */
	public void setQuestionData(AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, final int position) {
		processQuesData(askandAnswerExpertQuestionData);
		
		String userId = askandAnswerExpertQuestionData.getUserId();
		AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
		AnAUtils.setCommentTextData(aQuery,
				askandAnswerExpertQuestionData, context, "openQuestions",
				askandAnswerInitData.getQuestionList(), position, askandAnswerUserData);
	
		aQuery.id(R.id.questionViewId).clicked(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), position);
			}
		});

		quesIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), position);
			}
		});
	}

	/**
	 * Shows the text before the first "<img" and only the first image URL found. For example,
	 * "What is x?<img src=\"a.png\">" splits into "What is x?" and the rest, so the text shows
	 * "What is x?" and the image shows a.png.
	 */
	private void processQuesData(AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {
		String data = askandAnswerExpertQuestionData.getHtml();

		// Hidden first so a recycled row loses any earlier image unless this question has one.
		quesIv.setVisibility(View.GONE);

		if (data.contains("<img")) {
			// Show the text before the first image, and the first image below it
			String[] strArray = data.split("<img");
			// When the part before the first "<img" already contains src=" the text is cleared
			// instead; this branch is the only one that sets questionTv visible.
			if (!strArray[0].contains("src=\"")) {
				questionTv.setVisibility(View.VISIBLE);
				String str = CommonUtils.removeHTMLTags(strArray[0]);
				questionTv.setText(Html.fromHtml(str.trim()));
			} else {
				questionTv.setText("");
			}
			ArrayList<String> listOfImages  = CommonUtils.parseImageTag(data);
			if(listOfImages.size() > 0) {
				quesIv.setVisibility(View.VISIBLE);
				quesIv.setImageUrl(listOfImages .get(0), QuavodorApplication.getInstance().getImageLoader());
			}
			
		} else {
			String str = CommonUtils.removeHTMLTags(data);
			questionTv.setText(Html.fromHtml(str, null, null));
			quesIv.setVisibility(View.GONE);
		}
	}

	/**
	 * The badge has a set priority: hasExpertUp equal to "1" (any case) shows the certified image
	 * even if expertSeal is also "1", expertSeal alone shows the expert image, and otherwise the
	 * badge is hidden.
	 */
	public void setAnswerMetaData(AQuery aQuery, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
		String userId = askandAnswerExpertAnswerData.getUserId();
		AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
		String answerUserNameString = "";
		if(null != askandAnswerUserData) {
			String userFullName = askandAnswerUserData.getUserFullName();
			String firstName = askandAnswerUserData.getFirstName();
			String lastName = askandAnswerUserData.getLastName();
			answerUserNameString = AnAUtils.getTruncatedUserName(userFullName, firstName, lastName, AnAUtils.ANSWER_LIMIT);
		}
		aQuery.id(R.id.answer_user_name).text(answerUserNameString);
		if (askandAnswerExpertAnswerData.getLastAsked() != null) {
			// The answer time is shown as " posted " followed by the interval text, so it reads on
			// from the answerer's name.
			aQuery.id(R.id.answer_text_desc).text(" posted "+ CommonUtils.getAskedQuestionTimeInteval(askandAnswerExpertAnswerData.getLastAsked()));
		} else {
			aQuery.id(R.id.answer_text_desc).text("");
		}
			
		if(askandAnswerExpertAnswerData.getHasExpertUp().equalsIgnoreCase("1")) {
			aQuery.id(R.id.answer_tagimage).visible();
			aQuery.id(R.id.answer_tagimage).image(R.drawable.certified_answers);
		} else if(askandAnswerExpertAnswerData.getExpertSeal().equalsIgnoreCase("1")) {
			aQuery.id(R.id.answer_tagimage).visible();
			aQuery.id(R.id.answer_tagimage).image(R.drawable.expert_answer);
		} else {
			aQuery.id(R.id.answer_tagimage).gone();
		}
 	}

	public void setAnswerData(AQuery aQuery, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData, int position, FrameLayout answerLayout) {
		// When the answer layout has exactly two children, the second one is hidden before the
		// text is bound.
		if(((ViewGroup)aQuery.id(R.id.answerLayoutID).getView()).getChildCount() == 2){
			((ViewGroup)aQuery.id(R.id.answerLayoutID).getView()).getChildAt(1).setVisibility(View.GONE);
		}
		
		setAnswerElippsedData(aQuery, position, askandAnswerExpertAnswerData);
		setAnswerClick(aQuery, position, askandAnswerExpertAnswerData);
		
	} 
	
	/**
	 * Static, so it is shared by every adapter instance. Keys are absolute image URLs. Access is
	 * synchronized because ImageGetterAsyncTask writes to it from a background thread.
	 */
	public static HashMap<String, Drawable> hashMapImages =  new HashMap<String,Drawable>();
	String data = "<img alt=\"\" src=\"http://www.learning-portal.example/app/webroot/img/shared/content_ck_images/images/mathmlequation3457284795810769197.png\" style=\"width: 319px; height: 961px;\" /><math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msub><mn>222</mn><mn>2222</mn></msub></math>";
		
	HashMap<Integer,Spanned> hashMapAsyncTask = new HashMap<Integer,Spanned>();
	String stringOrg = "Kindly refer the following link.<br /><a href=\"http://www.learning-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.demo-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";

	// Returns a cached drawable, or starts a download that re-renders the text once the image arrives
	public Html.ImageGetter getImageHTML(final String data, final int position,final TextView textView,final ProgressBar progressBar){
			
			// Html.fromHtml calls getDrawable once per image tag; each uncached source starts its
			// own task, so an answer with three uncached images starts three downloads on each
			// render.
			return new Html.ImageGetter() {    
			    @Override
			    public Drawable getDrawable(String source) {
			    	  // Sources without "http" are treated as site-relative and prefixed with the
			    	  // site's base address, and that full address is the cache key.
			    	  if( !source.contains("http") ) {                    	
		    		  source = "http://www.learning-portal.example"+source;
		    	}
			    	Drawable drawable;
			    	synchronized (hashMapImages) { drawable = hashMapImages.get(source); }
			    	if(drawable != null){
			    		MLog.d("DEBUG123-", "drawable22__iff=="+drawable+"position=="+position);
			    		return drawable; 
			    		
			    	}else{    
			    		// Returns null right away; the text is rendered again in onPostExecute
			    		// once this download finishes.
			    		new ImageGetterAsyncTask(position,data,textView,progressBar).execute(source); 
			    		return null;
			    }
			    }
			};
	        
	}
	
	/**
	 * Downloads one image off the UI thread, scales it to screen density, caches it and re-renders
	 * the answer text on the UI thread.
	 */
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>{
		String data;int position;TextView textView;ProgressBar progressBar;
		public ImageGetterAsyncTask(int position,String data,TextView textView,ProgressBar progressBar) {
			this.position=position;
			this.data=data;
			this.textView=textView;
			this.progressBar=progressBar;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so showing the progress bar here is allowed.
			if(progressBar.getVisibility() == View.GONE){
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Drawable doInBackground(String... params) {
			String src =params[0];
			Drawable drawable = null;
			try {
				InputStream inputStream = new URL(src).openStream();
				try {
					drawable = Drawable.createFromStream(inputStream, "src name");
				} finally {
					inputStream.close();
				}
				if(drawable != null){
                    // The intrinsic size is scaled by density and then trimmed by 20: a 100x50
                    // image at density 2.0 becomes 200x100 and gets bounds 180x80.
                    float density = context.getResources().getDisplayMetrics().density;
                	int width = (int) (drawable.getIntrinsicWidth() * density);
                    int height = (int) (drawable.getIntrinsicHeight() * density);
                    drawable.setBounds(0, 0, (width -20), (height-20));
                    synchronized (hashMapImages) { hashMapImages.put(src, drawable); }
        }
			} catch (MalformedURLException e) {
				e.printStackTrace();
				drawable=null;
				// A malformed URL is stored with a null value, which reads back the same as a
				// missing entry, so the next render starts another task for it.
				synchronized (hashMapImages) { hashMapImages.put(src, null); }

				return null;
			} catch (IOException e) {
				// IO failures are not cached, so the next render of this answer tries the download
				// again.
				e.printStackTrace();
				drawable=null;
				return null;
			} catch (NullPointerException e) {
				// Other exceptions are only logged, and the method returns whatever drawable was
				// set before the failure, which may be null.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return drawable;
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			
			if(progressBar.getVisibility() == View.VISIBLE){
				progressBar.setVisibility(View.GONE);
			}

			// A null result leaves the text as first rendered. On success the view is tagged, and
			// later renders in setAnswerElippsedData append the "(more)" suffix because of that
			// tag. The tag is cleared when the view is bound to another position.
			if(result != null && Integer.valueOf(position).equals(textView.getTag(R.id.answerViewId))){
				// The suffix is added only if it is missing, so repeated downloads for the same
				// text never stack two "(more)" markers.
				String dataString = data.endsWith(ELLIPSIS2) ? data : data + ELLIPSIS2;
				textView.setTag("flagged");
				// Rendering again through getImageHTML finds this image in the cache now; other
				// images still missing start their own tasks.
				Spanned spanned = Html.fromHtml(dataString,getImageHTML(dataString,position,textView,progressBar), null);
				textView.setText(spanned);
				
			}
			
		}
		
	}
	
	/**
	 * The keyed tag holds the bound position so that finished downloads can detect a recycled
	 * view. The plain tag set in onPostExecute is cleared whenever the view now shows a different
	 * position, so the "(more)" suffix is not carried over to another answer.
	 */
	public void setAnswerElippsedData(AQuery aQuery, final int position, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {

		aQuery.id(R.id.answerViewId).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
		TextView answerTv = aQuery.id(R.id.answerViewId).getTextView();
		if(!Integer.valueOf(position).equals(answerTv.getTag(R.id.answerViewId))){
			answerTv.setTag(null);
		}
		answerTv.setTag(R.id.answerViewId, position);
		if(hashMapElicpseText.get(position)!=null){
			Spanned data = hashMapElicpseText.get(position);
			aQuery.id(R.id.answerViewId).text(data);
		}else{
		// Backslashes are removed from the display HTML, which is fetched with the flag false;
		// setAnswerClick fetches it with true.
		String data = AnAUtils.getAnswerData(askandAnswerExpertAnswerData,false).replace("\\", ""); 
		if(position > 280){
		MLog.d("DEBUG123-", "original__data==="+data);
		}
		// A view already flagged by a finished download for this same position gets the suffix at
		// once, without waiting for another download.
		if(aQuery.id(R.id.answerViewId).getTextView().getTag()!=null){
			data= data+ELLIPSIS2;
		}
		Spanned spanned = Html.fromHtml(data,getImageHTML(data,position,aQuery.id(R.id.answerViewId).getTextView(),aQuery.id(R.id.anserLoad_progressBar).getProgressBar()), null);
		// Trailing blank lines that the HTML conversion leaves at the end of the text are trimmed
		// before the text is set.
		spanned = (Spanned) AnAUtils.noTrailingwhiteLines(spanned);
		
		aQuery.id(R.id.answerViewId).text(spanned);
		// Only answers without images hand the image getter and raw data to EllipsizingTextView.
		if(!askandAnswerExpertAnswerData.isImageContained())
		((EllipsizingTextView)aQuery.id(R.id.answerViewId).getView()).setImageGetter(getImageHTML(data,position,aQuery.id(R.id.answerViewId).getTextView(),aQuery.id(R.id.anserLoad_progressBar).getProgressBar()), position, data,askandAnswerExpertAnswerData);
	}
		// Link taps go through the AnAUtils listener; the row click handler returns early while
		// CommonConstants.isUrlClick is set, so a link tap does not also open the full answer.
		AnAUtils.setTextViewLinkClickListener(aQuery.id(R.id.answerViewId).getTextView(), context);
		
	}

	/**
	 * The full answer opens in WebViewActivity with request code 10 when it contains an image or
	 * MathML, or when the displayed text contains "(more)". Otherwise a tap does nothing.
	 */
	public void setAnswerClick(final AQuery aQuery, final int position, final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
		
		aQuery.id(R.id.answerViewId).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The full answer HTML is fetched when the tap happens, with the flag true, so the
				// screen that opens gets different data from the truncated text on the row.
				final String data = AnAUtils.getAnswerData(askandAnswerExpertAnswerData,true).replace("\\", ""); 
				// A link inside the text was tapped; let the link handler deal with it
				if(CommonConstants.isUrlClick){return;}
				 // The "mathml" test ignores case, and either match opens the full view even when
				 // no "(more)" is shown.
				 if (data.contains("<img")||data.toLowerCase().contains("mathml")) {
					Intent intent = new Intent(context, 
							WebViewActivity.class);
					intent.putExtra("webdata", data);
					// The header passed on is the answerer's name joined to the " posted ..." time
					// text, with backslashes removed.
					intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString() + aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\", ""));
					((Activity)context).startActivityForResult(intent, 10);
					((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				 
				else if (aQuery.id(R.id.answerViewId).getText().toString().contains("(more)")) {
					Intent intent = new Intent(context, 
							WebViewActivity.class);
					intent.putExtra("webdata", data);
					intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString() + aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\", ""));
					((Activity)context).startActivityForResult(intent, 10);
					((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
				}
			}
		});
	}

	@Override
	public int getCount() {
		// The row count comes from the init data on each call, so the list can grow or shrink
		// without rebuilding the adapter.
		return askandAnswerInitData.getQuestionList().size();
	}
}
