/*
 * Shows the songs in the device's audio collection page by page, grouped under day headers newest
 * first, and lets the user tick single songs or whole days for sending. LoadVideosTask reads one
 * page per run on a pool thread, merges the rows into videoHeaders keyed by the day each song was
 * added, re-sorts the days, and lets onPostExecute hand a copy to VideoAdapter. Pulling to refresh
 * or scrolling to the last row calls loadMore, which starts a new task only when no earlier one is
 * pending or running. Picks live in the shared SelectionManager.SelectionCache, whose files map
 * and totalsize every tick updates together before presenter is told. Tapping a row opens the file
 * in another app.
 */
package app.apps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.VideoHeader;
import com.cydalin.transmore.data.VideoInfo;
import com.cydalin.transmore.widget.GroupedRecyclerAdapter;

import app.util.Tracker;
import app.format.FileUtils;
import app.format.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Day-grouped song list page. videoHeaders, page, loading, allLoaded and totalCount are written by
 * LoadVideosTask.doInBackground on a pool thread and read by main-thread code such as the scroll
 * listener, bindHeader and onPostExecute.
 */
public class SongListFragment extends BaseListFragment implements Refreshable {


    /**
     * Maps a yyyy-MM-dd day string to its header and videos. After each load the loader replaces
     * the whole field with a map rebuilt in newest-first order. The existing VideoHeader objects
     * are carried over and keep growing across pages.
     */
    LinkedHashMap<String, VideoHeader> videoHeaders = new LinkedHashMap<>();
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private VideoAdapter adapter;
    /**
     * The main thread's; the loader thread builds the day keys with its own (same pattern).
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used only by formatTime, which writes the "duration" value of every selection-cache entry
     * this page creates.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Most recent loader; read and replaced only inside loadMore's synchronized block.
     */
    LoadVideosTask loadTask;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread; loadMore starts
     * nothing while it is true.
     */
    boolean loading = false;
    /**
     * loadMore refuses to start while this is false; pull-to-refresh sets it true before calling
     * loadMore.
     */
    boolean canRefresh = true;
    /**
     * Becomes true when the next page would start at or past totalCount, or when the whole store
     * fits in one page. It turns on the footer group and stops the scroll listener from asking for
     * more.
     */
    boolean allLoaded = false;
    /**
     * Next page to request. Each loader copies it when built and advances it after querying, so
     * consecutive tasks read consecutive offsets; pull-to-refresh resets it to 0.
     */
    int page = 0;
    int queryCount = 0;
    /**
     * Rows per query, used as the limit and as the step between offsets: page 3 starts at row 60.
     */
    int pageSize = 20;
    /**
     * Row count of the whole audio collection. It is recounted only on page 0 runs and reused for
     * the end check of later pages.
     */
    int totalCount = 0;


