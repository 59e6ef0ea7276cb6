/*
 * Adds spacing through RecyclerView's item-offset hook, which the layout reads for each child.
 * Only the bottom edge of outRect is set, so rows keep their own margins.
 */
package com.quavodor.school.modules.content.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given height in pixels below every row but the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items, rows 0 to 3 get the gap and row 4 gets none. Nothing is added when there
        // is no adapter, or for NO_POSITION, which a view being removed can report.
        if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }
}
