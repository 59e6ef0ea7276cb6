package com.quavodor.school.modules.content.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.quavodor.school.dashboard.feed.model.BaseModel;
import com.quavodor.school.modules.search.model.data.SearchData;

/**
 * The ask-and-answer ellipsizing text view (text beyond the maximum lines ends in "...(more)"),
 * fed from a search result instead of a feed card.
 */
public class EllipsizingTextView extends com.quavodor.school.modules.askandanswer.utils.EllipsizingTextView {

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the image getter for the search result's content. The card that the base view flags
     * when the text holds images is this view's own.
     */
    public void setImageGetter(Html.ImageGetter imageGetter, int position, SearchData searchData) {
        setImageGetter(imageGetter, position, searchData == null ? null : searchData.getContent(), new BaseModel());
    }
}
