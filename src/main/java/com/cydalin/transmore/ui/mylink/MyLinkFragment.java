/*
 * Lists the user's shared links with pull-to-refresh and load-more, loading them through the
 * injected TransferPresenter, which calls back into onDataLoaded with a load type. initViews
 * builds the adapter, registers on EventBus, attaches the presenter and sets up the list. lazyLoad
 * then asks for storage permission, loads the first page and starts a refresh. Refresh and
 * load-more skip their request when offline and end their spinner after 6 s regardless, and a
 * "refresh_link_list" event on EventBus triggers the same refresh. Results are handled on the UI
 * thread, where they replace the list, append a page or show the empty view.
 */
package com.cydalin.transmore.ui.mylink;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.ui.adapter.MyLinkListAdapter;
import com.cydalin.transmore.widget.WrapContentLinearLayoutManager;

import app.format.Logger;

import java.util.List;

import fragment.BaseFragment;

import callback.PermissionCallback;

import presenter.TransferPresenter;

import app.util.NetworkUtils;
import app.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import view.LinkListView;

public class MyLinkFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, LinkListView {
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.baseSmartRefreshLayout) SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.rl_empty_view) RelativeLayout mLlEmptyView;
    @BindView(R.id.iv_empty_img) ImageView mIvEmptyImg;
    @BindView(R.id.tv_empty_text) TextView mTvEmptyText;
    /**
     * Built in initViews rather than injected; the injector sets presenter and activity, not this
     * field.
     */
    MyLinkListAdapter adapter;
    TransferPresenter presenter;
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Injected Activity, used as context and to run results and events on its UI thread.
     */
    Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_complete;
    }

    @Override
    public void initInjector() {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View rootView) {
        adapter = new MyLinkListAdapter();
        // EventBus throws if the same subscriber registers twice, hence the check; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // presenter must already be injected here, because attaching makes this fragment the view
        // that receives onDataLoaded.
        attachPresenter();
        initRecyclerView();
    }

    @Override
    public void lazyLoad() {
        // The permission answer does not gate loading: a denial only shows the permission dialog.
        requestAppPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                showPermissionDialog();
            }
        }, STORAGE_PERMISSIONS);
        // The adapter gets the activity before any result arrives; updateList sets it again.
        adapter.setActivity(activity);
        // If the presenter has no view attached, it is reattached so that results reach
        // onDataLoaded.
        if (presenter.attachedView == null) {
            attachPresenter();
        }
        loadData();
        // autoRefresh plays the header animation and fires onRefresh, so a refresh follows the
        // first-page load.
        mSmartRefreshLayout.autoRefresh();
    }

    /** The first load of the page: the presenter's first page (load type 1). */
    private void loadData() {
        presenter.loadLinks();
    }

    @Override
    public void initListeners() {
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadMoreListener(this);
        mSmartRefreshLayout.autoRefresh();
    }

    private void attachPresenter() {
        presenter.attachView(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // When offline, handleNetworkState has already ended both spinners, so no request is sent.
        if (handleNetworkState()) {
            return;
        }
        presenter.refreshLinks();
        // Fallback that ends the header after 6000 ms even if no result arrives; when data comes
        // first, updateList has already ended it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page's views may be gone by then (the pager destroys pages out of reach).
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        }, 6000);
    }

    /**
     * Load-more handler, with the same 6000 ms delayed call as onRefresh.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (handleNetworkState()) {
            return;
        }
        presenter.loadMoreLinks();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        }, 6000);
    }

    @Override
    public void onDataLoaded(final List<MyLinkInfo> data, final int loadType) {
        // runOnUiThread runs the body at once when already on the UI thread and posts it there
        // otherwise, so the views are touched only on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.e("POSTDEBUG", "run: loadType--" + loadType);
                if (mSmartRefreshLayout == null) {
                    // The page's views are gone (destroyed by the pager); lazyLoad loads again.
                    return;
                }
                // Types 1 and 2 both replace the list and 3 appends one page; an empty page 3 only
                // shows a snackbar. Type 4 only ends the load-more, and any other type is ignored.
                switch(loadType) {
                    case 1:
                        updateList(data);
                        break;
                    case 2:
                        updateList(data);
                        break;
                    case 3:
                        mSmartRefreshLayout.finishLoadMore();
                        if (PreferenceHelper.isListEmpty(data)) {
                            Snackbar.make(mRecyclerView, getString(R.string.no_more_record), Snackbar.LENGTH_SHORT).show();
                        } else {
                            adapter.appendData(data);
                        }
                        break;
                    case 4:
                        mSmartRefreshLayout.finishLoadMore();
                        break;
                }
            }
        });
    }

    /**
     * Ends the refresh header, then shows a non-empty result in place of the old rows: with 5 rows
     * shown and 3 received, the adapter is cleared and ends with 3. A result that isListEmpty
     * counts as empty hides the list and shows the empty view, leaving the adapter's old rows in
     * place but out of sight.
     */
    private void updateList(List<MyLinkInfo> data) {
        mSmartRefreshLayout.finishRefresh();
        adapter.setActivity(activity);
        Logger.e("POSTDEBUG", "checkIsEmpty: ");
        if (!PreferenceHelper.isListEmpty(data)) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            Logger.e("POSTDEBUG", "checkIsEmpty: " + data.size() + "--" + mRecyclerView.toString());
            // Called with the activity whenever a non-empty result is shown.
            PreferenceHelper.onListShown(activity);
            if (!PreferenceHelper.isListEmpty(adapter.getData())) {
                adapter.clear();
            }
            adapter.addData(data);
            adapter.notifyDataSetChanged();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false while the network is connected. Otherwise it ends both header and footer and
     * returns true, and callers then skip their request.
     */
    private boolean handleNetworkState() {
        if (NetworkUtils.isNetworkConnected()) {
            return false;
        } else {
            mSmartRefreshLayout.finishRefresh();
            mSmartRefreshLayout.finishLoadMore();
            return true;
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(adapter);
        /*
         * 设置刷新header 和 footer刷新文字
         */
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.SRL_header_pulling);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.SRL_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.SRL_header_release);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.SRL_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.SRL_header_refresher);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.SRL_header_updated);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.SRL_footer_hint);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.SRL_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.SRL_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.SRL_footer_releasing);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.SRL_footer_refreshing);
        // Because these texts are static, the values set above reach these two and every other
        // ClassicsHeader and ClassicsFooter in the app.
        ClassicsHeader mClassicsHeader = new ClassicsHeader(activity);
        ClassicsFooter mClassicsFooter = new ClassicsFooter(activity);
        mSmartRefreshLayout.setRefreshHeader(mClassicsHeader);
        mSmartRefreshLayout.setRefreshFooter(mClassicsFooter);
        // setHeaderHeight and setFooterHeight take dp, so both bars are 60 dp tall.
        mSmartRefreshLayout.setHeaderHeight(60);
        mSmartRefreshLayout.setFooterHeight(60);
    }

    @Override
    protected void refreshData() {
        // Goes through onRefresh, so the network check and the 6 s fallback apply here too.
        super.refreshData();
        onRefresh(mSmartRefreshLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String type) {
        // With the default thread mode of @Subscribe, this method runs on the poster's thread,
        // hence the hop to the UI thread below. Strings other than "refresh_link_list" are
        // ignored.
        switch (type) {
            case "refresh_link_list":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh(mSmartRefreshLayout);
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeLoad();
    }
}
