/*
 * Lists the device's images in a grid under sticky day headers, reading them from the media store
 * one page at a time. Users can select single images or whole days into SelectionCache.current.
 * PhotoLoadTask queries a page in the background and merges the rows into the shared groups map,
 * keyed by yyyy-MM-dd day text. It then rebuilds that map newest day first and passes a copy to
 * PhotoGroupAdapter on the main thread. loadNextPage starts a task only when no load is running
 * and the end has not been reached; scrolling to the last position and pull-to-refresh both call
 * it. Header and item clicks keep SelectionCache.current.files and totalsize in step, then notify
 * selectionCallback.
 */
package app.apps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import com.cydalin.transmore.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.ui.send.PhotoPreviewActivity;
import com.cydalin.transmore.widget.GroupedGridAdapter;
import com.cydalin.transmore.widget.StickyHeaderGridLayoutManager;

import com.bumptech.glide.Glide;
import app.format.Logger;
import app.util.DisplayUtil;
import app.util.Tracker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoListFragment extends BaseListFragment implements Refreshable {
    private PhotoGroupAdapter adapter;
    private RecyclerView recyclerView;
    private StickyHeaderGridLayoutManager layoutManager;
    PhotoLoadTask loadTask;
    /**
     * Day-key pattern used by DateGroup.compareTo and by the adapter's today and yesterday keys.
     * The background task formats keys with its own instance of the same pattern, so the strings
     * match.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by onPreExecute and loadNextPage and cleared in onPostExecute; while it is true,
     * loadNextPage returns without starting another task.
     */
    boolean loading = false;
    /**
     * Index of the next page to query. The task increments it after issuing its query, and
     * resetLoad puts it back to 0.
     */
    int page = 0;
    int pageSize = 40;
    /**
     * Row count taken from the unpaged query on page 0; every later page's end check compares
     * against it.
     */
    int totalCount = 0;
    /**
     * Day text to group, rebuilt newest-first after each page. resetLoad does not clear it, so
     * groups and items persist across refreshes.
     */
    LinkedHashMap<String, DateGroup> groups = new LinkedHashMap<>();
    boolean reachedEnd = false;

    /**
     * One day's photos, plus the select-all state shown on that day's header.
     */
    class DateGroup implements Comparable<DateGroup> {
        public String date = "";
        public boolean selected = false;
        public List<PhotoItem> items = new ArrayList<>();

        public DateGroup(String date) {
            this.date = date;
        }

        /**
         * Parses both day strings and compares them in reverse, so a later day sorts before an
         * earlier one. On a parse failure, any Date not yet parsed keeps the current time it was
         * created with, and the pair compares by that.
         */
        @Override
        public int compareTo(DateGroup o) {
            Date date1 = new Date();
            Date date2 = new Date();
            try {
                date1 = dateFormat.parse(this.date);
                date2 = dateFormat.parse(o.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return date2.compareTo(date1);
        }

        @Override
        public boolean equals(Object obj) {
            // Groups with the same day text are equal; any other object falls back to identity
            // equality, and hashCode uses the same day text to stay consistent.
            if (obj == null || !(obj instanceof DateGroup)) {
                return super.equals(obj);
            } else {
                DateGroup dg = (DateGroup) obj;
                return dg.date.equals(this.date);
            }
        }

        @Override
        public int hashCode() {
            return this.date.hashCode();
        }
    }

    /**
     * A photo identified only by its file path; items.contains relies on this equality to skip
     * rows already merged by an earlier load.
     */
    class PhotoItem {
        public String path;
        public long size;
        public String dateText;
        public boolean selected = false;

        /**
         * The size arrives as an int from the cursor and is widened to long for totalsize
         * arithmetic.
         */
        public PhotoItem(String path, int size, String dateText) {
            this.path = path;
            this.size = size;
            this.dateText = dateText;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PhotoItem) {
                PhotoItem item = (PhotoItem) obj;
                return this.path.equals(item.path);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

    /**
     * Loads the single page captured at construction; it returns nothing and reports through the
     * fragment's groups, totalCount and reachedEnd fields.
     */
    class PhotoLoadTask extends AsyncTask {

        int page;

        public PhotoLoadTask(int page) {
            this.page = page;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        protected Object doInBackground(Object[] objects) {
            try {
                // Returning here leaves page unchanged, so a later load asks for the same page
                // again.
                if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    return null;
                }
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Uri externalContent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    externalContent = MediaStore.Images.Media.getContentUri("external");
                else externalContent = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Only these columns are read below, each looked up by name rather than position.
                String[] projection = new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_TAKEN
                };
                Cursor cursor = null;
                // onPreExecute has normally set the flag already; this only covers a task run
                // without it.
                if (!loading)
                    loading = true;
                // Only the first page counts the images, of every type as the pages read them.
                // Later pages reuse totalCount for the end check.
                if (page == 0) {
                    cursor = getContext().getContentResolver().query(
                            externalContent
                            , projection
                            , null
                            , null
                            , null);
                    if (cursor != null)
                        totalCount = cursor.getCount();
                    if (cursor != null)
                        cursor.close();
                }
                // Stops once this page's start row reaches the counted total. With pageSize 40,
                // page 2 ends the list when totalCount is 80 or less.
                if (page * pageSize >= totalCount) {
                    reachedEnd = true;
                    return null;
                }
                // Both branches skip page * pageSize rows; for example, page 3 with pageSize 40
                // starts at row 120.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // paging is passed as query arguments here instead of in the sort order
                    cursor = getContext().getContentResolver().query(
                            externalContent
                            , projection
                            , createPageQueryArgs(null, null, pageSize, page * pageSize)
                            , null
                    );
                } else {
                    // Older platforms put the descending date-taken order, limit and offset into
                    // the sort-order string.
                    cursor = getContext().getContentResolver().query(
                            externalContent
                            , projection
                            , null
                            , null
                            , String.format("%s desc LIMIT %s OFFSET %s ",
                                    MediaStore.Images.Media.DATE_TAKEN,
                                    String.valueOf(pageSize),
                                    String.valueOf(page * pageSize))
                    );
                }
                // Advances the fragment's counter, not this task's captured page, as soon as the
                // query has been issued, even if it returns no rows.
                PhotoListFragment.this.page++;

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The file path, the size and the date taken formatted as a yyyy-MM-dd
                        // day, which becomes the grouping key.
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        Long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                        String date = df.format(new Date(dateTaken));
                        PhotoItem item = new PhotoItem(path, size, date);
                        // A row for a known day is added only if its path is not already in that
                        // day's list. This keeps a reload after refresh from duplicating photos.
                        if (groups.containsKey(date)) {
                            DateGroup g = groups.get(date);
                            if (!g.items.contains(item)) {
                                g.items.add(item);
                                // The assignment copies the group's select-all flag onto the new
                                // item. When that flag is true, the item is also added to the
                                // selection with its size and type "1", so photos arriving for an
                                // already selected day join it.
                                if (item.selected = g.selected) {
                                    SelectionCache.current.files.put(item.path, new HashMap() {
                                        {
                                            put("size", String.valueOf(item.size));
                                            put("type", "1");
                                        }
                                    });
                                    SelectionCache.current.totalsize += item.size;
                                }
                            }
                        } else {
                            // A new day starts unselected; its first photo needs no duplicate
                            // check.
                            DateGroup dg = new DateGroup(date);
                            dg.items.add(item);
                            groups.put(date, dg);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Day keys in yyyy-MM-dd order lexically the same way as by date, so negating
                // compareTo puts the newest day first.
                List<String> list = new ArrayList<String>(groups.keySet());
                Collections.sort(list, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return -a.compareTo(b);
                    }
                });

                LinkedHashMap<String, DateGroup> tg = new LinkedHashMap<>(); //创建排序后的map集合对象(值为对象)
                for (String key : list) {
                    tg.put(key, groups.get(key));
                }
                // The field now points at the reordered map, which holds the same DateGroup
                // objects and item lists as before.
                groups = tg;

                // Ends loading when a single page covers the whole count; for example, totalCount
                // 30 with pageSize 40 stops after page 0.
                if (pageSize >= totalCount) {
                    reachedEnd = true;
                }
            } catch (Exception ex) {
                Logger.debug(tag, "doInBackground: " + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread. Clearing loading here is what lets loadNextPage accept the
            // next request.
            loadingAnimation.cancel();
            loading = false;
            refreshLayout.setRefreshing(false);
            // The empty view shows only when no day has any photo, across all pages loaded so far.
            if (groups.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
            if (selectionCallback != null)
                selectionCallback.onSelectionChanged();
            // The adapter receives its own copy of the map; reachedEnd decides whether it adds the
            // footer group.
            adapter.setData(groups, reachedEnd);
            progressView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPreExecute() {
            // Marks loading before the background work begins, so scroll callbacks during the
            // query are ignored.
            loadingAnimation.startNow();
            loading = true;
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadNextPage() {
        // Each guard returns silently. The task itself is started on the thread pool, and only
        // when none exists or the previous one has finished, so a running task is never replaced.
        if (!canLoad())
            return;
        if (loading)
            return;
        if (reachedEnd)
            return;

        synchronized (this) {
            loading = true;
            if (loadTask == null) {
                loadTask = new PhotoLoadTask(page);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadTask = new PhotoLoadTask(page);
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    class PhotoGroupAdapter extends GroupedGridAdapter {
        /**
         * setData stores a copy of the fragment's map; the constructor stores the map it is given
         * directly.
         */
        LinkedHashMap<String, DateGroup> groups;
        boolean showFooter;
        /**
         * Both keys are computed once, when the adapter is built, from the device clock and the
         * shared day format.
         */
        private String todayKey = "";
        private String yesterdayKey = "";

        public void setData(LinkedHashMap<String, DateGroup> groups, boolean loadEnd) {
            this.groups = new LinkedHashMap<>(groups);
            this.showFooter = loadEnd;
            notifyAllGroupsChanged();
        }

        public PhotoGroupAdapter(Context context, LinkedHashMap<String, DateGroup> groups, boolean showFooter) {
            this.groups = groups;
            this.showFooter = showFooter;
            Date today = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            // Stepping the calendar back one day gives the key that gets the yesterday label.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            todayKey = dateFormat.format(today);
            yesterdayKey = dateFormat.format(calendar.getTime());
        }

        @Override
        public int getGroupCount() {
            // The footer counts as one extra group only when there is at least one day; for
            // example, 3 days with the footer gives 4 groups, and the footer sits at position 3.
            if (groups.size() > 0 && showFooter) {
                return groups.size() + 1;
            }
            return groups.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // The footer position is groups.size(), and it has no children.
            if (showFooter && groupPosition == groups.size()) {
                return 0;
            }
            // Positions map to days through the map's insertion order, which is newest-first after
            // each load. The key array is rebuilt on every call.
            return groups.get(groups.keySet().toArray()[groupPosition]).items.size();
        }

        @Override
        public void onBindGroupViewHolder(GroupedGridAdapter.GroupViewHolder holder, int groupPosition) {
            // Footer positions also reach this method; the holder type and the size check keep
            // them out of the header binding.
            if (holder instanceof DateHeaderViewHolder) {
                DateHeaderViewHolder vh = (DateHeaderViewHolder) holder;
                if (groupPosition >= groups.size())
                    return;
                DateGroup g = groups.get(groups.keySet().toArray()[groupPosition]);

                // Toggles the day's select-all flag, updates the header text and icon, and records
                // a tracking event before changing the selection.
                vh.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        boolean select = !g.selected;
                        g.selected = select;
                        if (select) {
                            vh.countText.setText(R.string.cancel_select);
                            vh.checkbox.setImageResource(R.drawable.chkon22);
                            Tracker.getInstance().track("SelectAll"
                                    , "docu_type", "Photo"
                            );
                        } else {
                            vh.checkbox.setImageResource(R.drawable.chkoff22);
                            vh.countText.setText(R.string.select_all);
                            Tracker.getInstance().track("Unselect"
                                    , "docu_type", "Photo"
                            );
                        }

                        // Selecting adds only paths not already in the cache, so photos picked one
                        // by one are not counted twice in totalsize. Deselecting removes and
                        // subtracts only paths that are present.
                        if (select) {
                            for (PhotoItem selectedItem : g.items) {
                                if (!SelectionCache.current.files.containsKey(selectedItem.path)) {
                                    SelectionCache.current.files.put(selectedItem.path, new HashMap() {
                                        {
                                            put("size", String.valueOf(selectedItem.size));
                                            put("type", "1");
                                        }
                                    });
                                    SelectionCache.current.totalsize += selectedItem.size;
                                }
                                selectedItem.selected = select;
                            }
                        } else {
                            for (PhotoItem selectedItem : g.items) {
                                if (SelectionCache.current.files.containsKey(selectedItem.path)) {
                                    SelectionCache.current.files.remove(selectedItem.path);
                                    SelectionCache.current.totalsize -= selectedItem.size;
                                }
                                selectedItem.selected = select;
                            }
                        }
                        // Rebinding the group redraws its photos' checkboxes from the cache; the
                        // callback then lets the host react to the new totals.
                        notifyGroupChanged(groupPosition);
                        if (selectionCallback != null)
                            selectionCallback.onSelectionChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // The header state is recomputed from the cache on every bind and overrides
                // whatever g.selected held before.
                if (updateGroupChecked(g)) {
                    vh.countText.setText(R.string.cancel_select);
                    vh.checkbox.setImageResource(R.drawable.chkon22);
                } else {
                    vh.countText.setText(R.string.select_all);
                    vh.checkbox.setImageResource(R.drawable.chkoff22);
                }

                // The title shows a today or yesterday label, or else the raw day text, followed
                // by the photo count. The count is read from the fragment's map, whose DateGroup
                // objects are shared with the adapter's copy.
                String date = g.date;
                String dateText = "";
                if (todayKey.equals(date)) {
                    dateText = getString(R.string.today) + String.format(" (%d)", PhotoListFragment.this.groups.get(date).items.size());
                } else if (yesterdayKey.equals(date)) {
                    dateText = getString(R.string.yesterday) + String.format(" (%d)", PhotoListFragment.this.groups.get(date).items.size());
                } else
                    dateText = String.format(date + " (%d)", PhotoListFragment.this.groups.get(date).items.size());
                vh.titleText.setText(dateText);
            }
        }

        /**
         * Returns true only when every photo's path is in the cache, so an empty group counts as
         * selected. It also writes the result back to group.selected.
         */
        private boolean updateGroupChecked(final DateGroup group) {
            boolean allSelected = true;
            for (PhotoItem item : group.items) {
                if (!SelectionCache.current.files.containsKey(item.path)) {
                    allSelected = false;
                    break;
                }
            }
            group.selected = allSelected;
            return allSelected;
        }

        @Override
        public void onBindChildViewHolder(GroupedGridAdapter.ChildViewHolder holder, int groupPosition, int childPosition) {
            if (holder instanceof PhotoViewHolder) {
                PhotoViewHolder vh = (PhotoViewHolder) holder;
                DateGroup group = groups.get(groups.keySet().toArray()[groupPosition]);
                PhotoItem item = group.items.get(childPosition);
                // Thumbnails load from the file path through Glide, using the application context.
                Glide.with(MyApplication.getInstance())
                        .load(item.path).into(vh.thumbnail);

                vh.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Tapping the thumbnail opens a preview of this single file, passed as the
                        // "path" extra; selection happens only through itemArea.
                        Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                        intent.putExtra("path", item.path);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                View.OnClickListener checkListener = new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The new state is the opposite of what the cache holds, not of
                        // item.selected, so the toggle follows the shared selection.
                        boolean selected = !SelectionCache.current.files.containsKey(item.path);
                        item.selected = selected;

                        if (selected) {
                            vh.checkbox.setBackgroundResource(R.drawable.chkon22);
                        } else {
                            vh.checkbox.setBackgroundResource(R.drawable.chkoff22);
                        }
                        String path = item.path;
                        // The media store size, as header selection counts it.
                        Long size = item.size;
                        if (selected) {
                            SelectionCache.current.files.put(path, new HashMap() {
                                {
                                    put("size", String.valueOf(size));
                                    put("type", "1");
                                }
                            });
                            // Adds and subtracts the same item.size, keeping totalsize equal to
                            // the sum of the selected sizes.
                            SelectionCache.current.totalsize += size;
                        } else {
                            if (SelectionCache.current.files.containsKey(path)) {
                                SelectionCache.current.files.remove(path);
                                SelectionCache.current.totalsize -= size;
                            }
                        }

                        // Rechecks the whole day after the change, so the header is rebound only
                        // when its select-all state actually flips.
                        boolean allSelected = true;
                        for (PhotoItem it : group.items) {
                            if (!SelectionCache.current.files.containsKey(it.path)) {
                                allSelected = false;
                                break;
                            }
                        }

                        if (selectionCallback != null)
                            selectionCallback.onSelectionChanged();
                        if (group.selected != allSelected) {
                            group.selected = allSelected;
                            notifyGroupChanged(groupPosition);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                };
                vh.itemArea.setOnClickListener(checkListener);
                if (SelectionCache.current.files.containsKey(item.path)) {
                    vh.checkbox.setBackgroundResource(R.drawable.chkon22);
                } else {
                    vh.checkbox.setBackgroundResource(R.drawable.chkoff22);
                }
            }
        }

        @Override
        public GroupedGridAdapter.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            // Type 2 comes from getGroupViewType for the footer position; every other group gets a
            // date header.
            if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
                return new FooterViewHolder(v);
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_list_header, parent, false);
            return new DateHeaderViewHolder(v, viewType);
        }

        @Override
        public GroupedGridAdapter.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, parent, false);
            return new PhotoViewHolder(v);
        }

        @Override
        public int getGroupViewType(int position) {
            if (showFooter && position == groups.size()) {
                return 2;
            }
            return 1;
        }

        class PhotoViewHolder extends GroupedGridAdapter.ChildViewHolder {

            /**
             * thumbnail opens the preview, itemArea toggles selection, and checkbox only displays
             * the state.
             */
            ImageView thumbnail, checkbox, itemArea;

            PhotoViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.icon);
                checkbox = itemView.findViewById(R.id.checkbox);
                itemArea = itemView.findViewById(R.id.check_area);
            }
        }

        class DateHeaderViewHolder extends GroupedGridAdapter.GroupViewHolder {

            int viewType = 1;
            TextView titleText, countText;

            ImageView checkbox;

            DateHeaderViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                titleText = itemView.findViewById(R.id.header);
                countText = itemView.findViewById(R.id.tv_select_all);
                checkbox = itemView.findViewById(R.id.checkbox);
            }
        }

        class FooterViewHolder extends GroupedGridAdapter.GroupViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Restarts from page 0, so the next task recounts totalCount. Existing groups stay in place,
     * and rows read again are skipped by path.
     */
    private void resetLoad() {
        page = 0;
        reachedEnd = false;
        loadNextPage();
    }

    @Override
    public void clearSelection() {
        for (DateGroup group : groups.values()) {
            group.selected = false;
            for (PhotoItem item : group.items) {
                item.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview);
        // 8 dp converted to pixels is passed as both spacing arguments of the layout manager.
        int spacing = DisplayUtil.dpToPx(getContext(), 8.0F);
        layoutManager = new StickyHeaderGridLayoutManager(4, spacing, spacing);
        layoutManager.setHeaderMode(1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts from a copy of any groups already loaded, with no footer until the
        // first load finishes.
        adapter = new PhotoGroupAdapter(getContext(), new LinkedHashMap<String, DateGroup>(groups), false);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetLoad();
            }
        });
        // onScrolled records the last visible position. When scrolling settles at or past the
        // final position, the next page is requested; for example, with 50 positions a last
        // visible position of 49 triggers a load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int lastVisible;
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int itemCount = layoutManager.getChildCount();
                int itemAllCount = layoutManager.getItemCount() - 1;
                // Skips the check while the list has no laid-out children.
                if (itemCount > 0) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE && (lastVisible >= itemAllCount)) {
                        synchronized (this) {
                            loadNextPage();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the fragment's StickyHeaderGridLayoutManager field rather than the
                // callback's parameter.
                lastVisible = layoutManager.getLastVisiblePosition();
            }
        });
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, "onResume");
        if (getActivity() == null) {
            return;
        }
        // Only when the fragment is actually showing does it refresh the host's selection view and
        // rebind the grid against the current cache.
        if (getUserVisibleHint() && isVisible()) {
            if (selectionCallback != null)
                selectionCallback.onSelectionChanged();
            onVisibleToUser();
            refreshAdapter();
        }
        onResumeFinished();
    }

    @Override
    protected void refreshAdapter() {
        // The adapter is null until onCreateView has run, so calls before then do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
