/*
 * Flattens sections into one adapter list in which each section takes one header row followed by
 * its items. It converts between adapter positions and (section, offset) pairs by walking the
 * section counts from the start. Subclass view types are packed into one int space, headers even
 * and items odd, and unpacked again when holders are created. The layout manager and the
 * pinned-header drawing rely on isHeader and the position helpers.
 */
package com.cydalin.transmore.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sectioned RecyclerView adapter with the API of Codewaves' StickyHeaderGridAdapter: each
 * section is one header row followed by its items. Header and item view types are the section's
 * own (0 by default) and are handed back to onCreateHeaderViewHolder / onCreateItemViewHolder.
 * Works with any layout manager; StickyHeaderGridLayoutManager gives headers the full row.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<StickyHeaderAdapter.ViewHolder> {

    /**
     * The common holder type. isHeader tells headers from items without knowing the concrete
     * subclass.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isHeader() {
            return false;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder holder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder holder, int section, int offset);

    /** Header view type of a section; must be 0 or more. */
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    /** Item view type inside a section; must be 0 or more. */
    public int getSectionItemViewType(int section, int offset) {
        return 0;
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    /** Rebinds a section's header and items. */
    public void notifySectionChanged(int section) {
        if (section < 0 || section >= getSectionCount()) {
            return;
        }
        // The range starts at the header and covers it plus the items. With sections of 3 and 2
        // items, section 1 starts at position 4 and covers 3 rows.
        notifyItemRangeChanged(getSectionHeaderPosition(section), 1 + getSectionItemCount(section));
    }

    /** Adapter position of a section's header. */
    public int getSectionHeaderPosition(int section) {
        // Each earlier section adds its header plus its items, so the cost grows linearly with the
        // section index.
        int position = 0;
        for (int s = 0; s < section; s++) {
            position += 1 + getSectionItemCount(s);
        }
        return position;
    }

    /** Section of an adapter position, or -1 past the end. */
    public int getAdapterPositionSection(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // end is exclusive. With item counts 3 and 2, section 0 spans positions 0 to 3 and
            // section 1 spans 4 to 6, so position 5 returns 1.
            int end = start + 1 + getSectionItemCount(s);
            if (position < end) {
                return s;
            }
            start = end;
        }
        // Also reached at once when there are no sections.
        return -1;
    }

    /** Whether an adapter position holds a section header. */
    public boolean isHeader(int position) {
        int section = getAdapterPositionSection(position);
        // A position is a header only when it is exactly the first row of its section.
        return section >= 0 && getSectionHeaderPosition(section) == position;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // Every section counts its header row, so a section with no items still adds one.
            count += 1 + getSectionItemCount(s);
        }
        return count;
    }

    // Internal view types: header types are even, item types odd.
    @Override
    public int getItemViewType(int position) {
        int section = getAdapterPositionSection(position);
        // An offset of -1 marks the header row; items are numbered from 0 after it.
        int offset = position - getSectionHeaderPosition(section) - 1;
        if (offset < 0) {
            // Header type t becomes 2t and item type t becomes 2t + 1, so header 1 maps to 2 and
            // item 1 maps to 3. A negative subclass type would break the parity test in
            // onCreateViewHolder.
            return getSectionHeaderViewType(section) * 2;
        }
        return getSectionItemViewType(section, offset) * 2 + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Even means header. Halving recovers the subclass type, because integer division drops
        // the 1 added to item types.
        if (viewType % 2 == 0) {
            return onCreateHeaderViewHolder(parent, viewType / 2);
        }
        return onCreateItemViewHolder(parent, viewType / 2);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        int offset = position - getSectionHeaderPosition(section) - 1;
        if (offset < 0) {
            // The cast holds as long as onCreateHeaderViewHolder returned a HeaderViewHolder for
            // that type.
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, offset);
        }
    }
}
