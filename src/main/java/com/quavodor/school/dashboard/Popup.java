/*
 * Dropdown menu built on one PopupWindow whose content, popup_view, is inflated once in the
 * constructor. addItem and addItemAskAnswer append rows into popup_menu_item_container, and items
 * pile up across calls until clearAllMopupMenuItem empties it. show and showaskAnswer size the
 * window as a percentage of screen width, place it near an anchor view, and point an arrow at the
 * anchor by setting the arrow's left margin. While the menu is open the anchor's text and icon are
 * tinted as selected, and closePopup reverts them. setOnItemClickListener must be called before
 * any item is tapped, because the touch handlers call the listener without a null check.
 */
package com.quavodor.school.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

public class Popup {

	private static final String TAG = "Popup";
	private Activity activity;
	private OnPopupItemClickListener onPopupItemClickListener;
	private LayoutInflater lInf;
	private PopupWindow popupWindow;
	private RelativeLayout rootViewParent;
	private RelativeLayout rootView;
	private LinearLayout linearLayout;
	View viewOuter, separator;
	private TextView textView;
	private ImageView imageView;
	private RelativeLayout triangle;
	private RelativeLayout popup_menu_ll_outer;
	private RelativeLayout arrowViewRL;
	private LinearLayout popup_menu_item_container;
	/**
	 * Set once the pre-draw positioning in show has run, so the arrow is placed only once per show
	 * call.
	 */
	boolean changedListenerstarted = false;

	public Popup(Context context) {

		
		// The context must be an Activity, or this cast throws a ClassCastException.
		activity = (Activity) context;
		popupWindow = new PopupWindow(context);
		lInf = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootViewParent = (RelativeLayout) lInf.inflate(R.layout.popup_view, null);
		rootView = (RelativeLayout) rootViewParent.findViewById(R.id.rootViewParent);
		arrowViewRL = (RelativeLayout) rootViewParent.findViewById(R.id.arrow_ll);
		popup_menu_item_container = (LinearLayout) rootViewParent.findViewById(R.id.popup_menu_item_container);
		popup_menu_ll_outer = (RelativeLayout) rootViewParent.findViewById(R.id.popup_menu_ll_outer);
		

	}

