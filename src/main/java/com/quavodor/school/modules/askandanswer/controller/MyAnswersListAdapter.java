/*
 * Binds each question in the init data's question list to a list row. A row shows the asker's
 * name, time and picture, the question HTML and its answer count. When the question has an answer,
 * the row also shows the answerer's name, posting time, badge and a three-line answer body. Answer
 * HTML images come from a static drawable cache shared by all instances; misses are downloaded on
 * an AsyncTask that re-renders the row's text if the view still shows the same position. Taps on
 * the question or answer count open the question detail screen, and taps on the answer may open
 * WebViewActivity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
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
import com.quavodor.school.modules.askandanswer.utils.ImageTagUtils;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The super constructor gets no list, so ArrayAdapter's own storage stays empty and the row count
 * comes only from the getCount override.
 */
public class MyAnswersListAdapter  extends ArrayAdapter<AskandAnswerExpertQuestionList> {
	
	private static final String TAG = "DEBUG123-ExpertAnswerAdapter";
	private Context context;
	private AskandAnswerInitData askandAnswerInitData;
	private LayoutInflater layoutInflater;
	private Map<String, AskandAnswerUserData> userMap;
	private int resource;
	/**
	 * Keyed by the absolute image URL and shared by every adapter instance and every background
	 * task, so each read and write synchronizes on the map. A malformed URL stores null, which get
	 * returns just as for a missing key, so that URL is tried again on the next render.
	 */
	public static HashMap<String, Drawable> hashMapImages=new HashMap<String, Drawable>();
	private List<AskandAnswerExpertQuestionList> expertAnswerList;
	private HashMap<Integer, AskandAnswerExpertAnswerData> answerhashMap = new HashMap<Integer, AskandAnswerExpertAnswerData>();
	/**
	 * Stored answer text keyed by list position, which setAnswerElippsedData shows as is instead
	 * of parsing the HTML again. No method in this class puts entries here; the map is handed to
	 * EllipsizingTextView in the constructor and in getView.
	 */
	public HashMap<Integer,Spanned> hashMapElicpseText = new HashMap<Integer,Spanned>();
	String data ="<img alt=\"\" src=\"http://www.school.example/app/webroot/img/shared/content_ck_images/images/"
            + "mathmlequation3457284795810769197.png\" style=\"width: 319px; height: 961px;\" />"
            + "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msub><mn>222</mn><mn>2222</mn></msub></math>";
	HashMap<Integer,Spanned> hashMapAsyncTask = new HashMap<Integer,Spanned>();
	String stringOrg = "Kindly refer the following link.<br />"
            + "<a href=\"http://www.school.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">"
            + "http://www.demo.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> "
            + "It used to measure the mass of an object.";
	/**
	 * The click handler tests the shown text for "(more)", which this marker supplies.
	 */
	private static final String ELLIPSIS2 ="...<font color = '#4476b1'>(more)</font>";
	private ListView listView;

	/**
	 * The question list and users map are read from the init data once here; getView indexes this
	 * list reference while getCount asks the init data each time.
	 */
	public MyAnswersListAdapter(Context context,int resource, AskandAnswerInitData askandAnswerInitData,ListView listview) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.askandAnswerInitData = askandAnswerInitData;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		expertAnswerList = askandAnswerInitData.getQuestionList();
		userMap = askandAnswerInitData.getUsersMap();
		listView = listview;
		EllipsizingTextView.setHashMap(hashMapElicpseText);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// EllipsizingTextView holds one static map shared by every adapter, so this adapter's map
		// is registered again before each bind. The reference is compared, so any other map is
		// replaced.
		if(EllipsizingTextView.getHashMap() != hashMapElicpseText){
			EllipsizingTextView.setHashMap(hashMapElicpseText);
		}
		if (convertView == null){
			convertView = layoutInflater.inflate(resource, parent, false);
		}
		ImageView tagImage = (ImageView) convertView.findViewById(R.id.answer_tagimage);
		android.widget.LinearLayout.LayoutParams params = new 
	    LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
	    		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels: tablets get 6 on top and 10 on the right around the badge
		// image, phones only 5 on the right.
		if(CommonUtils.isTablet(context)){
			params.setMargins(0, 6, 10, 0);
			tagImage.setLayoutParams(params);
		}else
		{
			params.setMargins(0, 0, 5, 0);
		    tagImage.setLayoutParams(params);
		}
		
