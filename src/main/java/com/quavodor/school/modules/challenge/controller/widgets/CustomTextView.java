package com.quavodor.school.modules.challenge.controller.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * A text view whose font can be switched at run time to a font file of the assets, named by path
 * (e.g. "fonts/Roboto-Bold.ttf").
 */
public class CustomTextView extends AppCompatTextView {

    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap<>();

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fonts are loaded once per path. When the assets lack the file, the system sans-serif is used,
     * bold when the file name says so.
     */
    public void setTypeFace(Context context, String fontPath) {
        Typeface typeface = TYPEFACE_CACHE.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (RuntimeException e) {
                typeface = Typeface.create("sans-serif",
                        fontPath.contains("Bold") ? Typeface.BOLD : Typeface.NORMAL);
            }
            TYPEFACE_CACHE.put(fontPath, typeface);
        }
        setTypeface(typeface);
    }
}
