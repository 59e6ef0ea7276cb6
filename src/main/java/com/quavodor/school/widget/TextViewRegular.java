/*
 * Every TextViewRegular gets a normal-weight sans-serif typeface, whether it is created in code or
 * inflated from XML.
 */
package com.quavodor.school.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's regular (normal weight, sans-serif) font.
 */
public class TextViewRegular extends AppCompatTextView {

    public TextViewRegular(Context context) {
        super(context);
        setRegularTypeface();
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRegularTypeface();
    }

    public TextViewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRegularTypeface();
    }

    private void setRegularTypeface() {
        // Because this runs after super, it replaces any typeface that the XML attributes set
        // during construction.
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
