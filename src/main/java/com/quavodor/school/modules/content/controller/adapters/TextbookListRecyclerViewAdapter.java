/*
 * Shows a list of textbooks as rows with an icon and a name, highlights one row by position, and
 * reports taps through the OnRowClick callback. The list, the selected position and the callback
 * are kept in fields. onBindViewHolder looks each row up with the bounds-checked getItem, and the
 * private setData styles it. Neither setData(list) nor setSelected refreshes the view, so the
 * caller has to trigger a rebind (for example notifyDataSetChanged) before a change appears.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.challenge.controller.widgets.CustomTextView;

import java.util.ArrayList;

public class TextbookListRecyclerViewAdapter extends RecyclerView.Adapter<TextbookListRecyclerViewAdapter.ViewHolder> {

	ArrayList<TextbookData> mTextbookList;
	Context mContext;
	OnRowClick onRowClickListener;
	/**
	 * Position of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setSelected changes it.
	 */
	private int mSelectedItem = 0;

	public TextbookListRecyclerViewAdapter(
			ArrayList<TextbookData> textbookList, Context context, OnRowClick onRowClickListener) {

		this.mContext = context;
		this.mTextbookList = textbookList;
		this.onRowClickListener = onRowClickListener;
	}

	public void setData(ArrayList<TextbookData> textbookList) {
		this.mTextbookList = textbookList;
	}

	public interface OnRowClick {
		void onRowItemClick(TextbookData textbook, int position);
	}

	public void setSelected(int position) {
		this.mSelectedItem = position;
	}

	@Override
	public TextbookListRecyclerViewAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_textbook, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final TextbookListRecyclerViewAdapter.ViewHolder holder, int position) {
		TextbookData data = getItem(position);
		if (data == null) {
			return;
		}

		setData(data, holder, position);
	}

	private void setData (TextbookData data, ViewHolder holder, int position) {
		if (data == null) {
			return;
		}

		holder.tvTextbookName.setText(data.getName());
		// The bound position is stored on the row view so the click handler below can read it back
		// rather than capture it.
		holder.mView.setTag(position);

		// Both branches set the icon, typeface, colour and size, so a recycled row that was
		// highlighted is fully reset when bound to another position.
		if(position == mSelectedItem) {
			holder.ivTextbookIcon.setImageResource(R.drawable.ic_default_green);
			holder.tvTextbookName.setTypeFace(mContext, mContext.getResources().getString(R.string.robot_bold));
			holder.tvTextbookName.setTextColor(mContext.getResources().getColor(R.color.color_primary));
			holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_18sp));
		} else {
			holder.ivTextbookIcon.setImageResource(R.drawable.ic_default);
			holder.tvTextbookName.setTypeFace(mContext, mContext.getResources().getString(R.string.roboto_regular));
			holder.tvTextbookName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
			holder.tvTextbookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_16sp));
		}

		if (onRowClickListener != null) {
			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRowClickListener != null) {
						// If the list was replaced after binding, the tag may point past its end;
						// getItem then returns null, and that null is passed on to the callback.
						int position = (int) v.getTag();
						onRowClickListener.onRowItemClick(getItem(position), position);
					}
				}
			});
		}
	}

	public TextbookData getItem(int position) {
		if (mTextbookList == null) {
			return null;
		}

		// Out-of-range positions give null instead of throwing: with three textbooks, getItem(3)
		// and getItem(-1) both return null.
		return (position < mTextbookList.size() && position >= 0) ? mTextbookList.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return (mTextbookList == null) ? 0 : mTextbookList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final CustomTextView tvTextbookName;
		public ImageView ivTextbookIcon;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			tvTextbookName = (CustomTextView) view.findViewById(R.id.tv_textbook_name);
			ivTextbookIcon = view.findViewById(R.id.ivTextbookIcon);
		}
	}
}
