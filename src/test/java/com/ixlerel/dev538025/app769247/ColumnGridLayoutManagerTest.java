/*
 * Checks how many columns ColumnGridLayoutManager chooses for a given list width. spanCountAtWidth
 * builds a fresh activity with a DetachingRecyclerView at a fixed pixel width and lays the view
 * tree out by hand. It dispatches a global layout and then reads the span count, optionally after
 * removing and re-adding the recycler and dispatching again. The manager starts with one span, so
 * any other count comes from the layout steps.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    private int spanCountAtWidth(int widthPx, boolean reattached) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 1);
        recycler.setLayoutManager(layoutManager);
        FrameLayout root = new FrameLayout(activity);
        root.addView(recycler, new FrameLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED; the explicit layout call on
        // the next line fixes the real bounds.
        root.measure(0, 0);
        root.layout(0, 0, widthPx, 500);
        // The span count is read only after the global layout is dispatched by hand, because
        // Robolectric runs no real frame here.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Reattaching checks that the count is found again after the recycler leaves and rejoins
        // the tree, not only on the first layout.
        if (reattached) {
            root.removeView(recycler);
            root.addView(recycler, new FrameLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT));
            root.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        return layoutManager.getSpanCount();
    }

    @Test
    public void aWideListGetsTheColumnsNearestTheBaseWidth() {
        // base grid width 360dp at density 1: 1000 px gives columns of 333 px, so 3
        assertEquals(3, spanCountAtWidth(1000, false));
        // At 300 px one column of 300 px is nearer to 360 than two of 150 px, so the count stays
        // at 1 and is not rounded down to 0.
        assertEquals(1, spanCountAtWidth(300, false));
        // At 1000 px three columns of 333 px also beat two of 500 px and four of 250 px, and the
        // same count must come back after reattaching.
        assertEquals(3, spanCountAtWidth(1000, true));
    }
}
