/*
 * A search box that changes its text colour and right-hand icon with focus, shows a shadow overlay
 * while focused, and clears itself on the Back key or on a tap near the right icon. Every focus
 * change goes through one listener into setFocusViewVisibility, which is the single place where
 * colour, icon, filter view, parent background, shadow and keyboard are updated. The parent,
 * filter and shadow views are optional and only take part once setParentLayout and setShadowView
 * have been called. Tapping the shadow or the icon zone clears focus, and that focus change is
 * what hides the shadow and the keyboard.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.utils.CommonUtils;

/**
 * 
 * This class includes customization of Edittext
 * 
 */
public class CustomEditText extends EditText {
    /**
     * Holds the last non-null right drawable passed to setCompoundDrawables; onTouchEvent uses its
     * bounds to size the tap zone.
     */
    private Drawable dRight;

    private Context context;

    private Rect rBounds;

    /**
     * Stays -1 until setParentLayout is called; only mode 0 makes focus changes swap the right
     * icon.
     */
    private int mode = -1;

    private ViewGroup parentLayout;

    private View filterView;

    private View shadowView;

    private StartSearchListener searchListener;

    /**
     * True while the focused icon from setDrawableRight is shown; when a search listener is set, a
     * tap on the icon zone clears text only while this is true.
     */
    private boolean isCross = false;

    /**
     * Constructor
     * @param context
     */
    public CustomEditText(Context context) {
        super(context);
        this.context = context;
        // Focus is cleared before the listener is installed, so this clearFocus never runs
        // setFocusViewVisibility.
        clearFocus();
        setFocusChangeListener();
    }

    /**
     * Constructor
     * @param context
     * @param attr
     */
    public CustomEditText(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        clearFocus();
        setFocusChangeListener();
    }

    /**
     * Constructor
     * @param context
     * @param attr
     * @param defStyle
     */
    public CustomEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        clearFocus();
        setFocusChangeListener();
    }

    /**
     * The values are only read at the next focus change: filterView is hidden and the parent
     * background recoloured while focused, and both are restored on blur.
     */
    public void setParentLayout(ViewGroup parentLayout,int mode,View filterView) {
        this.parentLayout = parentLayout;
        this.mode = mode;
        this.filterView = filterView;
    }

    public void setShadowView(View shadowView) {
        this.shadowView = shadowView;
        // Returning false leaves the touch unconsumed for the shadow view; the focus change then
        // hides the shadow and the keyboard through the focus listener.
        shadowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearFocus();
                return false;
            }
        });
    }

    public void setSearchListener(StartSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Function : to set the focus change listener on view
     * 
     * 
     */
    public void setFocusChangeListener()  {
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View viewName, boolean isFocus) {
                setFocusViewVisibility(isFocus);
            }

        });
    }

    /**
     * Function : Clear focus of edit text
     */
    public void clearEdittextFocus() {
        if (hasFocus()) {
            clearFocus();
        }
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the Back release clears focus; returning false leaves the key unconsumed so normal
        // Back handling still runs, while ACTION_DOWN goes straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearEdittextFocus();
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Function : Set clear icon on drawable right
     * 
     *
     */
    public void setDrawableRight(boolean isFocus) {
        Drawable drawable;
        if (isFocus) {
            isCross = true;
            drawable = getContext().getResources().getDrawable(
                    R.drawable.search_selector);
        } else {
            isCross = false;
            drawable = getContext().getResources().getDrawable(
                    R.drawable.search);
        }

        // This call ends in the setCompoundDrawables override, so dRight always tracks the icon
        // chosen here.
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Function to set text color
     * 
     *
     */
    public void setTextColor(boolean isFocus) {
        // The boolean overload picks a colour resource and passes it to TextView's int overload.
        if (isFocus) {
            setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            setTextColor(getContext().getResources().getColor(R.color.hintColor));
        }
    }

    /**
     * Function to change visibility of views on highlighting the text view
     * 
     *
     */
    public void setFocusViewVisibility(boolean isFocus) {
        setTextColor(isFocus);
        if (mode == 0) {
            setDrawableRight(isFocus);
        }

        // With no shadow view set, a focus change only updates the text colour and the icon.
        if (shadowView != null) {
            if (isFocus) {
                if(filterView != null)
                    filterView.setVisibility(View.GONE);
                if(parentLayout != null)
                    parentLayout.setBackgroundResource(R.color.chapter_list_view_font);

                if (shadowView.getVisibility() == View.GONE)
                    shadowView.setVisibility(View.VISIBLE);
            } else {
                if(filterView != null)
                    filterView.setVisibility(View.VISIBLE);
                if(parentLayout != null)
                    parentLayout.setBackgroundResource(R.color.askandanswersecondaryheadercolor);

                // The visibility checks make repeated calls harmless; the keyboard is hidden only
                // when a visible shadow is actually being removed.
                if (shadowView.getVisibility() == View.VISIBLE) {
                    shadowView.setVisibility(View.GONE);
                    CommonUtils.hideKeyBoard(this, context);
                }
            }
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        // A null right drawable is ignored here, so dRight keeps the previous icon for hit
        // testing.
        if (right != null) {
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MLog.e("DEBUG123-", "clicked");
        // The analytics event is sent on every release, whether or not it lands in the icon zone.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_SEARCH, GAConstants.ACTION_ANA_TOP_HEADER, GAConstants.LABEL_ANA_SEARCH_FIELD, context);
            if (dRight != null) {
                rBounds = dRight.getBounds();
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // The tap zone is six icon widths wide, or four when a search listener is set and
                // the plain search icon is shown. With a 24 px icon it starts 144 px or 96 px from
                // getWidth().
                int rightSpacing = rBounds.width() * 6;

                if (null != searchListener && !isCross) {
                    rightSpacing = rBounds.width() * 4;
                }

                // The zone runs horizontally from getWidth() minus rightSpacing to the right
                // padding edge, and vertically between the top and bottom padding.
                if (x >= (this.getWidth() - rightSpacing)
                        && x <= (this.getWidth() - this.getPaddingRight())
                        && y >= this.getPaddingTop()
                        && y <= (this.getHeight() - this
                                .getPaddingBottom())) {
                    MLog.e("DEBUG123-", "clicked");
                    // With a listener, a tap on the plain search icon changes nothing here;
                    // without one, any tap in the zone clears the text and focus.
                    if (null != searchListener) {
                        if (isCross) {
                            this.setText("");
                            clearEdittextFocus();
                        }
                    } else {
                        this.setText("");
                        clearEdittextFocus();
                    }
                }
            }
        }
        // The event is always passed on, so cursor placement and focus still work after the custom
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        dRight = null;
        rBounds = null;
        super.finalize();
    }
}
