/*
 * Shows one discussion thread, which is a question card above a list of its replies, and lets the
 * signed-in user post a reply or report one. onCreate reads the thread id from the intent, and
 * loadCommentList sends a tagged request through AskAnswerManager. onAPIResponse then branches on
 * that tag. A list response fills the question card and builds a new CommentsAdapter. A posted
 * reply sends a broadcast and reloads the whole list. userDataHashMap maps user ids to author
 * details and is shared by the card and every row. Each list load replaces it.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkCommentListData;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkQuestionData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Network results arrive through the OnAPIResponseListener callbacks. Each request passes a string
 * tag, and those callbacks compare it to decide which branch runs.
 */
public class AllCommentsActivity extends BaseActivity implements OnAPIResponseListener {

    private TextView toolbarTv;
    private CircleImageView ivMyImage;
    private LinearLayout llYourComment, llQues;
    public EditText editTextComment;
    private ImageView ivPostComment;
    private ProgressBar progressBarComments;
    /**
     * Comes from the "commentId" extra and is both the key for the list request and the target of
     * posted replies; -1 means the extra was absent.
     */
    private int commentId;
    private SchoolTalkQuestionData questionData;
    private ImageLoader imageLoader = QuavodorApplication.getInstance()
            .getImageLoader();
    private CommentsAdapter lvAdapter;
    private FloatingActionButton fabRefresh;
    /**
     * Filled only by onNewIntent, from the last path segment of the "postIdAndObjectId" extra.
     */
    private String postId;
    private RecyclerView lvComments;
    private LinearLayoutManager layoutManager;
    private ImageButton ib_close;
    private int position = -1;
    /**
     * Lookups in the card and the rows only find users sent in the latest list response, because
     * handleFeedPostCommentList swaps in the response's map.
     */
    private HashMap<Integer, UserData> userDataHashMap = new HashMap<>();

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed_comment_list"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_talk_comments);

        fabRefresh = (FloatingActionButton) findViewById(R.id.fabRefresh);

        toolbarTv = (TextView) findViewById(R.id.toolbarTv);

        editTextComment = (EditText) findViewById(R.id.editTextComment);
        ivPostComment = (ImageView) findViewById(R.id.imgPostComment);
        lvComments = (RecyclerView) findViewById(R.id.lvComments);
        lvComments.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        lvComments.setLayoutManager(layoutManager);
        lvComments.setVisibility(View.VISIBLE);

        progressBarComments = (ProgressBar) findViewById(R.id.progressBarComments);
        ivMyImage = (CircleImageView) findViewById(R.id.ivMyImage);
        llYourComment = (LinearLayout) findViewById(R.id.llYourComment);
        llQues = (LinearLayout) findViewById(R.id.llQues);
        llQues.setVisibility(View.GONE);
        llYourComment.setVisibility(View.VISIBLE);

