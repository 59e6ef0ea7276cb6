/*
 * Spinner adapter over chapter entries in which textbook entries act as headings. A textbook entry
 * shows the textbook name in bold italic, centred, while a chapter entry shows the chapter name in
 * normal style with no gravity. The closed spinner and the drop-down use the same rules.
 */
package com.quavodor.school.modules.ana.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.model.data.AnAChapterData;

import java.util.List;

public class ChapterSpinnerAdapter extends ArrayAdapter<AnAChapterData> {

	public ChapterSpinnerAdapter(Context context, int resource,	List<AnAChapterData> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ArrayAdapter reuses or inflates the constructor's layout and fills it with the item's
		// toString text. That layout's root must be a TextView, and the text is overwritten below.
		View view = super.getView(position,convertView,parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		AnAChapterData data = getItem(position);
		// Both branches set typeface and gravity because ArrayAdapter recycles convertView;
		// without that reset, a chapter row could keep a heading's bold italic and centring.
		if(data.isTextBook()){
			tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(data.getTextBookName());
		}else{
			tvTitle.setTypeface(null, Typeface.NORMAL);
			tvTitle.setGravity(Gravity.NO_GRAVITY);
			tvTitle.setText(data.getChapterName());
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		 // Drop-down rows repeat the same styling, so textbook headings look the same in the open
		 // list.
		 View view = super.getDropDownView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		AnAChapterData data = getItem(position);
		if(data.isTextBook()){
			tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(data.getTextBookName());
		}else{
			tvTitle.setTypeface(null, Typeface.NORMAL);
			tvTitle.setGravity(Gravity.NO_GRAVITY);
			tvTitle.setText(data.getChapterName());
		}
		return view;
	}
}
