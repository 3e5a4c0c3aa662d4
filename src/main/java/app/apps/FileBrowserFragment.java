/*
 * Lets the user browse external storage one folder at a time, open files and tick them into a
 * shared selection. Each kind of navigation (back button, breadcrumb, folder row, pull-to-refresh)
 * first sets currentPath and then calls loadFiles, which starts a LoadFilesTask on the thread-pool
 * executor. The task lists, filters and sorts the folder into the files field on a background
 * thread. Its onPostExecute then updates the breadcrumb through showPath and hands the list to
 * FileAdapter. Ticking or unticking a file changes SelectionManager.SelectionCache, keyed by
 * absolute path, and notifies the presenter.
 */
package app.apps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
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

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.format.FileUtils;
import app.format.PathUtils;
import app.util.AppUtils;

/**
 * List fragment whose layout, loading and empty views, swipe layout, refresh animator and
 * presenter come from BaseListFragment; the views built here are wired in onCreateView.
 */
public class FileBrowserFragment extends BaseListFragment implements Refreshable {
    private FileAdapter adapter;
    private RecyclerView recyclerView;
    private View parentSeparator;
    private TextView parentNameView;
    private View currentSeparator;
    private TextView currentNameView;
    /**
     * Folder to list next, or the folder that was listed last. It stays empty until the first
     * background load replaces it with rootPath.
     */
    String currentPath = "";
    /**
     * Upper bound of navigation: the back button and navigateUp never move above it, and showPath
     * measures breadcrumb depth relative to it.
     */
    String rootPath;
    /**
     * Replaced, not mutated, by the background task, and given to the adapter only in
     * onPostExecute. The adapter keeps its own reference, so changing this field alone does not
     * change what is shown.
     */
    List<File> files;
    /**
     * At most one task runs at a time; a new one is created only when this is null or has reached
     * FINISHED.
     */
    LoadFilesTask loadTask;
    /**
     * Set in doInBackground and cleared in onPostExecute. loadFiles checks it so that no second
     * task starts while one is working.
     */
    private boolean loading;

    /**
     * The root comes from the external storage directory at construction time; the views are still
     * null here, so nothing may be shown yet.
     */
    public FileBrowserFragment() {
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        files = new ArrayList<>();
        loadTask = null;
        loading = false;
    }

