/*
 * parseApiResponse always returns an AppData that holds the raw reply, and it adds an error code
 * and message when the reply is not a success. In parallel, a posted runnable runs updateLikeView,
 * which restores the progress and text views. On success, updateLikeView moves the shown count by
 * one, swaps the icon, copies the count and rating into the model, and refreshes the pager.
 * Because the rating is fixed when the parser is built, each like request needs its own parser.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.dashboard.feed.model.BaseMessageModel;
import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.dashboard.feed.model.NcertDetail;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply to a feed like and updates the like view that sent it: count, icon, the model
 * and the card pager. The rating sent is the like view's tag when the parser is made (1 like, 0
 * unlike). View work is posted to the main thread.
 */
public class LikeParser implements ApiParser {

    private final Context context;
    private final ImageView likedImageView;
    private final TextView likedTextView;
    private final View progressView;
    private final BaseModel baseModel;
    private final FeedPagerAdapter feedPagerAdapter;
    private final int ratingId;

    public LikeParser(Context context, ImageView likedImageView, TextView likedTextView, View progressView,
                      BaseModel baseModel, FeedPagerAdapter feedPagerAdapter) {
        this.context = context;
        this.likedImageView = likedImageView;
        this.likedTextView = likedTextView;
        this.progressView = progressView;
        this.baseModel = baseModel;
        this.feedPagerAdapter = feedPagerAdapter;
        // The tag must already hold an Integer. A null tag fails when it is unboxed into the int.
        this.ratingId = (Integer) likedTextView.getTag();
    }

    /**
     * A reply whose "success" key is true or 1 counts as done; otherwise the "error" text is shown.
     */
    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        AppData appData = new AppData();
        JSONObject obj = null;
        try {
            // A null or malformed reply leaves obj null. That counts as a failure below instead of
            // being thrown.
            obj = response == null ? null : new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both a boolean true and a numeric 1 are accepted as success.
        final boolean success = obj != null && (obj.optBoolean("success") || obj.optInt("success") == 1);
        String error = null;
        if (!success) {
            error = Utils.getErrorMessage(obj, "error");
            appData.setErrorCode(1);
            appData.setErrorMessage(error);
        }
        appData.setData(response);
        // This final copy is needed because the anonymous runnable captures it.
        final String errorMessage = error;
        // The view update is only queued on the main looper, so this method returns without
        // waiting for it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateLikeView(success, errorMessage);
            }
        });
        return appData;
    }

    private void updateLikeView(boolean success, String error) {
        // These views are reset on both outcomes so the like control can be used again.
        progressView.setVisibility(View.INVISIBLE);
        likedTextView.setVisibility(View.VISIBLE);
        likedTextView.setEnabled(true);
        if (!success) {
            CommonUtils.showToast(context, error != null ? error : "Sorry can not perform the action");
            return;
        }
        // The count comes from the text on screen, so that text must parse as an integer. For
        // example, "12" with ratingId 1 becomes 13 with the blue icon, and with ratingId 0 it
        // becomes 11 with the plain icon.
        int likeCount = Integer.parseInt(likedTextView.getText().toString());
        if (ratingId == 0) {
            likeCount--;
            Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like, 1, likeCount);
        } else {
            likeCount++;
            Utils.setLikedViewBack(likedImageView, likedTextView, R.drawable.like_blue, 0, likeCount);
        }
        // The model gets the new count and the rating that was sent, so later binds draw the same
        // state. Model types other than these two are not updated.
        if (baseModel instanceof NcertDetail) {
            ((NcertDetail) baseModel).setNoOfLikes(likeCount);
            ((NcertDetail) baseModel).setLike(ratingId);
        } else if (baseModel instanceof BaseMessageModel) {
            ((BaseMessageModel) baseModel).setNoOfLikes(likeCount);
            ((BaseMessageModel) baseModel).setLiked(ratingId);
        }
        // With no pager adapter, only the views on screen change.
        if (feedPagerAdapter != null) {
            feedPagerAdapter.notifyDataSetChanged();
        }
    }
}
