/*
 * Binds a list that can mix two kinds of item into the same row layout. rowAt turns each item into
 * a map keyed by "heading" and "detail", so binding and click reporting treat both kinds alike.
 * The click listener reports that map together with the row's position at click time.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;

import java.util.HashMap;
import java.util.List;

/**
 * The rows of the feedback sheet: feedback types as maps with a "heading" and a "detail", or
 * plain category names.
 */
public class FeedbackListRecyclerViewAdapter extends RecyclerView.Adapter<FeedbackListRecyclerViewAdapter.ViewHolder> {

    /**
     * Told which row was tapped; a category row comes as a map with only its "heading".
     */
    public interface OnRowClick {
        /**
         * The map is the row's own map for map items, and a new one for any other item.
         */
        void onRowItemClick(HashMap menuObj, int position);
    }

    /**
     * Read on every bind and never copied, so changes the caller makes show once the adapter is
     * notified.
     */
    private final List<?> items;
    private final Context context;
    private final OnRowClick onRowClick;

    public FeedbackListRecyclerViewAdapter(List<?> items, Context context, OnRowClick onRowClick) {
        this.items = items;
        this.context = context;
        this.onRowClick = onRowClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The detail row is hidden when the map has no "detail", which is always the case for
        // category rows.
        final HashMap<String, String> row = rowAt(position);
        holder.heading.setText(row.get("heading"));
        String detail = row.get("detail");
        holder.detail.setText(detail);
        holder.detail.setVisibility(detail == null ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not when bound, so it stays right after rows
                // move; it is -1 if the row has been removed.
                onRowClick.onRowItemClick(row, holder.getAdapterPosition());
            }
        });
    }

    /**
     * A HashMap item is returned as is, assumed to map text to text. Any other item is wrapped on
     * each bind, so "Maths" gives {"heading"="Maths"} and a null item gives the heading "null".
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, String> rowAt(int position) {
        Object item = items.get(position);
        if (item instanceof HashMap) {
            return (HashMap<String, String>) item;
        }
        HashMap<String, String> row = new HashMap<>();
        row.put("heading", String.valueOf(item));
        return row;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two text views so each bind does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView heading;
        final TextView detail;

        ViewHolder(View itemView) {
            super(itemView);
            heading = itemView.findViewById(R.id.tvFeedbackHeading);
            detail = itemView.findViewById(R.id.tvFeedbackDetail);
        }
    }
}
