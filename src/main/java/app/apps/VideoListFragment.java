/*
 * Lists the device's videos in a three-column grid under sticky per-day headers, and lets the user
 * add them to a shared selection. Videos are loaded from MediaStore one page at a time. loadVideos
 * allows only one load at a time and starts LoadVideosTask. That task queries one page, groups the
 * rows into the fragment's headers map by "yyyy-MM-dd" day, and re-sorts the map newest day first;
 * onPostExecute then hands a copy of the map to VideoAdapter. The adapter's click handlers read
 * and write SelectionCache.selection, which holds the selected files keyed by path plus a running
 * totalsize. Pull-to-refresh restarts paging at page 0, and scrolling to the last item asks for
 * the next page.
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
import com.cydalin.transmore.widget.StickyHeaderAdapter;
import com.cydalin.transmore.widget.StickyHeaderGridLayoutManager;

import app.format.FileUtils;
import app.format.PathUtils;
import com.bumptech.glide.Glide;
import app.util.DisplayUtil;
import app.util.Tracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

public class VideoListFragment extends BaseListFragment implements Refreshable {
    /**
     * Created in onCreateView; refreshList checks it for null before use.
     */
    VideoAdapter adapter;
    /**
     * The task most recently started by loadVideos.
     */
    LoadVideosTask loadTask;
    /**
     * Only clearSelection reads this list, to reset each entry's isSelected flag.
     */
    List<VideoInfo> videos = new ArrayList<>();
    /**
     * Maps each day key to its header, filled in across pages by LoadVideosTask. After every page
     * it is replaced by a copy whose insertion order is newest day first. The adapter keeps its
     * own copy of the map, but the VideoHeader objects are shared.
     */
    LinkedHashMap<String, VideoHeader> headers = new LinkedHashMap<>();
    /**
     * Set by LoadVideosTask when paging is finished. onPostExecute passes it to the adapter as
     * showFooter, which adds the footer section.
     */
    private boolean allLoaded = false;
    /**
     * Set by pull-to-refresh; loadVideos uses it to reset page and totalCount before the next task
     * starts.
     */
    boolean refreshRequested = false;
    /**
     * Same pattern as the task's day keys, so the adapter's today and yesterday strings can be
     * compared with a header's day using equals.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used for durations. onCreateView sets its zone to UTC, so a millisecond count prints as
     * elapsed time: 95000 ms becomes 00:01:35.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * True from the moment loadVideos or onPreExecute sets it until onPostExecute clears it; while
     * it is true, loadVideos starts no new task.
     */
    boolean loading = false;
    //分页加载需要参数
    int page = 0;
    /**
     * Rows per query; the query offset is page * pageSize, where page is the next page to fetch
     * and LoadVideosTask increments it.
     */
    int pageSize = 20;
    /**
     * Row count of the whole video collection; it is taken only when page 0 is loaded.
     */
    int totalCount=0;

    /**
     * Layout resource that the base class inflates.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.items_docu;
    }

    /**
     * Used both for the item label and for the "duration" entry stored in the selection cache, so
     * the two always match.
     */
    public String formatDuration(long durationMs) {
        return timeFormat.format(durationMs);
    }

    /**
     * Each day header is one section, found by position through keySet().toArray(), since a
     * LinkedHashMap has no index. When showFooter is set, an extra empty footer section comes
     * last.
     */
    class VideoAdapter extends StickyHeaderAdapter {

        LinkedHashMap<String, VideoHeader> headers;
        boolean showFooter;
        private String todayText = "";
        private String yesterdayText = "";

        /**
         * Today's and yesterday's strings are computed once, so the labels follow the date on
         * which this adapter was created.
         */
        public VideoAdapter(Context context, LinkedHashMap<String, VideoHeader> headers, boolean showFooter) {
            this.headers = headers;
            this.showFooter = showFooter;
            Date today = new Date();
            Calendar yesterdayDate = Calendar.getInstance();
            yesterdayDate.setTime(today);
            yesterdayDate.add(Calendar.DAY_OF_MONTH, -1);
            todayText = dateFormat.format(today);
            yesterdayText = dateFormat.format(yesterdayDate.getTime());
        }

        /**
         * Copies the map, so the adapter's sections change only through this call. It then redraws
         * every section.
         */
        public void updateData(LinkedHashMap<String, VideoHeader> headers, boolean showFooter) {
            this.headers = new LinkedHashMap<>(headers);
            this.showFooter = showFooter;
            notifyAllSectionsDataSetChanged();

        }

        /**
         * A footer is added only when at least one day exists, so an empty list shows no footer.
         * With 3 days and showFooter set, this gives 4 sections and index 3 is the footer.
         */
        @Override
        public int getSectionCount() {
            if (headers.size() > 0 && showFooter) {
                return headers.size() + 1;
            } else {
                return headers.size();
            }
        }

        /**
         * The footer section has no items; any other index returns the size of that day's video
         * list.
         */
        @Override
        public int getSectionItemCount(int i) {
            if (showFooter && i >= headers.size()) {
                return 0;
            } else {
                VideoHeader header = headers.get(headers.keySet().toArray()[i]);
                return header.subVideos.size();
            }
        }

        /**
         * Type 2 marks the footer section and type 1 a day header; onCreateHeaderViewHolder picks
         * the layout by this type.
         */
        @Override
        public int getSectionHeaderViewType(int sectionIndex) {
            if (showFooter && sectionIndex == headers.size())
                return 2;

            return 1;
        }


        /**
         * Day headers pass viewType 1 as headerTime. That value is not 10000L, so HeaderHolder
         * looks up its child views.
         */
        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup itemView, int viewType) {

            View view;
            if (viewType == 2) {
                view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_item_footer, itemView, false);
                return new FooterHolder(view);
            } else {
                view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.items_docu_list_day, itemView, false);
                return new HeaderHolder(view, viewType);
            }

        }

        /**
         * VideoItemHolder looks up its child views only when viewType is 0.
         */
        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup itemView, int viewType) {
            View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.items_docu_list_media_item, itemView, false);
            return new VideoItemHolder(view, viewType);
        }

        /**
         * Returns true only when every video's path is in the selection cache; a header with no
         * videos counts as all selected. The result is also written into header.isSelected.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private boolean isAllSelected(VideoHeader header) {
            boolean isAllSelected = true;
            for (VideoInfo info : header.subVideos) {
                if (SelectionCache.selection.files.containsKey(info.path))
                    continue;
                isAllSelected = false;
                break;
            }
            header.isSelected = isAllSelected;
            return isAllSelected;
        }

        /**
         * Holds the footer layout and binds nothing; onBindHeaderViewHolder returns early for it.
         */
        class FooterHolder extends HeaderViewHolder {

            public FooterHolder(View view) {
                super(view);
            }
        }
        /**
         * Returns early for the footer holder and for any position past the last day.
         */
        @Override
        public void onBindHeaderViewHolder(final HeaderViewHolder holder, final int position) {
            if (!(holder instanceof HeaderHolder))
                return;

            if (position >= headers.size())
                return;

            final VideoHeader videoHeader = headers.get(headers.keySet().toArray()[position]);
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            // Tapping the header checkbox flips the whole day. Selecting adds each missing path
            // with its size, type "2" and duration, and adds its size to totalsize; deselecting
            // removes the paths that are present and subtracts their sizes. The containsKey checks
            // stop a file being counted twice.
            headerHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    videoHeader.isSelected = !videoHeader.isSelected;
                    boolean selected = videoHeader.isSelected;
                    if (selected) {
                        headerHolder.countText.setText(R.string.cancel_select);
                        headerHolder.checkBox.setBackgroundResource(R.drawable.checkbox_selected);
                        Tracker.getInstance().track("SelectAll", "docu_type", "Video");
                    } else {
                        headerHolder.countText.setText(R.string.select_all);
                        headerHolder.checkBox.setBackgroundResource(R.drawable.checkbox_unselected);
                        Tracker.getInstance().track("Unselect", "docu_type", "Video");
                    }

                    // Example: a day holds A (size 10) and B (size 20), and A is already selected.
                    // Selecting the day adds only B, so totalsize grows by 20.
                    if (selected) {
                        for (final VideoInfo info : videoHeader.subVideos) {
                            if (!SelectionCache.selection.files.containsKey(info.path)) {
                                SelectionCache.selection.files.put(info.path, new HashMap() {
                                    {
                                        put("size", String.valueOf(info.size));
                                        put("type", "2");
                                        put("duration", formatDuration(info.duration));
                                    }
                                });

                                SelectionCache.selection.totalsize += info.size;
                            }
                            info.isSelected = selected;
                        }
                    } else {
                        for (VideoInfo info : videoHeader.subVideos) {
                            if (SelectionCache.selection.files.containsKey(info.path)) {
                                SelectionCache.selection.files.remove(info.path);
                                SelectionCache.selection.totalsize -= info.size;
                            }
                            info.isSelected = selected;
                        }
                    }
                    // Redraws the section so the item checkboxes follow, then lets the presenter
                    // react to the new selection.
                    notifySectionChanged(position);
                    if (presenter != null)
                        presenter.onSelectionChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // State is read from the cache, not the stored flag, so a selection made elsewhere
            // shows when the header is rebound.
            if (isAllSelected(videoHeader)) {
                headerHolder.checkBox.setBackgroundResource(R.drawable.checkbox_selected);
                headerHolder.countText.setText(R.string.cancel_select);
            } else {
                headerHolder.countText.setText(R.string.select_all);
                headerHolder.checkBox.setBackgroundResource(R.drawable.checkbox_unselected);
            }

            // Today and yesterday are shown as localized words, and other days keep their key.
            // Each label gets a count from the fragment's headers map: a today key with 5 videos
            // shows the today string followed by " (5)".
            String day = videoHeader.day;
            String displayDay = day;
            if (todayText.equals(day)) {
                displayDay = getString(R.string.docu_category_today) + String.format(" (%d)", VideoListFragment.this.headers.get(day).subVideos.size());
            } else if (yesterdayText.equals(day)) {
                displayDay = getString(R.string.docu_category_yesterday) + String.format(" (%d)", VideoListFragment.this.headers.get(day).subVideos.size());
            } else {
                displayDay += String.format(" (%d)", VideoListFragment.this.headers.get(day).subVideos.size());
            }
            headerHolder.dateText.setText(displayDay);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onBindItemViewHolder(final ItemViewHolder holder, final int sectionIndex, int itemIndex) {

            if (!(holder instanceof VideoItemHolder))
                return;

            final VideoItemHolder videoHolder = (VideoItemHolder) holder;
            final VideoHeader videoHeader = headers.get(headers.keySet().toArray()[sectionIndex]);
            final VideoInfo video = videoHeader.subVideos.get(itemIndex);
            // Glide loads the thumbnail straight from the video's file path.
            Glide.with(getContext()).load(video.path).into(videoHolder.thumbView);

            // Tapping the item opens the file with ACTION_VIEW through a FileProvider content URI
            // that grants read access. Any failure, such as no app to handle it or a path outside
            // the provider's roots, is printed and ignored.
            videoHolder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    //调用系统播放
                    try{
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);


                        Uri videoUri  =  FileProvider.getUriForFile(getContext(), "com.cydalin.transmore.provider", new File(video.path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setData(videoUri);
                        startActivity(intent);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The new state comes from whether the path is already in the cache, not from
            // video.isSelected.
            View.OnClickListener selectClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    //放进缓存
                    boolean selected = !SelectionCache.selection.files.containsKey(video.path);
                    video.isSelected = selected;
                    if (selected) {
                        videoHolder.checkView.setBackgroundResource(R.drawable.checkbox_selected);
                    } else {
                        videoHolder.checkView.setBackgroundResource(R.drawable.checkbox_unselected);
                    }
                    if (selected) {
                        SelectionCache.selection.files.put(video.path, new HashMap() {
                            {
                                put("size", String.valueOf(video.size));
                                put("type", "2");
                                put("duration", formatDuration(video.duration));
                            }
                        });

                        SelectionCache.selection.totalsize += video.size;
                    } else {
                        // The removal is guarded, so totalsize is only reduced for a path that was
                        // really counted.
                        if (SelectionCache.selection.files.containsKey(video.path)) {
                            SelectionCache.selection.files.remove(video.path);
                            SelectionCache.selection.totalsize -= video.size;
                        }
                    }

                    // Checks again whether the whole day is now selected. The section is redrawn
                    // only when the header's flag changes, which keeps a full redraw off most
                    // taps.
                    boolean allSelected = true;
                    for (VideoInfo info : videoHeader.subVideos) {
                        if (!SelectionCache.selection.files.containsKey(info.path)) {
                            allSelected = false;
                            break;
                        }
                    }

                    if (presenter != null) {
                        presenter.onSelectionChanged();
                    }
                    if (videoHeader.isSelected != allSelected) {
                        videoHeader.isSelected = allSelected;
                        notifySectionChanged(sectionIndex);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            videoHolder.selectArea.setOnClickListener(selectClickListener);

            // Set on every bind from the cache, because holders are reused across videos.
            if (SelectionCache.selection.files.containsKey(video.path)) {
                videoHolder.checkView.setBackgroundResource(R.drawable.checkbox_selected);
            } else {
                videoHolder.checkView.setBackgroundResource(R.drawable.checkbox_unselected);
            }

            videoHolder.titleView.setText(PathUtils.getFileName(video.path));
            videoHolder.durationView.setText(formatDuration(video.duration));
            videoHolder.sizeView.setText(FileUtils.formatFileSize(video.size));
        }

        /**
         * Child views are looked up only when headerTime is not 10000L; onCreateHeaderViewHolder
         * passes 1.
         */
        class HeaderHolder extends HeaderViewHolder {
            private View checkArea = null;
            private TextView dateText = null;
            private TextView countText = null;
            private ImageView checkBox = null;

            long headerTime;

            public HeaderHolder(View itemView, long headerTime) {
                super(itemView);
                this.headerTime = headerTime;
                if (headerTime != 10000L) {
                    this.checkArea = itemView.findViewById(R.id.check_docu_list_area);
                    this.dateText = itemView
                            .findViewById(R.id.text_docu_list_sub_header);
                    this.countText = itemView
                            .findViewById(R.id.text_docu_list_select_count);
                    this.checkBox = itemView
                            .findViewById(R.id.checkbox);
                }
            }
        }

        /**
         * Holds the views of one grid cell; they are null unless the holder was built with
         * viewType 0.
         */
        class VideoItemHolder extends ItemViewHolder {
            private TextView titleView;
            private TextView sizeView;
            private ImageView thumbView;
            private ImageView checkView;
            private View selectArea;
            private TextView durationView;
            int viewType;

            public VideoItemHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (viewType == 0) {
                    titleView = (TextView) itemView
                            .findViewById(R.id.docu_list_item_title);
                    sizeView = (TextView) itemView
                            .findViewById(R.id.docu_list_item_size);
                    thumbView = (ImageView) itemView.findViewById(R.id.icon);
                    checkView = (ImageView) itemView
                            .findViewById(R.id.check_video);
                    selectArea = itemView.findViewById(R.id.docu_list_item_select_area);
                    durationView = (TextView)itemView.findViewById(R.id.docu_list_item_duration);
                }
            }
        }
    }


    /**
     * Each run loads one page in the background. It updates the fragment's headers, page,
     * totalCount and allLoaded, and onPostExecute publishes the result on the UI thread.
     */
    class LoadVideosTask extends AsyncTask {
        /** A formatter is not safe across threads: this task keeps its own. */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Taken from the fragment's context when the task is built.
         */
        private final ContentResolver resolver;
        private Uri contentUri;
        /**
         * The page this task queries, fixed at construction; the fragment's own counter is what
         * advances.
         */
        int page;
        /**
         * Column indexes are later read by position, projection[0] to projection[7], so this order
         * must stay in step with them.
         */
        private String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

        /**
         * Used to look up a stored thumbnail file by video id.
         */
        final String[] thumbProjection = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };

        public LoadVideosTask(int page) {
            this.page = page;
            resolver = getContext().getContentResolver();
        }


        /**
         * checkSelfPermission needs API 23, which matches the M target.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] objects) {
            // From Q on, the URI is built for the external volume; earlier versions use the fixed
            // external constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {

                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            }
            try {
                // If read permission is denied, the task returns at once; onPostExecute still runs
                // and shows whatever is already in headers.
                if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_DENIED)
                    return null;

                if (!loading)
                    loading = true;

                Cursor cursor;

                // Page 0 runs an unrestricted query only to count rows, then closes that cursor.
                if (page == 0) {
                    cursor = resolver.query(contentUri, null, null, null,
                            null);
                    if (cursor != null) {
                        totalCount = cursor.getCount();
                    }
                    if (cursor != null)
                        cursor.close();
                }


                // Stops once this page's offset reaches the total: with totalCount 45 and
                // pageSize 20, page 2 gives 40 and still queries; page 3 gives 60 and ends.
                if (page * pageSize >= totalCount) {
                    allLoaded = true;
                    return null;
                }
                // On R and later, limit and offset go in a query-args Bundle. Earlier versions
                // append them to the sort string, newest taken first: page 1 gives "LIMIT 20
                // OFFSET 20".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bundle queryArgs = buildQueryArgs(null, null, pageSize, page * pageSize);
                    cursor = resolver.query(contentUri, projection, queryArgs, null);
                } else {

                    cursor = resolver.query(contentUri, projection, null, null,
                            String.format("%s desc LIMIT %s OFFSET %s ", MediaStore.Video.Media.DATE_TAKEN, String.valueOf(pageSize), String.valueOf(page * pageSize)));
                }

                // The fragment's counter advances once the query is issued, even if the cursor is
                // null, so the next load asks for the following page.
                VideoListFragment.this.page++;
                if (cursor != null) {
                    // A missing column throws here; the catch below prints it and ends the page.
                    int idCol = cursor.getColumnIndexOrThrow(projection[0]);
                    int nameCol = cursor.getColumnIndexOrThrow(projection[1]);
                    int dateTakenCol = cursor.getColumnIndexOrThrow(projection[2]);
                    int dataCol = cursor.getColumnIndexOrThrow(projection[3]);
                    int widthCol = cursor.getColumnIndexOrThrow(projection[4]);
                    int heightCol = cursor.getColumnIndexOrThrow(projection[5]);
                    int durationCol = cursor.getColumnIndexOrThrow(projection[6]);
                    int sizeCol = cursor.getColumnIndexOrThrow(projection[7]);

                    while (cursor.moveToNext()) {
                        String path = cursor.getString(dataCol);

                        VideoInfo info = new VideoInfo();
                        info.path = path;
                        info.id = cursor.getLong(idCol);
                        info.name = cursor.getString(nameCol);
                        info.dateTime = cursor.getLong(dateTakenCol);

                        // The day key is DATE_TAKEN in milliseconds, formatted in the local zone
                        // with the task's own formatter.
                        info.day = dateFormat.format(info.dateTime);

                        info.width = cursor.getInt(widthCol);
                        info.height = cursor.getInt(heightCol);
                        info.duration = cursor.getLong(durationCol);
                        info.size = cursor.getLong(sizeCol);

                        // Load thumbnails
                        MediaStore.Video.Thumbnails.getThumbnail(resolver, info.id, MediaStore.Video.Thumbnails.MICRO_KIND, null);

                        Cursor thumbCursor = resolver.query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbProjection,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + info.id, null, null);

                        if (thumbCursor != null && thumbCursor.moveToFirst()) {
                            info.thumbPath = thumbCursor.getString(thumbCursor.
                                    getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                        }
                        if (thumbCursor != null)
                            thumbCursor.close();


                        // A day that already exists gets the video appended unless its list
                        // already contains it. If that day's header is selected, the new video
                        // inherits the selection and is added to the cache and totalsize, so a
                        // fully selected day stays fully selected as pages arrive. A new day
                        // starts with its first video unselected.
                        if (headers.containsKey(info.day)) {
                            VideoHeader header = headers.get(info.day);
                            if (!header.subVideos.contains(info)) {
                                header.subVideos.add(info);
                                info.isSelected = header.isSelected;
                                if (info.isSelected) {
                                    final VideoInfo vInfo = info;
                                    SelectionCache.selection.files.put(info.path, new HashMap() {
                                        {
                                            put("size", String.valueOf(vInfo.size));
                                            put("type", "2");
                                            put("duration", formatDuration(vInfo.duration));
                                        }
                                    });
                                    SelectionCache.selection.totalsize += info.size;
                                }
                            }
                        } else {
                            VideoHeader header = new VideoHeader(info.day);
                            header.subVideos.add(info);
                            headers.put(info.day, header);
                        }
                    }
                }

                if (cursor != null)
                    cursor.close();
                // Keys are "yyyy-MM-dd", so a reverse string sort orders them newest day first,
                // and the rebuilt LinkedHashMap keeps that order for the adapter.
                List<String> keys = new ArrayList<>(headers.keySet());
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return -s.compareTo(t1);
                    }
                });
                LinkedHashMap<String, VideoHeader> headersSorted = new LinkedHashMap<>();
                for (String key : keys) {
                    headersSorted.put(key, headers.get(key));
                }
                headers = headersSorted;

                // A collection that fits in one page is marked done here: with totalCount 15 and
                // pageSize 20, allLoaded becomes true after page 0.
                if (pageSize >= totalCount) {
                    allLoaded = true;
                }
            } catch (Exception ex) {
                // Any failure is printed and the task returns normally, so onPostExecute still
                // clears the loading state.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            loadingTimer.cancel();
            loading = false;
            swipeRefresh.setRefreshing(false);
            if (headers.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (presenter != null) {
                presenter.onSelectionChanged();
            }
            adapter.updateData(headers, allLoaded);
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPreExecute() {
            loadingTimer.startNow();
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearSelection() {
        Iterator<VideoHeader> iterator = headers.values().iterator();
        while (iterator.hasNext()) {
            VideoHeader next = iterator.next();
            next.isSelected = false;
        }

        Iterator<VideoInfo> videosGolbal = videos.iterator();
        while (videosGolbal.hasNext()) {
            VideoInfo next = videosGolbal.next();
            next.isSelected = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadVideos() {
        if (isLoadable()) {
            synchronized (this) {
                if (!loading) {
                    loading = true;
                    if (refreshRequested) {
                        refreshRequested = false;
                        page = 0;
                        totalCount =0;
                    }
                    loadTask = new LoadVideosTask(page);
                    // The thread pool keeps this load from waiting behind other AsyncTasks on the
                    // default serial executor.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // UTC makes formatDuration print elapsed time instead of a local clock time.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.docu_list);
        int marginSize = DisplayUtil.dpToPx(getContext(), 8.0F);
        // Three columns with 8dp spacing in both directions.
        final StickyHeaderGridLayoutManager layoutManager =
                new StickyHeaderGridLayoutManager(3, // Column count
                marginSize,
                marginSize);
        layoutManager.setHeaderMode(1);
        list.setLayoutManager(layoutManager);

        // Starts from a copy of any days already loaded, with no footer.
        adapter = new VideoAdapter(getContext(), new LinkedHashMap<>(headers), false);
        list.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRequested = true;
                loadVideos();
            }
        });
        // Endless scrolling: lastVisible is refreshed on every scroll event. When scrolling
        // settles and the last visible position is the final item (24 of 25 items, for instance),
        // the next page is requested. The lock here is this listener object, and loadVideos' own
        // check of loading prevents duplicate tasks.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisible;
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                int visibleCount = lm.getChildCount();
                int itemCount = lm.getItemCount();
                if (visibleCount > 0 && scrollState==RecyclerView.SCROLL_STATE_IDLE
                        && lastVisible>=itemCount-1) {
                    synchronized (this) {
                        loadVideos();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i1) {
                super.onScrolled(recyclerView, i, i1);
                lastVisible = layoutManager.getLastVisiblePosition();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() == null)
            return;

        if (getUserVisibleHint() && isVisible()) {
            if(presenter != null)
                presenter.onSelectionChanged();
            ensureLoaded();
            refreshList();
        }
        updateEmptyState();
    }
}