		AQuery aQuery = new AQuery(convertView);
		// Both answer sections start hidden so a recycled row keeps no answer from its previous
		// question; they become visible again only when answerData is non-null.
		aQuery.id(R.id.answerDescLayoutId).gone();
		aQuery.id(R.id.answerLayoutID).gone();
		FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.answerLayoutID);
		EllipsizingTextView elipsizingtextView = (EllipsizingTextView)aQuery.id(R.id.answerViewId).getView();
		elipsizingtextView.setMaxLines(3);
		// The keyed tag remembers the position this view last showed. When a recycled view moves
		// to another position, its plain tag is cleared, because that tag makes
		// setAnswerElippsedData append the "(more)" marker. Example: a view last bound at 4 and
		// now bound at 9 loses its tag, while a rebind at 4 keeps it.
		if(!Integer.valueOf(position).equals(elipsizingtextView.getTag(R.id.answerViewId))){
			elipsizingtextView.setTag(null);
		}
		// ImageGetterAsyncTask compares this keyed tag with its own position before writing, so a
		// late download never overwrites a row that now shows another item.
		elipsizingtextView.setTag(R.id.answerViewId, position);
		final AskandAnswerExpertQuestionData question = expertAnswerList.get(position).getQuestion();
		final AskandAnswerExpertAnswerData answerData = question.getAnswerData();

		setQuestionMetaData(aQuery, question, position);

		setQuestionData(aQuery, question, position);

		if (answerData != null) {
			aQuery.id(R.id.answerDescLayoutId).visible();
			aQuery.id(R.id.answerLayoutID).visible();
			setAnswerMetaData(aQuery, answerData);
			setAnswerData(aQuery, answerData, position, layout);

		}
		else
		{
			aQuery.id(R.id.answerDescLayoutId).gone();
			aQuery.id(R.id.answerLayoutID).gone();
		}
		convertView.setBackgroundColor(Color.TRANSPARENT);
		// The event is sent on every bind, so scrolling sends one event for each row that comes
		// into view.
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(
            GAConstants.CATEGORY_ANA_MY_ANSWERS, GAConstants.ACTION_ANA_FEED,
            GAConstants.LABEL_ANA_MY_ANSWER), context);
		return convertView;
	}

	/**
	 * An unknown user id leaves the name empty, and a missing user or image URL clears the picture
	 * with image(0), so a recycled row never keeps the previous asker's picture.
	 */
	public void setQuestionMetaData(AQuery aQuery, AskandAnswerExpertQuestionData question, int position) {

		String userId = question.getUserId();
		AskandAnswerUserData user = userMap.get(userId);

		String userFullNameStr = "";
		if (user != null) {
			userFullNameStr = AnAUtils.getTruncatedUserName(	user.getUserFullName(), user.getFirstName(),
					user.getLastName(), AnAUtils.QUESTION_LIMIT);
		} 
		AnAUtils.setAskedTime(aQuery, question, userFullNameStr);
		
		if (user != null && user.getUserImageUrl() != null) {
			AnAUtils.setUserImage(R.id.questionUserImage,aQuery,user,position,context);
		} else {
			aQuery.id(R.id.questionUserImage).image(0);
		}
	}



	public void setQuestionData(AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, 
			int position) {		
		
			Html.ImageGetter imageGetterQueAllView = new ImageTagUtils(aQuery.id(R.id.questionViewId).getView(), context);

			// Backslashes are stripped before parsing, and ImageTagUtils supplies the drawables
			// for img tags in the question.
			Spanned spanned = Html.fromHtml((askandAnswerExpertQuestionData.getHtml()).replace("\\", ""), imageGetterQueAllView, null); 
			aQuery.id(R.id.questionViewId).text(spanned);
			
			// Read back the rendered question
			Spanned spanned2= (Spanned) aQuery.id(R.id.questionViewId).getTextView().getText();
			String stringHtml = spanned2.toString();
		
			// The first render is set again as it is, so escaped markup stays text and the
			// image spans from the first pass are kept.
			aQuery.id(R.id.questionViewId).getTextView().setText(spanned2);
		
		setCommentTextData(aQuery, askandAnswerExpertQuestionData, position);

		// The detail screen receives the whole current question list and this row's position, not
		// just the tapped question.
		aQuery.id(R.id.questionViewId).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), position);
			}
		});
	}

	public void setCommentTextData(AQuery aQuery, final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData, 
			int position) {
		aQuery.id(R.id.commentId).visible();
		
		// Zero, negative and unparsable counts all keep the NO_ANSWERS text. Example: "3" shows "3
		// Answers", while "0" or "abc" show NO_ANSWERS. A null count also makes parseInt throw
		// NumberFormatException, landing in the same fallback.
		String numberAnswerStr = CommonConstants.NO_ANSWERS;

		try {
			int answerNumber = Integer.parseInt(askandAnswerExpertQuestionData.getNoOfComments());
			if(answerNumber > 0) {
				numberAnswerStr = answerNumber + " Answers";
			}
		} catch (NumberFormatException e) {
			numberAnswerStr = CommonConstants.NO_ANSWERS;
		}
		aQuery.id(R.id.commentId).text(numberAnswerStr);
		aQuery.id(R.id.commentId).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(), position);
			}
		});
	}
	
	
	public void setAnswerMetaData(AQuery aQuery, AskandAnswerExpertAnswerData answerData) {

		String userId = answerData.getUserId();
		AskandAnswerUserData user = userMap.get(userId);

		String userFullNameStr = "";
		if (user != null) {
			userFullNameStr = AnAUtils.getTruncatedUserName(user.getUserFullName(), user.getFirstName() ,user.getLastName(), AnAUtils.ANSWER_LIMIT);
		} 
		// The name is set even when empty, so a recycled row drops the previous answerer's name.
		aQuery.id(R.id.answer_user_name).text(userFullNameStr);
		if (answerData.getLastAsked() != null) {
			aQuery.id(R.id.answer_text_desc).text(" posted "+ CommonUtils.getAskedQuestionTimeInteval(answerData.getLastAsked()));
		}
		// Both flags are compared case-insensitively with "1". hasExpertUp is checked first, so an
		// answer with both flags shows the certified badge and not the expert one.
		if (answerData.getHasExpertUp().equalsIgnoreCase("1")) {
			aQuery.id(R.id.answer_tagimage).visible();
			aQuery.id(R.id.answer_tagimage).image(R.drawable.certified_answers);
		} else if(answerData.getExpertSeal().equalsIgnoreCase("1")) {
			aQuery.id(R.id.answer_tagimage).visible();
			aQuery.id(R.id.answer_tagimage).image(R.drawable.expert_answer);
		} else {
			aQuery.id(R.id.answer_tagimage).gone();
		}
	}
	
	public void setAnswerData(AQuery aQuery, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData, int position, 
			FrameLayout layout)
	{
		// When the answer frame holds a second child, that child is hidden on every bind so only
		// the first child shows.
		if(((ViewGroup)aQuery.id(R.id.answerLayoutID).getView()).getChildCount() == 2)
		{
			((ViewGroup)aQuery.id(R.id.answerLayoutID).getView()).getChildAt(1).setVisibility(View.GONE);
		}
		
		// The text is rendered before the click handler is bound; the handler reads the shown text
		// to look for "(more)".
		setAnswerElippsedData(aQuery, position, askandAnswerExpertAnswerData);
		
		
		setAnswerClick(aQuery, position, askandAnswerExpertAnswerData);

	}

	/**
	 * Returns a cached drawable if present, otherwise starts loading it in the background
	 * and re-renders the text once it has arrived.
	 */
	public Html.ImageGetter getImageHTML(final String data, final int position, final TextView textView, final ProgressBar progressBar) {
	   return new Html.ImageGetter() {

	       public Drawable getDrawable(String source) {
	    	   // A source with no "http" anywhere gets the site host prefixed, so the same
	    	   // absolute URL serves as both cache key and download address.
	    	   if(!source.contains("http")){
	    		   source = "http://www.school.example" + source;
	    	   }
	    	   Drawable drawable;
	    	   synchronized (hashMapImages) {
	    		   drawable = hashMapImages.get(source);
	    	   }
	    	   
	    	   if(drawable !=null)
	    	   {	
	    		  
	    		   MLog.d("DEBUG123-", "drawable22__iff=="+drawable+"position=="+position);
	    		   return drawable;
	    	   }
	    	   else {	   
	    		   // Each miss starts a new task with no de-duplication, so an image rendered
	    		   // again before its download finishes is fetched once per render.
	    		   ImageGetterAsyncTask asyncTask=new ImageGetterAsyncTask(position, data,textView,progressBar);
	    		   asyncTask.execute(source);

			}
	           // A null result makes Html.fromHtml draw its placeholder for this image until
	           // onPostExecute renders the text again.
	           return null;
	       }

	   };
	}
	
	/**
	 * Non-static so it can read the adapter's context and call getImageHTML again once the
	 * download finishes.
	 */
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>{

		int position;
		String data;
		TextView textView;
		ProgressBar progressBar;
		public ImageGetterAsyncTask(int position,String data,TextView textView,ProgressBar progressBar){
			this.position=position;
			this.data=data;
			this.textView=textView;
			this.progressBar=progressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner appears before the download starts on the background thread;
			// onPostExecute hides it again.
			if(progressBar.getVisibility() == View.GONE){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {
			Drawable drawable = null;
			String source = params[0];
			try {

				URL url = new URL(source);
				InputStream inputStream = url.openStream();
				try {
					// If the stream doesn't decode, createFromStream gives null and the size lines
					// below throw NullPointerException, which is caught; null is returned and
					// nothing is cached.
					drawable = Drawable.createFromStream(inputStream, "src name");
				} finally {
					inputStream.close();
				}
				// The size is the intrinsic size scaled by density, minus 20 pixels in width.
				// finalHeight reduces to h-20 for any non-zero finalWidth. Example: 100x50 at
				// density 2 gives w=200, h=100, bounds 180x80. If finalWidth is 0, the division
				// throws ArithmeticException, which the last catch absorbs; the drawable is then
				// returned without bounds and without being cached.
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		        int w = (int) (drawable.getIntrinsicWidth()*metrics.density);
		        int h = (int) (drawable.getIntrinsicHeight()*metrics.density);
		        int finalWidth = w-20;
		        int finalHeight = finalWidth*(h-20)/finalWidth; 
				drawable.setBounds(0, 0, finalWidth, finalHeight);
				synchronized (hashMapImages) {
					hashMapImages.put(source, drawable);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				synchronized (hashMapImages) {
					// Only a malformed URL records null; IO and other failures store nothing.
					hashMapImages.put(source, null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}

			return drawable;
		}
		
		@Override
		protected void onPostExecute(Drawable drawable) {
			if(progressBar.getVisibility() == View.VISIBLE){
				progressBar.setVisibility(View.GONE);
			}
			 // The text is rendered again only if the view still carries this task's position. The
			 // image is now cached, so the new getImageHTML pass returns it at once.
			 if(drawable !=null && Integer.valueOf(position).equals(textView.getTag(R.id.answerViewId)))
			 {	
				 // The marker is appended only once, so repeated loads for the same text never
				 // stack several "(more)" markers.
				 String data2 = data.endsWith(ELLIPSIS2) ? data : data + ELLIPSIS2; 
				 // The plain tag is separate from the keyed position tag; later binds of this view
				 // at the same position see it and append the marker too.
				 textView.setTag("flagged");
				 Html.ImageGetter imageGetter=getImageHTML(data2, position, textView,progressBar) ;
				 Spanned spanned = Html.fromHtml(data2, imageGetter, null);
				 textView.setText(spanned);
			 }
		}
		
	}


	public void setAnswerElippsedData(AQuery aQuery, int position, AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
		
		// LinkMovementMethod makes anchor spans in the answer respond to taps.
		aQuery.id(R.id.answerViewId).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
		
		if( hashMapElicpseText.get(position)!=null){
			Spanned spanned = hashMapElicpseText.get(position);
			aQuery.id(R.id.answerViewId).text(spanned);
		}
		else
		{
		   String data = AnAUtils.getAnswerData(askandAnswerExpertAnswerData,false).replace("\\", "");
			if(position>280){
				MLog.d("DEBUG123-", "original__data===" + data); 
			}
			
			// A tagged view has already shown a loaded image, so append the "(more)" marker
			if(aQuery.id(R.id.answerViewId).getTextView().getTag() != null) {
				data = data + ELLIPSIS2;
			}
			
			// The getter captures this HTML and the view, so a finished download re-renders
			// exactly this text on this view.
			Html.ImageGetter imageGetter= getImageHTML(data, position, aQuery.id(R.id.answerViewId).getTextView(), 
					aQuery.id(R.id.anserLoad_progressBar).getProgressBar());
			Spanned spanned = Html.fromHtml(data, imageGetter, null);

			// Trailing blank lines are trimmed so they don't use up the three visible lines.
			Spanned spanned2 = (Spanned) AnAUtils.noTrailingwhiteLines(spanned);
			aQuery.id(R.id.answerViewId).text(spanned2);
			
			if(!askandAnswerExpertAnswerData.isImageContained()){
				EllipsizingTextView ellipsizingTextView = (EllipsizingTextView) aQuery.id(R.id.answerViewId).getView();
				ellipsizingTextView.setImageGetter(imageGetter, position, data, askandAnswerExpertAnswerData);
			}
		}
		
		// The link listener is installed on every bind, including binds that reuse stored text.
		AnAUtils.setTextViewLinkClickListener(aQuery.id(R.id.answerViewId).getTextView(), context);

	}

	public void setAnswerClick(final AQuery aQuery, final int position,
			final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {


		aQuery.id(R.id.answerViewId).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click uses the full answer (flag true), while the row shows the shortened
				// form (flag false).
				String webdata = AnAUtils.getAnswerData(askandAnswerExpertAnswerData,true).replace("\\", "");
				// CommonConstants.isUrlClick is a global flag; while it is set, the tap is treated
				// as a link tap and nothing opens.
				if(CommonConstants.isUrlClick)
					return;
				// Answers with an img tag or "mathml" in any case always open WebViewActivity. The
				// header joins the shown name and posting text, and the request code is 10.
				if (webdata.contains("<img") || webdata.toLowerCase().contains("mathml")) {
					Intent intent = new Intent(context,WebViewActivity.class);
					intent.putExtra("webdata",webdata);
					intent.putExtra("webheaderdata",aQuery.id(R.id.answer_user_name).getText().toString()+aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\", ""));
					((Activity) context).startActivityForResult(intent, 10);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else
				{
					// Plain-text answers open the full view only when the shown text contains
					// "(more)", which the ELLIPSIS2 marker supplies.
					if(aQuery.id(R.id.answerViewId).getText().toString().contains("(more)")){
						Intent intent = new Intent(context,WebViewActivity.class);
						intent.putExtra("webdata",webdata);
						intent.putExtra("webheaderdata",aQuery.id(R.id.answer_user_name).getText().toString()+aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\", ""));
						((Activity) context).startActivityForResult(intent, 10);
						((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
	}


	@Override
	public int getCount() {
		// The count is read from the init data on every call, so it follows that list's current
		// size.
		return askandAnswerInitData.getQuestionList().size();
	}

}
