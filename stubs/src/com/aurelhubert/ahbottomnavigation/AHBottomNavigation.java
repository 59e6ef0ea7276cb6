// Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation): a row of tabs built from the added items, with colours, title modes and notification badges.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabs are this view's own children here, in add order, while the real AHBottomNavigation is a
 * FrameLayout that keeps its tabs in an inner container, so getChildAt and getViewAtPosition reach
 * a tab directly only in this stub.
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        /** Returns whether the selection was handled. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final Map<Integer, String> notifications = new HashMap<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private int accentColor = Color.parseColor("#F63D2B");
    private int inactiveColor = Color.parseColor("#747474");
    private int defaultBackgroundColor = Color.WHITE;
    private int notificationTextColor = Color.WHITE;
    private int notificationBackgroundColor = Color.parseColor("#F63D2B");
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;

    public AHBottomNavigation(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        createTabs();
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        items.addAll(newItems);
        createTabs();
    }

    public void removeAllItems() {
        items.clear();
        notifications.clear();
        createTabs();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /** Selects a tab; a position outside the items is ignored. */
    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        updateTabs();
        if (useCallback && tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        updateTabs();
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        updateTabs();
    }

    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
        updateTabs();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateTabs();
    }

    /** Shows the text as a badge on the tab; an empty or null text removes the badge. */
    public void setNotification(String title, int itemPosition) {
        // Any position is stored, even one with no tab, and its badge shows if a tab later appears
        // at that position; the real AHBottomNavigation throws IndexOutOfBoundsException for a
        // position outside its items.
        notifications.put(itemPosition, title);
        updateTabs();
    }

    public void setNotificationTextColor(int notificationTextColor) {
        this.notificationTextColor = notificationTextColor;
        updateTabs();
    }

    public void setNotificationBackgroundColor(int notificationBackgroundColor) {
        this.notificationBackgroundColor = notificationBackgroundColor;
        updateTabs();
    }

    public View getViewAtPosition(int position) {
        return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
    }

    // Each tab: a vertical LinearLayout of [FrameLayout(icon, badge), title].
    private void createTabs() {
        removeAllViews();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            AHBottomNavigationItem item = items.get(i);
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            FrameLayout iconFrame = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getDrawable(context));
            iconFrame.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            iconFrame.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            TextView title = new TextView(context);
            title.setText(item.getTitle(context));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine(true);
            tab.addView(iconFrame);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    private void updateTabs() {
        setBackgroundColor(defaultBackgroundColor);
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) getChildAt(i);
            ViewGroup iconFrame = (ViewGroup) tab.getChildAt(0);
            ImageView icon = (ImageView) iconFrame.getChildAt(0);
            TextView badge = (TextView) iconFrame.getChildAt(1);
            TextView title = (TextView) tab.getChildAt(1);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            tab.setSelected(selected);
            icon.setColorFilter(color);
            title.setTextColor(color);
            title.setVisibility(titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected) ? VISIBLE : GONE);
            String notification = notifications.get(i);
            badge.setText(notification);
            badge.setTextColor(notificationTextColor);
            badge.setBackgroundColor(notificationBackgroundColor);
            badge.setVisibility(TextUtils.isEmpty(notification) ? GONE : VISIBLE);
        }
    }
}
