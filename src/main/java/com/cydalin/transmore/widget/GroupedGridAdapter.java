/*
 * Adapts the section-based StickyHeaderAdapter to group and child names. Subclasses implement the
 * group methods, and the final section overrides forward each call to them, so all position and
 * view-type arithmetic stays in the base class. A group index equals a section index, and a child
 * index equals the item offset after that section's header.
 */
package com.cydalin.transmore.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * StickyHeaderAdapter under the names of the photo grid: groups (day headers) with children
 * (photos). Each group name calls its section counterpart.
 */
public abstract class GroupedGridAdapter extends StickyHeaderAdapter {

    /**
     * onCreateGroupViewHolder must return this type or a subclass, because onBindHeaderViewHolder
     * casts to it before binding.
     */
    public static class GroupViewHolder extends HeaderViewHolder {
        public GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * This is the required return type of onCreateChildViewHolder, for the same cast in
     * onBindItemViewHolder.
     */
    public static class ChildViewHolder extends ItemViewHolder {
        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition);

    /**
     * Every group defaults to type 0. The base class doubles this value into an even internal
     * type, so any override must return 0 or more.
     */
    public int getGroupViewType(int groupPosition) {
        return 0;
    }

    public void notifyAllGroupsChanged() {
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Rebinds the group's header and children over a range computed from the current child count,
     * so use it only when that count has not changed.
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
        return getGroupViewType(section);
    }

    @Override
    public final HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return onCreateGroupViewHolder(parent, headerType);
    }

    @Override
    public final ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return onCreateChildViewHolder(parent, itemType);
    }

    /**
     * These overrides are final so that binding always goes through the group methods. The cast
     * holds because headers are created by onCreateGroupViewHolder.
     */
    @Override
    public final void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
        onBindGroupViewHolder((GroupViewHolder) holder, section);
    }

    @Override
    public final void onBindItemViewHolder(ItemViewHolder holder, int section, int offset) {
        onBindChildViewHolder((ChildViewHolder) holder, section, offset);
    }
}
