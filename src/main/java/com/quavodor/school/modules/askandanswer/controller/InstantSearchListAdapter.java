/*
 * Adapter for instant search results. Each row renders one result's HTML as question text and, on
 * tap, opens the question detail screen with an id cut from the result's URL. The row count comes
 * from the search data's HTML list. The adapter installs its own ellipsis map in a static slot of
 * EllipsizingTextView and puts it back on each bind if another adapter replaced it. The image
 * getter from getImageHTML serves drawables from a static cache; on a miss it starts a download
 * task that stores the scaled drawable and re-renders the text, so the second pass finds it
 * cached.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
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

public class InstantSearchListAdapter extends ArrayAdapter<AskAnswerInstantSearch> implements FilterParentAdapter {

	private Context context;  
	private int resource;
	private LayoutInflater layoutInflater;
	private AskAnswerInstantSearch askandAnswerInitData; 
	private Map<String, AskandAnswerUserData> userMap;
	private List<AskAnswerInstantSearch> htmlList;
	ListView listView;
	/**
	 * HTML suffix added to text re-rendered after an image loads; the endsWith check there keeps
	 * it from being added twice.
	 */
	private static final String ELLIPSIS2 ="...<font color = '#4476b1'>(more)</font>"; 
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Equals 2, so the ListView keeps two pools of recycled rows.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	/**
	 * Static and keyed by the full image URL, so an image fetched through one adapter is reused by
	 * every other instance.
	 */
	public static HashMap<String, Drawable> hashMapImages=new HashMap<String, Drawable>();

	public HashMap<Integer, Spanned> hashMapElicpseText=new HashMap<Integer, Spanned>();
	HashMap<Integer, Spanned> hashMapAsyncTask=new HashMap<Integer, Spanned>();

	String stringOrg="Kindly refer the following link.<br /><a href=\"http://www.school-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372\" target=\"blank\">http://www.staging-portal.example/ask-answer/question/i-did-not-understand-how-a-beam-balance-works/measurement/2586372</a><br /> <br /> It used to measure the mass of an object.";
	private String searchKeyword;
	int count;

	public InstantSearchListAdapter(Context context, int resource,
			AskAnswerInstantSearch askandAnswerInitData, ListView listView,
			String searchKeyword) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.askandAnswerInitData = askandAnswerInitData;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The data object must not be null, since its HTML list is read here.
		this.htmlList = askandAnswerInitData.getHtmlList();
		this.listView=listView;
		this.searchKeyword = searchKeyword;
		EllipsizingTextView.setHashMap(hashMapElicpseText);
	}

	@Override
	public int getCount() {
		// With no HTML list, or an empty one, the count falls back to the items held by
		// ArrayAdapter itself.
		if(htmlList == null || htmlList.isEmpty()){
			return super.getCount();
		}
		return htmlList.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Another adapter may have replaced the static map. The reference is compared, so only
		// this adapter's own map is left in place.
		if(EllipsizingTextView.getHashMap() != hashMapElicpseText){
			EllipsizingTextView.setHashMap(hashMapElicpseText);
		}
		
		int type = getItemViewType(position);
		final View view;
		ViewHolder holder;
		// A new row gets a holder with its own AQuery, stored as the view's tag; a recycled row
		// reuses both.
		if (convertView == null) {
			view = layoutInflater.inflate(resource, parent, false);
			
			holder  =  new ViewHolder ();
			holder.bindViews (view);
			holder.aQuery  =  new AQuery(view);

			view.setTag(holder);
		} else {
			view=convertView;
			holder  =  (ViewHolder) convertView.getTag ();
		}

		ImageView ansTagImage = holder.ansTagImage;
		LinearLayout.LayoutParams params  =  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		final AQuery aQuery  =  holder.aQuery;
		
		switch (type) {
		case TYPE_ITEM:
			aQuery.id(R.id.search_askaquestionButtonId).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		
		
			((EllipsizingTextView)aQuery.id(R.id.answerViewId).getView()).setMaxLines(3);

			final FrameLayout ansFrameLayout = (FrameLayout)view.findViewById(R.id.answerLayoutID);

			setQuestionData(aQuery, htmlList.get(position),position, holder);

			// Hides the user, answer and add-answer parts so a result row shows only the question
			// text.
			aQuery.id(R.id.question_user_name).gone();
			aQuery.id(R.id.question_text_desc).gone();
			aQuery.id(R.id.answer_tagimage).gone();
			aQuery.id(R.id.answer_text_desc).gone();
			aQuery.id(R.id.addanswerLayoutId).gone();
			aQuery.id(R.id.answerDescLayoutId).gone();
			aQuery.id(R.id.questionUserImage).gone();
			aQuery.id(R.id.answerLayoutID).gone();
			break;
		default:
			aQuery.id(R.id.search_askaquestionButtonId).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.openActivity(context, searchKeyword,  AskQuestionActivity.class, false, null, 1);
				}
			});
			break;
		}

		// Set on every bind so a recycled row keeps no earlier background.
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}

	class ViewHolder {
		// Class variables for caching views in a list item
		ImageView ansTagImage;

		AQuery aQuery;
		public void bindViews (View view) {
			// Find and Bind all the important View objects from list item layout
			ansTagImage = (ImageView) view.findViewById (R.id.answer_tagimage);
		}
	}

	/**
	 * Backslashes are stripped before parsing, so an escaped src=\"a.png\" becomes src="a.png".
	 * The parsed text is read back from the view and set again without trailing blank lines. The
	 * click handler reads the result's URL only when tapped.
	 */
	public void setQuestionData(final AQuery aQuery,final AskAnswerInstantSearch instanSearchHtmlList,
			final int position,final ViewHolder holder ) {
		final ImageTagUtils imageTagUtils = new ImageTagUtils(aQuery.id(R.id.questionViewId).getView(),context);
		Spanned spanned=Html.fromHtml((instanSearchHtmlList.getHtml()).replace("\\", ""), imageTagUtils, null);
		aQuery.id(R.id.questionViewId).text(spanned);
		Spanned textspanned=(Spanned)aQuery.id(R.id.questionViewId).getTextView().getText();
		aQuery.id(R.id.questionViewId).getTextView().setText(AnAUtils.noTrailingwhiteLines(textspanned));
		aQuery.id(R.id.questionViewId).getTextView().setTextColor(Color.BLACK);
		aQuery.id(R.id.questionViewId).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = instanSearchHtmlList.getUrl();
				String questionId = getQuestionIdFromUrl(url);
				Bundle bundle = new Bundle();
				bundle.putString("questionId", questionId);
				((BaseActivity)context).openActivity(AnaQuestionDetailActivity.class, bundle);
			}
		});
	
	}
	
	/**
	 * Returns the text after the last slash, so "a/b/123" gives "123"; a URL with no slash comes
	 * back whole.
	 */
	private String getQuestionIdFromUrl(String url) {
		int lastIndex = url.lastIndexOf('/');
		if(lastIndex == -1) {
			return url;
		}
		return url.substring(lastIndex + 1);
	}
	public Html.ImageGetter getImageHTML(String data,int position, TextView textView, ProgressBar progressBar){

		final String data1=data;
		final int position1=position;
		final TextView textView1 = textView;
		final ProgressBar progressBar1 = progressBar;
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				String imgPath=source;
				// A source without "http" is treated as a site-relative path and gets a fixed host
				// prefix.
				if(!imgPath.contains("http")){
					imgPath = "http://www.school-portal.example"+imgPath;
				}
				Drawable drawable;
				drawable=hashMapImages.get(imgPath);


				if (drawable!=null) {
					MLog.d("DEBUG123-", "drawable22__iff=="+drawable+"position=="+position1);
					return drawable;
				}else{

					// On a cache miss the download runs in the background and null is returned, so
					// this render goes without the image.
					new ImageGetterAsyncTask(position1,data1, textView1, progressBar1).execute(imgPath);


					return null;


				}


			}
		};
		return imgGetter;
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		int position;
		final String data1;
		final TextView textView1;
		final ProgressBar progressBar1;
		public ImageGetterAsyncTask(int position,String data, TextView textView, ProgressBar progressBar) {
			this.position=position;
			this.data1 = data;
			this.textView1 = textView;
			this.progressBar1 = progressBar;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the row's spinner while a download is pending; onPostExecute hides it again.
			if (progressBar1.getVisibility()==View.GONE) {
				progressBar1.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String imgpath=params[0];
			Drawable popDrawable = null;
			InputStream stream = null;
			try {
				stream = new URL(imgpath).openStream();
				popDrawable = Drawable.createFromStream(stream, "src name");
				// Bounds are scaled by screen density, then reduced by 20 pixels. For a 100 by 50
				// image at density 2, the scaled size is 200 by 100, the width becomes 180 and the
				// height (80 × 180) / 180 = 80.
				float scale = context.getResources().getDisplayMetrics().density;
				int newWidth = (int) (popDrawable.getIntrinsicWidth() * scale);
				int newHeight = (int) (popDrawable.getIntrinsicHeight() * scale);
				int viewportWidth = newWidth - 20;
				int factoredHeight = ((newHeight - 20) * viewportWidth)
						/ viewportWidth;
				popDrawable.setBounds(0, 0, viewportWidth, factoredHeight);
				hashMapImages.put(imgpath, popDrawable);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A malformed URL stores a null entry for that path.
				hashMapImages.put(imgpath, null);
			} catch (IOException e){
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e){
				e.printStackTrace();
			} finally {
				// The stream is closed on every path, including after a caught exception.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return popDrawable;

		}
		@Override
		protected void onPostExecute(Drawable result) {
			if (progressBar1.getVisibility()==View.VISIBLE) {
				progressBar1.setVisibility(View.GONE);
			}
			
			if (result!=null) {
				// Appends the suffix at most once, then re-renders with a fresh getter. The
				// downloaded image is now cached and returned at once, while any image still
				// missing starts another task.
				String string=data1.endsWith(ELLIPSIS2) ? data1 : data1+ELLIPSIS2;
				textView1.setTag("flagged");

				Spanned spanned = Html.fromHtml((string+"" ), getImageHTML(string, position,textView1,progressBar1), null);
				textView1.setText(spanned);
			}


			
		}
	}
}
