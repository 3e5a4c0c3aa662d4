/*
 * A LinearLayoutManager that changes only layout: an IndexOutOfBoundsException thrown while laying
 * out children is logged under the tag "WrapContentLLM" and dropped instead of propagating.
 */
package com.cydalin.transmore.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager for lists whose data is replaced wholesale (clear + add + notify): the
 * "Inconsistency detected" IndexOutOfBoundsException RecyclerView can throw while laying out such
 * a change is caught and logged instead of crashing the screen.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from the layout pass still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLLM", "onLayoutChildren: " + e.getMessage());
        }
    }
}
