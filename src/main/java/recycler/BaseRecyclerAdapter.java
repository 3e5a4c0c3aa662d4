/*
 * Holds a list adapter's items in the adapter's own list and offers helpers that change it. Only
 * appendData notifies RecyclerView itself; setItems, clear and addData leave notifying to the
 * caller. Subclasses inflate rows through inflateView and attach itemClickListener to their
 * holders.
 */
package recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters (the link list, a link's files): keeps the items, inflates rows and
 * offers an item click listener that subclasses wire to their holders in onCreateViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected List<T> items = new ArrayList<>();
    protected OnItemClickListener itemClickListener;

    protected View inflateView(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the row itself, but the parent's layout
        // params are still applied to the row.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /** Subclasses call super first and then fill their holder from items. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Replaces the items (null: none). The caller notifies. */
    public void setItems(List<T> newItems) {
        // Copies the list, so later changes to the caller's list never reach the adapter.
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<T>();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass notification.
     */
    public List<T> getData() {
        return items;
    }

    /** Removes every item (the caller notifies). */
    public void clear() {
        items.clear();
    }

    /** Adds items at the end (the caller notifies). */
    public void addData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

    /** Adds items at the end and shows them. */
    public void appendData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Index of the first new row: with 10 items and 5 added, rows 10 to 14 are announced.
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }
}
