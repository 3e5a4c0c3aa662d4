/*
 * Gives every send tab one set of shared fields and hooks. onAttach picks the selection listener,
 * onCreateView looks up the common views and builds one spinning animation, and onPageShown holds
 * the first load back until the read permission is granted. All alias fields of one role hold the
 * same object, and the no-op hooks are all called in turn, so a subclass overrides only the one
 * name it uses. The two flags limit the automatic permission prompt and the first load to once per
 * fragment instance.
 */
package app.apps;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cydalin.transmore.R;

import callback.PermissionCallback;

import fragment.BaseFragment;

/**
 * Base of the six send tabs. After the base inflates the tab's layout it finds the views every
 * tab layout has (swipe_refresh, empty_view, loading_view with its loading_icon,
 * placeholder_view); it hands the tab its SelectionListener (the parent SendFileFragment), and
 * when the tab is first shown it asks for the tab's read permission or starts the first load.
 *
 * The tabs were written against differently named bases, so each role below is offered under
 * every name a tab uses; the names of one role share one field or call one method.
 */
public abstract class BaseListFragment extends BaseFragment implements Refreshable {
    protected final String tag = getClass().getSimpleName();

    /** Pull-to-refresh; also named swipeRefresh and refreshLayout. */
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Aliases that onCreateView points at the same view as swipeRefreshLayout.
     */
    protected SwipeRefreshLayout swipeRefresh;
    protected SwipeRefreshLayout refreshLayout;

    protected View emptyView;
    /** Shown while the tab may not read its data; a tap asks for the permission again. */
    protected View placeholderView;

    /** The spinner block; also named progressView and progressBar. */
    protected View loadingView;
    /**
     * Aliases that onCreateView points at the same view as loadingView.
     */
    protected View progressView;
    protected View progressBar;

    /**
     * Spins the loading icon: startNow() when a load starts, cancel() when it ends. Also named
     * loadingHelper, loadingTimer, delayTimer and refreshAnimator.
     */
    protected Animation loadingAnimation;
    protected Animation loadingHelper;
    protected Animation loadingTimer;
    protected Animation delayTimer;
    protected Animation refreshAnimator;

    /** Told when the tab's picks change; also named presenter and selectionCallback. */
    protected SelectionListener selectionListener;
    protected SelectionListener presenter;
    protected SelectionListener selectionCallback;

