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

import log.Logger;

import java.util.List;

import base.BaseFragment;

import callback.PermissionCallback;

import presenter.TransferPresenter;

import app.util.NetworkUtils;
import app.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import p1.j_2;

import t1.b_2;
import t1.d_2;

import view.LinkListView;

/**
 * Paged list of the user's links with pull-to-refresh and load-more. Results come back through
 * onDataLoaded.
 */
public class MyLinkFragment extends BaseFragment implements d_2, b_2, LinkListView {
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.baseSmartRefreshLayout) SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.rl_empty_view) RelativeLayout mLlEmptyView;
    @BindView(R.id.iv_empty_img) ImageView mIvEmptyImg;
    @BindView(R.id.tv_empty_text) TextView mTvEmptyText;
    MyLinkListAdapter adapter;
    TransferPresenter presenter;
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_complete;
    }

    @Override
    public void injectDependencies() {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View rootView) {
        adapter = new MyLinkListAdapter();
        // Must stay paired with unregister in onDestroy; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
        attachPresenter();
        initRecyclerView();
    }

    @Override
    public void lazyLoad() {
        // Loading below neither waits for nor depends on the permission outcome; onGranted does
        // nothing.
        requestAppPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                showPermissionDialog();
            }
        }, STORAGE_PERMISSIONS);
        adapter.setActivity(activity);
        // Re-attaches this view if the presenter has lost it since initViews.
        if (presenter.instance == null) {
            attachPresenter();
        }
        loadData();
        mSmartRefreshLayout.m();
    }

    @Override
    public void setListeners() {
        mSmartRefreshLayout.I(this);
        mSmartRefreshLayout.H(this);
        mSmartRefreshLayout.m();
    }

    private void attachPresenter() {
        presenter.attachView(this);
    }

    /**
     * Pull-to-refresh handler. The delayed call runs after 6000 ms whether or not the request has
     * finished. new Handler() binds to the calling thread's looper, so this must run on a thread
     * that has one.
     */
    @Override
    public void h(j_2 refreshLayout) {
        if (handleNetworkState()) {
            return;
        }
        presenter.refreshLinks();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSmartRefreshLayout.t();
            }
        }, 6000);
    }

    /**
     * Load-more handler, with the same 6000 ms delayed call as h.
     */
    @Override
    public void i(j_2 refreshLayout) {
        if (handleNetworkState()) {
            return;
        }
        presenter.loadMoreLinks();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSmartRefreshLayout.o();
            }
        }, 6000);
    }

    @Override
    public void onDataLoaded(final List<MyLinkInfo> data, final int loadType) {
        // Runs on the UI thread so that views and the adapter are only touched there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.e("POSTDEBUG", "run: loadType--" + loadType);
                // Types 1 and 2 both replace the list and 3 appends one page; an empty page 3 only
                // shows a snackbar. Type 4 only calls o(), and any other type is ignored.
                switch(loadType) {
                    case 1:
                        updateList(data);
                        break;
                    case 2:
                        updateList(data);
                        break;
                    case 3:
                        mSmartRefreshLayout.o();
                        if (PreferenceHelper.isListEmpty(data)) {
                            Snackbar.make(mRecyclerView, getString(R.string.no_more_record), Snackbar.LENGTH_SHORT).r();
                        } else {
                            adapter.appendData(data);
                        }
                        break;
                    case 4:
                        mSmartRefreshLayout.o();
                        break;
                }
            }
        });
    }

    /**
     * A non-empty list replaces the adapter contents. An empty one hides the list and shows the
     * empty view, but leaves the old items in the adapter.
     */
    private void updateList(List<MyLinkInfo> data) {
        mSmartRefreshLayout.t();
        adapter.setActivity(activity);
        Logger.e("POSTDEBUG", "checkIsEmpty: ");
        if (!PreferenceHelper.isListEmpty(data)) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            Logger.e("POSTDEBUG", "checkIsEmpty: " + data.size() + "--" + mRecyclerView.toString());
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
     * Returns false when isNetworkConnected is false. Otherwise it ends both header and footer and
     * returns true, and callers then skip their request.
     */
    private boolean handleNetworkState() {
        if (!NetworkUtils.isNetworkConnected()) {
            return false;
        } else {
            mSmartRefreshLayout.t();
            mSmartRefreshLayout.o();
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
        ClassicsHeader.I = getString(R.string.SRL_header_pulling);
        ClassicsHeader.J = getString(R.string.SRL_header_loading);
        ClassicsHeader.K = getString(R.string.SRL_header_release);
        ClassicsHeader.L = getString(R.string.SRL_header_refreshing);
        ClassicsHeader.M = getString(R.string.SRL_header_refresher);
        ClassicsHeader.N = getString(R.string.SRL_header_updated);
        ClassicsFooter.G = getString(R.string.SRL_footer_hint);
        ClassicsFooter.F = getString(R.string.SRL_footer_finish);
        ClassicsFooter.D = getString(R.string.SRL_footer_pulling);
        ClassicsFooter.E = getString(R.string.SRL_footer_releasing);
        ClassicsFooter.C = getString(R.string.SRL_footer_refreshing);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(activity);
        ClassicsFooter mClassicsFooter = new ClassicsFooter(activity);
        mSmartRefreshLayout.setRefreshHeader(mClassicsHeader);
        mSmartRefreshLayout.setRefreshFooter(mClassicsFooter);
        mSmartRefreshLayout.F(60);
        mSmartRefreshLayout.E(60);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Runs the same path as a pull-to-refresh.
        h(mSmartRefreshLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String type) {
        // Only "refresh_link_list" is handled; other strings are ignored.
        switch (type) {
            case "refresh_link_list":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        h(mSmartRefreshLayout);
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
