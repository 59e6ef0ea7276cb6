/*
 * Shows a dialog for finding people to challenge on a test, starting with a network fetch of
 * challengeable friends for mTestId that is answered through onAPIResponse and routed by tag. If
 * that list comes back empty, a second request loads friend suggestions, and isFriendSuggestions
 * switches all later searching and resetting to the suggestions list. Searches never hit the
 * network: they filter the cached list by a case-insensitive name match and hand the result to the
 * shared ChallengeSearchListAdapter. The adapter reports sent reminders or friend requests back
 * through UpdateListData, which marks the cache stale so that deleting text in the search box
 * triggers a fresh fetch.
 */
package com.quavodor.school.modules.challenge.controller.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.adapters.ChallengeSearchListAdapter;
import com.quavodor.school.modules.challenge.model.data.ChallengeSearchModel;
import com.quavodor.school.modules.challenge.model.data.SearchFriendsDataModel;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeSearchDialogFragment extends DialogFragment implements OnAPIResponseListener{

    /**
     * Bundle keys that carry the factory arguments into onCreate.
     */
    private static final String USER_SCORE_KEY = "user_score";
    private static final String TEST_ID_KEY = "test_id";

    /**
     * Test id sent with each challengers fetch and passed to the adapter.
     */
    private String mTestId;

    private int mUserScore;
    /**
     * Offset sent with every challengers fetch; nothing here changes it, so each request asks from
     * 0.
     */
    private int mOffSet = 0;

    /**
     * Challengeable friends from the "search_data_tag" response; null until that response
     * succeeds, and replaced wholesale by the adapter through updateList.
     */
    private ArrayList<SearchFriendsDataModel> mSearchFriendsDataList;
    /**
     * Suggestions built by parseAll, or the adapter's list after it sends a friend request.
     */
    private ArrayList<User> listFriendSuggestions;

    private ListView mSearchListView;
    private EditText mSearchDialogEt;
    private ImageButton mCloseDialogButton;
    private ImageView mSearchIconIv;
    private ChallengeSearchListAdapter mSearchListAdapter;
    private TextView mScoreTv;
    private TextView mErrorMsgTv;
    private TextView mScoreMsgTv;
    private ProgressBar mProgressBar;
    private ChallengeSearchModel mChallengeSearchModelData;

    /**
     * Becomes true once a suggestions response arrives and is never reset, so from then on search
     * and text resets use listFriendSuggestions.
     */
    private boolean isFriendSuggestions = false;
    /**
     * Set by the adapter after a reminder is sent; makes the next text deletion refetch
     * challengers instead of reusing the cache.
     */
    private boolean hasRemindReqSent = false;
    /**
     * Set by the adapter after a friend request; makes the next text deletion refetch suggestions.
     */
    private boolean hasAddFriendReqSent = false;

    /**
     * Arguments go through a Bundle so the system can restore them when it recreates the fragment.
     */
    public static ChallengeSearchDialogFragment newInstance(String testId, int userScore){
        ChallengeSearchDialogFragment fragment = new ChallengeSearchDialogFragment();
        Bundle args = new Bundle();
        args.putString(TEST_ID_KEY, testId);
        args.putInt(USER_SCORE_KEY,userScore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden on the host activity's window even though the search
        // field takes focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without arguments mTestId stays null and mUserScore stays 0.
        if(getArguments() != null){
            mTestId = getArguments().getString(TEST_ID_KEY);
            mUserScore = getArguments().getInt(USER_SCORE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the dialog title and makes the window background transparent so only the inflated
        // layout's own background shows.
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_search_dialog,container,false);

        // initializeUi must run before setClickListeners, which attaches listeners to the views it
        // finds, and the adapter must exist before any response or search reaches it.
        initializeUi(view);
        setListAdapter(view);
        setClickListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until a success path, a server error or a parse error hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        fetchDataFromNw();
    }

    private void initializeUi(View view){

        mSearchDialogEt = (EditText)view.findViewById(R.id.et_search_dialog);
        mCloseDialogButton = (ImageButton) view.findViewById(R.id.btn_search_dialog_close);
        mSearchIconIv = (ImageView) view.findViewById(R.id.iv_search_dialog_search_icon);
        mScoreTv = (TextView) view.findViewById(R.id.tv_search_dialog_score);
        mErrorMsgTv = (TextView) view.findViewById(R.id.txt_search_empty_view);
        mScoreMsgTv = (TextView) view.findViewById(R.id.tv_search_dialog_frag_score);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mSearchDialogEt.requestFocus();
        mScoreTv.setText(String.valueOf(mUserScore));
    }

    private void fetchDataFromNw(){
        // The user id comes from the application's profile data, and the "search_data_tag" tag
        // routes the reply to handleResponse.
        int userId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this)
                .fetchSearchFriendsData(mTestId,userId,mOffSet,"search_data_tag");
    }

    private void setClickListeners(){
        mCloseDialogButton.setOnClickListener(clickListener);
        mSearchIconIv.setOnClickListener(clickListener);
        mSearchDialogEt.setOnEditorActionListener(onEditorActionListener);
        mSearchDialogEt.addTextChangedListener(textChangedListener);
    }

    private void setListAdapter(View view){
        mSearchListView = (ListView) view.findViewById(R.id.lv_search_dialog_frag);
        // Starts with an empty list, and receives updateListData so it can hand changed lists back
        // to this fragment.
        mSearchListAdapter = new ChallengeSearchListAdapter(getActivity(),mTestId,
                new ArrayList<SearchFriendsDataModel>(),mUserScore, updateListData);
        mSearchListView.setAdapter(mSearchListAdapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_search_dialog_close:
                    ChallengeSearchDialogFragment.this.dismiss();
                    break;

                case R.id.iv_search_dialog_search_icon:
                    // The icon tap searches whatever text is currently in the box, just like the
                    // keyboard's done action.
                    String searchKey = mSearchDialogEt.getText().toString();
                    handleSearchResults(searchKey);
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("MY Challenges", "Set_Tap",
                            "Search"), getActivity());
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
            String searchKey = mSearchDialogEt.getText().toString();
            // Only a done action triggers a search; returning false lets the editor's default
            // handling still run.
            if (CommonUtils.isActionDone(actionId,event)) {
                handleSearchResults(searchKey);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("MY Challenges", "Set_Tap",
                        "Search"), getActivity());
            }
            return false;
        }
    };

    private void handleSearchResults(String searchKey){
        // The keyboard is hidden either way, and an empty key only shows a toast without touching
        // the list.
        if (searchKey.length() > 0) {
            CommonUtils.hideMyKeyboard(getActivity());
            findSearchResults(searchKey);
        } else {
            CommonUtils.hideMyKeyboard(getActivity());
            Toast.makeText(getActivity(), "Please enter the text to search", Toast.LENGTH_LONG).show();
        }
    }

    private void findSearchResults(String searchKey){
        // Filters challengers until suggestions have been loaded, then filters suggestions.
        if(!isFriendSuggestions){
            handleSearchWhenFriendsExist(searchKey);
        }else{
            handleSearchWhenFriendsNotExist(searchKey);
        }
        // The score views stay hidden until deleting text in the box resets the list.
        mScoreTv.setVisibility(View.GONE);
        mScoreMsgTv.setVisibility(View.GONE);
    }

    /**
     * Keeps suggestions whose name contains the key, ignoring case; for example the key "an" keeps
     * "Anna" and "Dan" but drops "Bob".
     */
    private void handleSearchWhenFriendsNotExist(String searchKey){
        ArrayList<User> tempList = new ArrayList<>();
        for(int i=0;i<listFriendSuggestions.size();i++){
            User listData = listFriendSuggestions.get(i);
            String userName = listData.getName().toLowerCase();
            if(userName.contains(searchKey.toLowerCase())){
                tempList.add(listData);
            }
        }
        // The empty-view message appears only when nothing matches, while the adapter still
        // receives the empty list.
        if(tempList.size() > 0){
            mErrorMsgTv.setVisibility(View.GONE);
        }else{
            mErrorMsgTv.setVisibility(View.VISIBLE);
        }
        mSearchListAdapter.notifyAbtFrndsSuggestionsData(tempList,false,
                "FRIENDS_REQUEST_RECEIVED_SUGGESTION");
    }

    private void handleSearchWhenFriendsExist(String searchKey){
        ArrayList<SearchFriendsDataModel> tempList = new ArrayList<>();
        // Before the first challengers response there is nothing to filter, so the search leaves
        // the list and messages unchanged.
        if(mSearchFriendsDataList == null){
            return;
        }
        for(int i=0;i<mSearchFriendsDataList.size();i++){
            SearchFriendsDataModel listData =  mSearchFriendsDataList.get(i);
            String userName = listData.getName().toLowerCase();
            if(userName.contains(searchKey.toLowerCase())){
                tempList.add(listData);
            }
        }
        if(tempList.size() > 0){
            mErrorMsgTv.setVisibility(View.GONE);
        }else{
            mErrorMsgTv.setVisibility(View.VISIBLE);
        }
        mSearchListAdapter.notifyAbtRemindFrndsData(tempList,true,"search_data_tag");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if(appData != null){
            if(appData.isSucceeded() && appData.getData() != null){
                switch (tag){
                    case "search_data_tag":
                        handleResponse(appData);
                        break;

                    case "FRIENDS_REQUEST_RECEIVED_SUGGESTION":
                        // The flag is set before parsing, so searches switch to suggestions even
                        // if parsing then fails.
                        isFriendSuggestions = true;
                        parseAll((String)appData.getData());
                        break;
                }
            }else{
                handleErrors(appData);
            }
        }
    }

    private void handleErrors(AppData appData){
        Toast.makeText(getActivity(),appData.getErrorMessage(),Toast.LENGTH_SHORT).show();
    }

    private void handleResponse(AppData appData){
        // Assumes the manager's parser produced a ChallengeSearchModel for this tag; a null list
        // is replaced by an empty one so the fallback to suggestions still runs.
        mChallengeSearchModelData = (ChallengeSearchModel) appData.getData();
        mSearchFriendsDataList = mChallengeSearchModelData.getSearchFriendsDataModelList();
        if(mSearchFriendsDataList == null){
            mSearchFriendsDataList = new ArrayList<>();
        }

        showFrndsSuggestionsOrNot(mSearchFriendsDataList);
    }

    // Falls back to friend suggestions when there are no friends to challenge
    private void showFrndsSuggestionsOrNot(ArrayList<SearchFriendsDataModel> listData){
        if(listData.size() == 0){
            getFriendSuggestions();
        }else{
            mScoreTv.setVisibility(View.VISIBLE);
            mSearchListAdapter.notifyAbtRemindFrndsData(mSearchFriendsDataList,false,"search_data_tag");
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads each object in the "suggestion" array into a User; a missing or mistyped field throws
     * JSONException, which leaves the list holding only the entries read so far and skips the
     * adapter update.
     */
    public void parseAll(String response) {
        try {
            listFriendSuggestions = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            JSONArray friendListSuggestionJSONArray = json.getJSONArray("suggestion");
            for (int i = 0; i < friendListSuggestionJSONArray.length(); i++) {
                JSONObject innerJSONObject = friendListSuggestionJSONArray.getJSONObject(i);
                listFriendSuggestions.add(new User(
                        innerJSONObject.getInt("uid"),
                        innerJSONObject.getString("name"),
                        innerJSONObject.getString("curriculum_name"),
                        innerJSONObject.getString("grade_name"),
                        innerJSONObject.getString("picture"),
                        innerJSONObject.getString("mutual_friends_count"),
                        innerJSONObject.getString("school_name"),
                        Boolean.FALSE
                ));
            }
            handleResponseOfFrndsSuggestions(listFriendSuggestions);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the score header for a suggestions heading before showing the list.
     */
    private void handleResponseOfFrndsSuggestions(ArrayList<User> listData){
        mScoreTv.setVisibility(View.GONE);
        mScoreMsgTv.setText("People you may know");
        mSearchListAdapter.notifyAbtFrndsSuggestionsData(listData,false, "FRIENDS_REQUEST_RECEIVED_SUGGESTION");
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        mProgressBar.setVisibility(View.GONE);
    }

    public void getFriendSuggestions(){
        // With no connection it shows a toast and hides the spinner instead of requesting; the
        // user id string must parse as an int.
        if(NetworkUtils.isConnected(getActivity())){
            new FriendsManager(new FriendsParser(), this)
                    .getFriendsRequestReceivedSuggestions("FRIENDS_REQUEST_RECEIVED_SUGGESTION",
                            Integer.parseInt(ProfileUtils.getUserId()));
        }else{
            Toast.makeText(getActivity(), "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives the adapter's updated lists after a reminder or friend request and flags the
     * matching cache as stale.
     */
    private ChallengeSearchDialogFragment.UpdateListData updateListData = new ChallengeSearchDialogFragment.UpdateListData() {
        @Override
        public void updateList(ArrayList<SearchFriendsDataModel> array) {
            hasRemindReqSent = true;
            mSearchFriendsDataList = array;
        }

        @Override
        public void updateSuggestedFrndsList(ArrayList<User> array) {
            hasAddFriendReqSent = true;
            listFriendSuggestions = array;
        }
    };

    /**
     * Callback contract between this fragment and ChallengeSearchListAdapter for lists changed by
     * actions on a row.
     */
    public interface UpdateListData {
        void updateList(ArrayList<SearchFriendsDataModel> array);
        void updateSuggestedFrndsList(ArrayList<User> array);
    }

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // count == 0 means this change inserted nothing, so any deletion resets the list, not
            // only clearing it; for example a backspace on "abc" (start 2, before 1, count 0)
            // restores the full list.
            if (count == 0) {
                mErrorMsgTv.setVisibility(View.GONE);
                mScoreMsgTv.setVisibility(View.VISIBLE);
                if(!isFriendSuggestions){
                    handleOnTextChangeWhenFriends();
                }else{
                    handleOnTextChangeWhenNoFriends();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Refetches suggestions if a friend request was sent, otherwise redisplays the cached
     * suggestions.
     */
    private void handleOnTextChangeWhenNoFriends(){
        if(hasAddFriendReqSent){
            mProgressBar.setVisibility(View.VISIBLE);
            getFriendSuggestions();
        }else{
            mSearchListAdapter.notifyAbtFrndsSuggestionsData(listFriendSuggestions,false,
                    "FRIENDS_REQUEST_RECEIVED_SUGGESTION");
        }
    }

    /**
     * Refetches challengers if a reminder was sent, otherwise redisplays the cached list
     * unfiltered.
     */
    private void handleOnTextChangeWhenFriends(){
        mScoreTv.setVisibility(View.VISIBLE);
        if(hasRemindReqSent){
            mProgressBar.setVisibility(View.VISIBLE);
            fetchDataFromNw();
        }else{
            mSearchListAdapter.notifyAbtRemindFrndsData(mSearchFriendsDataList,false,"search_data_tag");
        }
    }
}
