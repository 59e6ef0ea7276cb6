/*
 * Feeds a RecyclerView with three kinds of cards drawn from one list: a post prompt, question
 * cards, and a progress card for null entries. Question cards look up their author in a user map
 * taken from the comment list data at construction, and they pass taps back to the owner through
 * ItemClickEvents. When the list sits in a BottomTabParentActivity with a linear layout, a scroll
 * listener asks OnLoadMoreListener for more items as the end nears. The loading flag then blocks
 * repeat requests until the owner calls setLoaded after appending the new items.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkCommentListData;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkQuestionData;
import com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.feed.controller.FeedActivity;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.HashMap;
import java.util.List;

public class SchoolTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type codes; POST_YOUR_QUESTION_CARD_VIEW is also the card type value that marks the
     * post-prompt entry in the question data.
     */
    public static final int QUESTION_CARD_VIEW = 2;
    public static final int POST_YOUR_QUESTION_CARD_VIEW = 1;
    /**
     * Returned for null list entries, which are shown as a progress spinner.
     */
    private final int LOAD_MORE_CARD_VIEW = -1;
    private Context context;
    SchoolTalkCommentListData commentListData;
    private List<SchoolTalkQuestionData> questionDataList;
    /**
     * Author lookup by user id; the constructor replaces this empty map with the one held by the
     * comment list data.
     */
    private HashMap<Integer, UserData> userDataHashMap = new HashMap<Integer, UserData>();
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Written by the scroll listener on each scroll and read only there.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True while a load-more request is in flight; the scroll listener sets it and only setLoaded
     * clears it.
     */
    private boolean loading = false;
    private ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    /**
     * Receives card taps; it must be set through setItemClickEvents before any question card is
     * tapped.
     */
    ItemClickEvents itemClickEvents;



    public SchoolTalkCommentListData getCommentListData() {
        return commentListData;
    }

    public void setCommentListData(SchoolTalkCommentListData commentListData) {
        this.commentListData = commentListData;
    }

    public List<SchoolTalkQuestionData> getQuestionDataList() {
        return questionDataList;
    }

    public void setQuestionDataList(List<SchoolTalkQuestionData> questionDataList) {
        this.questionDataList = questionDataList;
    }


    /**
     * The data argument must be non-null, because its user map is read at once.
     */
    public SchoolTalkAdapter(Context context, SchoolTalkCommentListData data, List<SchoolTalkQuestionData> schooltalkQuestionDataList, RecyclerView recyclerView){
        this.questionDataList = schooltalkQuestionDataList;
        this.context = context;
        this.commentListData=data;
        this.userDataHashMap = commentListData.getUserData();
        // The load-more listener is attached only for a LinearLayoutManager inside a
        // BottomTabParentActivity; in any other setup no paging is ever triggered.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            if (context instanceof BottomTabParentActivity) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // Fires when the last visible index comes within 15 of the item count. For
                        // example, with 40 items and the last visible item at 25, 40 <= 40
                        // triggers a request, and later scrolls skip it while loading stays true.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + 15)) {
                            MLog.e("totalItemcount---lastVisibleItem",
                                    totalItemCount + "----"
                                            + lastVisibleItem);
                            // The flag is set even when no listener is registered, so paging stays
                            // blocked until setLoaded.
                            loading = true;
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Any type other than the two card codes, including LOAD_MORE_CARD_VIEW, gets the progress
        // layout.
        if(viewType==QUESTION_CARD_VIEW){
            v = LayoutInflater.from(context).inflate(R.layout.school_talk_listview, parent, false);
            vh = new SchoolTalkViewHolder(v);
        } else if (viewType == POST_YOUR_QUESTION_CARD_VIEW) {
            v = LayoutInflater.from(context).inflate(R.layout.post_status_card, parent, false);
            vh = new PostStatusViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new FeedActivity.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        // Null placeholder entries are counted too, so the progress card takes up a real position.
        return questionDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder shown while more items load; any non-null entry whose
        // card type is not 1 is drawn as a question.
        if(questionDataList.get(position) != null){
            if(questionDataList.get(position).getCardType()== POST_YOUR_QUESTION_CARD_VIEW)
                return POST_YOUR_QUESTION_CARD_VIEW;
            else
                return QUESTION_CARD_VIEW;
        }
        else {
            return LOAD_MORE_CARD_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch by holder class follows the choice already made in onCreateViewHolder.
        if(holder instanceof SchoolTalkViewHolder){
            onBindPostCardViewHolder(holder, position);
        } else if (holder instanceof  PostStatusViewHolder){
            onBindPostStatusViewHolder(holder, position);
        }else {
            FeedActivity.ProgressViewHolder progressViewHolder = (FeedActivity.ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
            // Tints the spinner with the primary colour each time it is bound.
            progressViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    private void onBindPostStatusViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PostStatusViewHolder posStatusViewHolder = (PostStatusViewHolder) holder;
        // This card never shows the attachments row.
        posStatusViewHolder.llattachment.setVisibility(View.GONE);
        String imgUri = null;
        // The avatar is set only when profile data exists and has a non-empty original image URL.
        if(QuavodorApplication.getInstance().getNewProfileData() != null){
            imgUri = QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal();
        }
        if(!TextUtils.isEmpty(imgUri)){
            posStatusViewHolder.UserImage.setImageUrl(imgUri,
                    QuavodorApplication.getInstance().getImageLoader());
        }

        posStatusViewHolder.tvPostStatus.setHint("Post something cool...");
        posStatusViewHolder.tvPostStatus.setHintTextColor(context.getResources().getColor(R.color.edit_text_hint_color));
        posStatusViewHolder.header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the posting screen with a flag marking the post as a school-talk post.
                Intent intent = new Intent(context,PostToSchool.class);
                intent.putExtra("isSchoolTalk",true);
                context.startActivity(intent);
            }
        });
    }

    private void onBindPostCardViewHolder(RecyclerView.ViewHolder holder, final int position){
        SchoolTalkViewHolder viewHolder = (SchoolTalkViewHolder) holder;
        //Set question description
        final SchoolTalkQuestionData questionData = questionDataList.get(position);
        // The question body is stored as HTML and rendered with its markup.
        viewHolder.content.setText(Html.fromHtml(questionData.getHtml()));
        // The author is looked up by the question's user id in the map from the constructor.
        final UserData userdata = userDataHashMap.get(questionData.getUserId());
        String Posted_by = "Posted by <b>" + userdata.getFullName() + "</b>";
        //posted by user
        viewHolder.tvPostedQuesUser.setText(Html.fromHtml(Posted_by));
        //date
        viewHolder.tvPostedQuesdate.setText(questionData.getLastAskedTimeInWords());
        //comment count
        viewHolder.comment_count.setText("" + questionData.getNoOfAnswers());
        //userdata school name
        if (userdata.getUserType() == 6) {
            viewHolder.tvPostedQuesUserschoolname.setText("Quavodor Expert");
            viewHolder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
        } else if (userdata.getSchoolName().length() == 0) {
            viewHolder.tvPostedQuesUserschoolname.setVisibility(View.GONE);
        } else {
            viewHolder.tvPostedQuesUserschoolname.setText(userdata.getSchoolName());
            viewHolder.tvPostedQuesUserschoolname.setVisibility(View.VISIBLE);
        }
        // An empty in-app attempt value shows the plain flag; any other value shows the red flag.
        if (questionData.getNoOfInAppAttempt().equals("")) {
            viewHolder.ivFlag.setImageResource(R.drawable.flag);

        } else {
            viewHolder.ivFlag.setImageResource(R.drawable.red_flag);
        }
        //user image
        if (userdata != null && userdata.getProfileImageLink() != null) {
            viewHolder.ivPostedQues.setImageUrl(userdata.getProfileImageLink(), imageLoader);
        } else {
            viewHolder.ivPostedQues.setImageUrl(null, imageLoader);
        }

        // A tap on the avatar opens that author's profile.
        viewHolder.ivPostedQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userdata != null) {
                    ProfileUtils.goToOtherUsersProfile(context, userdata.getUserId());
                }
            }
        });
        // The card body, the count text and the comment icon all open the comment screen with the
        // question and the position it had when bound.
        viewHolder.rlCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        viewHolder.comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        viewHolder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickEvents.openCommentActivity(questionData, position);
            }
        });
        // A tap on the flag reports the question to the owner to be marked offensive.
        viewHolder.ivFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickEvents.onMarkOffensive(questionData, position);

            }
        });


    }



    /**
     * Holds a question card's views, looked up once for each inflated view.
     */
    private class SchoolTalkViewHolder extends RecyclerView.ViewHolder{
        public TextView tvPostedQuesUserschoolname;
        public TextView comment_count;
        public ImageView ivComment;
        public ImageView ivFlag;
        public EllipsizingTextView content;
        public TextView tvPostedQuesUser;
        public TextView tvPostedQuesdate;
        public CircleImageView ivPostedQues;
        public RelativeLayout rlCardview;

        public SchoolTalkViewHolder(View v) {
            super(v);
            tvPostedQuesUserschoolname = (TextView) v.findViewById(R.id.tvPostedQuesUserschoolname);
            comment_count = (TextView) v.findViewById(R.id.tv_comment_feed);
            ivComment = (ImageView) v.findViewById(R.id.ivComment);
            ivFlag = (ImageView) v.findViewById(R.id.ivFlag);
            content = (EllipsizingTextView) v.findViewById(R.id.content);
            tvPostedQuesUser = (TextView) v.findViewById(R.id.tvPostedQuesUser);
            tvPostedQuesdate = (TextView) v.findViewById(R.id.tvPostedQuesdate);
            ivPostedQues = (CircleImageView) v.findViewById(R.id.ivPostedQues);
            rlCardview = (RelativeLayout) v.findViewById(R.id.rlCardview);
        }
    }

    /**
     * Holds the views of the post-prompt card.
     */
    private class PostStatusViewHolder extends RecyclerView.ViewHolder{
        CircleImageView UserImage;
        TextView tvPostStatus;
        RelativeLayout header1;
        LinearLayout llattachment;

        public PostStatusViewHolder(View v){
            super(v);
            UserImage = (CircleImageView) v.findViewById(R.id.UserImage);
            tvPostStatus = (TextView) v.findViewById(R.id.tvPostStatus);
            header1 = (RelativeLayout) v.findViewById(R.id.header1);
            llattachment = (LinearLayout) v.findViewById(R.id.llattachment);

        }
    }

    /**
     * The owner must call this once a load-more request is done, or scrolling never asks for more
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    public interface DynamicHeight {
        void HeightChange(int message_size, int remenderSize);
    }
    /**
     * The owner implements these callbacks; each one gets the tapped question and its adapter
     * position.
     */
    public  interface ItemClickEvents{
        void openCommentActivity(SchoolTalkQuestionData schoolTalkQuestionData, int position);
        void onMarkOffensive(SchoolTalkQuestionData schoolTalkQuestionData, int position);
    }
    public void setItemClickEvents(ItemClickEvents itemClickEvents){
        this.itemClickEvents = itemClickEvents;
    }
}
