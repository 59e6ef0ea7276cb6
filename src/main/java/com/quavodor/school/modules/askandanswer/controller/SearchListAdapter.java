/*
 * Binds search results for the ask-and-answer module into a ListView. Each non-null list entry
 * becomes a question row with its asker, question HTML and, when present, an answer preview; each
 * null entry becomes an ask-a-question row. getView picks the row type, reuses a ViewHolder, and
 * calls the question and answer setters in turn. Answer images go through getImageHTML, which
 * reads the static image cache or starts an ImageGetterAsyncTask that redraws the TextView once
 * the picture arrives. A keyed position tag and a plain tag on the answer TextView carry state
 * between binds and tasks.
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

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.GAConstants;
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

public class SearchListAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> implements FilterParentAdapter {

    private Context context;
	private int resource;
	private AskandAnswerInitData askandAnswerInitData;
	private LayoutInflater layoutInflater;
	private List<AskandAnswerExpertQuestionList> expertAnswerList;
	private Map<String,AskandAnswerUserData> userMap;
	/**
	 * Shared by every instance and by the download tasks, keyed by absolute image URL. Reads and
	 * writes lock on the map itself because doInBackground writes to it from a background thread.
	 */
	public static HashMap<String,Drawable> hashMapImages= new HashMap<String, Drawable>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = 2;
    /**
     * Keyed by row position and handed to EllipsizingTextView here and in getView. When an entry
     * exists for a position, setAnswerElippsedData shows it directly instead of rebuilding the
     * answer from HTML.
     */
    public HashMap<Integer,Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
    /**
     * Appended to answer HTML to show a coloured "(more)". A click handler looks for "(more)" in the
     * shown text to decide whether to open the full answer.
     */
    private static final String ELLIPSIS2= "...<font color = '#4476b1'>(more)</font>";
    HashMap<Integer,Spanned> hashmapAsyncTask = new HashMap<Integer, Spanned>();
    String stringOrg = "Kindly refer the following link.<br /><a href=\"http://www.learning-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.demo-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";
    private String searchKeyword;
    ListView listView;
    
	public SearchListAdapter(Context _context, int _resource,
			AskandAnswerInitData _askandAnswerInitData, ListView _listView, String searchKeyword ) {
		super(_context, _resource);

		this.context = _context;
		this.resource = _resource;
		this.askandAnswerInitData = _askandAnswerInitData;
		this.layoutInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// expertAnswerList keeps the list reference obtained here, while getCount asks
		// askandAnswerInitData again on every call.
		expertAnswerList =  askandAnswerInitData.getQuestionList();
		userMap = askandAnswerInitData.getUsersMap();
		this.listView = _listView;
		this.searchKeyword = searchKeyword;
		EllipsizingTextView.setHashMap(hashMapElicpseText);
	}
	


	@Override
	public int getCount() {
		return askandAnswerInitData.getQuestionList().size();
	}

	int count =  0;
	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle each kind of row only into a row of the same kind, so
		// the ViewHolder cast in getView gets a holder built for that layout.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry marks the ask-a-question row; for example, a list of [question, null] gives
		// types 0 and 1.
		return (expertAnswerList.get(position) == null) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int _position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The reference is compared, so the map is re-registered whenever another adapter has
		// installed its own map.
		if(EllipsizingTextView.getHashMap() != hashMapElicpseText){
			EllipsizingTextView.setHashMap(hashMapElicpseText);
        }
		int rowType = getItemViewType(_position);
		final int position = _position;
		
		// Only fresh views are inflated. Separator rows get a holder with no bound views, so their
		// ansTagImage stays null.
		if(convertView == null) {
			switch (rowType) {
			case TYPE_ITEM:
				convertView = layoutInflater.inflate(resource, parent, false);
		        holder = new ViewHolder();
				holder.bindViews(convertView);
				holder.aQuery = new AQuery(convertView);
				break;
			case TYPE_SEPARATOR:
				convertView = layoutInflater.inflate(R.layout.askandanswer_askquestion_rowitem, parent, false);
		        holder = new ViewHolder();
				holder.aQuery = new AQuery(convertView);
				break;
			}
	        convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView imageView= holder.ansTagImage ;
		
		// Tag image margins depend on the device: top 6 and right 10 on tablets, right 5
		// otherwise. The null check skips separator rows.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(imageView!=null){
		   if(CommonUtils.isTablet(context)){
			   lp.setMargins(0, 6, 10, 0);
			   imageView.setLayoutParams(lp);
		   }else{
			   lp.setMargins(0, 0, 5, 0);
			   imageView.setLayoutParams(lp);
		   }
		}
		   final AQuery aQuery = holder.aQuery ;

		if( rowType == TYPE_ITEM ) {
			// Ask a question button
	        aQuery.id(R.id.search_askaquestionButtonId).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

	        ((EllipsizingTextView) aQuery.id(R.id.answerViewId).getView()).setMaxLines(3);
	        final FrameLayout answerframeLayout = (FrameLayout)convertView.findViewById(R.id.answerLayoutID);
			
			final AskandAnswerExpertQuestionList _askandAnswerExpertQuestionList = expertAnswerList.get(position);
			final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = _askandAnswerExpertQuestionList.getQuestion();
			
	        setQuestionMetaData(aQuery,askandAnswerExpertQuestionData,position,holder);		
	        setQuestionData(aQuery,askandAnswerExpertQuestionData,position,holder);	
			final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = _askandAnswerExpertQuestionList.getAnswer();
			// check if questions have answers

			if (askandAnswerExpertAnswerData != null) {
				
				aQuery.id(R.id.addanswerLayoutId).gone();
				aQuery.id(R.id.answerDescLayoutId).visible();
				aQuery.id(R.id.answerLayoutID).visible();
				setAnswerMetaData(aQuery,askandAnswerExpertAnswerData);
				setAnswerData(aQuery,askandAnswerExpertAnswerData,position,holder,answerframeLayout);
			} else {
				aQuery.id(R.id.addanswerLayoutId).visible();
				aQuery.id(R.id.answerDescLayoutId).gone();
				aQuery.id(R.id.answerLayoutID).gone();
			}
		} else if(rowType == TYPE_SEPARATOR) {

			// Ask question click
			aQuery.id(R.id.search_askaquestionButtonId).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.openActivity(context, searchKeyword,
							AskQuestionActivity.class, false, null, 1);
				}
			});
		
		}
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	
	/**
	 * Looks up the asker in userMap by id. With no match the name stays empty and no user image is
	 * loaded. The image is reset to resource 0 before any load, so a recycled row does not keep
	 * the previous asker's picture.
	 */
	public void setQuestionMetaData(AQuery aQuery,final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,final int position,final ViewHolder holder) {
		MLog.e("DEBUG123-SearchListAdapter", "search list adapter");
		String userName = "";
		String userId = askandAnswerExpertQuestionData.getUserId();
		final AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
		if (askandAnswerUserData != null) {
			 userName = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(), 
					 askandAnswerUserData.getFirstName(), askandAnswerUserData.getLastName(),AnAUtils.QUESTION_LIMIT);
		}
		AnAUtils.setAskedTime(aQuery, askandAnswerExpertQuestionData, userName);
		// set User Image
		aQuery.id(R.id.questionUserImage).image(0);
		if (askandAnswerUserData != null) {
			if(askandAnswerUserData.getUserImageUrl()!=null){
				AnAUtils.setUserImage(R.id.questionUserImage, aQuery, askandAnswerUserData, position,context);
			}
		}
		
	}
	
    /**
     * Backslashes are stripped from the stored HTML before parsing. The parsed text is then read
     * back from the view and set again with its trailing blank lines trimmed. Tapping the question
     * opens its detail screen with the whole list and this position.
     */
    public void setQuestionData(AQuery aQuery,final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,int position,ViewHolder holder){

			ImageTagUtils imageTagUtils = new ImageTagUtils(aQuery.id(R.id.questionViewId).getView(), context);
			String rte= askandAnswerExpertQuestionData.getHtml().replace("\\","");
			Spanned spanned  = Html.fromHtml(rte, imageTagUtils, null);
			aQuery.id(R.id.questionViewId).text(spanned);
			Spanned spanned2  = (Spanned)aQuery.id(R.id.questionViewId).getTextView().getText();
			aQuery.id(R.id.questionViewId).getTextView().setText(AnAUtils.noTrailingwhiteLines(spanned2));
			String userId = askandAnswerExpertQuestionData.getUserId();
			final AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
			AnAUtils.setCommentTextData(aQuery, askandAnswerExpertQuestionData, context, 
					"filter_search",askandAnswerInitData.getQuestionList(),position, askandAnswerUserData);
			
			aQuery.id(R.id.questionViewId).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AnAUtils.openQuestionDetailActivity(context, askandAnswerExpertQuestionData, askandAnswerInitData.getQuestionList(),
							position);
					
				}
			});
	     }
	
	/**
	 * The badge follows a fixed priority. A "1" in hasExpertUp shows the certified image even when
	 * expertSeal is also "1". expertSeal alone shows the expert image. Otherwise the badge is
	 * hidden.
	 */
	public void setAnswerMetaData(AQuery aQuery,AskandAnswerExpertAnswerData askandAnswerExpertAnswerData) {
		String answertext = "";
		String userName = "";
		String userId = askandAnswerExpertAnswerData.getUserId();
		AskandAnswerUserData askandAnswerUserData = userMap.get(userId);
		if (askandAnswerUserData != null) {
			userName = AnAUtils.getTruncatedUserName(askandAnswerUserData.getUserFullName(), 
					askandAnswerUserData.getFirstName(), askandAnswerUserData.getLastName(),AnAUtils.ANSWER_LIMIT);
		}
		aQuery.id(R.id.answer_user_name)
				.text(userName);
		if(askandAnswerExpertAnswerData.getLastAsked()!=null){
		 // The posted text is only written when lastAsked is set.
		 answertext = " posted " + CommonUtils.getAskedQuestionTimeInteval(askandAnswerExpertAnswerData.getLastAsked());
		 aQuery.id(R.id.answer_text_desc)
		.text(answertext);
		}
		
		if(askandAnswerExpertAnswerData.getHasExpertUp().equalsIgnoreCase("1")){
			aQuery.id(R.id.answer_tagimage).visible();
			aQuery.id(R.id.answer_tagimage).image(R.drawable.certified_answers);
		}else if(askandAnswerExpertAnswerData.getExpertSeal().equalsIgnoreCase("1")){
			aQuery.id(R.id.answer_tagimage).visible();
			aQuery.id(R.id.answer_tagimage).image(R.drawable.expert_answer);
		}else{
			aQuery.id(R.id.answer_tagimage).gone();
		}
		
	}
	
	/**
	 * Sends an analytics event on each bind of an answered row. When the answer container holds
	 * exactly two children, the second is hidden before the text and click handler are set.
	 */
	public void setAnswerData(AQuery aQuery,final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData,int position,ViewHolder holder,FrameLayout answerframeLayout) {
		
		AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_SEARCH_RESULTS,GAConstants.LABEL_ANA_EXPERT_ANSWER,context);
		if(((ViewGroup)aQuery.id(R.id.answerLayoutID).getView()).getChildCount()==2){
			((ViewGroup)aQuery.id(R.id.answerLayoutID).getView()).getChildAt(1).setVisibility(View.GONE);
		}
		
		setAnswerElippsedData(aQuery,position,askandAnswerExpertAnswerData);
		setAnswerClick(aQuery,position,askandAnswerExpertAnswerData);
		
	}
	
	/**
	 * Returns an ImageGetter for one answer. Sources without "http" get the site host prefixed. A
	 * cached drawable is returned at once. On a miss, a download task starts and null is returned,
	 * so Html.fromHtml leaves the image out until the task redraws the text with data, position,
	 * textView and progressBar.
	 */
	public Html.ImageGetter getImageHTML(final String data,final int position, final TextView textView,final ProgressBar progressBar){

        Html.ImageGetter imageGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
				if(!source.contains("http"))
					source = "http://www.learning-portal.example"+ source;	
				Drawable iconl;
				synchronized (hashMapImages) {
					iconl = hashMapImages.get(source);
				}
				if(iconl!=null){
					MLog.d("DEBUG123-", "drawable22__iff=="+iconl+"position=="+position);
					return iconl;
				}else{
					ImageGetterAsyncTask imageGetterAsyncTask = new ImageGetterAsyncTask(position, data,textView,progressBar);
					imageGetterAsyncTask.execute(source);
				}
				return null;
			}
		};
		return imageGetter;
    }
    
	/**
	 * This class loads the image in background when html contains a valid image url
	 *
	 */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> { 
    	/**
    	 * When the download ends, position is compared with the TextView's keyed tag to detect a
    	 * row that has since been rebound.
    	 */
    	int position;
    	TextView textView;
    	String data;
    	ProgressBar progressBar;
    	public ImageGetterAsyncTask(int position, String data,TextView _textView,ProgressBar _progressBar) {
    		this.position = position;
    		this.data = data;
    		this.textView = _textView;
    		this.progressBar = _progressBar;
    	}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The spinner stays visible while the image downloads, and onPostExecute hides it.
    		if(progressBar.getVisibility()==View.GONE)
            	progressBar.setVisibility(View.VISIBLE);
    	}
    	@Override
    	protected Drawable doInBackground(String... params) {
    		String imagepath =  params[0];
    		Drawable drawable = null; 
    		try {
				URL url=new URL(imagepath);
				InputStream inputStream = url.openStream();
				try {
					drawable = Drawable.createFromStream(inputStream, "src name");
				} finally {
					inputStream.close();
				}
				 // Bounds are the intrinsic size scaled by screen density, then reduced by 20
				 // pixels each way. For example, a 100x60 image at density 2 becomes 200x120,
				 // giving bounds 180 wide and 100 tall.
				 float scale = context.getResources().getDisplayMetrics().density;
				 int drawableWidth2 = (int) (drawable.getIntrinsicWidth() * scale);
				 int drawableHeight2 = (int) (drawable.getIntrinsicHeight() * scale);
				 int drawableWidthh1 = drawableWidth2-20;
				 int drawableHeight1  = ((drawableHeight2-20) * drawableWidthh1)/drawableWidthh1;
				 drawable.setBounds(0, 0, drawableWidthh1, drawableHeight1);
				// The key is the full URL the getter passed in, so the next lookup for that source
				// hits the cache.
				synchronized (hashMapImages) {
					hashMapImages.put(imagepath, drawable);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				synchronized (hashMapImages) {
					hashMapImages.put(imagepath, null);
				}
			}catch (IOException e) {
				e.printStackTrace();
			}catch(NullPointerException nullPointerException){
				nullPointerException.printStackTrace();
				
			}catch(Exception e){
				e.printStackTrace();
				
			}
    		return drawable;
    	}
    	@Override
    	protected void onPostExecute(Drawable result) {
    		if(progressBar.getVisibility()==View.VISIBLE)
            	progressBar.setVisibility(View.GONE);
    		// Redraws only if an image arrived and the TextView is still bound to this task's
    		// position. For example, a task started for position 4 whose view now shows position
    		// 12 finds tag 12 and leaves the text alone. The redraw adds the "(more)" suffix once
    		// and sets the plain tag that setAnswerElippsedData reads. It then parses again with a
    		// getter that now finds this image cached.
    		if (result != null && Integer.valueOf(position).equals(textView.getTag(R.id.answerViewId))) { 
    			String strData = data.endsWith(ELLIPSIS2) ? data : data+ELLIPSIS2;
    			textView.setTag("flagged");	
    			Spanned spanned = Html.fromHtml(strData,getImageHTML(strData,position, textView,progressBar),null);
    			textView.setText(spanned);
    		}
    	}
    }
    
    /**
     * The keyed tag records which position the view shows. When the position changes, the plain
     * tag is cleared, so a "(more)" suffix added for an earlier row is not carried over. When the
     * position is unchanged and a task has set the plain tag, the rebuilt text gets the suffix
     * again.
     */
    public void setAnswerElippsedData(AQuery aQuery,int position,final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData){
    	aQuery.id(R.id.answerViewId).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
    	Object boundPosition = aQuery.id(R.id.answerViewId).getTextView().getTag(R.id.answerViewId);
    	aQuery.id(R.id.answerViewId).getTextView().setTag(R.id.answerViewId, position);
    	if(!Integer.valueOf(position).equals(boundPosition)){
    		aQuery.id(R.id.answerViewId).getTextView().setTag(null);
    	}
    	// A stored entry for this position is shown as is, skipping HTML parsing and image
    	// loading.
    	if(hashMapElicpseText.get(position)!=null){
			Spanned spanned3= hashMapElicpseText.get(position);
			aQuery.id(R.id.answerViewId).text(spanned3);
	   }else{
	      	String data = AnAUtils.getAnswerData(askandAnswerExpertAnswerData, false).replace("\\","");
	      
	      	if(position>280)
			MLog.d("DEBUG123-", "original__data==="+data);
			if(aQuery.id(R.id.answerViewId).getTextView().getTag()!=null){
				data+= ELLIPSIS2;
			}
			Html.ImageGetter imageGetter = getImageHTML(data,position, aQuery.id(R.id.answerViewId).getTextView(),aQuery.id(R.id.anserLoad_progressBar).getProgressBar());
			Spanned spanned = Html.fromHtml(data,imageGetter,null);
			Spanned spanned21 = (Spanned) AnAUtils.noTrailingwhiteLines(spanned);
			aQuery.id(R.id.answerViewId).text(spanned21);	
			if(!askandAnswerExpertAnswerData.isImageContained()){
				((EllipsizingTextView)aQuery.id(R.id.answerViewId).getView()).setImageGetter(imageGetter,position,data, askandAnswerExpertAnswerData);
			}
	    }
    	
    	AnAUtils.setTextViewLinkClickListener(aQuery.id(R.id.answerViewId).getTextView(),context);
    }
    
    
    /**
     * Nothing happens while CommonConstants.isUrlClick is true. Otherwise the full answer HTML,
     * with backslashes removed, is sent to WebViewActivity with request code 10, along with a
     * header made of the shown user name and posted text. context must be an Activity for the
     * start and transition calls.
     */
    public void setAnswerClick(AQuery aQuery,final int position,final AskandAnswerExpertAnswerData askandAnswerExpertAnswerData){
    	
    	aQuery.id(R.id.answerViewId).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String data = AnAUtils.getAnswerData(askandAnswerExpertAnswerData, true).replace("\\","");
				MLog.e("DEBUG123-","Search list on clicked"+data);
				if(CommonConstants.isUrlClick){
					return;
				}
				// Images or MathML always open the web view. Otherwise it opens only when the
				// shown text contains "(more)".
				if(data.contains("<img")||data.toLowerCase().contains("mathml")){
					Intent intent = new Intent(context,WebViewActivity.class);
		            intent.putExtra("webdata", data);
		            intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString()+ aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\",""));
		            ((Activity)context).startActivityForResult(intent,10);
		            ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				} else if (aQuery.id(R.id.answerViewId).getText().toString().contains("(more)")) {
					Intent intent = new Intent(context,WebViewActivity.class);
		            intent.putExtra("webdata", data);
		            intent.putExtra("webheaderdata", aQuery.id(R.id.answer_user_name).getText().toString()+ aQuery.id(R.id.answer_text_desc).getText().toString().replace("\\",""));
		            ((Activity)context).startActivityForResult(intent,10);
		            ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				} 
			}
		});
    }
	
	
	
	
	/**
	 * Built once per inflated row and kept as the view's tag. ansTagImage is only bound for item
	 * rows.
	 */
	class ViewHolder {
        
		AQuery aQuery ;
		ImageView ansTagImage ;
		public void bindViews(View convertView) {
			ansTagImage = (ImageView) convertView.findViewById(R.id.answer_tagimage);
		}
	}
	


}
