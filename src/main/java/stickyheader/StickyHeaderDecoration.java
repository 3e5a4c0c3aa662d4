/*
 * Reserves room above each group's first row and draws header views there, plus a pinned header
 * for the top visible row. getItemOffsets and onDrawOver both go through getHeader, which creates
 * a holder once per group id, caches it, rebinds it, and measures and lays it out so its height is
 * known. headerTop then places each header and pushes the pinned one up as the next group's header
 * arrives.
 */
package stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a group header above the first row of each group and keeps the current group's header
 * pinned at the top of the list (as the header-decor library does). The rows make room for their
 * header through item offsets.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    /**
     * One header holder per group id, kept for the decoration's lifetime and reused across frames.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        // Rows being removed or not yet bound report NO_POSITION and get no offset.
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            top = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        // A sentinel, so the first child's group differs from it and that child's header is drawn.
        long drawnGroup = Long.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long group = adapter.getGroupId(position);
            // The first visible row always gets a header (the pinned one); others only when they
            // start a group.
            if (group == drawnGroup || (i > 0 && !startsGroup(position))) {
                continue;
            }
            drawnGroup = group;
            View header = getHeader(parent, position).itemView;
            int top = headerTop(parent, child, header, position, i);
            canvas.save();
            // Headers were measured to the width between the paddings, so they are shifted right
            // by the left padding.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean startsGroup(int position) {
        // Example: group ids [7, 7, 9] give true for positions 0 and 2 only.
        return position == 0 || adapter.getGroupId(position - 1) != adapter.getGroupId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long group = adapter.getGroupId(position);
        RecyclerView.ViewHolder holder = headers.get(group);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent, group);
            headers.put(group, holder);
        }
        // Rebinding on every call lets one cached holder show the data of whichever position asks
        // for it.
        adapter.bindHeader(holder, position);
        View header = holder.itemView;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, 0, lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, 0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        header.measure(childWidth, childHeight);
        // Laying out at the origin gives the view a height for getItemOffsets; its drawn position
        // comes from the canvas translation.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }

    private int headerTop(RecyclerView parent, View child, View header, int position, int layoutIndex) {
        int height = header.getHeight();
        // A header that is not pinned sits directly above its row: a row at y 300 with a 100 px
        // header draws it at 200.
        int top = (int) child.getY() - height;
        if (layoutIndex == 0) {
            // Pinned header: stays at the top, pushed up by the next group's header.
            long group = adapter.getGroupId(position);
            int count = parent.getChildCount();
            for (int i = 1; i < count; i++) {
                View next = parent.getChildAt(i);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && adapter.getGroupId(nextPosition) != group) {
                    int nextHeaderTop = (int) next.getY() - getHeader(parent, nextPosition).itemView.getHeight();
                    // Example: header height 100 and the next group's row at y 150 put that header
                    // at 50, so the pinned one is drawn at -50 and ends where the next begins.
                    if (nextHeaderTop < height) {
                        return nextHeaderTop - height;
                    }
                    // Only the first row of another group matters; if its header is still lower
                    // down, the search stops.
                    break;
                }
            }
            // Otherwise the pinned header never goes above the list's top edge.
            top = Math.max(0, top);
        }
        return top;
    }
}