	/**
	 * A row is inflated only to supply a title TextView and a separator. Both are detached from
	 * the row and added straight to the container, so each item adds two children. The separator
	 * field is left pointing at the newest separator, which show later hides.
	 */
	public void addItem(final PopupItem item) {
		linearLayout = (LinearLayout) lInf.inflate(R.layout.popup_item, null);

		final TextView tv = (TextView) linearLayout.findViewById(R.id.tv_popup_item);
		separator = linearLayout.findViewById(R.id.sepator);
		
		
		tv.setText(item.getTitleText());
		tv.setTextColor(activity.getResources().getColor(R.color.popupmenuText));
		linearLayout.removeView(tv);
		popup_menu_item_container.addView(tv);

		linearLayout.removeView(separator);
		popup_menu_item_container.addView(separator);

		// ACTION_DOWN sets the pressed colour. ACTION_UP reports the activity class, item id and
		// title to the listener, dismisses the window and resets the text to gray. Every event is
		// consumed by returning true, so no click listener on the view fires.
		tv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tv.setTextColor(activity.getResources().getColor(R.color.popupmenuiconbackgroundText));
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					onPopupItemClickListener.onItemClick(activity.getClass(), item.getItemId(), tv.getText().toString());
					popupWindow.dismiss();
					tv.setTextColor(Color.rgb(128, 128, 128));
				}
				return true;
			}
		});

	}

	/**
	 * Unlike addItem, the whole inflated row is added as a single child of the container.
	 */
	public void addItemAskAnswer(final PopupItem item) {
		linearLayout = (LinearLayout) lInf.inflate(R.layout.popup_itemaskanswer, null);

		final TextView tv_Second = (TextView) linearLayout.findViewById(R.id.tv_popup_item2);
		final TextView tv = (TextView) linearLayout.findViewById(R.id.tv_popup_item1);
		separator = linearLayout.findViewById(R.id.sepator);
		tv.setText(item.getTitleText());
		tv.setTextColor(Color.rgb(128, 128, 128));
		popup_menu_item_container.addView(linearLayout);

		if (item.getTitleTextSecond() != null) {
			if (tv_Second.getVisibility() == View.GONE) {
				tv_Second.setVisibility(View.VISIBLE);
			}
			tv_Second.setText(item.getTitleTextSecond());
			tv_Second.setTextColor(Color.rgb(128, 128, 128));
			linearLayout.removeView(tv_Second);

		} else {
			if (tv_Second.getVisibility() == View.VISIBLE) {
				tv_Second.setVisibility(View.GONE);
			}
		}

		// With a second title, both texts only close the popup on release and never call the item
		// listener. Without one, the first text behaves like an addItem entry.
		if (item.getTitleTextSecond() != null) {
			setTextViewTouchEvent(tv);
			setTextViewTouchEvent(tv_Second);
		} else {
			tv.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v_first, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						tv.setTextColor(activity.getResources().getColor(R.color.popupmenuiconbackgroundText));
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						onPopupItemClickListener.onItemClick(activity.getClass(), item.getItemId(), tv.getText().toString());
						popupWindow.dismiss();
						tv.setTextColor(Color.rgb(128, 128, 128));
					}
					return true;
				}
			});
		}

	}

	/**
	 * Closes any open popup first, then sets the width to 40% of screen width on tablets or 47% on
	 * phones. For example, a 1080px-wide phone gives 507px.
	 */
	public void showaskAnswer(View viewParents, ImageView imageViewAnalytics, TextView textViewAnalytics,
			View viewParentToUnselect) {
		viewOuter = viewParentToUnselect;
		textView = textViewAnalytics;
		imageView = imageViewAnalytics;

		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (popupWindow.isShowing()) {
			closePopupaskAnswer();
		}

		if (CommonUtils.isTablet(activity)) {
			popupWindow.setWidth(width * 40 / 100);
		} else {
			popupWindow.setWidth(width * 47 / 100);
		}
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setContentView(rootViewParent);

		// Get the position of the button on screen
		int[] location = new int[2];

		viewParentToUnselect.getLocationOnScreen(location);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int positionOfpopUp = 0;
		RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) arrowViewRL.getLayoutParams();

		// The arrow margin and the x offset depend on which anchor id is passed. For example, on a
		// phone with anchor left 400, icon width 60 and screen width 1080: margin = 400*35/100 +
		// 60 = 200, and x = 400 - 1080*20/100 = 184.
		if (viewParentToUnselect.getId() == R.id.popup_menu_solution_outer) {
			if (CommonUtils.isTablet(activity)) {
				relLayoutParams.leftMargin = (viewParentToUnselect.getLeft() * 35 / 100) + (imageViewAnalytics.getWidth() / 2);
				positionOfpopUp = viewParentToUnselect.getLeft() - (width * 10 / 100);
			} else {
				relLayoutParams.leftMargin = (viewParentToUnselect.getLeft() * 35 / 100) + (imageViewAnalytics.getWidth());
				positionOfpopUp = viewParentToUnselect.getLeft() - (width * 20 / 100);
			}

		} else {

			if (viewParentToUnselect.getId() == R.id.popup_menu_ana_outer || textViewAnalytics == null) {
				if (CommonUtils.isTablet(activity)) {
					relLayoutParams.leftMargin = (viewParentToUnselect.getLeft() * 35 / 100);
					positionOfpopUp = viewParentToUnselect.getLeft() - (width * 18 / 100);
				} else {
					relLayoutParams.leftMargin = ((viewParentToUnselect.getLeft() * 40) / 100) + (imageViewAnalytics.getWidth() / 2);
					positionOfpopUp = viewParentToUnselect.getLeft() - (width * 28 / 100);
					if (textViewAnalytics == null) {
						relLayoutParams.leftMargin = ((viewParentToUnselect.getLeft() * 40) / 100) + (imageViewAnalytics.getWidth() / 2) - 40;
						positionOfpopUp = viewParentToUnselect.getLeft() - (width * 30 / 100);

						// On 240-wide or 320-high screens, the arrow margin drops the icon term
						// and the -40 and becomes 40% of the anchor's left.
						if (width == 240 || height == 320) {
							relLayoutParams.leftMargin = ((viewParentToUnselect.getLeft() * 40) / 100);
						}
					}
				}

			} else {
				relLayoutParams.leftMargin = ((width * 9) / 100) - (imageViewAnalytics.getWidth() / 2);
				positionOfpopUp = viewParentToUnselect.getLeft() + ((width * 3) / 100);
			}
		}

		popup_menu_item_container.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// height is reused as the y position: a fixed dp value converted to pixels. It is 80dp on
		// tablets, 140dp on phones, and 75dp when no text view is passed. For example, 140dp at
		// densityDpi 320 gives 280px.
		if (CommonUtils.isTablet(activity)) {
			height = (int) convertDpToPixel(80, activity);
		} else {
			height = (int) convertDpToPixel(140, activity);
			if (textViewAnalytics == null) {
				height = (int) convertDpToPixel(75, activity);
			}
		}

		// The arrow margin is applied after the window is shown, and the separator of the last
		// added item is hidden.
		popupWindow.showAtLocation(viewParentToUnselect, Gravity.NO_GRAVITY, positionOfpopUp, height);
		arrowViewRL.setLayoutParams(relLayoutParams);
		separator.setVisibility(View.GONE);
	}

	public PopupWindow getPopUpWindowInstance() {
		return popupWindow;
	}

	/**
	 * The listener closes the popup on release and consumes every event; it never calls the item
	 * listener.
	 */
	public void setTextViewTouchEvent(final TextView tv_secondTextView) {
		tv_secondTextView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View tv_secondTextView, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					closePopupaskAnswer();

				}
				return true;
			}
		});

	}

	public void clearAllMopupMenuItem() {
		popup_menu_item_container.removeAllViews();
	}

	/**
	 * Shows the menu just below textViewAnalytics. When the container has items, textViewAnalytics
	 * must be non-null because its screen location and size are read. imageViewAnalytics must be
	 * non-null whenever viewParentToUnselect is, because selectViewBG reads its id.
	 */
	public void show(View viewParents, final ImageView imageViewAnalytics, final TextView textViewAnalytics, View viewParentToUnselect) {
		changedListenerstarted = false;
		if (popupWindow.isShowing()) {
			closePopup();
		}
		viewOuter = viewParentToUnselect;
		textView = textViewAnalytics;
		imageView = imageViewAnalytics;
		triangle=triangle;
		// One-element arrays let the anonymous pre-draw listener store values, since it can only
		// capture final locals.
		final int[] popupwindow_left={0},popupwindow_right={0},popupwindow_width={0};

		// The anchor is highlighted before the emptiness check, so with no items it is tinted but
		// nothing is shown.
		selectViewBG();

		if (isPopUpmenuNotBlank()) {
			Display  display = activity.getWindowManager().getDefaultDisplay();
			final int width = display.getWidth();
			if (popupWindow.isShowing()) {
				closePopup();
			}

			if (CommonUtils.isTablet(activity)) {
				int popupWidth = width * 40 / 100;

				popupWindow.setWidth(popupWidth);
			} else {
				// The width is 40% of the screen on tablets and 52% on phones. For example, 1080px
				// gives 561px on a phone.
				int popupWidth = width * 52 / 100;
				popupWindow.setWidth(popupWidth);
			}
			
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(null);
			popupWindow.setContentView(rootViewParent);

			
			// Get the position of the button on screen
			int[] location = new int[2];
			
			textViewAnalytics.getLocationOnScreen(location);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) arrowViewRL.getLayoutParams();

			final Rect mylocation = new Rect();

			mylocation.left = location[0];
			mylocation.top = location[1];

			mylocation.right = mylocation.left + textViewAnalytics.getWidth();
			mylocation.bottom = mylocation.top + textViewAnalytics.getHeight();
			
			// The window is placed at the anchor's left edge, 5px below its bottom.
			popupWindow.showAtLocation(viewParentToUnselect, Gravity.NO_GRAVITY, mylocation.left, mylocation.bottom+5);
			
			// Position the arrow once the popup has been laid out on screen
			final ViewTreeObserver obs;
			obs = popupWindow.getContentView().getViewTreeObserver();
			// PopupWindow may shift the window to keep it on screen, so the arrow is placed only
			// once the window's real position can be read, just before its first draw.
			obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			    @Override
			    public boolean onPreDraw() {
			    	if(!changedListenerstarted){
			    	changedListenerstarted=true;
			    	
			    		  int[] location1 = new int[2];
			      
				          popupWindow.getContentView().getLocationOnScreen(location1);
				          Rect popupwindow= new Rect();
	
				          popupwindow.left = location1[0];
				          popupwindow.top = location1[1];

				          popupwindow.right = popupwindow.left + popupWindow.getContentView().getWidth();
				          
				          popupwindow_left[0]=popupwindow.left;
				          
				          popupwindow_right[0]=popupwindow.right;
				          
				          popupwindow_width[0]=popupWindow.getContentView().getWidth();
				          
				          MLog.e(TAG, "pop up left tv height is "+popupwindow_left[0]);
				          MLog.i(TAG, "popup right pixel "+popupwindow_right[0]);
				          
				          MLog.i(TAG, " screen width "+width);
				          MLog.i(TAG, " screen width "+width);
				          MLog.i(TAG, " "+width);
				        
				        // If the window's right edge sits at the screen width, it was pushed left.
				        // The arrow is then offset to the anchor's centre: anchor left 700, width
				        // 200, window left 519 gives 700 - 519 + 100 = 281. If the window is at 0
				        // and the anchor starts off-screen, the margin is 0. Otherwise the window
				        // starts at the anchor, so half the anchor width suffices.
				        if(width==popupwindow_right[0]) {
			    			   relLayoutParams.leftMargin=mylocation.left-popupwindow.left+textViewAnalytics.getWidth()/2;
			    			   MLog.e(TAG, "equall width");
							
						} 
				        else if(popupwindow_left[0]==0 && mylocation.left<0) {
				        	relLayoutParams.leftMargin = 0;
				        }
			    		
			    		
			    		else {
			    		
			    			relLayoutParams.leftMargin=textViewAnalytics.getWidth()/2;
			    			MLog.i(TAG, "unequall width");
			    		
			    			
			    		}
			    			
			          
			        arrowViewRL.setLayoutParams(relLayoutParams);
			        if (separator!=null) {
			        	separator.setVisibility(View.GONE);
					}
			        // The listener removes itself after its one run. Returning true lets the
			        // pending draw go ahead.
			        if (obs.isAlive()) {
			            obs.removeOnPreDrawListener(this);
			        }
			    	}
			        return true;
			        
			    }
			});
		
		}

	}

	/**
	 * True when the container holds any child; with addItem, one item counts as two children.
	 */
	public boolean isPopUpmenuNotBlank() {
		if (popup_menu_item_container.getChildCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The text always gets the selected colour; only the ask-answer icon, iv_ana, also swaps its
	 * drawable.
	 */
	public void selectViewBG() {
		if (viewOuter != null) {

			textView.setTextColor(activity.getResources().getColor(R.color.popupmenuiconbackgroundText));
			if (imageView.getId() == R.id.iv_ana) {
				imageView.setImageResource(R.drawable.asknanswer_selected);
			}

		}

	}

	private void unSelectViewBG() {
		if (viewOuter != null) {
			MLog.e(TAG, "unselected bg" + imageView.getId());
			textView.setTextColor(activity.getResources().getColor(R.color.popupmenuText));
			if (imageView.getId() == R.id.iv_ana) {
				imageView.setImageResource(R.drawable.asknanswer);
			}

		}

	}

	/**
	 * Returns px ÷ scaledDensity; for example, 20 at a scaledDensity of 2 gives 10.
	 */
	public static float pixelsToSp(final int px, final Context context) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Divides px by densityDpi/160 and truncates. For example, 300px at 480dpi gives 100dp.
	 */
	public static int convertPixelsToDp(int px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int dp = (int) ((px) / (metrics.densityDpi / 160f));
		return dp;
	}

	/**
	 * Multiplies dp by densityDpi/160 with no rounding. For example, 75dp at 240dpi gives 112.5.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * On the feed board dashboard the anchor's highlight is not reverted; the window is dismissed
	 * either way.
	 */
	public void closePopup() {
		if(!SharedPrefUtils.isFeedBoardDashboard())
		unSelectViewBG();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Dismisses the window without reverting any anchor highlight.
	 */
	public void closePopupaskAnswer() {
		if (popupWindow != null) {

			popupWindow.dismiss();
		}
	}

	public void setOnItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
		this.onPopupItemClickListener = onPopupItemClickListener;
	}

}
