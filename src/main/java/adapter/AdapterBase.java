/*
 * Holds the state that plain-list RecyclerView adapters share: a context, an untyped item list and
 * a date formatter, which subclasses fill in and use when they bind rows.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Base of the list adapters that show a plain list of items: the context, the items and the date
 * format the rows use. Subclasses create and bind their own view holders.
 */
public abstract class AdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<Object> items;
    protected SimpleDateFormat dateFormat;
}
