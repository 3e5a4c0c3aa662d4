/*
 * Bridges StickyHeaderAdapter to a second set of group names. The final section methods forward to
 * createHolder, createItemHolder, bindHeader and bindItem. A group index equals a section index,
 * and a child index equals the offset after the header. Subclasses supply only counts, holders and
 * binding; positions and internal view types come from the base class.
 */
package com.cydalin.transmore.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * StickyHeaderAdapter under the names of the day list of the music tab: groups with a header
 * holder and item holders. Each group name calls its section counterpart.
 */
public abstract class GroupedRecyclerAdapter extends StickyHeaderAdapter {

    /**
     * bindHeader receives holders cast to this type, so createHolder must build this class or a
     * subclass.
     */
    public static class HeaderHolder extends StickyHeaderAdapter.HeaderViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * createItemHolder must return this type, because onBindItemViewHolder casts to it.
     */
    public static class ChildHolder extends StickyHeaderAdapter.ItemViewHolder {
        public ChildHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract HeaderHolder createHolder(ViewGroup parent, int viewType);

    public abstract ChildHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract void bindHeader(HeaderHolder holder, int groupPosition);

    public abstract void bindItem(ChildHolder holder, int groupPosition, int childPosition);

    /**
     * Used as the section header type. The base class turns it into 2 * type, so it must not be
     * negative.
     */
    public int getGroupType(int groupPosition) {
        return 0;
    }

    /**
     * Rebinds every row through notifyDataSetChanged. This is needed when groups are added or
     * removed or their sizes change.
     */
    public void notifyGroupsChanged() {
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Signals a range change over the group's current rows only, so it does not cover inserted or
     * removed children.
     */
    public void notifyGroupChanged(int groupPosition) {
        notifySectionChanged(groupPosition);
    }

    @Override
    public final int getSectionCount() {
        return getGroupCount();
    }

    @Override
    public final int getSectionItemCount(int section) {
        return getChildCount(section);
    }

    @Override
    public final int getSectionHeaderViewType(int section) {
        return getGroupType(section);
    }

    @Override
    public final StickyHeaderAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return createHolder(parent, headerType);
    }

    @Override
    public final StickyHeaderAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return createItemHolder(parent, itemType);
    }

    @Override
    public final void onBindHeaderViewHolder(StickyHeaderAdapter.HeaderViewHolder holder, int section) {
        bindHeader((HeaderHolder) holder, section);
    }

    @Override
    public final void onBindItemViewHolder(StickyHeaderAdapter.ItemViewHolder holder, int section, int offset) {
        bindItem((ChildHolder) holder, section, offset);
    }
}
