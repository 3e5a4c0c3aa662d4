/* Stand-in for SmartRefreshLayout 1.x (not served): the members of api.RefreshLayout the app uses. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    /** Height of the header in dp. */
    RefreshLayout setHeaderHeight(float dp);

    /** Height of the footer in dp. */
    RefreshLayout setFooterHeight(float dp);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Opens the header and calls the refresh listener; false when a refresh or load is already going on. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshState getState();
}