        ivMyImage.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());

        setupToolbar();

        // Passing the field's current value as the default keeps -1 when the extra is missing.
        position = getIntent().getIntExtra("position", position);
        commentId = getIntent().getIntExtra("commentId", -1);

        // Without a thread id no request is sent, so the question card stays hidden and the list
        // stays empty.
        if (commentId != -1) {
            loadCommentList();
        }

        // The caller asks for the keyboard by passing "keyBoardOpen"; otherwise it is kept closed
        // when the screen opens.
        if (getIntent().getBooleanExtra("keyBoardOpen", false)) {
            editTextComment.requestFocus();
        }
        else {
            Utils.hideKeyboardOnLoadingScreen(this);
        }

        ivPostComment.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 postComment();
                                             }
                                         }
        );

        setOnEditorListener();


        ib_close = (ImageButton)findViewById(R.id.ib_close);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old adapter is dropped before reloading; the list response always builds a
                // fresh one rather than appending to it.
                lvAdapter = null;
                loadCommentList();
            }
        });

    }

    /**
     * Offline, this returns without a message or a spinner. Online, the spinner shown here is
     * hidden by whichever callback answers: success, server error or parse error.
     */
    private void loadCommentList() {
        if (Utils.isInternetConnected(this)) {
            new AskAnswerManager(new AskAnswerParser(), this).getAllThreadComments("GET_SCHOOL_TALK_COMMENT_LIST", commentId, 0);
            toggleCommentLoader(true);
        }
    }

    private void toggleCommentLoader(boolean show) {
        if (show)
            progressBarComments.setVisibility(View.VISIBLE);
        else
            progressBarComments.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Example: an extra of "posts/77/123" gives a postId of "123". If the value has no slash,
        // lastIndexOf returns -1 and the whole string is kept.
        if ((getIntent() != null) && (intent.getExtras() != null) &&
                (intent.getExtras().getString("postIdAndObjectId") != null)) {
            String postIdAndObjectId = intent.getExtras().getString("postIdAndObjectId");
            MLog.d("postIdAndObjectId", "postIdAndObjectId");
            postId = postIdAndObjectId.substring(postIdAndObjectId.lastIndexOf("/") + 1);

        }
    }

    private void setOnEditorListener() {

        // The send icon starts disabled, and the watcher below enables it as soon as the box holds
        // at least one character, then disables it again when the box is emptied.
        ivPostComment.setEnabled(false);

        editTextComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() >= 1) {
                    ivPostComment.setEnabled(true);
                } else {
                    ivPostComment.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void postComment() {

        // The request is sent only when the validator accepts the box's text as not blank.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(editTextComment, "please enter comment")) {
            if (Utils.isInternetConnected(this)) {
                // The reply carries the thread id, the typed text and the signed-in user's id,
                // under the tag that onAPIResponse uses to trigger a reload.
                new AskAnswerManager(new AskAnswerParser(), this).postCommentReply("POST_COMMENT_REPLY", commentId, editTextComment.getText().toString(), QuavodorApplication.getInstance().getNewProfileData().getUserId());
                Utils.hideKeyboardOnLeavingScreen(this, editTextComment);
                // The box is cleared as soon as the request is queued, not when the server
                // answers.
                editTextComment.getText().clear();
            } else {
                showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        }
    }

    @Override
    public void onAPIResponse(AppData responseData, String requestTag) {
        hideProgressDialog();
        // A null response also goes to the else branch, so handleCommonErrors may receive null.
        if (responseData != null && responseData.isSucceeded()) {
            if (requestTag.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {
                handleFeedPostCommentList(responseData);
                toggleCommentLoader(false);
            } else if (requestTag.equals("POST_COMMENT_REPLY")) {
                // Other screens listening for the card-actions broadcast are told that a reply was
                // added. The thread is then reloaded so the new reply comes back in the server's
                // data.
                Intent intent = new Intent();
                intent.setAction("com.quavodor.school.CARD_ACTIONS");
                sendBroadcast(intent);

                lvAdapter = null;
                loadCommentList();
            } else if (requestTag.equals("MARK_POST_OFFENSIVE")) {
            }

        } else {
            handleCommonErrors(responseData);
            toggleCommentLoader(false);

        }
    }

    /**
     * Reads questionData and userDataHashMap, so both must already hold the current response;
     * handleFeedPostCommentList sets them before calling here.
     */
    private void handleQuestionData() {

        llQues.setVisibility(View.VISIBLE);

        EllipsizingTextView contentView = (EllipsizingTextView) findViewById(R.id.content);
        TextView postedByView = (TextView) findViewById(R.id.tvPostedQuesUser);
        TextView dateView = (TextView) findViewById(R.id.tvPostedQuesdate);
        TextView schoolNameView = (TextView) findViewById(R.id.tvPostedQuesUserschoolname);
        CircleImageView profileImageView = (CircleImageView) findViewById(R.id.ivPostedQues);
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.rlBottomLayout);

        CardView cardView = (CardView) findViewById(R.id.cv);

        // The card gets small fixed margins, and its bottom action bar is hidden because the
        // question is only displayed here.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 10, 10, 10);
        cardView.setLayoutParams(param);
        bottomLayout.setVisibility(View.GONE);

        // The line limit is lifted so the full question text shows rather than a shortened
        // preview.
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setText(Html.fromHtml(questionData.getHtml()));

        // The question's author must be in the map from the same response; the calls on userdata
        // below assume it was found.
        final UserData userdata = userDataHashMap.get(questionData.getUserId());
        postedByView.setText(Html.fromHtml("Posted by <b>" + userdata.getFullName() + "</b>"));
        dateView.setText(questionData.getLastAskedTimeInWords());
        // User type 6 shows the fixed expert label in place of a school. For other types, an empty
        // school name hides the field.
        if (userdata.getUserType() == 6) {
            schoolNameView.setText("Quavodor Expert");
        } else {
            if (userdata.getSchoolName().length() == 0) {
                schoolNameView.setVisibility(View.GONE);
            } else {
                schoolNameView.setText(userdata.getSchoolName());
            }
        }

        if (userdata != null) {
            if (userdata.getProfileImageLink() != null)
                profileImageView.setImageUrl(userdata.getProfileImageLink(), imageLoader);
        }

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userdata != null)
                    ProfileUtils.goToOtherUsersProfile(AllCommentsActivity.this, userdata.getUserId());
            }

        });
    }

    /**
     * Only the first question in the response is used. Its answer list is handed to the adapter
     * without a copy, so anything the adapter appends also lands in questionData's list.
     */
    private void handleFeedPostCommentList(AppData data) {

        SchoolTalkCommentListData schoolTalkCommentListData = (SchoolTalkCommentListData) data.getData();
        questionData = schoolTalkCommentListData.getQuestionList().get(0);
        userDataHashMap = schoolTalkCommentListData.getUserData();

        //display question data
        handleQuestionData();
        lvAdapter = new CommentsAdapter(this, schoolTalkCommentListData.getQuestionList().get(0).getAnswerList());
        lvComments.setAdapter(lvAdapter);

    }

    /**
     * Builds a local reply from the text still in the box, the signed-in user's id and the label
     * "Just now", and registers a minimal author entry under that id so rows can look it up. It
     * then raises the answer count and appends the reply. It reads editTextComment, so the box
     * must still hold the text when this runs.
     */
    private void handleCreateCommentResponse(AppData data) {

        String commentText = editTextComment.getText().toString();
        editTextComment.getText().clear();
        SchoolTalkQuestionData commentData = new SchoolTalkQuestionData();
        final UserData userData = new UserData();
        userData.setFullName(QuavodorApplication.getInstance().getNewProfileData().getFirstName());
        userData.setProfileImageLink(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal());

        userDataHashMap.put(QuavodorApplication.getInstance().getNewProfileData().getUserId(), userData);

        commentData.setUserId(QuavodorApplication.getInstance().getNewProfileData().getUserId());
        commentData.setHtml(commentText);
        commentData.setLastAskedTimeInWords("Just now");
        // Example: a question showing 4 answers is set to 5 once this reply is added.
        int length = questionData.getNoOfAnswers() + 1;

        questionData.getAnswerList().add(commentData);

        questionData.setNoOfAnswers(length);

        //directly add new comment to list view rather than refreshing list view
        lvAdapter.addComment(commentData);
    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Both the dialog and the list spinner are hidden, so the screen never stays busy after a
        // server error.
        hideProgressDialog();
        showLongToast(errorMessage);
        toggleCommentLoader(false);

    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // Parse failures show the exception message as a short toast and hide the same indicators
        // as the server-error path.
        showShortToast(e.getMessage());
        hideProgressDialog();
        toggleCommentLoader(false);
    }


    @Override
    public void setupToolbar() {
    }

    /**
     * Returns an empty string for null, for empty text, or for "0" after trimming; any other value
     * comes back unchanged. Example: " 0 " gives "", and "12" gives "12".
     */
    private String getNoOfAnswersFormatted(String noOfAnswers) {
        if (TextUtils.isEmpty(noOfAnswers) || noOfAnswers.trim().equals("0")) {
            return "";
        }
        return noOfAnswers;

    }


    /**
     * Holds the exact list it was built with rather than a copy. Author names, schools and photos
     * come from the activity's userDataHashMap, looked up at bind time.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context; private List<SchoolTalkQuestionData> comments;


        /**
         * Caches every child view of one row so that binding does not repeat findViewById; the
         * comment count and the comment icon are found only so they can be hidden.
         */
        private class SchoolTalkViewHolder extends RecyclerView.ViewHolder {
            public TextView comment_count; public ImageView ivComment; public ImageView ivFlag; public EllipsizingTextView content; public TextView tvPostedQuesUser; public TextView tvPostedQuesdate; public TextView tvPostedQuesUserschoolname; public CircleImageView ivPostedQues; public RelativeLayout rlCardview;
            public CardView cv;
            public SchoolTalkViewHolder(View layout) {
                super(layout);
                comment_count = (TextView) layout.findViewById(R.id.tv_comment_feed);
                ivComment = (ImageView) layout.findViewById(R.id.ivComment);
                ivFlag = (ImageView) layout.findViewById(R.id.ivFlag);
                content = (EllipsizingTextView) layout.findViewById(R.id.content);
                tvPostedQuesUser = (TextView) layout.findViewById(R.id.tvPostedQuesUser);
                tvPostedQuesdate = (TextView) layout.findViewById(R.id.tvPostedQuesdate);
                tvPostedQuesUserschoolname = (TextView) layout.findViewById(R.id.tvPostedQuesUserschoolname);
                ivPostedQues = (CircleImageView) layout.findViewById(R.id.ivPostedQues);
                rlCardview = (RelativeLayout) layout.findViewById(R.id.rlCardview);
                cv = (CardView) layout.findViewById(R.id.cv);
            }
        }


        private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();


        public CommentsAdapter(Context cxt, List<SchoolTalkQuestionData> comments) {
            this.context = cxt;
            this.comments = comments;
        }


        public List<SchoolTalkQuestionData> getQuestionDataList() {
            return comments;
        }


        /**
         * Appends to the shared backing list and redraws every row.
         */
        public void addAllComments(List<SchoolTalkQuestionData> comments) {
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        public void addComment(SchoolTalkQuestionData comment) {
            this.comments.add(comment);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.school_talk_listview, parent, false);

            return new SchoolTalkViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            final SchoolTalkViewHolder holder = (SchoolTalkViewHolder) viewHolder;
            // The click listener below captures position as it was at bind time, so the dialog
            // receives the index the row had when it was last bound.
            final SchoolTalkQuestionData commentData = comments.get(position);

            holder.content.setText(Html.fromHtml(commentData.getHtml()));
            // Each reply's author must be in the map; the name, type and school reads below assume
            // the lookup succeeded.
            final UserData userdata = userDataHashMap.get(commentData.getUserId());
            String txt = "Commented by <b>" + userdata.getFullName() + "</b>";
            holder.tvPostedQuesUser.setText(Html.fromHtml(txt));
            holder.tvPostedQuesdate.setText(commentData.getLastAskedTimeInWords());
            holder.comment_count.setVisibility(View.GONE);
            holder.ivComment.setVisibility(View.GONE);

            holder.ivFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The report dialog opens only while getNoOfInAppAttempt() is empty. After a
                    // report, that value holds the reporter's user id, so a second tap does
                    // nothing.
                    if (commentData.getNoOfInAppAttempt().equals("")) {
                        showReportPostActionDialog(commentData, position);
                    }
                }
            });

            // Visibility is reset on every bind because a recycled row may have been hidden for an
            // earlier reply with no school name.
            holder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
            if (userdata.getUserType() == 6) {
                holder.tvPostedQuesUserschoolname.setText("Quavodor Expert");
            } else {
                if (userdata.getSchoolName().length() == 0) {
                    holder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
                } else {
                    holder.tvPostedQuesUserschoolname.setText(userdata.getSchoolName());
                }

            }

            // Each row's card gets only a top margin of 10, which spaces the replies apart.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 10, 0, 0);
            holder.cv.setLayoutParams(param);

            // The same empty test as the click handler picks the icon: a plain flag while
            // unreported, a red flag once reported.
            if (commentData.getNoOfInAppAttempt().equals("")) {
                holder.ivFlag.setImageResource(R.drawable.flag);
            } else {
                holder.ivFlag.setImageResource(R.drawable.red_flag);
            }

            if (userdata != null) {
                if (userdata.getProfileImageLink() != null)
                    holder.ivPostedQues.setImageUrl(userdata.getProfileImageLink(), imageLoader);
            }

            holder.ivPostedQues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userdata != null) {
                        ProfileUtils.goToOtherUsersProfile(context, userdata.getUserId());

                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row's index, so it changes whenever items shift position.
            return position;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is closed whenever the screen loses focus, including when it is finishing.
        Utils.hideKeyboardOnLeavingScreen(this, editTextComment);

    }

    /**
     * The dialog is built from its layout each time it opens. Nothing is sent unless one of the
     * first three options in the radio group is chosen.
     */
    public void showReportPostActionDialog(final SchoolTalkQuestionData commentData, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.mark_post_offensive, null);
        dialog.setContentView(dialogView);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);

        // The dialog starts with no option chosen, so the user must pick a reason before
        // submitting.
        radioGroup.clearCheck();

        Button cancel_Btn = (Button) dialogView.findViewById(R.id.cancel_Btn);
        cancel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        Button submit_Btn = (Button) dialogView.findViewById(R.id.submit_Btn);
        submit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen, getCheckedRadioButtonId gives -1, findViewById finds no
                // view, and indexOfChild returns -1. No case matches, so the code stays "0".
                // Example: choosing the second option gives index 1 and code "2".
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                int idx = radioGroup.indexOfChild(radioButton);

                // map the selected option to its reason code; "0" means nothing selected
                String reasonCode = "0";

                switch (idx) {
                    case 0:
                        reasonCode = "1";
                        break;
                    case 1:
                        reasonCode = "2";
                        break;
                    case 2:
                        reasonCode = "3";
                        break;
                }


                if (reasonCode.equals("0")) {
                    showShortToast("Please select a reason.");
                } else {
                    // The row is marked as reported and redrawn before the request goes out, so
                    // the red flag appears at once. The MARK_POST_OFFENSIVE response branch adds
                    // nothing further.
                    commentData.setNoOfInAppAttempt("" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    lvComments.getAdapter().notifyDataSetChanged();
                    new AskAnswerManager(new AskAnswerParser(), AllCommentsActivity.this).postMarkOffensive("MARK_POST_OFFENSIVE", reasonCode, "", commentData.getId(), QuavodorApplication.getInstance().getNewProfileData().getUserId(), "0");
                    dialog.dismiss();
                }
            }
        });


        dialog.show();
    }

}
