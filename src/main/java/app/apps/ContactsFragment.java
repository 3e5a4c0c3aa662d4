/*
 * Shows the device's contacts as a list sorted and grouped by an index letter, with sticky letter
 * headers and a side bar that jumps to a letter. A background ContactsLoadTask queries the
 * contacts provider, builds (display name, contact id) entries, sorts them by letterOf and then by
 * name, and swaps the result into the contacts field. onPostExecute then hands that list to the
 * adapter. The needsReload and loading flags gate loadContacts, which onResume and pull-to-refresh
 * both call. Tapping a row's toggle adds or removes its contact id in SelectionCache and notifies
 * the presenter.
 */
package app.apps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.transmore.R;
import com.cydalin.transmore.widget.ListSideBar;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import stickyheader.StickyHeaderAdapter;
import stickyheader.StickyHeaderDecoration;

public class ContactsFragment extends BaseListFragment implements Refreshable {
    private RecyclerView list;
    private ContactsAdapter adapter;
    private ListSideBar sideBar;
    LinearLayoutManager layoutManager;
    /**
     * Replaced as a whole by each finished load rather than edited in place; the adapter starts
     * out sharing this list.
     */
    List<Map.Entry<String, String>> contacts = new ArrayList<>();

    /**
     * onPreExecute shows the progress bar on the main thread, doInBackground queries and sorts,
     * and onPostExecute pushes the result into the views.
     */
    class ContactsLoadTask extends AsyncTask<Object,Object, Object> {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Returns at once when a load is already marked in progress; loading is cleared
                // only in onPostExecute.
                if (loading) {
                    return null;
                }
                loading = true;

                // Returns before needsReload is cleared, so without READ_CONTACTS the next
                // loadContacts call tries again instead of being skipped.
                if (getContext().checkSelfPermission(getPermission()) == PackageManager.PERMISSION_DENIED) {
                    return null;
                }

                // Cleared before the query so that a later refresh, which sets it back to true,
                // can start another load.
                needsReload = false;
                // A null projection returns all columns, though only _ID and DISPLAY_NAME are read
                // below.
                Cursor phone = getContext().getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);