    /**
     * Fills the two-level breadcrumb (parent name and current name, each with a separator) from
     * the depth of the path below rootPath.
     */
    private void showPath(String path) {
        currentPath = path;
        // At the root, all four breadcrumb views are hidden and nothing is split.
        if (path.equals(rootPath)) {
            parentSeparator.setVisibility(View.GONE);
            parentNameView.setVisibility(View.GONE);
            currentSeparator.setVisibility(View.GONE);
            currentNameView.setVisibility(View.GONE);
            return;
        }
        // The root prefix is stripped, leaving a leading slash, so the first element is always
        // empty. With root /sdcard, "/sdcard/DCIM" gives ["", "DCIM"].
        String[] split = currentPath.replace(rootPath, "").split("/");
        // One level deep: only the current name is shown, e.g. "DCIM".
        if (split.length == 2) {
            parentSeparator.setVisibility(View.GONE);
            parentNameView.setVisibility(View.GONE);
            currentSeparator.setVisibility(View.VISIBLE);
            currentNameView.setVisibility(View.VISIBLE);
            currentNameView.setText(split[1]);
        } else if (split.length == 3) {
            parentSeparator.setVisibility(View.VISIBLE);
            parentNameView.setVisibility(View.VISIBLE);
            currentSeparator.setVisibility(View.VISIBLE);
            currentNameView.setVisibility(View.VISIBLE);
            parentNameView.setText(split[1]);
            currentNameView.setText(split[2]);
        } else {
            parentSeparator.setVisibility(View.VISIBLE);
            parentNameView.setVisibility(View.VISIBLE);
            currentSeparator.setVisibility(View.VISIBLE);
            currentNameView.setVisibility(View.VISIBLE);
            parentNameView.setText("...");
            currentNameView.setText(split[split.length - 1]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_browser;
    }

    @Override
    protected void loadFiles() {
        // A request made while a task is running is dropped here. onPostExecute makes up for it by
        // loading again if currentPath changed meanwhile.
        if (this.isLoadable() && !this.loading) {
            synchronized (this) {
                if (this.loadTask == null) {
                    this.loadTask = new LoadFilesTask();
                    this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    this.loadTask = new LoadFilesTask();
                    this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Inflates through the base class and then wires the breadcrumb, the list and pull-to-refresh.
     * The adapter is created with the same files list object the fragment holds at this point.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Already at the root: no reload, only the click is tracked.
                if (currentPath.equals(rootPath)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Jumps straight to the root instead of one level up; navigating one level up is
                // what the parent breadcrumb does.
                currentPath = rootPath;
                loadFiles();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        parentSeparator = view.findViewById(R.id.left_gt);
        parentNameView = (TextView) view.findViewById(R.id.to_top);
        parentNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                navigateUp();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        currentSeparator = view.findViewById(R.id.right_gt);
        currentNameView = (TextView) view.findViewById(R.id.item_name);
        recyclerView = (RecyclerView) view.findViewById(R.id.video_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter needs a Context for its PackageManager and for string formatting, so it can
        // only be made once the fragment is attached.
        adapter = new FileAdapter(getContext(), files);
        recyclerView.setAdapter(adapter);
        // A swipe reloads the same currentPath. The spinner is stopped in onPostExecute; a swipe
        // dropped by loadFiles leaves it to the task that is already running.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is touched while detached; getActivity() is null then.
        if (getActivity() == null) {
            return;
        }
        // Presenter notification and content refresh happen only when the fragment is actually
        // visible to the user, e.g. the selected page of a pager. The empty state below is updated
        // either way.
        if (getUserVisibleHint() && this.isVisible()) {
            if (this.presenter != null) {
                this.presenter.onSelectionChanged();
            }
            refreshContent();
            refreshList();
        }
        updateEmptyState();
    }

    /**
     * Rebinds rows from the adapter's current list; it does not reload from disk.
     */
    @Override
    protected void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false and loads nothing when the path is empty or already the root; otherwise it
     * moves one folder up and reports true.
     */
    public boolean navigateUp() {
        if (!TextUtils.isEmpty(currentPath) && !this.currentPath.equals(this.rootPath)) {
            // File.getParent drops the last segment, so "/sdcard/DCIM/Camera" becomes
            // "/sdcard/DCIM".
            this.currentPath = new File(this.currentPath).getParent();
            this.loadFiles();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raw AsyncTask: it reads and writes the fragment's currentPath, files and loading fields from
     * the background thread, and all UI work waits for onPostExecute.
     */
    class LoadFilesTask extends AsyncTask {
        /** The folder this task listed; a folder picked meanwhile is listed once it ends. */
        String listedPath;

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Second guard beside the one in loadFiles; a task that returns here still runs
                // onPostExecute, which shows the current files and clears the flag.
                if (loading) {
                    return null;
                }
                loading = true;
                // Without read permission the files field is left as it was, so the previous
                // listing (initially empty) is shown again.
                if (getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    return null;
                }
                // The first load, with currentPath still empty, starts at the root.
                if (TextUtils.isEmpty(currentPath)) {
                    currentPath = rootPath;
                }
                listedPath = currentPath;
                // listFiles() gives null for a directory that cannot be read
                File[] listed = new File(listedPath).listFiles();
                // Here files is still the fragment field, since the local list below is declared
                // later. An unreadable folder becomes an empty list just after.
                files = listed == null ? null : Arrays.asList(listed);
                if (FileBrowserFragment.this.files == null) {
                    FileBrowserFragment.this.files = new ArrayList<>();
                }
                // hidden entries (names starting with a dot) are left out
                List<File> files = new ArrayList<>();
                Iterator<File> it = FileBrowserFragment.this.files.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    File next = it.next();
                    if (PathUtils.getFileName(next.getAbsolutePath()).charAt(0) != '.') {
                        files.add(next);
                    }
                }
                // The field now refers to the filtered list, so the sort below orders what
                // onPostExecute will show.
                FileBrowserFragment.this.files = files;
                // directories first, then by path
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Entries of the same kind are ordered by File.compareTo, which compares
                        // path strings. A folder "b" therefore comes before a file "a.txt", and
                        // folder "a" comes before folder "b".
                        if (o1.isDirectory() == o2.isDirectory()) {
                            return o1.compareTo(o2);
                        } else if (o1.isDirectory()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the main thread before doInBackground: spinner on, empty view hidden until the
         * result is known.
         */
        @Override
        protected void onPreExecute() {
            FileBrowserFragment.this.refreshAnimator.startNow();
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        /**
         * Runs on the main thread, also after a permission denial or a caught exception, because
         * doInBackground always returns normally.
         */
        @Override
        protected void onPostExecute(Object arg) {
            FileBrowserFragment.this.refreshAnimator.cancel();
            swipeRefreshLayout.setRefreshing(false);
            // An empty list shows the empty view; the adapter then also reports zero rows, because
            // no footer is added.
            if (FileBrowserFragment.this.files.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The breadcrumb is set only after loading, so it matches the path that was actually
            // listed (a folder picked meanwhile is listed just below).
            showPath(currentPath);
            adapter.setFiles(FileBrowserFragment.this.files);
            loadingView.setVisibility(View.GONE);

            // The flag is cleared before the follow-up check, otherwise the loadFiles call below
            // would be ignored.
            FileBrowserFragment.this.loading = false;
            if (listedPath != null && !listedPath.equals(currentPath)) {
                loadTask = null;        // this task is not marked finished until this returns
                loadFiles();
            }
        }
    }


    /**
     * Rebinds the visible rows, e.g. so check marks follow a selection changed elsewhere.
     */
    @Override
    public void notifyFileChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one row per file plus a trailing footer row. The list it holds is the one last passed
     * in, either through the constructor or through setFiles.
     */
    private class FileAdapter extends RecyclerView.Adapter<FileViewHolder> {
        /**
         * Date format used in every detail line, for folders and files alike.
         */
        final SimpleDateFormat dateFormat;
        Context context;
        PackageManager packageManager;
        List<File> files;

        public FileAdapter(Context context, List<File> files) {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.packageManager = context.getPackageManager();
            this.files = files;
            this.context = context;
        }

        /**
         * Chooses the icon from the file system at bind time: the folder icon for directories,
         * otherwise whatever AppUtils chooses for the path.
         */
        private int getIconResId(String path) {
            if (new File(path).isDirectory()) {
                return R.drawable.folder;
            } else {
                return AppUtils.fileIconResId(path);
            }
        }

        /**
         * Replaces the whole list and rebinds everything; no diffing is done.
         */
        public void setFiles(List<File> list) {
            this.files = list;
            notifyDataSetChanged();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onBindViewHolder(final FileViewHolder fileViewHolder, int i) {
            // Positions at or past the list size are the footer row, which has no child views to
            // fill.
            if (i < this.files.size()) {
                final String date;
                final long size;
                final File file = this.files.get(i);
                final String absolutePath = file.getAbsolutePath();
                // Folders get no checkbox, so they cannot be selected; their size is recorded as
                // 0.
                if (file.isDirectory()) {
                    date = this.dateFormat.format(file.lastModified());
                    fileViewHolder.selectLayout.setVisibility(View.GONE);
                    fileViewHolder.checkIcon.setVisibility(View.GONE);
                    // list() is null for an unreadable directory. In that case the detail text is
                    // its date alone.
                    if (file.list() != null) {
                        // The position parameter is reused to hold the number of entries, hidden
                        // ones included. 5 entries use the plural folder_items text, while 0 or 1
                        // entries use folder_item.
                        i = file.list().length;
                        if (i > 1) {
                            fileViewHolder.detailView.setText(String.format(getString(R.string.folder_items), i, date));
                            size = 0;
                        } else {
                            fileViewHolder.detailView.setText(String.format(getString(R.string.folder_item), i, date));
                            size = 0;
                        }
                    } else {
                        fileViewHolder.detailView.setText(date);
                        size = 0;
                    }
                } else {
                    // The length in bytes is kept so that the selection cache gets the same size
                    // when the file is ticked or unticked.
                    size = file.length();
                    fileViewHolder.selectLayout.setVisibility(View.VISIBLE);
                    fileViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    // The check mark reflects whether this absolute path is in the shared
                    // selection cache.
                    if (SelectionManager.SelectionCache.files.containsKey(absolutePath)) {
                        fileViewHolder.checkIcon.setBackgroundResource(R.drawable.chkon22);
                    } else {
                        fileViewHolder.checkIcon.setBackgroundResource(R.drawable.chkoff22);
                    }
                    date = this.dateFormat.format(file.lastModified());
                    fileViewHolder.detailView.setText(String.format(getString(R.string.file_detail), FileUtils.formatFileSize(size), date));
                }
                fileViewHolder.titleView.setText(PathUtils.getFileName(absolutePath));
                fileViewHolder.iconView.setBackgroundResource(getIconResId(absolutePath));
                // Folder rows get a click handler on the whole row. Whether the entry is a folder
                // is checked again when the row is clicked, so a folder opens and anything else is
                // toggled in the selection.
                if (file.isDirectory()) {
                    fileViewHolder.itemView.setOnClickListener(new View.OnClickListener(){

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (file.isDirectory()) {
                                FileBrowserFragment.this.currentPath = absolutePath;
                                FileBrowserFragment.this.loadFiles();
                            } else {
                                if (SelectionManager.SelectionCache.files.containsKey(absolutePath)) {
                                    SelectionManager.SelectionCache.removeFile(absolutePath, size);
                                    fileViewHolder.checkIcon.setBackgroundResource(R.drawable.chkoff22);
                                } else {
                                    SelectionManager.SelectionCache.addFile(absolutePath, size, "6");
                                    fileViewHolder.checkIcon.setBackgroundResource(R.drawable.chkon22);
                                }
                                if (FileBrowserFragment.this.presenter != null) {
                                    FileBrowserFragment.this.presenter.onSelectionChanged();
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    // A tap on a file row opens the file in another app instead of selecting it;
                    // selection goes through selectLayout.
                    fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                // The file is exposed through a FileProvider content URI, with
                                // read permission granted to the receiving app, instead of a raw
                                // file path.
                                Uri uri = FileProvider.getUriForFile(getContext(), "com.cydalin.transmore.provider",
                                        new File(absolutePath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setData(uri);

                                // When no app can handle the type, the exception is caught and
                                // printed, and nothing else happens.
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // The checkbox area toggles selection. Removing passes the size captured at
                    // bind time, and the presenter is told so it can update its display.
                    fileViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (file.isDirectory()) {
                                FileBrowserFragment.this.currentPath = absolutePath;
                                FileBrowserFragment.this.loadFiles();
                            } else {
                                if (SelectionManager.SelectionCache.files.containsKey(absolutePath)) {
                                    SelectionManager.SelectionCache.removeFile(absolutePath, size);
                                    fileViewHolder.checkIcon.setBackgroundResource(R.drawable.chkoff22);
                                } else {
                                    SelectionManager.SelectionCache.addFile(absolutePath, size, "6");
                                    fileViewHolder.checkIcon.setBackgroundResource(R.drawable.chkon22);
                                }
                                if (FileBrowserFragment.this.presenter != null) {
                                    FileBrowserFragment.this.presenter.onSelectionChanged();
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            } else {
                // The footer row gets no click action, and any listener left on a reused view is
                // cleared.
                fileViewHolder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // View type 1 is the footer from getItemViewType; everything else uses the file row
            // layout.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false);
            }
            return new FileViewHolder(view, viewType);
        }

        // a non-empty list gets one extra footer row
        @Override
        public int getItemCount() {
            // Three files give four rows; the fourth (position 3) is the footer.
            if (this.files.size() > 0) {
                return this.files.size() + 1;
            }
            return this.files.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the list size is the footer.
            if (position >= files.size()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Holds the child views of one row. For the footer (type 1) all of them stay null, and
     * onBindViewHolder never reads them there.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        private TextView titleView;
        private TextView detailView;
        private ImageView iconView;
        private ImageView checkIcon;
        private View infoLayout;
        private View selectLayout;

        public FileViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            // Only the file row layout has these children, so the lookups are made only for view
            // type 0.
            if (viewType == 0) {
                this.titleView = (TextView) view.findViewById(R.id.title);
                this.detailView = (TextView) view.findViewById(R.id.select_file_detail);
                this.iconView = (ImageView) view.findViewById(R.id.icon);
                this.checkIcon = (ImageView) view.findViewById(R.id.select_path_choose_icon);
                this.infoLayout = view.findViewById(R.id.file_info_layout);
                this.selectLayout = view.findViewById(R.id.select_path_choose_layout);
            }
        }
    }
}
