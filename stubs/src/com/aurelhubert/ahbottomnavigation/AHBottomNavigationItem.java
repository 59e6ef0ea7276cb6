// Stand-in for AHBottomNavigationItem (com.aurelhubert.ahbottomnavigation): the title, icon and colour of one bottom tab.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class AHBottomNavigationItem {

    private final String title;
    private final int titleRes;
    private final int drawableRes;
    private final int colorRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.titleRes = 0;
        this.drawableRes = drawableRes;
        this.colorRes = 0;
    }

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.title = null;
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    public String getTitle(Context context) {
        return titleRes != 0 ? context.getString(titleRes) : title;
    }

    public Drawable getDrawable(Context context) {
        return drawableRes != 0 ? ContextCompat.getDrawable(context, drawableRes) : null;
    }

    public int getColor(Context context) {
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : Color.TRANSPARENT;
    }
}
