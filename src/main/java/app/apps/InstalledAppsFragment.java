/*
 * Shows the user-installed apps in a RecyclerView, lets the user tap an app to launch it, and lets
 * the user tick APKs into the shared SelectionManager.SelectionCache with a running total size.
 * onCreateView sets up the list and calls loadApps. AppLoadTask then reads the package list in the
 * background, keeps non-system apps that have an APK path, labels and sorts them, and hands them
 * to AppAdapter.setItems, which puts an "all apps" header row in front. The adapter draws the
 * header as a select-all toggle, each app row with its size and icon, and one footer row after the
 * last item. App-row check marks come from the cache keyed by APK path. Icons load asynchronously
 * through IconLoadTask into a FragmentHelper that the adapter creates and onDestroy releases.
 */
package app.apps;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.format.FileUtils;
import app.util.AppUtils;
import app.util.FragmentHelper;
import app.util.Tracker;
import app.format.Logger;

public class InstalledAppsFragment extends BaseListFragment implements Refreshable {
    @Override
    public boolean isLoadable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.installed_apps_fragment;
    }

    @Override
    protected void refreshList() {
        // The adapter is only created in onCreateView, so an earlier call does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        // Includes the header item. App-row check marks are drawn from the selection cache, so
        // clearing these flags visibly changes only the header; the cache is left as it is.
        for (AppItem item : items) {
            item.selected = false;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Raw result of the last package query, system apps included.
     */
    List<ApplicationInfo> installedApps;
    private RecyclerView recyclerView;
    AppAdapter adapter;
    /**
     * Replaced wholesale by AppLoadTask; after setItems it also holds the header item at index 0.
     */
    List<AppItem> items = new ArrayList<>();
    boolean loaded = false;
    boolean loading = false;

    @Override
    protected void initView(View root) {
    }

    @Override
    protected void loadApps() {
        // loading is set on the main thread in onPreExecute, and loaded only after a load
        // succeeds, so a failed load lets a later call try again.
        if (loading || loaded)
            return;
        // Runs on the thread pool rather than the default serial executor that the icon tasks use,
        // so the list load does not wait behind icon loads.
        new AppLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        // The task's onPostExecute runs on the main thread after this method returns, so the
        // adapter built below already exists when setItems is called.
        loadApps();
        // Starts with the fragment's still-empty list, so getItemCount returns 0 until setItems
        // runs.
        adapter = new AppAdapter(items);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // Only when the fragment is really on screen are the selection listener, onShownToUser and
        // the list refresh triggered.
        if (getUserVisibleHint() && isVisible()) {
            if (selectionListener != null) selectionListener.onSelectionChanged();
            onShownToUser();
            refreshList();
        }
        afterResume();
    }
@Override
public void onDestroy() {
    super.onDestroy();
    // Null when no adapter was ever built, because the adapter constructor is what creates the
    // helper.
    if (fragmentHelper != null)
        fragmentHelper.release();
}

    /**
     * Rows are laid out as position 0 for the header, then the apps, then a single footer at
     * position items.size() when the list is non-empty.
     */
    class AppAdapter extends RecyclerView.Adapter<InstalledAppsFragment.AppViewHolder> {
        private List<AppItem> items = new ArrayList<>();

        public AppAdapter(List<AppItem> items) {
            this.items = items;
            // A new icon cache is created for every adapter, which means once per onCreateView.
            InstalledAppsFragment.this.fragmentHelper = new FragmentHelper();
        }

        @Override
        public InstalledAppsFragment.AppViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view;
            // viewType 1 is the footer; its holder looks up no child views.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_app_footer_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_app_item, parent, false);
            }
            return new InstalledAppsFragment.AppViewHolder(view, viewType);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onBindViewHolder(final InstalledAppsFragment.AppViewHolder holder, final int position) {
            try {
                // The footer has no item, so it only clears any click listener and stops here.
                if (position >= items.size()) {
                    holder.itemView.setOnClickListener(null);
                    return;
                }
                AppItem current = null;
                // The size is checked again inside the lock before the read.
                synchronized (items) {
                    if (position < items.size()) {
                        current = items.get(position);
                    }
                }
                final AppItem item = current;
                // The header's check mark follows its own selected flag, not the cache.
                if (item.isHeader) {
                    holder.size.setVisibility(View.GONE);
                    holder.title.setText(item.title);
                    holder.icon.setVisibility(View.GONE);
                    holder.container.setVisibility(View.VISIBLE);
                    if (item.selected) {
                        holder.check.setBackgroundResource(R.drawable.item_selected);
                    } else {
                        holder.check.setBackgroundResource(R.drawable.item_select);
                    }

                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            item.selected = !item.selected;
                            if (item.selected) {
                                holder.check.setBackgroundResource(R.drawable.item_selected);
                                Tracker.getInstance().track("SelectAll", "docu_type", "Video");

                            } else {
                                holder.check.setBackgroundResource(R.drawable.item_select);
                                Tracker.getInstance().track("Unselect", "docu_type", "Video");
                            }

                            // Select all adds each app whose APK exists and is not yet cached. For
                            // example, if A (10 MB) is already cached and B (5 MB) is not,
                            // totalsize grows by 5 MB only.
                            if (item.selected) {
                                for (AppItem app : items) {//select all
                                    if (!app.isHeader) {
                                        String apkPath = app.appInfo.publicSourceDir;
                                        if(!TextUtils.isEmpty(apkPath)){
                                            File file=new File(apkPath);
                                            if(file.exists()){
                                                // already selected apps are counted only once
                                                if (!SelectionManager.SelectionCache.files.containsKey(apkPath)) {
                                                    final Long fileSize= file.length();
                                                    final AppItem finalApp = app;
                                                    SelectionManager.SelectionCache.files.put(apkPath, new HashMap<String, Object>() {
                                                        {
                                                            put("size", String.valueOf(fileSize));
                                                            put("type", "4");
                                                            put("title", finalApp.title);
                                                        }
                                                    });
                                                    SelectionManager.SelectionCache.totalsize += fileSize;
                                                }
                                            }else{
                                                Logger.d("apk not exist:" + app.title);
                                            }
                                        }else {
                                            Logger.d("apk not exist:" + app.title);
                                        }
                                    }
                                    // Runs for every item, the header included.
                                    app.selected = true;
                                }
                            } else {
                                // The header's flag was already flipped above; here each app's
                                // flag is cleared and its current file length is subtracted, but
                                // only for paths still in the cache.
                                for (AppItem app : items) {//unselect all
                                    if (!app.isHeader) {
                                        app.selected = false;
                                        String apkPath = app.appInfo.publicSourceDir;
                                        if(!TextUtils.isEmpty(apkPath)){
                                            File file=new File(apkPath);
                                            if(file.exists()){
                                                // only apps that are still selected are subtracted
                                                if (SelectionManager.SelectionCache.files.containsKey(apkPath)) {
                                                    final Long fileSize= file.length();
                                                    SelectionManager.SelectionCache.files.remove(apkPath);
                                                    SelectionManager.SelectionCache.totalsize -= fileSize;
                                                }
                                            }else{
                                                Logger.d("apk not exist:" + app.title);
                                            }
                                        }else {
                                            Logger.d("apk not exist:" + app.title);
                                        }
                                    }
                                }
                            }

                            // Rebinds every row so the app check marks are redrawn from the
                            // updated cache.
                            notifyDataSetChanged();
                            if (selectionListener != null) selectionListener.onSelectionChanged();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });

                } else {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            try {
                                // getLaunchIntentForPackage returns null for packages with no
                                // launcher activity; the tap then does nothing.
                                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(item.appInfo.packageName);
                                if (intent != null) {
                                    // Started from a fragment with a fresh task, so the launched
                                    // app opens in its own task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {

                            try {
                                // True means the tap will select the app, because its path is not
                                // cached yet.
                                boolean isSelected = !SelectionManager.SelectionCache.files.containsKey(item.appInfo.publicSourceDir);

                                if (isSelected) {
                                    holder.check.setBackgroundResource(R.drawable.item_selected);
                                } else {
                                    holder.check.setBackgroundResource(R.drawable.item_select);
                                }
                                final String apkPath = item.appInfo.publicSourceDir;
                                if(!TextUtils.isEmpty(apkPath)){
                                    if(new File(apkPath).exists()) {
                                        // The size is measured at tap time; a later removal
                                        // subtracts the length the file has at that moment.
                                        final Long fileSize = new File(apkPath).length();
                                        if (isSelected) {//selected
                                            SelectionManager.SelectionCache.files.put(apkPath, new HashMap<String, Object>() {
                                                {
                                                    put("size", String.valueOf(fileSize));
                                                    put("type", "4");
                                                    put("title", items.get(position).title);
                                                }
                                            });
                                            SelectionManager.SelectionCache.totalsize += fileSize;
                                        } else {
                                            SelectionManager.SelectionCache.files.remove(apkPath);
                                            SelectionManager.SelectionCache.totalsize -= fileSize;
                                        }
                                    }else{
                                        Logger.d("apk not exist:" + items.get(position).title);
                                    }
                                }else {
                                    Logger.d("apk not exist:" + items.get(position).title);
                                }
                                if (selectionListener != null) selectionListener.onSelectionChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                    holder.title.setText(item.title);
                    String apkPath = item.appInfo.publicSourceDir;
                    // A missing or empty path shows as size 0.
                    Long fileSize=0L;
                    if(!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()){
                        fileSize = new File(apkPath).length();
                    }
                    holder.size.setText(FileUtils.formatFileSize(fileSize));
                    loadIcon(holder.icon, item.appInfo);
                    // Selection state comes from the cache, so it survives view recycling.
                    if (SelectionManager.SelectionCache.files.containsKey(item.appInfo.publicSourceDir)) {
                        holder.check.setBackgroundResource(R.drawable.item_selected);
                    } else {
                        holder.check.setBackgroundResource(R.drawable.item_select);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // For example, a header plus 3 apps gives size 4 and count 5, so position 4 is the
            // footer (type 1).
            if (items.size() > 0) {
                if (position >= items.size()) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows at all, not even the header or footer.
            if (items.size() > 0) {
                return items.size() + 1;
            }
            return 0;
        }

        public void setItems(List<AppItem> items) {
            try {
                // getString below needs the fragment to be attached.
                if (isDetached()) {
                    return;
                }
                AppItem headerItem = new AppItem();
                headerItem.isHeader = true;
                headerItem.title = getString(R.string.all_apps);
                // This changes the caller's list. From AppLoadTask that list is the fragment's own
                // items, so the fragment and the adapter share it, header included.
                items.add(0, headerItem);
                this.items = items;
                notifyDataSetChanged();
            } catch (Throwable e) {
                Logger.e(tag, e);
            }
        }


        private void loadIcon(ImageView iconView, ApplicationInfo info) {
            // the row's current app: a task that ends after the row is reused leaves it alone
            iconView.setTag(info);
            // A task is started on every bind; repeat binds are cheap because a cache hit returns
            // in the background without decoding.
            InstalledAppsFragment.AppAdapter.IconLoadTask task = new InstalledAppsFragment.AppAdapter.IconLoadTask(iconView, info, fragmentHelper);
            task.execute();
        }

        /**
         * Raw AsyncTask: execute() runs these one at a time on the default serial executor.
         */
        class IconLoadTask extends AsyncTask {
            ImageView imageView;
            FragmentHelper cache;
            ApplicationInfo appInfo;

            public IconLoadTask(ImageView imageView, ApplicationInfo appInfo, FragmentHelper cache) {
                this.imageView = imageView;
                this.appInfo = appInfo;
                this.cache = cache;
                // Resources are taken on the main thread at construction, for building the
                // BitmapDrawable in the background.
                this.resources = getContext().getResources();
            }

            private final Resources resources;

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            protected Object doInBackground(Object[] params) {
                // An empty path returns null, which onPostExecute shows as the default launcher
                // icon.
                if (TextUtils.isEmpty(appInfo.publicSourceDir)) {
                    return null;
                }
                // The cache is keyed by APK path, the same key the selection cache uses.
                BitmapDrawable drawable = cache.getDrawable(appInfo.publicSourceDir);
                if (drawable != null) {
                    return drawable;
                }
                try {
                    Bitmap icon = AppUtils.getAppIcon(getContext(), appInfo);
                    if (icon != null) {
                        // The rounded result is what gets cached, so later hits skip both loading
                        // and rounding.
                        Bitmap roundedIcon = AppUtils.toRoundedBitmap(icon, 70.0F, 70.0F);
                        drawable = new BitmapDrawable(resources, roundedIcon);
                        cache.putDrawable(appInfo.publicSourceDir, drawable);
                        return drawable;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            protected void onPostExecute(Object icon) {
                // This is an identity comparison with the object set in loadIcon, so a row rebound
                // to any other ApplicationInfo instance ignores this result.
                if (imageView.getTag() != appInfo) {
                    return;
                }
                if (icon != null) {
                    // The icon goes in as the view background; setBackground needs API 16, hence
                    // the annotation.
                    imageView.setBackground((Drawable) icon);
                } else {
                    imageView.setBackgroundResource(R.drawable.ic_app_default_launcher);
                }
            }
        }
    }

    /**
     * Child views are looked up only for viewType 0; for the footer all of these stay null.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView size;
        private ImageView icon;
        private ImageView check;
        private android.view.View container;

        public AppViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                title = itemView.findViewById(R.id.title);
                size = itemView.findViewById(R.id.size);
                icon = itemView.findViewById(R.id.icon);
                check = itemView.findViewById(R.id.check);
                container = itemView.findViewById(R.id.container);
            }
        }
    }

    /**
     * One row of the list: an app, or the header when isHeader is set and appInfo stays null.
     */
    class AppItem implements Comparable<AppItem> {
        public ApplicationInfo appInfo;
        public String title;
        public boolean selected = false;
        public boolean isHeader = false;

        public AppItem(ApplicationInfo appInfo) {
            this.appInfo = appInfo;
        }

        public AppItem() {

        }

        @Override
        public int compareTo(AppItem o) {
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple". If either title
            // is null, the result is -1.
            if (this.title != null && o.title != null)
                return this.title.compareTo(o.title);
            return -1;
        }
    }


    /**
     * Runs in order onPreExecute, then doInBackground on a worker thread, then onPostExecute on
     * the main thread.
     */
    class AppLoadTask extends AsyncTask {
        PackageManager packageManager = null;

        public AppLoadTask() {
            // This manager is obtained on the main thread and is used for the loadLabel calls;
            // doInBackground gets its own for the query.
            packageManager = getContext().getPackageManager();
        }

        @Override
        protected Object doInBackground(Object[] arr) {
            try {
                PackageManager packageManager = getContext().getPackageManager();
                // Flag 0 requests no extra metadata.
                installedApps = packageManager.getInstalledApplications(0);
                List<AppItem> items = new ArrayList<>();
                for (ApplicationInfo app : installedApps) {
                    //过滤系统应用
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    // Apps without an APK path are skipped, since size, selection and icon caching
                    // all key on it.
                    if (TextUtils.isEmpty(app.publicSourceDir))
                        continue;
                    AppItem item = new AppItem(app);
                    // Label loading can be slow, so it is done here rather than during binding.
                    item.title = String.valueOf(item.appInfo.loadLabel(this.packageManager));
                    items.add(item);
                }
                Collections.sort(items);
                // The adapter keeps its old list until onPostExecute passes this one to setItems.
                InstalledAppsFragment.this.items = items;
                // Left false when the query throws, so items stays as it was and a later loadApps
                // can try again.
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingAnimation.cancel();
            loading = false;
            // Emptiness is checked before setItems adds the header; afterwards the list could
            // never be empty.
            if (items.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // This is where the header gets added to the fragment's list.
            adapter.setItems(items);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so a second loadApps in the meantime returns
            // early.
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadingAnimation.startNow();
        }
    }

    /**
     * Icon cache shared by every IconLoadTask of the current adapter; it is set in the AppAdapter
     * constructor and released in onDestroy.
     */
    FragmentHelper fragmentHelper;
}