    /**
     * Limits the automatic prompt in onPageShown to once per fragment instance; taps on the
     * placeholder still ask every time.
     */
    private boolean permissionAsked = false;
    /**
     * Makes onPageShown call loadData only once; later loads come from the tab itself.
     */
    private boolean loadedOnce = false;
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            // A grant that arrives while the tab is not resumed loads nothing now; the next
            // onPageShown starts the load.
            if (isResumed()) {
                onPageShown();
            }
        }

        @Override
        public void onDenied() {
            // A refusal only keeps the placeholder showing.
            afterResume();
        }
    };

    // ---- layout: a tab overrides one of getLayoutId / layoutResId / getLayoutResId ----

    @Override
    protected int getLayoutId() {
        // The chain getLayoutId, layoutResId, getLayoutResId ends in an exception, so a tab that
        // overrides none of them fails as soon as its layout is asked for.
        return layoutResId();
    }

    protected int layoutResId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        throw new IllegalStateException(getClass().getSimpleName() + " names no layout");
    }

    // ---- load: a tab overrides the one it uses; the others do nothing ----

    protected void loadMore() {
    }

    protected void loadVideos() {
    }

    protected void loadNextPage() {
    }

    protected void loadContacts() {
    }

    protected void loadApps() {
    }

    protected void loadFiles() {
    }

    /** Starts (or continues) loading the tab's data; each tab guards against parallel loads. */
    private void loadData() {
        // Calls every load hook in turn, so whichever one a tab overrides is the one that runs.
        loadMore();
        loadVideos();
        loadNextPage();
        loadContacts();
        loadApps();
        loadFiles();
    }

    // ---- redraw the list: a tab overrides the one it uses ----

    protected void refreshList() {
    }

    protected void refreshAdapter() {
    }

    protected void updateList() {
    }

    // ---- Refreshable: redraw the selection marks; a tab overrides the one it uses ----

    public void notifyDataChanged() {
    }

    public void clearSelection() {
    }

    public void refresh() {
    }

    public void notifyFileChanged() {
    }

    @Override
    public void refreshFragments() {
        // Reaches all four redraw names, so the parent can redraw any tab through the single
        // Refreshable method.
        notifyDataChanged();
        clearSelection();
        refresh();
        notifyFileChanged();
    }

    // ---- permission ----

    /** Permission the tab needs to read its data. */
    protected String getPermission() {
        // Storage read by default; a tab that needs a different permission overrides this.
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Whether the tab may read its data now. */
    public boolean isLoadable() {
        Context context = getContext();
        // False once the fragment is detached, since there is then no context to check against.
        return context != null
                && ContextCompat.checkSelfPermission(context, getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean canLoad() {
        return isLoadable();
    }

    // ---- media paging ----

    /** Date column the media pages are sorted on, newest first. */
    protected String getSortColumn() {
        return MediaStore.MediaColumns.DATE_TAKEN;
    }

    /**
     * Paging arguments for ContentResolver.query on API 30+, where LIMIT/OFFSET may no longer
     * be written into the sort order: newest getSortColumn() first, like the pre-R branches.
     */
    protected Bundle buildQueryArgs(String selection, String[] selectionArgs, int limit, int offset) {
        Bundle args = new Bundle();
        // The query-argument keys exist from API 26, so older devices get an empty Bundle and must
        // page another way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With a null selection the selection arguments are skipped as well, so selectionArgs
            // alone is ignored.
            if (selection != null) {
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            }
            args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{getSortColumn()});
            args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            // For example, limit 50 with offset 100 asks for rows 101 to 150 in newest-first
            // order.
            args.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            args.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
        }
        return args;
    }

    protected Bundle createPageQueryArgs(String selection, String[] selectionArgs, int limit, int offset) {
        return buildQueryArgs(selection, selectionArgs, limit, offset);
    }

    // ---- life cycle ----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins over the activity; if neither implements SelectionListener, all
        // three names stay null on a first attach.
        Fragment parent = getParentFragment();
        if (parent instanceof SelectionListener) {
            selectionListener = (SelectionListener) parent;
        } else if (context instanceof SelectionListener) {
            selectionListener = (SelectionListener) context;
        }
        presenter = selectionListener;
        selectionCallback = selectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Each of the three refresh names and each of the three loading names points at one view,
        // found by the IDs every tab layout must have.
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh);
        swipeRefresh = swipeRefreshLayout;
        refreshLayout = swipeRefreshLayout;
        emptyView = root.findViewById(R.id.empty_view);
        placeholderView = root.findViewById(R.id.placeholder_view);
        loadingView = root.findViewById(R.id.loading_view);
        progressView = loadingView;
        progressBar = loadingView;

        final ImageView loadingIcon = root.findViewById(R.id.loading_icon);
        // A full turn about the icon's centre, 900 ms per turn, endless and linear, so it spins
        // evenly until cancel is called.
        loadingAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
            @Override
            public void startNow() {
                // A finished animation is detached from its view, so each start attaches it again.
                loadingIcon.startAnimation(this);
            }
        };
        loadingAnimation.setDuration(900);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingHelper = loadingAnimation;
        loadingTimer = loadingAnimation;
        delayTimer = loadingAnimation;
        refreshAnimator = loadingAnimation;

        // Every tab layout must contain placeholder_view, since the listener is set without a null
        // check.
        placeholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap asks again, whatever permissionAsked says.
                requestAppPermissions(permissionCallback, getPermission());
            }
        });
        return root;
    }

    /** Hook for tabs that set up more views (also named initView). */
    @Override
    public void initViews(View view) {
        initView(view);
    }

    protected void initView(View root) {
    }

    /** First time the tab is created and visible. */
    @Override
    public void lazyLoad() {
        onPageShown();
    }

    /**
     * The tab became the one the user sees (pager hint, SendFileFragment.refreshPage, or the tab's
     * own onResume). Without the permission it asks once; otherwise it starts the first load.
     * Later loads come from paging, pull-to-refresh and navigation.
     */
    @Override
    public void onPageShown() {
        // No context means the fragment is detached, so nothing is asked or loaded.
        if (getContext() == null) {
            return;
        }
        if (!isLoadable()) {
            if (!permissionAsked) {
                permissionAsked = true;
                requestAppPermissions(permissionCallback, getPermission());
            }
            // Shows the placeholder until the answer arrives through permissionCallback.
            afterResume();
            return;
        }
        if (!loadedOnce) {
            loadedOnce = true;
            loadData();
        }
        afterResume();
    }

    /**
     * Each of these aliases just reruns onPageShown, so after the first load they only bring the
     * placeholder in line.
     */
    protected void reloadData() {
        onPageShown();
    }

    protected void ensureLoaded() {
        onPageShown();
    }

    protected void onVisibleToUser() {
        onPageShown();
    }

    protected void onBecameVisible() {
        onPageShown();
    }

    protected void onShownToUser() {
        onPageShown();
    }

    protected void refreshContent() {
        onPageShown();
    }

    /**
     * Brings the state views in line with the permission: without it the placeholder shows and
     * nothing spins; with it the placeholder hides and the loader decides the rest.
     */
    protected void afterResume() {
        if (placeholderView == null) {
            return;
        }
        // With the permission only the placeholder changes; the empty and loading views keep
        // whatever the loader set.
        if (isLoadable()) {
            placeholderView.setVisibility(View.GONE);
        } else {
            // Without it the placeholder replaces the empty and loading views, and any
            // pull-to-refresh spinner stops.
            placeholderView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Aliases of afterResume for tabs that call it by these names.
     */
    protected void updateEmptyState() {
        afterResume();
    }

    protected void onResumeFinished() {
        afterResume();
    }
}
