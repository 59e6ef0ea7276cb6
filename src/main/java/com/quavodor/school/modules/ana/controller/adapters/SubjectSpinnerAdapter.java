/*
 * Spinner adapter that shows each SubjectData by its name, both in the closed spinner and in its
 * drop-down list.
 */
package com.quavodor.school.modules.ana.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.SubjectData;

import java.util.List;

public class SubjectSpinnerAdapter extends ArrayAdapter<SubjectData> {

	public SubjectSpinnerAdapter(Context context, int resource, List<SubjectData> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter reuses or inflates the constructor's layout and sets the item's toString
		// text, which the subject name then replaces. No field id is given, so that layout's root
		// must be a TextView, and tvTitle is found only if the root carries that id.
		View view = super.getView(position,convertView,parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		SubjectData data = getItem(position);
		tvTitle.setText(data.getName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows follow the same steps, so the open list also shows subject names rather
		// than toString text.
		View view = super.getDropDownView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		SubjectData data = getItem(position);
		tvTitle.setText(data.getName());
		return view;
	}

}
