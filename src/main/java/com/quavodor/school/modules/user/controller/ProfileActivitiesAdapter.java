/*
 * Supplies the rows of a profile page's activity list: a row is a user activity from a Feed, a
 * prompt card asking the user to complete their profile, or a placeholder when there is nothing to
 * show. The constructors give every feed item the normal card type. Only the first constructor,
 * and only when the context is a UserProfilePageActivity, picks prompts from the application's
 * profile data (arrangeCards) and places them among the activities (prepareCards). getCount shows
 * the list in pages of five, and addMoreItems grows the page until the host activity removes its
 * load-more button. getView chooses how to fill a row from the root tag of its layout, and
 * clicking an activity's text opens a question screen when the title link matches a known path.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.controller.lazzyLoader.ImageLoader;
import com.quavodor.school.modules.user.model.data.ActivityFeed;
import com.quavodor.school.modules.user.model.data.Feed;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileActivitiesAdapter extends BaseAdapter {

	/**
	 * Number of rows getCount currently shows; it starts as a page of five and grows through
	 * addMoreItems.
	 */
	private int mCount = 5;
	/**
	 * Only data[0] is read, as the image URL for activity rows when the list is not the user's own
	 * activity.
	 */
	private String[] data;
	private String type, firstName;
	private String time;
	private Context context;
	private String description;
	private String descriptioninner;

	public static final String MOBILE_CARD_TAG = "mobile_card_tag";
	public static final String EMAIL_CARD_TAG = "email_card_tag";
	public static final String PARENT_DETAIL_CARD_TAG = "parent_details";
	public static final String ADD_ADDRESS_CARD_TAG = "address";
	private static LayoutInflater inflater = null;
	/**
	 * Prompt card layouts; arrangeCards picks them by index, so their order here matters.
	 */
	private int[] cards = {
			R.layout.profile_page_add_school_card_view,
			R.layout.profile_page_verify_mobile_number_card_view,
			R.layout.profile_page_parent_detail_card_view,
			R.layout.profile_page_add_address_card_view,
			R.layout.profile_page_find_friends_card_view,
			R.layout.profile_page_verify_email_id_card_view
			
	};
	/**
	 * Prompt layouts chosen for the current profile, in the order addSystemCard inserts them.
	 */
	private ArrayList<Integer> cardsList = new ArrayList();
	/**
	 * Index of the next cardsList entry to insert; it wraps to zero after the last entry, so
	 * prompts repeat in a cycle.
	 */
	private int cardsCounter;
	private String title;
	private String titleinner;

	public ImageLoader imageLoader;

	private Feed activitiesFeedInstance;

	/**
	 * Rows actually shown, activities and prompts in display order; getView reads it by position.
	 */
	private List<ActivityFeed> finalFeedList = new ArrayList<ActivityFeed>();
	private boolean isCardTOShow;
	/**
	 * Total rows available, kept at least one so that an empty list still yields a placeholder
	 * row.
	 */
	private int mItemCount;

	/**
	 * Working list of activities that prepareCards drains from the front into finalFeedList.
	 */
	private List<ActivityFeed> feedList = new ArrayList<ActivityFeed>();

	private final int ADD_TO_LIST = 0;
	private final int INSERT_TO_LIST = 1;
	private final boolean Is_NO_ACTIVITIES_FOUND = true;
	private final boolean Is_CARD_TYPE = true;
	private final int SYSTEM_CARD_TYPE = 1;
	private final int PROPLE_YOU_MAY_KNOW_CARD_TYPE = 3;
	private final int VERIFIED_CARD_TYPE = 4;

	private final int NO_ACTIVITIES_FOUND_CARD_TYPE = -1;
	private final int NORMAL_CARD_TYPE = 0;

	
	
	/**
	 * When the context is not a UserProfilePageActivity, finalFeedList stays empty and only the
	 * placeholder row appears.
	 */
	public ProfileActivitiesAdapter(Context context, String[] myData,
			Feed activitiesFeedInstance, String type) {
		this.isCardTOShow = isCardTOShow;
		this.type = type;
		time = String.valueOf(new Date().getTime());

		this.context = context;
		data = myData;
		cardsCounter = 0;
		this.activitiesFeedInstance = activitiesFeedInstance;

		inflater = (LayoutInflater) (context)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);

		feedList.clear();
		feedList = activitiesFeedInstance.getFeed();

		// Each activity gets the normal card type and the feed row layout, which getView later
		// inflates for it.
		for (int i = 0; i < feedList.size(); i++) {

			feedList.get(i).setCardType(NORMAL_CARD_TYPE);
			feedList.get(i).setCardTag("normal_card_tag");
			feedList.get(i).setInflatingLayoutId(
					R.layout.profile_page_user_feed_card_view);

		}

		finalFeedList.clear();
		if (context instanceof UserProfilePageActivity) {

			arrangeCards();
			prepareCards();
		}
		mItemCount = finalFeedList.size();
		// With no rows, one row is still reported so that getView can show the empty placeholder.
		if (mItemCount == 0) {

			mItemCount = 1;
		}
	}

	/**
	 * Builds the list without prompts; firstName is the name shown on activity rows unless type is
	 * my_activity inside a UserProfilePageActivity.
	 */
	public ProfileActivitiesAdapter(Context context, String[] data,
			Feed activitiesFeedInstance, String type, boolean isCardTOShow,
			String firstName) {
		this.isCardTOShow = isCardTOShow;
		this.type = type;
		this.firstName = firstName;
		time = String.valueOf(new Date().getTime());

		this.context = context;
		this.data = data;
		cardsCounter = 0;
		this.activitiesFeedInstance = activitiesFeedInstance;
		
		
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.context);

		feedList.clear();
		feedList = activitiesFeedInstance.getFeed();
		for (int i = 0; i < feedList.size(); i++) {

			feedList.get(i).setCardType(NORMAL_CARD_TYPE);
			feedList.get(i).setCardTag("normal_card_tag");
			feedList.get(i).setInflatingLayoutId(
					R.layout.profile_page_user_feed_card_view);
		}
		finalFeedList.clear();
		// From here on finalFeedList and feedList refer to the same list, so a change made through
		// either one shows in both.
		finalFeedList = feedList;

		mItemCount = finalFeedList.size();

		if (mItemCount == 0) {

			mItemCount = 1;
		}
	}

	public Feed getActivitiesFeedInstance() {
		return activitiesFeedInstance;
	}

	public List<ActivityFeed> getFinalFeedList() {
		return finalFeedList;
	}

	/* All the card preparation logic is done from here on */

	private void arrangeCards() {

		cardsList.clear();

		NewProfileData profileData = QuavodorApplication.getInstance()
				.getNewProfileData();

		// Without profile data no prompts are chosen, and prepareCards then adds only activities.
		if (profileData != null) {

			if (profileData.getSchoolId() == 0) {
				cardsList.add(cards[0]);
			}

			if (profileData.getIsMobileVerified() == 0) {

				cardsList.add(cards[1]);

			}

			// A single missing or empty parent field is enough to show the parent details prompt.
			if (profileData.getFatherName() == null
					|| profileData.getParentEmailId() == null
					|| profileData.getParentMobileNumber() == null
					|| profileData.getFatherName().isEmpty()
					|| profileData.getParentEmailId().isEmpty()
					|| profileData.getParentMobileNumber().isEmpty()) {

				cardsList.add(cards[2]);
			}

			// The address prompt appears when the address text is missing or empty, or when any of
			// the country, state or city ids is zero.
			if (profileData.getAddress() == null
					|| profileData.getMnCountryId() == 0
					|| profileData.getMnStateId() == 0
					|| profileData.getMnCityId() == 0
					|| profileData.getAddress().isEmpty()) {
				cardsList.add(cards[3]);
			}

			// Only an email verification status of 2 adds the email prompt; any other value adds
			// nothing.
			if (profileData.getIsEmailVerified() != 0)
			{
				if (profileData.getIsEmailVerified() == 2) {
					cardsList.add(cards[5]);
				}

			}
		}
	}

	/**
	 * Moves activities into finalFeedList in groups of 2, 4, 8, 8 and so on, with a prompt after
	 * each group that leaves activities behind. Example with 10 activities and 3 prompts: 2
	 * activities, prompt, 4 activities, prompt. For the third group, 8 is not below the 4 that
	 * remain, so all 4 move at once and no prompt follows them. The final loop then appends the
	 * third prompt.
	 */
	private void prepareCards() {

		int feedsetlenght = feedList.size();

		for (int i = 0; i < feedsetlenght; i++) {

			int freqNumber = getSystemCardFrequencyNumber(i);

			int j;
			for (j = 0; j < freqNumber; j++) {
				// When the group size is not below the remaining count, the whole remainder moves
				// at once, and later passes of the j loop find feedList empty.
				if (freqNumber < feedList.size()) {
					ActivityFeed feed = feedList.get(0);
					finalFeedList.add(feed);
					feedList.remove(0);
				} else {

					for (int k = 0; k < feedList.size(); k++) {
						ActivityFeed feed = feedList.get(k);
						finalFeedList.add(feed);
						// Stepping k back after each removal keeps reading index 0 while the
						// elements shift left.
						feedList.remove(k--);
					}
				}
			}

			if (j == freqNumber)
			{
				// A prompt is inserted only while activities remain, so no prompt follows the last
				// group.
				if (feedList.size() > 0) // then addsystem card
				{
					addSystemCard();
				}
			}

		}

		// Prompts not yet placed between groups are appended after all the activities, one
		// addSystemCard call per remaining index.
		if (cardsCounter < cardsList.size()) {

			for (int i = cardsCounter; i < cardsList.size(); i++) {
				addSystemCard();
			}
		}

	}

	/**
	 * Appends the next prompt from cardsList as a system card and advances cardsCounter
	 * cyclically; it does nothing when cardsList is empty.
	 */
	private void addSystemCard() {

		if (cardsList.size() > cardsCounter) {

			ActivityFeed systemFeed = new ActivityFeed();
			systemFeed.setCardType(SYSTEM_CARD_TYPE);
			systemFeed.setCardTag("SYSTEM_CARD_TYPE");
			systemFeed.setInflatingLayoutId(cardsList.get(cardsCounter));
			finalFeedList.add(systemFeed);

			cardsCounter++;

			if (cardsCounter >= cardsList.size()) {
				cardsCounter = 0;
			}

		}
	}

	public int getSYSTEM_CARD_TYPE() {
		return SYSTEM_CARD_TYPE;
	}

	/**
	 * The size of group i is 2·2^i, giving 2, 4, 8, and then 8 for every later group. A very large
	 * power saturates the int cast, which the check against 8 also catches.
	 */
	private int getSystemCardFrequencyNumber(int i) {

		int freNumber = (int) (2 * Math.pow(2, i));
		if ((freNumber > 8) || (freNumber < 0)) {
			freNumber = 8;
		}

		return freNumber;
	}

	/**
	 * Adds an entry with the no-activities card type to the Feed's own list, not to finalFeedList.
	 */
	private void inserNoActivityFoundCard() {
		ActivityFeed feed = new ActivityFeed();
		feed.setCardType(NO_ACTIVITIES_FOUND_CARD_TYPE);
		feed.setCardTag("NO_ACTIVITIES_FOUND_CARD_TAG");
		activitiesFeedInstance.getFeed().add(feed);
	}

	/*** This block ends here ****/

	@Override
	public Object getItem(int position) {
		// The position is returned as the item; getView reads the row data from finalFeedList by
		// index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {

		// A total under five caps the count; otherwise the paged value stays. Example: 3 rows give
		// 3, while 12 rows give 5 until addMoreItems raises it.
		if (mItemCount < 5) {
			mCount = mItemCount;
		}
		return mCount;
	}

	/**
	 * With more than five hidden rows, mCount grows by itemsToAdd; otherwise it grows by exactly
	 * the hidden remainder. Example with 12 rows, 5 shown and itemsToAdd 5: the first call shows
	 * 10, and the second shows 12 and asks the host activity to remove the button keyed by the
	 * list view's tag.
	 */
	public void addMoreItems(int itemsToAdd, ListView lv) {

		int rem = finalFeedList.size() - getCount();

		if (rem > 0) {
			if (rem > 5) {

				mCount = mCount + itemsToAdd;
			} else {
				mCount = mCount + rem;
			}
			notifyDataSetChanged();
		}

		// Checked again after growing, so the button goes away on the same call that reveals the
		// last rows.
		if (finalFeedList.size() - getCount() <= 0) {
			if (this.context instanceof UserProfilePageActivity) {
				((UserProfilePageActivity) this.context).removeAddMoreBtn(lv
						.getTag().toString());
			}
			if (this.context instanceof OtherUserProfilePageActivity) {
				((OtherUserProfilePageActivity) this.context).removeAddMoreBtn(lv
						.getTag().toString());
			}
		}
	}

	public void OnSucessfullyVerified(String msg) {

		// Removes both the mobile and the email verification prompts. Stepping i back after each
		// removal re-examines the element that shifted into that index.
		for (int i = 0; i < finalFeedList.size(); i++) {

			if (finalFeedList.get(i).getInflatingLayoutId() == R.layout.profile_page_verify_mobile_number_card_view) {
				finalFeedList.remove(i--);
				mItemCount = Math.max(finalFeedList.size(), 1);

				notifyDataSetChanged();
			} else if (finalFeedList.get(i).getInflatingLayoutId() == R.layout.profile_page_verify_email_id_card_view) {
				finalFeedList.remove(i--);
				mItemCount = Math.max(finalFeedList.size(), 1);

				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Inflates a new view for every row, and the root tag of the row's layout decides whether it
	 * is a prompt or an activity, so every row layout needs a tag.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = null;

		if (finalFeedList.size() > 0) {
			int layoutId = finalFeedList.get(position).getInflatingLayoutId();
			vi = inflater.inflate(layoutId, null);
			String tag = vi.getTag().toString();

			if (tag.equals("mobile") || tag.equals("email")
					|| tag.equals(PARENT_DETAIL_CARD_TAG)
					|| tag.equals(ADD_ADDRESS_CARD_TAG)
					|| tag.equals("find_friends") || tag.equals("school")) {
				handleSystemCards(vi, tag);

			} else {

				handleAcitivtyCard(vi, position);
			}

		} else {

			// Reached only when there are no rows; getCount still reports one, so this placeholder
			// is shown.
			vi = showNoactivityFoundCard();
		}

		return vi;

	}

	private View showNoactivityFoundCard() {

		return inflater.inflate(
				R.layout.profile_page_user_feed_card_view, null);

	}

	/**
	 * Pre-fills the phone or email field of the verification prompts from the stored profile;
	 * other prompt tags need no setup.
	 */
	private void handleSystemCards(View vi, String tag) {
		if (tag.equals("mobile")) {
			EditText ev = (EditText) vi
					.findViewById(R.id.profile_verify_edit_mobileno__etv);

			if (QuavodorApplication.getInstance().getNewProfileData() != null) {
				ev.setText(QuavodorApplication.getInstance()
						.getNewProfileData().getMobileNumber());
			}

		} else if (tag.equals("email")) {
			EditText ev = (EditText) vi
					.findViewById(R.id.email_profile_verify_edit_mobileno__etv);

			if (QuavodorApplication.getInstance().getNewProfileData() != null) {
				ev.setText(QuavodorApplication.getInstance()
						.getNewProfileData().getEmail());
			}

		}
	}

	private void handleAcitivtyCard(View vi, final int position) {

		TextView activityText = (TextView) vi
				.findViewById(R.id.feed_activity_edtv);
		ImageView activityImage = (ImageView) vi
				.findViewById(R.id.feed_activity_imgv);

		if (finalFeedList.size() > 0) {
			activityImage.setVisibility(View.VISIBLE);

			String Name = "";
			// On the user's own list the name comes from the stored profile, with the last name
			// joined without a separator and skipped when it is null or the text "null".
			if ("my_activity".equals(type) && context instanceof UserProfilePageActivity) {
				Name = QuavodorApplication.getInstance().getNewProfileData()
						.getFirstName();
				if (QuavodorApplication.getInstance().getNewProfileData()
						.getLastName() != null) {
					if (!QuavodorApplication.getInstance().getNewProfileData()
							.getLastName().equalsIgnoreCase("null")) {
						Name = Name
								+ QuavodorApplication.getInstance()
										.getNewProfileData().getLastName();
					}
				}

			} else {

				Name = firstName;

			}

			String url = "";

			if ("my_activity".equals(type) && context instanceof UserProfilePageActivity) {
				url = QuavodorApplication.getInstance().getNewProfileData()
						.getUserImageUrlOriginal();
			} else {
				url = data[0];
			}

			description = null;
			title = null;

			description = finalFeedList.get(position).getDescription();
			title = finalFeedList.get(position).getTitle();

			// A ~~ marker is replaced by the title in bold with its markup stripped; without a
			// marker the title is appended. Example: "answered ~~" with an anchor title around
			// "Photosynthesis" yields "answered <b>Photosynthesis</b>".
			if (description.contains("~~")) {
				description = description.replace("~~", " <b>"
						+ Html.fromHtml(title).toString() + "</b>");
			} else {

				description = description + " <b>"
						+ Html.fromHtml(title).toString() + "</b>";

			}

			activityText.setText(Html.fromHtml("<b>" + Name + "</b> "
					+ description));

			Picasso.with(context).load(url)
					.placeholder(R.drawable.default_image).into(activityImage);

			

			activityText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View clickedView) {

					descriptioninner = finalFeedList.get(position).getDescription();
					titleinner = finalFeedList.get(position).getTitle();

					// The offsets expect the title to begin with an anchor of the form <a
					// href="...">: adding 9 skips those opening characters and subtracting 1 drops
					// the closing quote, leaving the link path.
					int start = titleinner.indexOf("<") + 9;
					int end = titleinner.indexOf(">") - 1;
					String alltag = titleinner.substring(start, end);
					// A path that begins with a slash gives an empty parts[0], so parts[1] is the
					// first path segment.
					String[] parts = alltag.split("/");

					if (parts.length > 1) {

						if (parts[1].equals("ask-answer")) // ana-details
						{
							String questionId = extractQuestionId(titleinner);

							if (questionId != null) {
								Bundle bundle = new Bundle();
								bundle.putString("questionId", questionId);
								((BaseActivity) context).openActivity(
										AnaQuestionDetailActivity.class, bundle);
							}

						} else if (parts.length > 8 && (parts[3].equals("ncert-solutions")
								|| parts[3].equals("textbook-solutions"))) {
							// The answer id is the third underscore-separated piece of the ninth
							// path segment; a non-numeric piece makes parseInt throw
							// NumberFormatException.
							int ncertAnswerId = Integer.parseInt(parts[8].split("_")[2]);

							Intent intent = new Intent(context, NcertActivity.class);
							intent.putExtra("questionId", ncertAnswerId);
							context.startActivity(intent);
							
						} else {
							 ProfileUtils.showToast(context,
							 "This activity is not clickable...");
						}

					} else {
						ProfileUtils.showToast(context,
								"This activity is not clickable...");
					}

				}
			});
			

			activityImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

				}
			});
		}

	}

	/**
	 * Keeps the text before the first '>', then the characters after its last slash minus the
	 * final one, which is the href's closing quote. A title without '>' makes substring throw.
	 */
	private String extractQuestionId(String titleinner2) {

		String temp = titleinner2.substring(0, titleinner2.indexOf(">"));
		
		return temp.substring(temp.lastIndexOf("/") + 1, temp.length() - 1);
	}

}