                // Entries map display name to contact id
                List<Map.Entry<String,String>> contacts = new ArrayList<>();
                // An empty or null cursor leaves the list empty, which later shows the empty view.
                if (phone != null && phone.moveToFirst()) {
                    do{
                        String id = phone.getString(phone.getColumnIndex(ContactsContract.Contacts._ID));
                        String displayName = phone.getString(phone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        contacts.add(new AbstractMap.SimpleEntry(displayName,id));
                    } while (phone.moveToNext());
                }
                if (phone != null) {
                    phone.close();
                }
                // Orders first by index letter, so '#' (code 35) comes before 'A' to 'Z' (65 to
                // 90). For example, "9lives" maps to '#' and "Bob" to 'B', so "9lives" sorts
                // first. Within one letter, null or empty names come first, then a case-sensitive
                // String.compareTo.
                contacts.sort(new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> item0, Map.Entry<String, String> item1) {
                        char s0 = letterOf(item0.getKey());
                        char s1 = letterOf(item1.getKey());
                        if (s0 == s1) {
                            if (TextUtils.isEmpty(item0.getKey()))
                                return TextUtils.isEmpty(item1.getKey()) ? 0 : -1;

                            if (TextUtils.isEmpty(item1.getKey()))
                                return 1;


                            return item0.getKey().compareTo(item1.getKey());
                        }

                        if (s0 > s1)
                            return 1;

                        return -1;
                    }
                });
                // A single reference write; the adapter only sees the new list once onPostExecute
                // calls setContacts.
                ContactsFragment.this.contacts = contacts;
            }
            catch (Exception e) {
                // Any failure, including a failed query, is printed and the previously loaded list
                // stays in place.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Stops the timer started in onPreExecute and ends the pull-to-refresh spinner.
            delayTimer.cancel();
            refreshLayout.setRefreshing(false);
            // Tests the fragment's list, which still holds the previous result when the task
            // returned early.
            if (contacts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            if (presenter != null) {
                presenter.onSelectionChanged();
            }
            adapter.setContacts(contacts);
            progressBar.setVisibility(View.GONE);
            loading = false;
        }

        @Override
        protected void onPreExecute() {
            delayTimer.startNow();
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Three guards come first: the fragment must be loadable, a reload must be pending, and no
     * load may be in progress. The synchronized block then starts a new task only when none exists
     * yet or the last one is FINISHED, so a pending or running task is left alone.
     */
    @Override
    protected void loadContacts() {
        if (!isLoadable())  return;
        if (!needsReload)   return;
        if (loading)    return;

        synchronized (this) {
            if (loadTask == null) {
                loadTask = new ContactsLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new ContactsLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    ContactsLoadTask loadTask;
    /**
     * Starts as true so that the first onResume loads the contacts.
     */
    boolean needsReload = true;
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView titleView = view.findViewById(R.id.title_text_view);
        titleView.setText(R.string.contact);
        sideBar = view.findViewById(R.id.side_bar_View);
        list = view.findViewById(R.id.list_view);
        layoutManager =
                new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        list.setLayoutManager(layoutManager);
        // Built over the current list, which is the empty initial list until a load finishes.
        adapter = new ContactsAdapter(contacts);
        StickyHeaderDecoration headers = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(headers);
        list.setAdapter(adapter);

        sideBar.setOnTouchLetterChangeListener(new ListSideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter){
                // Returns -1 when no contact has that letter, and the scroll is then skipped.
                int position = adapter.positionOf(letter);
                if(position == -1){
                    return;
                }
                // An offset of 0 puts the first contact of the chosen letter at the top of the
                // list.
                layoutManager.scrollToPositionWithOffset(position,0);
                layoutManager.setStackFromEnd(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting needsReload first is what lets loadContacts get past its guard on a
                // manual refresh.
                needsReload = true;
                loadContacts();
            }
        });
        return view;
    }

    @Override
    protected String getPermission() {
        return Manifest.permission.READ_CONTACTS;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading runs on every resume. The visibility-dependent steps below run only while the
        // fragment is attached and shown.
        loadContacts();

        if (getActivity() == null)
            return;

        if (getUserVisibleHint() && isVisible()) {
            if (presenter != null) {
                presenter.onSelectionChanged();
            }
            onBecameVisible();
            updateList();
        }
        afterResume();
    }

    @Override
    protected void updateList() {
        // The adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.setContacts(contacts);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contact;
    }

    // Index letter A-Z of a name; non-ASCII first characters go through their pinyin, anything else is '#'
    public char letterOf(String item) {
        try {
            if (TextUtils.isEmpty(item))
                return '#';

            char[] chars = item.toCharArray();
            if (chars == null || chars.length <= 0) {
                return '#';
            }

            char c = '#';
            HanyuPinyinOutputFormat formatter = new HanyuPinyinOutputFormat();
            formatter.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

            if (chars.length > 0) {
                if (chars[0] > 128) {
                    try {
                        String[] strings = PinyinHelper.toHanyuPinyinStringArray(chars[0], formatter);
                        if (strings != null && strings.length > 0 && strings[0] != null) {
                            c = Character.toUpperCase(strings[0].charAt(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                    c = Character.toUpperCase(chars[0]);
            }

            // Also catches pinyin results or ASCII characters that are not letters, such as digits
            // and punctuation.
            if (c < 'A' || c > 'Z')
                c = '#';

            return c;
        }
        catch (Exception e) {}
        return '#';
    }

    @Override
    public void refresh() {
        // Rebinding the rows rereads each badge's state from SelectionCache in onBindViewHolder.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class ContactsAdapter extends EntryListAdapter<ContactsAdapter.ContactViewHolder> implements StickyHeaderAdapter<ContactsAdapter.LetterViewHolder> {
        PackageManager packageManager;
        // First list position of each index letter
        private HashMap<Integer, Integer> letterPositions = new HashMap<>();
        public ContactsAdapter(List<Map.Entry<String, String>> contacts) {
            super();
            items = contacts;

            letterPositions.clear();
            // Because the list is sorted by letter, the first index seen for a letter is where its
            // block begins. For example, the list ["#x","Amy","Ann","Bob"] gives {'#':0, 'A':1,
            // 'B':3}, with the keys stored as char codes.
            for (int i = 0; i < contacts.size(); i++) {
                Integer id = (int)getGroupId(i);
                if (!letterPositions.containsKey(id)) {
                    letterPositions.put(id, i);
                }
            }
            packageManager = getContext().getPackageManager();
        }

        /**
         * Decides header grouping. The extra trailing position (i equal to size) reuses the last
         * entry's letter, so it joins the last group. With an empty list, get(-1) throws and '#'
         * is returned.
         */
        @Override
        public long getGroupId(int i) {
            try {
                char groupId;
                if (i >= items.size()) {
                    groupId = letterOf(items.get(items.size() - 1).getKey());
                }
                else {
                    groupId = letterOf(items.get(i).getKey());
                }
                return groupId;
            }
            catch (Exception e) {}
            return '#';
        }

        /**
         * Rebuilds the letter index in the same way as the constructor before redrawing, so
         * positionOf always matches the list currently shown.
         */
        public void setContacts(List<Map.Entry<String, String>> contacts) {
            items = contacts;

            letterPositions.clear();
            for (int i = 0; i < contacts.size(); i++) {
                Integer id = (int)getGroupId(i);
                if (!letterPositions.containsKey(id)) {
                    letterPositions.put(id, i);
                }
            }
            notifyDataSetChanged();
        }

        public int positionOf(String letter) {
            if (TextUtils.isEmpty(letter))
                return -1;

            // Only the first character counts, uppercased. For example, "b" gives code 66, the key
            // for 'B', and "#" gives 35, the '#' group.
            Integer id = (int)letter.toUpperCase().subSequence(0, 1).charAt(0);
            if (letterPositions.containsKey(id)){
                return letterPositions.get(id);
            }
            return -1;
        }

        @Override
        public LetterViewHolder onCreateHeaderViewHolder(ViewGroup parent, long groupId) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter, parent, false);
            return new LetterViewHolder(view);
        }

        @Override
        public void bindHeader(LetterViewHolder holder, int position) {
            // The extra trailing position has no entry of its own, so it gets no header text.
            if (position >= items.size()) {
                return;
            }

            char c = letterOf(items.get(position).getKey());
            holder.letterView.setText(new String(new char[] {c}));
        }

        @Override
        @TargetApi(19)
        public void onBindViewHolder(final ContactViewHolder holder, int position) {

            // The trailing position has no contact; clearing the listener stops a recycled holder
            // from keeping an old contact's click action.
            if (position >= items.size()) {
                holder.itemView.setOnClickListener(null);
                return;
            }

            final Map.Entry<String, String> entry = items.get(position);
            holder.nameView.setText(entry.getKey());

            // The badge shows whether this contact's id is currently in the shared selection.
            if(SelectionCache.instance.contacts.contains(entry.getValue())){
                holder.badge.setBackgroundResource(R.drawable.ic_selected_v2);
            }else{
                holder.badge.setBackgroundResource(R.drawable.ic_normal_v2);
            }
            holder.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips membership and the badge together, then tells the presenter the
                    // selection count changed.
                    if(SelectionCache.instance.contacts.contains(entry.getValue())){
                        SelectionCache.instance.RemoveContacts(entry.getValue());
                        holder.badge.setBackgroundResource(R.drawable.ic_normal_v2);
                    }else{
                        SelectionCache.instance.AddContacts(entry.getValue());
                        holder.badge.setBackgroundResource(R.drawable.ic_selected_v2);
                    }

                    if (presenter != null) {
                        presenter.onSelectionChanged();
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Appending the contact id to the Contacts content URI gives that contact's
                    // entry, which ACTION_VIEW opens.
                    i.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,entry.getValue()));
                    startActivity(i);
                }
            });
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View type 1 is only the trailing extra position and uses item_contact; ordinary rows
            // use the file-list item layout.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            }
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_list_item_file, parent, false);
            }
            return new ContactViewHolder(view, viewType);
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            int viewType;
            private View toggleView;
            private ImageView badge;
            public ContactViewHolder(View itemView, int viewType) {
                super(itemView);

                this.viewType = viewType;

                // Only type-0 holders look up their views. Type-1 holders keep null fields, which
                // is fine because onBindViewHolder returns for the trailing position before
                // touching them.
                if (viewType == 0) {
                    nameView = itemView.findViewById(R.id.label_text_view);
                    badge = itemView.findViewById(R.id.icon_image_view);
                    toggleView = itemView.findViewById(R.id.item_toggle_view);
                }
            }

        }

        class LetterViewHolder extends RecyclerView.ViewHolder {
            private final TextView letterView;

            public LetterViewHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter_view);
            }
        }
    }

    /**
     * Holds (name, id) entries and adds one trailing position after the last entry, which
     * subclasses must handle when binding.
     */
    public abstract class EntryListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected List<Map.Entry<String, String>> items = new ArrayList<>();


        // A non-empty list gets one extra trailing item
        @Override
        public int getItemCount() {
            // For example, 3 contacts give 4 positions, while an empty list gives 0, so no
            // trailing position appears.
            if (items.size() > 0)
                return items.size() + 1;

            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // Parses the contact id as a long; the trailing position reuses the last entry's id.
            if (i >= items.size()) {
                return Long.parseLong(items.get(items.size() - 1).getValue());
            }
            else {
                return Long.parseLong(items.get(i).getValue());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position == items.size(), the trailing extra position, reaches this branch and
            // gets type 1.
            if (position >= items.size()) {
                return 1;
            }
            return 0;
        }

    }
}
