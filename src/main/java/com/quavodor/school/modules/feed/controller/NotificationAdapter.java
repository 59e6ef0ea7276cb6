/*
 * Shows each notification of a FeedNotificationData as a row and lets a tap mark it read. Rows are
 * always read from the data object through getNotificationList, so the adapter keeps no list of
 * its own. The read flag lives on each Notification, and markRead sets it only once the server
 * confirms. It then redraws every row so the background follows the flag.
 */
package com.quavodor.school.modules.feed.controller;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.feed.model.data.FeedNotificationData;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;

/**
 * The feed notifications, unread ones on a tinted background. Tapping an unread one marks it read
 * on the server and here.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Background of a row whose isRead is anything other than 1; read rows are white.
     */
    private static final int UNREAD_COLOR = 0xFFE8F0FA;
    private final FeedNotificationData data;
    private final Context context;

    public NotificationAdapter(FeedNotificationData data, Context context) {
        this.data = data;
        this.context = context;
    }

    /**
     * Asks the data object on each call, so getItemCount and binding see the same current list.
     */
    public List<FeedNotificationData.Notification> getNotificationList() {
        return data.getNotificationList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FeedNotificationData.Notification notification = getNotificationList().get(position);
        // A null text shows as empty instead of being parsed as HTML.
        holder.tvText.setText(notification.getText() == null ? "" : Html.fromHtml(notification.getText()));
        // A timestamp of zero or less leaves the time blank.
        holder.tvTime.setText(notification.getTimestamp() > 0 ? CommonUtils.getActionAge(notification.getTimestamp()) : "");
        if (!TextUtils.isEmpty(notification.getUserImage())) {
            holder.ivUser.setImageUrl(notification.getUserImage(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            // Passing null clears any image a recycled row still shows from an earlier
            // notification.
            holder.ivUser.setImageUrl(null, QuavodorApplication.getInstance().getImageLoader());
        }
        holder.itemView.setBackgroundColor(notification.getIsRead() == 1 ? 0xFFFFFFFF : UNREAD_COLOR);
        // The listener is set on every bind, so a recycled row always refers to the notification
        // now at its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markRead(notification);
            }
        });
    }

    private void markRead(final FeedNotificationData.Notification notification) {
        // Already-read notifications send no request.
        if (notification.getIsRead() == 1) {
            return;
        }
        // Server errors and parsing errors are ignored, so the row stays unread and a later tap
        // tries again. isRead changes only on success, so each tap before the reply sends its own
        // request.
        new FeedManager(new FeedParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if (appData != null && appData.isSucceeded()) {
                    notification.setIsRead(1);
                    // Redraws every row, turning this one white.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
            }
        }).putNotificationRead("mark_read_request_tag", notification.getId());
    }

    @Override
    public int getItemCount() {
        return getNotificationList().size();
    }

    /**
     * Holds the row's three views, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView ivUser;
        final TextView tvText;
        final TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            ivUser = (NetworkImageView) itemView.findViewById(R.id.ivNotificationUser);
            tvText = itemView.findViewById(R.id.tvNotificationText);
            tvTime = itemView.findViewById(R.id.tvNotificationTime);
        }
    }
}