    /**
     * Starts at most one background page load at a time. The page read is whatever the page field
     * holds when the task is constructed.
     */
    @Override
    protected void loadMore() {
        // Nothing loads while the fragment is not loadable or refreshing is turned off.
        if (!this.isLoadable() || !canRefresh ) {
            return;
        }

        // AsyncTask instances can run only once. A new task is created when none exists or the
        // last one has finished. A task still pending or running is left alone.
        if (!loading) {
            // The lock makes the test and replacement of loadTask one step, so two callers cannot
            // both start a task. A caller arriving while the task is PENDING or RUNNING falls
            // through both branches and returns.
            synchronized (this) {
                if (loadTask == null) {
                    loadTask = new LoadVideosTask(page);
                    // THREAD_POOL_EXECUTOR runs the load in parallel with other AsyncTasks instead
                    // of queuing it on the default serial executor.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadTask = new LoadVideosTask(page);
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override
    protected int layoutResId() {
        // onCreateView casts R.id.recyclerview in this layout to RecyclerView, so the layout must
        // keep a RecyclerView under that id.
        return R.layout.pull2refresh_recycleview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets its own copy of the map, so the task's reassignment of videoHeaders
        // reaches the list only when onPostExecute calls updateData. The VideoHeader objects
        // themselves are shared.
        adapter = new VideoAdapter(getContext(), new LinkedHashMap<String, VideoHeader>(videoHeaders), allLoaded);
        this.recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // canRefresh is set before loadMore, which returns immediately while it is false.
                canRefresh = true;
                // Page 0 makes the next run recount totalCount and query from the first row again.
                // The headers already held are not cleared, so the fresh rows merge into them.
                page = 0;
                loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // The next page once scrolling stops at the last row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !allLoaded && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) loadMore();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment detached from its activity returns here, skipping both the reload and
        // updateEmptyState.
        if (getActivity() == null) {
            return;
        }
        // Selection and data are reloaded only when the fragment is actually shown. The empty
        // state is updated either way.
        if (getUserVisibleHint() && isVisible()) {
            if (presenter != null) {
                // Lets presenter redraw its count and size from the shared selection before the
                // list is reloaded and rebound.
                presenter.onSelectionChanged();
            }
            reloadData();
            refreshList();
        }
        updateEmptyState();
    }

    @Override
    protected void refreshList() {
        // adapter stays null until onCreateView has built it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats the millisecond value as a local-time date with the HH:mm:ss pattern; the text is
     * stored under "duration" in each cache entry this page adds.
     */
    public String formatTime(long time) {
        return timeFormat.format(time);
    }

    /**
     * Two-level adapter over its own map copy. Each day key is a group whose children are that
     * day's videos, with an optional footer group after the last day. Group position i is resolved
     * as the i-th key in the copy's order. Tick marks always come from
     * SelectionManager.SelectionCache.files, looked up by path, and every tick or untick updates
     * files and totalsize together.
     */
    class VideoAdapter extends GroupedRecyclerAdapter {
        LinkedHashMap<String, VideoHeader> videoHeaders;
        /**
         * Mirrors allLoaded as of construction or the latest updateData; getGroupCount,
         * getChildCount and getGroupType all consult it.
         */
        boolean showFooter = false;

        public VideoAdapter(Context context, LinkedHashMap<String, VideoHeader> videoHeaders, boolean isLoadAll) {
            this.videoHeaders = videoHeaders;
            // The footer shows only when allLoaded is true.
            this.showFooter = isLoadAll;
            // Today and yesterday are formatted once, when the adapter is built, with the same
            // pattern as the day keys, so equals can match them.
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // One day back from now. Calendar handles month and year boundaries, so the first of a
            // month yields the previous month's last day.
            calendar.add(Calendar.DATE, -1);
            todayDate = dateFormat.format(date);
            yesterdayDate = dateFormat.format(calendar.getTime());
        }

        public void updateData(LinkedHashMap<String, VideoHeader> videoHeaders, boolean isLoadAll) {
            // The map is copied again here, so later reassignments on the loader thread do not
            // change the key order used for positions.
            this.videoHeaders = new LinkedHashMap<>(videoHeaders);
            this.showFooter = isLoadAll;
            // Both fields are set before notifyGroupsChanged, so the rebind sees the new map and
            // footer flag together. It is called from onPostExecute on the main thread.
            notifyGroupsChanged();

        }

        @Override
        public int getGroupCount() {
            // The footer adds one extra group, only when there is at least one day and showFooter
            // is set. An empty list shows no footer.
            if (videoHeaders.size() > 0 && showFooter) {
                // Example: four days with the footer shown give five groups, with the footer at
                // position 4.
                return videoHeaders.size() + 1;
            }
            return videoHeaders.size();
        }

        @Override
        public int getChildCount(int i) {
            // The footer group has no children.
            if (showFooter && i >= videoHeaders.size()) {
                return 0;
            }
            // Group positions map to day keys through the map's insertion order, which is the
            // sorted newest-first order.
            return videoHeaders.get(videoHeaders.keySet().toArray()[i]).subVideos.size();
        }

        /**
         * Returns true only when every video of the header has its path in the shared files map,
         * stopping at the first missing one; an empty list counts as all selected. It also stores
         * the result in header.isSelected, so a later header click toggles from what the cache
         * shows rather than from a stale flag.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private boolean isAllSelected(VideoHeader header) {
            boolean allSelected = true;
            List<VideoInfo> videoInfos = header.subVideos;
            for (VideoInfo info : videoInfos) {
                if (!SelectionManager.SelectionCache.files.containsKey(info.path)) {
                    allSelected = false;
                    break;
                }
            }
            header.isSelected = allSelected;
            return allSelected;
        }

        private String todayDate = "";
        private String yesterdayDate = "";

        @Override
        public void bindHeader(HeaderHolder holder, final int i) {
            // The footer group also reaches bindHeader, through FooterViewHolder, and is skipped
            // here.
            if (!(holder instanceof SongListFragment.VideoAdapter.HeaderViewHolder)) {
                return;
            }
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // This is the footer position, one past the last day.
            if (i >= videoHeaders.size()) {
                return;
            }
            final VideoHeader videoHeader = videoHeaders.get(videoHeaders.keySet().toArray()[i]);
            // The listener is replaced on every bind and captures this bind's group position i and
            // header.
            headerViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The header flag is flipped first, and every child is then forced to match
                    // it. This happens whatever each child's previous state was.
                    videoHeader.isSelected = !videoHeader.isSelected;
                    boolean isSelected = videoHeader.isSelected;
                    if (isSelected) {
                        headerViewHolder.actionText.setText(R.string.select_none);
                        headerViewHolder.checkBox.setBackgroundResource(R.drawable.selected);
                        Tracker.getInstance().trackEvent("SelectAll", "docu_type", "Video");
                    } else {
                        headerViewHolder.actionText.setText(R.string.select_all);
                        headerViewHolder.checkBox.setBackgroundResource(R.drawable.unselected);
                        Tracker.getInstance().trackEvent("Unselect", "docu_type", "Video");
                    }
                    // update all items
                    if (isSelected) {
                        List<VideoInfo> subVideos = videoHeader.subVideos;
                        for (final VideoInfo info : subVideos) {
                            // An entry is added, and its size counted, only when the path is
                            // absent. This way totalsize is never counted twice for the same file.
                            if (!SelectionManager.SelectionCache.files.containsKey(info.path)) {
                                SelectionManager.SelectionCache.files.put(info.path, new HashMap<String, Object>() {{
                                    put("size", String.valueOf(info.size));
                                    put("type", "3");
                                    put("duration", formatTime(info.duration));
                                }});
                                // Example: three videos of sizes 10, 20 and 30, with the 10
                                // already picked: two entries are added and totalsize grows by 50.
                                SelectionManager.SelectionCache.totalsize += info.size;
                            }
                            // Children's flags follow the header, though bindItem draws ticks from
                            // the cache rather than from these flags.
                            info.isSelected = isSelected;
                        }
                    } else {
                        List<VideoInfo> subVideos = videoHeader.subVideos;
                        for (final VideoInfo info : subVideos) {
                            // Size is subtracted only for paths that were actually removed. This
                            // keeps totalsize equal to the sum of the cached entries.
                            if (SelectionManager.SelectionCache.files.containsKey(info.path)) {
                                SelectionManager.SelectionCache.files.remove(info.path);
                                SelectionManager.SelectionCache.totalsize -= info.size;
                            }
                            info.isSelected = isSelected;
                        }
                    }
                    // This rebinds the header and its children so they show the new selection.
                    notifyGroupChanged(i);
                    if (presenter != null) {
                        // presenter reads the updated cache, so it is told only after every put
                        // and remove has run.
                        presenter.onSelectionChanged();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Resolved from the cache on each bind, so the header shows selected after its last
            // video is ticked individually, not only after a header click.
            if (isAllSelected(videoHeader)) {
                headerViewHolder.checkBox.setBackgroundResource(R.drawable.selected);
                headerViewHolder.actionText.setText(R.string.select_none);
            } else {
                headerViewHolder.actionText.setText(R.string.select_all);
                headerViewHolder.checkBox.setBackgroundResource(R.drawable.unselected);
            }
            String day = videoHeader.day;
            // The count shown is looked up by day in the fragment's map, not in the adapter's
            // copy.
            String dayStr = String.format(day + " (%d)", SongListFragment.this.videoHeaders.get(day).subVideos.size());
            // Today and yesterday replace the date text. The count is kept in parentheses, for
            // example "(3)".
            if (todayDate.equals(day)) {
                dayStr = getString(R.string.today) + String.format(" (%d)", SongListFragment.this.videoHeaders.get(day).subVideos.size());
            } else if (yesterdayDate.equals(day)) {
                dayStr = getString(R.string.yesterday) + String.format(" (%d)", SongListFragment.this.videoHeaders.get(day).subVideos.size());
            }
            headerViewHolder.titleText.setText(dayStr);

        }

        class HeaderViewHolder extends HeaderHolder {
            private View headerLayout = null;
            private TextView titleText = null;
            private TextView actionText = null;
            private ImageView checkBox = null;
            long viewType;

            public HeaderViewHolder(View itemView, long viewType) {
                super(itemView);
                this.viewType = viewType;
                // For view type 10000 none of the four views is looked up and they stay null; any
                // other type binds them from the header layout.
                if (viewType != 10000L) {
                    headerLayout = itemView.findViewById(R.id.header_layout);
                    titleText = (TextView) itemView.findViewById(R.id.header);
                    actionText = (TextView) itemView.findViewById(R.id.right_txt);
                    checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
                }
            }
        }


        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void bindItem(ChildHolder holder, final int i, final int childPosition) {
            // Rows from any other holder class are left unbound.
            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // i is the group position; as in getChildCount, it selects the i-th day key of the
                // adapter's copy.
                final VideoHeader videoHeader = videoHeaders.get(videoHeaders.keySet().toArray()[i]);

                final VideoInfo videoInfo = videoHeader.subVideos.get(childPosition);

                // Tapping the row body opens the file; selection is toggled only through clickArea
                // below.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = null;
                            // The file is shared as a content URI with a read grant so the viewing
                            // app can open it. A missing viewer or an unmapped path throws, and
                            // the exception is only logged.
                            uri = FileProvider.getUriForFile(getContext(), "com.cydalin.transmore.provider", new File(videoInfo.path));
                            // 设置读取uri的权限
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setData(uri);

                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                View.OnClickListener checkOnClickListener = new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {

                        // The new state comes from the selection cache, keyed by path, rather than
                        // the item's own flag. An item already selected through its header
                        // therefore toggles off.
                        boolean isSelected = videoInfo.isSelected = !SelectionManager.SelectionCache.files.containsKey(videoInfo.path);

                        if (isSelected) {
                            itemViewHolder.selectBox.setBackgroundResource(R.drawable.selected);
                        } else {
                            itemViewHolder.selectBox.setBackgroundResource(R.drawable.unselected);
                        }

                        // Example: ticking a 40-unit file adds one entry and 40 to totalsize.
                        // Ticking it again finds the path cached, takes the else branch, removes
                        // the entry and subtracts 40.
                        if (isSelected) {
                            SelectionManager.SelectionCache.files.put(videoInfo.path, new HashMap<String, Object>() {{
                                put("size", String.valueOf(videoInfo.size));
                                put("type", "3");
                                put("duration", formatTime(videoInfo.duration));
                            }});
                            SelectionManager.SelectionCache.totalsize += videoInfo.size;
                        } else {
                            // totalsize is reduced only when an entry was really present.
                            if (SelectionManager.SelectionCache.files.containsKey(videoInfo.path)) {
                                SelectionManager.SelectionCache.files.remove(videoInfo.path);
                                SelectionManager.SelectionCache.totalsize -= videoInfo.size;
                            }
                        }

                        // The header's all-selected state is recomputed after each item click. The
                        // group is rebound only when that state changed.
                        boolean allSelected = true;
                        List<VideoInfo> subVideos = videoHeader.subVideos;
                        for (VideoInfo info : subVideos) {
                            if (!SelectionManager.SelectionCache.files.containsKey(info.path)) {
                                allSelected = false;
                                break;
                            }
                        }
                        if (presenter != null) {
                            presenter.onSelectionChanged();
                        }
                        // Example: with two of three videos picked, ticking the third makes
                        // allSelected true, so the header flips to selected and group i is
                        // rebound. Ticking one of three leaves the header unselected and skips the
                        // rebind.
                        if (videoHeader.isSelected != allSelected) {
                            videoHeader.isSelected = allSelected;
                            notifyGroupChanged(i);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                };

                itemViewHolder.clickArea.setOnClickListener(checkOnClickListener);

                // The tick follows the cache by path, not videoInfo.isSelected, so it matches
                // whatever the header and item clicks left in files.
                if (SelectionManager.SelectionCache.files.containsKey(videoInfo.path)) {
                    itemViewHolder.selectBox.setBackgroundResource(R.drawable.selected);
                } else {
                    itemViewHolder.selectBox.setBackgroundResource(R.drawable.unselected);
                }

                // Every row shows the same music icon.
                itemViewHolder.thumbnail.setImageResource(R.drawable.ic_music);

                // The shown name is derived from the path, not from videoInfo.name read out of
                // DISPLAY_NAME.
                itemViewHolder.nameText.setText(PathUtils.getFileName(videoInfo.path));
                itemViewHolder.sizeText.setText(FileUtils.formatFileSize(videoInfo.size));

            }
        }

        @Override
        public HeaderHolder createHolder(ViewGroup parent, int viewType) {
            // Type 2 comes from getGroupType for the footer position. Every other type gets a date
            // header.
            if (viewType == 2) {
                final View newFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_data_load, parent, false);
                // The footer holder is never filled by bindHeader, so it shows the inflated layout
                // as it stands.
                return new FooterViewHolder(newFooterView);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_item_header, parent, false);
                return new HeaderViewHolder(view, viewType);
            }
        }

        @Override
        public ChildHolder createItemHolder(ViewGroup parent, int viewType) {
            // ItemViewHolder looks up its views only for view type 0, so the child view type the
            // base adapter passes decides whether rows get bound fields.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(view, viewType);
        }

        @Override
        public int getGroupType(int position) {
            //最后一个item设置为footerView
            if (showFooter && position == videoHeaders.size()) {
                // Example: with four days and the footer shown, position 4 yields 2 and positions
                // 0 to 3 yield 1.
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Carries only the inflated load footer; bindHeader returns at once for it.
         */
        class FooterViewHolder extends HeaderHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        class ItemViewHolder extends ChildHolder {
            private ImageView thumbnail;
            private TextView nameText;
            private TextView sizeText;
            private ImageView selectBox;
            private View clickArea;

            public ItemViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    nameText = (TextView) itemView.findViewById(R.id.title);
                    sizeText = (TextView) itemView.findViewById(R.id.file_size);
                    thumbnail = (ImageView) itemView.findViewById(R.id.icon);
                    selectBox = (ImageView) itemView.findViewById(R.id.check);
                    clickArea = itemView.findViewById(R.id.check_area);

                }
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        // Rebinds every row of the adapter built in onCreateView.
        adapter.notifyDataSetChanged();
    }

    /**
     * One page load per instance. onPreExecute marks loading on the main thread, doInBackground
     * queries the audio collection and merges rows into videoHeaders, and onPostExecute publishes
     * the result. Results travel through the fragment's fields, not through the raw AsyncTask
     * result.
     */
    class LoadVideosTask extends AsyncTask {

        /** A formatter is not safe across threads: this task keeps its own. */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Taken from getContext() at construction, so the task must be built while the fragment is
         * attached.
         */
        private final ContentResolver resolver;
        private Uri contentUri;
        /**
         * Copy of the fragment's page at construction. The offset below uses this copy, while the
         * fragment's own page is advanced after the query.
         */
        int page;
        /**
         * getSortColumn() supplies the third entry, so the column that orders each page is also
         * the one read back as videoInfo.dateTime.
         */
        private String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                getSortColumn(), MediaStore.Files.FileColumns.DATA,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION, MediaStore.MediaColumns.SIZE};
        final String[] thumbProjection = {MediaStore.MediaColumns.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID};

        public LoadVideosTask(int page) {
            this.page = page;
            resolver = getContext().getContentResolver();
        }

        /**
         * The M target matches Context.checkSelfPermission, added in API 23; the method always
         * returns null.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] objects) {
            // From Android 10 on, songs are read through the external-volume content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Android Q以上
                contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            try {
                // Without read permission, nothing is queried. onPostExecute still shows whatever
                // headers are already held.
                if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    return null;
                }
                if (!loading) {
                    loading = true;
                }

                Cursor totalCursor = null;
                // The total row count is taken only for page 0, from an unprojected query over the
                // same content URI.
                if (page == 0) {
                    // Passing null for projection, selection and sort counts every row the URI
                    // exposes.
                    totalCursor = resolver.query(contentUri, null, null, null, null);
                    if (totalCursor != null) {
                        totalCount = totalCursor.getCount();
                    }
                    if (totalCursor != null) {
                        totalCursor.close();
                    }
                }


                // With pageSize 20, page 1 gives 20, which stops when the store holds 20 songs or
                // fewer; page 0 stops only when it holds none.
                if (page * pageSize >= totalCount) {
                    allLoaded = true;
                    return null;
                }

                Cursor cursor = null;

                // Android 11 and later reject LIMIT and OFFSET inside the sort-order string, so
                // paging goes through query arguments there. The offset is page * pageSize; for
                // example, page 2 starts at row 40 and reads rows 41 to 60.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    //Android 11
                    Bundle queryArgs = buildQueryArgs(null, null, pageSize, (page) * pageSize);
                    cursor = resolver.query(
                            contentUri,
                            projection,
                            queryArgs,
                            null // CancellationSignal
                    );
                } else {
                    // Before Android 11, the page is appended to the sort clause: newest
                    // getSortColumn() first, then LIMIT pageSize and OFFSET page * pageSize.
                    cursor = resolver.query(contentUri,
                            projection,
                            null,
                            null,
                            String.format("%s desc LIMIT %s OFFSET %s ", getSortColumn(),
                                    String.valueOf(pageSize), String.valueOf(page * pageSize)));

                }

                // Both counters move even when the query returned null. Example: a page 0 run
                // leaves page at 1, so the next task built by loadMore queries from row 20.
                queryCount++;
                SongListFragment.this.page++;
                int index = 0;

                if (cursor != null) {
                    // These indexes are read in projection order through index++. Reordering or
                    // inserting columns in projection must keep this list in step.
                    final int idIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int displayNameIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int dateTakenIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int dataIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int photoWidthIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int photoHeightIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int durationIndex = cursor.getColumnIndexOrThrow(projection[index++]);
                    final int sizeIndex = cursor.getColumnIndexOrThrow(projection[index++]);

                    // Each row becomes one new VideoInfo, which is then either appended to its
                    // day's existing header or used to open a new one.
                    while (cursor.moveToNext()) {
                        String newdata = cursor.getString(dataIndex);
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.path = newdata;
                        videoInfo.id = cursor.getLong(idIndex);
                        videoInfo.name = cursor.getString(displayNameIndex);
                        videoInfo.dateTime = cursor.getLong(dateTakenIndex) * 1000; // DATE_ADDED is in seconds
                        // The yyyy-MM-dd day string from the date column is both the grouping key and
                        // the text matched against today and yesterday in bindHeader.
                        videoInfo.day = dateFormat.format(videoInfo.dateTime);
                        videoInfo.width = cursor.getInt(photoWidthIndex);
                        videoInfo.height = cursor.getInt(photoHeightIndex);
                        videoInfo.duration = cursor.getLong(durationIndex);
                        videoInfo.size = cursor.getLong(sizeIndex);

                        MediaStore.Video.Thumbnails.getThumbnail(resolver,
                                videoInfo.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        Cursor thumbCursor = resolver.query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                thumbProjection,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoInfo.id,
                                null,
                                null);

                        // If no thumbnail row exists, thumbPath is left unset.
                        if (thumbCursor != null && thumbCursor.moveToFirst()) {
                            String thumbData = thumbCursor.getString(thumbCursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                            videoInfo.thumbPath = thumbData;
                        }
                        if (thumbCursor != null)
                            thumbCursor.close();
                        // A video already in its day's header is not added again. A newly added
                        // one takes the header's selected state, and when selected it is put into
                        // the selection cache with its size added.
                        if (videoHeaders.containsKey(videoInfo.day)) {
                            VideoHeader header = videoHeaders.get(videoInfo.day);
                            // List.contains compares with VideoInfo.equals, so whether a re-read
                            // row counts as already present depends on that method.
                            if (!header.subVideos.contains(videoInfo)) {
                                header.subVideos.add(videoInfo);
                                videoInfo.isSelected = header.isSelected;
                                if (videoInfo.isSelected) {
                                    SelectionManager.SelectionCache.files.put(videoInfo.path, new HashMap<String, Object>() {{
                                        put("size", String.valueOf(videoInfo.size));
                                        put("type", "3");
                                        put("duration", formatTime(videoInfo.duration));
                                    }});
                                    // Example: a selected day gains a 15-unit video from a later
                                    // page. Its path enters files and totalsize grows by 15, so a
                                    // whole-day pick keeps covering newly loaded rows.
                                    SelectionManager.SelectionCache.totalsize += videoInfo.size;
                                }
                            }
                        } else {
                            // A new day header starts with this one video. No selection state is
                            // copied or cached here.
                            VideoHeader videoHeader = new VideoHeader(videoInfo.day);
                            videoHeader.subVideos.add(videoInfo);
                            videoHeaders.put(videoInfo.day, videoHeader);
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                //日期大小排序
                List<String> day = new ArrayList<String>(videoHeaders.keySet());

                // Day keys are zero-padded yyyy-MM-dd, so string order matches date order.
                // Negating the comparison puts the newest day first, and group 0 is the latest
                // day.
                Collections.sort(day, new Comparator<String>() {
                    @Override
                    public int compare(String item1, String item2) {
                        return -item1.compareTo(item2);
                    }
                });
                // Header objects are reused, not copied, so the adapter's copy and this rebuilt
                // map point at the same VideoHeader instances.
                LinkedHashMap<String, VideoHeader> sorted = new LinkedHashMap<String, VideoHeader>();
                for (String string : day) {
                    sorted.put(string, videoHeaders.get(string));
                }
                // The field is replaced by a rebuilt LinkedHashMap, whose insertion order carries
                // the sorted day order. The adapter only sees this through updateData.
                videoHeaders = sorted;

                // The load counts as complete only when the whole store fits in one page. For
                // example, 15 videos with a page size of 20 is complete.
                if (pageSize >= totalCount) {
                    allLoaded = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // onPostExecute ignores the result.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread even after an early null return or a caught
            // exception. It always clears loading, stops the refresh spinner and hands the current
            // map to the adapter.
            loadingHelper.cancel();
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            // The empty view follows the fragment's map as it stands after the run.
            if (videoHeaders.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // Told again here because the loader may have added cache entries for videos joining
            // selected days.
            if (presenter != null) {
                presenter.onSelectionChanged();
            }
            adapter.updateData(videoHeaders, allLoaded);
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread before doInBackground. Setting loading here makes a
            // second loadMore during the run return early.
            loadingHelper.startNow();
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /** Music has no DATE_TAKEN: pages are sorted and grouped by DATE_ADDED. */
    @Override
    protected String getSortColumn() {
        // The same column orders each page, is read into dateTime after multiplying by 1000, and
        // so decides each song's day group; the loader treats its values as seconds.
        return MediaStore.MediaColumns.DATE_ADDED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
