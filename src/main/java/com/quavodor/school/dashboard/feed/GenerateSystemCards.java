package com.quavodor.school.dashboard.feed;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes system cards into the dashboard feed while it is parsed: after the 2nd and the 6th feed
 * card, then after every 8 more, the next card asking for a missing profile step is added (add
 * school, verify mobile, parent details, address, find friends, verify email), in turn.
 */
public class GenerateSystemCards {

    public static final String ADD_SCHOOL_CARD_TAG = "add_school";
    public static final String MOBILE_CARD_TAG = "mobile_card_tag";
    public static final String PARENT_DETAIL_CARD_TAG = "parent_details";
    public static final String ADD_ADDRESS_CARD_TAG = "address";
    public static final String FIND_FRIENDS_CARD_TAG = "find_friends";
    public static final String EMAIL_CARD_TAG = "email_card_tag";

    private final List<Integer> layouts = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private int next;

    /**
     * The queue is built from the profile as it is now; with no profile only "find friends" is
     * queued.
     */
    public GenerateSystemCards() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile != null) {
            if (profile.getSchoolId() == 0) {
                queue(R.layout.profile_page_add_school_card_view, ADD_SCHOOL_CARD_TAG);
            }
            if (profile.getIsMobileVerified() == 0) {
                queue(R.layout.profile_page_verify_mobile_number_card_view, MOBILE_CARD_TAG);
            }
            if (isEmpty(profile.getFatherName()) || isEmpty(profile.getParentEmailId())
                    || isEmpty(profile.getParentMobileNumber())) {
                queue(R.layout.profile_page_parent_detail_card_view, PARENT_DETAIL_CARD_TAG);
            }
            if (isEmpty(profile.getAddress()) || profile.getMnCountryId() == 0 || profile.getMnStateId() == 0
                    || profile.getMnCityId() == 0) {
                queue(R.layout.profile_page_add_address_card_view, ADD_ADDRESS_CARD_TAG);
            }
        }
        queue(R.layout.profile_page_find_friends_card_view, FIND_FRIENDS_CARD_TAG);
        if (profile != null && profile.getIsEmailVerified() == 2) {
            queue(R.layout.profile_page_verify_email_id_card_view, EMAIL_CARD_TAG);
        }
    }

    private void queue(int layoutId, String tag) {
        layouts.add(layoutId);
        tags.add(tag);
    }

    private boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * counter is the number of feed cards taken so far; each system card is used once.
     */
    public void checkToAddSystemCards(int counter, List<Card> cards) {
        boolean due = counter == Constants.CARDS_FIRST_INCREMENT_COUNTER
                || counter == Constants.CARDS_SECOND_INCREMENT_COUNTER
                || (counter > Constants.CARDS_SECOND_INCREMENT_COUNTER
                && (counter - Constants.CARDS_SECOND_INCREMENT_COUNTER) % Constants.CARDS_INCREMENT_COUNTER == 0);
        if (!due || next >= layouts.size()) {
            return;
        }
        Card card = new Card();
        card.setCardType(Constants.SYSTEM_CARD);
        card.setCardTag(tags.get(next));
        card.setLayoutInflatingId(layouts.get(next));
        card.setAffinity(0);
        cards.add(card);
        next++;
    }
}
