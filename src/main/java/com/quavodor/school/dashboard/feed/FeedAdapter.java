/*
 * Binds the cards in a FeedData to list rows of two view types. A "systemcard" row is inflated
 * from the card's own layout and has its mobile and email fields filled from the profile. Any
 * other card is drawn either as one item, through CustomFeed into the included view, or as a
 * ViewPager backed by FeedPagerAdapter with a CirclePageIndicator. A swipe comes back through
 * pageSelected, which records the page on the card, logs an analytics event and calls
 * setShareLayout to fill the share bar and the "Answered by" line for that message. cardList is
 * the shared source of rows, and the static text map is handed to EllipsizingTextView.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.AnswerDetail;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.model.FeedData;
import com.quavodor.school.dashboard.feed.model.FeedModel;
import com.quavodor.school.dashboard.feed.model.Message;
import com.quavodor.school.dashboard.feed.model.UserDetail;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.dashboard.feed.views.CirclePageIndicator;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragment;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends ArrayAdapter<AskandAnswerExpertQuestionList> 
		implements CirclePageIndicator.PageChangeListener, FeedPagerAdapter.ShareLayoutListener {
	/**
	 * Layout id taken from the constructor and passed on to CustomFeed and FeedPagerAdapter; rows
	 * are inflated from their own layouts instead.
	 */
	private int resource;
	private LayoutInflater layoutInflater;
	/**
	 * Source of every row: getCount, getItemViewType and getView all index into it by list
	 * position, so it must stay in step with feedData.
	 */
	private List<Card> cardList;
	private Context context;
	private AskandAnswerInitData askandAnswerInitData;
	private List<AskandAnswerExpertQuestionList> expertAnswerList;
	private Map<String, AskandAnswerUserData> userMap;
	/**
	 * Static, so every adapter instance and EllipsizingTextView share one map from integer keys to
	 * styled text.
	 */
	public static HashMap<Integer, Spanned> hashMapElicpseText = new HashMap<Integer, Spanned>();
	public FeedData feedData;

	 /**
	  * Replaces both the data and the card list together; nothing here triggers a redraw of the
	  * list.
	  */
	 public void setFeedData(FeedData feedData) {
		this.feedData = feedData;
		this.cardList = feedData.getCards();
	}

	/**
	 * The superclass gets no item list, so getCount is overridden to count cards instead.
	 */
	public FeedAdapter(Context context, int resource, FeedData feedData) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
		this.feedData = feedData;
		this.cardList = feedData.getCards();

		// permitAll lifts every StrictMode check for the calling thread, usually the UI thread,
		// for the rest of its life, not just for this adapter.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Registers the shared map up front; getView re-registers it in case another owner
		// replaced it in between.
		EllipsizingTextView.setHashMap(hashMapElicpseText);

	}
	
	/**
	 * Caches view lookups per row. Only item rows fill its fields; a system row gets an empty
	 * holder, so its fields are null.
	 */
	public static class ViewHolder {
		public ViewPager viewPager;
		public LinearLayout parentLayout;
		public View includedView;
		public TextView questionViewId,feed_noofanswersId, answerViewId;
		public LinearLayout topLayout;
		public CirclePageIndicator circlePageIndicator;
		public FrameLayout FrameLayout1;
		public View feedIndicaterDividerView;
		public View answerTopLayoutID;
		public String tag;
	}
	
	/**
	 * Two types, so getViewTypeCount returns 2 and each value from getItemViewType must stay below
	 * it, or list recycling breaks.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	
	@Override
	public int getItemViewType(int position) {
		// Match ignores case, so "SystemCard" is also a system row; a card with a null type would
		// throw here.
		if(cardList.get(position).getCardType().equalsIgnoreCase("systemcard"))
			return TYPE_SEPARATOR;
		return TYPE_ITEM;
	}


	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		MLog.e("DEBUG123-", "feed_main__pos===" + position);
		

		// hashMapElicpseText is static and shared with EllipsizingTextView. If the view's map is no
		// longer this one, it is pointed back at it before any row is drawn.
		if (EllipsizingTextView.getHashMap() != hashMapElicpseText) {
			
			EllipsizingTextView.setHashMap(hashMapElicpseText);
		}
		
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		
		// The card is read before inflation because a system row's layout id comes from the card
		// itself.
		final Card card = cardList.get(position);
		
		// A null view means nothing is being recycled; the list only hands back views of the same
		// type, so a cast holder from getTag fits.
		if (view == null) {
			
				if (type == TYPE_ITEM) {
					view = layoutInflater.inflate(R.layout.feed_rowitem_pager,
							parent, false);
					  viewHolder = new ViewHolder();

					viewHolder.viewPager = (ViewPager) view.findViewById(R.id.feedpager);
					
					viewHolder.parentLayout = (LinearLayout) view
							.findViewById(R.id.feed_hscroll_childID);
					
					viewHolder.includedView = view
							.findViewById(R.id.feed_includedeView);
					viewHolder.questionViewId = (TextView) viewHolder.includedView
							.findViewById(R.id.questionViewID);
					
					viewHolder.FrameLayout1 = (FrameLayout) viewHolder.includedView
							.findViewById(R.id.FrameLayout1);
					
					viewHolder.answerTopLayoutID = viewHolder.includedView
							.findViewById(R.id.answerTopLayoutID);
					
					
					viewHolder.feed_noofanswersId = (TextView) viewHolder.includedView
							.findViewById(R.id.feed_noofanswersId);
					
					viewHolder.answerViewId = (TextView) viewHolder.includedView
							.findViewById(R.id.answerViewId);
					viewHolder.topLayout = (LinearLayout) viewHolder.includedView
							.findViewById(R.id.question_user_name_ll);
					
					viewHolder.feedIndicaterDividerView = view
							.findViewById(R.id.feed_indicatorDividerId);
					
					viewHolder.circlePageIndicator = (CirclePageIndicator) view
							.findViewById(R.id.feed_indicator);

				}
				else if (type == TYPE_SEPARATOR) {
					// Each system card supplies its own layout, and its holder carries no view
					// references.
					view = layoutInflater.inflate(card.getLayoutInflatingId(),
							parent, false);
					viewHolder = new ViewHolder();
					
				}
				
				// Stored even for an empty system holder, so recycled rows of either type always
				// have a tag to read back.
				view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			
		}
		
		AQuery aq = new AQuery(view);
		
		MLog.e("DEBUG123-", "feed__card=="+card+ "position=="+position+"actionline=="+card.getActionLineFull()+"otype=="+card.getOType());
		
		// Example: aggregationType 1 always pages; aggregationType 2 pages only if the card's
		// OType is in the OTYPE_GROUP_ANSWER group, otherwise it falls to the single item, as does
		// any other value.
		if(type == TYPE_ITEM){
			int messageSize = card.getMessage().size();
			int aggregationType = card.getAggregationType();
			MLog.d("sachin", card.getActionLineFull()+"-aggregationType: "+aggregationType +"-card.getOType(): "+card.getOType());
			if(aggregationType == 1 || (aggregationType == 2 && Arrays.asList(
					Constants.OTYPE_GROUP_ANSWER).contains(card.getOType()))){
				MLog.d("sachin", "showViewPager");
				showViewPager(aq, viewHolder, card, position, view);
			}else{
				MLog.d("sachin", "showSingleItem");
				showSingleItem(aq, viewHolder, card, position, view);
			}

		}else if(type == TYPE_SEPARATOR){
			// The tag passed is the ViewHolder, so the string only ends up in the log.
			handleSystemCards(view, view.getTag().toString());
		}	
		
		
		// A transparent colour clears any background left on a recycled row.
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}


	/**
	 * Each system layout may hold the mobile field, the email field, both or neither, so each is
	 * filled only when found.
	 */
	private void handleSystemCards(View convertView, String cardTag){
		
		MLog.d("TAG_MOBILE", "TAG_MOBILE -\t"+convertView.getTag().toString() + "\tcardTag\t"+cardTag);
		NewProfileData newProfileData =  QuavodorApplication.getInstance().getNewProfileData();
		
		EditText mobileNumberCardViewEditTextView = (EditText) convertView.findViewById(R.id.profile_verify_edit_mobileno__etv);
		if(mobileNumberCardViewEditTextView!=null)
			mobileNumberCardViewEditTextView.setText(newProfileData.getMobileNumber());
		
		EditText emailNumberCardViewEditTextView = (EditText) convertView.findViewById(R.id.email_profile_verify_edit_mobileno__etv);
		if(emailNumberCardViewEditTextView!=null)
			emailNumberCardViewEditTextView.setText(newProfileData.getEmail());
		
	}

	/**
	 * Hides the pager, indicator and divider that a recycled pager row may have left visible, then
	 * renders the card into the included view as page 0.
	 */
	public void showSingleItem(AQuery aq, ViewHolder viewHolder,
			Card card, int position, View view) {
		aq.id(viewHolder.viewPager).gone();
		aq.id(viewHolder.parentLayout).visible();
		viewHolder.feedIndicaterDividerView.setVisibility(View.GONE);
		viewHolder.circlePageIndicator.setVisibility(View.GONE);
		CustomFeed customFeed = new CustomFeed(context, feedData, resource,
				card, this, aq,position, viewHolder, view, null);
		MLog.e("DEBUG123-", "feed_childCount111======positiojn=="
				+ position);
		customFeed.setView(viewHolder.includedView, 0, null);
		
		
	}

	/**
	 * A new pager adapter is built on each bind; passing this adapter in lets page changes reach
	 * setShareLayout.
	 */
	public void showViewPager(AQuery aq, ViewHolder viewHolder,
			Card card, int position, View view) {
		FeedPagerAdapter feedPagerAdapter = new FeedPagerAdapter(context,
				feedData, resource, card, this, aq, position, view);

		MLog.e("DEBUG123-", "actionlineee==" + card.getActionLineFull());

		aq.id(viewHolder.viewPager).visible();
		aq.id(viewHolder.parentLayout).gone();

		viewHolder.viewPager.setAdapter(feedPagerAdapter);
		viewHolder.feedIndicaterDividerView.setVisibility(View.VISIBLE);
		viewHolder.circlePageIndicator.setVisibility(View.VISIBLE);
		
		showPageIndicator(card, R.id.feed_indicator, aq,
				viewHolder.viewPager, position);
	
	}
	
	/**
	 * The view parameter is a resource id, looked up through the row's AQuery.
	 */
	public void showPageIndicator(Card card, int view, AQuery aq,
			ViewPager viewPager, int cardPosition) {

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) aq.id(
				view).getView();
		circlePageIndicator.setPageChangeListener(this);
		circlePageIndicator.setCardPosition(cardPosition);
		circlePageIndicator.setaQuery(aq);
		// Keeps the card's first mongo id so pageSelected can find the card again by id rather
		// than by a row position that may be stale; the id list must not be empty.
		circlePageIndicator.setMongoId(card.getMongoIdList().get(0));
		
		// Example: a card with one message hides the indicator and divider that showViewPager has
		// just shown; two or more messages attach the indicator to the pager.
		if (card.getMessage() != null && card.getMessage().size() > 1) {
			
			circlePageIndicator.setVisibility(View.VISIBLE);
			circlePageIndicator.setViewPager(viewPager);
			aq.id(R.id.feed_indicatorDividerId).visible();
		} else {
			aq.id(R.id.feed_indicatorDividerId).gone();

			circlePageIndicator.setVisibility(View.GONE);
		}

	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public void pageSelected(int index, int cardPosition, AQuery aq, String mongoId) {
		
		
		FeedModel feedModel = new FeedModel();
		int cardPos = feedModel.getCardCurrentPosition(mongoId);
		// The chosen page is saved on the card so the index outlives this swipe.
		cardList.get(cardPos).pageIndex=index;
		System.out.println("page__selected=="+cardPos);
		System.out.println("feed__answerId__cardPosition_____pageSelected####==" + cardPos
				+ "pagePositionn=====" + index);
		
		int oType = cardList.get(cardPos).getOType();

		// Swipes on cards in the NCERT OType group log the textbook action; every other card logs
		// as a question card.
		if (Arrays.asList(
				com.quavodor.school.dashboard.feed.utils.Constants.OTYPE_GROUP_NCERT).contains(
						oType)) {
			AnalyticsHelper.trackGAEvent(new GAAnalytics(),
					new GAEvent(GAConstants.CATEGORY_FEED,
							GAConstants.ACTION_FEED_NCERT_TEXTBOOK_CARD,
							GAConstants.LABEL_FEED_AGGREGATION_SWIPE),context);
		} else {
			AnalyticsHelper.trackGAEvent(new GAAnalytics(),
					new GAEvent(GAConstants.CATEGORY_FEED,
							GAConstants.LABEL_FEED_QUESTION_CARD,
							GAConstants.LABEL_FEED_AGGREGATION_SWIPE),context);
		}
		
		// Card type and title are passed as null because setShareLayout does not read them.
		setShareLayout(null, aq, index, cardPos, null, mongoId);

	}

	private static Rect location;
	public static int height;

	/**
	 * Returns the view's bounds in screen pixels. Example: a 100x50 view at (10, 200) gives left
	 * 10, top 200, right 110, bottom 250. Returns null for a null view or when getLocationOnScreen
	 * throws, and overwrites the static location on each call.
	 */
	public static Rect locateView(View v) {
		int[] container = new int[2];
		if(v==null)
		{
			return null;
		}
		try {
			v.getLocationOnScreen(container);
		} catch (NullPointerException npe) {
			return null;
		}
		location = new Rect();
		location.left = container[0];
		location.top = container[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		return location;
	}

	@Override
	public void setShareLayout(String cardType, AQuery aq, int index,
			int cardPosition, String cardTitle, String mongoId) {
		
		// As in pageSelected, the card is found by mongo id, and the cardPosition argument is
		// ignored; index must be a valid message index on that card.
		FeedModel feedModel = new FeedModel();
		int cardPos = feedModel.getCardCurrentPosition(mongoId);
		final Message message = cardList.get(cardPos).getMessage()
				.get(index);
		final Card card = cardList.get(cardPos);
		final String jsonString = card.getJsonString();
		
		setAnsweredByViewData(message, card, aq, cardPos, index);
		
		final String message_share = message.getSolutions();
		MLog.e("DEBUG123-FeedAdapter", "solutionss===" + message.getSolutions());
		
		// The share bar is only shown when the message has non-empty solution text; otherwise it
		// is hidden.
		if (message_share != null && message_share.length() > 0) {

			aq.id(R.id.feed_shareTextViewID).getView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalyticsHelper.trackGAEvent(new GAAnalytics(),
									new GAEvent(GAConstants.CATEGORY_FEED,
											GAConstants.LABEL_FEED_QUESTION_CARD,
											GAConstants.LABEL_FEED_SHARE),context);
							// The clicked count view is stored on FeedFragment's static field
							// before the sharing dialog opens.
							FeedFragment.shareCountTextView = (TextView) aq
									.id(R.id.feed_shareTextViewID).getView();
							ProfileUtils.setSharingDialog( context, card,message.getText(), jsonString, (TextView) aq.id(R.id.feed_shareTextViewID).getView());
							
						}
					});

			int subjectcolor = message.getSubjectColorId();
			aq.id(R.id.feed_shareLayout).visible();
			aq.id(R.id.feed_shareLayout)
					.getView()
					.setBackgroundColor(
							context.getResources().getColor(subjectcolor));
			aq.id(R.id.feed_shareTextViewID).text(String.valueOf(cardList.get(cardPos).getShareCounts()));
			TextView discription = aq.id(R.id.feed_card_deiscp_textViewID).getTextView();
			discription.setMovementMethod(LinkMovementMethod.getInstance());
			// The span ranges assume the solution text ends with the sharer's name. Example: text
			// of length 20 and a name of length 5 give a white, clickable range 15 to 20 that
			// opens the profile of the numeric user id.
			if (card.getShareDetails() != null) {
				final String userName = feedData.getUserDetailMap().get(card.getShareDetails().getUserId()).getName();
				discription.setText(message_share, TextView.BufferType.SPANNABLE);
				// Setting BufferType.SPANNABLE makes getText return a Spannable, so this cast and
				// the setSpan calls work.
				Spannable sp = (Spannable) discription.getText();
				// the sharing user's name ends the text and links to that user's profile
				ClickableSpan sourceCS = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						ProfileUtils.goToOtherUsersProfile(context,
								Integer.parseInt(card.getShareDetails()
										.getUserId()));
					}

				};
				sp.setSpan(sourceCS,
						message_share.length() - userName.length(),
						message_share.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				sp.setSpan(new ForegroundColorSpan(Color.WHITE),
						message_share.length() - userName.length(),
						message_share.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else {
				discription.setText(message_share);
			}
		} else {
			aq.id(R.id.feed_shareLayout).gone();
		}
	}

	public void setAnsweredByViewData(Message message, Card card, AQuery aq, 
			final int cardPosition, final int pagePosition) {
		List<?> list = message.getAnswerIds();

		// Hidden when the card has no answer type or the message has no answer ids.
		if (message == null || card.getCardAnswerType() == null
				|| list == null || list.size() <= 0) {
			aq.id(R.id.feed_answered_by_view_id).gone();
			
		} else {
			MLog.e("DEBUG123-", "feed__answerId__cardPosition==" + cardPosition
					+ "pagePositionn=====" + pagePosition + "list==" + list);

			// Only the first answer id is used; its string form is the key into the answer map,
			// and that answer's user id selects the user detail.
			final AnswerDetail answerDetail = feedData.getMessageDetails().getAnswerMap().get(String.valueOf(list.get(0)));
			final UserDetail userDetail = feedData.getUserDetailMap().get(answerDetail.getUserId());
			final String answerBy = "Answered by "+ userDetail.getName();
			aq.id(R.id.feed_answered_by_view_id).getTextView().setText(answerBy, TextView.BufferType.SPANNABLE);
			Utils.setColor(aq.id(R.id.feed_answered_by_view_id).getTextView(),
					answerBy, userDetail.getName(), context.getResources().getColor(R.color.userNameColor));
			aq.id(R.id.feed_answered_by_view_id).visible();
			
			// The name inside "Answered by " plus name is coloured and made clickable through the
			// Utils helpers; the user id must parse as an integer.
			Utils.setClickSpan(aq.id(R.id.feed_answered_by_view_id).getTextView(),
					answerBy, userDetail.getName(), context, Integer.parseInt(answerDetail.getUserId()));
			
		}
	}
}
