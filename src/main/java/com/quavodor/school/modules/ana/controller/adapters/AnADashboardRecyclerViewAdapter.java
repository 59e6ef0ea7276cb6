/*
 * Backs a dashboard list with three kinds of rows, chosen per position: a null entry shows a
 * loading spinner, an entry whose card type is the Integer 13 shows a header with its own
 * horizontal list of live classes, and every other entry shows a question card. The constructor
 * attaches a scroll listener that asks the OnLoadMoreListener for more data when the user nears
 * the end of the list. It then stays quiet until the owner calls setLoaded. Names and avatars on
 * question cards come from the user map filled by setAnAInitData. Clicks open other screens
 * through the hosting BaseActivity, or hand a prepared Intent to AddAnswerClickListener.
 */
package com.quavodor.school.modules.ana.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.application.widgets.FeedImageView;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.school.modules.ana.controller.activities.AnaQuestionDetailActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.live_class.freemium.controller.activities.AllFreemimumLiveclassActivity;
import com.quavodor.school.modules.live_class.freemium.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.school.modules.live_class.freemium.model.data.FreemiumLiveClassData;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;
import com.quavodor.school.modules.live_class.freemium.model.manager.LiveClassManager;
import com.quavodor.school.modules.user.controller.OtherUserProfilePageActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.widget.ColorGenerator;
import com.quavodor.school.widget.TextDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view type from getItemViewType is VIEW_PROGRESS_BAR, VIEW_QUES_ITEM or the literal 13, and
 * onCreateViewHolder and onBindViewHolder switch on the same three values.
 */
public class AnADashboardRecyclerViewAdapter extends RecyclerView.Adapter {
    private final int VIEW_QUES_ITEM = 1;
    private final int VIEW_PROGRESS_BAR = 0;
    /**
     * The constructor stores the caller's list itself, not a copy, so entries the owner adds or
     * removes, and the header that setTopHeaderData inserts, are shared both ways. Null entries
     * stand for the loading row.
     */
    private List<AskandAnswerExpertQuestionList> questionsList;
    /**
     * Set to true when a load-more request fires or setIsLoading is called. Only setLoaded clears
     * it, and until then scrolling triggers no further requests.
     */
    private boolean loading;
    private AddAnswerClickListener addAnswerClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity activity;
    /**
     * The distance from the end, in items, at which a load is requested. With 20 items, reaching
     * last visible position 15 triggers it, because 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Maps user id to user data and is filled only by setAnAInitData. showUserDetail falls back to
     * a default name and an initial tile for ids not found here.
     */
    private Map<String, AskandAnswerUserData> userDataMap = new HashMap<>();
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Configured once in the constructor to draw 36dp bold squares, then reused for every letter
     * tile.
     */
    private TextDrawable.IShapeBuilder builder;

