/*
 * Feeds a RecyclerView with one row per entry in cards, choosing a holder and a layout from
 * getItemViewType and filling it from the lookup tables in feedData. Feed and post cards share
 * bindHeader for the name, time, picture, close and share controls. Feed cards list their messages
 * through createMessageView, and post cards add a like that is shown at once and reversed on
 * server failure. A scroll listener and the loading flag request one page at a time from the
 * OnLoadMoreListener until setLoaded clears the flag. shownPages keeps, per card instance, how
 * many messages have been expanded across rebinds.
 */
package com.quavodor.school.modules.feed.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.VideoActivity;
import com.quavodor.school.dashboard.feed.FeedShareWithMNFriendsActivity;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.NCERTData;
import com.quavodor.school.modules.feed.model.data.PostDetailData;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.controller.NcertActivity;
import com.quavodor.school.modules.user.controller.PeopleYouMayKnowAdapter;
import com.quavodor.school.modules.user.model.data.QuestionData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The feed list. Each entry of cards is drawn by its cardType: 0 a feed card (NCERT solution,
 * question, badge or video, one page per message), 8 a school post, 1 to 6 the profile prompts,
 * 7 friend suggestions, 9 the post box, 10 the empty feed; a null entry is the loading row. Cards
 * look their details up in feedData. Scrolling near the end asks the load-more listener for the
 * next page, once, until setLoaded.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 lies outside the card types 0 to 10, so null entries can never clash with a real card's
     * view type.
     */
    private static final int VIEW_TYPE_LOADING = -1;
    /**
     * With 20 items and item 17 as the last visible one, 20 <= 17 + 3 holds, so the next page is
     * requested.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;
    /**
     * These names are indexed by feedTabIndex, and any index out of range falls back to the first
     * name.
     */
    private static final String[] TAB_NAMES = {"your feed", "your friends' posts", "your section",
            "your class", "your school", "your posts"};

    private final Context context;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
    private final int feedTabIndex;
    private FeedData feedData;
    private List<FeedCardData> cards;
    private List<User> mFrndSuggested = new ArrayList<>();
    private OnLoadMoreListener onLoadMoreListener;
    private OnCloseCardListener onCloseCardListener;
    /**
     * The scroll listener sets this flag and only setLoaded clears it. While it is true, no
     * further onLoadMore calls are made.
     */
    private boolean loading;
    /**
     * How many messages each aggregated card shows; it grows by Constants.MAX_PAGES on "view more".
     */
    private final Map<FeedCardData, Integer> shownPages = new IdentityHashMap<>();

    /**
     * The scroll listener is attached here, so the RecyclerView needs its LinearLayoutManager
     * before the adapter is built, or paging never starts.
     */
    public FeedAdapter(Context context, FeedData feedData, List<FeedCardData> cards, RecyclerView recyclerView, int feedTabIndex) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.feedData = feedData;
        this.cards = cards;
        this.feedTabIndex = feedTabIndex;
        addLoadMoreScrollListener(recyclerView);
    }

    public FeedAdapter(Context context, List<User> frndSuggested, FeedData feedData, List<FeedCardData> cards, RecyclerView recyclerView, int feedTabIndex) {
        this(context, feedData, cards, recyclerView, feedTabIndex);
        setmFrndSuggested(frndSuggested);
    }

    private void addLoadMoreScrollListener(RecyclerView recyclerView) {
        // Any other layout manager leaves the list without automatic paging, with no error.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls and scrolls during a pending load are ignored, as is any scroll
                // while no listener has been set.
                if (dy <= 0 || loading || onLoadMoreListener == null) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (totalItemCount <= lastVisibleItem + LOAD_MORE_THRESHOLD) {
                    // The flag is set before the listener is called, so a scroll event arriving
                    // during the load cannot request the same page twice.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public List<FeedCardData> getCards() {
        return cards;
    }

    public void setCards(List<FeedCardData> cards) {
        // Only the reference is swapped. The caller still has to notify the adapter so the list
        // redraws.
        this.cards = cards;
    }

    public FeedData getFeedData() {
        return feedData;
    }

    public void setFeedData(FeedData feedData) {
        this.feedData = feedData;
    }

    public void setmFrndSuggested(List<User> frndSuggested) {
        // A null list becomes an empty one, so bindPeopleYouMayKnow and the invite callback never
        // see null.
        this.mFrndSuggested = frndSuggested == null ? new ArrayList<User>() : frndSuggested;
    }

    /**
     * Re-arms paging once the requested page has been handled.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnCloseCardListener(OnCloseCardListener onCloseCardListener) {
        this.onCloseCardListener = onCloseCardListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty feed rather than throwing.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedCardData card = cards.get(position);
        if (card != null && card.getCardType() == 0 && Arrays.asList(Constants.OTYPE_GROUP_POST).contains(card.getoType())) {
            // FeedActivity marks every server card 0: a post is still drawn as a post, with its story.
            return 8;
        }
        // A null entry shows the loading row. Otherwise the card's own type is used, including
        // types that onCreateViewHolder does not list.
        return card == null ? VIEW_TYPE_LOADING : card.getCardType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default case covers type 0 and every unlisted type, drawing each as a feed card.
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                return new FeedActivity.ProgressViewHolder(inflater.inflate(R.layout.progress_item, parent, false));
            case 1:
                return new FeedActivity.AddSchoolViewHolder(inflater.inflate(R.layout.profile_page_add_school_card_view, parent, false));
            case 2:
                return new FeedActivity.VerifyMobileNumberViewHolder(inflater.inflate(R.layout.profile_page_verify_mobile_number_card_view, parent, false));
            case 3:
                return new FeedActivity.ParentDetailsViewHolder(inflater.inflate(R.layout.profile_page_parent_detail_card_view, parent, false));
            case 4:
                return new FeedActivity.AddAddressViewHolder(inflater.inflate(R.layout.profile_page_add_address_card_view, parent, false));
            case 5:
                return new FeedActivity.FindFriendsViewHolder(inflater.inflate(R.layout.profile_page_find_friends_card_view, parent, false));
            case 6:
                return new FeedActivity.VerifyEmailNumberViewHolder(inflater.inflate(R.layout.profile_page_verify_email_id_card_view, parent, false));
            case 7:
                return new PeopleViewHolder(inflater.inflate(R.layout.feed_people_you_may_know_card, parent, false));
            case 8:
                return new PostCardViewHolder(inflater.inflate(R.layout.feed_post_card_item, parent, false));
            case 9:
                return new PostBoxViewHolder(inflater.inflate(R.layout.post_status_card, parent, false));
            case 10:
                return new FeedActivity.NoResultViewHolder(inflater.inflate(R.layout.feed_no_result_card, parent, false));
            default:
                return new FeedCardViewHolder(inflater.inflate(R.layout.feed_card_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // card is null only for the loading row, which the branch below never reads. Holders for
        // types 1, 4 and 5 match no branch and stay as inflated.
        FeedCardData card = cards.get(position);
        if (holder instanceof FeedActivity.ProgressViewHolder) {
            ((FeedActivity.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof FeedActivity.VerifyMobileNumberViewHolder) {
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            EditText etMobile = ((FeedActivity.VerifyMobileNumberViewHolder) holder).etMobile;
            if (profile != null && etMobile != null) {
                etMobile.setText(profile.getMobileNumber());
            }
        } else if (holder instanceof FeedActivity.VerifyEmailNumberViewHolder) {
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            EditText etEmail = ((FeedActivity.VerifyEmailNumberViewHolder) holder).etEmail;
            if (profile != null && etEmail != null) {
                etEmail.setText(profile.getEmail());
            }
        } else if (holder instanceof PeopleViewHolder) {
            bindPeopleYouMayKnow((PeopleViewHolder) holder);
        } else if (holder instanceof PostCardViewHolder) {
            bindPostCard((PostCardViewHolder) holder, card);
        } else if (holder instanceof PostBoxViewHolder) {
            bindPostBox((PostBoxViewHolder) holder);
        } else if (holder instanceof FeedActivity.NoResultViewHolder) {
            TextView text = holder.itemView.findViewById(R.id.tvNoResult);
            // For example, feedTabIndex 2 shows "Nothing in your section yet.", and an index of -1
            // shows the first name.
            String tabName = feedTabIndex >= 0 && feedTabIndex < TAB_NAMES.length ? TAB_NAMES[feedTabIndex] : TAB_NAMES[0];
            text.setText("Nothing in " + tabName + " yet.");
        } else if (holder instanceof FeedCardViewHolder) {
            bindFeedCard((FeedCardViewHolder) holder, card, position);
        }
    }

    private UserData getFirstUser(FeedCardData card) {
        // The card's first user id is used as the key into feedData's user map. null comes back
        // when the card has no ids or there is no feedData yet.
        if (card.getUserId() == null || card.getUserId().length == 0 || feedData == null) {
            return null;
        }
        return feedData.getUserData().get(card.getUserId()[0]);
    }

    /**
     * Name, action line, time, picture and the close and share buttons, shared by feed and post
     * cards.
     */
    private void bindHeader(HeaderViews header, final FeedCardData card) {
        final UserData user = getFirstUser(card);
        String name = user != null ? user.getFullName() : "";
        // For a card with three user ids, the line reads as the first user's name, then
        // Constants.AND, then 2, then the trimmed Constants.OTHERS.
        int others = card.getUserId() == null ? 0 : card.getUserId().length - 1;
        StringBuilder actionLine = new StringBuilder(name == null ? "" : name);
        if (others > 0) {
            actionLine.append(Constants.AND).append(others).append(Constants.OTHERS.trim());
        }
        if (!TextUtils.isEmpty(card.getActionLine())) {
            actionLine.append(' ').append(card.getActionLine());
        }
        header.tvActionLine.setText(actionLine.toString().trim());
        // A timestamp of 0 or below leaves the age blank.
        header.tvActionAge.setText(card.getTimestamp() > 0 ? CommonUtils.getActionAge(card.getTimestamp()) : "");
        if (user != null && !TextUtils.isEmpty(user.getProfileImageLink())) {
            header.ivUserImage.setImageUrl(user.getProfileImageLink(), imageLoader);
        } else {
            // Setting a null URL clears the previous picture from a recycled row.
            header.ivUserImage.setImageUrl(null, imageLoader);
        }
        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    ProfileUtils.goToOtherUsersProfile(context, user.getUserId());
                }
            }
        };
        header.ivUserImage.setOnClickListener(openProfile);
        header.tvActionLine.setOnClickListener(openProfile);
        // A feed tab handles closing through its listener; the standalone feed screen asks itself.
        header.ivClose.setVisibility(onCloseCardListener != null || context instanceof FeedActivity ? View.VISIBLE : View.GONE);
        header.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener set through setOnCloseCardListener wins. The activity fallback only
                // acts while the card is still in the list.
                if (onCloseCardListener != null) {
                    onCloseCardListener.onCloseCard(card);
                } else if (context instanceof FeedActivity && cards.indexOf(card) >= 0) {
                    ((FeedActivity) context).closeCard(cards.indexOf(card));
                }
            }
        });
        header.tvShare.setText("Share (" + card.getShareCounts() + ")");
        header.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card and feedData are stored on the application object as well as sent as
                // JSON in the Intent.
                QuavodorApplication.getInstance().setSharedCardData(card);
                QuavodorApplication.getInstance().setFeedData(feedData);
                Intent intent = new Intent(context, FeedShareWithMNFriendsActivity.class);
                intent.putExtra("jsonString", new Gson().toJson(card));
                intent.putExtra("myactivity", true);
                intent.putExtra("itemId", card.getItemId());
                context.startActivity(intent);
            }
        });
    }

    private void bindFeedCard(FeedCardViewHolder holder, final FeedCardData card, final int position) {
        bindHeader(holder.header, card);
        // Rows are recycled, so the message views of the card bound before have to be cleared.
        holder.llMessages.removeAllViews();
        List<FeedCardData.MessageData> messages = card.getMessageDatas();
        int total = messages == null ? 0 : messages.size();
        Integer shown = shownPages.get(card);
        // A card without an entry in shownPages shows one message. For example, 7 messages with a
        // MAX_PAGES of 3 show 1, with the label "View 3 more".
        int count = Math.min(total, shown == null ? 1 : shown);
        for (int i = 0; i < count; i++) {
            holder.llMessages.addView(createMessageView(holder.llMessages, card, messages.get(i), i));
        }
        if (count < total) {
            holder.tvLoadMore.setVisibility(View.VISIBLE);
            holder.tvLoadMore.setText("View " + Math.min(Constants.MAX_PAGES, total - count) + " more");
            holder.tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer current = shownPages.get(card);
                    // Each tap adds MAX_PAGES to the count. The next bind caps it at the number of
                    // messages through Math.min.
                    shownPages.put(card, (current == null ? 1 : current) + Constants.MAX_PAGES);
                    // position is the one captured at bind time. Without a page listener, the row
                    // is simply rebound here.
                    onLoadMorePageListener pageListener = getLoadMorePageListener();
                    if (pageListener != null) {
                        pageListener.onLoadMorepages(position);
                    } else {
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            holder.tvLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * The host that counts "view more" taps: the paging listener itself (a feed tab) or the
     * activity.
     */
    private onLoadMorePageListener getLoadMorePageListener() {
        // The paging listener is preferred over the activity when both implement
        // onLoadMorePageListener.
        if (onLoadMoreListener instanceof onLoadMorePageListener) {
            return (onLoadMorePageListener) onLoadMoreListener;
        }
        if (context instanceof onLoadMorePageListener) {
            return (onLoadMorePageListener) context;
        }
        return null;
    }

    private View createMessageView(ViewGroup parent, final FeedCardData card, final FeedCardData.MessageData message, int index) {
        View view = inflater.inflate(R.layout.feed_card_message, parent, false);
        TextView tvTitle = view.findViewById(R.id.tvMessageTitle);
        TextView tvSubText = view.findViewById(R.id.tvMessageSubText);
        NetworkImageView ivImage = (NetworkImageView) view.findViewById(R.id.ivMessageImage);
        // Both views stay hidden unless a message type below has something to show in them.
        ivImage.setVisibility(View.GONE);
        tvSubText.setVisibility(View.GONE);
        View.OnClickListener onClick = null;
        if (message instanceof FeedCardData.NcertData) {
            final FeedCardData.NcertData ncert = (FeedCardData.NcertData) message;
            // The literal string "null" is treated like an empty URL. Only the first entry of the
            // returned array is used as the title.
            if (!TextUtils.isEmpty(ncert.getUrl()) && !"null".equals(ncert.getUrl())) {
                tvTitle.setText(new FeedUtils().getNcertTextBookText(ncert.getUrl(), card.getoType())[0]);
            }
            NCERTData ncertData = feedData.getNcertData().get(ncert.getQuestionId());
            // A missing entry, or an empty or "null" count, shows as "0 solutions".
            String solutions = ncertData != null && !TextUtils.isEmpty(ncertData.getNoOfSolutions())
                    && !"null".equals(ncertData.getNoOfSolutions()) ? ncertData.getNoOfSolutions() : "0";
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText(solutions + " solutions - " + Constants.VIEW_SOLUTIONS);
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NcertActivity.class);
                    intent.putExtra("questionId", ncert.getQuestionId());
                    context.startActivity(intent);
                }
            };
        } else if (message instanceof FeedCardData.AnaData) {
            final FeedCardData.AnaData ana = (FeedCardData.AnaData) message;
            // A question missing from the lookup leaves the title empty, but the row still opens
            // the question screen.
            QuestionData question = feedData.getAnaData().getQuestions().get(ana.getQuestionId());
            if (question != null && question.getTextTruncated() != null) {
                tvTitle.setText(Html.fromHtml(question.getTextTruncated()));
            }
            if (ana.getAnswerIds() != null && !ana.getAnswerIds().isEmpty()) {
                // Only the first answer id is looked up and shown.
                FeedData.AnswerData answer = feedData.getAnaData().getAnswers().get(ana.getAnswerIds().get(0));
                if (answer != null && answer.getText() != null) {
                    tvSubText.setVisibility(View.VISIBLE);
                    tvSubText.setText(Html.fromHtml(answer.getText()));
                }
            }
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openActivity(context, String.valueOf(ana.getQuestionId()), QuestionScreenActivity.class, false, null, 1);
                }
            };
        } else if (message instanceof FeedCardData.BadgeData) {
            final FeedCardData.BadgeData badge = (FeedCardData.BadgeData) message;
            tvTitle.setText(badge.getBadge());
            tvSubText.setVisibility(View.VISIBLE);
            tvSubText.setText("Earn this");
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing unless the hosting context implements BadgesCallBacks.
                    if (context instanceof CustomFeed.BadgesCallBacks) {
                        ((CustomFeed.BadgesCallBacks) context).openBadgeDetail(getBadgeType(badge.getBadge()));
                    }
                }
            };
        } else if (message instanceof FeedCardData.VideoData) {
            // A video missing from the lookup gives a row with no title, image or click handler.
            final FeedData.VideoDetail video = feedData.getVideoDetailData().get(((FeedCardData.VideoData) message).getVideoId());
            if (video != null) {
                tvTitle.setText(video.getTitle());
                if (!TextUtils.isEmpty(video.getThumbnail())) {
                    ivImage.setVisibility(View.VISIBLE);
                    // The image URL is the video's full path with the thumbnail name appended.
                    ivImage.setImageUrl(video.getFullVideoPath() + video.getThumbnail(), imageLoader);
                }
                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("passedVideoPath", video.getFullVideoPath() + video.getFileName());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                };
            }
        }
        // Message types not matched above get no click handler.
        if (onClick != null) {
            view.setOnClickListener(onClick);
            tvTitle.setOnClickListener(onClick);
        }
        // The divider appears only between messages, never above the first.
        if (index > 0) {
            view.findViewById(R.id.vMessageDivider).setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Badge names map to 0..6 as the badge detail screen numbers them; unknown names give 0.
     */
    private int getBadgeType(String badge) {
        List<String> names = Arrays.asList("dedicated", "studious", "enthusiast", "fun learner",
                "well connected", "enlightened", "autobiographer");
        // Matching ignores case, so "Fun Learner" becomes "fun learner" and gives 3.
        int index = badge == null ? -1 : names.indexOf(badge.toLowerCase());
        return index < 0 ? 0 : index;
    }

    private void bindPostCard(final PostCardViewHolder holder, final FeedCardData card) {
        bindHeader(holder.header, card);
        // Post details are looked up by the card's itemId. A missing entry resets every field,
        // because the holder may still show an earlier post.
        final PostDetailData post = feedData.getPostDetailData().get(card.getItemId());
        if (post == null) {
            holder.tvStory.setText("");
            holder.ivImage.setVisibility(View.GONE);
            holder.tvLike.setText("Like");
            holder.tvLike.setOnClickListener(null);
            holder.tvComments.setText("");
            return;
        }
        holder.tvStory.setText(post.getStory() == null ? "" : Html.fromHtml(post.getStory()));
        if (post.getImageUrls() != null && !post.getImageUrls().isEmpty()) {
            holder.ivImage.setVisibility(View.VISIBLE);
            holder.ivImage.setImageUrl(post.getImageUrls().get(0), imageLoader);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
        // isLiked == 1 means the current user has liked the post, for example "Liked (5)".
        holder.tvLike.setText((post.getIsLiked() == 1 ? "Liked (" : "Like (") + post.getLikesCount() + ")");
        holder.tvComments.setText(post.getCommentsCount() + " comments");
        holder.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(card, post);
            }
        });
    }

    /**
     * The like shows at once and is undone if the server refuses it.
     */
    private void toggleLike(final FeedCardData card, final PostDetailData post) {
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The action is the opposite of the current state: a post not liked gets a like, and a
        // liked post is unliked.
        final boolean like = post.getIsLiked() != 1;
        // The change is shown before the request. Each of the three failure callbacks applies the
        // opposite change to undo it.
        applyLike(post, like);
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData == null || !appData.isSucceeded()) {
                    applyLike(post, !like);
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
                applyLike(post, !like);
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
                applyLike(post, !like);
            }
        };
        // The post's first user id is sent with a like, or 0 when the card has none. An unlike
        // sends no user id.
        int postUserId = card.getUserId() != null && card.getUserId().length > 0 ? card.getUserId()[0] : 0;
        if (like) {
            new FeedManager(new FeedParser(context), listener).like("FEED_POST_LIKE", card.getObjectId(), card.getPostId(), card.getoType(), postUserId);
        } else {
            new FeedManager(new FeedParser(context), listener).unLike("FEED_POST_UNLIKE", card.getObjectId(), card.getPostId(), card.getoType());
        }
    }

    private void applyLike(PostDetailData post, boolean like) {
        post.setIsLiked(like ? 1 : 0);
        // The count is kept at 0 or above, so an unlike at 0 stays at 0. The whole list is redrawn
        // because the post is not tied to a single position here.
        post.setLikesCount(Math.max(0, post.getLikesCount() + (like ? 1 : -1)));
        notifyDataSetChanged();
    }

    private void bindPostBox(PostBoxViewHolder holder) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Without a profile image URL, the view keeps whatever image it already had.
        if (profile != null && !TextUtils.isEmpty(profile.getUserImageUrlOriginal())) {
            holder.userImage.setImageUrl(profile.getUserImageUrlOriginal(), imageLoader);
        }
        holder.tvPostStatus.setHint("Post something cool...");
        View.OnClickListener openPost = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PostToSchool.class));
            }
        };
        // The row, its header and the status field all open the same post screen.
        holder.itemView.setOnClickListener(openPost);
        holder.header1.setOnClickListener(openPost);
        holder.tvPostStatus.setOnClickListener(openPost);
    }

    /**
     * Suggestions are laid out side by side; inviting one removes it from the row.
     */
    private void bindPeopleYouMayKnow(final PeopleViewHolder holder) {
        holder.llPeople.removeAllViews();
        if (mFrndSuggested == null || mFrndSuggested.isEmpty()) {
            // With no suggestions, the row is hidden but still takes its place in the list.
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        PeopleYouMayKnowAdapter peopleAdapter = new PeopleYouMayKnowAdapter(context, mFrndSuggested, holder.progressBar);
        peopleAdapter.setListCallBackListener(new PeopleYouMayKnowAdapter.ListCallBack() {
            @Override
            public void setCallBack(String userId, String action) {
                // Actions other than "invite" leave the list unchanged.
                if (!"invite".equals(action)) {
                    return;
                }
                for (int i = 0; i < mFrndSuggested.size(); i++) {
                    // Ids are compared as strings, because the callback passes the user id as
                    // text.
                    if (userId.equals(String.valueOf(mFrndSuggested.get(i).getId()))) {
                        mFrndSuggested.remove(i);
                        Toast.makeText(context, Constants.SENT_FRIENT_REQUEST, Toast.LENGTH_LONG).show();
                        notifyDataSetChanged();
                        // Only the first matching suggestion is removed.
                        break;
                    }
                }
            }
        });
        // Each row is built fresh with no view to reuse, and all of them are added side by side
        // into llPeople.
        for (int i = 0; i < peopleAdapter.getCount(); i++) {
            holder.llPeople.addView(peopleAdapter.getView(i, null, holder.llPeople));
        }
    }

    /**
     * Views of a card's header and footer.
     */
    static class HeaderViews {
        /**
         * Both card layouts must contain these ids, because bindHeader uses the same HeaderViews
         * for feed cards and post cards.
         */
        final NetworkImageView ivUserImage;
        final TextView tvActionLine;
        final TextView tvActionAge;
        final ImageView ivClose;
        final TextView tvShare;

        HeaderViews(View itemView) {
            ivUserImage = (NetworkImageView) itemView.findViewById(R.id.ivCardUserImage);
            tvActionLine = itemView.findViewById(R.id.tvCardActionLine);
            tvActionAge = itemView.findViewById(R.id.tvCardActionAge);
            ivClose = itemView.findViewById(R.id.ivCardClose);
            tvShare = itemView.findViewById(R.id.tvCardShare);
        }
    }

    static class FeedCardViewHolder extends RecyclerView.ViewHolder {
        final HeaderViews header;
        /**
         * llMessages holds one feed_card_message view per shown message, and createMessageView
         * rebuilds them on every bind.
         */
        final LinearLayout llMessages;
        final TextView tvLoadMore;

        FeedCardViewHolder(View itemView) {
            super(itemView);
            header = new HeaderViews(itemView);
            llMessages = itemView.findViewById(R.id.llCardMessages);
            tvLoadMore = itemView.findViewById(R.id.tvCardLoadMore);
        }
    }

    static class PostCardViewHolder extends RecyclerView.ViewHolder {
        final HeaderViews header;
        final TextView tvStory;
        final NetworkImageView ivImage;
        final TextView tvLike;
        final TextView tvComments;

        PostCardViewHolder(View itemView) {
            super(itemView);
            header = new HeaderViews(itemView);
            tvStory = itemView.findViewById(R.id.tvPostStory);
            ivImage = (NetworkImageView) itemView.findViewById(R.id.ivPostImage);
            tvLike = itemView.findViewById(R.id.tvPostLike);
            tvComments = itemView.findViewById(R.id.tvPostComments);
        }
    }

    static class PostBoxViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView userImage;
        final TextView tvPostStatus;
        /**
         * header1 is one of the three views that open the post screen.
         */
        final View header1;

        PostBoxViewHolder(View itemView) {
            super(itemView);
            userImage = (CircleImageView) itemView.findViewById(R.id.UserImage);
            tvPostStatus = itemView.findViewById(R.id.tvPostStatus);
            header1 = itemView.findViewById(R.id.header1);
        }
    }

    static class PeopleViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout llPeople;
        final ProgressBar progressBar;

        PeopleViewHolder(View itemView) {
            super(itemView);
            llPeople = itemView.findViewById(R.id.llPeopleYouMayKnow);
            // The progress bar is handed to PeopleYouMayKnowAdapter along with the suggestion
            // list.
            progressBar = itemView.findViewById(R.id.animated_progressBar);
        }
    }
}
