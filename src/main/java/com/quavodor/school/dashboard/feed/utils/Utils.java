/*
 * Static helpers bind feed card data to Android views. They trim and normalize text, attach
 * clickable spans that open a profile or call a listener, load user images through AQuery, and
 * build progress spinners. The follow and like controls store the state a tap would switch to as a
 * view tag, and their tap handlers call checkNetworkConnection first. A like tap goes from
 * setLikedView to getLikeApiResponse, which picks an endpoint by the which code and passes the
 * request, with the views, to LikeManager and LikeParser. A follow tap edits the question map
 * inside FeedData and then calls notifyDataSetChanged on FeedPagerAdapter.
 */
package com.quavodor.school.dashboard.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.ClickSpanListener;
import com.quavodor.school.dashboard.feed.FeedPagerAdapter;
import com.quavodor.school.dashboard.feed.LikeParser;
import com.quavodor.school.dashboard.feed.model.BaseMessageModel;
import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.FeedData;
import com.quavodor.school.dashboard.feed.model.LikeManager;
import com.quavodor.school.dashboard.feed.model.LikeModel;
import com.quavodor.school.dashboard.feed.model.NcertDetail;
import com.quavodor.school.dashboard.feed.model.QuestionDetail;
import com.quavodor.school.dashboard.feed.model.UserDetail;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Only '\n' characters are removed from the end, one per pass, so "a\n\n" becomes "a". A
     * trailing "\r" or space stops the loop, so "a\n \n" keeps "a\n ". Null and empty input come
     * back unchanged, and input made only of newlines becomes empty.
     */
    public static CharSequence noTrailingwhiteLines(CharSequence text) {

        if (text != null && text.length() > 0) {

            while (text.length() > 0 && text.charAt((text.length() - 1)) == '\n') {
                text = text.subSequence(0, text.length() - 1);
            }

        }
        return text;
    }

    /**
     * The id is a string and goes through Integer.parseInt, so an id that is not numeric throws
     * NumberFormatException.
     */
    public static void openProfileData(Context context, UserDetail userDetailModel) {
        ProfileUtils.goToOtherUsersProfile(context, Integer.parseInt(userDetailModel.getId()));
    }

    /**
     * The listener holds the context and model it was given, so a tap opens the profile of the
     * user bound at that time.
     */
    public static void userNameClickEvent(int id, AQuery aq, Context context, UserDetail userDetailModel) {
        aq.id(id).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openProfileData(context, userDetailModel);
            }
        });
    }

    /**
     * Loads the URL with AQuery's memory and file caches on, a target width of 0 so the image is
     * not downsampled, and default_image as the fallback. A tap on the same view opens the user's
     * profile.
     */
    public static void setUserImage(int id, AQuery aq, UserDetail userDetailModel, final int position,
                                          Context context, Card card, int viewType) {
        final String userImageUrl = userDetailModel.getUserImage();

        aq.id(id).image(userImageUrl, true, true, 0, R.drawable.default_image, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                iv.setImageBitmap(bitmap);
            }
        });

        aq.id(id).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("feed_userimageUrl==" + userImageUrl);
                openProfileData(context, userDetailModel);
            }
        });
    }

    public static void setColor(TextView textView, String fullString, String spanString, int color) {
        SpannableString wordtoSpan = new SpannableString(textView.getText());
        // Both offsets come from fullString, not from the view's text, so the two strings must
        // line up. For fullString "Asked by user" and spanString "user", the start is 9 and the
        // end is 13.
        int startIndexOfLink = fullString.indexOf(spanString);
        int spanLength = spanString.length() + startIndexOfLink;
        wordtoSpan.setSpan(new MyClickableSpan(textView.getText().toString()), startIndexOfLink,
                spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The view's text must already be a Spannable, for example set with BufferType.SPANNABLE, or
     * the cast throws ClassCastException. spanString must occur in fullString: if indexOf returns
     * -1, setSpan gets a negative start and throws.
     */
    public static void setClickSpan(TextView textView, String fullString, String spanString, final Context context, final Card card, final FeedData feedData, final ClickSpanListener clickSpanListener) {

        MLog.e("DEBUG123-", "on click other");
        Spannable wordtoSpan = (Spannable) textView.getText();
        int startIndexOfLink = fullString.indexOf(spanString);
        int spanLength = spanString.length() + startIndexOfLink;

        wordtoSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The tap sends the feedData and card captured at bind time, not any values read
                // when the tap happens.
                clickSpanListener.clickSpan(feedData, card);
            }
        }, startIndexOfLink, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the span is drawn but taps never reach its onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Works like the listener form above, with the same Spannable and substring preconditions, but
     * a tap opens the profile of userId directly.
     */
    public static void setClickSpan(TextView textView, String fullString, String spanString, final Context context, final int userId) {
        Spannable wordtoSpan = (Spannable) textView.getText();

        int startIndexOfLink = fullString.indexOf(spanString);
        int spanLength = spanString.length() + startIndexOfLink;

        wordtoSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                ProfileUtils.goToOtherUsersProfile(context, userId);
            }
        }, startIndexOfLink, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Splits on single spaces, upper-cases the first character of each word, and joins the words
     * with one space. For example, "hello world" becomes "Hello World". An empty word from a
     * double space makes charAt(0) throw, which is caught and skipped, so "a  b" becomes "A B".
     * Null input throws at split.
     */
    public static String setFirstLetterCapital(String myString) {

        String[] words = myString.split(" ");
        StringBuffer ret = new StringBuffer();

        for (int i = 0; i < words.length; i++) {
            try {
                ret.append(Character.toUpperCase(words[i].charAt(0)));
                ret.append(words[i].substring(1));
                ret.append(" ");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret.toString().trim();
    }

    public static String getAnswerData(BaseModel baseModel) {
        String answerData = baseModel.getText();
        // The first pass removes lines made only of spaces or tabs, using multiline mode. The
        // second pass folds every whitespace run into one space, so "Hi\n\n  there " becomes "Hi
        // there". A null text throws NullPointerException.
        answerData = answerData.replaceAll("(?m)^[ \t]*\r?\n", "");
        answerData = answerData.replaceAll("\\s+", " ").trim();
        return answerData;
    }

    public static final boolean checkNetworkConnection(Context context) {
        boolean networkIsAvailable = NetworkUtils.isConnected(context);
        if (!networkIsAvailable) {
            // When offline, a toast is shown here, so callers only need to return early on false.
            CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
        }
        return networkIsAvailable;
    }

    /**
     * The tag on followTv is the state a tap would switch to, not the current state.
     */
    public static void setFollowText(TextView followTv, TextView followCountTv, String follow, String folloWCount, int follow_like) {
        followTv.setText(follow);
        followCountTv.setText(folloWCount);
        followTv.setTag(follow_like);
    }

    /**
     * The like icon is drawn to the left of the count as a compound drawable. isLiked goes into
     * the count view's tag, and the count is shown as a plain decimal string.
     */
    public static void setLikedViewBack(ImageView likedImage, TextView likedCountView, int drawableResId, int isLiked, int likeCount) {
        likedCountView.setTag(isLiked);
        likedCountView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        likedCountView.setText("" + likeCount);

    }

    /**
     * While the spinner shows, the parent is disabled so it cannot be tapped again. INVISIBLE
     * rather than GONE keeps both views' space, so the row does not shift.
     */
    public static void setCrossViewVisibility(ImageView cross, View cross_progress, boolean isVisible) {
        View viewParent = (View) cross.getParent();
        if (isVisible) {
            viewParent.setEnabled(true);
            cross.setVisibility(View.VISIBLE);
            cross_progress.setVisibility(View.INVISIBLE);
        } else {
            viewParent.setEnabled(false);
            cross.setVisibility(View.INVISIBLE);
            cross_progress.setVisibility(View.VISIBLE);
        }

    }

    public static void setFollowView(final TextView follow, final TextView followView, final View follow_progress, final AQuery aq, BaseModel baseModel, int position, final Context context, final FeedData feedData, final FeedPagerAdapter feedPagerAdapter, final int viewType, Card card) {

        View viewParent = (View) follow.getParent();
        final String followersCount = baseModel.getNoOfFollowers();
       // The block is shown only when the count is a non-blank string other than the literal
       // "null". Otherwise the parent is GONE and no tap listener is attached.
       if (followersCount != null && followersCount.trim().length() != 0 && !followersCount.equalsIgnoreCase("null")) {
            viewParent.setVisibility(View.VISIBLE);
            int folloersCount = Integer.parseInt(followersCount);

            // 0 = not followed, 1 = followed; the tag holds the state a click switches to
            final int isFollowed = baseModel.getFollowed();
            // A followed value other than 0 or 1 leaves the texts and tag as they were.
            if (isFollowed == 0) {
                setFollowText(follow, followView, "Follow", String.valueOf(folloersCount), 1);

            } else if (isFollowed == 1) {
                setFollowText(follow, followView, "Following", String.valueOf(folloersCount), 0);

            }

            viewParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The connectivity check runs before the view is disabled, so an offline tap
                    // leaves the block usable.
                    if(!checkNetworkConnection(context)){
                        return;
                    }

                    // The view here is the parent the listener was set on. Disabling and hiding it
                    // while the spinner shows blocks repeat taps.
                    view.setEnabled(false);
                    view.setVisibility(View.INVISIBLE);
                    follow_progress.setVisibility(View.VISIBLE);

                    if (null != feedPagerAdapter) {

                        // The count is read again from the question map entry keyed by the model's
                        // id, and that entry must exist or this throws NullPointerException. The
                        // direction comes from isFollowed captured at bind time: followed 1 with
                        // "10" becomes 9 and followed 0, and followed 0 with "10" becomes 11 and
                        // followed 1. This branch does not show the block again or hide the
                        // spinner itself.
                        int followers = Integer.parseInt(feedData.getMessageDetails().getQuestionMap().get(baseModel.getId()).getNoOfFollowers());

                        if (isFollowed == 1) {
                            followers--;
                            feedData.getMessageDetails().getQuestionMap().get(baseModel.getId()).setFollowed(0);
                        } else {

                            followers++;
                            feedData.getMessageDetails().getQuestionMap().get(baseModel.getId()).setFollowed(1);

                        }

                        feedData.getMessageDetails().getQuestionMap().get(baseModel.getId()).setNoOfFollowers(String.valueOf(followers));
                        feedPagerAdapter.notifyDataSetChanged();
                    } else {
                        // With no pager to rebind, the block is shown and enabled again and the
                        // spinner hidden.
                        view.setEnabled(true);
                        view.setVisibility(View.VISIBLE);
                        follow_progress.setVisibility(View.INVISIBLE);
                    }

                }
            });
        } else {
            viewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the value of the "error" field. It returns null when jsonObject is null or when
     * getString throws because the field is missing or cannot be read.
     */
    public static String getErrorMessage(final JSONObject jsonObject, final String key) {
        String error = "";
        if (null == jsonObject) {
            return null;
        }
        try {
            error = jsonObject.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return error;
    }

    /**
     * Like state and count come from getLike and getNoOfLikes on NcertDetail. Any other model is
     * cast to BaseMessageModel, so a different BaseModel subtype throws ClassCastException.
     */
    public static void setLikedView(final ImageView likedImage, final TextView likedCountView, final BaseModel baseModel, final View likeProgress, final int position, final String isQuestion, final AQuery aq, final Context context, final LikeModel.LikedCallBackHandler likedCallBackHandler, final int which, final int pos, final FeedPagerAdapter feedPagerAdapter, final Card card) {

        int liked = 0;
        int noOfLikes=0;
        if (baseModel instanceof NcertDetail) {
            liked = ((NcertDetail) baseModel).getLike();
            noOfLikes = ((NcertDetail) baseModel).getNoOfLikes();
        } else {
            liked = ((BaseMessageModel) baseModel).getLiked();
            noOfLikes = ((BaseMessageModel) baseModel).getNoOfLikes();
        }

        // At position 0, a message count of -1 hides the count view and returns before any
        // listener is attached, so nothing can be tapped there.
        if (position == 0 && baseModel instanceof BaseMessageModel) {
            if (((BaseMessageModel) baseModel).getNoOfLikes() == -1) {
                likedCountView.setVisibility(View.GONE);
                return;
            } else {
                likedCountView.setVisibility(View.VISIBLE);
            }
        }

        // 0 = not liked, 1 = liked; the tag holds the state a click switches to
        if (liked == 0) {
            setLikedViewBack(likedImage, likedCountView, R.drawable.like, 1, noOfLikes);

        } else if (liked == 1) {

            setLikedViewBack(likedImage, likedCountView, R.drawable.like_blue, 0, noOfLikes);

        }

        likedCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count view is disabled at once to block double taps. getLikeApiResponse
                // enables it again only on the offline path.
                view.setEnabled(false);

                // Only the exact string "1" records the question-card event, and any other value
                // records the answer-card event. A null isQuestion throws NullPointerException
                // here.
                if(isQuestion.equals("1")){
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.LABEL_FEED_QUESTION_CARD, GAConstants.LABEL_FEED_LIKE_QUESTION), context);
                }
                else{
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.LABEL_FEED_ANSWER_CARD, GAConstants.LABEL_FEED_LIKE_ANSWER), context);
                }



                MLog.e("DEBUG123-Utils", "like_is clicked" + isQuestion);

                getLikeApiResponse(likedImage, likedCountView, baseModel, likeProgress, position, isQuestion, context, likedCallBackHandler, which, feedPagerAdapter,pos,card);

            }
        });

    }

    /**
     * When online, the count is hidden and a spinner shown before the request. The listener built
     * here only logs the result. LikeParser receives the views and the adapter, so changing the
     * views after the call is left to it.
     */
    public static void getLikeApiResponse(final ImageView likedImage, final TextView likedCountView, final BaseModel baseModel, final View likeProgress, final int position, final String isQuestion, final Context context, final LikeModel.LikedCallBackHandler likedCallBackHandler, final int which, FeedPagerAdapter feedPagerAdapter, final int pos, final Card card) {

        // When offline, a toast is shown and the like, disabled by the tap, is enabled again.
        if(!checkNetworkConnection(context)){
            likedCountView.setEnabled(true);
            return;
        }

        likedCountView.setVisibility(View.INVISIBLE);
        likeProgress.setVisibility(View.VISIBLE);
        OnAPIResponseListener onAPIResponseListener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String s) {
                if (null != appData && appData.getData() != null && appData.isSucceeded()) {
                    MLog.d("Like Response", "Success");
                } else {
                    MLog.d("Like Response", "Failure");
                }
            }

            @Override
            public void onInternalServerError(String s, String s2) {
                MLog.d("Like Response", s);
            }

            @Override
            public void onAPIParsingException(JSONException e, String s) {
                MLog.d("Like Response", e.getMessage());
            }
        };


        LikeParser likeParser = new LikeParser(context, likedImage, likedCountView, likeProgress, baseModel,feedPagerAdapter);
        LikeManager likeManager = new LikeManager(likeParser, onAPIResponseListener);

        // which: 0 = message, 1 = NCERT, 2 = textbook
        String url = null;
        // Codes 1 and 2 also record an analytics event before choosing their endpoint. Any other
        // code leaves url null, so likeCard is not called.
        if (which == 0) {

            url = "https://www.study-portal.example/askanswerapi/v1/putMessageLike";
        } else if (which == 1) {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_NCERT_TEXTBOOK_CARD, GAConstants.LABEL_FEED_LIKE), context);
            url = "https://www.study-portal.example/mnapi/json/ncert_like/";
        } else if (which == 2) {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_NCERT_TEXTBOOK_CARD, GAConstants.LABEL_FEED_LIKE), context);
            url = "https://www.study-portal.example/mnapi/json/textbook_like/";
        }


        if (null != url && url.length() > 0) {
            // position, which and the adapter are passed on, and null goes in the slot after
            // likeProgress.
            likeManager.likeCard(url, isQuestion, likedImage, likedCountView, baseModel, position,likeProgress,null,which,feedPagerAdapter);
        }

    }

    /**
     * Puts a ProgressBar in a full-width, content-height LinearLayout with its children centered.
     * The bar gets 20 pixels of padding above and below, and progressSize is in dp. The container
     * is returned, not the bar.
     */
    public static View getCustomProgressView(Context context, int progressSize) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setPadding(0, 20, 0, 20);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.costum_progress_bar));

        linearLayout.addView(progressBar);

        Utils.setProgressViewSize(progressSize, progressBar, context);

        progressBar.setVisibility(View.VISIBLE);

        return linearLayout;
    }

    /**
     * Width and height are both set from the same dp size, so the view is square.
     * LinearLayout.LayoutParams matches the LinearLayout parent used in getCustomProgressView.
     */
    public static void setProgressViewSize(int size, View progressBar, Context context) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(CommonUtils.convertDpToPixel(size, context),
                CommonUtils.convertDpToPixel(size, context));
        progressBar.setLayoutParams(param);
    }

    /**
     * updateDrawState does not call super, so the span gets neither the link color nor an
     * underline and keeps the text's own look. onClick is empty, so taps on it do nothing.
     */
    static class MyClickableSpan extends ClickableSpan {

        String clicked;

        public MyClickableSpan(String clicked) {
            this.clicked = clicked;
        }


        @Override
        public void updateDrawState(TextPaint ds) { // override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * The view is removed only when it is non-null, attached to some parent, and linearLayout is
     * non-null. If its parent is a different layout, removeView on linearLayout finds no such
     * child and leaves the view attached.
     */
    public static void removeView( View view, LinearLayout linearLayout){

        if (view != null) {
            if (view.getParent() != null) {
                if(null != linearLayout){
                linearLayout.removeView(view);
                }
            }
        }

    }

    /**
     * This listener is an instance field, so it exists only on a Utils object and not for the
     * static helpers. It dispatches on the type string.
     */
    private OnAPIResponseListener onAPIResponseListener =
            new OnAPIResponseListener() {

                @Override
                public void onAPIResponse(AppData appData,
                                          String type) {
                    if (null != appData
                            && appData.getData() != null) {
                        switch (type) {
                            case "track_feed":
                                // For "track_feed" the data must be a String, or the cast throws
                                // ClassCastException. Only the exact text "success" is logged as a
                                // successful send.
                                String msg = (String) appData.getData();
                                if (msg.equals("success")) {
                                    MLog.d("FeedTracking", "Data send successfully " + msg);

                                } else {
                                    MLog.d("FeedTracking", " Data not send successfully" + msg);
                                }
                                break;
                            case "track_app_events":
                                // "track_app_events" responses and unknown types are accepted
                                // without any action.
                                break;
                        }
                    } else {
                        MLog.d("FeedTracking", "Data is null");
                    }
                }

                @Override
                public void onInternalServerError(String errMsg, String type) {
                    MLog.d("FeedTracking", "Internal Server Error");
                }

                @Override
                public void onAPIParsingException(JSONException exception, String type) {
                    MLog.d("FeedTracking", "Parsing Exception");
                }

            };

}