    public AnADashboardRecyclerViewAdapter(Activity activity, List<AskandAnswerExpertQuestionList> questionList, RecyclerView recyclerView, AddAnswerClickListener addAnswerClickListener) {
        this.questionsList = questionList;
        this.addAnswerClickListener = addAnswerClickListener;
        this.activity = activity;
        // Built here because Utils.convertDpToPixel needs the activity.
        builder = TextDrawable.builder().beginConfig()
                .width(Utils.convertDpToPixel(36f, activity))
                .height(Utils.convertDpToPixel(36f, activity))
                .bold()
                .endConfig();
        // Load-more paging is wired up only for a LinearLayoutManager. With any other layout
        // manager no scroll listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both counts are re-read on every scroll event, so the check uses the current
                    // size of the list, including any spinner row.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so paging stays
                        // blocked until setLoaded is called either way.
                        loading = true;
                    }
                }
            });
        }
    }

    private AskandAnswerExpertQuestionList getItem(int position) {
        return questionsList.get(position);
    }

    /**
     * Any card type that is not an Integer, or an Integer other than 13, falls back to a question
     * row. Only a null entry gives the progress row.
     */
    @Override
    public int getItemViewType(int position) {
        if (questionsList.get(position) == null){
            return VIEW_PROGRESS_BAR;
        }else {
            Object cardType = questionsList.get(position).getCardType();
            if(cardType != null && cardType instanceof Integer){
                int cardTypeInteger = (int) cardType;
                switch (cardTypeInteger){
                    case 13:
                        return 13;
                    default:
                        return VIEW_QUES_ITEM;
                }
            }else{
                return VIEW_QUES_ITEM;
            }
        }
    }

    /**
     * Only the three types that getItemViewType returns are handled. The header row is inflated
     * with the activity as its context.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType){
            case VIEW_QUES_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_dashboard_ana_question_list_item, parent, false);
                viewHolder = new QuestionItemViewHolder(view);
                break;
            case VIEW_PROGRESS_BAR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
                viewHolder = new ProgressViewHolder(view);
                break;
            case 13:
                view = LayoutInflater.from(activity).inflate(R.layout.view_dashboard_top_header_live_class_freemium, parent, false);
                viewHolder = new TopHeaderFreemiumLiveClassViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionItemViewHolder) {
            QuestionItemViewHolder qHolder = (QuestionItemViewHolder) holder;
            Resources resources = activity.getResources();

            // The dimension comes back in pixels and is divided by the screen density to get its
            // dp value. For example, 384px at density 2.0 gives 192. That value goes to
            // Utils.convertDpToPixel, and the result caps the height of the question image.
            float px_logo_width = resources.getDimension(R.dimen.mn_192dp);
            float dp_logo_width = px_logo_width / resources.getDisplayMetrics().density;

            float max_height = Utils.convertDpToPixel(dp_logo_width, activity);
            qHolder.questionImage.applyCustomMaxHeight((int) max_height);

            // The entry is not null here, because null entries are bound as progress rows. All
            // three helpers read the same question data.
            final AskandAnswerExpertQuestionData question = getItem(position).getQuestion();
            showUserDetail(qHolder, question);
            showQuestion(qHolder, question);
            showQuestionMeta(qHolder, question, position);
        }else if(holder instanceof TopHeaderFreemiumLiveClassViewHolder){
            setDashboardTopHeaderLiveClassFreemiumData(holder, position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holders are reused, so each branch sets the texts, the visibility and the click target for
     * the button every time. Otherwise a recycled card would keep the previous question's state.
     */
    private void showQuestionMeta(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData question, final int position) {
        String metaData;
        // The comment count is parsed as an int with 0 as the default. For example, "1" gives "1
        // Answer", "4" gives "4 Answers", and 0 or less gives CommonConstants.NO_ANSWERS.
        int noOfAnswers = Utils.parseInt(question.getNoOfComments(), 0);

        if (noOfAnswers > 0) {
            if (noOfAnswers == 1) {
                metaData = noOfAnswers + " Answer";
            } else {
                metaData = noOfAnswers + " Answers";
            }
        } else {
            metaData = CommonConstants.NO_ANSWERS;
        }
        holder.tvQuestionMeta.setText(metaData);

        // The question counts as answered by an expert when either flag is exactly "1". In that
        // case the write area is hidden and the button opens the question detail instead of the
        // answer screen.
        if ((!TextUtils.isEmpty(question.getIsExpert()) && question.getIsExpert().equals("1")) || (!TextUtils.isEmpty(question.getHasExpertUp()) && question.getHasExpertUp().equals("1"))) {
            holder.write_answer_layout.setVisibility(View.GONE);
            holder.ivExpertSeal.setVisibility(View.VISIBLE);
            holder.expert_indicator.setVisibility(View.VISIBLE);
            holder.btnAnswerNow.setText("View Answer");
            holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuestionDetailScreen(question.getId());
                }
            });

        } else {
            holder.write_answer_layout.setVisibility(View.VISIBLE);
            holder.ivExpertSeal.setVisibility(View.GONE);
            holder.expert_indicator.setVisibility(View.GONE);
            holder.btnAnswerNow.setText("Answer Now");
            holder.btnAnswerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnswerScreen(question, false,position);
                    Map<String, Object> eventAttributes = new HashMap<>();
                    eventAttributes.put("Location", "List Question Card");
                    Utils.trackWebEngageEvent("Answer Now", eventAttributes);
                }
            });
        }

        // The text-area, camera and share listeners are bound on every card, whatever the expert
        // state. They differ from the button only in the "Location" value they send with the
        // tracked event.
        holder.write_answer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAnswerScreen(question, false,position);
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("Location", "List Text Area");
                Utils.trackWebEngageEvent("Answer Now", eventAttributes);
            }
        });

        holder.camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true sets the "openCamera" extra, so the answer screen can start with
                // the camera.
                openAnswerScreen(question, true,position);
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("Location", "List Camera");
                Utils.trackWebEngageEvent("Answer Now", eventAttributes);
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String questionUrl = question.getUrl();
                AnAUtils.shareQuestionUrl(activity, questionUrl);
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("Location", "List Question Card");
                Utils.trackWebEngageEvent("Share Question", eventAttributes);
            }
        });
    }

    /**
     * Builds the Intent for AnAPostActivity but does not start it. It hands the Intent to
     * addAnswerClickListener, so when no listener is set the click does nothing. The question text
     * goes in stripped of HTML tags, plus the first image URL when the HTML holds one, and the
     * list position is included.
     */
    private void openAnswerScreen(AskandAnswerExpertQuestionData question,boolean is_camera,int position) {
        Intent intent = new Intent(activity, AnAPostActivity.class);

        intent.putExtra("questionId_addanswer", question.getId());
        intent.putExtra("is_answer", true);
        intent.putExtra("QUES_OWNER_ID", question.getUserId());
        intent.putExtra("openCamera", is_camera);
        intent.putExtra("position", position);
        String questionData = CommonUtils.removeHTMLTags(question.getHtml());
        intent.putExtra("question_data", questionData);

        ArrayList<String> imageList = CommonUtils.parseImageTag(question.getHtml());
        if (imageList.size() > 0)
            intent.putExtra("ques_img_uri", imageList.get(0));

        if (addAnswerClickListener != null) {
            addAnswerClickListener.onClickAddAnswer(intent);
        }
    }

    /**
     * Looks up the asker in userDataMap. The name defaults to "Mn User", has every "..." removed
     * and its first character capitalised. The photo view is cleared first so a recycled card
     * never shows another user's picture while the new one loads.
     */
    private void showUserDetail(QuestionItemViewHolder holder, AskandAnswerExpertQuestionData question) {
        final String userId = question.getUserId();
        AskandAnswerUserData askandAnswerUserData = userDataMap.get(userId);
        String userFullName = "Mn User";
        if (askandAnswerUserData != null && !TextUtils.isEmpty(askandAnswerUserData.getUserFullName()))
            userFullName = askandAnswerUserData.getUserFullName();
        userFullName = Utils.makeFirstCharCapital(userFullName.replace("...", ""));
        holder.tvName.setText(userFullName);
        holder.ivProfilePic.setImageDrawable(null);
        // A remote photo is used only when a URL exists and does not end in "/76.jpg". Otherwise a
        // letter tile is drawn in a colour picked from the name, so the same name always gets the
        // same colour.
        if (askandAnswerUserData != null && askandAnswerUserData.getUserImageUrl() != null && !askandAnswerUserData.getUserImageUrl().endsWith("/76.jpg")) {
            holder.ivProfilePic.setDefaultImageResId(R.drawable.profile);
            holder.ivProfilePic.setErrorImageResId(R.drawable.profile);
            holder.ivProfilePic.setVisibility(View.VISIBLE);
            holder.ivNameInitial.setVisibility(View.GONE);
            holder.ivProfilePic.setImageUrl(askandAnswerUserData.getUserImageUrl(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            holder.ivProfilePic.setVisibility(View.GONE);
            holder.ivNameInitial.setVisibility(View.VISIBLE);
            int color = generator.getColor(userFullName);
            TextDrawable textDrawable = builder.buildRect(userFullName.charAt(0) + "", color);
            holder.ivNameInitial.setImageDrawable(textDrawable);
        }

        holder.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id string is parsed with 0 as the default, and openOtherUsersProfile treats
                // 0 as invalid.
                openOtherUsersProfile(Utils.parseInt(userId, 0));
            }
        });

        holder.ivNameInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherUsersProfile(Utils.parseInt(userId, 0));
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherUsersProfile(Utils.parseInt(userId, 0));
            }
        });

        // The subtitle joins the subject name and the interval text from
        // CommonUtils.getAskedQuestionTimeInteval, separated by a comma.
        holder.tvTimeStamp.setText(question.getSubjectName() + ", " + CommonUtils.getAskedQuestionTimeInteval(question.getLastAsked()));
    }

    /**
     * Casts the activity to BaseActivity, so the adapter must be hosted by one. An id of 0 shows a
     * toast instead of opening the profile.
     */
    private void openOtherUsersProfile(int userId) {
        if (userId == 0) {
            ((BaseActivity) activity).showLongToast("Invalid User Id");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        ((BaseActivity) activity).openActivity(OtherUserProfilePageActivity.class, bundle);
    }

    private void showQuestion(QuestionItemViewHolder holder, final AskandAnswerExpertQuestionData question) {
        String questionHtml = question.getHtml();
        // Only the text before the first <img is used as the title. If that part itself holds a
        // src=" attribute, the title is left empty.
        if (questionHtml.contains("<img")) {
            // For example, "Find x<img src=\"a.png\">" splits into "Find x" and " src=\"a.png\">",
            // so the title becomes "Find x".
            String[] questionStrings = questionHtml.split("<img");
            if (!questionStrings[0].contains("src=\"")) {
                String question_title = CommonUtils.removeHTMLTags(questionStrings[0]);
                holder.tvQuestion.setText(Utils.makeFirstCharCapital(Html.fromHtml(question_title.trim()).toString()));
            } else {
                holder.tvQuestion.setText("");
            }
            // Only the first image is shown. A centred placeholder icon is shown first, then the
            // URL is loaded through the shared application image loader.
            ArrayList<String> imageList = CommonUtils.parseImageTag(questionHtml);
            if (imageList.size() > 0) {
                holder.questionImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.questionImage.setImageResource(R.drawable.ic_panorama_48dp);
                holder.questionImage.setVisibility(View.VISIBLE);
                holder.questionImage.setImageUrl(imageList.get(0), QuavodorApplication.getInstance().getImageLoader());
            } else
                holder.questionImage.setVisibility(View.GONE);
        } else {
            String question_title = CommonUtils.removeHTMLTags(questionHtml);
            holder.tvQuestion.setText(Utils.makeFirstCharCapital(Html.fromHtml(question_title.trim()).toString()));
            holder.questionImage.setVisibility(View.GONE);
        }
        // A tap anywhere in the question container opens the detail screen with the question id.
        holder.ll_question_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuestionDetailScreen(question.getId());

            }
        });
    }

    /**
     * Opens the detail screen through BaseActivity.openActivity, passing the id under
     * "questionId".
     */
    private void openQuestionDetailScreen(String questionId) {
        Bundle bundle = new Bundle();
        bundle.putString("questionId", questionId);
        ((BaseActivity) activity).openActivity(AnaQuestionDetailActivity.class, bundle);
    }

    /**
     * Call this when a page has finished loading, so the scroll listener can request the next one.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Blocks load-more requests, for example while the owner is already fetching data.
     */
    public void setIsLoading() {
        loading = true;
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * A null argument is ignored. New users are merged in, and an id already present is replaced
     * by the newer entry.
     */
    public void setAnAInitData(AskandAnswerInitData data) {
        if (data != null) {
            userDataMap.putAll(data.getUsersMap());
        }
    }

    /**
     * Does nothing if any non-null entry already has card type 13, so at most one header is added.
     * Otherwise the header goes after the first row when there are two or more rows, and at the
     * front when there is one. For example, [Q1, Q2] becomes [Q1, H, Q2], [Q1] becomes [H, Q1],
     * and an empty list becomes [H]. The whole list is then redrawn.
     */
    public void setTopHeaderData(AskandAnswerExpertQuestionList askandAnswerExpertQuestionList){
        for(int i=0;i<questionsList.size();i++){
            if(questionsList.get(i) != null){
                AskandAnswerExpertQuestionList questionList = getItem(i);
                Object cardType = questionList.getCardType();
                if(cardType instanceof Integer){
                    int cardTypeInteger = (int) cardType;
                    if(cardTypeInteger == 13){
                        return;
                    }
                }
            }
        }
        if(questionsList.isEmpty()){
            questionsList.add(askandAnswerExpertQuestionList);
        }else if(questionsList.size() > 1){
            questionsList.add(1,askandAnswerExpertQuestionList);
        }else{
            questionsList.add(0,askandAnswerExpertQuestionList);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the student mapping and the interested count from the given class onto every
     * FreemiumLiveClassData with the same class id, in the live-class lists of all entries. The
     * instanceof test also skips null entries. For each entry with a non-empty list,
     * LiveClassManager.refreshList gets the subject id, the batch id and that list. Nothing
     * happens when the list is empty.
     */
    public void refreshTopHeaderLiveClassData(FreemiumLiveClassData freemiumLiveClassData){
        if(questionsList != null && !questionsList.isEmpty()){
            for(int i=0;i<questionsList.size();i++){
                if(questionsList.get(i) instanceof AskandAnswerExpertQuestionList){
                    AskandAnswerExpertQuestionList questionList = getItem(i);
                    if(questionList != null){
                        ArrayList<LiveClassItem> topHeaderFreemiumLiveClassItems = questionList.getDashboardTopHeaderLiveClassItemArrayList();
                        if(topHeaderFreemiumLiveClassItems != null && topHeaderFreemiumLiveClassItems.size() > 0){
                            for(int j=0;j<topHeaderFreemiumLiveClassItems.size();j++){
                                if(topHeaderFreemiumLiveClassItems.get(j) instanceof FreemiumLiveClassData){
                                    if(((FreemiumLiveClassData) topHeaderFreemiumLiveClassItems.get(j)).getClassId() == freemiumLiveClassData.getClassId()){
                                        FreemiumLiveClassData liveClassItem = ((FreemiumLiveClassData) topHeaderFreemiumLiveClassItems.get(j));
                                        liveClassItem.setStudentMapToClass(freemiumLiveClassData.getStudentMapToClass());
                                        liveClassItem.setInterestedStudentCount(freemiumLiveClassData.getInterestedStudentCount());
                                    }
                                }
                            }
                            LiveClassManager liveClassManager = new LiveClassManager();
                            liveClassManager.refreshList(freemiumLiveClassData.getSubjectId(),freemiumLiveClassData.getBatchId(),topHeaderFreemiumLiveClassItems);
                        }
                    }
                }
            }
            // Redrawing the outer list rebinds the header, which then notifies each row of the
            // inner adapter, as shown below.
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the header up fully only on its first bind, when the inner list has no adapter yet.
     * Later binds just redraw the rows of the existing inner adapter, which still holds the item
     * list it was given at first. Nothing is bound while the application has no profile data.
     */
    private void setDashboardTopHeaderLiveClassFreemiumData(RecyclerView.ViewHolder holder, int position) {
        NewProfileData studentData = QuavodorApplication.getInstance().getNewProfileData();
        if (studentData == null)
            return;

        TopHeaderFreemiumLiveClassViewHolder topHeaderFreemiumLiveClassViewHolder = (TopHeaderFreemiumLiveClassViewHolder)holder;

        if(((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.getAdapter() == null){
            final AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = getItem(position);
            // With no live-class items, the header background is removed.
            if(askandAnswerExpertQuestionList.getDashboardTopHeaderLiveClassItemArrayList() == null || askandAnswerExpertQuestionList.getDashboardTopHeaderLiveClassItemArrayList().size() == 0){
                ((TopHeaderFreemiumLiveClassViewHolder) holder).lltop.setBackground(null);
            }
            // The grade label comes from the current user's profile, not from the header entry.
            String gradeText = "For Class "+studentData.getGradeName();
            ((TopHeaderFreemiumLiveClassViewHolder) holder).tvFreeimumLiveClassGrade.setText(gradeText);

            ((TopHeaderFreemiumLiveClassViewHolder) holder).tvViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "View All" screen is opened with an empty bundle.
                    Bundle bundle = new Bundle();
                    ((BaseActivity) activity).openActivity(AllFreemimumLiveclassActivity.class, bundle);
                }
            });
            ((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.setHasFixedSize(true);
            // The inner list scrolls sideways with nested scrolling off and no item animator. Its
            // size is marked fixed.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            ((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.setLayoutManager(linearLayoutManager);
            ((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.setItemAnimator(null);
            ((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.setNestedScrollingEnabled(false);
            // The inner adapter gets the header entry's live-class list and the inner RecyclerView
            // itself.
            LiveClassFreemiumDashboardAdapter liveClassFreemiumDashboardAdapter = new LiveClassFreemiumDashboardAdapter("Dashboard",((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView, activity, askandAnswerExpertQuestionList.getDashboardTopHeaderLiveClassItemArrayList(), true, false,null,null);
            ((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.setAdapter(liveClassFreemiumDashboardAdapter);
        }else if(((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.getAdapter() != null){
            LiveClassFreemiumDashboardAdapter topLiveClassFreemiumDashboardAdapter = (LiveClassFreemiumDashboardAdapter) ((TopHeaderFreemiumLiveClassViewHolder) holder).innerRecyclerView.getAdapter();
            if(topLiveClassFreemiumDashboardAdapter != null && topLiveClassFreemiumDashboardAdapter.getItemCount() > 0){
                // Notifies each inner row one by one, so live-class data changed in place, such as
                // by refreshTopHeaderLiveClassData, is redrawn.
                for(int i=0;i<topLiveClassFreemiumDashboardAdapter.getItemCount();i++){
                    topLiveClassFreemiumDashboardAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Looks up every view of a question card once, so binding only sets values and listeners.
     */
    public static class QuestionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvTimeStamp, tvQuestion, tvQuestionMeta;

        public FeedImageView questionImage;
        public CircleImageView ivProfilePic, ivNameInitial;
        public Button btnAnswerNow, btnShare;
        public RelativeLayout write_answer_layout;
        public LinearLayout ll_question_container;
        public ImageView camera_icon,ivExpertSeal;
        public View expert_indicator;
        public QuestionItemViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
            tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
            tvQuestionMeta = (TextView) v.findViewById(R.id.tvQuestionMeta);
            write_answer_layout = (RelativeLayout) v.findViewById(R.id.write_answer_layout);
            btnAnswerNow = (Button) v.findViewById(R.id.btnAnswerNow);
            btnShare = (Button) v.findViewById(R.id.btnShare);
            camera_icon = (ImageView) v.findViewById(R.id.camera_icon);
            questionImage = (FeedImageView) v.findViewById(R.id.questionImage);
            ivProfilePic = (CircleImageView) v.findViewById(R.id.ivProfilePic);
            ivNameInitial = (CircleImageView) v.findViewById(R.id.ivNameInitial);
            ll_question_container = (LinearLayout) v.findViewById(R.id.ll_question_container);
            expert_indicator = v.findViewById(R.id.expert_indicator);
            ivExpertSeal = (ImageView) v.findViewById(R.id.ivExpertSeal);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds the views of the live-class header, including the inner RecyclerView, whose adapter
     * survives recycling and marks whether the header has been set up.
     */
    public static class TopHeaderFreemiumLiveClassViewHolder extends RecyclerView.ViewHolder{
        public RecyclerView innerRecyclerView;
        public TextView tvClassHeaderTitle,tvFreeimumLiveClassGrade,tvViewAll;
        public LinearLayout lltop;

        public TopHeaderFreemiumLiveClassViewHolder(View v) {
            super(v);
            innerRecyclerView = (RecyclerView) v.findViewById(R.id.innerRecyclerView);
            tvClassHeaderTitle = (TextView) v.findViewById(R.id.tvClassHeaderTitle);
            tvFreeimumLiveClassGrade = (TextView) v.findViewById(R.id.tvFreeimumLiveClassGrade);
            tvViewAll = (TextView) v.findViewById(R.id.tvViewAll);
            lltop = (LinearLayout) v.findViewById(R.id.lltop);
        }
    }

    /**
     * Takes the ready-made Intent for AnAPostActivity. The owner decides how to start it, for
     * example while waiting for a result.
     */
    public interface AddAnswerClickListener {
        void onClickAddAnswer(Intent intent);
    }
}
