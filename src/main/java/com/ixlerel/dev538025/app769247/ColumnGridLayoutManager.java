/*
 * Grid layout manager that, when attached to a RecyclerView, may raise its column count to suit
 * the view's width. It starts from the count given to the constructor and, when the theme allows
 * adaptive columns, picks the count whose column width comes closest to a target width. If the
 * view has no width yet, it keeps the base count and registers a one-shot layout listener that
 * recomputes once layout has given the view a width. The view is held weakly and dropped on
 * detach.
 */
package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Mirrors the last value passed to setSpanCount.
     */
    protected int spanCount;
    /** The count given to the constructor, from which each adapted count is worked out. */
    private final int baseSpanCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        baseSpanCount = spanCount;
    }

    /**
     * Tries counts from base to base + 8 and stops as soon as the difference grows. Example: base
     * 2, base grid width 720, so the target is 360; with a width of 1080, count 2 gives a
     * difference of 180, count 3 gives 0 (best), and count 4 gives 90, which breaks. The result is
     * 3. The count never falls below base.
     */
    protected final int computeSpanCount(int baseSpanCount) {
        RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return baseSpanCount;
        }
        if (rv.getWidth() == 0) {
            // Not laid out yet: recompute once the width is known
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(rv));
            return baseSpanCount;
        }
        Context context = rv.getContext();
        if (ThemeUtils.useAdaptiveColumns(context)) {
            final int width = rv.getWidth();
            final int optimalColumnWidth = ThemeUtils.getBaseGridWidth(context) / baseSpanCount;
            int bestDifference = Integer.MAX_VALUE;
            int spanCount = baseSpanCount;
            int lastDifference = Integer.MAX_VALUE;
            for (int i = 0; i < 9; i++) {
                int currentSpanCount = baseSpanCount + i;
                int currentWidth = width / currentSpanCount;
                int currentDifference = Math.abs(currentWidth - optimalColumnWidth);
                if (currentDifference < bestDifference) {
                    spanCount = currentSpanCount;
                    bestDifference = currentDifference;
                } else if (currentDifference > lastDifference) {
                    break;
                }
                lastDifference = currentDifference;
            }
            return spanCount;
        } else {
            rv.getWidth();
            return baseSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        setSpanCount(computeSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            @SuppressWarnings("deprecation")
            final View view = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
            lm.setSpanCount(computeSpanCount(baseSpanCount));
        }
    }
}
