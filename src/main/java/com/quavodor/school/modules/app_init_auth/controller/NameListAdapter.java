/*
 * A generic RecyclerView adapter for lists shown as one name per row. Subclasses supply each
 * item's text and the action on a tap; the base class inflates the given row layout, writes the
 * name into the given text view, and wires the tap.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of names, one item layout each; a tap hands the item on. BoardAdapter and GradeAdapter
 * are the lists of the board and grade pickers.
 */
abstract class NameListAdapter<T> extends RecyclerView.Adapter<NameListAdapter.NameViewHolder> {

    /**
     * Held as passed, not copied. getItemCount reads it live, so changes to the list need the
     * usual notify calls before they show.
     */
    private final List<T> items;
    private final int layoutId;
    private final int nameViewId;

    NameListAdapter(List<T> items, int layoutId, int nameViewId) {
        this.items = items;
        this.layoutId = layoutId;
        this.nameViewId = nameViewId;
    }

    abstract String nameOf(T item);

    abstract void onItemSelected(T item);

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NameViewHolder(view, nameViewId);
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        final T item = items.get(position);
        holder.tvName.setText(nameOf(item));
        // The listener is replaced on every bind, so a recycled row reports the item it shows now,
        // not the one it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {

        final TextView tvName;

        NameViewHolder(View itemView, int nameViewId) {
            super(itemView);
            tvName = itemView.findViewById(nameViewId);
        }
    }
}
