/*
 * Feeds the dashboard RecyclerView from one mutable list of DashboardItem objects, where each
 * item's own type code picks both the row layout in onCreateViewHolder and the binding branch in
 * onBindViewHolder. Rows include section headers, subject tiles, popular videos and questions, a
 * recently studied strip, top header cards, an entrance exam strip, an offer card and a
 * subscription alert; three of these host a horizontal inner RecyclerView with its own adapter.
 * The list grows after construction through updatePopQuesDataList and refreshRecentStudied. The
 * adapter itself listens for the two-step subscription upgrade lookup, while a separate inner
 * listener handles like and unlike calls for popular questions and tracks in-flight rows in a
 * shared pending list. Casts throughout require the context to be a BaseActivity.
 */
package com.quavodor.school.modules.dashboard.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.download.FileDownloaderService;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.SubjectDesignConstants;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.UpgradeCourseActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.TopHeaderCardsAdapter;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import com.quavodor.school.modules.dashboard.model.data.DashboardThumbsUpData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuestionHeader;
import com.quavodor.school.modules.dashboard.model.data.RecentStudiedData;
import com.quavodor.school.modules.dashboard.model.data.RecentlyStudiedHeader;
import com.quavodor.school.modules.dashboard.model.data.SubjectsHeader;
import com.quavodor.school.modules.dashboard.model.data.TestPackItemData;
import com.quavodor.school.modules.dashboard.model.data.UpgradeCourse;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.nuu_mobile.model.data.NuuOfferCardData;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnAPIResponseListener {
    private static final String TAG = "DashboardAdapter";
    /**
     * Backing list for every row, so a position in this list is the adapter position. The
     * constructor replaces this empty default with the caller's own list object, so rows inserted
     * here also appear in that caller's list.
     */
    private ArrayList<DashboardItem> mDashboardItemArrayList = new ArrayList<>();
    /**
     * Cast to BaseActivity in click handlers and API callbacks, so it must be an activity of that
     * type and not an application context.
     */
    private Context mContext;
    /**
     * Course given at construction; getTestPackCardsList reads its tags, and the entrance exam
     * strip's inner adapter receives it as well.
     */
    private CourseData selectedCourseData;
    private String courseName;
    /**
     * Both are remembered from the single product in UpdateSubscription and read back in
     * onAPIResponse when the upgrade screen opens, because the asynchronous response does not
     * carry them.
     */
    private int clickedProductId, pbmId;
    /**
     * Shared by the subscription alert's update button and the offer card container; the clicked
     * view's id picks the action, and any other id does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvUpdate:
                    UpdateSubscription();
                    break;
                case R.id.relContainer:
                    CommonUtils.openPurchasePage((BaseActivity) mContext);
                    break;
            }
        }
    };

    /**
     * courseData must not be null, because its course name is read right away.
     */
    public DashboardAdapter(Context mContext, ArrayList<DashboardItem> mDashboardItemArrayList, CourseData courseData) {
        this.selectedCourseData = courseData;
        this.mContext = mContext;
        this.mDashboardItemArrayList = mDashboardItemArrayList;
        courseName = courseData.getCourseName();
    }

    /****
     * Method to append popular questions to the list
     *
     * @param popularQuestionItems List
     */
    public void updatePopQuesDataList(List<PopularQuesUserFilterData> popularQuestionItems, boolean isFirstTimeDataFetching) {
        // A null page leaves the list unchanged, but notifyDataSetChanged still runs, so every
        // visible row rebinds. On the first fetch the header goes in before the questions; later
        // pages append right after the earlier ones. Example: a first call with three questions
        // adds four rows, and a second call with two questions adds two more.
        if (popularQuestionItems != null) {
            if (isFirstTimeDataFetching) {
                mDashboardItemArrayList.add(new PopularQuestionHeader());
            }
            mDashboardItemArrayList.addAll(popularQuestionItems);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // The item's own type code drives both onCreateViewHolder and onBindViewHolder, so every
        // item class must report one of the DASHBOARD_ITEM_TYPE values handled there.
        return mDashboardItemArrayList.get(position).getDashboardItemType();
    }

    public DashboardItem getItem(int position) {
        // Returns null only for a null or empty list; for a non-empty list the position is passed
        // straight to get.
        if (mDashboardItemArrayList != null && mDashboardItemArrayList.size() > 0) {
            return mDashboardItemArrayList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDashboardItemArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        // Each view type maps to one layout and one holder class. The binding switch below casts
        // the holder back to the class chosen here, so both switches must stay in step when a type
        // is added.
        switch (viewType) {
            // section headers share one layout
            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER:
            case DASHBOARD_ITEM_TYPE.SUBJECT_HEADER:
            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER:
            case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION_HEADER:
                view = LayoutInflater.from(mContext).inflate(R.layout.m_db_rows_header_layout, parent, false);
                viewHolder = new RowHeaderViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED:
                view = LayoutInflater.from(mContext).inflate(R.layout.e_recent_studied_list, parent, false);
                viewHolder = new RecentStudiedViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.SUBJECT:
                view = LayoutInflater.from(mContext).inflate(R.layout.m_db_subject_view_layout, parent, false);
                viewHolder = new SubjectViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS:
                view = LayoutInflater.from(mContext).inflate(R.layout.m_db_popular_videos_layout, parent, false);
                viewHolder = new PopularVideosViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.m_popular_questions_layout, parent, false);
                viewHolder = new PopularQuesViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT:
                view = LayoutInflater.from(mContext).inflate(R.layout.edit_subscribed_class_aler_card, parent, false);
                viewHolder = new UpdateSubscriptionViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD:
                view = LayoutInflater.from(mContext).inflate(R.layout.e_nuu_offer_card_view, parent, false);
                viewHolder = new NuuOfferViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS:
                view = LayoutInflater.from(mContext).inflate(R.layout.e_dashboard_top_header, parent, false);
                viewHolder = new TopHeaderViewHolder(view);
                break;
            case DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS:
                // The entrance exam holder starts with an empty inner list; setAdapter fills it on
                // the first bind.
                view = LayoutInflater.from(mContext).inflate(R.layout.view_test_packs_dashboard_card, parent, false);
                viewHolder = new EntranceExamsViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Puts the latest recently studied links on the dashboard. Nothing happens when there are no
     * links or the dashboard list is empty. If a RecentStudiedData row already sits near the top,
     * only its link list is swapped and that one row is redrawn; otherwise a header, a data row
     * and a subjects header are inserted.
     */
    public void refreshRecentStudied() {
        ArrayList<QuickLinkData> recentStudiedList =  getRecentStudied();
        if(recentStudiedList != null && recentStudiedList.size() > 0) {
            if (mDashboardItemArrayList != null && mDashboardItemArrayList.size() > 0) {

                // Only positions 0 through 5 are searched, and the list size caps that range.
                // Example: a list of four rows checks positions 0 to 3.
                for (int i = 0; i <= 5 && i < mDashboardItemArrayList.size(); i++) {
                    if (mDashboardItemArrayList.get(i) instanceof RecentStudiedData) {
                        ((RecentStudiedData) mDashboardItemArrayList.get(i)).setQuickLinkDataArrayList(recentStudiedList);
                        // The early return makes sure the insertion branch below runs only when no
                        // existing row was found.
                        notifyItemChanged(i);
                        return;
                    }
                }

                // The block goes in just after the first row by default. When the second row is an
                // upgrade card or an offer card, it moves one place down so it lands below that
                // card. Example: rows [top header, offer card, subject, ...] give pos 2, so the
                // header, data and subjects header land at 2, 3 and 4.
                int pos = 1;

                DashboardItem dashboardItem = getItem(1);
                if (dashboardItem != null && (dashboardItem instanceof UpgradeCourse || dashboardItem instanceof NuuOfferCardData)) {
                    pos = 2;
                }

                mDashboardItemArrayList.add(pos, new RecentlyStudiedHeader());
                RecentStudiedData recentStudiedData = new RecentStudiedData();
                recentStudiedData.setQuickLinkDataArrayList(recentStudiedList);
                mDashboardItemArrayList.add(pos + 1, recentStudiedData);
                mDashboardItemArrayList.add(pos + 2, new SubjectsHeader());
                // A full refresh is used because three rows were inserted and every position after
                // them has shifted.
                notifyDataSetChanged();

            }
        }
    }
    private ArrayList<QuickLinkData> getRecentStudied() {
        // Passes 5L to the quick link manager. A null result is returned as null, and
        // refreshRecentStudied treats that the same as an empty list.
        List<QuickLinkData> recentStudiedList = new QuickLinkManager().getRecentStudied(5L);
        if (recentStudiedList == null) {
            return null;
        }
        return (ArrayList<QuickLinkData>) recentStudiedList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the holder to the class onCreateViewHolder built for the same type,
        // and casts getItem to the data class that type carries.
        switch (getItemViewType(position)) {
            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER:
                RowHeaderViewHolder mHeader = (RowHeaderViewHolder) holder;
                mHeader.rowHeaderTv.setText(mContext.getResources().getString(R.string.recently_study_text));
                break;

            case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED:
                RecentStudiedData recentStudiedData = (RecentStudiedData) getItem(position);
                RecentStudiedViewHolder mRecentStudiedViewHolder = (RecentStudiedViewHolder) holder;
                // A new horizontal layout manager and a new inner adapter are built on every bind,
                // so the strip always shows the link list stored in the item now, including one
                // just swapped in by refreshRecentStudied.
                mRecentStudiedViewHolder.innerRecyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                mRecentStudiedViewHolder.innerRecyclerView.setLayoutManager(layoutManager);
                // Nested scrolling is turned off so the inner strip does not take part in nested
                // scrolling with the outer dashboard list.
                mRecentStudiedViewHolder.innerRecyclerView.setNestedScrollingEnabled(false);
                RecentStudiedAdapter recentStudiedAdapter = new RecentStudiedAdapter(mContext, recentStudiedData.getQuickLinkDataArrayList());
                mRecentStudiedViewHolder.innerRecyclerView.setAdapter(recentStudiedAdapter);
                break;

            case DASHBOARD_ITEM_TYPE.SUBJECT_HEADER:
                RowHeaderViewHolder mSubjectHeader = (RowHeaderViewHolder) holder;
                mSubjectHeader.rowHeaderTv.setText("SUBJECTS");
                break;

            case DASHBOARD_ITEM_TYPE.SUBJECT:
                SubjectViewHolder subjectViewHolder = (SubjectViewHolder) holder;
                SubjectData subjectData = (SubjectData) getItem(position);
                subjectViewHolder.mSubNamesTv.setText(subjectData.getName());
                setSubjectTopClrLine(position, subjectViewHolder);
                setSubjectIcon(position, subjectViewHolder);
                // The download listener captures the subject id, while the container listener
                // captures the position and reads the item again when tapped.
                subjectViewHolder.ivSubjectDownloadIcon.setOnClickListener(onClickSubjectDownloadIcon(subjectData.getSubjectId()));
                subjectViewHolder.lLsubjectContainer.setOnClickListener(handleSubjectClick(position));
                break;

            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER:
                RowHeaderViewHolder mPopularVideosHeader = (RowHeaderViewHolder) holder;
                mPopularVideosHeader.rowHeaderTv.setText(mContext.getResources().getString(R.string.popular_videos_text));
                break;

            case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS:
                VideoDataStudyMaterial popularVideosData = (VideoDataStudyMaterial) getItem(position);
                PopularVideosViewHolder popularVideosViewHolder = (PopularVideosViewHolder) holder;
                setPopularVideoThumbnail(popularVideosData,popularVideosViewHolder);
                setPopularVideoTitle(popularVideosData, popularVideosViewHolder);
                // Only the thumbnail is clickable, and its listener looks the video up again by
                // position at click time.
                popularVideosViewHolder.popularVideosThumbIv.setOnClickListener(handleVideoClick(position));
                popularVideosViewHolder.subjectNamePopularVideosTv.setText(popularVideosData.getSubjectName());
                break;

            case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION_HEADER:
                RowHeaderViewHolder mPopularQuesHeader = (RowHeaderViewHolder) holder;
                mPopularQuesHeader.rowHeaderTv.setText(mContext.getResources().getString(R.string.popular_ques_text));
                // Only this header type sets padding here; the other header branches leave the
                // holder's padding as it is.
                mPopularQuesHeader.rowHeaderTv.setPadding((int) mContext.getResources().getDimension(R.dimen.margin_15), 0, 0, (int) mContext.getResources().getDimension(R.dimen.margin_15));
                break;

            case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION:
                PopularQuesUserFilterData popularQuesData = (PopularQuesUserFilterData) getItem(position);
                PopularQuesViewHolder popularQuesViewHolder = (PopularQuesViewHolder) holder;
                Utils.fetchImageFromNetwork(popularQuesData.getUserImage(), popularQuesViewHolder.userImageIv);
                processQuesHtmlAndSetQuesHtml(popularQuesData.getQuestionHtml(), popularQuesViewHolder);
                // The like count is stored as a string and set as text directly;
                // handleThumbsUpIconViewAfterClick later parses this same string as an integer.
                popularQuesViewHolder.noOfTotalLikes.setText(popularQuesData.getNoOfThumbsUp());
                // Must run on every bind: it makes the button clickable again and resets the icon
                // and the like flag tag from the stored liked-by list, because holders are reused
                // across questions.
                handleThumbsUpIcon(popularQuesData, popularQuesViewHolder);
                hideShowPopQuesSeparator(position, popularQuesViewHolder);
                popularQuesViewHolder.viewAnsTv.setOnClickListener(handleViewAnsClick(popularQuesData));
                popularQuesViewHolder.questionTv.setOnClickListener(handleViewAnsClick(popularQuesData));
                popularQuesViewHolder.quesIv.setOnClickListener(handleViewAnsClick(popularQuesData));
                // The listener receives the position and this holder so the like response can find
                // both the data item and the views to update.
                popularQuesViewHolder.thumbsUpBtn.setOnClickListener(handleThumbsUpClick(position, popularQuesViewHolder, popularQuesData.getQuestionId()));
                popularQuesViewHolder.userImageIv.setOnClickListener(handleUserIvClick(popularQuesData));
                break;

            case DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT:
                UpdateSubscriptionViewHolder mViewHolder = (UpdateSubscriptionViewHolder) holder;
                // Only the update button is wired; mClickListener routes its id to
                // UpdateSubscription.
                mViewHolder.tvUpdate.setOnClickListener(mClickListener);
                break;

            case DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD:
                // Offer details come from the application singleton rather than from the list
                // item. When it holds none, the card container is hidden while the row itself
                // stays in the list.
                NUUData nuuOfferData = QuavodorApplication.getInstance().getNuuOfferData();
                NuuOfferViewHolder nuuOfferViewHolder = (NuuOfferViewHolder) holder;
                if (nuuOfferData != null) {
                    nuuOfferViewHolder.relContainer.setVisibility(View.VISIBLE);
                    nuuOfferViewHolder.relContainer.setOnClickListener(mClickListener);
                    // Example: a coupon discount value of 50 shows as "Rs 50 OFF".
                    nuuOfferViewHolder.tvSubTitle1.setText("Rs " + nuuOfferData.getCouponDiscountValue() + " OFF");
                    nuuOfferViewHolder.tvCouponCode.setText(nuuOfferData.getCouponCode());
                    nuuOfferViewHolder.tvSubTitle3.setText("Valid till " + nuuOfferData.getCouponExpiryDateFormatted() + " only");
                } else {
                    nuuOfferViewHolder.relContainer.setVisibility(View.GONE);
                }
                break;

            case DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS:
                DashboardTopHeaderData dashboardTopHeaderData = (DashboardTopHeaderData) getItem(position);
                TopHeaderViewHolder theTopHeaderViewHolder = (TopHeaderViewHolder) holder;
                theTopHeaderViewHolder.innerRecyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManagerTopHeader = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                theTopHeaderViewHolder.innerRecyclerView.setLayoutManager(layoutManagerTopHeader);
                theTopHeaderViewHolder.innerRecyclerView.setNestedScrollingEnabled(false);
                TopHeaderCardsAdapter topHeaderCardsAdapter = new TopHeaderCardsAdapter(mContext, dashboardTopHeaderData.getDashboardTopHeaderItemArrayList());
                theTopHeaderViewHolder.innerRecyclerView.setAdapter(topHeaderCardsAdapter);
                break;
            case DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS:
                // The entrance exam strip is built at most once per holder; see setAdapter.
                setAdapter(holder);
                break;
        }
    }

    /**
     * Checks the inner RecyclerView for an adapter first, so binding the same holder again keeps
     * the existing cards and their scroll position instead of rebuilding them. The card set is
     * therefore fixed by the course tags at the time of the first bind.
     */
    private void setAdapter(RecyclerView.ViewHolder holder) {
        EntranceExamsViewHolder entranceExamsViewHolder = (EntranceExamsViewHolder) holder;
        if (entranceExamsViewHolder.rcv.getAdapter() == null) {
            ArrayList<TestPackItemData> testPackItemData = getTestPackCardsList();
            TestPacksDashboardItemAdapter testPacksDashboardItemAdapter = new TestPacksDashboardItemAdapter(mContext, testPackItemData, selectedCourseData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            entranceExamsViewHolder.rcv.setLayoutManager(layoutManager);
            entranceExamsViewHolder.rcv.setAdapter(testPacksDashboardItemAdapter);
        }
    }

    /**
     * Builds the cards in display order. When the selected course's tags contain the marker
     * string, a card of type 2 goes first. Example: with the marker the list is [2, 0, 1], without
     * it [0, 1]. With a course present, getCourseTags must not be null, since contains is called
     * on it.
     */
    private ArrayList<TestPackItemData> getTestPackCardsList() {
        ArrayList<TestPackItemData> cards = new ArrayList<>();

        if (selectedCourseData != null && selectedCourseData.getCourseTags().contains("#29#")) {
            cards.add(new TestPackItemData(2));
        }
        cards.add(new TestPackItemData(0));
        cards.add(new TestPackItemData(1));
        return cards;
    }

    private void setPopularVideoTitle(VideoDataStudyMaterial popularVideosData, PopularVideosViewHolder popularVideosViewHolder) {
        // Falls back to getSloTitle only when the title is null; an empty title is shown as it is.
        String title = popularVideosData.getTitle() != null ? popularVideosData.getTitle() : popularVideosData.getSloTitle();
        popularVideosViewHolder.chapterNamePopularVideosTv.setText(title);
    }

    private void hideShowPopQuesSeparator(int position, PopularQuesViewHolder popularQuesViewHolder) {
        // The separator is hidden only when this question is the last row of the whole dashboard
        // list. Example: with 20 rows, position 19 hides it and position 18 shows it.
        if (position == getItemCount() - 1) {
            popularQuesViewHolder.rowSeparator.setVisibility(View.GONE);
        } else {
            popularQuesViewHolder.rowSeparator.setVisibility(View.VISIBLE);
        }
    }

    private void setMarginForVideoTiles(PopularVideosViewHolder popularVideosVeiwHolder, int position) {
        GridLayoutManager.LayoutParams rlp = (GridLayoutManager.LayoutParams) popularVideosVeiwHolder.popVideosTilesCv.getLayoutParams();
        if ((position + 1) % 2 == 0) {
            rlp.setMargins((int) mContext.getResources().getDimension(R.dimen.profile_drawer_left_margin), (int) mContext.getResources().getDimension(R.dimen.profile_drawer_left_margin), (int) mContext.getResources().getDimension(R.dimen.profile_drawer_left_margin), 0);
        } else {
            rlp.setMargins((int) mContext.getResources().getDimension(R.dimen.profile_drawer_left_margin), (int) mContext.getResources().getDimension(R.dimen.profile_drawer_left_margin), 0, 0);
        }
        popularVideosVeiwHolder.popVideosTilesCv.setLayoutParams(rlp);
    }

    private void setMarginForSubTiles(SubjectViewHolder subjectViewHolder, int position) {
        if ((position + 1) % 3 == 0) {
            GridLayoutManager.LayoutParams rlp = (GridLayoutManager.LayoutParams) subjectViewHolder.cardViewSubject.getLayoutParams();
            if (position == 2) {
                rlp.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_8dp), (int) mContext.getResources().getDimension(R.dimen.margin_25dp), (int) mContext.getResources().getDimension(R.dimen.margin_8dp), 0);
            } else {
                rlp.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_8dp), (int) mContext.getResources().getDimension(R.dimen.margin_8dp), (int) mContext.getResources().getDimension(R.dimen.margin_8dp), 0);
            }
            subjectViewHolder.cardViewSubject.setLayoutParams(rlp);
        } else {
            GridLayoutManager.LayoutParams rlp = (GridLayoutManager.LayoutParams) subjectViewHolder.cardViewSubject.getLayoutParams();
            if (position == 0 || position == 1) {
                rlp.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_8dp), (int) mContext.getResources().getDimension(R.dimen.margin_8dp), 0, 0);
            } else {
                rlp.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_8dp), (int) mContext.getResources().getDimension(R.dimen.margin_8dp), 0, 0);
            }
            subjectViewHolder.cardViewSubject.setLayoutParams(rlp);
        }
    }

    /**
     * Starts the update-subscription flow. With no products nothing happens; with several, the
     * subscription list screen opens; with exactly one, a progress dialog appears and an upgrade
     * lookup is sent with this adapter as listener, answered in onAPIResponse.
     */
    private void UpdateSubscription() {
        List<ProductInfo> productList = new AccountManager().getProductList();
        if (productList != null && productList.size() > 0) {
            if (productList.size() > 1) {
                Intent intent = new Intent(mContext, ViewSubscriptionActivity.class);
                mContext.startActivity(intent);
            } else {
                ((BaseActivity) mContext).showProgressDialog(mContext);
                // Both ids are stored before the request goes out so onAPIResponse can pass them
                // to the upgrade screen; each single-product tap overwrites them.
                clickedProductId = productList.get(0).getProductId();
                pbmId = productList.get(0).getAssociated_order_detail_id();
                // The tag string must match the case label in onAPIResponse, or the response is
                // ignored there. The product id is sent as a string.
                new AccountManager(new UserApiParser(), this).getUpgradedProducts("get_upgraded_product_list", productList.get(0).getProductId() + "");
            }
        }
    }

    /**
     * One holder class serves all four header types; onBindViewHolder sets the text for each type.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View itemView) {
            super(itemView);
            rowHeaderTv = (TextView) itemView.findViewById(R.id.rowHeaderTv);
        }
    }

    /**
     * Holder for the subscription alert card; only tvUpdate gets a listener during binding.
     */
    public class UpdateSubscriptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvUpdate;
        private final LinearLayout llEditSubscription;

        public UpdateSubscriptionViewHolder(View itemView) {
            super(itemView);
            tvUpdate = itemView.findViewById(R.id.tvUpdate);
            llEditSubscription = itemView.findViewById(R.id.llEditSubscription);
        }
    }

    /**
     * Holder for one subject tile: the horizontal line is tinted by subject name, and the icon is
     * chosen by subject id.
     */
    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        private final View mHorizontalLineSubject;
        private final ImageView mSubjectIconIv;
        private final TextView mSubNamesTv;
        private final LinearLayout lLsubjectContainer;
        private CardView cardViewSubject;
        private ImageView ivSubjectDownloadIcon;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            mSubjectIconIv = (ImageView) itemView.findViewById(R.id.subjectIconIv);
            mHorizontalLineSubject = itemView.findViewById(R.id.horizontalLineSubject);
            mSubNamesTv = (TextView) itemView.findViewById(R.id.subNamesTv);
            lLsubjectContainer = (LinearLayout) itemView.findViewById(R.id.lLsubjectContainer);
            cardViewSubject = (CardView) itemView.findViewById(R.id.cvSubjectTile);
            ivSubjectDownloadIcon = itemView.findViewById(R.id.ivSubjectDownloadIcon);
        }
    }

    /**
     * Holder for one popular video tile; binding fills the thumbnail, the title and the subject
     * name.
     */
    private class PopularVideosViewHolder extends RecyclerView.ViewHolder {
        private final ImageView popularVideosThumbIv;
        private final TextView chapterNamePopularVideosTv;
        private final TextView subjectNamePopularVideosTv;
        private final ImageView videoPlayIconPopVideosIv;
        private final ImageView videoThumbTopLayerIv;
        private CardView popVideosTilesCv;

        public PopularVideosViewHolder(View itemView) {
            super(itemView);
            popularVideosThumbIv = (ImageView) itemView.findViewById(R.id.popularVideosThumbIv);
            chapterNamePopularVideosTv = (TextView) itemView.findViewById(R.id.chapterNamePopularVideosTv);
            subjectNamePopularVideosTv = (TextView) itemView.findViewById(R.id.subjectNamePopularVideosTv);
            videoPlayIconPopVideosIv = (ImageView) itemView.findViewById(R.id.videoPlayIconIv);
            videoThumbTopLayerIv = (ImageView) itemView.findViewById(R.id.videoThumbTopLayerIv);
            popVideosTilesCv = (CardView) itemView.findViewById(R.id.cvPopVideos);
        }
    }

    /**
     * Holder for a popular question row. The tag on thumbsUpBtn stores the like flag, 0 or 1, that
     * the click handler sends, and progressBarThumbsUpIcon shows while that request is pending.
     */
    public class PopularQuesViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlPopularQuestions;
        private final CircleImageView userImageIv;
        private final TextView questionTv;
        private final NetworkImageView quesIv;
        private final TextView viewAnsTv;
        private final ImageButton thumbsUpBtn;
        private final TextView noOfTotalLikes;
        private final ProgressBar progressBarThumbsUpIcon;
        private final View rowSeparator;

        public PopularQuesViewHolder(View itemView) {
            super(itemView);
            rlPopularQuestions = (RelativeLayout) itemView.findViewById(R.id.rlPopularQuestions);
            userImageIv = (CircleImageView) itemView.findViewById(R.id.userImageIv);
            questionTv = (TextView) itemView.findViewById(R.id.questionTv);
            quesIv = (NetworkImageView) itemView.findViewById(R.id.quesIv);
            viewAnsTv = (TextView) itemView.findViewById(R.id.viewAnsTv);
            thumbsUpBtn = (ImageButton) itemView.findViewById(R.id.thumbsUpBtn);
            noOfTotalLikes = (TextView) itemView.findViewById(R.id.noOfTotalLikesTv);
            progressBarThumbsUpIcon = (ProgressBar) itemView.findViewById(R.id.progressBarThumbsUpIcon);
            rowSeparator = itemView.findViewById(R.id.rowSeparator);
        }
    }

    /**
     * Holder for the offer card; relContainer is hidden as a whole when there is no offer data.
     */
    private class NuuOfferViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relContainer;
        public TextView tvSubTitle1, tvSubTitle3, tvCouponCode;

        public NuuOfferViewHolder(View itemView) {
            super(itemView);
            relContainer = (RelativeLayout) itemView.findViewById(R.id.relContainer);
            tvSubTitle1 = (TextView) itemView.findViewById(R.id.tvSubTitle1);
            tvSubTitle3 = (TextView) itemView.findViewById(R.id.tvSubTitle3);
            tvCouponCode = (TextView) itemView.findViewById(R.id.tvCouponCode);
        }
    }

    /**
     * This holder and TopHeaderViewHolder both look up the same innerRecyclerView id, each in its
     * own layout.
     */
    public static class RecentStudiedViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView innerRecyclerView;

        public RecentStudiedViewHolder(View itemView) {
            super(itemView);
            innerRecyclerView = (RecyclerView) itemView.findViewById(R.id.innerRecyclerView);
        }
    }

    public static class TopHeaderViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView innerRecyclerView;

        public TopHeaderViewHolder(View itemView) {
            super(itemView);
            innerRecyclerView = (RecyclerView) itemView.findViewById(R.id.innerRecyclerView);
        }
    }

    /**
     * Holder for the entrance exam strip; rcv keeps its adapter across binds.
     */
    public class EntranceExamsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rcv;

        public EntranceExamsViewHolder(View itemView) {
            super(itemView);
            rcv = (RecyclerView) itemView.findViewById(R.id.rcv);
        }
    }

    private void setPopularVideoThumbnail(VideoDataStudyMaterial popularVideosData, PopularVideosViewHolder popularVideosViewHolder) {
        // The thumbnail URL is the base path joined directly to the thumbnail path, with no
        // separator added. Example: a base of "videos/12/" and a thumbnail of "t.jpg" give
        // "videos/12/t.jpg".
        String basePath = popularVideosData.getFullVideoPath();
        String thumbNail = popularVideosData.getThumbnailPath();

        if (!TextUtils.isEmpty(thumbNail)) {
            String fullPath = basePath + thumbNail;
            Utils.fetchImageFromNetwork(fullPath, popularVideosViewHolder.popularVideosThumbIv);
        } else {
            // A null or empty thumbnail path shows the bundled fallback image, which also replaces
            // any image left on a recycled holder.
            popularVideosViewHolder.popularVideosThumbIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fallback_popular_video));
        }
    }

    private View.OnClickListener handleThumbsUpClick(final int position, final PopularQuesViewHolder popularQuesViewHolder, final String questionId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the request, so a tap is counted even when
                // the call later fails.
                AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Study", "Like", "Popular Questions"), mContext);
                // The tag is 0 when the user already likes the question and 1 otherwise, as set in
                // handleThumbsUpIcon. The same value is sent to the server and comes back in the
                // parsed response to choose between unlike and like.
                final int likeOrDislikeFlag = (int) popularQuesViewHolder.thumbsUpBtn.getTag();
                popularQuesViewHolder.progressBarThumbsUpIcon.setVisibility(View.VISIBLE);
                // Recorded so the error callbacks, which do not say which row failed, can still
                // clear the spinner and re-enable every pending button.
                mPendingThumbsUpHolders.add(popularQuesViewHolder);
                // The parser gets the position, holder and flag so the DashboardThumbsUpData it
                // produces carries them back to onAPIResponseListener.
                DashboardParser dashboardParser = new DashboardParser(position, popularQuesViewHolder, likeOrDislikeFlag);
                // Uses the inner onAPIResponseListener rather than the adapter itself, which keeps
                // like responses apart from the subscription responses handled by the adapter's
                // own methods.
                new DashboardManager(dashboardParser, onAPIResponseListener).getLikedUnlikedApiResponse(likeOrDislikeFlag, questionId);
                // Clicking stays disabled until a successful response runs
                // handleThumbsUpIconViewAfterClick, a call fails, or the row is bound again. This keeps a second
                // like or unlike from going out while one is still pending.
                popularQuesViewHolder.thumbsUpBtn.setClickable(false);
            }
        };
    }

    private View.OnClickListener handleVideoClick(final int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the video up again at click time, using the position captured during
                // binding.
                VideoDataStudyMaterial videoDataStudyMaterial = (VideoDataStudyMaterial) getItem(pos);
                // The ids arrive as strings and are parsed with 0 as the fallback, so a missing or
                // non-numeric id is sent as 0.
                InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getOTypeSpecificTrackingInstance("VIEW_VIDEO")
                        .setVideoId(Utils.parseInt(videoDataStudyMaterial.getVideoId(),0))
                        .setSubjectId(Utils.parseInt(videoDataStudyMaterial.getSubjectId(),0))
                        .setSloId(Utils.parseInt(videoDataStudyMaterial.getSloId(),0)));
                Bundle bundle = new Bundle();

                // Event properties combine the current course and grade from the application
                // singleton with this video's subject and SLO ids.
                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("CourseId", QuavodorApplication.getInstance().getCourseId());
                mapParams.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
                mapParams.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
                mapParams.put("SubjectId", videoDataStudyMaterial.getSubjectId());
                mapParams.put("Chapter", "Trending Video");
                mapParams.put("Slo ID", videoDataStudyMaterial.getSloId());
                Utils.trackWebEngageEvent("Played a video", mapParams);

                Intent intent = new Intent(mContext, VideoActivity.class);
                // The playable path is the base path joined directly to the file name, the same
                // joining used for thumbnails.
                bundle.putSerializable("passedVideoPath", videoDataStudyMaterial.getFullVideoPath() + videoDataStudyMaterial.getVideoFileName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                ((BaseActivity) mContext).openActivity(intent);
            }
        };
    }

    private View.OnClickListener handleViewAnsClick(final PopularQuesUserFilterData quesUserFilterData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Study", "Like", "View Answer"), mContext);
                // Opens the question screen for this question id; false, null and 1 are passed
                // straight through to CommonUtils.openActivity.
                CommonUtils.openActivity(mContext, quesUserFilterData.getQuestionId(), QuestionScreenActivity.class, false, null, 1);
            }
        };
    }

    private View.OnClickListener handleUserIvClick(final PopularQuesUserFilterData popularQuesUserFilterData) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is held as a string and parsed with Integer.parseInt, which throws
                // NumberFormatException for a non-numeric value.
                ProfileUtils.goToOtherUsersProfile(mContext, Integer.parseInt(popularQuesUserFilterData.getUserId()));
            }
        };
    }

    private void handleThumbsUpIcon(PopularQuesUserFilterData popularQuesData, PopularQuesViewHolder popularQuesViewHolder) {
        // Making the button clickable here releases one left disabled by a like still pending on a
        // holder that has since been bound again.
        popularQuesViewHolder.thumbsUpBtn.setClickable(true);

        // A null or empty liked-by list, or a list without the current user, shows the grey icon
        // with tag 1; only a list holding the current user's id shows green with tag 0.
        if (popularQuesData.getLikedByUserIdsList() != null && popularQuesData.getLikedByUserIdsList().size() > 0) {
            if (popularQuesData.getLikedByUserIdsList().contains(CommonUtils.getUserId())) {
                popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_green_18dp));
                popularQuesViewHolder.thumbsUpBtn.setTag(0);
            } else {
                popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_grey_700_18dp));
                popularQuesViewHolder.thumbsUpBtn.setTag(1);
            }
        } else {
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_grey_700_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(1);
        }
    }

    private void processQuesHtmlAndSetQuesHtml(String questionHtml, PopularQuesViewHolder popularQuesViewHolder) {
        ArrayList<String> imageUrlList;
        // Hidden first so a recycled holder does not keep the previous question's image; it is
        // shown again only when an image URL is found.
        popularQuesViewHolder.quesIv.setVisibility(View.GONE);

        if (questionHtml.contains("<img")) {
            // Only the text before the first img tag is shown. Example: "What is x? <img src=...>"
            // shows "What is x?" and then loads the first URL that parseImageTag returns.
            String splittedText[] = questionHtml.split("<img");
            // If that leading part still holds a src attribute, the text view is cleared instead
            // of showing it.
            boolean isContainText = splittedText[0].contains("src=\"");

            if (!isContainText) {
                String beforeImgText = CommonUtils.removeHTMLTags(splittedText[0]);
                popularQuesViewHolder.questionTv.setText(Html.fromHtml(beforeImgText.trim()));
            } else {
                popularQuesViewHolder.questionTv.setText("");
            }

            imageUrlList = CommonUtils.parseImageTag(questionHtml);

            // Only the first image URL is loaded, through the application's shared image loader.
            if (imageUrlList.size() > 0) {
                popularQuesViewHolder.quesIv.setVisibility(View.VISIBLE);
                popularQuesViewHolder.quesIv.setImageUrl(imageUrlList.get(0), QuavodorApplication.getInstance().getImageLoader());
            }
        } else {
            // With no images, tags are stripped first and the rest goes through Html.fromHtml,
            // which still decodes HTML entities.
            questionHtml = CommonUtils.removeHTMLTags(questionHtml);
            popularQuesViewHolder.questionTv.setText(Html.fromHtml(questionHtml, null, null));
            popularQuesViewHolder.quesIv.setVisibility(View.GONE);
        }
    }

    private void setSubjectIcon(int pos, SubjectViewHolder subjectViewHolder) {
        SubjectData subjectData = (SubjectData) getItem(pos);

        // Icons are keyed by subject id. An unknown id uses the entry under key 0, so that key
        // must exist in the map.
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(subjectData.getSubjectId())) {
            subjectViewHolder.mSubjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(subjectData.getSubjectId()));
        } else {
            subjectViewHolder.mSubjectIconIv.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    private void setSubjectTopClrLine(int pos, SubjectViewHolder subjectViewHolder) {
        SubjectData subjectData = (SubjectData) getItem(pos);

        // Line colours are keyed by subject name rather than id, with "default" as the fallback
        // key. setAlpha(128) makes the line's background about half opaque on the 0 to 255 scale.
        if (SubjectDesignConstants.SUBJECT_LINE_MAP.containsKey(subjectData.getName())) {
            subjectViewHolder.mHorizontalLineSubject.setBackgroundColor(mContext.getResources().getColor(SubjectDesignConstants.SUBJECT_LINE_MAP.get(subjectData.getName())));
            subjectViewHolder.mHorizontalLineSubject.getBackground().setAlpha(128);
        } else {
            subjectViewHolder.mHorizontalLineSubject.setBackgroundColor(mContext.getResources().getColor(SubjectDesignConstants.SUBJECT_LINE_MAP.get("default")));
            subjectViewHolder.mHorizontalLineSubject.getBackground().setAlpha(128);
        }
    }

    /***
     * Method to update the thumbs-up icon, like count and liked user list after a successful like/unlike call
     *
     * @param popularQuesViewHolder
     * @param likeDislikedFlag      int
     * @param quesPos               int
     */
    private void handleThumbsUpIconViewAfterClick(PopularQuesViewHolder popularQuesViewHolder, int likeDislikedFlag, int quesPos) {
        // Reads the item at the position captured when the like was tapped, so that item must
        // still be at that position when the response arrives.
        PopularQuesUserFilterData popularQuesData = (PopularQuesUserFilterData) getItem(quesPos);
        // The count is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        int noOfThumbsUp = Integer.parseInt(popularQuesData.getNoOfThumbsUp());
        List<String> likedByUserIdsList = popularQuesData.getLikedByUserIdsList();
        if (likedByUserIdsList == null) {
            likedByUserIdsList = new ArrayList<>();
        }
        // Flag 0 means an unlike was sent: grey icon, tag back to 1, count minus one and the
        // user's id removed. Otherwise a like was sent. Example: count "12" with flag 1 becomes
        // "13", the icon turns green, the tag becomes 0 and the user's id is added once.
        if (likeDislikedFlag == 0) {
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_grey_700_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(1);
            popularQuesViewHolder.noOfTotalLikes.setText(String.valueOf(noOfThumbsUp - 1));
            popularQuesData.setNoOfThumbsUp(String.valueOf(noOfThumbsUp - 1));
            if (likedByUserIdsList.contains(CommonUtils.getUserId())) {
                likedByUserIdsList.remove(CommonUtils.getUserId());
            }
        } else {
            popularQuesViewHolder.thumbsUpBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_thumb_up_green_18dp));
            popularQuesViewHolder.thumbsUpBtn.setTag(0);
            popularQuesViewHolder.noOfTotalLikes.setText(String.valueOf(noOfThumbsUp + 1));
            popularQuesData.setNoOfThumbsUp(String.valueOf(noOfThumbsUp + 1));
            if (!likedByUserIdsList.contains(CommonUtils.getUserId())) {
                likedByUserIdsList.add(CommonUtils.getUserId());
            }
        }
        // Written back so a list created above for a null value is stored, and the next bind of
        // this row shows the new state.
        popularQuesData.setLikedByUserIdsList(likedByUserIdsList);
        // Re-enables the button that handleThumbsUpClick disabled.
        popularQuesViewHolder.thumbsUpBtn.setClickable(true);
    }


    /****
     * API response handler
     */
    private final List<PopularQuesViewHolder> mPendingThumbsUpHolders = new ArrayList<>();

    /**
     * Listener for like and unlike calls only; its data is a DashboardThumbsUpData carrying the
     * holder, flag and position given to the parser.
     */
    private OnAPIResponseListener onAPIResponseListener = new OnAPIResponseListener() {
        @Override
        public void onAPIResponse(AppData appData, String tag) {
            if (appData != null) {
                DashboardThumbsUpData dashboardThumbsUpData = (DashboardThumbsUpData) appData.getData();
                PopularQuesViewHolder popularQuesViewHolder = dashboardThumbsUpData.getPopularQuesViewHolder();
                // The holder leaves the pending list and its spinner hides for any parsed
                // response, before the success check, so the spinner also goes away when the
                // server reports failure.
                mPendingThumbsUpHolders.remove(popularQuesViewHolder);
                popularQuesViewHolder.progressBarThumbsUpIcon.setVisibility(View.INVISIBLE);
                // Besides the success flag, the message must equal "Success" exactly before the
                // row changes.
                if (appData.isSucceeded() && dashboardThumbsUpData.getMsg().equals("Success")) {
                    int likeDislikedFlag = dashboardThumbsUpData.getLikeDislikedFlag();
                    int quesPos = dashboardThumbsUpData.getQuesPos();
                    handleThumbsUpIconViewAfterClick(popularQuesViewHolder, likeDislikedFlag, quesPos);
                }
            }
        }

        @Override
        public void onInternalServerError(String msg, String tag) {
            // Error callbacks carry no holder, so every pending row is reset.
            hideProgressBar();
            Log.d(TAG, msg);
        }

        @Override
        public void onAPIParsingException(JSONException ex, String tag) {
            hideProgressBar();
            Log.d(TAG, ex.getMessage());
        }

        // Hides every pending spinner, makes every pending button clickable again, then empties
        // the list.
        private void hideProgressBar() {
            for (PopularQuesViewHolder holder : mPendingThumbsUpHolders) {
                holder.progressBarThumbsUpIcon.setVisibility(View.INVISIBLE);
                holder.thumbsUpBtn.setClickable(true);
            }
            mPendingThumbsUpHolders.clear();
        }
    };

    private View.OnClickListener onClickSubjectDownloadIcon(final int subjectCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the clicked view's context and the subject id captured at bind time; an
                    // IOException is only printed.
                    new FileDownloaderService().downloadSubject(v.getContext(), subjectCode);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private View.OnClickListener handleSubjectClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null subject list in the application singleton means subject data is not ready
                // yet; the toast then depends on connectivity, and no screen opens.
                if (QuavodorApplication.getInstance().getSubjectDataList() == null) {
                    if (!NetworkUtils.isConnected(QuavodorApplication.getInstance().getApplicationContext())) {
                        Toast.makeText(mContext, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "Preparing your personalized learning dashboard. Give us a moment.", Toast.LENGTH_LONG).show();
                    }
                } else {

                    SubjectData mSubjectData = (SubjectData) getItem(position);
                    // Two analytics events with different category and label are sent for each
                    // subject tap before the screen opens.
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Study", mSubjectData.getName(), "Subject"), mContext);
                    Intent mIntent = new Intent(mContext.getApplicationContext(), ActivitySubjectDetail.class);
                    Bundle mBundle = new Bundle();
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Home_screen","Subject",mSubjectData.getName()), mContext);
                    // The whole SubjectData goes into the bundle as a Serializable under the key
                    // passedSubject.
                    mBundle.putSerializable("passedSubject", mSubjectData);
                    mIntent.putExtras(mBundle);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((BaseActivity) mContext).openActivity(mIntent);

                }
            }
        };
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        BottomTabParentActivity bottomTabParentActivity = (BottomTabParentActivity) mContext;
        // Handles the two upgrade responses started by UpdateSubscription; a null or failed
        // response goes to the activity's common error handling instead.
        if (data == null || !data.isSucceeded()) {
            ((BaseActivity) mContext).handleCommonErrors(data);
        } else {
            if (data.getData() != null) {
                // The tag picks the step, and an unknown tag is ignored.
                switch (tag) {
                    case "get_upgraded_product_list":
                        ProductInfo productInfo = (ProductInfo) data.getData();
                        // A linked product id value of "0" means there is nothing to upgrade, so
                        // the dialog is hidden and a toast shown. Otherwise the linked ids are
                        // requested in a second call, with a parser built from the product id and
                        // this adapter again as listener.
                        if (!productInfo.getLinkedProductIds().equals("0")) {
                            AccountManager accountManager = new AccountManager(new UserApiParser(productInfo.getProductId()), this);
                            accountManager.getUpgradedProductInfo("get_upgraded_product_info", productInfo.getLinkedProductIds());
                        } else {
                            ((BaseActivity) mContext).hideProgressDialog();
                            ((BaseActivity) mContext).showShortToast("No Products To Upgrade");
                        }
                        break;
                    case "get_upgraded_product_info":
                        // Only a non-empty list opens the upgrade screen, which receives the two
                        // ids stored in UpdateSubscription.
                        List<ProductInfo> upgradeProductList = (List<ProductInfo>) data.getData();
                        if (upgradeProductList != null && upgradeProductList.size() > 0) {
                            Intent intent = new Intent(mContext, UpgradeCourseActivity.class);
                            intent.putExtra("clickedProductId", clickedProductId);
                            intent.putExtra("pbmId", pbmId);
                            mContext.startActivity(intent);
                            ((BaseActivity) mContext).hideProgressDialog();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String errorDescription, String tag) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {

    }
}
