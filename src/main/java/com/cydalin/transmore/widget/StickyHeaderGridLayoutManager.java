/*
 * A GridLayoutManager that asks the attached StickyHeaderAdapter which positions are headers. A
 * span lookup gives headers the full row, one item decoration adds half-spacing around item cells,
 * and a second decoration draws a copy of the current section's header over the list in sticky
 * mode. The adapter reference is taken on attach and updated on adapter change, and both
 * decorations are added on attach and removed on detach. With any other adapter type no position
 * is a header, and sticky drawing does nothing.
 */
package com.cydalin.transmore.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Grid for a StickyHeaderAdapter: section headers take the whole row, items one cell each, with
 * the given horizontal and vertical spacing around the items. In HEADER_MODE_STICKY the header of
 * the section at the top stays pinned there until the next header pushes it out.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    /** Headers scroll away with their section. */
    public static final int HEADER_MODE_SCROLL = 0;
    /** The top section's header stays pinned at the top of the list. */
    public static final int HEADER_MODE_STICKY = 1;

    /**
     * Read on every draw pass, so a change takes effect at the next redraw.
     */
    private int headerMode = HEADER_MODE_SCROLL;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    /**
     * Kept in step with the RecyclerView's adapter by onAttachedToWindow and onAdapterChanged; it
     * is null until attach.
     */
    private RecyclerView.Adapter adapter;
    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || isHeaderPosition(position)) {
                outRect.set(0, 0, 0, 0);
            } else {
                // Each item gets half of each gap on every side, so two neighbouring items
                // together leave the full spacing between them. Headers get no inset.
                outRect.set(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2);
            }
        }
    };

    private final RecyclerView.ItemDecoration pinnedHeader = new RecyclerView.ItemDecoration() {
        // Holders built only to draw the pinned header, one per internal view type. They are never
        // attached to the RecyclerView and are rebound on each draw.
        private final SparseArray<RecyclerView.ViewHolder> holders = new SparseArray<>();

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (headerMode != HEADER_MODE_STICKY || !(adapter instanceof StickyHeaderAdapter) || parent.getChildCount() == 0) {
                return;
            }
            StickyHeaderAdapter sections = (StickyHeaderAdapter) adapter;
            View first = parent.getChildAt(0);
            int position = parent.getChildAdapterPosition(first);
            // The first child on screen decides which section's header is pinned.
            int section = position == RecyclerView.NO_POSITION ? -1 : sections.getAdapterPositionSection(position);
            if (section < 0) {
                return;
            }
            int headerPosition = sections.getSectionHeaderPosition(section);
            // If that header row is itself the first child and still fully in view, the real row
            // shows and no copy is drawn.
            if (headerPosition == position && first.getTop() >= 0) {
                return;
            }
            int type = sections.getItemViewType(headerPosition);
            RecyclerView.ViewHolder holder = holders.get(type);
            if (holder == null) {
                holder = sections.onCreateViewHolder(parent, type);
                holders.put(type, holder);
            }
            // Rebinding on every frame keeps the copy in step with whichever section is now at the
            // top.
            sections.onBindViewHolder((StickyHeaderAdapter.ViewHolder) holder, headerPosition);
            View header = holder.itemView;
            // Measured at exactly the list width with free height, then laid out at the origin so
            // that draw has valid bounds.
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            int top = 0;
            // Starts at 1 because child 0 belongs to the section whose header is pinned.
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                // Only the first header below child 0 matters. If its top is at 30 and the pinned
                // header is 48 tall, top becomes -18 and the copy slides up 18 px. While that
                // header is farther down than the header's height, top stays 0.
                if (childPosition != RecyclerView.NO_POSITION && sections.isHeader(childPosition)) {
                    // The next header pushes the pinned one up.
                    top = Math.min(0, child.getTop() - header.getMeasuredHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    };

    public StickyHeaderGridLayoutManager(int spanCount, int horizontalSpacing, int verticalSpacing) {
        super(null, spanCount);
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions take all spans so each header starts a row of its own; items
                // take one span.
                return isHeaderPosition(position) ? getSpanCount() : 1;
            }
        });
    }

    public void setHeaderMode(int mode) {
        headerMode = mode;
    }

    /**
     * Adapter position of the last visible row, or RecyclerView.NO_POSITION when nothing is laid
     * out.
     */
    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    private boolean isHeaderPosition(int position) {
        // False for every position while no StickyHeaderAdapter is set.
        return adapter instanceof StickyHeaderAdapter && ((StickyHeaderAdapter) adapter).isHeader(position);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        adapter = view.getAdapter();
        // Removing each decoration before adding it keeps a repeated attach to the same
        // RecyclerView from adding it twice.
        view.removeItemDecoration(spacing);
        view.addItemDecoration(spacing);
        view.removeItemDecoration(pinnedHeader);
        view.addItemDecoration(pinnedHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(spacing);
        view.removeItemDecoration(pinnedHeader);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // Points header lookups at the new adapter, since the old adapter's positions no longer
        // apply.
        adapter = newAdapter;
    }
}
