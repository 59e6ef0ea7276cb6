/*
 * Loads the signed-in user's feed page by page into a RecyclerView, mixing in locally built prompt
 * cards chosen from gaps in the cached profile. A login request goes out first, and its response
 * triggers the first feed request. Each feed response either builds the adapter or merges into it.
 * Scrolling calls onLoadMore, which appends a null placeholder and asks for the next page at
 * offset. Every success, empty-page or failure path removes that last entry and calls setLoaded.
 * The offset, cardsList and cardsCounter fields carry paging and prompt-rotation state from one
 * page to the next. Badge dialogs, share counts and card deletion are also handled here.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.user.controller.BadgeInDetailFragment;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedActivity extends BaseActivity implements OnLoadMoreListener, OnAPIResponseListener, CustomFeed.BadgesCallBacks, onLoadMorePageListener {

    private FeedAdapter adapter;
    private RecyclerView rv;
    private NewProfileData profile_data;
    /**
     * Index of the next feed item to request. It is advanced by limit only after a non-empty page
     * is merged, so a failed or empty page leaves it unchanged for the next load-more; with limit
     * 10 it goes 0, 10, 20.
     */
    private int offset = 0;
    private int limit = 10;
    /**
     * Number of consecutive onLoadMorepages calls for the same row, kept together with
     * loadMore_count_position.
     */
    public int load_more_count = 0 ;
    public int loadMore_count_position = -1 ;
    /**
     * Row whose share count resultReceiver increments; it must hold a valid index into the
     * adapter's cards before a result arrives, which the default -1 is not.
     */
    public int shared_card_position = -1 ;
    int previous_load_more_card_position = -1 ;
    protected Handler handler ;


    /**
     * System card types wanted for the current profile, rebuilt by arrangeCards before each page
     * is prepared.
     */
    private ArrayList<Integer> cardsList = new ArrayList<>();
    // system card types
    private int []cards={1, 2, 3, 4, 5, 6};
    /**
     * Index into cardsList of the next system card addSystemCard inserts; it wraps to 0 after the
     * last entry.
     */
    private int cardsCounter;


    @Override
    public void sendInternalPageView() {
        this.sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myactivities);
        handler = new Handler();
        rv = (RecyclerView) findViewById(R.id.rv);

        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        inizializeData();
    }

    private void inizializeData() {
        showProgressDialog(this);
        // Only the login request is sent here; the feed request waits for its response so the
        // profile can be read again first.
        new FeedManager(new FeedParser(this), this).login("Login_Tag");

        // The profile may still be absent here; onAPIResponse reads it again after login if it is
        // still null.
        NewProfileData pf=QuavodorApplication.getInstance().getNewProfileData();
        if(pf!=null) {
            profile_data=pf;
        }
    }


    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Progress is hidden for every tag, including DELETE_CARD, which neither branch below
        // handles.
        hideProgressDialog();
        if (tag.equalsIgnoreCase("Login_Tag")) {
            if (profile_data == null) {
                profile_data = QuavodorApplication.getInstance().getNewProfileData();
            }
            if (profile_data != null) {
                new FeedManager(new FeedParser(FeedActivity.this), FeedActivity.this).getUserFeed("GET_USER_FEED", profile_data.getUserId() + "", offset, limit);
            }
        }
        if (tag.equalsIgnoreCase("GET_USER_FEED")) {
            if (appData != null && appData.isSucceeded()) {
                FeedData data = (FeedData) appData.getData();


                // First page: the adapter is built from scratch and the system-card rotation
                // restarts at 0.
                if (adapter == null) {
                    cardsCounter=0;
                    List<FeedCardData> cards1 = new ArrayList<>();

                    for (int i =0;i<data.getCards().size();i++){
                        data.getCards().get(i).setCardType(0);
                    }

                    cards1.clear();
                    arrangeCards();
                    //for preparing card list (system + normal )
                    List<FeedCardData> preparedCards = prepareCards(data.getCards(), cards1);
                    adapter = new FeedAdapter(this, data, preparedCards ,rv,0);
                    rv.setAdapter(adapter);
                    offset = offset + limit;

                } else {

                    // Later page: the new cards and every lookup map are merged into the adapter's
                    // existing FeedData; putAll overwrites entries whose keys repeat.
                    FeedData adapterData = adapter.getFeedData();
                    List<FeedCardData> list = adapter.getCards();
                    if(data.getCards().size() > 0) {
                        List<FeedCardData> cards=new ArrayList<FeedCardData>();

                        adapterData.getCards().addAll(data.getCards());
                        adapterData.getUserData().putAll(data.getUserData());
                        adapterData.getNcertData().putAll(data.getNcertData());
                        adapterData.getAnaData().getAnswers().putAll(data.getAnaData().getAnswers());
                        adapterData.getAnaData().getQuestions().putAll(data.getAnaData().getQuestions());
                        // This drops the null placeholder that onLoadMore appended. After removal
                        // list.size() equals its old index, which is the position
                        // notifyItemRemoved needs.
                        list.remove(list.size() - 1);
                        adapter.notifyItemRemoved(list.size());
                        List<FeedCardData> l= data.getCards();

                        for(int i=0;i<l.size();i++){
                            l.get(i).setCardType(0);
                        }
                        arrangeCards();

                        // Prompt cards are interleaved into the new page only, collected in an
                        // empty list, and appended after the rows already shown.
                        List<FeedCardData> preparedCards = prepareCards(l, cards);
                        list.addAll(preparedCards);
                        adapter.setCards(list);
                        adapter.setFeedData(adapterData);
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();
                        offset = offset + limit;
                    }
                    else{
                        // Empty page: only the placeholder is removed, and offset is not advanced.
                        list.remove(list.size()-1);
                        adapter.notifyItemRemoved(list.size());
                        adapter.setLoaded();
                    }
                }

                // Re-registered after each successful feed response, so onLoadMore can only fire
                // once an adapter exists.
                adapter.setOnLoadMoreListener(this);
            } else {
                // Failed feed response: only a pending load-more can have added a placeholder, and
                // before the first page there is no adapter and nothing to undo.
                if(adapter != null) {
                    List<FeedCardData> list = adapter.getCards();
                    list.remove(list.size() - 1);
                    adapter.notifyItemRemoved(list.size());
                    adapter.setLoaded();
                }
            }
        }

    }

    @Override
    public void onInternalServerError(String message, String tag) {
        MLog.d("API-ERROR: ", message);
        onRequestFailed(tag);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {

        MLog.d("PARSING-ERROR: ", e.getMessage());
        onRequestFailed(tag);
    }

    private void onRequestFailed(String tag) {
        hideProgressDialog();
        // A failed login only hides the progress, so no feed is ever requested. A failed feed page
        // removes the load-more placeholder, as in onAPIResponse.
        if (tag.equalsIgnoreCase("GET_USER_FEED") && adapter != null) {
            List<FeedCardData> list = adapter.getCards();
            list.remove(list.size() - 1);
            adapter.notifyItemRemoved(list.size());
            adapter.setLoaded();
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
    //class for No Result Found
    public static class NoResultViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llNoResultFound;

        public NoResultViewHolder(View itemView) {
            super(itemView);
            llNoResultFound = (LinearLayout) itemView.findViewById(R.id.llNoResultFound);
        }
    }

    //Card Add School
    public static class AddSchoolViewHolder extends RecyclerView.ViewHolder {

        LinearLayout verify_head_layout;

        public AddSchoolViewHolder(View itemView) {
            super(itemView);
            verify_head_layout = (LinearLayout) itemView.findViewById(R.id.verify_head_layout);
        }
    }

    //class for Post Status
    public static class PostStatusViewHolder extends RecyclerView.ViewHolder {

        CircleImageView UserImage;
        TextView tvPostStatus;
        ImageView ivCamera;
        ImageView ivText;
        ImageView ivPhoto;

        public PostStatusViewHolder(View itemView) {
            super(itemView);
            UserImage = (CircleImageView) itemView.findViewById(R.id.UserImage);
            tvPostStatus = (TextView) itemView.findViewById(R.id.tvPostStatus);
            ivCamera = (ImageView) itemView.findViewById(R.id.ivCamera);
            ivText = (ImageView) itemView.findViewById(R.id.ivText);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);

        }
    }

    public static class VerifyMobileNumberViewHolder extends RecyclerView.ViewHolder {

        LinearLayout verify_head_layout;
        EditText etMobile;


        public VerifyMobileNumberViewHolder(View itemView) {
            super(itemView);
            verify_head_layout = (LinearLayout) itemView.findViewById(R.id.verify_head_layout);
            etMobile = (EditText) itemView.findViewById(R.id.profile_verify_edit_mobileno__etv);

        }

    }

    public static class ParentDetailsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout verify_head_layout;


        public ParentDetailsViewHolder(View itemView) {
            super(itemView);
            verify_head_layout = (LinearLayout) itemView.findViewById(R.id.verify_head_layout);

        }

    }

    public static class AddAddressViewHolder extends RecyclerView.ViewHolder {

        LinearLayout verify_head_layout;


        public AddAddressViewHolder(View itemView) {
            super(itemView);
            verify_head_layout = (LinearLayout) itemView.findViewById(R.id.verify_head_layout);

        }

    }

    //class for Find Friends
    public static class FindFriendsViewHolder extends RecyclerView.ViewHolder {


        public FindFriendsViewHolder(View itemView) {
            super(itemView);

        }
    }

    //class for Verify Email Number
    public static class VerifyEmailNumberViewHolder extends RecyclerView.ViewHolder {
        LinearLayout email_verify_head_layout;
        EditText etEmail;


        public VerifyEmailNumberViewHolder(View itemView) {
            super(itemView);
            email_verify_head_layout = (LinearLayout) itemView.findViewById(R.id.email_verify_head_layout);
            etEmail = (EditText) itemView.findViewById(R.id.email_profile_verify_edit_mobileno__etv);

        }

    }

    //class for People You May Know
    public static class PeopleYouMayKnowViewHolder extends RecyclerView.ViewHolder {

        RecyclerView rvFriendSuggestion;
        ProgressBar mProgressBarWithAnimation;

        public PeopleYouMayKnowViewHolder(View itemView) {
            super(itemView);
            rvFriendSuggestion = (RecyclerView) itemView.findViewById(R.id.rvFriendSuggestion);
            mProgressBarWithAnimation = (ProgressBar) itemView.findViewById(R.id.animated_progressBar);


        }
    }


    /**
     * Builds the ordered prompt list from the cached profile. It adds 1 when the school id is 0, 2
     * when the mobile is unverified, 3 when any parent detail is null or empty, 4 when the address
     * text or any location id is missing, and 6 when the email status is 2. With no profile the
     * list stays empty and no system cards are inserted.
     */
    private void arrangeCards() {
        cardsList.clear();

        NewProfileData pf=QuavodorApplication.getInstance().getNewProfileData();
        if(pf!=null) {
            if(pf.getSchoolId() == 0){
                cardsList.add(cards[0]);
            }

            if(pf.getIsMobileVerified()==0) {
                cardsList.add(cards[1]);
            }

            // All three null checks come before the isEmpty calls, so short-circuiting never calls
            // isEmpty on null.
            if(pf.getFatherName()==null || pf.getParentEmailId()==null || pf.getParentMobileNumber()==null || pf.getFatherName().isEmpty() || pf.getParentEmailId().isEmpty() || pf.getParentMobileNumber().isEmpty()) {
                cardsList.add(cards[2]);
            }

            if(pf.getAddress()==null || pf.getMnCountryId()==0 || pf.getMnStateId()==0 || pf.getMnCityId()==0 || pf.getAddress().isEmpty()) {
                cardsList.add(cards[3]);
            }

            if(pf.getIsEmailVerified()!=0){
                if(pf.getIsEmailVerified()==2)
                    cardsList.add(cards[5]);
            }

        }
    }

    /**
     * Interleaves normal cards with system cards in growing batches of 2, 4, then 8 (see
     * getSystemCardFrequencyNumber), with one system card after each batch that leaves cards
     * behind. The rest of the rotation is appended at the end. Example with 10 normal cards and
     * cardsList [A, B]: 2 normal, A, 4 normal, B, 4 normal, then A and B. The outer loop runs once
     * per input card even after the input is drained; those extra passes add nothing.
     */
    private List<FeedCardData> prepareCards(List<FeedCardData> cards, List<FeedCardData> cardsNew){
        List<FeedCardData> remainingCards = new ArrayList<>();
        remainingCards.addAll(cards);
        int size = remainingCards.size();
        for( int i = 0; i < size; ){
            int cardsCount = getSystemCardFrequencyNumber(i);
            int j = 0;
            //for adding normal card first
            while (j < cardsCount) {
                // This compares the batch size, not the number taken so far, with what remains, so
                // once no more than cardsCount cards are left they all drain at once. With 5 left
                // and a batch of 4, one card moves, then the last 4 go together.
                if (cardsCount < remainingCards.size()) {
                    cardsNew.add(remainingCards.remove(0));
                } else {
                    while (!remainingCards.isEmpty()) {
                        cardsNew.add(remainingCards.remove(0));
                    }
                }
                j++;
            }
            // A system card goes in only between batches, never after the batch that empties the
            // input; the tail below covers the end.
            if(j == cardsCount && remainingCards.size() > 0){
                addSystemCard(cardsNew);
            }
            i++;
        }
        // The tail adds cardsList.size() - cardsCounter cards, which finishes the rotation and
        // wraps cardsCounter back to 0. If the counter had just wrapped to 0, every system card is
        // appended again; with an empty cardsList nothing is added.
        if(cardsCounter < cardsList.size()){
            for(int k=cardsCounter; k < cardsList.size(); k++)
                addSystemCard(cardsNew);
        }
        return cardsNew;
    }

    /**
     * Does nothing when cardsList has no entry at cardsCounter. Otherwise it appends a blank
     * FeedCardData that carries only the system type, then advances the rotation.
     */
    private  void addSystemCard(List<FeedCardData> cardsNew){
        if(cardsList.size() > cardsCounter) {
            FeedCardData feedCardData = new FeedCardData();
            feedCardData.setCardType(cardsList.get(cardsCounter));
            cardsNew.add(feedCardData);
            cardsCounter++;
            if (cardsCounter >= cardsList.size()) {
                cardsCounter = 0;
            }
        }
    }

    private int getSystemCardFrequencyNumber(int num){
        // Computes 2 * 2^num capped at 8: 0 gives 2, 1 gives 4, and 2 or more give 8. For large
        // num the int cast saturates and doubling overflows to a negative value, which the < 0
        // check also turns into 8.
        int ret = (int)Math.pow(2,((double)num))*2;
        if(ret > 8 || ret < 0) {
            ret = 8;
        }
        return ret;
    }


    /**
     * Shows the detail dialog for the given badge.
     *
     * @param idOfBadge id of the badge to show
     */
    @Override
    public void openBadgeDetail(int idOfBadge) {
        int color;

        // parseColor throws IllegalArgumentException if the stored theme string is not a colour it
        // recognises.
        color = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FragmentManager fm = getSupportFragmentManager() ;
        // prev is looked up before show, so the removal committed afterwards targets only the
        // earlier dialog.
        Fragment prev = fm.findFragmentByTag("DETAILED_BADGES_FRAG");

        if (prev != null) {
            ft.remove(prev);
        }

        BadgeInDetailFragment.newInstance(idOfBadge, color).show(fm, "DETAILED_BADGES_FRAG");
        ft.commit();
    }

    @Override
    public void onLoadMore() {

        // Appends a null placeholder, which each feed response or failure removes as the last
        // item, then requests the page at the current offset. profile_data is set here because
        // this listener is registered only after a feed response, and feeds are requested only
        // with a profile.
        if(adapter.getCards().size() > 0) {
            adapter.getCards().add(null);
            adapter.notifyItemInserted(adapter.getCards().size() - 1);

            new FeedManager(new FeedParser(FeedActivity.this), FeedActivity.this).getUserFeed("GET_USER_FEED", profile_data.getUserId() + "", offset, limit);

        }

    }

    /**
     * Ignores resultCode and the bundle: any result adds one share to the card at
     * shared_card_position and rebinds that row. The Handler is created with the activity, so
     * results are posted to the main thread's looper.
     */
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            adapter.getCards().get(shared_card_position).setShareCounts(adapter.getCards().get(shared_card_position).getShareCounts()+1);
            adapter.notifyItemChanged(shared_card_position);
        }

    };

    @Override
    public void onLoadMorepages(int position) {
        // Counts repeated calls for one row: three calls for position 5 give 3, and a following
        // call for 7 resets the count to 1. The row is then rebound.
        if(previous_load_more_card_position == position) {
            load_more_count = load_more_count + 1;
        }
        else{
            load_more_count = 1 ;
        }
        previous_load_more_card_position = position ;
        loadMore_count_position = position ;
        adapter.notifyItemChanged(position);
    }

    /**
     * Asks for confirmation; setCancelable(false) means the dialog closes only through Yes or No.
     */
    public void closeCard(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Delete this card?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // delete the card on the server and remove it from the list
                        if (NetworkUtils.isConnected(FeedActivity.this)) {
                            // The delete request is sent and the row removed at once, without
                            // waiting for the reply, whose DELETE_CARD tag onAPIResponse does not
                            // handle. The card's ids are read before remove shifts later rows
                            // down.
                            new FeedManager(new FeedParser(FeedActivity.this), FeedActivity.this).deletCard("DELETE_CARD",profile_data.getUserId()+"", adapter.getCards().get(position).getMongoId(), adapter.getCards().get(position).getCacheName());
                            adapter.getCards().remove(position) ;
                            adapter.notifyItemRemoved(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FeedActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                }).setTitle("Confirm")
                .setIcon(R.drawable.ic_dialog_alert_holo_light);
        // Create the alert dialog
        AlertDialog alertDialog = builder.create();

        // Show the Alert Dialog box
        alertDialog.show();
    }

}
