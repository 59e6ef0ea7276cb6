/*
 * Turns URL-like text in a TextView into clickable spans and routes taps on it. A tapped link
 * opens either a question screen or an in-app web view, and other taps go to the caller's
 * listener. The static context must be set with setContext before any link is tapped, because
 * openWebViewActivity starts activities from it. It must also be an Activity for the web view
 * path. Each touch-up sets the shared CommonConstants.isUrlClick flag.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.askandanswer.controller.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkUtils {
	public static Context context;
    public static final Pattern URL_PATTERN = Pattern
    .compile("((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))");

    public static void setContext(Context contextM){
    	context = contextM;
    }
    public interface OnClickListener {
        void onClicked();

        void onLinkClicked(String url);
    }

    public static void autoLink(TextView view, OnClickListener listener) {
        autoLink(view, listener, null);
    }

    /**
     * A custom regex must define capturing group 1, since spans are placed on group(1). An empty
     * or null regex falls back to URL_PATTERN.
     */
    public static void autoLink(TextView view, OnClickListener listener,
            String regex) {
        String text = view.getText().toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Building from the view's CharSequence rather than the String keeps any spans already on
        // the text.
        Spannable spannable = new SpannableString(view.getText());
        Pattern pattern;

        if (TextUtils.isEmpty(regex)) {
            pattern = URL_PATTERN;
        } else {
            pattern = Pattern.compile(regex);
        }

        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            String group = matcher.group(1);
            SensibleUrlSpan urlSpan = new SensibleUrlSpan(group, pattern);
            spannable.setSpan(urlSpan, matcher.start(1), matcher.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        // Colours the trailing "(more)" part
        if (text.contains("...(more)")) {
            // The start works out to length-6, so the last six characters get the fixed colour.
            // For example, "abc...(more)" has length 12, and the span covers offsets 6 to 12,
            // "(more)". The range is the same even when "...(more)" is not at the end.
            spannable.setSpan(new ForegroundColorSpan(-12290383), text.length()-1-9 + 4,text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        
        view.setText(spannable);
        // The movement method is installed even without a listener, so link taps still open
        // screens.
        final SensibleLinkMovementMethod method = new SensibleLinkMovementMethod(listener);
        view.setMovementMethod(method);
        
        if (null != listener) {
            // The movement method records on each touch-up whether a link was hit; the click
            // handler reads that record to pick one callback or the other.
            view.setOnClickListener(new android.view.View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (method.isLinkClicked()) {
                    	listener.onLinkClicked(method.getClickedLink());
                    } else {
                        listener.onClicked();
                    }
                }
            });
        }
    }

    static class SensibleLinkMovementMethod extends LinkMovementMethod {
        private boolean mLinkClicked;
        private String mClickedLink;
        private OnClickListener listener;
        
        public SensibleLinkMovementMethod(OnClickListener listener) {
			this.listener = listener;
		}

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                MotionEvent event) {
            // The touch point is moved into layout coordinates by removing padding and adding
            // scroll, then mapped to a line and a character offset. Any ClickableSpan at that
            // offset counts as a link hit.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mLinkClicked = false;
                mClickedLink = null;

                int x = (int)event.getX();
                int y = (int)event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] spans = buffer.getSpans(off, off,
                        ClickableSpan.class);
                CommonConstants.isUrlClick = false;
                if (spans.length != 0) {
                    CommonConstants.isUrlClick = true;
                    mLinkClicked = true;
                    // The first span is cast to URLSpan, so every ClickableSpan on the text must
                    // be one. Returning false skips LinkMovementMethod's own span click, so the
                    // link is opened only here.
                    mClickedLink = ((URLSpan) spans[0]).getURL();
					openWebViewActivity(((URLSpan) spans[0]).getURL());
                    return false;
                }else{
                	CommonConstants.isUrlClick = false;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
        
        public void openWebViewActivity(String urlString){
			// A non-null id from AnAUtils opens that question by id. Otherwise the raw URL goes to
			// the web view under the "webdata" extra, with request code 10 and a slide animation.
			String id = AnAUtils.parseHtmlString(urlString);
			if(id!=null){
				Intent intent = new Intent(context, QuestionScreenActivity.class);
    			intent.putExtra("questionId", id);
    			context.startActivity(intent);
			}else{
				Intent i = new Intent(context, WebViewActivity.class);
	    		i.putExtra("webdata",urlString);
	    		((Activity) (context)).startActivityForResult(i, 10);
	    		((Activity) (context)).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
        }

        public boolean isLinkClicked() {
            return mLinkClicked;
        }
        
        public String getClickedLink() {
            return mClickedLink;
        }
    }

    /**
     * Keeps the pattern that produced the URL. onClickSpan re-checks that the whole URL matches it
     * before calling URLSpan.onClick, and returns whether it did.
     */
    static class SensibleUrlSpan extends URLSpan {
        private Pattern mPattern;

        public SensibleUrlSpan(String url, Pattern pattern) {
            super(url);

            mPattern = pattern;
        }

        public boolean onClickSpan(View widget) {
            boolean valid = mPattern.matcher(getURL()).matches();

            if (valid) {
                super.onClick(widget);
            }
            return valid;
        }
    }
}
