/*
 * A RecyclerView that sets its adapter to null once it is removed from its window, so a detached
 * view no longer keeps the adapter it showed.
 */
package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * <p>Same as a RecyclerView but detaches adapters from itself when
 * removed from the window.</p>
 *
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true makes RecyclerView remove and recycle the views it still holds, rather than
        // keeping them for the null adapter.
        swapAdapter(null, true);
    }
}
