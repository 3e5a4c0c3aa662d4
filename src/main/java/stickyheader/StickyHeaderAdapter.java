/*
 * Group ids decide where headers fall; the decoration makes one header holder per group id and
 * rebinds it for each position drawn.
 */
package stickyheader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies the group headers that StickyHeaderDecoration draws over a plain list: positions with
 * the same group id share one header.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getGroupId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent, long groupId);

    void bindHeader(T holder, int position);
}
