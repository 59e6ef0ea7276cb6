package com.quavodor.school.modules.content.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header layout above the first row of a list and makes room for it, so the header
 * scrolls away with the list without being one of its rows.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final View mHeader;

    public HeaderDecoration(Context context, RecyclerView parent, int headerLayoutRes) {
        mHeader = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            measureHeader(parent);
            outRect.top = mHeader.getMeasuredHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                measureHeader(parent);
                canvas.save();
                // The header sits right above the first row, wherever the list has scrolled it.
                canvas.translate(parent.getPaddingLeft(), child.getTop() - mHeader.getMeasuredHeight());
                mHeader.draw(canvas);
                canvas.restore();
                break;
            }
        }
    }

    private void measureHeader(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (mHeader.getMeasuredWidth() == width && !mHeader.isLayoutRequested())
            return;
        mHeader.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
    }
}
