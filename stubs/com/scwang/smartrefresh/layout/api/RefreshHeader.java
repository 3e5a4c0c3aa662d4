/* Stand-in for SmartRefreshLayout 1.x (not served): a header view the layout shows above its content. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    View getView();

    /**
     * The library also calls onMoving, onReleased and onFinish on headers.
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
