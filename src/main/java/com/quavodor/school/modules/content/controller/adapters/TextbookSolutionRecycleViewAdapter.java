/*
 * Declares a RecyclerView adapter over a list of textbook solutions whose item count is always 0.
 * A RecyclerView using it therefore shows no rows and never asks it to create or bind holders. The
 * ViewHolder expects a view that holds TextViews with the ids id and content.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.TextbookData;

import java.util.ArrayList;

public class TextbookSolutionRecycleViewAdapter extends RecyclerView.Adapter<TextbookSolutionRecycleViewAdapter.ViewHolder> {

	private ArrayList<TextbookData> mTextbookSolutions;
	private final Context mContext;

	public TextbookSolutionRecycleViewAdapter(Context context, ArrayList<TextbookData> textbookSolutionData) {
		super();
		mTextbookSolutions = textbookSolutionData;
		mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(null);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView mIdView;
		public final TextView mContentView;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			mIdView = (TextView) view.findViewById(R.id.id);
			mContentView = (TextView) view.findViewById(R.id.content);
		}

		@Override
		public String toString() {
			// Appends the content text in quotes to the default holder description, so a holder
			// showing Q1 ends in 'Q1'.
			return super.toString() + " '" + mContentView.getText() + "'";
		}
	}
}
