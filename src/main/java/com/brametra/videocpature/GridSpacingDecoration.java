/*
 * Sets each grid item's offsets from its column. The horizontal space left after subtracting 300
 * dp from the parent width is split across the three positions in a row, and every item gets a
 * fixed top gap.
 */
package com.brametra.videocpature;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

//grid布局
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private boolean includeEdge;
    private Context context;
    private int width;

    public GridSpacingDecoration(int spanCount, int spacing,
                                 boolean includeEdge, Context ctx) {
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        this.context = ctx;
    }

    // spreads the free width of a three-column row around the items
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is recomputed on every call, so it follows the parent's current width.
        this.width = parent.getWidth() - (int) DensityUtils.dpToPx(300, context);
        int position = parent.getChildAdapterPosition(view); // item position
        // Only columns 0, 1 and 2 get horizontal offsets. A spanCount above 3, or a position of -1
        // for a view not yet bound (-1 % 3 is -1), leaves the left and right offsets at zero.
        int column = position % spanCount; // item column
        int margins = (int) DensityUtils.dpToPx(16, context);
        // Example: a 1080 px parent at 320 dpi gives width 480, margins 32, left 128 and middle
        // 80. Every column then gets 160 px of horizontal offset in total.
        int left = (width) / 3 - margins;
        int middle = width / 6;
        if (column == 0) {
            outRect.left = margins;
            outRect.right = left;
        } else if (column == 1) {
            outRect.left = middle;
            outRect.right = middle;
        } else if (column == 2) {
            outRect.left = left;
            outRect.right = margins;
        }
        // The top gap is in raw pixels, not dp, so it looks smaller on denser screens.
        outRect.top = 20;
    }

}
